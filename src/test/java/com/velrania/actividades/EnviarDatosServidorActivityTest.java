/*
 * Robolectric tests of sending attended schedules to the test server inherited from
 * ConServidorDePruebas, and of the result screen that follows. Most tests log in and receive data
 * through ingresarYRecibir, then mark schedules as attended by writing straight to the database
 * with ejecutar. They then open the send screen, confirm the dialog and check three things: the
 * result screen, the rows left in the local database, and what the server recorded through
 * getRecibidos. The menu field is set by ingresarYRecibir and is read later by abrirEnvio,
 * abrirEnvioDesdeElMenu and the connectivity test, so those steps must come after it.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrania.ConServidorDePruebas;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Envio de los mantenimientos atendidos al servidor de pruebas y su resultado. */
@RunWith(RobolectricTestRunner.class)
public class EnviarDatosServidorActivityTest extends ConServidorDePruebas
{
    /**
     * Today's ISO date (yyyy-MM-dd) in the default zone; the tests append a time to it, as in HOY
     * + " 10:00:00", to build timestamp text for the database.
     */
    private static final String HOY = LocalDate.now().toString();
    /**
     * Null until ingresarYRecibir runs; abrirEnvio reads the technician from this activity's
     * "tecnicoSPI" extra. The first test reassigns it to the menu reached after the result screen.
     */
    private MenuActivity menu;

    @Test
    public void enviaLosAtendidosSeleccionadosYLaDescargaTraeElCronogramaNuevo()
    {
        // Schedule 1 and app-made schedule -1 are both attended and unsent, so the send screen
        // starts with two candidates, both selected, and the subtitle reads "(2)".
        ingresarYRecibir();
        atender(1);
        crearEnLaApp(-1, 4);
        EnviarDatosServidorActivity envio = abrirEnvioDesdeElMenu();
        assertEquals("(2) " + envio.getString(R.string.seleccionados), subtitulo(envio));
        // Each click toggles a row: unchecking position 0 leaves 1 (the singular string),
        // unchecking position 1 leaves 0 and hides the send button, and the next two clicks
        // restore both.
        marcar(envio, 0);
        assertEquals("(1) " + envio.getString(R.string.seleccionado), subtitulo(envio));
        marcar(envio, 1);
        assertEquals(View.GONE, envio.findViewById(R.id.btnEnviar).getVisibility());
        marcar(envio, 0);
        marcar(envio, 1);

        envio.findViewById(R.id.btnEnviar).performClick();
        Dialog confirmacion = dialogo();
        // The confirmation text wraps the selected count between two string resources, here 2.
        assertEquals(envio.getString(R.string.deseaEnviarVarios1) + " (2) " + envio.getString(R.string.deseaEnviarVarios2), mensaje(confirmacion));
        // button1 is the dialog's positive button, which starts the send.
        pulsar(confirmacion, android.R.id.button1);
        ResultadoEnvioActivity resultado = (ResultadoEnvioActivity) siguiente(envio);
        assertEquals(resultado.getString(R.string.todosAceptados), texto(resultado, R.id.tvInformacionResultado));
        // The app-made schedule -1 is listed as App-1, and the server's new id 8 appears after the
        // arrow.
        assertNotNull(filaCon(resultado, "Id: App-1->8"));
        // Both sent schedules keep a local send date, which takes them off the candidate list, as
        // the next line shows.
        assertEquals("2", consultar("SELECT COUNT(*) FROM cronograma WHERE id IN (1, -1) AND fecha_envio_servidor IS NOT NULL"));
        assertEquals(resultado.getString(R.string.noExistePosibles), texto(abrirEnvio(), R.id.tvInformacionEnvio));

        resultado.findViewById(R.id.btnAceptar).performClick();
        menu = (MenuActivity) siguiente(resultado);
        // A new download brings schedule 8 back from the server with state T and equipment 4, the
        // values given to -1 by crearEnLaApp.
        recibir(menu);
        assertEquals("T|4", consultar("SELECT estado, id_equipo FROM cronograma WHERE id = 8"));
    }

    @Test
    public void elResultadoMuestraLosAceptadosYLosRechazadosConSuConceptoYSolucion() throws Exception
    {
        ingresarYRecibir();
        atender(1);
        // Schedule 2 becomes attended without a maintenance report, so the server rejects it for
        // the missing report.
        ejecutar("UPDATE cronograma SET estado = 'T' WHERE id = 2");
        atender(4);
        // Reloads the server data so that schedule 4 belongs to technician 2, which gives the
        // "assigned to another technician" rejection.
        cargarDatos(servidor, "<cronogramas id=\"4\" tecnico=\"1\"", "<cronogramas id=\"4\" tecnico=\"2\"");

        ResultadoEnvioActivity resultado = enviar(abrirEnvioDesdeElMenu());
        assertEquals(resultado.getString(R.string.algunosAceptados), texto(resultado, R.id.tvInformacionResultado));
        // One of the three schedules is accepted; with one accepted the subtitle uses the singular
        // aceptadoServidor string.
        assertEquals("1 de 3 " + resultado.getString(R.string.aceptadoServidor), subtitulo(resultado));
        View aceptado = filaCon(resultado, "Id: 1"), sinInforme = filaCon(resultado, "Id: 2"), ajeno = filaCon(resultado, "Id: 4");
        assertEquals(resultado.getString(R.string.conceptoAceptado), textoFila(aceptado, R.id.tvConcepto));
        assertEquals(View.GONE, aceptado.findViewById(R.id.tvSolucion).getVisibility());
        assertEquals(R.drawable.enviado_24, icono(aceptado));
        assertEquals("Rechazado: Falta el informe de mantenimiento", textoFila(sinInforme, R.id.tvConcepto));
        assertEquals("Solución: Elimine el informe y atienda de nuevo el mantenimiento", textoFila(sinInforme, R.id.tvSolucion));
        assertEquals(R.drawable.problema_24, icono(sinInforme));
        assertEquals("Rechazado: El cronograma está asignado a otro técnico", textoFila(ajeno, R.id.tvConcepto));
        assertEquals("1|null|1\n2|I|0\n4|C|0",
                consultar("SELECT id, eliminado_especial, fecha_envio_servidor IS NOT NULL FROM cronograma WHERE id IN (1, 2, 4) ORDER BY id"));

        // Both the back key and the accept button lead from the result screen to the menu.
        resultado.onBackPressed();
        assertEquals(MenuActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());
        resultado.findViewById(R.id.btnAceptar).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinConexionOSinServidorElEnvioFallaYNadaQuedaEnviado()
    {
        ingresarYRecibir();
        atender(1);
        // Keeps the active network so that it can be restored after the first attempt.
        ConnectivityManager conectividad = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = conectividad.getActiveNetworkInfo();
        shadowOf(conectividad).setActiveNetworkInfo(null);
        EnviarDatosServidorActivity envio = abrirEnvioDesdeElMenu();
        // The first attempt fails with no network. The loop then restores the network and stops
        // the server, so the second attempt fails with no server. Both attempts show the same
        // failure message.
        for (int intento = 0; intento < 2; intento++)
        {
            envio.findViewById(R.id.btnEnviar).performClick();
            pulsar(dialogo(), android.R.id.button1);
            Dialog fallo = dialogo();
            assertEquals(envio.getString(R.string.envioFallido), mensaje(fallo));
            // button2 dismisses the failure dialog; the same send screen is used for the next
            // attempt.
            pulsar(fallo, android.R.id.button2);
            shadowOf(conectividad).setActiveNetworkInfo(red);
            servidor.detener();
        }
        // Neither failure stamps a send date, and the one candidate is still listed.
        assertEquals("null", consultar("SELECT fecha_envio_servidor FROM cronograma WHERE id = 1"));
        assertEquals(1, ((ListView) envio.findViewById(R.id.lvPosibles)).getAdapter().getCount());
    }

    @Test
    public void soloSeListanLosAtendidosSinEnviarDelTecnico()
    {
        ingresarYRecibir();
        atender(1);
        crearEnLaApp(-1, 4);
        // Schedule 3 is attended but moved to technician 2, and schedule 4 is attended but already
        // sent, so only 1 and -1 remain as candidates.
        atender(3);
        ejecutar("UPDATE cronograma SET id_tecnico = 2 WHERE id = 3");
        atender(4);
        ejecutar("UPDATE cronograma SET fecha_envio_servidor = ? WHERE id = 4", HOY + " 12:00:00");
        EnviarDatosServidorActivity envio = abrirEnvio();
        assertEquals(2, ((ListView) envio.findViewById(R.id.lvPosibles)).getAdapter().getCount());
        assertNotNull(filaCon(envio, "Id: 1"));
        // Type 'I' from crearEnLaApp is shown as an installation, with its origin in the app.
        assertEquals("Tipo: Instalación (origen: app)", textoFila(filaCon(envio, "Id: App-1"), R.id.tvTipoMantenimiento));
    }

    @Test
    public void elServidorRecibeElInformeConSusMedicionesActividadesBateriasFotosYReporte()
    {
        ingresarYRecibir();
        atender(2);
        // A blank observation is stored here; the server receives it as null, as checked below.
        ejecutar("UPDATE informe_mantenimiento SET numero_fases_momento = 3, voltaje_fase_1_2 = '208.5', unidades_fase_1_2 = 'V',"
                + " observaciones_generales = ' ' WHERE id_cronograma = 2");
        // The second battery has no units, and the server records them as "null".
        ejecutar("INSERT INTO baterias_mantenimiento(voltaje, numero_bateria, id_cronograma, unidades) VALUES('12.6', 1, 2, 'V'), ('12.4', 2, 2, NULL)");
        ejecutar("INSERT INTO material_fotografico(titulo, archivo, id_cronograma) VALUES('Placa', ?, 2)", new byte[] {1, 2, 3});
        atender(3);
        ejecutar("INSERT INTO actividades_no_preventivas(id_cronograma, estado_inicial, estado_final, descripcion_actividad) VALUES(3, 'M', 'O', 'Cambio de fuente')");
        // Puts fault report 1 in state Z with an attention time; it is expected at the server
        // under schedule 3 with equipment 3.
        ejecutar("UPDATE reporte_fallas SET estado = 'Z', fecha_atencion = ? WHERE id = 1", HOY + " 10:00:00");
        // Sends everything listed, which here is schedules 2 and 3.
        enviar(abrirEnvio());

        Map<String, String> informe = servidor.getRecibidos(2, "informes_mantenimientos").get(0);
        assertEquals("3 208.5 V null Carlos", informe.get("numero_fases_momento") + " " + informe.get("voltaje_fase_1_2") + " "
                + informe.get("unidades_fase_1_2") + " " + informe.get("observaciones_generales") + " " + informe.get("responsable_cliente_momento"));
        // Activities 4 and 5 come from atender copying the equipment's report activities for
        // preventive schedule 2.
        assertEquals("[4 B O, 5 B O]", resumen(servidor.getRecibidos(2, "actividades_mantenimientos"), "id_actividad estado_inicial estado_final"));
        assertEquals("[1 12.6 V, 2 12.4 null]", resumen(servidor.getRecibidos(2, "baterias_mantenimiento"), "numero_bateria voltaje unidades"));
        Map<String, String> foto = servidor.getRecibidos(2, "materiales_fotograficos").get(0);
        // The photo bytes arrive MIME Base64 encoded; decoding them must give back {1, 2, 3}.
        assertEquals("Placa [1, 2, 3]", foto.get("titulo") + " " + Arrays.toString(Base64.getMimeDecoder().decode(foto.get("archivo"))));
        assertEquals("[M O null Cambio de fuente]", resumen(servidor.getRecibidos(3, "actividades_no_preventivas"),
                "estado_inicial estado_final observaciones descripcion_actividad"));
        Map<String, String> reporte = servidor.getRecibidos(3, "reportes_fallas").get(0);
        // resumen wraps its result in brackets, so they are stripped to compare a single report.
        assertEquals("1 Z " + HOY + " 10:00:00 3", resumen(Arrays.asList(reporte), "id estado fecha_atencion id_equipo").replaceAll("[\\[\\]]", ""));
        // The report file is compared as a fixed encoded string, after removing the whitespace of
        // the MIME line breaks.
        assertEquals("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAGklEQVR42mOQ63gKR/+RAAMVJZA5yIqoKAEAjzCRAVHL2yIAAAAASUVORK5CYII=",
                reporte.get("archivo").replaceAll("\\s", ""));
    }

    @Test
    public void unaObservacionConYMenorYMayorQueLlegaTalCualAlServidor()
    {
        ingresarYRecibir();
        atender(1);
        // The ampersand and the angle brackets must reach the server unchanged.
        ejecutar("UPDATE informe_mantenimiento SET observaciones_generales = 'Cable & enchufe <flojos>' WHERE id_cronograma = 1");
        enviar(abrirEnvio());
        assertEquals("Cable & enchufe <flojos>", servidor.getRecibidos(1, "informes_mantenimientos").get(0).get("observaciones_generales"));
    }

    @Test
    public void sinAceptadosElResultadoLoDiceYMuestraElIdDeLaApp()
    {
        // Builds a rejected response by hand and opens the result screen directly with it under
        // "cronogramasRespuestas", with no send or server call.
        Cronograma rechazado = new Cronograma();
        rechazado.setId(-2);
        rechazado.settNuevoId(-2);
        rechazado.settConcepto("El equipo no existe o no está activo en el servidor");
        ResultadoEnvioActivity resultado = abrir(ResultadoEnvioActivity.class, new Tecnico(), "cronogramasRespuestas",
                new ArrayList<>(Arrays.asList(rechazado)));
        assertEquals(resultado.getString(R.string.ningunoAceptado), texto(resultado, R.id.tvInformacionResultado));
        // With 0 of 1 accepted the subtitle uses the plural aceptadosServidor string, unlike the
        // singular used for 1 of 3.
        assertEquals("0 de 1 " + resultado.getString(R.string.aceptadosServidor), subtitulo(resultado));
        // The negative id -2 is shown as App-2, with no new id appended because none was accepted.
        assertEquals("Id: App-2", textoFila(filaCon(resultado, "Id: App-2"), R.id.tvId));
    }

    private void ingresarYRecibir()
    {
        menu = (MenuActivity) ingresarAlMenu();
        recibir(menu);
    }

    private EnviarDatosServidorActivity abrirEnvioDesdeElMenu()
    {
        // Opens the send screen through the menu option, which exercises the menu wiring that
        // abrirEnvio skips.
        shadowOf(menu).clickMenuItem(R.id.menuEnviar);
        return (EnviarDatosServidorActivity) siguiente(menu);
    }

    /** Envia todo lo listado, confirma y devuelve la pantalla de resultado. */
    private static ResultadoEnvioActivity enviar(EnviarDatosServidorActivity envio)
    {
        // Sends whatever is selected, which is every candidate unless a test unchecked some.
        envio.findViewById(R.id.btnEnviar).performClick();
        pulsar(dialogo(), android.R.id.button1);
        return (ResultadoEnvioActivity) siguiente(envio);
    }

    private EnviarDatosServidorActivity abrirEnvio()
    {
        // Opens the send screen directly with the logged-in technician, which needs menu to be set
        // first.
        return abrir(EnviarDatosServidorActivity.class, (Tecnico) menu.getIntent().getSerializableExtra("tecnicoSPI"));
    }

    /** Deja el cronograma atendido como lo dejan las pantallas de mantenimiento: estado T, su informe y sus actividades. */
    private void atender(int id)
    {
        // The attention time is 10:00 today.
        ejecutar("UPDATE cronograma SET estado = 'T', fecha_hora_atencion = ? WHERE id = ?", HOY + " 10:00:00", id);
        ejecutar("INSERT INTO informe_mantenimiento(id_cronograma, numero_fases_momento, observaciones_generales,"
                + " responsable_cliente_momento, firma_cliente_momento, cargo_cliente_momento) VALUES(?, 1, 'Sin novedad', 'Carlos', 'firma', 'Jefe')", id);
        // Inserts one activity row with states B and O for each report activity of the schedule's
        // equipment, only when the schedule is preventive ('P'). An installation schedule such as
        // -1 therefore gets no activities.
        ejecutar("INSERT INTO actividades_mantenimiento(id_actividad, id_cronograma, estado_inicial, estado_final)"
                + " SELECT a.id, c.id, 'B', 'O' FROM actividades_informe_equipo a, cronograma c"
                + " WHERE c.id = ? AND a.id_equipo = c.id_equipo AND c.tipo_mantenimiento = 'P'", id);
    }

    /** Un cronograma de instalacion hecho en la app (id negativo) y ya atendido. */
    private void crearEnLaApp(int id, int idEquipo)
    {
        // The schedule is created pending ('P') for technician 1, with its slack window on today;
        // atender then marks it T.
        ejecutar("INSERT INTO cronograma(id, fecha_programacion, holgura, tipo_mantenimiento, duracion, costo, id_tecnico, id_equipo, estado,"
                + " fecha_desde_holgura, fecha_hasta_holgura) VALUES(?, ?, 1, 'I', 1, 0, 1, ?, 'P', ?, ?)", id, HOY, idEquipo, HOY, HOY);
        atender(id);
    }

    private void marcar(Activity pantalla, int posicion)
    {
        // Clicks the checkbox of a freshly built row, which toggles that position's selection.
        fila(pantalla, R.id.lvPosibles, posicion).findViewById(R.id.chkPosible).performClick();
    }

    private static View fila(Activity pantalla, int idLista, int posicion)
    {
        ListView lista = pantalla.findViewById(idLista);
        // Passing null as the convertView builds a new row, so what it shows comes from the
        // adapter's current data.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** La fila de la lista de la pantalla cuyo tvId dice exactamente el texto dado, o null. */
    private static View filaCon(Activity pantalla, String id)
    {
        // The result screen and the send screen use different list ids, so the list is chosen by
        // the screen's type.
        ListView lista = pantalla.findViewById(pantalla instanceof ResultadoEnvioActivity ? R.id.lvResultadoEnvio : R.id.lvPosibles);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
        {
            View fila = lista.getAdapter().getView(i, null, lista);
            // The match is exact, so "Id: App-1" does not find the row "Id: App-1->8".
            if (textoFila(fila, R.id.tvId).equals(id))
                return fila;
        }
        return null;
    }

    private static int icono(View fila)
    {
        // Reads the resource id the row's image was created from, which allows comparison with
        // R.drawable values.
        return shadowOf(((ImageView) fila.findViewById(R.id.imgResultado)).getDrawable()).getCreatedFromResId();
    }

    private static String resumen(List<Map<String, String>> filas, String campos)
    {
        List<String> textos = new ArrayList<>();
        for (Map<String, String> fila : filas)
        {
            StringBuilder texto = new StringBuilder();
            for (String campo : campos.split(" "))
                texto.append(texto.length() > 0 ? " " : "").append(fila.get(campo));
            textos.add(texto.toString());
        }
        Collections.sort(textos);
        return textos.toString();
    }

    private static String textoFila(View vista, int id)
    {
        return ((android.widget.TextView) vista.findViewById(id)).getText().toString();
    }

    private static String subtitulo(Activity pantalla)
    {
        // String.valueOf turns a missing subtitle into "null" rather than throwing.
        return String.valueOf(((AppCompatActivity) pantalla).getSupportActionBar().getSubtitle());
    }
}

/*
 * Robolectric tests that log a technician into the menu with ingresarAlMenu, press its buttons and
 * action-bar items against the test server inherited from ConServidorDePruebas, and then check the
 * local tables with consultar, the last Snackbar text, toasts and the activities that were
 * started. The first download fills every table. cargarDatos then changes the server data, and
 * CAMBIOS lists the changes in pairs of text to find and its replacement. A second recibir shows
 * which rows are updated, marked inactive, deleted or added. Session checks and logout act on the
 * credentials that ingresarAlMenu stores.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.ConServidorDePruebas;
import com.velrania.R;
import com.velrania.beans.Tecnico;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** El menu, la descarga "Recibir" y la revision de la sesion antes de cada accion, contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends ConServidorDePruebas
{
    /**
     * Base64 text for the tfotoDecodificada attribute of the fotos_equipos row with id 2 that
     * CAMBIOS adds.
     */
    private static final String FOTO = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAGklEQVR42mOQ63gKR/+RAAMVJZA5yIqoKAEAjzCRAVHL2yIAAAAASUVORK5CYII=";

    /** Cambios en el servidor entre dos descargas: filas cambiadas, quitadas y agregadas. */
    private static final String[] CAMBIOS = {
            "cliente=\"Clínica San Rafael\"", "cliente=\"Clínica San Rafael S.A.\"",
            "nombre=\"III\"", "nombre=\"III alto\"",
            "marca=\"Radiax\"", "marca=\"Radiax Medical\"",
            "Prueba de funcionamiento", "Prueba de funcionamiento general",
            "duracion=\"3\" holgura=\"3\"", "duracion=\"5\" holgura=\"3\"",
            "<clientes id=\"2\"[^>]*>", "",
            "<clases_soportes_biomedicos id=\"3\"[^>]*>", "",
            "<equipos id=\"4\"[^>]*>", "",
            "<fotos_equipos id=\"1\"[^>]*>", "",
            "<actividades_informe_equipo id=\"2\"[^>]*>", "",
            "<cronogramas id=\"[14]\"[^>]*>", "",
            "</datosOptimo>", "<clientes id=\"4\" cliente=\"IPS del Sur\" nit=\"900444555-4\" estadoVigencia=\"A\"/>"
                    + "<clasificaciones_biomedicas id=\"3\" nombre=\"Equipo industrial\" indicativoVigencia=\"A\"/>"
                    + "<equipos id=\"5\" codigoQr=\"EQ-0005\" nombreEquipo=\"Desfibrilador\" marca=\"Cardiac\" estado=\"A\" numeroFases=\"1\""
                    + " contieneBaterias=\"S\" numeroBaterias=\"1\" cliente=\"4\" clasificacionBiomedica=\"3\" clasificacionRiesgo=\"4\" claseSoporteBiomedico=\"2\"/>"
                    + "<fotos_equipos id=\"2\" leyenda=\"Placa\" equipo=\"5\" tfotoDecodificada=\"" + FOTO + "\"/>"
                    + "<reportes_fallas id=\"4\" equipo=\"5\" estado=\"A\" descripcionFalla=\"No carga\" tFechaFalla=\"hoy 07:00:00\"/>"
                    + "<cronogramas id=\"8\" tecnico=\"1\" equipo=\"5\" reporteFalla=\"4\" tipoMantenimiento=\"C\" estado=\"P\" costo=\"0\" duracion=\"1\""
                    + " holgura=\"1\" versionReporte=\"1\" fechaProgramacion=\"hoy\" fechaDesdeHolgura=\"hoy-1\" fechaHastaHolgura=\"hoy+1\"/>"
                    + "<actividades_informe_equipo id=\"9\" equipo=\"5\" posicion=\"1\" actividad=\"Prueba de descarga\" indicativoVigencia=\"A\"/>"
                    + "</datosOptimo>"};

    @Test
    public void recibirLlenaCadaTablaYLuegoTraeLoNuevoLoCambiadoYLoQuitado() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        // The download is started from the visible toolbar view, and esperarProgreso waits until
        // its progress dialog closes before the tables are read.
        menu.findViewById(R.id.menuRecibir).performClick(); // el boton de la barra, como lo pulsa la tecnica
        esperarProgreso();
        // Row counts after the first download, in the order of the subselects: clientes 3,
        // clases_soportes_biomedicos 3, and so on through actividades_informe_equipo 8.
        assertEquals("3|3|2|4|4|1|2|5|8", consultar("SELECT (SELECT COUNT(*) FROM clientes), (SELECT COUNT(*) FROM clases_soportes_biomedicos),"
                + " (SELECT COUNT(*) FROM clasificaciones_biomedicas), (SELECT COUNT(*) FROM clasificaciones_riesgo), (SELECT COUNT(*) FROM equipos),"
                + " (SELECT COUNT(*) FROM fotos_equipos), (SELECT COUNT(*) FROM reporte_fallas), (SELECT COUNT(*) FROM cronograma),"
                + " (SELECT COUNT(*) FROM actividades_informe_equipo)"));
        assertEquals("0", consultar("SELECT COUNT(*) FROM clientes WHERE clave IN ('cliente1', 'cliente2')"));

        // La tecnica atiende el cronograma 1 en la app; el servidor cambia sus datos
        ejecutar("UPDATE cronograma SET estado = 'T' WHERE id = 1");
        cargarDatos(servidor, CAMBIOS);
        recibir(menu);

        // Rows removed on the server are kept locally and marked 'I' rather than deleted: client 2
        // now reads 'I', client 1 carries the new name, and client 4 is new. The CASE prints only
        // the state for inactive rows, so their names are not checked.
        assertEquals("1|Clínica San Rafael S.A.|A\n2|I\n3|I\n4|IPS del Sur|A",
                consultar("SELECT id, CASE estado_vigencia WHEN 'I' THEN 'I' ELSE cliente || '|' || estado_vigencia END FROM clientes ORDER BY id"));
        assertEquals("1|A\n2|A\n3|I", consultar("SELECT id, indicativo_vigencia FROM clases_soportes_biomedicos ORDER BY id"));
        assertEquals("1|A\n2|A\n3|A", consultar("SELECT id, indicativo_vigencia FROM clasificaciones_biomedicas ORDER BY id"));
        assertEquals("III alto", consultar("SELECT nombre FROM clasificaciones_riesgo WHERE id = 4"));
        assertEquals("1|Vitalis|A\n2|Radiax Medical|A\n3|Cardiotec|A\n4|Infumed|I\n5|Cardiac|A",
                consultar("SELECT id, marca, estado FROM equipos ORDER BY id"));
        // Unlike clients, the removed photo 1 is deleted, not marked, so only the new photo 2
        // remains.
        assertEquals("2", consultar("SELECT id FROM fotos_equipos"));
        assertEquals("1\n3\n4", consultar("SELECT id FROM reporte_fallas ORDER BY id"));
        // Cronograma 2 shows the duration 5 written by CAMBIOS, and cronograma 8 arrives as 'P'
        // with duration 1.
        assertEquals("1|T|2\n2|P|5\n3|P|1\n4|I|2\n7|C|1\n8|P|1", consultar("SELECT id, estado, duracion FROM cronograma ORDER BY id"));
        // Activity 2, dropped on the server, reads 'I'. Activity 3 carries the new text, and
        // activity 9 arrives active.
        assertEquals("1|A\n2|I\n3|A|Prueba de funcionamiento general\n4|A\n5|A\n6|A\n7|A\n8|I\n9|A", consultar("SELECT id, indicativo_vigencia"
                + " || CASE id WHEN 3 THEN '|' || actividad ELSE '' END FROM actividades_informe_equipo ORDER BY id"));
        assertEquals(menu.getString(R.string.descargaExitosa), snack(menu));
    }

    @Test
    public void sinConexionRecibirLoAvisaYSinCambiosEnElServidorNoTocaNada() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        ConnectivityManager red = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = red.getActiveNetworkInfo();
        // With no active network, recibir must stop before the server is reached: the Snackbar
        // shows internetNecesario and equipos stays empty.
        shadowOf(red).setActiveNetworkInfo(null);
        recibir(menu);
        assertEquals(menu.getString(R.string.internetNecesario), snack(menu));
        assertEquals("0", consultar("SELECT COUNT(*) FROM equipos"));

        // The original NetworkInfo is restored so that the next two downloads reach the server.
        shadowOf(red).setActiveNetworkInfo(conectada);
        recibir(menu);
        // The update dates are captured after a real download. cargarDatos then reloads the server
        // data with no changes, and a second download must leave those rows untouched and show
        // suInfoActualizada instead of descargaExitosa.
        String fechas = consultar("SELECT * FROM fechas_actualizacion_info ORDER BY id");
        cargarDatos(servidor);
        recibir(menu);
        assertEquals(fechas, consultar("SELECT * FROM fechas_actualizacion_info ORDER BY id"));
        assertEquals(menu.getString(R.string.suInfoActualizada), snack(menu));
    }

    @Test
    public void siUnEquipoNuevoNoCabeEnLaBaseRecibirAvisaElProblemaYNoSigueConLosCambios() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        recibir(menu);
        // EQUIPO_NUEVO_SIN_CLIENTE comes from Escenario. The failed download must leave the client
        // count at 3 and the brand of equipment 2 as it was after the first download.
        cargarDatos(servidor, EQUIPO_NUEVO_SIN_CLIENTE);
        recibir(menu);
        assertEquals("3|Radiax", consultar("SELECT COUNT(*), (SELECT marca FROM equipos WHERE id = 2) FROM clientes"));
        assertEquals(menu.getString(R.string.problemasApp), snack(menu));
    }

    @Test
    public void elMenuMuestraLasFechasCierraLaSesionYSale() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        // Before any download, both date fields show sinInformacion.
        assertEquals(menu.getString(R.string.sinInformacion), texto(menu, R.id.tvUltimaDescarga));
        assertEquals(menu.getString(R.string.sinInformacion), texto(menu, R.id.tvUltimoEnvio));
        recibir(menu);
        // The send time is written straight into cronograma. The menu must show it after the main
        // looper runs for five seconds, without any other action.
        ejecutar("UPDATE cronograma SET fecha_envio_servidor = '2024-03-05 16:45:00' WHERE id = 2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Both expected texts pass through mostrar, so the display format is checked rather than
        // the stored one.
        assertEquals(mostrar(consultar("SELECT fecha_descarga_servidor FROM fechas_actualizacion_info LIMIT 1")), texto(menu, R.id.tvUltimaDescarga));
        assertEquals(mostrar("2024-03-05 16:45:00"), texto(menu, R.id.tvUltimoEnvio));

        menu.findViewById(R.id.btnCerrarSesion).performClick();
        Dialog pregunta = dialogo();
        assertEquals(menu.getString(R.string.deseaCerrarSesion), mensaje(pregunta));
        // button1 is the dialog's positive button. Confirming must start MainActivity and remove
        // the id from the credenciales preferences.
        pulsar(pregunta, android.R.id.button1);
        assertEquals(MainActivity.class, siguiente(menu).getClass());
        assertNull(menu.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("id", null));

        // After logout, a second menu is opened with the same Tecnico extra to check that the exit
        // button finishes the activity.
        MenuActivity otro = abrir(MenuActivity.class, (Tecnico) menu.getIntent().getSerializableExtra("tecnicoSPI"));
        otro.findViewById(R.id.btnSalir).performClick();
        assertTrue(otro.isFinishing());
    }

    @Test
    public void unaCuentaInactivadaEnElServidorVuelveAlIngresoEnVezDeAbrirLaPantalla() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        // The account's estadoVigencia on the server is changed from A to I. The session check
        // that runs before the fault-report screen opens must then fail.
        cargarDatos(servidor, "clave=\"laura123\" estadoVigencia=\"A\"", "clave=\"laura123\" estadoVigencia=\"I\"");
        menu.findViewById(R.id.btnReportesFallas).performClick();
        quedaSoloElIngreso(menu, R.string.cuentaNoVigente2);
    }

    @Test
    public void conLaSesionVigenteAbreLaPantallaYConElTokenDeOtroTelefonoVuelveAlIngreso() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        menu.findViewById(R.id.btnCronograma).performClick();
        esperarProgreso();
        // With a valid session, the check finishes and CronogramaActivity is the screen that gets
        // started.
        assertEquals(CronogramaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = abrir(MenuActivity.class, (Tecnico) menu.getIntent().getSerializableExtra("tecnicoSPI"));
        // ingresaOtroTelefono comes from Escenario. After it, the enviar action must lead only to
        // the login screen with debeIngresarNuevamenteCredenciales.
        ingresaOtroTelefono(1);
        shadowOf(menu).clickMenuItem(R.id.menuEnviar);
        quedaSoloElIngreso(menu, R.string.debeIngresarNuevamenteCredenciales);
    }

    /** Tras la revision de la sesion solo se abrio la pantalla de ingreso, con el aviso dado y la sesion borrada. */
    private static void quedaSoloElIngreso(MenuActivity menu, int aviso)
    {
        // Every started intent is drained and compared with exactly MainActivity. This proves that
        // the requested screen was never started after the check.
        esperarProgreso();
        List<String> abiertas = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(menu).getNextStartedActivity()) != null; )
            abiertas.add(intent.getComponent().getShortClassName());
        assertEquals("[.actividades.MainActivity]", abiertas.toString());
        assertEquals(menu.getString(aviso), ShadowToast.getTextOfLatestToast());
        assertNull(menu.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("id", null));
    }

    private static void esperarProgreso()
    {
        // Takes the most recent dialog, which must be the progress dialog the action just opened,
        // and waits through esperarHasta until it closes. If it is called before that dialog
        // exists, it waits on an earlier dialog instead, or fails on null when there is none.
        Dialog progreso = ShadowDialog.getLatestDialog();
        esperarHasta(() -> !progreso.isShowing());
    }

    /** El texto del ultimo mensaje (Snackbar) mostrado en la pantalla. */
    private static String snack(MenuActivity menu)
    {
        // Collects every snackbar_text view in the window's view tree, depth first, and returns
        // the last one found. It returns null when no Snackbar is showing.
        List<TextView> textos = new ArrayList<>();
        buscar(menu.getWindow().getDecorView(), textos);
        return textos.isEmpty() ? null : textos.get(textos.size() - 1).getText().toString();
    }

    private static void buscar(View vista, List<TextView> textos)
    {
        // The id comes from the design support library, which is the id it uses for a Snackbar's
        // message view.
        if (vista.getId() == android.support.design.R.id.snackbar_text)
            textos.add((TextView) vista);
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                buscar(((ViewGroup) vista).getChildAt(i), textos);
    }

    private static String mostrar(String fecha) throws Exception
    {
        // Converts a stored database timestamp to the menu's display format in the default locale
        // and time zone. For example, a 16:45:00 time becomes 04:45 PM.
        return new SimpleDateFormat("dd MMM yyyy -- hh:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fecha));
    }
}

/*
 * Walks the maintenance report of schedules downloaded from the test server, one screen at a time,
 * under Robolectric. Each test checks the widgets and also the rows left in the local SQLite
 * tables. Each test logs in first and usually opens a schedule's detail screen, then taps into the
 * report. Helper methods perform one user gesture and return the activity that gesture started, so
 * calls chain along the path a user takes. Each save is confirmed through a success dialog, and
 * the schedule's state letter is checked as sections are filled, emptied, finished and approved.
 * consultar yields columns joined by "|", rows joined by newlines, "null" for SQL NULL and "" when
 * there are no rows.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.ceryle.radiorealbutton.RadioRealButton;

import com.velrania.ConServidorDePruebas;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** El informe de mantenimiento de un cronograma descargado del servidor de pruebas, pantalla por pantalla. */
@RunWith(RobolectricTestRunner.class)
public class MantenimientoActivityTest extends ConServidorDePruebas
{
    /**
     * The technician taken from the menu's intent, passed to every screen the tests open directly
     * so that the screen runs as the logged-in user.
     */
    private Tecnico tecnico;

    @Before
    public void iniciar() throws Exception
    {
        limpiarFileProvider();
        Activity menu = ingresarAlMenu();
        // The menu was started with the technician in the "tecnicoSPI" extra, so reading it back
        // gives the same object the app passes along.
        tecnico = (Tecnico) menu.getIntent().getSerializableExtra("tecnicoSPI");
        recibir(menu);
    }

    // Cronogramas de la tecnica: 1 preventivo de EQ-0001 (monofasico, 3 actividades), 2 preventivo de EQ-0002
    // (trifasico, 2 actividades, 2 baterias), 3 correctivo de EQ-0003 (sin mediciones) con el reporte de falla 1.
    private static Cronograma cronograma(int id) throws Exception
    {
        // Only the id is set on the filter bean. get(0) throws when that schedule is not stored
        // locally, so a missing download fails the test at once.
        Cronograma filtro = new Cronograma();
        filtro.setId(id);
        return new DAO().getCronograma(RuntimeEnvironment.getApplication(), filtro).get(0);
    }

    private Activity informe(int id, String pantallaEmisora) throws Exception
    {
        // The extras match how the schedule list opens the detail screen: filter code 0 and empty
        // filter text. pantallaEmisora null is the normal path, while "QR" changes where the
        // result screen's return button leads.
        Activity detalle = abrir(DetalleCronogramaActivity.class, tecnico, "cronograma", cronograma(id),
                "codigoFiltroSeleccionado", 0, "textoCajaFiltro", "", "pantallaEmisora", pantallaEmisora);
        // The floating button opens the report screen, and every test works on that screen.
        return tocar(detalle, R.id.fbMantenimiento);
    }

    private static Activity tocar(Activity pantalla, int id)
    {
        // Each gesture helper follows this pattern: act on the screen, then hand back the next
        // activity it started.
        pantalla.findViewById(id).performClick();
        return siguiente(pantalla);
    }

    private static Activity tocarFila(Activity pantalla, int lista, int posicion)
    {
        // Clicks the row at that adapter position through the shadow, which fires the screen's
        // item listener without a real touch.
        shadowOf((ListView) pantalla.findViewById(lista)).performItemClick(posicion);
        return siguiente(pantalla);
    }

    private static Activity atras(Activity pantalla)
    {
        // Back lets the screen start its parent. The tests rely on this to return to the report
        // and read its refreshed icons and counts.
        pantalla.onBackPressed();
        return siguiente(pantalla);
    }

    private static Activity menu(Activity pantalla, int item)
    {
        // Sends the item id to the activity's menu handler without showing a real menu.
        shadowOf(pantalla).clickMenuItem(item);
        return siguiente(pantalla);
    }

    /** Pulsa el boton del dialogo de exito, que lleva a la pantalla siguiente. */
    private static Activity aceptar(Activity pantalla, int mensaje)
    {
        // Fails the test if the dialog text differs, so every save also checks its own success
        // message.
        Dialog dialogo = dialogo();
        assertEquals(s(mensaje), mensaje(dialogo));
        // button2, the negative button, is the one that leads on to the next screen.
        pulsar(dialogo, android.R.id.button2);
        return siguiente(pantalla);
    }

    private static Activity guardar(Activity pantalla, int mensaje)
    {
        // Used only where a save is expected to succeed. Refused saves click btnGuardar directly
        // and check the error instead.
        pantalla.findViewById(R.id.btnGuardar).performClick();
        return aceptar(pantalla, mensaje);
    }

    private static View fila(Activity pantalla, int lista, int posicion)
    {
        // Builds a fresh row view from the adapter rather than reading a child of the list,
        // because the list may not be laid out.
        ListView lv = pantalla.findViewById(lista);
        return lv.getAdapter().getView(posicion, null, lv);
    }

    private static String textoDe(View vista, int id)
    {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** La vista con ese id dentro de una pantalla o de una fila. */
    private static View vista(Object dentro, int id)
    {
        // Activities are searched from the window's decor view and rows directly, so one helper
        // serves both.
        return (dentro instanceof Activity ? ((Activity) dentro).getWindow().getDecorView() : (View) dentro).findViewById(id);
    }

    private static int icono(Object dentro, int id)
    {
        // Compares the resource id the drawable was created from, so the tests check which
        // coloured icon is set rather than its pixels.
        return shadowOf(((ImageView) vista(dentro, id)).getDrawable()).getCreatedFromResId();
    }

    private static CharSequence subtitulo(Activity pantalla)
    {
        return ((AppCompatActivity) pantalla).getSupportActionBar().getSubtitle();
    }

    private static CharSequence error(Activity pantalla, int id)
    {
        return ((TextView) pantalla.findViewById(id)).getError();
    }

    private static String snackbar(Activity pantalla)
    {
        // The snackbar is posted to the main looper, so idling it first puts the text view in
        // place. The method returns null instead of throwing when no snackbar appeared.
        shadowOf(Looper.getMainLooper()).idle();
        TextView texto = pantalla.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return texto == null ? null : texto.getText().toString();
    }

    private static String cuenta(int etiqueta, int hechas, int total)
    {
        // Example: cuenta(R.string.completas, 1, 3) gives the completas text, " 1 ", the de text,
        // " 3".
        return s(etiqueta) + " " + hechas + " " + s(R.string.de) + " " + total;
    }

    private static String s(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void escribirImagen(OutputStream salida, int ancho, int alto) throws Exception
    {
        // Closes the stream it is given, so callers pass in a new FileOutputStream and never close
        // it themselves.
        try (OutputStream s = salida)
        {
            // Writes an all-black RGB PNG of the given size. Only the width and height matter, and
            // they are compared after loading and rotation.
            ImageIO.write(new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB), "png", s);
        }
    }

    @Test
    public void elInformeMuestraCadaTarjetaYAlContinuarListaLoQueFalta() throws Exception
    {
        // Schedule 2's equipment is three-phase, with two activities and two batteries, so the
        // counts are out of 2 and every icon starts red.
        Activity m = informe(2, null);
        assertEquals(cuenta(R.string.diligenciadas2, 0, 2), texto(m, R.id.tvActividades));
        assertEquals(s(R.string.equipoTri) + " " + s(R.string.mediciones2), texto(m, R.id.tvMediciones));
        assertEquals(cuenta(R.string.diligenciadas2, 0, 2), texto(m, R.id.tvBaterias));
        assertEquals(s(R.string.observacionesDemas2), texto(m, R.id.tvObservaciones));
        assertEquals("0 " + s(R.string.fotos), texto(m, R.id.tvMaterialFotografico));
        for (int img : new int[]{R.id.imgActividades, R.id.imgMediciones, R.id.imgBaterias, R.id.imgObservaciones, R.id.imgMaterialFotografico})
            assertEquals(R.drawable.rojo_24, icono(m, img));
        assertEquals(s(R.string.continuarAtender), texto(m, R.id.btnGuardar));

        // Continuing with an incomplete report lists each section to review after the
        // informeIncompleto text, joined by ", ". Photos are not in that list.
        m.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.informeIncompleto) + " " + s(R.string.revisarActividades) + ", " + s(R.string.revisarMediciones) + ", "
                + s(R.string.revisarBaterias) + ", " + s(R.string.revisarObservaciones), mensaje(dialogo()));
        // The refused attempt leaves schedule 2 in state P.
        assertEquals("P", consultar("SELECT estado FROM cronograma WHERE id = 2"));

        // Schedule 1 has no batteries and corrective schedule 3 has no measurements, so those
        // cards are hidden.
        assertEquals(View.GONE, informe(1, null).findViewById(R.id.cardBaterias).getVisibility());
        assertEquals(View.GONE, informe(3, null).findViewById(R.id.cardMediciones).getVisibility());
    }

    @Test
    public void laListaPreventivaSeDiligenciaActividadPorActividad() throws Exception
    {
        // Schedule 1 has three preventive activities, and the subtitle counts how many are
        // complete.
        Activity lista = tocar(informe(1, null), R.id.cardActividades);
        assertEquals(3, ((ListView) lista.findViewById(R.id.lvActividadesPreventivas)).getAdapter().getCount());
        assertEquals(cuenta(R.string.completas, 0, 3), subtitulo(lista));

        // Position 1 is the second preventive activity.
        Activity actividad = tocarFila(lista, R.id.lvActividadesPreventivas, 1);
        assertEquals("Verificación de alarmas", texto(actividad, R.id.tvActividad));
        // Only the initial state is chosen, so saving must stop with the snackbar and write
        // nothing to the report table.
        actividad.findViewById(R.id.rdbRegular).performClick();
        actividad.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.exitenCamposVacios), snackbar(actividad));
        assertEquals("", consultar("SELECT * FROM informe_mantenimiento"));

        actividad.findViewById(R.id.rdbOperativo).performClick();
        escribir(actividad, R.id.etObservaciones, "Alarma sonora débil");
        // Adding the final state and a description completes the activity, and the save returns to
        // the list.
        lista = guardar(actividad, R.string.preventivoExitoso);
        assertEquals(cuenta(R.string.completas, 1, 3), subtitulo(lista));
        View fila = fila(lista, R.id.lvActividadesPreventivas, 1);
        assertEquals("Verificación de alarmas", textoDe(fila, R.id.tvActividad));
        assertEquals(s(R.string.estadoInicial2) + " " + s(R.string.regular), textoDe(fila, R.id.tvEstadoInicial));
        assertEquals(s(R.string.estadoFinal2) + " " + s(R.string.operativo), textoDe(fila, R.id.tvEstadoFinal));
        // The completed row turns green, while untouched rows stay red.
        assertEquals(R.drawable.verde_18, icono(fila, R.id.imgEstado));
        assertEquals(R.drawable.rojo_18, icono(fila(lista, R.id.lvActividadesPreventivas, 0), R.id.imgEstado));
        // The states are stored as the letters R and O. Saving one activity also writes
        // placeholder rows with nulls for the other two, ordered by activity id.
        assertEquals("1|null|null|null\n2|R|O|Alarma sonora débil\n3|null|null|null",
                consultar("SELECT id_actividad, estado_inicial, estado_final, descripcion FROM actividades_mantenimiento ORDER BY id_actividad"));
        // The first saved section moves schedule 1 from P to Z.
        assertEquals("Z", consultar("SELECT estado FROM cronograma WHERE id = 1"));

        Activity m = atras(lista);
        // One of three done is blue, not green, and the card adds the debeTodas note to the count.
        assertEquals(R.drawable.azul_24, icono(m, R.id.imgActividades));
        assertEquals(s(R.string.diligenciadas2) + " 1 " + s(R.string.de) + " 3 " + s(R.string.debeTodas), texto(m, R.id.tvActividades));
    }

    private static Activity nuevaActividad(Activity lista, String descripcion)
    {
        // Fills every required field, so the save always succeeds and hands back the list.
        Activity actividad = menu(lista, R.id.menuAdicionarNP);
        escribir(actividad, R.id.etActividad, descripcion);
        actividad.findViewById(R.id.rdbMalo).performClick();
        actividad.findViewById(R.id.rdbNoOperativo).performClick();
        return guardar(actividad, R.string.noPreventivoExitoso);
    }

    private static boolean tieneItem(Activity pantalla, int item)
    {
        // Lets the activity inflate its options into a fresh menu, to see whether the delete item
        // is offered.
        RoboMenu menu = new RoboMenu(pantalla);
        pantalla.onCreateOptionsMenu(menu);
        return menu.findItem(item) != null;
    }

    @Test
    public void lasActividadesNoPreventivasSeAgreganEditanYEliminan() throws Exception
    {
        // Schedule 3 is corrective, so its activities are free text the technician enters rather
        // than a fixed list.
        Activity lista = tocar(informe(3, null), R.id.cardActividades);
        assertEquals(s(R.string.informacionNoPreventiva3), texto(lista, R.id.tvInformacionNoPreventiva));

        Activity actividad = menu(lista, R.id.menuAdicionarNP);
        actividad.findViewById(R.id.rdbBueno).performClick();
        actividad.findViewById(R.id.rdbOperativo).performClick();
        // With both states chosen but no description, the save is refused with a field error and a
        // snackbar.
        actividad.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.informacionRequerida), error(actividad, R.id.etActividad));
        assertEquals(s(R.string.exitenCamposVacios), snackbar(actividad));
        escribir(actividad, R.id.etActividad, "Cambio de cable");
        lista = guardar(actividad, R.string.noPreventivoExitoso);
        // The subtitle of a non-preventive list is a plain count, not "n of total".
        assertEquals("1 " + s(R.string.registradas), subtitulo(lista));
        actividad = tocarFila(lista, R.id.lvActividadesNoPreventivas, 0);
        // With only one activity registered, the delete option is withheld.
        assertFalse("no se elimina la unica actividad", tieneItem(actividad, R.id.menuAEliminarNP));
        // Going back and adding a second activity gives the list two rows, which allows deletion.
        lista = nuevaActividad(atras(actividad), "Limpieza");

        // Reopening row 0 shows the saved text and radio choice. Editing it updates that row
        // rather than adding a new one, as the count of 2 confirms.
        actividad = tocarFila(lista, R.id.lvActividadesNoPreventivas, 0);
        assertEquals("Cambio de cable", texto(actividad, R.id.etActividad));
        assertTrue(((RadioRealButton) actividad.findViewById(R.id.rdbBueno)).isChecked());
        escribir(actividad, R.id.etActividad, "Cambio de cable de poder");
        lista = guardar(actividad, R.string.noPreventivoExitoso);
        assertEquals("Cambio de cable de poder", textoDe(fila(lista, R.id.lvActividadesNoPreventivas, 0), R.id.tvActividad));
        assertEquals("2 " + s(R.string.registradas), subtitulo(lista));

        actividad = tocarFila(lista, R.id.lvActividadesNoPreventivas, 1);
        assertTrue(tieneItem(actividad, R.id.menuAEliminarNP));
        // Deletes the second row through the menu item, checking the confirmation text and then
        // the success text.
        lista = eliminar(actividad, R.id.menuAEliminarNP, R.string.deseaEliminarActividad, R.string.eliminacionExitosaActividad);
        assertEquals("1 " + s(R.string.registradas), subtitulo(lista));
        // Only the edited first activity remains, with B and O as its stored state letters.
        assertEquals("Cambio de cable de poder|B|O", consultar("SELECT descripcion_actividad, estado_inicial, estado_final FROM actividades_no_preventivas"));
    }

    private static boolean marcado(Activity pantalla, int id)
    {
        return ((RadioRealButton) pantalla.findViewById(id)).isChecked();
    }

    @Test
    public void lasMedicionesMuestranSoloLasFasesDelEquipoYSeGuardan() throws Exception
    {
        Activity mediciones = tocar(informe(2, null), R.id.cardMediciones);
        // Schedule 2's equipment is three-phase, so only the three-phase layout is visible.
        assertEquals(View.GONE, mediciones.findViewById(R.id.lyMonofasico).getVisibility());
        assertEquals(View.GONE, mediciones.findViewById(R.id.lyBifasico).getVisibility());
        assertEquals(View.VISIBLE, mediciones.findViewById(R.id.lyTrifasico).getVisibility());
        int[] campos = {R.id.etVoltajeFase1A2_3, R.id.etVoltajeFase1A3, R.id.etVoltajeFase2A3, R.id.etCorrienteFase1_3, R.id.etCorrienteFase2_3, R.id.etCorrienteFase3};
        // Saving an empty form marks each of the six numeric fields as required.
        mediciones.findViewById(R.id.btnGuardar).performClick();
        for (int campo : campos)
            assertEquals(s(R.string.informacionRequerida), error(mediciones, campo));
        assertEquals(s(R.string.exitenCamposVacios), snackbar(mediciones));

        // "219.456" checks rounding: it is stored and shown again as 219.46.
        String[] valores = {"220", "219.456", "221", "10", "10.5", "11"};
        for (int i = 0; i < campos.length; i++)
            escribir(mediciones, campos[i], valores[i]);
        // Only two of the three voltage units are chosen, so the save is refused even though every
        // number is filled in.
        mediciones.findViewById(R.id.rdbVoltajeFase1A2Vac_3).performClick();
        mediciones.findViewById(R.id.rdbVoltajeFase1A3Vdc).performClick();
        mediciones.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.exitenCamposVacios), snackbar(mediciones));
        assertEquals("", consultar("SELECT * FROM informe_mantenimiento"));
        mediciones.findViewById(R.id.rdbVoltajeFase2A3Vac).performClick();
        // Choosing the last unit lets the save go through, and the card turns green.
        Activity m = guardar(mediciones, R.string.medicionesExitoso);
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgMediciones));
        // All measurements go into the single report row, with numero_fases_momento 3 and the
        // units stored as VAC or VDC text.
        assertEquals("3|220|VAC|219.46|VDC|221|VAC|10|10.5|11", consultar("SELECT numero_fases_momento, voltaje_fase_1_2, unidades_fase_1_2,"
                + " voltaje_fase_1_3, unidades_fase_1_3, voltaje_fase_2_3, unidades_fase_2_3, corriente_fase_1, corriente_fase_2, corriente_fase_3 FROM informe_mantenimiento"));

        // Reopening the screen loads the stored values and the chosen units back into the form.
        mediciones = tocar(m, R.id.cardMediciones);
        assertEquals("219.46", texto(mediciones, R.id.etVoltajeFase1A3));
        assertEquals("10.5", texto(mediciones, R.id.etCorrienteFase2_3));
        assertTrue(marcado(mediciones, R.id.rdbVoltajeFase1A3Vdc) && marcado(mediciones, R.id.rdbVoltajeFase1A2Vac_3));
        assertFalse(marcado(mediciones, R.id.rdbVoltajeFase1A3Vac));
    }

    @Test
    public void lasBateriasGuardanSuVoltajeYUnidadYLaUnidadGuardadaQuedaFijaAlAprobar() throws Exception
    {
        Activity lista = tocar(informe(2, null), R.id.cardBaterias);
        assertEquals(cuenta(R.string.completas, 0, 2), subtitulo(lista));
        // A battery with no reading shows "---" in place of its voltage and unit.
        assertEquals("V(B2): ---", textoDe(fila(lista, R.id.lvBaterias, 1), R.id.tvBateria));

        Activity bateria = tocarFila(lista, R.id.lvBaterias, 0);
        bateria.findViewById(R.id.btnGuardar).performClick();
        // The voltage field is required before a battery can be saved.
        assertEquals(s(R.string.informacionRequerida), error(bateria, R.id.etVoltaje));
        assertEquals(s(R.string.exitenCamposVacios), snackbar(bateria));
        escribir(bateria, R.id.etVoltaje, "12.5");
        bateria.findViewById(R.id.rdbVdc).performClick();
        lista = guardar(bateria, R.string.bateriaExitoso);
        // Rows read "V(B<n>): <voltage> <unit>"; the saved row turns green and the other stays
        // red.
        assertEquals("V(B1): 12.5 VDC", textoDe(fila(lista, R.id.lvBaterias, 0), R.id.tvBateria));
        assertEquals(R.drawable.verde_18, icono(fila(lista, R.id.lvBaterias, 0), R.id.imgEstado));
        assertEquals(R.drawable.rojo_18, icono(fila(lista, R.id.lvBaterias, 1), R.id.imgEstado));
        assertEquals(cuenta(R.string.completas, 1, 2), subtitulo(lista));

        bateria = tocarFila(lista, R.id.lvBaterias, 1);
        escribir(bateria, R.id.etVoltaje, "24");
        bateria.findViewById(R.id.rdbVac).performClick();
        lista = guardar(bateria, R.string.bateriaExitoso);
        // Each battery gets its own row keyed by numero_bateria.
        assertEquals("1|12.5|VDC\n2|24|VAC", consultar("SELECT numero_bateria, voltaje, unidades FROM baterias_mantenimiento ORDER BY numero_bateria"));
        Activity m = atras(lista);
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgBaterias));
        assertEquals(cuenta(R.string.diligenciadas2, 2, 2), texto(m, R.id.tvBaterias));

        // Setting state C directly makes the battery screens read-only.
        ejecutar("UPDATE cronograma SET estado = 'C' WHERE id = 2");
        lista = tocar(m, R.id.cardBaterias);
        for (int posicion = 0; posicion < 2; posicion++)
        {
            bateria = tocarFila(lista, R.id.lvBaterias, posicion);
            assertEquals(View.GONE, bateria.findViewById(R.id.btnGuardar).getVisibility());
            assertFalse(bateria.findViewById(R.id.etVoltaje).isEnabled());
            boolean vdc = posicion == 0;
            // In read-only mode only the saved unit stays enabled: VDC for battery 1 and VAC for
            // battery 2.
            assertEquals("solo la unidad guardada queda activa", vdc, bateria.findViewById(R.id.rdbVdc).isEnabled());
            assertEquals(!vdc, bateria.findViewById(R.id.rdbVac).isEnabled());
            // Going back each time reopens the list for the next position.
            lista = atras(bateria);
        }
    }

    @Test
    public void lasObservacionesSeGuardanYSeMuestranDeNuevo() throws Exception
    {
        Activity observaciones = tocar(informe(1, null), R.id.cardObservaciones);
        // Recommendations alone are not enough, because the general observations field is
        // required.
        escribir(observaciones, R.id.etRecomendaciones, "Cambiar filtro");
        observaciones.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.informacionRequerida), error(observaciones, R.id.etObservaciones));
        assertEquals(s(R.string.exitenCamposVacios), snackbar(observaciones));
        escribir(observaciones, R.id.etObservaciones, "Equipo operativo");
        Activity m = guardar(observaciones, R.string.observacionesExitoso);
        // The card is blue while the spare parts field is empty and turns green once all three
        // texts are filled.
        assertEquals(R.drawable.azul_24, icono(m, R.id.imgObservaciones));
        assertEquals(s(R.string.textosDiligenciados2), texto(m, R.id.tvObservaciones));

        observaciones = tocar(m, R.id.cardObservaciones);
        // Reopening shows the saved texts, and the second save adds to the same row.
        assertEquals("Equipo operativo", texto(observaciones, R.id.etObservaciones));
        assertEquals("Cambiar filtro", texto(observaciones, R.id.etRecomendaciones));
        escribir(observaciones, R.id.etRepuestos, "Filtro HEPA");
        m = guardar(observaciones, R.string.observacionesExitoso);
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgObservaciones));
        assertEquals(s(R.string.textosDiligenciados), texto(m, R.id.tvObservaciones));
        // The report row also holds the phase count (1 for this equipment), the client contact, an
        // empty signature and the contact's job title.
        assertEquals("Equipo operativo|Cambiar filtro|Filtro HEPA|1|Carlos Méndez|Jefe de mantenimiento",
                consultar("SELECT observaciones_generales, recomendaciones, repuestos_requeridos, numero_fases_momento, responsable_cliente_momento,"
                        + " cargo_cliente_momento FROM informe_mantenimiento WHERE id_cronograma = 1"));
        assertEquals("Z", consultar("SELECT estado FROM cronograma WHERE id = 1"));
    }

    @Test
    public void terminarUnCorrectivoLoDejaAtendidoYAprobarloLoCierra() throws Exception
    {
        // Corrective schedule 3 needs one activity and observations, because measurements and
        // batteries do not apply.
        Activity m = atras(nuevaActividad(tocar(informe(3, null), R.id.cardActividades), "Cambio de electrodos"));
        Activity observaciones = tocar(m, R.id.cardObservaciones);
        escribir(observaciones, R.id.etObservaciones, "Electrodos reemplazados");
        m = guardar(observaciones, R.string.observacionesExitoso);
        // For a corrective schedule, one non-preventive activity is enough for a green activities
        // card.
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgActividades));
        assertEquals("Z", consultar("SELECT estado FROM cronograma WHERE id = 3"));

        // With no red cards left, btnGuardar finishes the report and opens the result screen.
        Activity resultado = tocar(m, R.id.btnGuardar);
        assertEquals(s(R.string.mantenimientoAtendido), texto(resultado, R.id.tvMensajeResultado));
        String atencion = consultar("SELECT fecha_hora_atencion FROM cronograma WHERE id = 3");
        // consultar renders SQL NULL as "null", so this checks that an attention time was set.
        assertNotEquals("null", atencion);
        assertEquals("T", consultar("SELECT estado FROM cronograma WHERE id = 3"));
        // Failure report 1 gets state Z and the same attention timestamp as the schedule.
        assertEquals("Z|" + atencion, consultar("SELECT estado, fecha_atencion FROM reporte_fallas WHERE id = 1"));
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.btnAprobar).getVisibility());

        // Approving on the result screen moves the schedule and the failure report to C, stamps
        // the client approval time and hides the button.
        resultado.findViewById(R.id.btnAprobar).performClick();
        assertEquals(s(R.string.mantenimientoAprobado), texto(resultado, R.id.tvMensajeResultado));
        assertEquals(View.GONE, resultado.findViewById(R.id.btnAprobar).getVisibility());
        assertEquals("C", consultar("SELECT estado FROM cronograma WHERE id = 3"));
        assertNotEquals("null", consultar("SELECT fecha_hora_aprobacion_cliente FROM cronograma WHERE id = 3"));
        assertEquals("C|" + atencion, consultar("SELECT estado, fecha_atencion FROM reporte_fallas WHERE id = 1"));

        // In the normal path (pantallaEmisora null), the return button starts the schedule list.
        resultado.findViewById(R.id.btnRegresar).performClick();
        assertEquals(CronogramaActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aprobarCuandoElCronogramaYaNoEstaEntreLosLocalesNoCierraLaApp() throws Exception
    {
        // Reaches the result screen of corrective schedule 3 by the same steps as the previous
        // test.
        Activity m = atras(nuevaActividad(tocar(informe(3, null), R.id.cardActividades), "Cambio de electrodos"));
        Activity observaciones = tocar(m, R.id.cardObservaciones);
        escribir(observaciones, R.id.etObservaciones, "Electrodos reemplazados");
        Activity resultado = tocar(guardar(observaciones, R.string.observacionesExitoso), R.id.btnGuardar);
        // Ya enviado: la consulta de cronogramas deja de encontrarlo y la recarga tras aprobar queda vacia
        ejecutar("UPDATE cronograma SET fecha_envio_servidor = datetime('now') WHERE id = 3");
        // Approval is pressed twice after the schedule was marked as sent, and the activity must
        // not be finishing afterwards.
        resultado.findViewById(R.id.btnAprobar).performClick();
        resultado.findViewById(R.id.btnAprobar).performClick();
        assertFalse(resultado.isFinishing());
    }

    private static String medidas(Object dentro)
    {
        // Reads the bitmap actually set on imgFoto and returns it as "width x height".
        Bitmap imagen = ((BitmapDrawable) ((ImageView) vista(dentro, R.id.imgFoto)).getDrawable()).getBitmap();
        return imagen.getWidth() + "x" + imagen.getHeight();
    }

    /** La siguiente pantalla pedida con esa accion, saltando las solicitudes de permisos. */
    private static Intent pedido(Activity pantalla, String accion)
    {
        // Takes the started-for-result intents in order, skipping any with another action, and
        // returns the first that matches. Those intents are used up, and null means no such
        // request was made.
        for (ShadowActivity.IntentForResult pedido; (pedido = shadowOf(pantalla).getNextStartedActivityForResult()) != null; )
            if (accion.equals(pedido.intent.getAction()))
                return pedido.intent;
        return null;
    }

    @Test
    public void lasFotosDeCamaraYGaleriaSeGuardanRotadasYSeEliminan() throws Exception
    {
        Activity lista = tocar(informe(1, null), R.id.cardMaterialFotografico);
        assertEquals("0 " + s(R.string.registradas), subtitulo(lista));
        assertEquals(s(R.string.materialFotograficoInformacion3), texto(lista, R.id.tvInformacionMaterialFotografico));

        Activity foto = menu(lista, R.id.menuAdicionarMF);
        // Without permissions, the first tap shows the deNuevoClic toast and starts no capture.
        foto.findViewById(R.id.btnCamara).performClick();
        assertEquals(s(R.string.deNuevoClic), ShadowToast.getTextOfLatestToast());
        assertNull(pedido(foto, MediaStore.ACTION_IMAGE_CAPTURE));

        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera and storage permissions so the next tap can start the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.ejemplo.camara";
        camara.activityInfo.name = "com.ejemplo.camara.Camara";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves the
        // capture intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        foto.findViewById(R.id.btnCamara).performClick();
        Intent captura = pedido(foto, MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is the content URI the app hands to the camera, and its last segment is the
        // file name.
        Uri salida = captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // El archivo que la app creo y paso a la camara por el FileProvider (ruta "fotos" = Pictures)
        File archivo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
        // The file must already exist before any result comes back, under the "fotos" path of the
        // app's FileProvider authority.
        assertEquals("content://com.velrania.fileprovider/fotos/" + archivo.getName(), salida.toString());
        assertTrue(archivo.exists());
        // Writes a 40x30 PNG into that file, then delivers RESULT_OK the way a camera app would.
        escribirImagen(new FileOutputStream(archivo), 40, 30);
        shadowOf(foto).receiveResult(captura, Activity.RESULT_OK, null);
        // Once a photo is loaded, the rotate button replaces the camera button.
        assertEquals(View.VISIBLE, foto.findViewById(R.id.btnRotar).getVisibility());
        assertEquals(View.GONE, foto.findViewById(R.id.btnCamara).getVisibility());
        // The camera photo loads turned a quarter, as 30x40. One tap of rotate gives 40x30 back
        // and shows the roteDeseado toast.
        assertEquals("la camara entrega la foto girada", "30x40", medidas((foto)));
        foto.findViewById(R.id.btnRotar).performClick();
        assertEquals(s(R.string.roteDeseado), ShadowToast.getTextOfLatestToast());
        assertEquals("40x30", medidas((foto)));

        // A photo still needs a title before it can be saved.
        foto.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.informacionRequerida), error(foto, R.id.etTituloFoto));
        assertEquals(s(R.string.exitenCamposVacios), snackbar(foto));
        escribir(foto, R.id.etTituloFoto, "Placa del equipo");
        lista = guardar(foto, R.string.materialExitoso);
        assertEquals("1 " + s(R.string.registradas), subtitulo(lista));

        foto = menu(lista, R.id.menuAdicionarMF);
        // The gallery image is a 20x10 file in the cache, delivered as a file URI in the picker's
        // result.
        File galeria = new File(app.getCacheDir(), "galeria.png");
        escribirImagen(new FileOutputStream(galeria), 20, 10);
        foto.findViewById(R.id.btnGaleria).performClick();
        Intent eleccion = pedido(foto, Intent.ACTION_PICK);
        shadowOf(foto).receiveResult(eleccion, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galeria)));
        escribir(foto, R.id.etTituloFoto, "Pantalla");
        lista = guardar(foto, R.string.materialExitoso);
        assertEquals("2 " + s(R.string.registradas), subtitulo(lista));
        assertEquals("Pantalla", textoDe(fila(lista, R.id.lvMaterialFotografico, 1), R.id.tvTituloFoto));
        // In the list, the camera photo keeps its rotated 40x30 size and the gallery photo keeps
        // 20x10, so rotation applies to the camera path only.
        assertEquals("40x30", medidas((fila(lista, R.id.lvMaterialFotografico, 0))));
        assertEquals("20x10", medidas((fila(lista, R.id.lvMaterialFotografico, 1))));
        Activity m = atras(lista);
        assertEquals("2 " + s(R.string.fotos), texto(m, R.id.tvMaterialFotografico));
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgMaterialFotografico));
        // Photos alone move schedule 1 to Z.
        assertEquals("Z", consultar("SELECT estado FROM cronograma WHERE id = 1"));

        lista = tocar(m, R.id.cardMaterialFotografico);
        // Always deletes row 0, so the count drops to 1 and then 0. button1 confirms the question
        // and button2 closes the success dialog.
        for (int quedan = 1; quedan >= 0; quedan--)
        {
            fila(lista, R.id.lvMaterialFotografico, 0).findViewById(R.id.btnEliminarFoto).performClick();
            Dialog pregunta = dialogo();
            assertEquals(s(R.string.deseaEliminarRegistroFotografico), mensaje(pregunta));
            pulsar(pregunta, android.R.id.button1);
            Dialog hecho = dialogo();
            assertEquals(s(R.string.eliminacionExitosaMaterial), mensaje(hecho));
            pulsar(hecho, android.R.id.button2);
            assertEquals(quedan + " " + s(R.string.registradas), subtitulo(lista));
        }
        // Both photo rows are gone from the table.
        assertEquals("", consultar("SELECT * FROM material_fotografico"));
        atras(lista);
        assertEquals("un informe que quedo vacio vuelve a programado", "P", consultar("SELECT estado FROM cronograma WHERE id = 1"));
    }

    @Test
    public void lasTarjetasAzulesAvisanPeroNoImpidenTerminarYDesdeQrSeVuelveAlMenu() throws Exception
    {
        // Informe del cronograma 2 como lo dejan sus pantallas: una de dos actividades y una de dos baterias completas
        ejecutar("INSERT INTO informe_mantenimiento (id_cronograma, numero_fases_momento, responsable_cliente_momento, firma_cliente_momento,"
                + " cargo_cliente_momento, observaciones_generales, voltaje_fase_1_2, unidades_fase_1_2, voltaje_fase_1_3, unidades_fase_1_3,"
                + " voltaje_fase_2_3, unidades_fase_2_3, corriente_fase_1, corriente_fase_2, corriente_fase_3)"
                + " VALUES (2, 3, 'Carlos Méndez', '', 'Jefe de mantenimiento', 'Revisado', 220, 'VAC', 221, 'VAC', 219, 'VAC', 10, 11, NULL)");
        // Activity 5 lacks a final state and battery 2 lacks a voltage, so each card shows one of
        // two. corriente_fase_3 was inserted as NULL, so measurements are incomplete.
        ejecutar("INSERT INTO actividades_mantenimiento (id_actividad, id_cronograma, estado_inicial, estado_final) VALUES (4, 2, 'B', 'O'), (5, 2, 'B', NULL)");
        ejecutar("INSERT INTO baterias_mantenimiento (numero_bateria, id_cronograma, voltaje, unidades) VALUES (1, 2, 12, 'VDC'), (2, 2, NULL, 'VDC')");
        // State Z is what the screens set once anything is saved.
        ejecutar("UPDATE cronograma SET estado = 'Z' WHERE id = 2");

        // The report reads the rows inserted above, opened with "QR" as pantallaEmisora.
        Activity m = informe(2, "QR");
        String unaDeDos = s(R.string.diligenciadas2) + " 1 " + s(R.string.de) + " 2 " + s(R.string.debeTodas);
        assertEquals(unaDeDos, texto(m, R.id.tvActividades));
        assertEquals(unaDeDos, texto(m, R.id.tvBaterias));
        assertEquals(s(R.string.textosDiligenciados2), texto(m, R.id.tvObservaciones));
        int[] iconos = {R.id.imgActividades, R.id.imgMediciones, R.id.imgBaterias, R.id.imgObservaciones, R.id.imgMaterialFotografico};
        // Partial activities, batteries and observations are blue. Measurements are red for one
        // null column, and photos are red for having none.
        int[] esperados = {R.drawable.azul_24, R.drawable.rojo_24, R.drawable.azul_24, R.drawable.azul_24, R.drawable.rojo_24};
        for (int i = 0; i < iconos.length; i++)
            assertEquals(esperados[i], icono(m, iconos[i]));
        // The warning lists activities, measurements and batteries, but not the blue observations
        // or the missing photos.
        m.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.informeIncompleto) + " " + s(R.string.revisarActividades) + ", " + s(R.string.revisarMediciones) + ", "
                + s(R.string.revisarBaterias), mensaje(dialogo()));

        // Filling the last current turns measurements green, and finishing is then allowed despite
        // the blue cards and the lack of photos.
        ejecutar("UPDATE informe_mantenimiento SET corriente_fase_3 = 12");
        m = informe(2, "QR");
        assertEquals(R.drawable.verde_24, icono(m, R.id.imgMediciones));
        Activity resultado = tocar(m, R.id.btnGuardar);
        assertEquals(s(R.string.mantenimientoAtendido), texto(resultado, R.id.tvMensajeResultado));
        assertEquals("T", consultar("SELECT estado FROM cronograma WHERE id = 2"));
        // Failure report 1 belongs to schedule 3, so finishing schedule 2 leaves it in state A.
        assertEquals("A", consultar("SELECT estado FROM reporte_fallas WHERE id = 1"));
        // From the QR path, the return button reads escanearOtros and starts the menu instead of
        // the schedule list.
        assertEquals(s(R.string.escanearOtros), texto(resultado, R.id.btnRegresar));
        resultado.findViewById(R.id.btnRegresar).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());
    }

    /** Escribe el valor en cada campo de la capa y elige la primera unidad (VAC) de cada grupo. */
    private static void llenarMediciones(Activity mediciones, int capa, String valor)
    {
        // getTouchables gives the layer's touchable descendants. A unit button is clicked only
        // when it is the first child of its parent, which the stored "VAC" values confirm.
        for (View vista : mediciones.findViewById(capa).getTouchables())
            if (vista instanceof EditText)
                ((EditText) vista).setText(valor);
            else if (vista instanceof RadioRealButton && ((ViewGroup) vista.getParent()).getChildAt(0) == vista)
                vista.performClick();
    }

    @Test
    public void cadaNumeroDeFasesPideSusPropiasMediciones() throws Exception
    {
        // Layouts, card texts and required columns are indexed by phase count minus one.
        int[] capas = {R.id.lyMonofasico, R.id.lyBifasico, R.id.lyTrifasico};
        int[] textos = {R.string.equipoMono, R.string.equipoBi, R.string.equipoTri};
        String[][] columnas = {
                {"voltaje_fase_neutro", "unidades_fase_neutro", "voltaje_fase_tierra", "unidades_fase_tierra", "voltaje_neutro_tierra",
                        "unidades_neutro_tierra", "corriente_fase"},
                {"voltaje_fase_1_2", "unidades_fase_1_2", "voltaje_fase_1_tierra", "unidades_fase_1_tierra", "voltaje_fase_2_tierra",
                        "unidades_fase_2_tierra", "corriente_fase_1", "corriente_fase_2"},
                {"voltaje_fase_1_2", "unidades_fase_1_2", "voltaje_fase_1_3", "unidades_fase_1_3", "voltaje_fase_2_3", "unidades_fase_2_3",
                        "corriente_fase_1", "corriente_fase_2", "corriente_fase_3"}};
        // Equipment 1 gets each phase count in turn. The report row is deleted each round so that
        // every save starts a new row.
        for (int fases = 1; fases <= 3; fases++)
        {
            ejecutar("DELETE FROM informe_mantenimiento");
            ejecutar("UPDATE equipos SET numero_fases = ? WHERE id = 1", fases);
            // Opened directly, without passing through the report screen.
            Activity mediciones = abrir(MedicionesActivity.class, tecnico, "cronograma", cronograma(1));
            for (int i = 0; i < capas.length; i++)
                assertEquals(i == fases - 1 ? View.VISIBLE : View.GONE, mediciones.findViewById(capas[i]).getVisibility());
            llenarMediciones(mediciones, capas[fases - 1], "5");
            Activity m = guardar(mediciones, R.string.medicionesExitoso);
            assertEquals(s(textos[fases - 1]) + " " + s(R.string.mediciones2), texto(m, R.id.tvMediciones));
            assertEquals(R.drawable.verde_24, icono(m, R.id.imgMediciones));
            // Every column listed for this phase count holds "5" or "VAC". Clearing any one of
            // them alone turns the measurement card red on a freshly opened report, and then the
            // value is restored.
            for (String columna : columnas[fases - 1])
            {
                String valor = consultar("SELECT " + columna + " FROM informe_mantenimiento");
                assertTrue(columna, valor.equals("5") || valor.equals("VAC"));
                ejecutar("UPDATE informe_mantenimiento SET " + columna + " = NULL");
                assertEquals(columna, R.drawable.rojo_24, icono(abrir(MantenimientoActivity.class, tecnico, "cronograma", cronograma(1)), R.id.imgMediciones));
                ejecutar("UPDATE informe_mantenimiento SET " + columna + " = ?", valor);
            }
        }
    }

    @Test
    public void elPrimerGuardadoCreaElInformeYLosSiguientesLoActualizan() throws Exception
    {
        // Opens schedule 2 straight on the observations screen, before any report row exists.
        Activity observaciones = abrir(CrearEditarObservacionesActivity.class, tecnico, "cronograma", cronograma(2));
        escribir(observaciones, R.id.etObservaciones, "Revisado");
        guardar(observaciones, R.string.observacionesExitoso);
        // The first save inserts the row: phase count 3, the client contact, an empty signature,
        // the job title and the observations.
        assertEquals("3|Carlos Méndez||Jefe de mantenimiento|Revisado", consultar("SELECT numero_fases_momento, responsable_cliente_momento,"
                + " firma_cliente_momento, cargo_cliente_momento, observaciones_generales FROM informe_mantenimiento"));
        assertEquals("Z", consultar("SELECT estado FROM cronograma WHERE id = 2"));

        Activity lista = abrir(ActividadPreventivaActivity.class, tecnico, "cronograma", cronograma(2));
        // Two rounds on activity 4. The second round first shows the first choice (Bueno checked),
        // then changes it to Regular, and the row is updated rather than duplicated.
        for (int boton : new int[]{R.id.rdbBueno, R.id.rdbRegular})
        {
            Activity actividad = tocarFila(lista, R.id.lvActividadesPreventivas, 0);
            assertEquals("se muestra lo guardado", boton == R.id.rdbRegular, marcado(actividad, R.id.rdbBueno));
            actividad.findViewById(boton).performClick();
            actividad.findViewById(R.id.rdbOperativo).performClick();
            lista = guardar(actividad, R.string.preventivoExitoso);
            assertEquals((boton == R.id.rdbBueno ? "4|B|O" : "4|R|O") + "\n5|null|null",
                    consultar("SELECT id_actividad, estado_inicial, estado_final FROM actividades_mantenimiento ORDER BY id_actividad"));
        }

        // Saving battery 2 also leaves battery 1 with a placeholder row: no voltage and unit VAC.
        Activity bateria = tocarFila(abrir(BateriasActivity.class, tecnico, "cronograma", cronograma(2)), R.id.lvBaterias, 1);
        escribir(bateria, R.id.etVoltaje, "24");
        bateria.findViewById(R.id.rdbVac).performClick();
        guardar(bateria, R.string.bateriaExitoso);
        assertEquals("1|null|VAC\n2|24|VAC", consultar("SELECT numero_bateria, voltaje, unidades FROM baterias_mantenimiento ORDER BY numero_bateria"));

        Activity mediciones = abrir(MedicionesActivity.class, tecnico, "cronograma", cronograma(2));
        llenarMediciones(mediciones, R.id.lyTrifasico, "7");
        guardar(mediciones, R.string.medicionesExitoso);
        // Measurements update the same single row: COUNT(*) is 1 and the earlier observations
        // remain.
        assertEquals("1|Revisado|7", consultar("SELECT COUNT(*), observaciones_generales, corriente_fase_3 FROM informe_mantenimiento"));
    }

    @Test
    public void lasMedicionesAceptanLaComaDecimal() throws Exception
    {
        Activity mediciones = tocar(informe(1, null), R.id.cardMediciones);
        // "2,5" typed with a comma is stored as 2.5 in each single-phase numeric column.
        llenarMediciones(mediciones, R.id.lyMonofasico, "2,5");
        guardar(mediciones, R.string.medicionesExitoso);
        assertEquals("2.5|2.5|2.5|2.5", consultar("SELECT voltaje_fase_neutro, voltaje_fase_tierra, voltaje_neutro_tierra, corriente_fase FROM informe_mantenimiento"));
    }

    @Test
    public void unGuardadoQueLaBaseRechazaSeAvisa() throws Exception
    {
        // La base local rechaza escribir el informe, como con el almacenamiento lleno
        ejecutar("CREATE TRIGGER sin_espacio BEFORE INSERT ON informe_mantenimiento BEGIN SELECT RAISE(ABORT, 'disco lleno'); END");
        // The trigger aborts every insert into informe_mantenimiento, and even saving an activity
        // fails with it, so that save writes the report row.
        Activity actividad = tocarFila(tocar(informe(1, null), R.id.cardActividades), R.id.lvActividadesPreventivas, 0);
        actividad.findViewById(R.id.rdbBueno).performClick();
        actividad.findViewById(R.id.rdbOperativo).performClick();
        actividad.findViewById(R.id.btnGuardar).performClick();
        Dialog aviso = dialogo();
        // A refused write shows guardadoFallido instead of the success message. Dismissing it
        // leaves the user on the same screen.
        assertEquals(s(R.string.guardadoFallido), mensaje(aviso));
        pulsar(aviso, android.R.id.button2);

        // Observations fail the same way, and no report row is left behind.
        Activity observaciones = tocar(informe(1, null), R.id.cardObservaciones);
        escribir(observaciones, R.id.etObservaciones, "Equipo operativo");
        observaciones.findViewById(R.id.btnGuardar).performClick();
        assertEquals(s(R.string.guardadoFallido), mensaje(dialogo()));
        assertEquals("", consultar("SELECT * FROM informe_mantenimiento"));
    }
}

/*
 * Exercises the schedule screens (list and filters, create, detail, edit, delete, approve) on data
 * that the menu's Recibir downloads from the test server. It then reads the local SQLite base back
 * with consultar to check what was stored. Each test starts from alListado, which logs in,
 * receives the data and opens the list. The private helpers drive the app's own dialogs: buscar
 * and elegir work the search pickers, fecha works the date picker and visibles reads which detail
 * menu items show. Rows made in the app carry negative ids and server rows carry positive ones.
 * Expected dates are built relative to today with dia, or to the app's Colombia today with diaApp.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.velrania.ConServidorDePruebas;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Cronogramas del tecnico: la lista y sus filtros, crear, detalle, editar, eliminar y aprobar, sobre datos recibidos del servidor. */
@RunWith(RobolectricTestRunner.class)
public class CronogramaActivityTest extends ConServidorDePruebas
{
    /**
     * A shared instance of the app's own date helpers, so expected strings are formatted and
     * parsed exactly as the app does it.
     */
    private static final ConsultarMetodosGenerales M = new ConsultarMetodosGenerales();

    @Test
    public void laListaMuestraLosCronogramasDelTecnicoYGuardaSuFiltro()
    {
        CronogramaActivity lista = alListado();
        assertEquals(Arrays.asList(4, 2, 1, 3, 7), ids(lista)); // los del tecnico 1, por fecha descendente
        View fila = fila(lista, 3);
        assertEquals(" Electrocardiógrafo", textoDe(fila, R.id.tvEquipo));
        assertEquals("Estado actual: Programado", textoDe(fila, R.id.tvEstado));
        // The row shows the programmed date, the slack in parentheses and then the slack window.
        // Schedule 3 is expected for today with slack 1, so the window runs from yesterday to
        // tomorrow.
        assertEquals("Fecha de programación: " + mostrar(0) + " (+/-1) " + mostrar(-1) + " - " + mostrar(1), textoDe(fila, R.id.tvFechaProgramacion));
        assertEquals("QR: EQ-0003", textoDe(fila, R.id.tvQr));
        assertEquals("Tipo de mantenimiento: Correctivo (origen: servidor)", textoDe(fila, R.id.tvTipoMantenimiento));
        assertEquals("Cliente: Hospital Santa Clara, Medellín (800987654-2)", textoDe(fila, R.id.tvCliente));

        assertEquals(4, ((Spinner) lista.findViewById(R.id.spFiltro)).getCount()); // Todos, Vigentes, Por cliente, Por equipo
        // Filter codes double as spinner positions. Vigentes drops 7, as a schedule whose slack
        // window ended before today is dropped, which losFiltrosDeLaListaAcotanPorCodigoYTexto
        // pins down.
        filtrar(lista, IConstantes.CODIGO_VIGENTES);
        assertEquals(Arrays.asList(4, 2, 1, 3), ids(lista));
        filtrar(lista, IConstantes.CODIGO_EQUIPO);
        escribir(lista, R.id.etTextoFiltro, "monitor");
        // The equipment filter matches "monitor" against names regardless of case.
        assertEquals(Arrays.asList(1, 7), ids(lista));
        filtrar(lista, IConstantes.CODIGO_CLIENTE);
        escribir(lista, R.id.etTextoFiltro, "santa");
        assertEquals(Arrays.asList(4, 3), ids(lista));
        // When nothing matches, the list is hidden and the empty message shows instead; ids then
        // returns an empty list because it stops on a hidden ListView.
        escribir(lista, R.id.etTextoFiltro, "nadie");
        assertEquals(lista.getString(R.string.noExisteCronogramas), texto(lista, R.id.tvInformacionCronogramas));
        assertEquals(View.GONE, lista.findViewById(R.id.lvCronogramas).getVisibility());
        // Restoring "santa" sets up the second half, which checks that the filter survives leaving
        // the screen.
        escribir(lista, R.id.etTextoFiltro, "santa");

        // Al volver del detalle y de crear, la lista conserva el filtro puesto.
        pulsarFila(lista, 3);
        Activity detalle = siguiente(lista);
        detalle.onBackPressed();
        // Going back starts a new list activity, so the filter seen below must be restored by that
        // new instance rather than kept in memory by the old one.
        lista = (CronogramaActivity) siguiente(detalle);
        shadowOf(lista).clickMenuItem(R.id.menuAdicionarCronograma);
        Activity crear = siguiente(lista);
        crear.onBackPressed();
        lista = (CronogramaActivity) siguiente(crear);
        assertEquals(IConstantes.CODIGO_CLIENTE, ((Spinner) lista.findViewById(R.id.spFiltro)).getSelectedItemPosition());
        assertEquals("santa", texto(lista, R.id.etTextoFiltro));
        assertEquals(Arrays.asList(4, 3), ids(lista));
    }

    @Test
    public void creaUnCorrectivoConSuReporteDeFallaEligiendoEnLosBuscadores()
    {
        CronogramaActivity lista = alListado();
        // The open failure report dated today for equipment 3 and technician 1 gets id -1, the
        // same negative id the app gives to rows it creates, so it stands for a report made in the
        // app.
        ejecutar("INSERT INTO reporte_fallas(id, fecha_falla, descripcion_falla, estado, id_equipo, id_tecnico) VALUES (?, ?, ?, ?, ?, ?)",
                -1, M.getFechaUniversal(dia(0)) + " 08:00:00", "Cable roto", "A", 3, 1);
        shadowOf(lista).clickMenuItem(R.id.menuAdicionarCronograma);
        CrearCronogramaActivity crear = (CrearCronogramaActivity) siguiente(lista);

        // Choosing equipment before a client only shows a notice, and button2 closes it.
        crear.findViewById(R.id.btnEquipo).performClick();
        Dialog aviso = dialogo();
        assertEquals(crear.getString(R.string.necesarioCliente), mensaje(aviso));
        pulsar(aviso, android.R.id.button2);
        // Saving the empty form flags each required field. The snackbar is posted later, hence the
        // wait before its text is read.
        crear.findViewById(R.id.btnGuardar).performClick();
        for (int id : new int[]{R.id.etCliente, R.id.etEquipo, R.id.etTipoMantenimiento, R.id.etFechaProgramacion, R.id.etDuracion, R.id.etHolgura})
            assertEquals(crear.getString(R.string.informacionRequerida), ((EditText) crear.findViewById(id)).getError());
        esperarHasta(() -> crear.findViewById(R.id.snackbar_text) != null);
        assertEquals(crear.getString(R.string.exitenCamposVacios), texto(crear, R.id.snackbar_text));

        crear.findViewById(R.id.btnCliente).performClick();
        // With empty search text the client picker lists two rows; buscar waits until the count
        // matches.
        assertEquals(2, buscar("", 2).getCount());
        buscar("Sa", 0); // con menos de 3 letras no hay resultados
        elegir("santa");
        assertEquals("Hospital Santa Clara,Medellín", texto(crear, R.id.etCliente));
        crear.findViewById(R.id.btnEquipo).performClick();
        elegir("eq-0003");
        assertEquals("Electrocardiógrafo,EQ-0003", texto(crear, R.id.etEquipo));
        crear.findViewById(R.id.btnTipoMantenimiento).performClick();
        elegir("rrect");
        assertEquals("Correctivo", texto(crear, R.id.etTipoMantenimiento));
        // Choosing Correctivo reveals the failure-report section, which the other maintenance
        // types do not need.
        assertEquals(View.VISIBLE, crear.findViewById(R.id.lyReporteFalla).getVisibility());
        crear.findViewById(R.id.btnReporteFalla).performClick();
        elegir("roto"); // solo el reporte abierto creado en la app (el 1 del servidor no se ofrece)
        assertTrue(texto(crear, R.id.etReporteFalla).endsWith(",Cable roto"));
        // Day 3 with duration 2 and slack 1 yields the stored window from day 2 to day 4 checked
        // below.
        fecha(crear, 3);
        escribir(crear, R.id.etDuracion, "2");
        escribir(crear, R.id.etHolgura, "1");
        crear.findViewById(R.id.btnGuardar).performClick();
        Dialog exito = dialogo();
        assertEquals(crear.getString(R.string.cronogramaExitoso), mensaje(exito));
        // Expected columns in order: id -1, state P, type C, duration 2, slack 1, date day 3,
        // window day 2 to day 4, equipment 3, technician 1 and failure report -1.
        assertEquals(String.join("|", "-1", "P", "C", "2", "1", M.getFechaUniversal(dia(3)), M.getFechaUniversal(dia(2)), M.getFechaUniversal(dia(4)), "3", "1", "-1"),
                consultar("SELECT id, estado, tipo_mantenimiento, duracion, holgura, fecha_programacion, fecha_desde_holgura, fecha_hasta_holgura, id_equipo, id_tecnico, id_reporte_falla FROM cronograma WHERE id < 0"));
        pulsar(exito, android.R.id.button2);
        lista = (CronogramaActivity) siguiente(crear);
        // The new row -1 appears in the list at its place in the date-descending order.
        assertEquals(Arrays.asList(4, -1, 2, 1, 3, 7), ids(lista));
        assertEquals("Tipo de mantenimiento: Correctivo (origen: app)", textoDe(fila(lista, -1), R.id.tvTipoMantenimiento));

        // El siguiente creado en la app toma el id uno menor que el menor.
        lista = crearDiagnostico(lista, 5, "1", "0");
        // Creating a second schedule while -1 exists gives it -2.
        assertEquals("-1\n-2", consultar("SELECT id FROM cronograma WHERE id < 0 ORDER BY id DESC"));
    }

    @Test
    public void elDetalleMuestraElCronogramaElegidoEnLaLista()
    {
        CronogramaActivity lista = alListado();
        pulsarFila(lista, 3);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        // The detail of server schedule 3 shows the programmed date with its slack but not the
        // window that the list row adds.
        assertEquals(" Electrocardiógrafo", texto(detalle, R.id.tvEquipo));
        assertEquals("Fecha de programación: " + mostrar(0) + " (+/-1)", texto(detalle, R.id.tvFechaProgramacion));
        assertEquals("QR: EQ-0003", texto(detalle, R.id.tvQr));
        assertEquals("Tipo de mantenimiento: Correctivo", texto(detalle, R.id.tvTipoMantenimiento));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.lyFalla).getVisibility());
        // The expected failure time is today minus 2 at 09:15, passed through the app's own parse
        // and display helpers so that format and zone match.
        assertEquals("Fecha de la falla: " + M.getFechaHoraMostrar(M.getFechaHoraUniversal(M.getFechaUniversal(dia(-2)) + " 09:15:00")), texto(detalle, R.id.tvFechaFalla));
        assertEquals("Estado de la falla: Abierta", texto(detalle, R.id.tvEstadoFalla));
        assertEquals("Resumen de la falla: La pantalla no enciende", texto(detalle, R.id.tvDescripcionFalla));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.imgFotoFalla).getVisibility());
        assertEquals(detalle.getString(R.string.origenServidor2), texto(detalle, R.id.tvOrigen));
        assertEquals("Duración: 1 h", texto(detalle, R.id.tvDuracion));
        assertEquals("Estado actual: Programado", texto(detalle, R.id.tvEstado));
        assertEquals("Fecha de atención: ---", texto(detalle, R.id.tvFechaAtencion));
        assertEquals("Fecha de aprobación: ---", texto(detalle, R.id.tvFechaAprobacion));
        assertEquals("Enviado al servidor: No", texto(detalle, R.id.tvEnviadoServidor));
        assertEquals("Cliente: Hospital Santa Clara, Medellín (800987654-2)", texto(detalle, R.id.tvCliente));
        assertEquals("Costo: $ 0", texto(detalle, R.id.tvCosto));
        // A programmed schedule that came from the server offers no menu options, which is also
        // the first case in elMenuDelDetalleOfreceLoQueElEstadoYElOrigenPermiten.
        assertEquals(Arrays.asList(), visibles(detalle));
    }

    @Test
    public void editaFechaDuracionYHolguraDeUnCronogramaCreadoEnLaApp()
    {
        // The app-created diagnostic is due on day 5 with duration 2 and slack 1, and becomes row
        // -1.
        CronogramaActivity lista = crearDiagnostico(alListado(), 5, "2", "1");
        pulsarFila(lista, -1);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        // A programmed schedule created in the app can be edited and deleted.
        assertEquals(Arrays.asList(R.id.menuEditarCronograma, R.id.menuEliminarCronograma), visibles(detalle));
        shadowOf(detalle).clickMenuItem(R.id.menuEditarCronograma);
        EditarCronogramaActivity editar = (EditarCronogramaActivity) siguiente(detalle);
        assertEquals(mostrar(5), texto(editar, R.id.etFechaProgramacion));
        assertEquals("2", texto(editar, R.id.etDuracion));
        // Blanking the slack and saving must mark it as required and stay on the edit screen.
        escribir(editar, R.id.etHolgura, "");
        editar.findViewById(R.id.btnGuardar).performClick();
        assertEquals(editar.getString(R.string.informacionRequerida), ((EditText) editar.findViewById(R.id.etHolgura)).getError());

        // Moving the date to day 10 with slack 3 stores a window from day 7 to day 13.
        fecha(editar, 10);
        escribir(editar, R.id.etDuracion, "4");
        escribir(editar, R.id.etHolgura, "3");
        editar.findViewById(R.id.btnGuardar).performClick();
        Dialog exito = dialogo();
        assertEquals(editar.getString(R.string.cronogramaExitosoEdicion), mensaje(exito));
        pulsar(exito, android.R.id.button2);
        detalle = (DetalleCronogramaActivity) siguiente(editar);
        assertEquals("Fecha de programación: " + mostrar(10) + " (+/-3)", texto(detalle, R.id.tvFechaProgramacion));
        assertEquals("Duración: 4 h", texto(detalle, R.id.tvDuracion));
        // La ventana de holgura va de fecha - holgura a fecha + holgura.
        assertEquals(M.getFechaUniversal(dia(7)) + "|" + M.getFechaUniversal(dia(13)),
                consultar("SELECT fecha_desde_holgura, fecha_hasta_holgura FROM cronograma WHERE id = ?", "-1"));
    }

    @Test
    public void eliminaElCronogramaConSuInformeYReabreSuFalla()
    {
        CronogramaActivity lista = alListado();
        // atender leaves schedule 3 attended, with a report, an activity and a photo, and closes
        // its failure as Z.
        atender(3);
        ejecutar("UPDATE cronograma SET eliminado_especial = 'C' WHERE id = 3"); // permiso especial dado por el servidor
        pulsarFila(lista, 3);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        // With eliminado_especial set to C, deleting the whole schedule is offered as well as
        // deleting the report and approving.
        assertEquals(Arrays.asList(R.id.menuEliminarCronograma, R.id.menuEliminarInforme, R.id.menuAprobarMantenimiento), visibles(detalle));
        lista = (CronogramaActivity) eliminar(detalle, R.id.menuEliminarCronograma, R.string.deseaEliminarCronograma, R.string.eliminacionExitosaCronograma);
        assertEquals(Arrays.asList(4, 2, 1, 7), ids(lista));
        // The first column is 0 once schedule 3 is gone. Failure report 1, the one linked to
        // schedule 3, is back to A with no attention date.
        assertEquals("0|A|null", consultar("SELECT (SELECT COUNT(*) FROM cronograma WHERE id = ?), estado, fecha_atencion FROM reporte_fallas WHERE id = ?", "3", "1"));
        // atender filled these tables only for schedule 3, so any row left means the delete did
        // not remove them.
        sinInforme();
    }

    @Test
    public void eliminaElInformeYElCronogramaVuelveAProgramadoConSuFallaAbierta()
    {
        CronogramaActivity lista = alListado();
        atender(3);
        pulsarFila(lista, 3);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        // Deleting only the report returns the schedule to programmed, clears its attention time
        // and reopens the failure, while the schedule stays in the list.
        lista = (CronogramaActivity) eliminar(detalle, R.id.menuEliminarInforme, R.string.deseaEliminarInforme, R.string.eliminacionExitosaInforme);
        assertEquals("Estado actual: Programado", textoDe(fila(lista, 3), R.id.tvEstado));
        assertEquals("P|null|A|null", consultar("SELECT c.estado, c.fecha_hora_atencion, r.estado, r.fecha_atencion"
                + " FROM cronograma c JOIN reporte_fallas r ON r.id = c.id_reporte_falla WHERE c.id = ?", "3"));
        sinInforme();
    }

    @Test
    public void apruebaUnMantenimientoAtendidoDentroDeSuHolgura()
    {
        CronogramaActivity lista = alListado();
        // The timestamp that atender wrote is kept so that the failure's attention date can be
        // checked as unchanged after approval.
        String atencion = atender(3);
        pulsarFila(lista, 3);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        // Schedule 3's window is expected around today, so approval is offered after attention.
        assertEquals(Arrays.asList(R.id.menuEliminarInforme, R.id.menuAprobarMantenimiento), visibles(detalle));
        shadowOf(detalle).clickMenuItem(R.id.menuAprobarMantenimiento);
        Dialog pregunta = dialogo();
        assertEquals(detalle.getString(R.string.deseaAprobarInforme), mensaje(pregunta));
        pulsar(pregunta, android.R.id.button1);
        Activity resultado = siguiente(detalle);
        assertTrue(resultado instanceof ResultadoMantenimientoActivity);
        assertEquals(resultado.getString(R.string.mantenimientoAprobado), texto(resultado, R.id.tvMensajeResultado));
        // Approval closes the schedule (C) with an approval time and closes the failure (C) while
        // keeping its attention date.
        assertEquals("C|1|C|" + atencion, consultar("SELECT c.estado, c.fecha_hora_aprobacion_cliente IS NOT NULL, r.estado, r.fecha_atencion"
                + " FROM cronograma c JOIN reporte_fallas r ON r.id = c.id_reporte_falla WHERE c.id = ?", "3"));
    }

    @Test
    public void siLaAprobacionNoSeGuardaElDetalleLoAvisaYNoPasaAlResultado()
    {
        CronogramaActivity lista = alListado();
        atender(3);
        // Un error de la base local al cerrar la falla (por ejemplo, sin espacio en el dispositivo)
        ejecutar("CREATE TRIGGER sin_espacio BEFORE UPDATE ON reporte_fallas BEGIN SELECT RAISE(ABORT, 'disco lleno'); END");
        pulsarFila(lista, 3);
        DetalleCronogramaActivity detalle = (DetalleCronogramaActivity) siguiente(lista);
        shadowOf(detalle).clickMenuItem(R.id.menuAprobarMantenimiento);
        pulsar(dialogo(), android.R.id.button1);
        // No result screen is started. The save-failed dialog appears and the schedule is still T,
        // so it is not left approved while its failure stays open.
        assertNull(shadowOf(detalle).getNextStartedActivity());
        assertEquals(detalle.getString(R.string.guardadoFallido), mensaje(dialogo()));
        assertEquals("T", consultar("SELECT estado FROM cronograma WHERE id = 3"));
    }

    @Test
    public void elDetalleDeUnCronogramaYaRetiradoNoOfreceOpciones()
    {
        CronogramaActivity lista = alListado();
        pulsarFila(lista, 3);
        Activity detalle = siguiente(lista);
        // The maintenance screen is opened from the detail's floating button so that going back
        // reopens the detail after the row changes below.
        detalle.findViewById(R.id.fbMantenimiento).performClick();
        Activity mantenimiento = siguiente(detalle);
        ejecutar("UPDATE cronograma SET estado = 'I' WHERE id = 3"); // el servidor lo cancelo y Recibir lo retiro
        mantenimiento.onBackPressed();
        assertEquals(Arrays.asList(), visibles(siguiente(mantenimiento)));
    }

    @Test
    public void elMenuDelDetalleOfreceLoQueElEstadoYElOrigenPermiten()
    {
        CronogramaActivity lista = alListado();
        Tecnico tecnico = (Tecnico) lista.getIntent().getSerializableExtra("tecnicoSPI");
        String hoy = M.getFechaUniversal(dia(0));
        // Row -1 is an app-made schedule programmed for today on equipment 1, so the cases can
        // vary both an app row (-1) and a server row (1).
        ejecutar("INSERT INTO cronograma(id, fecha_programacion, holgura, tipo_mantenimiento, duracion, costo, id_tecnico, id_equipo, estado,"
                + " fecha_desde_holgura, fecha_hasta_holgura) VALUES (-1, ?, 0, 'D', 1, 0, 1, 1, 'P', ?, ?)", hoy, hoy, hoy);
        int e = R.id.menuEliminarCronograma, ed = R.id.menuEditarCronograma, ei = R.id.menuEliminarInforme, a = R.id.menuAprobarMantenimiento;
        // id, estado, dias desde y hasta de la holgura respecto de hoy, eliminado_especial, lo visible
        Object[][] casos = {
                {1, "P", -2, 2, null, new Integer[]{}},
                {-1, "P", 0, 0, null, new Integer[]{ed, e}},
                {-1, "Z", 0, 0, null, new Integer[]{ei}},
                {-1, "T", 0, 0, null, new Integer[]{ei, a}},
                {-1, "T", 1, 3, null, new Integer[]{ei}},
                {-1, "T", -3, -1, null, new Integer[]{ei}},
                {-1, "C", 0, 0, null, new Integer[]{}},
                {1, "C", -2, 2, "C", new Integer[]{e}},
                {1, "C", -2, 2, "I", new Integer[]{ei}}};
        // In short, a T schedule inside its window offers report deletion and approval, and
        // outside it only report deletion. Z only offers report deletion. C offers nothing unless
        // eliminado_especial is C (delete the schedule) or I (delete the report).
        for (Object[] caso : casos)
        {
            // Window days go through diaApp because the app compares them with its own Colombia
            // today.
            ejecutar("UPDATE cronograma SET estado = ?, fecha_desde_holgura = ?, fecha_hasta_holgura = ?, eliminado_especial = ? WHERE id = ?",
                    caso[1], diaApp((Integer) caso[2]), diaApp((Integer) caso[3]), caso[4], caso[0]);
            Cronograma cronograma = new Cronograma();
            cronograma.setId((Integer) caso[0]);
            // Only the id is set, so the test relies on the detail reading the row just updated.
            DetalleCronogramaActivity detalle = abrir(DetalleCronogramaActivity.class, tecnico, "cronograma", cronograma);
            // The case dump is the failure message, so an error names the case that failed.
            assertEquals(Arrays.deepToString(caso), Arrays.asList((Integer[]) caso[5]), visibles(detalle));
        }
    }

    /** Lo que la lista en pantalla no alcanza: texto nulo o con espacios, el QR, TODOS sin mirar el texto, el limite de hoy y sin lista. */
    @Test
    public void losFiltrosDeLaListaAcotanPorCodigoYTexto()
    {
        Date hoy = dia(0);
        Cronograma vencido = cronograma(1, "Clínica San Rafael", "Monitor", "EQ-0001", -1);
        Cronograma hastaHoy = cronograma(2, "Hospital Santa Clara", "Bomba", "EQ-0004", 0);
        // A null client and equipment name with a lowercase QR checks that filters handle missing
        // text and ignore case.
        Cronograma sinCliente = cronograma(3, null, null, "eq-0009", 5);
        List<Cronograma> todos = Arrays.asList(vencido, hastaHoy, sinCliente);
        Object[][] casos = {
                {IConstantes.CODIGO_TODOS, "nada", todos},
                {IConstantes.CODIGO_VIGENTES, null, Arrays.asList(hastaHoy, sinCliente)},
                {IConstantes.CODIGO_CLIENTE, null, Arrays.asList(vencido, hastaHoy)},
                {IConstantes.CODIGO_EQUIPO, " EQ-000 ", todos}};
        for (Object[] caso : casos)
            assertEquals(Arrays.toString(caso), caso[2], CronogramaActivity.filtrarCronogramas(todos, (Integer) caso[0], (String) caso[1], hoy));
        // A null list gives an empty list rather than an error.
        assertEquals(Arrays.asList(), CronogramaActivity.filtrarCronogramas(null, IConstantes.CODIGO_TODOS, null, hoy));
    }

    // ----- ayudas -----

    /** Ingresa, descarga los datos con Recibir del menu y abre la lista de cronogramas. */
    private CronogramaActivity alListado()
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        // Recibir must finish before the list opens, since the list is built from the downloaded
        // data.
        recibir(menu);
        menu.findViewById(R.id.btnCronograma).performClick();
        return (CronogramaActivity) siguiente(menu);
    }

    /** Crea desde la lista un diagnostico del equipo EQ-0001 y devuelve la lista a la que se vuelve. */
    private CronogramaActivity crearDiagnostico(CronogramaActivity lista, int dias, String duracion, String holgura)
    {
        // Creating mirrors the steps of the correctivo test, picking client, equipment and type
        // through the search pickers, then closes the success dialog with button2 to return to a
        // new list.
        shadowOf(lista).clickMenuItem(R.id.menuAdicionarCronograma);
        CrearCronogramaActivity crear = (CrearCronogramaActivity) siguiente(lista);
        crear.findViewById(R.id.btnCliente).performClick();
        elegir("rafael");
        crear.findViewById(R.id.btnEquipo).performClick();
        elegir("eq-0001");
        crear.findViewById(R.id.btnTipoMantenimiento).performClick();
        elegir("diag");
        fecha(crear, dias);
        escribir(crear, R.id.etDuracion, duracion);
        escribir(crear, R.id.etHolgura, holgura);
        crear.findViewById(R.id.btnGuardar).performClick();
        pulsar(dialogo(), android.R.id.button2);
        return (CronogramaActivity) siguiente(crear);
    }

    /** Deja el cronograma atendido (T) con su informe, como lo dejan las pantallas de mantenimiento; su falla queda atendida (Z). */
    private String atender(int id)
    {
        // The timestamp is built in the app's Colombia time and format, the same way the
        // maintenance screens write it.
        String ahora = M.getFechaHoraUniversal(M.newDateColombia());
        ejecutar("UPDATE cronograma SET estado = 'T', fecha_hora_atencion = ? WHERE id = ?", ahora, id);
        // The failure id is read from the schedule's id_reporte_falla, so this helper needs a
        // schedule that has a failure report.
        ejecutar("UPDATE reporte_fallas SET estado = 'Z', fecha_atencion = ? WHERE id = ?", ahora,
                Integer.parseInt(consultar("SELECT id_reporte_falla FROM cronograma WHERE id = ?", String.valueOf(id))));
        ejecutar("INSERT INTO informe_mantenimiento(id_cronograma, numero_fases_momento, observaciones_generales, responsable_cliente_momento,"
                + " firma_cliente_momento, cargo_cliente_momento) VALUES (?, 1, 'Revisado', 'Diana Torres', '', 'Coordinadora')", id);
        ejecutar("INSERT INTO actividades_no_preventivas(id_cronograma, descripcion_actividad, estado_inicial, estado_final) VALUES (?, 'Cambio de fuente', 'M', 'O')", id);
        ejecutar("INSERT INTO material_fotografico(id_cronograma, titulo, archivo) VALUES (?, 'Fuente', ?)", id, new byte[]{1, 2});
        // Returned so that callers can compare it with the failure's attention date after
        // approval.
        return ahora;
    }

    private static void sinInforme()
    {
        assertEquals("0|0|0", consultar("SELECT (SELECT COUNT(*) FROM informe_mantenimiento), (SELECT COUNT(*) FROM actividades_no_preventivas),"
                + " (SELECT COUNT(*) FROM material_fotografico)"));
    }

    /** Hoy mas los dias dados, contando desde el dia en que el servidor de pruebas cargo sus datos. */
    private static Date dia(int dias)
    {
        // Midnight of today plus the offset in the machine's default zone, as a Date the app's
        // helpers can format.
        return Date.from(LocalDate.now().plusDays(dias).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Hoy mas los dias dados, contando desde el hoy de la app (hora de Colombia). */
    private static String diaApp(int dias)
    {
        // Uses the app's Colombia "now" so day boundaries match the app's own checks, which can
        // differ from dia near midnight.
        return M.getFechaUniversal(M.getFechaDiasSumados(M.newDateColombia(), dias));
    }

    private static String mostrar(int dias)
    {
        return M.getFechaMostrar(dia(dias));
    }

    private static Cronograma cronograma(int id, String cliente, String equipo, String qr, int diasHasta)
    {
        Cronograma cronograma = new Cronograma();
        cronograma.setId(id);
        cronograma.getEquipo().getCliente().setCliente(cliente);
        cronograma.getEquipo().setNombreEquipo(equipo);
        cronograma.getEquipo().setCodigoQr(qr);
        // Only the end of the slack window is set, since that is the only date the Vigentes filter
        // test needs.
        cronograma.setFechaHastaHolgura(dia(diasHasta));
        return cronograma;
    }

    private static List<Integer> ids(CronogramaActivity lista)
    {
        ListView lv = lista.findViewById(R.id.lvCronogramas);
        List<Integer> ids = new ArrayList<>();
        // The loop stops at once when the list is hidden, so a hidden list yields no ids even if
        // the adapter still holds rows.
        for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++)
            ids.add(((Cronograma) lv.getAdapter().getItem(i)).getId());
        return ids;
    }

    private static int posicion(CronogramaActivity lista, int id)
    {
        int posicion = ids(lista).indexOf(id);
        assertTrue("no esta el cronograma " + id, posicion >= 0);
        return posicion;
    }

    private static View fila(CronogramaActivity lista, int id)
    {
        ListView lv = lista.findViewById(R.id.lvCronogramas);
        // A fresh row view is built from the adapter for that position, so its texts show what the
        // adapter renders for that item.
        return lv.getAdapter().getView(posicion(lista, id), null, lv);
    }

    private static void pulsarFila(CronogramaActivity lista, int id)
    {
        ListView lv = lista.findViewById(R.id.lvCronogramas);
        int posicion = posicion(lista, id);
        // The position is also passed as the item id, and a freshly built row stands in for the
        // clicked view.
        lv.performItemClick(lv.getAdapter().getView(posicion, null, lv), posicion, posicion);
    }

    private static String textoDe(View vista, int id)
    {
        return ((android.widget.TextView) vista.findViewById(id)).getText().toString();
    }

    private static void filtrar(CronogramaActivity lista, int codigo)
    {
        ((Spinner) lista.findViewById(R.id.spFiltro)).setSelection(codigo);
        // Idling once lets the spinner's selection listener run before the list is read.
        esperarHasta(() -> true);
    }

    /** Escribe en el buscador abierto y espera a que muestre las filas dadas; devuelve su lista. */
    private static ListView buscar(String texto, int filas)
    {
        Dialog buscador = ShadowDialog.getLatestDialog();
        // The search picker's text box and list are found by type inside the latest dialog's view
        // tree.
        EditText caja = hallar(buscador.getWindow().getDecorView(), EditText.class);
        ListView lista = hallar(buscador.getWindow().getDecorView(), ListView.class);
        caja.setText(texto);
        // Results are expected to arrive asynchronously, so this waits for the exact row count
        // instead of reading it at once.
        esperarHasta(() -> lista.getAdapter().getCount() == filas);
        return lista;
    }

    /** Busca en el buscador abierto hasta que quede una sola fila y la elige. */
    private static void elegir(String texto)
    {
        ListView lista = buscar(texto, 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        // Picking a row is expected to close the picker; waiting for that keeps later clicks from
        // reaching the old dialog.
        esperarHasta(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulsa el boton de fecha y elige hoy mas los dias dados en el calendario. */
    private static void fecha(Activity pantalla, int dias)
    {
        pantalla.findViewById(R.id.btnFechaProgramacion).performClick();
        // dialogo skips progress dialogs, so this is the date picker the button opened.
        DatePickerDialog calendario = (DatePickerDialog) dialogo();
        Calendar c = Calendar.getInstance();
        c.setTime(dia(dias));
        // Calendar.MONTH is zero-based, as updateDate expects, so no month shift is needed.
        calendario.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button hands the date to the app's listener, and the idle that
        // follows lets it fill the field.
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarHasta(() -> true);
    }

    /** Las opciones del menu del detalle que quedan visibles, en el orden del menu. */
    private static List<Integer> visibles(Activity detalle)
    {
        // A fresh RoboMenu is built through onCreateOptionsMenu, so visibility reflects the
        // activity's state at the moment of the call.
        Menu menu = new RoboMenu(detalle);
        detalle.onCreateOptionsMenu(menu);
        List<Integer> visibles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                visibles.add(menu.getItem(i).getItemId());
        return visibles;
    }
}

/*
 * Drives the fault-report screens through Robolectric, using the data this test class gets from
 * the test server. Each test starts at the menu and opens the report list. From there it checks
 * the list rows, the create form with its client and equipment pickers and photo buttons, the
 * detail view, and deletion. It then cross-checks the stored rows through DAO.getReportesFallas.
 * The helpers at the bottom read the UI back as plain strings: rows joined by "|", visible texts
 * in tree order, and image sizes as "WxH". The expected dates are rebuilt from the current clock,
 * so they move with the day the tests run.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.ConServidorDePruebas;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Reportes de fallas de la tecnica sobre lo descargado del servidor de pruebas: listar, crear, ver y eliminar. */
@RunWith(RobolectricTestRunner.class)
public class ReporteFallaActivityTest extends ConServidorDePruebas
{

    /**
     * limpiarFileProvider is the only per-test setup declared in this class; everything else comes
     * from ConServidorDePruebas.
     */
    @Before
    public void iniciar() throws Exception
    {
        limpiarFileProvider();
    }

    @Test
    public void listaLosReportesDeLaTecnicaConSusDatos()
    {
        Activity menu = ingresarAlMenu();
        ReporteFallaActivity lista = abrirLista(menu);
        // The list is opened before recibir has run on the menu, so it has no rows: it shows the
        // empty-state message and hides the ListView.
        assertEquals(lista.getString(R.string.noExisteReportesFallasDisponibles), texto(lista, R.id.tvInformacionReportesFallas));
        assertEquals(View.GONE, lista.findViewById(R.id.lvReportesFallas).getVisibility());

        // Back returns to the menu; after recibir runs on it, the reopened list holds the two
        // reports from the test server.
        lista.onBackPressed();
        lista = abrirLista(recibir(siguiente(lista)));
        // The report dated two days ago comes before the one dated twenty days ago. The leading
        // space in each row is part of the equipment view's text.
        assertEquals(asList(
                " Electrocardiógrafo|Fecha de la falla: " + fecha(-2, 9, 15) + "|QR: EQ-0003"
                        + "|Estado de la falla: Abierta, con cronograma asignado (origen: servidor)|Enviado al servidor: No"
                        + "|Cronograma asignado: Sí|Cliente: Hospital Santa Clara, Medellín (800987654-2)|Resumen de la falla: La pantalla no enciende",
                " Monitor de signos vitales|Fecha de la falla: " + fecha(-20, 8, 0) + "|QR: EQ-0001"
                        + "|Estado de la falla: Cerrada (origen: servidor)|Enviado al servidor: No"
                        + "|Cronograma asignado: Sí|Cliente: Clínica San Rafael, Bogotá (900123456-1)|Resumen de la falla: No mide saturación"),
                filas(lista));
        ListView lv = lista.findViewById(R.id.lvReportesFallas);
        // The icon is the left compound drawable of tvEquipo: blue for the open report that has a
        // schedule, green for the closed one.
        assertEquals(R.drawable.azul_18, icono(lv.getAdapter().getView(0, null, lv)));
        assertEquals(R.drawable.verde_18, icono(lv.getAdapter().getView(1, null, lv)));
    }

    @Test
    public void creaUnReporteConFotoYLoLista() throws Exception
    {
        ReporteFallaActivity lista = abrirLista(recibir(ingresarAlMenu()));
        // The add item in the options menu opens the create screen.
        shadowOf(lista).clickMenuItem(R.id.menuAdicionarRF);
        Activity crear = siguiente(lista);

        ListView clientes = abrirBuscador(crear, R.id.btnCliente);
        esperarFilas(clientes, "Clínica San Rafael,Bogotá", "Hospital Santa Clara,Medellín");
        // The query "ra" yields no rows, while "rafael" yields only the Bogotá client.
        // esperarFilas polls because the filter runs on another thread.
        buscar(clientes, "ra");
        esperarFilas(clientes);
        buscar(clientes, "rafael");
        esperarFilas(clientes, "Clínica San Rafael,Bogotá");
        // Picking a row copies its title into etCliente and shows the clienteSeleccionado toast.
        shadowOf(clientes).performItemClick(0);
        assertEquals("Clínica San Rafael,Bogotá", texto(crear, R.id.etCliente));
        assertEquals(crear.getString(R.string.clienteSeleccionado), ShadowToast.getTextOfLatestToast());

        // Once the client is chosen, the equipment picker offers these two entries; "0001" narrows
        // them to the one whose QR code contains it.
        ListView equipos = abrirBuscador(crear, R.id.btnEquipo);
        esperarFilas(equipos, "Equipo de rayos X portátil,EQ-0002", "Monitor de signos vitales,EQ-0001");
        buscar(equipos, "0001");
        esperarFilas(equipos, "Monitor de signos vitales,EQ-0001");
        shadowOf(equipos).performItemClick(0);
        assertEquals("Monitor de signos vitales,EQ-0001", texto(crear, R.id.etEquipo));
        // The description is typed with surrounding spaces; the saved row later shows it trimmed.
        escribir(crear, R.id.etDescripcionFalla, "  La alarma no suena  ");

        // La camara del anfitrion escribe la foto en el archivo que la app le paso por el FileProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent can resolve in
        // Robolectric's package manager.
        instalarCamara(crear);
        crear.findViewById(R.id.btnCamara).performClick();
        // The capture intent carries a FileProvider content URI. Its last path segment names a
        // file the app has already created under the pictures directory; the test plays the camera
        // by writing a JPEG there.
        Intent captura = siguienteParaResultado(crear, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri salida = captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.velrania.fileprovider", salida.getAuthority());
        File foto = new File(crear.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
        assertTrue(foto.exists());
        // A 1600x1200 landscape JPEG comes back displayed as 600x800: halved to 800x600 and turned
        // to portrait.
        guardarImagen(foto, 1600, 1200);
        shadowOf(crear).receiveResult(captura, Activity.RESULT_OK, null);
        assertEquals("600x800", tamano(crear));
        assertEquals(crear.getString(R.string.puedeRotar), ShadowToast.getTextOfLatestToast());
        // The order is camera, gallery, rotate, clear. With a photo loaded, only rotate and clear
        // are visible.
        assertEquals(asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), botonesFoto(crear));
        // Rotate swaps the sides: 600x800 becomes 800x600.
        crear.findViewById(R.id.btnRotar).performClick();
        assertEquals("800x600", tamano(crear));
        assertEquals(crear.getString(R.string.roteDeseado), ShadowToast.getTextOfLatestToast());
        // Clear leaves the ImageView with a null bitmap and brings the camera and gallery buttons
        // back.
        crear.findViewById(R.id.btnLimpiar).performClick();
        assertNull(((BitmapDrawable) ((ImageView) crear.findViewById(R.id.imgFotoFalla)).getDrawable()).getBitmap());
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), botonesFoto(crear));

        // The same 1600x1200 file picked from the gallery shows as 800x600, halved but not turned.
        // The rotate click then turns it to 600x800, the size checked on the stored photo.
        crear.findViewById(R.id.btnGaleria).performClick();
        Intent galeria = siguienteParaResultado(crear, Intent.ACTION_PICK);
        shadowOf(crear).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        assertEquals("800x600", tamano(crear));
        crear.findViewById(R.id.btnRotar).performClick();

        // Saving shows the fallaExitoso dialog; its button2 leads to the list.
        crear.findViewById(R.id.btnGuardar).performClick();
        Dialog exito = dialogo();
        assertEquals(crear.getString(R.string.fallaExitoso), mensaje(exito));
        pulsar(exito, android.R.id.button2);
        lista = (ReporteFallaActivity) siguiente(crear);
        // The new report is first. Its date is today as seen in GMT-5. The regex strips the time,
        // since the moment of saving can't be predicted.
        assertEquals(" Monitor de signos vitales|Fecha de la falla: " + new SimpleDateFormat("dd MMM yyyy").format(hoyColombia().getTime())
                + "|QR: EQ-0001|Estado de la falla: Abierta (origen: app)|Enviado al servidor: No|Cronograma asignado: No"
                + "|Cliente: Clínica San Rafael, Bogotá (900123456-1)|Resumen de la falla: La alarma no suena",
                filas(lista).get(0).replaceFirst(" -- \\d\\d:\\d\\d [AP]M", ""));
        // With only positive ids in the table, this first app-made report gets id -1. EQ-0001 is
        // equipment id 1, and the photo is stored at the rotated 600x800 size.
        ReporteFalla guardado = new DAO().getReportesFallas(lista, null, tecnica(lista)).get(0);
        assertEquals(Integer.valueOf(-1), guardado.getId());
        assertEquals(Integer.valueOf(1), guardado.getEquipo().getId());
        Bitmap almacenada = BitmapFactory.decodeByteArray(guardado.getArchivo(), 0, guardado.getArchivo().length);
        assertEquals("600x800", almacenada.getWidth() + "x" + almacenada.getHeight());
    }

    @Test
    public void marcaLoQueFaltaYPideElClienteAntesDelEquipo() throws Exception
    {
        // Opens the create screen directly, passing along the technician extra from the menu;
        // recibir is not run here.
        Activity crear = abrir(CrearReporteFallaActivity.class, tecnica(ingresarAlMenu()));
        // Choosing equipment before a client shows the necesarioCliente dialog.
        crear.findViewById(R.id.btnEquipo).performClick();
        Dialog aviso = dialogo();
        assertEquals(crear.getString(R.string.necesarioCliente), mensaje(aviso));
        pulsar(aviso, android.R.id.button2);

        // A whitespace-only description counts as empty, so all three fields get the
        // informacionRequerida error.
        escribir(crear, R.id.etDescripcionFalla, "   ");
        crear.findViewById(R.id.btnGuardar).performClick();
        String requerida = crear.getString(R.string.informacionRequerida);
        for (int campo : new int[] {R.id.etCliente, R.id.etEquipo, R.id.etDescripcionFalla})
            assertEquals(requerida, String.valueOf(((EditText) crear.findViewById(campo)).getError()));
        // The snackbar appears asynchronously, so the test waits for its text view.
        esperarHasta(() -> crear.findViewById(R.id.snackbar_text) != null);
        assertEquals(crear.getString(R.string.exitenCamposVacios), texto(crear, R.id.snackbar_text));
        // A null technician returns every report; the list is empty, so nothing was saved.
        assertTrue(new DAO().getReportesFallas(crear, null, null).isEmpty());
    }

    @Test
    public void elDetalleMuestraCadaDatoLaFotoYElConceptoDeCierre()
    {
        ReporteFallaActivity lista = abrirLista(recibir(ingresarAlMenu()));
        // Position 1 is the closed Monitor report.
        shadowOf((ListView) lista.findViewById(R.id.lvReportesFallas)).performItemClick(1);
        Activity detalle = siguiente(lista);
        // The texts are every visible, non-empty TextView in tree order. The closed report adds
        // its closing date and the manual closing concept.
        assertEquals(asList(" Monitor de signos vitales", "QR: EQ-0001", "Cliente: Clínica San Rafael, Bogotá (900123456-1)",
                "Fecha de la falla: " + fecha(-20, 8, 0), "Estado de la falla: Cerrada manualmente", "Fecha de cierre: " + fecha(-18, 11, 0),
                "Concepto del cierre manual: Se cambió el sensor", "Origen: descargado del servidor", "Enviado al servidor: No",
                "Cronograma asignado: Sí", "Descripción de la falla: No mide saturación"), textosVisibles(detalle));
        // This report has no photo, so the image is hidden.
        assertEquals(View.GONE, detalle.findViewById(R.id.imgFotoFalla).getVisibility());
        // There is no delete item for this server-origin report.
        assertNull(shadowOf(detalle).getOptionsMenu().findItem(R.id.menuEliminarReporteFalla));

        detalle.onBackPressed();
        lista = (ReporteFallaActivity) siguiente(detalle);
        // Position 0 is the open report. Its closing date reads "---", the concept is hidden, and
        // its 8x8 photo is shown. It still has no delete item, unlike the app-made report in
        // eliminaUnReporteAbiertoHechoEnLaApp.
        shadowOf((ListView) lista.findViewById(R.id.lvReportesFallas)).performItemClick(0);
        detalle = siguiente(lista);
        assertEquals("Estado de la falla: Abierta, con cronograma asignado", texto(detalle, R.id.tvEstadoFalla));
        assertEquals("Fecha de cierre: ---", texto(detalle, R.id.tvFechaCierre));
        assertEquals(View.GONE, detalle.findViewById(R.id.tvConceptoCierreManual).getVisibility());
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.tvFotoFalla).getVisibility());
        Bitmap foto = ((BitmapDrawable) ((ImageView) detalle.findViewById(R.id.imgFotoFalla)).getDrawable()).getBitmap();
        assertEquals("8x8", foto.getWidth() + "x" + foto.getHeight());
        assertNull(shadowOf(detalle).getOptionsMenu().findItem(R.id.menuEliminarReporteFalla));
    }

    @Test
    public void eliminaUnReporteAbiertoHechoEnLaApp()
    {
        ReporteFallaActivity lista = crearReporte(abrirLista(recibir(ingresarAlMenu())), "Hospital Santa Clara,Medellín",
                "Bomba de infusión,EQ-0004", "Gotea");
        // Two server reports plus the new one, which comes first.
        assertEquals(3, filas(lista).size());
        shadowOf((ListView) lista.findViewById(R.id.lvReportesFallas)).performItemClick(0);
        Activity detalle = siguiente(lista);
        assertEquals("Origen: creado en este dispositivo", texto(detalle, R.id.tvOrigen));

        // Deleting from the detail menu, through the given confirmation and success strings,
        // returns to a list of two rows without the new report.
        lista = (ReporteFallaActivity) eliminar(detalle, R.id.menuEliminarReporteFalla, R.string.deseaEliminarReporteFalla, R.string.eliminacionExitosaRF);
        assertEquals(2, filas(lista).size());
        assertTrue(filas(lista).stream().noneMatch(fila -> fila.contains("Gotea")));
    }

    /** Reglas del filtro por tecnico: los propios de la app (id < 0) y los del servidor ligados a sus cronogramas sin enviar. */
    @Test
    public void elFiltroDelTecnicoDejaSusReportesYLosDeSusCronogramasSinEnviar() throws Exception
    {
        Activity menu = recibir(ingresarAlMenu());
        // andres is a bare Tecnico with id 2. laura's report -1 shows up under id_tecnico 1.
        Tecnico laura = tecnica(menu), andres = new Tecnico();
        andres.setId(2);
        ejecutar("INSERT INTO reporte_fallas(id, fecha_falla, descripcion_falla, estado, id_equipo, id_tecnico) VALUES"
                + " (-1, '2020-01-01 10:00:00', 'de Laura', 'A', 1, 1), (-2, '2020-01-01 10:00:00', 'de Andrés', 'A', 3, 2)");
        // laura gets server reports 1 and 3 plus her app report -1. andres gets only his -2, and a
        // null technician gets all four.
        assertEquals(asList(1, 3, -1), ids(menu, laura));
        assertEquals(asList(-2), ids(menu, andres));
        assertEquals(asList(1, 3, -1, -2), ids(menu, null));

        // Cronograma 3 enviado, el 7 inactivo y un cronograma enviado que atendio el reporte -1 de la app.
        ejecutar("UPDATE cronograma SET fecha_envio_servidor = '2020-01-02' WHERE id = 3");
        ejecutar("UPDATE cronograma SET estado = 'I' WHERE id = 7");
        ejecutar("UPDATE cronograma SET id_reporte_falla = -1, fecha_envio_servidor = '2020-01-02' WHERE id = 1");
        // After schedule 3 is sent, schedule 7 is deactivated and schedule 1 is marked sent for
        // report -1, none of laura's reports remain. andres still gets -2.
        assertEquals(asList(), ids(menu, laura));
        assertEquals(asList(-2), ids(menu, andres));
    }

    /** Regla del nuevo id: uno menos que el menor si ya hay negativos (con solo positivos, -1: ver creaUnReporteConFotoYLoLista). */
    @Test
    public void elNuevoIdQuedaDebajoDelMenorNegativo() throws Exception
    {
        Activity menu = recibir(ingresarAlMenu());
        // -7 belongs to technician 2, yet it still sets the lowest negative id.
        ejecutar("INSERT INTO reporte_fallas(id, fecha_falla, descripcion_falla, estado, id_equipo, id_tecnico)"
                + " VALUES (-7, '2020-01-01 10:00:00', 'de Andrés', 'A', 2, 2)");
        ReporteFallaActivity lista = crearReporte(abrirLista(menu), "Clínica San Rafael,Bogotá", "Monitor de signos vitales,EQ-0001", "Nueva");
        // The new report takes -8, one below -7, and is listed before 1 and 3.
        assertEquals(asList(-8, 1, 3), ids(lista, tecnica(lista)));
    }

    /** Un reporte con una foto de mas de 1 MB sigue en la lista: su fila (la foto leida una vez) cabe en la ventana de 2 MB del cursor. */
    @Test
    public void listaUnReporteConUnaFotoDeMasDeUnMega() throws Exception
    {
        Activity menu = recibir(ingresarAlMenu());
        // 1200 KiB is above 1 MB; the fixed seed makes the bytes repeatable.
        byte[] foto = new byte[1200 * 1024];
        new java.util.Random(7).nextBytes(foto);
        ejecutar("INSERT INTO reporte_fallas(id, fecha_falla, descripcion_falla, estado, id_equipo, id_tecnico, archivo)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", -1, "2020-01-01 10:00:00", "Foto grande", "A", 1, 1, foto);
        List<ReporteFalla> reportes = new DAO().getReportesFallas(menu, null, tecnica(menu));
        // Two server reports plus this one; the third carries the photo byte for byte.
        assertEquals(3, reportes.size());
        assertArrayEquals(foto, reportes.get(2).getArchivo());
    }

    // ---- ayudas ----

    static Tecnico tecnica(Activity pantalla)
    {
        // Reads the tecnicoSPI extra of the screen's intent; the result is null when the extra is
        // absent.
        return (Tecnico) pantalla.getIntent().getSerializableExtra("tecnicoSPI");
    }

    private static ReporteFallaActivity abrirLista(Activity menu)
    {
        // The menu button opens the list, which is the next started activity.
        menu.findViewById(R.id.btnReportesFallas).performClick();
        return (ReporteFallaActivity) siguiente(menu);
    }

    /** Crea un reporte sin foto eligiendo cliente y equipo por su titulo; devuelve la lista que se abre despues. */
    private static ReporteFallaActivity crearReporte(ReporteFallaActivity lista, String cliente, String equipo, String descripcion)
    {
        shadowOf(lista).clickMenuItem(R.id.menuAdicionarRF);
        Activity crear = siguiente(lista);
        for (int boton : new int[] {R.id.btnCliente, R.id.btnEquipo})
        {
            ListView opciones = abrirBuscador(crear, boton);
            // The row to click is found by its title among the picker's rows.
            shadowOf(opciones).performItemClick(titulos(opciones).indexOf(boton == R.id.btnCliente ? cliente : equipo));
        }
        escribir(crear, R.id.etDescripcionFalla, descripcion);
        crear.findViewById(R.id.btnGuardar).performClick();
        // button2 of the success dialog opens the list, which is returned.
        pulsar(dialogo(), android.R.id.button2);
        return (ReporteFallaActivity) siguiente(crear);
    }

    private static ListView abrirBuscador(Activity pantalla, int boton)
    {
        pantalla.findViewById(boton).performClick();
        // The picker is a dialog; the ListView is taken from its window's view tree.
        return hallar(dialogo().getWindow().getDecorView(), ListView.class);
    }

    private static void buscar(ListView lista, String texto)
    {
        // Text goes into the EditText in the same window as the list, which triggers the filter.
        hallar(lista.getRootView(), EditText.class).setText(texto);
    }

    /** El filtro corre en otro hilo: espera a que la lista muestre las filas dadas. */
    private static void esperarFilas(ListView lista, String... esperadas)
    {
        try
        {
            // When esperarHasta gives up it throws AssertionError. The catch repeats the
            // comparison so the failure shows the expected and actual rows.
            esperarHasta(() -> titulos(lista).equals(asList(esperadas)));
        }
        catch (AssertionError e)
        {
            assertEquals(asList(esperadas), titulos(lista));
        }
    }

    private static List<String> titulos(ListView lista)
    {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            titulos.add(((TextView) lista.getAdapter().getView(i, null, lista)).getText().toString());
        return titulos;
    }

    /** Cada fila de la lista de reportes con sus textos unidos por "|". */
    private static List<String> filas(ReporteFallaActivity lista)
    {
        ListView lv = lista.findViewById(R.id.lvReportesFallas);
        // The list must be visible; calling filas on the empty-state screen fails here.
        assertEquals(View.VISIBLE, lv.getVisibility());
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
        {
            List<String> textos = new ArrayList<>();
            // soloVisibles is false, so texts of hidden views inside a row are joined too.
            recoger(lv.getAdapter().getView(i, null, lv), textos, false);
            filas.add(String.join("|", textos));
        }
        return filas;
    }

    private static List<String> textosVisibles(Activity pantalla)
    {
        List<String> textos = new ArrayList<>();
        // Starts from the content root reached through tvEquipo's root view, leaving out texts
        // outside the content area.
        recoger(pantalla.findViewById(R.id.tvEquipo).getRootView().findViewById(android.R.id.content), textos, true);
        return textos;
    }

    private static void recoger(View vista, List<String> textos, boolean soloVisibles)
    {
        // The walk is depth-first, with a parent's text before its children. When soloVisibles is
        // set, a non-visible view drops its whole subtree.
        if (soloVisibles && vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            textos.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                recoger(((ViewGroup) vista).getChildAt(i), textos, soloVisibles);
    }

    private static int icono(View fila)
    {
        // Index 0 of getCompoundDrawables is the left drawable; the shadow tells which resource id
        // it was made from.
        return shadowOf(((TextView) fila.findViewById(R.id.tvEquipo)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Fecha "hoy + dias" a la hora dada, como la muestra la app (los datos del servidor cuentan desde hoy). */
    private static String fecha(int dias, int hora, int minuto)
    {
        // Uses the default zone and locale. For example, fecha(-2, 9, 15) is two days ago at 09:15
        // AM in "dd MMM yyyy -- hh:mm a"; seconds are left as they are but not printed.
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, dias);
        dia.set(Calendar.HOUR_OF_DAY, hora);
        dia.set(Calendar.MINUTE, minuto);
        return new SimpleDateFormat("dd MMM yyyy -- hh:mm a").format(dia.getTime());
    }

    private static Calendar hoyColombia()
    {
        // Copies the year, month and day seen in GMT-5 onto a default-zone calendar. At 02:00 UTC,
        // GMT-5 is still 21:00 the previous day, so the previous day is returned.
        Calendar hoy = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT-5"));
        Calendar local = Calendar.getInstance();
        local.set(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        return local;
    }

    /** La camara del anfitrion: una actividad que atiende ACTION_IMAGE_CAPTURE. */
    private static void instalarCamara(Activity pantalla)
    {
        // A fake activity in the app's own package. The DEFAULT category is needed for an implicit
        // intent to resolve to it.
        ComponentName camara = new ComponentName(pantalla.getPackageName(), "Camara");
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pantalla.getPackageManager()).addActivityIfNotPresent(camara);
        shadowOf(pantalla.getPackageManager()).addIntentFilterForActivity(camara, filtro);
    }

    /** El siguiente pedido con resultado que la pantalla hizo con esa accion; los demas se pasan por alto. */
    private static Intent siguienteParaResultado(Activity pantalla, String accion)
    {
        // Drains the recorded requests in order; non-matching ones are consumed and discarded.
        for (ShadowActivity.IntentForResult pedido; (pedido = shadowOf(pantalla).getNextStartedActivityForResult()) != null; )
            if (accion.equals(pedido.intent.getAction()))
                return pedido.intent;
        throw new AssertionError("La pantalla no pidio " + accion);
    }

    private static void guardarImagen(File archivo, int ancho, int alto) throws Exception
    {
        // A solid-colour bitmap of the given size, written to the file as a JPEG at quality 90.
        Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(0xff336699);
        try (FileOutputStream salida = new FileOutputStream(archivo))
        {
            imagen.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
    }

    private static String tamano(Activity crear)
    {
        Bitmap foto = ((BitmapDrawable) ((ImageView) crear.findViewById(R.id.imgFotoFalla)).getDrawable()).getBitmap();
        return foto.getWidth() + "x" + foto.getHeight();
    }

    private static List<Integer> botonesFoto(Activity crear)
    {
        List<Integer> visibilidad = new ArrayList<>();
        // This fixed order is what the asserted visibility lists follow.
        for (int boton : new int[] {R.id.btnCamara, R.id.btnGaleria, R.id.btnRotar, R.id.btnLimpiar})
            visibilidad.add(crear.findViewById(boton).getVisibility());
        return visibilidad;
    }

    private static List<Integer> ids(Context contexto, Tecnico tecnico) throws Exception
    {
        List<Integer> ids = new ArrayList<>();
        // Ids are returned in the order DAO yields the reports.
        for (ReporteFalla reporte : new DAO().getReportesFallas(contexto, null, tecnico))
            ids.add(reporte.getId());
        return ids;
    }
}

/*
 * Robolectric tests of quick attention by QR code. A scan of an equipment code opens that
 * equipment's schedule when one is within its slack window, and otherwise opens the equipment's
 * details. The tests open the scanner from the menu button or directly with a technician. escanear
 * feeds the screen a QR encoded and decoded with ZXing through the scanner view's private result
 * handler, then checks which screen opens next. One test queries the DAO directly with a
 * quick-attention filter to pin down the search rules. Another drives the activity lifecycle to
 * check that the flash is released and restored.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static com.velrania.actividades.ReporteFallaActivityTest.tecnica;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrania.ConServidorDePruebas;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Tecnico;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Atencion rapida: el QR de un equipo lleva a su cronograma en holgura o al detalle del equipo. */
@RunWith(RobolectricTestRunner.class)
public class EscanearQrActivityTest extends ConServidorDePruebas
{
    /**
     * Prefix that a valid QR must carry; the equipment code follows "e=".
     */
    private static final String URL = "https://optimo.example/optimo/qr.jsf?e=";

    @Test
    public void elQrDeUnEquipoConCronogramaEnHolguraAbreEseCronograma() throws Exception
    {
        Activity menu = recibir(ingresarAlMenu());
        menu.findViewById(R.id.fbAtencionRapida).performClick();
        // Without camera permission, the first click asks for it, shows a toast and stays on the
        // menu.
        esperarHasta(() -> menu.getString(R.string.deNuevoClic).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(menu.isFinishing());

        // Once the permissions are granted, a second click opens the scanner.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.findViewById(R.id.fbAtencionRapida).performClick();
        EscanearQrActivity qr = (EscanearQrActivity) siguiente(menu);
        assertEquals(menu.getString(R.string.qrAtencion), ShadowToast.getTextOfLatestToast());

        // Turning the light on sets the scanner's flash and makes the "light off" item visible;
        // that item turns the flash off again.
        shadowOf(qr).clickMenuItem(R.id.menuEncenderLuz);
        assertTrue(escaner(qr).getFlash());
        assertEquals(qr.getString(R.string.encendiendoLuz), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(qr).getOptionsMenu().findItem(R.id.menuApagarLuz).isVisible());
        shadowOf(qr).clickMenuItem(R.id.menuApagarLuz);
        assertFalse(escaner(qr).getFlash());
        assertEquals(qr.getString(R.string.apagandoLuz), ShadowToast.getTextOfLatestToast());

        // EQ-0001 has schedule 1 within its slack window for this technician, so the scan opens
        // that schedule's details.
        escanear(qr, URL + "EQ-0001");
        Activity detalle = siguiente(qr);
        assertEquals(DetalleCronogramaActivity.class, detalle.getClass());
        assertEquals(Integer.valueOf(1), ((Cronograma) detalle.getIntent().getSerializableExtra("cronograma")).getId());
        detalle.onBackPressed();
        assertEquals(MenuActivity.class, siguiente(detalle).getClass());
    }

    @Test
    public void sinCronogramaEnHolguraMuestraElEquipoYLosDemasTextosAvisan() throws Exception
    {
        Tecnico laura = tecnica(recibir(ingresarAlMenu()));
        // EQ-0004: su cronograma de Laura es de dentro de 8 dias; el de hoy es de Andres.
        EscanearQrActivity qr = abrir(EscanearQrActivity.class, laura);
        // A lowercase code with a trailing space still finds EQ-0004.
        escanear(qr, URL + "eq-0004 ");
        Activity equipo = siguiente(qr);
        assertEquals(asList("Bomba de infusión", "QR: EQ-0004", "Cliente: Hospital Santa Clara, Medellín (800987654-2)"),
                asList(texto(equipo, R.id.tvEquipo), texto(equipo, R.id.tvQr), texto(equipo, R.id.tvCliente)));
        equipo.onBackPressed();
        assertEquals(MenuActivity.class, siguiente(equipo).getClass());

        // caso[1] holds a string resource id as text. A code without the URL prefix, and the
        // prefix with no code, are both invalid; an unknown code gives "QR does not exist".
        String[][] casos = {{"EQ-0001", R.string.qrInvalido + ""}, {URL, R.string.qrInvalido + ""},
                {URL + "EQ-9999", R.string.noExisteQr + ""}};
        for (String[] caso : casos)
        {
            qr = abrir(EscanearQrActivity.class, laura);
            escanear(qr, caso[0]);
            Dialog aviso = dialogo();
            assertEquals(caso[0], qr.getString(Integer.parseInt(caso[1])), mensaje(aviso));
            // Dismissing the warning with button2 returns to the menu.
            pulsar(aviso, android.R.id.button2);
            assertEquals(MenuActivity.class, siguiente(qr).getClass());
        }
    }

    @Test
    public void enSegundoPlanoElEscanerSueltaLaCamaraYAlVolverLaRetoma() throws Exception
    {
        Tecnico laura = tecnica(recibir(ingresarAlMenu()));
        // A controller is built so that the test can move the activity through pause, stop and
        // resume.
        ActivityController<EscanearQrActivity> escaneo = Robolectric.buildActivity(EscanearQrActivity.class,
                new Intent().putExtra("tecnicoSPI", laura)).setup();
        EscanearQrActivity qr = escaneo.get();
        shadowOf(qr).clickMenuItem(R.id.menuEncenderLuz);
        // Waits until the flash is on before sending the scanner to the background.
        esperarHasta(() -> escaner(qr).getFlash());
        escaneo.pause().stop(); // boton de inicio o una llamada entrante
        // Stopping releases the camera, so the flash reads off.
        assertFalse(escaner(qr).getFlash());
        escaneo.restart().start().resume();
        esperarHasta(() -> escaner(qr).getFlash()); // la camara vuelve con la luz que se dejo encendida
    }

    /** La busqueda de la atencion rapida: cronograma sin enviar de este tecnico, de ese QR, con hoy dentro de la holgura. */
    @Test
    public void elCronogramaSeBuscaPorTecnicoQrYHolguraQueIncluyeHoy() throws Exception
    {
        Activity menu = recibir(ingresarAlMenu());
        Tecnico laura = tecnica(menu), andres = new Tecnico();
        andres.setId(2);
        assertEquals(asList(1), cronogramas(menu, laura, "eq-0001"));
        assertEquals(asList(), cronogramas(menu, andres, "EQ-0001"));

        // The window edges are set relative to today in GMT-5. A window of exactly today matches;
        // one starting tomorrow or ending yesterday does not.
        LocalDate hoy = LocalDate.now(ZoneId.of("GMT-5"));
        ejecutar("UPDATE cronograma SET fecha_desde_holgura = ?, fecha_hasta_holgura = ? WHERE id = 4", hoy, hoy);
        assertEquals(asList(4), cronogramas(menu, laura, "EQ-0004"));
        ejecutar("UPDATE cronograma SET fecha_desde_holgura = ? WHERE id = 4", hoy.plusDays(1));
        assertEquals(asList(), cronogramas(menu, laura, "EQ-0004"));
        ejecutar("UPDATE cronograma SET fecha_desde_holgura = ?, fecha_hasta_holgura = ? WHERE id = 4", hoy.minusDays(3), hoy.minusDays(1));
        assertEquals(asList(), cronogramas(menu, laura, "EQ-0004"));
        // A schedule with a send date is never offered, even within its window.
        ejecutar("UPDATE cronograma SET fecha_envio_servidor = ? WHERE id = 1", hoy);
        assertEquals(asList(), cronogramas(menu, laura, "EQ-0001"));
    }

    private static ZXingScannerView escaner(Activity qr)
    {
        // The scanner view is the first child of the screen's content view.
        return (ZXingScannerView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lo que hace el escaner con un cuadro de la camara: decodifica el QR y entrega el resultado al manejador de la pantalla. */
    private static void escanear(Activity qr, String texto) throws Exception
    {
        // The QR is rendered at 200x200 and turned into opaque black and white ARGB pixels, so
        // that QRCodeReader decodes it as it would a camera frame.
        BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixeles = new int[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                pixeles[y * 200 + x] = matriz.get(x, y) ? 0xff000000 : 0xffffffff;
        Result leido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixeles))));
        // The handler is a private field of ZXingScannerView, read by reflection so that the
        // screen receives the result as it would from a live scan.
        Field manejador = ZXingScannerView.class.getDeclaredField("mResultHandler");
        manejador.setAccessible(true);
        ((ZXingScannerView.ResultHandler) manejador.get(escaner(qr))).handleResult(leido);
        // Runs the work posted to the main looper, such as dialogs and activity starts, before the
        // caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> cronogramas(Context contexto, Tecnico tecnico, String qr) throws Exception
    {
        Cronograma filtro = new Cronograma();
        filtro.getEquipo().setCodigoQr(qr);
        filtro.setTecnico(tecnico);
        // The "S" flag asks getCronograma for the quick-attention search; ids come back in the
        // DAO's order.
        filtro.settAtencionRapida("S");
        List<Integer> ids = new ArrayList<>();
        for (Cronograma cronograma : new DAO().getCronograma(contexto, filtro))
            ids.add(cronograma.getId());
        return ids;
    }
}

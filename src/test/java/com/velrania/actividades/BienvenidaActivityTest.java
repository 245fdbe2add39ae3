/*
 * Drives the app's start through its welcome screen while a session is saved, against the test
 * server that ConServidorDePruebas starts for each test. After a login, one test changes the
 * technician's data on the server and checks that the menu shows the refreshed values. The other
 * test walks through the rejected sessions and then the offline start. The saved session lives in
 * the "credenciales" preferences, which sesion opens and which rechaza and the offline case write
 * before each start.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velrania.ConServidorDePruebas;
import com.velrania.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** El inicio de la app con una sesion guardada, contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class BienvenidaActivityTest extends ConServidorDePruebas
{

    @Test
    public void conSesionGuardadaActualizaAlTecnicoDesdeElServidorYAbreElMenu() throws Exception
    {
        // Logging in first leaves a saved session, so the start below goes through the
        // saved-session path.
        ingresarAlMenu();
        // Each regex and replacement pair must change the server's data or cargarDatos throws, so
        // these patterns depend on the exact text of the test data file.
        cargarDatos(servidor, "nombres=\"Laura Gómez\"", "nombres=\"Laura Gómez Ríos\"", "52123456\" cargo=\"Técnica biomédica\"", "52123456\" cargo=\"Jefa de taller\"");
        Activity menu = arrancar();
        assertEquals(MenuActivity.class, menu.getClass());
        assertEquals("Laura Gómez Ríos", texto(menu, R.id.tvTecnico));
        assertEquals("Jefa de taller", texto(menu, R.id.tvCargo));
    }

    @Test
    public void cadaSesionRechazadaVuelveAlIngresoConSuAvisoYSinConexionSeConserva() throws Exception
    {
        ingresarAlMenu();
        Context app = RuntimeEnvironment.getApplication();
        cargarDatos(servidor, "clave=\"laura123\" estadoVigencia=\"A\"", "clave=\"laura123\" estadoVigencia=\"I\"");
        rechaza("1", app.getString(R.string.cuentaNoVigente2));

        // With no changes, cargarDatos reloads the unaltered data, so the account is active again
        // before the next case.
        cargarDatos(servidor);
        // The server now holds another phone's token for technician 1, so this phone's saved
        // session for that id must be rejected.
        ingresaOtroTelefono(1);
        rechaza("1", app.getString(R.string.debeIngresarNuevamenteCredenciales));
        rechaza("99", app.getString(R.string.debeIngresarNuevamenteCredenciales));

        // The session is written again because each rejection clears it.
        sesion().edit().putString("id", "1").commit();
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start is expected to keep the session and open the menu
        // without asking the server.
        shadowOf(red).setActiveNetworkInfo(null);
        assertEquals(MenuActivity.class, arrancar().getClass());
    }

    /** Con la sesion del tecnico dado la app vuelve al ingreso, con el aviso y la sesion borrada. */
    private static void rechaza(String idTecnico, String aviso) throws Exception
    {
        sesion().edit().putString("id", idTecnico).commit();
        // The reset makes sure the toast checked below comes from this start and not from an
        // earlier one.
        ShadowToast.reset();
        assertEquals(MainActivity.class, arrancar().getClass());
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
        assertNull(sesion().getString("id", null));
    }

    private static SharedPreferences sesion()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
    }

    /** Abre la app por su pantalla de bienvenida, deja pasar sus 2 segundos y devuelve la pantalla que abre. */
    private static Activity arrancar()
    {
        BienvenidaActivity bienvenida = abrir(BienvenidaActivity.class, new Intent());
        // The 2-second idle runs the welcome screen's delayed step, and siguiente then waits for
        // whatever screen that step opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return siguiente(bienvenida);
    }
}

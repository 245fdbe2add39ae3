/*
 * Logs a technician in through the activities against the test server and checks what each outcome
 * leaves behind. A good login must leave the menu header filled, the id stored in the
 * "credenciales" preferences and data written to the local database. Bad input must give a message
 * for each kind of fault. One fixed pair of credentials wipes the local state instead of logging
 * in.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.velrania.ConServidorDePruebas;
import com.velrania.DAO;
import com.velrania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ingreso del tecnico contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServidorDePruebas
{

    @Test
    public void ingresaYAbreElMenuConElNombreYCargoDelTecnico() throws Exception
    {
        // ingresarAlMenu performs a full successful login, and the cast holds only because that
        // login ends on MenuActivity.
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        assertEquals("Laura Gómez", texto(menu, R.id.tvTecnico));
        assertEquals("Técnica biomédica", texto(menu, R.id.tvCargo));
        Context app = RuntimeEnvironment.getApplication();
        // The logged-in technician's id must be kept as the string "1" under the key "id".
        assertEquals("1", app.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("id", null));
        // After login, the local database must hold exactly three update dates.
        assertEquals(3, new DAO().getFechasActualizacion(app).size());
        // The password column must not hold the password exactly as typed.
        assertNotEquals(CLAVE, consultar("SELECT clave FROM tecnicos WHERE id = ?", "1"));
    }

    @Test
    public void cadaErrorDeIngresoDaSuMensaje()
    {
        MainActivity ingreso = abrir(MainActivity.class, new Intent());
        // With empty fields, the login stops before any request: a toast appears and the password
        // field gets an error.
        ingresar(ingreso, "", "");
        assertEquals(ingreso.getString(R.string.camposVacios), ShadowToast.getTextOfLatestToast());
        assertEquals(ingreso.getString(R.string.informacionRequerida), ((EditText) ingreso.findViewById(R.id.etContrasena)).getError());

        // A malformed address stops at an error on the email field, again without a dialog.
        ingresar(ingreso, "no-es-correo", "x");
        assertEquals(ingreso.getString(R.string.correoInvalido), ((EditText) ingreso.findViewById(R.id.etCorreoElectronico)).getError());

        // Each row gives the email, the password and the dialog text expected from the server for
        // a wrong password, an account that is no longer valid and an unknown user.
        String[][] casos = {
                {CORREO, "otra", ingreso.getString(R.string.credencialesIncorrectas)},
                {"marta.ruiz@optimo.test", "marta123", ingreso.getString(R.string.cuentaNoVigente)},
                {"nadie@optimo.test", "x", ingreso.getString(R.string.credencialesIncorrectasInternet)}};
        for (String[] caso : casos)
        {
            ingresar(ingreso, caso[0], caso[1]);
            Dialog dialogo = dialogo();
            assertEquals(caso[2], mensaje(dialogo));
            // Dismissing with the negative button keeps the same login screen, which is reused for
            // the next case.
            pulsar(dialogo, android.R.id.button2);
        }
    }

    @Test
    public void laClaveDeBorradoDejaLaAppComoNueva() throws Exception
    {
        // A prior login creates the database file, so the wipe has a file to delete.
        ingresarAlMenu();
        MainActivity ingreso = abrir(MainActivity.class, new Intent());
        assertTrue(ingreso.getDatabasePath("optimoappspi.db").exists());
        // This fixed pair must show comoNueva, clear the stored id and delete the database file.
        ingresar(ingreso, "borrar@borrar.com", "borrar");
        assertEquals(ingreso.getString(R.string.comoNueva), mensaje(dialogo()));
        assertNull(ingreso.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("id", null));
        assertFalse(ingreso.getDatabasePath("optimoappspi.db").exists());
    }
}

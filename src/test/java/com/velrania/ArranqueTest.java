package com.velrania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque de la app como lo hace su anfitrion: resuelve la actividad MAIN/LAUNCHER del manifiesto, la inicia, deja correr
 * el temporizador de 2 segundos del splash e imprime la pantalla a la que se llega (clase, titulo y textos visibles).
 * En una instalacion nueva es la pantalla de ingreso.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest
{
    @Test
    public void abreLaPantallaDeIngresoEnUnaInstalacionNueva() throws Exception
    {
        Activity pantalla = arrancar();
        System.out.println(describir(pantalla));
        assertEquals("com.velrania.actividades.MainActivity", pantalla.getClass().getName());
        assertEquals(pantalla.getString(R.string.logueo), titulo(pantalla));

        // Contra un servidor en marcha (-Doptimo.servidor, por defecto http://localhost:8080/optimo/Soap), con
        // -Doptimo.correo y -Doptimo.clave ingresa como lo haria el tecnico e imprime la pantalla a la que llega.
        if (System.getProperty("optimo.correo") != null)
        {
            Escenario.ingresar((com.velrania.actividades.MainActivity) pantalla, System.getProperty("optimo.correo"),
                    System.getProperty("optimo.clave", ""));
            android.app.Dialog progreso = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Escenario.esperarHasta(() -> progreso == null || !progreso.isShowing());
            if (shadowOf(pantalla).peekNextStartedActivity() == null)
                throw new AssertionError(Escenario.mensaje(Escenario.dialogo()));
            System.out.println(describir(Escenario.siguiente(pantalla)));
        }
    }

    /** Inicia la app desde su lanzador y devuelve la pantalla a la que llega tras el splash. */
    static Activity arrancar() throws Exception
    {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
        Class<? extends Activity> clase = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(clase, lanzador).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent siguiente = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> destino = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(destino, siguiente).setup().get();
    }

    /** Clase, titulo y textos visibles de una pantalla. */
    static String describir(Activity pantalla)
    {
        StringBuilder texto = new StringBuilder("Pantalla: " + pantalla.getClass().getSimpleName()
                + "\nTitulo: " + titulo(pantalla) + "\nTextos:");
        textos(pantalla.getWindow().getDecorView(), texto);
        return texto.toString();
    }

    /** El titulo que muestra la barra de accion de la pantalla. */
    static String titulo(Activity pantalla)
    {
        return String.valueOf(((AppCompatActivity) pantalla).getSupportActionBar().getTitle());
    }

    private static void textos(View vista, StringBuilder texto)
    {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            texto.append("\n  ").append(((TextView) vista).getText());
        else if (vista instanceof TextView && ((TextView) vista).getHint() != null)
            texto.append("\n  [").append(((TextView) vista).getHint()).append("]");
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                textos(((ViewGroup) vista).getChildAt(i), texto);
    }
}

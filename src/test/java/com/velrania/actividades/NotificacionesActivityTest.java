/*
 * Robolectric tests for push notifications that recibirPush, from Escenario, stores locally. The
 * menu's notification icon switches between the plain drawable and the new-message drawable.
 * NotificacionesActivity lists the notifications newest first, gives unread rows a colored
 * background and counts them in the subtitle. DetalleNotificacionActivity shows one notification
 * and deletes it after confirmation. Before each test the default time zone is set to
 * America/Bogota, and after it the saved zone is restored, so the send time shown in the detail
 * screen does not depend on the machine running the tests.
 */
package com.velrania.actividades;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.ConServidorDePruebas;
import com.velrania.R;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Aviso de notificaciones nuevas en el menu, su lista y su detalle. */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesActivityTest extends ConServidorDePruebas
{
    /**
     * Captured when the instance is created. JUnit creates one instance per test method, so
     * detener restores the zone that was in effect before that test.
     */
    private final TimeZone zona = TimeZone.getDefault();

    @Before
    public void iniciar() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
    }

    @After
    public void detener()
    {
        TimeZone.setDefault(zona);
    }

    @Test
    public void elMenuAvisaLasNuevasYAbreLaListaConLaMasRecienteArriba() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        assertEquals(R.drawable.ic_stat_icono_mensajes, icono(menu));

        // The pushes are stored out of date order. The icon must switch after the main looper runs
        // for five seconds.
        recibirPush(null, "title", "Reciente", "body", "B", "fecha_hora_enviado", "2024-03-05 10:30:00");
        recibirPush(null, "title", "Antigua", "body", "A", "fecha_hora_enviado", "2024-03-01 08:00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.notificacion_nueva_24, icono(menu));

        shadowOf(menu).clickMenuItem(R.id.menuNotificaciones);
        NotificacionesActivity lista = (NotificacionesActivity) siguiente(menu);
        // The later send time comes first, whatever order the pushes arrived in.
        assertEquals("Reciente", campo(fila(lista, 0), R.id.tvTitle));
        assertEquals("Antigua", campo(fila(lista, 1), R.id.tvTitle));
        assertEquals("(2) " + lista.getString(R.string.sinLeer), lista.getSupportActionBar().getSubtitle());
        // An unread row paints its lyNoLeido view with the disponible color.
        assertEquals(lista.getResources().getColor(R.color.disponible), fondo(fila(lista, 0)));
    }

    @Test
    public void elDetalleMuestraLaNotificacionYSeEliminaTrasConfirmar() throws Exception
    {
        recibirPush(null, "title", "Mantenimiento", "body", "Revise el equipo", "fecha_hora_enviado", "2024-03-05 10:30:00");
        // The list is opened directly with actividadPadre set to menu, without logging in first.
        NotificacionesActivity lista = abrir(NotificacionesActivity.class, null, "actividadPadre", "menu");
        ListView filas = lista.findViewById(R.id.lvNotificaciones);
        filas.performItemClick(fila(lista, 0), 0, 0);
        Activity detalle = siguiente(lista);
        // With Bogota as the zone, the stored time prints unchanged as 10:30 AM.
        assertEquals("05 Mar 2024 -- 10:30 AM", texto(detalle, R.id.tvFechaHora));
        assertEquals("Mantenimiento", texto(detalle, R.id.tvTitle));
        assertEquals("Revise el equipo", texto(detalle, R.id.tvBody));

        // eliminar comes from Escenario and returns the activity that follows the deletion. Once
        // the only notification is gone, the list is hidden and the empty text is shown.
        lista = (NotificacionesActivity) eliminar(detalle, R.id.menuEliminar, R.string.deseaEliminarNotificacion, R.string.eliminacionExitosaNotificacion);
        assertEquals(View.GONE, lista.findViewById(R.id.lvNotificaciones).getVisibility());
        assertEquals("No hay notificaciones.", texto(lista, R.id.tvNoNotificaciones));
    }

    @Test
    public void abrirUnaNotificacionLaMarcaLeidaEnLaListaYEnElMenu() throws Exception
    {
        MenuActivity menu = (MenuActivity) ingresarAlMenu();
        recibirPush(null, "title", "Antigua", "body", "A", "fecha_hora_enviado", "2024-03-01 08:00:00");
        recibirPush(null, "title", "Reciente", "body", "B", "fecha_hora_enviado", "2024-03-05 10:30:00");
        shadowOf(menu).clickMenuItem(R.id.menuNotificaciones);
        NotificacionesActivity lista = (NotificacionesActivity) siguiente(menu);
        // The first pass opens position 1, the older notification, and the second opens position
        // 0. The opened row turns blanco, row 0 stays disponible until it is opened itself, and
        // the subtitle goes from (1) to none.
        for (int leidas = 1; leidas <= 2; leidas++)
        {
            ((ListView) lista.findViewById(R.id.lvNotificaciones)).performItemClick(null, 2 - leidas, 0);
            Activity detalle = siguiente(lista);
            detalle.onBackPressed();
            // Going back from the detail starts a new list activity, so the list reference is
            // taken again from siguiente.
            lista = (NotificacionesActivity) siguiente(detalle);
            assertEquals(lista.getResources().getColor(R.color.blanco), fondo(fila(lista, 2 - leidas)));
            assertEquals(lista.getResources().getColor(leidas == 1 ? R.color.disponible : R.color.blanco), fondo(fila(lista, 0)));
            assertEquals(leidas == 1 ? "(1) " + lista.getString(R.string.sinLeer) : null, lista.getSupportActionBar().getSubtitle());
        }
        lista.onBackPressed();
        menu = (MenuActivity) siguiente(lista);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.ic_stat_icono_mensajes, icono(menu));

        // Id 99 has no stored notification. The detail must show notificacionNoDisponible, hide
        // the body and offer no delete item.
        Activity noEsta = abrir(DetalleNotificacionActivity.class, null, "id", 99);
        assertEquals(noEsta.getString(R.string.notificacionNoDisponible), texto(noEsta, R.id.tvTitle));
        assertEquals(View.GONE, noEsta.findViewById(R.id.tvBody).getVisibility());
        assertNull(shadowOf(noEsta).getOptionsMenu().findItem(R.id.menuEliminar));
    }

    private static int icono(Activity menu)
    {
        // Returns the resource id that the notification item's icon drawable was created from, so
        // the tests compare icons by resource id.
        return shadowOf(shadowOf(menu).getOptionsMenu().findItem(R.id.menuNotificaciones).getIcon()).getCreatedFromResId();
    }

    private static View fila(NotificacionesActivity lista, int posicion)
    {
        ListView filas = lista.findViewById(R.id.lvNotificaciones);
        // Builds a new row view from the adapter at that position, regardless of which children
        // the ListView has laid out.
        return filas.getAdapter().getView(posicion, null, filas);
    }

    private static String campo(View fila, int id)
    {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static int fondo(View fila)
    {
        return ((ColorDrawable) fila.findViewById(R.id.lyNoLeido).getBackground()).getColor();
    }
}

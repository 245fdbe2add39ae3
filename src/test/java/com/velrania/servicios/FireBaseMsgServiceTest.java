/*
 * Delivers Firebase messages to the messaging service through recibirPush and checks three
 * effects. These are the notification row saved through DAO, the system notification posted, and,
 * for the actualizacionInformacion indicator, a download whose outcome appends one of the fixed
 * texts below to the stored body. ultima picks the saved notification with the highest id. avisos
 * reads Robolectric's notification manager, and app supplies the application as the DAO context.
 * Tests that need a working download call ingresarAlMenu first; without it the update order ends
 * in NO_DESCARGO.
 */
package com.velrania.servicios;

import static com.velrania.Escenario.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velrania.ConServidorDePruebas;
import com.velrania.DAO;
import com.velrania.R;
import com.velrania.actividades.DetalleNotificacionActivity;
import com.velrania.beans.Notificacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Mensajes push entregados al servicio que el manifiesto declara para com.google.firebase.MESSAGING_EVENT. */
@RunWith(RobolectricTestRunner.class)
public class FireBaseMsgServiceTest extends ConServidorDePruebas
{
    /** Textos que la app agrega al cuerpo segun el resultado de la descarga automatica. */
    static final String DESCARGO = "*** También se hizo DESCARGA AUTOMATICA EXITOSA de la información en la app y ésta esta al día según fecha de llegada de este mje.***";
    /**
     * Appended when the local data was already up to date.
     */
    static final String SIN_CAMBIOS = ". Como ya la información de su app estaba actualizada no fue necesario hacer descargas**";
    /**
     * Appended when there is no session, the server is stopped, or new data cannot be stored.
     */
    static final String NO_DESCARGO = ". ** NO FUE POSIBLE hacer la descarga automática en la app. Apenas pueda actualícela en el menú principal de óptimo App para tener la última información. **";
    /**
     * Appended when the fechas_actualizacion_info table is empty.
     */
    static final String PROBLEMAS = "***** NO FUE POSIBLE HACER LA DESCARGA EN LA APP, posiblemente estabas trabajando en ese momento o tu conexión a la red era inestable. En todo caso te informamos que puedes hacerlo manualmente **** ";

    @Test
    public void unMensajeDeDatosQuedaSinLeerYSuAvisoAbreElDetalle() throws Exception
    {
        // A data-only message (null notification part) with a title, a body and a send time.
        recibirPush(null, "title", "Mantenimiento", "body", "Revise el equipo EQ-0001", "fecha_hora_enviado", "2024-03-05 10:30:00");

        Notificacion guardada = ultima();
        assertEquals("Mantenimiento", guardada.getTitle());
        assertEquals("Revise el equipo EQ-0001", guardada.getBody());
        // A new notification is stored unread as "N".
        assertEquals("N", guardada.getLeido());

        ShadowNotificationManager avisos = avisos();
        assertEquals(1, avisos.getAllNotifications().size());
        Notification aviso = avisos.getAllNotifications().get(0);
        assertEquals("Default", aviso.getChannelId());
        assertEquals("Default", ((NotificationChannel) avisos.getNotificationChannels().get(0)).getId());
        // Tapping the posted notification opens the detail screen, which marks it read as "S".
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(DetalleNotificacionActivity.class.getName(), toque.getComponent().getClassName());

        Activity detalle = abrir(DetalleNotificacionActivity.class, toque);
        assertEquals("Mantenimiento", texto(detalle, R.id.tvTitle));
        assertEquals("Revise el equipo EQ-0001", texto(detalle, R.id.tvBody));
        assertEquals("S", ultima().getLeido());
    }

    @Test
    public void unaOrdenDeActualizacionDescargaComoRecibirAntesDeGuardarse() throws Exception
    {
        ingresarAlMenu();
        // Before the push, no equipment has been downloaded, so the highest equipment id is 0.
        assertEquals(0, (int) new DAO().getMaximoIdTablasLocales(app(), 1).getEquipos());

        recibirPush(null, "title", "Cambios", "body", "Hay cronogramas nuevos", "indicativo_especial", "actualizacionInformacion");

        // The push ran the download before the row was saved: the highest equipment id is 4, the
        // highest schedule id is 7, and the body ends with DESCARGO.
        assertEquals(4, (int) new DAO().getMaximoIdTablasLocales(app(), 1).getEquipos());
        assertEquals(7, (int) new DAO().getMaximoIdTablasLocales(app(), 1).getCronograma());
        assertEquals("Hay cronogramas nuevos" + DESCARGO, ultima().getBody());
        assertEquals(1, avisos().getAllNotifications().size());
    }

    @Test
    public void cadaResultadoDeLaDescargaAgregaSuTexto() throws Exception
    {
        // No session yet, so the download cannot run.
        recibirPush(null, "title", "T", "body", "Sin sesion", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Sin sesion" + NO_DESCARGO, ultima().getBody());

        ingresarAlMenu();
        // The first push downloads; the second finds nothing new and gets SIN_CAMBIOS.
        recibirPush(null, "title", "T", "body", "Primera", "indicativo_especial", "actualizacionInformacion");
        recibirPush(null, "title", "T", "body", "Igual", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Igual" + SIN_CAMBIOS, ultima().getBody());

        // After the server data changes, the download applies the new equipment name locally.
        cargarDatos(servidor, "Monitor de signos vitales", "Monitor renovado");
        recibirPush(null, "title", "T", "body", "Cambio", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Cambio" + DESCARGO, ultima().getBody());
        assertEquals("Monitor renovado", consultar("SELECT nombre_equipo FROM equipos WHERE id = 1"));

        // With the server stopped, the result is the same text as with no session.
        servidor.detener();
        recibirPush(null, "title", "T", "body", "Caido", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Caido" + NO_DESCARGO, ultima().getBody());

        // Only an empty update-dates table produces PROBLEMAS.
        ejecutar("DELETE FROM fechas_actualizacion_info");
        recibirPush(null, "title", "T", "body", "Sin fechas", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Sin fechas" + PROBLEMAS, ultima().getBody());
    }

    @Test
    public void siUnEquipoNuevoNoCabeEnLaBaseElAvisoDiceQueNoSeDescargo() throws Exception
    {
        ingresarAlMenu();
        recibirPush(null, "title", "T", "body", "Primera", "indicativo_especial", "actualizacionInformacion");
        // Equipment without a client cannot be stored. The body gets NO_DESCARGO, there are still
        // 3 clients, and equipment 2's brand reads Radiax.
        cargarDatos(servidor, EQUIPO_NUEVO_SIN_CLIENTE);
        recibirPush(null, "title", "T", "body", "Cambio", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Cambio" + NO_DESCARGO, ultima().getBody());
        assertEquals("3|Radiax", consultar("SELECT COUNT(*), (SELECT marca FROM equipos WHERE id = 2) FROM clientes"));
    }

    @Test
    public void soloSeGuardanLosMensajesConTituloYCuerpo() throws Exception
    {
        // A blank title, a missing body, or a notification part with a null body: none is saved
        // and nothing is posted.
        recibirPush(null, "title", " ", "body", "Sin titulo");
        recibirPush(null, "title", "Sin cuerpo");
        recibirPush(new RemoteMessage.Notification("Consola", null));
        assertEquals(0, new DAO().getNotificaciones(app(), null).size());
        assertEquals(0, avisos().getAllNotifications().size());

        // The notification part's trimmed title and body are stored in place of the data fields.
        // No download text is appended to that body.
        recibirPush(new RemoteMessage.Notification(" Consola ", " Desde la consola "), "title", "Sin cuerpo", "indicativo_especial", "actualizacionInformacion");
        assertEquals("Consola", ultima().getTitle());
        assertEquals("Desde la consola", ultima().getBody());

        // Any other indicator adds no download text.
        recibirPush(null, "title", "Otro indicativo", "body", "Texto", "indicativo_especial", "otro", "fecha_hora_enviado", "no es fecha");
        Notificacion guardada = ultima();
        assertEquals("Texto", guardada.getBody());
        // The unparseable send time is not kept. The check passes when the sent time equals the
        // received time, or both are null, since SQL IS matches nulls.
        assertEquals("1", consultar("SELECT COUNT(*) FROM notificaciones WHERE id = ? AND fecha_hora_enviado IS fecha_hora_recibido",
                String.valueOf(guardada.getId())));
        // Two messages saved so far, and two notifications posted.
        assertEquals(2, avisos().getAllNotifications().size());
    }

    private static Notificacion ultima() throws Exception
    {
        // A linear scan for the highest id; it returns null when nothing is stored.
        Notificacion ultima = null;
        for (Notificacion notificacion : new DAO().getNotificaciones(app(), null))
            ultima = ultima == null || notificacion.getId() > ultima.getId() ? notificacion : ultima;
        return ultima;
    }

    private static ShadowNotificationManager avisos()
    {
        // The Robolectric shadow of the system NotificationManager, which records posted
        // notifications and channels.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Context app()
    {
        return RuntimeEnvironment.getApplication();
    }
}

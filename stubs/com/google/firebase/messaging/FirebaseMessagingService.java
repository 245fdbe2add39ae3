// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the Service a push reaches.
// An Intent started on it (e.g. action com.google.firebase.MESSAGING_EVENT) becomes a RemoteMessage:
// its String extras are the data, except "gcm.notification.title"/"gcm.notification.body", which
// make the notification part. onMessageReceived runs on a worker thread, one message at a time.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service
{
    private static final String TITULO = "gcm.notification.title";
    private static final String CUERPO = "gcm.notification.body";
    private static final ExecutorService HILO = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate()
    {
        super.onCreate();
        FirebaseInstanceId.setApplicationContext(getApplicationContext());
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {}

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        HILO.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (intent != null)
                        onMessageReceived(mensaje(intent.getExtras()));
                }
                finally
                {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private static RemoteMessage mensaje(Bundle extras)
    {
        Map<String, String> datos = new HashMap<>();
        if (extras != null)
        {
            for (String clave : extras.keySet())
            {
                String valor = extras.getString(clave);
                if (valor != null && !clave.equals(TITULO) && !clave.equals(CUERPO))
                    datos.put(clave, valor);
            }
        }
        RemoteMessage.Notification notificacion = null;
        if (extras != null && (extras.getString(TITULO) != null || extras.getString(CUERPO) != null))
            notificacion = new RemoteMessage.Notification(extras.getString(TITULO), extras.getString(CUERPO));
        return new RemoteMessage(datos, notificacion);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

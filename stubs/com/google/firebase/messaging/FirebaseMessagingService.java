// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the Service a push reaches.
// No push service exists here: the host (or a test) creates the service the manifest declares for
// com.google.firebase.MESSAGING_EVENT and hands it the RemoteMessage through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

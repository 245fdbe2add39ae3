// Stand-in for Firebase Instance ID (com.google.firebase.iid): getToken() gives this install's push
// token, a random UUID made once and kept in a SharedPreferences file of its own. The application
// context is the running Application (android.app.ActivityThread, read by reflection); without one
// getToken() gives null.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final String ARCHIVO = "firebase_instance_id";
    private static final String CLAVE_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCIA = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance()
    {
        return INSTANCIA;
    }

    public synchronized String getToken()
    {
        Context contexto = contexto();
        if (contexto == null)
            return null;

        SharedPreferences preferencias = contexto.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE);
        String token = preferencias.getString(CLAVE_TOKEN, null);
        if (token == null)
        {
            token = UUID.randomUUID().toString();
            preferencias.edit().putString(CLAVE_TOKEN, token).commit();
        }
        return token;
    }

    private static Context contexto()
    {
        try
        {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}

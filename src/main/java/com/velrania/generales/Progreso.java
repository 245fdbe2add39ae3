package com.velrania.generales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs doInBackground on a worker thread while a non-cancelable progress dialog covers the given
 * activity, then closes the dialog and, unless the activity is finishing by then, calls
 * postProgreso on the UI thread.
 */
public abstract class Progreso extends AsyncTask<Void, Void, Void>
{
    private Activity actividad;
    private ProgressDialog dialogo;

    public Progreso(Activity actividad)
    {
        this.actividad = actividad;
    }

    @Override
    protected void onPreExecute()
    {
        if (!actividad.isFinishing())
        {
            dialogo = new ProgressDialog(actividad);
            dialogo.setIndeterminate(true);
            dialogo.setCancelable(false);
            dialogo.show();
        }
    }

    @Override
    protected abstract Void doInBackground(Void... params);

    @Override
    protected void onPostExecute(Void result)
    {
        // Once the activity has finished, its window may be gone and dismiss throws; that case
        // is ignored.
        if (dialogo != null && dialogo.isShowing())
        {
            try
            {
                dialogo.dismiss();
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        // A finishing activity has already left (MenuActivity's session check may open the login
        // screen), so its follow-up, such as opening another screen, no longer applies.
        if (!actividad.isFinishing())
        {
            this.postProgreso();
        }
    }

    /**
     * Called on the UI thread once doInBackground has returned and the dialog is closed, while the
     * activity is not finishing.
     */
    protected abstract void postProgreso();
}

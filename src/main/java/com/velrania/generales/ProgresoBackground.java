/*
 * An AsyncTask base: subclasses do their work in doInBackground off the main thread, and
 * onPostExecute then calls their postProgreso on the main thread.
 */
package com.velrania.generales;

import android.os.AsyncTask;

public abstract class ProgresoBackground extends AsyncTask<Void, Void, Void>
{
    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected abstract Void doInBackground(Void... params);

    @Override
    protected void onPostExecute(Void result)
    {
        this.postProgreso();
    }

    protected abstract void postProgreso();
}

package com.velrania.generales;

import android.os.Handler;
import android.os.Looper;

public class UIUpdater
{
    // Código ejecutable (Crear una actualización periodica de la interfaz de usuario).
    private int UPDATE_INTERVAL = IConstantes.TIEMPO_RECONSULTA;

    // Manejador del hilo de interfaz gráfica
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStatusChecker;

    public UIUpdater(final Runnable uiUpdater)
    {
        mStatusChecker = new Runnable()
        {
            @Override
            public void run()
            {
                // Ejecuta la línea puesta desde la clase principal especificamente
                uiUpdater.run();

                // Vuelve a activar el codigo ejecutable cada UPDATE_INTERVAL milisegundos
                mHandler.postDelayed(mStatusChecker, UPDATE_INTERVAL);
            }
        };
    }

    /**
     * The interval is set after this(), but it is read at every post, so it applies from the first
     * repeat.
     */
    public UIUpdater(Runnable runnable, int updateInterval)
    {
        this(runnable);
        this.UPDATE_INTERVAL = updateInterval;
    }

    /**
     * Runs the task once right away on the calling thread, then reposts it to the main thread
     * every UPDATE_INTERVAL ms.
     */
    public synchronized void startUpdates()
    {
        mStatusChecker.run();
    }

    /**
     * Removes every pending post of the checker, so all repeating chains stop.
     */
    public synchronized void stopUpdates()
    {
        mHandler.removeCallbacks(mStatusChecker);
    }
}

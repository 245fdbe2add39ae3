/*
 * A TimerTask base whose run method each subclass must supply.
 */
package com.velrania.generales;

import java.util.TimerTask;

public abstract class LogOutTimerTask extends TimerTask
{
    @Override
    public abstract void run();
}

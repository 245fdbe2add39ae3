/*
 * A click listener that does nothing when its view is clicked.
 */
package com.velrania.generales;

import android.view.View;

public class SnackAccionGenerica implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
    }
}

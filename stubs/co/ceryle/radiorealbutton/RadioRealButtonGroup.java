// Stand-in for the RadioRealButton library (co.ceryle.radiorealbutton): a LinearLayout holding
// RadioRealButtons of which at most one is checked. setPosition(i) checks the i-th RadioRealButton
// child and unchecks the rest.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout
{
    public RadioRealButtonGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPosition(int position)
    {
        int indice = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View hijo = getChildAt(i);
            if (hijo instanceof RadioRealButton)
            {
                ((RadioRealButton) hijo).aplicarMarca(indice == position);
                indice++;
            }
        }
    }

    void marcar(RadioRealButton boton)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View hijo = getChildAt(i);
            if (hijo instanceof RadioRealButton)
                ((RadioRealButton) hijo).aplicarMarca(hijo == boton);
        }
    }
}

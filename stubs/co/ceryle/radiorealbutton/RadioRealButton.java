// Stand-in for the RadioRealButton library (co.ceryle.radiorealbutton): a Button that is one choice
// of a RadioRealButtonGroup. A tap checks it (and unchecks its siblings); the checked one is shown
// selected, tinted and with white bold text.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RadioRealButton extends Button
{
    private static final int COLOR_MARCADO = Color.rgb(0x19, 0x76, 0xD2);

    private final ColorStateList colorTextoOriginal;
    private boolean checked;

    public RadioRealButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        colorTextoOriginal = getTextColors();
    }

    public boolean isChecked()
    {
        return checked;
    }

    /** Checking a button inside a group unchecks the others of that group. */
    public void setChecked(boolean checked)
    {
        if (checked && getParent() instanceof RadioRealButtonGroup)
            ((RadioRealButtonGroup) getParent()).marcar(this);
        else
            aplicarMarca(checked);
    }

    void aplicarMarca(boolean checked)
    {
        this.checked = checked;
        setSelected(checked);
        setBackgroundTintList(checked ? ColorStateList.valueOf(COLOR_MARCADO) : null);
        if (checked)
            setTextColor(Color.WHITE);
        else if (colorTextoOriginal != null)
            setTextColor(colorTextoOriginal);
        setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public boolean performClick()
    {
        setChecked(true);
        return super.performClick();
    }
}

// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): the Filter a search dialog runs
// on what is typed. Subclasses call doBeforeFiltering() at the start of performFiltering (worker
// thread) and doAfterFiltering() in publishResults; the dialog shows a progress bar in between.
package ir.mirrajabi.searchdialog.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

public abstract class BaseFilter<T extends Searchable> extends Filter
{
    public interface OnPerformFilterListener
    {
        void doBeforeFiltering();

        void doAfterFiltering();
    }

    private final Handler principal = new Handler(Looper.getMainLooper());
    private OnPerformFilterListener onPerformFilterListener;

    public void setOnPerformFilterListener(OnPerformFilterListener listener)
    {
        onPerformFilterListener = listener;
    }

    protected void doBeforeFiltering()
    {
        principal.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (onPerformFilterListener != null)
                    onPerformFilterListener.doBeforeFiltering();
            }
        });
    }

    protected void doAfterFiltering()
    {
        principal.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (onPerformFilterListener != null)
                    onPerformFilterListener.doAfterFiltering();
            }
        });
    }
}

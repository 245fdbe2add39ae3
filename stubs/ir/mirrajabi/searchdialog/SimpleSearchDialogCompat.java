// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): the ready-made search dialog,
// built in code: a title, a search box with the given hint, a progress bar shown while filtering and
// the list of items.
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * Builds its whole view tree in code, with a ListView for the results. The SearchDialog library
 * instead inflates its own layout and lists the items in a RecyclerView.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T>
{
    private final String title;
    private final String searchHint;

    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter, ArrayList<T> items, SearchResultListener<T> searchResultListener)
    {
        super(context, items, filter, searchResultListener);
        this.title = title;
        this.searchHint = searchHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Context contexto = getContext();
        int margen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, contexto.getResources().getDisplayMetrics());

        LinearLayout raiz = new LinearLayout(contexto);
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setPadding(margen, margen, margen, margen);

        TextView tvTitulo = new TextView(contexto);
        tvTitulo.setText(title);
        tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        raiz.addView(tvTitulo);

        EditText searchBox = new EditText(contexto);
        searchBox.setHint(searchHint);
        searchBox.setSingleLine(true);
        raiz.addView(searchBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ProgressBar progreso = new ProgressBar(contexto);
        progreso.setIndeterminate(true);
        progreso.setVisibility(View.GONE);
        raiz.addView(progreso);

        ListView lista = new ListView(contexto);
        raiz.addView(lista, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(raiz);
        configurar(searchBox, lista, progreso);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): a Dialog with a search box and a
// list of the items' titles. Typing runs the filter set with setFilter;
// the filter hands its result to getFilterResultListener(), which shows it; a tap on a row
// calls SearchResultListener.onSelected. Subclasses build the views and call configurar.
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Results appear through an ArrayAdapter of plain one-line TextViews holding getTitle(). The
 * SearchDialog library binds them with its own RecyclerView adapter, so no adapter of that kind
 * exists here.
 */
public abstract class BaseSearchDialogCompat<T extends Searchable> extends Dialog
{
    private final ArrayList<T> items;
    private final SearchResultListener<T> searchResultListener;
    private Filter filter;
    private ArrayAdapter<T> adaptador;
    private ProgressBar progreso;

    private final FilterResultListener<T> filterResultListener = new FilterResultListener<T>()
    {
        @Override
        public void onFilter(ArrayList<T> filtrados)
        {
            if (adaptador != null)
            {
                adaptador.clear();
                adaptador.addAll(filtrados);
            }
        }
    };

    protected BaseSearchDialogCompat(Context context, ArrayList<T> items, Filter filter, SearchResultListener<T> searchResultListener)
    {
        super(context);
        this.items = items != null ? items : new ArrayList<T>();
        this.searchResultListener = searchResultListener;
        setFilter(filter);
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
        if (filter instanceof BaseFilter)
        {
            ((BaseFilter<?>) filter).setOnPerformFilterListener(new BaseFilter.OnPerformFilterListener()
            {
                @Override
                public void doBeforeFiltering()
                {
                    if (progreso != null)
                        progreso.setVisibility(View.VISIBLE);
                }

                @Override
                public void doAfterFiltering()
                {
                    if (progreso != null)
                        progreso.setVisibility(View.GONE);
                }
            });
        }
    }

    public FilterResultListener<T> getFilterResultListener()
    {
        return filterResultListener;
    }

    /** Wires the subclass's views: the list starts with all items. */
    protected void configurar(EditText searchBox, ListView lista, ProgressBar progreso)
    {
        this.progreso = progreso;
        adaptador = new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<T>(items))
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView fila = (TextView) super.getView(position, convertView, parent);
                fila.setText(getItem(position).getTitle());
                return fila;
            }
        };
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (searchResultListener != null)
                    searchResultListener.onSelected(BaseSearchDialogCompat.this, adaptador.getItem(position), position);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if (filter != null)
                    filter.filter(s.toString());
            }
        });
    }
}

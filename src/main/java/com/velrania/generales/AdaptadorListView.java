package com.velrania.generales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter shared by every list of the app. Each row is inflated from the given layout and handed,
 * with its element, to onEntrada. A null list is shown as an empty list.
 */
public abstract class AdaptadorListView extends BaseAdapter
{
    private List<?> entradas;
    private int idLayout;
    private Context contexto;

    public AdaptadorListView(List<?> entradas, int idLayout, Context contexto)
    {
        this.entradas = entradas;
        this.idLayout = idLayout;
        this.contexto = contexto;
    }

    @Override
    public int getCount()
    {
        return entradas == null ? 0 : entradas.size();
    }

    /**
     * Returns the list element itself, so AdapterView.getItemAtPosition can be cast back to the bean.
     */
    @Override
    public Object getItem(int posicion)
    {
        return entradas.get(posicion);
    }

    @Override
    public long getItemId(int posicion)
    {
        return posicion;
    }

    /**
     * Rows are recycled, so onEntrada must set every view it changes.
     */
    @Override
    public View getView(int posicion, View view, ViewGroup padre)
    {
        if (view == null)
        {
            view = LayoutInflater.from(contexto).inflate(idLayout, padre, false);
        }
        onEntrada(entradas.get(posicion), view);
        return view;
    }

    /**
     * Fills the row view with the data of one element of the list.
     */
    public abstract void onEntrada(Object entrada, View view);
}

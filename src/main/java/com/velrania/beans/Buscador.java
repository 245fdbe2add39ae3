package com.velrania.beans;

import ir.mirrajabi.searchdialog.core.Searchable;
import java.io.Serializable;

/**
 * One row of a search dialog: a numeric or text code plus the text shown, which is also the
 * title the dialog displays.
 */
public class Buscador implements Serializable, Searchable {
    private static final long serialVersionUID = 6556446689746009462L;

    private Integer codigo;
    private String codigoCadena, nombre;

    public Buscador(){}

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getCodigoCadena() {
        return codigoCadena;
    }

    public void setCodigoCadena(String codigoCadena) {
        this.codigoCadena = codigoCadena;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String getTitle() {
        return nombre;
    }
}

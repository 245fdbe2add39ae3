/*
 * Serializable catalog entry with an id, a name and a validity indicator, all null until set,
 * since the no-argument constructor does nothing else.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Biomedical support class of an equipment item.
 */
public class ClaseSoporteBiomedico implements Serializable {
    /**
     * Fixed serialization id, so serialized copies stay readable as long as it is unchanged.
     */
    private static final long serialVersionUID = -6624625754411290495L;

    private Integer id;
    private String nombre, indicativoVigencia;

    public ClaseSoporteBiomedico(){}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getIndicativoVigencia() {
        return indicativoVigencia;
    }

    public void setIndicativoVigencia(String indicativoVigencia) {
        this.indicativoVigencia = indicativoVigencia;
    }
}

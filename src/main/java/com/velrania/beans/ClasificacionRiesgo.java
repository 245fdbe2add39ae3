/*
 * Serializable catalog entry with an id, a name and a validity indicator, each null until set by
 * its setter.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Risk classification of an equipment item.
 */
public class ClasificacionRiesgo implements Serializable {
    /**
     * Fixed serialization id; altering it breaks reading of copies serialized before.
     */
    private static final long serialVersionUID = -6253438417090454437L;

    private Integer id;
    private String nombre, indicativoVigencia;

    public ClasificacionRiesgo(){}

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

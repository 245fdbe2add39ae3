/*
 * Serializable catalog entry holding an id, a name and a validity indicator; every field stays
 * null until its setter is called.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Biomedical classification of an equipment item.
 */
public class ClasificacionBiomedica implements Serializable {
    /**
     * Fixed serialization id; changing it makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 158092847045414605L;

    private Integer id;
    private String nombre, indicativoVigencia;

    public ClasificacionBiomedica(){}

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

/*
 * Serializable bean for one checklist activity: its id, its order position, its text and a
 * validity indicator, linked to one equipment item. The constructor always creates an empty Equipo
 * and no setter replaces it, so getEquipo never returns null and callers fill in the equipment
 * through the object it returns.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Activity template of an equipment item's preventive checklist.
 */
public class ActividadInformeEquipo implements Serializable {
    /**
     * Fixed serialization id; changing it makes copies serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1150839691789098209L;

    private Integer id, posicion;
    private String actividad, indicativoVigencia;
    private Equipo equipo;

    public ActividadInformeEquipo(){
        equipo = new Equipo();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPosicion() {
        return posicion;
    }

    public void setPosicion(Integer posicion) {
        this.posicion = posicion;
    }

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
    }

    public String getIndicativoVigencia() {
        return indicativoVigencia;
    }

    public void setIndicativoVigencia(String indicativoVigencia) {
        this.indicativoVigencia = indicativoVigencia;
    }

    public Equipo getEquipo() {
        return equipo;
    }
}

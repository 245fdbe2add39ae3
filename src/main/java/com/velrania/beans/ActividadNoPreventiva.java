/*
 * Serializable bean for one free-text activity of a report: what was done, the states before and
 * after, observations and tSartaCronogramas. The report link is created empty in the constructor
 * and has no setter, so it is never null and callers fill it through getInformeMantenimiento.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Activity recorded in a corrective, diagnostic or installation report.
 */
public class ActividadNoPreventiva implements Serializable {
    /**
     * Fixed serialization id; keep it unchanged while the field layout stays compatible.
     */
    private static final long serialVersionUID = -7546942363919820996L;

    private Integer id;
    private String descripcionActividad, estadoInicial, estadoFinal, observaciones, tSartaCronogramas;
    private InformeMantenimiento informeMantenimiento;

    /**
     * Unlike ActividadMantenimiento and BateriaMantenimiento, the linked report here cannot be
     * swapped afterwards, only edited in place.
     */
    public ActividadNoPreventiva(){
        informeMantenimiento = new InformeMantenimiento();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescripcionActividad() {
        return descripcionActividad;
    }

    public void setDescripcionActividad(String descripcionActividad) {
        this.descripcionActividad = descripcionActividad;
    }

    public String getEstadoInicial() {
        return estadoInicial;
    }

    public void setEstadoInicial(String estadoInicial) {
        this.estadoInicial = estadoInicial;
    }

    public String getEstadoFinal() {
        return estadoFinal;
    }

    public void setEstadoFinal(String estadoFinal) {
        this.estadoFinal = estadoFinal;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    public InformeMantenimiento getInformeMantenimiento() {
        return informeMantenimiento;
    }
}

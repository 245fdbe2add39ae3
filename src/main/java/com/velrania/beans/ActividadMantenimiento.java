/*
 * Serializable bean for the outcome of one checklist activity in a report: initial and final
 * state, description, recommendations, tSartaCronogramas and attached bytes. It is tied both to
 * the report it belongs to and to the ActividadInformeEquipo template it answers. The constructor
 * creates both linked beans, so their getters return non-null objects until a setter passes null,
 * and each new instance also builds a fresh Equipo through the template's own constructor.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Result of one preventive checklist activity in a maintenance report.
 */
public class ActividadMantenimiento implements Serializable {
    /**
     * Fixed serialization id; altering it breaks reading of copies serialized earlier.
     */
    private static final long serialVersionUID = -3828374679709590857L;

    private Integer id;
    private String estadoInicial, estadoFinal, descripcion, recomendaciones, tSartaCronogramas;
    /**
     * The raw bytes are part of the serialized form, so every copy of this bean written to a
     * Bundle or a stream carries them in full.
     */
    private byte[] archivo;
    private InformeMantenimiento informeMantenimiento;
    private ActividadInformeEquipo actividadInformeEquipo;

    public ActividadMantenimiento(){
        informeMantenimiento = new InformeMantenimiento();
        actividadInformeEquipo = new ActividadInformeEquipo();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getRecomendaciones() {
        return recomendaciones;
    }

    public void setRecomendaciones(String recomendaciones) {
        this.recomendaciones = recomendaciones;
    }

    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    public void setArchivo(byte[] archivo) {
        this.archivo = archivo;
    }

    public InformeMantenimiento getInformeMantenimiento() {
        return informeMantenimiento;
    }

    public void setInformeMantenimiento(InformeMantenimiento informeMantenimiento) {
        this.informeMantenimiento = informeMantenimiento;
    }

    public ActividadInformeEquipo getActividadInformeEquipo() {
        return actividadInformeEquipo;
    }

    public void setActividadInformeEquipo(ActividadInformeEquipo actividadInformeEquipo) {
        this.actividadInformeEquipo = actividadInformeEquipo;
    }
}

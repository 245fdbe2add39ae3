/*
 * Carries one fault report on an Equipo: its description, state, manual-closing concept, fault and
 * attention times and an attached file as bytes, plus t-fields for transfer and filtering. Every
 * field is a plain get/set pair with no validation, and no field is derived from another.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Fault report. The t-fields are filled by queries or downloads and have no column of their own
 * (tSartaCronogramas is a comma-separated id list used as a filter).
 */
public class ReporteFalla implements Serializable {
    private static final long serialVersionUID = -6907145164057095462L;

    /**
     * Boxed Integers, null until set; unboxing an unset tDiasEnvioServidor or tecnicoSoloApp into
     * an int throws NullPointerException.
     */
    private Integer id, tecnicoSoloApp, tDiasEnvioServidor;
    private String descripcionFalla, conceptoCierreManual, estado, tFotoDecodificada, tSartaCronogramas;
    /**
     * The Date fields are mutable objects returned as stored, so editing a returned Date edits
     * this report.
     */
    private Date fechaFalla, fechaHoraAtencion, tFechaEnvioServidor;
    private byte[] archivo;
    /**
     * Primitive boolean, so unlike the other t-fields it is never null and reads false until set;
     * its getter uses the is prefix.
     */
    private boolean tConCronogramaAsinado;
    private Equipo equipo;

    /**
     * Builds its own Equipo, and there is no setter for it, so the equipment is filled in place
     * through getEquipo.
     */
    public ReporteFalla(){
        equipo = new Equipo();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTecnicoSoloApp() {
        return tecnicoSoloApp;
    }

    public void setTecnicoSoloApp(Integer tecnicoSoloApp) {
        this.tecnicoSoloApp = tecnicoSoloApp;
    }

    public Integer gettDiasEnvioServidor() {
        return tDiasEnvioServidor;
    }

    public void settDiasEnvioServidor(Integer tDiasEnvioServidor) {
        this.tDiasEnvioServidor = tDiasEnvioServidor;
    }

    public String getDescripcionFalla() {
        return descripcionFalla;
    }

    public void setDescripcionFalla(String descripcionFalla) {
        this.descripcionFalla = descripcionFalla;
    }

    public String getConceptoCierreManual() {
        return conceptoCierreManual;
    }

    public void setConceptoCierreManual(String conceptoCierreManual) {
        this.conceptoCierreManual = conceptoCierreManual;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String gettFotoDecodificada() {
        return tFotoDecodificada;
    }

    public void settFotoDecodificada(String tFotoDecodificada) {
        this.tFotoDecodificada = tFotoDecodificada;
    }

    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    public Date getFechaFalla() {
        return fechaFalla;
    }

    public void setFechaFalla(Date fechaFalla) {
        this.fechaFalla = fechaFalla;
    }

    public Date getFechaHoraAtencion() {
        return fechaHoraAtencion;
    }

    public void setFechaHoraAtencion(Date fechaHoraAtencion) {
        this.fechaHoraAtencion = fechaHoraAtencion;
    }

    public Date gettFechaEnvioServidor() {
        return tFechaEnvioServidor;
    }

    public void settFechaEnvioServidor(Date tFechaEnvioServidor) {
        this.tFechaEnvioServidor = tFechaEnvioServidor;
    }

    /**
     * Returns the stored array, not a copy; archivo and tFotoDecodificada are separate fields, and
     * setting one does not update the other.
     */
    public byte[] getArchivo() {
        return archivo;
    }

    public void setArchivo(byte[] archivo) {
        this.archivo = archivo;
    }

    public boolean istConCronogramaAsinado() {
        return tConCronogramaAsinado;
    }

    public void settConCronogramaAsinado(boolean tConCronogramaAsinado) {
        this.tConCronogramaAsinado = tConCronogramaAsinado;
    }

    /**
     * Returns the Equipo created in the constructor; changes made through it apply to this report.
     */
    public Equipo getEquipo() {
        return equipo;
    }
}

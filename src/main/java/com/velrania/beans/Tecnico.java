/*
 * Holds one technician's identity, contact data, credentials, signature and status text, plus a
 * session token, all as Strings except the Integer id. The no-argument constructor leaves every
 * field null, and the setters store values without checks.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Technician who signs in. tToken is the session token, not a table column.
 */
public class Tecnico implements Serializable {
    /**
     * Fixed so that serialized Tecnico data stays readable after the class changes; a different
     * value makes older serialized instances fail to load.
     */
    private static final long serialVersionUID = -7553507098585928485L;

    /**
     * Boxed, so id is null until setId is called.
     */
    private Integer id;
    /**
     * informeMantenimiento, reporteFallas and cronograma are Strings here, not references to the
     * beans of those names, so a Tecnico holds no link to InformeMantenimiento or Cronograma
     * objects.
     */
    private String nombres, documento, cargo, correoElectronico, clave, telefono, firma, estadoVigencia,
                   informeMantenimiento, reporteFallas, cronograma, tToken;

    public Tecnico(){}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getEstadoVigencia() {
        return estadoVigencia;
    }

    public void setEstadoVigencia(String estadoVigencia) {
        this.estadoVigencia = estadoVigencia;
    }

    public String getInformeMantenimiento() {
        return informeMantenimiento;
    }

    public void setInformeMantenimiento(String informeMantenimiento) {
        this.informeMantenimiento = informeMantenimiento;
    }

    public String getReporteFallas() {
        return reporteFallas;
    }

    public void setReporteFallas(String reporteFallas) {
        this.reporteFallas = reporteFallas;
    }

    public String getCronograma() {
        return cronograma;
    }

    public void setCronograma(String cronograma) {
        this.cronograma = cronograma;
    }

    /**
     * Returns whatever token was last set, or null before settToken is called; nothing here checks
     * or expires it.
     */
    public String gettToken() {
        return tToken;
    }

    public void settToken(String tToken) {
        this.tToken = tToken;
    }
}

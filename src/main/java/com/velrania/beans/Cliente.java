/*
 * Serializable bean with a client's integer id and sixteen text fields, all null until set, since
 * the constructor does nothing. CronogramaActivity reads cliente, ubicacion and nit for each
 * schedule row, printing them as name, location and then nit in parentheses, and matches its
 * client filter against cliente alone.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Client. cliente is the client name; informeMantenimiento, reporteFallas and cronograma are
 * permission flags, not beans.
 */
public class Cliente implements Serializable {
    /**
     * Fixed serialization id; changing it breaks copies serialized earlier, such as those nested
     * inside a Cronograma in a Bundle.
     */
    private static final long serialVersionUID = 7459671235719589202L;

    private Integer id;
    private String cliente, nit, representante, cargo, firma, correoElectronico, clave, telefono, direccionFisica,
                   ubicacion, estadoVigencia, informeMantenimiento, reporteFallas, cronograma, hojaVida,
                   indicadoresGestion;

    public Cliente(){}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The client filter upper-cases this value and the typed text and tests containment: typing
     * "nor" keeps a client named "Clinica Norte", while a null name never matches.
     */
    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    /**
     * Shown in parentheses after the location; a null nit prints as the word null, because the row
     * text is built by string concatenation.
     */
    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getRepresentante() {
        return representante;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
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

    public String getDireccionFisica() {
        return direccionFisica;
    }

    public void setDireccionFisica(String direccionFisica) {
        this.direccionFisica = direccionFisica;
    }

    /**
     * Printed after the client name, separated by a comma, in each schedule row.
     */
    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getEstadoVigencia() {
        return estadoVigencia;
    }

    public void setEstadoVigencia(String estadoVigencia) {
        this.estadoVigencia = estadoVigencia;
    }

    /**
     * This and the next two string fields are the permission flags named in the class comment;
     * they hold plain text and nothing here checks their values.
     */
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

    public String getHojaVida() {
        return hojaVida;
    }

    public void setHojaVida(String hojaVida) {
        this.hojaVida = hojaVida;
    }

    public String getIndicadoresGestion() {
        return indicadoresGestion;
    }

    public void setIndicadoresGestion(String indicadoresGestion) {
        this.indicadoresGestion = indicadoresGestion;
    }
}

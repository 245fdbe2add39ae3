/*
 * Carries one equipment item as a mutable bean: identifiers, descriptive text, electrical and
 * environmental ratings, supplier contact data, and references to a client and three
 * classification beans. Scalar fields are read and written through plain getters and setters with
 * no checks, so the value set is the value returned. The four nested beans are reached only
 * through getters, so code changes them in place rather than replacing them. The class is
 * Serializable, and serializing an Equipo writes its nested beans along with it.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Equipment item. equipo is a text column of its own, not a nested bean. The nested beans are
 * created in the constructor because callers set their ids right after new Equipo().
 */
public class Equipo implements Serializable {
    /**
     * Fixed so that serialized Equipo data stays readable after the class changes; a different
     * value makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5481407794407684823L;

    /**
     * Boxed Integers, so an unset value is null; unboxing one of them into an int throws
     * NullPointerException, so callers doing arithmetic must test for null first.
     */
    private Integer id, numeroFases, numeroBaterias;
    /**
     * Ratings such as potencia, voltaje, minimoPresion or maximoTemperatura are text, not numbers:
     * the bean neither parses nor checks them, so any range comparison needs the caller to convert
     * them, and that conversion can fail on text that is not numeric.
     */
    private String nombreEquipo, numeroInventario, marca, modelo, numeroSerie, estado, codigoQr, descripcionEquipo,
                   servicio, equipo, registroInvima, datosTecnicos, potencia, voltaje, corriente, frecuencia,
                   minimoPresion, maximoPresion, minimoTemperatura, maximoTemperatura, mediciones, requiereCalibracion,
                   contieneBaterias, proveedor, telefono, correoElectronico, equipoBiomedico;
    /**
     * The four nested references have no setter and are assigned only in the constructor, so each
     * Equipo keeps the same instances for its whole life.
     */
    private Cliente cliente;
    private ClasificacionBiomedica clasificacionBiomedica;
    private ClasificacionRiesgo clasificacionRiesgo;
    private ClaseSoporteBiomedico claseSoporteBiomedico;

    /**
     * Each call builds four new nested objects, so two Equipo instances made here do not share a
     * Cliente or a classification, and none of the four getters below returns null.
     */
    public Equipo(){
        cliente = new Cliente();
        clasificacionBiomedica = new ClasificacionBiomedica();
        clasificacionRiesgo = new ClasificacionRiesgo();
        claseSoporteBiomedico = new ClaseSoporteBiomedico();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNumeroFases() {
        return numeroFases;
    }

    public void setNumeroFases(Integer numeroFases) {
        this.numeroFases = numeroFases;
    }

    public Integer getNumeroBaterias() {
        return numeroBaterias;
    }

    public void setNumeroBaterias(Integer numeroBaterias) {
        this.numeroBaterias = numeroBaterias;
    }

    public String getNombreEquipo() {
        return nombreEquipo;
    }

    public void setNombreEquipo(String nombreEquipo) {
        this.nombreEquipo = nombreEquipo;
    }

    public String getNumeroInventario() {
        return numeroInventario;
    }

    public void setNumeroInventario(String numeroInventario) {
        this.numeroInventario = numeroInventario;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCodigoQr() {
        return codigoQr;
    }

    public void setCodigoQr(String codigoQr) {
        this.codigoQr = codigoQr;
    }

    public String getDescripcionEquipo() {
        return descripcionEquipo;
    }

    public void setDescripcionEquipo(String descripcionEquipo) {
        this.descripcionEquipo = descripcionEquipo;
    }

    public String getServicio() {
        return servicio;
    }

    public void setServicio(String servicio) {
        this.servicio = servicio;
    }

    /**
     * Returns the String field of that name, unlike getEquipo on FotoEquipo and ReporteFalla,
     * which return an Equipo bean.
     */
    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public String getRegistroInvima() {
        return registroInvima;
    }

    public void setRegistroInvima(String registroInvima) {
        this.registroInvima = registroInvima;
    }

    public String getDatosTecnicos() {
        return datosTecnicos;
    }

    public void setDatosTecnicos(String datosTecnicos) {
        this.datosTecnicos = datosTecnicos;
    }

    public String getPotencia() {
        return potencia;
    }

    public void setPotencia(String potencia) {
        this.potencia = potencia;
    }

    public String getVoltaje() {
        return voltaje;
    }

    public void setVoltaje(String voltaje) {
        this.voltaje = voltaje;
    }

    public String getCorriente() {
        return corriente;
    }

    public void setCorriente(String corriente) {
        this.corriente = corriente;
    }

    public String getFrecuencia() {
        return frecuencia;
    }

    public void setFrecuencia(String frecuencia) {
        this.frecuencia = frecuencia;
    }

    public String getMinimoPresion() {
        return minimoPresion;
    }

    public void setMinimoPresion(String minimoPresion) {
        this.minimoPresion = minimoPresion;
    }

    public String getMaximoPresion() {
        return maximoPresion;
    }

    public void setMaximoPresion(String maximoPresion) {
        this.maximoPresion = maximoPresion;
    }

    public String getMinimoTemperatura() {
        return minimoTemperatura;
    }

    public void setMinimoTemperatura(String minimoTemperatura) {
        this.minimoTemperatura = minimoTemperatura;
    }

    public String getMaximoTemperatura() {
        return maximoTemperatura;
    }

    public void setMaximoTemperatura(String maximoTemperatura) {
        this.maximoTemperatura = maximoTemperatura;
    }

    public String getMediciones() {
        return mediciones;
    }

    public void setMediciones(String mediciones) {
        this.mediciones = mediciones;
    }

    /**
     * Kept as a String rather than a boolean, so the bean accepts any text here and does not limit
     * it to a yes or no value.
     */
    public String getRequiereCalibracion() {
        return requiereCalibracion;
    }

    public void setRequiereCalibracion(String requiereCalibracion) {
        this.requiereCalibracion = requiereCalibracion;
    }

    public String getContieneBaterias() {
        return contieneBaterias;
    }

    public void setContieneBaterias(String contieneBaterias) {
        this.contieneBaterias = contieneBaterias;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public String getEquipoBiomedico() {
        return equipoBiomedico;
    }

    public void setEquipoBiomedico(String equipoBiomedico) {
        this.equipoBiomedico = equipoBiomedico;
    }

    /**
     * Returns the live nested object, not a copy, so setting fields on it changes this Equipo
     * directly.
     */
    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Like getCliente, the instance returned is the one built in the constructor, and edits to it
     * are edits to this equipment.
     */
    public ClasificacionBiomedica getClasificacionBiomedica() {
        return clasificacionBiomedica;
    }

    public ClasificacionRiesgo getClasificacionRiesgo() {
        return clasificacionRiesgo;
    }

    public ClaseSoporteBiomedico getClaseSoporteBiomedico() {
        return claseSoporteBiomedico;
    }
}

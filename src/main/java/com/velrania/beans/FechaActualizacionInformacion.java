/*
 * Serializable value holder: a String id, a server download date, and one Date per data group
 * (clientes, equipos, fotosEquipos, reporteFallas, cronograma and others). It has only a
 * no-argument constructor and plain getters and setters, with no logic or checks, so any field not
 * set stays null.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.util.Date;

public class FechaActualizacionInformacion implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the fields keep the same shape;
     * adding or changing fields may need a new value.
     */
    private static final long serialVersionUID = 8351923777987051759L;

    private String id;
    /**
     * Each Date is named after the data group it belongs to; nothing here links them to one
     * another or to fechaDescargaServidor.
     */
    private Date fechaDescargaServidor, clientes, clasesSoportesBiomedicos, clasificacionesBiomedicas, clasificacionesRiesgo,
                 equipos, fotosEquipos, reporteFallas, cronograma, actividadesInformeEquipo;

    /**
     * Needed by code that builds the bean field by field through the setters.
     */
    public FechaActualizacionInformacion(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getClientes() {
        return clientes;
    }

    public void setClientes(Date clientes) {
        this.clientes = clientes;
    }

    public Date getClasesSoportesBiomedicos() {
        return clasesSoportesBiomedicos;
    }

    public void setClasesSoportesBiomedicos(Date clasesSoportesBiomedicos) {
        this.clasesSoportesBiomedicos = clasesSoportesBiomedicos;
    }

    public Date getClasificacionesBiomedicas() {
        return clasificacionesBiomedicas;
    }

    public void setClasificacionesBiomedicas(Date clasificacionesBiomedicas) {
        this.clasificacionesBiomedicas = clasificacionesBiomedicas;
    }

    public Date getClasificacionesRiesgo() {
        return clasificacionesRiesgo;
    }

    public void setClasificacionesRiesgo(Date clasificacionesRiesgo) {
        this.clasificacionesRiesgo = clasificacionesRiesgo;
    }

    public Date getEquipos() {
        return equipos;
    }

    public void setEquipos(Date equipos) {
        this.equipos = equipos;
    }

    public Date getFotosEquipos() {
        return fotosEquipos;
    }

    public void setFotosEquipos(Date fotosEquipos) {
        this.fotosEquipos = fotosEquipos;
    }

    public Date getReporteFallas() {
        return reporteFallas;
    }

    public void setReporteFallas(Date reporteFallas) {
        this.reporteFallas = reporteFallas;
    }

    public Date getCronograma() {
        return cronograma;
    }

    public void setCronograma(Date cronograma) {
        this.cronograma = cronograma;
    }

    public Date getActividadesInformeEquipo() {
        return actividadesInformeEquipo;
    }

    public void setActividadesInformeEquipo(Date actividadesInformeEquipo) {
        this.actividadesInformeEquipo = actividadesInformeEquipo;
    }

    public Date getFechaDescargaServidor() {
        return fechaDescargaServidor;
    }

    public void setFechaDescargaServidor(Date fechaDescargaServidor) {
        this.fechaDescargaServidor = fechaDescargaServidor;
    }
}

/*
 * Serializable holder of one Integer per data group (clientes, equipos, cronograma, reporteFallas
 * and others, plus informativo), with plain getters and setters and no logic.
 */
package com.velrania.beans;

import java.io.Serializable;

public class MaximoIdTablas implements Serializable {
    /**
     * Fixed so serialized instances stay compatible while the field list is unchanged; adding or
     * renaming fields may need a new value.
     */
    private static final long serialVersionUID = -1692454271476553967L;

    /**
     * Boxed Integer rather than int, so a value that was never set reads as null instead of 0, and
     * callers must check for null before unboxing.
     */
    private Integer clientes, clasesSoportesBiomedicos, clasificacionesBiomedicas,
                    clasificacionesRiesgo, equipos, fotosEquipos, reporteFallas, cronograma,
                    actividadesInformeEquipo, informativo;

    /**
     * No-argument constructor; every field starts null until its setter is called.
     */
    public MaximoIdTablas(){}

    public Integer getClientes() {
        return clientes;
    }

    public void setClientes(Integer clientes) {
        this.clientes = clientes;
    }

    public Integer getClasesSoportesBiomedicos() {
        return clasesSoportesBiomedicos;
    }

    public void setClasesSoportesBiomedicos(Integer clasesSoportesBiomedicos) {
        this.clasesSoportesBiomedicos = clasesSoportesBiomedicos;
    }

    public Integer getClasificacionesBiomedicas() {
        return clasificacionesBiomedicas;
    }

    public void setClasificacionesBiomedicas(Integer clasificacionesBiomedicas) {
        this.clasificacionesBiomedicas = clasificacionesBiomedicas;
    }

    public Integer getClasificacionesRiesgo() {
        return clasificacionesRiesgo;
    }

    public void setClasificacionesRiesgo(Integer clasificacionesRiesgo) {
        this.clasificacionesRiesgo = clasificacionesRiesgo;
    }

    public Integer getEquipos() {
        return equipos;
    }

    public void setEquipos(Integer equipos) {
        this.equipos = equipos;
    }

    public Integer getFotosEquipos() {
        return fotosEquipos;
    }

    public void setFotosEquipos(Integer fotosEquipos) {
        this.fotosEquipos = fotosEquipos;
    }

    public Integer getReporteFallas() {
        return reporteFallas;
    }

    public void setReporteFallas(Integer reporteFallas) {
        this.reporteFallas = reporteFallas;
    }

    public Integer getCronograma() {
        return cronograma;
    }

    public void setCronograma(Integer cronograma) {
        this.cronograma = cronograma;
    }

    public Integer getActividadesInformeEquipo() {
        return actividadesInformeEquipo;
    }

    public void setActividadesInformeEquipo(Integer actividadesInformeEquipo) {
        this.actividadesInformeEquipo = actividadesInformeEquipo;
    }

    public Integer getInformativo() {
        return informativo;
    }

    public void setInformativo(Integer informativo) {
        this.informativo = informativo;
    }
}

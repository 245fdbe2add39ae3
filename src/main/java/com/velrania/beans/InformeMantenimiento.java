/*
 * Gathers one maintenance report: the phase count and electrical readings taken at the time, their
 * unit labels, free-text findings, the client signer's data, four lists of child records and the
 * Cronograma it belongs to. Every field is set independently through its setter; the bean computes
 * nothing and does not check that the readings filled in match numeroFasesMomento. Only cronograma
 * gets a value at construction, and it can be replaced later.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Maintenance report of one schedule, keyed by the schedule id. The t-lists start null; every
 * caller sets them before adding to them.
 */
public class InformeMantenimiento implements Serializable {
    private static final long serialVersionUID = -2765670983550582840L;

    /**
     * Nullable: a report built with the no-argument constructor has no phase count until one is
     * set.
     */
    private Integer numeroFasesMomento;
    /**
     * Readings are BigDecimal, so they keep the exact decimal they were built from;
     * BigDecimal.equals also compares scale, so 220.0 and 220.00 are unequal, and compareTo must
     * be used to test whether two readings are the same value.
     */
    private BigDecimal voltajeFaseNeutro, voltajeFaseTierra, voltajeNeutroTierra, corrienteFase, voltajeFase1A2,
                       voltajeFase1Tierra, voltajeFase2Tierra, corrienteFase1, corrienteFase2, voltajeFase1A3,
                       voltajeFase2A3, corrienteFase3;
    /**
     * Each voltage reading has a unidades string with the same suffix, e.g. unidadesFase1A2 for
     * voltajeFase1A2, but the current readings corrienteFase to corrienteFase3 have none, so their
     * units are not carried by this bean.
     */
    private String unidadesFaseNeutro, unidadesFaseTierra, unidadesNeutroTierra, unidadesFase1A2, unidadesFase1Tierra,
                   unidadesFase2Tierra, unidadesFase1A3, unidadesFase2A3, observacionesGenerales, recomendaciones,
                   repuestosRequeridos, responsableClienteMomento, firmaClienteMomento, cargoClienteMomento,
                   tSartaCronogramas;
    /**
     * Serializing a report writes these lists with it, so that only succeeds when the list
     * implementation and every element in it are Serializable.
     */
    private List<ActividadMantenimiento> tActividades;
    private List<ActividadNoPreventiva> tActividadesNoPreventivas;
    private List<BateriaMantenimiento> tBaterias;
    private List<MaterialFotografico> tMaterialesFotograficos;
    /**
     * Unlike the nested beans of Equipo, this reference has a setter, so it can be swapped or set
     * to null after construction.
     */
    private Cronograma cronograma;

    /**
     * Building a report also builds a Cronograma, so getCronograma returns a non-null object until
     * setCronograma is given null.
     */
    public InformeMantenimiento(){
        cronograma = new Cronograma();
    }

    public Integer getNumeroFasesMomento() {
        return numeroFasesMomento;
    }

    public void setNumeroFasesMomento(Integer numeroFasesMomento) {
        this.numeroFasesMomento = numeroFasesMomento;
    }

    public BigDecimal getVoltajeFaseNeutro() {
        return voltajeFaseNeutro;
    }

    public void setVoltajeFaseNeutro(BigDecimal voltajeFaseNeutro) {
        this.voltajeFaseNeutro = voltajeFaseNeutro;
    }

    public BigDecimal getVoltajeFaseTierra() {
        return voltajeFaseTierra;
    }

    public void setVoltajeFaseTierra(BigDecimal voltajeFaseTierra) {
        this.voltajeFaseTierra = voltajeFaseTierra;
    }

    public BigDecimal getVoltajeNeutroTierra() {
        return voltajeNeutroTierra;
    }

    public void setVoltajeNeutroTierra(BigDecimal voltajeNeutroTierra) {
        this.voltajeNeutroTierra = voltajeNeutroTierra;
    }

    public BigDecimal getCorrienteFase() {
        return corrienteFase;
    }

    public void setCorrienteFase(BigDecimal corrienteFase) {
        this.corrienteFase = corrienteFase;
    }

    public BigDecimal getVoltajeFase1A2() {
        return voltajeFase1A2;
    }

    public void setVoltajeFase1A2(BigDecimal voltajeFase1A2) {
        this.voltajeFase1A2 = voltajeFase1A2;
    }

    public BigDecimal getVoltajeFase1Tierra() {
        return voltajeFase1Tierra;
    }

    public void setVoltajeFase1Tierra(BigDecimal voltajeFase1Tierra) {
        this.voltajeFase1Tierra = voltajeFase1Tierra;
    }

    public BigDecimal getVoltajeFase2Tierra() {
        return voltajeFase2Tierra;
    }

    public void setVoltajeFase2Tierra(BigDecimal voltajeFase2Tierra) {
        this.voltajeFase2Tierra = voltajeFase2Tierra;
    }

    public BigDecimal getCorrienteFase1() {
        return corrienteFase1;
    }

    public void setCorrienteFase1(BigDecimal corrienteFase1) {
        this.corrienteFase1 = corrienteFase1;
    }

    public BigDecimal getCorrienteFase2() {
        return corrienteFase2;
    }

    public void setCorrienteFase2(BigDecimal corrienteFase2) {
        this.corrienteFase2 = corrienteFase2;
    }

    public BigDecimal getVoltajeFase1A3() {
        return voltajeFase1A3;
    }

    public void setVoltajeFase1A3(BigDecimal voltajeFase1A3) {
        this.voltajeFase1A3 = voltajeFase1A3;
    }

    public BigDecimal getVoltajeFase2A3() {
        return voltajeFase2A3;
    }

    public void setVoltajeFase2A3(BigDecimal voltajeFase2A3) {
        this.voltajeFase2A3 = voltajeFase2A3;
    }

    public BigDecimal getCorrienteFase3() {
        return corrienteFase3;
    }

    public void setCorrienteFase3(BigDecimal corrienteFase3) {
        this.corrienteFase3 = corrienteFase3;
    }

    /**
     * Units pair with readings by name suffix only; nothing keeps a unit and its reading in step,
     * so setting one does not clear or change the other.
     */
    public String getUnidadesFaseNeutro() {
        return unidadesFaseNeutro;
    }

    public void setUnidadesFaseNeutro(String unidadesFaseNeutro) {
        this.unidadesFaseNeutro = unidadesFaseNeutro;
    }

    public String getUnidadesFaseTierra() {
        return unidadesFaseTierra;
    }

    public void setUnidadesFaseTierra(String unidadesFaseTierra) {
        this.unidadesFaseTierra = unidadesFaseTierra;
    }

    public String getUnidadesNeutroTierra() {
        return unidadesNeutroTierra;
    }

    public void setUnidadesNeutroTierra(String unidadesNeutroTierra) {
        this.unidadesNeutroTierra = unidadesNeutroTierra;
    }

    public String getUnidadesFase1A2() {
        return unidadesFase1A2;
    }

    public void setUnidadesFase1A2(String unidadesFase1A2) {
        this.unidadesFase1A2 = unidadesFase1A2;
    }

    public String getUnidadesFase1Tierra() {
        return unidadesFase1Tierra;
    }

    public void setUnidadesFase1Tierra(String unidadesFase1Tierra) {
        this.unidadesFase1Tierra = unidadesFase1Tierra;
    }

    public String getUnidadesFase2Tierra() {
        return unidadesFase2Tierra;
    }

    public void setUnidadesFase2Tierra(String unidadesFase2Tierra) {
        this.unidadesFase2Tierra = unidadesFase2Tierra;
    }

    public String getUnidadesFase1A3() {
        return unidadesFase1A3;
    }

    public void setUnidadesFase1A3(String unidadesFase1A3) {
        this.unidadesFase1A3 = unidadesFase1A3;
    }

    public String getUnidadesFase2A3() {
        return unidadesFase2A3;
    }

    public void setUnidadesFase2A3(String unidadesFase2A3) {
        this.unidadesFase2A3 = unidadesFase2A3;
    }

    public String getObservacionesGenerales() {
        return observacionesGenerales;
    }

    public void setObservacionesGenerales(String observacionesGenerales) {
        this.observacionesGenerales = observacionesGenerales;
    }

    public String getRecomendaciones() {
        return recomendaciones;
    }

    public void setRecomendaciones(String recomendaciones) {
        this.recomendaciones = recomendaciones;
    }

    public String getRepuestosRequeridos() {
        return repuestosRequeridos;
    }

    public void setRepuestosRequeridos(String repuestosRequeridos) {
        this.repuestosRequeridos = repuestosRequeridos;
    }

    public String getResponsableClienteMomento() {
        return responsableClienteMomento;
    }

    public void setResponsableClienteMomento(String responsableClienteMomento) {
        this.responsableClienteMomento = responsableClienteMomento;
    }

    /**
     * Kept as a String like the other client-signer fields; the bean stores whatever text it is
     * given.
     */
    public String getFirmaClienteMomento() {
        return firmaClienteMomento;
    }

    public void setFirmaClienteMomento(String firmaClienteMomento) {
        this.firmaClienteMomento = firmaClienteMomento;
    }

    public String getCargoClienteMomento() {
        return cargoClienteMomento;
    }

    public void setCargoClienteMomento(String cargoClienteMomento) {
        this.cargoClienteMomento = cargoClienteMomento;
    }

    /**
     * Plain text with no parsing here; the bean neither splits nor validates its contents.
     */
    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    /**
     * Returns the stored list itself, so adding to it changes this report; while the field is
     * still null, any call on the result throws NullPointerException.
     */
    public List<ActividadMantenimiento> gettActividades() {
        return tActividades;
    }

    /**
     * Stores the caller's list by reference without copying, so later changes the caller makes to
     * that list show up in this report.
     */
    public void settActividades(List<ActividadMantenimiento> tActividades) {
        this.tActividades = tActividades;
    }

    public List<ActividadNoPreventiva> gettActividadesNoPreventivas() {
        return tActividadesNoPreventivas;
    }

    public void settActividadesNoPreventivas(List<ActividadNoPreventiva> tActividadesNoPreventivas) {
        this.tActividadesNoPreventivas = tActividadesNoPreventivas;
    }

    public List<BateriaMantenimiento> gettBaterias() {
        return tBaterias;
    }

    /**
     * Same by-reference storage as settActividades: the list passed in becomes this report's
     * battery list.
     */
    public void settBaterias(List<BateriaMantenimiento> tBaterias) {
        this.tBaterias = tBaterias;
    }

    public List<MaterialFotografico> gettMaterialesFotograficos() {
        return tMaterialesFotograficos;
    }

    public void settMaterialesFotograficos(List<MaterialFotografico> tMaterialesFotograficos) {
        this.tMaterialesFotograficos = tMaterialesFotograficos;
    }

    /**
     * Returns the live Cronograma; changes made through it change this report's schedule.
     */
    public Cronograma getCronograma() {
        return cronograma;
    }

    /**
     * Accepts any Cronograma, including null, with no check; a null replaces the instance made by
     * the constructor.
     */
    public void setCronograma(Cronograma cronograma) {
        this.cronograma = cronograma;
    }
}

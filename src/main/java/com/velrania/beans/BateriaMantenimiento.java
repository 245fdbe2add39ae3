/*
 * Serializable bean for one battery reading in a report: the battery's number, the voltage and the
 * units text, with tSartaCronogramas and the owning report. The constructor creates an empty
 * report link, which setInformeMantenimiento may later replace.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Voltage reading of one battery in a maintenance report.
 */
public class BateriaMantenimiento implements Serializable {
    private static final long serialVersionUID = -6318204861421624996L;

    private Integer id, numeroBateria;
    /**
     * BigDecimal keeps the reading as given, so a value such as 12.60 keeps its two decimals
     * rather than becoming a binary approximation.
     */
    private BigDecimal voltaje;
    /**
     * Units are stored as free text beside the number; nothing here converts or checks them.
     */
    private String unidades, tSartaCronogramas;
    private InformeMantenimiento informeMantenimiento;

    public BateriaMantenimiento(){
        informeMantenimiento = new InformeMantenimiento();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNumeroBateria() {
        return numeroBateria;
    }

    public void setNumeroBateria(Integer numeroBateria) {
        this.numeroBateria = numeroBateria;
    }

    public BigDecimal getVoltaje() {
        return voltaje;
    }

    public void setVoltaje(BigDecimal voltaje) {
        this.voltaje = voltaje;
    }

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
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

    public void setInformeMantenimiento(InformeMantenimiento informeMantenimiento) {
        this.informeMantenimiento = informeMantenimiento;
    }
}

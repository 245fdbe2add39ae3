/*
 * Pairs one downloaded photo's id and caption with its encoded image text and the Equipo it
 * belongs to; the id stays null until set.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Photo of an equipment item as downloaded; tFotoDecodificada holds the Base64 text received.
 */
public class FotoEquipo implements Serializable {
    private static final long serialVersionUID = -460589307238722493L;

    private Integer id;
    private String leyenda, tFotoDecodificada;
    private Equipo equipo;

    /**
     * Creates its own Equipo, which has no setter, so callers fill the equipment in place through
     * getEquipo.
     */
    public FotoEquipo(){
        equipo = new Equipo();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLeyenda() {
        return leyenda;
    }

    public void setLeyenda(String leyenda) {
        this.leyenda = leyenda;
    }

    public String gettFotoDecodificada() {
        return tFotoDecodificada;
    }

    public void settFotoDecodificada(String tFotoDecodificada) {
        this.tFotoDecodificada = tFotoDecodificada;
    }

    public Equipo getEquipo() {
        return equipo;
    }
}

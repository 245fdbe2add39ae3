/*
 * Holds one photo of a maintenance report as raw bytes, together with its title, a
 * tSartaCronogramas text field and the report it belongs to. Construction builds a new
 * InformeMantenimiento, which in turn builds a Cronograma; the report has no setter, so callers
 * fill it in place through getInformeMantenimiento.
 */
package com.velrania.beans;

import java.io.Serializable;

/**
 * Photo attached to a maintenance report.
 */
public class MaterialFotografico implements Serializable {
    private static final long serialVersionUID = 8628559007031691034L;

    private Integer id;
    private String titulo, tSartaCronogramas;
    private byte[] archivo;
    private InformeMantenimiento informeMantenimiento;

    public MaterialFotografico(){
        informeMantenimiento = new InformeMantenimiento();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    /**
     * Returns the stored array itself, so writing into it alters this photo's bytes.
     */
    public byte[] getArchivo() {
        return archivo;
    }

    public void setArchivo(byte[] archivo) {
        this.archivo = archivo;
    }

    public InformeMantenimiento getInformeMantenimiento() {
        return informeMantenimiento;
    }
}

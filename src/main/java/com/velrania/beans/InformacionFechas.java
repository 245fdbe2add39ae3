/*
 * Serializable pair of nullable dates, ultimaDescarga and ultimoEnvio, set and read only through
 * plain setters and getters with no checks.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.util.Date;

public class InformacionFechas implements Serializable {
    /**
     * Keeps serialized instances compatible while the two fields stay as they are.
     */
    private static final long serialVersionUID = -5352796575492160003L;

    private Date ultimaDescarga, ultimoEnvio;

    public InformacionFechas(){}

    public Date getUltimaDescarga() {
        return ultimaDescarga;
    }

    public void setUltimaDescarga(Date ultimaDescarga) {
        this.ultimaDescarga = ultimaDescarga;
    }

    public Date getUltimoEnvio() {
        return ultimoEnvio;
    }

    public void setUltimoEnvio(Date ultimoEnvio) {
        this.ultimoEnvio = ultimoEnvio;
    }
}

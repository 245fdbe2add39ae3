/*
 * Holds one notification's id, title, body, read flag and sent and received timestamps as plain
 * fields with no checks.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Push notification stored on the device; leido is "S" or "N".
 */
public class Notificacion implements Serializable {
    private static final long serialVersionUID = 3013323058308313736L;

    private Integer id;
    private String title, body, leido;
    /**
     * java.util.Date is mutable and the getters return the stored object, so changing a returned
     * Date changes this notification.
     */
    private Date fechaHoraEnviado, fechaHoraRecibido;

    /**
     * Leaves every field null, leido included, so code comparing leido with "S" or "N" must also
     * handle null.
     */
    public Notificacion(){}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLeido() {
        return leido;
    }

    public void setLeido(String leido) {
        this.leido = leido;
    }

    public Date getFechaHoraEnviado() {
        return fechaHoraEnviado;
    }

    public void setFechaHoraEnviado(Date fechaHoraEnviado) {
        this.fechaHoraEnviado = fechaHoraEnviado;
    }

    public Date getFechaHoraRecibido() {
        return fechaHoraRecibido;
    }

    public void setFechaHoraRecibido(Date fechaHoraRecibido) {
        this.fechaHoraRecibido = fechaHoraRecibido;
    }
}

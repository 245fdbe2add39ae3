/*
 * Serializable bean for one scheduled visit: its dates, tolerance, cost, state, maintenance type
 * and report version, plus the linked equipment, fault report and technician. The constructor
 * creates all three linked beans, so a fresh instance can serve as a query filter at once, as
 * CronogramaActivity does by setting only the technician and leaving every other field null. The
 * returned instances are then filtered in memory and drawn row by row, and the chosen one is
 * serialized into the next screen's extras.
 */
package com.velrania.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Scheduled visit. Travels in Bundles (also inside a list), so every nested bean is Serializable.
 * t-fields are filters or results of queries and of the send to the server; checked marks the row
 * in the send list.
 */
public class Cronograma implements Serializable {
    /**
     * Fixed serialization id; since instances travel in Bundles, changing it makes copies written
     * before the change unreadable.
     */
    private static final long serialVersionUID = 5550002303837182850L;

    /**
     * The list uses id to show origin: values above IConstantes.MINIMO_ID_LOCAL get the server
     * label and the rest the app label, so an id of -3 shows as created in the app and an id of 15
     * as from the server.
     */
    private Integer id, duracion, holgura, versionReporte, tNuevoId, tDiasEnvioServidor;
    private BigDecimal costo;
    /**
     * estado is matched against four IConstantes states, each with its own label; any other value
     * leaves the row with no icon and an empty state text.
     */
    private String estado, tipoMantenimiento, tAtencionRapida, tPosibleEnvio, tSartaCronogramas, tConcepto, tSolucion,
                   tEliminadoEspecial;
    /**
     * fechaHastaHolgura decides the current filter, compared as yyyy-MM-dd text with today, so a
     * visit whose window ends today at any hour still counts as current; the list also shows
     * fechaProgramacion with holgura and the window from fechaDesdeHolgura to fechaHastaHolgura.
     */
    private Date fechaProgramacion, fechaDesdeHolgura, fechaHastaHolgura, fechaHoraAtencion, fechaHoraAprobacionCliente,
                 fechaEnvioServidor;
    /**
     * Primitive, so it starts false on every new instance.
     */
    private boolean checked;
    private Equipo equipo;
    /**
     * Before an instance goes into a screen's extras, the list clears the file bytes of this fault
     * report on the instance itself.
     */
    private ReporteFalla reporteFalla;
    private Tecnico tecnico;

    public Cronograma(){
        equipo = new Equipo();
        reporteFalla = new ReporteFalla();
        tecnico = new Tecnico();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDuracion() {
        return duracion;
    }

    public void setDuracion(Integer duracion) {
        this.duracion = duracion;
    }

    public Integer getHolgura() {
        return holgura;
    }

    public void setHolgura(Integer holgura) {
        this.holgura = holgura;
    }

    public Integer getVersionReporte() {
        return versionReporte;
    }

    public void setVersionReporte(Integer versionReporte) {
        this.versionReporte = versionReporte;
    }

    public Integer gettNuevoId() {
        return tNuevoId;
    }

    public void settNuevoId(Integer tNuevoId) {
        this.tNuevoId = tNuevoId;
    }

    public Integer gettDiasEnvioServidor() {
        return tDiasEnvioServidor;
    }

    public void settDiasEnvioServidor(Integer tDiasEnvioServidor) {
        this.tDiasEnvioServidor = tDiasEnvioServidor;
    }

    public BigDecimal getCosto() {
        return costo;
    }

    public void setCosto(BigDecimal costo) {
        this.costo = costo;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTipoMantenimiento() {
        return tipoMantenimiento;
    }

    public void setTipoMantenimiento(String tipoMantenimiento) {
        this.tipoMantenimiento = tipoMantenimiento;
    }

    public String gettAtencionRapida() {
        return tAtencionRapida;
    }

    public void settAtencionRapida(String tAtencionRapida) {
        this.tAtencionRapida = tAtencionRapida;
    }

    public String gettPosibleEnvio() {
        return tPosibleEnvio;
    }

    public void settPosibleEnvio(String tPosibleEnvio) {
        this.tPosibleEnvio = tPosibleEnvio;
    }

    public String gettSartaCronogramas() {
        return tSartaCronogramas;
    }

    public void settSartaCronogramas(String tSartaCronogramas) {
        this.tSartaCronogramas = tSartaCronogramas;
    }

    public String gettConcepto() {
        return tConcepto;
    }

    public void settConcepto(String tConcepto) {
        this.tConcepto = tConcepto;
    }

    public String gettSolucion() {
        return tSolucion;
    }

    public void settSolucion(String tSolucion) {
        this.tSolucion = tSolucion;
    }

    public String gettEliminadoEspecial() {
        return tEliminadoEspecial;
    }

    public void settEliminadoEspecial(String tEliminadoEspecial) {
        this.tEliminadoEspecial = tEliminadoEspecial;
    }

    public Date getFechaProgramacion() {
        return fechaProgramacion;
    }

    public void setFechaProgramacion(Date fechaProgramacion) {
        this.fechaProgramacion = fechaProgramacion;
    }

    public Date getFechaDesdeHolgura() {
        return fechaDesdeHolgura;
    }

    public void setFechaDesdeHolgura(Date fechaDesdeHolgura) {
        this.fechaDesdeHolgura = fechaDesdeHolgura;
    }

    public Date getFechaHastaHolgura() {
        return fechaHastaHolgura;
    }

    public void setFechaHastaHolgura(Date fechaHastaHolgura) {
        this.fechaHastaHolgura = fechaHastaHolgura;
    }

    public Date getFechaHoraAtencion() {
        return fechaHoraAtencion;
    }

    public void setFechaHoraAtencion(Date fechaHoraAtencion) {
        this.fechaHoraAtencion = fechaHoraAtencion;
    }

    public Date getFechaHoraAprobacionCliente() {
        return fechaHoraAprobacionCliente;
    }

    public void setFechaHoraAprobacionCliente(Date fechaHoraAprobacionCliente) {
        this.fechaHoraAprobacionCliente = fechaHoraAprobacionCliente;
    }

    public Date getFechaEnvioServidor() {
        return fechaEnvioServidor;
    }

    public void setFechaEnvioServidor(Date fechaEnvioServidor) {
        this.fechaEnvioServidor = fechaEnvioServidor;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Equipo getEquipo() {
        return equipo;
    }

    public void setEquipo(Equipo equipo) {
        this.equipo = equipo;
    }

    public ReporteFalla getReporteFalla() {
        return reporteFalla;
    }

    public void setReporteFalla(ReporteFalla reporteFalla) {
        this.reporteFalla = reporteFalla;
    }

    public Tecnico getTecnico() {
        return tecnico;
    }

    /**
     * The query filter in CronogramaActivity passes here the technician received in its extras,
     * which is null when that extra was absent.
     */
    public void setTecnico(Tecnico tecnico) {
        this.tecnico = tecnico;
    }
}

/*
 * Carries one recorded position for a service as plain text: BuscarServico fills one per service
 * being worked on, all with the same coordinates and time, and saves each through
 * NotificacaoRotaServicoDB.
 */
package com.draverel.model;

/**
 * One point of a service route (NotificacaoRotaServicoDB), sent to the server by
 * ControleNotificacaoRotaServico.
 */
public class NotificacaoRotaServico {

    private String idProfissional;
    private String idServico;
    /**
     * Latitude and longitude arrive as the text of String.valueOf of a double, so a reader must
     * parse them back to compute with them.
     */
    private String la;
    private String lo;
    private String data;

    public NotificacaoRotaServico() {
    }

    public String getIdProfissional() {
        return idProfissional;
    }

    public void setIdProfissional(String idProfissional) {
        this.idProfissional = idProfissional;
    }

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public String getLa() {
        return la;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public String getLo() {
        return lo;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Holds one log record as a mutable bean: the no-argument constructor leaves id at 0 and every
 * text field null, and each field is then read or written only through its own getter and setter,
 * with no checks or conversion.
 */
package com.draverel.model;

/**
 * One row of the logs table in bancologs.db (LogDB), sent to the server by ControleLogsApp.
 */
public class Logs {

    /**
     * The only numeric field; the ids of courier and service, the date and the flags are all kept
     * as text.
     */
    private int id;
    private String log;
    private String idMotoboy;
    private String idServico;
    /**
     * Held exactly as given; nothing here parses or checks its format.
     */
    private String data;
    private String menu;
    private String status;
    private String ativo;

    public Logs() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getIdMotoboy() {
        return idMotoboy;
    }

    public void setIdMotoboy(String idMotoboy) {
        this.idMotoboy = idMotoboy;
    }

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }
}

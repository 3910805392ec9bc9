package com.draverel.model;

/**
 * A service in progress as ProfChegueiAutomatico sees it: its id and the entrega statusApp
 * (null while it waits for pickup, "E" once collected).
 */
public class Servico {

    private String idServico;
    private String statusApp;

    public Servico() {
    }

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public String getStatusApp() {
        return statusApp;
    }

    public void setStatusApp(String statusApp) {
        this.statusApp = statusApp;
    }
}

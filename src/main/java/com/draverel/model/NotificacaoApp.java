package com.draverel.model;

/**
 * One row of the notificacaoApp table (NotificacaoAppDB): an arrival notification already shown
 * for a service and address. The fields stay null until set.
 */
public class NotificacaoApp {

    private String idServico;
    private String idEndereco;
    private String status;

    public NotificacaoApp() {
    }

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public String getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(String idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

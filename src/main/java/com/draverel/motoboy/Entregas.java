/*
 * Holds one entrega row as five string fields filled through setters. Only the service id has a
 * getter, so the description, status, pickup flag and finish time set here are not read back
 * within this class.
 */
package com.draverel.motoboy;

/**
 * One row of the old-style entrega table, as listed by Coletar.
 */
public class Entregas {
    private String idServico;
    private String descricao;
    private String status;
    private String coletado;
    private String horaFinalizado;

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setColetado(String coletado) {
        this.coletado = coletado;
    }

    public void setHoraFinalizado(String horaFinalizado) {
        this.horaFinalizado = horaFinalizado;
    }
}

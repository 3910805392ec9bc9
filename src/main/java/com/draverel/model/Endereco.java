package com.draverel.model;

/**
 * An address the professional has not reached yet, as ProfChegueiAutomatico sees it: la and lo
 * are the address coordinates, ponto its street and number (only logged).
 */
public class Endereco {

    private String idServico;
    private String idEndereco;
    private String la;
    private String lo;
    private String ponto;

    public Endereco() {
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

    public String getPonto() {
        return ponto;
    }

    public void setPonto(String ponto) {
        this.ponto = ponto;
    }
}

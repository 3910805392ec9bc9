package com.draverel.buscarEntrega;

/**
 * A message for the professional carried by the poll reply. identificacao says what it is
 * ("0" = no message, msgInfo, deletarEntrega, msgConfigApp, ...) and texto carries its content;
 * id and texto are never null.
 */
public class MensagemMotoboy {

    private String id;
    private String identificacao;
    private String texto;
    private String alerta;

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }

    public String getTexto() {
        return texto == null ? "" : texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getAlerta() {
        return alerta;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }
}

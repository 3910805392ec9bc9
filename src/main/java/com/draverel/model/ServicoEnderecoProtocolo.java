package com.draverel.model;

/**
 * One protocol taken at an address (ServicoEnderecoProtocoloDB): tipo "Q" holds the text read
 * from a QR or bar code, tipo "F" a photo in base64.
 */
public class ServicoEnderecoProtocolo {

    private int id;
    private int idServico;
    private int idEndereco;
    private String texto;
    private String data;
    private String tipo;

    public ServicoEnderecoProtocolo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdServico() {
        return idServico;
    }

    public void setIdServico(int idServico) {
        this.idServico = idServico;
    }

    public int getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(int idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}

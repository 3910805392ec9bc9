/*
 * Plain holder with getters and setters and no logic: values are stored as given, with no parsing
 * or validation.
 */
package com.draverel.model;

/**
 * One row of the entregasLog table (EntregasLogDB): the position saved when the professional
 * pressed "cheguei" or "finalizar" at an address.
 */
public class EntregasLog {

    /**
     * Only the id is numeric. The coordinates and the distance are kept as text, so any number
     * parsing is left to the code that reads them.
     */
    private int id;
    private String texto;
    private String idServico;
    private String idEndereco;
    private String menu;
    /**
     * Latitude and longitude as strings; this class applies no range check and accepts null.
     */
    private String lat;
    private String longt;
    private String descricao;
    /**
     * Text as given; this class does no unit conversion or formatting.
     */
    private String distancia;

    /**
     * After this constructor every String field is null and id is 0 until the setters run.
     */
    public EntregasLog() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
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

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLongt() {
        return longt;
    }

    public void setLongt(String longt) {
        this.longt = longt;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }
}

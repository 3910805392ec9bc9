/*
 * Carries a service as eighteen String fields with plain getters and setters and no defaults.
 * LerXml.lerXmlServico sets seventeen of them from the servico element, each to its trimmed text
 * or to null when the child is missing or blank. statusApp is the one field it never sets. When
 * the reply has no servico, every getter returns null, so a caller comparing cotacao or status
 * must put the constant first or test for null.
 */
package com.draverel.buscarEntrega;

/**
 * One service (a row of the local "entrega" table), as read from the poll reply by LerXml and
 * as stored and read back by the dao classes. A field the reply does not carry stays null.
 */
public class ServicoXml {

    private String id;
    private String cotacao;
    /**
     * The text "0" and null are two different states: "0" came from the reply, while null means
     * the element was absent or blank.
     */
    private String valor;
    private String valorNegociado;
    private String mototaxi;
    private String status;
    private String notificar;
    private String tipoAlertaHoraChega;
    private String urgente;
    private String tipoServico;
    /**
     * A number kept as text; nothing here parses it, so a bad value only fails where a caller
     * converts it.
     */
    private String tempoNotificacaoAntesColeta;
    private String tipoAlerta;
    private String urgencia;
    /**
     * Never filled from the reply, so a ServicoXml fresh from LerXml has it null. Its value comes
     * only from the local entrega row, and servicoLiberarApp clears that column.
     */
    private String statusApp;
    private String descricao;
    private String solicitante;
    private String telefoneSolicitante;
    private String telefoneSecundario;

    public String getId() {
        // Null when the reply had no servico or an empty id, so it cannot be used as a key without
        // a check.
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCotacao() {
        return cotacao;
    }

    public void setCotacao(String cotacao) {
        this.cotacao = cotacao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getValorNegociado() {
        return valorNegociado;
    }

    public void setValorNegociado(String valorNegociado) {
        this.valorNegociado = valorNegociado;
    }

    public String getMototaxi() {
        return mototaxi;
    }

    public void setMototaxi(String mototaxi) {
        this.mototaxi = mototaxi;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNotificar() {
        return notificar;
    }

    public void setNotificar(String notificar) {
        this.notificar = notificar;
    }

    public String getTipoAlertaHoraChega() {
        return tipoAlertaHoraChega;
    }

    public void setTipoAlertaHoraChega(String tipoAlertaHoraChega) {
        this.tipoAlertaHoraChega = tipoAlertaHoraChega;
    }

    public String getUrgente() {
        return urgente;
    }

    public void setUrgente(String urgente) {
        this.urgente = urgente;
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public String getTempoNotificacaoAntesColeta() {
        return tempoNotificacaoAntesColeta;
    }

    public void setTempoNotificacaoAntesColeta(String tempoNotificacaoAntesColeta) {
        this.tempoNotificacaoAntesColeta = tempoNotificacaoAntesColeta;
    }

    public String getTipoAlerta() {
        return tipoAlerta;
    }

    public void setTipoAlerta(String tipoAlerta) {
        this.tipoAlerta = tipoAlerta;
    }

    public String getUrgencia() {
        return urgencia;
    }

    public void setUrgencia(String urgencia) {
        this.urgencia = urgencia;
    }

    public String getStatusApp() {
        return statusApp;
    }

    public void setStatusApp(String statusApp) {
        this.statusApp = statusApp;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    public String getTelefoneSolicitante() {
        return telefoneSolicitante;
    }

    public void setTelefoneSolicitante(String telefoneSolicitante) {
        this.telefoneSolicitante = telefoneSolicitante;
    }

    public String getTelefoneSecundario() {
        return telefoneSecundario;
    }

    public void setTelefoneSecundario(String telefoneSecundario) {
        this.telefoneSecundario = telefoneSecundario;
    }
}

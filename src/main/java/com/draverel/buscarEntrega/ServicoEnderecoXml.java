/*
 * Holds one address as plain strings, with no checks or conversion. LerXml.lerEndereco fills every
 * field except idServico and tipo from the child elements of coleta or of an entregas endereco,
 * each one set to its trimmed text or to null when missing or blank. Only getIdEndereco and
 * getResponsavel turn null into "". Every other getter can return null, so callers must test for
 * it before use.
 */
package com.draverel.buscarEntrega;

/**
 * One address of a service (a row of the local "endereco" table): the pickup (tipo "C") or a
 * delivery (tipo "E"). idEndereco is "" when there is no address, and responsavel is never null
 * because the screens test it with contains("retorno"). horaChegou stays null until the
 * professional has arrived.
 */
public class ServicoEnderecoXml {

    /**
     * LerXml never sets this field or tipo, so both stay null on an address just read from the
     * reply.
     */
    private String idServico;
    /**
     * Stored exactly as given, null included; the swap to "" happens only in the getter, so
     * setting null is allowed.
     */
    private String idEndereco;
    private String tipo;
    private String rua;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String responsavel;
    private String horaChegou;
    /**
     * Coordinates as decimal text; nothing here parses them, so a bad value only shows up where a
     * caller converts it.
     */
    private String la;
    private String lo;
    private String codigo;
    private String opcao;

    public String getIdServico() {
        return idServico;
    }

    public void setIdServico(String idServico) {
        this.idServico = idServico;
    }

    public String getIdEndereco() {
        // An address built with no coleta element returns "" here rather than null, so a test for
        // no pickup cannot throw.
        return idEndereco == null ? "" : idEndereco;
    }

    public void setIdEndereco(String idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getResponsavel() {
        return responsavel == null ? "" : responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    public String getHoraChegou() {
        return horaChegou;
    }

    public void setHoraChegou(String horaChegou) {
        this.horaChegou = horaChegou;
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

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getOpcao() {
        return opcao;
    }

    public void setOpcao(String opcao) {
        this.opcao = opcao;
    }
}

/*
 * Builds each endpoint by appending a .php path to getDominio, so changing the server property
 * moves all of them together. Each instance keeps the value it read when built, so a new Url is
 * needed to see a changed property.
 */
package com.draverel.motoboy;

/**
 * Addresses of the company server. The server is a setting: the system property
 * "draverel.servidor" (host:port), read each time an Url is created; "localhost:8080" when unset.
 */
public class Url {

    private static final String SERVIDOR_PADRAO = "localhost:8080";

    private final String servidor;

    public Url() {
        this.servidor = System.getProperty("draverel.servidor", SERVIDOR_PADRAO);
    }

    /** The host name without the port. */
    public String getHost() {
        int p = servidor.indexOf(':');
        // With no colon the whole value is the host. For example, "localhost:8080" gives
        // "localhost".
        return p >= 0 ? servidor.substring(0, p) : servidor;
    }

    /** Base address, without a trailing "/". */
    public String getDominio() {
        return "http://" + servidor;
    }

    public String getTemHttps() {
        return "N";
    }

    /** Host and path without a scheme: the caller adds it. */
    public String getUrlPoliticaPrivacidade() {
        // Unlike the other addresses this one has no scheme: by default it is
        // "localhost:8080/politicaPrivacidade.php".
        return servidor + "/politicaPrivacidade.php";
    }

    public String getUrlPostLogar() {
        // Each endpoint getter rebuilds its string on every call; none of them is cached.
        return getDominio() + "/logar.php";
    }

    public String getUrlPostVerificaOS() {
        return getDominio() + "/verificaOS.php";
    }

    public String getUrlPostStatusMotoboyAlterar() {
        return getDominio() + "/statusMotoboyAlterar.php";
    }

    /**
     * FotoDocumentoCadastro posts to this address, adding a token query parameter itself.
     */
    public String getUploadFoto() {
        return getDominio() + "/uploadFoto.php";
    }

    public String getUploadProtocolo() {
        return getDominio() + "/uploadProtocolo.php";
    }

    public String getConfigApp() {
        return getDominio() + "/configApp.php";
    }

    public String getConfigAppCancelar() {
        return getDominio() + "/configAppCancelar.php";
    }

    public String getUrlPostEntregasAbertas() {
        return getDominio() + "/entregasAbertas.php";
    }

    public String geturlPostConfirmarServicoApp() {
        return getDominio() + "/confirmarServicoApp.php";
    }

    public String getUrlPostRealizou() {
        return getDominio() + "/realizou.php";
    }

    public String getUrlPostRecebeServicoEnderecoProtocolo() {
        return getDominio() + "/recebeServicoEnderecoProtocolo.php";
    }

    public String getJaFezFinalizarOS() {
        return getDominio() + "/finalizarOS.php";
    }

    public String getJaFezFinalizarEnd() {
        return getDominio() + "/finalizarEnd.php";
    }

    public String getUrlPostCancelamentoApp() {
        return getDominio() + "/cancelamentoApp.php";
    }

    public String getUrlPostResponderSimServico() {
        return getDominio() + "/responderSimServico.php";
    }

    public String getUrlPostResponderCotacaoCliente() {
        return getDominio() + "/responderCotacaoCliente.php";
    }

    public String getPerfilProf() {
        return getDominio() + "/perfilProf.php";
    }

    public String getFotosDocs() {
        return getDominio() + "/fotosDocs.php";
    }

    public String getRelatorios() {
        // RelatorioActivity loads this page with idMotoboy and tokenAut appended as query
        // parameters.
        return getDominio() + "/relatorios.php";
    }

    public String getAssinatura() {
        return getDominio() + "/assinatura.php";
    }
}

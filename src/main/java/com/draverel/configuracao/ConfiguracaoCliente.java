package com.draverel.configuracao;

/**
 * Fixed settings of this build: the client nickname, the server domain pattern, the app version
 * and the action bar colour.
 */
public class ConfiguracaoCliente {

    /** Client nickname; also a regex that must find a match in the package name. */
    public String getNomeCliente() {
        return "draverel";
    }

    /** Regex that the server address (Url.getDominio and Url.getHost) must contain. */
    public String getDominio() {
        return "localhost";
    }

    public String getVersaoApp() {
        return "7.2";
    }

    public String getCorActionBar() {
        return "#1565C0";
    }
}

package com.draverel.configuracao;

import android.content.Context;

/**
 * Labels of the delivery screen buttons and the title and text of the new service notification.
 * Each is a prefs value (set through the server's general config), with a default when unset.
 */
public class NomeBotao {
    private static final String PREFS_PRIVATE = "PREFS_PRIVATE";
    private final Context contexto;

    public NomeBotao(Context contexto) {
        this.contexto = contexto;
    }

    /** Label of the button that finishes the address (pickup or delivery). */
    public String getBotaoColetar() {
        return recupera("nomeBotaoColetar", "Finalizar");
    }

    /** Label of the arrival button. */
    public String getBotaoIniciar() {
        return recupera("nomeBotaoIniciar", "Cheguei");
    }

    public String getBotaoQRCode() {
        return recupera("nomeBotaoQRCode", "QR Code");
    }

    public String getTituloNotificacao() {
        return recupera("titulonotif", "Nova entrega");
    }

    public String getSubtituloNotificacao() {
        return recupera("subtitulonotif", "Você tem um novo serviço");
    }

    private String recupera(String chave, String padrao) {
        String valor = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE).getString(chave, padrao);
        if (valor == null || "".equals(valor)) {
            return padrao;
        }
        return valor;
    }
}

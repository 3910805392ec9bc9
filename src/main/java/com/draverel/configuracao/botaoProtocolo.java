package com.draverel.configuracao;

import android.content.Context;

/**
 * Whether the delivery screen shows the "Foto Protocolo" button: "S" or "N", from prefs
 * "botaoProtocolo".
 */
public class botaoProtocolo {
    private final Context contexto;

    public botaoProtocolo(Context contexto) {
        this.contexto = contexto;
    }

    public String getBotaoProtocoloEixbe() {
        return contexto.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("botaoProtocolo", "S");
    }
}

package com.draverel.configuracao;

import android.content.Context;

/**
 * Whether the delivery screen shows the "cheguei" (arrived) button before an address can be
 * finished: "S" or "N", from prefs "botaoChegueiEndereco".
 */
public class BotaoChegueiEndereco {
    private final Context contexto;

    public BotaoChegueiEndereco(Context contexto) {
        this.contexto = contexto;
    }

    public String getBotaoChegueiEndereco() {
        return contexto.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("botaoChegueiEndereco", "S");
    }
}

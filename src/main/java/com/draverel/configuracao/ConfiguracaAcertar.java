package com.draverel.configuracao;

import android.content.Context;

/**
 * Whether the "acertar" (settle) step is on: "S" or "N", from prefs "botaoAcertar". With "S" an
 * address whose opcao is receive (R or T) cannot be finished directly.
 */
public class ConfiguracaAcertar {
    private final Context contexto;

    public ConfiguracaAcertar(Context contexto) {
        this.contexto = contexto;
    }

    public String getBotaoAcertar() {
        return contexto.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("botaoAcertar", "N");
    }
}

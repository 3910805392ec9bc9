package com.draverel.configuracao;

import android.content.Context;

/**
 * Whether the button that finishes an address is shown: "S" or "N". Starts from prefs
 * "botaoColetar"; setBotaoColetar overrides it for this instance only (a per-category setting).
 */
public class BotaoColetar {
    private String botaoColetar;

    public BotaoColetar(Context contexto) {
        this.botaoColetar = contexto.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("botaoColetar", "S");
    }

    public String getBotaoColetar() {
        return botaoColetar;
    }

    public void setBotaoColetar(String botaoColetar) {
        this.botaoColetar = botaoColetar;
    }
}

package com.draverel.megaboys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the background search, kept in "PREFS_PRIVATE". A missing string reads back as
 * its own key name.
 */
public class GravaPreferencias {

    private static final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /** Seconds between two runs of the background search when nothing was stored. */
    private static final int TEMPO_RODAR_ENTREGA_PADRAO = 30;

    Context contexto;

    public GravaPreferencias(Context contexto) {
        this.contexto = contexto;
    }

    private SharedPreferences prefs() {
        return contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
    }

    public String RecuperaPreferencias(String key) {
        return prefs().getString(key, key);
    }

    public void GravaPreferencias(String key, String valor) {
        prefs().edit().putString(key, valor).commit();
    }

    public int RecuperaPreferenciasIntnumeroVezesBuscouMensagem() {
        return prefs().getInt("numeroVezesBuscouMensagem", 0);
    }

    public void gravaPreferenciasIntnumeroVezesBuscouMensagem(int numero) {
        prefs().edit().putInt("numeroVezesBuscouMensagem", numero).commit();
    }

    public int RecuperaPreferenciastempoRodarEntrega() {
        return prefs().getInt("tempoRodarEntrega", TEMPO_RODAR_ENTREGA_PADRAO);
    }
}

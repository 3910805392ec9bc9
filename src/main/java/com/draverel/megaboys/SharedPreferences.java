/*
 * Wraps the PREFS_PRIVATE preferences file, the same file NotificationUtils and TokenFirebase
 * open, to read, write and remove string values by key.
 */
package com.draverel.megaboys;

import android.content.Context;

public class SharedPreferences {
    Context contexto = null;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    private android.content.SharedPreferences sharedPreferences;

    public SharedPreferences(Context pcontexto) {
        this.contexto = pcontexto;
    }

    /**
     * Returns "" for a missing key.
     */
    public String RecuperaPreferencias(String NOME) {
        String valor;
        sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        valor = sharedPreferences.getString(NOME, "");

        sharedPreferences = null;
        return valor;
    }

    /**
     * Stores any key with a synchronous commit and returns true without checking commit's result.
     */
    public boolean GravaPreferenciasImeiCelular(String NOME,String VALOR) {
        sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
         android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NOME, VALOR);
       editor.commit();


        return true;
    }
    /**
     * Returns commit's result, true once the removal has been saved.
     */
    public Boolean deletaPreferencia(String NOME) {
        Boolean limpo = false;
        sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        limpo = sharedPreferences.edit().remove(NOME).commit();

        sharedPreferences = null;
        return limpo;
    }

}

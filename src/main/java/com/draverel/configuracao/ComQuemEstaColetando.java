package com.draverel.configuracao;

import android.content.Context;

/**
 * Whether the name of the person handing over a pickup must be typed: "O" (obrigatório) or "N",
 * from prefs "nomePessoaColetando".
 */
public class ComQuemEstaColetando {

    public String nomePessoaColetandoObrigatorio(Context contexto) {
        return contexto.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("nomePessoaColetando", "N");
    }
}

package com.draverel.controller;

import android.content.Context;
import android.net.ConnectivityManager;

public class ControleStatusConexao {
    Context contexto;

    public ControleStatusConexao(Context contexto) {
        this.contexto = contexto;
    }

    public boolean statusConexao() {

        ConnectivityManager gerenciadorRede = (ConnectivityManager) contexto
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (gerenciadorRede.getNetworkInfo(0) != null && gerenciadorRede.getNetworkInfo(0).isConnected()) {
            return true;
        } else if (gerenciadorRede.getNetworkInfo(1).isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}

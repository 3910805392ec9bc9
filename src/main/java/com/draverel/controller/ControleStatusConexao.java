/*
 * Reports whether the device has a connected mobile or Wi-Fi network by asking ConnectivityManager
 * about each network type.
 */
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

        // Mobile is checked first and may be absent on devices without a radio, hence the null
        // check. Wi-Fi decides otherwise, and any other network type counts as offline.
        if (gerenciadorRede.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && gerenciadorRede.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
            return true;
        } else if (gerenciadorRede.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}

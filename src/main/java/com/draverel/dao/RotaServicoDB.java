package com.draverel.dao;

import android.content.Context;

/**
 * The route points of a service under the name used by BuscarEntrega and
 * ControleEntregarEntrega: the same notificacaoRotaServico table of bancoNotifRotaServico.db as
 * NotificacaoRotaServicoDB.
 */
public class RotaServicoDB extends NotificacaoRotaServicoDB {

    public RotaServicoDB(Context context) {
        super(context);
    }
}

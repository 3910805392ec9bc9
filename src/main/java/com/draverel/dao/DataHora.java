package com.draverel.dao;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current time as text for the local tables and the server. Both formats are fixed width, so
 * they compare correctly as strings (entrega.tempoNotificar is compared with retornaHoraAtual).
 */
public class DataHora {

    Context contexto;

    public DataHora(Context context) {
        this.contexto = context;
    }

    /**
     * Hour and minute, e.g. "08:05".
     */
    public String retornaHoraAtual() {
        SimpleDateFormat formato = new SimpleDateFormat("HH:mm");
        return formato.format(new Date());
    }

    /**
     * Date and time, e.g. "2020-09-24 08:05:31".
     */
    public String retornaDataHoraAtual() {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formato.format(new Date());
    }
}

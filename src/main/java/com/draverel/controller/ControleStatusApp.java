/*
 * Reads the time recorded for the background service from the validarService table of the local
 * motoboyM.db database.
 */
package com.draverel.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ControleStatusApp {
    Context contexto;

    public ControleStatusApp(Context contexto) {
        this.contexto = contexto;
    }

    //retorna a hora do serviço em segundo plano.
    public String buscarHoraServiceSegundoPlano() {
        String retorno = null;
        SQLiteDatabase bd = null;
        Cursor consulta = null;
        try {
            bd = contexto.openOrCreateDatabase("motoboyM.db", Context.MODE_PRIVATE, null);
            consulta = bd.rawQuery("SELECT * FROM validarService", null);

            String statusMotoboy = "";
            // Each row overwrites the result, so the hora of the last row read is returned; no
            // rows or any error gives null. The status column is read only for the log.
            while (consulta.moveToNext()) {
                statusMotoboy = consulta.getString(consulta.getColumnIndex("status"));
                retorno = consulta.getString(consulta.getColumnIndex("hora"));
                Log.d(" status / hora = ", statusMotoboy + retorno);

            }
        } catch (Exception err) {

        } finally {
            // Closing in finally releases the cursor and the database even when the query fails.
            if (consulta != null) consulta.close();
            if (bd != null) bd.close();
        }
        return retorno;
    }


}

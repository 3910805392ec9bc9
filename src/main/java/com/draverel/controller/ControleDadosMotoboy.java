/*
 * Reads the courier's id from the private preferences file and the courier's status from the local
 * motoboyM.db database.
 */
package com.draverel.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ControleDadosMotoboy {

    private SharedPreferences sharedPreferences;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    Context contexto;
    public ControleDadosMotoboy(Context contexto){
        this.contexto = contexto;
    }
    /**
     * Falls back to the literal text id when no id has been stored.
     */
    public String retornaIdMotoboy(){
        sharedPreferences = contexto.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        String retorno = sharedPreferences.getString("id", "id");
        sharedPreferences = null;
        return retorno;
    }

    /**
     * There is no ORDER BY and the loop keeps overwriting, so the status of the last row SQLite
     * returns wins; for example, rows ON then OF give OF. An empty table or any error gives an
     * empty string. The finally block closes the cursor before the database.
     */
    public String buscaStatusMotoboy(){
        Log.d("bc", "vai buscar status motoboy tabela = motoboy banco motoboyM ");
        String retorno = "";
        SQLiteDatabase bd = null;
        Cursor cursor = null;
        try {
            String caminhoBanco = "motoboyM.db";
            bd = contexto.openOrCreateDatabase(caminhoBanco, Context.MODE_PRIVATE, null);
            String sql = "SELECT status FROM motoboy ";
            cursor = bd.rawQuery(sql, null);
            //caso o cursor tenha uma linha como retorno//
            Log.i("bc", "executou sql = "+sql);
            while(cursor.moveToNext()) {
                int colunaStatus = cursor.getColumnIndex("status");
                retorno = cursor.getString(colunaStatus);
                Log.i("bc", " retorno = "+retorno);
            }
        }catch(Exception ex){
            Log.d("bc", "nao buscou erro = "+ex);
        }finally{
            if (cursor != null) cursor.close();
            if (bd != null) bd.close();
        }
        return retorno;
    }

}

/*
 * Marks the courier offline in the local motoboyM.db database.
 */
package com.draverel.controller;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ControleFicarOff {
    Context contexto;
    public ControleFicarOff(Context contexto){
        this.contexto = contexto;
    }
    /**
     * The UPDATE has no WHERE clause, so every row in motoboy becomes OF. Returns true once the
     * statement runs and false on an SQLException.
     */
    public boolean alterarStatusMototoboy(String id, String status){
        boolean isOk=false;
        try {
            String caminhoBanco = "motoboyM.db";
            SQLiteDatabase bd = contexto.openOrCreateDatabase(caminhoBanco, Context.MODE_PRIVATE, null);
            bd.execSQL("UPDATE motoboy SET status ='OF' ");
            bd.close();
            Log.d("alterar", "allterou com sucesso");
            isOk=true;
        }catch(SQLException sqlex){
            Log.d("alterar", "n\u00e3o allterou");
        }
        return isOk;
    }
}

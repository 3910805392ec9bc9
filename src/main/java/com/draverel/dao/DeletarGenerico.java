package com.draverel.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Deletes rows from a bancoMotoboy.db table with the where clause given by the caller.
 */
public class DeletarGenerico {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    Context contexto;

    public DeletarGenerico(Context context) {
        this.contexto = context;
    }

    /**
     * The where clause comes first. True unless the statement fails, even when no row matched.
     */
    public boolean deletar(String where, String table) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("DELETE FROM " + table + " WHERE " + where);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "deletar erro " + table + " : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

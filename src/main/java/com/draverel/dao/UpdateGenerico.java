package com.draverel.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Runs an UPDATE on a bancoMotoboy.db table, with the set and where clauses given by the caller.
 */
public class UpdateGenerico {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    Context contexto;

    public UpdateGenerico(Context context) {
        this.contexto = context;
    }

    /**
     * True unless the statement fails; an update that matches no row is still true.
     */
    public boolean update(String set, String table, String where) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("UPDATE " + table + " SET " + set + " WHERE " + where);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "update erro " + table + " : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

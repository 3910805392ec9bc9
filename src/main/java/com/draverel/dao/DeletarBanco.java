package com.draverel.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Drops a table of a local database, for the one-off rebuild of entrega and endereco.
 */
public class DeletarBanco {

    private static final String TAG = "sql";

    Context contexto;

    public DeletarBanco(Context context) {
        this.contexto = context;
    }

    /**
     * banco is the database name without ".db", e.g. "bancoMotoboy". A missing table is not an
     * error.
     */
    public boolean deletarTabelaBanco(String banco, String tabela) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(banco + ".db", Context.MODE_PRIVATE, null);
            db.execSQL("DROP TABLE IF EXISTS " + tabela);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "deletarTabelaBanco erro " + tabela + " : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

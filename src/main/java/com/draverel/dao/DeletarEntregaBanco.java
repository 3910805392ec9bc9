/*
 * Deletes services from bancoMotoboy.db, either one service by idServico or every service,
 * clearing its entrega row and then its endereco rows. Each method opens the database itself, runs
 * its two DELETE statements and closes it in a finally block. An SQLException from opening or from
 * either statement is logged under the "sql" tag and becomes false, so callers see a boolean
 * rather than an exception.
 */
package com.draverel.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Removes services from bancoMotoboy.db: the entrega row together with its endereco rows.
 */
public class DeletarEntregaBanco {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    Context contexto;

    public DeletarEntregaBanco(Context context) {
        this.contexto = context;
    }

    /**
     * True unless a delete fails; a service that is not stored is still true.
     */
    public boolean deletarEntregaBanco(String idServico) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            // The id is bound as a statement argument rather than joined into the SQL, so whatever
            // text idServico holds is matched literally against the column.
            db.execSQL("DELETE FROM entrega WHERE idServico = ?", new Object[]{idServico});
            db.execSQL("DELETE FROM endereco WHERE idServico = ?", new Object[]{idServico});
            Log.d(TAG, "deletou entrega e enderecos idServico = " + idServico);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "deletarEntregaBanco erro idServico = " + idServico + " : " + e.getMessage());
            return false;
        } finally {
            // db stays null when opening itself throws, and the check stops close from raising a
            // second error over the logged one.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Empties both tables for every service but keeps the tables and their columns; it follows the
     * same true or false rule as deletarEntregaBanco.
     */
    public boolean deletarTodasEntregaBanco() {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("DELETE FROM entrega");
            db.execSQL("DELETE FROM endereco");
            Log.d(TAG, "deletou todas as entregas e enderecos");
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "deletarTodasEntregaBanco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

package com.draverel.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The ligacao table of bancoMotoboy.db: phone calls waiting to be reported with the next poll
 * (BuscarEntrega deletes a row by _id once the poll succeeds).
 */
public class BancoLigacoes {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TABELA = "ligacao";
    private static final String TAG = "sql";

    Context contexto;

    public BancoLigacoes(Context context) {
        this.contexto = context;
    }

    public boolean criarBancoLigacao() {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "numero TEXT, " +
                    "data TEXT)");
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "criarBancoLigacao erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The oldest pending call as {_id, numero}; {"", ""} when there is none or the table is
     * missing. Never null.
     */
    public String[] buscaLigacaoBanco() {
        String[] ligacao = new String[]{"", ""};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT _id, numero FROM " + TABELA + " ORDER BY _id LIMIT 1", null);
            if (cursor.moveToFirst()) {
                ligacao[0] = cursor.getString(0);
                ligacao[1] = cursor.getString(1);
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscaLigacaoBanco erro : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ligacao;
    }
}

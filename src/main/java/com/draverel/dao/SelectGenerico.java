package com.draverel.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads single values from the tables of bancoMotoboy.db. The column, table and where clause are
 * SQL fragments given by the caller.
 */
public class SelectGenerico {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    Context contexto;

    public SelectGenerico(Context context) {
        this.contexto = context;
    }

    /**
     * Value of col in the last matching row (rows come in _id order, so "last" is the highest
     * _id). Returns "" when no row matches or the query fails, and null when that row holds
     * NULL. col may be an expression such as count(idEndereco).
     */
    public String selectCampoTabela(String col, String table, String where) {
        String valor = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT " + col + " FROM " + table + " WHERE " + where, null);
            while (cursor.moveToNext()) {
                valor = cursor.getString(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "selectCampoTabela erro " + table + " : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return valor;
    }

    /**
     * Every column of the last matching entrega row, by column name. Empty when nothing matches.
     */
    public Map<String, String> selectTabelaEntrega(String where) {
        Map<String, String> entrega = new HashMap<String, String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT * FROM entrega WHERE " + where, null);
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    entrega.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, "selectTabelaEntrega erro : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return entrega;
    }
}

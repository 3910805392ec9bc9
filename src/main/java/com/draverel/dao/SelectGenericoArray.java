package com.draverel.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Reads one row of a bancoMotoboy.db table into an array, for the sync classes that send
 * pending rows one at a time.
 */
public class SelectGenericoArray {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    Context contexto;

    public SelectGenericoArray(Context context) {
        this.contexto = context;
    }

    /**
     * Returns the first matching row, with cell i holding the column named names[i] (trimmed); a
     * null name leaves its cell null. When no row matches, or the query fails, names itself is
     * returned, so cell 0 then holds the first column name: callers test for that.
     */
    public String[] selectRetornaArray(String colsCsv, String table, String where, String[] names) {
        String[] resultado = names;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT " + colsCsv + " FROM " + table + " WHERE " + where, null);
            if (cursor.moveToFirst()) {
                String[] linha = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    if (names[i] != null) {
                        linha[i] = cursor.getString(cursor.getColumnIndexOrThrow(names[i].trim()));
                    }
                }
                resultado = linha;
            }
        } catch (SQLException e) {
            Log.d(TAG, "selectRetornaArray erro " + table + " : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return resultado;
    }
}

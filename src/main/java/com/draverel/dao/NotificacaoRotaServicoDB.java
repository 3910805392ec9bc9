/*
 * Stores route points per service, each with a professional id, la and lo coordinates as text, and
 * a data value, in a dedicated SQLite file. Points are added one at a time, rewritten by _id, and
 * listed either per service or as the latest 100 overall. They are deleted per service, or per
 * service and data value. Each method opens the writable database for one statement and closes it
 * in finally. The list methods read the cursor fully before that close.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draverel.model.NotificacaoRotaServico;

import java.util.ArrayList;
import java.util.List;

public class NotificacaoRotaServicoDB extends SQLiteOpenHelper {

    public static final String NOME_BANCO = "bancoNotifRotaServico.db";
    private static final int VERSAO_BANCO = 1;
    private static final String TABLE_NAME = "notificacaoRotaServico";
    private static final String TAG = "sql";

    private static final String COLUMN_IDPROFISSIONAL = "idProfissional";
    private static final String COLUMN_IDSERVICO = "idServico";
    private static final String COLUMN_LA = "la";
    private static final String COLUMN_LO = "lo";
    private static final String COLUMN_DATA = "data";

    public NotificacaoRotaServicoDB(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
                "    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    idProfissional TEXT,\n" +
                "    idServico TEXT,\n" +
                "    la TEXT,\n" +
                "    lo TEXT,\n" +
                "    data TEXT\n" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate uses IF NOT EXISTS, an existing table is kept as it stands.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Inserts all five fields as a new row and returns its row id, or -1 on failure.
     */
    public long save(NotificacaoRotaServico notificacaoRotaServico) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDPROFISSIONAL, notificacaoRotaServico.getIdProfissional());
            values.put(COLUMN_IDSERVICO, notificacaoRotaServico.getIdServico());
            values.put(COLUMN_LA, notificacaoRotaServico.getLa());
            values.put(COLUMN_LO, notificacaoRotaServico.getLo());
            values.put(COLUMN_DATA, notificacaoRotaServico.getData());

            return db.insert(TABLE_NAME, "", values);

        } finally {
            db.close();
        }
    }

    /**
     * Rewrites all five fields of row id and returns the number of rows changed, 0 if that id is
     * absent.
     */
    public int update(NotificacaoRotaServico notificacaoRotaServico, int id) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDPROFISSIONAL, notificacaoRotaServico.getIdProfissional());
            values.put(COLUMN_IDSERVICO, notificacaoRotaServico.getIdServico());
            values.put(COLUMN_LA, notificacaoRotaServico.getLa());
            values.put(COLUMN_LO, notificacaoRotaServico.getLo());
            values.put(COLUMN_DATA, notificacaoRotaServico.getData());

            return db.update(TABLE_NAME, values, "_id=" + id, null);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes every point stored for the service, whatever its data value.
     */
    public void remove(String idServico) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME,
                    COLUMN_IDSERVICO+"=?  ",
                    new String[]{idServico});

        } finally {
            db.close();
        }
    }

    /**
     * Deletes the point of the service stored with this data (one point a round).
     */
    public void remove(String idServico, String data) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME,
                    COLUMN_IDSERVICO+"=? AND "+COLUMN_DATA+"=? ",
                    new String[]{idServico, data});

        } finally {
            db.close();
        }
    }

    /**
     * Maps each row to a NotificacaoRotaServico without its _id, in cursor order, and closes the
     * cursor; the cursor is used without a null check.
     */
    private List<NotificacaoRotaServico> toList(Cursor cursor) {
        List<NotificacaoRotaServico> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificacaoRotaServico notificacaoRotaServico = new NotificacaoRotaServico();

                notificacaoRotaServico.setIdProfissional(cursor.getString(cursor.getColumnIndex(COLUMN_IDPROFISSIONAL)));
                notificacaoRotaServico.setIdServico(cursor.getString(cursor.getColumnIndex(COLUMN_IDSERVICO)));
                notificacaoRotaServico.setLa(cursor.getString(cursor.getColumnIndex(COLUMN_LA)));
                notificacaoRotaServico.setLo(cursor.getString(cursor.getColumnIndex(COLUMN_LO)));
                notificacaoRotaServico.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));

                list.add(notificacaoRotaServico);


            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the points of one service in whatever order SQLite yields them, since no ORDER BY is
     * given.
     */
    public List<NotificacaoRotaServico> findByIdList(String idServico) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String WHERE = " "+COLUMN_IDSERVICO+" = ?";
            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{String.valueOf(idServico)},
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Returns up to 100 rows, newest _id first. The subquery lists every distinct non-null
     * idServico in the same table, so the IN test keeps every row whose idServico is not NULL.
     * ORDER BY and LIMIT are written into the selection text, which query places after WHERE,
     * giving WHERE ... ORDER BY _id DESC LIMIT 100.
     */
    public List<NotificacaoRotaServico> findByIdListLimit() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String WHERE = COLUMN_IDSERVICO+" IN(SELECT "+COLUMN_IDSERVICO+" FROM "+TABLE_NAME+" GROUP BY "+COLUMN_IDSERVICO+") ORDER BY _id DESC LIMIT 100 ";

            Cursor c = db.query(TABLE_NAME,
                    null,
                    " "+WHERE,
                    null,
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }


}

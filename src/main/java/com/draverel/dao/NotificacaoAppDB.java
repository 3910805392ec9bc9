/*
 * Keeps a local record of notifications keyed by service id and address id, each with a status, in
 * its own SQLite file. Callers look entries up by the service and address pair, either as a list
 * or as one merged object. They delete entries by _id, by that pair, or by service id alone. Each
 * method opens the writable database for one statement and closes it in finally. Rows read back
 * carry only idServico, idEndereco and status, so neither _id nor data reaches callers.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draverel.model.NotificacaoApp;

import java.util.ArrayList;
import java.util.List;

public class NotificacaoAppDB extends SQLiteOpenHelper {

    public static final String NOME_BANCO = "bancoNotificacao.db";
    private static final int VERSAO_BANCO = 1;
    private static final String TABLE_NAME = "notificacaoApp";
    private static final String TABLE_NAME_BACKUPS = "notificacaoApp_backups";
    private static final String TAG = "sql";

    private static final String COLUMN_IDSERVICO = "idServico";
    private static final String COLUMN_IDENDERECO = "idEndereco";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_STATUS = "status";


    public NotificacaoAppDB(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
                "    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    idServico TEXT,\n" +
                "    idEndereco TEXT,\n" +
                "    status TEXT,\n" +
                "    data TEXT\n" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS in onCreate means this leaves an existing table and its rows as they are.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Inserts the service id, address id and status and returns the new row id, or -1 on failure.
     * The data column gets no value here, so it is NULL in new rows.
     */
    public long save(NotificacaoApp notificacaoApp) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDSERVICO, notificacaoApp.getIdServico());
            values.put(COLUMN_IDENDERECO, notificacaoApp.getIdEndereco());
            values.put(COLUMN_STATUS, notificacaoApp.getStatus());

            return db.insert(TABLE_NAME, "", values);

        } finally {
            db.close();
        }
    }


    /**
     * Overwrites the three stored fields of the row with the given _id and returns the number of
     * rows changed, 0 when that id is absent.
     */
    public int update(NotificacaoApp notificacaoApp, int id) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDSERVICO, notificacaoApp.getIdServico());
            values.put(COLUMN_IDENDERECO, notificacaoApp.getIdEndereco());
            values.put(COLUMN_STATUS, notificacaoApp.getStatus());

            return db.update(TABLE_NAME,
                    values,
                    "_id=" + id,
                    null);
        } finally {
            db.close();
        }
    }


    public int remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.delete(TABLE_NAME,
                    "_id=?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * Converts each cursor row into a NotificacaoApp holding service, address and status, then
     * closes the cursor. Unlike the other helpers it calls the cursor without a null check. It
     * runs before the caller's finally closes the database.
     */
    private List<NotificacaoApp> toList(Cursor cursor) {
        List<NotificacaoApp> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificacaoApp notificacaoApp = new NotificacaoApp();
                notificacaoApp.setIdServico(cursor.getString(cursor.getColumnIndex(COLUMN_IDSERVICO)));
                notificacaoApp.setIdEndereco(cursor.getString(cursor.getColumnIndex(COLUMN_IDENDERECO)));
                notificacaoApp.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
                list.add(notificacaoApp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every row whose idServico and idEndereco both equal the arguments exactly; a null
     * argument becomes the text null through String.valueOf.
     */
    public List<NotificacaoApp> findByIdList(String idServico, String idEndereco) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String WHERE = COLUMN_IDSERVICO+" = ? AND "+COLUMN_IDENDERECO+" = ?";
            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{String.valueOf(idServico), String.valueOf(idEndereco)},
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Uses the same filter as findByIdList but folds the matches into one object. Each row
     * overwrites the previous values, so the last row in cursor order wins. With no match, the
     * NotificacaoApp is returned as constructed.
     */
    public NotificacaoApp findById(String idServico, String idEndereco) {
        SQLiteDatabase db = getWritableDatabase();
        NotificacaoApp notificacaoApp = new NotificacaoApp();
        try {
            String WHERE = COLUMN_IDSERVICO+" = ? AND "+COLUMN_IDENDERECO+" = ?";
            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{String.valueOf(idServico), String.valueOf(idEndereco)},
                    null,
                    null,
                    null);

            if (c.moveToFirst()) {
                do {
                    notificacaoApp.setIdServico(c.getString(c.getColumnIndex(COLUMN_IDSERVICO)));
                    notificacaoApp.setIdEndereco(c.getString(c.getColumnIndex(COLUMN_IDENDERECO)));
                    notificacaoApp.setStatus(c.getString(c.getColumnIndex(COLUMN_STATUS)));
                } while (c.moveToNext());
            }
            c.close();
        } finally {
            db.close();
        }
        return notificacaoApp;
    }

    /**
     * Deletes all rows for the service and address pair; the number of deleted rows is discarded.
     */
    public void remove(String idServico, String idEndereco) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME,
                    COLUMN_IDSERVICO+"=? AND "+COLUMN_IDENDERECO+"=? ",
                    new String[]{idServico, idEndereco});

        } finally {
            db.close();
        }
    }

    /**
     * Deletes every row of the service regardless of address; for example, a service stored with
     * three addresses loses all three rows.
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


}

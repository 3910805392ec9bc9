/*
 * Stores app log entries in their own SQLite file and exposes insert, update, delete, count and
 * two list queries over the logs table. Every public method opens the writable database, runs one
 * statement and closes it in a finally block. The list queries convert their cursor with toList
 * before that close. The schema is at version 2, and onUpgrade adds the menu, status and ativo
 * columns to an existing table with three ALTER statements.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draverel.model.Logs;

import java.util.ArrayList;
import java.util.List;

public class LogDB extends SQLiteOpenHelper {

    public static final String NOME_BANCO = "bancologs.db";
    /**
     * An install created at a lower version gets onUpgrade on its next open, while a fresh install
     * runs only onCreate.
     */
    private static final int VERSAO_BANCO = 2;
    private static final String TABLE_NAME = "logs";
    private static final String TABLE_NAME_BACKUPS = "logs_backups";
    private static final String TAG = "sql";

    private static final String COLUMN_LOG = "log";
    private static final String COLUMN_IDMOTOBOY = "idMotoboy";
    private static final String COLUMN_IDSERVICO = "idServico";
    private static final String COLUMN_MENU = "menu";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_ATIVO = "ativo";
    private static final String COLUMN_DATA = "data";

    public LogDB(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
                "    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    log BLOB,\n" +
                "    idMotoboy TEXT,\n" +
                "    idServico TEXT,\n" +
                "    menu TEXT,\n" +
                "    status TEXT,\n" +
                "    ativo TEXT,\n" +
                "    data TEXT\n" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {

            // ALTER TABLE ADD COLUMN fails when the column already exists, so these statements
            // succeed only on a table that lacks menu, status and ativo; the table made by
            // onCreate already has them. They run in order, and an error stops the ones after it.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+COLUMN_MENU+" TEXT;");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+COLUMN_STATUS+" TEXT;");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+COLUMN_ATIVO+" TEXT;");
        }
    }

    /**
     * Inserts a new row with every field but _id and returns the new row id, or -1 when SQLite
     * reports a failure.
     */
    public long save(Logs logs) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOG, logs.getLog());
            values.put(COLUMN_IDMOTOBOY, logs.getIdMotoboy());
            values.put(COLUMN_IDSERVICO, logs.getIdServico());
            values.put(COLUMN_DATA, logs.getData());
            values.put(COLUMN_MENU, logs.getMenu());
            values.put(COLUMN_STATUS, logs.getStatus());
            values.put(COLUMN_ATIVO, logs.getAtivo());

            return db.insert(TABLE_NAME, "", values);

        } finally {
            db.close();
        }
    }

    /**
     * Replaces only the log column of row idLog and returns the number of rows changed, 0 when
     * idLog is absent.
     */
    public int updateLog(Logs logs, int idLog) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOG, logs.getLog());

            return db.update(TABLE_NAME,
                    values,
                    "_id=" + idLog,
                    null);
        } finally {
            db.close();
        }
    }


    /**
     * Deletes by _id through a bound argument and returns 0 or 1.
     */
    public int remove(int idLog) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            return db.delete(TABLE_NAME,
                    "_id=?",
                    new String[]{String.valueOf(idLog)});
        } finally {
            db.close();
        }
    }

    /**
     * Maps each cursor row to a Logs object in cursor order and closes the cursor; a null or empty
     * cursor gives an empty list. It is called inside the callers' try blocks, so it reads before
     * their finally closes the database.
     */
    private List<Logs> toList(Cursor cursor) {
        List<Logs> list = new ArrayList<>();
        if(cursor != null){

            if (cursor.moveToFirst()) {
                do {
                    Logs logs = new Logs();

                    logs.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    logs.setLog(cursor.getString(cursor.getColumnIndex(COLUMN_LOG)));
                    logs.setIdMotoboy(cursor.getString(cursor.getColumnIndex(COLUMN_IDMOTOBOY)));
                    logs.setIdServico(cursor.getString(cursor.getColumnIndex(COLUMN_IDSERVICO)));
                    logs.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
                    logs.setMenu(cursor.getString(cursor.getColumnIndex(COLUMN_MENU)));
                    logs.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
                    logs.setAtivo(cursor.getString(cursor.getColumnIndex(COLUMN_ATIVO)));

                    list.add(logs);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * The orderBy argument carries the limit, producing ORDER BY _id LIMIT n, so the oldest n
     * entries come first; limit 3 over ids 4, 9, 12 and 20 returns 4, 9 and 12.
     */
    public List<Logs> findByIdLimit(int limit) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = "";
            WHERE = "_id LIMIT "+String.valueOf(limit);

            Cursor c = db.query(TABLE_NAME,
                    null,
                    "",
                    null,
                    null,
                    null,
                    WHERE);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Substring match on menu, because the argument is wrapped in % wildcards; SQLite LIKE ignores
     * case for ASCII letters.
     */
    public List<Logs> selectMenu(String menu) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = "";
            WHERE = " menu LIKE ? ";

            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{"%" + menu + "%"},
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Counts rows by loading all ids into a cursor; an empty table gives 0.
     */
    public int getCountRegistre() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        int count = 0;

        try {
            String query = "SELECT _id  FROM " + TABLE_NAME;
            c = db.rawQuery(query, null);
            count = c.getCount();

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return count;

    }




    /**
     * Runs a single SQL statement that returns no rows and closes the database afterwards.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }




}

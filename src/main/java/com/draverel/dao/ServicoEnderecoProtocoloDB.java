/*
 * Keeps the QR texts and photos captured at an address as rows of servicoEnderecoProtocolo. save
 * turns a ServicoEnderecoProtocolo into one row, the query methods hand their cursor to toList to
 * rebuild objects, and the two counts share contar. Reads by address match idServico and
 * idEndereco through bound arguments, and the limited reads sort by _id so the oldest rows come
 * first.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draverel.model.ServicoEnderecoProtocolo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the servicoEnderecoProtocolo table: the QR texts and photos taken at an address,
 * kept until ControleQRCode has sent them. The table lives in bancoMotoboy.db, so that
 * DeletarGenerico reaches it too. Each public method opens and closes the database itself.
 */
public class ServicoEnderecoProtocoloDB extends SQLiteOpenHelper {

    public static final String NOME_BANCO = "bancoMotoboy.db";
    /**
     * Raising this makes the helper call onUpgrade, which only adds the table when it is missing
     * and leaves existing rows as they are.
     */
    private static final int VERSAO_BANCO = 1;
    private static final String TABLE_NAME = "servicoEnderecoProtocolo";
    private static final String TAG = "sql";

    private static final String COLUMN_IDSERVICO = "idServico";
    private static final String COLUMN_IDENDERECO = "idEndereco";
    private static final String COLUMN_TEXTO = "texto";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_TIPO = "tipo";

    public ServicoEnderecoProtocoloDB(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    /**
     * Runs whenever the file's version is still 0. That includes a bancoMotoboy.db first opened
     * through openOrCreateDatabase, which already holds other tables, so IF NOT EXISTS keeps this
     * from failing there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // tipo is "Q" for a QR or bar code text, "F" for a photo in base64.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
                "    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    idServico INTEGER,\n" +
                "    idEndereco INTEGER,\n" +
                "    texto TEXT,\n" +
                "    data TEXT,\n" +
                "    tipo TEXT\n" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Re-running the create statement changes no columns of an existing table; a new
            // column would need its own ALTER here.
            onCreate(db);
        }
    }

    /**
     * Always inserts a new row, even when the same object is saved again. Returns the new row id,
     * or -1 when the insert fails.
     */
    public long save(ServicoEnderecoProtocolo servicoEnderecoProtocolo) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDSERVICO, servicoEnderecoProtocolo.getIdServico());
            values.put(COLUMN_IDENDERECO, servicoEnderecoProtocolo.getIdEndereco());
            values.put(COLUMN_TEXTO, servicoEnderecoProtocolo.getTexto());
            values.put(COLUMN_DATA, servicoEnderecoProtocolo.getData());
            values.put(COLUMN_TIPO, servicoEnderecoProtocolo.getTipo());

            // values always holds five columns, so the null-column argument is never used.
            return db.insert(TABLE_NAME, "", values);

        } finally {
            // Closing in finally releases the connection even when the insert throws.
            db.close();
        }
    }

    /**
     * Deletes every protocol of the address; the count is discarded.
     */
    public void remove(String idServico, String idEndereco) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            // The ids are bound as text; the INTEGER affinity of the columns turns numeric text
            // such as "12" into 12, so it matches the stored value.
            db.delete(TABLE_NAME,
                    COLUMN_IDSERVICO + "=? AND " + COLUMN_IDENDERECO + "=? ",
                    new String[]{idServico, idEndereco});

        } finally {
            db.close();
        }
    }

    /**
     * Returns an empty list for a null cursor or one with no rows. The cursor is closed here, so
     * callers must not read it again.
     */
    private List<ServicoEnderecoProtocolo> toList(Cursor cursor) {
        List<ServicoEnderecoProtocolo> list = new ArrayList<>();
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    ServicoEnderecoProtocolo servicoEnderecoProtocolo = new ServicoEnderecoProtocolo();

                    // getColumnIndex gives -1 for a column the query did not return; every query
                    // here selects all columns, so each index is found.
                    servicoEnderecoProtocolo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    servicoEnderecoProtocolo.setIdServico(cursor.getInt(cursor.getColumnIndex(COLUMN_IDSERVICO)));
                    servicoEnderecoProtocolo.setIdEndereco(cursor.getInt(cursor.getColumnIndex(COLUMN_IDENDERECO)));
                    servicoEnderecoProtocolo.setTexto(cursor.getString(cursor.getColumnIndex(COLUMN_TEXTO)));
                    servicoEnderecoProtocolo.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
                    servicoEnderecoProtocolo.setTipo(cursor.getString(cursor.getColumnIndex(COLUMN_TIPO)));

                    list.add(servicoEnderecoProtocolo);
                } while (cursor.moveToNext());
            }
            // The list is complete before this close, so the database close in the caller's
            // finally cannot cut a read short.
            cursor.close();
        }

        return list;
    }

    /**
     * The protocols of the same address and tipo as the given object; its texto and data are not
     * compared.
     */
    public List<ServicoEnderecoProtocolo> find(ServicoEnderecoProtocolo servicoEnderecoProtocolo) {
        // A writable handle is used only to read, which also makes the helper create the table
        // first if needed.
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = COLUMN_IDSERVICO + " = ? AND " + COLUMN_IDENDERECO + " = ? AND " + COLUMN_TIPO + " = ?";

            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{String.valueOf(servicoEnderecoProtocolo.getIdServico()),
                            String.valueOf(servicoEnderecoProtocolo.getIdEndereco()),
                            String.valueOf(servicoEnderecoProtocolo.getTipo())},
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Every protocol of the address, of any tipo.
     */
    public List<ServicoEnderecoProtocolo> findById(int idServico, int idEndereco) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = COLUMN_IDSERVICO + " = ? AND " + COLUMN_IDENDERECO + " = ?";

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
     * The oldest limit protocols of the address, oldest first.
     */
    public List<ServicoEnderecoProtocolo> findByIdLimit(int idServico, int idEndereco, int limit) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = COLUMN_IDSERVICO + " = ? AND " + COLUMN_IDENDERECO + " = ?";

            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{String.valueOf(idServico), String.valueOf(idEndereco)},
                    null,
                    null,
                    "_id",
                    String.valueOf(limit));

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * The oldest limit protocols of any address, oldest first.
     */
    public List<ServicoEnderecoProtocolo> findByIdLimit(int limit) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // No where clause, so rows of every service and address compete for the limit in _id
            // order.
            Cursor c = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id",
                    String.valueOf(limit));

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Number of protocols stored for the address.
     */
    public int getCountRegistre(int idServico, int idEndereco) {
        return contar(COLUMN_IDSERVICO + " = ? AND " + COLUMN_IDENDERECO + " = ?",
                new String[]{String.valueOf(idServico), String.valueOf(idEndereco)});
    }

    /**
     * Number of protocols stored, of every address.
     */
    public int getCountRegistre() {
        return contar(null, null);
    }

    private int contar(String where, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where with null args counts every row. The long count is cast to int.
            return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME, where, args);
        } finally {
            db.close();
        }
    }

    /**
     * Runs any statement on bancoMotoboy.db, not just on this table. Opening through the helper
     * first makes sure the table exists.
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

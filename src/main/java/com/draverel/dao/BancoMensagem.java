/*
 * Creates the mensagem table in bancoMotoboy.db and appends one row per received message, each
 * call opening and closing its own connection. criarBancoMensagem has to run first; on a missing
 * table the insert fails and returns false.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draverel.buscarEntrega.MensagemMotoboy;

/**
 * The mensagem table of bancoMotoboy.db: the info messages ("msgInfo") received from the server,
 * shown by MensagemInformativa and trimmed by ControleMensagem through _id.
 */
public class BancoMensagem {

    /**
     * The same file as the other Banco classes and ControllerEntrega, so every table shares one
     * database.
     */
    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TABELA = "mensagem";
    private static final String TAG = "sql";

    Context contexto;

    public BancoMensagem(Context context) {
        this.contexto = context;
    }

    /**
     * idMensagem is the server id, descricao the text shown, horaRecebida when the message arrived
     * (yyyy-MM-dd HH:mm:ss). The column names follow the mensagem table of motoboyM.db.
     */
    public boolean criarBancoMensagem() {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            // IF NOT EXISTS makes repeat calls harmless, but an existing table keeps its old
            // columns even if this list changes.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idMensagem TEXT, " +
                    "identificacao TEXT, " +
                    "descricao TEXT, " +
                    "alerta TEXT, " +
                    "horaRecebida TEXT)");
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "criarBancoMensagem erro : " + e.getMessage());
            return false;
        } finally {
            // Runs even when execSQL throws, so the connection is not left open.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * No unique constraint on idMensagem, so a message received twice is stored twice.
     */
    public boolean insereMensagemBanco(MensagemMotoboy mensagem) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("idMensagem", mensagem.getId());
            values.put("identificacao", mensagem.getIdentificacao());
            values.put("descricao", mensagem.getTexto());
            values.put("alerta", mensagem.getAlerta());
            // The device clock at insert time, not a value from the server.
            values.put("horaRecebida", new DataHora(contexto).retornaDataHoraAtual());
            // insert reports a failure as -1 instead of throwing, which the return below turns
            // into false.
            long id = db.insert(TABELA, null, values);
            Log.d(TAG, "insereMensagemBanco idMensagem = " + mensagem.getId() + " _id = " + id);
            return id != -1;
        } catch (SQLException e) {
            Log.d(TAG, "insereMensagemBanco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

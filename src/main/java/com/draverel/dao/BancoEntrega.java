package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoXml;

/**
 * The entrega table of bancoMotoboy.db: one row per service received from the server. The server
 * fields of ServicoXml are stored as they come; statusApp, horaColetado, nota and the other
 * local columns are then changed by the screens and the sync classes.
 */
public class BancoEntrega {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TABELA = "entrega";
    private static final String TAG = "sql";

    Context contexto;

    public BancoEntrega(Context context) {
        this.contexto = context;
    }

    /**
     * tempoNotificar holds the time (HH:mm) of the reminder before pickup, taken from
     * tempoNotificacaoAntesColeta, and is set to '' once the reminder has been given.
     */
    public boolean criarBancoEntrega() {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idServico TEXT, " +
                    "descricao TEXT, " +
                    "solicitante TEXT, " +
                    "telefoneSolicitante TEXT, " +
                    "telefoneSecundario TEXT, " +
                    "status TEXT, " +
                    "statusApp TEXT, " +
                    "cotacao TEXT, " +
                    "valor TEXT, " +
                    "valorNegociado TEXT, " +
                    "mototaxi TEXT, " +
                    "mototaxiStatus TEXT, " +
                    "notificar TEXT, " +
                    "tipoAlertaHoraChega TEXT, " +
                    "urgente TEXT, " +
                    "urgencia TEXT, " +
                    "tipoAlerta TEXT, " +
                    "tipoServico TEXT, " +
                    "tempoNotificar TEXT, " +
                    "tipoVeiculo TEXT, " +
                    "confirmadoServidorChegou TEXT, " +
                    "motivo TEXT, " +
                    "nota TEXT, " +
                    "horaColetado TEXT, " +
                    "tentouChegarFinalizar TEXT)");
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "criarBancoEntrega erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Stores statusApp as the object carries it: null for a service just read from the server,
     * the saved value when the rebuild reinserts rows read by ControllerEntrega.buscarDadosEntrega.
     */
    public boolean insereEntregaNoBanco(ServicoXml servico) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            ContentValues values = valoresServidor(servico);
            values.put("idServico", servico.getId());
            values.put("statusApp", servico.getStatusApp());
            values.put("tempoNotificar", servico.getTempoNotificacaoAntesColeta());
            long id = db.insert(TABELA, null, values);
            Log.d(TAG, "insereEntregaNoBanco idServico = " + servico.getId() + " _id = " + id);
            return id != -1;
        } catch (SQLException e) {
            Log.d(TAG, "insereEntregaNoBanco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Rewrites the server fields of a stored service. statusApp and tempoNotificar are local state
     * and stay as they are, so a service sent again is not reset nor reminded twice.
     */
    public boolean atualizarEntrega(ServicoXml servico) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            int linhas = db.update(TABELA, valoresServidor(servico), "idServico = ?", new String[]{servico.getId()});
            Log.d(TAG, "atualizarEntrega idServico = " + servico.getId() + " linhas = " + linhas);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "atualizarEntrega erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes every stored service to the log. Nothing is thrown, even before the table exists.
     */
    public void selectTodosCamposTabelaEntrega() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT * FROM " + TABELA, null);
            while (cursor.moveToNext()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    linha.append(cursor.getColumnName(i)).append("=").append(cursor.getString(i)).append(" ");
                }
                Log.d(TAG, "entrega: " + linha);
            }
        } catch (SQLException e) {
            Log.d(TAG, "selectTodosCamposTabelaEntrega erro : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    private ContentValues valoresServidor(ServicoXml servico) {
        ContentValues values = new ContentValues();
        values.put("descricao", servico.getDescricao());
        values.put("solicitante", servico.getSolicitante());
        values.put("telefoneSolicitante", servico.getTelefoneSolicitante());
        values.put("telefoneSecundario", servico.getTelefoneSecundario());
        values.put("status", servico.getStatus());
        values.put("cotacao", servico.getCotacao());
        values.put("valor", servico.getValor());
        values.put("valorNegociado", servico.getValorNegociado());
        values.put("mototaxi", servico.getMototaxi());
        values.put("notificar", servico.getNotificar());
        values.put("tipoAlertaHoraChega", servico.getTipoAlertaHoraChega());
        values.put("urgente", servico.getUrgente());
        values.put("urgencia", servico.getUrgencia());
        values.put("tipoAlerta", servico.getTipoAlerta());
        values.put("tipoServico", servico.getTipoServico());
        return values;
    }
}

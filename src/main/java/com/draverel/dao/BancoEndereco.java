package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoEnderecoXml;

import java.util.ArrayList;
import java.util.List;

/**
 * The endereco table of bancoMotoboy.db: the pickup (tipo 'C') and delivery (tipo 'E') addresses
 * of each service, with what happened at each one and whether the server was told.
 */
public class BancoEndereco {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TABELA = "endereco";
    private static final String TAG = "sql";

    Context contexto;

    public BancoEndereco(Context context) {
        this.contexto = context;
    }

    /**
     * la and lo hold the address position sent by the server until the professional acts there;
     * chegouEndereco, coletar* and entregarEntregaEndereco then overwrite them with the position
     * where it was done, which the sync classes send.
     */
    public boolean criarBancoEndereco() {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idServico TEXT, " +
                    "idEndereco TEXT, " +
                    "tipo TEXT, " +
                    "opcao TEXT, " +
                    "codigo TEXT, " +
                    "horaAcertado TEXT, " +
                    "nTentativas TEXT, " +
                    "rua TEXT, " +
                    "numero TEXT, " +
                    "bairro TEXT, " +
                    "cidade TEXT, " +
                    "complemento TEXT, " +
                    "responsavel TEXT, " +
                    "horaChegou TEXT, " +
                    "chegouServidor TEXT, " +
                    "horaColetado TEXT, " +
                    "coletadoCom TEXT, " +
                    "coletadoServidor TEXT, " +
                    "horaEntregue TEXT, " +
                    "entreguePara TEXT, " +
                    "entregueServidor TEXT, " +
                    "la TEXT, " +
                    "lo TEXT, " +
                    "protocolo TEXT, " +
                    "jsonMotivo TEXT)");
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "criarBancoEndereco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public boolean insereEnderecoBanco(ServicoEnderecoXml endereco) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("idServico", endereco.getIdServico());
            values.put("idEndereco", endereco.getIdEndereco());
            values.put("tipo", endereco.getTipo());
            values.put("opcao", endereco.getOpcao());
            values.put("codigo", endereco.getCodigo());
            values.put("rua", endereco.getRua());
            values.put("numero", endereco.getNumero());
            values.put("bairro", endereco.getBairro());
            values.put("cidade", endereco.getCidade());
            values.put("complemento", endereco.getComplemento());
            values.put("responsavel", endereco.getResponsavel());
            values.put("horaChegou", endereco.getHoraChegou());
            values.put("la", endereco.getLa());
            values.put("lo", endereco.getLo());
            long id = db.insert(TABELA, null, values);
            Log.d(TAG, "insereEnderecoBanco idServico = " + endereco.getIdServico() + " idEndereco = " + endereco.getIdEndereco() + " _id = " + id);
            return id != -1;
        } catch (SQLException e) {
            Log.d(TAG, "insereEnderecoBanco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Rewrites the address data sent again by the server. la and lo are replaced only while
     * nothing was done at the address, since afterwards they hold the professional's position
     * still to be sent; horaChegou and the other local columns are left alone.
     */
    public boolean atualizarEndereco(ServicoEnderecoXml endereco) {
        SQLiteDatabase db = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            String semAcao = "horaChegou IS NULL AND horaColetado IS NULL AND horaEntregue IS NULL";
            db.execSQL("UPDATE " + TABELA + " SET tipo = ?, opcao = ?, codigo = ?, rua = ?, numero = ?, " +
                            "bairro = ?, cidade = ?, complemento = ?, responsavel = ?, " +
                            "la = CASE WHEN " + semAcao + " THEN ? ELSE la END, " +
                            "lo = CASE WHEN " + semAcao + " THEN ? ELSE lo END " +
                            "WHERE idServico = ? AND idEndereco = ?",
                    new Object[]{endereco.getTipo(), endereco.getOpcao(), endereco.getCodigo(),
                            endereco.getRua(), endereco.getNumero(), endereco.getBairro(),
                            endereco.getCidade(), endereco.getComplemento(), endereco.getResponsavel(),
                            endereco.getLa(), endereco.getLo(),
                            endereco.getIdServico(), endereco.getIdEndereco()});
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "atualizarEndereco erro : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Every stored address, empty when the table does not exist yet.
     */
    public List<ServicoEnderecoXml> buscaTodosDadosEndereco() {
        return new ControllerEntrega(contexto).buscarEndereco(" 1 = 1 ");
    }

    /**
     * The first service whose addresses are all confirmed by the server (every delivery with
     * entregueServidor 'S', the pickup with coletadoServidor 'S'), or "" when there is none. Once
     * finalized the rows turn '9' or are deleted, so the service is not returned again.
     */
    public String buscaServicosTodosEnderecosForamFinalizados() {
        String idServico = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT e.idServico FROM " + TABELA + " e " +
                    "WHERE e.tipo = 'E' AND e.entregueServidor = 'S' " +
                    "AND NOT EXISTS (SELECT 1 FROM " + TABELA + " p WHERE p.idServico = e.idServico " +
                    "AND ((p.tipo = 'E' AND (p.entregueServidor IS NULL OR p.entregueServidor <> 'S')) " +
                    "OR (p.tipo = 'C' AND p.coletadoServidor IS NULL))) " +
                    "LIMIT 1", null);
            if (cursor.moveToFirst()) {
                idServico = cursor.getString(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscaServicosTodosEnderecosForamFinalizados erro : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return idServico;
    }
}

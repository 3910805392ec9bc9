package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.model.Endereco;
import com.draverel.model.Servico;

import java.util.ArrayList;
import java.util.List;

/**
 * The local side of the delivery screens: reads services and addresses from bancoMotoboy.db and
 * records what the professional did at an address (arrived, collected, delivered). The server is
 * told later by ControleColetarEntrega and ControleEntregarEntrega, which pick the rows whose
 * hora* column is filled and whose *Servidor flag is still null.
 */
public class ControllerEntrega {

    private static final String NOME_BANCO = "bancoMotoboy.db";
    private static final String TAG = "sql";

    // Nothing was finished at the address yet: the pickup (tipo 'C') fills horaColetado, a
    // delivery (tipo 'E') fills horaEntregue.
    private static final String NAO_FINALIZADO = " horaColetado IS NULL AND horaEntregue IS NULL ";
    // An address whose responsavel does not mark it as the return to the origin.
    private static final String NAO_RETORNO = " (responsavel IS NULL OR responsavel NOT LIKE '%retorno%') ";

    Context contexto;
    private String jsonMotivo = "";

    public ControllerEntrega(Context context) {
        this.contexto = context;
    }

    /**
     * The reason (JSON) chosen on the screen, written with the next pickup or delivery.
     */
    public void setJsonMotivo(String jsonMotivo) {
        this.jsonMotivo = jsonMotivo;
    }

    // ------------------------------------------------------------------ consultas entrega

    /**
     * The entrega rows matching where, with every column that ServicoXml carries. Empty when
     * nothing matches or the table does not exist yet.
     */
    public List<ServicoXml> buscarDadosEntrega(String where) {
        List<ServicoXml> lista = new ArrayList<ServicoXml>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT * FROM entrega WHERE " + where, null);
            while (cursor.moveToNext()) {
                ServicoXml servico = new ServicoXml();
                servico.setId(texto(cursor, "idServico"));
                servico.setDescricao(texto(cursor, "descricao"));
                servico.setSolicitante(texto(cursor, "solicitante"));
                servico.setTelefoneSolicitante(texto(cursor, "telefoneSolicitante"));
                servico.setTelefoneSecundario(texto(cursor, "telefoneSecundario"));
                servico.setStatus(texto(cursor, "status"));
                servico.setStatusApp(texto(cursor, "statusApp"));
                servico.setCotacao(texto(cursor, "cotacao"));
                servico.setValor(texto(cursor, "valor"));
                servico.setValorNegociado(texto(cursor, "valorNegociado"));
                servico.setMototaxi(texto(cursor, "mototaxi"));
                servico.setNotificar(texto(cursor, "notificar"));
                servico.setTipoAlertaHoraChega(texto(cursor, "tipoAlertaHoraChega"));
                servico.setUrgente(texto(cursor, "urgente"));
                servico.setUrgencia(texto(cursor, "urgencia"));
                servico.setTipoAlerta(texto(cursor, "tipoAlerta"));
                servico.setTipoServico(texto(cursor, "tipoServico"));
                servico.setTempoNotificacaoAntesColeta(texto(cursor, "tempoNotificar"));
                lista.add(servico);
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscarDadosEntrega erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return lista;
    }

    /**
     * The first service matching where, with only the fields the reminder needs. Never null: its
     * id is "0" when nothing matches.
     */
    public ServicoXml buscarEntregaParaAlertar(String where) {
        ServicoXml servico = new ServicoXml();
        servico.setId("0");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT idServico, tempoNotificar, tipoAlerta, urgencia, urgente FROM entrega WHERE " + where, null);
            if (cursor.moveToFirst()) {
                servico.setId(texto(cursor, "idServico"));
                servico.setTempoNotificacaoAntesColeta(texto(cursor, "tempoNotificar"));
                servico.setTipoAlerta(texto(cursor, "tipoAlerta"));
                servico.setUrgencia(texto(cursor, "urgencia"));
                servico.setUrgente(texto(cursor, "urgente"));
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscarEntregaParaAlertar erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return servico;
    }

    /**
     * Number of entrega rows matching where; 0 when the table does not exist.
     */
    public int buscarQuantEntregas(String where) {
        int quantidade = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT count(*) FROM entrega WHERE " + where, null);
            if (cursor.moveToFirst()) {
                quantidade = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscarQuantEntregas erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return quantidade;
    }

    // ------------------------------------------------------------------ consultas endereco

    /**
     * The endereco rows matching where. Empty when nothing matches or the table does not exist.
     */
    public List<ServicoEnderecoXml> buscarEndereco(String where) {
        List<ServicoEnderecoXml> lista = new ArrayList<ServicoEnderecoXml>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT * FROM endereco WHERE " + where, null);
            while (cursor.moveToNext()) {
                ServicoEnderecoXml endereco = new ServicoEnderecoXml();
                endereco.setIdServico(texto(cursor, "idServico"));
                endereco.setIdEndereco(texto(cursor, "idEndereco"));
                endereco.setTipo(texto(cursor, "tipo"));
                endereco.setOpcao(texto(cursor, "opcao"));
                endereco.setCodigo(texto(cursor, "codigo"));
                endereco.setRua(texto(cursor, "rua"));
                endereco.setNumero(texto(cursor, "numero"));
                endereco.setBairro(texto(cursor, "bairro"));
                endereco.setCidade(texto(cursor, "cidade"));
                endereco.setComplemento(texto(cursor, "complemento"));
                endereco.setResponsavel(texto(cursor, "responsavel"));
                endereco.setHoraChegou(texto(cursor, "horaChegou"));
                endereco.setLa(texto(cursor, "la"));
                endereco.setLo(texto(cursor, "lo"));
                lista.add(endereco);
            }
        } catch (SQLException e) {
            Log.d(TAG, "buscarEndereco erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return lista;
    }

    // ------------------------------------------------------------------ acoes no endereco

    /**
     * Pickup without the "cheguei" button: the arrival was never recorded, so it is taken as
     * happening now, with the pickup.
     */
    public boolean coletarEntrega(String idServico, String idEndereco, String obs, String la, String lo) {
        return coletar(idServico, idEndereco, obs, la, lo, true);
    }

    /**
     * Pickup when the "cheguei" button is shown: the arrival was already recorded by
     * chegouEndereco and is left as it is, and the delivery addresses keep their button.
     */
    public boolean coletarEntregaExibirBotaoCheguei(String idServico, String idEndereco, String obs, String la, String lo) {
        return coletar(idServico, idEndereco, obs, la, lo, false);
    }

    /**
     * Marks the pickup address collected (horaColetado, coletadoCom = obs, jsonMotivo, la, lo) and moves the
     * service to delivery: statusApp 'E' takes it off the pickup screen and horaColetado on
     * entrega ends the pickup reminder.
     */
    private boolean coletar(String idServico, String idEndereco, String obs, String la, String lo, boolean registrarChegada) {
        String hora = new DataHora(contexto).retornaDataHoraAtual();
        SQLiteDatabase db = null;
        try {
            db = abrirBanco();
            String horaChegou = registrarChegada ? "horaChegou = COALESCE(horaChegou, ?), " : "";
            List<Object> args = new ArrayList<Object>();
            if (registrarChegada) {
                args.add(hora);
            }
            args.add(hora);
            args.add(obs);
            args.add(jsonMotivo);
            args.add(la);
            args.add(lo);
            args.add(idServico);
            args.add(idEndereco);
            db.execSQL("UPDATE endereco SET " + horaChegou + "horaColetado = ?, coletadoCom = ?, jsonMotivo = ?, la = ?, lo = ? " +
                    "WHERE idServico = ? AND idEndereco = ?", args.toArray());
            db.execSQL("UPDATE entrega SET statusApp = 'E', horaColetado = ? WHERE idServico = ?",
                    new Object[]{hora, idServico});
            Log.d(TAG, "coletou idServico = " + idServico + " idEndereco = " + idEndereco + " hora = " + hora);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "coletar erro : " + e.getMessage());
            return false;
        } finally {
            fechar(db, null);
        }
    }

    /**
     * Records the arrival at an address: horaChegou and the position where it happened.
     */
    public boolean chegouEndereco(String idServico, String idEndereco, String la, String lo) {
        String hora = new DataHora(contexto).retornaDataHoraAtual();
        SQLiteDatabase db = null;
        try {
            db = abrirBanco();
            ContentValues values = new ContentValues();
            values.put("horaChegou", hora);
            values.put("la", la);
            values.put("lo", lo);
            db.update("endereco", values, "idServico = ? AND idEndereco = ?", new String[]{idServico, idEndereco});
            Log.d(TAG, "chegou idServico = " + idServico + " idEndereco = " + idEndereco + " hora = " + hora);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "chegouEndereco erro : " + e.getMessage());
            return false;
        } finally {
            fechar(db, null);
        }
    }

    /**
     * Records the delivery at an address: horaEntregue, entreguePara = obs, the position and the
     * jsonMotivo given through setJsonMotivo ("" when none was given).
     */
    public boolean entregarEntregaEndereco(String idServico, String idEndereco, String obs, String la, String lo) {
        String hora = new DataHora(contexto).retornaDataHoraAtual();
        SQLiteDatabase db = null;
        try {
            db = abrirBanco();
            ContentValues values = new ContentValues();
            values.put("horaEntregue", hora);
            values.put("entreguePara", obs);
            values.put("la", la);
            values.put("lo", lo);
            values.put("jsonMotivo", jsonMotivo);
            db.update("endereco", values, "idServico = ? AND idEndereco = ?", new String[]{idServico, idEndereco});
            Log.d(TAG, "entregou idServico = " + idServico + " idEndereco = " + idEndereco + " hora = " + hora);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "entregarEntregaEndereco erro : " + e.getMessage());
            return false;
        } finally {
            fechar(db, null);
        }
    }

    // ------------------------------------------------------------------ chegada automatica

    /**
     * The services being worked on: waiting for pickup (statusApp NULL) or collected ('E').
     */
    public List<Servico> listaServicoParaFinalizar() {
        List<Servico> lista = new ArrayList<Servico>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT idServico, statusApp FROM entrega WHERE statusApp IS NULL OR statusApp = 'E'", null);
            while (cursor.moveToNext()) {
                Servico servico = new Servico();
                servico.setIdServico(texto(cursor, "idServico"));
                servico.setStatusApp(texto(cursor, "statusApp"));
                lista.add(servico);
            }
        } catch (SQLException e) {
            Log.d(TAG, "listaServicoParaFinalizar erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return lista;
    }

    /**
     * True when the service has a return address.
     */
    public boolean verificaEndRetorno(String idServico) {
        return contarEndereco("idServico = ? AND responsavel LIKE '%retorno%'", new String[]{idServico}) > 0;
    }

    /**
     * True when the service has a return address and another address not reached yet, so the
     * return has to wait.
     */
    public boolean verificaExisteEndRetorno(String idServico) {
        return verificaEndRetorno(idServico)
                && contarEndereco("idServico = ? AND " + NAO_RETORNO + " AND horaChegou IS NULL AND " + NAO_FINALIZADO,
                new String[]{idServico}) > 0;
    }

    /**
     * For the return address idEndereco, with the "cheguei" button: true while another address of
     * the service has not been reached (arrival is the first step there), so the return buttons
     * stay hidden.
     */
    public boolean verificaExisteEndRetorno(String idServico, String idEndereco) {
        return contarEndereco("idServico = ? AND idEndereco <> ? AND " + NAO_RETORNO + " AND horaChegou IS NULL AND " + NAO_FINALIZADO,
                new String[]{idServico, idEndereco}) > 0;
    }

    /**
     * For the return address idEndereco, without the "cheguei" button: no arrival is recorded, so
     * another address counts as pending until it is collected or delivered.
     */
    public boolean verificaExisteEndRetornoSemBtnCheguei(String idServico, String idEndereco) {
        return contarEndereco("idServico = ? AND idEndereco <> ? AND " + NAO_RETORNO + " AND " + NAO_FINALIZADO,
                new String[]{idServico, idEndereco}) > 0;
    }

    /**
     * True when an address other than the return one was reached but not finished yet; the return
     * address then waits for it.
     */
    public boolean verificaEndParaFinalizar(String idServico) {
        return contarEndereco("idServico = ? AND " + NAO_RETORNO + " AND horaChegou IS NOT NULL AND " + NAO_FINALIZADO,
                new String[]{idServico}) > 0;
    }

    /**
     * The addresses of the service not reached yet at the current step: the pickup while it is
     * not collected, then the deliveries.
     */
    public List<Endereco> listaEnderecosParaFinalizar(String idServico) {
        return listarEnderecosNaoAlcancados(idServico, "");
    }

    /**
     * Same as listaEnderecosParaFinalizar, leaving out the return address.
     */
    public List<Endereco> listaEnderecosParaFinalizarSemRetorno(String idServico) {
        return listarEnderecosNaoAlcancados(idServico, " AND " + NAO_RETORNO);
    }

    private List<Endereco> listarEnderecosNaoAlcancados(String idServico, String filtro) {
        List<Endereco> lista = new ArrayList<Endereco>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT idServico, idEndereco, la, lo, rua, numero FROM endereco " +
                    "WHERE idServico = ? AND horaChegou IS NULL AND " + NAO_FINALIZADO + filtro +
                    " AND (tipo = 'C' OR NOT EXISTS (SELECT 1 FROM endereco c WHERE c.idServico = endereco.idServico " +
                    "AND c.tipo = 'C' AND c.horaColetado IS NULL))", new String[]{idServico});
            while (cursor.moveToNext()) {
                Endereco endereco = new Endereco();
                endereco.setIdServico(texto(cursor, "idServico"));
                endereco.setIdEndereco(texto(cursor, "idEndereco"));
                endereco.setLa(texto(cursor, "la"));
                endereco.setLo(texto(cursor, "lo"));
                endereco.setPonto(texto(cursor, "rua") + " " + texto(cursor, "numero"));
                lista.add(endereco);
            }
        } catch (SQLException e) {
            Log.d(TAG, "listarEnderecosNaoAlcancados erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return lista;
    }

    private int contarEndereco(String where, String[] args) {
        int quantidade = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = abrirBanco();
            cursor = db.rawQuery("SELECT count(*) FROM endereco WHERE " + where, args);
            if (cursor.moveToFirst()) {
                quantidade = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "contarEndereco erro : " + e.getMessage());
        } finally {
            fechar(db, cursor);
        }
        return quantidade;
    }

    // ------------------------------------------------------------------ banco

    private SQLiteDatabase abrirBanco() {
        return contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
    }

    private static String texto(Cursor cursor, String coluna) {
        return cursor.getString(cursor.getColumnIndexOrThrow(coluna));
    }

    private static void fechar(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}

package com.draverel.motoboy;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.draverel.buscarEntrega.BuscarEntrega;
import com.draverel.buscarEntrega.ConfirmarServicoApp;
import com.draverel.controller.ControleAcertarEntrega;
import com.draverel.controller.ControleColetarEntrega;
import com.draverel.controller.ControleConfiguracaoAppCancelar;
import com.draverel.controller.ControleDadosMotoboy;
import com.draverel.controller.ControleEntregarEntrega;
import com.draverel.controller.ControleLogsApp;
import com.draverel.controller.ControleMensagem;
import com.draverel.controller.ControleNotificacaoRotaServico;
import com.draverel.controller.ControleNotificarAntesColeta;
import com.draverel.controller.ControleSolicitacao;
import com.draverel.controller.ControleStatusConexao;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DataHora;
import com.draverel.dao.NotificacaoRotaServicoDB;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.megaboys.GravaPreferencias;
import com.draverel.megaboys.Util;
import com.draverel.model.NotificacaoRotaServico;
import com.draverel.model.Servico;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The background service that keeps the professional online. The screens bind to it, start it
 * and put it in the foreground through the instance the LocalBinder hands out. It owns the table
 * validarService (status, hora, parar) in motoboyM.db: hora is the last time it ran (shown by
 * BuscarMensagem), parar is set by MainActivity ("S" pauses it while logging in).
 * While the professional is online it runs rodarCiclo on its own thread every
 * tempoRodarEntrega seconds: the poll for services and messages, then the uploads of what was
 * done offline.
 */
public class BuscarServico extends Service {

    private static final String TAG = "BuscarServico";

    // Messages beyond the newest ones are deleted; the same number MensagemInformativa keeps.
    private static final int MENSAGENS_GUARDADAS = 50;

    private final IBinder binder = new LocalBinder();
    private ScheduledExecutorService executor;

    public class LocalBinder extends Binder {
        public BuscarServico getService() {
            return BuscarServico.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        criarTabelaValidarService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (executor == null) {
            int tempoRodarEntrega = new GravaPreferencias(this).RecuperaPreferenciastempoRodarEntrega();
            Log.d(TAG, "inicia ciclo a cada " + tempoRodarEntrega + " s");
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    rodarCiclo();
                }
            }, 0, tempoRodarEntrega, TimeUnit.SECONDS);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    /**
     * One round, on the calling thread. It stops the service when the professional is offline
     * ('OF') and does nothing while validarService.parar is "S". Each step has its own
     * try/catch, so a failing step does not stop the others.
     */
    public void rodarCiclo() {
        String statusMotoboy = new ControleDadosMotoboy(this).buscaStatusMotoboy();
        if ("OF".equals(statusMotoboy)) {
            Log.d(TAG, "profissional offline, para o servico");
            stopSelf();
            return;
        }
        if ("S".equals(buscarParar())) {
            Log.d(TAG, "parar = S, ciclo pulado");
            return;
        }
        String hora = new DataHora(this).retornaDataHoraAtual();
        gravarValidarService(statusMotoboy, hora);

        try {
            new PegarLocalizacao(this).pegarLaLo();
            if (PegarLocalizacao.LA != 0.0 || PegarLocalizacao.LO != 0.0) {
                // ProfChegueiAutomatico and the distance test read the position from these prefs
                Util.setSharedPreferences("latAtual", String.valueOf(PegarLocalizacao.LA), this);
                Util.setSharedPreferences("logAtual", String.valueOf(PegarLocalizacao.LO), this);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro localizacao " + e);
        }
        try {
            salvarPontoRota(hora);
        } catch (Exception e) {
            Log.e(TAG, "erro salvar ponto rota " + e);
        }
        try {
            String statusInternet = new ControleStatusConexao(this).statusConexao() ? "S" : "N";
            new BuscarEntrega(this).buscaEntrega(PegarLocalizacao.LA, PegarLocalizacao.LO, statusInternet);
        } catch (Exception e) {
            Log.e(TAG, "erro buscar entrega " + e);
        }
        try {
            new ConfirmarServicoApp(this).confirmarServicoChegouAppLocationServiceFirebase();
        } catch (Exception e) {
            Log.e(TAG, "erro confirmar servico " + e);
        }
        try {
            new ProfChegueiAutomatico(this);
        } catch (Exception e) {
            Log.e(TAG, "erro cheguei automatico " + e);
        }
        try {
            // sends a pending arrival first, then a pickup with its protocols
            new ControleColetarEntrega(this).coletarEntregaServidor();
        } catch (Exception e) {
            Log.e(TAG, "erro coletar " + e);
        }
        try {
            // sends a delivery, then a finished service and the pending protocols
            new ControleEntregarEntrega(this).entregarEndereco();
        } catch (Exception e) {
            Log.e(TAG, "erro entregar " + e);
        }
        try {
            new ControleAcertarEntrega(this).buscarEntregaParaAcertarServidor();
        } catch (Exception e) {
            Log.e(TAG, "erro acertar " + e);
        }
        try {
            new ControleSolicitacao(this).rejeitarSolicitacaoService();
        } catch (Exception e) {
            Log.e(TAG, "erro rejeitar solicitacao " + e);
        }
        try {
            new ControleNotificacaoRotaServico(this).buscarNotificacaoRotaServidoParaServidor();
        } catch (Exception e) {
            Log.e(TAG, "erro enviar rota " + e);
        }
        try {
            new ControleLogsApp(this).enviarLogsServidor();
        } catch (Exception e) {
            Log.e(TAG, "erro enviar logs " + e);
        }
        try {
            new ControleConfiguracaoAppCancelar(this).buscarConfigAppServidorCancelar();
        } catch (Exception e) {
            Log.e(TAG, "erro config cancelar " + e);
        }
        try {
            new ControleNotificarAntesColeta(this).verificarSeTemNotificarAntesColeta();
        } catch (Exception e) {
            Log.e(TAG, "erro notificar antes coleta " + e);
        }
        try {
            new ControleMensagem(this).deletarMensagemBanco(MENSAGENS_GUARDADAS);
        } catch (Exception e) {
            Log.e(TAG, "erro deletar mensagens " + e);
        }
    }

    // One route point, the current position, for each service being worked on.
    private void salvarPontoRota(String data) {
        if (PegarLocalizacao.LA == 0.0 && PegarLocalizacao.LO == 0.0) {
            return;
        }
        String idProfissional = new ControleDadosMotoboy(this).retornaIdMotoboy();
        NotificacaoRotaServicoDB notificacaoRotaServicoDB = new NotificacaoRotaServicoDB(this);
        for (Servico servico : new ControllerEntrega(this).listaServicoParaFinalizar()) {
            NotificacaoRotaServico ponto = new NotificacaoRotaServico();
            ponto.setIdProfissional(idProfissional);
            ponto.setIdServico(servico.getIdServico());
            ponto.setLa(String.valueOf(PegarLocalizacao.LA));
            ponto.setLo(String.valueOf(PegarLocalizacao.LO));
            ponto.setData(data);
            notificacaoRotaServicoDB.save(ponto);
        }
    }

    // parar of the last row read; null when the table cannot be read.
    private String buscarParar() {
        String parar = null;
        try {
            SQLiteDatabase db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT parar FROM validarService", null);
            while (cursor.moveToNext()) {
                parar = cursor.getString(0);
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            Log.e(TAG, "erro ler parar " + e);
        }
        return parar;
    }

    private void gravarValidarService(String status, String hora) {
        try {
            SQLiteDatabase db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            ContentValues valores = new ContentValues();
            valores.put("status", status);
            valores.put("hora", hora);
            db.update("validarService", valores, null, null);
            db.close();
        } catch (SQLException e) {
            Log.e(TAG, "erro gravar validarService " + e);
        }
    }

    // Creates validarService with its single row when it does not exist yet.
    private void criarTabelaValidarService() {
        try {
            SQLiteDatabase db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS validarService (status varchar(2), hora varchar(20), parar varchar(2));");
            if (DatabaseUtils.queryNumEntries(db, "validarService") == 0) {
                ContentValues valores = new ContentValues();
                valores.putNull("status");
                valores.putNull("hora");
                valores.put("parar", "N");
                db.insert("validarService", null, valores);
                Log.d(TAG, "criou validarService");
            }
            db.close();
        } catch (SQLException e) {
            Log.e(TAG, "erro criar validarService " + e);
        }
    }
}

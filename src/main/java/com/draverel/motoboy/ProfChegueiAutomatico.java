/*
 * Checks, whenever an instance is created, whether the professional has reached a pending pickup
 * or delivery address, using settings and the last position stored in the "PREFS_PRIVATE"
 * preferences. When automatic check-in is "S", start walks each service awaiting completion, picks
 * which addresses to test from the return-address checks, and compares the professional's distance
 * to each with the configured radius. Inside the radius it either records the arrival at once
 * through ControllerEntrega or, when confirmation is required, raises a notification, tracked per
 * service and address in NotificacaoAppDB.
 */
package com.draverel.motoboy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.NotificacaoAppDB;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.model.Endereco;
import com.draverel.model.NotificacaoApp;
import com.draverel.model.Servico;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ProfChegueiAutomatico extends ContextWrapper {

    private static final String TAG = "ProfChegueiAutomatico";
    /**
     * Every setting and the current position are read from this one private preferences file.
     */
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    private String chequeiAutomatico;
    private String confirmarProfissional;
    private String msgProfissinal;
    private Double raioChegadaPonto;


    private NotificacaoApp notificacaoApp;
    private NotificacaoAppDB db;

    private DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Going through Double.toString makes BigDecimal round the decimal text rather than the binary
     * value. For example, 1.005 becomes "1.005" and rounds HALF_UP to 1.01, where the raw double
     * would give 1.00. A negative places value throws, and NaN or infinity fail inside the
     * BigDecimal constructor.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public ProfChegueiAutomatico(Context base) {
        super(base);
        // The constructor runs the whole check. An absent "raioChegadaPonto" reads as "", so
        // parseDouble throws NumberFormatException, which is caught and logged, and start is
        // skipped. Other exceptions are not caught here.
        try {
            this.chequeiAutomatico = getSharedPreferences("chequeiAutomatico");
            this.confirmarProfissional = getSharedPreferences("confirmarProfissional");
            this.msgProfissinal = getSharedPreferences("msgProfissinal");
            this.raioChegadaPonto = Double.parseDouble(getSharedPreferences("raioChegadaPonto"));

            Log.i("op3", "ProfChegueiAutomatico chequeiAutomatico " + chequeiAutomatico + " confirmarProfissional " + confirmarProfissional + " msgProfissinal " + msgProfissinal + "raioChegadaPonto " + raioChegadaPonto);

            // Only the exact value "S" turns the check on, and a missing key reads as "".
            if (this.chequeiAutomatico.equals("S")) start();
        } catch (NumberFormatException e) {
            Log.i("op3", " Erro" + e.getMessage());
        }
    }

    private void start() {
        ControllerEntrega controllerEntrega = new ControllerEntrega(this);
        List<Servico> listaServico = controllerEntrega.listaServicoParaFinalizar();
        for (Servico servico : listaServico) {
            String idServico = servico.getIdServico();
            // A statusApp of "E" marks the delivery step. Anything else, null included, counts as
            // pickup "C", and this later selects EntregarEntrega or ColetarEntrega for the
            // notification.
            String tipoServico = ((servico.getStatusApp() != null) && (servico.getStatusApp().equals("E"))) ? "E" : "C";
            List<Endereco> lista = null;

            Log.i("op3", "ProfChegueiAutomatico start()  " + idServico + " servico Status " + tipoServico);

            // There are three outcomes. If the first check is true, the list excludes the return
            // address. Otherwise, if verificaEndRetorno is true, the full list is used only when
            // verificaEndParaFinalizar is false, and lista stays null in the other case. If
            // neither check is true, the full list is used.
            if (controllerEntrega.verificaExisteEndRetorno(idServico)) {//verifica se existe endereco de retorno
                Log.i("op3", "ProfChegueiAutomatico start()  " + idServico + " TRUE ");
                lista = controllerEntrega.listaEnderecosParaFinalizarSemRetorno(idServico);
            } else {
                Log.i("op3", "ProfChegueiAutomatico start()  " + idServico + " FALSE ");
                if (controllerEntrega.verificaEndRetorno(idServico)){//verifica se tem endereco de retorno
                    Log.i("op3", "ProfChegueiAutomatico start()  " + idServico + " FALSE  End - Retorno");
                    if ( !controllerEntrega.verificaEndParaFinalizar( idServico ) ) {//verifica se tem endereco
                        lista = controllerEntrega.listaEnderecosParaFinalizar(idServico);//recupera todos enderecos para finalizar
                    }
                } else {
                    lista = controllerEntrega.listaEnderecosParaFinalizar(idServico);
                }
            }

            String latOrgi = getSharedPreferences("latAtual");
            String logOrgi = getSharedPreferences("logAtual");


            Log.i("op3", "ProfChegueiAutomatico latAtual  " + latOrgi + " logAtual " + logOrgi);

            // nenhum endereco a finalizar para este servico
            if (lista == null) continue;

            for (Endereco end : lista) {
                Log.i("op3", "ProfChegueiAutomatico start()  " + end.getIdServico() + " La" + end.getLa() + " Lo" + end.getLo() + " POnto " + end.getPonto());

                ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(this);
                double distancia = controleConfiguracaoApp.distanciaEntreProfEndereco( end.getLa(), end.getLo() );

                Log.i("op3", " Raio  " + raioChegadaPonto + " - Distancia " + distancia);

                // Both values are rounded to two places before the inclusive comparison. For
                // example, a distance of 0.504 becomes 0.5, which counts as inside a 0.5 radius.
                // The field keeps its rounded value for later addresses, which does not change it
                // again.
                distancia = round(distancia, 2);
                raioChegadaPonto = round(raioChegadaPonto, 2);

                Log.i("op3", " Raio  " + raioChegadaPonto + " - Distancia " + distancia);

                if (distancia <= raioChegadaPonto ) {

                    Log.i("op3", "Dentro do Raio  " + raioChegadaPonto + " - Distancia " + distancia);


                    if (confirmarProfissional.equals("S")) {
                        this.db = new NotificacaoAppDB(this);
                        this.notificacaoApp = this.db.findById( idServico, end.getIdEndereco() );
                        boolean notificar = true;
                        // A record with both ids null is treated as none stored. The first arrival
                        // saves a record with status "S" and notifies, and later passes that find
                        // status "S" skip, so each service and address pair notifies once while
                        // its record stays "S".
                        if ((this.notificacaoApp.getIdEndereco() == null) && (this.notificacaoApp.getIdServico() == null)) {
                            this.notificacaoApp = new NotificacaoApp();
                            this.notificacaoApp.setIdServico(idServico);
                            this.notificacaoApp.setIdEndereco( end.getIdEndereco() );
                            this.notificacaoApp.setStatus("S");
                            this.db.save(this.notificacaoApp);
                        } else {
                            if (this.notificacaoApp.getStatus().equals("S")) notificar = false;
                        }

                        Log.i("op3", " confirmarProfissional TRUE " + this.notificacaoApp.getIdEndereco());
                        Log.i("op3", " confirmarProfissional TRUE " + confirmarProfissional);

                        // For example, service "123" and address "7" give "123_7". This identifies
                        // the notification and is passed as the "idServicoEndereco" extra.
                        String idTemp = idServico + "_" + end.getIdEndereco();
                        Log.i("op3", " confirmarProfissional TRUE " + idTemp);
                        if (notificar) {
                            notificarProfissional("Confirma que chegou - codigo : " + idServico, this.msgProfissinal, idTemp, tipoServico, end.getIdEndereco());
                        }
                    } else {
                        // Without confirmation the arrival is recorded at once, together with the
                        // position reread from preferences.
                        ControllerEntrega controlleEntrega = new ControllerEntrega( this );
                        Log.i("op3", " confirmarProfissional ELSE " + confirmarProfissional);
                        latOrgi = getSharedPreferences("latAtual");
                        logOrgi = getSharedPreferences("logAtual");
                        controlleEntrega.chegouEndereco(idServico, end.getIdEndereco(), latOrgi, logOrgi);
                    }
                } else {
                    Log.i("op3", " Fora do RAIO  ");
                }

                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                Log.i("op3", "ProfChegueiAutomatico distancia  " + decimalFormat.format(distancia) + " Ponto " + end.getPonto());
            }
        }
    }

    /**
     * Each address gets its own notification, whose id comes from id ("idServico_idEndereco"), so
     * a second arrival does not replace the first. The id is passed to the factory and also as the
     * "notificarionId" extra.
     */
    public void notificarProfissional(String titulo, String mensagem, String id, String status, String idEndereco) {
        Uri soundUri;
        ConfiguracaoCliente configuracaoCliente = new ConfiguracaoCliente();
        // Only the client named "immediatomotoboy" gets the msg_cotacao sound, and every other
        // client gets msg_cotacao_dpc.
        if ("immediatomotoboy".equals(configuracaoCliente.getNomeCliente()))
            soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.msg_cotacao);
        else
            soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.msg_cotacao_dpc);

        // The same id string always gives the same number, so repeating a notification for one
        // service and address replaces the earlier one instead of stacking.
        int idNotificacao = id.hashCode();

        Intent resultIntent = new Intent(this, ColetarEntrega.class);

        // A status of "E" opens the delivery screen, and any other value keeps the pickup screen.
        if (status.equals("E")) resultIntent = new Intent(this, EntregarEntrega.class);

        Bundle extras = new Bundle();
        extras.putString("mensagem_servico", mensagem);
        extras.putString("idServicoEndereco", id);
        extras.putString("idEndereco", idEndereco);
        resultIntent.putExtras(extras);
        // The address in the data keeps the notifications' intents apart, each with its own extras.
        resultIntent.setData(Uri.parse("chegada:" + id));
        resultIntent.putExtra("notificarionId", idNotificacao);

        NotificationFactory notificationFactory = new NotificationFactory(getApplicationContext());
        notificationFactory.createNotification(resultIntent, "MSGCOTACAO", titulo, mensagem, idNotificacao, soundUri);

    }

    /**
     * A one-argument helper beside ContextWrapper's two-argument method. A missing key returns "",
     * which callers either compare with "S" or pass to Double.parseDouble.
     */
    public String getSharedPreferences(String chave) {
        SharedPreferences sp = this.getSharedPreferences(PREFS_PRIVATE,
                Context.MODE_PRIVATE);
        return sp.getString(chave, "");
    }
}

/*
 * Announces a new service request that opens SolicitacaoNova with the text and the service id. A
 * client-specific sound is chosen, and the stored quote title and subtitle may replace the shown
 * text. The intent then goes to NotificationFactory on the MSGCOTACAO channel.
 */
package com.draverel.notificacao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.draverel.R;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.solicitacaoServico.SolicitacaoNova;

public class NotificacaoSolicitacaoNova {

    private static final String TAG = "APP_MAPP";


    /**
     * idServico is passed through unchanged as the mensagem_idServico extra.
     */
    public static void notSolicitacaoNova(String titulo,String texto, String idServico, Context ctx) {
        Log.i(TAG, "NotificacaoSolicitacaoNova - notSolicitacaoNova ");

        Uri alarmSound = null;
        String nomeCliente;
        ConfiguracaoCliente config = new ConfiguracaoCliente();
        nomeCliente = config.getNomeCliente();

        // Starts at 1; from KITKAT_WATCH on isInteractive() decides, and only a non-interactive
        // device sets 0, while on older versions the value stays 1 whether or not the screen is
        // on.
        int isScreenOn =1;
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            if(powerManager.isScreenOn()){
                isScreenOn = 1;
            }
        }else {
            if (powerManager.isInteractive()){
                isScreenOn = 1;
            }else {
                isScreenOn = 0;
            }
        }

        if ("immediatomotoboy".equals(nomeCliente)) {   //CASO IMMEDIATO MOTOBOY
            alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.solicitacao_imediato);
        }
        else{   //DEMAIS CLIENTES
            alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.solicitacao);
        }

        SharedPreferences sp = new SharedPreferences(ctx);
        String cfgImediatoMototaxi = sp.RecuperaPreferencias("usarConfig");
        String tituloNotif;
        String textoNotif;
        // Uses the titulonotifcotacao/subtitulonotifcotacao keys, not the titulonotif pair read by
        // the ride and delivery paths.
        if (!"".equals(cfgImediatoMototaxi))
        {
            tituloNotif = sp.RecuperaPreferencias("titulonotifcotacao");
            textoNotif = sp.RecuperaPreferencias("subtitulonotifcotacao");
        }
        else
        {
            tituloNotif = titulo;
            textoNotif = texto;
        }

        Intent intent = new Intent(ctx, SolicitacaoNova.class);
        // Receives the original texto even when textoNotif came from preferences.
        intent.putExtra("mensagem_servico", texto);
        intent.putExtra("mensagem_idServico", idServico);


        int notificarionId = NotificationUtils.ANDROID_SOLICITACAONOVA_ID_NOTIFICACAO;
        intent.putExtra("notificarionId", notificarionId);


        NotificationFactory notificationFactory = new NotificationFactory(ctx);
        notificationFactory.createNotification(intent, "MSGCOTACAO", tituloNotif, textoNotif, notificarionId, alarmSound);

    }


}

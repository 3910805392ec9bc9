/*
 * Shows a delivery notification that opens ColetarEntrega. The direto flag picks the sound and the
 * channel, and the client name can swap in a special sound. Stored preferences can replace the
 * title and text before the plain intent is handed to NotificationFactory.
 */
package com.draverel.notificacao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draverel.R;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;

public class NotificacaoEntrega {

    private static final String TAG = "APP_MAPP";


    /**
     * direto equal to "S" (case-sensitive; null or any other value counts as not direct) selects
     * channel MSGSERVICO, otherwise MSGSERVICO2.
     */
    public static void notEntrega(String titulo,String texto, String mensagem_servico,String mensagem_urgente, int notif,String direto, Context ctx) {

        Log.i(TAG, "NotificacaoEntrega -notEntrega ");

        Uri alarmSound =null;
        String nomeCliente;
        ConfiguracaoCliente config = new ConfiguracaoCliente();
        nomeCliente=config.getNomeCliente();

        // Starts on MSGSERVICO; only the non-direct branch changes it.
        String msgServico="MSGSERVICO";

        if ("S".equals(direto)) {
            Log.d("nts","vai dar som notificacao entrega toquetelefone --------- ");
            if ("immediatomotoboy".equals(nomeCliente)) {
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.imediato);
            }
            else{
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.solicitacao);
            }
            Log.d("nt","fim son ");
            msgServico="MSGSERVICO";
        }
        else {
            Log.d("nts","vai dar som sem ser direto fechou ---------- ");

            // For the immediatomotoboy client both branches give the imediato sound, so for that
            // client only the channel differs between them.
            if ("immediatomotoboy".equals(nomeCliente)) {
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.imediato);
            }
            else{
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.entrega2);
            }
            msgServico="MSGSERVICO2";

            Log.d("nt","fim son ");
        }



        // mensagem_servico and mensagem_urgente come from their own parameters, not from texto,
        // which is only display text.
        Intent intent = new Intent(ctx, ColetarEntrega.class);
        intent.putExtra("mensagem_servico", mensagem_servico);
        intent.putExtra("mensagem_urgente", mensagem_urgente);

        // A fixed id, so every delivery notification carries the same id as the previous one.
        int notificarionId = NotificationUtils.ANDROID_ENTREGA_S_ID_NOTIFICACAO;
        intent.putExtra("notificarionId", notificarionId);


        SharedPreferences sp = new SharedPreferences(ctx);
        String cfgImediatoMototaxi = sp.RecuperaPreferencias("usarConfig");
        if (!"".equals(cfgImediatoMototaxi))
        {

            titulo = sp.RecuperaPreferencias("titulonotif");
            texto = sp.RecuperaPreferencias("subtitulonotif");
        }

        // Unlike the ride path, a plain Intent goes to createNotification; no TaskStackBuilder or
        // PendingIntent is built here.
        NotificationFactory notificationFactory = new NotificationFactory(ctx);
        notificationFactory.createNotification(intent, msgServico,titulo, texto, notificarionId, alarmSound);
    }


}

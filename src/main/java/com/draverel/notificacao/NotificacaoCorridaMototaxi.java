/*
 * Turns an incoming ride request into a tappable notification. The sound URI comes from a stored
 * value or from a packaged raw resource chosen by client name. The CorridaMototaxi intent is
 * wrapped in a PendingIntent through a TaskStackBuilder. Stored preferences may replace the title
 * and text, and everything is then passed to NotificationFactory.createNotification.
 */
package com.draverel.notificacao;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.draverel.R;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.NotificationHelper;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.solicitacaoServico.CorridaMototaxi;

/**
 * Builds the ride intent for CorridaMototaxi and picks its sound from the client name and a stored
 * choice under "channelCorridaMototaxi". From Android 8 on the channel's sound plays, so the
 * notification goes on the channel created with that choice (its id under
 * "channelCorridaMototaxiId"), or on "MSGSERVICO" while there is none.
 */
public class NotificacaoCorridaMototaxi {

    private static final String TAG = "APP_MAPP";


    /**
     * The caller's titulo and texto are shown as given unless the "usarConfig" preference is
     * non-empty; ctx supplies the package name, the preferences and the activity stack.
     */
    public static void notCorridaMototaxi(String titulo, String texto, Context ctx) {

        Log.i(TAG, "NotificacaoCorridaMototaxi -notCorridaMototaxi ");

        Uri alarmSound=null;
        String nomeCliente;
        ConfiguracaoCliente config = new ConfiguracaoCliente();
        nomeCliente=config.getNomeCliente();

        // Both branches read the same "channelCorridaMototaxi" preference and differ only in the
        // fallback resource: imediato for this client, mototaxi for every other.
        if ("immediatomotoboy".equals(nomeCliente)) {   //SOM ESPECIAL PARA O IMMEDIATO MOTOBOY
            NotificationHelper notificationHelper = new NotificationHelper(ctx);

            /*Recupera o som*/
            String somSolicitacaoCorridaImediatoMototaxi = notificationHelper.getSharedPreferences("channelCorridaMototaxi");
            if (somSolicitacaoCorridaImediatoMototaxi !="") {
                alarmSound = Uri.parse(somSolicitacaoCorridaImediatoMototaxi);
            }
            else{
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.imediato);
            }
        }
        else{   //DEMAIS CLIENTES

            NotificationHelper notificationHelper = new NotificationHelper(ctx);

            /*Recupera o som*/
            String somSolicitacaoCorridaImediatoMototaxi = notificationHelper.getSharedPreferences("channelCorridaMototaxi");  //som da corrida mototaxi
            if (somSolicitacaoCorridaImediatoMototaxi !="") {
                alarmSound = Uri.parse(somSolicitacaoCorridaImediatoMototaxi);
            }
            else{
                alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.mototaxi);  //som da corrida mototaxi
            }
        }

        Intent intent = new Intent(ctx, CorridaMototaxi.class);
        intent.putExtra("mensagem_servico", texto);
        // mensagem_idServico is always the fixed string "1" here, unlike
        // NotificacaoSolicitacaoNova, which passes its idServico argument.
        intent.putExtra("mensagem_idServico", "1");

        // The same constant is both the notification id and the PendingIntent request code, so a
        // later ride request matches the same PendingIntent, and FLAG_UPDATE_CURRENT replaces its
        // extras with the newest texto.
        int notificarionId = NotificationUtils.ANDROID_CORRIDAMOTOTAXI_ID_NOTIFICACAO;
        intent.putExtra("notificarionId", notificarionId);

        PendingIntent pIntent=null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // addParentStack puts the manifest-declared parent chain of ListarEntregas beneath the
        // ride intent that is added next.
        stackBuilder.addParentStack(ListarEntregas.class);
        stackBuilder.addNextIntent(intent);
        // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there; earlier versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        SharedPreferences sp = new SharedPreferences(ctx);
        String cfgImediatoMototaxi = sp.RecuperaPreferencias("usarConfig");
        // Any non-empty usarConfig switches to the stored titulonotif/subtitulonotif pair,
        // overwriting the parameters; the intent already holds the original texto, so the activity
        // still receives the caller's message.
        if (!"".equals(cfgImediatoMototaxi))
        {
            titulo = sp.RecuperaPreferencias("titulonotif");
            texto = sp.RecuperaPreferencias("subtitulonotif");
        }
        String canalCorrida = new NotificationHelper(ctx).getSharedPreferences("channelCorridaMototaxiId");
        new NotificationFactory(ctx).createNotification(pIntent, "".equals(canalCorrida) ? "MSGSERVICO" : canalCorrida, titulo, texto, notificarionId, alarmSound);
    }




}

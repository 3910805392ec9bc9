/*
 * Prepares a moto-taxi service alert: a sound from the stored "channelServicoMototaxi" value or
 * the packaged mototaxi sound, and an intent to CorridaMototaxi carrying the text and the
 * ANDROID_SERVICOMOTOTAXI id.
 */
package com.draverel.notificacao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draverel.R;
import com.draverel.megaboys.NotificationHelper;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.solicitacaoServico.CorridaMototaxi;

public class notificacaoServicoMototaxi {

    private static final String TAG = "APP_MAPP";


    public static void  mostraNotificacaoVibraDiretoServicoMototaxi(String titulo, String texto, Context ctx) {
        Log.i(TAG, "notificacaoServicoMototaxi - mostraNotificacaoVibraDiretoServicoMototaxi ");

        NotificationHelper notificationHelper = new NotificationHelper(ctx);

        /*Recupera o som*/
        String somServicoMototaxi = notificationHelper.getSharedPreferences("channelServicoMototaxi");
        Uri alarmSound=null;

        if (somServicoMototaxi !="") {
            alarmSound = Uri.parse(somServicoMototaxi);
        }
        else{
            // Same mototaxi fallback as the non-immediatomotoboy branch of
            // NotificacaoCorridaMototaxi, but read under a different preference key.
            alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.mototaxi);
        }


        Intent intent = new Intent(ctx, CorridaMototaxi.class);
        intent.putExtra("mensagem_servico", texto);
        // This id differs from the ANDROID_CORRIDAMOTOTAXI constant used for ride requests,
        // although both intents open CorridaMototaxi.
        int notificarionId = NotificationUtils.ANDROID_SERVICOMOTOTAXI_ID_NOTIFICACAO;
        intent.putExtra("notificarionId", notificarionId);

    }



}

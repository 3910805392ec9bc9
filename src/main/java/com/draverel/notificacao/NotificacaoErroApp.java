/*
 * Prepares an app-error message: an intent to MensagemInformativa carrying the text and the
 * ANDROID_ERROAPP id, and a sound URI taken from the stored "channelErroApp" value or from the
 * packaged info sound.
 */
package com.draverel.notificacao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draverel.R;
import com.draverel.megaboys.NotificationHelper;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.mensagemInformativa.MensagemInformativa;

import java.util.Random;

public class NotificacaoErroApp {

    private static final String TAG = "APP_MAPP";


    public static void notMsgErroApp(String titulo,String texto, Context ctx) {
        Log.i(TAG, "NotificacaoErroApp -notMsgErroApp ");

        Random rand = new Random();
        rand.nextInt(101);

        /* Vai lança o usuario na Activity mensagem informativa recebida*/
        Intent intent = new Intent(ctx, MensagemInformativa.class);
        // Only texto travels in the intent, as mensagem_recebida; titulo is not placed in it.
        intent.putExtra("mensagem_recebida", texto);
        int notificarionId = NotificationUtils.ANDROID_ERROAPP_ID_NOTIFICACAO;
        intent.putExtra("notificarionId", notificarionId);

        NotificationHelper notificationHelper = new NotificationHelper(ctx);

        String somErroApp = notificationHelper.getSharedPreferences("channelErroApp");
        Uri alarmSound = null;

        if (somErroApp !="") {
            alarmSound = Uri.parse(somErroApp);
        }
        else{
            // The fallback is the same info sound that NotificacaoMsgInfo always uses.
            alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.info);
        }

    }


}

/*
 * Offers two ways to show an informational message that opens MensagemInformativa with the text.
 * Both use the info sound, the MSGINFO channel and one fixed notification id. notMsgInfo wraps the
 * intent in a PendingIntent built through a TaskStackBuilder, while notMsgInfoToqueUnico hands the
 * bare intent to NotificationFactory.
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
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.NotificationHelper;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.mensagemInformativa.MensagemInformativa;

public class NotificacaoMsgInfo {

    private static final String TAG = "APP_MAPP";


    public static void notMsgInfo(String titulo,String texto, Context ctx) {
        Log.i(TAG, "NotificacaoMsgInfo -notMsgInfo ");

        NotificationHelper notificationHelper = new NotificationHelper(ctx);

        // The sound is always the packaged info resource; no stored channel preference is read
        // here, unlike NotificacaoErroApp.
        Uri alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.info);

        int notificarionId = NotificationUtils.ANDROID_MSGINFO_ID_NOTIFICACAO;
        /* Vai lança o usuario na Activity mensagem informativa recebida*/
        Intent intent = new Intent(ctx, MensagemInformativa.class);
        intent.putExtra("mensagem_recebida", texto);
        // NEW_TASK together with CLEAR_TASK asks for the activity to start in a fresh task,
        // clearing whatever that task already held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificarionId", notificarionId);

        PendingIntent pIntent=null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // getComponent yields the MensagemInformativa component, so its own manifest-declared
        // parents are placed below it.
        stackBuilder.addParentStack(intent.getComponent());
        stackBuilder.addNextIntent(intent);

        // Android 12 and later require an explicit mutability flag, hence FLAG_IMMUTABLE only on
        // that branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationFactory notificationFactory = new NotificationFactory(ctx);
        notificationFactory.createNotification(pIntent, "MSGINFO", titulo, texto, notificarionId, alarmSound);

    }

    public static void notMsgInfoToqueUnico(String titulo,String texto, Context ctx) {
        Log.i(TAG, "NotificacaoMsgInfo -notMsgInfoToqueUnico ");

        NotificationHelper notificationHelper = new NotificationHelper(ctx);
        Uri alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.info);
        // Same id as in notMsgInfo, so both variants use one notification id.
        int notificarionId = NotificationUtils.ANDROID_MSGINFO_ID_NOTIFICACAO;
        /* Vai lança o usuario na Activity mensagem informativa recebida*/
        Intent intent = new Intent(ctx, MensagemInformativa.class);

        // No activity flags are set on this intent, unlike the one built in notMsgInfo.
        intent.putExtra("mensagem_recebida", texto);
        intent.putExtra("notificarionId", notificarionId);

        NotificationFactory notificationFactory = new NotificationFactory(ctx);
        notificationFactory.createNotification(intent, "MSGINFO", titulo, texto, notificarionId, alarmSound);

    }


}

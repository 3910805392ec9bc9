/*
 * Chooses the sound for an app-stopped message: the value stored under "channelMsgAppParado" is
 * parsed as a URI, or else the packaged appparado raw resource is used.
 */
package com.draverel.notificacao;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.draverel.R;
import com.draverel.megaboys.NotificationHelper;

import java.util.Random;

public class NotificacaoMsgAppParado {

    private static final String TAG = "APP_MAPP";


    public static void notMsgInfo(String titulo,String texto, Context ctx) {
        Log.i(TAG, "NotificacaoMsgAppParado -notMsgInfo ");

        Random rand = new Random();
        rand.nextInt(101);

        NotificationHelper notificationHelper = new NotificationHelper(ctx);

        String somMsgAppParado = notificationHelper.getSharedPreferences("channelMsgAppParado");
        Uri alarmSound = null;

        if (somMsgAppParado !="") {
            alarmSound = Uri.parse(somMsgAppParado);
        }
        else{
            alarmSound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.appparado);
        }
    }


}

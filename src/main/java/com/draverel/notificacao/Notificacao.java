package com.draverel.notificacao;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.draverel.megaboys.NotificationUtil;
import com.draverel.mensagemInformativa.MensagemInformativa;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.solicitacaoServico.CorridaMototaxi;
import com.draverel.solicitacaoServico.SolicitacaoNova;

import java.util.Random;

/**
 * Static helpers that build the intents for the app's notifications. Each target activity gets the
 * text and an id under the key "notificarionId", spelled that way, so readers must use the same
 * key.
 */
public class Notificacao {

    private static final String TAG = "APP_MAPP";

    /**
     * Sends the text to MensagemInformativa under "mensagem_recebida", with id 2.
     */
    public static void  mostraNotificacaoM(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoM ");
        /* Vai lança o usuario na Activity mensagem informativa recebida*/
        Intent intent = new Intent(ctx, MensagemInformativa.class);
        intent.putExtra("mensagem_recebida", texto);
        int notificarionId=2;
        intent.putExtra("notificarionId", notificarionId);
    }

    /*Método para mostrar notificação que foi solicitado um serviço e o usuario será conduzido para a Activity que listará os serviços solicitados*/
   public static void  mostraNotificacaoServicoVibraDireto(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoServicoVibraDireto ");

        Intent intent = new Intent(ctx, ListarEntregas.class);
        intent.putExtra("mensagem_servico", texto);
        int notificarionId=1;
        intent.putExtra("notificarionId", notificarionId);
    }

    public static void  mostraNotificacaoVibraDiretoSolicitacaoNova(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoVibraDiretoSolicitacaoNova ");

        Intent intent = new Intent(ctx, SolicitacaoNova.class);
        intent.putExtra("mensagem_servico", texto);
        // Request code 1 with FLAG_UPDATE_CURRENT means a second call for the same activity reuses
        // the pending intent and overwrites its extras with the newest text.
        int notificarionId=1;
        intent.putExtra("notificarionId", notificarionId);

        PendingIntent pIntent=null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // The back stack is the manifest parent chain of ListarEntregas, not ListarEntregas
        // itself. The target activity sits on top.
        stackBuilder.addParentStack(ListarEntregas.class);
        stackBuilder.addNextIntent(intent);

        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        // Older releases get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
             pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }


    public static void  mostraNotificacaoVibraDiretoServicoMototaxi(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoVibraDiretoServicoMototaxi ");

        // Five entries of 2000 ms, 10 000 ms in total, handed to NotificationUtil as the vibration
        // pattern.
        long[] padraoVibratorio = {2000, 2000, 2000, 2000, 2000};

        Intent intent = new Intent(ctx, CorridaMototaxi.class);
        intent.putExtra("mensagem_servico", texto);
        int notificarionId=1;
        intent.putExtra("notificarionId", notificarionId);

        PendingIntent pIntent=null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(ListarEntregas.class);
        stackBuilder.addNextIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pIntent = stackBuilder.getPendingIntent(notificarionId, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The body goes in as an empty string, so the text reaches only the intent extra.
        NotificationUtil.create(ctx, pIntent, titulo, "", padraoVibratorio, 1);
    }



    /*Método para mostrar notificação que já tem uma solicitação para ser aceito*/
    public static void  mostraNotificacaoSolicitacaoServico(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoSolicitacaoServico ");

        /* EXiste uma nova solicitação para ser aceita*/
        Random rand = new Random();
        // nextInt(101) gives 0 to 100 inclusive. Used as the request code, it usually keeps
        // earlier notifications' extras apart, but two calls collide about once in 101.
        int requestCode = rand.nextInt(101);

        /* Creates an explicit intent for an Activity in your app */
        Intent resultIntent = new Intent(ctx, SolicitacaoNova.class);

        /* Marca a intent para enviar uma mensagem*/
        resultIntent.putExtra("mensagem_recebida", texto);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(resultIntent.getComponent());

        /* Adds the Intent that starts the Activity to the top of the stack*/
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
             resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

     /* PARA MOSTRAR NOTIFICAÇÃO QUE SIGNIFICA QUE ALGO ERRADO ACONTECEU*/
    public static void  mostraNotificacaoMensagemErroAplicativo(String titulo, String texto, Context ctx) {
        Log.i(TAG, "Notificacao -mostraNotificacaoMensagemErroAplicativo ");

        Random rand = new Random();
        // Same 0 to 100 request code as in mostraNotificacaoSolicitacaoServico, drawn on its own.
        int requestCode = rand.nextInt(101);

        /* Creates an explicit intent for an Activity in your app */
        Intent resultIntent = new Intent(ctx, MensagemInformativa.class);

        /*Marca a intent como uma mensagem*/
        resultIntent.putExtra("mensagem_recebida", texto);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        /* Adds the back stack for the Intent (but not the Intent itself)*/
        stackBuilder.addParentStack(resultIntent.getComponent());

        /*Adds the Intent that starts the Activity to the top of the stack*/
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
             resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }


}

/*
 * Creates and looks up the app's notification channels and posts notifications on them. Channel
 * ids live in the PREFS_PRIVATE preferences. The constructor generates only the location-service
 * id, and only when it is absent; createChannels reads every id back, registers the channels with
 * their sounds and fills mManager. The getAndroidChannelNotification overloads turn a channel type
 * key into the stored id through getChannelId and post through mManager, so createChannels must
 * run on the same instance before any of them. createNotificationService only builds a
 * notification for the caller to show, and cancel removes one by id.
 */
package com.draverel.megaboys;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.draverel.R;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.maps.Mapa;

public class NotificationUtils extends ContextWrapper{
    /**
     * Platform channel ids, each read in createChannels from the PREFS_PRIVATE entry of the same
     * name. They stay null until then, except the location id, which the constructor may set.
     */
    private String channelSolicitacaoNovoId;
    private String channelServicoMototaxiId;
    private String channelMsgInfoId;
    private String channelMsgAppParadoId;
    private String channelErroAppId;
    private String channelEntrega1Id;
    private String channelEntrega2Id;
    private String channelCorridaMototaxiId;
    private String channelServicoLocalizacaoId;
    private String channelChegueiAutomaticoId;
    private String channelid;

    /**
     * Set only by createChannels; the posting overloads call notify on it, so createChannels must
     * have run first on this instance.
     */
    private NotificationManager mManager;
    private static final String TAG = "App";
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    /**
     * The ANDROID_CHANNEL_* values are type keys that callers pass as tipoChannel and that
     * getChannelId maps to the stored ids; the real channel ids are the stored strings. The
     * *_NAME_* values are the user-visible channel names.
     */
    public static final String ANDROID_CHANNEL_ID = "com.draverel.motoboy.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";

    public static final String ANDROID_CHANNEL_SOLICITACAONOVA = "com.draverel.motoboy.SOLICITACAONOVA";
    public static final String ANDROID_CHANNEL_NAME_SOLICITACAONOVA = "SOLICITACAO NOVA";
    public static final String ANDROID_CHANNEL_SERVICO_LOCALIZACAO = "com.draverel.motoboy.SERVICO LOCALIZACAO";
    public static final String ANDROID_CHANNEL_NAME_SERVICO_LOCALIZACAO = "SERVICO LOCALIZACAO";
    public static final String ANDROID_CHANNEL_SERVICOMOTOTAXI = "com.draverel.motoboy.SERVICOMOTOTAXI";
    public static final String ANDROID_CHANNEL_NAME_SERVICOMOTOTAXI = "SERVICO MOTOTAXI";
    public static final String ANDROID_CHANNEL_MSGINFO = "com.draverel.motoboy.MSGINFO";
    public static final String ANDROID_CHANNEL_NAME_MSGINFO = "MSG INFO";
    public static final String ANDROID_CHANNEL_MSGAPPPARADO = "com.draverel.motoboy.MSGAPPPARADO";
    public static final String ANDROID_CHANNEL_NAME_MSGAPPPARADO = "MSG APP PARADO";
    public static final String ANDROID_CHANNEL_ERROAPP = "com.draverel.motoboy.ERROAPP";
    public static final String ANDROID_CHANNEL_NAME_ERROAPP = "ERRO APP";
    public static final String ANDROID_CHANNEL_ENTREGA_S = "com.draverel.motoboy.ENTREGAS";
    public static final String ANDROID_CHANNEL_NAME_ENTREGA_S = "ENTREGA 1";
    public static final String ANDROID_CHANNEL_ENTREGA_N = "com.draverel.motoboy.ENTREGAN";
    public static final String ANDROID_CHANNEL_NAME_ENTREGA_N = "ENTREGA 2";
    public static final String ANDROID_CHANNEL_CORRIDAMOTOTAXI = "com.draverel.motoboy.CORRIDAMOTOTAXI";
    public static final String ANDROID_CHANNEL_NAME_CORRIDAMOTOTAXI = "CORRIDA MOTOTAXI";
    public static final String ANDROID_CHANNEL_CHEQUEI_AUTOMATICO = "com.draverel.motoboy.CHEQUEI_AUTOMATICO";
    public static final String ANDROID_CHANNEL_NAME_CHEQUEI_AUTOMATICO = "CHEQUEI AUTOMATICO";


    /**
     * Notification ids passed to notify. Posting under an id that is already shown replaces that
     * notification, so each kind keeps its own value.
     */
    public static final int ANDROID_SOLICITACAONOVA_ID_NOTIFICACAO = 305;
    public static final int ANDROID_SERVICOMOTOTAXI_ID_NOTIFICACAO = 309;
    public static final int ANDROID_MSGINFO_ID_NOTIFICACAO= 310;
    public static final int ANDROID_MSGAPPPARADO_ID_NOTIFICACAO = 315;
    public static final int ANDROID_ERROAPP_ID_NOTIFICACAO= 320;
    public static final int ANDROID_ENTREGA_S_ID_NOTIFICACAO = 325;
    public static final int ANDROID_ENTREGA_N_ID_NOTIFICACAO= 330;
    public static final int ANDROID_CORRIDAMOTOTAXI_ID_NOTIFICACAO= 337;
    public static final int ANDROID_ID_CHEQUEI_AUTOMATICO = 347;
    public static final int ANDROID_SERVICO_LOCALIZACAO_ID_NOTIFICACAO=341;


    /**
     * Runs on every construction, so the location channel id is generated once and then reused
     * from storage by later instances.
     */
    public NotificationUtils(Context base){
        super(base);

        String localizacao = getSharedPreferences("channelServicoLocalizacaoId");
        // An absent key makes getSharedPreferences return its "" default, which leads into this
        // branch; the new id is saved with commit before createChannels or getChannelId read it
        // back. This class never writes the other channel ids, only reads them.
        if (localizacao == "") {
            channelServicoLocalizacaoId = Util.geraStringRandom();
            setSharedPreferences("channelServicoLocalizacaoId", channelServicoLocalizacaoId);
        }

    }

    /**
     * Fills mManager on every API level, but registers channels only on API 26+, where channels
     * exist. Creating a channel whose id is already registered keeps the sound and vibration it
     * was first created with, so these settings apply only to new ids.
     */
    public void createChannels(){

        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            channelSolicitacaoNovoId = getSharedPreferences("channelSolicitacaoNovoId");
            channelServicoMototaxiId = getSharedPreferences("channelServicoMototaxiId");
            channelMsgInfoId = getSharedPreferences("channelMsgInfoId");
            channelMsgAppParadoId = getSharedPreferences("channelMsgAppParadoId");
            channelErroAppId = getSharedPreferences("channelErroAppId");
            channelEntrega1Id = getSharedPreferences("channelEntrega1Id");
            channelEntrega2Id = getSharedPreferences("channelEntrega2Id");
            channelCorridaMototaxiId = getSharedPreferences("channelCorridaMototaxiId");
            channelServicoLocalizacaoId = getSharedPreferences("channelServicoLocalizacaoId");
            channelid = getSharedPreferences("channelid");
            channelChegueiAutomaticoId = getSharedPreferences("channelChegueiAutomaticoId");

            // The client name decides only which raw sounds the request, delivery and ride
            // channels get; "immediatomotoboy" selects the imediato variants.
            ConfiguracaoCliente clienteConfiguracao = new ConfiguracaoCliente();
            String apelido = clienteConfiguracao.getNomeCliente();


            Log.d(TAG, "NotificationUtils createChannels() ");

            Uri som_mototaxi = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.mototaxi);
            Uri som_solicitacao = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.solicitacao);
            Uri som_entrega2 = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.entrega2);
            Uri som_imediato = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.imediato);
            Uri som_solicitacao_imediato = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.solicitacao_imediato);

            Uri somAppParado = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.appparado);
            Uri somInfo = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.info);


            // Every channel below that gets a sound shares these attributes, which tag it as alarm
            // sonification.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();


            // Generic channel under the stored "channelid". Without setSound it keeps the system
            // default sound.
            NotificationChannel androidChannel = new NotificationChannel(channelid, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            androidChannel.enableLights(true);
            androidChannel.enableVibration(true);
            androidChannel.setLightColor(Color.GREEN);
            androidChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            mManager.createNotificationChannel(androidChannel);


            NotificationChannel solicitacaoChannel = new NotificationChannel(channelSolicitacaoNovoId, ANDROID_CHANNEL_NAME_SOLICITACAONOVA, NotificationManager.IMPORTANCE_HIGH);
            solicitacaoChannel.enableLights(true);
            solicitacaoChannel.enableVibration(true);
            solicitacaoChannel.setLightColor(Color.GREEN);
            solicitacaoChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                // With the "immediatomotoboy" client the request channel uses
                // solicitacao_imediato. Any other name, including null, gets solicitacao.
                if("immediatomotoboy".equals(apelido)){
                    solicitacaoChannel.setSound(som_solicitacao_imediato, audioAttributes);
                }else{
                    solicitacaoChannel.setSound(som_solicitacao, audioAttributes);
                }

            mManager.createNotificationChannel(solicitacaoChannel);


            // Registered under the mototaxi service id and name, with the mototaxi sound.
            NotificationChannel entregaChannel1 = new NotificationChannel(channelServicoMototaxiId, ANDROID_CHANNEL_NAME_SERVICOMOTOTAXI, NotificationManager.IMPORTANCE_HIGH);
            entregaChannel1.enableLights(true);
            entregaChannel1.enableVibration(true);
            entregaChannel1.setLightColor(Color.GREEN);
            entregaChannel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            entregaChannel1.setSound(som_mototaxi, audioAttributes);
            mManager.createNotificationChannel(entregaChannel1);

            NotificationChannel msgInfoChannel = new NotificationChannel(channelMsgInfoId, ANDROID_CHANNEL_NAME_MSGINFO, NotificationManager.IMPORTANCE_HIGH);
            msgInfoChannel.enableLights(true);
            msgInfoChannel.enableVibration(true);
            msgInfoChannel.setLightColor(Color.GREEN);
            msgInfoChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            msgInfoChannel.setSound(somInfo, audioAttributes);
            mManager.createNotificationChannel(msgInfoChannel);

            NotificationChannel msgAppParadoChannel = new NotificationChannel(channelMsgAppParadoId, ANDROID_CHANNEL_NAME_MSGAPPPARADO, NotificationManager.IMPORTANCE_HIGH);
            msgAppParadoChannel.enableLights(true);
            msgAppParadoChannel.enableVibration(true);
            msgAppParadoChannel.setLightColor(Color.GREEN);
            msgAppParadoChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            msgAppParadoChannel.setSound(somAppParado, audioAttributes);
            mManager.createNotificationChannel(msgAppParadoChannel);

            NotificationChannel erroAppChannel = new NotificationChannel(channelErroAppId, ANDROID_CHANNEL_NAME_ERROAPP, NotificationManager.IMPORTANCE_HIGH);
            erroAppChannel.enableLights(true);
            erroAppChannel.enableVibration(true);
            erroAppChannel.setLightColor(Color.GREEN);
            erroAppChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // The error channel reuses the app-stopped sound.
            erroAppChannel.setSound(somAppParado, audioAttributes);
            mManager.createNotificationChannel(erroAppChannel);

            NotificationChannel entrega1Channel = new NotificationChannel(channelEntrega1Id, ANDROID_CHANNEL_NAME_ENTREGA_S, NotificationManager.IMPORTANCE_HIGH);
            entrega1Channel.enableLights(true);
            entrega1Channel.enableVibration(true);
            entrega1Channel.setLightColor(Color.GREEN);
            entrega1Channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // When the client is not "immediatomotoboy", delivery channel 1 falls back to the same
            // solicitacao sound as the request channel.
            if("immediatomotoboy".equals(apelido)){
                entrega1Channel.setSound(som_imediato, audioAttributes);
            }else{
                entrega1Channel.setSound(som_solicitacao, audioAttributes);
            }
            mManager.createNotificationChannel(entrega1Channel);


            NotificationChannel entrega2Channel = new NotificationChannel(channelEntrega2Id, ANDROID_CHANNEL_NAME_ENTREGA_N, NotificationManager.IMPORTANCE_HIGH);
            entrega2Channel.enableLights(true);
            entrega2Channel.enableVibration(true);
            entrega2Channel.setLightColor(Color.GREEN);
            entrega2Channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // For "immediatomotoboy" this channel shares the imediato sound with delivery 1;
            // otherwise it uses entrega2.
            if("immediatomotoboy".equals(apelido)){
                entrega2Channel.setSound(som_imediato, audioAttributes);
            }else{
                entrega2Channel.setSound(som_entrega2, audioAttributes);
            }
            mManager.createNotificationChannel(entrega2Channel);



            NotificationChannel corridaMototaxiChannel = new NotificationChannel(channelCorridaMototaxiId, ANDROID_CHANNEL_NAME_CORRIDAMOTOTAXI, NotificationManager.IMPORTANCE_HIGH);
            corridaMototaxiChannel.enableLights(true);
            corridaMototaxiChannel.enableVibration(true);
            corridaMototaxiChannel.setLightColor(Color.GREEN);
            corridaMototaxiChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Ride channel: imediato for that client, otherwise mototaxi, the same sound as the
            // mototaxi service channel.
            if("immediatomotoboy".equals(apelido)){
                corridaMototaxiChannel.setSound(som_imediato, audioAttributes);
            }else{
                corridaMototaxiChannel.setSound(som_mototaxi, audioAttributes);
            }
            mManager.createNotificationChannel(corridaMototaxiChannel);

            // No setSound here, so this channel keeps the system default sound.
            NotificationChannel chegueiAutomaticoChannel = new NotificationChannel(channelChegueiAutomaticoId, ANDROID_CHANNEL_NAME_CHEQUEI_AUTOMATICO, NotificationManager.IMPORTANCE_HIGH);
            chegueiAutomaticoChannel.enableLights(true);
            chegueiAutomaticoChannel.enableVibration(true);
            chegueiAutomaticoChannel.setLightColor(Color.GREEN);
            chegueiAutomaticoChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mManager.createNotificationChannel(chegueiAutomaticoChannel);

            // Registers the location-service channel last, at low importance, through the helper
            // below.
            createNotificationChannel(mManager);

        }


    }


    /**
     * Builds a PendingIntent whose back stack holds the declared parent activities of the intent's
     * target, so Back leads up through them. value is the request code. With FLAG_UPDATE_CURRENT,
     * a later call with the same code and an equal intent updates the extras of the existing
     * PendingIntent.
     */
    private static PendingIntent getPendingIntent(Context context,
                                                  Intent intent,int value) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The intent must name an explicit component, because the parent chain is read for that
        // component.
        stackBuilder.addParentStack(intent.getComponent());
        stackBuilder.addNextIntent(intent);

        int valorTipoIntent = PendingIntent.FLAG_UPDATE_CURRENT;

        // API 31+ requires a mutability flag, so the PendingIntent is marked immutable there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            valorTipoIntent = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT ;
        }
        return stackBuilder.getPendingIntent(value, valorTipoIntent);
    }


    /**
     * Posts on the channel mapped from tipoChannel. id is both the notification id and the
     * PendingIntent request code, so posting the same id replaces the earlier notification.
     * Requires createChannels to have run. The compat builder leaves the channel out below API 26.
     */
    public void getAndroidChannelNotification(Intent intent, String title, String body,  int id, String tipoChannel) {



        // Storage is read on every post, so an unknown tipoChannel yields "" as the channel id.
        String channelId = getChannelId(tipoChannel);
        PendingIntent resultPendingIntent = getPendingIntent(this.getApplicationContext(), intent, id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), channelId)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setAutoCancel(true);

        mManager.notify(id, builder.build());

    }

    /**
     * Builds, but does not post, an ongoing low-priority notification that opens Mapa; the caller
     * must show it.
     */
    public Notification createNotificationService() {

        String content = getResources().getString(R.string.app_name) + " obteve sua localização em segundo plano.";

        Intent notificationIntent = new Intent(getApplicationContext(), Mapa.class);
        PendingIntent pendingIntent;

        // Request code 1 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent.
        // API 31+ also needs FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationManager notificationMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the literal channel id "MSGLOCALIZACAO", not the stored location id. setPriority
        // matters only below API 26, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MSGLOCALIZACAO")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle( content)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);


        return builder.build();


    }

    /**
     * Posts with a PendingIntent and vibration pattern from the caller, then wakes the screen if
     * it is off. setVibrate is honored only below API 26; on newer versions the channel's own
     * vibration applies.
     */
    public void getAndroidChannelNotification(PendingIntent resultPendingIntent, String title, String body,long vibrate[],   int id, String tipoChanel) {


        String channelId = getChannelId(tipoChanel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(),channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setVibrate(vibrate)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        mManager.notify(id, builder.build());
        acenderTelaNotificacao();

    }

    /**
     * Works like the vibrating overload but ORs extra Notification.flags bits into the built
     * notification, and it does not wake the screen.
     */
    public void getAndroidChannelNotification(PendingIntent resultPendingIntent, String title, String body,long vibrate[],   int id, String tipoChanel, int flag) {


        String channelId = getChannelId(tipoChanel);

        Notification n = new NotificationCompat.Builder(this.getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setVibrate(vibrate)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .build();
        // flag is ORed into whatever build() already set, so bits such as FLAG_AUTO_CANCEL from
        // setAutoCancel stay on.
        n.flags |= flag;
        mManager.notify(id, n);

    }

    /**
     * Maps a channel type key to the channel id stored for it in PREFS_PRIVATE, reading storage on
     * each call. A key that is not listed returns "", and a null key throws NullPointerException
     * at the first equals.
     */
    private String getChannelId(String tipoChanel){
        String channelId = "";


        if (tipoChanel.equals(ANDROID_CHANNEL_SERVICO_LOCALIZACAO) ){

            channelId = getSharedPreferences("channelServicoLocalizacaoId");

        } else if (tipoChanel.equals(ANDROID_CHANNEL_SOLICITACAONOVA) ){

            channelId = getSharedPreferences("channelSolicitacaoNovoId");

        } else if (tipoChanel.equals(ANDROID_CHANNEL_SERVICOMOTOTAXI)) {

            channelId = getSharedPreferences("channelServicoMototaxiId");

        } else if (tipoChanel.equals(ANDROID_CHANNEL_MSGINFO)) {

            channelId = getSharedPreferences("channelMsgInfoId");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_MSGAPPPARADO)) {

            channelId = getSharedPreferences("channelMsgAppParadoId");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_ERROAPP)) {

            channelId = getSharedPreferences("channelErroAppId");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_ENTREGA_S)) {

            channelId = getSharedPreferences("channelEntrega1Id");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_ENTREGA_N)) {

            channelId = getSharedPreferences("channelEntrega2Id");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_CORRIDAMOTOTAXI)) {

            channelId = getSharedPreferences("channelCorridaMototaxiId");

        }else if (tipoChanel.equals(ANDROID_CHANNEL_ID)){

            // ANDROID_CHANNEL_ID maps to the generic channel that createChannels registers first.
            channelId = getSharedPreferences("channelid");
        }else if (tipoChanel.equals(ANDROID_CHANNEL_CHEQUEI_AUTOMATICO)){
            channelId = getSharedPreferences("channelChegueiAutomaticoId");
        }


        return channelId;

    }



    /**
     * Reloads channelServicoLocalizacaoId from storage, registers the location-service channel
     * under it and returns that id.
     */
    private String createNotificationChannel(NotificationManager notificationManager){
        // The id of the channel.
        channelServicoLocalizacaoId = getSharedPreferences("channelServicoLocalizacaoId");
        // The user-visible name of the channel.
        CharSequence name = ANDROID_CHANNEL_NAME_SERVICO_LOCALIZACAO;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The IMPORTANCE_HIGH passed here is overwritten before createNotificationChannel, so only
        // the low setting reaches the platform.
        NotificationChannel mChannel = new NotificationChannel(channelServicoLocalizacaoId, name, importance);

        // Configure the notification channel. Low, as BuscarMensagem wants the location channel.
        mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(mChannel);
        return channelServicoLocalizacaoId;
    }

    /**
     * Writes one string to PREFS_PRIVATE; commit saves it synchronously before returning.
     */
    private void setSharedPreferences(String NOME,String VALOR) {
        android.content.SharedPreferences preferencias = getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preferencias.edit();
        editor.putString(NOME, VALOR);
        editor.commit();


    }

    /**
     * Reads one string from PREFS_PRIVATE and returns "" when the key is absent; the constructor
     * tests for that "" to detect a missing id.
     */
    private String getSharedPreferences(String NOME) {

        android.content.SharedPreferences preferencias = getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);

        return preferencias.getString(NOME, "");

    }



    /**
     * Cancels through the passed context's NotificationManager rather than mManager, so it works
     * even when createChannels has not run.
     */
    public void cancel(Context context,int id) {

        Log.i(TAG," NotificationUtil -  cancell()  ");
        NotificationManager notificationManager = (NotificationManager)  context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

    }

    /**
     * Checks whether the device is interactive and takes a timed wake lock only when it is not. In
     * this class it is called only from the vibrating getAndroidChannelNotification overload.
     */
    @SuppressLint({"InvalidWakeLockTag", "Wakelock"})
    private void acenderTelaNotificacao() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = false;
        // isInteractive exists from API 20; older devices fall back to the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Method Added for API Level 20*
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        if(!isScreenOn) {
            // Wakes the screen briefly so the notification is seen
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "myApp:notificationLock");

            // The 3000 ms timeout releases the lock on its own, so no release call follows.
            // ACQUIRE_CAUSES_WAKEUP is what turns the screen on.
            wakeLock.acquire(3000);
        }
    }

}

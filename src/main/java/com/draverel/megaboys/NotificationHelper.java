/*
 * Creates notification channels from IDs the caller supplies, builds and posts notifications, and
 * keeps channel IDs in a private SharedPreferences file so they can be deleted later.
 * createChannels turns each map entry into a high-importance channel: the key, one of the request
 * codes 1000 to 1009, picks the display name, the value is the channel ID, and every channel gets
 * the device's default sound. changeChannels registers one channel with a sound the caller
 * chooses. setSharedPreferences stores an ID under a key, and the delele overloads read IDs back
 * with getSharedPreferences and remove those channels. Channel creation, channel deletion and
 * notify go through getManager, which caches the NotificationManager in the single instance field.
 */
package com.draverel.megaboys;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.draverel.R;

import java.util.Map;

public class NotificationHelper extends ContextWrapper {

    private static final String TAG = "MainActivity";
	

    /**
     * Display names that createChannels gives to channels, chosen by the request code that the map
     * key matches. Users see these names in the system's notification settings.
     */
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    public static final String ANDROID_CHANNEL_NAME_SOLICITACAONOVA = "SOLICITACAO NOVA";
    public static final String ANDROID_CHANNEL_NAME_SERVICOMOTOTAXI = "SERVICO MOTOTAXI";
    public static final String ANDROID_CHANNEL_NAME_MSGINFO = "MSG INFO";
    public static final String ANDROID_CHANNEL_NAME_MSGAPPPARADO = "MSG APP PARADO";
    public static final String ANDROID_CHANNEL_NAME_ERROAPP = "ERRO APP";
    public static final String ANDROID_CHANNEL_NAME_ENTREGA_S = "ENTREGA 1";
    public static final String ANDROID_CHANNEL_NAME_ENTREGA_N = "ENTREGA 2";
    public static final String ANDROID_CHANNEL_NAME_CORRIDAMOTOTAXI = "CORRIDA MOTOTAXI";
    public static final String ANDROID_CHANNEL_NAME_SERVICO_LOCALIZACAO = "SERVICO LOCALIZACAO";

    /**
     * Keys expected in the map passed to createChannels; each one selects one of the names above.
     * Code 1008 has no case in the switch, so its channel is created with an empty name.
     */
    private final int ANDROID_REQUEST_CODE_SOLICITACAO_NOVA=1000;
    private final int ANDROID_REQUEST_CODE_SERVICO_MOTOTAXI=1001;
    private final int ANDROID_REQUEST_CODE_MSG_INFO=1002;
    private final int ANDROID_REQUEST_CODE_MSG_APP_PARADA=1003;
    private final int ANDROID_REQUEST_CODE_ERRO_APP=1004;
    private final int ANDROID_REQUEST_CODE_ENTREGA_1=1005;
    private final int ANDROID_REQUEST_CODE_ENTREGA_2=1006;
    private final int ANDROID_REQUEST_CODE_CORRIDA_MOTOTAXI=1007;
    private final int ANDROID_REQUEST_CODE_ANDROID_CHANNEL=1008;
    private final int ANDROID_REQUEST_CODE_SERVICO_LOCALIZACAO=1009;


    /**
     * The two-argument getNotification overloads post to these IDs. createChannels does not
     * register them, and on API 26 and later a notification is shown only on a registered channel.
     */
    public static final  String CHANNEL_ONE_ID = "com.example.myapplication.ONE";
    public static final  String CHANNEL_ONE_NAME = "Channel One";
    public static final  String CHANNEL_TWO_ID = "com.example.myapplication.TWO";
    public static final  String CHANNEL_TWO_NAME = "Channel Two";

    /**
     * Name of the app-private preferences file that holds the saved channel IDs. It is read and
     * written only through the two preference methods at the end.
     */
    private final String PREFS_PRIVATE="PREFS_PRIVATE";

    /**
     * Filled lazily by getManager; it stays null until the first channel call or notify call.
     */
    private NotificationManager notifManager;


    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Registers one channel per map entry and does nothing below API 26. For example, an entry
     * 1005 -> "abc" creates channel "abc", shown as "ENTREGA 1".
     */
    public void createChannels(Map<Integer, String> mapaChannel) {

        // The device's default notification sound, which every device has.
        Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Entries are handled in the map's iteration order. A channel ID that repeats within
            // the map, or is already registered, keeps its first sound and vibration while its
            // name is updated.
            for(Map.Entry<Integer, String> entry : mapaChannel.entrySet()){
                Log.i(TAG, " Key  "+entry.getKey() + " value "+entry.getValue() );

                String channeliId = entry.getValue();
                String channelName="";

                // Switching on the Integer key unboxes it, so a null key throws. A key that
                // matches no case leaves channelName empty.
                switch (entry.getKey()) {
                    case ANDROID_REQUEST_CODE_SOLICITACAO_NOVA:
                        channelName = ANDROID_CHANNEL_NAME_SOLICITACAONOVA;
                        break;
                    case ANDROID_REQUEST_CODE_SERVICO_MOTOTAXI:
                        channelName = ANDROID_CHANNEL_NAME_SERVICOMOTOTAXI;
                        break;
                    case ANDROID_REQUEST_CODE_MSG_INFO:
                        channelName = ANDROID_CHANNEL_NAME_MSGINFO;
                        break;
                    case ANDROID_REQUEST_CODE_MSG_APP_PARADA:
                        channelName = ANDROID_CHANNEL_NAME_MSGAPPPARADO;
                        break;
                    case ANDROID_REQUEST_CODE_ERRO_APP:
                        channelName = ANDROID_CHANNEL_NAME_ERROAPP;
                        break;
                    case ANDROID_REQUEST_CODE_ENTREGA_1:
                        channelName = ANDROID_CHANNEL_NAME_ENTREGA_S;
                        break;
                    case ANDROID_REQUEST_CODE_ENTREGA_2:
                        channelName = ANDROID_CHANNEL_NAME_ENTREGA_N;
                        break;
                    case ANDROID_REQUEST_CODE_CORRIDA_MOTOTAXI:
                        channelName = ANDROID_CHANNEL_NAME_CORRIDAMOTOTAXI;
                        break;
                    case ANDROID_REQUEST_CODE_SERVICO_LOCALIZACAO:
                        channelName = ANDROID_CHANNEL_NAME_SERVICO_LOCALIZACAO;
                        break;
                }


                int importance = NotificationManager.IMPORTANCE_HIGH;
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                NotificationChannel notificationChannel = new NotificationChannel(channeliId, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(true);
                // The values are milliseconds, starting with the delay before the first pulse:
                // wait 100, vibrate 200, pause 300, vibrate 400, pause 500, vibrate 400, pause
                // 300, vibrate 200, and ending with a 400 ms pause.
                long[] padrao = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
                notificationChannel.setVibrationPattern(padrao);
                // VISIBILITY_PUBLIC lets the full content show on the lock screen.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationChannel.setSound(soundUri, attributes);

                getManager().createNotificationChannel(notificationChannel);
            }

        }
    }

    /**
     * Registers one channel the same way createChannels does, but with the caller's sound URI and
     * name. The system keeps the original sound of an ID that already exists, so a new sound takes
     * effect only under an ID that is not yet registered.
     */
    public void changeChannels(Uri soundUri, String channeliId, String channelName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {



            int importance = NotificationManager.IMPORTANCE_HIGH;

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            Log.i(TAG, " createChannels Uri " );
            NotificationChannel notificationChannel = new NotificationChannel(channeliId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);
            long[] padrao = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            notificationChannel.setVibrationPattern(padrao);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationChannel.setSound(soundUri, attributes);

            getManager().createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Build a notification for the given channel.
     */
    public Notification.Builder getNotification1(String title, String body, String channeliId) {
        // Notification.Builder with a channel ID exists only from API 26, so below that null is
        // returned and the caller must check the result before passing it to notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), channeliId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);
        }
        return null;
    }

    /**
     * Built exactly like the three-argument getNotification1; only the method name differs.
     */
    public Notification.Builder getNotification2(String title, String body, String channeliId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), channeliId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);
        }
        return null;
    }

    /**
     * Uses the fixed CHANNEL_ONE_ID, and returns null below API 26 like the other builders.
     */
    public Notification.Builder getNotification1(String title, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);
        }
        return null;
    }

    /**
     * Same as the method above, but with CHANNEL_TWO_ID.
     */
    public Notification.Builder getNotification2(String title, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), CHANNEL_TWO_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);
        }
        return null;
    }



    /**
     * Send a notification.
     *
     * @param id           The ID of the notification
     * @param notification The notification object
     */
    public void notify(int id, Notification.Builder notification) {
        // notification must not be null, since build is called on it. Posting under an id that is
        // already showing replaces that notification.
        getManager().notify(id, notification.build());
    }

    /**
     * Get the notification manager.
     * <p>
     * <p>Utility method as this helper works with it a lot.</p>
     *
     * @return The system service NotificationManager
     */
    private NotificationManager getManager() {
        // The service is looked up once and reused for later channel calls and notify calls.
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

    /**
     * Deletes each of the nine channels whose IDs were saved under the keys below. It reads them
     * through this class's one-argument getSharedPreferences, which uses PREFS_PRIVATE. Deleting a
     * channel needs API 26, so older devices skip the whole method.
     */
    public void delele() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelSolicitacaoNovoId = getSharedPreferences("channelSolicitacaoNovoId");
            String channelServicoMototaxiId = getSharedPreferences("channelServicoMototaxiId");
            String channelMsgInfoId = getSharedPreferences("channelMsgInfoId");
            String channelMsgAppParadoId = getSharedPreferences("channelMsgAppParadoId");
            String channelErroAppId = getSharedPreferences("channelErroAppId");
            String channelEntrega1Id = getSharedPreferences("channelEntrega1Id");
            String channelEntrega2Id = getSharedPreferences("channelEntrega2Id");
            String channelCorridaMototaxiId = getSharedPreferences("channelCorridaMototaxiId");
            String channelServicoLocalizacaoId = getSharedPreferences("channelServicoLocalizacaoId");

            if (channelSolicitacaoNovoId!="")
                getManager().deleteNotificationChannel(channelSolicitacaoNovoId);

            if (channelServicoMototaxiId!="")
                getManager().deleteNotificationChannel(channelServicoMototaxiId);

            if (channelMsgInfoId!="")
                getManager().deleteNotificationChannel(channelMsgInfoId);

            if (channelMsgAppParadoId!="")
                getManager().deleteNotificationChannel(channelMsgAppParadoId);

            if (channelErroAppId!="")
                getManager().deleteNotificationChannel(channelErroAppId);

            if (channelEntrega1Id!="")
                getManager().deleteNotificationChannel(channelEntrega1Id);

            if (channelEntrega2Id!="")
                getManager().deleteNotificationChannel(channelEntrega2Id);

            if (channelCorridaMototaxiId!="")
                getManager().deleteNotificationChannel(channelCorridaMototaxiId);

            if (channelServicoLocalizacaoId!="")
                getManager().deleteNotificationChannel(channelServicoLocalizacaoId);
        }
    }

    /**
     * Posts through the system NotificationManager directly, not through getManager. The builder's
     * sound, vibration and HIGH priority apply only below API 26; on later versions the channel
     * named channelId decides them.
     */
    public void createNotification(String titulo, String mensagem, String channelId, Uri uri, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setTicker(titulo )
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(pattern)
                .setSound( uri )
                .setAutoCancel(true);

        // uri must not be null, because its encoded path is read for this log line.
        Log.i(TAG, " createNotification soundUri " +uri.getEncodedPath() );

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Deletes the one channel whose ID was saved under the given preferences key.
     */
    public void delele(String stringSharedPreferences) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelNameId = getSharedPreferences(stringSharedPreferences);

            if (channelNameId!="")
                getManager().deleteNotificationChannel(channelNameId);
        }
    }

    /**
     * Stores a channel ID under a key. commit writes to storage before returning, unlike apply.
     */
    public void setSharedPreferences(String channelNameId, String channelValue){
        SharedPreferences mSharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(channelNameId, channelValue);
        editor.commit();
    }

    /**
     * Overloads Context.getSharedPreferences by taking only a key. A key that was never stored
     * returns the empty-string default.
     */
    public String getSharedPreferences(String stringSharedPreferences){
        SharedPreferences mSharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(stringSharedPreferences, "");
    }
}

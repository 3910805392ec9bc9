/*
 * Registers the app's notification channels and posts or cancels notifications through them.
 * Constructing the wrapper calls createNotificationChannel. On API 26 and later, that method
 * builds a sound URI for each channel from raw resources, swaps three of those sounds when
 * ConfiguracaoCliente reports the client name immediatomotoboy, and registers five channels
 * through the two createBuildChannel overloads. The three createNotification overloads differ only
 * in how the tap action is supplied: an activity class, a prepared Intent or a ready
 * PendingIntent. Each then builds a NotificationCompat notification and posts it under
 * notificationId. Below API 26 there are no channels, so sound and vibration are set on each
 * notification instead.
 */
package com.draverel.megaboys;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.draverel.R;
import com.draverel.configuracao.ConfiguracaoCliente;

/**
 * A wrapper class for the Notifications.
 */
public class NotificationFactory extends ContextWrapper {

    private static final String TAG = "APP_MAPP";

    // Notification channel ID.
    private static String CHANNEL_ID_MSGINFO = "MSGINFO";
    private static String CHANNEL_ID_COTACAO = "MSGCOTACAO";
    private static String CHANNEL_ID_SERVICO = "MSGSERVICO";
    private static String CHANNEL_ID_SERVICO_2 = "MSGSERVICO2";

    private static String CHANNEL_ID_LOCALIZACAO = "MSGLOCALIZACAO";

    public NotificationFactory(Context base) {
        super(base);
        // Channels are registered again on every construction. Registering an existing ID keeps
        // the sound and importance it was first given, so a changed sound resource reaches only
        // devices where that channel does not exist yet.
        createNotificationChannel();
    }

    /**
     * Create a notification channel if the API level is 26 or higher.
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26 (O). On older devices nothing is registered
        // here, and the createNotification overloads set sound and vibration per notification
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Uri uriMsgInfo =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + getApplicationContext().getPackageName() + "/" + R.raw.msg_info);

            Uri uriServico =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + getApplicationContext().getPackageName() + "/" + R.raw.mewan);

            Uri uriServico2 =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + getApplicationContext().getPackageName() + "/" + R.raw.chat);

            // The quote channel shares the mewan sound with the service channel unless the client
            // check below replaces it.
            Uri uriCotacao =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + getApplicationContext().getPackageName() + "/" + R.raw.mewan);

            // ConfiguracaoCliente is created here only to read the client name. For the value
            // immediatomotoboy, the quote channel gets jivu2 and both service channels get
            // new_solicitation, while the info channel keeps msg_info.
            if ("immediatomotoboy".equals(new ConfiguracaoCliente().getNomeCliente())){
                uriCotacao =
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + getApplicationContext().getPackageName() + "/" + R.raw.jivu2);

                uriServico2 =
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + getApplicationContext().getPackageName() + "/" + R.raw.new_solicitation);

                uriServico =
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + getApplicationContext().getPackageName() + "/" + R.raw.new_solicitation);

            }

            createBuildChannel( R.string.channel_name_msinfo, R.string.channel_description_msinfo, CHANNEL_ID_MSGINFO, uriMsgInfo );
            createBuildChannel( R.string.channel_name_cotacao, R.string.channel_description_cotacao, CHANNEL_ID_COTACAO, uriCotacao );
            createBuildChannel( R.string.channel_name_servico, R.string.channel_description_servico, CHANNEL_ID_SERVICO, uriServico );
            // The second service channel reuses the first one's description string and differs
            // only in its name and sound.
            createBuildChannel( R.string.channel_name_servico_2, R.string.channel_description_servico, CHANNEL_ID_SERVICO_2, uriServico2 );
            // The location channel uses the other overload: IMPORTANCE_LOW instead of high, no
            // sound of its own, and a vibration pattern.
            createBuildChannel( R.string.channel_name_servico_localizacao, R.string.channel_description_servico_localizacao, CHANNEL_ID_LOCALIZACAO, NotificationManager.IMPORTANCE_LOW);

        }
    }

    /**
     * Create the Channel.
     *
     * @param titulo
     * @param descricao
     * @param ID_CHANNEL
     * @param sound
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createBuildChannel(int titulo, int descricao,  String ID_CHANNEL, Uri sound ){
        // The attributes mark the sound as a notification sonification, which setSound takes
        // alongside the URI.
        AudioAttributes aAttrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        CharSequence name = getString(titulo);
        String description = getString(descricao);
        // Every channel made by this overload is high importance, which lets its notifications
        // appear as heads-up alerts.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(ID_CHANNEL, name, importance);
        channel.setDescription(description);
        // The sound is fixed into the channel. From API 26 on, a sound set on a NotificationCompat
        // builder is ignored in favour of this one.
        channel.setSound(sound, aAttrs);

        // Register the channel with the system; you can't change  importance
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Create the Channel.
     *
     * @param titulo
     * @param descricao
     * @param ID_CHANNEL
     * @param importance
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createBuildChannel(int titulo, int descricao,  String ID_CHANNEL, int importance){

        AudioAttributes aAttrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        CharSequence name = getString(titulo);
        String description = getString(descricao);

        NotificationChannel channel = new NotificationChannel(ID_CHANNEL, name, importance);
        channel.setDescription(description);
        // The values are milliseconds, starting with the delay before the first pulse: wait 1000,
        // vibrate 1000, pause 1000.
        long[] padrao = new long[]{1000, 1000, 1000};
        // No sound is set here, so the channel keeps the platform's default notification sound.
        channel.setVibrationPattern(padrao);

        // Register the channel with the system; you can't change  importance
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Create and push notification.
     *
     * @param activity
     * @param channelId
     * @param titulo
     * @param mensagem
     * @param notificationId
     */
    public void createNotification(Class<?> activity, String channelId, String titulo, String mensagem, int notificationId, Uri uri) {

        // The activity class becomes the explicit target of the tap action.
        Intent notificationIntent = new Intent(this, activity);
        // NEW_TASK together with CLEAR_TASK starts the activity as the root of a fresh task,
        // clearing whatever that task held before.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // From API 31 (S) a PendingIntent must state its mutability. With request code 0 and
        // UPDATE_CURRENT, repeated calls for the same activity share one PendingIntent whose
        // extras are replaced by the latest intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Below API 31, flags 0 returns an existing matching PendingIntent unchanged, so the
            // extras from the first intent stay.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        NotificationCompat.Builder builder;
        // PRIORITY_MAX decides the pop-up behaviour only below API 26; on later versions the
        // importance of the channel named channelId decides.
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // From API 26 on, the channel carries sound and vibration, so these builder values are set
        // only for older devices and the uri argument matters only there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(uri);
            long[] padrao = new long[]{1000, 1000, 1000};
            builder.setVibrate(padrao);
        }

        // Show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posting with an id that is already showing replaces that notification. setAutoCancel
        // removes it when it is tapped.
        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Posts a notification whose tap opens the given Intent, so the caller can choose the target
     * and put extras in it beforehand.
     */
    public void createNotification(Intent notificationIntent, String channelId, String titulo, String mensagem, int notificationId, Uri uri) {

        Log.i(TAG, "NotificationFactory - createNotification 1 " );
        // setFlags overwrites the flags the caller's Intent already carried, and this changes the
        // caller's own object.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 is shared with the class-based overload, so intents that match by
            // target, action and data reuse one PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(uri);
            long[] padrao = new long[]{1000, 1000, 1000};
            builder.setVibrate(padrao);
        }

        // Show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Posts with a PendingIntent the caller built, so its flags and request code are whatever the
     * caller chose.
     */
    public void createNotification(PendingIntent pendingIntent, String channelId, String titulo, String mensagem, int notificationId, Uri uri) {

        Log.i(TAG, "NotificationFactory - createNotification 2 " );
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setSound(uri)
                .setAutoCancel(true);

        // Below API 26 this branch adds the vibration pattern; on later versions both sound and
        // vibration come from the channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(uri);
            long[] padrao = new long[]{1000, 1000, 1000};
            builder.setVibrate(padrao);
        }

        // Show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Cancel and stop the notification.
     * @param id
     */
    public void cancel(int id) {
        // Only the notification posted under this id by this app is removed; the channels stay
        // registered.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }



}

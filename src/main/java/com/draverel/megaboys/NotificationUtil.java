/*
 * Static helpers that post notifications on one channel, cancel them and wake the screen. The
 * channel ID comes from the string resource channel_id. Each create overload first calls
 * getChannelId, which registers that channel on API 26 and later. It then builds a
 * NotificationCompat notification, posts it under the given id and calls acenderTelaNotificacao to
 * light the screen if it is off. The first overload builds its tap action with getPendingIntent,
 * which adds the target activity's parent stack. The others take a ready PendingIntent plus a
 * vibration pattern, and optionally a sound URI and extra Notification flags.
 */
package com.draverel.megaboys;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.draverel.R;

public class NotificationUtil {

    private final static String CHANNEL_ID = "my_channel_01";
    private final static String TAG = "APP_MAPP";

    /**
     * Wraps the intent in a back stack built from the parent activities declared for its
     * component, so the intent must name a component. The id serves as request code, so each
     * notification id gets its own PendingIntent, and UPDATE_CURRENT refreshes that
     * PendingIntent's extras when it is reused.
     */
    private static PendingIntent getPendingIntent(Context context, Intent intent, int id){

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(intent.getComponent());
        stackBuilder.addNextIntent(intent);

        // From API 31 (S) a PendingIntent must state its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        } else {
            return stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }

    /**
     * Registers the channel named by the string resource channel_id on API 26 and later, where a
     * notification is shown only on a registered channel, and returns its id. Registering it again
     * keeps the settings it was first created with.
     */
    private static String getChannelId(Context context){
        String channelId = context.getString(R.string.channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // Only high importance and vibration are set, so the channel's sound stays the
            // platform default.
            channel.enableVibration(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return channelId;
    }

    /**
     * The same id serves as request code and as notification id, so a later call with that id
     * replaces both the PendingIntent extras and the notification shown.
     */
    public static void create(Context context, Intent intent, String title, String body, int id){
        Log.i(TAG, " NotificationUtil -  create() 1 " );
        PendingIntent pendingIntent = getPendingIntent(context, intent, id);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId(context));
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(id,notificationBuilder.build());
        acenderTelaNotificacao(context);
    }

    /**
     * The vibrate pattern, like any builder sound, applies only below API 26; on later versions
     * the channel_id channel decides.
     */
    public static void create(Context context, PendingIntent pendingIntent, String title, String body, long[] vibrate, int id){
        Log.i(TAG, " NotificationUtil -  create() 2 " );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId(context));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setVibrate(vibrate);
        notificationBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(id,notificationBuilder.build());
        acenderTelaNotificacao(context);
    }

    public static void create(Context context, PendingIntent pendingIntent, String title, String body, long[] vibrate, int id, int flag){
        Log.i(TAG, " NotificationUtil -  create() 2 " );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId(context));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setVibrate(vibrate);
        notificationBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // flag is OR-ed into Notification.flags after build, so it adds to the flags the builder
        // set. For example, setAutoCancel sets FLAG_AUTO_CANCEL (16), and passing FLAG_INSISTENT
        // (4) gives 20.
        notification.flags |= flag;
        nm.notify(id,notification);
        acenderTelaNotificacao(context);
    }

    public static void create(Context context, PendingIntent pendingIntent, String title, String body, Uri uri, long[] vibrate, int id){
        Log.i(TAG, " NotificationUtil -  create() 3 " );
        // Posts to the channel whose ID is the string resource channel_id. On API 26 and later
        // that channel's sound and vibration apply.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context)) .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle( title )
                .setContentText( body )
                .setAutoCancel(true)
                .setSound(uri)
                .setVibrate(vibrate)
                .setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
        acenderTelaNotificacao(context);
    }

    /**
     * Same as the overload above, plus the extra flag OR-ed in after build, as in the vibrate-only
     * flag overload.
     */
    public static void create(Context context, PendingIntent pendingIntent, String title, String body, Uri uri, long[] vibrate, int id, int flag){
        Log.i(TAG, " NotificationUtil -  create() 3 " );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context)) .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle( title )
                .setContentText( body )
                .setAutoCancel(true)
                .setSound(uri)
                .setVibrate(vibrate)
                .setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= flag;

        nm.notify(id, notification);
        acenderTelaNotificacao(context);
    }

    public static void cancell(Context context, int id){
        Log.i(TAG, " NotificationUtil -  cancell()  " );
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with that id is cancelled; the channel and the others stay.
        nm.cancel(id);
    }

    /**
     * On API 26 and later this deletes the channel instead of cancelling notifications, and the
     * next create call registers it again through getChannelId. Below API 26, cancelAll removes
     * every notification this app posted.
     */
    public static void cancellAll(Context context){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.deleteNotificationChannel(context.getString(R.string.channel_id));
        } else {
            nm.cancelAll();
        }
    }

    /***
     * This used to turn on the screen even though the screen turned off.
     * @param context
     ***/
    public static void acenderTelaNotificacao(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;

        // isInteractive exists from API 20 (KITKAT_WATCH); isScreenOn is the older call that
        // reports the same state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        if (!isScreenOn) {
            // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at dim level,
            // and acquiring it needs the WAKE_LOCK permission.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
            // The 3000 ms timeout releases the lock by itself, so no release call follows. When
            // the screen is already on, nothing is acquired.
            wakeLock.acquire( 3000 );
        }
    }

}

/*
 * On a prepared device, posts notifications through NotificationUtil, NotificationUtils and
 * NotificationHelper, then reads them back by id with Apoio.notificacao. The tests check that each
 * posted notification's channel is registered with the NotificationManager, and that a cancel
 * removes only its own id and leaves the channel usable. They also check the name of the
 * automatic-arrival channel and the sound of the helper's channels.
 */
package com.draverel.megaboys;

import static com.draverel.motoboy.Apoio.notificacao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The notification helpers: the channels their notifications go on, and what a cancel removes. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    /**
     * An Android vibration pattern: wait 250 ms, vibrate 100 ms, pause 500 ms.
     */
    private static final long[] VIBRA = {250, 100, 500};

    private Application app;
    private NotificationManager nm;
    private PendingIntent abrir;

    @Before
    public void aparelho() {
        app = Apoio.prepararAparelho();
        nm = app.getSystemService(NotificationManager.class);
        abrir = PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Fails the test if no notification has this id; returns null when its channel is not
     * registered, so callers assert on the result.
     */
    private NotificationChannel canalDa(int id) {
        Notification n = notificacao(id);
        assertNotNull("sem notificação " + id, n);
        return nm.getNotificationChannel(n.getChannelId());
    }

    @Test
    public void notificationUtilPostaNumCanalRegistrado() {
        Uri som = Uri.parse("android.resource://" + app.getPackageName() + "/" + com.draverel.R.raw.chat);
        // Ids 1 to 4 cover four overloads: Intent only, PendingIntent with vibration, with the
        // FLAG_INSISTENT flag, and with a custom sound.
        NotificationUtil.create(app, new Intent(app, MainActivity.class), "Solicitação", "a", 1);
        NotificationUtil.create(app, abrir, "Solicitação", "b", VIBRA, 2);
        NotificationUtil.create(app, abrir, "Solicitação", "c", VIBRA, 3, Notification.FLAG_INSISTENT);
        NotificationUtil.create(app, abrir, "Solicitação", "d", som, VIBRA, 4);
        for (int id = 1; id <= 4; id++) {
            assertNotNull("canal da notificação " + id, canalDa(id));
        }
    }

    @Test
    public void cancellTiraSoANotificacaoDoId() {
        NotificationUtil.create(app, abrir, "Solicitação", "1", VIBRA, 1);
        NotificationUtil.create(app, abrir, "Solicitação", "2", VIBRA, 2);

        // cancell is the helper's name as spelled.
        NotificationUtil.cancell(app, 1);

        assertNull(notificacao(1));
        assertNotNull(notificacao(2));
        // Posting again after a cancel must still find a registered channel.
        NotificationUtil.create(app, abrir, "Solicitação", "3", VIBRA, 3);
        assertNotNull(canalDa(3));
    }

    @Test
    public void chegadaAutomaticaTemCanal() {
        // The channel id is stored in preferences before createChannels runs.
        new NotificationHelper(app).setSharedPreferences("channelChegueiAutomaticoId", "canalChegueiAutomatico");
        NotificationUtils utils = new NotificationUtils(app);
        utils.createChannels();

        utils.getAndroidChannelNotification(new Intent(app, MainActivity.class), "Cheguei", "No endereço",
                NotificationUtils.ANDROID_ID_CHEQUEI_AUTOMATICO, NotificationUtils.ANDROID_CHANNEL_CHEQUEI_AUTOMATICO);

        NotificationChannel canal = canalDa(NotificationUtils.ANDROID_ID_CHEQUEI_AUTOMATICO);
        assertNotNull(canal);
        assertEquals(NotificationUtils.ANDROID_CHANNEL_NAME_CHEQUEI_AUTOMATICO, canal.getName());
    }

    @Test
    public void canaisDoHelperTocamOSomPadraoDoAparelho() {
        // The map goes from notification id to channel id; only one channel is created here.
        new NotificationHelper(app).createChannels(Collections.singletonMap(1000, "canalSolicitacaoNova"));

        // No custom sound is set, so the channel uses the device's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel("canalSolicitacaoNova").getSound());
    }
}

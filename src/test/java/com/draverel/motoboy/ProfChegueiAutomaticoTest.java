/*
 * Runs the automatic arrival check with no server, against a device prepared with service 101 and
 * the preferences set by configurar. These preferences are the flags, the arrival radius and the
 * current position in latAtual and logAtual. Creating ProfChegueiAutomatico is the only step;
 * notifications are then found by the hashCode of "service_address" keys. The first test follows
 * the notification into EntregarEntrega and checks that the loaded page is told to run
 * chegouEndereco and that the notification is cleared.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.draverel.megaboys.Util;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The automatic arrival check (ProfChegueiAutomatico): near a delivery address it notifies, and
 * the notification opens the delivery screen asking to confirm the arrival there.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfChegueiAutomaticoTest {

    /** Service 101 collected, the arrival check asking for confirmation within raio metres of (la, lo). */
    private static Application configurar(String raio, String la, String lo) {
        // Only the device is prepared, which is why this class does not extend TesteComServidor.
        Application app = Apoio.prepararAparelho();
        EntregasLocais.servico101("E", "N");
        String[][] config = {{"chequeiAutomatico", "S"}, {"confirmarProfissional", "S"},
                {"msgProfissinal", "Você chegou ao endereço de entrega?"}, {"raioChegadaPonto", raio},
                {"latAtual", la}, {"logAtual", lo}};
        // Each pair is written as a shared preference, all values as strings.
        for (String[] c : config) {
            Util.setSharedPreferences(c[0], c[1], app);
        }
        return app;
    }

    @Test
    public void pertoDaEntregaANotificacaoAbreAEntregaPedindoOCheguei() {
        Application app = configurar("300", "-23.5613", "-46.6558");   // about 15 m from delivery 2

        // Constructing the object is enough; no method is called on it afterwards.
        new ProfChegueiAutomatico(app);

        Intent abre = Apoio.intentDaNotificacao("101_2".hashCode());
        assertEquals(EntregarEntrega.class.getName(), abre.getComponent().getClassName());
        assertEquals("Você chegou ao endereço de entrega?", abre.getStringExtra("mensagem_servico"));
        EntregarEntrega tela = Robolectric.buildActivity(EntregarEntrega.class, abre).setup().get();
        WebView web = tela.findViewById(R.id.webViewEntrega);
        ((EntregarEntrega.WebAppInterface) shadowOf(web).getJavascriptInterface("chaveColetarEntrega"))
                .metodoOuveSeCarregouPagina("carregou");
        // The page reports that it has loaded, and the looper runs so the posted JavaScript call
        // is made.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:chegouEndereco('101_2');", shadowOf(web).getLastLoadedUrl());
        assertNull(Apoio.notificacao("101_2".hashCode()));
    }

    @Test
    public void duasEntregasNoRaioTemUmaNotificacaoCada() {
        Application app = configurar("1000", "-23.5572", "-46.6564");   // about 500 m from deliveries 2 and 3
        // The app's own bancoMotoboy.db is edited directly and closed again before
        // ProfChegueiAutomatico runs.
        SQLiteDatabase db = app.openOrCreateDatabase("bancoMotoboy.db", Context.MODE_PRIVATE, null);
        db.execSQL("UPDATE endereco SET responsavel = 'Recepção' WHERE idEndereco = '3'");   // not a return
        db.close();

        new ProfChegueiAutomatico(app);

        // Each address in the radius gets its own notification, and each one carries its own key.
        assertEquals("101_2", Apoio.intentDaNotificacao("101_2".hashCode()).getStringExtra("idServicoEndereco"));
        assertEquals("101_3", Apoio.intentDaNotificacao("101_3".hashCode()).getStringExtra("idServicoEndereco"));
    }
}

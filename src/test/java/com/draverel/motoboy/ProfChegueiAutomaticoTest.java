package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

    @Test
    public void pertoDaEntregaANotificacaoAbreAEntregaPedindoOCheguei() {
        Application app = Apoio.prepararAparelho();
        EntregasLocais.servico101("E", "N");
        String[][] config = {{"chequeiAutomatico", "S"}, {"confirmarProfissional", "S"},
                {"msgProfissinal", "Você chegou ao endereço de entrega?"}, {"raioChegadaPonto", "300"},
                {"latAtual", "-23.5613"}, {"logAtual", "-46.6558"}};   // about 15 m from delivery 2
        for (String[] c : config) {
            Util.setSharedPreferences(c[0], c[1], app);
        }

        new ProfChegueiAutomatico(app);

        Intent abre = Apoio.intentDaNotificacao(310);
        assertEquals(EntregarEntrega.class.getName(), abre.getComponent().getClassName());
        assertEquals("Você chegou ao endereço de entrega?", abre.getStringExtra("mensagem_servico"));
        EntregarEntrega tela = Robolectric.buildActivity(EntregarEntrega.class, abre).setup().get();
        WebView web = tela.findViewById(R.id.webViewEntrega);
        ((EntregarEntrega.WebAppInterface) shadowOf(web).getJavascriptInterface("chaveColetarEntrega"))
                .metodoOuveSeCarregouPagina("carregou");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:chegouEndereco('101_2');", shadowOf(web).getLastLoadedUrl());
        assertNull(Apoio.notificacao(310));
    }
}

/*
 * Opens PrivacidadeActivity and checks three things: its WebView loads the privacy page from the
 * app server over https, it stays on that host, and the bridge's ficarOff marks the logged-in
 * professional offline, shows a toast and finishes the activity.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The privacy page (PrivacidadeActivity), opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class PrivacidadeTest extends TesteComServidor {

    private PrivacidadeActivity tela;
    private WebView web;

    /**
     * The activity goes through setup, so the page load has already been requested when this
     * returns.
     */
    private void abrir() {
        tela = Robolectric.buildActivity(PrivacidadeActivity.class).setup().get();
        web = tela.findViewById(R.id.webViewPrivacidade);
    }

    @Test
    public void carregaAPoliticaDoServidor() {
        abrir();
        assertEquals("https://" + servidor.getServidor() + "/politicaPrivacidade.php", shadowOf(web).getLastLoadedUrl());
    }

    /** Only https pages of the app's server host load in the page's WebView, which has the bridge. */
    @Test
    public void aPaginaSoNavegaNoServidorDoApp() {
        abrir();
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://" + servidor.getServidor() + "/politicaPrivacidade.php"));
        Apoio.naoNavegaParaFora(web);
    }

    @Test
    public void ficarOffDeixaOProfissionalOfflineEFecha() {
        // The server row is online (OL), so after logging in the local row shows OL; this is
        // asserted before acting.
        servidor.carregarLinha("motoboy;7;joao;1234;OL;S;nome=João Silva;ativo=s");
        Apoio.logar("joao", "1234");
        assertEquals("OL", Apoio.linhaMotoboy()[2]);
        abrir();

        ((PrivacidadeActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("chaveColetarEntrega")).ficarOff();
        // The looper runs so the status change, the toast and the finish have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OF", Apoio.linhaMotoboy()[2]);
        assertEquals("Agora você está offline!", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
    }
}

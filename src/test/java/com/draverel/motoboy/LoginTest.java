/*
 * Opens MainActivity's login page and calls its JavaScript bridge the way the page's script would.
 * The results are checked through the URLs loaded into the WebView, the toasts, the shared
 * preferences, the local professional row and the next activity started. The shared servidor from
 * TesteComServidor answers the configuration, login and password-recovery requests and records
 * them. Network state is set on the ConnectivityManager shadow before abrirLogin, so the page sees
 * it from the start. Several results are not there right after a bridge call returns, so those
 * tests wait on a condition with Apoio.esperar.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The login page (MainActivity): first config download, log in, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TesteComServidor {

    /**
     * The tela, web and ponte fields are filled only by abrirLogin, so each test must call it
     * before using them.
     */
    private MainActivity tela;
    private WebView web;
    private MainActivity.WebAppInterface ponte;

    /**
     * The activity goes through setup first, so the webViewDados view and its bridge exist when
     * they are fetched.
     */
    private void abrirLogin() {
        tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = tela.findViewById(R.id.webViewDados);
        ponte = Apoio.ponte(tela);
    }

    private void esperarMsgLogin(String texto) {
        String js = "javascript:msgLogin('" + texto + "');";
        Apoio.esperar(js, () -> js.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void primeiroAcessoBaixaConfigGeralEEstilizaAPagina() {
        abrirLogin();
        // Reporting the page as loaded is what starts the first-access flow checked below.
        ponte.metodoOuveSeCarregouPagina("carregou");
        List<String> urls = Apoio.urlsCarregadas(web);

        assertEquals("S", Apoio.preferencia("usarConfig"));
        assertEquals("Draverel Entregas", Apoio.preferencia("nomeapp"));
        assertEquals("#ffffff", Apoio.preferencia("corFundo"));
        assertTrue(urls.toString(), urls.contains("javascript:enviaLoginSenha('','');"));
        assertTrue(urls.toString(), urls.contains("javascript:msgDiv('Entregas rápidas','txtapp');"
                + "msgDiv('Seja bem\\u002dvindo','txtpinegrito');"
                + "msgDiv('Entre com seu login e senha','txtpisemnegrito');"
                + "msgDiv('www\\u002edraverel\\u002ecom\\u002ebr','txtpisite');"));
        assertTrue(urls.toString(), urls.contains("javascript:ocultaPublMapp('S');"));
        // The styling URL chains many calls, so only its start and one button-colour call are
        // checked.
        assertTrue(urls.toString(), urls.stream().anyMatch(u ->
                u.startsWith("javascript:alteraCorFundoDiv('divFundoTopo','\\u0023ffffff');")
                        && u.contains("alteraCorTexto('btnLogar','\\u00234a4242')")));
    }

    @Test
    public void primeiroAcessoNumTabletSoComWifiBaixaConfigGeral() {
        // A tablet with only Wi-Fi still has to download the general configuration on first
        // access.
        Apoio.tabletSoComWifi();
        abrirLogin();
        ponte.metodoOuveSeCarregouPagina("carregou");

        assertEquals("S", Apoio.preferencia("usarConfig"));
    }

    @Test
    public void primeiroAcessoSemInternetAvisaEFecha() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected, so no network is available for the
        // first download.
        for (int tipo : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    tipo, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        abrirLogin();
        ponte.metodoOuveSeCarregouPagina("carregou");
        // The looper runs so the posted toast and finish take effect before the asserts. The empty
        // request list shows that nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Primeiro acesso você precisa está com a internet conectada", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
        assertTrue(servidor.getRequisicoes().isEmpty());
    }

    @Test
    public void senhaCertaGravaOProfissionalEAbreBuscarMensagem() {
        abrirLogin();
        ponte.login("joao", "1234");
        // The wait polls with peek, which leaves the started intent in place for
        // getNextStartedActivity below.
        Apoio.esperar("abrir BuscarMensagem", () -> shadowOf(tela).peekNextStartedActivity() != null);

        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(BuscarMensagem.class.getName(), aberta.getComponent().getClassName());
        assertEquals("7", aberta.getStringExtra("idMotoboy"));
        assertEquals("S", aberta.getStringExtra("logando"));
        assertEquals("7", Apoio.preferencia("id"));
        // The stored token must equal the token the server issued for professional 7 and must not
        // be empty. The local row holds id 7, login joao and status OF.
        assertEquals(servidor.getTokenAut("7"), Apoio.preferencia("tokenAut"));
        assertFalse(Apoio.preferencia("tokenAut").isEmpty());
        assertArrayEquals(new String[]{"7", "joao", "OF"}, Apoio.linhaMotoboy());
    }

    @Test
    public void celularSoComWifiEntra() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry, rather than a disconnected one, models a phone with no mobile
        // network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        abrirLogin();
        ponte.login("joao", "1234");
        Apoio.esperar("abrir BuscarMensagem", () -> shadowOf(tela).peekNextStartedActivity() != null);

        assertEquals(BuscarMensagem.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only https pages of the app's server host load in the page's WebView, which has the bridge. */
    @Test
    public void aPaginaSoNavegaNoServidorDoApp() {
        abrirLogin();
        // A false return means the WebView loads the app server's https page itself;
        // Apoio.naoNavegaParaFora checks the other addresses.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://" + servidor.getServidor() + "/politicaPrivacidade.php"));
        Apoio.naoNavegaParaFora(web);
    }

    @Test
    public void senhaErradaMostraDadosNaoConfere() {
        abrirLogin();
        // A wrong password shows the message on the page and as a toast, and no activity is
        // started.
        ponte.login("joao", "errada");
        esperarMsgLogin("Dados não confere");

        assertEquals("Dados não confere", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void onlineEmOutroCelularNaoEntra() {
        // The server row already has joao online (OL) with another imei. The page message and the
        // toast text differ, and both are checked.
        servidor.carregarLinha("motoboy;7;joao;1234;OL;S;nome=João Silva;ativo=s;imei=outro-aparelho");
        abrirLogin();
        ponte.login("joao", "1234");
        esperarMsgLogin("Você não pode logar em dois celulares");

        assertEquals("Não é permitido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void semTermoAceitoAbreOsTermos() {
        abrirLogin();
        // The novato account, which becomes professional 9, has not accepted the terms. The wait
        // skips the ProgressDialog and waits for the real AlertDialog.
        ponte.login("novato", "novato");
        Apoio.esperar("o aviso dos termos", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // The positive button opens TermoAppActivity for professional 9.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(TermoAppActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("9", aberta.getStringExtra("idMotoboy"));
    }

    @Test
    public void esqueciASenhaPedeAoServidor() {
        abrirLogin();
        // Exactly one recuperarSenha request is expected, for login joao, and the page gets the
        // confirmation with its final dot escaped.
        ponte.esqueciSenha("joao");
        shadowOf(Looper.getMainLooper()).idle();

        List<Map<String, String>> pedidos = servidor.getRegistros("recuperarSenha");
        assertEquals(1, pedidos.size());
        assertEquals("joao", pedidos.get(0).get("login"));
        assertEquals("javascript:msgLogin('Enviamos sua senha para o telefone cadastrado\\u002e');",
                shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Tests the main screen, BuscarMensagem, the way a user reaches it. abrir logs joao in through the
 * login page and builds the screen from the intent the login started. It keeps the WebView and the
 * bridge the page would call, and each test then calls bridge methods directly. After every call
 * the main looper is idled, so posted work runs before the checks. The checks cover the stored
 * preferences, the motoboy row, the server's state, toasts, the javascript: URLs the screen loads,
 * and the activities and services it starts. The @Before method binds BuscarServico first, because
 * the screen starts that service.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverel.maps.Mapa;
import com.draverel.mensagemInformativa.MensagemInformativa;
import com.draverel.solicitacaoServico.CorridaMototaxi;
import com.draverel.solicitacaoServico.SolicitacaoNova;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen (BuscarMensagem), opened by a login as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class BuscarMensagemTest extends TesteComServidor {

    private Application app;
    private BuscarMensagem tela;
    private WebView web;
    private BuscarMensagem.WebAppInterface ponte;
    /**
     * Shared by the tests to run the main-thread work each bridge call posts, such as toasts and
     * loadUrl calls, before asserting.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void ligarServicoDeFundo() {
        app = RuntimeEnvironment.getApplication();
        Apoio.ligarServicoDeFundo();
    }

    /** Logs joao in through the login page and opens the screen with the intent the login started. */
    private void abrir() {
        abrir(Apoio.logar("joao", "1234"));
    }

    /**
     * The login's intent carries its extras into the screen. The bridge is fetched by the name the
     * page uses, and the final idle lets setup work finish.
     */
    private void abrir(Intent doLogin) {
        tela = Robolectric.buildActivity(BuscarMensagem.class, doLogin).setup().get();
        web = tela.findViewById(R.id.webViewDados);
        ponte = (BuscarMensagem.WebAppInterface) shadowOf(web).getJavascriptInterface("chaveColetarEntrega");
        looper.idle();
    }

    /** joao is already online on the server, so the login reply and the local row say OL. */
    private void abrirOnline() {
        servidor.carregarLinha("motoboy;7;joao;1234;OL;S;nome=João Silva;ativo=s");
        abrir();
    }

    private void terminarServicoDoJoao() {
        synchronized (servidor) {
            // With 101 finished, nothing blocks going offline or logging out, as
            // ficarOnlineEOffline shows.
            servidor.getServico("101").finalizado = true;
        }
    }

    @Test
    public void carregarAPaginaBaixaConfigECodigoESauda() {
        abrir();
        // The login stored joao's professional code and the downloaded config, including the
        // arrival radius and the RG category block.
        assertEquals("7", Apoio.preferencia("codigoProfissional"));
        assertEquals("300", Apoio.preferencia("raioChegadaPonto"));
        assertTrue(Apoio.preferencia("msgConfigApp").contains("\"RG\""));

        // The page's load callback makes the screen send its setup scripts. urlsCarregadas runs
        // the queue one task at a time because the WebView's shadow keeps only the last loaded
        // URL.
        ponte.metodoOuveSeCarregouPagina("carregou");
        List<String> urls = Apoio.urlsCarregadas(web);
        assertTrue(urls.toString(), urls.contains("javascript:boasVindas('7');"));
        assertTrue(urls.toString(), urls.contains("javascript:nomeiaBotao(0,0,0);"));
        assertTrue(urls.toString(), urls.contains("javascript:ocultaPublMapp('S');"));
        // The two colour calls reach the page chained in a single javascript: URL, one at its
        // start and one at its end.
        assertTrue(urls.toString(), urls.stream().anyMatch(u ->
                u.startsWith("javascript:alteraCorFundoDiv('divFundoTopo','#ffffff');")
                        && u.endsWith("javascript:alteraCorMenuPrincipalBtn('#4a4242');")));
        assertTrue(urls.toString(), urls.contains("javascript:habilitarBtnStatus2021('OF');"));
    }

    /**
     * Only https pages of the app's server host load in the page's WebView, which has the bridge;
     * the screen loads them itself, once.
     */
    @Test
    public void aPaginaSoNavegaNoServidorDoApp() {
        abrir();
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        String doServidor = "https://" + servidor.getServidor() + "/politicaPrivacidade.php";
        // true keeps the WebView from going on by itself, and the next line shows the screen then
        // loaded the page with its own call.
        assertTrue(cliente.shouldOverrideUrlLoading(web, doServidor));
        assertEquals(doServidor, shadowOf(web).getLastLoadedUrl());
        Apoio.naoNavegaParaFora(web);
        // The last URL is unchanged, so none of the outside links was loaded.
        assertEquals(doServidor, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void ficarOnlineEOffline() {
        abrir();
        ponte.alteraStatusProf("OL");
        looper.idle();
        assertEquals("OL", servidor.getStatusMotoboy("7"));
        // Index 2 of linhaMotoboy is the status column of the local motoboy row.
        assertEquals("OL", Apoio.linhaMotoboy()[2]);
        assertEquals("Agora você está online!", ShadowToast.getTextOfLatestToast());
        assertEquals(BuscarServico.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Service 101 is still running for joao, so going offline is refused. The server keeps OL
        // and the page's button goes back to the online state.
        ponte.alteraStatusProf("OF");
        looper.idle();
        assertEquals("Você tem o serviço 101 em execução, finalize antes de ficar offline.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("OL", servidor.getStatusMotoboy("7"));
        assertEquals("javascript:habilitarBtnStatus2021('OL');", shadowOf(web).getLastLoadedUrl());

        terminarServicoDoJoao();
        ponte.alteraStatusProf("OF");
        looper.idle();
        assertEquals("OF", servidor.getStatusMotoboy("7"));
        assertEquals("OF", Apoio.linhaMotoboy()[2]);
        assertEquals("Agora você está offline!", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:habilitarBtnStatus2021('OF');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startarRodaDeNovoOServicoDeFundo() {
        abrirOnline();
        // Clearing the services started while the screen opened means the check below only sees
        // the one "startar" starts.
        shadowOf(app).clearStartedServices();

        ponte.menu("startar");
        looper.idle();
        assertEquals("Aplicativo startado", ShadowToast.getTextOfLatestToast());
        assertEquals(BuscarServico.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sairConfirmadoFicaOfflineEFecha() {
        abrirOnline();
        terminarServicoDoJoao();

        ponte.btnLogout();
        looper.idle();
        // Logout asks first, and only the dialog's positive button sets the server status to OF
        // and closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertEquals("OF", servidor.getStatusMotoboy("7"));
        assertEquals("S", Apoio.preferencia("logout"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void cadaOpcaoDoMenuAbreSuaTela() {
        // Joao starts online, and ride 103 is added for him with its two addresses, so the
        // mototaxi option has a ride to open.
        servidor.carregarLinhas(Arrays.asList("motoboy;7;joao;1234;OL;S;nome=João Silva;ativo=s",
                "servico;103;7;12,00;Corrida;mototaxi=S",
                "endereco;103;1;C;Rua Vergueiro;10;Liberdade;São Paulo",
                "endereco;103;2;E;Rua Tutóia;20;Paraíso;São Paulo"));
        abrir();
        for (int i = 0; i < 3; i++) {
            // the background service's poll, one item a round: service 101, the ride 103, offer 201
            Apoio.sondar();
        }
        // voltarLogado starts a new BuscarMensagem. Reopening with that intent replaces tela, web
        // and ponte, so the menu runs on a screen built after the polls.
        ponte.menu("voltarLogado");
        abrir(shadowOf(tela).getNextStartedActivity());
        // Insertion order makes each option's started intent the next one read. If an option opens
        // nothing, the failure message carries the latest toast.
        Map<String, Class<?>> telas = new LinkedHashMap<>();
        telas.put("entregas", ListarEntregas.class);
        telas.put("chamados", SolicitacaoNova.class);
        telas.put("mototaxi", CorridaMototaxi.class);
        telas.put("mensagem", MensagemInformativa.class);
        telas.put("mapaSemServico", ActivityAceitaServicoProf.class);
        telas.put("mapa", Mapa.class);
        telas.put("tirarFotoMinha", FotoProfissional.class);
        telas.put("relatorios", RelatorioActivity.class);
        telas.put("indicar", IndicacaoActiviy.class);
        telas.put("somNotificacao", ConfigSomNotificaoActivity.class);
        telas.put("privacidade", PrivacidadeActivity.class);
        for (Map.Entry<String, Class<?>> t : telas.entrySet()) {
            ponte.menu(t.getKey());
            looper.idle();
            Intent aberta = shadowOf(tela).getNextStartedActivity();
            assertNotNull(t.getKey() + ": " + ShadowToast.getTextOfLatestToast(), aberta);
            assertEquals(t.getKey(), t.getValue().getName(), aberta.getComponent().getClassName());
        }
        // The documents photo is opened by its own bridge method rather than through menu.
        ponte.fotoDocs();
        assertEquals(FotosDocumentos.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}

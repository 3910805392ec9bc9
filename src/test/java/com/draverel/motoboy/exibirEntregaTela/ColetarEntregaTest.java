/*
 * Drives the pickup screen through its JavaScript bridge, covering the page content, arrival,
 * pickup, reasons, fiscal documents and the location radius. abrir stores service 101 through
 * EntregasLocais.abrirColeta with a service type and a latitude, then keeps the screen, its
 * WebView and its bridge. Dialog helpers idle the main looper before reading a dialog and after
 * pressing a button, so posted work has run. Results are read from the local endereco and entrega
 * columns and from the next started activity.
 */
package com.draverel.motoboy.exibirEntregaTela;

import static com.draverel.motoboy.EntregasLocais.LA_COLETA;
import static com.draverel.motoboy.EntregasLocais.doEndereco;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.maps.Mapa;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ActivityDocFiscais;
import com.draverel.motoboy.ActivityMotivoCheguei;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.EntregasLocais;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.R;
import com.draverel.motoboy.TesteComServidor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pickup screen (ColetarEntrega with www/cadastrar.html), driven through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ColetarEntregaTest extends TesteComServidor {

    private ColetarEntrega tela;
    private WebView web;
    private ColetarEntrega.WebAppInterface ponte;

    @Before
    public void logar() {
        Apoio.logarEAbrirBuscarMensagem("joao", "1234");
    }

    /**
     * Opens at LA_COLETA itself, the pickup's own latitude, so the device is at the address.
     */
    private void abrir(String tipoServico) {
        abrir(tipoServico, LA_COLETA);
    }

    private void abrir(String tipoServico, double la) {
        tela = EntregasLocais.abrirColeta(tipoServico, la);
        web = tela.findViewById(R.id.webViewEntrega);
        ponte = (ColetarEntrega.WebAppInterface) Apoio.ponte(tela, R.id.webViewEntrega);
    }

    /** The professional's config (msgConfigApp) as the background service fetches it. */
    private static void baixarConfigProfissional() {
        new ControleConfiguracaoApp(RuntimeEnvironment.getApplication()).buscarConfigAppServidor();
    }

    private static AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog of any kind, cast to AlertDialog. It is null if nothing was
        // shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void apertar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent proximaTela() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next screen
        // only once.
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void mostraOsServicosAColetarComSeusBotoes() {
        abrir("N");
        // This is the call the page makes when it finishes loading. The screen answers it by
        // injecting the list as JavaScript.
        ponte.metodoOuveSeCarregouPagina("carregou");
        shadowOf(Looper.getMainLooper()).idle();

        // The content arrives as a javascript: URL calling metodoWebViewLaLo with the HTML, so
        // checking that string checks the page.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:metodoWebViewLaLo('"));
        assertTrue(js, js.contains("Serviço 101") && js.contains("Rua das Flores, 120, Centro, São Paulo"));
        // Buttons are named service_address, for example 101_1 for address 1 of service 101. The
        // same id is what the bridge receives back.
        assertTrue(js, js.contains("id=\"101_1\" value=\"Cheguei\"") && js.contains("onclick=\"chegouEndereco(this.id);\""));
    }

    @Test
    public void paginaDaColetaTemDocumentosFiscaisEOTelefoneDoSolicitante() {
        // Here the service comes from a real poll, not from EntregasLocais. That is what stores
        // the requester and the phone number shown below.
        assertTrue(Apoio.sondar());   // service 101 and its requester, as the poll stores them
        tela = Robolectric.buildActivity(ColetarEntrega.class).setup().get();
        ponte = (ColetarEntrega.WebAppInterface) Apoio.ponte(tela, R.id.webViewEntrega);
        ponte.metodoOuveSeCarregouPagina("carregou");
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf((WebView) tela.findViewById(R.id.webViewEntrega)).getLastLoadedUrl();
        assertTrue(js, js.contains("id=\"101\" value=\"Documentos Fiscais\"") && js.contains("onclick=\"chamarActivityDocFiscais(this.id);\""));
        // The requester's phone is rendered as a linkTel element that calls abrirTel with the tel:
        // URI as its id.
        assertTrue(js, js.contains("<span>Escritório Central</span>  <linkTel id=\"tel:11988887777\" onclick=\"abrirTel(this.id);\" >"));
        ponte.abrirTel("tel:11988887777");
        Intent discar = proximaTela();
        // The bridge opens the dialler with the number filled in (ACTION_DIAL), not a direct call.
        assertEquals(Intent.ACTION_DIAL, discar.getAction());
        assertEquals("tel:11988887777", discar.getDataString());
    }

    /** Only https pages of the app's server host load in the page's WebView, which has the bridge. */
    @Test
    public void aPaginaSoNavegaNoServidorDoApp() {
        abrir("N");
        // false means the WebView loads the server's https page itself rather than handing it
        // elsewhere. Apoio.naoNavegaParaFora then checks that other addresses are refused.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://" + servidor.getServidor() + "/politicaPrivacidade.php"));
        Apoio.naoNavegaParaFora(web);
    }

    @Test
    public void chegueiRegistraAChegada() {
        abrir("N");
        ponte.chegouEndereco("101_1");
        // In the arrival dialog the negative button confirms.
        apertar(dialogo(), DialogInterface.BUTTON_NEGATIVE);

        assertNotNull(doEndereco("horaChegou", "1"));
        // The stored latitude is the one the screen was opened with.
        assertEquals(String.valueOf(LA_COLETA), doEndereco("la", "1"));
        // After the arrival, the pickup screen is started again rather than the list.
        assertEquals(ColetarEntrega.class.getName(), proximaTela().getComponent().getClassName());
    }

    @Test
    public void coletarRegistraComQuemColetou() {
        abrir("N");
        ponte.coletarEntrega("101_1");
        AlertDialog confirma = dialogo();
        // The name goes into the dialog's first EditText before confirming.
        Apoio.doTipo(confirma.getWindow().getDecorView(), EditText.class, 0).setText("Carlos");
        apertar(confirma, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Carlos", doEndereco("coletadoCom", "1"));
        assertNotNull(doEndereco("horaColetado", "1"));
        // After the pickup, statusApp becomes "E", the status the delivery screen is opened with
        // in EntregarEntregaTest.
        assertEquals("E", EntregasLocais.campo("statusApp", "entrega", "idServico = '101'"));
        assertEquals(ListarEntregas.class.getName(), proximaTela().getComponent().getClassName());
    }

    @Test
    public void coletarSemONomeObrigatorioERecusado() {
        // With "O" stored under this key, a pickup with an empty name is refused.
        Util.setSharedPreferences("nomePessoaColetando", "O", RuntimeEnvironment.getApplication());
        abrir("N");
        ponte.coletarEntrega("101_1");
        // Confirmed with the name field left empty.
        apertar(dialogo(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Precisa informar com quem esta coletando", ShadowToast.getTextOfLatestToast());
        assertNull(doEndereco("horaColetado", "1"));
    }

    @Test
    public void rotaComMotivosPedeOMotivoEOGuardaNaColeta() {
        // This fetch must run before the screen is opened, so the config is on the phone when the
        // pickup button is pressed.
        baixarConfigProfissional();   // its category RG has motivos
        abrir("RG");
        ponte.coletarEntrega("101_1");
        // For this category the pickup opens ActivityMotivoCheguei instead of a dialog.
        Intent intent = proximaTela();
        assertEquals(ActivityMotivoCheguei.class.getName(), intent.getComponent().getClassName());

        ActivityMotivoCheguei motivos = Robolectric.buildActivity(ActivityMotivoCheguei.class, intent).setup().get();
        Apoio.clicar(motivos, "Destinatário ausente");
        Apoio.clicar(motivos, "Confirmar");

        // The JSON is passed as the failure message, so a mismatch shows what was stored.
        assertTrue(doEndereco("jsonMotivo", "1"), doEndereco("jsonMotivo", "1").contains("Destinatário ausente"));
        assertNotNull(doEndereco("horaColetado", "1"));
        // Confirming the reason records the pickup and goes back to the pickup screen.
        assertEquals(ColetarEntrega.class.getName(), shadowOf(motivos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentosFiscaisAbremAPaginaDoServico() throws Exception {
        abrir("N");
        ponte.metodoActivityDocFiscais("101");
        ActivityDocFiscais docs = Robolectric.buildActivity(ActivityDocFiscais.class, proximaTela()).setup().get();

        String url = shadowOf((WebView) docs.findViewById(R.id.webViewDados)).getLastLoadedUrl();
        // The fiscal documents page is loaded over plain http with the service id as the first
        // query parameter. Only that prefix is checked.
        assertTrue(url, url.startsWith("http://" + servidor.getServidor() + "/docFiscais.php?idServico=101&"));
        String html = Apoio.pagina(url);
        assertTrue(html, html.contains("NF-e 000123"));
    }

    @Test
    public void foraDoRaioVerNoMapaAbreOEndereco() {
        // The check is turned on and actions outside the radius are refused. The config is then
        // downloaded so the phone uses these values.
        servidor.setConfigProf("configAtivado", "S");
        servidor.setConfigProf("configPermite", "N");
        baixarConfigProfissional();
        abrir("N", LA_COLETA + 0.05);   // about 5.5 km away, radius 300 m

        ponte.chegouEndereco("101_1");
        apertar(dialogo(), DialogInterface.BUTTON_NEGATIVE);   // "Ver no mapa"

        Intent intent = proximaTela();
        assertEquals(Mapa.class.getName(), intent.getComponent().getClassName());
        Mapa mapa = Robolectric.buildActivity(Mapa.class, intent).setup().get();
        assertTrue(Apoio.textos(mapa).contains("Rua das Flores, 120, Centro, São Paulo"));
        // No arrival is stored, because the only way offered was the map.
        assertNull(doEndereco("horaChegou", "1"));
    }
}

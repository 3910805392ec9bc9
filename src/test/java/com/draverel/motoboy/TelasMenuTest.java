/*
 * Drives screens reached from login and the main menu against the server that TesteComServidor
 * starts: terms acceptance, registration, server pages shown in a WebView, the ride notification
 * sound, and the background location permission. Screens are built with Robolectric, and their
 * JavaScript bridge or widgets are called directly. The next started activity is read from the
 * Robolectric shadow to see where each screen leads. Server-side effects are checked through
 * servidor getters such as getMotoboy and getRegistros.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.comTexto;
import static com.draverel.motoboy.Apoio.doTipo;
import static com.draverel.motoboy.Apoio.esperar;
import static com.draverel.motoboy.Apoio.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.draverel.megaboys.NotificationHelper;
import com.draverel.notificacao.NotificacaoCorridaMototaxi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The terms, registration, permission and the server pages and settings of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TelasMenuTest extends TesteComServidor {

    /**
     * Reads, through the Robolectric shadow, the last URL loaded into webViewDados. This is the
     * address Apoio.pagina is given to fetch the page.
     */
    private static String urlCarregada(Activity tela) {
        WebView web = tela.findViewById(R.id.webViewDados);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static TermoAppActivity.WebAppInterface ponte(TermoAppActivity tela) {
        return (TermoAppActivity.WebAppInterface) Apoio.ponte(tela, R.id.webViewDados);
    }

    /**
     * Opens the terms screen with the given intent, checks that the page offers acceptance, and
     * calls the bridge's aceitarTermo. It then returns the intent that the screen starts
     * afterwards.
     */
    private static Intent aceitarTermos(Intent intent) throws Exception {
        TermoAppActivity tela = Robolectric.buildActivity(TermoAppActivity.class, intent).setup().get();
        assertTrue(pagina(urlCarregada(tela)).contains("Li e aceito os termos"));
        ponte(tela).aceitarTermo();
        // peekNextStartedActivity does not remove the intent, so getNextStartedActivity below
        // still returns it.
        esperar("voltar de onde veio", () -> shadowOf(tela).peekNextStartedActivity() != null);
        return shadowOf(tela).getNextStartedActivity();
    }

    /** The intent MainActivity (after a login reply "4") and BuscarMensagem (going online) build. */
    private static Intent termos(String view) {
        // Professional 9 is used for both acceptances. The "view" extra names the screen the terms
        // lead back to.
        return new Intent(RuntimeEnvironment.getApplication(), TermoAppActivity.class)
                .putExtra("idMotoboy", "9").putExtra("view", view);
    }

    @Test
    public void aceitarOsTermosDeixaEntrar() throws Exception {
        // Coming from MainActivity, acceptance returns there and sets termoAceito for professional
        // 9 on the server.
        assertEquals(MainActivity.class.getName(), aceitarTermos(termos("MainActivity")).getComponent().getClassName());
        assertTrue(servidor.getMotoboy("9").termoAceito);
        // Once the terms are accepted, a login as "novato" goes on to BuscarMensagem.
        assertEquals(BuscarMensagem.class.getName(), Apoio.logar("novato", "novato").getComponent().getClassName());

        // Coming from BuscarMensagem, the return intent must also carry FLAG_ACTIVITY_CLEAR_TOP,
        // which the bit test checks.
        Intent volta = aceitarTermos(termos("BuscarMensagem"));
        assertEquals(BuscarMensagem.class.getName(), volta.getComponent().getClassName());
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // One terms record per acceptance, so the two acceptances above give 2.
        assertEquals(2, servidor.getRegistros("termo").size());
    }

    @Test
    public void cadastroRegistraNoServidorEVoltaAoLogin() {
        CadastrarActivity tela = Robolectric.buildActivity(CadastrarActivity.class).setup().get();
        View raiz = tela.getWindow().getDecorView();
        // Values are given in the order of the form's EditTexts: doTipo picks the i-th EditText
        // under the root view.
        String[] campos = {"Ana", "Lima", "12345678901", "11999990000", "ana", "segredo"};
        for (int i = 0; i < campos.length; i++) {
            doTipo(raiz, EditText.class, i).setText(campos[i]);
        }
        comTexto(raiz, "Cadastrar").performClick();
        esperar("voltar ao login", () -> shadowOf(tela).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> cadastro = servidor.getRegistros("cadastro").get(0);
        assertEquals("ana", cadastro.get("login"));
        assertEquals("12345678901", cadastro.get("cpf"));
        // The server stores first and last name joined by a space, under the id it returns for the
        // registration.
        assertEquals("Ana Lima", servidor.getMotoboy(cadastro.get("idMotoboy")).nome);
    }

    @Test
    public void paginasDoServidorAbertasPeloMenu() throws Exception {
        Apoio.logar("joao", "1234");
        // Each row gives the activity, the path that must follow the server domain, and a heading
        // the served page must contain.
        Object[][] telas = {
                {RelatorioActivity.class, "/relatorios.php?", "<h1>Relatórios</h1>"},
                {IndicacaoActiviy.class, "/indicacao.php?", "<h1>Indique um profissional</h1>"},
                {ActivityAceitaServicoProf.class, "/aceitaServicoProf.php?", "<h1>Serviços disponíveis</h1>"}};
        for (Object[] t : telas) {
            @SuppressWarnings("unchecked")
            Activity tela = Robolectric.buildActivity((Class<? extends Activity>) t[0]).setup().get();
            String url = urlCarregada(tela);
            // Only the start of the URL up to "?" is checked, because the query string varies. The
            // URL is passed as the failure message.
            assertTrue(url, url.startsWith(new Url().getDominio() + t[1]));
            assertTrue(url, pagina(url).contains((String) t[2]));
        }
    }

    @Test
    public void somEscolhidoTocaNaProximaNotificacaoDeCorrida() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigSomNotificaoActivity tela = Robolectric.buildActivity(ConfigSomNotificaoActivity.class).setup().get();
        // The sound options sit in the RadioGroup that comes right after the channel's label in
        // the same parent, so it is located by index.
        View nomeCanal = comTexto(tela.getWindow().getDecorView(), "Corrida mototaxi");
        ViewGroup lista = (ViewGroup) nomeCanal.getParent();
        RadioGroup sons = (RadioGroup) lista.getChildAt(lista.indexOfChild(nomeCanal) + 1);
        comTexto(sons, "chat").performClick();

        // The expected sound is the app's raw resource "chat", addressed as an android.resource
        // URI.
        Uri chat = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.chat);
        NotificationHelper prefs = new NotificationHelper(app);
        // The choice is saved in two forms: the sound URI in NotificationHelper's preferences, and
        // the channel id under a second key.
        assertEquals(chat.toString(), prefs.getSharedPreferences("channelCorridaMototaxi"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system channel that the saved id names must itself carry the chosen sound.
        assertEquals(chat, nm.getNotificationChannel(prefs.getSharedPreferences("channelCorridaMototaxiId")).getSound());

        // The next ride notification must be posted on a channel with the chosen sound, not on one
        // left with the previous sound.
        NotificacaoCorridaMototaxi.notCorridaMototaxi("Oba", "Temos serviço para você", app);
        assertEquals(chat, nm.getNotificationChannel(Apoio.notificacao(337).getChannelId()).getSound());
    }

    @Test
    public void permissaoDeLocalizacaoEmSegundoPlanoRespondeQuemPediu() {
        // With the background permission denied, the screen must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Each pair holds a grant result and the activity result the screen must report for it.
        int[][] respostas = {{PackageManager.PERMISSION_DENIED, Activity.RESULT_CANCELED},
                {PackageManager.PERMISSION_GRANTED, Activity.RESULT_OK}};
        for (int[] r : respostas) {
            // A new screen is built in each pass, so each answer starts from a fresh request.
            PermissaoActivity tela = Robolectric.buildActivity(PermissaoActivity.class).setup().get();
            // The positive button of the explanation dialog starts the request. Idling the main
            // looper runs what the click posted.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, pedido.requestedPermissions[0]);
            // The screen stays open until it gets the answer.
            assertFalse(tela.isFinishing());

            // The system answer is delivered by calling the callback with the recorded request
            // code.
            tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{r[0]});
            assertEquals(r[1], shadowOf(tela).getResultCode());
            assertTrue(tela.isFinishing());
        }
    }
}

/*
 * Drives the delivery screen through its JavaScript bridge. abrir stores service 101 with a given
 * statusApp through EntregasLocais.abrirEntrega and keeps the screen, its WebView and its bridge.
 * paginaMostra makes the page-loaded call and returns the JavaScript the screen injects. confirmar
 * optionally types a name, then presses the dialog's negative button, idling the main looper
 * before and after. Results are read from the local columns and from the next started activity.
 */
package com.draverel.motoboy.exibirEntregaTela;

import static com.draverel.motoboy.EntregasLocais.LA_ENTREGA;
import static com.draverel.motoboy.EntregasLocais.doEndereco;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.EntregasLocais;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.R;
import com.draverel.motoboy.TesteComServidor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The delivery screen (EntregarEntrega with www/cadastrar.html), driven through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class EntregarEntregaTest extends TesteComServidor {

    private EntregarEntrega tela;
    private WebView web;
    private EntregarEntrega.WebAppInterface ponte;

    @Before
    public void logar() {
        Apoio.logarEAbrirBuscarMensagem("joao", "1234");
    }

    /**
     * The statusApp chooses what the page offers: "E" gives the deliveries and "A" gives the
     * settlement button.
     */
    private void abrir(String statusApp) {
        tela = EntregasLocais.abrirEntrega(statusApp);
        web = tela.findViewById(R.id.webViewEntrega);
        ponte = (EntregarEntrega.WebAppInterface) Apoio.ponte(tela, R.id.webViewEntrega);
    }

    private String paginaMostra() {
        ponte.metodoOuveSeCarregouPagina("carregou");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void confirmar(String nome) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A null name leaves the dialog's EditText untouched, for dialogs that do not ask for one.
        if (nome != null) {
            Apoio.doTipo(dialogo.getWindow().getDecorView(), EditText.class, 0).setText(nome);
        }
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String proximaTela() {
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mostraAsEntregasComOBotaoCheguei() {
        abrir("E");
        String js = paginaMostra();

        assertTrue(js, js.startsWith("javascript:metodoWebViewLaLo('"));
        assertTrue(js, js.contains("Avenida Paulista, 1000, Bela Vista, São Paulo"));
        assertTrue(js, js.contains("id=\"101_2\" value=\"Cheguei\"") && js.contains("onclick=\"chegouEndereco(this.id);\""));
        // Address 3 is not listed while address 2 is still undelivered.
        assertFalse("the return waits for the other delivery: " + js, js.contains("id=\"101_3\""));
    }

    @Test
    public void chegueiRegistraAChegada() {
        abrir("E");
        // Unlike the pickup screen, no dialog is confirmed here: the bridge call alone records the
        // arrival.
        ponte.chegouEndereco("101_2");

        assertNotNull(doEndereco("horaChegou", "2"));
        // The stored latitude is LA_ENTREGA, the one the screen was opened with.
        assertEquals(String.valueOf(LA_ENTREGA), doEndereco("la", "2"));
        assertEquals(EntregarEntrega.class.getName(), proximaTela());
    }

    @Test
    public void entregarRegistraQuemRecebeu() {
        abrir("E");
        ponte.entregarEndereco("101_2");
        // "Ana" is typed as the receiver before confirming with the negative button.
        confirmar("Ana");

        assertEquals("Ana", doEndereco("entreguePara", "2"));
        assertNotNull(doEndereco("horaEntregue", "2"));
        assertEquals(ListarEntregas.class.getName(), proximaTela());
    }

    @Test
    public void acertarMarcaOAcertoDoServico() {
        abrir("A");
        assertTrue(paginaMostra().contains("value=\"Informar acertei\" class=\"botao btn_101\" onclick=\"acertarEntrega(this.id);\""));
        ponte.acertarEntrega("101");
        // The settlement dialog is confirmed without typing a name.
        confirmar(null);

        assertNotNull(doEndereco("horaAcertado", "2"));
        // Settling stores statusApp "AC" and nota "A" on the entrega row and the hour on address
        // 2, then returns to the list.
        assertEquals("AC", EntregasLocais.campo("statusApp", "entrega", "idServico = '101'"));
        assertEquals("A", EntregasLocais.campo("nota", "entrega", "idServico = '101'"));
        assertEquals(ListarEntregas.class.getName(), proximaTela());
    }
}

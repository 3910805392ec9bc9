/*
 * Drives cancelling service 101 from the pickup screen. The setup logs in, opens BuscarMensagem,
 * fetches the server's cancel config, stores service 101 locally and builds ColetarEntrega.
 * cancelarCom calls the page bridge, chooses a reason in the dialog's spinner and confirms. The
 * tests then check the server's cancellations and the local entrega and endereco rows.
 */
package com.draverel.motoboy.exibirEntregaTela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import com.draverel.controller.ControleConfiguracaoAppCancelar;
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

import java.util.Map;

/**
 * Cancelling a service from the pickup screen: the reasons come from the server's cancel config,
 * the cancellation goes to the server and the service leaves the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelarEntregaTest extends TesteComServidor {

    private ColetarEntrega tela;

    @Before
    public void abrirColeta() {
        Apoio.logarEAbrirBuscarMensagem("joao", "1234");
        // The cancel config is fetched before the screen is built, because the dialog's reasons
        // come from it.
        new ControleConfiguracaoAppCancelar(RuntimeEnvironment.getApplication()).buscarConfigAppServidorCancelar();
        EntregasLocais.servico101(null, "N");
        tela = Robolectric.buildActivity(ColetarEntrega.class).setup().get();
    }

    /** The page's "Cancelar" button, then the reason at this position (0 = "Selecione") and Confirmar. */
    private void cancelarCom(int motivo) {
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(tela, R.id.webViewEntrega)).btnConfirmarCancelar("101");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The reason is the first Spinner in the dialog. setSelection with animate true sets the
        // chosen position.
        Apoio.doTipo(dialogo.getWindow().getDecorView(), Spinner.class, 0).setSelection(motivo, true);
        // In this dialog the negative button is Confirmar.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main looper, such as the request and the next
        // screen, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelaComOMotivoEscolhido() {
        // Position 1 is the reason the server records with code "CA" and the text checked below.
        cancelarCom(1);

        Map<String, String> cancelamento = servidor.getCancelamentos().get(0);
        assertEquals("101", cancelamento.get("idServico"));
        assertEquals("CA", cancelamento.get("opCancelamento"));
        assertEquals("Cliente ausente", cancelamento.get("txtCancelamento"));
        assertTrue(servidor.getServico("101").cancelado);
        // Both local tables lose service 101, and the app returns to ListarEntregas.
        assertEquals(0, EntregasLocais.contar("entrega", "idServico = '101'"));
        assertEquals(0, EntregasLocais.contar("endereco", "idServico = '101'"));
        assertEquals(ListarEntregas.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmarSemMotivoPedeUmaOpcao() {
        // Position 0 is "Selecione". Confirming with it only shows a toast: nothing is sent and
        // the local row stays.
        cancelarCom(0);

        assertEquals("Favor selecione uma opção.", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.getCancelamentos().isEmpty());
        assertEquals(1, EntregasLocais.contar("entrega", "idServico = '101'"));
    }
}

/*
 * Checks the ListarEntregas activity in three ways. It shows the msgProtocolo extra as a toast.
 * The same tap on service 101's button starts ColetarEntrega or EntregarEntrega depending on the
 * local state of the service. A service that arrives only to be settled is settled through
 * EntregarEntrega's JavaScript bridge, and the next poll cycle delivers the settlement to the
 * server. A last test checks that the older Coletar screen falls back to the GPS position.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.draverel.dao.ControllerEntrega;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The courier's list of services (ListarEntregas). */
@RunWith(RobolectricTestRunner.class)
public class ListarEntregasTest extends TesteComServidor {

    /**
     * This is the text of service 101's button, number and description on two lines, which
     * Apoio.clicar searches for.
     */
    private static final String BOTAO_101 = "Serviço 101\nDocumentos para o escritório central";

    /**
     * A fresh list is built on each call, so the button reflects the database at that moment; the
     * method returns the intent the tap started.
     */
    private static Intent tocarNoServico101() {
        ListarEntregas lista = Robolectric.buildActivity(ListarEntregas.class).setup().get();
        Apoio.clicar(lista, BOTAO_101);
        return shadowOf(lista).getNextStartedActivity();
    }

    private static String abrirServico101() {
        return tocarNoServico101().getComponent().getClassName();
    }

    @Test
    public void mostraOsServicosEAbreAColetaOuAEntrega() {
        Application app = Apoio.prepararAparelho();
        // Service 101 is seeded straight into the device database, with no server poll involved.
        EntregasLocais.servico101(null, "N");

        Intent comMensagem = new Intent(app, ListarEntregas.class).putExtra("msgProtocolo", "Protocolo carregado com sucesso");
        Robolectric.buildActivity(ListarEntregas.class, comMensagem).setup();
        // The toast is posted to the main looper, so the looper must run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Protocolo carregado com sucesso", ShadowToast.getTextOfLatestToast());

        assertEquals(ColetarEntrega.class.getName(), abrirServico101());
        // Collecting address 1 through ControllerEntrega is the only change between the two taps,
        // and it turns the pickup screen into the delivery screen.
        new ControllerEntrega(app).coletarEntrega("101", "1", "Portaria", "-23.5505", "-46.6333");
        assertEquals(EntregarEntrega.class.getName(), abrirServico101());
    }

    @Test
    public void servicoSoParaAcertarAbreAEntregaEOAcertoChegaAoServidor() {
        // Server status F for 101 is what makes the next cycle bring the service only for
        // settlement.
        servidor.getServico("101").status = "F";
        BuscarServico fundo = Apoio.logarOnline(servidor, "7", "joao", "1234");
        fundo.rodarCiclo();   // service 101 arrives only to be settled (statusApp 'A')

        Intent intent = tocarNoServico101();
        assertEquals(EntregarEntrega.class.getName(), intent.getComponent().getClassName());
        EntregarEntrega tela = Robolectric.buildActivity(EntregarEntrega.class, intent).setup().get();
        ((EntregarEntrega.WebAppInterface) Apoio.ponte(tela, R.id.webViewEntrega)).acertarEntrega("101");
        shadowOf(Looper.getMainLooper()).idle();
        // acertarEntrega answers with a dialog. The test presses its negative button and runs the
        // looper so the choice is handled before the next cycle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fundo.rodarCiclo();   // sends the settlement

        assertEquals("101", servidor.getAcertos().get(0).get("idServico"));
        assertTrue(servidor.getServico("101").acertado);
    }

    /** The older collect list (Coletar): with no network fix it takes the GPS one. */
    @Test
    public void coletarSemPosicaoDaRedeUsaOGps() {
        Apoio.prepararAparelho();
        // The current and last known positions are both put on the pickup point. pegarLaLo must
        // then fill la and lo with exactly these values, compared with a delta of 0.
        EntregasLocais.posicao(EntregasLocais.LA_COLETA, EntregasLocais.LO_COLETA);
        EntregasLocais.ultimaPosicao(EntregasLocais.LA_COLETA, EntregasLocais.LO_COLETA);
        Coletar tela = Robolectric.buildActivity(Coletar.class).setup().get();

        tela.pegarLaLo();
        assertEquals(EntregasLocais.LA_COLETA, tela.la, 0.0);
        assertEquals(EntregasLocais.LO_COLETA, tela.lo, 0.0);
    }
}

/*
 * Checks how BuscarServico handles the server's message queue for professional 7. The seed holds
 * service 101, offer 201 and the welcome message 1. The tests run one rodarCiclo per queued item,
 * in the order in which the seed and enfileirarMensagem placed them, and check each item's effect
 * right after its cycle. Every message is also expected to end up confirmed on the server,
 * including bloquearApp messages meant for other devices.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.linha;
import static com.draverel.motoboy.Apoio.notificacao;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import servidor.ServidorEmpresa.Mensagem;

/** The messages the poll hands out: each does its work and is confirmed to the server. */
@RunWith(RobolectricTestRunner.class)
public class MensagensServidorTest extends TesteComServidor {

    private BuscarServico servico;

    @Before
    public void logarOnline() {
        servico = Apoio.logarOnline(servidor, "7", "joao", "1234");
    }

    /** Neither the service 101 nor the offer 201 of the seed comes before the messages. */
    private void semServicosNaFrente() {
        // Both flags are on the server's records, so they must be set before the first cycle.
        servidor.getServico("101").confirmado = true;
        servidor.getServico("201").vistoPor.add("7");
    }

    private boolean confirmada(Mensagem m) {
        // The message is looked up again by id, so the check sees the server's record as the cycle
        // left it.
        return servidor.getMensagem(m.id).confirmada;
    }

    @Test
    public void msgInfoGuardadaNotificadaEConfirmada() {
        semServicosNaFrente();

        servico.rodarCiclo();

        String texto = "Bem-vindo! Mantenha o aplicativo aberto durante os serviços.";
        // The welcome message is stored locally with its id and text, shown as the text of
        // notification 310, and confirmed.
        assertArrayEquals(new String[]{"1", texto}, linha("SELECT idMensagem, descricao FROM mensagem"));
        assertEquals(texto, notificacao(310).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(servidor.getMensagem("1").confirmada);
    }

    @Test
    public void liberarEApagarServicos() {
        // Message 1 is confirmed in advance, so the two cycles below take service 101 and then
        // offer 201.
        servidor.getMensagem("1").confirmada = true;
        servico.rodarCiclo(); // service 101
        servico.rodarCiclo(); // offer 201, kept as new ('N')
        // Three messages are queued in this order, and each later cycle handles the next one.
        Mensagem liberar = servidor.enfileirarMensagem("7", "liberarServicoApp", "201");
        Mensagem deletar = servidor.enfileirarMensagem("7", "deletarEntrega", "101");
        Mensagem deletarTodas = servidor.enfileirarMensagem("7", "deletarTodasEntrega", "");

        servico.rodarCiclo();
        // liberarServicoApp clears offer 201's statusApp from N to null and is confirmed with
        // statusConfirmacao O.
        assertArrayEquals(new String[]{null}, linha("SELECT statusApp FROM entrega WHERE idServico = '201'"));
        assertTrue(confirmada(liberar));
        assertEquals("O", servidor.getMensagem(liberar.id).statusConfirmacao);

        servico.rodarCiclo();
        // deletarEntrega removes service 101 from both entrega and endereco and leaves 201 in
        // place.
        assertNull(linha("SELECT idServico FROM entrega WHERE idServico = '101'"));
        assertNull(linha("SELECT idServico FROM endereco WHERE idServico = '101'"));
        assertNotNull(linha("SELECT idServico FROM entrega WHERE idServico = '201'"));
        assertTrue(confirmada(deletar));

        servico.rodarCiclo();
        // deletarTodasEntrega, with an empty argument, empties both tables.
        assertNull(linha("SELECT idServico FROM entrega"));
        assertNull(linha("SELECT idServico FROM endereco"));
        assertTrue(confirmada(deletarTodas));
    }

    @Test
    public void mensagensDeConfiguracaoGravamAsPreferencias() {
        semServicosNaFrente();
        servidor.getMensagem("1").confirmada = true;
        // raioChegadaPonto from the JSON ends up as its own preference, and the whole JSON is also
        // kept under msgConfigApp.
        String configApp = "{\"raioChegadaPonto\":\"150\",\"categorias\":{\"RG\":{\"bce\":\"N\"}}}";
        Mensagem[] mensagens = {
                servidor.enfileirarMensagem("7", "msgConfigApp", configApp),
                servidor.enfileirarMensagem("7", "txtAppProf", "{\"titulonotif\":\"Chegou serviço\"}"),
                servidor.enfileirarMensagem("7", "CP", "A-77"),
                servidor.enfileirarMensagem("7", "ativarProf", "n")};

        // Four messages need four cycles.
        for (int i = 0; i < mensagens.length; i++) {
            servico.rodarCiclo();
        }

        assertEquals("150", Apoio.preferencia("raioChegadaPonto"));
        assertEquals(configApp, Apoio.preferencia("msgConfigApp"));
        // The keys map as follows: titulonotif comes from txtAppProf, codigoProfissional from CP,
        // and ativo from ativarProf.
        assertEquals("Chegou serviço", Apoio.preferencia("titulonotif"));
        assertEquals("A-77", Apoio.preferencia("codigoProfissional"));
        assertEquals("n", Apoio.preferencia("ativo"));
        for (Mensagem m : mensagens) {
            // The identificacao of the message is used as the failure text, so a failure names the
            // message that was not confirmed.
            assertTrue(m.identificacao, confirmada(m));
        }
    }

    @Test
    public void bloquearAppApagaOsDadosSoDoAparelhoIndicado() {
        semServicosNaFrente();
        servidor.getMensagem("1").confirmada = true;
        // Only the message whose value is exactly Apoio.APARELHO wipes this phone. Another
        // device's value, or just a part of the id, leaves the id in place, yet each message is
        // still confirmed.
        Mensagem outro = servidor.enfileirarMensagem("7", "bloquearApp", "outro-aparelho");
        Mensagem parteDoId = servidor.enfileirarMensagem("7", "bloquearApp", "aparelho");
        Mensagem este = servidor.enfileirarMensagem("7", "bloquearApp", Apoio.APARELHO);

        servico.rodarCiclo();
        assertTrue(confirmada(outro));
        assertEquals("7", Apoio.preferencia("id"));

        servico.rodarCiclo();
        assertTrue(confirmada(parteDoId));
        assertEquals("7", Apoio.preferencia("id"));

        servico.rodarCiclo();
        assertTrue(confirmada(este));
        assertNull(Apoio.preferencia("id"));
        assertNull(Apoio.preferencia("tokenAut"));
        // The wipe clears the id and tokenAut preferences and deletes the motoboyM.db database.
        assertFalse(Arrays.asList(RuntimeEnvironment.getApplication().databaseList()).contains("motoboyM.db"));
    }
}

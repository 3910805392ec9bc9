/*
 * Checks that the MensagemInformativa screen lists stored info messages and opens on a message
 * that came from the server. The first test writes two messages straight into the message database
 * and reads the screen's texts, in drawing order, to check that the newer one comes first. The
 * second test runs the whole path through the local server. It logs in, runs one poll round, and
 * then opens the screen with the intent carried by notification 310.
 */
package com.draverel.mensagemInformativa;

import static com.draverel.motoboy.Apoio.intentDaNotificacao;
import static com.draverel.motoboy.Apoio.textos;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draverel.buscarEntrega.MensagemMotoboy;
import com.draverel.dao.BancoMensagem;
import com.draverel.motoboy.Apoio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorEmpresa;

/** The inbox of the central's info messages. */
@RunWith(RobolectricTestRunner.class)
public class MensagemInformativaTest {

    @Test
    public void listaAsMensagensGuardadasDaMaisNova() {
        Application app = RuntimeEnvironment.getApplication();
        BancoMensagem banco = new BancoMensagem(app);
        // The table must exist before the inserts. insereMensagemBanco reports each insert's
        // success as a boolean.
        banco.criarBancoMensagem();
        for (String texto : new String[]{"Reunião sexta", "Troque o óleo"}) {
            MensagemMotoboy m = new MensagemMotoboy();
            // The first letters, "R" and "T", give the two messages distinct ids. "Troque o óleo"
            // is inserted second.
            m.setId(texto.substring(0, 1));
            m.setIdentificacao("msgInfo");
            m.setTexto(texto);
            m.setAlerta("0");
            assertTrue(banco.insereMensagemBanco(m));
        }

        String tela = textos(Robolectric.buildActivity(MensagemInformativa.class).setup().get());
        // The first check proves the newer text is shown at all. The second check needs it above
        // the older one. The whole screen text is the failure message.
        assertTrue(tela, tela.indexOf("Troque o óleo") >= 0 && tela.indexOf("Troque o óleo") < tela.indexOf("Reunião sexta"));
    }

    @Test
    public void abreNaMensagemDaNotificacao() throws Exception {
        ServidorEmpresa servidor = Apoio.iniciarServidor();
        try {
            // With service 101 already confirmed, the poll does not hand it out again, so the
            // single round below brings another item.
            servidor.getServico("101").confirmado = true;
            Apoio.logarEAbrirBuscarMensagem("joao", "1234");
            // sondar is true when the round got an item from the server.
            assertTrue(Apoio.sondar());

            // The intent is the last of the notification's task stack, and intentDaNotificacao
            // fails the test if notification 310 was never posted.
            String tela = textos(Robolectric.buildActivity(MensagemInformativa.class, intentDaNotificacao(310)).setup().get());
            assertTrue(tela, tela.contains("Bem-vindo! Mantenha o aplicativo aberto durante os serviços."));
        } finally {
            // Stopping the server in finally means a failed assertion does not leave it running
            // into later tests.
            servidor.parar();
        }
    }
}

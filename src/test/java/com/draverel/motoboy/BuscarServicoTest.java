/*
 * Tests one round of BuscarServico's background loop against the local server. Before each test
 * joao (id 7) is put online and logged in through the screens, and a BuscarServico is created.
 * Each test first changes the server's state, such as the service's mototaxi flag, its
 * confirmation or the token, and then calls rodarCiclo. It checks what the round wrote to
 * bancoMotoboy.db, which notification it posted, and what it reported back to the server.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.linha;
import static com.draverel.motoboy.Apoio.linhas;
import static com.draverel.motoboy.Apoio.notificacao;
import static com.draverel.motoboy.Apoio.titulo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The poll of BuscarServico's round: what the server hands out, and the stop on a bad token. */
@RunWith(RobolectricTestRunner.class)
public class BuscarServicoTest extends TesteComServidor {

    private BuscarServico servico;

    @Before
    public void logarOnline() {
        servico = Apoio.logarOnline(servidor, "7", "joao", "1234");
    }

    @Test
    public void servicoAtribuidoEGuardadoNotificadoEConfirmado() {
        servico.rodarCiclo();

        assertNotNull(linha("SELECT idServico FROM entrega WHERE idServico = '101'"));
        List<String[]> enderecos = linhas("bancoMotoboy.db",
                "SELECT idEndereco, tipo, rua FROM endereco WHERE idServico = '101' ORDER BY idEndereco");
        // Service 101 arrives with three addresses. Ordered by idEndereco, the first is address 1
        // and the last is address 3.
        assertEquals(3, enderecos.size());
        assertArrayEquals(new String[]{"1", "C", "Rua das Flores"}, enderecos.get(0));
        assertArrayEquals(new String[]{"3", "E", "Rua Augusta"}, enderecos.get(2));
        assertEquals("Nova entrega", titulo(notificacao(325)));
        // After storing the service, the round confirms it back. The server marks it confirmed and
        // keeps a confirmacaoServico record naming 101.
        assertTrue(servidor.getServico("101").confirmado);
        assertEquals("101", servidor.getRegistros("confirmacaoServico").get(0).get("idServico"));
    }

    @Test
    public void corridaMototaxiFicaComoMototaxiENotificada() {
        // Flagging 101 as mototaxi on the server makes the round store it with statusApp "M" and
        // post notification 337 in place of 325.
        servidor.getServico("101").mototaxi = "S";

        servico.rodarCiclo();

        assertArrayEquals(new String[]{"M"}, linha("SELECT statusApp FROM entrega WHERE idServico = '101'"));
        assertNotNull(notificacao(337));
        assertNull(notificacao(325));
    }

    @Test
    public void ofertaGuardadaComoNovaENotificada() {
        // With 101 already confirmed, the round gets offer 201 instead. It is stored with
        // statusApp "N", and the server records that id 7 has seen it.
        servidor.getServico("101").confirmado = true;

        servico.rodarCiclo();

        assertArrayEquals(new String[]{"N"}, linha("SELECT statusApp FROM entrega WHERE idServico = '201'"));
        assertEquals("Nova cotação", titulo(notificacao(305)));
        assertTrue(servidor.getServico("201").vistoPor.contains("7"));
    }

    @Test
    public void tokenInvalidoNaBuscaDeixaOfflineEParaOServico() {
        Application app = RuntimeEnvironment.getApplication();
        // the first round sends what the login left pending (service 101, the first-access log)
        servico.rodarCiclo();
        // Nothing is stopped after the first round, so the stop checked at the end comes from the
        // invalid token.
        assertNull(shadowOf(app).getNextStoppedService());
        servidor.invalidarToken("7");

        servico.rodarCiclo();

        // The failed poll sets the local motoboy row to OF and stops BuscarServico itself.
        assertEquals("OF", Apoio.linhaMotoboy()[2]);
        Intent parado = shadowOf(app).getNextStoppedService();
        assertNotNull(parado);
        assertEquals(BuscarServico.class.getName(), parado.getComponent().getClassName());
    }
}

package com.draverel.solicitacaoServico;

import static com.draverel.motoboy.Apoio.clicar;
import static com.draverel.motoboy.Apoio.esperar;
import static com.draverel.motoboy.Apoio.intentDaNotificacao;
import static com.draverel.motoboy.Apoio.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.draverel.dao.ControllerEntrega;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.TesteComServidor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import servidor.ServidorEmpresa;

/** A mototaxi ride handed to the courier by the poll is opened from its notification and finished. */
@RunWith(RobolectricTestRunner.class)
public class CorridaMototaxiTest extends TesteComServidor {

    @Before
    public void corridaNoServidor() {
        servidor.getServico("101").confirmado = true;
        servidor.carregarLinhas(Arrays.asList(
                "servico;301;7;12,00;Corrida;mototaxi=S",
                "endereco;301;1;C;Rua A;10;Centro;São Paulo",
                "endereco;301;2;E;Rua B;20;Centro;São Paulo",
                "endereco;301;3;E;Rua C;30;Centro;São Paulo"));
        Apoio.logarEAbrirBuscarMensagem("joao", "1234");
    }

    @Test
    public void abreDaNotificacaoEFinalizaACorrida() {
        assertTrue(Apoio.sondar());
        CorridaMototaxi tela = Robolectric.buildActivity(CorridaMototaxi.class, intentDaNotificacao(337)).setup().get();
        assertTrue(textos(tela).contains("Corrida 301"));

        clicar(tela, "Finalizar corrida");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar("a corrida sair da tela", () -> textos(tela).contains("Nenhuma corrida"));

        assertEquals(2, servidor.getEntregas().size());
        assertEquals("301", servidor.getFinalizacoes().get(0).get("idServico"));
        assertTrue(servidor.getServico("301").finalizado);   // verificaOS lets the courier go offline
        for (ServidorEmpresa.Endereco destino : servidor.getServico("301").entregas) {
            assertNotNull(destino.horaEntregue);
        }
        assertEquals(0, new ControllerEntrega(RuntimeEnvironment.getApplication()).buscarDadosEntrega("idServico = '301'").size());
    }
}

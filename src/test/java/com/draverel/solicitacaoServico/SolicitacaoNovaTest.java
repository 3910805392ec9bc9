package com.draverel.solicitacaoServico;

import static com.draverel.motoboy.Apoio.clicar;
import static com.draverel.motoboy.Apoio.doTipo;
import static com.draverel.motoboy.Apoio.esperar;
import static com.draverel.motoboy.Apoio.intentDaNotificacao;
import static com.draverel.motoboy.Apoio.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.draverel.controller.ControleSolicitacao;
import com.draverel.dao.ControllerEntrega;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.TesteComServidor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** An offer reaches the online courier through the poll; he answers it on the screen its notification opens. */
@RunWith(RobolectricTestRunner.class)
public class SolicitacaoNovaTest extends TesteComServidor {

    @Before
    public void ofertaNotificada() {
        servidor.getServico("101").confirmado = true;
        servidor.getMotoboy("7").status = "OL";
        Apoio.logarEAbrirBuscarMensagem("joao", "1234");
    }

    private SolicitacaoNova abrirPelaNotificacao() {
        assertTrue(Apoio.sondar());
        Intent intent = intentDaNotificacao(305);
        assertEquals("201", intent.getStringExtra("mensagem_idServico"));
        SolicitacaoNova tela = Robolectric.buildActivity(SolicitacaoNova.class, intent).setup().get();
        assertTrue(textos(tela).contains("Serviço 201"));
        return tela;
    }

    private static int linhas(String where) {
        return new ControllerEntrega(RuntimeEnvironment.getApplication()).buscarDadosEntrega(where).size();
    }

    private List<Map<String, String>> registros(String tipo) {
        return servidor.getRegistros(tipo);
    }

    @Test
    public void aceitaEGanha() {
        SolicitacaoNova tela = abrirPelaNotificacao();
        clicar(tela, "Aceitar");
        esperar("abrir a lista de entregas", () -> shadowOf(tela).peekNextStartedActivity() != null);

        assertEquals(ListarEntregas.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ganhou", registros("aceite").get(0).get("resultado"));
        assertEquals(1, linhas("idServico = '201' and statusApp is null"));
        assertEquals("201", intentDaNotificacao(325).getStringExtra("mensagem_servico"));
    }

    @Test
    public void aceitaUmaCorridaEAbreAsCorridas() {
        servidor.getServico("201").mototaxi = "S";
        SolicitacaoNova tela = abrirPelaNotificacao();
        clicar(tela, "Aceitar");
        esperar("abrir as corridas", () -> shadowOf(tela).peekNextStartedActivity() != null);

        Intent corridas = shadowOf(tela).getNextStartedActivity();
        assertEquals(CorridaMototaxi.class.getName(), corridas.getComponent().getClassName());
        assertTrue(textos(Robolectric.buildActivity(CorridaMototaxi.class, corridas).setup().get()).contains("Corrida 201"));
    }

    @Test
    public void aceitaMasOutroFoiPrimeiro() {
        SolicitacaoNova tela = abrirPelaNotificacao();
        servidor.getServico("201").idMotoboy = "8";
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        clicar(tela, "Aceitar");
        esperar("avisar que perdeu", () -> ShadowAlertDialog.getLatestAlertDialog() != antes);

        assertTrue(textos(ShadowAlertDialog.getLatestAlertDialog()).contains("Outro profissional aceitou"));
        assertEquals("perdeu", registros("aceite").get(0).get("resultado"));
        assertEquals(0, linhas("idServico = '201'"));
    }

    @Test
    public void rejeitaEOServicoDeFundoAvisa() {
        SolicitacaoNova tela = abrirPelaNotificacao();
        clicar(tela, "Rejeitar");
        assertTrue(textos(tela).contains("Nenhuma solicitação em aberto"));

        assertTrue(new ControleSolicitacao(RuntimeEnvironment.getApplication()).rejeitarSolicitacaoService());
        assertEquals("N", registros("respostaOferta").get(0).get("status"));
        assertTrue(servidor.getServico("201").recusadoPor.contains("7"));
        assertEquals(0, linhas("idServico = '201'"));
    }

    @Test
    public void enviaCotacao() {
        SolicitacaoNova tela = abrirPelaNotificacao();
        clicar(tela, "Enviar cotação");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        doTipo(dialogo.getWindow().getDecorView(), EditText.class, 0).setText("22,00");
        doTipo(dialogo.getWindow().getDecorView(), EditText.class, 1).setText("Só escada, 3º andar");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar("o servidor receber a cotação", () -> !registros("cotacao").isEmpty());

        Map<String, String> cotacao = registros("cotacao").get(0);
        assertEquals("201", cotacao.get("idServico"));
        assertEquals("22,00", cotacao.get("valor"));
        assertEquals("Só escada, 3º andar", cotacao.get("duvida"));
    }

    @Test
    public void rejeitaInformandoOMotivo() {
        SolicitacaoNova tela = abrirPelaNotificacao();
        clicar(tela, "Rejeitar informando o motivo");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        doTipo(dialogo.getWindow().getDecorView(), EditText.class, 0).setText("Muito longe, não dá");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar("sair da lista", () -> textos(tela).contains("Nenhuma solicitação em aberto"));

        Map<String, String> recusa = registros("recusaCotacao").get(0);
        assertEquals("201", recusa.get("idServico"));
        assertEquals("Muito longe, não dá", recusa.get("motivo"));
        assertEquals("N", recusa.get("status"));
        assertEquals(0, linhas("idServico = '201'"));
    }
}

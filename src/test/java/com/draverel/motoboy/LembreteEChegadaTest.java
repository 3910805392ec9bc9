/*
 * Each test tunes service 101 or the professional's configuration on the shared servidor from
 * TesteComServidor, logs in online and runs one BuscarServico.rodarCiclo. It then checks what that
 * single cycle left behind: the notifications, the rows in the entrega and endereco tables, and
 * the arrivals the server recorded. The reminder test changes the service before logging in. The
 * arrival tests set the configuration, log in, and only then put the last known position on the
 * pickup point.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.linha;
import static com.draverel.motoboy.Apoio.notificacao;
import static com.draverel.motoboy.Apoio.titulo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.draverel.dao.DataHora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import servidor.ServidorEmpresa;

/** BuscarServico's round on the phone: the reminder before pickup and the automatic arrival. */
@RunWith(RobolectricTestRunner.class)
public class LembreteEChegadaTest extends TesteComServidor {

    /**
     * Every test logs in as professional 7 (joao, 1234) and drives the BuscarServico this returns.
     */
    private BuscarServico logar() {
        return Apoio.logarOnline(servidor, "7", "joao", "1234");
    }

    @Test
    public void lembreteAntesDaColetaQuandoPassaDaHora() throws InterruptedException {
        // These fields are set on the server's copy before logar, so the cycle below runs with
        // them.
        ServidorEmpresa.Servico s = servidor.getServico("101");
        s.notificar = "N";
        s.tempoNotificacaoAntesColeta = "00:00";
        s.tipoAlerta = "1";
        s.urgencia = "10:30";
        // In the minute 00:00 no time is before the reminder yet: wait for the next minute.
        while ("00:00".equals(new DataHora(RuntimeEnvironment.getApplication()).retornaHoraAtual())) {
            Thread.sleep(1000);
        }
        BuscarServico servico = logar();

        servico.rodarCiclo();

        // The reminder is read through the intent saved in the PendingIntent of notification 325.
        // It carries the service number and the urgency time, and with tipoAlerta 1 the
        // mensagem_urgente extra is expected to be "alerta".
        Intent abre = shadowOf(notificacao(325).contentIntent).getSavedIntent();
        assertEquals("Entrega, 101 deverá ser coletada as 10:30  ", abre.getStringExtra("mensagem_servico"));
        assertEquals("alerta", abre.getStringExtra("mensagem_urgente"));
        // After the reminder fires, the local row's tempoNotificar is expected to be empty.
        assertArrayEquals(new String[]{""}, linha("SELECT tempoNotificar FROM entrega WHERE idServico = '101'"));
    }

    @Test
    public void chegadaAutomaticaPedeConfirmacaoQuandoConfigurado() {
        // With automatic arrival and professional confirmation both on, reaching the pickup only
        // asks the question. The notification id is the hashCode of the key "101_1", horaChegou
        // stays null and the server records no arrival.
        servidor.setConfigProf("chequeiAutomatico", "S");
        servidor.setConfigProf("confirmarProfissional", "S");
        servidor.setConfigProf("msgProfissinal", "Você chegou na coleta?");
        BuscarServico servico = logar();
        // The last known position is the pickup address itself, so the distance to it is zero.
        EntregasLocais.ultimaPosicao(EntregasLocais.LA_COLETA, EntregasLocais.LO_COLETA);

        servico.rodarCiclo();

        Notification n = notificacao("101_1".hashCode());
        assertEquals("Confirma que chegou - codigo : 101", titulo(n));
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("101_1", abre.getStringExtra("idServicoEndereco"));
        assertEquals("Você chegou na coleta?", abre.getStringExtra("mensagem_servico"));
        assertArrayEquals(new String[]{null}, linha("SELECT horaChegou FROM endereco WHERE idServico = '101' AND idEndereco = '1'"));
        assertTrue(servidor.getChegadas().isEmpty());
    }

    @Test
    public void chegadaAutomaticaDiretaSemConfirmacaoChegaAoServidor() {
        // With confirmation off, the arrival is made directly: no notification, chegouServidor is
        // S locally, and the server gets one arrival for service 101, address 1, with the pickup's
        // horaChegou set.
        servidor.setConfigProf("chequeiAutomatico", "S");
        servidor.setConfigProf("confirmarProfissional", "N");
        BuscarServico servico = logar();
        EntregasLocais.ultimaPosicao(EntregasLocais.LA_COLETA, EntregasLocais.LO_COLETA);

        servico.rodarCiclo();

        assertNull(notificacao("101_1".hashCode()));
        assertArrayEquals(new String[]{"S"}, linha("SELECT chegouServidor FROM endereco WHERE idServico = '101' AND idEndereco = '1'"));
        Map<String, String> chegada = servidor.getChegadas().get(0);
        assertEquals("101", chegada.get("idServico"));
        assertEquals("1", chegada.get("idEndereco"));
        assertNotNull(servidor.getServico("101").coleta.horaChegou);
    }
}

package com.draverel.motoboy;

import static com.draverel.motoboy.ApoioServico.linha;
import static com.draverel.motoboy.ApoioServico.notificacao;
import static com.draverel.motoboy.ApoioServico.titulo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.draverel.dao.DataHora;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import servidor.ServidorEmpresa;

/** BuscarServico's round on the phone: the reminder before pickup and the automatic arrival. */
@RunWith(RobolectricTestRunner.class)
public class LembreteEChegadaTest {

    private ServidorEmpresa servidor;
    private Application app;

    @Before
    public void iniciar() throws Exception {
        servidor = Apoio.iniciarServidor();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    private BuscarServico logar() {
        return ApoioServico.logarOnline(servidor, "7", "joao", "1234");
    }

    @Test
    public void lembreteAntesDaColetaQuandoPassaDaHora() throws InterruptedException {
        ServidorEmpresa.Servico s = servidor.getServico("101");
        s.notificar = "N";
        s.tempoNotificacaoAntesColeta = "00:00";
        s.tipoAlerta = "1";
        s.urgencia = "10:30";
        // In the minute 00:00 no time is before the reminder yet: wait for the next minute.
        while ("00:00".equals(new DataHora(app).retornaHoraAtual())) {
            Thread.sleep(1000);
        }
        BuscarServico servico = logar();

        servico.rodarCiclo();

        Intent abre = shadowOf(notificacao(325).contentIntent).getSavedIntent();
        assertEquals("Entrega, 101 deverá ser coletada as 10:30  ", abre.getStringExtra("mensagem_servico"));
        assertEquals("alerta", abre.getStringExtra("mensagem_urgente"));
        assertArrayEquals(new String[]{""}, linha("SELECT tempoNotificar FROM entrega WHERE idServico = '101'"));
    }

    /** The GPS fix at the pickup of service 101. */
    private void estarNaColetaDo101() {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.5505);
        aqui.setLongitude(-46.6333);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    @Test
    public void chegadaAutomaticaPedeConfirmacaoQuandoConfigurado() {
        servidor.setConfigProf("chequeiAutomatico", "S");
        servidor.setConfigProf("confirmarProfissional", "S");
        servidor.setConfigProf("msgProfissinal", "Você chegou na coleta?");
        BuscarServico servico = logar();
        estarNaColetaDo101();

        servico.rodarCiclo();

        Notification n = notificacao(310);
        assertEquals("Confirma que chegou - codigo : 101", titulo(n));
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("101_1", abre.getStringExtra("idServicoEndereco"));
        assertEquals("Você chegou na coleta?", abre.getStringExtra("mensagem_servico"));
        assertArrayEquals(new String[]{null}, linha("SELECT horaChegou FROM endereco WHERE idServico = '101' AND idEndereco = '1'"));
        assertTrue(servidor.getChegadas().isEmpty());
    }

    @Test
    public void chegadaAutomaticaDiretaSemConfirmacaoChegaAoServidor() {
        servidor.setConfigProf("chequeiAutomatico", "S");
        servidor.setConfigProf("confirmarProfissional", "N");
        BuscarServico servico = logar();
        estarNaColetaDo101();

        servico.rodarCiclo();

        assertNull(notificacao(310));
        assertArrayEquals(new String[]{"S"}, linha("SELECT chegouServidor FROM endereco WHERE idServico = '101' AND idEndereco = '1'"));
        Map<String, String> chegada = servidor.getChegadas().get(0);
        assertEquals("101", chegada.get("idServico"));
        assertEquals("1", chegada.get("idEndereco"));
        assertNotNull(servidor.getServico("101").coleta.horaChegou);
    }
}

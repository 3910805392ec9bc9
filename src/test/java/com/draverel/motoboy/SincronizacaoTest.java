/*
 * Checks that work the courier records on the phone is sent to the server during
 * BuscarServico.rodarCiclo and then flagged or deleted locally. Each test logs in online as
 * professional 7 and keeps the returned BuscarServico. A first round pulls the service onto the
 * phone. Actions are then recorded through ControllerEntrega or saved directly through the DAOs,
 * and a second round sends them. The assertions compare what the server object received with the
 * local SQLite rows, which are read through Apoio.linha and Apoio.linhas.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.linha;
import static com.draverel.motoboy.Apoio.linhas;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.EntregasLogDB;
import com.draverel.dao.LogDB;
import com.draverel.dao.NotificacaoRotaServicoDB;
import com.draverel.dao.ServicoEnderecoProtocoloDB;
import com.draverel.megaboys.Util;
import com.draverel.model.Logs;
import com.draverel.model.NotificacaoRotaServico;
import com.draverel.model.ServicoEnderecoProtocolo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import servidor.ServidorEmpresa;

/** What the courier did on the phone reaches the server in BuscarServico's round and is marked sent. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest extends TesteComServidor {

    /**
     * Each rodarCiclo call on this object runs one full round: it collects a route point, polls,
     * and sends whatever is pending.
     */
    private BuscarServico servico;
    private Application app;

    @Before
    public void logarOnline() {
        servico = Apoio.logarOnline(servidor, "7", "joao", "1234");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chegadaColetaEEntregaChegamAoServidorEFicamMarcadas() {
        servico.rodarCiclo(); // receives service 101
        ControllerEntrega tela = new ControllerEntrega(app);
        // Address 1 is the pickup. Its arrival and its pickup are recorded separately, and each is
        // later checked through its own local flag.
        tela.chegouEndereco("101", "1", "-23.5505", "-46.6333");
        tela.coletarEntregaExibirBotaoCheguei("101", "1", "Portaria", "-23.5505", "-46.6333");
        // Address 2 is the first entry of the server's entregas list, so its receiver is checked
        // at entregas.get(0).
        tela.entregarEntregaEndereco("101", "2", "Recepção", "-23.5614", "-46.6559");

        servico.rodarCiclo();

        ServidorEmpresa.Servico noServidor = servidor.getServico("101");
        assertTrue(noServidor.coleta.horaChegou != null);
        assertEquals("Portaria", noServidor.coleta.coletadoCom);
        assertEquals("Recepção", noServidor.entregas.get(0).entreguePara);
        // The second delivery was never recorded, so its hour stays null. The round sends only
        // addresses the courier acted on.
        assertNull(noServidor.entregas.get(1).horaEntregue);
        // After the server accepts the data, the local columns change to "S". Both the arrival and
        // the pickup of address 1 are flagged this way.
        assertArrayEquals(new String[]{"S", "S"},
                linha("SELECT chegouServidor, coletadoServidor FROM endereco WHERE idServico = '101' AND idEndereco = '1'"));
        assertArrayEquals(new String[]{"S"},
                linha("SELECT entregueServidor FROM endereco WHERE idServico = '101' AND idEndereco = '2'"));
    }

    @Test
    public void coletaSobeComADistanciaGuardadaNoApertoDeColetar() {
        // These settings turn the location check on, refuse actions outside the radius, and set
        // the radius to 300 m, so a point about 55 m away falls inside it.
        Util.setSharedPreferences("configAtivado", "S", app);
        Util.setSharedPreferences("configPermite", "N", app);
        Util.setSharedPreferences("raioChegadaPonto", "300", app);
        EntregasLocais.ultimaPosicao(EntregasLocais.LA_COLETA + 0.0005, EntregasLocais.LO_COLETA); // about 55 m away
        servico.rodarCiclo(); // receives service 101
        // Slot 2 of the check for address 1 with action "finalizar" must be "S" at this position
        // before the pickup is recorded.
        assertEquals("S", new ControleConfiguracaoApp(app).testarConfiguracaoComLocalizacaoUsuario("1", "101", "finalizar")[2]);
        // The distance is taken from slot 3 of the value computed when the button is pressed. It
        // is kept so the server copy can be compared with it later.
        String distancia = new EntregasLogDB(app).validaEnviaLaLoMomentoRequisicaoServidor("101", "1", "finalizar", app)[3];
        new ControllerEntrega(app).coletarEntrega("101", "1", "Portaria", "-23.5505", "-46.6333");

        servico.rodarCiclo();

        // The server gets the string stored at press time, not a distance worked out again during
        // the round.
        assertEquals(distancia, servidor.getRegistros("coleta").get(0).get("distancia"));
        // Once the round sends the pickup, looking up the stored entry for address 1, service 101
        // and "finalizar" gives id 0.
        assertEquals(0, new EntregasLogDB(app).buscaEndereco("1", "101", "finalizar").getId());
    }

    @Test
    public void servicoFinalizadoEEnviadoEApagadoDoAparelho() {
        servidor.getServico("101").confirmado = true;
        // Service 301 is assigned to professional 7 and given one pickup ("C") and one delivery
        // ("E"). Recording both addresses therefore completes it.
        servidor.adicionarServico("301", "7");
        servidor.adicionarEndereco("301", "1", "C", "Rua Vergueiro", "300", "Liberdade", "São Paulo");
        servidor.adicionarEndereco("301", "2", "E", "Rua da Consolação", "2000", "Consolação", "São Paulo");
        servico.rodarCiclo(); // receives service 301
        ControllerEntrega tela = new ControllerEntrega(app);
        tela.coletarEntrega("301", "1", "Portaria", "-23.57", "-46.639");
        tela.entregarEntregaEndereco("301", "2", "Maria", "-23.556", "-46.66");

        servico.rodarCiclo();

        // A completed service is marked finalizado on the server and logged as a finalization. Its
        // entrega and endereco rows are then deleted from the phone.
        assertTrue(servidor.getServico("301").finalizado);
        assertEquals("301", servidor.getFinalizacoes().get(0).get("idServico"));
        assertNull(linha("SELECT idServico FROM entrega WHERE idServico = '301'"));
        assertNull(linha("SELECT idServico FROM endereco WHERE idServico = '301'"));
    }

    /** A QR protocol read at address 2 of service 101 and a log, both still to send. */
    private void guardarProtocoloELog() {
        // The ids are set as ints here, while the Logs fields below are strings, following each
        // model's setters.
        ServicoEnderecoProtocolo protocolo = new ServicoEnderecoProtocolo();
        protocolo.setIdServico(101);
        protocolo.setIdEndereco(2);
        protocolo.setTexto("QR-123456");
        protocolo.setTipo("Q");
        protocolo.setData("2024-05-02 10:15:00");
        // Saved without any sent flag, so the next round picks it up.
        new ServicoEnderecoProtocoloDB(app).save(protocolo);
        Logs log = new Logs();
        log.setIdMotoboy("7");
        log.setIdServico("101");
        log.setLog("Abriu a tela de entrega.");
        log.setData("2024-05-02 10:16:00");
        log.setAtivo("s");
        log.setStatus("OL");
        log.setMenu("entregar");
        // Logs are kept in a separate database, LogDB.NOME_BANCO, which is why the assertions read
        // them with linhas and that database name.
        new LogDB(app).save(log);
    }

    @Test
    public void protocolosELogsSobemESaoApagados() {
        guardarProtocoloELog();

        servico.rodarCiclo();

        // The protocol lands in two places: on the server's delivery for address 2, which is
        // entregas.get(0), and in its list of protocols.
        assertEquals("QR-123456", servidor.getServico("101").entregas.get(0).protocolo);
        assertEquals("QR-123456", servidor.getProtocolos().get(0).get("texto"));
        // The table is empty after the round, so protocols are deleted once sent rather than
        // flagged.
        assertEquals("0", linha("SELECT count(*) FROM servicoEnderecoProtocolo")[0]);
        assertTrue(servidor.getLogs().stream().anyMatch(l -> "Abriu a tela de entrega.".equals(l.get("logs"))));
        assertEquals("0", linhas(LogDB.NOME_BANCO, "SELECT count(*) FROM logs").get(0)[0]);
    }

    @Test
    public void pontosDeRotaSobemESaoApagados() {
        // This position is recorded as the route point of the following rounds.
        EntregasLocais.ultimaPosicao(-23.5611, -46.6562);
        servico.rodarCiclo(); // receives service 101; the point of a round is taken before its poll

        // The point of this round is taken while service 101 is already on the phone, so it
        // carries that service id.
        servico.rodarCiclo();

        List<Map<String, String>> pontos = servidor.getPontosRota();
        // The first round had no service yet when its point was due, so only the second round's
        // point reaches the server.
        assertEquals(1, pontos.size());
        assertEquals("101", pontos.get(0).get("idServico"));
        assertEquals("7", pontos.get(0).get("idProfissional"));
        assertEquals("-23.5611", pontos.get(0).get("la"));
        assertEquals("-46.6562", pontos.get(0).get("lo"));
        assertEquals("0", linhas("bancoNotifRotaServico.db", "SELECT count(*) FROM notificacaoRotaServico").get(0)[0]);
    }

    @Test
    public void maisPontosDeRotaQueOLoteSobemTodos() {
        NotificacaoRotaServicoDB pontos = new NotificacaoRotaServicoDB(app);
        // i runs from 0 to 100 inclusive, so 101 points are saved.
        for (int i = 0; i <= 100; i++) { // one more than a batch of 100
            NotificacaoRotaServico ponto = new NotificacaoRotaServico();
            ponto.setIdProfissional("7");
            ponto.setIdServico("101");
            ponto.setLa("-23.5611");
            ponto.setLo("-46.6562");
            // Builds distinct times from i. For example, i = 100 gives 10:01:40 and i = 59 gives
            // 10:00:59.
            ponto.setData(String.format("2024-05-02 10:%02d:%02d", i / 60, i % 60));
            pontos.save(ponto);
        }

        // Two rounds leave room for a second batch after the first 100 points.
        servico.rodarCiclo();
        servico.rodarCiclo();

        // All 101 points reach the server and none are left on the phone, so none are lost at the
        // batch boundary.
        assertEquals(101, servidor.getPontosRota().size());
        assertEquals("0", linhas("bancoNotifRotaServico.db", "SELECT count(*) FROM notificacaoRotaServico").get(0)[0]);
    }

    @Test
    public void numTabletSoComWifiOCicloBuscaEEnviaTudo() {
        guardarProtocoloELog();
        EntregasLocais.ultimaPosicao(-23.5611, -46.6562);
        // With Apoio.tabletSoComWifi in effect, the same two rounds must still poll and send
        // everything.
        Apoio.tabletSoComWifi();

        servico.rodarCiclo(); // receives service 101
        servico.rodarCiclo();

        // The entrega row for 101 exists, which shows that the poll worked.
        assertNotNull(linha("SELECT idServico FROM entrega WHERE idServico = '101'"));
        assertEquals("QR-123456", servidor.getProtocolos().get(0).get("texto"));
        assertTrue(servidor.getLogs().stream().anyMatch(l -> "Abriu a tela de entrega.".equals(l.get("logs"))));
        assertEquals(1, servidor.getPontosRota().size());
    }
}

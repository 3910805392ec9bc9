/*
 * Each test starts from a prepared device with service 101 awaiting pickup, and sets the static
 * courier position some degrees north of the pickup. It then reads element [2] of
 * testarConfiguracaoComLocalizacaoUsuario, which is "N", "S" or "Not" depending on the two
 * preferences and the 300 radius. With configAtivado "S" and configPermite "N", a press outside
 * the radius gives "N" and is not stored, while a press inside gives "S" and is stored with its
 * position. With configPermite "S", a press outside gives "Not" and is stored. With configAtivado
 * "N", a press gives "S" whatever the distance. The last test covers the distance used for
 * automatic arrival, including addresses with no coordinates.
 */
package com.draverel.controller;

import static com.draverel.motoboy.EntregasLocais.LA_COLETA;
import static com.draverel.motoboy.EntregasLocais.LO_COLETA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draverel.dao.EntregasLogDB;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.EntregasLocais;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radius test of a "cheguei" / "finalizar" press and the distance the automatic arrival uses. */
@RunWith(RobolectricTestRunner.class)
public class ControleConfiguracaoAppTest {

    private Application app;
    private ControleConfiguracaoApp controle;

    @Before
    public void servicoAColetar() {
        app = Apoio.prepararAparelho();
        EntregasLocais.servico101(null, "N");   // pickup 1 at LA_COLETA, LO_COLETA
        controle = new ControleConfiguracaoApp(app);
    }

    @After
    public void semPosicao() {
        // static fields, which outlive a test
        PegarLocalizacao.LA = 0.0;
        PegarLocalizacao.LO = 0.0;
    }

    /**
     * The radius of 300 puts the 0.0005-degree offset (about 55 m) inside it and the 0.05-degree
     * offset (about 5.5 km) outside it.
     */
    private void config(String ativado, String permite) {
        Util.setSharedPreferences("configAtivado", ativado, app);
        Util.setSharedPreferences("configPermite", permite, app);
        Util.setSharedPreferences("raioChegadaPonto", "300", app);
    }

    /** The courier this many degrees of latitude north of the pickup (0.05 = about 5.5 km). */
    private String apertar(double norte, String tipo) {
        PegarLocalizacao.LA = LA_COLETA + norte;
        PegarLocalizacao.LO = LO_COLETA;
        // Index 2 of the returned array is the verdict these tests check.
        return controle.testarConfiguracaoComLocalizacaoUsuario("1", "101", tipo)[2];
    }

    /**
     * The id of the stored press for address 1 of service 101; 0 means nothing was stored.
     */
    private int gravado(String tipo) {
        return new EntregasLogDB(app).buscaEndereco("1", "101", tipo).getId();
    }

    @Test
    public void foraDoRaioBloqueiaOuAvisaEOApertoFicaGuardadoSeNaoBloqueado() {
        config("S", "N");
        assertEquals("N", apertar(0.05, "cheguei"));
        assertEquals(0, gravado("cheguei"));

        assertEquals("S", apertar(0.0005, "cheguei"));   // about 55 m
        // The stored press is what the server request reads back: [0] is "S" and [1] is the
        // latitude at the moment of the press.
        String[] enviado = new EntregasLogDB(app).validaEnviaLaLoMomentoRequisicaoServidor("101", "1", "cheguei", app);
        assertEquals("S", enviado[0]);
        assertEquals(String.valueOf(LA_COLETA + 0.0005), enviado[1]);

        config("S", "S");
        // With configPermite "S", a press outside the radius is not blocked; it gives "Not" and
        // the press is still stored.
        assertEquals("Not", apertar(0.05, "finalizar"));
        assertTrue(gravado("finalizar") > 0);

        config("N", "N");
        assertEquals("S", apertar(0.05, "finalizar"));
    }

    @Test
    public void enderecoSemPosicaoNuncaFicaDentroDoRaio() {
        // These preferences hold the courier position that distanciaEntreProfEndereco measures
        // from; the key "logAtual" is used as spelled.
        Util.setSharedPreferences("latAtual", String.valueOf(LA_COLETA), app);
        Util.setSharedPreferences("logAtual", String.valueOf(LO_COLETA), app);

        // A null or empty address position gives Double.MAX_VALUE, which is larger than any
        // radius.
        assertEquals(Double.MAX_VALUE, controle.distanciaEntreProfEndereco(null, null), 0);
        assertEquals(Double.MAX_VALUE, controle.distanciaEntreProfEndereco("", ""), 0);
        // The same point on both sides gives about 0, within a tolerance of 1.
        assertEquals(0, controle.distanciaEntreProfEndereco(String.valueOf(LA_COLETA), String.valueOf(LO_COLETA)), 1);
    }
}

/*
 * Takes service 101 through pickup, arrival and delivery with ControllerEntrega calls. After each
 * step it checks which addresses listaEnderecosParaFinalizar returns and what the return-address
 * checks report. The steps must run in this order, because each call changes the rows that the
 * next assertions read.
 */
package com.draverel.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draverel.model.Endereco;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.EntregasLocais;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The address queries the automatic arrival (ProfChegueiAutomatico) follows through a service
 * with a return address, step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerEntregaTest {

    /**
     * Keeps the list order, so the assertions also check the order in which addresses come back.
     */
    private static List<String> ids(List<Endereco> enderecos) {
        List<String> ids = new ArrayList<>();
        for (Endereco e : enderecos) {
            ids.add(e.getIdEndereco());
        }
        return ids;
    }

    @Test
    public void coletaAntesDasEntregasEORetornoPorUltimo() {
        Apoio.prepararAparelho();
        EntregasLocais.servico101(null, "N");   // pickup 1, delivery 2, return 3
        ControllerEntrega c = new ControllerEntrega(RuntimeEnvironment.getApplication());

        // Before pickup only the pickup address is listed, and the return address counts as still
        // pending.
        assertEquals(List.of("1"), ids(c.listaEnderecosParaFinalizar("101")));
        assertTrue(c.verificaEndRetorno("101"));
        assertTrue(c.verificaExisteEndRetorno("101"));

        c.coletarEntrega("101", "1", "Portaria", "-23.5505", "-46.6333");
        // After pickup, the delivery and then the return are listed.
        assertEquals(List.of("2", "3"), ids(c.listaEnderecosParaFinalizar("101")));

        c.chegouEndereco("101", "2", "-23.5614", "-46.6559");
        // Arriving at the delivery makes verificaExisteEndRetorno false while
        // verificaEndParaFinalizar stays true.
        assertFalse(c.verificaExisteEndRetorno("101"));
        assertTrue(c.verificaEndParaFinalizar("101"));

        c.entregarEntregaEndereco("101", "2", "Ana", "-23.5614", "-46.6559");
        assertFalse(c.verificaEndParaFinalizar("101"));
        // Once the delivery is made, only the return address is left.
        assertEquals(List.of("3"), ids(c.listaEnderecosParaFinalizar("101")));
    }
}

/*
 * Inserts three messages into a fresh message table and checks that selectCampoTabela returns one
 * value as a string. That value comes from the last matching row, or is "" when no row matches or
 * the table does not exist.
 */
package com.draverel.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.draverel.buscarEntrega.MensagemMotoboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The single value callers compare with equals (ControleMensagem takes the newest message's _id). */
@RunWith(RobolectricTestRunner.class)
public class SelectGenericoTest {

    @Test
    public void valorDaUltimaLinhaOuVazio() {
        Application app = RuntimeEnvironment.getApplication();
        BancoMensagem banco = new BancoMensagem(app);
        banco.criarBancoMensagem();
        for (String id : new String[]{"10", "11", "12"}) {
            MensagemMotoboy m = new MensagemMotoboy();
            m.setId(id);
            m.setTexto("texto " + id);
            banco.insereMensagemBanco(m);
        }
        SelectGenerico select = new SelectGenerico(app);

        // " 1 = 1 " matches all three rows; "3" is the _id of the last one inserted.
        assertEquals("3", select.selectCampoTabela("_id", "mensagem", " 1 = 1 "));
        assertEquals("", select.selectCampoTabela("descricao", "mensagem", "idMensagem = '99'"));
        // No endereco table has been created in this database, and the result is still "" rather
        // than an exception.
        assertEquals("", select.selectCampoTabela("idEndereco", "endereco", "idServico = '101'"));   // no such table yet
    }
}

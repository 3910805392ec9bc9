/*
 * Parses literal XML strings into DOM documents and feeds them to the readers that BuscarEntrega
 * uses. The test checks that missing parts read as empty values: an absent element gives "", an
 * absent message gives identification "0", and absent delivery addresses give an empty list. It
 * runs under Robolectric because the readers are built with an Application.
 */
package com.draverel.buscarEntrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/** Poll replies missing parts, as BuscarEntrega reads them. */
@RunWith(RobolectricTestRunner.class)
public class LerXmlTest {

    /**
     * Parses a string in memory, so each case is written inline in the test.
     */
    private static Document xml(String texto) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(texto)));
    }

    @Test
    public void partesQueFaltamFicamVazias() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LerXml lx = new LerXml(app);
        LerXmlMensagem lm = new LerXmlMensagem(app);

        // A reply that holds only the token.
        Document vazia = xml("<retorno><token>valido</token></retorno>");
        MensagemMotoboy nenhuma = lm.lerXmlMensagem(vazia);
        assertEquals("0", nenhuma.getIdentificacao());
        assertEquals("", nenhuma.getId());
        assertEquals("", nenhuma.getTexto());

        // Holds a service and a message but no pickup or delivery addresses.
        Document semColeta = xml("<retorno><token>valido</token><servico><id>5</id><cotacao>fechado</cotacao></servico>"
                + "<mensagem><id>9</id><texto>oi</texto></mensagem></retorno>");
        assertEquals("5", lx.lerXmlServico(semColeta).getId());
        ServicoEnderecoXml coleta = lx.lerXmlEndereco(semColeta, "coleta");
        assertEquals("", coleta.getIdEndereco());
        assertEquals("", coleta.getResponsavel());
        assertTrue(lx.lerXmlEnderecosEntrega(semColeta).isEmpty());
        // The identification is still "0" even though this reply contains a mensagem element with
        // an id and a text.
        assertEquals("0", lm.lerXmlMensagem(semColeta).getIdentificacao());
    }
}

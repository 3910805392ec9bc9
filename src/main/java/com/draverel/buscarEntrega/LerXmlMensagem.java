package com.draverel.buscarEntrega;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the &lt;mensagem&gt; part of the poll reply (format in LerXml): id, identificacao, texto
 * and alerta. With no message, or none of its identificacao, identificacao is "0" (nothing to
 * do); id and texto are then "".
 */
public class LerXmlMensagem {

    Context contexto;

    public LerXmlMensagem(Context contexto) {
        this.contexto = contexto;
    }

    public MensagemMotoboy lerXmlMensagem(Document documentoXml) {
        MensagemMotoboy mensagem = new MensagemMotoboy();
        Element elemento = LerXml.primeiroElemento(documentoXml, "mensagem");
        if (elemento != null) {
            mensagem.setId(LerXml.lerFilho(elemento, "id"));
            mensagem.setIdentificacao(LerXml.lerFilho(elemento, "identificacao"));
            mensagem.setTexto(LerXml.lerFilho(elemento, "texto"));
            mensagem.setAlerta(LerXml.lerFilho(elemento, "alerta"));
        }
        if (mensagem.getIdentificacao() == null) {
            mensagem.setIdentificacao("0");
        }
        Log.d("msg", "mensagem xml id = " + mensagem.getId() + " identificacao = " + mensagem.getIdentificacao());
        return mensagem;
    }
}

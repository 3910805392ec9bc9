package com.draverel.motoboy;

import android.content.Context;
import android.webkit.WebView;

import com.draverel.megaboys.JsHandler;

/**
 * Fills the logged-in page after it loads: the welcome text and the counts shown on the menu
 * buttons, through the page's boasVindas and nomeiaBotao functions.
 */
public class BuscarMensagemHtml {

    private final Context contexto;
    private final JsHandler jsHandler;

    public BuscarMensagemHtml(Context contexto, JsHandler jsHandler) {
        this.contexto = contexto;
        this.jsHandler = jsHandler;
    }

    /** The text may hold HTML (for example "<br />"); the page shows it as HTML. */
    public void enviarHtmlMsgBoasVidas(String texto, WebView webView) {
        jsHandler.javaFnCall("javascript:boasVindas('" + MainActivity.textoJs(texto) + "');");
    }

    public void nomeiaBotao(int qtdSolicitacaoNova, int qtdMototaxi, int qtdEntregas, WebView webView) {
        jsHandler.javaFnCall("javascript:nomeiaBotao(" + qtdSolicitacaoNova + "," + qtdMototaxi + "," + qtdEntregas + ");");
    }
}

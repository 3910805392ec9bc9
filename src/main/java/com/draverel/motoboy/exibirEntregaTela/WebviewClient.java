/*
 * A WebViewClient that, when a page fails to load, shows a long toast and opens the BuscarMensagem
 * activity from the stored Context.
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draverel.motoboy.BuscarMensagem;

public class WebviewClient extends WebViewClient {

    Context contexto;

    public WebviewClient(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Loads url into the same WebView and returns false.
     */
    public boolean shoudOverridUrlLoading(WebView view, String url) {

        view.loadUrl(url);

        return false;

    }

    @Override
    public void onReceivedError(WebView view, int errorcode, String description, String failingurl) {
        // The toast uses the application context, while the activity is started through contexto
        // itself.
        toast("Desculpe ocorreu algum erro");

        contexto.startActivity(new Intent(contexto.getApplicationContext(), BuscarMensagem.class));

    }

    public void toast(String msg) {

        Toast.makeText(contexto.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


}

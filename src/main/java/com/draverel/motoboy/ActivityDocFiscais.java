/*
 * Loads the server's fiscal-documents page for one service into a WebView set up by
 * PaginaServidorActivity.configurarWebView. The page gets the service, the logged-in courier id
 * from shared preferences and the auth token as query parameters, and talks back through the
 * WebAppInterface bridge.
 */
package com.draverel.motoboy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.draverel.megaboys.Util;

/**
 * Shows the fiscal documents of one service (extra "idServico") from the server page. Opened by
 * the "Documentos Fiscais" button of ColetarEntrega, which stays underneath, so the page's
 * voltar() only closes this screen.
 */
public class ActivityDocFiscais extends Activity {

    private static final String TAG = "docFiscais";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);

        String idServico = getIntent().getStringExtra("idServico");
        // fromActivity is only logged; nothing here uses it to choose where to go back.
        String fromActivity = getIntent().getStringExtra("fromActivity");
        Log.v("APP_MAPP2", " Activity ActivityDocFiscais idServico " + idServico + " from " + fromActivity);

        // The bridge object is registered with the WebView here, so the page can call its
        // annotated methods.
        webView = PaginaServidorActivity.configurarWebView(this, TAG, new WebAppInterface(this));

        String idMotoboy = Util.getSharedPreferences("id", "", this);
        String tokenAut = Util.tokenAutencationProf(this);
        String url = new Url().getDominio() + "/docFiscais.php?idServico=" + idServico
                + "&idMotoboy=" + idMotoboy + "&tokenAut=" + tokenAut;
        Log.v(TAG, "ActivityDocFiscais URL " + url);
        webView.loadUrl(url);
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void voltar() {
            Log.i(TAG, "apertou voltar");
            // Runs when the page's JavaScript calls it, not on the UI thread; finish() only asks
            // the system to close this activity, returning to the screen below.
            finish();
        }
    }
}

package com.draverel.motoboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;

/**
 * Server page with the courier's reports (menu "relatorios").
 * BuscarMensagem finished itself when it opened this screen, so leaving starts it again.
 */
public class RelatorioActivity extends Activity {

    private static final String TAG = "relatorios";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);
        Log.v("APP_MAPP2", " Activity RelatorioActivity ");

        webView = (WebView) findViewById(R.id.webViewDados);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "onReceivedError errorCode " + errorCode);
                view.loadUrl("about:blank");
                new MensagemToast(getApplicationContext()).toastLongo("Falhou ao conectar com o servidor.");
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, cm.message());
                return true;
            }
        });

        String idMotoboy = Util.getSharedPreferences("id", "", this);
        String tokenAut = Util.tokenAutencationProf(this);
        String url = new Url().getRelatorios() + "?idMotoboy=" + idMotoboy + "&tokenAut=" + tokenAut;
        Log.v(TAG, "RelatorioActivity URL " + url);
        webView.loadUrl(url);
    }

    private void voltarLogado() {
        startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        voltarLogado();
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void menu(String tipoMenu) {
            Log.i(TAG, "apertou menu tipo = " + tipoMenu);
            if ("voltarLogado".equals(tipoMenu)) {
                voltarLogado();
            }
        }
    }
}

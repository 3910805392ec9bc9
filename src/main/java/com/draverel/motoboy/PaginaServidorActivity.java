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
 * Server page of the main menu shown in a WebView, with the courier's id and token in the address.
 * BuscarMensagem finished itself when it opened the screen, so leaving (the back button or the
 * page's menu("voltarLogado")) starts it again. Subclasses give the page address.
 */
public abstract class PaginaServidorActivity extends Activity {

    private final String tag;
    private WebView webView;

    protected PaginaServidorActivity(String tag) {
        this.tag = tag;
    }

    /** Address of the page, before "?idMotoboy=...&tokenAut=...". */
    protected abstract String enderecoPagina();

    /**
     * Sets up the webViewDados WebView of the activity's dados_webview layout: a failed load shows
     * a blank page and a toast, the page's console goes to the log and the page reaches
     * webAppInterface as "chaveColetarEntrega".
     */
    static WebView configurarWebView(final Activity activity, final String tag, Object webAppInterface) {
        WebView webView = activity.findViewById(R.id.webViewDados);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(tag, "onReceivedError errorCode " + errorCode);
                view.loadUrl("about:blank");
                new MensagemToast(activity.getApplicationContext()).toastLongo("Falhou ao conectar com o servidor.");
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(webAppInterface, "chaveColetarEntrega");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(tag, cm.message());
                return true;
            }
        });
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);
        Log.v("APP_MAPP2", " Activity " + getClass().getSimpleName() + " ");

        webView = configurarWebView(this, tag, new WebAppInterface(this));

        String idMotoboy = Util.getSharedPreferences("id", "", this);
        String tokenAut = Util.tokenAutencationProf(this);
        String url = enderecoPagina() + "?idMotoboy=" + idMotoboy + "&tokenAut=" + tokenAut;
        Log.v(tag, getClass().getSimpleName() + " URL " + url);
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
            Log.i(tag, "apertou menu tipo = " + tipoMenu);
            if ("voltarLogado".equals(tipoMenu)) {
                voltarLogado();
            }
        }
    }
}

package com.draverel.motoboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Shows the terms of use from the server, opened after a login reply of "4". The page's accept
 * button calls aceitarTermo(); once the server records the acceptance the courier goes back to
 * the screen named by the extra "view" (MainActivity to log in again, or BuscarMensagem).
 */
public class TermoAppActivity extends Activity {

    private static final String TAG = "termo";
    private WebView webView;
    private String idMotoboy;
    private String view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);
        Log.v("APP_MAPP2", " Activity TermoAppActivity ");

        idMotoboy = getIntent().getStringExtra("idMotoboy");
        view = getIntent().getStringExtra("view");
        if (idMotoboy == null) {
            idMotoboy = Util.getSharedPreferences("id", "", this);
        }

        webView = PaginaServidorActivity.configurarWebView(this, TAG, new WebAppInterface(this));

        String url = new Url().getDominio() + "/termoApp.php?idMotoboy=" + idMotoboy;
        Log.v(TAG, "TermoAppActivity URL " + url);
        webView.loadUrl(url);
    }

    /** Reply "1" means the server stored the acceptance. */
    private void enviarAceiteTermo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody formBody = new FormBody.Builder()
                        .add("idMotoboy", idMotoboy)
                        .add("aceite", "S")
                        .build();
                String resposta = ConexaoOkHttpClient.executaHttpPost(
                        new Url().getDominio() + "/aceitarTermo.php", formBody);
                Log.i(TAG, "aceitarTermo resposta = " + resposta);
                final boolean aceito = "1".equals(resposta.trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (aceito) {
                            new MensagemToast(TermoAppActivity.this).toastLongo("Termos aceitos.");
                            voltarTela();
                        } else {
                            new MensagemToast(TermoAppActivity.this).toastLongo("Desculpe houve algum erro, tente novamente.");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Both screens stay under this one, so CLEAR_TOP removes the old instance and opens a fresh
     * one: a new login on MainActivity, or a reload of BuscarMensagem.
     */
    private void voltarTela() {
        Intent intent;
        if ("BuscarMensagem".equals(view)) {
            intent = new Intent(getBaseContext(), BuscarMensagem.class);
        } else {
            intent = new Intent(getBaseContext(), MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void aceitarTermo() {
            Log.i(TAG, "apertou aceitar termo idMotoboy = " + idMotoboy);
            enviarAceiteTermo();
        }
    }
}

package com.draverel.motoboy;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.Util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Uploads a document photo taken during the registration on the login page, then tells the page
 * the result through recebeCaminhoFotoJava(caminho, fotoId, label).
 */
public class FotoDocumentoCadastro {
    private static final String TAG = "APP_MAPP";

    private final Context contexto;
    private final JsHandler jsHandler;

    public FotoDocumentoCadastro(Context contexto, JsHandler jsHandler) {
        this.contexto = contexto;
        this.jsHandler = jsHandler;
    }

    /**
     * Sends the form (image, fotoDocCadProf) plus identificador=fotoId, label and the registered
     * professional's idMotoboy on a worker thread.
     * A reply holding "PNG" after its first character is the saved path; anything else is an
     * error. Returns "" at once, since the upload is still running.
     */
    public String httpClienteEnviaImagemServidorUsuarioLogado(RequestBody body, final ProgressDialog progressDialog,
                                                              final String fotoId, WebView webView, final String label) {
        final String id = fotoId == null ? "" : fotoId;
        final String rotulo = label == null ? "" : label;

        FormBody.Builder builder = new FormBody.Builder();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                builder.add(form.name(i), form.value(i));
            }
        }
        builder.add("identificador", id);
        builder.add("idMotoboy", Util.getSharedPreferences("id", "", contexto));
        builder.add("label", rotulo);
        final RequestBody formBody = builder.build();

        new Thread(new Runnable() {
            public void run() {
                String resposta = "";
                try {
                    String urlWS = new Url().getUploadFoto() + "?token=" + Util.tokenPost(contexto);
                    resposta = ConexaoOkHttpClient.executaHttpPost(urlWS, formBody).trim();
                    Log.i(TAG, "FotoDocumentoCadastro resposta = " + resposta);
                } catch (Exception e) {
                    Log.i(TAG, "FotoDocumentoCadastro erro " + e);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String caminho = resposta.indexOf("PNG") > 0 ? resposta : "Erro";
                jsHandler.javaFnCall("javascript:recebeCaminhoFotoJava('" + MainActivity.textoJs(caminho) + "','"
                        + MainActivity.textoJs(id) + "','" + MainActivity.textoJs(rotulo) + "');");
            }
        }).start();
        return "";
    }
}

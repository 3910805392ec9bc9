package com.draverel.motoboy;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.draverel.megaboys.JsHandler;

import okhttp3.FormBody;

/**
 * Registration of a new professional and password recovery from the login page. Both post
 * synchronously (they run on the WebView bridge thread) and report to the page through JS.
 */
public class CadastroMotoboy {
    private static final String TAG = "APP_MAPP";

    private final Context contexto;
    private final JsHandler jsHandler;

    public CadastroMotoboy(Context contexto, JsHandler jsHandler) {
        this.contexto = contexto;
        this.jsHandler = jsHandler;
    }

    /**
     * Posts to cadastrarMotoboy.php. Reply "1;newId" returns the id; "0;msg" (refused) or any
     * other reply returns "" and shows a message through msgCadastro.
     */
    public String cadastrarMotoboy(String nome, String nomeSobreNome, String cpf, String telefone,
                                   String login, String senha, WebView webView) {
        String idCadastrado = "";
        String mensagem = "Não foi possível realizar o cadastro, tente novamente";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("nome", valor(nome))
                    .add("nomeSobreNome", valor(nomeSobreNome))
                    .add("cpf", valor(cpf))
                    .add("telefone", valor(telefone))
                    .add("login", valor(login))
                    .add("senha", valor(senha))
                    .build();
            String resposta = ConexaoOkHttpClient.executaHttpPost(new Url().getDominio() + "/cadastrarMotoboy.php", formBody).trim();
            Log.i(TAG, "cadastrarMotoboy resposta = " + resposta);
            String[] partes = resposta.split(";", 2);
            if (partes.length == 2) {
                if ("1".equals(partes[0].trim()) && partes[1].trim().matches("\\d+")) {
                    idCadastrado = partes[1].trim();
                } else if ("0".equals(partes[0].trim())) {
                    mensagem = partes[1].trim();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "cadastrarMotoboy erro " + e);
        }
        if ("".equals(idCadastrado)) {
            jsHandler.javaFnCall("javascript:msgCadastro('" + MainActivity.textoJs(mensagem) + "');");
        }
        return idCadastrado;
    }

    /**
     * Posts the login to recuperarSenha.php. The reply is "code;msg"; msg is shown through
     * msgLogin. Returns the code, or "" when the reply has no ";".
     */
    public String recuperarSenha(String login, WebView webView) {
        String codigo = "";
        String mensagem = "Não foi possível recuperar a senha, tente novamente";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("login", valor(login))
                    .build();
            String resposta = ConexaoOkHttpClient.executaHttpPost(new Url().getDominio() + "/recuperarSenha.php", formBody).trim();
            Log.i(TAG, "recuperarSenha resposta = " + resposta);
            String[] partes = resposta.split(";", 2);
            if (partes.length == 2) {
                codigo = partes[0].trim();
                mensagem = partes[1].trim();
            }
        } catch (Exception e) {
            Log.i(TAG, "recuperarSenha erro " + e);
        }
        jsHandler.javaFnCall("javascript:msgLogin('" + MainActivity.textoJs(mensagem) + "');");
        return codigo;
    }

    private static String valor(String texto) {
        return texto == null ? "" : texto;
    }
}

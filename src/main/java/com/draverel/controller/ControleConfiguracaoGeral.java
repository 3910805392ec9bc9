/*
 * Makes sure the general app configuration is present in local preferences, downloading it when
 * absent. buscarConfigGeralServidor treats a non-empty usarConfig preference as already
 * configured. Otherwise it checks connectivity with statusConexao, posts txtAppProf=S and hands
 * the reply to salvarConfiguracoesGeral, which writes each top-level JSON key as a preference. The
 * result code lives in the retorno field, so it carries over between calls on one instance.
 */
package com.draverel.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.draverel.megaboys.SharedPreferences;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleConfiguracaoGeral {
    Context contexto;
    String retorno = "";
    public ControleConfiguracaoGeral(Context contexto){
        this.contexto= contexto;
    }
    /**
     * Returns OK when already configured or newly saved, and SI when neither mobile nor Wi-Fi is
     * connected. It returns an empty string when the post or save fails on a fresh instance.
     */
    public String buscarConfigGeralServidor(){
        Log.d("cf", "verificar se j\u00e1 tem configura\u00e7\u00e3o geral");
        String jatemconfigGeral = new SharedPreferences(contexto).RecuperaPreferencias("usarConfig");
        Log.d("cf", "j\u00e1 tem configGeral 1 "+jatemconfigGeral);
        if(!"".equals(jatemconfigGeral)){
            Log.d("cf", "j\u00e1 tem configGeral "+jatemconfigGeral);
            retorno = "OK";
        }else{
            Log.d("cf", "buscar msgConfigGeral servidor 1");
            if(statusConexao()){
                Log.d("cf", "buscar msgConfigGeral servidor");
                Url url = new Url();
                String initUrlPost = url.getConfigApp();
                // The name/value list mirrors the single form field and is used only in the log
                // line below.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("txtAppProf", "S"));
                FormBody formBody = new FormBody.Builder()
                        .add("txtAppProf", "S")
                        .build();
                Log.d("cf", "ControleConfiguracaoGeral url = "+initUrlPost+nameValuePairs.toString());
                try {
                    String resposta = ConexaoOkHttpClient.executaHttpPost(initUrlPost,formBody).toString();
                    Log.i("cf", "resposta = "+resposta);
                    boolean isConfig = salvarConfiguracoesGeral(resposta);
                    if(isConfig){
                        retorno = "OK";
                    }

                }catch(Exception ex){
                    Log.i("cf", "erro = "+ex);
                }

            }else{
                Log.d("cf", "sem concex\u00e3o");
                retorno = "SI";
            }

        }

        return retorno;
    }
    /**
     * True when the mobile network is present and connected, or else when Wi-Fi is connected.
     */
    public boolean statusConexao() {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
            return true;
        } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Stores every top-level key of the reply, trimmed, with its string value. Per-key results are
     * overwritten after the loop, so any parsable object, even {}, returns true. An empty text, or
     * a body that is not a JSON object, returns false because the JSONException is caught here.
     */
    public boolean salvarConfiguracoesGeral(String texto) throws JSONException {
        Log.d("cf", "metodo salvarConfigura\u00e7oes geral texto = "+texto);
        boolean isOk = false;
        String key;
        String value;
        JSONObject json;
        if(!"".equals(texto)){
            Log.d("cf", "texto = "+texto);
            try {
                json = new JSONObject( texto.trim());
                Iterator<String> nameItr = json.keys();
                SharedPreferences valoresPrefs = new SharedPreferences(contexto);
                while(nameItr.hasNext()) {
                    key = nameItr.next();
                    value =  json.getString(key);
                    Log.d("APP_MAPP", "key = "+key+" valor = "+value);
                    isOk = valoresPrefs.GravaPreferenciasImeiCelular(key.trim(), value);
                }
                isOk = true;

            } catch (JSONException e) {
                Log.d("cf", "erro = "+e);
                Logger.getLogger(ControleConfiguracaoApp.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return isOk;
    }
}

/*
 * Sends a courier's cancellation of a service to the server and reports whether the server
 * accepted it. enviarServidoCancelamento builds a form from the cancellation details plus two
 * tokens from Util. It posts the form through ConexaoOkHttpClient and reads codigo from the JSON
 * reply.
 */
package com.draverel.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ControleEnviarCancelamento extends ContextWrapper {

    private static final String TAG = "cec";

    private final boolean DEBUG = true;
    public ControleEnviarCancelamento(Context base) {
        super(base);
    }

    /**
     * True only for codigo 200. Codigo 450 also stops the background service through
     * Util.stopServicoFundoOff and returns false. Any other code, an empty reply, invalid JSON or
     * a thrown exception returns false with nothing else changed.
     */
    public boolean enviarServidoCancelamento(String idServico, String idProf, String opCancelamento, String txtCancelamento, String alertaPainel){
        boolean isOk=false;
        Url url = new Url();
        String initUrlPost = url.getUrlPostCancelamentoApp();
        String token = new Util().tokenPost(this);
        String tokenAut = new Util().tokenAutencationProf(this);
        Log.d("urlPostCancelamentoApp", "getUrlPostCancelamentoApp init");
        // idProf is sent twice, once under idProf and once under idMotoboy.
        FormBody formBody = new FormBody.Builder()
                .add("idServico", idServico)
                .add("idProf", idProf)
                .add("opCancelamento", opCancelamento)
                .add("txtCancelamento", txtCancelamento)
                .add("alertaPainel", alertaPainel)
                .add("token", token)
                .add("tokenAut", tokenAut)
                .add("idMotoboy", idProf)
                .build();
        Log.d(TAG, "OPA, CANCELAR");
        Log.d(TAG, "ControleEnviarCancelamento url = "+initUrlPost);
        try {
            String resposta = ConexaoOkHttpClient.executaHttpPost(initUrlPost,formBody);
            if(resposta != ""){
                Log.i(TAG, "resposta = "+resposta);
                try {
                    JSONObject responseJson = new JSONObject(resposta);
                    Log.i(TAG, "enviarServidoCancelamento - Codigo - "+responseJson.getString("codigo"));
                    if (responseJson.getString("codigo").equals("200")) {
                        Log.d("urlPostCancelamentoApp", "Sucesso no cancelamento!");
                        isOk = true;
                    }else{
                        if (responseJson.getString("codigo").equals("450")) {
                            Log.d("urlPostCancelamentoApp", "Token invalido, ent\u00e3o deixar off");
                            Util.stopServicoFundoOff(this);
                        }

                    }

                } catch (JSONException e) {
                    Log.i(TAG, "JSONException "+e.getMessage());
                }

            }

        }catch(Exception ex){
            Log.i(TAG, "erro = "+ex.getMessage());
        }

        return isOk;
    }
}

/*
 * Fetches the app configuration from the server on a background thread and hands the raw reply
 * back as the task result.
 */
package com.draverel.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExecutarUrlAtividadePrincipal extends AsyncTask<String, Void, String> {
    Context contexto;

    public ExecutarUrlAtividadePrincipal(Context context) {
        this.contexto = context;
    }

    @Override
    protected String doInBackground(String... args) {
        Log.d("cf", "buscar msgConfigGeral servidor classe nova");
        Url url = new Url();

        // Stays empty on any error, so callers cannot tell a failure from an empty reply.
        String resultadoConsulta = "";
        String ipServidor = url.getConfigApp();
        // The pair list is built for the log line; the form body carries the same single field,
        // txtAppProf=S.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("txtAppProf", "S"));

        FormBody requestBodyConfig = new FormBody.Builder()
                .add("txtAppProf", "S")
                .build();
        Log.d("cf", "url = " + ipServidor + nameValuePairs.toString());
        try {
            resultadoConsulta = ConexaoOkHttpClient.executaHttpPost(ipServidor, requestBodyConfig).toString();
            Log.i("cf", "resposta = " + resultadoConsulta);

        } catch (Exception e) {
            Log.i("cf", "erro = " + e);
        }
        return resultadoConsulta;
    }
}

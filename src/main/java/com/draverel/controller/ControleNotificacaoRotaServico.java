/*
 * Sends locally stored route notification rows to the server and deletes them from the device once
 * the server confirms it received them. buscarNotificacaoRotaServidoParaServidor reads the rows,
 * turns each one into a JSON object and builds a form, then hands it to postUptade. postUptade
 * first checks connectionAvailable, then makes a blocking OkHttp call. It returns true only when
 * the reply is HTTP 200 with retorno "1", and only then are the rows removed. The class extends
 * ContextWrapper, so the instance itself serves as the Context for the database and for
 * getSystemService.
 */
package com.draverel.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draverel.dao.NotificacaoRotaServicoDB;
import com.draverel.model.NotificacaoRotaServico;
import com.draverel.motoboy.Url;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleNotificacaoRotaServico extends ContextWrapper {
    private static final String TAG = ControleNotificacaoRotaServico.class.getSimpleName();

    public ControleNotificacaoRotaServico(Context base) {
        super(base);
    }//construct

    public void buscarNotificacaoRotaServidoParaServidor() {
        NotificacaoRotaServicoDB database = new NotificacaoRotaServicoDB(this);//Base de dados
        List<NotificacaoRotaServico> list = null;
        // The same list is both the payload and the set of rows deleted after a confirmed send.
        // Rows saved locally after this read stay in the database for a later call.
        list = database.findByIdListLimit();


        Log.i(TAG, "ControleNotificacaoRotaServico.buscarNotificacaoRotaServidoParaServidor() ");
        JSONArray jsonArray = new JSONArray();
        boolean contem = false;
        // After the loop these hold the last row's values. The top-level form fields use only
        // those values.
        String idServico = "";
        String idProfissional = "";

        for (final NotificacaoRotaServico notificacaoRotaServico : list) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The flag is set before any put, so a row whose puts throw still counts. A
                // non-empty list therefore always leads to a post.
                contem = true;
                idServico = notificacaoRotaServico.getIdServico();
                idProfissional = notificacaoRotaServico.getIdProfissional();
                jsonObject.put("idProfissional", notificacaoRotaServico.getIdProfissional()); //String
                jsonObject.put("idServico", notificacaoRotaServico.getIdServico());//String
                jsonObject.put("data", notificacaoRotaServico.getData());//String
                jsonObject.put("la", notificacaoRotaServico.getLa());//String
                jsonObject.put("lo", notificacaoRotaServico.getLo());//String
                jsonObject.put("data", notificacaoRotaServico.getData());//String
                jsonArray.put(jsonObject);

            } catch (JSONException e) {
                Log.i(TAG, "JSONException " + e.getMessage());
            }//fim catch
        }//fim for
        // An empty list skips the whole send, so nothing is posted and nothing is deleted.
        if (contem == true) {
            SimpleDateFormat formato = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            // The top-level "data" field is the time of sending, in year-month-day
            // hour:minute:second 24-hour form. It is not the time of any row.
            SimpleDateFormat formatoDoisMYSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date date = new java.util.Date();

            final HashMap<String, String> postHashMap = new HashMap<>();
            postHashMap.put("idServico", idServico);
            postHashMap.put("idProfissional", idProfissional);
            // This key must match the name postUptade reads from the map, letter for letter, or
            // the form gets a missing value.
            postHashMap.put("notficacaoRotaServico", jsonArray.toString());
            postHashMap.put("data", formatoDoisMYSQL.format(date));

            String url = new Url().getDominio() + "/recebeNotificacaoRotaServico.php";

            boolean envio = postUptade(url, postHashMap);

            if (envio == true) {
                Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  TRUE");
                // Each row is removed by its service id and date pair. The loop walks the list
                // read above, not the JSON array.
                for (NotificacaoRotaServico n : list) database.remove(n.getIdServico(), n.getData());
            }//fim if

        }//fim if
    }//buscarEnderecoServidor

    /**
     * Returns false when there is no connection, when the status is not 200, when the body is not
     * valid JSON or has no "retorno", or on an IOException. Only a 200 reply with retorno "1"
     * gives true.
     */
    private boolean postUptade(String url, HashMap<String, String> postHashMap) {
        Url endereco = new Url();
        endereco.getDominio();
        boolean enviado = false;

        if (connectionAvailable()) {
            OkHttpClient client = new OkHttpClient();
            FormBody body = new FormBody.Builder()
                    .add("idServico", postHashMap.get("idServico"))
                    .add("idProfissional", postHashMap.get("idProfissional"))
                    .add("notficacaoRotaServico", postHashMap.get("notficacaoRotaServico"))
                    .add("data", postHashMap.get("data"))
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            try {
                // execute() blocks the calling thread until the server answers or the call fails.
                Response response = client.newCall(request).execute();
                int codigo = response.code();
                if (codigo == 200) {
                    Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  Ok - " + codigo);
                    final String respostaStringServido = response.body().string();
                    JSONObject responseJson = new JSONObject(respostaStringServido);
                    // getString throws JSONException when "retorno" is missing. The catch below
                    // handles it and the result stays false.
                    if (responseJson.getString("retorno").equals("1")) {
                        enviado = true;
                        Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  retorno 1 ");
                    } else {
                        Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  retorno 0 ");
                    }//fim else
                    Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  Ok - " + respostaStringServido);
                } else {
                    Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  Error - " + codigo);
                    response.close();
                }//fim else
            } catch (JSONException e) {
                Log.i(TAG, "JSONException " + e.getMessage());
            } catch (IOException e) {
                Log.i(TAG, "ControleNotificacaoRotaServico.postUptade() -  IOException - " + e.getMessage());
            }//fim catch

        }//fim Coneção
        return enviado;
    }//postUptade

    private boolean connectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true when mobile data exists and is connected, or when Wi-Fi is connected. The
        // mobile check runs first and has its own null guard.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //we are connected to a network
            return true;
        } else {
            return false;
        }
    }//fim connectionAvailable

}//fim ControleNotificacaoRotaServico

/*
 * Uploads locally stored service-address protocol records to a server in small batches, then
 * deletes the sent rows once the server accepts them. There are two overloads of
 * enviarServicoEnderecoProtocolo: one filtered by a manual run code and destination id, one
 * unfiltered. Both read a batch, record each row's local id in ids, set qtdFaltaEnviar and call
 * postUptade. postUptade reads those two fields to build its DELETE and choose its result, so the
 * fields link the batch-building step to the post. One call must finish before another starts on
 * the same instance. A true result means nothing was left to send, and false means a failure or
 * that rows remain.
 */
package com.draverel.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draverel.dao.ServicoEnderecoProtocoloDB;
import com.draverel.megaboys.Util;
import com.draverel.model.ServicoEnderecoProtocolo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por enviar os endereços com protocolo pendente para o servidor
 */

public class ControleQRCode {
    private final static String TAG = "cqr";
    private Context contexto;
    /**
     * Replaced with a new database helper on each send and again before the delete.
     */
    private ServicoEnderecoProtocoloDB db = null;
    private ServicoEnderecoProtocolo servEnd = new ServicoEnderecoProtocolo();
    /**
     * Local _id values of the rows in the current batch. postUptade uses them to delete exactly
     * those rows after the server accepts the batch.
     */
    private List<Integer> ids = new ArrayList<Integer>();
    private int qtdFaltaEnviar = 0; //armazena a quantidade de protocolo faltando enviar para o servidor

    public ControleQRCode(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Filtered overload, passing the run code, destination id and 3 to findByIdLimit.
     */
    public boolean enviarServicoEnderecoProtocolo(int codigoCorridaManual, int idDestino, String postUrlEnderecoQrcode) {
        Log.v(TAG, "ControleQRCode enviarServicoEnderecoProtocolo");
        final HashMap<String, String> postHashMap = new HashMap<>();
        db = new ServicoEnderecoProtocoloDB(contexto);
        // Cleared on every call so the later DELETE covers only this batch's rows and not rows
        // from an earlier batch.
        ids.clear();

        List<ServicoEnderecoProtocolo> list = db.findByIdLimit(codigoCorridaManual, idDestino, 3);
        Log.v("urlPostRecebeServicoEnd", "list" + list);
        JSONArray dadosJsonArray = new JSONArray();
        try {
            for (final ServicoEnderecoProtocolo servicoEnderecoProtocolo : list) {
                JSONObject jsonObject = new JSONObject();
                ids.add(new Integer(servicoEnderecoProtocolo.getId()));
                jsonObject.put("idServico", servicoEnderecoProtocolo.getIdServico());
                jsonObject.put("idEndereco", servicoEnderecoProtocolo.getIdEndereco());
                jsonObject.put("texto", servicoEnderecoProtocolo.getTexto());
                jsonObject.put("data", servicoEnderecoProtocolo.getData());
                jsonObject.put("tipo", servicoEnderecoProtocolo.getTipo());
                dadosJsonArray.put(jsonObject);
            }//fim for
            // With rows present, the method's result is whatever postUptade returns.
            if (list.size() > 0) {


                // The total count minus this batch's size. For example, if getCountRegistre
                // returns 5 and the batch holds 3 rows, 2 remain, and postUptade then returns
                // false even after a successful send.
                qtdFaltaEnviar = db.getCountRegistre() - list.size();
                Log.v(TAG, "ControleQRCode qtdFaltaEnviar  " + qtdFaltaEnviar + " qtd da bausca " + list.size());

                Log.v(TAG, "ControleQRCode JSOEN    " + dadosJsonArray.toString());
                postHashMap.put("dados", dadosJsonArray.toString());
                return postUptade(postUrlEnderecoQrcode, postHashMap);
            } else {
                Log.v(TAG, "ControleQRCode enviarServicoEnderecoProtocolo  list.size  == 0 ");
            }//fim else


        } catch (JSONException je) {
            Log.v(TAG, "JSONException " + je.getMessage());
        }//fim catch
        // Reached when the batch is empty, or when building the JSON threw. In both cases no
        // request is made and true is returned.
        return true;
    }//fim enviarServicoEnderecoProtocolo

    /**
     * Unfiltered overload, passing only 3 to findByIdLimit. Otherwise it follows the same steps as
     * the filtered one and also logs the outcome.
     */
    public boolean enviarServicoEnderecoProtocolo(String postUrlEnderecoQrcode) {
        Log.v("eem", "ControleQRCode enviarServicoEnderecoProtocolo  ");
        Log.v("eem", "FOTO PROT ");
        final HashMap<String, String> postHashMap = new HashMap<>();

        db = new ServicoEnderecoProtocoloDB(contexto);
        ids.clear();

        List<ServicoEnderecoProtocolo> list = db.findByIdLimit(3);
        Log.v("urlPostRecebeServicoEnd", "list" + list);
        JSONArray dadosJsonArray = new JSONArray();
        try {
            Log.i("recebeLogsApp", "vai entrar no loop");
            for (final ServicoEnderecoProtocolo servicoEnderecoProtocolo : list) {
                JSONObject jsonObject = new JSONObject();
                ids.add(new Integer(servicoEnderecoProtocolo.getId()));
                jsonObject.put("idServico", servicoEnderecoProtocolo.getIdServico());
                jsonObject.put("idEndereco", servicoEnderecoProtocolo.getIdEndereco());
                jsonObject.put("texto", servicoEnderecoProtocolo.getTexto());
                jsonObject.put("data", servicoEnderecoProtocolo.getData());
                jsonObject.put("tipo", servicoEnderecoProtocolo.getTipo());
                dadosJsonArray.put(jsonObject);
            }//fim for
            Log.i("recebeLogsApp", "acabou loop");
            Log.d("urlPostRecebeServicoEnd", "list.size() = " + list.size());
            if (list.size() > 0) {

                qtdFaltaEnviar = db.getCountRegistre() - list.size();
                Log.v(TAG, "ControleQRCode qtdFaltaEnviar  " + qtdFaltaEnviar + " qtd da bausca " + list.size());

                Log.v(TAG, "ControleQRCode JSOEN    " + dadosJsonArray.toString());
                postHashMap.put("dados", dadosJsonArray.toString());
                Log.i("recebeLogsApp", "vai enviar foto para o servidor");
                boolean resultado = postUptade(postUrlEnderecoQrcode, postHashMap);
                Log.i("recebeLogsApp", "retorno do servidor:: ");

                if (resultado == true) {
                    Log.v("eem", "enviou protocolo servidor  ");
                } else {
                    Log.v("eem", "erro ao enviar protocolo servidor  ");
                }

                // The result comes straight from postUptade, so false can mean failure or that
                // more rows are waiting.
                return resultado;

            } else {
                Log.v("eem", "ControleQRCode enviarServicoEnderecoProtocolo  list.size  == 0 ");
            }//fim else


        } catch (JSONException je) {
            Log.v("eem", "JSONException " + je.getMessage());
        }//fim catch
        return true;
    }//fim enviarServicoEnderecoProtocolo

    /**
     * Returns true only when a connection exists, the status is 200, resposta is "S" and
     * qtdFaltaEnviar is zero. Every other path returns false.
     */
    private boolean postUptade(String url, HashMap<String, String> postHashMap) {
        Log.v("eem", "ENTROU 1");
        if (connectionAvailable()) {

            OkHttpClient client = new OkHttpClient();
            // The form also carries the id saved in shared preferences (empty when none is stored)
            // and the authentication token from Util.
            String id = Util.getSharedPreferences("id", "", contexto);
            String tokenAutencacao = Util.tokenAutencationProf(contexto);
            Log.v("urlPostRecebeServicoEnd", "getUrlPostRecebeServicoEnderecoProtocolo 1");

            Log.v("urlPostRecebeServicoEnd", "dados == " + postHashMap.get("dados"));
            FormBody body = new FormBody.Builder()
                    .add("dados", postHashMap.get("dados"))
                    .add("idMotoboy", id)
                    .add("tokenAut", tokenAutencacao)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response;
            try {
                Log.v(TAG, "ControleQRCode postConfirmaApp - url  - " + url);
                response = client.newCall(request).execute();
                int codigo = response.code();
                if (codigo == 200) {
                    Log.i(TAG, "ServiceConfigPublicidade - postUptade() Ok - " + codigo);
                    final String respostaStringServido = response.body().string();
                    Log.v("eem", "ENTROU 2");
                    Log.i("urlPostRecebeServicoEnd", "1 response = " + respostaStringServido);
                    JSONObject responseJson = new JSONObject(respostaStringServido);
                    Log.i("urlPostRecebeServicoEnd", "VAI ENTRAR NA CONDICAO");

                    Log.v("eem", "ENTROU 3");

                    Log.i(TAG, "postUptade() responseJson (resposta) - " + responseJson.get("resposta"));
                    // get returns an Object, so this matches only when the server sent resposta as
                    // the JSON string "S". A missing key throws JSONException, which leads to
                    // false.
                    if (responseJson.get("resposta").equals("S")) {
                        Log.i("urlPostRecebeServicoEnd", "RESPONSE DEU S");
                        Log.v("eem", "ENTROU 4");
                        Log.i(TAG, "postUptade() responseJson (resposta) - True ");
                        if (ids.size() > 0) {
                            Log.v("eem", "ENTROU 5");
                            // The list's text, such as [4, 9, 12], has its brackets stripped and
                            // becomes the comma-separated id list inside IN(...).
                            Log.i(TAG, "ServiceConfigPublicidade - postUptade() Ok Remover  ids - " + ids.toString().replaceAll("\\[|\\]||\\s", ""));
                            db = new ServicoEnderecoProtocoloDB(contexto);
                            db.execSQL("DELETE FROM servicoEnderecoProtocolo WHERE _id IN(" + ids.toString().replaceAll("\\[|\\]||\\s", "") + ");");
                        }//fim if

                        /*
                         * Verifica se todos os registros foram longo na postagem ao servidor(true), ou ainda ficou alguns de fora(false)
                         */
                        if (qtdFaltaEnviar == 0) {
                            return true;
                        } else {
                            return false;
                        }//fim else

                    } else {
                        // getString throws JSONException when "motivo" is absent. The catch
                        // handles it and the method returns false.
                        Log.i("urlPostRecebeServicoEnd", "MOTIVO === " + responseJson.getString("motivo"));
                        Log.i(TAG, "postUptade() responseJson (resposta) - False ");
                        Log.v("eem", "ENTROU 6");
                        return false;
                    }//fim if
                } else {
                    Log.i(TAG, "ServiceConfigPublicidade - postUptade() Error - " + codigo);
                    response.close();
                    return false;
                }//fim else
            } catch (JSONException je) {
                Log.i(TAG, "ServiceConfigPublicidade - postUptade() JSONException - " + je.getMessage());
            } catch (IOException ioe) {
                Log.i(TAG, "ServiceConfigPublicidade - postUptade() IOException - " + ioe.getMessage());
            }//fim catch

        } else {
            Log.v(TAG, "ControleQRCode postUptade  sem conexão ");
        }//fim if
        return false;
    }//postUptade

    private boolean connectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true when mobile data exists and is connected, or when Wi-Fi is connected. The
        // mobile check runs first and has its own null guard.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //we are connected to a network
            return true;
        } else {
            return false;
        }//fim else
    }//fim connectionAvailable

}//fim ControleQRCode

/*
 * Uploads locally stored app logs to the server in batches and deletes the entries the server
 * acknowledges. enviarLogsServidor reads up to 100 entries from LogDB and holds back three
 * connectivity-related menus until they are at least two minutes old. It collects the chosen ids
 * in the ids field and posts the entries as one JSON array in the dados field. postUptade checks
 * connectivity and sends the batch, and when the reply's retorno is 1 it deletes exactly the ids
 * gathered by that call. The two methods share the batch through the instance fields.
 */
package com.draverel.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draverel.dao.LogDB;
import com.draverel.megaboys.Util;
import com.draverel.model.Logs;
import com.draverel.motoboy.Url;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleLogsApp extends ContextWrapper {

    private static final String TAG = "ControleLogsApp";
    /**
     * The ids of the batch being sent, emptied at each call; every id in it is deleted after a
     * successful post.
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * Assigned on each send; the delete step opens its own LogDB.
     */
    private LogDB db;
    /**
     * Holds only the dados entry, which each send overwrites; the map is never cleared.
     */
    private HashMap<String, String> postParams = new HashMap<>();

    /**
     * Carries the auth token and courier id as query parameters, which is why the log lines mask
     * tokenAut with ***.
     */
    private String requestURL;

    public ControleLogsApp(Context base) {
        super(base);
    }

    public void enviarLogsServidor() {
        Log.i("recebeLogsApp", "entrou na fun\u00e7\u00e3o salvar log");
        final String token = new Util().tokenAutencationProf(this);
        final String idMotoboy = new Util().getSharedPreferences("id","", this);
        db = new LogDB(ControleLogsApp.this);
        // Cleared before reading, so only entries added to this call's JSON array are deleted
        // after a successful post. Entries held back by the age check stay stored for a later run.
        ids.clear();
        List<Logs> listLogs = db.findByIdLimit(100);
        requestURL = new Url().getDominio()+"/recebeLogsApp.php?tokenAut="+token+"&idMotoboy="+idMotoboy;
        Log.i(TAG, "ControleLogsApp.enviarLogsServidor() ");

        JSONArray jsonArray = new JSONArray();
        for (Logs log : listLogs) {
            try {
                /*
                 * Logs de acessoInternet, segundoPlanoRestrita ou restricaoDadoSegundoPlano
                 * s� s�o enviados quando t�m pelo menos 2 minutos.
                 */
                if (log.getMenu().equals("acessoInternet") ||
                    log.getMenu().equals("segundoPlanoRestrita") ||
                    log.getMenu().equals("restricaoDadoSegundoPlano")) {
                    Log.i("recebeLogsApp", "entrou na condicao 1 init");

                    // Age check example: an entry logged 2 minutes 30 seconds ago gives minutes 2
                    // and is sent, while one logged 1 minute 59 seconds ago gives minutes 1 and
                    // waits. The days and hours tests let older entries through even when the
                    // minutes remainder is below 2, for example an entry exactly 1 hour old.
                    Map<String, Long> mapDiff = dateDifferent(log.getData());
                    if (mapDiff.get("days") > 0 ||
                        mapDiff.get("hours") > 0 ||
                        mapDiff.get("minutes") >= 2) {
                            JSONObject joLogs = new JSONObject();
                            // The id is queued for deletion in the same step that builds the
                            // posted object.
                            ids.add(new Integer(log.getId()));
                            joLogs.put("idMotoboy", log.getIdMotoboy());
                            joLogs.put("idServico", log.getIdServico());
                            joLogs.put("data", log.getData());
                            joLogs.put("logs", log.getLog());
                            joLogs.put("ativo", log.getAtivo());
                            joLogs.put("status", log.getStatus());
                            joLogs.put("menu", log.getMenu());
                            jsonArray.put(joLogs);
                    }
                    Log.i("recebeLogsApp", "entrou na condicao 1 fim");
                } else {
                    Log.i("recebeLogsApp", "entrou na condicao 2 init");
                    JSONObject joLogs = new JSONObject();
                    ids.add(new Integer(log.getId()));
                    joLogs.put("idMotoboy", log.getIdMotoboy());
                    joLogs.put("idServico", log.getIdServico());
                    joLogs.put("data", log.getData());
                    joLogs.put("logs", log.getLog());
                    joLogs.put("ativo", log.getAtivo());
                    joLogs.put("status", log.getStatus());
                    joLogs.put("menu", log.getMenu());
                    jsonArray.put(joLogs);
                    Log.i("recebeLogsApp", "entrou na condicao 2 fim");
                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException "+ e.getMessage());
            }
        }

        Log.i("recebeLogsApp", "listLogs:: " + listLogs.size() + " | jsonArray:: " + jsonArray.toString());
        // Nothing is posted when no entry was read or when the age check held back every entry.
        if(listLogs.size() > 0 && jsonArray.length() > 0) {
            Log.i("recebeLogsApp", "enviarLogsServidor:: " + jsonArray.toString());
            Log.i(TAG, "enviarLogsServidor " + jsonArray.toString());

            postParams.put("dados", jsonArray.toString());
            postUptade(requestURL, postParams);
        } else {
            Log.i("recebeLogsApp", "N\u00e3o vai enviar log servidor");
        }
    }

    /**
     * Splits the elapsed time into whole days plus the remaining hours, minutes and seconds. Now
     * is formatted and reparsed, so both sides have second precision. For example, 90,061,000 ms
     * gives days 1, hours 1, minutes 1 and seconds 1. On a ParseException the map is returned
     * empty.
     */
    private Map<String, Long> dateDifferent(final String dateDB) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Long> mapDiff = new HashMap<>();
        try {
            Date agora = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date dataLog = sdf.parse(dateDB);

            //Get msec from each, and subtract.
            long diff = agora.getTime() - dataLog.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            mapDiff.put("days", diffDays);
            mapDiff.put("hours", diffHours);
            mapDiff.put("minutes", diffMinutes);
            mapDiff.put("seconds", diffSeconds);
        } catch (ParseException e) {}
        return mapDiff;
    }

    /**
     * Returns true only for HTTP 200 with retorno equal to the string 1, and that branch deletes
     * the batch ids. A retorno of 2 stops the background service through Util.stopServicoFundoOff.
     * Other retorno values, a non-200 status, no connection, invalid JSON or an IOException return
     * false and keep the logs for a later send.
     */
    private boolean postUptade(String requestURL, HashMap<String, String> postDataParams) {
        Log.i("recebeLogsApp", "entrou:: postUptade");
        if(connectionAvailable()){

            Log.i("recebeLogsApp", "requestURL = " + requestURL.replaceAll("tokenAut=[^&]*", "tokenAut=***"));
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                                .add("dados", postDataParams.get("dados"))
                                .build();
            Request request = new Request.Builder().url(requestURL).post(formBody).build();
            try{

                Log.v(TAG, "ControleLogsApp postConfirmaApp - url  - "
                        + requestURL.replaceAll("tokenAut=[^&]*", "tokenAut=***"));
                Response response = client.newCall(request).execute();
                int status = response.code();
                if (status == 200){
                    Log.i(TAG, "ControleLogsApp - postUptade() Ok - " + status);
                    String resposta = response.body().string();
                    Log.i("recebeLogsApp", "11 response = " + resposta);

                        JSONObject jsonObject = new JSONObject(resposta);
                        Log.i("recebeLogsApp", "1 Passou");
                        Log.i(TAG, "postUptade() responseJson (resposta) - "+jsonObject.get("retorno"));
                        Log.i("recebeLogsApp", "2 response = " + jsonObject.get("retorno"));
                        // get returns the raw value, so only the JSON string 1 matches; a numeric
                        // 1 is an Integer and falls to the failure branch.
                        if (jsonObject.get("retorno").equals("1")) {

                            Log.i(TAG, "postUptade() responseJson (resposta) - True ");
                            if (ids.size() > 0) {
                                Log.i(TAG, "ControleLogsApp - postUptade() Ok Remover  ids - " +
                                        ids.toString().replaceAll("\\[|\\]||\\s", ""));
                                db = new LogDB(ControleLogsApp.this);
                                // ids.toString() gives [3, 7, 9]; stripping the brackets and
                                // whitespace leaves 3,7,9, so the statement becomes DELETE FROM
                                // logs WHERE _id IN(3,7,9);.
                                db.execSQL("DELETE FROM logs WHERE _id IN(" +
                                        ids.toString().replaceAll("\\[|\\]||\\s", "") +
                                        ");");
                            }
                            return true;
                        } else {

                            Log.i("recebeLogsApp", "N\u00e3o houve sucesso");

                        /* Caso o token for invalido, deixar offline. */

                            if (jsonObject.get("retorno").equals("2")) {
                                Log.i("recebeLogsApp", "token invalido, ent\u00e3o deixar off");
                                Util.stopServicoFundoOff(this);
                            } else {
                                Log.i("recebeLogsApp", "O motivo N\u00c3O foi o token invalido");
                            }

                            Log.i(TAG, "postUptade() responseJson (resposta) - False ");
                            return false;
                        }

                } else {
                    Log.i(TAG, "ControleLogsApp - postUptade() Error - " + status);
                    // On the 200 path the body is read with string(), which also closes it; this
                    // path closes the response directly.
                    response.close();
                    return false;
                }
            }catch(JSONException e){
                Log.i(TAG, "ControleLogsApp - postUptade() JSONException - " + e.getMessage());
                return false;
            } catch (IOException e) {
                Log.i(TAG, "ControleLogsApp - postUptade() IOException - " + e.getMessage());
                return false;
            }
        }else{
            Log.v(TAG, "ControleLogsApp postUptade  sem conex\u00e3o ");
            return false;
        }
    }

    /**
     * Connected means the mobile network is present and CONNECTED, or else the Wi-Fi network
     * reports CONNECTED.
     */
    private boolean connectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            if ((cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) ) {
                return true;
            } else {
                return false;
            }
        }

    }
}

/*
 * Fetches the cancellation-module settings from the server at most once per calendar day and
 * caches them in shared preferences. buscarConfigAppServidorCancelar checks the stored fetch date
 * through isDateAfter and posts msgConfigCancelar=S. On a JSON reply it either stores
 * opCancelamento and titulo with ativarModuloConfigCancelar set to S, or sets that flag to N and
 * clears opCancelamento. getDateCorrent writes the yyyy-MM-dd stamp that isDateAfter later parses,
 * so both must keep the same pattern.
 */
package com.draverel.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ContextWrapper so the instance itself is the Context handed to the Util preference
 * helpers.
 */
public class ControleConfiguracaoAppCancelar extends ContextWrapper {

    private static final String TAG = "mf";

    private final boolean DEBUG = true;
    public ControleConfiguracaoAppCancelar(Context base) {
        super(base);
    }

    /**
     * Returns true only when a reply was parsed far enough to read its codigo, and that same
     * branch stamps today's date, so a later call on the same day skips the network. A blank
     * reply, a network error, or a body that is not JSON or lacks codigo leaves the stamp
     * untouched and returns false, so the next call retries.
     */
    public boolean buscarConfigAppServidorCancelar() {
        Log.d(TAG, "buscar ControleConfiguracaoAppCancelar");
        String dataBuscar = Util.getSharedPreferences("dataBuscarConfigCancelar", "", this);
        boolean isOk = false;
        // An empty stamp means no fetch has completed yet; otherwise fetch only when the stamp is
        // before today.
        if("".equals(dataBuscar) || isDateAfter(dataBuscar) ){
            Url url = new Url();
            String initUrlPost = url.getConfigAppCancelar();
            FormBody formBody = new FormBody.Builder()
                    .add("msgConfigCancelar", "S")
                    .build();
            Log.d(TAG, "ControleConfiguracaoApp url = "+initUrlPost+" msgConfigCancelar = S ");
            String resposta = "";
            try {
                resposta = ConexaoOkHttpClient.executaHttpPost(initUrlPost,formBody);
                if(resposta != ""){
                    Log.i(TAG, "resposta = "+resposta);
                    JSONObject responseJson = new JSONObject(resposta);
                    Log.i(TAG, "ControleConfiguracaoApp - responseJson - "+responseJson.getString("codigo"));
                    try {
                        if (responseJson.getString("codigo").equals("200")) {
                            Log.i(TAG, " Codigo  200 ");
                            String ativo = responseJson.getString("ativo");
                            Log.i(TAG, " ativo  =  "+ativo);
                            // This is a case-insensitive find, not an exact match: any s or S
                            // anywhere in ativo enables the module, so S, sim and ativos all pass
                            // while N does not.
                            final Pattern pattern = Pattern.compile("s", Pattern.CASE_INSENSITIVE);
                            final Matcher matcher = pattern.matcher(ativo);
                            if(matcher.find()){
                                Util.setSharedPreferences("ativarModuloConfigCancelar", "S", this);
                                JSONObject opCancelamento = new JSONObject(responseJson.getString("opCancelamento"));
                                // names() is null for an empty object, so a reply with {} as
                                // opCancelamento disables the module just as an ativo without an s
                                // would.
                                if(!(opCancelamento.names() == null)){
                                    Util.setSharedPreferences("opCancelamento", responseJson.getString("opCancelamento"), this);
                                    Util.setSharedPreferences("tituloAppCanc", responseJson.getString("titulo"), this);
                                }else{
                                    Log.i(TAG, " opCancelamento.names()  =  NULL");
                                    Util.setSharedPreferences("ativarModuloConfigCancelar", "N", this);
                                    Util.setSharedPreferences("opCancelamento", "", this);
                                }
                            }else{
                                Util.setSharedPreferences("ativarModuloConfigCancelar", "N", this);
                                Util.setSharedPreferences("opCancelamento", "", this);
                                Log.i(TAG, "Modulo Desativado ");
                            }
                        }else{
                            Log.i(TAG, " Erro Request ");
                            Util.setSharedPreferences("ativarModuloConfigCancelar", "N", this);
                            Util.setSharedPreferences("opCancelamento", "", this);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "JSONException "+e.getMessage());
                        Util.setSharedPreferences("ativarModuloConfigCancelar", "N", this);
                        Util.setSharedPreferences("opCancelamento", "", this);
                    }
                    isOk = true;
                    Util.setSharedPreferences("dataBuscarConfigCancelar",getDateCorrent(), this);
                }
            }catch(Exception ex){
                Log.i(TAG, "erro = "+ex.getMessage());
            }
        }else{
            Log.i(TAG," J\u00e1 Buscou por hoje : "+dataBuscar);
        }
        return isOk;
    }

    /**
     * Compares whole days only: today is formatted and reparsed to drop the time, so a stamp from
     * yesterday gives true and one from today gives false. An unparsable stamp returns false,
     * which sends the caller to the no-fetch branch.
     */
    private boolean isDateAfter(String startDate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String format = df.format(Calendar.getInstance().getTime());
            Date endDate = df.parse(format);
            Date dataBanco = df.parse(startDate);
            return endDate.after(dataBanco);
        } catch (ParseException e) {
            Log.v(TAG, "MonitoramentoRota -- isTimeAfter ..."+e.getMessage());
            return false;
        }
    }

    private String getDateCorrent() {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        return df2.format(Calendar.getInstance().getTime());
    }

}

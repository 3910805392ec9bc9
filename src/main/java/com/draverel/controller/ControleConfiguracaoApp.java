package com.draverel.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.draverel.dao.EntregasLogDB;
import com.draverel.dao.SelectGenerico;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.FormBody;

/**
 * The professional's app configuration sent by the server (msgConfigApp), the professional's
 * code, and the location test made when the professional presses "cheguei" or "finalizar".
 *
 * msgConfigApp is a JSON object. Its top-level keys other than "categorias" are stored as
 * preference strings, e.g. configAtivado, configPermite, raioChegadaPonto (meters),
 * chequeiAutomatico, confirmarProfissional, msgProfissinal. "categorias" maps a service category
 * (the entrega's tipoServico) to its settings, read by Util.configAppProfissionalPorCategoria:
 * {"raioChegadaPonto":"100","configAtivado":"S",
 *  "categorias":{"RG":{"txtsc":"Coletado","bce":"S","motivos":[{"id":"1","motivo":"Ausente"}]}}}
 */
public class ControleConfiguracaoApp {

    private static final String TAG = "cf";

    Context contexto;

    public ControleConfiguracaoApp(Context contexto) {
        this.contexto = contexto;
    }

    private FormBody formularioProfissional() {
        return new FormBody.Builder()
                .add("idMotoboy", Util.getSharedPreferences("id", "", contexto))
                .add("tokenAut", Util.tokenAutencationProf(contexto))
                .add("token", Util.tokenPost(contexto))
                .build();
    }

    /**
     * Fetches the msgConfigApp JSON of this professional and stores it. Returns whether it was
     * stored.
     */
    public boolean buscarConfigAppServidor() {
        String url = new Url().getDominio() + "/configAppProf.php";
        Log.d(TAG, "buscar config app servidor");
        String resposta = ConexaoOkHttpClient.executaHttpPost(url, formularioProfissional());
        Log.d(TAG, "config app resposta = " + resposta);
        return salvarConfiguracoesApp(resposta);
    }

    /**
     * Fetches the professional's code; the reply is "1;&lt;codigo&gt;", stored in
     * "codigoProfissional". Any other reply changes nothing and returns false.
     */
    public boolean buscarCodigoProfissional() {
        String url = new Url().getDominio() + "/codigoProfissional.php";
        Log.d(TAG, "buscar codigo profissional");
        String resposta = ConexaoOkHttpClient.executaHttpPost(url, formularioProfissional()).trim();
        Log.d(TAG, "codigo profissional resposta = " + resposta);
        String[] partes = resposta.split(";");
        if (partes.length >= 2 && "1".equals(partes[0].trim()) && !"".equals(partes[1].trim())) {
            Util.setSharedPreferences("codigoProfissional", partes[1].trim(), contexto);
            return true;
        }
        return false;
    }

    /**
     * Stores a msgConfigApp JSON (see the class comment). The whole text is kept in the
     * preference "msgConfigApp" when it has "categorias"; a JSON without it keeps the earlier
     * categories. Empty or malformed text returns false and stores nothing.
     */
    public boolean salvarConfiguracoesApp(String json) {
        Log.d(TAG, "salvarConfiguracoesApp = " + json);
        if (json == null || "".equals(json.trim())) {
            return false;
        }
        JSONObject config;
        try {
            config = new JSONObject(json.trim());
        } catch (JSONException e) {
            Log.d(TAG, "msgConfigApp invalido " + e);
            return false;
        }
        Iterator<String> chaves = config.keys();
        while (chaves.hasNext()) {
            String chave = chaves.next();
            if ("categorias".equals(chave)) {
                continue;
            }
            Util.setSharedPreferences(chave.trim(), config.optString(chave), contexto);
        }
        if (config.has("categorias")) {
            Util.setSharedPreferences("msgConfigApp", json.trim(), contexto);
        }
        return true;
    }

    /**
     * Releases a service to the professional: texto is the idServico, whose entrega goes back to
     * statusApp NULL, so it is listed as an open service. Returns false only when the update
     * fails.
     */
    public boolean servicoLiberarApp(String texto) {
        String idServico = texto == null ? "" : texto.trim();
        Log.d("msg", "servicoLiberarApp idServico = " + idServico);
        try {
            SQLiteDatabase bd = contexto.openOrCreateDatabase("bancoMotoboy.db", Context.MODE_PRIVATE, null);
            ContentValues valores = new ContentValues();
            valores.putNull("statusApp");
            int linhas = bd.update("entrega", valores, "idServico = ?", new String[]{idServico});
            bd.close();
            Log.d("msg", "servicoLiberarApp linhas = " + linhas);
            return true;
        } catch (Exception e) {
            Log.d("msg", "servicoLiberarApp erro " + e);
            return false;
        }
    }

    /**
     * Distance in meters from the professional's current position (preferences
     * "latAtual"/"logAtual", else PegarLocalizacao) to the point la/lo. Double.MAX_VALUE when a
     * position is missing or unreadable.
     */
    public double distanciaEntreProfEndereco(String la, String lo) {
        String latAtual = Util.getSharedPreferences("latAtual", "", contexto);
        String logAtual = Util.getSharedPreferences("logAtual", "", contexto);
        try {
            double latProf;
            double logProf;
            if (!"".equals(latAtual) && !"".equals(logAtual)) {
                latProf = Double.parseDouble(latAtual);
                logProf = Double.parseDouble(logAtual);
            } else {
                latProf = PegarLocalizacao.LA;
                logProf = PegarLocalizacao.LO;
            }
            return distancia(latProf, logProf, Double.parseDouble(la), Double.parseDouble(lo));
        } catch (NumberFormatException | NullPointerException e) {
            Log.d(TAG, "distancia sem posicao " + e);
            return Double.MAX_VALUE;
        }
    }

    private static double distancia(double la1, double lo1, double la2, double lo2) {
        float[] resultado = new float[1];
        Location.distanceBetween(la1, lo1, la2, lo2, resultado);
        return resultado[0];
    }

    /**
     * Tests the press of "cheguei" or "finalizar" (tipo) at an address against the radius
     * "raioChegadaPonto" (meters), when "configAtivado" is "S". Returns {message HTML, distance
     * in meters, result}; result "N" = outside the radius and not allowed, "Not" = outside but
     * allowed ("configPermite" "S"), "S" = go ahead. The test is skipped ("S") when the
     * position, the address point or the radius is missing. Unless blocked, the press position
     * and distance are stored through EntregasLogDB.salvarAterar.
     */
    public String[] testarConfiguracaoComLocalizacaoUsuario(String idEndereco, String idServico, String tipo) {
        String[] resultado = {"", "", "S"};

        if (!"S".equals(Util.getSharedPreferences("configAtivado", "", contexto))) {
            return resultado;
        }

        double la = PegarLocalizacao.LA;
        double lo = PegarLocalizacao.LO;
        if (la == 0.0 && lo == 0.0) {
            la = PegarLocalizacaoProvedor.LA;
            lo = PegarLocalizacaoProvedor.LO;
        }
        if (la == 0.0 && lo == 0.0) {
            Log.d(TAG, "teste localizacao sem posicao");
            return resultado;
        }

        double raio;
        double laEndereco;
        double loEndereco;
        try {
            raio = Double.parseDouble(Util.getSharedPreferences("raioChegadaPonto", "", contexto));
            SelectGenerico select = new SelectGenerico(contexto);
            String where = "idServico = " + DatabaseUtils.sqlEscapeString(String.valueOf(idServico))
                    + " and idEndereco = " + DatabaseUtils.sqlEscapeString(String.valueOf(idEndereco));
            laEndereco = Double.parseDouble(select.selectCampoTabela("la", "endereco", where));
            loEndereco = Double.parseDouble(select.selectCampoTabela("lo", "endereco", where));
        } catch (NumberFormatException | NullPointerException e) {
            Log.d(TAG, "teste localizacao sem raio ou ponto " + e);
            return resultado;
        }

        double distancia = distancia(la, lo, laEndereco, loEndereco);
        long metros = Math.round(distancia);
        long metrosRaio = Math.round(raio);
        resultado[1] = String.valueOf(metros);
        Log.d(TAG, "teste localizacao " + tipo + " distancia " + distancia + " raio " + raio);

        String acao = "cheguei".equals(tipo) ? "informar que chegou" : "finalizar";
        if (distancia > raio) {
            if ("S".equals(Util.getSharedPreferences("configPermite", "", contexto))) {
                resultado[0] = "Você está a <b>" + metros + " m</b> do endereço, fora do raio de "
                        + metrosRaio + " m.";
                resultado[2] = "Not";
            } else {
                resultado[0] = "Você está a <b>" + metros + " m</b> do endereço. Para " + acao
                        + " é preciso estar a até " + metrosRaio + " m.";
                resultado[2] = "N";
                return resultado;
            }
        }

        new EntregasLogDB(contexto).salvarAterar(String.valueOf(la), String.valueOf(lo), distancia,
                idEndereco, idServico, tipo);
        return resultado;
    }
}

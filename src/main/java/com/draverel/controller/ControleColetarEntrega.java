/*
 * Pushes locally recorded arrival and pickup events for delivery addresses to the server and marks
 * them as sent in the local endereco table. coletarEntregaServidor always runs
 * chegouEnderecoServidor first, ignores its result and then handles one pending pickup. Each sync
 * method reads one pending row, swaps in coordinates and distance from a saved EntregasLogDB entry
 * when one is valid, and posts the data through its matching httpCliente method. When the server
 * accepts, the row's flags are set to 'S' and the used log entry is deleted. The only shared state
 * is the context, which is handed to every DAO and helper.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.dao.EntregasLogDB;
import com.draverel.dao.SelectGenericoArray;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ControleColetarEntrega {
    /**
     * Context passed to every DAO, config helper and HTTP helper that these methods create.
     */
    Context contexto;

    public ControleColetarEntrega(Context context) {
        this.contexto = context;
    }


    /**
     * Returns true only when a pending pickup was accepted by the server and the last local update
     * it ran succeeded; false when nothing is pending, the protocol send fails or the server
     * refuses.
     */
    public boolean coletarEntregaServidor() {
        boolean coletou = false;

        chegouEnderecoServidor();
        Log.d("se", "coletar entrega");
        SelectGenericoArray selectGenericoArray = new SelectGenericoArray(contexto);
        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        // Fetches one address with a recorded pickup time whose pickup has not yet been confirmed
        // to the server; the six slots are id, address id, coletadoCom, pickup time, latitude and
        // longitude.
        String[] resultado = selectGenericoArray.selectRetornaArray("idServico,idEndereco,coletadoCom,horaColetado,la,lo", "endereco", "horaColetado is not null and coletadoServidor is null", new String[]{"idServico", "idEndereco", "coletadoCom", "horaColetado", "la", "lo"});
        // Proceeds only when the first slot is neither null nor the literal column name idServico.
        if (resultado[0] != null && !"idServico".equals(resultado[0])) {
            // Distance sent when no saved log entry supplies one.
            String distanciaPM = "0";

            String urlPostRecebeServicoEnderecoProtocolo = new Url().getUrlPostRecebeServicoEnderecoProtocolo();
            Log.d("urlPostRecebeServicoEnd","getUrlPostRecebeServicoEnderecoProtocolo 1");
            ControleQRCode controleQRCode = new ControleQRCode(contexto);
            // Both ids are parsed as int, so a non-numeric id throws out of this method rather
            // than returning false.
            boolean servicoEnderecoProtocolo = controleQRCode.enviarServicoEnderecoProtocolo(Integer.parseInt(resultado[0]), Integer.parseInt(resultado[1]), urlPostRecebeServicoEnderecoProtocolo);
            // If the protocol send fails, the row stays pending and is picked up again on the next
            // call.
            if (servicoEnderecoProtocolo) {
                Log.d("se", "tem entrega para coletar id = " + resultado[0] + " idEndereco " + resultado[1]);
                Log.d("pt", "tem entrega para coletar id = " + resultado[0] + " horaColetado= "+ resultado[3]);
                Log.i("entregasLog", "1 - Momento enviar - > latAtual e logAtual: " + resultado[4] + ", " + resultado[5]);
                EntregasLogDB entregasLogDB = new EntregasLogDB(contexto);

                // Returned slots: [0] flag, [1] latitude, [2] longitude, [3] distance, [4] log row
                // id; "finalizar" selects the pickup entry, where the arrival path uses "cheguei".
                String[] LaLoStatusPrecionado = entregasLogDB.validaEnviaLaLoMomentoRequisicaoServidor(resultado[0], resultado[1], "finalizar", contexto);
                boolean existeEntregasLog = false;

                // With "S", the coordinates and distance from the log replace the ones stored on
                // the address row.
                if (LaLoStatusPrecionado[0].equals("S")) {
                    Log.d("entregasLog","2 - VAI USAR A LA E LO SALVA ENTREGALOG");
                    existeEntregasLog = true;
                    resultado[4] = LaLoStatusPrecionado[1];
                    resultado[5] = LaLoStatusPrecionado[2];
                    distanciaPM = LaLoStatusPrecionado[3];

                }else{
                    Log.d("entregasLog","2 - N\u00c3O VAI USAR LA E LO SALVA ENTREGALOG");

                }

                Log.i("entregasLog", "2 - Momento enviar - > latAtual e logAtual: " + resultado[4] + ", " + resultado[5]);
                // Appending "" and then Boolean.valueOf turns the boolean into a string and back,
                // so a true response arrives here as true.
                String respostaHttp = httpClienteColetarEntrega(resultado[0], resultado[1], resultado[2], resultado[3], resultado[4], resultado[5],distanciaPM) + "";

                if (Boolean.valueOf(respostaHttp)) {
                    Log.i("se", "coletou");
                    coletou = updateGenerico.update("coletadoServidor = 'S'", "endereco", "idServico = '" + resultado[0] + "' and idEndereco = '" + resultado[1] + "' ");

                    // The general setting for the arrival button is the fallback when the
                    // per-category lookup returns an empty string.
                    String btnCheguei = new BotaoChegueiEndereco(contexto).getBotaoChegueiEndereco();


                    // a configuração por categoria, quando presente, prevalece sobre a geral
                    String vaidadorbtnCheguei = Util.configAppProfissionalPorCategoria(contexto, "", "bce",resultado[0]);
                    Log.d("CONFIG_APP", "3 vaidadorbtnCheguei ::: "+vaidadorbtnCheguei+" | btnCheguei :: "+btnCheguei);
                    if(!"".equals(vaidadorbtnCheguei)){btnCheguei = vaidadorbtnCheguei;}

                    Log.i("se", "botaoCheguei " + btnCheguei);
                    // With the arrival button disabled, no separate arrival step will follow, so
                    // the address is also marked delivered; coletou then reflects this second
                    // update.
                    if ("N".equals(btnCheguei)) {

                        Log.i("se", "n\u00e3o exibe botao cheguei, alterar entregueServidor");
                        coletou = updateGenerico.update("entregueServidor = 'S'", "endereco", "idServico = '" + resultado[0] + "' and idEndereco = '" + resultado[1] + "' ");
                    }

                    // The log entry is removed after any server acceptance, whether or not the
                    // local updates succeeded.
                    if(existeEntregasLog){
                        int idEntregasLog = Integer.parseInt(LaLoStatusPrecionado[4]);
                        entregasLogDB.remove(idEntregasLog);
                    }
                }
            } else {
                Log.d("se", "enviarServicoEnderecoProtocolo (false)-- coletar id = " + resultado[0] + " idEndereco " + resultado[1]);
            }
        } else {
            Log.d("se", "n\u00e3o tem entrega para coletar");
        }
        // Returned unchanged as false on every path that does not reach the local update.
        return coletou;
    }

    /**
     * Returns true only when the server accepted the arrival and chegouServidor was saved locally.
     */
    public boolean chegouEnderecoServidor() {
        boolean chegou = false;
        Log.d("pt", "chegou endere\u00e7o");
        SelectGenericoArray selectGenericoArray = new SelectGenericoArray(contexto);
        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        // Selects the oldest-unsent kind of row for arrival: a recorded arrival time but no server
        // confirmation; slots are id, address id, arrival time, latitude and longitude.
        String[] resultado = selectGenericoArray.selectRetornaArray("idServico,idEndereco,horaChegou,la,lo", "endereco", "horaChegou is not null and chegouServidor is null", new String[]{"idServico", "idEndereco", "horaChegou", "la", "lo", null});
        if (resultado[0] != null && !"idServico".equals(resultado[0])) {

            Log.d("pt", "tem entrega para informar que chegou id = " + resultado[0]);
            Log.i("entregasLog", "1 - Momento enviar - > latAtual e logAtual: "+ resultado[3]+", " + resultado[4]);
            EntregasLogDB entregasLogDB = new EntregasLogDB(contexto);

            String distanciaPM = "0";
            // Same log lookup as the pickup path, keyed by "cheguei".
            String[] LaLoStatusPrecionado = entregasLogDB.validaEnviaLaLoMomentoRequisicaoServidor(resultado[0], resultado[1], "cheguei", contexto);
            boolean existeEntregasLog = false;

            // A saved entry replaces slots 3 and 4 and the distance, which otherwise stays "0".
            if (LaLoStatusPrecionado[0].equals("S")) {
                Log.d("entregasLog","1 - VAI USAR A LA E LO SALVA ENTREGALOG");
                existeEntregasLog = true;
                resultado[3] = LaLoStatusPrecionado[1];
                resultado[4] = LaLoStatusPrecionado[2];
                distanciaPM = LaLoStatusPrecionado[3];
            }else{
                Log.d("entregasLog","1 - N\u00c3O VAI USAR LA E LO SALVA ENTREGALOG");
            }
                Log.i("entregasLog", "2 - Momento enviar - > latAtual e logAtual: "+ resultado[3]+", " + resultado[4]);

                String respostaHttp = httpClienteChegouEndereco(resultado[0], resultado[1], resultado[2], resultado[3], resultado[4],distanciaPM) + "";

                // On an HTTP failure the row and any log entry are left untouched, so the next
                // call sends the same data.
                if (Boolean.valueOf(respostaHttp)) {
                    Log.i("pt", "chegouServidor ok");
                    chegou = updateGenerico.update("chegouServidor = 'S'", "endereco", "idServico = '" + resultado[0] + "' and idEndereco = '" + resultado[1] + "' ");
                    if (chegou) {
                        Log.i("pt", "chegouServidor atualizou banco ok");
                        // The log entry is deleted only after the local update succeeds, so a
                        // failed update keeps it for the retry.
                        if(existeEntregasLog){
                            int idEntregasLog = Integer.parseInt(LaLoStatusPrecionado[4]);
                            entregasLogDB.remove(idEntregasLog);
                        }
                    } else {
                        Log.i("pt", "chegouServidor n\u00e3o atualizou banco");
                    }
                } else {
                    Log.i("pt", "chegouServidor erro no httpClient");
                }

        } else {
            Log.d("se", "n\u00e3o tem entrega para informar que chegou no endere\u00e7o");
        }
        return chegou;
    }

    /**
     * Posts the pickup to the server and returns true only when the reply is the short numeric
     * answer 1.
     */
    public boolean httpClienteColetarEntrega(String idServico, String idEndereco, String coletadoCom, String horaColetado, String la, String lo,String distancia) {
        boolean coletou = false;
        Log.d("pt", " vai buscar url ");
        ControleDadosMotoboy dadosMotoboy = new ControleDadosMotoboy(contexto);
        String idMotoboy = dadosMotoboy.retornaIdMotoboy();
        Log.d("pt", "idMotoboy = " + idMotoboy);

        String urlPostRealizou = new Url().getUrlPostRealizou();
        Log.d("pt", "SERVICO jaFez 3");


        Log.d("urlPostRealizou","urlPostRealizou 1");
        Util util = new Util();
        // Authentication token sent as tokenAut; this request carries no separate token field,
        // unlike the arrival request.
        String tokenAut = util.tokenAutencationProf(contexto);
        // parâmetros apenas para log; os tokens ficam de fora
        List<NameValuePair> postValues = new ArrayList<>();
        postValues.add(new BasicNameValuePair("id", idMotoboy));
        postValues.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        postValues.add(new BasicNameValuePair("idServico", idServico));
        postValues.add(new BasicNameValuePair("idEndereco", idEndereco));
        postValues.add(new BasicNameValuePair("distancia", distancia));
        postValues.add(new BasicNameValuePair("horaColetado", horaColetado));
        postValues.add(new BasicNameValuePair("coletadoCom", coletadoCom));
        postValues.add(new BasicNameValuePair("la", la));
        postValues.add(new BasicNameValuePair("lo", lo));


        // The actual request body, which carries the same fields as the log list plus tokenAut.
        FormBody.Builder postFormBuilder = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idMotoboy", idMotoboy)
                .add("idServico", idServico)
                .add("idEndereco", idEndereco)
                .add("horaColetado", horaColetado)
                .add("coletadoCom", coletadoCom)
                .add("la", la)
                .add("lo", lo)
                .add("tokenAut", tokenAut)
                .add("distancia", distancia);

        FormBody formBody = postFormBuilder.build();
        Log.d("dt","horaColetado = "+horaColetado+" ------ CCE linha 145");
        String parametros = postValues.toString();
        Log.d("pt", " url = " + urlPostRealizou + parametros);

        String resposta = null;
        try {
            Log.d("pt", "ENTROU AQUIIIII :: "+formBody);
            // A null result from the post throws in toString and is handled by the catch below,
            // giving false.
            resposta = ConexaoOkHttpClient.executaHttpPost(urlPostRealizou, formBody).toString();
            Log.d("pt", "ENTROU AQUIIIII E TEVE RESPOTA:: "+resposta);
            Log.i("pt", "resposta controleColetarEntrega 154 = " + resposta);
            String[] respostaFragmentada = resposta.split(";");

            Log.d("urlPostRealizou"," respostaFragmentada.length = "+respostaFragmentada.length);

            // The token check runs only when the reply contains at least one ';', so a bare
            // "tokeninvalido" with no separator does not stop the service.
            if (respostaFragmentada.length > 1) {
                for (int i = 0; i < respostaFragmentada.length; i++) {

                    String value = respostaFragmentada[i];
                    Log.d("urlPostRealizou"," value = "+value);

                    // Any ';'-separated piece equal to "tokeninvalido" after trimming stops the
                    // background service.
                    if (value.trim().equals("tokeninvalido")) {
                        Log.d("urlPostRealizou"," value = "+value);
                        Log.d("urlPostRealizou"," vai alterar status para OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }
            }
            int tamanho = resposta.length();
            Log.d("pt", " = " + tamanho);
            Log.i("pt", "resposta sem espa\u00e7o = " + resposta);

            // Only replies shorter than 3 characters are read as a status; "1;x" has length 3 and
            // yields false.
            if (tamanho < 3) {
                // Non-digits are stripped before parsing: "1\n" gives 1 and true, "0" gives false,
                // and "ok" leaves an empty string whose parse throws and ends as false.
                int valorResp = Integer.parseInt(resposta.replaceAll("[\\D]", ""));
                Log.i("pt", "resposta inteiro = " + valorResp);
                if (valorResp == 1) {
                    Log.d("pt", " alterar coletado para S ");
                    coletou = true;
                }
            }

        } catch (Exception e) {

            // Any exception, from the network or from parsing, leaves the result false.
            Log.i("pt", "erro = " + e);
            Log.d("pt", "ENTROU AQUIIIII E TEVE RESPOTA NEGATIVA:: "+e);
        }
        return coletou;
    }


    /**
     * Posts the arrival to the server with the same reply rules as the pickup request and returns
     * true only for a reply of 1.
     */
    public boolean httpClienteChegouEndereco(String idServico, String idEndereco, String horaChegada, String la, String lo,String distancia) {
        boolean chegou = false;
        Log.d("pt", " vai buscar url ");
        ControleDadosMotoboy dadosMotoboy = new ControleDadosMotoboy(contexto);
        String idMotoboy = dadosMotoboy.retornaIdMotoboy();
        Log.d("pt", "idMotoboy = " + idMotoboy);

        // Uses the same URL as the pickup request; this request differs in sending horaChegada and
        // token instead of horaColetado and coletadoCom.
        String urlPostRealizou = new Url().getUrlPostRealizou();
        Log.d("urlPostRealizou","urlPostRealizou 4");
        Log.d("pt", "SERVICO jaFez 4");
        // Extra token field sent only with arrival requests, alongside tokenAut.
        String token = new Util().tokenPost(contexto);

        Util util = new Util();
        String tokenAut = util.tokenAutencationProf(contexto);
        // parâmetros apenas para log; os tokens ficam de fora
        List<NameValuePair> postValues = new ArrayList<>();
        postValues.add(new BasicNameValuePair("id", idMotoboy));
        postValues.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        postValues.add(new BasicNameValuePair("idServico", idServico));
        postValues.add(new BasicNameValuePair("idEndereco", idEndereco));
        postValues.add(new BasicNameValuePair("distancia", distancia));
        postValues.add(new BasicNameValuePair("horaChegada", horaChegada));
        postValues.add(new BasicNameValuePair("la", la));
        postValues.add(new BasicNameValuePair("lo", lo));

        // Request body: the logged fields plus token and tokenAut.
        FormBody.Builder postFormBuilder = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idMotoboy", idMotoboy)
                .add("idServico", idServico)
                .add("idEndereco", idEndereco)
                .add("horaChegada", horaChegada)
                .add("la", la)
                .add("lo", lo)
                .add("token",token)
                .add("tokenAut", tokenAut)
                .add("distancia", distancia);


        FormBody formBody = postFormBuilder.build();
        String parametros = postValues.toString();
        Log.d("pt", " url = " + urlPostRealizou + parametros);

        String resposta = null;
        try {
            resposta = ConexaoOkHttpClient.executaHttpPost(urlPostRealizou, formBody).toString();
            Log.i("pt", "resposta = " + resposta);
            Log.d("pt", "AAAAAAAAAAAAAAAAAAAAAAA1 resposta ::"+resposta);
            // Length is taken from the raw reply, so surrounding whitespace counts toward the
            // 3-character limit.
            int tamanho = resposta.length();
            String[] respostaFragmentada = resposta.split(";");
            Log.d("pt", " respostaFragmentada.length = "+respostaFragmentada.length);
            // As in the pickup request, "tokeninvalido" is acted on only inside a reply that
            // contains ';'.
            if (respostaFragmentada.length > 1) {
                for (int i = 0; i < respostaFragmentada.length; i++) {

                    String value = respostaFragmentada[i];
                    Log.d("pt", " value = "+value);

                    if (value.trim().equals("tokeninvalido")) {
                        Log.d("pt", " value = "+value);
                        Log.d("pt", " vai alterar status para OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }
            }
            Log.d("pt", " = " + tamanho);
            Log.i("pt", "resposta sem espa\u00e7o = " + resposta);

            if (tamanho < 3) {
                // Example: a reply of "1" gives 1 and marks the arrival accepted, while any other
                // digits or an empty result give false.
                int valorResp = Integer.parseInt(resposta.replaceAll("[\\D]", ""));
                Log.i("pt", "resposta inteiro = " + valorResp);
                if (valorResp == 1) {
                    Log.d("pt", " alterar chegouServidor para S ");
                    chegou = true;
                }

            }

        } catch (Exception e) {

            // Failures of any kind end here and the method returns false.
            Log.i("pt", "erro = " + e);
            Log.d("pt", "AAAAAAAAAAAAAAAAAAAAAAA1 erro ::"+e);
        }

        return chegou;
    }

}

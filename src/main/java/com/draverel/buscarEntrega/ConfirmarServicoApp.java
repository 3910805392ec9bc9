/*
 * Reports to the server that a delivery stored locally has reached the app, then records the
 * server's acknowledgement in the local entrega table. Both confirmation entry points pick a
 * delivery whose confirmadoServidorChegou is not 'S'. They post its id and a status letter through
 * one of the two HTTP helpers, and only on a reply of 1 do they call alterarStatusEntrega to
 * rewrite the local row. The two HTTP helpers parse the reply the same way: an optional token
 * verdict after a ';', then a short numeric code. The Context given to the constructor is reused
 * by every database helper, preference read and token call.
 */
package com.draverel.buscarEntrega;

import android.content.Context;
import android.util.Log;

import com.draverel.dao.DeletarEntregaBanco;
import com.draverel.dao.SelectGenerico;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;

import org.apache.http.message.BasicNameValuePair;

public class ConfirmarServicoApp {

    /**
     * Passed to every SelectGenerico, UpdateGenerico, DeletarEntregaBanco, SharedPreferences and
     * Util token call, so it must be set before any method runs; the only constructor sets it.
     */
    Context contexto;

    public ConfirmarServicoApp(Context contexto) {
        this.contexto = contexto;
    }

    //Envia para o servidor o status do serviço (motoboy visualizou no app)
    public  boolean confirmarServicoChegouApp(){

        SelectGenerico selectGenerico = new SelectGenerico(contexto);

        // Takes one idServico from rows not yet acknowledged; an empty string is treated below as
        // meaning there is nothing to confirm.
        String idServicoSemConfirmacaoServidor = selectGenerico.selectCampoTabela("idServico","entrega", " confirmadoServidorChegou is null or confirmadoServidorChegou <> 'S' ");

        Log.d("se", "idServico para confirmar = "+ idServicoSemConfirmacaoServidor);
        boolean result = false;
        // Default status letter for the second post; it becomes "L" only when the row's statusApp
        // is "N".
        String statusAppEnviar = "O";

        if(!"".equals(idServicoSemConfirmacaoServidor)){

            // Uses the same filter as the id query above.
            String statusAppBancoEnt = selectGenerico.selectCampoTabela("statusApp","entrega", " confirmadoServidorChegou is null or confirmadoServidorChegou <> 'S' ");
            Log.d("se", "statusAppBancoEnt = "+ statusAppBancoEnt + " statusEnviarServidor = "+ statusAppEnviar);

            // Only a statusApp of "N" triggers this first "L" post; any other value, including
            // empty, leaves statusAppEnviar at "O".
            if("N".equals(statusAppBancoEnt)){

                Log.d("se", "cetou no servidor que esta lendo serviço id= "+idServicoSemConfirmacaoServidor);
                result = httpClienteConfirmarServicoApp(idServicoSemConfirmacaoServidor, "L");

                //Se servidor confirmou que esta marcando serviço como lido altera o banco local marcando confirmadoServidorChegou = S
                if(result){

                    UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
                    // From here result reflects the local update, not the server reply, and it is
                    // what the method returns, because the cleared id skips the second step.
                    result = updateGenerico.update("confirmadoServidorChegou = 'S'","entrega", "idServico = '" + idServicoSemConfirmacaoServidor +"' ");


                    if(result){
                        Log.d("se", "alterou banco local ");
                    }

                    statusAppEnviar = "L";
                    // Clearing the id stops the second post below, so after a successful "L" post
                    // alterarStatusEntrega is not called in this pass.
                    idServicoSemConfirmacaoServidor = "";

                }else{

                    // On a failed "L" post the id is kept, so the second step retries with "L".
                    // For example, if the server answers "0" and then "1", two posts are sent and
                    // then alterarStatusEntrega runs.
                    statusAppEnviar = "L";
                }
            }

            Log.d("se", "statusAppBancoEnt = "+ statusAppBancoEnt + " statusEnviarServidor = "+ statusAppEnviar);


        }

        // Reached with the original id and status "O" when statusApp was not "N", or after a
        // failed "L" post; skipped when nothing is pending or the "L" post succeeded.
        if(!"".equals(idServicoSemConfirmacaoServidor)){

            result = httpClienteConfirmarServicoApp(idServicoSemConfirmacaoServidor, statusAppEnviar);


            //Se servidor confirmou altera o status da entrega no banco local
            if(result){

                Log.d("se", "confirmou no servidor vai alterar status "+idServicoSemConfirmacaoServidor);

                //Após alteração retorna true:
                result = alterarStatusEntrega(idServicoSemConfirmacaoServidor);

                if(result){

                    Log.d("se", "idServico para confirmar = "+ idServicoSemConfirmacaoServidor);
                }else{

                    Log.d("se", "erro ao alterar status id = "+idServicoSemConfirmacaoServidor);
                }
            }else{

                Log.d("se", "não confirmou erro idServico = "+idServicoSemConfirmacaoServidor);
            }

        }


        // False when no pending delivery exists; otherwise the outcome of the last post or local
        // write performed.
        return result;
    }

    //Envia para o servidor o status do serviço (chamado pelo serviço de localização / firebase)
    public boolean confirmarServicoChegouAppLocationServiceFirebase(){

        boolean result = false;

        SelectGenerico selectGenerico = new SelectGenerico(contexto);

        String idServicoSemConfirmacaoServidor = selectGenerico.selectCampoTabela("idServico","entrega", " confirmadoServidorChegou is null or confirmadoServidorChegou <> 'S' ");

        Log.d("se", "idServico para confirmar firebase = "+ idServicoSemConfirmacaoServidor);

        if(!"".equals(idServicoSemConfirmacaoServidor)){

            // Unlike confirmarServicoChegouApp, this path ignores statusApp and always posts "O"
            // through the second helper, updating the local row only on a reply of 1.
            result = httpClienteConfirmarServicoAppNew(idServicoSemConfirmacaoServidor, "O");

            //Se servidor confirmou altera seu banco local marcando confirmadoServidorChegou = S
            if(result){

                Log.d("se", "confirmou no servidor vai alterar status firebase "+idServicoSemConfirmacaoServidor);

                //Após alteração retorna true:
                result = alterarStatusEntrega(idServicoSemConfirmacaoServidor);

                if(result){

                    Log.d("se", "idServico para confirmar = "+ idServicoSemConfirmacaoServidor);
                }else{

                    Log.d("se", "erro ao alterar status id = "+idServicoSemConfirmacaoServidor);
                }
            }else{

                Log.d("se", "não confirmou erro idServico = "+idServicoSemConfirmacaoServidor);
            }
        }

        // False when nothing is pending, the post fails or the local update fails.
        return result;
    }

    //Envia ao servidor que o serviço foi visualizado pelo motoboy
    public boolean httpClienteConfirmarServicoApp(String idServico, String status) {

        boolean resultado = false;

        // Stays true unless the reply carries a second ';' field equal to "tokeninvalido".
        boolean responseToken = true; //ref. Token para autenticaçao de usuario
        String responseTokenValidaxcao = "valido"; //ref. Token para autenticaçao de usuario

        Log.d("ce", " vai buscar url ");
        String idMotoboy;
        SharedPreferences sharPref = new SharedPreferences(contexto);
        // The same motoboy id is sent twice in the form, as id and as idMotoboy.
        idMotoboy = sharPref.RecuperaPreferencias("id");

        Log.d("ce", "idMotoboy recuperado sharedeP =" + idMotoboy);

        //Url para envio das informaçoes de que o serviço foi visualizado - confirmarServicoApp
        String urlPostConfirmarServicoApp = new Url().geturlPostConfirmarServicoApp();

        Log.d("urlPostConfirmarServico", "urlPostConfirmarServicoApp 1");

        Log.d("ce", "URL POST 1 :: " + urlPostConfirmarServicoApp);


        //Token para enviar post
        Util util = new Util();
        // Two separate tokens travel in the form: token for the post itself and tokenAut for the
        // user.
        String tokenPost = util.tokenPost(contexto);

        //Token para autencaicao usuario
        Util util2 = new Util();
        String tokenAut = util2.tokenAutencationProf(contexto);


        //Parâmetros usados apenas no log (sem os tokens)
        ArrayList<BasicNameValuePair> postParameters = new ArrayList<>();

        postParameters.add(new BasicNameValuePair("id", idMotoboy));
        postParameters.add(new BasicNameValuePair("idServico", idServico));
        postParameters.add(new BasicNameValuePair("confirmarServicoApp", "S"));
        postParameters.add(new BasicNameValuePair("status", status));
        postParameters.add(new BasicNameValuePair("idMotoboy", idMotoboy));

        // The form actually sent; unlike the logged list it also carries both tokens.
        FormBody formBody = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico", idServico)
                .add("confirmarServicoApp", "S")
                .add("status", status)
                .add("token", tokenPost)
                .add("idMotoboy", idMotoboy)
                .add("tokenAut", tokenAut)
                .build();

        Log.d("se", "url aqui = " + urlPostConfirmarServicoApp + postParameters.toString());


        try {

            // Any exception from the post, from the splitting below or from parseInt is caught at
            // the end and yields false.
            String responseFormBody = ConexaoOkHttpClient.executaHttpPost(urlPostConfirmarServicoApp, formBody).toString();

            Log.d("se", "resposta = " + responseFormBody);
            Log.d("urlPostConfirmarServico", "1 resposta = " + responseFormBody);

            //Resposta no formato "resultado;validacaoToken"
            String[] respostas = responseFormBody.split(";");

            // Without a ';' the whole reply is the result code and the token keeps its default
            // "valido".
            if (respostas.length > 1) {
                responseFormBody = respostas[0];
                responseTokenValidaxcao = respostas[1];
                Log.d("urlPostConfirmarServico", "resposta = " + responseFormBody + " | responseTokenValidaxcao = " + responseTokenValidaxcao);

                // An invalid token stops the background service but does not change resultado by
                // itself, so "1;tokeninvalido" still returns true.
                responseToken = ("tokeninvalido".equals("" + responseTokenValidaxcao)) ? false : true;

                if(!responseToken){

                    Log.d("urlPostConfirmarServico", "Token invalido, então deixar app OF");
                    Util.stopServicoFundoOff(contexto);
                }
            }

            int nCaractareRSpServidor = responseFormBody.length();
            Log.d("se","n caracteres = "+nCaractareRSpServidor);
            Log.i("se","resposta sem espaço = "+responseFormBody);
            // Replies of three or more characters never count as success. Shorter ones are reduced
            // to their digits: " 1" becomes "1" and yields true, "10" yields 10 and false, and
            // "ok" becomes "", so parseInt throws and the catch returns false.
            if(nCaractareRSpServidor<3){

                Log.d("entoru menor 3 ","  ");

                String numerosRSP = responseFormBody.replaceAll("[\\D]","");

                int numerosRspInt = Integer.parseInt(numerosRSP);
                Log.d("se","resposta inteiro = "+numerosRspInt);

                if(numerosRspInt == 1){

                    Log.d("se"," vai alterar para  S ");
                    Log.i("ce","alterar status da entrega");
                    resultado = true;

                }else{

                    resultado = false;
                }

            }

        } catch (Exception e) {
            Log.i("se","erro = "+ e);
            resultado = false;
        }


        return resultado;


    }


    //Envia ao servidor que o serviço foi visualizado pelo motoboy (firebase)
    public boolean httpClienteConfirmarServicoAppNew(String idServico, String status) {

        // Same request and reply handling as httpClienteConfirmarServicoApp; the log tags and the
        // order of the last two form fields differ, and the reply is used without a toString call.
        boolean resultado = false;

        boolean responseToken = true; //ref. Token para autenticaçao de usuario
        String responseTokenValidaxcao = "valido"; //ref. Token para autenticaçao de usuario

        Log.d("ce", " vai buscar url ");
        String idMotoboy;
        SharedPreferences sharPref = new SharedPreferences(contexto);
        idMotoboy = sharPref.RecuperaPreferencias("id");

        Log.d("se", "idMotoboy recuperado sharedeP  firebase =" + idMotoboy);

        //Url para envio das informaçoes de que o serviço foi visualizado - confirmarServicoApp
        String urlPostConfirmarServicoApp = new Url().geturlPostConfirmarServicoApp();

        Log.d("urlPostConfirmarServico", "urlPostConfirmarServicoApp 2");

        Log.d("ce", "URL POST 2 :: " + urlPostConfirmarServicoApp);

        //Token para enviar post
        Util util = new Util();
        String tokenPost = util.tokenPost(contexto);

        //Token para autencaicao usuario
        Util util2 = new Util();
        String tokenAut = util2.tokenAutencationProf(contexto);


        //Parâmetros usados apenas no log (sem os tokens)
       HashMap<String,String> valores = new HashMap<>();
        valores.put("id",idMotoboy);
        valores.put("idServico",idServico);
        valores.put("confirmarServicoApp","S");
        valores.put("status",status);
        valores.put("idMotoboy",idMotoboy);

        FormBody formBody = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico", idServico)
                .add("confirmarServicoApp", "S")
                .add("status", status)
                .add("token", tokenPost)
                .add("tokenAut", tokenAut)
                .add("idMotoboy", idMotoboy)
                .build();

        Log.d("se", "firebase url = "+ urlPostConfirmarServicoApp +valores.toString());

        try{

            // Any failure here or in the parsing below is caught at the end and returns false.
            String responseFormBody = ConexaoOkHttpClient.executaHttpPost(urlPostConfirmarServicoApp, formBody);

            Log.d("urlPostConfirmarServico", "2 resposta = " + responseFormBody);
            Log.d("se", "firebase resposta  = " + responseFormBody);

            //Resposta no formato "resultado;validacaoToken"
            String[] respostas = responseFormBody.split(";");

            if (respostas.length > 1) {
                responseFormBody = respostas[0];
                responseTokenValidaxcao = respostas[1];
                Log.d("urlPostConfirmarServico", "resposta = " + responseFormBody + " | responseTokenValidaxcao = " + responseTokenValidaxcao);

                // Same token check as the other helper: an invalid token stops the background
                // service, while the code before ';' still decides the result.
                responseToken = ("tokeninvalido".equals("" + responseTokenValidaxcao)) ? false : true;

                if(!responseToken){

                    Log.d("urlPostConfirmarServico", "Token invalido, então deixar app OF");
                    Util.stopServicoFundoOff(contexto);
                }
            }

            int nCaractareRSpServidor = responseFormBody.length();
            Log.d("se","n caracteres = "+nCaractareRSpServidor);
            Log.i("ce","resposta sem espaço  = "+responseFormBody);
            // Same rule as the other helper: only a reply under three characters whose digits
            // parse to 1 counts as success.
            if(nCaractareRSpServidor<3){

                Log.d("entoru menor 3 ","  ");

                String numerosRSP = responseFormBody.replaceAll("[\\D]","");

                int numerosRspInt = Integer.parseInt(numerosRSP);
                Log.d("se","resposta inteiro = "+numerosRspInt);

                if(numerosRspInt == 1){

                    Log.d("se"," vai alterar para  S ");
                    Log.i("ce","alterar status da entrega");
                    resultado = true;

                }else{


                    resultado = false;
                }

            }

        } catch (Exception e) {
            Log.i("ce","erro = "+ e);
            resultado = false;
        }

        return resultado;
    }


    //Altera o status da entrega local depois que o servidor confirmou
    public boolean alterarStatusEntrega(String idServico){

        boolean result = false;

        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        // The current local status picks the new one; any status other than "A", "F" or "C" falls
        // to the last branch.
        String statusOriginal = selectGenerico.selectCampoTabela("status","entrega", "idServico = '" + idServico + "'");

        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);

        Log.i("se","status entrega banco "+statusOriginal);

        if("A".equals(statusOriginal)){

            // Every update here also sets confirmadoServidorChegou = 'S', so the row stops
            // matching the pending query; "A" becomes "AA".
            result = updateGenerico.update("status = 'AA', confirmadoServidorChegou = 'S' ", "entrega", "idServico = '" + idServico + "'");

        }else if("F".equals(statusOriginal)) {

            // "F" becomes "EE".
            result = updateGenerico.update("status ='EE', confirmadoServidorChegou = 'S' ", "entrega", "idServico = '" + idServico + "'");

        }else if("C".equals(statusOriginal)){

            /**
             * Caso seja cancelado serivço deve ser retirado do banco local de entregas
             */
            Log.i("se","serviço cancelado deletar entrega no banco "+statusOriginal + " idServico "+ idServico);

            DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
            // Deleting the row also removes it from the pending query, so a cancelled delivery is
            // not picked up again.
            result = deletarEntregaBanco.deletarEntregaBanco(idServico);

        }else{

            // Catch-all, including an empty status: the row becomes "AA" just as for "A".
            result = updateGenerico.update("status ='AA', confirmadoServidorChegou = 'S' ", "entrega", "idServico = '" + idServico + "'");

        }

        if (result){

            Log.i("se","confirmou servidor Alterou o status da entrega ");

        }else {

            Log.i("se","erro, não confirmaou serividor não Alterou o status da entrega ");

        }

        // The outcome of whichever update or delete ran.
        return  result;
    }
}

/*
 * Records the settling of deliveries: it reads address options and codes, stamps an address with
 * the current time, closes the delivery with statusApp 'AC', counts attempts per address, and
 * reports a settled service to the server. buscarEntregaParaAcertarServidor ties the local and
 * remote steps together: it picks a delivery whose nota is 'A' and posts it through
 * httpClienteAcertarServico, and only when the server answers 1 does acertarEntrega switch nota to
 * 'E'. Each method opens fresh select or update helpers with the stored Context and builds its
 * WHERE text by concatenation, passing the values through aspas.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.dao.DataHora;
import com.draverel.dao.SelectGenerico;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.apache.http.message.BasicNameValuePair;

public class ControleAcertarEntrega {
    Context contexto;
    public ControleAcertarEntrega(Context context){
        this.contexto = context;
    }

    // aspas simples duplicadas para o valor não quebrar o SQL
    private static String aspas(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Returns the raw opcao column. Only "S" counts as deliver-only; any other value, including
     * null, takes the receive-or-bring-receipt branch, which here changes only the log text.
     */
    public String verificaSeEnderecoSoEntregar(String idEndereco){
        SelectGenerico select = new SelectGenerico(contexto);
        String opcao = select.selectCampoTabela("opcao", "endereco", "idEndereco = '" + aspas(idEndereco) + "'");
        if ("S".equals(opcao)){
            Log.d("ac", "opcao so entregar = "+opcao);
        }else{
            Log.d("ac", "opcao receber ou trazer recibo = "+opcao);
        }

        return opcao;
    }

    public String buscaCodigoEndereco(String idEndereco,String idServico){
        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        // Filters on the service and address pair, so the code returned belongs to that address
        // within that service only.
        String codigo = selectGenerico.selectCampoTabela("codigo", "endereco", "idservico = '" + aspas(idServico) + "' and idEndereco = '" + aspas(idEndereco) + "'");
        Log.d("ac", "controle acertar  codigo  = " + codigo);
        return codigo;
    }

    public boolean acertarEndereco(String idServico,String idEndereco){
        Log.d("ac", "controle acertar entrega ");
        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        // The time string comes from DataHora and is quoted like the ids. The entrega row is
        // touched only when this address update reports success.
        boolean certo =  updateGenerico.update("horaAcertado = '" + aspas(new DataHora(contexto).retornaHoraAtual()) + "' ", "endereco", "idServico = '" + aspas(idServico) + "' and idEndereco = '" + aspas(idEndereco) + "' ");
        if (certo){
            Log.d("ac", "alterou horaAcertado");
            if (verificaSeEntregaTemMaisEnderecoParaAcertar(idServico,idEndereco)){
                Log.d("ac","tem mais endereço para acertar");
            }else{
                Log.d("ac","não tem mais endereço para acertar");
                // certo now holds the result of this second update, so a true return means both
                // the address time stamp and the delivery status 'AC' were written.
                certo = updateGenerico.update("statusApp ='AC' ", "entrega", "idServico ='"+aspas(idServico)+"' ");
            }
        }
        return certo;
    }


    public boolean acertarEntrega(String idServico,String nota){
        Log.d("ac", "controle acertar entrega com idServico ");
        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);

        // Only the nota column changes. buscarEntregaParaAcertarServidor uses it as a queue flag:
        // it sends rows marked 'A' and sets them to 'E' once the server confirms.
        return updateGenerico.update("nota = '"+aspas(nota)+"' ","entrega","idServico = '"+aspas(idServico)+"' ");
    }

    public boolean verificaSeEntregaTemMaisEnderecoParaAcertar(String idServico, String idEndereco){
        SelectGenerico select = new SelectGenerico(contexto);
        // Looks at the other addresses of the same service by excluding the current idEndereco.
        // The option read here is only logged and does not affect the value returned.
        String opcao = select.selectCampoTabela("opcao","endereco","idServico = '"+aspas(idServico)+"' and idEndereco <> '"+aspas(idEndereco)+"' ");
        if("S".equals(opcao)){
            Log.d("ac","opcao so entregar = "+opcao);
        }else{
            Log.d("ac", "opcao receber ou trazer recibo = " + opcao);
        }

        return false;
    }

    public  boolean buscarEntregaParaAcertarServidor(){
        // Starts true, so having nothing to send reads as success to the caller. It turns false
        // only when a send is attempted and does not succeed.
        boolean enviouServidor = true;
        // A single select call yields one idServico, so each call sends at most one delivery to
        // the server.
        String idServicoAcertar =new SelectGenerico(contexto).selectCampoTabela("idServico","entrega","nota = 'A'  ");

        if(!"".equals(idServicoAcertar)){
            Log.d("ac", "idServico para acertar = " + idServicoAcertar);
            ControleAcertarEntrega controleAcertarEntrega = new ControleAcertarEntrega(contexto);
            enviouServidor = controleAcertarEntrega.httpClienteAcertarServico(idServicoAcertar);
            if(enviouServidor){
                // The local nota moves to 'E' only after the server confirms, so a failed post
                // leaves the row at 'A' and the next call picks it up again.
                controleAcertarEntrega.acertarEntrega(idServicoAcertar,"E");
                Log.d("ac"," alterou nota ---- ");
            }
        }else{
            Log.d("ac","não tem serviço para acertar idServicoAcertar = "+idServicoAcertar);
        }
        return  enviouServidor;
    }
    public String nTentativasSomarUma(String idServico,String idEndereco){
        Log.d("ac", "controle nTentativas ");
        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        String nTentativas = selectGenerico.selectCampoTabela("nTentativas", "endereco", "idServico = '" + aspas(idServico) + "' and idEndereco = '" + aspas(idEndereco) + "' ");
        // A null count means nothing is stored yet and is treated as zero, so the first attempt
        // stores "1"; a stored "2" becomes "3". A non-numeric value makes Integer.parseInt throw,
        // and this method does not catch that.
        if (nTentativas==null){
            nTentativas = "0";
        }
        int nTentativasNumero = Integer.parseInt(nTentativas);
        nTentativasNumero+=1;

        nTentativas = Integer.toString(nTentativasNumero);
        UpdateGenerico update = new UpdateGenerico(contexto);
        // The new count is written as text. It is returned even when the update fails, so the
        // caller sees the incremented value whatever was stored.
        if (update.update("nTentativas = '" + nTentativas + "' ", "endereco", "idServico = '" + aspas(idServico) + "' and idEndereco = '" + aspas(idEndereco) + "' ")) {
            Log.d("ac", "atualizou o  numero de tentativas " + nTentativas);
        }else{
            Log.d("ac","erro ao atualizar o numero de tentativas "+nTentativas);
        }

        return nTentativas;
    }
    public boolean httpClienteAcertarServico(String idServico){
        Log.d("ac"," vai buscar url ");
        boolean enviadoServidor = false;

        ControleDadosMotoboy controleDadosMotoboy = new ControleDadosMotoboy(contexto);
        String idMotoboy = controleDadosMotoboy.retornaIdMotoboy();
        Log.d("ac", "idMotoboy = " + idMotoboy);


        String url = new Url().getUrlPostRealizou();
        Log.d("urlPostRealizou","urlPostRealizou 2");
        Log.d("pt", "SERVICO jaFez 2");

        Util util = new Util();
        String token = util.tokenPost(contexto);
        String tokenAut = util.tokenAutencationProf(contexto);

        // This list mirrors the form fields only for the log line below. The request itself is
        // sent from the FormBody, which also carries token and tokenAut.
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("id",idMotoboy));
        param.add(new BasicNameValuePair("idServico", idServico));
        param.add(new BasicNameValuePair("nVezesTentouAcertar", "1"));
        param.add(new BasicNameValuePair("horaAcertado","hora acertado"));
        param.add(new BasicNameValuePair("idMotoboy",idMotoboy));
        FormBody body = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico",idServico)
                .add("nVezesTentouAcertar","1")
                .add("horaAcertado","hora acertado")
                .add("token",token)
                .add("tokenAut",tokenAut)
                .add("idMotoboy",idMotoboy)
                .build();

        Log.d("ac"," url = "+url+param.toString());

        try {

            String resposta = ConexaoOkHttpClient.executaHttpPost(url, body).toString();
            Log.i("ac", "resposta = " + resposta);
            // The length is measured on the untrimmed reply, so whitespace or a line break counts
            // toward the fewer-than-three-characters check below.
            int nCaracteres = resposta.length();
            Log.d("numero caracteres ", " = " + nCaracteres);

            Log.i("ac", "resposta sem espaço = " + resposta);
            String[] respostaFragmentada = resposta.split(";");
            Log.d("urlPostRealizou", " respostaFragmentada.length = " + respostaFragmentada.length);
            // A reply is scanned for the tokeninvalido marker only if it contains at least one
            // ';'. Finding the marker calls Util.stopServicoFundoOff, and a reply that long can
            // never reach the short-answer branch that sets success.
            if (respostaFragmentada.length>1) {
                for (int i = 0; i < respostaFragmentada.length; i++) {
                    Log.d("urlPostRealizou", " value = " + respostaFragmentada[i]);
                    if (respostaFragmentada[i].trim().equals("tokeninvalido")) {
                        Log.d("urlPostRealizou", " value = " + respostaFragmentada[i]);
                        Log.d("urlPostRealizou", " vai alterar status para OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }
            }
            // resposta curta do servidor: "1" indica que o acerto foi registrado
            if (nCaracteres<3){
                Log.d("entoru menor 3 ","  ");
                // Non-digits are stripped before parsing, so "1\n" becomes "1" and yields true. A
                // reply with no digits makes parseInt throw, which the catch below turns into
                // false.
                resposta = resposta.replaceAll("[\\D]", "");

                int resp = Integer.parseInt(resposta);
                Log.i("resposta ", "resposta inteiro = " + resp);


                if(resp==1){
                    Log.d("ac"," alterar nota tabela entrega para E ");
                    enviadoServidor = true;
                }else{
                    Log.d("ac"," deu erro ao enviar para servidor ");
                }
            }

        } catch (Exception e) {
            Log.i("ac","erro = "+e);
        }
        return enviadoServidor;
    }

}

/*
 * Sends finished deliveries from the local database to the server and closes out services once all
 * their addresses are done. entregarEndereco is the entry point: it picks one address row that has
 * a delivery time but no server confirmation, posts it through
 * httpClienteConfirmarServicoJaFezProtocolo, marks it with alterarEntregueServidor, and then
 * always calls finalizarServicoServidor and resends queued protocol photos.
 * finalizarServicoServidor posts the whole-service close through httpClienteFinalizarOs, then
 * either deletes the service's local rows or tags its addresses with entregueServidor '9', as
 * saberSePodeFinalizarEnderecoQuandoTemMenuAcertar decides. The HTTP methods read replies alike: a
 * reply under three characters is reduced to its digits, where 1 means success, and a reply split
 * on ';' that carries 'tokeninvalido' stops the background service. The other public helpers read
 * the opcao and mototaxi columns to decide whether a service's local data may be deleted.
 */
package com.draverel.controller;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.draverel.configuracao.ConfiguracaAcertar;
import com.draverel.dao.BancoEndereco;
import com.draverel.dao.DataHora;
import com.draverel.dao.DeletarEntregaBanco;
import com.draverel.dao.EntregasLogDB;
import com.draverel.dao.NotificacaoAppDB;
import com.draverel.dao.RotaServicoDB;
import com.draverel.dao.SelectGenerico;
import com.draverel.dao.SelectGenericoArray;
import com.draverel.dao.UpdateGenerico;
import com.draverel.maps.Gps;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps only the Android context and the last chosen coordinates; every method builds its own DAO,
 * preference and HTTP helpers from that context instead of sharing instances.
 */
public class ControleEntregarEntrega {

    /**
     * Passed to every DAO, preference helper and location helper built in the methods below.
     */
    Context contexto;
    /**
     * Last latitude and longitude picked by finalizarServicoServidor. Being instance fields, they
     * keep their value between calls on the same object, so with GPS off a later call resends the
     * previous value, or 1.0 when it is still 0.
     */
    Double la = 0.0;
    Double lo = 0.0;

    //----------------------------------------------------------------------------------------------
    //----------------- CONSTRUTOR -----------------------------------------------------------------

    public  ControleEntregarEntrega (Context context){

        this.contexto = context;

    }

    /**
     * Turns a value into a quoted SQL literal for the hand-built where clauses below.
     * String.valueOf maps a null id to the text "null", so a null id becomes the quoted literal
     * 'null' and does not break the SQL syntax.
     */
    private static String literal(String valor) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
    }



    //------------------------------------  COLOCOU O PRODUTO NA ENTREGA  --------------------------
    public boolean entregarEndereco() {

        Log.d("se", "ENTROU NO :: entregarEndereco()");

        Log.d("se", "entregar endereco");

        SelectGenericoArray selectGenericoArray = new SelectGenericoArray(contexto);
        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        // The array order fixes the indexes used below: 0 idServico, 1 idEndereco, 2 entreguePara,
        // 3 horaEntregue, 4 la, 5 lo, 6 protocolo, 7 jsonMotivo.
        String[] colunasRetornar = new String[]{"idServico", "idEndereco", "entreguePara", "horaEntregue", "la", "lo", "protocolo", "jsonMotivo"};

        String camposSelecionar = "idServico,idEndereco,entreguePara,horaEntregue,la,lo,protocolo, jsonMotivo";
        // Pending means delivered on the device (horaEntregue set) but not yet confirmed by the
        // server; alterarEntregueServidor sets entregueServidor to 'S', which drops the row from
        // this query on later calls.
        String where = "horaEntregue is not null and entregueServidor is null";

        String[] entrega = selectGenericoArray.selectRetornaArray(camposSelecionar, "endereco", where, colunasRetornar);

        String idServicoFinalizar = "";
        // A first element that is null, or that equals the column name "idServico" itself, is
        // taken as no pending row; only then is the adjust-button configuration checked.
        if (entrega[0] == null || colunasRetornar[0].equals(entrega[0])) {

            Log.i("recebeLogsApp", "entrou 1 ");
            Log.d("se", "não tem entrega para entregar " + entrega[0]);
            ConfiguracaAcertar configAcertar = new ConfiguracaAcertar(contexto);
            String botaoAcertar = configAcertar.getBotaoAcertar();
            Log.d("se", "botaoAcertar dentro do serviço =  " + botaoAcertar);
            // The lookup of a service in status 'EA' with statusApp 'AC' runs only when the adjust
            // button is set to exactly "N"; any other value, null included, takes the else branch
            // and just logs.
            if ("N".equals(botaoAcertar)) {

                Log.i("recebeLogsApp", "botaoAcertar = N");

                SelectGenerico selectGenerico = new SelectGenerico(contexto);

                String idS = "idServico";
                String tabela = "entrega";
                String whereEntrega = "status = 'EA' and statusApp = 'AC' ";
                idServicoFinalizar = selectGenerico.selectCampoTabela(idS, tabela, whereEntrega);
                Log.d("se", "idServicoDeletar =  " + idServicoFinalizar);
                if (!"".equals(idServicoFinalizar)) {

                    Log.i("recebeLogsApp", "vai deletar servido");

                    Log.d("se", "deletar serviço  ");

                } else {
                    Log.i("recebeLogsApp", "NÃO vai deletar servido");


                }
            } else {
                Log.i("recebeLogsApp", "botaoAcertar != N :: " +  botaoAcertar);
            }

        } else {

            Log.i("recebeLogsApp", "entrou 2 ");
            // Keeps the service id so the log below names which service this round worked on.
            idServicoFinalizar = entrega[0];
            Log.d("se", "tem endereço para entregar  id = " + entrega[0] + " idEnd " + entrega[1]);
            //é multiplas fotos?
            if (verificaMultiplasFotos(entrega[0])) {
                entrega[6] = "";
            }

            //saber se o la e lo que é enviado é momento de requisição do servidor ou se é clicou em ENTREGAR.
            EntregasLogDB entregasLogDB = new EntregasLogDB(contexto);
            Log.i("entregasLog", "1 - Momento enviar - > latAtual e logAtual: " + entrega[4] + ", " + entrega[5]);
            // Asks the delivery log whether coordinates saved at the moment of finishing should
            // replace the ones on the address row. The reply is an array: [0] "S" to use it, [1]
            // latitude, [2] longitude, [3] total distance and [4] the log row id removed later.
            String[] retornoLaLoLog = entregasLogDB.validaEnviaLaLoMomentoRequisicaoServidor(entrega[0], entrega[1], "finalizar", contexto);
            boolean existeEntregasLog = false;
            // Sent as "0" unless a saved log entry supplies a distance.
            String distanciaTotal = "0";
            // Compares on the literal side only in the else-less sense: retornoLaLoLog[0] must be
            // non-null here, as it is dereferenced directly.
            if(retornoLaLoLog[0].equals("S")){

                Log.d("entregasLog", "1 - VAI USAR A LA E LO SALVA ENTREGALOG (finalizar)");
                existeEntregasLog = true;
                entrega[4] = retornoLaLoLog[1];
                entrega[5] = retornoLaLoLog[2];
                distanciaTotal = retornoLaLoLog[3];
            } else {
                Log.d("entregasLog", "1 - NÃO VAI USAR LA E LO SALVA ENTREGALOG (finalizar)");
            }

            Log.i("entregasLog", "2 - Momento enviar - > latAtual e logAtual: " + entrega[4] + ", " + entrega[5]);
            // Posts the address with the possibly replaced coordinates and distance. Only a reply
            // that reduces to 1 returns true; network errors and other replies leave the row
            // pending for the next run.
            if (httpClienteConfirmarServicoJaFezProtocolo(entrega[0], entrega[1], entrega[2], entrega[3], entrega[4], entrega[5], entrega[6], entrega[7], distanciaTotal)) {

                //depois de informar ao servidor que entregou altera a coluna de entregue app para S para saber que jah informou
                if (alterarEntregueServidor(entrega[0], entrega[1])) {

                    //deleta da tabela entregaLog para nao ter a o correcao LA LO novamente
                    if(existeEntregasLog){
                        entregasLogDB.remove(Integer.parseInt(retornoLaLoLog[4]));
                    }

                    SharedPreferences sharedPreferences = new SharedPreferences(contexto);
                    Log.d("se", " deletado shared idS = " + entrega[0] + " idEnd= " + entrega[1] + " ControleEntregarEntrega");
                    // The preference removed is keyed by the address id, not the service id.
                    sharedPreferences.deletaPreferencia(entrega[1]);

                }
                Log.d("se", "entregou com sucesso");

            } else {

                Log.d("se", "erro ao entregar");
            }
        }

        Log.d("eem","verificar se tem o.s para finalizar idServicoFinalizar=" + idServicoFinalizar);

        Log.i("recebeLogsApp", "validações feitas");

        //---- veriifica se esta entrega era a unica e se terminar a onda correr joga o sevico para o servidor
        boolean resposta = finalizarServicoServidor();
        Log.i("recebeLogsApp", "RETORNO SERVISO FINALIZADO = " + resposta);

        //enviar foto caso jah exista sem conexao
        String urlPostQRCode = new Url().getUrlPostRecebeServicoEnderecoProtocolo();
        Log.i("recebeLogsApp","urlPostQRCode :: " + urlPostQRCode);
        Log.d("urlPostRecebeServicoEnd", "getUrlPostRecebeServicoEnderecoProtocolo 2");
        ControleQRCode controleQRCode = new ControleQRCode(contexto);
        // Resends protocol data stored while offline, again on every path, independent of the
        // results above.
        controleQRCode.enviarServicoEnderecoProtocolo(urlPostQRCode);

        Log.i("recebeLogsApp", "ACABA AQUI : " + resposta);

        return resposta;
    }

    /**
     * A per-category setting "lmfp" for this service wins when it is non-empty; only when it
     * returns "" does the global preference "lermaisprotfoto" (default "N") decide. Either way
     * only the exact value "S" gives true, so e.g. global "S" with category "N" gives false.
     */
    private boolean verificaMultiplasFotos(String idS) {
        boolean lerMais = false;
        String preferencia = "lermaisprotfoto";
        String padrao = "N";
        String lermaisprotfoto = Util.getSharedPreferences(preferencia, padrao, contexto);
        String lermaisfotoPro = Util.configAppProfissionalPorCategoria(contexto, "", "lmfp", idS);
        if ("".equals(lermaisfotoPro)) {
            if (lermaisprotfoto.equals("S")) {
                lerMais = true;
            }
        } else {
            if (lermaisfotoPro.equals("S")) {
                lerMais = true;
            }
        }
        return lerMais;
    }



    /**
     * Returns false when no service is ready to close or the server refused it; after a successful
     * post it returns the result of the local delete or of the '9' update, so true means both
     * server and local steps worked.
     */
    public boolean finalizarServicoServidor(){

        Log.d("se", "ENTROU NO :: finalizarServicoServidor()");

        boolean resposta = false;
        BancoEndereco bancoEndereco = new BancoEndereco(contexto);

        //todos enderecos jah foram entregues ?
        String idServicoFinalizar = bancoEndereco.buscaServicosTodosEnderecosForamFinalizados();
        Log.d("se", "idServico finalizar = " + idServicoFinalizar);
        if(!"".equals(idServicoFinalizar)){

            Log.i("se", "tem serviço para finalizar no servidor = " + idServicoFinalizar);
            DataHora dh = new DataHora(contexto);
            String horaFinalizar = dh.retornaDataHoraAtual();
            SelectGenerico selectGenerico = new SelectGenerico(contexto);
            String campo = "tentouChegarFinalizar";
            String tabela = "entrega";
            String where = "idServico = " + literal(idServicoFinalizar) + " ";
            // Reads the stored arrival-attempt text for the service; it may be null, which the
            // length check and the form body both allow for.
            String tentouChegarFinalizar = selectGenerico.selectCampoTabela(campo, tabela, where);
            Log.d("se", " tentouChegarFinalizar " + tentouChegarFinalizar);
            int tamanhoS = 0;
            if(tentouChegarFinalizar != null){
                tamanhoS = tentouChegarFinalizar.length();
            }
            Log.d("se"," tentouChegarFinalizar tamanho = " + tamanhoS);
            // Caps the text at its first 1000 characters before it is posted, e.g. a
            // 1500-character value is sent as characters 0 to 999.
            if(tamanhoS>1000){
                Log.d("se","  tamanho maior " + tamanhoS);
                tentouChegarFinalizar = tentouChegarFinalizar.substring(0,1000);
                Log.d("se","  tentouChegarFinalizar cortado = " + tentouChegarFinalizar);
            }

            Gps gps = new Gps(contexto);
            Log.d("se","  instanciou gps ");
            String laString , loString;
            // Location order: GPS coordinates when GPS is on; if that latitude is 0, coordinates
            // from the non-GPS provider; if the latitude is still 0, or GPS is off and the field
            // holds 0, both become 1.0.
            if(gps.gpsStatus()){
                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                Log.d("se","  la = " + la);
                // Only latitude is tested for 0; longitude is taken along with it without its own
                // check.
                if(la == 0){
                    //PEGAR LA LO DO PROVEDOR NÃO GPS
                    PegarLocalizacaoProvedor cp = new PegarLocalizacaoProvedor(contexto);
                    cp.pegarLaLoProvedor();
                    la =  PegarLocalizacaoProvedor.LA;
                    lo =  PegarLocalizacaoProvedor.LO;
                    Log.d("se","  la provedor = " + la);
                }
            }
            if(la == 0){
                la = 1.0;
                lo = 1.0;
            }
            laString = String.valueOf(la);
            loString = String.valueOf(lo);
            Log.d("se","  laString = " + laString + " loString " + loString);
            // Posts the close with the current date and time as the finish time.
            resposta = httpClienteFinalizarOs(idServicoFinalizar, horaFinalizar, laString, loString,tentouChegarFinalizar);
            if(resposta){

                Log.d("se"," finalizou no servidor com sucesso ");

                // Decides between removing the service locally and keeping it for the adjust flow.
                boolean deletarBanco = saberSePodeFinalizarEnderecoQuandoTemMenuAcertar(idServicoFinalizar);
                Log.d("se","verificou se pode deletar banco = " + idServicoFinalizar);

                if(deletarBanco){

                    Log.d("se","Pode deletar banco = " + idServicoFinalizar);
                    DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
                    // resposta is overwritten with the delete result, so a server success followed
                    // by a failed local delete returns false.
                    resposta = deletarEntregaBanco.deletarEntregaBanco(idServicoFinalizar);
                    if(resposta){
                        Log.d("se","deletou com sucesso");
                    }
                    else
                    {
                        Log.d("se","não deletou ");
                    }

                    //deletar dados da tabela de notificação
                    NotificacaoAppDB notificacaoAppDB = new NotificacaoAppDB(contexto);
                    notificacaoAppDB.remove(idServicoFinalizar);
                    RotaServicoDB rotaServicoDB = new RotaServicoDB(contexto);
                    rotaServicoDB.remove(idServicoFinalizar);
                }
                else {

                    Log.d("se","nao pode deletar banco  = " + idServicoFinalizar);
                    String where2 = " idServico =" + literal(idServicoFinalizar) + " ";
                    UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
                    // Marks every address row of the service with '9' instead of deleting it,
                    // which keeps those rows out of the pending query in entregarEndereco since it
                    // needs entregueServidor to be null.
                    String  entregueServidorAcertar = " entregueServidor='9' ";
                    String endereco = " endereco ";
                    // As in the delete branch, the return value now reflects the local update, not
                    // the server reply.
                    resposta = updateGenerico.update(entregueServidorAcertar,endereco,where2);
                    if(resposta){
                        Log.d("se", "alterado  = " + entregueServidorAcertar);
                    }
                    else {
                        Log.d("se", "erro ao alterar  = " + entregueServidorAcertar);
                    }
                }
            }
            else {

                Log.d("se"," erro ao finalizar no servidor");
            }
        }
        return  resposta;
    }


    /**
     * Posts the service close and returns true only when the reply reduces to the number 1; any
     * exception, including a failed parse, is caught, logged and gives false.
     */
    public boolean  httpClienteFinalizarOs(String idS, String horaFinalizar,String laString,String loString,String tentouChegarFinalizar){

        Log.d("se","ENTROU NO :: httpClienteFinalizarOs()");
        Log.d("jf"," vai buscar url ");
        String idMotoboy = "";
        ControleDadosMotoboy controleDadosMotoboy = new ControleDadosMotoboy(contexto);
        idMotoboy = controleDadosMotoboy.retornaIdMotoboy();
        Log.d("jf","idMotoboy = "+idMotoboy);

        Url urlServidor = new Url();
        String urlPost = urlServidor.getJaFezFinalizarOS();
        Log.d("jf", "FINALIZAR OS");
        Log.d("urlJaFezFinalizarOS","urlJaFezFinalizarOS 1");
        Log.d("jf", " url " + urlPost);
        // Add your data
        List<NameValuePair> valores = new ArrayList<NameValuePair>();
        valores.add(new BasicNameValuePair("id", idMotoboy));
        valores.add(new BasicNameValuePair("idServico", idS));
        valores.add(new BasicNameValuePair("horaEntregue", horaFinalizar));
        valores.add(new BasicNameValuePair("finalizarOS", "S"));
        valores.add(new BasicNameValuePair("la", laString));
        valores.add(new BasicNameValuePair("lo", loString));
        valores.add(new BasicNameValuePair("tentouChegarFinalizar", tentouChegarFinalizar));

        String token = "";
        token = Util.tokenPost(contexto);
        valores.add(new BasicNameValuePair("idMotoboy", idMotoboy));

        String tokenAut = "";
        tokenAut = Util.tokenAutencationProf(contexto);
        boolean tudoCerto = false;

        // idMotoboy is sent under both "id" and "idMotoboy"; a null tentouChegarFinalizar is sent
        // as an empty string.
        FormBody.Builder httpBuilder = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico", idS)
                .add("horaEntregue", horaFinalizar)
                .add("finalizarOS", "S")
                .add("la", laString)
                .add("lo", loString)
                .add("tentouChegarFinalizar", tentouChegarFinalizar==null ? "" : tentouChegarFinalizar)
                .add("token", token)
                .add("idMotoboy", idMotoboy)
                .add("tokenAut", tokenAut);

        FormBody body = httpBuilder.build();

        Log.d("jf","url = " + urlPost + valores.toString());
        try {

            String response = ConexaoOkHttpClient.executaHttpPost(urlPost, body);

            String respostaServidor = response.toString();
            Log.i("jf", "resposta = " + respostaServidor);
            Log.d("urlJaFezFinalizarOS","resposta = " + respostaServidor);
            // Line breaks and tabs are removed before measuring, so a reply of "1\r\n" counts as
            // length 1.
            respostaServidor = respostaServidor.replaceAll("\r", "");
            respostaServidor=respostaServidor.replaceAll("\t","");
            respostaServidor = respostaServidor.replaceAll("\n", "");
            int tamanho = respostaServidor.length();
            Log.i("jf", "resposta sem espaço = " + respostaServidor);

            int resultado =0;

            // Short replies are read as numbers: all non-digits are dropped and the rest parsed,
            // e.g. "1" gives 1 and success, "0" gives 0 and false. A short reply with no digits
            // leaves "", whose parse throws and ends in the catch with false.
            if (tamanho < 3) {
                Log.d("jf","  entrou < 3 ");
                respostaServidor = respostaServidor.replaceAll("[\\D]", "");
                resultado = Integer.parseInt(respostaServidor);
                Log.i("jf","resposta inteiro = "+resultado);
                //resposta do servidor = 1 é porque deu certo
                if (resultado == 1){

                    Log.d("jf"," finalizou no  servidor  ");
                    tudoCerto = true;
                }

            }else{
                //verifcar se foi problema de token.
                Log.d("urlJaFezFinalizarOS", "vai fazer o split para validar se foi o token q deu errado.");
                // Longer replies are read as "result;tokenStatus", e.g. "0;tokeninvalido" splits
                // into two parts and the second one matches.
                String []respostaFragmentada = respostaServidor.split(";");
                if(respostaFragmentada.length > 1 ) {

                    String resposta = respostaFragmentada[0];
                    String validacaoTokenAcesso = respostaFragmentada[1];
                    Log.d("urlJaFezFinalizarOS", " resposta " + resposta + " | validacaoTokenAcesso = " + validacaoTokenAcesso);

                    // An invalid access token stops the background service; the method still
                    // returns false here.
                    if ("tokeninvalido".equals(validacaoTokenAcesso)) {
                        Log.d("urlJaFezFinalizarOS", "Vai deixar OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }

            }

        } catch (Exception e) {

            Log.i("jf", "erro = " + e );

        }

        return tudoCerto;
    }

    /**
     * Confirms one delivered address with its receiver, protocol, reason JSON and distance, using
     * the same reply rules as httpClienteFinalizarOs: true only for a short reply that reduces to
     * 1.
     */
    public boolean  httpClienteConfirmarServicoJaFezProtocolo(String idS, String idEnd,String entreguePara,String horaFinalizar,String laString,String loString,String protocolo,String jsonMotivo, String distanciaString){

        Log.d("se","ENTROU NO :: httpClienteFinalizarOs()");
        Log.d("pt"," entrege para " + entreguePara);
        Log.d("pt"," vai buscar url ");
        String idMotoboy = "";
        ControleDadosMotoboy controleDadosMotoboy = new ControleDadosMotoboy(contexto);
        idMotoboy = controleDadosMotoboy.retornaIdMotoboy();
        Log.d("pt",idMotoboy);

        Url urlServidor = new Url();
        String urlPostJaFez = urlServidor.getJaFezFinalizarEnd();
        String token = "";
        String tokenAut = "";

        token = Util.tokenPost(contexto);
        tokenAut = Util.tokenAutencationProf(contexto);
        Log.d("cf", " url " + urlPostJaFez);
        Log.d("JF"," JA FEZ ENTREGA");
        Log.d("urlJaFezFinalizarEnd", "urlJaFezFinalizarEnd 1");

        // Mirrors the form fields for the log line; it lacks the two tokens and is filled before
        // protocolo is replaced by "".
        List<NameValuePair> valores = new ArrayList<NameValuePair>();

        valores.add(new BasicNameValuePair("id", idMotoboy));
        valores.add(new BasicNameValuePair("idServico", idS));
        valores.add(new BasicNameValuePair("idEndereco", idEnd));
        valores.add(new BasicNameValuePair("horaEntregue", horaFinalizar));
        valores.add(new BasicNameValuePair("entreguePara", entreguePara));
        valores.add(new BasicNameValuePair("finalizar", "S"));
        valores.add(new BasicNameValuePair("la", laString));
        valores.add(new BasicNameValuePair("lo", loString));
        valores.add(new BasicNameValuePair("protocolo", protocolo));
        valores.add(new BasicNameValuePair("versaoApp","7.2"));
        valores.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        valores.add(new BasicNameValuePair("jsonMotivo", jsonMotivo));
        valores.add(new BasicNameValuePair("distancia", distanciaString));
        boolean tudoCerto = false;

        // A null protocol is sent as an empty field; the other string parameters are passed to the
        // form builder as received.
        if(protocolo == null){
            protocolo = "";
        }

        FormBody.Builder httpBuilder = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico", idS)
                .add("idEndereco", idEnd)
                .add("horaEntregue", horaFinalizar)
                .add("entreguePara",entreguePara)
                .add("finalizar", "S")
                .add("la", laString)
                .add("lo", loString)
                .add("protocolo", protocolo)
                .add("versaoApp","7.2")
                .add("token", token)
                .add("idMotoboy", idMotoboy)
                .add("tokenAut", tokenAut)
                .add("jsonMotivo",jsonMotivo)
                .add("distancia", distanciaString);

        FormBody body = httpBuilder.build();

        Log.d("cf","url = " + urlPostJaFez + valores.toString());
        Log.d("pt","url = " + urlPostJaFez + valores.toString());
        try {

            String response = ConexaoOkHttpClient.executaHttpPost(urlPostJaFez, body);
            String respostaServidor = response.toString();
            int resultado = 0;
            Log.i("cf", "resposta = " + respostaServidor);
            Log.d("urlJaFezFinalizarEnd","resposta = " + respostaServidor);
            respostaServidor = respostaServidor.replaceAll("\r", "");
            respostaServidor=respostaServidor.replaceAll("\t","");
            respostaServidor = respostaServidor.replaceAll("\n", "");
            Log.i("cf", "resposta = " + respostaServidor);
            int tamanho = respostaServidor.length();
            Log.i("cf", "resposta sem espaço = " + respostaServidor);
            // Same parsing as the close request: after line breaks and tabs are stripped, a reply
            // under three characters is reduced to digits and 1 means success.
            if (tamanho < 3) {
                Log.d("cf","  entrou < 3 ");
                respostaServidor = respostaServidor.replaceAll("[\\D]", "");
                resultado = Integer.parseInt(respostaServidor);
                Log.i("pt","resposta inteiro = "+resultado);
                    //resposta do servidor = 1 é porque deu certo
                    if (resultado == 1) {
                        Log.d("cf", " informou servidor  ");
                        tudoCerto = true;
                    }
            }else{
                //verifcar se foi problema de token.
                Log.d("urlJaFezFinalizarEnd", "vai fazer o split para validar se foi o token q deu errado.");
                // Only the second ';'-separated part is compared with "tokeninvalido", exactly and
                // without trimming.
                String []respostaFragmentada = respostaServidor.split(";");

                if(respostaFragmentada.length > 1 ){
                    String resposta = respostaFragmentada[0];
                    String validacaoTokenAcesso = respostaFragmentada[1];
                    Log.d("urlJaFezFinalizarEnd"," resposta " + resposta + " | validacaoTokenAcesso = "  + validacaoTokenAcesso);
                    if("tokeninvalido".equals(validacaoTokenAcesso)){
                        Log.d("urlJaFezFinalizarEnd","Vai deixar OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }

            }

        } catch (Exception e) {


            Log.i("pt", "erro = " + e);
            Log.i("erro", "erro = " + e);

        }

        return tudoCerto;
    }

    /**
     * Confirms an address without protocol, reason or distance, posting to a different endpoint
     * than the protocol variant.
     */
    public boolean  httpClienteConfirmarServicoJaFez(String idS, String idEnd,String entreguePara,String horaFinalizar,String laString,String loString){

        Log.d("se","ENTROU NO :: httpClienteConfirmarServicoJaFez()");
        Log.d("pt"," entrege para sem protocolo " + entreguePara);
        Log.d("pt"," vai buscar url ");
        String idMotoboy = "";
        ControleDadosMotoboy controleDadosMotoboy = new ControleDadosMotoboy(contexto);
        idMotoboy = controleDadosMotoboy.retornaIdMotoboy();
        Log.d("pt",idMotoboy);

        Url urlServidor = new Url();
        String urlPost = urlServidor.getUrlPostRealizou();
        Log.d("urlPostRealizou", "urlPostRealizou 5");
        Log.d("pt", "SERVICO jaFez 5");
        String token = "";
        String tokenAut = "";
        token = Util.tokenPost(contexto);
        tokenAut = Util.tokenAutencationProf(contexto);

        List<NameValuePair> valores = new ArrayList<NameValuePair>();

        valores.add(new BasicNameValuePair("id", idMotoboy));
        valores.add(new BasicNameValuePair("idServico", idS));
        valores.add(new BasicNameValuePair("idEndereco", idEnd));
        valores.add(new BasicNameValuePair("horaEntregue", horaFinalizar));
        valores.add(new BasicNameValuePair("entreguePara", entreguePara));
        valores.add(new BasicNameValuePair("finalizar", "S"));
        valores.add(new BasicNameValuePair("la", laString));
        valores.add(new BasicNameValuePair("lo", loString));
        valores.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        boolean tudoCerto = false;

        FormBody.Builder httpBuilder = new FormBody.Builder()
                .add("id", idMotoboy)
                .add("idServico", idS)
                .add("idEndereco", idEnd)
                .add("horaEntregue", horaFinalizar)
                .add("entreguePara", entreguePara)
                .add("finalizar", "S")
                .add("la", laString)
                .add("lo", loString)
                .add("token", token)
                .add("idMotoboy", idMotoboy)
                .add("tokenAut", tokenAut);

        FormBody body = httpBuilder.build();
        Log.d("pt","url = " + urlPost + valores.toString());
        try {

            // Unlike the two methods above, line breaks and tabs are not stripped, so the length
            // check sees the raw reply: "1\n" has length 2 and is parsed, while "1\r\n" has length
            // 3 and gives false.
            String response = ConexaoOkHttpClient.executaHttpPost(urlPost, body);
            String respostaServidor = response.toString();
                int resultado = 0;

                Log.i("pt", "resposta aqui = " + respostaServidor);
                int tamanho = respostaServidor.length();
                Log.i("pt", "resposta sem espaço aqui = " + respostaServidor);

                // The token check runs before the result check and looks at every ';' part after
                // trimming, so "tokeninvalido" in any position stops the background service.
                String []respostaFragmentada = respostaServidor.split(";");
                Log.d("urlPostRealizou"," respostaFragmentada.length = " + respostaFragmentada.length);
                if(respostaFragmentada.length > 1 ){
                    for( int x = 0 ; x< respostaFragmentada.length ; x++){
                        Log.d("urlPostRealizou"," value = " + respostaFragmentada[x]);
                        String respTratada = respostaFragmentada[x].trim();
                        if(respTratada.equals("tokeninvalido")){
                            Log.d("urlPostRealizou"," value = " + respostaFragmentada[x]);
                            Log.d("urlPostRealizou"," vai alterar status para OF");
                            Util.stopServicoFundoOff(contexto);
                        }
                    }
                }

                // A short reply with no digits leaves an empty string whose parse throws; the
                // catch below then leaves the result false.
                if (tamanho < 3) {
                    Log.d("pt","  entrou < 3 ");

                    respostaServidor = respostaServidor.replaceAll("[\\D]", "");
                    resultado = Integer.parseInt(respostaServidor);
                    Log.i("pt","resposta inteiro = "+resultado);
                    //resposta do servidor = 1 é porque deu certo
                    if (resultado == 1){

                        Log.d("pt"," informou servidor  ");
                        tudoCerto = true;
                    }

                }

        } catch (Exception e) {


            Log.i("erro", "erro = " + e);

        }

        return tudoCerto;
    }

    /**
     * Marks one address as confirmed by the server with 'S'; the row then drops out of the pending
     * query in entregarEndereco. Returns the update helper's result.
     */
    public boolean alterarEntregueServidor(String idS, String idEnd){

        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        String camposAlterar = "entregueServidor = 'S'";
        String tabelaAlterar = "endereco";
        String whereAlterar = "idServico = " + literal(idS) + " and idEndereco = " + literal(idEnd) + " ";
        return updateGenerico.update(camposAlterar, tabelaAlterar, whereAlterar);

    }

    //se a opcao for so entregar e entregou todos os produtos deste servico deleta o servico
    public boolean saberSeEraSoEntregar(String idServico, String idEndereco){

        // Starts as true, so every path that does not reach the delete returns true; only a delete
        // attempt can make it false.
        boolean deletouBanco = true;
        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        String campo = "opcao";
        String tabela = "endereco";
        String where = "idServico = " + literal(idServico) + " and idEndereco = " + literal(idEndereco) + " ";
        String opcao = selectGenerico.selectCampoTabela(campo, tabela, where);
        Log.d("ee", "opcao = " + opcao);
        // Options "S", "" and "0" count as delivery only; any other value, "R" included, skips the
        // check and returns true.
        if("S".equals(opcao) || "".equals(opcao) || "0".equals(opcao)){
            Log.d("ee", "opcao = so entregar verificar se tem mais endereços para entrega");
            String campoIdEndereco = "idEndereco";
            // Looks for a delivery address ('E') of the service still without server confirmation;
            // an empty or null answer means none is left.
            String where2 = "idServico =" + literal(idServico) + " and entregueServidor is null and tipo = 'E' ";
            String proximoEnderecoEntregar = selectGenerico.selectCampoTabela(campoIdEndereco, tabela, where2);
            Log.d("ee", "entregueServidor = " + proximoEnderecoEntregar);

            if("".equals(proximoEnderecoEntregar) || proximoEnderecoEntregar == null ) {
                Log.d("ee", "nao tem mais endereço para entregar deste serviço");
                // Even with no delivery left, the service is kept while a collection address ('C')
                // has no coletadoServidor mark.
                String whereColeta ="idServico =" + literal(idServico) + " and coletadoServidor is null and tipo = 'C' ";
                String proximoEnderecoColeta = selectGenerico.selectCampoTabela(campoIdEndereco, tabela, whereColeta);

                if("".equals(proximoEnderecoColeta) || proximoEnderecoColeta == null ) {

                    Log.d("ee","nem para coletar vai deletar");
                    DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
                    // Deletes the service's local data only when neither a delivery nor a
                    // collection is pending, and returns that delete's result.
                    deletouBanco = deletarEntregaBanco.deletarEntregaBanco(idServico);
                    if(deletouBanco){
                        Log.d("ee","deletou");
                    }
                    else {
                        Log.d("ee","nao deletou");
                    }
                }
            }
        }else if("R".equals(opcao)){
            Log.d("ee", "opcao = R ou S ");
        }
        else{
            Log.d("ee", "opcao = R ou S ");
        }

        return deletouBanco;
    }

    //pode finalizar, exceto se o botao acertar estiver ligado e a opcao for receber (R ou T).
    public boolean saberSePodeFinalizarEnderecoQuandoTemMenuAcertar(String idServico){

        // Defaults to true, so with the adjust button off (anything but exactly "S") the service
        // may always be deleted.
        boolean finalizar = true;
        ConfiguracaAcertar configAcertar = new ConfiguracaAcertar(contexto);
        String botaoAcertar = configAcertar.getBotaoAcertar();
        Log.d("ee","botao acertar = " +botaoAcertar);
        if("S".equals(botaoAcertar)){

            SelectGenerico selectGenerico = new SelectGenerico(contexto);

            String campo = "opcao";
            String tabela = "endereco";
            // The where clause filters only by idServico, so the opcao read is that of one row of
            // the service as returned by the select helper.
            String where = "idServico = " + literal(idServico) + " ";
            Log.d("ee", "buscar opcao banco.----------- ");
            String opcao = selectGenerico.selectCampoTabela(campo, tabela, where);
            Log.d("ee","opcao = "+opcao);
            // Options "R" and "T" keep the data for the adjust flow; the caller then tags the
            // addresses with '9' instead of deleting.
            if("R".equals(opcao) || "T".equals(opcao)){
                finalizar = false;
                Log.d("ee", "opcao = receber ");
            }else{
                Log.d("ee", "opcao = S ou vazio ");
            }
        }

        return  finalizar;
    }

    //se o botao acertar estiver ligado retorna a opcao do endereco, senao retorna "0"
    public String saberSeEntregaFarmacia(String idServico){

        // "0" is returned whenever the adjust button is not exactly "S"; otherwise the service's
        // opcao value as the select helper returns it.
        String opcao = "0";
        ConfiguracaAcertar configAcertar = new ConfiguracaAcertar(contexto);
        String botaoAcertar = configAcertar.getBotaoAcertar();
        Log.d("cf","botao acertar = " +botaoAcertar);
        if("S".equals(botaoAcertar)){


            SelectGenerico selectGenerico = new SelectGenerico(contexto);
            String campo = "opcao";
            String tabela = "endereco";
            String where = "idServico = " + literal(idServico) + " ";
            Log.d("cf", "buscar opcao banco.----------- ");
            opcao = selectGenerico.selectCampoTabela(campo, tabela, where);
            Log.d("cf","opcao = "+opcao);
        }

        return  opcao;
    }

    //se finalizou a entrega da corrida de mototaxi deleta o serviço do banco
    public boolean seCorridaMototaxiDeletarBanco(String idServico){

        // Returns the delete result for a mototaxi service and true for any other service, so
        // false only means a failed delete.
        boolean resposta = false;

        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        String campo = "mototaxi";
        String tabela = "entrega";
        String where = "idServico = " + literal(idServico) + " ";
        String mototaxi = selectGenerico.selectCampoTabela(campo, tabela, where);
        Log.d("pt", "mototaxi = " + mototaxi);
        // Only the exact value "S" in the mototaxi column triggers the delete; empty or null
        // values count as not mototaxi.
        if("S".equals(mototaxi)){
            Log.d("pt", "vai deletar entrega banco");
            DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
            resposta = deletarEntregaBanco.deletarEntregaBanco(idServico);
            if(resposta){
                Log.d("pt","deletou");
            }
            else {
                Log.d("pt","nao deletou");
            }
        }
        else{
            Log.d("pt", "nao era corrida mototaxi");
            resposta = true;
        }
        return resposta;
    }
}//fim da classe

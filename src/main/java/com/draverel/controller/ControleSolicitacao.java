/*
 * Handles a courier's answers to service requests, mixing local SQLite updates with calls to the
 * server. Accepting sends a GET whose XML reply decides whether this courier was first: if so the
 * service is saved and a notification shown, if not the local copy is deleted. Rejecting has two
 * steps: rejeitarSolicitacao only marks the local row with mototaxiStatus 'N', and
 * rejeitarSolicitacaoService later finds that row, posts the refusal and deletes the row once the
 * server answers 1. Quotes and refusals are posted as forms, and replies shorter than three
 * characters are read as numeric codes. Certain replies stop the background service when the
 * session token is refused.
 */
package com.draverel.controller;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.draverel.buscarEntrega.BuscarEntrega;
import com.draverel.buscarEntrega.LerXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.configuracao.NomeBotao;
import com.draverel.dao.DeletarEntregaBanco;
import com.draverel.dao.SelectGenerico;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;
import com.draverel.notificacao.NotificacaoCorridaMototaxi;
import com.draverel.notificacao.NotificacaoEntrega;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Holds only the context, and every method builds its own helpers, so instances carry no other
 * state between calls.
 */
public class ControleSolicitacao {

    Context contexto;

    public ControleSolicitacao(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Marks the local entrega row as refused without contacting the server and returns the
     * update's result. The 'N' status is what rejeitarSolicitacaoService selects on to send the
     * refusal later.
     */
    public boolean rejeitarSolicitacao(String idServico) {

        UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
        boolean update;
        Log.d("sn", "sql para rejeitar");

        String set = "mototaxiStatus = 'N', statusApp = 'AC' ";

        // sqlEscapeString wraps the id in single quotes and doubles any inner quote, so an id of
        // 12 gives the condition idServico= '12'.
        update = updateGenerico.update(set, "entrega", "idServico= " + DatabaseUtils.sqlEscapeString(idServico));
        if (update) {
            Log.d("sn", "rejeitou banco");
        } else {
            Log.d("sn", "erro ao rejeitar banco");
        }

        return update;
    }


    /**
     * Returns the same codes as httpVerificarSeAlguemAceitou.
     */
    public int aceitarSolicitacao(String idServico) {
        Log.d("sn", "chegou no controleSolicitacao ");
        return httpVerificarSeAlguemAceitou(idServico);
    }


    /**
     * Tells the server this courier accepts (status=S) and returns a code. 1 means the service was
     * saved as first responder. 2 means someone else got it or the token check failed. 4 means a
     * server message was stored for display. 3 means a network or parse error. 0 means the service
     * was closed for this courier but saving it locally failed.
     */
    public int httpVerificarSeAlguemAceitou(String idServico) {
        int retorno = 0;

        Log.d("sn", "vai executar url ");
        Url url = new Url();
        Log.d("sn", "instanciou ");

        String idMotoboy = new ControleDadosMotoboy(contexto).retornaIdMotoboy();

        String endereco = url.getUrlPostResponderSimServico();

        Log.d("urlPostResponderSimSer", "urlPostResponderSimSer 2");

        String tokenAut = Util.tokenAutencationProf(contexto);
        // All parameters travel in the query string of a GET request.
        String urlBuscarEntrega = endereco + "?idMotoboy=" + idMotoboy + "&idServico=" + idServico + "&status=S" + "&tokenAut=" + tokenAut + "&aceitarOnline=S";
        Log.d("sn", "urlBuscarEntrega == " + endereco);

        Document documentoXml = null;

        Log.d("sn", "INICIOU 1 ");

        Log.d("sn", "---- url = " + endereco);

        try {
            URL urlHttp = new URL(urlBuscarEntrega);

            Log.d("sn", "instaciou ");
            String temHttps = url.getTemHttps();

            // Only the exact value N selects the plain connection; any other value, null included,
            // takes the TLS branch.
            if ("N".equals(temHttps)) { //se não for https
                URLConnection httpConnection = urlHttp
                        .openConnection();
                Log.d("sn", "1" + " temhttps = " + temHttps);
                Log.d("sn", "2");
                // Each wait may last up to 59 seconds, and Android forbids network calls on the
                // main thread, so callers must run this in the background.
                httpConnection.setConnectTimeout(59000);
                Log.d("sn", "3");
                httpConnection.setReadTimeout(59000);
                Log.d("sn", "4");

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                DocumentBuilder db = factory
                        .newDocumentBuilder();

                Log.i("sn", "lx 1 ");

                // getInputStream opens the connection and the parser reads the whole reply.
                // normalize then merges adjacent text nodes, so later reads see one text value per
                // element.
                documentoXml = db.parse(new InputSource(httpConnection.getInputStream()));
                Log.i("sn", "lx 2 ");
                documentoXml.getDocumentElement().normalize();
                Log.i("sn", "lx 3 ");

            } else {
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory
                        .getDefault();
                HttpsURLConnection httpsconnection;
                httpsconnection = (HttpsURLConnection) urlHttp
                        .openConnection();
                // A TLS context initialised with null key and trust managers falls back to the
                // platform defaults.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                httpsconnection.setSSLSocketFactory(sc.getSocketFactory());

                Log.d("sn", "1" + " temhttps = " + temHttps);
                Log.d("sn", "2");
                httpsconnection.setConnectTimeout(59000);
                Log.d("sn", "3");
                httpsconnection.setReadTimeout(59000);
                Log.d("sn", "4");

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                DocumentBuilder db = factory
                        .newDocumentBuilder();

                Log.i("sn", "lx 1 ");

                documentoXml = db.parse(new InputSource(httpsconnection.getInputStream()));
                Log.i("sn", "lx 2 ");
                documentoXml.getDocumentElement().normalize();
                Log.i("sn", "lx 3 ");
            }

            ServicoXml servicoXml;
            LerXml lerXml = new LerXml(contexto);
            Log.i("lx", "documentoXml =  " + documentoXml);


            // Only a true result lets the reply be read as a service; otherwise the local entry is
            // dropped and 2 is returned.
            Boolean validadorToken = Util.lerXMLTokenInvalido(documentoXml, contexto);
            Log.d("urlPostResponderSimSer", "validadorToken = " + validadorToken);
            if (validadorToken) {
                servicoXml = new ServicoXml();
                servicoXml = lerXml.lerXmlServico(documentoXml);
                Log.d("sn", "cotacao = " + servicoXml.getCotacao() + " id = " + servicoXml.getId());
                // A cotacao of fechado is treated as this acceptance having come first.
                if ("fechado".equals(servicoXml.getCotacao())) {
                    Log.d("se", "ok, foi o primeiro a responder");
                    BuscarEntrega buscarEntrega = new BuscarEntrega(contexto);

                    // The code becomes 1 only if the service is saved, and the status update and
                    // notification run only in that case.
                    if (buscarEntrega.salvarEntregaBanco(documentoXml, servicoXml)) {
                        retorno = 1;
                        // A mototaxi ride gets statusApp 'M'. A delivery has both status columns
                        // cleared, which undoes any earlier mark from rejeitarSolicitacao. Both
                        // updates key on the id read from the XML, not the idServico argument.
                        if ("S".equals(servicoXml.getMototaxi())) {
                            new UpdateGenerico(contexto).update("statusApp = 'M'", "entrega", "idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ");
                            Log.d("sn", "É Corrida de mototaxi notificar ");
                            NotificacaoCorridaMototaxi.notCorridaMototaxi("Corrida para você", "Parabéns você foi o primeiro a aceitar a corrida", contexto);
                        } else {
                            new UpdateGenerico(contexto).update("statusApp = null, mototaxiStatus = null", "entrega", "idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ");
                            Log.d("sn", "é entrega notificar ");
                            NotificacaoEntrega.notEntrega(new NomeBotao(contexto).getTituloNotificacao(), " Parabéns você foi o primeiro", servicoXml.getId(), "N", 1, "S", contexto);
                        }
                    }
                } else {
                    retorno = 2;
                    // Server text other than 0 is kept in shared preferences under mensagemCotacao
                    // and raises the code from 2 to 4. If reading the text throws, the code stays
                    // 2.
                    int lerMensagem = 0;
                    try {
                        String mensagem = Util.leXmlTexto(documentoXml);
                        if (!mensagem.equals("0")) {
                            Util.setSharedPreferences("mensagemCotacao", mensagem, contexto);
                            lerMensagem = 4;
                        }
                    } catch (Exception ex) {
                    }
                    if (lerMensagem == 4) {
                        retorno = lerMensagem;
                    }

                    Log.d("se", "não foi o primeiro a responder");
                    // Losing the race deletes the local copy stored under the argument id.
                    DeletarEntregaBanco deletarBanco = new DeletarEntregaBanco(contexto);
                    deletarBanco.deletarEntregaBanco(idServico);
                }

            } else {
                retorno = 2;
                Log.d("urlPostResponderSimSer", "caiu no else então matar servico de fundo");
                DeletarEntregaBanco deletarBanco = new DeletarEntregaBanco(contexto);
                deletarBanco.deletarEntregaBanco(idServico);

            }

        } catch (Exception erro) {

            // Any failure, including a bad URL, a timeout or malformed XML, maps to 3.
            retorno = 3;
            Log.d("se", "erro buscar entrega = " + " " + erro.getMessage());
        }

        return retorno;
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread. The
     * application context keeps the toast from holding on to an activity.
     */
    public void toast(String texto) {
        Toast.makeText(contexto.getApplicationContext(),
                texto,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Posts this courier's quote (valor) and question for a service. Returns the numeric code of a
     * short reply, or 0 for a long reply or any error.
     */
    public int httpEnviarCotacaoCliente(String idServico, String valor, String duvida) {
        int resultado = 0;
        String retorno = null;

        Log.d("sn", "vai executar url ");
        Url url = new Url();

        String idMotoboy = new ControleDadosMotoboy(contexto).retornaIdMotoboy();

        try {
            // The question is percent-encoded here and added with addEncoded below, so it is sent
            // encoded exactly once. FormBody encodes the other fields itself.
            duvida = URLEncoder.encode(duvida, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ControleSolicitacao.class.getName()).log(Level.SEVERE, null, ex);
        }


        String urlHttp = url.getUrlPostResponderCotacaoCliente();
        Log.d("urlPostResponderCotacao", "urlPostResponderCotacao 1");


        Log.d("sn", "OPA VAI EXECUTAR URL CLIENTE");
        String tokenAut = Util.tokenAutencationProf(contexto);
        // This list mirrors the form fields for the log line; the FormBody is what gets sent.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        nameValuePairs.add(new BasicNameValuePair("idServico", idServico));
        nameValuePairs.add(new BasicNameValuePair("valor", valor));
        nameValuePairs.add(new BasicNameValuePair("duvida", duvida));

        FormBody requestBody = new FormBody.Builder()
                .add("idMotoboy", idMotoboy)
                .add("idServico", idServico)
                .add("valor", valor)
                .addEncoded("duvida", duvida)
                .add("tokenAut", tokenAut)
                .build();

        Log.d("sn", "url = " + urlHttp + nameValuePairs.toString());
        try {
            retorno = ConexaoOkHttpClient.executaHttpPost(urlHttp, requestBody).toString();
            Log.i("sn", "resposta = " + retorno);
            Log.d("urlPostResponderCotacao", "resposta = " + retorno);

            int numerocaracteres = retorno.length();
            Log.d("sn", "n caracteres = " + numerocaracteres);

            Log.i("sn", "resposta sem espaço = " + retorno);

            // A reply under three characters is a code with its non-digits stripped, so 1 followed
            // by a newline gives 1. An empty result throws NumberFormatException, which is caught
            // below and leaves 0.
            if (numerocaracteres < 3) {
                String apenasNumeros = retorno.replaceAll("[\\D]", "");
                resultado = Integer.parseInt(apenasNumeros);
            } else {
                // Longer replies are read as answer;token status, so a reply of ok;tokeninvalido
                // stops the background service. resultado stays 0 on this path.
                String arrayResposta[] =  retorno.split(";");
                if (arrayResposta.length>1){
                    String resposta = arrayResposta[0];
                    String validacaoTokenAcesso = arrayResposta[1];

                    Log.d("urlPostResponderCotacao", " resposta "+resposta+" | validacaoTokenAcesso = "+validacaoTokenAcesso);


                    if ("tokeninvalido".equals(validacaoTokenAcesso)) {
                        Log.d("urlPostResponderCotacao", "Vai deixar OF");
                        Util.stopServicoFundoOff(contexto);
                    }
                }

            }
        } catch (Exception e) {
            Log.i("sn", "erro = " + e);
        }
        return resultado;
    }

    /**
     * Posts a refusal with a reason to the same endpoint as acceptance, with status=N, the post
     * token and the auth token. Returns the short reply's digits as a number, or 0.
     */
    public int httpRejeitarCotacaoCliente(String idServico, String motivo) {
        int resultado = 0;
        String retorno = null;

        Log.d("sn", "vai executar url rejeitar cotacao Cliente ");
        Url url = new Url();

        String idMotoboy = new ControleDadosMotoboy(contexto).retornaIdMotoboy();
        try {
            // Encoded here and added with addEncoded, in the same way as the question in
            // httpEnviarCotacaoCliente.
            motivo = URLEncoder.encode(motivo, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ControleSolicitacao.class.getName()).log(Level.SEVERE, null, ex);
        }
        String urlHttp = url.getUrlPostResponderSimServico();
        Log.d("urlPostResponderSimSer", "urlPostResponderSimSer 3");


        Log.d("sn", "INICIOU 2 ");
        String token = Util.tokenPost(contexto);
        String tokenAut = Util.tokenAutencationProf(contexto);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        nameValuePairs.add(new BasicNameValuePair("idServico", idServico));
        nameValuePairs.add(new BasicNameValuePair("status", "N"));
        nameValuePairs.add(new BasicNameValuePair("motivo", motivo));

        FormBody requestBody = new FormBody.Builder()
                .add("idMotoboy", idMotoboy)
                .add("idServico", idServico)
                .add("status", "N")
                .addEncoded("motivo", motivo)
                .add("token", token)
                .add("tokenAut", tokenAut)
                .build();

        Log.d("sn", "url = " + urlHttp + nameValuePairs.toString());

        try {
            retorno = ConexaoOkHttpClient.executaHttpPost(urlHttp, requestBody).toString();
            Log.i("sn", "resposta = " + retorno);

            int numerocaracteres = retorno.length();
            Log.d("sn", "n caracteres = " + numerocaracteres);

            Log.i("sn", "resposta sem espaço = " + retorno);

            // An exact reply of 3 stops the background service, and because it is also short it is
            // returned as 3.
            if (retorno.equals("3")) {
                Log.d("urlPostResponderSimSer", "Vai deixar OF");
                Util.stopServicoFundoOff(contexto);
            }

            if (numerocaracteres < 3) {

                String apenasNumeros = retorno.replaceAll("[\\D]", "");

                resultado = Integer.parseInt(apenasNumeros);
            }


        } catch (Exception e) {
            Log.i("sn", "erro = " + e);
        }
        return resultado;
    }

    /**
     * Finds a row marked by rejeitarSolicitacao and sends its refusal. Returns true when there is
     * nothing to send; otherwise returns whether the server accepted and the row was deleted.
     */
    public boolean rejeitarSolicitacaoService() {
        boolean resultado;
        String idServico = new SelectGenerico(contexto).selectCampoTabela("idServico", "entrega", " mototaxiStatus = 'N' ");
        Log.d("se", "idServico para rejeitar = " + idServico);
        // An empty string means no marked row, and that counts as success.
        if (!"".equals(idServico)) {
            Log.d("se", "vai rejeitar ");
            resultado = httpClienteAceitarSolicitacaoServico(idServico, "N");
        } else {
            Log.d("se", "não tem serviço para responder ");
            resultado = true;
        }
        return resultado;
    }

    /**
     * Sends a yes or no answer for a service and deletes its local row when the server replies 1.
     * Returns true only after both steps. Both arguments are trimmed before the try block, so
     * neither may be null.
     */
    public boolean httpClienteAceitarSolicitacaoServico(String idServico, String statusSolicitacaoServico) {
        statusSolicitacaoServico = statusSolicitacaoServico.trim();
        idServico = idServico.trim();
        Log.d("se", "responder solicitacao " + idServico + " status = " + statusSolicitacaoServico);
        String resultadoFinal = null;
        boolean enviado = false;

        String idMotoboy = new ControleDadosMotoboy(contexto).retornaIdMotoboy();


        Url url = new Url();
        String urlHttp = url.getUrlPostResponderSimServico();
        Log.d("urlPostResponderSimSer", "urlPostResponderSimSer 4");

        String token = Util.tokenPost(contexto);
        String tokenAut = Util.tokenAutencationProf(contexto);

        Log.d("sn", "INICIOU 3 ");


        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idMotoboy", idMotoboy));
        nameValuePairs.add(new BasicNameValuePair("idServico", idServico));
        nameValuePairs.add(new BasicNameValuePair("status", statusSolicitacaoServico));

        FormBody requestBody = new FormBody.Builder()
                .add("idMotoboy", idMotoboy)
                .add("idServico", idServico)
                .add("status", statusSolicitacaoServico)
                .add("token", token)
                .add("tokenAut", tokenAut)
                .build();

        Log.d("se", "url = " + urlHttp + nameValuePairs.toString());

        try {
            resultadoFinal = ConexaoOkHttpClient.executaHttpPost(urlHttp, requestBody).toString();
            Log.d("se", "resposta = " + resultadoFinal);

            int numerocaracteres = resultadoFinal.length();
            Log.d("se", "numerocaracteres = " + numerocaracteres);

            // A reply of 3 stops the background service and then parses to 3, so the method
            // returns false and keeps the row.
            if (resultadoFinal.equals("3")) {
                Log.d("urlPostResponderSimSer", "Vai deixar OF");
                Util.stopServicoFundoOff(contexto);
            }

            // A reply of 1 plus a newline is two characters, strips to 1 and triggers the delete.
            // A 0 or 2 leaves the row so rejeitarSolicitacaoService can find it again.
            if (numerocaracteres < 3) {
                resultadoFinal = resultadoFinal.replaceAll("[\\D]", "");
                int verifica = Integer.parseInt(resultadoFinal);
                if (verifica == 1) {
                    Log.d("se", "ok respondeu com sucesso ");
                    DeletarEntregaBanco deletarBanco = new DeletarEntregaBanco(contexto);
                    enviado = deletarBanco.deletarEntregaBanco(idServico);
                    if (enviado) {
                        Log.d("se", "deletou entrega no banco ");
                    } else {
                        Log.d("se", "não deletou entrega no banco erro ");
                    }
                } else {
                    Log.d("se", "ocorreu algum erro vai refazer ");
                }
            } else {
                Log.d("se", "ocorreu algum erro ");
            }


        } catch (Exception e) {
            Log.i("erro", "erro = " + e);
        }

        return enviado;
    }


}

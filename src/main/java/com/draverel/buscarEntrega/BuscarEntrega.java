/*
 * Polls a delivery server for work and messages meant for the signed-in courier, and applies each
 * reply to the local SQLite store, notifications and preferences. buscaEntrega builds a GET URL
 * from the courier id, position, status and device data. It parses the XML reply and branches on
 * the service's cotacao field: "fechado" stores a job, "solicitacao" stores and announces a
 * request, and any other value is read as a message dispatched by its identificacao. Most message
 * branches act locally first and then acknowledge the message id to the server, returning that
 * acknowledgement. salvarEntregaBanco inserts a new job with its addresses, or updates an existing
 * one and prunes address rows missing from the reply.
 */
package com.draverel.buscarEntrega;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.configuracao.NomeBotao;
import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.controller.ControleConfiguracaoGeral;
import com.draverel.controller.ControleDadosMotoboy;
import com.draverel.dao.BancoEndereco;
import com.draverel.dao.BancoEntrega;
import com.draverel.dao.BancoLigacoes;
import com.draverel.dao.BancoMensagem;
import com.draverel.dao.DeletarEntregaBanco;
import com.draverel.dao.DeletarGenerico;
import com.draverel.dao.RotaServicoDB;
import com.draverel.dao.SelectGenerico;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.GravaPreferencias;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.Url;
import com.draverel.notificacao.NotificacaoCorridaMototaxi;
import com.draverel.notificacao.NotificacaoEntrega;
import com.draverel.notificacao.NotificacaoMsgInfo;
import com.draverel.notificacao.NotificacaoSolicitacaoNova;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Every helper is created per call from the stored Context, so an instance carries no state
 * between polls except la and lo.
 */
public class BuscarEntrega {

    /**
     * Static, so it is shared by every instance. Each poll resets it to "", and only the fechado,
     * solicitacao, deletarEntrega, deletarTodasEntrega and msgInfo branches set it to "S". A
     * second instance polling at the same time overwrites the value.
     */
    public static String RETORNOUENTREGAMSG;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    Context contexto;
    /**
     * Copied from the buscaEntrega arguments and concatenated into the query string; a null Double
     * is written as the text "null".
     */
    Double la, lo;

    /**
     * The Context is used to open motoboyM.db, read and write preferences, post notifications and
     * build every DAO in this class.
     */
    public BuscarEntrega(Context contexto) {

        this.contexto = contexto;

    }

    /**
     * Returns true without any request when the status is "OFC" or the stored courier id is not
     * above zero. Returns false when any exception reaches the catch, including timeouts, XML
     * errors and a non-numeric id. Otherwise it returns the result of the branch taken, or true
     * when that branch sets no result. In most message branches the result is the server
     * acknowledgement, not the local outcome.
     */
    public boolean buscaEntrega(Double lat, Double lon, String statusInternet) {
        String ligacaoId = "";
        RETORNOUENTREGAMSG = "";
        // Added at the very end of dadosPreferences, straight after the battery number, with no
        // separator added here.
        String tokenSolicitacao = Util.token(contexto);
        Log.d("se", "TOKENNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN ");

        // Only element 0, the pending call id, is used; it is deleted once a reply passes the
        // token check. This read and the log below sit before the try block, so an exception here
        // reaches the caller instead of becoming a false return.
        String[] retorno = new BancoLigacoes(contexto).buscaLigacaoBanco();
        Log.d("se", "buscou ligação banco kkk 999999 ---......... " + retorno[0] + " - " + retorno[1]);
        if (retorno[0] != null && !"".equals(retorno[0])) {
            ligacaoId = retorno[0];
            Log.d("se", "tem ligação para enviar " + ligacaoId + "  ");
        }

        // Encodes the value as a query parameter, so "4G ok" becomes "4G+ok". Java always supports
        // UTF-8, so the catch only logs and would keep the raw value.
        try {
            statusInternet = URLEncoder.encode(statusInternet, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(BuscarEntrega.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Stored in fields rather than locals, so the last coordinates remain on the instance
        // after the call.
        la = lat;
        lo = lon;
        Log.d("se", "dentro da classe buscarEntrega " + la + "  " + lo);
        // The status is read from the local courier data and is also sent to the server as
        // statusNovo.
        String statusMotoboy = new ControleDadosMotoboy(contexto).buscaStatusMotoboy();
        Log.d("se", "status do profissional " + statusMotoboy);
        if (!"OFC".equals(statusMotoboy)) {
            try {
                Log.d("se", "vai buscar xml statusinternet = " + statusInternet);
                Url servicoUrl = new Url();
                // buscarIdMotoboyBanco yields "0" when the table is empty or unreadable. A
                // non-numeric value makes parseInt throw NumberFormatException, which the outer
                // catch turns into false.
                String idMo = buscarIdMotoboyBanco();
                int idMotoboy = Integer.parseInt(idMo);
                Log.i("se", "idMotoboyInt = " + idMotoboy);
                // An id of 0 or less skips the request entirely and returns true at the else
                // below.
                if (idMotoboy > 0) {
                    Log.i("se", "idMotoboyInt maior que zero " + idMotoboy);

                    String url = servicoUrl.getUrlPostEntregasAbertas();

                    Log.d("PRIN", "VAI NO PRINCIPAL 3");

                    Log.d("urlPostEntregasAbertas", "urlPostEntregasAbertas 1");

                    ConfiguracaoCliente configCliente = new ConfiguracaoCliente();
                    String versaoApp = configCliente.getVersaoApp();

                    GravaPreferencias gravaPreferenciasCelular = new GravaPreferencias(contexto);
                    // Whatever is stored under "ativo" is sent unchanged. An "ativarProf" message
                    // handled by this same method rewrites it, so the change shows up on the next
                    // poll.
                    String ativo = gravaPreferenciasCelular.RecuperaPreferencias("ativo");
                    Log.d("ss", "ativoInativo = " + ativo + " status " + statusMotoboy);

                    // A stored service URL replaces the default endpoint unless the value is empty
                    // or the literal text "urlService".
                    String surlService = gravaPreferenciasCelular.RecuperaPreferencias("urlService");
                    Log.d("se", "urlService = " + surlService);
                    String urlService = "N";
                    // The empty branch keeps the default endpoint and leaves urlService as "N".
                    if ("urlService".equals(surlService) || "".equals(surlService)) {

                    } else {
                        urlService = "S";
                        url = surlService;
                    }

                    Log.d("se", "surlService 3 =  "+ surlService);
                    Log.d("cf", "1 - urlBuscarEntrega =  "+ url);

                    // An override URL gets its parameters joined with "&", so it must already
                    // contain a "?". The default endpoint gets "?" first, as in
                    // ".../x?id=12&la=...".
                    if ("S".equals(urlService)) {
                        url = url + "&id=" + idMo + "&la=" + la + "&lo=" + lo + "&statusNovo=" + statusMotoboy + "&statusInternet=" + statusInternet + "&versao=" + versaoApp + "&ativo=" + ativo;
                    } else {
                        url = url + "?id=" + idMo + "&la=" + la + "&lo=" + lo + "&statusNovo=" + statusMotoboy + "&statusInternet=" + statusInternet + "&versao=" + versaoApp + "&ativo=" + ativo;
                    }

                    // buscar porcentagem de bateria do celular
                    int valorPorcentagemBateria = Util.getBateriaPorcentagem(contexto);

                    // rId and bat come from stored preferences, while nb is the battery percentage
                    // read live just above.
                    String dadosPreferences = "&rId=" + gravaPreferenciasCelular.RecuperaPreferencias("registroId") + "&bat=" + gravaPreferenciasCelular.RecuperaPreferencias("bateria") + "&nb=" + valorPorcentagemBateria + tokenSolicitacao;

                    url = url + dadosPreferences;
                    // somente o endereço base, sem os parâmetros com token
                    Log.d("se", "url ===== " + url.split("\\?")[0]);

                    // An empty authentication token leaves out both tokenAut and the repeated
                    // idMotoboy parameter.
                    String tokenAutenticacao = Util.tokenAutencationProf(contexto);
                    if (!"".equals(tokenAutenticacao)) {
                        url = url + "&tokenAut=" + tokenAutenticacao + "&idMotoboy=" + idMo;
                    }

                    url = url + "&naoAlterarStatus=S";
                    Log.d("urlPostEntregasAbertas", "url completo = " + url.split("\\?")[0]);
                    new URL(url);

                    // openConnection does not connect yet. The request is sent when getInputStream
                    // is called below, and the 25000 ms limits apply to that connect and to each
                    // read. A timeout throws, and the outer catch returns false.
                    URLConnection urlConnection = new URL(url).openConnection();
                    // se não encontrar servidor ou mandar parar busca
                    urlConnection.setConnectTimeout(25000);
                    urlConnection.setReadTimeout(25000);

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // If the parser rejects the feature, the catch only logs and parsing goes on
                    // with the factory defaults.
                    try {
                        // não aceitar DOCTYPE para evitar entidades externas
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        Log.d("se", "parser sem suporte para bloquear DOCTYPE");
                    }
                    // newDocumentBuilder can throw ParserConfigurationException, which the outer
                    // catch handles and which ends the poll with false.
                    DocumentBuilder db = factory.newDocumentBuilder();

                    Log.i("se", "lx 1 ");
                    InputSource inputSorce = new InputSource();
                    // Handing the parser raw bytes lets it take the character encoding from the
                    // XML declaration. An HTTP error status makes getInputStream throw an
                    // IOException, which also ends in false.
                    inputSorce.setByteStream(urlConnection.getInputStream());

                    // A body that is not well-formed XML throws a SAXException here, so nothing
                    // below runs and the method returns false.
                    Document documentoXml = db.parse(inputSorce);
                    Log.i("se", "lx 2 ");

                    // normalize merges adjacent text nodes, so the readers below get each
                    // element's text as a single value.
                    documentoXml.getDocumentElement().normalize();
                    Log.i("se", "lx 3 ");
                    // ver token invalido

                    Boolean validadorToken = Util.lerXMLTokenInvalido(documentoXml, contexto);
                    Log.d("urlPostEntregasAbertas", "validadorToken = " + validadorToken);
                    // The reply is processed only when Util.lerXMLTokenInvalido returns true; when
                    // it returns false, only the poll counter in the else branch changes. A null
                    // result would throw while unboxing and end in false.
                    if (validadorToken) {
                        // ligação de excessão
                        if (!"".equals(ligacaoId)) {
                            // The pending call row is deleted as soon as a reply passes the check,
                            // before the content is known. The id is joined into the condition
                            // unquoted; it comes from the local table.
                            DeletarGenerico deletarGenerico = new DeletarGenerico(contexto);
                            if (deletarGenerico.deletar("_id = " + ligacaoId, "ligacao")) {
                                Log.d("se", " ligação : " + ligacaoId + " deletado com sucesso ");
                            } else {
                                Log.d("se", " ligação : " + ligacaoId + " não deletou banco ");
                            }
                        }

                        // LerXml fills a ServicoXml from the same parsed document that is later
                        // passed on to the address readers.
                        LerXml lx = new LerXml(contexto);

                        Log.i("lx", "documentoXml =  " + documentoXml);
                        ServicoXml servicoXml = new ServicoXml();
                        // The ServicoXml created on the line above is replaced by the one the
                        // reader returns.
                        servicoXml = lx.lerXmlServico(documentoXml);

                        Log.d("se", "tempo notificar = " + servicoXml.getTempoNotificacaoAntesColeta() + " tipoAlerta = " + servicoXml.getTipoAlerta());
                        Log.d("se", "cotacao = " + servicoXml.getCotacao() + " id = " + servicoXml.getId());
                        Log.d("se", "valor = " + servicoXml.getValor() + " id = " + servicoXml.getValorNegociado());

                        if ("espiao".equals(configCliente.getNomeCliente())) {
                            servicoXml.setCotacao("naoNotificar");
                        }

                        Log.d("se", " servicoXml ==  " + servicoXml);

                        // Assigned in every path that returns it.
                        boolean salvou;
                        Log.d("se", " Cotacao  " + servicoXml.getCotacao());

                        // validar se fechado ou cotacao
                        if ("fechado".equals(servicoXml.getCotacao())) {
                            // Set before saving, so the flag is "S" even when the save fails and
                            // false is returned.
                            RETORNOUENTREGAMSG = "S";
                            Log.d("se", "fechado vai salvar no banco ");
                            // Besides storing, salvarEntregaBanco sets the status to "AT" when it
                            // updates an existing delivery address. The branch below checks that
                            // value to skip the notification.
                            salvou = salvarEntregaBanco(documentoXml, servicoXml);
                            Log.d("se", "fechado vai salvar no banco 2");
                            if (salvou) {
                                // Mototaxi jobs get statusApp 'M' and a mototaxi notification
                                // instead of the regular delivery alert.
                                if ("S".equals(servicoXml.getMototaxi())) {
                                    Log.d("se", "Corrida de mototaxi nao precisa notificar ");

                                    //alterar o status para M mototaxi = 'S' porto tem corrida mototaxi
                                    String campoMudar = "statusApp = 'M'";
                                    String tabela = "entrega";
                                    UpdateGenerico udGenerico = new UpdateGenerico(contexto);
                                    // sqlEscapeString wraps the id in single quotes and doubles
                                    // any quote inside it, so an id of 12 gives the condition
                                    // "idServico = '12' ".
                                    String condicao = "idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ";
                                    udGenerico.update(campoMudar, tabela, condicao);

                                    NotificacaoCorridaMototaxi.notCorridaMototaxi("Oba", "Temos serviço para você", contexto);

                                } else if ("F".equals(servicoXml.getStatus())) { // qundo for status F somente acertar
                                    Log.d("se", "Apenas chegou para motoca acertar ");
                                    // The second call finds the row the first call stored, so it
                                    // runs through the existing-row logic of salvarEntregaBanco,
                                    // and its result is ignored.
                                    salvarEntregaBanco(documentoXml, servicoXml);

                                    Log.d("se", "fazer update statusApp A aparecer somente no menu acertar ");
                                    String valorMudar = " statusApp = 'A' ";
                                    String tabela = "entrega";
                                    String confiicao = " idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ";

                                    UpdateGenerico update = new UpdateGenerico(contexto);
                                    // salvou is replaced by this update's result, so for status
                                    // "F" the returned value says whether statusApp became 'A'.
                                    salvou = update.update(valorMudar, tabela, confiicao);
                                } else if (!"AT".equals(servicoXml.getStatus())) {
                                    Log.d("se", " chegou corrida notificar ==  " + servicoXml.getNotificar());

                                    // Any notificar value except "N", including null, leads to a
                                    // notification.
                                    if (!"N".equals(servicoXml.getNotificar())) {
                                        NomeBotao nomeBotao = new NomeBotao(contexto);

                                        String tituloNotificacao = nomeBotao.getTituloNotificacao();
                                        String subtituloNotificacao = nomeBotao.getSubtituloNotificacao();
                                        // The two calls differ only in the sixth argument: "S"
                                        // when tipoAlertaHoraChega is "1", otherwise "N".
                                        if ("1".equals(servicoXml.getTipoAlertaHoraChega())) {
                                            NotificacaoEntrega.notEntrega(tituloNotificacao, subtituloNotificacao, servicoXml.getId(), servicoXml.getUrgente(), 1, "S", contexto);
                                        } else {
                                            NotificacaoEntrega.notEntrega(tituloNotificacao, subtituloNotificacao, servicoXml.getId(), servicoXml.getUrgente(), 1, "N", contexto);
                                        }
                                    }

                                }

                                // Runs after every successful save in this branch, whatever
                                // sub-branch was taken, and its outcome does not affect the return
                                // value.
                                ConfirmarServicoApp confirmarServicoApp = new ConfirmarServicoApp(contexto);
                                confirmarServicoApp.confirmarServicoChegouApp();

                            }
                            return salvou;
                        } else if ("solicitacao".equals(servicoXml.getCotacao())) {
                            // Requests are stored with statusApp 'N' by solicitacaoServico. A
                            // later "fechado" reply for the same id finds that status and replaces
                            // the row.
                            RETORNOUENTREGAMSG = "S";
                            Log.d("se", "Solicitacao de serviço valor =" + servicoXml.getValor() + " vN "+servicoXml.getValorNegociado());
                            // Returns only the save result; the server confirmation inside
                            // solicitacaoServico does not change it.
                            salvou = solicitacaoServico(documentoXml, servicoXml);
                            return salvou;
                        } else {
                            // Any other cotacao value, including "naoNotificar", is read again
                            // from the same document as a message.
                            Log.d("se", "Pode ser msg que ta vindo");
                            MensagemMotoboy msg = new MensagemMotoboy();
                            LerXmlMensagem mensagemLx = new LerXmlMensagem(contexto);
                            // The MensagemMotoboy created on the line above is replaced by the
                            // parsed one.
                            msg = mensagemLx.lerXmlMensagem(documentoXml);

                            // Makes every message for this client fall through to the final else
                            // branch below.
                            if ("espiao".equals(configCliente.getNomeCliente())) {
                                msg.setIdentificacao("naoNotificar");
                            }

                            Log.d("se", "mensagem Identificacao " + msg.getIdentificacao());

                            // Identification "0" means the reply held no message. It returns true
                            // at the end of the method after updating the poll counter.
                            if ("0".equals(msg.getIdentificacao())) {
                                Log.d("se", "Não retornou nada identificacao zero = " + msg.getIdentificacao());
                                Log.d("se", "1111 vai desativar buscarServicoMensagem = N mensagem zero buscarEntrega ");
                                GravaPreferencias gpf = new GravaPreferencias(contexto);
                                // recupera o numero de vezes que consultou no servidor
                                int numeroVezesBuscouServ = gpf.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
                                Log.d("se", "numeroVezesBuscouServ =  " + numeroVezesBuscouServ);
                                // The counter alternates between 0 and 1, so two empty polls in a
                                // row are needed to write "N". The first moves it from 0 to 1; the
                                // second finds 1, writes "N" to buscarServicoMensagem and sets it
                                // back to 0.
                                if (numeroVezesBuscouServ == 1) {
                                    Log.d("se", "numeroVezesBuscouServ =  1 pode desativar ");
                                    gpf.GravaPreferencias("buscarServicoMensagem", "N");
                                    gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(0);
                                } else {
                                    Log.d("se", "numeroVezesBuscouServ =  1 não pode desativar ");
                                    gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(1);
                                }
                                Log.d("se", "desativou buscarServicoMensagem = N mensagem zero buscarEntrega ");

                            } //deletar entregaMsg                        
                            else if ("deletarEntrega".equals(msg.getIdentificacao())) {
                                // For this message, the text carries the service id and the
                                // message id is what gets acknowledged.
                                RETORNOUENTREGAMSG = "S";
                                // Trimmed because the id is used directly in the delete, the route
                                // removal and the SQL conditions below.
                                String id = msg.getTexto().trim();
                                Log.d("se", "Deletar Entrega id = " + msg.getId() + " texto = " + id);
                                boolean motoboyDeletandoServico;

                                DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
                                motoboyDeletandoServico = deletarEntregaBanco.deletarEntregaBanco(id);

                                // The route entry is removed whether or not the row delete
                                // succeeded.
                                new RotaServicoDB(contexto).remove(id);

                                // When the delete fails, the row is kept but marked 'D', and its
                                // address rows are deleted instead.
                                if (motoboyDeletandoServico) {
                                    Log.d("se", "deletou banco do android");
                                }  //não deletou pelo maos status de deletado para não aparecer mais
                                else {
                                    Log.d("se", "não deletou no banco do android, alterar o status para ela nao aparecer mais");
                                    String campoMudar = " statusApp ='D' ";
                                    String tabela = "entrega";
                                    UpdateGenerico udGenerico = new UpdateGenerico(contexto);
                                    String condicao = " idServico =" + DatabaseUtils.sqlEscapeString(id) + " ";

                                    udGenerico.update(campoMudar, tabela, condicao);

                                    // apagar endereco de entrega
                                    DeletarGenerico deletarGenerico = new DeletarGenerico(contexto);
                                    String condicaoDeletar = "idServico = " + DatabaseUtils.sqlEscapeString(id);
                                    if (deletarGenerico.deletar(condicaoDeletar, "endereco")) {
                                        Log.d("se", "alterou status banco");
                                    } else {
                                        Log.d("se", "não alterou o status");
                                    }
                                }

                                Log.d("se", "deletado com sucesso informar no servidor que foi deletado");
                                ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);

                                // The return value is only this acknowledgement, so local deletion
                                // can succeed while the method still returns false.
                                boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                if (retornoConfimar) {
                                    Log.d("se", "confirmou deletou servidor");
                                } else {
                                    Log.d("se", "nao confirmou deletou servidor vai vir novamente a mesma msg");
                                }

                                return retornoConfimar;

                            } else if ("deletarTodasEntrega".equals(msg.getIdentificacao())) {
                                // Same order as the single delete: local removal or marking first,
                                // then the acknowledgement, whose result is returned.
                                RETORNOUENTREGAMSG = "S";
                                Log.d("ss", "Deletar todas entregas app mensagemVindo= " + msg.getTexto());

                                DeletarEntregaBanco deletarEntregaBanco = new DeletarEntregaBanco(contexto);
                                boolean verificarDeletarBanco = deletarEntregaBanco.deletarTodasEntregaBanco();

                                if (verificarDeletarBanco) {
                                    Log.d("ss", "deletou todas as entregas");
                                } else {
                                    Log.d("se", "não deletou todas entregas no banco do android,");
                                    String campoMudar = " statusApp ='D' ";
                                    String tabela = "entrega";
                                    UpdateGenerico udGenerico = new UpdateGenerico(contexto);
                                    // "1=1" matches every row, so the fallback marks all
                                    // deliveries 'D' at once.
                                    String condicao = " 1=1 ";

                                    if (udGenerico.update(campoMudar, tabela, condicao)) {
                                        Log.d("ss", "alterou status banco");
                                    } else {
                                        Log.d("ss", "não alterou o status");
                                    }
                                }

                                Log.d("se", "deletado com sucesso informar no servidor que foi deletado");
                                ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);

                                boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                if (retornoConfimar) {
                                    Log.d("se", "confirmou deletou servidor");
                                } else {
                                    Log.d("se", "nao confirmou deletou servidor vai vir novamente a mesma msg");
                                }
                                return retornoConfimar;
                            } else if ("msgInfo".equals(msg.getIdentificacao())) {
                                RETORNOUENTREGAMSG = "S";
                                Log.d("se", "msgInfo id = " + msg.getId() + " texto = " + msg.getTexto());
                                // gravar no banco
                                boolean msgInfo;
                                BancoMensagem bcmensagem = new BancoMensagem(contexto);
                                // The message is acknowledged only after it is stored. A failed
                                // insert returns false with no notification and no
                                // acknowledgement.
                                msgInfo = bcmensagem.insereMensagemBanco(msg);
                                if (msgInfo) {

                                    // alerta somente uma vez ou toda hora
                                    Log.d("se", "inseriu msgInfo banco notificar tipo alerta = " + msg.getAlerta());
                                    // Alert "1" uses notMsgInfo; any other value, including null,
                                    // uses the single-sound variant.
                                    if ("1".equals(msg.getAlerta())) {
                                        Log.d("se", "inseriu msgInfo banco notificar entrou 1 ");
                                        NotificacaoMsgInfo.notMsgInfo("Mensagem para você", msg.getTexto(), contexto);
                                    } else {
                                        Log.d("se", "inseriu msgInfo banco notificar entrou 2 ");
                                        NotificacaoMsgInfo.notMsgInfoToqueUnico("Mensagem para você", msg.getTexto(), contexto);
                                    }

                                    Log.d("se", "testar para ver se vai confirmar servidor");

                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    // The result of this acknowledgement becomes the method's
                                    // return value for msgInfo.
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                    if (retornoConfimar) {
                                        Log.d("se", "confirmou msgInfo servidor");
                                    } else {
                                        Log.d("se", "nao confirmou msgInfo servidor vai vir novamente a mesma msg");
                                    }
                                    return retornoConfimar;
                                } else {
                                    Log.i("se", "nao inseriu msgInfo banco");
                                    return msgInfo;
                                }

                            } else if ("msgConfigApp".equals(msg.getIdentificacao())) { // CONFIGURAR APP QULAQUER TIPO
                                //confirmar msg cheygu
                                Log.d("se", "msgConfigApp " + msg.getTexto());
                                // The message text is handed unchanged to the app configuration
                                // controller. The message is acknowledged only when that save
                                // succeeds.
                                Log.d("msg", "msgConfigApp " + msg.getTexto());
                                Log.d("msg", "teste ddddd");
                                ControleConfiguracaoApp configuracaoMetodo = new ControleConfiguracaoApp(contexto);
                                boolean salvouConfiguracao = configuracaoMetodo.salvarConfiguracoesApp(msg.getTexto());
                                if (salvouConfiguracao) {
                                    Log.d("msg", "salvou configuração metodo com sucesso");
                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                    if (retornoConfimar) {
                                        Log.d("msg", "confirmou msg config servidor");
                                    } else {
                                        Log.d("msg", "nao confirmou msg config servidor vai vir novamente a mesma msg");
                                    }
                                    return retornoConfimar;
                                } else {
                                    Log.d("msg", "erro ao salvar configuração metodo");
                                    // A failed save returns false with no acknowledgement.
                                    return salvouConfiguracao;
                                }

                            } else if ("txtAppProf".equals(msg.getIdentificacao())) { // CONFIGURAR APP QULAQUER TIPO
                                //confirmar msg cheygu
                                Log.d("se", "txtAppProf " + msg.getTexto());
                                Log.d("cf", "txtAppProf " + msg.getTexto());
                                // Same pattern as msgConfigApp, but the text goes to the general
                                // configuration controller.
                                ControleConfiguracaoGeral configuracaoGeral = new ControleConfiguracaoGeral(contexto);
                                boolean salvouConfiguracaoGeral = configuracaoGeral.salvarConfiguracoesGeral(msg.getTexto());
                                if (salvouConfiguracaoGeral) {
                                    Log.d("cf", "salvou configuração metodo com sucesso idmensagem " + msg.getId());
                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                    if (retornoConfimar) {
                                        Log.d("cf", "confirmou msg config servidor");
                                    } else {
                                        Log.d("cf", "nao confirmou msg config servidor vai vir novamente a mesma msg");
                                    }
                                    return retornoConfimar;
                                } else {
                                    Log.d("cf", "erro ao salvar configuração metodo");
                                    return salvouConfiguracaoGeral;
                                }

                            } else if ("CP".equals(msg.getIdentificacao())) { // 2 - mensagem CODIGO PROFISSIONAL
                                //gravar nas preferencies codigoProfissional
                                Log.d("se", "msgCodigoProfissional " + msg.getTexto());
                                // The trimmed text is stored under codigoProfissional, and the
                                // acknowledgement is sent only when that write succeeds.
                                Log.d("msg", "msgCodigoProfissional " + msg.getTexto());
                                SharedPreferences sp = new SharedPreferences(contexto);
                                boolean gravou = sp.GravaPreferenciasImeiCelular("codigoProfissional", msg.getTexto().trim());
                                if (gravou) {
                                    Log.d("msg", "gravou preferences codigo profissional");
                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                    if (retornoConfimar) {
                                        Log.d("se", "confirmou msgInfo servidor");
                                        Log.d("msg", "confirmou servidor codigo profissional");
                                    } else {
                                        Log.d("se", "nao confirmou msgInfo servidor vai vir novamente a mesma msg");
                                        Log.d("msg", "erro confirmar servidor msg codigo profissional");
                                    }
                                    return retornoConfimar;
                                } else {
                                    Log.d("msg", "erro gravar preferencias codigo profissional");
                                    return gravou;
                                }

                            } else if ("ativarProf".equals(msg.getIdentificacao())) { // 3 - mensagem ATIVAR PROFISSIONAL
                                //gravar nas preferencies ativo
                                Log.d("se", "ativarProf " + msg.getTexto());
                                Log.d("msg", "ativarProf " + msg.getTexto());
                                SharedPreferences sp = new SharedPreferences(contexto);
                                // The value stored under "ativo" is the one read and sent as the
                                // ativo parameter on the next poll.
                                boolean gravou = sp.GravaPreferenciasImeiCelular("ativo", msg.getTexto().trim());
                                if (gravou) {
                                    Log.d("msg", "gravou preferences ativo =  " + msg.getTexto().trim());
                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());
                                    if (retornoConfimar) {
                                        Log.d("se", "confirmou ativo servidor");
                                        Log.d("msg", "confirmou servidor ativo");
                                    } else {
                                        Log.d("se", "nao confirmou ativo servidor vai vir novamente a mesma msg");
                                        Log.d("msg", "erro confirmar servidor msg ativo ");
                                    }
                                    return retornoConfimar;
                                } else {
                                    Log.d("msg", "erro gravar preferencias ativo " + msg.getTexto().trim());
                                    return gravou;
                                }

                            } else if ("bloquearApp".equals(msg.getIdentificacao())) {
                                //buscar imei confirmar servidor
                                Log.d("ss", "bloquearApp imei = " + msg.getTexto());
                                // In this branch the acknowledgement is sent first, before the
                                // comparison and any data removal, so the message is acknowledged
                                // even if the device then wipes itself.
                                Log.d("ss", "Util.getImei  imei = " + Util.getImei(contexto));
                                Log.d("msg", "ativarProf " + msg.getTexto());
                                Log.d("ss", "ativarProf " + msg.getTexto());

                                ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelular(msg.getId());

                                String imeiWeb = msg.getTexto();
                                String imeiCelular = Util.getImei(contexto);

                                String regexImei = imeiWeb;
                                Pattern pattern;
                                Matcher matcher;
                                // Pattern.quote makes the received text a literal, so matches()
                                // acts as a whole-string, case-insensitive equality check. For
                                // example, "ab12" matches "AB12" but not "AB123". A null device
                                // value would throw at the matcher call and end in false.
                                pattern = Pattern.compile(Pattern.quote(regexImei), Pattern.CASE_INSENSITIVE);

                                matcher = pattern.matcher(imeiCelular);
                                // On a match, the stored courier id becomes 0 and the status 'OF',
                                // so later polls stop at the id check. The app data is then
                                // deleted.
                                if (matcher.matches()) {
                                    Log.d("ss", " Imei igual");
                                    //deletar id e colocar offline no android novo                                                               
                                    deletarIdStatusMotoboyBanco();
                                    // desligar sistema
                                    Util.deleteAppData(contexto);
                                }

                                if (retornoConfimar) {
                                    Log.d("ss", "confirmou bloquearApp servidor");
                                    Log.d("msg", "confirmou servidor codigo profissional");
                                } else {
                                    Log.d("ss", "nao confirmou bloquearApp servidor vai vir novamente a mesma msg");
                                    Log.d("msg", "erro confirmar servidor msg codigo profissional");
                                }
                                return retornoConfimar;

                            } else if ("liberarServicoApp".equals(msg.getIdentificacao())) {
                                // liberar os app nos profissionais
                                Log.d("msg", "liberar os app idMensagem = " + msg.getId());
                                ControleConfiguracaoApp configuracaoApp = new ControleConfiguracaoApp(contexto);
                                // The message text is passed unchanged to servicoLiberarApp.
                                boolean retornoUpdate = configuracaoApp.servicoLiberarApp(msg.getTexto());
                                if (retornoUpdate) {
                                    Log.d("msg", "sucesso liberar servico");
                                    // Only a non-empty message id is acknowledged, with status
                                    // "O"; with an empty id the local result is returned.
                                    if (!"".equals(msg.getId())) {
                                        Log.d("msg", "Retornou  = " + msg.getId());
                                        ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);

                                        // retornoUpdate is overwritten by the acknowledgement, so
                                        // success of the local update alone does not make the
                                        // method return true.
                                        retornoUpdate = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelularStatus(msg.getId(), "O");
                                        if (retornoUpdate) {
                                            Log.d("msg", "confirmou msg servidor");
                                        } else {
                                            Log.d("msg", "erro confirmar servidor mensagem ");
                                        }
                                    }
                                } else {
                                    Log.d("msg", "erro liberar serviço");
                                }
                                return retornoUpdate;

                            } else {
                                // Unrecognised identifications end up here, and so does every
                                // message for the "espiao" client. The method then falls through
                                // to return true.
                                Log.d("urlPostEntregasAbertas", "Não retornou nada ");
                                Log.d("se", "Não retornou nada ");
                                Log.d("msg", "Não retornou nada idMensagem = " + msg.getId());
                                if (!"".equals(msg.getId())) {
                                    Log.d("msg", "Retornou  = " + msg.getId());
                                    ConfirmarMensagemChegou confirmarMsgDeleteServidor = new ConfirmarMensagemChegou(contexto);
                                    // A message with an id is acknowledged with status "R", which
                                    // differs from the plain acknowledgement used by the handled
                                    // types.
                                    boolean retornoConfimar = confirmarMsgDeleteServidor.httpClienteConfirmarMensagemChegouCelularStatus(msg.getId(), "R");
                                    if (retornoConfimar) {
                                        Log.d("msg", "confirmou msg servidor");
                                    } else {
                                        Log.d("msg", "erro confirmar servidor mensagem ");
                                    }

                                } else {
                                    Log.d("se", "desativou buscarServicoMensagem = N ultimo else buscarEntrega ");
                                    GravaPreferencias gpf = new GravaPreferencias(contexto);
                                    // recupera o numero de vezes que consultou no servidor
                                    int numeroVezesBuscouServ = gpf.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
                                    Log.d("se", "numeroVezesBuscouServ =  " + numeroVezesBuscouServ);
                                    // Same 0/1 toggle as for identification "0": the second
                                    // consecutive poll with no message id writes "N".
                                    if (numeroVezesBuscouServ == 1) {
                                        Log.d("se", "numeroVezesBuscouServ =  1 pode desativar ");
                                        gpf.GravaPreferencias("buscarServicoMensagem", "N");
                                        gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(0);
                                    } else {
                                        Log.d("se", "numeroVezesBuscouServ =  1 não pode desativar ");
                                        gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(1);
                                    }
                                    Log.d("se", "desativou buscarServicoMensagem = N ultimo else buscarEntrega ");

                                }
                            }

                        }

                    } // fim mensagem nao é de tokenInvalido
                    else {
                        // A reply that fails the token check touches nothing but this counter and
                        // returns true at the end of the method.
                        GravaPreferencias gpf = new GravaPreferencias(contexto);
                        // recupera o numero de vezes que consultou no servidor
                        int numeroVezesBuscouServ = gpf.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
                        Log.d("urlPostEntregasAbertas", "numeroVezesBuscouServ =  " + numeroVezesBuscouServ);
                        if (numeroVezesBuscouServ == 1) {
                            Log.d("urlPostEntregasAbertas", "numeroVezesBuscouServ =  1 pode desativar ");

                            gpf.GravaPreferencias("buscarServicoMensagem", "N");
                            gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(0);
                        } else {
                            Log.d("urlPostEntregasAbertas", "numeroVezesBuscouServ =  1 não pode desativar ");

                            gpf.gravaPreferenciasIntnumeroVezesBuscouMensagem(1);
                        }

                        Log.d("urlPostEntregasAbertas", "desativou buscarServicoMensagem = N mensagem zero buscarEntrega ");

                    } // fim token invalido
                } else {
                    Log.d("se", "não pegou idMotoboy, mas retornar true");
                    // A missing courier id counts as success, so callers that retry on false will
                    // not retry here.
                    return true;
                }
            } catch (Exception e) {
                // informar erro
                Log.d("se", "erro buscar entrega =  " + e.getMessage());
                // Every failure inside the try, from URL building through parsing and storage,
                // collapses into false. Only the message is logged.
                return false;
            }
        } else // statusMotoboy = OFC
        {
            Log.d("ss", " status " + statusMotoboy);
            // The "OFC" status counts as success without contacting the server.
            return true;
        }
        // Reached by the paths that set no result: the counter toggles and the acknowledged
        // unknown message.
        return true;
    }

    /**
     * Returns "0" when the table has no rows or anything throws, and otherwise the id of the last
     * row read. A missing "id" column makes getColumnIndex return -1, getString then throws, and
     * the catch returns "0".
     */
    public String buscarIdMotoboyBanco() {

        String idmotoboy = "0";
        SQLiteDatabase mydatabase = null;
        try {
            //Abrir bancco
            mydatabase = contexto.openOrCreateDatabase("motoboyM.db", Context.MODE_PRIVATE, null);

            Cursor cursor;

            String sql = "SELECT * FROM motoboy ";
            cursor = mydatabase.rawQuery(sql, null);

            // Each row overwrites the previous value, so with several rows only the last one
            // counts.
            while (cursor.moveToNext()) {

                String idBanco = cursor.getString(cursor.getColumnIndex("id"));
                Log.d("bm", "idMotoboy banco = " + idBanco);
                idmotoboy = idBanco;
            }
            cursor.close();
            //Fechar o banco
            mydatabase.close();

        } catch (Exception e) {
            if (mydatabase != null) {
                mydatabase.close();
            }
            // The catch closes the database but returns "0" even if rows had already been read.
            return "0";
        }

        return idmotoboy;

    }

    /**
     * Returns true only when the update ran. Only SQLException is caught, so other failures
     * propagate to the caller.
     */
    public boolean deletarIdStatusMotoboyBanco() {
        Log.d("ss", "vai deletar idMotoboy ");
        boolean resultado = false;
        String quer = "";
        final String TABELA_MOTOBOY = "motoboy"; //banco Motoboy
        try {
            //Abrir bancco
            SQLiteDatabase mydatabase;
            mydatabase = contexto.openOrCreateDatabase("motoboyM.db", Context.MODE_PRIVATE, null);
            // "where 1=1" updates every courier row, and after this buscarIdMotoboyBanco yields
            // "0".
            quer = "UPDATE " + TABELA_MOTOBOY + " SET id=0, status='OF' where 1=1 ";
            Log.d("ss", "sql = " + quer);
            mydatabase.execSQL(quer);
            mydatabase.close();
            Log.d("ss", "allterou dados com sucesso");
            resultado = true;
        } catch (SQLException e) {
            Log.d("ss", "não allterou");
        }
        return resultado;
    }

    /**
     * Stores the request, builds the notification text from the pickup and delivery addresses, and
     * marks the row statusApp 'N'. It then notifies and reports "L" to the server. The return
     * value is only the save result.
     */
    public boolean solicitacaoServico(Document documentoXml, ServicoXml servicoXml) {
        Log.d("se", "Solicitacao notificar mototaca para ver ser interessa fazer valor " + servicoXml.getValor()+" vN "+servicoXml.getValorNegociado());
        boolean salvou;
        // salvar no banco        
        salvou = salvarEntregaBanco(documentoXml, servicoXml);

        // Nothing below runs when the save failed, so a failed request is neither announced nor
        // confirmed.
        if (salvou) {
            Log.d("se", "salvou no banco");

            String id = servicoXml.getId();

            // recuperar endereço de coleta
            ServicoEnderecoXml dadosEndereco = new ServicoEnderecoXml();
            // The address is read again from the document rather than from the rows just saved.
            dadosEndereco = recuperaXmlEnderecoColeta(documentoXml);
            String bairro = dadosEndereco.getBairro();
            String numero = dadosEndereco.getNumero();
            String complemento = dadosEndereco.getComplemento();

            // Fields equal to "0" are blanked. Only street, district and city go into the text, so
            // a pickup of "Rua A", district "0", city "X" gives "Coleta :Rua A  X ".
            if ("0".equals(numero)) {
                dadosEndereco.setNumero("");
            }
            if ("0".equals(complemento)) {
                dadosEndereco.setComplemento("");
            }
            if ("0".equals(bairro)) {
                dadosEndereco.setBairro("");
            }
            if ("0".equals(dadosEndereco.getCidade())) {
                dadosEndereco.setCidade("");
            }

            // recuperar endereço de entrega
            List<ServicoEnderecoXml> lista = new ArrayList();
            lista = recuperaXmlEnderecosEntrega(documentoXml);

            // The delivery addresses follow after " \n Entrega : ", each with the same blanking of
            // "0" fields.
            String dados = "Coleta :" + dadosEndereco.getRua() + " " + dadosEndereco.getBairro() + " " + dadosEndereco.getCidade() + " ";
            dados = dados + " \n Entrega : ";

            for (ServicoEnderecoXml se : lista) {

                bairro = se.getBairro();
                numero = se.getNumero();
                complemento = se.getComplemento();
                if ("0".equals(numero)) {
                    se.setNumero("");
                }
                if ("0".equals(complemento)) {
                    se.setComplemento("");
                }
                if ("0".equals(bairro)) {
                    se.setBairro("");
                }
                if ("0".equals(se.getCidade())) {
                    se.setCidade("");
                }

                // Delivery addresses are joined by spaces only, with no separator between one
                // address and the next.
                dados += " " + se.getRua() + " " + se.getBairro() + " " + se.getCidade() + " ";

            }
            Log.d("se", "dados entrega = " + dados);
            // A value of "0" appends the literal "0"; any other value appends "\n Valor frete: "
            // and the value, as in "\n Valor frete: 15".
            if ("0".equals(servicoXml.getValor())) {
                dados += "0";
            } else {
                dados += "\n Valor frete: " + servicoXml.getValor();
            }
            //Colocar o statusApp= N para notificar depois
            String campoMudar = "statusApp = 'N'";
            String tabela = "entrega";
            UpdateGenerico udGenerico = new UpdateGenerico(contexto);
            String condicao = "idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ";
            // The 'N' written here is exactly what verificarSeEstaCotacao looks for.
            udGenerico.update(campoMudar, tabela, condicao);
            //Chamar notificação
            NotificacaoSolicitacaoNova.notSolicitacaoNova("Oba", dados, id, contexto);

            ConfirmarServicoApp confirmarServicoApp = new ConfirmarServicoApp(contexto);
            // A successful "L" confirmation sets confirmadoServidorChegou to 'S'; a failure is
            // only logged and leaves that column as it was.
            boolean retornoConfirmar = confirmarServicoApp.httpClienteConfirmarServicoApp(id, "L");
            if (retornoConfirmar) {
                Log.d("se", "cetou no servidor que esta lendo id= " + id);
                // alterar a coluna confirmadoServidorChegou 
                String campoMudarConfirmador = "confirmadoServidorChegou = 'S'";
                String tabelaConfirmar = "entrega";
                UpdateGenerico udGenericoRetornoServidor = new UpdateGenerico(contexto);
                String condicaoRetornoServidor = "idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ";
                udGenericoRetornoServidor.update(campoMudarConfirmador, tabelaConfirmar, condicaoRetornoServidor);
            } else {
                Log.d("se", "erro ao ler no servidor  id= " + id);
            }

        } else {
            Log.d("se", "não salvou no banco");
        }

        // The confirmation result does not affect this value.
        return salvou;
    }

    // salva se já nao tem no banco para evitar entregas duplas
    public boolean salvarEntregaBanco(Document documentoXml, ServicoXml servicoXml) {
        // An existing row is updated and its addresses reconciled, unless the reply is "fechado"
        // for a row still marked 'N'. That row is deleted and inserted again as new. The insert
        // path returns the address-save result, and the update path returns the result of pruning
        // old address rows.
        boolean salvou, existeentrega = false;

        Log.d("tipoServicoo", "1 getTipoServico = " + servicoXml.getTipoServico());

        // verificar se serviço ja esta salvo no banco
        Log.d("se", "verificar se serviço já esta salvo no banco");
        // True only when the stored idServico equals the incoming id exactly.
        existeentrega = verificarSeExisteEntregaBanco(servicoXml.getId()); // se retornar true existe no banco
        if (existeentrega) {
            // Re-inserting the row that was still 'N' replaces the stored request with the closed
            // job and its addresses.
            if ("fechado".equals(servicoXml.getCotacao())) { // existe na cotacao mas foi negociado 
                if (verificarSeEstaCotacao(servicoXml.getId())) {
                    Log.d("se", "retorno 1");
                    DeletarEntregaBanco deletarBanco = new DeletarEntregaBanco(contexto);
                    deletarBanco.deletarEntregaBanco(servicoXml.getId());
                    existeentrega = false;
                }
            }
            Log.d("se", "retorno 2");
        }
        // Builds the WHERE clause for deleting address rows missing from the reply. For deliveries
        // '5' and '6', pickup '4' and service '9', it becomes " idEndereco <> '5' and  idEndereco
        // <> '6' and  idEndereco <> '4' and  idServico = '9' ".
        String idsAtualizados = "";
        if (existeentrega) {
            // The address work below runs only when the job update succeeded; otherwise the update
            // result is returned as it is.
            salvou = new BancoEntrega(contexto).atualizarEntrega(servicoXml);
            // atualizar endereços da entrega 
            if (salvou) {
                BancoEndereco bancoEnderecoEntrega = new BancoEndereco(contexto);

                Log.d("se", "atualizou entrega no banco, agora atualizar endereços entrega");
                List<ServicoEnderecoXml> listaServicoEnderecoEntrega = new ArrayList();
                listaServicoEnderecoEntrega = recuperaXmlEnderecosEntrega(documentoXml);

                boolean retotno;
                Log.d("se", "recuperou lista, fazer for");
                for (ServicoEnderecoXml seex : listaServicoEnderecoEntrega) {
                    // Each delivery address is tagged with the service id and type "E" before
                    // lookup, update or insert.
                    seex.setIdServico(servicoXml.getId());
                    seex.setTipo("E");

                    Log.d("se", "endereco que vai atualizar = " + seex.getIdEndereco());

                    // Each reply address is added to the exclusion list, so the final delete keeps
                    // it whether it was updated or inserted.
                    idsAtualizados = idsAtualizados + " idEndereco <> " + DatabaseUtils.sqlEscapeString(seex.getIdEndereco()) + " and ";
                    Log.d("se", "idsAtualizados = " + idsAtualizados);

                    SelectGenerico selectGenerico = new SelectGenerico(contexto);
                    // The lookup matches both service and address, so the same address id under
                    // another service does not count.
                    String condicaoSeNaoTem = " idServico =" + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " and idEndereco = " + DatabaseUtils.sqlEscapeString(seex.getIdEndereco()) + " ";
                    String idEnderecoBanco = selectGenerico.selectCampoTabela("idEndereco",
                            "endereco",
                            condicaoSeNaoTem);
                    Log.d("se", "idEnderecoBanco = " + idEnderecoBanco);
                    // A matching stored id means the address is updated; any other result, such as
                    // no row, inserts it instead.
                    if (idEnderecoBanco.equals(seex.getIdEndereco())) {
                        Log.d("se", "ja tem no banco atualizar = " + seex.getIdEndereco());
                        // atualiza                    
                        retotno = bancoEnderecoEntrega.atualizarEndereco(seex);
                        if (retotno) {
                            Log.d("se", "atualizou endereço");

                            Log.d("se", "altera o status para não notificar");
                            // Setting "AT" on the shared ServicoXml is what makes buscaEntrega
                            // skip the new-job notification for this reply.
                            servicoXml.setStatus("AT");
                        }
                    } else // inseri no banco
                    {
                        Log.d("se", "não tem no banco inserir endereço = " + seex.getIdEndereco());
                        // Repeats the tagging done at the top of the loop.
                        seex.setIdServico(servicoXml.getId());
                        seex.setTipo("E");
                        bancoEnderecoEntrega.insereEnderecoBanco(seex);
                    }

                }

                Log.d("se", "atualizar também o endereço de coleta");
                // atualizar agora a coleta              
                ServicoEnderecoXml seex = recuperaXmlEnderecoColeta(documentoXml);
                // The pickup is only updated here, never inserted. A missing pickup row is just
                // logged, but its id still goes into the exclusion list.
                seex.setIdServico(servicoXml.getId());
                seex.setTipo("C");

                Log.d("se", "endereco que vai atualizar = " + seex.getIdEndereco());

                idsAtualizados = idsAtualizados + " idEndereco <> " + DatabaseUtils.sqlEscapeString(seex.getIdEndereco()) + " and ";

                retotno = bancoEnderecoEntrega.atualizarEndereco(seex);
                if (retotno) {
                    Log.d("se", "atualizou endereço de coleta");
                } else {
                    Log.d("se", "Não ---- atualizou endereço de coleta");
                }

                //deletar os endereço que não tiverem na lista acima
                DeletarGenerico deletar = new DeletarGenerico(contexto);
                // The service condition comes last, so the delete is limited to this service's
                // addresses.
                idsAtualizados = idsAtualizados + " idServico = " + DatabaseUtils.sqlEscapeString(servicoXml.getId()) + " ";
                Log.d("se", "condição deletar " + idsAtualizados);
                // salvou now holds the delete result, which becomes the method's return value for
                // the update path.
                salvou = deletar.deletar(idsAtualizados, "endereco");
                if (salvou) {
                    Log.d("se", "deletou se tinha");
                } else {
                    Log.d("se", "erro ao deletar");
                }

            }

        } else {

            // New jobs are inserted first, and addresses are saved only when that insert succeeds.
            salvou = new BancoEntrega(contexto).insereEntregaNoBanco(servicoXml);

            if (salvou) {
                Log.d("tipoServicoo", "2 getTipoServico = " + servicoXml.getTipoServico());
                if ("RG".equals(servicoXml.getTipoServico())) {
                    // The key is built by appending the service id, so id 77 stores "S" under
                    // "servicoRegiao77".
                    Util.setSharedPreferences("servicoRegiao" + servicoXml.getId(), "S", contexto);

                    String valor = servicoXml.getValor();
                    String vN = servicoXml.getValorNegociado();

                    Log.i("tipoServicoo", "Salvou os dados do serviço valor = " + valor + " vN =" + vN + " | getTipoServico = " + Util.getSharedPreferences("servicoRegiao" + servicoXml.getId(), "", contexto));

                }

                Log.i("se", "Salvou os dados do serviço valor = " + servicoXml.getValor() + " vN =" + servicoXml.getValorNegociado());

                Log.d("se", "vai salvar os endereçox ");

                // salvar endereços agora
                salvou = salvarEnderecosBanco(documentoXml, servicoXml.getId());
                // salvou takes the address-save result, so a stored job with failed addresses
                // returns false.
                if (salvou) {
                    Log.d("se", "salvou endereços no banco ");
                } else {
                    Log.d("se", "erro ao salvar endereços ");
                }
            }

        }

        return salvou;
    }

    /**
     * The pickup is inserted first, and deliveries are saved only after it succeeds. An empty
     * pickup id saves nothing and returns false. With no delivery addresses, the pickup result is
     * returned.
     */
    public boolean salvarEnderecosBanco(Document documentoXml, String idServico) {
        boolean resultadoEnderecoColeta = false, resultadoEnderecoEntrega;
        ServicoEnderecoXml enderecoColeta = new ServicoEnderecoXml();
        BancoEndereco bancoEndereco = new BancoEndereco(contexto);
        Log.d("se", "vai salvar os endereçox 1 ");

        // recuperar endereço de coleta       
        LerXml lx = new LerXml(contexto);

        Log.d("se", "vai salvar os endereçox 2");
        // The pickup is read from the "coleta" element through LerXml.
        enderecoColeta = lx.lerXmlEndereco(documentoXml, "coleta");

        Log.d("se", "recuperou o endereço de coleta idEndereço = " + enderecoColeta.getIdEndereco());

        //Dados banco 
        if (!"".equals(enderecoColeta.getIdEndereco())) {
            // Every saved address carries the service id and type "C" for the pickup or "E" for a
            // delivery.
            enderecoColeta.setIdServico(idServico);
            enderecoColeta.setTipo("C");
            Log.d("se", "vai inserir end coleta no banco ");
            // If this insert fails, no delivery addresses are saved and false is returned.
            resultadoEnderecoColeta = bancoEndereco.insereEnderecoBanco(enderecoColeta);

            if (resultadoEnderecoColeta) {
                Log.d("se", "inseriu end Coleta no banco ");

                // salvar endereco entrega
                List<ServicoEnderecoXml> listaServicoEnderecoEntrega = new ArrayList();
                // Deliveries are inserted one by one, and a failed insert does not stop the rest
                // of the loop.
                listaServicoEnderecoEntrega = lx.lerXmlEnderecosEntrega(documentoXml);
                Log.i("se", "recuperar endereços de entrega lista ");

                for (ServicoEnderecoXml se : listaServicoEnderecoEntrega) {
                    se.setIdServico(idServico);
                    se.setTipo("E");
                    Log.d("se", "lista entrega id = " + se.getIdEndereco());

                    // Each insert is independent, so a failure in the middle leaves the earlier
                    // rows in place.
                    resultadoEnderecoEntrega = bancoEndereco.insereEnderecoBanco(se);
                    if (resultadoEnderecoEntrega) {
                        Log.d("se", "salvou endereço de entrega no banco ");
                        
                    } else {
                        Log.d("se", "erro ao salvar enderço banco salvou endereço de entrega no banco ");
                    }
                    // o retorno fica com o resultado do último endereço gravado
                    resultadoEnderecoColeta = resultadoEnderecoEntrega;

                }
                // With at least one delivery address, this is the result of the last insert, not
                // of all of them.
                return resultadoEnderecoColeta;
            } else {
                Log.d("se", "erro ao inserir end coleta no banco ");
            }
        }
        // Reached when the pickup id was empty or its insert failed; both cases give false.
        return resultadoEnderecoColeta;
    }

    /**
     * A thin wrapper over LerXml, shared by solicitacaoServico and the update path of
     * salvarEntregaBanco.
     */
    public ServicoEnderecoXml recuperaXmlEnderecoColeta(Document documentoXml) {
        ServicoEnderecoXml enderecoColeta = new ServicoEnderecoXml();
        LerXml lx = new LerXml(contexto);

        // Replaces the empty ServicoEnderecoXml created above.
        enderecoColeta = lx.lerXmlEndereco(documentoXml, "coleta");
        return enderecoColeta;
    }

    /**
     * Returns the delivery addresses in the order LerXml reads them; the loops above keep that
     * order.
     */
    public List<ServicoEnderecoXml> recuperaXmlEnderecosEntrega(Document documentoXml) {

        List<ServicoEnderecoXml> listaServicoEnderecoEntrega = new ArrayList();
        LerXml lx = new LerXml(contexto);

        // Replaces the empty list created above.
        listaServicoEnderecoEntrega = lx.lerXmlEnderecosEntrega(documentoXml);
        Log.i("lx", "recuperar endereços de entrega lista ");
        return listaServicoEnderecoEntrega;
    }

    /**
     * Looks up the service id in the entrega table and compares the stored value exactly with the
     * one given.
     */
    public boolean verificarSeExisteEntregaBanco(String idServico) {
        boolean resultado;

        Log.d("lx", "verficar se existe entrega no banco ");
        SelectGenerico sg = new SelectGenerico(contexto);
        // The id is quoted by sqlEscapeString, so "12" is looked up as idServico = '12'.
        String idRetornoBanco = sg.selectCampoTabela("idServico", "entrega", "idServico = " + DatabaseUtils.sqlEscapeString(idServico));

        Log.d("lx", "idServico =  " + idServico + " idRetorno banco = " + idRetornoBanco);
        // equals is case-sensitive, so ids that differ only in letter case count as different
        // services.
        if (idRetornoBanco.equals(idServico)) {
            Log.i("lx", "Exite no banco serviço");
            resultado = true;
        } else {
            resultado = false;
        }
        return resultado;
    }

    /**
     * True only when the stored row's statusApp is exactly "N", the marker solicitacaoServico
     * writes for requests still awaiting an answer.
     */
    public boolean verificarSeEstaCotacao(String idServico) {
        SelectGenerico sg = new SelectGenerico(contexto);
        Map<String, String> listaServico;

        String condicaoServico = "idServico = " + DatabaseUtils.sqlEscapeString(idServico);
        // The row comes back as a column-to-value map; a missing row or column leaves statusApp
        // null.
        listaServico = sg.selectTabelaEntrega(condicaoServico);
        // A null statusApp falls through to false instead of throwing.
        if (listaServico.get("statusApp") != null) {
            if (listaServico.get("statusApp").equals("N")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like verificarSeExisteEntregaBanco, but requires the address id and the service id to match
     * together.
     */
    public boolean verificarSeExisteEnderecoBanco(String idEndereco, String idServico) {
        boolean resultado;

        Log.d("lx", "verficar se existe endereço no banco ");
        SelectGenerico sg = new SelectGenerico(contexto);
        // Both ids are quoted with sqlEscapeString and joined with "and", so only a row under this
        // exact service counts.
        String idRetornoBanco = sg.selectCampoTabela("idEndereco", "endereco", "idEndereco = " + DatabaseUtils.sqlEscapeString(idEndereco) + " and idServico = " + DatabaseUtils.sqlEscapeString(idServico));

        Log.d("lx", "idEndereco =  " + idEndereco + " idEndereco Retorno banco = " + idRetornoBanco);
        // An exact string comparison of the stored address id with the one given decides the
        // result.
        if (idRetornoBanco.equals(idEndereco)) {
            Log.i("lx", "Exite no banco endereço para este serviço");
            resultado = true;
        } else {
            resultado = false;
        }
        return resultado;
    }

} // fim classe

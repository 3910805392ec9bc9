package com.draverel.buscarEntrega;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the service and its addresses out of the XML the server returns to the poll
 * (BuscarEntrega.buscaEntrega) and to the accept request (ControleSolicitacao). The messages
 * part is read by LerXmlMensagem, the token and textoMsg parts by Util.
 *
 * Reply format (every part optional; the parts are direct children of the root):
 * <pre>
 * &lt;retorno&gt;
 *   &lt;token&gt;valido&lt;/token&gt;           "invalido" = bad token: nothing else is read
 *   &lt;textoMsg&gt;0&lt;/textoMsg&gt;           text for the professional, "0" = none (accept reply)
 *   &lt;servico&gt;
 *     &lt;id/&gt; &lt;cotacao/&gt; &lt;valor/&gt; &lt;valorNegociado/&gt; &lt;mototaxi/&gt; &lt;status/&gt; &lt;notificar/&gt;
 *     &lt;tipoAlertaHoraChega/&gt; &lt;urgente/&gt; &lt;tipoServico/&gt; &lt;tempoNotificacaoAntesColeta/&gt;
 *     &lt;tipoAlerta/&gt; &lt;urgencia/&gt; &lt;descricao/&gt;
 *     &lt;solicitante/&gt; &lt;telefoneSolicitante/&gt; &lt;telefoneSecundario/&gt;
 *   &lt;/servico&gt;
 *   &lt;coleta&gt;
 *     &lt;idEndereco/&gt; &lt;rua/&gt; &lt;numero/&gt; &lt;complemento/&gt; &lt;bairro/&gt; &lt;cidade/&gt;
 *     &lt;responsavel/&gt; &lt;horaChegou/&gt; &lt;la/&gt; &lt;lo/&gt; &lt;codigo/&gt; &lt;opcao/&gt;
 *   &lt;/coleta&gt;
 *   &lt;entregas&gt;
 *     &lt;endereco&gt; the same children as coleta &lt;/endereco&gt;   one per delivery address
 *   &lt;/entregas&gt;
 *   &lt;mensagem&gt;
 *     &lt;id/&gt; &lt;identificacao/&gt; &lt;texto/&gt; &lt;alerta/&gt;
 *   &lt;/mensagem&gt;
 * &lt;/retorno&gt;
 * </pre>
 * Values checked by the app: cotacao "fechado" (service assigned, with coleta and entregas) or
 * "solicitacao" (offer); any other cotacao, or no servico, makes the app read mensagem. mototaxi
 * "S"; status "A" or "F" (settle only); notificar "N" = no notification; tipoAlertaHoraChega "1";
 * urgente "S"; tipoServico "RG"; valor "0" = no price; numero, complemento, bairro, cidade "0" =
 * empty; responsavel containing "retorno" = return address; horaChegou only once arrived.
 * A child element that is missing or empty leaves the field unset (null; idEndereco and
 * responsavel ""), so no coleta means idEndereco "" (no pickup). idServico and tipo of an
 * address and statusApp of the service are set by the app, never read here. Text with "&lt;" or
 * "&amp;" (the JSON texto of some messages) is escaped or sent as CDATA.
 */
public class LerXml {

    Context contexto;

    public LerXml(Context contexto) {
        this.contexto = contexto;
    }

    // The service; all fields null when the reply has no servico.
    public ServicoXml lerXmlServico(Document documentoXml) {
        ServicoXml servicoXml = new ServicoXml();
        Element servico = primeiroElemento(documentoXml, "servico");
        if (servico == null) {
            Log.d("lx", "xml sem servico");
            return servicoXml;
        }
        servicoXml.setId(lerFilho(servico, "id"));
        servicoXml.setCotacao(lerFilho(servico, "cotacao"));
        servicoXml.setValor(lerFilho(servico, "valor"));
        servicoXml.setValorNegociado(lerFilho(servico, "valorNegociado"));
        servicoXml.setMototaxi(lerFilho(servico, "mototaxi"));
        servicoXml.setStatus(lerFilho(servico, "status"));
        servicoXml.setNotificar(lerFilho(servico, "notificar"));
        servicoXml.setTipoAlertaHoraChega(lerFilho(servico, "tipoAlertaHoraChega"));
        servicoXml.setUrgente(lerFilho(servico, "urgente"));
        servicoXml.setTipoServico(lerFilho(servico, "tipoServico"));
        servicoXml.setTempoNotificacaoAntesColeta(lerFilho(servico, "tempoNotificacaoAntesColeta"));
        servicoXml.setTipoAlerta(lerFilho(servico, "tipoAlerta"));
        servicoXml.setUrgencia(lerFilho(servico, "urgencia"));
        servicoXml.setDescricao(lerFilho(servico, "descricao"));
        servicoXml.setSolicitante(lerFilho(servico, "solicitante"));
        servicoXml.setTelefoneSolicitante(lerFilho(servico, "telefoneSolicitante"));
        servicoXml.setTelefoneSecundario(lerFilho(servico, "telefoneSecundario"));
        Log.d("lx", "servico xml id = " + servicoXml.getId() + " cotacao = " + servicoXml.getCotacao());
        return servicoXml;
    }

    // The address in the element named tag ("coleta"); idEndereco "" when there is none.
    public ServicoEnderecoXml lerXmlEndereco(Document documentoXml, String tag) {
        Element endereco = primeiroElemento(documentoXml, tag);
        if (endereco == null) {
            Log.d("lx", "xml sem " + tag);
            return new ServicoEnderecoXml();
        }
        return lerEndereco(endereco);
    }

    // The delivery addresses in document order; an empty list when there are none.
    public List<ServicoEnderecoXml> lerXmlEnderecosEntrega(Document documentoXml) {
        List<ServicoEnderecoXml> lista = new ArrayList<>();
        Element entregas = primeiroElemento(documentoXml, "entregas");
        if (entregas == null) {
            return lista;
        }
        NodeList filhos = entregas.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            Node no = filhos.item(i);
            if (no.getNodeType() == Node.ELEMENT_NODE && "endereco".equals(no.getNodeName())) {
                lista.add(lerEndereco((Element) no));
            }
        }
        Log.d("lx", "enderecos de entrega xml = " + lista.size());
        return lista;
    }

    private ServicoEnderecoXml lerEndereco(Element endereco) {
        ServicoEnderecoXml se = new ServicoEnderecoXml();
        se.setIdEndereco(lerFilho(endereco, "idEndereco"));
        se.setRua(lerFilho(endereco, "rua"));
        se.setNumero(lerFilho(endereco, "numero"));
        se.setComplemento(lerFilho(endereco, "complemento"));
        se.setBairro(lerFilho(endereco, "bairro"));
        se.setCidade(lerFilho(endereco, "cidade"));
        se.setResponsavel(lerFilho(endereco, "responsavel"));
        se.setHoraChegou(lerFilho(endereco, "horaChegou"));
        se.setLa(lerFilho(endereco, "la"));
        se.setLo(lerFilho(endereco, "lo"));
        se.setCodigo(lerFilho(endereco, "codigo"));
        se.setOpcao(lerFilho(endereco, "opcao"));
        return se;
    }

    // The element named tag directly under the root, or null.
    static Element primeiroElemento(Document documentoXml, String tag) {
        return filho(documentoXml.getDocumentElement(), tag);
    }

    // The trimmed text of the direct child element named tag; null when missing or empty.
    static String lerFilho(Element pai, String tag) {
        Element elemento = filho(pai, tag);
        if (elemento == null) {
            return null;
        }
        String texto = elemento.getTextContent().trim();
        return "".equals(texto) ? null : texto;
    }

    private static Element filho(Element pai, String tag) {
        NodeList filhos = pai.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            Node no = filhos.item(i);
            if (no.getNodeType() == Node.ELEMENT_NODE && tag.equals(no.getNodeName())) {
                return (Element) no;
            }
        }
        return null;
    }
}

/*
 * Builds the HTML fragment for one service: its data, its addresses and the buttons that apply,
 * with each block produced by HtmlEntrega. exibeEntregaTela asks ControllerEntrega twice for the
 * service's addresses: once for all of them, and once for only those still pending in the current
 * mode. An address gets action buttons only when it is pending and the service is not in status
 * 'A'; every other address is shown without buttons. textoEndereco joins the parts of an address
 * into one line, and texto HTML-encodes single values and turns empty-like values into "".
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.ControllerEntrega;
import com.draverel.megaboys.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Monta o HTML de um serviço (dados e endereços com os botões de HtmlEntrega) para as telas de
 * coleta ("coletar") e de entrega ("entregar"). O resultado vai para cadastrar.html dentro de um
 * literal JS entre aspas simples, por isso sai sem ' e sem quebra de linha.
 */
public class CriaLayout {

    private static final String TAG = "cl";

    /**
     * Used by HtmlEntrega, ControllerEntrega and the preference reads, so it must be set before
     * exibeEntregaTela runs.
     */
    Context contexto;

    public CriaLayout(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Any modo other than "entregar" renders the collection screen. The result is one line of
     * text, so callers can concatenate several services.
     */
    public String exibeEntregaTela(ServicoXml servico, String modo) {
        HtmlEntrega html = new HtmlEntrega(contexto);
        String idServico = servico.getId();
        boolean entregar = "entregar".equals(modo);
        // 'A' = o serviço só espera o acerto: endereços sem botões e o botão "Informar acertei"
        boolean soAcertar = "A".equals(servico.getStatusApp());

        String appComBotao = entregar ? "entregarComBotao" : "coletarComBotao";
        // The suffix is appended to whereServico, which is why it starts with " and". For
        // idServico 12 in delivery mode the query becomes "idServico = '12' and tipo = 'E' and
        // horaEntregue is null".
        String pendentes = entregar ? " and tipo = 'E' and horaEntregue is null " : " and tipo = 'C' and horaColetado is null ";
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so 12
        // becomes '12'.
        String whereServico = "idServico = " + DatabaseUtils.sqlEscapeString(idServico);

        ControllerEntrega controllerEntrega = new ControllerEntrega(contexto);
        List<ServicoEnderecoXml> enderecos = controllerEntrega.buscarEndereco(whereServico);
        List<String> idsPendentes = new ArrayList<>();
        // This query only collects the ids of pending addresses. The loop below checks each
        // address against this list with contains.
        for (ServicoEnderecoXml se : controllerEntrega.buscarEndereco(whereServico + pendentes)) {
            idsPendentes.add(se.getIdEndereco());
        }

        StringBuilder dados = new StringBuilder();
        // The page background uses the "corFundo" preference, with white as the default.
        dados.append(html.divEntregaInicio(Util.getSharedPreferences("corFundo", "#ffffff", contexto)));
        dados.append(html.divTitulo("Serviço " + texto(idServico)));
        dados.append(html.divLinhaCor());
        // texto returns "" for null, "0" or "null", so such a description is left out entirely.
        if (!"".equals(texto(servico.getDescricao()))) {
            dados.append(html.divDados(texto(servico.getDescricao())));
        }
        if (!"".equals(texto(servico.getValor()))) {
            dados.append(html.divValorFrete("Valor frete: " + texto(servico.getValor())));
        }
        // Only null is checked here, so a solicitante of "0" still produces this block.
        if (servico.getSolicitante() != null) {
            dados.append(html.divDadosSolicitante(servico.getSolicitante(), servico.getTelefoneSolicitante(), servico.getTelefoneSecundario()));
        }
        // The fiscal documents block appears only on the collection screen.
        if (!entregar) {
            dados.append(html.divDocumentosFiscais(idServico));
        }

        // Addresses of both types are listed in query order. The label comes from tipo: "C" is a
        // collection, and any other value is shown as a delivery.
        for (ServicoEnderecoXml se : enderecos) {
            String endereco = textoEndereco(se);
            String rotulo = "C".equals(se.getTipo()) ? "Coleta: " : "Entrega: ";
            // The maps value is the plain one-line address, HTML-encoded but without the <br>
            // conversion that texto applies.
            String idMaps = TextUtils.htmlEncode(endereco);
            dados.append(html.divLinhaCorFina());
            if (!soAcertar && idsPendentes.contains(se.getIdEndereco())) {
                // Buttons carry "idServico_idEndereco", for example "12_34". The EntregarEntrega
                // handlers split this value on "_".
                String ids = idServico + "_" + se.getIdEndereco();
                dados.append(html.divDadosLinkMaps(rotulo + texto(endereco), idMaps, appComBotao, ids, se, idServico));
            } else {
                dados.append(html.divEnderecoSemBotao(rotulo + texto(endereco), idMaps, idServico, se.getResponsavel()));
            }
            if (!"".equals(texto(se.getResponsavel()))) {
                dados.append(html.divDados("Responsável: " + texto(se.getResponsavel())));
            }
        }

        // The acerto button appears only on the delivery screen, and only for a service in status
        // 'A'.
        if (entregar && soAcertar) {
            dados.append(html.divBotaoAcertar(idServico));
        }
        // o cancelamento só tem opções quando o módulo de cancelamento está ligado (ColetarEntrega)
        String moduloCancelar = Util.getSharedPreferences("ativarModuloConfigCancelar", "N", contexto);
        // The check matches any value that contains an s in either case, such as "S" or "sim". The
        // default "N" leaves the cancel button out.
        if (!soAcertar && Pattern.compile("s", Pattern.CASE_INSENSITIVE).matcher(moduloCancelar).find()) {
            dados.append(html.divBotaoCancelar(idServico));
        }
        dados.append(html.divEntregaFim());

        // A '%' is also turned into an entity, because the result is later placed inside a
        // javascript: URL, where '%' starts a percent escape. CR and LF become spaces.
        String resultado = dados.toString()
                .replace("\\", "&#92;")
                .replace("'", "&#39;")
                .replace("%", "&#37;")
                .replace("\r", " ")
                .replace("\n", " ");
        Log.d(TAG, "exibeEntregaTela " + modo + " idServico = " + idServico);
        return resultado;
    }

    /**
     * Endereço em uma linha: rua, número, complemento, bairro e cidade, sem as partes vazias ou "0".
     */
    public static String textoEndereco(ServicoEnderecoXml se) {
        // For example, rua "Rua A", numero "0", complemento "", bairro "Centro" and a null cidade
        // give "Rua A, Centro".
        StringBuilder sb = new StringBuilder();
        String[] partes = {se.getRua(), se.getNumero(), se.getComplemento(), se.getBairro(), se.getCidade()};
        for (String parte : partes) {
            // "0" is compared after trimming, but "null" is compared as is. So " null " is kept
            // and trimmed to "null".
            if (parte == null || "".equals(parte.trim()) || "0".equals(parte.trim()) || "null".equals(parte)) {
                continue;
            }
            if (sb.length() > 0) {
                // The separator is added only between kept parts, so skipped parts never leave
                // empty commas behind.
                sb.append(", ");
            }
            sb.append(parte.trim());
        }
        return sb.toString();
    }

    /**
     * Trims the value, encodes the characters HTML treats as special and turns every line break
     * into <br>. For example, " a & b\r\nc " becomes "a &amp; b<br>c".
     */
    private static String texto(String valor) {
        if (valor == null || "0".equals(valor.trim()) || "null".equals(valor)) {
            return "";
        }
        // \r\n is replaced before a lone \n or \r, so a Windows line break gives one <br> and not
        // two.
        return TextUtils.htmlEncode(valor.trim()).replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }
}

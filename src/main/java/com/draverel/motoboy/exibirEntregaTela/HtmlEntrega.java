/*
 * Builds HTML fragments as plain strings for a delivery card shown in a web page. Each button
 * passes its own element id to a page script function such as chegouEndereco, coletar or
 * entregarEndereco. A caller opens a card with divEntregaInicio, appends title, data and address
 * fragments, and closes it with divEntregaFim. divDadosLinkMaps chooses the action buttons after
 * an address from the app mode, the address's arrival time, stored preferences and per-service
 * category settings, asking buscarExibeBotao and isExibirBtnEndereco about the optional buttons.
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.configuracao.BotaoColetar;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.configuracao.NomeBotao;
import com.draverel.configuracao.botaoProtocolo;
import com.draverel.controller.ControleEnderecoEntrega;
import com.draverel.controller.ControleEntregarEntrega;
import com.draverel.dao.ControllerEntrega;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;

public class HtmlEntrega {
    /**
     * Context handed to every controller, preference reader and button-setting object the methods
     * below create.
     */
    Context contexto;

    public HtmlEntrega(Context contexto) {
        this.contexto = contexto;
    }


    /**
     * Opens the card's outer div with an inline background colour; cor goes into the style
     * attribute as given, and each call needs a matching divEntregaFim.
     */
    public String divEntregaInicio(String cor) {
        String estiloCss = "style=\"background-color: " + cor + ";\"";
        return "<div class=\"entrega divAddressLine\" " + estiloCss + ">";
    }

    public String divLinhaCor() {
        return "<div class=\"linhaCor\"></div>";
    }

    public String divLinhaCorFina() {
        return "<div class=\"linhaCorFina\"></div>";
    }

    public String divTitulo(String titulo) {
        return "<div class=\"titulo\">" + titulo + "</div>";
    }

    /**
     * The button id carries idBotao, so chamarActivityDocFiscais in the page receives it through
     * this.id.
     */
    public String divDocumentosFiscais(String idBotao) {
        String botao = "<div class=\"docFiscais\"><button type=\"button\" id=\"" + idBotao + "\" value=\"Documentos Fiscais\" " +
                "  class=\"botaoDocFiscais\" onclick=\"chamarActivityDocFiscais(this.id);\" >Documentos Fiscais</button></div>";
        return botao;
    }

    /**
     * The client name is HTML-escaped before it is inserted.
     */
    public String divTituloCliente(String nomeCliente) {
        return "<div class=\"titulo tituloCliente\">" + escaparHtml(nomeCliente) + "</div>";
    }

    public String divDados(String dado) {
        return "<div class=\"dados dados-desc\">" + dado + "</div>";
    }

    public String divValorFrete(String valorFrete) {
        return "<div class=\"valorFrete divValorFrete\">" + valorFrete + "</div>";
    }

    public String divAgendamento(String dataAgenda) {
        return "<div class=\"valorFrete divAgendamento\">" + dataAgenda + "</div>";
    }

    /**
     * Renders the requester name and up to two tappable phone entries; each entry's id is "tel:"
     * plus the escaped number, and abrirTel receives that id.
     */
    public String divDadosSolicitante(String solicitante, String telefoneSolicitante, String telefoneSecundario) {
        String telefoneSolicitanteHtml = escaparHtml(telefoneSolicitante);
        String telefoneSecundarioHtml = escaparHtml(telefoneSecundario);
        String linkTelefone = "<linkTel id=\"tel:" + telefoneSolicitanteHtml + "\" onclick=\"abrirTel(this.id);\" >" + telefoneSolicitanteHtml + "</linkTel>";
        String linkTelefone2 = "<linkTel id=\"tel:" + telefoneSecundarioHtml + "\" onclick=\"abrirTel(this.id);\" >" + telefoneSecundarioHtml + "</linkTel>";
        // A phone is left out when it is empty, the literal text "null" or null; both equals calls
        // are made on the literals, so a null phone reaches the == null test without throwing.
        // Example: solicitante phone "null" and secondary "1234" render only the second link.
        String htmlDiv = "<div class=\"dados divCliente\"><span>" + escaparHtml(solicitante) + "</span>" +
                "  " + ("".equals(telefoneSolicitante) || "null".equals(telefoneSolicitante) || telefoneSolicitante == null ? "" : linkTelefone) + "" +
                "  " + ("".equals(telefoneSecundario) || "null".equals(telefoneSecundario) || telefoneSecundario == null ? "" : linkTelefone2) + "</div>";
        return htmlDiv;
    }

    /**
     * Returns the maps-linked address div followed by action buttons chosen by appComBotao:
     * "coletarComBotao", "entregarComBotao", or any other value for the bare link. Every button
     * uses ids as its id, so each page handler receives the same identifier.
     */
    public String divDadosLinkMaps(String dado, String idMaps, String appComBotao, String ids, ServicoEnderecoXml se, String idServicoPrincipal) {
        String botoesEntrega = "";

        // Arrival step flag: BotaoChegueiEndereco's stored value, replaced by the "bce" category
        // setting for this service when that is non-empty.
        BotaoChegueiEndereco btnChegueiEndereco = new BotaoChegueiEndereco(contexto);
        String btnCheguei = btnChegueiEndereco.getBotaoChegueiEndereco();
        String validadorbtnCheguei = Util.configAppProfissionalPorCategoria(contexto, "", "bce", idServicoPrincipal);
        Log.d("CONFIG_APP", "1 vaidadorbtnCheguei ::: = " + validadorbtnCheguei + " | btnCheguei :: " + btnCheguei);
        if (!"".equals(validadorbtnCheguei)) {
            btnCheguei = validadorbtnCheguei;
        }

        // Any answer other than "0" from saberSeEntregaFarmacia forces btnCheguei to "N",
        // overriding both the stored flag and the category setting.
        ControleEntregarEntrega ctrEntEntrega = new ControleEntregarEntrega(contexto);
        String possuiEntregaFarmacia = ctrEntEntrega.saberSeEntregaFarmacia(idServicoPrincipal);
        if ("0".equals(possuiEntregaFarmacia)) {
            Log.d("cf", "entrega farmacia nao");
        } else {
            Log.d("cf", "entrega farmacia sim");
            btnCheguei = "N";
        }

        // With the arrival step off, se is given a non-empty arrival time, so the empty-time
        // checks below take the finishing branch instead of offering an arrival button.
        if (!("S".equals(btnCheguei))) {
            se.setHoraChegou("222");
        }

        if ("coletarComBotao".equals(appComBotao)) {

            Log.d("sms", "horaChegou = " + se.getHoraChegou());
            // No arrival time yet: only the arrival button is offered, labelled with NomeBotao's
            // start label or the "btnis" category setting when that is non-empty.
            if ("".equals(se.getHoraChegou()) || se.getHoraChegou() == null) {
                Log.d("cm", "entrou = " + se.getHoraChegou());
                NomeBotao btnIniciar = new NomeBotao(contexto);
                String rotuloCheguei = btnIniciar.getBotaoIniciar();
                String validadorCheguei = Util.configAppProfissionalPorCategoria(contexto,
                        "", "btnis", idServicoPrincipal);
                Log.d("CONFIG_APP", " 1 rotuloCheguei ::: " + validadorCheguei + " | rotuloBotao :: " + rotuloCheguei);
                if (!"".equals(validadorCheguei)) {
                    rotuloCheguei = validadorCheguei;
                }
                // Labels longer than nine characters become a <button> with 11px text instead of
                // an <input>. For example, "Cheguei" (7) gives an input and "Cheguei no local"
                // (16) a small-font button; every action label below follows the same rule.
                if (rotuloCheguei.length() > 9) {
                    botoesEntrega = "<button type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\"  " +
                            "style=\"font-size: 11px;\" class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" >" + rotuloCheguei + "</button>";
                } else {
                    botoesEntrega = "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\" " +
                            "class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" />";
                }

            } else {
                // Arrival time present: a finishing button calling coletar, then optional
                // signature, QR code and protocol photo buttons, appended in that order.
                Log.d("cm", "n\u00e3o entrou----" + " = " + se.getHoraChegou());
                Log.d("sms", "idServico " + idServicoPrincipal);
                BotaoColetar btnColetarServEndereco = new BotaoColetar(contexto);
                String exibeColetar = btnColetarServEndereco.getBotaoColetar();
                String validadorColetar = Util.configAppProfissionalPorCategoria(contexto, "", "fin", idServicoPrincipal);
                // A non-empty "fin" category setting decides instead of BotaoColetar's default;
                // only "S" shows the button.
                if ("S".equals(!"".equals(validadorColetar) ? validadorColetar : exibeColetar)) {

                    // Label: the "btnfs" category setting when non-empty, otherwise NomeBotao's
                    // collect label.
                    NomeBotao nomeBotao = new NomeBotao(contexto);
                    String rotuloFinalizarCleta = nomeBotao.getBotaoColetar();
                    String validadorrotuloFinalizarCleta = Util.configAppProfissionalPorCategoria(contexto, "", "btnfs",
                            idServicoPrincipal);
                    Log.d("CONFIG_APP", "2 rotulofINALIZARcOLETA ::: " + validadorrotuloFinalizarCleta + " | rotuloBotao :: " + rotuloFinalizarCleta);

                    String rotuloFinalizar = "";
                    if (!"".equals(validadorrotuloFinalizarCleta)) {
                        rotuloFinalizar = validadorrotuloFinalizarCleta;
                    } else {
                        rotuloFinalizar = rotuloFinalizarCleta;
                    }

                    if (rotuloFinalizar.length() > 9) {
                        botoesEntrega = "<button type=\"button\" id=\"" + ids + "\" value=\"" + rotuloFinalizar + "\" " +
                                "style=\"font-size: 11px;\" class=\"botaoOcuparColetarFinalizar\" onclick=\"coletar(this.id);\" >" + rotuloFinalizar + "</button>";
                    } else {
                        botoesEntrega = "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloFinalizar + "\" " +
                                "class=\"botaoOcuparColetarFinalizar\" onclick=\"coletar(this.id);\" />";
                    }
                }

                // The optional buttons are appended with +=, so they appear even when the
                // finishing button was not rendered.
                String exibirOuNaoBotao = buscarExibeBotao("ASS", idServicoPrincipal);

                if ("S".equals(exibirOuNaoBotao)) {
                    botoesEntrega += "<div class=\"divMetadeLinhaCentro\">" +
                            "<input type=\"button\" id=\"" + ids + "\" value=\"Assinatura\" class=\"botaoAssinatura\" " +
                            "onclick=\"assinatura(this.id);\" /></div>";
                }

                String exibirOuNaoCb = buscarExibeBotao("QRCODE", idServicoPrincipal);

                if ("S".equals(exibirOuNaoCb)) {

                    Log.v("tag", "idServico_idEndereco " + ids + "  -- idServico  " + idServicoPrincipal);
                    NomeBotao nomeBotao = new NomeBotao(contexto);
                    String rotuloBotaoQrCode = nomeBotao.getBotaoQRCode();

                    String validadorcb = Util.configAppProfissionalPorCategoria(contexto, "",
                            "btncb", idServicoPrincipal);
                    Log.d("CONFIG_APP", "rotuloQrc ::: " + validadorcb + " | rotuloBotao :: " + rotuloBotaoQrCode);

                    String rotuloQrCode = "";
                    if (!"".equals(validadorcb)) {
                        rotuloQrCode = validadorcb;
                    } else {
                        rotuloQrCode = rotuloBotaoQrCode;
                    }

                    botoesEntrega += "<div class=\"divMetadeLinhaCentro\">" +
                            "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloQrCode + "\" class=\"botaoAssinatura\" onclick=\"btnQrcode(this.id);\" />" +
                            "</div>";
                }

                // The protocol photo button needs two "S" answers: the protocol flag ("pro"
                // category setting over botaoProtocolo's default) and buscarExibeBotao("PT").
                botaoProtocolo btProt = new botaoProtocolo(contexto);
                String btnProtocolo = btProt.getBotaoProtocoloEixbe();

                String validadorBtnProt = Util.configAppProfissionalPorCategoria(contexto, "", "pro", idServicoPrincipal);
                Log.d("CONFIG_APP", "1 exibeCOnfigBtnProt ::: " + validadorBtnProt + " | btnProtocolo :: " + btnProtocolo);

                String exibirBtnProt = "";
                if (!"".equals(validadorBtnProt)) {
                    exibirBtnProt = validadorBtnProt;
                } else {
                    exibirBtnProt = btnProtocolo;
                }

                if ("S".equals(exibirBtnProt)) {
                    if ("S".equals(buscarExibeBotao("PT", idServicoPrincipal))) {
                        botoesEntrega += "<div class=\"divMetadeLinhaCentro\"><input type=\"button\" id=\"" + ids + "\" value=\"Foto Protocolo\" " +
                                "class=\"botaoProtocolo\" onclick=\"protocoloFoto(this.id);\" /></div>";
                    }
                }

            }
            // The address div comes first with class linkEnderecoP, and the buttons follow it
            // outside the div.
            String divEndereco = "<div id=\"" + idMaps + "\" class=\"addressLine linkEnderecoP\" onclick=\"abrirMaps(this.id);\">" + dado + " <i class=\"icon icon-pin-alt\"></i> </div>";
            dado = divEndereco + botoesEntrega;
            Log.d("we", "entrega farmacia nao");

        } else if ("entregarComBotao".equals(appComBotao)) {

            // A non-empty answer hides the arrival button below; an empty one lets it show.
            ControleEnderecoEntrega controleEndereco = new ControleEnderecoEntrega(contexto);
            String exibir = controleEndereco.verificarSeChegouAlgumEnderecoENaoFinalizou(idServicoPrincipal);
            Log.d("CONFIG_APP", "exibir ou n\u00e3o o bot\u00e3o de cheguei =" + ids);
            if (!"".equals(exibir)) {
                Log.d("CONFIG_APP", "n\u00e3o exibir o bot\u00e3o de cheguei =" + exibir);
            }

            // Delivery mode with no arrival time: only an arrival button calling chegouEndereco
            // can be rendered.
            if ("".equals(se.getHoraChegou()) || se.getHoraChegou() == null) {
                Log.d("cm", "entrou = " + se.getHoraChegou());

                if ("".equals(exibir) /*Esta condição será para bloquear que o usuario só clique em um botao Cheguei por vez*/) {


                    // Label precedence is NomeBotao's start label, then the
                    // "btniniciarserventrega" preference if non-null and non-empty, then the
                    // "btnie" category setting if non-empty; the last present value wins.
                    NomeBotao btnIniciar = new NomeBotao(contexto);
                    String rotuloCheguei = btnIniciar.getBotaoIniciar();
                    if (Util.getSharedPreferences("btniniciarserventrega", rotuloCheguei, contexto) != null) {
                        if (Util.getSharedPreferences("btniniciarserventrega", rotuloCheguei, contexto).length() > 0) {
                            rotuloCheguei = Util.getSharedPreferences("btniniciarserventrega", rotuloCheguei, contexto);
                        }
                    }
                    String validadorCheguei = Util.configAppProfissionalPorCategoria(contexto, "", "btnie",
                            idServicoPrincipal);
                    Log.d("CONFIG_APP", "2 rotuloCheguei ::: " + validadorCheguei + " | rotuloBotao :: " + rotuloCheguei);
                    if (!"".equals(validadorCheguei)) {
                        rotuloCheguei = validadorCheguei;
                    }

                    // When the responsible text contains "retorno", the arrival button is skipped
                    // if verificaExisteEndRetorno returns true for the service and the second
                    // underscore-separated part of ids. ids must contain "_", or split()[1] throws
                    // ArrayIndexOutOfBoundsException.
                    if (se.getResponsavel().contains("retorno")) {
                        ControllerEntrega controllerEntrega = new ControllerEntrega(contexto);
                        if (!controllerEntrega.verificaExisteEndRetorno(idServicoPrincipal, ids.split("_")[1])) {
                            if (rotuloCheguei.length() > 9) {
                                botoesEntrega = "<button type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\"  " +
                                        "style=\"font-size: 11px;\" class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" >" + rotuloCheguei + "</button>";
                            } else {
                                botoesEntrega = "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\" " +
                                        "class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" />";
                            }
                        }
                    } else {
                        if (rotuloCheguei.length() > 9) {
                            botoesEntrega = "<button type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\" " +
                                    "style=\"font-size: 11px;\" class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" >" + rotuloCheguei + "</button>";
                        } else {
                            botoesEntrega = "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloCheguei + "\" " +
                                    "class=\"botaoOcuparColetarFinalizar\" onclick=\"chegouEndereco(this.id);\" />";
                        }
                    }
                }

            } else {
                // Arrival time present: a finishing button calling entregarEndereco, then
                // signature, QR code and protocol photo buttons, each also gated by
                // isExibirBtnEndereco.
                Log.d("CONFIG_APP", "FINALIZAAAAAAAR");
                BotaoColetar btnColetarServEndereco = new BotaoColetar(contexto);
                String exibeColetar = btnColetarServEndereco.getBotaoColetar();
                String validadorColetar = Util.configAppProfissionalPorCategoria(contexto, "", "fin", idServicoPrincipal);
                if ("S".equals(!"".equals(validadorColetar) ? validadorColetar : exibeColetar)) {
                    NomeBotao nomeBotao = new NomeBotao(contexto);
                    String rotuloFinalizarCleta = nomeBotao.getBotaoColetar();
                    BotaoColetar btnfinalizarColetar = new BotaoColetar(contexto);

                    // Label precedence matches the arrival button: collect label, then the
                    // "btnfinalizarendentrega" preference, then the "btnfe" category setting.
                    if (Util.getSharedPreferences("btnfinalizarendentrega", rotuloFinalizarCleta, contexto) != null) {
                        if (Util.getSharedPreferences("btnfinalizarendentrega", rotuloFinalizarCleta, contexto).length() > 0) {
                            rotuloFinalizarCleta = Util.getSharedPreferences("btnfinalizarendentrega", rotuloFinalizarCleta, contexto);
                        }
                    }

                    String validadorrotuloFinalizarCleta = Util.configAppProfissionalPorCategoria(contexto, "", "btnfe",
                            idServicoPrincipal);
                    Log.d("CONFIG_APP", "1 rotuloFinalizarCleta ::: " + validadorrotuloFinalizarCleta + " | rotuloBotao :: " + rotuloFinalizarCleta);

                    String rotuloFinalizar = "";
                    if (!"".equals(validadorrotuloFinalizarCleta)) {
                        rotuloFinalizar = validadorrotuloFinalizarCleta;
                    } else {
                        rotuloFinalizar = rotuloFinalizarCleta;
                    }

                    // A non-empty "fin" category value is passed to
                    // btnfinalizarColetar.setBotaoColetar before the "S" check below.
                    String validadorColetarEnd = Util.configAppProfissionalPorCategoria(contexto, "", "fin", idServicoPrincipal);
                    if (!"".equals(validadorColetarEnd)) {
                        btnfinalizarColetar.setBotaoColetar(validadorColetarEnd);
                    }
                    // When isExibirBtnEndereco returns false, botoesEntrega is emptied; the later
                    // buttons call it again before appending.
                    if (isExibirBtnEndereco(se.getResponsavel(), btnCheguei, ids)) {
                        if (("S".equals(btnfinalizarColetar.getBotaoColetar()))) {
                            if (rotuloFinalizar.length() > 9) {
                                botoesEntrega = "<button type=\"button\" id=\"" + ids + "\" value=\"" + rotuloFinalizar + "\" " +
                                        "style=\"font-size: 11px;\" class=\"botaoOcuparColetarFinalizar\" onclick=\"entregarEndereco(this.id);\" >" + rotuloFinalizar + "</button>";
                            } else {
                                botoesEntrega = "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloFinalizar + "\" " +
                                        "class=\"botaoOcuparColetarFinalizar\" onclick=\"entregarEndereco(this.id);\" />";
                            }
                        }
                    } else {
                        botoesEntrega = "";
                    }
                }

                String exibirOuNaoBotao = buscarExibeBotao("ASS", idServicoPrincipal);
                if ("S".equals(exibirOuNaoBotao)) {
                    if (isExibirBtnEndereco(se.getResponsavel(), btnCheguei, ids)) {
                        botoesEntrega += "<div class=\"divMetadeLinhaCentro\">" +
                                "<input type=\"button\" id=\"" + ids + "\" value=\"Assinatura\" class=\"botaoAssinatura\" " +
                                "onclick=\"assinatura(this.id);\" /></div>";
                    }
                }

                String exibirOuNaoCb = buscarExibeBotao("QRCODE", idServicoPrincipal);

                if ("S".equals(exibirOuNaoCb)) {

                    if (isExibirBtnEndereco(se.getResponsavel(), btnCheguei, ids)) {
                        Log.v("tag", "idServico_idEndereco " + ids + "  -- idServico  " + idServicoPrincipal);
                        NomeBotao nomeBotao = new NomeBotao(contexto);
                        String rotuloBotaoQrCode = nomeBotao.getBotaoQRCode();

                        String validadorcb = Util.configAppProfissionalPorCategoria(contexto, "",
                                "btncb", idServicoPrincipal);
                        Log.d("CONFIG_APP", "rotuloQrc ::: " + validadorcb + " | rotuloBotao :: " + rotuloBotaoQrCode);

                        String rotuloQrCode = "";
                        if (!"".equals(validadorcb)) {
                            rotuloQrCode = validadorcb;
                        } else {
                            rotuloQrCode = rotuloBotaoQrCode;
                        }

                        botoesEntrega += "<div class=\"divMetadeLinhaCentro\">" +
                                "<input type=\"button\" id=\"" + ids + "\" value=\"" + rotuloQrCode + "\" class=\"botaoAssinatura\" " +
                                "onclick=\"btnQrcode(this.id);\" /></div>";
                    }
                }

                botaoProtocolo btProt = new botaoProtocolo(contexto);
                String btnProtocolo = btProt.getBotaoProtocoloEixbe();

                String validadorBtnProt = Util.configAppProfissionalPorCategoria(contexto, "", "pro", idServicoPrincipal);
                Log.d("CONFIG_APP", "2 exibeCOnfigBtnProt ::: " + validadorBtnProt + " | btnProtocolo :: " + btnProtocolo);

                String exibirBtnProt = "";
                if (!"".equals(validadorBtnProt)) {
                    exibirBtnProt = validadorBtnProt;
                } else {
                    exibirBtnProt = btnProtocolo;
                }

                if ("S".equals(exibirBtnProt)) {
                    if (isExibirBtnEndereco(se.getResponsavel(), btnCheguei, ids)) {
                        if ("S".equals(buscarExibeBotao("PT", idServicoPrincipal))) {
                            botoesEntrega += "<div class=\"divMetadeLinhaCentro\"><input type=\"button\" id=\"" + ids + "\" value=\"Foto Protocolo\" " +
                                    "class=\"botaoProtocolo\" onclick=\"protocoloFoto(this.id);\" /></div>";
                        }
                    }
                }
            }
            String divEndereco = "<div id=\"" + idMaps + "\" class=\"addressLine linkEnderecoP\" onclick=\"abrirMaps(this.id);\">" + dado + " <i class=\"icon icon-pin-alt\"></i></div>";
            dado = divEndereco + botoesEntrega;
        } else {
            // Any other mode gives only the address link, with class linkEndereco and no buttons.
            String divEndereco = "<div id=\"" + idMaps + "\" class=\"addressLine linkEndereco\" onclick=\"abrirMaps(this.id);\">" + dado + " <i class=\"icon icon-pin-alt\"></i></div>";
            dado = divEndereco;
        }
        Log.d("ce", "link =" + dado);
        return dado;
    }

    /**
     * Returns true unless responsavel contains "retorno". In that case ids is split on "_", its
     * first two parts go to verificaExisteEndRetornoSemBtnCheguei (arrival step off) or
     * verificaExisteEndRetorno (on), and the answer is negated. Example: "retorno", btnCheguei
     * "S", ids "10_3" and a true check give false.
     */
    private boolean isExibirBtnEndereco(String responsavel, String btnCheguei, String ids) {
        boolean exibir = true;
        if (responsavel.contains("retorno")) {
            ControllerEntrega controllerEntrega = new ControllerEntrega(contexto);
            String[] split = ids.split("_");
            if (!"S".equals(btnCheguei)) {
                boolean exibirCheguei = controllerEntrega.verificaExisteEndRetornoSemBtnCheguei(split[0], split[1]);
                exibir = !exibirCheguei;
            } else {
                boolean exibirCheguei = controllerEntrega.verificaExisteEndRetorno(split[0], split[1]);
                exibir = !exibirCheguei;
            }
        }
        return exibir;
    }

    /**
     * Yields the show flag for parBusca "ASS", "QRCODE" or any other key. It starts at "S", but
     * for one specific client name it starts at "N" when the service's vehicle type is "A".
     */
    public String buscarExibeBotao(String parBusca, String idServicoPrincipal) {
        ConfiguracaoCliente cc = new ConfiguracaoCliente();

        String exibir = "S";

        Log.d("CONFIG_APP", "BOT\u00d5ES INICIOOOOUU :: " + exibir);

        if ("central2000".equals(cc.getNomeCliente())) {
            ControleEnderecoEntrega controleEndereco = new ControleEnderecoEntrega(contexto);
            String tipoVeiculo = controleEndereco.buscarTipoVeiculoServico(idServicoPrincipal);
            Log.d("sms", "tipoVeiculo = " + tipoVeiculo);
            if ("A".equals(tipoVeiculo)) {
                exibir = "N";
            }
        }
        Log.d("CONFIG_APP", "1 INICIOOOOUU :: " + exibir);

        // Signature: the "assinatura" preference replaces the start value only when "usarConfig"
        // is non-empty, and a non-empty "ass" category setting overrides both.
        if ("ASS".equals(parBusca)) {
            SharedPreferences sp = new SharedPreferences(contexto);
            if (!"".equals(sp.RecuperaPreferencias("usarConfig"))) {
                exibir = sp.RecuperaPreferencias("assinatura");
            }

            String validadorAss = Util.configAppProfissionalPorCategoria(contexto, "", "ass", idServicoPrincipal);
            Log.d("CONFIG_APP", "validadorAss ::: " + validadorAss + " | retorno :: " + exibir);

            if (!"".equals(validadorAss)) {
                exibir = validadorAss;
            }
        }
        Log.d("CONFIG_APP", "2 INICIOOOOUU :: " + exibir);

        // QR code discards the start value. It uses the "cb" category setting, else the
        // "codigoBarras" preference, else "N"; with both empty the result is "N" for every client.
        if ("QRCODE".equals(parBusca)) {
            SharedPreferences sp2 = new SharedPreferences(contexto);
            String cb = "N";

            if (!"".equals(sp2.RecuperaPreferencias("codigoBarras"))) {
                cb = sp2.RecuperaPreferencias("codigoBarras");
            }
            exibir = Util.configAppProfissionalPorCategoria(contexto, "", "cb", idServicoPrincipal);

            Log.d("CONFIG_APP", "validadorcb ::: " + exibir + " | retorno :: " + cb);
            if ("".equals(exibir)) {
                exibir = cb;
            }
        }
        Log.d("CONFIG_APP", "3 INICIOOOOUU :: " + exibir);


        // For any key other than "ASS" or "QRCODE", such as "PT", only the starting vehicle rule
        // shapes the result.
        return exibir;
    }

    /**
     * Address link with class linkEndereco and no pin icon or buttons.
     */
    public String divEnderecoSemBotao(String dado, String idMaps, String idEntrega, String responsavelEndereco) {
        return "<div id=\"" + idMaps + "\" class=\"linkEndereco\" onclick=\"abrirMaps(this.id);\">" + dado + "</div>";
    }

    /**
     * The id is also appended to the class list as btn_ plus the id, which gives this button a
     * class of its own.
     */
    public String divBotaoAcertar(String idBotaoEntrega) {
        String btn = "<input type=\"button\" id=\"" + idBotaoEntrega + "\" value=\"Informar acertei\" class=\"botao btn_" +
                idBotaoEntrega + "\" onclick=\"acertarEntrega(this.id);\" />";

        String dado = "<div class=\"dados\">" + btn + "</div>";
        Log.d("ac", "html =" + dado);
        return dado;
    }

    public String divBotaoCancelar(String idBotaoEntrega) {
        String btn = "<input type=\"button\" id=\"" + idBotaoEntrega + "\" value=\"Cancelar\" class=\"botao\" onclick=\"cancelarEntrega(this.id);\" />";

        String dado = "<div class=\"titulo\">" + btn + "</div>";
        Log.d("mf", "link =" + dado);
        return dado;
    }

    public String divBotaoAceitarRecusar(String idBotaoEntrega) {
        return "<input type=\"button\" id=\"" + idBotaoEntrega + "\" value=\"Aceitar / Recusar\" class=\"botao\" onclick=\"aceitarRecusar(this.id);\" />";
    }

    /**
     * Returns a Finalizar input, or an empty string when the collect flag is not "S";
     * idBotaoEntrega also serves as the service id for the "fin" category lookup.
     */
    public String divBotaoFinalizar(String idBotaoEntrega) {
        NomeBotao nomeBotao = new NomeBotao(contexto);
        nomeBotao.getBotaoColetar();
        BotaoColetar btnColetarServEndereco = new BotaoColetar(contexto);

        String validadorColetar = Util.configAppProfissionalPorCategoria(contexto, "", "fin", idBotaoEntrega);
        if (!"".equals(validadorColetar)) {
            btnColetarServEndereco.setBotaoColetar(validadorColetar);
        }

        String btn = "";
        if ("S".equals(btnColetarServEndereco.getBotaoColetar())) {
            btn = "<input type=\"button\" id=\"" + idBotaoEntrega + "\" value=\"Finalizar\" class=\"botaoOcuparColetarFinalizar\" onclick=\"finalizar(this.id);\" />";
        }

        return btn;
    }

    /**
     * An empty dado gives an empty string instead of a div; dado must not be null, since equals is
     * called on it.
     */
    public String divDadosLinkTel(String dado, String idMaps) {
        String divTelefone = "";

        if (!dado.equals("")) {
            divTelefone = "<div id=\"" + idMaps + "\" class=\"linkTelefone\" onclick=\"abrirTel(this.id);\">" + dado + "</div>";
        }

        return divTelefone;
    }

    public String divValores(String valores) {
        return "<div class=\"dados\">" + valores + "</div>";
    }

    /**
     * Closes the div opened by divEntregaInicio.
     */
    public String divEntregaFim() {
        return "</div>";
    }

    /**
     * Escapes HTML special characters with TextUtils.htmlEncode; null stays null, and string
     * concatenation then prints it as "null".
     */
    private static String escaparHtml(String texto) {
        return texto == null ? null : TextUtils.htmlEncode(texto);
    }

}

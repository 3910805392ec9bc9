/*
 * Lists the professional's mototaxi rides and gives each one a "Finalizar" and a "Recusar" button,
 * both behind a yes/no dialog. The base class reads the rows whose statusApp is 'M' and calls
 * montarServico once for each row. Finishing a ride is a chain of server calls run on a worker
 * thread: each 'E' address is confirmed, then the order is finished, then the ride is deleted
 * locally. Each step runs only if the steps before it succeeded. The result goes back to the UI
 * thread as a toast, and montarTela rebuilds the list. Refusing runs directly inside the dialog
 * callback and also rebuilds the list.
 */
package com.draverel.solicitacaoServico;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.controller.ControleEntregarEntrega;
import com.draverel.controller.ControleSolicitacao;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DataHora;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.MensagemToast;
import com.draverel.motoboy.exibirEntregaTela.CriaLayout;
import com.draverel.motoboy.exibirEntregaTela.Texteviews;

import java.util.List;

/**
 * Corridas de mototaxi do profissional (entrega com statusApp 'M', gravada quando a corrida
 * chega fechada ou quando ele foi o primeiro a aceitar). Ele recusa a corrida, que o serviço de
 * fundo responde ao servidor, ou informa que a terminou: cada destino é confirmado no servidor, a
 * corrida é finalizada nele e sai do banco.
 */
public class CorridaMototaxi extends ListaServicosActivity {

    private static final String TAG = "sn";

    public CorridaMototaxi() {
        // The second argument is a raw SQL condition that the base class passes to
        // buscarDadosEntrega on every rebuild.
        super("Corridas de mototaxi", "statusApp = 'M'", "Nenhuma corrida");
    }

    @Override
    View montarServico(Texteviews texteviews, ServicoXml corrida) {
        final String idServico = corrida.getId();
        LinearLayout bloco = new LinearLayout(this);
        bloco.setOrientation(LinearLayout.VERTICAL);
        bloco.setPadding(0, 16, 0, 16);

        TextView titulo = texteviews.retornaTitulo();
        titulo.setText("Corrida " + idServico);
        bloco.addView(titulo);
        StringBuilder dados = new StringBuilder();
        // idServico is concatenated into the where clause, so it is quoted with sqlEscapeString.
        // An address of type "C" is labelled as boarding; every other type is labelled as a
        // destination.
        for (ServicoEnderecoXml se : new ControllerEntrega(this).buscarEndereco("idServico = " + DatabaseUtils.sqlEscapeString(idServico))) {
            dados.append("C".equals(se.getTipo()) ? "Embarque: " : "Destino: ").append(CriaLayout.textoEndereco(se)).append("\n");
        }
        // A null value or the string "0" counts as "no value", and no value line is shown.
        if (corrida.getValor() != null && !"0".equals(corrida.getValor())) {
            dados.append("Valor: ").append(corrida.getValor());
        }
        TextView texto = texteviews.retornaDados();
        // trim drops the trailing newline left by the last address when no value line follows it.
        texto.setText(dados.toString().trim());
        bloco.addView(texto);

        bloco.addView(botao("Finalizar corrida", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalizarCorrida runs only when the user presses "Sim"; "Não" just closes the
                // dialog.
                confirmar("Finalizar a corrida " + idServico + "?", new Runnable() {
                    @Override
                    public void run() {
                        finalizarCorrida(idServico);
                    }
                });
            }
        }));
        bloco.addView(botao("Recusar corrida", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar("Recusar a corrida " + idServico + "?", new Runnable() {
                    @Override
                    public void run() {
                        // statusApp 'AC' e mototaxiStatus 'N': ControleSolicitacao.rejeitarSolicitacaoService avisa o servidor
                        boolean recusou = new ControleSolicitacao(CorridaMototaxi.this).rejeitarSolicitacao(idServico);
                        // montarTela reads the database again, so the list reflects whatever
                        // statusApp rejeitarSolicitacao left on the row.
                        new MensagemToast(CorridaMototaxi.this).toastLongo(recusou ? "Corrida recusada" : "Desculpe houve algum erro, favor repetir");
                        montarTela();
                    }
                });
            }
        }));
        return bloco;
    }

    /**
     * Reads the position, the time and the ride's destinations on the UI thread, then runs the
     * server calls on a new thread so the screen does not block.
     */
    private void finalizarCorrida(final String idServico) {
        Double la = PegarLocalizacao.LA;
        Double lo = PegarLocalizacao.LO;
        // A latitude of 0.0 is taken to mean that no position is known yet, so the network
        // provider is asked and its static LA/LO are used instead.
        if (la == 0.0) {
            new PegarLocalizacaoProvedor(this).pegarLaLoProvedor();
            la = PegarLocalizacaoProvedor.LA;
            lo = PegarLocalizacaoProvedor.LO;
        }
        // These values are captured once, so every confirm call and the finish call send the same
        // time and the same coordinates.
        final String laString = String.valueOf(la);
        final String loString = String.valueOf(lo);
        final String horaFinalizar = new DataHora(this).retornaDataHoraAtual();
        // Only 'E' (destination) addresses are confirmed; the 'C' boarding address is not sent.
        final List<ServicoEnderecoXml> destinos = new ControllerEntrega(this).buscarEndereco("idServico = " + DatabaseUtils.sqlEscapeString(idServico) + " and tipo = 'E' ");
        new MensagemToast(this).toastLongo("Aguarde...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ControleEntregarEntrega controleEntregar = new ControleEntregarEntrega(CorridaMototaxi.this);
                // With no destinations this starts false, so no server call is made and the ride
                // is reported as not finished.
                boolean finalizou = !destinos.isEmpty();
                for (ServicoEnderecoXml destino : destinos) {
                    // The server call comes before the && so that every destination is still sent
                    // after an earlier one fails. For example, with 3 destinations where the 2nd
                    // fails, all 3 calls are made, finalizou ends false and the order is not
                    // finished.
                    finalizou = controleEntregar.httpClienteConfirmarServicoJaFez(idServico, destino.getIdEndereco(), "0", horaFinalizar, laString, loString) && finalizou;
                }
                // The order is finished on the server only if every destination was confirmed.
                if (finalizou) {
                    finalizou = controleEntregar.httpClienteFinalizarOs(idServico, horaFinalizar, laString, loString, "");
                }
                // The local row is deleted only after the server has accepted the finish, so a
                // failed attempt leaves the ride listed and it can be retried.
                if (finalizou) {
                    finalizou = controleEntregar.seCorridaMototaxiDeletarBanco(idServico);
                }
                Log.d(TAG, "finalizou corrida " + idServico + " = " + finalizou);
                // The inner Runnable needs a final copy of the result.
                final boolean ok = finalizou;
                // The toast and the view rebuild touch the UI, so they are posted back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MensagemToast(CorridaMototaxi.this).toastLongo(ok ? "Corrida " + idServico + " finalizada!" : "Não foi possível finalizar, tente novamente");
                        montarTela();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a yes/no dialog. "Sim" sits in the negative-button slot and runs acao; "Não" has no
     * listener, so it only dismisses the dialog.
     */
    private void confirmar(String pergunta, final Runnable acao) {
        new AlertDialog.Builder(this)
                .setMessage(pergunta)
                .setNeutralButton("Não", null)
                .setNegativeButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acao.run();
                    }
                })
                .show();
    }
}

/*
 * Lists the open service requests (statusApp 'N'). Each request shows its description, its
 * addresses and its value, with four buttons. Accepting calls aceitarSolicitacao on a worker
 * thread and turns the returned code into a dialog. A code of 1 instead opens the ride screen or
 * the delivery list, depending on the service's mototaxi flag, and closes this screen. Sending a
 * quote and rejecting with a reason each open a dialog and make their call on a worker thread. A
 * successful rejection with a reason also deletes the local row. The plain "Rejeitar" button calls
 * rejeitarSolicitacao directly in its click handler.
 */
package com.draverel.solicitacaoServico;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.controller.ControleSolicitacao;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DeletarEntregaBanco;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.exibirEntregaTela.CriaLayout;
import com.draverel.motoboy.exibirEntregaTela.Texteviews;

/**
 * Solicitações de serviço em aberto (entrega com statusApp 'N'): o profissional aceita, rejeita,
 * envia uma cotação ao cliente ou rejeita informando o motivo. As chamadas ao servidor de
 * ControleSolicitacao rodam fora da thread da tela.
 */
public class SolicitacaoNova extends ListaServicosActivity {

    private static final String TAG = "sn";

    public SolicitacaoNova() {
        super("Solicitações de serviço", "statusApp = 'N'", "Nenhuma solicitação em aberto");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notified service id is only logged; it must be read before super.onCreate builds the
        // screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d(TAG, "solicitacao notificada idServico = " + extras.getString("mensagem_idServico"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    View montarServico(Texteviews texteviews, final ServicoXml servico) {
        final String idServico = servico.getId();
        LinearLayout bloco = new LinearLayout(this);
        bloco.setOrientation(LinearLayout.VERTICAL);
        bloco.setPadding(0, 16, 0, 16);

        TextView titulo = texteviews.retornaTitulo();
        titulo.setText("Serviço " + idServico);
        bloco.addView(titulo);
        StringBuilder dados = new StringBuilder();
        // As with the value, a null description or the string "0" is left out.
        if (servico.getDescricao() != null && !"0".equals(servico.getDescricao())) {
            dados.append(servico.getDescricao()).append("\n");
        }
        // The id is quoted because it is concatenated into SQL. Type "C" is labelled as a pickup;
        // every other type is labelled as a delivery.
        for (ServicoEnderecoXml se : new ControllerEntrega(this).buscarEndereco("idServico = " + DatabaseUtils.sqlEscapeString(idServico))) {
            dados.append("C".equals(se.getTipo()) ? "Coleta: " : "Entrega: ").append(CriaLayout.textoEndereco(se)).append("\n");
        }
        if (servico.getValor() != null && !"0".equals(servico.getValor())) {
            dados.append("Valor frete: ").append(servico.getValor());
        }
        TextView texto = texteviews.retornaDados();
        texto.setText(dados.toString().trim());
        bloco.addView(texto);

        bloco.addView(botao("Aceitar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mototaxi flag is passed along so a successful accept can open the matching
                // screen.
                aceitar(idServico, servico.getMototaxi());
            }
        }));
        bloco.addView(botao("Enviar cotação", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarCotacao(servico);
            }
        }));
        bloco.addView(botao("Rejeitar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs in the click handler, on the UI thread, with no confirmation dialog; the
                // list is rebuilt right after the toast.
                boolean rejeitou = new ControleSolicitacao(SolicitacaoNova.this).rejeitarSolicitacao(idServico);
                new MensagemToast(SolicitacaoNova.this).toastLongo(rejeitou ? "Solicitação rejeitada" : "Desculpe houve algum erro, favor repetir");
                montarTela();
            }
        }));
        bloco.addView(botao("Rejeitar informando o motivo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejeitarComMotivo(idServico);
            }
        }));
        return bloco;
    }

    /**
     * Shows "Aguarde..." at once, because aceitarSolicitacao runs on a separate thread and its
     * answer arrives later.
     */
    private void aceitar(final String idServico, final String mototaxi) {
        new MensagemToast(this).toastLongo("Aguarde...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The screen treats the result codes as follows: 1 means the service is now this
                // professional's, 2 means another professional accepted first, 3 means a
                // connection failure, 4 means show the text stored in the "mensagemCotacao"
                // preference, and any other value means saving failed.
                final int resultado = new ControleSolicitacao(SolicitacaoNova.this).aceitarSolicitacao(idServico);
                Log.d(TAG, "aceitarSolicitacao " + idServico + " = " + resultado);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultado == 1) {
                            new MensagemToast(SolicitacaoNova.this).toastLongo("Parabéns, o serviço " + idServico + " é seu!");
                            // "S" opens CorridaMototaxi and any other flag opens ListarEntregas.
                            // The return skips montarTela on an activity that is already
                            // finishing.
                            startActivity(new Intent(getBaseContext(), "S".equals(mototaxi) ? CorridaMototaxi.class : ListarEntregas.class));
                            finish();
                            return;
                        }
                        if (resultado == 2) {
                            mensagem("Que pena", "Outro profissional aceitou este serviço primeiro.");
                        } else if (resultado == 4) {
                            // The preference defaults to an empty string, so the dialog can appear
                            // with no text.
                            mensagem("Mensagem", Util.getSharedPreferences("mensagemCotacao", "", SolicitacaoNova.this));
                        } else if (resultado == 3) {
                            mensagem("Erro", "Falha na conexão, tente novamente.");
                        } else {
                            mensagem("Erro", "Não foi possível salvar o serviço, tente novamente.");
                        }
                        // Every code except 1 rebuilds the list, so a request that has been taken
                        // or removed is shown as the database now has it.
                        montarTela();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens a quote dialog whose value field is pre-filled with the current value, unless that
     * value is null or "0".
     */
    private void enviarCotacao(ServicoXml servico) {
        final String idServico = servico.getId();
        final EditText valor = new EditText(this);
        valor.setHint("Valor");
        // The keyboard allows digits and a decimal point only.
        valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (servico.getValor() != null && !"0".equals(servico.getValor())) {
            valor.setText(servico.getValor());
        }
        final EditText duvida = new EditText(this);
        duvida.setHint("Dúvida ou observação");
        LinearLayout campos = new LinearLayout(this);
        campos.setOrientation(LinearLayout.VERTICAL);
        campos.setPadding(32, 0, 32, 0);
        campos.addView(valor);
        campos.addView(duvida);

        new AlertDialog.Builder(this)
                .setTitle("Cotação do serviço " + idServico)
                .setView(campos)
                .setNeutralButton("Fechar", null)
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are read on the UI thread, in the click handler, before the
                        // worker thread starts.
                        final String valorInformado = valor.getText().toString().trim();
                        final String duvidaInformada = duvida.getText().toString().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int resultado = new ControleSolicitacao(SolicitacaoNova.this).httpEnviarCotacaoCliente(idServico, valorInformado, duvidaInformada);
                                Log.d(TAG, "httpEnviarCotacaoCliente " + idServico + " = " + resultado);
                                // Only a result of 1 counts as sent. The list is not rebuilt,
                                // because sending a quote does not change the local row.
                                new MensagemToast(SolicitacaoNova.this).toastLongo(resultado == 1 ? "Cotação enviada ao cliente" : "Não foi possível enviar a cotação, tente novamente");
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * Asks for a reason and sends it with the rejection. The reason is trimmed, and an empty
     * reason is still sent.
     */
    private void rejeitarComMotivo(final String idServico) {
        final EditText motivo = new EditText(this);
        motivo.setHint("Motivo");
        new AlertDialog.Builder(this)
                .setTitle("Rejeitar o serviço " + idServico)
                .setView(motivo)
                .setNeutralButton("Fechar", null)
                .setPositiveButton("Rejeitar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String motivoInformado = motivo.getText().toString().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int resultado = new ControleSolicitacao(SolicitacaoNova.this).httpRejeitarCotacaoCliente(idServico, motivoInformado);
                                Log.d(TAG, "httpRejeitarCotacaoCliente " + idServico + " = " + resultado);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultado == 1) {
                                            // o servidor já sabe: tira a solicitação do banco local
                                            new DeletarEntregaBanco(SolicitacaoNova.this).deletarEntregaBanco(idServico);
                                            new MensagemToast(SolicitacaoNova.this).toastLongo("Solicitação rejeitada");
                                            montarTela();
                                        } else {
                                            new MensagemToast(SolicitacaoNova.this).toastLongo("Não foi possível rejeitar, tente novamente");
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * Plain information dialog; "OK" only dismisses it.
     */
    private void mensagem(String titulo, String texto) {
        new AlertDialog.Builder(this).setTitle(titulo).setMessage(texto).setNeutralButton("OK", null).show();
    }
}

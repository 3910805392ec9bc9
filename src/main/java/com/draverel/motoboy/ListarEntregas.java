package com.draverel.motoboy;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.ControllerEntrega;
import com.draverel.megaboys.MensagemToast;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import java.util.List;

/**
 * The courier's list of active services (the entrega rows BuscarMensagem counts for its
 * "entregas" menu). A tap opens ColetarEntrega while the service still has pickups to collect,
 * otherwise EntregarEntrega; a service that only waits to be settled (statusApp 'A') always
 * opens EntregarEntrega, where it is settled.
 */
public class ListarEntregas extends Activity {

    private static final String TAG = "le";

    /** The same condition BuscarMensagem uses to decide that there are deliveries to list. */
    private static final String CONDICAO_ENTREGAS =
            " (statusApp is null or statusApp = 'E' or statusApp ='A') and mototaxi <> 'S' ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity ListarEntregas ");

        String msgProtocolo = getIntent().getStringExtra("msgProtocolo");
        if (msgProtocolo != null) {
            new MensagemToast(this).toastLongo(msgProtocolo);
        }

        LinearLayout lista = new LinearLayout(this);
        lista.setOrientation(LinearLayout.VERTICAL);
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        lista.setPadding(margem, margem, margem, margem);

        TextView titulo = new TextView(this);
        titulo.setText("Entregas");
        titulo.setTextSize(20);
        lista.addView(titulo);

        List<ServicoXml> servicos = new ControllerEntrega(this).buscarDadosEntrega(CONDICAO_ENTREGAS);
        Log.d(TAG, "ListarEntregas quantidade = " + servicos.size());

        if (servicos.isEmpty()) {
            TextView vazio = new TextView(this);
            vazio.setText("Nenhuma entrega");
            lista.addView(vazio);
        }

        for (ServicoXml servico : servicos) {
            final String idServico = servico.getId();
            final String statusApp = servico.getStatusApp();
            String texto = "Serviço " + idServico;
            if (servico.getDescricao() != null && !"".equals(servico.getDescricao())) {
                texto += "\n" + servico.getDescricao();
            }
            Button botao = new Button(this);
            botao.setText(texto);
            botao.setAllCaps(false);
            botao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirServico(idServico, statusApp);
                }
            });
            lista.addView(botao);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(lista);
        setContentView(scrollView);
    }

    /**
     * Both screens list their services themselves (ColetarEntrega those waiting for pickup,
     * EntregarEntrega those with nothing left to collect), so they get no extras.
     */
    private void abrirServico(String idServico, String statusApp) {
        Log.i(TAG, "ListarEntregas abrir servico = " + idServico);
        List<ServicoEnderecoXml> coletas = new ControllerEntrega(this).buscarEndereco(
                " idServico = " + DatabaseUtils.sqlEscapeString(idServico) + " and tipo = 'C' and horaColetado is null ");
        if (!"A".equals(statusApp) && !coletas.isEmpty()) {
            startActivity(new Intent(getBaseContext(), ColetarEntrega.class));
        } else {
            startActivity(new Intent(getBaseContext(), EntregarEntrega.class));
        }
        finish();
    }
}

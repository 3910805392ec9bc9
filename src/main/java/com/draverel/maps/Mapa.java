/*
 * Shows one place as text and lets the user open it in an external map app through a chooser.
 * onCreate picks the mode from the intent extras. With idServico, it looks up that address in the
 * local tables through ControllerEntrega. Without it, it shows the coordinates held in static
 * fields by PegarLocalizacao, or by PegarLocalizacaoProvedor when the first has none. The geo: URI
 * is fixed in a final local read by the open button, and abertoPeloMenu decides where back
 * navigation goes.
 */
package com.draverel.maps;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.dao.ControllerEntrega;
import com.draverel.motoboy.BuscarMensagem;
import com.draverel.motoboy.exibirEntregaTela.CriaLayout;
import com.draverel.motoboy.exibirEntregaTela.Texteviews;

import java.util.List;

/**
 * Mapa sem SDK de mapas: mostra o endereço de um serviço (extras idServico e idEndereco) ou, sem
 * extras, a posição atual do profissional, e abre o ponto no app de mapas com um intent "geo:".
 */
public class Mapa extends Activity {

    private static final String TAG = "mp";

    /**
     * Set only when no idServico extra arrived, and read by onBackPressed.
     */
    private boolean abertoPeloMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Texteviews texteviews = new Texteviews(this);
        TextView titulo = texteviews.retornaTitulo();
        TextView dados = texteviews.retornaDados();

        Bundle extras = getIntent().getExtras();
        String idServico = extras == null ? null : extras.getString("idServico");
        final String uriMapa;
        if (idServico != null) {
            String idEndereco = extras.getString("idEndereco");
            // Both ids are quoted with sqlEscapeString because buscarEndereco takes a raw where
            // clause. A missing idEndereco becomes the quoted text 'null' through String.valueOf.
            List<ServicoEnderecoXml> enderecos = new ControllerEntrega(this).buscarEndereco("idServico = "
                    + DatabaseUtils.sqlEscapeString(idServico) + " and idEndereco = " + DatabaseUtils.sqlEscapeString(String.valueOf(idEndereco)));
            String endereco = enderecos.isEmpty() ? "" : CriaLayout.textoEndereco(enderecos.get(0));
            titulo.setText("Serviço " + idServico);
            dados.setText("".equals(endereco) ? "Endereço não encontrado" : endereco);
            // When no address is found the query part is empty, so the map app gets geo:0,0?q=
            // with nothing to search for.
            uriMapa = "geo:0,0?q=" + Uri.encode(endereco);
        } else {
            // aberto pelo menu "mapa" (que fecha BuscarMensagem) ou pela notificação de localização
            abertoPeloMenu = true;
            Double la = PegarLocalizacao.LA;
            Double lo = PegarLocalizacao.LO;
            // 0.0 counts as no fix from PegarLocalizacao, so the provider class is tried and its
            // static values are read instead. If latitude is still 0.0, the text asks the user to
            // wait while the URI points at 0,0.
            if (la == 0.0) {
                new PegarLocalizacaoProvedor(this).pegarLaLoProvedor();
                la = PegarLocalizacaoProvedor.LA;
                lo = PegarLocalizacaoProvedor.LO;
            }
            titulo.setText("Sua localização");
            dados.setText(la == 0.0 ? "Aguardando o GPS atualizar" : "Latitude: " + la + "\nLongitude: " + lo);
            uriMapa = "geo:" + la + "," + lo + "?q=" + la + "," + lo;
        }
        Log.d(TAG, "mapa = " + uriMapa);

        Button abrir = new Button(this);
        abrir.setText("Abrir no mapa");
        abrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createChooser makes the system ask which installed app should handle the geo:
                // URI on every tap.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(uriMapa)), ""));
            }
        });
        Button voltar = new Button(this);
        voltar.setText("Voltar");
        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(titulo);
        layout.addView(texteviews.retornaLinha(2));
        layout.addView(dados);
        layout.addView(abrir);
        layout.addView(voltar);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // Only the no-extras mode restarts BuscarMensagem before finishing, because the menu
        // closed it. In the service mode, finish alone returns to whatever started this activity.
        if (abertoPeloMenu) {
            startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
        }
        finish();
    }
}

/*
 * Base screen for a list of services from the local database. A subclass fixes the title, the SQL
 * condition and the empty-list text in its constructor, and builds one block per service in
 * montarServico. onCreate keeps the notification message, if any, and then builds the screen.
 * montarTela builds the whole view tree again on every call: it re-queries the database and
 * replaces the content view. Subclasses call it after each action to refresh the list. Back and
 * "Voltar" both open BuscarMensagem and close this screen.
 */
package com.draverel.solicitacaoServico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.ControllerEntrega;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.motoboy.BuscarMensagem;
import com.draverel.motoboy.exibirEntregaTela.Texteviews;

import java.util.List;

/**
 * Tela com a lista das entregas do banco local de um statusApp, aberta pelo menu ou pela
 * notificação (extras "mensagem_servico" e "notificarionId", cuja notificação é cancelada).
 * As subclasses montam o bloco de cada serviço.
 */
abstract class ListaServicosActivity extends Activity {

    private final String titulo;
    /**
     * Raw SQL condition handed unchanged to buscarDadosEntrega on every rebuild.
     */
    private final String where;
    private final String textoVazio;

    /**
     * Set once in onCreate and shown again at the top of the screen on every rebuild; it stays
     * null when the activity was not opened from a notification.
     */
    private String mensagemServico;

    ListaServicosActivity(String titulo, String where, String textoVazio) {
        this.titulo = titulo;
        this.where = where;
        this.textoVazio = textoVazio;
    }

    /**
     * Called once per database row on each rebuild; the returned view is placed between two thick
     * separator lines.
     */
    abstract View montarServico(Texteviews texteviews, ServicoXml servico);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mensagemServico = extras.getString("mensagem_servico");
            // The notification is cancelled only when a message is present. The id is read under
            // the key "notificarionId" as spelled, and Bundle.getInt returns 0 when that key is
            // absent.
            if (mensagemServico != null) {
                new NotificationFactory(getApplicationContext()).cancel(extras.getInt("notificarionId"));
            }
        }
        montarTela();
    }

    /**
     * Must run on the UI thread because it calls setContentView. The new tree replaces the old
     * one, so the old buttons and their listeners are discarded.
     */
    void montarTela() {
        Texteviews texteviews = new Texteviews(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView titulo = texteviews.retornaTitulo();
        titulo.setText(this.titulo);
        layout.addView(titulo);
        layout.addView(texteviews.retornaLinha(2));
        if (mensagemServico != null) {
            TextView mensagem = texteviews.retornaDados();
            mensagem.setText(mensagemServico);
            mensagem.setPadding(0, 16, 0, 16);
            layout.addView(mensagem);
            layout.addView(texteviews.retornaLinha(1));
        }

        List<ServicoXml> servicos = new ControllerEntrega(this).buscarDadosEntrega(where);
        for (ServicoXml servico : servicos) {
            layout.addView(montarServico(texteviews, servico));
            layout.addView(texteviews.retornaLinha(2));
        }
        // The empty-list text appears only when the query returns no rows.
        if (servicos.isEmpty()) {
            TextView vazio = texteviews.retornaDados();
            vazio.setText(textoVazio);
            layout.addView(vazio);
        }
        layout.addView(botao("Voltar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        // The scroll view lets a long list scroll past the screen height.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /**
     * Shared by the subclasses for every action button.
     */
    Button botao(String texto, View.OnClickListener acao) {
        Button botao = new Button(this);
        botao.setText(texto);
        botao.setOnClickListener(acao);
        return botao;
    }

    @Override
    public void onBackPressed() {
        // os menus "chamados" e "mototaxi" fecham BuscarMensagem ao abrir estas telas
        startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
        // finish keeps this list off the back stack once BuscarMensagem has been opened.
        finish();
    }
}

/*
 * Builds the whole screen in code, inside a ScrollView: a title, the pushed message, the stored
 * rows, an empty-state line when needed, and a back button. The table is trimmed through
 * ControleMensagem before it is read, so the list shows the trimmed contents. The database is read
 * once in each onCreate, and the list does not refresh while the screen stays open.
 */
package com.draverel.mensagemInformativa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.controller.ControleMensagem;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.motoboy.BuscarMensagem;
import com.draverel.motoboy.exibirEntregaTela.Texteviews;

/**
 * Caixa de mensagens informativas da central: a mensagem recebida pela notificação (extra
 * "mensagem_recebida") em primeiro lugar e depois as linhas da tabela mensagem de
 * bancoMotoboy.db gravadas por BancoMensagem.insereMensagemBanco, da mais nova para a mais antiga.
 */
public class MensagemInformativa extends Activity {

    private static final String TAG = "MensagemInformativa";
    /**
     * Passed to ControleMensagem.deletarMensagemBanco before the query runs.
     */
    private static final int MENSAGENS_GUARDADAS = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Texteviews texteviews = new Texteviews(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView titulo = texteviews.retornaTitulo();
        titulo.setText("Mensagens");
        layout.addView(titulo);
        layout.addView(texteviews.retornaLinha(2));

        Bundle extras = getIntent().getExtras();
        // An Intent without extras gives null here; then no pushed message is shown and no
        // notification is cancelled.
        String mensagemRecebida = extras == null ? null : extras.getString("mensagem_recebida");
        if (mensagemRecebida != null) {
            // The key is read exactly as written; getInt returns 0 when it is absent.
            new NotificationFactory(getApplicationContext()).cancel(extras.getInt("notificarionId"));
            TextView nova = texteviews.retornaDados();
            nova.setText(mensagemRecebida);
            // The blue colour sets the pushed message apart from the stored ones below it.
            nova.setTextColor(Color.rgb(0, 102, 204));
            nova.setPadding(0, 16, 0, 16);
            layout.addView(nova);
            layout.addView(texteviews.retornaLinha(1));
        }

        try {
            // guarda só as mensagens mais recentes; a tabela vazia faz o parse do _id falhar
            new ControleMensagem(this).deletarMensagemBanco(MENSAGENS_GUARDADAS);
        } catch (NumberFormatException e) {
            Log.d(TAG, "sem mensagens para apagar");
        }

        // Counts the rows shown; together with mensagemRecebida it decides whether the empty-state
        // text appears.
        int quantidade = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openOrCreateDatabase("bancoMotoboy.db", Context.MODE_PRIVATE, null);
            // Newest first depends on _id growing with each insert.
            cursor = db.rawQuery("SELECT descricao, horaRecebida FROM mensagem ORDER BY _id DESC", null);
            while (cursor.moveToNext()) {
                TextView hora = texteviews.retornaDados();
                // horaRecebida may be null; the row still shows, with an empty time line above the
                // text.
                hora.setText(cursor.getString(1) == null ? "" : cursor.getString(1));
                TextView descricao = texteviews.retornaDados();
                descricao.setText(cursor.getString(0));
                descricao.setPadding(0, 0, 0, 16);
                layout.addView(hora);
                layout.addView(descricao);
                layout.addView(texteviews.retornaLinha(1));
                quantidade++;
            }
        } catch (SQLException e) {
            Log.d(TAG, "erro ao ler mensagens " + e.getMessage());
        } finally {
            // Both are null-checked because openOrCreateDatabase or rawQuery may throw before they
            // are assigned.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        // Example: an empty table and no pushed message show "Nenhuma mensagem". A pushed message
        // alone is enough to suppress it.
        if (quantidade == 0 && mensagemRecebida == null) {
            TextView vazio = texteviews.retornaDados();
            vazio.setText("Nenhuma mensagem");
            layout.addView(vazio);
        }

        Button voltar = new Button(this);
        voltar.setText("Voltar");
        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through the same task-root check as the system back key.
                onBackPressed();
            }
        });
        layout.addView(voltar);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // aberta pela notificação numa tarefa nova: volta para a tela principal
        if (isTaskRoot()) {
            // finish() runs in both cases; the main screen is started first only when this is the
            // last activity of its task.
            startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
        }
        finish();
    }
}

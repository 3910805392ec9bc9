package com.draverel.motoboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.draverel.maps.PegarLocalizacao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import servidor.ServidorEmpresa;

/**
 * What the tests of the background service share: a courier online as the app leaves him after
 * the login (MainActivity's login, then BuscarMensagem, which creates the local tables), and
 * BuscarServico as the app starts it; reading the local tables and the posted notifications.
 */
final class ApoioServico {

    private ApoioServico() {
    }

    /** Logs the courier in, online on the server, through the login page and opens BuscarMensagem. */
    static BuscarServico logarOnline(ServidorEmpresa servidor, String id, String login, String senha) {
        servidor.getMotoboy(id).status = "OL";
        Apoio.prepararAparelho();
        Intent buscarMensagem = Apoio.logar(login, senha);
        Apoio.ligarServicoDeFundo();
        Robolectric.buildActivity(BuscarMensagem.class, buscarMensagem).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the last position is kept in static fields, which outlive a test
        PegarLocalizacao.LA = 0.0;
        PegarLocalizacao.LO = 0.0;
        return Robolectric.buildService(BuscarServico.class).create().get();
    }

    /** The rows of a query on one of the app's databases, each as its columns' text. */
    static List<String[]> linhas(String banco, String sql, String... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(banco, Context.MODE_PRIVATE, null);
        List<String[]> linhas = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] linha = new String[c.getColumnCount()];
                for (int i = 0; i < linha.length; i++) {
                    linha[i] = c.getString(i);
                }
                linhas.add(linha);
            }
        } finally {
            db.close();
        }
        return linhas;
    }

    /** The first row of a query on bancoMotoboy.db, or null. */
    static String[] linha(String sql, String... args) {
        List<String[]> linhas = linhas("bancoMotoboy.db", sql, args);
        return linhas.isEmpty() ? null : linhas.get(0);
    }

    /** The notification posted with that id, or null. */
    static Notification notificacao(int id) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(id);
    }

    static String titulo(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }
}

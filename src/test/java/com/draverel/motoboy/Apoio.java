package com.draverel.motoboy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draverel.buscarEntrega.BuscarEntrega;
import com.draverel.maps.PegarLocalizacao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorEmpresa;

/**
 * What the tests share, from any package: the server stand-in seeded from dados.txt, a phone with
 * the permissions granted, a login through the login page, waiting for the app's worker threads,
 * reading the local tables and the posted notifications, and the views the screens build in code.
 */
public final class Apoio {

    public static final String APARELHO = "aparelho-teste";

    private Apoio() {
    }

    /**
     * The stand-in on a free port, with the seed data, on a phone prepared by prepararAparelho;
     * the app reaches it through draverel.servidor.
     */
    public static ServidorEmpresa iniciarServidor() throws IOException {
        prepararAparelho();
        ServidorEmpresa servidor = new ServidorEmpresa(0, Paths.get("stubs/servidor/dados.txt"));
        servidor.iniciar();
        System.setProperty("draverel.servidor", servidor.getServidor());
        return servidor;
    }

    /** Every permission the app asks for granted. */
    public static void concederPermissoes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A tablet without a mobile radio (no TYPE_MOBILE network info), on a connected Wi-Fi. */
    public static void tabletSoComWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The permissions granted and a fixed device id (the "imei" of the requests). */
    public static Application prepararAparelho() {
        concederPermissoes();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, APARELHO);
        return app;
    }

    /**
     * Binding to BuscarServico hands out a real instance, as on a phone, so the screens can start
     * it and put it in the foreground.
     */
    public static void ligarServicoDeFundo() {
        Application app = RuntimeEnvironment.getApplication();
        BuscarServico servico = Robolectric.setupService(BuscarServico.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BuscarServico.class), servico.onBind(null));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void esperar(String oQue, BooleanSupplier condicao) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            looper.idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("não aconteceu em 10 s: " + oQue);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrompido esperando: " + oQue);
            }
        }
    }

    /**
     * Runs the queued main-looper work one task at a time and returns each URL the WebView was told
     * to load, in order (JsHandler loads each script as a "javascript:" URL).
     */
    static List<String> urlsCarregadas(WebView web) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> urls = new ArrayList<>();
        String anterior = shadowOf(web).getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String atual = shadowOf(web).getLastLoadedUrl();
            if (atual != anterior) {
                urls.add(atual);
                anterior = atual;
            }
        }
        return urls;
    }

    static String preferencia(String chave) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString(chave, null);
    }

    /** The rows of a query on one of the app's databases, each as its columns' text. */
    public static List<String[]> linhas(String banco, String sql, String... args) {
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
    public static String[] linha(String sql, String... args) {
        List<String[]> linhas = linhas("bancoMotoboy.db", sql, args);
        return linhas.isEmpty() ? null : linhas.get(0);
    }

    /** The row of the table motoboy in motoboyM.db: {id, login, status}, or null when there is none. */
    static String[] linhaMotoboy() {
        List<String[]> linhas = linhas("motoboyM.db", "SELECT id, login, status FROM motoboy");
        return linhas.isEmpty() ? null : linhas.get(linhas.size() - 1);
    }

    /** The JavaScript bridge ("chaveColetarEntrega") the screen gave its WebView with this id. */
    public static Object ponte(Activity tela, int idWebView) {
        WebView web = tela.findViewById(idWebView);
        return shadowOf(web).getJavascriptInterface("chaveColetarEntrega");
    }

    /**
     * A link to another site, to a host that only ends with the app's host, or with no host at all
     * is kept out of the WebView (shouldOverrideUrlLoading gives true), which has the bridge.
     */
    public static void naoNavegaParaFora(WebView web) {
        for (String url : new String[]{"https://www.exemplo.com.br/", "https://outro" + new Url().getHost() + "/",
                "mailto:contato@exemplo.com.br"}) {
            assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        }
    }

    static MainActivity.WebAppInterface ponte(MainActivity tela) {
        return (MainActivity.WebAppInterface) ponte(tela, R.id.webViewDados);
    }

    /**
     * Opens the login page, lets it load (the page calls metodoOuveSeCarregouPagina) and logs in
     * with its button; returns the intent MainActivity started, BuscarMensagem with its extras.
     */
    public static Intent logar(String login, String senha) {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.WebAppInterface ponte = ponte(tela);
        ponte.metodoOuveSeCarregouPagina("carregou");
        ponte.login(login, senha);
        esperar("o login abrir outra tela", () -> shadowOf(tela).peekNextStartedActivity() != null);
        return shadowOf(tela).getNextStartedActivity();
    }

    /** Logs in through the login page and opens the main screen it leads to, as on the phone. */
    public static void logarEAbrirBuscarMensagem(String login, String senha) {
        ligarServicoDeFundo();
        Robolectric.buildActivity(BuscarMensagem.class, logar(login, senha)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The courier online on the server, logged in as by logarEAbrirBuscarMensagem (which creates
     * the local tables), and BuscarServico as the app starts it.
     */
    static BuscarServico logarOnline(ServidorEmpresa servidor, String id, String login, String senha) {
        servidor.getMotoboy(id).status = "OL";
        logarEAbrirBuscarMensagem(login, senha);
        // the last position is kept in static fields, which outlive a test
        PegarLocalizacao.LA = 0.0;
        PegarLocalizacao.LO = 0.0;
        return Robolectric.buildService(BuscarServico.class).create().get();
    }

    /** One round of the background loop's poll: the server hands out one item. */
    public static boolean sondar() {
        return new BuscarEntrega(RuntimeEnvironment.getApplication()).buscaEntrega(0.0, 0.0, "S");
    }

    /** The notification posted with that id, or null. */
    public static Notification notificacao(int id) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(id);
    }

    static String titulo(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The intent the notification with this id opens (the last one of a task stack). */
    public static Intent intentDaNotificacao(int id) {
        Notification n = notificacao(id);
        assertNotNull("sem notificação " + id, n);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** The body of the page at this URL, as the WebView would get it. */
    public static String pagina(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Every view of this type under the view, itself included, in the order they are drawn. */
    private static <T extends View> List<T> doTipo(View raiz, Class<T> tipo) {
        List<T> achadas = new ArrayList<>();
        if (tipo.isInstance(raiz)) {
            achadas.add(tipo.cast(raiz));
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                achadas.addAll(doTipo(((ViewGroup) raiz).getChildAt(i), tipo));
            }
        }
        return achadas;
    }

    /** The n-th view of this type under the view (0 first), e.g. a dialog's text fields. */
    public static <T extends View> T doTipo(View raiz, Class<T> tipo, int n) {
        return doTipo(raiz, tipo).get(n);
    }

    /** The first view showing exactly this text. */
    public static View comTexto(View raiz, String texto) {
        for (TextView v : doTipo(raiz, TextView.class)) {
            if (texto.contentEquals(v.getText())) {
                return v;
            }
        }
        return null;
    }

    public static void clicar(Activity tela, String texto) {
        View v = comTexto(tela.getWindow().getDecorView(), texto);
        assertNotNull("sem \"" + texto + "\" na tela", v);
        v.performClick();
    }

    /** Every text shown under the view, one a line. */
    public static String textos(View raiz) {
        StringBuilder sb = new StringBuilder();
        for (TextView v : doTipo(raiz, TextView.class)) {
            sb.append(v.getText()).append('\n');
        }
        return sb.toString();
    }

    public static String textos(Activity tela) {
        return textos(tela.getWindow().getDecorView());
    }

    public static String textos(Dialog dialogo) {
        return textos(dialogo.getWindow().getDecorView());
    }
}

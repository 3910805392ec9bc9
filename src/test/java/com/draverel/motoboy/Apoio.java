package com.draverel.motoboy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorEmpresa;

/**
 * What the screen tests share: the server stand-in seeded from dados.txt, a phone with the
 * permissions granted, waiting for the app's worker threads, and a login through the login page.
 */
final class Apoio {

    static final String APARELHO = "aparelho-teste";

    private Apoio() {
    }

    /** The stand-in on a free port, with the seed data; the app reaches it through draverel.servidor. */
    static ServidorEmpresa iniciarServidor() throws IOException {
        ServidorEmpresa servidor = new ServidorEmpresa(0, Paths.get("stubs/servidor/dados.txt"));
        servidor.iniciar();
        System.setProperty("draverel.servidor", servidor.getServidor());
        return servidor;
    }

    /** Every permission the app asks for granted, and a fixed device id (the "imei" of the requests). */
    static Application prepararAparelho() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, APARELHO);
        return app;
    }

    /**
     * Binding to BuscarServico hands out a real instance, as on a phone, so the screens can start
     * it and put it in the foreground.
     */
    static void ligarServicoDeFundo() {
        Application app = RuntimeEnvironment.getApplication();
        BuscarServico servico = Robolectric.setupService(BuscarServico.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BuscarServico.class), servico.onBind(null));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void esperar(String oQue, BooleanSupplier condicao) {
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

    /** The row of the table motoboy in motoboyM.db: {id, login, status}, or null when there is none. */
    static String[] linhaMotoboy() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("motoboyM.db", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("SELECT id, login, status FROM motoboy", null)) {
            return c.moveToLast() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            db.close();
        }
    }

    static MainActivity.WebAppInterface ponte(MainActivity tela) {
        WebView web = tela.findViewById(R.id.webViewDados);
        return (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("chaveColetarEntrega");
    }

    /**
     * Opens the login page, lets it load (the page calls metodoOuveSeCarregouPagina) and logs in
     * with its button; returns the intent MainActivity started, BuscarMensagem with its extras.
     */
    static Intent logar(String login, String senha) {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.WebAppInterface ponte = ponte(tela);
        ponte.metodoOuveSeCarregouPagina("carregou");
        ponte.login(login, senha);
        esperar("o login abrir outra tela", () -> shadowOf(tela).peekNextStartedActivity() != null);
        return shadowOf(tela).getNextStartedActivity();
    }
}

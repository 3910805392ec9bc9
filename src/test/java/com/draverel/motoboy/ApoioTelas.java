package com.draverel.motoboy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.buscarEntrega.BuscarEntrega;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorEmpresa;

/**
 * What the tests of the screens opened by notifications and by the menu share, from any package:
 * Apoio's server, phone and login, the background loop's poll, the intent a notification opens,
 * and the views those screens build in code.
 */
public final class ApoioTelas {

    private ApoioTelas() {
    }

    /** The stand-in with the seed data, on a phone with the permissions granted. */
    public static ServidorEmpresa iniciarServidor() throws IOException {
        Apoio.prepararAparelho();
        return Apoio.iniciarServidor();
    }

    /** Logs in through the login page and opens the main screen it leads to, as on the phone. */
    public static void logar(String login, String senha) {
        Apoio.ligarServicoDeFundo();
        Robolectric.buildActivity(BuscarMensagem.class, Apoio.logar(login, senha)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void esperar(String oQue, BooleanSupplier condicao) {
        Apoio.esperar(oQue, condicao);
    }

    /** One round of the background loop's poll: the server hands out one item. */
    public static boolean sondar() {
        return new BuscarEntrega(RuntimeEnvironment.getApplication()).buscaEntrega(0.0, 0.0, "S");
    }

    /** The intent the notification with this id opens (the last one of a task stack). */
    public static Intent intentDaNotificacao(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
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

    /** The first view showing exactly this text. */
    public static View comTexto(View raiz, String texto) {
        if (raiz instanceof TextView && texto.contentEquals(((TextView) raiz).getText())) {
            return raiz;
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View v = comTexto(((ViewGroup) raiz).getChildAt(i), texto);
                if (v != null) {
                    return v;
                }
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
        if (raiz instanceof TextView) {
            sb.append(((TextView) raiz).getText()).append('\n');
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) raiz).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static String textos(Activity tela) {
        return textos(tela.getWindow().getDecorView());
    }

    public static String textos(Dialog dialogo) {
        return textos(dialogo.getWindow().getDecorView());
    }

    /** The n-th view of this type under the view (0 first), e.g. a dialog's text fields. */
    public static <T extends View> T doTipo(View raiz, Class<T> tipo, int n) {
        List<View> achadas = new ArrayList<>();
        juntar(raiz, tipo, achadas);
        return tipo.cast(achadas.get(n));
    }

    private static void juntar(View raiz, Class<?> tipo, List<View> achadas) {
        if (tipo.isInstance(raiz)) {
            achadas.add(raiz);
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                juntar(((ViewGroup) raiz).getChildAt(i), tipo, achadas);
            }
        }
    }
}

/*
 * Opens MainActivity, the launcher screen, with every permission granted. It then checks that its
 * WebView loaded the login page from the app's assets and that the page's JavaScript bridge is
 * registered under "chaveColetarEntrega".
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user opens the app: the launcher shows the login page with its bridge. */
@RunWith(RobolectricTestRunner.class)
public class AbrirAppTest {

    @Test
    public void abreNaPaginaDeLogin() {
        Apoio.concederPermissoes();

        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the screen posted during setup, such as the page
        // load, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = tela.findViewById(R.id.webViewDados);
        assertEquals("file:///android_asset/www/loginpadraocorpers.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("chaveColetarEntrega"));
    }
}

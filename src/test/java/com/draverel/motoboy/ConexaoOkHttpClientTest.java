package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;

/** A POST answered with anything but 200, or not answered, reads as "". */
@RunWith(RobolectricTestRunner.class)
public class ConexaoOkHttpClientTest extends TesteComServidor {

    @Test
    public void respostaNaoOkOuSemServidorDaVazio() {
        String base = "http://" + servidor.getServidor();
        FormBody vazio = new FormBody.Builder().build();
        assertTrue(ConexaoOkHttpClient.executaHttpPost(base + "/configApp.php", vazio).contains("nomeapp"));

        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/naoExiste.php", vazio));
        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/naoExiste.php", vazio, 5000));

        servidor.parar();
        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/configApp.php", vazio));
    }
}

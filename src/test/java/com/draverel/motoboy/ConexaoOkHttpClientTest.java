/*
 * Tests the static POST and GET helpers of ConexaoOkHttpClient against the shared test server and
 * against a raw ServerSocket. A 404, or a server that is not listening, must yield "" instead of
 * an exception. The form body must never appear in any log line that ShadowLog captures. After a
 * non-200 answer the client must close its socket. In the first test the server is stopped last,
 * so the earlier calls still reach it.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.FormBody;

/** A POST answered with anything but 200, or not answered, reads as ""; the form stays out of the log; a non-200 answer is closed. */
@RunWith(RobolectricTestRunner.class)
public class ConexaoOkHttpClientTest extends TesteComServidor {

    @Test
    public void respostaNaoOkOuSemServidorDaVazio() {
        String base = "http://" + servidor.getServidor();
        FormBody vazio = new FormBody.Builder().build();
        // The first call is a positive control: it shows the server answers, so the empty strings
        // below come from the status code and not from a dead server.
        assertTrue(ConexaoOkHttpClient.executaHttpPost(base + "/configApp.php", vazio).contains("nomeapp"));

        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/naoExiste.php", vazio));
        // The overload that takes a timeout in milliseconds must behave the same way.
        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/naoExiste.php", vazio, 5000));

        // Once parar has run, nothing listens at that address, so the connection fails and the
        // helper must still return "".
        servidor.parar();
        assertEquals("", ConexaoOkHttpClient.executaHttpPost(base + "/configApp.php", vazio));
    }

    @Test
    public void oFormularioNaoVaiParaOLog() {
        FormBody login = new FormBody.Builder().add("login", "joao").add("senha", "1234").build();
        assertTrue(ConexaoOkHttpClient.executaHttpPost("http://" + servidor.getServidor() + "/logar.php", login).startsWith("1"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log message doubles as the failure text, so a leak shows which line carried the
            // form.
            assertFalse(item.msg, item.msg.contains("senha=1234"));
        }
    }

    /** A server that answers 404 and closes: after each call the client has closed its end too. */
    @Test
    public void respostaNaoOkFechaAConexao() throws Exception {
        // Port 0 lets the operating system pick a free port.
        try (ServerSocket escuta = new ServerSocket(0)) {
            String url = "http://localhost:" + escuta.getLocalPort() + "/naoExiste.php";
            FormBody vazio = new FormBody.Builder().build();
            // Each call runs on its own thread, because both the client call and accept block.
            for (Runnable chamada : Arrays.<Runnable>asList(() -> ConexaoOkHttpClient.executaHttpPost(url, vazio),
                    () -> ConexaoOkHttpClient.executaHttpPost(url, vazio, 5000), () -> ConexaoOkHttpClient.executaHttpGet(url))) {
                Thread cliente = new Thread(chamada);
                cliente.start();
                try (Socket conexao = escuta.accept()) {
                    // Content-Length 4 plus Connection: close make a complete reply that the
                    // client can read in full.
                    conexao.getOutputStream().write(("HTTP/1.1 404 Not Found\r\nConnection: close\r\n"
                            + "Content-Length: 4\r\n\r\nnada").getBytes(StandardCharsets.US_ASCII));
                    // If the client never closed its end, read would block forever; the 3 s
                    // timeout turns that into an exception that fails the test.
                    conexao.setSoTimeout(3000);
                    InputStream entrada = conexao.getInputStream();
                    while (entrada.read() != -1) {
                        // the request, then the end of the stream once the client closes
                    }
                }
                // Join waits for the call to return before the next helper connects to the same
                // listener.
                cliente.join();
            }
        }
    }
}

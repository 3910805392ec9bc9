package com.draverel.buscarEntrega;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Essa classe somecte executa um   HttpUrlConnection;
 */

public class HttpUrlExecutar {

    /**
     * Sends a POST with no body and reads the reply. It returns null if the URL is malformed or the
     * connection cannot be opened; otherwise it returns the stream already flushed and closed (a
     * failure while sending or reading the reply is only logged).
     */
    public DataOutputStream executaUrl(String urlString){

        Log.e("lx","executar url http ");

        URL url;
        HttpURLConnection httpConn;
        DataOutputStream wr = null;

        try {

            Log.e("lx","executar url 1 ");

            url =  new URL(urlString);

            try {
                Log.e("lx","executar url 2 ");

                httpConn = (HttpURLConnection)url.openConnection();
                Log.e("lx","executar url 3 ");

                // 250000 ms is 250 seconds. Only the connect timeout is set.
                int timeoutConnection = 250000;
                httpConn.setConnectTimeout(timeoutConnection);

                httpConn.setRequestMethod("POST");

                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("Content-Language", "pt-BR");
                httpConn.setUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);


                //Send request
                wr = new DataOutputStream(httpConn.getOutputStream());

            } catch (IOException ex) {

                Logger.getLogger(HttpUrlExecutar.class.getName()).log(Level.SEVERE, null, ex);
                // wr is still null here, because getOutputStream is the step that failed.
                return wr;
            }

            // Flushing and closing without writing anything gives an empty form body; reading the
            // reply is what sends the request.
            try {
                wr.flush();
                wr.close();
                httpConn.getInputStream().close();


                Log.e("lx","retorno  = "+wr);
            } catch (IOException ex) {

                Logger.getLogger(HttpUrlExecutar.class.getName()).log(Level.SEVERE, null, ex);
            }
            httpConn.disconnect();

        } catch (MalformedURLException ex) {

            Log.e("lx","erro executar url = "+ex);

        }

        return  wr;
    }
}

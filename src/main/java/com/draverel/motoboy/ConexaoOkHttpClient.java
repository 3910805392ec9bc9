/*
 * Static helpers for blocking HTTP calls through OkHttp: a form POST with default or caller-given
 * timeouts, and a plain GET. Each call builds a new client and runs the request synchronously on
 * the calling thread. The body comes back as a string on status 200. Any other status or an
 * IOException returns "", so callers cannot tell an empty 200 body from a failure. Because
 * execute() blocks, Android requires these to run off the main thread.
 */
package com.draverel.motoboy;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class ConexaoOkHttpClient{
    private static final String TAG ="OkHttpClient";

    /**
     * Uses OkHttp's default timeouts; see the overload below for custom ones.
     */
    public static String executaHttpPost(String url, RequestBody formBody){

        OkHttpClient httpClient = new OkHttpClient();

        String resposta ="";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Log.v(TAG,"ConexaoOkHttpClient- url  - " + url );
            // Only the size of the form goes to the log, never its values.
            Log.v(TAG,"Parametros = "+formBody.contentLength()+" bytes");
            // Blocks until the response headers arrive or an IOException is thrown, which the
            // catch turns into "".
            Response response = httpClient.newCall(request).execute();
            int status = response.code();
            if (status == 200) {
                // string() reads the whole body into memory and closes the response.
                resposta = response.body().string();
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Ok - " + status);
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Ok - " + resposta);

            } else {
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Error - " + status);
                // Non-200 responses are closed without reading the body, and the method returns
                // "".
                response.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() IOException - " + e.getMessage());

        }

        return resposta;

    }
    /**
     * timeOut is in milliseconds and applies separately to connect, read and write; for example
     * 15000 allows up to 15 s for each phase rather than 15 s overall.
     */
    public static String executaHttpPost(String url, RequestBody formBody, long timeOut){
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();


        String resposta ="";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Log.v(TAG,"ConexaoOkHttpClient- url  - " + url );
            Log.v(TAG,"Parametros = "+formBody.contentLength()+" bytes");
            Response response = httpClient.newCall(request).execute();
            int status = response.code();
            if (status == 200) {
                resposta = response.body().string();
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Ok - " + status);
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Ok - " + resposta);

            } else {
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() Error - " + status);
                response.close();

            }
        } catch (IOException e) {
            Log.i(TAG, "ConexaoOkHttpClient - executaHttpPost() IOException - " + e.getMessage());

        }

        return resposta;

    }


    /**
     * Same contract as the POST helpers: the body on 200, "" on any other status or on an
     * IOException, using default timeouts.
     */
    public static String executaHttpGet(String url){
        String resposta ="";
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Log.v(TAG,"ConexaoOkHttpClient- executaHttpGet url  - " + url );
            Response response = client.newCall(request).execute();
            int status = response.code();
            if (status == 200) {
                resposta =  response.body().string();
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpGet() Ok - " + status);
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpGet() Ok - " + resposta);
            } else {
                Log.i(TAG, "ConexaoOkHttpClient - executaHttpGet() Error - " + status);
                response.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "ConexaoOkHttpClient - executaHttpGet() IOException - " + e.getMessage());
        }
        return resposta;
    }


    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8, returning "did not work" on
     * IOException; a one-shot body would be consumed by this.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

}

package com.draverel.motoboy;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Form POST of a list of name/value pairs. It sends them form-encoded through
 * ConexaoOkHttpClient, so the reply is the body on HTTP 200 and "" otherwise.
 */
public class ConexaoHttpClient {

    public static String executaHttpPost(String url, ArrayList<? extends NameValuePair> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair par : params) {
            builder.add(par.getName(), par.getValue());
        }
        return ConexaoOkHttpClient.executaHttpPost(url, builder.build());
    }
}

package com.draverel.megaboys;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Runs JavaScript and loads URLs in a screen's WebView from any thread, by posting the load to
 * the UI thread.
 */
public class JsHandler {

    Activity activity;
    WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * js is a "javascript:..." URL.
     */
    public void javaFnCall(final String js) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public void javaUrlCall(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}

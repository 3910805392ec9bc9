/*
 * Builds a padded, scrollable text view in code and shows the message carried by the launching
 * intent.
 */
package com.draverel.motoboy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Opened from a service notification; shows the text of the String extra "mensagem".
 */
public class ReceberServico extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity ReceberServico ");

        String mensagem = getIntent().getStringExtra("mensagem");

        TextView texto = new TextView(this);
        // 16 dp is converted to pixels with the screen density, so a density of 2.0 gives 32 px.
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        texto.setPadding(margem, margem, margem, margem);
        texto.setTextSize(18);
        // A missing extra leaves the screen blank.
        texto.setText(mensagem == null ? "" : mensagem);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(texto);
        setContentView(scrollView);
    }
}

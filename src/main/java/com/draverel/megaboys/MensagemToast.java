package com.draverel.megaboys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread, by posting them to the main looper.
 */
public class MensagemToast {

    Context contexto;

    public MensagemToast(Context contexto) {
        this.contexto = contexto;
    }

    public void toastLongo(final String mensagem) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(contexto, mensagem, Toast.LENGTH_LONG).show();
            }
        });
    }
}

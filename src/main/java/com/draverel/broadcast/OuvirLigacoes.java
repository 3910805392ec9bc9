package com.draverel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for phone calls. Only the type of an unused field in BuscarMensagem; it is not
 * registered anywhere and does nothing.
 */
public class OuvirLigacoes extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

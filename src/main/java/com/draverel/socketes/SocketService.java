package com.draverel.socketes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder for the socket service. Nothing starts it; the screens only stop it when the
 * professional goes offline or leaves.
 */
public class SocketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

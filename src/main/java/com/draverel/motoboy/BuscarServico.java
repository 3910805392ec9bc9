package com.draverel.motoboy;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * The background service that keeps the professional online. The screens bind to it, start it
 * and put it in the foreground through the instance the LocalBinder hands out. It owns the table
 * validarService (status, hora, parar) in motoboyM.db: hora is the last time it ran (shown by
 * BuscarMensagem), parar is set by MainActivity ("S" pauses it while logging in).
 */
public class BuscarServico extends Service {

    private static final String TAG = "BuscarServico";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BuscarServico getService() {
            return BuscarServico.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        criarTabelaValidarService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return START_STICKY;
    }

    // Creates validarService with its single row when it does not exist yet.
    private void criarTabelaValidarService() {
        try {
            SQLiteDatabase db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS validarService (status varchar(2), hora varchar(20), parar varchar(2));");
            if (DatabaseUtils.queryNumEntries(db, "validarService") == 0) {
                ContentValues valores = new ContentValues();
                valores.putNull("status");
                valores.putNull("hora");
                valores.put("parar", "N");
                db.insert("validarService", null, valores);
                Log.d(TAG, "criou validarService");
            }
            db.close();
        } catch (SQLException e) {
            Log.e(TAG, "erro criar validarService " + e);
        }
    }
}

package com.draverel.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The current position, shared in static fields. LocationGPS keeps it current while a delivery
 * screen is open; pegarLaLo() fills it from the last known fix. 0.0 means no position yet.
 */
public class PegarLocalizacao {

    public static Double LA = 0.0;
    public static Double LO = 0.0;

    Context contexto;

    public PegarLocalizacao(Context context) {
        this.contexto = context;
    }

    /**
     * Takes the last GPS fix; without one, the network/GPS lookup of PegarLocalizacaoProvedor.
     * A failed lookup keeps the earlier values.
     */
    public void pegarLaLo() {
        LocationManager locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location ultima = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (ultima != null) {
                LA = ultima.getLatitude();
                LO = ultima.getLongitude();
                Log.d("ol", "pegarLaLo gps = " + LA + " - " + LO);
                return;
            }
        } catch (SecurityException e) {
            Log.d("ol", "pegarLaLo sem permissao " + e.getMessage());
            return;
        }

        new PegarLocalizacaoProvedor(contexto).pegarLaLoProvedor();
        if (PegarLocalizacaoProvedor.LA != 0.0 || PegarLocalizacaoProvedor.LO != 0.0) {
            LA = PegarLocalizacaoProvedor.LA;
            LO = PegarLocalizacaoProvedor.LO;
        }
        Log.d("ol", "pegarLaLo = " + LA + " - " + LO);
    }
}

/*
 * Asks the system LocationManager whether the GPS provider is enabled; this reports the device
 * setting only, not whether a position fix exists yet.
 */
package com.draverel.maps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the GPS provider is switched on.
 */
public class Gps {

    Context contexto;

    public Gps(Context context) {
        this.contexto = context;
    }

    public boolean gpsStatus() {
        LocationManager locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

package com.draverel.megaboys;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Build;

import java.util.Collections;
import java.util.List;

/**
 * The fused-location variant of LocationGPS, chosen when Util.checkPlayServices is true. It
 * uses the system's fused provider where the device has one, and otherwise the same providers
 * as LocationGPS.
 */
public class LocationGoogleGPS extends LocationGPS {

    public LocationGoogleGPS(Activity activity) {
        super(activity);
    }

    @Override
    protected List<String> provedores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)) {
            return Collections.singletonList(LocationManager.FUSED_PROVIDER);
        }
        return super.provedores();
    }
}

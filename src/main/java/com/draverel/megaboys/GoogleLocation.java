package com.draverel.megaboys;

import android.app.Activity;

/**
 * The former name of LocationGoogleGPS ("Google Fused"), which does the work.
 */
public class GoogleLocation extends LocationGoogleGPS {

    public GoogleLocation(Activity activity) {
        super(activity);
    }
}

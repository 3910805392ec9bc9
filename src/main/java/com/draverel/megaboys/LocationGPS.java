/*
 * Registers this one listener with each provider from provedores() in start(), and removes it from
 * all of them in stop(). Every fix overwrites the shared position, so the latest update wins
 * whatever the provider. Subclasses change only provedores(). The updates keep arriving until
 * stop() is called.
 */
package com.draverel.megaboys;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.draverel.maps.PegarLocalizacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the position through LocationManager while a delivery screen is open. Each new
 * position goes to PegarLocalizacao.LA/LO and to the preferences "latAtual"/"logAtual".
 */
public class LocationGPS implements LocationListener {

    private static final String TAG = "LocationGPS";
    /**
     * Minimum time between updates; together with the 5 m minimum distance it limits how often the
     * fields and preferences are rewritten.
     */
    private static final long TEMPO_MINIMO_MS = 5000;
    private static final float DISTANCIA_MINIMA_M = 5;

    protected Activity activity;
    protected LocationManager locationManager;

    public LocationGPS(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The providers asked for updates.
     */
    protected List<String> provedores() {
        List<String> lista = new ArrayList<>();
        lista.add(LocationManager.GPS_PROVIDER);
        lista.add(LocationManager.NETWORK_PROVIDER);
        return lista;
    }

    public void start() {
        for (String provedor : provedores()) {
            try {
                // Passing the main looper means onLocationChanged always runs on the UI thread,
                // whatever thread called start().
                locationManager.requestLocationUpdates(provedor, TEMPO_MINIMO_MS, DISTANCIA_MINIMA_M, this, Looper.getMainLooper());
                Log.i(TAG, "start " + provedor);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.i(TAG, "sem atualizacao " + provedor + " " + e.getMessage());
            }
        }
    }

    public void stop() {
        // One call removes this listener from every provider it was registered with in start().
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        PegarLocalizacao.LA = location.getLatitude();
        PegarLocalizacao.LO = location.getLongitude();
        // Also stored as strings in PREFS_PRIVATE through Util, so the last position outlives this
        // object and the static fields.
        Util.setSharedPreferences("latAtual", String.valueOf(location.getLatitude()), activity);
        Util.setSharedPreferences("logAtual", String.valueOf(location.getLongitude()), activity);
        Log.i(TAG, "posicao " + location.getProvider() + " " + PegarLocalizacao.LA + " " + PegarLocalizacao.LO);
    }

    /**
     * Status and provider on/off changes are ignored; after a provider is turned off, LA/LO keep
     * the last fix received.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

/*
 * Collects the permissions in a list, keeps only those not granted yet and asks for all of them in
 * one system request. It returns true only when nothing is missing. A false result means "not
 * decided yet": the request is asynchronous, and the user's answer reaches the activity's
 * onRequestPermissionsResult later under request code 60.
 */
package com.draverel.megaboys;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the logged-in screens need (location, camera and, from
 * Android 13, notifications) that are not granted yet.
 */
public class CheckPermission {

    /**
     * Request code that identifies this request in onRequestPermissionsResult; Util asks for
     * location with 77, so the two requests can be told apart.
     */
    private static final int PERMISSOES_ACTIVITY = 60;

    Activity activity;

    public CheckPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean verificationPermissionActivity() {
        List<String> permissoes = new ArrayList<>();
        permissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissoes.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissoes.add(Manifest.permission.CAMERA);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never have
        // it in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissoes.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        List<String> faltando = new ArrayList<>();
        for (String p : permissoes) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(p);
            }
        }
        if (faltando.isEmpty()) {
            return true;
        }
        // Example: location already granted but camera not, so only CAMERA is requested and the
        // method returns false.
        ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), PERMISSOES_ACTIVITY);
        return false;
    }
}

/*
 * Answers at once when there is nothing to ask. Otherwise it shows an explanation dialog, where OK
 * hands the request to the system and Cancelar answers refused. The granted and refused paths both
 * end in responder, which sets the result and finishes the screen.
 */
package com.draverel.motoboy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for ACCESS_BACKGROUND_LOCATION for BuscarMensagem (request 55). It answers RESULT_OK when
 * the permission is granted and RESULT_CANCELED otherwise, which makes the caller go offline.
 */
public class PermissaoActivity extends Activity {

    private static final String TAG = "permission";
    /**
     * Request code checked in onRequestPermissionsResult. Results that arrive under any other code
     * are ignored and leave the screen open.
     */
    private static final int PERMISSAO_LOCALIZACAO_SEGUNDO_PLANO = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity PermissaoActivity ");

        // The permission exists from Android 10; below it background access comes with location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The permission is already granted or not needed, so the answer is OK without the
            // dialog. The return keeps the dialog code below from running.
            responder(true);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops a tap outside the dialog or the back key from dismissing it,
        // so the user leaves it only through OK or Cancelar.
        builder.setTitle(getString(R.string.titulo_aletar_localizacao))
                .setMessage(getString(R.string.descricao_aletar_localizacao))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(PermissaoActivity.this,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                PERMISSAO_LOCALIZACAO_SEGUNDO_PLANO);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        responder(false);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSAO_LOCALIZACAO_SEGUNDO_PLANO) {
            // An empty grantResults, as when the request is interrupted, counts as refused.
            boolean concedida = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, "ACCESS_BACKGROUND_LOCATION concedida = " + concedida);
            responder(concedida);
        }
    }

    private void responder(boolean concedida) {
        setResult(concedida ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

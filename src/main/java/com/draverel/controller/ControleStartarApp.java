/*
 * Restarts the courier's background search service when it is found stopped. It checks
 * connectivity, then binds to BuscarServico with BIND_AUTO_CREATE. Once connected it reads the
 * courier's status and, unless the status is OF, starts the service (as a foreground service on
 * Android 8 and up) before unbinding. Binding is asynchronous, so the method returns its status
 * string before the callback runs.
 */
package com.draverel.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.draverel.megaboys.NotificationUtils;
import com.draverel.motoboy.BuscarServico;

public class ControleStartarApp {

    private static final String TAG_SBIND = "SBIND";
    Context contexto;

    public ControleStartarApp(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Returns SI when neither mobile nor Wi-Fi is connected. Returns OK once the bind was
     * requested, even if bindService threw. Returns the default error message if anything else
     * throws.
     */
    public String startarAppParado() {
        String resultado = "Desculpe, houve algum erro";
        try {
            Log.d("se", "vai startar o serviço ");
            ControleStatusConexao controleStatusConexao = new ControleStatusConexao(contexto);
            boolean validaConexao = controleStatusConexao.statusConexao();

            if (!validaConexao) {
                resultado = "SI";
            } else {

                ServiceConnection serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {

                        // The binder is BuscarServico's LocalBinder, which gives direct access to
                        // the running instance.
                        BuscarServico buscarServico = ((BuscarServico.LocalBinder) service).getService();
                        ControleDadosMotoboy dadosMotoboy = new ControleDadosMotoboy(contexto);
                        String statusOfOn = dadosMotoboy.buscaStatusMotoboy();
                        // From Android 8, a service started with startForegroundService must call
                        // startForeground soon afterwards, so the bound instance is promoted at
                        // once with notification id 102.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.v(TAG_SBIND, "Servico Start Android >= 8 Class :" + this.getClass().getName());
                            if (!"OF".equals(statusOfOn)) {
                                contexto.startForegroundService(new Intent(contexto, BuscarServico.class));
                                buscarServico.startForeground(102, new NotificationUtils(contexto).createNotificationService());
                            }
                        } else {
                            if (!"OF".equals(statusOfOn)) {
                                Log.v(TAG_SBIND, "Servico Start Android < 8 Class :" + this.getClass().getName());
                                contexto.startService(new Intent(contexto, BuscarServico.class));
                            }
                        }
                        // Unbinding releases this connection. A started service keeps running,
                        // while one created only by this bind (status OF) may stop.
                        contexto.unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.v(TAG_SBIND, "O serviço está desconectado .. Class :" + this.getClass().getName());
                    }

                    @Override
                    public void onNullBinding(ComponentName name) {
                        Log.v(TAG_SBIND, "O vínculo era nulo. Class :" + this.getClass().getName());
                    }

                    @Override
                    public void onBindingDied(ComponentName name) {
                        Log.v(TAG_SBIND, "Vinculação morreu. Class : " + this.getClass().getName());

                    }
                };
                // A RuntimeException from bindService is logged and ignored, and the method still
                // reports OK.
                try {
                    contexto.bindService(new Intent(contexto, BuscarServico.class), serviceConnection, Context.BIND_AUTO_CREATE);
                } catch (RuntimeException ex) {
                    Log.v(TAG_SBIND, " Exception Bind  :" + this.getClass().getName());
                }

                Log.d("startar", "startado ");
                resultado = "OK";
            }
        } catch (Exception e) {

        }
        return resultado;
    }

}

package com.draverel.motoboy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.megaboys.NotificationHelper;
import com.draverel.megaboys.Util;

import java.lang.reflect.Field;

/**
 * Lets the courier pick the sound of each notification channel (menu "somNotificacao"). The
 * choice is stored as an android.resource URI under the prefs key the notificacao classes read
 * through NotificationHelper (channelCorridaMototaxi, channelServicoMototaxi, channelMsgAppParado,
 * channelErroApp). Android fixes a channel's sound when it is created, so the channel is
 * recreated under a new id, stored under the matching "...Id" key.
 */
public class ConfigSomNotificaoActivity extends Activity {

    private static final String TAG = "somNotificacao";

    /** Per channel: prefs key of the sound, prefs key of the channel id, channel name, label. */
    private static final String[][] CANAIS = {
            {"channelCorridaMototaxi", "channelCorridaMototaxiId", NotificationHelper.ANDROID_CHANNEL_NAME_CORRIDAMOTOTAXI, "Corrida mototaxi"},
            {"channelServicoMototaxi", "channelServicoMototaxiId", NotificationHelper.ANDROID_CHANNEL_NAME_SERVICOMOTOTAXI, "Serviço mototaxi"},
            {"channelMsgAppParado", "channelMsgAppParadoId", NotificationHelper.ANDROID_CHANNEL_NAME_MSGAPPPARADO, "Aplicativo parado"},
            {"channelErroApp", "channelErroAppId", NotificationHelper.ANDROID_CHANNEL_NAME_ERROAPP, "Erro no aplicativo"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity ConfigSomNotificaoActivity ");

        NotificationHelper notificationHelper = new NotificationHelper(this);
        Field[] sons = R.raw.class.getFields();

        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        tela.setPadding(margem, margem, margem, margem);

        TextView titulo = new TextView(this);
        titulo.setText("Som das notificações");
        titulo.setTextSize(20);
        tela.addView(titulo);

        for (final String[] canal : CANAIS) {
            TextView nomeCanal = new TextView(this);
            nomeCanal.setText(canal[3]);
            nomeCanal.setTextSize(18);
            nomeCanal.setPadding(0, margem, 0, 0);
            tela.addView(nomeCanal);

            String somAtual = notificationHelper.getSharedPreferences(canal[0]);
            RadioGroup grupo = new RadioGroup(this);
            for (Field som : sons) {
                final int idSom;
                try {
                    idSom = som.getInt(null);
                } catch (IllegalAccessException e) {
                    continue;
                }
                final String uriSom = "android.resource://" + getPackageName() + "/" + idSom;
                RadioButton opcao = new RadioButton(this);
                opcao.setText(som.getName());
                grupo.addView(opcao);
                opcao.setChecked(uriSom.equals(somAtual));
                opcao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        salvarSom(canal, uriSom);
                    }
                });
            }
            tela.addView(grupo);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tela);
        setContentView(scrollView);
    }

    private void salvarSom(String[] canal, String uriSom) {
        Log.i(TAG, "som " + canal[0] + " = " + uriSom);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.setSharedPreferences(canal[0], uriSom);

        notificationHelper.delele(canal[1]);
        String novoIdCanal = Util.geraStringRandom();
        notificationHelper.setSharedPreferences(canal[1], novoIdCanal);
        notificationHelper.changeChannels(Uri.parse(uriSom), novoIdCanal, canal[2]);
    }

    /** BuscarMensagem finished itself when it opened this screen, so it is started again. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
        finish();
    }
}

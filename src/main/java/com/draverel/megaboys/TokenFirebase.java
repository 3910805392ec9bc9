/*
 * Refreshes the Firebase Cloud Messaging token on a six-day schedule. The constructor loads the
 * next due date once; it is stored as yyyy-MM-dd under dataParaAtulizacaoToken in PREFS_PRIVATE.
 * When that date is missing or has been reached, verificaTokenFirebase first stores a new date six
 * days ahead, then deletes the current token and requests a new one, which is saved as registroId.
 */
package com.draverel.megaboys;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TokenFirebase extends ContextWrapper {

    private static final String TAG = "TokenFirebase";
    /**
     * The next due date, as read from storage or as last scheduled by this instance; "" when none
     * was stored.
     */
    private String proxMonitoramento;
    private DateFormat dateFormatAmericano;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    public TokenFirebase(Context base){
        super(base);

        dateFormatAmericano = new SimpleDateFormat("yyyy-MM-dd");
        proxMonitoramento = getSharedPreferences("dataParaAtulizacaoToken");

    }

    /**
     * The parsed date is midnight at the start of that day, so the check turns true from that
     * midnight on, and a date scheduled six days ahead becomes due as soon as that day begins. A
     * string that does not parse returns false, so no refresh happens.
     */
    private boolean isTimeAfter(String dataRecebida) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar hoje = Calendar.getInstance();

            Date date = simpleDateFormat.parse(dataRecebida);

            return hoje.getTime().after(date);
        } catch (ParseException e) {
            return false;
        }
    }

    private String getSharedPreferences(String NOME) {
        String valor = "";
        android.content.SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        valor = sharedPreferences.getString(NOME, "");
        return valor;
    }
    private void setSharedPreferences(String NOME,String VALOR) {
        android.content.SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NOME, VALOR);
        editor.commit();

    }

    /**
     * Moves the due date six calendar days past now and saves it with commit. It runs before the
     * token request, so the date advances even when the request fails.
     */
    private void agendaProximaIteracao() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 6);

        Date data = calendar.getTime();
        proxMonitoramento = dateFormatAmericano.format(data);
        setSharedPreferences("dataParaAtulizacaoToken",proxMonitoramento);
    }

    /**
     * An empty stored date means no refresh has been scheduled yet, so the first call on a fresh
     * install always refreshes.
     */
    public void verificaTokenFirebase(){
        if(proxMonitoramento.equals("") || isTimeAfter(proxMonitoramento)){
            agendaProximaIteracao();
            firebaseNewToken();
        }


    }



    private void firebaseNewToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {

                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                    }
                });


        // Deleting the token first makes FCM issue a different one on the next getToken. The new
        // token is requested only after the delete succeeds, and it is saved only when that
        // request succeeds.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        if (!task.isSuccessful()) {

                                            return;
                                        }

                                        // Get new FCM registration token
                                        String token = task.getResult();
                                        // apply saves asynchronously, unlike the commit used
                                        // elsewhere in this class. The token goes under registroId
                                        // in the shared PREFS_PRIVATE file.
                                        android.content.SharedPreferences preferencias = getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
                                        android.content.SharedPreferences.Editor editor = preferencias.edit();
                                        editor.putString("registroId", token);
                                        editor.apply();

                                    }
                                });
                    }
                });
    }
}

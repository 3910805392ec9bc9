package com.draverel.buscarEntrega;

import android.content.Context;
import android.util.Log;

import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ConexaoOkHttpClient;
import com.draverel.motoboy.Url;

import okhttp3.FormBody;

/**
 * Tells the server that a message of the poll reached the phone, so that it is not sent again.
 * POST to /confirmarMensagem.php; the reply is "1" (or "1;tokeninvalido") when accepted.
 */
public class ConfirmarMensagemChegou {

    Context contexto;

    public ConfirmarMensagemChegou(Context contexto) {
        this.contexto = contexto;
    }

    public boolean httpClienteConfirmarMensagemChegouCelular(String idMsg) {
        return confirmarMensagem(idMsg, "");
    }

    // status "O" after a liberarServicoApp was applied, "R" for a message this app does not handle
    public boolean httpClienteConfirmarMensagemChegouCelularStatus(String idMsg, String status) {
        return confirmarMensagem(idMsg, status);
    }

    private boolean confirmarMensagem(String idMsg, String status) {
        boolean resultado = false;

        String idMotoboy = new SharedPreferences(contexto).RecuperaPreferencias("id");
        String urlConfirmarMensagem = new Url().getDominio() + "/confirmarMensagem.php";

        FormBody formBody = new FormBody.Builder()
                .add("idMensagem", idMsg)
                .add("status", status)
                .add("idMotoboy", idMotoboy)
                .add("tokenAut", Util.tokenAutencationProf(contexto))
                .add("token", Util.tokenPost(contexto))
                .build();

        Log.d("msg", "confirmar mensagem id = " + idMsg + " status = " + status);

        try {
            String resposta = ConexaoOkHttpClient.executaHttpPost(urlConfirmarMensagem, formBody);
            Log.d("msg", "resposta confirmar mensagem = " + resposta);

            //Resposta no formato "resultado;validacaoToken"
            String[] respostas = resposta.split(";");
            if (respostas.length > 1) {
                resposta = respostas[0];
                if ("tokeninvalido".equals(respostas[1])) {
                    Log.d("msg", "Token invalido, então deixar app OF");
                    Util.stopServicoFundoOff(contexto);
                }
            }

            // Only a short reply whose digits make 1 counts; "" or no digits throw and give false.
            if (resposta.length() < 3) {
                int numeroResposta = Integer.parseInt(resposta.replaceAll("[\\D]", ""));
                resultado = numeroResposta == 1;
            }
        } catch (Exception e) {
            Log.i("msg", "erro confirmar mensagem = " + e);
            resultado = false;
        }

        return resultado;
    }
}

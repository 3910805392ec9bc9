/*
 * Checks the local delivery store for a delivery whose reminder time has passed and that has not
 * been collected yet. It then picks how to alert using the delivery's alert type. In every case
 * where a delivery is found, the reminder time is cleared so the same delivery is not found again
 * on the next check.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DataHora;
import com.draverel.dao.UpdateGenerico;
import com.draverel.notificacao.NotificacaoEntrega;

public class ControleNotificarAntesColeta {

    Context contexto;

    public ControleNotificarAntesColeta(Context context) {
        contexto = context;
    }

    public void verificarSeTemNotificarAntesColeta() {
        Log.d("nt", "verificar se tem entrega para notificar ");
        String horaAtual = new DataHora(contexto).retornaHoraAtual();
        Log.d("nt", "horaAtual = " + horaAtual);
        // tempoNotificar is compared as text with the current time string. The condition > '0'
        // leaves out cleared values, because the empty string sorts below '0'. horaColetado being
        // null means the delivery has not been collected.
        ServicoXml servicoXml = new ControllerEntrega(contexto).buscarEntregaParaAlertar("tempoNotificar < '" + horaAtual + "' and tempoNotificar > '0' and horaColetado is null ");
        // Both an id of "0" and a null id mean no delivery was found. Each case only writes a
        // different log line.
        if (!"0".equals(servicoXml.getId())) {
            if (servicoXml.getId() != null) {
                Log.d("nt", "tem entrega para notificar id = " + servicoXml.getId() + " tempoNotificar = " + servicoXml.getTempoNotificacaoAntesColeta() + " ");

                UpdateGenerico updateGenerico = new UpdateGenerico(contexto);
                // The condition is built here, before setId below replaces the id with message
                // text, so the update still matches the real service id.
                String condicao = "idServico = '" + servicoXml.getId() + "' ";

                Log.d("nt", "tipoAlerta = " + servicoXml.getTipoAlerta());

                // Alert type "0" clears the reminder without showing anything. Type "1" notifies
                // with "N", and any other value notifies with "S".
                if ("0".equals(servicoXml.getTipoAlerta())) {
                    updateGenerico.update("tempoNotificar = '' ", "entrega", condicao);
                } else {
                    servicoXml.setUrgente("alerta");
                    servicoXml.setId("Entrega, " + servicoXml.getId() + " deverá ser coletada as " + servicoXml.getUrgencia() + "  ");
                    if ("1".equals(servicoXml.getTipoAlerta())) {

                        NotificacaoEntrega.notEntrega("Lembrete: ", servicoXml.getId(), servicoXml.getId(), servicoXml.getUrgente(), 2, "N", contexto);
                        updateGenerico.update("tempoNotificar = '' ", "entrega", condicao);
                    } else {
                        NotificacaoEntrega.notEntrega("Lembrete: ", servicoXml.getId(), servicoXml.getId(), servicoXml.getUrgente(), 2, "S", contexto);
                        updateGenerico.update("tempoNotificar = '' ", "entrega", condicao);
                    }//fim
                }//fim else
            } else {
                Log.d("nt", "Não tem entrega para notificar 1");
            }//fim else
        } else {
            Log.d("nt", "Não tem entrega para notificar 2");
        }//fim else
    }//fim verificarSeTemNotificarAntesColeta
}//fim ControleNotificarAntesColeta

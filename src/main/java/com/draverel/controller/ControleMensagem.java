/*
 * Deletes rows from the local mensagem table whose _id falls below a computed cutoff.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.dao.DeletarGenerico;
import com.draverel.dao.SelectGenerico;

public class ControleMensagem {
    Context contexto;
    public ControleMensagem(Context contexto){
        this.contexto = contexto;
    }

    /**
     * Takes the _id text that SelectGenerico returns for mensagem, subtracts quantidadeDeletar and
     * deletes every row with a smaller _id. For example, 150 with quantidadeDeletar 50 deletes _id
     * below 100. Integer.parseInt throws NumberFormatException when no numeric _id comes back. The
     * result is whatever DeletarGenerico.deletar reports.
     */
    public boolean deletarMensagemBanco(int quantidadeDeletar){
        SelectGenerico selectGenerico = new SelectGenerico(contexto);
        String maiorIdBanco = selectGenerico.selectCampoTabela("_id", "mensagem", " 1 = 1 ");
        Log.d("MensagemInformativa", "maior id Banco = "+maiorIdBanco);
        int maiorIdBancoInt = Integer.parseInt(maiorIdBanco);
        Log.d("MensagemInformativa", "maior id Banco int = "+maiorIdBancoInt);
        maiorIdBancoInt -= quantidadeDeletar;
        Log.d("MensagemInformativa", "idDeletar = "+maiorIdBancoInt);
        DeletarGenerico deletarGenerico = new DeletarGenerico(contexto) ;
        boolean  isDeletar = deletarGenerico.deletar(" _id < "+maiorIdBancoInt+" ", "mensagem");
        if(isDeletar)
            Log.d("MensagemInformativa", "deletou ");
        else
            Log.d("MensagemInformativa", "nao deletou ");
        return isDeletar;
    }
}

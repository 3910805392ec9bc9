/*
 * Checks whether any delivery in the local entrega table can still be cancelled, and marks one
 * delivery as cancelled with a reason. Both methods build SQLite clause text and hand it to the
 * generic select and update helpers.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.dao.SelectGenerico;
import com.draverel.dao.UpdateGenerico;

public class CancelarEntregaControle {
	Context context;
	public CancelarEntregaControle(Context context) {
		this.context = context;
	}
	public boolean buscaEntregasQuePodemSerCanceladas(){
		// Only rows whose statusApp is 'E' or still null qualify, and any non-empty idServico
		// returned counts as a match.
		String entrega = new SelectGenerico(context).selectCampoTabela("idServico","entrega", "statusApp = 'E' or statusApp is null");
		boolean retorna = false;
		if (!"".equals(entrega)){
			Log.d("ce", "tem serviço que pode ser cancelado");
			retorna = true;
		}else{
			Log.d("ce", "não tem serviço que pode ser cancelado");
		}
		
		return retorna;
	}
	
	public boolean cancelarEntrega(String idServico, String motivo){
		// aspas simples duplicadas para o motivo não quebrar o SQL
		String motivoSeguro = motivo == null ? null : motivo.replace("'", "''");
		String idServicoSql = idServico == null ? null : idServico.replace("'", "''");
		// Sets both statusApp and status to 'C' in a single update, and returns the helper's
		// success flag.
		return new UpdateGenerico(context).update("statusApp ='C', status = 'C', motivo ='"+motivoSeguro+"'","entrega", "idServico = '"+idServicoSql+"'");
	}
	
}

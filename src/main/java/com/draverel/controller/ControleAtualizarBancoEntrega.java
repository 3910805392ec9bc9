/*
 * Rebuilds the local entrega and endereco tables in place: each method reads every row into
 * memory, drops the table, recreates it through its helper and inserts the saved rows again. The
 * read must come before the drop, because after deletarTabelaBanco the rows exist only in the
 * in-memory list. If the process stops between the drop and the last insert, those rows are lost.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.BancoEndereco;
import com.draverel.dao.BancoEntrega;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DeletarBanco;

import java.util.ArrayList;
import java.util.List;

public class ControleAtualizarBancoEntrega {
	Context contexto;
	public ControleAtualizarBancoEntrega(Context context){
		this.contexto = context;
	}
	
	public void atualizarBancoEntrega(){
		Log.i("ca", "atualizar banco entrega");
		List<ServicoXml> servicos = new ArrayList<ServicoXml>();
		ControllerEntrega controllerEntrega = new ControllerEntrega(this.contexto);
		// The always-true clause 1 = 1 makes the query return every delivery row.
		servicos = controllerEntrega.buscarDadosEntrega(" 1 = 1 ");
		Log.i("ca","buscou dados banco");
		for (ServicoXml servico: servicos){
			Log.i("ca","buscou dados da entrega id = "+servico.getId());	
		}
		DeletarBanco deletarBanco = new DeletarBanco(contexto);
		deletarBanco.deletarTabelaBanco("bancoMotoboy","entrega");
		Log.i("ca","deletou banco entrega");
		BancoEntrega bancoEntrega = new BancoEntrega(contexto);
		// The table is recreated right after the drop so that the inserts below go into a fresh,
		// empty table.
		bancoEntrega.criarBancoEntrega();
		Log.i("ca","criou novamente");
		Log.i("ca","povoar banco novamente");
		for(ServicoXml servico: servicos){
			Log.i("ca","vai inserir id = "+servico.getId());
			bancoEntrega.insereEntregaNoBanco(servico);
		}
	
	}

	public void atualizarBancoEndereco(){
		Log.i("ca", "atualizar banco endereço");
		List<ServicoEnderecoXml> servicos = new ArrayList<ServicoEnderecoXml>();
		BancoEndereco bancoEndereco = new BancoEndereco(contexto);
		servicos = bancoEndereco.buscaTodosDadosEndereco();
		Log.i("ca","buscou dados banco");
		for (ServicoEnderecoXml servico: servicos){
			Log.i("ca","buscou dados da entrega id = "+servico.getIdEndereco());
		}
		DeletarBanco deletarBanco = new DeletarBanco(contexto);
		deletarBanco.deletarTabelaBanco("bancoMotoboy","endereco");
		Log.i("ca","deletou banco endereco");
		// The same BancoEndereco instance that read the rows recreates the table and reinserts
		// them, one call per saved address.
		bancoEndereco.criarBancoEndereco();

		Log.i("ca","criou novamente");
		Log.i("ca","povoar banco novamente");
		for(ServicoEnderecoXml servico: servicos){
			Log.i("ca","vai inserir id = "+servico.getIdEndereco());
			bancoEndereco.insereEnderecoBanco(servico);
		}
	    
	}
}

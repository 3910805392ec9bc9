/*
 * Looks up address and delivery data for a service through SelectGenerico, building each WHERE
 * clause from the given ids. Every id passes through String.valueOf before its single quotes are
 * doubled, so a null id becomes the text null and an id a'b is written as 'a''b'.
 */
package com.draverel.controller;

import android.content.Context;
import android.util.Log;

import com.draverel.dao.SelectGenerico;

public class ControleEnderecoEntrega {
    Context contexto;
    public ControleEnderecoEntrega(Context contexto){
        this.contexto = contexto;
    }
    /**
     * The query selects count(idEndereco), and the returned text goes to Integer.parseInt, which
     * throws NumberFormatException if it is not a plain integer.
     */
    public int buscarQuantidadeEnderecoParaEntregaServico(String idServico){
        SelectGenerico sg = new SelectGenerico(contexto);
        String campoTabela="count(idEndereco)";
        String tabela="endereco";
        // aspas simples duplicadas para nao quebrar o literal SQL
        String condicao="idServico = '"+String.valueOf(idServico).replace("'", "''")+"' ";
        String qtd = sg.selectCampoTabela(campoTabela, tabela, condicao);
        return Integer.parseInt(qtd);
    }

    /**
     * Returns the rua column of the address that matches both the address id and the service id.
     */
    public String buscarEnderecoPeloId(String idEndereco, String idServico){
        SelectGenerico sg = new SelectGenerico(contexto);
        String condicao="idEndereco = '"+String.valueOf(idEndereco).replace("'", "''")+"' and idServico = '"
                +String.valueOf(idServico).replace("'", "''")+"' ";
        String endereco = sg.selectCampoTabela("rua", "endereco", condicao);
        sg.selectCampoTabela("numero", "endereco", condicao);
        return endereco;
    }

    /**
     * Matches addresses with an arrival time recorded and not yet delivered or collected.
     */
    public String verificarSeChegouAlgumEnderecoENaoFinalizou(String idServico){
        SelectGenerico sg = new SelectGenerico(contexto);
        String condicao="idServico = '"+String.valueOf(idServico).replace("'", "''")
                +"' and horaChegou is not null and horaEntregue is null and horaColetado is null ";
        String idEndereco = sg.selectCampoTabela("idEndereco", "endereco", condicao);
        Log.d("cm", "idEndereco falta finalizar = "+idEndereco);
        return idEndereco;
    }

    /**
     * Reads tipoVeiculo from the entrega table, not from endereco, for the given service.
     */
    public String buscarTipoVeiculoServico(String idServico){
        SelectGenerico sg = new SelectGenerico(contexto);
        String condicao="idServico = '"+String.valueOf(idServico).replace("'", "''")+"' ";
        String tipoVeiculo = sg.selectCampoTabela("tipoVeiculo", "entrega", condicao);
        Log.d("sms", "tipoVeiculo =  "+tipoVeiculo);
        return tipoVeiculo;
    }
}

/*
 * Base for the server commands. It holds the endpoint, the HTTP helper, the request params and the
 * reply parser shared with subclasses, plus three volatile flags that a worker thread sets and a
 * caller polls. Subclasses fill params in their constructors and override comando() to run the
 * request; the defaults here return fixed values.
 */
package com.velvolin.comando;

import android.content.Context;

import conexao.Http;
import conexao.VerificaRede;

import java.util.HashMap;
import java.util.Map;

import torroLin.TrataSolicitacao;

public abstract class Comando{

	public final String URL = "https://servidor.example:1000/servico/pag2.php";
	public Http http = new Http();
	/**
	 * Raw map shared with subclasses, which put both strings and numbers into it before it is
	 * serialized by http.montaCorpo.
	 */
	public Map params = new HashMap();
	private Map map = new HashMap();
	public TrataSolicitacao trataSolicitacao = new TrataSolicitacao();
	private VerificaRede verificaRede;
	private String mensagem;
	
	/**
	 * Volatile so a poller sees writes from the worker thread. Fields a subclass writes before
	 * setProcesso(true) are also visible once getStatusProcesso returns true.
	 */
	private volatile boolean estouroDeTempo=false;
	private volatile boolean processoFinalizado=false;
	private volatile boolean comandoExecutado=false;
	
	protected Context context;
	
	
	
	
	public void comando(){

		
	}
	
	public void setContext(Context cont){
		context=cont;
	}

	public void setTempo(boolean tempo){
		estouroDeTempo=tempo;
	}
	
	public boolean getTempo(){
		return estouroDeTempo;
	}
	
	public void setComandoExec(boolean comandoExec){
		comandoExecutado=comandoExec;
	}
	
	public boolean resposta(){
		return comandoExecutado; 
	}
	
	public boolean rede(){
		return VerificaRede.isNetWorkAvaliable(context);
	}
	
	public void setProcesso(boolean processo){
		processoFinalizado=processo;
	}
	
	public boolean getStatusProcesso(){
		return processoFinalizado;
	}
	
	public String getMensagem(){
		return "mensagem";
	}

	public String[] getDados() {
		return null;
}
	
	public boolean verificaEntradaNaFila(double latPt, double longPt, double latAtual, double longAtual, double raio){
		return false;
	}
}

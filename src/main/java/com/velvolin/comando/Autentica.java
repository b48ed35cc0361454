/*
 * Logs a user in: the constructor fills the inherited params with the command, credentials,
 * version and agent, and comando() runs the request on a new thread. That thread waits for
 * network, posts the params, and reports the result through the Comando flags and a message. A
 * caller starts it once and then polls those flags.
 */
package com.velvolin.comando;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class Autentica extends Comando {
	
	
	/**
	 * Raw reply, set before the process flag. It stays null when the post throws, so getDados then
	 * fails.
	 */
	protected String dados;
	protected String mensagem;
	
	public Autentica(String usuario, String senha, String versao, String agente, Context cont){
		params.put("comando","autentica");
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("versao",versao);
		params.put("agente",agente);
		setContext(cont);
	}

	private Runnable autentica = new Runnable() {
		
		public void run() {
			int cont=0;
			
			if(!rede()){
				long tempo=System.currentTimeMillis();
				// Busy-waits without sleeping, adding one to cont for each elapsed second. cont>3
				// gives up after about four seconds, but the post below still runs.
				while(!rede()){
					if(tempo+1000<System.currentTimeMillis()){
						tempo=System.currentTimeMillis();
						cont++;
						}
					if(cont>3){
						setMensagem("Não foi possível conectar com o servidor, tente novamente!");
						setTempo(true);
						break;
					}
				}
			}
				try {
					dados = http.doPost(URL,http.montaCorpo(params).trim());
					if(trataSolicitacao.verificaAutenticacao(dados)){
						setMensagem("Seja bem vindo, bom trabalho!");
						setComandoExec(true);
						setProcesso(true);
						Log.i("RESPONDEU", "true...");
					}else{
						setMensagem("Verifique usuario ou senha");
						setComandoExec(false);
						setProcesso(true);
						Log.i("RESPONDEU", "false...");
					}
					setProcesso(true);
				} catch (IOException e) {
					// No answer: reported as when the network is missing, so a caller polling the
					// flags stops waiting and shows this message.
					setMensagem("Não foi possível conectar com o servidor, tente novamente!");
					setTempo(true);
					e.printStackTrace();
				} catch (Exception e) {
					setMensagem("Não foi possível conectar com o servidor, tente novamente!");
					setTempo(true);
					e.printStackTrace();
				}		
			}
			
	};
	
	public void comando() {
		Thread t = new Thread(autentica);
		t.start();
	}
	
	protected void setMensagem(String msg){
		mensagem=msg;
	}
	
	public String getMensagem(){
		return mensagem;
	}
	
	public String[] getDados(){
		String [] resposta = dados.split(":");
		return resposta;
	}
}

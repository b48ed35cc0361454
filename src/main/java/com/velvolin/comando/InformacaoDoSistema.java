package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;

public class InformacaoDoSistema extends Comando{

	String dados, mensagem;
	
	public InformacaoDoSistema(String usuario, String senha, Context ctx){
		params.put("comando","dadosUsuario");
		params.put("usuario",usuario);
		params.put("senha",senha);
		// Fixed coordinates are sent because this command has no position to report.
		params.put("latitude", 1.0);
		params.put("longitude", 1.0);
		setContext(ctx);
	}
	
	private Runnable informacaoSistema = new Runnable() {
		
		public void run() {
			int cont=0;			
			if(!rede()){
				long tempo=System.currentTimeMillis();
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
			  dados = http.doPost(URL,http.getInstance(params).trim());
			  
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even after an exception, so completion does not prove dados is non-null.
			setProcesso(true);
		}
	};
	
	public void comando() {
		Thread t = new Thread(informacaoSistema);
		t.start();
	}
	
	protected void setMensagem(String msg){
		mensagem=msg;
	}
	
	public String getMensagem(){
		return mensagem;
	}
	
	/**
	 * Throws if the request failed, since dados stays null.
	 */
	public String[] getDados(){
		String [] resposta = dados.split(":");
		return resposta; 
	}
	
}

/*
 * Fetches the user's data: the constructor sends the credentials with latitude and longitude fixed
 * at 1.0. comando() posts them on a new thread, keeps the raw reply and sets the process flag.
 * Nothing here sets comandoExecutado, so resposta() keeps its false default.
 */
package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;

public class InformacaoDoSistema extends Comando{

	String dados, mensagem;
	
	public InformacaoDoSistema(String usuario, String senha, Context ctx){
		params.put("comando","dadosUsuario");
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("latitude", 1.0);
		params.put("longitude", 1.0);
		setContext(ctx);
	}
	
	private Runnable informacaoSistema = new Runnable() {
		
		public void run() {
			int cont=0;			
			// Waits about four seconds for network, setting a message and the timeout flag on
			// giving up. The post still runs, so a success can leave getTempo true alongside the
			// process flag.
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
			  dados = http.doPost(URL,http.montaCorpo(params).trim());
			  // Set only once dados holds the reply; a failure sets the timeout flag instead.
			  setProcesso(true);
			} catch (IOException e) {
				setTempo(true);
				e.printStackTrace();
			} catch (Exception e) {
				setTempo(true);
				e.printStackTrace();
			}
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
	 * Throws if the request failed, since dados stays null; the process flag is then unset.
	 */
	public String[] getDados(){
		String [] resposta = dados.split(":");
		return resposta; 
	}
	
}

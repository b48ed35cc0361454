/*
 * Requests the list of stops: comando() posts the credentials on a new thread and splits the raw
 * reply on ":" itself, without the reply parser. resposta() is overridden to report listaOk, which
 * is set only after a successful post.
 */
package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;

public class SolicitaPontos extends Comando {

	protected String[] lista;
	protected boolean listaOk;
	protected String mensagem;
	
	public SolicitaPontos(String usuario, String senha, Context ctx){
		params.put("comando","solicitaPontos");
		params.put("usuario",usuario);
		params.put("senha",senha);
		context=ctx;
	}
	
	Runnable solicitaPontos = new Runnable() {
		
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
						setTempo(true);
						break;
					}
				}
			}
				try {
					String[] listaDePontos = http.doPost(URL,http.montaCorpo(params).trim()).split(":");
					setDados(listaDePontos);
					// Written before the volatile setProcesso(true), so a poller that sees the
					// process done also sees listaOk and lista.
					listaOk=true;
					
					setProcesso(true);
					setComandoExec(true);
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
		Thread t = new Thread(solicitaPontos);
		t.start();
	}
	
	public boolean resposta(){
		return listaOk;
	}
	
	public void setDados(String [] lista){
		this.lista=lista;
	}
	
	public String[] getDados(){
		return lista;
	}
}

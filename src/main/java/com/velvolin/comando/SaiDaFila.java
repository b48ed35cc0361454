/*
 * Removes the user from the queue: the constructor puts the command and credentials into params.
 * comando() posts them on a new thread, sets comandoExec from the server's answer and marks the
 * process done. getDados returns null.
 */
package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SaiDaFila extends Comando {

	protected String[] dadosDaFila;
	protected String mensagem;
	protected Map map= new HashMap();
	
	
	
	public SaiDaFila(String usuario, String senha, Context ctx){
		// Assigns the inherited context directly, with the same effect as setContext.
		context=ctx;
		params.put("comando","sairDaFila");
		params.put("usuario",usuario);
		params.put("senha",senha);

	}
	
	Runnable saiDaFila = new Runnable() {
		
		public void run() {
			int cont=0;
			
			// Waits about four seconds for network, then posts either way.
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
					String dados = http.doPost(URL,http.montaCorpo(params).trim());
					// The result of the exit comes only from trataSolicitacao.saiu; the process
					// flag is set only when no exception occurs, the timeout flag when one does.
					setComandoExec(trataSolicitacao.saiu(dados));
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
		Thread t = new Thread(saiDaFila);
		t.start();
	}
	
	public String[] getDados(){
		return null;
	}
}

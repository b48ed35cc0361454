/*
 * Fetches queue data for a user at a given position. The constructor fills params, and comando()
 * starts a thread that waits up to about three seconds for network (cont>2), posts the params, and
 * keeps the parsed reply for getDados. It signals its state through the inherited flags.
 */
package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;

public class BuscaFila extends Comando {

	protected String[] dadosDaFila;
	
	
	public BuscaFila(String usuario, String senha, double latitude, double longitude, Context cont){
		params.put("comando","buscarFila");
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("lat",latitude);
		params.put("longi",longitude);
		setContext(cont);
	}
	
	private Runnable buscaFila = new Runnable() {
		
		public void run() {
			int cont=0;
			
			if(!rede()){
				long tempo=System.currentTimeMillis();
				while(!rede()){
					if(tempo+1000<System.currentTimeMillis()){
						tempo=System.currentTimeMillis();
						cont++;
						}
					if(cont>2){
						setTempo(true);
						break;
					}
				}
			}
			// If the network comes up after the wait gave up, the timeout flag is cleared again.
			// getTempo then stays true only when the network is still down or the post fails.
			if(rede()){
				setTempo(false);
			}
					try {
					  String dados = http.doPost(URL,http.montaCorpo(params).trim());
					  dadosDaFila = trataSolicitacao.dadosDaFila(dados);
					  
					  setProcesso(true);
					  setComandoExec(true);
				  
					} catch (IOException e) {
						// A failure leaves the process unfinished and sets the timeout flag.
						setProcesso(false);
						setTempo(true);
						e.printStackTrace();
					} catch (Exception e) {
						setTempo(true);
						e.printStackTrace();
					}		
			}
			
	};
	
	public void comando() {
		Thread t = new Thread(buscaFila);
		t.start();
	}
	public String[] getDados(){
		return dadosDaFila;
	}

}

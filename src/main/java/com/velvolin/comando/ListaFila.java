/*
 * Lists a stop's queue: the constructor puts the stop code and credentials into params, and
 * comando() posts them on a new thread, keeping the parsed reply for getDados. Like BuscaFila, it
 * waits about three seconds for network (cont>2) and clears the timeout flag if the network then
 * appears.
 */
package com.velvolin.comando;

import android.content.Context;

import java.io.IOException;

public class ListaFila extends Comando {

	protected String[] dadosDaFila;
	
	
	public ListaFila(int codigoDoPonto, String usuario, String senha, Context con){
		params.put("comando","listaFila");
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("codigoDoPonto",codigoDoPonto);
		setContext(con);
	}
	
	private Runnable listaFila = new Runnable() {
		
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
			if(rede()){
				setTempo(false);
			}
					try {
					  // dadosDaFila is written before setProcesso(true), so a caller that has seen
					  // the flag reads the new array.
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
		Thread t = new Thread(listaFila);
		t.start();
	}
	
	public String[] getDados(){
		return dadosDaFila;
	}
}

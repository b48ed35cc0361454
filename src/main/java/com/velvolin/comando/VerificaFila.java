/*
 * Asks the server whether the user is already in a queue. comando() posts the credentials on a new
 * thread; when the parser confirms, it stores the parsed queue data and sets naFila. resposta() is
 * overridden to return naFila instead of the inherited flag, and getDados gives the stored data.
 */
package com.velvolin.comando;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class VerificaFila extends Comando {

	protected String[] dadosDaFila;
	protected String mensagem;
	/**
	 * Plain field, but it is written before setProcesso(true), so it reads correctly once
	 * getStatusProcesso is true.
	 */
	private boolean naFila=false;
	
	public VerificaFila(String usuario, String senha, Context ctx){
		params.put("comando","verificaFila");
		params.put("usuario",usuario);
		params.put("senha",senha);
		context =ctx;
	}
	
	public boolean resposta(){
		return naFila;
	}
	
	Runnable verifica = new Runnable() {
		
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
					String dados= http.doPost(URL,http.montaCorpo(params).trim());
					if(trataSolicitacao.verificaFila(dados)){
						setDadosDaFila(trataSolicitacao.dadosDaFila(dados));
						naFila=true;
						Log.i("sim na fila", dados);
					}else{
						// A negative reply leaves dadosDaFila as it was, which is null on a fresh
						// instance.
						naFila=false;
						
					}
					// Skipped on any exception, which sets the timeout flag instead.
					setProcesso(true);
				} catch (IOException e) {
					setTempo(true);
					e.printStackTrace();
				} catch (Exception e) {
					setTempo(true);
					e.printStackTrace();
				}		
			}
			private void setDadosDaFila(String[] dados) {
				dadosDaFila =dados;
				for(int i=0;i<dados.length;i++){
				}
			}
	};
	
	public void comando() {
		Thread t = new Thread(verifica);
		t.start();
	}
	protected void setMensagem(String msg){
		mensagem=msg;
	}
	public String getMensagem(){
		return mensagem;
	}
	
	public String[] getDados(){
		return dadosDaFila;
	}
}

/*
 * Asks the server to put the user into a stop's queue, and separately checks whether the current
 * position is close enough to the stop. The constructors fill params, the second adding a
 * justification code. comando() posts them on a new thread, stores the parsed reply, and sets
 * comandoExec from whether its first field is "true". The distance check is a synchronous call
 * that shares no state with the request.
 */
package com.velvolin.comando;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class EntrarNaFila extends Comando {

	/**
	 * Parsed reply; the worker reads element 0 as the outcome of the request.
	 */
	protected String[] dadosDaFila;
	protected boolean entrouNaFila; 
	
	public EntrarNaFila(int codPonto, String usuario, String senha, double latitude, double longitude, String cartao, String bagageiro, String ar, Context con){
		params.put("comando","entrarNaFila");
		params.put("codigoDoPonto",codPonto);
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("latitude",latitude);
		params.put("longitude",longitude);
		params.put("cartao",cartao);
		params.put("bagageiro",bagageiro);
		params.put("ar",ar);
		setContext(con);
	}

	public EntrarNaFila(int codPonto, String usuario, String senha, String justificativa, double latitude, double longitude, String cartao, String bagageiro, String ar, Context con){
		params.put("comando","entrarNaFila");
		params.put("codigoDoPonto",codPonto);
		params.put("usuario",usuario);
		params.put("senha",senha);
		params.put("codigoJustificativa",justificativa);
		params.put("latitude",latitude);
		params.put("longitude",longitude);
		params.put("cartao",cartao);
		params.put("bagageiro",bagageiro);
		params.put("ar",ar);
		setContext(con);
	}
	
	
	Runnable entrarNaFila = new Runnable() {
		
		public void run() {
			int cont=0;
			
			// Waits up to about four seconds for network, counting each elapsed second, and then
			// posts either way.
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
					setDados(trataSolicitacao.dadosDaFila(dados));
					// Indexes the parsed reply directly, so an empty array throws and ends up in
					// the generic catch, which sets the timeout flag.
					if(dadosDaFila[0].equals("true")){
						Log.i("RESPOSTA DA FILA TRUE", dadosDaFila[0]);
						setComandoExec(true);
						setProcesso(true);
					}else{
						Log.i("RESPOSTA DA FILA FALSE", dadosDaFila[0]);
						setComandoExec(false);
						setProcesso(true);
					}
				} catch (IOException e) {
					// A failed request leaves processoFinalizado false and sets the timeout flag,
					// as when the network is missing, so pollers stop waiting.
					setTempo(true);
					e.printStackTrace();
				} catch (Exception e) {
					setTempo(true);
					e.printStackTrace();
				}		
			}
			
	};
	
	public void comando() {
		Thread t = new Thread(entrarNaFila);
		t.start();
	}
	
	// distância pela fórmula de haversine, em metros, comparada ao raio do ponto
	public boolean verificaEntradaNaFila(double latPt, double longPt, double latAtual, double longAtual, double raio){
		boolean podeEntrar=false;
		// Earth radius in kilometres, so the central angle times this gives a distance in km.
		double raioMedia=6372.795477598;
		double distaciaEntreOsPontos=0.0;
        double latPtRad = Math.toRadians(latPt);
        double latAtualRad = Math.toRadians(latAtual);
        double deltaLat = Math.toRadians(latAtual - latPt);
        double deltaLong = Math.toRadians(longAtual - longPt);
        

        // Haversine term built from the two latitudes and the deltas; arg2 below turns it into the
        // central angle in radians.
        double arg1 = (Math.sin(deltaLat/2)*Math.sin(deltaLat/2)) + (Math.cos(latPtRad) * Math.cos(latAtualRad) * Math.sin(deltaLong/2) * Math.sin(deltaLong/2) );
        double arg2 = 2.0 * Math.atan2(Math.sqrt(arg1),Math.sqrt(1-arg1));      
        distaciaEntreOsPontos = raioMedia * arg2;
        // Converts to metres and subtracts 218, so entry is allowed when the true distance is at
        // most raio+218. For example, (0,0) to (0,0.001) gives an angle of 1.745e-5 rad, about
        // 111.2 m; minus 218 that is -106.8, which passes even with raio 0.
        distaciaEntreOsPontos = (distaciaEntreOsPontos*1000)-218;
        if(distaciaEntreOsPontos-raio<=0){
        	podeEntrar=true;
        }
        
		return podeEntrar;
	}
	
	public void setDados(String [] dadosFila){
		dadosDaFila=dadosFila;
		
	}
	
	public String[] getDados(){
		return dadosDaFila;
	}
}

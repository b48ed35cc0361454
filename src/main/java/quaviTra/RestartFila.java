package quaviTra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belsalix.Fila;
import com.belsalix.ListaDePontos;

import monitor.DadosUteis;

public class RestartFila extends Service implements Runnable{
	
	// Written by onStartCommand and onDestroy on the main thread, read by the worker thread.
	private volatile boolean ativo=true;
	private Intent proximo;
	private DadosUteis dados;
	protected volatile Intent recebido;
	String [] chave =  new String[2];
	boolean aguardaDados=true;
	volatile boolean rodando=true;	
	
	public void onCreate() {
		Thread t = new Thread(this);
		t.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; 
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		recebido=intent;
		ativo=true;
		return super.onStartCommand(intent, flags, startId);
	}
	public void run() {

		while(rodando){
			long tempo=System.currentTimeMillis();
			chave[0]="";
			Log.i("SERVICO", "Dados");
			// The first phase waits at most about 10 seconds for the intent, once per service
			// instance: aguardaDados is cleared once the intent has been read and never set back to
			// true.
			while(tempo+10000>System.currentTimeMillis()&& aguardaDados){
				if(recebido!=null){

					// The "service" extra's string form is split on "@"; when its text before the
					// first "@" is the class name, it is read back as DadosUteis.
					chave =recebido.getSerializableExtra("service").toString().split("@");
					
					if(chave[0].equals("monitor.DadosUteis")){
						dados=(DadosUteis)recebido.getSerializableExtra("service");
						Log.i("SERVICO", "Dados"+dados.getUsuario());
					}
					aguardaDados=false;
				}
			}
			tempo=System.currentTimeMillis();
			// The second phase polls for up to 20 seconds while ativo is true; onStartCommand sets
			// ativo back to true with each new intent.
			while(tempo+20000>System.currentTimeMillis()&&ativo){
				if(recebido!=null){
					chave[0]=verifica();
				}
			}
			// An activity is started only for "f" or "l", and ativo is cleared first, so one
			// intent opens at most one screen.
			if(chave[0].equals("l")||chave[0].equals("f")){
				if(ativo){
					ativo=false;
					if(chave[0].equals("f")){
						proximo=new Intent(RestartFila.this, Fila.class);
						proximo.putExtra("fila", dados);
					}else if(chave[0].equals("l")){
						proximo=new Intent(RestartFila.this, ListaDePontos.class);
						proximo.putExtra("lista", dados);
					}
					proximo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(proximo);
				}
			}
		}
	}
	/**
	 * Maps the "service" extra's text: "disparaFila" to "f", "disparaLista" to "l", "break"
	 * unchanged, anything else to "aguarde...".
	 */
	private String verifica(){
		String retorno = recebido.getSerializableExtra("service").toString();

		if(!retorno.equals("break")){
			if(retorno.equals("disparaFila")){
				retorno ="f";
			}else if(retorno.equals("disparaLista")){
				retorno="l";
			}else{
				retorno="aguarde...";
			}
		}
		return retorno;
	}

	public void onDestroy(){
		super.onDestroy();
		// Ends the outer loop in run() only after the current pass finishes, since rodando is
		// checked just at the top.
		rodando=false;
	}
}

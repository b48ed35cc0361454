/*
 * Offers two static helpers: one reports whether any network known to the system's
 * ConnectivityManager is in the CONNECTED state, and the other shows a titled message dialog whose
 * Ok button only closes it, logging the error instead of throwing if building or showing the
 * dialog fails.
 */
package conexao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belsalix.R;

public class VerificaRede {
	protected static final String TAG = "verificaConexao";
	private final static String CATEGORIA = "livro";
	/**
	 * Returns true at the first network found CONNECTED, and false when the connectivity service
	 * is unavailable, when the network array is null, or when no entry is connected.
	 */
	public static boolean isNetWorkAvaliable(Context context) {
		boolean conectado = false;
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity == null){
			Log.i(CATEGORIA, "conexao:"+connectivity);
		}else{
			Log.i(CATEGORIA, "conexao:"+connectivity);
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if(info == null)
				return conectado;
			for(int i =0; i<info.length; i++){
				if(info[i].getState()== NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return conectado;
	}
	
	public static void alertDialog(Context context, String mensagem){
	    try{
	        AlertDialog dialog = new AlertDialog.Builder(context)
	        .setTitle(context.getString(R.string.app_name))
	        .setMessage(mensagem)
	        .create();
	        dialog.setButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        dialog.show();
	    }catch(Exception e){
	        Log.e(TAG, e.getMessage(), e);
	    }
	}
}

/*
 * Shows system information passed in the launching Intent: the string extra "infoSistema" is split
 * on colons, its fields fill five text views, and the close button ends the activity.
 */
package monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belsalix.R;

public class ImprimeInformacaoSistema extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// This second call replaces the first layout, so the view lookups below search
		// infosistema.
		setContentView(R.layout.infosistema);
		Intent info = getIntent();
		Bundle b = info.getExtras();
		// The extras and the key must exist, and the split must give at least six fields, or this
		// throws; split also drops trailing empty fields. For example, "P:C:O:N:A:B" shows Placa
		// P, Carro C, Ponto O, Nome N and "Versão: B A.".
		String[] vetInfo = b.getString("infoSistema").split(":");
		TextView nome  = (TextView)findViewById(R.id.txtNome);
		TextView ponto  = (TextView)findViewById(R.id.txtPtOrigem);
		TextView carro  = (TextView)findViewById(R.id.txtCarro);
		TextView placa  = (TextView)findViewById(R.id.txtPlaca);
		TextView descricao  = (TextView)findViewById(R.id.txtDescricao);
		Log.i("INFO SISTEMA", b.getString("infoSistema"));
		nome.setText("Nome: " + vetInfo[3]);
		ponto.setText("Ponto: " + vetInfo[2]);
		carro.setText("Carro: " + vetInfo[1]);
		placa.setText("Placa: " + vetInfo[0]);
		descricao.setText("Versão: " +vetInfo[5] + " " +  vetInfo[4]+".");
		Button fechar = (Button)findViewById(R.id.fechar);
		fechar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}
			
		});
	}
	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
	}

}

/*
 * Feeds a list view from an array of semicolon-separated point records, one row per array entry,
 * using the entry's position as its id. Each row is inflated fresh from listacustom, and only the
 * point name is visible; the code, latitude, longitude and distance are written to hidden text
 * views.
 */
package torroLin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsalix.R;

import java.util.ArrayList;

public class AdaptadorCustom extends BaseAdapter {
	private Context context;
	private String[] listaPonto;
	
	/**
	 * Recebe o vetor dos pontos; cada item e separado por ";" ao ser mostrado
	 * para o usuario.
	 * @param context
	 * @param vetor
	 */
	public AdaptadorCustom(Context context, String[] vetor) {
		super();
		this.context = context;
		this.listaPonto = vetor;
	}
	@Override
	public int getCount() {
		return listaPonto.length;
	}
	@Override
	public Object getItem(int position) {
		return listaPonto[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so every call builds a new row view.
		View v = inflater.inflate(R.layout.listacustom, null);
		ArrayList<String> camposListaPonto = new ArrayList<String>();
		TextView nomeDoPonto  = (TextView)v.findViewById(R.id.nomeDoPonto);
		TextView codDoPonto = (TextView)v.findViewById(R.id.codDoPonto);
		TextView distanciaDoPonto = (TextView)v.findViewById(R.id.distanciaDoPonto);
		TextView longitudePonto = (TextView)v.findViewById(R.id.longitudeDoPonto);
		TextView latitudeDoPonto = (TextView)v.findViewById(R.id.latitudeDoPonto);
		codDoPonto.setVisibility(View.INVISIBLE);
		distanciaDoPonto.setVisibility(View.INVISIBLE);
		longitudePonto.setVisibility(View.INVISIBLE);
		latitudeDoPonto.setVisibility(View.INVISIBLE);
		
		// The record needs at least five fields, and split drops trailing empty ones, so
		// "7;Centro;;;" leaves two fields and get(2) below throws. A full record such as
		// "7;Centro;-1.0;2.0;300" shows "Marcar disponível para o Centro".
		for(String campos : listaPonto[position].split(";")){
			camposListaPonto.add(campos);
		}
		codDoPonto.setText(camposListaPonto.get(0));
		nomeDoPonto.setText("Marcar disponível para o "+ camposListaPonto.get(1));
		latitudeDoPonto.setText(camposListaPonto.get(2));
		longitudePonto.setText(camposListaPonto.get(3));
		distanciaDoPonto.setText(camposListaPonto.get(4));
		return v;
	}
	
	

}

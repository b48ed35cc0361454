/*
 * Shows the list of points received in a DadosUteis, follows the GPS, and lets the user join the
 * queue of a point either by tapping a row or automatically once inside the point's radius. Each
 * fix updates the latitude and longitude fields, starts a reverse geocode on a worker thread, and
 * checks the distance to the chosen point; entering the radius starts the "entrouNaRegiao" service
 * and sets statusDoMotorista. A join builds an EntrarNaFila into executa, sets the one-shot entrar
 * flag and starts threadComando, which sends the command, waits up to 20 s, then opens Fila
 * through chamaFila. The parouAct and criouServico flags decide whether pausing starts the
 * "restauraFila" service and whether resuming or destroying stops or re-sends it.
 */
package com.belsalix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import quaviTra.TocaBeep;

import com.velvolin.comando.Comando;
import com.velvolin.comando.EntrarNaFila;
import com.velvolin.comando.InformacaoDoSistema;
import com.velvolin.comando.VerificaFila;
import com.jjoe64.graphview.GraphView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import monitor.DadosUsu;
import monitor.DadosUteis;
import monitor.ImprimeInformacaoSistema;

import torroLin.AdaptadorCustom;

/**
 * The notification code in onPause picks between builder and constructor paths by SDK_INT at
 * runtime.
 */
@SuppressLint("NewApi")
public class ListaDePontos extends Activity implements Runnable, LocationListener {

	/**
	 * Command that the next threadComando run will send; it is replaced by the row tap, by
	 * entraNaFilaAuto and by the "info" menu item, and its subclass decides which branch runs
	 * after the wait.
	 */
	protected Comando				executa;
	protected AdaptadorCustom		adaptador;
	/**
	 * Created while the activity is built on the UI thread, so posts from worker threads
	 * (mensagem, nomeDaRua) run run() on the UI thread.
	 */
	protected Handler				handler			= new Handler();
	/**
	 * nomeRua is empty when the street is unknown or the geocode failed, and the row tap refuses
	 * to join while it is empty.
	 */
	protected String				nomeRua			= "";	private Notification		notificacao;
	protected DadosUsu				disponibilidade;
	/**
	 * Six slots mirroring DadosUsu fields 1 to 6; slots 2, 3 and 4 hold the card, luggage-rack and
	 * air-conditioning flags as "1" or "0", which are sent with EntrarNaFila and copied into
	 * DadosUteis.
	 */
	protected ArrayList<String>		sessao;
	protected DadosUteis			parametroRecebido;
	protected LocationManager		location;
	protected TextView				lblRua, lblDistPonto;
	private ListView				list;
	/**
	 * The chosen point: first loaded from the first list entry by recuperaCoordenadasDoPonto, then
	 * overwritten by a row tap; distPonto is the radius in meters that calculaDistanciaDoPonto
	 * compares against.
	 */
	protected double				latPonto;
	protected double				longPonto;
	protected int					codigoDoPonto;
	protected double				distPonto;
	/**
	 * Last GPS fix; 0 until the first fix unless onCreate restores it from saved state.
	 */
	protected double				longitude;
	protected double				latitude;
	protected ProgressDialog		alerta;
	private NotificationManager		gerenciadorDeNotificacoes;
	private PendingIntent			intentPendente;
	/**
	 * Implicit intent started each time the radius is entered, stopped on each fix outside it and
	 * in onDestroy.
	 */
	private Intent					entrouNaRegiao	= new Intent(
															"entrouNaRegiao");
	/**
	 * Built only in onPause when parouAct is true; onResume and onDestroy use it only after
	 * checking criouServico, which is set in that same branch.
	 */
	private Intent					restauraListaPontos;
	/**
	 * True while resumed; onLocationChanged evaluates the radius only then.
	 */
	private boolean					naLista			= true;
	/**
	 * Counts fixes outside the radius, capped at 101. Starting at 101 lets the first inside fix
	 * fire; firing resets it to 0, so a new entry needs more than 20 outside fixes first. Example:
	 * inside gives 0, 21 outside fixes give 21, and the next inside fix fires again.
	 */
	private int						contadorDeSaida	= 101;
	/**
	 * Set on entering the radius and cleared when an automatic join starts, so later fixes do not
	 * repeat the join until the radius is entered again.
	 */
	private boolean					statusDoMotorista = false;
	/**
	 * One-shot gate: threadComando runs a command only while this is set and clears it first, so
	 * the extra starts made by onCreate and nomeDaRua do nothing.
	 */
	private boolean					entrar			= false;
	/**
	 * True means onPause should start the restore service; it is set false before leaving for the
	 * queue or exiting, and set back to true after a refused tap.
	 */
	private boolean					parouAct		= true;
	private boolean					criouServico	= false;
	private CheckBox				entrarNaFilaAuto;
	GraphView						graph;
	/**
	 * Item ids used by onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int		info			= 0;
	private static final int		configurar		= 1;
	private static final int		mapa			= 2;

	// ignora todas as teclas, inclusive a de voltar
	@Override
	public boolean onKeyDown(
			int keyCode, KeyEvent e) {
		// The only way out is the close button's dialog, which cancels the notification and
		// removes location updates before finishing.
		return false;
	}

	/**
	 * Order matters: the data must be loaded from saved state or the intent before the adapter and
	 * recuperaCoordenadasDoPonto read its list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.teste);
		lblDistPonto = (TextView) findViewById(R.id.distPonto);
		
		// Automatic joins in entraNaFilaAuto and run() happen only while this box is checked.
		entrarNaFilaAuto = (CheckBox) findViewById(R.id.filaauto);
		
		Button fecharApp = (Button) findViewById(R.id.btnFecharApp);
		fecharApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alerta = new AlertDialog.Builder(ListaDePontos.this);
                alerta.setTitle("Mais Taxi");
                alerta.setMessage("Deseja sair da aplicação?");
                alerta.setIcon(R.drawable.sair);
                alerta.setCancelable(false);
                alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int whichButton) {
                		// The notification is cancelled under the id onPause posts it with.
                		// parouAct is cleared so the pause caused by finish() does not start the
                		// restore service, and GPS updates are removed.
                		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                		mNotifyMgr.cancel(R.drawable.ic_launcher);
                		parouAct = false;
                		location.removeUpdates(ListaDePontos.this);
                		ListaDePontos.this.finish();
                	}
                });
                alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                	}
                });
                alerta.show();
			}
		});
		
		// Restored data also carries the last fix saved by onSaveInstanceState; on the intent path
		// the coordinates stay 0 until the first fix.
		if (savedInstanceState != null) {
			parametroRecebido = (DadosUteis) savedInstanceState
					.getSerializable(DadosUteis.KEY);
			longitude = parametroRecebido.getLongitude();
			latitude = parametroRecebido.getLatitude();
		}
		if (savedInstanceState == null) {
			parametroRecebido = (DadosUteis) getIntent().getSerializableExtra(
					"lista");
		}

		// GPS fixes at most every 10 s with no minimum distance; onResume registers again.
		location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
				this);

		lblRua = (TextView) findViewById(R.id.nomeDaRua);
		// Placeholders so that get(2), get(3) and get(4) are valid before any availability choice
		// is made.
		sessao = new ArrayList<String>();
		sessao.add(0, "");
		sessao.add(1, "");
		sessao.add(2, "");
		sessao.add(3, "");
		sessao.add(4, "");
		sessao.add(5, "");

		adaptador = new AdaptadorCustom(this,
				parametroRecebido.getListaParaPontos());
		list = (ListView) findViewById(R.id.listaPontos);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adaptador);

		// evento de click na lista:
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				TextView codPonto = (TextView) view
						.findViewById(R.id.codDoPonto);
				TextView distanciaDoPonto = (TextView) view
						.findViewById(R.id.distanciaDoPonto);
				TextView latitudeDoPonto = (TextView) view
						.findViewById(R.id.latitudeDoPonto);
				TextView longitudeDoPonto = (TextView) view
						.findViewById(R.id.longitudeDoPonto);

				// The values come from the tapped row's TextViews; any non-numeric text makes
				// parseDouble or parseInt throw.
				latPonto = Double.parseDouble(latitudeDoPonto.getText()
						.toString());
				longPonto = Double.parseDouble(longitudeDoPonto.getText()
						.toString());
				distPonto = Double.parseDouble(distanciaDoPonto.getText()
						.toString());
				codigoDoPonto = Integer.parseInt(codPonto.getText().toString());

				// The command carries the current fix and the availability flags from sessao.
				executa = new EntrarNaFila(codigoDoPonto, parametroRecebido
						.getUsuario(), parametroRecebido.getSenha(), latitude,
						longitude, sessao.get(2), sessao.get(3), sessao.get(4),
						ListaDePontos.this);
				// Cleared before the check so a pause during the join does not start the restore
				// service; the refused branch sets it back.
				parouAct = false;

				// The join also needs a geocoded street, so the distance toast is shown whenever
				// nomeRua is still empty, even inside the radius.
				if (executa.verificaEntradaNaFila(latPonto, longPonto,
						latitude, longitude, distPonto)
						&& !nomeRua.equals("")) {

					alerta = new ProgressDialog(ListaDePontos.this);
					alerta.setTitle("Mais Táxi, iniciando serviço!");
					alerta.setIcon(R.drawable.iconecar);
					alerta.show();
					entrar = true;
					new Thread(threadComando).start();

				} else {

					Toast.makeText(
							ListaDePontos.this,
							"Você está mais de " + distPonto
									+ " metros do ponto, não é possível"
									+ " entrar na fila!", Toast.LENGTH_LONG)
							.show();
					parouAct = true;

				}
			}
		});

		// The availability dialog opens on start only when the received flag is "1".
		if (parametroRecebido.getMostraDisponibilidade().equals("1")) {
			DadosUsu d = new DadosUsu(this);
			selecionaDisponibilidade(d);
		}
		recuperaCoordenadasDoPonto(parametroRecebido);
		// Nothing runs here unless entrar was set, since threadComando checks it first.
		new Thread(threadComando).start();
	}

	/**
	 * Tries an automatic join to the current point; it proceeds only when verificaEntradaNaFila
	 * passes and the checkbox is checked. It then clears statusDoMotorista, stops GPS updates and
	 * starts threadComando.
	 */
	private void entraNaFilaAuto() {
		executa = new EntrarNaFila(codigoDoPonto, parametroRecebido.getUsuario(), parametroRecebido.getSenha(),
				latitude, longitude, sessao.get(2), sessao.get(3), sessao.get(4), ListaDePontos.this);
		if (executa.verificaEntradaNaFila(latPonto, longPonto, latitude, longitude, distPonto) && entrarNaFilaAuto.isChecked()) {
			statusDoMotorista = false;
			alerta = new ProgressDialog(ListaDePontos.this);
			alerta.setTitle("Mais Táxi, entrando na fila!");
			alerta.setIcon(R.drawable.iconecar);
			alerta.show();
			entrar = true;
			new Thread(threadComando).start();
			parouAct = false;
			location.removeUpdates(this);
		}	
	}

	/**
	 * Runs on a worker thread. After the wait, the subclass of executa picks the follow-up:
	 * EntrarNaFila opens the queue through chamaFila, InformacaoDoSistema opens
	 * ImprimeInformacaoSistema, and VerificaFila opens Fila directly.
	 */
	protected Runnable	threadComando	= new Runnable() {
											public void run() {

												// instanceof is false for a null executa, so a start
												// before any command was built returns at once.
												if (executa instanceof Comando && entrar) {
													entrar = false;
													executa.comando();

													// Waits at most 20 s for an answer. It stops early,
													// closing the progress dialog, when the command
													// reports a slow connection or when the process
													// has finished.
													long t = System
															.currentTimeMillis();
													while (
															(t + 20000) 
															> 
															System
															.currentTimeMillis()) {
														if (!executa
																.resposta()
																&& executa
																		.getTempo()) {
															alerta.dismiss();
															mensagem("Tente novamente, internet lenta!");
															break;
														}
														if (executa
																.getStatusProcesso()) {
															alerta.dismiss();
															break;
														}
													}

													// Neither the time flag nor an answer after the wait
													// is reported as an authentication error.
													if (!executa.getTempo()
															&& !executa
																	.resposta()) {
														alerta.dismiss();
														mensagem("erro de autenticação");
													}

													if (executa instanceof EntrarNaFila
															&& executa
																	.getStatusProcesso()
															&& executa
																	.resposta()) {

														chamaFila();
													}

													if (executa
															.getStatusProcesso()
															&& executa instanceof InformacaoDoSistema) {
														// Each field is prepended, so the order reverses:
														// fields {a, b, c} give "c:b:a:", and the agent and
														// version are then appended, giving
														// "c:b:a:agente:versao".
														String info = "";
														for (int i = 0; i < executa
																.getDados().length; i++) {
															info = executa
																	.getDados()[i]
																	+ ":"
																	+ info;
														}
														info = info
																+ parametroRecebido
																		.getAgente()
																+ ":"
																+ parametroRecebido
																		.getVersao();
														Intent infoSistema = new Intent(
																ListaDePontos.this,
																ImprimeInformacaoSistema.class);
														infoSistema.putExtra(
																"infoSistema",
																info);
														startActivity(infoSistema);
													}

													// verificando se está na
													// fila
													if (executa
															.resposta()
															&& executa instanceof VerificaFila) {

														// Copies the same fields as chamaFila into
														// DadosUteis, but leaves the dialog and GPS updates
														// as they are.
														parouAct = false;

														parametroRecebido
																.setCodPonto(codigoDoPonto);
														parametroRecebido
																.setDadosDaFila(executa
																		.getDados());
														parametroRecebido
																.setNaFila(false);
														parametroRecebido
																.setLatPonto(latPonto);
														parametroRecebido
																.setLongPonto(longPonto);
														parametroRecebido
																.setRaio(distPonto);
														parametroRecebido
																.setNomeDaClasse("ListaDePontos");
														parametroRecebido
																.setCartao(sessao
																		.get(2));
														parametroRecebido
																.setBagagem(sessao
																		.get(3));
														parametroRecebido
																.setAr(sessao
																		.get(4));

														Intent fila = new Intent(
																ListaDePontos.this,
																Fila.class);
														fila.putExtra("fila",
																parametroRecebido);
														startActivity(fila);

													}
												}
											}

										};
	/**
	 * Runs the geocode off the UI thread, because Geocoder.getFromLocation blocks on a network
	 * lookup.
	 */
	Runnable	tGps			= new Runnable() {
									public void run() {
										// roda a função que recebe a
										// longitude latitude para tranfomar
										// em dados na rua
										nomeDaRua(longitude, latitude);
									}
								};

	/**
	 * Reads only entry 0 of the list, since the index is taken once before the loop. Fields are
	 * split on ";": 0 is the code, 2 and 3 are latitude and longitude, 4 is the radius, and 1 is
	 * not used. Example: "7;x;-23.5;-46.6;150" gives code 7 and radius 150. An empty list makes
	 * the array access throw.
	 */
	private void recuperaCoordenadasDoPonto(final DadosUteis parametroRecebido) {
		ArrayList<String> camposListaPonto = new ArrayList<String>();
		int i = 0;
		for (String campos : parametroRecebido.getListaParaPontos()[i]
				.split(";")) {
			camposListaPonto.add(campos);
			i++;
		}

		codigoDoPonto = Integer.parseInt(camposListaPonto.get(0));
		latPonto = Double.parseDouble(camposListaPonto.get(2));
		longPonto = Double.parseDouble(camposListaPonto.get(3));
		distPonto = Double.parseDouble(camposListaPonto.get(4));
		// Once the driver is inside the area, a new fix or a new availability choice triggers an
		// automatic queue join; entraNaFilaAuto marks the command to send only when it joins.
		if (statusDoMotorista) {
			entraNaFilaAuto();
		}
	}

	/**
	 * Fields not passed to this constructor, such as the chosen point, are rebuilt in onCreate
	 * from the first list entry.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		DadosUteis salva = new DadosUteis(
				parametroRecebido.getUsuario(),
				parametroRecebido.getSenha(), latitude, longitude,
				parametroRecebido.getListaParaPontos(),
				parametroRecebido.getDadosDaFila(), "ListaDePontos",
				parametroRecebido.getRaio());
		salva.setMostraDisponibilidade(parametroRecebido
				.getMostraDisponibilidade());

		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putSerializable(DadosUteis.KEY, salva);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posts a notification whose tap opens TocaBeep, and starts the restore service when parouAct
	 * is set.
	 */
	@Override
	public void onPause() {
		super.onPause();
		naLista = false;
		gerenciadorDeNotificacoes = null;
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		intentPendente = PendingIntent.getActivity(this, 0, new Intent(this,
				TocaBeep.class), 0);
		// Above HONEYCOMB the builder is used, with build() above JELLY_BEAN_MR1 and
		// getNotification() otherwise; older releases use the Notification constructor.
		if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle("Quanto Mais Táxi ;)")
					.setContentText("Melhor!")
					.setSmallIcon(R.drawable.iconecar).setContentIntent(intentPendente);
			if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				notificacao = builder.build();

			} else {
				notificacao = builder.getNotification();
			}
		} else {
			notificacao = new Notification(R.drawable.iconecar, "taxi",
					System.currentTimeMillis());
			notificacao.setLatestEventInfo(this, "", "", intentPendente);

		}
		gerenciadorDeNotificacoes = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The drawable id serves as the notification id, and the close button and onDestroy cancel
		// it with that same id.
		gerenciadorDeNotificacoes.notify(R.drawable.ic_launcher, notificacao);
		
		Log.i("ONPAUSE CHAMADO", "parou");

		// The flags flip here so that onResume knows to stop this service and does not start it
		// twice.
		if (parouAct == true) {
			criouServico = true;
			parouAct = false;
			restauraListaPontos = new Intent("restauraFila");
			// The data holds the password: only this app's service may receive it.
			restauraListaPontos.setPackage(getPackageName());
			restauraListaPontos.putExtra("service", parametroRecebido);
			startService(restauraListaPontos);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
				this);
		naLista = true;
		// Stops the restore service only when this instance started it in onPause.
		if (parouAct == false && criouServico == true) {

			stopService(restauraListaPontos);
			criouServico = false;
			parouAct = true;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		location.removeUpdates(this);
		stopService(entrouNaRegiao);
 		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 		mNotifyMgr.cancel(R.drawable.ic_launcher);
		// If the restore service was started and onResume did not stop it, it is sent again with
		// the "service" extra replaced by the string "disparaLista".
		if (parouAct == false && criouServico == true) {
			restauraListaPontos.putExtra("service", "disparaLista");
			startService(restauraListaPontos);
		}
		Log.i("onDestroy", "destruindo activity lista de pontos");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item = menu.add(0, info, 0, "informações");
		item.setIcon(R.drawable.infosemfundo2);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		item = menu.add(0, mapa, 0, "Mapa");
		item.setIcon(R.drawable.mapasemfundo);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * Every case returns true, so the selection is always reported as handled.
	 */
	@Override
	public boolean onMenuItemSelected(final int featured, final MenuItem item) {

		switch (item.getItemId()) {
		case info:
			alerta = new ProgressDialog(ListaDePontos.this);
			alerta.setMessage("Buscando informações do sistema");
			alerta.show();
			entrar = true;
			executa = new InformacaoDoSistema(parametroRecebido.getUsuario(),
					parametroRecebido.getSenha(), ListaDePontos.this);
			new Thread(threadComando).start();
			break;

		case configurar:
			DadosUsu d = new DadosUsu(this);
			selecionaDisponibilidade(d);
			break;

		// Opens a map viewer at the current fix, for example "geo:-23.5,-46.6?z=19".
		case mapa:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:" + latitude + "," + longitude + "?z=19"));
			startActivity(intent);
			break;

		}
		return true;
	}

	/**
	 * Posts this activity as a Runnable, so run() refreshes the street label on the UI thread.
	 */
	public void mensagem(final String msg) {
		handler.post(this);
	}

	/**
	 * When inside the radius with the checkbox checked, it reloads the first point, which triggers
	 * an automatic join.
	 */
	public void run() {
		// Posted after each geocode, so the label shows the street just found.
		lblRua.setText(nomeRua);
		if (
				statusDoMotorista 
				&& entrarNaFilaAuto.isChecked()
				){
				
			recuperaCoordenadasDoPonto(parametroRecebido);
		}
	}

	public void onLocationChanged(final Location loc) {
		this.longitude = loc.getLongitude();
		this.latitude = loc.getLatitude();
		Log.i("coordenadas", "" + longitude + latitude);

		// roda a função que recebe a longitude e lat para tranfomar em
		// dados da rua
		new Thread(tGps).start();
		lblRua.setText(nomeRua);

		// Each calculaDistanciaDoPonto call also rewrites the distance label.
		if (naLista == true) {

			if (calculaDistanciaDoPonto(latPonto, longPonto, latitude,
					longitude, distPonto) && contadorDeSaida > 20) {
				contadorDeSaida = 0;
				startService(entrouNaRegiao);
				statusDoMotorista = true;
			}
			if (!calculaDistanciaDoPonto(latPonto, longPonto, latitude,
					longitude, distPonto) && contadorDeSaida < 101) {
				contadorDeSaida++;
				stopService(entrouNaRegiao);
			}
		}
	}

	/**
	 * Haversine distance in km, scaled to meters. The label is clamped at 0 and shown in whole km
	 * from 1000 m up (2500 shows "2.0 km"). The return value uses the unclamped distance: 368 m
	 * raw becomes 150, and with raio 150 gives true.
	 */
	public boolean calculaDistanciaDoPonto(double latPt, double longPt,
			double latAtual, double longAtual, double raio) {

		double distanciaCalculada = 0;
		double raioTerra = 6372.795477598;
		// calcula a distancia entre 2 pontos
		double latPtRad = Math.toRadians(latPt);
		double latAtualRad = Math.toRadians(latAtual);
		double deltaLat = Math.toRadians(latAtual - latPt);
		double deltaLong = Math.toRadians(longAtual - longPt);
		double arg1 = (Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2))
				+ Math.cos(latPtRad) * Math.cos(latAtualRad) * Math.sin(deltaLong / 2)
				* Math.sin(deltaLong / 2);

		double arg2 = 2 * Math.atan2(Math.sqrt(arg1), Math.sqrt(1 - arg1));

		// em metros, descontando uma margem fixa de 218 metros
		distanciaCalculada = raioTerra * arg2 * 1000 - 218;

		int dist = ((int) distanciaCalculada);

		if (dist < 0) {
			dist = 0;
		}

		if (dist < 1000) {
			lblDistPonto.setText("Distante do ponto: "
					+ Double.toString((dist)) + " metros."); // em metros
		} else {
			dist = dist / 1000; // transformando em quilometros
			lblDistPonto.setText("Distante do ponto: "
					+ Double.toString((dist)) + " km."); // em KM
		}

		return ((distanciaCalculada - raio) <= 0) ? true : false;
	}

	// dados necessários pela implementação
	public void onProviderDisabled(final String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// comand para obter rua pos tracker
	public void nomeDaRua(double longi, double lat) {
		Geocoder gc = new Geocoder(this, new Locale("pt", "BR"));

		this.nomeRua = "";

		try {
			List<Address> endereco = gc.getFromLocation(lat, longi, 1);

			if (endereco.size() > 0) {

				nomeRua = endereco.get(0).getAddressLine(0) + ", "
						+ endereco.get(0).getLocality();
				nomeRua = nomeRua.split("null")[0];

			}
		}
		catch (IOException e) {
			nomeRua = "";

			e.printStackTrace();
		}

	
		// Restarts threadComando after each geocode, which sends something only if entrar is set,
		// then posts run() to refresh the label.
		new Thread(threadComando).start();
		this.handler.post(this);
	}

	// da os dados necessarios para a construcao da caixa com cheak box
	private void selecionaDisponibilidade(DadosUsu d) {

		final String[] items = { "Cartão", "Bagageiro", "Ar condicionado" };
		final boolean[] selecao = { false, false, false };

		disponibilidade = d;

		// Passing the list to its own removeAll empties it before it is refilled.
		sessao.removeAll(sessao);
		sessao.add(0, disponibilidade.getMeusDados().get(1));
		sessao.add(1, disponibilidade.getMeusDados().get(2));
		sessao.add(2, disponibilidade.getMeusDados().get(3));
		sessao.add(3, disponibilidade.getMeusDados().get(4));
		sessao.add(4, disponibilidade.getMeusDados().get(5));
		sessao.add(5, disponibilidade.getMeusDados().get(6));

		if (disponibilidade.getMeusDados().get(3).equals("1")) {
			selecao[0] = true;
		}

		if (disponibilidade.getMeusDados().get(3).equals("0")) {
			selecao[0] = false;
		}

		if (disponibilidade.getMeusDados().get(4).equals("1")) {
			selecao[1] = true;
		}

		if (disponibilidade.getMeusDados().get(4).equals("0")) {
			selecao[1] = false;
		}

		if (disponibilidade.getMeusDados().get(5).equals("1")) {
			selecao[2] = true;
		}

		if (disponibilidade.getMeusDados().get(5).equals("0")) {
			selecao[2] = false;
		}

		AlertDialog.Builder opcaoDoTaxi = new AlertDialog.Builder(this);

		opcaoDoTaxi.setTitle("Disponibilidades:");
		opcaoDoTaxi.setMultiChoiceItems(items, selecao,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which, final boolean isChecked) {
						switch (which) {
						case 0: // carro que aceita cartão
							if (isChecked) {
								// The slot is replaced by remove then add at the same index, which
								// keeps the six-slot layout.
								sessao.remove(2);
								sessao.add(2, "1");
							} else {
								sessao.remove(2);
								sessao.add(2, "0");
							}
							break;
						case 1: // carro equipado com bagageiro
							if (isChecked) {
								sessao.remove(3);
								sessao.add(3, "1");
							} else {
								sessao.remove(3);
								sessao.add(3, "0");
							}
							break;
						case 2:
							if (isChecked) {
								sessao.remove(4);
								sessao.add(4, "1");
							} else {
								sessao.remove(4);
								sessao.add(4, "0");
							}
							break;
						}
					}
				});

		opcaoDoTaxi.setPositiveButton("Continuar",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						// Replaces the stored data with sessao, closes the store, then reloads the
						// first point, which auto-joins if the radius was already entered.
						disponibilidade.excluiDados();
						disponibilidade.salva(sessao);
						disponibilidade.close();

						recuperaCoordenadasDoPonto(parametroRecebido);
					}
				});
		opcaoDoTaxi.show();
	}

	// entra na fila pela disponibilidade do usuario
	public void chamaFila() {

		alerta.dismiss();

		parametroRecebido.setCodPonto(codigoDoPonto);
		parametroRecebido.setDadosDaFila(executa.getDados());
		parametroRecebido.setNaFila(false);
		parametroRecebido.setLatPonto(latPonto);
		parametroRecebido.setLongPonto(longPonto);
		parametroRecebido.setRaio(distPonto);
		parametroRecebido.setNomeDaClasse("ListaDePontos");

		parametroRecebido.setCartao(sessao.get(2));
		parametroRecebido.setBagagem(sessao.get(3));
		parametroRecebido.setAr(sessao.get(4));

		location.removeUpdates(this);
		Intent fila = new Intent(ListaDePontos.this, Fila.class);
		fila.putExtra("fila", parametroRecebido);
		startActivity(fila);

	}
}

/*
 * Shows the user's place in a server-held queue and keeps it current while the screen is open. A
 * Timer ticks every 5 s; each tick builds a BuscaFila and a ListaFila command and, through the
 * main-thread handler, starts threadComando and threadUsuarioNaFila, which run those commands off
 * the UI thread and pass screen updates back through mensagem and run. GPS fixes are checked
 * against the point's radius. Leaving that radius, or confirming the exit button, sets executa to
 * SaiDaFila, and a successful exit reply is followed by SolicitaPontos. Depending on the replies
 * the activity opens Atendendo or ListaDePontos, or simply closes. onPause and onDestroy hand
 * dadosRecebidos to a restore service so the queue screen can be reopened.
 */
package com.belsalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvolin.comando.BuscaFila;
import com.velvolin.comando.Comando;
import com.velvolin.comando.ListaFila;
import com.velvolin.comando.SaiDaFila;
import com.velvolin.comando.SolicitaPontos;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import monitor.DadosUteis;

/**
 * The Runnable side is the UI update that mensagem posts to the handler; the LocationListener side
 * receives the GPS fixes used for the area check.
 */
public class Fila extends Activity implements Runnable, LocationListener {
	private int codigoDoPonto;

	/**
	 * Created while the activity is constructed on the main thread, so anything posted here (run,
	 * and the tick's thread starter) may touch views.
	 */
	protected Handler handler = new Handler();

	protected TextView nomeDoPonto, posicao, tempoNaFila;

	protected ProgressDialog alerta;

	protected Button saiDaFila, verFila;

	protected AlertDialog.Builder confirmaSaida;

	/**
	 * latitude and longitude hold the latest fix, which is 0 until the first one arrives, and are
	 * sent with each BuscaFila; latPonto, longiPonto and areaDeAtuacao are the point's centre and
	 * radius in metres.
	 */
	protected double latitude, longitude, latPonto, longiPonto, areaDeAtuacao;

	private Chronometer cronometro;

	/**
	 * Cleared on the first fix outside the area, so the exit for leaving the region is sent only
	 * once.
	 */
	protected boolean naArea = true;

	/**
	 * These intents are addressed by action and passed to startService at queue events; beep, pos1
	 * to pos3 and saiuDaRegiao are stopped again when the screen closes.
	 */
	private Intent beep = new Intent("beep");

	private Intent pos1 = new Intent("pos1");

	private Intent pos2 = new Intent("pos2");

	private Intent pos3 = new Intent("pos3");

	private Intent recebeLigacao = new Intent("alertaChamada");

	private Intent saiuDaRegiao = new Intent("saiuDaRegiao");

	private Intent tempoSemConexao = new Intent("tempoSemConexao");

	private Intent conexaoReest = new Intent("conexaoReest");

	/**
	 * Each flag is set once its position intent has been started, so positions 1, 2 and 3 each
	 * trigger at most once per activity instance.
	 */
	private boolean tocouAudio1 = false;

	private boolean tocouAudio2 = false;

	private boolean tocouAudio3 = false;

	/**
	 * Last position seen in a BuscaFila reply; because it starts as "", the first reply with a
	 * position always starts beep.
	 */
	private String posicaoNaFila = "";

	protected DadosUteis dadosRecebidos;

	private Comando executa;

	private boolean trataNaoAtendimento = false;

	/**
	 * Ensures a SolicitaPontos reply is acted on only once, even when more than one threadComando
	 * thread sees it.
	 */
	private boolean solicitaPontos = false;

	/**
	 * True after tempoSemConexao has been started for a timed-out BuscaFila; reset when a reply
	 * without timeout starts conexaoReest.
	 */
	private boolean semConexao = false;

	private boolean perdeuConexao = false;

	/**
	 * Counts BuscaFila replies whose position is "0".
	 */
	private int tentativas = 0;

	protected DadosUteis salvaDados;

	/**
	 * Row count of the last list built. The list is rebuilt only when this count changes, so a
	 * reply with four rows after another with four rows leaves the shown names as they were, even
	 * if they differ.
	 */
	private int tamanhoVetorFila = 0;

	private Comando listaUsuarioNaFila;

	/**
	 * Set by the list thread once a new adapter is ready; the next tick's handler post attaches it
	 * and clears the flag, so a new list appears up to 5 s after it was built.
	 */
	private boolean criaLista = false;

	/**
	 * True while the list is shown; toggled by the verFila button.
	 */
	private boolean apagaLista = false;

	private ListView listaDaFila;

	private ArrayList<String> usuariosNaFila;

	private ArrayAdapter<String> adapter;

	/**
	 * Starts true; each path that ends the user's stay in the queue sets it false before the
	 * activity finishes.
	 */
	private boolean parouAct = true;

	/**
	 * Busy-polls the ListaFila command for at most 1 s; if no reply arrives in that time, the tick
	 * leaves the list unchanged. It builds a new adapter but does not attach it, because views may
	 * only be touched on the main thread.
	 */
	protected Runnable threadUsuarioNaFila = new Runnable() {
		@Override
		public void run() {
			long timer = System.currentTimeMillis();
			int cont = 0;
			String[] vetorAux;
			String nomeDaPessoa, campo;
			while ((1000 + timer) > System.currentTimeMillis()) {
				if (listaUsuarioNaFila.resposta()) {
					// After a rebuild tamanhoVetorFila equals the reply length, so later passes
					// through the loop within the same second skip this block.
					if (tamanhoVetorFila != listaUsuarioNaFila.getDados().length) {
						tamanhoVetorFila = (listaUsuarioNaFila.getDados()).length;
						String[] vetorDeCampos = new String[(listaUsuarioNaFila
								.getDados()).length];
						// A new list, so the adapter still attached keeps the rows it counted.
						usuariosNaFila = new ArrayList<String>();
						for (int i = 0; i < (listaUsuarioNaFila.getDados()).length; i++) {
							// When rede() is false the field is cleared and building stops. The
							// rows added so far are still wrapped below, and later ticks start
							// threads with a null target, which do nothing.
							if (listaUsuarioNaFila.rede()) {
								cont = cont + 1;
								vetorAux = (listaUsuarioNaFila.getDados()[i])
										.split(";");
								// The name is at index 4; a shorter row shows the "Fila indisponível"
								// placeholder instead.
								if (vetorAux.length > 4) {
									nomeDaPessoa = vetorAux[4];
									campo = ":: " + nomeDaPessoa;
									usuariosNaFila.add(campo);
								} else {
									campo = ":: Fila indisponível!";
									usuariosNaFila.add(campo);
								}
							} else {
								threadUsuarioNaFila = null;
								break;
							}
						}
						// With more than five rows a blank row is appended after the last one; for
						// example, 6 names give 7 rows.
						if (usuariosNaFila.size() > 5) {
							usuariosNaFila.add("");
						}
						adapter = new ArrayAdapter<String>(Fila.this,
								android.R.layout.simple_list_item_1,
								usuariosNaFila);
						criaLista = true;
					}
				}
			}
		}
	};

	/**
	 * Executes the current executa and acts on its reply according to its type. Each tick starts
	 * this Runnable, the exit paths start it, and it starts itself again after a successful
	 * SaiDaFila.
	 */
	protected Runnable threadComando = new Runnable() {
		@Override
		public void run() {
			// Both commands are started first; the loop below then waits at most 15 s for executa,
			// breaking early on a timeout with no answer or when the process status is set. BuscaFila
			// is awaited past its timeout flag, which is read with its answer below.
			executa.comando();
			listaUsuarioNaFila.comando();
			long tempo = System.currentTimeMillis();
			while ((15000 + tempo) > System.currentTimeMillis()) {
				// mensagem posts run; for a SaiDaFila that has not completed, run shows the
				// "Internet lenta" toast.
				if (!executa.resposta() && executa.getTempo() && !(executa instanceof BuscaFila)) {
					mensagem();
					break;
				}
				if (executa.getStatusProcesso()) {
					break;
				}
			}
			// When 15 s pass with neither a reply nor the timeout flag, the screen is asked to
			// refresh with whatever state is current.
			if (!executa.getTempo() && !executa.resposta()) {
				mensagem();
			}
			// A successful exit replaces executa with SolicitaPontos and runs this Runnable on a
			// new thread; the SolicitaPontos block below handles that reply.
			if (executa.resposta() && executa instanceof SaiDaFila) {
				executa = new SolicitaPontos(dadosRecebidos.getUsuario(),
						dadosRecebidos.getSenha(), Fila.this);
				new Thread(threadComando).start();
			}
			if (!executa.getStatusProcesso() && (executa instanceof SaiDaFila)) {
				mensagem();
			}
			if (executa.resposta() && (executa instanceof SolicitaPontos)) {
				if (solicitaPontos == false) {
					solicitaPontos = true;
					// When getNaFila is false, no screen is opened, but the timer is still
					// cancelled and the activity still closes.
					if (dadosRecebidos.getNaFila()) {
						String[] auxiliar = {};
						DadosUteis parametro = new DadosUteis("", "", latitude,
								longitude, auxiliar, auxiliar, "Fila",
								dadosRecebidos.getRaio());
						parametro.setListaParaPontos(executa.getDados());
						parametro.setUsuario(dadosRecebidos.getUsuario());
						parametro.setSenha(dadosRecebidos.getSenha());
						parametro.setDisponibilidade(dadosRecebidos
								.getMostraDisponibilidade());
						// GPS updates are removed before ListaDePontos opens, so later fixes no
						// longer reach onLocationChanged.
						location.removeUpdates(Fila.this);
						Intent listaDepontos = new Intent(Fila.this,
								ListaDePontos.class);
						listaDepontos.putExtra("lista", parametro);
						startActivity(listaDepontos);
						threadComando = null;
					}
					temporizador.cancel();
					if (alerta != null)
						alerta.dismiss();
					finish();
				}
			}
			// mensagem runs first so run can show the new position and name. Fields used: [1] is
			// the position and [2] the status. For example, a change from "3" to "2" starts beep
			// because the position differs, and starts pos2 if it has not played yet.
			if (executa.resposta() && executa instanceof BuscaFila) {
				mensagem();
				if (executa.getDados().length > 3) {
					if (!posicaoNaFila.equals(executa.getDados()[1])) {
						posicaoNaFila = executa.getDados()[1];
						startService(beep);
					}
					if (executa.getDados()[1].equals("1") && !tocouAudio1) {
						startService(pos1);
						tocouAudio1 = true;
					}
					if (executa.getDados()[1].equals("2") && !tocouAudio2) {
						startService(pos2);
						tocouAudio2 = true;
					}
					if (executa.getDados()[1].equals("3") && !tocouAudio3) {
						startService(pos3);
						tocouAudio3 = true;
					}
					if (executa.getDados().length > 3) {
						// trataNaoAtendimento records that a nonzero position was seen with a status
						// other than "2"; it is passed to Atendendo so that screen knows of an
						// earlier unanswered state.
						if (!executa.getDados()[1].equals("0")
								&& !executa.getDados()[2].equals("2")) {
							trataNaoAtendimento = true;
						}
					}
					// A timed-out reply starts tempoSemConexao once; semConexao blocks repeats
					// until a reply without timeout arrives.
					if (executa.getTempo()) {
						if (!semConexao) {
							startService(tempoSemConexao);
							semConexao = true;
						}
					}
				}
				if (executa.getTempo() == false && semConexao == true) {
					startService(conexaoReest);
					perdeuConexao = true;
					semConexao = false;
				}
				// Position "0" means not in the queue; the activity closes once this has been seen
				// on three polls, because tentativas is checked before it is incremented. A reply
				// too short to hold a position is not counted.
				if (executa.getDados().length > 1 && executa.getDados()[1].equals("0")) {
					if (tentativas >= 2) {
						stopService(beep);
						stopService(pos1);
						stopService(pos2);
						stopService(pos3);
						stopService(saiuDaRegiao);
						temporizador.cancel();
						// The user is out of the queue: onDestroy must not reopen it.
						parouAct = false;
						finish();
					}
					tentativas++;
				}
				// A nonzero position with status "2" hands over to Atendendo: polling stops,
				// recebeLigacao starts, and a new DadosUteis carries the user, the point, the
				// options, the latest queue fields and the class name "Fila".
				if (executa.getDados().length > 3) {
					if (!executa.getDados()[1].equals("0")
							&& executa.getDados()[2].equals("2")) {
						temporizador.cancel();
						startService(recebeLigacao);
						String classe = "Fila";
						String[] auxiliar = {};
						DadosUteis dadosDaFila = new DadosUteis("", "",
								latitude, longitude, auxiliar, auxiliar,
								classe, dadosRecebidos.getRaio());
						dadosDaFila.setTrataNaoAtendimento(trataNaoAtendimento);
						dadosDaFila.setCodPonto(dadosRecebidos
								.getCodigoDoPonto());
						dadosDaFila.setListaParaPontos(dadosRecebidos
								.getListaParaPontos());
						dadosDaFila.setUsuario(dadosRecebidos.getUsuario());
						dadosDaFila.setSenha(dadosRecebidos.getSenha());
						dadosDaFila.setCartao(dadosRecebidos.getCartao());
						dadosDaFila.setBagagem(dadosRecebidos.getBagagem());
						dadosDaFila.setAr(dadosRecebidos.getAr());
						dadosDaFila.setDadosDaFila(executa.getDados());
						dadosDaFila.setLatPonto(dadosRecebidos.getLatPonto());
						dadosDaFila.setLongPonto(dadosRecebidos.getLongPonto());
						dadosDaFila.setNomeDaClasse(classe);
						dadosDaFila.setRaio(dadosRecebidos.getRaio());
						dadosDaFila.setDisponibilidade(dadosRecebidos
								.getMostraDisponibilidade());
						Intent atendendo = new Intent(Fila.this,
								Atendendo.class);
						atendendo.putExtra("fila", dadosDaFila);
						startActivity(atendendo);
						finish();
						parouAct = false;
					}
				}
			}
		}
	};

	/**
	 * Item id of the single menu entry, matched again in onMenuItemSelected.
	 */
	private final static int mapa = 1;

	/**
	 * Built in onPause; onDestroy reuses it, which relies on onPause always having run before
	 * onDestroy.
	 */
	private Intent restauraFila;

	/**
	 * Set in onPause and cleared in onResume once the restore service has been stopped, so
	 * returning to the screen ends the restore.
	 */
	private boolean criouServico = false;

	private Timer temporizador;

	private LocationManager location;

	private TimerTask task;

	/**
	 * Holds View.VISIBLE or View.GONE; run applies it to the list.
	 */
	private int visivel = View.GONE;

	/**
	 * Returns false for every key without calling super, so the activity's default key handling,
	 * Back included, is not run from here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return false;
	}

	/**
	 * Takes dadosRecebidos from the saved bundle or from the "fila" extra, fills the views and the
	 * point coordinates, then starts the chronometer and the 5 s polling and wires both buttons.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fila);
		location = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Asks for GPS fixes at most every 10 000 ms, with no minimum distance.
		location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
				this);

		/* instanciando as listas */
		usuariosNaFila = new ArrayList<String>();
		listaDaFila = (ListView) findViewById(R.id.listaDaFila);

		/* método para quando o sistema cai ou a tela gira */
		if (savedInstanceState != null) {
			dadosRecebidos = (DadosUteis) savedInstanceState
					.getSerializable(DadosUteis.KEY);
			nomeDoPonto = (TextView) findViewById(R.id.nomeDoPonto);
			posicao = (TextView) findViewById(R.id.posicao);
			saiDaFila = (Button) findViewById(R.id.saiDaFila);
			verFila = (Button) findViewById(R.id.verfila);
			temporizador = new Timer();
			posicao.setText("Posição: " + dadosRecebidos.getDadosDaFila()[2]);
			// Data coming from Main keeps the point in the queue row: the name at [4], latitude at
			// [7], longitude at [6] and radius at [8]. Double.parseDouble throws
			// NumberFormatException on text that is not a number.
			if (dadosRecebidos.getNomeDaClasse().equals("Main")) {
				nomeDoPonto.setText(dadosRecebidos.getDadosDaFila()[4]);
				codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
				latPonto = Double
						.parseDouble(dadosRecebidos.getDadosDaFila()[7]);
				longiPonto = Double
						.parseDouble(dadosRecebidos.getDadosDaFila()[6]);
				areaDeAtuacao = Double
						.parseDouble(dadosRecebidos.getDadosDaFila()[8]);
			} else {
				if (salvaDados instanceof DadosUteis) {
					nomeDoPonto.setText(dadosRecebidos.getNomeDoPonto());
				} else {
					nomeDoPonto.setText(dadosRecebidos.getDadosDaFila()[1]);
				}
				codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
				latPonto = dadosRecebidos.getLatPonto();
				longiPonto = dadosRecebidos.getLongPonto();
				areaDeAtuacao = dadosRecebidos.getRaio();
			}
		}
		/* caso seja a primeira chamada, método abaixo resgata os dados enviados */
		if (savedInstanceState == null) {
			Intent dados = getIntent();
			if (dados != null) {
				dadosRecebidos = (DadosUteis) dados
						.getSerializableExtra("fila");
				Log.i("VERIFICA FILA",
						"dados da fila" + dadosRecebidos.getNomeDaClasse());
				// A return from Atendendo has no current queue data, so placeholder text is shown
				// until the first BuscaFila reply.
				if (!dadosRecebidos.getNomeDaClasse().equals("Atendendo")) {
					nomeDoPonto = (TextView) findViewById(R.id.nomeDoPonto);
					posicao = (TextView) findViewById(R.id.posicao);
					saiDaFila = (Button) findViewById(R.id.saiDaFila);
					verFila = (Button) findViewById(R.id.verfila);
					temporizador = new Timer();
					codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
					// The name is first set from [1]; for data from Main it is overwritten with
					// [4] just below.
					nomeDoPonto.setText(dadosRecebidos.getDadosDaFila()[1]);
					posicao.setText("Posição: "
							+ dadosRecebidos.getDadosDaFila()[2]);
					if (dadosRecebidos.getNomeDaClasse().equals("Main")) {
						codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
						nomeDoPonto.setText(dadosRecebidos.getDadosDaFila()[4]);
						if (salvaDados instanceof DadosUteis) {
							salvaDados.setNomeDoPonto(dadosRecebidos
									.getDadosDaFila()[4]);
						}
						latPonto = Double.parseDouble(dadosRecebidos
								.getDadosDaFila()[7]);
						longiPonto = Double.parseDouble(dadosRecebidos
								.getDadosDaFila()[6]);
						areaDeAtuacao = Double.parseDouble(dadosRecebidos
								.getDadosDaFila()[8]);
					} else {
						nomeDoPonto.setText(dadosRecebidos.getDadosDaFila()[1]);
						codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
						latPonto = dadosRecebidos.getLatPonto();
						longiPonto = dadosRecebidos.getLongPonto();
						areaDeAtuacao = dadosRecebidos.getRaio();
					}
				} else {
					nomeDoPonto = (TextView) findViewById(R.id.nomeDoPonto);
					posicao = (TextView) findViewById(R.id.posicao);
					saiDaFila = (Button) findViewById(R.id.saiDaFila);
					verFila = (Button) findViewById(R.id.verfila);
					areaDeAtuacao = dadosRecebidos.getRaio();
					latPonto = dadosRecebidos.getLatPonto();
					longiPonto = dadosRecebidos.getLongPonto();
					temporizador = new Timer();
					nomeDoPonto.setText("Aguarde,");
					posicao.setText("atualizando dados...");
					codigoDoPonto = dadosRecebidos.getCodigoDoPonto();
				}
			}
		}
		/* fim do processo de recuperação de dados */
		ligaTemporizador();
		iniciaContador();
		saiDaFila.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmaSaida = new AlertDialog.Builder(Fila.this);
				confirmaSaida.setTitle("Mais Taxi");
				confirmaSaida.setMessage("Deseja sair da fila agora?");
				confirmaSaida.setIcon(R.drawable.sair);
				confirmaSaida.setCancelable(false);
				confirmaSaida.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int quebra) {
								parouAct = false;
								// Polling stops, so no tick replaces the exit command.
								temporizador.cancel();
								alerta = new ProgressDialog(Fila.this);
								alerta.setTitle("Aguarde, saindo da fila!");
								alerta.setIcon(R.drawable.sair);
								alerta.setCancelable(false);
								alerta.show();
								// Stops the elapsed-time display while the exit runs; alerta stays
								// up until the SolicitaPontos handling dismisses it.
								cronometro.stop();
								// The exit runs on a worker thread through threadComando, in the
								// same way as a poll.
								executa = new SaiDaFila(dadosRecebidos
										.getUsuario(), dadosRecebidos
										.getSenha(), Fila.this);
								new Thread(threadComando).start();
							}
						});
				confirmaSaida.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int quebra) {
							}
						});
				confirmaSaida.show();
			}
		});
		verFila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mensagem only posts run, which executes after this handler returns, so it reads
				// both values set here. The list only changes while executa holds a BuscaFila that
				// has a reply.
				if (!apagaLista) {
					visivel = View.VISIBLE;
					mensagem();
					apagaLista = true;
				} else {
					apagaLista = false;
					mensagem();
					visivel = View.GONE;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// adiciona item menu
		// grupo,id,ordem,texto
		menu.add(0, mapa, 0, "Mapa").setIcon(R.drawable.mapasemfundo);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case mapa:
			// Opens a geo: URI at the current fix with zoom 19, handled by whichever app answers
			// ACTION_VIEW; before the first fix it points at 0,0.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:" + latitude + "," + longitude + "?z=19"));
			startActivity(intent);
			break;
		}
		return false;
	}

	/* método para quando a activity tomba */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current state; executa.getDados() comes from whichever command ran last.
		salvaDados = new DadosUteis(dadosRecebidos.getUsuario(),
				dadosRecebidos.getSenha(), latitude, longitude,
				executa.getDados(), dadosRecebidos.getDadosDaFila(), "Fila",
				dadosRecebidos.getRaio());
		salvaDados.setLongPonto(longiPonto);
		salvaDados.setLatPonto(latPonto);
		salvaDados.setMostraDisponibilidade(dadosRecebidos
				.getMostraDisponibilidade());
		outState.putSerializable(DadosUteis.KEY, salvaDados);
	}

	/* fim do método caso a activity caia ou rotacione da tela */
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
	}

	public void onResume() {
		super.onResume();
		// GPS updates are requested again on every resume.
		location = (LocationManager) getSystemService(LOCATION_SERVICE);
		location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
				this);
		// Stops the restore service that onPause started.
		if (criouServico) {
			stopService(restauraFila);
			criouServico = false;
		}
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "destruindo activity");
		// Released here, as nothing polls or follows the position for a destroyed screen.
		temporizador.cancel();
		location.removeUpdates(this);
		stopService(beep);
		stopService(pos1);
		stopService(pos2);
		stopService(pos3);
		stopService(saiuDaRegiao);
		// parouAct is true unless the user or the area check left the queue, the server no longer
		// lists the user or a call started; in that case the restore service is asked to reopen
		// the queue.
		if (parouAct) {
			restauraFila.putExtra("service", "disparaFila");
			startService(restauraFila);
		} else {
			stopService(restauraFila);
		}
		finish();
	}

	public void onPause() {
		super.onPause();
		criouServico = true;
		// A new restore intent is built on each pause and carries the whole dadosRecebidos.
		restauraFila = new Intent("restauraFila");
		// The data holds the password: only this app's service may receive it.
		restauraFila.setPackage(getPackageName());
		restauraFila.putExtra("service", dadosRecebidos);
		startService(restauraFila);
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Lets worker threads ask for a screen update: this activity's run is posted to the main
	 * thread.
	 */
	public void mensagem() {
		handler.post(Fila.this);
	}

	public void run() {
		/* controle para mostrar mensagens na tela */
		{
			// Runs on the UI thread through handler.post; visivel holds View.VISIBLE or View.GONE
			// and is passed directly to setVisibility.
			if (executa instanceof BuscaFila && executa.resposta()) {
				// With more than two fields, [0] is the point name and [1] the position.
				if (executa.getDados().length > 2) {
					posicao.setText("Posição: " + executa.getDados()[1]);
					nomeDoPonto.setText(executa.getDados()[0]);
				}
				// Both branches pass visivel to the list; only the button text differs.
				if (apagaLista) {
					listaDaFila.setVisibility(visivel);
					verFila.setText("Ocultar lista");
				} else {
					listaDaFila.setVisibility(visivel);
					verFila.setText("Ver Lista");
				}
			}
			if (!executa.getStatusProcesso() && executa instanceof SaiDaFila) {
				Toast aviso = Toast.makeText(Fila.this,
						"Internet lenta, aguarde!", Toast.LENGTH_SHORT);
				aviso.show();
			}
		}
		/* fim do controle para mostrar mensagens na tela */
	}

	/**
	 * The base is set to the current elapsed realtime, so the displayed time counts from this
	 * onCreate.
	 */
	private void ligaTemporizador() {
		cronometro = (Chronometer) findViewById(R.id.cronometro);
		cronometro.setVisibility(View.VISIBLE);
		cronometro.setBase(SystemClock.elapsedRealtime());
		cronometro.start();
	}

	private void iniciaContador() {

		task = new TimerTask() {
			@Override
			public void run() {
				// New command objects are made on every tick; the threads started from the handler
				// read whatever executa holds at the moment they run. Leaving the queue cancels the
				// timer first, so no tick replaces its SaiDaFila.
				listaUsuarioNaFila = new ListaFila(dadosRecebidos.getCodigoDoPonto(),
						dadosRecebidos.getUsuario(), dadosRecebidos.getSenha(),
						Fila.this);
				executa = new BuscaFila(dadosRecebidos.getUsuario(),
						dadosRecebidos.getSenha(), latitude, longitude,
						Fila.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						new Thread(threadComando).start();
						new Thread(threadUsuarioNaFila).start();
						if (criaLista) {
							criaLista = false;
							listaDaFila.setAdapter(adapter);
						}
					}
				});
			}
		};// end task
		// The first tick runs at once and later ticks every 5 s on the Timer's own thread. The
		// task touches no views, so starting threads and attaching the adapter go through handler.
		temporizador.schedule(task, 0, 5000);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	/**
	 * Each fix updates the position sent with polls. The first fix outside the area starts
	 * saiuDaRegiao, stops polling and sends SaiDaFila.
	 */
	public void onLocationChanged(Location loc) {
		longitude = loc.getLongitude();
		latitude = loc.getLatitude();
		if (!calculaDistanciaDoPonto(latPonto, longiPonto, latitude, longitude,
				areaDeAtuacao)) {
			if (naArea == true) {
				startService(saiuDaRegiao);
				naArea = false;
				parouAct = false;
				temporizador.cancel();
				executa = new SaiDaFila(dadosRecebidos.getUsuario(),
						dadosRecebidos.getSenha(), Fila.this);
				new Thread(threadComando).start();
			}
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/* distância pela fórmula de haversine, em metros, descontando a margem e o raio */
	public boolean calculaDistanciaDoPonto(double latPt, double longPt,
			double latAtual, double longAtual, double raio) {
		// Earth radius in kilometres; the result is multiplied by 1000 to give metres.
		final double raioTerra = 6372.795477598;
		double latPtRad = Math.toRadians(latPt);
		double latAtualRad = Math.toRadians(latAtual);
		double deltaLat = Math.toRadians((latAtual - latPt));
		double deltaLong = Math.toRadians((longAtual - longPt));
		double arg1 = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) + Math.cos(latPtRad)
				* Math.cos(latAtualRad) * Math.sin(deltaLong / 2) * Math.sin(deltaLong / 2);
		double arg2 = 2 * Math.atan2(Math.sqrt(arg1), Math.sqrt(1 - arg1));
		double distancia = raioTerra * arg2 * 1000;
		// Example with raio 300: at 450 m, 450 - 218 - 300 = -68, so the result is true and the
		// user is inside. At 600 m it gives 82, so the result is false and the user leaves the
		// queue.
		distancia = distancia - 218.0 - raio;
		if (distancia <= 0) {
			return true;
		} else {
			return false;
		}
	}
}

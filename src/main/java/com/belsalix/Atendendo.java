/*
 * An Android screen that runs while a queued call is being handled. It reads the queue data passed
 * in the intent. It then either runs a 12-second progress bar that ends in a yes/no question, or
 * goes straight to checking the call status. Each remote command (VerificaFila, SaiDaFila,
 * EntrarNaFila) is stored in executa and run on a new thread by threadComando, which waits for the
 * result and then acts according to the command type. processaStatusDaLigacao fills the shared
 * fields alerta and opcoes, and run() applies them on the UI thread through handler. A five-minute
 * window, counted from creation, limits how long the screen keeps handling the call.
 */
package com.belsalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvolin.comando.Comando;
import com.velvolin.comando.EntrarNaFila;
import com.velvolin.comando.SaiDaFila;
import com.velvolin.comando.VerificaFila;

import monitor.DadosUteis;

public class Atendendo extends Activity implements Runnable {
	/**
	 * The command now in flight, shared by the click handlers, threadComando and
	 * processaStatusDaLigacao. Each caller replaces it before starting a thread.
	 */
	private Comando executa;
	/**
	 * Fields returned by VerificaFila. Index 2 holds the status code ("1", "2" or "3"), and index
	 * 5 holds the justification entries separated by semicolons.
	 */
	private String[] statusDaLigacao = null;
	private Handler handler = new Handler();
	private AlertDialog.Builder alerta;
	private AlertDialog.Builder alertaImprimeFila;
	private ProgressDialog alertaJus;
	/**
	 * Time in milliseconds when the screen was created. The five-minute checks in
	 * processaStatusDaLigacao and run() count from it.
	 */
	private long contTempoSemJustificar;
	/**
	 * Becomes true once run() has shown alerta, so later posts of run() do not reopen it and
	 * status "3" does not build its dialog again.
	 */
	private boolean justifica = false;
	private Intent alertaChamada = new Intent("alertaChamada");
	private boolean saiDaFila = false;
	private boolean ligacaoEmCurso = true;
	/**
	 * Raised from 0 to MAXIMO, one step per delay() call.
	 */
	private int progresso = 0;
	private boolean iniciaBarra = false;
	private Handler handler2 = new Handler();
	/**
	 * Set when EntrarNaFila is sent. From then on threadComando ignores VerificaFila results and
	 * only waits for EntrarNaFila to finish.
	 */
	private boolean envia = false;
	private Button sim;
	private TextView mensagem;
	private Button nao;
	ArrayAdapter<String> opcoes;
	private ListView listaOp;
	private final static int MAXIMO = 100;
	private static final int mapa = 0;
	private DadosUteis dadosDaFila;
	private ProgressBar mprogress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tela_atendimento);
		sim = (Button) findViewById(R.id.botaoSim);
		nao = (Button) findViewById(R.id.botaoNao);
		// The buttons stay hidden until threadBarraProgresso reaches 100.
		sim.setVisibility(View.INVISIBLE);
		nao.setVisibility(View.INVISIBLE);
		// The starting intent must carry the "fila" extra, because the code below dereferences it
		// at once.
		dadosDaFila = (DadosUteis) getIntent().getSerializableExtra("fila");
		contTempoSemJustificar = System.currentTimeMillis();
		mprogress = (ProgressBar) findViewById(R.id.progressBar);
		mensagem = (TextView) findViewById(R.id.distPonto);
		// The confirm buttons and the progress bar are only set up when the queue data asks for
		// non-attendance handling. Otherwise the screen asks VerificaFila for the justifications
		// at once.
		if (dadosDaFila.getTrataNaoAtendimento()) {
			sim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Yes" leaves the queue, and threadComando closes the screen when SaiDaFila
					// answers.
					executa = new SaiDaFila(dadosDaFila.getUsuario(),
							dadosDaFila.getSenha(), Atendendo.this);
					new Thread(threadComando).start();
				}
			});

			nao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aguardaAtendimento();
				}
			});
			mensagem.setText("Transferindo, aguarde...");
			// 100 steps of 120 ms each, about 12 seconds before the question and buttons appear.
			new Thread(threadBarraProgresso).start();
		} else {
			aguardaAtendimento();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, mapa, 0, "Navegador")
				.setIcon(R.drawable.mapasemfundo);
		return true;
	}

	/**
	 * Shows a wait dialog and runs VerificaFila in the background. threadComando passes the result
	 * to processaStatusDaLigacao, which dismisses the dialog.
	 */
	private void aguardaAtendimento() {
		alertaJus = new ProgressDialog(Atendendo.this);
		alertaJus.setMessage("Gerando justificativas!");
		alertaJus.show();
		executa = new VerificaFila(dadosDaFila.getUsuario(),
				dadosDaFila.getSenha(), Atendendo.this);
		new Thread(threadComando).start();
	}

	/**
	 * Runs on threadComando's thread and only prepares alerta and opcoes. The UI changes happen in
	 * run(), posted to handler. Status "1" or "2" with non-attendance handling offers a return to
	 * the queue with code "100". Status "2" without it lists justifications. Status "3" first asks
	 * for confirmation.
	 */
	private void processaStatusDaLigacao() {
		alertaJus.dismiss();
		// 5 * 60 * 1000 = 300000 ms. A result arriving 290000 ms after creation is handled, but
		// one arriving at 310000 ms closes the screen instead.
		if (contTempoSemJustificar + (5 * (60 * 1000)) > System
				.currentTimeMillis()) {
			if ((statusDaLigacao[2].equals("1")
					|| statusDaLigacao[2].equals("2")) && dadosDaFila
							.getTrataNaoAtendimento()) {
				alerta = new AlertDialog.Builder(this);
				alerta.setTitle("Aten\u00e7\u00e3o, liga\u00e7\u00e3o perdida");
				alerta.setMessage("Cliente desligou!");
				alerta.setPositiveButton("Voltar para a fila",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (statusDaLigacao[2].equals("1")
										|| statusDaLigacao[2].equals("2")) {
									justificaEntradaNaFila("100");
								}
							}
						});
			}
			if (statusDaLigacao[2].equals("2")
					&& !dadosDaFila.getTrataNaoAtendimento()) {
				opcoes = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1,
						statusDaLigacao[5].split(";"));
				listaOp = (ListView) findViewById(R.id.listView1);

				// Each entry is split on "%" and only the part before it is sent. For example, an
				// entry "7%abc" sends "7", while the list shows the whole entry.
				final String[] vet = statusDaLigacao[5].split(";");
				// After this, threadComando's later type checks match nothing until a new command
				// is assigned.
				executa = null;
				listaOp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> opcoes, View view,
							int position, long id) {
						String[] codJus = vet[position].split("%");
						Log.i("CODIGO DA JUST", codJus[0]);
						justificaEntradaNaFila(codJus[0]);
					}
				});
				// run() sets opcoes on the ListView on the UI thread.
				handler.post(this);
			}
			// Status "3" asks whether to justify going back to the queue. "Sim" shows the
			// justification list, and "Não" leaves the queue.
			if (statusDaLigacao[2].equals("3") && !justifica) {
				alerta = new AlertDialog.Builder(this);
				alerta.setTitle("Faz menos de 5 min que voc\u00ea pegou corrida!");
				alerta.setMessage("justificar retorno para a fila?");
				alerta.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								opcoes = new ArrayAdapter<String>(
										Atendendo.this,
										android.R.layout.simple_list_item_1,
										statusDaLigacao[5].split(";"));
								listaOp = (ListView) findViewById(R.id.listView1);

								final String[] vet = statusDaLigacao[5]
										.split(";");
								executa = null;
								listaOp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> opcoes, View view,
											int position, long id) {
										String[] codJus = vet[position]
												.split("%");
										Log.i("CODIGO DA JUST", codJus[0]);
										justificaEntradaNaFila(codJus[0]);
									}
								});
								handler.post(Atendendo.this);
							}
						});
				alerta.setNegativeButton("N\u00e3o",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Choosing "Não" leaves the queue, and threadComando then closes
								// the screen.
								executa = new SaiDaFila(
										dadosDaFila.getUsuario(),
										dadosDaFila.getSenha(),
										Atendendo.this);
								new Thread(threadComando).start();
							}
						});
			}
		} else {
			// Past five minutes, the screen closes without handling the status.
			finish();
		}
		// Shows any prepared dialog and list through run().
		handler.post(this);
	}

	@Override
	public void run() {
		// Shows alerta only once, then marks it as shown.
		if (alerta != null && !justifica) {
			alerta.show();
			justifica = true;
		}
		if (opcoes != null) {
			listaOp.setAdapter(opcoes);
		}
		// If the five-minute window has passed when run() executes, it tells the user the service
		// was ended and leaves the queue.
		if (contTempoSemJustificar + (5 * (60 * 1000)) < System
				.currentTimeMillis()) {
			AlertDialog.Builder alerta = new AlertDialog.Builder(this);
			alerta.setTitle("Mais Taxi informa:");
			alerta.setMessage("Atendimento encerrado pelo sistema!");
			alerta.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alerta.show();
			executa = new SaiDaFila(dadosDaFila.getUsuario(),
					dadosDaFila.getSenha(), this);
			new Thread(threadComando).start();
		}
	}

	public void justificaEntradaNaFila(String justificativa) {
		// Kept in alertaJus, already dismissed by processaStatusDaLigacao, so threadComando can
		// dismiss it before the screen finishes.
		alertaJus = new ProgressDialog(this);
		alertaJus.setMessage("Armazenando informa\u00e7\u00f5es e retornando para a fila.");
		alertaJus.show();
		// Routes threadComando to the EntrarNaFila branch and stops it from processing
		// VerificaFila results.
		envia = true;
		executa = new EntrarNaFila(dadosDaFila.getCodigoDoPonto(),
				dadosDaFila.getUsuario(), dadosDaFila.getSenha(),
				justificativa, dadosDaFila.getLatitude(),
				dadosDaFila.getLongitude(), dadosDaFila.getCartao(),
				dadosDaFila.getBagagem(), dadosDaFila.getAr(), this);
		new Thread(threadComando).start();
	}

	/**
	 * Runs whichever command executa holds at start, then branches on its type. Each caller
	 * assigns executa before starting this thread.
	 */
	protected Runnable threadComando = new Runnable() {

		@Override
		public void run() {
			executa.comando();
			// The loop ends when getStatusProcesso() turns true, when 10000 ms pass, or when
			// resposta() is false while getTempo() is true.
			long tempo = System.currentTimeMillis();
			// espera no maximo 10 s pelo fim do comando
			while (tempo + 10000 > System.currentTimeMillis()
					&& (executa.resposta() || !executa.getTempo())
					&& !executa.getStatusProcesso()) {
				continue;
			}
			if (executa.resposta() && executa instanceof SaiDaFila
					&& !saiDaFila) {
				finish();
			}
			// Call status is processed only before a justification has been sent.
			if (executa.getStatusProcesso() && executa instanceof VerificaFila
					&& !envia) {
				statusDaLigacao = executa.getDados();
				Log.i("STATUS DA LIGACAO", executa.getDados()[2]);
				processaStatusDaLigacao();
			}
			// processaStatusDaLigacao may have cleared executa: the type is tested first.
			if (executa instanceof EntrarNaFila && executa.getStatusProcesso()
					&& envia) {
				alertaJus.dismiss();
				// Goes back to the queue screen with the same queue data.
				Intent fila = new Intent(Atendendo.this, Fila.class);
				fila.putExtra("fila", dadosDaFila);
				startActivity(fila);
				finish();
			}
		}
	};
	
	/**
	 * Adds one to progresso, sleeps 120 ms on the calling thread and returns the new value.
	 */
	private int delay() {
		progresso += 1;
		try {
			Thread.sleep(120);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return progresso;
	}
	
	protected Runnable threadBarraProgresso = new Runnable() {
		@Override
		public void run() {
			while (progresso < MAXIMO) {
				// delay() already advances progresso, so this assignment stores the same value.
				progresso = delay();

				// The progress bar and buttons are updated through handler2, created with the
				// activity, because views must be changed on the UI thread.
				handler2.post(new Runnable() {
					@Override
					public void run() {
						mprogress.setProgress(progresso);
						// Once the bar is full, it asks whether the call succeeded and shows the
						// buttons.
						if (progresso > 99) {
							mensagem.setText("Liga\u00e7\u00e3o conclu\u00edda com sucesso?");
							sim.setVisibility(View.VISIBLE);
							nao.setVisibility(View.VISIBLE);

						}
					}
				});
			}
		}
	};
}

/*
 * Signs the driver in and chooses the first screen by chaining server commands on worker threads.
 * A tap on the button shows a progress dialog, stores an Autentica command in executa and starts
 * threadComando. Each successful step replaces executa with the next command and starts the same
 * Runnable again, so executa is the one piece of state every step reads. The chain ends by opening
 * Fila for a queued driver or ListaDePontos otherwise. A refusal, or no answer, posts run() to the
 * main thread to show the command's message.
 */
package com.belsalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvolin.comando.Autentica;
import com.velvolin.comando.Comando;
import com.velvolin.comando.SolicitaPontos;
import com.velvolin.comando.VerificaFila;

import java.util.ArrayList;

import conexao.VerificaRede;

import monitor.DadosUsu;
import monitor.DadosUteis;

/**
 * Login: Autentica, then VerificaFila opens Fila when the driver is already queued, else
 * SolicitaPontos opens ListaDePontos.
 */
public class Main extends Activity implements Runnable {

	protected Comando executa;
	protected Handler handler = new Handler();
	protected EditText usuario, senha;
	protected CheckBox lembrar;
	protected ProgressDialog alerta;
	/**
	 * The three saved flags, taken from indexes 3 to 5 of the saved row, are written back into the
	 * new row after login and copied into Fila's data.
	 */
	protected ArrayList<String> sessao = new ArrayList<String>();
	/**
	 * Stays empty when the package info can't be read, since the exception is only printed.
	 */
	protected String versao = "";
	protected String agente = "Android " + Build.VERSION.RELEASE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		usuario = (EditText) findViewById(R.id.usuario);
		senha = (EditText) findViewById(R.id.senha);
		lembrar = (CheckBox) findViewById(R.id.lembrar);
		try {
			versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// the saved row: _id, usuario, senha, cartao, bagageiro, arcondicionado, checkButton
		ArrayList<String> salvo = new DadosUsu(this).getMeusDados();
		// Prefills only when the row is complete and its seventh field, the remember flag, is "1";
		// a shorter row leaves both fields blank.
		if (salvo.size() > 6 && salvo.get(6).equals("1")) {
			usuario.setText(salvo.get(1));
			senha.setText(salvo.get(2));
			lembrar.setChecked(true);
		}
		// Always adds exactly three entries; with no complete saved row each is "0", so
		// sessao.get(0) to get(2) below cannot go out of range.
		for (int i = 3; i < 6; i++) {
			sessao.add(salvo.size() > 6 ? salvo.get(i) : "0");
		}

		Button entrar = (Button) findViewById(R.id.entrar);
		entrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alerta = new ProgressDialog(Main.this);
				alerta.setMessage("Autenticando...");
				alerta.show();
				executa = new Autentica(usuario.getText().toString(), senha.getText().toString(), versao,
						agente, Main.this);
				new Thread(threadComando).start();
			}
		});
	}

	/**
	 * Runs whatever command executa holds at start; the next command must be assigned before a new
	 * thread starts, because that thread reads the same field.
	 */
	protected Runnable threadComando = new Runnable() {
		public void run() {
			executa.comando();
			long t = System.currentTimeMillis();
			// Polls without sleeping for up to 20000 ms and leaves early once the condition holds;
			// after the limit the branches below act on whatever resposta() then returns.
			while ((t + 20000) > System.currentTimeMillis()) {
				if ((!executa.resposta() && executa.getTempo()) || executa.getStatusProcesso()) {
					break;
				}
			}
			String user = usuario.getText().toString();
			String pass = senha.getText().toString();
			if (executa instanceof Autentica) {
				if (!executa.resposta()) {
					handler.post(Main.this);
					return;
				}
				// The saved row is user, password, the three flags, then "1" or "0" for the
				// remember box: six values, with the storage adding the _id seen at index 0 when
				// read back.
				ArrayList<String> login = new ArrayList<String>();
				login.add(user);
				login.add(pass);
				login.addAll(sessao);
				login.add(lembrar.isChecked() ? "1" : "0");
				DadosUsu dados = new DadosUsu(Main.this);
				dados.salva(login);
				dados.close();
				executa = new VerificaFila(user, pass, Main.this);
				new Thread(threadComando).start();
			} else if (executa instanceof VerificaFila && executa.resposta()) {
				DadosUteis fila = new DadosUteis(user, pass, 0, 0, new String[] {}, executa.getDados(), "Main", 0);
				// The stand's code is the second field of the queue data; a field that isn't a
				// whole number throws NumberFormatException on this worker thread.
				fila.setCodPonto(Integer.parseInt(executa.getDados()[1]));
				fila.setNaFila(true);
				fila.setCartao(sessao.get(0));
				fila.setBagagem(sessao.get(1));
				fila.setAr(sessao.get(2));
				fila.setMostraDisponibilidade("1");
				abre(new Intent(Main.this, Fila.class).putExtra("fila", fila));
			} else if (executa instanceof VerificaFila) {
				executa = new SolicitaPontos(user, pass, Main.this);
				new Thread(threadComando).start();
			} else if (executa.resposta()) {
				DadosUteis lista = new DadosUteis(user, pass, 0, 0, executa.getDados(), new String[] {}, "Main", 0);
				lista.setMostraDisponibilidade("1");
				lista.setVersao(versao);
				lista.setAgente(agente);
				abre(new Intent(Main.this, ListaDePontos.class).putExtra("lista", lista));
			} else {
				handler.post(Main.this);
			}
		}
	};

	/**
	 * Dismisses the progress dialog and finishes Main, so going back from the next screen does not
	 * return to the login.
	 */
	private void abre(Intent tela) {
		alerta.dismiss();
		startActivity(tela);
		finish();
	}

	/** Refused, or no answer: the command's message. */
	public void run() {
		// Runs on the main thread through handler.post, which the dialogs need.
		alerta.dismiss();
		VerificaRede.alertDialog(this, executa.getMensagem());
	}
}

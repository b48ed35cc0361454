package com.belsalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import conexao.Http;
import monitor.DadosUteis;

/** Starts the server stand-in (stubs/Servidor.java) for the test class and stops it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteComServidor {

	private static Process servidor;

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Servidor.java")
				.redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
	}

	@AfterClass
	public static void paraServidor() throws Exception {
		servidor.destroy();
		servidor.waitFor();
	}

	/**
	 * Volatile: the handler writes it from whichever thread threw, and the test thread reads it.
	 */
	private static volatile Throwable falha;

	/** On a device an exception that no thread of the app catches ends the app: here it fails the test. */
	@Before
	public void registraFalhas() {
		falha = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, erro) -> falha = erro);
	}

	@After
	public void semFalhas() throws Throwable {
		if (falha != null) {
			throw falha;
		}
	}

	/** Posts a command to the stand-in as the app does; campos are name, value pairs. */
	static String servidor(String... campos) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Pairs: an odd count throws on the missing value.
		for (int i = 0; i < campos.length; i += 2) {
			params.put(campos[i], campos[i + 1]);
		}
		Http http = new Http();
		return http.doPost("https://servidor.example:1000/servico/pag2.php", http.montaCorpo(params));
	}

	/** Logs in from the launcher activity, as the driver does. */
	static Main entra(String usuario, String senha) {
		Main tela = Robolectric.buildActivity(Main.class).setup().get();
		tela.usuario.setText(usuario);
		tela.senha.setText(senha);
		tela.lembrar.setChecked(true);
		tela.findViewById(R.id.entrar).performClick();
		return tela;
	}

	/** Opens ListaDePontos with the stand-in's stands, as the login hands them on. */
	static ActivityController<ListaDePontos> lista(String usuario, String mostraDisponibilidade) throws Exception {
		String[] pontos = servidor("comando", "solicitaPontos", "usuario", usuario, "senha", "1234").split(":");
		DadosUteis lista = new DadosUteis(usuario, "1234", 0, 0, pontos, new String[] {}, "Main", 0);
		lista.setMostraDisponibilidade(mostraDisponibilidade);
		lista.setVersao("1.0");
		lista.setAgente("Android");
		return Robolectric.buildActivity(ListaDePontos.class,
				new Intent(app(), ListaDePontos.class).putExtra("lista", lista)).setup();
	}

	static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, 40 s at most. */
	static void espera(BooleanSupplier condicao) throws InterruptedException {
		long fim = System.currentTimeMillis() + 40000;
		while (!condicao.getAsBoolean()) {
			assertTrue("a condição não chegou", System.currentTimeMillis() < fim);
			// Runs what is posted to the main looper; the sleep lets other threads run and post
			// more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A dialog's button: its listener runs from the main looper. */
	static void clica(AlertDialog dialogo, int botao) {
		dialogo.getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the next activity that the app starts. */
	static Intent proximaActivity() throws InterruptedException {
		Intent[] proxima = new Intent[1];
		// Each call takes the started intent off Robolectric's list, so the oldest one not yet
		// taken comes back.
		espera(() -> (proxima[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return proxima[0];
	}

	/** A GPS fix, as the device gives it to the screen's listener. */
	static void fix(Activity tela, double latitude, double longitude) {
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(latitude);
		local.setLongitude(longitude);
		local.setTime(System.currentTimeMillis());
		local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) tela.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
		// Moves the main looper's clock 11 s ahead, running tasks posted with delays up to that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

	/** Waits until the app starts a service with this action, and returns its intent. */
	static Intent esperaServico(String acao) throws InterruptedException {
		Intent[] servico = new Intent[1];
		// Started services with another action are taken off the list and lost while waiting.
		espera(() -> (servico[0] = shadowOf(app()).getNextStartedService()) != null
				&& acao.equals(servico[0].getAction()));
		return servico[0];
	}

	/** Robolectric only records a started service: resolve it from the manifest and run it. */
	static Service rodaServico(Intent intent) throws Exception {
		// Null when no manifest service matches the intent, which then fails on the next line.
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		Class<? extends Service> classe = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
		// Flags 0, start id 1, as for a first start.
		return Robolectric.buildService(classe, intent).create().startCommand(0, 1).get();
	}
}

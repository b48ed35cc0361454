/*
 * Drives the queue screen Fila under Robolectric against the test server, through the base class
 * helpers. Each test first puts drivers into queues with server commands, then opens Fila with the
 * same DadosUteis that ListaDePontos or Main would pass. It then checks the screen, the services
 * Fila starts and the server's queue state. It covers following the position, leaving by button or
 * by leaving the area, losing the network, calls answered in Atendendo, and a destroyed screen.
 * Every opened controller is kept so the teardown can cancel the screen's timer.
 */
package com.belsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.velvolin.comando.Comando;

import monitor.DadosUteis;

public class FilaTest extends TesteComServidor {

	/**
	 * Every Fila opened through abre, so the teardown can reach each screen's timer field.
	 */
	private final List<ActivityController<Fila>> abertas = new ArrayList<ActivityController<Fila>>();

	/** The queue screen's 5 s timer outlives a screen that is not destroyed: stop it before the next test. */
	@After
	public void paraOsTemporizadores() {
		for (ActivityController<Fila> fila : abertas) {
			((Timer) ReflectionHelpers.getField(fila.get(), "temporizador")).cancel();
		}
	}

	/** Queues the driver at the stand and opens Fila as ListaDePontos.chamaFila does. */
	private Fila fila(String usuario, int ponto) throws Exception {
		// Takes the requested stand's entry from the stand list, which is 1-based, split on ';'.
		// For stand 1 the entry is 1;Centro;-23.550500;-46.633300;100, giving latitude -23.5505,
		// longitude -46.6333 and 100 as the last DadosUteis argument.
		String[] campos = servidor("comando", "solicitaPontos", "usuario", usuario, "senha", "1234")
				.split(":")[ponto - 1].split(";");
		// The entrarNaFila reply, split on ':', becomes the queue data Fila starts from.
		String[] entrou = servidor("comando", "entrarNaFila", "usuario", usuario, "senha", "1234", "codigoDoPonto",
				"" + ponto).split(":");
		DadosUteis dados = new DadosUteis(usuario, "1234", 0, 0, new String[] {}, entrou, "ListaDePontos",
				Double.parseDouble(campos[4]));
		dados.setCodPonto(ponto);
		dados.setLatPonto(Double.parseDouble(campos[2]));
		dados.setLongPonto(Double.parseDouble(campos[3]));
		dados.setMostraDisponibilidade("0");
		return abre(new Intent(app(), Fila.class).putExtra("fila", dados));
	}

	private Fila abre(Intent intent) {
		// setup() takes the screen through create, start and resume, so its timer is already
		// running on return.
		ActivityController<Fila> fila = Robolectric.buildActivity(Fila.class, intent).setup();
		abertas.add(fila);
		return fila.get();
	}

	private static String texto(android.app.Activity tela, int id) {
		return texto(tela.getWindow().getDecorView(), id);
	}

	/** Waits for the dialog that shows this message. */
	private static AlertDialog aviso(String mensagem) throws InterruptedException {
		// The check reads the message through String.valueOf, so a dialog with no message compares
		// as "null" instead of throwing.
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& mensagem.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a row of Atendendo's justification list; returns the code that EntrarNaFila sent. */
	private static String justifica(Atendendo atendendo, int linha) throws InterruptedException {
		ListView lista = (ListView) atendendo.findViewById(R.id.listView1);
		// Waits until both justification rows are drawn, as getChildAt needs them laid out.
		espera(() -> lista.getChildCount() == 2);
		lista.performItemClick(lista.getChildAt(linha), linha, linha);
		assertEquals(Fila.class.getName(), proximaActivity().getComponent().getClassName());
		// Reads the parameter that Atendendo put into its command, so the code is checked without
		// parsing server traffic.
		return (String) ((Comando) ReflectionHelpers.getField(atendendo, "executa")).params.get("codigoJustificativa");
	}

	@Test
	public void segueAPosicaoEAListaDaFila() throws Exception {
		// rita joins stand 1 first, so ana becomes second in line and the list shows rita above
		// her.
		servidor("comando", "entrarNaFila", "usuario", "rita", "senha", "1234", "codigoDoPonto", "1");
		Fila fila = fila("ana", 1);
		espera(() -> texto(fila, R.id.posicao).equals("Posição: 2") && texto(fila, R.id.nomeDoPonto).equals("Centro"));
		esperaServico("beep");
		Button verLista = (Button) fila.findViewById(R.id.verfila);
		// The same button toggles the list, and its label moves between "Ver Lista" and "Ocultar
		// lista".
		verLista.performClick();
		espera(() -> verLista.getText().toString().equals("Ocultar lista"));
		ListView lista = (ListView) fila.findViewById(R.id.listaDaFila);
		espera(() -> lista.getAdapter() != null);
		assertEquals(":: Rita Alves", lista.getAdapter().getItem(0));
		assertEquals(":: Ana Costa", lista.getAdapter().getItem(1));
		verLista.performClick();
		espera(() -> verLista.getText().toString().equals("Ver Lista"));
	}

	@Test
	public void semRedeAvisaOTempoSemConexao() throws Exception {
		ConnectivityManager rede = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the default network inactive, Fila reports the loss through the tempoSemConexao
		// service.
		shadowOf(rede).setDefaultNetworkActive(false);
		fila("carlos", 1);
		esperaServico("tempoSemConexao");
	}

	@Test
	public void foraDaFilaTresVezesFechaATela() throws Exception {
		Fila fila = fila("lucia", 1);
		// The driver is removed on the server side only, and Fila must notice this from its
		// polling and finish itself.
		servidor("comando", "sairDaFila", "usuario", "lucia", "senha", "1234");
		espera(() -> fila.isFinishing());
		// Destroying the screen is what sends the data to the restore service checked below.
		abertas.get(0).pause().stop().destroy();
		// the data goes to this app's restore service alone, and the queue left is not reopened
		assertEquals(app().getPackageName(), esperaServico("restauraFila").getPackage());
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void telaDestruidaNaoSegueAFilaNemOGps() throws Exception {
		Fila fila = fila("rita", 1);
		esperaServico("beep");
		abertas.get(0).pause().stop().destroy();
		// Runs whatever the destroy queued, then clears the recorded services so only later starts
		// are seen.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app()).clearStartedServices();
		// Sleeps past the 5 s period; an idle main looper afterwards shows that no timer task
		// posted work.
		Thread.sleep(5500);
		assertTrue("o temporizador segue", shadowOf(Looper.getMainLooper()).isIdle());
		// A fix far from the stand after destroy must start no service, and the server must still
		// hold rita at Centro.
		fix(fila, -23.6000, -46.7000);
		assertEquals(null, shadowOf(app()).getNextStartedService());
		assertTrue(servidor("comando", "buscarFila", "usuario", "rita", "senha", "1234").startsWith("Centro:"));
	}

	@Test
	public void saiDaFilaPeloBotaoEVoltaAosPontos() throws Exception {
		servidor("comando", "entrarNaFila", "usuario", "pedro", "senha", "1234", "codigoDoPonto", "2");
		String[] verifica = servidor("comando", "verificaFila", "usuario", "pedro", "senha", "1234").split(":");
		// Builds the data as Main does for a driver already queued: class name "Main", naFila set,
		// and the verificaFila reply as queue data.
		DadosUteis dados = new DadosUteis("pedro", "1234", 0, 0, new String[] {}, verifica, "Main", 0);
		dados.setCodPonto(2);
		dados.setNaFila(true);
		dados.setMostraDisponibilidade("1");
		Fila fila = abre(new Intent(app(), Fila.class).putExtra("fila", dados));
		fila.findViewById(R.id.saiDaFila).performClick();
		// Confirms the leave dialog; the next screen is ListaDePontos with all three stands, and
		// "-:0:0:0" is the server's reply once the driver is in no queue.
		clica(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent lista = proximaActivity();
		assertEquals(ListaDePontos.class.getName(), lista.getComponent().getClassName());
		assertEquals(3, ((DadosUteis) lista.getSerializableExtra("lista")).getListaParaPontos().length);
		assertEquals("-:0:0:0", servidor("comando", "buscarFila", "usuario", "pedro", "senha", "1234"));
	}

	@Test
	public void saiDaFilaAoDeixarAArea() throws Exception {
		Fila fila = fila("maria", 2);
		// This point is far from stand 2, so the leave-the-area alert starts and the driver is
		// taken out of the queue.
		fix(fila, -23.6000, -46.7000);
		esperaServico("saiuDaRegiao");
		// Menu item 1 opens the map at the last fix, zoom 19.
		shadowOf(fila).clickMenuItem(1);
		assertEquals("geo:-23.6,-46.7?z=19", proximaActivity().getDataString());
		espera(() -> fila.isFinishing());
		assertEquals("-:0:0:0", servidor("comando", "buscarFila", "usuario", "maria", "senha", "1234"));
	}

	@Test
	public void atendeUmaChamada() throws Exception {
		Fila fila = fila("jose", 3);
		espera(() -> texto(fila, R.id.posicao).equals("Posição: 1"));
		// jose is alone at stand 3, so the call goes to him and the reply names him.
		assertEquals("true:jose", servidor("comando", "chamada", "codigoDoPonto", "3"));
		esperaServico("alertaChamada");
		Intent chamada = proximaActivity();
		assertEquals(Atendendo.class.getName(), chamada.getComponent().getClassName());

		// Não: the customer hung up, back to the queue
		Atendendo atendendo = Robolectric.buildActivity(Atendendo.class, chamada).setup().get();
		espera(() -> texto(atendendo, R.id.distPonto).equals("Ligação concluída com sucesso?"));
		atendendo.findViewById(R.id.botaoNao).performClick();
		clica(aviso("Cliente desligou!"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Fila.class.getName(), proximaActivity().getComponent().getClassName());
		// After a hang-up jose stays at the Aeroporto stand, first in line.
		assertEquals("Aeroporto:1:1:3", servidor("comando", "buscarFila", "usuario", "jose", "senha", "1234"));

		// the call became a ride (status 3): Não, justify the return → Sim, a justification → the queue
		servidor("comando", "chamada", "codigoDoPonto", "3");
		// The corrida command turns the pending call into a ride, which makes Não ask for a
		// justification.
		assertEquals("true", servidor("comando", "corrida", "usuario", "jose"));
		Atendendo corrida = Robolectric.buildActivity(Atendendo.class, chamada).setup().get();
		corrida.findViewById(R.id.botaoNao).performClick();
		clica(aviso("justificar retorno para a fila?"), AlertDialog.BUTTON_POSITIVE);
		// Row 0 sends code 7 and keeps jose in the queue.
		assertEquals("7", justifica(corrida, 0));
		assertEquals("Aeroporto:1:1:3", servidor("comando", "buscarFila", "usuario", "jose", "senha", "1234"));

		// Sim: the call went through, out of the queue
		servidor("comando", "chamada", "codigoDoPonto", "3");
		Atendendo outra = Robolectric.buildActivity(Atendendo.class, chamada).setup().get();
		outra.findViewById(R.id.botaoSim).performClick();
		espera(() -> outra.isFinishing());
		assertEquals("-:0:0:0", servidor("comando", "buscarFila", "usuario", "jose", "senha", "1234"));

		// a ride, and no justification: out of the queue
		servidor("comando", "entrarNaFila", "usuario", "jose", "senha", "1234", "codigoDoPonto", "3");
		servidor("comando", "chamada", "codigoDoPonto", "3");
		servidor("comando", "corrida", "usuario", "jose");
		Atendendo semJustificar = Robolectric.buildActivity(Atendendo.class, chamada).setup().get();
		semJustificar.findViewById(R.id.botaoNao).performClick();
		// Declining the justification takes him out of the queue and closes the screen.
		clica(aviso("justificar retorno para a fila?"), AlertDialog.BUTTON_NEGATIVE);
		espera(() -> semJustificar.isFinishing());
		assertEquals("-:0:0:0", servidor("comando", "buscarFila", "usuario", "jose", "senha", "1234"));
	}

	@Test
	public void chamadaEmCursoAoEntrarPedeAJustificativa() throws Exception {
		servidor("comando", "entrarNaFila", "usuario", "joao", "senha", "1234", "codigoDoPonto", "2");
		// joao is called before he logs in, so the call is already pending when Fila opens.
		assertEquals("true:joao", servidor("comando", "chamada", "codigoDoPonto", "2"));
		entra("joao", "1234");
		// Opens the Fila that Main started; that screen then starts Atendendo for the pending
		// call.
		abre(proximaActivity());
		Intent chamada = proximaActivity();
		assertEquals(Atendendo.class.getName(), chamada.getComponent().getClassName());
		Atendendo atendendo = Robolectric.buildActivity(Atendendo.class, chamada).setup().get();
		ListView lista = (ListView) atendendo.findViewById(R.id.listView1);
		espera(() -> lista.getCount() == 2);
		assertEquals("8%Endereco nao encontrado", lista.getAdapter().getItem(1));
		// Row 1 reads "8%Endereco nao encontrado" and sends code 8, and joao stays at Rodoviaria.
		assertEquals("8", justifica(atendendo, 1));
		assertEquals("Rodoviaria:1:1:2", servidor("comando", "buscarFila", "usuario", "joao", "senha", "1234"));
	}
}

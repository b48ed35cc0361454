/*
 * Exercises the stand list screen ListaDePontos under Robolectric against the test server. Each
 * test opens the screen for a driver through the base helper lista and feeds it GPS fixes through
 * fix. It then checks the rows, distances, the availability dialog, joining a queue by tap or
 * automatically, the menu actions, the notification and closing the app. Joins are confirmed
 * against the server with buscarFila, whose reply matches Centro:\d:1:1 once the driver is queued
 * there.
 */
package com.belsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import monitor.DadosUsu;
import monitor.DadosUteis;
import monitor.ImprimeInformacaoSistema;

public class ListaDePontosTest extends TesteComServidor {

	private static void toca(ListaDePontos tela, int linha) {
		ListView linhas = (ListView) tela.findViewById(R.id.listaPontos);
		// Passes the row's index as both position and id, as a real tap on a drawn row would.
		linhas.performItemClick(linhas.getChildAt(linha), linha, linha);
	}

	@Test
	public void mostraUmaLinhaPorPonto() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		ListView linhas = (ListView) tela.findViewById(R.id.listaPontos);
		// One row per stand the server lists, three in all.
		assertEquals(3, linhas.getChildCount());
		assertEquals("Marcar disponível para o Centro", texto(linhas.getChildAt(0), R.id.nomeDoPonto));
		assertEquals("Marcar disponível para o Rodoviaria", texto(linhas.getChildAt(1), R.id.nomeDoPonto));
	}

	@Test
	public void gpsPreencheRuaEDistancia() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		fix(tela, -23.5555, -46.6333);
		assertEquals("Distante do ponto: 338.0 metros.", texto(tela.getWindow().getDecorView(), R.id.distPonto));
		espera(() -> tela.nomeRua.equals("Praça da Sé, 100, São Paulo"));
		// The street is asserted only after a second fix, once nomeRua has been filled in the
		// background; the first fix shows only the distance.
		fix(tela, -23.5555, -46.6333);
		assertEquals("Praça da Sé, 100, São Paulo", texto(tela.getWindow().getDecorView(), R.id.nomeDaRua));
	}

	@Test
	public void disponibilidadeEscolhidaESalvaEEnviada() throws Exception {
		// The saved row starts with all three availability flags at "0" and the remember flag at
		// "1".
		ArrayList<String> login = new ArrayList<String>(Arrays.asList("lucia", "1234", "0", "0", "0", "1"));
		DadosUsu salvos = new DadosUsu(app());
		salvos.salva(login);
		assertEquals("0", salvos.getMeusDados().get(3));
		// With "1" as the second argument the screen opens the "Disponibilidades:" dialog.
		ListaDePontos tela = lista("lucia", "1").get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disponibilidades:", shadowOf(dialogo).getTitle().toString());
		// Checks items 0 and 2 and leaves item 1 unchecked.
		shadowOf(dialogo).clickOnItem(0);
		shadowOf(dialogo).clickOnItem(2);
		clica(dialogo, AlertDialog.BUTTON_POSITIVE);
		// subList(1, 7) skips the _id; the flags now read 1, 0, 1 in saved order.
		assertEquals("[lucia, 1234, 1, 0, 1, 1]", salvos.getMeusDados().subList(1, 7).toString());

		// A fix on the Centro coordinates, then a wait for the street, since tapping a row uses
		// the current position.
		fix(tela, -23.5505, -46.6333);
		espera(() -> !tela.nomeRua.equals(""));
		toca(tela, 0);
		// The join command carries the flags as chosen in the dialog.
		assertEquals("1", tela.executa.params.get("cartao"));
		assertEquals("0", tela.executa.params.get("bagageiro"));
		assertEquals("1", tela.executa.params.get("ar"));
		assertEquals(Fila.class.getName(), proximaActivity().getComponent().getClassName());
	}

	@Test
	public void entraNaFilaTocandoNoPonto() throws Exception {
		ListaDePontos tela = lista("maria", "0").get();
		fix(tela, -23.5505, -46.6333);
		espera(() -> !tela.nomeRua.equals(""));
		toca(tela, 1);
		// Row 1 is Rodoviaria, out of range from Centro, so only a toast appears and nothing is
		// started.
		assertEquals("Você está mais de 150.0 metros do ponto, não é possível entrar na fila!",
				ShadowToast.getTextOfLatestToast());
		toca(tela, 0);
		Intent fila = proximaActivity();
		assertEquals(Fila.class.getName(), fila.getComponent().getClassName());
		DadosUteis dados = (DadosUteis) fila.getSerializableExtra("fila");
		// The queue data starts with the entrarNaFila reply fields "true" and "Centro".
		assertEquals("true:Centro", dados.getDadosDaFila()[0] + ":" + dados.getDadosDaFila()[1]);
		assertEquals(1, dados.getCodigoDoPonto());
		assertTrue(servidor("comando", "buscarFila", "usuario", "maria", "senha", "1234").matches("Centro:\\d:1:1"));
	}

	@Test
	public void entraNaFilaAutomaticamente() throws Exception {
		ListaDePontos tela = lista("carlos", "0").get();
		((CheckBox) tela.findViewById(R.id.filaauto)).setChecked(true);
		fix(tela, -23.5510, -46.6335);
		assertEquals(Fila.class.getName(), proximaActivity().getComponent().getClassName());
		assertTrue(servidor("comando", "buscarFila", "usuario", "carlos", "senha", "1234").matches("Centro:\\d:1:1"));
	}

	@Test
	public void foraDoRaioNaoEntraNaFilaDepois() throws Exception {
		new DadosUsu(app()).salva(new ArrayList<String>(Arrays.asList("rita", "1234", "0", "0", "0", "1")));
		ListaDePontos tela = lista("rita", "1").get();
		AlertDialog disponibilidades = ShadowAlertDialog.getLatestAlertDialog();
		// The first fix is near Centro and the second far from it, both while the dialog is still
		// open.
		fix(tela, -23.5510, -46.6335);
		fix(tela, -23.6000, -46.7000);
		// Continuar rechecks the automatic join, far from the stand
		clica(disponibilidades, AlertDialog.BUTTON_POSITIVE);
		fix(tela, -23.6000, -46.7000);
		espera(() -> !tela.nomeRua.equals(""));
		// Gives any late join time to reach the server before asserting that rita is in no queue.
		Thread.sleep(1000);
		assertEquals("-:0:0:0", servidor("comando", "buscarFila", "usuario", "rita", "senha", "1234"));
	}

	@Test
	public void semServidorAsInformacoesFechamOAviso() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		// Restarted in the finally block, so later tests find the server running.
		paraServidor();
		try {
			shadowOf(tela).clickMenuItem(0);
			// Without the server, opening the info screen only closes the progress dialog and
			// starts nothing.
			espera(() -> !tela.alerta.isShowing());
			assertEquals(null, shadowOf(app()).getNextStartedActivity());
		} finally {
			iniciaServidor();
		}
	}

	@Test
	public void mostraOsDadosDoMotoristaEDoSistema() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		// Menu item 0 starts the driver info screen; it is then built from that intent to read its
		// fields.
		shadowOf(tela).clickMenuItem(0);
		Intent info = proximaActivity();
		ImprimeInformacaoSistema dados = Robolectric.buildActivity(ImprimeInformacaoSistema.class, info).setup().get();
		android.view.View raiz = dados.getWindow().getDecorView();
		assertEquals("Nome: Joao Silva", texto(raiz, R.id.txtNome));
		assertEquals("Ponto: Centro", texto(raiz, R.id.txtPtOrigem));
		assertEquals("Carro: Corsa", texto(raiz, R.id.txtCarro));
		assertEquals("Placa: ABC1D23", texto(raiz, R.id.txtPlaca));
		assertEquals("Versão: 1.0 Android.", texto(raiz, R.id.txtDescricao));
		dados.findViewById(R.id.fechar).performClick();
		assertTrue(dados.isFinishing());
	}

	@Test
	public void abreOMapaNaPosicaoAtual() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		fix(tela, -23.5505, -46.6333);
		// Menu item 2 opens the map at the last fix, zoom 19.
		shadowOf(tela).clickMenuItem(2);
		Intent mapa = proximaActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals("geo:-23.5505,-46.6333?z=19", mapa.getDataString());
	}

	@Test
	public void notificaAoSairDaTela() throws Exception {
		ActivityController<ListaDePontos> tela = lista("joao", "0");
		// Pausing the screen posts a notification under the id R.drawable.ic_launcher with
		// iconecar as its small icon.
		tela.pause();
		NotificationManager notificacoes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.iconecar,
				shadowOf(notificacoes).getNotification(R.drawable.ic_launcher).getSmallIcon().getResId());
	}

	@Test
	public void fechaOAplicativo() throws Exception {
		// The pause and resume leave a notification posted, so the close path has one to clear.
		ActivityController<ListaDePontos> controle = lista("joao", "0").pause().resume();
		controle.get().findViewById(R.id.btnFecharApp).performClick();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja sair da aplicação?", shadowOf(pergunta).getMessage().toString());
		clica(pergunta, AlertDialog.BUTTON_POSITIVE);
		NotificationManager notificacoes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Confirming the exit removes every notification and finishes the screen.
		assertEquals(0, shadowOf(notificacoes).size());
		assertTrue(controle.get().isFinishing());
	}
}

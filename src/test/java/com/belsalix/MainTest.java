/*
 * Tests the login screen Main under Robolectric against the test server, through the base helper
 * entra, which signs a driver in. The four cases cover a driver in no queue going to
 * ListaDePontos, a queued driver going to Fila, a wrong password, and no server. The first case
 * also checks the row saved after login and the prefill of the next Main from it.
 */
package com.belsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import monitor.DadosUsu;
import monitor.DadosUteis;

public class MainTest extends TesteComServidor {

	@Test
	public void motoristaForaDaFilaVaiParaOsPontos() throws Exception {
		Main tela = entra("joao", "1234");
		Intent lista = proximaActivity();
		assertEquals(ListaDePontos.class.getName(), lista.getComponent().getClassName());
		DadosUteis dados = (DadosUteis) lista.getSerializableExtra("lista");
		// Each stand entry is code, name, latitude, longitude and a fifth field, separated by ';'.
		assertEquals("1;Centro;-23.550500;-46.633300;100", dados.getListaParaPontos()[0]);
		assertEquals("1", dados.getMostraDisponibilidade());
		assertEquals("1.0", dados.getVersao());
		// The saved row: _id, user, password, three flags at "0" since nothing was saved before,
		// then the remember flag "1".
		assertEquals("[1, joao, 1234, 0, 0, 0, 1]", new DadosUsu(app()).getMeusDados().toString());
		assertTrue(tela.isFinishing());
		// prefilled from the saved row
		Main outra = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("joao", outra.usuario.getText().toString());
	}

	@Test
	public void motoristaNaFilaVaiParaAFila() throws Exception {
		// Queues pedro at stand 2 before login, so VerificaFila succeeds and Fila opens.
		servidor("comando", "entrarNaFila", "usuario", "pedro", "senha", "1234", "codigoDoPonto", "2");
		entra("pedro", "1234");
		Intent fila = proximaActivity();
		assertEquals(Fila.class.getName(), fila.getComponent().getClassName());
		DadosUteis dados = (DadosUteis) fila.getSerializableExtra("fila");
		assertEquals("Main", dados.getNomeDaClasse());
		assertEquals(2, dados.getCodigoDoPonto());
		assertEquals("Rodoviaria", dados.getDadosDaFila()[4]);
		assertTrue(dados.getNaFila());
	}

	@Test
	public void senhaErradaMostraOAviso() throws Exception {
		Main tela = entra("joao", "errada");
		// ProgressDialog is itself an AlertDialog, so the wait skips past it to the message
		// dialog.
		espera(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Verifique usuario ou senha", shadowOf(aviso).getMessage().toString());
		assertFalse(tela.isFinishing());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void semServidorAvisaQueNaoConectou() throws Exception {
		// Restarted in the finally block, so later tests find the server running.
		paraServidor();
		try {
			entra("joao", "1234");
			espera(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertEquals("Não foi possível conectar com o servidor, tente novamente!",
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		} finally {
			iniciaServidor();
		}
	}
}

package com.belsalix;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import monitor.DadosUteis;

public class ListaDePontosTest extends TesteComServidor {

	@Test
	public void mostraUmaLinhaPorPonto() throws Exception {
		String[] pontos = servidor("comando", "solicitaPontos", "usuario", "joao", "senha", "1234").split(":");
		DadosUteis lista = new DadosUteis("joao", "1234", 0, 0, pontos, new String[] {}, "Main", 0);
		lista.setMostraDisponibilidade("0");
		ListaDePontos tela = Robolectric.buildActivity(ListaDePontos.class,
				new android.content.Intent(app(), ListaDePontos.class).putExtra("lista", lista)).setup().get();
		ListView linhas = (ListView) tela.findViewById(R.id.listaPontos);
		assertEquals(3, linhas.getChildCount());
		assertEquals("Marcar disponível para o Centro",
				((TextView) linhas.getChildAt(0).findViewById(R.id.nomeDoPonto)).getText().toString());
		assertEquals("Marcar disponível para o Rodoviaria",
				((TextView) linhas.getChildAt(1).findViewById(R.id.nomeDoPonto)).getText().toString());
	}
}

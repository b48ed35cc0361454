/*
 * Runs the app's services from the intents the screens start. One test follows the sound service
 * TocaBeep from entering a stand's area to being stopped on leaving it. The other follows the
 * restore service RestartFila from the data sent when ListaDePontos is destroyed to the list being
 * reopened.
 */
package com.belsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import quaviTra.RestartFila;
import quaviTra.TocaBeep;

public class ServicosTest extends TesteComServidor {

	@Test
	public void tocaOAvisoEParaQuandoParado() throws Exception {
		ListaDePontos tela = lista("joao", "0").get();
		fix(tela, -23.5505, -46.6333);
		TocaBeep som = (TocaBeep) rodaServico(esperaServico("entrouNaRegiao"));
		// entrouNaRegiao is the last action in TocaBeep's table, so it plays TONE_PROP_PROMPT.
		assertEquals(ToneGenerator.TONE_PROP_PROMPT, ShadowToneGenerator.getPlayedTones().get(0).type());
		// Leaving the area must stop TocaBeep; resolving the stopped intent confirms which service
		// it names.
		fix(tela, -23.6000, -46.7000);
		Intent parado = shadowOf(app()).getNextStoppedService();
		assertEquals(TocaBeep.class.getName(),
				app().getPackageManager().resolveService(parado, 0).serviceInfo.name);
		som.stopSelf();
		assertTrue(shadowOf(som).isStoppedBySelf());
	}

	@Test
	public void reabreAListaDepoisDeDestruida() throws Exception {
		// Destroying the list sends two restauraFila intents: the data first, then the one that
		// reopens the list.
		lista("joao", "0").pause().stop().destroy();
		Intent dados = esperaServico("restauraFila");
		assertEquals(app().getPackageName(), dados.getPackage());
		Intent dispara = esperaServico("restauraFila");
		assertEquals("disparaLista", dispara.getStringExtra("service"));
		RestartFila servico = (RestartFila) rodaServico(dados);
		// the screen is destroyed after the service has read its data
		espera(() -> !(Boolean) ReflectionHelpers.getField(servico, "aguardaDados"));
		// Delivered as start id 2, after the data intent's start.
		servico.onStartCommand(dispara, 0, 2);
		Intent reaberta = proximaActivity();
		assertEquals(ListaDePontos.class.getName(), reaberta.getComponent().getClassName());
		ListaDePontos tela = Robolectric.buildActivity(ListaDePontos.class, reaberta).setup().get();
		assertEquals(3, ((ListView) tela.findViewById(R.id.listaPontos)).getChildCount());
		servico.onDestroy();
	}
}

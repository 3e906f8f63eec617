package br.net.ralredex.ecma.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;

import org.robolectric.Robolectric;

/**
 * A intent com que um script de menu, rodando a partir de uma tela, abre a sua: Processo.executar,
 * onMain e context.startActivity(processo.registrar({action: classe, activity: {...}})).
 */
final class DevicesScript {

	static Intent intent(Class<?> tela, String activity) {
		Identificacao.sessao = 1;
		DefinicaoProcesso definicao = new DefinicaoProcesso();
		definicao.tipoDefinicaoProcesso = DefinicaoProcesso.PROCESSOTIPO_MENU;
		definicao.rotulo = "dispositivo";
		definicao.script = "function onMain(context, processo) { context.startActivity(processo.registrar("
				+ "{action: '" + tela.getName() + "', activity: " + activity + "})); }";
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		definicao.criarInstancia().executar(menu);
		return shadowOf(menu).getNextStartedActivity();
	}
}

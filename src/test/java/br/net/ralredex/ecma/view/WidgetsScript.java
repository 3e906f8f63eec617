package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;

import org.robolectric.Robolectric;

/**
 * Abre a tela de um script como o app: definição de menu (sem licença a conferir), Processo.executar, onMain e
 * processo.registrar({action, activity}); a intent que o script inicia é aberta com o Robolectric.
 */
public final class WidgetsScript {

	public static <T extends Activity> T open(Class<T> type, String activity) {
		return Robolectric.buildActivity(type, intent(type, activity)).setup().get();
	}

	public static Intent intent(Class<?> type, String activity) {
		Identificacao.sessao = 1;
		DefinicaoProcesso definicao = new DefinicaoProcesso();
		definicao.tipoDefinicaoProcesso = DefinicaoProcesso.PROCESSOTIPO_MENU;
		definicao.rotulo = "teste";
		definicao.script = "function onMain(context, processo) { context.startActivity(processo.registrar("
				+ "{action: '" + type.getName() + "', activity: " + activity + "})); }";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		definicao.criarInstancia().executar(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(String.valueOf(intent.getExtras()), type.getName(), intent.getAction());
		return intent;
	}
}

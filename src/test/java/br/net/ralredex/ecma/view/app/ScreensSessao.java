package br.net.ralredex.ecma.view.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.services.OSEController;

/**
 * Ponto de partida das telas que ficam depois do login: permissões concedidas e uma sessão gravada
 * (como o login a deixa), com o menu próprio do aplicativo.
 */
final class ScreensSessao {

	private ScreensSessao() {
	}

	static void gravar(Application app) {
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		// O controlador é único no processo: é configurado com a aplicação deste teste.
		OSEController.getController().configurar(app);
		Identificacao.sessao = 7;
		Identificacao.usuario = "12-34";
		Identificacao.empresaId = 12;
		Identificacao.nome = "Maria Campo";
		Identificacao.serial = "SN-0042";
		Identificacao.admin = false;
		Identificacao.licenca = null;
		Identificacao.menuId = Integer.MIN_VALUE;
		Identificacao.salvarConfiguracao(app);
		Identificacao.carregarConfiguracao();
		Processo.deleteAll();
	}

	/** Classe da tela que a intent abre. */
	static String tela(android.content.Intent intent) {
		return intent.getComponent().getClassName();
	}
}

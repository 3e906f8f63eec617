package br.net.ralredex.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What the script tests start from: a session as the login leaves it, and definitions stored as the login/sync
 * stores them, with the back-end stand-in's scripts (stubs/backend/data/scripts) or a test's own.
 */
public final class ScriptStore {

	private ScriptStore() {
	}

	public static String script(String nome) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/backend/data/scripts", nome)), StandardCharsets.UTF_8);
	}

	public static DefinicaoProcesso definicao(int key, byte tipo, String rotulo, String script) {
		DefinicaoProcesso d = new DefinicaoProcesso();
		d.key = key;
		d.tipoDefinicaoProcesso = tipo;
		d.versao = 1;
		d.rotulo = rotulo;
		d.script = script;
		d.save();
		return d;
	}

	/** Session 7 of user 12-34 (company 12), with the given menu. */
	public static void sessao(int menuId) {
		Identificacao.sessao = 7;
		Identificacao.usuario = "12-34";
		Identificacao.empresaId = 12;
		Identificacao.nome = "Maria Campo";
		Identificacao.admin = true;
		Identificacao.menuId = menuId;
		Identificacao.menu = null;
	}
}

package br.net.ralredex.api.ecma;

import android.content.res.AssetManager;

import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

/**
 * Monta o escopo Rhino de um script: objetos padrão mais importPackage/importClass (ImporterTopLevel),
 * e avalia nele arquivos dos assets e fontes em texto, em ordem.
 */
public class ScriptBuilder {

	private static final Logger LOG = Logs.of(ScriptBuilder.class);

	private final AssetManager assetManager;
	private final ScriptableObject script;

	public ScriptBuilder(AssetManager assetManager) {
		this.assetManager = assetManager;
		Context cx = enter();
		try {
			this.script = new ImporterTopLevel(cx);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Entra num Context Rhino nesta thread. No Android não há geração de bytecode JVM, por isso o
	 * script roda sempre interpretado (nível de otimização -1).
	 */
	static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		return cx;
	}

	public ScriptBuilder evaluateFile(String fileName) {
		String source;
		try (InputStream in = assetManager.open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			source = new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOG.error("evaluateFile " + fileName, e);
			throw new IllegalStateException("Script não encontrado nos assets: " + fileName, e);
		}
		return evaluate(source, fileName);
	}

	public ScriptBuilder evaluate(String source, String sourceName) {
		evaluate(script, sourceName, source);
		return this;
	}

	public ScriptableObject getScript() {
		return script;
	}

	/**
	 * Avalia o fonte no escopo dado; a chave é o nome do fonte nas mensagens de erro.
	 */
	public static void evaluate(ScriptableObject parent, String key, String script) {
		Context cx = enter();
		try {
			cx.evaluateString(parent, script, key, 1, null);
		} finally {
			Context.exit();
		}
	}
}

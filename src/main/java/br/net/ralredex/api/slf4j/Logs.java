package br.net.ralredex.api.slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fábrica dos loggers slf4j do aplicativo (logback-android por baixo).
 */
public final class Logs {

	private Logs() {
	}

	public static Logger of(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz);
	}

	/**
	 * Aplica o nível e o filtro de log da configuração (logging.Logger.configurar); builds de depuração já chegam com 255.
	 */
	public static void configure(boolean debug) {
		br.net.ralredex.api.logging.Logger.configurar(br.net.ralredex.api.services.OSEController.getController());
	}
}

package br.net.ralredex.api.slf4j;

import ch.qos.logback.classic.Level;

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
	 * Ajusta o nível do logger raiz: DEBUG em builds de depuração, INFO nas demais.
	 */
	public static void configure(boolean debug) {
		ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		root.setLevel(debug ? Level.DEBUG : Level.INFO);
	}
}

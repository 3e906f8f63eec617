/*
 * Receives the errors Dexter reports while asking for permissions, logs each one and hands it to
 * the screen given at construction through showPermissionError.
 */
package br.net.ralredex.api.permissions;

import br.net.ralredex.api.slf4j.Logs;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

import org.slf4j.Logger;

/**
 * Repassa à tela os erros do Dexter ao pedir permissões.
 */
public class ErrorPermissionRequestErrorListener implements PermissionRequestErrorListener {

	private static final Logger LOG = Logs.of(ErrorPermissionRequestErrorListener.class);

	private final INotificationPermission notification;

	public ErrorPermissionRequestErrorListener(INotificationPermission notification) {
		this.notification = notification;
	}

	@Override
	public void onError(DexterError error) {
		// Logged first, so the error is recorded even if the screen's handler throws.
		LOG.error("Erro ao pedir permissão: {}", error);
		notification.showPermissionError(error);
	}
}

package br.net.ralredex.api.permissions;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;

/**
 * Tela que recebe os resultados dos pedidos de permissão feitos pelo Dexter.
 */
public interface INotificationPermission {

	void showPermissionError(DexterError error);

	void showPermissionGranted(String permissionName);

	void showPermissionDenied(String permissionName, boolean isPermanentlyDenied);

	void showPermissionRationale(PermissionToken token);
}

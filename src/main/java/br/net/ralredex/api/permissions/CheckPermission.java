package br.net.ralredex.api.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissões de que o aplicativo precisa para rodar. São as mesmas que RequestPermissionActivity
 * oferece nesta versão do Android, para que todas possam ser concedidas ali.
 */
public final class CheckPermission {

	public static final String[] PERMISSIONS = permissions(Build.VERSION.SDK_INT);

	private CheckPermission() {
	}

	static String[] permissions(int sdk) {
		final List<String> lista = new ArrayList<>();
		lista.add(Manifest.permission.CAMERA);
		// From API 33 on, writing to external storage is no longer granted at run time.
		if (sdk < Build.VERSION_CODES.TIRAMISU) {
			lista.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		lista.add(Manifest.permission.ACCESS_FINE_LOCATION);
		if (sdk >= Build.VERSION_CODES.S) {
			lista.add(Manifest.permission.BLUETOOTH_SCAN);
			lista.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		return lista.toArray(new String[0]);
	}

	/**
	 * Pede ao sistema, de uma vez, as permissões ainda não concedidas. Devolve true quando todas já
	 * estavam concedidas.
	 */
	public static boolean validate(Activity activity, String[] permissions, int requestCode) {
		final List<String> faltando = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				faltando.add(permission);
			}
		}
		if (faltando.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), requestCode);
		return false;
	}
}

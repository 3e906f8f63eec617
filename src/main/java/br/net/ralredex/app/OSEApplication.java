/*
 * Supplies app-specific values to the host application base: a build label, the base URL and the
 * file provider authority, with the last two read from string resources.
 */
package br.net.ralredex.app;

import br.net.ralredex.ecma.view.EcmaHostApplication;

public class OSEApplication extends EcmaHostApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public String getBuild() {
		// The software version gets an "OSE-" prefix, so a version "2.3" gives the build
		// "OSE-2.3".
		return "OSE-" + super.getSoftwareVersion();
	}
	
	@Override
	public String obterUrlBase() {
		if (getIsDebugBuild()) {
			// Ambiente de desenvolvimento
			return getString(R.string.url_base);
		}

		// Ambiente de produção
		return getString(R.string.url_base);
	}

	@Override
	public String getFileProviderAuthority() {
		return getString(R.string.file_provider_authority);
	}

}

/*
 * Stand-in for the ZXing Barcode Scanner app's com.google.zxing.client.android.PreferencesFragment
 * (the app's source module is not served by any registry): the barcode reader settings screen that
 * BarcodePreferencesActivity shows, a platform PreferenceFragment whose choices are kept in the
 * default SharedPreferences.
 */
package com.google.zxing.client.android;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class PreferencesFragment extends PreferenceFragment {

	private static final String KEY_BIPE = "leitor_bipe";
	private static final String KEY_VIBRAR = "leitor_vibrar";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
		screen.addPreference(checkBox(KEY_BIPE, "Bipe ao ler o código"));
		screen.addPreference(checkBox(KEY_VIBRAR, "Vibrar ao ler o código"));
		setPreferenceScreen(screen);
	}

	private CheckBoxPreference checkBox(String key, String titulo) {
		CheckBoxPreference preference = new CheckBoxPreference(getActivity());
		preference.setKey(key);
		preference.setTitle(titulo);
		preference.setDefaultValue(Boolean.TRUE);
		return preference;
	}
}

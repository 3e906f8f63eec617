/*
 * Licence entry screen built on QRCodeFragment. The text field starts with the current
 * Identificacao.licenca and can be changed by typing or by a scanned QR code through
 * onResultQRCode. OK hands the trimmed value back to the hosting activity as the "LICENCA" extra
 * with RESULT_OK, then finishes it, but only when the value is exactly eight characters; otherwise
 * a dialog shows the expected format. Sair finishes the activity without setting a result.
 */
package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class LicencaFragment
        extends QRCodeFragment {
    private final static Logger LOG = Logs.of(LicencaFragment.class);

    private Button buttonOk;
    private Button buttonSair;
    private TextView editTextLicenca;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (LOG.isInfoEnabled())
            LOG.info("LicencaFragment.onCreateView", "START");
        // Inflated with no parent; the returned view is what the fragment shows.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.licenca, null);

        buttonOk = (Button)rootView.findViewById(R.id.buttonOk);
        buttonSair = (Button)rootView.findViewById(R.id.buttonSair);
        editTextLicenca = (TextView)rootView.findViewById(R.id.editTextLicenca);
        editTextLicenca.setText(Identificacao.licenca);

        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the trimmed length is checked, not the characters: "  ab12cd34 "
                        // passes as "ab12cd34", while a seven-character value opens the format
                        // warning.
                        if (editTextLicenca.getText().toString().trim().length() == 8) {
                            Intent intent = new Intent();
                            intent.putExtra("LICENCA", editTextLicenca.getText().toString().trim());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.question)
                                    .setTitle(R.string.title_config_licenca)
                                    .setMessage("Licença com formato incorreto! Exemplo 1a1a1a2a")
                                    .setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }
        );

        buttonSair.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { getActivity().finish(); }
                }
        );

        return rootView;
    }

    @Override
    public void onResultQRCode(final String contentDescription, final String content) {
        // Overwrites whatever was typed; the value is checked only when OK is pressed.
        editTextLicenca.setText(content);
    }
}

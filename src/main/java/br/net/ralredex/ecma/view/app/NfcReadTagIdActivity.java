/*
 * Asks the user to bring an NFC tag close, reads the tag's identifier and returns it to the
 * calling activity as a lowercase hex string. onCreate fills the prompt screen from the launching
 * intent's extras, and onResume turns on reader mode for NFC-A and NFC-B tags. Each discovered tag
 * goes through processarLeituraDeCartao, which sets the result and finishes. When there is no NFC
 * adapter, or building the result fails, retornarFalha sets a cancelled result with status
 * "failed" and an empty tag id.
 */
package br.net.ralredex.ecma.view.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class NfcReadTagIdActivity extends Activity {

    private static final Logger LOG = Logs.of(NfcReadTagIdActivity.class);

    /**
     * Copied from the launching intent's "action" extra in onCreate, so it is null when that extra
     * is missing.
     */
    protected String action = "";
    protected String data = "";
    /**
     * Set once reader mode has been requested so that repeated onResume calls do not enable it
     * again; onPause clears it only when an adapter was obtained.
     */
    protected boolean started = false;
    protected NfcAdapter nfcAdapter;
    protected PendingIntent nfcPendingIntent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mifare_aproxime_tag);
        TextView mensagem = (TextView) findViewById(R.id.textViewDescription);
        Intent intent = getIntent();
        this.action = intent.getStringExtra("action");
        // When the intent carries no "color" extra, the background gets the value -1.
        int color = intent.getIntExtra("color", -1);
        findViewById(R.id.rootLayoutExtend).setBackgroundColor(color);

        mensagem.setText(intent.getStringExtra("mensagem"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
            started = false;
        }
    }

    protected NfcAdapter.ReaderCallback obterReceiver() {
        return new NfcAdapter.ReaderCallback() {
            public void onTagDiscovered(Tag tag) {
                processarLeituraDeCartao(tag);
            }
        };
    }

    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                Bundle options = new Bundle();
                // Asks the platform to check every 5000 ms that the tag is still in range.
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 5000);
                // Reader mode delivers tags to the callback from obterReceiver. Skipping the NDEF
                // check hands the tag over without first reading NDEF content.
                nfcAdapter.enableReaderMode(this,
                        obterReceiver(),
                        NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        options);
            } else {
                LOG.error("NfcReadTagIdActivity", "Unable to get NfcAdapter");
                retornarFalha();
                finish();
            }
        }
    }

    /**
     * Masks each byte to 0..255 and writes it as two lowercase hex digits, padding a single digit
     * with a leading zero. For example, bytes {0x05, (byte) 0xAB} give "05ab", and an empty array
     * gives an empty string.
     */
    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        String hex;
        for (int i = 0; i < buf.length; i++) {
            hex = Integer.toHexString(buf[i] & 0xFF);
            if (1 == hex.length()) {
                result.append("0");
            }
            result.append(hex);
        }
        return result.toString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            processarLeituraDeCartao(tag);
        }
    }

    private void processarLeituraDeCartao(Tag tag) {
        String tagID = toHex(tag.getId());
        try {
            Intent returnData = new Intent();
            returnData.putExtra("statusOperacao", "init");
            returnData.putExtra("tagId", tagID);
            setResult(RESULT_OK, returnData);
        } catch (Exception ex) {
            if (LOG.isErrorEnabled()) {
                LOG.error("MifareReadTagIdActivity", ex);
            }
            retornarFalha();
        }
        // Finishes on both the success and the failure path, returning whichever result was set.
        this.finish();
    }

    private void retornarFalha() {
        Intent returnData = new Intent();
        returnData.putExtra("statusOperacao", "failed");
        returnData.putExtra("tagId", "");
        setResult(RESULT_CANCELED, returnData);
    }
}

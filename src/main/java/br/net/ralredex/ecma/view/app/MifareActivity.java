package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

/**
 * Reads, and when action is "gravar" also writes, one block of a MIFARE Classic card, then returns
 * the outcome to its caller. onCreate takes the operation, key, sector, block, data, background
 * color and message from the launching Intent. onResume turns on NFC foreground dispatch for
 * MifareClassic tags, and onPause turns it off. A tag delivered to onNewIntent is processed once,
 * and the activity finishes with statusOperacao, tagId and data extras.
 */
public class MifareActivity extends Activity
{
	private static final Logger LOG = Logs.of(MifareActivity.class);
	
	/** Nfc */
	protected NfcAdapter nfcAdapter;
	protected PendingIntent nfcPendingIntent;
	
	protected String action = "";
	protected byte[] key = null;
	/**
	 * Sector index used for authentication; block is an offset within that sector.
	 */
	protected int sector = 0;
	protected int block = 0;
	/**
	 * On input, the hex string to write. After a successful authentication it is replaced by the
	 * hex of the block as read.
	 */
	protected String data = "";

	/**
	 * Guards onResume so dispatch is set up only once until onPause resets it; that reset happens
	 * only when an adapter exists.
	 */
	protected boolean started = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mifare_aproxime_tag);
		
		TextView tvDescription = (TextView) findViewById(R.id.textViewDescription);

		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		String keyA = intent.getStringExtra("keyA");
		// Parsed as hex, two characters per byte: the 12 characters of a key give its 6 bytes.
		if(keyA.length() > 0){
			key = hexStringToByteArray(keyA);
		}
		// Both extras must be decimal strings, or parseInt throws.
		sector = Integer.parseInt(intent.getStringExtra("sector"));
		block = Integer.parseInt(intent.getStringExtra("block"));
		
		data = intent.getStringExtra("data");	
		// White is used when the caller sends no color.
		int color = intent.getIntExtra("color", Color.WHITE);
		findViewById(R.id.rootLayoutExtend).setBackgroundColor(color);
		
		tvDescription.setText(intent.getStringExtra("mensagem"));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(nfcAdapter != null){
			nfcAdapter.disableForegroundDispatch(this);
			started = false;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(started == false){
			started = true;
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// SINGLE_TOP lets the tag reach this running instance through onNewIntent instead of
			// starting a new one. The PendingIntent is mutable so the system can add the tag
			// extras to it.
			nfcPendingIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
			
			// Dispatch is limited to TECH_DISCOVERED intents for tags offering MifareClassic.
			IntentFilter[] intentFilter = new IntentFilter[]{ new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
			String[][] techList = new String[][]{{ MifareClassic.class.getName() }};	

			/** Enable Foreground dispatch (a device without NFC has no adapter) */
			if (nfcAdapter != null)
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, intentFilter, techList);
		}
	}
	
	/**
	 * Each pair of characters becomes one byte, high nibble first; "0AFF" gives 0x0A and 0xFF. An
	 * odd-length string makes charAt(i+1) run past the end and throw.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Masking with 0xff keeps negative bytes to two digits, so (byte)0xFF prints "ff" rather than
	 * "ffffffff". Single digits get a leading zero, so 0x0A prints "0a"; the output is lowercase.
	 */
	private static String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer();
		int len = buf.length;
		for (int i = 0; i < len; i++) {
			byte b = buf[i];
			String s = Integer.toHexString(b & 0xff);
			if (1 == s.length()) {
				result.append("0");
				
			}
			result.append(s);
		}

		return result.toString();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
			processarLeituraDeCartao(intent);
		}
	}
	
	private void processarLeituraDeCartao(Intent intent){

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// The card id is taken before the try block, so the failure result can report it too.
		String cartaoId = toHex(tag.getId());
		byte[] messagePut = new byte[]{};
		
		// For a plain read, messagePut stays empty and is never written.
		if ("gravar".equals(action)) {
			messagePut = MifareActivity.hexStringToByteArray(data);
		}

		MifareClassic mfc = MifareClassic.get(tag);
		String statusOperacao;

		try {
			mfc.connect();
			// Authenticates with key, or with MifareClassic.KEY_DEFAULT when no keyA was given.
			boolean auth = mfc.authenticateSectorWithKeyA(sector, key != null ? key : MifareClassic.KEY_DEFAULT);
			
			if (auth) {
				// sectorToBlock gives the sector's first absolute block, and the offset is added
				// to it. On a 1K card, sector 2 starts at block 8, so block 1 reads block 9.
				int bloco = mfc.sectorToBlock(sector);
				// The read happens before any write, so the returned data is the block's content
				// prior to writing.
				byte[] dados = mfc.readBlock(bloco + block);
				
				if ("gravar".equals(action)) {
					mfc.writeBlock(bloco + block, messagePut);
	        	}
				
				data = new String(toHex(dados));
				statusOperacao = "success";
			} else {
				// A rejected key is not an error here: it returns RESULT_OK with "init", and data
				// still holds the caller's input.
				statusOperacao = "init";
			}
			
			mfc.close();
			Intent returnData = new Intent();
    		returnData.putExtra("statusOperacao", statusOperacao);
    		returnData.putExtra("tagId", cartaoId);
    		returnData.putExtra("data", this.data);
    		setResult(RESULT_OK, returnData);
		} catch (Exception e) {
			
			if (LOG.isErrorEnabled()) 
				LOG.error("MifareActivity", e);
			
			// Any exception returns RESULT_CANCELED with "failed". If it happens before the hex
			// conversion, data still holds the caller's input.
			statusOperacao = "failed";
			
			Intent returnData = new Intent();
    		returnData.putExtra("statusOperacao", statusOperacao);
    		returnData.putExtra("tagId", cartaoId);
    		returnData.putExtra("data", this.data);
    		setResult(RESULT_CANCELED, returnData);
		}
		
		// Runs on every path, so one tag ends the activity.
		finish();
	}
}

/*
 * Encrypts and decrypts strings with a secret key built from the key text, using DES by default,
 * and carries the ciphertext as Base64 text. The charset, algorithm name and Base64 flags are
 * mutable fields read on every call, so text from encrypt only decrypts when both calls run with
 * the same settings. Both methods return null for a null key or text, and also when any step
 * throws.
 */
package br.net.ralredex.api.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Encryption {

	private String charsetName = "UTF8";

	private String algorithm = "DES";

	private int base64Mode = Base64.DEFAULT;

	public Encryption() {

	}

	public String getCharsetName() {

		return charsetName;
	}

	public void setCharsetName(final String charsetName) {

		this.charsetName = charsetName;
	}

	public String getAlgorithm() {

		return algorithm;
	}

	public void setAlgorithm(final String algorithm) {

		this.algorithm = algorithm;
	}

	public int getBase64Mode() {

		return base64Mode;
	}

	public void setBase64Mode(final int mode) {

		this.base64Mode = mode;
	}

	public String encrypt(final String key, final String text) {

		if ((key == null) || (text == null)) {
			return null;
		}

		String result = null;

		try {

			// DESKeySpec takes the first 8 bytes of the key's encoded form and throws if fewer
			// than 8 exist, so a short key ends in a null result.
			final DESKeySpec keySpec =
				new DESKeySpec(key.getBytes(charsetName));
			final SecretKey sKey =
				SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);

			final byte[] cleartext = text.getBytes(charsetName);

			/*
			 * The plain algorithm name defaults to ECB mode, which uses no IV,
			 * so no IvParameterSpec is passed.
			 */
			final Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, sKey);
			final byte[] cipherText = cipher.doFinal(cleartext);

			// base64Mode sets the line wrapping and padding of the output, and decrypt must decode
			// with the same mode.
			result = Base64.encodeToString(cipherText, base64Mode);

		} catch (final Exception e) {
			/* Should swallow the exception */
		}

		return result;
	}

	public String decrypt(final String key, final String text) {

		if ((key == null) || (text == null)) {
			return null;
		}

		String result = null;

		try {

			final byte[] cipherText = Base64.decode(text, base64Mode);

			final DESKeySpec keySpec =
				new DESKeySpec(key.getBytes(charsetName));
			final SecretKey sKey =
				SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);

			/*
			 * The plain algorithm name defaults to ECB mode, which uses no IV,
			 * so no IvParameterSpec is passed.
			 */
			final Cipher cipher = Cipher.getInstance(algorithm);

			cipher.init(Cipher.DECRYPT_MODE, sKey);
			final byte[] clearText = cipher.doFinal(cipherText);

			// The clear bytes are turned into text with the platform default charset, not
			// charsetName.
			result = new String(clearText);

		} catch (final Exception e) {
			/* Should swallow the exception */
		}

		return result;
	}
}

/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding and returns the plaintext as a
 * UTF-8 string. The one-argument overload passes the built-in KEY to the two-argument one, which
 * takes the key as Base64 text too.
 */
package br.net.ralredex.api.security;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography {

    private static String KEY = "BASE64_AES_KEY_PLACEHOLDER";

    public static String decrypt(String data) throws Exception {

        return Cryptography.decrypt(data, Cryptography.KEY);
    }

    public static String decrypt(String data, String key) throws Exception {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] msgAsBytes = Base64.decode(data, Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        // The decoded key must be exactly 16 bytes, which makes it an AES-128 key; any other
        // length throws before the cipher is set up.
        if (keyBytes.length != 16) {
            throw new Exception("invalid key size");
        }

        // The key bytes double as the IV
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(keyBytes));

        byte[] result = new byte[data.length()];

        try {
            result = cipher.doFinal(Base64.decode(data,
                    Base64.DEFAULT));

        } catch (Exception e) {
            Log.i("Erron in Decryption", e.toString());
        }

        return new String(result, "UTF-8");
    }
}

package br.net.ralredex.api.otp;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Senha de uso único baseada no tempo (TOTP, RFC 6238): HMAC-SHA1 sobre o número do intervalo de
 * 30 s desde 1970 (UTC), truncado em 6 dígitos (RFC 4226). O segredo do HMAC é a chave seguida da
 * semente; a semente é o segredo combinado com quem confere a senha.
 */
public class TimeOtpGenerator {

	/** Chave do aplicativo, posta antes da semente no segredo; vazia, o segredo é só a semente. */
	public static final byte[] KEY = new byte[0];

	static final int INTERVALO_SEGUNDOS = 30;

	static final int DIGITOS = 6;

	public String GenerateOneTimePassword(byte[] key, byte[] seed) {
		return gerar(key, seed, System.currentTimeMillis());
	}

	static String gerar(byte[] key, byte[] seed, long tempoMillis) {
		byte[] segredo = ByteBuffer.allocate(key.length + seed.length).put(key).put(seed).array();
		long intervalo = tempoMillis / 1000L / INTERVALO_SEGUNDOS;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(segredo, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(intervalo).array());
			// Truncamento dinâmico: os 4 bits finais do hash dizem de onde tirar 31 bits.
			int offset = hash[hash.length - 1] & 0x0f;
			int binario = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			int senha = binario % (int) Math.pow(10, DIGITOS);
			return String.format("%0" + DIGITOS + "d", senha);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package br.net.ralredex.api.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import br.net.ralredex.ecma.view.script.ScriptBroker;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Senha de uso único dos scripts (ScriptBroker.GenerateOneTimePassword) e a regra TOTP por trás.
 */
public class DevicesOtpTest {

	private static final byte[] SEMENTE = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void scriptGetsASixDigitPasswordOfTheCurrentStep() {
		String senha = ScriptBroker.GenerateOneTimePassword(SEMENTE);
		assertTrue(senha, senha.matches("\\d{6}"));
		assertNotEquals(senha, ScriptBroker.GenerateOneTimePassword("outra semente".getBytes(StandardCharsets.US_ASCII)));
	}

	/** Vetores SHA1 do RFC 6238 (os 6 últimos dígitos), com o segredo só na semente. */
	@Test
	public void rfc6238Vectors() {
		assertEquals("287082", TimeOtpGenerator.gerar(new byte[0], SEMENTE, 59000L));
		assertEquals("081804", TimeOtpGenerator.gerar(new byte[0], SEMENTE, 1111111109000L));
		assertEquals("279037", TimeOtpGenerator.gerar(new byte[0], SEMENTE, 2000000000000L));
		assertEquals(TimeOtpGenerator.gerar(new byte[0], SEMENTE, 60000L), TimeOtpGenerator.gerar(new byte[0], SEMENTE, 89999L));
	}
}

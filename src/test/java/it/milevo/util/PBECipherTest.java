/*
 * Checks UserHome.autologin, which decrypts a request holding customer, timestamp and cookie
 * separated by bars. The pass phrase comes from the PBECipher.PASSPHRASE_PROPERTY system property.
 * The local encrypt builds such a token, and clearPassPhrase removes the property after each case
 * so none leaks into the next.
 */
package it.milevo.util;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.city.UserHome;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.After;
import org.junit.Test;

public class PBECipherTest {

	@After
	public void clearPassPhrase() {
		System.clearProperty(PBECipher.PASSPHRASE_PROPERTY);
	}

	/** The other system's side: the clear text encrypted with the pass phrase, salt "MilevoPB", 20 iterations. */
	private static String encrypt(String passPhrase, String clear) throws Exception {
		// Algorithm, salt and iteration count must match the decrypting side or decryption fails.
		// The cipher output is Base64 encoded to form the token.
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec("MilevoPB".getBytes(StandardCharsets.US_ASCII), 20));
		return Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void autologinDecryptsTheCustomerAndCookieOfARecentRequest() throws Exception {
		System.setProperty(PBECipher.PASSPHRASE_PROPERTY, "frase segreta");
		// The current time in milliseconds makes the request recent. autologin returns the
		// customer and the cookie and drops the timestamp.
		String idreq = encrypt("frase segreta", "1001|" + System.currentTimeMillis() + "|cookie-42");
		assertArrayEquals(new String[] { "1001", "cookie-42" }, new UserHome().autologin(idreq));
		// a request older than five minutes is refused
		try {
			// 600000 ms is ten minutes back, beyond the five-minute limit.
			new UserHome().autologin(encrypt("frase segreta", "1001|" + (System.currentTimeMillis() - 600000L) + "|cookie-42"));
			fail("autologin accepted an old request");
		} catch (IWException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Validation Error: Timestamp too old"));
		}
	}

	@Test
	public void autologinIsRefusedWithoutAPassPhrase() {
		System.clearProperty(PBECipher.PASSPHRASE_PROPERTY);
		try {
			// With no pass phrase set, even well-formed Base64 input is refused with the generic
			// encrypter error rather than a validation error.
			new UserHome().autologin("c29tZXRoaW5n");
			fail("autologin accepted without a pass phrase");
		} catch (IWException e) {
			assertEquals("Error with DesEncrypter!", e.getMessage());
		}
	}
}

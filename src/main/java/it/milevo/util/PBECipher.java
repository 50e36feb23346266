/*
 * Builds one PBEWithMD5AndDES decrypting Cipher at construction from the pass phrase system
 * property, the salt and the iteration count, and reuses it for every decrypt call.
 */
package it.milevo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based decryption (PBEWithMD5AndDES) of the text that another system encrypts with the
 * same pass phrase: Base64 of the encrypted UTF-8 bytes.
 * <p>
 * The pass phrase is the value of the system property {@value #PASSPHRASE_PROPERTY}; without it
 * nothing can be decrypted.
 */
public class PBECipher {
	public static final String PASSPHRASE_PROPERTY = "it.milevo.util.PBECipher.passPhrase";

	/**
	 * The salt and the iteration count have to be the same on the encrypting side for the text to
	 * decrypt.
	 */
	private static final byte[] SALT = { (byte) 0x4d, (byte) 0x69, (byte) 0x6c, (byte) 0x65,
			(byte) 0x76, (byte) 0x6f, (byte) 0x50, (byte) 0x42 };
	private static final int ITERATIONS = 20;

	private final Cipher dcipher;

	public PBECipher() throws Exception {
		String passPhrase = System.getProperty(PASSPHRASE_PROPERTY);
		if (passPhrase == null || passPhrase.length() == 0)
			throw new IWException("No pass phrase: " + PASSPHRASE_PROPERTY + " is not set");
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
				.generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
		dcipher = Cipher.getInstance(key.getAlgorithm());
		dcipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATIONS));
	}

	/** Decrypts the Base64 text back into the clear string. */
	public synchronized String decrypt(String str) throws Exception {
		// Surrounding whitespace is trimmed first; the basic Base64 decoder rejects line breaks
		// inside the text with IllegalArgumentException.
		byte[] enc = Base64.getDecoder().decode(str.trim());
		// doFinal returns the cipher to its initialized state, so the shared instance serves the
		// next call; the method is synchronized because that instance is stateful.
		return new String(dcipher.doFinal(enc), StandardCharsets.UTF_8);
	}
}

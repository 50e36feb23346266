package it.milevo.util;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.city.UserHome;

import org.junit.Test;

public class PBECipherTest {

	@Test
	public void autologinIsRefusedWithoutAPassPhrase() {
		System.clearProperty(PBECipher.PASSPHRASE_PROPERTY);
		try {
			new UserHome().autologin("c29tZXRoaW5n");
			fail("autologin accepted without a pass phrase");
		} catch (IWException e) {
			assertEquals("Error with DesEncrypter!", e.getMessage());
		}
	}
}

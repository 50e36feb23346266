// Stand-in for it.iwbank.auth.passcode.Authenticator (IWBank passcode sign-in service, not served
// by any registry). The bank's passcode servers can't be reached from here, and a stand-in must
// not accept credentials by itself: every check answers "service not available", never accepted.
package it.iwbank.auth.passcode;

import it.iwbank.auth.passcode.bean.AuthResult;

public class Authenticator {

	/** Result code when no passcode server answered. */
	public static final int SERVICE_NOT_AVAILABLE = -1;

	public AuthResult autenticate(String[] channels, int operation, String ndg, String passcode) {
		return new AuthResult(SERVICE_NOT_AVAILABLE, "passcode service not available");
	}
}

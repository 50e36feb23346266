// Stand-in for it.iwbank.auth.passcode.bean.AuthResult (IWBank passcode sign-in service, not
// served by any registry): the outcome of a passcode check; 2 means accepted.
package it.iwbank.auth.passcode.bean;

public class AuthResult {

	private final int result;
	private final String description;

	public AuthResult(int result, String description) {
		this.result = result;
		this.description = description;
	}

	public int getResult() {
		return result;
	}

	public String toString() {
		return result + " " + description;
	}
}

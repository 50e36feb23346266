// Stand-in for ATG Dynamo (atg.servlet.sessionsaver.SavingSessionManager): gives out session ids.
package atg.servlet.sessionsaver;

import atg.nucleus.GenericService;

import java.security.SecureRandom;

public class SavingSessionManager extends GenericService {

	private final SecureRandom random = new SecureRandom();

	/** A new random session id (24 base-32 characters). */
	public String generateSessionId() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 24; i++)
			id.append(Character.toUpperCase(Character.forDigit(random.nextInt(32), 32)));
		return id.toString();
	}
}

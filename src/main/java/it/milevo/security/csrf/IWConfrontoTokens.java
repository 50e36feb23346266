/*
 * Checks a client-supplied token against a hash of server-side data. The three-argument
 * constructor hashes the server value with getCryptedTokenSHA, and getConfrontoTokens compares
 * that hash as text with the client string. The client must therefore send the hash in the exact
 * format built here.
 */
package it.milevo.security.csrf;

import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IWConfrontoTokens {
	private static final Logger logger = LoggerFactory.getLogger(IWConfrontoTokens.class);
	private String idm = "";
	private String encryptedClient = "";
	private String encryptedServer = "";

	/**
	 * Leaves both tokens empty, so getConfrontoTokens returns -1 until setEncryptedClient is
	 * called. setEncryptedServer stores its argument as given, without hashing it.
	 */
	public IWConfrontoTokens(String idmConfronto) {
		idm = idmConfronto;
	}

	public IWConfrontoTokens(String idmConfronto,
			String datoClientCriptato, String datoServerDaCriptare) {
		idm = idmConfronto;
		encryptedClient = datoClientCriptato;
		// A null server value hashes to "", which makes getConfrontoTokens return 3 later.
		encryptedServer = getCryptedTokenSHA(datoServerDaCriptare);
	}

	public int getConfrontoTokens() {
		// The order of checks matters: an empty client token gives -1 even when the server hash is
		// also empty. Results are -1 for missing or mismatched, 3 for a missing server hash, and 0
		// for a match.
		if (encryptedClient == null || encryptedClient.equals("")) {
			System.out
					.println("("
							+ idm
							+ ") IWConfrontoTokens.getCryptedTokenSHA token client null o blank");
			return -1;
		} else {
			if (encryptedServer == null || encryptedServer.equals("")) {
				logger.info("("
						+ idm
						+ ") IWConfrontoTokens.getCryptedTokenSHA token server null o blank");
				return 3;
			} else {
				if (encryptedClient.equals(encryptedServer)) {
					logger.info("("
							+ idm
							+ ") IWConfrontoTokens.getCryptedTokenSHA token server = token client");
					return 0;
				} else {
					logger.info("("
							+ idm
							+ ") IWConfrontoTokens.getCryptedTokenSHA dato server diverso dal dato client");
					logger.info("("
							+ idm
							+ ") IWConfrontoTokens.getCryptedTokenSHA dato client: "
							+ encryptedClient);
					logger.info("("
							+ idm
							+ ") IWConfrontoTokens.getCryptedTokenSHA: si tenta di forzare i dati passati dal client");
					return -1;
				}
			}
		}
	}

	public String getCryptedTokenSHA(String token) {
		String encrypted = "";
		if (token == null) {
			logger.info("("
					+ idm
					+ ") IWConfrontoTokens.getCryptedTokenSHA: il dato in ingresso \u00ef\u00bf\u00bd null!");
			return "";
		}

		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			// getBytes() uses the platform default charset, so non-ASCII tokens can hash
			// differently on machines with different defaults.
			md.update(token.getBytes());
			byte[] digest = md.digest();
			String appoRis = "";
			// I byte vengono anteposti, senza zeri iniziali
			for (int i = 0; i != digest.length; i++) {
				// Each byte is prepended, so the bytes come out in reverse order, each without a
				// leading zero. Example: digest {0x0A, 0xFF} gives "a", then "ffa", then "FFA"
				// after toUpperCase.
				appoRis = Integer.toHexString(0xFF & digest[i]) + appoRis;
			}
			encrypted = appoRis.toUpperCase();
			return encrypted;
		} catch (Exception e) {
			logger.error("("
					+ idm
					+ ") IWConfrontoTokens.getCryptedTokenSHA: problemi nella creazione MessageDigest. Verr\u00ef\u00bf\u00bd restituito il parametro in ingresso!");
			e.printStackTrace();
			// On failure the raw token is returned, so a comparison would then match against the
			// unhashed server value.
			return token;
		}
	}

	public String getEncryptedClient() {
		return encryptedClient;
	}

	public void setEncryptedClient(String encryptedClient) {
		this.encryptedClient = encryptedClient;
	}

	public String getEncryptedServer() {
		return encryptedServer;
	}

	public void setEncryptedServer(String encryptedServer) {
		this.encryptedServer = encryptedServer;
	}

	public String getIdm() {
		return idm;
	}

	public void setIdm(String idm) {
		this.idm = idm;
	}

}

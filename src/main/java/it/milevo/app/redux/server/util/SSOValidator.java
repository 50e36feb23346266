/*
 * Declares checkSession, which both shown validators implement by POSTing to a URL.
 */
package it.milevo.app.redux.server.util;

public interface SSOValidator {
	public boolean checkSession(String s_url, String id_session, String id_user);
}

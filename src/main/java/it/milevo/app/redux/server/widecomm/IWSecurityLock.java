/*
 * Guards an operation: checkAccess returns at once when the check is switched off or when the
 * UserHome already reports a normal or call-center login. Otherwise it tries to log in from a
 * "KEY=value" access string and throws IWException if it cannot. A UserHome must be set with
 * setUserHome before any check while security is enabled, or code 888002 is thrown. Every failure
 * on the login path (an unusable parameter or a session that is not logged in) carries code 888003
 * and is logged as a warning before it is thrown.
 */
package it.milevo.app.redux.server.widecomm;

import it.milevo.app.redux.server.city.UserHome;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.SecurityLock;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class IWSecurityLock implements SecurityLock {

	boolean securityEnabled = true;
	UserHome userHome;
	
	public void checkAccess(Object params) throws IWException {
		if (!securityEnabled)
			return;
		
		if (userHome == null) {
			IWException iwe = new IWException("UserHome non trovata!", 888002);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		
		// An existing session wins, so no access string is parsed once either login flag is set.
		if (userHome.isLogged() || userHome.isCallCenterLogged())
			return;
		
		// Prima prova a fare login
		
		if (params != null && !params.equals("SECURITY_LOCK_CHECK_SESSION")) {
			
			Dictionary dict = null;
			
			// Only a String parameter is parsed; any other non-null object falls through to the
			// 888003 error, which prints it with DataTools.arrayToString.
			if (params instanceof String && !params.getClass().isArray()) {
				dict = new Hashtable();
				// The string is split on the whole separator "|&&|", so values may contain '|' or '&';
				// "USER=a|&&|PASSWORD=b" gives USER=a and PASSWORD=b.
				String[] tokens = ((String)params).split(Pattern.quote("|&&|"));
				for (int i = 0; i < tokens.length; i++) {
					String token = tokens[i];
					int pos = token.indexOf("=");
					// pos > 0 skips tokens that have no '=' or an empty key, such as "=x". The
					// value keeps everything after the first '=', so "PASSWORD=a=b" stores "a=b".
					if (pos > 0) {
						String key = token.substring(0, pos);
						String value = token.substring(pos+1);
						
						if (key != null && value != null) {
							// A repeated key overwrites the earlier value, so the last USER= token
							// counts.
							dict.put(key, value);
						} else {
							LoggingService.getDefaultLogger().logWarning(this,
									"Stringa di accesseo non valida: " + params);
						}
					}	
				}
				
				String user = (String)dict.get("USER");
				String password = (String)dict.get("PASSWORD");
				String ccLoginVar = (String)dict.get("CC_LOGIN");
				
				// Only USER is required; a missing PASSWORD or CC_LOGIN is passed to login as
				// null.
				if (user != null ) {
					String[] result = userHome.login(user, password, ccLoginVar, null, null, "0", "0");
					
					LoggingService.getDefaultLogger().logInfo(this,
							"Login Ok: " + DataTools.arrayToString(result));
					
					return;
				}
				// The access string may carry the password, so it is not put in the logged message
				IWException iwe = new IWException("Parametro di login non valido(2)", 888003);
				LoggingService.getDefaultLogger().logWarning(this, iwe);
				throw iwe;
			}
			IWException iwe = new IWException("Parametro di login non valido: " +
					DataTools.arrayToString(params), 888003);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		
		// Reached when the parameter is null or is the session-check marker: no login is
		// attempted, so the caller must already be logged in.
		IWException iwe = new IWException("Utente non loggato: " + params, 888003);
		LoggingService.getDefaultLogger().logWarning(this, iwe);
		throw iwe;	
	}

	public void setUserHome(UserHome userHome) {
		this.userHome = userHome;
	}
	
	public UserHome getUserHome() {
		return userHome;
	}
	
	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}
	
	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

}

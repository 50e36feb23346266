/*
 * Makes three single remote calls to one component: one with a fixed string, one with a device
 * code and one with an access token. Unlike the other agents, these methods do not use the shared
 * telecom agent. Each method reads hosts and paths from a new UserAppConfHome and starts a session
 * on the transact ping URL with a new IWCommManager. It then creates a managed proxy on the
 * servlet URL and casts the reply to its response type.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;

import java.net.MalformedURLException;
import java.net.URL;

public class FideuramClientAgent {
	
	static final String FIDEURAM_COMPONENT_PATH = "/it/milevo/app/redux/city/FideuramHome";
	static final String CALL_DEVICE_AUTHORIZATION_ALFABETO = "callDeviceAuthorizationAlfabeto";
	static final String CALL_POLLING_ALFABETO = "callPollingAlfabeto";
	static final String CALL_CHECK_TOKEN = "callCheckTokenAlfabeto";
	
	AgentsMap agentsMap;

	public FideuramClientAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}


	public AlfabetoLoginResponse callDeviceAuthorizationAlfabeto() throws IWException {
		
		// A new configuration and comm manager on each call means no session is shared between the
		// three methods or between repeated calls.
		UserAppConfHome userAppConfHome = new UserAppConfHome();
		IWCommManager commMan = new IWCommManager();
		
		try {
			URL transactPingURL = 
				new URL(userAppConfHome.getTransactHost() + userAppConfHome.getPingPath());
			// The session is prepared and started on the same comm manager that is later handed to
			// the proxy, and this happens before the proxy exists.
			IWSession sess = commMan.prepareSession(transactPingURL, userAppConfHome.getSessionName(), false);
			sess.startSession();
			
			URL iwDynamoServletURL = null;
			
			// The servlet path is looked up by passing the transact host, and the resulting path
			// is appended to that same host.
			iwDynamoServletURL = new URL(
					userAppConfHome.getTransactHost()
					+ userAppConfHome.getIWDynamoServletPath(
							userAppConfHome.getTransactHost())
					);
			IWDynamoProxy iwDynamoProxy =
				new IWDynamoManagedProxy(commMan, iwDynamoServletURL);	
			
			// Sends a fixed string as the only argument.
			Object resultObject = iwDynamoProxy.callRemoteMethod(
					FIDEURAM_COMPONENT_PATH, CALL_DEVICE_AUTHORIZATION_ALFABETO, new Object [] {"IWB_QT" });
			AlfabetoLoginResponse result = (AlfabetoLoginResponse )resultObject;
			return result;
			
		} catch (MalformedURLException e) {
			// A malformed host or path is printed and becomes a null result rather than an
			// exception, so callers must check for null. An IWException from the session or from
			// the remote call still propagates.
			e.printStackTrace();
			return null;
		}
	}
	
	public AlfabetoPollingResponse callPollingAlfabeto(String deviceCode) throws IWException{
		
		UserAppConfHome userAppConfHome = new UserAppConfHome();
		IWCommManager commMan = new IWCommManager();
		
		try {
			URL transactPingURL = 
				new URL(userAppConfHome.getTransactHost() + userAppConfHome.getPingPath());
			IWSession sess = commMan.prepareSession(transactPingURL, userAppConfHome.getSessionName(), false);
			sess.startSession();
			
			URL iwDynamoServletURL = null;
			
			iwDynamoServletURL = new URL(
					userAppConfHome.getTransactHost()
					+ userAppConfHome.getIWDynamoServletPath(
							userAppConfHome.getTransactHost())
					);
			IWDynamoProxy iwDynamoProxy =
				new IWDynamoManagedProxy(commMan, iwDynamoServletURL);	
			
			// Uses the same connection steps as above; only the remote method name and the device
			// code argument differ.
			Object resultObject = iwDynamoProxy.callRemoteMethod(
					FIDEURAM_COMPONENT_PATH, CALL_POLLING_ALFABETO, new Object [] {deviceCode });
			AlfabetoPollingResponse result = (AlfabetoPollingResponse )resultObject;
			return result;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public AlfabetoCheckTokenResponse callCheckTokenAlfabeto(String accessToken) throws IWException{
		
		UserAppConfHome userAppConfHome = new UserAppConfHome();
		IWCommManager commMan = new IWCommManager();
		
		try {
			URL transactPingURL = 
				new URL(userAppConfHome.getTransactHost() + userAppConfHome.getPingPath());
			IWSession sess = commMan.prepareSession(transactPingURL, userAppConfHome.getSessionName(), false);
			sess.startSession();
			
			URL iwDynamoServletURL = null;
			
			iwDynamoServletURL = new URL(
					userAppConfHome.getTransactHost()
					+ userAppConfHome.getIWDynamoServletPath(
							userAppConfHome.getTransactHost())
					);
			IWDynamoProxy iwDynamoProxy =
				new IWDynamoManagedProxy(commMan, iwDynamoServletURL);	
			
			// Sends the access token as the only argument, and the reply is cast to the token
			// check response type.
			Object resultObject = iwDynamoProxy.callRemoteMethod(
					FIDEURAM_COMPONENT_PATH, CALL_CHECK_TOKEN, new Object [] {accessToken });
			AlfabetoCheckTokenResponse result = (AlfabetoCheckTokenResponse )resultObject;
			return result;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	

}

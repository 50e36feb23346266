/*
 * Makes the Alfabeto device-authorisation calls through the FideuramClientAgent: starting the
 * device login, polling with a device code, and checking an access token. Each method only passes
 * its argument to the agent and returns the agent's response object. Any IWException from the
 * agent reaches the caller.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.FideuramClientAgent;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;
import it.milevo.util.IWException;

public class FideuramHome extends HomesFoundations {
	public FideuramHome(CityHall cityHall) {
		super(cityHall);
	}
  public AlfabetoLoginResponse callDeviceAuthorizationAlfabeto() throws IWException {
	  return getFideuramClientAgent().callDeviceAuthorizationAlfabeto();
  }
  
  public AlfabetoPollingResponse callPollingAlfabeto(String deviceCode) throws IWException {
	  return getFideuramClientAgent().callPollingAlfabeto(deviceCode);
  }
  public AlfabetoCheckTokenResponse callCheckTokenAlfabeto(String accessToken) throws IWException {
	  return getFideuramClientAgent().callCheckTokenAlfabeto(accessToken);
  }
  /**
   * The agent is looked up through CityHall's carrier on each call, so CityHall must have loaded
   * its agents first.
   */
  private FideuramClientAgent getFideuramClientAgent() {
				return cityHall.agentsCarrier.getAgentsMap().getFideuramClientAgent();
		}
   
}

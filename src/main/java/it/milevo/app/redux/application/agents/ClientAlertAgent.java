/*
 * Forwards a customer's alert-channel queries and updates to the user home component through the
 * telecom agent's proxy. Each result is cast to the expected dictionary type.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

import java.util.Dictionary;

/**
 * agent for managing client-server alerts
 */
public class ClientAlertAgent {
	
	static final String USERHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/UserHome";
	static final String GET_ALERTS_METHOD_NAME = "getChannelAlerts";
	static final String ADD_UPD_CHANNELS_METHOD_NAME = "addUpdChannelAlerts";
	static final String GET_CUSTOMER_CHANNEL_NAME = "getCustomerChannelAlerts";
	
	/**
	 * getCustomerChannelAlerts calls the remote method under this name.
	 */
	static final String GET_CUSTOMER_CHANNEL_NAME_2 = "getCustomerChannelAlerts2";
	
	AgentsMap agentsMap;

	public ClientAlertAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}


	/**
	 * Returns the server's array as it arrives: a null result stays null, and a result of a
	 * different type raises ClassCastException.
	 */
	public Dictionary[] getChannelAlerts(String customerId) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				USERHOME_COMPONENT_PATH, GET_ALERTS_METHOD_NAME, new Object [] {customerId });
		Dictionary result[] = (Dictionary [])resultObject;
		return result;
	}

	
	public Dictionary getCustomerChannelAlerts(String customerId) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				USERHOME_COMPONENT_PATH, GET_CUSTOMER_CHANNEL_NAME_2, new Object [] {customerId });
		Dictionary result = (Dictionary)resultObject;
		return result;
	}

	/**
	 * Any remote result is discarded, so failures surface only as an IWException from the proxy.
	 */
	public void addUpdChannelAlerts(String customerId, String channelName, String addOP) throws IWException {

		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				USERHOME_COMPONENT_PATH, ADD_UPD_CHANNELS_METHOD_NAME, new Object [] {customerId, channelName, addOP });
	}


}

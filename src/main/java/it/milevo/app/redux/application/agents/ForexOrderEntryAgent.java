/*
 * Sends forex position, order, trading-info and swap-parameter requests to the order entry
 * component through the telecom agent's proxy. Each method builds an argument array in the order
 * the remote method expects and casts the reply. verifyOrder sends the full set of order fields
 * and returns a dictionary. insertOrder and deleteOrder send only an account code and an order id.
 * verifyAndInsertOrder sends the full fields and returns a boolean.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

import java.util.Date;
import java.util.Dictionary;

/**
 * agent for requiring all forex-related informations.
 * Proxied on the server to it.milevo.app.redux.city.ForexOrderEntryHome
 */
public class ForexOrderEntryAgent {
	
	/**
	 * Each method-name constant below is sent together with this path, so changing a string value
	 * changes which remote method is called.
	 */
	static final String FOREX_OREDR_ENTRY_COMPONENT_PATH = "/it/milevo/app/redux/city/ForexOrderEntryHome";
	static final String SEARCH_POSITIONS_METHOD_NAME = "searchPositions";
	static final String PORTAFOLIO_ROLLOVER_METHOD_NAME = "getPositionsRollOver";
	static final String SEARCH_ORDERS_METHOD_NAME = "searchOrders";
	static final String FOREX_TRADING_INFO_METHOD_NAME = "getForexTradingInfo";
	static final String VERIFY_ORDER_METHOD_NAME = "verifyOrder";
	static final String INSERT_ORDER_METHOD_NAME = "insertOrder";
	static final String VERIFY_AND_INSERT_ORDER_METHOD_NAME = "verifyAndInsertOrder";
	static final String DELETE_ORDER_METHOD_NAME = "deleteOrder";
	static final String PARAMERTI_SWAP_METHOD_NAME = "getParametriSwap";
	
	AgentsMap agentsMap;

	public ForexOrderEntryAgent(AgentsMap agentsMap) {
		this.agentsMap = agentsMap;
	}

	/**
	 * Returns the server's two-dimensional array unchanged; the row and column layout is decided
	 * remotely.
	 */
	public Object[][] searchPositions(String cdConto, String tipoPtf) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, SEARCH_POSITIONS_METHOD_NAME, new Object [] {cdConto , tipoPtf });
		Object [][] result = (Object[][])resultObject;
		return result;
	}

	/**
	 * The six arguments are sent by position, so their order here must match the remote signature,
	 * with the date range last.
	 */
	public Dictionary[] getPositionsRollOver(String cdConto,Number positionId,String tipoPtf,String instrumentId,Date dal,Date al) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, PORTAFOLIO_ROLLOVER_METHOD_NAME, 
				new Object [] { cdConto, positionId , tipoPtf, instrumentId ,dal, al });
		Dictionary [] result = (Dictionary[])resultObject;
		return result;
	}
   
	
	public Dictionary[] getParametriSwap() throws IWException{
            Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
                            FOREX_OREDR_ENTRY_COMPONENT_PATH, PARAMERTI_SWAP_METHOD_NAME, 
                            new Object [] {});
            Dictionary [] result = (Dictionary[])resultObject;           
            return result;
	}
	
	/**
	 * Sends seven arguments by position: account, instruments, order id, states, the date range
	 * and the clearer. Null arguments are placed in the array unchanged.
	 */
	public Object[][] searchOrders(String cdConto,String instruments,Number orderId,String stati,Date from,Date to,String clearerId) throws IWException {

		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, SEARCH_ORDERS_METHOD_NAME, new Object [] {cdConto , instruments ,orderId ,stati , from ,to , clearerId });
		Object [][] result = (Object[][])resultObject;
		return result;
	}

	public Dictionary getForexTradingInfo(String cdConto,String instrument) throws IWException{
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, FOREX_TRADING_INFO_METHOD_NAME, new Object [] {cdConto , instrument });
		Dictionary result = (Dictionary)resultObject;
		return result;
	}

	/**
	 * Returns the server's dictionary without inspecting it. The two trigger strings, clearer,
	 * validity and expiry are sent after the price.
	 */
	public Dictionary verifyOrder(String cdConto,String instrumentId,String buySell,Number quantity,Number price,
								   String priceT,String quantityT,String clearerId,String validity,Number expires) throws IWException{
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, VERIFY_ORDER_METHOD_NAME, 
				new Object [] {cdConto ,instrumentId , buySell , quantity ,price , priceT , quantityT , clearerId , validity , expires });
		Dictionary result = (Dictionary)resultObject;
		return result;
	}

	/**
	 * The reply is unboxed from Boolean, so a null reply throws NullPointerException and a reply
	 * of another type throws ClassCastException.
	 */
	public boolean insertOrder(String cdConto,Number orderId) throws IWException {
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, INSERT_ORDER_METHOD_NAME, new Object [] {cdConto , orderId });
		boolean result = ((Boolean)resultObject).booleanValue();
		return result;
	}

	/**
	 * Takes the same account and order id pair as insertOrder and unboxes the reply in the same
	 * way.
	 */
	public boolean deleteOrder(String cdConto,Number orderId) throws IWException {
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, DELETE_ORDER_METHOD_NAME, new Object [] {cdConto, orderId });
		boolean result = ((Boolean)resultObject).booleanValue();
		return result;
	}

	

	/**
	 * Sends the same ten fields in the same order as verifyOrder, but to the combined remote
	 * method. It returns only a boolean outcome instead of a dictionary.
	 */
	public boolean verifyAndInsertOrder(String cdConto,String instrumentId,String buySell,Number quantity,Number price,
			   String priceTrigger, String quantityTrigger,String clearerId,String validity,Number expires) throws IWException{
		
		Object resultObject = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(
				FOREX_OREDR_ENTRY_COMPONENT_PATH, VERIFY_AND_INSERT_ORDER_METHOD_NAME, new Object [] {cdConto,
									instrumentId,buySell,quantity,price,priceTrigger,quantityTrigger,clearerId,validity,expires});
		boolean b=((Boolean)resultObject).booleanValue();
		return b;
	}
	
}

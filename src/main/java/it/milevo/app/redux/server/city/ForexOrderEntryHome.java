/*
 * Serves forex order and position operations for the logged-in customer. Each public method
 * usually runs checkAccess and compares the caller's customerId with the one held by UserHome,
 * then delegates to ForexOrderAgent or PortfolioAgent. Searches get ids from an agent and read the
 * full rows from the matching DataTable. An agent failure that is already an IWException passes
 * through unchanged. Any other exception is logged and replaced by a generic IWException with code
 * 111000 that keeps the cause.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.ForexOrderAgent;
import it.milevo.app.redux.server.agents.PortfolioAgent;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;

import java.util.Date;
import java.util.Dictionary;

@SuppressWarnings("rawtypes")
public class ForexOrderEntryHome extends HomesFoundations {
	
	private PortfolioAgent portfolioAgent;
	private DataTable portfolioForexDataTable;
	private ForexOrderAgent forexOrderAgent;
	private DataTable orderForexDataTable;
	
	/**
	 * Gets the matching order ids from the agent, then reads the order rows from
	 * orderForexDataTable using composite keys of customerId and order id.
	 */
	public Object[][] searchOrders(String customerId,String symbol,	Number idOrder, String statusFilterSequence, Date fromDate, Date toDate, String forexAccount)throws IWException
	{
		checkAccess(); 
		String customerId_Server = getUserHome().getCustomerId();
		// The client-supplied customerId must equal the session customer, or code 888003 is thrown
		// before any agent call. customerId_Server is the receiver of equals, so a null argument
		// simply fails the check.
		if(!customerId_Server.equals(customerId)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
			Number[] orderIds;
			try {
				orderIds = getForexOrderAgent().searchOrdersId(customerId,symbol,idOrder,statusFilterSequence,fromDate,toDate,forexAccount);
			} catch (IWException iwe) {
				throw iwe;
			} catch (Exception ie) {
				if(isLoggingError())
					internalLogError(ie);
				throw new IWException("Errore di sistema!", 111000,ie);
			}
			// A null id array means no result and yields null, while an empty one still goes to
			// multipleGet with zero keys.
			if (orderIds == null)
				return (Object[][])null;
			
			Object [][] keys = new Object[orderIds.length][];
			for (int i = 0; i < keys.length; i++) {
				// A null id leaves a null key at the same index, so positions in keys match
				// positions in orderIds.
				if(orderIds[i] != null)
					keys[i] =  new Object[]{customerId,orderIds[i]};
			}
			
			return getOrderForexDataTable().multipleGet(keys);
	}
	
	/**
	 * Returns the agent's trading info for one instrument, with INSTRUMENT_ID added so the caller
	 * can tell which instrument it describes; a null from the agent is returned as null.
	 */
	public Dictionary getForexTradingInfo(String customerId, String instrumentId) throws IWException
	{
		Dictionary result = null;
		
		checkAccess(); 
		
		try {
		    
			result = getForexOrderAgent().getForexTradingInfo(customerId, instrumentId);
		    
		} catch (IWException iwe) {
		    throw iwe;
		} catch (Exception ie) {
		    if(isLoggingError())
		        internalLogError(ie);
		    throw new IWException("Errore di sistema!", 111000,ie);
		}
		
		if(result == null)
			return null;

		result.put("INSTRUMENT_ID", instrumentId);
		return result;
	}
	
	/**
	 * Passes every order parameter straight to the agent and returns its dictionary, from which
	 * verifyAndInsertOrder reads ORDER_ID.
	 */
	public Dictionary verifyOrder(String customerId,String instrumentId,String sign, Number quantity,Number price, String priceParameter,String quantityParameter, String forexAccountCode,String trigerType, Number trigerPrice)throws IWException
	{
		Dictionary result = null;
		
		checkAccess(); 
		try {
			result = getForexOrderAgent().verifyOrder(customerId, instrumentId,sign, quantity,price,priceParameter,quantityParameter, forexAccountCode,trigerType,trigerPrice);
			return result; 
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				internalLogError(ie);
			throw new IWException("Errore di sistema!", 111000,ie);
		}
	}

	/**
	 * After the customer check, asks the agent to insert the given order id. True is returned
	 * whenever no exception is raised, so failure is reported only by exception.
	 */
	public boolean insertOrder(String customerId,Number orderId)throws IWException
	{
		checkAccess(); 
		String customerId_Server = getUserHome().getCustomerId();
		if(!customerId_Server.equals(customerId)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
				
		try {
			getForexOrderAgent().insertOrder(orderId);
			return true;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				internalLogError(ie);
			throw new IWException("Errore di sistema!", 111000,ie);
		}
		
	}
	
	/**
	 * Applies the same customer check as insertOrder, then deletes by customer and order id,
	 * returning true unless an exception is thrown.
	 */
	public boolean deleteOrder(String customerId,Number orderId)throws IWException
	{
		checkAccess(); 
		String customerId_Server = getUserHome().getCustomerId();
		if(!customerId_Server.equals(customerId)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
		try {
			getForexOrderAgent().deleteOrder(customerId, orderId);
			return true;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				internalLogError(ie);
			throw new IWException("Errore di sistema!", 111000,ie);
		}
		
	}
	
	
	
	/**
	 * Runs two steps: verifyOrder must succeed first, and its ORDER_ID result is the id passed to
	 * insertOrder. An exception from either step stops the flow and propagates, so insertion only
	 * follows a completed verification.
	 */
	public boolean verifyAndInsertOrder(String customerId,String instrumentId,String sign, Number quantity,Number price,	String priceParameter,String quantityParameter, String forexAccountCode,String trigerType, Number trigerPrice) throws IWException{
		checkAccess(); 
		//verifca che l'ordine sia eseguibile
		Dictionary result = verifyOrder(customerId,instrumentId,sign, quantity,price,priceParameter,quantityParameter,forexAccountCode,trigerType,trigerPrice);
		
		//è sufficiente che il primo controllo vada in errore per uscire
		Number orderId = (Number)result.get("ORDER_ID");
		insertOrder(customerId,orderId);
		
		return true;
		
	}
	
	/**
	 * Works like searchOrders but for positions: ids come from PortfolioAgent and rows come from
	 * portfolioForexDataTable, keyed by customerId, portfolioId and item id.
	 */
	public Object[][] searchPositions(String customerId,String portfolioId) throws IWException
	{
		checkAccess(); 
		String customerId_Server = getUserHome().getCustomerId();
		if(!customerId_Server.equals(customerId)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
			Number[] itemsIds;
			try {
				itemsIds = getPortfolioAgent().searchPositionsIds(customerId,portfolioId);
			} catch (IWException iwe) {
				throw iwe;
			} catch (Exception ie) {
				if(isLoggingError())
					internalLogError(ie);
				throw new IWException("Errore di sistema!", 111000,ie);
			}
			if (itemsIds == null)
				return (Object[][])null;
			
			Object [][] keys = new Object[itemsIds.length][];
			for (int i = 0; i < keys.length; i++) {
				if(itemsIds[i] != null)
					keys[i] =  new Object[]{customerId,portfolioId,itemsIds[i]};
			}
			return getPortfolioForexDataTable().multipleGet(keys);
	}
	
	
	/**
	 * After the customer check, delegates to PortfolioAgent; customerId itself is not forwarded,
	 * only the position, account, instrument and date filters.
	 */
	public Dictionary[]getPositionsRollOver(String customerId,Number position_id,String account_id,String instrument_id, Date from, Date to) throws IWException{
		String customerId_Server = getUserHome().getCustomerId();
		if(!customerId_Server.equals(customerId)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
		return portfolioAgent.getPositionsRollOver(position_id,account_id,instrument_id,from,to);
		
	}
	
	public Dictionary[]getParametriSwap() throws IWException{
		return portfolioAgent.getParametriSwap();
	}

	public PortfolioAgent getPortfolioAgent() {
		return portfolioAgent;
	}
	public void setPortfolioAgent(PortfolioAgent portfolioAgent) {
		this.portfolioAgent = portfolioAgent;
	}
	public ForexOrderAgent getForexOrderAgent() {
		return forexOrderAgent;
	}
	public void setForexOrderAgent(ForexOrderAgent agent) {
		this.forexOrderAgent = agent;
	}

	public DataTable getPortfolioForexDataTable() {
		return portfolioForexDataTable;
	}

	public void setPortfolioForexDataTable(DataTable portfolioForexDataTable) {
		this.portfolioForexDataTable = portfolioForexDataTable;
	}

	public DataTable getOrderForexDataTable() {
		return orderForexDataTable;
	}

	public void setOrderForexDataTable(DataTable dataTable) {
		this.orderForexDataTable = dataTable;
	}

	
}

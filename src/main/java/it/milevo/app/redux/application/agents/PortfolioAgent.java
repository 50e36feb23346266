/*
 * Forwards portfolio queries and simulated-portfolio changes to a single remote component, whose
 * path and method names are the constants below. Each method takes the telecom agent from the
 * shared AgentsMap, gets its IWDynamoProxy, and calls callRemoteMethod with the path, a method
 * name and the parameters packed into an Object array in declaration order. The reply is cast to
 * the declared return type. Beyond the map the class holds no state, so this side imposes no call
 * order, and IWException from the proxy passes straight to the caller.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.sharedobjects.DerivativeDispoInfo;
import it.milevo.app.redux.sharedobjects.DerivativeFifoElement;
import it.milevo.util.IWException;

import java.util.Date;
import java.util.Dictionary;

public class PortfolioAgent {

	/**
	 * Each value is sent as the remote method name, so it must match the remote side character for
	 * character; renaming a Java method here does not change what is called.
	 */
	final static String
		PORTFOLIOHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/PortfolioHome",
		SEARCH_POSITIONS_METHOD_NAME = "searchPositions",
		GET_DERIVATIVE_FIFO_METHOD_NAME = "getDerivativeFifo",
		GET_DERIVATIVE_DISPO_INFO_METHOD_NAME = "getDerivativeDispo",
		SINGLESIMPORTFOLIO_METHOD_NAME = "retrieveSingleSimPortfolio",
		RETRIEVESIMPORTFOLIOS_METHOD_NAME = "retrieveSimPortfolies",
		CREATESIMPORTFOLIO_METHOD_NAME = "createSimPortfolio",
		UPDATESIMPORTFOLIO_METHOD_NAME = "updateSimPortfolio",
		REMOVEFROMSIMPORTFOLIO_METHOD_NAME = "removeFromSimPortfolio", 
		REMOVESIMPORTFOLIO_METHOD_NAME = "removeSimPortfolio",
		GIROTITOLI_METHOD_NAME = "giroTitoli",
		RETRIEVEGIROTITOLISTC_METHOD_NAME = "retrieveGirotiToliSTC";

	/**
	 * The telecom agent and proxy are fetched from this map on every call rather than cached, so
	 * each call uses whatever proxy the map returns at that moment.
	 */
	AgentsMap agentsMap;

	public PortfolioAgent(AgentsMap agentsMap)
   	{
   		this.agentsMap = agentsMap;
   	}
	
//*************************************************************************************************************************************************************************
//RETRIEVE
//
//*************************************************************************************************************************************************************************
	public Object[][] searchPositions(final String dossier, final String firmId) throws IWException {

		// The remote method receives the arguments in array order; the cast throws
		// ClassCastException if the reply is not an Object[][], while a null reply is returned as
		// null.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, SEARCH_POSITIONS_METHOD_NAME, new Object[] {dossier, firmId});
		return (Object[][]) returnValue;
	}
	
	/**
	 * Unlike its neighbours this call sends only the type code, with no dossier or firm.
	 */
	public DerivativeDispoInfo getDerivativeDispo(final String portfolioTypeCode) throws IWException {

		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, GET_DERIVATIVE_DISPO_INFO_METHOD_NAME, new Object[] {portfolioTypeCode});
		return (DerivativeDispoInfo) returnValue;
	}
	
	public DerivativeFifoElement[] getDerivativeFifo(final String isin, final String dossier, final String firmId) throws IWException {

		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, GET_DERIVATIVE_FIFO_METHOD_NAME, new Object[] {isin, dossier, firmId});
		return (DerivativeFifoElement[]) returnValue;
	}
	
	public Dictionary<String, Object>[] retrieveSingleSimPortfolio(final String isin, final String simportfolioId) throws IWException {

		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, SINGLESIMPORTFOLIO_METHOD_NAME, new Object[] {isin, simportfolioId});
		// The reply is cast to a raw Dictionary array and converted unchecked to the generic type,
		// so String keys are only checked when entries are read.
		return (Dictionary[]) returnValue;
	}
		
	public Dictionary<String, Object>[] retrieveSimPortfolies() throws IWException {

		// Sends an empty argument array, whereas RankingAgent passes null for a call without
		// arguments.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, RETRIEVESIMPORTFOLIOS_METHOD_NAME, new Object[] {});
		return (Dictionary[]) returnValue;
	}
	
//*************************************************************************************************************************************************************************
//SAVE
//
//*************************************************************************************************************************************************************************
	public Dictionary<String, Object>[] createSimPortfolio(final String simportfolioName) throws IWException {

		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, CREATESIMPORTFOLIO_METHOD_NAME, new Object[] {simportfolioName});
		return (Dictionary[]) returnValue;
	}		
	
	public void updateSimPortfolio(final String instmicfmLiv4code, final String tradingplaceMIC, final Number quantity, final Number pmc, final String portfolioId, final String operationName) throws IWException {
		// Any reply is ignored; quantity and pmc travel as whatever Number subclass the caller
		// supplies.
		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, UPDATESIMPORTFOLIO_METHOD_NAME, new Object[] {instmicfmLiv4code, tradingplaceMIC, quantity, pmc, portfolioId, operationName});
	}		

	public void removeFromSimPortfolio(final String isin, final String simportfoliId) throws IWException {
		agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, REMOVEFROMSIMPORTFOLIO_METHOD_NAME, new Object[] {isin, simportfoliId});
	}
	
	public Dictionary<String, Object>[] removeSimPortfolio(final String simportfoliId) throws IWException {

		// Unlike removeFromSimPortfolio, this call returns the remote reply as a Dictionary array.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, REMOVESIMPORTFOLIO_METHOD_NAME, new Object[] {simportfoliId});
		return (Dictionary[])  returnValue;
	}

	public Number giroTitoli(final String customerCode, final String customerBaseId, final String simportfoliename, final Number quantity, final String positionDate) throws IWException {

		// Here the position date is sent as a String, not a Date.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, GIROTITOLI_METHOD_NAME, new Object[] {customerCode, customerBaseId, simportfoliename, quantity, positionDate});
		// Any Number subclass from the remote side passes this cast; a null reply stays null.
		return (Number) returnValue;
	}

	public Dictionary<String, Object>[] retrieveGirotiToliSTC(final String receivingCustomerCode, final String receivingCustumerBaseId, final String isin, final String micCode, final String operationType, final Date fromDate, final Date toDate) throws IWException {

		// fromDate and toDate are sent as Date objects, not formatted strings as in giroTitoli.
		Object returnValue = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(PORTFOLIOHOME_COMPONENT_PATH, RETRIEVEGIROTITOLISTC_METHOD_NAME, new Object[] {receivingCustomerCode, receivingCustumerBaseId, isin, micCode, operationType, fromDate, toDate});
		return (Dictionary[])  returnValue;
	}
}

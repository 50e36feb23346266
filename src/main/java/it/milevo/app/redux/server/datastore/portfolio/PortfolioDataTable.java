/*
 * PortfolioDataTable turns position lookups into client rows. Each key is [customerId,
 * portfolioId, positionId], and the numeric position ids go to the portfolio agent's
 * getPositionsInfo. Each returned OrderedDictionary is projected into a row: its first two cells
 * echo the customer and portfolio ids, and realIdxForClient picks the remaining cells. The row is
 * then passed through the inherited mapObjectArrayToDataTable. Both portfolioAgent and
 * realIdxForClient are dereferenced without null checks, so they must be set before any get or
 * multipleGet call.
 */
package it.milevo.app.redux.server.datastore.portfolio;

import it.milevo.app.redux.server.agents.PortfolioAgent;
import it.milevo.app.redux.server.datastore.QueueProviderDataTable;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;

import java.util.Arrays;
import java.util.Hashtable;

public class PortfolioDataTable extends QueueProviderDataTable {

	private PortfolioAgent portfolioAgent;

	/**
	 * Entry x is an index into the agent's dictionary, and its value fills row cell x+2, so n
	 * entries give rows of n+2 cells.
	 */
	private int [] realIdxForClient;



	public PortfolioDataTable( ) {
		super();
	}

	public void setRealIdxForClient( int [] IN_realIdxForClient ){
		this.realIdxForClient = IN_realIdxForClient;
	}

	public int [] getRealIdxForClient(){
		return this.realIdxForClient ;
	}

	/**
	 * @return the portfolioAgent
	 */
	public PortfolioAgent getPortfolioAgent() {
		return portfolioAgent;
	}

	/**
	 * @param IN_portfolioAgent the portfolioAgent to set
	 */
	public void setPortfolioAgent(PortfolioAgent IN_portfolioAgent) {
		this.portfolioAgent = IN_portfolioAgent;
	}

	@Override
	public Object [] get ( Object [] keyValues ) throws IWException{
		String idm = "PortfolioDataTable.get(Object) - ";
		if( isLoggingDebug() )
			MilevoLog.logDebug(this, idm+" params are " + ServerUtil.parseObject(keyValues) );
		try{
			if (keyValues==null){
				MilevoLog.logError(this,idm+"Input parameter array is null");
				throw new IWException(idm+"Input parameter array is null",111000);
			}
			// Only the third element is sent to the agent; the first two are copied into the row
			// as they are.
			if (keyValues.length!=3){
				throw new IWException(idm+"Number input parameters is not valid. We need 3 parameters but we find "+keyValues.length+" parameters", 111000);
			}
			if (keyValues[0]==null){
				MilevoLog.logError(this,idm+"customerId input parameter is null");
				throw new IWException(idm+"customerId input parameter is null",111000);
			}
			if (keyValues[1]==null){
				MilevoLog.logError(this,idm+"portfolioId input parameter is null");
				throw new IWException(idm+"portfolioId input parameter is null",111000);
			}
			if (keyValues[2]==null){
				MilevoLog.logError(this,idm+"positionId input parameter is null");
				throw new IWException(idm+"positionId input parameter is null",111000);
			}
			// provo con un cast
			if ( !Number.class.isAssignableFrom( keyValues[2].getClass() ) ){
				MilevoLog.logError(this,idm+"positionId input parameter is not a Number");
				throw new IWException(idm+"positionId input parameter is not a Number",111000);
			}

			// Only the first dictionary of the reply is used; an empty reply array fails on index
			// 0 and reaches the generic catch below.
			Object [] resultIncomplete = portfolioAgent.getPositionsInfo(new Number[]{(Number)keyValues[2]});
			if(resultIncomplete == null){
				if( isLoggingDebug() )
					MilevoLog.logDebug(this,idm+"result from db is null. Input Parameters is "+keyValues[2] );
				return null;
			} else {
				//il risultato è presente
				// make up a row with all data coming from database
				OrderedDictionary dictionaryIncomplete = (OrderedDictionary) resultIncomplete[0] ;
				Object [] result = new Object[realIdxForClient.length+2];
				result[0] = keyValues[0];
				result[1] = keyValues[1];
				return mapObjectArrayToDataTable( mappingOrderedDictionaryToObject (dictionaryIncomplete,result,2) ) ;
			}
		}
		catch( IWException ex ) {
			throw ex ;
		}
		catch ( Exception ex ){
			MilevoLog.logError(this, ex);
			throw new IWException(idm+ex.getMessage(),
					111000, ex);
		}
	}

	/**
	 * Each byte in columnsIndex selects a cell of the row returned by get, so only indexes 0 to
	 * 127 can be expressed; a null lookup result gives null instead of an empty array.
	 */
	public Object[] get ( Object[] keyValues, byte[] columnsIndex ) throws IWException{
		Object [] tmpObj = this.get(keyValues);
		if ( tmpObj == null )
			return null;
		else {
			Object [] retObj = new Object[columnsIndex.length];
			for ( int x=0; x < columnsIndex.length; x++ ) {
				retObj[x]= tmpObj[ columnsIndex[x] ];
			}
			return retObj;
		}
	}

	@Override
	public Object [][] multipleGet (Object[][] keysArray) throws IWException {
		// Preparo la struttura di supporto e ne controllo la validità
		String idm = "PortfolioDataTable.multipleGet(Object[][]) - ";
		if( isLoggingDebug() )
			MilevoLog.logDebug(this, idm+" params are " + ServerUtil.parseObject(keysArray) );
		if ( keysArray == null ) {
			MilevoLog.logWarning(this, idm+" Object array passed as parameter is null ");
			return null;
		}
		
		// Only the position ids are collected, in key order, so the whole batch needs a single
		// agent call.
		Number [] param = new Number[keysArray.length];
		for ( int x = 0; x < keysArray.length; x++ ){
			if(keysArray[x]==null){
				MilevoLog.logError(this,idm+"Input parameter array at element "+x+"is null");
				throw new IWException(idm+"Input parameter array at element "+x+" is null",111000);
			}
			if (keysArray[x].length!=3){
				MilevoLog.logError(this,idm+"Number input parameters at element "+x+" is not valid. We need 3 parameters but we find "+keysArray[x].length+" parameters");
				throw new IWException(idm+"Number input parameters at element "+x+"is not valid. We need 3 parameters but we find "+keysArray[x].length+" parameters", 111000);
			}
			if (keysArray[x][0]==null){
				MilevoLog.logError(this,idm+"customerId input parameter at element "+x+" is null");
				throw new IWException(idm+"customerId input parameter at element "+x+" is null",111000);
			}
			if (keysArray[x][1]==null){
				MilevoLog.logError(this,idm+"portfolioId input parameter at element "+x+" is null");
				throw new IWException(idm+"portfolioId input parameter at element "+x+" is null",111000);
			}
			if (keysArray[x][2]==null){
				MilevoLog.logError(this,idm+"positionId input parameter at element "+x+" is null");
				throw new IWException(idm+"positionId input parameter at element "+x+" is null",111000);
			}
			// provo con un cast
			if (!Number.class.isAssignableFrom(keysArray[x][2].getClass())){
				MilevoLog.logError(this,idm+"positionId input parameter at element "+x+" is not a Number");
				throw new IWException(idm+"positionId input parameter at element "+x+" is not a Number",111000);
			} else {
				param[x] = (Number) keysArray[x][2];
			}
		}
		
		// Row x of the reply is later paired with key x by position, so the agent's order decides
		// which customer and portfolio ids each row receives.
		Object [] resultIncomplete = portfolioAgent.getPositionsInfo(param);
		if( resultIncomplete == null || resultIncomplete.length == 0 ){
			if( isLoggingDebug() )
				MilevoLog.logDebug(this,idm+"result from db is null. Input Parameters is "+ServerUtil.parseObject(param));
			return null;
		} else {
			// Fewer rows than keys fails the whole batch; more rows takes the de-duplicating
			// branch; equal counts map one to one.
			if( resultIncomplete.length < keysArray.length ){
				MilevoLog.logError(this, idm+"Result number rows( "+resultIncomplete.length+" ) are less than params ( "+keysArray.length+" ) ");
				throw new IWException( idm+"Result number rows( "+resultIncomplete.length+" ) are less than number params ( "+keysArray.length+" ) ", 111000);
			}
			else if( resultIncomplete.length > keysArray.length) {
				// Devo smundare
				MilevoLog.logDebug(this,idm+" We need to smash the values because result.length is "+resultIncomplete.length+" and number param keys are "+keysArray.length );
				Object [][] retObj = new Object[keysArray.length][];
				Hashtable keys = new Hashtable();
				for ( int x=0; x<keysArray.length; x++ ){
					// The List gives value equality over portfolioId and positionId; customerId is
					// not part of it. For keys (c1,p1,7) and (c2,p1,7), retObj[1] stays null.
					// Dictionaries are read at the key's own index, so agent rows beyond
					// keysArray.length are never used.
					Object key = Arrays.asList(keysArray[x][1], keysArray[x][2]);
					if ( !keys.containsKey(key)){	// Combinazione id Portfolio e id Posizione univoca
						OrderedDictionary dictionaryIncomplete = (OrderedDictionary) resultIncomplete[x] ;
						Object [] tmpObj = new Object[realIdxForClient.length+2];
						tmpObj[0] = keysArray[x][0];
						tmpObj[1] = keysArray[x][1];
						retObj[x] = mapObjectArrayToDataTable( mappingOrderedDictionaryToObject (dictionaryIncomplete,tmpObj,2) ) ;
						keys.put(key,"");
					}
				}
				MilevoLog.logDebug(this, idm+" Smash values result are "+ServerUtil.parseObject( retObj ));
				return retObj;
			} else {
				//There is no need to do smashing but it's necessary to do flattening.
				Object [][] retObj = new Object[resultIncomplete.length][];
				for ( int x=0; x<resultIncomplete.length; x++ ){
					OrderedDictionary dictionaryIncomplete = (OrderedDictionary) resultIncomplete[x] ;
					Object [] tmpObj = new Object[realIdxForClient.length+2];
					tmpObj[0] = keysArray[x][0];
					tmpObj[1] = keysArray[x][1];
					retObj[x] = mapObjectArrayToDataTable( mappingOrderedDictionaryToObject (dictionaryIncomplete,tmpObj,2) ) ;
				}
				return retObj;
			}
		} //-> end of else

	}

	protected Object[] mappingOrderedDictionaryToObject( OrderedDictionary dictionaryIncomplete,
			Object[] result, int shift ) throws IWException {
		String idm = "PortfolioDataTable.mappingOrderedDictionaryToObject(OrderedDictionary,Object[],int) - ";
		// A null dictionary throws, so one null agent row aborts a whole multipleGet batch.
		if ( dictionaryIncomplete == null ) {
			MilevoLog.logWarning(this,  idm+"OrderedDictionary passed as parameter is null");
			throw new IWException(  idm+"OrderedDictionary passed as parameter is null", 111000 );
		}
		// An index at or beyond the dictionary size leaves its cell as it was and is only logged.
		// With realIdxForClient {0,5} and a 3-entry dictionary, result[2] is filled and result[3]
		// stays null.
		for ( int x=0; x < realIdxForClient.length;x++){
			if ( realIdxForClient[x]< dictionaryIncomplete.size() ){
				if( isLoggingDebug() )
					MilevoLog.logDebug( this, idm+"value for real idx "+realIdxForClient[x]+" is "+dictionaryIncomplete.elementAt(realIdxForClient[x]) );
				result[x+shift] = dictionaryIncomplete.elementAt(realIdxForClient[x]);
			} else {
				if( isLoggingDebug() )
					MilevoLog.logDebug( this,  idm+" Different size from Object and related OrderDictionary "+realIdxForClient[x]+">="+dictionaryIncomplete.size() );
			}
		}
		// The same array passed in is filled in place and returned, so callers can chain it
		// straight into mapObjectArrayToDataTable.
		return result;
	}

}

/*
 * Serves instrument master data to the server. It converts between instrument ids, symbols, RICs
 * and codes through relational views, returns decode tables and reference lists, and runs stored
 * procedures for searches and paged listings. View lookups call rvwGenericCall with a view name,
 * an optional named query and its arguments. Procedure calls fetch a procedure name from
 * getProcedureMap by a fixed key, run executeProcedure, pass the outputs to checkProcedureError
 * and then read positional outputs. View names, the ARRAY descriptor, maxRows and the row limit
 * come in through setters and must be set before the calls that use them; several decode tables
 * and CW expiry dates are kept in fields after a load that returns data.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import oracle.sql.ARRAY;

/**
 * Fulfils getAnag of AbstractAnagAgent by delegating to getStockInfos. Procedure execution, date
 * conversion and ARRAY creation are reached through super, and view queries through
 * rvwGenericCall.
 */
public class StockAnagAgent extends BaseAgent implements AbstractAnagAgent
{
	/**
	 * Database array type name that getStockInfos passes to createArrayParameter. Whenever that
	 * call returns null, getStockInfos throws an IWException that names this descriptor and the
	 * keys.
	 */
	private String arrayDescriptorString;
	public void setArrayDescriptorString(String IN_arrayDescriptorString)
	{
		arrayDescriptorString = IN_arrayDescriptorString;
	}
	
	public String getArrayDescriptorString()
	{
		return arrayDescriptorString;
	}
	
	
	/**
	 * Keys into getProcedureMap(). Each procedure-backed method casts the mapped value to String
	 * and uses it as the procedure name, so every key a method uses must be present in the
	 * configured map.
	 */
	private final String stockAnagProcedureKey = "STOCKANAG";
	private final String stockAnagMiniProcedureKey = "STOCKANAGMINI";
	private final String searchAnagProcedureKey = "SEARCHANAG";
	private final String searchTurboOptionsAnagProcedureKey = "TURBO_OPTION";
	private final String searchOptionsAnagProcedureKey = "OPTION_FINDER";
	private final String searchExpiryDateTurboCwAnagProcedureKey = "EXPIRYDATE_TURBO_CW";
	private final String searchTurboCWAnagProcedureKey = "TURBO_CW";
	private final String giroTitoliMarkets = "GIRTIT_MKT";
	private final String conflittoInteressiKey = "CONFLINT";
	private final String bailInKey = "BAILIN";
	private final String priipsKey = "PRIIPS"; 
	private final String priipsDerKey = "PRIIPS_DER";
	private final String noPriipsKey = "NO_PRIIPS";
	private final String verificaPriips = "VERIFICA_PRIIPS";
	private final String bestMktKey = "BEST_MKT";
	private final String getCountCiBiPriipsKey = "COUNT_CI_BI_PRIIPS";
	
	/**
	 * Injected view names, passed unchanged to rvwGenericCall, so each must be set before the
	 * methods that read it. stockAnagRelationalViewName serves the symbol, RIC and instrument-id
	 * lookups; instrumentIdRelationalViewName serves only the code lookup.
	 */
	private String stockAnagRelationalViewName;
	private String instrumentIdRelationalViewName;
	private String decodeBestWorstRWName ;
	private String decodeTickRWName ;
	private String decodeTickMifidRWName  ;
	private String segmentSectorPhaseName ;
	private String marketsTimeRWName;
	private String marketsGmtWName;
	private String exceptionTickRWName;
	
	/**
	 * Fixed view names used by the one-line list getters through getRVWList. Unlike the injected
	 * names above, no setter can change them.
	 */
	private final String MARKETS_PLACES_RVW_NAME = "MarketsPlacesRVW";
	private final String INTRUMENTS_TYPES_RVW_NAME = "IntrumentsTypesRVW";
	private final String INTRUMENTS_SUBTYPES_RVW_NAME = "IntrumentsSubTypesRVW";
	private final String UNDERLYINGS_RVW_NAME = "UnderlyingsRVW";
	private final String OPT_UNDERLYINGS_RVW_NAME = "OptUnderlyingsRVW";
	private final String MCW_UNDERLYINGS_RVW_NAME = "McwUnderlyingsRVW";
	private final String TURBOMCW_UNDERLYINGS_RVW_NAME = "TurboMcwUnderlyingsRVW";
	private final String MARKET_DELAY_RVW_NAME = "MarketsDelayRVW";
	private final String MARKET_SCALPER_RVW_NAME = "MarketsScalperRVW";
	private final String MARKET_S_CASH_RVW_NAME = "MarketsSCashRVW";
	private final String MARKET_S_FUTURE_RVW_NAME = "MarketsSFutureRVW";
	private final String FUT_ITA_UNDERLYINGS_RVW_NAME = "FutItaUnderlyingsRVW";
	private final String FUT_OTHER_UNDERLYINGS_RVW_NAME = "FutOtherUnderlyingsRVW";
	private final String OBB_UNDERLYINGS_RVW_NAME = "ObbUnderlyingsRVW";
	private final String ISSUERS_RVW_NAME = "IssuersRVW";
	private final String MCW_ISSUERS_RVW_NAME = "McwIssuersRVW";
	private final String TURBOMCW_ISSUERS_RVW_NAME = "TurboMcwIssuersRVW";
	private final String FUT_OTHER_ISSUERS_RVW_NAME = "FutOtherIssuersRVW";
	private final String TRESURY_ISSUERS_RVW_NAME = "TresuryIssuersRVW";
	private final String OBB_ISSUERS_RVW_NAME = "ObbIssuersRVW";
	private final String MARKETS_RVW_NAME = "MarketsRVW";
	
	private final String UNDERLYINGS_ALLOWED_RVW_NAME = "UnderlyingsAllowedRVW";
	private final String CONTINUOS_RVW_NAME = "ContinuosRVW";
	
	private final String MARGINI_PANIERI_RVW_NAME = "MarginiPanieriRVW";
	
	/**
	 * Column keys read from the Dictionary rows that rvwGenericCall returns; the id lookups cast
	 * the value under one of these keys to String.
	 */
	private String rvwSymbolPropertyName = "symbol";	
	private String rvwInstrumentIdPropertyName = "instrumentId";	
	private String rvwRicPropertyName = "ric";
	private String rvwMarketsPropertyName = "id_markets";
	
	/**
	 * Upper bound on the row count that searchAnag accepts from its procedure. Defaults to 32768
	 * and can be replaced through setMaxNumOfARRAYRows.
	 */
	private int maxNumOfARRAYRows = 32768;
	/**
	 * Cache of CW expiry-date arrays keyed by underlying name, filled by
	 * searchExpiryDateCW(String). Nothing in this class removes or clears entries.
	 */
	private Hashtable expiryDateCW = new Hashtable();
	
	/**
	 * Page size sent to the paged procedures and used as the divisor in calculatePages. It starts
	 * at 0, so setMaxRows must give it a positive value before those calls.
	 */
	private int maxRows;
	/**
	 * With a limit of 0, a searchAnag count of 0 still returns null, but any count of 1 or more
	 * throws.
	 */
	public void setMaxNumOfARRAYRows(int IN_maxNum)
	{
		maxNumOfARRAYRows = IN_maxNum;
	}
	
	public int getMaxNumOfARRAYRows()
	{
		return maxNumOfARRAYRows;
	}
	
	/**
	 * Resolves a symbol through the bySymbol query of the stock view. No rows gives null, one row
	 * gives its instrumentId value, and more than one row is logged and thrown as IWException
	 * 111000. A null symbol is rejected with code 111001 before any query runs.
	 */
	public String getInstrumentIdFromSymbol(String symbol) throws IWException
	{
		String idm = "StockAnagAgent.getInstrumentIdFromSymbol(String) -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == Symbol: " + symbol);
		
		if(symbol == null)
		{
			MilevoLog.logError(this, idm + "symbol passed as parameter is null");
			throw new IWException(idm + "symbol passed as parameter is null", 111001);
		}
		
		String  result = null;
		
		try
		{
			Dictionary results[] = rvwGenericCall(stockAnagRelationalViewName, "bySymbol", new Object[]{symbol});

			if (results == null || results.length == 0)
				return null;

			if (results.length > 1 )
			{
				MilevoLog.logError(this, idm + "result contains too many rows");
				throw new IWException(idm + "result contains too many rows", 111000);
			}

			if (results.length == 1)	
				result = (String) results[0].get(rvwInstrumentIdPropertyName);
			
			return result;
		} catch (IWException ex)
		{
			// Rethrown as is, so the 111000 and 111001 codes set above keep their meaning. The
			// handler below wraps only other exceptions: it logs them and throws code 111000 with
			// this method's tag in front of the message.
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Queries instrumentIdRelationalViewName with byCodeRtk rather than the stock view. Unlike the
	 * symbol and RIC lookups, it takes the first row even when several come back, so duplicates
	 * never make it fail. A null code is rejected with 111001.
	 */
	public String getInstrumentIdFromCodeRtk(String codeRtk) throws IWException
	{
		String idm = "StockAnagAgent.getInstrumentIdFromCodeRtk(String) -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == CodeRtk: "  + codeRtk);
		
		if(codeRtk == null)
		{
			MilevoLog.logError(this, idm + "symbol passed as parameter is null");
			throw new IWException(idm + "symbol passed as parameter is null", 111001);
		}
		
		String result = null;

		try
		{
			Dictionary results[] = rvwGenericCall(instrumentIdRelationalViewName, "byCodeRtk", new Object[]{codeRtk});

			if (results == null || results.length == 0)
				return null;

			if (results.length > 0)
				result = (String) results[0].get(rvwInstrumentIdPropertyName);
			
			if (isLoggingDebug())
				MilevoLog.logDebug(this, idm + " == result: " + result);
			return result;
		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	/**
	 * Same single-row rule as getInstrumentIdFromSymbol, using the byRic query of the stock view:
	 * 0 rows gives null, 2 or more throw 111000.
	 */
	public String getInstrumentIdFromRic(String ric) throws IWException
	{
		String idm = "StockAnagAgent.getInstrumentIdFromRic(String) -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == Ric: " + ric);
		
		if(ric == null)
		{
			MilevoLog.logError(this, idm + "ric passed as parameter is null");
			throw new IWException(idm + "ric passed as parameter is null", 111001);
		}
		
		String result = null;
		
		try
		{
			Dictionary results[] = rvwGenericCall(stockAnagRelationalViewName, "byRic", new Object[]{ric});

			if (results == null || results.length == 0)
				return null;

			if (results.length > 1)
			{
				MilevoLog.logError(this, idm + "result contains too many rows");
				throw new IWException(idm + "result contains too many rows", 111000);
			}

			if (results.length == 1)	
				result = (String) results[0].get(rvwInstrumentIdPropertyName);
			
			return result;

		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	
	
	/**
	 * Reverse lookup through the byInstrumentId query of the stock view, returning the ric column
	 * of the single matching row.
	 */
	public String getRicFromInstrumentId(String instrumentId) throws IWException
	{
		String idm = "StockAnagAgent.getRicFromInstrumentId(String)" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == instrumentId: " + instrumentId);
		
		if(instrumentId == null)
		{
			MilevoLog.logError(this, idm + "instrumentId passed as parameter is null");
			throw new IWException(idm + "instrumentId passed as parameter is null", 111001);
		}
		
		String result = null;
		
		try
		{
			Dictionary results[] = rvwGenericCall(stockAnagRelationalViewName, "byInstrumentId", new Object[]{ instrumentId});

			if (results == null || results.length == 0)
				return null;

			// This plain Exception lands in the generic handler below, which logs it. Duplicates
			// therefore surface as IWException 111000 with the method tag followed by "Too many
			// rows".
			if (results.length > 1 )
				throw new Exception("Too many rows");

			if (results.length == 1)	
				result = (String) results[0].get(rvwRicPropertyName);
			
			return result;

		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}

	

	/**
	 * Runs the same byInstrumentId query with the same duplicate handling as
	 * getRicFromInstrumentId, but reads the symbol column.
	 */
	public String getSymbolFromInstrumentId(String instrumentId) throws IWException
	{
		String idm = "StockAnagAgent.getSymbolFromInstrumentId(String)" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " == instrumentId: " + instrumentId);
		
		if(instrumentId == null)
		{
			MilevoLog.logError(this, idm + "instrumentId passed as parameter is null");
			throw new IWException(idm + "instrumentId passed as parameter is null", 111001);
		}
		
		String result = null;
		
		try
		{
			Dictionary results[] = rvwGenericCall(stockAnagRelationalViewName, "byInstrumentId", new Object[]{instrumentId});

			if (results == null || results.length == 0)
				return null;

			if (results.length > 1 )
				throw new Exception("Too many rows");

			if (results.length == 1)	
				result = (String) results[0].get(rvwSymbolPropertyName);
			
			return result;
		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	
	public String getStockAnagRelationalViewName()
	{
		return stockAnagRelationalViewName;
	}

	public void setStockAnagRelationalViewName(String stockAnagRelationalViewName)
	{
		this.stockAnagRelationalViewName = stockAnagRelationalViewName;
	}
	
	
	/**
	 * Lazily filled copy of the whole decodeBestWorstRWName view. The getter hands this same array
	 * to every caller, so a caller that changes an element changes what later callers see.
	 */
	protected Dictionary[] statisticTreeComposition = null;
	
	public Dictionary[] getStatisticTreeComposition() throws IWException
	{
		String idm = "StockAnagAgent.getStastisticTreeComposition() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO decodeBestWorstRWName = " + decodeBestWorstRWName);
		
		// Only a result with rows is stored. When the view returns null or an empty array, null is
		// returned, the field stays null and the next call queries again.
		if (statisticTreeComposition == null)
		{
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(decodeBestWorstRWName);
				
				if (results == null || results.length == 0)
					return null;
				
				
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}

			
			
			statisticTreeComposition = results;
			
			return results;
		}
		else
		{
			return statisticTreeComposition;
		}
	}
	
	
	
	
	/**
	 * Cache for getDecodeTick over decodeTickRWName, with the same store-only-when-non-empty rule
	 * as statisticTreeComposition.
	 */
	protected Dictionary[] decodeTickComposition = null;
	
	public Dictionary[] getDecodeTick() throws IWException
	{
		String idm = "StockAnagAgent.getDecodeTick() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO decodeTickRWName = " + decodeTickRWName);
		
		if (decodeTickComposition == null)
		{
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(decodeTickRWName);
				
				if (results == null || results.length == 0)
					return null;
				
				
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}

			
			
			decodeTickComposition = results;
			
			return results;
		}
		else
		{
			return decodeTickComposition;
		}
	}
	
	
	
	
	/**
	 * Cache for getPhaseList, loaded from the byOrder query of segmentSectorPhaseName with a null
	 * argument array.
	 */
	protected Dictionary[] phaseListComposition = null;
	
	public Dictionary[] getPhaseList() throws IWException
	{
		String idm = "StockAnagAgent.getPhaseList() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO segmentSectorPhaseName = " + segmentSectorPhaseName);
		
		if (phaseListComposition == null)
		{
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(segmentSectorPhaseName, "byOrder", null);
				
				if (results == null || results.length == 0)
					return null;
				
				
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}

			
			
			phaseListComposition = results;
			
			return results;
		}
		else
		{
			return phaseListComposition;
		}
	}
	  
	
	
	
	/**
	 * Cache for getDecodeTickMifid over decodeTickMifidRWName, with the same
	 * store-only-when-non-empty rule.
	 */
	protected Dictionary[] decodeTickMifidComposition = null;
	
	public Dictionary[] getDecodeTickMifid() throws IWException
	{
		String idm = "StockAnagAgent.getDecodeTickMifid() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO segmentSectorPhaseName = " + decodeTickMifidRWName);

		
		if (decodeTickMifidComposition == null)
		{
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(decodeTickMifidRWName);
				
				if (results == null || results.length == 0)
					return null;
				
				
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}

			
			
			decodeTickMifidComposition = results;
			
			return results;
		}
		else
		{
			return decodeTickMifidComposition;
		}
	}
	
	
	
	
	public String getDecodeBestWorstRWName() {
		return decodeBestWorstRWName;
	}

	

	public void setDecodeBestWorstRWName(String decodeBestWorstRWName) {
		this.decodeBestWorstRWName = decodeBestWorstRWName;
	}

	/**
	 * Cache for getTickExceptions over exceptionTickRWName, with the same
	 * store-only-when-non-empty rule.
	 */
	protected Dictionary[] exceptionTickComposition = null;
	
	public Dictionary[] getTickExceptions() throws IWException
	{
		String idm = "StockAnagAgent.getTickExceptions -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO exceptionTickRWName = " + exceptionTickRWName);
		
		if (exceptionTickComposition == null)
		{
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(exceptionTickRWName);
				
				if (results == null || results.length == 0)
					return null;
				
				
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}

			
			
			exceptionTickComposition = results;
			
			return results;
		}
		else
		{
			return exceptionTickComposition;
		}
	}
	
	
	
	
	/**
	 * Not cached, unlike the decode getters: every call queries marketsGmtWName again, and an
	 * empty result still comes back as null.
	 */
	public Dictionary[] getMarketsGMT() throws IWException
	{
		String idm = "StockAnagAgent.getMarketsGMT() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO getMarketsGMT = " + marketsGmtWName);
		
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(marketsGmtWName);
				
				if (results == null || results.length == 0)
					return null;
				
				return results;
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}
	}
	
	/**
	 * Not cached, like getMarketsGMT; it reads marketsTimeRWName on every call and turns an empty
	 * result into null.
	 */
	public Dictionary[] getMarketsTimes() throws IWException
	{
		String idm = "StockAnagAgent.getMarketsTimes() -" ;
		
		if (isLoggingDebug())
			MilevoLog.logDebug(this, idm + " INIZIO getMarketsTimes = " + marketsTimeRWName);
		
			Dictionary results[] = null;
			
			try
			{
				results = rvwGenericCall(marketsTimeRWName);
				
				if (results == null || results.length == 0)
					return null;
				
				
				return results;
			} catch (IWException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				MilevoLog.logError(this, ex);
				throw new IWException(idm + ex.getMessage(), 111000, ex);
			}
	}
	
	
	
	
	/**
	 * Fetches one row of the best/worst view with the byStatisticId query and returns the whole
	 * Dictionary. It queries the view directly instead of searching the cached
	 * statisticTreeComposition. 0 rows gives null, 2 or more throw 111000, and a null id is
	 * rejected with 111001.
	 */
	public Dictionary getStatisticFromId(String  statisticId) throws IWException
	{
		
		String idm = "StockAnagAgent.getStatisticFromId(String)" ;
		
		if(isLoggingDebug())
			MilevoLog.logDebug(this, idm  + " == statisticId: " + statisticId);
		
		if(statisticId == null)
		{
			MilevoLog.logError(this, idm + "statisticId passed as parameter is null");
			throw new IWException(idm + "statisticId passed as parameter is null", 111001);
		}
		
		Dictionary result = null;

		
		try
		{
			Dictionary results[] = rvwGenericCall(decodeBestWorstRWName, "byStatisticId", new Object[]{ statisticId});

			if (results == null || results.length == 0)
				return null;

			if (results.length > 1 )
			{
				MilevoLog.logError(this, idm + "result contains too many rows");
				throw new IWException(idm + "result contains too many rows", 111000);
			}

			result =  results[0];
			
			return result; 
			
		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	
	
	
	
	/**
	 * Single-key wrapper: the key goes into a one-element array, so it follows exactly the
	 * getStockInfos path.
	 */
	public Object[] getStockInfo(Number IN_keyValue) throws IWException
	{
		return getStockInfos(new Number[] { IN_keyValue });
	}
	
	
	/**
	 * Interface entry point; it returns the same Object[] as getStockInfos for the same keys.
	 */
	@Override
	public Object[] getAnag(Number[] IN_keyValues) throws IWException
	{
		return getStockInfos(IN_keyValues);
	}
	
	
	/**
	 * Sends all keys in one procedure call by wrapping them in an Oracle ARRAY built with
	 * arrayDescriptorString. The ARRAY is the only input to the STOCKANAG procedure. After
	 * checkProcedureError, output 0 is returned cast to Object[], or null when the procedure
	 * leaves it null.
	 */
	public Object[] getStockInfos(Number[] IN_keyValues) throws IWException
	{
		String idm = "StockAnagAgent.getStockInfos(String) -" ;
		if (isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_keyValues));
		
		try
		{	
			ARRAY arr = super.createArrayParameter(IN_keyValues, arrayDescriptorString);
			if(arr == null)
			{
				MilevoLog.logError(this, idm + "No ARRAY created - params are " + ServerUtil.parseObject(IN_keyValues) +  " - arrayDescriptorString is " + arrayDescriptorString);
				throw new IWException("No ARRAY created - params are " + ServerUtil.parseObject(IN_keyValues) +  " - arrayDescriptorString is " + arrayDescriptorString, 111000);
			}
			MilevoLog.logDebug(this, "ToJDBC " + arr.toJdbc().toString());
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(stockAnagProcedureKey), new Object[] { arr });
			checkProcedureError(outputParameters, this);
			if(outputParameters[0] == null) return null;
			
			return((Object[])outputParameters[0]);

		}
		catch(IWException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}
	}
	
	
	
	/**
	 * Public string constants "1" and "0". getStockanagMini forwards its flag_all argument to the
	 * procedure as given and never compares it with them.
	 */
	public static String RELOAD_ALL    = "1";
    public static String RELOAD_UPDATE = "0";
	
	/**
	 * Runs the STOCKANAGMINI procedure with marketId and then flag_all, and returns output 0 as
	 * Dictionary rows, or null. Unexpected exceptions are printed, logged and rethrown as
	 * IWException 111000 with a fixed message and no method tag.
	 */
	public Dictionary[] getStockanagMini(String marketId, String flag_all) throws IWException
	{
		String idm = "StockAnagAgent.getStockanagMini - ";
		Hashtable retVal = new Hashtable();
		
		MilevoLog.logDebug(this, idm + "parametri in ingresso alla method: " + marketId);
		
		try
		{	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(stockAnagMiniProcedureKey),
					new Object[] {marketId, flag_all}
					);

			checkProcedureError(outputParameters);

			if(outputParameters[0] == null) return null;
			
			Dictionary[] result = ((Dictionary[])outputParameters[0]);

			return result;

		}
		catch(IWException iwe)
		{
			throw iwe;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
			
		}
	}
	
	
	
	
	/**
	 * Builds the procedure's positional argument list. IN_name comes before IN_shortName, the
	 * reverse of this signature, and the expiry Date is turned into a timestamp through
	 * convertDateToTimestamp.
	 */
	public String[] searchAnag(String IN_shortName, String IN_name, String IN_place,
			                   String IN_type, String IN_subType, Date IN_expiry,
			                   String IN_issuer, String IN_underlying, String IN_isincode, String IN_alphacode) throws IWException
	{
		return searchAnag(new Object[] {IN_name, IN_shortName, IN_place, IN_type, IN_subType, super.convertDateToTimestamp(IN_expiry), IN_issuer,
										IN_underlying, IN_isincode, IN_alphacode});
	}
	

	/**
	 * Output 0 is read as a row count and output 1 as the result array. The count is checked
	 * first: above maxNumOfARRAYRows the call throws, exactly 0 returns null, and only then is
	 * output 1 converted. With the default limit, a count of 40000 throws while 32768 passes.
	 * There is no try block, so exceptions from executeProcedure reach the caller unwrapped.
	 */
	public String[] searchAnag(Object[] IN_param) throws IWException
	{
		String idm = "StockAnagAgent.searchAnag(Object[]) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));

		Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(searchAnagProcedureKey), IN_param);
		checkProcedureError(outputParameters, this);
		
		if(((Number)outputParameters[0]).intValue() > maxNumOfARRAYRows)
		{
			MilevoLog.logError(this,  "Number of rows ARRAY is upper than fixed limit");
			throw new IWException("Number of rows ARRAY is upper than fixed limit");
		}
		
		if(((Number)outputParameters[0]).intValue() == 0) return null;
		
		if(outputParameters[1] == null) return null;
		
		String[] result =  convert_To_JavaArrayString((Object[])outputParameters[1]);
		
		return result;
	}
	
	

	
	/**
	 * Positional order is short name, then the lower and upper strike bounds.
	 */
	public String[][] searchOptionAnag(String IN_shortName, Number IN_fromStrike, Number IN_toStrike) throws IWException
	{
		return searchOptionAnag(new Object[] {IN_shortName, IN_fromStrike, IN_toStrike});
	}
	
	
	/**
	 * Runs the TURBO_OPTION procedure, which yields four outputs. If any one of them is null the
	 * whole answer is null; otherwise result[i] is output i converted to String[]. As in
	 * searchAnag, exceptions propagate without wrapping.
	 */
	public String[][] searchOptionAnag(Object[] IN_param) throws IWException
	{
		String idm = "StockAnagAgent.searchOptionAnag(Object[]) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));
		

		
		Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(searchTurboOptionsAnagProcedureKey), IN_param);
		checkProcedureError(outputParameters, this);
		
		if(outputParameters[0] == null ||
		   outputParameters[1] == null || 
		   outputParameters[2] == null || 
		   outputParameters[3] == null) return null;
		
		String[][] result =  new String[4][];
		
		result[0] = convert_To_JavaArrayString((Object[])outputParameters[0]);
		result[1] = convert_To_JavaArrayString((Object[])outputParameters[1]);
		result[2] = convert_To_JavaArrayString((Object[])outputParameters[2]);
		result[3] = convert_To_JavaArrayString((Object[])outputParameters[3]);

		return result;
	}
	
	
	/**
	 * Positional order is instrument id, lower and upper strike bounds, type and expiry type.
	 */
	public String[][] searchEngineOptionAnag(String IN_instrumentId, Number IN_fromStrike, Number IN_toStrike, String IN_type, String IN_expiry_type) throws IWException
	{
		return searchEngineOptionAnag(new Object[] {IN_instrumentId, IN_fromStrike, IN_toStrike, IN_type, IN_expiry_type});
	}
	
	
	/**
	 * Copies twelve outputs of the OPTION_FINDER procedure into result[0] to result[11] in index
	 * order. Unlike searchOptionAnag, there is no null check here, so every output goes to
	 * convert_To_JavaArrayString as it arrives.
	 */
	public String[][] searchEngineOptionAnag(Object[] IN_param) throws IWException
	{
		String idm = "StockAnagAgent.searchEngineOptionAnag(Object[]) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));
		
		Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(searchOptionsAnagProcedureKey), IN_param);
		checkProcedureError(outputParameters, this);
		
		String[][] result =  new String[12][];
		
		result[0] = convert_To_JavaArrayString((Object[])outputParameters[0]);
		result[1] = convert_To_JavaArrayString((Object[])outputParameters[1]);
		result[2] = convert_To_JavaArrayString((Object[])outputParameters[2]);
		result[3] = convert_To_JavaArrayString((Object[])outputParameters[3]);
		result[4] = convert_To_JavaArrayString((Object[])outputParameters[4]);
		result[5] = convert_To_JavaArrayString((Object[])outputParameters[5]);
		result[6] = convert_To_JavaArrayString((Object[])outputParameters[6]);
		result[7] = convert_To_JavaArrayString((Object[])outputParameters[7]);
		result[8] = convert_To_JavaArrayString((Object[])outputParameters[8]);
		result[9] = convert_To_JavaArrayString((Object[])outputParameters[9]);
		result[10] = convert_To_JavaArrayString((Object[])outputParameters[10]);
		result[11] = convert_To_JavaArrayString((Object[])outputParameters[11]);
		
		return result;
	}
	
	
	/**
	 * Answers from expiryDateCW when the name is present; otherwise it runs the procedure and
	 * stores the answer if it is not null. A null answer is not stored, so that underlying is
	 * queried again next time. Hashtable rejects null keys, so a null name throws
	 * NullPointerException at the first get.
	 */
	public String[] searchExpiryDateCW(String IN_und_name) throws IWException
	{
		String[] results = (String[])expiryDateCW.get(IN_und_name);
		
		if(results == null)
		{
			results = searchExpiryDateCW(new Object[] {IN_und_name});
			
			if(results != null) expiryDateCW.put(IN_und_name, results);
		}
		
		
		return results;
	}
	

	/**
	 * Uncached procedure call under EXPIRYDATE_TURBO_CW; it returns output 0 converted to
	 * String[].
	 */
	public String[] searchExpiryDateCW(Object[] IN_param) throws IWException
	{
		String idm = "StockAnagAgent.searchExpiryDateCW(Object[]) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));
		
		Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(searchExpiryDateTurboCwAnagProcedureKey), IN_param);
		checkProcedureError(outputParameters, this);	
		
		return convert_To_JavaArrayString((Object[])outputParameters[0]);
	}
	

	/**
	 * Positional order is underlying, issuer, strike from and to, then expiry from and to. The
	 * expiry bounds travel as strings, not converted dates.
	 */
	public String[] searchCWAnag(String IN_und_name, String IN_issuer, Number in_strike_from, Number in_strike_to,
						         String in_expiry_from, String in_expiry_to) throws IWException
	{
		return searchCWAnag(new Object[] {IN_und_name, IN_issuer, in_strike_from, in_strike_to, in_expiry_from, in_expiry_to});
	}
	
	
	/**
	 * Runs the TURBO_CW procedure and returns only output 0 converted to String[]; exceptions
	 * propagate without wrapping.
	 */
	public String[] searchCWAnag(Object[] IN_param) throws IWException
	{
		String idm = "StockAnagAgent.searchCWAnag(Object[]) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(IN_param));

		Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(searchTurboCWAnagProcedureKey), IN_param);
		checkProcedureError(outputParameters, this);
		
		return convert_To_JavaArrayString((Object[])outputParameters[0]);
	}
	
	/**
	 * Each list getter from here on passes one fixed view name to getRVWList and returns its rows
	 * unchanged; none of them is cached.
	 */
	public Dictionary[] getContinuosList() throws IWException
	{
		return getRVWList(CONTINUOS_RVW_NAME);
	}
	
	
	public Dictionary[] getMarketsPlacesList() throws IWException
	{
		return getRVWList(MARKETS_PLACES_RVW_NAME);
	}
	
	
	public Dictionary[] getMarketsList() throws IWException
	{
		return getRVWList(MARKETS_RVW_NAME);
	}
	
	
	public Dictionary[] getIntrumentsTypesList() throws IWException
	{
		return getRVWList(INTRUMENTS_TYPES_RVW_NAME);
	}
	
	
	public Dictionary[] getIntrumentsSubTypesList() throws IWException
	{
		return getRVWList(INTRUMENTS_SUBTYPES_RVW_NAME);
	}
	
	
	
	public Dictionary[] getUnderlyingsList() throws IWException
	{
		return getRVWList(UNDERLYINGS_RVW_NAME);
	}
	
	
	public Dictionary[] getOptionsUnderlyingsList() throws IWException
	{
		return getRVWList(OPT_UNDERLYINGS_RVW_NAME);
	}
	
	
	public Dictionary[] getCoveredWarrantUnderlyingsList() throws IWException
	{
		return getRVWList(MCW_UNDERLYINGS_RVW_NAME);
	}
	
	public Dictionary[] getCoveredWarrantUnderlyingsTurboList() throws IWException
	{
		return getRVWList(TURBOMCW_UNDERLYINGS_RVW_NAME);
	}
	
	
	
	public Dictionary[] getFutItaUnderlyingsList() throws IWException
	{
		return getRVWList(FUT_ITA_UNDERLYINGS_RVW_NAME);
	}
	
	
	public Dictionary[] getFutOtherUnderlyingsList() throws IWException
	{
		return getRVWList(FUT_OTHER_UNDERLYINGS_RVW_NAME);
	}
	
	
	public Dictionary[] getObbUnderlyingsList() throws IWException
	{
		return getRVWList(OBB_UNDERLYINGS_RVW_NAME);
	}
	
	
	public Dictionary[] getIssuersList() throws IWException
	{
		return getRVWList(ISSUERS_RVW_NAME);
	}
	
	
	public Dictionary[] getCoveredWarrantIssuersList() throws IWException
	{
		return getRVWList(MCW_ISSUERS_RVW_NAME);
	}
	
	
	public Dictionary[] getCoveredWarrantIssuersTurboList() throws IWException
	{
		return getRVWList(TURBOMCW_ISSUERS_RVW_NAME);
	}
	
	
	public Dictionary[] getFutOtherIssuersList() throws IWException
	{
		return getRVWList(FUT_OTHER_ISSUERS_RVW_NAME);
	}
	
	
	public Dictionary[] getTresuryIssuersList() throws IWException
	{
		return getRVWList(TRESURY_ISSUERS_RVW_NAME);
	}
	
	
	public Dictionary[] getObbIssuersList() throws IWException
	{
		return getRVWList(OBB_ISSUERS_RVW_NAME);
	}
	
	public Dictionary[] getUnderlyingsAllowedList() throws IWException
	{
		return getRVWList(UNDERLYINGS_ALLOWED_RVW_NAME);
	}
	
	
	
	public Dictionary[] getMarketsDelayList() throws IWException
	{
		return getRVWList(MARKET_DELAY_RVW_NAME);
	}
	
	
	public Dictionary[] getMarketsScalperList() throws IWException
	{
		return getRVWList(MARKET_SCALPER_RVW_NAME);
	}
	
	
	public Dictionary[] getMarketsSCashList() throws IWException
	{
		return getRVWList(MARKET_S_CASH_RVW_NAME);
	}
	
	public Dictionary[] getMarketsSFutureList() throws IWException
	{
		return getRVWList(MARKET_S_FUTURE_RVW_NAME);
	}
	
	
	
	
	public Dictionary[] getMarginiPanieri() throws IWException
	{
		return getRVWList(MARGINI_PANIERI_RVW_NAME);
	}
	
	
	
	
	/**
	 * Returns whatever rvwGenericCall gives, without turning an empty array into null as the other
	 * view lookups do. Only exceptions other than IWException are logged and wrapped as code
	 * 111000.
	 */
	protected Dictionary[] getRVWList(String rvwName) throws IWException
	{
		String idm = "StockAnagAgent.getRVWList(String) - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " param is " + rvwName);
		
		try
		{
			return rvwGenericCall(rvwName);
			
		} catch (IWException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			MilevoLog.logError(this, ex);
			throw new IWException(idm + ex.getMessage(), 111000, ex);
		}

	}

	public String getInstrumentIdRelationalViewName() {
		return instrumentIdRelationalViewName;
	}

	public void setInstrumentIdRelationalViewName(
			String instrumentIdRelationalViewName) {
		this.instrumentIdRelationalViewName = instrumentIdRelationalViewName;
	}

	public String getDecodeTickRWName() {
		return decodeTickRWName;
	}

	public void setDecodeTickRWName(String decodeTickRWName) {
		this.decodeTickRWName = decodeTickRWName;
	}

	public String getDecodeTickMifidRWName() {
		return decodeTickMifidRWName;
	}

	public void setDecodeTickMifidRWName(String decodeTickMifidRWName) {
		this.decodeTickMifidRWName = decodeTickMifidRWName;
	}

	public String getSegmentSectorPhaseName() {
		return segmentSectorPhaseName;
	}

	public void setSegmentSectorPhaseName(String value) {
		segmentSectorPhaseName = value;
	}

	public String getExceptionTickRWName() {
		return exceptionTickRWName;
	}

	public void setExceptionTickRWName(String exceptionTickRWName) {
		this.exceptionTickRWName = exceptionTickRWName;
	}
	
	
	/*****Giro Titoli*****/
	public String[] getMarketsGiroTitoliById(String customerId, String instrumentId) throws IWException {
		// Passes customerId and then instrumentId to the GIRTIT_MKT procedure, and returns output
		// 0 as String[], or null when that output is null. The converted array is logged when
		// debug logging is on.
		String idm = "StockAnagAgent.getMarketsGiroTitoliById - " ;
		
		if(isLoggingDebug()) MilevoLog.logDebug(this, idm + "parametri in ingresso instrumentId : " + instrumentId);
		try{	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(giroTitoliMarkets),
					new Object[] { customerId,instrumentId});
			checkProcedureError(outputParameters);
			
			if(outputParameters[0] == null) return null;

			String result[] = convert_To_JavaArrayString((Object[])outputParameters[0]);
			
			if(isLoggingDebug()) MilevoLog.logDebug(this, idm + " result : " + DataTools.arrayToString(result));
			
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	public String getMarketsTimeRWName() {
		return marketsTimeRWName;
	}

	public void setMarketsTimeRWName(String marketsTimeRWName) {
		this.marketsTimeRWName = marketsTimeRWName;
	}

	public String getMarketsGmtWName() {
		return marketsGmtWName;
	}

	public void setMarketsGmtWName(String marketsGmtWName) {
		this.marketsGmtWName = marketsGmtWName;
	}

	/**
	 * Paged listing: customerId, isincode, pageNum and maxRows (as a BigDecimal) go to the
	 * CONFLINT procedure in that order, and output 0 comes back as Dictionary rows. getBailIn,
	 * getPriips, getBestMkt and getNoPriips follow the same pattern with their own keys.
	 */
	public Dictionary[] getConflittoInteresse(String customerId, String isincode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getConflittoInteresse - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + "  isincode = " + isincode
					+ ",  pageNum = " + pageNum + ",  maxRows= "  + maxRows );
		}
		try {	
			// maxRows is sent on every call, so setMaxRows must already have run. The same value
			// drives calculatePages in getCountCiBiPriips, so page counts there match the page
			// size used here.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(conflittoInteressiKey),
					new Object[] {customerId, isincode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) return null;
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * Same paged call as getConflittoInteresse, run under the BAILIN key.
	 */
	public Dictionary[] getBailIn(String customerId, String isincode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getBailIn - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + "  isincode = " + isincode
					+ ",  pageNum = " + pageNum + ",  maxRows =" + maxRows);
		}
		try {	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(bailInKey),
					new Object[] { customerId, isincode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) return null;
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	
	/**
	 * Same paged call as getConflittoInteresse, run under the PRIIPS key.
	 */
	public Dictionary[] getPriips(String customerId, String isincode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getPriips - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + ",  isincode = " + isincode
					+ ",  pageNum = " + pageNum + ",  maxRows = " + maxRows);
		}
		try { 
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(priipsKey),
					new Object[] { customerId, isincode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) return null;
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	
	
	/**
	 * Same paged call as getPriips under PRIIPS_DER, with alphacode inserted between isincode and
	 * pageNum, giving five arguments.
	 */
	public Dictionary[] getPriipsDer(String customerId, String isincode, String alphacode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getPriips - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + ",  isincode = " + isincode
					+ ",  alphacode = " + alphacode + ",  pageNum = " + pageNum + ", maxRows = " + maxRows);
		}
		try {	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(priipsDerKey),
					new Object[] { customerId, isincode, alphacode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) return null;
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	
	/**
	 * Same paged call under BEST_MKT. Unexpected exceptions are logged and wrapped but not printed
	 * to the console, unlike its siblings.
	 */
	public Dictionary[] getBestMkt(String customerId, String isincode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getBestMkt - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + "  isincode = " + isincode
					+ ",  pageNum = " + pageNum + ",   maxRows = " + maxRows);
		}
		try {	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(bestMktKey),
					new Object[] { customerId, isincode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) return null;
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	


	/**
	 * Runs COUNT_CI_BI_PRIIPS for one customer and converts outputs 0 to 5 into page counts,
	 * stored under NUM_CI, NUM_BI, NUM_PRIIPS, NUM_NO_PRIIPS, NUM_PRIIPS_DER and NUM_MKT_BEST in
	 * that order. For example, with maxRows 20 a count of 45 is stored as 3 and a null count as 1.
	 */
	public Hashtable getCountCiBiPriips(String customerId) throws IWException {
		Hashtable retVal = new Hashtable();
		try {
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(getCountCiBiPriipsKey),
					new Object[] { customerId});
			checkProcedureError(outputParameters);
			
			// Each output is cast to Number. A non-numeric output fails here with
			// ClassCastException, and a maxRows of 0 makes calculatePages divide by zero; both are
			// wrapped as IWException 111000.
			Number pagCi = calculatePages((Number)outputParameters[0]);
			Number pagBi = calculatePages((Number)outputParameters[1]);
			Number pagPriips = calculatePages((Number)outputParameters[2]);
			Number pagNoPriips = calculatePages((Number)outputParameters[3]);
			Number pagPriipsDer = calculatePages((Number)outputParameters[4]);
			Number pagMktBest = calculatePages((Number)outputParameters[5]);
			
			retVal.put("NUM_CI", pagCi);
			retVal.put("NUM_BI", pagBi);
			retVal.put("NUM_PRIIPS", pagPriips);
			retVal.put("NUM_NO_PRIIPS", pagNoPriips);
			retVal.put("NUM_PRIIPS_DER", pagPriipsDer);
			retVal.put("NUM_MKT_BEST", pagMktBest);
			return retVal;	
		}
		catch(IWException iwe){ 
			throw iwe; 
		}
		catch(Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	
	// number of pages of maxRows rows needed for the given elements; 1 when unknown
	private int calculatePages(Number elements) {
		// Starting at 1 is what makes a null count report one page; the branch below replaces it
		// whenever a count exists.
		int pag=1;
		int resto=0;
		if(elements!=null) {
			// Ceiling division. With maxRows 20, 45 gives 45/20 = 2 with remainder 5, so 3 pages;
			// 40 gives exactly 2; a count of 0 gives 0 pages, not 1.
			pag=elements.intValue()/maxRows;
			resto=elements.intValue()%maxRows;
			if(resto>0) pag++;
		}
		return pag;
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Also the divisor in calculatePages, so a value of 0 makes getCountCiBiPriips fail as soon as
	 * any count is non-null.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * Same paged call as getPriips under NO_PRIIPS. It also logs an error line when output 0 is
	 * null, and logs IWExceptions before rethrowing them.
	 */
	public Dictionary[] getNoPriips(String customerId, String isincode, Number pageNum) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.getNoPriips - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: customerId = " + customerId + ",  isincode = " + isincode
					+ ",  pageNum = " + pageNum + ",  maxRows = " + maxRows);
		}
		try {	
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(noPriipsKey),
					new Object[] { customerId, isincode, pageNum, new BigDecimal(maxRows)});
			checkProcedureError(outputParameters);
			if(outputParameters[0] == null) {
				MilevoLog.logError(this, "getNoPriips - outputParameters[0] == null ");
				return null;
			}
			Dictionary[] result = ((Dictionary[])outputParameters[0]);
			return result;
		}
		catch(IWException iwe){ 
			MilevoLog.logError(this, "getNoPriips - IWException:" + iwe);
			throw iwe; 
		}
		catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, "getNoPriips - generic Exception:" + ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * Returns a Boolean from codiceTab and flgDeriv alone, with no procedure call. COD_TAB_E gives
	 * TRUE and COD_TAB_N gives FALSE whatever flgDeriv is. COD_TAB_I, any other code, or a null
	 * code gives TRUE only when flgDeriv equals FLAG_S. isincode is only logged, and every
	 * comparison checks for null first.
	 */
	public Boolean verificaPriips(String isincode, String codiceTab, String flgDeriv) throws IWException {
		if(isLoggingDebug()) {
			String idm = "StockAnagAgent.verificaPriips - ";
			MilevoLog.logDebug(this, idm + "parametri in ingresso al method: isincode = " + isincode
					+ ",  maxRows = " + maxRows);
		}
		try {
			if(codiceTab!=null && codiceTab.equals(FideuramUtil.COD_TAB_E))
				return Boolean.TRUE;
			else if(codiceTab!=null && codiceTab.equals(FideuramUtil.COD_TAB_N))
				return Boolean.FALSE;
			else if(codiceTab!=null && codiceTab.equals(FideuramUtil.COD_TAB_I)) {
				if(flgDeriv!=null && flgDeriv.equals(FideuramUtil.FLAG_S)) return Boolean.TRUE;
			}
			else if(flgDeriv!=null && flgDeriv.equals(FideuramUtil.FLAG_S)) return Boolean.TRUE;
			
		} catch(Exception ex) {
			ex.printStackTrace();
			MilevoLog.logError(this, "verificaPriips - generic Exception:" + ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
		// Reached for every case the chain above does not settle as TRUE, for example COD_TAB_I
		// with a null flgDeriv.
		return Boolean.FALSE;
	}
	
	
}

package it.milevo.app.redux.server.agents;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Every method follows the same steps. It looks up the procedure name in getProcedureMap by a key
 * constant, runs it, and checks for errors with checkProcedureError. It then reads the outputs by
 * position, so the index order must match the procedure. An IWException passes through unchanged.
 * Any other exception is logged and wrapped as IWException with code 111000 and the cause
 * attached.
 */
public class AccountAgent extends BaseAgent
	{
	/**
	 * Upper bound on the row count that selector accepts from SELECTOR. The default is 32768, or
	 * 2^15.
	 */
	private int maxNumOfARRAYRows = 32768;

	/**
	 * Recupera le informazioni relative ad un utente reduX
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @return Hashtable Struttura dati contenente le informazioni
	 *                   di anagrafica utente richieste
	 * @throws IWException Eccezione applicativa generata durante
	 *                     l'esecuzione dell'agent
	 *                        
	 * 	Strutura dati di out: 
	 * 		LAST_NAME = <DATO_RITORNATO_DA_DB> - Cognome dell'anagrafica utente
	 * 		FIRST_NAME = <DATO_RITORNATO_DA_DB> - Nome dell'anagrafica utente
	 * 		LANGUAGE = <DATO_RITORNATO_DA_DB> - Lingua impostata in anagrafica utente
	 * 		EXTERNAL_ID = <DATO_RITORNATO_DA_DB>
	 */
	public Hashtable getUserInfo(String pCustomerId)
		throws IWException
		{
		// struttura dati di ritorno
		java.util.Hashtable retVal = new java.util.Hashtable();

		try
			{
			// recupero la mappa delle procedure e chiamo la procedura PR_CUSTOMER_INFO
			Properties procedureMap = this.getProcedureMap(); 
			// The customer id is the only input. Outputs 0 to 3 become LAST_NAME, FIRST_NAME,
			// LANGUAGE and EXTERNAL_ID. Hashtable.put throws on a null value, so a null in any of
			// them ends as IWException 111000.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_PR_CUSTOMER_INFO_KEY), 
					new Object[] { pCustomerId });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// popolo la struttura dati
			retVal.put("LAST_NAME", outputParameters[0]);
			retVal.put("FIRST_NAME", outputParameters[1]);
			retVal.put("LANGUAGE", outputParameters[2]);
			retVal.put("EXTERNAL_ID", outputParameters[3]);

			return retVal;
			}
		catch( IWException iwe )
			{
			// Rethrown as it is, so application errors, including those raised by
			// checkProcedureError, keep their own code and are not turned into 111000.
			throw iwe;
			}
		catch( Exception ex )
			{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
		  	// Failures such as a bad cast or a short output array end up here.
		  	throw new IWException("Errore di sistema!", 111000, ex);
			}
		}
	
	/**
	 * Recupera le informazioni relative ad un delegato reduX
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @return String primo valore ritornato dalla procedura
	 * @throws IWException Eccezione applicativa generata durante
	 *                     l'esecuzione dell'agent
	 */
    public String getInfoDelegato(String pCustomerId)
	    throws IWException
		{
		String retval=null;

		try
			{
			// recupero la mappa delle procedure e chiamo la procedura PR_GET_INFO_SESSIONE_DELEGATO
			Properties procedureMap = this.getProcedureMap(); 
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_PR_GET_INFO_DELEGATO), 
					new Object[] { pCustomerId });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// Only the first output is used. A non-String value fails the cast and is reported as
			// 111000.
			retval=(String)outputParameters[0];
			return retval;
			
			}
		catch( IWException iwe )
			{
			throw iwe;
			}
		catch( Exception ex )
			{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
		  	throw new IWException("Errore di sistema!", 111000, ex);
			}
		}

	/**
	 * Recupera la lista di delegati associati ad un utente;
	 * legge sulla vista VwDelegatiAttivi passando in input l'external id del cliente
	 * 
	 * @param externalId external id del cliente di cui si vogliono 
	 * recuperare i delegati
	 * @return java.util.Dictionary[] Array di rows ritornate dalla vista
	 */
	public java.util.Dictionary[] getDelegatiByIdUser( String externalId )
		throws IWException
	{
		java.util.Dictionary[] result = null;
		try
		{
			MilevoLog.logDebug(this, ">>>>>> parametri in ingresso alla getDelegatiByIdUser");
			// The view is read with the byUserId query, keyed by the external id and not by the
			// reduX customer id.
			result = this.rvwGenericCall(	"VwDelegatiAttivi",
											"byUserId",
											new Object[] { externalId });
			
			// If rvwGenericCall returns null, this line throws, and the caller gets an IWException
			// and not a null array.
			MilevoLog.logDebug(this, ">>>>>> return result: " + result.length);
			
			return result;
		}
		catch( IWException ex )
		{
			throw ex;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			// Unlike the other methods, the wrapper keeps the cause's message and not a fixed
			// text.
			throw new IWException(ex.getMessage(), 111000, ex);
		}
	}
	
	/**
	 * Recupera tutti gli account di un utente reduX
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @return Hashtable Struttura dati contenente gli account dell'utente,
	 *                   null se la procedura non ha ritornato tutti i dati
	 * @throws IWException Eccezione applicativa generata durante
	 *                     l'esecuzione dell'agent
     * 
	 * 	Strutura dati di out: 
	 * 		AVAILABILITY_CODS - Conti di Disponibilita'
	 * 		CASH_ACCOUNTS - Conti denaro
	 * 		STOCK_ACCOUNTS - Conti Deposito
	 * 		PORTFOLIO_CODS - Codici Portafogli
	 */
    	public Hashtable getAllAccounts(String pCustomerId)
		throws IWException
		{
		String idm = "AccountAgent.getAllAccounts - ";

		// struttura dati di ritorno
		java.util.Hashtable retVal = new java.util.Hashtable();

		// debug info
		MilevoLog.logDebug(this, idm + "parametri in ingresso alla method: " + pCustomerId); 

		try
			{
			// recupero la mappa delle procedure e chiamo la procedura CUR_ALL_ACCOUNTS
			Properties procedureMap = this.getProcedureMap(); 
			// The outputs are, in order, availability codes, cash accounts, stock accounts and
			// portfolio codes. If any of the four is null the method returns null, never a partly
			// filled table.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_CUR_ALL_ACCOUNTS_KEY), 
					new Object[] { pCustomerId });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if ((outputParameters[0] == null) || (outputParameters[1] == null) ||
			  	(outputParameters[2] == null) || (outputParameters[3] == null))
				return null;

			// popolo la struttura dati
			retVal.put("AVAILABILITY_CODS", outputParameters[0]);
			retVal.put("CASH_ACCOUNTS", outputParameters[1]);
			retVal.put("STOCK_ACCOUNTS", outputParameters[2]);
			retVal.put("PORTFOLIO_CODS", outputParameters[3]);
			
			return retVal;
			}
		catch( IWException iwe )
			{
			throw iwe;
			}
		catch( Exception ex )
			{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
			}
		}

	/**
	 * Recupera tutti gli account di un utente reduX, compresi i conti trading
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @return Hashtable Struttura dati con AVAILABILITY_CODS, CASH_ACCOUNTS,
	 *                   STOCK_ACCOUNTS, PORTFOLIO_CODS e TRADE_ACCOUNT_CODS,
	 *                   null se la procedura non ha ritornato tutti i dati
	 * @throws IWException
	 */
        public Hashtable getAllAccountsMulti(String pCustomerId)
		throws IWException
		{
		String idm = "AccountAgent.getAllAccountsMulti - ";

		// struttura dati di ritorno
		java.util.Hashtable retVal = new java.util.Hashtable();

		// debug info
		MilevoLog.logDebug(this, idm + "parametri in ingresso alla method: " + pCustomerId); 

		try
		{
			// recupero la mappa delle procedure e chiamo la procedura CUR_ALL_ACCOUNTS_MULTI
			Properties procedureMap = this.getProcedureMap(); 
			// Same as getAllAccounts with a fifth output, TRADE_ACCOUNT_CODS at index 4. All five
			// must be non-null for a table to be returned.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_CUR_ALL_ACCOUNTS_MULTI_KEY), 
					new Object[] { pCustomerId });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );
			
			// controllo i valori di ritorno della procedura
			if ((outputParameters[0] == null) || (outputParameters[1] == null) ||
			  	(outputParameters[2] == null) || (outputParameters[3] == null) ||
			  	(outputParameters[4] == null))
				return null;
									
			// popolo la struttura dati
			retVal.put("AVAILABILITY_CODS",    outputParameters[0]);
			retVal.put("CASH_ACCOUNTS",        outputParameters[1]);
			retVal.put("STOCK_ACCOUNTS",       outputParameters[2]);
			retVal.put("PORTFOLIO_CODS",       outputParameters[3]);
                        retVal.put("TRADE_ACCOUNT_CODS",   outputParameters[4]);
			

			return retVal;
		}
		catch( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 *    Recupera un elenco di totali di disponibilita'
	 * 
	 * @param customerId: Codice reduX annagrafico dell'utente
	 * @param av_account: tipo disponibilità
	 * 
	 * 	@return Hashtable con OUT_AVAILABILITIES, null se la procedura non ha ritornato dati
	 *  <BR>procedura CUR_AVAILABILITY_SUMMARY
	 */
        public Hashtable getAvailabilitySummary(String customerId, String av_account)
			throws IWException
			{
			String idm = "AccountAgent.getAvailabilitySummary - ";
		
			// struttura dati di ritorno
			java.util.Hashtable retVal = new java.util.Hashtable();
		
			// debug info
			MilevoLog.logDebug(this, idm + "parametri in ingresso alla method: " 
					+ "customerId = " + customerId
					+ " av_account = " + av_account 
					);
		
			try
			{
				// recupero la mappa delle procedure e chiamo la procedura CUR_AVAILABILITY_SUMMARY
				Properties procedureMap = this.getProcedureMap(); 
				// The inputs go in this order: customerId, then av_account. Only output 0 is
				// checked and kept.
				Object[] outputParameters = super.executeProcedure( 
						(String) procedureMap.get(_CUR_AVAILABILITY_SUMMARY_KEY), 
						new Object[] { customerId, av_account});
		
				// controllo la procedura abbia restituito errore
				checkProcedureError( outputParameters );
		
				// controllo i valori di ritorno della procedura
				if ((outputParameters[0] == null)
					 )
					return null;
		
				// popolo la struttura dati
				retVal.put("OUT_AVAILABILITIES", outputParameters[0]);
		
				return retVal;
		}
			catch( IWException iwe )
			{
				throw iwe;
			}
		catch( Exception ex )
			{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
			}
			}
		
		
	/**
	 * Recupera la lista dei conti forex di un utente reduX
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @return Dictionary[] Array di rows dei conti forex,
	 *                      null se la procedura non ha ritornato dati
	 * 
	 * <BR>procedura CUR_FOREX_ACCOUNTS
	 */
    	public Dictionary[] getForexAccounts(String pCustomerId)
		throws IWException
		{
		String idm = "AccountAgent.getForexAccounts - ";

		// struttura dati di ritorno
		java.util.Hashtable retVal = new java.util.Hashtable();

		// debug info
		MilevoLog.logDebug(this, idm + "parametri in ingresso alla method: " + pCustomerId); 

		try
			{
			// recupero la mappa delle procedure e chiamo la procedura CUR_FOREX_ACCOUNTS
			Properties procedureMap = this.getProcedureMap(); 
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_CUR_FOREX_ACCOUNTS_KEY), 
					new Object[] { pCustomerId });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if (outputParameters[0] == null)
				return null;


			// Output 0 must be a Dictionary[] of rows. Any other type fails the cast and becomes
			// IWException 111000.
			Dictionary[] result = (Dictionary[])outputParameters[0];
			
			return result;
			}
		catch( IWException iwe )
			{
			throw iwe;
			}
		catch( Exception ex )
			{
			ex.printStackTrace();
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
			}
		}

	/**
	 * Recupera le informazioni di disponibilità di un conto.
	 * 
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @param pCodAvaibility codice del conto di disponibilita
	 * @return Hashtable struttura dati con AVAILABLE_AMOUNT, BLOCKED_AMOUNT,
	 *                   TOTAL_AMOUNT e CURRENCY, null se la procedura
	 *                   non ha ritornato tutti i dati
	 * @throws IWException Eccezione applicativa generata durante
	 *                     l'esecuzione dell'agent
	 */
	public Hashtable getAvailability(String pCustomerId, String pCodAvaibility)
		throws IWException
	{
		Hashtable retVal = new Hashtable();
		String idm = "AccountAgent.getAvailability() - ";

		try
		{
			// The inputs are the customer id, then the availability code. Outputs 0 to 3 map to
			// available, blocked and total amount, then currency. All four must be non-null, or
			// null is returned.
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(_CUR_AVAILABILITIES_KEY), new Object[] { pCustomerId, pCodAvaibility });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if((outputParameters[0] == null) || (outputParameters[1] == null) 
					|| (outputParameters[2] == null) || (outputParameters[3] == null))
				return null;

			// popolo la struttura dati
			retVal.put("AVAILABLE_AMOUNT", outputParameters[0]);
			retVal.put("BLOCKED_AMOUNT", outputParameters[1]);
			retVal.put("TOTAL_AMOUNT", outputParameters[2]);
			retVal.put("CURRENCY", outputParameters[3]);

			return retVal;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * @param custumerId customer id
	 * @param pCodForex codice del conto forex di 
	 * 		  cui recuperare le informazioni
	 * @return Hashtable Struttura dati contenente le informazioni di disponibilità per un conto forex
	 * 
	 * Strutura dati di out:
	 * 		AVAILABLE_AMOUNT = <DATO_RITORNATO_DA_DB> 
	 * 		POTENTIAL_LOSS	 = <DATO_RITORNATO_DA_DB>
	 * 		MARGINE 		 = <DATO_RITORNATO_DA_DB> 
	 * 		PL_REALISED 	 = <DATO_RITORNATO_DA_DB> 
	 *        <BR>procedura CUR_FOREX_AVAILABILITIES
	 */
	public Hashtable getForexAvailability(String custumerId, String pCodForex) throws IWException
	{
		Hashtable retVal	= new Hashtable();
		String idm = "AccountAgent.getForexAvailability() - ";

		// The inputs are the customer id, then the forex account code.
		try
		{
			// faccio la chiamata alla procedura CUR_FOREX_AVAILABILITIES
			// e memorizzo l'output in un oggetto Object[]
			Object[] outputParameters = super.executeProcedure((String)getProcedureMap().get(_CUR_FOREX_AVAILABILITIES_KEY), new Object[] { custumerId, pCodForex });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );
         			
			// controllo i valori di ritorno della procedura
			if((outputParameters[0] == null) || (outputParameters[1] == null) || (outputParameters[2] == null))
				return null;
			
			// popolo la struttura dati
			retVal.put("AVAILABLE_AMOUNT", outputParameters[0]);
			// Only outputs 0 to 2 decide the null return. Output 3 goes straight into
			// Hashtable.put, which throws on null, giving IWException 111000.
			retVal.put("POTENTIAL_LOSS", outputParameters[1]);
			retVal.put("MARGINE", outputParameters[2]);
			retVal.put("PL_REALISED", outputParameters[3]);
			
			// restituisco la struttura dati
			return retVal;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * @param pCustomerId Identificativo reduX annagrafico dell'utente
	 * @param pCodAvaibility codice del conto di disponibilita
	 * 						 di cui recuperare le informazioni
	 * 
	 * @return Hashtable Struttura dati con OUT_AVAILABILITIES,
	 *                   null se la procedura non ha ritornato dati
	 * <BR>procedura CUR_AVAILABILITIES_MULTI
	 */
	public Hashtable getAvailabilityMulti(String pCustomerId, String pCodAvaibility)
		throws IWException
	{
		Hashtable 	retVal	= new Hashtable();
		String idm = "AccountAgent.getAvailabilityMulti() - ";

		try
		{
			Properties procedureMap = this.getProcedureMap(); 
			// Only output 0 is needed. It is stored whole under OUT_AVAILABILITIES.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_CUR_AVAILABILITIES_MULTI_KEY), 
					new Object[] { pCustomerId, pCodAvaibility });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
		    if(outputParameters[0] == null)
				return null;

			// popolo la struttura dati
			retVal.put("OUT_AVAILABILITIES", outputParameters[0]);

			return retVal;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	
	
	/**
	 * @param pCustomerId Identificativo milevo annagrafico dell'utente
	 * @param pAccount codice del conto di disponibilita
	 * di cui recuperare il saldo di inizio giornata
	 * 
	 * @return Number saldo inizio giornata
	 * <BR>procedura PR_SALDO_INIZIO_GG
	 */
	public Number getSaldoInizioGG(String pCustomerId, String pAccount)
		throws IWException
	{
		Number retVal = null;
		String idm = "AccountAgent.getSaldoInizioGG() - ";

		try
		{
			Properties procedureMap = this.getProcedureMap(); 
			// Output 0 must be a Number. The method returns null when the procedure gives no
			// balance.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_PR_SALDO_INIZIO_GG_KEY), 
					new Object[] { pCustomerId, pAccount });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if (outputParameters[0] == null)
				return null;

			// popolo la struttura dati
			retVal = (Number)outputParameters[0];

			return retVal;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}
	/**
	 * Esegue la chiamata alla procedura che recupera la disponibilita' di uno strumento 
	 * 
	 * @param customerId Identificativo milevo annagrafico dell'utente <BR>
	 * @param instrumentId id dello strumento<BR>
	 * @param dossier deposito<BR>
	 */
	public Dictionary[] getInstrumentAvailability(String customerId, String instrumentId, String dossier) throws IWException
	{
		String idm = "AccountAgent.getInstrumentAvailability - ";

		MilevoLog.logDebug( this, idm + "parametri in ingresso alla method: "
		        		+ customerId + ", " + instrumentId + ", " + dossier );

		try
		{
			Properties procedureMap = this.getProcedureMap(); 
			// Three inputs in this order: customer, instrument, dossier. Output 0 is returned
			// directly as the row array.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_GET_INSTRUMENT_AVAILABILITY_KEY), 
					new Object[] { customerId, instrumentId, dossier });
			
			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if (outputParameters[0] == null)
				return null;

			Dictionary[] result = (Dictionary[])outputParameters[0];

			return result;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}


    /**
     * Runs SELECTOR with seven filters in a fixed order. Output 0 is the row count and output 1
     * the rows. The method returns null when the count is 0 or the rows are null. It throws when
     * the count is above maxNumOfARRAYRows.
     */
    public Dictionary[] selector(String customerId,
    						 Number dominio,
    						 String desc,
    						 String symbol,
    						 String mkt, 
    						 Number marg, 
    						 String opType)
    	throws IWException
	{
		String idm = "AccountAgent.selector - ";

		MilevoLog.logDebug( this, idm + "parametri in ingresso alla method: "
		        		+ customerId + ", " + dominio + ", " +  desc + ", "
		        		+ symbol + ", " + mkt + ", " + marg + ", " + opType);

		try
		{
			Properties procedureMap = this.getProcedureMap(); 
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_SELECTOR_KEY), 
					new Object[] { customerId, dominio, desc, symbol, mkt, marg, opType });

			// controllo la procedura abbia restituito errore
			this.checkProcedureError( outputParameters );

			// controllo che il numero di righe ritornate dalla procedure
			// sia minore del numero massimo caricabile in un array
			if(((Number)outputParameters[0]).intValue() > maxNumOfARRAYRows)
			{
				// The limit check runs before the zero check. With the default of 32768, a count
				// of 40000 is rejected even if rows came back, while a count of exactly 32768
				// passes. A null count throws on intValue and is reported as 111000.
				MilevoLog.logError(this, "Number of rows ARRAY is upper than fixed limit");
				throw new IWException("Number of rows ARRAY is upper than fixed limit");
			}

			// controllo che il numero ritornato sia diverso da zero
			if(((Number)outputParameters[0]).intValue() == 0)
				return null;

			// controllo i valori di ritorno della procedura
			if (outputParameters[1] == null)
				return null;

			Dictionary[] result = (Dictionary[])outputParameters[1];
			return result;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}	
	
	  /**
	   * Esegue la chiamata alla procedura che recupera il portafoglio e
	   * gli ordini inseriti in base a un utente e a un codice di conto di disponibilita
	   * 
	   * @param pCustomerId Identificativo milevo annagrafico dell'utente <BR>
	   * @param dossier codice di conto di disponibilita<BR>
	   * 
	   * <BR>out:<BR>
	   * 	  OUT_CUR_PORT: Portafoglio<BR>
	   * 	  OUT_CUR_ORD: Ordini inseriti<BR>
	   * 	  OUT_DISPO_OPER<BR>
	   * 	  OUT_DISPO_OVERNIGHT<BR>
	   * 	  OUT_LIMITE_DISPO<BR>
	   * 
	   */
	  public Hashtable getMarginsSummary(String pCustomerId, String dossier)
	      throws IWException
	      {
	  	String idm = "getMarginsSummary() - ";

		// struttura dati di ritorno
		java.util.Hashtable retVal = new java.util.Hashtable();
	  	
	  	try
	  	{
			Properties procedureMap = this.getProcedureMap(); 
			// The inputs are the customer, then the dossier. Only output 0 (portfolio) is checked
			// before the five outputs are stored. A null in outputs 1 to 4 makes Hashtable.put
			// throw and surfaces as IWException 111000.
			Object[] outputParameters = super.executeProcedure( 
					(String) procedureMap.get(_CUR_MARGINI_KEY), 
					new Object[] { pCustomerId, dossier });

			// controllo la procedura abbia restituito errore
			checkProcedureError( outputParameters );

			// controllo i valori di ritorno della procedura
			if (outputParameters[0] == null)
				return null;
			
			// popolo la struttura dati
			retVal.put("OUT_CUR_PORT", outputParameters[0]);  // Portafoglio
			retVal.put("OUT_CUR_ORD", outputParameters[1]);   // Ordini
			retVal.put("OUT_DISPO_OPER", outputParameters[2]);
			retVal.put("OUT_DISPO_OVERNIGHT", outputParameters[3]);
			retVal.put("OUT_LIMITE_DISPO", outputParameters[4]);
			
			return retVal;
	  	}
	  	catch ( IWException iwe )
	  	{
	  		throw iwe;
	  	}
	  	catch( Exception ex )
	  	{
	      	MilevoLog.logError(this, ex);
	  		throw new IWException("Errore di sistema!", 111000, ex);
	  	}
	  }
	  
	/**
	 * Cambia la password dell'utente; una vecchia password errata torna come errore della procedura.
	 * <BR>procedura CHANGE_PWD
	 */
	public boolean changePwd(String customerId, String oldPwd, String newPwd) throws IWException
	{
		return callChecked(_CHANGE_PWD_KEY, new Object[] { customerId, oldPwd, newPwd });
	}

	/**
	 * Recupera i conti slave del master.
	 * <BR>procedura CUR_SLAVES
	 */
	public Dictionary[] loadSlaves(String customerId) throws IWException
	{
		try
		{
			Object[] outputParameters = super.executeProcedure(
					(String) this.getProcedureMap().get(_CUR_SLAVES_KEY), new Object[] { customerId });
			checkProcedureError( outputParameters );
			return (Dictionary[]) outputParameters[0];
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * Aggiorna il controllo di ogni conto slave: ogni riga e' {idAccesso, dossier, flag}.
	 * <BR>procedura UPDATE_SLAVE
	 */
	public boolean updateSlaves(String customerId, java.util.Vector param) throws IWException
	{
		for (int i = 0; i < param.size(); i++) {
			Object[] row = (Object[]) param.elementAt(i);
			callChecked(_UPDATE_SLAVE_KEY, new Object[] { customerId, row[0], row[1], row[2] });
		}
		return true;
	}

	private boolean callChecked(String key, Object[] in) throws IWException
	{
		try
		{
			checkProcedureError( super.executeProcedure((String) this.getProcedureMap().get(key), in) );
			return true;
		}
		catch ( IWException iwe )
		{
			throw iwe;
		}
		catch( Exception ex )
		{
			MilevoLog.logError(this, ex);
			throw new IWException("Errore di sistema!", 111000, ex);
		}
	}

	/**
	 * @param IN_maxNum The maxNumOfARRAYRows to set.
	 */
	public void setMaxNumOfARRAYRows(int IN_maxNum)
	{
		// There is no range check, and the value applies to later selector calls on this instance.
		// With 0, every non-empty SELECTOR result is rejected. With a negative value, even an
		// empty result is rejected.
		this.maxNumOfARRAYRows = IN_maxNum;
	}
	/**
	 * @return Returns the maxNumOfARRAYRows.
	 */
	public int getMaxNumOfARRAYRows()
	{
		return maxNumOfARRAYRows;
	}

	// Costanti per le hashtable di procedure
	private final String _CUR_AVAILABILITIES_KEY = "CUR_AVAILABILITIES";
	private final String _CUR_FOREX_AVAILABILITIES_KEY = "CUR_FOREX_AVAILABILITIES";
	private final String _CUR_AVAILABILITIES_MULTI_KEY = "CUR_AVAILABILITIES_MULTI";
	private final String _PR_SALDO_INIZIO_GG_KEY = "PR_SALDO_INIZIO_GG";
	private final String _PR_CUSTOMER_INFO_KEY = "PR_CUSTOMER_INFO";
	private final String _PR_GET_INFO_DELEGATO = "PR_GET_INFO_SESSIONE_DELEGATO";
	private final String _CUR_ALL_ACCOUNTS_KEY = "CUR_ALL_ACCOUNTS";
	private final String _CUR_FOREX_ACCOUNTS_KEY = "CUR_FOREX_ACCOUNTS";
    private final String _CUR_ALL_ACCOUNTS_MULTI_KEY = "CUR_ALL_ACCOUNTS_MULTI";
    private final String _CUR_AVAILABILITY_SUMMARY_KEY = "CUR_AVAILABILITY_SUMMARY";
    private final String _GET_INSTRUMENT_AVAILABILITY_KEY = "GET_INSTRUMENT_AVAILABILITY";
    private final String _SELECTOR_KEY = "SELECTOR";
    private final String _CUR_MARGINI_KEY = "CUR_MARGINI";
    private final String _CHANGE_PWD_KEY = "CHANGE_PWD";
    private final String _CUR_SLAVES_KEY = "CUR_SLAVES";
    private final String _UPDATE_SLAVE_KEY = "UPDATE_SLAVE";
	}

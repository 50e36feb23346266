/*
 * Exposes portfolio operations as remote server methods, each of which runs checkAccess first and
 * then delegates to the injected PortfolioAgent. Every method handles errors the same way: an
 * IWException passes through unchanged, while any other exception is logged if error logging is on
 * and then wrapped in a generic IWException with code 111000. Only searchPositions also reads the
 * injected DataTable, using the ids that the agent returns. Both collaborators are set through
 * setters and must be in place before any remote call. Some methods take the customer from the
 * caller; others read it from getUserHome().
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.PortfolioAgent;
import it.milevo.app.redux.sharedobjects.DerivativeDispoInfo;
import it.milevo.app.redux.sharedobjects.DerivativeFifoElement;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;

import java.util.Date;
import java.util.Dictionary;

// FIXME!!! Sostituire i try, catch e throw

/**
 * Metodi remoti che si occupano dei portafogli.
 * 
 */
public class PortfolioHome extends HomesFoundations {
	/**
	 * Agent that does the actual work behind every remote method. If it is never set, the
	 * resulting NullPointerException is raised inside each try block and comes back as the generic
	 * code 111000 error.
	 */
	private PortfolioAgent portfolioAgent;
	/**
	 * Table read only by searchPositions, using keys of the form customer code, portfolio code,
	 * item id.
	 */
	private DataTable portfolioDataTable;

	/**
	 * Restituisce le posizioni del portafoglio, cercate nel data store sulla base
	 * dei codici di cliente e portafoglio
	 *
	 * @return Object[][] 
	 **/
	public Object[][] searchPositions(String customerCode, String portfolioCode) throws IWException {
		// Runs before anything else, so no lookup happens if the access check throws.
		this.checkAccess();
		String customerId_Server = getUserHome().getCustomerId();
		// equals is called on the server-side id, so a null customerCode counts as a mismatch, but
		// a null server id would throw NullPointerException here, outside any try.
		if(!customerId_Server.equals(customerCode)) 
			throw new IWException("check Server: customerId del client diverso da quello del Server",888003);
		Number[] itemsIds;
		try{
			itemsIds = getPortfolioAgent().searchPositionsIds(customerCode, portfolioCode);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			// Logging depends on the flag, but the exception is wrapped either way, with the
			// original kept as the cause.
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}

		// A null id array is passed on as a null result rather than an empty array.
		if(itemsIds == null)
			return (Object[][])null;

		// One key row is built per id, in the same order. For example, ids [5, null, 7] give keys
		// [[c,p,5], null, [c,p,7]], and that array is passed to multipleGet as it is.
		Object[][] keys = new Object[itemsIds.length][];

		for(int i = 0; i < keys.length; i++) {
			// The table lookup that follows is outside the try, so its failures and a missing
			// table reach the caller unwrapped.
			if(itemsIds[i] != null)
				keys[i] = new Object[] {customerCode, portfolioCode, itemsIds[i]};
		} // end of for

		// Cerca i dati nel data store
		return  getPortfolioDataTable().multipleGet(keys);
	}  // end of searchPositions



    /**
     * Restituisce un array di elementi della FIFO
     *
     * @param customerCode       codice del cliente
     * @param instrumentCode     codice del titolo
     * @param accountCode        codice del conto
     */
	public DerivativeFifoElement[] getDerivativeFifo(String customerCode, 
				String instrumentCode, 
				String accountCode) throws IWException {
		this.checkAccess();
		Dictionary[] results;
		try {
			// customerCode is forwarded as the caller gave it; unlike searchPositions, it is not
			// compared with the session customer.
			results = getPortfolioAgent().getDerivativeFifo(customerCode, instrumentCode, accountCode);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}

		if(results == null)
			return null;

		// The output has the same length and order as the agent's result. Null dictionaries stay
		// null slots, and every built element receives the same instrumentCode.
		DerivativeFifoElement[] fifo = new DerivativeFifoElement[results.length];
		for(int i = 0; i < fifo.length; i++)
			if(results[i] != null)
				fifo[i] = new DerivativeFifoElement(instrumentCode, results[i]);
		return fifo;
	}

    /**
     * Restituisce informazioni sulla disponibilità di un derivato
     *
     * @param instrumentCode
     */
	public DerivativeDispoInfo getDerivativeDispo(String instrumentCode) throws IWException {
		this.checkAccess();
		// The customer comes from the user home, not from a parameter.
		String userCode = this.getUserHome().getCustomerId();
		Dictionary result;
		try {
			result = getPortfolioAgent().getDerivativeDispo(userCode, instrumentCode);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}

		// No dictionary from the agent means null, not an empty info object.
		if(result == null)
			return null;

		DerivativeDispoInfo dispo = new DerivativeDispoInfo(instrumentCode, result);
		return dispo;
	}


    /**
     * Metodo che restituisce le posizioni in portfolio di simulazione
     *
     * @param instrumentCode    codice strumento
     * @param portfolioCode     codice portfolio
     */
	public Dictionary[] retrieveSingleSimPortfolio(String instrumentCode , String portfolioCode ) throws IWException {
		this.checkAccess();
		try {
			// The agent's array is returned untouched, including a null result.
			Dictionary[] result = getPortfolioAgent().retrieveSingleSimPortfolio(instrumentCode, portfolioCode);
			return result;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} // END retrieveSingleSimPortfolio

    /**
     * Metodo che restituisce i portafogli simulati
     */
	public Dictionary[] retrieveSimPortfolies() throws IWException {
		this.checkAccess();
		// The customer id is taken from the session, so a caller can only list its own simulated
		// portfolios.
		String userCode = this.getUserHome().getCustomerId();
		try {
			Dictionary[] result = getPortfolioAgent().retrieveSimPortfolies(userCode);
			return result;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} // END retrieveSimPortfolies


    /**
     * Metoto che invoca la creazione di un portafoglio simulato e restitusce le liste dei portafogli attuali
     *
     * @param pm_portfolioDesc   nome da assegnare al portfolio
     */
	public Dictionary[] createSimPortfolio(String pm_portfolioDesc) throws IWException {
		this.checkAccess();
		String userCode = this.getUserHome().getCustomerId();
		try {
			getPortfolioAgent().createSimPortfolio(userCode, pm_portfolioDesc);
			// The list is re-read through the public method, so checkAccess runs a second time,
			// and the result reflects the portfolio just created. If creation throws, no list is
			// fetched.
			Dictionary[] result = this.retrieveSimPortfolies();
			return result;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} // END createSimPortfolio

    /**
     * Metodo che invoca la modfica del portafoglio
     *
     * @param searchType      tipo di ricerca
     * @param searchValue     valore da cercare
     * @param amount          quantità
     * @param pmc              
     * @param portfolioCode   codice portfolio
     * @param action          tipo di operazione
     */
	public void updateSimPortfolio(String searchType, String searchValue, 
                    Number amount, Number pmc, String portfolioCode, String action) 
                    throws IWException {
		this.checkAccess();
		try {
			// All six values are forwarded in the same order, with no checks or defaults applied
			// here; the meaning of searchType and action is left to the agent.
			getPortfolioAgent().updateSimPortfolio(searchType, searchValue, amount, pmc, portfolioCode, action);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} 
	
    /**
     * Metodo che invoca la rimozione di uno strumento dal portafoglio
     *
     * @param instrumentCode  strumento 
     * @param portfolioCode   codice portfolio
     */
	public void removeFromSimPortfolio(String instrumentCode, String portfolioCode) throws IWException {
		this.checkAccess();
		try {
			// The removal result is not read back; the caller gets no list, unlike
			// removeSimPortfolio.
			getPortfolioAgent().removeFromSimPortfolio(instrumentCode, portfolioCode);
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} // END removeFromSimPortfolio

    /**
     * Invoca la rimozione del portafolio e restituisce gli attuali portafogli
     *
     * @param portfolioCode
     */
	public Dictionary[] removeSimPortfolio(String portfolioCode) throws IWException {
        this.checkAccess();
        try {
			getPortfolioAgent().removeSimPortfolio(portfolioCode);
			// As in createSimPortfolio, the refreshed list is fetched only after removal succeeds,
			// and the access check runs again inside retrieveSimPortfolies.
			Dictionary[] result = this.retrieveSimPortfolies();
			return result;
		} catch (IWException iwe) {
			throw iwe;
		} catch (Exception ie) {
			if(isLoggingError())
				this.internalLogError(ie);
			throw new IWException("Errore di sistema!",111000,ie);
		}
	} 



    
    public Number giroTitoli( String IN_clientCode, 
                                                        String IN_instrumentCode, 
                                                        String IN_dossier, 
                                                        Number IN_quantity, 
                                                        String IN_id_MrktInstr) throws IWException
    {
        this.checkAccess();
        try
        {
            // The Number produced by the agent is returned unchanged, and the client code is taken
            // from the parameter, not from the session.
            return getPortfolioAgent().giroTitoli( IN_clientCode, IN_instrumentCode, IN_dossier, IN_quantity, IN_id_MrktInstr);
       } catch (IWException iwe) {
            throw iwe;
       } catch (Exception ie) {
            if(isLoggingError())
                this.internalLogError(ie);
            throw new IWException("Errore di sistema!",111000,ie);
       }
    } 


    public Dictionary[] retrieveGirotiToliSTC(      String IN_C_CODE, 
                                                    String IN_NDOSSIER, 
                                                    String IN_I_CODE, 
                                                    String IN_ISIN, 
                                                    String IN_STC_CODE , 
                                                    Date IN_TRD_DATE, 
                                                    Date IN_LVY_DATE) throws IWException

    {
        this.checkAccess();
        try
        {
            // The codes and both dates are passed through unchanged, including nulls.
            Dictionary[] result = getPortfolioAgent().retrieveGirotiToliSTC(         IN_C_CODE, 
                                                                                                                                        IN_NDOSSIER, 
                                                                                                                                        IN_I_CODE, 
                                                                                                                                        IN_ISIN, 
                                                                                                                                        IN_STC_CODE, 
                                                                                                                                        IN_TRD_DATE, 
                                                                                                                                        IN_LVY_DATE ) ;
            return result;
       } catch (IWException iwe) {
            throw iwe;
       } catch (Exception ie) {
            if(isLoggingError())
                this.internalLogError(ie);
            throw new IWException("Errore di sistema!",111000,ie);
       }
    } 


	
	// GETTERS/SETTERS
	public PortfolioAgent getPortfolioAgent() {
		return portfolioAgent;
	}  // end of getPortfolioAgent

	/**
	 * Must be called during setup before any remote method is used. Replacing the agent affects
	 * all later calls, because it is read fresh on every call.
	 */
	public void setPortfolioAgent(PortfolioAgent portfolioAgent) {
		this.portfolioAgent = portfolioAgent;
	}  // end of setPortfolioAgent

	public DataTable getPortfolioDataTable() {
		return portfolioDataTable;
	} // end of getPortfolioDataTable

	/**
	 * Needed only by searchPositions; without it, that method throws NullPointerException after
	 * the agent call succeeds.
	 */
	public void setPortfolioDataTable(DataTable portfolioDataTable) {
		this.portfolioDataTable = portfolioDataTable;
	}  // end of setPortfolioDataTable

}

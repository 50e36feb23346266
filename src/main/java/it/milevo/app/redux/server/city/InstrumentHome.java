/*
 * Decides, for an instrument id, whether it must be registered through the instrument agent, and
 * with which price and volatility. instrumentVerification looks the instrument up in the registry
 * table and checks its market against the on-demand market map, which is fetched lazily from the
 * agent. It then picks a census price from the reference or settlement price. For options on a
 * non-cash service it also computes an implied volatility through the options calculation client
 * before calling the agent. Column positions come from metadata loaded by setMetaDataXMLPath, so
 * that setter must run before any lookup; until then every index is -1.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

import it.milevo.app.redux.server.agents.AbstractInstrumentAgent;
import it.milevo.app.redux.sharedobjects.TimsParametri;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;
import it.iwbank.calcoliportafoglio.application.ApplicationContext;
import it.iwbank.calcoliportafoglio.client.ClientOptCorner;
import it.iwbank.calcoliportafoglio.exception.CalcoliException;
import it.iwbank.calcoliportafoglio.model.domain.richieste.opzioni.bino.RichiestaOpzioneBinoVolatilita;
import it.iwbank.calcoliportafoglio.model.domain.risposte.opzioni.bino.RispostaOpzioneBino;
import it.iwbank.calcoliportafoglio.model.valueobject.opzioni.sottostante.GruppoTims;
import it.iwbank.calcoliportafoglio.model.valueobject.titoli.opzioni.DatiOpzione;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Componente che verifica il censimento degli strumenti sull'anagrafica strumenti.
 */
public class InstrumentHome extends GenericService 
{
  /**
   * Error code carried by the IWException that getVolatilita throws when the underlying lookup or
   * the volatility calculation fails.
   */
  public static int NO_TRADABLE_ERROR_CODE = 666209;
  
  private AbstractInstrumentAgent instrumentAgent;
  private DataTable stockAnagDataTable;
  private String metaDataXMLPath;
  private TableMetaData tmd;

  private Dictionary onDemandMarket;
  private Dictionary timsParametri;
  private String[] optionsTypes;
  private String[] optionCallSubTypes;
  private String[] optionPutSubTypes;

/**
 * Service value marking a cash instrument: for it the reference price is preferred over the
 * settlement price, and no volatility is computed.
 */
private String cashServiceType = "T";
  protected SimpleDateFormat dateFmt;
  /**
   * Maps an instrument id to the volatility sent at its census. Only ids whose volatility was
   * non-null are stored, so instruments registered without a volatility reach the agent again on
   * every call.
   */
  protected Dictionary censusIds = new Hashtable();
  
  /**
   * Verifica il censimento dello strumento se appartiene ad un mercato da censire.
   *
   * @param   IN_instrumentId  identificativo dello strumento
   * @return  "0" se lo strumento e' gia' stato censito, altrimenti il risultato dell'agent
   *          (null se lo strumento non appartiene ad un mercato da censire)
   * @throws  IWException  in caso di errore
   */
     public String  instrumentVerification(String IN_instrumentId)
		     throws IWException
       {
       String idm = "InstrumentHome.instrumentVerification(String) ";

       String result = null;
       // The instrument id is the single key of the lookup. A null row means the instrument is
       // unknown, and the method then returns null.
       Object[] values = stockAnagDataTable.get(new Object[] { IN_instrumentId });

       // Only rows whose market value is a key of the on-demand map are handled; all others return
       // null without calling the agent.
       if(values != null 
         && getCensusOnDemandMarkets().get(values[marketIndex]) != null)
         {
         // An id already cached answers "0" without recomputing the volatility or calling the
         // agent.
         if(censusIds.get(IN_instrumentId) != null)
           {
           if(isLoggingDebug())
             logDebug(idm + " strumento precedentemente censito IN_instrumentId = " + IN_instrumentId);
           
           return "0";
           }

         if(isLoggingDebug())
           logDebug(idm + " strumento appartenente ad un mercato da censire IN_instrumentId = "
                                + IN_instrumentId + " market = " + values[marketIndex]);
         String timsGruppo = (String)values[timsGruppoIndex];
         Double referencePrice = (Double) values[referencePriceIndex];
         Double settlementPrice = (Double) values[settlementPriceIndex];         
         Double volatilita = null;
         Double censusPrice = null;
         
         // Se si tratta di derivato recupero la volatilità
         if(referencePrice == null && settlementPrice == null)
           {
           // When both prices are missing, the census goes ahead with a price of zero and no
           // volatility, whatever the service.
           if(isLoggingError())
                logError(idm + " prezzo per il censimento non valorizzato referencePrice =  " + values[referencePriceIndex]
                 						+ " settlementPrice = " + values[settlementPriceIndex] + " inserisco censusPrice = 0 ");
           censusPrice = new Double(0);
           }
         else if(!cashServiceType.equals(values[serviceIndex]))
           {
           // Non-cash rows prefer the settlement price: settlement 12.5 with reference 12.0 gives
           // 12.5, while a cash row in the else branch would get 12.0.
           censusPrice = settlementPrice != null ? settlementPrice : referencePrice;
           // Volatility is computed only for option types with a TIMS group whose trimmed name has
           // parameters; in every other case volatilita stays null.
           if(isAnOption(values))
             {
             if(timsGruppo == null)
               {
               if(isLoggingError())
                 logError(idm + " timsGruppo non trovato nell'anagrafica ");
               }
             else
               {
               Object type = values[typeIndex];
               TimsParametri tp = (TimsParametri)getTimsParametri().get(timsGruppo.trim());
               if(tp != null)
                 volatilita = getVolatilita(tp, values);
               }
             }           
           }
         else
        	censusPrice = referencePrice != null  ? referencePrice : settlementPrice;
           
         // The agent receives the chosen price and the possibly null volatility, and its answer is
         // returned unchanged.
         result = instrumentAgent.instrumentVerification(IN_instrumentId, volatilita, censusPrice);         
         
         if(volatilita != null)
           censusIds.put(IN_instrumentId, volatilita);
         
         if(isLoggingDebug())
           logDebug(idm + " RESULT = " + result);         
         }
       return result; 
       }
       
       
     /**
      * True when the type column equals any configured option type. False for a null row, a row
      * too short for the index, a null type, or no configured types.
      */
     protected boolean isAnOption(Object[] values)
       {
       boolean found = false;
       if(values != null && values.length > typeIndex)
         {
         Object type = values[typeIndex];
         if(type != null)
           for(int i=0; !found && optionsTypes != null && i<optionsTypes.length; i++ )
             found = type.equals(optionsTypes[i]);
         }
       return found;
       }
       
               
     /**
      * Same matching against the call subtypes. getVolatilita treats every option not matched here
      * as a put, and optionPutSubTypes is not consulted.
      */
     protected boolean isACallOption(Object[] values)
       {
       boolean found = false;
       if(values != null && values.length > subTypeIndex)
         {
         Object subType = values[subTypeIndex];
         if(subType != null)
           for(int i=0; !found && optionCallSubTypes != null && i<optionCallSubTypes.length; i++ )
             found = subType.equals(optionCallSubTypes[i]);
         }
       return found;
       }
               

    /**
     * Read from the agent on first use and kept in the field afterwards; the agent is not asked
     * again.
     */
    protected Dictionary getCensusOnDemandMarkets()
              throws IWException
     {
     if(onDemandMarket == null)
       onDemandMarket = instrumentAgent.getCensusOnDemandMktMap();
     return onDemandMarket;
     }

     /**
      * Builds an implied-volatility request from the TIMS parameters, the underlying's price and
      * the option's expiry, strike and price. Returns the value computed by the options client, or
      * null when the underlying price is missing or no response comes back.
      */
     private Double getVolatilita(TimsParametri tp, Object[] anag)
             throws IWException
       {
       String idm = "InstrumentHome.getVolatilita (TimsParametri,Object[]) ";
       if(dateFmt == null)
         dateFmt = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

       Double volatilita = null;
       String underlingId = (String)anag[underlingIdIndex];
       
       Double undelingPrice = null;
       if(underlingId != null)
     	 try
     	   {
     		// The underlying is looked up in the same table. Its price is taken reference first,
     		// then settlement, which is the reverse of the order used for the option's own price.
     		Object[] underlingAnag = (Object[])
     		  stockAnagDataTable.get(new Object[]{ underlingId });
     		undelingPrice = underlingAnag == null ? null : (Double)underlingAnag[referencePriceIndex];
     		if(undelingPrice == null && underlingAnag != null)
     		  undelingPrice = (Double)underlingAnag[settlementPriceIndex];
     	   }
     	 
     	 catch (IWException e)
     	   {
     	   e.printStackTrace();
     	   // A lookup failure is rethrown as an IWException with NO_TRADABLE_ERROR_CODE; the
     	   // original exception is only printed.
     	   throw new IWException("InstrumentHome.getVolatilita  ", NO_TRADABLE_ERROR_CODE);
     	   }
       else if(isLoggingError())
     	 logError(idm + " underlingId e' null");
       
       if(undelingPrice != null)
         {
         if(isLoggingDebug())
           logDebug(idm + " TimsParam = " + tp + "/nAnag = " + DataTools.arrayToString(anag));
         GruppoTims datiGruppo = null;
         DatiOpzione datiOpzione = null;

         try 
           {       
     	
     	   // The valuation date is today with hour, minute and second set to zero. Adding zero
     	   // days leaves the date unchanged.
     	   Calendar cal = Calendar.getInstance();
     	   cal.add(Calendar.DAY_OF_YEAR, 0);
     	   cal.set(Calendar.HOUR_OF_DAY, 0);
     	   cal.set(Calendar.MINUTE, 0);
     	   cal.set(Calendar.SECOND, 0);
     	   Date expd1 = cal.getTime();
     	
     	   
     	   datiGruppo = new GruppoTims(
     	                     tp.getTassoFreeRisk(),
     	                     tp.getTipoCalcoLoopt(),
     	                     undelingPrice,
     	                     tp.getInfVol(),
     	                     tp.getSupVol(),
     	                     tp.getVolImplPut(),
     	                     tp.getVolImplCall(),
     	                     tp.getNumIntervalli(),
     	                     tp.getIntervallo(),
     	                     tp.getSpreadSpotRate(),
     	                     tp.getNonSpotSpreadRate(),                  
     	                     expd1,
     	                     tp.getUnderlyingShortName(),
     	                     tp.getUnderlyingRicChain(),
     	                     tp.getUnderlyingType() 
     	      );
     	                     
     	    // The expiry is read as epoch milliseconds and the strike as a BigDecimal; a missing
     	    // strike is sent as 0.
     	    Long expiryTime = (Long)anag[expiryDateIndex];
     	    BigDecimal strikePrice = (BigDecimal)anag[strikePriceIndex];
     	    // Settlement is preferred over reference here: settlement null with reference 3.2
     	    // gives 3.2.
     	    Double optPrice = (Double)anag[settlementPriceIndex];
     	    if(optPrice == null)
     	       optPrice = (Double)anag[referencePriceIndex];
     		
     	    datiOpzione = new DatiOpzione(new Date(expiryTime.longValue()),
     	                                  new Double( (strikePrice != null ? strikePrice.doubleValue() : 0.D )),
     	                                  optPrice,
     	                                  new Double(0),
  	                                      (isACallOption(anag) ? "CALL" : "PUT"),
     	                                  null,
     	                                  datiGruppo);
     	
     	    RichiestaOpzioneBinoVolatilita r = 
     	               new RichiestaOpzioneBinoVolatilita(datiOpzione);
     	
     	    // The request runs through the client's shared instance. Error code and message are
     	    // logged only when the response object is null.
     	    ApplicationContext rs = (ClientOptCorner.getInstance()).execute(r);
         
     	    RispostaOpzioneBino risposta =  (RispostaOpzioneBino)rs.getRisposta();
         
     	    if(risposta != null)
     	      {
     	      volatilita = risposta.getValue();
     		  if(isLoggingDebug())
     	        logDebug(idm + " result volatilita = " + volatilita);
     	      }
     	    else if(volatilita == null && isLoggingError())
            logError("InstrumentHome.getVolatilita  : volatilita = null errore nel calcolo della volatitita'"
         	           + " ErrorCode = " + rs.getError().getErrorCode()
         	           + " ErrorMessage = " + rs.getError().getErrorMessage());            
     	  }           
     	  catch (CalcoliException ex) 
     	  	{
     	  	ex.printStackTrace();
     	  	throw new IWException("InstrumentHome.getVolatilita  ", NO_TRADABLE_ERROR_CODE);
     	  	}
         }
       else if(isLoggingError())
         logError(idm + " underlingPrice e' null");
       return volatilita;
       }


     /**
      * Loaded lazily from the agent and keyed by TIMS group name; lookups use the trimmed group
      * from the registry row.
      */
     protected Dictionary getTimsParametri()
               throws IWException
       {
       if(timsParametri == null)
         timsParametri = instrumentAgent.getTimsParametriMap();
       return timsParametri;
       }
    public void setInstrumentAgent(AbstractInstrumentAgent in_instrumentAgent)
    {
      instrumentAgent = in_instrumentAgent;
    }

    public AbstractInstrumentAgent getInstrumentAgent()
    {
      return instrumentAgent;
    }

    public DataTable getStockAnagDataTable()
    {
      return stockAnagDataTable;
    }

    public void setStockAnagDataTable(DataTable in_stockAnagDataTable)
    {
      stockAnagDataTable = in_stockAnagDataTable;
    }

    /**
	 * Sets the tableMetaData. 
	 * @param IN_tableMetaData The tableMetaData to set
	 */
      protected void setTableMetaData(TableMetaData IN_tableMetaData)
      {
        tmd = IN_tableMetaData;
      }
    
      /**
       * Returns the tableMetaData. 
       * @return TableMetaData
       */
      public TableMetaData getTableMetaData()
      {
        return tmd;
      }

	  /**
	   * metaDataXMLPath (getter).
	   */
	  public String getMetaDataXMLPath() {
		return metaDataXMLPath;
	  }

	  /**
       * metaDataXMLPath (setter).
	   */
      public void setMetaDataXMLPath(String IN_metaDataXMLPath) {
		// Setting the path immediately reloads the metadata and recomputes the column indices, so
		// this setter drives the whole table configuration.
		metaDataXMLPath = IN_metaDataXMLPath;
		createDataTable();
		if(tmd != null && LoggingService.getDefaultLogger().isLoggingDebug())
		  LoggingService.getDefaultLogger().logDebug(this, tmd.getInfos());
      }
      
      /**
       * Loads the table meta data from the XML definition and initializes the column indices
       */
      public void createDataTable()
      {
      	if(LoggingService.getDefaultLogger().isLoggingDebug()) 
      	  LoggingService.getDefaultLogger().logDebug(this,"==========>OrderHome.createDataTable");
      	
      	try {
      	  // Create meta data object
      	  tmd = DataTableXmlUtil.loadXmlMetaData(metaDataXMLPath);
      	  if(tmd != null) {
      	    initIdeces();
      	  }
      	} catch(Exception ex) {
      	  LoggingService.getDefaultLogger().logError(this,ex);
      	  // On any load error tmd becomes null, and the column indices keep whatever values they
      	  // had before.
      	  tmd = null;
      	}
      }

     public void setOptionsTypes(String[] types)
       {optionsTypes = types;}
     public String[] getOptionsTypes()
       {return optionsTypes;}
     public void setOptionCallSubTypes(String[] subTypes)
       {optionCallSubTypes = subTypes;}
     public String[] getOptionCallSubTypes()
       {return optionCallSubTypes;}
     public void setOptionPutSubTypes(String[] subTypes)
       {optionPutSubTypes = subTypes;}
     public String[] getOptionPutSubTypes()
       {return optionPutSubTypes;}


     public void setCashServiceType(
    		String service)
    {
    	cashServiceType = service;
    }
    
    public String getCashServiceType()
    {
    	return cashServiceType;
    }
    
    
    
     /** Column indices in the instrument meta data */
     private int marketIndex = -1;
     private int typeIndex = -1;
     private int subTypeIndex = -1;
     private int timsGruppoIndex = -1;
     private int referencePriceIndex = -1;
     private int settlementPriceIndex = -1;
     private int underlingIdIndex = -1;
     private int expiryDateIndex = -1;
     private int strikePriceIndex = -1;
     private int serviceIndex = -1;
     
     /**
      * Resolves each column by its metadata id. A column the metadata lacks gets whatever index
      * getColumnIndex returns for an unknown id.
      */
     private void initIdeces()
     {
       marketIndex = tmd.getColumnIndex("104");
       typeIndex = tmd.getColumnIndex("114");
       subTypeIndex =  tmd.getColumnIndex("115");
       timsGruppoIndex = tmd.getColumnIndex("112");
       referencePriceIndex = tmd.getColumnIndex("51");
       settlementPriceIndex = tmd.getColumnIndex("59");
       underlingIdIndex = tmd.getColumnIndex("125");
       expiryDateIndex =  tmd.getColumnIndex("64");
       strikePriceIndex =  tmd.getColumnIndex("113");
       serviceIndex = tmd.getColumnIndex("126");
     }

  }

/*
 * Handles forex order entry for the current customer and fans out live order and position changes
 * to registered UpdateListener objects. Order requests are verified through ForexOrderEntryHome,
 * optionally shown in a confirmation dialog, then inserted, mostly on new worker threads that
 * re-enable the calling frame when done. Searches and pushed updates for orders and positions get
 * instrument master data copied onto them through DataTranscriber instances, and an order-id cache
 * lets later updates skip the lookup. The constructor subscribes the order feed, while the
 * position feed is subscribed only by the first subscribePortfoglio call, and addPortfolioListener
 * does nothing before that call.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ForexOrderEntryVerify;
import it.milevo.app.redux.application.bean.ForexOrdersFilterData;
import it.milevo.app.redux.application.bean.ForexTradingInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.VerifyForexOrderResult;
import it.milevo.app.redux.application.city.ForexOrderEntryHome;
import it.milevo.app.redux.application.dialog.ForexOrderEntryConfirmationDialog;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.MessageListener;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.awt.Toolkit;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;

public class ForexOrderEntryManager{
	
	
  /**
   * Lock for the check-and-start step in tradeShow, so two callers can never both see no live
   * confirmation thread and each start one.
   */
  protected Object sync = new Object();												//sync usato in trade
	/**
	 * Reused by every tradeShow call: built on first use with that call's frame as owner, and only
	 * reloaded with new order data afterwards.
	 */
	protected ForexOrderEntryConfirmationDialog confirmWin;		//conferma						
	/**
	 * Last thread started by tradeShow; tradeNoShow starts its threads through a local variable of
	 * the same name and leaves this field alone.
	 */
	protected Thread tr=null;													//thread usato per le show
	private Application application;	
	private DataFormat forexPFDataFormat;
	private DataFormat forexDataFormat;
	private DataFormat rollOverDataFormat;
	/**
	 * Copies instrument fields from the Forex format onto rows of the position format.
	 */
	private DataTranscriber anagToPortafoglioTR;
	private DataTranscriber anagToRollOverTR;
	/**
	 * Format of order rows, used for searches, for its key field index and for converting pushed
	 * order updates.
	 */
	protected DataFormat forexOrderDataFormat;
	/**
	 * Copies instrument fields from the Forex format onto order rows, both in searchForexOrder and
	 * when a pushed update becomes a new listener row.
	 */
	protected DataTranscriber forexToforexOrderTR;
	
	/**
	 * Key field of the order format; it is passed to each listener's update so the listener can
	 * match the pushed row to one it already holds.
	 */
	protected int keyFieldIndex;
	/**
	 * Dialog used only by externalForexTrade; it has no owner frame and is reused across calls.
	 */
	private ForexOrderEntryConfirmationDialog externalConfirmWin;	//conferma per externalForexTrade
	
	
	/**
	 * Cache che contiene le anagrafiche associate ad ogni Order ID, in
	 * modo da trascrivere solo i dati necessari e velocizzare le operazioni.
	 */
	protected Hashtable<Number, DataI> anagToOrderIdCache = new Hashtable<Number, DataI>();

	private ForexOrderEntryHome forexOrderEntryHome;	
	
	
	/**
	 * Stays null until the first subscribePortfoglio call, and that null is how the code knows the
	 * position feed is not yet subscribed.
	 */
	protected Vector<UpdateListener> listnersForexPortfolioMap;		/** listners per il cambiamento del portafoglio */
	/**
	 * One filter per listener; subscribing the same listener again replaces its filter.
	 */
	protected Hashtable<UpdateListener, ForexOrdersFilterData>listnersForexOrderMap = new Hashtable<UpdateListener, ForexOrdersFilterData>();	/** listners per il cambiamento degli ordini */
	/**
	 * Read once at construction; afterResetRefresh asks the user manager for the accounts again
	 * instead of using this copy.
	 */
	protected String[] portfolioCodes;
	protected UserSetup userSetup;
	
	/**
	 * Converts pushed position changes and passes them to updatePF.
	 */
	protected DataTableListener  forexPfDataTableListener = new ForexPortfolioDataTableListener();  
	/**
	 * Converts pushed order changes and passes them to updateOrder; subscribed in the constructor.
	 */
	protected DataTableListener  forexOrderDataTableListener = new ForexOrderDataTableListener();
	
	/**
	 * Costruttore
	 */
	public ForexOrderEntryManager(Application app,ForexOrderEntryHome forexOrderEntryHome){
		this.forexOrderEntryHome = forexOrderEntryHome;
		this.application = app;
		// The formats must be loaded first, because the key field index and the three transcribers
		// below are built from them.
		forexPFDataFormat = app.getDataFormat("PortafoglioForex");
		forexDataFormat   = app.getDataFormat("Forex");		
		rollOverDataFormat = app.getDataFormat("RollOver");
		this.forexOrderDataFormat = application.getDataFormat("OrderForex");		
		keyFieldIndex = forexOrderDataFormat.getKeyFieldIndex();
	    this.forexToforexOrderTR = new DataTranscriber(forexDataFormat, forexOrderDataFormat);
	    anagToPortafoglioTR = new DataTranscriber(forexDataFormat,forexPFDataFormat);
	    anagToRollOverTR = new DataTranscriber(forexDataFormat,rollOverDataFormat);
	    portfolioCodes = application.getUserManager().getForexAccounts();
	    userSetup = application.getUserSetup();
	    try {
	      // A failure here is only printed, so the manager still handles requests but receives no
	      // pushed order changes.
	      forexOrderEntryHome.subscribeOrders(forexOrderDataTableListener);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}

	
	
	/**
	 * Carica dal DB il tradingInfo del titolo.
	 * Se non viene trovato ritorna null.
	 *	@param instrumentId InstrumentId del titolo di cui si vuole fare il trading
	 *	@return lo StockTrading costruito dal tradingInfo, null se assente o in caso di errore
	 */
  public StockTrading getForexTradingInfo(String instrumentId) {    
    // Stays null when the server has no trading info for the instrument or when any exception is
    // thrown.
    StockTrading stockTrading = null;  
    try {
    String customerId = application.getUserManager().getCustomerId();          
      ForexTradingInfo forexTradingInfo = forexOrderEntryHome.getForexTradingInfo(customerId, instrumentId); 
      if (forexTradingInfo != null) {
        stockTrading = new StockTrading(forexTradingInfo);
    }      
    } catch (Exception e) {
      e.printStackTrace();
    }
    return stockTrading;
  }
  
  
  
	/**
	 * Verifica l'ordine e, se la conferma e' abilitata, la mostra all'utente
	 * prima di inserirlo.
	 * 
	 * @param vr le informazioni dell'ordine che voglio inserire
	 * @param forexAnag anagrafica dell'ordine che si vuole inserire
	 * @return Number OrderId; -1 se la verifica non restituisce un orderId,
	 * -2 se l'ordine non viene inserito o in caso di errore
	 */	 
  public Number externalForexTrade(ForexOrderEntryVerify vr,DataI forexAnag) {       
    VerifyForexOrderResult verifyResponse=null;
    try {
      	String customerId = application.getUserManager().getCustomerId();
      	verifyResponse = forexOrderEntryHome.verifyOrder(customerId,
                                          vr.getInstrumentId(),
                                          vr.getSign(),
                                          vr.getQuantity(),
                                          vr.getPrice(),
                                          vr.getPriceParameter(),
                                          vr.getQuantityParameter(),
                                          vr.getForexAccountCode(),
                                          vr.getTriggerType(),
                                          vr.getTriggerPrice());      
        // Without an order id from the verify, nothing is shown or inserted and the caller gets
        // -1.
        if (verifyResponse.getOrderId() == null) {          
          return new Integer(-1);
        }        
        // Defaults to true, so with both confirmation settings off the verified order is inserted
        // without asking.
        boolean insertOrder = true;
        // Either setting is enough to show the dialog here, while trade looks only at the first
        // one.
        if ((application.getUserSetup().getShowOrderEntryMsg()==true) ||
        	(application.getUserSetup().getShowExternalOrderEntryMsg()==true)){
	        // This path keeps its own dialog instance, apart from the one used by tradeShow. It is
	        // created on first use and reloaded with the new order after that. Created from here,
	        // it gets no owner frame.
	        if(externalConfirmWin==null)externalConfirmWin = new ForexOrderEntryConfirmationDialog(null,application,forexAnag,vr,verifyResponse);
	        else  externalConfirmWin.reload(forexAnag,vr,verifyResponse);
	        externalConfirmWin.setVisible(true);
	        // The user's choice is read from the dialog right after setVisible returns.
	        insertOrder = externalConfirmWin.insertOrder();
	      }
        if (insertOrder == true) {
          // insertOrder already shows a warning on failure and beeps on success when the trade
          // sound is on; the alarm sound below is played in addition.
          boolean entryResult =insertOrder(verifyResponse);
          if(entryResult && application.getUserSetup().getBipOnTrade()){          	
              application.allarmOnTradeSound();
          }
         
        }
        // The order id is returned whenever the user chose to insert, whatever insertOrder
        // reported.
        if ((insertOrder == true) && (verifyResponse != null)) {
          return verifyResponse.getOrderId();
        } else {
              return new Integer(-2);
        }
    } catch (Exception e) {
        application.handleException(e);
        return new Integer(-2);
    }
  }

  
  
	/*---------
	 * Se la conferma e' abilitata verifica l'ordine e lo fa confermare all'utente,
	 * altrimenti lo verifica e lo inserisce direttamente.
	 */
	public void trade(ForexOrderEntryVerify verifyRequest, JInternalFrame frame, DataI forexAnag) {
	    // Only getShowOrderEntryMsg decides the path here; the external confirmation setting is
	    // not consulted.
	    if (application.getUserSetup().getShowOrderEntryMsg()) {
	        tradeShow(verifyRequest, frame, forexAnag);
	    } else {
	        tradeNoShow(verifyRequest, frame, forexAnag);
	    }
	  }
  
  
	
	
	/**
   * Verifica, fornisce le informazione delll'ordine all'utente per la conferma.
   * 
   * @param verifyRequest contiene i dati relativi all'oridne
   * @param frame frame che scatena l 'operazione, viene riabilitato
   * al termine dell'operazione
   * @param stockAnag anagrafica forex con tutti i dati
   */
  private void tradeShow(final ForexOrderEntryVerify verifyRequest, final JInternalFrame frame,final DataI stockAnag) {
       // Final copies of the arguments so the anonymous Runnable can read them.
       final   JInternalFrame f=frame;
       final ForexOrderEntryVerify vr=verifyRequest;
       final DataI anag=stockAnag;
       long startTime = System.currentTimeMillis();//inizio l 'operazione
       // Runs on a worker thread: verify, show the confirmation, then insert if the user accepts.
       Runnable runnable = new Runnable() {
           public void run() {
             try {
               long time = System.currentTimeMillis();
               if( LoggingService.getDefaultLogger().isLoggingDebug() )
                   LoggingService.getDefaultLogger().logDebug(this, "tradeShow Start Verify" );
               VerifyForexOrderResult verifyResponse=null;
               try {
                 String customerId = application.getUserManager().getCustomerId();
                 verifyResponse = forexOrderEntryHome.verifyOrder(customerId,
                                                   vr.getInstrumentId(),
                                                   vr.getSign(),
                                                   vr.getQuantity(),
                                                   vr.getPrice(),
                                                   vr.getPriceParameter(),
                                                   vr.getQuantityParameter(),
                                                   vr.getForexAccountCode(),
                                                   vr.getTriggerType(),
                                                   vr.getTriggerPrice());
                 // A missing order id ends the request here; the exception reaches
                 // application.handleException, and the finally block still re-enables the frame.
                 if (verifyResponse.getOrderId() == null) {
                   throw new ApplicationException(666999L, "DB sent OrderId = "+verifyResponse.getOrderId());
                 }
                 boolean insertOrder = true;
                 
         				 if( LoggingService.getDefaultLogger().isLoggingDebug() ) {
                   long endTime = System.currentTimeMillis();
                   LoggingService.getDefaultLogger().logDebug(this, "verifyOrder terminata : " + (endTime - time));
                 }
                 
                 // The owner frame is fixed by the first call; later calls from other frames only
                 // reload the existing dialog.
                 if (confirmWin == null) {
                   confirmWin = new ForexOrderEntryConfirmationDialog(f,application,anag,vr,verifyResponse);
                 } else {
                   confirmWin.reload(anag,vr,verifyResponse);
                 }
                 
         				 if( LoggingService.getDefaultLogger().isLoggingDebug() ) {
                   long endTime = System.currentTimeMillis();
                   LoggingService.getDefaultLogger().logDebug(this, "mostra conferma : " + (endTime - time));
                 }
                 
                 confirmWin.setVisible(true);                      
                 insertOrder = confirmWin.insertOrder();
                 // Cleared once the dialog has closed and before the insert, so a new tradeShow
                 // may start while this insert is still running.
                 currTr = null;
                 if (insertOrder == true) {
                   boolean entryResult = insertOrder(verifyResponse);
                   if(entryResult && application.getUserSetup().getBipOnTrade()==true){
                       application.allarmOnTradeSound();
                   }
                 }
               }catch(IWException e){
                 application.handleException(e);
               }finally{
                 // Runs on every outcome of the verify, dialog and insert steps, so the frame
                 // disabled by the caller is always re-enabled.
                 if(f!=null)f.setEnabled(true);
               }
             }catch(Exception e){
               application.handleException(e);
             }
           }
          };
       // Only one confirmation thread runs at a time. While currTr is alive, a new call returns
       // here without verifying, so that request is dropped. The frame passed in is re-enabled
       // on this path before returning.
       synchronized (sync) {
           if (currTr != null && currTr.isAlive()) {if(f!=null)f.setEnabled(true); return;}
           tr = new Thread(runnable);
           currTr = tr;
           // Priority 6 is one step above Thread.NORM_PRIORITY (5).
           tr.setPriority(6);
           tr.start();
       }
  }
  



  /**
   * Thread currently running a tradeShow confirmation; set while holding sync, and cleared by that
   * thread without the lock.
   */
  Thread currTr;
  
  
  /**
   * Verifies and inserts in one server call on a new thread, without confirmation; unlike
   * tradeShow, each call starts its own thread with no single-thread guard.
   */
  private void tradeNoShow(final ForexOrderEntryVerify verifyRequest, final JInternalFrame frame, final DataI forexAnag) {	  
		  final   JInternalFrame f=frame;
	       final ForexOrderEntryVerify vr=verifyRequest;
	       final DataI anag=forexAnag;
	       long startTime = System.currentTimeMillis();//inizio l 'operazione
		  
		  
	    Runnable runnable = new Runnable() {
	      public void run() {	    	          
	        try {
	          long time = System.currentTimeMillis();
		       	 if( LoggingService.getDefaultLogger().isLoggingDebug()) {
		       		 LoggingService.getDefaultLogger().logDebug(this, "1.1 ---> Start verifyAndInsertOrder" );   
				}            
	          try {
	            String customerId = application.getUserManager().getCustomerId();  
	            // Returns false when the order was not inserted; server errors arrive as
	            // IWException and go to handleException.
	            boolean result = forexOrderEntryHome.verifyAndInsertOrder(
                  											customerId,
                                  vr.getInstrumentId(),
                                  vr.getSign(),
                                  vr.getQuantity(),
                                  vr.getPrice(),
                                  vr.getPriceParameter(),
                                  vr.getQuantityParameter(),
                                  vr.getForexAccountCode(),
                                  vr.getTriggerType(),
                                  vr.getTriggerPrice());	        
		       	 if( LoggingService.getDefaultLogger().isLoggingDebug() ) {
			           long endTime = System.currentTimeMillis();
			           LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder terminata : " + (endTime - time));
			       }
	          
	            // Same warning text as a failed insert in insertOrder.
	            if (result == false) {
	              String text = application.getResourceString("INSERT1_WARNING");
	              application.showMessageDialog(text);
	            } else{ 
	              // Only the alarm sound is played here; the extra Toolkit beep in insertOrder is
	              // not reached on this path.
	              if(application.getUserSetup().getBipOnTrade()==true)application.allarmOnTradeSound();
	            }
          }catch(IWException e){
            application.handleException(e);
          }finally{
            if(f!=null)f.setEnabled(true);
          }
	      }catch(Exception e){
		            application.handleException(e);
		       }
	    	}
	    };
     	 Thread tr = new Thread(runnable);
        tr.setPriority(6);
        tr.start();
	  } 
	  



  /*-----------
   * Inserisce l'ordine verificato; se l'inserimento fallisce
   * mostra un messaggio di warning.
   * 
   * @param vr dati relativi al risultato dell 'ordine
   * @return true se fatto, false altrimenti.
   * 
   */
  protected boolean insertOrder(VerifyForexOrderResult vr) throws Exception  {   
	       // Runs on the caller's thread, which is the worker thread when called from tradeShow,
	       // and blocks until the server answers.
	       long time = System.currentTimeMillis();//per sapere quanto time ci mette l'insert
	      
	       String customerId = application.getUserManager().getCustomerId(); 	       
	       // Inserts the order the verify step already created, identified by its order id.
	       boolean entryResult = forexOrderEntryHome.insertOrder(customerId,vr.getOrderId());
	       if( LoggingService.getDefaultLogger().isLoggingDebug() ) {
	    	   long endTime = System.currentTimeMillis();
	 		   LoggingService.getDefaultLogger().logDebug(this, "fine insert : " + (endTime - time));
	       }
	       // On failure the user sees the INSERT1_WARNING text and false is returned.
	       if (entryResult == false) {        
	         vr.getOrderNumber();
	         String text = application.getResourceString("INSERT1_WARNING");
	         application.showMessageDialog(text);
	       } else {
	           if (application.getUserSetup().getBipOnTrade()==true) {
	               // System beep on a successful insert when the trade sound setting is on.
	               Toolkit.getDefaultToolkit().beep();
	           }
	       }          
	       return entryResult;
	    }  
 
  
  /**
   * Deletes on a new thread and returns at once; failures are passed to
   * application.handleException.
   */
  public void deleteOrder(final Number orderId){
	   final Number oId = orderId;
	    // Read on the caller's thread before the worker starts, and captured as a final local.
	    final String customerId = application.getUserManager().getCustomerId();
	    Runnable runnable = new Runnable() {
	      public void run() {
	        try {
	        	forexOrderEntryHome.deleteOrder(customerId, oId);
	        } catch (Exception e) {
	          application.handleException(e);
	        }
	      }
	     };
	    new Thread(runnable).start();
  }  

  
  //portafogli -----------------------------------
  /**
   * Reistrazioe i TableDataListeners per il portafoglio 
   * Registra il TableDataListeners per il portafoglio
   * che contine il DataTableListene per l'aggiornamento dei
   * dati
   */  
  public synchronized void subscribePortfoglio(UpdateListener listner){
    // The first call creates the list and subscribes the position feed once; if that subscription
    // throws, the list already exists, so later calls do not try again.
    try {
      if(listnersForexPortfolioMap==null){        
        listnersForexPortfolioMap= new  Vector<UpdateListener>();
        forexOrderEntryHome.subscribeAllPositions(forexPfDataTableListener);
      }
      // A listener already in the list is ignored, so duplicates never occur.
      if(!listnersForexPortfolioMap.contains(listner)){
        if( LoggingService.getDefaultLogger().isLoggingDebug() ) {
          LoggingService.getDefaultLogger().logDebug(this, "ForexOrderEntryManager subscribePortfoglio ---> " + listner);
        }     
        // Listeners that report themselves invalid are printed and not added.
        if (listner.isValidListener()) {
          listnersForexPortfolioMap.add(listner);
        } else {
        	System.out.println("ForexOrderEntryManager listener invalido ---> " + listner);
        }
      }
    } catch (IWException e) {
      application.handleException(e);
    }
  }

  
  /**    
   * Permette di recuperare la composizione all'interno di un conto
   * di titoli
   * @param pfAccount Codice dell'account!
   * @return  le posizioni del conto, null se non trovate; gli errori
   * vengono gestiti dall'application
   */
  public ArrayData[] getPortafoglioComposition(String pfAccount) {
     ArrayData[] array=null;
      try {    	  
      String customerId = application.getUserManager().getCustomerId();      
      // Positions come back already in the position format, one ArrayData per row.
      array = (ArrayData[])forexOrderEntryHome.searchPositions(customerId, pfAccount, forexPFDataFormat);
      if (array == null) {
        return null;
      }    
      
      // Instrument ids are read from field 6 of each position, in row order, so row i of the
      // master data result matches array[i].
      String[] instrumentsId = new String[array.length];
      for (int j = 0; array != null && j < array.length; j++) {
      		instrumentsId[j] = (String)array[j].getFieldValue(6);
      } 
      ForexAnagManager anagMng = application.getForexAnagManager();
      TableDataI anags = anagMng.getForexAnagFromInstrumentIds(instrumentsId);
      
      // With no master data, the positions are returned without instrument fields copied onto
      // them.
      for (int i = 0; anags != null && array != null && i < array.length; i++) {
	        DataI instr = anags.getRowData(i);
	        anagToPortafoglioTR.trascribeData(instr,array[i]);		            
	  }
    } catch(IWException e) {
      application.handleException(e);
    }
    return array;
  }
  
  
  public ArrayTableData getPositionsRollOver(Number position_id,String account_id,String instrument_id,Date from,Date to) throws IWException {  	  
	  ArrayTableData roolOver = null;	  
	  // With both position_id and account_id null, no server call is made and null is returned.
	  if(position_id != null || account_id != null) {	  
		  try {
			  String customerId = application.getUserManager().getCustomerId();
			  Dictionary[] pfRollOver = forexOrderEntryHome.getPositionsRollOver(customerId, position_id, account_id, instrument_id, from, to);			  
			  if (pfRollOver != null) {			
				  //Trascrivo il risultato
				 
				  Object[][] data = new Object[pfRollOver.length][8];				  
				  for (int i = 0; i < pfRollOver.length; i++) {
					  if(pfRollOver[i] != null) {
						  // The instrument id comes as a BigDecimal and is kept as its string
						  // form, for example 1234 becomes "1234", so it can be used for the
						  // master data lookup.
						  BigDecimal instrumentIdNum = (BigDecimal)pfRollOver[i].get("ID_INSTRUMENT");						  
						  String instrumentId = instrumentIdNum != null ? instrumentIdNum.toString() : null;
						  DataI anag = null;
						  if (instrumentId != null) {						
							  anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);						
						  }
						  // Columns 6 and 7 stay null when the instrument id or its master data is
						  // missing.
						  if (anag != null) {							
							  data[i][6] = anag.getFieldValue(1);
							  data[i][7] = anag.getFieldValue(8); 
						  }
						  
						  //setto i dati ricevuti da DB
						  
						  data[i][1] = pfRollOver[i].get("DATA_CONTABIL");
						  data[i][0] = instrumentId;	
						  data[i][2] = pfRollOver[i].get("OLD_PMC");
						  data[i][3] = pfRollOver[i].get("NEW_PMC");
						  data[i][4] = pfRollOver[i].get("PREZZO_CLOSE");
						  data[i][5] = pfRollOver[i].get("CC");
					  }
				  } 
				  //creo la tabella con i dati passati
				  roolOver = new UpdatableTableData(24, data);				  
			  }			  	
		  } catch (Exception e) {
			  // Any failure, including one from getCustomerId, is only printed and null is
			  // returned.
			  e.printStackTrace();
		  }				
	  }
	  return roolOver;
  }
  
  /**
   * Recupera i parametri per i differenziali di Prezzo
   */ 
  public Dictionary[] getParametriSwap() throws IWException{	  
	  // Passes the server result through unchanged; errors propagate as IWException.
	  Dictionary[] result = forexOrderEntryHome.getParametriSwap();
	  return result;
  }
  
      /**
       * Synchronized on the manager like subscribe and remove, so the list is not changed by those
       * calls during the loop; the nested removePortfolioListener call re-enters the same lock.
       */
      public synchronized void updatePF(DataI data) {
        try {                        
          Vector<UpdateListener> invalidListener = null;
          for (int i=0;listnersForexPortfolioMap != null&&i<listnersForexPortfolioMap.size();i++){
        	  UpdateListener updateListner = (UpdateListener)listnersForexPortfolioMap.get(i);          
              if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "PortafoglioManager update ---> listner" + i + " : " + updateListner );
                      
              // Each listener gets the same DataI instance, matched on key index 0.
              int j = updateListner.update(data,0);
              // A return of -1000 marks an invalid listener; those are collected and removed after
              // the loop, because removing during the index loop would skip the next listener.
              if (j == -1000) {
                  // Ho un listener  non valido
                  if(invalidListener==null)invalidListener = new Vector<UpdateListener>();
                  invalidListener.add(updateListner);
              }
          }
          
          if (invalidListener != null) {
              for (int i = 0; i < invalidListener.size(); i++) {
                  UpdateListener updLis = invalidListener.get(i);
                  if( LoggingService.getDefaultLogger().isLoggingError() ) {
                      LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis );        
                  }
                  removePortfolioListener(updLis);
              }
          }
        } catch (Exception e) {
        	// An exception stops delivery to the remaining listeners and is only printed.
        	e.printStackTrace();
        }
      }
      
  
  
  
  /** ---------------------------------------------------
   * --------------
   * Ordini + Trnsulation -----------------------------
   * --------------------------------------------------
   */   
  
  /**
   * Cerca gli ordini secondo il filtro e trascrive su ciascuno l'anagrafica del titolo.
   * @param ordersFilterData
   * @return la tabella degli ordini, null se non trovati
   * @throws IWException
   */
  public synchronized ArrayTableData searchForexOrder(final ForexOrdersFilterData ordersFilterData) throws IWException {
    // Synchronized on the manager so searches and pushed updates do not interleave on the order
    // cache.
    long startTime = System.currentTimeMillis();
    String customerId = application.getUserManager().getCustomerId();
    ArrayData[] data =(ArrayData[])forexOrderEntryHome.searchOrders(
              customerId,
              ordersFilterData.getSymbol(),
              ordersFilterData.getIdOrder(),
              ordersFilterData.getStatusFilterSequence(),
              ordersFilterData.getFromDate(),
              ordersFilterData.getToDate(),
              ordersFilterData.getForexAccount(),
              forexOrderDataFormat);  

    if (data == null) {
      return null;
    } 
    String[] instrumentsId = new String[data.length];
    for (int j = 0; j < data.length; j++) {
      // The instrument id is taken from field 4; null rows give a null id so the positions stay
      // aligned with the master data rows.
      instrumentsId[j] = (String)((data[j] != null) ? data[j].getFieldValue(4) : null);
    }
    TableDataI anags = application.getForexAnagManager().getForexAnagFromInstrumentIds(instrumentsId);
    
    ArrayData[] newData = new ArrayData[data.length];
    
    for (int i = 0; i < data.length; i++) {
      // Null rows stay null in the result.
      if (data[i] == null) continue;
      Number orderId = (Number)data[i].getFieldValue(0);
      if (orderId != null) {         
        // Stores the master data for this order id so updateOrder can find it without a lookup.
        if (!anagToOrderIdCache.contains(orderId) && anags.getRowData(i) != null) {
          anagToOrderIdCache.put(orderId, anags.getRowData(i));          
          
        }
        // Copies instrument fields onto the order row before it is cloned below.
        forexToforexOrderTR.trascribeData(anags.getRowData(i), data[i]);
      } else {
        // An order without an id is logged, gets no instrument fields and is still copied to the
        // result.
        if( LoggingService.getDefaultLogger().isLoggingError() ) LoggingService.getDefaultLogger().logError(this, "Non ho Trovato L'OrderId");
      }
      // The result holds clone2 copies, so later changes to the transcribed rows do not reach the
      // returned table.
      newData[i]=(ArrayData)data[i].clone2();
    } // for sull'array
    
    ArrayTableData orders = new UpdatableTableData(23, newData);
    return orders;
  }
 
  public synchronized void updateOrder(DataI orderData) {
    try {
      if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "Ordini update :" + orderData.toString());
      // Field 11 holds the status code compared below; a null status plays no sound.
      String status = (String)orderData.getFieldValue(11);
      
      // TEX or PEX play the execution sound when that setting is on.
      if (userSetup.getBipToExecution()&& status != null && (status.equals("TEX") || status.equals("PEX"))) {
        application.executedSound();
      }      
      
      if (userSetup.getBipToPartialExecution()) {         
        Number executedQuantity = (Number)orderData.getFieldValue(8);        
        // The partial sound plays for PND, or for any other status except TEX and PEX when the
        // executed quantity (field 8) is non-zero. Example: status "PND" with 0 executed plays it;
        // status "TEX" with 100 executed does not.
        if (status != null && (status.equals("PND") || (!status.equals("TEX") && !status.equals("PEX") && executedQuantity != null && executedQuantity.intValue() != 0))) {
          application.partialExecutedSound();
        }
      }
      
      if (userSetup.getBipToRJB() && status != null && status.equals("RJB")) {
        application.rjbSound();
      }
      
      //Invia l'update alla tabella che verrà catturato dalla listner per il refresh degli ordini
      Object rowKey = orderData.getFieldValue(keyFieldIndex);      
      // Sounds above play even when no order listener is registered; only the listener step is
      // skipped.
      if (listnersForexOrderMap == null || listnersForexOrderMap.size() == 0) {
        return;
      }
      
      if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "Numero di Listners : " + listnersForexOrderMap.size());
    
      Number orderId = (Number)orderData.getFieldValue(0);
      DataI anag = null;
      if (orderId != null) {
        // The cache is tried first; on a miss the master data is looked up by the instrument id in
        // field 4 and cached for later updates.
        anag = anagToOrderIdCache.get(orderId);
        if (anag == null) {          
          //Recupero una La DataI relativa all'anagrafica dell ordine
          String instrumentId = (String)orderData.getFieldValue(4);
          if (instrumentId != null) {            
              anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);            
          }
          if (anag != null) {
            anagToOrderIdCache.put(orderId, anag);
          }         
        }
      }	      
      Enumeration<UpdateListener> e = (Enumeration<UpdateListener>)listnersForexOrderMap.keys();
      int i=0;
      Vector<UpdateListener> invalidListeners = null;
        while (e.hasMoreElements()) {
          boolean insert = false;
          UpdateListener tds = e.nextElement();
          ForexOrdersFilterData ordersFilterData = (ForexOrdersFilterData)listnersForexOrderMap.get(tds);
          if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "OrdersManager update listener" + i + " : " + tds);        
          i++;
      
          // Only a row with an order id, known master data and a passing filter reaches update;
          // any other row is passed whole to listeners that are MessageListener.
          if (orderId != null && anag!=null && checkFilter(ordersFilterData,anag) ) {        	  
            // Each listener gets its own copy, so transcribing for one listener never changes
            // orderData or another listener's copy.
            ArrayData updateData = (ArrayData)orderData.clone2();            
            int row = tds.update(updateData,keyFieldIndex);            
            // -1000 marks an invalid listener to remove after the loop; on -1 the instrument
            // fields are copied onto the copy and it is inserted as a new row.
            if (row == -1000) {
              if(invalidListeners==null)invalidListeners = new Vector<UpdateListener>();
              invalidListeners.add(tds);
            } else if(row == -1 ){                        	  
              forexToforexOrderTR.trascribeData(anag, updateData);
              tds.insertRow(updateData);
            }            
          } else {
            if (tds instanceof MessageListener) {
            	((MessageListener)tds).insertMessage(orderData);
            }           
          }
        }
        // Removal runs after the enumeration ends, so the map is not changed while its keys are
        // being walked.
        for(int j=0;invalidListeners!=null&&j<invalidListeners.size();j++){
            UpdateListener updLis = (UpdateListener)invalidListeners.get(j);
            if( LoggingService.getDefaultLogger().isLoggingError() ) LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis );        
            removeOrderListner(updLis);
        }
    } catch (Exception e) {
    	// Any exception ends delivery for this update and is only printed.
    	e.printStackTrace();
    }
  }
  
  protected boolean checkFilter(ForexOrdersFilterData ordersFilterData, DataI anag){        
      // A null filter symbol passes every row; otherwise the symbol must equal field 1 of the
      // master data ignoring case, so "eurusd" matches "EURUSD".
      return ordersFilterData.getSymbol()==null || ordersFilterData.getSymbol().equalsIgnoreCase((String)anag.getFieldValue(1));        
  }
  
  
  public ForexOrdersFilterData getListnerFilter(UpdateListener tds){
	    if(tds == null){
	    	System.out.println("ForexOrderEntryManager getListnerFilter ERRORE ----> " + " UpdateListner rischiesto \u00e8 null");
	    }
	    // Returns the filter stored by subscribeOrders for this listener, or null if it is not
	    // subscribed.
	    if(listnersForexOrderMap == null){
	      return null;
	    }
	    return (ForexOrdersFilterData)listnersForexOrderMap.get(tds);
  }

  
  public synchronized void subscribeOrders(UpdateListener tds, ForexOrdersFilterData ordersFilterData){
    // Registers the listener with its filter; a second call for the same listener replaces the
    // earlier filter.
    if(listnersForexOrderMap == null){
    	listnersForexOrderMap = new Hashtable<UpdateListener, ForexOrdersFilterData>();
    }
    
    if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "ForexOrdersEntryManager subscribeOrders listener : " + tds);
    // Invalid listeners are printed and not stored.
    if (tds.isValidListener()) {
    	listnersForexOrderMap.put(tds,ordersFilterData);
    } else {
    	System.out.println("ForexOrdersEntryManager listener invalido ---> " + tds);
    }
    
  }

  /**  
   * Rimuove il listner dal listners per gli aggiornamenti degli ordini
   * @param upListener
   */
   
   public synchronized void removeOrderListner(UpdateListener upListener){
       if(listnersForexOrderMap!=null){
           // Removing a listener that is not present changes nothing and is only logged in debug.
           Object o = listnersForexOrderMap.remove(upListener);
           
           if( LoggingService.getDefaultLogger().isLoggingDebug() )
              if(o!=null) {
           		LoggingService.getDefaultLogger().logDebug(this, "ForexOrdersEntryManager removeListener  order listener : "+upListener);
              } else {
           		LoggingService.getDefaultLogger().logDebug(this, "ForexOrdersEntryManager NOT FOUND removeListener order listener : "+upListener);
              }
       }
   }
   
   

	/**
	* Rimuovo il listener dal portafoglio vengono impiegati gli stessi
	* updateListner
	* @param listner updatelistener da rimuovere dal portafoglio
	*/
	public synchronized void removePortfolioListener(UpdateListener listner){
	  	// Before the first subscribePortfoglio call the list is null and this does nothing.
	  	if( listnersForexPortfolioMap != null){
    		if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "ForexOrdersEntryManager portfolio removeListener ---> " + listner);
    		listnersForexPortfolioMap.remove(listner);
    	}
	}
	
	/**
	 * aggiunge un listener del portafoglio se non gia presente e se valido
	 * @param listner
	 */
	public synchronized void addPortfolioListener(UpdateListener listner){
    	// Does nothing until subscribePortfoglio has created the list, and never subscribes the
    	// position feed itself.
    	if( listnersForexPortfolioMap != null && !listnersForexPortfolioMap.contains(listner)){
    		if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "ForexOrdersEntryManager portfolio addListener ---> " + listner);
    		if (listner.isValidListener()) {
    			listnersForexPortfolioMap.add(listner);
    		} else {
    			System.out.println("PortafoglioManager listener invalido ---> " + listner);
    		}
    	}
	}
  
  public void afterResetRefresh(){
    // On a new thread, reloads today's orders for all symbols and accounts and replays each
    // through updateOrder, then replays each forex account's positions through updatePF.
    Runnable runnable = new Runnable() {
      public void run() {
        try{
      	 ArrayData[] array;
          String[] accounts = application.getUserManager().getForexAccounts();	          
          // Null symbol, order id and account mean no restriction; the date range covers today
          // only.
          ForexOrdersFilterData offd = new ForexOrdersFilterData(
                null,
                null,
                ForexOrdersFilterData.ALL_FILTER_SEQUENCE,
                application.getTodayDate(),
                application.getTodayDate(),
                null
              );
          ArrayTableData orders = searchForexOrder(offd);
          for (int i = 0;orders != null&&i < orders.getRowCount(); i++) {
              // Replayed rows go through updateOrder in full, so the configured sounds can play
              // for them too.
              updateOrder(orders.getRowData(i));
          }
          for(int j= 0; j< accounts.length; j++) {
	          array = getPortafoglioComposition(accounts[j]);
	          UpdatableTableData data = new UpdatableTableData(22,array);
	          for (int i=0;i<data.getRowCount();i++){
	        	  updatePF(data.getRowData(i));
	          }
          }
        }catch(IWException e){
              // Only IWException is caught here; other exceptions end the thread.
              e.printStackTrace();
        }
      }
     };
    new Thread(runnable).start();
  }

  /** ---------------------------- */
  /*        Code For Debug        */
  /** ---------------------------- */
  public String printForexPortafoglioListeners(){
	    // Lists the portfolio listeners one per line.
	    StringBuffer sb = new StringBuffer("-- ForexOrdersEntryManager portfolio --\n");
	    for (int i=0; listnersForexPortfolioMap!=null && i<listnersForexPortfolioMap.size(); i++) {
	      sb.append("\t" + listnersForexPortfolioMap.get(i) + "\n");    
	    }
	    return sb.toString();
  }

  public String printForexOrderUpdateListeners(){
    // Lists each order listener followed by its filter on the next line.
    StringBuffer sb = new StringBuffer("-- ForexOrdersEntryManager order --> size : " + listnersForexOrderMap.size() + "\n");
    Enumeration<UpdateListener> e = listnersForexOrderMap.keys();
    for (int i=0; e.hasMoreElements(); i++) {
    	UpdateListener key = (UpdateListener)e.nextElement();
      sb.append("\t(" + i + ") " + key + " \n");
      ForexOrdersFilterData ofd= (ForexOrdersFilterData)listnersForexOrderMap.get(key);
      sb.append("\t\t" + ofd.toString() + "\n");
    }
    return sb.toString();
  }
  
  
	/**
	 * Converts each change the order feed pushes into a DataI in the order format and passes it to
	 * updateOrder; asyncUpdate is handled the same way as update.
	 */
	public class  ForexOrderDataTableListener implements DataTableListener {

	    public void asyncUpdate(DataTable dataTable, Object[] values)
	    {
	      update(dataTable, values);
	    }
	  
	    public void update(DataTable dataTable, Object[] values)
	    {
	      DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexOrderDataFormat, dataTable, values);
	      updateOrder(data);
	    }
	  
	    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values)
	    {
	      DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexOrderDataFormat, dataTable, keyValues, columnsIndex, values);
	      updateOrder(data);
	    }
	  
	    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value)
	    {
	      DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexOrderDataFormat, dataTable, keyValues, columnIndex, value);
	      updateOrder(data);
	    }    
	}
  
    /**
     * Converts each change the position feed pushes into a DataI in the position format and passes
     * it to updatePF; asyncUpdate is handled the same way as update.
     */
    public class ForexPortfolioDataTableListener  implements DataTableListener {

      public void asyncUpdate(DataTable dataTable, Object[] values)
      {
        update(dataTable, values);
      }
    
      public void update(DataTable dataTable, Object[] values)
      {
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexPFDataFormat, dataTable, values);
        if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "PortafoglioForex update 1:" + data.toString());
        updatePF(data);
      }
    
      public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values)
      {
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexPFDataFormat, dataTable, keyValues, columnsIndex, values);
        if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "PortafoglioForex update 2:" + data.toString());
        updatePF(data);
      }
    
      public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value)
      {
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexPFDataFormat, dataTable, keyValues, columnIndex, value);
        if( LoggingService.getDefaultLogger().isLoggingDebug() ) LoggingService.getDefaultLogger().logDebug(this, "PortafoglioForex update 3:" + data.toString());
        updatePF(data);
      }    
    }
  
     
}

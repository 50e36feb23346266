package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Order entry window: trade() validates the form and sends one order, tradeAdvanced() sends a
 * parent order with stop/take children, and closePosition() sends a close request from a
 * background worker.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

    protected DecimalFormat decimal2digitFormat;
    protected JCheckBox condizCheck;
    protected TableDataI stockInfoData;
    protected StockTrading stockTrading;
    protected String stockInstrumentId;
    protected NumberField priceField ;                //prezzo
    protected NumberField quantityField ;              //quantità
    protected DateField validityField ;           //validità    
    
    protected NumberField conditionField;
	protected NumberField takeField;
	protected NumberField stopField;
	   
    protected JComboBox priceCombo ;                  //controlli che definiscono il tipo di prezzo, la qt, validità dell'ordine
    protected JComboBox quantityCombo ;    
    protected JComboBox validityCombo ;


	protected JComboBox conditionalCombo;
    protected JComboBox tahCombo;
    
    protected AccountI accountI;
    protected String[] accountsId;
    
    
    protected DetachInternalWindowAction detachGiroTitoliWindow;
	
    protected RoundComboBox noteCombo;
    
    /**
     * Reads and validates every field before anything is sent. A failed rule throws
     * ApplicationException, and the catch at the end turns it into a dialog, so no order leaves on
     * any validation error.
     */
    public void trade(final boolean buy)
    {
      try
      {
      	
      	// Click time and round trip are captured first, so the values passed on refer to the
      	// click, before any confirmation dialog from checkWarning.
      	Long click_time = application.getPerfomanceManager().getServerTime();
      	Long rt = application.getPerfomanceManager().getLastRoundTrip();
      	
    	// If only stockInstrumentId is null while stockTrading is set, neither branch runs and the
    	// method does nothing.
    	if ((stockInstrumentId != null) && (stockTrading != null))
    	{
	        long quantity = 0;
	        double price = 0;
	        double trigPrice = 0;
	        Date validity = null;
	        
	        quantityField.check() ;
            quantity = quantityField.getNumber().longValue() ;
	        
            if (priceField.isEnabled())
		    {		        
		        priceField.check() ;
		        // An empty price is taken as 0, which the ECO/MTL rules below read as "no price".
		        price = priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue() ;
		        
		        //check sulla percentuale di warning sul prezzo
		        if (!checkWarning(price, quantity)) return;
		    }      
		    
		    // Validity stays null when the field is disabled; the VSD/EDF rules below depend on
		    // that.
		    if (validityField.isEnabled())
			{
		        validityField.check() ;
			    validity = validityField.getDate() ;
			}
            
            if (conditionField.isEnabled())
    		{
    		    conditionField.check();
    		    Number prc = conditionField.getNumber();
    		    if (prc != null) trigPrice = prc.doubleValue();
    		}
            
            String quantityParameter = null;
            // Index 0 means no quantity parameter, so entries from 1 map to
            // getQuantityParameters()[index - 1]. For example, index 2 reads element 1.
            int index = quantityCombo.getSelectedIndex();
            
            int visQuantity = 0;
            
            if (index > 0) quantityParameter = stockTrading.getQuantityParameters()[index - 1] ;
            
            //caso in cui visQty è stato scritto dall'utente ed è selezionato
            if (index < 0 || (quantityParameter != null && quantityParameter.equals("VIS")))
            {
                quantityParameter = null;
                try
                {
                    visQuantity = application.getNumberFormat()
                                .parse(quantityCombo.getEditor().getItem().toString()).intValue();
                }
                catch (Exception ex)
                {
                    visQuantity = 0;
                    // Code 668012 is handled in the catch by giving focus back to the combo editor
                    // and showing a bad-format message.
                    throw new ApplicationException(668012L, new Object[] {application.getResourceString("VIS_QUANTITY_LABEL")});
                }
            }
		    
		    // Unlike the quantity and conditional combos, the price combo index maps directly,
		    // with no offset for a "none" entry.
		    String priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()] ;
            
            // ECO and MTL must carry price 0, and every other price type needs a non-zero price.
            // 666908 shows a bad-format message and 666909 shows PRC2_WARNING.
            if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0)
            {
                ApplicationException exception = new ApplicationException(666908L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                throw exception;
            }

            if (priceParameter.equals("ECO") && price != 0)
            {
                throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
            }

            if (priceParameter.equals("MTL") && price != 0)
            {
                throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
            }
            
            String timeParameter = stockTrading.getTimeParameters()[validityCombo.getSelectedIndex()] ;
            
            // VSD and EDF require a validity date, and every other time parameter forbids one;
            // both cases raise 667021.
            if (
                (timeParameter.equals("VSD") || timeParameter.equals("EDF"))
                  &&
                (validity == null)
               )
            {
                ApplicationException exception = new ApplicationException(667021L);
                throw exception;
            }
            
            if (
                (!(timeParameter.equals("VSD") || timeParameter.equals("EDF")))
                  &&
                (validity != null)
               )
            {
                ApplicationException exception = new ApplicationException(667021L);
                throw exception;
            }
            
            String trigPriceParameter = null;
            
            index = conditionalCombo.getSelectedIndex();
            
            // Index 0 means no condition. Otherwise index - 1 selects from the market conditional
            // list when condizCheck is ticked, or from the plain conditional list when it is not.
            if (index != 0)
            {
                if (condizCheck.isSelected())
                {
                    trigPriceParameter = stockTrading.getMktConditionalParameters()[index - 1] ;
                }
                else
                {
                    trigPriceParameter = stockTrading.getConditionalParameters()[index - 1] ;
                }
            }
            
            String tradeAccountParameter = null;

            // An order is never sent without an account; no selection or an empty account list
            // ends in 667029.
            if (accountsId != null && accountsId.length != 0 && accountI.getSelectedIndex() >= 0)
            {
                tradeAccountParameter = accountsId[accountI.getSelectedIndex()];
            }

            //
            // Messaggio di errore che compare in caso di tentativo di acquisto/vendita 
            // di uno strumento a cui non è stato attribuito un conto/portafoglio
            //
            if (tradeAccountParameter == null)
            {
                ApplicationException exception = new ApplicationException(667029L);
                throw exception;
            }
            
            //
            // Getting StopPrice and TakeProfit to manage
            // Advanced Trading when orders placed (OEV).
            //
            stopField.check();
            takeField.check();
            
            // A null stop or take price means the user did not set it, and only then is the
            // advanced path skipped.
            Number stopPrice = stopField.getNumber();
            Number takePrice = takeField.getNumber();
            
            //
            // Getting the note that accompanies the advanced operation Order.
            //
            String selectedNote = null;
            
            if (noteCombo != null)
            {
	        	String note = (String) noteCombo.getEditor().getItem();
	        	note = note != null ? note.trim() : null;
	        	
	        	// A blank note or the literal "none" counts as no note.
	        	if (note != null && !(note.length() == 0) && !note.equals("none"))
	        		selectedNote = note;
            }

            //
            // Advanced Trading is not permitted when the trigPriceParameter of the
            // Order are SMK..., ASM..., or BDM... and the user has set a value for
            // StopPrice OR a value for TakeProfit.
            //
            if (trigPriceParameter != null && (trigPriceParameter.startsWith("SMK") || trigPriceParameter.startsWith("ASM") || trigPriceParameter.startsWith("BDM")))
            {
            	if (stopPrice != null || takePrice != null)
                    throw new ApplicationException(666019L);
            }
            
            // 
            // Advanced Trading is not permitted when the user has set a value for
            // visQuantity AND a value for StopPrice OR a value for TakeProfit.
			//
            if (visQuantity != 0 && (stopPrice != null || takePrice != null))
            {
                throw new ApplicationException(668013L);
            }
            
            if (LoggingService.getDefaultLogger().isLoggingDebug())
            	LoggingService.getDefaultLogger().logDebug(this, " ho raccolto informazioni creo verifyOrder");
            
            //
            // Check if the quantityParameter is defined and
            // is different from none, and the PriceParameter id defined
            // and is equal to MTL.
            //
            if (quantityParameter != null && priceParameter != null && !quantityParameter.equals("none") && priceParameter.equals("MTL"))
            	throw new ApplicationException(668016L);

            //
            // Remap quantityParameter for IOC and FOK orders.
            //
            if (quantityParameter != null)
	            switch (quantityParameter)
	            {
	            case "IOC":
	            	quantityParameter = "EOC";
	            	break;
	            case "FOK":
	            	quantityParameter = "TON";
	            	break;
            }

            final OrderEntryVerify verifyOrder;
            
            //
            // If a note has been inserted, add it as parameter for the constructor.
            //
            if (selectedNote != null)
            	verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, 
                        price, validity, quantityParameter, priceParameter, timeParameter, null, visQuantity, trigPrice, trigPriceParameter, tradeAccountParameter, null, null, selectedNote, null, null, null, "DEFLT");
            else
            	verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, 
                        price, validity, quantityParameter, priceParameter, timeParameter, null, visQuantity, trigPrice, trigPriceParameter, tradeAccountParameter, "DEFLT");
            
            // Trigger type and trigger price must be either both set or both unset.
            checkParameters(verifyOrder);
            
            if  (stopPrice == null && takePrice == null )
        	{
        		//
        		// Senza condizione e con tahCombo non sulla prima voce
        		// viene mostrato un messaggio di attenzione.
        		//
        		if (trigPriceParameter == null && tahCombo.getSelectedIndex() != 0)
        		{
                    application.showMessageDialog(application.getResourceString("COND40_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(200, 90));            			
        		}
        		else
        		{
        			String tah = null;
        			
        			// Index 1 sends "2"; every other index, including those past 1, sends "0".
        			if (tahCombo.getSelectedIndex() == 1)
        				tah = "2";
        			else
        				tah = "0";
        		
                	application.getOrderEntryManager().trade(verifyOrder, this, stockInfoData.getRowData(0), tah, click_time, rt);
        		}
        	}
            //
            // Condizione "STP" non ammessa con StopPrice o TakeProfit.
            //
            else if (trigPriceParameter != null && trigPriceParameter.equals("STP"))
            {
            	application.showMessageDialog(application.getResourceString("COND39_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(200, 90));
            }
            else
            {
            	// The advanced path runs on its own thread, one step above normal priority.
            	// Exceptions thrown there are not reached by this method's catch.
            	Runnable runnable = new Runnable()
    			{
    				public void run() 
    				{
    					tradeAdvanced(verifyOrder, stopPrice, takePrice);
        			}
    			};

    	        Thread th = new Thread(runnable);	
    	        th.setPriority(Thread.NORM_PRIORITY + 1);		
    	        th.start();
            }            
    	}
    	else if(stockTrading == null)
    	{
    	   application.showMessageDialog(getResourceString("CODE2_WARNING")) ;
    	}
	  }
	  catch (ApplicationException e)
	  {
        String text = null;
	      // These codes carry the label of the offending field as their first parameter, which
	      // goes into the bad-format message.
	      if (e.getErrorCode() == 666908L
              ||
              e.getErrorCode() == 666907L
              ||
              e.getErrorCode() == 666903L
            )
	      {
	          text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]) ;
	          application.showMessageDialog(text) ;
	      }
          // Adv. trading per OEV con visQuantity specificato.
		  else if (e.getErrorCode() == 668013L
				  	||
				  e.getErrorCode() == 668012L)
		  {
			  // Puts the caret back in the quantity combo editor and selects its text, so the
			  // visible quantity can be retyped.
			  JTextField render = (JTextField) quantityCombo.getEditor().getEditorComponent();
			  render.getCaret().setVisible(true);
			  render.setEditable(true);
			  render.requestFocus();
			  render.selectAll();

			  if (e.getErrorCode() == 668013L)
			  {
				  application.showMessageDialog(application.getResourceString("VIS_QTY_WARNING"), "WARNING", new Dimension(200, 90));
			  }
		      else
		      {
		    	  application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]));		    	  
		      }
		  }
          // Invalid Price
          else if (e.getErrorCode() == 666909L)
          {
              text= getResourceString("PRC2_WARNING") ;
              application.showMessageDialog(text) ;
          }
          else if (e.getErrorCode() == 666900L)
          {
              text = getResourceString("DATE6_WARNING") ;
              application.showMessageDialog(text) ;
          }
          else if (e.getErrorCode() == 666902L)
          {
              text = getResourceString("DATE7_WARNING") ;
              application.showMessageDialog(text) ;
          } 
          else if (e.getErrorCode() == 668016L)
          {
        	  application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(300, 90));
          }
	      else
	      {
	    	  // Every other code, including 667021, 667029 and 668007/668006 from checkParameters,
	    	  // goes to the application's generic handler.
	    	  application.handleException(e);
	      }
      }
    }

  //
    // Questo metodo viene chiamato da trade solo se nessuna delle eccezioni di business logic
    // è stata lanciata.
    //
    public void tradeAdvanced(OrderEntryVerify oev, Number stopPrice, Number takePrice)
    {
    	if (LoggingService.getDefaultLogger().isLoggingDebug())
    		LoggingService.getDefaultLogger().logDebug(this, " chiamata tradeAdvanced ");
    			  
    	Long click_time = application.getPerfomanceManager().getServerTime();
    	Long rt = application.getPerfomanceManager().getLastRoundTrip();

    	OrderEntryVerify[] verifyArray = null;
        
        boolean buy = oev.getSign() != "C" ? true : false;
        String sign = buy ? "C" : "V";
        String qtaParam = null;

        //
        // Advanced Trading with a value for both StopPrice and TakePrice.
        //
        if (stopPrice != null && takePrice != null)
        {
        	// With both prices set, a false buy flag needs stop below take (stop 9.5, take 10.5
        	// passes), and a true flag needs stop above take. Otherwise COND38_WARNING is shown
        	// and nothing is sent.
        	if ((!buy && (stopPrice.doubleValue() >= takePrice.doubleValue()))
                  ||
                  (buy && (stopPrice.doubleValue() <= takePrice.doubleValue()))
                )
            {
        		application.showMessageDialog(application.getResourceString("COND38_WARNING"));
                return;
            }

            //
            // Ordine padre + 2 ordini stoploss
            //
            verifyArray = new OrderEntryVerify[3];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il primo ordine StopPrice (il Trigger =  user_StopPrice)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, stopPrice.doubleValue(), buy ? "TRD0" : "TRD1", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");

            //
            // Definisco il secondo ordine TakeProfit (il Trigger =  user_TakeProfit)
            //
            verifyArray[2] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, takePrice.doubleValue(), buy ? "TRD1" : "TRD0", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        else if (stopPrice != null)
        {
            //
            // Advanced Trading with a value for StopPrice and without value for TakePrice.
            //
            verifyArray = new OrderEntryVerify[2];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il primo ordine StopPrice (il Trigger =  user_StopPrice)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, stopPrice.doubleValue(), buy ? "TRD0" : "TRD1", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        else if (takePrice != null)
        {
            //
            // Advanced Trading without value for StopPrice and with a value for TakePrice.
            //
            verifyArray = new OrderEntryVerify[2];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il secondo ordine TakeProfit (il Trigger =  user_TakeProfit)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, takePrice.doubleValue(), buy ? "TRD1" : "TRD0", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        // SE L'UTENTE NON HA MESSO ALCUN PREZZO DI TRIGGER
        else if (takePrice == null && stopPrice == null)
        {
        	verifyArray = new OrderEntryVerify[1];
            verifyArray[0] = oev; //ordine padre
        }
        
        String tah = null;
		
		// Same tah mapping as in trade(), but without the COND40 check.
		if (tahCombo.getSelectedIndex() == 1)
			tah = "2";
		else
			tah = "0";
        
        //
        // Mando il campione di ordini
        //
        VerifyOrderResult[] results =
                application.getOrderEntryManager().verifyMultipleOrders(this, stockInfoData.getRowData(0), verifyArray, tah, click_time, rt);

        // A null result records nothing. Each row is {orderId, parentId}, and the parent's own row
        // has a null parent. For example, ids 100, 101, 102 give {{100,null},{101,100},{102,100}}.
        if (results != null)
        {
	        //
	        // results contiene tutti gli ordini verificati, inseriamo nel DB solo gli ordini verificati
	    	Number fatherNum = results[0].getOrderId();
	        Number[][] orderNums = new Number[results.length][2];
	
	        orderNums[0][0] = fatherNum;
	
	        for (int i = 1; i < results.length; i++)
	        {
	            orderNums[i][0] = results[i].getOrderId();
	            orderNums[i][1] = fatherNum;
	            
	        }
	
	        Date d = new java.util.Date(System.currentTimeMillis());
	        String date = application.getMonthTimeFormat().format(d);
	        
	        // The alias is the conditional info when present. Otherwise it is field 1 of the stock
	        // row plus the current time in month-time format.
	        String alias = null;
	        if (oev.getConditionalInfo() != null)
	            alias = oev.getConditionalInfo();
	        else
	            alias =
	                    "" + stockInfoData.getRowData(0).getFieldValue(1) + " " +
	                    date;
	        application.getOrderEntryManager().insertMultipleOrders(orderNums,alias);
        }
    }

    /**
     * Sends a close request with sign "C", quantity 0 and no price, time or trigger parameters.
     * The price is read from priceField only when ldp is true and is 0 otherwise.
     */
    public void closePosition(final boolean ldp)
    {
  	  InternalWindowSwingWorker worker = new InternalWindowSwingWorker<Boolean, Object>()
  	  {
  		  @Override
  		  protected Boolean doInBackground() throws Exception
  		  {
    		Long click_time = application.getPerfomanceManager().getServerTime();
        	Long rt = application.getPerfomanceManager().getLastRoundTrip();
        	      
  		    if ((stockInstrumentId != null) && (stockTrading != null))
  		    {
  		        Number priceNum = null;
  		        
  		    	if(ldp)
  		    	{
  	              priceField.check();
  	      		  priceNum = priceField.getNumber();
    		    }
  		    
  		        long quantity = 0;
  		        double price =  priceNum == null ? 0 : priceNum.doubleValue() ;
  		        double trigPrice = 0;
		        Date validity = null;
		        
		        // With quantity 0, only the price-distance warning can apply; with price 0 as
		        // well, nothing is checked.
		        if (!checkWarning(price, 0))
		        	return false;
		        
		        String tradeAccountParameter = null;
		        
		        if (accountsId != null && accountsId.length != 0 && accountI.getSelectedIndex() >= 0)
		        {
		            tradeAccountParameter = accountsId[accountI.getSelectedIndex()];
		        }
		        
		        //
		        // Messaggio di errore che compare in caso di tentativo di acquisto/vendita 
		        // di uno strumento a cui non è stato attribuito un conto
		        //
		        if (tradeAccountParameter == null)
		        {
		            ApplicationException exception = new ApplicationException(667029L);
		            throw exception;
		        }

		        OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, "C", quantity, 
		                price, validity, null, null, null, null, 0L, trigPrice, null, tradeAccountParameter, "DEFLT");
		        
		        checkParameters(verifyOrder);
    		
  		        DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
  		        
  		        application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter, OrderEntryWindow.this, click_time, rt);
  		    }
  		    return true;
  	      }

  		  @Override
          protected void doAfter()
  		  {
  	      	      	
  			  // Repeats the instrument test of doInBackground; when only the instrument is
  			  // missing, nothing is reported.
  			  if ((stockInstrumentId != null) && (stockTrading != null))
  			  {
  				  try
  				  {
  					  // The result is unused. get() is called so that exceptions from
  					  // doInBackground surface here as ExecutionException.
  					  Boolean b = get();
  				  }
  				  catch (InterruptedException ie)
  				  {
  					  LoggingService.getDefaultLogger().logError(this, ie); 
  				  } 
  				  catch (ExecutionException ee)
  				  {
  					  if (ee.getCause() instanceof Exception)
  					  {
  						  application.handleException((Exception) ee.getCause());
  					  }
  					  else
  					  {
  						  LoggingService.getDefaultLogger().logError(this, ee);						
  					  }
  				  }
  			  }
  			  else if(stockTrading == null)
  			  {
  				  application.showMessageDialog(getResourceString("CODE2_WARNING")) ;
  			  }                      
  		  }
  	  };
  	  
  	  worker.executeEhanced(this);        
       
    }
    
    /**
     * Needs an account. It passes field 3 of the stock row, the account, the quantity and this
     * window to the detached window.
     */
    private void giroTitoli()
    {
    	String account = getAccount();
    	
    	if (account == null)
    	{
    		application.showMessageDialog(application.getResourceString("CODE2_WARNING"));    		
    	}
    	else
    	{
	    	detachGiroTitoliWindow.setConstructorParameters(new Object[] {
	    			application
		            , stockInstrumentId
		            , stockInfoData.getRowDataField(0, 3)
		            , getAccount()
		            , getQty()
		            , this});
	    	detachGiroTitoliWindow.actionPerformed(null);
    	}
    }
    
    private boolean hasGiroTitoli()
    {
    	if (stockInfoData != null)
    	{
    		// Transfer is available only when field 18 of the stock row is "1" after trimming.
    		String gt = (String) stockInfoData.getRowDataField(0, 18);
    		return gt != null && gt.trim().equals("1");
    	}
    	
    	return false;
    }
    
    /**
     * Returns false only when the user declines a warning dialog. Price check: |(order - last) /
     * last| * 100; last 10 and order 10.6 give 6%, which asks for confirmation at a 5% threshold.
     */
    private boolean checkWarning(double orderPrice, double orderQuantity)
    {
    	boolean result = true;
    	
    	if (orderPrice != 0) 
    	{    		
    		Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
    		 
    		if (warningPercPrice != null)
    		{
    			Number lastPrice = getLastPrice(stockInstrumentId);
    			
    			if (lastPrice != null)
    			{
    				double wp = warningPercPrice.doubleValue();
    				double last = lastPrice.doubleValue();
    				
    				double perc = Math.abs(((orderPrice - last) / last) * 100.0);
    				if (perc >= wp)
    				{            
    					result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("PERC_PRICE_WARNING") + " " + decimal2digitFormat.format(perc) + "%", application.getResourceString("WARNING_LABEL"));	 
    				}
    			}
    		}
    	}
    	
    	// The counter-value check is skipped once the price warning has been declined.
    	if (result && orderQuantity != 0)
    	{
			Number warningControval =  application.getUserSetup().getcontrovalWarning();
				
			if (warningControval != null)
			{
				double wc = warningControval.doubleValue();

				double controval = 0;
				
				Number c = (Number) getStockFieldValue(8);
				String undName = (String) getStockFieldValue(11);

				//
				// Coefficiente dello strumento, 1 se non definito.
				//
	    		double coeff = c != null ? c.doubleValue() : 1;
	    		
	    		// An order without price is valued at the last price and is not checked when there
	    		// is no last price.
	    		if (orderPrice == 0)
					{	
		    			Number lastPrice = getLastPrice(stockInstrumentId);
		    			
		    			if (lastPrice != null)
		    			{
		    				double last = lastPrice.doubleValue();
		    			
		    				// For underlyings in the currency futures list, the price is left out:
		    				// quantity * coeff.
		    				if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
		    					controval = orderQuantity * coeff;
		    				else
		    					controval = (last * orderQuantity) * coeff;
		    				
							if (controval >= wc)
								result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("CONTROVAL_WARNING") + " " + decimal2digitFormat.format(wc), application.getResourceString("WARNING_LABEL"));
		    			}	 
					}
					else
					{
			    		if (orderPrice != 0)
			    		{
		    				if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
		    					controval = orderQuantity * coeff;
		    				else
		    					controval = (orderPrice * orderQuantity) * coeff;
		    				
			    			
		    				if (controval >= wc)
								result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("CONTROVAL_WARNING") + " " + decimal2digitFormat.format(wc), application.getResourceString("WARNING_LABEL"));
			    		}
					}
    		}
    	}	
    	
    	return result;
    }
    
    /**
     * Trigger type without price raises 668007, and price without type raises 668006.
     */
    private void checkParameters(OrderEntryVerify verifyOrder) throws ApplicationException
    {
        ApplicationException exception = null;

        double trigPrice = verifyOrder.getTriggerPrice();
        String trigPriceParameter = verifyOrder.getTriggerType();

        if ((trigPriceParameter != null) &&
            (trigPrice == 0))
        {
            //
            //  Trigger price not set
            //
            exception = new ApplicationException(668007L);
            throw exception;
        }

        if ((trigPriceParameter == null) && (trigPrice != 0))
        {
            //
            //  Trigger type not set
            //
            exception = new ApplicationException(668006L);
            throw exception;
        }
    }
    
}

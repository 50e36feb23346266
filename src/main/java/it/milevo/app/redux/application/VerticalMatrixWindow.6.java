package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JScrollPane;

/**
 * Window vista matrice
 */
public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry , HotKeyI {

	protected DataI anag;
	protected TableDataSource tStockPFDataSource;
	protected BigDecimal[] pricesNum;
	protected String stockInstrumentId = null;
	protected DataFormat orderDF;
	protected UpdatableTableData ordersData;
	protected JScrollPane p;
	protected Hashtable priceToMktOrder;
	protected Hashtable priceToWaitOrder;

	protected Color red;
	protected Color green;
	protected boolean viewMaxMin;
	
	protected DecimalFormat decimalMinDigitFormat;
		
	public void deleteOrdersOnPrice(String p)
	{
    	Double price = null;
    	try{
    		// A parse failure leaves price null and the method does nothing further.
    		price = new Double(decimalMinDigitFormat.parse(p).doubleValue());
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	if(price != null)
    	{	        		
    		Vector ordersId = new Vector();
    		Vector ordersNum = new Vector();

    		for(int i=0; (ordersData != null) && (i < ordersData.getRowCount());i++)
    		{
    			Number prc = (Number)ordersData.getRowDataField(i, 9);
    			Number trigPrice = (Number)ordersData.getRowDataField(i, 21);
    			
    			Number allowCancel = (Number)ordersData.getRowDataField(i, 14);
    			String status = (String)ordersData.getRowDataField(i, 15);
    			
    			// Both sides are made Double because Number.equals only matches the same class, so
    			// a BigDecimal price would never equal the parsed Double.
    			if(prc != null && prc instanceof BigDecimal) prc = new Double(prc.doubleValue());
    			if(trigPrice != null && trigPrice instanceof BigDecimal) trigPrice = new Double(trigPrice.doubleValue());
    			
    			//verifico che l'ordine sia cancellabile
    			if(prc != null && prc.equals(price)
    					&& allowCancel.longValue() == 1 && ((status == null) || !status.equals("WAI")))
    			{
    				// A limit-price match skips orders in status WAI, but the trigger-price branch
    				// accepts any status, so WAI orders are picked only by their trigger price.
    				ordersId.addElement(ordersData.getRowDataField(i, 0));
    				ordersNum.addElement(ordersData.getRowDataField(i, 1));
    			}else if(trigPrice != null && trigPrice.equals(price) && allowCancel.longValue() == 1)
    			{
    				ordersId.addElement(ordersData.getRowDataField(i, 0));
    				ordersNum.addElement(ordersData.getRowDataField(i, 1));
    			}
    		}

    		if(ordersId.size() != 0)
    		{
    			boolean result = true;

    			// The confirmation appears when cancel messages are on or DOM is off; otherwise
    			// result stays true and deletion is immediate.
    			if(application.getUserSetup().getShowCancelMsg() || !application.getUserSetup().getEnableDom() )
    			{
    				String text = null;
    				if(ordersId.size() == 1)
    					text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
    				else
    				{
    					StringBuffer ordersBuffer = new StringBuffer();
    					for (int i=0; i<ordersNum.size(); i++)
    						ordersBuffer.append(ordersNum.elementAt(i)+",");
    					
    					// At least two numbers are present here, so dropping the last character
    					// only removes the trailing comma, e.g. "12,15," becomes "12,15".
    					String ordersStr = ordersBuffer.toString();
    					text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", 
    							ordersStr.substring(0, ordersStr.length()-1));
    				}
    				result = application.showCancelOrderDialog(text, 
    						application.getResourceString("UPPER_DELETE_ORDER"), null);
    			}
    			if(result)
    			{
    				application.getOrderEntryManager().deleteOrders((Number[])ordersId.toArray(new Number[ordersId.size()]));
    			}
    		}else
    		{
    			if(price != null)
    				application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
    		}
    	}
		
	}
	public String getOrdersStatus(DataI rowData)
	{
		String waitOrder=getWaitOrders(rowData);
        String price = (String)rowData.getFieldValue(2);
        try{
        	// Keys are the price strings shown in field 2 of the row, and values are Vectors of
        	// order ids.
        	Vector v = (Vector)priceToMktOrder.get(price);
        	if((v != null) && (v.size() != 0))
        	{
        		int qta = 0;
        		int exeQta = 0;
        		String sign = null;

        		for(int i=0; i < v.size();i++)
        		{
        			// Ids no longer found in ordersData are skipped.
        			int row = ordersData.getRowNum(orderDF, v.get(i));
        			if(row >= 0)
        			{
        				int q1 = 0;
        				Number q = (Number)ordersData.getRowDataField(row, 11);
        				if(q != null) q1 = q.intValue();

        				q =(Number) ordersData.getRowDataField(row, 12);
        				if(q != null){ q1-=q.intValue(); exeQta += q.intValue();}

        				qta += q1;
        				if(sign == null)
        				{
        					String sign0 = (String)ordersData.getRowDataField(row, 3);
        					if(sign0 != null)sign = application.getResourceString("ID_OS_"+sign0);
        				}
        			}
        		}

        		// With orders of 10 (2 executed) and 5 (none executed) this gives "<sign>:2/13*";
        		// the star marks more than one order at this price and the sign comes from the
        		// first row still present.
        		String orderString = v.size()>1 ? ""+sign+":"+exeQta+"/"+qta+"*" : ""+sign+":"+exeQta+"/"+qta;
        		
        		// A waiting order at this price puts "(W)-" in front of the summary.
        		return waitOrder == null ? orderString : waitOrder + "-"+ orderString;
        	}
        	else{
            	return waitOrder==null ? "" : waitOrder;
        	}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }

         // Reached only after an exception.
         return null;
      }

	public String getWaitOrders(DataI rowData)
	{
        String price = (String)rowData.getFieldValue(2);
        try{
        	Vector v=(Vector)priceToWaitOrder.get(price);
        	if((v != null) && (v.size() != 0))         		
        		return "(W)";

        }catch(Exception e){e.printStackTrace();return null;}
        
        return null;
	}

	protected void modifyOrder(DataI order)
	{
		modifyOrder(order,null,null);
	}
	
	public void modifyOrder(DataI order,Double prezzo,Integer qta)
	{
		if(order != null)
		{
			Long click_time = application.getPerfomanceManager().getServerTime();			
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			
			String status = (String)order.getFieldValue(15);
			// Only PND and ACM orders can be modified.
			if(status != null && (status.equals("PND") || status.equals("ACM")))
			{
				String cancelStatus = (String)order.getFieldValue(16);
				// A null cancel status, NOR or REJ lets the modification proceed; any other value
				// only reports the order and stops.
				if(cancelStatus != null && 
						!cancelStatus.equals("NOR") && !cancelStatus.equals("REJ"))
				{
					Object pzo = order.getFieldValue(9);
					
					String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
					String prcStr = application.getResourceString("LOWER_PZO_LABEL");

					String ecoStr = application.getResourceString("ECO");					
					String str = ""+order.getFieldValue(1)+" ("+qtaStr+"="+order.getFieldValue(11)+" "+prcStr+"="+
							(pzo == null ? ecoStr :application.getDecimal4digitFormat().format(pzo))+")";					

					application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING",str), 
                			null, new Dimension(240, 90));
	
				}else                 	
				{
					Number orderPrice = (Number)order.getFieldValue(9);
					String priceParam = (String)order.getFieldValue(19);

					// Orders with price parameter ECO or no price cannot be modified.
					if((priceParam != null && priceParam.equals("ECO")) || orderPrice == null)
					{
						application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), 
								null, new Dimension(200, 90));
					}else
					{
						Object time = order.getFieldValue(13);
						Number trPrice = ((Number)order.getFieldValue(21));
	
						String account = (String)order.getFieldValue(24);
						
						if(account.equals("DERVT_TR"))
							account = "USUAL_TR";
						
						Number qta0 = ((Number)order.getFieldValue(11));
						String flag = ((String)order.getFieldValue(38));

						// Executed quantity is subtracted only for PND orders whose flag is null
						// or "0"; with flag "1" qta0 stays the full order quantity and goes to
						// modMktOrderOther as such.
						if((flag == null || flag.equals("0")) && status.equals("PND"))
						{
							Number exeQta =((Number)order.getFieldValue(12));
                       
							if(exeQta != null && qta0 != null)
							{
								qta0 = new Long(qta0.longValue()-exeQta.longValue());
							}
						}
	
						if(!checkWarning(prezzo.doubleValue(), qta0.doubleValue()))	return;
	                    
						if(qta0 != null && qta0.longValue() != 0)
						{					                       
							long newQta = 0; 
							// qta is a delta to apply to the remaining quantity
							if((qta==null || (qta.intValue()==0))||
							   ((qta.longValue()+qta0.longValue()) > 0 ))
							{
							if((qta == null) || (qta.intValue()==0))
							{
								newQta = qta0.longValue();
							}
							else
							{                            
								newQta = qta0.longValue() + qta.intValue(); 
							}
							OrderEntryVerify verifyOrder = new OrderEntryVerify(
									stockInstrumentId,
									(String)order.getFieldValue(3),
									newQta, //quantity
									prezzo.doubleValue(), 
									time == null ? null :
										(time instanceof Number ? new Date(((Number)time).longValue()) :
											(Date)time),
											(String)order.getFieldValue(18),
											(String)order.getFieldValue(19),
											(String)order.getFieldValue(20),
											null, //virtual ord
											0L,
											trPrice == null ? 0 : trPrice.doubleValue(),
											(String)order.getFieldValue(22),
											account,
		                                    "VERT");

							verifyOrder.setNote((String)order.getFieldValue(39));
							
							if(flag != null && flag.equals("1") )
								application.getOrderEntryManager().modMktOrderOther(verifyOrder, (Number)order.getFieldValue(0), 
										prezzo, qta0, this, 
										application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), 
										!application.getUserSetup().getEnableDom(), click_time, rt);
							else
								application.getOrderEntryManager().modifyOrderOther(verifyOrder, (Number)order.getFieldValue(0), 
										this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), 
										!application.getUserSetup().getEnableDom(), click_time, rt);
							}else
							{
								application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale " +
								"alla quantit\u00ef\u00bf\u00bd dell'ordine originario.",
				                      null, new Dimension(200, 90));
                                return;
							}                           
						}
					}
				}
			}else
			{
				application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), 
	                                          null, new Dimension(200, 90));
			}
		}
	}
	public void deleteAllOrders()
	{
		deleteAllOrders(null);
	}	
	
	public void deleteAllOrders(String sign)
	{
		Vector ordersIdsVect = new Vector();
		for(int i=0; (ordersData != null) && (i < ordersData.getRowCount());i++)
		{
			DataI o = ordersData.getRowData(i);
			Number allowCancel = (Number)o.getFieldValue(14);
			// A null sign selects cancellable orders of every side.
			if(allowCancel != null && allowCancel.intValue() == 1 && (sign==null || sign.equals(o.getFieldValue(3))))
			{
				ordersIdsVect.add(o.getFieldValue(0));
			}
		}

		Number[] ordersIds = new Number[ordersIdsVect.size()];
		for (int i=0; i<ordersIds.length; i++) {
			ordersIds[i] = (Number)ordersIdsVect.elementAt(i);
		}
		
		// The array is never null, so only an empty selection leads to the warning.
		if(ordersIds != null && ordersIds.length != 0)
		{
			boolean delete = true;
			if(application.getUserSetup().getShowCancelMsg())
				delete = application.showCancelOrderDialog(application.getResourceString("DELETE_ALL_WARNING") , 
						application.getResourceString("WARNING_LABEL"), null);
			if(delete)
			{
				final Number[] oids = ordersIds;
		        Runnable runnable = new Runnable(){
		            public void run(){
		            	application.getOrderEntryManager().deleteOrders(oids);				
		            }
		        };
		        // The deletion runs on a new thread, after the confirmation has been answered on
		        // the calling thread.
		        new Thread(runnable).start();
			}
		}else
		{
			application.showMessageDialog(application.getResourceString("NO_DEL_ORDERS_WARNING"), 
                                           application.getResourceString("WARNING_LABEL"));
		}
	}
	
	protected Object getModifyOrder(String price)
	{
		Vector v = (Vector)priceToMktOrder.get(price);
		if(v != null && v.size() > 0)
		{
			Vector<DataI> orders = new Vector<DataI>();
			for(int i=0; i < v.size(); i++)
			{
				Number orderId = (Number)v.get(i);
				int r = ordersData.getRowNum(orderDF, orderId);
				DataI order = ordersData.getRowData(r);
				if(order != null) orders.add(order);
			}
			return orders;
		}
		// Callers get a Vector of DataI when orders exist at this price and an Integer 0
		// otherwise, so they must check the type.
		return new Integer(0);
	}
	/**
	 * Returns the profit/loss of the open position at the price of the given row, or null.
	 */
	public Number getPlRowValue(int row)
	{
			Number pl = null;
			TableDataI stockPfData = (TableDataI)tStockPFDataSource.getDataSource();
			if(stockPfData != null)
			{
				Number coeff = (Number)stockPfData.getRowDataField(0, 33);
	        
			    Number qta = (Number)stockPfData.getRowDataField(0, 31);
			    Number evgPrc = (Number)stockPfData.getRowDataField(0, 32);
			    
				Number price = pricesNum[row];
		
				if(evgPrc != null && qta != null && price != null && price.doubleValue() != 0)
				{
					// The result is (price - average) * quantity * coefficient, with the
					// coefficient defaulting to 1; price 10.5, average 10 and quantity 100 give
					// 50.0.
					double pln = (price.doubleValue()-evgPrc.doubleValue())*qta.doubleValue()*(coeff != null ? coeff.doubleValue() : 1);

					// round to two decimals
					pln = (pln)*100;
					double temp = (Math.round (pln)); 
					pln = temp/100;

					pl = new Double(pln);
				}
			}
			return pl;
	}
	
	public Number getLastPrice()
	{
		Number last = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			last = (Number)data.getRowDataField(0, 6);
		}
		return last;
	}
	
	public String getLastPriceString()
	{
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data != null)
		{ 
			Number price = (Number)data.getRowDataField(0, 6);
			// A zero price yields null, the same as no data.
			if(price != null && price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
	}
	
	public String getMaxPriceString(){
		if(!viewMaxMin)return null;
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			Number price = (Number)data.getRowDataField(0, 13);
			if (price!=null && price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
		
	}
	
	public String getMinPriceString(){
		if(!viewMaxMin)return null;
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			Number price = (Number)data.getRowDataField(0, 12);
			if (price!=null&&price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
	}
	
	
	public Number getLastPrice(String instrument)
	{
		Number price = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data != null)
		{ 
			price = (Number)data.getRowDataField(0, 6);
			if(price==null) price=(Number)data.getRowDataField(0, 8);
		}
			
		// Field 8 is used only when field 6 is null, and a zero price counts as no price.
		return price != null && price.doubleValue() == 0 ? null : price;
	}
	
     public Object[] getBidPriceForeground(Object price,int row)
    {
    	return getPriceForeground(price);
    }
	
    public Object[] getAskPriceForeground(Object price,int row)
    {
    	return getPriceForeground(price);
    }
	
	
	public Object[] getPriceForeground(Object price)
	{
    	Object[] values = new Object[2];
    	
    	// Slot 0 holds red for sign "C" and green otherwise, taken from the first order still in
    	// ordersData; slot 1 is never set and stays null. No orders gives an all-null array, and a
    	// non-String key gives null.
    	if(price == null || !(price instanceof String)) return null;

		String p = (String)price;
		try{
			Vector v = (Vector)priceToMktOrder.get(p);
			if((v != null) && (v.size() != 0))
			{
				for(int i=0; i < v.size();i++)
				{
					int row = ordersData.getRowNum(orderDF, v.get(i));
					if(row >= 0)
					{
						String sign = (String)ordersData.getRowDataField(row, 3);
	    	
						if(sign.equals("C")){
		    	
							values[0] = red;
		    		
							return values;

						}
						else
						{
							values[0] = green;
		    		
							return values;																				
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return values;
	}
    
    public String getBookTemplateName()
    {
    	return null;
    }

    public String getInstrumentId()
    { 
    	return stockInstrumentId; 
    }
    
	public TableGraphics[] getTemplateTableGraphics() 
	{
			return null;
	}
	
	/**
	 * @param orderPrice
	 * @param orderQuantity
	 * @return false if the user refused a shown warning
	 */
	private boolean checkWarning(double orderPrice,double orderQuantity)
	{
		boolean result = true;
		
		// A zero price skips the percentage check entirely.
		if(orderPrice !=0 )
		{		
			Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
			if(warningPercPrice != null)
			{
				Number lastPrice = getLastPrice(stockInstrumentId);
				if(lastPrice != null)
				{
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					// Order 105 against last 100 gives 5, and the user is asked once this reaches
					// the configured percentage.
					double perc = Math.abs(((orderPrice-last)/last)*100);				
					if(perc >= wp)
						result = application.showOptionDialog(this, 
	                	application.getResourceString("PERC_PRICE_WARNING")+" "+application.getDecimal2digitFormat().format(perc)+"%", 
	                      application.getResourceString("WARNING_LABEL"));
				}		
			}
		}
		
		if(result && orderQuantity != 0)
		{					
			Number warningControval = application.getUserSetup().getcontrovalWarning();
			if(warningControval != null)
			{
				double wc = warningControval.doubleValue();
				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = (Number)anag.getFieldValue(8);				
				String undName=(String)anag.getFieldValue(11);
				
				double coeff = c != null ? c.doubleValue() : 1;				
				double controval = 0;
				
				// A price of 0 is valued at the last price, and if there is none the value check
				// is skipped.
				if(orderPrice==0)
				{	
					Number lastPrice = getLastPrice(stockInstrumentId);
					if(lastPrice != null)
					{
						double last = lastPrice.doubleValue();
						
						// For currency futures the value is quantity * coefficient and ignores the
						// price; otherwise price 20, quantity 100 and coefficient 5 give 10000.
						if(undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
							controval = orderQuantity*coeff;	
						else
							controval = last*orderQuantity*coeff;					
						if(controval >= wc)
							result = application.showOptionDialog(this, 
								application.getResourceString("CONTROVAL_WARNING")+application.getDecimal2digitFormat().format(wc), 
								application.getResourceString("WARNING_LABEL"));					
					}
				}
				else if(orderPrice!=0)
				{					
					if(undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
						controval = orderQuantity*coeff;					
					else
						controval = orderPrice*orderQuantity*coeff;					
					if(controval >= wc)
						result = application.showOptionDialog(this, 
                		       "Il controvalore dell'ordine \u00ef\u00bf\u00bd maggiore di "+application.getDecimal2digitFormat().format(wc), 
                		       application.getResourceString("WARNING_LABEL"));
				}
			}
		}		
		return result;
	}

}

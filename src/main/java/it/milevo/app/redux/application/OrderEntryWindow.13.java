package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

    private int status = 0;
    protected TableGraphics tableGraphicsCtr;
    protected BookTableGraphic tableGraphicsBook;
    protected JTable tUpperInfo;
    protected Table tBook;
    protected UpdatableTableData ordersData;
    protected UpdatableTableData portafoglioData;
    protected String stockInstrumentId;
    protected AccountI accountI;
    protected String[] accountsId;
    // order price -> ids of the pending orders at that price
    protected Hashtable<Double, Vector<Number>> priceToMktOrder;

//--------------------------------------------------------------------------------------
    
    static public Object [] getDefaultParameters() {
        // Each default matches the slot of the same index in getConstructorParamClasses. That
        // gives rows 5, status 0 and no toolbar.
        return new Object [] {null,null,new Integer(5),new Integer (0), new Boolean(false), null, null, null, null, null};
    }

    static public Class [] getConstructorParamClasses() {
        // Slots 3 and 4 are declared as primitive types, so the values passed there are unboxed
        // when the constructor is looked up and called.
        return new Class [] {Application.class, String.class, Integer.class, Integer.TYPE,            Boolean.TYPE,            String.class, Number.class, String[].class, int[].class, String.class};
        //                       0               1              2              3                         4                        5              6                 7                 8                  9
    }
    
    /**
     * The saved array is ordered instrument, status, toolbar, template, rows, account. The
     * returned array reorders these into the constructor order shown above. Slot 6 is always null
     * here.
     */
    static public Object [] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String instrument = null;
        int status  = 0;
        boolean showToolbar = false;
        String [] columns = null;
        int [] columnsSize = null;
    	String account = null;
    	String template = null;
        int rows_num = 5;
        if (windowInfo != null) {
            String [] array = windowInfo.createArrayParameters();
            // The literal text "null" is saved for a window without an instrument and is read back
            // as null.
            if (array != null && array[0] != null)
                instrument = array[0].equals("null") ? null : array[0];
            // Index 1 is read without a length check, so the saved array must hold at least two
            // entries. A non-numeric value throws NumberFormatException, as does a bad row count
            // below.
            if (array != null && array[1] != null)
                status = new Integer(array[1]).intValue();
            if (array != null && array.length > 2 && array[2] != null)
                showToolbar = new Boolean(array[2]).booleanValue();
            if (array != null && array.length > 3 && array[3] != null)
            	template = array[3];
            if (array != null && array.length > 4 && array[4] != null)
            	rows_num = Integer.parseInt(array[4]);
            if (array != null && array.length > 5 && array[5] != null)
                account = array[5];
            columns = windowInfo.createArrayColumns();
            columnsSize = windowInfo.createArrayColumnsSize();
        }
        return new Object [] {appl,instrument,new Integer(rows_num),new Integer(status),new Boolean(showToolbar), account, null, columns, columnsSize, template};
                //  0                1       2                         3                 4                      5            6                 7                 8                  9
    }
    
	// listener FOR UPDATE OF the orders data of the window
    public class OrderUpdateListners implements UpdateListener {
        public DataFormat ordersDataFormat;
        public OrderUpdateListners () {
			ordersDataFormat = application.getDataFormat("Order");
        }
        
    	/**
    	 * The listener stays valid only as long as the window does.
    	 */
    	public boolean isValidListener() {
            return isValidWindow();
        }

        public int update(DataI dataUpdate, int keyIndex) {
            int pos = -1;
            if (ordersData != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                if (key != null) {
                	pos = ordersData.getRowNum(ordersDataFormat,key, keyIndex);
	                if (pos != -1) {
	                	
	                	// A stored final status (TEX, PEX, NEX or RJM) is copied onto the incoming
	                	// update before the row is merged, so a later update can never move a
	                	// finished order back to an open status. This must run before
	                	// updateRowData, which overwrites the stored row.
	                	String st = (String)ordersData.getRowData(pos).getFieldValue(15);
	                	if (st!= null && (st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM")))
	                		dataUpdate.setFieldValue(15, st);
	                	
	                	// Likewise a stored ACC in field 16 survives any later value of that
	                	// field.
	                	String canc = (String)ordersData.getRowData(pos).getFieldValue(16);
	                	if (canc!= null && canc.equals("ACC"))
	                		dataUpdate.setFieldValue(16, canc);
	
	                	int row = ordersData.updateRowData(ordersDataFormat, key,dataUpdate, keyIndex);
	                	
	                	
                		boolean repaint = false;
	                	if (row >= 0) {
	                		Number orderId = (Number)dataUpdate.getFieldValue(0);
	                		String status = (String)dataUpdate.getFieldValue(15);
	                		String modStatus = (String)dataUpdate.getFieldValue(37);
	                		

	                		Number p = (Number)dataUpdate.getFieldValue(9);
	                		// A modification with a price (field 37 = ACM) may have moved the
	                		// order to a new price. So its id is taken out of whichever price
	                		// bucket holds it, and the block below adds it back under the new
	                		// price. The scan stops at the first bucket that held the id.
	                		if (p != null && modStatus != null && modStatus.equals("ACM")) {
	                			boolean found = false;
	                			Double oldPrc;
	                			
	                			for (Enumeration<Double> enumeration = priceToMktOrder.keys(); !found && enumeration.hasMoreElements(); ) {
	                				oldPrc = (Double)enumeration.nextElement();
	                				Vector<Number> vector = priceToMktOrder.get(oldPrc);
	                				if (vector != null) {
	                		    		found = vector.removeElement(orderId);
	                		    		// The stored row has already been merged at this point, so
	                		    		// this fallback reads the merged status.
	                		    		if (status == null) 
		                					status = (String)ordersData.getRowData(row).getFieldValue(15);
	                		    		repaint = true;
	                	    		}
	                			}
	                		}
	                		
	                		// An update without a price falls back to the merged row's price, so
	                		// the price buckets stay keyed by the current order price.
	                		if (p == null)
	                			p = (Number)ordersData.getRowData(row).getFieldValue(9);
	                		// Final statuses only remove the id. An emptied bucket stays in the
	                		// table under its price.
	                		if (p != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))) {
	                			Double ordPrice = new Double(p.doubleValue());
	                			Vector<Number> vector = priceToMktOrder.get(ordPrice);
	                			if (vector != null) {
	                    			vector.removeElement(orderId);
	    		            		repaint = true;
	                			}
	                		}
	                		
	                		// Open orders (PND or ACM) are kept in the bucket for their price. The
	                		// contains check stops a repeated update from listing the same id
	                		// twice.
	                		if (p != null && status != null && (status.equals("PND") || status.equals("ACM"))) {
	                			Double ordPrice = new Double(p.doubleValue());
	                    		Vector<Number> vector = priceToMktOrder.get(ordPrice);
	                    		if (vector == null) {
	                        		vector = new Vector<Number>();
	                        		vector.add(orderId);
	                        		priceToMktOrder.put(ordPrice,vector);
		    		            	repaint = true;
	                    		}
	                    		else {
	                        		if (vector.contains(orderId) == false)
	                        			vector.add(orderId);
		    		            	repaint = true;
	                    		}
	                		}
	                	}
		    		    
		    		    if (repaint)
		    		    	tBook.repaint();
	      
	                }
            	}
            }
            return pos;
        }
        
        public void insertRow(DataI data) {
            if (ordersData != null) 
                ordersData.insertRowData(ordersDataFormat,true,data);
            else {
            	// When no orders data exists yet, the first inserted row starts a new table.
            	ordersData = new UpdatableTableData(7, new ArrayData[]{(ArrayData)data});
            }
            
        	Number p = (Number)data.getFieldValue(9);
        	boolean repaint = false;
        	
        	// Rows with no price or a zero price are never put in a bucket. createHashtables skips
        	// only a missing price, so after a rebuild a zero-priced open order does appear under
        	// 0.0.
        	if (p != null && p.doubleValue() != 0) {
        		String status = (String)data.getFieldValue(15);
        		if (status != null && (status.equals("PND") || status.equals("ACM"))) {
        			Double ordPrice = new Double(p.doubleValue());
        			Number orderId = (Number)data.getFieldValue(0);
            		Vector<Number> vector = priceToMktOrder.get(ordPrice);
            		if (vector == null) {
                		vector = new Vector<Number>();
                		vector.add(orderId);
                		priceToMktOrder.put(ordPrice,vector);
                		repaint = true;
            		}
            		else {
                		// Unlike update, this appends the id without checking whether the bucket
                		// already holds it.
                		vector.add(orderId);
		            	repaint = true;
            		}
        		}
        	}
            
        	if (repaint && tBook != null) {
            	tBook.repaint();
            	tBook.revalidate();
        	}
        	
        }
        
        /**
         * Rows are matched on key index 0. The result stays true only if every row was found. An
         * unknown row is not inserted and makes the result false.
         */
        public boolean update(TableDataI data) {
            boolean result = true;
            for (int i=0; i<data.getRowCount(); i++) {
                int pos = update(data.getRowData(i),0);
                result = result && pos >= 0;
            }
            return result;
        }
        
        /**
         * Rebuilds every price bucket from the current orders rows. The map is cleared first, so
         * orders that are no longer open drop out. priceToMktOrder must be non-null before this is
         * called.
         */
        public void createHashtables() { 
        	priceToMktOrder.clear();
        	boolean repaint = false;
    		
            for (int i=0; ordersData != null && i<ordersData.getRowCount(); i++) {
                DataI o = ordersData.getRowData(i);
        		
        		String status = (String)o.getFieldValue(15);
        		if (status != null && (status.equals("PND") || status.equals("ACM"))) {
            		Number p = (Number)o.getFieldValue(9);
            		if (p != null) {
            			Double ordPrice = new Double(p.doubleValue());
            			Number orderId = (Number)o.getFieldValue(0);
	            		Vector<Number> vector = priceToMktOrder.get(ordPrice);
	            		if (vector == null) {
	                		vector = new Vector<Number>();
	                		priceToMktOrder.put(ordPrice,vector);
	                		vector.add(orderId);
		            		repaint = true;
	            		}
	            		else {
	                		vector.add(orderId);
		            		repaint = true;
	            		}       			
            		}
        		}
			}
            
        	if (repaint && tBook != null) {
	        	tBook.repaint();
	    		tBook.revalidate();
        	}
        }
    }

    public class PortafoglioUpdateListner implements UpdateListener {
        public DataFormat portafoglioDataFormat;
		public boolean subscribed = false;
		public DataI pfRowData = null;
        
        public PortafoglioUpdateListner () {
			portafoglioDataFormat = application.getDataFormat("Portafoglio");
        }
        
        public boolean isSubcribed() {
			return subscribed;
        }
        
        public void setSubscribed(boolean flag) {
			// Subscribing or unsubscribing always reloads the full portfolio table from the
			// portfolio manager.
			portafoglioData = (UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();
			subscribed = flag;
        }
        
        public boolean isValidListener() {
        	return isValidWindow();
        }
        
        /**
         * Rows are matched on the key. Field 1 is the account and field 2 the instrument. An
         * unknown key that carries an instrument is inserted, and -1 is returned for it. Only rows
         * for this window's instrument and the selected account refresh the upper table.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int row = -1;
            if (portafoglioData != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                String instrumentId = (String)dataUpdate.getFieldValue(2);
                String pfAccount = (String)dataUpdate.getFieldValue(1);
                if (key != null && instrumentId != null) {
                	row = portafoglioData.getRowNum(portafoglioDataFormat, key,keyIndex);
	                if (row != -1) {
	                    int i = portafoglioData.updateRowData(portafoglioDataFormat, key,dataUpdate,keyIndex);
		                if (instrumentId.equals(stockInstrumentId) && pfAccount != null && pfAccount.equals(getAccount()))
		                    updatePortafoglio(portafoglioData.getRowData(i), 9);
	                }
                }
                if (row == -1 && instrumentId != null) {
               		insertRow(dataUpdate);
	                if (instrumentId.equals(stockInstrumentId) && pfAccount != null && pfAccount.equals(getAccount()))
	                    updatePortafoglio(dataUpdate, 9);
                }
            }
            return row;
        }
        
        public void insertRow(DataI data) {
            if (portafoglioData != null)
                portafoglioData.insertRowData(portafoglioDataFormat,true,data);
            else
            	portafoglioData = new UpdatableTableData(9, new ArrayData[]{(ArrayData)data});
        }
        
        /**
         * The result stays true only if every row was found at a position above zero. Inserted
         * rows return -1 and so make it false.
         */
        public boolean update(TableDataI data) {
            boolean result = true;
            for (int i=0; i<data.getRowCount(); i++) {
                int row = update(data.getRowData(i),0);
                result = result && row > 0;
            }
            return result;
        }
        
        /**
         * Returns null when there is no account selector, nothing is selected, no account ids
         * exist, or the selected id is an empty string.
         */
        public String getAccount() {
        	String account = null;
        	if (accountI != null) {
	            int j = accountI.getSelectedIndex();
	            if (j >= 0 && accountsId != null && accountsId.length != 0) {
	            	account = accountsId[j];
	                if (account.length() == 0)
		                account = null;
	            } 
        	}
        	return account;
        }
        
        public void initPortfoglio() {
            if (tUpperInfo != null) {
            	String account = getAccount();
            	if (account != null) {
            		boolean found = false;
            		DataI rowData = null;
            		// A linear scan for the row matching this instrument and the selected account.
            		// rowData is only used when found is set, because otherwise it holds the last
            		// row scanned.
            		for (int i=0; portafoglioData != null && !found && i<portafoglioData.getRowCount(); i++) {
            			rowData = portafoglioData.getRowData(i);
            			String instrument = (String)rowData.getFieldValue(2);
            			String pfAccont = (String)rowData.getFieldValue(1);
        				if (instrument != null && pfAccont != null && instrument.equals(stockInstrumentId) && pfAccont.equals(account))
        					found = true;
            		}
            		if (found) {
                   		pfRowData = rowData;
                   		
                    	Object obj = rowData.getFieldValue(4);
                        Number num = obj instanceof Number ? (Number)obj : null;
                        Number pmc = num;
                        obj = getStockFieldValue(8);
                        num = obj instanceof Number ? (Number)obj : null;
                        // The coefficient defaults to 1 when stock field 8 is not a number.
                        double coef = num == null ? 1 : num.doubleValue();                    
                        obj = rowData.getFieldValue(3);
                        num = obj instanceof Number ? (Number)obj : null;
                        Number qty = num;
                        // The instrument's last price is preferred, and stock field 41 is used
                        // when it is missing.
                        num = getLastPrice((String)pfRowData.getFieldValue(2));
                        if (num == null)
                        	num = (Number)getStockFieldValue(41);
                        // Profit/loss = (last - average cost) * quantity * coefficient. For
                        // example, last 10.5, cost 10, quantity 200 and coefficient 1 give 100. A
                        // missing or zero last price gives 0. The quantity is truncated to int
                        // here.
                        double plNum = num == null || num.doubleValue() == 0 ? 0 : ((num.doubleValue() - pmc.doubleValue()) * qty.intValue()) * coef;
                    	
                        tUpperInfo.setValueAt(pmc, 1, 1);
                        tUpperInfo.setValueAt(qty, 1, 3);
                        tUpperInfo.setValueAt(new Double(plNum), 1, 5);
            		}
            		else {
            			tUpperInfo.setValueAt(null, 1, 1);
            			tUpperInfo.setValueAt(null, 1, 3);
            			tUpperInfo.setValueAt(null, 1, 5);
                   		pfRowData = null;
            		}
            	}
            	else {
            		tUpperInfo.setValueAt(null, 1, 1);
            		tUpperInfo.setValueAt(null, 1, 3);
            		tUpperInfo.setValueAt(null, 1, 5);
               		pfRowData = null;
            	}
            	
            	tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
            }
       	}
        
    	public void clearPortafolio() {
    		pfRowData = null;
    		tUpperInfo.setValueAt(null, 1, 1);
    		tUpperInfo.setValueAt(null, 1, 3);
    		tUpperInfo.setValueAt(null, 1, 5);
	    	tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
    	}

        /**
         * Callers in this class pass 9 with a portfolio row. With 5, rowData is a row whose field
         * 0 is an instrument id, and it is used only when it matches the shown portfolio row.
         */
        public void updatePortafoglio(DataI rowData, int dfNid) {
            if (dfNid == 9) {
                pfRowData = rowData;    
                if (rowData == null) {
                	tUpperInfo.setValueAt(null, 1, 1);
                	tUpperInfo.setValueAt(null, 1, 3);
                	tUpperInfo.setValueAt(null, 1, 5);
                }
                else {
                   	pfRowData = rowData;
                	
                	Object obj = rowData.getFieldValue(4);
                	Number num = obj instanceof Number ? (Number)obj : null;
                    Number pmc = num;
                    obj = getStockFieldValue(8);
                    num = obj instanceof Number ? (Number)obj : null;
                    double coef = num == null ? 1 : num.doubleValue();                    
                	obj = rowData.getFieldValue(3);
                    num = obj instanceof Number ? (Number)obj : null;
                	Number qty = num;	
                	num = getLastPrice((String)pfRowData.getFieldValue(2));
                    if (num == null)
                    	num = (Number)getStockFieldValue(41);
                    
                    double plNum = num == null || num.doubleValue() == 0 ? 0 : ((num.doubleValue() - pmc.doubleValue()) * qty.intValue()) * coef;
                        
                	tUpperInfo.setValueAt(pmc, 1, 1);
                	tUpperInfo.setValueAt(qty, 1, 3);
                	tUpperInfo.setValueAt(new Double(plNum), 1, 5);
	                tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
                }
            }
            else if (dfNid == 5 && rowData != null && pfRowData != null) {
                String instrId = (String)rowData.getFieldValue(0);
                if (instrId != null && instrId.equals(pfRowData.getFieldValue(2))) {
                    // Price lookup order: field 22, then the instrument's last price, then field
                    // 41 of the row, then stock field 41.
                    Number num = (Number)rowData.getFieldValue(22);
                    if (num == null)
                    	num = getLastPrice(instrId);
                    if (num == null)
                   		num = (Number)rowData.getFieldValue(41);
                    if (num == null)
                   		num = (Number)getStockFieldValue(41);
                    
                    Number pfLast = (Number)tUpperInfo.getValueAt(1, 5);
                    
                    if (num != null && num.equals(pfLast) == false) {
                        // The chosen price is stored into field 19 of the shown portfolio row.
                        pfRowData.setFieldValue(19,num);

                        Number price = num;
                    	Object obj = pfRowData.getFieldValue(4);
                        num = obj instanceof Number ? (Number)obj : null;
                        Number pmc = num;
                        obj = getStockFieldValue(8);
                        num = obj instanceof Number ? (Number)obj : null;
                        double coef = num == null ? 1 : num.doubleValue();                    
                    	obj = pfRowData.getFieldValue(3);
                        num = obj instanceof Number ? (Number)obj : null;
                    	Number qty = num;	
                        // aggiorna valori e repaint del portafoglio
                    	double plNum = price == null || price.doubleValue() == 0 ? 0 : ((price.doubleValue() - pmc.doubleValue()) * qty.doubleValue()) * coef;
                            
                    	tUpperInfo.setValueAt(pmc, 1, 1);
                    	tUpperInfo.setValueAt(qty, 1, 3);
                        tUpperInfo.setValueAt(new Double(plNum), 1, 5);
    	                tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
                    }
                }
            }
        }
    }

    public class ExpandReduxAction extends AbstractAction {

        public ExpandReduxAction() {
            super ("ExpandRedux");
        }
        
        public void actionPerformed (ActionEvent e) {
            actionExpandRedux();
        }
   	}

	public class ConfBookAction extends ActionTemplate {
		String bookTemplateName = "default_book";
		
		public ConfBookAction(String actionName, String templateName, Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}
		
		public void actionPerformed (ActionEvent event) {
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction(
						"Fonts Colors Book", application, 
						FontsColorsBookChooserWindow.class, 
						new Class [] {Application.class, BookTableGraphic.class,FontsColorsContractChooserWindow.class, String.class},
						"Book"+bookTemplateName);
			// The constructor parameters must stay index-aligned with the class array given above.
			detachAction.setConstructorParameters(new Object [] {application, tableGraphicsBook, null, bookTemplateName});
			detachAction.setPoint(new Point(0,0));
			detachAction.actionPerformed(event);
		}
		
		public void setBookTemplateName(String templateName) {
			bookTemplateName = templateName;
		}
	}

	public class ConfContractAction extends ActionTemplate {
		String bookTemplateName = "default_book";
		
		public ConfContractAction(String actionName, String templateName, Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}
		
		public void actionPerformed (ActionEvent event) {
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction(
						"Fonts Colors Contract", application,  
						FontsColorsContractChooserWindow.class, 
						new Class [] {Application.class, TableGraphics.class, BookTableGraphic.class, String.class, String.class, String.class },
						"Book"+bookTemplateName);
			// The constructor parameters must stay index-aligned with the class array given above.
			// The two literal strings fill the two middle String slots.
			detachAction.setConstructorParameters(new Object [] {application, tableGraphicsCtr, tableGraphicsBook, "Contract", "Book", bookTemplateName});
			detachAction.setPoint(new Point(0,0));
			detachAction.actionPerformed(event);
		}
		
		public void setBookTemplateName(String templateName) {
			bookTemplateName = templateName;
		}
	}

	
}

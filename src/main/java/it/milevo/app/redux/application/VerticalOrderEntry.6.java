package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Enumeration;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

	/**
	 * Last formatted price per book level: row 0 for bid, row 1 for ask. It is used when an update
	 * row has no price.
	 */
	protected String[][] prices = new String[2][20];
	protected int ROW_NUM = 20;

	protected Table tBook;
	protected DataI anag = null;
	protected VerticalDataSouce tableDataSource;
	protected TableDataChangeHighlighter bookDataChangeHighlighter;

	protected String stockInstrumentId = null;
	protected VerticalUpdateListener bookListener;	
	protected UpdatableTableData normalBook;	
	protected QuantityHeavyComponent quantityHeavyComponent;
	protected BookVerticalCellRenderer bidAskRender;

	protected DataFormat bookRowDF;

	protected JPanel bookPanel;
	protected ExternalContract timesAndSalesPanel;

	protected UpdatableTableData stockData;

	protected JTable tPortafolio;
	protected JTable tLateral; 

	protected String lastPriceString;
	protected String maxPriceString;
	protected String minPriceString;

	protected UpdateListener frameListener;
	protected PortafoglioUpdateListner portafoglioListner;
	protected OrderUpdateListners orderListners;

	protected DecimalFormat decimalMinDigitFormat;

	protected BookTableGraphic tableGraphicsBook;
	protected TableGraphics tableGraphicsCtr;

	protected Font df;

	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor,askBGColor;
	protected Color bidFGColor, askFGColor;
	protected Font  bookContentFont;
	protected Font  bidFont;
	protected Font  askFont;
	protected Font  ctrContentFont;
	protected Color emptyColor;
	protected boolean qtaColumnColor;
	protected boolean viewLastPrice;
	protected boolean viewMaxMin;
	protected boolean viewLevelColor;	    
	protected boolean enableHeavyQuantityRelative = true;
	protected boolean enableHeavyQuantity = true;

	protected int status = 0;    
	protected boolean automaticCenter = false;
	protected boolean automaticCenter2 = false;

	protected String bookTemplateName = "default_book";

	/** Updates the table graphic context from the application context
	 */
	public void reloadGraphics(){
		// The size is captured here and restored at the end, so new fonts and row heights do not
		// resize the window.
		Dimension dim = getSize();
		this.tableGraphicsBook = (BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
		this.tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		bookBGColor = this.tableGraphicsBook.getCBG();
		bookFGColor = this.tableGraphicsBook.getCFG();
		bidBGColor = this.tableGraphicsBook.getBidBG();
		bidFGColor = this.tableGraphicsBook.getBidFG();
		askBGColor = this.tableGraphicsBook.getAskBG();
		askFGColor = this.tableGraphicsBook.getAskFG();
		emptyColor = this.tableGraphicsBook.getEmptyBg();

		ctrContentFont = this.tableGraphicsCtr.getCFont();
		bookContentFont = this.tableGraphicsBook.getCFont();
		bidFont = this.tableGraphicsBook.getBidFont();
		askFont = this.tableGraphicsBook.getAskFont();
		qtaColumnColor = this.tableGraphicsBook.getVerticalColomnColor();
		viewLastPrice = this.tableGraphicsBook.getVLastPrice();
		viewMaxMin = this.tableGraphicsBook.getVMaxMin();
		viewLevelColor = this.tableGraphicsBook.getVLevelColor();
		((BookVerticalHeaderRenderer)tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, 
		 bidFont, askBGColor, askFGColor, askFont);
		// Table cells use the bid and ask backgrounds lightened by 15, while the header and
		// renderer use the plain colours.
		tableDataSource.setBidAskColor(GraphicUtil.getLightColor(bidBGColor, 15),GraphicUtil.getLightColor(askBGColor, 15));
		tableDataSource.setEmptyColor(emptyColor);
		tableDataSource.setQtaColorFlag(qtaColumnColor);
		tableDataSource.setViewLevelColor(viewLevelColor);
		if(timesAndSalesPanel != null){
			timesAndSalesPanel.reloadGraphics();
			if(tLateral != null){
				tLateral.setFont(ctrContentFont);
				tLateral.setRowHeight(ctrContentFont.getSize()+2);
			}
		}
		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);
		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(bidBGColor,askBGColor);
		tBook.setDimensionFont(bookContentFont);
		tBook.setRowHeight(bookContentFont.getSize()+4);		
		tBook.getTableHeader().setFont(bidFont);

		tPortafolio.setFont(bookContentFont);
		tPortafolio.setRowHeight(bookContentFont.getSize()+2);

		boolean quantityflag = tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		// If the flags are unchanged, only the colours are refreshed. Otherwise the heavy-quantity
		// component is shown or hidden to match the new flags.
		if(quantityflag == enableHeavyQuantity && quantityflagRelative == enableHeavyQuantityRelative){
			if(quantityHeavyComponent != null){
				quantityHeavyComponent.setColors(bidBGColor, askBGColor);
			}
		} else {
			enableHeavyQuantity = quantityflag;
			enableHeavyQuantityRelative = quantityflagRelative;
			if(quantityflag){
				showQuantityHeavy();
			} else {
				hideQuantityHeavy();
			}    		
		}

		setSize(dim);
	}

	/**
	 * Created with height 1, at the book table's width, then filled from the current normalBook.
	 */
	protected void showQuantityHeavy() {
		quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, bidAskRender.getBookBackground(tBook.getBackground(),7),20,application.getIntegerFormat());
		quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		bookPanel.add("South",quantityHeavyComponent);
		quantityHeavyComponent.update(normalBook);
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	protected void hideQuantityHeavy(){
		bookPanel.remove(quantityHeavyComponent);
		quantityHeavyComponent.update((TableDataI)null);
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	/**
	 * Column widths in model order, joined by "|", for example "40|60|80".
	 */
	public String getColumnsSize() {
		Enumeration e = tBook.getColumnModel().getColumns();
		int[] temp = new int[tBook.getColumnModel().getColumnCount()];
		int i=0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			int size = tc.getWidth();
			temp[i] = size;
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");  //$NON-NLS-1$
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	/**
	 * Saved as "id|status", for example "null|0" before an instrument is set.
	 */
	public String getParameters() {
		this.parameters = stockInstrumentId+"|"+status;  //$NON-NLS-1$
		return parameters;
	}

	/**
	 * The instrument id is copied to a final local so the thread unsubscribes the instrument open
	 * at close time. The times-and-sales panel is closed once either way: on that thread when
	 * subscribed, directly otherwise.
	 */
	public void onClose() {

		if (stockInstrumentId != null) {
			// Stopped on the calling thread, before the unsubscriptions are queued.
			bookDataChangeHighlighter.stop();
			final String unsubscribedStock = new String(stockInstrumentId);
			Runnable runnable = new Runnable() {
				public void run() {
					application.getStockInfoManager().unsubscribe(unsubscribedStock,frameListener);
					application.getBookManager().unsubscribe(unsubscribedStock, bookListener);
					application.getPortafoglioManager().removeListener(portafoglioListner);
					application.getOrderManager().removeListner(orderListners);

					if(timesAndSalesPanel != null) {
						timesAndSalesPanel.onClose();
					}

				}
			};
			new Thread(runnable).start();
		}
		if(timesAndSalesPanel != null && stockInstrumentId == null) {
			timesAndSalesPanel.onClose();
		}
		((CopyTable)tBook).onClose();


	}

	public static Object[] getDefaultParameters() {
		Object[] ret = new Object[4];
		ret[0] = null;
		ret[1] = null;
		ret[2] = 0;
		ret[3] = null;
		return ret; 
	}

	/**
	 * These entries match getDefaultParameters and getSavedParameters by index. Index 2 holds a
	 * boxed int for int.class.
	 */
	public static Class[] getConstructorParamClasses() {
		Class[] classes = new Class[4];
		classes[0] = Application.class;
		classes[1] = String.class;
		classes[2] = int.class;
		classes[3] = int[].class;
		return classes;
	}

	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
		Object[] ret = new Object[4];
		ret[0] = appl;
		ret[1] =  null;


		ret[2] = 0 ;
		ret[3] =  null;

		return ret;
	}

	/**
	 * Rebuilds the price ladder around the best bid, field 3 of the first normalBook row, stepping
	 * by the tick read from field 9 of anag. With bid 10.00 and tick 0.05, row 10 (ROW_NUM/2) gets
	 * 10.00, row 0 gets 10.50, row 11 gets 9.95 and row 19 gets 9.55. The rows come from
	 * getEmptyData, so the table must have no more than ROW_NUM rows.
	 */
	protected synchronized void centerPrice(){
		Number bidPrice = (Number) normalBook.getRowData(0).getFieldValue(3);
		UpdatableTableData data = getEmptyData();
		if(bidPrice !=null && bidPrice.doubleValue() !=0 && anag !=null){
			Number tick = (Number)anag.getFieldValue(9);
			double t = tick.doubleValue();
			int j = 0;
			int temp = ROW_NUM/2;
			for(int i = temp ; i>=0; i--){
				double d = bidPrice.doubleValue()+ t*j;
				String p = decimalMinDigitFormat.format(d);
				data.getRowData(i).setFieldValue(2, p);
				j++;
			}
			j = 1;
			temp++;
			for(int i = temp ; i < tBook.getRowCount(); i++){
				double d = bidPrice.doubleValue() - t*j;
				String p = decimalMinDigitFormat.format(d);
				data.getRowData(i).setFieldValue(2, p);
				j++;
			}
			// The ladder is replaced first and quantities are filled in second, so each quantity
			// lands on the newly centred prices.
			TableDataI data2 = convertBookToVertical(normalBook);
			tableDataSource.setData(data);
			tableDataSource.update(data2);
		} else {
			// A missing or zero bid, or no anag, leaves every price cell at a formatted zero.
			for(int i = 0 ; i < tBook.getRowCount(); i++){
				String p = decimalMinDigitFormat.format(0);
				data.getRowData(i).setFieldValue(2, p);
			}
			tableDataSource.setData(data); 
		}
	}

	public class VerticalUpdateListener implements BookUpdateListener {

		boolean needReset = true;

		/**
		 * updateBook must run before convertBookToVertical, because the conversion takes missing
		 * bid and ask counts and quantities from normalBook.
		 */
		public boolean update(TableDataI data) { 

			updateBook(data);
			if(enableHeavyQuantity){
				quantityHeavyComponent.update(data);
			}
			TableDataI book =  convertBookToVertical(data);
			Number price = (Number)data.getRowData(0).getFieldValue(3);
			Object obj = tableDataSource.getDataSource().getRowData(0).getFieldValue(2);
			// The ladder is rebuilt when its first price cell is empty or a reset is pending.
			// needReset stays true while the bid is zero, so the next non-zero bid builds the
			// ladder again.
			if(obj==null || needReset){
				if(price !=null){
					needReset = price.doubleValue()==0;
					updatePrices(price);
				}
			}
			boolean result = true;

			// A zero bid, or automaticCenter with any bid, recentres the ladder. Otherwise the
			// update is applied in place, and recentring happens only if it returns false and
			// automaticCenter2 is set.
			if((price !=null && price.doubleValue()==0) || (automaticCenter && price != null)){
				centerPrice();
				if ((price != null) && (price.doubleValue() == 0)) needReset = true;
			} else {
				result = tableDataSource.update(book);
				if(!result){
					if(automaticCenter2){
						centerPrice();
					}
				}
			}
			return result;
		}

		public int update(DataI dataUpdate, int keyIndex) {
			return 0;

		}

		/**
		 * Builds the same ladder as centerPrice, but it writes into the current data source
		 * instead of a fresh set. anag must be non-null for a non-zero bid.
		 */
		protected void updatePrices(Number bidPrice){
			UpdatableTableData data = (UpdatableTableData) tableDataSource.getDataSource();
			if(bidPrice.doubleValue()==0){
				for(int i = 0 ; i < tBook.getRowCount(); i++){
					String p = decimalMinDigitFormat.format(0);
					data.setRowDataField(i,2,p);
				}
			} else {
				Number tick = (Number)anag.getFieldValue(9);
				double t = tick.doubleValue();
				int j = 0;
				int temp = ROW_NUM/2;
				for(int i = temp ; i>=0; i--){
					double d = bidPrice.doubleValue()+ t*j;
					String p = decimalMinDigitFormat.format(d);
					data.setRowDataField(i,2,p);
					j++;
				}
				j = 1;
				temp++;
				for(int i = temp ; i < tBook.getRowCount(); i++){
					double d = bidPrice.doubleValue() - t*j;
					String p = decimalMinDigitFormat.format(d);
					data.setRowDataField(i,2,p);
					j++;
				}
			}

			tableDataSource.setData(data);

		}

		public int getSubscribeType() {
			return 1;
		}        

		public void insertRow(DataI data) {
		}

		public boolean isValidListener() {
			return true;
		}
	}

	/**
	 * Each book row becomes two rows, bid first and then ask, so the result holds twice as many
	 * rows. Book levels start at 1 and index prices and normalBook at level-1, so a level must be
	 * present and no higher than 20.
	 */
	protected TableDataI convertBookToVertical(TableDataI book){
		ArrayData[] array = new ArrayData[book.getRowCount()*2];
		int j = 0;
		for(int i = 0; i < book.getRowCount(); i++){

			String value = null;
			Number level = (Number)book.getRowDataField(i,1);
			Number bidPrice = (Number)book.getRowDataField(i,3);
			Number bidNum = (Number)book.getRowDataField(i,4);
			Number bidQta = (Number)book.getRowDataField(i,2);
			// A null price means the row carried no price, so the last price cached for that level
			// is reused.
			if(bidPrice!=null){
				value = decimalMinDigitFormat.format(bidPrice.doubleValue());
				prices[0][level.intValue()-1] = value;
				if(bidNum==null){
					bidNum=(Number)normalBook.getRowDataField(level.intValue()-1,4);
				}
				if(bidQta==null){
					bidQta=(Number)normalBook.getRowDataField(level.intValue()-1,2);
				}
			}else {
				value = prices[0][level.intValue()-1];
			}


			// Bid rows put quantity and count in fields 5 and 6 and zeros in fields 3 and 4. Ask
			// rows reverse this.
			ArrayData bid = new ArrayData(15 , new Object[]{book.getRowDataField(i,0)
					, level
					, value
					, new Long(0)
					, new Long(0)
					, bidQta
					, bidNum,null});
			array[j] = bid;
			j++;
			

			Number askQta = (Number)book.getRowDataField(i,5);
			Number askNum = (Number)book.getRowDataField(i,7);
			Number askPrice = (Number)book.getRowDataField(i,6);
			value = null;
			if(askPrice!=null){
				value = decimalMinDigitFormat.format(askPrice.doubleValue());
				prices[1][level.intValue()-1] = value;
				if(askNum==null){
					askNum=(Number)normalBook.getRowDataField(level.intValue()-1,7);
				}
				if(askQta==null){
					askQta=(Number)normalBook.getRowDataField(level.intValue()-1,5);
				}
			}else {
				value = prices[1][level.intValue()-1];
			}

			// ask rows get their levels offset by 20 from the bid rows
			level = new Long(level.intValue()+20);
			ArrayData ask = new ArrayData(15, new Object[]{book.getRowDataField(i,0)
					, level
					, value          		
					, askQta
					, askNum 
					, new Long(0)
					, new Long(0)
					,null});
			array[j] = ask;
			j++;
		}
		UpdatableTableData vert = new UpdatableTableData(15 , array);
		return vert;
	}

	/**
	 * ROW_NUM rows of 8 fields, each with its price cell set to a formatted zero.
	 */
	public UpdatableTableData getEmptyData() {

		ArrayData[] array = new ArrayData[ROW_NUM];
		for(int i = 0; i < ROW_NUM ; i++ ){
			array[i] = new ArrayData(15 ,new Object[8]);
		}
		UpdatableTableData data = new UpdatableTableData(15 , array);
		for(int i = 0 ; i < data.getRowCount(); i++){
			String p = decimalMinDigitFormat.format(0);
			data.setRowDataField(i,2,p);
		}
		return data;
	}

	/**
	 * Returns false only when the user declines a warning dialog. Declining the price warning
	 * skips the value check.
	 */
	private boolean checkWarning(double orderPrice, double orderQuantity) {
		boolean result = true;
		if (orderPrice != 0) {
			Number warningPercPrice =  application.getUserSetup().getPercPriceWarning();
			if (warningPercPrice != null) {
				Number lastPrice = getLastPrice(stockInstrumentId);
				if (lastPrice != null) {
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					// Deviation from the last price in percent. An order at 10.5 against a last of
					// 10 gives 5. A threshold of 5 or less asks for confirmation.
					double perc = Math.abs(((orderPrice - last) / last) * 100);
					if (perc >= wp) {
						result = application.showOptionDialog(this, application.getResourceString("PERC_PRICE_WARNING") + " " + application.getDecimal2digitFormat().format(perc) + "%",application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}	
			}
		}

		if (result && orderQuantity != 0) {		
			Number warningControval = application.getUserSetup().getcontrovalWarning();

			if (warningControval != null) {
				double wc = warningControval.doubleValue();

				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = (Number) anag.getFieldValue(8);
				String undName = (String) anag.getFieldValue(11);
				// A missing coefficient counts as 1.
				double coeff = c != null? c.doubleValue() : 1;
				double controval = 0;

				// With no order price, the last price stands in. If there is no last price, the
				// value check is skipped.
				if (orderPrice == 0) {
					Number lastPrice = getLastPrice(stockInstrumentId);
					if (lastPrice != null) {
						double last = lastPrice.doubleValue();
						// For underlyings listed in getCurrenciesFut the value is quantity times
						// coefficient, without a price. Otherwise 100 at 10 with coefficient 1
						// gives 1000.
						if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())) {
							controval = orderQuantity * coeff;
						} else {
							controval = last * orderQuantity * coeff; 
						}
						if (controval >= wc) {
							result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc),application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				} else if (orderPrice != 0) {
					if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())) {
						controval = orderQuantity * coeff;
					} else {
						controval = orderPrice * orderQuantity * coeff;
					}
					if (controval >= wc) {
						result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc),application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
			}   
		}
		return result;
	}

	public String getBookTemplateName(){
		return bookTemplateName;
	}

	public String getInstrumentId() {
		return stockInstrumentId;
	}

	public TableGraphics[] getTemplateTableGraphics() {
		return null;
	}

	/**
	 * Field 22 is used, and field 19 is the fallback when 22 is null or zero. A zero result is
	 * returned as null, never as 0.
	 */
	public Number getLastPrice(String instrument) {
		Number price = null;
		if (stockData != null && stockData.isValidRow(0)) {
			price = (Number) stockData.getRowDataField(0, 22);		
			if (price == null || price.doubleValue() == 0) {
				price = (Number) stockData.getRowDataField(0, 19);		
			}
		}
		return (price != null && price.doubleValue() == 0) ? null : price;
	}

	public String getLastPriceString() {
		if (viewLastPrice) return lastPriceString;
		else return null;
	}

	public String getMaxPriceString() {
		if (viewMaxMin) return maxPriceString;
		else return null;
	}

	public String getMinPriceString() {
		if (viewMaxMin) return minPriceString;
		else return null;
	}



	/**
	 * Reads field 22 only, with no fallback, and a zero is returned as null.
	 */
	public Number getLastPrice() {

		Number price = null;
		if (stockData != null && stockData.isValidRow(0)) {
			price = (Number) stockData.getRowDataField(0, 22);		
		}
		return (price != null && price.doubleValue() == 0) ? null : price;
	}

	public Object getStockFieldValue(int fieldIndex) {
		if (stockData != null) {
			return stockData.getRowDataField(0, fieldIndex);
		}
		return null;
	}

	public void updateBook(TableDataI data) {
		for (int i = 0; i < data.getRowCount(); i++) {
			updateBook(data.getRowData(i), bookRowDF.getKeyFieldIndex());
		}
	}

	/**
	 * Returns the normalBook row that was updated, or -1 when the book is absent, the key is null
	 * or no row matches. Unmatched rows are dropped.
	 */
	public synchronized int updateBook(DataI dataUpdate, int keyIndex) {
		int row = -1;
		if (normalBook != null && dataUpdate != null) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {
				row = normalBook.getRowNum(bookRowDF, key, keyIndex);
				if (row != -1) {
					normalBook.updateRowDataByIndex(bookRowDF, key, dataUpdate, row);		
				} 
			}    	
		}
		return row;
	}	


	/**
	 * Columns 0 and 1 use the bid style, 3 and 4 the ask style, and 2 the central grid colour. Any
	 * other column gets white.
	 */
	public class BookVerticalHeaderRenderer extends BookHeaderRenderer{

		public BookVerticalHeaderRenderer( Color bidBG,Color bidFG, Font bidCF, Color askBG, Color askFG,  Font askCF,Color bg,Color centralGrid) {
			super(bidBG,bidFG,bidCF,askBG,askFG,askCF,bg,centralGrid);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if ( table != null ) {
				JTableHeader header = table.getTableHeader();

				if ( header != null ) {
					setForeground(header.getForeground());
					if(column == 0 || column == 1)  {
						setBackground(bidBGColor);
						setForeground(bidFGColor);
						setFont(bidFont);
					} else if(column == 3 || column == 4)  {
						setBackground(askBGColor);
						setForeground(askFGColor);
						setFont(askFont);
					} else if(column == 2){
						setBackground(centralGridColor);
						setForeground(Color.white);
						setFont(VerticalOrderEntry.this.df);
					} else{
						setBackground(Color.white);
						setForeground(centralGridColor);
						setFont(VerticalOrderEntry.this.df);
					}

				}
			}                      		

			setText((value ==null) ? "" : value.toString());
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, background));

			return this;
		}

	}

}

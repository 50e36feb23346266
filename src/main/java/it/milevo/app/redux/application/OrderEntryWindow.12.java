package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Enumeration;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

	private Dimension reduxDimension;
	private Dimension expandedDimension;

	protected DecimalFormat decimal4digitFormat;
	protected DateFormat dateFormat;

	// 0 = reduced order entry panel, 1 = expanded
	private int status = 0;
	private int rowsNum = 5;

	protected TableGraphics tableGraphicsCtr;
	protected BookTableGraphic tableGraphicsBook;

	protected Color bgColor;
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	protected Color[] rowColors;

	protected Font ctrContentFont;
	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;
	protected boolean colorFlag;

	protected ExternalContract timesAndSalesPanel;

	protected JTable tUpperInfo;
	protected Table tUpperBook;
	protected Table tBook;
	protected JTable tLateral;

	protected QuantityHeavyComponent quantityHeavyComponent;
	protected TableDataSource tUpperBookDataSource;
	protected TableDataSource tBookDataSource;
	protected TableFormat tBookTableFormat;

	protected JSplitPane splitPane;

	protected TableDataI stockInfoData;
	protected String stockInstrumentId;

	protected SpinNumberField snfQuantity;
	protected ListTooltip listTooltip;

	protected ClientLuceneSearcher searcher;

	protected AccountI accountI;
	protected String[] accountsId;

	protected JPanel close;
	protected JButton buyButton;
	protected JButton sellButton;

	protected JPanel mainPanel;
	protected JPanel bookPanel;
	protected JPanel orderEntryPanel;
	protected JPanel reductPanel;
	protected JPanel southPanel;

	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected TableDataChangeHighlighter upperBookDataChangeHighlighter;

	protected UpdateListener frameListener;
	protected BookTableCellRenderer bidAskRender;
	protected OrderUpdateListners orderListners;
	protected PortafoglioUpdateListner portafoglioListner;
	protected OeBookUpdateListener bookUpdateListener;

	protected boolean enableHeavyQuantity = true;
	protected boolean enableHeavyQuantityRelative = true;
	protected boolean liveOrdersFlag = false;
	protected boolean pexOrdersFlag = false;

	private LastRequestConsumer consumer;

	protected JPanel toolbarPanel;
	protected boolean isToolbarOn = false;
	protected String bookTemplateName = "default_book";

	public void actionExpandRedux() {

		if (status == 1)
			status = 0;

		else
			status = 1;

		// The saved parameters become "id|status" on a toggle, e.g. "X|1"; getParameters later
		// rebuilds the full six-part form.
		parameters = stockInstrumentId + "|" + status;

		invalidate();

		Dimension d = getSize();

		if (status == 1) {

			// Entering the expanded view: remember the reduced size so collapsing again can
			// restore its height.
			reduxDimension = getSize();

			orderEntryPanel.remove(reductPanel);

			southPanel = createSouthPanel(false);
			orderEntryPanel.add("South", southPanel);
			mainPanel.add("South", orderEntryPanel);

		} else {

			// Leaving the expanded view: remember its size for the next expansion.
			expandedDimension = getSize();

			orderEntryPanel.remove(southPanel);

			reductPanel = createReductPanel(false);
			orderEntryPanel.add("South", reductPanel);
			mainPanel.add("South", orderEntryPanel);
		}

		// isMaximizable() is true only while maximized (see setMaximum), so a maximized window
		// keeps its size. Otherwise the width is kept and the saved height of the new state is
		// restored, or the preferred height on the first toggle.
		if (!isMaximizable())
			if (status == 0 && reduxDimension != null)
				setSize(new Dimension(d.width, reduxDimension.height));

			else if (status == 1 && expandedDimension != null)
				setSize(new Dimension(d.width, expandedDimension.height));

			else
				setSize(d.width, getPreferredSize().height);

		// The new south panel has not been registered as a drop target yet.
		initDropTarget(this);
		validate();

	}

	public NumberField createIntegerField(int size) {

		// Only digits and '.' are accepted. Invalid input is shown in light gray.
		NumberField numberField = new RoundNumberFieldSpecialized(application.getIntegerFormat(), size, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor, true);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;

	}

	public NumberField createNumberField(int size) {

		// Like createIntegerField, but ',' is also accepted and the value uses four decimal
		// places.
		NumberField numberField = new RoundNumberFieldSpecialized(decimal4digitFormat, size, null, "0123456789.,", new NumberTransformer('p', 'b', 'a', true, true, true, false), bgColor, true);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;

	}

	public DateField createDateField(int size) {

		DateField dateField = new RoundDateField(dateFormat, size, "0123456789/", "gg/mm/aa", bgColor);

		dateField.setInvalidColor(Color.lightGray);

		return dateField;

	}

	public Object getStockFieldValue(int fieldIndex) {

		if (tUpperBookDataSource != null) {

			TableDataI tableData = tUpperBookDataSource.getDataSource();

			// Stock fields come from the single quote row (row 0), or null when there is no data.
			return tableData != null ? tableData.getRowDataField(0, fieldIndex) : null;

		}
		return null;
	}

	@Override
	public void reloadGraphics() {

		TableGraphics[] tgArray = null;

		if (bookTemplateName != null) {

			// A template holds the book graphics at index 0 and the contract graphics at index 1.
			// getTemplateTableGraphics returns them in the same order.
			tgArray=application.getFontsColors().getBookTemplate(bookTemplateName);

			if (tgArray != null) {

				this.tableGraphicsBook = (BookTableGraphic) tgArray[0];
				this.tableGraphicsCtr = tgArray[1];

			}

		}

		// With no template name, or an unknown one, the named "Book" and "Contract" graphics are
		// used.
		if (tgArray == null) {

			this.tableGraphicsBook = (BookTableGraphic) application.getFontsColors().getTableGraphic("Book");
			this.tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");

		}

		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();

		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();

		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();

		ctrContentFont = tableGraphicsCtr.getCFont();
		bookContentFont = tableGraphicsBook.getCFont();

		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();
		((BookHeaderRenderer)tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont);

		colorFlag=tableGraphicsBook.getColorFlag();
		bidAskRender.setHeaderColor(colorFlag);
		rowColors = tableGraphicsBook.getRowColors();
		bidAskRender.setRowColors(rowColors);

		liveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		pexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();

		if (timesAndSalesPanel != null) {

			timesAndSalesPanel.reloadGraphics();
			timesAndSalesPanel.setPreferredSize(new Dimension(timesAndSalesPanel.getPreferredSize().width, tBook.getPreferredSize().height));

		}

		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);

		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(  bidBGColor, askBGColor);

		tBook.setDimensionFont(bookContentFont);
		// Row height is the font size plus 4, e.g. 12 gives 16.
		tBook.setRowHeight(bookContentFont.getSize() + 4);
		tBook.getTableHeader().setFont(bidFont);

		// The top book table uses the first row colour when one is defined, so it blends with the
		// book rows.
		tUpperBook.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
		tUpperBook.setForeground(bookFGColor);
		tUpperBook.setDimensionFont(bookContentFont);
		tUpperBook.setFont(bookContentFont);
		tUpperBook.setRowHeight(bookContentFont.getSize() + 4);
		tLateral.setFont(bookContentFont);
		tLateral.setRowHeight(bookContentFont.getSize() + 4);
		tUpperInfo.setFont(bookContentFont);
		tUpperInfo.setRowHeight(bookContentFont.getSize() + 4);

		tLateral.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
		tLateral.setForeground(bookFGColor);

		buyButton.setBackground(bidBGColor);
		((RoundButtonUI) buyButton.getUI()).setMidleColor(bidBGColor.brighter().brighter());
		buyButton.setForeground(bidFGColor);

		sellButton.setBackground(askBGColor);
		((RoundButtonUI) sellButton.getUI()).setMidleColor(askBGColor.brighter().brighter());
		sellButton.setForeground(askFGColor);
		
		tBook.invalidate();
		tBook.revalidate();
		tBook.repaint();

		boolean quantityflag = tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();

		// The quantity component is rebuilt only when one of its flags changes. Otherwise it is
		// only recoloured.
		if (quantityflag != enableHeavyQuantity || quantityflagRelative != enableHeavyQuantityRelative) {

			enableHeavyQuantity = quantityflag;
			enableHeavyQuantityRelative = quantityflagRelative;

			if (quantityflag) showQuantityHeavy();
			else
				hideQuantityHeavy();

		} else if (quantityHeavyComponent != null)
			quantityHeavyComponent.setColors(bidBGColor, askBGColor);

	
		if (!isMaximizable()) {

			setSize(getPreferredSize().width, getPreferredSize().height);
			// The divider is placed at 58% of the preferred width, e.g. 500 gives 290.
			Double width = getPreferredSize().width *0.58;
			splitPane.setDividerLocation(width.intValue());
			
		}

	}

	protected void showQuantityHeavy() {

		// rowsNum sets how many book rows the component displays. It is filled from the current
		// book data straight away.
		quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, Color.black, 
				rowsNum, application.getIntegerFormat());

		quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width,  1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		bookPanel.add("South", quantityHeavyComponent);
		quantityHeavyComponent.update(tBookDataSource.getDataSource());

		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);

	}

	protected void hideQuantityHeavy() {

		// The component is fed null data once it is removed from the panel.
		bookPanel.remove(quantityHeavyComponent);

		quantityHeavyComponent.update((TableDataI) null);

		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);

	}

	public void reloadQuantityIncrement() {

		if (snfQuantity != null && stockInstrumentId != null) {

			// The increment depends on the instrument's row. A null result leaves the current
			// increment in place.
			Number added = application.getUserSetup().getAddedQuantity(stockInfoData.getRowData(0));

			if (added != null) snfQuantity.setIncrement(added);

		}

	}

	@Override
	public String getColumnsName() {
		Enumeration e = tBook.getColumnModel().getColumns();
		String temp[] = new String[6];

		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			ColumnFormat cf = tBookTableFormat.getColumn(i);

			// Each format column's name is stored at its on-screen position, so the saved names
			// follow the order the user sees. There are six slots, joined as "A|B|C|D|E|F".
			int visibleCol = tBook.convertColumnIndexToView(i);
			temp[visibleCol] = cf.getColumnName();
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	@Override
	public String getColumnsSize() {
		Enumeration e = tBook.getColumnModel().getColumns();
		// Widths are stored in column-model order. Slots with no column stay 0.
		int temp[] = new int[6];

		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			int size = tc.getWidth();
			temp[i] = size;
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	@Override
	public String getParameters() {
		// Format is id|status|toolbar|template|rows|account, e.g. "X|0|false|default_book|5|0".
		// "0" stands for the account when no account ids are loaded.
		return parameters = 
				"" + stockInstrumentId + "|" + status + "|" + isToolbarOn + "|" + bookTemplateName + "|" + rowsNum+"|"+
				(accountsId != null && accountsId.length > 0 ? accountsId[accountI.getSelectedIndex()] : "0");
	}

	@Override
	public void onClose() {

		if (consumer != null) consumer.setStop(true);

		if (stockInstrumentId != null) {

			// Highlighters exist only once an instrument is set, so they are stopped only in this
			// branch.
			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			// The thread below reads this copy rather than the field.
			final String unsubscribedStock = new String(stockInstrumentId);

			// unsubscriptions are done off the calling thread
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					application.getStockInfoManager().unsubscribe(unsubscribedStock, tUpperBookDataSource);
					application.getStockInfoManager().unsubscribe(unsubscribedStock, frameListener);
					application.getBookManager().unsubscribe(unsubscribedStock, bookUpdateListener);

					application.getPortafoglioManager().removeListener(portafoglioListner);
					application.getOrderManager().removeListner(orderListners);

					if (timesAndSalesPanel != null) timesAndSalesPanel.onClose();

				}

			};

			new Thread(runnable).start();

		}

		// Without an instrument the runnable is never started, so the panel is closed here
		// instead. Either way it is closed once.
		if (timesAndSalesPanel != null && stockInstrumentId == null) timesAndSalesPanel.onClose();

		((CopyTable) tUpperBook).onClose();
		((CopyTable) tBook).onClose();

		if (searcher != null) searcher.close();
		if (listTooltip != null) listTooltip.close();

		application.getWindowsManager().removeAndCloseSplashWindow(this);

	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {

		// Each call builds new highlighters that replace the previous ones. Both tables share the
		// monitored columns, flags and colours.
		bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook,
				tBookTableFormat.getMonitoredColums());
		upperBookDataChangeHighlighter = new TableDataChangeHighlighter(this, tUpperBook, tBookTableFormat.getMonitoredColums());

		bookDataChangeHighlighter.setEnabled(flag);
		bookDataChangeHighlighter.setMonocromatic(mono);

		upperBookDataChangeHighlighter.setEnabled(flag);
		upperBookDataChangeHighlighter.setMonocromatic(mono);

		UserSetup userSetup = application.getUserSetup();

		bookDataChangeHighlighter.setColors(
				new Color(userSetup.getMonoColor()),
				new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));

		upperBookDataChangeHighlighter.setColors(
				new Color(userSetup.getMonoColor()),
				new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));

	}

	@Override
	public String getHelpName() {

		return "book_compravendita_(b_c).htm";

	}

	public String getResourceString(String txt) {
		return application.getResourceString(txt);
	}

	@Override
	public String getBookTemplateName() {
		return bookTemplateName;
	}
	
	@Override
	public String getInstrumentId() {
		return stockInstrumentId;
	}

	@Override
	public TableGraphics[] getTemplateTableGraphics() {
		// Copies are returned, so editing them does not change this window's graphics.
		return new TableGraphics[] { (BookTableGraphic) tableGraphicsBook.clone(), (TableGraphics) tableGraphicsCtr.clone() };
	}

	public Number getLastPrice(String instrument) {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				// A price is returned only when the quote row is for the requested instrument.
				if (row != null && stocks.getRowData(0).getFieldValue(0).equals(instrument))
					price = (Number) stocks.getRowData(0).getFieldValue(22);
			}
		}

		// A zero price counts as no price: null stays null, a non-zero value is returned, and 0
		// becomes null.
		return price == null || price.doubleValue() != 0 ? price : null;
	}

	@Override
	public Number getBidPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				if (row != null && stockInstrumentId.equals(stocks.getRowData(0).getFieldValue(0))) {
					// If the quote row has no bid or a zero bid, the first row of the book is used
					// instead.
					price = (Number) stocks.getRowData(0).getFieldValue(34);
					if (price == null || price.doubleValue() == 0)
						if (tBookDataSource.getDataSource() != null) price = (Number) tBookDataSource.getDataSource().getRowData(0).getFieldValue(3);
				}
			}
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	@Override
	public Number getAskPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				if (row != null && stockInstrumentId.equals(stocks.getRowData(0).getFieldValue(0))) {
					// Same fallback as getBidPrice, using the ask fields.
					price = (Number) stocks.getRowData(0).getFieldValue(37);
					if (price == null || price.doubleValue() == 0)
						if (tBookDataSource.getDataSource() != null) price = (Number) tBookDataSource.getDataSource().getRowData(0).getFieldValue(6);
				}
			}
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	@Override
	public Number getPmcPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			// Anything that is not a Number in this cell gives null, and so does a zero value.
			Object value = tUpperInfo.getValueAt(1, 1);
			if (value != null && value instanceof Number) price = (Number) value;
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	@Override
	public Number getPFQuantity() {

		Number quantity = null;
		if (stockInstrumentId != null) {

			Object value = tUpperInfo.getValueAt(1, 3);

			if (value != null && value instanceof Number) quantity = (Number) value;

		}

		// Unlike the price getters, this never returns null: a missing quantity reads as 0.
		return quantity != null ? quantity : new Double(0);

	}

	@Override
	public void setMaximum(boolean b) throws PropertyVetoException {

		// The maximizable flag mirrors the maximized state, which the sizing code reads through
		// isMaximizable().
		if (b)
			setMaximizable(true);
		else
			setMaximizable(false);

		super.setMaximum(b);

		// On restore the window goes back to its preferred size after layout.
		if (!b) {
			validate();
			setSize(getPreferredSize().width, getPreferredSize().height);
		}

	}

	@Override
	public boolean isValidWindow() {

		return true;

	}

	public void reloadHotKeysToolbar() {

		if (isToolbarOn) {

			HotKeysInfos hotKeysInfos = application.getHotKeysInfos();

			// If no hot keys are visible, the toolbar is hidden and then rebuilt, so it is up to
			// date when shown again.
			if (hotKeysInfos.getVisibleCount() == 0) {

				hideShowHotKeysToolbar();

				toolbarPanel = createHotKeysToolbar();

			} else {

				Dimension dim = getSize();
				getContentPane().remove(toolbarPanel);
				toolbarPanel = createHotKeysToolbar();
				getContentPane().add("South", toolbarPanel);
				initDropTarget(toolbarPanel);
				// The toolbar is replaced while the window keeps its size.
				setSize(dim);
			}

		} else if (toolbarPanel != null) toolbarPanel = createHotKeysToolbar();

	}

	public void hideShowHotKeysToolbar() {

		// Showing a toolbar with no visible hot keys only displays a warning and leaves the state
		// unchanged.
		if (application.getHotKeysInfos().getVisibleCount() == 0 && !isToolbarOn) application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));

		else {

			Dimension dim = getSize();
			int add = 0;

			if (isToolbarOn) {

				// The laid-out height is used on removal, and the preferred height on adding,
				// since a newly added panel has no size yet.
				add = toolbarPanel.getSize().height;

				getContentPane().remove(toolbarPanel);

				setSize(dim.width, dim.height - add);

				// The saved size of the state not being shown is adjusted as well, so a later
				// expand or collapse keeps room for the toolbar. For example, 400 high with a 30
				// high toolbar becomes 430.
				if (status == 0 && expandedDimension != null) expandedDimension.height = expandedDimension.height - add;
				if (status == 1 && reduxDimension != null) reduxDimension.height = reduxDimension.height - add;

			} else {

				if (toolbarPanel == null) {

					toolbarPanel = createHotKeysToolbar();
					initDropTarget(toolbarPanel);
				}

				getContentPane().add("South", toolbarPanel);

				add = toolbarPanel.getPreferredSize().height;

				setSize(dim.width, dim.height + add);

				if (status == 0 && expandedDimension != null) expandedDimension.height = expandedDimension.height + add;
				if (status == 1 && reduxDimension != null) reduxDimension.height = reduxDimension.height + add;

			}

			isToolbarOn = !isToolbarOn;

		}

	}

}

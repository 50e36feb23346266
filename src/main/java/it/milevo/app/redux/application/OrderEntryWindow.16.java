package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundComboBoxRender;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

	protected DecimalFormat decimal4digitFormat;

	private int status = 0;
	protected Color bgColor;
	protected Color gridColor;
	protected Color gridColorUp;
	protected Color deselTabColor;
	protected Color fgColor;
	protected Color popupBgColor;
	protected Color bidBGColor;
	protected Color askBGColor;

	// lateral panel
	protected ExternalContract timesAndSalesPanel;

	protected javax.swing.JTable tUpperInfo;
	protected Table tUpperBook;
	protected Table tBook;
	protected javax.swing.JTable tLateral;

	protected javax.swing.JPanel sPanel;

	protected javax.swing.JPanel southNotePanel;
	protected JButton openNoteWindowB;
	protected JLabel noteL;

	protected QuantityHeavyComponent quantityHeavyComponent;

	protected TableDataSource tUpperBookDataSource;
	protected TableDataSource tBookDataSource;
	protected javax.swing.JSplitPane splitPane;

	protected javax.swing.JPanel upToolbar;
	protected int updateType = 1;
	protected TableDataI stockInfoData;

	protected StockTrading stockTrading;
	protected String stockInstrumentId;

	protected NumberField priceField;
	protected SpinNumberField snfPrice;
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;
	protected DateField validityField;
	protected NumberField conditionField;
	protected SpinNumberField snfCondition;
	protected RoundTextField symbolField;
	protected NumberField takeField;
	protected SpinNumberField snfTake;
	protected NumberField stopField;
	protected SpinNumberField snfStop;

	protected JComboBox priceCombo;
	protected JComboBox quantityCombo;
	protected JComboBox validityCombo;
	protected JComboBox conditionalCombo;
	protected JComboBox tahCombo;

	protected JPanel expandPanel;

	protected AccountI accountI;
	protected JLabel empty;
	protected JPanel close;

	protected JButton buyButton;
	protected JButton sellButton;
	protected JButton btnCloseLdp;
	protected JButton btnCloseEoc;
	protected JButton btnDeleteOrders;
	protected JButton btnCond;
	protected JButton searchButton;

	protected DynamicTickDecoder priceTickDecoder;
	protected javax.swing.JLabel simbolo;
	protected javax.swing.JLabel quantita;
	protected javax.swing.JLabel prezzo;
	protected javax.swing.JLabel validita;
	protected javax.swing.JLabel condizione;

	protected javax.swing.JButton expButton;
	protected javax.swing.JPanel mainPanel;
	protected javax.swing.JPanel centralPanel;
	protected javax.swing.JPanel mainExternalPanel;
	protected javax.swing.JPanel saerchCondPanel;
	protected javax.swing.JPanel bookPanel;
	protected javax.swing.JPanel lateralPanel;
	protected javax.swing.JPanel upperInfoPanel;
	protected javax.swing.JPanel orderEntryPanel;
	protected javax.swing.JPanel contractPanel;
	protected javax.swing.JPanel reductPanel;
	protected javax.swing.JPanel southPanel;
	protected JPopupMenu bookPopup;
	protected javax.swing.JPanel toolbarPanel;
	protected RoundComboBox noteCombo;

	protected boolean isIstitutional = false;

	protected JPanel southBuyPanel;
	protected JPanel southSellPanel;

	protected JPanel reductSellPanel;
	protected JPanel reductBuyPanel;
	protected JPanel panel2;

	protected HotKeyExternalPanel hotKeyExternalPanel;

	// book click option menu items (book popup and stock popup)
	protected JRadioButtonMenuItem menuRadioItem1;
	protected JRadioButtonMenuItem menuRadioItem2;
	protected JRadioButtonMenuItem menuRadioItem3;
	protected JRadioButtonMenuItem stockMenuRadioItem1;
	protected JRadioButtonMenuItem stockMenuRadioItem2;
	protected JRadioButtonMenuItem stockMenuRadioItem3;

	@Override
	public Number getMaxPrice() {
		return null;
	}

	@Override
	public Number getMinPrice() {
		return null;
	}

	@Override
	public Boolean getBidPriceBorder(Object price, int row) {
		// Only a first upper book row flagged "1" can show a border. A null or other flag returns
		// false.
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(0, 56);
		if (flagMM != null) {
			if (flagMM.equals("1")) {
				// With updateType 2, the row's own field 8 decides: -1 draws the border. Otherwise
				// the price must equal the value in field 58 of the first upper book row, and a
				// value of 0 or less never matches.
				if (updateType == 2) {
					Number bookL = (Number) tBookDataSource.getDataSource().getRowDataField(row, 8);
					if (bookL.intValue() == -1)
						return true;
				} else {
					if (price != null && (price instanceof Number)) {
						// mm bid price
						Number mmbidPrice = (Number) tUpperBookDataSource.getDataSource().getRowDataField(0, 58);
						if (mmbidPrice != null && mmbidPrice.doubleValue() > 0
								&& mmbidPrice.doubleValue() == ((Number) price).doubleValue())
							return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public Boolean getAskPriceBorder(Object price, int row) {
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(0, 56);
		// field 56 is the market maker flag ("1" for a market maker)
		if (flagMM != null) {
			if (flagMM.equals("1")) {
				if (updateType == 2) {
					// Same rule as the bid side, using row field 9 and upper book field 60.
					Number bookL = (Number) tBookDataSource.getDataSource().getRowDataField(row, 9);
					if (bookL.intValue() == -1)
						return true;
				} else {
					if (price != null && (price instanceof Number)) {
						// mm ask price
						Number mmaskPrice = (Number) tUpperBookDataSource.getDataSource().getRowDataField(0, 60);
						if (mmaskPrice != null && mmaskPrice.doubleValue() > 0
								&& mmaskPrice.doubleValue() == ((Number) price).doubleValue())
							return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void reloadLayoutKid() {
		// The parent layout is reloaded first, then the colors are reread from the application
		// before any component uses them. bidBGColor and askBGColor are not refreshed here, so
		// they must already be set. Fields used without a null check must already be built before
		// the first call.
		super.reloadLayoutKid();
		bgColor = application.getBackgroundColor();
		gridColor = application.getGridBookColor();
		gridColorUp = application.getGridBookColorUp();
		fgColor = application.getForegroundColor();
		deselTabColor = application.getDeselTabColor();
		popupBgColor = application.getConfBackgroundColor();
		getContentPane().setBackground(bgColor);
		mainPanel.setBackground(bgColor);
		mainExternalPanel.setBackground(bgColor);
		orderEntryPanel.setBackground(bgColor);
		if (reductPanel != null)
			reductPanel.setBackground(bgColor);
		splitPane.setBackground(bgColor);
		centralPanel.setBackground(bgColor);
		if (sPanel != null)
			sPanel.setBackground(bgColor);
		if (isIstitutional) {
			southNotePanel.setBackground(bgColor);
			contractPanel.setBackground(bgColor);
			noteL.setForeground(fgColor);
		}

		if (southBuyPanel != null)
			southBuyPanel.setBackground(bgColor);
		if (southSellPanel != null)
			southSellPanel.setBackground(bgColor);

		if (reductBuyPanel != null)
			reductBuyPanel.setBackground(bgColor);
		if (reductSellPanel != null)
			reductSellPanel.setBackground(bgColor);
		if (reductSellPanel != null)
			panel2.setBackground(bgColor);

		quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));

		// lateral book
		tLateral.setGridColor(bgColor);
		tUpperInfo.setGridColor(bgColor);
		upperInfoPanel.setBackground(bgColor);
		// mid book
		tBook.setGridColor(gridColor);
		tUpperBook.setGridColor(gridColorUp);
		tUpperBook.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));
		Component[] comps;
		if (upToolbar != null) {
			comps = upToolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(bgColor);
				if (comps[i] instanceof GradientTabLabel)
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
				if (((GradientTabLabel) comps[i]).isSelected())
					((GradientTabLabel) comps[i]).setForeground(fgColor);
				else
					((GradientTabLabel) comps[i]).setForeground(deselTabColor);
			}
			upToolbar.setBackground(bgColor);
		}
		if (hotKeyExternalPanel != null)
			hotKeyExternalPanel.setBackground(bgColor);
		bookPanel.setBackground(bgColor);
		if (empty != null)
			empty.setBackground(bgColor);
		if (close != null)
			close.setBackground(bgColor);
		// Each button gets its own RoundButtonUI because each keeps its own middle color. Buy and
		// sell use the bid and ask colors brightened twice.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(buyButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(bidBGColor.brighter().brighter());
		buyButton.setUI(ui);
		if (openNoteWindowB != null) {
			ui = (RoundButtonUI) RoundButtonUI.createUI(openNoteWindowB);
			ui.setOutBorderColor(bgColor);
			ui.setMidleColor(Color.white);
			openNoteWindowB.setUI(ui);
		}

		ui = (RoundButtonUI) RoundButtonUI.createUI(sellButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(askBGColor.brighter().brighter());
		sellButton.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseLdp);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseLdp.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseEoc.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCond);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCond.setUI(ui);
		btnCond.setBackground(bgColor);

		// labels
		simbolo.setForeground(fgColor);
		quantita.setForeground(fgColor);
		prezzo.setForeground(fgColor);
		if (validita != null)
			validita.setForeground(fgColor);
		if (condizione != null)
			condizione.setForeground(fgColor);
		// FIELDS

		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);

		snfQuantity.setRightOutborderColor(bgColor);
		snfQuantity.setLeftOutborderColor(bgColor);

		snfCondition.setRightOutborderColor(bgColor);
		snfCondition.setLeftOutborderColor(bgColor);

		snfTake.setRightOutborderColor(bgColor);
		snfTake.setLeftOutborderColor(bgColor);

		snfStop.setRightOutborderColor(bgColor);
		snfStop.setLeftOutborderColor(bgColor);

		((RoundComboBox) priceCombo).setOutlineBackground(bgColor);
		((RoundComboBox) quantityCombo).setOutlineBackground(bgColor);
		((RoundComboBox) validityCombo).setOutlineBackground(bgColor);
		((RoundComboBox) conditionalCombo).setOutlineBackground(bgColor);
		((RoundComboBox) tahCombo).setOutlineBackground(bgColor);
		if (noteCombo != null)
			noteCombo.setOutlineBackground(bgColor);
		// BUTTONS
		searchButton.setBackground(bgColor);

		saerchCondPanel.setBackground(bgColor);
		if (southPanel != null)
			southPanel.setBackground(bgColor);
		((RoundDateField) validityField).setOutBorderColor(bgColor);
		symbolField.setOutBorderColor(bgColor);
		((RoundComboBox) accountI.getComponent()).setOutlineBackground(bgColor);

		btnDeleteOrders.setBackground(bgColor);
		expButton.setBackground(bgColor);
		if (expandPanel != null)
			expandPanel.setBackground(bgColor);

		lateralPanel.setBackground(bgColor);
		contractPanel.setBackground(bgColor);

		timesAndSalesPanel.setBackground(bgColor);
		timesAndSalesPanel.reloadLayout();

		if (toolbarPanel != null) {
			((HotKeyExternalPanel) toolbarPanel).reloadLayout();
		}

		// Invalidating before validating forces the new borders and colors to be laid out again.
		invalidate();
		validate();
	}

	public class BookClickRadioListener extends ActionTemplate {
		JRadioButtonMenuItem radioB;

		public BookClickRadioListener(Application appl, JRadioButtonMenuItem radioB) {
			super("BookClickRadioListener", appl);
			this.radioB = radioB;

		}

		/**
		 * Item 1 maps to 0, item 2 to 1 and item 3 to 2, from either the book or the stock menu.
		 * The choice is written to the user setup before it is pushed to every open order entry
		 * window, so all of them and both of their menus show the same option.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			int choose = 0;
			if (radioB == menuRadioItem2 || radioB == stockMenuRadioItem2)
				choose = 1;
			else if (radioB == menuRadioItem3 || radioB == stockMenuRadioItem3)
				choose = 2;
			application.getUserSetup().setBookClickOption(choose);
			application.writeUserSetup();
			Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
			int i;
			Object frame;
			for (i = 0; i < vector.size(); i++) {
				frame = vector.elementAt(i);
				if (frame instanceof OrderEntryWindow)
					((OrderEntryWindow) frame).setBookClickRadio(choose);
			}
		}
	}

	/**
	 * Any value other than 0 or 1 selects the third item. Both the book and the stock menu are
	 * kept on the same choice.
	 */
	public void setBookClickRadio(int choose) {
		if (choose == 0) {
			menuRadioItem1.setSelected(true);
			stockMenuRadioItem1.setSelected(true);
		} else if (choose == 1) {
			menuRadioItem2.setSelected(true);
			stockMenuRadioItem2.setSelected(true);
		} else {
			menuRadioItem3.setSelected(true);
			stockMenuRadioItem3.setSelected(true);
		}
	}

	// opens the small order window for the table that invoked the book popup
	public class ActionInsertOrder extends ActionTemplate {
		public ActionInsertOrder(String name) {
			super(name, null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				Table table = (Table) bookPopup.getInvoker();
				boolean isBook = false;
				table.getSelectedColumn();
				table.getSelectedRow();
				// A data format nid of 3 marks the invoking table as the book, so the price is
				// read from the clicked row instead of from the stock fields.
				if (((TableDataSource) table.getModel()).getDataFormat().getNid().intValue() == 3) {
					isBook = true;
				}
				actionOpenSmallWindow(table, isBook);
			}

		}

	}

	/**
	 * Sides are chosen by model column, so reordering the view columns does not swap them. Model
	 * columns 0 to 2 open a bid ("-") order and the rest an ask ("+") order.
	 */
	protected void actionOpenSmallWindow(JTable table, boolean isBook) {
		String side;
		int col = table.getSelectedColumn();
		int row = table.getSelectedRow();
		int modelCol = table.convertColumnIndexToModel(col);
		// Nothing opens when no row is selected, the table has no data source, or no instrument is
		// set.
		if (row < 0)
			return;
		TableDataI dataSource = ((TableDataSource) table.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return;
		if (modelCol <= 2)
			side = "-"; // BID
		else
			side = "+"; // ASK
		Number price = null;
		Number quantity = null;
		// The typed quantity is used only when status is 1. Otherwise the default quantity comes
		// from the user setup for the first upper book row.
		if (quantityField != null && status == 1) {
			quantity = quantityField.getNumber();
		} else {
			TableDataI tableData = tUpperBookDataSource.getDataSource();
			if (tableData != null) {
				DataI data = tableData.getRowData(0);
				quantity = application.getUserSetup().getDefultQuantity(data);
			}
		}
		if (modelCol <= 2) { /* bid */
			if (isBook)
				price = (Number) ((TableDataI) dataSource).getRowData(row).getFieldValue(3);
			else
				price = (Number) getStockFieldValue(34);
		} else {
			if (isBook)
				price = (Number) ((TableDataI) dataSource).getRowData(row).getFieldValue(6);
			else
				price = (Number) getStockFieldValue(37);
		}
		double priceValue = (price == null) ? 0 : price.doubleValue();
		// A null or negative quantity becomes 0, and a null price becomes 0.
		long qty = (quantity == null || quantity.intValue() < 0) ? 0 : quantity.longValue();
		// The trading bean is fetched again only when it is missing or belongs to a different
		// instrument.
		if (stockTrading == null || !stockInstrumentId.equals(stockTrading.getInstrumentId())) {
			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
		}

		// place the small window beside this one, or to its left when there is no room
		Point location = getLocation();
		// With the window at x 800, width 300 and a frame 1200 wide, 800 + 300 + 172 = 1272
		// overflows, so x becomes 628. With x 500 it becomes 800.
		if (location.x + getWidth() + 172 > application.getExternalFrame().getWidth())
			location.x -= 172;
		else
			location.x += getWidth();

		if (stockTrading != null) {
			String account = (String) accountI.getSelectedItem();
			// An account of "none" opens no window.
			if (!account.equals("none")) {
				// The constructor is looked up by this type list, so the parameter array below
				// must match it in order and type. priceValue and qty are boxed as Double and Long
				// for the double and long slots.
				DetachInternalWindowAction action = new DetachInternalWindowAction("addOrder", application,
					SmallOrderEntryWindow.class,
					new Class[] { Application.class, String.class, String.class, double.class, long.class,
						String.class, String[].class, DataI.class, boolean.class, JInternalFrame.class });
				action.setConstructorParameters(
					new Object[] { application, stockInstrumentId, side, priceValue, qty, account,
						stockTrading.getAccounts(), null, false, this });
				action.setPoint(new Point(location.x, location.y + 20));
				action.actionPerformed(null);
			}
		}
	}

	/**
	 * A zero price leaves every field untouched. Each user setup value is a signed tick count from
	 * the clicked price, and a field is written only when its setup value is not null.
	 */
	private void setPriceFields(Number price) {
		if (price.doubleValue() != 0) {
			UserSetup userSetup = application.getUserSetup();
			if (userSetup.getExecutionPriceField() != null) {
				int val = userSetup.getExecutionPriceField().intValue();
				Number p = computePriceValue(price, val);
				priceField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getTriggerPriceField() != null) {
				int val = userSetup.getTriggerPriceField().intValue();
				Number p = computePriceValue(price, val);
				conditionField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getTakeProfitField() != null) {
				int val = userSetup.getTakeProfitField().intValue();
				Number p = computePriceValue(price, val);
				takeField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getStopLossField() != null) {
				int val = userSetup.getStopLossField().intValue();
				Number p = computePriceValue(price, val);
				stopField.setText(decimal4digitFormat.format(p));
			}
		}
	}

	/**
	 * Moves price by tickCount ticks, up when positive and down when negative; zero returns the
	 * price unchanged. The result is a double, so a BigDecimal step can pick up binary rounding.
	 * With price 10.00 and a decoded tick of 0.01 each time, tickCount 2 gives 10.02 and -2 gives
	 * 9.98.
	 */
	private Number computePriceValue(Number price, int tickCount) {
		BigDecimal tick0 = (BigDecimal) stockInfoData.getRowData(0).getFieldValue(9);
		int count = Math.abs(tickCount);
		BigDecimal tick = tick0;
		BigDecimal result = DynamicTickDecoder.numberToBigDecimal(price);
		for (int i = 0; i < count; i++) {
			if (tickCount > 0) {
				// the tick can change with the price, so it is decoded for the next value
				tick = priceTickDecoder.findDinamicTick(
					new Double(result.doubleValue() + (tick == null ? tick0.doubleValue() : tick.doubleValue())));
				result = result.add((tick == null ? tick0 : tick));
			} else {
				tick = priceTickDecoder.findDinamicTick(result);
				result = result.subtract((tick == null ? tick0 : tick));
			}
		}
		return result.doubleValue();
	}

	public class RoundComboBoxColorRender extends RoundComboBoxRender {
		String[] condParam = null;

		public RoundComboBoxColorRender(String[] param) {
			condParam = param;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				// Entry 0 of the list has no condParam entry, so list index i reads condParam[i -
				// 1]. The closed box display (index -1) and indexes beyond the array keep the
				// list's foreground. Unselected entries starting with SMK, ASM or BDM are drawn
				// blue.
				if (index > 0 && condParam != null && index <= condParam.length
						&& (condParam[index - 1].startsWith("SMK") || condParam[index - 1].startsWith("ASM")
								|| condParam[index - 1].startsWith("BDM")))

					setForeground(Color.blue);
				else
					setForeground(list.getForeground());
				setBackground(list.getBackground());
			}
			setFont(list.getFont());
			if (value instanceof Icon)
				setIcon((Icon) value);
			else {
				setText((value == null) ? "" : value.toString());
			}

			// The UI is told which row is being painted, so it can draw that row's shape.
			roundLableUI.setCurrentIndex(index);
			return this;
		}
	}
}

package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.config.BookPriceFieldsConfWindow;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.dialog.BookTemplatesDialog;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Internal window that shows an order book, and owns the two context menus built in
 * createPopupMenus: bookPopup for the book table and stockPopup for the instrument area.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

	protected Color menuColor;
	protected Color popupBgColor;
	protected Font df;
	protected Font bookContentFont;

	protected JTable tUpperInfo;

	protected Table tBook;

	protected JMenu settingsMenu;
	protected JMenu settingsMenu2;

	protected String stockInstrumentId;

	protected JPopupMenu bookPopup;
	protected JPopupMenu stockPopup;

	protected MouseListener bookPopupListener;
	protected MouseListener stockPopupListener;

	protected ActionTemplate insertOrder;
	protected ActionTemplate deleteOrders;
	protected ActionTemplate modifyOrder;
	protected ActionTemplate deleteAllOrders;
	protected DetachInternalWindowAction contractAction;
	protected ActionTemplate closeAction;
	protected ActionTemplate allTicksAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction;
	protected CheckDetachInternalWindowAction itTradingChartAction;
	protected CheckDetachInternalWindowAction verticalMatrixAction;
	protected CheckDetachInternalWindowAction bookToBookAction;
	protected CheckDetachInternalWindowAction bookToAllLevelBookAction;
	protected CheckDetachInternalWindowAction orderBookAction;
	protected DetachInternalWindowAction bookToLiveOrders;
	protected ActionTemplate showToolbarAction;
	protected ConfBookAction confBookAction;
	protected ConfContractAction confContractAction;

	protected String hideToolbarStr;
	protected String showToolbarStr;
	protected boolean isToolbarOn = false;
	protected String bookTemplateName = "default_book";
	protected String setupStr;

	protected boolean isIstitutional = false;

	protected JRadioButtonMenuItem menuRadioItem1;
	protected JRadioButtonMenuItem menuRadioItem2;
	protected JRadioButtonMenuItem menuRadioItem3;

	protected JRadioButtonMenuItem stockMenuRadioItem1;
	protected JRadioButtonMenuItem stockMenuRadioItem2;
	protected JRadioButtonMenuItem stockMenuRadioItem3;

	/**
	 * Opens the font and colour chooser for the book. It keeps its own template name, which hides
	 * the outer field of the same name.
	 */
	public class ConfBookAction extends ActionTemplate {

		/**
		 * This copy is not linked to OrderEntryWindow.bookTemplateName, so it goes stale unless
		 * setBookTemplateName is called when the template changes.
		 */
		String bookTemplateName = "default_book";

		public ConfBookAction(String actionName, String temp, Application appl) {
			super(actionName, appl);
			bookTemplateName = temp;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			// The window key is "Book" plus the template name, so each template gets its own key.
			// The Class array must match the constructor parameters on the next line in count and
			// order.
			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("Fonts Colors Book", application, FontsColorsBookChooserWindow.class, new Class[] {
					Application.class, BookTableGraphic.class, FontsColorsContractChooserWindow.class, String.class }, "Book" + bookTemplateName);
			// The contract chooser slot is passed as null; only the book graphics and template are
			// supplied.
			a.setConstructorParameters(new Object[] { application, OrderEntryWindow.this.tableGraphicsBook, null, bookTemplateName });
			a.setPoint(new Point(0, 0));
			a.actionPerformed(arg0);
		}

		/**
		 * One instance serves both settingsMenu and settingsMenu2, so a single call here updates
		 * both menus.
		 */
		public void setBookTemplateName(String temp) {
			bookTemplateName = temp;
		}
	}

	/**
	 * Opens this book in a separate external frame, passing the instrument id, the current status
	 * as text, "1" and the current template name.
	 */
	public class ChildAction extends ActionTemplate {
		public ChildAction(String name) {
			super(name, OrderEntryWindow.this.application);
		}

		public void actionPerformed(ActionEvent parm1) {
			// The template name is read when the action runs, not when it is created, so the new
			// frame gets the template in use at that moment.
			JFrame frame = new ExternalFrameDropTarget(OrderEntryWindow.this.application, new String[] { stockInstrumentId, "" + OrderEntryWindow.this.status, "1",
					OrderEntryWindow.this.getBookTemplateName() }, ExternalFrameDropTarget.ORDER_ENTRY_NID);
			OrderEntryWindow.this.application.getWindowsManager().addChildren(frame);
			frame.pack();
			frame.setVisible(true);

		}
	}

	/**
	 * Deletes the orders at the single book cell the popup was opened on.
	 */
	public class ActionDeleteOrders extends ActionTemplate {
		public ActionDeleteOrders(String name) {
			// Built with a null application, unlike the other inner actions.
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				// The cell is read from the popup's invoker, not from tBook. tBook is only checked
				// for null above.
				int col = ((Table) bookPopup.getInvoker()).getSelectedColumn();
				int row = ((Table) bookPopup.getInvoker()).getSelectedRow();
				// The column is converted to the model index so that a reordered view column still
				// names the right price column. The row is passed as the view index.
				int column = ((Table) bookPopup.getInvoker()).convertColumnIndexToModel(col);
				deleteOrdersOnPrice(column, row);
			}
		}
	}

	public class AddToTemplatesAction extends ActionTemplate {
		public AddToTemplatesAction(String name) {
			super(name, OrderEntryWindow.this.application);
		}

		public void actionPerformed(ActionEvent parm1) {
			BookTemplatesDialog dialog = new BookTemplatesDialog(OrderEntryWindow.this.application, OrderEntryWindow.this);
			dialog.setVisible(true);
		}
	}

	/**
	 * Builds both popups and their menu items. modifyOrder, deleteAllOrders, closeAction,
	 * showToolbarAction and the chart and detach actions must already exist, because they are read
	 * here or in show(). isIstitutional must also be set before this call. insertOrder and
	 * deleteOrders are created here.
	 */
	protected void createPopupMenus() {
		// show() recomputes enablement and detach parameters on every opening, so the menu follows
		// the current instrument, selection and template. Swing actions push setEnabled to every
		// menu item that uses them, so both popups are affected.
		bookPopup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				Table t = (Table) invoker;
				// Order actions need an instrument, a selected column, and exactly one selected
				// row and one selected column.
				boolean enable = stockInstrumentId != null;
				if (enable) {
					enable = t.getSelectedColumn() >= 0;
				}

				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = cols.length == 1 && rows.length == 1;
				}

				// Anchor for detached windows: next to the right edge of this window, or 193 px
				// left of its origin when that would pass the external frame. For example, x=900,
				// width=300 and frame width=1280 give 1393 > 1280, so p2.x=707. With frame width
				// 1600, p2.x=1200.
				Point p2 = OrderEntryWindow.this.getLocation();

				if ((p2.x + OrderEntryWindow.this.getWidth() + 193) > application.getExternalFrame().getWidth()) {
					p2.x -= 193;
				}else{
					p2.x += OrderEntryWindow.this.getWidth();
				}
				deleteOrders.setEnabled(enable);

				// Modify and insert are also turned off by the application-wide flag. Delete is
				// not.
				boolean disable = application.getDisableModifyOrder();

				modifyOrder.setEnabled(enable && disable == false);
				insertOrder.setEnabled(enable && disable == false);

				enable = stockInstrumentId != null;
				deleteAllOrders.setEnabled(stockInstrumentId != null);

				// This array is shared by iwChartAction and tickByTickAction, and params is then
				// reassigned, not mutated.
				Object[] params = new Object[] { application, stockInstrumentId };

				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled(stockInstrumentId != null);

				itChartAction.setConstructorParameters(new Object[] { application, new String[] { stockInstrumentId, null } });
				itChartAction.setEnabled(stockInstrumentId != null);

				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);

				itTradingChartAction.setConstructorParameters(new Object[] { application, iTTInfo });
				itTradingChartAction.setEnabled(stockInstrumentId != null);

				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, stockInstrumentId, false, false };
				verticalMatrixAction.setConstructorParameters(params);
				verticalMatrixAction.setEnabled(stockInstrumentId != null);

				// Each detach action gets a fresh inner array holding the instrument and template,
				// read at show time.
				params = new Object[] { application, 3 ,new Object[] {stockInstrumentId, bookTemplateName},null,null};
				bookToBookAction.setConstructorParameters(params);
				bookToBookAction.setPoint(p2);
				bookToBookAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, 6,new Object[] { stockInstrumentId, bookTemplateName},null,null};
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled(stockInstrumentId != null);

				if (allTicksAction != null) {
					allTicksAction.setEnabled(stockInstrumentId != null);
				}

				params = new Object[] { application, 18,new Object[] {stockInstrumentId, bookTemplateName},null,null};
				bookToAllLevelBookAction.setConstructorParameters(params);
				bookToAllLevelBookAction.setPoint(p2);
				bookToAllLevelBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] {application,ExtractWindow.ORDER_BOOK_NID,new Object[]{stockInstrumentId, bookTemplateName},null,null};
				orderBookAction.setConstructorParameters(params);
				orderBookAction.setPoint(p2);
				orderBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] { application, 7,new Object[] {stockInstrumentId},null,null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled(stockInstrumentId != null);
				
				if (isToolbarOn) {
					showToolbarAction.setName(hideToolbarStr);
				} else {
					showToolbarAction.setName(showToolbarStr);
				}
				// Keeps the popup inside the desktop pane. The vertical check adds the upper info
				// table height, the book header height, the font size and 4 px to the window
				// offset. For example, y=300, popup height 400, loc.y=100 and other=60 give
				// cy=860. On a 768 px desktop, y becomes 300-92=208.
				Dimension dim = bookPopup.getPreferredSize();
				Point loc = OrderEntryWindow.this.getLocation();
				int other = tUpperInfo.getSize().height + tBook.getTableHeader().getSize().height + bookContentFont.getSize() + 4;
				int cy = y + dim.height + loc.y+other;
				int cx = x + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y -= cy - tot.height;
				}
				if (!flagx) {
					// Horizontal overflow flips the popup to the left of the click by its full
					// width, rather than by the overflow amount.
					x -= dim.width;
				}
				
				super.show(invoker, x, y);
			}
		};

		// Same refresh as bookPopup, but with no order-cell actions and no table offset in the
		// placement check.
		stockPopup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				boolean enable = stockInstrumentId != null;
				if (allTicksAction != null) {
					allTicksAction.setEnabled(enable);
				}
				contractAction.setEnabled(enable);

				Object[] params = new Object[] { application, stockInstrumentId };

				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled(enable);

				itChartAction.setConstructorParameters(new Object[] { application, new String[] { stockInstrumentId, null } });
				itChartAction.setEnabled(enable);

				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);

				itTradingChartAction.setConstructorParameters(new Object[] { application, iTTInfo });
				itTradingChartAction.setEnabled(enable);

				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled(enable);

				params = new Object[] { application, stockInstrumentId, false, false };
				verticalMatrixAction.setConstructorParameters(params);
				verticalMatrixAction.setEnabled(stockInstrumentId != null);

				Point p2 = OrderEntryWindow.this.getLocation();

				if ((p2.x + OrderEntryWindow.this.getWidth() + 193) > application.getExternalFrame().getWidth()) {
					p2.x -= 193;
				}else{
					p2.x += OrderEntryWindow.this.getWidth();
				}

				// Unlike bookPopup, a single params0 array instance is passed to the book,
				// contract, all-level and order-book actions.
				Object params0 = new Object[] { stockInstrumentId, bookTemplateName };
				params = new Object[] { application, 3, params0,null,null };
				bookToBookAction.setConstructorParameters(params);
				bookToBookAction.setPoint(p2);
				bookToBookAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, 6, params0,null,null };
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled(stockInstrumentId != null);

				if (allTicksAction != null) {
					allTicksAction.setEnabled(stockInstrumentId != null);
				}

				params = new Object[] { application, 18, params0,null,null };
				bookToAllLevelBookAction.setConstructorParameters(params);
				bookToAllLevelBookAction.setPoint(p2);
				bookToAllLevelBookAction.setEnabled(stockInstrumentId != null);
								
				params = new Object[] {application,ExtractWindow.ORDER_BOOK_NID,params0,null,null};
				orderBookAction.setConstructorParameters(params);
				orderBookAction.setPoint(p2);
				orderBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] { application, 7,new Object[] {stockInstrumentId},null,null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled(stockInstrumentId != null);

				if (isToolbarOn) {
					showToolbarAction.setName(hideToolbarStr);
				} else {
					showToolbarAction.setName(showToolbarStr);
				}

				Dimension dim = stockPopup.getPreferredSize();
				Point loc = OrderEntryWindow.this.getLocation();
				int cy = y + dim.height + loc.y;
				int cx = x + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y -= cy - tot.height;
				}
				if (!flagx) {
					x -= dim.width;
				}

				super.show(invoker, x, y);
			}
		};

		bookPopupListener = new PopupListener(bookPopup);
		stockPopupListener = new PopupListener(stockPopup);

		// Items take their colours and font from popupBgColor, menuColor and df, so those must be
		// set before this method runs.
		insertOrder = new ActionInsertOrder(application.getResourceString("ENTER_ORDER_LABEL"));
		JMenuItem menuItem = new JMenuItem(insertOrder);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		deleteOrders = new ActionDeleteOrders(application.getResourceString("LOWER_DELETE_ORDERS"));
		menuItem = new JMenuItem(deleteOrders);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		// An accelerator is set only when the action defines a keystroke. The same rule applies to
		// every item below.
		menuItem = new JMenuItem(modifyOrder);
		KeyStroke keyStroke = modifyOrder.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		menuItem = new JMenuItem(deleteAllOrders);
		keyStroke = deleteAllOrders.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		// Each popup has its own ButtonGroup and radio items. They are synchronised with the user
		// setup only here, when the menus are built.
		ButtonGroup group = new ButtonGroup();
		JMenu m = new JMenu(application.getResourceString("BOOK_MOUSE_CLICK_SETUP"));
		m.setBackground(popupBgColor);
		m.setForeground(menuColor);
		m.setFont(df);
		menuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("BOOK_ONLY_PRICE"));
		group.add(menuRadioItem1);
		m.add(menuRadioItem1);
		menuRadioItem1.setBackground(popupBgColor);
		menuRadioItem1.setForeground(menuColor);
		menuRadioItem1.setFont(df);
		menuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_VOL"));
		group.add(menuRadioItem2);
		m.add(menuRadioItem2);
		menuRadioItem2.setBackground(popupBgColor);
		menuRadioItem2.setForeground(menuColor);
		menuRadioItem2.setFont(df);
		menuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_SUM"));
		group.add(menuRadioItem3);
		m.add(menuRadioItem3);
		menuRadioItem3.setBackground(popupBgColor);
		menuRadioItem3.setForeground(menuColor);
		menuRadioItem3.setFont(df);
		menuRadioItem1.addActionListener(new BookClickRadioListener(application, menuRadioItem1));
		menuRadioItem2.addActionListener(new BookClickRadioListener(application, menuRadioItem2));
		menuRadioItem3.addActionListener(new BookClickRadioListener(application, menuRadioItem3));
		// 1 selects price and volume, 2 selects price and sum, and any other value falls back to
		// price only.
		int pAndLChoice = application.getUserSetup().getBookClickOption();
		if (pAndLChoice == 1) {
			menuRadioItem2.setSelected(true);
		} else if (pAndLChoice == 2) {
			menuRadioItem3.setSelected(true);
		} else {
			menuRadioItem1.setSelected(true);
		}
		m.add(new MySeparator(popupBgColor));
		// A single action instance serves the price-fields item in both popups.
		DetachSingleInternalWindowAction setupPriceFields = new DetachSingleInternalWindowAction(application.getResourceString("MOUSE_FOCUS_LABEL"), application, BookPriceFieldsConfWindow.class,
				new Class[] { Application.class });
		setupPriceFields.setConstructorParameters(new Object[] { application });
		setupPriceFields.setPoint(new Point(0, 0));
		JMenuItem configuraPriceFieldItem = new JMenuItem(setupPriceFields);
		configuraPriceFieldItem.setBackground(popupBgColor);
		configuraPriceFieldItem.setForeground(menuColor);
		configuraPriceFieldItem.setFont(df);
		m.add(configuraPriceFieldItem);
		bookPopup.add(m);

		bookPopup.add(new MySeparator(popupBgColor));

		bookPopup.add(createSubMenu());

		bookPopup.add(new MySeparator(popupBgColor));

		// ca and addTemplate are reused by stockPopup below.
		ChildAction ca = new ChildAction(application.getResourceString("EXPORT_LABEL"));
		JMenuItem estraiItem = new JMenuItem(ca);
		estraiItem.setBackground(popupBgColor);
		estraiItem.setForeground(menuColor);
		estraiItem.setFont(df);
		bookPopup.add(estraiItem);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new TemplatesBookMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("ADD_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		// Created even when not institutional; it is only added to a menu in that case.
		ActionTemplate addNote = new AddToNotesAction(application.getResourceString("ADD_REMOVE_NOTES"));

		if (isIstitutional) {
			menuItem = new JMenuItem(addNote);
			menuItem.setBackground(popupBgColor);
			menuItem.setForeground(menuColor);
			menuItem.setFont(df);
			bookPopup.add(menuItem);
		}

		setupStr = application.getResourceString("SETTINGS_LABEL");
		// The label holds the template name as it is at build time, so it does not change with
		// later template changes unless it is reset.
		settingsMenu = new JMenu(setupStr + " " + bookTemplateName);
		settingsMenu.setBackground(popupBgColor);
		settingsMenu.setForeground(menuColor);
		settingsMenu.setFont(df);
		String confBookString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " "
				+ application.getResourceString("BOOK_LABEL");
		confBookAction = new ConfBookAction(confBookString, bookTemplateName, application);
		JMenuItem configuraItem = new JMenuItem(confBookAction);
		configuraItem.setBackground(popupBgColor);
		configuraItem.setForeground(menuColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		String confContractString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " "
				+ application.getResourceString("TIME_SALES_LABEL");
		confContractAction = new ConfContractAction(confContractString, bookTemplateName, application);
		JMenuItem configuraItem2 = new JMenuItem(confContractAction);
		configuraItem2.setBackground(popupBgColor);
		configuraItem2.setForeground(menuColor);
		configuraItem2.setFont(df);
		settingsMenu.add(configuraItem2);
		bookPopup.add(settingsMenu);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(showToolbarAction);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"), application,
				HotKeysConfigurationWindow.class, new Class[] { Application.class });
		setupHotKeys.setConstructorParameters(new Object[] { application });
		setupHotKeys.setPoint(new Point(0, 0));
		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		bookPopup.add(new MySeparator(popupBgColor));

		ActionTemplate a = new CopyLinkAction(bookPopup);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		a = new CopyTextAction(bookPopup, application);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		// This item goes to stockPopup. bookPopup already received its deleteAllOrders item above.
		menuItem = new JMenuItem(deleteAllOrders);
		keyStroke = deleteAllOrders.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		ButtonGroup group1 = new ButtonGroup();
		m = new JMenu(application.getResourceString("BOOK_MOUSE_CLICK_SETUP"));
		m.setBackground(popupBgColor);
		m.setForeground(menuColor);
		m.setFont(df);
		stockMenuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("BOOK_ONLY_PRICE"));
		group1.add(stockMenuRadioItem1);
		m.add(stockMenuRadioItem1);
		stockMenuRadioItem1.setBackground(popupBgColor);
		stockMenuRadioItem1.setForeground(menuColor);
		stockMenuRadioItem1.setFont(df);
		stockMenuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_VOL"));
		group1.add(stockMenuRadioItem2);
		m.add(stockMenuRadioItem2);
		stockMenuRadioItem2.setBackground(popupBgColor);
		stockMenuRadioItem2.setForeground(menuColor);
		stockMenuRadioItem2.setFont(df);
		stockMenuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_SUM"));
		group1.add(stockMenuRadioItem3);
		m.add(stockMenuRadioItem3);
		stockMenuRadioItem3.setBackground(popupBgColor);
		stockMenuRadioItem3.setForeground(menuColor);
		stockMenuRadioItem3.setFont(df);
		stockMenuRadioItem1.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem1));
		stockMenuRadioItem2.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem2));
		stockMenuRadioItem3.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem3));
		if (pAndLChoice == 1) {
			stockMenuRadioItem2.setSelected(true);
		} else if (pAndLChoice == 2) {
			stockMenuRadioItem3.setSelected(true);
		} else {
			stockMenuRadioItem1.setSelected(true);
		}
		m.add(new MySeparator(popupBgColor));
		// A new JMenuItem is needed because a Swing component can have only one parent, even
		// though the action is shared.
		JMenuItem configuraPriceFieldItem2 = new JMenuItem(setupPriceFields);
		configuraPriceFieldItem2.setBackground(popupBgColor);
		configuraPriceFieldItem2.setForeground(menuColor);
		configuraPriceFieldItem2.setFont(df);
		m.add(configuraPriceFieldItem2);
		stockPopup.add(m);

		stockPopup.add(new MySeparator(popupBgColor));

		stockPopup.add(createSubMenu());

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(ca);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new TemplatesBookMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		if (isIstitutional) {
			menuItem = new JMenuItem(addNote);
			menuItem.setBackground(popupBgColor);
			menuItem.setForeground(menuColor);
			menuItem.setFont(df);
			stockPopup.add(menuItem);
		}

		settingsMenu2 = new JMenu(setupStr + " " + bookTemplateName);
		settingsMenu2.setBackground(popupBgColor);
		settingsMenu2.setForeground(menuColor);
		settingsMenu2.setFont(df);
		// confBookAction and confContractAction are shared with settingsMenu, so both menus open
		// the same template's chooser.
		configuraItem = new JMenuItem(confBookAction);
		configuraItem.setBackground(popupBgColor);
		configuraItem.setForeground(menuColor);
		configuraItem.setFont(df);
		settingsMenu2.add(configuraItem);
		configuraItem2 = new JMenuItem(confContractAction);
		configuraItem2.setBackground(popupBgColor);
		configuraItem2.setForeground(menuColor);
		configuraItem2.setFont(df);
		settingsMenu2.add(configuraItem2);
		stockPopup.add(settingsMenu2);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(showToolbarAction);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);
	}
}

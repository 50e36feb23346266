/*
 * Provides an internal window for entering a Forex order. A ForexOrderEntryPanel in the centre
 * shows the instrument and its bid and ask, and an order-entry grid below holds the symbol,
 * quantity, price, condition and account inputs plus the Buy and Sell buttons. The current
 * instrument is held in three shared fields: forexInstrumentId, forexAnag and forexTrading. The
 * constructor, addItem and doSearchSymbol set them, and the component builders, trade and
 * mouseTrade read them. Each time addItem runs, the grid is rebuilt so its ticks, quantity limits
 * and parameter combos follow the instrument then loaded. Orders are assembled into a
 * ForexOrderEntryVerify, checked by checkParameters and passed to the application's Forex
 * order-entry manager, while a right-click popup opens related windows and settings.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ForexOrderEntryVerify;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorForexOEChooserWindow;
import it.milevo.app.redux.application.panel.ForexOrderEntryPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * <p>Questa classe consente di compilare un ordine Forex tramite il Panel {@link ForexOrderEntryPanel} e ne supporta le sue funzionalità.
 * <p/>
 *
 */
public class ForexOrderEntryWindow extends InternalWindowDropTarget {
    /**
     * Field initializers run after the superclass constructor returns, so these colours and this
     * font are read through whatever application reference that constructor has stored.
     * reloadLayout later re-reads only bgColor and fgColor; the conf colours and the font keep
     * their construction values.
     */
    protected Color bgColor = this.application.getBackgroundColor();
    protected Color confBgColor = this.application.getConfBackgroundColor();
    protected Color fgColor = this.application.getForegroundColor();
    protected Color confFgColor = this.application.getConfForegroundColor();
    protected Font font = this.application.getDefaultFont();
    protected JPanel mainPanel;
    protected JPanel buyPanel;
    protected JPanel sellPanel;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected BidAskMouseListner bidAskListener;
    protected RoundComboBox availabilityAccountsCombo;
    protected RoundComboBox availabilityFundCombo;
    protected JScrollPane tableScrollPane;
    /**
     * Holds the account codes from the user manager. accountCombo is filled from this array in the
     * same order, so its selected index is used directly as an index into it when an order is
     * built. When the array is null, the combo shows a single "none" entry instead.
     */
    protected String[] forexAccounts;
    protected ForexOrderEntryPanel forexOrderEntryPanel;
    protected JPanel orderEntryPanel;
    protected JButton btnBuy;
    protected JButton btnSell;
    protected RoundComboBox priceCombo;
    protected RoundComboBox condCombo;
    protected RoundComboBox accountCombo;
    protected JLabel label1;
    protected JLabel label2;
    protected JLabel label3;
    protected JLabel label4;
    protected JLabel label5;
    protected ActionListener accountActionListener;
    protected Color red;
    protected Color green;

    /**
     * These popup actions have their constructor parameters overwritten each time the popup is
     * shown, because the instrument and the selected account can change after the popup was built.
     */
    protected CheckDetachInternalWindowAction openTickByTick;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected NumberField priceField;
    protected SpinNumberField snfPrice;
    
    /**
     * Consente di inserire la quantità del titolo
     */
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected RoundComboBox qtyCombo;
    protected RoundTextField symbolField;

    /**
     * Consente di inserire l'eventuale condizione
     */
    protected NumberField condField;
    protected SpinNumberField snfCond;

    /**
     * Rappresenta le informazioni relative alla negoziabilità del titolo negoziato
     */
    protected StockTrading forexTrading;

    /**
     * Rappresenta l'intrumentId del titolo del quale si deve inserire l'ordine
     */
    protected String forexInstrumentId;

    /**
    * Indica la riga anag del forex in quel momento utilizzato
     */
    protected DataI forexAnag;
    protected DetachInternalWindowAction forexOrderExtractAction;
    protected DetachInternalWindowAction forexPortfolioExtractAction;
    protected DetachSingleInternalWindowAction confAction;
    protected DetachSingleInternalWindowAction columnAction;
    /**
     * Mouse-trading toggle shown in the popup. While it is selected, releasing the left button on
     * the bid or ask area sends an order at once through mouseTrade, without pressing Buy or Sell.
     */
    protected JCheckBoxMenuItem cbMenuItem;

    /**
     * Costruisce una finestra di inserimento di un ordine di tipo Forex, come padre assegna l'applicazione e come titolo la risorsa "forexOrderEntryLabel"
     */
    public ForexOrderEntryWindow(Application appl, String instrumentId) {
        super(appl, "ForexOrderEntry", null, "ForexOrderEntry", true, true, true, true);
        this.forexInstrumentId = instrumentId;
        this.forexAccounts = this.application.getUserManager().getForexAccounts();
        this.red = Color.decode(this.application.getGraphicString("red_color"));
        this.green = Color.decode(this.application.getGraphicString("green_color"));
        this.cbMenuItem = new JCheckBoxMenuItem(new ActionMouseTrader(this.application));
        // Instrument data must be loaded before createMainPanel runs. createOEComponents reads
        // forexAnag for the price tick, the quantity step and minimum and the symbol text, and
        // reads forexTrading for the combo contents. With a null id both fields stay null, and the
        // grid is built with default steps and "none" entries.
        if (this.forexInstrumentId != null) {
        	this.forexAnag = this.application.getForexAnagManager().getRowAnagFromInstrumentId(this.forexInstrumentId);
            this.forexTrading =this.application.getForexOrderEntryManager().getForexTradingInfo(this.forexInstrumentId);
        }
        // createMainPanel has to run before createPopupMenu, because the popup setup ends by
        // registering its listener on forexOrderEntryPanel, which is only created here.
        this.getContentPane().add(createMainPanel());
        this.createPopupMenu();
        this.setTitle(this.application.getResourceString("forexOrderEntryLabel"));
        initDropTarget(this);
        // popupListener exists only after createPopupMenu has run, so the window and the bid/ask
        // panel get their listeners after that call.
        this.addMouseListener(popupListener);
        addMouseListToBidAskPanel();
        this.pack();
        // no wider than the desktop's visible area (the info row's table prefers all its columns), as the matrix
        this.setSize(Math.min(this.getWidth(), this.application.getScrollerSize().width), this.getHeight());
        this.setFrameIcon(this.application.getImage("forex_smallicon"));
    }

    public JPopupMenu getJPopupMenu() {
        return this.popup;
    }

    /**
     * Inizializza il Popop del JPanel
     */
    private void createPopupMenu() {
        String[] params0 = new String[1];
        // show is overridden so that each opening of the popup first pushes the current instrument
        // and account into the actions. The menu items therefore open windows for what this window
        // holds right now, not for what it held when the popup was built.
        this.popup = new JPopupMenu() {
            public void show(Component invoker, int x, int y) {
                if (invoker instanceof InternalWindow) {
                    ForexOrderEntryWindow.this.application.getWindowsManager().removeAndCloseSplashWindow(ForexOrderEntryWindow.this);
                }

                super.show(invoker, x, y);
                // The order list is refreshed with the current id every time, even when it is
                // null. In that case the action receives a one-element array holding null.
                Object[] params = new Object[]{ForexOrderEntryWindow.this.application, "OrderForex", 23, new String[]{ForexOrderEntryWindow.this.forexInstrumentId}};
                ForexOrderEntryWindow.this.forexOrderExtractAction.setConstructorParameters(params);
                // The portfolio list is refreshed only when the first account is non-null and the
                // account combo has a selection. Otherwise it keeps its previous parameters, which
                // at first are the ones with a null filter set in createPopupMenu.
                if (ForexOrderEntryWindow.this.forexAccounts != null && ForexOrderEntryWindow.this.forexAccounts.length != 0 && ForexOrderEntryWindow.this.forexAccounts[0] != null && (String) ForexOrderEntryWindow.this.accountCombo.getSelectedItem() != null && ForexOrderEntryWindow.this.forexPortfolioExtractAction != null) {
                    params = new Object[]{ForexOrderEntryWindow.this.application, "PortafoglioForex", 22, new String[]{(String) ForexOrderEntryWindow.this.accountCombo.getSelectedItem()}};
                    ForexOrderEntryWindow.this.forexPortfolioExtractAction.setConstructorParameters(params);
                }

                if (ForexOrderEntryWindow.this.forexInstrumentId != null) {
                    // The tick-by-tick and chart windows take the instrument id with a leading
                    // "$"; for example, id "ABC" is passed as "$ABC". The same array serves both
                    // actions.
                    String instrumentId = "$" + ForexOrderEntryWindow.this.forexInstrumentId;
                    params = new Object[]{ForexOrderEntryWindow.this.application, instrumentId};
                    ForexOrderEntryWindow.this.iwChartAction.setConstructorParameters(params);
                    ForexOrderEntryWindow.this.openTickByTick.setConstructorParameters(params);
                }

                // Without an instrument both entries are disabled, since there is no id for them
                // to open.
                ForexOrderEntryWindow.this.iwChartAction.setEnabled(ForexOrderEntryWindow.this.forexInstrumentId != null);
                ForexOrderEntryWindow.this.openTickByTick.setEnabled(ForexOrderEntryWindow.this.forexInstrumentId != null);
            }
        };
        this.popupListener = new PopupListener(this.popup);
        String openLabel = this.application.getResourceString("OPEN_LABEL");
        String tickByTickLabel = this.application.getResourceString("tickByTickLabel");
        // One maximum from the user manager limits both the tick-by-tick and the chart windows.
        // The warning text receives that limit and the window kind as its two parameters.
        int max = this.application.getUserManager().getMaxNumberOfBook();
        this.openTickByTick = new CheckDetachInternalWindowAction(openLabel + " " + tickByTickLabel, this.application, TickByTickWindow.class, new Class[]{Application.class, String.class}, TickByTickWindow.class, max, this.application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{max, "TickByTick"}));
        JMenuItem menuItem = new JMenuItem(this.openTickByTick);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        this.iwChartAction = new CheckDetachInternalWindowAction(openLabel + " Graphic Tool", this.application, IWChartWindow.class, new Class[]{Application.class, String.class}, IWChartWindow.class, max, this.application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{max, "Graphic Tools"}));
        menuItem = new JMenuItem(this.iwChartAction);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        // The portfolio, watchlist and order items all open a ForexWindow and differ only in the
        // string key and the number passed as constructor parameters. The portfolio and order
        // actions are kept in fields so that show can update them; the watchlist action never
        // changes.
        this.forexPortfolioExtractAction = new DetachInternalWindowAction(this.application.getResourceString("forexPorfolioLabel"), this.application, ForexWindow.class, (Class[]) null);
        Object[] params = new Object[]{this.application, "PortafoglioForex", 22, null};
        this.forexPortfolioExtractAction.setConstructorParameters(params);
        menuItem = new JMenuItem(this.forexPortfolioExtractAction);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        DetachInternalWindowAction forexWatchlistExtractAction = new DetachInternalWindowAction(this.application.getResourceString("forexWatchlistLabel"), this.application, ForexWindow.class, (Class[]) null);
        params = new Object[]{this.application, "Forex", 21, null};
        forexWatchlistExtractAction.setConstructorParameters(params);
        menuItem = new JMenuItem(forexWatchlistExtractAction);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        this.forexOrderExtractAction = new DetachInternalWindowAction(this.application.getResourceString("forexOrderLabel"), this.application, ForexWindow.class, (Class[]) null);
        params = new Object[]{this.application, "OrderForex", 23, null};
        this.forexOrderExtractAction.setConstructorParameters(params);
        menuItem = new JMenuItem(this.forexOrderExtractAction);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        this.popup.add(new MySeparator(this.confBgColor));
        String settingsStr = this.application.getResourceString("SETTINGS_LABEL");
        JMenu settingsMenu = new JMenu(settingsStr + "...");
        settingsMenu.setBackground(this.confBgColor);
        settingsMenu.setForeground(this.confFgColor);
        settingsMenu.setFont(this.font);
        this.confAction = new DetachSingleInternalWindowAction(this.application.getResourceString("FONT_AND_COLOR_LABEL"), this.application, FontsColorForexOEChooserWindow.class, (Class[]) null);
        BookTableGraphic btg = null;
        // If the user's fonts and colours have no entry for this window yet, the default entry is
        // registered in the user set before it is passed to the chooser. Later lookups through
        // getFontsColors then find an entry under "ForexOrderEntry".
        if (this.application.getFontsColors().getTableGraphic("ForexOrderEntry") == null) {
        	btg = (BookTableGraphic) this.application.getDefaultFontsColors().getTableGraphic("ForexOrderEntry");
        	this.application.getFontsColors().addTableGraphic("ForexOrderEntry", btg);
        } else {
        	btg = (BookTableGraphic) this.application.getFontsColors().getTableGraphic("ForexOrderEntry");
        }

        this.confAction.setConstructorParameters(new Object[]{this.application, btg, "ForexOrderEntry"});
        this.confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(this.confAction);
        configuraItem.setBackground(this.confBgColor);
        configuraItem.setForeground(this.confFgColor);
        configuraItem.setFont(this.font);
        settingsMenu.add(configuraItem);
        this.columnAction = new DetachSingleInternalWindowAction(this.application.getResourceString("COLUMNS_LABEL"), this.application, ColumnsChooserWindow.class, (Class[]) null, "ForexOrderEntry");
        // The column chooser is given the "PortafoglioForexRow" table format and the
        // "PortafoglioForex" data format, with "ForexOrderEntry" as its key.
        this.columnAction.setConstructorParameters(new Object[]{this.application, "ForexOrderEntry", "ForexOrderEntry", this.application.getTableFormat("PortafoglioForexRow"), this.application.getDataFormat("PortafoglioForex"), null});
        this.columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(this.columnAction);
        columnChooserItem.setBackground(this.confBgColor);
        columnChooserItem.setForeground(this.confFgColor);
        columnChooserItem.setFont(this.font);
        settingsMenu.add(columnChooserItem);
        this.popup.add(settingsMenu);
        this.cbMenuItem.setBackground(this.confBgColor);
        this.cbMenuItem.setForeground(this.confFgColor);
        this.cbMenuItem.setFont(this.font);
        this.popup.add(this.cbMenuItem);
        this.popup.add(new MySeparator(this.confBgColor));
        CloseAction closeAction = new CloseAction(this.application.getResourceString("CLOSE_LABEL"), this.application, this);
        menuItem = new JMenuItem(closeAction);
        menuItem.setBackground(this.confBgColor);
        menuItem.setForeground(this.confFgColor);
        menuItem.setFont(this.font);
        this.popup.add(menuItem);
        // Right-clicks on the panel's upper area open this same popup. This call needs
        // forexOrderEntryPanel to exist, which is why createMainPanel must run first.
        this.forexOrderEntryPanel.setMouseListenerToUpperPanel(this.popupListener);
    }

    protected JPanel createMainPanel() {
        this.mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 1));
        this.mainPanel.setLayout(new BorderLayout(0, 0));
        // The panel receives the same instrument id, which may be null, and a reference back to
        // this window.
        this.forexOrderEntryPanel = new ForexOrderEntryPanel(this.application, this.forexInstrumentId, this);
        this.mainPanel.add("Center", this.forexOrderEntryPanel);
        // createOrderEntryPanel stores its result in orderEntryPanel. addItem later removes that
        // panel and puts a rebuilt one into this same South slot.
        this.mainPanel.add("South", createOrderEntryPanel());
        this.mainPanel.setBackground(this.bgColor);
        return this.mainPanel;
    }

    public void addMouseListToBidAskPanel() {
        // One listener instance is created on the first call and reused by later calls.
        if (this.bidAskListener == null) {
            this.bidAskListener = new BidAskMouseListner();
        }

        this.forexOrderEntryPanel.addMouseListenerToBidAskPanel(this.bidAskListener, this.popupListener);
    }

    class BidAskMouseListner extends MouseAdapter {
        /**
         * Only a left-button release acts. The source component's name selects the price: "ask"
         * takes the panel's ask price, "bid" its bid price, and any other name none. A non-null
         * price is copied into the price field whether or not mouse trading is on.
         */
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                JComponent component = (JComponent) e.getSource();
                Double price = null;
                String name = component.getName();
                if ("ask".equals(name)) {
                    price = ForexOrderEntryWindow.this.forexOrderEntryPanel.getAskPrice();
                } else if ("bid".equals(name)) {
                    price = ForexOrderEntryWindow.this.forexOrderEntryPanel.getBidPrice();
                }

                if (price != null) {
                    ForexOrderEntryWindow.this.priceField.setNumber(price);
                }

                // With mouse trading on, the name decides the side: "bid" sells and every other
                // name buys. For example, a click on "ask" quoting 1.2345 buys at 1.2345. A
                // component with another name leaves the price null, and mouseTrade then sends
                // nothing.
                if (ForexOrderEntryWindow.this.cbMenuItem.isSelected() && name != null) {
                    ForexOrderEntryWindow.this.mouseTrade(!name.equals("bid"), price);
                }
            }

        }
    }

    public void addItem(final String instrumentId) {
    	// Loads a new instrument from its "$"-prefixed id in a worker. The worker then shows the
    	// instrument in the panel and rebuilds the order-entry grid for it.
    	InternalWindowSwingWorker <DataI,Object>worker = new InternalWindowSwingWorker<DataI,Object>() {
    		@Override
    		protected DataI doInBackground() throws Exception {
		        // Only ids starting with "$" are looked up. Everything from the first '|' on is
		        // cut off, then the leading "$" is removed; for example, "$ABC|X" becomes "$ABC"
		        // and then "ABC". An id without '|' only loses its "$".
		        if (instrumentId != null && instrumentId.startsWith("$")) {
		            String id = instrumentId;
	
		            for (int i = 0; i < instrumentId.length(); ++i) {
		                if (instrumentId.charAt(i) == '|') {
		                    id = instrumentId.substring(0, i);
		                    break;
		                }
		            }
		            id = id.substring(1);
		            // forexAnag, forexInstrumentId and forexTrading change only on a hit. The
		            // returned row tells doAfter which case happened.
		            DataI row = ForexOrderEntryWindow.this.application.getForexAnagManager().getRowAnagFromInstrumentId(id);
		            if (row != null) {
		            	ForexOrderEntryWindow.this.forexAnag = row;
		            	ForexOrderEntryWindow.this.forexInstrumentId = id;
		            	ForexOrderEntryWindow.this.forexTrading =ForexOrderEntryWindow.this.application.getForexOrderEntryManager().getForexTradingInfo(ForexOrderEntryWindow.this.forexInstrumentId);
		            }
		            return row;
		        }
    			// For any other input the current row is returned unchanged, and doAfter does not
    			// read it in that branch.
    			return ForexOrderEntryWindow.this.forexAnag;
    		}

    		@Override
    		protected void doAfter() {
		        // The panel shows the item only when the id starts with "$" and the lookup
		        // returned a row. The panel receives the id exactly as passed in, including any
		        // '|' part. A miss, a non-"$" id or a null id only shows the NO_FOREX_WARNING
		        // message.
		        if (instrumentId != null && instrumentId.startsWith("$")) {
		        	try {
		            DataI data =get();
		            if (data != null) {
		            	ForexOrderEntryWindow.this.forexOrderEntryPanel.addItem(instrumentId);
		            } else {
		            	ForexOrderEntryWindow.this.application.showMessageDialog(ForexOrderEntryWindow.this.application.getResourceString("NO_FOREX_WARNING"));
		            }
		        	} catch (InterruptedException e1) {
		        		// Failures of the background step are only logged, and the grid below is
		        		// rebuilt all the same.
		        		LoggingService.getDefaultLogger().logError(this, e1);
		        	} catch (ExecutionException e1){
		        		LoggingService.getDefaultLogger().logError(this, e1);
					}
		        } else {
		        	ForexOrderEntryWindow.this.application.showMessageDialog(ForexOrderEntryWindow.this.application.getResourceString("NO_FOREX_WARNING"));
		        }
	
		        // The grid is rebuilt in every case, so its spinners and combos pick up the tick,
		        // quantity limits and parameter lists of whatever forexAnag and forexTrading now
		        // hold. The size is saved and restored around the swap so the window keeps its
		        // dimensions.
		        Dimension dim = ForexOrderEntryWindow.this.getSize();
		        ForexOrderEntryWindow.this.mainPanel.remove(ForexOrderEntryWindow.this.orderEntryPanel);
		        ForexOrderEntryWindow.this.mainPanel.add("South", ForexOrderEntryWindow.this.createOrderEntryPanel());
		        ForexOrderEntryWindow.this.setSize(dim);
    		}
    	};
    	worker.executeEhanced(this);
    }
	/**
	 * Performs the same steps as addItem on the calling thread, with different edge cases. A null
	 * id does nothing at all, and a non-"$" id only warns and rebuilds. On a miss, forexAnag
	 * becomes null while the id and trading info keep their old values. The panel receives the id
	 * with the '|' part cut off but the "$" kept.
	 */
	public void addItem_old(String instrumentId) {
		if (instrumentId != null) {
			if (instrumentId.startsWith("$")) {
	
				for (int i = 0; i < instrumentId.length(); ++i) {
					if (instrumentId.charAt(i) == '|') {
						instrumentId = instrumentId.substring(0, i);
						break;
					}
				}
				String id = instrumentId.substring(1);
				this.forexAnag = this.application.getForexAnagManager().getRowAnagFromInstrumentId(id);
				if (this.forexAnag != null) {
					this.forexInstrumentId = id;
					this.forexTrading = application.getForexOrderEntryManager().getForexTradingInfo( this.forexInstrumentId);
					this.forexOrderEntryPanel.addItem(instrumentId);
				} else {
					this.application.showMessageDialog(this.application.getResourceString("NO_FOREX_WARNING"));
				}
	
			} else {
				this.application.showMessageDialog(this.application.getResourceString("NO_FOREX_WARNING"));
			}
			
			Dimension dim = this.getSize();
			this.mainPanel.remove(this.orderEntryPanel);
			this.mainPanel.add("South", createOrderEntryPanel());
			this.setSize(dim);
		}
	}

    /**
     * Inizializza la porzione di interfaccia relativa all'inserimento ordine
     * @return JPanel contenente i div per l'inserimento di un ordine
     */
    protected JPanel createOrderEntryPanel() {
        // createOEComponents must run first, because it creates the fields, spinners, combos and
        // buttons that are placed below.
        this.createOEComponents();
        // Horizontal alignment 0 is SwingConstants.CENTER, so each label is centred in its grid
        // cell.
        this.label1 = new JLabel(this.application.getResourceString("DC_countervalue"));
        this.label1.setHorizontalAlignment(0);
        this.label1.setForeground(this.fgColor);
        this.label2 = new JLabel(this.application.getResourceString("LONG_PZO_LABEL"));
        this.label2.setHorizontalAlignment(0);
        this.label2.setForeground(this.fgColor);
        this.label3 = new JLabel(this.application.getResourceString("SYMBOL_LABEL"));
        this.label3.setHorizontalAlignment(0);
        this.label3.setForeground(this.fgColor);
        this.label4 = new JLabel(this.application.getResourceString("SHORT_COND_LABEL"));
        this.label4.setHorizontalAlignment(0);
        this.label4.setForeground(this.fgColor);
        this.label5 = new JLabel(this.application.getResourceString("ACCOUNT_LABEL"));
        this.label5.setHorizontalAlignment(0);
        this.label5.setForeground(this.fgColor);
        // Each button sits in its own panel built with one-pixel insets and the window background,
        // so the button is drawn slightly inside its cell.
        this.buyPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
        this.buyPanel.setBackground(this.bgColor);
        this.buyPanel.setLayout(new BorderLayout(0, 0));
        this.buyPanel.add("Center", this.btnBuy);
        this.sellPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
        this.sellPanel.setBackground(this.bgColor);
        this.sellPanel.setBorder(BorderFactory.createEmptyBorder());
        this.sellPanel.setLayout(new BorderLayout(0, 0));
        this.sellPanel.add("Center", this.btnSell);
        this.orderEntryPanel = GraphicUtil.createPanelWithInsets();
        this.orderEntryPanel.setBackground(this.bgColor);
        SpringLayout layout = new SpringLayout();
        this.orderEntryPanel.setLayout(layout);
        // The add order fixes a 3 by 5 grid filled row by row. Row one holds the labels for
        // symbol, countervalue, price, condition and account. Row two holds the symbol field, the
        // quantity, price and condition spinners and the account combo. Row three holds Buy, the
        // quantity, price and condition combos, and Sell. Reordering these calls moves components
        // into other cells.
        this.orderEntryPanel.add(this.label3);
        this.orderEntryPanel.add(this.label1);
        this.orderEntryPanel.add(this.label2);
        this.orderEntryPanel.add(this.label4);
        this.orderEntryPanel.add(this.label5);
        this.orderEntryPanel.add(this.symbolField);
        this.orderEntryPanel.add(this.snfQuantity);
        this.orderEntryPanel.add(this.snfPrice);
        this.orderEntryPanel.add(this.snfCond);
        this.orderEntryPanel.add(this.accountCombo);
        this.orderEntryPanel.add(this.buyPanel);
        this.orderEntryPanel.add(this.qtyCombo);
        this.orderEntryPanel.add(this.priceCombo);
        this.orderEntryPanel.add(this.condCombo);
        this.orderEntryPanel.add(this.sellPanel);
        // The grid is laid out as 3 rows by 5 columns, which the 15 components added above fill
        // exactly.
        GraphicUtil.makeSpringCompactGrid(this.orderEntryPanel, 3, 5, 3, 3, 3, 3);
        return this.orderEntryPanel;
    }

    /**
     * Instazia i componenti grafici ({@link RoundTextField}, JButton, {@link NumberField} ...) grafici utilizzati nella compilazione di un ordine
     */
    protected void createOEComponents() {
        // Without accounts, the combo offers a single "none" item, which the account listener
        // ignores.
        String[] param = forexAccounts == null?new String[]{"none"}:forexAccounts;
        // The account combo is built only once and survives later rebuilds, so the chosen account
        // is kept when addItem recreates the grid. Every other component in this method is created
        // anew on each call.
        if (this.accountCombo == null) {
            if (this.accountActionListener != null) {
                this.accountCombo.removeActionListener(this.accountActionListener);
            }

            this.accountCombo = new RoundComboBox(param, this.bgColor);
            this.accountCombo.setFont(this.font);
            this.accountCombo.setBorder(BorderFactory.createEtchedBorder(1));
            this.accountCombo.setMaximumSize(new Dimension(60, 17));
            this.accountCombo.setPreferredSize(new Dimension(60, 17));
            if (this.accountActionListener == null && this.forexAccounts != null && this.forexAccounts.length >= 0) {
                this.accountActionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String account = (String) ForexOrderEntryWindow.this.accountCombo.getSelectedItem();
                        if (!account.equals("none")) {
                            ForexOrderEntryWindow.this.forexOrderEntryPanel.setForexAccount(account);
                        }

                    }
                };
            }

            if (this.forexAccounts != null && this.forexAccounts.length >= 0) {
                this.accountCombo.addActionListener(this.accountActionListener);
            }
        }

        // Style 1 is Font.BOLD, so both buttons use the window font in bold.
        Font bold = new Font(this.font.getName(), 1, this.font.getSize());
        this.btnBuy = new JButton(this.application.getResourceString("ACQUISTA_LABEL"));
        this.btnBuy.setMargin(new Insets(0, 0, 0, 0));
        this.btnBuy.setBackground(Color.decode(this.application.getGraphicString("ColorBuyButton")));
        this.btnBuy.setForeground(Color.white);
        this.btnBuy.setFont(bold);
        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(this.btnBuy);
        ui.setOutBorderColor(this.bgColor);
        ui.setMidleColor(Color.decode(this.application.getGraphicString("ColorMiddleBuyButton")));
        this.btnBuy.setUI(ui);
        this.btnBuy.setBorder(BorderFactory.createEmptyBorder());
        this.btnBuy.setPreferredSize(new Dimension(60, 17));
        this.btnBuy.addMouseListener(new MouseAdapter() {
            // When the order-entry message setting is off, every press sends an order. When it is
            // on, only a press with click count 1 does, so the second press of a double click does
            // not send a second order.
            public void mousePressed(MouseEvent e) {
                if (!ForexOrderEntryWindow.this.application.getUserSetup().getShowOrderEntryMsg()) {
                    ForexOrderEntryWindow.this.trade(true);
                } else if (e.getClickCount() == 1) {
                    ForexOrderEntryWindow.this.trade(true);
                }

            }
        });
        this.btnSell = new JButton(this.application.getResourceString("SELL_LABEL"));
        this.btnSell.setBackground(Color.decode(this.application.getGraphicString("ColorSellButton")));
        this.btnSell.setForeground(Color.white);
        this.btnSell.setFont(bold);
        this.btnSell.setMargin(new Insets(0, 0, 0, 0));
        ui = (RoundButtonUI) RoundButtonUI.createUI(this.btnSell);
        ui.setOutBorderColor(this.bgColor);
        ui.setMidleColor(Color.decode(this.application.getGraphicString("ColorMiddleSellButton")));
        this.btnSell.setUI(ui);
        this.btnSell.setBorder(null);
        this.btnSell.setBorder(BorderFactory.createEmptyBorder());
        this.btnSell.setPreferredSize(new Dimension(60, 17));
        this.btnSell.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!ForexOrderEntryWindow.this.application.getUserSetup().getShowOrderEntryMsg()) {
                    ForexOrderEntryWindow.this.trade(false);
                } else if (e.getClickCount() == 1) {
                    ForexOrderEntryWindow.this.trade(false);
                }

            }
        });
        this.priceField = this.createNumberField(6);
        this.priceField.setName(this.application.getResourceString("LONG_PZO_LABEL"));
        // Field 4 of the anag row is the price tick, used both by the spinner and by the number
        // transformer. With no row, the step falls back to the float 1.0E-5F widened to double,
        // which is close to but not exactly 0.00001.
        Number tick = (Number) (this.forexAnag != null ? this.forexAnag.getFieldValue(4) : null);
        this.snfPrice = new SpinNumberField(this.priceField, tick == null ? new Double(1.0E-5F) : tick, Color.lightGray, 4, this.bgColor);
        // Empty input is allowed because trade reads an empty price as 0, which a "MER" order
        // requires.
        this.priceField.setMinimumNumber(new Double(0.0D));
        this.priceField.setAllowMinimumNumber(false);
        this.priceField.setAllowEmpty(true);
        this.priceField.setFont(this.font);
        this.priceField.setPreferredSize(new Dimension(this.priceField.getPreferredSize().width, 17));
        this.quantityField = this.createIntegerField(6);
        this.quantityField.setName(this.application.getResourceString("LONG_QTA_LABEL"));
        // Field 6 of the anag row becomes the initial quantity, and field 5 below the spinner
        // step, which is 1 when no row is loaded. The field accepts 1 up to Integer.MAX_VALUE and
        // may not be left empty; trade and mouseTrade call longValue on its number.
        Number min = this.forexAnag == null?null:(Number) this.forexAnag.getFieldValue(6);
        this.quantityField.setMinimumNumber(1);
        this.quantityField.setAllowMinimumNumber(true);
        this.quantityField.setMaximumNumber(Integer.MAX_VALUE);
        this.quantityField.setAllowMaximumNumber(true);
        this.quantityField.setAllowEmpty(false);
        this.quantityField.setPreferredSize(new Dimension(this.quantityField.getPreferredSize().width, 17));
        this.quantityField.setFont(this.font);
        Number added = this.forexAnag == null?new Double(1.0D):(Number) this.forexAnag.getFieldValue(5);
        this.snfQuantity = new SpinNumberField(this.quantityField, added, Color.lightGray, 4, this.bgColor);
        if (min != null) {
            this.quantityField.setNumber(min);
        }

        // Field 1 of the anag row is the symbol shown here. An action on the field starts
        // doSearchSymbol with the typed text as the action command.
        this.symbolField = new RoundTextField("", 7, this.bgColor);
        this.symbolField.setFont(this.font);
        if (this.forexAnag != null) {
            this.symbolField.setText((String) this.forexAnag.getFieldValue(1));
        }

        this.symbolField.setPreferredSize(new Dimension(this.symbolField.getPreferredSize().width, 17));
        this.symbolField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ForexOrderEntryWindow.this.doSearchSymbol(e);
            }
        });
        // Combo items are added in the same order as the trading info's price parameters, each
        // shown through its resource string or as the raw code when none exists. The price
        // listener and trade rely on the selected index mapping straight back into that array.
        param = this.forexTrading == null?new String[]{"none"}:this.forexTrading.getPriceParameters();
        this.priceCombo = new RoundComboBox(this.bgColor);
        this.priceCombo.setFont(this.font);
        this.priceCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
        this.priceCombo.setPreferredSize(new Dimension(65, 17));

        String s;
        for (int i = 0; i < param.length; ++i) {
            s = this.application.getResourceString(param[i]);
            this.priceCombo.addItem(s != null ? s : param[i]);
        }

        // Choosing the "MER" price parameter clears the price field, because trade rejects a "MER"
        // order whose price is not 0.
        ActionListener priceComboListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ForexOrderEntryWindow.this.forexTrading != null) {
                    String priceParam = ForexOrderEntryWindow.this.forexTrading.getPriceParameters()[ForexOrderEntryWindow.this.priceCombo.getSelectedIndex()];
                    if (ForexOrderEntryWindow.this.priceField != null && priceParam != null && priceParam.equals("MER")) {
                        ForexOrderEntryWindow.this.priceField.setText("");
                    }
                }

            }
        };
        this.priceCombo.addActionListener(priceComboListener);
        param = this.forexTrading == null?new String[]{"none"}:this.forexTrading.getQuantityParameters();
        this.qtyCombo = new RoundComboBox(this.bgColor);
        this.qtyCombo.setFont(this.font);
        this.qtyCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
        this.qtyCombo.setPreferredSize(new Dimension(65, 17));
        this.qtyCombo.setBorder(BorderFactory.createEtchedBorder(1));

        for (int i = 0; i < param.length; ++i) {
            s = this.application.getResourceString(param[i]);
            this.qtyCombo.addItem(s != null ? s : param[i]);
        }

        // The quantity combo reuses the price listener. Any change of the quantity parameter
        // therefore re-reads the price combo, and clears the price when "MER" is selected there.
        this.qtyCombo.addActionListener(priceComboListener);
        this.condField = this.createNumberField(6);
        this.condField.setName(this.application.getResourceString("SHORT_COND_LABEL"));
        // The condition spinner uses the same anag tick, falling back to 0.0001F widened to double
        // when no row is loaded.
        this.snfCond = new SpinNumberField(this.condField, tick == null ? new Double(0.0001F) : tick, Color.lightGray, 4, this.bgColor);
        this.condField.setMinimumNumber(new Double(0.0D));
        this.condField.setAllowMinimumNumber(false);
        this.condField.setAllowEmpty(true);
        this.condField.setFont(this.font);
        this.condField.setBorder(BorderFactory.createEtchedBorder(1));
        param = this.forexTrading != null ? this.forexTrading.getConditionalParameters() : null;
        this.condCombo = new RoundComboBox(this.bgColor);
        this.condCombo.setFont(this.font);
        this.condCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
        this.condCombo.setPreferredSize(new Dimension(65, 17));
        this.condCombo.setBorder(BorderFactory.createEtchedBorder(1));
        // Index 0 is a fixed "none" entry, so condition parameter i of the trading info sits at
        // combo index i + 1, and trade subtracts one when mapping back. Labels come from the
        // resource "SHORT_" plus the code; for example, code X looks up "SHORT_X".
        this.condCombo.addItem("none");

        for (int i = 0; param != null && i < param.length; ++i) {
            s = this.application.getResourceString("SHORT_" + param[i]);
            this.condCombo.addItem(s != null ? s : param[i]);
        }

        this.condCombo.setSelectedIndex(0);
        // Going back to "none" clears the trigger price, so checkParameters does not reject a
        // leftover price that has no condition type.
        ActionListener conditionActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ForexOrderEntryWindow.this.condCombo.getSelectedIndex() == 0 && ForexOrderEntryWindow.this.condField != null) {
                    ForexOrderEntryWindow.this.condField.setText("");
                }

            }
        };
        this.condCombo.addActionListener(conditionActionListener);
    }

    /**
     * Ricerca l'InstrumentId in base al simbolo passato attraverso l'ActionEvent
     * @param event evento il cui action command contiene il simbolo da cercare
     */
    protected void doSearchSymbol(final ActionEvent event) {
    	// The symbol lookup runs in a worker, and newAnag carries the found row from
    	// doInBackground to doAfter.
    	final InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {
    		DataI newAnag = null;

			@Override
			protected String doInBackground() throws Exception {
					final String symbol = event.getActionCommand();
					String instId = null;
					// A null or blank command leaves newAnag null, and doAfter reports this with
					// the CODE5_WARNING message, which includes the typed text.
					if (symbol != null && symbol.trim().length() != 0) {
						newAnag = application.getForexAnagManager().getRowAnagFromSymbol(symbol);
						if (newAnag != null) {
							instId =(String) newAnag.getFieldValue(0);
							// Field 0 of the row is the instrument id. When it differs from the
							// current one, forexAnag is replaced by a fresh lookup on the id
							// without its leading "$"; for example, both "$ABC" and "ABC" look up
							// "ABC". For the same instrument nothing changes.
							if (forexInstrumentId == null || !instId.equals(forexInstrumentId)) {
								if (instId.startsWith("$")) {
									forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(instId.substring(1));
								} else {
									forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(instId);
								}
							}
						}
					}
				return instId;
			}
			@Override
			protected void doAfter(){
				if (newAnag != null) {
					try {
						String instId = get();
						// addItem is always given the id with exactly one leading "$", since it
						// ignores any other form. The symbol text is taken from forexAnag as it
						// was set in doInBackground.
						if(instId!=null && (forexInstrumentId == null || !instId.equals(forexInstrumentId))) {
							if (instId.startsWith("$")) {
								addItem(instId);
								symbolField.setText((String) forexAnag.getFieldValue(1));
							} else {
								addItem("$" + instId);
								symbolField.setText((String) forexAnag.getFieldValue(1));
							}
						}
					} catch (InterruptedException e) {
						LoggingService.getDefaultLogger().logError(this, e);
					} catch (ExecutionException e) {
						LoggingService.getDefaultLogger().logError(this, e);
					}
				} else {
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", event.getActionCommand()));
				}
				// Focus leaves the symbol field in every case: a hit, a miss or a logged failure.
				symbolField.transferFocus();
			}
    	};
    	worker.executeEhanced(this);
	}

    /**
     * Inserizco un ordine di <b>Compra</b> o di <b>Vendi</b> di tipo mouseTrade
     * @param buy se true indica che si deve procedere con <b>Compra</b> altrimenti con <b>Vendi</b>
     * @param price indica il prezzo di Bid o di Ask
     */
    public void mouseTrade(boolean buy, Double price) {
        try {
            System.currentTimeMillis();
            // Mouse trading sends nothing, and shows no message, unless a price is given and the
            // instrument id, anag row and trading info are all loaded.
            if(price != null && this.forexInstrumentId != null && this.forexAnag != null && this.forexTrading != null) {
                long quantity = 0L;
                this.quantityField.check();
                // The quantity comes from the quantity field as it stands, and the price is the
                // clicked bid or ask. The price type is always "LIM" and no trigger is set, so
                // checkParameters always passes for these orders.
                quantity = this.quantityField.getNumber().longValue();

                String quantityParameter = null;
                int index = this.qtyCombo.getSelectedIndex();
                if(index >= 0) {
                    quantityParameter = this.forexTrading.getQuantityParameters()[index];
                }

                String priceParameter = "LIM";

                index = this.condCombo.getSelectedIndex();
                String tradeAccountParameter = null;

                // The account combo's index selects the account from forexAccounts. With no
                // accounts, or a null entry, the value stays null and error 667029 is raised.
                if(this.forexAccounts != null && this.forexAccounts.length != 0) {
                    tradeAccountParameter = this.forexAccounts[this.accountCombo.getSelectedIndex()];
                }

                if(tradeAccountParameter == null) {
                    ApplicationException exception = new ApplicationException(667029L);
                    throw exception;
                }

                ForexOrderEntryVerify verifyOrder = new ForexOrderEntryVerify(this.forexInstrumentId, buy?"C":"V", quantity, price.doubleValue(), quantityParameter, priceParameter, null, null, tradeAccountParameter);
                this.checkParameters(verifyOrder);
                this.application.getForexOrderEntryManager().trade(verifyOrder, this, this.forexAnag);
            }
        } catch (ApplicationException e) {
            String text = null;
            // Codes 666903, 666904, 666905, 666907 and 666908 show BAD_FORMAT_WARNING filled with
            // the first error parameter. Code 666909 shows PRC2_WARNING, and any other code goes
            // to application.handleException.
            if(e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L && e.getErrorCode() != 666905L && e.getErrorCode() != 666904L) {
                if(e.getErrorCode() == 666909L) {
                    text = this.application.getResourceString("PRC2_WARNING");
                    this.application.showMessageDialog(text);
                } else {
                    this.application.handleException(e);
                }
            } else {
                text = this.application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                this.application.showMessageDialog(text);
            }
        }

    }

    /**
     * Inserizco un ordine di <b>Compra</b> o di<b>Vendita</b> a seconda del valore di <code>buy</code>
     * @param buy se true indica che si deve procedere con <b>Compra</b> altrimenti con <b>Vendi</b>
     */
    public void trade(boolean buy) {
        try {
            System.currentTimeMillis();
            // Without a loaded instrument, the Buy and Sell buttons do nothing.
            if(this.forexInstrumentId == null || this.forexAnag == null || this.forexTrading == null) {
                return;
            }

            long quantity = 0L;
            double price = 0.0D;
            Double trigPrice = null;
            // Each field is checked before its number is read. Any ApplicationException raised
            // from here on, by these checks or by the throws below, lands in the catch at the end.
            this.quantityField.check();
            quantity = this.quantityField.getNumber().longValue();
            this.priceField.check();
            // An empty price field counts as 0, which a "MER" order needs and a "LIM" order must
            // not have.
            price = this.priceField.getNumber() == null?0.0D:this.priceField.getNumber().doubleValue();
            this.condField.check();
            Number prc = this.condField.getNumber();
            if(prc != null) {
                trigPrice = new Double(prc.doubleValue());
            }

            String quantityParameter = null;
            int index = this.qtyCombo.getSelectedIndex();
            String trigPriceParameter = null;
            if(index >= 0) {
                quantityParameter = this.forexTrading.getQuantityParameters()[index];
            }

            // The price combo index maps straight into getPriceParameters. Type "LIM" with price 0
            // raises 666908, and type "MER" with a price such as 1.2345 raises 666909. Both errors
            // carry the price label as their parameter.
            String priceParameter = this.forexTrading.getPriceParameters()[this.priceCombo.getSelectedIndex()];
            if(priceParameter.equals("LIM") && price == 0.0D) {
                ApplicationException exception = new ApplicationException(666908L, new Object[]{this.application.getResourceString("LONG_PZO_LABEL")});
                throw exception;
            }

            if(priceParameter.equals("MER") && price != 0.0D) {
                ApplicationException exception = new ApplicationException(666909L, new Object[]{this.application.getResourceString("LONG_PZO_LABEL")});
                throw exception;
            }

            index = this.condCombo.getSelectedIndex();
            // Index 0 is "none" and leaves the trigger type null. For example, index 2 maps to
            // array index 1 of getConditionalParameters.
            if(index != 0) {
                trigPriceParameter = this.forexTrading.getConditionalParameters()[index - 1];
            }

            String tradeAccountParameter = null;
            if(this.forexAccounts != null && this.forexAccounts.length != 0) {
                tradeAccountParameter = this.forexAccounts[this.accountCombo.getSelectedIndex()];
            }

            if(tradeAccountParameter == null) {
                ApplicationException exception = new ApplicationException(667029L);
                throw exception;
            }

            // Side code "C" is used for Buy and "V" for Sell.
            ForexOrderEntryVerify verifyOrder = new ForexOrderEntryVerify(this.forexInstrumentId, buy?"C":"V", quantity, price, quantityParameter, priceParameter, trigPriceParameter, trigPrice, tradeAccountParameter);
            this.checkParameters(verifyOrder);
            this.application.getForexOrderEntryManager().trade(verifyOrder, this, this.forexAnag);
        } catch (ApplicationException e) {
            String text = null;
            if(e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L && e.getErrorCode() != 666905L && e.getErrorCode() != 666904L) {
                if(e.getErrorCode() == 666909L) {
                    text = this.application.getResourceString("PRC2_WARNING");
                    this.application.showMessageDialog(text);
                } else {
                    this.application.handleException(e);
                }
            } else {
                text = this.application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                this.application.showMessageDialog(text);
            }
        }

    }

    /**
     * Effettua i controlli relativi al trigPrice e al trigPriceParameter presenti all'interno di ForexOrderEntryVerify
     * @param verifyOrder
     * @throws ApplicationException se non viene soddisfatto una delle seguenti condizioni:
     *                              <ul>
     *                              <li>il trigPrice o il trigPriceParameter sono nulli e il
     *                              l'altro e diverso da null</li>
     *                              <li>il trigPrice == 0 e si è indicato un parametro di trigger</li>
     *                              <li>il trigPriceParameter è nullo e viene indicato il trigPrice</li>
     *                              </ul>
     */
    private void checkParameters(ForexOrderEntryVerify verifyOrder) throws ApplicationException {
        ApplicationException exception = null;
        Double trigPrice = verifyOrder.getTriggerPrice();
        String trigPriceParameter = verifyOrder.getTriggerType();
        // Two rules apply. A trigger type needs a non-zero trigger price, otherwise 668007 is
        // raised. A non-zero trigger price needs a type, otherwise 668006 is raised. No type with
        // a trigger price of 0 or null passes.
        if(trigPriceParameter != null && (trigPrice == null || trigPrice.doubleValue() == 0.0D)) {
            exception = new ApplicationException(668007L);
            throw exception;
        }

        if(trigPriceParameter == null && trigPrice != null && trigPrice.doubleValue() != 0.0D) {
            exception = new ApplicationException(668006L);
            throw exception;
        }
    }

    /**
     * Crea un numberfield per il prezzo utilizzando il formato decimal5digitFormat dell'applicazione
     * e il tick presente nella riga anag <b>forexAnag</b>
     * @return NumberField con il formato adeguato per l'inserimetno del prezzo di un ordine
     */
    private NumberField createNumberField(int size) {
        // The price field accepts digits, '.' and ',' in the application's 5-digit decimal format.
        // Its transformer gets the characters 'p', 'b' and 'a', with the price shortcut off, the
        // bid and ask shortcuts on and the KM flag off. It also gets the anag tick from field 4
        // when a row is loaded.
        NumberField numberField = new RoundNumberFieldSpecialized(this.application.getDecimal5digitFormat(), size, null, "0123456789.,", new NumberTransformer('p', 'b', 'a', false, true, true, false, this.forexOrderEntryPanel, (Number) (this.forexAnag != null ? this.forexAnag.getFieldValue(4) : null)), this.bgColor, false);
        numberField.setInvalidColor(Color.lightGray);
        return numberField;
    }

    /**
     * Crea un numberfield per la quantità del titolo utilizzando il formato intero dell'applicazione
     * @return NumberField con il formato adeguato per l'inserimetno della quantit di un ordine
     */
    private NumberField createIntegerField(int size) {
        // The quantity field accepts digits and '.' in the integer format. Its transformer turns
        // the KM flag on and gets no tick.
        NumberField numberField = new RoundNumberFieldSpecialized(this.application.getIntegerFormat(), size, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, true, true, true, this.forexOrderEntryPanel, null), this.bgColor, false);
        numberField.setInvalidColor(Color.lightGray);
        return numberField;
    }

    public void onClose() {
        // Closing work is left entirely to the panel.
        this.forexOrderEntryPanel.onClose();
    }

    /**
     * Restituisce i paramatri che vengono passati automaticamente al codtruttore quando l'utente genera tale finetre del tipo {@link ForexOrderEntryWindow}
     * @return Object[] di null con dimensione uguale a  {@link #getConstructorParamClasses()}
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null, null};
    }

    /**
     * Restituisce la classe dei parametri del costruttore di questa classe, da utilizzarsi nell'eventuale restauro del layout
     * @return Class [] = ({@link it.milevo.app.redux.application.Application} e {@link String})
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class, String.class};
    }

    /**
     * Restituisce il {@link String} dell'instrumentId del ForexInstrument da inserire nel ForexOdreEntry Panel
     * @param windowInfo {@link WindowInfo} informazioni sui parametri da utilizzare nel restauro di questa finestra del tipo {@link ForexOrderEntryPanel}
     * @param appl riferimento all'applicazione
     * @return	Object[] contenente l'applicazione e l'instrumentId
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String instrumentId = null;
        // Only the first saved parameter is used, as the instrument id. A null windowInfo, a
        // missing or empty array, or a null first element gives null, and the window then opens
        // without an instrument.
        if(windowInfo != null) {
            String[] array = windowInfo.createArrayParameters();
            if(array != null && array.length > 0 && array[0] != null) {
                instrumentId = array[0];
            }
        }

        return new Object[]{appl, instrumentId};
    }

    public void reloadGraphics() {
        this.forexOrderEntryPanel.reloadGraphics();
    }

    public void reloadTableFormat() {
        // The size is restored after the table format reloads so the window keeps its dimensions.
        Dimension dim = this.getSize();
        this.forexOrderEntryPanel.reloadTableFormat();
        this.setSize(dim);
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
        this.forexOrderEntryPanel.setHighlighterEnabled(flag, mono);
    }

    /**
     * Restituisce il name da utilizzarsi nella finestra di HelpWindow
     * @return sempre null
     */
    public String getHelpName() {
        return null;
    }

    public String getParameters() {
        return this.forexOrderEntryPanel.getParameters();
    }

    class ActionMouseTrader extends ActionTemplate {
        protected String name;
        protected Application appl;

        public ActionMouseTrader(Application appl) {
            super(appl.getResourceString("USE_MOUSE_TRADING_LABEL"), appl);
            this.appl = appl;
        }

        public void actionPerformed(ActionEvent e) {
            // The menu item has already toggled its state when this runs. Turning it on asks for
            // confirmation and keeps the answer as the new state; turning it off needs no dialog.
            if (ForexOrderEntryWindow.this.cbMenuItem.getState()) {
                ForexOrderEntryWindow.this.cbMenuItem.setState(this.appl.showOptionDialog(ForexOrderEntryWindow.this, this.appl.getResourceString("MOUSE_TRADING_WARNING"), this.appl.getResourceString("WARNING_LABEL"), new Dimension(250, 100)));
            } else {
                ForexOrderEntryWindow.this.cbMenuItem.setState(false);
            }

        }
    }

    /**
     * Fornisce il prezzo di NumberField in base al carattere in input
     */
    public class NumberTransformer implements NumberTransformerI {
        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;
        private ForexOrderEntryPanel forexOrderEntryPanel;
        private Number tick;

        public NumberTransformer(char price, char bid, char ask, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn, ForexOrderEntryPanel forexOrderEntryPanel, Number tick) {
            this.charPrice = price;
            this.charBid = bid;
            this.charAsk = ask;
            this.priceShortcut = priceShortcut;
            this.bidShortcut = bidShortcut;
            this.askShortcut = askShortcut;
            this.isKMShortcutOn = isKMShortcutOn;
            this.forexOrderEntryPanel = forexOrderEntryPanel;
            this.tick = tick;
        }

        /**
         * Price, bid and ask are read from the panel on each call, so the values offered are the
         * panel's current ones.
         */
        public Number getPrice() {
            return this.forexOrderEntryPanel.getPFPrice();
        }

        public Number getBid() {
            return this.forexOrderEntryPanel.getBidPrice();
        }

        public Number getAsk() {
            return this.forexOrderEntryPanel.getAskPrice();
        }

        public Number getTick() {
            return this.tick;
        }

        /**
         * No dynamic tick decoder is supplied; only the fixed tick given at construction is
         * offered.
         */
        public DynamicTickDecoder getDynamicTickDecoder() {
            return null;
        }

        public char getCharOfPrice() {
            return this.charPrice;
        }

        public char getCharOfBid() {
            return this.charBid;
        }

        public char getCharOfAsk() {
            return this.charAsk;
        }

        public void setCharOfPrice(char c) {
            this.charPrice = c;
        }

        public void setCharOfBid(char c) {
            this.charBid = c;
        }

        public void setCharOfAsk(char c) {
            this.charAsk = c;
        }

        public boolean isAskShortcutOn() {
            return this.askShortcut;
        }

        public boolean isBidShortcutOn() {
            return this.bidShortcut;
        }

        public boolean isPriceShortcutOn() {
            return this.priceShortcut;
        }

        public boolean isKMShortcutOn() {
            return this.isKMShortcutOn;
        }
    }

    public void linkWindow(Color c) {
        // Linking and unlinking are handled entirely by the panel.
        this.forexOrderEntryPanel.linkWindow(c);
    }

    public void undoLinkWindow() {
        this.forexOrderEntryPanel.undoLinkWindow();
    }

    public void reloadLayout() {
        super.reloadLayout();
        // Only the two main colours are re-read; the conf colours used by the popup keep their
        // construction values.
        this.bgColor = this.application.getBackgroundColor();
        this.fgColor = this.application.getForegroundColor();
        this.mainPanel.setBackground(this.bgColor);
        this.buyPanel.setBackground(this.bgColor);
        this.sellPanel.setBackground(this.bgColor);
        this.orderEntryPanel.setBackground(this.bgColor);
        this.forexOrderEntryPanel.reloadLayout();
        this.label1.setForeground(this.fgColor);
        this.label2.setForeground(this.fgColor);
        this.label3.setForeground(this.fgColor);
        this.label4.setForeground(this.fgColor);
        this.label5.setForeground(this.fgColor);
        this.symbolField.setOutBorderColor(this.bgColor);
        this.priceCombo.setOutlineBackground(this.bgColor);
        this.condCombo.setOutlineBackground(this.bgColor);
        this.accountCombo.setOutlineBackground(this.bgColor);
        this.qtyCombo.setOutlineBackground(this.bgColor);
        this.snfPrice.setRightOutborderColor(this.bgColor);
        this.snfPrice.setLeftOutborderColor(this.bgColor);
        this.snfQuantity.setRightOutborderColor(this.bgColor);
        this.snfQuantity.setLeftOutborderColor(this.bgColor);
        this.snfCond.setRightOutborderColor(this.bgColor);
        this.snfCond.setLeftOutborderColor(this.bgColor);
        // New button UIs are created so the outer border follows the new background. The middle
        // colours here come from fixed literals.
        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(this.btnBuy);
        ui.setOutBorderColor(this.bgColor);
        ui.setMidleColor(Color.decode("0xe85a42"));
        this.btnBuy.setUI(ui);
        ui = (RoundButtonUI) RoundButtonUI.createUI(this.btnSell);
        ui.setOutBorderColor(this.bgColor);
        ui.setMidleColor(Color.decode("0x1fdc0b"));
        this.btnSell.setUI(ui);
        // invalidate followed by validate makes the window lay out again with the recoloured
        // components.
        this.invalidate();
        this.validate();
    }
}

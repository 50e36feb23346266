package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.ConfigureIwFcBookAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FcBookTemplateRemoverWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.BookFCTableCellRenderer;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI{
	
	protected Color bgColor;
	protected Color confBgColor;
	protected Color confFgColor;


	//BOOK GRAPHICS
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	protected Color [] rowColors;
	protected Font bookContentFont;
	protected Font bidFont,askFont, df;

	protected boolean colorFlag;
	protected int oldFontSize;
	
	//ORDERLINE
	protected JComboBox accountCombo;
	protected NumberField quantityField;

	//TABLE BOOK
	protected Table tStockPF, tBook;
	protected TableDataSource tBookDataSource;
	protected TableDataSource tStockPFDataSource;
	protected BookMouseTradingListener bookMouseTradingListener;
	protected MouseAdapter stockPfListener;


	protected DataI anag;
	protected String stockInstrumentId;

	protected JPanel bookPanel, bookContainer, stockPFPanel;
	protected ExternalContract contractPanel;

	protected boolean isBookHederVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOrderLineVisible = true;
	protected boolean isHotKeyToolbarOn = false;

	protected BookFCTableCellRenderer bidAskRender;
	protected BookTableGraphic tableGraphicsBook;
	protected TableGraphics tableGraphicsCtr;

	protected ActionTemplate saveTemplate;
	protected ActionTemplate saveAsTemplate;
	protected ActionTemplate searchAction;
	protected ActionTemplate mouseTradingAction;
	protected ActionTemplate showHotKeyToolbarAction;

	protected boolean enableHeavyQuantityRelative = true;
	protected StockTrading stockTrading;
	protected BookFcInfo bookFcInfo;
	protected JPopupMenu popup;
	protected String configStr;

	protected int ROWS_NUM = 5;
	protected String bookTemplateName = "default_book";

	protected String hideToolbarStr;
	protected String showToolbarStr;

	protected DetachSingleInternalWindowAction removeTemplateAction;
	
	public void reloadGraphics() {
		TableGraphics tgArray[] = null;

		// Tries the named book template first; tgArray[0] must be a BookTableGraphic and
		// tgArray[1] holds the contract graphics. If there is no name or no template, the global
		// "Book" and "Contract" graphics are used instead.
		if (bookTemplateName != null){
			tgArray = application.getFontsColors().getBookTemplate(bookTemplateName);
			if (tgArray != null) {
				tableGraphicsBook = (BookTableGraphic) tgArray[0];
				tableGraphicsCtr = tgArray[1];
			}
		}
		if (tgArray == null) {
			tableGraphicsBook = (BookTableGraphic) application.getFontsColors()
			.getTableGraphic("Book");
			tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		}
        
		bookBGColor = this.tableGraphicsBook.getCBG();
		bookFGColor = this.tableGraphicsBook.getCFG();
		bidBGColor=this.tableGraphicsBook.getBidBG();
		bidFGColor=this.tableGraphicsBook.getBidFG();
		askBGColor=this.tableGraphicsBook.getAskBG();
		askFGColor=this.tableGraphicsBook.getAskFG();

		bookContentFont=this.tableGraphicsBook.getCFont();
		bidFont=this.tableGraphicsBook.getBidFont();
		askFont=this.tableGraphicsBook.getAskFont();
		((BookHeaderRenderer) tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont);
		colorFlag=tableGraphicsBook.getColorFlag();
		rowColors=tableGraphicsBook.getRowColors();
		bidAskRender.setRowColors(rowColors);
		bidAskRender.setHeaderColor(colorFlag);

		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);
		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(bidBGColor, askBGColor);

		if (contractPanel != null) {
			contractPanel.reloadGraphics();
			contractPanel.setPreferredSize(new Dimension(
					contractPanel.getPreferredSize().width,
					tBook.getRealPreferredSize().height));
		}

		tStockPF.setBackground(this.tableGraphicsCtr.getCBG());
		tStockPF.setForeground(this.tableGraphicsCtr.getCFG());
		
		tStockPF.setFont(this.tableGraphicsCtr.getCFont());
		// The row height is the font size plus a fixed padding: 5 px here and 4 px for the book.
		tStockPF.setRowHeight(this.tableGraphicsCtr.getCFont().getSize() + 5);
		tStockPF.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0, bgColor, this.tableGraphicsCtr.getMiddleHBG()));
		tStockPF.getTableHeader().setBackground(this.tableGraphicsCtr.getHBG());
		tStockPF.getTableHeader().setForeground(this.tableGraphicsCtr.getHFG());
		tStockPF.getTableHeader().setFont(this.tableGraphicsCtr.getHFont());

		tBook.setFont(bookContentFont);
		tBook.getTableHeader().setFont(bidFont);
		tBook.setRowHeight(bookContentFont.getSize() + 4);

		tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		// The renderer is told only when the flag changes. The field starts as true, so a first
		// template with true sends nothing.
		if (quantityflagRelative != enableHeavyQuantityRelative) {
			enableHeavyQuantityRelative = quantityflagRelative;
			bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
		}

		if (quantityHeavyComponent!=null){
			quantityHeavyComponent.setColors(this.bidBGColor, this.askBGColor);
		}

		// la larghezza della finestra segue la dimensione del font del book
		if (!isMaximizable() && this.oldFontSize != bookContentFont.getSize()) {
			Dimension oldDimension = this.getSize();
			// The window width is scaled by the ratio of the new to the old book font size, and
			// only when the window is not maximizable; for example, 300 px wide going from font 12
			// to 14 becomes 350 px.
			Double w = oldDimension.getWidth() * bookContentFont.getSize() / oldFontSize;
			setSize(new Dimension(w.intValue(), getPreferredSize().height));
		}
		// The size is recorded after the resize check, so the next reload compares against the
		// font applied now.
		oldFontSize = bookContentFont.getSize();
	}

	
	public Number getQuantity() {
		Number quantity = null;

		// The typed quantity is used only when the field is visible and passes check(). Any
		// failure falls through to the user's default quantity, which may itself be null.
		if (quantityField != null && quantityField.isVisible()) {
			try {
				quantityField.check();
				quantity = quantityField.getNumber();
	    		
			}
			catch (Exception e){
				quantity =null;
			}
		}

		// if number field is empty use default defaultQuantity
		if (quantity == null) {
			quantity = application.getUserSetup().getDefultQuantity(anag);

			if (quantity != null && quantity.intValue() == 0) {
				//defultQuantity e' a zero, si controlla il controvalore
				Number prc = getLastPrice();
				Number ctr = application.getUserSetup().getContervalue((String) anag.getFieldValue(1));
				if (ctr != null && ctr.intValue() != 0) {
					if (prc!= null && prc.doubleValue() > 0) {
						//controvalore definito a sufficienza
						quantity = new Integer((int) (ctr.intValue() / prc.doubleValue())); 
					}
				}
			}
		}

		return quantity;
	}

	public String getAccount() {
		String account = null;
		if (this.stockTrading != null && accountCombo != null) {
			int j = accountCombo.getSelectedIndex();
			if (j >= 0 && stockTrading.getAccounts() != null &&
					stockTrading.getAccounts().length != 0)
			{
				// The combo index is used directly as a position in the accounts array, so the
				// combo entries must follow the same order. An empty account string is reported as
				// null.
				account = stockTrading.getAccounts()[j];//ritorna il conto selezionato
	        	//se il campo e' vuoto torniamo null
				if (account.length() == 0) {
					account = null;
				}
	      	}
		}

		return account;
	}

	/**
	 * Returns true to go on with the order, and false as soon as the user declines a warning
	 * dialog. The countervalue check runs only if the price check was accepted.
	 */
	private boolean checkWarning(double orderPrice, double orderQuantity) {
		boolean result = true;

		// PERCPRICEWARNING GESTITO PER OGNI ORDINE
		if (orderPrice != 0) {
			Number percPrice = application.getUserSetup().getPercPriceWarning();
			if (percPrice != null) {
				Number lastPrice = getLastPrice();
				if (lastPrice != null) {
					double wp = percPrice.doubleValue();
					double last = lastPrice.doubleValue();
					// This is the deviation from the last price in percent; for example, last 10
					// and order 10.6 give 6. A zero order price skips this check entirely.
					double perc = Math.abs(((orderPrice - last) / last) * 100);
					if (perc >= wp) {
						result = application.showOptionDialog(this,
								application.getResourceString("PERC_PRICE_WARNING") + " " +
								application.getDecimal2digitFormat().format(perc) + "%",
								application.getResourceString("WARNING_LABEL"));
					}
				}
			}
		}
    	    
		// CONTROVALWARNING SOLO SE SOPRA LA SOGLIA
		if (result && orderQuantity != 0) {    	    
			Number contervalWarning = application.getUserSetup().
			getcontrovalWarning();
			if (contervalWarning != null) {
				double wc = contervalWarning.doubleValue();
				DataI anag = application.getStockAnagManager().
				getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = ((Number) anag.getFieldValue(8));
				String undName=(String)anag.getFieldValue(11);
        	  	
				// The multiplier defaults to 1 when the instrument has no value in field 8.
				double coeff = (c != null)? c.doubleValue() : 1;
				double controval = 0;
				// With a zero order price the last price stands in; if that is also missing, no
				// countervalue warning is shown.
				if (orderPrice == 0) {
					Number lastPrice = getLastPrice();
					if (lastPrice != null) {
						double last = lastPrice.doubleValue();
						if (undName!= null && application.getStockAnagManager()
								.getCurrenciesFut().contains(undName.trim())) {
							//Il controvalore e' dato dalla quantita' * il Coeff
							controval = orderQuantity * coeff;
						} else {
							controval = last * orderQuantity * coeff;
						}
						if (controval >= wc) {
							result = application.showOptionDialog(this,
							application.getResourceString("CONTROVAL_WARNING") + " " +
								application.getDecimal2digitFormat().format(wc),
								application.getResourceString("WARNING_LABEL"));
						}
					}
				} else if (orderPrice!=0) {
					if (undName!= null && application.getStockAnagManager().
							getCurrenciesFut().contains(undName.trim())) {
						//Il controvalore e' dato dalla quantita' * il Coeff
						controval = orderQuantity * coeff;
					} else {
						// For example, price 2.5, quantity 1000 and coefficient 1 give 2500, which
						// is compared against the threshold wc. The dialog shows the threshold,
						// not the computed value.
						controval = orderPrice * orderQuantity * coeff;
					}
					if (controval >= wc) {
						result = application.showOptionDialog(this,
								application.getResourceString("CONTROVAL_WARNING") + " " +
								application.getDecimal2digitFormat().format(wc),
								application.getResourceString("WARNING_LABEL"));
					}
				}
			}
		}    	   
		return result;
	}

	public Number getLastPrice() {
		if (tStockPFDataSource.getDataSource() == null) {
			return null;
		}
		
		// The price is read from row 0, column 6, and column 8 of the same row is used when that
		// is null. The result is null when no data source is attached.
		Number prc = (Number) tStockPFDataSource.getDataSource().
		getRowDataField(0, 6);
		if (prc == null) {
			prc = (Number) tStockPFDataSource.getDataSource().getRowDataField(
			  				  0, 8);
		}
		return prc;
	}

	protected void updateQuantityField(Number price) {
		if (quantityField == null) {
			return;
		}
		// if the quantity field is empty fill it from the countervalue
		Number q = quantityField.getNumber();
		// The field is filled from the countervalue only when it is empty or zero, so a value
		// typed by the user is kept. The price must not be null.
		if (q == null || q.intValue() == 0) {
			Number ctr = application.getUserSetup().
			getContervalue((String) anag.getFieldValue(1));

			if (ctr != null && ctr.intValue() != 0 && price.doubleValue() > 0) {
				//controvalore definito a sufficienza
				quantityField.setNumber(
			    		new Integer((int) (ctr.intValue() / price.doubleValue())) );
			}
		}
		// The field is made non-updateable whether or not a value was written above.
		quantityField.setUpdateable(false);
	}

	protected QuantityHeavyComponent quantityHeavyComponent;
	protected void showQuantityHeavy(){
		quantityHeavyComponent=new QuantityHeavyComponent(6, bidBGColor, askBGColor,bgColor,ROWS_NUM ,application.getIntegerFormat());
		// The height of 1 is a placeholder, and the width matches the book table so the strip
		// lines up under its columns.
		quantityHeavyComponent.setSize(new Dimension(tBook.getRealPreferredSize().width,1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0,1,0,1, bgColor));
		bookContainer.add(BorderLayout.SOUTH,quantityHeavyComponent);
		quantityHeavyComponent.update(tBookDataSource.getDataSource());
    }

	protected void hideQuantityHeavy(){
		bookContainer.remove(quantityHeavyComponent);
		// The component is detached and fed null data but the field stays set, so reloadGraphics
		// still recolors it.
		quantityHeavyComponent.update((TableDataI)null);
    }

    

	public NumberField createNumberField(int size) {
		// Decimal entry accepts both '.' and ',' and uses the 4-digit format. The integer variant
		// below accepts only digits and '.'.
		NumberField numberField = new RoundNumberFieldSpecialized(
				application.getDecimal4digitFormat(),
				size,
				null,
				"0123456789.,",
		new NumberTransformer(
				'p',
				'b',
				'a',
				true,
				true,
				true,
				false //integer flag
		),
		QTConstant.TRASPARENCY, true);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	public NumberField createIntegerField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(
				application.getIntegerFormat(),
				size,
				null,
				"0123456789.",
		new NumberTransformer(
				'p',
				'b',
				'a',
				false,
				false,
				false,
				true //integer flag
		),
		QTConstant.TRASPARENCY, true);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	/**
	 * Items are appended to the existing popup, so it must not be null, and each call adds the
	 * full set again.
	 */
	protected void createPopupMenu() {
		JMenuItem menuItem = new JMenuItem(saveTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		menuItem = new JMenuItem(saveAsTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		JMenuItem settingsMenu = null;

		ActionTemplate aa = null;

		settingsMenu =
			new JMenuItem(
					configStr + " " + this.bookFcInfo.getTemplateName());

		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);
		aa =
			new ConfigureIwFcBookAction(
					configStr + " " + this.bookFcInfo.getTemplateName() ,
					this.bookFcInfo.getTemplateName(),
					application,
					0
			);
		settingsMenu.setAction(aa);
		this.popup.add(new MySeparator(confBgColor));
		this.popup.add(settingsMenu);

		//MENU DI CANCELLAZIONE TEMPLATES
		removeTemplateAction = new DetachSingleInternalWindowAction(application.getResourceString("REMOVE_LABEL")+" Templates",
				application,
				FcBookTemplateRemoverWindow.class,
				null);	        
		removeTemplateAction.setConstructorParameters(new Object[] { application });
		removeTemplateAction.setPoint(new Point(0, 0));

		JMenuItem removeItem = new JMenuItem(removeTemplateAction);
		removeItem.setBackground(confBgColor);
		removeItem.setForeground(confFgColor);
		removeItem.setFont(df);
		this.popup.add(removeItem);

		menuItem = new JMenuItem(mouseTradingAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(confBgColor));

		menuItem = new JMenuItem(searchAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(confBgColor));
		
		hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
		showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
        
		// The toggle's label reflects the toolbar state only at the time the menu is built.
		if (isHotKeyToolbarOn)
			showHotKeyToolbarAction.setName(hideToolbarStr);
		else
			showHotKeyToolbarAction.setName(showToolbarStr);
		
		menuItem = new JMenuItem(showHotKeyToolbarAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);
		
		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(
													application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),
													application,
													HotKeysConfigurationWindow.class,
													new Class[] { Application.class });
		setupHotKeys.setConstructorParameters(new Object[] {
														  application});
		setupHotKeys.setPoint(new Point(0, 0));
		

		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		popup.add(new MySeparator(confBgColor));
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);
	}   

	protected boolean isPreview = false;

	public String getBookTemplateName(){
		return bookTemplateName;
	}

	public String getInstrumentId() {
		return stockInstrumentId;
	}
    
	public TableGraphics [] getTemplateTableGraphics(){
		// This class supplies no template graphics of its own.
		return null;
	}
    
	/**
     * metodo che ricalcola il layout delle tabelle
     */
	public void reloadTableFormat(){
		// The size is captured before the panes are rebuilt and set again afterwards, so
		// rebuilding does not resize the window.
		Dimension dim = this.getSize();
		JComponent oldComp=stockPFPanel;
		createStockPFTable(true);
		// The stock panel is swapped into the content pane only while it is visible.
		if(isStockPFVisible){
			getContentPane().remove(oldComp);
			getContentPane().add(BorderLayout.NORTH,stockPFPanel);
			this.setSize(dim);
		}
		oldComp=bookPanel;
		createBookTable(true);
        

        
		bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		bookPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;

		int y = 0;
		if (isBookHederVisible) {
			gbc.weightx = 0;
			gbc.weighty = 0;
			GraphicUtil.gblAdd(bookPanel, tBook.getTableHeader(),
					gbc, 0, y, 1, 1);
			y++;
		}
		// Only the table row gets weight, so it absorbs extra space while the header and order
		// line keep their preferred height.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		GraphicUtil.gblAdd(bookPanel, tBook, gbc, 0, y, 1, 1);

		y++;
		if (isOrderLineVisible) {
			gbc.weightx = 0;
			gbc.weighty = 0;
			GraphicUtil.gblAdd(bookPanel, this.createOrderLine(), gbc, 0, y, 1, 1);

		}
		bookContainer.remove(oldComp);
		bookContainer.add(BorderLayout.CENTER,bookPanel);
		this.setSize(dim);  
        
		// The drop targets and mouse listeners are attached to the newly built components, and
		// this is skipped in preview mode.
		if (!isPreview){
			this.initDropTarget(stockPFPanel);		
			this.initDropTarget(bookPanel);
			this.refresh(stockInstrumentId);
			tBook.addMouseListener(bookMouseTradingListener);
			tStockPF.addMouseListener(stockPfListener);
		}
	}

	public BookFcInfo getBookFcInfo() {
		return bookFcInfo;
	}


	public String getParameters(){
		// This also stores the result in parameters, in the form "template|instrumentId". A null
		// id is written as the text "null".
		return this.parameters = ""+this.bookFcInfo.getTemplateName()+"|"+this.stockInstrumentId;
	}
}

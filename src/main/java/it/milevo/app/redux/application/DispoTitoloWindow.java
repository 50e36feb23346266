/*
 * Shows, in a sortable table, availability data for one instrument in one dossier, loaded through
 * the user manager's getInstrumentAvailability. The constructor builds a filter bar, the table
 * and, for types other than "TYPE_3", a note row, then loads the starting instrument. Three paths
 * choose a new instrument: Enter in the symbol field runs doSearchSymbol, the refresh button
 * resolves the field's text, and addItem takes an instrument id directly; each one stops when
 * field 17 of the instrument's row is null or "I", and otherwise calls refresh. refresh fetches
 * the data in a worker and, only when data comes back, fills the table, symbol field and title and
 * records stockInstrumentId. The search and addItem paths compare against stockInstrumentId to
 * skip reloading the instrument already shown, and reloadGraphics and reloadLayout reapply fonts,
 * colors and sizes after settings change.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.ScrollBarUI;

public class DispoTitoloWindow
		extends InternalWindowDropTarget {
	/**
	 * Window colors and the default font are read from the application once, when the instance is
	 * created; reloadLayout later refreshes only bgColor and fgColor.
	 */
	protected Color bgColor = application.getBackgroundColor();
	protected Color bgColor1 = application.getBackground1Color();
	protected Color confBgColor = application.getConfBackgroundColor();
	protected Color fgColor = application.getForegroundColor();
	protected Color confFgColor = application.getConfForegroundColor();
	protected Color compFgColor = application.getComponentsForegroundColor();
	protected Font df = application.getDefaultFont();
	/**
	 * Chosen by the constructor's type argument and shared by the data source and the table, so
	 * both use the same column layout.
	 */
	protected TableFormat tableFormat;
	protected TableDataSource tableDataSource;
	protected TableGraphics tableGraphics;
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color tableODDFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	/**
	 * Content font size that the current window size matches; reloadGraphics scales the window by
	 * the ratio of the new size to this one and then updates it.
	 */
	protected int oldFontSize;
	protected CopyTable table;
	protected JPanel saerchCondPanel;
	protected JPanel filterPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel notaPanel;
	protected RoundTextField symbolField;
	protected JButton searchButton;
	protected JButton refreshButton;
	protected JLabel notaLabel;
	protected ActionTemplate searchAction;
	/**
	 * Instrument now shown; doSearchSymbol and addItem compare against it to skip reloading the
	 * same instrument, and refresh replaces it only after data arrives.
	 */
	private String stockInstrumentId;
	private String dossier;
	/**
	 * Description of the dossier, used in the window title.
	 */
	private String alias;


	public DispoTitoloWindow(Application appl, String instrumentId, String dossier, String type) {
		// The instrument id is concatenated into a string here, so a null id becomes the text
		// "null".
		super(appl, "DispoTitoli", ""+instrumentId, "DispoTitoli", true, true, true, true);
		// Each type has its own column layout, looked up as "DispoTit_" plus the type, for example
		// "DispoTit_TYPE_3".
		tableFormat = application.getTableFormat("DispoTit_"+type);
		this.stockInstrumentId = instrumentId;
		this.dossier = dossier;
		this.alias = application.getUserManager().getDescFromAccountId(dossier);
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		oldFontSize = contentFont.getSize();
		// The search button opens SearchTabsWindow, built with the application as its only
		// constructor argument.
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"),
				application,
				SearchTabsWindow.class,
				new Class[] {Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[] {application});
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("North", createFilterPanel());
		getContentPane().add("Center", createTablePanel());
		
		
		// type must not be null here. notaLabel and notaPanel exist only for types other than
		// "TYPE_3", so reloadLayout checks them for null.
		if(!type.equals("TYPE_3")){
			notaLabel = new JLabel(application.getResourceString("NOTA_SUPER_FUT"));
			notaLabel.setBackground(bgColor);
			notaLabel.setForeground(fgColor);
			notaPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 3, 5));
			notaPanel.setBackground(bgColor);
			notaPanel.setLayout(new BorderLayout(0, 0));
			notaPanel.add("Center", notaLabel);
			getContentPane().add("South", notaPanel);
		}
		
		
		// The drop target is registered before the first load, which uses the instrument passed in
		// and the dossier.
		initDropTarget(this);
		refresh(stockInstrumentId);
		
		// Width follows the layout's preferred width while the height is fixed at 125 pixels.
		setSize(getPreferredSize().width, 125);
	}


	protected JPanel createFilterPanel() {
		filterPanel = new JPanel();
		searchButton = new JButton(application.getImage("lenteSmall"));
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.setBorder(BorderFactory.createEmptyBorder());
		searchButton.setActionCommand("search");
		// Pressing the magnifier runs searchAction, which opens the search window rather than
		// searching in place.
		searchButton.addActionListener(searchAction);
		searchButton.setBackground(bgColor);
		symbolField = new RoundTextField(7, bgColor);
		symbolField.setFont(df);
		symbolField.setForeground(compFgColor);
		symbolField.setBorder(BorderFactory.createEtchedBorder(1));
		// Enter in the field starts doSearchSymbol, which reads the symbol from the event's action
		// command.
		symbolField.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSearchSymbol(e);
			}
		});
		Dimension dim = symbolField.getPreferredSize();
		// Keeps the width computed for 7 columns but forces the height to 17 pixels.
		symbolField.setPreferredSize(new Dimension(dim.width, 17));
		saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
		saerchCondPanel.setBackground(bgColor);
		saerchCondPanel.setLayout(new BorderLayout(0, 0));
		saerchCondPanel.add("Center", symbolField);
		saerchCondPanel.add("East", searchButton);
		//reload
		refreshButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("REFRESH_LABEL"), bgColor);
		// Width grows with the application font size, for example 73 + 12 = 85 pixels at size 12.
		refreshButton.setPreferredSize(new Dimension((73+application.getFontSize().intValue()), 18));
		refreshButton.setToolTipText(application.getResourceString("REFRESH_LABEL"));
		refreshButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
				// The lookup and checks run on a new thread. Unlike doSearchSymbol, this path uses
				// the field text as typed and reloads even when it names the instrument already
				// shown, which is what makes the button a reload.
				Runnable runnable = new Runnable() {
					public void run() {
						String symbol = null;
						String instrumentId = null;
						//check symbol
						symbol = symbolField.getText();
						instrumentId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
						if(instrumentId != null){
							//check serviceId
							DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
							String service = (String)anag.getFieldValue(17);
							// Field 17 null or equal to "I" in any letter case blocks the load
							// with the CODE4 warning; any other value proceeds.
							if(service == null || service.equalsIgnoreCase("I")){
								application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", symbol));
							}else{
								//setBusyCursor
								setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
								refresh(instrumentId);
								//setDefaultCursor
								setCursor(Cursor.getDefaultCursor());
							}
						}else{
							// No instrument for the typed symbol gives the CODE5 warning naming
							// that symbol.
							application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbol));
						}
					}
				};
				new Thread(runnable).start();
			}
		});

		filterPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
		filterPanel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		filterPanel.setLayout(gbl);
		gbc.insets = new Insets(5, 5, 5, 7);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		// Column 0 holds the symbol field and search button at their natural width, pinned left.
		GraphicUtil.gblAdd(filterPanel, saerchCondPanel, gbc, 0, 0, 1, 1);
		gbc.weightx = 1d;
		// An empty label with weight 1 takes all the spare width.
		GraphicUtil.gblAdd(filterPanel, new JLabel(), gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		// The refresh button is anchored east with no weight, so it sits at the right edge instead
		// of stretching.
		GraphicUtil.gblAdd(filterPanel, refreshButton, gbc, 1, 0, 1, 1);
		return filterPanel;
	}


	/**
	 * Resolves the typed symbol in a worker and reloads only for a known instrument that differs
	 * from the one shown and whose field 17 allows it; results and errors are handled in doAfter.
	 */
	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker<DataI, Object> worker =
			new InternalWindowSwingWorker<DataI, Object>(){
				String symbol = null;
				String instrumentId = null;

				protected DataI doInBackground()
					throws Exception
				{
					DataI anag = null;
					// The action command carries the field text; surrounding spaces are trimmed
					// before the lookup.
					symbol = e.getActionCommand().trim();
					instrumentId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
					if(instrumentId != null){
						// When the symbol resolves to the instrument already shown, anag stays
						// null and doAfter only moves the focus.
						if(stockInstrumentId == null || !instrumentId.equals(stockInstrumentId))
						{
							//check serviceId
							anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
						}
						return anag;
					}else{
						// unknown symbol
						ApplicationException exception = new ApplicationException(666702L);
						throw exception;
					}
				}

				protected void doAfter(){
					try {
						DataI anag = get();
						if(anag != null)
						{
							String service = (String)anag.getFieldValue(17);
							// Same rule as the refresh button: field 17 null or "I" in any letter
							// case stops the load.
							if(service == null || service.equalsIgnoreCase("I")){
								application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand()));
							}else{
								refresh(instrumentId);
							}
						}
					} catch (InterruptedException e1) {
						LoggingService.getDefaultLogger().logError(this, e1);
					} catch (ExecutionException e1) {
						// Other Exception causes go to handleException still wrapped in the
						// ExecutionException, while a cause that is not an Exception, such as an
						// Error, is only logged.
						if(e1.getCause() instanceof Exception){
							if(e1.getCause() instanceof ApplicationException){
								ApplicationException ae = (ApplicationException)e1.getCause();
								if(ae.getErrorCode() == 666702L){
									String text = application.getResourceStringParameter("CODE5_WARNING", symbol);
									application.showMessageDialog(text);
								}else{
									application.handleException(e1);
								}
							}else{
								application.handleException(e1);
							}
						}else{
                            LoggingService.getDefaultLogger().logError(this, e1);
                        }
					}
					// Focus leaves the field after every outcome caught above, warnings included.
					symbolField.transferFocus();
				}
			};
            worker.executeEhanced(this);
	}


	protected JScrollPane createTablePanel() {
		// The sorter serves as the table model, and the next line wires header clicks to it so
		// columns can be sorted.
		tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("DispoTit"), application);
		table = new CopyTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
		((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		// Rows are 3 pixels taller than the font, for example 14 for an 11 point font.
		table.setRowHeight(contentFont.getSize()+3);
		table.getTableHeader().setDefaultRenderer(
			new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		// Draws white lines above the header and below the table.
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.WHITE));
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.getVerticalScrollBar().
			setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBackground(confBgColor);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.getViewport().setBackground(bgColor);
		return tableScrollPane;
	}


	public void addItem(String instrumentId) {
		System.out.println("instrumentId="+instrumentId);
		// Ids starting with "$" are refused with FOREX_WARNING; any other id equal to the one
		// shown is ignored without a message.
		if(!instrumentId.startsWith("$")){
			if(stockInstrumentId == null || !instrumentId.equals(stockInstrumentId))
			{
				TableDataI data = null;
				String error = null;
				//check serviceId
				if(instrumentId != null){
					// The lookup must return at least one row. Field 17 null or "I" (case
					// ignored) blocks loading, and field 1 of that row is put into the CODE4
					// warning.
					data = application.getStockAnagManager().getStocksFromInstrumentIds(new String[] {instrumentId});
					String sso = (String)data.getRowData(0).getFieldValue(17);
					if(sso == null || sso.equalsIgnoreCase("I")){
						error = (String)data.getRowData(0).getFieldValue(1);
					}
				}
				// error holds the field 1 text only when field 17 blocked the load; otherwise the
				// instrument is loaded under a wait cursor.
				if(error == null){
					//setBusyCursor
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					refresh(instrumentId);
					//setDefaultCursor
					setCursor(Cursor.getDefaultCursor());
				}else{
					application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", error));
				}
			}
		}else{
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
		}
	}


	/**
	 * Every loading path ends here; the table, symbol field, title and stockInstrumentId change
	 * only when the background fetch returns data.
	 */
	private void refresh(final String instrumentId) {
	    InternalWindowSwingWorker<TableDataI, Object> worker =
	        new InternalWindowSwingWorker<TableDataI, Object>(){
			protected TableDataI doInBackground()
				throws Exception
			{
				TableDataI data = null;
				// With a null instrument or dossier nothing is fetched and null is returned, so
				// doAfter leaves the window as it was.
				if (instrumentId != null && dossier != null) {
					data = application.getUserManager().getInstrumentAvailability(instrumentId, dossier);
				}
				return data;
			}

			protected void doAfter(){
				try{
					TableDataI data = get();
					if(data != null){
					    tableDataSource.setData(data);
					    String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentId);
                        if (symbol != null) {
                            symbolField.setText(symbol);
                            // The title joins the AVAILABLE_LABEL text, the dossier alias and the
                            // symbol, for example the label followed by "ALIAS - XYZ".
                            setTitle(application.getResourceString("AVAILABLE_LABEL")+" "+alias+" - "+symbol);
                        }
                        // Recorded even when no symbol was found, so the instrument still counts
                        // as the one shown.
                        stockInstrumentId = instrumentId;
					}
				} catch (InterruptedException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                } catch (ExecutionException e1) {
					if(e1.getCause() instanceof Exception){
						// Here the underlying cause, not the ExecutionException, is passed to
						// handleException.
						application.handleException((Exception)e1.getCause());
					}else{
                        LoggingService.getDefaultLogger().logError(this, e1);
                    }
				}
			}
		};
		worker.executeEhanced(this);
	}
	
	/**
	 * Performs the same load as refresh but on the calling thread, passing an IWException to
	 * handleException.
	 */
	private void refresh_old(String instrumentId) {
        if (instrumentId != null && dossier != null) {
            try {
                TableDataI data = application.getUserManager().getInstrumentAvailability(instrumentId, dossier);
                tableDataSource.setData(data);
                String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentId);
                if (symbol != null) {
                    symbolField.setText(symbol);
                    setTitle(application.getResourceString("AVAILABLE_LABEL")+" "+alias+" - "+symbol);
                }
                stockInstrumentId = instrumentId;
            }catch(IWException ex){
                application.handleException(ex);
            }
        }
    }
	
	
	public String getHelpName() {
        return "";
    }



	public void onClose() {
	}

	/**
	 * Reads the "Cerca" table style again and reapplies it; the header renderer is rebuilt so it
	 * picks up the new middle header color.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		table.getTableHeader().setDefaultRenderer(
			new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setGridColor(headerBGColor);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize()+3);
		table.getTableHeader().setFont(headerFont);
		// scale the window with the font size
		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
			Dimension oldDimension = getSize();
			// The product is a double, so the division does not truncate before intValue drops the
			// fraction.
			Double h = oldDimension.getHeight()*contentFont.getSize()/oldFontSize;
			Double w = oldDimension.getWidth()*contentFont.getSize()/oldFontSize;

			setSize(new Dimension(w.intValue(), h.intValue()));
		}
		// Updated even when no scaling happened, so the next call compares with the size now in
		// use.
		oldFontSize = contentFont.getSize();

	}


	public void reloadLayout() {
		// The refresh button gets a new RoundButtonUI because its outer border and middle colors
		// are set on the UI object.
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		symbolField.setOutBorderColor(bgColor);
		searchButton.setBackground(bgColor);
		// The note label and panel are null for "TYPE_3" windows.
		if (notaLabel != null) {
			notaLabel.setForeground(fgColor);
		}
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(refreshButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		refreshButton.setUI(ui);
		filterPanel.setBackground(bgColor);
		if (notaPanel != null) {
			notaPanel.setBackground(bgColor);
		}
		saerchCondPanel.setBackground(bgColor);
		tableScrollPane.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		// invalidate followed by validate lays the window out again with the new colors.
		invalidate();
		validate();

	}


	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}


	/**
	 * One null per constructor parameter, in the order getConstructorParamClasses lists them.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] {null, null, null, null};
	}


	public static Class[] getConstructorParamClasses() {

		// Application, instrument id, dossier and type, matching the constructor's signature.
		return new Class[] {Application.class, String.class, String.class, String.class};
	}

}

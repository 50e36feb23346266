/*
 * Hosts an ITCharts chart in an internal window, with a search bar for the main instrument and for
 * up to four compared instruments. The constructor reads the chart API and time zone offset from
 * the chart manager and, when the API exists, builds the panel through createChart. init must run
 * afterwards to attach the instrument listener, restore a chart state and load the first
 * instrument. addItem looks up an instrument id's registry row, applies the blocked-market check
 * and passes the row's values to chartPanel.loadInstrument. Compared instruments are kept by
 * symbol in a table that the combo box and window title mirror, and deleteFlag stops the chart's
 * instrument events from undoing loads and removals the window made itself.
 */
package it.milevo.app.redux.application;

import APIOutSourcedDemo.ChartPanel;
import APIOutSourcedDemo.ITChartsAPI;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.manager.ITChartManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ITChartWindow extends InternalWindowDropTarget {
    
    protected ITChartsAPI itchartsAPI;
    protected ITChartManager manager;
    
    protected ChartPanel chartPanel;
    protected JTextField symbolField, symbolCompareField;
    /**
     * Restore parameters read by init: index 0 is the instrument id to load and index 1 a saved
     * chart state; either may be null.
     */
    protected String[] params;

    /**
     * Instrument id of the main chart instrument, set by addItem and written out by getParameters.
     */
    private String instrumentStock;
    private DataI instrumentAnag;
    protected JPanel saerchCondPanel;
    protected JLabel lblSymbol, lblCompare;
    protected JButton searchButton, removeComparedInstButton;
  /** Elenco mercati bloccati per privativa */
  protected String[] blockedMkts;
    
    protected ActionTemplate searchAction;
    
    protected Color bgColor, bg2, fgColor;
    protected Font df, bold;
    
    /**
     * Compared instruments keyed by symbol; the combo box holds the same symbols and changeTitle
     * adds their descriptions to the title.
     */
    private Hashtable<String, DataI> addedInstrumentsAnags;
    private JComboBox addedInstrumentsCombo;
    /**
     * Raised just before the window itself loads or removes an instrument, so the next instrument
     * event from the chart is consumed (resetting the flag) instead of being handled as an outside
     * removal.
     */
    private boolean deleteFlag = false;
    
    // time zone offset taken from the chart manager
    protected int timeZoneOffset; 
    
    
    /**
     * Without a chart manager or API no chart panel is built, so createChart and the drop-target
     * setup are skipped and chartPanel stays null.
     */
    public ITChartWindow(Application appl, String[] params) {
        super(appl, "ITChart", "", "ITChart", true, true, true, true);
        
        manager = application.getITChartManager();
        if (manager != null) {
            itchartsAPI = manager.getItchartsAPI();
          	this.timeZoneOffset = manager.getTimeZoneOffset();

        }
        this.params = params;
        bgColor = application.getBackgroundColor();
        bg2 = application.getBackground2Color();
        df = application.getDefaultFont();
        // Bold variant with the same family and size as the default font, used for both labels.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        fgColor = application.getForegroundColor();
        addedInstrumentsAnags = new Hashtable<String, DataI>();
        // Market codes checked against each instrument's permit field in addItem.
        blockedMkts = application.getUserManager().getBlockedMarkets();
        
        if (itchartsAPI != null) {
            createChart();
            setSize(new Dimension(600, 400));
            setVisible(true);
             
          	initDropTarget(this);
        }

    }
    
    
    
    /**
     * Creo la chart degli itcharts.
     */
    protected void createChart() {
        
        
        chartPanel = itchartsAPI.createChart();
        // Registering the panel puts it in getAllChartPanels, which init uses to find a reference
        // chart and onClose updates.
        manager.addNewChart(chartPanel);
            
        symbolField = new JTextField(10);
        // Enter in this field loads the typed symbol as the main instrument; the compare field
        // below passes true so its symbol is added as a compared instrument instead.
        symbolField.addActionListener(new SymbolFieldListener(chartPanel, false));


        // Gestione ricerca strumenti come in altre chart.
        searchAction = new DetachInternalWindowAction(
  	        application.getResourceString("SERCH_LABEL"),
  	        application,
  	          SearchTabsWindow.class,
  	          new Class[] {Application.class});  
  	    ((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[] {application});

  	    // The search button opens a SearchTabsWindow through the detach action, which builds it
  	    // with the application as its only constructor argument.
  	    searchButton = new JButton(application.getImage("lenteSmall"));
  	    searchButton.setMargin(new Insets(0, 0, 0, 0));
  	    searchButton.setBorder(BorderFactory.createEmptyBorder());
  	    searchButton.setActionCommand("search");
  	    searchButton.addActionListener(searchAction);
  	    searchButton.setOpaque(false);

		// Removes whichever compared symbol is currently selected in the combo box.
		removeComparedInstButton = new JButton(application.getImage("deleteRow"));
		removeComparedInstButton.setToolTipText(application
				.getResourceString("ITCHART_DELETE_LABEL"));
		removeComparedInstButton.setMargin(new Insets(0, 0, 0, 0));
		removeComparedInstButton.setBorder(BorderFactory.createEmptyBorder());
		removeComparedInstButton.setActionCommand("remove");
		removeComparedInstButton
				.addActionListener(new ActionRemoveComparedInstrument(
						chartPanel));
		removeComparedInstButton.setOpaque(false);

		symbolCompareField = new JTextField(10);
		symbolCompareField.addActionListener(new SymbolFieldListener(
				chartPanel, true));

        saerchCondPanel = GraphicUtil.createGradientPanel(bgColor, bg2, 3);
        saerchCondPanel.setBackground(bgColor);
        GridBagLayout gbl = new GridBagLayout();
        saerchCondPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        
        lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
        lblSymbol.setBackground(bgColor);
        lblSymbol.setForeground(fgColor);
        lblSymbol.setFont(bold);

        lblCompare = new JLabel(application.getResourceString("ITCHART_COMPARE_LABEL") + ":");
        lblCompare.setBackground(bgColor);
        lblCompare.setForeground(fgColor);
        lblCompare.setFont(bold);
        
        addedInstrumentsCombo = new JComboBox();
        // Gives the combo box the same height as the symbol field so the search row lines up.
        addedInstrumentsCombo.setPreferredSize(new Dimension(100, symbolField.getPreferredSize().height));
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(saerchCondPanel, lblSymbol, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(saerchCondPanel, symbolField, gbc, 1, 0, 1, 1);      	
        GraphicUtil.gblAdd(saerchCondPanel, searchButton, gbc, 2, 0, 1, 1);
        gbc.weightx = 1;
        // The empty label in column 3 takes all spare width (weightx 1), pushing the compare
        // controls in columns 4 to 7 to the right edge.
        GraphicUtil.gblAdd(saerchCondPanel, new JLabel(), gbc, 3, 0, 1, 1);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(saerchCondPanel, lblCompare, gbc, 4, 0, 1, 1);
        GraphicUtil.gblAdd(saerchCondPanel, symbolCompareField, gbc, 5, 0, 1, 1);
        GraphicUtil.gblAdd(saerchCondPanel, addedInstrumentsCombo, gbc, 6, 0, 1, 1);
        GraphicUtil.gblAdd(saerchCondPanel, removeComparedInstButton, gbc, 7, 0, 1, 1);
        
        setLayout(new BorderLayout(0 ,0));
        add("North", saerchCondPanel);
        add("Center", chartPanel);
        
    }

    
    private InputMethodListener InputMethodListener() {

	return null;
	}


	public void init() {
        chartPanel.init(true);
        // Runs on every instrument change in the chart; events that follow the window's own load
        // or removal only clear deleteFlag.
        chartPanel.addInstrumentListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				if(!deleteFlag){
				// lista Id degli strumenti presenti del chart
				ArrayList itfIds = chartPanel.getInstrumentIds();
				// Lista strumenti aggiunti manualmente
				Enumeration enumeration = addedInstrumentsAnags.keys();
				// Each compared instrument whose field 21 id is no longer among the chart's ids
				// was removed inside the chart, so it is dropped from the table, combo box and
				// title.
				while(enumeration.hasMoreElements()){
					String key = (String)enumeration.nextElement();
					DataI anag = (DataI)addedInstrumentsAnags.get(key);
					if(anag!=null){
						String itfId = (String)anag.getFieldValue(21);
						String symbolToRemove = (String)anag.getFieldValue(1);
						if(!itfIds.contains(itfId)){
							refreshAfterRemove(symbolToRemove);
						}
					}
				}
				}else{
					deleteFlag = false;
				}
			}        	
        });
        
        
        // evitare interferenze tra nuova chart e quella gia esistente:
        // se passo un modello ripristino quello altrimenti quello di default
        ChartPanel refPanel = null;
        // The first registered panel, when it is not this one, becomes the reference chart whose
        // state a new window copies.
        if(!manager.getAllChartPanels().isEmpty() && manager.getAllChartPanels().get(0) != chartPanel)
        	refPanel = (ChartPanel)manager.getAllChartPanels().get(0); 
        
        
        // State choice: a saved state in params[1] wins; otherwise the built-in default template
        // is used only when there is neither a stored model nor a reference chart; otherwise the
        // stored or copied model is applied.
        if (params != null && params[1] != null) {
        	System.out.println("-------->params[1]=" + params[1]);
            String state = params[1];
            // Reverses the encoding in getParameters, where newlines become "???" so the state
            // fits in one parameter string.
            state = state.replace("???", "\n");
            System.out.println("-------->state=" + state);
            chartPanel.applyState(state);            
        }
        else
        if(manager.getPreviousmodeldata() == null && refPanel == null)
        	chartPanel.applyState("<TEMPLATES def=\"id,$name,static\">\n<DATA> -1,\"CHARTMODEL\",f\n </DATA>\n </TEMPLATES>\n <SETTINGS def=\"tid,id,type,$value\">\n <DATA>\n -1,0,3,\"INDICPROGHEIGHT=600|BACKTESTPROGHEIGHT=650|ALERTLISTHEIGHT=400|ALERTLISTWIDTH=300|BACKTESTPROGWIDTH=700|INDICPROGWIDTH=700|ALERTLISTORDERCOL=1|ALERTLISTPOS=0;4;5;6;7;8;9;10;11;12;13;14;15;2;3;1|ALERTLISTWEIGHTS=0.3;1.1;0.5;1.0;0.5;0.3;0.5;1.0;0.8;0.5;0.5;0.5;0.4;0.8;0.5;0.3|ALERTLISTORDERUP=f|ALERTLISTVIS=t;t;f;t;f;t;f;t;t;f;f;t;f;f;f;f|ALERTLISTLOCY=312|ALERTLISTLOCX=490|ALERTLISTDISPLAYED=f\"\n -1,1,0,\"ISMAIN=t|ISGRAPHALERT=f|STOCKID=0|CUSTOMFIRST=f|FIRSTDATE=0|LASTDATE=20040729125500|UNITSFUTUR=0|NBEXTENDED=0|VIEWONLAST=t|LINKEDTOMAIN=f|INTRADAY=t|VIEW=5|CUSTOMUNITS=0|DATA=1|DISPLAYTITLEMODE=0|SCALEHLINES=f|HIGHLOW=f|SCALEVLINES=f|USELEFTSCALE=f|USERIGHTSCALE=t|CHARTBACKGROUND=255.255.255|ODDCHARTBACKGROUND=255.255.255|CHARTFOREGROUND=0.0.0|CHARTSCALEBACKGROUND=255.255.255|CHARTSCALETEXT=0.0.0|VERTICALSCALEDENSITY=1|CHARTTOOLPANELVIS=t|ISGRAPHMODEL=f|MAXDATA=7\"\n -1,2,1,\"GRAPHID=1|POSITION=0|WEIGHT=1.0|PREVSCALETYPE=0|SCALETYPE=0|REFMODE=0|REFTYPE=3|REFDATE=20040101000000\"\n -1,3,2,\"ISMAIN=t|TYPE=11|DISPLAYVALUEBOX0=t|USESEPARATEDAYCOLOR0=f|CONTAINERID=2\"\n </DATA>\n </SETTINGS>\n");
        else{
        	// With a reference chart present its current state first replaces the stored model, so
        	// the new chart starts like that chart; otherwise the model kept by the last onClose
        	// is applied.
        	if (refPanel != null) manager.setPreviousmodeldata(((ChartPanel)manager.getAllChartPanels().get(0)).getState());
        	chartPanel.applyState(manager.getPreviousmodeldata());
        } 
            
        String instId = null;

        // Instrument choice: params[0] if given, else the id for the user's default chart symbol,
        // else the id for the fixed fallback symbol below.
        if (params != null && params[0] != null) {
        	
        	System.out.println("StrumentoItfinance=" +params[0]);
            instId = params[0];  
            
       
        }
        else {
            String defaultChart = application.getUserSetup().getChartOpenSymb();
            System.out.println("-->defaultChart=" + defaultChart);
            instId = application.getStockAnagManager().getInstrumentIdFromSymbol(defaultChart);

            if (instId == null) {
                // se il pref e' errato
                instId = application.getStockAnagManager().getInstrumentIdFromSymbol(".FTMIB");
            }
        }
        // Loaded as the main instrument; a null id makes addItem do nothing.
        addItem(instId);
        
    }
    
    
    /**
     * Public entry point that always loads the id as the main instrument, never as a compared one.
     */
    public void addItem(String instrumentId) {
        addItem(instrumentId, false);
    }
    
    /**
     * Looks up the symbol and registry row for the id, warns and stops when the row is missing,
     * blocked or has no field 21 value, then updates either the main or the compared-instrument
     * state and loads the instrument into the chart.
     */
    private void addItem(String instrumentId, boolean isComparedInst){
        DataI anag = null;
        
        if (instrumentId != null) {
            String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentId);
            anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
            if (anag != null) {
                // controllo su privativa
                String permit=(String)anag.getFieldValue(22);
                // mercato primario dello strumento
                String mkt = (String)anag.getFieldValue(4);
                String service = (String) anag.getFieldValue(17);
                // A service value of "I" skips the blocked-market check entirely.
                if(service != null && service.equals("I")){
                	// in questo caso va ignorato il controllo della privativa perche' e' un mibezz palesato
                }
                else{
	                // A permit matching any blocked market, ignoring case, shows a warning and
	                // returns before any state changes; a null permit skips the check.
	                if (permit != null)
	                for (int i=0; i < blockedMkts.length; i++){
	                    if (permit.equalsIgnoreCase(blockedMkts[i])){
	                        manager.showMessage(application.getResourceString("ITF_CHART2_WARNING"),
	                        application.getResourceString("WARNING_LABEL"), false, 0, null);
	                        return;
	                    }
	                }            
        		}
                String itfId = (String)anag.getFieldValue(21);
                String desc = (String)anag.getFieldValue(6);
                
                Number tick = (Number)anag.getFieldValue(9);
       
                Object t = anag.getFieldValue(15);
                Number itfNumDec = (Number)anag.getFieldValue(24) ;
                String itfIdMkt = (String)anag.getFieldValue(25);

                int type = -1;
                if (t != null) 
                    type = (new Integer(t.toString())).intValue();
                
				// Decimal count defaults to 4 when field 24 is missing.
				int numDec = 4;
				if (itfNumDec != null){ 
					numDec = itfNumDec.intValue();
				}

                if (itfId != null) {
                    boolean addFlag = true;
                    // A symbol already compared is skipped silently; with four already stored,
                    // size() > 3 is true and the fifth is refused with a warning, so at most four
                    // can be compared.
                    if(isComparedInst){
                        if(addedInstrumentsAnags.containsKey(symbol)){
                            addFlag = false;
                        }else if(addedInstrumentsAnags.size() > 3){
                            manager.showMessage(application.getResourceString("ITF_CHART_COMPARE_WARNING"),
                                    application.getResourceString("WARNING_LABEL"), false, 0, null);
                            addFlag = false;
                        }else{
                            symbolCompareField.setText(symbol);
                            addedInstrumentsAnags.put(symbol, anag);
                            addedInstrumentsCombo.addItem(symbol);
                            addedInstrumentsCombo.setSelectedItem(symbol);
                            addedInstrumentsCombo.revalidate();
                            String title  = getTitle();
                            // Appends only the new description; changeTitle later rebuilds the
                            // whole title from the table.
                            setTitle(title + " - " + desc);
                        }
                    }else{
                        // The main branch replaces the current instrument, so getParameters saves
                        // this id from now on.
                        symbolField.setText(symbol);
                        instrumentStock = instrumentId;
                        instrumentAnag = anag;
                        changeTitle();
                    }
                    if(addFlag){
	                    // Market GMT offset comes from the registry's market map; it stays 0 when
	                    // the market is null, unknown or the lookup throws IWException.
	                    int mktGmt = 0;
	                    try {
	                        String s = null;
	                        if (mkt != null)
	                        	s = (String)application.getStockAnagManager().getMarketsGMT().get(mkt);
	    					if (s != null)
	                        	mktGmt = (new Integer(s)).intValue();
	                    } catch (IWException e) {
	                        e.printStackTrace();
	                    }     
	                    // esempio per il mib 11
	                    String mktItf = "0";
	                    // Market code order: field 25 if present, else "11" for MTA, else "0"; it
	                    // appears only in the info log line.
	                    if (itfIdMkt != null)
	                    	mktItf = itfIdMkt;
	                    else if (mkt != null && (mkt.equalsIgnoreCase("MTA"))) 
	                    	mktItf = "11";
	                    
	                    if (LoggingService.getDefaultLogger().isLoggingInfo()) {
	                        LoggingService.getDefaultLogger().logInfo(this,
	                            "loadInstrument(" +
	                            itfId + ", " +
	                            mktItf + ", " +
	                            desc + ", " +
	                            symbol + ", " +
	                            numDec + ", " +
	                            mktGmt + ", " +
	                            (long)0 + ", " +
	                            (long)0 + ", " +
	                            0 + ", " +
	                            timeZoneOffset + ")" );
	                    }

	                    // evito che il caricamento dello strumento venga gestito dal listener
	                    // degli strumenti come una rimozione
	        	        deleteFlag = true;
	        	        
	                    
	                    // deleteFlag was raised just above so the instrument event this load
	                    // triggers is not handled as a removal.
	                    chartPanel.loadInstrument(itfId, desc, symbol, numDec, mktGmt, 
	                            0,
	                            0,
	                            0,
	        					0,
	        					timeZoneOffset,
	        					isComparedInst,
                                0.0);
                    }
                } else {
                    // Row found but without a field 21 value: nothing can be loaded into the
                    // chart.
                    manager.showMessage(application.getResourceString("ITF_CHART_WARNING"),
                            application.getResourceString("WARNING_LABEL"), false, 0, null);            
                }            
            } else {
                // No registry row for the id: the warning names the symbol found for it, which may
                // be null.
                manager.showMessage(application.getResourceStringParameter("CODE3_WARNING", symbol),
                        application.getResourceString("WARNING_LABEL"), false, 0, null);  
            }
            
        
        }
        
    }
    
    /**
     * Rebuilds the title from the resource label, the main instrument's description and each
     * compared description in the table's enumeration order.
     */
    private void changeTitle(){
        String title = application.getResourceString("ITChartLabel");
        if (instrumentAnag != null)
            title += " - " + (String)instrumentAnag.getFieldValue(6);
        Enumeration enumeration = addedInstrumentsAnags.keys();
        while(enumeration.hasMoreElements()){ 
            String key = (String)enumeration.nextElement();
            DataI anag = (DataI)addedInstrumentsAnags.get(key);
            if(anag != null){
                title += " - " + (String)anag.getFieldValue(6);
            }
        }
        setTitle(title);
    }
    
    
    
    public String getHelpName() {
        return null;
    }

    
    /**
     * When this is the last open chart its state becomes the stored model, so the next new window
     * in init restores it instead of the default template.
     */
    public void onClose() {
    	// se e rimasta una sola finestra allora salvo il modello        
        if(manager.getAllChartPanels().size() == 1)
        	manager.setPreviousmodeldata(chartPanel.getState());
        
        chartPanel.terminate();
        manager.getAllChartPanels().remove(chartPanel);
    }

    
    public void reloadGraphics() {

    }

    
    public void setHighlighterEnabled(boolean flag, boolean mono) {

    }

    
    /**
     * Both entries null, so init falls back to the default state and default symbol.
     */
    public static Object[] getDefaultParameters() {
        return new Object[] {null, null};
    }
    
    
    public static Class[] getConstructorParamClasses() {
        // Matches the constructor signature (Application, String[]).
        return new Class[] {Application.class, String[].class};
    }
    
    
    /**
     * With no WindowInfo the parameter array is null, which init treats like having no saved
     * parameters.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String[] array = null;
        if (windowInfo != null) {
            array = windowInfo.createITChartArrayParameters();
        }
        return new Object[] {appl, array};
    } 
    
    
    /**
     * Format is id, "*", state with newlines replaced by "???"; e.g. id "123" and state "A\nB"
     * give "123*A???B", and before any load the id part is "null".
     */
    public String getParameters() {
        String state = chartPanel.getState();
        state = state.replace("\n", "???");
        parameters = instrumentStock + "*" + state; 
        return parameters;
    }
    
    
    /**
     * Re-reads the theme colours and reapplies them; the search panel is recoloured as a gradient
     * when createGradientPanel returned a GradientPanel.
     */
    public void reloadLayout() {
        super.reloadLayout();

        bgColor = application.getBackgroundColor();
        bg2 = application.getBackground2Color();
        fgColor = application.getForegroundColor();
        getContentPane().setBackground(bgColor);
        lblSymbol.setBackground(bgColor);
        lblSymbol.setForeground(fgColor);
        if (saerchCondPanel instanceof GraphicUtil.GradientPanel) {
            ((GraphicUtil.GradientPanel) saerchCondPanel).setColor1(bgColor);
            ((GraphicUtil.GradientPanel) saerchCondPanel).setColor2(bg2);
        } else {
            saerchCondPanel.setBackground(bgColor);
        }
        
        invalidate();
        validate();

    }
    
    private class SymbolFieldListener implements ActionListener {
        
        ChartPanel panel;
        boolean isComparedInst;
        
        public SymbolFieldListener(ChartPanel apanel, boolean flag) {
            panel = apanel;
            isComparedInst = flag;
        }
        

        public void actionPerformed(ActionEvent e) {
            DataI anag = null;
            // With no action command set, a JTextField reports its current text, so this is the
            // typed symbol.
            String symbol = e.getActionCommand();
            // An unknown symbol only shows a warning; nothing in the chart or window changes.
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
            if (instId != null) {
            	addItem(instId,isComparedInst);
            }
            else {
                manager.showMessage(application.getResourceStringParameter("CODE3_WARNING", symbol),
                        application.getResourceString("WARNING_LABEL"), false, 0, null);
            }
        }
        
    }
    
    /**
     * Removes the compared instrument selected in the combo box from the chart and then from the
     * window's own state.
     */
    public class ActionRemoveComparedInstrument implements ActionListener {
        
        ChartPanel panel;
        public ActionRemoveComparedInstrument(ChartPanel apanel) {
            panel = apanel;
        }
        
        public void actionPerformed(ActionEvent e) {
            String symbolToRemove = (String)addedInstrumentsCombo.getSelectedItem();
            // Nothing happens when no item is selected or the symbol is not in the table.
            if (symbolToRemove == null)
                return;
            DataI anagToRemove = (DataI)addedInstrumentsAnags.get(symbolToRemove);
            if (anagToRemove == null)
                return;
            String itfIdToRemove = (String)anagToRemove.getFieldValue(21);   
            
            // evito che la rimozione venga gestita di nuovo dal listener degli strumenti
	        deleteFlag = true;
            // deleteFlag was raised just above so the instrument event from this removal does not
            // run the listener's cleanup a second time.
            panel.removeComparedInstrument(itfIdToRemove);
            refreshAfterRemove(symbolToRemove);
            
        }
    }   
    
	/**
	 * Keeps the table, combo box and title in step after a compared instrument leaves the chart;
	 * called both by the remove button and by the instrument listener.
	 */
	private void refreshAfterRemove(String symbolToRemove) {
		addedInstrumentsAnags.remove(symbolToRemove);
		addedInstrumentsCombo.removeItem(symbolToRemove);
		addedInstrumentsCombo.revalidate();
		addedInstrumentsCombo.repaint();
		changeTitle();
	}
   
}

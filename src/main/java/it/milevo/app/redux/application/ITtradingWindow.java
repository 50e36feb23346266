/*
 * Shows an ITtrading chart of one stock or forex instrument in an internal window, with a symbol
 * search bar above it. The constructor builds the search bar and starts a thread that creates the
 * chart, loads history for the instrument taken from the saved ITtradingInfo or from the user's
 * default symbol, and subscribes to live prices. TradesListener then appends each price update to
 * the chart as a quote. Searching a symbol, addItem or loading a workspace switches instrument
 * through changeChart or startChart, while a chart frequency change reloads history through
 * refreshChart. These paths read and replace the shared state in instrumentId, anag, isForex and
 * frequency, and ITTradingChartListener stores templates and workspaces and persists them.
 */
package it.milevo.app.redux.application;

import com.ittrading.atc.bean.IttChart;
import com.ittrading.bean.IttHelper;
import com.ittrading.bean.data.Quote;
import com.ittrading.bean.listeners.ChartListener;

import it.milevo.app.charting.application.ExternalSeriesService;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.ITtradingTemplates;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.misc.ObjectToStringConverter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Window parameters round-trip as a string: getParameters serializes the current instrument,
 * market kind, frequency and chart workspace, and getSavedParameters turns that string back into
 * the ITtradingInfo the constructor receives.
 */
public class ITtradingWindow extends InternalWindowDropTarget {
	

	/**
	 * Chart component, created in initChart on the start thread, so it is still null while the
	 * constructor runs.
	 */
	private IttChart atc;
	
	/**
	 * Turns history text and single ticks into Quote objects; it is also created in initChart.
	 */
	private IttHelper helper;
	
	private ITtradingTemplates templates;
	
	/**
	 * Settings passed to the constructor. It is null when the window opens without saved
	 * parameters, and startChart then falls back to the user's default symbol.
	 */
	private ITtradingInfo params;
	
	
	/**
	 * The same listener instance is used for every subscribe and unsubscribe, so
	 * unsubscribeCurrent removes exactly what was added.
	 */
	private TradesListener tradesListener;
	
	private ExternalSeriesService externalSeriesService;
	
	/**
	 * Id of the instrument on screen, kept without the leading "$" that callers use to mark forex
	 * ids; null until an instrument is resolved.
	 */
	private String instrumentId;
	
	/**
	 * Chart frequency in the chart's own numbering; convertFrequency maps it to the series
	 * service's code.
	 */
	private int frequency;
	
	/**
	 * Registry row of the current instrument. Which field index holds symbol, description and tick
	 * size depends on isForex.
	 */
	private DataI anag;
	
	/**
	 * Selects forex or stock managers, field indices and update layout throughout this class.
	 */
	private boolean isForex;
	
	private String language;
	
	private JPanel saerchCondPanel;
	
	private JTextField symbolField;
	
	private JLabel lblSymbol;
	
	private JButton searchButton;
	
	/**
	 * Markets the user is blocked from. A stock whose permit matches one of them is shown delayed
	 * and gets no live updates.
	 */
	private String[] blockedMkts;
	
	private ActionTemplate searchAction;
	
	private Color bgColor;
	
	private Color bg2;
	
	private Color fgColor;
	
	private Font df;
	
	private Font bold;
	
	/**
	 * Warning shown when no history comes back.
	 */
	private String text;
	
	/**
	 * Warning shown when a delayed stock is asked for at frequency 0.
	 */
	private String textFreq; 
	
	private final String IT_LANG = "IT";
	private final String EN_LANG = "EN";
	
	/**
	 * Shared by every TradesListener update: each tick time is formatted with this pattern, and
	 * helper.newQuote parses the string back.
	 */
	private static DateFormat iTtradingdateFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss.SSS");
	
	
	/**
	 * Setup order matters. The search panel is built first and needs the colors and fonts resolved
	 * above. The chart is built on its own thread because initChart and startChart fetch data, and
	 * the cursor shows wait until that thread finishes and revalidates.
	 */
	public ITtradingWindow(Application appl, ITtradingInfo param) {
		super(appl,"ITtrading","","GT+",true,true,true,true);
		
		templates = application.getItTradingTemplates();
		params = param;
		externalSeriesService = application.getExternalSeriesService();
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		df = application.getDefaultFont();
		bold = new Font(df.getName(),Font.BOLD,df.getSize());
		fgColor = application.getForegroundColor();
		
		tradesListener = new TradesListener();
		
		blockedMkts = application.getUserManager().getBlockedMarkets();
		
		text = application.getResourceString("NO_DATA_FOUND_WARNING");
		textFreq = application.getResourceString("ITTRADING_FREQ_WARNING");
		
		String lang = application.getLanguage();
		// Any language other than IT falls back to EN, so the chart only ever receives one of the
		// two codes.
		language=lang.equals(IT_LANG)?lang:EN_LANG;
		
		createSaerchCondPanel();
		
		// If initChart or startChart throws, the exception is only printed and the chart is never
		// added to the center.
		Runnable runnable = new Runnable(){ 
		    public void run() {
		    	try{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 

			    	initChart();
			    	
			    	startChart(params);
			    	
			    	// The chart is added even when startChart returned early on missing data, so
			    	// the window still shows an empty chart with its controls.
			    	add(BorderLayout.CENTER, (Component)atc);	
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}finally{
		    		setCursor(Cursor.getDefaultCursor());
		    		revalidate(); 
		    	}
		    } 
		}; 
		Thread startThread = new Thread(runnable); 
		startThread.start();
		
		
		setLayout(new BorderLayout(0,0));
		add(BorderLayout.NORTH, this.saerchCondPanel);
		
		setSize(new Dimension(680, 460));
		setVisible(true);
		initDropTarget(this);
	}
	
	/**
	 * Creates the chart, logs it in with the user's external id and registers
	 * ITTradingChartListener so template and workspace actions come back here. Stored template and
	 * workspace names are passed only when the lists are non-empty, and the default template, if
	 * one is named, is applied before any data is set.
	 */
	private void initChart(){
		
		atc = new IttChart();
		
		atc.setCredentials(application.getUserManager().getExternalId());
		
		
		
		ITTradingChartListener chartListener = new ITTradingChartListener(atc);
		atc.initChart(language, true, chartListener,null);
		
		List<String> templateNames = templates.getTemplateNamesList();
		if((templateNames!=null) && (templateNames.size()>0)){
			atc.setTemplateNames(templateNames);
		}
		
		List<String> workspaceNames = templates.getWorkspaceNamesList();
		if((workspaceNames!=null) && (workspaceNames.size()>0)){
			atc.setWorkspaceNames(workspaceNames);
		}
		
		String defaultT = templates.getDefaultTemplateName();
		if(defaultT!=null){
			// Templates are stored as HashMaps keyed by name.
			HashMap defaultMap = (HashMap) templates.getTemplates().get(defaultT);
			atc.loadTemplate(defaultMap);
		}
		
		helper = new IttHelper();
	}
	
	/**
	 * Builds the one-row bar: label, symbol field, search button, and a trailing empty label with
	 * weightx 1 that takes the spare width so the first three stay packed to the left.
	 */
	private void createSaerchCondPanel(){
		
		symbolField = new JTextField(10);
		// Pressing Enter in the field runs doSearchSymbol, and the field text arrives as the
		// action command.
		symbolField.addActionListener(new SymbolFieldListener(atc));
		
		// The button opens a SearchTabsWindow built with the Application as its only constructor
		// argument.
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"),
				application,SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[]{application});
		
		searchButton = new JButton(application.getImage("lenteSmall"));
    	searchButton.setMargin(new Insets(0,0,0,0));
    	searchButton.setBorder(BorderFactory.createEmptyBorder());
    	searchButton.setActionCommand("search");
    	searchButton.addActionListener(searchAction);
    	searchButton.setOpaque(false);
		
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
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.weightx = 0;
    	GraphicUtil.gblAdd(saerchCondPanel, lblSymbol, gbc, 0, 0, 1, 1);
    	
    	GraphicUtil.gblAdd(saerchCondPanel, symbolField, gbc, 1, 0, 1, 1);
    	
    	GraphicUtil.gblAdd(saerchCondPanel, searchButton, gbc, 2, 0, 1, 1);
    	
    	gbc.weightx = 1;
    	GraphicUtil.gblAdd(saerchCondPanel, new JLabel(), gbc, 3, 0, 1, 1);
	}
	
	/**
	 * Two null slots, one for each class in getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[]{null,null};				
	}
	
	public static Class[] getConstructorParamClasses() {
		return new Class[]{Application.class,ITtradingInfo.class};	
	}
	
	/**
	 * A null windowInfo yields a null ITtradingInfo, which startChart treats as a request to open
	 * the default symbol.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,Application appl) {
		ITtradingInfo p=null;
		if (windowInfo!=null) {
			String params = windowInfo.getParameters();
			p = (ITtradingInfo)ObjectToStringConverter.stringToObject(params);
		}
		return new Object[]{appl,p};		
	}
	
	public String getParameters() {
		ITtradingInfo info = new ITtradingInfo();
		info.setInstrumentId(instrumentId);
		info.setForex(isForex);
		info.setFrequency(frequency);
		// Needs the chart to exist. The workspace is the chart's own layout map, stored with the
		// instrument so a restored window looks the same.
		info.setWorkspace(atc.saveWorkspace());
		String params = ObjectToStringConverter.objectToString(info);
		return params;
	}
	
	
	
	/**
	 * Resolves the instrument, loads its history into the chart and subscribes for live prices.
	 * With info, a "$" prefix or info.isForex() picks the forex registry. Without info, the user's
	 * default symbol is looked up as a stock first and then as forex, at frequency 3. Each early
	 * return after a warning leaves the chart without data and makes no new subscription.
	 */
	private void startChart(ITtradingInfo info){
		
		try{
			
			HashMap wSpace = null;			
			
			if(info!=null){
				
				String instId = info.getInstrumentId();
				// A "$" prefix selects the forex registry and is stripped before the id is stored.
				if((instId!=null) && (instId.startsWith("$"))){
					instrumentId = instId.substring(1);
					anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);
				}else if(instId!=null){
					instrumentId = instId;
					if(info.isForex()){
						anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);
					}else{
						anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
					}
				}				
				frequency = info.getFrequency();	
				isForex = info.isForex();
				wSpace = info.getWorkspace();
				
			}else{
				
				String symbol = application.getUserSetup().getChartOpenSymb();				
				String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				if(instId!=null){
					instrumentId = instId;
					anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
					isForex = false;
				}else{
					
					instId = application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
					if(instId!=null){
						instrumentId = instId.startsWith("$")?instId.substring(1):instId;
						anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);					
						isForex = true;
					}
				}
				
				// Frequency 3 is the default; convertFrequency maps it to service code 4.
				frequency = 3;	
			}		
			
			
			// Forex rows hold the id in field 0, the symbol in 1, the description in 8 and the
			// tick size in 4.
			if(isForex){
				
				String instrId = (String) anag.getFieldValue(0);
				String symbol = (String) anag.getFieldValue(1);
				String desc = (String) anag.getFieldValue(8);	
				Number tick = (Number) anag.getFieldValue(4);		
				
				// Forex history is requested with the forex flag set and is never delayed.
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),true,false);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}
				
				Quote[] quoteArray = helper.newQuoteArray(history);
				
				// With a tick size, the longer setNewData form also receives it. Both forms pass
				// the saved workspace, so a restored layout is applied together with the data.
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,null,null,0,tick.doubleValue(),wSpace);
				}else{
					atc.setNewData(frequency,quoteArray,desc,wSpace);
				}
				
				// Subscribes under the stored instrumentId before it is replaced by the row's own
				// id below.
				application.getForexAnagManager().subscribeForex(instrumentId, tradesListener);
				
				symbolField.setText(symbol);
				setTitle("GT+ - " + desc);	
				
				// The row's own id replaces the looked-up one, so later unsubscribes use the
				// registry's form.
				instrumentId = instrId;
			
			}else{
				
				String instrId = (String) anag.getFieldValue(0);
				String symbol = (String) anag.getFieldValue(1);
				String desc = (String) anag.getFieldValue(6);	
				Number tick = (Number) anag.getFieldValue(9);	
				String mkt = (String) anag.getFieldValue(4);
				
				// quotes are delayed when the permit is a blocked market and the service is not "I"
				String permit = (String) anag.getFieldValue(22);
				String service = (String) anag.getFieldValue(17);
				boolean isDelayed = false;
				// Delay rule: when service is null or not "I" and permit equals any blocked market
				// ignoring case, the stock is delayed. Example: service null, permit "abc" and
				// blockedMkts {"XYZ","ABC"} give isDelayed true, while service "I" never does.
				if((service==null) || ((service!=null) && (!service.equals("I")))){
					if(permit!=null){
						for(int i=0;i<blockedMkts.length;i++){
							String internalMkt = blockedMkts[i];
							if(permit.equalsIgnoreCase(internalMkt)){
								isDelayed = true;
							}
						}
					}
				}
				
				// Frequency 0 is refused for delayed stocks: the warning shows and nothing is
				// loaded.
				if(isDelayed && (frequency==0)){
					application.showMessageDialog(textFreq,"GT+");
					return;
				}
				
				// The last argument asks the service for the delayed series.
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),false,isDelayed);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}
				
				Quote[] quoteArray = helper.newQuoteArray(history);
				
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,null,null,0,tick.doubleValue(),wSpace);
				}else{
					atc.setNewData(frequency,quoteArray,desc,wSpace);
				}
				
				// Delayed stocks get no live subscription. The subscribe call runs on its own
				// thread and does not hold up the rest of this method.
				if(!isDelayed){
					final String isid = instrId;
					Runnable runnable = new Runnable() { 
						public void run() {
							application.getTickerPriceManager().subscribe(isid,tradesListener);
						}
					};	
					Thread thread = new Thread(runnable);
					thread.start();	
				}
				
				symbolField.setText(symbol);
				// A "*" before the description marks a delayed chart in the title, as in "GT+ - *"
				// followed by the description.
				String delay = isDelayed?"*":"";
				setTitle("GT+ - " + delay + desc);	
				
				instrumentId = instrId;
			}
		}catch(IWException exc){
			exc.printStackTrace();
		}
		
	}
	
	/**
	 * Reloads history for the current instrument after a frequency change and keeps anag, isForex,
	 * instrumentId and the live subscription as they are. The fetch runs in doInBackground.
	 * doAfter then checks the delay rule and the result and replaces the chart data without a
	 * workspace.
	 */
	private void refreshChart(){
		
		InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {
			
			// Set in doInBackground and read in doAfter, these carry the row values between the
			// two phases.
			boolean isDelayed = false;
			String symbol = null;
			String desc = null;
			Number tick = null;
			
			protected String doInBackground() throws Exception {
				
				String history = null;
				
				if(isForex){
					
					symbol = (String) anag.getFieldValue(1);
					desc = (String) anag.getFieldValue(8);	
					tick = (Number) anag.getFieldValue(4);		
					
					history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),true,false);
				}else{
					
					symbol = (String) anag.getFieldValue(1);
					desc = (String) anag.getFieldValue(6);	
					tick = (Number) anag.getFieldValue(9);	
					
					String permit = (String) anag.getFieldValue(22);
					String service = (String) anag.getFieldValue(17);
					if((service==null) || ((service!=null) && (!service.equals("I")))){
						if(permit!=null){
							for(int i=0;i<blockedMkts.length;i++){
								String internalMkt = blockedMkts[i];
								if(permit.equalsIgnoreCase(internalMkt)){
									isDelayed = true;
								}
							}
						}
					}
					
					history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),false,isDelayed);
				}
				
				return history;
			}
			
			protected void doAfter() {
				
				// The history has already been fetched at this point, but a delayed stock at
				// frequency 0 still shows only the warning and keeps the old data.
				if(isDelayed && (frequency==0)){
					application.showMessageDialog(textFreq,"GT+");
					return;
				}
				
				try {
					
					String history = get();
					
					if((history==null) || (history.trim().equals(""))){
						application.showMessageDialog(text,"GT+");
						return;
					}
					
					Quote[] quoteArray = helper.newQuoteArray(history);				
					if(tick!=null){
						// These setNewData overloads take no workspace, so the current layout
						// stays.
						atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
					}else{
						atc.setNewData(frequency,quoteArray,desc);
					}
					
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					// Failures thrown in doInBackground arrive wrapped. Exceptions go to the
					// application handler, and other throwables are only logged.
					if(e.getCause() instanceof Exception){
						application.handleException((Exception)e.getCause());
					}else{
						LoggingService.getDefaultLogger().logError(this, e);
					}
				}
				
			}
		};
		worker.executeEhanced(this);

	}
	
	/**
	 * Performs the same reload as refreshChart, but synchronously on the calling thread. The delay
	 * check comes before the fetch here, so a delayed frequency-0 request makes no service call.
	 */
	private void refreshChart_old(){
		
		try{
			if(isForex){
				
				String symbol = (String) anag.getFieldValue(1);
				String desc = (String) anag.getFieldValue(8);	
				Number tick = (Number) anag.getFieldValue(4);		
				
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),true,false);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}
				
				Quote[] quoteArray = helper.newQuoteArray(history);				
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
				}else{
					atc.setNewData(frequency,quoteArray,desc);
				}
			}else{
				
				String symbol = (String) anag.getFieldValue(1);
				String desc = (String) anag.getFieldValue(6);	
				Number tick = (Number) anag.getFieldValue(9);	
				String mkt = (String) anag.getFieldValue(4);
				
				String permit = (String) anag.getFieldValue(22);
				String service = (String) anag.getFieldValue(17);
				boolean isDelayed = false;
				if((service==null) || ((service!=null) && (!service.equals("I")))){
					if(permit!=null){
						for(int i=0;i<blockedMkts.length;i++){
							String internalMkt = blockedMkts[i];
							if(permit.equalsIgnoreCase(internalMkt)){
								isDelayed = true;
							}
						}
					}
				}
				
				if(isDelayed && (frequency==0)){
					application.showMessageDialog(textFreq,"GT+");
					return;
				}
				
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),false,isDelayed);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}
				
				Quote[] quoteArray = helper.newQuoteArray(history);				
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
				}else{
					atc.setNewData(frequency,quoteArray,desc);
				}	
			}
					
		}catch(IWException exc){
			exc.printStackTrace();
		}
	}
	
	
	/**
	 * Runs unsubscribeCurrent on a new thread. That call reads instrumentId and isForex when the
	 * thread runs, not when this method is called.
	 */
	private void unsubscribe(){
		Runnable unsubscribeRun = new Runnable() { 
			public void run(){
				unsubscribeCurrent();
			}
		};	
		Thread thread = new Thread(unsubscribeRun);
		thread.start();	
	}
	
	/**
	 * Picks the manager from isForex, so it must run before those fields are switched to a new
	 * instrument. It does nothing while no instrument is set.
	 */
	private void unsubscribeCurrent(){
		if(instrumentId!=null){
			if(isForex){
				application.getForexAnagManager().unsubscribeForex(instrumentId, tradesListener);
			}else{
				application.getTickerPriceManager().unsubscribe(instrumentId,tradesListener);
			}
		}
	}
	
	/**
	 * Switches the window to another instrument, and a "$" prefix selects forex. doInBackground
	 * resolves the row, checks the delay rule and fetches history. Only after that does it
	 * unsubscribe the old instrument, subscribe the new one and replace instrumentId, anag and
	 * isForex, so a failed step returns null and leaves the current chart and subscription
	 * untouched. doAfter then warns on a null result, or loads the data and updates field and
	 * title.
	 */
	private void changeChart(final String instrId){
		
		InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {
			
			boolean isDelayed = false;
			String symbol = null;
			String desc = null;
			Number tick = null;
			
			protected String doInBackground() throws Exception {
				
				String history = null;
				
				// The stock branch does not compare against the current instrument; doSearchSymbol
				// makes that check before calling addItem.
				if(! instrId.startsWith("$")){
					
					DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrId);
					
					if((instrId==null) || (anagrafica==null)){
						return null;
					}
					
					symbol = (String) anagrafica.getFieldValue(1);
					desc = (String) anagrafica.getFieldValue(6);	
					tick = (Number) anagrafica.getFieldValue(9);	
					String permit = (String) anagrafica.getFieldValue(22);
					String service = (String) anagrafica.getFieldValue(17);
					if((service==null) || ((service!=null) && (!service.equals("I")))){
						if(permit!=null){
							for(int i=0;i<blockedMkts.length;i++){
								String internalMkt = blockedMkts[i];
								if(permit.equalsIgnoreCase(internalMkt)){
									isDelayed = true;
								}
							}
						}
					}
					
					// Returning null here makes doAfter show the frequency warning, because
					// isDelayed is already set.
					if(isDelayed && (frequency==0)){
						return null;
					}
					
					history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),false,isDelayed);
					if((history==null) || (history.trim().equals(""))){
						return null;
					}
					
					// The old subscription is removed first, while instrumentId and isForex still
					// describe it.
					unsubscribeCurrent();	
					// Delayed stocks stay without live updates.
					if(!isDelayed){
						application.getTickerPriceManager().subscribe(instrId,tradesListener);
					}					
					instrumentId = instrId;
					anag = anagrafica;
					isForex = false;
				}else{
					
					String insId = instrId.substring(1);
					DataI anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(insId);
					
					// Choosing the forex instrument already on screen returns null, which doAfter
					// reports as no data.
					if((insId==null) || 
						(anagrafica==null) ||
						((instrumentId!=null) && (instrumentId.equals(insId)))){
						return null;
					}
					
					symbol = (String) anagrafica.getFieldValue(1);
					desc = (String) anagrafica.getFieldValue(8);	
					tick = (Number) anagrafica.getFieldValue(4);		
					
					history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),true,false);
					if((history==null) || (history.trim().equals(""))){
						application.showMessageDialog(text,"GT+");
						return null;
					}
					
					unsubscribeCurrent();
					application.getForexAnagManager().subscribeForex(insId, tradesListener);
					instrumentId = insId;
					anag = anagrafica;
					isForex = true;
				}				
				
				return history;
			}
			
			protected void doAfter() {
				
				if(isDelayed && (frequency==0)){
					application.showMessageDialog(textFreq,"GT+");
					return;
				}				
				
				try {
					
					String history = get();
					
					if((history==null) || (history.trim().equals(""))){
						application.showMessageDialog(text,"GT+");
						return;
					}
					
					Quote[] quoteArray = helper.newQuoteArray(history);
					
					if(tick!=null){
						atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
					}else{
						atc.setNewData(frequency,quoteArray,desc);
					}
					
					symbolField.setText(symbol);
					String delay = isDelayed?"*":"";
					setTitle("GT+ - " + delay + desc);	
					
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					if(e.getCause() instanceof Exception){
						application.handleException((Exception)e.getCause());
					}else{
						LoggingService.getDefaultLogger().logError(this, e);
					}
				}
				
			}
		};
		worker.executeEhanced(this);

	}
	
	/**
	 * Performs the same switch as changeChart, on the calling thread. Both branches here also
	 * return without action when the requested id equals the current one.
	 */
	private void changeChart_old(String instrId){
		
		try{
			if(instrId.startsWith("$")){
				instrId = instrId.substring(1);
				
				DataI anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instrId);
			
				if((instrId==null) || 
					(anagrafica==null) ||
					((instrumentId!=null) && (instrumentId.equals(instrId)))){
					return;
				}
						
				String symbol = (String) anagrafica.getFieldValue(1);
				String desc = (String) anagrafica.getFieldValue(8);	
				Number tick = (Number) anagrafica.getFieldValue(4);		
				
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),true,false);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}				
				
				Quote[] quoteArray = helper.newQuoteArray(history);
				
				unsubscribe();
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
				}else{
					atc.setNewData(frequency,quoteArray,desc);
				}
				application.getForexAnagManager().subscribeForex(instrumentId, tradesListener);				
				
				symbolField.setText(symbol);
				setTitle("GT+ - " + desc);	
				
				instrumentId = instrId;
				anag = anagrafica;
				isForex = true;
			}else{
				
				DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrId);
				
				if((instrId==null) || (anagrafica==null) || ((instrumentId!=null) && (instrumentId.equals(instrId)))){
					return;
				}
				
				String symbol = (String) anagrafica.getFieldValue(1);
				String desc = (String) anagrafica.getFieldValue(6);	
				Number tick = (Number) anagrafica.getFieldValue(9);	
				String permit = (String) anagrafica.getFieldValue(22);
				String service = (String) anagrafica.getFieldValue(17);
				boolean isDelayed = false;
				if((service==null) || ((service!=null) && (!service.equals("I")))){
					if(permit!=null){
						for(int i=0;i<blockedMkts.length;i++){
							String internalMkt = blockedMkts[i];
							if(permit.equalsIgnoreCase(internalMkt)){
								isDelayed = true;
							}
						}
					}
				}
				
				if(isDelayed && (frequency==0)){
					application.showMessageDialog(textFreq,"GT+");
					return;
				}
				
				String history = externalSeriesService.getITtradingSeries(symbol, convertFrequency(frequency),false,isDelayed);
				if((history==null) || (history.trim().equals(""))){
					application.showMessageDialog(text,"GT+");
					return;
				}
				
				Quote[] quoteArray = helper.newQuoteArray(history);				
				
				unsubscribe();
				if(tick!=null){
					atc.setNewData(frequency,quoteArray,desc,tick.doubleValue());
				}else{
					atc.setNewData(frequency,quoteArray,desc);
				}
				
				if(!isDelayed){
					final String isid = instrId;
					Runnable runnable = new Runnable() { 
						public void run(){
							application.getTickerPriceManager().subscribe(isid,tradesListener);
						}
					};	
					Thread thread = new Thread(runnable);
					thread.start();	
				}

				symbolField.setText(symbol);
				String delay = isDelayed?"*":"";
				setTitle("GT+ - " + delay + desc);	
				
				instrumentId = instrId;
				anag = anagrafica;
				isForex = false;
			}	
			
		}catch(IWException exc){
			exc.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Entry point for a new instrument id, used by doSearchSymbol among others. A "$" prefix marks
	 * forex, and null is ignored.
	 */
	public void addItem(String instrId) {
		if (instrId!=null) {
			
			changeChart(instrId);
			
			
			
		}
	}
	
	
	public void reloadGraphics(){
    }
    
    public void setHighlighterEnabled(boolean enabled,boolean isMonochrome) {
    }
    
	public String getHelpName() {
		return null;
	}
	
	/**
	 * Reapplies the application's current colors to the content pane, the label and the search
	 * bar. A gradient panel takes both colors, and any other panel takes only the background.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		fgColor = application.getForegroundColor();
		getContentPane().setBackground(bgColor);
		lblSymbol.setBackground(bgColor);
    	lblSymbol.setForeground(fgColor);
    	
    	if(saerchCondPanel instanceof GraphicUtil.GradientPanel){
    		((GraphicUtil.GradientPanel)saerchCondPanel).setColor1(bgColor);
        	((GraphicUtil.GradientPanel)saerchCondPanel).setColor2(bg2);
    	}else{
    		saerchCondPanel.setBackground(bgColor);
    	}
    	
		invalidate();
		validate();
	} 
	
	// maps the chart frequency to the frequency code of the series service
	private byte convertFrequency(int freq) throws IWException{
		// Example: chart frequency 5 becomes service code 6. Frequency 2, and any value below 0 or
		// above 10, throws IWException. startChart catches that and prints it, while in the
		// workers it reaches doAfter wrapped in an ExecutionException.
		if(freq==0){
			return 0;
		}else if(freq==1){
			return 1;
		}else if(freq==3){
			return 4;
		}else if(freq==4){
			return 5;
		}else if(freq==5){
			return 6;
		}else if(freq==6){
			return 7;
		}else if(freq==7){
			return 8;
		}else if(freq==8){
			return 9;
		}else if(freq==9){
			return 10;
		}else if(freq==10){
			return 11;
		}else{
			throw new IWException("Invalid frequency " + freq);
		}
	}
	
	
	
	
	/**
	 * Forwards Enter in the symbol field to doSearchSymbol.
	 */
	private class SymbolFieldListener implements ActionListener {
		
		private IttChart chart;
		
		public SymbolFieldListener(IttChart achart) {
			chart = achart;
		}

		public void actionPerformed(ActionEvent e) {
			doSearchSymbol(e);
		}
		
	}
	
	/**
	 * Looks the typed text up as a stock symbol first and as forex second, then hands the id to
	 * addItem unless that instrument is already shown. addItem starts its own worker, so the
	 * switch itself finishes after this one. A null result means neither registry knows the
	 * symbol, and doAfter shows a warning naming the text.
	 */
	private void doSearchSymbol(final ActionEvent e){
		
		InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {
			
			String symbol;
		
			protected void doBefore(){
				// The action command is the field text. It is trimmed for the lookup, but the
				// warning uses the untrimmed text.
				symbol = e.getActionCommand().trim();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
			}
			
			protected String doInBackground(){
				
				String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				if(instId!=null){
					if((instrumentId==null) || (!instId.equals(instrumentId))){
						addItem(instId);
					}
				}else{
					instId = application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
					if(instId != null) {
						if((instrumentId==null) || (!instId.equals(instrumentId))){
							// The "$" prefix sends the id into the forex branch of changeChart.
							addItem("$"+instId);
						}
					}	
				}
				
				return instId;
			}
			
			protected void doAfter(){
				try {
					String instId = get();
					if(instId == null) {
						application.showMessageDialog(application.getResourceStringParameter("CODE3_WARNING", e.getActionCommand()));
					}
				} catch (InterruptedException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				} catch (ExecutionException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				}finally{
					setCursor(Cursor.getDefaultCursor());
				}
			}
		};
		worker.executeEhanced(this);
	
	}
	
	
	
	
	
	/**
	 * Receives live price rows for the current instrument and appends each one as a quote whose
	 * open, high, low and close all equal the traded price. Only update(DataI, int) does work; the
	 * table update and insertRow do nothing.
	 */
	private class TradesListener implements UpdateListener {
		
		public boolean update(TableDataI data){return false;}

		public int update(DataI dataUpdate, int keyIndex){ 
			
			if(dataUpdate!=null){
		          
		          Number pzo = null;
		          Number qta = null;
		          Number time = null;
		          Number vol = null;
		          
		          // Forex rows carry the price in field 9 and the time in field 13 and have no
		          // quantity, so 0 is used. Stock rows give time, price and quantity in fields 2,
		          // 3 and 4. Volume is 0 in both cases.
		          if(isForex){
		        	  pzo = (Number)dataUpdate.getFieldValue(9);
		        	  qta = new Integer(0);
		        	  time = (Number)dataUpdate.getFieldValue(13);
		        	  vol = new Integer(0);
		          }else{
		        	  pzo = (Number)dataUpdate.getFieldValue(3);
		        	  qta = (Number)dataUpdate.getFieldValue(4);
		        	  time = (Number)dataUpdate.getFieldValue(2);
		        	  vol = new Integer(0);
		          }		    
		          
		          // Updates that lack a price or a time are dropped.
		          if((pzo!=null) && (time!=null)){
		        	  
		        	try {
						// The time is cast to Long, so it must arrive as a Long millisecond value.
						// It is formatted here and parsed again by helper.newQuote in the default
						// time zone.
						String date = iTtradingdateFormat.format(new Date((Long)time));
						int quantity = (qta!=null)?qta.intValue():0;
						int volume = (vol!=null)?vol.intValue():0;
						
						Quote newQuote = helper.newQuote(date, pzo.floatValue(), pzo.floatValue(), pzo.floatValue(), pzo.floatValue(),quantity,volume, TimeZone.getDefault());
						atc.addQuote(newQuote);
						
						
					} catch (ParseException e) {
						e.printStackTrace();
					}		    
		       }
		          
		    }
			// The return value is 0 for every update.
			return 0;
		}
		
		 public void insertRow(DataI data){}
		 
		/**
		 * The listener's validity follows the window's.
		 */
		public boolean isValidListener() {
			return isValidWindow();
		}

	}
	
	
	
	
	/**
	 * Callbacks from the chart. Template and workspace edits change the shared templates store and
	 * then write it out through application.writeIttradingInfo, and each returns true only when it
	 * acted. Loading events apply stored data back to the chart or window, and a frequency change
	 * triggers refreshChart.
	 */
	private class ITTradingChartListener implements ChartListener{

		
		private IttChart chart;
		
		public ITTradingChartListener(IttChart achart){
			chart = achart;
		}

		public boolean deleteTemplateEvent(int chartType, String templateName) {
			boolean flag = false;
			if(templateName!=null){
				templates.removeTemplate(templateName);
				writeXML();
				flag = true;
			}
			return flag;
		}

		public boolean deleteWorkspaceEvent(int chartType, String workspaceName) {
			boolean flag = false;
			if(workspaceName!=null){
				templates.removeWorkspace(workspaceName);
				writeXML();
				flag = true;
			}
			return flag;
		}

		public void endLoadingEvent(int chartType) {
		}

		public void frequencyChangedEvent(int chartType, int freq, String instrumentName,
				String market, String codeValue, int codeType) {
			// Storing the new frequency before refreshChart makes the reload, the delay check and
			// later saves all use it.
			frequency = freq;
			refreshChart();
		}

		public void frequencyChangedEvent(int chartType, int freq, String instrumentName,String market, String codeValue, int codeType, int value6, int value7) {
			
		}

		public void launchChart(int chartType, int freq, String instrumentName,String market, int codeType, String codeValue) {
		}

		public void launchHelpEvent(int chartType) {
		}

		public boolean loadTemplateEvent(int chartType, String templateName) {
			// An unknown name returns false and leaves the chart unchanged.
			HashMap template = (HashMap) templates.getTemplates().get(templateName);
			boolean flag = false;
			if(template!=null){
				atc.loadTemplate(template);
				flag = true;
			}
			return flag;
		}

		public boolean loadWorkspaceEvent(int chartType, String workspaceName) {
			// A stored workspace is an ITtradingInfo. The old subscription is dropped, and
			// startChart reloads instrument, frequency and layout on the calling thread.
			ITtradingInfo info = (ITtradingInfo) templates.getWorkspaces().get(workspaceName);
			boolean flag = false;
			if(info!=null){
				unsubscribeCurrent();
				startChart(info);
				flag = true;
			}
			return flag;
		}

		public boolean renameTemplateEvent(int chartType, String oldTemplateName,
				String newTemplateName) {
			boolean flag = false;
			if((oldTemplateName!=null) && (newTemplateName!=null)){
				templates.renameTemplate(oldTemplateName, newTemplateName);
				writeXML();
				flag = true;
			}
			return flag;
		}

		public boolean renameWorkspaceEvent(int chartType, String oldWorkspaceName,
				String newWorkspaceName) {
			boolean flag = false;
			if((oldWorkspaceName!=null) && (newWorkspaceName!=null)){
				templates.renameWorkspace(oldWorkspaceName, newWorkspaceName);
				writeXML();
				flag = true;
			}
			return flag;
		}

		public boolean saveTemplateEvent(int chartType, String templateName) {
			
			boolean flag = false;
			// Saving under an existing name replaces that entry. Nothing is stored when the chart
			// returns no template.
			HashMap template = atc.saveTemplate();
			List<String> namesList = templates.getTemplateNamesList();
			
			if((templateName!=null) && (template!=null)){
			
				if(namesList.contains(templateName)){
					templates.removeTemplate(templateName);
				}
				
				templates.addTemplate(templateName,template);
				writeXML();
				flag = true;
			}			
			
			return flag;
		}

		public boolean saveWorkspaceEvent(int chartType, String workspaceName,
				int frequency, String instrumentName, String market,
				String codeValue, int codeType) {
			
			boolean flag = false;
			HashMap workspace = atc.saveWorkspace();
			List<String> namesList = templates.getWorkspaceNamesList();
			
			if(workspaceName!=null){
				
				// The frequency passed in by the chart is saved here, not the field, while the
				// instrument id and forex flag come from the window's current state.
				ITtradingInfo info = new ITtradingInfo(workspace, frequency,instrumentId,isForex);
				
				if(namesList.contains(workspaceName)){
					templates.removeWorkspace(workspaceName);
				}
				
				templates.addWorkspace(workspaceName, info);
				writeXML();
				flag = true;
			}
			
			return flag;

		}

		public boolean setDefaultTemplateEvent(int chartType, String defaultTemplateName) {
			// Stores whatever name the chart sends, null included, and always reports success.
			templates.setDefaultTemplateName(defaultTemplateName);
			writeXML();
			return true;
		}

		public void startLoadingEvent(int chartType) {
		}
		
		private void writeXML(){
			application.writeIttradingInfo();
		}

		public void logMessageEvent(String chartType, String sMsg) {
			// Chart messages, and the errors below, are logged only when debug logging is on.
			if(LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this, "logMessageEvent: chartType= " + chartType + " , Msg= " +sMsg);
			}
		}

		public void logErrorEvent(String chartType, String sError) {
			if(LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this, "logErrorEvent: chartType= " + chartType + " , Error= " +sError);
			}
		}
	}


	/**
	 * Releases the chart when the window closes.
	 */
	public void onClose() {
		
		atc.disposeChart();
		
	}
	
}

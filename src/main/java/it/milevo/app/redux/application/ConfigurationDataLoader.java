/*
 * Reads and writes the application's XML configuration (data formats, table formats, window
 * layouts, watchlists, templates, hot keys, fonts and colors and other per-user settings), handing
 * each file to its own parser or writer class. Each constructor loads a property table into
 * cdmProperties and derives finalPath, the per-user root. Later calls read ConfigFolderPath and
 * DeskPath from that table on every call. Most loaders first try a client file named finalPath +
 * config folder + externalId + file name, and on failure use a bundled default or a new empty
 * object. A default is read as a plain file under the desk subfolder, or as a class-path resource
 * under "default/" when the desk is "default". Writers store only client files, and
 * writeFontsColors relies on the name recorded by a previous fonts load.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookFcTemplates;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.ConnectionSettings;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.ForexOrderEntryInfo;
import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.ITtradingTemplates;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.bean.InitializationInfo;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;
import it.milevo.app.redux.application.bean.OrdersHistoryTemplates;
import it.milevo.app.redux.application.bean.OrdersTemplates;
import it.milevo.app.redux.application.bean.PortfolioFilterCondition;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WatchlistTemplates;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.bean.WindowsInfo;
import it.milevo.app.redux.application.bean.xml.XMLBookFcTemplatesParser;
import it.milevo.app.redux.application.bean.xml.XMLConnectionSettingsParser;
import it.milevo.app.redux.application.bean.xml.XMLDatiMacroParser;
import it.milevo.app.redux.application.bean.xml.XMLFontsColorsParser;
import it.milevo.app.redux.application.bean.xml.XMLForexMonitorParser;
import it.milevo.app.redux.application.bean.xml.XMLForexWatchlistsParser;
import it.milevo.app.redux.application.bean.xml.XMLHotKeysParser;
import it.milevo.app.redux.application.bean.xml.XMLIWTickerMaxMinInstrParser;
import it.milevo.app.redux.application.bean.xml.XMLIWTickerMaxMinParser;
import it.milevo.app.redux.application.bean.xml.XMLIWTickerParser;
import it.milevo.app.redux.application.bean.xml.XMLIttradingInfoParser;
import it.milevo.app.redux.application.bean.xml.XMLOrdersBasketParser;
import it.milevo.app.redux.application.bean.xml.XMLOrdersHistoryTemplatesParser;
import it.milevo.app.redux.application.bean.xml.XMLOrdersTemplatesParser;
import it.milevo.app.redux.application.bean.xml.XMLPortfolioFilterConditionParser;
import it.milevo.app.redux.application.bean.xml.XMLStrategiesTemplatesParser;
import it.milevo.app.redux.application.bean.xml.XMLUserSettingsParser;
import it.milevo.app.redux.application.bean.xml.XMLWatchlistTemplatesParser;
import it.milevo.app.redux.application.bean.xml.XMLWatchlistsParser;
import it.milevo.app.redux.application.bean.xml.XMLWindowsInfoParser;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.XMLDataFormatParser;
import it.milevo.app.redux.misc.Properties;
import it.milevo.app.redux.misc.XMLObjectsFramework;
import it.milevo.app.redux.misc.XMLProperties;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.IWChartInfo;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.tableformat.XMLIWChartInfoParser;
import it.milevo.app.redux.table.tableformat.XMLTableFormatParser;
import it.milevo.app.redux.table.tableformat.XMLTableFormatWriter;
import it.milevo.util.logging.LoggingService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

public class ConfigurationDataLoader {
	
	////////////////////////////////////////////////////
	//Suffixes
	////////////////////////////////////////////////////
	protected static final String DATA_FORMAT_FILE_SUFFIX = "DF.xml";
	/**
	 * Appended to a table format id to name its file; client copies also put externalId in front,
	 * e.g. id "Main" gives MainTF.xml by default and <externalId>MainTF.xml for the client.
	 */
	protected static final String TABLE_FORMAT_FILE_SUFFIX = "TF.xml";
	
	////////////////////////////////////////////////////
	//Sintassi Tabelle Watchlist
	////////////////////////////////////////////////////
	
	protected static final String DEF_WL_COMPOSITION_FILE_NAME = "WatchlistWI.xml";
	/**
	 * Each default file name below serves two roles: it is the resource or desk file for the
	 * bundled default, and, with externalId in front, the name of the client copy.
	 */
	protected static final String DEF_WL_TEMPLATES_FILE_NAME = "WatchlistTemplates.xml";
	
	protected static final String DEF_BOOK_FC_TEMPLATES_FILE_NAME = "BookFcInfo.xml";
	protected static final String DEF_VERTICAL_MATRIX_FILE_NAME = "VerticalMatrix.xml";
	protected static final String DEF_STRATEGIES_TEMPLATES_FILE_NAME = "StategiesInfo.xml";
	
	protected static final String DEF_HOT_KEYS_FILE_NAME = "HotKeysInfo.xml";

	////////////////////////////////////////////////////
	//Path Configurations (Version and Final path)
	////////////////////////////////////////////////////
	protected Hashtable cdmProperties;
	/**
	 * Prefixed to every per-user client file name except ConnectionSettings.xml, which keeps
	 * client files of different ids apart inside the same config folder.
	 */
	protected String externalId;
	protected static final String DEF_CONNECTION_SETTINGS_FILE_NAME = "ConnectionSettings.xml";
	protected static final String DEF_USER_SETUP_FILE_NAME = "UserSetup.xml";
	/**
	 * Parsed by loadDataFormats before any data format document, either from the class path or
	 * from the config folder.
	 */
	protected static final String FIELDS_FILE_NAME = "IwMessage.xml";
	protected static final String DEF_ORDERS_BASKET_TEMPLATES_FILE_NAME = "OrdersBasket.xml";
	protected static final String DEF_ORDERS_TEMPLATES_FILE_NAME = "OrdersTemplates.xml";
	protected static final String DEF_ORDERS_HISTORY_TEMPLATES_FILE_NAME = "OrdersHistoryTemplates.xml";
	protected static final String DEF_PORTFOLIO_FILTER_FILE_NAME = "PortfolioFilter.xml";
	/**
	 * Always used with a language prefix and an underscore, e.g. language "IT" gives
	 * IT_IwTickerInfo.xml.
	 */
	protected static final String DEF_IWTICKER_FILE_NAME = "IwTickerInfo.xml";
	/**
	 * Language-prefixed like the ticker info file; it is read and written only as a client file,
	 * with no bundled default.
	 */
	protected static final String FILTER_IWTICKERMAXMIN_FILE_NAME = "IwTickerMaxMinFilter.xml";
	protected static final String FILTER_IWTICKERMAXMIN_INSTR_FILE_NAME = "IwTickerMaxMinInstrFilter.xml";
	//Forex
	protected static final String DEF_FOREX_WL_COMPOSITION_FILE_NAME = "ForexWatchlistWI.xml";
	/**
	 * Shared by writeForexOrderEntryInfo and loadForexOrderEntryInfo for the forex order entry
	 * settings.
	 */
	protected static final String DEF_FOREX_MONITOR_COMPOSITION_FILE_NAME = "ForexMonitorInfo.xml";
	
	//Ittrading
	protected static final String DEF_ITTRADING_TEMPLATES_FILE_NAME = "ItTradingInfo.xml";
	//Fonts and Colors file name, set by loadFontsColors / loadDefaultFontsColors
    protected String fontsColorsFileName;
    
	/**
	 * Set by both constructors from the os.name system property; it chooses the root folder used
	 * to build finalPath.
	 */
	protected boolean isWindowsOs = true;
	/**
	 * The constants from here to DESK_NAME_ID are keys looked up in cdmProperties.
	 */
	public static final String VERSION = "Version";
	public static final String FINALPATH = "FinalPath";
	public static final String CONFIG_FOLDER_PATH = "ConfigFolderPath";
	/**
	 * Its value is a whitespace-separated list of data format ids, which loadDataFormats splits
	 * into separate ids.
	 */
	public static final String DATA_FORMAT_IDS = "DataFormatIds";
	public static final String TABLE_FORMAT_IDS = "TableFormatIds";
	/**
	 * When its value is "default", loaders take defaults from class-path resources under
	 * "default/"; any other value names a subfolder of the config folder that is read from disk.
	 */
	public static final String DESK_NAME_ID = "DeskPath";
	/**
	 * Class-path resource read by loadDefaultWindowsInfo for the default window layout.
	 */
	public static final String DEFAULT_DESK_NAME = "IWbank.rdx";
	/**
	 * Appended to the redux.datiMacroXmlAddress system property; the ENG variant is chosen for any
	 * language other than "IT".
	 */
	public static final String DATI_MACRO_NANE = "iwbank_indici_macro.xml";
	public static final String DATI_MACRO_NANE_ENG = "iwbank_indici_macro_ENG.xml";
	/**
	 * Root of finalPath on Windows; elsewhere the user's home folder is used instead.
	 */
	public static final String WINDOWS_PATH = "C:\\";
	/**
	 * Per-user root ending with a separator, e.g. FinalPath "app" becomes C:\app\ on Windows or
	 * <user.home>/app/ elsewhere; the config folder path is appended to it for every client file.
	 */
	protected String finalPath = null;

	/**
	 * Default watchlist composition read by the last call to loadWatchlistsCompositions; it is
	 * reset to null and read again on each call.
	 */
	protected WatchlistsCompositions defaultWatchlistCompo;
	
	/**
	 * Loads the property table from a file path and builds finalPath from the FinalPath property;
	 * the language argument is not read here.
	 */
	public ConfigurationDataLoader(String cdmPropertiesPath, String externalId, String language){
		
		this.externalId = externalId;
		String os = System.getProperty("os.name");
		// Any os.name containing "Windows" counts as Windows.
		isWindowsOs = (os.indexOf("Windows") >= 0);
		try {
			// A failure while reading the properties is printed and not rethrown.
			cdmProperties = XMLProperties.getProperties(cdmPropertiesPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finalPath starts as the raw FinalPath property and is then wrapped in the OS-specific
		// root and a trailing separator.
		finalPath = (String)cdmProperties.get(ConfigurationDataLoader.FINALPATH);
		if(isWindowsOs)
			finalPath = ConfigurationDataLoader.WINDOWS_PATH + finalPath + File.separatorChar;
		else
			finalPath = System.getProperty("user.home") + File.separatorChar + finalPath + File.separatorChar;
	
	}
	
	/**
	 * Same result as the path constructor, but the property XML is read from a stream opened on
	 * the given URL.
	 */
	public ConfigurationDataLoader(URL url, String externalId, String language){
		
		try {
			this.externalId = externalId;
			String os = System.getProperty("os.name");
			isWindowsOs = (os.indexOf("Windows") >= 0);
			// The stream is opened here and closed right after the properties are parsed.
			InputStream input = url.openStream();
			try {
				cdmProperties = XMLProperties.getProperties(input);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finalPath = (String)cdmProperties.get(ConfigurationDataLoader.FINALPATH);
			if(isWindowsOs)
				finalPath = ConfigurationDataLoader.WINDOWS_PATH + finalPath + File.separatorChar;
			else
				finalPath = System.getProperty("user.home") + File.separatorChar + finalPath + File.separatorChar;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Fills a new Properties with the data formats listed under DataFormatIds, reading them from
	 * the class path when fromUrl is true or from the config folder otherwise.
	 */
	public Properties loadDataFormats(boolean fromUrl) throws Exception {
		

		Properties dataFormats = new Properties();
		return loadDataFormats(dataFormats, ConfigurationDataLoader.DATA_FORMAT_IDS, fromUrl);
	}
	
	/**
	 * Parses IwMessage.xml and every listed data format document into one XMLObjectsFramework,
	 * initialises it once, then reads each id back as a DataFormat. The given Properties is filled
	 * and returned, so a caller can pass another key as propertyName to load a different list into
	 * the same table.
	 */
	public Properties loadDataFormats(Properties dataFormats, String propertyName, boolean fromUrl) throws Exception {
		
		String configFolderPath = (String)cdmProperties.get(
				ConfigurationDataLoader.CONFIG_FOLDER_PATH);
		String dataFormatIds = (String)cdmProperties.get(propertyName);
		// Default StringTokenizer delimiters are spaces, tabs and line breaks, e.g. "Quote Trade"
		// yields the ids Quote and Trade.
		StringTokenizer stId = new StringTokenizer(dataFormatIds);
		int dataFormatCount = stId.countTokens();
		// Ids are copied into an array first, since they are needed again when reading objects
		// back after init.
		String[] ids = new String[dataFormatCount];
		
		for (int i = 0; i < dataFormatCount; i++) {
			ids[i] = (String)stId.nextElement();
		}
		//Parsing the DataFormats Documents		
		XMLObjectsFramework framework = new XMLObjectsFramework();
		
		if (fromUrl) {
			// IwMessage.xml is always parsed first, before any data format document.
			URL url = this.getClass().getClassLoader().getResource(FIELDS_FILE_NAME);
			InputStream input = url.openStream();
			framework.parseDocument(input);
		} else {
			String iwMessagePath = configFolderPath + FIELDS_FILE_NAME;
			framework.parseDocument(iwMessagePath);			
		}
		
		for (int i = 0; i < dataFormatCount; i++) {

			if (fromUrl) {
			
				// Each id names its own resource, e.g. Quote gives QuoteDF.xml.
				URL url = this.getClass().getClassLoader().getResource(ids[i] + ConfigurationDataLoader.DATA_FORMAT_FILE_SUFFIX);
				
				framework.parseDocument(url.openStream());
			} else {
				
				// In file mode the config folder path is put directly in front of the file name,
				// so it must end with a separator.
				framework.parseDocument(configFolderPath + ids[i] + ConfigurationDataLoader.DATA_FORMAT_FILE_SUFFIX);
			}
		}
		// init is called once, after every document has been parsed and before any object is read
		// back by id.
		framework.init();
		//Storing DataFormats
		for (int i = 0; i < dataFormatCount; i++) {
			System.out.println("Load data format [" + i + "]---> " + ids[i] );
			// The framework object is looked up by the same id that named its file.
			DataFormat dataFormat = (DataFormat)framework.getObject(ids[i]);
			if(LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, dataFormat.toString());
			// Stored under the text of its nid rather than under the file id.
			dataFormats.setProperty(dataFormat.getNid().toString(), dataFormat);
		}
		
		return dataFormats;
	}

	/**
	 * Parses a single <id>DF.xml from the class path with XMLDataFormatParser, without
	 * IwMessage.xml or the shared framework used by loadDataFormats.
	 */
	public DataFormat loadDataFormat(String dataFormatId) throws Exception {
		
		String dateFormatFileName = dataFormatId + ConfigurationDataLoader.DATA_FORMAT_FILE_SUFFIX;
		DataFormat dataFormat = null;
		
		URL url = this.getClass().getClassLoader().getResource(dateFormatFileName);
		
		dataFormat = XMLDataFormatParser.parse(url.openStream());	
		
		return dataFormat;
	}
	
	/**
	 * Reads the macro data XML from the address held in the redux.datiMacroXmlAddress system
	 * property plus a language-specific file name.
	 */
	public DatiMacroAreaAll loadDatiMacroAreaAll(String language) throws Exception {
		
		String xmlAddress = System.getProperties().getProperty("redux.datiMacroXmlAddress");
		URL url = null;
		// The comparison is case-sensitive, so "it" or "EN" both select the ENG file.
		if (language.equals("IT") ) {
			url = new URL(xmlAddress + ConfigurationDataLoader.DATI_MACRO_NANE );
		} else {
			url = new URL(xmlAddress + ConfigurationDataLoader.DATI_MACRO_NANE_ENG );			
		}
		DatiMacroAreaAll datiMacro = null;
		if(url != null){
			datiMacro = XMLDatiMacroParser.parse(url.openStream());	
		}
		return datiMacro;
	}
	
	/**
	 * Loads the default table format for the id, then overlays the client copy written by
	 * writeTableFormat, but only when that copy's version matches the default's.
	 */
	public TableFormat loadTableFormat(String tableFormatId) throws SAXException, IOException {
		
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		// Keeps the unmodified config folder for the client path, because configFolderPath is
		// rewritten below to point at the desk.
		String clientFolderPath = configFolderPath;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
		{
			// A named desk reads its default from <configFolder><desk>\ on disk.
			configFolderPath = configFolderPath + deskName + "\\";
		}
		else{
			loadFileforName = false;
			// The "default" desk reads the class-path resource default/<id>TF.xml instead of a
			// disk file.
			configFolderPath = deskName + "/";
		}

		
		// Client copy, e.g. finalPath + configFolder + externalId + "Main" + "TF.xml"; it lives in
		// the config folder itself, not in the desk subfolder.
		String clientTableFormatName = finalPath + clientFolderPath + externalId + tableFormatId + TABLE_FORMAT_FILE_SUFFIX;
		String tableFormatFileName = configFolderPath + tableFormatId + TABLE_FORMAT_FILE_SUFFIX;
			
			TableFormat tableFormat = null;
			if (loadFileforName)
				tableFormat = XMLTableFormatParser.parse(tableFormatFileName);
			else
			{
				URL url = this.getClass().getClassLoader().getResource(tableFormatFileName);
				tableFormat = XMLTableFormatParser.parse(url.openStream());
			}
			ClientTableFormat clientTF = null;
			// A missing or unreadable client file is not an error; the default format is then
			// returned unchanged.
			try {
				clientTF = XMLTableFormatWriter.parse(clientTableFormatName);
			} catch (Exception e) {
				clientTF = null;
			}
			// client customizations are applied only when saved for the same table format version
			if(clientTF != null && clientTF.getVersion().equals(tableFormat.getVersion()))
			{
				// The freeze column is taken from the client copy separately, before the remaining
				// client settings are merged in.
				tableFormat.setFreezeColumn(clientTF.getFreezeColumn());
				tableFormat.merge(clientTF);
				
			}
			
		return tableFormat;
	}

	/**
	 * Same default lookup as loadTableFormat, but the client copy is never read, so client
	 * customisations are ignored.
	 */
	public TableFormat loadDefaultTableFormat(String tableFormatId) throws SAXException, IOException {
		
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
		{
			configFolderPath = configFolderPath + deskName + "\\";
		}
			
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String tableFormatFileName = configFolderPath + tableFormatId + TABLE_FORMAT_FILE_SUFFIX;
			
		TableFormat tableFormat = null;
		if (loadFileforName)
			tableFormat = XMLTableFormatParser.parse(tableFormatFileName);
		else
		{
			URL url = this.getClass().getClassLoader().getResource(tableFormatFileName);
			tableFormat = XMLTableFormatParser.parse(url.openStream());
		}
		return tableFormat;
	}

	/**
	 * Reads a window layout from the class-path resource at path, passing the Version property to
	 * the parser; when no such resource exists an empty WindowsInfo is returned instead of null.
	 */
	public WindowsInfo loadDefaultWLWindowsInfo(String path) throws Exception {
		
		
		URL url = this.getClass().getClassLoader().getResource(path);
		WindowsInfo windowsInfo = null;
		if(url != null){
			String version = (String)cdmProperties.get(ConfigurationDataLoader.VERSION);
			windowsInfo = XMLWindowsInfoParser.parse(url.openStream(), version);	
		}else{
			windowsInfo = new WindowsInfo();
		}

		return windowsInfo;
	}
	/**
	 * Same as loadDefaultWLWindowsInfo, for the fixed DEFAULT_DESK_NAME resource.
	 */
	public WindowsInfo loadDefaultWindowsInfo() throws Exception {
		
		
		URL url = this.getClass().getClassLoader().getResource(ConfigurationDataLoader.DEFAULT_DESK_NAME);
		WindowsInfo windowsInfo = null;
		if(url != null){
			String version = (String)cdmProperties.get(ConfigurationDataLoader.VERSION);
			windowsInfo = XMLWindowsInfoParser.parse(url.openStream(), version);	
		}else{
			windowsInfo = new WindowsInfo();
		}

		return windowsInfo;
	}
	
	/**
	 * Reads the desk's own layout file, as loadWindowsInfo with no file.
	 */
	public WindowsInfo loadWindowsInfo() throws Exception {
		
		return loadWindowsInfo(null);
	
	}
	
	
	/**
	 * With a null file the layout path is <configFolder><desk>\<desk>.xml, without the finalPath
	 * prefix; a given file is read from its absolute path.
	 */
	public WindowsInfo loadWindowsInfo(File file) throws Exception {
		String fileName = null;
		if(file == null){
			String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
			
			String deskName = (String)cdmProperties.get(DESK_NAME_ID);
			// On the "default" desk no file name is built, so the method returns an empty
			// WindowsInfo.
			if(!deskName.equals("default"))
				fileName = configFolderPath + deskName + "\\" + deskName + ".xml";
		}else
			fileName = file.getAbsolutePath();
		
		
		WindowsInfo windowsInfo = null;
		if(fileName != null){
			String version = (String)cdmProperties.get(VERSION);
			// The Version property goes to the parser with the file name.
			windowsInfo = XMLWindowsInfoParser.parse(fileName, version);	
		}else{
			windowsInfo = new WindowsInfo();
		}

		return windowsInfo;
	}

	/**
	 * Folder holding the client files: finalPath followed by ConfigFolderPath.
	 */
	public String getClientFinalPath() {
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		return finalPath + configFolderPath;
	}
	
/**
 * Reads <externalId>Initialization.xml from the client folder; any failure, including a missing
 * file, returns null rather than throwing.
 */
public InitializationInfo loadInitializationInfo() throws Exception {
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String initializationFileName = finalPath + configFolderPath + externalId + "Initialization.xml";
		InitializationInfo info = null;
		try {
			info = XMLWindowsInfoParser.parseInitialization(initializationFileName);
			return info;
		} catch (Exception e) {
			return null;
		}
	}
	
	public void writeInitializationInfo(InitializationInfo info) {
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String initializationFileName = finalPath + configFolderPath + externalId + "Initialization.xml";
		// Creates the client folder chain before writing, so the first write on a new machine has
		// a folder to go into.
		new java.io.File(initializationFileName).getParentFile().mkdirs();
		XMLWindowsInfoParser.writeInitializationInfo(initializationFileName, info);
	}
	
	/**
	 * Reads <externalId>IWChartInfo.xml from the client folder; any failure returns null.
	 */
	public IWChartInfo loadIWChartInfo() throws Exception {
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String initializationFileName = finalPath + configFolderPath + externalId + "IWChartInfo.xml";
		IWChartInfo info = null;
		try {
			info = XMLIWChartInfoParser.parseIWChartInfo(initializationFileName);
			return info;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public void writeIWChartInfo(IWChartInfo info) {
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String iwChartInfoFileName = finalPath + configFolderPath + externalId + "IWChartInfo.xml";
		// Same folder creation as writeInitializationInfo, for the chart info file.
		new java.io.File(iwChartInfoFileName).getParentFile().mkdirs();
		XMLIWChartInfoParser.writeIWChartInfo(iwChartInfoFileName, info);
	}
	
	/**
	 * Writes the client composition that loadWatchlistsCompositions reads first; the client folder
	 * is passed alongside the full file name.
	 */
	public void writeWatchlistsCompositions(WatchlistsCompositions wlc){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientWatchlistCompoName = finalPath + configFolderPath + externalId + DEF_WL_COMPOSITION_FILE_NAME;
		XMLWatchlistsParser.writeWatchlistComposition(finalPath + configFolderPath,
				clientWatchlistCompoName, wlc);
	}
	
	/**
	 * Writes the client forex composition read first by loadForexWatchlistComposition.
	 */
	public void writeForexWatchlistComposition(ForexWatchlistComposition fwlc) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientForexWatchlistCompoName = finalPath + configFolderPath + externalId + DEF_FOREX_WL_COMPOSITION_FILE_NAME; 
		XMLForexWatchlistsParser.writeForexWatchlistComposition(finalPath + configFolderPath,
				clientForexWatchlistCompoName, fwlc);
		
	}
	
	/**
	 * Reads the client composition and the default one (desk file, or class-path resource on the
	 * "default" desk), then upgrades the client copy when its version is lower. Examples: client
	 * 1.0 with default 2.0 drops the table graphics; client 2.0 with default 2.1 merges the
	 * defaults; equal versions return the client copy unchanged. With no client file the default
	 * object itself is returned after the same step with version 0.0.
	 */
	public WatchlistsCompositions loadWatchlistsCompositions(NumberFormat numberFormat){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String compositionFileName = DEF_WL_COMPOSITION_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
			

		
		String clientWatchlistCompoName = finalPath + clientFolderPath + externalId + compositionFileName;
		String watchlistCompoName = configFolderPath + compositionFileName;
		
		WatchlistsCompositions wlc = null;
		
		// A null result means there is no client composition; its version then counts as 0.0.
		wlc = XMLWatchlistsParser.parse(clientWatchlistCompoName,numberFormat);				
		double ver = 0.0;
		
		if(wlc != null)
		{
			String version = wlc.getVersion();
			// Versions are compared as numbers, e.g. "2.1" becomes 2.1.
			ver = Double.parseDouble(version);
		}		
		defaultWatchlistCompo = null;
		if(loadFileforName){
			defaultWatchlistCompo = XMLWatchlistsParser.parse(watchlistCompoName,numberFormat);
		}
		else{

			URL url = this.getClass().getClassLoader().getResource(watchlistCompoName);
            try {
				defaultWatchlistCompo = XMLWatchlistsParser.parse(url.openStream(),numberFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		
		// The default's version is the target every client copy is raised to.
		double defVer = Double.parseDouble(defaultWatchlistCompo.getVersion());
		if(LoggingService.getDefaultLogger().isLoggingInfo())

			LoggingService.getDefaultLogger().logInfo(this,"WL defVer ---> " + defVer + " ver ---> " + ver);
		
		if(wlc == null)
			wlc = defaultWatchlistCompo;
		// upgrading to default version 2.0 drops the table graphics; later versions merge the defaults
		if(ver < defVer && defVer == 2.0)
		{
			// Raising the version here means a saved copy passes the check on its next load.
			wlc.removeAllWLTableGraphics();
			wlc.setVersion(defaultWatchlistCompo.getVersion());
		}
		else if(ver < defVer)
		{
			// Merging takes the default entries into the client copy, which remains the returned
			// object.
			wlc.merge(defaultWatchlistCompo);	
			wlc.setVersion(defaultWatchlistCompo.getVersion());
		}

		
		return wlc;
	}

	/**
	 * Returns only the client composition, or null when the parser finds none; no default is read
	 * and no version upgrade is applied.
	 */
	public WatchlistsCompositions loadClientWatchlistsCompositions(NumberFormat numberFormat){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String compositionFileName = DEF_WL_COMPOSITION_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
			

		
		String clientWatchlistCompoName = finalPath + clientFolderPath + externalId + compositionFileName;
		String watchlistCompoName = configFolderPath + compositionFileName;
		
		WatchlistsCompositions wlc = null;
		
		wlc = XMLWatchlistsParser.parse(clientWatchlistCompoName,numberFormat);				
		double ver = 0.0;
		
		if(wlc != null)
		{
			String version = wlc.getVersion();
			ver = Double.parseDouble(version);
		}		
		
		return wlc;
	}
	
	/**
	 * Client file first; an exception or a null result falls back to the class-path resource under
	 * the desk folder, for named desks as well as for "default".
	 */
	public ForexWatchlistComposition 
			loadForexWatchlistComposition(NumberFormat numberFormat) {
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String compositionFileName = DEF_FOREX_WL_COMPOSITION_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			configFolderPath = deskName + "/";
		}
			

		
		String clientForexWatchlistCompoName = finalPath + clientFolderPath + externalId + compositionFileName;
		String forexWatchlistCompoName = configFolderPath + compositionFileName;
		ForexWatchlistComposition fwlc = null;
		
		try {
			fwlc = XMLForexWatchlistsParser.parse(clientForexWatchlistCompoName, numberFormat);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientForexWatchlistCompoName);
			fwlc = null;
		}
		
		if (fwlc == null) {
			URL url = this.getClass().getClassLoader().getResource(forexWatchlistCompoName);
            try {
            	fwlc = XMLForexWatchlistsParser.parse(url.openStream(),numberFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return fwlc;
	}
	
	/**
	 * Writes the client forex monitor file read first by loadForexOrderEntryInfo.
	 */
	public void writeForexOrderEntryInfo(ForexOrderEntryInfo foei) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientForexMonitorCompoName = finalPath + configFolderPath + externalId + DEF_FOREX_MONITOR_COMPOSITION_FILE_NAME; 
		XMLForexMonitorParser.writeForexOrderEntryInfo(finalPath + configFolderPath,
				clientForexMonitorCompoName, foei);
	}
	
	/**
	 * Client file first, then the class-path resource under the desk folder, as in
	 * loadForexWatchlistComposition.
	 */
	public ForexOrderEntryInfo loadForexOrderEntryInfo() {
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String compositionFileName = DEF_FOREX_MONITOR_COMPOSITION_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			configFolderPath = deskName + "/";
		}
		
		String clientForexMonitorCompoName = finalPath + clientFolderPath + externalId + compositionFileName;
		String forexMonitorCompoName = configFolderPath + compositionFileName;
		ForexOrderEntryInfo foei = null;
		
		try {
			foei = XMLForexMonitorParser.parse(clientForexMonitorCompoName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientForexMonitorCompoName);
			foei = null;
		}
		
		if (foei == null) { 
			URL url = this.getClass().getClassLoader().getResource(forexMonitorCompoName);
            try {
            	foei = XMLForexMonitorParser.parse(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return foei;
	}
	
	/**
	 * Parses a composition from a user-chosen file; a null file gives null, and no version check
	 * or merge is applied to the result.
	 */
	public WatchlistsCompositions importWatchlistComposition(File file, NumberFormat numberFormat) 
																	throws Exception{
		WatchlistsCompositions wlc = null;
		if(file != null){
			String fileName = file.getAbsolutePath();	
			if(fileName != null){
				String version = (String)cdmProperties.get(VERSION);
				wlc = XMLWatchlistsParser.parse(fileName, numberFormat);
			}
		}
		return wlc;
		
		
	}

	/**
	 * Writes the composition to a chosen file; a null file writes nothing.
	 */
	public void exportWatchlistCompositions(File file, WatchlistsCompositions wlc) throws Exception{

		if(file != null){
			String fileName = file.getAbsolutePath();	
			if(fileName != null){
				XMLWatchlistsParser.exportWatchlistComposition(fileName, wlc);
			}
		}
	}

	/**
	 * Reads only the client VerticalMatrix file, through the book templates parser with its
	 * boolean flag set to true; any failure returns null and no default is consulted.
	 */
	public BookVerticalInfo loadBookVerticalInfo(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_VERTICAL_MATRIX_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		
		String clientFileName = finalPath + clientFolderPath + externalId + templatesFileName;
		String verticalMatrixName = configFolderPath + templatesFileName;
		
		BookVerticalInfo bvi = null;
		try {
			bvi = XMLBookFcTemplatesParser.parse(clientFileName, true);
		} catch (Exception e) {
			bvi = null;
		}
		
		return bvi;
	
	}
	/**
	 * Writes the client VerticalMatrix file read by loadBookVerticalInfo; the folder argument is
	 * the bare ConfigFolderPath.
	 */
	public void writeBookVerticalInfo(BookVerticalInfo bookVerticalInfo){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFileName = finalPath + configFolderPath + externalId + DEF_VERTICAL_MATRIX_FILE_NAME;
		XMLBookFcTemplatesParser.writeBookVerticalInfo(configFolderPath, clientFileName, bookVerticalInfo);
	}
	/**
	 * Writes the client book templates file read first by loadBookFCInfo.
	 */
	public void writeBookFCInfo(BookFcTemplates bfct){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientBookFcInfoName = finalPath + configFolderPath + externalId + DEF_BOOK_FC_TEMPLATES_FILE_NAME;
		XMLBookFcTemplatesParser.writeBookFcTemplates(finalPath + configFolderPath,
				clientBookFcInfoName, bfct);
		
	}
	
	/**
	 * Client book templates first, then the class-path resource under the desk folder when the
	 * client file is missing or fails to parse.
	 */
	public BookFcTemplates loadBookFCInfo(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_BOOK_FC_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		
		String clientBookFcTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;
		String bookFcTemplatesName = configFolderPath + templatesFileName;
		
		BookFcTemplates bfct = null;
		try {
			bfct = XMLBookFcTemplatesParser.parse(clientBookFcTemplatesName);
		} catch (Exception e) {
			bfct = null;
		}
		
		if (bfct == null) { 
			URL url = this.getClass().getClassLoader().getResource(bookFcTemplatesName);
            try {
            	bfct = XMLBookFcTemplatesParser.parse(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		return bfct;
	}
	
	/**
	 * Writes the client watchlist templates file read first by loadWatchlistTemplates.
	 */
	public void writeWatchlistTemplates(WatchlistTemplates wlt){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientWlTemplatesFileName = finalPath + configFolderPath + externalId + DEF_WL_TEMPLATES_FILE_NAME;
		XMLWatchlistTemplatesParser.writeWatchlistTemplates(finalPath + configFolderPath,
				clientWlTemplatesFileName, wlt);		
	}
	
	/**
	 * Client templates first; on failure the class-path resource under the desk folder is parsed,
	 * and a failure there leaves null.
	 */
	public WatchlistTemplates loadWatchlistTemplates(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_WL_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		String clientWlTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;
		String wlTemplatesName = configFolderPath + templatesFileName;
		
		WatchlistTemplates wlt = null;
		try {
			wlt = XMLWatchlistTemplatesParser.parse(clientWlTemplatesName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientWlTemplatesName);
			wlt = null;
		}
		
		if (wlt == null) { 
			URL url = this.getClass().getClassLoader().getResource(wlTemplatesName);
			try {
				wlt = XMLWatchlistTemplatesParser.parse(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return wlt;
	}
	
	/**
	 * Client ticker file name includes the language, e.g. externalId "u1" and language "IT" give
	 * u1IT_IwTickerInfo.xml in the client folder.
	 */
	public void writeIWTickerInfos(IWTickerInfo[] iwt, String language) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIWTickerInfosName = finalPath + configFolderPath + externalId
				+ language + "_" +  DEF_IWTICKER_FILE_NAME; 
		XMLIWTickerParser.writeIWTickerInfo(finalPath + configFolderPath,
				clientIWTickerInfosName, iwt);
		
	}
	/**
	 * Writes the language-specific max/min filter; the folder argument is the bare
	 * ConfigFolderPath.
	 */
	public void writeIwTickerMaxMinFilter(String[] iwt, String language) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIWTickerInfosName = finalPath + configFolderPath + externalId
				+ language + "_" +  FILTER_IWTICKERMAXMIN_FILE_NAME; 
		XMLIWTickerMaxMinParser.writeIWTickerMaxMiknFilter(configFolderPath,
				clientIWTickerInfosName, iwt);
		
	}
	/**
	 * Reads the same client file written by writeIwTickerMaxMinFilter and returns the parser's
	 * result as is, with no default.
	 */
	public String[] loadIwTickerMaxMinFilter(String language) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIWTickerInfosName = finalPath + configFolderPath + externalId
				+ language + "_" +  FILTER_IWTICKERMAXMIN_FILE_NAME; 
		return XMLIWTickerMaxMinParser.parse(clientIWTickerInfosName);
		
	}
	
	/**
	 * Writes the language-specific instrument filter, named the same way as the max/min filter.
	 */
	public void writeIwTickerMaxMinInstrFilter(TickerMaxMinInstrFilterConfig filterConfig , String language) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIWTickerInfosName = finalPath + configFolderPath + externalId
				+ language + "_" +  FILTER_IWTICKERMAXMIN_INSTR_FILE_NAME; 
		XMLIWTickerMaxMinInstrParser.writeIWTickerMaxMinInstrFilter(configFolderPath,
				clientIWTickerInfosName, filterConfig);
		
	}
	
	/**
	 * Reads the client instrument filter only, returning the parser's array unchanged.
	 */
	public Object[] loadIwTickerMaxMinInstrFilter(String language) {
		String configFolderPath = (String) cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIWTickerInfosName = finalPath + configFolderPath + externalId
				+ language + "_" +  FILTER_IWTICKERMAXMIN_INSTR_FILE_NAME; 
		return XMLIWTickerMaxMinInstrParser.parse(clientIWTickerInfosName);
		
	}
	
	/**
	 * Client ticker infos for the language first; on failure the class-path resource <desk
	 * folder><language>_IwTickerInfo.xml is parsed instead.
	 */
	public IWTickerInfo[] loadIWTickerInfos(String language){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String IWTickerInfoFileName = language + "_" + DEF_IWTICKER_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
			

		
		String clientIWTickerInfosName = finalPath + clientFolderPath + externalId + IWTickerInfoFileName;
		String iwTickerInfosName = configFolderPath + IWTickerInfoFileName;
		
		IWTickerInfo[] iWTickerInfo = null;
		
		try {
			iWTickerInfo = XMLIWTickerParser.parse(clientIWTickerInfosName);
		} catch (Exception e1) {
			System.out.println("File NOT FOUND = " + clientIWTickerInfosName);
			e1.printStackTrace();
			iWTickerInfo = null;
		}
		
		if (iWTickerInfo==null) { 
			URL url = this.getClass().getClassLoader().getResource(iwTickerInfosName);
            try {
            	iWTickerInfo = XMLIWTickerParser.parse(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return iWTickerInfo;
	}
	
	/**
	 * Reads only the class-path ticker defaults for the language, never the client file; on
	 * failure the result stays null.
	 */
	public IWTickerInfo[] loadDefaultIWTickerInfos(String language){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String IWTickerInfoFileName = language + "_" + DEF_IWTICKER_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		
		String iwTickerInfosName = configFolderPath + IWTickerInfoFileName;
		
		IWTickerInfo[] iWTickerInfo = null;
		
		URL url = this.getClass().getClassLoader().getResource(iwTickerInfosName);
		try {
			iWTickerInfo = XMLIWTickerParser.parse(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iWTickerInfo;
	}
	
	/**
	 * Writes the client hot keys file read by loadHotKeysInfos.
	 */
	public void writeHotKeysInfos(HotKeysInfos hk){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientHotKeysInfosName = finalPath + configFolderPath + externalId + DEF_HOT_KEYS_FILE_NAME;
		XMLHotKeysParser.writeHotKeysInfos(finalPath + configFolderPath,
				clientHotKeysInfosName, hk);
		
	}
	
	/**
	 * Reads the client hot keys file; a missing or unreadable file yields a new empty
	 * HotKeysInfos, so the result is never null.
	 */
	public HotKeysInfos loadHotKeysInfos(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String hotKeysInfoFileName = DEF_HOT_KEYS_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientHotKeysInfoName = finalPath + clientFolderPath + externalId + hotKeysInfoFileName;
				
		HotKeysInfos hotKeysInfo = null;
		try {
			hotKeysInfo = XMLHotKeysParser.parse(clientHotKeysInfoName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientHotKeysInfoName);
			e.printStackTrace();
			hotKeysInfo = null;
		}
		
		if (hotKeysInfo == null) { 
			hotKeysInfo = new HotKeysInfos();
		}
				
		return hotKeysInfo;
	}
	
	/**
	 * Writes the client strategies file read by loadStrategiesTemplates.
	 */
	public void writeStrategiesTemplates(StrategiesTemplates st){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientStrategiesTemplatesName = finalPath + configFolderPath + externalId + DEF_STRATEGIES_TEMPLATES_FILE_NAME;
		XMLStrategiesTemplatesParser.writeStartegiesTemplates(finalPath + configFolderPath,
				clientStrategiesTemplatesName, st);
		
	}
	
	/**
	 * Reads the client strategies file; on failure an empty StrategiesTemplates is returned, never
	 * null.
	 */
	public StrategiesTemplates loadStrategiesTemplates(){

		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_STRATEGIES_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientStrategiesTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;

		StrategiesTemplates st = null;
		try {
			st = XMLStrategiesTemplatesParser.parse(clientStrategiesTemplatesName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientStrategiesTemplatesName);
			st = null;
		}
		
		if (st == null){
			st = new StrategiesTemplates();
		}
		
		return st;
	}
	
	/**
	 * Writes the client order basket file read by loadOrdersBasketTemplates.
	 */
	public void writeOrdersBasketTemplates(OrdersBasketTemplates ordersBasketTemplates){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientOrdersBasketTemplatesName = finalPath + configFolderPath + externalId + DEF_ORDERS_BASKET_TEMPLATES_FILE_NAME;
		XMLOrdersBasketParser.writeOrdersBaskets(finalPath + configFolderPath,
				clientOrdersBasketTemplatesName, ordersBasketTemplates);
		
	}
	
	/**
	 * Reads the client order basket file; on failure an empty OrdersBasketTemplates is returned,
	 * never null.
	 */
	public OrdersBasketTemplates loadOrdersBasketTemplates(){

		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_ORDERS_BASKET_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientOrdersBasketTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;

		OrdersBasketTemplates ordersBasketTemplates = null;
		try {
			ordersBasketTemplates = XMLOrdersBasketParser.parse(clientOrdersBasketTemplatesName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientOrdersBasketTemplatesName);
			ordersBasketTemplates = null;
		}

		if (ordersBasketTemplates == null){
			ordersBasketTemplates = new OrdersBasketTemplates();
		}
		
		return ordersBasketTemplates;
	}
	
	/**
	 * Writes the client order templates file read by loadOrdersTemplates.
	 */
	public void writeOrdersTemplates(OrdersTemplates ordersTemplates){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientOrdersTemplatesName = finalPath + configFolderPath + externalId + DEF_ORDERS_TEMPLATES_FILE_NAME; 
		XMLOrdersTemplatesParser.writeOrdersTemplates(finalPath + configFolderPath,
				clientOrdersTemplatesName, ordersTemplates);		
	}
	
	/**
	 * Reads the client order templates; on failure an empty OrdersTemplates is returned, never
	 * null.
	 */
	public OrdersTemplates loadOrdersTemplates(){

		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_ORDERS_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientOrdersTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;

		OrdersTemplates ordersTemplates = null;
		try {
			ordersTemplates = XMLOrdersTemplatesParser.parse(clientOrdersTemplatesName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientOrdersTemplatesName);
			ordersTemplates = null;
		}

		if (ordersTemplates == null){
			ordersTemplates = new OrdersTemplates();
		}
		
		return ordersTemplates;
	}
	
	/**
	 * Writes the client order history templates read by loadOrdersHistoryTemplates.
	 */
	public void writeOrdersHistoryTemplates(OrdersHistoryTemplates ordersHistoryTemplates){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientOrdersTemplatesName = finalPath + configFolderPath + externalId + DEF_ORDERS_HISTORY_TEMPLATES_FILE_NAME; 
		XMLOrdersHistoryTemplatesParser.writeOrdersHistoryTemplates(finalPath + configFolderPath,
				clientOrdersTemplatesName, ordersHistoryTemplates);		
	}
	
	/**
	 * Reads the client order history templates; on failure an empty OrdersHistoryTemplates is
	 * returned, never null.
	 */
	public OrdersHistoryTemplates loadOrdersHistoryTemplates(){

		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_ORDERS_HISTORY_TEMPLATES_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientOrdersTemplatesName = finalPath + clientFolderPath + externalId + templatesFileName;

		OrdersHistoryTemplates ordersHTemplates = null;
		try {
			ordersHTemplates = XMLOrdersHistoryTemplatesParser.parse(clientOrdersTemplatesName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientOrdersTemplatesName);
			ordersHTemplates = null;
		}

		if (ordersHTemplates == null){
			ordersHTemplates = new OrdersHistoryTemplates();
		}
		
		return ordersHTemplates;
	}
	
	
	/**
	 * A null array writes nothing, so an earlier client file stays as it was.
	 */
	public void writeUserPortfolioFilter(PortfolioFilterCondition[] pfcArray){
		if(pfcArray != null){
			String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
			String clientPortfolioFilterConditionName = finalPath + configFolderPath + externalId + DEF_PORTFOLIO_FILTER_FILE_NAME; 
			XMLPortfolioFilterConditionParser.writePortfolioFilterCondition(finalPath + configFolderPath,
					clientPortfolioFilterConditionName, pfcArray);		
		}
	}
	
	/**
	 * Reads the client portfolio filters; on failure a zero-length array is returned, never null.
	 */
	public PortfolioFilterCondition[] loadUserPortfolioFilter(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String templatesFileName = DEF_PORTFOLIO_FILTER_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}

		String clientPortfolioFilterConditionName = finalPath + clientFolderPath + externalId + templatesFileName;

		PortfolioFilterCondition[] pfcArray = null;
		try {
			pfcArray = XMLPortfolioFilterConditionParser.parse(clientPortfolioFilterConditionName);
		} catch (Exception e) {
			System.out.println("File NOT FOUND = " + clientPortfolioFilterConditionName);
			pfcArray = null;
		}
		
		if (pfcArray == null){
			pfcArray = new PortfolioFilterCondition[0];
		}
		
		return pfcArray;
	}
	
	/**
	 * Writes the client trading templates file read by loadIttradingInfo.
	 */
	public void writeIttradingInfo(ITtradingTemplates template){
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientIttradingInfoName = finalPath + configFolderPath + externalId + DEF_ITTRADING_TEMPLATES_FILE_NAME; 
		XMLIttradingInfoParser.writeIttradingTemplates(finalPath + configFolderPath,
				clientIttradingInfoName, template);	
	}
	
	/**
	 * Reads only the client trading templates; on failure a new empty ITtradingTemplates is
	 * returned, never null.
	 */
	public ITtradingTemplates loadIttradingInfo(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String initializationFileName = finalPath + configFolderPath + externalId + DEF_ITTRADING_TEMPLATES_FILE_NAME;
		ITtradingTemplates info = null;
		try {
			info = XMLIttradingInfoParser.parse(initializationFileName);
		} catch (Exception e) {
			info = null;
		}
		
		if (info == null) {
			info = new ITtradingTemplates();
		}
		
		return info;
	}
	
	/**
	 * The file name has no externalId prefix, so every id that uses this config folder shares one
	 * connection settings file.
	 */
	public void writeConnectionSettings(ConnectionSettings proxySettings){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String connectionSettingsFileName = finalPath + configFolderPath + DEF_CONNECTION_SETTINGS_FILE_NAME;
		XMLConnectionSettingsParser.writeConnectionSettings(connectionSettingsFileName, proxySettings);
	}
	
	/**
	 * Reads the shared connection settings and returns the parser's result as is, with no
	 * fallback.
	 */
	public ConnectionSettings loadConnectionSettings(){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String connectionSettingsFileName = finalPath + configFolderPath + DEF_CONNECTION_SETTINGS_FILE_NAME;
		ConnectionSettings proxySetting = XMLConnectionSettingsParser.parse(connectionSettingsFileName);
	
		return proxySetting;		
	}
	
	/**
	 * Writes the client user setup read first by loadUserSetup.
	 */
	public void writeUserSetup(UserSetup us){
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String userSetupFileName = finalPath + configFolderPath + externalId + DEF_USER_SETUP_FILE_NAME;
		XMLUserSettingsParser.writeUserSettings(finalPath + configFolderPath,
				userSetupFileName, us);		
		
	}
	
	/**
	 * Reads the client user setup; when the parser returns null the default is read from the desk
	 * file or, on the "default" desk, from the class-path resource.
	 */
	public UserSetup loadUserSetup(){
	
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		String userSetupFileName = DEF_USER_SETUP_FILE_NAME;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		
		String clientUserSetupName = finalPath + clientFolderPath + externalId + userSetupFileName;
		String userSetupName = configFolderPath + userSetupFileName;
		
		UserSetup us = null;
		us = XMLUserSettingsParser.parse(clientUserSetupName);				
		
		if(us == null){
			
			if(loadFileforName){
				us = XMLUserSettingsParser.parse(userSetupName);
			}
			else{
				URL url = this.getClass().getClassLoader().getResource(userSetupName);
			
				try {
					us = XMLUserSettingsParser.parse(url.openStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return us;
	}
	
	/**
	 * The client file name uses fontsColorsFileName, the name given to the last loadFontsColors or
	 * loadDefaultFontsColors call.
	 */
	public void writeFontsColors(FontsColors fc){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFontsColorName = finalPath + configFolderPath + externalId + fontsColorsFileName;
		XMLFontsColorsParser.writeFontsColors(finalPath + configFolderPath,
				clientFontsColorName, fc);		

	}
	
	/**
	 * Reads the client fonts and colors file for name and falls back to the default when the
	 * client file is absent or too old, e.g. a client file at version 3.5 is replaced by the
	 * default.
	 */
	public FontsColors loadFontsColors(String name){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientFolderPath = configFolderPath;
		// Records the name so that a later writeFontsColors stores to the same client file.
		fontsColorsFileName = name;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		
		String clientFontsColorsName = finalPath + clientFolderPath + externalId + fontsColorsFileName;
		String fontsColorsName = configFolderPath + fontsColorsFileName;
		
		FontsColors fc = null;
		fc = XMLFontsColorsParser.parse(clientFontsColorsName);				
		// client files older than version 4.0 are replaced by the defaults
		if(fc == null || fc.getVersionNumber() < 4.0){
			
			if(loadFileforName){
				fc = XMLFontsColorsParser.parse(fontsColorsName);
			}
			else{
				URL url = this.getClass().getClassLoader().getResource(fontsColorsName);
			
				try {
					fc = XMLFontsColorsParser.parse(url.openStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return fc;

	}
	
	/**
	 * Reads only the class-path default for name, for named desks as well, and also records the
	 * name for writeFontsColors.
	 */
	public FontsColors loadDefaultFontsColors(String name){
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		fontsColorsFileName = name;
		String deskName = (String)cdmProperties.get(DESK_NAME_ID);
		boolean loadFileforName = true;
		if(!deskName.equals("default"))
			configFolderPath = configFolderPath + deskName + "\\";
		else{
			loadFileforName = false;
			configFolderPath = deskName + "/";
		}
		String fontsColorsName = configFolderPath + fontsColorsFileName;
		FontsColors fc = null;
		
		URL url = this.getClass().getClassLoader().getResource(fontsColorsName);
	
		try {
			fc = XMLFontsColorsParser.parse(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return fc;

	}

	/**
	 * Writes the client table format that loadTableFormat overlays on the default when the
	 * versions match.
	 */
	public void writeTableFormat(String tableFormatId, TableFormat tf) {
		
		String configFolderPath = (String)cdmProperties.get(CONFIG_FOLDER_PATH);
		String clientTableFormatName = finalPath + configFolderPath + externalId + tableFormatId + TABLE_FORMAT_FILE_SUFFIX;
		XMLTableFormatWriter.writeTableFormat(finalPath + configFolderPath,
				clientTableFormatName, tf);		
						
	}
	
	/**
	 * Same value as getClientFinalPath: finalPath followed by ConfigFolderPath.
	 */
	public String getConfigurationFolderPath(){
		
		return finalPath + (String)cdmProperties.get(CONFIG_FOLDER_PATH);
	}

}

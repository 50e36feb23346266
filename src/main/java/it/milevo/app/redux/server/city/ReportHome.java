package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;


/**
 * it.milevo.app.redux.server.city.ReportHome handles the reports requests received by the web site. 
 */
public class ReportHome extends GenericService {
	public static final int PORTFOLIO_REPORT_TYPE = 0;
	public static final int ORDER_REPORT_TYPE = 1;
	public static final int ORDERHISTORY_REPORT_TYPE = 2;
	
	public static final String REPORT_TYPE = "REPORT_TYPE";
	public static final String REPORT_FILE_NAME = "REPORT_FILE_NAME";
	public static final String FILE_FORMAT = "FILE_FORMAT";
	public static final String PDF_TYPE = "pdf";
	public static final String HTML_TYPE = "html";
	public static final String XLS_TYPE = "xls";
	
	private static final String EXECUTED = "10000";
	
	public static final String DOSSIER_PARAM = "Dossier";
	public static final String SHOW_PORTFOLIO = "ShowPortfolio";
	public static final String ID_USER = "ID";
	public static final String SHOW_CHANGE_PARAM = "ShowChange";
	public static final String SHOW_ASSET_INSTRUMENT_PARAM = "ShowAssetInstrument";
	public static final String SHOW_ASSET_MARKET_PARAM = "ShowAssetMarket";
	public static final String SHOW_ASSET_TYPE_PARAM = "ShowAssetType";
	public static final String SHOW_ASSET_PL_PARAM = "ShowAssetPL";
	public static final String SHOW_ASSET_PL_PERC_PARAM = "ShowAssetPLPerc";

	//ORDER HISTORY PARAMETERS
	public static final String SHOW_ORDERS_PARAM = "ShowOrders";
	public static final String SHOW_ORDERS_PER_MARKET_PARAM = "ShowOrdersPerMarket";
	public static final String SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM = "ShowOrdersPerInstrumentType";
	public static final String SHORT_NAME_PARAM = "ShortName";
	public static final String ID_ORDER_PARAM = "IdOrder";
	public static final String TO_RANGE_PARAM = "ToRange";
	public static final String FROM_RANGE_PARAM = "FromRange";
	public static final String ORDER_STATE_PARAM = "OrderState";
	
	//Language
	public static final String LANGUAGE = "Language";
    public static final String REPORT = "REPORT"; 
    	
    //BASE NAME OF REPORT FILE
    protected String jasperReportFileName;
    
    //REPORT FILE NAME
	protected String reportFileName;
	
	//DATA SOURCE
	private DataSource dataSource;
	private DataSource dataHistoricalSource;
	
	//REPORT PATH
	private String reportPathHome;
	
	private String resources_it_name;
	private String resources_de_name;
	private String resources_fr_name;
	private String resources_en_name;
	
	private ResourceBundle resources_it;
	private ResourceBundle resources_de;
	private ResourceBundle resources_fr;
	private ResourceBundle resources_en;
	
	protected int report_type = PORTFOLIO_REPORT_TYPE;
	
	protected DateFormat dateFormat;
			
	//CHIAVE SIMMETRICA
	protected String chiaveInEsadecimale;
	
	protected SecretKey symmetricKey;
	
	static final int BUFFER = 2048;
	
	public ReportHome() {
		try
		{	
			// Creo un keyGenerator per l'algoritmo "Blowfish"
			KeyGenerator keyGen = KeyGenerator.getInstance("Blowfish");
			// Inizializzo il keyGenerator a 128 bits
			keyGen.init(128);
			// Genero una chiave simmetrica
			symmetricKey = keyGen.generateKey();
			
			
	        // Salvo la chiave generata
			// Ricavo la chiave in byte
			byte[] bytes = symmetricKey.getEncoded();
			// Ricavo una rappresentazione testuale della chiave simmetrica
			// Uso un BigInteger perche' mi permette di
			// creare una rappresentazione testuale della chiave.
			// Il BigInteger si aspetta un byte[] quindi gli passo i byte della chiave.
			BigInteger bi = new BigInteger(bytes);
			// Passando il parametro 32 alla toString() creo una rappresentazione della chiave in string radix=32.
			chiaveInEsadecimale = bi.toString(32);
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	
	}
	public OutputStream handleReport(DynamoHttpServletRequest req, DynamoHttpServletResponse resp) {
		
		BigInteger bi1 = new BigInteger(req.getParameter(REPORT), 32);
		//ricavo l'array di byte decodificato
		byte[] bytes = bi1.toByteArray();
		//ora costruisco una stringa
		String argsToDecrypt = new String(bytes);
		// Ora posso decodificare la stringa cryptata
		SymmetricCryptography sc = new SymmetricCryptography(symmetricKey, "Blowfish");
		// Ecco la stringa decodificata
		String realArgs = sc.decrypt(argsToDecrypt);
		
		HttpSession session = req.getSession(false);
		
		Number report_type_num = Integer.valueOf(reportArgumentsParser(realArgs, REPORT_TYPE));
		int reportType = report_type_num != null ? report_type_num .intValue() : PORTFOLIO_REPORT_TYPE;
		this.report_type = reportType;
		
		if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			Enumeration en = req.getParameterNames();
			while(en.hasMoreElements()) {
				String par = (String) en.nextElement();
				LoggingService.getDefaultLogger().logDebug(this, " parameters name = " + par + " value = " + req.getParameter(par));
			}
		}
		
		Map parameters = new HashMap();
		
		parameters.put("IdUser", "" + reportArgumentsParser(realArgs, ID_USER));
		parameters.put(DOSSIER_PARAM, reportArgumentsParser(realArgs, DOSSIER_PARAM));
		parameters.put(REPORT_FILE_NAME, this.reportFileName);
		parameters.put(FILE_FORMAT, reportArgumentsParser(realArgs, FILE_FORMAT));
		
		String language = reportArgumentsParser(realArgs, LANGUAGE);
		ResourceBundle resources =  null;
		
		if (language != null && language.equals("DE"))
		{
			if (this.resources_de == null)
			{
		 		this.resources_de = ResourceBundle.getBundle(this.resources_de_name);
			}
			resources = this.resources_de;
		}
		else if (language != null && language.equals("FR"))
		{
			if (this.resources_fr == null)
			{
		 		this.resources_fr = ResourceBundle.getBundle(this.resources_fr_name);
			}
			resources = this.resources_fr;
		}
		else if (language != null && language.equals("EN"))
		{
			if (this.resources_en == null)
			{
		 		this.resources_en = ResourceBundle.getBundle(this.resources_en_name);
			}
			resources = this.resources_en;
		}
		else 
		{
			if (this.resources_it == null)
			{
		 		this.resources_it = ResourceBundle.getBundle(this.resources_it_name);
			}
			resources = this.resources_it;
		}
		parameters.put("REPORT_RESOURCE_BUNDLE", resources);	
		parameters.put("REPORT_LOCALE", Locale.ITALIAN);	
		
		if(reportType == PORTFOLIO_REPORT_TYPE) {
			parameters.put(SHOW_PORTFOLIO, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_PORTFOLIO)));
			parameters.put(SHOW_CHANGE_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_CHANGE_PARAM)));
			
			parameters.put(SHOW_ASSET_INSTRUMENT_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ASSET_INSTRUMENT_PARAM)));
			parameters.put(SHOW_ASSET_MARKET_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ASSET_MARKET_PARAM)));
			parameters.put(SHOW_ASSET_TYPE_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ASSET_TYPE_PARAM)));
			parameters.put(SHOW_ASSET_PL_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ASSET_PL_PARAM)));
			parameters.put(SHOW_ASSET_PL_PERC_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ASSET_PL_PERC_PARAM)));
			
		}
		else if(reportType == ORDER_REPORT_TYPE || reportType == ORDERHISTORY_REPORT_TYPE) {
			parameters.put(SHOW_ORDERS_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ORDERS_PARAM)));
			parameters.put(SHOW_ORDERS_PER_MARKET_PARAM, Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ORDERS_PER_MARKET_PARAM)));
			Boolean orderPerInstrumentType = Boolean.valueOf(reportArgumentsParser(realArgs, SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM));
			parameters.put(SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM, orderPerInstrumentType);
			
			if(reportType == ORDERHISTORY_REPORT_TYPE && orderPerInstrumentType.booleanValue()) {
				parameters.put(SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM, Boolean.FALSE);
			}
			
			// Preparing query parameters for order history
			String shortName = reportArgumentsParser(realArgs, SHORT_NAME_PARAM);
			String fromDate = reportArgumentsParser(realArgs, FROM_RANGE_PARAM);
			fromDate = checkDate(fromDate);
			String toDate = reportArgumentsParser(realArgs, TO_RANGE_PARAM);
			toDate = checkDate(toDate);
			
			parameters.put(SHORT_NAME_PARAM, shortName != null ? shortName.toUpperCase() : shortName);
			parameters.put(ID_ORDER_PARAM, reportArgumentsParser(realArgs, ID_ORDER_PARAM));
			parameters.put(FROM_RANGE_PARAM, fromDate);
			parameters.put(TO_RANGE_PARAM, toDate);
			parameters.put(ORDER_STATE_PARAM, EXECUTED);
		}
		
	
		Calendar calendario = Calendar.getInstance(Locale.ITALIAN);
		
		long moltoLungoEMiPortaFuoriStrada = System.currentTimeMillis();
		calendario.setTimeInMillis(moltoLungoEMiPortaFuoriStrada);
		int month = calendario.get(Calendar.MONTH);
		
		//month corrisponde ad un valore compreso tra 0 e 11
		//rendo piu umano...
		String meseCheArrivaDaFuoriStradaEUmano = ""+(month+1);
		//se il mese e' di un solo carattere aggiungo lo zero iniziale
		if (meseCheArrivaDaFuoriStradaEUmano.length()==1)
			meseCheArrivaDaFuoriStradaEUmano="0"+meseCheArrivaDaFuoriStradaEUmano;
		
		String fileName = this.getReportFileName() + "_" 
							+ calendario.get(Calendar.DATE) + "_" 
							+ meseCheArrivaDaFuoriStradaEUmano + "_"
							+ calendario.get(Calendar.YEAR);
		
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, " fileName = " + fileName);
		
		try {
			 OutputStream outputStream=null;
			 
			String fileFormat = reportArgumentsParser(realArgs, FILE_FORMAT);
			if(PDF_TYPE.equals(fileFormat)) {
				// Compressing pdf 
				resp.setContentType("application/zip");
    			resp.addHeader("content-disposition", "inline; filename=" + fileName + ".zip");
			    outputStream = new ZipOutputStream(resp.getOutputStream());
			    ((ZipOutputStream)outputStream).putNextEntry(new ZipEntry(fileName + ".pdf"));
			}
			else if(HTML_TYPE.equals(fileFormat)) {
				resp.setContentType("text/html");
				outputStream=resp.getOutputStream();
			}
			else if(XLS_TYPE.equals(fileFormat)) {
				// Compressing xls
				resp.setContentType("application/zip");
    			resp.addHeader("content-disposition", "inline; filename=" + fileName + ".zip");
			    outputStream = new ZipOutputStream(resp.getOutputStream());
			    ((ZipOutputStream)outputStream).putNextEntry(new ZipEntry(fileName + ".xls"));
			}
			else {
				//formato non supportato
				LoggingService.getDefaultLogger().logWarning(this, fileFormat + " file format is not supported.");
				
				return null;
			}	
			JasperPrint jasperPrint = null;
			try {
				jasperPrint = fillReport(outputStream, parameters, reportType == ORDERHISTORY_REPORT_TYPE);
				if(jasperPrint != null) {
					session.putValue("net.sf.jasperreports.j2ee.jasper_print", jasperPrint);
					generateReport(outputStream, parameters, jasperPrint);
				}
				else {
					resp.sendError(500);
				}
			}
			finally {
				if(PDF_TYPE.equals(fileFormat) || XLS_TYPE.equals(fileFormat)) {
        			((ZipOutputStream)outputStream).closeEntry();
					outputStream.close();
        		}
			}
			
			return outputStream;
			
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			LoggingService.getDefaultLogger().logError(this, "error while generating report: ");
			e.printStackTrace();
		}
		
		return null;
	}
	
	//----------------------------------------------------------------------
	/*
	 * Parser di argomenti per il report
	 * 
	 * Argomenti formattati come segue:
	 * 
	 * nomeArgomento1=valoreArgomento1&nomeArgomento2=valoreArgomento2....
	 * 
	 * nomi consentiti:
	 * 
	 * ID 					(string) (obbligatorio)	= id dell'utente
	 * REPORT_TYPE			(int)	 (obbligatorio)	= tipo di report: 0 -> portafoglio, 1 -> ordini, 2 -> storico ordini
	 * Dossier 				(string) (facoltativo)	= numero del dossier
	 * ShowPortfolio 		(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati del portafoglio
	 * ShowChange 			(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati del cambio utilizzato
	 * ShowAssetInstrument 	(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati degli strumenti
	 * ShowAssetMarket 		(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati dei mercati
	 * ShowAssetType 		(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i tipi di strumento
	 * ShowAssetPL 			(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati di posizione e p&l
	 * ShowAssetPLPerc 		(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati di percentuale p&l
	 * ShowOrders 			(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare le info degli ordini
	 * ShowOrdersPerMarket 	(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati sugli ordini raggruppati per mercato
	 * ShowOrdersPerInstrumentType 		(bool)	 (facoltativo)	= true o false a seconda che si vogliano visualizzare i dati sugli ordini raggruppati per tipo di strumento
	 * ShortName			(string) (facoltativo)	= shortname dello strumento
	 * IdOrder 				(string) (facoltativo)	= identificativo dell'ordine
	 * FromRange 			(string) (facoltativo)	= data dalla quale si vogliano recuperare queste informazioni (default: oggi)
	 * ToRange 				(string) (facoltativo)	= data alla quale si vogliano recuperare queste informazioni (default: oggi)
	 * 
	 * Il carattere & tra un parametro e l'altro deve
	 * essere assolutamente indispensabile, in quanto
	 * il parser si fonda su questo per recuperare la lunghezza
	 * del parametro
	 */
	public String reportArgumentsParser (String arguments, String keyword)
	{
		//se non trova proprio la keyword cercata...
		if (arguments.indexOf(keyword + "=")<0)
		{
			return null;
		}
		//se arriva qui significa che esiste il parametro
		//se non trova il carattere di separazione tra parametri
		//il parametro che cercava e' l'ultimo della stringa
		//ed e' quindi sufficiente estrarre la sotto-stringa
		//relativa ai suoi valori
		if (arguments.substring(arguments.indexOf(keyword + "=")+keyword.length()+1).indexOf("&")<0)
		{
			return arguments.substring(arguments.indexOf(keyword + "=")+keyword.length()+1);
		}
		//se sono qui significa che la keyword esiste
		//e che non e' l'ultimo parametro,
		//quindi cerco il & che lo delimita
		else
		{
			return arguments.substring(arguments.indexOf(keyword + "=")+keyword.length()+1, 
										arguments.indexOf(keyword + "=")+keyword.length()+1 
										+ arguments.substring(arguments.indexOf(keyword + "=")+keyword.length()+1).indexOf("&")); 
			
			
		}
	}
	
	//The report filling. Method invoked by handleReport.
	//----------------------------------------------------------------------
	public JasperPrint fillReport(OutputStream ouputStream, Map parameters, boolean isHistorical) {
		String reportFileNameComplete = getReportPathHome() + this.jasperReportFileName;
		File reportFile = new File (reportFileNameComplete);
		if (!reportFile.exists()) throw new JRRuntimeException("File " + reportFileNameComplete + " not found.");			
		
		parameters.put("SUBREPORT_DIR", reportFile.getParentFile().getPath() + "/");		
		parameters.put("IWImages", reportFile.getParentFile().getPath() + "/");
		
		
		Connection connection = null;
		JasperPrint jasperPrint = null;
		try
		{
			if(isHistorical) {
				connection = this.dataHistoricalSource.getConnection();
			}
			else {
				connection = this.dataSource.getConnection();
			}
			
			File sourceFile = new File(reportFileNameComplete);
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(sourceFile);			
			
			jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, connection);
		}
		catch (JRException e) {
			LoggingService.getDefaultLogger().logError(this, "error while executing fillReport: ");
			e.printStackTrace();
		}
		catch (SQLException e) {
			LoggingService.getDefaultLogger().logError(this, "error while executing fillReport: ");
			e.printStackTrace();
		}
		catch (Throwable e) {
			LoggingService.getDefaultLogger().logError(this, "error while executing fillReport: ");
			e.printStackTrace();
		}
		finally {
			try {
				if (connection != null) connection.close();
			}
			catch(SQLException sqle){
				LoggingService.getDefaultLogger().logError(this, "error while closing connection: ");
				sqle.printStackTrace();
			}
		}

		return jasperPrint;
	}
	// -----------------------------------------------------------------------
	
	//Method for generate the report (pdf, html, xls files)
	//-----------------------------------------------------------------------
	public void generateReport(OutputStream ouputStream, Map parameters, JasperPrint jasperPrint) {
		JRExporter exporter = null;
		if(PDF_TYPE.equals(parameters.get(FILE_FORMAT))) {
			exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);

		}else if(HTML_TYPE.equals(parameters.get(FILE_FORMAT))) {	
			exporter = new JRHtmlExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "imagereport?image=");
		}
		else if(XLS_TYPE.equals(parameters.get(FILE_FORMAT))) {	
			exporter = new JRXlsExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
		}
		
		try {
			exporter.exportReport();
		}
		catch (JRException e) {
			LoggingService.getDefaultLogger().logError(this, "error while executing exportReport: ");
			e.printStackTrace();
		}
	}
	
	//-----------------------------------------------------------------------
	
	
	//-----------------------------------------------------------------------
	//Test per verificare possibili metodi di gestione dei packages
	//-----------------------------------------------------------------------
	public OutputStream handleProva(DynamoHttpServletRequest req, DynamoHttpServletResponse resp) {
		OutputStream outputStream = null;
		try {
			resp.setContentType("application/zip");
			resp.addHeader("content-disposition", "inline; filename=pippo.zip");
			
			outputStream = new ZipOutputStream(resp.getOutputStream());
				
			BufferedInputStream origin = null;
			FileInputStream fi = null;
			File f0 = new File("/appl/iwdata/htdocs/internal/redux/cache/update.txt");
			File f;

			new File("/appl/iwdata/htdocs/internal/redux/cache/update.txt");
			
			// Reading file
			f = new File("/appl/iwdata/htdocs/internal/redux/cache/update.txt");
			fi = new FileInputStream(f);
			origin = new BufferedInputStream(fi, BUFFER);
			ZipEntry entry = new ZipEntry(f0.getName());
			// Compressing the file
			((ZipOutputStream)outputStream).putNextEntry(entry);

			int count;
			byte data[] = new byte[BUFFER];

			while ((count = origin.read(data, 0, BUFFER)) != -1)
				((ZipOutputStream)outputStream).write(data, 0, count);
			
			origin.close();				
			outputStream.close();

		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return outputStream;
	}
	//-----------------------------------------------------------------------
	
	private String checkDate (String date) {
		if(date != null) {
			return date;
		}
		if(this.dateFormat == null) {
			this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.ITALIAN);
		}
	    return this.dateFormat.format(new Date(System.currentTimeMillis()));
	}

	//	Getter e Setter
	//-----------------------------------------------------------------------
	
	public String getJasperReportFileName() {
		return jasperReportFileName;
	}
	public void setJasperReportFileName( String reportFileName) {
		jasperReportFileName = reportFileName;
	}
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataSource( DataSource dataSource) {
		this.dataSource = dataSource;
	}
	public DataSource getDataHistoricalSource() {
		return dataHistoricalSource;
	}
	public void setDataHistoricalSource( DataSource dataHistoricalSource) {
		this.dataHistoricalSource = dataHistoricalSource;
	}
	public String getReportPathHome() {
		return reportPathHome;
	}
	public void setReportPathHome( String reportPathHome) {
		this.reportPathHome = reportPathHome;
	}
	
	public String getResources_it_name() {
		return resources_it_name;
	}
	public void setResources_it_name(String resources_it_name) {
		this.resources_it_name = resources_it_name;
	}
	public String getResources_de_name() {
		return resources_de_name;
	}
	public void setResources_de_name(String resources_de_name) {
		this.resources_de_name = resources_de_name;
	}
	public String getResources_fr_name() {
		return resources_fr_name;
	}
	public void setResources_fr_name(String resources_fr_name) {
		this.resources_fr_name = resources_fr_name;
	}
	public String getResources_en_name() {
		return resources_en_name;
	}
	public void setResources_en_name(String resources_en_name) {
		this.resources_en_name = resources_en_name;
	}
	public String getReportFileName() {
		return reportFileName;
	}
	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}
	//-----------------------------------------------------------------------
	
	@Override
	public void startService(ServiceEvent e) throws ServiceException {
		super.startService(e);
    }
	
	public class SymmetricCryptography
	{
		Cipher ecipher;
		Cipher dcipher;

		SymmetricCryptography(SecretKey key, String algorithm)
		{
			// Creo i cipher per la cryptazione/decrypter
			try
			{
				ecipher = Cipher.getInstance(algorithm);
				dcipher = Cipher.getInstance(algorithm);

				// Inizializzo i cipher con la chiave
				ecipher.init(Cipher.ENCRYPT_MODE, key);
				dcipher.init(Cipher.DECRYPT_MODE, key);

			}
			catch (NoSuchPaddingException e)
			{
				LoggingService.getDefaultLogger().logError(this, "EXCEPTION: NoSuchPaddingException");
			}
			catch (NoSuchAlgorithmException e)
			{
				LoggingService.getDefaultLogger().logError(this, "EXCEPTION: NoSuchAlgorithmException");
			}
			catch (InvalidKeyException e)
			{
				LoggingService.getDefaultLogger().logError(this, "EXCEPTION: InvalidKeyException");
			}
		}

		public String decrypt(String encrypted)
		{
			try
			{
				// Decode base64 to get bytes	
				byte[] dec = java.util.Base64.getMimeDecoder().decode(encrypted);

				// Decrypt
				byte[] utf8 = dcipher.doFinal(dec);

				// Decode using utf-8
				return new String(utf8, "UTF8");
			}
			catch (BadPaddingException e  )
			{
			}
			catch (IllegalBlockSizeException e)
			{
			}
			catch (UnsupportedEncodingException e)
			{
			}
			catch (IOException e)
			{
			}
			return null;
		}
	}
	public String getSymmetricKey() {
		return chiaveInEsadecimale;
	}
}

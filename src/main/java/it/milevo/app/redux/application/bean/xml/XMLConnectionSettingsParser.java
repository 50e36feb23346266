/*
 * Loads and saves the proxy and remote-service connection settings kept in a small XML file.
 * writeConnectionSettings builds the XML text by hand, wrapping each proxy value in quotes after
 * URL-encoding it through cleanEncode. parse reads the file with XmlLoader, walks the root's
 * children and fills a fresh ConnectionSettings, using cleanDecode to reverse the encoding of host
 * and URL values. The service address is read from a ServiceSettings element, but the writer only
 * emits ProxySettings. After reading, a blank service address falls back first to the redux.QTConf
 * system property and then to a built-in default.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.ConnectionSettings;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Manager di istanze 'it.milevo.app.redux.application.bean.ConnectionSettings' ottenute
 * attraverso il parsing del file di connection settings.
 */
public class XMLConnectionSettingsParser {

	/**
	 * Root element name; parse compares it to the loaded root's type ignoring case.
	 */
	public static final String TAG_CONNECTION_SETTINGS 			= "ConnectionSettings";
	
    public static final String TAG_PROXY_SETTINGS 				= "ProxySettings";
    public static final String TAG_SERVICE_SETTINGS 				= "ServiceSettings";
    
	/**
	 * Attribute names shared by writer and reader; the reader looks each one up in the node's
	 * attribute map by its upper-case form.
	 */
	public static final String ATTR_HTTP_PROXY_ENABLED 			= "httpProxyEnabled";
	public static final String ATTR_HTTPS_PROXY_USE_SAME_SETTINGS = "httpsProxyUseSameSettings";
    public static final String ATTR_HTTP_PROXY_HOST 			= "httpProxyHost";
    public static final String ATTR_HTTP_PROXY_PORT 			= "httpProxyPort";
    public static final String ATTR_HTTPS_PROXY_HOST 			= "httpsProxyHost";
    public static final String ATTR_HTTPS_PROXY_PORT 			= "httpsProxyPort";
    
    /**
     * Read only from a ServiceSettings element; writeConnectionSettings never emits it.
     */
    public static final String ATTR_SERVICE_REMOTE_URL			= "remoteServiceUrl";

    
    
    
    
    /**
     * Decodifica (URL decoding UTF-8) il valore passato.
     * @param propValue valore da decodificare
     * @return stringa decodificata, vuota in caso di errore
     */
    protected static String cleanDecode(String propValue) {
    	try {
            // UTF-8 is a charset every Java platform must support, so the catch branch does not
            // run in practice; '+' turns back into a space and %XX sequences into characters.
            return URLDecoder.decode(propValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, e);
            return "";
        }
    }
    
    
    /**
     * Codifica il valore passato e lo racchiude tra virgolette.
     * @param propValue oggetto da utilizzare come valore 
     * @return stringa contenente il valore codificato
     */
    protected static String cleanEncode(Object propValue) {
    	// A null value maps to an empty string without quotes rather than to a quoted value.
    	if (propValue == null)
    		return "";
    	
    	try {
    		// Booleans and ints go through toString, so true becomes "true" and 8080 becomes
    		// "8080" inside quotes, while a host with a space, such as "proxy host", becomes
    		// "proxy+host"; the quotes make the result usable directly as an XML attribute value.
    		return "\"" + URLEncoder.encode( propValue.toString() ,"UTF-8") + "\"";
    	} catch (UnsupportedEncodingException e) {
    		LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, e);
    		return "";
    	}
    }

    
    
    
    
    /**
     * Scrive le impostazioni di proxy dell'oggetto 'ConnectionSettings' nel file xml indicato.
     * @param connectionSettingsFileName connection settings file name
     * @param connectionSettings impostazioni da salvare
     * @return true se la scrittura e' andata a buon fine
     */
    
    public static boolean writeConnectionSettings(String connectionSettingsFileName, ConnectionSettings connectionSettings) {
    	// Declared outside the try so the finally block can close it whatever path is taken.
    	FileOutputStream fos = null;
    	try {
    		File connectionSettingsFile = new File(connectionSettingsFileName);

    		// Missing parent folders are created before the stream is opened; the name is expected
    		// to include a parent path, since getParentFile is used directly.
    		if (!connectionSettingsFile.getParentFile().exists()){
    			connectionSettingsFile.getParentFile().mkdirs();
    		}

    		// Opening the stream truncates any existing file, so the old settings are replaced,
    		// not merged.
    		fos = new FileOutputStream(connectionSettingsFile);
    		
    		// Writes exactly one ProxySettings element under the root, with the six proxy
    		// attributes in fixed order.
    		String xml = 		"<?xml version=\"1.0\"?>\n" +
    							"<" + TAG_CONNECTION_SETTINGS + ">\n" +
        							"<" +TAG_PROXY_SETTINGS + "  " +
        							
        								ATTR_HTTP_PROXY_ENABLED+"="+ cleanEncode(connectionSettings.isHttpProxyEnabled()) + " "+
        								ATTR_HTTPS_PROXY_USE_SAME_SETTINGS+"="+ cleanEncode(connectionSettings.isHttpsProxyUseSameSettings()) + " "+
    	                                ATTR_HTTP_PROXY_HOST+"="+cleanEncode(connectionSettings.getHttpProxyAddress()) + " "+
    	                                ATTR_HTTP_PROXY_PORT+"="+cleanEncode(connectionSettings.getHttpProxyPort()) + " "+
    	                                ATTR_HTTPS_PROXY_HOST+"="+cleanEncode(connectionSettings.getHttpsProxyAddress()) + " "+
    	                                ATTR_HTTPS_PROXY_PORT+"="+cleanEncode(connectionSettings.getHttpsProxyPort()) + " " +
    	                                
    	                            "/>\n</"+ TAG_CONNECTION_SETTINGS+">";
    		
    		
    		// getBytes uses the platform charset; the encoded values themselves are plain ASCII.
    		fos.write( xml.getBytes() );    		
    	} catch (FileNotFoundException e) {
    		LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, e);
    		// Any failure returns false; the finally block still runs and closes the stream.
    		return false;
    	} catch (IOException ioe){
    		LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, ioe);
    		return false;
    	} finally {
    		try {
				// A failure while closing is only logged and does not turn the result into false.
				if (fos != null) fos.close();
			} catch (IOException e) {
				LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, e);
			}
    	}
    	
    	// Reached only when opening and writing raised no exception.
    	return true;
    }
    

    
    /**
     * Effettua il parsing del file xml ricevuto come parametro e ritorna l'oggetto
     * 'ConnectionSettings' corrispondente.
     * @param connectionSettingsFileName connection settings file name
     * @return Instance of 'it.milevo.app.redux.application.bean.ConnectionSettings'
     */
    public static ConnectionSettings parse(String connectionSettingsFileName) {
        // Starts from ConnectionSettings' own defaults; any attribute missing from the file keeps
        // its default value.
        ConnectionSettings connectionSettings = new ConnectionSettings();
        
        
        
        //Verifico se il file esiste, altrimenti esco con dei settaggi di default
        boolean fileExist = false;
    	try
        {
            // A failure in the existence check, for example a null name, is swallowed and treated
            // as a missing file.
            fileExist = ((new File(connectionSettingsFileName)).exists());
        }
        catch (Exception e)
        {
        	//Nothing to do
        }
        
       //Se il file esiste, lo parso, altrimenti utilizzo i parametri di default
       if (fileExist) {
    	   try {
    		   	XmlLoader loader = new XmlLoader();
            	loader.setXmlPaths(new String[]{connectionSettingsFileName});
    	        loader.load();

    	        // A wrong root skips every child, so the result has only defaults plus the
    	        // service-address fallback below.
    	        if (!TAG_CONNECTION_SETTINGS.equalsIgnoreCase( loader.getXmlRoot().getType() ) ) {
    	            LoggingService.getDefaultLogger().logWarning(XMLConnectionSettingsParser.class, "Invalid root type ["+loader.getXmlRoot().getType()+"], ignoring configuration file");
    	        } else {

    	        Vector xmlNodes = loader.getXmlRoot().getChildren();
    	        for (int i = 0; i < xmlNodes.size(); i++) { 
    	            XmlNode node = (XmlNode)xmlNodes.get(i);
    	            

    	            // If several ProxySettings elements appear, a later one overwrites any
    	            // attribute it also carries.
    	            if (TAG_PROXY_SETTINGS.equalsIgnoreCase(node.getType())) {

    	            	//Leggo il proxy enabled.
    	            	String dummy = (String)node.getAttributes().get(ATTR_HTTP_PROXY_ENABLED.toUpperCase());
                        if(dummy!=null){
                            // Any value other than "true" in any case, for example "1" or "yes",
                            // sets false.
                            connectionSettings.setHttpProxyEnabled("true".equalsIgnoreCase(dummy));
                        }                    	
    	            	
                        //Leggo il proxy_use_same per https
    	            	dummy = (String)node.getAttributes().get(ATTR_HTTPS_PROXY_USE_SAME_SETTINGS.toUpperCase());
                        if(dummy!=null){
                            connectionSettings.setHttpsProxyUseSameSettings("true".equalsIgnoreCase(dummy));
                        }              
    	            	
    	                //http proxy host
    	            	dummy = (String)node.getAttributes().get(ATTR_HTTP_PROXY_HOST.toUpperCase());
                        if(dummy!=null){
                            // Host and URL values are decoded; ports and flags are used as they
                            // are, since digits and "true"/"false" pass through URL encoding
                            // unchanged.
                            dummy = cleanDecode(dummy);
                            connectionSettings.setHttpProxyAddress( dummy );
                        }
                                                
                        //http proxy port
                        dummy = (String)node.getAttributes().get(ATTR_HTTP_PROXY_PORT.toUpperCase());
                        if(dummy!=null){
                            try{
                                // "8080" sets 8080, while "80a" only logs a warning and leaves the
                                // default port; no range check is done here.
                                int dummyInt = Integer.parseInt(dummy);
                                connectionSettings.setHttpProxyPort(dummyInt);
                            }catch(NumberFormatException e){
                                LoggingService.getDefaultLogger().logWarning(XMLConnectionSettingsParser.class, "Invalid port number ["+dummy+"], ignoring...");
                            }
                            
                        }

    	                //https proxy host
                        dummy = (String)node.getAttributes().get(ATTR_HTTPS_PROXY_HOST.toUpperCase());
                        if(dummy!=null){
                            connectionSettings.setHttpsProxyAddress( cleanDecode(dummy) );
                        }
                        
                        //https proxy port
                        dummy = (String)node.getAttributes().get(ATTR_HTTPS_PROXY_PORT.toUpperCase());
                        if(dummy!=null){
                            try{
                                int dummyInt = Integer.parseInt(dummy);
                                connectionSettings.setHttpsProxyPort(dummyInt);
                            }catch(NumberFormatException e){
                                LoggingService.getDefaultLogger().logWarning(XMLConnectionSettingsParser.class, "Invalid port number ["+dummy+"], ignoring...");
                            }
                            
                        }
                        
    	                         
    	            } else if (TAG_SERVICE_SETTINGS.equalsIgnoreCase(node.getType())) {
    	            	
    	                //service address
    	            	String dummy = (String)node.getAttributes().get(ATTR_SERVICE_REMOTE_URL.toUpperCase());
                        if(dummy!=null){
                            dummy = cleanDecode(dummy);
                            connectionSettings.setServiceAddress( dummy );
                        }
                        
                    } else {
    	                // Unknown child elements are reported and skipped without stopping the
    	                // loop.
    	                LoggingService.getDefaultLogger().logWarning(XMLConnectionSettingsParser.class, "Invalid node type ["+node.getType()+"], ignoring...");
    	            }

    	        }
    	        }
            } catch(Exception e) {
                // Any exception stops reading the remaining nodes, but values already set on
                // connectionSettings are kept and returned.
                LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, "Connection settings could not be loaded");
                LoggingService.getDefaultLogger().logError(XMLConnectionSettingsParser.class, e);
            }	
       }
        
       
       
       //Verifico se c'e' il parametro di sistema definito.
       if(connectionSettings.getServiceAddress()==null || connectionSettings.getServiceAddress().length()==0){
    	   // Runs whether the file was missing, invalid or simply had no remoteServiceUrl; the
    	   // property is trimmed, so a value of only spaces counts as absent.
    	   String serviceAddressVar = (String) System.getProperty("redux.QTConf");
    	   if(serviceAddressVar != null && (serviceAddressVar=serviceAddressVar.trim()).length()>0){
    		   connectionSettings.setServiceAddress(serviceAddressVar);   
    	   }else{
    		   // Built-in address used when neither the file nor the property supplies one, so the
    		   // service address is never empty after parse.
    		   connectionSettings.setServiceAddress("https://service.example/internal/redux/conf/redux_conf.jhtml");
    	   }
       }
        
        
        // Never null: every failure path ends here with a populated object.
        return connectionSettings;
    }
}

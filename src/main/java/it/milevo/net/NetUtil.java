package it.milevo.net;

import it.milevo.net.app.SSLSocketMonitorFactory;
import it.milevo.net.app.SunJsseUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URLConnection;

/**
 * Implements methods to perform a few useful services to manage simple network operation, especially on the web.
 */
public class NetUtil {

	/**
	 * The classes the remote calls and the push channel carry: the project's own objects with the
	 * JDK's values, collections and timestamps; any other class is refused.
	 */
	public static final ObjectInputFilter SERIAL_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.math.*;java.util.*;java.sql.Timestamp;it.milevo.**;!*");

	/**
	 * Sets {@link #SERIAL_FILTER} on a stream that reads objects from the network.
	 * @param ois the stream
	 * @return the same stream
	 */
	public static ObjectInputStream filterSerialClasses(ObjectInputStream ois) {
		ois.setObjectInputFilter(SERIAL_FILTER);
		return ois;
	}

	/**	 
	 * Set SSL connection.
	 * If no trusted SSL certificate chain is present,  WARNING!!! This method allows you to permit the use of seft signed certificates!
	 * @param disableHostValidation if the current host can not be validated (ie if no trusted ssl security chain is present, <code>handshake_failure</code> exception is thrown), set this parameter to <code>true</code>
	 * @throws IWException
	 */
	public static void setSSL(boolean disableHostValidation) throws IWException
	{
		setSSL(disableHostValidation,null);
	}
	/**
	 * Set SSL connection.
	 * If no trusted SSL certificate chain is present,  WARNING!!! This method allows you to permit the use of seft signed certificates!
	 * @param disableHostValidation if the current host can not be validated (ie if no trusted ssl security chain is present, <code>handshake_failure</code> exception is thrown), set this parameter to <code>true</code>
	 * @param domains the domains for wich the self signed cert will be accepted     
	 * @throws IWException  
	 */
	public static void setSSL(boolean disableHostValidation,String[] domains) throws IWException{
		// if host validation is disabled, give user permission to accept otherwise untrusted certificates.
		if(disableHostValidation){
			URLConnection.setDefaultAllowUserInteraction(true);
		}
		LoggingService.getDefaultLogger().logInfo(NetUtil.class,"SSL AVAILABILITY TEST..");
		try {
			if(System.getSecurityManager()!=null)
				System.getSecurityManager().checkPropertyAccess("java.protocol.handler.pkgs");
			else
				System.getProperties().get("java.protocol.handler.pkgs");
		}
		catch (SecurityException se){ 
			IWException iwe=new IWException("Impossibilie modificare le impostazioni di sitema!"
				+"Gestore della sicurezza forse gia' Installato!", 111000,se);
			LoggingService.getDefaultLogger().logWarning(NetUtil.class,iwe);
			throw iwe;
		}
		catch (Exception e){ 
			IWException iwe=new IWException("Impossibilie modificare le impostazioni di sitema!"
				+"Gestore della sicurezza forse gia' Installato [2]!", 111000,e);
			LoggingService.getDefaultLogger().logWarning(NetUtil.class,iwe);
			throw iwe;
		}
		if (System.getProperties().get("java.protocol.handler.pkgs")==null) {
			LoggingService.getDefaultLogger().logInfo(NetUtil.class,"SETTING SSL ..");
			SunJsseUtil.setSSL(disableHostValidation,domains);
			LoggingService.getDefaultLogger().logInfo(NetUtil.class,"SSL SUCCESSFULLY SET..");
		} 
		else {
			String javaSpec=System.getProperty("java.specification.version");
			if(javaSpec==null || (!"1.3".equals(javaSpec) && !"1.4".equals(javaSpec)))
				SSLSocketMonitorFactory.register();
			LoggingService.getDefaultLogger().logInfo(NetUtil.class,"SSL ALREADY SET..");
		}

	}

	/**
	 * Analizza un header alla ricerca di un valore (<code>pairKey</code>)
	 * @param headerString		l'header http da analizzare
	 * @param pairKey			il parametro da cercare all'interno dell'header
	 * @return					il valore del parametro. Null se il parametro non e' presente
	 */
	public static String retreiveValueFromHttpHeaderString(String headerString,String pairKey){
		if(headerString==null || pairKey==null) {
			return null;
		}
		int pos=headerString.indexOf(pairKey+"=");
		while(pos>0 && !isPairSeparator(headerString.charAt(pos-1)))
			pos=headerString.indexOf(pairKey+"=",pos+1);
		if(pos<0)
			return null;
		String result=headerString.substring(pos);
		pos=result.indexOf(";");
		if(pos<0) {
			return result.substring(pairKey.length()+1);
		}
		return result.substring(pairKey.length()+1,pos);
	}

	private static boolean isPairSeparator(char c){
		return c==';' || c==',' || Character.isWhitespace(c);
	}
	
	
	public static void main(String[] args) {
		String cookies="aaa=BBB;cc=aa;sss=aaa";
		String cookieName="sss";
		cookieName="cc";
		System.out.println(retreiveValueFromHttpHeaderString(cookies, cookieName));

	}
}

/*
 * Fetches a user's configuration from a remote host and parses the reply as XML. loadConf sends a
 * form-encoded POST with optional credentials and parameters. loadConfFideuram sends an empty
 * POST, through a proxy if one is configured. Both parse the response body into an XmlLoaderIS
 * with upper-cased keys. Before posting, loadConf may call DispositiveHome.checkD4 to swap the
 * crmLoginId value for the UserBT it returns. Each call opens its own connection, both methods
 * clear the JVM-wide default CookieHandler, and failures surface as IWException code 113001 for
 * I/O and 111000 for an unloadable response.
 */
package it.milevo.app.redux.application.agents;

import it.milevo.app.redux.server.city.DispositiveHome;
import it.milevo.app.redux.server.jsonobjects.CheckD4Request;
import it.milevo.app.redux.server.jsonobjects.CheckD4Response;
import it.milevo.io.MonitoredInputStream;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * L'agent preleva dall'host i parametri di configurazione dell'utente (profilo)
 */
public class UserAppConfAgent extends Thread
{

   /**
    * Costruttore
    */
   public UserAppConfAgent()
   {
      super();
   }

   /**
    * Carica la configurazione...
    */
   public XmlLoader loadConf(String address, String user, String password, Dictionary params)
   throws IWException
   {
      String idm = "UserAppConfAgent.loadConf";

      MonitoredInputStream moIs = null;
      XmlLoaderIS loader = null;

      try
      {
         URL url = new URL(address);
         URLConnection conn = url.openConnection();

         // Only HTTP connections can be switched to POST; for other URL schemes the request method
         // is left to the connection.
         if (conn instanceof HttpURLConnection)
         {
            ((HttpURLConnection) conn).setRequestMethod("POST");
         }

         conn.setAllowUserInteraction(false);
         // Output must be enabled before getOutputStream is called, and the body is written before
         // getInputStream so that it goes out with the request.
         conn.setDoOutput(true);
         conn.setDoInput (true);
         conn.setUseCaches (false);

         conn.setRequestProperty ("Content-type", "application/x-www-form-urlencoded");

         // Clears the process-wide default cookie handler, so from here on no cookies are stored
         // or sent by this or any other URL connection in the JVM.
         CookieHandler.setDefault (null);

         // A dictionary is created only when there are credentials to send and the caller gave
         // none. When the caller did pass one, the credentials are added to it, so the caller's
         // dictionary is changed. With no credentials and no parameters, params stays null and no
         // body is written.
         if   (  (user != null || password != null)
                 && params == null
              )
            params = new Hashtable();

         if (user != null)
            params.put("username", user);

         if (password != null)
            params.put("password", password);

         if (params != null)
         {
            // Modifico il valore di UserBT con quello fornito da D4
            if(   (String)params.get("provenienza") != null   &&    (String)params.get("crmLoginId") != null)
            {
               // Runs only when both provenienza and crmLoginId are present. provenienza becomes
               // the request's technical user and crmLoginId its token. A non-null UserBT in the
               // response overwrites crmLoginId before the body is built, so the host receives the
               // converted id.
               CheckD4Response checkD4Response = null;
               CheckD4Request  requestMT       = createCd4Request ((String)params.get("provenienza") ,  (String)params.get("crmLoginId"));

               DispositiveHome dispositive = new DispositiveHome();

               checkD4Response = dispositive.checkD4(requestMT);

               if (checkD4Response.getUserBT() != null)
               {
                  params.put("crmLoginId",checkD4Response.getUserBT());
                  LoggingService.getDefaultLogger().logInfo(this,"UserBT"+checkD4Response.getUserBT());
               }

            }
            // Each pair becomes key=value, with both parts URL-encoded and followed by "&". For
            // example, username "u1" and password "a b" give "username=u1&password=a+b&". Pair
            // order follows the Hashtable enumeration, which is unspecified, and every value must
            // be a String because of the cast.
            StringBuffer postparameter = new StringBuffer();

            for (Enumeration e = params.keys(); e.hasMoreElements(); )
            {
               String key   = (String) e.nextElement();
               String value = (String) params.get(key);
               postparameter.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value) + "&");
            }

            // URL-encoded text is pure ASCII, so the ASCII charset writes it unchanged. Closing
            // the writer flushes the buffered bytes to the connection before the response is read.
            OutputStreamWriter outStream = new OutputStreamWriter(
                    new BufferedOutputStream(conn.getOutputStream()), "ASCII");

            outStream.write(postparameter.toString());
            outStream.close();
         }

         // For HTTP this is where the response status is read; an error status raises an
         // IOException, which is reported as code 113001.
         moIs = new MonitoredInputStream(conn.getInputStream());
      }
      catch (IOException ioe)
      {
           ioe.printStackTrace();
           throw new IWException("Errore IO!", 113001, ioe);
      }

      loader = new XmlLoaderIS();

      loader.setKeyToUpperCase(true);

      // A false result from load, as opposed to an IOException while connecting, is reported as
      // code 111000.
      if (!loader.load(moIs))
         throw new IWException("Errore nel caricare la configurazione!", 111000);

      return loader;
   }

   /**
    * Builds the checkD4 request used by loadConf: the provenienza value goes into userTecnico and
    * the crmLoginId value into tokenQT.
    */
   public CheckD4Request createCd4Request (String userD4, String tokenQt)
   {
      CheckD4Request request = new CheckD4Request();
      request.setUserTecnico(userD4);
      request.setTokenQT(tokenQt);

      return request;
   }

   /**
    * Same exchange as loadConf, but through the HTTP proxy set by redux.QTConfProxyHost and
    * redux.QTConfProxyPort (default 8080; no proxy when the host is unset) and with no parameters
    * or credentials.
    */
   public XmlLoader loadConfFideuram(String address)
   throws IWException
   {
      String idm = "UserAppConfAgent.loadConf";

      MonitoredInputStream moIs = null;
      XmlLoaderIS loader = null;

      try
      {
         URL url = new URL(address);

         String proxyHost = System.getProperty("redux.QTConfProxyHost");
         // Without redux.QTConfProxyHost the connection goes direct. Integer.getInteger falls back
         // to 8080 when redux.QTConfProxyPort is unset or not a valid integer, so a set host with
         // no port gives host:8080.
         Proxy proxy = proxyHost == null ? Proxy.NO_PROXY
               : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.getInteger("redux.QTConfProxyPort", 8080)));
         URLConnection conn = url.openConnection(proxy);

         if (conn instanceof HttpURLConnection)
         {
            ((HttpURLConnection) conn).setRequestMethod("POST");
         }

         conn.setAllowUserInteraction(false);
         conn.setDoOutput(true);
         conn.setDoInput (true);
         conn.setUseCaches (false);

         conn.setRequestProperty ("Content-type", "application/x-www-form-urlencoded");

         CookieHandler.setDefault (null);

         // The buffer is never filled, so the POST body is empty; the output stream is still
         // opened and closed before the response is read.
         StringBuffer postparameter = new StringBuffer();

         OutputStreamWriter outStream = new OutputStreamWriter(
                 new BufferedOutputStream(conn.getOutputStream()), "ASCII");

         outStream.write(postparameter.toString());
         outStream.close();

         moIs = new MonitoredInputStream(conn.getInputStream());
      }
      catch (IOException ioe)
      {
           ioe.printStackTrace();
           throw new IWException("Errore IO!", 113001, ioe);
      }

      loader = new XmlLoaderIS();

      loader.setKeyToUpperCase(true);

      if (!loader.load(moIs))
         throw new IWException("Errore nel caricare la configurazione!", 111000);

      return loader;
   }
   ///////////////////////////////////////////////////////////////////////////////////////

   public class XmlLoaderIS extends XmlLoader
   {
      // Qui siamo sicuri di passare di qua, perche e' protected negli altri...
      public boolean load(InputStream is)
      {
         // Delegates to XmlLoader.load; as an inner class, each instance belongs to the agent that
         // created it.
         return super.load(is);
      }
   }

} // eof class

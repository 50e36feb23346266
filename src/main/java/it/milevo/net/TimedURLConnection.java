package it.milevo.net;

import it.milevo.io.TimedOutputStream;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Wraps a URLConnection so that getting its output and input streams runs in a helper thread and
 * is given up after the timeout. The connection object exists only between connect() and
 * disconnect(); the delegating methods below throw NullPointerException outside that span.
 */
public class TimedURLConnection {
    private long timeout=0;
    private URLConnection con;
    private URL url;
    protected boolean loggingDebug=true;
    protected boolean loggingError=true;
    private GetOutputStreamThread osTh;
    private GetInputStreamThread isTh;
    private OutputStream os;
    private InputStream is;
    
    //Eccezioni ======================================================================================================================================================================
    private  final IWException statusWaitException=new IWException("Io Waiting", 113004);
   
    private final IWException timeoutException=new IWException("Io Timeout", 113004);
    
    private Dictionary headerDictionary;
    
    /** Crea ...
     *@param url L'URL.
     *@param timeoutSec Il timeout di esecuzione dei metodi.
     */
    public TimedURLConnection(URL url, long timeoutSec) {
        // The value is in seconds and is converted to milliseconds for Thread.join(long); 0 makes
        // join wait without limit.
        this.timeout=timeoutSec;
        this.url=url;
    }
    
    /** Crea ...
     *@param urlStr Stringa contenente l'URL da inizializzare.
     *@param timeoutSec Il timeout di esecuzione dei metodi.
     */
    public TimedURLConnection(String urlStr, long timeoutSec) throws MalformedURLException {
        URL url1=new URL(urlStr);
        this.timeout=timeoutSec;
        url=url1;
    }
    
    /** Imposta un LabelKey per un richiesta al server, parametro di default.
     *@param property LabelKey del parametro (richiesta) 
     *@param value Valore del parametro (richiesta).
     */
    public void setRequestProperty(String property, String value) {
        // Set request properties after connect() and before a stream is first requested. Once the
        // underlying connection is made, URLConnection rejects them with IllegalStateException.
        con.setRequestProperty( property, value);
    }    
    
    /** Legge il valore di un parametro.
     *@param property LabelKey del parametro da leggere (richiesta)
     *@return Il valore del parametro letto. 
     */    
    public String getRequestProperty(String property) {
        return con.getRequestProperty( property);
    }    
    
    /** Per impostare l' abilitazione di input verso il server.
     *@param doinput abilita/disabilita input.
     */
    public void setDoInput(boolean doinput) {
        con.setDoInput( doinput);
    }    
    
    /** Per sapere se e' impostata l' abilitazione di input verso il server.
     *@return abilazione di input.
     */    
    public boolean getDoInput() {
        return con.getDoInput();
    }    
    
    /** Per impostare l' abilitazione di output verso il server.
     *@param dooutput abilita/disabilita output.
     */    
    public void setDoOutput(boolean dooutput) {
        con.setDoOutput( dooutput);
    }     
    
    /** Per sapere se e' impostata l' abilitazione di output verso il server.
     *@return abilazione di output.
     */ 
    public boolean getDoOutput() {
        return con.getDoOutput();
    }    
    
    /** Per impostare i default di cache.
     *@param defaultusecahche 
     */    
    public void setDefaultUseCaches(boolean defaultusecahche) {
        con.setDefaultUseCaches( defaultusecahche);
    }  
    
    /** Legge i default di cache.
     *@return defaultusecaches 
     */  
    public boolean getDefaultUseCaches() {
        return con.getDefaultUseCaches();
    }     
    
    /** Imposta cache.
     *@param usecaches 
     */     
    public void setUseCaches(boolean usecaches) {
        con.setUseCaches( usecaches);
    }     
    
    /** Legge cache.
     *@return usecaches 
     */      
    public boolean getUseCaches() {
        return con.getUseCaches();
    }    
    
    /** Imposta sullo stack globale un parametro di default.
     *@param property
     *@param defaultvalue
     */    
    public void setDefaultRequestProperty(String property,String defaultvalue) {
        // Static: this changes the default for every URLConnection created later in the JVM, not
        // only this one.
        URLConnection.setDefaultRequestProperty(property,defaultvalue);
    }
    
    /** Legge dallo stack globale un parametro di default.
     * @param defaultproperty 
     */    
    public String getDefaultRequestProperty(String defaultproperty) {
        return URLConnection.getDefaultRequestProperty(defaultproperty);
    }  
    
    /** Legge l' impostazione di interazione con l' utente.
     * @return interactiong 
     */     
    public boolean getAllowUserInteraction() {
        return con.getAllowUserInteraction();
    }
    
    /** Imposta l' impostazione di interazione con l' utente.
     * @param allowuserinteraction 
     */    
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        con.setAllowUserInteraction(allowuserinteraction);
    }    
    
    /** Legge l' impostazione di interazione di default.
     *@return defaultallowuserinteraction 
     */     
    public boolean getDefaultAllowUserInteraction() {
        return URLConnection.getDefaultAllowUserInteraction();
    }    
    
    /** Imposta l' interazione di default.
     * @param defaultallowuserinteraction 
     */    
    public void setDefaultAllowUserInteraction(boolean defaultallowuserinteraction){
        // Static as well, so it affects all connections in the JVM.
        URLConnection.setDefaultAllowUserInteraction( defaultallowuserinteraction);
    }  
    
    /** Legge la data.
     * @return date 
     */     
    public long getDate(){
        return con.getDate();
    }
    
    /** Legge il valore di un campo nell' header.
     * @return value 
     */ 
    public String getHeaderField(String name){
        return con.getHeaderField( name);
    }    
    
    /** Legge la data dell' ultima modifica.
     * @return time value 
     */     
    public long getLastModified(){
        return con.getLastModified();
    } 
    
    /** Estrae un campo Integer da un header field.
     *@param name nome del campo.
     *@param Default valore di default in caso di fallimento del parsing.
     *@return value 
     */    
    public int getHeaderFieldInt(String name,int Default){
        return con.getHeaderFieldInt(name,Default);
    }     
    
    /** Estrae una data da un header field.
     *@param name nome del campo.
     *@param Default valore di default in caso di fallimento del parsing.
     *@return value date in ms since 01/01/1970
     */    
    public long getHeaderFieldDate(String name,long Default){
        return con.getHeaderFieldDate( name, Default);
    }  
    
    /** Estrae la chiave dell' n-esimo campo da un header.
     * @param n indice dell' elemento da estrarre.
     * @return value 
     */    
    public String getHeaderFieldKey(int n){
        return con.getHeaderFieldKey( n);
    }
    
    /** Estrae il valore dell' n-esimo campo da un header
     * @param n indice dell' elemento da estrarre.
     * @return value 
     */
    public String getHeaderField(int n){
        return con.getHeaderField( n);
    }   
    
    /** Imposta sulla connessione tutti i parametri di richiesta contenuti nel dizionario.
     * @param props dizionario dei parametri, puo' essere null.
     */   
    public void mergeInRequestProperty(Dictionary props)
    {
        // A null dictionary is ignored. Every key and value must be a String, or the cast throws
        // ClassCastException.
        if(props==null) return;
        Enumeration e = props.keys();
        while(e.hasMoreElements())
        {
            String k = (String)e.nextElement();
            String v = (String)props.get(k);
            con.setRequestProperty( k,  v);  
        }
    }//end mergeInRequestProperty
     
    /** Legge il valore di un cookie dall' header Set-Cookie.
     * @param cookieName nome del cookie.
     * @return value 
     */  
    public String getCookie(String cookieName) {
        
        // Returns null when there is no Set-Cookie header or it has no pair with this name. Keys
        // keep leading blanks, so a cookie after the first ';' is stored under a name with a
        // leading space.
        return getHeaderFieldToken("Set-Cookie", cookieName);
    }//end getCookie
        
    /** reperisce un token particolare da un headerField
     * @param headerFieldName nome del Field di cui si deve estrarre il token
     * @param tokenName nome del token da estrarre.
     * @return value 
     */      
    public String getHeaderFieldToken(String headerFieldName, String tokenName) {
        Dictionary dummy = getHeaderDictionary(headerFieldName);
        if(dummy==null) return null;
        return (String)dummy.get(tokenName);
    }//end getHeaderFieldToken
 
    /** reperisce un dizionario speciale da un headerField, utilizzato da
     * getCookie.
     * @param headerFieldName nome del Field di cui si deve estrarre il token
     * @return value 
     */ 
    private Dictionary getHeaderDictionary(String headerFieldName) {
        // Parsed headers are cached by name until the next connect().
        // Example: "id=42; path=/x" gives {"id"="42", " path"="/x"}, split on ';' and then at each
        // part's first '=', with blanks kept. Parts with no '=', or that start with '=', are
        // skipped.
        if(headerFieldName==null) return null;
        if(headerDictionary==null) 
            headerDictionary = new Hashtable();
        
        Dictionary dummyHash = (Dictionary) headerDictionary.get(headerFieldName);
        if(dummyHash==null) {
            dummyHash = new Hashtable();
            String dummy = con.getHeaderField(headerFieldName);
            if(dummy!=null) {
                StringTokenizer dummyTokens = new StringTokenizer(dummy,";");
                while(dummyTokens.hasMoreTokens()) {
                    String dummy0 = dummyTokens.nextToken();
                    int pos = dummy0.indexOf('=');
                    if(pos>0) {         
                        dummyHash.put(dummy0.substring(0,pos),
                                      dummy0.substring(pos+1));                        
                    }
                }
            }
            // Only non-empty results are cached, so a missing header, or one with no pairs, is
            // read and parsed again on every call.
            if(dummyHash.size()>0)
                headerDictionary.put(headerFieldName,dummyHash);
        } 
        return (Dictionary) headerDictionary.get(headerFieldName);
    }//end getHeaderDictionary
    
    /** Apre la connessione verso l' URL; se gia' connesso esegue prima
     * una disconnect. Prepara i thread che otterranno gli stream.
     * @throws IWException in caso di anomalia.
     */    
    public void connect() throws IWException {
        if (loggingDebug) LoggingService.getDefaultLogger().
                logDebug( this,"TimedURLConenction.connect()==>1");
        //Prima fai una disconnect ======================================================================
        if (isConnected()) disconnect();
        headerDictionary=null;
        if (loggingDebug) LoggingService.getDefaultLogger().logDebug( this,"TimedURLConenction.connect()==>OpeningConnection");
        //Apri ========================================
        try {
            // openConnection only creates the connection object; nothing is sent here.
            con=url.openConnection();
        } catch (IOException ioe){
            
            internalLogDebug( ioe);
            throw new IWException("Errore durante la connessione",113006,ioe);
        }
        //Get OutputStream ==============================================================================
        if (loggingDebug) LoggingService.getDefaultLogger().logDebug( this,"TimedURLConenction.connect()==>Getting OutputStream");
        // The threads are created but not started; each one starts on the first call to
        // getOutputStream or getInputStream.
        osTh=new GetOutputStreamThread();
        //Get InputStream ===============================================================================
        if (loggingDebug) LoggingService.getDefaultLogger().logDebug( this,"TimedURLConenction.connect()==>Getting InputStream");
        isTh=new GetInputStreamThread();
    }//end connect  
    
    /**
     * Determina se e' stata effettuata una <B>connect()</B>
     * @return true se si e' connessi, in caso contrario false.
     */
    public boolean isConnected(){
        return con!=null;
    }//end isConnected
    
    /** Questo metodo chiude l' output ed il inputStream e
     * mette a null con.
     */
    public synchronized void disconnect(){
        //Cerca di chiudere per benino lo stream.. non gli devi piu' leggere..
        osTh=null;
        isTh=null;
        if (is!=null) {
            try {
                is.close();
            } catch (IOException io){
                if (loggingError) LoggingService.getDefaultLogger().logError(this, io);
            }
        }
        if (os!=null){
            try {
                os.close();
            } catch (IOException ioe){
            }
        }
        con=null;
        is=null;
        os=null;
    }//end disconnect
    
    /** Ritorna un output stream verso l' url.
     * Il timeout tiene conto della connessione per cui
     * ha poco senso chiamare dal proprio codice la Flush
     */
    public synchronized OutputStream getOutputStream() throws IWException {
        if (con==null) {
            IWException iwe=new IWException("Not Connected!",113005);
            internalLogDebug( iwe);
            throw iwe;
        }
        //Se e' vivo non puo' continuare ...===================
        if (osTh.isAlive()) throw statusWaitException;
        if (os==null) {
            if (osTh.getState()==Thread.State.NEW) osTh.start();
            //Attendi: il join blocca fino al timeout..======================
            try {
                // InterruptedException is swallowed; the isAlive() check below decides whether the
                // wait succeeded.
                osTh.join(timeout*1000L);
            } catch (InterruptedException e2){}
            if (osTh.isAlive()) {
                // The helper thread is not stopped and may still get the stream later.
                throw timeoutException;
            }
            //Puoi continuare releaxed======================
            try {
                // Only the output stream is wrapped in TimedOutputStream, with the same timeout.
                // Later calls return this same instance because os is now set.
                os=new TimedOutputStream(osTh.getOutputStream(),timeout*1000L);
            } catch (IWException iwe) {
                throw iwe;
            }
        }
        return os;
    }//end getOutputStream
    
    /** Ritorna un input stream da l' url.
     * Il timeout tiene conto della connessione per cui
     * ha poco senso chiamare dal proprio codice la Flush
     */
    public synchronized InputStream getNoTimedInputStream() throws IWException {
        // Delegates unchanged, so this behaves exactly like getInputStream().
        return getInputStream();
    }//end getNoTimedInputStream

    
    /** Ritorna un input stream da l' URL.
     * Il timeout tiene conto della connessione
     */    
    public synchronized InputStream getInputStream() throws IWException {
        if (con==null) {
            IWException iwe=new IWException("Not Connected in getInputStream, Connection closed!!",113005);
            internalLogDebug( iwe);
            throw iwe;
        }
        //Se e' vivo non puo' continuare ===============
        if (isTh.isAlive()) throw statusWaitException;
        if (is==null) {
            if (loggingDebug)  LoggingService.getDefaultLogger().logDebug( this,
                    "TimedURLConenction.getInputStream: Connection in Background!, Joining in "+timeout+" seconds!");
            if (isTh.getState()==Thread.State.NEW) isTh.start();
            //Attendi: il join blocca fino al timeout..================
            try {
                isTh.join(timeout*1000L);
            } catch (InterruptedException e3){}
            if (isTh.isAlive()) {
                throw timeoutException;
            }
            //Puoi continuare releaxed=================================
            if (loggingDebug)  LoggingService.getDefaultLogger().logDebug( this,"TimedURLConenction.getInputStream: creating TimedInputStream");
            // The input stream is returned unwrapped; only the wait to obtain it is timed.
            is=isTh.getInputStream();
        }
        return is;
    }//end getInputStream
    
    // Thread che ottiene in background l' OutputStream della connessione========
    class GetOutputStreamThread extends Thread {
        private OutputStream out;
        private IOException ioExcep;
        public void run() {
            try {
                // Runs in the helper thread. For HTTP this throws ProtocolException unless
                // setDoOutput(true) was called; the exception is kept and raised as IWException
                // when the caller asks for the stream. Fields written here are visible to the
                // caller once join() returns.
                out=con.getOutputStream();
            } catch (IOException io){
                ioExcep=io;
            }
        }
        public OutputStream getOutputStream() throws IWException {
            if (ioExcep!=null) {
                IWException iwe = new IWException("Errore nella conessione, conessione non disponibile", 113005, ioExcep);
                internalLogDebug( iwe); 
                throw iwe;
            }
            return out;
        }
    }//end Class GetOutputStreamTth=======
    
    // Thread che ottiene in background l' InputStream della connessione========
    class GetInputStreamThread extends Thread {
        private InputStream in=null;
        private IOException ioExcep;
        public void run() {
            try {
                // For HTTP this sends the request and blocks until the response headers arrive.
                in=con.getInputStream();
            }  catch (IOException io){
                ioExcep=io;
            }            
        }
        public InputStream getInputStream() throws IWException {
            if (ioExcep!=null) {
                IWException iwe = new IWException("Errore durante la conessione, conessione non disponibile", 113005, ioExcep);
                internalLogDebug( iwe);
                throw iwe;
            }
            return in;
        }
    }//end Class GetInputStreamTh
    
    //Utility================================================================
    
    /**
     * Scrive l' eccezione nel log di debug se abilitato.
     * @param e
     */
    
    public void internalLogDebug(Exception e){
        if (loggingDebug) LoggingService.getDefaultLogger().logDebug( this, e);
    }//end InternalDebug

    /** Decides if the debug messages are written in the logging.
    *@param loggingDebug true se vuoi abilitare il logging di debug
    *
    */
    public void setLoggingDebug(boolean loggingDebug) {
        this.loggingDebug=loggingDebug;
    }    
    
    /**
     *@return loggingDebug
     */
    public boolean isLoggingDebug() {
        return loggingDebug;
    }    
    
    /** Decides if the Exceptions are written in the logging.
     *@param loggingError true se vuoi abilitare il logging di errore
     *
     */    
    public void setLoggingError(boolean loggingError) {
        this.loggingError=loggingError;
    }
    
    /**
     *@return loggingError
     */
    public boolean isLoggingError() {
        return loggingError;
    }
}//end TimedURLConnection

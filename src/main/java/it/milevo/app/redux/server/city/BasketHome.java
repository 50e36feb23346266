/*
 * Builds and caches lists of instrument ids, called watchlists and baskets, for other components
 * to query. When the service starts, a background thread may download basket definitions by HTTP
 * POST into a local XML file. It then parses that file into basketsComposition, resolves each
 * basket's rtk codes into instrument ids through basketAgent, and writes per-language watchlist
 * settings with XMLWatchlistParser. getAllWatchlist builds one language's watchlists from lazily
 * filled caches fed by procedure lookups on basketAgent, by basket compositions and by an extra
 * XML file per language. Each cache has its own lock object, and each reload method clears and
 * refills its cache under that lock.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.redux.server.agents.BasketAgent;
import it.milevo.app.redux.server.util.BSFUrlConnection;
import it.milevo.app.redux.server.util.XMLBasketParser;
import it.milevo.app.redux.server.util.XMLWatchlistParser;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * This service is the point of access for any information about rtk baskets.
 * It gives access informatios on the baskets through rtkIds.
 * The service gathers all the information from a file localize in a
 * constant path on your file system but it support also a download
 * of the data from an url.
 */
public class BasketHome extends GenericService{
    // Nucleus item to set
    protected BasketAgent basketAgent;
    // Properties to set
    private Properties derListProcedureMap = new Properties(); // watchlistName, procedureKey
    /**
     * Keys, with underscores standing for spaces, become watchlist names. Values are passed as the
     * parameter of the itaBasketProcedureNameKey procedure.
     */
    private Properties itaBasketName = new Properties(); // watchlistName, procedure parameter
    /**
     * Keys are index ids, used unchanged as keys of getAllIndexNoWL's result. Values are
     * parameters for the same procedure key that the Italian watchlists use.
     */
    private Properties indexIds = new Properties(); // indexId, procedure parameter
    /**
     * Keys are watchlist names, passed unchanged to the procedure and stored with a fixed prefix.
     * Values are procedure keys.
     */
    private Properties chiXProcedureMap = new Properties(); 	// watchlistName, procedureKey
    /**
     * Per-language maps read by loadBasketForWatchlist. Keys are basket names with underscores for
     * spaces, and values are the watchlist names the baskets are published under.
     */
    private Properties basketNameToLoad_it = new Properties();
    private Properties basketNameToLoad_fr = new Properties();
    private Properties basketNameToLoad_en = new Properties();
    private Properties basketNameToLoad_es = new Properties();
    private Properties basketNameToLoad_de = new Properties();
    // Properties to set
    private String itaBasketProcedureNameKey;
    /**
     * Procedure keys called with a null parameter. Each yields one watchlist, stored under
     * indicesWatchlistName or aimItaWatchlistName.
     */
    private String indicesBasketProcedureNameKey;
    private String aimItaBasketProcedureNameKey;
    private String underlingOCCProcedureKey;				// procedureKey
    /**
     * Passed as the parameter of the underlingOCCProcedureKey lookup. It can be changed through
     * setOccStockType.
     */
    private String occStockType = "17"; 					// STOCK_TYPE
    private String underlingOCCWatchlistName; 				// name
    private String indicesWatchlistName;
    private String aimItaWatchlistName;
    /**
     * XML files read by loadAddictionalWatchlist, one per language. A null path or a missing file
     * yields no extra watchlists for that language.
     */
    private String addictionalWatchlistFilePath_it;
    private String addictionalWatchlistFilePath_de;
    private String addictionalWatchlistFilePath_fr;
    private String addictionalWatchlistFilePath_en;
    private String addictionalWatchlistFilePath_es;
    /**
     * Target of the POST in both loadBasket and loadAllBasket.
     */
    protected String basketsUrl ="http://ws.quotes.example/qt/xml_baskets.php";
    /**
     * Written with each non-blank download and parsed afterwards every time. A failed download
     * therefore falls back to the copy left by an earlier run.
     */
    protected String basketsXmlFilePath = "/appl/iwdata/imiwebapp/redux/appconfig/basket.xml";// local copy of the downloaded baskets
    /**
     * When false, startService skips the download and goes straight to initBaskets.
     */
    protected boolean loadBasket = true;
    /**
     * Group size for retrieveIt. It must be positive because retrieveIt divides by it.
     */
    protected int  maxInstrumentsPerRequest = 500;
    /**
     * Destination and name passed to XMLWatchlistParser.writeUserSettings for every language.
     */
    protected String watchlist4TDeploymentUrl;
    protected String watchlist4TName;
    /**
     * Maps a language code (IT, FR, DE, ES, EN) to a Dictionary of watchlist name to ids read from
     * that language's extra file. Any entry, even an empty one, stops getAllWatchlist from reading
     * that file again until reloadAddictionalWatchlist runs.
     */
    protected Dictionary addictionalWatchlistCache=new Hashtable();
    /**
     * Guards the replacement and refilling of addictionalWatchlistCache in
     * reloadAddictionalWatchlist.
     */
    private Object addSync = new Object();
	
    /**
     * Single-watchlist caches. Null means not loaded yet, and a failed lookup leaves them null, so
     * the next call asks the agent again.
     */
    protected Number[] occUnderlingWatchlistComposition;
    protected Number[] indicesWatchlistComposition;
    protected Number[] aimItaWatchlistComposition;
    /**
     * Locks taken by reloadAimItaWatchlist and reloadOccUnderlingWatchlist while they clear and
     * refill the matching composition.
     */
    protected Object aimItaSync=new Object();
    protected Object occSync=new Object();
    
    /**
     * Watchlist name to a Number[] of ids. It is built in a local table and assigned only after
     * every lookup has run.
     */
    protected Dictionary itaWatchlistCache;
    private Object itaSync = new Object();
    /**
     * Index id to ids, for getAllIndexNoWL. It is assigned as an empty table before the lookups
     * fill it.
     */
    protected Dictionary indexCache;
    private Object indexSync = new Object();
    
    /**
     * Prefixed watchlist name to ids. It is assigned as an empty table and then filled in place.
     */
    protected Dictionary  chiXWatchlistCache;
    private Object chiXSync = new Object();
    
    // insieme delle watchlistCache.
    protected Dictionary derivativesWatchlistsCache = null;	 // watchlistName, array of Instrument Id
    private Object derSync = new Object();
    
    /**
     * Comma-separated basket names, sent URL-encoded as the single baskets parameter of
     * loadBasket.
     */
    protected String basketToLoad="USAMEXCOMP,USFUTURESMAIN,USINDICESMAIN,DEXETRADAX30,DEXETRAHDAX,DEXETRAINDICES,DEXETRAMDAX,DEXETRASDAX,DEXETRATECDAX,DEFUTURES,"+
        "UKFTSE100,ESIBEX35,ESNuevoMercado,ABS,BTP,CCT,CTZ,EXPANDI,FIB30,ITALLSTARS,ITBLUECHIP,ITETF,ITEUROMOT,ITIND,ITINTERNATIONAL,ITSBO,ITSBO2,ITSTAR,ITSTOCKALL,ITTECHSTAR,ITWARR,MIB30,MIDEX,MOT,"+
        "SPMIB,ESFutures,NASBIO,NASDAQ,NASTRANS,DJIND,CAC40,ESINDICES,WORLD_INDICES";
    /**
     * Parsed basket definitions shared by initBaskets, getCompositions and loadBasketForWatchlist.
     * Null until loadBasket or loadAllBasket has run.
     */
    protected BasketsComposition basketsComposition;
	
    /*
     * @return String
     */
    public String getBasketsUrl()
    {
        return basketsUrl;
    }

    /**
     * @param string
     */
    public void setBasketsUrl(String string)
    {
        basketsUrl = string;
    }
    
    /**
     * @return String
     */
    public String getBasketsXmlFilePath() {
        return basketsXmlFilePath;
    }
    
    /**
     * @param string
     */
    public void setBasketsXmlFilePath(String string) {
        basketsXmlFilePath = string;
    }
    
    /**
     * @return boolean
     */
    public boolean isLoadBasket()
    {
        return loadBasket;
    }
    
    /**
     * @param b
     */
    public void setLoadBasket(boolean b)
    {
        loadBasket = b;
    }
 
    /**
     * 
     * @param IN_date
     * @return
     * @throws IWException
     */
    public Dictionary[] retrieveTassi(Date IN_date) throws IWException{
        // Delegates to basketAgent, so the agent must be set. An IWException from the agent passes
        // to the caller.
        return basketAgent.retrieveTassi(IN_date);
    }
	
    /**
     * Downloads the baskets listed in basketToLoad, stores them in the xml file
     * and parses that file.
     */
    public void loadBasket() {
        // Stays null if any step of the request throws, and the local file is then left untouched
        // below.
        String s = null;
        try {
            if (isLoggingInfo())
                logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> INIZIO loadBasket <<<<<<<<<<<<<<<<<<<<<<<");
            
            // The request carries only a User-Agent header; the second Properties is passed empty.
            URL url = new URL(getBasketsUrl());
            Properties h01 = new Properties();
            Properties p01 = new Properties();
            h01.setProperty("User-Agent", "Quotes Java/Applet");
            // Encoding turns each comma into %2C, so a list A,B is sent as &baskets=A%2CB.
            String basketToLoadEnc = URLEncoder.encode(basketToLoad, "UTF-8");
            String content = "&baskets=" + basketToLoadEnc;
            
            if (isLoggingInfo())
                logInfo("loadBasket url = " + url + " content1 = " + content);
            String strResponse = " ";
            // getResponse is read only after start and join have both returned.
            BSFUrlConnection h = new BSFUrlConnection(url, content, strResponse);
            h.broadcast("POST", h01, p01);
            h.start();
            h.join();

            s = h.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        if (isLoggingDebug())
            logDebug(" loadBasket s = " + s);
		
        // Blank responses are not written, so an empty answer from the server can't wipe the
        // previous local copy.
        if (s != null && s.trim().length() != 0) {
            try {
                s = s.trim();
                // FileWriter truncates the file, so the trimmed response replaces any earlier
                // copy.
                BufferedWriter biw = new BufferedWriter(new FileWriter(getBasketsXmlFilePath()));
                biw.write(s);
                biw.flush();
                biw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            // Parsing runs whether or not the download worked, so a stale local file still serves
            // when the server is unreachable. The parsed object replaces basketsComposition, and
            // initBaskets has to run again to fill its instrument ids.
            basketsComposition = XMLBasketParser.parse(getBasketsXmlFilePath());
            if (isLoggingInfo())
                logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> FINE loadBasket <<<<<<<<<<<<<<<<<<<<<<<");
    }
    
    /**
     * Metodo con cui ottenere tutti i mercati .
     */
    public void loadAllBasket() {
        // Follows the same flow as loadBasket, but the POST body is empty, so no baskets parameter
        // is sent. It writes and parses the same local file, overwriting whatever loadBasket
        // stored there.
        String s = null;
        try {
            if (isLoggingInfo())
                logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> INIZIO loadAllBasket <<<<<<<<<<<<<<<<<<<<<<<");
            
            URL url = new URL(getBasketsUrl());
            Properties h01 = new Properties();
            Properties p01 = new Properties();
            h01.setProperty("User-Agent", "Quotes Java/Applet");
            String content = "";
            
            logInfo("loadAllBasket url = " + url );
            String strResponse = " ";
            BSFUrlConnection h = new BSFUrlConnection(url, content, strResponse);
            h.broadcast("POST", h01, p01);
            h.start();
            h.join();

            s = h.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        if (isLoggingDebug())
            logDebug(" loadBasket s = " + s);
		
        if (s != null && s.trim().length() != 0) {
            try {
                s = s.trim();
                BufferedWriter biw = new BufferedWriter(new FileWriter(getBasketsXmlFilePath()));
                biw.write(s);
                biw.flush();
                biw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            basketsComposition = XMLBasketParser.parse(getBasketsXmlFilePath());
            if (isLoggingInfo())
                logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> FINE loadBasket <<<<<<<<<<<<<<<<<<<<<<<");
    }
    
    /**
    * Resolves the rtk codes of every loaded basket into instrument ids and
    * stores them in the baskets composition. A basket without result gets
    * an empty composition.
    */
    public void initBaskets()
    {
	    	if (isLoggingInfo())
				logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> INIZIO initBaskets <<<<<<<<<<<<<<<<<<<<<<<");
				

			// With no parsed composition nothing is resolved and only an error is logged. This is
			// the path taken when startService skips loadBasket and the composition wasn't set
			// beforehand.
			if (basketsComposition != null){
	    		// Both tables are keyed by basket name; the basket-id table is read only for
	    		// logging.
	    		Hashtable b = basketsComposition.getBasketNameToRtkCodes();
	    		Hashtable a = basketsComposition.getBasketNameToBasketId();
				
				String basketName,basketId;
				String[] codesRtk;
				Enumeration e = b.keys();
				while (e.hasMoreElements()){
					basketName = (String)e.nextElement();
					codesRtk = (String[])b.get(basketName);
					basketId = (String)a.get(basketName);
	 				
					if (isLoggingInfo())
		    			logInfo(" initBaskets basketName = " + basketName + " basketId = "+ basketId + " codesRtk = " + DataTools.arrayToString( codesRtk));

					String[] instrumentsId = null;
					// A null or empty code list skips the agent entirely and falls through to the
					// empty composition below.
					if (codesRtk != null && codesRtk.length > 0){
						try {
							// retrieveIt drops nulls from the agent's answer, so instrumentsId can
							// be shorter than codesRtk.
							instrumentsId = retrieveIt(codesRtk);
							if (isLoggingDebug())
								logDebug(" initBaskets basketName = " + basketName + " basketId = " + basketId + " instrumentsId = " + DataTools.arrayToString(instrumentsId));
						} catch (IWException e1) {
							e1.printStackTrace();
						}
					}

					// Every basket in the rtk-code table is given an array, empty when nothing was
					// resolved, instead of being left out.
					if (instrumentsId != null)
						basketsComposition.setInstruemntForBasket(basketName,instrumentsId);
					else{
						if (isLoggingError())
							logError("initBaskets Empty Composition basketName = " + basketName);
						basketsComposition.setInstruemntForBasket(basketName,new String[0]);
					}

				}
				if (isLoggingInfo())
					logInfo("BasketHome loadBasket >>>>>>>>>>>>>>>>>>>>>> FINE initBaskets <<<<<<<<<<<<<<<<<<<<<<<");
			}
			else{
			if (isLoggingError())
					logError("initBaskets ERROR BasketHome - basketsComposition is null");
				
			}
    }
    
    /**
    * Logs every loaded basket with its id and rtk codes.
    */
   public void initBaskets_debug()
   {
	
	   	// Logs without checking isLoggingInfo and resolves nothing; it only reads the composition.
	   	logInfo(">>>>>>>>>>>>>>>>>>>>>> INIZIO initBaskets <<<<<<<<<<<<<<<<<<<<<<<");
		if (basketsComposition != null){
	   		Hashtable b = basketsComposition.getBasketNameToRtkCodes();
	   		Hashtable a = basketsComposition.getBasketNameToBasketId();
			
			String basketName,basketId;
			String[] codesRtk;
			Enumeration e = b.keys();
			while (e.hasMoreElements()){
				basketName = (String)e.nextElement();
				codesRtk = (String[])b.get(basketName);
				basketId = (String)a.get(basketName);
	 				
		    	logInfo(">>>>>>>>>>>>>>>>>>>> BasketHome basketName = " + basketName + " basketId = "+ basketId + " codesRtk = " + DataTools.arrayToString( codesRtk));

			}
		}
	   	logInfo(">>>>>>>>>>>>>>>>>>>>>> FINE initBaskets <<<<<<<<<<<<<<<<<<<<<<<");
   }
    
    /**
     * Return the instrument ids of the given rtk codes, requested in groups of
     * at most maxInstrumentsPerRequest codes.
     * The return value is null if the given array is null.
     *
     */
    protected String[] retrieveIt(String[] codesRtkArray) throws IWException{
        
        // Null in gives null out. An empty array gives groupCount 0 and an empty result.
        if (codesRtkArray == null)
            return null;

        // Ceiling division. With a group size of 500 and 1201 codes, 1201/500 is 2 with remainder
        // 201, so groupCount becomes 3.
        int groupCount = codesRtkArray.length/maxInstrumentsPerRequest;
        int remainer = codesRtkArray.length%maxInstrumentsPerRequest;
        groupCount += remainer == 0 ? 0 : 1; 

        // Reused for every full group, so each retrieveIt_0 call receives the same array object,
        // refilled with the next codes.
        String [] dummyIds = new String[maxInstrumentsPerRequest];
        List dummyList = new ArrayList();
        for(int i=0;i<groupCount;i++){
            // Only the last group gets a fresh array of remainder length, and only when the length
            // isn't a multiple of the group size. In the 1201 example, groups 0 and 1 copy codes
            // 0-499 and 500-999, and group 2 copies the 201 codes from 1000.
            if (!(i<(groupCount -1)) && remainer!=0){
                dummyIds = new String[remainer];
                System.arraycopy(codesRtkArray,i*maxInstrumentsPerRequest,dummyIds,0,remainer);
            }
            else{
                System.arraycopy(codesRtkArray,i*maxInstrumentsPerRequest,dummyIds,0,maxInstrumentsPerRequest);
            }
					
            // A failed group yields null from retrieveIt_0 and adds nothing, while the remaining
            // groups still run.
            Object[] results = retrieveIt_0(dummyIds);
			
            // Null ids are skipped here, so the list holds only ids that were found, in group
            // order.
            for(int j=0;results!=null && j<results.length;j++){
                if (results[j] != null)
                    dummyList.add(results[j]);
            }
        }
        // Each id is converted with toString, so a Number such as 42 becomes "42".
        String[] allResults = new String[dummyList.size()];
        for(int i=0;i<dummyList.size();i++){
            Object id = dummyList.get(i);
            if (id == null)
                MilevoLog.logWarning(this,"Attenzione instrumentId non valorizzato: "+ id);
            else
                allResults[i] = id==null?null:id.toString();
        }
        return allResults;
    }

    /**
     * Return the instrument ids of the given rtk codes. The return value
     * is null if no basketAgent is set or the request fails.
     *
     */
    public Number[] retrieveIt_0(String[] codesRtkArray)
    {
        // With no agent, or when the agent throws IWException, null is returned instead of an
        // exception. retrieveIt treats that as a group with no ids.
        Number[] ids = null;
        if (basketAgent != null) {
            try {
                ids = basketAgent.getInfoAnag(codesRtkArray);
            } catch (IWException ex) {
                ex.printStackTrace();
            }
        }
        return ids;
    }


    /**
     * Return the composition of the given basket.
     * Value null if no baskets are loaded.
     */
    public String[] getCompositions(String basketName)
    {
        // This only guards against a missing composition; a basket name the composition doesn't
        // know is left to getBasketCompositions.
        if(basketsComposition == null)
            return null;

        return basketsComposition.getBasketCompositions(basketName);
    }
    
    /**
    * Loads the derivatives watchlists, caching them.
    * The watchlist name will be the key in the given Dictionary (if not null)
    * of the associated array of instrument ids.
    */
    public void getDerivatiesWatchlists(Dictionary result) {

        String idm = "BasketHome getDerivatiesWatchlists ";
        // The cache is built in a local table and published in one assignment at the end. A caller
        // that finds it non-null therefore sees every lookup's outcome.
        if (derivativesWatchlistsCache == null){
            synchronized (derSync){
                Hashtable cache = new Hashtable();
			
                // Keys are watchlist names with underscores for spaces; values are procedure keys.
                Enumeration e = derListProcedureMap.keys();
                while (e.hasMoreElements()){
                    String wlName = (String)e.nextElement();
                    String procedureNameKey = (String)derListProcedureMap.get(wlName);
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName = " + wlName + " procedureNameKey = " + procedureNameKey);
						
                    
                    // The space form is both the procedure parameter and the key, so TOP_TEN
                    // becomes "TOP TEN" in both places.
                    wlName = wlName.replace('_',' ');
                    
                    Number[] result0 = null;
                    try {
                        // basketAgent must be set. Only IWException is caught here, so a null
                        // agent throws NullPointerException out of this method.
                        result0 = basketAgent.retrieveWatchlist(procedureNameKey, wlName);
                    } catch (IWException ex) {
                        ex.printStackTrace();
                    }
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName = " + wlName + " result0 = " + DataTools.arrayToString(result0));
						
                    // A failed lookup is left out of both the caller's result and the cache. Once
                    // the cache is non-null it isn't retried until reloadDerivatiesWatchlists.
                    if (result0 != null){
                        if (result != null)
                            result.put(wlName,result0);
                        cache.put(wlName,result0);
                    }
                    else{
                        if (isLoggingError())
                            logError("BasketHome getDerivatiesWatchlists no result for watchlist " + wlName);
                    }
                }
                derivativesWatchlistsCache = cache;
            }
        }
        else{
            // On a cache hit the caller's result receives the cached entries, and the Number
            // arrays are shared with the cache rather than copied.
            if (result != null)
                copyCacheIntoResult(result,  derivativesWatchlistsCache);
        }
    }
    
    /**
    * Loads the Chi-X watchlists, caching them.
    * The watchlist name prefixed by "Chi-X " will be the key in the given Dictionary
    * (if not null) of the associated array of instrument ids.
    */
    public void getChiXWatchlists(Dictionary result) {

        String idm = "BasketHome  getChiXWatchlists ";
		
        if (chiXWatchlistCache == null){
            synchronized (chiXSync){
                // Assigned before the loop, so later callers take the cache-hit branch as soon as
                // this line has run.
                chiXWatchlistCache = new Hashtable();
			
                Enumeration e = chiXProcedureMap.keys();
                while (e.hasMoreElements()){
                    String wlName = (String)e.nextElement();
                    String procedureNameKey = (String)chiXProcedureMap.get(wlName);
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName =Chi-X " + wlName + " procedureNameKey = " + procedureNameKey);
						
                    Number[] result0 = null;
                    try {
                        // Unlike the derivatives map, the name is passed to the procedure exactly
                        // as configured, with no underscore replacement.
                        result0 = basketAgent.retrieveWatchlist(procedureNameKey, wlName);
                    } catch (IWException ex) {
                        ex.printStackTrace();
                    }
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName = " + wlName + " result0 = " + DataTools.arrayToString(result0));
						
                    if (result0 != null){
                        if (result != null)
                            result.put("Chi-X "+wlName,result0);
                        chiXWatchlistCache.put("Chi-X "+wlName,result0);
                    }
                    else{
                        if (isLoggingError())
                            logError("BasketHome getDerivatiesWatchlists no result for watchlist Chi-X " + wlName);
                    }
                }
            }
        }
        else{
            if (result != null)
                copyCacheIntoResult(result,  chiXWatchlistCache);
        }
    }
    
    /**
    * Loads the Italian watchlists, caching them.
    * The watchlist name will be the key in the given Dictionary (if not null)
    * of the associated array of instrument ids.
    */
    public void getItaWatchlists(Dictionary result){
        String idm = "BasketHome getItaWatchlist ";
		
        if (itaWatchlistCache == null){
            synchronized (itaSync){
                Hashtable cache = new Hashtable();
			
                Enumeration e = itaBasketName.keys();
                while (e.hasMoreElements()){
                    String wlName = (String)e.nextElement();
                    // The value, not the key, is the procedure parameter; the key only names the
                    // watchlist.
                    String param = (String)itaBasketName.get(wlName);
						
                    if (isLoggingInfo())
                        logInfo(idm + " param = " + param + " procedureNameKey = " + itaBasketProcedureNameKey);
						
                    Number[] result0 = null;
                    try {
                        // All Italian watchlists use the single itaBasketProcedureNameKey and
                        // differ only in the parameter.
                        result0 = basketAgent.retrieveWatchlist(itaBasketProcedureNameKey, param);
                    } catch (IWException ex) {
                        ex.printStackTrace();
                    }
						
                    // The underscore replacement happens after the lookup, because the name itself
                    // isn't sent to the procedure.
                    wlName = wlName.replace('_',' ');
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName = " + wlName + " result0 = " + DataTools.arrayToString(result0));
						
                    if (result0 != null){
                        if (result != null)
                            result.put(wlName,result0);
                        cache.put(wlName,result0);
                    }
                    else{
                        if (isLoggingError())
                            logError("BasketHome getDerivatiesWatchlists no result for watchlist " + wlName);
                    }
                }
                itaWatchlistCache = cache;
            }
        }
        else{
            if (result != null)
                copyCacheIntoResult(result,  itaWatchlistCache);
        }
    }

    /**
     * Parses the watchlists of the given file, if it exists, into result and cache.
     */
    private void loadAddictionalWatchlist(String filePath,Dictionary result,Dictionary cache) {

        String idm = "BasketHome loadAddictionalWatchlist ";
		
        if (isLoggingInfo())
            logInfo(idm + " filePath = " + filePath);

        InputStream in = null;
        // A null path or a file that doesn't exist leaves the stream null, and the method returns
        // with result and cache unchanged.
        if (filePath != null){
            File f = new File(filePath);
            if(f.exists()){
                try {
		    in = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    in = null;
                }
            }
        }
		
        if (in != null){
            try {
                // The parser receives both dictionaries; reloadAddictionalWatchlist passes result
                // as null so that only its cache is filled.
                XMLBasketParser.parseWatchlist(in,result,cache);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
    * The loaded Watchlist will only contain one value.
    * That value is the entry key of the watchlist in the Dictionary
    */
    public void getIndicesWatchlist(Dictionary result) {

        if (indicesBasketProcedureNameKey != null){
        }

        String idm = "BasketHome loadIndicesWatchlist ";

        // Loads once. A non-null answer is kept for later calls, and a null answer leaves the
        // composition null, so the next call asks the agent again.
        if (indicesWatchlistComposition == null ){

            if (isLoggingInfo())
                logInfo(idm + " indicesBasketProcedureNameKey " + indicesBasketProcedureNameKey);

            Number[] result0 = null;
            try {
                // The procedure is called with a null parameter, so the whole watchlist comes from
                // the key alone.
                result0 = basketAgent.retrieveWatchlist(indicesBasketProcedureNameKey, null);
            } catch (IWException ex) {
                ex.printStackTrace();
            }

            if (isLoggingInfo())
                logInfo(idm + " indicesWatchlistName = " + indicesWatchlistName + " result0 = " + DataTools.arrayToString(result0));
			
            if (result0 != null){
                if (result != null)
                    result.put(indicesWatchlistName,result0);

                indicesWatchlistComposition = result0;
            }
            else {
                if (isLoggingError())
                    logError(idm + " no result for watchlist " + indicesWatchlistName);
            }
        }
        else{
            if (result != null){
                // The caller receives the same cached array object, under indicesWatchlistName.
                result.put(indicesWatchlistName,indicesWatchlistComposition);
            }
        }
    }
    
    public Number[] retrieveSpreads() throws IWException{
        // Delegates straight to basketAgent, and exceptions from the agent reach the caller.
        return basketAgent.retrieveSpreads();
    }
	
    /**
    * The loaded Watchlist will only contain one value.
    * That value is the entry key of the watchlist in the Dictionary
    */
    public void getAimItaWatchlist(Dictionary result) {

        String idm = "BasketHome getAimItaWatchlist ";

        if (aimItaWatchlistComposition == null ){
            if (isLoggingInfo())
                logInfo(idm + " aimItaBasketProcedureNameKey " + aimItaBasketProcedureNameKey);

            Number[] result0 = null;
            try {
                result0 = basketAgent.retrieveWatchlist(aimItaBasketProcedureNameKey, null);
            } catch (IWException ex) {
                ex.printStackTrace();
            }

            if (isLoggingInfo())
                logInfo(idm + " aimItaWatchlistName = " + aimItaWatchlistName + " result0 = " + DataTools.arrayToString(result0));
			
            if (result0 != null){
                if (result != null)
                    result.put(aimItaWatchlistName,result0);

                // Only the assignment is synchronized; the lookup above runs outside aimItaSync.
                synchronized (aimItaSync){
                    aimItaWatchlistComposition = result0;
                }
            }
            else {
                if (isLoggingError())
                    logError(idm + " no result for watchlist " + aimItaWatchlistName);
            }
        }
        else{
            if (result != null){
                result.put(aimItaWatchlistName,aimItaWatchlistComposition);
            }
        }
    }

    /**
    * The loaded Watchlist will only contain one value.
    * That value is the entry key of the watchlist in the Dictionary
    */
    public void getOccUnderlingWatchlist(Dictionary result) {

        String idm = "BasketHome getOccUnderlingWatchlist ";

        if (occUnderlingWatchlistComposition == null ){
            if (isLoggingInfo())
                logInfo(idm + " underlingOCCProcedureKey " + underlingOCCProcedureKey + " occStockType = " + occStockType);

            Number[] result0 = null;
            try {
                // occStockType is the procedure parameter and can be changed through
                // setOccStockType.
                result0 = basketAgent.retrieveWatchlist(underlingOCCProcedureKey,occStockType);
            } catch (IWException ex) {
                ex.printStackTrace();
            }
			
            if (isLoggingInfo())
                logInfo(idm + " underlingOCCWatchlistName = " + underlingOCCWatchlistName + " result0 = " + DataTools.arrayToString(result0));
			
            if (result0 != null){
                if (result != null)
                    result.put(underlingOCCWatchlistName,result0);

                synchronized (occSync){
                    occUnderlingWatchlistComposition = result0;
                }
            }
            else {
                if (isLoggingError())
                    logError(idm + " no result for watchlist " + underlingOCCWatchlistName);
            }
        }
        else{
            if (result != null){
                result.put(underlingOCCWatchlistName,occUnderlingWatchlistComposition);
            }
        }
    }
    
	
    /**
    * Copies the non null entries of cache into result.
    */
    private void copyCacheIntoResult(Dictionary result,Dictionary cache){

        // Entries are copied by reference, so the caller's result and the cache share the same
        // Number arrays.
        Enumeration en = cache.keys();
        while (en.hasMoreElements()){
            Object key = en.nextElement();
            Object result0 = cache.get(key);
			
            if (result0 != null)
                result.put(key,result0);
        }
    }
	

    /**
     * @return Dictionary of indexId, array of instrument ids
     */
    public Dictionary getAllIndexNoWL() throws IWException{
		
        String idm = "BasketHome getAllIndexNoWL ";
        // A new result is created on each call. Only the first call fills it from the agent; later
        // calls copy from indexCache.
        Dictionary result = new OrderedDictionary();
        if (indexCache == null){
            synchronized (indexSync){
                // No reload method here clears indexCache, so the index lookups run on the first
                // call only.
                indexCache = new Hashtable();
			
                // in questa trasformazione voglio riempire solo la mappa separando gli indici
                Enumeration e = indexIds.keys();
                while (e.hasMoreElements()){
                    String indexId = (String)e.nextElement();
                    String param = (String)indexIds.get(indexId);
					
                    if (isLoggingInfo())
                        logInfo(idm + " param = " + param + " procedureNameKey = " + itaBasketProcedureNameKey);
						
                    Number[] result0 = null;
                    try {
                        // Index lookups reuse itaBasketProcedureNameKey, with the indexIds value
                        // as the parameter.
                        result0 = basketAgent.retrieveWatchlist(itaBasketProcedureNameKey, param);
                    } catch (IWException ex) {
                        ex.printStackTrace();
                    }
						
                    
						
                    if (isLoggingInfo())
                        logInfo(idm + " wlName = " + indexId + " result0 = " + DataTools.arrayToString(result0));
						
                    if (result0 != null){
                        if (result != null)
                            result.put(indexId,result0);
                        indexCache.put(indexId,result0);
                    }
                    else{
                        if (isLoggingError())
                            logError("BasketHome getDerivatiesWatchlists no result for watchlist " + indexId);
                    }
                }
            }
        }
        else{
            if (result != null)
                copyCacheIntoResult(result,  indexCache);
        }
        return result;
    }
	
    /**
     * @return Dictionary of watchlistName, array of instrument ids for the given language
     */
    public Dictionary getAllWatchlist(String language) throws IWException{
        if (isLoggingInfo())
            logInfo("BasketHome getAllWatchlist language = " + language);

        // A null language is treated as IT. The comparison is case-sensitive, so "it" falls
        // through to the default set at the end.
        if (language == null || language.equals("IT")){
            // Ita Watchlist
            Dictionary result = new OrderedDictionary();
			/*
			 * le prossime chiamate mi amettono in cache l'elenco degli indici e
			 * l'elenco delle Watchlist.
			 */
            getItaWatchlists(result);
            // IT combines the Italian, derivatives, OCC-underlying, indices and aimIta watchlists,
            // then adds the IT extra file. Each call adds its entries to the same result.
            getDerivatiesWatchlists(result);
            getOccUnderlingWatchlist(result);
		
            // Recupero la watchlist indici
            getIndicesWatchlist(result);

            // Recupero la watchlist AIM Italia
            getAimItaWatchlist(result);

            // The first IT call reads the file straight into result and into a new cache stored
            // under "IT"; later calls copy from that cache. An empty cache from a missing file is
            // stored too, so the file isn't read again before reloadAddictionalWatchlist.
            Dictionary cache = (Dictionary)addictionalWatchlistCache.get("IT");
            if (cache == null){
                cache = new Hashtable();
                loadAddictionalWatchlist(addictionalWatchlistFilePath_it,result,cache);
                synchronized (addSync){
                    addictionalWatchlistCache.put("IT",cache);
                }
            }
            else{
                copyCacheIntoResult(result,cache);
            }
            return result;
        }
		
        if (language != null && language.equals("FR")){
            Dictionary result = new OrderedDictionary();
            // FR, DE, ES and EN share one sequence: derivatives, that language's configured basket
            // compositions, indices, aimIta, then that language's extra file. None of them
            // includes the Italian or OCC-underlying watchlists.
            getDerivatiesWatchlists(result);
            
            // Recupero le watchlist dei basket configurati
            loadBasketForWatchlist(result,basketNameToLoad_fr);

            // Recupero le watchlist indici
            getIndicesWatchlist(result);

            // Recupero la watchlist AIM Italia
            getAimItaWatchlist(result);

            Dictionary cache = (Dictionary)addictionalWatchlistCache.get("FR");
            if (cache == null){
                cache = new Hashtable();
                loadAddictionalWatchlist(addictionalWatchlistFilePath_fr,result,cache);
                addictionalWatchlistCache.put("FR",cache);
            }
            else{
                copyCacheIntoResult(result,cache);
            }

            return result;
        }
        
        // Same sequence as FR, using the German basket map and file.
        if (language != null && language.equals("DE")){
            Dictionary result = new OrderedDictionary();
            getDerivatiesWatchlists(result);
            
            // Recupero le watchlist dei basket configurati
            loadBasketForWatchlist(result,basketNameToLoad_de);

            // Recupero le watchlist indici
            getIndicesWatchlist(result);

            // Recupero la watchlist AIM Italia
            getAimItaWatchlist(result);

            Dictionary cache = (Dictionary)addictionalWatchlistCache.get("DE");
            if (cache == null){
                cache = new Hashtable();
                loadAddictionalWatchlist(addictionalWatchlistFilePath_de,result,cache);
                addictionalWatchlistCache.put("DE",cache);
            }
            else{
                copyCacheIntoResult(result,cache);
            }

            return result;
        }
        
        // Same sequence as FR, using the Spanish basket map and file.
        if (language != null && language.equals("ES")){
            Dictionary result = new OrderedDictionary();
            getDerivatiesWatchlists(result);
            
            // Recupero le watchlist dei basket configurati
            loadBasketForWatchlist(result,basketNameToLoad_es);

            // Recupero le watchlist indici
            getIndicesWatchlist(result);

            // Recupero la watchlist AIM Italia
            getAimItaWatchlist(result);
            Dictionary cache = (Dictionary)addictionalWatchlistCache.get("ES");
            if (cache == null){
                cache = new Hashtable();
                loadAddictionalWatchlist(addictionalWatchlistFilePath_es,result,cache);
                addictionalWatchlistCache.put("ES",cache);
            }
            else{
                copyCacheIntoResult(result,cache);
            }

            return result;
        }
        
        // Same sequence as FR, using the English basket map and file.
        if (language != null && language.equals("EN")){
            Dictionary result = new OrderedDictionary();
            getDerivatiesWatchlists(result);
            
            // Recupero le watchlist dei basket configurati
            loadBasketForWatchlist(result,basketNameToLoad_en);

            // Recupero le watchlist indici
            getIndicesWatchlist(result);

            // Recupero la watchlist AIM Italia
            getAimItaWatchlist(result);

            Dictionary cache = (Dictionary)addictionalWatchlistCache.get("EN");
            if (cache == null){
                cache = new Hashtable();
                loadAddictionalWatchlist(addictionalWatchlistFilePath_en,result,cache);
                addictionalWatchlistCache.put("EN",cache);
            }
            else{
                copyCacheIntoResult(result,cache);
            }

            return result;
        }
		
        // Any other language code gets derivatives, OCC-underlying, indices and aimIta, with no
        // extra file and no basket watchlists.
        Dictionary result = new OrderedDictionary();
		
        getDerivatiesWatchlists(result);
        getOccUnderlingWatchlist(result);
		
        // Recupero la watchlist indici
        getIndicesWatchlist(result);

        // Recupero la watchlist AIM Italia
        getAimItaWatchlist(result);
		
        return result;
    }
	
    /**
     * Puts into result, for each configured basket, its composition as watchlist.
     */

    public void loadBasketForWatchlist(Dictionary result,Properties p){

        String idm = "BasketHome loadBasketForWatchlist ";
		
        Enumeration e = p.keys();
        while (e.hasMoreElements()){
            // The key names a basket, with underscores for spaces. The value names the published
            // watchlist, and the same replacement is applied to it when it is stored.
            String key = (String)e.nextElement();
            String wlName = p.getProperty(key);

            key = key.replace('_',' ');

            if (isLoggingInfo())
                logInfo(idm + "key = " + key);
			
            // Before loadBasket or loadAllBasket has run there is no composition, and each key
            // only logs an error.
            if (basketsComposition != null){
                // A null answer for a basket adds nothing to result and only logs an error.
                String[] comp = getCompositions(key);
                if (comp != null){
				
                    if (isLoggingInfo())
                        logInfo(idm + "comp = " + DataTools.arrayToString(comp));
					
                    // Each id string is parsed as an Integer. A non-numeric or null entry becomes
                    // null at the same position, so {"101","x"} yields {101, null}.
                    Number[] ids = new Number[comp.length];
                    for (int i=0;i<comp.length;i++){
                        Integer id = null;
                        try{
                            id = new Integer(Integer.parseInt(comp[i]));
                        }catch(Exception e1){

                        }
                        ids[i] = id;
                    }
                    // The value's underscores become spaces, so a watchlist configured as MY_LIST
                    // is published as "MY LIST".
                    result.put(wlName.replace('_',' '),ids);
                }
                else{
                    if(isLoggingError()){
                        logError(idm + "not found basket = " + key);
                        if (isLoggingDebug()){
                            // Lists every basket name the composition knows, for comparison with
                            // the missing key. It runs only when both error and debug logging are
                            // on.
                            Hashtable t = getBasketsComposition().getBasketNameToInstrumentsId();
                            Enumeration en = t.keys();
                            int i=0;
                            while(en.hasMoreElements()){
                                Object object = en.nextElement();
                                logDebug(idm + "BasketsComposition["+i+"] = " + object);
                                i++;
                            }
                        }
                    }
                }
            }
            else{
                if(isLoggingError()){
                    logError(idm + "basketsComposition is NULL");
                }
            }
        }
    }
	
	
    /**
     * Reloads all the cached watchlists and writes them for the 4T.
     */
    public void reloadAllWatchlist(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadAllWatchlist >>>>>>>>>> INIZIO <<<<<<<<<<<");
		
        // Each call clears and refills one cache. The indices composition, indexCache and the
        // prefixed watchlists keep their current values through this method.
        reloadDerivatiesWatchlists();
        reloadItaWatchlists();
        reloadOccUnderlingWatchlist();
        reloadAddictionalWatchlist();
        reloadAimItaWatchlist();

        if (isLoggingInfo())
            logInfo("BasketHome reloadAllWatchlist >>>>>>>>>> FINE <<<<<<<<<<<");

        // Scrive le watchlist per il 4T
        try {
            // The writes run after the reloads, so getAllWatchlist reads the refreshed caches. An
            // IWException in one language skips the languages written after it, in the order IT,
            // ES, FR, DE, EN.
            XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("IT"),"IT");
            XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("ES"),"ES");
            XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("FR"),"FR");
            XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("DE"),"DE");
            XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("EN"),"EN");
        } catch (IWException e) {
            e.printStackTrace();
            if (isLoggingError())
                    logError("reloadAllWatchlist Error parsing 4T wachlist");
        }
    }

    /**
     *
     */
    public void reloadDerivatiesWatchlists(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadDerivatiesWatchlists >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // The lock is held across clearing and refilling, and getDerivatiesWatchlists can take
        // derSync again inside because Java monitors are reentrant.
        synchronized (derSync){
            derivativesWatchlistsCache = null;
            getDerivatiesWatchlists(null);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadDerivatiesWatchlists >>>>>>>>>> FINE <<<<<<<<<<<");		
    }

    /**
     *
     */
    public void reloadItaWatchlists(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadItaWatchlists >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // Same clear-then-refill pattern under itaSync; passing a null result means only the cache
        // is filled.
        synchronized (itaSync){
            itaWatchlistCache = null;
            getItaWatchlists(null);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadItaWatchlists >>>>>>>>>> FINE <<<<<<<<<<<");
		
    }
    
    /**
    *
    */
    public void reloadChiXWatchlists(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadChiXWatchlists >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // Same clear-then-refill pattern, here for the prefixed watchlists under chiXSync.
        synchronized (chiXSync){
            chiXWatchlistCache = null;
            getChiXWatchlists(null);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadChiXWatchlists >>>>>>>>>> FINE <<<<<<<<<<<");
		
    }

    /**
     *
     */
    public void reloadAimItaWatchlist(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadAimItaWatchlist >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // Passing null means only aimItaWatchlistComposition is set. A failed lookup leaves it
        // null until the next getAimItaWatchlist call.
        synchronized (aimItaSync){
            aimItaWatchlistComposition = null;
            getAimItaWatchlist(null);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadAimItaWatchlist >>>>>>>>>> FINE <<<<<<<<<<<");
		
    }

    /**
     *
     */
    public void reloadOccUnderlingWatchlist(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadOccUnderlingWatchlist >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // Same pattern for the OCC-underlying composition, using the current occStockType.
        synchronized (occSync){
            occUnderlingWatchlistComposition = null;
            getOccUnderlingWatchlist(null);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadOccUnderlingWatchlist >>>>>>>>>> FINE <<<<<<<<<<<");
		
    }

    /**
     *
     */
    public void reloadAddictionalWatchlist(){
        if (isLoggingInfo())
            logInfo("BasketHome reloadAddictionalWatchlist >>>>>>>>>> INIZIO <<<<<<<<<<<");

        // A new dictionary replaces the old one at once. Each language is then loaded with a null
        // result, so only its cache is filled.
        synchronized (addSync){
            addictionalWatchlistCache=new Hashtable();
		
            Hashtable cache = new Hashtable();
            // Every language gets an entry even when its file is missing, so getAllWatchlist won't
            // try that file again before the next reload.
            loadAddictionalWatchlist(addictionalWatchlistFilePath_it,null,cache);
            addictionalWatchlistCache.put("IT",cache);
		
            cache = new Hashtable();
            loadAddictionalWatchlist(addictionalWatchlistFilePath_de,null,cache);
            addictionalWatchlistCache.put("DE",cache);
		
            cache = new Hashtable();
            loadAddictionalWatchlist(addictionalWatchlistFilePath_fr,null,cache);
            addictionalWatchlistCache.put("FR",cache);
		
            cache = new Hashtable();
            loadAddictionalWatchlist(addictionalWatchlistFilePath_en,null,cache);
            addictionalWatchlistCache.put("EN",cache);
            
            cache = new Hashtable();
            loadAddictionalWatchlist(addictionalWatchlistFilePath_es,null,cache);
            addictionalWatchlistCache.put("ES",cache);
        }
		
        if (isLoggingInfo())
            logInfo("BasketHome reloadAddictionalWatchlist >>>>>>>>>> FINE <<<<<<<<<<<");
		
    }

	
	
    public void startService(ServiceEvent e) throws ServiceException{
        // The superclass start runs first. The basket work then goes to a background thread, so
        // the service start doesn't wait for the download or the agent lookups.
        super.startService(e);

        Runnable runnable = new Runnable(){
			
                public void run(){
                    // This is in a separate try from the writes below, so those run even when
                    // this fails.
                    try{
                        // When loadBasket is false, nothing here sets basketsComposition. Unless
                        // it was set beforehand, initBaskets logs its null-composition error and
                        // the FR, DE, ES and EN basket watchlists add nothing.
                        if (loadBasket)
                            loadBasket();
                        initBaskets();
                    }catch(Exception e){
                        e.printStackTrace();
                        if (isLoggingError())
                            logError("StartService Error in load or init Basket");
                    }

                    // Scrive le watchlist per il 4T
                    try {
                        // The writes follow the basket load, and getAllWatchlist fills all the
                        // watchlist caches while producing them. An IWException skips the
                        // remaining languages.
                        XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("IT"),"IT");
                        XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("ES"),"ES");
                        XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("FR"),"FR");
                        XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("DE"),"DE");
                        XMLWatchlistParser.writeUserSettings(watchlist4TDeploymentUrl,watchlist4TName,getAllWatchlist("EN"),"EN");
                    } catch (IWException e) {
                        e.printStackTrace();
                        if (isLoggingError())
                            logError("StartService Error parsing 4T wachlist");
                    }

                }
            };
        // The thread is started without keeping a reference, so nothing here waits for it or stops
        // it.
        new Thread(runnable).start();
    }
   
    public BasketsComposition getBasketsComposition(){
        // Returns the live object, which loadBasket and loadAllBasket replace and initBaskets
        // modifies.
        return basketsComposition;
    }
    
    /**
    * The maximum instruments quantity for request.
    * The default is 500.
    */
    public int getMaxInstrumentsPerRequest() {
        return maxInstrumentsPerRequest;
    }

    /**
    * The maximum instruments quantity for request.
    * The default is 500.
    */
    public void setMaxInstrumentsPerRequest(int maxInstrumentsPerRequest) {
        // Zero makes retrieveIt throw ArithmeticException. A value at or above a basket's code
        // count sends that basket in one request.
        this.maxInstrumentsPerRequest = maxInstrumentsPerRequest;
    }

    /**
     *
     */
    public String getBasketToLoad() {
        return basketToLoad;
    }

    /**
     * 
     */
    public void setBasketToLoad(String basketToLoad) {
        // Read at each loadBasket call, where the whole string is URL-encoded as one parameter.
        this.basketToLoad = basketToLoad;
    }
    
    
    /*
     * @return BasketAgent
     */
    public BasketAgent getBasketAgent()
    {
        return basketAgent;
    }
	
    /**
     * @param basketAgent the BasketAgent to set
     */
    public void setBasketAgent(BasketAgent basketAgent)
    {
        // With no agent, retrieveIt_0 returns null, but the watchlist loaders, retrieveTassi and
        // retrieveSpreads call the agent directly and throw NullPointerException.
        this.basketAgent = basketAgent;
    }

    /**
     *
     */
    public Properties getDerListProcedureMap() {
        return derListProcedureMap;
    }

    /**
     *
     */
    public void setDerListProcedureMap(Properties derListProcedureMap) {
        // Replacing the map doesn't clear derivativesWatchlistsCache. Once that cache is filled,
        // reloadDerivatiesWatchlists must run for the new map to take effect.
        this.derListProcedureMap = derListProcedureMap;
    }

    /**
     *
     */
    public Properties getItaBasketName() {
        return itaBasketName;
    }

    /**
     *
     */
    public void setItaBasketName(Properties itaBasketName) {
        // Once itaWatchlistCache is filled, a new map takes effect only after reloadItaWatchlists.
        this.itaBasketName = itaBasketName;
    }

    /**
     *
     */
    public String getItaBasketProcedureNameKey() {
        return itaBasketProcedureNameKey;
    }

    /**
     *
     */
    public void setItaBasketProcedureNameKey(String itaBasketProcedureNameKey) {
        this.itaBasketProcedureNameKey = itaBasketProcedureNameKey;
    }

    /**
     *
     */
    public Properties getIndexIds() {
        return indexIds;
    }

    /**
     *
     */
    public void setIndexIds(Properties indexIds) {
        // indexCache is never cleared here, so a new map matters only before the first
        // getAllIndexNoWL call.
        this.indexIds = indexIds;
    }

    public static void main(String[] args) {
    	// Runs loadAllBasket once outside the service container, through an HTTP proxy set in
    	// system properties, and writes to a local path. No agent is set and initBaskets isn't
    	// called.
    	BasketHome bh = new BasketHome();
    	bh.setBasketToLoad("");
    	System.setProperty("http.proxyHost", "proxy.example");
    	System.setProperty("http.proxyPort", "8080");
    	bh.setBasketsXmlFilePath("C:\\fuffa\\basket.xml");
    	bh.loadAllBasket();
	}

	public Properties getChiXProcedureMap() {
		return chiXProcedureMap;
	}

	public void setChiXProcedureMap(Properties chiXProcedureMap) {
		// Once the prefixed cache is filled, a new map takes effect only after
		// reloadChiXWatchlists.
		this.chiXProcedureMap = chiXProcedureMap;
	}

	public String getUnderlingOCCProcedureKey() {
		return underlingOCCProcedureKey;
	}

	public void setUnderlingOCCProcedureKey(String underlingOCCProcedureKey) {
		this.underlingOCCProcedureKey = underlingOCCProcedureKey;
	}

	public String getOccStockType() {
		return occStockType;
	}

	public void setOccStockType(String occStockType) {
		// Used at the next lookup while occUnderlingWatchlistComposition is null; otherwise
		// reloadOccUnderlingWatchlist must run after the change.
		this.occStockType = occStockType;
	}

	public String getUnderlingOCCWatchlistName() {
		return underlingOCCWatchlistName;
	}

	public void setUnderlingOCCWatchlistName(String underlingOCCWatchlistName) {
		// The key under which the OCC-underlying ids are put in each result.
		this.underlingOCCWatchlistName = underlingOCCWatchlistName;
	}

	public String getAddictionalWatchlistFilePath_it() {
		return addictionalWatchlistFilePath_it;
	}

	public void setAddictionalWatchlistFilePath_it(String addictionalWatchlistFilePath_it) {
		// Read on the first IT getAllWatchlist call and on each reloadAddictionalWatchlist.
		this.addictionalWatchlistFilePath_it = addictionalWatchlistFilePath_it;
	}

	public String getAddictionalWatchlistFilePath_de() {
		return addictionalWatchlistFilePath_de;
	}

	public void setAddictionalWatchlistFilePath_de(String addictionalWatchlistFilePath_de) {
		this.addictionalWatchlistFilePath_de = addictionalWatchlistFilePath_de;
	}

	public String getAddictionalWatchlistFilePath_fr() {
		return addictionalWatchlistFilePath_fr;
	}

	public void setAddictionalWatchlistFilePath_fr(String addictionalWatchlistFilePath_fr) {
		this.addictionalWatchlistFilePath_fr = addictionalWatchlistFilePath_fr;
	}

	public String getAddictionalWatchlistFilePath_en() {
		return addictionalWatchlistFilePath_en;
	}

	public void setAddictionalWatchlistFilePath_en(String addictionalWatchlistFilePath_en) {
		this.addictionalWatchlistFilePath_en = addictionalWatchlistFilePath_en;
	}

	public Properties getBasketNameToLoad_it() {
		return basketNameToLoad_it;
	}

	public void setBasketNameToLoad_it(Properties basketNameToLoad_it) {
		this.basketNameToLoad_it = basketNameToLoad_it;
	}

	public Properties getBasketNameToLoad_fr() {
		return basketNameToLoad_fr;
	}

	public void setBasketNameToLoad_fr(Properties basketNameToLoad_fr) {
		// Read on each FR getAllWatchlist call. Basket watchlists aren't cached, so a change shows
		// on the next call.
		this.basketNameToLoad_fr = basketNameToLoad_fr;
	}

	public Properties getBasketNameToLoad_en() {
		return basketNameToLoad_en;
	}

	public void setBasketNameToLoad_en(Properties basketNameToLoad_en) {
		this.basketNameToLoad_en = basketNameToLoad_en;
	}

	public Properties getBasketNameToLoad_es() {
		return basketNameToLoad_es;
	}

	public void setBasketNameToLoad_es(Properties basketNameToLoad_es) {
		this.basketNameToLoad_es = basketNameToLoad_es;
	}

	public Properties getBasketNameToLoad_de() {
		return basketNameToLoad_de;
	}

	public void setBasketNameToLoad_de(Properties basketNameToLoad_de) {
		this.basketNameToLoad_de = basketNameToLoad_de;
	}

	public String getAddictionalWatchlistFilePath_es() {
		return addictionalWatchlistFilePath_es;
	}

	public void setAddictionalWatchlistFilePath_es(String addictionalWatchlistFilePath_es) {
		this.addictionalWatchlistFilePath_es = addictionalWatchlistFilePath_es;
	}

	public String getWatchlist4TDeploymentUrl() {
		return watchlist4TDeploymentUrl;
	}

	public void setWatchlist4TDeploymentUrl(String watchlistDeploymentUrl) {
		// Used, together with watchlist4TName, in every writeUserSettings call of startService and
		// reloadAllWatchlist.
		this.watchlist4TDeploymentUrl = watchlistDeploymentUrl;
	}

	public String getWatchlist4TName() {
		return watchlist4TName;
	}

	public void setWatchlist4TName(String watchlist4TName) {
		this.watchlist4TName = watchlist4TName;
	}

	public String getIndicesBasketProcedureNameKey() {
		return indicesBasketProcedureNameKey;
	}

	public void setIndicesBasketProcedureNameKey(String indicesBasketProcedureNameKey) {
		// A change matters only while indicesWatchlistComposition is null, since no reload method
		// here clears it.
		this.indicesBasketProcedureNameKey = indicesBasketProcedureNameKey;
	}

	public String getIndicesWatchlistName() {
		return indicesWatchlistName;
	}

	public void setIndicesWatchlistName(String indicesWatchlistName) {
		// Key of the indices watchlist in every getAllWatchlist result.
		this.indicesWatchlistName = indicesWatchlistName;
	}

	public String getAimItaWatchlistName() {
		return aimItaWatchlistName;
	}

	public void setAimItaWatchlistName(String aimItaWatchlistName) {
		this.aimItaWatchlistName = aimItaWatchlistName;
	}

	public String getAimItaBasketProcedureNameKey() {
		return aimItaBasketProcedureNameKey;
	}

	public void setAimItaBasketProcedureNameKey(String aimItaBasketProcedureNameKey) {
		// Takes effect at the next reloadAimItaWatchlist once the composition has been loaded.
		this.aimItaBasketProcedureNameKey = aimItaBasketProcedureNameKey;
	}

}

/*
 * Serves news and macro-economic data to the application: it builds a sorted macro table from the
 * application's macro areas, runs filtered news searches through NewsHome, and pushes live updates
 * to registered UpdateListeners. Each listener is stored in listnersMap with its NewsFilterData.
 * Every incoming row goes through a language check, a data-flag step and each listener's filter
 * before the listener receives a clone. A background SearchNewRSS thread polls the configured
 * feeds with FeedParser, turns feed items into rows with the same field layout as news, and
 * delivers them through updateRss. The titles, rssTexts and newsWithFutureDate fields are shared
 * between the loading code and the polling code. titles must be filled by loadRss before
 * searchNewItem can run. The lastNewsId and lastNewsText pair caches the last HTML fragment built
 * by the content methods.
 */
package it.milevo.app.redux.application.manager;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;
import de.nava.informa.core.ParseException;
import de.nava.informa.impl.basic.ChannelBuilder;
import de.nava.informa.parsers.FeedParser;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.DatiMacro;
import it.milevo.app.redux.application.bean.DatiMacroArea;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;
import it.milevo.app.redux.application.bean.NewsFilterData;
import it.milevo.app.redux.application.city.NewsHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Questa classe ha il ruolo di gestire i dati news e i dati Macro
 * 
 */
public class NewsManager implements DataTableListener {

	public static final String MARKETINSIGHT_PROVIDER ="MI";
	public static final String FIDEURAMDIREECT_PROVIDER ="FD";
	
	protected Application application;
	protected NewsHome newsHome;
	protected DataFormat newsDataFormat;
	/**
	 * Keys are UpdateListener and values are their NewsFilterData. The map is created lazily by
	 * subscribe or addListener; when its size drops to zero the listener methods stop the RSS
	 * thread.
	 */
	protected Hashtable listnersMap;
	/**
	 * Column of the news DataFormat that holds the row key. Every update passes it to listeners so
	 * they can find the row to replace.
	 */
	protected int keyFieldIndex;
	/**
	 * providerCodes and providerDesc are filled together by getProviderCodes, so index i of one
	 * always matches index i of the other.
	 */
	protected String[] providerCodes;
	protected String[] providerDesc;
	protected String[] newsLanguages;
	protected String[] newsSettori;
	protected String[] newsSegmenti;
	/**
	 * Keys made of provider, code and language concatenated, read from the redux.newsDataKeys
	 * system property; isDataNews matches rows against them.
	 */
	protected String[] newsDataKeys;
	/**
	 * Cached result of searchDatiMacro, which filterDataiMacro reads. It stays null until the
	 * constructor's background load finishes.
	 */
	protected TableDataI datiMacroAll; 
	/**
	 * One country per macro area, in area order, rebuilt on every searchDatiMacro call.
	 */
	protected Vector dataMacroPlace;
	/**
	 * Formats a macro reference date as day/month; for example the fifth of March becomes "05/03".
	 */
	protected DateFormat monthDayFormat = new SimpleDateFormat("dd/MM",Locale.ITALY);
	/**
	 * Replaced with the parsed channels on each loadRss or searchNewItem run; getChannelsUrls
	 * reads it.
	 */
	protected Vector<ChannelIF> channels;
	/**
	 * Maps an item id string, the same value stored in field 0 of the RSS row, to its description
	 * with img tags removed. initializeTable resets it and createArrayData adds entries.
	 */
	private Hashtable rssTexts; // <String, String> => <rss.id(), rss.desc> 
	/**
	 * Titles already seen. searchNewItem treats an item as new only when its title is absent, so
	 * two items with the same title count as one.
	 */
	private Vector <String> titles; //array contenente i titoli delle news presenti nel server
	protected SearchNewRSS searchNewRSS;
	/**
	 * lastNewsId and lastNewsText hold the last fragment built by the content methods;
	 * getRssContent returns it unchanged when asked again for the same id.
	 */
	protected String lastNewsId = null;
	protected String lastNewsText = null;
	/**
	 * Maps a title to the time the item was first found, for items with no date or a future date.
	 * This way repeated polls give the same item the same timestamp.
	 */
	protected Hashtable newsWithFutureDate;
	protected HTMLEntities htmlEntities = new HTMLEntities();
	//costanti per il controllo della connessione http
	public static final String HOST = "intranet.example";
	public static final int MAX_RSS=20;
	/**
	 * Polling intervals are configured in minutes and multiplied by this value; a timer of 5 gives
	 * 300000 ms.
	 */
	public static final long MILLISEC_IN_A_MINUTE=60000;
	/**
	 * Used only as the connect timeout; reading the stream uses the connection's default timeout.
	 */
	public final static int TIMEOUT = 7000; //millisecondi
	
	
	/**
	 * costruttore
	 * 
	 * @param appl applicazione
	 * @param newsHome interfaccia per la home delle news
	 */
	public NewsManager(Application appl,NewsHome newsHome){
		this.application = appl;
		this.newsHome = newsHome;
		// The application must supply a "News" format. keyFieldIndex is read from it once here and
		// used for every later update.
		this.newsDataFormat = this.application.getDataFormat("News");
		this.keyFieldIndex = this.newsDataFormat.getKeyFieldIndex();
		
		// The resource is split on whitespace, so "it en" gives {"it","en"}. A missing resource
		// gives an empty array, and then checkLanguage rejects every update.
		String lang = application.getResourceString("NEWS_LANGUAGES");
		if(lang==null){
			lang = "";
		}
		StringTokenizer st = new StringTokenizer(lang);
		this.newsLanguages = new String[st.countTokens()];
		int i=0;
		while(st.hasMoreTokens()){
			this.newsLanguages[i] = st.nextToken(); 
			i++;
		}

		String keys = System.getProperty("redux.newsDataKeys");
		if(keys==null){
			keys = "";
		}
		// Split on '|': a value "A1it|B2en" gives two keys, each compared whole by isDataNews.
		st = new StringTokenizer(keys,"|");
		this.newsDataKeys = new String[st.countTokens()];
		i=0;
		while(st.hasMoreTokens()){
			this.newsDataKeys[i] = st.nextToken(); 
			i++;
		}

		// Macro data loads on its own thread so the constructor returns at once. Until it
		// finishes, filterDataiMacro returns an empty table, and a failure is only printed.
		Runnable runnable = new Runnable() {
			public void run() {
				try{
					searchDatiMacro(true);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * mappa delle categorie
	 * 
	 * @return mappa delle categorie
	 */
	public String[] getProviderDesc() {
		// providerDesc is only filled as a side effect of getProviderCodes, so that call must come
		// first.
		if(this.providerDesc==null){
			getProviderCodes();
		}
		return providerDesc;
	}

	/**
	 * lingue delle news
	 * 
	 * @return array delle lingue
	 */
	public String[] getNewsLanguages() {
		return newsLanguages;
	}

	/**
	 * settori utilizzabili dai filtri
	 * 
	 * @return array dei settori
	 */
	public String[] getSettori(){
		// The sectors are cached after the first successful call. On IWException the field stays
		// null and the next call asks newsHome again.
		if(this.newsSettori ==null){
			try {
				this.newsSettori = this.newsHome.getSettoriMarketInsight();
			} catch(IWException e){
				e.printStackTrace();
			}
		}
		return newsSettori;
	}

	/**
	 * segmenti utilizzabili dai filtri
	 * 
	 * @return array dei segmenti
	 */
	public String[] getSegmenti(){
		// Same lazy caching as getSettori: a failed call leaves null and is retried next time.
		if(this.newsSegmenti ==null){
			try {
				this.newsSegmenti = this.newsHome.getSegmentiMarketInsight();
			} catch(IWException e){
				e.printStackTrace();
			}
		}
		return newsSegmenti;
	}
	
	/**
	 * lista dei provider
	 * 
	 * @return array dei provider
	 */
	public String[] getProviderCodes() {
		// Built once. The codes follow the dictionary's enumeration order and each description
		// reads "(KEY) value", so key "MI" with value "X" gives "(MI) X". The arrays are never
		// reloaded once set.
		if(providerCodes==null){
			try {
				Dictionary d = this.newsHome.getNewsProviders();
				providerCodes = new String[d.size()];
				providerDesc = new String[d.size()];
				Enumeration e = d.keys();
				int i=0;
				while(e.hasMoreElements()){
					String key = (String) e.nextElement();
					String value = (String) d.get(key);
					providerCodes[i] = key;
					providerDesc[i] = "(" + key + ") " + value;
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// carica la lista iniziale statica dalle risorse dell'applicazione
				String str = application.getResourceString("NEWS_PROVIDERS_CODE");
				StringTokenizer st = new StringTokenizer(str,"|");
				int count = st.countTokens();
				providerCodes = new String[count];
				providerDesc = new String[count];
				int i=0;
				while(st.hasMoreElements()){
					this.providerCodes[i] = st.nextToken(); 
					this.providerDesc[i] = providerCodes[i]; 
					i++;
				}
			}
		}
		return providerCodes;
	}
	
	/**
	 * permette di verificare la tipologia di news
	 * 
	 * @param newsData dati da verificare
	 * @return vero se la classificazione risulta NEWS
	 */
	public boolean isDataNews(DataI newsData) {

		// Fields 7, 5 and 8 are joined in that order, with null taken as empty. Provider "P", code
		// "C" and language "it" give "PCit", which must equal one configured key exactly; with no
		// keys the result is false.
		String prov = (String) newsData.getFieldValue(7);
		String code = (String) newsData.getFieldValue(5);
		String lang = (String) newsData.getFieldValue(8);

		String key = (prov!=null?prov:"")+
				(code!=null?code:"")+
				(lang!=null?lang:"");
		
		boolean found = false; 
		for(int i=0;!found && this.newsDataKeys!=null && i<this.newsDataKeys.length;i++){
			found = key.equals(this.newsDataKeys[i]);
		}
		
		return found;
	}
	
	
	/**
	 * registra un listener con il filtro specificato
	 * 
	 * @param upListener listener da registrare
	 * @param newsFilterData filtro
	 */
	public synchronized void subscribe(UpdateListener upListener,NewsFilterData newsFilterData){
		if (listnersMap == null){
			listnersMap = new Hashtable();
		}
		// An empty map also happens after every listener has been removed, so the first new
		// subscriber registers this manager with newsHome again.
		if(listnersMap.size()==0){
			try{
				this.newsHome.subscribeNews(this);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// The polling thread is started on every call, even when the listener turns out to be
		// invalid and is not stored.
		initializeRssThread();

		if (LoggingService.getDefaultLogger().isLoggingDebug())
		LoggingService.getDefaultLogger().logDebug(this, "NewsManager subscribeNews listener : " + upListener);
		// Invalid listeners are never put in the map, so they never receive updates.
		if (upListener.isValidListener())
			listnersMap.put(upListener,newsFilterData);
		else
			System.out.println("NewsManager listener invalido ---> " + upListener);
	}

	/**
	 * rimuove un listener registrato
	 * 
	 * @param upListener listener da rimuovere
	 */
	public synchronized void unsubscribe(UpdateListener upListener){
		if (listnersMap != null){
			if (LoggingService.getDefaultLogger().isLoggingDebug()){
				if (listnersMap.contains(upListener)){
					LoggingService.getDefaultLogger().logDebug(this, "NewsManager unsubscribe listener : " + upListener);
				}else{
					LoggingService.getDefaultLogger().logDebug(this, "NewsManager NOT FOUND unsubscribe listener : " + upListener);
				}
		
			}
		listnersMap.remove(upListener);
		// When the last listener leaves, the manager unsubscribes from newsHome and stops polling.
		// stopThread ends the loop, and interrupt wakes the thread from its sleep.
		if(listnersMap.size()==0){
			try {
				this.newsHome.unsubscribeNews(this);
				if (searchNewRSS!=null){
					searchNewRSS.stopThread();
					searchNewRSS.interrupt();
					searchNewRSS=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}   
	}
	/**
	 * registra un listener con il filtro specificato
	 * 
	 * @param upListener listener da registrare
	 * @param newsFilterData filtro
	 */
	public synchronized void addListener(UpdateListener upListener,NewsFilterData newsFilterData){
		// Unlike subscribe, registration with newsHome happens only when the map is first created.
		// A map emptied by removeListener is therefore not registered again here.
		if (listnersMap == null){
			listnersMap = new Hashtable();
			try{
				this.newsHome.subscribeNews(this);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		if (LoggingService.getDefaultLogger().isLoggingDebug())
		LoggingService.getDefaultLogger().logDebug(this, "NewsManager subscribeNews listener : " + upListener);
		if (upListener.isValidListener()){
			listnersMap.put(upListener,newsFilterData);
			// The polling thread starts only for a listener that was accepted.
			initializeRssThread();
		}else
			System.out.println("NewsManager listener invalido ---> " + upListener);
	}

	/**
	 * rimuove un listener registrato
	 * 
	 * @param upListener listener da rimuovere
	 */
	public synchronized void removeListener(UpdateListener upListener){
		if (listnersMap != null){
			if (LoggingService.getDefaultLogger().isLoggingDebug()){
				if (listnersMap.contains(upListener)){
					LoggingService.getDefaultLogger().logDebug(this, "NewsManager unsubscribe listener : " + upListener);
				}else{
					LoggingService.getDefaultLogger().logDebug(this, "NewsManager NOT FOUND unsubscribe listener : " + upListener);
				}
		
			}
		listnersMap.remove(upListener);
		// Unlike unsubscribe, emptying the map here stops RSS polling but keeps the newsHome
		// subscription.
		if (listnersMap.size()==0 && searchNewRSS!=null){
			searchNewRSS.stopThread();
			searchNewRSS.interrupt();
			searchNewRSS=null;
		}
	}   
	}
	
	
	/**
	 * ricerca dati news filtrati
	 * 
	 * @param newsFilter filtro da applicare
	 * @return collezione dei dati news
	 */
	public TableDataI search(NewsFilterData newsFilter){
		UpdatableTableData news = null;
		try {
			String[] provider = null;
			String code = newsFilter.getProviderCode();
			// An empty provider code widens the search to every known provider, and an empty
			// language widens it to every configured language.
			if(code!=null && !code.equals("")){
				provider = new String[1];
				provider[0] = code;
			} else {
				provider = this.getProviderCodes();
			}
			String[] languages = null;
			String filterLanguages = newsFilter.getLanguage();
			if(filterLanguages!=null && !filterLanguages.equals("")){
				languages = new String[1];
				languages[0] = filterLanguages;
			}else{
				languages = this.newsLanguages;
			}

			//TODO parametrizzare il range di date
			Object[][] objs = this.newsHome
			.search(newsFilter.getDescription(), provider, newsFilter.getFromDate(), newsFilter.getToDate()
					, newsFilter.getInstrumentId(), newsFilter.getSegmento(), newsFilter.getSettore()
					, null, null, languages
					, 400, 1);
			// Raw server rows are converted to DataI using the news format and the newsHome data
			// table before being wrapped.
			DataI[] data = DataTableDataFormatUtil.convertToDataIArray(newsDataFormat, this.newsHome.getNewsDataTable(),objs);
			news = new UpdatableTableData(13, (ArrayData[])data);

			//TODO da eliminare 
			boolean foundInstrument = newsFilter.getInstrumentId()==null
			&& newsFilter.getDescription()!=null && newsFilter.getDescription().trim().length()!=0;
			for(int i=0;news!=null && i<news.getRowCount();i++){
				//campo dataFlag
				Boolean dataFlag = (Boolean)news.getRowDataField(i,9);
				// Field 9 is the data flag. It is computed here only when the server left it null.
				if (dataFlag==null){
					news.setRowDataField(i,9,new Boolean(isDataNews(news.getRowData(i))));
				}
				
				if (foundInstrument){
					Object o = news.getRowData(i).getFieldValue(6);
					if(o instanceof String[]){
						String[] array =(String[])o;
						if(array.length==1){
							newsFilter.setInstrumentId(array[0]);
							foundInstrument = false;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure before the table is built makes the method return null; a later failure
			// returns the table as far as it was processed.
			e.printStackTrace();
		}

		return news;
	}

	
	/**
	 * calcola e recupera i dati macro
	 * 
	 * @return collezione dei dati macro
	 */
	public TableDataI searchDatiMacro(boolean aggiorna){
		
		// The cached table is reused unless aggiorna is true; the constructor always passes true.
		if(this.datiMacroAll!=null && !aggiorna ){
			return this.datiMacroAll;
		}
		
		DatiMacroAreaAll dmAll=application.getDatiMacro();
		dataMacroPlace=new Vector();
		DatiMacroArea dm;
		DatiMacro dm0;
		
		int count0 = 0;
		// The first pass counts rows across all areas so the result array can be sized, and it
		// records each area's country.
		for(int i= 0;i<dmAll.getVettore().size();i++){
			dm=(DatiMacroArea)dmAll.getVettore().get(i);
			count0 =count0 + dm.getInstId().size();
			dataMacroPlace.add(dm.getCountry());
		}
		
		int e=0;
		ArrayData[] array = new ArrayData[count0];
		for(int i= 0;i<dmAll.getVettore().size() && e< count0;i++){
			dm=(DatiMacroArea)dmAll.getVettore().get(i);
			for(int j=0;j<dm.getInstId().size();j++){
				dm0 = (DatiMacro)dm.getInstId().get(j);
				//creo l'array dati
				ArrayData arrayData=new ArrayData(19,new Object[9]); 
				arrayData.setFieldValue(0, dm0.getNome());
				arrayData.setFieldValue(1, dm.getCountry());
				arrayData.setFieldValue(2, dm0.getFreq());
				if(dm0.getRifer()!= null){
					arrayData.setFieldValue(3, monthDayFormat.format(dm0.getRifer()));
				}
				arrayData.setFieldValue(4, dm0.getLast());
				arrayData.setFieldValue(5, dm0.getMese1());
				arrayData.setFieldValue(6, dm0.getMese3());
				arrayData.setFieldValue(8, dm0.getStima());
				// gestisce il format della colonna next=====================
				if(dm0.getNext() != null && dm0.getOra() != null){
					Calendar next = Calendar.getInstance();
					next.setTime(dm0.getNext());
					Calendar ora = Calendar.getInstance();
					ora.setTime(dm0.getOra());
					
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH,next.get(Calendar.DAY_OF_MONTH));
					c.set(Calendar.MONTH,next.get(Calendar.MONTH));
					c.set(Calendar.HOUR_OF_DAY,ora.get(Calendar.HOUR_OF_DAY));
					c.set(Calendar.MINUTE,ora.get(Calendar.MINUTE));
					if(c.getTime().before(dmAll.getDataInvio())){
						c.set(Calendar.YEAR,next.get(Calendar.YEAR)+1);
					}
					arrayData.setFieldValue(7, new Long(c.getTime().getTime()));
				} else if(dm0.getNext() != null){
					Calendar next = Calendar.getInstance();
					next.setTime(dm0.getNext());
					if(next.getTime().before(dmAll.getDataInvio())){
						next.set(Calendar.YEAR,next.get(Calendar.YEAR)+1);
					}
					arrayData.setFieldValue(7, new Long(next.getTime().getTime()));
				} else if(dm0.getOra() != null){
					// With only a time, field 7 holds a formatted String, not a Long. DateComparer
					// then treats the row as undated, and filterDataiMacro keeps it whatever the
					// range.
					arrayData.setFieldValue(7, application.getShortTimeFormat().format(dm0.getOra()));
				} else {
					arrayData.setFieldValue(7, null);
				}
				array[e] = arrayData;
				e++;
			}
		}

		QuickSort qs = new QuickSort();
		int[] indeces = new int[array.length];
		// The sort fills indeces with row positions in order of field 7 under DateComparer:
		// earliest release first, undated rows last. The rows themselves are copied in that order
		// below.
		qs.sort(array, 0, array.length - 1, array.length, DateComparer, indeces);

		ArrayData[] arrayOrdinato = new ArrayData[array.length];
		for (int i = 0; i < indeces.length; i++) {
			arrayOrdinato[i] = array[indeces[i]];
		}

		this.datiMacroAll = new ArrayTableData(19,arrayOrdinato);
		
		return this.datiMacroAll;
	}
	
	/**
	 * Uses only the cached table, so the result is empty before searchDatiMacro has run. A row
	 * passes when its country matches paese, or paese is the ALL_STATUS_LABEL resource; its name
	 * contains desc ignoring case; and its next date lies in [da, a] inclusive. Rows with no date
	 * always pass the date test. paese must not be null, and da and a are needed whenever a row
	 * has a date.
	 */
	public TableDataI filterDataiMacro(String paese, String desc, Date da, Date a){
		
		ArrayTableData result = null;
		
		Vector vect = new Vector();
		for(int i=0;this.datiMacroAll!=null && i<this.datiMacroAll.getRowCount();i++){
			DataI row = this.datiMacroAll.getRowData(i);
			if(paese.equals(row.getFieldValue(1))
					|| paese.equals(application.getResourceString("ALL_STATUS_LABEL"))){
				String text = (String)row.getFieldValue(0);
				if(desc==null || desc.trim().length()==0
						|| text.toLowerCase().contains(desc.toLowerCase())){
					Object n = row.getFieldValue(7);
					Date next = null;
					if(n instanceof Date){
						next = (Date)n;
					}else if(n instanceof Number){
						// Field 7 normally holds a Long of milliseconds from searchDatiMacro, so
						// it is turned back into a Date for the range test.
						next = n!=null?new Date(((Number)n).longValue()):null;
					}
					if(next==null || ((next.getTime()>=da.getTime()) && next.getTime()<=a.getTime())){
						vect.add(row);
					}
				}
			}
		}
		ArrayData[] array = new ArrayData[vect.size()];
		for(int i=0;i<array.length;i++){
			array[i] = (ArrayData)vect.elementAt(i);
		}
		result = new ArrayTableData(19,array); 
		return result;
	}
	
	public Vector getDatiMacroPlace() {
		// Returns the vector built by the last searchDatiMacro call, or null before the first one
		// finishes.
		return this.dataMacroPlace;
	}
	/**
	 * recupero il testo di una news
	 * 
	 * @param newsId identificativo della news
	 * @return testo della news
	 */
	public String getNewsContent(String newsId){

		// The result is an empty string when newsHome throws.
		String result = "";
		try {
			result = this.newsHome.getNewsContent(newsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * generazione del segnale di refresh delle news
	 */
	public void afterResetRefresh() {
		// Repeats a search with a broad filter on a background thread and replays each row through
		// update(DataI). Each listener then gets the rows that pass its own filter.
		Runnable runnable = new Runnable() {
			public void run() {
				TableDataI tableData = search(new NewsFilterData("",null,null,null));
				//TODO recuerare TUTTI i provider filtrati sulle lingue della lista 
				//TODO... se la/e lingua/e una volta definite non cambia/cambiano 
				//..... in quail case evitare il recupero dei dati news
				//TODO Problema: tutti gli update listener verrano notificati con il dato 
				//.................con eccezione di quelli che non hanno superato il filtro
				for(int i=0;tableData!=null && i<tableData.getRowCount();i++){
					update(tableData.getRowData(i));
				}
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * update per riferimento separata dal filtro
	 * 
	 * @param dataTable collezione full
	 * @param values array di oggetti
	 */
	public void update(DataTable dataTable,Object[] values) {
		// The three update overloads turn a full row, a set of columns, or a single column into a
		// DataI with the news format. All of them then take the same path through update(DataI).
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(this.newsDataFormat,dataTable,values);
		this.update(data);
	}

	/**
	 * update per chiave ed array di valori associati
	 * 
	 * @param dataTable collezione full
	 * @param keyValues chiave del dato da aggiornare
	 * @param columnsIndex indici delle colonne da aggiornare nella riga
	 * @param values valori da impostare
	 */
	public void update(DataTable dataTable,Object[] keyValues, byte[] columnsIndex, Object[] values) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(this.newsDataFormat,dataTable,keyValues,columnsIndex,values);
		this.update(data);
	}

	/**
	 * update per 1 solo campo
	 * 
	 * @param dataTable collezione full
	 * @param keyValues chiave del dato da aggiornare
	 * @param columnIndex indice della colonna da aggiornare nella riga
	 * @param value valore da impostare
	 */
	public void update(DataTable dataTable,Object[] keyValues, byte columnIndex,Object value) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(this.newsDataFormat,dataTable,keyValues,columnIndex,value);
		this.update(data);
	}

	/**
	 * update asincrono
	 * 
	 * @param dataTable collezione full
	 * @param values array di oggetti
	 */
	public void asyncUpdate(DataTable dataTable,Object[] values) {
		// Runs on the caller's thread exactly like update; nothing here makes it asynchronous.
		this.update(dataTable,values);
	}

	/**
	 * metodo comune di recezione dati aggiornati
	 * 
	 * @param newsData dati news
	 */
	public synchronized void update(DataI newsData){
		// Synchronized on the same monitor as subscribe, addListener and the remove methods, so
		// the listener map cannot change while it is enumerated.
		try{

			if (LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this,"News update :" + newsData.toString());
			}

			// Rows whose language is not in the configured list are dropped before any listener
			// sees them.
			if(this.checkLanguage(newsData)){
				//campo dataFlag
				Boolean dataFlag = (Boolean)newsData.getFieldValue(9);
				if (dataFlag==null){
					newsData.setFieldValue(9,new Boolean(isDataNews(newsData)));
				}
				//forza il flag data se la news e' flash
				Boolean dataFlashFlag = (Boolean)newsData.getFieldValue(3);
				// A flash row (field 3 true) always gets data flag true, overriding the value
				// computed above.
				if(dataFlashFlag!=null && dataFlashFlag.booleanValue()){
					newsData.setFieldValue(9,true);
				}

				Object key = newsData.getFieldValue(this.keyFieldIndex);
				// Rows with a null key are never delivered, because listeners locate rows by this
				// key.
				if (listnersMap != null && listnersMap.size() != 0 && key != null){
					if (LoggingService.getDefaultLogger().isLoggingDebug()){
						LoggingService.getDefaultLogger().logDebug(this, "Numero di Listners : " + listnersMap.size());
					}
					
					int i = 0;
					Enumeration e = listnersMap.keys();
					Vector invalidListeners = null;
					
					while (e.hasMoreElements()){
						boolean insert = false;
						UpdateListener tds = (UpdateListener) e.nextElement();
						NewsFilterData newsFilterData = (NewsFilterData)listnersMap.get(tds);
						if(checkLanguageFilter(newsData,newsFilterData) && checkFilter(newsFilterData,newsData)){
							//passa il news data con sua chiave e indice di colonna come paramentro 
							int row = tds.update((DataI) newsData.clone(),this.keyFieldIndex);
							if (row==-1000){
								if (invalidListeners==null){
									invalidListeners = new Vector();
								}
								invalidListeners.add(tds);
							}else if (row == -1){
								tds.insertRow(newsData);
							}
						}
					}
					// Invalid listeners are removed after the enumeration ends, not while the keys
					// are being enumerated.
					for (i = 0; invalidListeners!=null && i< invalidListeners.size(); i++) {
						UpdateListener updLis = (UpdateListener) invalidListeners.get(i);
						if (LoggingService.getDefaultLogger().isLoggingError())
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						listnersMap.remove(updLis);
					}
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike update, this skips the language check, and every listener's update is called before
	 * any filter. The filter only decides whether a row the listener lacks (-1) gets inserted, and
	 * rssCheckFilter accepts only listeners without provider, instrument or description.
	 */
	public synchronized void updateRss(DataI newsData){
		try{

			if (LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this,"Rss update :" + newsData.toString());
			}
			

				Object key = newsData.getFieldValue(this.keyFieldIndex);
				if (listnersMap != null && listnersMap.size() != 0 && key != null){
					if (LoggingService.getDefaultLogger().isLoggingDebug()){
						LoggingService.getDefaultLogger().logDebug(this, "Numero di Listners : " + listnersMap.size());
					}
					
					int i = 0;
					Enumeration e = listnersMap.keys();
					Vector invalidListeners = null;
					
					while (e.hasMoreElements()){
						boolean insert = false;
						UpdateListener tds = (UpdateListener) e.nextElement();
						//passa il news data con sua chiave e indice di colonna come paramentro 
						int row = tds.update((DataI) newsData.clone(),this.keyFieldIndex);
						NewsFilterData newsFilterData = (NewsFilterData)listnersMap.get(tds);
						if (row==-1000){
							if (invalidListeners==null){
								invalidListeners = new Vector();
							}
							invalidListeners.add(tds);
						}else if(row == -1 && rssCheckFilter(newsFilterData)){
							tds.insertRow(newsData);
						}		
					}
					for (i = 0; invalidListeners!=null && i< invalidListeners.size(); i++) {
						UpdateListener updLis = (UpdateListener) invalidListeners.get(i);
						if (LoggingService.getDefaultLogger().isLoggingError())
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						listnersMap.remove(updLis);
					
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * permette di ottenere l'elenco delle notizie presenti negli url configurati. 
	 * @return ritorna una tableDate contenete le notizie ottenute 
	 */
	public ArrayTableData loadRss() {
		Vector<ItemIF> items = new Vector<ItemIF>();
		Vector<String> urls = application.getUserSetup().getRssUrls(); //setto le linee da cui prendere i dati
		channels = new Vector<ChannelIF>();
		if (urls==null)
			urls=new Vector<String>();
		Enumeration<String> en = urls.elements(); 
        URL inpFile = null;       	
    	int i=0;
    	Vector<ItemIF> vec=new Vector<ItemIF>();
    	
    	while (en.hasMoreElements()) {
			try {
				String u=en.nextElement();			
				inpFile = new URL(u);			        	
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				continue;
			}
			try {	       
		        InputStream in = getInputStreamFromURL(inpFile);
		        ChannelIF c = FeedParser.parse( new ChannelBuilder(), in);
		        in.close();
		        channels.add(c);
				Vector<ItemIF> vet = new Vector<ItemIF>();
				Iterator<ItemIF> it1 =  c.getItems().iterator();
				while (it1.hasNext()) {					
					items.add(it1.next());				
				}		
		        
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
        
        int y=0;
        Enumeration<ItemIF> enumeration = items.elements();   
        int s=0;
        while (enumeration.hasMoreElements()){   
        	ItemIF ite = enumeration.nextElement();
        	vec.add(ite);
        	s++;
        }
        
        Vector<String> rssUrls = application.getUserSetup().getRssUrls();
 		// Starts polling when URLs exist and no thread exists, and stops the running thread when
 		// no URLs remain. The interval is the user timer in minutes times 60000.
 		if (rssUrls!=null && rssUrls.size()>0 ){
 			if (this.searchNewRSS==null){
 				searchNewRSS = new SearchNewRSS(application.getUserSetup().getRssTimer()*MILLISEC_IN_A_MINUTE);
 				searchNewRSS.start();    
 			}
 		}else if (searchNewRSS!=null && searchNewRSS.isAlive()){
			searchNewRSS.stopThread();
			searchNewRSS.interrupt();
			searchNewRSS=null;
		}
     
        // initializeTable resets titles and rssTexts, so the items returned here become the
        // baseline that searchNewItem compares against.
        return initializeTable(vec);
    
    }
	
	/**
	 * Rebuilds titles and rssTexts from scratch, but keeps newsWithFutureDate across calls. Items
	 * whose conversion fails are left out, and one shared "now" is used for every item.
	 */
	public ArrayTableData initializeTable(Vector<ItemIF> items) {
		rssTexts = new Hashtable();
		titles = new Vector<String>();
		Enumeration enumeration = items.elements();
		int i = 0;
		ArrayData news;
		long now = new Date().getTime();
		if (newsWithFutureDate ==null){
			newsWithFutureDate = new Hashtable();    		
		}
		Vector<ArrayData> temp = new Vector<ArrayData>();
		while (enumeration.hasMoreElements()){
			news = createArrayData( (ItemIF)enumeration.nextElement(),now);
			if (news!=null){
			  temp.add(news);
			}
		}
		ArrayData [] d = new ArrayData[temp.size()]; 
		for (int j=0;j<d.length;j++){
			d[j]=(ArrayData)temp.elementAt(j);
		}
		return new ArrayTableData(13, d);
	}

	public ArrayData createArrayData(ItemIF item,long now) {
		ArrayData news=null;
		try{
			// Same row width as news rows: 0 id, 1 title, 2 "rss:" plus link, 4 time in ms, 7
			// channel title, 9 data flag always true.
			news = new ArrayData (13, new Object[10]);
			news.setFieldValue(1, item.getTitle());
			news.setFieldValue(7, item.getChannel().getTitle());
			news.setFieldValue(2, "rss:"+item.getLink().toString());
			news.setFieldValue(9, true); // il flag data diventa true 
			if (item.getDate()!=null && item.getDate().getTime()<now){
				long newsTime=item.getDate().getTime();
				// A time that is an exact multiple of 86400000 ms carries no time of day. The raw
				// pubDate is then parsed with the pattern "yyyy-MM-dd h:m": with no pubDate the
				// current time is used, and if parsing fails the item's own date is kept.
				if (newsTime%(1000*60*60*24)==0){
					DateFormat formatter; 
					formatter = new SimpleDateFormat("yyyy-MM-dd h:m");
					try {
						String dateStr = item.getElementValue("pubDate");
						Date date = dateStr!=null?formatter.parse(dateStr):new Date(System.currentTimeMillis());
						news.setFieldValue(4, date.getTime()); 
					} catch (java.text.ParseException e) {
						news.setFieldValue(4, item.getDate().getTime());
					}
				}else{
					news.setFieldValue(4, item.getDate().getTime());
				}
			}else{
				// Items with no date or a future date get the time they were first found. It is
				// remembered by title, so later polls give the same value.
				if (newsWithFutureDate.containsKey(item.getTitle())){
					news.setFieldValue(4, newsWithFutureDate.get(item.getTitle()));
				}else{
					news.setFieldValue(4, item.getFound().getTime());
					newsWithFutureDate.put(item.getTitle(), item.getFound().getTime());
				}
			}
			news.setFieldValue(0,""+item.getId());
			String text =item.getDescription();
			int start=-1;
			int end=-1;
			//controllo se nel testo sono presenti immagini e le rimuovo
			if (text!=null){
				// Each "<img" up to the next ">" is cut out, so "a<img src=x>b" becomes "ab". An
				// "<img" with no closing ">" ends the loop and the rest of the text is kept.
				while (text.indexOf("<img")>-1){ 
					start = text.indexOf("<img");
					if (text.substring(start).indexOf(">")>-1){
						end=text.substring(start).indexOf(">")+start;
					}else{
						break;
					}
					if (start>-1 && end>-1){
						text=text.substring(0,start)+""+text.substring(end+1);
					}
				}
			}
			//salvo la corrispondenza tra l'id e il testo della notizia
			rssTexts.put(""+item.getId(),text);
			//salvo il titolo della notizia nel vettore dei titoli delle news ricevute
			titles.add(item.getTitle());
		}catch(Exception e){
			e.printStackTrace();
			// A failed conversion returns null, and callers skip the item.
			news=null;
		}
		return news;
	}

	public Vector <String> getChannelsUrls(){
		// channels is null until loadRss or searchNewItem has run, so this needs one of them
		// first.
		Enumeration en = channels.elements();
		Vector<String> channelsUrls = new Vector<String>();
		int i=0;
		
		while (en.hasMoreElements()){
			channelsUrls.add(((ChannelIF) en.nextElement()).getLocation().toString());
		}
		return channelsUrls;
		
	}
	public static InputStream getInputStreamFromURL(URL url) throws IOException {
	    // The cast means only HTTP or HTTPS URLs are accepted; the connect timeout is TIMEOUT ms.
	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    urlConnection.setRequestProperty("USER-AGENT", "Mozilla");
	    urlConnection.setConnectTimeout(TIMEOUT);
	    urlConnection.connect();

	    return urlConnection.getInputStream();
	}

	/**
	 * cerca le nuove notizie presenti negli url configurati e le notifica ai listener. 
	 * @throws IOException 
	 */
	public void searchNewItem() throws IOException {
		// Fetches the feeds again, skips items whose title is already in titles, and pushes each
		// new one through updateRss. It then re-sorts every TableDataSource listener's data.
		// titles must already be filled by loadRss.
		Vector<ItemIF> items = new Vector<ItemIF>();
		Vector<String> urls = application.getUserSetup().getRssUrls(); //setto le linee da cui prendere i dati
		channels = new Vector<ChannelIF>();
		
		if (urls==null)
			urls=new Vector<String>();
		Enumeration<String> en = urls.elements(); 
        URL inpFile = null;
    	int i=0;
    	Vector<ItemIF> vec=new Vector<ItemIF>();
    	while (en.hasMoreElements()) {
			try {
				String u=en.nextElement();
				inpFile = new URL(u);			        	
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			try {	
		        InputStream in = getInputStreamFromURL(inpFile);
		        ChannelIF c = FeedParser.parse( new ChannelBuilder(), in);
		        in.close();
		        channels.add(c);
				Vector<ItemIF> vet = new Vector<ItemIF>();
				Iterator<ItemIF> it1 =  c.getItems().iterator();
				while (it1.hasNext()) {
					items.add(it1.next());							
				}		
		        
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        int y=0;
        Enumeration<ItemIF> enumeration = items.elements();   
        int s=0;
        Vector<ItemIF> newItems  = new Vector<ItemIF>();
        ArrayData news;
        boolean found = false;
		long now = new Date().getTime();
        while (enumeration.hasMoreElements()){
        	ItemIF ite = enumeration.nextElement();
        	
        	// Deduplication is by title only; the new title is recorded before conversion, so a
        	// failed item is not retried.
        	if(titles.contains(ite.getTitle()))
        		continue;
        	vec.add(ite);
        	titles.add(ite.getTitle());
        	news = createArrayData(ite,now);
        	if (news!=null){
  				updateRss(news);
  				found = true;
        	}  
        }
        // After any new item, each TableDataSource listener's data is cloned, sorted newest first
        // with sortNews, and set back whole.
        if (found){
        	Enumeration e = listnersMap.keys();
			while (e.hasMoreElements()){
				UpdateListener tds = (UpdateListener) e.nextElement();
				if (tds instanceof TableDataSource){
			    	TableDataI data =((TableDataSource)tds).getDataSource();
			    	TableDataI dataCloned = (TableDataI)data.clone2();
			    	dataCloned = (ArrayTableData)sortNews(dataCloned);
					((TableDataSource)tds).setData(dataCloned);
				}
			}
        }
    }
	
	/**
	 * data must be an ArrayTableData. The sort fills indeces with row positions ordered by
	 * newsComparer on field 4, and the rows are copied in that order.
	 */
	public static TableDataI sortNews(TableDataI data){
		int[] indeces = new int[data.getRowCount()];
		Object[] array = ((ArrayTableData)data).getData();

		QuickSort orderSort = new QuickSort();
		orderSort.sort((Object[])array, 0, array.length - 1, array.length, newsComparer, indeces);

		ArrayData[] sortedData = new ArrayData[array.length];
		for (int i = 0; i < indeces.length; i++) {
			sortedData[i] = (ArrayData)data.getRowData(indeces[i]);
		}
		return new UpdatableTableData(13, (ArrayData[])sortedData);
	}
	
	/**
	 * Field 4 may hold a Date or a Long. The result is d2 - d1, so with d1 = 1000 and d2 = 5000 it
	 * returns 4000, meaning the second row is newer. A missing time compared with a present one
	 * gives -1, the reverse gives 1, and two missing times give 0.
	 */
	protected static Sortable newsComparer = new Sortable(){
		public long compare(Object order1, Object order2){
			ArrayData data1 = (ArrayData) order1;
			ArrayData data2 = (ArrayData) order2;
			Object date1 = data1.getFieldValue(4);
			Object date2 = data2.getFieldValue(4);
			Long d1 = null;
			Long d2 = null;
			if(date1 instanceof Date){
				d1 = ((Date)date1).getTime();
			}else if(date1 instanceof Long){
				d1 = (Long)date1;
			}
			if(date2 instanceof Date){
				d2 = ((Date)date2).getTime();
			}else if(date2 instanceof Long){
				d2 = (Long)date2;
			}

			if(d1==null){
				if(d2==null){
					return 0;
				}else{
					return -1;
				}
			}else if(d2==null){
				return 1;
			}
			return d2-d1;
		}
	};
	
	/**
	 * controlla che i dati rispettino i criteri di filtro
	 * 
	 * @param newsFilterData filtro
	 * @param newsData dati da controllare
	 * @return vero se la corrispondenza avviene
	 */
	protected boolean checkFilter(NewsFilterData newsFilterData,DataI newsData){
		// An empty or null provider in the filter accepts any row; otherwise it must equal field 7
		// ignoring case.
		boolean go = newsFilterData.getProviderCode()==null
		|| newsFilterData.getProviderCode().equals("")
		|| newsFilterData.getProviderCode().equalsIgnoreCase((String)newsData.getFieldValue(7));
		
		if(go){
			// With an instrument set, a String in field 6 is compared ignoring case, and a
			// String[] matches when any element equals it exactly. Any other value, including
			// null, fails. Description and dates are not checked here.
			if(newsFilterData.getInstrumentId()!=null){
				Object o = newsData.getFieldValue(6);
				if(o instanceof String){
					go = newsFilterData.getInstrumentId().equalsIgnoreCase((String)o);
				}else if(o instanceof String[]){
					String[] ist = (String[])o;
					boolean found = false;
					for(int i=0;!found && ist!=null && i<ist.length;i++){
						found = newsFilterData.getInstrumentId().equals(ist[i]); 
					}
					go = found;
				}else{
					go = false;
				}
			}
		}
		return go;
	}

	protected boolean rssCheckFilter(NewsFilterData newsFilterData){
		// Accepts only a filter with no provider code (null or empty), a null instrument and a
		// null description; an empty description string still rejects.
		if ((newsFilterData.getProviderCode()!=null && !newsFilterData.getProviderCode().equals("")) 
				||(newsFilterData.getInstrumentId()!=null ||newsFilterData.getDescription()!= null)){
			return false;
		}else 
			return true;
	}
	
	/**
	 * controlla che i dati rispettino il modello di lingue
	 * 
	 * @param newsData dati da controllare
	 * @return valore di controllo
	 */
	protected boolean checkLanguage(DataI newsData){
		// A case-sensitive match of field 8 against the configured languages; a null language or
		// no configured languages gives false.
		Object lang = newsData.getFieldValue(8);
		
		boolean found = false; 
		for(int i=0;!found && this.newsLanguages!=null && lang!=null && i<this.newsLanguages.length;i++){
			found = lang.equals(this.newsLanguages[i]);
		}
		return found;
	}

	/**
	 * controlla che i dati rispettino il filtro di lingua
	 * 
	 * @param newsData dati da controllare
	 * @param newsFilterData filtro
	 * @return valore di controllo
	 */
	protected boolean checkLanguageFilter(DataI newsData,NewsFilterData newsFilterData){
		String lang = (String) newsData.getFieldValue(8);
		boolean found = false; 
		String language = newsFilterData.getLanguage();
		// An empty filter language accepts every row, including rows with no language; otherwise
		// the match ignores case.
		if(language==null || language.equals("") || language.equalsIgnoreCase(lang)){
			found = true;
		}
		return found;
	}
	
	
	/**
	 * metodo di test generale
	 */
	public String printUpdateListeners(){
		// Debug dump of each listener and its filter's provider code, numbered in enumeration
		// order.
		if(this.listnersMap==null){
			return "-- NewsManager --> size : 0";
		}
		StringBuffer sb = new StringBuffer("-- NewsManager --> size : " + this.listnersMap.size() + "\n");
		Enumeration e = listnersMap.keys();
		int i=0;
		while (e.hasMoreElements()){
			Object key = e.nextElement();
			sb.append("\t(" + i + ") " + key + " \n");
			NewsFilterData nfd = (NewsFilterData)this.listnersMap.get(key);
			sb.append("\t\t" + nfd.getProviderCode() + "\n");
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * comparatore dei dati macro sulla colonna next
	 */
	protected static Sortable DateComparer = new Sortable(){
		public long compare(Object o1, Object o2){
			if(o1 == null){
				if(o2 == null){
					return 0;
				}else{
					return 1;
				}
			}else if(o2 == null){
				return -1;
			}else{
				ArrayData data1 = (ArrayData)o1;
				ArrayData data2 = (ArrayData)o2;
				Long d1 = null;
				Long d2 = null;
				if(data1.getFieldValue(7) instanceof Long){
					d1 = (Long)data1.getFieldValue(7);
				}else if(data1.getFieldValue(7) instanceof Date){
					d1 = new Long(((Date)data1.getFieldValue(7)).getTime());
				}
				if(data2.getFieldValue(7) instanceof Long){
					d2 = (Long)data2.getFieldValue(7);
				}else if(data2.getFieldValue(7) instanceof Date){
					d2 = new Long(((Date)data2.getFieldValue(7)).getTime());
				}
				if(d1 == null){
					if(d2 == null){
						return 0;
					}else{
						return 1;
					}
				}else if(d2 == null){
					return -1;
				}else{
					long result = 0;
					if(d1.longValue() > d2.longValue()){
						result = 1;
					}else if(d2.longValue() > d1.longValue()){
						result = -1;
					}else{
						result = 0;
					}
					return result;
				}
			}
		}
	};
	
	public String getNewsContent(String newsId, String title) {
		// Delegates with an empty font name, so no font wrapper is added.
		return getNewsContent(newsId, title,"");
	}
	
	public String getNewsContent(String newsId, String title, String fontName) {
		String text = null;
		// The text comes from the application's news manager, and both title and body are escaped,
		// turning line breaks into <br>. The fragment is stored as the last result, which
		// getRssContent may return for the same id.
		text = application.getNewsManager().getNewsContent(newsId);
		if (title!=null){
			title=htmlEntities.escapeHtml(title);
		}
		if (text!=null){
			text=htmlEntities.escapeHtml(text);
		}
		String content = "<div style=\"margin-bottom:3px;font-weight:bold;\">"+title+"</div>"+
		"<div style=\"margin-top:3px;\">"+(text==null?"":text)+"</div>";
		
		// A non-empty font name wraps the fragment in a div with that font-family.
		if(fontName !=null && fontName.length()>0){
			text = "<div style=\"font-family:'"+fontName+"';\">" + content + "</div>";
		}else{
			text = content;
		}
		lastNewsId = newsId;
		lastNewsText = text;
		
		return text;
	}
	
		
	public String getNewsHtmlContent(String newsId, String title, String fontName) {
		String text = null;
		// Same as getNewsContent except the body is inserted unescaped, as HTML; only the title is
		// escaped.
		text = application.getNewsManager().getNewsContent(newsId);
		if (title!=null){
			title=htmlEntities.escapeHtml(title);
		}
		String content = "<div style=\"margin-bottom:3px;font-weight:bold;\">"+title+"</div>"+
		"<div style=\"margin-top:3px;\">"+(text==null?"":text)+"</div>";
		
		if(fontName !=null && fontName.length()>0){
			text = "<div style=\"font-family:'"+fontName+"';\">" + content + "</div>";
		}else{
			text = content;
		}
		lastNewsId = newsId;
		lastNewsText = text;
		
		return text;
	}
	
	public String getRssContent(String newsId, String title) {
		// Delegates with an empty font name.
		return getRssContent(newsId, title,"");
	}
	
	public String getRssContent(String newsId, String title, String fontName) {
		String text = null;
		// A repeated id returns the cached fragment as built, ignoring the title and font passed
		// now. This includes a fragment built by getNewsContent, since the cache fields are
		// shared.
		if( (lastNewsId!=null) && lastNewsId.equals(newsId) ) {
			text = lastNewsText;
		} else { 
		
			// A miss falls back to the stripped description stored by createArrayData. A null text
			// becomes an empty body div.
			text =(String) rssTexts.get(newsId);
			if (title!=null){
				title=htmlEntities.escapeHtml(title);
			}
			if (text!=null){
				text=htmlEntities.escapeHtml(text);
			}
			String content = "<div style=\"margin-bottom:3px;font-weight:bold;\">"+title+"</div>"+
			"<div style=\"margin-top:3px;\">"+(text==null?"":text)+"</div>";
			
			if(fontName !=null && fontName.length()>0){
				text = "<div style=\"font-family:'"+fontName+"';\">" + content + "</div>";
			}else{
				text = content;
			}
			lastNewsId = newsId;
			lastNewsText = text;
		}
		
		return text;
	}

	
	public void setRssTimer(int i){
		Vector<String> rssUrls = application.getUserSetup().getRssUrls();
 		// With URLs configured: if no thread exists, one is created but not started, and
 		// initializeRssThread starts it later. A live thread is stopped and replaced by a started
 		// one with the new interval. A thread that exists but is not alive is left unchanged.
 		if (rssUrls!=null && rssUrls.size()>0 ){
 			if (this.searchNewRSS==null){
 				searchNewRSS = new SearchNewRSS(i*MILLISEC_IN_A_MINUTE);
 			}else if(this.searchNewRSS.isAlive()){
 				searchNewRSS.stopThread();
 				searchNewRSS.interrupt();
 				this.searchNewRSS = new SearchNewRSS(i*MILLISEC_IN_A_MINUTE);
 				this.searchNewRSS.start();
 			}
 			
 		}
 		
	}

	/***************
	 * THREAD
	 ***************/
	class SearchNewRSS extends Thread {
		private long minPrime;
		/**
		 * Volatile so that a stopThread call from another thread is seen by the loop.
		 */
		private volatile Thread blinker;
		/**
		 * Counts consecutive failures of searchNewItem; a success resets it, and the fourth
		 * failure in a row stops the thread.
		 */
		private int connectionErrorCount = 0;

		SearchNewRSS(long minPrime) {
			this.minPrime = minPrime;
		}

		public void run() {
			Thread thisThread = Thread.currentThread();
			blinker = thisThread;
			// On the first run without a baseline the feeds are loaded first, so later polls only
			// report items that appear afterwards.
			if (titles==null){
				loadRss();
			}
			while (blinker == thisThread) {
				try {
					Thread.sleep(minPrime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				if(blinker == thisThread){
					try {
						searchNewItem();
						connectionErrorCount=0;
					} catch (IOException e) {
						e.printStackTrace();
						connectionErrorCount++;
					}
					if (connectionErrorCount>3){
						System.out.println("Troppi errori di connessione fermo il thread RSS");
						stopThread();
					}
				}
			}
		}

		public void stopThread() {
			blinker = null;
		}

	}

	
	public void initializeRssThread(){
		// Thread objects cannot be started twice. A thread still in NEW state (for example one
		// from setRssTimer) is started as is, and a finished one is replaced before starting.
		Vector<String> rssUrls = application.getUserSetup().getRssUrls();
 		if (rssUrls!=null && rssUrls.size()>0 ){
 			if (this.searchNewRSS==null){
 				searchNewRSS = new SearchNewRSS(application.getUserSetup().getRssTimer()*MILLISEC_IN_A_MINUTE);
 				searchNewRSS.start();  
 			}else if(!this.searchNewRSS.isAlive()){
 				if (searchNewRSS.getState()!=Thread.State.NEW)
 					searchNewRSS = new SearchNewRSS(application.getUserSetup().getRssTimer()*MILLISEC_IN_A_MINUTE);
 				searchNewRSS.start();
 			}
 			
 		}
 		
	}

	/**
	 * Escapes text for HTML by looking each code point up in a map from code point to entity name.
	 */
	class HTMLEntities {
		/**
		 * Pairs of decimal code point and entity name, read by the constructor.
		 */
		private String[][] HTML32_ARRAY = { {"34","quot"}, {"38","amp"}, {"60","lt"}, {"62","gt"}, {"160","nbsp"}, {"161","iexcl"}, {"162","cent"}, {"163","pound"}, {"164","curren"}, {"165","yen"}, {"166","brvbar"}, {"167","sect"}, {"168","uml"}, {"169","copy"}, {"170","ordf"}, {"171","laquo"}, {"172","not"}, {"173","shy"}, {"174","reg"}, {"175","macr"}, {"176","deg"}, {"177","plusmn"}, {"178","sup2"}, {"179","sup3"}, {"180","acute"}, {"181","micro"}, {"182","para"}, {"183","middot"}, {"184","cedil"}, {"185","sup1"}, {"186","ordm"}, {"187","raquo"}, {"188","frac14"}, {"189","frac12"}, {"190","frac34"}, {"191","iquest"}, {"192","Agrave"}, {"193","Aacute"}, {"194","Acirc"}, {"195","Atilde"}, {"196","Auml"}, {"197","Aring"}, {"198","AElig"}, {"199","Ccedil"}, {"200","Egrave"}, {"201","Eacute"}, {"202","Ecirc"}, {"203","Euml"}, {"204","Igrave"}, {"205","Iacute"}, {"206","Icirc"}, {"207","Iuml"}, {"208","ETH"}, {"209","Ntilde"}, {"210","Ograve"}, {"211","Oacute"}, {"212","Ocirc"}, {"213","Otilde"}, {"214","Ouml"}, {"215","times"}, {"216","Oslash"}, {"217","Ugrave"}, {"218","Uacute"}, {"219","Ucirc"}, {"220","Uuml"}, {"221","Yacute"}, {"222","THORN"}, {"223","szlig"}, {"224","agrave"}, {"225","aacute"}, {"226","acirc"}, {"227","atilde"}, {"228","auml"}, {"229","aring"}, {"230","aelig"}, {"231","ccedil"}, {"232","egrave"}, {"233","eacute"}, {"234","ecirc"}, {"235","euml"}, {"236","igrave"}, {"237","iacute"}, {"238","icirc"}, {"239","iuml"}, {"240","eth"}, {"241","ntilde"}, {"242","ograve"}, {"243","oacute"}, {"244","ocirc"}, {"245","otilde"}, {"246","ouml"}, {"247","divide"}, {"248","oslash"}, {"249","ugrave"}, {"250","uacute"}, {"251","ucirc"}, {"252","uuml"}, {"253","yacute"}, {"254","thorn"}, {"255","yuml"} };
		private HashMap<Integer, String> decodeHTMLEntities;

		public HTMLEntities() {
			decodeHTMLEntities = new HashMap<Integer, String>();
			for (int i = 0; i < HTML32_ARRAY.length; i++) {
				String entityCode = HTML32_ARRAY[i][0];
				String entityName = HTML32_ARRAY[i][1];
				// Pairs with an empty code or name are skipped, and codes are parsed as decimal
				// integers.
				if (entityCode != null && entityCode.length()!=0 && entityName != null && entityName.length()!=0)
					decodeHTMLEntities.put( Integer.parseInt(entityCode), entityName); 
			}
		}

		public String escapeHtml(String str){
			// A null input gives an empty string, never null.
			if (str == null)
				return "";

			StringBuilder out = new StringBuilder();
			this.escapeHtml(out, str);
			return out.toString();
		}

		private void escapeHtml(StringBuilder out, String string) {
			if (out==null)
				return;
			if (string == null)
				return;
			int len = string.length();
			for (int i = 0; i < len; i++) {
				int codePoint = string.codePointAt(i);
				// A CR LF pair becomes one <br> and a lone LF becomes <br>. A lone CR falls
				// through to the lookup and is copied unchanged, so "a\r\nb" becomes "a<br>b".
				if (codePoint==13){
					if (i+1<len && string.codePointAt(i+1)==10){
						out.append("<br>");
						i ++;
						continue;
					}
				}else if (codePoint==10){
					out.append("<br>");
					continue;
				}
				// Mapped code points become "&name;". Other characters are copied one char at a
				// time, so surrogate pairs pass through intact.
				if (decodeHTMLEntities.containsKey(codePoint)){
					out.append("&");
					out.append(decodeHTMLEntities.get(codePoint));
					out.append(";");
				}else {
					out.append(string.charAt(i));
				}
			}
		}
	}
}

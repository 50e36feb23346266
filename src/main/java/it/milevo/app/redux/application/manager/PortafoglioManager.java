/*
 * Keeps a client-side table of the customer's portfolio positions and passes each position update
 * to registered listeners, and also wraps PortfolioHome calls for simulated portfolios, derivative
 * details and security transfers. The constructor reads the user's accounts and then starts
 * background work that loads each account's positions, fills them in from instrument master data
 * and stores them in the inner PortafoglioListener's table. It then registers that listener, and
 * the first registration subscribes the manager to all position pushes. Pushes arrive through the
 * DataTableListener methods, are converted to DataI and sent through update(DataI) to every
 * listener. The inner listener updates or inserts a cached row, or opens a margin-call popup. The
 * listener Vector is guarded by the manager's monitor.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.application.city.PortfolioHome;
import it.milevo.app.redux.application.dialog.MarginCallPopup;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.DerivativeDispoInfo;
import it.milevo.app.redux.sharedobjects.DerivativeFifoElement;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

public class PortafoglioManager implements DataTableListener{
	/**
	 * Fixed search mode passed to PortfolioHome by updateSimPortfolio, so the search value is
	 * always matched this way.
	 */
	private static String SEARCH_TYPE="SYMBOL_EXACT";
	
	/**
	 * Action codes "U" and "I" that callers can pass as actionType to updateSimPortfolio.
	 */
	public static String ACTION_UPDATE="U";
	public static String ACTION_INSERT="I";
	private Application application;
	private DataFormat portafoglioDataFormat;
	private DataFormat stockAnagDataFormat;

	/**
	 * Copies master-data fields from a StockAnag-format row into a Portafoglio-format row; used on
	 * every loaded and simulated position.
	 */
	private DataTranscriber anagToPortafoglioTR;
	
	protected PortafoglioListener portafoglioListener;
	
	private PortfolioHome portafoglioHome;
	
	/**
	 * Registered UpdateListeners; stays null until the first subscribePortfoglio call, which also
	 * starts the position subscription.
	 */
	protected Vector listnersMap;
	
	/**
	 * portfolioCodes, portfolioDesc and portfolioAccounts are parallel by account index.
	 */
	protected String[] portfolioCodes;
	
	protected String[] portfolioDesc;
	/**
	 * Each row holds [account id, display label], and the label falls back to the id when the
	 * account has no description id.
	 */
	protected String[][] portfolioAccounts;
	
	/**
	 * Cached [PORTFOLIO_ID, PORTFOLIO_NAME] pairs, replaced by each retrieve, create or remove
	 * call.
	 */
	protected String[][] simPortfolies;
	
	public PortafoglioManager(Application appl, PortfolioHome pfHome){
		this.application=appl;
		this.portafoglioHome=pfHome;
		stockAnagDataFormat=(DataFormat)application.getDataFormat("StockAnag");
		portafoglioDataFormat=(DataFormat)application.getDataFormat("Portafoglio"); 
		anagToPortafoglioTR = new DataTranscriber(stockAnagDataFormat,portafoglioDataFormat);
	
		portafoglioListener=new PortafoglioListener();
	
		AccountInfo[] portfolioAccountInfo = 
			application.getUserManager().getPortfolioMultiAccounts();
		
		portfolioAccounts=new String[portfolioAccountInfo.length][2];
		portfolioCodes=new String[portfolioAccountInfo.length];
		portfolioDesc=new String[portfolioAccountInfo.length];
		
		// A failure here is only printed; simPortfolies stays null, so a later
		// retrieveSimPortfolies_0 call queries again.
		try {
			simPortfolies=retrieveSimPortfolies_0();
		} catch (IWException e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < portfolioAccountInfo.length; i++) {
			String desc=portfolioAccountInfo[i].getAccountDescriptionId();
			String id=portfolioAccountInfo[i].getAccountId();
			
			portfolioAccounts[i][0]=id;
			portfolioAccounts[i][1]= (desc!=null?desc:id);
			
			
			portfolioCodes[i]=id;
			portfolioDesc[i]=portfolioAccounts[i][1];
			
		}


		// The account arrays must be filled before this point, because initialization iterates
		// portfolioCodes on its own thread.
		SwingWorker backgroundWork =new SwingWorker() {
			public Object construct() {
				portafoglioListener.initialization();
				return new Object();	
			}
		};
		backgroundWork.start();
	}
		
	
	/**
	 * The first call creates the listener list and subscribes this manager to all positions. Later
	 * calls only add the listener, skipping duplicates and listeners that report themselves
	 * invalid.
	 */
	public synchronized void subscribePortfoglio(UpdateListener listner){
		try {

			if (listnersMap == null) {
				listnersMap = new Vector();
				portafoglioHome.subscribeAllPositions(this);
			}

			if (!listnersMap.contains(listner)) {
				if(LoggingService.getDefaultLogger().isLoggingDebug())
					LoggingService.getDefaultLogger().logDebug(this,"PortafoglioManager subscribePortfoglio ---> "+listner);	
				if(listner.isValidListener())
					listnersMap.add(listner);
				else
					System.out.println("PortafoglioManager listener invalido ---> "+listner);
			}
		
		} catch (IWException e) {
			application.handleException(e);
		}
	}
	
	public TableDataI getAllPortafoglioData() {
		return portafoglioListener.getAllPortafoglioData();	
	}
	
	/**
	 * Rebuilds every account's positions on a new thread without touching the cache, then hands
	 * the merged table to each registered listener.
	 */
	public void afterResetRefresh(){

		Runnable runnable = new Runnable(){
			public void run(){

				try {
					ArrayData[] allData=null;
					int count=0;
					Vector vect=new Vector();
					for (int i = 0; i < portfolioCodes.length; i++) {
						ArrayData[] temp=getPortafoglioComposition(portfolioCodes[i],false);
						if(temp!=null){
							vect.add(temp);
							count+=temp.length;
						}
					}
					// count is the sum of the non-null per-account arrays, so accounts that
					// returned null add nothing. For example, 3 and 5 rows give 8 slots.
					allData=new ArrayData[count];
					
					int arrayDataCount=0;
					for(int j=0;j<vect.size();j++){
						
						ArrayData[] temp=(ArrayData[])vect.elementAt(j);
						
						for(int z=0;z<temp.length;z++){
							allData[arrayDataCount]=temp[z];
							arrayDataCount++;
						}
					}
					
					UpdatableTableData data=new UpdatableTableData(9,allData);
					
					// Holding the manager's monitor keeps subscribe, add and remove from changing
					// the list while it is being walked.
					synchronized(PortafoglioManager.this){
					for(int i=0;listnersMap!=null && i<listnersMap.size();i++){
						 UpdateListener updateListener=(UpdateListener)listnersMap.elementAt(i);
						  if(updateListener!=PortafoglioManager.this)
						 updateListener.update(data);
					}
					}
					
				} catch (IWException e) {
					e.printStackTrace();
				}
				
			}
		};

		new Thread(runnable).start();
		
	}
	

	/**
	 * Clears the account's cached intraday fields, loads its positions, fills in master data and
	 * adjusts the price fields. When updateCache is true, each row is also pushed to the
	 * listeners.
	 */
	public ArrayData[] getPortafoglioComposition(String pfAccount,boolean updateCache) throws IWException {		

		ArrayData[] array =null;
	
		clearIntradayData(pfAccount);
		
		String customerId =application.getUserManager().getCustomerId();
		
		array =(ArrayData[])
		portafoglioHome.searchPositions(customerId, pfAccount,portafoglioDataFormat);
		
		if(array==null)
			return null;
		
		String[] instrumentsId = new String[array.length];
	
			
		for (int j=0; array != null && j<array.length; j++){
			// Field 2 is the instrument id; row i of the master-data lookup is later paired with
			// position i.
			instrumentsId[j] = (String)array[j].getFieldValue(2);
		}
		
		
		StockAnagManager anagMng = application.getStockAnagManager();
		TableDataI anags = anagMng.getAnagFromInstrumentIds(instrumentsId);
		
		String tipoGruppo= application.getUserManager().getTipoGruppo();
	
			
		for (int i=0; array != null && i<array.length; i++){
			
			anagToPortafoglioTR.trascribeData(anags.getRowData(i), array[i]);
			
			String telquel = (String)array[i].getFieldValue(66);
			
			//se gruppo è di tipo P devo considerare gli intraday a zero
			if(tipoGruppo!=null && tipoGruppo.equalsIgnoreCase("P")){
				array[i].setFieldValue(63, 0);
				array[i].setFieldValue(64, 0);
			}else{
				//se il prezzo non è TELQUEL lo setto a zero
				if (telquel !=null && !telquel.equalsIgnoreCase("S"))
					array[i].setFieldValue(61, 0);		
			}
			
			if(updateCache){
				// a copy: update clears field 23 (exchange rate) of the row it dispatches
				update((DataI)array[i].clone2());
			}
			
		}

		
		return array;
		

	}


	/**
	 * Nulls fields 49, 50, 51 and 24 on every cached row of the account. Rows with field 49 null
	 * are then excluded by getCachedPortafoglioIntradayData until an update fills them again.
	 */
	private void clearIntradayData(String pfAccount) {
		
		TableDataI array=portafoglioListener.portafoglioData;
		for (int i=0; array != null && i<array.getRowCount(); i++){
			String account=(String)array.getRowDataField(i,1);
			if(account!=null && account.equals(pfAccount)){
				array.setRowDataField(i,49,null);
				array.setRowDataField(i,50,null);
				array.setRowDataField(i,51,null);
				array.setRowDataField(i,24,null);				
			}
		}
	}
	
	
	/**
	 * Push callback; it is handled the same way as the synchronous one.
	 */
	public void asyncUpdate(DataTable dataTable, Object[] values) {		
		update(dataTable, values);
	}
	
	/**
	 * Full-row push: the values are mapped onto the Portafoglio format and dispatched.
	 */
	public void update(DataTable dataTable, Object[] values) {				
		
		DataI data=DataTableDataFormatUtil.convertUpdate2DataI(portafoglioDataFormat,dataTable,values);
		
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "Portafoglio update 1:"+data.toString());	

		
		update(data);
	}
	
	/*
	 * aggiornamento dati portafoglio a fronte di un c_update portafoglio
	 */
	public void update(DataTable dataTable, Object[] keyValues,byte[] columnsIndex,Object[] values) {	

		
		DataI data=DataTableDataFormatUtil.convertUpdate2DataI(portafoglioDataFormat,dataTable,keyValues,
				columnsIndex,values);
		
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "Portafoglio update 2:"+data.toString());			

		
		update(data);

	}
	
	/**
	 * Single-column push; the key values identify the row that the one value belongs to.
	 */
	public void update(DataTable dataTable, Object[] keyValues,byte columnIndex,Object value) {				
			
		DataI data=DataTableDataFormatUtil.convertUpdate2DataI(portafoglioDataFormat,dataTable,keyValues,
				columnIndex,value);
		
		
		if(LoggingService.getDefaultLogger().isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, "Portafoglio update 3:"+data.toString());	

		update(data);
	}
	
	/**
	 * Normalizes the row and gives it to each listener with key index 0. Listeners that return
	 * -1000 are collected and removed after the loop so indices do not shift during iteration. Any
	 * exception is printed and ends the dispatch.
	 */
	public synchronized void update(DataI data){
		
		try{
			
	    Vector invalidListener=null;
		for(int i=0;i<listnersMap.size();i++){
			UpdateListener listner=(UpdateListener)listnersMap.get(i);
			
			if(LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, "PortafoglioManager update ---> listner"+i+" : "+listner);	

			 // Field 23 (exchange rate) is cleared on the passed object itself, so callers that
			 // need it must pass a copy.
			 if (data.getFieldValue(23)!=null)
				 data.setFieldValue(23,null);
			 
			 String symb=(String) data.getFieldValue(6);

			 if(symb!=null){
				 String symbol=symb;
				 // Restores "=" in symbols that arrive URL-encoded; for example "EUR%3DX" becomes
				 // "EUR=X".
				 if(symb.contains("%3D"))
					 symbol=symb.replace("%3D","=");
				 data.setFieldValue(6,symbol);
			 } 
			 
			 int j=listner.update(data,0);
			 if(j==-1000){
				 if(invalidListener==null)
					 invalidListener=new Vector();
				 invalidListener.add(listner);
			 }

		}
		//rimuovo i listener invalidi
		if(invalidListener!=null)
		for(int i=0;i<invalidListener.size();i++){
			UpdateListener updLis=(UpdateListener)invalidListener.get(i);
			if(LoggingService.getDefaultLogger().isLoggingError())
				LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> "+updLis);	
			removeListener(updLis);
		}
			
		}catch(Exception e){
			e.printStackTrace();		
		}
	}
	
	public synchronized void removeListener(UpdateListener listner){
		if(listnersMap != null){
			if(LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this,"PortafoglioManager removeListener ---> "+listner);	
			listnersMap.remove(listner);
		}
	}
	
	/**
	 * Unlike subscribePortfoglio, this does nothing while the list is still null, so it has no
	 * effect before the first subscription.
	 */
	public synchronized void addListener(UpdateListener listner){
									
				if(listnersMap != null && !listnersMap.contains(listner)){
					if(LoggingService.getDefaultLogger().isLoggingDebug())
						LoggingService.getDefaultLogger().logDebug(this,"PortafoglioManager addListener ---> "+listner);	
					if(listner.isValidListener())
						listnersMap.add(listner);
					else
						System.out.println("PortafoglioManager listener invalido ---> "+listner);
				}
	}
	
//	 i plus del derivati sono calcolati in maniera diversa per cui 
	/*
	 * questo metodo recupera la lista dei plus componenti il portafoglio per il derivato selezionato
	 */
	public ArrayTableData getDerivativePlDetail(String instrumentId,String accountId) {

		ArrayTableData detail = null;

	if (instrumentId!=null) {
			try {

				String customerId = application.getUserManager().getCustomerId();

				DerivativeFifoElement[] plDetails = 
					portafoglioHome.getDerivativeFifo(customerId, instrumentId,accountId);
				
				if (plDetails != null) {
					Object[][] data = new Object[plDetails.length][5];
					for (int i=0; i<plDetails.length; i++) {
						if (plDetails[i]!=null)	{		
							data[i][3] = plDetails[i].getPmc();
							data[i][0] = plDetails[i].getDateTime();
							data[i][2] = plDetails[i].getPrice();
							data[i][4] = plDetails[i].getPl();
							data[i][1] = plDetails[i].getQuantity();			
						}
					}  					
					
					detail=new UpdatableTableData(11,data);					
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return detail;
	}


	/**
	 * Returns a one-row table (format 12) holding the fixed margin per lot and the maximum buy and
	 * sell lots, or null on a null id, no info or an exception.
	 */
	public ArrayTableData getDerivativesDispo(String instrumentId) {

		ArrayTableData dispo = null;

		if (instrumentId != null) {
			try {
				DerivativeDispoInfo info = portafoglioHome.getDerivativeDispo(instrumentId);
				if (info != null)
					dispo = new UpdatableTableData(12, new Object[][] { { info.getFixedMarginPerLot(),
							info.getMaxLotForBuyOrder(), info.getMaxLotForSellOrder() } });
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dispo;

	}



	public String[] getPortfolioCods(){
		return portfolioCodes;
	}
	
	public String[] getPortfolioDesc(){
		return portfolioDesc;
	}
	
	public String[][] getPortfolioAccounts(){
		return portfolioAccounts;
	}
	
	/**
	 * Copies the accounts and appends a final ["ALL","ALL"] row. For example, two accounts give
	 * three rows, with ALL at index 2.
	 */
	public String[][] getUserPortfolioAccount(){
		
		String[][] userPortfolioAccount=new String[portfolioAccounts.length+1][2];
		int i=0;
		for (i = 0; i < portfolioAccounts.length; i++) {	
			userPortfolioAccount[i][0]=portfolioAccounts[i][0];
			userPortfolioAccount[i][1]=portfolioAccounts[i][1];
		}
		
		userPortfolioAccount[i][0]="ALL";
		userPortfolioAccount[i][1]="ALL";
		
		return userPortfolioAccount;
	}
	
	public String[][] retrieveSimPortfolies() throws IWException{
		Dictionary[] portfolios = portafoglioHome.retrieveSimPortfolies();
	
		String[][] result=new String[portfolios.length][2];	
		
		for (int i = 0; i < result.length; i++) {
			Dictionary r=portfolios[i];
			
			result[i][0]=(String)r.get("PORTFOLIO_ID");
			result[i][1]=(String)r.get("PORTFOLIO_NAME");
		}
		
		simPortfolies=result;
		
		return result;
	}
	
	/**
	 * Lazy accessor: it goes to the server only while the cache is still null.
	 */
	public String[][] retrieveSimPortfolies_0() throws IWException{
		
		if(simPortfolies==null){
			return retrieveSimPortfolies();
		}
		
		return simPortfolies;
	}
	
	/**
	 * Maps each simulated position into a format-9 row of 68 fields. Field 0 is the row index as
	 * text and field 1 is 0. Entries without INSTRUMENT_ID stay all-null but still occupy their
	 * slot. A null or empty result returns null, not an empty array.
	 */
	public ArrayData[] retrieveSingleSimPortfolio(String instrumentId,String portfolioId)
	throws IWException {
		
		Dictionary[] result = portafoglioHome.retrieveSingleSimPortfolio(instrumentId,portfolioId);
		
		ArrayData[] simPortfolios = result!=null && result.length>0? new ArrayData[result.length]:null;
		
		for (int i = 0; result!=null && i < result.length; i++) {
			Dictionary r=(Dictionary)result[i];	
			
			ArrayData arrayData=new ArrayData(9,new Object[68]);
            
           
            String id=(String)r.get("INSTRUMENT_ID");
            
            if(id!=null){
            	
	            arrayData.setFieldValue(2, id);
	            arrayData.setFieldValue(3,r.get("QTY"));
	            arrayData.setFieldValue(4,r.get("AVG_PRC"));
	            arrayData.setFieldValue(5,r.get("AVG_PRC_LOCAL"));
	            arrayData.setFieldValue(19,r.get("MKT_VALUE"));
	            arrayData.setFieldValue(1, new Integer(0));
	            arrayData.setFieldValue(0, ""+i);
	           
	            DataI anag= application.getStockAnagManager().getRowFromInstrumentId(id);
	            
	            anagToPortafoglioTR.trascribeData(anag,arrayData);
                
            }
            simPortfolios[i]=arrayData;
		}
		
		return simPortfolios;

	}
	
	/**
	 * The server returns the updated portfolio list, which replaces the cache.
	 */
	public void createSimPortfolio(String portfolioName) throws IWException{
		Dictionary[] portfolios = portafoglioHome.createSimPortfolio(portfolioName);
		
		String[][] result=new String[portfolios.length][2];
		
		for (int i = 0; i < result.length; i++) {
			Dictionary r=portfolios[i];
			
			result[i][0]=(String)r.get("PORTFOLIO_ID");
			result[i][1]=(String)r.get("PORTFOLIO_NAME");
		}
		
		simPortfolies=result;
	}

	public void updateSimPortfolio(String searchValue,Number qty,Number pmc,String portfolioId,String actionType)
		throws IWException {
		portafoglioHome.updateSimPortfolio(SEARCH_TYPE,searchValue,qty,pmc,portfolioId,actionType);
	}
	
	public void removeFromSimPortfolio(String instrumentId,String portfolioId)
	throws IWException {
		portafoglioHome.removeFromSimPortfolio(instrumentId, portfolioId);
	}

	/**
	 * As with creation, the returned list becomes the new cached list.
	 */
	public void removeSimPortfolio(String portfolioId) throws IWException {
		Dictionary[] portfolios=portafoglioHome.removeSimPortfolio(portfolioId);

		String[][] result=new String[portfolios.length][2];
		
		for (int i = 0; i < result.length; i++) {
			Dictionary r=portfolios[i];
			
			result[i][0]=(String)r.get("PORTFOLIO_ID");
			result[i][1]=(String)r.get("PORTFOLIO_NAME");
		}
		
		simPortfolies=result;
	}

	public Number giroTitoli(String instrumentId, String dossier,Number quantity, String placeRou)throws IWException {
		return portafoglioHome.giroTitoli(instrumentId,dossier,quantity,placeRou);
	}

	/**
	 * Builds format-26 rows of 12 fields from transfer records. Source and target instrument ids
	 * must be Numbers; a missing one throws NullPointerException. Names and codes from master data
	 * are added only when an instrument is found.
	 */
	public ArrayData[] retrieveGirotiToliSTC(String dossier,String instrumentId, String isincode, String market,Date fromDate, Date toDate)throws IWException {
		
		
		Dictionary[] result = portafoglioHome.retrieveGirotiToliSTC(dossier,instrumentId,isincode,market,fromDate,toDate);
		

		ArrayData[] giroTioliStc = result!=null && result.length>0? new ArrayData[result.length]:null;
		
		for (int i = 0; result!=null && i < result.length; i++) {
			Dictionary<String,Object> r =result[i];
			
			ArrayData arrayData=new ArrayData(26,new Object[12]);
            
			
			String idfrom=((Number)r.get("ID_INSTRUMENT_FROM")).toString();
			

			String idto=((Number)r.get("ID_INSTRUMENT_TO")).toString();
			
			arrayData.setFieldValue(0, r.get("ID_ROU"));
			arrayData.setFieldValue(1, idfrom);
            arrayData.setFieldValue(2, idto);
            arrayData.setFieldValue(4, r.get("MARKET_TO"));
            arrayData.setFieldValue(11,r.get("QTY_ROU"));
            arrayData.setFieldValue(9,r.get("DOSSIER"));
            arrayData.setFieldValue(10,r.get("DATA_ROU"));
            
            DataI anagFrom= application.getStockAnagManager().getRowFromInstrumentId(idfrom);
            
            if(anagFrom!=null){
            	arrayData.setFieldValue(3,anagFrom.getFieldValue(4));
            	arrayData.setFieldValue(5,anagFrom.getFieldValue(1));
            	arrayData.setFieldValue(7,anagFrom.getFieldValue(6));
            }
            
            DataI anagTo= application.getStockAnagManager().getRowFromInstrumentId(idto);
            
            if(anagTo!=null){
            	arrayData.setFieldValue(6,anagTo.getFieldValue(1));
            	arrayData.setFieldValue(8,anagTo.getFieldValue(6));
            }
             
            giroTioliStc[i]=arrayData;
		}
		
		return giroTioliStc;
		
	}
	
	
	/**
	 * Reads the list without the monitor and assumes a subscription has already created it.
	 */
	public String printPortafoglioListeners(){
		StringBuffer sb=new StringBuffer("-- PortafoglioManager --\n");
		for(int i=0;i<listnersMap.size();i++){
			sb.append("\t"+listnersMap.get(i)+"\n");
		}
			
		return sb.toString();
	}
	
	/**
	 * Returns copies of the cached rows whose account field 1 equals the given account, so callers
	 * can edit them without changing the cache.
	 */
	public ArrayData[] getCachedPortafoglioData(String account){
		
		
		Vector<ArrayData> v=new Vector<ArrayData>();

		for (int i=0; portafoglioListener.portafoglioData!=null && i<portafoglioListener.portafoglioData.getRowCount(); i++){
			ArrayData d=(ArrayData)portafoglioListener.portafoglioData.getRowData(i).clone2();
			
			
			if(d.getFieldValue(1).equals(account))
				v.add(d);
		}
		ArrayData[] dd=new ArrayData[v.size()];
		for(int j=0;j<dd.length;j++){
			dd[j]=(ArrayData)v.get(j);
		}
		
		return dd;
	}
	
	
	public ArrayData[] getCachedPortafoglioIntradayData(String account){
		
		
		Vector<ArrayData> v=new Vector<ArrayData>();
		
		for (int i=0; portafoglioListener.portafoglioData!=null && i<portafoglioListener.portafoglioData.getRowCount(); i++){
			ArrayData d=(ArrayData)portafoglioListener.portafoglioData.getRowData(i).clone2();
			
			
			// Only rows whose intraday field 49 is set are returned; clearIntradayData nulls it at
			// each reload.
			if(d.getFieldValue(1).equals(account) &&
					d.getFieldValue(49)!=null)
				v.add(d);
		}
		ArrayData[] dd=new ArrayData[v.size()];
		for(int j=0;j<dd.length;j++){
			dd[j]=(ArrayData)v.get(j);
		}
		
		return dd;
	}

	
	/**
	 * Owns the cached position table; getAllPortafoglioData returns null until initialization's
	 * thread has built it.
	 */
	public class PortafoglioListener implements UpdateListener {
		public UpdatableTableData portafoglioData;
		
		/**
		 * Loads all accounts on a new thread, builds the table, and only then registers itself, so
		 * pushes never reach it before the table exists.
		 */
		public void initialization(){
		
			Runnable runnable = new Runnable(){
				public void run(){
					try {
						ArrayData[] allData=null;
						int count=0;
						Vector vect=new Vector();
						for (int i = 0; i < portfolioCodes.length; i++) {
							ArrayData[] temp=getPortafoglioComposition(portfolioCodes[i],false);
							if(temp!=null){
								vect.add(temp);
								count+=temp.length;
							}
						}
						allData=new ArrayData[count];
						
						int arrayDataCount=0;
						for(int j=0;j<vect.size();j++){
							
							ArrayData[] temp=(ArrayData[])vect.elementAt(j);
							
							for(int z=0;z<temp.length;z++){
								allData[arrayDataCount]=temp[z];
								arrayDataCount++;
							}
						}
						
						portafoglioData=new UpdatableTableData(9,allData);
						
						subscribePortfoglio(PortafoglioListener.this);
						
					} catch (IWException e) {
						application.handleException(e);
					}
					
				}
			};

			new Thread(runnable).start();

		}
	
		/*
		*aggiornamento dati portafoglio a fronte di un c_update portafoglio
		*/
		public int update(DataI dataUpdate, int keyIndex) {
						
			int row=-1;
			
			if(portafoglioData!=null && dataUpdate!=null){
				Object key=dataUpdate.getFieldValue(keyIndex);
				
				String instrumentId=(String)dataUpdate.getFieldValue(2);
				
			
				boolean isPopup=false;
				
				if(key!=null){				
					
					// chiave -1: messaggio di margin call da mostrare in popup
					if(key instanceof Number && ((Number)key).intValue()==-1){
						isPopup=true;
						
						String messageType= (String)dataUpdate.getFieldValue(55);
						BigDecimal oraBD=(BigDecimal)dataUpdate.getFieldValue(53);
						String dossier=(String)dataUpdate.getFieldValue(1);
						String instrId=(String)dataUpdate.getFieldValue(2);
						String messageTime=(String)dataUpdate.getFieldValue(57);
						BigDecimal leva_intraday=(BigDecimal)dataUpdate.getFieldValue(58);
						BigDecimal leva_overnight=(BigDecimal)dataUpdate.getFieldValue(59);
						
						
						String aliasDossier=application.getUserManager().getAliasFromDossier(dossier);
						
						String symbol=null;
						
						if(instrId!=null){
							symbol=application.getStockAnagManager().
								getSymbolFromInstrumentId(instrId);
						}
						
						String oraS=null;
						
						// The time arrives as a number in HHmm form; for example 1435 becomes
						// "14:35". Shorter values are left as they are.
						if(oraBD!=null){
							oraS=oraBD+"";
							//HHmm
							if(oraS.length()>=4)
								oraS=oraS.subSequence(0,2)+":"+oraS.subSequence(2,4);
						}
						
						DetachInternalWindowAction detachAction;
						
						// The Class array lists the popup constructor's parameter types; the
						// values set below must follow the same order and count (eight).
						detachAction = new DetachInternalWindowAction(
								"marginCallDialog",
								application, 
								MarginCallPopup.class,
								new Class[]{Application.class,String.class,String.class,String.class,
								String.class,BigDecimal.class,BigDecimal.class,String.class});

						detachAction.setConstructorParameters(new Object[]{application,messageType,oraS,
							aliasDossier,symbol,leva_intraday,leva_overnight,messageTime});
							
						detachAction.setLocaleOnCenter(true);
						detachAction.perform();
						
					}else{
						//update riga portafoglio

						row=portafoglioData.getRowNum(portafoglioDataFormat,key,keyIndex);
						
						if(row != -1)
							portafoglioData.updateRowData(portafoglioDataFormat,key,dataUpdate,keyIndex);
						
						//insert riga portafoglio
						if(row == -1)
							this.insertRow(dataUpdate);	
					}
				}
				
			}
			
						
			return row;
		}


		
		/**
		 * When no table exists yet, the row starts a new format-9 table and must be an ArrayData.
		 */
		public void insertRow(DataI data) {
			if(portafoglioData != null){
				portafoglioData.insertRowData(portafoglioDataFormat,true,data);
			}else
				this.portafoglioData= new UpdatableTableData(9,new ArrayData[]{(ArrayData)data});
			
		}

		/**
		 * The result is true only when every row's update returned an index above zero. Inserted
		 * rows, popups and a match at row 0 all make it false.
		 */
		public boolean update(TableDataI data) {
			boolean result=true;			
			for(int i=0;i<data.getRowCount();i++){
				int row=update(data.getRowData(i),0);
				result=result && row>0;
			}
			return result;
		}

		public TableDataI getAllPortafoglioData(){
			return portafoglioData;
		}
		public boolean isValidListener() {
			return true;
		}
	}

	public DataTranscriber getAnagToPortafoglioTR() {
		return anagToPortafoglioTR;
	}
	

}

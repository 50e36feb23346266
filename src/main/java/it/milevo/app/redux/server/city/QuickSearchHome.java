/*
 * Builds one Lucene index per market from the instrument records that StockAnagAgent returns, each
 * in its own subdirectory of luceneCacheDirName. It zips each market index on its own, zips all of
 * them together into cache.zip, and then merges every subdirectory into a single index at
 * luceneServerCachePath. The rebuilds run on new threads that queue on the synch monitor and go
 * ahead only when check() allows them, which depends on lock.txt and the timestamp in update.txt.
 * While a rebuild runs, ready is false, and getLuceneFilesName then returns nothing.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.app.redux.util.AnagAlertListener;
import it.milevo.app.redux.util.PipeAnalyzer;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class QuickSearchHome extends GenericService implements AnagAlertListener {

	protected StockAnagAgent stockAnagAgent;
	protected AlertHome alertHome;
	/**
	 * Markets that the reload methods rebuild; anagUpdate ignores any market id that is not listed
	 * here.
	 */
	public String luceneMarketsId[] ;

	public String noTelecursMarket[];
	
	/**
	 * Joined directly with market ids and file names, with no separator added, so it must end with
	 * a path separator.
	 */
	public String luceneCacheDirName = "/appl/iwdata/htdocs/internal/redux/cache/";
	public String luceneServerCachePath = "/appl/iwdata/imiwebapp/redux/appconfig/lucene/";
	
	/**
	 * Set to false at the start of each rebuild and back to true at its end; getLuceneFilesName
	 * returns an empty result while it is false.
	 */
	boolean ready = false;
	
	/**
	 * Monitor that makes the rebuild threads of this instance run one after another instead of
	 * interleaving on the same directories.
	 */
	private Object synch = new Object();
	
	/**
	 * Minimum gap in milliseconds between granted rebuilds: 30*60*1000 = 1,800,000 ms, which is 30
	 * minutes; check() compares it with the age of the update.txt timestamp.
	 */
	long accetableUpdateTime = 30*60*1000;
		
	/**
	 * Field names for each indexed Lucene document; the same names apply in the per-market indexes
	 * and in the merged one.
	 */
	public static final String INSTRUMENT_FIELD = "instrumentid";
	public static final String SYMBOL_FIELD = "symbol";
	public static final String MARKET_FIELD = "marketid";
	public static final String DESCRIPTION_FIELD = "description";
	

	/**
	 * Returns one {directoryName, directoryName + "_cache.zip"} pair for each cache subdirectory
	 * whose last-modified calendar day, in the default time zone, is strictly later than the day
	 * of time. Example: time on 3 March includes a directory modified on 4 March but excludes one
	 * modified later on 3 March.
	 */
	public String[][] getLuceneFilesName(long time){
		if(LoggingService.getDefaultLogger().isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this," getLuceneFilesName time " + new Date(time) + " ready = " + ready );
			
		if(ready){
			
			File anagDir = new File(luceneCacheDirName);
			File files[] = anagDir.listFiles();
			
			Calendar c = Calendar.getInstance();
			Date fileDate = new Date(time);
			c.setTime(fileDate);
			int cy = c.get(Calendar.YEAR);
			int cm = c.get(Calendar.MONTH);
			int cd = c.get(Calendar.DAY_OF_MONTH);
			
			String temp[][] = new String[files.length][2];
			int count = 0;
			for(int i = 0 ; files != null && i < files.length; i++ ){
				File f = files[i];
				if(f.isDirectory()){
					
					long time2 = f.lastModified();
					c.setTime(new Date(time2));
					int y = c.get(Calendar.YEAR);
					int m = c.get(Calendar.MONTH);
					int d = c.get(Calendar.DAY_OF_MONTH);
					
					// Compares year, then month, then day, so the hour has no effect: equal days
					// never qualify.
					if((cy < y) || (cy == y && ((cm < m) || (cm == m && cd < d)))){
						temp[count][0] = f.getName();
						temp[count][1] = f.getName() + "_cache.zip";
						count++;
					}
				}
			}
			
			// metto nei risultati solo quelli aggiornati 
			String result[][] = new String[count][2];
			// temp has a row for every directory entry, and only the first count rows are filled,
			// so only those are copied.
			for(int i= 0 ; i < count ; i++ ){
				result[i] = temp[i];
			}
			
			if(LoggingService.getDefaultLogger().isLoggingInfo())
				LoggingService.getDefaultLogger().logInfo(this," getLuceneFilesName ---> result = " + DataTools.arrayToString(result));
			return result;

		} else {
			return new String[0][0];
		}
		
	}
	
	
	/**
	 * Returns at once; the rebuild of a single market with RELOAD_ALL runs on a new thread. Unlike
	 * the full reloads, it does not rebuild cache.zip or the merged server index.
	 */
	public void anagUpdate(final String marketId){
		// before to udate anags check if this market is in luceneMarketsId 
		boolean found = false;
		for( int i = 0 ; (luceneMarketsId!= null) && (i < luceneMarketsId.length) && (!found) ; i++ ){
			found = (luceneMarketsId[i].equals(marketId));
		}
		
		if(found){
			
		    Runnable runnable = new Runnable(){
		         public void run() {
		        	 synchronized(synch){ 
		        		 // When check() refuses, for example within accetableUpdateTime of the
		        		 // last granted rebuild, this update is dropped and never retried.
		        		 if(check()){
		        			ready = false;
		        			reloadMarket(marketId,StockAnagAgent.RELOAD_ALL);	        			
		        			ready = true;
		        		 }
		        	 	}
		         	}
		        };
		    new Thread(runnable).start();
			
		}
	}
	
	/**
	 * On a new thread, rebuilds every listed market with RELOAD_UPDATE, then runs zipAll and then
	 * prepareIndex. That order matters because both of those read the market directories that
	 * reloadMarket has just rewritten.
	 */
	public void reloadLuceneAnagUpdate(){
	    Runnable runnable = new Runnable(){
	         public void run() {
        		 synchronized(synch){ 
        			 if(check()){     			
        				 ready = false;
		        		long time = System.currentTimeMillis();
		        		if(LoggingService.getDefaultLogger().isLoggingInfo())
		        			LoggingService.getDefaultLogger().logInfo(this," reloadLuceneAnagUpdate INIZIO ");
		
		        		if(getLuceneMarketsId() != null){
		        			for(int i = 0 ; (luceneMarketsId!= null) && (i < luceneMarketsId.length) ; i++ ){
		        				if(LoggingService.getDefaultLogger().isLoggingInfo())
		        					LoggingService.getDefaultLogger().logInfo(this," reloadLuceneAnagUpdate INIZIO [" + i +"]---> " + luceneMarketsId[i] );

		        				reloadMarket(luceneMarketsId[i],StockAnagAgent.RELOAD_UPDATE); 
		        				
		        				if(LoggingService.getDefaultLogger().isLoggingInfo())
		        					LoggingService.getDefaultLogger().logInfo(this," reloadLuceneAnagUpdate FINE [" + i + "]---> " + luceneMarketsId[i]);
		        			}	
		        		}           				
	
		        		// Runs even when luceneMarketsId is null, which then archives and merges
		        		// whatever directories already exist.
		        		zipAll();
		        		prepareIndex();
		        		
		    			ready = true;
		        		long time2 = System.currentTimeMillis();
						if(LoggingService.getDefaultLogger().isLoggingInfo())
							LoggingService.getDefaultLogger().logInfo(this," reloadLuceneAnagUpdate FINE reloadLuceneAnagUpdate " + (time2 - time));	        		
        		 }}
         	}
        };
    new Thread(runnable).start();		
	}
	
	
	/**
	 * Fetches the market's records, empties its directory, creates a fresh index there (create =
	 * true discards any previous one) and writes the market zip. An IWException or IOException is
	 * printed and the method returns normally; the zip is written only when indexing reached the
	 * end.
	 */
	public void reloadMarket(String marketId,String reload_flag){
		if(LoggingService.getDefaultLogger().isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this," reloadMarket INIZIO reloadMarket---> " + marketId);
	
		try {
			Dictionary result[] = stockAnagAgent.getStockanagMini(marketId,reload_flag);
			
			String path = luceneCacheDirName + "" + marketId;
			File dir0 = new File(path);
			if(dir0.exists()){
				File oldFiles[] = dir0.listFiles();
				// Deletes the old files so that the new index and zip do not mix with stale
				// segments.
				for(int j = 0; j < oldFiles.length ;j++){
					oldFiles[j].delete();						
				}
			} 
			
			Directory dir = FSDirectory.getDirectory(path);
			IndexWriter iWriter = new IndexWriter(dir,  new PipeAnalyzer(), true);
			iWriter.setUseCompoundFile(true);
			
			
			for(int j = 0; j < result.length;j++){
				Dictionary d = result[j];
				Number instrumentId = (Number ) d.get("ID_INSTRUMENT");
				String symbol = (String ) d.get("COD_CS");
				String description = (String ) d.get("DESCRIZIONE");
			
				// Records that lack any of ID_INSTRUMENT, COD_CS or DESCRIZIONE are skipped
				// without notice.
				if( instrumentId != null && symbol != null && description != null ){
				
					Document doc = new Document();
					
					// The market and symbol are indexed as single untokenized terms, so only the
					// whole value matches. The description is split by PipeAnalyzer. instrumentid
					// is stored but not indexed, so it can be read back but not searched.
					Field fld3 = new Field(MARKET_FIELD, marketId, Field.Store.COMPRESS, Field.Index.UN_TOKENIZED);
					doc.add(fld3);              

					
					// Stored as decimal text of the int value; for example, an ID_INSTRUMENT of
					// 1234 becomes "1234".
					Field fld1 = new Field(INSTRUMENT_FIELD,  Integer.toString(instrumentId.intValue()), Field.Store.COMPRESS, Field.Index.NO);
	    	        doc.add(fld1);

					Field fld2 = new Field(SYMBOL_FIELD, symbol, Field.Store.COMPRESS, Field.Index.UN_TOKENIZED);
	    	        doc.add(fld2);
	    	        
	    	        Field fld4 = new Field(DESCRIPTION_FIELD, description, Field.Store.COMPRESS, Field.Index.TOKENIZED);
	    	        doc.add(fld4);
					
					
					
					iWriter.addDocument(doc);
				}				
			}

			// The writer must be closed before zip() so that the archive reads complete index
			// files.
			iWriter.optimize();
			iWriter.close();				
			zip(marketId);
			
		} catch (IWException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		if(LoggingService.getDefaultLogger().isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this," reloadMarket FINE reloadMarket---> " + marketId);
		
	}

	/**
	 * Same flow as reloadLuceneAnagUpdate, but uses RELOAD_ALL. This loop has no null-element
	 * guard, unlike the one in reloadLuceneAnagUpdate.
	 */
	public void reloadAllLuceneAnag(){
	    Runnable runnable = new Runnable(){
	         public void run() {
	        	 synchronized(synch){ 
	        		 if(check()){
	        		ready = false;
	        		long time = System.currentTimeMillis();
	        		if(LoggingService.getDefaultLogger().isLoggingInfo())
						LoggingService.getDefaultLogger().logInfo(this," reloadAllLuceneAnag INIZIO ");
	        		
	        		if(getLuceneMarketsId() != null){
		        		if(LoggingService.getDefaultLogger().isLoggingInfo())
							LoggingService.getDefaultLogger().logInfo(this," reloadAllLuceneAnag  luceneMarketsId.length = " + luceneMarketsId.length);		        		

	        			for(int i = 0 ; i < luceneMarketsId.length ; i++ ){
	        				reloadMarket(luceneMarketsId[i],StockAnagAgent.RELOAD_ALL);
	        				
	        			}	
	        		}           				
	        		zipAll();
	        		prepareIndex();
	        		
	    			ready = true;
	        		long time2 = System.currentTimeMillis();
					if(LoggingService.getDefaultLogger().isLoggingInfo())
						LoggingService.getDefaultLogger().logInfo(this," reloadAllLuceneAnag FINE  " + (time2 - time));	        		
	        	 }}
	         	}
	        };
	    new Thread(runnable).start();
	}
		
	/**
	 * Grants a rebuild when update.txt is missing or its timestamp is older than
	 * accetableUpdateTime, and stores the current time whenever it grants one, so the next window
	 * starts from this grant. It returns false while lock.txt exists. A timestamp that cannot be
	 * parsed leaves lastTime at 0, so the difference is huge and the rebuild is granted.
	 */
	private boolean check() {
		boolean result = false;
		
		File dir = new File(luceneCacheDirName);
		// Creates the cache root on first use so that update.txt and lock.txt can be written
		// there.
		if(!dir.exists())
			dir.mkdirs();
		
		if(LoggingService.getDefaultLogger().isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this," check QuickSearchHome  check of "+luceneCacheDirName+"update.txt");
		
		File f = new File(luceneCacheDirName+"update.txt");
		File lock = new File(luceneCacheDirName+"lock.txt");
		
		if(lock.exists()){
			if(LoggingService.getDefaultLogger().isLoggingInfo())
				LoggingService.getDefaultLogger().logInfo(this," check lock.txt esiste ");
			return result;
		}
		
		try {
			
			lock.mkdirs();	
			lock.createNewFile();
			
			if(!f.exists()){
				BufferedWriter biw = new BufferedWriter(new FileWriter(luceneCacheDirName+"update.txt"));
				biw.write(""+System.currentTimeMillis());
				biw.flush();	
				biw.close();
				result = true;
			} else {
				BufferedReader bir = new BufferedReader(new FileReader(f));
				
				String timeStr = bir.readLine();	
				bir.close();
				long lastTime = 0;
				try {
					lastTime = Long.parseLong(timeStr);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
				
				long now = System.currentTimeMillis();
				
				if(LoggingService.getDefaultLogger().isLoggingInfo())
					LoggingService.getDefaultLogger().logInfo(this," check lastupdate = " + new Date(lastTime));
				
				
				long diff = now - lastTime;
				
				
				
				if(diff > accetableUpdateTime){
					BufferedWriter biw = new BufferedWriter(new FileWriter(luceneCacheDirName+"update.txt"));
					biw.write(""+System.currentTimeMillis());
					biw.flush();	
					biw.close();
					result = true;
				}
				
			}	
			// The lock is removed again as soon as the timestamp decision is made; it is not held
			// during the rebuild.
			lock.delete();
			
		}  catch (IOException e){
			e.printStackTrace();
			result = false;
			
			// Removes the lock on an I/O failure so that later checks are not refused forever.
			if(lock.exists()){
				if(LoggingService.getDefaultLogger().isLoggingError())
					LoggingService.getDefaultLogger().logError(this," check eroore CANCELLO lock.txt per sicurezza");
				lock.delete();
			}
				
		}
		return result;
	}
	
	/**
	 * Size in bytes of each chunk copied from a source file into a zip entry.
	 */
	final static int BUFFER = 2048;
	/**
	 * Writes <dir>/<dir>_cache.zip with one flat entry per regular file in the market directory.
	 * Subdirectories and .zip files are skipped, so the archive never contains itself, and its
	 * name matches the second column of getLuceneFilesName.
	 */
	private void zip(String dirName){
		try {
			BufferedInputStream origin = null;
			
			FileOutputStream dest = new FileOutputStream(luceneCacheDirName+dirName+"/"+dirName+"_cache.zip");
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		    byte data[] = new byte[BUFFER];
		    		    
		    File f = new File(luceneCacheDirName+dirName);
		    File files[] = ((f.exists())?f.listFiles():new File[0]);
		    for(int i = 0 ; i < files.length ; i++ ){
		    	if(!files[i].isFile() || files[i].getName().endsWith(".zip")){
		    		if(origin!=null) origin.close();
		    		continue;
		    	} else {
					FileInputStream fi = new FileInputStream(files[i]);
					origin = new BufferedInputStream(fi, BUFFER);
		            ZipEntry entry = new ZipEntry(files[i].getName());
		            out.putNextEntry(entry);
		            int count;
		            while ((count = origin.read(data, 0, BUFFER)) != -1) {
		               out.write(data, 0, count);
		            }
		    	}
		    	if(origin!=null) origin.close();
		    }
	    	out.close();
		}
		catch(Exception e) {
		 	e.printStackTrace();
		}
	 }
	
	/**
	 * Writes cache.zip at the cache root, with entries named "market/file" for every non-.zip
	 * entry in each subdirectory, so the per-market zips are left out.
	 */
	private void zipAll(){
		try {
			BufferedInputStream origin = null;
			
			FileOutputStream dest = new FileOutputStream(luceneCacheDirName+"cache.zip");
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		    byte data[] = new byte[BUFFER];
		    		    
		    File f = new File(luceneCacheDirName);
		    File files[] =f.listFiles(); 
		    for(int i = 0 ; i < files.length ; i++ ){
		    	if(files[i].isDirectory()){
		    		File files2[] = files[i].listFiles();
		    		for(int j = 0 ; j < files2.length ; j++ ){
		    			if(!files2[j].getName().endsWith(".zip")){ 
					    	FileInputStream fi = new FileInputStream(files2[j]);
							origin = new BufferedInputStream(fi, BUFFER);
				            ZipEntry entry = new ZipEntry(files[i].getName()+"/"+files2[j].getName());
				            out.putNextEntry(entry);
				            int count;
				            while ((count = origin.read(data, 0, BUFFER)) != -1) {
				               out.write(data, 0, count);
				            }
				            origin.close();
		    			}
		    		}
		    	}
		    	if(origin!=null) origin.close();
		    }

	    	out.close();
		}
		catch(Exception e) {
		 	e.printStackTrace();
		}
	 }
	
	/**
	 * Recreates the merged index at luceneServerCachePath with addIndexes over every subdirectory
	 * of the cache root, whether or not it is in luceneMarketsId. The finally block closes the
	 * writer even when the merge fails. An IOException is printed, not thrown.
	 */
	public void prepareIndex(){
		try {
			if(LoggingService.getDefaultLogger().isLoggingInfo())
				LoggingService.getDefaultLogger().logInfo(this," prepareIndex ----> luceneServerCachePath = " + luceneServerCachePath);
				 
			File f = new File(luceneServerCachePath);
			// Uses mkdir, so the parent of luceneServerCachePath must already exist.
			if(!f.exists())
				f.mkdir();			
			
			Directory dir = FSDirectory.getDirectory(luceneServerCachePath);
			IndexWriter iWriter = new IndexWriter(dir,  new PipeAnalyzer(), true);
			iWriter.setUseCompoundFile(true);
			
			File anagDir = new File(luceneCacheDirName);
			File files[] = anagDir.listFiles();
			Vector temp = new Vector();
			for(int s = 0 ; files != null && s < files.length; s++ ){
				if(files[s].isDirectory())
					temp.add(FSDirectory.getDirectory(luceneCacheDirName+files[s].getName()));
			}
			
			Directory dirs[] = new Directory[temp.size()];
			for(int i = 0 ; i < dirs.length; i++ ){
				dirs[i] = (Directory)temp.get(i);
			}
			
			try {
				iWriter.addIndexes(dirs);
				iWriter.optimize();
			} finally {
				iWriter.close();
			}
						
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public String[] getLuceneMarketsId() {
		return luceneMarketsId;
	}



	public void setLuceneMarketsId(String[] luceneMarketsId) {
		this.luceneMarketsId = luceneMarketsId;
	}
	
	public String getLuceneCacheDirName() {
		return luceneCacheDirName;
	}

	public void setLuceneCacheDirName(String luceneCacheDirName) {
		this.luceneCacheDirName = luceneCacheDirName;
	}

	/**
	 * Starts an update rebuild in the background. Startup does not wait for it. With an alertHome,
	 * its alerts rebuild the market that changed (anagUpdate).
	 */
	public void startService(ServiceEvent e) throws ServiceException {
		super.startService(e);
		if (alertHome != null) {
			alertHome.addAnagAlertListener(this);
		}
		reloadLuceneAnagUpdate();
	}

	public StockAnagAgent getStockAnagAgent() {
		return stockAnagAgent;
	}

	public void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
		this.stockAnagAgent = stockAnagAgent;
	}
	
	
	// DEBUG
	String marketDebug = "MTA";
	/**
	 * Goes through anagUpdate, so marketDebug is rebuilt only if it is in luceneMarketsId and
	 * check() allows it.
	 */
	public void anagUpdateDebug(){
		anagUpdate(marketDebug);
	}



	public String getMarketDebug() {
		return marketDebug;
	}



	public void setMarketDebug(String marketDebug) {
		this.marketDebug = marketDebug;
	}



	public String[] getNoTelecursMarket() {
		return noTelecursMarket;
	}



	public void setNoTelecursMarket(String[] noTelecursMarket) {
		this.noTelecursMarket = noTelecursMarket;
	}
	
	
	public String getLuceneServerCachePath() {
		return luceneServerCachePath;
	}
	public void setLuceneServerCachePath(String luceneServerCachePath) {
		this.luceneServerCachePath = luceneServerCachePath;
	}

	public long getAccetableUpdateTime() {
		return accetableUpdateTime;
	}



	/**
	 * Value in milliseconds; a smaller value lets check() grant rebuilds more often.
	 */
	public void setAccetableUpdateTime(long accetableUpdateTime) {
		this.accetableUpdateTime = accetableUpdateTime;
	}
	
	public AlertHome getAlertHome() {
		return alertHome;
	}


	public void setAlertHome(AlertHome alertHome) {
		this.alertHome = alertHome;
	}

}

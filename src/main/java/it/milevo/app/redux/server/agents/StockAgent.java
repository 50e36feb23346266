/*
 * Fetches price or order-book rows for a list of instrument ids from stored procedures and returns
 * them aligned with the requested ids. retrievePrice and retrieveBook resolve a procedure name
 * from the procedure map and call retrieveIt. retrieveIt splits the ids into groups of at most
 * maxInstrumentsPerRequest and sends each group through retrieveItChunk as an Oracle array of the
 * type named by varcharArrayDescriptorName. It then places each returned row at the index of its
 * ID_INSTRUMENT. retrieveBook also flattens the nested book data into numbered fields. The
 * procedure map and the stored-procedures utility must be set before any retrieval, as main does.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.db.StandAloneStoredProceduresUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.ARRAY;

public class StockAgent extends BaseAgent {

	public static String RETRIEVEPRICEPROCEDUREKEY = "RETRIEVEPRICE";
	public static String RETRIEVEBOOKPROCEDUREKEY  = "RETRIEVEBOOK";
	
	/**
	 * Upper bound on the ids sent in one procedure call; it must be positive because retrieveIt
	 * divides by it.
	 */
	int maxInstrumentsPerRequest = 500;
	
	/**
	 * Name of the database array type used to build the ARRAY parameter that holds the ids.
	 */
	public String varcharArrayDescriptorName = "VARCHAR2_VARRAY";

	public int getMaxInstrumentsPerRequest() {
		return maxInstrumentsPerRequest;
	}

	public void setMaxInstrumentsPerRequest(int maxInstrumentsPerRequest) {
		this.maxInstrumentsPerRequest = maxInstrumentsPerRequest;
	}

	public String getVarcharArrayDescriptorName() {
		return varcharArrayDescriptorName;
	}

	public void setVarcharArrayDescriptorName(String varcharArrayDescriptorName) {
		this.varcharArrayDescriptorName = varcharArrayDescriptorName;
	}

	public Dictionary[] retrievePrice (
			String[] instrumentArray) throws IWException {
	  
		return retrieveIt(instrumentArray, (String) getProcedureMap().get(RETRIEVEPRICEPROCEDUREKEY));
	}
	
	public Dictionary[] retrieveBook (
			String[] instrumentArray) throws IWException {
		
		  
		// Flattening runs on the already reordered array, so slots for ids with no returned row
		// stay null and are skipped.
		Dictionary[] results = retrieveIt(instrumentArray, (String) getProcedureMap().get(RETRIEVEBOOKPROCEDUREKEY));
		
//		espansione delle righe del book (gruppi di 6 valori) in campi piatti del Dictionary
		if (results != null) {
		  for (int i=0; i<results.length; i++) {
		    if (results[i] != null) {
		    	// PRIMA_RIGA inside BOOK_PRIMA holds the first level as six values, mapped in
		    	// order to NO_BIDMKR1, BEST_BSIZ1, BEST_BID1, BEST_ASK1, BEST_ASIZ1 and
		    	// NO_ASKMKR1; values past the sixth are ignored and null ones are skipped.
		    	Dictionary dummy = (Dictionary) results[i].get("BOOK_PRIMA");
	    		if (dummy != null) {
	    			String[] book;
	    			book = (String[]) dummy.get("PRIMA_RIGA");
	    			if (book != null && book.length>=6) {
	    				if (book[0] != null) results[i].put("NO_BIDMKR1",  book[0]);
	    				if (book[1] != null) results[i].put("BEST_BSIZ1",  book[1]);
	    				if (book[2] != null) results[i].put("BEST_BID1",  book[2]);
	    				if (book[3] != null) results[i].put("BEST_ASK1",  book[3]);
	    				if (book[4] != null) results[i].put("BEST_ASIZ1",  book[4]);
	    				if (book[5] != null) results[i].put("NO_ASKMKR1",  book[5]);
	    			}
	    		}
	    		// ALTRE_RIGHE inside BOOK_ALTRE holds the remaining levels back to back, six
	    		// values per level, with field suffixes numbered from 2.
	    		dummy = (Dictionary) results[i].get("BOOK_ALTRE");
	    		if (dummy != null) {
	    			String[] book;
	    			book = (String[]) dummy.get("ALTRE_RIGHE");
	    			if (book != null && book.length >= 6) {
	    			  int j = 0;
	    			  int k = 2;
	    			  while (book != null && j<book.length) {
	    				  // Example: 14 values give level 2 from indexes 0 to 5 and level 3 from
	    				  // indexes 6 to 11; the last two values fail this check and are dropped,
	    				  // while k still advances.
	    				  if (book.length >= j+6) {
	    					  if (book[j+0] != null) results[i].put("NO_BIDMKR" + k, book[j+0]);
	    					  if (book[j+1] != null) results[i].put("BEST_BSIZ" + k, book[j+1]);
	    					  if (book[j+2] != null) results[i].put("BEST_BID"  + k, book[j+2]);
	    					  if (book[j+3] != null) results[i].put("BEST_ASK"  + k, book[j+3]);
	    					  if (book[j+4] != null) results[i].put("BEST_ASIZ" + k, book[j+4]);
	    					  if (book[j+5] != null) results[i].put("NO_ASKMKR" + k, book[j+5]);
	    				  }
	    				  j += 6;
	    			      k++;
	    			  }
	    			}
	    		}
		    }
		  }
		}
	
		return results;
	}
	
	
	protected Dictionary[] retrieveIt(
			String[] instrumentArray,
			String procedureName) throws IWException {


		// A null array returns null, but an empty array makes no procedure call and returns an
		// empty array.
		if (instrumentArray == null) {
			return null;
		}
	    
		// numero di gruppi completi
		int groupCount = instrumentArray.length / maxInstrumentsPerRequest;
		// strumenti rimanenti
		int remainer = instrumentArray.length % maxInstrumentsPerRequest;
		// gruppo aggiuntivo per gli strumenti rimanenti
		groupCount += (remainer == 0) ? 0 : 1;
		// strumenti del gruppo corrente
		String[] dummyIds = new String[maxInstrumentsPerRequest];
		// lista dei risultati
		List dummyList = new ArrayList();
	
		// Example with 1203 ids and a limit of 500: there are 2 full groups and a remainder of
		// 203, so groupCount becomes 3 and the last call gets ids 1000 to 1202.
		for (int i=0; i < groupCount; i++) {
		
		  // Only the last group can be short, and only when there is a remainder; it gets a fresh
		  // array sized to the remainder, while full groups overwrite every slot of the shared
		  // buffer.
		  if (i >= groupCount - 1 && remainer != 0) {
			// ultimo gruppo, incompleto
			dummyIds = new String[remainer];
			System.arraycopy(instrumentArray, i*maxInstrumentsPerRequest, dummyIds, 0, remainer);
		  } else {
			// gruppo completo
			System.arraycopy(instrumentArray, i*maxInstrumentsPerRequest, dummyIds, 0, maxInstrumentsPerRequest);
		  }
		
		  // Rows from all groups are collected in call order, and a null result from a group adds
		  // nothing.
		  Dictionary[] results = retrieveItChunk(dummyIds, procedureName);
		
		  for (int j=0;(results != null) && (j<results.length);j++){
		    dummyList.add(results[j]);
		  }
		
		}
		
		// riordina i risultati secondo l'ordine degli strumenti richiesti
		Dictionary[] allResults = new Dictionary[instrumentArray.length];
		// Each row is matched against every requested id, so an id requested at several positions
		// gets the same row at each; ids with no row stay null.
		for (int i=0;i<dummyList.size();i++){
			Dictionary dict = (Dictionary)dummyList.get(i);
	        Object idVar = dict.get("ID_INSTRUMENT");
	        String id = (idVar == null) ? null : idVar.toString();
			if (id != null) {
			  int counter = 0;
			  for (int j=0;j<instrumentArray.length;j++){
			      if (instrumentArray[j] != null) {
			        if (instrumentArray[j].equals(id)) {
				        allResults[j] = dict;
				        counter++;
			        }
			      }
			  }
			  // A row whose id matches no request is only logged as a warning and is then dropped.
			  if (counter == 0) {
			      MilevoLog.logWarning(this, "Attenzione riga non richiesta: " + DataTools.arrayToString(dict));
			  }
			} else {
			  MilevoLog.logWarning(this, "Attenzione instrumentId non valorizzato: " + DataTools.arrayToString(dict));
			}
		}
		return allResults;
	
	}
	
	private Dictionary[] retrieveItChunk (
			String[] instrumentArray,
			String procedureName) throws IWException {
	  
		String idm = "HistoryAgent.retrieveRanking(Object[]) - ";
		  
		if (isLoggingDebug()) {
			MilevoLog.logDebug(this, "Retrieving data for " + DataTools.arrayToString(instrumentArray));
		}
		if (instrumentArray == null) {
			return null;
		}
		// Built outside the try block, so any exception it throws reaches the caller without the
		// 111000 wrapping.
		ARRAY arr = super.createArrayParameter(instrumentArray, varcharArrayDescriptorName);
		
		  
		try {
			// The array is the procedure's only input, and the first output parameter holds the
			// rows.
			Object[] outputParameters = super.executeProcedure(procedureName, new Object[] {arr});
		    checkProcedureError(outputParameters, this);
			Dictionary[] result = (Dictionary[])outputParameters[0];
            return result;
		  
		} catch (IWException ex) {
			throw ex;
		} catch (Exception ex) {
			MilevoLog.logError(this, ex);
			throw new IWException(idm+ex.getMessage(), 111000, ex);
		}
	}
	
	/**
	 * Standalone run that sets both procedure names in the map and opens a JDBC connection through
	 * the registered Oracle driver. It hands that connection to the utility, then requests price
	 * and book data for one instrument and prints the results.
	 */
	public static void main(String[] args) throws Exception { //test
		  
		StockAgent agent = new StockAgent();
		
		Properties pMap = new Properties();
		pMap.put(RETRIEVEBOOKPROCEDUREKEY, "PKG_DYN_DELAY.CUR_STOCK_BOOKS");
		pMap.put(RETRIEVEPRICEPROCEDUREKEY, "PKG_DYN_DELAY.CUR_STOCK_PRICES");
		agent.setProcedureMap(pMap);
		
		StandAloneStoredProceduresUtil spu = new StandAloneStoredProceduresUtil();
		
		OracleDriver ora = new OracleDriver();
				DriverManager.registerDriver(ora);
		System.out.println("Apro la connessione");
				Connection connection = DriverManager.getConnection(
						"jdbc:oracle:thin:@devdb.example:1531:noarcdev",
						"DB_USER",
						"DB_PASSWORD");
				spu.setConnection(connection);
				
				agent.setStoredProceduresUtilWrapperI(spu);
		
		String[] instrumentArray = new String[]{"296001"};
		
		System.out.println("Chiamo i prezzi");
		Dictionary[] results = agent.retrievePrice(instrumentArray);
		
		System.out.println("=>"+(results==null?"NULL":""+ results.length));
		if (results != null) {
		  String ciccione = "";
		  for (int i=0; i<results.length; i++) {
			  if (results[i] == null) {
				  ciccione += ",NULL";
			  } else {
				  ciccione += "," + results[i].get("ID_INSTRUMENT");
			  }
		  }
		  
		  if (results.length > 0) {
			  System.out.println("==>"+results[0]);
			}
		}
		
		System.out.println("Chiamo i book");
		 results = agent.retrieveBook(instrumentArray);
		
		System.out.println("=>"+(results==null?"NULL":""+ results.length));
		if (results != null) {
		  for (int i=0; i<results.length; i++) {
			System.out.println("==>"+DataTools.arrayToString(results[i]));
		  }
		  String ciccione = "";
		  for (int i=0; i<results.length; i++) {
			  if (results[i] == null) {
				  ciccione += ",NULL";
			  } else {
				  ciccione += "," + results[i].get("ID_INSTRUMENT");
			  }
		  }
			// Prints, in request order, the ID_INSTRUMENT of each slot, or NULL for ids that got
			// no row.
			System.out.println("===>"+ciccione);
		  
		}
		
	}
}

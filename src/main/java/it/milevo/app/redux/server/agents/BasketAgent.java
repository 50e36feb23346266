/*
 * Retrieves basket and watchlist data from stored procedures using the BaseAgent helpers. Each
 * public method looks up a procedure name in the procedure map by key and passes its arguments
 * wrapped in an Object[]. It then runs checkProcedureError on the output array, which must end
 * with an error code and an error message, and only after that casts a fixed output slot to the
 * result type. The procedure map and the stored-procedure wrapper must both be set before any
 * call, as main does for a standalone run.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.db.StandAloneStoredProceduresUtil;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.ARRAY;

/**
 * Agent class for retrieving informations regarding the basket.
 */
public class BasketAgent extends BaseAgent {
    
    /**
     * Name of the database array type used to wrap RTK codes; createArrayDescriptor caches its
     * descriptor under this string, so a different value after first use adds a new cache entry.
     */
    private String arrayRtkCodesDescriptorString = "CODRTK_VARRAY";
    /**
     * Key looked up in the procedure map, not the procedure name itself; it is final and has no
     * setter, so the map entry must use exactly this key.
     */
    private final String infoAnagProcedureKey = "INFOANAG";

    /**
     * Procedure-map keys; callers pass one of them, for example ITABASKETWATCHLISTKEY to
     * retrieveWatchlist, and the map supplies the package-qualified procedure name.
     */
    private static String RETRIEVETASSIKEY = "CUR_INFO_TASSI";
    private static String DERIVATIVESWATCHLISTKEY = "CUR_DERIVATIVES_WATCHLIST";
    private static String ITABASKETWATCHLISTKEY = "CUR_ITA_BASKET_WATCHLIST";
    private static String CHIXWATCHLISTKEY = "CUR_CHI_X_WATCHLIST";
    private static String OCCUNDERLYNGWATCHLISTKEY = "CUR_OCC_UNDERLYNG_WATCHLIST";
    private static String SPREADSWATCHLISTKEY = "CUR_SPREADS_WATCHLIST";
    
    /**
     * Returns informations about instrument.
     * @param codesRtk rtk codes of the instruments
     * @return Number[] 
     * @throws IWException
     */
    public Number[] getInfoAnag(String[] codesRtk) throws IWException{
        String idm = "StockAnagAgent.getInfoAnag(Object[]) - ";
        if (isLoggingDebug()){
            MilevoLog.logDebug(this, "Retrieving data for "+DataTools.arrayToString(codesRtk));
        }
        // A null code array returns null without touching the database; the debug line above still
        // runs first.
        if (codesRtk == null){return null;}
        // Creo un array di codici rtk:
        ARRAY arr = super.createArrayParameter(codesRtk,arrayRtkCodesDescriptorString);
        // createArrayParameter sits outside this try, so its IWException propagates directly;
        // inside, an IWException is rethrown unchanged while any other exception, such as a
        // ClassCastException when slot 0 is not a Number[], is logged and wrapped with code
        // 111000.
        try{
            // Chiamo la procedura:
            Object[] outputParameters = super.executeProcedure((String)this.getProcedureMap().get(infoAnagProcedureKey),new Object[]{arr});
	            // Controllo eventuale presenza di un errore:
        	    BaseAgent.checkProcedureError(outputParameters,this);
            // Preparo il risultato finale:
                Number[] result = (Number[])outputParameters[0];
            if (isLoggingDebug()){
                MilevoLog.logDebug(this, "Result "+DataTools.arrayToString(result));
            }
            return result;
        }
        catch (IWException ex){
            throw ex;
        }
        catch (Exception ex){
            MilevoLog.logError(this, ex);
            throw new IWException(idm+ex.getMessage(), 111000, ex);
        }
    }

    /**
     * procedureName is a map key; params travels as the single element of a new Object[], so the
     * procedure receives the whole array as one argument. Returns null when output slot 0 is null,
     * otherwise slot 1 converted to String[].
     */
    public String[] retriveList(String procedureName, Object[] params) throws IWException{
        String idm = "BasketAgent.retriveList(String, String) - ";
        if (isLoggingDebug()){
            MilevoLog.logDebug(this, idm + " params are procedureName = " + procedureName + " params = " + ServerUtil.parseObject(params));
        }
        // Chiamo il sotored procedure per il calcolo della lista:
        Object[] outputParameters = super.executeProcedure((String)this.getProcedureMap().get(procedureName),new Object[]{params});
	        // Controllo eventuale presenza di un errore:
            BaseAgent.checkProcedureError(outputParameters, this);
            // Se il resulSet risulta null ritorno null:
            if (outputParameters[0] == null) return null;
	    return convert_To_JavaArrayString((Object[])outputParameters[1]);
    }

    /**
     * A null date becomes a null Timestamp parameter; the result is output slot 0 cast to
     * Dictionary[], or null when that slot is null.
     */
    public Dictionary[] retrieveTassi(Date IN_date) throws IWException{
        String idm = "BasketAgent.retrieveTassi(Date) - ";
        String procedureName = (String)this.getProcedureMap().get(RETRIEVETASSIKEY);
        if (isLoggingDebug()){
            MilevoLog.logDebug(this, idm + " params are procedureName = " + procedureName + " params = " + IN_date);
        }
        
        // Chiamo il sotored procedure per il calcolo della lista:
        Object[] outputParameters = super.executeProcedure((String)this.getProcedureMap().get(RETRIEVETASSIKEY),new Object[]{super.convertDateToTimestamp(IN_date)});

            // Controllo eventuale presenza di un errore:
	        BaseAgent.checkProcedureError(outputParameters, this);
	        // Se il resulSet risulta null ritorno null:
            if (outputParameters[0] == null) return null;
		return (Dictionary[])outputParameters[0];
    }

	/**
	 * A key absent from the map yields a null procedure name, which executeProcedure rejects with
	 * IWException code 111001 before calling the database.
	 */
	public Number[] retrieveWatchlist(String procedureNameKey, String param) throws IWException{
        String idm = "BasketAgent.retrieveWatchlist(String, String) - ";
        String procedureName = (String)this.getProcedureMap().get(procedureNameKey);
        if (isLoggingDebug()){
            MilevoLog.logDebug(this, idm + " params are procedureName = " + procedureName + "  params = " + param);
        }
        // Chiamo il sotored procedure per il calcolo della lista:
        Object[] outputParameters = super.executeProcedure(procedureName,new Object[]{param});
	        // Controllo eventuale presenza di un errore:
	        BaseAgent.checkProcedureError(outputParameters, this);
            
            // Dumps every output slot, including the trailing error code and message checked
            // above.
            if (isLoggingDebug()){
                for (int i = 0; i < outputParameters.length; i++) {
                    MilevoLog.logDebug(this, "outputParameters["+i+"]="+outputParameters[i]);
                }
            }
	        
            // Se il resulSet risulta null ritorno null:
            if (outputParameters[0] == null) return null;
		return (Number[])outputParameters[0];
    }
    
     
    public String getArrayRtkCodesDescriptorString() {
        return arrayRtkCodesDescriptorString;
    }
    public void setArrayRtkCodesDescriptorString(String arrayRtkCodesDescriptorString) {
        this.arrayRtkCodesDescriptorString = arrayRtkCodesDescriptorString;
    }
    public String getInfoAnagProcedureKey() {
        return infoAnagProcedureKey;
    }
    
    
    /******************************************************************************************************************/
    public static void main(String[] args) throws Exception {

        // Standalone run: puts three keys in the procedure map, connects a
        // StandAloneStoredProceduresUtil over JDBC, then loads one watchlist and prints its size
        // and entries.
        BasketAgent agent = new BasketAgent();
        
		Properties pMap = new Properties();
        
        pMap.put(RETRIEVETASSIKEY, "PKG_TASSI.CUR_INFO_TASSI");
        
        pMap.put(DERIVATIVESWATCHLISTKEY, "PKG_ENGINE_WATCHLIST.CUR_DERIVATIVES_WATCHLIST");
        pMap.put(ITABASKETWATCHLISTKEY, "PKG_ENGINE_WATCHLIST.CUR_ITA_BASKET_WATCHLIST");
        
        
        agent.setProcedureMap(pMap);

        StandAloneStoredProceduresUtil spu   = new StandAloneStoredProceduresUtil();

        // Registers the Oracle driver with DriverManager so getConnection can resolve the
        // jdbc:oracle:thin URL.
        DriverManager.registerDriver(new OracleDriver());
                System.out.println("Apro la connessione");
                Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1522:appdb","DB_USER","DB_PASSWORD");
                // The wrapper must hold a live connection before it is handed to the agent,
                // because every executeProcedure call goes through it.
                spu.setConnection(connection);
        agent.setStoredProceduresUtilWrapperI(spu);
        
        String wlName = ".FTITMC";

        
        System.out.println("Chiamo FTSE_Mid_Cap");
        Number[] results = agent.retrieveWatchlist(BasketAgent.ITABASKETWATCHLISTKEY, wlName);
        // Prints NULL when output slot 0 was null, otherwise the element count.
        System.out.println("=>" + ((results==null)?"NULL":(results.length+"")));
        if(results != null){
            for (int i = 0; i < results.length; i++) {
                System.out.println("["+i+"] ---> "+ results[i]);
            }
        }
    }

    /**
     * Sends an empty input array, so tuning logs "Parameters printed 0/0"; returns output slot 0
     * as Number[], or null when that slot is null.
     */
    public Number[] retrieveSpreads()throws IWException{
        String idm = "BasketAgent.retrieveSpreads() - ";
        if (isLoggingDebug()){
            MilevoLog.logDebug(this, idm);
        }
        String procedureName = (String)getProcedureMap().get(SPREADSWATCHLISTKEY);
        // Chiamo il sotored procedure per il calcolo della lista:
        Object[] outputParameters = super.executeProcedure(procedureName,new Object[]{});
		    // Controllo eventuale presenza di un errore:
		    BaseAgent.checkProcedureError(outputParameters, this);
		    // Se il resulSet risulta null ritorno null:
            if (outputParameters[0] == null) return null;
		return (Number[])outputParameters[0];
    }
}

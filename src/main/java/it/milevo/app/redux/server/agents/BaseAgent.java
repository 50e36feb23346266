package it.milevo.app.redux.server.agents;

import atg.nucleus.GenericService;
import atg.rview.RelationalViewManager;

import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.db.app.RelationalViewUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.tuning.TuningService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Properties;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Class BaseAgent, estende la superclasse GenericService.
 * Questa classe definisce i metodi principali per la costruzione di un agente.
 * Effettua chiamate a Stored Procedures (metodi executeProcedure) eventualmente creando
 * al volo la struttura dei parametri da inviare (ad esempio con metodi come createStruct, createArrayParameter).
 * Effettua chiamate a viste relazionali (getAllEntries).
 * Permette di eseguire procedure con nomi di package e procedure in parametri.
 * Lo "stored Procedure Util Wrapper" e' definito via parametro.
 */
public class BaseAgent extends GenericService{

	/**
	 * Tuning output is produced only when both this flag and the default tuner's own flag are
	 * true.
	 */
	private boolean tuningEnabled = true; 
    //parametro usato per definire il numero di records da stampare in caso di tuning abilitato (default 10)
    private int maxNumberTuningParameterPrint = 10;
    
    /**
     * This caps the entries printed to the tuner for parameters and results. It has no effect on
     * the debug log, which prints up to 1000.
     */
    public void setMaxNumberTuningParameterPrint(int IN_value){maxNumberTuningParameterPrint = IN_value;}
    public int getMaxNumberTuningParameterPrint(){return maxNumberTuningParameterPrint;}

    /********************************************************************************************************/
    /* Attributi da definire via parametro usati per le stored procedures */
    private Properties procedureMap = new Properties();
    public Properties getProcedureMap(){return procedureMap;}
    public void setProcedureMap(Properties IN_procedureMap){procedureMap = IN_procedureMap;}

    protected StoredProceduresUtilWrapperI storedProceduresUtilWrapperI;    
    public StoredProceduresUtilWrapperI getStoredProceduresUtilWrapperI(){return storedProceduresUtilWrapperI;}
    public void setStoredProceduresUtilWrapperI(StoredProceduresUtilWrapperI IN_storedProceduresUtilWrapperI){storedProceduresUtilWrapperI = IN_storedProceduresUtilWrapperI;}

    /********************************************************************************************************/
    private HashMap arrayDescriptorMap = new HashMap();
    /**
     * Values are cast to ArrayDescriptor on lookup. A replacement map must hold only
     * ArrayDescriptor values keyed by descriptor name. Setting a new map drops every cached
     * descriptor.
     */
    public HashMap getArrayDescriptorMap(){return arrayDescriptorMap;}
    public void setArrayDescriptorMap(HashMap IN_arrayDescriptorMap){arrayDescriptorMap = IN_arrayDescriptorMap;}

    /********************************************************************************************************/
    private HashMap structDescriptorMap = new HashMap();
    /**
     * Values are cast to StructDescriptor on lookup. A replacement map must hold only
     * StructDescriptor values keyed by descriptor name.
     */
    public HashMap getStructDescriptorMap(){return structDescriptorMap;}
    public void setStructDescriptorMap(HashMap IN_structDescriptorMap){structDescriptorMap = IN_structDescriptorMap;}

    /********************************************************************************************************/
    /* Attributi relativi alle relational views */
    protected RelationalViewManager relationalViewManager;    
    
    /********************************************************************************************************/
    /** Crea un ArrayDescriptor a partire dal parametro che viene ricevuto in ingresso.
     *  In base al tipo di stored procedures utilizzato (interno o esterno alla Dynamo Application)
     *  crea un ArrayDescriptor basato sull'oggetto java Connection definito nelle impostazioni di Dynamo
     *  oppure definito attraverso un parametro e quindi definito esternamente alla Dynamo Application.
     *  I descrittori creati vengono memorizzati in una mappa.
     *  Prima di creare il descrittore viene controllata la sua esistenza: se presente viene semplicemente utilizzato
     *  quello presente nella mappa.    
     *
     * @param IN_arrayDescriptorName stringa che rappresenta il descrittore dell'array.
     * @return ArrayDescriptor creato a partire dalla stringa del database.
     * @throws IWException
     */
    protected ArrayDescriptor createArrayDescriptor(String IN_arrayDescriptorName) throws IWException
    {
        /* Bufferizzo la struttura dei descrittori di oggetti oracle */
        if (arrayDescriptorMap.get(IN_arrayDescriptorName) != null){
            // A cached descriptor is reused as is, and the wrapper is not called again for the
            // same name.
            return ((ArrayDescriptor)arrayDescriptorMap.get(IN_arrayDescriptorName));
        }
        // This is reached only on a cache miss. A null descriptor is never stored, so a name that
        // fails is retried on every call.
        ArrayDescriptor ad = storedProceduresUtilWrapperI.createArrayDescriptor(IN_arrayDescriptorName);
        if (ad == null){
            MilevoLog.logError(this, "Impossible to create a valid ArrayDescriptor by String "+IN_arrayDescriptorName);
            throw new IWException("Impossible to create a valid ArrayDescriptor by String "+IN_arrayDescriptorName,111000);
        }
        // The map is filled only after the null check, so every cached value is a usable
        // descriptor.
        arrayDescriptorMap.put(IN_arrayDescriptorName,ad);
        return ad;
    }

    /**********************************************************************************************************/
    /** Crea una StructDescriptor a partire dal parametro che viene ricevuto in ingresso.
     *  In base al tipo di stored procedures utilizzato (interno o esterno alla Dynamo Application)
     *  crea una StructDescriptor basata sull'oggetto java Connection definito nelle impostazioni di Dynamo
     *  oppure definito attraverso un parametro e quindi definito esternamente alla Dynamo Application.
     *  I descrittori creati vengono memorizzati in una mappa.
     *  Prima di creare il descrittore viene controllata la sua esistenza: se presente viene semplicemente utilizzato
     *  quello presente nella mappa.
     *
     * @param IN_structDescriptorName stringa che rappresenta il descrittore della struttura.
     * @return StructDescriptor creato a partire dalla stringa del database.
     * @throws IWException
     */
    protected StructDescriptor createStructDescriptor(String IN_structDescriptorName) throws IWException
    {
        /* Bufferizzo la struttura dei descrittori di oggetti oracle */
        if (structDescriptorMap.get(IN_structDescriptorName)!= null){
            return ((StructDescriptor)structDescriptorMap.get(IN_structDescriptorName));
        }
        StructDescriptor sd = storedProceduresUtilWrapperI.createStructDescriptor(IN_structDescriptorName);
        if (sd == null){
            MilevoLog.logError(this, "Impossible to create a valid StructDescriptor by String "+IN_structDescriptorName);
            throw new IWException("Impossible to create a valid StructDescriptor by String "+IN_structDescriptorName,111000);
        }
        structDescriptorMap.put(IN_structDescriptorName,sd);
        return sd;
    }
    
    
    
    

    /**********************************************************************************************************/
    /** Crea un oggetto di tipo STRUCT (struttura analoga al RECORD di ORACLE)
     *  a partire da una struttura Object[] (componenti del record o struttura)
     *  Il metodo crea l'oggetto di tipo STRUCT a partire da un "descrittore di struttura".
     *  Il descrittore della struttura e' memorizzato via parametro.
     *
     * @param IN_param parametri che andranno a comporre il record (varialbili della struttura).
     * @param IN_structDescriptorName stringa che rappresenta il descrittore della struttura. 
     * @return STRUCT creato a partire dai parametri in ingresso.
     * @throws IWException
     */
    protected STRUCT createStruct(Object[] IN_param, String IN_structDescriptorName)throws IWException 
    {
        // The descriptor is resolved and cached first. If it cannot be created, IWException 111000
        // is thrown before the struct is built.
        return storedProceduresUtilWrapperI.createStruct(IN_param,createStructDescriptor(IN_structDescriptorName));        
    }

    /**********************************************************************************************************/
    /** Crea un oggetto di tipo ARRAY 
     *  a partire da una struttura Object[]
     *  Il metodo crea l'oggetto ARRAY a partire da un "descrittore di array"
     *  memorizzato via parametro.
     *
     * @param IN_param parametri che andranno a comporre l'array.
     * @param IN_arrayDescriptorName stringa che rappresenta il descrittore dell'array. 
     * @return ARRAY creato a partire dai parametri in ingresso.
     * @throws IWException
     */
    protected ARRAY createArrayParameter(Object[] IN_param, String IN_arrayDescriptorName) throws IWException 
    {
        // The descriptor is resolved and cached first. If it cannot be created, IWException 111000
        // is thrown before the array is built.
        return storedProceduresUtilWrapperI.createArrayParameter(IN_param,createArrayDescriptor(IN_arrayDescriptorName));
    }

    /**********************************************************************************************************/
    /** Esegue una procedura memorizzata in  base al tipo di stored procedures che si intende utilizzare.
     *  In base al tipo di stored procedures utilizzato (interno o esterno alla Dynamo Application)
     *  crea una chiamata basata sull'oggetto java Connection definito nelle impostazioni di Dynamo
     *  oppure definito attraverso un parametro e quindi definito esternamente alla Dynamo Application.
     *  Il metodo effettua la chiamata e restituisce un Object[] che rappresenta il risultato della procedura.
     *  Il livello di trace e' con debug attivo.
     *
     * @param IN_procedureName stringa che rappresenta il nome della procedura da eseguire
     * @param IN_inputParameters array di input della procedura
     * @return Object[] che rappresenta il risultato della Procedura
     * @throws IWException
     */
    protected Object[] executeProcedure(String IN_procedureName, Object[] IN_inputParameters) throws IWException
    {
        String idm = "BaseAgent.executeProcedure(String,Object[]) - ";
        String eventIds[] = {"BaseAgent", "executeProcedure", IN_procedureName};
        
        Object[] result 	= null;
		// This stays 0 when tuning is off. The finally block re-reads both flags, so if tuning is
		// switched on between the two checks, out is called with id 0.
		long dummyId 		= 0;
        
        // The tuner event opens before the try. Every call with tuning on, including a failing
        // one, gets an in paired with an out in the finally block.
        if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
		{
		    String parametersString = "Parameters are null";
		    if (IN_inputParameters != null){
			    int iteration = maxNumberTuningParameterPrint;
			    // iteration is the smaller of the cap and the array length. With a cap of 10, 3
			    // parameters give "3/3" and 25 give "10/25".
			    if (maxNumberTuningParameterPrint > IN_inputParameters.length){
				    iteration = IN_inputParameters.length;
			    }
			    parametersString = "Parameters printed "+iteration+"/"+IN_inputParameters.length+ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, iteration);
            }
			dummyId		= TuningService.getDefaultTuner().in(eventIds, parametersString);
		}
        
        try
        {
            // The check sits inside the try, so the tuner event opened above is still closed in
            // the finally block when the name is missing.
            if (IN_procedureName == null)
            {
                MilevoLog.logError(this, idm+"No valid procedure name");
                throw new IWException("No valid procedure name",111001);
            }
    
            long time = System.currentTimeMillis();
            // result is assigned here so the finally block can report it. If the wrapper throws,
            // result stays null and the tuner records "Result is null".
            result = storedProceduresUtilWrapperI.executeProcedure(IN_procedureName, IN_inputParameters);
            
            if (isLoggingDebug())
            {
                // The debug log prints up to 1000 entries of parameters and result, regardless of
                // the tuning cap.
                MilevoLog.logDebug(this, "Called [" +IN_procedureName+" ] - Parameters "+ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, 1000)+" - Result "+ServerUtil.printDataBaseResultOrParameters(result, 1000));
            }
    
            // delta is the difference of two currentTimeMillis readings, in milliseconds. It also
            // includes the time spent building the debug message above.
            long delta = System.currentTimeMillis() - time;
            if (isLoggingDebug()){    
                MilevoLog.logDebug(this, "Called [" +IN_procedureName+"] in ["+delta+"] seconds!");
            }
            
            return result;
        }
        catch (IWException ex)
        {
            // An IWException is rethrown unchanged. Runtime exceptions from the wrapper are not
            // caught here and propagate unwrapped after the finally block.
            throw ex;
        }
        finally
        {
            if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
			{
               String resultString = "Result is null";
               if (result != null){
                    int iteration = maxNumberTuningParameterPrint;
                    if (maxNumberTuningParameterPrint > result.length){
                        iteration = result.length;
                    }
                    resultString = "Result printed "+iteration+"/"+result.length+ServerUtil.printDataBaseResultOrParameters(result, iteration);    
               }
			   TuningService.getDefaultTuner().out(eventIds, dummyId, resultString);
			}
        }
    }

	
    /**********************************************************************************************************/
    /** Esegue una procedura memorizzata in  base al tipo di stored procedures che si intende utilizzare.
     *  In base al tipo di stored procedures utilizzato (interno o esterno alla Dynamo Application)
     *  crea una chiamata basata sull'oggetto java Connection definito nelle impostazioni di Dynamo
     *  oppure definito attraverso un parametro e quindi definito esternamente alla Dynamo Application.
     *  Il metodo effettua la chiamata e restituisce un Object[] che rappresenta il risultato della procedura.
     *  Il livello di trace e' con debug attivo.
     *
     * @param IN_packageName stringa che rappresenta il nome del package della procedura
     * @param IN_procedureName stringa che rappresenta il nome della procedura da eseguire
     * @param IN_inputParameters array di input della procedura
     * @return Object[] che rappresenta il risultato della Procedura
     * @throws IWException
     */
    protected Object[] executeProcedure(String IN_packageName,String IN_procedureName, Object[] IN_inputParameters) throws IWException
    {
        String idm = "BaseAgent.executeProcedure(String,Object[]) - ";
        // The package name is an extra element, so tuner events keep calls to the same procedure
        // in different packages apart.
        String eventIds[] = {"BaseAgent", "executeProcedure", IN_packageName, IN_procedureName};
        Object[] result = null;
        
        // Used by tuner functions
		long dummyId 			= 0;
        
        if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
		{
		    String parametersString = "Parameters are null";
		    if (IN_inputParameters != null){
			    int iteration = maxNumberTuningParameterPrint;
			    if (maxNumberTuningParameterPrint > IN_inputParameters.length){
				    iteration = IN_inputParameters.length;
			    }
			    parametersString = "Parameters printed "+iteration+"/"+IN_inputParameters.length+ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, iteration);
            }
			dummyId		= TuningService.getDefaultTuner().in(eventIds, parametersString);
		}
        
        try
        {
            // Both names are required. Either one null fails with code 111001 before the database
            // is called.
            if ((IN_procedureName == null) || (IN_packageName == null) )
            {
                MilevoLog.logError(this, idm+"No valid procedure name");
                throw new IWException("No valid procedure name",111001);
            }
    
            long time = System.currentTimeMillis();
            result = storedProceduresUtilWrapperI.executeProcedure(IN_packageName,IN_procedureName,IN_inputParameters);
            
            if (isLoggingDebug())
            {
                MilevoLog.logDebug(this, "Called [ packageName = "+IN_packageName+" procedureName = "+IN_procedureName+" ] - Parameters "+ServerUtil.printDataBaseResultOrParameters(IN_inputParameters, 1000)+" - Result "+ServerUtil.printDataBaseResultOrParameters(result, 1000));
            }
    
            long delta = System.currentTimeMillis() - time;
            if (isLoggingDebug()){    
                MilevoLog.logDebug(this, "Called [" +IN_procedureName+"] in ["+delta+"] seconds!");
            }
        }
        catch (IWException ex)
        {
            throw ex;
        }
        finally
        {
            if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
			{
               String resultString = "Result is null";
               if (result != null){
                    int iteration = maxNumberTuningParameterPrint;
                    if (maxNumberTuningParameterPrint > result.length){
                        iteration = result.length;
                    }
                    resultString = "Result printed "+iteration+"/"+result.length+ServerUtil.printDataBaseResultOrParameters(result, iteration);    
               }
			   TuningService.getDefaultTuner().out(eventIds, dummyId, resultString);
			}
        }
        // This is reached only when no exception was thrown. The tuner out has already run by this
        // point.
        return result;
    }

	
    /*************************************************************************************/
    /** Controlla un eventuale errore restituito dalla procedura sul database.
     *  L'errore e' custodito in particolare negli ultimi 2 campi dell'array di oggetti ottenuto.
     *  Il penultimo e' un BigDecimal che contiene il codice di errore.
     *  L'ultimo e' una stringa che contiene un eventuale messaggio di errore associato al codice.
     *  
     *  Il controllo dell'errore utilizza il logging di debug; tale metodo e' utilizzato in contesti
     *  statici pertanto non richiede un servizio per il logging.
     *
     * @see   checkProcedureError(Object[] IN_dbResult,GenericService IN_genericService) nel caso
     *        in cui si voglia utilizzare un servizio di logging differente.
     * @param IN_dbResult contiene la serializzazione della struttura dati memorizzata sul database
     *                    relative al risultato della procedura effettuata.
     */
    public static void checkProcedureError(Object[] IN_dbResult) throws IWException
    {
        long errorCode = 0;
        // The last two entries of the result carry the error: the code as a BigDecimal at length-2
        // and its text at length-1. A null code counts as 0, meaning success. A null array throws
        // NullPointerException, and an array with fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        if (IN_dbResult[IN_dbResult.length-2] != null){
            // longValue drops any fraction, so a code of 0.5 reads as 0 and is treated as success.
            errorCode = ((BigDecimal)IN_dbResult[IN_dbResult.length-2]).longValue();
        }

        if (errorCode != 0)
        {
            String errorDescr = (String)IN_dbResult[IN_dbResult.length-1];
            MilevoLog.logError(GenericService.class, "BaseAgent.checkProcedureError: errordescr is " + errorDescr + " - errorcode is " + errorCode);
            // The code is read with longValue and then cast to int, which keeps only the low 32
            // bits. For example, 4294967297 becomes 1.
            throw new IWException(errorDescr, (int) errorCode);
        }
        else
        {
            // Success is logged at debug level under GenericService.class, because a static method
            // has no service of its own.
            MilevoLog.logDebug(GenericService.class, "errorCode=" + errorCode);
        }
    }

    /*************************************************************************************/
    /** Controlla un eventuale errore restituito dalla procedura sul database.
     *  L'errore e' custodito in particolare negli ultimi 2 campi dell'array di oggetti ottenuto.
     *  Il penultimo e' un BigDecimal che contiene il codice di errore.
     *  L'ultimo e' una stringa che contiene un eventuale messaggio di errore associato al codice.
     *  
     *  Il controllo dell'errore utilizza il logging di error; tale metodo e' utilizzato in contesti
     *  statici pertanto e' necessario passare come parametro un servizio da utilizzare per il logging.
     *
     * @param IN_dbResult contiene la serializzazione della struttura dati memorizzata sul database
     *                    relative al risultato della procedura effettuata.
     * @param IN_genericService servizio della Dynamo Application da utilizzare per il logging.
     *
     */
    public static void checkProcedureError(Object[] IN_dbResult,GenericService IN_genericService) throws IWException
    {
        String idm = "BaseAgent.checkProcedureError(Object[],GenericService)";
        long errorCode = 0;
        if (IN_dbResult[IN_dbResult.length-2] != null){
            errorCode = ((BigDecimal)IN_dbResult[IN_dbResult.length-2]).longValue();
        }

        if (errorCode != 0)
        {
            String errorDescr = (String)IN_dbResult[IN_dbResult.length-1];
            MilevoLog.logError(IN_genericService, idm+"BaseAgent.checkProcedureError: errordescr is " + errorDescr + " - errorcode is " + errorCode);
            // Unlike the one-argument overload, the message carries the method prefix, and nothing
            // is logged on success.
            throw new IWException(idm+errorDescr, (int) errorCode);
        }
    }

    /*************************************************************************************/
    /** Controlla il numero di tuple ottenuti dalla query effettuata sul database.
     *  La dimensione degli elementi restituiti dovra' essere, se la dimensione
     *  massima e' minore o uguale a 0, quella della query effettuata.
     *  Se la dimensione massima risulta positiva la dimensione della query dovra' risultare minore
     *  o uguale alla dimensione massima.
     *  
     *  Il controllo utilizza il logging di error; tale metodo e' utilizzato in contesti
     *  statici pertanto viene utilizzato come servizio il logger principale di tale classe.
     *
     * @param resultSize dimensione della query effettuata.
     * @param maxResultSize
     */
    public static void checkResultSize(long resultSize, long maxResultSize) throws IWException{
        String idm = "BaseAgent.checkResultSize(long,long) - ";
        // A limit of 0 or less disables the check. With a limit of 100, 100 rows pass and 101
        // throw 111000.
        if (maxResultSize > 0 && resultSize > maxResultSize){
            MilevoLog.logError(BaseAgent.class, idm+"Numero di record eccessivo");
            throw new IWException(idm+"Numero di record eccessivo", 111000);
        }
    }
    
    /*************************************************************************************/
    /** Controlla il numero di tuple ottenuti dalla query effettuata sul database.
     *  La dimensione degli elementi restituiti dovra' essere, se la dimensione
     *  massima e' minore o uguale a 0, quella della query effettuata.
     *  Se la dimensione massima risulta positiva la dimensione della query dovra' risultare minore
     *  o uguale alla dimensione massima.
     *  
     *  Il controllo utilizza il logging di error; tale metodo e' utilizzato in contesti
     *  statici pertanto viene utilizzato come servizio quello passato come parametro.
     *
     * @param resultSize dimensione della query effettuata.
     * @param maxResultSize
     * @param IN_genericService servizio della Dynamo Application da utilizzare per il logging.     
     */
    public static void checkResultSize(long resultSize, long maxResultSize,GenericService IN_genericService) throws IWException {
        String idm = "BaseAgent.checkResultSize(long,long,GenericService) - ";
        // This applies the same rule as the two-argument overload, but the error is logged through
        // the given service.
        if (maxResultSize > 0 && resultSize > maxResultSize){
            MilevoLog.logError(IN_genericService, idm+"Numero di record eccessivo");
            throw new IWException(idm+"Numero di record eccessivo", 111000);
        }
    }

    /**************************************************************************************************************/
    /* Utility per l'accesso alle relational views */
    protected RelationalViewUtil rvwUtil = new RelationalViewUtil();

    /**************************************************************************************************************/

    /** Chiama la relative view indicata dal primo parametro della signature
     *  Il secondo parametro e' il nome del subview da utilizzare, mentre l'ultimo parametro
     *  e' una Lista di parametri che permet di definire l'accesso al subview
     *  Il risultato della relational view viene convertito in un array oggetti java.util.Dictionary
     *
     * @param relationalViewName stringa che rappresenta il nome della relational view
     * @param subviewName stringa che rappresenta il subview della relational all'interno della quale
     *                    avviene la richiesta.
     * @param subViewParamsArr Lista di parametri per l'accessso al subview
     * @return Array di java.util.Dictionary con il risultato della rational view.
     *
     */
    protected Dictionary[] rvwGenericCall(String relationalViewName, String subviewName, Object[] subViewParamsArr) throws IWException{
        String idm = "BaseAgent.rvwGenericCall(String,String,Object[]) - ";
        String eventIds[] = {"BaseAgent", "rvwGCall", relationalViewName, subviewName};
        long dummyId = 0;
        
        if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
		{
		    dummyId		= TuningService.getDefaultTuner().in(eventIds,null);
		}
        
        try{
            // Every exception, IWException included, is wrapped in a new IWException with code
            // 111000 and the method prefix.
            Object[] results = rvwUtil.getEntries(relationalViewName,subviewName,subViewParamsArr);
            Dictionary[] resultsDic = rvwUtil.convertObjectsToDictionaries(results);
            return resultsDic;
        }
        catch (Exception ex){
            MilevoLog.logError(this, ex);
            throw new IWException(idm+ex.getMessage(),111000,ex);
        }
        finally{
            if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
			{
			   TuningService.getDefaultTuner().out(eventIds,dummyId,null);
			}
        }
    }


    /** Chiama la relative view indicata dal primo parametro della signature internamente
     *  fa una view del tipo : select * from <relational view>
     *  
     * @param relationalViewName stringa che rappresenta il nome della relational view
     * @return Array di java.util.Dictionary con il risultato della rational view.
     *
     */
    protected Dictionary[] rvwGenericCall(String relationalViewName) throws IWException{
        String idm = "BaseAgent.rvwGenericCall(String) - ";
        
        String eventIds[] = {"BaseAgent", "rvwGCall", relationalViewName};
        long dummyId = 0;
        
        if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
		{
		    dummyId		= TuningService.getDefaultTuner().in(eventIds,null);
		}
        
        
        try{
            // Every exception, IWException included, is wrapped in a new IWException with code
            // 111000 and the method prefix.
            Object[] results = rvwUtil.getAllEntries(relationalViewName);
            Dictionary[] resultsDic = rvwUtil.convertObjectsToDictionaries(results);
            return resultsDic;
        }
        catch (Exception ex){
            MilevoLog.logError(this, ex);
            throw new IWException(idm+ex.getMessage(),111000,ex);
        }
        finally{
            if (isTuningEnabled() && (TuningService.getDefaultTuner().isTuningEnabled())) 
			{
                TuningService.getDefaultTuner().out(eventIds,dummyId,null);
            }
        }
    }
    
    
    public RelationalViewManager getRelationalViewManager(){return this.relationalViewManager;}
    /**
     * The manager is also pushed into rvwUtil. Setting the field alone would leave the view calls
     * without a manager.
     */
    public void setRelationalViewManager(RelationalViewManager relationalViewManager){this.relationalViewManager = relationalViewManager;rvwUtil.setRelationalViewManager(relationalViewManager);}

    /**********************************************************************************************************/

    /** Il metodo si occupa di convertire il valore restituito da un database oracle
     *  ("1" o "0") in un Boolean java non effettuando nessuna interpretazione
     *  intermedia che sta a livello di business e non di adaptation layer.
     *  
     * @param IN_value rappresenta l'oggetto restituito dal database
     * @return oggetto java di tipo Boolean
     */
    public Boolean convert_DBStringToBoolean(Object IN_value) throws IWException
    {
        String idm = "BaseAgent.convert_DBStringToBoolean - ";
        if (IN_value == null){
            // A null value reads as false and is not treated as an error.
            return new Boolean(false);
        }
        // equals matches only the Strings "1" and "0". A BigDecimal 1, a Character or " 1" with a
        // space falls through and throws 111000.
        if (IN_value.equals("1")){
            return new Boolean(true);
        }
        if (IN_value.equals("0")){
            return new Boolean(false);
        }
        MilevoLog.logError(this,idm+"OUT_SHOW_CONFIRM from database is not correct. I wait 0 or 1 but value is #"+IN_value+"#");
        throw new IWException(idm+"OUT_SHOW_CONFIRM from database is not correct. I wait 0 or 1 but value is #"+IN_value+"#", 111000);
    }
	
	public Timestamp convertDateToTimestamp(Date IN_date) throws IWException
	{
        String idm = "BaseAgent.convertDateToTimestamp(Date) - ";
        // A null date passes through as a null Timestamp.
        if (IN_date == null){return null;}
        try{
            // The millisecond value is kept, so the nanosecond part only reflects whole
            // milliseconds.
            Timestamp timestamp = new Timestamp(IN_date.getTime());
            return timestamp;
        }
        catch (Exception ex){
            MilevoLog.logError(this, ex);
            throw new IWException(idm+ex.getMessage(), 111000, ex);
        }
	}


    /**************************************************************************************************************************************/
    /* Converte array generici di stringhe (Object[]) in array java di stringhe */
    
    public String[] convert_To_JavaArrayString(Object[] arr) {
        if (arr == null){return null;}
        // When the component type is exactly String, the same array is returned without copying,
        // so writes to the result change the caller's array.
        if (((Object)arr.getClass().getComponentType()) == String.class){
            return (String[])arr;
        }
        // Null entries stay null, and every other entry becomes its toString.
        String[] strings = new String[arr.length];
        for (int i=0;i<strings.length;i++){
            if (arr[i] != null){
                strings[i] = arr[i].toString();
            }
        }
        return strings;
    }

    /**************************************************************************************************************************************/
	/* Accessibilita' del tuning */

    public boolean isTuningEnabled(){return tuningEnabled;}	
	public void setTuningEnabled(boolean tuningEnabled){this.tuningEnabled = tuningEnabled;}

    /**************************************************************************************************************************************/
	/* LOGGING */
	/* Vari modalita' di logging */
	
    // TRACE
	protected boolean loggingDebug = false;
	/**
	 * The logging flags are held here and override the ones in GenericService. Debug output in
	 * this class follows loggingDebug.
	 */
	@Override
	public boolean isLoggingDebug(){return loggingDebug;}
	@Override
	public void setLoggingDebug(boolean IN_value){loggingDebug = IN_value;}
    // ERROR
	protected boolean loggingError = true;
	@Override
	public boolean isLoggingError(){return loggingError;}
	public void setLoggingError(boolean IN_value){loggingError = IN_value;}
    // WARNING
	protected boolean loggingWarning = true;
	public boolean isLoggingWarning(){return loggingWarning;}
	public void setLoggingWarning(boolean IN_value){loggingWarning = IN_value;}
    // INFO
	protected boolean loggingInfo = true;
	@Override
	public boolean isLoggingInfo(){return loggingInfo;}
	public void setLoggingInfo(boolean IN_value){loggingInfo = IN_value;}
    
}

/*
 * Calls database stored procedures for order monitoring and alarm notification, building on the
 * procedure execution of BaseAgent. Single alarms, pending-alarm retrieval and the insert, update
 * and delete calls of the inner DbByPass class look up a procedure in getProcedureMap() by one of
 * the *_KEY constants, run it through executeProcedure and pass its output to checkProcedureError.
 * Batches of alarms take a separate path: eventsNotify copies Dictionary entries into
 * VaDinamicVarray objects, and sendMultiAlarmTsCalc packs them into an Oracle array of structs for
 * the call in sendAlarmProcedure, over a JDBC connection cached in a field and obtained through
 * JNDI. Unexpected exceptions are logged and rethrown as IWException with code 111000.
 */
package it.milevo.app.tradingsystem.server.agents;

import it.milevo.app.redux.server.agents.BaseAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Dictionary;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class TsCalcAgent extends BaseAgent {
    
    /**
     * Keys looked up in getProcedureMap() to find the stored procedure behind each operation.
     */
    public static final String PROC_SEND_ALARM_TSCALC_KEY = "PROC_SEND_ALARM_TSCALC";
    public static final String PROC_MULTI_SEND_ALARM_TSCALC_KEY = "PROC_MULTI_SEND_ALARM_TSCALC";
    public static final String PROC_DYNAMIC_PND_TSCALC_KEY = "PROC_DYNAMIC_PND_TSCALC";
    public static final String PROC_PUSH_INS_TSCALC_KEY = "PROC_PUSH_INS_TSCALC";
    public static final String PROC_PUSH_UPD_TSCALC_KEY = "PROC_PUSH_UPD_TSCALC";
    public static final String PROC_PUSH_DEL_TSCALC_KEY = "PROC_PUSH_DEL_TSCALC";
    /**
     * eventsNotify reads the same strings as literals, so ORDER_ID_COD, RESULT_COD,
     * ADHOC_RESULT_COD and STATUS_COD must stay equal to those literals.
     */
    public static final String ORDER_ID_COD = "ID_ORDER";
    public static final String VSO_COD = "VSO";
    public static final String VDO_COD = "VDO";
    public static final String INFO_COD = "INFO";
    public static final String RESULT_COD = "RESULT";
    public static final String ADHOC_RESULT_COD = "RESULT_DB";
    public static final String STATUS_COD = "STATUS";
    public static final String STATUS_NOK = "0";
    public static final String STATUS_OK = "1";
    public static final String STATUS_TIME_OUT = "2";
    public static final String STATUS_SAVE = "3";
    public static final String STATUS_DELETED = "4";

    /**
     * Oracle type names for one alarm record and for the array of records; sendMultiAlarmTsCalc
     * resolves both by name on the live connection, so they must match types that exist in the
     * database.
     */
    private String dynamicStructName = "TY_DYNAMIC_VARRAY";
    private String dynamicStructArrayName = "VA_DYNAMIC_VARRAY";
    /**
     * Call string given to prepareCall in sendMultiAlarmTsCalc; it must accept the struct array at
     * parameter 1 and two further values at parameters 2 and 3.
     */
    private String sendAlarmProcedure;

    public String getSendAlarmProcedure() {
        return sendAlarmProcedure;
    }

    public void setSendAlarmProcedure(String sendAlarmProcedure) {
        this.sendAlarmProcedure = sendAlarmProcedure;
    }

    /**
     * JNDI name looked up by loadConnectionFromContext whenever the cached connection is null or
     * closed.
     */
    private String jndiDataSource = "jdbc/QT_OWNER";
    /**
     * Cached connection reused by getOpenedConnection across calls; it can also be supplied from
     * outside through setConnection.
     */
    private Connection connection;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getJndiDataSource() {
        return jndiDataSource;
    }

    public void setJndiDataSource(String jndiDataSource) {
        this.jndiDataSource = jndiDataSource;
    }


    

    // Attributes
    private DbByPass dbByPass = new DbByPass();


    // Business Methods
    public void eventNotify(String orderId, String status, String result) throws IWException {
        // Delegates with a null database result, so the procedure receives null for that input.
        eventNotify(orderId, status, result,null);
    }


    /**
     * Runs the procedure under PROC_SEND_ALARM_TSCALC_KEY with inputs in the order orderId,
     * result, dbResult, status, then lets checkProcedureError raise on an error reported in the
     * output parameters.
     */
    public void eventNotify(String orderId, String status, String result,String dbResult) throws IWException {
        final String idm ="TsCalcAgent.eventNotify() - ";
        LoggingService.getDefaultLogger().logInfo(this, idm+"  Call : " + PROC_SEND_ALARM_TSCALC_KEY + " orderId = " + orderId + " result = " + result + " status = " + status);
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, idm + "  Call : "+ PROC_SEND_ALARM_TSCALC_KEY + " orderId = " + orderId + " result = " + result + " status = " + status);
        try {
            Object[] outputParameters = super.executeProcedure((String) getProcedureMap().get(PROC_SEND_ALARM_TSCALC_KEY), new Object[]{orderId, result,dbResult, status});
            LoggingService.getDefaultLogger().logInfo(this, " TsCalcAgent.eventNotify : outputParameters = " + DataTools.arrayToString(outputParameters));
          if (isLoggingDebug()){
              LoggingService.getDefaultLogger().logDebug(this, " TsCalcAgent.eventNotify : outputParameters = " + DataTools.arrayToString(outputParameters));
            
          }
            checkProcedureError(outputParameters);
        } catch (IWException iwe) {
            // An IWException, including one raised by checkProcedureError, is rethrown unchanged
            // rather than wrapped.
            iwe.printStackTrace();
            throw iwe;
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggingService.getDefaultLogger().logError(this, ex);
            // Any other exception is logged and wrapped with code 111000, keeping the original as
            // cause.
            throw new IWException("Errore di sistema!", 111000, ex);
        }
    }

     /**
      * Sends a batch of alarms in one database call; a null array returns without any call, while
      * an empty array still reaches sendMultiAlarmTsCalc and is sent as an empty Oracle array.
      */
     public void eventsNotify(Dictionary[] allarmsInfo) throws IWException {
        final String idm ="TsCalcAgent.eventNotify() - ";
           if (allarmsInfo == null){
            return;
        }
          
           if (isLoggingDebug()){
               LoggingService.getDefaultLogger().logDebug(this, "TsCalcAgent.eventNotify : Call : " + PROC_MULTI_SEND_ALARM_TSCALC_KEY + " allarmsInfo = " + allarmsInfo);
           }
          try {
                  VaDinamicVarray[] va = new VaDinamicVarray[allarmsInfo.length];
                  for (int i = 0; i < allarmsInfo.length; i++) {
                      // Each Dictionary must hold String values under these keys; a missing key
                      // gives a null attribute, while a non-String value or a null element throws,
                      // and the catch below wraps that as IWException 111000.
                      va[i] = new VaDinamicVarray((String)allarmsInfo[i].get("ID_ORDER"), (String)allarmsInfo[i].get("RESULT"), (String)allarmsInfo[i].get("RESULT_DB"), (String)allarmsInfo[i].get("STATUS"));
                  }
                  sendMultiAlarmTsCalc(va);
              
              
              
           }catch (Exception ex) {
               // Both the SQLException thrown by sendMultiAlarmTsCalc and any runtime failure
               // while building the batch end here.
               ex.printStackTrace();
                  LoggingService.getDefaultLogger().logError(this, ex);
                  throw new IWException("Errore di sistema!", 111000, ex);
              }
               
           }
       /**
        * Synchronized on this agent, so concurrent batches cannot interleave their use of the
        * shared cached connection field.
        */
       private  synchronized void sendMultiAlarmTsCalc(VaDinamicVarray[] alarmsInfo) throws SQLException {
           
           final String idm ="TsCalcStoreProcedure.sendMultiAlarmTsCalc() - "+this;
           CallableStatement stmt = null;
           String errText = null;
           BigDecimal errCode;
           errCode = BigDecimal.ZERO;
           LoggingService.getDefaultLogger().logDebug(this, idm+" prima del try"); 
          try {
              // The try-with-resources closes the cached connection when the block ends, so the
              // next call finds it closed and getOpenedConnection looks up a fresh one through
              // JNDI.
              try (Connection connection = getOpenedConnection()) {
                   LoggingService.getDefaultLogger().logDebug(this, idm+" nel try "+connection); 
          
                  stmt = connection.prepareCall(getSendAlarmProcedure());
           LoggingService.getDefaultLogger().logDebug(this, idm+" procedure "+getSendAlarmProcedure()); 
                  

                  /* connessione Oracle nativa, necessaria per STRUCT e ARRAY */
                  Connection unwrappedConnection = connection.unwrap(OracleConnection.class);

                  /* crea lo STRUCT descriptor */
                  StructDescriptor structDesc
                          = StructDescriptor.createDescriptor(getDynamicStructName(),
                                  unwrappedConnection);

                  // Sized to the batch, one STRUCT per alarm, so an empty batch produces an empty
                  // array.
                  STRUCT[] structArray = new STRUCT[alarmsInfo.length];
                  /* aggiunge le strutture a array*/
                  for (int i = 0; i < alarmsInfo.length; i++) {
                      // STRUCT attributes are positional, so this order must match the attribute
                      // order of the type named by getDynamicStructName().
                      Object[] attributes
                              = {
                                  alarmsInfo[i].getIdOrder(),
                                  alarmsInfo[i].getResult(),
                                  alarmsInfo[i].getResultDb(),
                                  alarmsInfo[i].getStatus()
                              };
                      structArray[i] = new STRUCT(structDesc, unwrappedConnection,
                              attributes);
                  }

                /* crea un ARRAY descriptor */
                  ArrayDescriptor descriptor
                          = ArrayDescriptor.createDescriptor(getDynamicStructArrayName(),
                                  unwrappedConnection);

                  /* crea l' ARRAY dall'ARRAY DESCRIPTOR precedente*/
                  ARRAY oracleArray = new ARRAY(descriptor, unwrappedConnection, structArray);
                  LoggingService.getDefaultLogger().logDebug(this, idm+" type "+getDynamicStructName()+" "+getDynamicStructArrayName()); 

                  // Parameter positions follow the call string in sendAlarmProcedure: the array
                  // first, then the two values at positions 2 and 3.
                  stmt.setArray(1, oracleArray);
                  stmt.setBigDecimal(2, errCode);
                  stmt.setString(3, errText);

                 LoggingService.getDefaultLogger().logDebug(this, idm+" prima dell'esecuzione"); 

                  stmt.execute();

                  LoggingService.getDefaultLogger().logDebug(this, idm+" dopo esecuzione"+" errCode: "+errCode+" errText: "+errText);
       


                  // Closing the connection here and again at the end of the try-with-resources is
                  // harmless, because JDBC close on an already closed connection has no effect.
                  stmt.close();
                  connection.close();
                  LoggingService.getDefaultLogger().logDebug(this, "TsCalcStoreProcedure fine ");
                 
       
              }
          } catch (SQLException e) {
              // Only SQLException is caught here; runtime exceptions go straight to eventsNotify,
              // which wraps them.
              LoggingService.getDefaultLogger().logError(this, "TsCalcStoreProcedure failed "+e);
              throw new SQLException(e);
          }
           }

    
    /**
     * Calls the procedure under PROC_DYNAMIC_PND_TSCALC_KEY with no inputs and returns its first
     * output cast to Dictionary[], or null when that output is null; a first output of any other
     * type fails the cast and is wrapped as IWException 111000.
     */
    public Dictionary[] retreivePendingAllarms() throws IWException {

        final String idm ="TsCalcAgent.retreivePendingAllarms() - ";
        try {
            Object[] outputParameters = super.executeProcedure((String) getProcedureMap().get(PROC_DYNAMIC_PND_TSCALC_KEY), new Object[0]);
            // Checked before the output is read, so a reported procedure error is raised before
            // the null test.
            checkProcedureError(outputParameters);
            if (outputParameters[0] == null) {
                return null;
            }
            return (Dictionary[]) outputParameters[0];
        } catch (IWException iwe) {
            throw iwe;
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggingService.getDefaultLogger().logError(this, ex);
            throw new IWException("Errore di sistema!", 111000, ex);
        }

    }



    // Accessor Methods
   

    public String getDynamicStructArrayName() {
        return dynamicStructArrayName;
    }



    public void setDynamicStructArrayName(String dynamicStructArrayName) {
        this.dynamicStructArrayName = dynamicStructArrayName;
    }



    public String getDynamicStructName() {
        return dynamicStructName;
    }




    public void setDynamicStructName(String dynamicStructName) {
        this.dynamicStructName = dynamicStructName;
    }


    /**
     * Returns the single DbByPass created together with this agent, which gives callers its
     * insert, update and delete calls.
     */
    public DbByPass getDbByPass() {
        return dbByPass;
    }

    /**
     * Returns the cached connection, opening a new one only if it is
     * null or closed.
     */
    private Connection getOpenedConnection() throws SQLException {
        if (connectionClosed(connection)) {
            connection = loadConnectionFromContext();
        }
        LoggingService.getDefaultLogger().logDebug(this, "AlertAgent initConnection "+connection);
        return connection;
    }
    
        /**
         * A failed isClosed check is treated like a closed connection, so the caller replaces it
         * instead of reusing a connection in an unknown state.
         */
        private boolean connectionClosed(Connection connection) {
        if (connection == null) {
            return true;
        }

        try {
            return connection.isClosed();
        } catch (SQLException e) {
            LoggingService.getDefaultLogger().logError("Error occured while trying to check if JDBC connection for Alert Agent is opened.", e);
            return true;
        }
    }

    /**
     * Load connection from the JNDI data source.
     *
     * @return
     * @throws java.sql.SQLException
     */
    private Connection loadConnectionFromContext() throws SQLException {
        try {
            // A new InitialContext is built for each lookup, which runs only when the cached
            // connection has to be replaced.
            InitialContext cxt = new InitialContext();
            DataSource wrappedDs = (DataSource) cxt.lookup(jndiDataSource);
            return wrappedDs.getConnection();
        } catch (NamingException e) {
            // Naming failures are rethrown as SQLException so callers of getOpenedConnection
            // handle a single exception type.
            throw new SQLException("Error occured while trying to retrieve jdbc connection from jndi data source", e);
        }
    }



    // Nested Classes
    public class DbByPass {


        // Business methods.
        /**
         * Inserisce un ordine da monitorare.
         *
         * @param orderId L' idOrdine dell' ordine da monitorare.
         * @param info
         * @param vdo
         * @param vso
         * @throws IWException
         */
        public void addTsCalcMonitor(String orderId, String info, String vdo, String vso) throws IWException {
            final String idm = "TsCalcAgent.addTsCalcMonitor() - ";
            
            try {
                // TsCalcAgent.super reaches BaseAgent's executeProcedure on the enclosing agent
                // from this inner class; inputs are positional as orderId, info, vso.
                Object[] outputParameters = TsCalcAgent.super.executeProcedure((String) getProcedureMap().get(PROC_PUSH_INS_TSCALC_KEY),
                        new Object[]{orderId, info, vso});
                checkProcedureError(outputParameters);
            } catch (IWException iwe) {
                iwe.printStackTrace();
                throw iwe;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Here this is the DbByPass instance, so the error is logged against it rather
                // than against the agent.
                LoggingService.getDefaultLogger().logError(this, ex);
                throw new IWException("Errore di sistema!", 111000, ex);
            }
        }

        /**
         * Modifica un ordine l' ordine da monitorare.
         *
         * @param orderId L' idOrdine dell' ordine da modificare.
         * @param info
         * @param vdo
         * @param vso
         * @throws IWException
         */
        public void modifyTsCalcMonitor(String orderId, String info, String vdo, String vso) throws IWException {
            final String idm = "TsCalcAgent.modifyTsCalcMonitor() - ";
            
            try {
                // The same three positional inputs as the insert, sent to the procedure under
                // PROC_PUSH_UPD_TSCALC_KEY.
                Object[] outputParameters = TsCalcAgent.super.executeProcedure((String) getProcedureMap().get(PROC_PUSH_UPD_TSCALC_KEY),
                        new Object[]{orderId, info, vso});
                checkProcedureError(outputParameters);
            } catch (IWException iwe) {
                iwe.printStackTrace();
                throw iwe;
            } catch (Exception ex) {
                ex.printStackTrace();
                LoggingService.getDefaultLogger().logError(this, ex);
                throw new IWException("Errore di sistema!", 111000, ex);
            }
        }

        /**
         * Rimuove un ordine l' ordine da monitorare.
         *
         * @param orderId
         * @throws IWException
         */
        public void removeTsCalcMonitor(String orderId) throws IWException {
            final String idm = "TsCalcAgent.removeTsCalcMonitor() - ";
            
            try {
                // Only orderId carries a value; nulls fill the second and third inputs so the
                // argument count matches the insert and update calls.
                Object[] outputParameters = TsCalcAgent.super.executeProcedure((String) getProcedureMap().get(PROC_PUSH_DEL_TSCALC_KEY),
                        new Object[]{orderId, null, null});
                checkProcedureError(outputParameters);
            } catch (IWException iwe) {
                iwe.printStackTrace();
                throw iwe;
            } catch (Exception ex) {
                ex.printStackTrace();
                LoggingService.getDefaultLogger().logError(this, ex);
                throw new IWException("Errore di sistema!", 111000, ex);
            }
        }
    }

}

package it.milevo.db;

import it.milevo.trace.TracerI;
import it.milevo.util.PrintfFormat;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

/**
 * DataBase util class that extracts from an ORACLE database the parameter
 * metadata of stored procedures and executes them through a callableStatement.
 * Note: this class is bound to ORACLE.
 */
public class DBUtil
{

    /**
     * Fornisce i metadata dei parametri di una stored procedure Oracle.
     * @param connection Connessione al DB sulla quale il
     * callableStatement deve effettuare la chiamata.
     * @param packageName Nome del package in cui è contenuta la procedura,
     * eventualmente preceduto dal proprietario (owner.package).
     * @param methodName Nome della procedura.
     * @return la lista dei parametri della procedure.
     */
    public static CallableStatementMetadataI getCallableStatementMetadata(
        Connection connection,
        String packageName,
        String methodName
    )
        throws java.sql.SQLException
    {
        java.sql.ResultSet resultSet = null;
        java.sql.ResultSet oracleResultSet = null;
        DatabaseMetaData metadata = connection.getMetaData();

        // The names are upper-cased because the Oracle dictionary stores unquoted identifiers in
        // upper case, and both metadata lookups compare against it.
        packageName = packageName.toUpperCase();
        methodName = methodName.toUpperCase();

        String userName = metadata.getUserName();
        // A package written as "OWNER.PKG" overrides the connection user as owner. Without a dot,
        // the connecting user's schema is searched.
        int dotPosition = packageName.indexOf('.');
        if (dotPosition >= 0)
        {
            userName = packageName.substring(0, dotPosition);
            packageName = packageName.substring(dotPosition + 1, packageName.length());
        }
        // The Oracle driver takes the catalog argument as the package name. "%" asks for every
        // column of the procedure.
        resultSet = metadata.getProcedureColumns(packageName, userName, methodName, "%");

        // This second result set must yield rows in the same order as getProcedureColumns, since
        // CallableStatementMetadata walks both in step.
        oracleResultSet = getOracleProcedureColumns(connection, userName, packageName, methodName);
        //Tutte le altre informazioni relative ai parametri...
        CallableStatementMetadataI mdc = new CallableStatementMetadata(
            packageName, userName, methodName, resultSet, oracleResultSet
        );

        return mdc;
    }

    protected static PrintfFormat parameterFormat = new PrintfFormat("Name: %-30s Value: %-30s");

    /**
     * Performs method call given a callableStatement
     * ORACLE VARRAYs are passed in as oracle.sql.ARRAY.
     * @param tracer Tracer used for debugging
     */
    public static Object[] executeCallableStatement(
        CallableStatement callableStatement,
        CallableStatementMetadataI metadata,
        Object[] inputParameters,
        TracerI tracer
    )
        throws java.sql.SQLException
    {
       return executeCallableStatement(callableStatement, metadata, inputParameters, tracer,  new String[0]);
    }        

    /**
     * Performs method call given a callableStatement.
     * @param parametersToObfuscate List of parameters name to be obfuscated
     *        (parameter with sensitive data for managing debug logging)
     * @param tracer Tracer used for debugging
     */
    public static Object[] executeCallableStatement(
        CallableStatement callableStatement,
        CallableStatementMetadataI metadata,
        Object[] inputParameters,
        TracerI tracer,
        String[] parametersToObfuscate
    )
            throws java.sql.SQLException
        {
            String codePos = "executeCallableStatement ";
            try {
                //
                // Valorizza i parametri di input per la procedura.
                // Gli indici del callableStatement partono da 1
                int inputParameterCount = metadata.getInputParameterCount();
                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos + "Valorizzazione dei " + inputParameterCount + " parametri di input ");
                }
                // inputParameters is read by input order, not by overall position. It needs at
                // least getInputParameterCount entries, one per IN or IN OUT parameter.
                for (int p = 0; p < inputParameterCount; p++) {
                    // sfrutta le caratteristiche speciali di ORACLE
                    // per la gestione dei vector di elementi.
                    if (inputParameters[p] != null) {
                        if (tracer.isDebugEnabled()) {
                            tracer.debug(codePos + metadata.getInputParameterMetadata(p).getName() + " = " + obfuscatedValueConversionToString(metadata.getInputParameterMetadata(p).getName(), inputParameters[p], parametersToObfuscate));
                        }


                        String valueS = null;
                        if (inputParameters[p] instanceof ARRAY)
                        {
                            // print array
                            Object[] values = (Object[]) ((ARRAY) inputParameters[p]).getArray();
                            java.lang.StringBuffer sb = new java.lang.StringBuffer("{ ");

                            for (int i = 0; i < values.length; i++)
                                sb.append((values[i] == null ? "null" : values[i].toString())).append(" ");
                            sb.append("}");

                            valueS = sb.toString();
                        } else {
                            valueS = inputParameters[p].toString();
                        }
                        // The value goes through the name-based masking, so a listed parameter is
                        // logged as "XXXXX" instead of its text.
                        tracer.debug(codePos + parameterFormat.sprintf(new Object[]{metadata.getInputParameterMetadata(p).getName(), "" + obfuscatedValueConversionToString(metadata.getInputParameterMetadata(p).getName(), valueS, parametersToObfuscate)}));
                        System.out.println(codePos + parameterFormat.sprintf(new Object[]{metadata.getInputParameterMetadata(p).getName(), "" + obfuscatedValueConversionToString(metadata.getInputParameterMetadata(p).getName(), valueS, parametersToObfuscate)}));
                        // altri parametri sono semplici
                        if (inputParameters[p] instanceof oracle.sql.ARRAY) {
                            // The stored index is zero-based and JDBC positions start at 1, hence
                            // the +1.
                            callableStatement.setArray(metadata.getInputParameterIndex(p) + 1, (ARRAY) inputParameters[p]);
                        } else {
                            callableStatement.setObject(metadata.getInputParameterIndex(p) + 1, inputParameters[p]);
                        }
                    } else // param == null
                    {
                        if (tracer.isDebugEnabled()) {
                            tracer.debug(codePos + " " + metadata.getInputParameterMetadata(p).getName() + " is NULL");
                        }
                        // A null value is bound with the type from metadata, so CURSOR or ARRAY
                        // parameters get the Oracle type found at load time.
                        callableStatement.setNull(metadata.getInputParameterIndex(p) + 1, metadata.getInputParameterMetadata(p).getDataType());
                    }
                }

                int outputParameterCount = metadata.getOutputParameterCount();
                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos + "Registrazione dei " + outputParameterCount + " parametri di output");
                }
                for (int p = 0; p < outputParameterCount; p++) {
                    short dataType = metadata.getOutputParameterMetadata(p).getDataType();
                    String typeName = metadata.getOutputParameterMetadata(p).getTypeName();

                    // An ARRAY out parameter must be registered with its SQL type name
                    // ("owner.type" from all_arguments). Other types need only the code.
                    if (dataType == OracleTypes.ARRAY) {
                        callableStatement.registerOutParameter(metadata.getOutputParameterIndex(p) + 1, dataType, typeName);
                    } else {
                        callableStatement.registerOutParameter(metadata.getOutputParameterIndex(p) + 1, dataType);
                    }
                }

                // Esegue la procedura
                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos + "Esecuzione della procedura ");
                }
                callableStatement.executeQuery();

                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos + "Lettura dei " + outputParameterCount + " parametri di output");
                }
                // The result array follows output order and includes IN OUT parameters. The return
                // value is not read.
                Object[] outputParameters = new Object[outputParameterCount];
                for (int p = 0; p < outputParameterCount; p++) {
                    try {
                        // A failed read leaves null in that slot and continues, so callers cannot
                        // tell a failed read from a NULL result.
                        outputParameters[p] = callableStatement.getObject(metadata.getOutputParameterIndex(p) + 1);
                    } catch (Exception e) {
                        outputParameters[p] = null;
                        e.printStackTrace();
                        tracer.debug(codePos + " Errore leggendo il parametro di output " + metadata.getOutputParameterMetadata(p).getName());
                    }
                    if (tracer.isDebugEnabled()) {
                        if (outputParameters[p] instanceof oracle.sql.ARRAY) {
                            java.lang.StringBuffer sb = new java.lang.StringBuffer(codePos + parameterFormat.sprintf(new Object[]{metadata.getOutputParameterMetadata(p).getName(), "" + outputParameters[p]}) + "\n");

                            Object[] arr = (Object[]) ((ARRAY) outputParameters[p]).getArray();

                            if (arr != null && arr.length != 0) {
                                sb.append(" Num Elementi : " + arr.length);
                                for (int i = 0; i < arr.length; i++) {
                                    // STRUCT elements and values are left out of the debug text
                                    // entirely.
                                    if (arr[i] instanceof STRUCT)
                                    {
                                    // NON SCRIVERLO NEI LOG ASSOLUTAMENTE
                                    } else {
                                        sb.append("\t" + (arr[i] == null ? "null" : arr[i] + " "));
                                    }
                                }
                                sb.append("}");
                                tracer.debug(sb.toString());
                            } else {
                                sb.append(codePos + "\t\t\t array VUOTO");
                                tracer.debug(sb.toString());
                            }

                        } else {
                            if (outputParameters[p] instanceof STRUCT)
                            {
                            // NON SCRIVERLO NEI LOG
                            } else {
                                tracer.debug(codePos + parameterFormat.sprintf(new Object[]{metadata.getOutputParameterMetadata(p).getName(), " " + outputParameters[p]}));

                            }
                        }
                    }
                }
                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos + "Fine ");
                }
                return outputParameters;
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                if (tracer.isDebugEnabled()) {
                    tracer.debug(codePos, e);
                }
                // Only RuntimeException is traced here before being rethrown. SQLException passes
                // straight to the caller.
                throw e;
            }
        }

    // Legge da all_arguments il tipo Oracle dei parametri della procedura
    protected static ResultSet getOracleProcedureColumns(Connection connection, String owner, String packageName, String objectName)
        throws java.sql.SQLException
    {
        // The names are bound as LIKE patterns, so "_" or "%" in a name match more than one
        // object. Rows are ordered by overload and then sequence, so overloaded procedures
        // contribute every overload in turn.
        String sqlCode =
        "SELECT DATA_TYPE, type_owner || '.' || type_name as TYPE_NAME "
            + "FROM all_arguments "
            + "WHERE owner        LIKE ? ESCAPE '/' "
            + "AND   package_name LIKE ? ESCAPE '/' "
            + "AND   object_name  LIKE ? ESCAPE '/' "
            + "AND   argument_name is not null "
            + "ORDER BY owner, "
            + "package_name, "
            + "object_name, "
            + "overload, "
            + "sequence";
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;
        preparedStatement = connection.prepareStatement(sqlCode);
        preparedStatement.setString(1, owner);
        preparedStatement.setString(2, packageName);
        preparedStatement.setString(3, objectName);
        resultSet = preparedStatement.executeQuery();
        return resultSet;
    }
    
    /**
     * obfuscate the parameter value 
     * the paramValue is obfuscate if is on the list of paramToObfuscate    
     * @param paramName name of the parameter to be checked
     * @param paramValue value of the parameter
     * @param paramToObfuscate List of parameter to be obfuscated
     * @return the obfuscated value of the parameter, if is on the list of param to be obfuscated
     */
    public static Object obfuscatedValueConversionToString(String paramName,Object paramValue,String[] paramToObfuscate){
        Object value=paramValue;
        if (paramValue instanceof Dictionary)
            for (Dictionary ht=(Dictionary)paramValue;
                value instanceof Dictionary;
                ht=(Dictionary)value)
                value=obfuscatedConversionToString(ht,paramToObfuscate);
        // A name match replaces the whole value, whether it is text, an object or a converted
        // dictionary. Matching ignores case, and a null list masks nothing.
        if (paramToObfuscate != null) {
            for (int i = 0; i < paramToObfuscate.length; i++) {
                if (paramToObfuscate[i].equalsIgnoreCase(paramName)) {
                    value = "XXXXX";
                    break;
                }
            }
        }

        return value;
    }
        
    /**
     * routine di conversione recursiva di un dizionario in una stringa di 
     * lettura
     */
    public static String obfuscatedConversionToString(Dictionary params,String[] paramToObfuscate)
    {
        // A null dictionary yields null rather than an empty string.
        if (params == null)
            return null;

        String rslt="",key;
        Object value;
        for (Enumeration e=params.keys(); e.hasMoreElements();)
        {
            // Keys must be Strings, or the cast throws ClassCastException.
            key=(String)e.nextElement();
            value=params.get(key);
                    
            // Each entry is masked by its own key, so nested dictionaries are masked at every
            // level. {user=u, pwd=p} with "PWD" listed gives "[user=u][pwd=XXXXX]", in the
            // dictionary's own enumeration order.
            value=obfuscatedValueConversionToString(key,value,paramToObfuscate);
            
            if (value instanceof Dictionary)                     
                value=obfuscatedConversionToString((Dictionary)value,paramToObfuscate);
              
            rslt+=("["+key+"="+value+"]");
        }
        return rslt;
    }

}

package it.milevo.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Classe statica di utilità per creare e mantenere in memoria CallableStatement e metadata
 * relativi alle procedure utilizzate.
 * In particolare mantiene i riferimenti a CallableStatement distinti per coppia (connessione, procedura).
 */
public abstract class CallableStatementCache {

    /**
     * Maps each Connection to its own map from full procedure name to CallableStatement, so one
     * statement is never shared between connections. Nothing here removes entries, so a statement
     * stays cached as long as its Connection key is present. Access is not synchronized.
     */
    protected static HashMap connectionToStatement;

    /**
     * Keyed by full procedure name only, not by connection, so every connection gets the same
     * metadata object for a given name.
     */
    protected static HashMap fullProcedureNameToMetadata = new HashMap();

    static {
        connectionToStatement = new HashMap();
    }

    /**
     * Fornisce il CallableStatement oracle per la exec della procedure specificata.
     * @param connection  Connessione al DB sulla quale il callableStatement deve effettuare la chiamata.
     * @param fullProcedureName  packageName.procedureName
     * @return  CallableStatement relativo ad una specifica connection per una procedura oracle.
     */
    public static CallableStatement getCallableStatement(Connection connection, String fullProcedureName)
        throws SQLException
    {
        // Passing null package and procedure names makes the base method derive them from
        // fullProcedureName.
        return getCallableStatement(connection, fullProcedureName, null, null);
    }

    /**
     * Fornisce il CallableStatement oracle per la exec della procedure specificata.
     * @param connection  Connessione al DB sulla quale il callableStatement deve effettuare la chiamata.
     * @param packageName  nome del package in cui è contenuta la procedura
     * @param procedureName  nome della procedura
     * @return  CallableStatement relativo ad una specifica connection per una procedura oracle.
     */
    public static CallableStatement getCallableStatement(
        Connection connection, String packageName, String procedureName
    ) throws SQLException
    {
        // The cache key is the two names joined by a dot. "PKG" and "PROC" give "PKG.PROC", the
        // same key the single-name overload would use.
        return getCallableStatement(connection, packageName+"."+procedureName, packageName, procedureName);
    }

    // Metodo "base" per la get del CallableStatement
    protected static CallableStatement getCallableStatement(
        Connection connection,
        String fullProcedureName,
        String packageName,
        String procedureName
    )
        throws SQLException
    {
        /* Ricerca per Connection */
        CallableStatement statement = null;
        // The first call for a connection creates its inner map. The procedure lookup then has
        // nothing to find, so statement stays null and a new one is prepared.
        HashMap fullProcedureNameToStatement = (HashMap) connectionToStatement.get(connection);
        if (fullProcedureNameToStatement == null)
        {
            fullProcedureNameToStatement = new HashMap();
            connectionToStatement.put(connection, fullProcedureNameToStatement);
        }
        else
        {
            /* Ricerca per procedura */
            statement = (CallableStatement) fullProcedureNameToStatement.get(fullProcedureName);
        }

        /* Se lo statement non esiste : ne crea uno nuovo.*/
        if (statement == null)
        {
            CallableStatementMetadataI statementMetadata;
            // A non-null package name means the caller already split the name, so no parsing of
            // fullProcedureName is needed.
            if (packageName != null)
            {
                statementMetadata = getCallableStatementMetadata(connection, packageName, procedureName);
            }
            else
            {
                statementMetadata = getCallableStatementMetadata(connection, fullProcedureName);
            }

            // Prepara la stringa SQL da eseguire per il callableStatement.
            StringBuffer sqlCodeB = new StringBuffer("BEGIN\n" + fullProcedureName + "(");
            int parameterCount = statementMetadata.getParameterCount();
            for (int p = 0; p < parameterCount; p++)
            {
                if (p != parameterCount-1)
                {
                    sqlCodeB.append("?,");
                }
                else
                {
                    sqlCodeB.append("?);\n");
                }
            }

            if (parameterCount == 0)
            {
                sqlCodeB.append(");\n");
            }

            // Crea il callableStatement
            sqlCodeB.append("END;");
            // The prepared text for three parameters is "BEGIN\nPKG.PROC(?,?,?);\nEND;". The
            // placeholder count comes from getParameterCount, which excludes the return value, so
            // the call is written as a procedure call. The statement is cached under the full name
            // exactly as the caller passed it.
            statement = connection.prepareCall(sqlCodeB.toString());
            fullProcedureNameToStatement.put(fullProcedureName, statement);
        }

        return statement;
    }

    /**
     * Fornisce i metadata oracle della procedure.
     * Molto utile per avere la lista dei parametri.
     * @param connection  Connessione al DB sulla quale il callableStatement deve effettuare la chiamata.
     * @param fullProcedureName  nome della procedura, con relativo package.
     * @return la lista dei parametri della procedure.
     */
    public static CallableStatementMetadataI getCallableStatementMetadata(
        Connection connection,
        String fullProcedureName
    )
        throws SQLException
    {
        return getCallableStatementMetadata(connection, fullProcedureName, null, null);
    }

    /**
     * Fornisce i metadata oracle della procedure.
     * Molto utile per avere la lista dei parametri.
     * @param connection  Connessione al DB sulla quale il callableStatement deve effettuare la chiamata.
     * @param packageName  nome del package in cui è contenuta la procedura
     * @param procedureName  nome della procedura
     * @return la lista dei parametri della procedure.
     */
    public static CallableStatementMetadataI getCallableStatementMetadata(
        Connection connection,
        String packageName,
        String procedureName
    )
        throws SQLException
    {
        return getCallableStatementMetadata(
            connection, packageName+"."+procedureName, packageName, procedureName
        );
    }

    // Metodo "base" per la get dei metadata della procedura
    protected static CallableStatementMetadataI getCallableStatementMetadata(
        Connection connection,
        String fullProcedureName,
        String packageName,
        String procedureName
    )
        throws SQLException
    {
        // Checked before the connection is touched, so a cached name never queries the database
        // again.
        CallableStatementMetadataI metadata =
            (CallableStatementMetadataI) fullProcedureNameToMetadata.get(fullProcedureName);

        if (metadata == null)
        {
            // Prepara i metadata se non già in memoria.
            if (packageName == null)
            {
                // Splits at the first dot, so fullProcedureName must contain one or substring
                // throws. "OWNER.PKG.PROC" gives package "OWNER" and procedure "PKG.PROC".
                int dotPosition = fullProcedureName.indexOf('.');
                packageName = fullProcedureName.substring(0, dotPosition);
                procedureName =  fullProcedureName.substring(dotPosition + 1, fullProcedureName.length());
            }

            // Only a successful load reaches the put. If the load throws, nothing is cached and
            // the next call retries.
            metadata = DBUtil.getCallableStatementMetadata(connection, packageName, procedureName);

            // Lo mette in hash per ritrovarlo facilmente più avanti
            fullProcedureNameToMetadata.put(fullProcedureName, metadata);
        }
        
        return metadata;
    }

}

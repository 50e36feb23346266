package it.milevo.db;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleTypes;

/**
 * Rappresenta la lista di tutti i parametri di una stored procedure
 * raccolti tramite i metadata del database.
 */

public class CallableStatementMetadata
    implements CallableStatementMetadataI
{
    protected ArrayList inputParameterIndices;
    protected ArrayList outputParameterIndices;

    /**
     * I parametri di input/output si considerano
     * sia parametri di input che parametri di output;  gli indici sono
     * utilizzati per ritrovare il parametro del callableStatement per le get e set
     */
    protected ArrayList inputOutputParameterIndices;
    /**
     * Holds only parameters, in driver order. The index lists below point into positions of this
     * list.
     */
    protected ArrayList parametersMetadata = new ArrayList();
    protected MetadataI returnValueMetadata;
    protected String packageName, userName, procedureName;


    /**
     * Takes ownership of both result sets and closes them in the finally block, even if reading
     * fails. Close errors are printed and swallowed, so they never hide an exception thrown by the
     * loop.
     */
    public CallableStatementMetadata(
        String packageName,
        String userName,
        String procedureName,
        java.sql.ResultSet resultSet,
        java.sql.ResultSet oracleResultSet
    )
        throws SQLException
    {
        this.inputParameterIndices = new ArrayList();
        this.outputParameterIndices = new ArrayList();
        this.inputOutputParameterIndices = new ArrayList();
        this.packageName = packageName;
        this.userName = userName;
        this.procedureName = procedureName;

        int index = 0;
        try
        {
            while (resultSet.next())
            {
                if (resultSet.getString("COLUMN_NAME") == null)
                {
                    continue;
                }

                // Advances the all_arguments cursor once per kept JDBC row. Both cursors must list
                // the same arguments in the same order, or types from one parameter get attached
                // to another. Rows with a null COLUMN_NAME are skipped before this call, matching
                // the "argument_name is not null" filter in that query.
                oracleResultSet.next();

                resultSet.getMetaData();

                // Recupera la lista degli attributi della singola colonna
                String name = resultSet.getString("COLUMN_NAME");
                short dataType = resultSet.getShort("DATA_TYPE");
                String typeName = resultSet.getString("TYPE_NAME");
                int precision = resultSet.getInt("PRECISION");
                int length = resultSet.getInt("LENGTH");
                short scale = resultSet.getShort("SCALE");
                short radix = resultSet.getShort("RADIX");
                boolean isNullable = resultSet.getShort("NULLABLE") == DatabaseMetaData.columnNullable;
                String remarks = resultSet.getString("REMARKS");
                
                // Only parameters the driver reports as OTHER are refined. REF CURSOR becomes
                // OracleTypes.CURSOR, and VARRAY becomes OracleTypes.ARRAY with the "owner.type"
                // name that registerOutParameter needs. Any other value stays OTHER.
                if (dataType==java.sql.Types.OTHER) {
                    // Il tipo effettivo si ricava dalla vista all_arguments di Oracle
                    String dataTypeS = oracleResultSet.getString("DATA_TYPE");
                    if (dataTypeS.equals("REF CURSOR"))
                    { dataType = OracleTypes.CURSOR;

                    }
                    else if (dataTypeS.equals("VARRAY"))
                    {
                        dataType = OracleTypes.ARRAY;
                        typeName = oracleResultSet.getString("TYPE_NAME");
                    }
                }

                short type = resultSet.getShort("COLUMN_TYPE");
                // The result row is stored apart and never added to parametersMetadata, so
                // getParameterCount excludes it.
                if (type == DatabaseMetaData.procedureColumnResult)
                {
                    returnValueMetadata = new Metadata(
                        name, dataType, typeName, precision, length, scale, radix, isNullable, remarks
                    );
                }
                else
                {
                    boolean isInput = type==DatabaseMetaData.procedureColumnIn
                        || type==DatabaseMetaData.procedureColumnInOut;
                    boolean isOutput = type==DatabaseMetaData.procedureColumnOut
                        || type==DatabaseMetaData.procedureColumnInOut;
                    ParameterMetadata metadata = new ParameterMetadata(
                        name, dataType, typeName, precision, length, scale, radix, isNullable, remarks, isInput, isOutput
                    );

                    parametersMetadata.add(metadata);
                    // The same index can go into all three lists. For (a IN, b OUT, c IN OUT),
                    // inputs are [0,2], outputs are [1,2] and input/outputs are [2].
                    Integer indexI = new Integer(index);
                    if (metadata.isInput())
                    {
                        inputParameterIndices.add(indexI);
                    }

                    if (metadata.isOutput())
                    {
                        outputParameterIndices.add(indexI);
                    }

                    if (metadata.isInputOutput())
                    {
                        inputOutputParameterIndices.add(indexI);
                    }

                    // Index advances only for parameters, never for the result row. The stored
                    // indices are therefore positions in parametersMetadata, counted from 0.
                    index++;
                }
            }
        }
        finally
        {
            try
            {
                resultSet.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                oracleResultSet.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * @see CallableStatementMetadataI#getPackageName()
     */
    public String getPackageName()
    {
        return packageName;
    }

    /**
     * @see CallableStatementMetadataI#getUserName()
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @see CallableStatementMetadataI#getProcedureName()
     */
    public String getProcedureName()
    {
        return procedureName;
    }
    /**
     * @see CallableStatementMetadataI#getParameterCount()
     */
    public int getParameterCount()
    {
        return parametersMetadata.size();
    }

    /**
     * @see CallableStatementMetadataI#getInputParameterCount()
     */
    public int getInputParameterCount()
    {
        return inputParameterIndices.size();
    }

    /**
     * @see CallableStatementMetadataI#getOutputParameterCount()
     */
    public int getOutputParameterCount()
    {
        return outputParameterIndices.size();
    }

    /**
     * @see CallableStatementMetadataI#getInputOuputParameterCount()
     */
    public int getInputOuputParameterCount()
    {
        return inputOutputParameterIndices.size();
    }

    /**
     * @see CallableStatementMetadataI#getInputParameterIndex(int)
     */
    public int getInputParameterIndex(int index)
    {
        return ((Integer) inputParameterIndices.get(index)).intValue();
    }

    /**
     * @see CallableStatementMetadataI#getOutputParameterIndex(int)
     */
    public int getOutputParameterIndex(int index)
    {
        return ((Integer) outputParameterIndices.get(index)).intValue();
    }

    /**
     * @see CallableStatementMetadataI#getInputOutputParameterIndex(int)
     */
    public int getInputOutputParameterIndex(int index)
    {
        return ((Integer) inputOutputParameterIndices.get(index)).intValue();
    }

    /**
     * Fornisce il metadata dell'n-esimo parametro della stored procedure
     * intesa come parametro di input o di output o di input/ouput
     * ACHTUNG !!
     * Si parla sempre di parametro di input/output quando lo stesso parametro
     * viene usato sia come IN che come OUT
     * Es: procedure (IN OUT invalid_stuff)
     * @param parameterIndex Indice del parametro sulla totalità dei parametri.
     * @return metadata relativo al parametro.
     */
    public ParameterMetadataI getParameterMetadata(int parameterIndex)
    {
        // parameterIndex is a position among all parameters, not among inputs or outputs. Out of
        // range throws IndexOutOfBoundsException.
        return (ParameterMetadataI) parametersMetadata.get(parameterIndex);
    }

    /**
     * @see CallableStatementMetadataI#getInputParameterMetadata(int)
     */
    public ParameterMetadataI getInputParameterMetadata(int inputParameterIndex)
    {
        // Converts the k-th input to its overall position first. With inputs [0,2], k=1 returns
        // parameter 2.
        return getParameterMetadata(getInputParameterIndex(inputParameterIndex));
    }

    /**
     * @see CallableStatementMetadataI#getOutputParameterMetadata(int)
     */
    public ParameterMetadataI getOutputParameterMetadata(int outputParameterIndex)
    {
        return getParameterMetadata(getOutputParameterIndex(outputParameterIndex));
    }

    /**
     * @see CallableStatementMetadataI#getInputOutputParameterMetadata(int)
     */
    public ParameterMetadataI getInputOutputParameterMetadata(int inputOutputParameterIndex)
    {
        return getParameterMetadata(getInputOutputParameterIndex(inputOutputParameterIndex));
    }

    /**
     * @see CallableStatementMetadataI#getReturnValueMetadata()
     */
    public MetadataI getReturnValueMetadata()
    {
        return returnValueMetadata;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(
            "N^ Parametri : " + getParameterCount() + "\n" + "Valore di ritorno:\n" + getReturnValueMetadata()
        );

        for (int p=0; p<getParameterCount(); p++)
        {
            sb.append("Parametro " + p + " :\n" + getParameterMetadata(p));
        }

        return sb.toString();
    }

}

package it.milevo.db;

/**
 * All indices returned here are zero-based; callers add 1 for JDBC positions. An IN OUT parameter
 * counts as input, as output and as input/output. For (a IN, b OUT, c IN OUT) the input count is
 * 2, the output count is 2 and the input/output count is 1. getInputParameterIndex(1) returns 2
 * and getOutputParameterIndex(0) returns 1. The return value is never among the parameters; it is
 * read only through getReturnValueMetadata.
 */
public interface CallableStatementMetadataI
{    
    /**
     * Fornisce il nome del package.
     * @return nome del package.
     */
    public String getPackageName();
            
    /**
     * Fornisce il proprietario ORACLE della procedura.
     * @return nome del proprietario ORACLE della procedura.
     */
    public String getUserName();

    /**
     * Fornisce il nome della procedura.
     * @return nome della procedura.
     */
    public String getProcedureName();
    
    /**
     * @return il numero di parametri della procedura.
     */
    public int getParameterCount();

    /**
     * @return il numero dei parametri di input della procedura.
     */
    public int getInputParameterCount();

    /**
     * @return il numero di parametri di output della procedura (return value non compreso).
     */
    public int getOutputParameterCount();

    /**
     * @return il numero di parametri che sono sia di input che di output.
     */
    public int getInputOuputParameterCount();


    /**     
     * Fornisce l'indice di portata generale di definizione 
     * del k-esimo parametro di INPUT.
     * (è comunque identico a k se non esistono 
     * parametri di solo OUTPUT come primi j parametri)     
     * @param index Indice del parametro.
     * @return l'indice di portata generale del k-esimo parametro di input.
     */
    public int getInputParameterIndex(int index);
    
    /**     
     * Fornisce l'indice di portata generale di definizione 
     * del k-esimo parametro di OUTPUT.
     * (è comunque identico a k se non esistono 
     * parametri di solo INPUT come primi j parametri)     
     * @param index Indice del parametro.
     * @return l'indice di portata generale del k-esimo parametro di output.
     */
    public int getOutputParameterIndex(int index);

    /**     
     * Fornisce l'indice di portata generale di definizione 
     * del k-esimo parametro di INPUT e OUTPUT.
     * (è comunque identico a k se non esistono 
     * parametri di solo INPUT o solo OUTPUT come primi j parametri)     
     * @param index Indice del parametro.
     * @return l'indice di portata generale del k-esimo parametro di (input)output.
     */
    public int getInputOutputParameterIndex(int index);

    /**
     * Fornisce il metadata dell'n-esimo parametro della stored procedure
     * intesa come parametro di input o di output o di input/ouput.
     * Per il valore di ritorno si deve chiamare
     * la getReturnValueMetadata()
     * ACHTUNG !!
     * Si parla sempre di parametro di input/output quando lo stesso parametro 
     * viene usato sia come IN che come OUT
     * Es: procedure (IN OUT invalid_stuff)
     * @param parameterIndex Indice del parametro sulla totalità dei parametri.
     * @return metadata relativo al parametro.
     * @see CallableStatementMetadataI#getInputParameterIndex(int)     
     * @see CallableStatementMetadataI#getOutputParameterIndex(int)
     * @see CallableStatementMetadataI#getInputOutputParameterIndex(int)
     */
    public ParameterMetadataI getParameterMetadata(int parameterIndex);
        
    /**
     * Fornisce il metadata dell'k-esimo parametro di input della stored procedure
     * @param inputParameterIndex Indice del parametro sulla totalità dei parametri
     * di input della procedure. Nota: NON è lo stesso indice utilizzato per la totalità
     * dei parametri; la conversione è la seguente:
     *  parametersMetadata.getParameterMetadata(parametersMetadata.getInputParameterIndex(k)) 
     * @return metadata relativo al parametro di input.
     * @see CallableStatementMetadataI#getInputParameterIndex(int)
     * @see #getParameterMetadata(int)
     */
    public ParameterMetadataI getInputParameterMetadata(int inputParameterIndex);
    
    /**
     * Fornisce il metadata dell'k-esimo parametro di output della stored procedure.
     * @param outputParameterIndex Indice del parametro sulla totalità dei parametri di output.
     * @return metadata relativo al parametro di output.
     * @see CallableStatementMetadataI#getOutputParameterIndex(int)
     * @see #getParameterMetadata(int)
     */
    public ParameterMetadataI getOutputParameterMetadata(int outputParameterIndex);

    /**
     * Fornisce il metadata dell'k-esimo parametro che sia di input che di output alla stored procedure
     * @param inputOutputParameterIndex Indice del parametro sulla totalità dei parametri di input/output
     * @return metadata relativo al parametro di input/output.
     * @see CallableStatementMetadataI#getInputOutputParameterIndex(int)
     * @see #getParameterMetadata(int)
     */
    public ParameterMetadataI getInputOutputParameterMetadata(int inputOutputParameterIndex);

    /**
     * Fornisce il metadata del valore di ritorno della stored procedure.
     * @return metadata relativo al valore di ritorno.
     */
    public MetadataI getReturnValueMetadata();
}

package it.milevo.db;

/**
 * Estende MetadataI con la visione del parametro di procedura
 * secondo le categorie di INPUT / OUTPUT / INputOUTput
 */
public interface ParameterMetadataI   
    extends MetadataI
{
    /**
     * Fornisce se il parametro è di input.
     * @return se il parametro è di input.
     */
    public boolean isInput();

    /**
     * Fornisce se il parametro è di output.
     * @return se il parametro è di output.
     */
    public boolean isOutput();

    /**
     * Fornisce se il parametro è sia di input che di output.
     * @return true se il parametro è sia di input che di output.
     */
    public boolean isInputOutput();
    
}

package it.milevo.db;

/**
 * Metadata di una colonna o di un parametro di procedura.
 */
public interface MetadataI
{
    /**
     * Fornisce in nome della colonna o del parametro.
     * @return il nome della colonna o del parametro.
     */
    public String getName();

    /**
     * Fornisce il tipo della colonna espresso come java.sql.Types.
     * @return la tipologia della colonna o del parametro, in forma di intero.
     */
    public short getDataType();

    /**
     * Fornisce il nome del tipo della colonna.
     * @return il nome del tipo della colonna o del parametro.
     */
    public String getTypeName();

    /**
     * Fornisce la precisione della colonna.
     * @return la precisione della colonna corrispondente.
     */
    public int getPrecision();

    /**
     * Fornisce la lunghezza della colonna.
     * @return la lunghezza della colonna corrispondente.
     */
    public int getLength();

    /**
     * Fornisce il numero di cifre a destra del punto decimale.
     * @return la lunghezza della cifra decimale.
     */
    public short getScale();

    /**
     * Fornisce il radix del tipo della colonna.
     * @return la radix della colonna corrispondente.
     */
    public short getRadix();

    /**
     * Indica se la colonna può contenere valori NULL.
     * @return true se la colonna può contenere valori NULL.
     */
    public boolean isNullable();

    /**
     * Fornisce il commento del parametro.
     * @return il commento del parametro.
     */
    public String getRemarks();
}

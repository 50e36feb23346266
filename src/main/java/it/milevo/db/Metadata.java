package it.milevo.db;

import it.milevo.util.PrintfFormat;

/**
 * Store the metadata of a column
 */
public class Metadata
    implements MetadataI
{
    /** Parameter name */
    protected String name;

    /** Type of the column. */
    protected short dataType;

    /** The column type name. */
    protected String typeName;

    /** "Precision" of the column. */
    protected int precision;

    /** "Length" of the column. */
    protected int length;

    /** "Scale" is the maximum number of digits to the right of the decimal point. */
    protected short scale;

    /** "Radix" of the column type. */
    protected short radix;

    /** "isNullable": ie can contain NULL values. */
    protected boolean isNullable;

    /** commento della colonna */
    protected String remarks;

    /**
     * Constructor.
     */
    public Metadata(
        String name,
        short dataType,
        String typeName,
        int precision,
        int length,
        short scale,
        short radix,
        boolean isNullable,
        String remarks)
    {
        // Fields are set through the setters, so a subclass overriding a setter sees it run during
        // construction, before its own fields are set.
        setName(name);
        setDataType(dataType);
        setTypeName(typeName);
        setPrecision(precision);
        setLength(length);
        setScale(scale);
        setRadix(radix);
        setNullable(isNullable);
        setRemarks(remarks);
    }

    /**
     * Return the name of the parameter.
     * @return the name of the parameter.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the type dataType of the column.
     * @see java.sql.Types For a list of all dataType values.
     * @return the type dataType of the column, see also java.sql.Types for a list.
     */
    public short getDataType() {
        // The value is a java.sql.Types code, or OracleTypes.CURSOR or OracleTypes.ARRAY when
        // CallableStatementMetadata refined an OTHER type.
        return dataType;
    }

    /**
     * Fetches string containing name of the column dataType.
     * @return string containing name of the column dataType.
     */
    public String getTypeName() {
        // For a VARRAY refined from all_arguments this is "owner.type", the form
        // registerOutParameter expects.
        return typeName;
    }

    /**
     * Returns the column's precision.
     * @return  the precision of the column.
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Return the column's length.
     * @return the length of the column.
     */
    public int getLength() {
        return length;
    }

    /**
     * Return the column's number of digits to the right of the decimal point.
     * @return the scale-length of the column.
     */
    public short getScale() {
        return scale;
    }

    /**
     * Return the radix of the column type.
     * @return the radix of the column.
     */
    public short getRadix() {
        return radix;
    }

    /**
     * Returns the possibility of having NULL values.
     * @return  the possibility of having NULL values.
     */
    public boolean isNullable() {
        return isNullable;
    }

    /**
     * Returns the comment of the column.
     * @return  the comment of the column.
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * Set the type dataType of the column.
     * @see java.sql.Types For a list of all dataType values.
     * @param newDataType the type dataType of the column, see also java.sql.Types for a list.
     */
    public void setDataType(short newDataType) {
        dataType = newDataType;
    }

    /**
     * Set the length of the column.
     * @param newLength  the length of the column.
     */
    public void setLength(int newLength) {
        length = newLength;
    }

    /**
     * Stores the name of the column.
     * @param newName   the name of the column.
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Sets the "isNullable" flag.
     * @param newNullable the possibility of having NULL values
     */
    public void setNullable(boolean newNullable) {
        isNullable = newNullable;
    }

    /**
     * Sets the column's precision.
     * @param newPrecision  the precision of the column
     */
    public void setPrecision(int newPrecision) {
        precision = newPrecision;
    }

    /**
     * Sets the column's radix.
     * @param newRadix  the radix of the column.
     */
    public void setRadix(short newRadix) {
        radix = newRadix;
    }

    /**
     * Sets the column's number of digits of the decimal part.
     * @param newScale  the scale of the column
     */
    public void setScale(short newScale) {
        scale = newScale;
    }

    /**
     * Stores the name of the column type.
     * @param newTypeName the name of the column dataType.
     */
    public void setTypeName(String newTypeName) {
        typeName = newTypeName;
    }

    /**
     * Stores the comment of the column.
     * @param newRemarks the comment of the column.
     */
    public void setRemarks(String newRemarks) {
        remarks = newRemarks;
    }

    /**
     * Format of a single line of toString.
     */
    static PrintfFormat toStringFormat = new PrintfFormat("%-20s%s\n");
    /**
     * Each field gives one line whose label is left-aligned in 20 columns, such as "scale"
     * followed by 15 spaces and "2". A null remarks value prints as "null" through String.valueOf.
     */
    public String toString()
    {
        return
            toStringFormat.sprintf(new Object[]{"name", name})
            + toStringFormat.sprintf(new Object[]{"dataType", String.valueOf(dataType)})
            + toStringFormat.sprintf(new Object[]{"typeName", typeName})
            + toStringFormat.sprintf(new Object[]{"precision", String.valueOf(precision)})
            + toStringFormat.sprintf(new Object[]{"length", String.valueOf(length)})
            + toStringFormat.sprintf(new Object[]{"scale", String.valueOf(scale)})
            + toStringFormat.sprintf(new Object[]{"radix", String.valueOf(radix)})
            + toStringFormat.sprintf(new Object[]{"isNullable", String.valueOf(isNullable)})
            + toStringFormat.sprintf(new Object[]{"remarks", String.valueOf(remarks)});
    }
}

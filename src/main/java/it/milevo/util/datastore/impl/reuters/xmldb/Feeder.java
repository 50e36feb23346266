package it.milevo.util.datastore.impl.reuters.xmldb;

import java.util.Vector;

/**
 * Class Feeder.
 */
public class Feeder implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * descrizione delle colonne di trading che il feeder &egrave; in
     * grado di processare
     */
    private java.util.Vector _columnMetaDataList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Feeder() {
        super();
        // The list is created here, so every accessor sees an empty list rather than null when no
        // columns were added.
        _columnMetaDataList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumnMetaData.
     * 
     * @param vColumnMetaData
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds 1000 elements
     */
    public void addColumnMetaData(final it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData vColumnMetaData)
        throws java.lang.IndexOutOfBoundsException
    {
        // At most 1000 entries. The 1001st add throws and leaves the list unchanged.
        if (_columnMetaDataList.size() >= 1000) {
            throw new IndexOutOfBoundsException();
        }

        _columnMetaDataList.addElement(vColumnMetaData);
    } //-- void addColumnMetaData(it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) 

    /**
     * Method addColumnMetaData.
     * 
     * @param index
     * @param vColumnMetaData
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds 1000 elements or the index given is outside the
     * bounds of the collection
     */
    public void addColumnMetaData(final int index, final it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData vColumnMetaData)
        throws java.lang.IndexOutOfBoundsException
    {
        // The 1000 limit is checked before the index. An index equal to the size appends. Beyond
        // that, Vector throws its own ArrayIndexOutOfBoundsException, a subclass of the declared
        // exception.
        if (_columnMetaDataList.size() >= 1000) {
            throw new IndexOutOfBoundsException();
        }

        _columnMetaDataList.insertElementAt(vColumnMetaData, index);
    } //-- void addColumnMetaData(int, it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) 

    /**
     * Method enumerateColumnMetaData.
     * 
     * @return an Enumeration over all
     * it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData
     * elements
     */
    public java.util.Enumeration enumerateColumnMetaData()
    {
        // The enumeration reads the live list, not a snapshot. Changes made while enumerating are
        // visible to it.
        return _columnMetaDataList.elements();
    } //-- java.util.Enumeration enumerateColumnMetaData() 

    /**
     * Method getColumnMetaData.
     * 
     * @param index
     * @return the value of the
     * it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData getColumnMetaData(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _columnMetaDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Elements are stored untyped. The cast relies on every entry having been added as
        // ColumnMetaData.
        return (it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) _columnMetaDataList.elementAt(index);
    } //-- it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData getColumnMetaData(int) 

    /**
     * Method getColumnMetaData.
     * 
     * @return the value of the
     * it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData
     * as an Array
     */
    public it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[] getColumnMetaData()
    {
        // Builds a new array, so changing the array does not alter the list. The ColumnMetaData
        // objects themselves are shared, not copied.
        int size = _columnMetaDataList.size();
        it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[] mArray = new it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) _columnMetaDataList.elementAt(index);
        }
        return mArray;
    } //-- it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[] getColumnMetaData() 

    /**
     * Method getColumnMetaDataCount.
     * 
     * @return the size of this collection
     */
    public int getColumnMetaDataCount()
    {
        return _columnMetaDataList.size();
    } //-- int getColumnMetaDataCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only a ValidationException becomes false. Any other exception thrown by validate
            // still reaches the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.DocumentHandler handler)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.DocumentHandler) 

    /**
     * Method removeAllColumnMetaData.
     */
    public void removeAllColumnMetaData()
    {
        _columnMetaDataList.removeAllElements();
    } //-- void removeAllColumnMetaData() 

    /**
     * Method removeColumnMetaData.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData removeColumnMetaData(final int index)
    {
        // There is no bounds check here; Vector rejects a bad index with
        // ArrayIndexOutOfBoundsException. The element is read before removal so it can be
        // returned.
        java.lang.Object obj = _columnMetaDataList.elementAt(index);
        _columnMetaDataList.removeElementAt(index);
        return (it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) obj;
    } //-- it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData removeColumnMetaData(int) 

    /**
     * Method setColumnMetaData.
     * 
     * @param index
     * @param vColumnMetaData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setColumnMetaData(final int index, final it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData vColumnMetaData)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _columnMetaDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Keeps the same 1000-entry limit that the add methods enforce.
        if (index >= 1000) {
            throw new IndexOutOfBoundsException();
        }
        
        _columnMetaDataList.setElementAt(vColumnMetaData, index);
    } //-- void setColumnMetaData(int, it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) 

    /**
     * Method setColumnMetaData.
     * 
     * @param columnMetaDataArray
     */
    public void setColumnMetaData(final it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[] columnMetaDataArray)
    {
        //-- copy array
        _columnMetaDataList.removeAllElements();
        // This bulk replace does not apply the 1000-entry limit. A null array throws
        // NullPointerException after the list has already been cleared.
        for (int i = 0; i < columnMetaDataArray.length; i++) {
            _columnMetaDataList.addElement(columnMetaDataArray[i]);
        }
    } //-- void setColumnMetaData(it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         it.milevo.util.datastore.impl.reuters.xmldb.Feeder
     */
    public static it.milevo.util.datastore.impl.reuters.xmldb.Feeder unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for this exact class. Nested column
        // entries are filled in through the add methods.
        return (it.milevo.util.datastore.impl.reuters.xmldb.Feeder) org.exolab.castor.xml.Unmarshaller.unmarshal(it.milevo.util.datastore.impl.reuters.xmldb.Feeder.class, reader);
    } //-- it.milevo.util.datastore.impl.reuters.xmldb.Feeder unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

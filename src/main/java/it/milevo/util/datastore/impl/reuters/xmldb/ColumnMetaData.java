package it.milevo.util.datastore.impl.reuters.xmldb;

/**
 * Class ColumnMetaData.
 */
public class ColumnMetaData implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * descrizione della colonna
     */
    private java.lang.String _description;

    /**
     * id XML della colonna
     */
    private java.lang.String _id;

    /**
     * indica se la colonna &egrave; utilizzata come chiave
     */
    private boolean _isKey;

    /**
     * keeps track of state for field: _isKey
     */
    private boolean _has_isKey;

    /**
     * funzione di normalizzazione del valore
     */
    private java.lang.String _processFunc;

    /**
     * idProvider della colonna
     */
    private java.lang.String _providerId;

    /**
     * tipologia di dato della colonna
     */
    private java.lang.String _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnMetaData() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getDescription.
     * 
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Method getId.
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Method getIsKey.
     * 
     * @return the value of field 'isKey'.
     */
    public boolean getIsKey()
    {
        // Returns false both when isKey was set to false and when it was never set. Use hasIsKey
        // to tell the two apart.
        return this._isKey;
    } //-- boolean getIsKey() 

    /**
     * Method getProcessFunc.
     * 
     * @return the value of field 'processFunc'.
     */
    public java.lang.String getProcessFunc()
    {
        return this._processFunc;
    } //-- java.lang.String getProcessFunc() 

    /**
     * Method getProviderId.
     * 
     * @return the value of field 'providerId'.
     */
    public java.lang.String getProviderId()
    {
        return this._providerId;
    } //-- java.lang.String getProviderId() 

    /**
     * Method getType.
     * 
     * @return the value of field 'type'.
     */
    public java.lang.String getType()
    {
        return this._type;
    } //-- java.lang.String getType() 

    /**
     * Method hasIsKey.
     */
    public boolean hasIsKey()
    {
        // True once setIsKey has been called, whatever the value. The primitive _isKey alone
        // cannot mark an absent value.
        return this._has_isKey;
    } //-- boolean hasIsKey() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only a ValidationException becomes false. Any other exception thrown by validate still
        // reaches the caller.
        try {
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
        // ValidationException is declared because the marshaller can refuse an object that fails
        // the schema checks.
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
     * Method setDescription.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Method setId.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Method setIsKey.
     * 
     * @param isKey the value of field 'isKey'.
     */
    public void setIsKey(boolean isKey)
    {
        this._isKey = isKey;
        // Records that isKey was supplied explicitly, so an explicit false can be told apart from
        // the default.
        this._has_isKey = true;
    } //-- void setIsKey(boolean) 

    /**
     * Method setProcessFunc.
     * 
     * @param processFunc the value of field 'processFunc'.
     */
    public void setProcessFunc(java.lang.String processFunc)
    {
        this._processFunc = processFunc;
    } //-- void setProcessFunc(java.lang.String) 

    /**
     * Method setProviderId.
     * 
     * @param providerId the value of field 'providerId'.
     */
    public void setProviderId(java.lang.String providerId)
    {
        this._providerId = providerId;
    } //-- void setProviderId(java.lang.String) 

    /**
     * Method setType.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(java.lang.String type)
    {
        this._type = type;
    } //-- void setType(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData
     */
    public static it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for this exact class. Malformed or
        // invalid input surfaces as the declared exceptions, not as null.
        return (it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData) org.exolab.castor.xml.Unmarshaller.unmarshal(it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData.class, reader);
    } //-- it.milevo.util.datastore.impl.reuters.xmldb.ColumnMetaData unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

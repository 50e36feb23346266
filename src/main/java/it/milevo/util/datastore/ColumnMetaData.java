package it.milevo.util.datastore;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 *  Rappresenta i metadati di una colonna.
 */
public class ColumnMetaData implements Serializable {
    private String id;
    private String shortDescription;
    private String description;
    private String type;
    /**
     * Transient, so it is not serialized. getClassType resolves it again from type.
     */
    private transient Class classType;
    private Object defaultValue;
    boolean key;
    Dictionary attributes;

    public ColumnMetaData(String parId, String parDescription, String parType, Object parDefaultValue, Dictionary parAttributes, boolean parKey) {
        // The long description is used as the short one as well.
        this(parId, parDescription, parDescription, parType, parDefaultValue, parAttributes, parKey);
    }

    public ColumnMetaData(String parId, String parShortDescription, String parDescription, String parType, Object parDefaultValue, Dictionary parAttributes, boolean parKey) {
        id = parId;
        description = parDescription;
        shortDescription = parShortDescription;
        type = parType;
        defaultValue = parDefaultValue;
        attributes = parAttributes;
        key = parKey;
    }

    /**
     *@return the textual class name of the column content
     */
    public String getType() {
        return type;
    }

    /**
     *@return the dictionary with the attributes
     */
    protected Dictionary getAttributes() {
        return attributes;
    }

    /**
     *@return the object handling the value of the attribute
     */
    public Object getAttribute(String parKey) {
        // Null when there is no attributes Dictionary.
        return attributes == null ? null : attributes.get(parKey);
    }

    /**
     *@return the enumeration of the attribute keys
     */
    public Enumeration getAttributesKeys() {
        return attributes == null ? null : attributes.keys();
    }

    /**
     * @return the Class handling the content of the column
     */
    public Class getClassType() {
        // If the class is not found, classType stays null and the lookup is retried on every call.
        // The result is also null when type is null.
        if (classType == null && type != null) {
            try {
                classType = Class.forName(type);
            } catch (ClassNotFoundException e) {
            }
        }
        return classType;
    }

    /**
     * @return the default value for the content of the column
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return ID of the column
     */
    public String getId() {
        return id;
    }

    /**
     * @return long description of the column
     */
    public String getDescription() {
        // Falls back to the short description and keeps it. The result stays null if both are
        // null.
        if (description == null) {
            description = shortDescription;
        }
        return description;
    }

    /**
     * @return short description of the column
     */
    public String getShortDescription() {
        // Falls back to the long description and keeps it. The result stays null if both are null.
        if (shortDescription == null) {
            shortDescription = description;
        }
        return shortDescription;
    }

    public boolean isKey() {
        return key;
    }

    /**
     * DEBUG
     */
    public String getInfos() {
        return getInfos("\n");
    }

    /**
     * DEBUG
     */
    public String getInfos(String carriageReturn) {
        String dummy = "ColumnMetaData. ID:[" + getId() + "] ";
        dummy += "Description:[" + getDescription() + "] ";
        dummy += "ClassType:[" + getType() + "] DefaultValue:[" + getDefaultValue() + "] ";
        dummy += "IsKey:[" + isKey() + "] ";
        dummy += "Attributes:[" + getAttributes() + "] ";
        return dummy;
    }
}

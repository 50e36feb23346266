/*
 * Holds the request for getDocumento as a serializable bean of five fields, which Apache Axis
 * turns to and from XML through the static TypeDesc built below and the BeanSerializer and
 * BeanDeserializer handed out from it. Callers fill it through the five-argument constructor, or
 * through the no-argument constructor and the setters, and then pass it to
 * MWSD_PortType.getDocumento. equals and hashCode cover every field and use per-instance flags to
 * stop endless recursion when an object graph leads back to the same instance. Both methods are
 * synchronized because those flags are shared mutable state.
 */
package it.milevo.app.redux.fideuram.client.rud;

public class GetInParams  implements java.io.Serializable {
    private it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione;

    private it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento;

    /**
     * Written as element chiaveDocumentum with XML type Attributo, as set in the static block
     * below.
     */
    private it.milevo.app.redux.fideuram.client.rud.Attributo chiaveDocumentum;

    /**
     * Plain text field, mapped to an xsd:string element of the same name.
     */
    private java.lang.String onlyAttributes;

    /**
     * Kept by reference, so later changes to the caller's array show up in this bean. It is
     * written as element NomiAttributi, with each entry named NomeAttributo.
     */
    private it.milevo.app.redux.fideuram.client.rud.NomeAttributo[] nomiAttributi;

    /**
     * Leaves every field null; Axis bean deserialization creates instances this way and then fills
     * them through the setters.
     */
    public GetInParams() {
    }

    /**
     * Assigns each argument as given, with no checks, so any of them may be null.
     */
    public GetInParams(
           it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione,
           it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento,
           it.milevo.app.redux.fideuram.client.rud.Attributo chiaveDocumentum,
           java.lang.String onlyAttributes,
           it.milevo.app.redux.fideuram.client.rud.NomeAttributo[] nomiAttributi) {
           this.infoOperazione = infoOperazione;
           this.infoDocumento = infoDocumento;
           this.chiaveDocumentum = chiaveDocumentum;
           this.onlyAttributes = onlyAttributes;
           this.nomiAttributi = nomiAttributi;
    }


    /**
     * Gets the infoOperazione value for this GetInParams.
     * 
     * @return infoOperazione
     */
    public it.milevo.app.redux.fideuram.client.rud.InfoOperazione getInfoOperazione() {
        return infoOperazione;
    }


    /**
     * Sets the infoOperazione value for this GetInParams.
     * 
     * @param infoOperazione
     */
    public void setInfoOperazione(it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione) {
        this.infoOperazione = infoOperazione;
    }


    /**
     * Gets the infoDocumento value for this GetInParams.
     * 
     * @return infoDocumento
     */
    public it.milevo.app.redux.fideuram.client.rud.InfoDocumento getInfoDocumento() {
        return infoDocumento;
    }


    /**
     * Sets the infoDocumento value for this GetInParams.
     * 
     * @param infoDocumento
     */
    public void setInfoDocumento(it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento) {
        this.infoDocumento = infoDocumento;
    }


    /**
     * Gets the chiaveDocumentum value for this GetInParams.
     * 
     * @return chiaveDocumentum
     */
    public it.milevo.app.redux.fideuram.client.rud.Attributo getChiaveDocumentum() {
        return chiaveDocumentum;
    }


    /**
     * Sets the chiaveDocumentum value for this GetInParams.
     * 
     * @param chiaveDocumentum
     */
    public void setChiaveDocumentum(it.milevo.app.redux.fideuram.client.rud.Attributo chiaveDocumentum) {
        this.chiaveDocumentum = chiaveDocumentum;
    }


    /**
     * Gets the onlyAttributes value for this GetInParams.
     * 
     * @return onlyAttributes
     */
    public java.lang.String getOnlyAttributes() {
        return onlyAttributes;
    }


    /**
     * Sets the onlyAttributes value for this GetInParams.
     * 
     * @param onlyAttributes
     */
    public void setOnlyAttributes(java.lang.String onlyAttributes) {
        this.onlyAttributes = onlyAttributes;
    }


    /**
     * Gets the nomiAttributi value for this GetInParams.
     * 
     * @return nomiAttributi
     */
    public it.milevo.app.redux.fideuram.client.rud.NomeAttributo[] getNomiAttributi() {
        return nomiAttributi;
    }


    /**
     * Sets the nomiAttributi value for this GetInParams.
     * 
     * @param nomiAttributi
     */
    public void setNomiAttributi(it.milevo.app.redux.fideuram.client.rud.NomeAttributo[] nomiAttributi) {
        this.nomiAttributi = nomiAttributi;
    }

    /**
     * Holds the object being compared while an equals call is in progress, and is null otherwise.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument also ends here, because instanceof is false for null.
        if (!(obj instanceof GetInParams)) return false;
        GetInParams other = (GetInParams) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry during a comparison, for example when a field's equals leads back to this
        // instance, answers true only for the same argument, which ends the cycle.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Set before the fields are compared, so that a nested call on this instance takes the
        // branch above.
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null, or when this side is non-null and equal to
        // the other. The array is compared element by element in order, so [a, b] and [b, a] do
        // not match.
        _equals = true && 
            ((this.infoOperazione==null && other.getInfoOperazione()==null) || 
             (this.infoOperazione!=null &&
              this.infoOperazione.equals(other.getInfoOperazione()))) &&
            ((this.infoDocumento==null && other.getInfoDocumento()==null) || 
             (this.infoDocumento!=null &&
              this.infoDocumento.equals(other.getInfoDocumento()))) &&
            ((this.chiaveDocumentum==null && other.getChiaveDocumentum()==null) || 
             (this.chiaveDocumentum!=null &&
              this.chiaveDocumentum.equals(other.getChiaveDocumentum()))) &&
            ((this.onlyAttributes==null && other.getOnlyAttributes()==null) || 
             (this.onlyAttributes!=null &&
              this.onlyAttributes.equals(other.getOnlyAttributes()))) &&
            ((this.nomiAttributi==null && other.getNomiAttributi()==null) || 
             (this.nomiAttributi!=null &&
              java.util.Arrays.equals(this.nomiAttributi, other.getNomiAttributi())));
        // Cleared so that the next top-level call compares the fields afresh.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running on this instance.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // A nested call during the computation returns 0, so a cycle through the fields ends.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of each non-null field, with int overflow wrapping around.
        // With only onlyAttributes = "x" set, the result is 1 + 120 = 121.
        int _hashCode = 1;
        if (getInfoOperazione() != null) {
            _hashCode += getInfoOperazione().hashCode();
        }
        if (getInfoDocumento() != null) {
            _hashCode += getInfoDocumento().hashCode();
        }
        if (getChiaveDocumentum() != null) {
            _hashCode += getChiaveDocumentum().hashCode();
        }
        if (getOnlyAttributes() != null) {
            _hashCode += getOnlyAttributes().hashCode();
        }
        if (getNomiAttributi() != null) {
            // Walks the array by reflection and skips null entries and entries that are themselves
            // arrays. Because the entries are summed, [a, b] and [b, a] hash alike; this stays
            // consistent with equals, since equal beans still get equal hashes.
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getNomiAttributi());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getNomiAttributi(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        // Reset so that later calls compute the hash again instead of returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetInParams.class, true);

    static {
        // Registers the bean's XML type in the service namespace. Then one ElementDesc per field
        // links the Java field name to its XML element name and XML type; each field name must
        // match a bean property for serialization to find it.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "getInParams"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("infoOperazione");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoOperazione"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoOperazione"));
        // Not nillable, so a null is not sent as an explicit nil element.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("infoDocumento");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoDocumento"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoDocumento"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("chiaveDocumentum");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "chiaveDocumentum"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "Attributo"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("onlyAttributes");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "onlyAttributes"));
        // Uses the standard XML Schema string type rather than a type from the service namespace.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("nomiAttributi");
        // The wrapper element name NomiAttributi differs from the item type NomeAttributo given on
        // the next line.
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "NomiAttributi"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "NomeAttributo"));
        elemField.setNillable(false);
        // Gives the element name used for each array entry inside NomiAttributi.
        elemField.setItemQName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "NomeAttributo"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the single static descriptor shared by every instance and by the serializers
        // below.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new serializer on each call, bound to the shared typeDesc, so the XML layout
        // follows the field descriptions above.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new deserializer the same way; it reads the elements described in typeDesc back
        // into the bean's properties.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

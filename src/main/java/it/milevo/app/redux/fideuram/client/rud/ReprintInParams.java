/*
 * Holds the request for reprintDocumento as a serializable bean of four fields, which Axis maps to
 * XML through the static TypeDesc and the bean serializer and deserializer built from it. Callers
 * fill it through the four-argument constructor or the setters, and then hand it to
 * MWSD_PortType.reprintDocumento. equals and hashCode take every field into account, and use
 * per-instance guard fields so that cyclic object graphs do not recurse forever. Both methods are
 * synchronized because those guards are shared mutable state.
 */
package it.milevo.app.redux.fideuram.client.rud;

public class ReprintInParams  implements java.io.Serializable {
    private it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione;

    private it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento;

    /**
     * Kept by reference, not copied. It is serialized as element AttributiIn, with each entry
     * named Attributo.
     */
    private it.milevo.app.redux.fideuram.client.rud.Attributo[] attributiIn;

    /**
     * The only field described as optional in the XML mapping below.
     */
    private java.lang.String annoDocumento;

    /**
     * Creates an empty bean with all fields null, as bean deserialization requires before it calls
     * the setters.
     */
    public ReprintInParams() {
    }

    /**
     * Stores the arguments without validation, so nulls are accepted.
     */
    public ReprintInParams(
           it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione,
           it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento,
           it.milevo.app.redux.fideuram.client.rud.Attributo[] attributiIn,
           java.lang.String annoDocumento) {
           this.infoOperazione = infoOperazione;
           this.infoDocumento = infoDocumento;
           this.attributiIn = attributiIn;
           this.annoDocumento = annoDocumento;
    }


    /**
     * Gets the infoOperazione value for this ReprintInParams.
     * 
     * @return infoOperazione
     */
    public it.milevo.app.redux.fideuram.client.rud.InfoOperazione getInfoOperazione() {
        return infoOperazione;
    }


    /**
     * Sets the infoOperazione value for this ReprintInParams.
     * 
     * @param infoOperazione
     */
    public void setInfoOperazione(it.milevo.app.redux.fideuram.client.rud.InfoOperazione infoOperazione) {
        this.infoOperazione = infoOperazione;
    }


    /**
     * Gets the infoDocumento value for this ReprintInParams.
     * 
     * @return infoDocumento
     */
    public it.milevo.app.redux.fideuram.client.rud.InfoDocumento getInfoDocumento() {
        return infoDocumento;
    }


    /**
     * Sets the infoDocumento value for this ReprintInParams.
     * 
     * @param infoDocumento
     */
    public void setInfoDocumento(it.milevo.app.redux.fideuram.client.rud.InfoDocumento infoDocumento) {
        this.infoDocumento = infoDocumento;
    }


    /**
     * Gets the attributiIn value for this ReprintInParams.
     * 
     * @return attributiIn
     */
    public it.milevo.app.redux.fideuram.client.rud.Attributo[] getAttributiIn() {
        return attributiIn;
    }


    /**
     * Sets the attributiIn value for this ReprintInParams.
     * 
     * @param attributiIn
     */
    public void setAttributiIn(it.milevo.app.redux.fideuram.client.rud.Attributo[] attributiIn) {
        this.attributiIn = attributiIn;
    }


    /**
     * Gets the annoDocumento value for this ReprintInParams.
     * 
     * @return annoDocumento
     */
    public java.lang.String getAnnoDocumento() {
        return annoDocumento;
    }


    /**
     * Sets the annoDocumento value for this ReprintInParams.
     * 
     * @param annoDocumento
     */
    public void setAnnoDocumento(java.lang.String annoDocumento) {
        this.annoDocumento = annoDocumento;
    }

    /**
     * Non-null only while equals is comparing this bean against an argument.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // Also returns false for a null argument, because instanceof is false for null.
        if (!(obj instanceof ReprintInParams)) return false;
        ReprintInParams other = (ReprintInParams) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested equals on this instance during a comparison returns true only when given the
        // same argument, which stops infinite recursion through cyclic references.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Fields match when both are null, or when this side is non-null and equal. attributiIn
        // must have the same length and equal entries in the same order.
        _equals = true && 
            ((this.infoOperazione==null && other.getInfoOperazione()==null) || 
             (this.infoOperazione!=null &&
              this.infoOperazione.equals(other.getInfoOperazione()))) &&
            ((this.infoDocumento==null && other.getInfoDocumento()==null) || 
             (this.infoDocumento!=null &&
              this.infoDocumento.equals(other.getInfoDocumento()))) &&
            ((this.attributiIn==null && other.getAttributiIn()==null) || 
             (this.attributiIn!=null &&
              java.util.Arrays.equals(this.attributiIn, other.getAttributiIn()))) &&
            ((this.annoDocumento==null && other.getAnnoDocumento()==null) || 
             (this.annoDocumento!=null &&
              this.annoDocumento.equals(other.getAnnoDocumento())));
        // Cleared so that later comparisons are not short-circuited by the branch above.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Marks that hashCode is in progress on this instance.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // Returning 0 on re-entry ends cycles in which a field's hash leads back to this bean.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Sums the hashes of the non-null fields onto a start value of 1. With only annoDocumento
        // = "x" set, the result is 1 + 120 = 121.
        int _hashCode = 1;
        if (getInfoOperazione() != null) {
            _hashCode += getInfoOperazione().hashCode();
        }
        if (getInfoDocumento() != null) {
            _hashCode += getInfoDocumento().hashCode();
        }
        if (getAttributiIn() != null) {
            // Adds each non-null, non-array entry of attributiIn by reflection. Because the
            // entries are summed, reordering them does not change the hash.
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getAttributiIn());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getAttributiIn(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        // Added after the array entries; the order does not matter, since the sum is commutative.
        if (getAnnoDocumento() != null) {
            _hashCode += getAnnoDocumento().hashCode();
        }
        // Cleared so that later calls compute a real value instead of 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ReprintInParams.class, true);

    static {
        // Names the XML type reprintInParams in the service namespace, then describes each field's
        // element name and XML type so that the bean serializer can map properties to elements.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "reprintInParams"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("infoOperazione");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoOperazione"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoOperazione"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("infoDocumento");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoDocumento"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "InfoDocumento"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("attributiIn");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "AttributiIn"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "Attributo"));
        elemField.setNillable(false);
        // Sets the element name given to each Attributo entry within AttributiIn.
        elemField.setItemQName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "Attributo"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("annoDocumento");
        elemField.setXmlName(new javax.xml.namespace.QName("http://mwsd.schema.isp.square.reply.it", "annoDocumento"));
        // annoDocumento travels as a standard XML Schema string.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Lets the annoDocumento element be absent from the XML; none of the other three fields
        // sets a minimum occurrence.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one static descriptor that all instances and serializers share.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Returns a new BeanSerializer on each call, driven by the shared typeDesc.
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
        // Returns a new BeanDeserializer that fills a bean from the elements described in
        // typeDesc.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

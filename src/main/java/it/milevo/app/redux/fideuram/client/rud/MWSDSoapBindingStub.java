/*
 * Calls the document service over SOAP 1.1 through Axis. Each public operation passes its request
 * bean, input and output element names and reply class to invoke. invoke builds a fresh operation
 * description and Call for that request, registers every bean and array mapping, sends the bean
 * and converts the answer. Only the service and endpoint URL from construction are kept, so calls
 * share no other state.
 */
package it.milevo.app.redux.fideuram.client.rud;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis (JAX-RPC) client stub of the document service: every operation is a document/literal call
 * sending the request bean and reading back the reply bean. A SOAP fault arrives as AxisFault
 * (a RemoteException).
 */
public class MWSDSoapBindingStub extends org.apache.axis.client.Stub implements it.milevo.app.redux.fideuram.client.rud.MWSD_PortType {

    /**
     * Namespace of every schema type and of the input and output elements.
     */
    static final String NS = "http://mwsd.schema.isp.square.reply.it";

    /**
     * Classes sent or received as beans, paired by position with TYPES; both arrays must stay the
     * same length and in step.
     */
    private static final Class[] BEANS = {
        Attributo.class, NomeAttributo.class, InfoOperazione.class, InfoDocumento.class,
        InsertInParams.class, InsertOutParams.class, DeleteInParams.class, DeleteOutParams.class,
        SearchInParams.class, SearchOutParams.class, UpdateInParams.class, UpdateOutParams.class,
        GetInParams.class, GetOutParams.class, GetByIdUnivocoInParams.class, GetByIdUnivocoOutParams.class,
        ReprintInParams.class, ReprintOutParams.class };

    /**
     * Local names in BEANS order: Attributo.class goes with "Attributo", InsertInParams.class with
     * "insertInParams", and so on.
     */
    private static final String[] TYPES = {
        "Attributo", "NomeAttributo", "InfoOperazione", "InfoDocumento",
        "insertInParams", "insertOutParams", "deleteInParams", "deleteOutParams",
        "searchInParams", "searchOutParams", "updateInParams", "updateOutParams",
        "getInParams", "getOutParams", "getByIdUnivocoInParams", "getByIdUnivocoOutParams",
        "reprintInParams", "reprintOutParams" };

    public MWSDSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Without a given service a new Axis Service is made. The cast means a passed service must
        // be an Axis Service.
        super.service = service != null ? service : new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    /**
     * request must be non-null because its class goes into the parameter description; the result
     * is converted to outClass. NoEndPointException is thrown when no endpoint was given.
     */
    private Object invoke(String operation, String inType, Object request, String outType, Class outClass) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        OperationDesc oper = new OperationDesc();
        oper.setName(operation);
        // The input element and its type share the inType name, e.g. insertInParams for
        // insertDocumento.
        oper.addParameter(new ParameterDesc(new QName(NS, inType), ParameterDesc.IN, new QName(NS, inType), request.getClass(), false, false));
        oper.setReturnType(new QName(NS, outType));
        oper.setReturnClass(outClass);
        oper.setReturnQName(new QName(NS, outType));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        Call call;
        try {
            // A failure to create the Call is wrapped in an AxisFault that keeps the cause.
            call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        call.setOperation(oper);
        call.setTargetEndpointAddress(super.cachedEndpoint);
        call.setUseSOAPAction(true);
        // The SOAPAction header is the bare operation name, e.g. getDocumento.
        call.setSOAPActionURI(operation);
        // Literal use: no encoding style, no xsi:type attributes and no multi-ref elements.
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName("", operation));
        // Mappings are registered on every new Call, so any operation can read and write any bean,
        // including nested Attributo and NomeAttributo values.
        for (int i = 0; i < BEANS.length; i++) {
            call.registerTypeMapping(BEANS[i], new QName(NS, TYPES[i]), BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
        }
        // NomeAttributo and Attributo arrays are written as the NomiAttributi and Attributi types,
        // with each item as an element named after its type.
        call.registerTypeMapping(NomeAttributo[].class, new QName(NS, "NomiAttributi"),
                new ArraySerializerFactory(new QName(NS, "NomeAttributo"), new QName(NS, "NomeAttributo")), new ArrayDeserializerFactory(), false);
        call.registerTypeMapping(Attributo[].class, new QName(NS, "Attributi"),
                new ArraySerializerFactory(new QName(NS, "Attributo"), new QName(NS, "Attributo")), new ArrayDeserializerFactory(), false);
        // Headers and attachments set on the stub go out with the request; reply attachments are
        // collected only after the fault check.
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(new Object[] { request });
        // A fault can come back as a returned RemoteException; it is rethrown so the caller always
        // gets it as an exception.
        if (resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) resp;
        }
        extractAttachments(call);
        // convert adapts the deserialized value to outClass, which the cast in each public method
        // relies on.
        return org.apache.axis.utils.JavaUtils.convert(resp, outClass);
    }

    /**
     * Each operation supplies only its name and its two element names, which must match the TYPES
     * entries.
     */
    public InsertOutParams insertDocumento(InsertInParams insertRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (InsertOutParams) invoke("insertDocumento", "insertInParams", insertRequestPart, "insertOutParams", InsertOutParams.class);
    }

    public DeleteOutParams deleteDocumento(DeleteInParams deleteRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (DeleteOutParams) invoke("deleteDocumento", "deleteInParams", deleteRequestPart, "deleteOutParams", DeleteOutParams.class);
    }

    public SearchOutParams searchDocumento(SearchInParams searchRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (SearchOutParams) invoke("searchDocumento", "searchInParams", searchRequestPart, "searchOutParams", SearchOutParams.class);
    }

    public UpdateOutParams updateDocumento(UpdateInParams updateRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (UpdateOutParams) invoke("updateDocumento", "updateInParams", updateRequestPart, "updateOutParams", UpdateOutParams.class);
    }

    public GetOutParams getDocumento(GetInParams getRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (GetOutParams) invoke("getDocumento", "getInParams", getRequestPart, "getOutParams", GetOutParams.class);
    }

    public GetByIdUnivocoOutParams getDocumentoByIdUnivoco(GetByIdUnivocoInParams getByIdUnivocoRequestPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (GetByIdUnivocoOutParams) invoke("getDocumentoByIdUnivoco", "getByIdUnivocoInParams", getByIdUnivocoRequestPart, "getByIdUnivocoOutParams", GetByIdUnivocoOutParams.class);
    }

    public ReprintOutParams reprintDocumento(ReprintInParams reprintPart) throws java.rmi.RemoteException, BusinessLogicException {
        return (ReprintOutParams) invoke("reprintDocumento", "reprintInParams", reprintPart, "reprintOutParams", ReprintOutParams.class);
    }
}

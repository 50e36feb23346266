/*
 * Calls the schede specifica service over SOAP 1.1 through Axis. Each public method gives invoke
 * its parameter names and boxed values. invoke describes the operation one parameter at a time,
 * creates a Call, sends the values in order and converts the reply to EsitoPDF. Each parameter's
 * schema type comes from the Java type of its value. Only the service and endpoint URL from
 * construction persist between calls.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis (JAX-RPC) client stub of the schede specifica service: document/literal wrapped calls in
 * the http://tempuri.org/ namespace, each answering an EsitoPDF.
 */
public class WSSchedeSpecificaSoapStub extends org.apache.axis.client.Stub implements it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap {

    /**
     * Namespace of the operations, parameters and EsitoPDF type, and prefix of every SOAPAction.
     */
    static final String NS = "http://tempuri.org/";
    private static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName XSD_INT = new QName("http://www.w3.org/2001/XMLSchema", "int");
    private static final QName XSD_BOOLEAN = new QName("http://www.w3.org/2001/XMLSchema", "boolean");
    private static final QName XSD_DATETIME = new QName("http://www.w3.org/2001/XMLSchema", "dateTime");

    /**
     * Shared by both scheda methods; invoke loops over the values, so getSchedaSpecificaIWB uses
     * only the first eight names and only getSchedaSpecificaIWBaData sends dataRiferimento.
     */
    private static final String[] SCHEDA_PARAMS = { "nomeUtente", "codiceUtente", "applicazioneChiamante", "codiceTitolo", "ISIN", "PRIIPS", "mercatoDiNegoziazione", "tipoTitolo", "dataRiferimento" };

    /**
     * Same set-up as MWSDSoapBindingStub: a new Axis Service replaces a missing one, and type
     * mapping version 1.2 is set on it.
     */
    public WSSchedeSpecificaSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.service = service != null ? service : new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    /**
     * names and values match by index, and names must have at least as many entries as values.
     */
    private EsitoPDF invoke(String operation, String[] names, Object[] values) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        OperationDesc oper = new OperationDesc();
        oper.setName(operation);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // Integer becomes xsd:int with int.class, Boolean xsd:boolean with boolean.class,
            // Calendar xsd:dateTime; anything else, null included, becomes xsd:string with
            // String.class.
            QName type = v instanceof Integer ? XSD_INT : v instanceof Boolean ? XSD_BOOLEAN : v instanceof java.util.Calendar ? XSD_DATETIME : XSD_STRING;
            Class cls = v instanceof Integer ? int.class : v instanceof Boolean ? boolean.class : v instanceof java.util.Calendar ? java.util.Calendar.class : String.class;
            oper.addParameter(new ParameterDesc(new QName(NS, names[i]), ParameterDesc.IN, type, cls, false, false));
        }
        oper.setReturnType(new QName(NS, "EsitoPDF"));
        oper.setReturnClass(EsitoPDF.class);
        // Wrapped style: the reply element is the operation name plus Result, e.g.
        // eseguiPDFResult, holding an EsitoPDF.
        oper.setReturnQName(new QName(NS, operation + "Result"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        Call call;
        try {
            call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        call.setOperation(oper);
        call.setTargetEndpointAddress(super.cachedEndpoint);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NS + operation);
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(NS, operation));
        // Only EsitoPDF needs a bean mapping, since every parameter is a simple type.
        call.registerTypeMapping(EsitoPDF.class, new QName(NS, "EsitoPDF"), BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
        setRequestHeaders(call);
        setAttachments(call);
        // Values are sent in the order given, which must match the parameter descriptions built
        // above.
        Object resp = call.invoke(values);
        // A returned RemoteException is rethrown; reply attachments are read only after this
        // check.
        if (resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) resp;
        }
        extractAttachments(call);
        return (EsitoPDF) org.apache.axis.utils.JavaUtils.convert(resp, EsitoPDF.class);
    }

    /**
     * codiceTitolo and the two flags are boxed so invoke sends them as xsd:int and xsd:boolean.
     */
    public EsitoPDF eseguiPDF(java.lang.String cfUtente, java.lang.String cognomeCliente, java.lang.String nomeCliente, java.lang.String codicePB, java.lang.String cognomePB, java.lang.String nomePB, java.lang.String numeroIscrizione, java.lang.String codiceDeposito, int codiceTitolo, java.lang.String applicazioneChiamante, boolean spazioFirmaRichiesto, boolean pdfProtetto) throws java.rmi.RemoteException {
        return invoke("eseguiPDF",
                new String[] { "cfUtente", "cognomeCliente", "nomeCliente", "codicePB", "cognomePB", "nomePB", "numeroIscrizione", "codiceDeposito", "codiceTitolo", "applicazioneChiamante", "spazioFirmaRichiesto", "pdfProtetto" },
                new Object[] { cfUtente, cognomeCliente, nomeCliente, codicePB, cognomePB, nomePB, numeroIscrizione, codiceDeposito, Integer.valueOf(codiceTitolo), applicazioneChiamante, Boolean.valueOf(spazioFirmaRichiesto), Boolean.valueOf(pdfProtetto) });
    }

    public EsitoPDF getSchedaSpecificaIWB(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo) throws java.rmi.RemoteException {
        return invoke("getSchedaSpecificaIWB", SCHEDA_PARAMS,
                new Object[] { nomeUtente, codiceUtente, applicazioneChiamante, Integer.valueOf(codiceTitolo), ISIN, PRIIPS, mercatoDiNegoziazione, tipoTitolo });
    }

    /**
     * Same values as getSchedaSpecificaIWB with the reference date appended, sent as xsd:dateTime.
     */
    public EsitoPDF getSchedaSpecificaIWBaData(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo, java.util.Calendar dataRiferimento) throws java.rmi.RemoteException {
        return invoke("getSchedaSpecificaIWBaData", SCHEDA_PARAMS,
                new Object[] { nomeUtente, codiceUtente, applicazioneChiamante, Integer.valueOf(codiceTitolo), ISIN, PRIIPS, mercatoDiNegoziazione, tipoTitolo, dataRiferimento });
    }
}

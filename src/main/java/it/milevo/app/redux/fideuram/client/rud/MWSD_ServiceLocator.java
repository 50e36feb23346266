/*
 * Creates stubs for the document service. getMWSD() parses the stored address into a URL and
 * delegates to getMWSD(URL), which builds an MWSDSoapBindingStub with this locator as its Axis
 * service. A malformed address and a stub construction fault both come back as ServiceException
 * with the cause kept. Change the address with setMWSDEndpointAddress before asking for a stub; a
 * stub already created keeps its own URL.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * Locator of the document service port: builds an MWSDSoapBindingStub bound to the default
 * address or to the one given. MWSDProxy replaces the address with its own endpoint.
 */
public class MWSD_ServiceLocator extends org.apache.axis.client.Service implements it.milevo.app.redux.fideuram.client.rud.MWSD_Service {

    private java.lang.String MWSD_address = "http://localhost:8080/MWSD/MWSD";

    public MWSD_ServiceLocator() {
    }

    public java.lang.String getMWSDAddress() {
        return MWSD_address;
    }

    public void setMWSDEndpointAddress(java.lang.String address) {
        MWSD_address = address;
    }

    public it.milevo.app.redux.fideuram.client.rud.MWSD_PortType getMWSD() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(MWSD_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getMWSD(endpoint);
    }

    public it.milevo.app.redux.fideuram.client.rud.MWSD_PortType getMWSD(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            return new it.milevo.app.redux.fideuram.client.rud.MWSDSoapBindingStub(portAddress, this);
        } catch (org.apache.axis.AxisFault e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }
}

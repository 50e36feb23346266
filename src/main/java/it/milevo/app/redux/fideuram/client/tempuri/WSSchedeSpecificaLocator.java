/*
 * Creates stubs for the schede specifica service. The no-argument getter parses the stored default
 * address into a URL and passes it to the URL getter, which builds a WSSchedeSpecificaSoapStub
 * with this locator as its Axis service. A malformed address and a stub construction fault both
 * surface as ServiceException with the cause kept. There is no address setter, so another endpoint
 * is chosen by passing its URL directly.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

/**
 * Locator of the schede specifica port: builds a WSSchedeSpecificaSoapStub bound to the default
 * address or to the one given. WSSchedeSpecificaSoapProxy replaces the address with its own endpoint.
 */
public class WSSchedeSpecificaLocator extends org.apache.axis.client.Service implements it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecifica {

    private java.lang.String WSSchedeSpecificaSoap_address = "http://localhost:8080/WSSchedeSpecifica.asmx";

    public WSSchedeSpecificaLocator() {
    }

    public java.lang.String getWSSchedeSpecificaSoapAddress() {
        return WSSchedeSpecificaSoap_address;
    }

    public it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap getWSSchedeSpecificaSoap() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(WSSchedeSpecificaSoap_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getWSSchedeSpecificaSoap(endpoint);
    }

    public it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap getWSSchedeSpecificaSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            return new it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoapStub(portAddress, this);
        } catch (org.apache.axis.AxisFault e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }
}

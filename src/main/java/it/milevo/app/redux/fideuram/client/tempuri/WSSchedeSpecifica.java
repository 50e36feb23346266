/*
 * Declares a JAX-RPC service that reports the SOAP address of its WSSchedeSpecificaSoap port and
 * hands out that port, at its default address or at a given URL.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

public interface WSSchedeSpecifica extends javax.xml.rpc.Service {
    public java.lang.String getWSSchedeSpecificaSoapAddress();

    public it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap getWSSchedeSpecificaSoap() throws javax.xml.rpc.ServiceException;

    public it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap getWSSchedeSpecificaSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}

/*
 * Defines the JAX-RPC service that yields MWSD_PortType stubs, either at its default address or at
 * an explicit URL.
 */
package it.milevo.app.redux.fideuram.client.rud;

import java.net.URL;

public interface MWSD_Service extends javax.xml.rpc.Service {
    public String getMWSDAddress();

    public it.milevo.app.redux.fideuram.client.rud.MWSD_PortType getMWSD() throws javax.xml.rpc.ServiceException;

    public it.milevo.app.redux.fideuram.client.rud.MWSD_PortType getMWSD(URL portAddress) throws javax.xml.rpc.ServiceException;
}

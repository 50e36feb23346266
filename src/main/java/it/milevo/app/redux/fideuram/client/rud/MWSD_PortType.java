/*
 * Declares the seven document operations of the remote service: insert, delete, search, update,
 * get, get by unique id and reprint. Each takes one request bean and returns its matching response
 * bean. Extending java.rmi.Remote and declaring RemoteException follows the JAX-RPC rules for
 * endpoint interfaces, so transport failures arrive as RemoteException and service-side faults as
 * BusinessLogicException. MWSDProxy implements it by forwarding to the stub, so a new operation
 * here also needs a forwarding method there.
 */
package it.milevo.app.redux.fideuram.client.rud;

/**
 * The stub behind this interface is obtained through MWSD_ServiceLocator, which MWSDProxy uses.
 */
public interface MWSD_PortType extends java.rmi.Remote {

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.InsertOutParams insertDocumento(it.milevo.app.redux.fideuram.client.rud.InsertInParams insertRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.DeleteOutParams deleteDocumento(it.milevo.app.redux.fideuram.client.rud.DeleteInParams deleteRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.SearchOutParams searchDocumento(it.milevo.app.redux.fideuram.client.rud.SearchInParams searchRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.UpdateOutParams updateDocumento(it.milevo.app.redux.fideuram.client.rud.UpdateInParams updateRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.GetOutParams getDocumento(it.milevo.app.redux.fideuram.client.rud.GetInParams getRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.GetByIdUnivocoOutParams getDocumentoByIdUnivoco(it.milevo.app.redux.fideuram.client.rud.GetByIdUnivocoInParams getByIdUnivocoRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;

    /**
     * @throws BusinessLogicException 
     */
    public it.milevo.app.redux.fideuram.client.rud.ReprintOutParams reprintDocumento(it.milevo.app.redux.fideuram.client.rud.ReprintInParams reprintPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException;
}

/*
 * Puts the Axis-generated MWSD stub behind the MWSD_PortType interface, so callers use a plain
 * object and can change the service address at runtime. Construction asks MWSD_ServiceLocator for
 * the port. It then either pushes a caller-given endpoint into the stub or reads the stub's
 * default address back into _endpoint. Each operation first repeats that setup while the port is
 * still null, then forwards the request unchanged, so results and RemoteException or
 * BusinessLogicException faults come straight from the stub.
 */
package it.milevo.app.redux.fideuram.client.rud;

public class MWSDProxy implements it.milevo.app.redux.fideuram.client.rud.MWSD_PortType {
  /**
   * Null until a caller supplies it or the setup below reads the stub's default address into it.
   */
  private String _endpoint = null;
  private it.milevo.app.redux.fideuram.client.rud.MWSD_PortType mWSD_PortType = null;
  
  public MWSDProxy() {
    _initMWSDProxy();
  }
  
  public MWSDProxy(String endpoint) {
    _endpoint = endpoint;
    _initMWSDProxy();
  }
  
  /**
   * If getMWSD throws ServiceException, it is caught here and mWSD_PortType stays null, so the
   * next call on this proxy runs the setup again.
   */
  private void _initMWSDProxy() {
    try {
      mWSD_PortType = (new it.milevo.app.redux.fideuram.client.rud.MWSD_ServiceLocator()).getMWSD();
      if (mWSD_PortType != null) {
        // A caller-given address overrides the stub's. Without one, the stub's address is copied
        // here so that getEndpoint reports the address actually in use.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)mWSD_PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)mWSD_PortType)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * When the port is still null, the value is only stored; the next setup then pushes it into the
   * stub, because _endpoint is no longer null.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (mWSD_PortType != null)
      ((javax.xml.rpc.Stub)mWSD_PortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Runs the setup lazily, so the returned port may still be null if the locator keeps failing.
   */
  public it.milevo.app.redux.fideuram.client.rud.MWSD_PortType getMWSD_PortType() {
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType;
  }
  
  /**
   * Every operation follows the same steps: set up the port if it is missing, then delegate the
   * call unchanged.
   */
  public it.milevo.app.redux.fideuram.client.rud.InsertOutParams insertDocumento(it.milevo.app.redux.fideuram.client.rud.InsertInParams insertRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.insertDocumento(insertRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.DeleteOutParams deleteDocumento(it.milevo.app.redux.fideuram.client.rud.DeleteInParams deleteRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.deleteDocumento(deleteRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.SearchOutParams searchDocumento(it.milevo.app.redux.fideuram.client.rud.SearchInParams searchRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.searchDocumento(searchRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.UpdateOutParams updateDocumento(it.milevo.app.redux.fideuram.client.rud.UpdateInParams updateRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.updateDocumento(updateRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.GetOutParams getDocumento(it.milevo.app.redux.fideuram.client.rud.GetInParams getRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.getDocumento(getRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.GetByIdUnivocoOutParams getDocumentoByIdUnivoco(it.milevo.app.redux.fideuram.client.rud.GetByIdUnivocoInParams getByIdUnivocoRequestPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.getDocumentoByIdUnivoco(getByIdUnivocoRequestPart);
  }
  
  public it.milevo.app.redux.fideuram.client.rud.ReprintOutParams reprintDocumento(it.milevo.app.redux.fideuram.client.rud.ReprintInParams reprintPart) throws java.rmi.RemoteException, it.milevo.app.redux.fideuram.client.rud.BusinessLogicException{
    if (mWSD_PortType == null)
      _initMWSDProxy();
    return mWSD_PortType.reprintDocumento(reprintPart);
  }
  
  
}

/*
 * Wraps a SOAP port for the WSSchedeSpecificaSoap operations, obtained from a
 * WSSchedeSpecificaLocator, and keeps the port's endpoint address in step with a local field.
 * getWSSchedeSpecificaSoap and each of the three remote operations first re-run initialisation
 * when no port is held. The operations then forward their arguments unchanged and return the
 * port's EsitoPDF. The _endpoint field and the stub's endpoint property are shared state, which
 * the constructors, the initialisation and setEndpoint keep aligned.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

public class WSSchedeSpecificaSoapProxy implements it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap {
  /**
   * Null until it is set by a constructor argument, by setEndpoint, or by a read back from the
   * stub during initialisation.
   */
  private String _endpoint = null;
  /**
   * Stays null when the locator throws ServiceException; the getter and all three forwarding
   * methods then retry initialisation before use.
   */
  private it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap wSSchedeSpecificaSoap = null;
  
  public WSSchedeSpecificaSoapProxy() {
    _initWSSchedeSpecificaSoapProxy();
  }
  
  public WSSchedeSpecificaSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initWSSchedeSpecificaSoapProxy();
  }
  
  /**
   * An endpoint already stored overrides the stub's address; with none stored, the stub's own
   * address is copied back so that getEndpoint reports it. A ServiceException is swallowed, which
   * leaves the port null.
   */
  private void _initWSSchedeSpecificaSoapProxy() {
    try {
      wSSchedeSpecificaSoap = (new it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaLocator()).getWSSchedeSpecificaSoap();
      if (wSSchedeSpecificaSoap != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)wSSchedeSpecificaSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)wSSchedeSpecificaSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * When no port exists yet, the address is only stored; the next initialisation pushes it onto
   * the stub because _endpoint is then non-null.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (wSSchedeSpecificaSoap != null)
      ((javax.xml.rpc.Stub)wSSchedeSpecificaSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public it.milevo.app.redux.fideuram.client.tempuri.WSSchedeSpecificaSoap getWSSchedeSpecificaSoap() {
    if (wSSchedeSpecificaSoap == null)
      _initWSSchedeSpecificaSoapProxy();
    return wSSchedeSpecificaSoap;
  }
  
  /**
   * Arguments pass through in the same order, and a RemoteException from the port propagates to
   * the caller.
   */
  public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF eseguiPDF(java.lang.String cfUtente, java.lang.String cognomeCliente, java.lang.String nomeCliente, java.lang.String codicePB, java.lang.String cognomePB, java.lang.String nomePB, java.lang.String numeroIscrizione, java.lang.String codiceDeposito, int codiceTitolo, java.lang.String applicazioneChiamante, boolean spazioFirmaRichiesto, boolean pdfProtetto) throws java.rmi.RemoteException{
    if (wSSchedeSpecificaSoap == null)
      _initWSSchedeSpecificaSoapProxy();
    return wSSchedeSpecificaSoap.eseguiPDF(cfUtente, cognomeCliente, nomeCliente, codicePB, cognomePB, nomePB, numeroIscrizione, codiceDeposito, codiceTitolo, applicazioneChiamante, spazioFirmaRichiesto, pdfProtetto);
  }
  
  public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF getSchedaSpecificaIWB(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo) throws java.rmi.RemoteException{
    if (wSSchedeSpecificaSoap == null)
      _initWSSchedeSpecificaSoapProxy();
    return wSSchedeSpecificaSoap.getSchedaSpecificaIWB(nomeUtente, codiceUtente, applicazioneChiamante, codiceTitolo, ISIN, PRIIPS, mercatoDiNegoziazione, tipoTitolo);
  }
  
  public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF getSchedaSpecificaIWBaData(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo, java.util.Calendar dataRiferimento) throws java.rmi.RemoteException{
    if (wSSchedeSpecificaSoap == null)
      _initWSSchedeSpecificaSoapProxy();
    return wSSchedeSpecificaSoap.getSchedaSpecificaIWBaData(nomeUtente, codiceUtente, applicazioneChiamante, codiceTitolo, ISIN, PRIIPS, mercatoDiNegoziazione, tipoTitolo, dataRiferimento);
  }
  
  
}

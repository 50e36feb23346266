/*
 * Declares the remote operations of a SOAP port; as a java.rmi.Remote interface, each operation
 * returns an EsitoPDF and may throw RemoteException.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

public interface WSSchedeSpecificaSoap extends java.rmi.Remote {
    /**
     * Takes user, client and PB identity fields, a deposit code and a numeric title code, plus
     * flags asking for a signature space and a protected PDF.
     */
    public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF eseguiPDF(java.lang.String cfUtente, java.lang.String cognomeCliente, java.lang.String nomeCliente, java.lang.String codicePB, java.lang.String cognomePB, java.lang.String nomePB, java.lang.String numeroIscrizione, java.lang.String codiceDeposito, int codiceTitolo, java.lang.String applicazioneChiamante, boolean spazioFirmaRichiesto, boolean pdfProtetto) throws java.rmi.RemoteException;
    public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF getSchedaSpecificaIWB(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo) throws java.rmi.RemoteException;
    /**
     * Takes the same arguments as getSchedaSpecificaIWB, with an added Calendar reference date.
     */
    public it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF getSchedaSpecificaIWBaData(java.lang.String nomeUtente, java.lang.String codiceUtente, java.lang.String applicazioneChiamante, int codiceTitolo, java.lang.String ISIN, java.lang.String PRIIPS, java.lang.String mercatoDiNegoziazione, java.lang.String tipoTitolo, java.util.Calendar dataRiferimento) throws java.rmi.RemoteException;
}

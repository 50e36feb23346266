/*
 * Defines the client-side contract for invoking a named method on a server component, identified
 * by its path, and getting back the method's result or an IWException. Callers can choose whether
 * the response is compressed, ask for a result delivered in blocks to a MultipartListener and
 * later release it with the returned request id, and subscribe to communication events. The same
 * proxy exposes the session cookie name and value it sends, running totals of bytes and calls, and
 * status objects for the requests still in progress.
 */
package it.milevo.net.app;

import it.milevo.util.IWException;

import java.util.Observer;

/**
 * Interfaccia per poter richiamare metodi remoti su ATG.<br/>
 * Le tante versioni del medoto {@link #callRemoteMethod(String, String) callRemoteMethod} sono sinonimi.
 */
public interface IWDynamoProxy
{

   /**
    * Chiama un metodo residente su ATG.
    * 
    * @param component Path del componente ATG su cui
    * invocare il metodo.
    * @param name Nome del metodo da invocare.
    * @param args Array degli argomenti da passare al metodo.
    * @return L'oggetto restituito dall'invocazione.
    * @exception IWException.class Errori di comunicazione e/o di tipo applicativo.
    */
   public Object callRemoteMethod(String component, String name, Object[] args)
      throws it.milevo.util.IWException;

   /**
    * Chiama un metodo residente su ATG (No parametri).
    *
    * @param component Path del componente ATG su cui
    * invocare il metodo.
    * @param name Nome del metodo da invocare.
    * @return L'oggetto restituito dall'invocazione.
    * @exception IWException.class Errori di comunicazione e/o di tipo applicativo.
    */
   public Object callRemoteMethod(String component, String name)
      throws it.milevo.util.IWException;

   /**
    * Versione che permette di scegliere se la risposta 
    * verrà o no compressa.<br> 
    * La compressione permette di ridurre la banda 
    * ma a volte peggiora le prestazioni (overhead) 
    * @param noZip Indica se la comunicazione deve 
    * essere compressa o no (@see callRemoteMethod)
    */
   public Object callRemoteMethod(String component, String name, Object[] args,boolean noZip)
      throws it.milevo.util.IWException;

   /**
    * Richiede ad ATG l'invio del risultato a blocchi.<br><br>
    * Usare sempre il metodo {@link #stopRemoteMethodMultipart(long) stopRemoteMethodMultipart} 
    * per terminare il download e disimpegnare le risorse dal server di ATG.</br>
    * @param ml Oggetto <code>MultipartListener</code> a cui verrà passato
    * il risultato diviso in blocchi.
    * @param component Path del componente ATG su cui
    * invocare il metodo.
    * @param name Nome del metodo da invocare.
    * @param args Array degli argomenti da passare al metodo.
    * @param noZip Indica se la comunicazione dei blocchi deve 
    * essere compressa o no (@see callRemoteMethodMultipart)
    * @return Id della richiesta.
    * @exception IWException.class Errori di comunicazione e/o di tipo applicativo.
    */
   public long callRemoteMethodMultipart(MultipartListener ml, String component, String name, Object[] args,int bufferSize,boolean noZip)
      throws it.milevo.util.IWException;

   /** 
    * @see IWDynamoProxy#callRemoteMethodMultipart(MultipartListener, String, String, Object[], int, boolean) callRemoteMethodMultipart
    * Con compressione.
    */
   public long callRemoteMethodMultipart(MultipartListener ml, String component, String name, Object[] args,int bufferSize) 
      throws it.milevo.util.IWException;

   /**
    * Richiede ad ATG l'invio del risultato a blocchi. 
    * @param ml Oggetto <code>MultipartListener</code> a cui verrà passato
    * il risultato diviso in blocchi.
    * @param component Path del componente ATG su cui
    * invocare il metodo.
    * @param name Nome del metodo da invocare.
    * @param args Array degli argomenti da passare al metodo.
    * @return Id della richiesta.
    * @exception IWException.class Errori di comunicazione e/o di tipo applicativo.
    */
   public long callRemoteMethodMultipart(MultipartListener ml, String component, String name, Object[] args)
      throws it.milevo.util.IWException;

   
   /**
    * Ferma il download di dati da ATG (Use this only to stop 
    * the data recovery after have called the {@link #callRemoteMethodMultipart(MultipartListener, String, String, Object[]) callRemoteMethodMultipart} method. ). 
    * Una volta terminato il "chiacchierierio", con ATG il protocollo prevede che sia richiesto l'invio di un
    * blocco vuoto (dimensione 0) di modo ceh il thread lato server di ATG possa terminare.<br/>
    * @param idRichiesta Id della richiesta da terminare (Restituito
    * dal metodo {@link #callRemoteMethodMultipart(MultipartListener, String, String, Object[]) callRemoteMethodMultipart}). 
    * @return true se è andato tutto ok.
    */
   public boolean stopRemoteMethodMultipart(long idRichiesta) throws IWException;

   
   /**
    * Registers an Observer for communication events; in IWDynamoProxyImpl every state change of a
    * call is delivered to it, with that call's CommStatusInfos passed as the notification
    * argument.
    */
   public void addCommEventListener(Observer observer);
   
   /**
    * Removes an Observer added with addCommEventListener, so it receives no further communication
    * events.
    */
   public void removeCommEventListener(Observer observer);
   
   /**
    * Numero di bytes trasferiti verso ATG.
    * @return totale bytes (in uscita verso il servlet di ATG)
    */
   public long getWrittenBytesCount();
   /**
    * Numero di bytes scaricati da ATG.
    * @return totale bytes (in entrata dal servlet di ATG)
    */ 
   public long getReadBytesCount();
      
   /**
    * Numero di bytes letti al netto della compressione. (@see getReadBytesCount)
    * @return totale bytes (in entrata dal servlet di ATG dopo decompressione)
    */
   public long getReadUncompressedBytesCount();
   
   /** Restituisce il numero di chiamate remote fatte */
   public long getRemoteMethodCallsCount();

   
   /**
    * Interface fields are implicitly final, so these two instances are fixed; because they are
    * created with new Integer rather than taken from the boxing cache, compare them with equals
    * rather than ==.
    */
   public static Integer SESSION_DEAD = new Integer(0); 
   /**
    * Distinct from SESSION_DEAD by value (1 against 0).
    */
   public static Integer SESSION_STARTED = new Integer(1);
   
   /**
    * @return Nome del cookie utilizzato per la gestione della sessione da ATG.
    */
   public String getSessionName();
   /**
    * @return Valore del cookie della sessione.
    */
   public String getSessionValue();
   /**
    * 
    * @return Array di oggetti <code>CommStatusInfos</code>, 
    * uno per ogni comunicazione in corso.
    */
   public CommStatusInfos[] getRunningCommStatusInfos();
   
   /**
    * @return Il numero di richieste in corso (esclude quelle concluse o interrotte)
    */
   public int getRunningCommRequestCount();
   
   /**
    * Nel caso in cui le chiamate siano fatte in protocollo HTTPS,
    * e sia abilitata una funzionalità di controllo dei socket, 
    * numero di socket aperti verso il server di ATG.
    * 
    * @return Numero delle socket aperte.
    */
   public long getOpenedScoketsCount();
}

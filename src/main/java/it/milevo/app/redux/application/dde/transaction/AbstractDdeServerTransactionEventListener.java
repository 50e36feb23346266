package it.milevo.app.redux.application.dde.transaction;

import com.neva.Coroutine;
import com.neva.DdeServer;
import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionEventListener;
import com.neva.DdeServerTransactionRejectedException;

import it.milevo.app.redux.application.dde.object.SimpleDDEObject;
import it.milevo.app.redux.application.dde.util.DDEUtil;
import it.milevo.util.logging.LoggingService;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the topic and item registry used by the DDE transaction handlers. topics lists topic
 * names; items maps each topic name to a map from item name to SimpleDDEObject. addTopic keeps
 * both in step, giving every topic added to the vector its own item map.
 */
public abstract class AbstractDdeServerTransactionEventListener implements DdeServerTransactionEventListener {

	/** The standard Windows clipboard format for text. */
	private int CF_TEXT = 1;
	/** Represents a data structure in Microsoft Excel. */
	private int xltablefmt = DdeServer.ddeRegisterClipboardFormat("XlTable");

	/**
	 * I topics sono memorizzati in un Vector
	 */
	protected Vector topics = new Vector();

	/**
	 * Gli items di ogni topic vengono memorizzati in un HasMap. Tale hashmap ha come chiavi i nomi dei topic e come
	 * valori delle seconde hashmap.Le seconde hashmap hanno come chiavi i nomi degli items e come valori i SimpleDDEObject
	 * che rappresentano gli items e che contengono anche i valori relativi agli items stessi.
	 */
	protected HashMap items = new HashMap();

	/** Service name */
	protected String serviceName;

	protected HashMap OSItems = new HashMap();

	/**
	 * utilizzato per indicare che non e' necessario fare il controllo relativamente ad ogni singolo item. Nel caso in
	 * cui ci sia *
	 */
	protected boolean noItemsControl = false;

	/**
	 * This flag indicates if any client message came from the client to the server has to be taken
	 */
	protected boolean stopMessageClientToServer = false;

	/**
	 * This flag indicates if all the messages received come from the client .
	 */
	public boolean isStopMessageClientToServer() {
		return stopMessageClientToServer;
	}

	/**
	 * This flag indicates if all the messages received come from the client .
	 */
	public void setStopMessageClientToServer(boolean value) {
		stopMessageClientToServer = value;
	}

	/**
	 * This flag indicates if any client message came from the server to the client has to be taken
	 */
	protected boolean stopMessageServerToClient = false;

	/**
	 * This flag indicates if all the messages received comre from the server .
	 */
	public boolean isStopMessageServerToClient() {
		return stopMessageServerToClient;
	}

	/**
	 * This flag indicates if all the messages received comre from the server .
	 */
	public void setStopMessageServerToClient(boolean value) {
		stopMessageServerToClient = value;
	}

	/**
	 * utilizzato per indicare che non e' necessario fare il controllo relativamente ad ogni singolo item. Nel caso in
	 * cui ci sia * nelle subscribe
	 */
	public boolean isNoItemsControl() {
		return noItemsControl;
	}

	/**
	 * utilizzato per indicare che non e' necessario fare il controllo relativamente ad ogni singolo item. Nel caso in
	 * cui ci sia * nelle subscribe
	 */
	public void setNoItemsControl(boolean value) {
		noItemsControl = value;
	}

	/**
	 * Restituisce il nome del servizio
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Setta il nome del servizio
	 */
	public void setServiceName(String IN_serviceName) {
		serviceName = IN_serviceName;
	}

	/**
	 * Restituisce il vector dei topic, in modo che risultino di sola lettura
	 */
	public Vector getCopyOfTopics() {
		return (Vector) topics.clone();
	}

	/**
	 * Restituisce l'hashmap degli item, in modo che risulti di sola lettura
	 */
	public HashMap getCopyOfItems() {
		// Only the outer map is new; the per-topic maps and their SimpleDDEObject values are still
		// shared with this listener.
		return (HashMap) items.clone();
	}

	/**
	 * Costruttore
	 */
	protected AbstractDdeServerTransactionEventListener(Vector IN_topics, HashMap IN_items) {

		// The given vector and map are kept by reference, so the caller and this listener see each
		// other's changes.
		items = IN_items;
		topics = IN_topics;
	}

	/**
	 * Costruttore
	 */
	protected AbstractDdeServerTransactionEventListener() {
	}

	/**
	 * Il client DDE chiede notifiche periodiche di aggiornamento. Il metodo setta i dati richiesti dal client per un
	 * particolare item di un particolare topic.
	 */
	public void onAdvReq(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onAdvReq - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
		// While stopMessageServerToClient is set, the client gets no data for this request.
		if (isStopMessageServerToClient())
			return;

		// Topic and item are upper-cased before lookup, but existsTopic compares exactly and
		// addTopic, addItem and insertNewData store names as given, so an entry is found here only
		// if it was stored in upper case.
		String item = event.getItem().toUpperCase();

		if (existsTopic(event.getTopic().toUpperCase()) && existsItem(event.getTopic().toUpperCase(), item)
				&& ((HashMap) items.get(event.getTopic().toUpperCase())).get(item) != null) {
			// An XlTable request gets the value wrapped by buildXLTable; CF_TEXT and every other
			// format get the value as plain text bytes.
			if (event.getFormat() == xltablefmt) {
				event.setRequestedData(buildXLTable(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase())).get(item))
						.getValue()));
			} else if (event.getFormat() == CF_TEXT) {
				event.setRequestedData(Coroutine.StringToByteArray(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase()))
						.get(item)).getValue()));
			} else {
				event.setRequestedData(Coroutine.StringToByteArray(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase()))
						.get(item)).getValue()));
			}
		} else {
			// Unlike onRequest, an unknown topic or item is logged as a warning; in both cases no
			// data is set.
			internalLogWarning("onAdvReq Service " + serviceName + "- Topic " + event.getTopic() + " or item " + event.getItem()
					+ " not subscribed");
		}
	}

	/**
	 * Registra l'eccezione relativa ad un topic o ad un item.
	 */
	public void onException(DdeServerTransactionEvent event) {
		internalLogError("onException - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem()
				+ " - Exception " + DDEUtil.getStack(event.getLastException()));
	}

	/**
	 * Il metodo e ' utilizzato quando non e' necessario ritornare alcun dato al client. Il client in questo caso
	 * esegue un comando DDE.
	 */
	public void onExecute(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onExecute - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
	}

	/**
	 * Notifica il server che un particolare topic deve contenere nuovi dati.
	 */
	public void onPoke(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onPoke - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
	}

	/**
	 * Il client chiede una notifica di aggiornamento, i dati vengono aggiornati tutte le volte che il client richiede
	 * un aggiornamento dei dati. I dati vengono aggiornati per un particolare topic.
	 */
	public void onRequest(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onRequest - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
		if (isStopMessageServerToClient())
			return;
		String item = event.getItem().toUpperCase();

		if (existsTopic(event.getTopic().toUpperCase())
				&& existsItem(event.getTopic().toUpperCase(), event.getItem().toUpperCase())
				&& ((HashMap) items.get(event.getTopic().toUpperCase())).get(item) != null) {
			if (event.getFormat() == xltablefmt) {
				event.setRequestedData(buildXLTable(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase())).get(item))
						.getValue()));
			} else if (event.getFormat() == CF_TEXT) {
				event.setRequestedData(Coroutine.StringToByteArray(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase()))
						.get(item)).getValue()));
			} else {
				event.setRequestedData(Coroutine.StringToByteArray(((SimpleDDEObject) ((HashMap) items.get(event.getTopic().toUpperCase()))
						.get(item)).getValue()));
			}
		}
	}

	/**
	 * Determina se un determinato item della corrispondente hashmap e' gia' presente
	 */
	public boolean existsItem(String IN_topic, String IN_item) {
		// A topic missing from items, or mapped to null, has no items.
		if ((HashMap) items.get(IN_topic) == null)
			return false;

		// With noItemsControl on, a "*" entry in the topic matches any item name.
		if (isNoItemsControl() && ((HashMap) items.get(IN_topic)).containsKey("*"))
			return true;

		if (((HashMap) items.get(IN_topic)).containsKey(IN_item))
			return true;
		else
			return false;
	}

	/**
	 * Determina se un determinato topic e' gia' presente nel vector
	 */
	public boolean existsTopic(String IN_topic) {
		for (int x = 0; x < topics.size(); x++) {
			// Linear scan with an exact, case-sensitive match.
			if (((String) topics.elementAt(x)).equals(IN_topic))
				return true;
		}
		return false;
	}

	/**
	 * Inserisce un nuovo elemento in topics
	 */
	public void addTopic(String IN_topic) {
		String idm = "AbstractDdeServerTransactionEventListener - ";

		// An existing topic is left untouched, so its item map is never replaced.
		if (!existsTopic(IN_topic)) {
			topics.addElement(IN_topic);
			items.put(IN_topic, new HashMap());
		}
	}

	/**
	 * Inserisce un nuovo elemento in items
	 */
	public void addItem(String IN_topic, String IN_item) {
		// Creates the topic first, so in the usual case the item map is already present below.
		addTopic(IN_topic);

		// If noItemsControl is on and the topic holds "*", existsItem is already true and nothing
		// is added.
		if (!existsItem(IN_topic, IN_item)) {
			HashMap d = (HashMap) items.get(IN_topic);
			if (d == null) { // Caso in cui il topic esiste ma gli corrisponda un valore nullo
				HashMap tmp = new HashMap();
				tmp.put(IN_item, new SimpleDDEObject(IN_item));
				items.put(IN_topic, tmp);
			} else if (d.get(IN_item) == null) {
				d.put(IN_item, new SimpleDDEObject(IN_item));
			}
		}
	}

	/**
	 * create a XL Table
	 */
	protected byte[] buildXLTable(String s) {
		// Layout for a string of n characters: six 16-bit words from offset 0 to 11, one length
		// byte at offset 12, then the text from offset 13. For "ABC" the array is 16 bytes, with 4
		// at offset 10, 3 at offset 12 and the text at offsets 13 to 15.
		byte[] arr = new byte[13 + s.length()];
		Coroutine.setWORDAtOffset(arr, 16, 0); /* size of the structure we're returning */
		Coroutine.setWORDAtOffset(arr, 4, 2); /* xlTypeString cell */
		Coroutine.setWORDAtOffset(arr, 1, 4); /* 1 row */
		Coroutine.setWORDAtOffset(arr, 1, 6); /* 1 column */
		Coroutine.setWORDAtOffset(arr, 2, 8); /* first two characters of string */
		Coroutine.setWORDAtOffset(arr, 1 + s.length(), 10); /* length of string (+ 1 for terminator) */
		Coroutine.setBYTEAtOffset(arr, s.length(), 12); /* string */
		System.arraycopy(s.getBytes(), 0, arr, 13, s.length());
		return arr;
	}

	/**
	 * Il metodo e' richiamato via java per inserire un nuovo dato su un item di un topic
	 */
	public boolean insertNewData(String IN_topic, String IN_item, String IN_data) {

		// Returns false when the topic or item is unknown. Names are not upper-cased here, so they
		// must match the stored form exactly.
		if (existsItem(IN_topic, IN_item) && ((HashMap) items.get(IN_topic)).get(IN_item) != null) {
			((SimpleDDEObject) ((HashMap) items.get(IN_topic)).get(IN_item)).setValue(IN_data);
			return true;
		}
		return false;
	}

	/**
	 * Permette di effettuare dei controllo sull'item prima di effettuare un controllo in una structure dati se
	 * contiene o meno l'item.
	 */
	public abstract String checkItem(String IN_item);

	/**
	 * Date un determinato item, ritorna l'item da utilizzare all'interno del topic.
	 */
	public abstract String findItem(String IN_item);

	/**
	 * se true il debug viene immagazzinato dal logging.
	 */
	protected boolean loggingDebug = false;

	/**
	 * se true l'errore viene immagazzinato dal logging.
	 */
	protected boolean loggingError = true;

	/**
	 * se true il warning viene immagazzinato dal logging.
	 */
	protected boolean loggingWarning = true;

	/**
	 * se true il warning viene immagazzinato dal logging. se false il warning non e' immagazzinato dal logging
	 */
	public boolean isLoggingWarning() {
		return loggingWarning;
	}

	/**
	 * se true il warning viene immagazzinato dal logging.
	 */
	public void setLoggingWarning(boolean value) {
		loggingWarning = value;
	}

	/**
	 * se true il Debug viene immagazzinato dal logging.
	 */
	public boolean isLoggingDebug() {
		return loggingDebug;
	}

	/**
	 * se true il Debug viene immagazzinato dal logging.
	 */
	public void setLoggingDebug(boolean value) {
		loggingDebug = value;
	}

	/**
	 * se true l'errore viene immagazzinato dal logging.
	 */
	public boolean isLoggingError() {
		return loggingError;
	}

	/**
	 * se true l'errore viene immagazzinato dal logging.
	 */
	public void setLoggingError(boolean value) {
		loggingError = value;
	}

	/**
	 * Setta i messaggi di debug provenienti dall'oggetto.
	 */
	public void internalLogDebug(String IN_value) {
		// A message is written only when both this listener's flag and the default logger allow
		// that level. Here debug is off by default, while errors and warnings are on.
		if (isLoggingDebug()) {
			if (LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this, IN_value);
		}
	}

	/**
	 * Setta i messaggi di errore provenienti dall'oggetto.
	 */
	public void internalLogError(String IN_value) {
		if (isLoggingError()) {
			if (LoggingService.getDefaultLogger().isLoggingError())
				LoggingService.getDefaultLogger().logError(this, IN_value);
		}
	}

	/**
	 * Setta i messaggi di warning provenienti dall'oggetto.
	 */
	public void internalLogWarning(String IN_value) {
		if (isLoggingWarning()) {
			if (LoggingService.getDefaultLogger().isLoggingWarning())
				LoggingService.getDefaultLogger().logWarning(this, IN_value);
		}
	}

	/**
	 * Il client chiede notifiche periodiche di aggiornamento (advise start). Il client chiede il dato tutte le volte
	 * che vuole.
	 */
	public abstract void onAdvStart(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	/**
	 * Il client stoppa la notifica di aggiornamento dei dati.
	 */
	public abstract void onAdvStop(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	/**
	 * Gestisce la rimozione del topic. Fa in modo di rilasciare eventuali risorse utilizzate dal server senza
	 * interrompere la comunicazione.
	 */
	public abstract void removeTopic(String IN_topic);

	/**
	 * Gestisce la rimozione dell' item.
	 */
	public abstract void removeItem(String IN_topic, String IN_item);

	/**
	 * Il client chiede la subscribe per uno specifico topic.
	 */
	protected abstract void subscribeTopic(String IN_topic);

	/**
	 * Il client chiede la subscribe per uno specifico item.
	 */
	protected abstract void subscribeItem(String IN_topic, String IN_item);

	/**
	 * Il client chiede la unsubscribe per uno specifico topic.
	 */
	protected abstract void unsubscribeTopic(String IN_topic);

	/**
	 * Il client chiede la unsubscribe per uno specifico item.
	 */
	protected abstract void unsubscribeItem(String IN_topic, String IN_item);

	/**
	 * Effettua la unsubscribe per tutti i topic e tutti gli item.
	 */
	public abstract void unsubscribeAllItems();

}

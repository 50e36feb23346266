package it.milevo.app.redux.application.dde.transaction;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class that manages the general actions that interact with the server.
 */
public class ReduxDdeServerTransactionEventListener extends StackDdeServerTransactionEventListener {

	/**
	 * Associa ogni item convertito (id + delimitatore + campo) all'item
	 * originale in formato simbolico; e' utilizzata dal metodo findItem.
	 * 
	 * Quando viene invocato il metodo checkItem l'hashtable viene aggiornata.
	 */
	private Hashtable idItemToSymItem = new Hashtable();

	/**
	 * Reference to the ReduxDDEServer component.
	 */
	protected ReduxDDEServer server;

	/**
	 * Set the reference to the ReduxDDEServer component.
	 */
	public void setReduxDDEServer(ReduxDDEServer IN_server) {
		server = IN_server;
	}

	/**
	 * Key for reading the number of key's subscriptions. Se tale valore e' <0
	 * o non esiste viene mantenuto il valore predefinito.
	 */
	protected final String MAXNUMSUBSCRIBEKEY = "redux.MAXNUMSUBSCRIBEKEY";

	/****
	 * Numero massimo di chiavi sottoscrivibili.
	 */
	protected int maxNumSubscribeKeyValue = 1000000;

	/**
	 * Rappresenta le chiavi sottoscritte. In pratica e' un vettore contente
	 * delle parti di chiavi che connotano la chiave totale' secondo lo schema
	 * KEY'_field
	 */
	protected Vector vctSubscribeKey = new Vector();

	/**
	 * Costruttore
	 */
	public ReduxDdeServerTransactionEventListener(ReduxDDEServer IN_server) {
		setReduxDDEServer(IN_server);
		getMaxNumSubscribeKey();
	}

	/**
	 * Costruttore
	 */
	public ReduxDdeServerTransactionEventListener() {
		// server stays null with this constructor. setReduxDDEServer must be called before
		// subscribeItem, unsubscribeItem, checkItem, addItem or unsubscribeAllItems, since they
		// all use it.
		getMaxNumSubscribeKey();
	}

	/**
	 * Costruttore
	 */
	public ReduxDdeServerTransactionEventListener(Vector IN_topics, HashMap IN_items) {
		super(IN_topics, IN_items);
		getMaxNumSubscribeKey();
	}

	/**
	 * Costruttore
	 */
	public ReduxDdeServerTransactionEventListener(Vector IN_topics, HashMap IN_items, ReduxDDEServer IN_server) {
		super(IN_topics, IN_items);
		setReduxDDEServer(IN_server);
		getMaxNumSubscribeKey();
	}

	/**
	 * Recupera il numero massimo di chiavi sulle quali e' possibile fare la
	 * subscribe
	 */
	protected void getMaxNumSubscribeKey() {
		// Read once, when the listener is built, so later changes to the property have no effect.
		// A negative value is ignored and a non-numeric one is logged; both keep the default. Zero
		// is accepted, and then only id/topic keys already recorded can get new items.
		try {
			String property = System.getProperty(MAXNUMSUBSCRIBEKEY);
			if (property != null) {
				int maxNum = Integer.parseInt(property);
				if (maxNum >= 0)
					maxNumSubscribeKeyValue = Integer.parseInt(property);
			}
		} catch (Exception ex) {
			internalLogError("StackDdeServerTransactionListener.getMaxNumItem - " + ReduxDDEUtil.getStack(ex));
		}
	}

	/**
	 * Chiamato per effettuare la subscribe relativamente ad un topic.
	 */
	protected void subscribeTopic(String IN_topic) {
		internalLogDebug("ReduxDDEServer.subscribeTopic - topic " + IN_topic);
	}

	/**
	 * Chiamato per effettuare la unsubscribe relativamente ad un topic.
	 */
	protected void unsubscribeTopic(String IN_topic) {
		internalLogDebug("ReduxDDEServer.unsubscribeTopic - topic " + IN_topic);
	}

	/**
	 * Permette la subscribe su un particolare item.
	 * 
	 * Il metodo si occupa di mettere la sola parte statica dell'id nella
	 * struttura dati (sia come chiave che come elemento del vector).
	 */
	protected void subscribeItem(String IN_topic, String IN_item) {
		String idm = "ReduxDdeServerTransactionEventListener.subscribeItem - ";

		// Controllo se, per caso, non occorre modificare l'IN_item.
		IN_item = checkItem(IN_item);

		try {

			if (server.getDataStore() != null && server.getDataStore().getDataTable(IN_topic) != null) {

				// The item must contain the delimiter. With <d> as the delimiter, item "ID<d>BID"
				// in topic "T" gives key "T<d>ID" and adds "BID" to that key's field set. Without
				// a delimiter the substring call throws, and the catch below only logs it.
				String id = IN_item.substring(0, IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()));
				// The lookup and insert run under the server's subscribe lock, so two threads
				// cannot both create a set for the same key; the queue is woken after the lock is
				// released.
				String key = IN_topic + ReduxDDEUtil.getReduxDelimitatorItem() + id;

				// Sincronizzo la struttura dati per evitare posible accessi
				// concorrenti da parte di piu' thread
				synchronized (server.getSyncSubscribeObject()) {

					// Inserisco l'item solo se non c'e' alcuna
					// chiave esistente.
					if (server.getInTableForSubscribe(key) == null) {
						HashSet hs = new HashSet();
						// The +1 skips exactly one character, so the delimiter is taken to be one
						// character long.
						hs.add(IN_item.substring(IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1));
						server.putInTableForSubscribe(key, hs);

						// Inserisco l'id nel vettore delle chiavi sottoscritte
						// nel caso non esista.
						String subscribeKey = id + "_" + IN_topic;
						// vctSubscribeKey uses the id_topic shape, for example "ID_T", unlike the
						// "T<d>ID" key of the server table. addItem and unsubscribeItem build the
						// same id_topic shape.
						if (!vctSubscribeKey.contains(subscribeKey))
							vctSubscribeKey.addElement(subscribeKey);

						// Debug del contenuto dell'id
						internalLogDebug(idm + " key " + key + " - hashset dopo l'inserimento " + hs);
					}
					// Se l'oggetto esiste, cerco di inserire
					// l'item.
					else {
						HashSet hs = (HashSet) server.getInTableForSubscribe(key);
						hs.add(IN_item.substring(IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1));

						// Debug del contenuto dell'id
						internalLogDebug(idm + " key " + key + " - hashset dopo l'inserimento " + hs);
					}
				}

				// sveglio la subscribe.
				server.wakeUpSubscribeQueue();

			} else {
				internalLogError(idm + "datastore nullo o datatable per il topic " + IN_topic + " nullo");
			}

		} catch (IndexOutOfBoundsException ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
		} catch (Exception ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
		}
	}

	/**
	 * Permette la unsubscribe su un particolare item.
	 * 
	 * E' necessario prendere solo la parte statica dell'ID attuale per l'item.
	 */
	protected void unsubscribeItem(String IN_topic, String IN_item) {
		String idm = "ReduxDdeServerTransactionEventListener.unsubscribeItem - ";

		// Controllo se, per caso, non occorre modificare l'IN_item.
		IN_item = checkItem(IN_item);

		try {

			if (server.getDataStore() != null && server.getDataStore().getDataTable(IN_topic) != null) {

				String key = IN_topic + ReduxDDEUtil.getReduxDelimitatorItem()
						+ IN_item.substring(0, IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()));

				// The server-side unsubscribe is queued only when no item of the topic still
				// shares the id prefix. The item being dropped must already be gone from items, or
				// it matches itself and nothing is queued.
				if (!existsOtherPartialKey(IN_topic, IN_item)) {
					//Inserisco la chiave nella struttura dati solo se non c'
					// e' n'e' già una identico
					synchronized (server.getSyncUnsubscribeObject()) {
						// A key that is already pending is not queued twice; the empty string is
						// only a marker value. The id_topic entry leaves vctSubscribeKey only at
						// this point.
						if (server.getInTableForUnsubscribe(key) == null) {
							server.putInTableForUnsubscribe(key, "");

							// Elimino l'id dal vettore delle chiavi sottoscritte.
							String subscribeKey = IN_item.substring(0, IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem())) + "_" + IN_topic;
							vctSubscribeKey.remove(subscribeKey);

							//Debug del contenuto dell'id
							internalLogDebug(idm + " key " + key + " - HashMap dopo l'inserimento " + server.getImgTableForUnsubscribe());

							// Sveglio la coda di unsubscribe.
							server.wakeUpUnsubscribeQueue();
						}
					}
				} else
					internalLogDebug(idm + "Esistono ancora dei valori per la chiave " + key + ". Non e' necessaria alcuna unsubscribe.");

			} else {
				internalLogError(idm + "datastore nullo o datatable per il topic " + IN_topic + " nullo");
			}
		} catch (IndexOutOfBoundsException ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
		} catch (Exception ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
		}
	}

	/**
	 * Effettua l'unsubscribe di tutti gli items.
	 * 
	 * In pratica non interrompe la connessione al canale ma effettua una
	 * unsubscribe di tutti gli items. Il server e' quindi sempre in ascolto da
	 * parte del client per future connessioni.
	 */
	public void unsubscribeAllItems() {
		String idm = "ReduxDdeServerTransactionEventListener.unsubscribeAll - ";

		// Client-to-server messages are held off while the data tables are unsubscribed and the
		// local state is cleared. The topic names themselves stay in the vector.
		try {
			// Bisonga blocccare la comunicazione tra client e server fino a
			// quando la unsubscribe non e' avvenuta in moda corretto.
			setStopMessageClientToServer(true);

			int x = 0;

			// Each topic's data table drops this server as a subscriber; topics without a table
			// are skipped.
			while (x < topics.size()) {
				String currentTopic = (String) topics.elementAt(x++);
				// Inibisco l'aggiornamento dei dati.
				if (server.getDataStore().getDataTable(currentTopic) != null) {
					// Effettuo la unsubscribe per quel topic.
					server.getDataStore().getDataTable(currentTopic).unsubscribe(server);
				}
			}

			// Rimuovo tutti gli items precedenti dal vector.
			clearAllItems();
			// Resetto il contenitore delle chiavi sottoscritte.
			vctSubscribeKey.clear();

			setStopMessageClientToServer(false);

		} catch (Exception ex) {
			internalLogError(idm + ReduxDDEUtil.getStack(ex));
			setStopMessageClientToServer(false);
		}
	}

	/**
	 * Date un determinato item, verifica se nel topic esiste un item che
	 * inizia con la stessa parte di chiave (fino all'ultimo delimitatore).
	 * 
	 * @param IN_key
	 *            : chiave da verificare/
	 * @return boolean : vero se esiste un item con la stessa parte di chiave.
	 */
	public boolean existsOtherPartialKey(String IN_topic, String IN_key) {
		String idm = "ReduxDdeServerTransactionEventListener.existsOtherPartialKey - ";

		//Se la keyValues e' null, lancio un'errore e ritorn true.
		if (IN_key == null) {
			// A null key answers true, so the caller queues no unsubscribe.
			internalLogError(idm + "Input keyValues Object[] parameter is null");
			return true;
		}

		// Recupero la parte della chiave fino all'ultimo delimitatore incluso
		String correctKey = IN_key.substring(0, IN_key.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1);

		// The prefix keeps the trailing delimiter, so for "12<d>BID" only items starting with
		// "12<d>" count and "123<d>BID" does not. A key without a delimiter gives an empty prefix,
		// which matches every item of the topic.
		Iterator keys = null;

		Object obj = items.get(IN_topic);

		if (obj == null) {
			internalLogDebug("Non esiste alcun topic per il valore " + IN_topic);
			return false;
		} else
			keys = ((HashMap) obj).keySet().iterator();

		while (keys.hasNext()) {
			if (((String) keys.next()).startsWith(correctKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Imposta il valore ad un particolare item di un particolare topic una
	 * volta che il client effettua una richiesta.
	 */
	public void refreshItemValue(String IN_topic, String IN_item) {
		server.setData(IN_topic, IN_item);
	}

	/**
	 * Inserisce un nuovo item per un particolare topic.
	 * 
	 * Controlla in prima istanza se i dati passati fanno parte del limite
	 * massimo di chiavi che possono essere create.
	 */
	public void addItem(String IN_topic, String IN_item) {
		// Recupero la parte statica dell'id attuale
		String id = IN_item.substring(0, IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()));
		// A symbolic id is converted the same way as in checkItem, so the key matches the id_topic
		// entry written by subscribeItem.
		if (id.startsWith(ReduxDDEUtil.getReduxDelimitatorItem()))
			id = server.getIdFromSymbol(id.substring(1));

		String key = id + "_" + IN_topic;

		// The limit counts distinct id_topic keys, not items, and keys enter the vector only in
		// subscribeItem. With a limit of 2 and keys A_T and B_T recorded, a new field of A is
		// still added, but an item for C is dropped without notice.
		if (vctSubscribeKey.contains(key))
			super.addItem(IN_topic, IN_item);
		else if (vctSubscribeKey.size() < maxNumSubscribeKeyValue)
			super.addItem(IN_topic, IN_item);
	}

	/**
	 * Date un determinato item, verifica se questo inizia con il delimitatore
	 * degli item e in tal caso converte il simbolo nel corrispondente id.
	 */
	public String checkItem(String IN_item) {
		String item = IN_item;

		// Only items starting with the delimiter are converted. In "<d>SYM<d>BID", "SYM" is turned
		// into an id by the server, giving "ID<d>BID", and the pair is stored for findItem. Other
		// items, and null, come back unchanged.
		if (IN_item != null && IN_item.startsWith(ReduxDDEUtil.getReduxDelimitatorItem())) {
			String id = IN_item.substring(0, IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()));
			id = server.getIdFromSymbol(id.substring(1));
			item = id + ReduxDDEUtil.getReduxDelimitatorItem() + IN_item.substring(IN_item.lastIndexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1);
			idItemToSymItem.put(item, IN_item);
		}

		return item;
	}

	/**
	 * Date un determinato item, ritorna l'item da utilizzare all'interno del topic.
	 */
	public String findItem(String IN_item) {
		// Returns null for any item that checkItem did not convert.
		return (String) idItemToSymItem.get(IN_item);
	}

}

package it.milevo.app.redux.application.dde.transaction;

import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionRejectedException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class that manages the general actions that interact with the server.
 */
public class GeneralDdeServerTransactionEventListener extends AbstractDdeServerTransactionEventListener {

	/**
	 * Costruttore
	 */
	public GeneralDdeServerTransactionEventListener(Vector IN_topics, HashMap IN_items) {
		super(IN_topics, IN_items);
	}

	/**
	 * Costruttore
	 */
	public GeneralDdeServerTransactionEventListener() {
		super();
	}

	/**
	 * Il client DDE chiede notifiche periodiche di aggiornamento. Il metodo registra solo la richiesta.
	 */
	public void onAdvStart(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onExecute - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
	}

	/**
	 * Il client stoppa la notifica di aggiornamento dei dati.
	 */
	public void onAdvStop(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
		internalLogDebug("onAdvStop - service " + serviceName + "- topic " + event.getTopic() + " - item " + event.getItem());
	}

	/**
	 * Gestisce la rimozione del topic. Fa in modo di rilasciare eventuali risorse utilizzate dal server senza
	 * interrompere la comunicazione.
	 */
	public void removeTopic(String IN_topic) {
		// The topic is removed from the vector and from items separately. A miss in either is only
		// logged at debug level, and the other removal still happens.
		String idm = "GeneralDdeServerTransactionEventListener - ";
		// Tolgo il topic dalle strutture dati del server
		if (!topics.removeElement(IN_topic))
			internalLogDebug(idm + "Topic " + IN_topic + " not subscribed - impossible to remove in topic Vector");

		if (items.remove(IN_topic) == null)
			internalLogDebug(idm + "Topic " + IN_topic + " not subscribed - impossible to remove in items HashMap");
	}

	/**
	 * Gestisce la rimozione dell' item.
	 */
	public void removeItem(String IN_topic, String IN_item) {
		String idm = "GeneralDdeServerTransactionEventListener.removeItem - ";

		// When existsItem is true only through a "*" wildcard, the named key is absent and the
		// remove changes nothing.
		if (existsItem(IN_topic, IN_item))
			((HashMap) items.get(IN_topic)).remove(IN_item);
		else
			internalLogDebug(idm + "Item " + IN_item + " for Topic " + IN_topic + " not subscribed ");
	}

	/**
	 * Il client chiede la subscribe per uno specifico topic.
	 */
	public void subscribeTopic(String IN_topic) {
		// Subscribing and unsubscribing here only change the local topic and item registry.
		addTopic(IN_topic);
	}

	/**
	 * Il client chiede la unsubscribe per uno specifico topic.
	 */
	public void unsubscribeTopic(String IN_topic) {
		removeTopic(IN_topic);
	}

	/**
	 * Il client chiede la unsubscribe per uno specifico item.
	 */
	public void unsubscribeItem(String IN_topic, String IN_item) {
		removeItem(IN_topic, IN_item);
	}

	/**
	 * Il client chiede la subscribe per uno specifico item.
	 */
	public void subscribeItem(String IN_topic, String IN_item) {
		addItem(IN_topic, IN_item);
	}

	/**
	 * Non effettua alcuna operazione.
	 */
	public void unsubscribeAllItems() {
	}

	/**
	 * Date un determinato item, restituisce l'item. Ovviamente tale item e' quello passato.
	 */
	public String checkItem(String IN_item) {
		// Items are used unchanged, and findItem always returns null, so no item maps back to
		// another name.
		return IN_item;
	}

	/**
	 * Date un determinato item, non restituisce l'item. In tal caso non viene restituito alcun valore.
	 */
	public String findItem(String IN_item) {
		return null;
	}
}

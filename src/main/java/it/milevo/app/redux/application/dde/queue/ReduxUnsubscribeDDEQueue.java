/*
 * Worker loop that carries out pending unsubscriptions, following the same wait, pause and
 * per-topic steps as the subscribe queue. Here the emptiness check runs while holding the alarm
 * lock. Pending keys are read from a snapshot array, and each entry is removed from the server
 * table as soon as it has been handled, before the single multipleUnsubscribe call per topic. A
 * failed batch is logged and is not retried.
 */
package it.milevo.app.redux.application.dde.queue;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.app.redux.application.handler.DataTableHandler;
import it.milevo.util.IWException;

import java.util.SortedMap;
import java.util.Vector;

public class ReduxUnsubscribeDDEQueue extends ReduxDDEQueue {

	public ReduxUnsubscribeDDEQueue(ReduxDDEServer IN_server, ReduxDDEAlarm IN_alarm) {
		super(IN_server, IN_alarm);
	}

	@Override
	public void run() {
		String idm = "ReduxUnubscribeDDEQueue.run - ";
		String currentTopic;

		internalLogDebug(idm + " Entering while(fired)");
		while (fired) {
			//thread unsubscribe in attesa
			try {
				// A pass waits here only while no entries are pending, so a notify on the alarm
				// is needed only to wake an idle queue. wakeUp() on this object only shortens the pause below.
				synchronized (alarm) {
					if (server.isEmptyTableForUnsubscribe()) {
						internalLogDebug(idm + "Thread unsubscribeQueue in wait fisso sull'oggetto di Allarme");
						alarm.wait();
					}
				}
				synchronized (this) {
					internalLogDebug(idm + "Thread unsubscribeQueue in wait di " + sleepTime + " su se stesso");
					wait(sleepTime);
					if (server.isEmptyTableForUnsubscribe()) {
						internalLogDebug(idm + " Table of Unsubscribe empty. Nothing to do");
						continue;
					}
				}
				//creo una copia dei dati dei topics
				Vector tmpTopics = server.getCopyOfTopics();
				int x;
				DataTableHandler handler;
				synchronized (server.getSyncUnsubscribeObject()) {
					for (x = 0; x < tmpTopics.size(); x++) {
						// The array is sized to the pending count across all topics, so the slots
						// past this topic's entries stay null.
						Object[][] mKeyValues = new Object[server.getSizeTableForUnsubscribe()][];
						int cont = 0;
						currentTopic = (String) tmpTopics.elementAt(x);
						handler = server.getTopicHandler(currentTopic);
						if (handler != null) {
							handler.unSubscribeAll(server);
                                                        
							// On the handler path, only the topic's "?ALL" entry is removed.
							server.removeInTableForUnsubscribe(currentTopic + "?ALL");
						} else {
							SortedMap sm = server.getSubMapTableForUnsubscribe(currentTopic, currentTopic + ReduxDDEUtil.getReduxLastStringForSubMap());
							if (sm != null && !sm.isEmpty()) {
								internalLogDebug(idm + " elementi da desottoscrivere " + sm);
								// Keys are copied to an array first, so the
								// removeInTableForUnsubscribe calls inside the loop never act on
								// the collection being walked.
								Object[] i = sm.keySet().toArray();
								Object[] keyValues;
								// pos is the position in the snapshot, cont the next free slot
								// in mKeyValues.
								int pos = 0;
								while (pos < i.length) {
									String key = ((String) i[pos++]).trim();
									keyValues = createDataTableKeyValues(server.getDataStore().getDataTable(currentTopic), key.substring(key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1), 0);
									if (keyValues == null) {
										internalLogError(idm + "Non è stato possibile mappare una chiave per il topic " + currentTopic + " e l'item " + key.substring(key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem()) + 1));
										// A key that cannot be mapped is dropped from the pending
										// table without any unsubscribe being sent.
										server.removeInTableForUnsubscribe(key);
										continue;
									}

									//nella tabella dei dati di gestione va inserito un attributo indexDDECustomerId con il valore 1,3 ecc...
									if (server.getDataStore().getDataTable(currentTopic).getTableMetaData().getAttribute("INDEXDDECUSTOMERID") != null) {
											// Same insertion as the subscribe queue: with {a,b,c}
											// and index 1 the result is {a, id, b}, and the last
											// slot is dropped.
											int indexDDECustomerId = Integer.valueOf((String)server.getDataStore().getDataTable(currentTopic).getTableMetaData().getAttribute("INDEXDDECUSTOMERID")).intValue();
											if (indexDDECustomerId < keyValues.length) {
												for (int j=keyValues.length-2;j>=0;j--) {
													if (j>=indexDDECustomerId)
														keyValues[j+1] = keyValues[j];
												}
											}
											keyValues[indexDDECustomerId]=server.getCustomerId();
										}

									internalLogDebug(idm + " Per la chiave " + key + " ottenuta una keyValues " + ReduxDDEUtil.parseObject(keyValues));

									mKeyValues[cont++] = keyValues;
									internalLogDebug(idm + "Viene rimossa la chiave " + key);
									// Removal happens before multipleUnsubscribe runs, so if that
									// call throws, these entries are not tried again.
									server.removeInTableForUnsubscribe(key);
								}
								internalLogDebug(idm + "Gruppo di elementi da desottoscrivere " + ReduxDDEUtil.parseObject(mKeyValues));
								// One batched call per topic; null trailing slots from the sizing
								// above are passed along as they are.
								server.getDataStore().getDataTable(currentTopic).multipleUnsubscribe(mKeyValues, server);
							}
						}
					} //for
				} //synchronized(server.getSyncUnsubscribeObject())
			} catch (IWException ex) {
				internalLogError(idm + ReduxDDEUtil.getStack(ex));
			} catch (Exception ex) {
				internalLogError(idm + ReduxDDEUtil.getStack(ex));
			}
		}
	}
}

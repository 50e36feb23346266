/*
 * Worker loop that carries out the pending subscriptions recorded on the server. Each pass blocks
 * on the alarm while the server's subscribe table is empty, then pauses up to sleepTime ms on
 * itself. Under the server's subscribe sync object it then walks a copy of the topics. A topic
 * with a handler gets subscribeAll and loses its "?ALL" entry; for any other topic, the pending
 * keys become key-value arrays that go in one multipleSubscribe call, after which those entries
 * are removed. Exceptions are logged and the loop continues.
 */
package it.milevo.app.redux.application.dde.queue;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.app.redux.application.handler.DataTableHandler;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

public class ReduxSubscribeDDEQueue extends ReduxDDEQueue {
    
     /**
      * Attribute name that updateExcelField reads to get the class name used to format a value
      * pushed to the server.
      */
     final protected String presentationType = "PRESENTATIONTYPE";

    public ReduxSubscribeDDEQueue(ReduxDDEServer IN_server,ReduxDDEAlarm IN_alarm) {
        super(IN_server,IN_alarm);
    }

    @Override
    public void run() {
        String idm = "ReduxSubscribeDDEQueue.run - ";

        internalLogDebug(idm + " Entering while(fired)");
        while (fired) {
            //thread subscribe in attesa
            try {
                if (server.isEmptyTableForSubscribe()) {
                    synchronized (alarm) {
                        internalLogDebug(idm + "Thread subscribeQueue in wait fisso sull'oggetto di Allarme");
                        // Blocks with no timeout until some thread notifies the alarm, for example
                        // through this class's wakeUp.
                        alarm.wait();
                    }
                }
                synchronized (this) {
                    internalLogDebug(idm + "Thread subscribeQueue in wait di " + sleepTime + " su se stesso");
                    // Pauses up to sleepTime ms; if the table emptied in the meantime, the pass
                    // restarts from the top.
                    wait(sleepTime);
                    if (server.isEmptyTableForSubscribe()) {
                        internalLogDebug(idm + " Table of Subscribe empty. Nothing to do");
                        continue;
                    }
                }
                //creo una copia dei dati dei topics
                Vector tmpTopics = server.getCopyOfTopics();
                int x;
                String currentTopic;
                DataTableHandler handler;
                synchronized(server.getSyncSubscribeObject())
                {
                	for (x=0;x<tmpTopics.size();x++)
                    {       
						// The array is sized to the pending count across all topics. With 5
						// pending overall and 2 for this topic, slots 2 to 4 stay null and are
						// passed on as null.
						Object[][] mKeyValues=new Object[server.getSizeTableForSubscribe()][];
						int cont=0;
						currentTopic=(String)tmpTopics.elementAt(x);
						handler = server.getTopicHandler(currentTopic);
						if (handler != null)
						{
							// On the handler path, only the topic's "?ALL" entry is removed from
							// the pending table.
							handler.subscribeAll(server);
                                                        server.removeInTableForSubscribe(currentTopic + "?ALL");

						}
						else
						{
	                    
							// The key range from currentTopic up to currentTopic plus the sub-map
							// suffix picks out the sorted pending keys of this topic only.
							SortedMap sm = server.getSubMapTableForSubscribe(currentTopic,currentTopic+ReduxDDEUtil.getReduxLastStringForSubMap());
							if (sm!=null && ! sm.isEmpty())
							{
								internalLogDebug(idm + " elementi da sottoscrivere " + sm);
								Iterator i=sm.keySet().iterator();
								Object[] keyValues;

								HashMap dati=new HashMap();
								while (i.hasNext())
								{
									String key = ((String)i.next()).trim();
									// The part of the key after the first delimiter, meaning the
									// key without its topic prefix, is parsed into typed key
									// values.
									keyValues=createDataTableKeyValues(server.getDataStore().getDataTable(currentTopic),key.substring(key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem())+1),0);
                            
									if (keyValues==null)
									{
										internalLogError(idm + "Non è stato possibile mappare una chiave per il topic " + currentTopic + " e l'item " + key.substring(key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem())+1));
										// Drops this entry from the pending table and goes on with the next one.
										i.remove();
										continue;
									}

										//nella tabella dei dati di gestione va inserito un attributo indexDDECustomerId con il valore 1,3 ecc...
										if (server.getDataStore().getDataTable(currentTopic).getTableMetaData().getAttribute("INDEXDDECUSTOMERID") != null) {
											// The customer id is inserted at the
											// INDEXDDECUSTOMERID position by shifting later slots
											// one place right and dropping the last one. With
											// {a,b,c} and index 1 the result is {a, id, b}. An
											// index at or past the length skips the shift, and the
											// assignment then throws, which ends the pass through
											// the generic catch.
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
                           
									// Arrays use identity equality, so each key-value array maps
									// back to exactly the pending key it came from, for removal
									// after subscribing.
									dati.put(keyValues,key);
									
									mKeyValues[cont++]=keyValues;
								}
								internalLogDebug(idm + "Gruppo di elementi da sottoscrivere " + ReduxDDEUtil.parseObject(mKeyValues));
								// One batched call per topic covers all of that topic's mapped
								// keys.
								server.getDataStore().getDataTable(currentTopic).multipleSubscribe(mKeyValues,server);
								for (int y=0;y<mKeyValues.length;y++)
								{
									internalLogDebug(idm + "Viene rimossa la chiave " + mKeyValues[y]);
									// Entries are removed only after multipleSubscribe returns; if
									// it throws, they stay pending and are tried again on a later
									// pass.
									server.removeInTableForSubscribe((String)dati.get(mKeyValues[y]));
								}

							}
						}
					}
                } //synchronized(server.getSyncSubscribeObject())
            } catch (IWException ex) {
                internalLogError(idm + ReduxDDEUtil.getStack(ex));
            } catch (Exception ex) {
                internalLogError(idm + ReduxDDEUtil.getStack(ex));
            }
        }
    }

    @Override
    public void wakeUp() {
        // Overrides the base method to notify the alarm, which ends the untimed wait rather than
        // the timed pause; notify wakes only one waiter.
        synchronized (alarm) {
            alarm.notify();
        }
    }

    /**
     * Sends result to the server under the topic taken from key before its first delimiter, and
     * under an item built from the key values, column description and arrayCorrection. A Number
     * column shown as Date is read as epoch milliseconds; any other value goes through the
     * presentation class's String constructor with result as its argument.
     */
    private void updateExcelField(ColumnMetaData cmd, String key, Object[] mKeyValues, String columnDescription, Object result, String arrayCorrection) throws Exception {
        Class classResultType = Class.forName(cmd.getAttribute(presentationType).toString());
        if (Date.class.isAssignableFrom(classResultType) && Number.class.isAssignableFrom(cmd.getClassType())) {
            server.setData(key.substring(0, key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem())), ReduxDDEUtil.getItemKey(mKeyValues, columnDescription) + arrayCorrection, new Date(((Number) result).longValue()).toString());
        } else {
            Constructor cs = classResultType.getConstructor(new Class[]{String.class});
            server.setData(key.substring(0, key.indexOf(ReduxDDEUtil.getReduxDelimitatorItem())), ReduxDDEUtil.getItemKey(mKeyValues, columnDescription) + arrayCorrection, cs.newInstance(new Object[]{result}).toString());
        }
    }
}

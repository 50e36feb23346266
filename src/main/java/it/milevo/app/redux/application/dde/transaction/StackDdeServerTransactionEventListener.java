package it.milevo.app.redux.application.dde.transaction;

import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionRejectedException;

import it.milevo.app.redux.application.dde.object.SimpleDDEObject;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;

import java.util.HashMap;
import java.util.Vector;

/**
 * Abstract class that implement the most common functionalities such as store
 * the list of sent item in a vector and encapsulate topic and items management.
 */
public abstract class StackDdeServerTransactionEventListener extends
        AbstractDdeServerTransactionEventListener
{

    /**
     * Registers STDDOCUMENTNAME as an OS communication item, so advise start and stop never count
     * or subscribe it. Keys here must be upper case, because lookups upper-case the item first.
     */
    public StackDdeServerTransactionEventListener()
    {
        super();
        // for set document name
        OSItems.put("STDDOCUMENTNAME", "");
    }

    public StackDdeServerTransactionEventListener(
            final Vector IN_topics, final HashMap IN_items)
    {
        super(IN_topics, IN_items);
        // for set document name
        OSItems.put("STDDOCUMENTNAME", "");

    }

    /**
     * @see com.neva.DdeServerTransactionListener#onAdvStart(
     * com.neva.DdeServerTransactionEvent)
     */
    public void onAdvStart(final DdeServerTransactionEvent IN_DdeServerTransactionEvent)
            throws DdeServerTransactionRejectedException
    {
        // While client-to-server messages are stopped, the request is dropped with no log and no
        // count change.
        if(isStopMessageClientToServer())
        	return;
        
        internalLogDebug("onAdvStart - service " + serviceName  
                + "- topic "+IN_DdeServerTransactionEvent.getTopic()+
                " - item "+IN_DdeServerTransactionEvent.getItem());
        
        
        // do not add if it is one of the OScomunication Items
        if (!OSItems.containsKey(IN_DdeServerTransactionEvent.getItem().toUpperCase()))
        {
            // Topic and item are upper-cased, so names that differ only in case share one entry
            // and one reference count.
            addItem(IN_DdeServerTransactionEvent.getTopic().toUpperCase(), IN_DdeServerTransactionEvent.getItem().toUpperCase());
        }
    }

    /**
     * Called by the DDE server when the client sends an "advise stop" item
     * message. This indicates that a data item was deleted from a worksheet on
     * the client.
     * 
     * @see com.neva.DdeServerTransactionListener#onAdvStop(
     * com.neva.DdeServerTransactionEvent)
     */
    public void onAdvStop(final DdeServerTransactionEvent IN_DdeServerTransactionEvent)
            throws DdeServerTransactionRejectedException
    {
		if(isStopMessageClientToServer())
			return;
		
		internalLogDebug("onAdvStop - service " + serviceName   
                + "- topic "+IN_DdeServerTransactionEvent.getTopic()+
                " - item "+IN_DdeServerTransactionEvent.getItem());

        // Any exception from removeItem is logged when error logging is on, and is not passed on
        // to the DDE server.
        try
        {
            // do not remove if it is one of the OScomunication Items
            if (!OSItems.containsKey(IN_DdeServerTransactionEvent.getItem().toUpperCase()))
            {            
                removeItem(IN_DdeServerTransactionEvent.getTopic().toUpperCase(),
                        IN_DdeServerTransactionEvent.getItem().toUpperCase());
            }
        }
        catch (Exception ex)
        {
            if(isLoggingError())
                internalLogError("onAdvStop - "+ReduxDDEUtil.getStack(ex));
        }
       
    }

    /**
     * Adda a DDE Items at one topics enclosing methods for topic management.
     * 
     * @param IN_topic
     *            String representing the Topic name
     * @param IN_item
     *            String representing the Item name
     */
    public void addItem(final String IN_topic, final String IN_item)
    {
        String idm = "StackDdeServerTransactionEventListener.addItem - ";
        internalLogDebug(idm 
                + " topic "+IN_topic+" - item "+IN_item);
        
        // addTopic, and so subscribeTopic, runs on every add, not only for a new topic.
        this.addTopic(IN_topic);
        
        if (!existsItem(IN_topic, IN_item))
        {
            HashMap d = (HashMap) items.get(IN_topic);
            if (d == null)
            {
                // add item in new topics
                items.put(IN_topic, new SimpleDDEObject(IN_item));
                subscribeItem(IN_topic, IN_item);
            }
            else
            {
                // if it exists the item
                if (d.get(IN_item) != null)
                {
                    // An entry already in the topic map only gets its count raised; no new
                    // subscription is made.
                    SimpleDDEObject sdo = (SimpleDDEObject) d.get(IN_item);
                    sdo.setCount(sdo.getCount() + 1);
                }
                else
                {
                    d.put(IN_item, new SimpleDDEObject(IN_item));
                    subscribeItem(IN_topic, IN_item);
                }
            }
        }
        else
        {
        	// A repeated advise on a subscribed item raises the reference count and refreshes the
        	// value, so the new advise gets current data without a second subscribeItem.
        	SimpleDDEObject sod = (SimpleDDEObject)((HashMap)items.get(IN_topic)).get(IN_item);
        	sod.setCount(sod.getCount()+1);
        	refreshItemValue(IN_topic, IN_item);
        }
    }

   
    /**
     * Remove DDE Items at one topics enclosing methods for topic management.
     * The method refresh the Item Count and if it is equal to 1 (0) remove the
     * Item, otherwise decrement the value for count. 
     * If no item is left in the Topic, the topic is unsubscribed.
     * 
     * @param IN_topic
     *            String representing the Topic name
     * @param IN_item
     *            String representing the Item name
     */
    public void removeItem(final String IN_topic, final String IN_item)
    {
        String idm = "StackDdeServerTransactionEventListener.removeItem - ";
        // verify if it exists the Topic and the Item
        if (existsItem(IN_topic, IN_item))
        {
        	// The count is a reference count per topic and item; 0 or 1 means this is the last
        	// reference.
        	SimpleDDEObject sod = (SimpleDDEObject)((HashMap)items.get(IN_topic)).get(IN_item);
        	// verify the count for topic
        	if(sod.getCount() == 1 || sod.getCount() == 0)
        	{
        	    //  if there is only one topics for item remove it, otherwise refresh count
                ((HashMap) items.get(IN_topic)).remove(IN_item);
                // The entry is removed before the size check, so removing the last item of a topic
                // also unsubscribes the topic. The empty map and the topics entry stay; only
                // removeTopic drops them.
                unsubscribeItem(IN_topic, IN_item);
                // if no item is left for the topic, 
                // unsubscribe the topic
                if (((HashMap) items.get(IN_topic)).size() == 0)
                {
                    unsubscribeTopic(IN_topic);
                }
        	}
        	else
        	{
        		// A negative count is logged and left as it is, and the item stays subscribed.
        		if(sod.getCount() < 1) {
        			internalLogError( "Impossible to obtain a count less than 1 - value #" + sod.getCount() + "#" );
        		}
        		else
        		{
        			// For example, a count of 3 becomes 2 and the item stays subscribed.
        			sod.setCount(sod.getCount() - 1);
        		}
        	}
        }
        else
        {
        	// Removing an unknown item only warns; nothing is unsubscribed.
        	internalLogWarning(idm + "Item "+IN_item+" for Topic "+IN_topic+" not subscribed ");
        }
	}

    /**
     * Remove all element related to the Topic and make the unsubscribeTopic.
     * 
     * @param IN_topic
     *            String representing the Topic name
     */
    public void removeTopic(final String IN_topic)
    {
        String idm = "GeneralDdeServerTransactionEventListener - ";
        // remove topic in vector
        if (!topics.removeElement(IN_topic))
        {
            // Each miss is only logged and the method goes on, so unsubscribeTopic runs even for a
            // topic that was never added.
            internalLogError(idm + "Topic " + IN_topic
                    + " not subscribed - impossible to remove in topic Vector");
        }
        // remove topic in Hash
        if (items.remove(IN_topic) == null)
        {
            internalLogError(idm + "Topic " + IN_topic
                    + " not subscribed - impossible to remove in items HashMap");
        }
        // refresh (unsubscribe) topic in client server after remove it
        unsubscribeTopic(IN_topic);
    }

    /**
     * @see it.milevo.app.redux.application.dde.transaction.AbstractDdeServerTransactionEventListener#addTopic(java.lang.String)
     */
    public void addTopic(final String IN_topic)
    {
        // The topic is recorded before its subscription is refreshed.
        super.addTopic(IN_topic);
        // refresh (subscribe) topic in client server after adding it
        subscribeTopic(IN_topic);
    }
    
    /**
     * Clear all Items (without remove them) of the Item HashMap
     */
    public void clearAllItems()
    {
	    // Empties each topic's item map but keeps the topic keys and makes no unsubscribe calls.
	    // Only topics listed in the topics vector are visited.
	    int x =0;
	    while (x < topics.size())
		 {
		     String currentTopic = (String)topics.elementAt(x++);
		     Object tmp = items.get(currentTopic);
		     // A topic without an item map is skipped.
		     if(tmp != null)
		    	 	((HashMap)tmp).clear();
		 }
    }
        
    /* ABSTRACT METHOD */
    
    /**
     * Refresh the item for the ddeStartAdvise method
     * @param IN_topic  topic value
     * @param IN_item   item value
     */
    public abstract void refreshItemValue(String IN_topic, String IN_item);
    
    

}

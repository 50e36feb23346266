package it.milevo.util;

import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class can be subclassed by objects which don't mind
 * about executing actions for Publishers who subscribed to
 * this object and which want to notify any state changes of the object.
 * The code to execute must be specified in the Listener objects.
 *
 */
public class SpecializedPublisher
	{
	/*
	* channels maps every channel (Integer) to the Vector of its SpecializedListeners,
	* listeners maps every SpecializedListener to the Vector of its channels (Integer).
	* In this way a listener can be removed from a given channel or from all its channels.
	*/
	Dictionary channels = new Hashtable();
	Dictionary listeners = new Hashtable();
	Vector eventListeners = new Vector();
	/**
	 * This flag is static, so it gates internalLogDebug for every publisher at once.
	 */
	protected static boolean DEBUGGING = true;


    /**
     * Adds a subscribing SpecializedListener to the channel passed in
     *
     * @param anObject  	subscribing object
     * @aChannel			iniCode of channel (unique number that companies
     *				offices sectors ... are able to read)
     */
	public synchronized void addListener (SpecializedListener anObject, int aChannel)
		{
		// Integer keys compare by value, so a new Integer still finds the existing entry.
		Integer intChannel = getChannel(aChannel);
		Vector channelVector = (Vector) channels.get (intChannel);
		Vector listenerChannels = (Vector) listeners.get(anObject);
		if (channelVector == null) {
			channelVector = new Vector();
			channels.put(intChannel, channelVector);
		} else {
			// A listener is added at most once per channel but may join many channels.
			if (channelVector.contains(anObject))
				return;
		}
		if (listenerChannels == null) {
			listenerChannels = new Vector();
			listeners.put(anObject,listenerChannels);
		}
		channelVector.addElement(anObject);
		listenerChannels.addElement(intChannel);
		}
	
     /**
     * Removes a subscribing SpecializedListener to the from the relative channel
     *
     * @param anObject  	the listener who wants to remove its subscription
     * @aChannel		the channel it occured to
     *
     *	@return true if the listener part has been removed, false otherwise
     */
	public synchronized boolean removeListener (SpecializedListener anObject, int aChannel)
		{
		Integer intChannel = getChannel(aChannel);
		Vector channelVector = (Vector) channels.get (intChannel);
		Vector listenerChannels = (Vector) listeners.get(anObject);
		// Returns true whenever the channel exists, even if anObject was not on it. Emptied
		// vectors stay in both maps.
		if (channelVector == null) {
			return false;
		}
		channelVector.removeElement(anObject);
		if (listenerChannels != null)
			listenerChannels.removeElement(intChannel);
		return true;
		}


	private Integer getChannel (int aChannel)
		{
		return new Integer(aChannel);
		}
	
	/**
     * Removes a subscribing SpecializedListener to the from any channel it is listening
     *
     * @param anObject  	the listener who wants to remove its subscription
     *
     *	@return true if the listener part has been removed, false otherwise
     */
	public synchronized boolean removeListenerFromAllChannels (SpecializedListener anObject)
		{
		Vector listenerChannels = (Vector) listeners.get(anObject);
		if (listenerChannels == null) {
			return false;
		}
		for (int i=0;i<listenerChannels.size();i++) {
			// This relies on every channel in a listener's list having a vector in channels.
			Vector temp = (Vector)channels.get(listenerChannels.elementAt(i));
			temp.removeElement(anObject);
		}
		listenerChannels.removeAllElements();
		listeners.remove(anObject);
		return true;
		}
	
	/**
     * Removes all subscribing SpecializedListeners from a specific channel
     *
     * @aChannel		the channel it occured to
     *
     *	@return true if the channel has been removed, false otherwise
     */
	public synchronized boolean removeAllListenersFromChannel (int aChannel)
		{
		Vector singleChannelVector = (Vector) channels.get(getChannel(aChannel));
		if (singleChannelVector == null)
			return false;
		else {
			for (int i=0;i<singleChannelVector.size();i++) {
				Object tempListener = singleChannelVector.elementAt(i);
				((Vector)listeners.get(tempListener)).removeElement(getChannel(aChannel));
				if (((Vector)listeners.get(tempListener)).size()==0)
					listeners.remove(tempListener);
				}
			singleChannelVector.removeAllElements();
			channels.remove(getChannel(aChannel));
			return true;
			}
		}
	
	/**
     * Removes all subscribing SpecializedListeners
     *             
     *	@return true if all listeners have been unsubscribed, false otherwise
     */
	public boolean removeAllListeners ()
		{
		// Both maps are replaced rather than cleared, so a publish already holding an old channel
		// vector still delivers to it.
		listeners = new Hashtable();
		channels = new Hashtable();
		return true;
		}

	/**
	*	Publish the object to Listeners who are listening to the specific channel (has to match)
	*	@param		theObject 	The object the Listeners will be able to use
	*	@param		aChannel	The channel we are publishing to
	*/
	public boolean publish (Object theObject, int aChannel)
		{
		// The local variable shadows the field. Returns false only for a channel with no vector,
		// while an emptied channel still returns true.
		Vector listeners = (Vector) channels.get (getChannel(aChannel));
		if (listeners==null) {
			return false;
			}
		else {
			publishToListerners(listeners, theObject, aChannel);
			}
		return true;
		}


     /**
     * This will add a listener of events which might happen to a Publisher
     * 
     *	@param		bel			The listener which wants to be notified of problems/issues happened to the
     *						Publisher or an object who uses a SpecializedPublisher-derived subclass
     */
     public synchronized void addEventListener (SpecializedAdminListener bel) {
		if (!eventListeners.contains (bel)) {
			eventListeners.addElement (bel);
		}
     }

	/**
 	* Remove a listener avoiding the reception of administrative messages relative to events
 	*
 	*	@param		bel			The listener which wants to be removed
 	*	
 	*	@return 	true if the listener has been correctly removed, false otherwise (i.e. the listener
 	* 				was not registered)
 	*/
 	public synchronized boolean removeEventListener (SpecializedAdminListener bel) {
		return eventListeners.removeElement(bel);
     }

    /**
     * Sends a publisher event to listeners listening to events occurring to this SpecializedPublisher
     * The items will be sent to all listeners (from the last to the first) in the event that a single
     * SpecializedAdminListener has been registered to different channels. This is therefore a channel-independent
     * call.
     *
	 * @param		eventCode		The code that characterizes the event (i.e. a PublisherEvent.XXX code)
	 * @param		eventObject		The object who describes the problem (or a Throwable)
     */
    protected void sendPublisherEvent (int eventCode, Object eventObject)
       	{
		SpecializedAdminListener arrLocal[];

		// Snapshot under the lock, notify outside it, so listeners do not see concurrent changes
		// mid-loop.
		synchronized (this) {
			arrLocal = new SpecializedAdminListener[eventListeners.size()];
			eventListeners.copyInto(arrLocal);
			}
			
			// The last registered listener is notified first.
			for (int i=arrLocal.length-1;i>=0;i--)
				arrLocal[i].onPublisherEvent(this, eventCode, eventObject);
       	}

    /**
     * Sends a publisher channel specific event to listeners listening to events occurring to this SpecializedPublisher
     * The items will be sent to all listeners (from the last to the first) in the event that a single
     * SpecializedAdminListener has been registered to different channels.
     *
	 * @param		eventCode		The code that characterizes the event (i.e. a PublisherEvent.XXX code)
	 * @param		eventObject		The object who describes the problem (or a Throwable)
	 * @param		channel			The channel which this event occurred to
     */
    protected void sendPublisherChannelSpecificEvent (int eventCode, Object eventObject, int channel)
       	{
		SpecializedAdminListener arrLocal[];

		synchronized (this) {
			arrLocal = new SpecializedAdminListener[eventListeners.size()];
			eventListeners.copyInto(arrLocal);
			}

			for (int i=arrLocal.length-1;i>=0;i--) {
				arrLocal[i].onPublisherChannelSpecificEvent(this, eventCode, eventObject, channel);
       		}
       	}

	// pool of reusable listener arrays used while publishing, and their in-use flags
	private SpecializedListener[][] listenersArr=new SpecializedListener[0][];
	// guards listenersArr and retreivedL, which are both replaced when the pool grows
	private final Object listenersArrLock = new Object();
	/**
	 * retreivedL[i] is true while listenersArr[i] is lent out. Both arrays always grow together by
	 * oversize slots.
	 */
	boolean[] retreivedL =new boolean[0];
	private static int oversize=5;

	private void publishToListerners(Vector listeners, Object theObject, int aChannel) {
		int size=0;
		int index;
		SpecializedListener[] arr;
    	// Reads size and copies under the vector's own lock, so both see the same contents.
    	synchronized (listeners) {
    		size=listeners.size();
    		index=getFreeListenerArrIndex(size);
			arr=listenersArr[index];			
			listeners.copyInto(arr);
			}
		// the borrowed array may be longer than size: only the first size slots are current
		for (int i=size-1;i>=0;i--) {
			if (arr [i]!=null)
				arr[i].update (this, theObject, aChannel);
		}
		// The slot is released only if every update returned normally.
		returnListenerArr(index);
		}

	/**
	 * Priority: the smallest free array of at least arrSize, then a free unallocated slot, then a
	 * free too-small array replaced at arrSize, and only then a pool grown by 5. For example, with
	 * free lengths 3 and 8 and a need of 4, the 8 is chosen.
	 */
	private int getFreeListenerArrIndex (int arrSize) {
		int returnIndex;
		int nullIndex=-1;
		int bestIndex=-1;
		int noGoodIndex=-1;
		synchronized (listenersArrLock){
			int size=listenersArr.length;
			// look for the smallest free array which is big enough
			for (int i=size-1;i>=0;i--) {
				if (!retreivedL[i]) {
					if (listenersArr[i]==null)
						nullIndex=i;
					else if (listenersArr[i].length<arrSize)
						noGoodIndex=i;
					else if (bestIndex<0)
						bestIndex=i;
					else if (listenersArr[i].length<listenersArr[bestIndex].length)
						bestIndex=i;
					}
				}

			if (bestIndex!=-1)
				returnIndex=bestIndex;
			else if (nullIndex!=-1) {
				listenersArr[nullIndex]=new SpecializedListener[arrSize];
				internalLogDebug ("nullIndex===========> is the one");				
				returnIndex=nullIndex;
			}
			else if (noGoodIndex!=-1) {
				listenersArr[noGoodIndex]=new SpecializedListener[arrSize];
				returnIndex=noGoodIndex;
			}
			else{
				// Example: with all 5 slots in use, the pool grows to 10 and slot 5 is lent.
				returnIndex=size;

			SpecializedListener[][] tempDummy = new SpecializedListener[size+oversize][];
			boolean[] tempRetreived = new boolean[size+oversize];
			System.arraycopy(listenersArr, 0, tempDummy, 0, size);
			System.arraycopy(retreivedL, 0, tempRetreived, 0, size);
			listenersArr=tempDummy;
			retreivedL=tempRetreived;
			listenersArr[size]=new SpecializedListener[arrSize];
			}
		retreivedL[returnIndex]=true;
		}
		return returnIndex;
	}
	
	private synchronized void returnListenerArr (int listenerIndex) {
		// Returning a slot that is not lent out only logs an error.
		synchronized (listenersArrLock) {
		if (!retreivedL[listenerIndex]) {
			internalLogError ("ERROR in Publisher.returnListenerArr: "+
			"listnersArr["+listenerIndex+"] already retreived!");
		}
		else 
			retreivedL [listenerIndex] = false;
		}
			
	}

	
	protected void internalLogDebug (String logMsg) {
		if (DEBUGGING)
			LoggingService.getDefaultLogger().logDebug (this, logMsg);
	}

	protected void internalLogError (String logMsg) {
    	LoggingService.getDefaultLogger().logError (this, logMsg);
	}
}

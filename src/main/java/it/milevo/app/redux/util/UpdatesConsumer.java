package it.milevo.app.redux.util;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;

import java.util.Vector;

/** Indipendent updates interface
 *  User of this class must implement UpdatesWorker
 */
public class UpdatesConsumer implements Runnable {

  /**
   * New items are inserted at index 0 and run() removes from the end, so items are served oldest
   * first. Guarded by sync.
   */
  protected Vector dictionary;

  protected UpdatesWorker worker;
  protected int keyIndex;
  protected int maxElements;
  protected Object sync;

  protected boolean stop = false;


  public UpdatesConsumer(UpdatesWorker w) {
    dictionary = new Vector();
    worker = w;
    keyIndex = -1;
    // With keyIndex -1, full-queue merging never happens and maxElements has no effect.
    maxElements = 10000;

    sync = new Object();
  }


  public UpdatesConsumer(UpdatesWorker w, int keyIdx, int max) {
    dictionary = new Vector();

    worker = w;
    keyIndex = keyIdx;
    maxElements = max;
    sync = new Object();
  }

  /** Set to "s" the "stop" condition of this thread 
   */
  public void setStop(boolean s) {
    stop = s;
  }

  /** Implement thread method 
   */
  public void run() {
    while(!stop) {
      try {
        // This unsynchronized size check is only a hint; it is repeated under the lock.
        if(dictionary.size() > 0) {

			DataI data = null;

			synchronized(sync) {
	        	if(dictionary.size() > 0) // Check again
	            	data = (DataI)dictionary.remove(dictionary.size() - 1);
			}

			// The worker runs outside the lock, so add() is not blocked during an update.
			if(data != null) worker.update(data);

        }
        else {

          synchronized(sync) {
            try {
              // The wait lasts at most 20 s and add()'s notifyAll ends it early. A stop request is
              // seen only after waking.
              sync.wait(20000);
            }
            catch(InterruptedException e) {}
          }

        }
      }
      catch(Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * @return vector size
   */
  public int size() {
    return dictionary.size();
  }

  /** 
   * Add a data to the dictionary. If dictionary size has reached maxElements,
   * updates in the dictionary, when the key value of new data is equal to the key 
   * value of old data (present in dictionary). 
   *
   */
  public void add(DataI data) {
    synchronized(sync) {
      // When the queue is full, non-null fields merge into the first queued item with the same
      // key. An unmatched key still adds beyond maxElements; a null key discards the data.
      if(keyIndex >= 0 && dictionary.size() >= maxElements) { // dictionary full, update elements

        Object key = data.getFieldValue(keyIndex);
        if(key != null) { // Update mode needs an data in the keyIndex field

          boolean found = false;
          for(int i = 0; i < dictionary.size() && !found; i++) {

            // Queued items must be ArrayData for merging to work.
            ArrayData old = (ArrayData)dictionary.get(i);

            if(key.equals(old.getFieldValue(keyIndex))) {

              int fieldCount = data.getFieldCount();
              for (int f = 0; f < fieldCount; f++) {

                  Object obj = data.getFieldValue(f);
                  if(obj != null) // Only if set

                    old.setFieldValue(f, obj);

              }
              found = true;
            }
          }

          if(!found) dictionary.add(0, data); // Add at head, to serve it as soon as possible

        }
        
      }
      else dictionary.add(0, data); // Add at head, to serve it as soon as possible
      // Notifies even when the data was merged or dropped.
      sync.notifyAll();
    }
  }

}

/*
 * Unbounded FIFO queue shared between threads. Producers enqueue and wake every waiting consumer,
 * while consumers block until an element is present and then take either one element or all of
 * them. Every access locks on the backing list.
 */
package it.milevo.app.charting.util;

import java.util.ArrayList;

public class Queue {
  private ArrayList elements = new ArrayList();

  public void enqueue (Object object) {
    synchronized (elements) {
      elements.add(object);
      elements.notifyAll();
    }
  }

  public void clear() {
    synchronized (elements) {
      elements.clear();
    }
  }


  public Object dequeue() {

    Object value = null;
    synchronized (elements) {
      try {
        // A loop is used rather than an if because another consumer woken by the same notifyAll
        // may have taken the element first.
        while (elements.size() == 0) {
          elements.wait();
        }
        value = elements.remove(0);
      }
      catch (InterruptedException ex) {
        // on interruption, still hand out an element if one is available
        if (elements.size() != 0)
          value = elements.remove(0);
      }
    }
    return value;
  }

  public Object[] dequeueAll() {

	    Object[] value = null;
	    synchronized (elements) {
	      try {
	        while (elements.size() == 0) {
	          elements.wait();
	        }
	        value = removeAll();
	      }
	      catch (InterruptedException ex) {
	        // If the thread is interrupted while the queue is empty, null is returned.
	        if (elements.size() != 0)
	          value = removeAll();
	      }
	    }
	    return value;
  }
  
  /**
   * The caller must hold the list's lock; elements come out in insertion order.
   */
  private Object[] removeAll() {
      int size = elements.size();
	    Object[] value = new Object[size];
	    for (int ii = 0; ii < size; ii++) {
	    	Object value2 = elements.remove(0);
	    	value[ii] = value2;
	    }
	    return value;
	}
}

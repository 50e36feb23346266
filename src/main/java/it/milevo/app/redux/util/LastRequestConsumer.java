/*
 * Runs a worker on only the newest of a burst of queued requests.
 */
package it.milevo.app.redux.util;

import java.util.Vector;

public class LastRequestConsumer implements Runnable {

  protected Vector<Object> requestList;
  protected RequestWorker worker;
  protected int maxElements;
  protected Object sync;
  
  protected boolean stop = false;
  
  long timeout = 10000;

  /**
   * maxElements and timeout are set here; timeout defaults to 10000 ms, and setTimeout changes it.
   */
  public LastRequestConsumer(RequestWorker w) {
    
    requestList = new Vector<Object>();
    worker = w;
    maxElements = 10000;
    sync = new Object();
  }
  
  public void setStop(boolean s) {
    
    stop = s;
    
  }

  /**
   * Loops until setStop(true) takes effect, which can be up to one timeout later when the loop is
   * waiting. An exception from the worker is printed and the loop continues.
   */
  public void run() {

    while (!stop) {
      
      try {
         
        int requestCount = requestList.size();
          if (requestCount > 0) {
            Object request = null;
            //inizio il ciclo di attesa
            request = requestList.get(0);    
            // Pauses 300 ms for a request not yet searched, so that newer requests typing in
            // meanwhile replace it.
            if (!worker.isSearched(request)) {
              Thread.sleep(300);
            }
            //estraggo la richiesta
            synchronized (sync) {
              //controllo che non sia stata svuotata
              if (requestList.size() > 0) {
                //estraggo l'ultima richiesta (quella più recente)
                request = requestList.get(0);
                //svuoto la lista
                requestList.clear();
              }   
            }
            //eseguo la richiesta se non è vuota
            if (request != null) {
              // Runs outside the lock, so add() is never blocked by the work.
              worker.doSomething(request);
            } 
          } else {
          synchronized (sync) {
            try {
              // Wakes early when add() calls notifyAll.
              sync.wait(timeout);//aspetto un po
            } catch (InterruptedException e) {
              System.out.println("Interrupted " + 
                                 Thread.currentThread().getName());
            }
          }
        }
        
      } catch (Exception e) {
        e.printStackTrace();
      }
      
    }
    
  }
  
  public int size() {
    return requestList.size();
  }

  public void add(Object request) {
    synchronized (sync) {
      // Inserting at index 0 keeps the newest request first.
      requestList.add(0, request);
      sync.notifyAll();
    }
  }

  public void clear() {
    synchronized (sync) {
      requestList.clear();
    }
  }
  
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

}

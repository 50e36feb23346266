package it.milevo.app.charting.server.net;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.dynamo.service.MilevoLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Gestione del multi thread verso un servizio di acquisizione tcp/ip. Il
 * servizio simula un pool di risorse da cui prelevare i thread per connettersi
 * al TCP/IP. Si assume che le richieste possano partire tutte in un unico
 * momento.
 */
public class TCPAcquirerManager extends GenericService {

	private long gcWaitingTime = 20 * 1000; //20 sec  
	private int socketReadingTimeOut = 10 * 1000; // 10 sec  
	private long maxInativityTime = 30 * 60 * 1000; // 30 minuti

	private int resources_num = 5;

	private int totalRequestRecived = 0;
	private int totalRequestServed = 0;
	protected String host;
	protected int port;
	// Lista FIFO di risorse libere
	private Vector freeResource = new Vector();
	// Richieste in attesa di una risorsa
	private LinkedList waitingRequest = new LinkedList();
	// tavola di hash che consente di associare
	// l'id della risorsa a quella effettiva
	private Hashtable resource = new Hashtable();
	// Oggetto di sincronizzazione
	protected Object sync = new Object();
	// Oggetto di sincronizzazione
	protected Object sync2 = new Object();
	// Oggetto di sincronizzazione
	protected Object sync3 = new Object();

	protected RequestGarbageCollector gcRunnable;
	protected Thread gcThread;
	protected boolean doGarbage = true;

	protected String serverId = "test_iwchart";

	@Override
	public void doStartService() throws ServiceException {
		super.doStartService();
		// creo le risorse

		synchronized (sync) {
			// On a restart the tables are emptied first, so no id appears twice in freeResource.
			if (resource.size() != 0 || freeResource.size() != 0) {
				// se era partito una volta resetto le strutture
				freeResource.clear();
				resource.clear();
			}
			// Ids are "ID_0" to "ID_(resources_num-1)", e.g. ID_0 to ID_4 for 5; doStopService
			// rebuilds the same names to find the sockets.
			for (int i = 0; i < resources_num; i++) {
				String resource_id = "ID_" + i;
				// The constructor connects at once; a failed connect still yields a pooled object
				// with failure set, and it is reopened when first taken from the free list.
				TCPClientSocket s = new TCPClientSocket(resource_id, host, port,
						socketReadingTimeOut);
				resource.put(resource_id, s);
				freeResource.add(resource_id);
			}
		}

		// inserisco il thread che fa da garbagecollector
		// x le richieste
		if (doGarbage && (gcThread == null || !gcThread.isAlive())) {
			gcRunnable = new RequestGarbageCollector();
			gcThread = new Thread(gcRunnable);
			gcThread.start();
		}
	}

	/**
	 * Come facccio a notificare in caso di espulsione di una richiesta?
	 */

	@Override
	public void doStopService() throws ServiceException {
		if (gcThread != null && gcThread.isAlive()) {
			// The flag is cleared before interrupting; the interrupt ends the sleep early, and the
			// while test then reads false.
			doGarbage = false;
			gcThread.interrupt();
			try {
				gcThread.join();
				// The flag is set back once the thread has ended, so doStartService starts a new one.
				doGarbage = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		synchronized (sync2) {
			// Queued callers are marked out and woken, so their acquireRequest returns null
			// instead of waiting for a socket.
			for (int j = 0; j < waitingRequest.size(); j++) {
				MyRequest r = (MyRequest) waitingRequest.get(j);
				r.setOut(true);
			}
			// sveglio le richieste in attesa messe in uscita
			sync2.notifyAll();
		}

		for (int i = 0; i < resources_num; i++) {
			String resource_id = "ID_" + i;
			TCPClientSocket s = (TCPClientSocket) resource.get(resource_id);
			s.disconnetMe();
		}

		synchronized (sync2) {
			freeResource.clear();
			resource.clear();
		}

		super.doStopService();
	}

	/**
	 * Richiede di prendere una risorsa Se questa è libera la riserva e ci fa
	 * l'acquire Se non ha risorse prende un elemento dalla coda generica e
	 * agisce di conseguenza.
	 */
	public String acquireRequest(String request, String codRtk, StatisticTimeInfo sti) {
		String request_id = null;
		synchronized (sync3) {
			// The counter increments under sync3, so each call gets a distinct id, e.g. serverId
			// "test_iwchart" and counter 7 give "test_iwchart_7". checkRequestId expects this id
			// back in the reply.
			request_id = serverId + "_" + (totalRequestRecived++);
		}

		if (sti != null) {
			sti.addParameter("ChartRequestId", request_id);
		}

		String result = null;
		// With an empty table (not started, or stopped) the call returns the error text at once
		// and does not queue.
		if (resource.size() == 0) {
			result = "ERROR : NO RESOURCE AVAILABLE !!!! ";
			if (isLoggingError()) {
				MilevoLog.logError(this, "  NO RESOURCE AVAILABLE !!!! ");
			}
			return result;

		}
		// A null result means no free socket right now, so the request is queued below.
		TCPClientSocket s = getFreeResource();
		if (s != null) {
			if (isLoggingInfo()) {
				MilevoLog.logInfo(this, " reciveRequest request = " + request);
			}
			try {
				
				if (sti != null) {
					sti.addParameter("StartSocketAquireTime", new Long(System.currentTimeMillis()));
				}
	
				result = s.aquire(request,codRtk, request_id);
				if (sti != null) {
					sti.addParameter("EndSocketAquireTime", new Long(System.currentTimeMillis()));
				}
				totalRequestServed++;
			} catch (SocketTimeoutException e) {
				result = "ERROR TIMEOUT  : resourseId = " + s.getResourseID()
						+ " request = " + request + " message = " + e.getMessage();
				// The failure flag makes checkResource reopen this socket the next time
				// getFreeResource takes it.
				s.setFailure(true);
				e.printStackTrace();
			} catch (IOException e) {
				s.setFailure(true);
				result = "ERROR : " + e.getMessage() + " request = " + request;
				e.printStackTrace();
			} catch (Exception e) {
				s.setFailure(true);
				result = "ERROR : " + e.getMessage() + " request = " + request;
				e.printStackTrace();
			}

			// Runs after success and after any caught exception, so the socket always goes back to
			// a waiter or to the free list.
			releaseResource(s);
		} else {
			MyRequest r = new MyRequest(request, codRtk, request_id);
			try {
				if (isLoggingInfo()) {
					MilevoLog.logInfo(this, " Add to waiting request = " + request);
				}
				if (sti != null) {
					sti.addParameter("StartWaitingTime", new Long(System.currentTimeMillis()));
				}
				synchronized (sync2) {
					// releaseResource decides under sync2, so a socket freed since the first look is found here.
					TCPClientSocket free = getFreeResource();
					if (free != null) {
						r.setS(free);
					} else {
						waitingRequest.add(r);
					}
					// notifyAll wakes every waiter, so each one re-tests its own request after
					// waking. It leaves the loop only when releaseResource has handed it a socket,
					// or when the collector or doStopService has marked it out.
					while (r.getS() == null && !r.isOut()) {
						sync2.wait();
					}
					// If a socket was handed over, the request is not in the queue (releaseResource
					// took it off with removeFirst, or it was never added), so this remove finds nothing. If the request
					// was marked out, this remove is what takes it off the queue.
					if (r.getS() != null || r.isOut()) {
						waitingRequest.remove(r);
					}
				}
				if (sti != null) {
					sti.addParameter("EndWaitingTime", new Long(System.currentTimeMillis()));
				}

				// A request that was both marked out and handed a socket still uses that socket,
				// so the socket gets released again below rather than dropped from the pool.
				if (r.getS() != null) {
					if (isLoggingDebug()) {
						MilevoLog.logDebug(this,
								" TCPAcquirerManager acquireRequest1 request  = "
										+ request);
					}
					try {
						if (sti != null) {
							sti.addParameter("StartSocketAquireTime", new Long(System.currentTimeMillis()));
						}

						// A handed-over socket goes through checkResource here, so a failed one is reopened.
						r.setS(checkResource(r.getS().getResourseID(), r.getS()));
						result = r.getS().aquire(request,r.getSymbol(),r.getRequest_id());
						if (sti != null) {
							sti.addParameter("EndSocketAquireTime", new Long(System.currentTimeMillis()));
						}
						totalRequestServed++;
					} catch (SocketTimeoutException e) {
						result = "ERROR TIMEOUT : resourseId = "
								+ r.getS().getResourseID() + " message = "
								+ e.getMessage();
						r.getS().setFailure(true);
						e.printStackTrace();
					} catch (IOException e) {
						result = "ERROR : " + e.getMessage();
						r.getS().setFailure(true);
						e.printStackTrace();
					} catch (Exception e) {
						result = "ERROR : " + e.getMessage();
						r.getS().setFailure(true);
						e.printStackTrace();
					}
					releaseResource(r.getS());
				} else {
					// Reached only when the request was marked out without a socket; result stays
					// null and null is returned.
					if (isLoggingError()) {
						MilevoLog.logError(this, "No resource found => exit");
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * L'invarianti è che se c'è almeno una richiesta in coda non saranno
	 * liberate risorse ma verranno assegnate alle richieste che sono in coda
	 * 
	 * @param s
	 */
	public void releaseResource(TCPClientSocket s) {
		MyRequest next = null;
		// A released socket goes to the oldest queued request (removeFirst) instead of back to
		// freeResource, so freeResource grows only when nobody is waiting.
		synchronized (sync2) {
			{
				if (waitingRequest.size() > 0) {
					next = (MyRequest) waitingRequest.removeFirst();
					// in coda c'è una richiesta allora non modifico l'elenco
					// delle freeResource

					if (next != null) {
						next.setS(s);
						if (isLoggingDebug()) {
							MilevoLog.logDebug(this,
									"releaseRequest ---> notify su sync2 next="
											+ next.getRequest() + " per risorse = "
											+ s.getResourseID());
						}
						sync2.notifyAll();
					}
				}
			}

			if (next == null) {
				synchronized (sync) {
					// non ci sono richieste in coda imposta la risorsa come libera
					freeResource.add(s.getResourseID());
				}
			}
		}
	}

	// /////////////////////////////////// PSEUDODEBUGGING
	// ////////////////////////////////////

	public int getFreeResourceCount() {
		return freeResource.size();
	}

	public int getWaitingRequestCount() {
		return waitingRequest.size();
	}

	// ////////////////////////////////// PRIVATE METHODS
	// ////////////////////////////////////////

	private TCPClientSocket getFreeResource() {
		TCPClientSocket s = null;
		if (freeResource.size() > 0) {
			synchronized (sync) {
				if (freeResource.size() > 0) {
					// Ids are taken from the front and released ids are appended, so the free list
					// is FIFO.
					String id = (String) freeResource.get(0);
					s = (TCPClientSocket) resource.get(id);
					freeResource.remove(id);

					// Verifica dell'utilizzo e reset
					s = checkResource(id, s);
				}
			}
		}
		return s;
	}

	/**
	 * Controllo le risorsa
	 * Se il tempo di inattività della risorsa supera maxInativityTime o la
	 * risorsa è in errore, la disconnetto e ne creo una nuova.
	 */
	private TCPClientSocket checkResource(String resource_id, TCPClientSocket s) {
		TCPClientSocket resourse = s;
		long now = System.currentTimeMillis();
		long lastUsageTime = s.getLastUsageTime();
		// With the default 1,800,000 ms (30 min), a socket last used at t and taken at t+1,800,000
		// or later is reopened.
		if (now - lastUsageTime >= maxInativityTime || s.isFailure()) {
			if (isLoggingWarning()) {
				MilevoLog.logWarning(this,
						">>>>>>> TCPAcquirerManager.checkResource resource_id = " + resource_id
								+ "  inativitytime = " + (now - lastUsageTime)
								+ " isFailure = " + s.isFailure());
			}
			s.disconnetMe();
			resourse = new TCPClientSocket(resource_id, host, port, socketReadingTimeOut);
			resource.put(resource_id, resourse);

			if (isLoggingWarning()) {
				MilevoLog.logWarning(this,
						">>>>>>>> TCPAcquirerManager.checkResource disconsso e creato nuovo socket");
			}
		}
		return resourse;
	}

	// //////////////// DA SPOSTARE IN UNA CLASSE A PARTE
	// ///////////////////////////

	/**
	 * A custom class definition for holding the data structure
	 * with the request info, isOut decides if the request was
	 * terminated by the garbage collector.
	 */
	public class MyRequest {
		protected String request = null;
		/**
		 * Set once at creation; the collector measures the wait from this value.
		 */
		protected final long time;
		protected TCPClientSocket s;

		protected boolean out = false;
		protected String request_id;
		protected String symbol;// usato per il contro di rispondenza dei simboli
		protected ChartRequest chartRequest;

		public MyRequest(String req, String symbol, String req_id) {
			this.request = req;
			this.time = System.currentTimeMillis();
			this.request_id = req_id;
			this.symbol = symbol;
		}

		public String getRequest() {
			return request;
		}

		public void setRequest(String request) {
			this.request = request;
		}

		public long getTime() {
			return time;
		}

		public TCPClientSocket getS() {
			return s;
		}

		public void setS(TCPClientSocket s) {
			this.s = s;
		}

		public boolean isOut() {
			return out;
		}

		public void setOut(boolean out) {
			this.out = out;
		}

		public String getRequest_id() {
			return request_id;
		}

		public void setRequest_id(String request_id) {
			this.request_id = request_id;
		}

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

	}

	public void writeDebugStatus() {
		if (waitingRequest.size() > 0) {
			synchronized (sync2) {
				for (int i = 0; i < waitingRequest.size(); i++) {
					MilevoLog.logDebug(this, this + ": waitingRequest[" + i + "] "
							+ waitingRequest.get(i));
				}
			}
		} else {
			MilevoLog.logDebug(this, this + ": NO Waiting Reequesr");
		}
		if (freeResource.size() > 0) {
			synchronized (sync) {
				for (int i = 0; i < freeResource.size(); i++) {
					MilevoLog.logDebug(this, this + ": freeResource[" + i + "] "
							+ freeResource.get(i));
				}
			}
		} else {
			MilevoLog.logDebug(this, this + ": NO free Resource");
		}
	}

	// ////////////// DA SPOSTARE IN UNA CLASSE A PARTE
	// //////////////////////////
	/**
	 * Processo di garbage Aspetto gcWaitingTime millisecondi verifico le
	 * richieste ancora off-line
	 * 
	 * Garantisco la terminazione delle richieste mettendo in uscita quelle piu'
	 * vecchie di socketReadingTimeOut
	 */
	public class RequestGarbageCollector implements Runnable {

		@Override
		public void run() {
			while (doGarbage) {

				if (isLoggingDebug()) {
					MilevoLog.logDebug(this, " RequestGarbageCollector START ");
				}
				if (waitingRequest.size() > 0) {
					synchronized (sync2) {
						for (int i = 0; i < waitingRequest.size(); i++) {
							MyRequest r = (MyRequest) waitingRequest.get(i);
							// With the defaults (timeout 10,000 ms, pass every 20,000 ms), a
							// request 10,000 ms old is not yet out, and at the next pass it is
							// 30,000 ms old. So a waiter is woken after roughly 10 to 30 s.
							if ((System.currentTimeMillis() - r.getTime()) > socketReadingTimeOut) {
								r.setOut(true);
								// sveglio la richiesta in attesa messa in uscita
								sync2.notifyAll();
								if (isLoggingWarning() ) {
									MilevoLog.logWarning(this,
											"RequestGarbageCollector: SetOut REQUEST = "
													+ r.request);
								}
							}
						}
					}

				}

				try {
					if (doGarbage) {
						// Once stopped, the sleep is skipped, so the loop exits without another 20
						// s delay.
						Thread.sleep(gcWaitingTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// ////////////////////////////////// GETTER E SETTER
	// ////////////////////////////////////////////

	public int getResources_num() {
		return resources_num;
	}

	public void setResources_num(int resources_num) {
		this.resources_num = resources_num;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isDoGarbage() {
		return doGarbage;
	}

	public void setDoGarbage(boolean doGc) {
		// A thread starts only on a false-to-true change and only if none is alive; setting false
		// just lets the running loop end.
		if (this.doGarbage == false && doGc == true) {
			if (gcThread == null || !gcThread.isAlive()) {
				gcRunnable = new RequestGarbageCollector();
				gcThread = new Thread(gcRunnable);
				gcThread.start();
			}
		}
		this.doGarbage = doGc;
	}

	public long getGcWaitingTime() {
		return gcWaitingTime;
	}

	public void setGcWaitingTime(long gcWaitingTime) {
		this.gcWaitingTime = gcWaitingTime;
	}

	public int getSocketReadingTimeOut() {
		return socketReadingTimeOut;
	}

	public void setSocketReadingTimeOut(int socketReadingTimeOut) {
		this.socketReadingTimeOut = socketReadingTimeOut;
	}

	public long getMaxInativityTime() {
		return maxInativityTime;
	}

	public void setMaxInativityTime(long maxInativityTime) {
		this.maxInativityTime = maxInativityTime;
	}

	public int getTotalRequestRecived() {
		return totalRequestRecived;
	}

	public int getTotalRequestServed() {
		return totalRequestServed;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

}

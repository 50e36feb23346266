/*
 * Runs a line-based TCP admin server: the constructor opens the listening socket, and startServer
 * launches a ServerThread that accepts one client at a time. Each client is gated through the
 * ValidationInteface, and its init, stop, exit and validate commands go to the root object when it
 * is a RemoteManager. Output flows the other way: write pushes strings onto the shared queue under
 * sync, starts an OutputThread on demand and wakes it through sleepObj. The OutputThread then
 * drains the queue oldest-first to the current client's DataOutputStream. The stream fields are
 * replaced on each accepted connection, so both threads use the latest client's streams.
 */
package it.milevo.app.redux.application.net;

import it.milevo.app.redux.util.QueueConsumer;
import it.milevo.app.redux.util.ValidationInteface;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class RemoteAdmin 
 * 
 */

public class RemoteAdmin implements QueueConsumer {

	public static String INIT_COMMAND = "init" ;
	public static String STOP_COMMAND = "stop" ; 
	public static String VALID_COMAND = "validate" ; 
	private String bindHost;
	private InetAddress bindHostInetAddress;
	private ValidationInteface validationInterface ;
	private int serverPort;
	private Object rootObject;
	private ServerThread serverThread;
	private OutputThread outputThread;
	private ServerSocket  serverSocket = null;
	private BufferedReader bir = null ;
	private InputStream is = null;
	private DataOutputStream dos = null;
	protected OutputStream os = null;
	private Socket socket = null ;
	/**
	 * Pending output. write inserts at index 0 and OutputThread removes the last element, so
	 * strings leave in write order; e.g. write("a") then write("b") gives [b, a], and "a" is sent
	 * first.
	 */
	public Vector queue = new Vector();
	/**
	 * Lock held while adding to or removing from queue, so write and OutputThread never interleave
	 * their index-based operations.
	 */
	protected Object sync = new Object();
	/**
	 * Monitor the OutputThread waits on while queue is empty; write notifies it after enqueuing.
	 */
	protected MyObject sleepObj = new MyObject();
	/**
	 * Set when a connection that passed validate ends, so the next client must send validate again
	 * even if validationInterface reports validated.
	 */
	protected boolean redoValidation = false ;
	/**
	 * Becomes true after the first successful validate and is never reset here; from then on every
	 * ended connection sets redoValidation.
	 */
	protected boolean internalValidation = false ;
	
	/**
	 * Constructor.
	 * @param serverPort
	 * @param rootObject
	 */
	public RemoteAdmin(int serverPort, Object rootObject, ValidationInteface vi) {
		this(serverPort, rootObject, vi, null);
		initialize();
		if (rootObject instanceof RemoteManager)
			((RemoteManager)rootObject).setQueueConsumer(this);
	}
	
	/**
	 * Constructor
	 * @param serverPort
	 * @param rootObject
	 */
	public RemoteAdmin(int serverPort, Object rootObject, ValidationInteface vi, String bindHost) {
		super();
		this.serverPort = serverPort;
		setRootObject(rootObject);
		this.bindHost = bindHost;
		this.validationInterface = vi ;
		initialize();
		if (rootObject instanceof RemoteManager)
			((RemoteManager)rootObject).setQueueConsumer(this);
	}
	
	/**
	 * Initialization of server
	 */
	protected void initialize() {
		// Binds to bindHost when given, otherwise to all interfaces. On any failure the exception
		// is only printed and serverSocket is not assigned, which startServer then reports as a
		// warning.
		try {
			if (bindHostInetAddress == null && bindHost != null)
				bindHostInetAddress = InetAddress.getByName(bindHost);
			if (bindHostInetAddress != null)
				serverSocket = new ServerSocket(serverPort, 50, bindHostInetAddress);
			else
				serverSocket = new ServerSocket(serverPort);

			LoggingService.getDefaultLogger().logInfo(this, "Server running on port "+serverSocket.getLocalPort());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks for the next client and keeps its streams only when validationInterface exists and
	 * either is not yet validated (so the client can still send validate) or confirms the client's
	 * IP. Otherwise the socket is closed and the stream fields are left unchanged.
	 */
	protected void waitConnection() {
		try {
			socket = serverSocket.accept();
			
			String ipAddress = socket.getInetAddress().getHostAddress() ;
			System.out.println("------------->waitConnection ipAddress=" + ipAddress);
			LoggingService.getDefaultLogger().logInfo(this, "New connection accepted "+socket.getInetAddress()+":"+socket.getPort());

			if (validationInterface != null) {
				if (validationInterface.isValidated()){
					if (validationInterface.confirmValidation(ipAddress)){
						is = socket.getInputStream();
						bir = new BufferedReader(new InputStreamReader(is));
						os = socket.getOutputStream();
						dos = new DataOutputStream(os);							
					}
					else
						socket.close() ;
				}// uso intero
				else {
					is = socket.getInputStream();
					bir = new BufferedReader(new InputStreamReader(is));
					os = socket.getOutputStream();
					dos = new DataOutputStream(os);						
				}				
			}
			else
				socket.close();
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Setter for the rootObject property.
	 * @param rootObject
	 */
	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
	}
	
	/**
	 * Return the rootObject property.
	 */
	public Object getRootObject() {
		return(rootObject);
	}

	/**
	 * Return true if server is running
	 */
	public boolean isStarted() throws IWException {
		return(serverThread != null && serverThread.isAlive());
	}

	/**
	 * start the server
	 * @throws IWException
	 */
	public synchronized void startServer() throws IWException {
		// A second start fails with IWException code 111000. bindHost is resolved again so an
		// unresolvable host fails here, and no thread starts if the constructor could not open the
		// socket.
		if (isStarted()) {
			String msg = "Server already started!";
			IWException iwe = new IWException(msg, 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}

		try {
			if (bindHost != null) {
				bindHostInetAddress = InetAddress.getByName(bindHost);
			}
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			throw new IWException("Invalid bind host!", 111000, e);
		}
		if (serverSocket == null) {
			LoggingService.getDefaultLogger().logWarning(this, new IWException("Server socket not available!", 111000));
			return;
		}
		// start thread for server
		serverThread = new ServerThread();
		serverThread.start();
	}

	/**
	 * Stop the server
	 */
	public void disconnet() {
		// Full shutdown, used by the exit command. It ends streaming on the root object, detaches
		// and signals the server thread, stops the writer, then closes the client streams, the
		// socket and the listening socket. An exception at any step is printed and skips the
		// remaining steps.
		try{
				System.out.println("disconnet !!!!!!");
				if (rootObject instanceof RemoteManager){
					((RemoteManager)rootObject).disconnetStreaming();
				}
				
				ServerThread st = serverThread;
				serverThread = null;//evito il set
			    st.disconnetServerThread();
			
				if (outputThread != null)
					outputThread.stopWrite();			    
				
				if (socket != null)
					socket.getOutputStream().close();
				is.close();
				os.close();
				
				if (socket != null)
					socket.close() ;
				
				serverSocket.close() ;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * Stop the server
	 */
	public synchronized void stopServer() throws IWException {
		// Unlike disconnet, leaves the client streams open and asks the root object to stop
		// streaming with a null argument.
		if (!isStarted()) return;
		
		if (rootObject instanceof RemoteManager)
			((RemoteManager)rootObject).stopStreaming(null);
		
		ServerThread st = serverThread;
		serverThread = null;//evito il set
		st.stopServerThread();

	    //Fermo il thread d'invio perche' non devo piu' mandare dati
		if (outputThread != null)
			outputThread.stopWrite();
	}

	@Override
	public void write(Object s){      
		
	    // The enqueue and the thread start happen together under sync, so two concurrent writers
	    // cannot both start an OutputThread. The notify is taken under sleepObj's own monitor
	    // because getWork waits on that monitor.
	    Object obj = s;
	    synchronized(sync) {
	    	queue.add(0, obj);
	    
			if (isOutputStarted() == false){
				startOutputThread();
		    }
	    }
	    
	    if (sleepObj != null)
	    	synchronized(sleepObj)
	    	{
	    		sleepObj.notify();
	    	}	    	
	}

	public boolean isOutputStarted() {
		return (outputThread != null && outputThread.isAlive());
	}

	/**
	 * Creates a fresh OutputThread only when none is alive, because a finished Thread cannot be
	 * started again.
	 */
	public void startOutputThread() {
		if (isOutputStarted()){
			System.out.println("outputThread  already started!");
		}
		else {
			outputThread = new OutputThread();
			outputThread.start();
		}
	}

	/**
	 * ServerThread
	 */
	class ServerThread extends Thread {
		
		/**
		 * Checked only between connections, so a thread blocked in accept or readLine keeps going
		 * until that call returns or fails.
		 */
		public boolean disconnet = false ;
		public ServerThread() {
		}
		
		public void run() {
			// Serves one client per outer iteration: accept and gate, then read lines until the
			// stream ends. The finally block ends streaming after every connection, whether it
			// closed normally or failed.
			while (!disconnet && serverSocket != null) {
				try {
					try {
						waitConnection();
						String comm = null;
						while ((comm = bir.readLine()) != null) {
							System.out.println(" comm = "+ comm);
								if (comm != null && comm.trim().length() != 0){
									
									// Command mode requires both that the validation service
									// reports validated and that this server has not demanded
									// revalidation; otherwise each line is handled as a validate
									// attempt.
									if (! redoValidation && validationInterface.isValidated() ){
										
										// A keyword found after other characters is cut out, so
										// leading noise is dropped; e.g. "xxinit ABC" becomes
										// "init ABC". A keyword at index 0, or none at all, leaves
										// comm unchanged.
										int index = comm.indexOf(INIT_COMMAND);
										if (index > 0)
											comm = comm.substring(index, comm.length());
										else {
											index = comm.indexOf(STOP_COMMAND);
											if (index > 0)
												comm = comm.substring(index, comm.length());
										}
										
										if (comm.startsWith(STOP_COMMAND)) {
											// The text after "stop" names what to stop; e.g. "stop
											// EUR" gives "EUR", while a bare "stop" gives "" and
											// becomes "ALL".
											String stopStr = comm.substring(STOP_COMMAND.length(), comm.length());
											if (stopStr != null && stopStr.length() > 0) {
												stopStr = stopStr.trim();
											}
											if (stopStr.length() == 0)
												stopStr = "ALL";
											
											
											if (rootObject instanceof RemoteManager)
												((RemoteManager)rootObject).stopStreaming(stopStr);
											
											if (outputThread != null)
												outputThread.stopWrite();
										}	
										else if (comm.equals("exit")){
											disconnet();
										} 
										else if (comm.startsWith(INIT_COMMAND)) {
											// When serverThread is null or not alive, startServer
											// is called first, and its failure is only printed.
											if (rootObject instanceof RemoteManager) {
												try {
													if (serverThread==null || isStarted()==false)
														startServer();
												} catch (Exception e) {
													e.printStackTrace();
												}
												
												String initStr = comm.substring(INIT_COMMAND.length(), comm.length());
												if (initStr != null && initStr.length() > 0) {
													initStr = initStr.trim();
												}
												final String param = initStr;
												// RemoteManager.init runs on its own thread, so this
												// loop keeps reading commands meanwhile; an
												// IOException from init is logged there and never
												// reaches the client.
												Runnable runnable = new Runnable() {
													public void run() {
														try {
															((RemoteManager)rootObject).init(param);
														} catch (IOException e) {
															e.printStackTrace();
															LoggingService.getDefaultLogger().logError(this, e);
														}
													};
												};
												Thread streamingThread = new Thread(runnable);
												streamingThread.start();
											}
										}
									}//validato
									else{
										// Expected form is "validate <userId> <id>", and extra
										// tokens are ignored; e.g. "validate u1 42" checks ("u1",
										// "42") against the client's IP.
										int index = comm.indexOf(VALID_COMAND);
										if (index > 0)
											comm = comm.substring(index, comm.length());			
										if (comm.startsWith(VALID_COMAND) && validationInterface != null) {
											
											String valStr = comm.substring(VALID_COMAND.length(), comm.length());
											if (valStr != null && valStr.length() > 0) {
												valStr = valStr.trim();
											}
											StringTokenizer st = new StringTokenizer(valStr);
											if (st.countTokens() > 1){
												String userId = st.nextToken() ;
												String idPF = st.nextToken() ;
												
												String ipAddress = socket.getInetAddress().getHostAddress() ;
												Number result = validationInterface.checkValidation(ipAddress, userId, idPF);
												
												// A result of zero or less is sent back as a denial
												// with its value. A positive result switches the
												// rest of this connection to command mode.
												if (result.intValue() <= 0)
													((RemoteManager)rootObject).writeOutput("PERMISSION DENIED ERROR : " + result);
												else{
													internalValidation = true;
													redoValidation = false ;
												}												
											}
											else
												((RemoteManager)rootObject).writeOutput("WARNING: missing user or external id");					
										}
										else
											((RemoteManager)rootObject).writeOutput("WARNING: need validation ");

									}//uncheckValidaton
								}	//comm
						}// while readLine
						// Once any validate has succeeded, the next client must validate again.
						if (internalValidation)
							redoValidation = true;
						
					} catch (Exception ioe) {
						LoggingService.getDefaultLogger().logError(this, "Exiting RemoteAdmin [" +
							(bindHostInetAddress == null ? "localhost" : bindHostInetAddress.toString()) + ":" + serverPort + "]");

						ioe.printStackTrace();
					}
				}
			    finally {
					try {
						if (rootObject instanceof RemoteManager){
					        ((RemoteManager)rootObject).disconnetStreaming();				        			
					     }	
					} catch (Exception e) {
						e.printStackTrace();
					} 		    	
			    }
			}
		}
		
		/**
		 * Closing the listening socket makes a blocked accept fail before the thread is stopped.
		 */
		public void stopServerThread() {
			if (serverSocket!=null) {
				try {
					serverSocket.close();
				} catch (Exception e) {
				}
			}
			super.stop();
		}
		
		public void disconnetServerThread() {
			disconnet = true ;
			// When called from the server thread itself, as the exit command does, only the flag
			// is set and the loop ends once the current connection is over.
			if (Thread.currentThread() != this)
				stopServerThread();
		}
	}

	/**
	 * Scrive i dati
	 */
	class OutputThread extends Thread {

		public boolean disconnet = false;
		public OutputThread() {
		}
		
		public void run() {
			try {
				// Sends queued strings, then blocks in getWork until more arrive. It ends when
				// stopWrite is seen, the listening socket is closed, or a write throws.
				while (!disconnet && serverSocket != null && !serverSocket.isClosed()) {
				    
					while ( !disconnet && queue.size() > 0){
						
						String bb = null;
						synchronized (sync) {
							// Only String entries can be sent; any other object given to write
							// fails this cast and ends the thread.
							bb = (String)queue.remove(queue.size() - 1);
						}
						
						dos.writeBytes(bb);
					}

					if (!disconnet)
					{
						try {
							sleepObj.getWork();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
			}
			catch (Exception ioe) {
				ioe.printStackTrace();
		    }
		 	
		}
		
		/**
		 * Only sets the flag; the thread sees it after its current write or wait.
		 */
		public void stopWrite() {
			disconnet = true;
		}
	}
	
	public class MyObject {
		public synchronized void getWork() throws InterruptedException {
			// Waits in 3-second slices, rechecking the queue after each notify or timeout.
			while ( queue.isEmpty()) {
		      wait(3000);
			}
	    }
	}
}

/*
 * Runs a small AWT window that opens an HTTP(S) address through an IWSession, possibly many times,
 * and logs each attempt's status code, response size and timing. At startup, jdi builds the frame
 * and loads an optional remote XML configuration listing target addresses, allowed hosts and app
 * attributes. It then configures SSL once through start and fills the address list and the
 * counter. Pressing Go starts a background thread that runs doItDudette, which calls doItDudette_0
 * once per attempt and shares the killed flag, the interval and con0 with the Stop button. Every
 * message goes through an inner logger that mirrors it into the text area, and a key shortcut
 * opens ConfWindow to edit the interval and the repeat-count list.
 */
package it.milevo.net.app;

import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.NetUtil;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.logging.SimpleLogger;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance holds all UI and run state, so the inner listener classes, ConfWindow, the logger
 * and the background test thread all read and write its fields directly.
 */
public class IWNetTester extends java.awt.Frame {

	/**
	 * Entry 0 is always the blank item added by fillDudette, so entry k corresponds to dudes[k-1].
	 */
	Choice dudette; // dudette list 
	Choice countList;  // repeat count list
	
	/**
	 * Rows of {description, address} as built by loadConf; null until fillDudette receives a list.
	 */
	String[][] dudes;  // Dudette list (include name & string) 
	int[] countItems_normal = { 1, 5, 10 };
	/**
	 * The -1 entry is a negative count, so doItDudette keeps looping until Stop is pressed or too
	 * many errors occur.
	 */
	int[] countItems_pro = { 1, 5, 10, 50, 100, 1000, -1 };
	/**
	 * Must stay in the same order as countList's entries, because the Go handler indexes it with
	 * countList's selected index; ConfWindow compares it by reference with countItems_pro to
	 * preset its checkbox.
	 */
	int[] countItems = countItems_normal;
	
	Button jdiBut;    // ok button
	Button stopBut;    // stop button
	
	/**
	 * Receives every log line; an error turns its whole foreground red, and doItDudette resets it
	 * to black at the start of each run.
	 */
	TextArea  textArea = new TextArea(); // debug area (red for errors, black for normal)
	
	TextField tField;
	Label     statLabel;

	Panel     dudePanel   = new Panel();
	Panel     dude2Panel  = new Panel();
	Panel     dude3Panel  = new Panel();
	
	boolean showCounter;
	
	/**
	 * Set by the first Stop press and checked before each attempt; setWaitStatus(false) clears it
	 * when a run ends, so an earlier press cannot cancel the next run.
	 */
	boolean killed = false;
	
	/**
	 * Maps a status code, as the three-digit string parsed from the status line, to a name used in
	 * error messages; codes not listed are logged between question marks instead.
	 */
	static final Dictionary dict = new Hashtable();
	static {
	    dict.put("100", "HTTP_CONTINUE");
	    dict.put("101", "HTTP_SWITCHING_PROTOCOLS");
	    dict.put("102", "HTTP_PROCESSING");
	    dict.put("200", "HTTP_OK");
	    dict.put("201", "HTTP_CREATED");
	    dict.put("202", "HTTP_ACCEPTED");
	    dict.put("203", "HTTP_NON_AUTHORITATIVE");
	    dict.put("204", "HTTP_NO_CONTENT");
	    dict.put("205", "HTTP_RESET_CONTENT");
	    dict.put("206", "HTTP_PARTIAL_CONTENT");
	    dict.put("207", "HTTP_MULTI_STATUS");
	    dict.put("300", "HTTP_MULTIPLE_CHOICES");
	    dict.put("301", "HTTP_MOVED_PERMANENTLY");
	    dict.put("302", "HTTP_MOVED_TEMPORARILY");
	    dict.put("303", "HTTP_SEE_OTHER");
	    dict.put("304", "HTTP_NOT_MODIFIED");
	    dict.put("305", "HTTP_USE_PROXY");
	    dict.put("307", "HTTP_TEMPORARY_REDIRECT");
	    dict.put("400", "HTTP_BAD_REQUEST");
	    dict.put("401", "HTTP_UNAUTHORIZED");
	    dict.put("402", "HTTP_PAYMENT_REQUIRED");
	    dict.put("403", "HTTP_FORBIDDEN");
	    dict.put("404", "HTTP_NOT_FOUND");
	    dict.put("405", "HTTP_METHOD_NOT_ALLOWED");
	    dict.put("406", "HTTP_NOT_ACCEPTABLE");
	    dict.put("407", "HTTP_PROXY_AUTHENTICATION_REQUIRED");
	    dict.put("408", "HTTP_REQUEST_TIME_OUT");
	    dict.put("409", "HTTP_CONFLICT");
	    dict.put("410", "HTTP_GONE");
	    dict.put("411", "HTTP_LENGTH_REQUIRED");
	    dict.put("412", "HTTP_PRECONDITION_FAILED");
	    dict.put("413", "HTTP_REQUEST_ENTITY_TOO_LARGE");
	    dict.put("414", "HTTP_REQUEST_URI_TOO_LARGE");
	    dict.put("415", "HTTP_UNSUPPORTED_MEDIA_TYPE");
	    dict.put("416", "HTTP_RANGE_NOT_SATISFIABLE");
	    dict.put("417", "HTTP_EXPECTATION_FAILED");
	    dict.put("422", "HTTP_UNPROCESSABLE_ENTITY");
	    dict.put("423", "HTTP_LOCKED");
	    dict.put("424", "HTTP_FAILED_DEPENDENCY");
	    dict.put("426", "HTTP_UPGRADE_REQUIRED");
	    dict.put("500", "HTTP_INTERNAL_SERVER_ERROR");
	    dict.put("501", "HTTP_NOT_IMPLEMENTED");
	    dict.put("502", "HTTP_BAD_GATEWAY");
	    dict.put("503", "HTTP_SERVICE_UNAVAILABLE");
	    dict.put("504", "HTTP_GATEWAY_TIME_OUT");
	    dict.put("505", "HTTP_VERSION_NOT_SUPPORTED");
	    dict.put("506", "HTTP_VARIANT_ALSO_VARIES");
	    dict.put("507", "HTTP_INSUFFICIENT_STORAGE");
	    dict.put("510", "HTTP_NOT_EXTENDED");
	}
	
	
	/**
	 * init must run first because setWaitStatus uses the controls it creates; the inputs then stay
	 * disabled until start calls setWaitStatus(false).
	 */
	public IWNetTester() {
		init();
		setWaitStatus(true);
	}
	
	void init() {		
		dudette   = new Choice();
		Panel dudePanelA = new Panel();
		Panel dudePanelB = new Panel();
		
		dudePanel.setLayout(new BorderLayout());
		
		// Closing the main window exits the whole JVM, including any test thread still running.
		addWindowListener(
		      new WindowAdapter() {
		        public void windowClosing(WindowEvent e) {
		          System.exit(0);
		        }
		      }
		    );
		
		setTitle("Demobank IWNetTester.");
		
		// Installing this logger as the process default makes every LoggingService call, including
		// those from the network classes, appear in the window.
		LoggingService.setDefaultLogger(new IWNetTesterSimpleLogger());
		
		// Keeps debug lines, such as response excerpts and content objects, out of the window.
		LoggingService.getDefaultLogger().setLoggingDebug(false);
		
		BorderLayout bL = new BorderLayout();
		bL.setVgap(0);
		
		setLayout(bL);
		
		statLabel = new Label();
		
		add(dudePanel ,BorderLayout.NORTH);
		add(dude2Panel,BorderLayout.CENTER);
		add(dude3Panel,BorderLayout.SOUTH);
		
		dude2Panel.setLayout(new BorderLayout());
		
		jdiBut = new Button("Go!");
		// The run is started on a new thread so the AWT event thread stays free to repaint and to
		// deliver Stop presses; blank input is ignored.
		jdiBut.addMouseListener(
        	new MouseAdapter() {	        
		        public void mouseReleased(MouseEvent e) {
		        	final String text = tField.getText();
		        	if(text == null || text.trim().length() == 0)
		        		return;
		        	
		        	(new Thread(){ 
		        		public void run() {                            
	                  // The selected index maps straight into countItems because both were filled
	                  // from the same array in order; for example, index 6 of the extended list
	                  // gives -1, an unbounded run.
	                  if(countItems == null || countItems.length == 0)
	                      doItDudette(text);
	                  else
	                      doItDudette(text, countItems[countList.getSelectedIndex()]);
		        		}
                }
            ).start();
		        }
        }
      );
				
		stopBut =  new Button("Stop!");
		stopBut.setEnabled(false);
		stopBut.addMouseListener(
			new MouseAdapter() {	        
		        public void mouseReleased(MouseEvent e) {
		        	// The first press only requests a stop, which takes effect before the next
		        	// attempt; a further press while the run continues disconnects the last
		        	// connection to break out of a blocked read.
		        	if(killed == false) {
		        		killed = true;
		        	} else {
		        		try {
			        		if(con0 != null && con0 instanceof HttpURLConnection)
			        			((HttpURLConnection)con0).disconnect();
		        		} catch(Exception e1) {} // Ignore
		        	} 
		        }
	        }
	    );
				
		Button clearBut = new Button("Cancella tutto");
		Button copyBut  = new Button("Copia tutto");
		
	    clearBut.addMouseListener(
    		new MouseAdapter() {	        
		        public void mouseReleased(MouseEvent e) {
		        	textArea.setText("");
		        }
	        }
	    );

	    copyBut.addMouseListener(
    		new MouseAdapter() {	        
		        public void mouseReleased(MouseEvent e) {
		        	Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		        	String s = textArea.getText();
		        	StringSelection contents = new StringSelection(s);
		        	cb.setContents(contents, null);;
		        }
	        }
	    );

	    dude2Panel.add(statLabel, BorderLayout.NORTH);
	    dude2Panel.add(textArea, BorderLayout.CENTER);
	    
	    dude3Panel.add(clearBut);
	    dude3Panel.add(copyBut);
	    
		dudette.setVisible(false);
		dudette.addItemListener(
	    	new ItemListener() {
	    		public void itemStateChanged(ItemEvent e) {
	    			// Choosing entry 0 clears the field; choosing entry k copies dudes[k-1][1], so
	    			// the second description fills in dudes[1][1].
	    			if(e.getStateChange() == e.SELECTED) {	    				
	    				int idx = dudette.getSelectedIndex();	    			
	    				if(idx == 0)
	    					tField.setText("");
	    				else
	    					tField.setText(dudes[idx - 1][1]);
	    			}	    			
	    		}
	    	}	    		
	    );

	    countList = new Choice();
		countList.setVisible(false);
		// Guarantees at least one count, so the Go handler always has an index to read.
		if(countItems == null || countItems.length == 0)
			countItems = new int[] {1};
		for(int i = 0; i < countItems.length; i++) {
			countList.addItem("" + countItems[i]);
		}		
		
		dudePanelA.add(dudette);
		
		tField = new TextField(20);
		
		dudePanelB.add(new Label("Check: "));
		dudePanelB.add(tField);
		dudePanelB.add(countList);
		stopBut.setEnabled(false);
		dudePanelB.add(stopBut);
		dudePanelB.add(jdiBut);
		
		dudePanel.add(dudePanelA,BorderLayout.CENTER);
		dudePanel.add(dudePanelB,BorderLayout.SOUTH);
		
		dude2Panel.validate();
		
		KeyListener keyListener = new KeyAdapter() { 
			public void keyPressed(KeyEvent e) {
			    // Ctrl+Shift+Alt+F12 opens the configuration window
			    if(
			    	((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) &&
			    	((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) &&
			    	((e.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK) &&
			    	((e.getKeyCode() & KeyEvent.VK_F12) == KeyEvent.VK_F12) ) {
			    			       
			    	showConf();
			    }
             }
        }; 

        // The shortcut listener is attached only to the text field, so it works only while that
        // field has focus.
        tField.addKeyListener(keyListener);

		pack();					
	}

	public void setSize(int width, int height) {
	    super.setSize(width, height);
	}
	
	/**
	 * A null array empties the choice and leaves dudes null. The blank first item is what shifts
	 * indices by one in the item listener. Hiding and showing the choice, then validating, re-lays
	 * out the panel for the new entries.
	 */
	public void fillDudette(String[][] dudes) {
	    dudette.removeAll();
	    this.dudes = dudes;
	    
	    	if(dudes == null) return;
	    	
	    	dudette.addItem("");
		for(int i = 0; i < dudes.length; i++) {			
			dudette.addItem(dudes[i][0]);
		}	
			
		dudePanel.doLayout();
		dudette.setVisible(false);
		dudette.setVisible(true);
		validate();
		doLayout();
	}

	/**
	 * Null becomes a single count of 1. The array is stored by reference, which keeps ConfWindow's
	 * identity check against countItems_pro working.
	 */
	public void fillCountList(int[] countItems) {
	    if(countItems == null) countItems = new int[] {1};
	    
	    countList.removeAll();
	    this.countItems = countItems;

	    for(int i = 0; i < countItems.length; i++) {			
            countList.addItem("" + countItems[i]);
	    }   
	    
	    validate();
	    doLayout();
	}
	
	/**
	 * Run numbers shared across threads, taken and incremented under a lock in doItDudette.
	 */
	static int id = 0;
	    
    void doItDudette(String conn) {
        doItDudette(conn, 1);
    }

    
    /**
     * Makes up to times attempts (any negative value means no limit) within one session and stops
     * early on Stop or after the eleventh failure. A malformed URL, or a session that fails to
     * prepare or start, is logged and yields a report with zero counts. The finally step
     * re-enables the inputs in every case.
     */
    void doItDudette(String conn, int times) {
    	textArea.setForeground(Color.black);
    	int testId;
    	synchronized(this) {
    		testId = id++;
    	}
    	
    	setWaitStatus(true);	
    	LoggingService.getDefaultLogger().logInfo(this, "\n======================\nInizio Test [id:" + 
    			testId + "] in corso: " + conn);
    	    	
	    long time = System.currentTimeMillis();
	    long timeSuccess = 0;
	    int success = 0;
	    int err = 0;
	    
        IWCommManager commMan = new IWCommManager(0,10);

	    try {
	    	URL url = new URL(conn);	    		    	
	    	// One session is prepared and started before the loop, and every attempt reuses that
	    	// same session object.
	    	IWSession session = commMan.prepareSession(url,"JSESSIONID",true);	    		    			
	        session.startSession();	  
	        LoggingService.getDefaultLogger().logInfo(this, "Cookies: " + session.getCookiesString());
	        //send request
	        for(int i = 0; (i < times || times < 0) && killed == false; i++) {
	            //attend interval (if set)
	            if(i > 0 && interval > 0) {
	                try {
	                    Thread.currentThread().sleep(interval); 
	                } catch(Exception ie3) {}
	            }
	            
	            // Each attempt is timed on its own; 1234 ms prints as 1.234 with the %d.%03d
	            // format.
	            long time0 = System.currentTimeMillis();
	            try {
    	            doItDudette_0(url,testId, i, session);
                    success++;
                    time0 = System.currentTimeMillis() - time0;
                    LoggingService.getDefaultLogger().logInfo(this,"OK: " + String.format("%d.%03d", time0/1000, time0%1000) + " sec.");
                    timeSuccess += time0;
                    
	            } catch(IWException iwe) {
                    // A failed attempt's time goes only to the log, not into timeSuccess, so the
                    // average covers successes alone.
                    time0 = System.currentTimeMillis() - time0;
                    LoggingService.getDefaultLogger().logInfo(this, "Err: " + String.format("%d.%03d", time0/1000, time0%1000) + " sec.");
                    LoggingService.getDefaultLogger().logError(this, iwe);
                    err++;
                    // Counts all failures, not only consecutive ones; the run ends on the
                    // eleventh.
                    if(err > 10) {
        	    		LoggingService.getDefaultLogger().logError(this, "Troppi (>10) errori esco!");
                        break;
        	    	}	                    
                }
	        }
	        	   

	    } catch(IWException iwe) {
	    	LoggingService.getDefaultLogger().logError(this, iwe);
	    } catch(MalformedURLException me) {
	    	LoggingService.getDefaultLogger().logError(this, me);
	    } finally {
	    	setWaitStatus(false);
	    }
	    	
	    // The total includes session setup, the sleeps between attempts and failed attempts.
	    time = System.currentTimeMillis() - time;
	    String report = "Fine Test [id:" + testId + "] " + 
    		" \nTempo Test: " + String.format("%d.%03d", time/1000, time%1000) + " sec.";
	    
	    report += "\nConnessioni avvenute correttamente: " + success;
        report += "\nConnessioni non avvenute correttamente: " + err;

        // The average is in whole milliseconds: 2500 ms over 2 successes gives 1250, printed as
        // 1.250 sec. It is skipped when nothing succeeded, which avoids dividing by zero.
        if(success > 0)
            report += "\nTempo Connessione Totale: " + String.format("%d.%03d", timeSuccess/1000, timeSuccess%1000) + " sec." + 
            "\nTempo Medio Connessione: " + String.format("%d.%03d", timeSuccess/success/1000, (timeSuccess/success)%1000) + " sec." +
            "\n======================\n";
	        	
	    LoggingService.getDefaultLogger().logInfo(this, report);	   	        	
    }
	    
	//---------------------------------------------------------------------------
	
	URLConnection con0; // last opened connection, closed by the stop button
	/**
	 * Becomes true only after NetUtil.setSSL returns without error; it keeps start from
	 * configuring SSL a second time.
	 */
	boolean sslOn;
	
	/**
	 * A non-empty host list selects setSSL(false, hosts); otherwise setSSL(true) is used. If
	 * setSSL throws, the error is logged and sslOn stays false, so a later call retries. The
	 * inputs are re-enabled either way.
	 */
	public void start(String[] allowedHosts) {
		if(sslOn == false) {
			setWaitStatus(true);
			statLabel.setText("Inizializzazione in corso...");
			statLabel.setAlignment(statLabel.CENTER);			
			statLabel.setSize(200, statLabel.getPreferredSize().height);
			try {
				if(allowedHosts != null && allowedHosts.length > 0) {
				    LoggingService.getDefaultLogger().logDebug(this, 
				    	DataTools.arrayToString(allowedHosts));
					NetUtil.setSSL(false, allowedHosts);
                } else {
                    NetUtil.setSSL(true);
                }
				sslOn = true;
			} catch(IWException iwe) {
				LoggingService.getDefaultLogger().logError(this, iwe);
			}
			statLabel.setText("");
			setWaitStatus(false);
		}
	}
	
	/**
	 * Passing true disables the inputs and enables Stop for the length of a run; passing false
	 * reverses this and clears killed.
	 */
	void setWaitStatus(boolean stat) {
		dudette.setEnabled(!stat);
		countList.setEnabled(!stat);
		tField.setEnabled(!stat);		
		jdiBut.setEnabled(!stat);
		stopBut.setEnabled(stat);
		
		if(stat == false) killed = false;
	}
	
	/**
	 * Opens one connection, through the session when one is given, then parses the status line and
	 * reads whatever the stream reports as available. Any failure while opening or reading is
	 * logged and rethrown as IWException, which doItDudette counts as an error. A non-200 status
	 * is only logged, so such an attempt still returns normally.
	 */
	void doItDudette_0(URL url, int testId, int attempt, IWSession session) throws IWException {
		URLConnection con;
		InputStream is;
		try {
			if(session == null)
				con = url.openConnection();
			else {
				con = session.openConnection(url,null,null,null).getWrappedConnection();
			}
			System.out.println("IWNetTester session.openConnection >>>>>>>>>>>>>>>>>>>>>>>> ");
			
			// Published before getInputStream so that a further Stop press can disconnect a
			// connection still waiting for the server.
			con0 = con;
			is = new BufferedInputStream(con.getInputStream());
		} catch(Exception ie) {
			LoggingService.getDefaultLogger().logError(this, ie);
			throw new IWException("Problema nell'apprire la connesione [id:" + testId + " - #" +
					":" + attempt + "]: " + ie.getMessage());		
		}
		
		try {
			// Header field 0 is the status line, and the code is the text between its first and
			// second space: HTTP/1.1 404 Not Found gives 404. A missing status line leaves code
			// empty, which has no entry in dict.
			String codeBuf = con.getHeaderField(0);
			int i; int j;
			String code = "";
			if(codeBuf != null) {
				for(i = 0; i < codeBuf.length(); i++) {
					if(codeBuf.charAt(i) == ' ') {
						j = i + 1;
						while(j < codeBuf.length() && codeBuf.charAt(j) != ' ') {
							code += codeBuf.charAt(j);
							j++;
						}
						break;
					}	
				}							
			}				
		
			if(code.equals("200")) {
				LoggingService.getDefaultLogger().logInfo(this, "=====>Connessione [id:" + testId + " - #" +
				":" + attempt + "] avvenuta correttamente!");
				
			} else {
				String desc = (String)dict.get(code);
				if(desc == null)					
					LoggingService.getDefaultLogger().logError(this, "=====>Connessione [id:" + testId + " - #" +
						":" + attempt + "] non avvenuta correttamente (??code: " + code + "??)!");
				else
					LoggingService.getDefaultLogger().logError(this, "=====>Connessione [id:" + testId + " - #" +
							":" + attempt + "] non avvenuta correttamente (code: " + code + " - desc: " + desc + ")!");
			}
		
			LoggingService.getDefaultLogger().logDebug(this,"Content  [id:" + testId + " - #" +
					":" + attempt + "]: " + con.getContent());			
			int bau;
			byte[] bs;
			String buff = "";
			String buff2;
			// Reads chunks sized by available() until it reports 0, decoding each with the
			// platform charset; buff.length() is therefore a character count, not a byte count.
			while((bau = is.available()) > 0) {
				bs = new byte[bau];
				((BufferedInputStream)is).read(bs);
				buff += (new String(bs));	
			}
			// Only the first 48 characters go to the debug log, with an ellipsis marking the cut.
			if(buff.length() > 48) 
				buff2 = buff.substring(0,48) + "...";
			else
				buff2 = buff;
			
			LoggingService.getDefaultLogger().logInfo(this,"Risposta  [id:" + testId + " - #" +
				":" + attempt + "][" + buff.length() + " bytes] =>" + con.getHeaderField(0));
			LoggingService.getDefaultLogger().logDebug(this,buff2);
		} catch(Exception e) {
			LoggingService.getDefaultLogger().logError(this,e);
			throw new IWException("Problema nella ricezione della risposta: " + e.getMessage());		
		} finally {			
			// Closes the stream after both success and failure; errors from close are ignored.
			try {
				if(is != null)
					is.close();
			} catch(Exception e2) {}
		}
	}
	
	//---------------------------------------------------------------
	// counter
	//---------------------------------------------------------------	
	
	long interval;
	
	public long getInterval() {		
		return interval;
	}
	
	/**
	 * Milliseconds to sleep between attempts; 0 or less means no pause. The loop reads it before
	 * every attempt, so a change made in ConfWindow also affects a run already in progress.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}	
	
    public boolean getShowCounter()  {
    	return showCounter;
    }
    
    
    /**
     * When the list was never shown, entry 0 (the count 1) stays selected, so every run makes a
     * single attempt.
     */
    public void setShowCounter(boolean showCounter) {
    	this.showCounter = showCounter;    	
    	countList.setVisible(showCounter);		

    	dudePanel.doLayout();
    	if(dudette.isVisible()) {
    		dudette.setVisible(false);
    		dudette.setVisible(true);
    	}
		validate();
		doLayout();
    }
    
    //---------------------------------------------------------------
    // Simple logger
    //---------------------------------------------------------------
	public class IWNetTesterSimpleLogger extends SimpleLogger {

	    /**
	     * Each override appends to the window only when its level is enabled, then always passes
	     * the message on to SimpleLogger.
	     */
	    public void logInfo(Object logApp, String message) {
	        if(isLoggingInfo())  
	            textArea.append("Info: " + message + "\n");
	        super.logInfo(logApp, message);
	    }


	    /**
	     * The Throwable variants show only getMessage(), so an exception without a message appears
	     * as null.
	     */
	    public void logInfo(Object logApp, Throwable pThrowable) {
	        if(isLoggingInfo())  
	            textArea.append("Info: " + pThrowable.getMessage() + "\n");
	        super.logInfo(logApp, pThrowable);
	    }


	    public void logWarning(Object logApp, String message) {
	        if(isLoggingWarning())  
	            textArea.append("Warn: " + message + "\n");
	        super.logWarning(logApp, message);
	    }


	    public void logWarning(Object logApp, Throwable pThrowable) {
	        if(isLoggingWarning())  
	            textArea.append("Warn: " + pThrowable.getMessage() + "\n");
	        super.logWarning(logApp, pThrowable);
	    }


	    public void logError(Object logApp, String message) {
	        if(isLoggingError()) {
	        	// Colours the whole text area red, earlier lines included, until the next run
	        	// resets it to black.
	        	textArea.setForeground(Color.red);
	            textArea.append("Err: " + message + "\n");
	        }	            
	        super.logError(logApp, message);
	    }


	    public void logError(Object logApp, Throwable pThrowable) {
	        if(isLoggingError()) {
	        	textArea.setForeground(Color.red);
	            textArea.append("Err: " + pThrowable.getMessage() + "\n");
	        }	            
	        super.logError(logApp, pThrowable);
	    }


	    public void logDebug(Object logApp, String message) {
	        if(isLoggingDebug())  
	            textArea.append("Debug: " + message + "\n");
	        super.logDebug(logApp, message);
	    }


	    public void logDebug(Object logApp, Throwable pThrowable) {
	        if(isLoggingDebug())  
	            textArea.append("Debug: " + pThrowable.getMessage() + "\n");
	        super.logDebug(logApp, pThrowable);
	    }
	}	

    //---------------------------------------------------------------
    // Load configuration
    //---------------------------------------------------------------
    
	private static Dictionary loadConf(String extUrlStr) {
	    // Fetches and parses the XML at extUrlStr. Null input or any failure (a bad URL, a failed
	    // load, no usable children) is logged and returns null, which jdi treats as no
	    // configuration.
	    if(extUrlStr == null) return null;
	    
	    try {	        
	    	URL extUrl = new URL(extUrlStr);
	    	extUrl.openConnection();	    
	        XmlLoader loader = new XmlLoader(); 		                                                
	        loader.setXmlPaths(new String[] { extUrlStr });
	        
	        if(loader.load() == false)
	        	throw new IWException("Errore nel caricamento delle configurazione remote!");
	        	
	        XmlNode root = loader.getXmlRoot();
	        Vector children = root.getChildren();
	        if(children == null || children.size() == 0)
	        	throw new IWException("Nessuna informazione trovata nelle configurazione remote!");
	        		        
	        Vector results      = new Vector();	                        
            Vector hostsResults = new Vector();                        
                
	        for(int i = 0; i < children.size(); i++) {
	        	XmlNode childNode = (XmlNode)children.elementAt(i);
	        	
	        	// Child types are matched without regard to case. REMOTERESOURCE needs DESCRIPTION
	        	// plus SRC, falling back to URL, and incomplete entries are warned about and
	        	// skipped.
	        	if(childNode.getType() != null &&
	        			childNode.getType().toUpperCase().equals("REMOTERESOURCE")) {
	        		String desc = (String)childNode.getAttributes().get("DESCRIPTION");
	        		String src  = (String)childNode.getAttributes().get("SRC");
	        		if(src == null) 
	        		    src  = (String)childNode.getAttributes().get("URL");
	        		if(desc == null || src == null)
	        			LoggingService.getDefaultLogger().logWarning(IWNetTester.class, 
	        					"Errore di configurazione del file remoto: " + childNode);
	        		else	        		
	        			results.addElement(new String[] {desc, src});

	        	} else if(childNode.getType() != null &&
	        			childNode.getType().toUpperCase().equals("ALLOWEDHOST")) {
                    // Each ALLOWEDHOST contributes its HOST attribute; children of any other type
                    // are ignored.
                    String host = (String)childNode.getAttributes().get("HOST");
	        					        

	        		if(host == null)
	        			LoggingService.getDefaultLogger().logWarning(IWNetTester.class, 
	        					"Errore di configurazione del file remoto [hosts]: " + childNode);
	        		else	        		
	        			hostsResults.addElement(host);
	        	}
	        	
	        }	        
	        
	        // At least one resource or one host is required, otherwise the whole configuration is
	        // rejected.
	        if(results.size() == 0 && hostsResults.size() == 0)
	        	throw new IWException("Nessuna informazione trovata nelle configurazione remote [2]!");
	        		        
	        String[][] rsltArr = null;
	        String[] hostRsltArr = null;
	        // Keys appear only when their lists are non-empty: REMOTERESOURCES holds {description,
	        // address} rows, ALLOWEDHOSTS the host names, and APP_ATTRIBUTES the root element's
	        // attributes.
	        Dictionary dudeResult = new Hashtable();
	        
	        if(results.size() > 0) {
	            rsltArr = new String[results.size()][];
	            // getArr builds an array whose runtime type is String[][], which is what lets this
	            // cast succeed.
	            rsltArr = (String[][])getArr(results,String[].class);	        		
	    	    dudeResult.put("REMOTERESOURCES",rsltArr);
	        }
	        
 	        if(hostsResults.size() > 0) {
	            hostRsltArr = new String[hostsResults.size()];
	            hostRsltArr = (String[])getArr(hostsResults,String.class);	        		
	    	    dudeResult.put("ALLOWEDHOSTS",hostRsltArr);
	        }
	        
            if(root.getAttributes() != null)
                dudeResult.put("APP_ATTRIBUTES", root.getAttributes());

    	    return dudeResult;
	    } catch(Exception e) {
	    	LoggingService.getDefaultLogger().logError(IWNetTester.class, e);
	    	return null;
	    }
	}
	
    //---------------------------------------------------------------
	// Configuration Window
    //---------------------------------------------------------------
	ConfWindow confWindow;
	
	/**
	 * Created once by showConf and afterwards only hidden and shown. It edits the shared interval
	 * and switches countItems between the normal and extended lists.
	 */
	public class ConfWindow extends Frame {
	    TextField intervalField;
	    Checkbox  cBox;
	    
	    public ConfWindow() {
	    	setLayout(new BorderLayout());
	    	Panel panA = new Panel();
	    	Panel panB = new Panel();
	    	Panel panC = new Panel();
	    	Label labA = new Label("Intervalli: ");	
	    	Label labB = new Label("Set Pro: ");	
	    	intervalField = new TextField("" + interval);
	        cBox          = new Checkbox();	    	
	    	final ConfWindow window = this;	    	
	    	
	    	Button okBut     = new Button("OK");
	    	Button cancelBut = new Button("Cancel");
	    	
		    okBut.addMouseListener(
	        	new MouseAdapter() {	        
			        public void mouseReleased(MouseEvent e) {
                        // An unparsable value shows a modal error and returns, leaving the window
                        // open and the interval unchanged.
                        long newInterval = interval;
				    	try {
				    		newInterval = Long.parseLong(intervalField.getText());
				    	} catch(Exception ex) {
				        	LoggingService.getDefaultLogger().logError(this, ex);
				        	showErr("Errore:","Valore Intervallo errato!"); 
				    		return;
				    	}
				    	
				    	interval = newInterval;
				    	// Applying either list also makes the count list visible, whatever
				    	// SHOWCOUNTER said at startup.
				    	if(cBox.getState()) 
				    	    fillCountList(countItems_pro);
				    	else
                            fillCountList(countItems_normal);
				    	
				    	setShowCounter(true);
				    	window.setVisible(false);
					}
		        }
	        );			  
		    
	    	cancelBut.addMouseListener(
	        	new MouseAdapter() {	        
			        public void mouseReleased(MouseEvent e) {
						window.setVisible(false);
					}
		        }
	        );

	    	addWindowListener(
	        	new WindowAdapter() {
	        		public void windowActivated(WindowEvent e) {
			    	}
			    	// AWT delivers windowOpened only on the first showing, so later showings keep
			    	// whatever the fields held when the window was hidden.
			    	public void windowOpened(WindowEvent e) {
			    	    intervalField.setText("" + interval);			    	    
			    	    cBox.setState(countItems == countItems_pro);
			    	}			    	
			        public void windowClosing(WindowEvent e) {
			        	e.getWindow().setVisible(false);
					}
				}
			);
			
	    	panA.add(labA);
	    	panA.add(intervalField);
	    	panB.add(labB);
	    	panB.add(cBox);
	    	panC.add(cancelBut);
	    	panC.add(okBut);
	    	add(panA,BorderLayout.NORTH);
	    	add(panB,BorderLayout.CENTER);
	    	add(panC,BorderLayout.SOUTH);
	    	pack();
	    	setResizable(false);
	    }
	    
	    /**
	     * Opens a modal dialog offset 20 pixels from this window; show() blocks the calling
	     * listener until the dialog is closed, and closing only hides it.
	     */
	    public void showErr(String title, String msg) {
	    	final String fmsg   = msg;
	    	final String ftitle = title;
	    	new Dialog(this,ftitle,true) {
	    		{	
	    			setLocation(getParent().getLocation().x + 20, getParent().getLocation().y + 20);
	    			add(new Label(fmsg));
	    			pack();
			    	addWindowListener(
			        	new WindowAdapter() {
					        public void windowClosing(WindowEvent e) {
					        	e.getWindow().setVisible(false);
							}
						}
					);				    	
	    		}
	    	}.show();
	    }
	}
	
	/**
	 * Creates the window on first use; later calls reshow the same instance and move it 50 pixels
	 * right of and below the main frame.
	 */
	public void showConf() {
        if(confWindow == null) {
        	confWindow = new ConfWindow();
            confWindow.show();
        }
        confWindow.setVisible(true);
    	confWindow.setLocation(this.getX() + 50, this.getY() + 50);	        
	}
	
    //---------------------------------------------------------------
	// Utils   
    //---------------------------------------------------------------	
	
	private static Object[] getArr(Vector v, Class arrType) {
		// Uses reflection so the result's runtime type matches arrType, which lets callers cast to
		// String[] or String[][]. Each element must be assignable to arrType, or Array.set throws.
		if(v == null) return null;
		
		Object[] arr = (Object[])Array.newInstance(arrType,v.size());
		for(int i = 0; i < v.size(); i++) 
			Array.set(arr, i, v.elementAt(i));
		
		return arr;
	}

	/**
	 * Copies a Vector of strings into a String[]; null gives null.
	 */
	private static String[] getArr(Vector v) {
		if(v == null) return null;
			
		String[] arr = new String[v.size()];
		for(int i = 0; i < v.size(); i++) 
			arr[i] = (String)v.elementAt(i);
		
		return arr;
	}
			
	/**
	 * Copies a Vector of String[] rows into a String[][]; null gives null.
	 */
	private static String[][] getArrArr(Vector v) {
		if(v == null) return null;
			
		String[][] arr = new String[v.size()][];
		for(int i = 0; i < v.size(); i++)
			arr[i] = (String[])v.elementAt(i);;
		
		return arr;
	}
	
	/**
	 * Prints one flat and one nested array built by the reflective getArr.
	 */
	public static void main_1(String[] args) {
		Vector v = new Vector();
		v.add("aaa");
		v.add("bbb");
		v.add("ccc");
		String[] arr = (String[])getArr(v, String.class);
		System.out.println(DataTools.arrayToString(arr));
		v.clear();
		v.add(new String[] {"aaa", "aaaa"});
		v.add(new String[] {"bbb", "bbbb"});
		v.add(new String[] {"ccc", "cccc"});		
		String[][] arrarr = (String[][])getArr(v, String[].class);
		System.out.println(DataTools.arrayToString(arrarr));
	}
	
	
	/**
	 * The configuration address comes from the APP_CONF system property; when it is unset,
	 * loadConf returns null and the window starts with defaults.
	 */
	public static void main(String[] args) {
		String extUrlStr = System.getProperty("APP_CONF");		    
		
		jdi(extUrlStr);	    
	}

	
	/**
	 * Shows the frame while its inputs are still disabled, then loads the configuration and
	 * applies its INTERVAL and SHOWCOUNTER attributes. It then configures SSL through start and
	 * finally fills the target list.
	 */
	public static void jdi(String extUrlStr) {
		IWNetTester tC = new IWNetTester();
		tC.pack();
		tC.dude2Panel.validate();
		tC.show();	    
		
		Dictionary dict = loadConf(extUrlStr);
		
		String[][] connStr = null;
		String[] allowedHosts = null;
		Dictionary appAttr = null;
		boolean showCounter = false;
		long interval = 500;

		if(dict != null) {		    	    
    	    connStr = (String[][])dict.get("REMOTERESOURCES");    	    
    	    allowedHosts = (String[])dict.get("ALLOWEDHOSTS");    	    
    	    appAttr = (Dictionary)dict.get("APP_ATTRIBUTES");
    	    // SHOWCOUNTER enables the count list only when its trimmed value equals TRUE, ignoring
    	    // case.
    	    if(appAttr   != null && appAttr.get("SHOWCOUNTER") != null && 
    	    (    (String)appAttr.get("SHOWCOUNTER")).toUpperCase().trim().
    	    equals("TRUE"))
    	    	showCounter = true;
    	    String dummy =  (appAttr == null ? null : (String)appAttr.get("INTERVAL"));
    	    // setInterval is called only when INTERVAL parses as a number; otherwise the error is
    	    // ignored and the frame keeps its current interval.
    	    if(dummy != null) {
    	    	try {
    	    		interval = Long.parseLong(dummy);
    	    		tC.setInterval(interval);
    	    	} catch(Exception e) {}
    	    }    	    
		}
		
		// allowedHosts may be null here, which selects the setSSL(true) branch in start.
		tC.start(allowedHosts);
		if(connStr != null)
			tC.fillDudette(connStr);
		tC.setShowCounter(showCounter);
		
        // Sets the JDK-wide default allowUserInteraction flag for URLConnection objects created
        // after this call.
        URLConnection.setDefaultAllowUserInteraction(true);
	}
}

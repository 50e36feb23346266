/*
 * Opens a small Swing window that starts a back-end session and, once that is open, turns a typed
 * instrument symbol into an instrument id and opens a live chart for it in a frame of its own.
 * Every button goes through actionPerformed by action command, and the session button swaps its
 * own command between opening and closing. startSession fills ds and stockInfo, which the chart
 * actions read, so the chart buttons stay disabled until it succeeds. Each chart opens on a new
 * worker thread, which builds the frame on the event thread with invokeAndWait and then starts the
 * graphic.
 */
package it.milevo.app.charting.application.standalone;

import it.milevo.app.charting.application.ChartConfiguration;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.app.charting.application.util.MainService;
import it.milevo.app.charting.application.util.StockAnagInfo;
import it.milevo.app.charting.util.ChartLogger;
import it.milevo.app.charting.util.GenericValuesException;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * StandAloneCharting è stata implementata per il test di componenti per grafici Real Time.
 * Inizializza il back-end e si connette al datastore.
 */
public class StandAloneCharting extends JFrame implements ActionListener{

    private JTextField dataTable;
    private JTextField instrumentSimbol;
    private JButton subscribeBtn;
    private JButton subscribeFramedBtn;
    private static final String OPEN_SESSION_ACTION = "OPEN_SESSION";
    private static final String CLOSE_SESSION_ACTION = "CLOSE_SESSION";
    private static final String OPEN_CHART_ACTION = "OPEN_CHART";
    private static final String OPEN_FRAMED_CHART_ACTION = "OPEN_FRAMED_CHART";
    private IWDataStoreNetClient ds;
    /**
     * Null until startSession succeeds; the chart buttons that read it are enabled only after
     * that.
     */
    private StockAnagInfo stockInfo;
    private JButton manageSessionBtn;
    private static final String OPEN_SESSION_TEXT = "Open session";
	private static final String CLOSE_SESSION_TEXT = "Close session";
    
    //TICKER/PORTAFOGLIO  la data table su cui si fa la sottoscrizione
	private static final String TICKER_DATA_TABLE = "TICKER";
    // datatable listener
    private DummyDataTableListener dummyDataTableListener = new DummyDataTableListener();
    private List dataTableListeners;
        
    
    public StandAloneCharting(){
        super("RealTime Charting Manager");
        this.dataTableListeners = new ArrayList();
		this.init();
    }
    
    private void init(){
        JPanel controlPanel = new JPanel(new BorderLayout());
        JPanel subscriptionPanel = new JPanel(new GridLayout(2,2));
	    JLabel datatableLabel = new JLabel("Datatable");  //TICKER o PORTAFOGLio
	    // The field starts filled with the table name and is disabled, so the non-empty check on
	    // it in actionPerformed sees that fixed text; CHART_DATATABLE is a compile-time constant,
	    // so using it here before its declaration below is allowed.
	    dataTable = new JTextField(CHART_DATATABLE,20);
	    dataTable.setEnabled(false);
	    JLabel instrumentLabel = new JLabel("Instrument");
	    instrumentSimbol = new JTextField(20);	    
	    subscriptionPanel.add(datatableLabel);
	    subscriptionPanel.add(dataTable);
	    subscriptionPanel.add(instrumentLabel);
	    subscriptionPanel.add(instrumentSimbol);
	    
        JPanel buttonPnl = new JPanel(new FlowLayout());
        this.manageSessionBtn = new JButton(OPEN_SESSION_TEXT);
        manageSessionBtn.setActionCommand(OPEN_SESSION_ACTION);
        manageSessionBtn.addActionListener(this);
        buttonPnl.add(this.manageSessionBtn);
	    subscribeBtn = new JButton("Open new chart");
		subscribeBtn.setActionCommand(OPEN_CHART_ACTION);
		subscribeBtn.addActionListener(this);
	    buttonPnl.add(subscribeBtn);
	    controlPanel.add(buttonPnl,BorderLayout.SOUTH);
	    controlPanel.add(subscriptionPanel);
	    subscribeBtn.setEnabled(false);
	    
	    subscribeFramedBtn = new JButton("Open new framed chart");
		subscribeFramedBtn.setActionCommand(OPEN_FRAMED_CHART_ACTION);
		subscribeFramedBtn.addActionListener(this);
	    buttonPnl.add(subscribeFramedBtn);
	    // The same panels are added again at the same positions; Swing takes a component out of
	    // its parent before adding it, so each panel still appears once.
	    controlPanel.add(buttonPnl,BorderLayout.SOUTH);
	    controlPanel.add(subscriptionPanel);
	    subscribeFramedBtn.setEnabled(false);
	    
	    this.setContentPane(controlPanel);
	    this.addWindowListener(new WindowAdapter(){
	        public void windowClosing(WindowEvent e) {
	            // Exits the whole JVM, which also closes any chart frames still open.
	            System.exit(0);
	        }
	    });
        setResizable(false);
        try {
            	// Components built above already have their UI, so the system look and feel shows
            	// on windows created afterwards, such as ChartFrame.
            	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception exc) {
	    		System.err.println("Error loading L&F: " + exc);
	    }
    }
    
    public void actionPerformed(ActionEvent e) {
        // If startSession throws, the lines after it are skipped: the chart buttons stay disabled
        // and the button keeps its open command, so the user can try again.
        if (e.getActionCommand().equals(OPEN_SESSION_ACTION)){
		    try {
			    this.startSession();
			    this.subscribeBtn.setEnabled(true);
			    this.subscribeFramedBtn.setEnabled(true);
			    this.manageSessionBtn.setText(CLOSE_SESSION_TEXT);
			    this.manageSessionBtn.setActionCommand(CLOSE_SESSION_ACTION);
		    }
		    catch(Exception ex) {
			    ex.printStackTrace();
		    }
        }else if (e.getActionCommand().equals(CLOSE_SESSION_ACTION)){
			// The button flips back and the chart buttons are disabled whether or not stopSession
			// succeeds, since stopSession only prints its errors.
			this.manageSessionBtn.setText(OPEN_SESSION_TEXT);
			this.manageSessionBtn.setActionCommand(OPEN_SESSION_ACTION);
			this.stopSession();
			this.subscribeBtn.setEnabled(false);
			this.subscribeFramedBtn.setEnabled(false);
	    }else if (e.getActionCommand().equals(OPEN_CHART_ACTION)){
			try {
				
				if (this.dataTable.getText() != null && !this.dataTable.getText().equals("")
					&&  this.instrumentSimbol.getText() != null && !this.instrumentSimbol.getText().equals("")){
					// The symbol is trimmed before lookup; a failing lookup throws IWException,
					// which the catch below prints, and a null or empty id shows the dialog
					// instead.
					final String instrumentId = 
											this.stockInfo.getInstrumentIdFromSymbol(this.instrumentSimbol.getText().trim());
					if (instrumentId != null && !instrumentId.equals(""))
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								new Thread(new Runnable(){
				                    public void run() {
										try {
				                        	StandAloneCharting.this.openChart(instrumentId);
				                        } catch (IWException e) {
				                            e.printStackTrace();
				                        }
				                    }	
				                }).start();
							}    
						});
					else{
						JOptionPane.showMessageDialog(StandAloneCharting.this, "instrument "+this.instrumentSimbol.getText()+" doesn't exist");
					}	
					
				}else{
					JOptionPane.showMessageDialog(this,"datatable and instrument fields must be filled!");
				}	
			} catch (IWException e1) {
				e1.printStackTrace();
			}
	    }else if (e.getActionCommand().equals(OPEN_FRAMED_CHART_ACTION)){
			try {
				
				if (this.dataTable.getText() != null && !this.dataTable.getText().equals("")
					&&  this.instrumentSimbol.getText() != null && !this.instrumentSimbol.getText().equals("")){
					final String instrumentId = 
											this.stockInfo.getInstrumentIdFromSymbol(this.instrumentSimbol.getText().trim());
					if (instrumentId != null && !instrumentId.equals("")){
						
						// ChartExecutor runs on the event thread and starts the worker that opens
						// the framed chart, for the same reason as above.
						SwingUtilities.invokeLater(new ChartExecutor(instrumentId));
					}else{
						JOptionPane.showMessageDialog(StandAloneCharting.this, "instrument "+this.instrumentSimbol.getText()+" doesn't exist");
					}	
					
				}else{
					JOptionPane.showMessageDialog(this,"datatable and instrument fields must be filled!");
				}	
			} catch (IWException e1) {
				e1.printStackTrace();
			}
	    }
    }
    
	private void stopSession() {
		try {
			MainService.getDataStore().stopDataStore();
		} catch (IWException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The frame holding the manager's panel is built and shown before startGraphic begins the data
     * flow for the instrument; the symbol for the title is looked up again from the id.
     */
    private void openChart(String instrumentId) throws IWException{
        System.out.println("Opening new chart");
        ChartingLifeCycleManager manager = ChartingSystem.getInstance().getTickByTickGraphic();
		showChartFrame(this.stockInfo.getSymbolFromInstrumentId(instrumentId), manager);
		manager.startGraphic(instrumentId);
    }

    /**
     * Same steps as openChart, but with the framed graphic manager from ChartingSystem.
     */
    private void openFramedChart(String instrumentId) throws IWException{
        System.out.println("Opening new chart framed");
        ChartingLifeCycleManager manager = ChartingSystem.getInstance().getFramedGraphic();
		showChartFrame(this.stockInfo.getSymbolFromInstrumentId(instrumentId), manager);
		manager.startGraphic(instrumentId);
    }

    /**
     * Builds and shows the chart's frame on the event thread and waits for it, so the caller's
     * thread goes on with the server work.
     */
    private void showChartFrame(final String title, final ChartingLifeCycleManager manager) throws IWException{
        try {
            SwingUtilities.invokeAndWait(new Runnable(){
                public void run() {
                    new ChartFrame(title, manager).setVisible(true);
                }
            });
        } catch (Exception e) {
            // Any failure, including an interrupt or an exception thrown while building the frame,
            // becomes an IWException carrying only the cause's text.
            throw new IWException(e.toString());
        }
    }
    
	private void startSession() throws MalformedURLException,IWException, InterruptedException, GenericValuesException{
		
		// The back end must be initialised first, since the proxy and the data store below are
		// taken from MainService.
		MainService.initBackEnd(); // inizializza backEnd
		IWDynamoProxy iwDynamoProxy = MainService.getProxy();
		// the server's zone, which the markets' hours are in, as the client takes it at login
		TimeZone.setDefault(TimeZone.getTimeZone((String) iwDynamoProxy.callRemoteMethod("/it/milevo/app/redux/city/ServerInfosHome", "getTimeZoneId")));
	    // The same data store goes both to the symbol lookup and to the chart configuration.
	    ds = MainService.getDataStore();
	    stockInfo = new StockAnagInfo(iwDynamoProxy, ds);
		
		ChartConfiguration config = new ChartConfiguration();
		config.setDataStore(this.ds);
		
		//config the chart business logic names
		config.setTickerName(TICKER_DATA_TABLE);
        config.setAnagName("STOCK_ANAG");
        config.setStockPriceName("STOCK_PRICE");
		config.setForexName("FOREX_PRICE");
		config.setForexAnagName("FOREX_ANAG");
		
		config.setProxy(iwDynamoProxy);
		config.setFramedBuilderName("it.milevo.app.charting.application.gui.ILogFramedBuilder");
		config.setApplicationFrame(this);
		// Called only after every setting above is in place, so ChartingSystem starts with the
		// complete configuration.
		ChartingSystem.init(config);
	    // Debug logging is switched on only after initialisation, so messages logged during init
	    // use the earlier level.
	    LoggingService.getDefaultLogger().setLoggingDebug( true );
	}   
	
    public static void main(String args[]){
        // pack sizes the window to the panels' preferred size, which stays fixed since the window
        // is not resizable.
        StandAloneCharting manager = new StandAloneCharting();
        manager.pack();
        manager.setVisible(true);
    }
    
    // Dummy listeners
	class DummyDataTableListener implements DataTableListener{
		/**
		 * Every callback of this listener has an empty body, so a table it is registered on has
		 * its updates ignored.
		 */
		public void update(DataTable dataTable, Object[] values) {
		}

		public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		}

		public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		}

		public void asyncUpdate(DataTable dataTable, Object[] values) {
		}
	}
    

    /**
     * Shows one chart manager's panel and stops that manager when the user closes the window; with
     * JFrame's default close operation the frame is then hidden, not disposed.
     */
    class ChartFrame extends JFrame implements WindowListener{
		private ChartingLifeCycleManager manager;
		
		public ChartFrame(String title, ChartingLifeCycleManager manager){
			super(title);
			this.manager = manager;
			setResizable(true);
			setSize(900,650);
			// The panel must exist before startGraphic is called, which openChart and
			// openFramedChart keep by building this frame first.
			this.getContentPane().add(manager.getChartComponent().getPanel());
			this.addWindowListener(this);
		}
		

		

		public void close() throws IWException {
			// Stops the graphic's data flow; windowClosing calls this, and any IWException is
			// logged through the outer class's logger.
			manager.stopGraphic();
		}
		
		public ChartingLifeCycleManager getManager() {
			return manager;
		}

		/* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
         */
        public void windowOpened(WindowEvent e) {
            ;
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
         */
        public void windowClosing(WindowEvent e) {
            try {
                this.close();
            } catch (IWException e1) {
                log.logError(this, e1.getMessage());
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
         */
        public void windowClosed(WindowEvent e) {
            ;
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
         */
        public void windowIconified(WindowEvent e) {
            ;
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
         */
        public void windowDeiconified(WindowEvent e) {
            ;
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
         */
        public void windowActivated(WindowEvent e) {
            ;
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
         */
        public void windowDeactivated(WindowEvent e) {
            ;
        }
	}
    
    /**
     * Wraps an instrument id for invokeLater; run starts the worker thread, so openFramedChart and
     * its invokeAndWait never run on the event thread.
     */
    private class ChartExecutor implements Runnable{

        private final String instrumentId;
        public ChartExecutor(String instrumentId){
            this.instrumentId = instrumentId;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            new Thread(new Runnable(){
                public void run() {
                    try {
                        openFramedChart(instrumentId);
                    } catch (IWException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    private static final String CHART_DATATABLE = "TICKER";
    
    private ChartHome chartHome;
	/**
	 * Set when each window is constructed, after the static block below has already installed
	 * ChartLogger as the default.
	 */
	private Logger log = LoggingService.getDefaultLogger();
	
	static{
	    // Runs once when the class loads, before main, so default loggers taken after this point
	    // are ChartLogger instances.
	    LoggingService.setDefaultLogger( new ChartLogger() );
	}
	
}

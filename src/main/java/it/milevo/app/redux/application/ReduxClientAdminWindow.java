/*
 * Builds an AWT admin dialog for a running client: checkboxes that switch the default logger's
 * levels, a JVM panel with a garbage-collection button, and fifteen buttons that dump diagnostics
 * to standard output or start resets. The constructor calls init to build every component and then
 * refresh to copy the logger's current levels into the checkboxes. Most actions read from the
 * shared reduxControlCenter field, which may be null. The datastore dumps and the reset methods
 * check it for null before using it. The reset methods hand their work to a new background thread.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.city.UserHome;
import it.milevo.app.redux.application.dde.test.ReduxDDEFrameControlCenter;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.JNLPUtil;
import it.milevo.util.ThreadsUtil;
import it.milevo.util.datastore.CachedDataTable;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataStoreTrojan;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.InternalDataRow;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JFrame;

/**
 * Non-resizable dialog whose buttons call the print, show and reset methods below; the close
 * button and the window close box only hide it, so field values and checkbox states survive
 * between showings.
 */
public class ReduxClientAdminWindow extends Dialog {


    /**
     * Uses a fresh hidden Frame as owner, no control center and non-modal mode, so the datastore
     * dumps and resets here only print that the control center is not set.
     */
    public ReduxClientAdminWindow() {
        this(new Frame(),null,"Redux Client Admin",false);
    }

    /**
     * init must run before refresh, because refresh reads the checkboxes that initLoggingPanel
     * creates; swapping the calls would throw NullPointerException on the first setState.
     */
    public ReduxClientAdminWindow(Frame a_owner, ReduxControlCenter a_reduxControlCenter, String title, boolean modal) {
        super(a_owner, title, modal);
        setResizable(false);
        reduxControlCenter=a_reduxControlCenter;
        init();
        refresh();
        doLayout();

    }
    /**
     * Source of the datastore, the two communication clients, the DDE server and the reset
     * operations; null when built with the no-argument constructor.
     */
    ReduxControlCenter reduxControlCenter;
    Panel loggingPanel = new Panel();
    Panel jvmPanel = new Panel();
    Panel okPanel = new Panel();
    Checkbox loggingDebugCheck;
    Checkbox loggingInfoCheck;
    Checkbox loggingWarningCheck;
    Checkbox loggingErrorCheck;
    Checkbox traceMethodCallsCheck;
    Checkbox traceInstructionsCheck;

    Button gcBut;

    /**
     * Created on the first request in showDDEWindow and reused for every later one.
     */
    ReduxDDEFrameControlCenter ddeAdminWindow;


    /**
     * Lays the dialog out on a GridBagLayout, with logging controls on the first row, JVM controls
     * on the second and one labelled button per diagnostic action below them. The three panels are
     * filled before they are added, and pack runs last so the size reflects every component.
     */
    public void init() {
        setLayout(new GridBagLayout());
        initJvmPanel();
        initLoggingPanel();
        initOkPanel();
        GridBagConstraints loggingConstraint= new GridBagConstraints();
        GridBagConstraints okConstraint= new GridBagConstraints();
        GridBagConstraints dummyConstraint= new GridBagConstraints();
        // Places the close panel in column 1, anchored to the right edge, with a 2-pixel gap above
        // it.
        okConstraint.gridy=10;
        okConstraint.gridx=1;
        okConstraint.anchor=GridBagConstraints.EAST;
        okConstraint.insets = new Insets(2, 0,0,0);
        loggingConstraint.insets = new Insets(0, 0,2,0);
        loggingConstraint.fill=GridBagConstraints.BOTH;
        // The label and loggingPanel keep the default RELATIVE grid position, so they fill row 0
        // left to right; setting gridy to 1 then moves the JVM label and panel onto the next row.
        add(new Label("Logging: "));
        add(loggingPanel,loggingConstraint);
        loggingConstraint.gridy=1;
        add(new Label("JVM: "),loggingConstraint);
        add(jvmPanel,loggingConstraint);
        dummyConstraint.insets = new Insets(1, 0,1,0);
        // The bound 15 must equal the length of labels and the number of switch cases; raising it
        // without adding a label throws ArrayIndexOutOfBoundsException.
        for (int i=0;i<15;i++) {
            dummyConstraint.gridx=0;
            // Rows start at 2 because rows 0 and 1 hold the logging and JVM panels, so i=0 goes to
            // row 2 and i=14 to row 16.
            dummyConstraint.gridy=i+2;
            dummyConstraint.fill=GridBagConstraints.BOTH;
            // The order of these captions must match the switch below: the caption at index n runs
            // case n.
            String[] labels={"Mems Infos", "Threads Infos", "DataStore MetaDatas",
                               "DataStore Keys/Listeners", "DataStore Cache", "User Infos",
                               "Comm Infos", "Show DDE Admin Window", "Print Sys Infos",
                               "Show New console","Reset Disp","Reset Infos","Reset All","Watchlist Creator","PrintDebug"};
            // The row label shows the index, so "Info 7: " sits beside "Show DDE Admin Window".
            add(new Label("Info "+i+": "),dummyConstraint);
            dummyConstraint.gridx=1;
            // The instance initializer of this anonymous subclass sets the colours as each button
            // is constructed.
            Button but=new Button(labels[i]) {                	
            	{
            		setBackground(Color.lightGray);
            		setForeground(Color.white);
            		}
            };
            // The anonymous listener cannot capture i, which changes on every iteration, so finalI
            // holds this iteration's index and dummyIndex keeps it.
            final int finalI = i;
            but.addActionListener(new java.awt.event.ActionListener() {
                final int dummyIndex=finalI;
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Dispatches on the captured index; for example, index 4 ("DataStore Cache")
                    // calls printDataStoreCacheInfos.
                    switch (dummyIndex) {
                    	case 0: printMemoryInfos();
                    		break;
                    	case 1: printThreadsInfos();
                    		break;
                    	case 2: printDataStoreMetaInfos();
                    		break;
                    	case 3: printDataStoreKeysListenersInfos();
                    		break;
                    	case 4: printDataStoreCacheInfos();
                    		break;
                    	case 5: printUserInfo();
                    		break;
                    	case 6: printCommInfo();
                    		break;
                    	case 7: showDDEWindow();
                    		break;
                    	case 8: printSysInfos();
                    		break;
                    	case 9: showHideConsole();
                    		break;
                    	case 10: resetDisp();
                    		break;
                    	case 11: resetInfos();
                    		break;
                    	case 12: resetAll();
                    		break;
	                    case 13: {
		                    // Sets a JVM-wide system property for other code to read; nothing in
		                    // this dialog clears it, so the setting lasts until the process ends.
		                    System.setProperty("redux.watchlistCreator","true");
		                    break;
	                    }
	                    case 14: {
		                    // Like case 13, this property is only ever set to "true" here and
		                    // never reset.
		                    System.setProperty("redux.printDebug","true");
		                    break;
	                    }
                    }
                }
            });
            add(but,dummyConstraint);
        }
        // Added after the loop, using the column-1, right-anchored constraints prepared above.
        add(okPanel, okConstraint);
        loggingPanel.doLayout();
        // Sizes the dialog to its components' preferred sizes; with setResizable(false) this size
        // stays fixed.
        pack();
    }

    /**
     * Hides the dialog instead of disposing it, both from the "Chiudi" button and from the window
     * close box, so the same instance can be shown again. removeAll clears only the panel; each
     * call also registers one more window listener.
     */
    private void initOkPanel() {
        okPanel.removeAll();
        Button okButton = new Button("Chiudi");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                setVisible(false);
            }
        });
        okPanel.setLayout( new BorderLayout());
        okPanel.add( okButton, BorderLayout.WEST);
    }

    /**
     * Builds the grey JVM panel. The two trace checkboxes have empty listeners, so only the GC
     * button acts.
     */
    private void initJvmPanel() {
        jvmPanel.removeAll();
        jvmPanel.setLayout(new GridBagLayout());
        jvmPanel.setBackground( Color.lightGray);
        traceMethodCallsCheck = new Checkbox("Trace Method Calls");
        traceInstructionsCheck = new Checkbox("Trace Instructions");
        gcBut = new Button(" GC ");
        traceMethodCallsCheck.setForeground( Color.white);
        traceInstructionsCheck.setForeground( Color.white);
        gcBut.setBackground( Color.lightGray);
        gcBut.setForeground( Color.white);
        traceMethodCallsCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Empty: the JDKs this runs on (13 and later) have no Runtime.traceMethodCalls, which had no effect.
            }
        });

        traceInstructionsCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Empty: the JDKs this runs on (13 and later) have no Runtime.traceInstructions, which had no effect.
            }
        });

        gcBut.addActionListener( new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Runtime.gc only asks the JVM to collect garbage; it gives no guarantee that
                // memory is freed before the call returns.
                Runtime.getRuntime().gc();
            }
        });
        jvmPanel.add(traceMethodCallsCheck);
        jvmPanel.add(traceInstructionsCheck);
        jvmPanel.add( gcBut);
        jvmPanel.doLayout();
    }

    /**
     * Builds the four level checkboxes; each one writes its own flag on the default logger when
     * toggled, so the levels are set independently of one another.
     */
    private void initLoggingPanel() {
        loggingPanel.removeAll();
        loggingPanel.setLayout(new GridBagLayout());
        loggingPanel.setBackground( Color.lightGray);
        loggingDebugCheck = new Checkbox("Debug");
        loggingInfoCheck = new Checkbox("Info");
        loggingWarningCheck = new Checkbox("Warning");
        loggingErrorCheck = new Checkbox("Error");
        loggingDebugCheck.setForeground( Color.white);
        loggingInfoCheck.setForeground( Color.white);
        loggingWarningCheck.setForeground( Color.white);
        loggingErrorCheck.setForeground( Color.white);
        loggingDebugCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // getStateChange returns SELECTED (1) or DESELECTED (2); checking gives 1 & 1 ==
                // 1, so true, and unchecking gives 2 & 1 == 0, so false.
                LoggingService.getDefaultLogger().setLoggingDebug(((e.getStateChange() & ItemEvent.SELECTED) == ItemEvent.SELECTED));

            }
        });

        loggingInfoCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                LoggingService.getDefaultLogger().setLoggingInfo(((e.getStateChange() & ItemEvent.SELECTED) == ItemEvent.SELECTED));

            }
        });

        loggingWarningCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                LoggingService.getDefaultLogger().setLoggingWarning(((e.getStateChange() & ItemEvent.SELECTED) == ItemEvent.SELECTED));

            }
        });

        loggingErrorCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                LoggingService.getDefaultLogger().setLoggingError(((e.getStateChange() & ItemEvent.SELECTED) == ItemEvent.SELECTED));

            }
        });
        loggingPanel.add(loggingDebugCheck);
        loggingPanel.add(loggingInfoCheck);
        loggingPanel.add(loggingWarningCheck);
        loggingPanel.add(loggingErrorCheck);
        loggingPanel.doLayout();
    }

    /**
     * Copies the default logger's four level flags into the checkboxes so they show levels changed
     * elsewhere. A programmatic setState on an AWT Checkbox fires no ItemEvent, so this does not
     * write the values back through the listeners.
     */
    public void refresh() {
        loggingDebugCheck.setState(LoggingService.getDefaultLogger().isLoggingDebug());
        loggingInfoCheck.setState(LoggingService.getDefaultLogger().isLoggingInfo());
        loggingWarningCheck.setState(LoggingService.getDefaultLogger().isLoggingWarning());
        loggingErrorCheck.setState(LoggingService.getDefaultLogger().isLoggingError());

    }

    /**
     * Prints every table's metadata. Two guards come first: no control center, or a control center
     * with no datastore. Then, for each table id, it writes a header and builds one text block
     * with the table flags, the attributes read through a shared DataStoreTrojan, and one line per
     * column. An IWException on one table prints its stack trace, and the loop goes on to the next
     * table.
     */
    public void printDataStoreMetaInfos() {
        System.out.println("\n\n========== REDUX DATASTORE META INFOS ====================");
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        if (reduxControlCenter.getDataStore()==null) {
            System.out.println("ReduxControlCenter  is not set");
            System.out.println("But datastore is null!");
            System.out.println("========== ===================== ====================\n\n");
            return;
         }
         DataStore datastore = reduxControlCenter.getDataStore();
         System.out.println("DataStore contains the following ["+datastore.getDataTablesIds().length+"] Tables:");
         String[] ids=datastore.getDataTablesIds();
         System.out.println(DataTools.arrayToString(ids));
         // One DataStoreTrojan serves all tables; setDataTable re-points it before each read, so
         // its getters always reflect the current table.
         DataStoreTrojan dsTroj = new DataStoreTrojan();
         for (int i=0;i<ids.length;i++) {
             String dummyPrint="";
             try {
                 DataTable dt= datastore.getDataTable((String )ids[i]);
                 dsTroj.setDataTable(dt);
                 System.out.println("\n==================MetaData of DataTable "+"["+i+"]: ["+((DataTable)dt).getTableMetaData().getId()+"]================");
                 TableMetaData tMD=dt.getTableMetaData();
                 dummyPrint+="ID: "+tMD.getId()+"\n"+
                             "Description:"+tMD.getDescription()+"\n"+
                             "Transactional Get Available:"+tMD.getTransactionalGetAvailable()+"\n"+
                             "Subscriptions Available:"+tMD.getSubscriptionsAvailable()+"\n"+
                             "Transactional Filter Available:"+tMD.getTransactionalFilterAvailable()+"\n"+
                             "Filter Subscriptions Available:"+tMD.getFilterSubscriptionsAvailable()+"\n"+
                             "Transactional Search Available:"+tMD.getTransactionalSearchAvailable()+"\n"+
                             "Search Subscriptions Available:"+tMD.getSearchSubscriptionsAvailable()+"\n"+
                             "Attributes:"+dsTroj.getAttributes();
                 // Each column line reads like "Column [0]=> [ID:x] [KEY:true] [Desc: ...] [Type:
                 // ...] [Attributes: ...]", with the attributes fetched by the same index j.
                 for (byte j=0;j<tMD.getColumnsCount();j++) {
                     ColumnMetaData cMD=tMD.getColumnMetaData(j);
                     dummyPrint+="\n"+"Column ["+j+"]=> [ID:"+cMD.getId()+"] "+"[KEY:"+(cMD.isKey())+"] [Desc: "+(cMD.getDescription())+"] [Type: "+(cMD.getType())+"] "+"[Attributes: "+dsTroj.getColumnAttributes(j)+"]";
                 }
                 dummyPrint+="\n"+
                             "=================================================";
                 // The block is printed only after it has been fully built, so a failure partway
                 // through prints the header but none of that table's details.
                 System.out.println(dummyPrint);
             } catch (IWException iwe) {
                 iwe.printStackTrace();
             }
         }
         System.out.println("========== ===================== ====================\n\n");
    }

    /**
     * Same guards and loop as the metadata dump; for each table it prints the id in brackets
     * followed by the info text of the trojan's channel groups.
     */
    public void printDataStoreKeysListenersInfos() {
        System.out.println("\n\n========== REDUX DATASTORE KEYS/LISTENERS INFOS ====================");
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        if (reduxControlCenter.getDataStore()==null) {
            System.out.println("ReduxControlCenter  is not set");
            System.out.println("But datastore is null!");
            System.out.println("========== ===================== ====================\n\n");
            return;
         }
         DataStore datastore = reduxControlCenter.getDataStore();
         System.out.println("DataStore contains the following ["+datastore.getDataTablesIds().length+"] Tables:");
         String[] ids=datastore.getDataTablesIds();
         System.out.println(DataTools.arrayToString(ids));
         DataStoreTrojan dsTroj = new DataStoreTrojan();
         for (int i=0;i<ids.length;i++) {
             try {
                 DataTable dt= datastore.getDataTable((String )ids[i]);
                 dsTroj.setDataTable(dt);
                 System.out.println("["+((DataTable)dt).getTableMetaData().getId()+"]");
                 System.out.println(dsTroj.getChannelsGroups().getInfos());
             } catch (IWException iwe) {
                 iwe.printStackTrace();
             }
         }
         System.out.println("========== ===================== ====================\n\n");
    }

    /**
     * Dumps both caches of each CachedDataTable; other tables get a "has no cache" line. Each
     * entry prints as "[key]=>" followed either by the plain value or, for an InternalDataRow, by
     * its last update date and every column value with its update count.
     */
    public void printDataStoreCacheInfos() {
        System.out.println("\n\n========== REDUX DATASTORE KEYS/LISTENERS INFOS ====================");
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        if (reduxControlCenter.getDataStore()==null) {
            System.out.println("ReduxControlCenter  is not set");
            System.out.println("But datastore is null!");
            System.out.println("========== ===================== ====================\n\n");
            return;
         }
         DataStore datastore = reduxControlCenter.getDataStore();
         System.out.println("DataStore contains the following ["+datastore.getDataTablesIds().length+"] Tables:");
         String[] ids=datastore.getDataTablesIds();
         System.out.println(DataTools.arrayToString(ids));
         DataStoreTrojan dsTroj = new DataStoreTrojan();
         for (int i=0;i<ids.length;i++) {
             try {
                 String dummyPrint="";
                 DataTable dt= datastore.getDataTable((String )ids[i]);
                 // Only CachedDataTable instances are handed to the trojan here; every other table
                 // is reported in the else branch below.
                 if (dt instanceof CachedDataTable) {
                     dsTroj.setDataTable(dt);
                     System.out.println("\n==================LIVE Cache of DataTable "+"["+i+"]: ["+((DataTable)dt).getTableMetaData().getId()+"]================");
                     if (dsTroj.getLiveCache()==null)
                         dummyPrint+="N U L L\n";
                     else {
                         for (Enumeration e=dsTroj.getLiveCache().keys(); e.hasMoreElements();) {
                             // Keys are cast to String, so both caches must use string keys or
                             // this throws ClassCastException.
                             String key = (String) e.nextElement();
                             Object value = dsTroj.getLiveCache().get(key);
                             dummyPrint+="["+key+"]=>";
                             // Values that are not rows, null among them, are printed through
                             // string concatenation, so a null value prints as "null".
                             if (value==null || !(value instanceof InternalDataRow))
                                 dummyPrint+=value+"\n";
                             else {
                                 InternalDataRow valueIDR=(InternalDataRow)value;
                                 // The last update time is passed to Date as milliseconds since
                                 // the epoch.
                                 dummyPrint+="[["+new Date(((InternalDataRow)valueIDR).getLastUpdateTime())+"]] =>";
                                 // The same index k reads both arrays, so getUpdatesCount must be
                                 // at least as long as getRowValues. For values {"A", 5} with
                                 // counts {3, 1} the entry prints "0:[A(3)] 1:[5(1)] ".
                                 for (int k=0; k<valueIDR.getRowValues().length;k++) {
                                     dummyPrint+=k+":["+valueIDR.getRowValues()[k]+"("+valueIDR.getUpdatesCount()[k]+")] ";
                                 }
                                 dummyPrint+="\n";

                             }
                         }
                     }
                     System.out.println(dummyPrint);
                     System.out.println("\n==================TIMED Cache of DataTable "+"["+i+"]: ["+((DataTable)dt).getTableMetaData().getId()+"]================");
                     // Clears the buffer so the timed-cache block does not repeat the live-cache
                     // text just printed.
                     dummyPrint="";
                     if (dsTroj.getTimedCache()==null)
                         dummyPrint+="N U L L\n";
                     else {
                         for (Enumeration e=dsTroj.getTimedCache().keys(); e.hasMoreElements();) {
                             String key = (String) e.nextElement();
                             Object value = dsTroj.getTimedCache().get(key);
                             dummyPrint+="["+key+"]=>";
                             if (value==null || !(value instanceof InternalDataRow))
                                 dummyPrint+=value+"\n";
                             else {
                                 InternalDataRow valueIDR=(InternalDataRow)value;
                                 dummyPrint+="[["+new Date(((InternalDataRow)valueIDR).getLastUpdateTime())+"]] =>";
                                 for (int k=0; k<valueIDR.getRowValues().length;k++) {
                                     dummyPrint+=k+":["+valueIDR.getRowValues()[k]+"("+valueIDR.getUpdatesCount()[k]+")] ";
                                 }
                                 dummyPrint+="\n";

                             }
                         }
                     }
                     dummyPrint+="\n=================================================\n";
                     System.out.println(dummyPrint);
                 } else
                     System.out.println("\n==================DataTable "+"["+i+"]: ["+((DataTable)dt).getTableMetaData().getId()+"] has no cache================\n=================================================\n");
            } catch (IWException iwe) {
                iwe.printStackTrace();
            }
         }
         System.out.println("========== ===================== ====================\n\n");
    }


    /**
     * Divides by 1000 with integer division, so 1,536,999 bytes prints as 1536 kb. Each figure is
     * read twice, so the bytes and kb values on one line can come from different moments.
     */
    public void printMemoryInfos() {
        System.out.print("\n\n=========== System Memory on : "+new Date()+"=====\n");
        System.out.print("FreeMemory: "+Runtime.getRuntime().freeMemory()+" "+"bytes ["+(Runtime.getRuntime().freeMemory()/1000)+" "+"kb"+"]"+"\n");
        System.out.print("TotalMemory: "+Runtime.getRuntime().totalMemory()+" "+"bytes ["+(Runtime.getRuntime().totalMemory()/1000)+" "+"kb"+"]"+"\n");
        System.out.print("===================================\n");
    }

    /**
     * Prints the thread list built by ThreadsUtil.getList(false) between two dated separator
     * lines.
     */
    public void printThreadsInfos() {
        System.out.print("\n\n=========== Current Threads List on : "+new Date()+"=====\n");
        System.out.print(ThreadsUtil.getList(false));
        System.out.println("===================================\n");
    }

    /**
     * Standalone launcher: it reads the host from the redux.host system property and appends fixed
     * paths to it. For a host H, it builds H + "/IWDynamoReduxServlet.dyn", H +
     * "/WideCommReduxServlet.dyn" and H + "/". If the property is unset, concatenation gives URLs
     * that begin with the text "null".
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame();
    	String reduxHome="/";
        String sessionName="sessionid";
        String remoteDataStoreSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";
        String reduxHost=System.getProperty("redux.host");

        String iwDynamoServletURL = reduxHost + "/IWDynamoReduxServlet.dyn";
        String wideCommServletURL = reduxHost + "/WideCommReduxServlet.dyn";
        String reduxHomeUrl = reduxHost + reduxHome;
        new ReduxControlCenter(frame,remoteDataStoreSeverBeanPath,reduxHomeUrl,sessionName,
        		iwDynamoServletURL,wideCommServletURL, null);
        System.out.println("Starting up");
        System.out.println("Started");

        // show makes the frame visible, like setVisible(true).
        frame.show();
    }

    private void lockUnlock() {
    }

    /**
     * Prints the session of each communication client as "name=value", or null when that client is
     * absent. After that it prints the user fields held by the user home. The second group of
     * getters can throw IWException. They sit in their own try block so that a failure is sent to
     * the default logger, the fields printed before it stay printed, and the closing separator
     * still appears.
     */
    private void printUserInfo() {
        UserHome userHome = (reduxControlCenter.getCityHall().getCityMap().getUserHome());
        // getWideCommm must return a WideCommHttpURLClient or null; any other implementation
        // throws ClassCastException here.
        WideCommHttpURLClient wc = (WideCommHttpURLClient)reduxControlCenter.getWideCommm();
        IWDynamoProxy proxy = reduxControlCenter.getIWDynamoProxy();
        String wcSess=null;
        if (wc!=null) wcSess=wc.getSessionName()+"="+wc.getSessionValue();
        String proxySess=null;
        if (proxy!=null) proxySess=proxy.getSessionName()+"="+proxy.getSessionValue();
        System.out.println(
            "\n\n=======================USER INFOS========================"+"\n"+
            "Sessione WideComm:"+wcSess+"\n"+
            "Sessione Proxy Client:"+proxySess+"\n"+
            "CustomerId:"+userHome.getCustomerId()+"\n"+
            "Call center Id:"+userHome.getCallCenterId()+"\n"+
            "External Id:"+userHome.getExternalId()
            );
        try {
            System.out.println(
                "Last Name:"+userHome.getLastName()+"\n"+
                "Name:"+DataTools.arrayToString(userHome.getName())+"\n"+
                "Language:"+userHome.getLanguage()+"\n"+
                "Portfoglio Ids:"+DataTools.arrayToString(userHome.getPortfolioIds())+"\n"+
                "Availability Ids:"+DataTools.arrayToString(userHome.getAvailabilityIds())+"\n"+
                "Stock Accounts:"+DataTools.arrayToString(userHome.getStockAccounts())+"\n"+
                "Cash Accounts:"+DataTools.arrayToString(userHome.getCashAccounts())
            );
        } catch (IWException iwe) {
            LoggingService.getDefaultLogger().logError(this,iwe);
        }

        System.out.println("===========================================================\n\n"
        );
    }

    /**
     * Prints counters and timestamps for the WideComm client and the IWDynamo proxy, with a
     * "NULL!!!!" block for whichever one is absent. Times go through Date as epoch milliseconds.
     */
    private void printCommInfo() {
        WideCommHttpURLClient wc = (WideCommHttpURLClient)reduxControlCenter.getWideCommm();
        IWDynamoProxy proxy = reduxControlCenter.getIWDynamoProxy();
        System.out.println(
            "\n\n=======================COMM INFOS========================"
        );
        // The received-objects ratio is read bytes divided by received objects, shown only when
        // both are above zero and otherwise as "#ND#", which avoids dividing by zero: 10,000 bytes
        // over 40 objects prints 250.0.
        if (wc!=null)
            System.out.println(
                "======WIDE COMM INFOS=====\n"+
                "Sessione WideComm:"+wc.getSessionName()+"="+wc.getSessionValue()+"\n"+
                "Reading On : "+wc.isReadingOn()+"\n"+
                "Last Read time:"+new java.util.Date(wc.getWideCommStats().getLastReadTime())+"\n"+
                "Received Objects Ratio:"+(wc.getWideCommStats().getReceivedObjectsCount()>0 && wc.getReadBytesCount()>0 ? ""+((double)wc.getReadBytesCount()/wc.getWideCommStats().getReceivedObjectsCount()):"#ND#")+"\n"+
                "Read Bytes Count:"+wc.getReadBytesCount()+"\n"+
                "Last Write time:"+new java.util.Date(wc.getWideCommStats().getLastWriteTime())+"\n"+
                "Received Objects Count:"+wc.getWideCommStats().getReceivedObjectsCount()+"\n"+
                "Sent Objects Count:"+wc.getWideCommStats().getSentObjectsCount()+"\n"+
                "Received Stats:"+wc.getWideCommStats().getReceivedStats() +"\n"+
                "Sent Stats:"+wc.getWideCommStats().getSentStats() +"\n"+
                "(Monitor)Last Read time:"+new java.util.Date(wc.getMonitoredIOLastReadTime())
            );
        else
        System.out.println(
                "======WIDE COMM INFOS=====\n"+
                "NULL!!!!"
            );
        if (proxy!=null)
            System.out.println(
                "======CLIENT PROXY INFOS=====\n"+
                "Sessione proxy:"+proxy.getSessionName()+"="+proxy.getSessionValue()+"\n"+
                "Bytes ricevuti: "+proxy.getReadBytesCount()+"\n"+
                "Bytes ricevuti decompressi: "+proxy.getReadUncompressedBytesCount()+"\n"+
                "Numero di chiamate remote: "+proxy.getRemoteMethodCallsCount()+"\n"+
                "Bytes scritti: "+proxy.getWrittenBytesCount()
            );
        else
        System.out.println(
                "======CLIENT PROXY INFOS=====\n"+
                "NULL!!!!"
            );


        System.out.println("===========================================================\n\n"
        );
    }

    /**
     * Builds the DDE control window on first use from the control center's DDE server, then shows
     * the same instance every time, so its state is kept between openings.
     */
    private void showDDEWindow() {
        if (ddeAdminWindow==null)
            ddeAdminWindow=new ReduxDDEFrameControlCenter(reduxControlCenter.getDDEServer(),false);
        ddeAdminWindow.show();
    }

    private void printSysInfos() {
        System.out.println(
            "\n\n=======================SYSTEM PROPERTIES========================"
        );
        // Properties.toString puts every system property on one line in the form {key=value, ...}.
        System.out.println(System.getProperties());
	   System.out.println("===========================================================\n\n");
    }

	private void showHideConsole() {
		// Button 9 ("Show New console") leads here; the work is done entirely by
		// JNLPUtil.showNewConsole.
		JNLPUtil.showNewConsole();
	}

    /**
     * Runs the display reset on a new thread so the AWT event thread is not blocked while it
     * works. The button does not wait for the reset to finish, so repeated clicks can start resets
     * that overlap; a failure is only printed as a stack trace.
     */
    private void resetDisp() {
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        (new Thread() {
            public void run() {
                try {
                    reduxControlCenter.resetDisp();
                } catch (IWException iwe) {
                    iwe.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Same pattern as resetDisp, calling resetInfo on the control center from its own thread.
     */
    private void resetInfos() {
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        (new Thread() {
            public void run() {
                try {
                    reduxControlCenter.resetInfo();
                } catch (IWException iwe) {
                    iwe.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Same pattern again, calling the control center's full reset from a separate thread; the
     * dialog gets no report of whether it succeeded.
     */
    private void resetAll() {
        if (reduxControlCenter==null) {
            System.out.println("reduxControlCenter  is not set!");
            System.out.println("========== ===================== ====================\n\n");
            return;
        }
        (new Thread() {
            public void run() {
                try {
                    reduxControlCenter.reset();
                } catch (IWException iwe) {
                    iwe.printStackTrace();
                }
            }
        }).start();

    }

}

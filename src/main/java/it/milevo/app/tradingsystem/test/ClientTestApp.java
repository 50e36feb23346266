/*
 * Provides a Swing editor for writing a trading-condition XML document, checking it, and testing
 * it against a typed price and volume. The constructor registers the DataStore with a
 * TsCalcManager under the key DATASTORE. init then builds the text area, menus and price panel,
 * and routes all of their events through one listener that dispatches on the action command
 * string. Template methods insert XML snippets at the caret, indented to match the blank text
 * before it. validateText parses the text into rootCondGroup, which sendPriceEvent needs; run
 * opens a TsView that hands the raw text to the shared manager, and main builds the network
 * objects before creating the window.
 */
package it.milevo.app.tradingsystem.test;

import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.app.redux.awt.CommComponent;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Most fields below are created in init, so init must run before any handler or template method
 * touches them.
 */
public class ClientTestApp extends JFrame
{
    JTextArea textArea;

    JMenuItem newMenuItem;
    JMenuItem addGroupMenuItem;
    JMenuItem saveMenuItem;
    JMenuItem resetMenuItem;
    JMenuItem addInstrumentMenuItem;
    JMenuItem addCondGenericMenuItem;
    JMenuItem addCondFixedStopMenuItem;
    JMenuItem addCondDynMenuItem;
    JMenuItem addCondMultiDynMenuItem;
    JMenuItem validateMenuItem;
    JMenuItem runMenuItem;
    TextField priceField;
    TextField timeField;
    TextField volumeField;
    JButton goButt;

    /**
     * Connection objects supplied by main: ds is also registered with the manager, while proxy and
     * wideComm are passed to the CommComponent at the bottom of the window.
     */
    DataStore ds;
    IWDynamoProxy proxy;
    WideComm wideComm;

    public ClientTestApp(DataStore ds, IWDynamoProxy proxy, WideComm wideComm)
    {
        this.wideComm=wideComm;
        this.proxy=proxy;
        this.ds = ds;

        // The manager is shared with every TsView opened by run, so all monitors started from this
        // window see the same DATASTORE service.
        manager = new TsCalcManager();
        manager.addExternalService("DATASTORE", ds);

        addWindowListener(new WindowAdapter()
                          {
                              public void windowClosing(WindowEvent e)
                              {
                                  // Closing the window ends the whole JVM, so the session and
                                  // reader started in main stop with it.
                                  System.exit(0);
                              }
                          });
    }

    public void init()
    {
        // One listener serves every button and menu item. Each component sets its own action
        // command, and an unrecognised command only prints to standard output.
        ActionListener actions = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (e.getActionCommand().equals("ADD_COND_GENERIC"))
                {
                    addGenericCondition();
                }
                else
                if (e.getActionCommand().equals("ADD_COND_FIXED_STOP"))
                {
                    addFixedStopCondition();
                }
                else
                if (e.getActionCommand().equals("ADD_COND_DYNAMIC"))
                {
                    addDynamicCondition();
                }
                else
                if (e.getActionCommand().equals("ADD_COND_MULTI_DYNAMIC"))
                {
                    addMultiDynamicCondition();
                }
                else
                if (e.getActionCommand().equals("ADD_GROUP"))
                {
                    addGroup();
                }
                else
                if (e.getActionCommand().equals("ADD_INSTRUMENTIDS"))
                {
                    addInstrumentIds();
                }
                else
                if (e.getActionCommand().equals("SAVE_TEXT"))
                {
                    saveText();
                }
                else
                if (e.getActionCommand().equals("RESET_TEXT"))
                {
                    resetText();
                }
                else
                if (e.getActionCommand().equals("NEW_PAGE"))
                {
                    newPage();
                }
                else
                if (e.getActionCommand().equals("VALIDATE"))
                {
                    validateText();
                }
                else
                if (e.getActionCommand().equals("RUN"))
                {
                    run();
                }
                else
                if (e.getActionCommand().equals("PRICE_EVENT"))
                {
                    sendPriceEvent();
                }
                else
                System.out.println(">>>>>>dude");
            }
        };

        getContentPane().setLayout(new BorderLayout());

        priceField = new TextField(10);
        volumeField = new TextField(10);
        goButt = new JButton("Invia");
        goButt.addActionListener(actions);
        // The Invia button's command is matched in the listener to sendPriceEvent.
        goButt.setActionCommand("PRICE_EVENT");
        JPanel dataPanel = new JPanel(new FlowLayout());
        dataPanel.add(new Label("Prezzo:"),new GridBagConstraints());
        dataPanel.add(priceField);
        dataPanel.add(new Label("Quantità:"));
        dataPanel.add(volumeField);
        dataPanel.add(goButt);

        textArea = new JTextArea();
        // Tab on a multi-line selection indents every selected line
        textArea.addKeyListener(new KeyAdapter()
                                {
                                    public void keyPressed(KeyEvent e)
                                    {
                                        // Only a tab with a non-empty selection spanning more than
                                        // one line is handled here; any other case falls through
                                        // to the text area's normal key handling.
                                        if (e.getKeyChar() == '\t')
                                            try
                                            {
                                                int selStart=textArea.getSelectionStart();
                                                int selEnd=textArea.getSelectionEnd();
                                                
                                                if (selEnd <= selStart) return;
                                                
                                                // If the selection ends exactly at the start of a
                                                // line, getLineOfOffset reports that line, so it is
                                                // indented too.
                                                int firstLine=textArea.getLineOfOffset(selStart);
                                                int lastLine=textArea.getLineOfOffset(selEnd);
                                                
                                                if (lastLine >  firstLine)
                                                {
                                                    e.setKeyCode(0);
                                                    
                                                    for (int i=firstLine;i <= lastLine; i++)
                                                    {
                                                        textArea.insert("\t",textArea.getLineStartOffset(i));
                                                    }
                                                }                                                
                                            }
                                            catch (Exception ex)
                                            {
                                                // A bad offset is only logged; the text is left as
                                                // far as the loop got.
                                                LoggingService.getDefaultLogger().logError(this,ex);
                                            }
                                    }
                                });

        // newPage writes into textArea, so it can only run after the text area exists.
        newPage();

        getContentPane().add(textArea, BorderLayout.CENTER);

        JPanel leftP = new JPanel();
        JPanel addPanel = new JPanel(new GridLayout(10, 1));

        newMenuItem = new JMenuItem("New");
        newMenuItem.setActionCommand("NEW_PAGE");
        newMenuItem.addActionListener(actions);
        newMenuItem.setMnemonic(KeyEvent.VK_N);
        newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));   

        addCondFixedStopMenuItem = new JMenuItem("Fixed Stop");
        addCondFixedStopMenuItem.setActionCommand("ADD_COND_FIXED_STOP");
        addCondFixedStopMenuItem.addActionListener(actions);

        addCondDynMenuItem = new JMenuItem("Dynamic");
        addCondDynMenuItem.setActionCommand("ADD_COND_DYNAMIC");
        addCondDynMenuItem.addActionListener(actions);

        addCondMultiDynMenuItem = new JMenuItem("Multi Dynamic");
        addCondMultiDynMenuItem.setActionCommand("ADD_COND_MULTI_DYNAMIC");
        addCondMultiDynMenuItem.addActionListener(actions);

        addCondGenericMenuItem = new JMenuItem("Generica");
        addCondGenericMenuItem.setActionCommand("ADD_COND_GENERIC");
        addCondGenericMenuItem.addActionListener(actions);

        addGroupMenuItem = new JMenuItem("Aggiungi Gruppo");
        addGroupMenuItem.setActionCommand("ADD_GROUP");
        addGroupMenuItem.addActionListener(actions);

        addInstrumentMenuItem = new JMenuItem("Aggiungi Strumento");
        addInstrumentMenuItem.setActionCommand("ADD_INSTRUMENTIDS");
        addInstrumentMenuItem.addActionListener(actions);

        saveMenuItem = new JMenuItem("Salva");
        saveMenuItem.setMnemonic(KeyEvent.VK_S);
        saveMenuItem.setActionCommand("SAVE_TEXT");
        saveMenuItem.addActionListener(actions);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));        

        // Ctrl+Z here restores the text taken by the last Salva; it is not a step-by-step undo.
        resetMenuItem = new JMenuItem("Reimposta [z]");
        resetMenuItem.setMnemonic(KeyEvent.VK_Z);
        resetMenuItem.setActionCommand("RESET_TEXT");
        resetMenuItem.addActionListener(actions);
        resetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));        

        validateMenuItem = new JMenuItem("Valida");
        validateMenuItem.setMnemonic(KeyEvent.VK_V);
        validateMenuItem.setActionCommand("VALIDATE");
        validateMenuItem.addActionListener(actions);
        // Valida uses Ctrl+F12 and Avvia Ctrl+F11; the mnemonics V and R apply only while the menu
        // is open.
        validateMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, ActionEvent.CTRL_MASK));        

        runMenuItem = new JMenuItem("Avvia");
        runMenuItem.setMnemonic(KeyEvent.VK_R);
        runMenuItem.setActionCommand("RUN");
        runMenuItem.addActionListener(actions);
        runMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, ActionEvent.CTRL_MASK));        

        //costruisco menu aggiungi e aggiungio
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenu addCondMenu = new JMenu("Aggiungi Condizione");
        addCondMenu.add(addCondFixedStopMenuItem);
        addCondMenu.add(addCondDynMenuItem);
        addCondMenu.add(addCondMultiDynMenuItem);
        addCondMenu.add(addCondGenericMenuItem);
        fileMenu.add(addGroupMenuItem);
        fileMenu.add(addCondMenu);
        fileMenu.add(addInstrumentMenuItem);
        fileMenu.add(saveMenuItem);
        fileMenu.add(resetMenuItem);

        JMenuBar menuBar = new JMenuBar();
        JMenu calcMenu = new JMenu("Calculator");
        calcMenu.setMnemonic(KeyEvent.VK_C);
        calcMenu.add(validateMenuItem);
        calcMenu.add(runMenuItem);

        menuBar.add(fileMenu);
        menuBar.add(calcMenu);
        setJMenuBar(menuBar);

        // CommComponent receives the frame, proxy and wideComm, and is started before being placed
        // at the bottom of the window.
        CommComponent cm = 
            new CommComponent(this, proxy, wideComm);
        cm.setSize(100,10);
        cm.start();
        getContentPane().add(cm,BorderLayout.SOUTH); 
    }

    /**
     * Snapshot taken by saveText; it stays null until the first save, and resetText checks for
     * that.
     */
    String save=null;
    /**
     * Set only by validateText, and cleared before each parse, so it is null whenever the last
     * validation failed or none has run yet.
     */
    ConditionGroup rootCondGroup;
    TsCalcManager manager;

    /**
     * The dialogs and their text areas are created on the first message and then reused.
     */
    JDialog errDialog;
    JDialog infoDialog;
    JTextArea errLabel; 
    JTextArea infoLabel; 

    public void saveText()
    {
        // Keeps one snapshot only; each save replaces the previous one.
        save = textArea.getText();
    }

    public void resetText()
    {
        if (save!=null)
            textArea.setText(save);
        else
            LoggingService.getDefaultLogger().logWarning(this,"Nothing saved yet!");
    }

    public void newPage()
    {
        // Replaces the current text, unsaved edits included, but leaves the save snapshot, so
        // Ctrl+Z can still bring back the last saved text.
        String dummy = "<TSCALC>\n\t<RootConditionGroup type=\"[AND/OR]\">\n\n\n\n\t</RootConditionGroup>\n</TSCALC>";
        textArea.setText(dummy);
    }

    public  void sendPriceEvent()
    {
        // Because rootCondGroup comes only from validateText, a price event before a successful
        // validation shows an error instead of calculating.
        if (rootCondGroup == null)
        {
            showErrorMessage("Validare prima!");
            return;
        }
        try
        {
            // Both fields must parse: "12.5" and "100" work, while an empty field, or "100.0" as
            // volume, throws NumberFormatException, which the catch turns into an error dialog.
            double price = Double.parseDouble(priceField.getText()); 
            long volume = Long.parseLong(volumeField.getText()); 
            
            // Each press evaluates the same validated group object again with the current time; a
            // new validation replaces it with a freshly parsed group.
            boolean result=rootCondGroup.calculate(null, System.currentTimeMillis(), price, volume,0.0,0.0);
            
            showInfoMessage("Result: "+result);
        }
        catch(Exception e)
        {
            LoggingService.getDefaultLogger().logError(this,e);
            showErrorMessage(e.getMessage());
        }
    }

    public void addInstrumentIds()
    {
        // The caret is read before the template is built; getCurrentOffset reads it too, and both
        // see the same position because nothing is inserted in between.
        int pos = textArea.getCaretPosition();

        String offset = getCurrentOffset();

        // Unlike the other templates this one has no leading newline, so the property lands on the
        // caret's own line right after its indentation.
        String condTemp = offset +
                "<property name=\"instrumentIds\" value=\"331,331\" isArray=\"true\" />";

        textArea.insert(condTemp, pos);
    }  

    public void addGenericCondition()
    {
        int pos = textArea.getCaretPosition();

        String offset = getCurrentOffset();

        // The leading newline keeps the caret's line as it is and starts the block on the next
        // line. For example, with the caret after one tab on a blank line, that line keeps its tab
        // and each template line starts with that tab too. Placeholders in square brackets stay in
        // the text for the user to replace.
        String condTemp = "\n" + offset + "<Condition class=\"[FULL_CLASS_NAME]\" trueOnceTrueAlways=\"TRUE\">\n"
                        + offset + "\t<property \tname=\"[PROPERTY_NAME]\" \n"
                        + offset + "\t\tvalue=\"[PROPERTY_VALUE]\"\n"
                        + offset + "\t\tobjectType=\"[FULL_CLASS_NAME]\"\n"
                        + offset + "\t\tisPrimitive=\"FALSE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n"
                        + offset + "</Condition>\n";

        textArea.insert(condTemp, pos);
    }

    public void addFixedStopCondition()
    {
        int pos = textArea.getCaretPosition();

        String offset = getCurrentOffset();

        // In the type value, the operators are written as &lt; and &gt; because the text is parsed
        // as XML. A raw "<" inside an attribute would stop validation.
        String condTemp = "\n" + offset + "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\"  trueOnceTrueAlways=\"TRUE\">\n"
                        + offset + "\t<property \tname=\"fixedPriceLevel\" \n"
                        + offset + "\t\tvalue=\"[NUMBER]\"\n"
                        + offset + "\t\tobjectType=\"java.lang.Double\"\n"
                        + offset + "\t\tisPrimitive=\"TRUE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n\n"
                        + offset + "\t<property \tname=\"type\" \n"
                        + offset + "\t\tvalue=\"[&lt;/&lt;=/&gt;/&gt;=/==/!=]\"\n"
                        + offset + " \t\tobjectType=\"java.lang.String\" />\n"
                        + offset + "</Condition>\n";

        textArea.insert(condTemp, pos);
    }

    public void addDynamicCondition()
    {
        int pos = textArea.getCaretPosition();

        String offset = getCurrentOffset();

        String condTemp = "\n" + offset + "<Condition class=\"it.milevo.app.tradingsystem.conditions.DynamicStopCondition\"  trueOnceTrueAlways=\"TRUE\">\n"
                        + offset + "\t<property \tname=\"delta\" \n"
                        + offset + "\t\tvalue=\"[NUMBER]\"\n"
                        + offset + " \t\tobjectType=\"java.lang.Double\"\n"
                        + offset + " \t\tisPrimitive=\"TRUE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n\n"
                        + offset + "</Condition>\n";

        textArea.insert(condTemp, pos);
    }

    public void addMultiDynamicCondition()
    {
        String offset = getCurrentOffset();
        int pos = textArea.getCaretPosition();

        String condTemp = "\n" + offset + "<Condition class=\"it.milevo.app.tradingsystem.conditions.MultiDynamicStopCondition\"  trueOnceTrueAlways=\"TRUE\">\n"
                        + offset + "\t<property \tname=\"deltaA\" \n"
                        + offset + "\t\tvalue=\"[NUMBER]\"\n"
                        + offset + " \t\tobjectType=\"java.lang.Double\"\n"
                        + offset + " \t\tisPrimitive=\"TRUE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n\n"
                        + offset + "\t<property \tname=\"deltaB\" \n"
                        + offset + "\t\tvalue=\"[NUMBER]\"\n"
                        + offset + " \t\tobjectType=\"java.lang.Double\"\n"
                        + offset + " \t\tisPrimitive=\"TRUE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n\n"
                        + offset + "\t<property \tname=\"fixedPriceLevelB\" \n"
                        + offset + "\t\tvalue=\"[NUMBER]\"\n"
                        + offset + " \t\tobjectType=\"java.lang.Double\"\n"
                        + offset + " \t\tisPrimitive=\"TRUE\" \n"
                        + offset + "\t\tisArray=\"FALSE\" />\n\n"
                        + offset + "</Condition>\n";

        textArea.insert(condTemp, pos);
    }

    public void addGroup()
    {
        int pos = textArea.getCaretPosition();

        String offset = getCurrentOffset();

        // The group template carries its own property block and an empty line where conditions can
        // be inserted before the closing tag.
        String groupTemp = "\n" + offset + "<ConditionGroup type=\"[AND/OR]\" trueOnceTrueAlways=\"[TRUE/FALSE]\">\n"
                        + offset + "\t<property \tname=\"[PROPERTY_NAME]\" \n"
                        + offset + "\t\tvalue=\"[PROPERTY_VALUE]\"\n"
                        + offset + " \t\tobjectType=\"[FULL_CLASS_NAME]\"\n"
                        + offset + " \t\tisPrimitive=\"[TRUE/FALSE]\" \n"
                        + offset + "\t\tisArray=\"[TRUE/FALSE]\" />\n\n"
                        + offset + "</ConditionGroup>\n";
        textArea.insert(groupTemp, pos);
    }

    // Returns the whitespace before the caret on its line, or "" if that text is not blank
    String getCurrentOffset()
    {
        try
        {
            // Example: on a line holding two tabs with the caret at its end, lineStart is 10 and
            // pos is 12, so indent is the two tabs. For a line holding a tab and "<a", the trimmed
            // text is not empty, so "" is returned.
            int pos = textArea.getCaretPosition();

            int line = textArea.getLineOfOffset(pos);

            int lineStart = textArea.getLineStartOffset(line);

            // A caret at column 0 has no text before it on the line.
            if (lineStart >= pos) return "";

            String indent = textArea.getText(lineStart, pos - lineStart);

            if (indent.trim().length() != 0) return "";

            return indent;
        }
        catch (Exception e)
        {
            // On a bad offset the insertion still happens, just without indentation.
            LoggingService.getDefaultLogger().logError(this,e);
            return "";
        }
    }


    public void validateText()
    {
        try
        {
            // Clearing first means a failed parse leaves null rather than the previous group,
            // which blocks sendPriceEvent until a valid document exists.
            rootCondGroup=null;
            rootCondGroup = XmlConditionsTools.getRootConditionGroup(textArea.getText());
            showInfoMessage("OK!");
        }
        catch (IWException iwe)
        {
            String msg = iwe.getMessage();
            showErrorMessage(msg);
        }
    }

    public void run()
    {
        // run does not require validation: TsView gets the raw text and the shared manager, and
        // each call opens another independent window.
        TsView tsView=new TsView(manager,textArea.getText());
        tsView.setSize(300,250);
        tsView.show();
    }

    public void showInfoMessage(String message)
    {
        System.out.println("===>" + message);
        if (infoDialog == null)
        {
            // The dialog is modal, so show returns only once the user closes it, and the caller
            // resumes after that.
            infoDialog = new JDialog(this, "Info", true);
            infoLabel = new JTextArea();
            infoLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            infoLabel.setEditable(false);
            infoLabel.setBackground(Color.lightGray);
            infoDialog.getContentPane().add(infoLabel);
        }
        infoLabel.setText("Info:\n" + message);
        // pack runs after setText so the dialog fits the new message.
        infoDialog.pack();
        infoDialog.setLocationRelativeTo(this);
        infoDialog.show();
    }

    public void showErrorMessage(String message)
    {
        System.out.println("===>" + message);
        if (errDialog == null)
        {
            errDialog = new JDialog(this, "Error", true);
            // The double-brace block is an anonymous JTextArea subclass; assigning it inside the
            // argument stores it in errLabel at the same time it is added.
            errDialog.getContentPane().add(
                errLabel = new JTextArea()
                    {{
                        setAlignmentX(JLabel.LEFT_ALIGNMENT);
                        setEditable(false);
                        setBackground(Color.lightGray);
                    }});
        }
        errLabel.setText("Errore:\n" + message);
        errDialog.pack();
        errDialog.setLocationRelativeTo(ClientTestApp.this);
        errDialog.show();
    }


    class YoXmlLoader extends XmlLoader
    {
        public boolean load(InputStream fis)
        {
            return super.load(fis);
        }
    }


    public static void main(String[] atgs) throws Exception
    {
        //costanti
        long clientKeepAliveInterval =30000;//3000 3 sec -- 0 no ping;
        URL transactPingURL = new URL("http://dev.example:18548/");
        String sessionIdName = "JSESSIONID";
        String remoteSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";
        String iwDynamoServletURL ="http://dev.example:18548/IWDynamoReduxServlet.dyn";
        URL wideCommServletURL = new URL("http://dev.example:18548/WideCommReduxServlet.dyn");

        
        IWCommManager commMan=null;
        // A positive interval selects the constructor taking 30000L and 10; zero or less selects
        // the default constructor.
        if (clientKeepAliveInterval >0) 
            commMan = new IWCommManager(30000L,10);
        else
            commMan = new IWCommManager();
        // The session is prepared against the ping URL with the session id name and started before
        // the proxy and WideComm are built on the same manager.
        IWSession sess = commMan.prepareSession(transactPingURL,sessionIdName,false);
            
       sess.startSession();
         
        IWDynamoProxy iwDynamoProxy=new IWDynamoManagedProxy(commMan, iwDynamoServletURL);
        WideComm wideComm=new WideCommManagedHttpURLClient(commMan,
                                                           wideCommServletURL,null,null,
                                                           5000L,10*4,6000L);
        // Reading starts before the DataStore is built on top of the proxy and channel.
        wideComm.startReading();
        
        DataStore ds = new IWDataStoreNetClient(iwDynamoProxy, 
                                                wideComm, remoteSeverBeanPath);

        LoggingService.getDefaultLogger().logInfo(ClientTestApp.class, "DataStore created!");
        ClientTestApp app = new ClientTestApp(ds, 
                                              iwDynamoProxy, wideComm);
        // init must follow construction; setSize runs after pack, so 400 by 300 overrides the
        // packed size.
        app.init();
        app.pack();
        
        app.setSize(400,300);
        app.show();
    }

    public void init_0() throws Exception
    {
    }
}

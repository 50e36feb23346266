package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexOrderEntryMonitorWindow;
import it.milevo.app.redux.application.ForexOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ForexOrderEntryPanel extends ExtractPanel {
    
    /**
     * Custom color for instrument disabling scope
     */
    protected Color gray = Color.LIGHT_GRAY;
    
    /**
     * Riferimento all'applicativo
     * */
    protected Application application;
    
    /**
     * Frame Owner della finestra
     */
    protected InternalWindow ownerFrame;
    
    /**
     * Id dello strumento forex gestito
     */
    protected String forexInstrumentId;
    
    /**
     * Anagrafica relativa allo strumento forex
     */
    protected DataI forexAnag;
    
    /**
     * Parametri estetici
     */
    protected Color bgColor, fgColor;
    protected Font font;
    protected Color bookContBg, bookContFg;
    protected Color bidHeaderBg, askHeaderBg;
    protected Color bidHeaderFg, askHeaderFg;
    
    /**
     * Label in testata panel
     */
    protected JLabel upperLabel;
    
    /**
     * Label informative
     */
    protected JLabel bidQtyLabel, askQtyLabel;
    protected JLabel bidPriceLabel, askPriceLabel;
    protected JLabel bidDecimalLabel, bidLastDecLabel;
    protected JLabel askDecimalLabel, askLastDecLabel;
    
    /**
     * Label di intestazione bid e ask
     */
    protected JLabel bidLabel, askLabel;
    
    /**
     * Pannello contenente le informazioni relative all'anagrafica
     */
    protected JPanel upperPanel;
    
    /**
     * Pannello contenente le qt delle proposte
     */
    protected JPanel qtyPanel;
    
    /**
     * Pannello principale
     */
    protected JPanel mainExternalPanel;
    
    /**
     * Tavola informativa con i dati dell'accunt
     * selezionato
     */
    protected Table tForexPF;
    
    /**
     * Sorgente dati
     */
    protected TableDataSource tForexPFDataSource;
    
    /**
     * Tabellare
     */
    protected TableFormat tForexPFTableFormat;
    
    /**
     * Data format dei dati contenuti nella tavola
     * */
    protected DataFormat forexPFDataFormat;
    
    /**
     * Gestore highlighter dati
     */
    protected TableDataChangeHighlighter forexPFDataChangeHighlighter;
    
    /**
     * Ascoltatore per dati aggiornabili
     */
    protected ForexOrderEntryUpdateListener forexListener;
    
    /**
     * Dato aggiornabile
     */
    protected UpdatableTableData forexPFInfoData;
    
    /**
     * Pannelli di scelta compravendita
     */
    protected JPanel bidPanel, askPanel;
    
    /**
     * Account forex associato all'utente loggato
     */
    protected String[] forexAccountsIds;
    
    /**
     * Account forex selezionato per la richiesta dati
     */
    protected String forexAccount;
    
    /**
     * Label texts read from resources the first time createBikAskPanel runs, then reused if the
     * panel is built again.
     */
    private String askQtyStr;
    private String bidQtyStr;
    private String askPrcStr;
    private String bidPrcStr;
    
    /**
     * Ultimo thread di unsubscribe avviato, atteso dal subscribe successivo
     */
    private Thread unsubscribeThread;
    
    /**
     * Costanti interne per gestione compravendita
     */
    public final int BID = 1;
    /**
     * pointInBidPanel returns the literals 1, 2 and 0, so these values must not change
     * independently.
     */
    public final int ASK = 2;
    public final int NO_BID_OR_ASK = 0;
    
    protected BookTableGraphic bookTableGraphics;
    
    /**
     * Formato per la visualizzazione dei decimali dei prezzi
     */
    protected DecimalFormat decimalFormat;
    
    /**
     * Il costruttore
     *
     * @param appl l'applicativo
     * @param instrumentId id dello strumento
     * @param owner finestra owner
     */
    public ForexOrderEntryPanel(Application appl,String instrumentId,InternalWindow owner){
        
        //inizializo alcuni parametri di riferimento
        application = appl;
        ownerFrame = owner;
        
        forexInstrumentId = instrumentId;
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        font = application.getDefaultFont();
        
        // If the current theme has no "ForexOrderEntry" entry, a clone of the default is
        // registered under that key. reloadGraphics later casts the entry from getFontsColors
        // without a null check and depends on it being there. Cloning keeps edits off the default
        // entry.
        bookTableGraphics = (BookTableGraphic) application.getFontsColors().getTableGraphic("ForexOrderEntry");
        if (bookTableGraphics == null) {
            bookTableGraphics = (BookTableGraphic) application.getDefaultFontsColors().getTableGraphic("ForexOrderEntry").clone();
            application.getFontsColors().addTableGraphic("ForexOrderEntry", bookTableGraphics);
        }
        bookContBg = bookTableGraphics.getCBG();
        bookContFg = bookTableGraphics.getCFG();
        
        // Outside the monitor window, the bid and ask boxes use a fixed background instead of the
        // theme's CBG. reloadLayout reapplies this same colour.
        if (!(owner instanceof ForexOrderEntryMonitorWindow)) {
            bookContBg = new Color(0xFF, 0xE1, 0x87);
        }
        
        bidHeaderBg = bookTableGraphics.getBidBG();
        askHeaderBg = bookTableGraphics.getAskBG();
        
        askHeaderFg = bookTableGraphics.getAskFG();
        bidHeaderFg = bookTableGraphics.getBidFG();
        
        decimalFormat = application.getDecimalMin5digitFormat();
        
        //recupero tabellare e data format della tavola forex array
        tForexPFTableFormat = application.getTableFormat("PortafoglioForexRow");
        forexPFDataFormat = application.getDataFormat("PortafoglioForex");
        
        mainExternalPanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
        
        // This starts the table with one empty format-22 row of 21 fields, so row 0 exists before
        // any data arrives. dimensionaColonne and the price getters read row 0.
        forexPFInfoData = new UpdatableTableData(22,new ArrayData[]{new ArrayData(22,new Object[21])});
        // createMainPanel must run before the listener is built and before disactivateColors,
        // because both use the labels, panels and data source it creates.
        createMainPanel();
        forexListener = new ForexOrderEntryUpdateListener(new DataTranscriber(application.getDataFormat("Forex"),application.getDataFormat("PortafoglioForex")));
        
        //se non c'è uno strumento l'applicazione stessa è già in
        //disattivo
        if (forexInstrumentId == null && owner instanceof ForexOrderEntryMonitorWindow)
            disactivateColors();
        // The anagrafica and subscriptions load only when an instrument is given. Otherwise the
        // panel stays on its placeholder texts.
        if (forexInstrumentId != null){
                refresh();
        }
        
    }
    
    
    /**
     * Disattiva i colori non utilizzabili dalla finestra.
     * Viene eseguito, ad esempio, quando lo strumento forex
     * viene cancellato.
     */
    public void disactivateColors(){
        //aggiorno le label col colore di disattivazione
        bidLabel.setBackground(gray);
        // Header labels get a grey background with brighter grey text. Price digits get plain
        // grey, and the boxes a brighter grey.
        askLabel.setBackground(gray);
        bidQtyLabel.setBackground(gray);
        askQtyLabel.setBackground(gray);
        
        bidLabel.setForeground(gray.brighter());
        askLabel.setForeground(gray.brighter());
        bidQtyLabel.setForeground(gray.brighter());
        askQtyLabel.setForeground(gray.brighter());
        
        bidPriceLabel.setForeground(gray);
        askPriceLabel.setForeground(gray);
        upperLabel.setForeground(gray);
        bidDecimalLabel.setForeground(gray);
        askDecimalLabel.setForeground(gray);
        bidLastDecLabel.setForeground(gray);
        askLastDecLabel.setForeground(gray);
        
        bidPanel.setBackground(gray.brighter());
        askPanel.setBackground(gray.brighter());
        
    }
    
    /**
     * Setta il colore di sfondo in default o con newColor.
     *
     * @param newColor colore se null default
     */
    public void setBidAskPanelColor(Color newColor){
        // A null argument always restores the theme's CBG, even in windows whose constructor
        // forced the fixed colour. The new value also becomes bookContBg for later activateColors
        // and reloadLayout calls.
        if (newColor != null) {
            bookContBg = newColor;
            bidPanel.setBackground(bookContBg);
            askPanel.setBackground(bookContBg);
        } else {
            bookContBg = bookTableGraphics.getCBG();
            bidPanel.setBackground(bookContBg);
            askPanel.setBackground(bookContBg);
        }
    }
    
    
    /**
     * Riattiva i colori quando uno strumento forex è associato al pannello
     */
    public void activateColors(){
        // Header foregrounds are not set here. reloadGraphics restores them.
        bidLabel.setBackground(bidHeaderBg);
        askLabel.setBackground(askHeaderBg);
        bidQtyLabel.setBackground(bidHeaderBg);
        askQtyLabel.setBackground(askHeaderBg);
        
        bidPriceLabel.setForeground(bookContFg);
        askPriceLabel.setForeground(bookContFg);
        upperLabel.setForeground(fgColor);
        bidDecimalLabel.setForeground(bookContFg);
        askDecimalLabel.setForeground(bookContFg);
        bidLastDecLabel.setForeground(bookContFg);
        askLastDecLabel.setForeground(bookContFg);
        
        bidPanel.setBackground(bookContBg);
        askPanel.setBackground(bookContBg);
    }
    
    
    /**
     * Indica se il punto cade nella parte bid o ask del pannello.
     *
     * @param x coordinata x
     * @param y coordinata y
     * @param rowCol array a 2 elementi con la riga e la colonna della
     * tavola in cui è contenuto il pannello
     * @return 1 da dentro il BID 2 da dentro l'ASK 0 altrimenti
     */
    public int pointInBidPanel(int x,int y,int[] rowCol){
        
        //x,y sono in coord assolute
        
        Dimension d = getSize();
        
        //i rispettivi quadrati di bid & ask
        
        //se sono nel bid
        if( ((x - d.width * rowCol[1]) <= (d.width / 2)) && ((y - (d.height * rowCol[0])) > (upperPanel.getHeight() - upperLabel.getHeight() - qtyPanel.getHeight())) )
            return 1;
        
        //se sono true sono nell'ask
        if( ((x - d.width * rowCol[1]) > (d.width / 2)) && ((y - (d.height * rowCol[0])) > (upperPanel.getHeight() - upperLabel.getHeight() - qtyPanel.getHeight())) )
            return 2;
        
        // x and y are reduced to coordinates inside this panel's cell using the panel size times
        // rowCol (row in [0], column in [1]). Only points below the upper panel's height minus the
        // label and quantity strip heights count. The left half, including x == width/2, returns 1
        // and the right half returns 2, so these literals must stay equal to BID and ASK.
        return NO_BID_OR_ASK;
        
    }
    
    /**
     * Crea il pannello avendo importanza degli elementi
     * contenuti al suo interno
     */
    protected void createMainPanel(){
        
        setLayout(new BorderLayout(1,0));
        mainExternalPanel.setLayout(new BorderLayout());
        
        add(BorderLayout.CENTER,mainExternalPanel);
        
        //creo il pannello in alto che contiene le informazioni relative a quel 
        //titolo rispetto al portafoglio del cliente
        mainExternalPanel.add(BorderLayout.NORTH,createUpperPanel());
        
        //creo il bid ask panel in basso che contiene le pseudo label
        //per la gestione della compravendita
        mainExternalPanel.add(BorderLayout.CENTER,createBikAskPanel());
        
        setBackground(bgColor);
        mainExternalPanel.setBackground(bgColor);
        
    }
    
    
    /**
     * Ritorna il pannello in alto contenente i dati
     * inerenti all'anagrafica del titolo
     *
     * @return pannello superiore
     */
    protected JPanel createUpperPanel(){
        
        //crea il pannello superiore
        upperPanel = GraphicUtil.createPanelWithInsets();
        upperPanel.setBackground(bgColor);
        
        upperLabel = new JLabel();
        upperLabel.setBackground(bgColor);
        upperLabel.setForeground(fgColor);
        upperLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        
        upperPanel.setLayout(new BorderLayout(0, 0));
        upperPanel.add(BorderLayout.NORTH,upperLabel);
        upperPanel.add(BorderLayout.CENTER, createStockPFTable(false));
        
        return upperPanel;
    }
    
    
    /**
     * Crea una tavola relativa al portafoglio Forex del cliente
     * con i parametri grafici attuali
     *
     * @param reloadTF indica con valore true di ricarcare il tabellare se esiste
     * per linkare la tavola al nuovo tabellare
     * @return tavola del portafoglio
     */
    protected Table createStockPFTable(boolean reloadTF){
        
        // The table is built on the first call, and again whenever reloadTF is true. Other calls
        // return the existing table unchanged.
        if (tForexPF == null || reloadTF){
            // INITIALIZE:
            // Table's Controller:
            // ====================
            
            // Aggiornamento colori dell'highlighter
            // disattivandolo e sottoscrivendolo nuovamente
            if (reloadTF && forexInstrumentId != null){
                // The highlighter is stopped only when an instrument is set, matching the
                // condition for start below.
                forexPFDataChangeHighlighter.stop();
            }
            
            // The old CopyTable is closed before the field is replaced.
            if (tForexPF != null) {
                ((CopyTable)tForexPF).onClose();
            }
            
            //salvo il mio updatable data precedetemente generato
            if (tForexPFDataSource != null)
                forexPFInfoData = (UpdatableTableData)tForexPFDataSource.getDataSource();
            
            // The previous data source's data is kept above, and setData below moves it into the
            // new source, so the current row survives a table-format reload.
            tForexPFDataSource = new TableDataSource(tForexPFTableFormat, application.getDataFormat("PortafoglioForex"), application);
            
            // Table:
            tForexPF =  new CopyTable(tForexPFDataSource, tForexPFTableFormat, true, CustomTableCellRenderer.NO_SELECTION, false);
            tForexPF.setBackground(bgColor);
            tForexPF.setForeground(fgColor);
            tForexPF.setFont(font);
            // Row height is the font size plus 5 pixels. With a 12-point font that is 17.
            tForexPF.setRowHeight(font.getSize() + 5);
            tForexPF.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.white));
            tForexPF.setGridColor(bgColor);
            
            // Setup header:
            tForexPF.getTableHeader().setResizingAllowed(true);
            tForexPF.getTableHeader().setReorderingAllowed(true);
            tForexPF.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, bgColor));
            
            // HighLighter:
            // cooperative management (table's highlighter and table's controller)
            forexPFDataChangeHighlighter = new TableDataChangeHighlighter(ownerFrame, tForexPF, tForexPFTableFormat.getMonitoredColums());
            // The highlighter takes its on/off state, mono mode and colours from the application
            // settings each time the table is rebuilt.
            forexPFDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            forexPFDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            forexPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()),  new Color(application.getUserSetup().getBiColor2()));
            
            // Link Table and Controller
            tForexPFDataSource.setTable(tForexPF);
            // Data is set after setTable, so the new source already has its table when it receives
            // the rows.
            tForexPFDataSource.setData(forexPFInfoData);
        }
        
        if (reloadTF && forexInstrumentId != null){
            forexPFDataChangeHighlighter.start();
        }
        
        return tForexPF;
    }
    
    
    /**
     * Ritorna il panel contenente una specie di bid e ask labels
     * In realtà questo panel è composto da due parti,
     * due panel bidPanel e askPanel che simulano visibilmente dei label
     *
     * @return bid ask panel
     */
    protected JPanel createBikAskPanel(){
        // Only the family name of the application font is used. The sizes are fixed at 11, 20, 35
        // and 12 points whatever the configured size, and the decimal label gets the largest.
        Font boldFont = new Font(font.getName(), Font.BOLD, 11);
        Font midleFont = new Font(font.getName(), Font.BOLD, 20);
        Font bigFont = new Font(font.getName(), Font.BOLD, 35);
        Font smallFont = new Font(font.getName(), Font.BOLD, 12);
        
        //pannello contenetene bid e ask quantity
        qtyPanel = GraphicUtil.createPanelWithInsets();
        qtyPanel.setBackground(bgColor);
        qtyPanel.setBorder(BorderFactory.createMatteBorder(0,1,0,0,Color.white));
        
        bidLabel = new JLabel();
        bidLabel.setBackground(bidHeaderBg);
        bidLabel.setForeground(bidHeaderFg);
        bidLabel.setHorizontalAlignment(SwingUtilities.LEFT);
        bidLabel.setOpaque(true);
        bidLabel.setFont(boldFont);
        if (bidQtyStr == null)
            bidQtyStr = " " + application.getResourceString("DC_bidQuantity1");
        bidLabel.setText(bidQtyStr);
        
        bidQtyLabel = new JLabel();
        bidQtyLabel.setName("bid");
        bidQtyLabel.setBackground(bidHeaderBg);
        bidQtyLabel.setForeground(bidHeaderFg);
        bidQtyLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
        bidQtyLabel.setOpaque(true);
        bidQtyLabel.setFont(boldFont);
        bidQtyLabel.setText("--- ");
        bidQtyLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(bgColor, 90)));
        
        askLabel = new JLabel();
        askLabel.setFont(boldFont);
        askLabel.setForeground(askHeaderFg);
        askLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
        askLabel.setBackground(askHeaderBg);
        askLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(bgColor, 90)));
        askLabel.setOpaque(true);
        if (askQtyStr == null)
            askQtyStr = application.getResourceString("DC_askQuantity1") + " ";
        askLabel.setText(askQtyStr);
        
        askQtyLabel = new JLabel();
        askQtyLabel.setName("ask");
        askQtyLabel.setFont(boldFont);
        askQtyLabel.setBackground(askHeaderBg);
        askQtyLabel.setForeground(askHeaderFg);
        
        askQtyLabel.setHorizontalAlignment(SwingUtilities.LEFT);
        askQtyLabel.setOpaque(true);
        askQtyLabel.setText(" ---");
        
        
        GridBagLayout gbl0 = new GridBagLayout();
        GridBagConstraints gbc0 = new GridBagConstraints();
        qtyPanel.setLayout(gbl0);
        
        // gbc0 is reused, so each setting carries over to the next add. Order matters.
        gbc0.insets = new Insets(0, 1, 0, 0);// metto il margine a sx
        gbc0.fill = gbc0.HORIZONTAL;
        gbc0.weightx = 0.0;
        gbc0.anchor = gbc0.WEST;
        GraphicUtil.gblAdd(qtyPanel,bidLabel,gbc0,0,0,1,1);//colonna 0, riga 0
        gbc0.insets = new Insets(0, 0, 0, 0);
        // The quantity labels in columns 1 and 2 carry all the extra width and meet in the middle.
        // The headers in columns 0 and 3 keep their natural width.
        gbc0.weightx = 1.0;
        gbc0.anchor = gbc0.EAST;
        GraphicUtil.gblAdd(qtyPanel,bidQtyLabel,gbc0,1,0,1,1);
        
        gbc0.anchor = gbc0.WEST;
        GraphicUtil.gblAdd(qtyPanel,askQtyLabel,gbc0,2,0,1,1);
        gbc0.weightx = 0.0;
        gbc0.anchor = gbc0.EAST;
        GraphicUtil.gblAdd(qtyPanel,askLabel,gbc0,3,0,1,1);
        
        //pannello contenente il contatore della bid side
        bidPanel = GraphicUtil.createPanelWithInsets();
        bidPanel.setName("bid");
        bidPanel.setBackground(bookContBg);
        bidPanel.setBorder(BorderFactory.createMatteBorder(1,1,1,1,GraphicUtil.getDarkColor(bgColor, 90)));
        
        bidPriceLabel = new JLabel();
        bidPriceLabel.setFont(midleFont);
        bidPriceLabel.setForeground(bookContFg);
        bidPriceLabel.setHorizontalAlignment(SwingUtilities.CENTER);
        if (bidPrcStr == null)
            bidPrcStr = application.getResourceString("DC_bidPrice1");
        bidPriceLabel.setText(bidPrcStr);
        
        
        //creo un label per i decimali del decimal format
        
        bidDecimalLabel = new JLabel("00", SwingUtilities.LEFT);
        bidDecimalLabel.setFont(bigFont);
        bidDecimalLabel.setForeground(bookContFg);
        bidDecimalLabel.setHorizontalAlignment(SwingUtilities.CENTER);
        bidDecimalLabel.setVerticalAlignment(SwingUtilities.BOTTOM);
        bidDecimalLabel.setAlignmentY(1F);
        
        bidLastDecLabel = new JLabel("0", SwingUtilities.LEFT);
        bidLastDecLabel.setFont(smallFont);
        bidLastDecLabel.setForeground(bookContFg);
        bidLastDecLabel.setHorizontalAlignment(SwingUtilities.CENTER);
        bidLastDecLabel.setVerticalAlignment(SwingUtilities.BOTTOM);
        bidLastDecLabel.setAlignmentY(1F);
        
        JPanel bidDecPanel = GraphicUtil.createPanelWithInsets();
        bidDecPanel.setBackground(bookContBg);
        bidDecPanel.setLayout(new BoxLayout(bidDecPanel, BoxLayout.X_AXIS));
        bidDecPanel.add(bidDecimalLabel);
        bidDecPanel.add(bidLastDecLabel);
        // The decimals panel is transparent, so the box background shows through.
        bidDecPanel.setOpaque(false);
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        bidPanel.setLayout(gbl);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = gbc.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = gbc.CENTER;
        // The bid price sits in row 0, with its decimals in row 1 spanning two rows.
        GraphicUtil.gblAdd(bidPanel,bidPriceLabel,gbc,0,0,1,1);//colonna 0, riga 0
        GraphicUtil.gblAdd(bidPanel,bidDecPanel,gbc,0,1,1,2);//colonna 0, riga 1
        
        //pannello contenente il contatore della ask side
        askPanel = GraphicUtil.createPanelWithInsets();
        askPanel.setName("ask");
        askPanel.setBackground(bookContBg);
        askPanel.setBorder(BorderFactory.createMatteBorder(1,0,1,1,GraphicUtil.getDarkColor(bgColor, 90)));
        
        askPriceLabel = new JLabel();
        askPriceLabel.setFont(midleFont);
        askPriceLabel.setForeground(bookContFg);
        askPriceLabel.setHorizontalAlignment(SwingUtilities.CENTER);
        if (askPrcStr == null)
            askPrcStr = application.getResourceString("DC_askPrice1");
        askPriceLabel.setText(askPrcStr);
        
        askDecimalLabel = new JLabel("00", SwingUtilities.LEFT);
        askDecimalLabel.setFont(bigFont);
        askDecimalLabel.setAlignmentY(1F);
        askDecimalLabel.setForeground(bookContFg);
        
        askLastDecLabel = new JLabel("0", SwingUtilities.LEFT);
        askLastDecLabel.setFont(smallFont);
        askLastDecLabel.setForeground(bookContFg);
        askLastDecLabel.setHorizontalAlignment(SwingUtilities.CENTER);
        askLastDecLabel.setVerticalAlignment(SwingUtilities.BOTTOM);
        askLastDecLabel.setAlignmentY(1F);
        
        JPanel askDecPanel = GraphicUtil.createPanelWithInsets();
        askDecPanel.setBackground(bookContBg);
        askDecPanel.setLayout(new BoxLayout(askDecPanel, BoxLayout.X_AXIS));//lo stesso di quello del bid
        askDecPanel.add(askDecimalLabel);
        askDecPanel.add(askLastDecLabel);
        askDecPanel.setOpaque(false);
        
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        askPanel.setLayout(gbl2);
        gbc2.insets = new Insets(0, 0, 1, 0);
        gbc2.fill = gbc2.NONE;
        gbc2.weightx = 0.0;
        gbc2.anchor = gbc2.CENTER;
        // The ask price and decimals use rows 1 and 2 with a 1-pixel bottom inset.
        GraphicUtil.gblAdd(askPanel,askPriceLabel,gbc2,0,1,1,1);
        gbc2.weightx = 1;
        GraphicUtil.gblAdd(askPanel,askDecPanel,gbc2,0,2,1,1);
        
        //pannello totale contenente il bid ask panel
        
        JPanel bidAskPanel0 = GraphicUtil.createPanelWithInsets();
        bidAskPanel0.setBackground(bookContBg);
        // A one-row, two-column GridLayout gives bid and ask equal widths, which is what the
        // width/2 split in pointInBidPanel assumes.
        bidAskPanel0.setLayout(new GridLayout(1,2,0,0));
        bidAskPanel0.add(bidPanel);
        bidAskPanel0.add(askPanel);
        
        JPanel bidAskPanel = GraphicUtil.createPanelWithInsets();
        bidAskPanel.setBackground(bookContBg);
        bidAskPanel.setLayout(new BorderLayout(0,0));
        bidAskPanel.add(BorderLayout.NORTH, qtyPanel);
        bidAskPanel.add(BorderLayout.CENTER, bidAskPanel0);
        
        return bidAskPanel;
    }
    
    
    /**
     * Aggiunge i listener del mouse ai pannelli e alle label di bid e ask
     *
     * @param bidAskListener bid ask mouse listener
     * @param popupListener un popup listener
     */
    public void addMouseListenerToBidAskPanel(MouseListener bidAskListener, PopupListener popupListener){
        
        if (askPanel == null || askPanel == null)
            return;
        
        // Each listener goes on both the box and the quantity label of each side, so clicks on
        // either reach the same handlers.
        bidPanel.addMouseListener(bidAskListener);
        bidQtyLabel.addMouseListener(bidAskListener);
        askPanel.addMouseListener(bidAskListener);
        askQtyLabel.addMouseListener(bidAskListener);
        
        bidPanel.addMouseListener(popupListener);
        bidQtyLabel.addMouseListener(popupListener);
        askPanel.addMouseListener(popupListener);
        askQtyLabel.addMouseListener(popupListener);
    }
    
    
    /**
     * Reads row 0, field 2 of the table. The result is null when the data source holds no data,
     * and a field of another type makes the cast throw.
     */
    public Number getPFPrice(){
    	Number result = null;
    	if (tForexPFDataSource.getDataSource() != null) {
        	result = (Number)tForexPFDataSource.getDataSource().getRowDataField(0,2);
		}
        return result;
    }
    
    public Double getBidPrice(){
    	Double result = null;
    	if (tForexPFDataSource.getDataSource() != null) {
    		// Row 0, field 14, cast to Double. A field of another numeric type throws
    		// ClassCastException.
    		result = (Double)tForexPFDataSource.getDataSource().getRowDataField(0,14);	
		}
        return result;
    }
    
    public Double getAskPrice(){
    	Double result = null;
    	if (tForexPFDataSource.getDataSource() != null) {
    		// Row 0, field 17, cast to Double, with the same rule as getBidPrice.
    		result = (Double)tForexPFDataSource.getDataSource().getRowDataField(0,17);
		}
        return result;
    }
    
    public void setMouseListenerToUpperPanel(MouseListener mL){
        
        tForexPF.addMouseListener(mL);
        
    }
    
    /**
     * Aggiorna l'upperLabel con i valori presi dall'anagrafica
     */
    protected void updateAnagLabel(){
        if (forexAnag != null){
            //refresh dei colori
            activateColors();
            String name = (String)forexAnag.getFieldValue(8);
            String symbol = (String)forexAnag.getFieldValue(1);
            // The symbol is also used as the resource key for a translated name. Field 8 is shown
            // when there is no translation.
            String nameTradotto = application.getResourceString(symbol);
            String forexName = (nameTradotto != null) ? nameTradotto : name;
            upperLabel.setText(symbol + " - " + forexName);
        } else {
            upperLabel.setText(application.getResourceString("DC_name"));
        }
    }
    
    /**
     * Aggiorna i labels con i valori presi dal dato prezzo
     */
    protected void updateLabels(DataI prezzo){
        //aggiorno le label con i valori del prezzo
        //prima controllo che non siano null
        Number qta = (Number)prezzo.getFieldValue(10);
        // Fields 10 and 11 are the quantities, and 9 and 12 are the prices. A null field leaves
        // that label's previous text in place.
        if (qta != null)
            bidQtyLabel.setText(" " + application.getDecimal2digitFormat().format(qta));
        
        qta = (Number)prezzo.getFieldValue(11);
        if (qta != null){
            askQtyLabel.setText(" " + application.getDecimal2digitFormat().format(qta) + " ");
        }
        
        Number prezzoBid = (Number)prezzo.getFieldValue(9);
        if (prezzoBid != null) {
            String[] result = formatPrice(prezzoBid);
            bidPriceLabel.setText(result[0]);
            bidDecimalLabel.setText(result[1]);
            bidLastDecLabel.setText(result[2]);
        }
        
        Number prezzoAsk = (Number)prezzo.getFieldValue(12);
        if (prezzoAsk != null) {
            String[] result = formatPrice(prezzoAsk);
            askPriceLabel.setText(result[0]);
            askDecimalLabel.setText(result[1]);
            askLastDecLabel.setText(result[2]);
        }
    }
    
    public String[] formatPrice(Number num) {
        String[] result = new String[3];
        // A null number returns an array of three nulls. updateLabels only passes non-null prices.
        if (num != null) {
            String prc = decimalFormat.format(num);
            // Everything but the last three characters of the formatted price goes to the price
            // label, the next two go to the large decimal label, and the final one goes to the
            // small label. A format output of "1.23456" gives "1.23", "45" and "6". The output
            // must be at least three characters long, or substring throws.
            result[0] = prc.substring(0, prc.length()-3);
            result[1] = prc.substring(prc.length()-3, prc.length()-1);
            result[2] = prc.substring(prc.length()-1, prc.length());
        }
        return result;
    }
    
    
    /**
     * Se il forex instrument id è settato,
     * riprende dall'anagrafivca l'aggiornamento
     */
    public void refresh(){
        InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object>(){
            protected DataI doInBackground() throws Exception  {
                if (forexInstrumentId != null){
                    forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexInstrumentId);
                    decimalFormat = findDecimalFormat(forexAnag);
                }
                return forexAnag;
            }
            protected void doAfter(){
                DataI anag;
                try {
                    anag = get();
                    // The label is built from the forexAnag field set in doInBackground. A null
                    // symbol shows "--" and a missing anagrafica shows the DC_name resource text.
                    if (forexAnag != null) {
                        String name = (String)forexAnag.getFieldValue(8);
                        String symbol = (String)forexAnag.getFieldValue(1);
                        if (symbol != null) {
                            String nameTradotto = application.getResourceString(symbol);
                            String forexName = (nameTradotto != null) ? nameTradotto : name;
                            upperLabel.setText(symbol + " - " + forexName);
                        } else {
                            upperLabel.setText("--");
                        }
                    } else {
                        upperLabel.setText(application.getResourceString("DC_name"));
                    }
                    
                    //riazzero i labels
                    clean();
                    
                    //mi cerco tutti gli account forex dell'utente se mai non lo avessi
                    if (forexAccountsIds == null) {
                        forexAccountsIds = application.getUserManager().getForexAccounts();
                        if (forexAccountsIds != null && forexAccountsIds.length > 0) {
                            forexAccount = forexAccountsIds[0];
                        }
                    }
                    
                    //controllo se è presente un account e lancio subito la chiamata
                    //al listener che sintonizza la tavola dati sull'id di anagrafica passato nell'init
                    if (forexAccount != null && forexInstrumentId != null) {
                        forexListener.initPortfoglio();
                    }
                    
                    // Subscribing after initPortfoglio is scheduled means price and portfolio
                    // updates are filtered against the instrument and account just set.
                    subscribe();
                    updateAnagLabel();
                    
                } catch (InterruptedException e) { LoggingService.getDefaultLogger().logError(this, e);
                } catch (ExecutionException e) { LoggingService.getDefaultLogger().logError(this, e);
                }
            }
        };
        worker.executeEhanced();
    }
    
    
    public String getForexInstrumentId() {
        return forexInstrumentId;
    }
    
    
    /**
     * Width comes from the preferred size, while height is fixed at 300.
     */
    public Dimension getDimension() {
        return new Dimension(getPreferredSize().width,300);
    }
    
    
    /**
     * Scircrive il portafoglio da aggiornamenti ed
     * elimina l'eventuale subcribe del dato
     */
    public void onClose(){
        
        //unnsubcribe
        if (forexInstrumentId != null){
            unsubscribeAll(forexInstrumentId);
        }
        
    }
    
    
    /**
     * Ritorna il titolo associato al pannello
     */
    public String getTitle(){
        
        // The same key used for the graphics entry in the constructor.
        return "ForexOrderEntry";
        
    }
    
    
    /**
     * Ritorna il parametro stringa associato al pannello
     */
    public String getParameters(){
        
        // Null when no instrument is associated.
        return forexInstrumentId;
        
    }
    
    
    public String getHelpName(){
        
        return null;
        
    }
    
    
    /**
     * Trova lo strumento descritto da instrumentId e setta il pannello per una nuova richiesta
     * Se è diverso da quello precente
     */
    public void addItem(final String instrumentId){
        
        InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object>(){
            String instId;
            protected DataI doInBackground() throws Exception  {
                DataI anag = null;
                // Only ids starting with '$' are loaded. The '$' and anything from the first '|'
                // are removed before the lookup, so "$ABC|X" is looked up as "ABC". Any other
                // input returns null and doAfter leaves the panel unchanged.
                if (instrumentId != null && !instrumentId.equals(forexInstrumentId) && instrumentId.charAt(0) == '$') {
                    instId = instrumentId;
                    for (int i = 0; i < instrumentId.length(); i++) {
                        if (instrumentId.charAt(i) == '|') {
                            instId = instrumentId.substring(0, i);
                            break;
                        }
                    }
                    instId = instId.substring(1);
                    anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instId);
                    return anag;
                } else {
                    return anag;
                }
                
            }
            protected void doAfter(){
                DataI anag;
                try {
                    anag = get();
                    if (anag != null) {
                        // The old instrument's subscriptions are dropped before the fields switch,
                        // because unsubscribeAll is given the previous id.
                        unsubscribeAll(forexInstrumentId);
                        forexAnag = anag;
                        forexInstrumentId = instId;
                        // The decimal format follows the new instrument's tick before any price is
                        // shown.
                        decimalFormat = findDecimalFormat(forexAnag);
                        
                        // The labels go back to their placeholders so values from the previous
                        // instrument are not left visible.
                        clean();
                        //mi cerco tutti gli account forex dell'utente se mai non lo avessi
                        if (forexAccountsIds == null) {
                            forexAccountsIds = application.getUserManager().getForexAccounts();
                            if (forexAccountsIds != null && forexAccountsIds.length > 0) {
                                forexAccount = forexAccountsIds[0];
                            }
                        }
                        
                        //controllo se è presente un account e lancio subito la chiamata
                        //al listener che sintonizza la tavola dati sull'id di anagrafica passato nell'init
                        if (forexAccount != null && forexInstrumentId != null) {
                            forexListener.initPortfoglio();
                        }
                        
                        subscribe();
                        updateAnagLabel();
                    }
                } catch (InterruptedException e) { LoggingService.getDefaultLogger().logError(this, e);
                } catch (ExecutionException e) { LoggingService.getDefaultLogger().logError(this, e);
                }
            }
        };
        worker.executeEhanced(ownerFrame);
    }
    
    
    /**
     * Esegue l'unsubscribe
     */
    public void unsubscribeAll(final String instrumentId){
        if (instrumentId != null){
            // A null id does nothing. Otherwise the same forexListener is removed from the
            // portfolio and from the forex subscription of the given id, on a new thread.
            Runnable unsubscribeRun = new Runnable(){
                public void run(){
                    //unsubscribe al portafoglio
                    application.getForexOrderEntryManager().removePortfolioListener(forexListener);
                    //unsubscribe all'anagrafica
                    application.getForexAnagManager().unsubscribeForex(instrumentId, forexListener);
                }
            };
            unsubscribeThread = new Thread(unsubscribeRun);
            unsubscribeThread.start();
        }
    }
    
    
    /**
     * Esegue il subscribe
     */
    public void subscribe(){
        // forexInstrumentId is read when the thread runs, not when subscribe is called.
        final Thread pendingUnsubscribe = unsubscribeThread;
        Runnable subscribeRun = new Runnable(){
            public void run(){
                //attendo la fine dell'eventuale unsubscribe precedente
                if (pendingUnsubscribe != null) {
                    try {
                        pendingUnsubscribe.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                //subscribe al portafoglio
                application.getForexOrderEntryManager().subscribePortfoglio(forexListener);
                //subscribe all'anagrafica
                application.getForexAnagManager().subscribeForex(new String[]{forexInstrumentId}, forexListener);
            }
        };
        // The subscription calls run on a new thread, so this method returns before they finish.
        new Thread(subscribeRun).start();
    }
    
    
    /**
     * Aggiorna i colori col tema corrente
     *
     * @return boolean update superato ?
     */
    public boolean reloadGraphics(){
        
        // bookContBg is not reloaded here, so the box background keeps its current value. Only the
        // foreground and header colours follow the theme.
        bookTableGraphics = (BookTableGraphic) application.getFontsColors().getTableGraphic("ForexOrderEntry");
        bookContFg = bookTableGraphics.getCFG();
        
        askHeaderBg = bookTableGraphics.getAskBG();
        askHeaderFg = bookTableGraphics.getAskFG();
        bidHeaderBg = bookTableGraphics.getBidBG();
        bidHeaderFg = bookTableGraphics.getBidFG();
        
        // Panels in a monitor window with no instrument keep the disabled grey. Everything else
        // gets the theme colours, including the header foregrounds, which activateColors does not
        // set.
        if (ownerFrame instanceof ForexOrderEntryWindow || forexInstrumentId != null ) {
            bidLabel.setBackground(bidHeaderBg);
            bidLabel.setForeground(bidHeaderFg);
            bidQtyLabel.setBackground(bidHeaderBg);
            bidQtyLabel.setForeground(bidHeaderFg);
            askLabel.setBackground(askHeaderBg);
            askLabel.setForeground(askHeaderFg);
            askQtyLabel.setBackground(askHeaderBg);
            askQtyLabel.setForeground(askHeaderFg);
            
            
            bidPriceLabel.setForeground(bookContFg);
            askPriceLabel.setForeground(bookContFg);
            bidDecimalLabel.setForeground(bookContFg);
            askDecimalLabel.setForeground(bookContFg);
            bidLastDecLabel.setForeground(bookContFg);
            askLastDecLabel.setForeground(bookContFg);
            
            bidPanel.setBackground(bookContBg);
            askPanel.setBackground(bookContBg);
        }
        
        // Always reports success.
        return true;
    }
    
    
    /**
     * Aggiorna il tabellare data relativo ad una tavola
     * mantiene grafica e configurazioni colonne
     */
    public void reloadTableFormat(){
        
        //rimuove anche il portfolio listener
        application.getForexOrderEntryManager().removePortfolioListener(forexListener);
        
        // The upper panel is emptied and rebuilt with the same label and the newly created table.
        upperPanel.removeAll();
        upperPanel.add(BorderLayout.NORTH,upperLabel);
        upperPanel.add(BorderLayout.CENTER, createStockPFTable(true));
        if (forexInstrumentId != null)
            application.getForexOrderEntryManager().subscribePortfoglio(forexListener);

        // Column widths are recomputed for the new table from its first row.
        dimensionaColonne();
    }


    
    
    /**
     * Data l'anagrafica torna il Decimal format corretto
     * inizializzato dal Application
     *
     * @return Decimal format
     */
    public DecimalFormat findDecimalFormat(DataI forexAnag){
        
        DecimalFormat df = null;
        
        if (forexAnag != null){
            Number tick = (Number)forexAnag.getFieldValue(4);
            if (tick != null){
                //ritorna una stringa di 5 decimali con la sep
                String strTick = application.getDecimal5digitFormat().format(tick.doubleValue());
                // The separator is taken from the same format that produced strTick, so indexOf
                // looks for the character the format actually wrote.
                char sep = application.getDecimal5digitFormat().getDecimalFormatSymbols().getDecimalSeparator();
                int index = strTick.indexOf(sep);
                
                // The difference between the length and the separator index counts the separator
                // plus the decimals. If the tick formats as "0.001", the difference is 4 (three
                // decimals) and the 4-digit format is chosen. "0.0001" gives 5 or more and selects
                // the 5-digit format. "0.01", or a string with no separator, falls to the 3-digit
                // format.
                if (index >= 0 && ((strTick.length() - index) > 3)){
                    //se ho 4 dec
                    if ((strTick.length() - index) == 4){
                        df = application.getDecimalMin4digitFormat();
                    } else if ((strTick.length() - index) >= 5){
                        df = application.getDecimalMin5digitFormat();
                    }
                } else {
                    df = application.getDecimalMin3digitFormat();
                }
            }
        }
        
        // With no anagrafica, or no value in field 4, the 5-digit format is used, the same default
        // the constructor sets.
        return (df != null) ? df : application.getDecimalMin5digitFormat();
    }
    
    
    /**
     * Setta l'highlighter della table e lo disattiva o meno a seconda dei casi.
     *
     * @param flag indica se deve essere attivo
     * @param mono indica se è monocromatico
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        
        // HighLighter:
        // cooperative management (table's highlighter and table's controller)
        if (forexPFDataChangeHighlighter != null) { forexPFDataChangeHighlighter.stop(); forexPFDataChangeHighlighter.removeAslistner(); }
        forexPFDataChangeHighlighter = new TableDataChangeHighlighter(ownerFrame, tForexPF, tForexPFTableFormat.getMonitoredColums());
        // This replaces the highlighter field with a new instance and does not start it.
        // createStockPFTable starts the current instance on a format reload.
        forexPFDataChangeHighlighter.setEnabled(flag);
        forexPFDataChangeHighlighter.setMonocromatic(mono);
        forexPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()),  new Color(application.getUserSetup().getBiColor2()));
    }
    
    
    /**
     * Reimposta il codice di riferimento dell'account a cui associare il panel
     * Alla modifica dell'account verranno ricaricati di nuovo i dati del portafoglio
     *
     * @param account l'account di riferimento
     */
    public void setForexAccount(String account) {
        // The account changes only when one was already selected and the new one differs. A null
        // argument, or a panel with no account yet, is ignored.
        if ( (account != null) && (forexAccount != null) && !forexAccount.equals(account)) {
            forexAccount = account;
            forexListener.initPortfoglio();
        }
    }
    
    
    public class ForexOrderEntryUpdateListener implements UpdateListener {
        
        private DataTranscriber forexToForexPFTR;
        boolean dimColflag = false;
        
        
        public ForexOrderEntryUpdateListener(DataTranscriber forexToForexPF){
            
            forexToForexPFTR = forexToForexPF;
            
        }
        
        
        public boolean update(TableDataI data){
            
            // A null table resets the data source to a fresh UpdatableTableData. A non-null table
            // is applied row by row through the single-row update.
            if (data == null) {
                forexPFInfoData = new UpdatableTableData(22,new ArrayData[21]);
                tForexPFDataSource.setData(forexPFInfoData);
            } else {
                for (int i = 0; data != null && i < data.getRowCount(); i++) {
                    update(data.getRowData(i),-1);
                }
            }
            
            return true;
        }
        
        
        public void insertRow(DataI data){ }
        
        
        public boolean isValidListener(){
            
            return true;
        }
        
        
        public int update(DataI dataUpdate, int keyIndex){
            // Format 21 is a price update. It is transcribed into a fresh 21-field format-22 row
            // and pushed into the table with 6 as the key index. The quantity and price labels are
            // then refreshed from the original update.
            if (dataUpdate != null && dataUpdate.getDataFormatId() == 21){
                ArrayData forexPFData = new ArrayData(22,new Object[21]);
                //trascrivo dal forexprices sul portafoglio
                forexToForexPFTR.trascribeData(dataUpdate,forexPFData);
                tForexPFDataSource.update(forexPFData, 6);
                //Aggiorno la label sopra la bid side e lask side, presi dal forexprices
                updateLabels(dataUpdate);
                // Columns are sized from the first price update only. Later updates keep those
                // widths, and reloadTableFormat resizes them again.
                if (!dimColflag){
                    dimensionaColonne();
                    dimColflag = true;
                }
            } else if (dataUpdate != null && dataUpdate.getDataFormatId() == 22) {
                //filtro i dati che non sono relativi al mio titolo
                String instrument = (String)dataUpdate.getFieldValue(6);
                String pfAccont = (String)dataUpdate.getFieldValue(1);
                String account = getAccount();
                if (instrument != null && pfAccont != null && instrument.equals(forexInstrumentId) && pfAccont.equals(account)) {
                    int row = tForexPFDataSource.update(dataUpdate, 0);
                    // A negative row means the data source had no matching row, so the whole
                    // portfolio for the account is reloaded.
                    if (row < 0) {
                        initPortfoglio();
                    }
                }
            }
            // The return value is always 0.
            return 0;
        }
        
        
        public void notifyChange(){ }
        
        
        /**
         * Carica il portafoglio dell'account selezionato e imposta
         * nella tavola la riga relativa allo strumento
         */
        public void initPortfoglio() {
            InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>(){
                String account = null;
                
                protected TableDataI doInBackground() throws Exception  {
                    TableDataI portafoglioData = null;
                    account = getAccount();
                    if (account != null) {
                        portafoglioData = getAllPortafoglioData();
                    }
                    return portafoglioData;
                }
                protected void doAfter(){
                    // The account is read in doInBackground. If none is selected, the table is
                    // left as it is.
                    if (account != null){
                        try {
                            TableDataI portafoglioData = get();
                            DataI rowData = null;
                            boolean found = false;
                            // The loop stops at the first row matching both the instrument (field
                            // 6) and the account (field 1). That row becomes the only row of the
                            // table.
                            for (int i = 0; portafoglioData != null && !found && i < portafoglioData.getRowCount(); i++) {
                                rowData = portafoglioData.getRowData(i);
                                //filtro i dati che non sono relativi al mio titolo
                                String instrument = (String)rowData.getFieldValue(6);
                                String pfAccont = (String)rowData.getFieldValue(1);
                                if (instrument != null && pfAccont != null && instrument.equals(forexInstrumentId) && pfAccont.equals(account)) {
                                    found = true;
                                    tForexPFDataSource.setData(new UpdatableTableData(22,new ArrayData[]{(ArrayData)rowData}));
                                }
                            }
                            // With no matching position, the table gets one empty row carrying
                            // only the instrument id in field 6.
                            if (!found) {
                                ArrayData forexPFData = new ArrayData(22,new Object[21]);
                                forexPFData.setFieldValue(6,forexInstrumentId);
                                tForexPFDataSource.setData(new UpdatableTableData(22,new ArrayData[]{forexPFData}));
                            }
                        } catch (InterruptedException e) { LoggingService.getDefaultLogger().logError(this, e);
                        } catch (ExecutionException e) { LoggingService.getDefaultLogger().logError(this, e);
                        }
                    }
                }
            };
            worker.executeEhanced();
        }
        
        
        public String getAccount(){
            return forexAccount;
        }
        
        
        public TableDataI getAllPortafoglioData(){
            ArrayData[] data = application.getForexOrderEntryManager().getPortafoglioComposition(getAccount());
            // A null composition is replaced by one empty 21-field row, so callers always get a
            // table with at least one row.
            data = (data != null) ? data : new ArrayData[]{new ArrayData(22, new Object[21])};
            return new UpdatableTableData(22, data);
        }
        
    }
    
    
    /**
     * Colora il bordo con il colore di sottolineatura passato come parametro
     */
    public void linkWindow(Color c){
        
        // The coloured top border is 2 pixels. undoLinkWindow keeps a 2-pixel empty border, so
        // toggling does not change the panel height.
        mainExternalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
        
    }
    
    
    /**
     * Elimina dal bordo il colore di sottolineatura
     */
    public void undoLinkWindow(){
        
        // This keeps the same 2-pixel top inset as linkWindow.
        mainExternalPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        
    }
    
    
    /**
     * Ritorna la finestra owner del pannello
     */
    public InternalWindow getOwnerFrame(){
        
        return ownerFrame;
        
    }
    
    
    /**
     * Riporta le label di quantità e prezzo ai valori iniziali
     */
    private void clean(){
        
        // These are the same placeholder texts the labels start with. The price texts are read
        // again from the resources instead of from the cached fields.
        bidQtyLabel.setText("--- ");
        askQtyLabel.setText(" ---");
        bidPriceLabel.setText(application.getResourceString("DC_bidPrice1"));
        bidDecimalLabel.setText("00");
        bidLastDecLabel.setText("0");
        askPriceLabel.setText(application.getResourceString("DC_askPrice1"));
        askDecimalLabel.setText("00");
        askLastDecLabel.setText("0");
        
    }
    
    
    
    /**
     * Dimensiona le colonne della tavola in base al testo della prima riga
     */
    private void dimensionaColonne(){
        // The cell renderer is assumed to return a JLabel, and row 0 must exist.
        FontMetrics fmetrics = getFontMetrics(tForexPF.getFont());
        int numColumn = tForexPF.getColumnCount();
        int[] sizes = new int[numColumn];
        
        for (int i = 0; i < numColumn; i++){
            
            JLabel l = (JLabel)tForexPF.getCellRenderer(0,i).getTableCellRendererComponent(
            tForexPF,tForexPF.getValueAt(0,i),false,false,0,i);
            
            String stringa = l.getText();
            
            //se la larghezza è maggiore tronco ad uno standard side
            int size = fmetrics.stringWidth(stringa);
            // The preferred width is the text width with no padding, capped at 65 pixels. Text
            // measuring 80 pixels gets 65.
            tForexPF.getColumnModel().getColumn(i).setPreferredWidth((size > 65) ? 65 : size);
            
        }
    }
    
    
    /**
     * Ricarica ed applica gli oggetti grafici (colori e bordi)
     */
    public void reloadLayout(){
        super.reloadLayout();
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        setBackground(bgColor);
        mainExternalPanel.setBackground(bgColor);
        
        upperPanel.setBackground(bgColor);
        upperLabel.setBackground(bgColor);
        
        tForexPF.setBackground(bgColor);
        tForexPF.setForeground(fgColor);
        // A monitor window with no instrument keeps the grey header text set by disactivateColors.
        if (forexInstrumentId == null && (ownerFrame instanceof ForexOrderEntryMonitorWindow))
            upperLabel.setForeground(gray);
        else
            upperLabel.setForeground(fgColor);
        
        tForexPF.setGridColor(bgColor);
        tForexPF.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, bgColor));
        
        qtyPanel.setBackground(bgColor);
        bidQtyLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(bgColor, 90)));
        askLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(bgColor, 90)));
        
        bidPanel.setBorder(BorderFactory.createMatteBorder(1,1,1,1,GraphicUtil.getDarkColor(bgColor, 90)));
        askPanel.setBorder(BorderFactory.createMatteBorder(1,0,1,1,GraphicUtil.getDarkColor(bgColor, 90)));
        
        bidPanel.setBackground(bookContBg);
        askPanel.setBackground(bookContBg);
        qtyPanel.setBackground(bgColor);
        
        // This runs after the boxes were set to bookContBg, so in non-monitor windows the fixed
        // colour wins over whatever bookContBg held.
        if (!(ownerFrame instanceof ForexOrderEntryMonitorWindow)) {
                 bookContBg = new Color(0xFF, 0xE1, 0x87);
                 bidPanel.setBackground(bookContBg);
                 askPanel.setBackground(bookContBg);
        }
        
        // The borders replaced above can change component insets, so the panel is laid out again.
        this.invalidate();
        this.validate();
    }
    
    
}

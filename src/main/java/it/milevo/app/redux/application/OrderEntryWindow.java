package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.application.manager.PerfomanceManager;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.SwingWorker;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

     /**
      * This opens the font and color chooser for one book template. The window key includes the
      * template name, and the chooser receives the window's current book graphic at the moment of
      * the click.
      */
     public class ConfBookAction extends ActionTemplate {
        String bookTemplateName = "default_book";

        public ConfBookAction(String actionName, String bookTemplateName, Application appl) {
            super(actionName, appl);
            this.bookTemplateName = bookTemplateName;
        }

        public void actionPerformed(ActionEvent e) {
            DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("Fonts Colors Book", application, FontsColorsBookChooserWindow.class,
                    new Class[]{Application.class, BookTableGraphic.class, FontsColorsContractChooserWindow.class, String.class},
                    "Book" + bookTemplateName);
            // The argument order must match the class array above; the contract-chooser argument
            // is always null here.
            a.setConstructorParameters(new Object[]{application, OrderEntryWindow.this.tableGraphicsBook, null, bookTemplateName});
            a.setPoint(new Point(0, 0));
            a.actionPerformed(e);
        }

        /**
         * The new name takes effect on the next click; no window is opened or refreshed here.
         */
        public void setBookTemplateName(String bookTemplateName) {
            this.bookTemplateName = bookTemplateName;
        }
    }
     /**
      * These are the two values of status: 0 for reduced and 1 for expanded.
      */
     public static final int EXPAND_STATUS = 1;
    public static final int REDUX_STATUS = 0;
    public final String EMPTY_ITEM    = "none";
    public final String EMPTY_FIELD   = "--";
    protected final String QUOTE_REQUEST_VALUE="Qr";
    protected final String OPTIONS_VALUE="Op";
    protected final String COVER_WARRANTS_VALUE="Cw";
    public static final String NO_NOTE="none";
    public static final int HK_TOOLBAR_HEIGHT=20;
    private Dimension reduxDimension;
    private Dimension expandedDimension;
    protected DecimalFormat decimal2digitFormat,decimal4digitFormat;
    protected DateFormat dateFormat,timeFormat;
    protected Date today = new Date(System.currentTimeMillis());
    /**
     * This is exactly 86,400,000 ms after the construction time, computed once and never updated.
     */
    protected Date tomorrow = new Date(today.getTime() + (1000L * 60L * 60L  * 24L));
    private int status = 0;
    private String[] columnsPosition=null;
    private int[] columnsSizes=null;
    private int rowsNum=5;
    protected Color red=Color.decode("0xA30000");
    protected Color green=Color.decode("0x1EAA00");
    protected Color redBg,greenBg;
    protected Color pexOrdColorFg=Color.decode("0xea7b0e");
    protected Color pexOrdColorBg=Color.decode("0xfda752");
    protected Color grayBtnColor=Color.decode("0x969696");

    protected TableGraphics tableGraphicsCtr;
    protected BookTableGraphic tableGraphicsBook,defaultTableGraphicsBook;

    protected Color bgColor;
    protected Color gridColor;
    protected Color gridColorUp;
    protected Color deselTabColor;
    protected Color fgColor;
    protected Color menuColor;
    protected Color popupBgColor;
    protected Font df;

    protected Color darkBg;

    protected Color bookBGColor;
    protected Color bookFGColor;
    protected Color bidBGColor;
    protected Color bidFGColor;
    protected Color askBGColor;
    protected Color askFGColor;
    protected Color[] rowColors;
    protected Font ctrContentFont;
    protected Font bookContentFont;
    protected Font bidFont;
    protected Font askFont;
    protected boolean colorFlag;
    protected ExternalContract timesAndSalesPanel;
    protected JLabel phaseLabel;
    protected JTable tUpperInfo;
    protected Table tUpperBook;
    protected Table tBook;
    protected JTable tLateral;
    protected Object[][] lateralUpperData;
    protected JMenu settingsMenu,settingsMenu2;
    protected JPanel sPanel;
    protected JPanel southNotePanel;
    protected JPanel sPanelWrapper;
    protected JButton openNoteWindowB;
    protected JLabel noteL;
    protected QuantityHeavyComponent quantityHeavyComponent;
    protected TableDataSource tUpperBookDataSource;
    protected TableDataSource tBookDataSource;
    protected TableFormat tUpperBookTableformat;
    protected TableFormat  tBookTableFormat;
    protected JSplitPane splitPane;
    protected JPanel upToolbar;
    protected JComponent selectedTab;
    protected String selectedTabName;
    protected String book20TabName;
    protected String orderBookTabName;
    protected int updateType=1;
    protected JCheckBox condizCheck;


    protected TableDataI emptyBook;
    protected TableDataI bookData;
    protected TableDataI stockInfoData;
    protected UpdatableTableData ordersData;
    protected UpdatableTableData portafoglioData;
    protected StockTrading stockTrading;
    protected String stockInstrumentId;
    protected String stockSymbol;

    protected JTextField visQtyFieldRender;

    protected NumberField priceField;
    protected SpinNumberField snfPrice;
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected DateField validityField;

    protected NumberField conditionField;
    protected SpinNumberField snfCondition;

    protected RoundTextField symbolField;


    protected ListTooltip listTooltip;
    protected ClientLuceneSearcher searcher;

    protected NumberField takeField,stopField;
    protected SpinNumberField snfTake,snfStop;
    protected JComboBox priceCombo;
    protected JPanel priceComboPanel;
    protected JComboBox quantityCombo;
    protected JPanel quantityComboPanel;
    protected JComboBox validityCombo;
    protected JPanel validityComboPanel;
    protected JComboBox conditionalCombo;
    protected JComboBox tahCombo;
    protected JPanel conditionalComboPanel;

    protected JPanel expandPanel;
    protected AccountI accountI;
    protected String[] accountsId;
    protected String[] dossierType;
    protected String lastSelectedAccount;
    protected JLabel empty;
    protected JPanel close;
    protected ActionListener visualizedQtyActionListener;
    protected JButton buyButton,sellButton,btnCloseLdp,btnCloseEoc,btnDeleteOrders,btnCond,searchButton,btnGirTit;
    protected DynamicTickDecoder priceTickDecoder;
    protected JLabel simbolo,quantita,prezzo,validita,condizione,dispoLabel;
    protected JButton expButton;

    protected JPanel mainPanel;
    protected JPanel centralPanel,mainExternalPanel,saerchCondPanel,bookPanel,lateralPanel,lateralInfoPanel,upperInfoPanel,
            orderEntryPanel,contractPanel,reductPanel,southPanel;

    protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected TableDataChangeHighlighter upperBookDataChangeHighlighter;
    protected UpdateListener frameListener;

    protected BookTableCellRenderer bidAskRender;
    protected CustomTableCellRenderer upperBookRender;
    protected OrderUpdateListners orderListners;
    protected PortafoglioUpdateListner portafoglioListner;
    protected OeBookUpdateListener bookUpdateListener;
    protected Hashtable<Double,Vector<Number>> priceToMktOrder;
    protected JPopupMenu bookPopup,stockPopup;
    protected MouseListener bookPopupListener,stockPopupListener,tabSelectionListener;
    protected ActionTemplate insertOrder, deleteOrders,modifyOrder,deleteAllOrders;
    protected DetachInternalWindowAction contractAction;
    protected ActionTemplate closeAction, allTicksAction;
    protected DetachInternalWindowAction detachDispoTitoloWindow,detachGiroTitoliWindow, detachAllTickAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected ActionTemplate searchAction;
    protected CheckDetachInternalWindowAction iwChartAction, itChartAction, itTradingChartAction;
    protected CheckDetachInternalWindowAction verticalMatrixAction;
    protected CheckDetachInternalWindowAction bookToBookAction;
    protected CheckDetachInternalWindowAction bookToAllLevelBookAction;
    protected CheckDetachInternalWindowAction orderBookAction;
    protected DetachInternalWindowAction bookToLiveOrders;
    protected ActionTemplate showToolbarAction;
    protected ActionListener priceActionListener,validityActionListener,accountActionListener,conditionActionListener;
    protected ConfBookAction confBookAction;
    protected ConfContractAction confContractAction;
    protected String hideToolbarStr;
    protected String showToolbarStr;
    protected SpinButton scrollButton;
    /**
     * These start at -1, which no row or column index can take.
     */
    protected int lastSelCol=-1;
    protected int lastSelRow=-1;
    protected boolean enableHeavyQuantity=true;
    protected boolean enableHeavyQuantityRelative=true;
    protected boolean liveOrdersFlag=false;
    protected boolean pexOrdersFlag=false;
    protected Number pfQuantity=null;
    private SwingWorker addItemSW;
    private SwingWorker refreshSW;
    private LastRequestConsumer consumer;
    private Thread consumerThread;
    private Runnable refreshRunnable;
    private Runnable comboRunnable;
    private Runnable addItemRunnable;
    protected JPanel hotKeysToolbar;
    protected JPanel toolbarPanel;
    protected boolean isToolbarOn=false;
    protected String bookTemplateName="default_book";
    protected String setupStr;
    protected RoundComboBox noteCombo;

    protected boolean isIstitutional=false;

    protected JPanel southBuyPanel;
    protected JPanel southSellPanel;
    protected JPanel reductSellPanel;


    protected JPanel reductBuyPanel;
    protected JPanel panel2;
    protected AbstractAction switchSpaceListener;
    protected HotKeyExternalPanel hotKeyExternalPanel;
    protected PerfomanceManager perfomanceManager;
    protected String prodotto;
    protected String flagDerivato;

    protected JRadioButtonMenuItem menuRadioItem1,menuRadioItem2,menuRadioItem3,stockMenuRadioItem1,stockMenuRadioItem2,stockMenuRadioItem3;
    /**
     * This opens a reduced window with no instrument, the default row count, no hotkeys toolbar
     * and no saved layout, account or template.
     */
    public OrderEntryWindow(Application application) {
        this(application, null,null,REDUX_STATUS,false,null,null,null,null,null);
    }
    private JInternalFrame JInternalFrameOrderEntry=null;
    public static final int ONLY_PRICE=0;
    public static final int PRICE_AND_VOL=1;
    public static final int PRICE_AND_SUM=2;
    private KidUtility kidUtility = null;

    //constructor

      @SuppressWarnings({"ThisEscapedInObjectConstruction"})
    public OrderEntryWindow(Application application,String instrumentId,Integer rowsNum,int status,boolean showToolbar,String lastSelectedAccount,
                                 Number eoeQty,String[] columnsPosition,int[] columnsSizes,String bookTemplateName) { 
		// The instance key is built by string concatenation, so a null instrumentId becomes the
		// text "null", e.g. "null|0" for a reduced window with no instrument.
		super(application,"OrderEntry",""+instrumentId+"|"+status,"OrderEntry",true,true,false,true);

        bgColor=application.getBackgroundColor();
        gridColor=application.getGridBookColor();
        gridColorUp=application.getGridBookColorUp();
        deselTabColor=application.getDeselTabColor();
        fgColor=application.getForegroundColor();
        menuColor=application.getConfForegroundColor();
        popupBgColor=application.getConfBackgroundColor();
        df=application.getDefaultFont();

        redBg=Color.decode("0xff7d7d");
        greenBg=Color.decode("0x8cff8c");
                // A null rowsNum keeps the default of 5 rows.
                if (rowsNum!=null)
            this.rowsNum = rowsNum;
        this.columnsPosition=columnsPosition;
        this.columnsSizes=columnsSizes;
        JInternalFrameOrderEntry=this;

        if(bookTemplateName!=null)
            this.bookTemplateName=bookTemplateName;

        // Only a non-default name is looked up. The template is used only when it holds exactly
        // two entries: index 0 is the book graphic and index 1 is the contract graphic.
        if(!this.bookTemplateName.equals("default_book")){
            TableGraphics[] graphicsBooks = application.getFontsColors().getBookTemplate(this.bookTemplateName);
            if(graphicsBooks!=null && graphicsBooks.length == 2){
                this.tableGraphicsBook = (BookTableGraphic)graphicsBooks[0];
                this.tableGraphicsCtr = graphicsBooks[1];
            }
        }
        // If either graphic is still missing, both are replaced by the shared "Book" and
        // "Contract" graphics. The name is reset to default_book so it matches the graphics
        // actually in use.
        if(tableGraphicsBook==null || tableGraphicsCtr==null){
            tableGraphicsBook=(BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
            tableGraphicsCtr=application.getFontsColors().getTableGraphic("Contract");
            this.bookTemplateName="default_book";
        }
        caricaKidButton() ;
        defaultTableGraphicsBook=(BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book");
        bookBGColor=tableGraphicsBook.getCBG();
        bookFGColor=tableGraphicsBook.getCFG();
        bidBGColor=tableGraphicsBook.getBidBG();
        bidFGColor=tableGraphicsBook.getBidFG();
        askBGColor=tableGraphicsBook.getAskBG();
        askFGColor=tableGraphicsBook.getAskFG();
        ctrContentFont=tableGraphicsCtr.getCFont();
        bookContentFont=tableGraphicsBook.getCFont();
        bidFont=tableGraphicsBook.getBidFont();
        askFont=tableGraphicsBook.getAskFont();
        colorFlag=tableGraphicsBook.getColorFlag();
        rowColors=tableGraphicsBook.getRowColors();
        enableHeavyQuantity=tableGraphicsBook.getHeavyQuantity();
        enableHeavyQuantityRelative=tableGraphicsBook.getHeavyQuantityRelative();
        hideToolbarStr=application.getResourceString("HIDE_HOTKEYS_LABEL");
        showToolbarStr=application.getResourceString("SHOW_HOTKEYS_LABEL");
        liveOrdersFlag=tableGraphicsBook.getLiveOrdersFlag();
        pexOrdersFlag=tableGraphicsBook.getPexOrdersFlag();
        isToolbarOn=showToolbar;
        pfQuantity= eoeQty;
        // This field holds the account description, not the id that was passed in.
        this.lastSelectedAccount=application.getUserManager().getDescFromAccountId(lastSelectedAccount);
        decimal2digitFormat=application.getDecimal2digitFormat();
        decimal4digitFormat=application.getDecimal4digitFormat();

        dateFormat=application.getDateFormat();
        timeFormat=application.getLongTimeFormat();
        
        String clientSubView=application.getClientSubView();
        // A null sub-view leaves the window non-institutional; only the three listed values set
        // the flag.
        isIstitutional=(clientSubView!=null && ( clientSubView.equals("IST") ||
                                                clientSubView.equals("MST") ||
                                                 clientSubView.equals("SLV")));
        
        // Everything called from here runs before the status assignment below, so it reads the
        // field's initial value of 0.
        initialization();
        createPopupMenus();

        // This is a single row with 73 slots. Field 0 receives the instrument id only if one is
        // known at this point; otherwise it stays null.
        stockInfoData=new UpdatableTableData(5,new ArrayData[]{new ArrayData(5,new Object[73])});
        if(stockInstrumentId!=null)
            ((UpdatableTableData)stockInfoData).getRowData(0).setFieldValue(0,stockInstrumentId);

        portafoglioListner = new PortafoglioUpdateListner();

        portafoglioData=(UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();

        // The status is assigned only after initialization and popup creation, which changes what
        // those steps see.
        this.status = status;

        bookUpdateListener=new OeBookUpdateListener();


        // The placeholder book has one row per configured level. Each row has ten values, with the
        // 1-based level at positions 1, 8 and 9; with 5 rows the levels are 1 to 5.
        ArrayData[]  emptyData=new ArrayData[this.rowsNum];

        for( int i=0; i < emptyData.length; i++){
            emptyData[i]=new ArrayData(3,new Object[]{null,new Long(i+1),null,null,null,null,null,null,new Long(i+1),new Long(i+1)});
        }
        emptyBook=new UpdatableTableData(3,emptyData);

        // The tables start on the placeholder book, so they show empty levels until real book data
        // replaces it.
        bookData=emptyBook;

        createButtons();
        createMainPanel();

       getContentPane().setBackground ( bgColor );
       // The toolbar is added only when at least one hotkey is visible. Otherwise the flag is
       // cleared so the stored state matches what is on screen.
       if(isToolbarOn){
           HotKeysInfos  hotkeysInfos = application.getHotKeysInfos();
           if ( hotkeysInfos.getVisibleCount()!=0){
               toolbarPanel = createHotKeysToolbar ( );
               getContentPane ( ).add ( "South" ,  toolbarPanel );
           } else {

                isToolbarOn=false;
           }

       }

        
        // A window that cannot be maximized is fixed at its preferred size. The split divider goes
        // at 58% of the preferred width, truncated; a width of 800 gives 464.
        if( !isMaximizable()){
            setSize(  getPreferredSize().width  , getPreferredSize().height);

            Double width=getPreferredSize().width*0.58;
            splitPane.setDividerLocation(width.intValue());
         }

       initDropTarget(this);
       createLateralMouseListener();

       createMouseListeners();
       // The search consumer needs listTooltip, so it must come after the panels are built. A new
       // thread is started for every window constructed.
       consumer = new LastRequestConsumer(new LuceneSearchWorker(application,listTooltip));
       consumerThread=new Thread(consumer);
       consumerThread.start();
       frameListener=new FrameListener();
       // The first refresh runs only after the listeners, the frame listener and the search
       // consumer exist.
       preRefresh(instrumentId);

      // Releasing the mouse anywhere except over the two book tables clears the book selection.
      addMouseListener(new MouseAdapter() {
          public void mouseReleased(MouseEvent e){
            Point p=e.getPoint();
             if (! (tBook.contains(p) || tUpperBook.contains(p) ) )
                    tBook.clearSelection();

          }
        });

        this.addComponentListener(new ComponentListener() {

            public void componentShown(ComponentEvent e) {

            }

            public void componentResized(ComponentEvent e) {

            }

            // Moving the frame repositions the search suggestion list, but only while it is
            // showing.
            public void componentMoved(ComponentEvent e) {
                if (listTooltip.isVisible()) {
                    listTooltip.updateToolTip(0, 0);
                }
            }

            public void componentHidden(ComponentEvent e) {

            }
        });
        // The shared key action has to exist before it is attached to the tables and to the
        // times-and-sales panel, which may be absent.
        createSwitchSpaceListener();
        addSwitchSpaceListener(tBook);
        addSwitchSpaceListener(tLateral);
        addSwitchSpaceListener(tUpperInfo);
        if(timesAndSalesPanel!=null ){
             timesAndSalesPanel.addKeyStroke(switchSpaceListener);
        }
        // This manager is fetched last, so nothing earlier in the constructor can use it.
        perfomanceManager = application.getPerfomanceManager ( );

    } // end costructor


     /**
      * The action is created lazily and reused, so repeated calls do not replace it.
      */
     public void createSwitchSpaceListener(){
        if(switchSpaceListener==null){
            switchSpaceListener=new AbstractAction("switchTabWithSpace") {
                public void actionPerformed(ActionEvent evt) {
                        // Tab switching applies only to the 20-row book; for any other row count
                        // the key does nothing.
                        if(rowsNum==20){
                            Component nextTab =null;
                            Component[] components=upToolbar.getComponents();
                            // Every toolbar child is cast to GradientTabLabel, so only tab labels
                            // may be added to upToolbar. The first unselected tab is taken.
                            for(int i=0;i<components.length;i++){
                                if(!((GradientTabLabel)components[i]).isSelected()){
                                    nextTab=components[i];
                                    break;
                                }
                            }
                            // With two tabs this toggles between them, since the unselected one is
                            // always picked.
                            if(nextTab!=null && nextTab!=selectedTab && nextTab instanceof GradientTabLabel){
                                ((GradientTabLabel)nextTab).setSelected(true);
                                nextTab.setForeground(fgColor);

                                 // The old tab is deselected and dimmed so only one tab appears
                                 // selected.
                                 if( selectedTab!=null){
                                    ((GradientTabLabel)selectedTab).setSelected(false);
                                    selectedTab.setForeground(deselTabColor);
                                }
                                selectedTab=(GradientTabLabel)nextTab;
                                selectedTabName=nextTab.getName();
                                // The border and book switch run after selectedTabName is updated,
                                // so both work on the new tab.
                                createRelativeBorder();
                                switchBook();
                            }
                          return;
                        }




                    }
            };
        }
    }
    
    
    
}

package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

/**
 * Configuration window for the IMI_PRO ForEx windows. It refers to the 
 * bean  *FontsColors* for fonts and colors, and to the table formats of the configured window.
 */
public class ForexConfigurationWindow extends JInternalFrame implements AbstractConfigurationWindow {

    protected Application application;

    protected String configName;

    protected JTabbedPane tabbedPane;

    protected ColumnsChooser columnsChooserPanel;

    protected TableGraphics tableGraphics;

    protected String windowId;

    protected String FONT_AND_COLOR_LABEL;

    protected String CHANGE_COLUMNS_LABEL;

    protected String ADD_REMOVE_LABEL;

    /**
     * Class constructor.
     * 
     * @param application the IMI_PRO application
     * @param configName the name of the configuration
     * @param windowId the id of the window to configure
     * @param frameName the name of the frame (unused)
     */
    public ForexConfigurationWindow(Application application, String configName, String windowId, String frameName) {
        super();

        this.application = application;
        this.configName = configName;
        this.windowId = windowId;

        // These labels are read from resources once, at construction, and used as the tab titles
        // below.
        this.FONT_AND_COLOR_LABEL =application.getResourceString("FONT_AND_COLOR_LABEL");
        this.CHANGE_COLUMNS_LABEL =application.getResourceString("CHANGE_COLUMNS_LABEL");
        this.ADD_REMOVE_LABEL = application.getResourceString("ADD_REMOVE_LABEL");

        Color background;

        background = application.getConfBackgroundColor();
        application.getDefaultFont();

        tabbedPane = new JTabbedPane();

        if (windowId.equals("PortafoglioForex")) {

            // Font and colors
            if(application.getFontsColors().getTableGraphic("ForexPortafoglio") == null){
            	// Registers the default graphic under the same key when the user's FontsColors has
            	// none, so that later lookups through getFontsColors() find an entry for this
            	// window.
            	this.tableGraphics = application.getDefaultFontsColors().getTableGraphic("ForexPortafoglio");
            	application.getFontsColors().addTableGraphic("ForexPortafoglio",tableGraphics);
            }
            else
            	this.tableGraphics = application.getFontsColors().getTableGraphic("ForexPortafoglio");

            tabbedPane.addTab(FONT_AND_COLOR_LABEL, new FontsColorsPFChooser(this, tableGraphics,"ForexPortafoglio", "PortafoglioForex"));

            // Columns
            tabbedPane.addTab(CHANGE_COLUMNS_LABEL, new ColumnsChooser(this, "PortafoglioForex", application.getTableFormat("PortafoglioForex"), application.getDataFormat("PortafoglioForex"),null));

            // Each window id sets its own resource-based title; the four branches share no title
            // key.
            setTitle(application.getResourceString("confForexPortafoglioLabel"));

        }

        else if (windowId.equals("Forex")) {

            // Font and colors
			if (application.getFontsColors().getTableGraphic("ForexWatchlist") == null){
				this.tableGraphics = application.getDefaultFontsColors().getTableGraphic("ForexWatchlist");
				application.getFontsColors().addTableGraphic("ForexWatchlist",tableGraphics);
			}else
				this.tableGraphics =application.getFontsColors().getTableGraphic("ForexWatchlist");
			
            // The window id "Forex" maps to the graphic and table format key "ForexWatchlist".
            // configureTableFormat relies on the same mapping.
            tabbedPane.addTab(FONT_AND_COLOR_LABEL, new FontsColorsChooser(this, tableGraphics,"Forex",null, "ForexWatchlist"));

            // Columns
            tabbedPane.addTab(CHANGE_COLUMNS_LABEL, new ColumnsChooser(this, "Forex", application.getTableFormat("ForexWatchlist"), application.getDataFormat("Forex"),null));

            // Add and remove
            tabbedPane.addTab(ADD_REMOVE_LABEL, new ForexWatchlistCreator(this));

            setTitle(application.getResourceString("confForexWatchlistLabel"));

        }
        
        else if (windowId.equals("OrderForex")) {
            
            // Font and colors
            if(application.getFontsColors().getTableGraphic("OrderForex") != null)
                this.tableGraphics = application.getFontsColors().getTableGraphic("OrderForex");
            else{
                this.tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderForex");
                application.getFontsColors().addTableGraphic("OrderForex",tableGraphics);
            }

            tabbedPane.addTab(FONT_AND_COLOR_LABEL, new FontsColorsOrderChooser(this, tableGraphics, "OrderForex","OrderForex"));
            
            // Columns
            tabbedPane.addTab(CHANGE_COLUMNS_LABEL, new ColumnsChooser(this, "OrderForex", application.getTableFormat("OrderForex"), application.getDataFormat("OrderForex"),null));
                        
            setTitle(application.getResourceString("confForexOrdersLabel"));

            
        } else if(windowId.equals("ForexOrderEntry")){
            
            // The order-entry window keeps its graphic in a local BookTableGraphic, so the
            // tableGraphics field stays null for this id.
            BookTableGraphic btg = null;
            
            // if not exist create
            if(application.getFontsColors().getTableGraphic("ForexOrderEntry") == null){
                // The entry under "ForexOrderEntry" must be a BookTableGraphic in both beans, or
                // this cast throws ClassCastException.
                btg = (BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("ForexOrderEntry");
                application.getFontsColors().addTableGraphic("ForexOrderEntry",btg);
            } else {
                btg = (BookTableGraphic)application.getFontsColors().getTableGraphic("ForexOrderEntry");
            }
            // FONT AND COLOR
            FontsColorForexOEChooser fcoec = new FontsColorForexOEChooser(this, btg, "ForexOrderEntry");
            // The columns tab below edits the "PortafoglioForexRow" format with the
            // "PortafoglioForex" data format. configureTableFormat uses the same key for this
            // window, so keep the two in step.
            tabbedPane.addTab(FONT_AND_COLOR_LABEL,fcoec);
            
            // COLUMN VISIBILITY
            tabbedPane.addTab(CHANGE_COLUMNS_LABEL, new ColumnsChooser(this, 
                                                                       "ForexOrderEntry", 
                                                                       application.getTableFormat("PortafoglioForexRow"),
                                                                       application.getDataFormat("PortafoglioForex"),
                                                                       null));
            
            setTitle(application.getResourceString("confForexOrderEntryLabel"));
            
        }
        
        // windowId must be one of the four ids above. Otherwise no tab is added, and selecting
        // index 0 on an empty JTabbedPane throws IndexOutOfBoundsException.
        tabbedPane.setSelectedIndex(0);
        getContentPane().add(tabbedPane);

        getContentPane().setBackground(background);
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(application.getImage("smallicon"));
        this.setName(configName);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        addInternalFrameListener(new InternalFrameAdapter(){
            public void internalFrameClosed(InternalFrameEvent e){
                // The frame is in the application's iconified list only while it is an icon, so it
                // is removed from that list before closing.
                if (ForexConfigurationWindow.this.isIcon()){
                    application.removeIconifiedWindow(ForexConfigurationWindow.this);
                }
                // Closing is delegated to the windows manager after the iconified-list cleanup
                // above.
                close();
            }
            public void internalFrameIconified(InternalFrameEvent e){
                application.addIconifiedWindow(ForexConfigurationWindow.this);
                // The iconified frame is hidden and tracked by the application instead of being
                // left on the desktop. Deiconifying reverses both steps.
                ForexConfigurationWindow.this.hide();
            }
            public void internalFrameDeiconified(InternalFrameEvent e){
                application.removeIconifiedWindow(ForexConfigurationWindow.this);
                ForexConfigurationWindow.this.show();
            }
        });

        // The background is applied to each tab after all tabs exist; a tab added later would not
        // get it.
        int tabcount = tabbedPane.getTabCount();
        for (int i = 0; i < tabcount; i++) {
            tabbedPane.setBackgroundAt(i,background);
        }
        setBorder(new RoundInternalFrameBorder(Color.white,1));
        
        // Alpha 0 makes the frame background fully transparent. The content pane keeps the
        // background set above.
        setBackground(new Color(0F,0F,0F,0F));
        // The last call wins, so the frame shows "forex_smallicon" rather than "smallicon".
        setFrameIcon(application.getImage("forex_smallicon"));

        pack();
        
        // Adds 10 pixels to the packed height only, for example 400x300 becomes 400x310.
        this.setSize(this.getSize().width, this.getSize().height + 10);
                
    }
    
    /**
     * Set the user interface.
     * 
     * @param ui the User Interface to be set.
     */
    public void setUI(InternalFrameUI ui) {
        // JInternalFrame's constructor calls this through updateUI, so it runs before this class's
        // fields are assigned and must not use them. Any UI the look and feel supplies is replaced
        // by a QtInternalFrameUI.
        if (ui instanceof QtInternalFrameUI)
            super.setUI(ui);
        else
            super.setUI(new QtInternalFrameUI(this));
    }    
    
    /**
     * Close method: lets the windows manager close this window.
     */
    public void close(){
        application.getWindowsManager().close(this);
    }
    
    /**
     * Returns the name of the configuration.
     * 
     * @return the name of the configuration.
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * Always false in our case.
     * 
     * @param configName name of the configuration.
     * 
     * @return false.
     */
    public boolean checkInitialization(String configName) {

        // Returns always false
        return false;
    }

    /**
     * Configures the table format of the given window, passing the application's current table format for it.
     *
     * @param windowId the name of the window whose table format is configured.
     * @param newTableFormat the new table format (not used).
     */
    public void configureTableFormat(String windowId, TableFormat newTableFormat) {

    	if (windowId.equals("PortafoglioForex")) {
            // newTableFormat is ignored. The application's current format for the mapped key is
            // re-applied, with null as the last argument.
            application.configureTableFormat("PortafoglioForex", "PortafoglioForex", application.getTableFormat("PortafoglioForex"),null);

        } else if (windowId.equals("Forex")) {
            application.configureTableFormat("Forex", "ForexWatchlist", application.getTableFormat("ForexWatchlist"),null);
            
        } else if (windowId.equals("OrderForex")) {
            application.configureTableFormat("OrderForex", "OrderForex", application.getTableFormat("OrderForex"),null);

        }else if(windowId.equals("ForexOrderEntry")){
            
        	application.configureTableFormat("ForexOrderEntry", "PortafoglioForexRow", application.getTableFormat("PortafoglioForexRow"),null);
        }
        
    }

    /**
     * Do nothing.
     */
    public void confirm(){}

    /**
     * Returns the <em>Application</em> object.
     * 
     * @return the <em>Application</em> object.
     */
    public Application getApplication(){
        return application;
    }

    
    /**
     * Returns the preview <em>InternalWindow</em>.
     * 
     * <p><b>This value is null in our case</b></p>
     * 
     * @return null.
     */
    public InternalWindow getPreview(){
        return null;
    }
    
    /**
     * Reloads the graphic of the <em>InternalWindow</em> windowName.
     * 
     * @param windowName the name of the <em>InternalWindow</em> to reload the GUI.
     * @param columnsGroup the name of the column group to reload the GUI.
     */
    public void reloadGraphic(String windowName, String columnsGroup){
        application.reloadGraphic(windowName,columnsGroup);
    }
    
    /**
     * 
     * This method gets the names of the possible QT colors.
     * 
     * <p><b>We have seven possible colors, so we have seven strings</b></p>
     * 
     * 
     * @return an array of seven strings naming the standard colors
     */
    public String[] getQTColors(){
        // Seven entries. The first is the literal "none", not a resource string, and the other six
        // are localized names.
        return new String[] {"none",
                             application.getResourceString("QTCLASSIC_COLOR_NAME"), 
                             application.getResourceString("CELESTE_COLOR_NAME"), 
                             application.getResourceString("GRAY_COLOR_NAME"),
                             application.getResourceString("ACQUAMARINA_COLOR_NAME"),
                             application.getResourceString("YELLOW_COLOR_NAME"), 
                             application.getResourceString("MINT_COLOR_NAME")}; 
    }
    
    /**
     * Sets all the table graphics in the <em>FontsColors</em> bean.
     * 
     * <p>Also passes the <em>TableGraphics</em> to the watchlists compositions
     * and reloads the graphic of the IMI_PRO</p>
     * 
     * @param tableGraphics the table graphics.
     * @param bookTableGraphic the book table graphic.
     * @param pfTableGraphic the portfolio table graphic.
     * @param datiMacroTableGraphic the macro data table graphic.
     */
    public void reloadAllGraphic(TableGraphics tableGraphics, BookTableGraphic bookTableGraphic, PFTableGraphic pfTableGraphic, DatiMacroTableGraphic datiMacroTableGraphic) {
    	FontsColors fc = application.getFontsColors();
    	// The bean is updated first, then the watchlist compositions, and the refresh runs last so
    	// that it sees both.
    	fc.setAllTableGraphics(tableGraphics,bookTableGraphic,pfTableGraphic,datiMacroTableGraphic);
        // aggiorno il WLComposition
    	application.getWatchlistsCompositions().setAllWLTableGraphics(tableGraphics);
        // refresh
       	application.reloadAllGraphic();
    }
    
    /**
     * Returns a copy of the order status colors.
     * 
     * @return a new Hashtable with copies of the order status keys and colors.
     */
    public Hashtable getOrderStatusColor() {
        FontsColors fc = application.getFontsColors();
        Hashtable originalHt = fc.getOrderStatusColor();
        Hashtable newHt = new Hashtable();
        Enumeration keys = originalHt.keys();
        while (keys.hasMoreElements()){
            String key = (String)keys.nextElement();
            // Values are rebuilt from getRGB() through Color(int), which drops alpha, so every
            // copied color is opaque. Keys must be Strings and values Colors, or the casts throw
            // ClassCastException.
            newHt.put(new String(key), new Color(((Color)originalHt.get(key)).getRGB()));
        }
        return newHt;
    	
    }
    
    /**
     * Does nothing.
     * 
     * @param orderStatusColor the order status colors.
     */
    public void setOrderStatusColor(Hashtable orderStatusColor) {
	}

}

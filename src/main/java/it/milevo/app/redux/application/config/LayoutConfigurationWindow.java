/*
 * Lets the user pick one of four named colour skins, preview it and apply it, either to one window
 * or to every table in the application. The constructor builds the title, then clones each table
 * graphic from FontsColors and swaps in the caller's own graphic for the target window. Each radio
 * click runs RadioBListener, which overwrites those copies with colours and fonts read from
 * graphic strings keyed by the radio's index. confirm either reloads one window or pushes every
 * copy to the application and writes it. When the flag is false it also saves the chosen index as
 * the user's layout.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.NewLayoutFrame;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LayoutConfigurationWindow extends InternalWindow
{
    // Costanti dei nomi Layout
    public static final String Layout_1 = "Black";
    public static final String Layout_2 = "Gold";
    public static final String Layout_3 = "Green";
    public static final String Layout_4 = "Blue";
    /**
     * Sized to match layoutNames; radio i gets action command "i", which is both the suffix of the
     * graphic-string keys and the value stored as the user's layout.
     */
    protected JRadioButton[] radio = new JRadioButton[4];
    protected String[] layoutNames;
    /**
     * Apply-to-all checkbox; it is editable only when the constructor flag is true, and its state
     * decides which branch confirm takes.
     */
    protected JCheckBox check;
    
    protected boolean checkIsEditable;
    protected ButtonGroup group;
    
    protected Color bgColor;
    protected Color fgColor;
    /**
     * windowName picks the title, the component name and which cloned graphic the caller's tg
     * replaces; with templateName it is also passed to reloadGraphic.
     */
    protected String windowName;
    protected String templateName;
    
    /**
     * These graphics are copies edited by RadioBListener; nothing reaches FontsColors until
     * confirm takes its apply-all branch.
     */
    protected FontsColors fc;
    protected TableGraphics tableGraphics;
    protected TableGraphics tGOptions;
    protected TableGraphics tGContract;
    protected BookTableGraphic bookTg;
    protected DatiMacroTableGraphic dmTg;
    protected TickerMmTableGraphic tMmTg;
    protected PFTableGraphic pfTg;
 
    
    protected RadioBListener listener;
    protected ActionTemplate closeAction;
    
    protected UserSetup userSetup;
    /**
     * Index string of the chosen layout, set from the user setup when the panel is built and again
     * on every radio selection; confirm saves it.
     */
    protected String version;
    /**
     * Replaced by a new frame on each preview click.
     */
    protected NewLayoutFrame preview;
    /**
     * Copy of the constructor flag: true means per-window mode (checkbox, no preview), false means
     * global mode (warnings, preview, layout saved).
     */
    protected boolean isCheck;

    /**
     * Auto-unboxing flag at the isCheck assignment throws NullPointerException if it is null, so
     * callers must pass a non-null Boolean.
     */
    public LayoutConfigurationWindow(Application application,TableGraphics tg,BookTableGraphic bTg,String wName,String tName,Boolean flag) {
        super(application, "LayoutConfiguration", "", application.getResourceString("setupLabel") + ": Skin", true, true, true, true);
        bgColor = application.getConfBackgroundColor();
        fgColor = application.getConfForegroundColor();
        isCheck=flag;
        userSetup=application.getUserSetup();
        
        windowName=wName;
        templateName=tName;
        
        // With a null windowName the title set by the super constructor stays, no component name
        // is set and tg and bTg are ignored.
        if(windowName!=null){
            // Costruisco il Titolo
        	if (windowName.equals("Order")) {
                    title=application.getResourceString("ordiniLabel");
            }else if (windowName.equals("Portafoglio")){
                    title=application.getResourceString("portafoglioLabel");
            }else if (windowName.equals("Watchlist")){
                    title="Watchlist "+templateName;
            }else if (windowName.equals("OptionsObserver")){
                    title=application.getResourceString("turboOptionLabel");
            }else if (windowName.equals("VerticalMatrix")){
                title="VerticalMatrix";
            }else if (windowName.equals("Ranking")){
                title=application.getResourceString("rankingLabel");
            }else if (windowName.equals("OrderEntryMonitor")){
                title=application.getResourceString("mostroLabel");
            }else if (windowName.equals("SimulatedPortfolio")){
                title=application.getResourceString("portafoglioSimLabel");
            }else if (windowName.equals("TimeAndSales")){
                title=application.getResourceString("timeAndsalesLabel");
            }else if (windowName.equals("OrderForex")){
            	title=application.getResourceString("forexOrderLabel");
            }else if (windowName.equals("PortafoglioForex")){
            	title=application.getResourceString("forexPorfolioLabel");
            }else if (windowName.equals("ForexOrderEntry")){
            	title=application.getResourceString("forexOrderEntryLabel");
            }else if (windowName.equals("Forex")){
            	title=application.getResourceString("forexWatchlistLabel");
            }else if (windowName.equals("DatiMacro")){
            	title=application.getResourceString("datimacroLabel");
            }else if (windowName.equals("Ticker")){
            	title=application.getResourceString("newsLabel");
            }else if (windowName.equals("Book")){
            	// Book windows are titled by their template name rather than a resource string.
            	title=templateName;
            }else{
                title=application.getResourceString("setupLabel");
            }
            this.setTitle(title+": Skin");
            // The name joins window and template, e.g. "Watchlist" plus "Main" gives
            // "WatchlistMain", so each watchlist skin window gets its own name.
            if (templateName!=null){
            	this.setName(windowName+templateName);
            }else{
            	this.setName(windowName);
            }
        }
        fc=application.getFontsColors();
        // Cloning lets radio clicks change these objects without touching the shared ones; the
        // casts assume FontsColors stores these exact subclasses under each key.
        bookTg=(BookTableGraphic) fc.getTableGraphic("Book").clone();
        tGOptions=(TableGraphics) fc.getTableGraphic("OptionsObserver").clone();
        tGContract=(TableGraphics) fc.getTableGraphic("Contract").clone();
        dmTg=(DatiMacroTableGraphic) fc.getTableGraphic("DatiMacro").clone();
        tMmTg=(TickerMmTableGraphic) fc.getTableGraphic("TickerMaxMin").clone();
        pfTg=(PFTableGraphic) fc.getTableGraphic("Portafoglio").clone();
        // Starts empty; RadioBListener fills it whenever a layout is applied.
        tableGraphics=new TableGraphics();
        if(windowName!=null){
	        // The caller's graphic is used as is, not cloned, so radio clicks change it in place.
	        // For "Book" it replaces tGContract, while bookTg is replaced only through bTg; any
	        // unlisted name, such as "Watchlist", lands in tableGraphics.
	        if(tg!=null){
	        	if (windowName.equals("Book")) tGContract=tg;
	            else if(windowName.equals("DatiMacro")) dmTg=(DatiMacroTableGraphic) tg;
	            else if(windowName.equals("Portafoglio")) pfTg=(PFTableGraphic) tg;
	            else if(windowName.equals("OptionsObserver")) tGOptions= tg;
	            else if(windowName.equals("TickerMaxMin")) tMmTg= (TickerMmTableGraphic) tg;
	            else tableGraphics=tg;
	        }
	        if(bTg!=null) bookTg=bTg;
    	}
        
        layoutNames = new String[]{Layout_1, Layout_2,Layout_3,Layout_4};
    	
    	// Must exist before createMainPanel, which attaches it to every radio button.
    	listener=new RadioBListener();
    	
    	closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
    	check=new JCheckBox(application.getResourceString("APPLY_ALL_LABEL"));
    	// In global mode (flag false) the box is ticked and locked, so confirm always applies to
    	// all. In per-window mode it starts unticked and the user may tick it.
    	check.setSelected(!flag);
    	check.setEnabled(flag);
    	JPanel cp = new JPanel();
        cp.setBackground(bgColor);
        cp.setLayout(new BorderLayout(0, 0));
        cp.add("Center",createMainPanel());
        // Global mode warns about the change instead of offering the checkbox.
        if (!isCheck) {
        	JPanel jp = GraphicUtil.createPanelWithInsets(new Insets(2,8,2,0));
        	jp.setBackground(bgColor);
            jp.setLayout(new BorderLayout(0, 0));
            jp.add("North",new JLabel(application.getResourceString("LAYOUT_CHANGE1_WARNING")));
            jp.add("South",new JLabel(application.getResourceString("LAYOUT_CHANGE2_WARNING")));
            cp.add("South",jp);
        }else cp.add("South",check);
        setLayout(new BorderLayout(0, 0));
        add("Center",cp);
        add("South",createButtonPanel());

        // Keeps this small dialog above ordinary internal windows.
        this.setLayer(JLayeredPane.PALETTE_LAYER);
        setPreferredSize(new Dimension(350, 300));
        setSize(new Dimension(350,300));
    }
    
    /**
     * Builds a 2x2 grid of bordered cells, each an image over one radio button; the ButtonGroup is
     * recreated here, so it only holds the radios from the latest call.
     */
    public JPanel createMainPanel(){
    	final JPanel panel=new JPanel();
    	panel.setBackground(bgColor);
    	panel.setLayout(new GridLayout(2,2));
        group = new ButtonGroup();
        JPanel[] panels;
        panels=new JPanel[4];
        for(int i=0;i<panels.length;i++){
        	panels[i]=new JPanel();
        	panels[i].setBackground(bgColor);
        	radio[i]=new JRadioButton(layoutNames[i]);
        	radio[i].setBackground(bgColor);
        	radio[i].addActionListener(listener);
        	radio[i].setActionCommand(""+i);
        	group.add(radio[i]);
            panels[i].setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));
            panels[i].setLayout(new BorderLayout(0, 0));
            panels[i].add("Center",new JLabel(application.getImage("blocca")));
            panels[i].add("South",radio[i]);
            panel.add(panels[i]);
            // the saved layout is the one selected when the window opens
            if (radio[i].getActionCommand().equals(userSetup.getLayout())) {
            	radio[i].setSelected(true);
            	version = userSetup.getLayout();
            }
   
        }
        return panel;
    }
 
    public JPanel createButtonPanel() {
    	JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));

        buttonPanel.setBackground(bgColor);
        JButton btnOk = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                application.getResourceString("OK_BTN_LABEL"), bgColor);
        // Width grows with font size: font size 12 gives 73 + 12 = 85 pixels.
        btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        btnOk.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// confirm reads group.getSelection() without a null check, so this guard is what
				// keeps it from failing.
				if (group.getSelection()!=null) {
					confirm();
					// Closes only after confirm finishes, so graphics are written before the
					// window goes away.
					closeAction.actionPerformed(e);
				}else {
					application.showMessageDialog("Seleziona un Layout", true);
				}
				
			}
		});
        JButton btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
        btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        
        btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				closeAction.actionPerformed(e);
			}
		});
        JButton btnPreview = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                application.getResourceString("ANTEPRIMA_LABEL"), bgColor);
        btnPreview.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        
        btnPreview.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Without a selection the click is silently ignored.
				if (group.getSelection()!=null) {
					String command=group.getSelection().getActionCommand();
					preview=new NewLayoutFrame(application,command);
					preview.setSize(new Dimension(400,150));
					// Closing the preview only hides it; the next click builds a fresh frame.
					preview.addWindowListener(new WindowAdapter() {
						
						@Override
						public void windowClosing(WindowEvent e) {
							preview.setVisible(false);
						}
					});
					
					preview.show();
				}
				
			}
        });
     
        // Empty labels with weight 1 at both ends take the spare width, which centres the buttons;
        // the preview button appears only in global mode.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        if (!isCheck) {
        	GraphicUtil.gblAdd(buttonPanel, btnPreview, gbc, 1, 0, 1, 1);
        	GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 2, 0, 1, 1);
        	GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        	gbc.weightx = 1;
        	gbc.anchor = GridBagConstraints.WEST;
        	GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
        }else {
        	GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        	GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 2, 0, 1, 1);
        	gbc.weightx = 1;
        	gbc.anchor = GridBagConstraints.WEST;
        	GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 3, 0, 1, 1);
        }
        ImageIcon image = application.getImage("horizontalLine");
        buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

        return buttonPanel;
    }
   
    /**
     * risponde alla pressione del bottone di conferma
     */
    protected void confirm(){
    	// Per-window mode with the box unticked only reloads that window from its stored graphics,
    	// so the edited copies are dropped. Every other case applies the skin everywhere.
    	if (!check.isSelected() && isCheck) application.reloadGraphic(windowName,templateName);
    	else {
    		// Replays the listener for the current selection. This matters when the user confirms
    		// the preselected layout without clicking it, since the copies would otherwise still
    		// hold their old values.
    		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, group.getSelection().getActionCommand()));
    		// The "Watchlist" entry gets its own clone, while every watchlist composition receives
    		// the same tableGraphics object.
    		application.getFontsColors().addTableGraphic("Watchlist", (TableGraphics)tableGraphics.clone());
    		application.getWatchlistsCompositions().setAllWLTableGraphics(tableGraphics);
    		fc.setAllTableGraphics(tableGraphics, tGOptions,tGContract, bookTg,pfTg,dmTg,tMmTg);
    		// Reload before writing, so the screen shows the new skin even if writing fails later.
    		application.reloadAllGraphic();
    		application.writeFontsColors();
    	}
    	// Only global mode changes the saved layout, so per-window choices never alter the user's
    	// default skin.
    	if (!isCheck){
    		application.setLayoutColors(version);
	    	userSetup.setLayout(version);
	    	application.writeUserSetup(userSetup);
    	}
    }
    
    // questa classe serve ad ascoltare l'evento scatenato dai bottoni radio
    public class RadioBListener implements ActionListener{
    	//appena viene selezionato un bottono radio il campo LA variabile tableGraphics si sincronizza con le proprieta' comuni della watnlist del layout selezionato
        public void actionPerformed(ActionEvent e){
    	// command is the radio index, so index 2 ("Green") reads keys such as "ColorEVEN_2";
    	// Color.decode throws NumberFormatException if a stored value is not a decodable colour.
    	String command=e.getActionCommand();
    	version=command;
	    	tableGraphics.setCBG(Color.decode(application.getGraphicString("ColorEVEN_"+command)));
	    	tableGraphics.setOddBG(Color.decode(application.getGraphicString("ColorODD_"+command)));
	    	tableGraphics.setCFG(Color.decode(application.getGraphicString("ColorCFG_"+command)));// colore font even
        tableGraphics.setOddFG(Color.decode(application.getGraphicString("ColorOddFG_"+command)));
	    	tableGraphics.setHBG(Color.decode(application.getGraphicString("ColorHBG_"+command)));
	        tableGraphics.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
	    	tableGraphics.setHFG(Color.decode(application.getGraphicString("ColorHFG_"+command)));
	    	tableGraphics.setHFont(application.getGraphicString("HFont_"+command), application.getGraphicString("sizeHFont_"+command));
	    	tableGraphics.setCFont(application.getGraphicString("CFont_"+command), application.getGraphicString("sizeCFont_"+command));

        // Both the options foreground and the odd-row foreground come from the same "ColorCFGOpt_"
        // key.
        tGOptions.setCBG(Color.decode(application.getGraphicString("ColorEVENOpt_"+command)));
        tGOptions.setOddBG(Color.decode(application.getGraphicString("ColorODDOpt_"+command)));
        tGOptions.setCFG(Color.decode(application.getGraphicString("ColorCFGOpt_"+command)));
        tGOptions.setOddFG(Color.decode(application.getGraphicString("ColorCFGOpt_"+command)));
        // Header colours and fonts are copied from tableGraphics, so the watchlist block above
        // must run first; moving it later would copy the previous layout's values.
        tGOptions.setHBG(tableGraphics.getHBG());
        tGOptions.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
        tGOptions.setHFG(tableGraphics.getHFG());
        tGOptions.setHFont(tableGraphics.getHFont());
        tGOptions.setCFont(tableGraphics.getCFont());

        tGContract.setCBG(Color.decode(application.getGraphicString("ColorEVENCtr_"+command)));
        tGContract.setOddBG(Color.decode(application.getGraphicString("ColorODDCtr_"+command)));
        tGContract.setCFG(Color.decode(application.getGraphicString("ColorCFGCtr_"+command)));
        tGContract.setOddFG(Color.decode(application.getGraphicString("ColorOddFgCtr_"+command)));
        tGContract.setHBG(tableGraphics.getHBG());
        tGContract.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
        tGContract.setHFG(tableGraphics.getHFG());
        tGContract.setHFont(tableGraphics.getHFont());
        tGContract.setCFont(tableGraphics.getCFont());

        // Only the book's even-row colours have their own keys; odd rows, header and fonts follow
        // the watchlist.
        bookTg.setCBG(Color.decode(application.getGraphicString("ColorBookBG_"+command)));
        bookTg.setCFG(Color.decode(application.getGraphicString("ColorBookFg_"+command)));
        bookTg.setOddBG(tableGraphics.getOddBG());
        bookTg.setOddFG(tableGraphics.getOddFG());
        bookTg.setHBG(tableGraphics.getHBG());
        bookTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
        bookTg.setHFG(tableGraphics.getHFG());
        bookTg.setHFont(tableGraphics.getHFont());
        bookTg.setCFont(tableGraphics.getCFont());
        //grafica del datimacro
        dmTg.setTodayBG(Color.decode(application.getGraphicString("ColorToday_"+command)));
        dmTg.setCBG(tableGraphics.getCBG());
        dmTg.setOddBG(tableGraphics.getOddBG());
        dmTg.setCFG(tableGraphics.getCFG());
        dmTg.setOddFG(tableGraphics.getOddFG());
        dmTg.setHBG(tableGraphics.getHBG());
        dmTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
        dmTg.setHFG(tableGraphics.getHFG());
        dmTg.setHFont(tableGraphics.getHFont());
        dmTg.setCFont(tableGraphics.getCFont());
        
       

      // The portfolio takes everything from the watchlist except the middle header background.
      pfTg.setCBG(tableGraphics.getCBG());
      pfTg.setOddBG(tableGraphics.getOddBG());
      pfTg.setCFG(tableGraphics.getCFG());
      pfTg.setOddFG(tableGraphics.getOddFG());
      pfTg.setHBG(tableGraphics.getHBG());
      pfTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorBackground2_"+command)));
      pfTg.setHFG(tableGraphics.getHFG());
      pfTg.setHFont(tableGraphics.getHFont());
      pfTg.setCFont(tableGraphics.getCFont());
      }
    }
    
    /**
     * Crea i parametri di default della finestra
     * 
     * @return parametri di default
     */
    public static Object[] getDefaultParameters() 
    {
        // Order matches getConstructorParamClasses: window name "LayoutMainWindow" matches no
        // title case, so the title becomes the setup label, and false opens the window in global
        // mode.
        return new Object[] { null, null, null, "LayoutMainWindow",null,false};
    }
    
    /**
     * Ritorna le classi dei parametri del costruttore
     * 
     * @return classi dei parametri
     */
    public static Class<?>[] getConstructorParamClasses() 
    {
        // Must stay in the constructor's exact order; Boolean is the boxed type, matching the
        // constructor's signature.
        return new Class<?>[] { Application.class, TableGraphics.class, BookTableGraphic.class , String.class , String.class , Boolean.class };
    }

	@Override
	public String getHelpName() {
		// No help page is linked to this window.
		return null;
	}

	/**
	 * These overrides and the two below do nothing, so closing, graphic reloads and highlighter
	 * changes leave this window as it is.
	 */
	@Override
	public void onClose() {
	}

	@Override
	public void reloadGraphics() {
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}
   
}

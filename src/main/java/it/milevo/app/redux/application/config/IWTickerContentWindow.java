/*
 * Builds a settings window for three ticker rows: whether two price rows and one news row are
 * enabled, which watchlist each price row shows, and how many news items appear. The constructor
 * copies the current state from the application's ticker info into init* fields, a snapshot, and
 * local* fields, a working copy, then builds panels whose combos start from the working copy. Each
 * combo change goes through ActionContentListener into setData, which re-reads every combo into
 * the local fields. The Reset and Default buttons instead pass command strings that restore the
 * snapshot or the application's defaults. Only confirm writes the local values back to the info
 * objects, reloads the ticker and saves; OK does this and closes, Apply keeps the window open, and
 * Cancel closes without writing.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.bean.IWTickerInfoNews;
import it.milevo.app.redux.application.bean.IWTickerInfoPrice;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Expects iWTInfo to hold at least three entries, with indexes 0 and 1 being price rows and index
 * 2 the news row; the constructor, confirm and setData all index them directly.
 */
public class IWTickerContentWindow extends InternalWindow {
	
	
	//valori locali
	protected IWTickerInfo[] iWTInfo;
	
	/**
	 * abilitaz1, abilitaz2 and abilitaz3 edit the enable state of rows 0, 1 and 2 and offer only
	 * the two labels in abilitazione.
	 */
	protected RoundComboBox abilitaz1, abilitaz2, abilitaz3;
	protected RoundComboBox watchlist1, watchlist2, numNews;

	/**
	 * localAbil has one label per iWTInfo entry, either ABILITATO or DISABILITATO, and confirm
	 * compares it with equals, so it must hold exactly those localized strings.
	 */
	protected String[]abilitazione,localAbil; //Abilitato o disabilitato
	protected String localWatch1, localWatch2;
	/**
	 * Working news count, copied from the numNews combo by setData and written to infoNews by
	 * confirm.
	 */
	protected int localNumNews;

	//valori reset
	protected String[]initAbil; //Abilitato o disabilitato
	/**
	 * Snapshot values stay null or zero when the matching entry is not of the expected type;
	 * confirm never updates them, so Reset always returns to the state at construction.
	 */
	protected String initWatch1, initWatch2;
	protected int initNumNews;
    
    /**
     * Typed views of iWTInfo[0], iWTInfo[1] and iWTInfo[2], set only when the type check in the
     * constructor passes; confirm calls setters on all three.
     */
    protected IWTickerInfoPrice infoPrice =null;
    protected IWTickerInfoPrice infoPrice2=null;
    protected IWTickerInfoNews infoNews   =null;
    
    
	/**
	 * Items of the numNews combo; they are Integer objects, so setData casts the selection to
	 * Integer and an int passed to setSelectedItem is boxed to compare equal.
	 */
	protected Integer[] newsNumber={new Integer(3),new Integer(5),new Integer(10)};
	
    /**
     * bold is derived from df in the constructor with the same family and size.
     */
    protected Font bold,df;
	protected Color bg,bg1,fg;
	
	
	//stringhe comandi(Reset)
	protected final String RESET_COMAND="Reset";
	/**
	 * setData checks for these two values first; any other command string makes it re-read all
	 * combos.
	 */
	protected final String RESET_DEFAULT_COMAND="ResetDefault";
	//stringhe per capire quale combo ha chiamato il listener
	protected final String CONTENT_ABIL1="Abilitazione prima riga prezzi";
	/**
	 * These labels only tag each combo's listener; setData treats every one of them the same way.
	 */
	protected final String CONTENT_ABIL2="Abilitazione seconda riga prezzi";
	protected final String CONTENT_ABIL_NEWS="Abilitazione riga news";
	protected final String CONTENT_WATCH1="Watchlist prima riga prezzi";
	protected final String CONTENT_WATCH2="Watchlist seconda riga prezzi";
	protected final String CONTENT_NUM_NEWS="Numero ultime news";
    
	/**
	 * Blank finals filled from resource strings in the constructor and used both as combo items
	 * and as the values compared in confirm.
	 */
	protected final String ABILITATO;
	protected final String DISABILITATO;
	
	
	

	/**
	 * Azione che chiude la finestra
	 */
	protected ActionTemplate closeAction;
	/**
	 * Costruttore
	 */
	public IWTickerContentWindow(Application application) {

		// The window title joins two resource strings with " - ".
		super(application,
			"IWTickerContent", "",
			application.getResourceString("IWTICKER_LABEL")+" - "+application.getResourceString("CONTENTS_LABEL"), 
			true,
			true,
			true,
			true);

		// Must run before abilitazione and the initAbil loop are built, since both use these
		// labels.
		ABILITATO= application.getResourceString("ABILITATO_LABEL");
		DISABILITATO= application.getResourceString("DISABILITATO_LABEL");

		abilitazione= new String[]{ABILITATO,DISABILITATO};
		
		// confirm calls setters on the objects in this array rather than on copies made here.
		this.iWTInfo=application.getIWTickerInfo();

		//colori della configurazione
		bg=application.getConfBackgroundColor();
		bg1=bg;
		fg=application.getConfForegroundColor();
		
		//carattere di default e grassetto
		df=application.getDefaultFont();
		// Bold variant of the default font, used for all labels.
		bold=new Font(df.getName(),Font.BOLD,df.getSize());
		
		
		//valori iniziali
		initAbil = new String[iWTInfo.length];
		localAbil= new String[iWTInfo.length];
		
		// Converts each entry's enable flag into a label; for example, a disabled entry 1 gives
		// initAbil[1] = DISABILITATO, and localAbil starts as an equal copy.
		for(int i=0;i<iWTInfo.length;i++){
			if(iWTInfo[i].isEnable())initAbil[i]=ABILITATO;
			else initAbil[i]=DISABILITATO;
			
			localAbil[i]=initAbil[i];
		}

		
		//controlli per vedere che cosa sono iWTInfo[0], iWTInfo[1] e iWTInfo[2]
		if (iWTInfo[0] instanceof IWTickerInfoPrice){
			//primo ticker
			infoPrice=(IWTickerInfoPrice)iWTInfo[0];
			// The reference name becomes the initially selected watchlist1 item.
			initWatch1=infoPrice.getReferenceName();
		}
		// Same as row 0, for the second price row.
		if (iWTInfo[1] instanceof IWTickerInfoPrice){
			infoPrice2=(IWTickerInfoPrice)iWTInfo[1];
			initWatch2=infoPrice2.getReferenceName();
		}
		// The news row supplies the initial item count instead of a watchlist.
		if (iWTInfo[2] instanceof IWTickerInfoNews){
			infoNews=(IWTickerInfoNews)iWTInfo[2];
			initNumNews=infoNews.getNumeroNews();
		}
		
		//copio i valori iniziali nelle variabili locali
		localWatch1=initWatch1;
		// The working copy has to be filled before the panels are created, because every combo
		// takes its first selection from these fields.
		localWatch2=initWatch2;
		localNumNews=initNumNews;
		
		
		//azioni
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
	

	    // Stacks the row table, the news count panel and the Reset/Default buttons in grid rows 0
	    // to 2 of one column.
	    JPanel northPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		northPanel.setLayout(gbl);
		northPanel.setBackground(bg);
		
		
		
        // Leaves a 10-pixel gap under the first two panels; it is cut to 3 before adding the
        // middle buttons.
        gbc.insets = new Insets(0, 0, 10, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1d;

        GraphicUtil.gblAdd(northPanel, createMainPanel(), gbc, 0, 0, 1, 1);
        
        GraphicUtil.gblAdd(northPanel, createNewsPanel(), gbc, 0, 1, 1, 1);
        
        gbc.insets = new Insets(0, 0, 3, 0);
        GraphicUtil.gblAdd(northPanel, createMidleButtonPanel(), gbc, 0, 2, 1, 1);

        
        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
        mainPanel.setBackground(bg);
        mainPanel.setLayout(new BorderLayout(0, 0));
        // North keeps the stack at its preferred height, while the OK/Apply/Cancel panel sits at
        // the bottom.
        mainPanel.add("North", northPanel);
        mainPanel.add("South", createButtonPanel());
   
        this.setLayout(new BorderLayout(0, 0));
        this.add("Center", mainPanel);
        
        // The window goes on the palette layer, and pack sizes it from the preferred sizes set on
        // the combos and buttons.
        setLayer(JLayeredPane.PALETTE_LAYER);
        pack();
   
	}
	
	
	/**
	 *  Pannello abilitazioni e watchlist delle righe
	 */
	protected JPanel createMainPanel(){
		
		// Lays out a four-column grid: row 0 has headers in columns 1 and 2, rows 1 to 3 hold a
		// label, an enable combo and, for the price rows only, a watchlist combo; an empty label
		// with weightx 1 in column 3 takes the extra width, so the controls stay packed to the
		// left.
		JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		panel.setBackground(bg1);
	
		// Two nested one-pixel lines in the configured line colors frame the panel.
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
						new LineBorder(application.getConfLine2Color(),1)));

		
		//Etichette colonne tabella
		JLabel lblAbil = new JLabel(application.getResourceString("ABIL_RS_LABEL"));
		lblAbil.setBackground(bg1);
		lblAbil.setForeground(fg);
		lblAbil.setFont(bold);
		JLabel lblWatchlist = new JLabel("Watchlist");
		lblWatchlist.setBackground(bg1);
		lblWatchlist.setForeground(fg);
		lblWatchlist.setFont(bold);

		//Etichette righe tabella
		JLabel lbl1 = new JLabel(application.getResourceString("PRIMA_LINEA_LABEL"));
		lbl1.setFont(bold);
		lbl1.setBackground(bg1);
		lbl1.setForeground(fg);
		JLabel lbl2 = new JLabel(application.getResourceString("SECOND_LINEA_LABEL"));
		lbl2.setFont(bold);
		lbl2.setBackground(bg1);
		lbl2.setForeground(fg);
		JLabel lbl3 = new JLabel("News:");
		lbl3.setBackground(bg1);
		lbl3.setForeground(fg);
		lbl3.setFont(bold);
		
		//Combo
		abilitaz1= new RoundComboBox(abilitazione,bg1);//abilito la prima riga dei prezzi
		// The selection is set before the listener is added, so building this combo does not call
		// setData while the combos after it are still null.
		abilitaz1.setSelectedItem(localAbil[0]);
		abilitaz1.addActionListener(new ActionContentListener(CONTENT_ABIL1));
		abilitaz1.setFont(df);
		// Height is fixed at 17 pixels and width is the combo's own preferred width plus 3.
		abilitaz1.setPreferredSize (new Dimension(abilitaz1.getPreferredSize().width+3,17));
		
		abilitaz2= new RoundComboBox(abilitazione,bg1);//abilito la seconda riga dei prezzi
		abilitaz2.setSelectedItem(localAbil[1]);
		abilitaz2.addActionListener(new ActionContentListener(CONTENT_ABIL2));
		abilitaz2.setFont(df);
		abilitaz2.setPreferredSize (new Dimension(abilitaz2.getPreferredSize().width+3,17));
		
		abilitaz3= new RoundComboBox(abilitazione,bg1);//abilito la riga delle news
		abilitaz3.setSelectedItem(localAbil[2]);
		abilitaz3.addActionListener(new ActionContentListener(CONTENT_ABIL_NEWS));
		abilitaz3.setFont(df);
		abilitaz3.setPreferredSize (new Dimension(abilitaz3.getPreferredSize().width+3,17));
		
		// Both watchlist combos list the names from the application's watchlist compositions;
		// localWatch1 is selected if present among them.
		watchlist1= new RoundComboBox(application.getWatchlistsCompositions().getWatchlistsNames(),bg1);
		watchlist1.setSelectedItem(localWatch1);
		watchlist1.addActionListener(new ActionContentListener(CONTENT_WATCH1));
		watchlist1.setFont(df);
		watchlist1.setPreferredSize (new Dimension(watchlist1.getPreferredSize().width+3,17));
		
		watchlist2= new RoundComboBox(application.getWatchlistsCompositions().getWatchlistsNames(),bg1);
		watchlist2.setSelectedItem(localWatch2);
		watchlist2.addActionListener(new ActionContentListener(CONTENT_WATCH2));
		watchlist2.setFont(df);
		watchlist2.setPreferredSize (new Dimension(watchlist2.getPreferredSize().width+3,17));
		
		
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
        
        //prima riga
        gbc.insets = new Insets(0, 3, 8, 8);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0d;	
        gbc.anchor= GridBagConstraints.CENTER;
        
        GraphicUtil.gblAdd(panel, lblAbil, gbc, 1, 0, 1, 1);	
        GraphicUtil.gblAdd(panel, lblWatchlist, gbc, 2, 0, 1, 1);	
        // The filler in column 3 carries all horizontal weight for this row.
        gbc.weightx = 1d;	
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 0, 1, 1);
        
        //seconda riga
        gbc.anchor= GridBagConstraints.WEST;
        gbc.weightx = 0d;	
        GraphicUtil.gblAdd(panel, lbl1, gbc, 0, 1, 1, 1);	
        gbc.anchor= GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(panel, abilitaz1, gbc, 1, 1, 1, 1);	
        GraphicUtil.gblAdd(panel, watchlist1, gbc, 2, 1, 1, 1);	
        gbc.weightx = 1d;	
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 1, 1, 1);
		
    	
        //terza riga
        gbc.anchor= GridBagConstraints.WEST;
        gbc.weightx = 0d;
        GraphicUtil.gblAdd(panel, lbl2, gbc, 0, 2, 1, 1);	
        gbc.anchor= GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(panel, abilitaz2, gbc, 1, 2, 1, 1);	
        GraphicUtil.gblAdd(panel, watchlist2, gbc, 2, 2, 1, 1);	
        gbc.weightx = 1d;	
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 2, 1, 1);

		
        //quarta riga
        gbc.anchor= GridBagConstraints.WEST;
        gbc.weightx = 0d;
        GraphicUtil.gblAdd(panel, lbl3, gbc, 0, 3, 1, 1);	
        gbc.anchor= GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(panel, abilitaz3, gbc, 1, 3, 1, 1);	
        gbc.weightx = 1d;	
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 3, 1, 1);
        
		return panel;
	}

	
    protected JPanel createMidleButtonPanel() {	
    	// Button width grows with font size: for example, a size of 12 gives 73 + 12 = 85 by 18
    	// pixels, the same rule as in createButtonPanel.
    	JButton btnReset = GraphicUtil.createGradientTextButton(df, application.getResourceString("RESET_BTN_LABEL"), bg);
        btnReset.setPreferredSize (new Dimension(73+application.getFontSize().intValue(), 18));
        // Both buttons call setData with a command string instead of reading the combos.
        btnReset.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {reset();}
        });
    	
        JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, application.getResourceString("DEFAULT_BTN_LABEL"), bg);
        btnResetDefault.setPreferredSize (new Dimension(73+application.getFontSize().intValue(), 18));
        btnResetDefault.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {resetDefault();}
        });

        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0, 5, 0));
            
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();

        buttonPanel.setLayout(gbl2);
        buttonPanel.setBackground(bg);

        gbc2.insets = new Insets(0, 3, 3, 3);	
        gbc2.fill = GridBagConstraints.NONE;	
        gbc2.anchor= GridBagConstraints.CENTER;	
        gbc2.weightx = 0d;	
        GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);	
        GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);
        return buttonPanel;
    }
    

    protected JPanel createNewsPanel() {
        // A separate framed panel with a single row holding the news count label and combo.
        JPanel newsPanel= GraphicUtil.createPanelWithInsets(new Insets(8,5,5,5));
        newsPanel.setBackground(bg1);
        newsPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
				new LineBorder(application.getConfLine2Color(),1)));

        
        JLabel lblNews= new JLabel(application.getResourceString("ULT_NEWS_LABEL"));
        lblNews.setFont(bold);
        lblNews.setForeground(fg);
        lblNews.setBackground(bg1);

        
        numNews= new RoundComboBox(newsNumber,bg1);
        // localNumNews is boxed to Integer here, so it matches an item only when it equals 3, 5 or
        // 10.
        numNews.setSelectedItem(localNumNews);
        numNews.addActionListener(new ActionContentListener(CONTENT_NUM_NEWS));
        numNews.setFont(df);
        numNews.setPreferredSize (new Dimension(numNews.getPreferredSize().width+3,17));
        
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        newsPanel.setLayout(gbl);

        // The 30-pixel right inset separates the label from the combo; the filler in column 2
        // takes the remaining width.
        gbc.insets = new Insets(0, 3, 3, 30);	
        gbc.fill = GridBagConstraints.NONE;	
        gbc.weightx = 0d;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(newsPanel, lblNews, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(newsPanel, numNews, gbc, 1, 1, 1, 1);
        
        gbc.weightx = 1d;
        GraphicUtil.gblAdd(newsPanel, new JLabel(""), gbc, 2, 1, 1, 1);
        
        return newsPanel;
    }



    protected JPanel createButtonPanel() {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 5, 0));
        buttonPanel.setBackground(bg);

        
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        btnOk.setPreferredSize (new Dimension(73+application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener(){
            // confirm runs before closing; when confirm only shows its warning, the window still
            // closes and nothing is written.
            public void actionPerformed(ActionEvent e) {confirm();closeAction.actionPerformed(e);}
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize (new Dimension(73+application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {confirm();}
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize (new Dimension(73+application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {closeAction.actionPerformed(e);}
        });

        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        buttonPanel.setLayout(gbl);

        // Fillers in columns 0 and 4, both with weightx 1, center the three buttons, and OK and
        // Apply get a 15-pixel gap on their right.
        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1d;	
        gbc.anchor= GridBagConstraints.EAST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        
        gbc.anchor= GridBagConstraints.CENTER;
        gbc.weightx = 0d;	
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);

        // No right gap after Cancel, the last button.
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        gbc.weightx = 1d;	
        gbc.anchor= GridBagConstraints.WEST;	
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        return buttonPanel;
    }
    
    
    
	/**
	 * Returns the working copy and combos to the constructor snapshot, discarding changes made
	 * since then, even ones already applied.
	 */
	protected void reset() {setData(RESET_COMAND);}

	/**
	 * Takes values from the application's default ticker infos instead of the snapshot.
	 */
	protected void resetDefault() {setData(RESET_DEFAULT_COMAND);}
	
	/**
	 * Applica le impostazioni al ticker e le salva
	 */
	protected void confirm(){
		
		// When all three rows are disabled, only a warning dialog is shown and no info object is
		// changed; enabling any single row is enough to reach the else branch.
		if (localAbil[0].equals(DISABILITATO)&&     localAbil[1].equals(DISABILITATO)&&     localAbil[2].equals(DISABILITATO)){
			application.showMessageDialog( application.getResourceString("ABILITAZ_WARNING"),
										       application.getResourceString("WARNING_LABEL"));
		}else{
			// Index i of localAbil matches index i of iWTInfo, because both arrays were sized from
			// iWTInfo.length in the constructor.
			for (int i=0;i<iWTInfo.length;i++){
				if(localAbil[i].equals(ABILITATO))iWTInfo[i].setEnable(true);
				else iWTInfo[i].setEnable(false);
			}

			// Watchlists and news count are written even for rows that are now disabled.
			infoPrice.setWatchlist(localWatch1);
			infoPrice2.setWatchlist(localWatch2);
			infoNews.setNumeroNews(localNumNews);
			
			// The ticker is reloaded with the new values first, then the settings are saved
			// through the application.
			application.reloadContent("IwTicker");
			
	    	//salvo le impostazioni del ticker
	    	application.writeIwTickerInfo();
	    		
		}
	}

	/**
	 * Listener dei combo: aggiorna i valori locali
	 */
	public class ActionContentListener implements ActionListener{
		/**
		 * Tag passed to setData on every combo action.
		 */
		String comand;
		
	    public ActionContentListener(String comandName) {comand=comandName;}
	    
		/**
		 * Each combo change reaches setData with a tag that is never a reset command, so all
		 * combos are read again.
		 */
		public void actionPerformed(ActionEvent e) {setData(comand);}
	}
	
	/**
	 * Aggiorna i valori locali dai combo oppure li ripristina (reset o default)
	 */
	
	public void setData(String comand) {

		// Chooses between restoring values (Reset or Default) and reading the current combo
		// selections, which covers every other command.
		if((comand.equals(RESET_COMAND))||(comand.equals(RESET_DEFAULT_COMAND))){
			
			if(comand.equals(RESET_COMAND)){
				
				//Ripristino i valori di partenza
					localAbil[0]=initAbil[0];
					// Each local field is set next to its combo, so the working copy and the
					// display are restored together.
					abilitaz1.setSelectedItem(initAbil[0]);
	
					localAbil[1]=initAbil[1];
					abilitaz2.setSelectedItem(initAbil[1]);
					
					localAbil[2]=initAbil[2];
					abilitaz3.setSelectedItem(initAbil[2]);
					
					//watchlist1
					localWatch1=initWatch1;
					watchlist1.setSelectedItem(initWatch1);
					
					//watchlist2
					localWatch2=initWatch2;
					watchlist2.setSelectedItem(initWatch2);
					
					//numero news
					localNumNews=initNumNews;
					numNews.setSelectedItem(initNumNews);

			}else if(comand.equals(RESET_DEFAULT_COMAND)){
				
					// Each row is restored only when the default entry at that index has the
					// expected type; otherwise that row's local values and combos stay as they
					// are.
					IWTickerInfo[] defaultIWTInfo=application.loadDefaultIWTickerInfos();

					//riga 1
					if (defaultIWTInfo[0] instanceof IWTickerInfoPrice){
						IWTickerInfoPrice info1=(IWTickerInfoPrice)defaultIWTInfo[0];
						
						if (info1.isEnable())abilitaz1.setSelectedItem(ABILITATO);
						else abilitaz1.setSelectedItem(DISABILITATO);
						// The enable label is read back from the combo after selecting it, so
						// localAbil[0] holds the combo's current item.
						localAbil[0]=(String)abilitaz1.getSelectedItem();
						
						//watchlist1
						localWatch1=info1.getReferenceName();
						// The default reference name is used for both the working value and the
						// combo selection.
						watchlist1.setSelectedItem(info1.getReferenceName());
					}
					//riga 2
					if (defaultIWTInfo[1] instanceof IWTickerInfoPrice){
						IWTickerInfoPrice info2=(IWTickerInfoPrice)defaultIWTInfo[1];

						if (info2.isEnable())abilitaz2.setSelectedItem(ABILITATO);
						else abilitaz2.setSelectedItem(DISABILITATO);
						localAbil[1]=(String)abilitaz2.getSelectedItem();
						
						//watchlist2
						localWatch2=info2.getReferenceName();
						watchlist2.setSelectedItem(info2.getReferenceName());
					}
					//riga 3
					if (defaultIWTInfo[2] instanceof IWTickerInfoNews){
						IWTickerInfoNews info3=(IWTickerInfoNews)defaultIWTInfo[2];
						
						if (info3.isEnable())abilitaz3.setSelectedItem(ABILITATO);
						else abilitaz3.setSelectedItem(DISABILITATO);
						// Same pattern as the price rows, with the news count taking the place of
						// a watchlist.
						localAbil[2]=(String)abilitaz3.getSelectedItem();
						
						//numero news
						localNumNews=info3.getNumeroNews();
						numNews.setSelectedItem(info3.getNumeroNews());
						
					}

			}
			
		}else{
			//leggo i valori dei combo box e li salvo nelle variabili locali
			localAbil[0]=(String)abilitaz1.getSelectedItem();

			// Every combo is read whichever one fired, so the working copy always mirrors the full
			// display.
			localAbil[1]=(String)abilitaz2.getSelectedItem();
			
			localAbil[2]=(String)abilitaz3.getSelectedItem();
			
			localWatch1=(String)watchlist1.getSelectedItem();
			
			localWatch2=(String)watchlist2.getSelectedItem();
			
			// The cast holds because numNews is built from the Integer items in newsNumber.
			localNumNews=((Integer )numNews.getSelectedItem()).intValue();
			
		}
		
	}

	
	
	
	/**
	 * Returns a one-element array matching the single constructor's parameter list.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class };
	}

	/**
	 * These overrides do nothing or return null: closing runs no cleanup, and there is no help
	 * name, graphics reload or highlighter behavior.
	 */
	public void onClose() {}

	public String getHelpName() {return null;}

	public void reloadGraphics() {}

	public void setHighlighterEnabled(boolean flag, boolean mono) {}
}

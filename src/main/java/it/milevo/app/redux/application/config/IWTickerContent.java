/*
 * A Swing panel that edits three ticker rows: two price rows, each with an on/off choice and a
 * watchlist, and one news row with an on/off choice and a news count. The constructor takes a
 * snapshot of the current IWTickerInfo beans into the init fields and copies it into the local
 * fields. Every combo change routes through setData, which keeps the local fields in step with the
 * combos. Reset restores the snapshot, ResetDefault loads fresh defaults from the application, and
 * confirm writes the local values back into the beans and asks the configuration window to reload.
 * The state must be filled before the panels are built, because the combos take their first
 * selection from the local fields.
 */
package it.milevo.app.redux.application.config;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IWTickerContent extends GraphicUtil.JPanelWithInsets {
	protected IWTickerConfigurationWindow configuration;
	/**
	 * Beans shared with the application. Index 0 and 1 are treated as price rows and index 2 as
	 * the news row. The constructor reads entries 0, 1 and 2 without checking the length, so the
	 * array needs at least three entries.
	 */
	protected IWTickerInfo[] iWTInfo;

	/**
	 * The enable combos for price row one, price row two and the news row. They map to
	 * localAbil[0], [1] and [2] in that order.
	 */
	protected RoundComboBox abilitaz1;
	protected RoundComboBox abilitaz2;
	protected RoundComboBox abilitaz3;
	
	protected RoundComboBox watchlist1;
	protected RoundComboBox watchlist2;
	
	protected RoundComboBox numNews;
	
	/**
	 * Working copy edited by the combos. Each entry holds exactly the ABILITATO or DISABILITATO
	 * string, so it can be compared with equals.
	 */
	protected String[] localAbil;
	protected String localWatch1;
	protected String localWatch2;
	protected int localNumNews;
	
	/**
	 * Snapshot of the bean values taken once in the constructor. Reset copies it back into the
	 * local fields and the combos, so it is never changed afterwards.
	 */
	protected String[] initAbil;
	protected String initWatch1;
	protected String initWatch2;
	protected int initNumNews;
	
	
	/**
	 * These stay null when the matching iWTInfo entry is not of the expected subtype. In that case
	 * the related init watchlist or news count keeps its Java default of null or 0.
	 */
	protected IWTickerInfoPrice infoPrice = null;
	protected IWTickerInfoPrice infoPrice2 = null;
	protected IWTickerInfoNews infoNews = null;
	
	protected String[] abilitazione;
	/**
	 * Choices offered by the news count combo. Its items are Integer objects, which setData casts
	 * back when reading the selection.
	 */
	protected Integer[] newsNumber = {new Integer(3), new Integer(5), new Integer(10)};
	protected Font bold;
	protected Font df;
	protected Color bg;
	
	/**
	 * setData compares its argument against these two commands. Any other string, including every
	 * CONTENT_* name, makes it re-read all combos.
	 */
	protected final String RESET_COMAND 				= "Reset";
	protected final String RESET_DEFAULT_COMAND			= "ResetDefault";
	protected final String CONTENT_ABIL1 				= "Abilitazione prima riga prezzi";
	protected final String CONTENT_ABIL2 				= "Abilitazione seconda riga prezzi";
	protected final String CONTENT_ABIL_NEWS 			= "Abilitazione riga news";
	protected final String CONTENT_WATCH1 				= "Watchlist prima riga prezzi";
	protected final String CONTENT_WATCH2 				= "Watchlist seconda riga prezzi";
	protected final String CONTENT_NUM_NEWS				= "Numero ultime news";
	
	/**
	 * Localized labels used both as combo items and as the stored enable state. They are final
	 * because the constructor assigns them once from the resource strings.
	 */
	protected final String ABILITATO;
	protected final String DISABILITATO;
	
	public IWTickerContent( IWTickerConfigurationWindow config ) {
		super();
		configuration = config;
		ABILITATO = configuration.getApplication().getResourceString("ABILITATO_LABEL");
		DISABILITATO = configuration.getApplication().getResourceString("DISABILITATO_LABEL");
		// Built only after both labels are resolved, so the enable combos and localAbil share the
		// same string values.
		abilitazione = new String[] {ABILITATO, DISABILITATO};
		iWTInfo = configuration.getApplication().getIWTickerInfo();
		
		bg = configuration.getApplication().getConfBackgroundColor(); 
		df = configuration.getApplication().getDefaultFont();
		bold = new Font(df.getName(), Font.BOLD, df.getSize());
		
		initAbil = new String[iWTInfo.length];
		localAbil = new String[iWTInfo.length];
		
		// Turns each bean's boolean flag into its label. For example, an enabled bean at index 1
		// gives initAbil[1] = ABILITATO, and localAbil[1] starts with the same value.
		for (int i = 0; i < iWTInfo.length; i++) {
			if(iWTInfo[i].isEnable()) {
				initAbil[i] = ABILITATO;
			} else {
				initAbil[i] = DISABILITATO;
			}
			localAbil[i] = initAbil[i];
		}
		
		
		// The subtype checks guard each cast. If entry 0 is not a price bean, initWatch1 stays
		// null and watchlist1 later gets a null selection.
		if(iWTInfo[0] instanceof IWTickerInfoPrice) {
			infoPrice = (IWTickerInfoPrice) iWTInfo[0];
			initWatch1 = infoPrice.getReferenceName();
		}
		
		if(iWTInfo[1] instanceof IWTickerInfoPrice) {
			infoPrice2 = (IWTickerInfoPrice) iWTInfo[1];
			initWatch2 = infoPrice2.getReferenceName();
		}
		
		if(iWTInfo[2] instanceof IWTickerInfoNews) {
			infoNews = (IWTickerInfoNews) iWTInfo[2];
			initNumNews = infoNews.getNumeroNews();
		}
		
		localWatch1 = initWatch1;
		localWatch2 = initWatch2;
		localNumNews = initNumNews;
		
		setInsets(new Insets(0,0,0,0));
		setBackground(bg);
		setLayout(new BorderLayout(0,0));
		// The three sections are built only now, because createMainPanel and createNewsPanel read
		// localAbil, localWatch1, localWatch2 and localNumNews.
		add("North", createMainPanel());
		add("Center", createMiddlePanel());
		add("South", createButtonPanel());
	}

	protected JPanel createMainPanel() {
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bg);
		
		JLabel lblAbil = new JLabel(configuration.getApplication().getResourceString("ABIL_RS_LABEL"));
        lblAbil.setFont(df);
        lblAbil.setBackground(bg); 
        
        JLabel lblWatchlist = new JLabel("Watchlist");
        lblWatchlist.setFont(df);
        lblWatchlist.setBackground(bg);
        
        JLabel lbl1 = new JLabel(configuration.getApplication().getResourceString("PRIMA_LINEA_LABEL"));
        lbl1.setFont(bold);
        lbl1.setBackground(bg);
        
        JLabel lbl2 = new JLabel(configuration.getApplication().getResourceString("SECOND_LINEA_LABEL"));
        lbl2.setFont(bold);
        lbl2.setBackground(bg);
        
        JLabel lbl3 = new JLabel("News:");
        lbl3.setBackground(bg);
        lbl3.setFont(bold);
        
        abilitaz1 = new RoundComboBox(abilitazione, bg);
		// The selection is set before the listener is added. This way the first selection does not
		// reach setData.
		abilitaz1.setSelectedItem(localAbil[0]);
		abilitaz1.addActionListener( new ActionContentListener(CONTENT_ABIL1));
		abilitaz1.setFont( df );
		// Keeps the natural width plus 3 pixels but fixes the height at 17, so all combos line up
		// in their rows.
		abilitaz1.setPreferredSize(new Dimension(abilitaz1.getPreferredSize().width + 3, 17));
		
		abilitaz2 = new RoundComboBox(abilitazione, bg);
		abilitaz2.setSelectedItem(localAbil[1]);
		abilitaz2.addActionListener( new ActionContentListener(CONTENT_ABIL2));
		abilitaz2.setFont( df );
		abilitaz2.setPreferredSize(new Dimension(abilitaz2.getPreferredSize().width + 3, 17));
		
		abilitaz3 = new RoundComboBox(abilitazione, bg);
		abilitaz3.setSelectedItem(localAbil[2]);
		abilitaz3.addActionListener( new ActionContentListener(CONTENT_ABIL_NEWS));
		abilitaz3.setFont( df );
		abilitaz3.setPreferredSize(new Dimension(abilitaz3.getPreferredSize().width + 3, 17));

		// Both watchlist combos offer the same list of names taken from the application.
		watchlist1 = new RoundComboBox(configuration.getApplication().getWatchlistsCompositions().getWatchlistsNames(), bg);
		watchlist1.setSelectedItem( localWatch1 );
		watchlist1.addActionListener( new ActionContentListener(CONTENT_WATCH1));
		watchlist1.setFont(df);
		watchlist1.setPreferredSize(new Dimension(watchlist1.getPreferredSize().width + 3, 17));
		
		watchlist2 = new RoundComboBox(configuration.getApplication().getWatchlistsCompositions().getWatchlistsNames(), bg);
		watchlist2.setSelectedItem( localWatch2 );
		watchlist2.addActionListener( new ActionContentListener(CONTENT_WATCH2));
		watchlist2.setFont(df);
		watchlist2.setPreferredSize(new Dimension(watchlist2.getPreferredSize().width + 3, 17));
	    
		// aggiungo al pannello i componenti 
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        // Grid columns are: 0 row title, 1 enable combo, 2 watchlist combo, 3 an empty label with
        // weightx 1. That empty label takes up the extra width, so the other columns stay packed
        // to the left. Row 0 holds the column headers.
        gbc.insets = new Insets(0,3,3,8);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        
        GraphicUtil.gblAdd(panel, lblAbil, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel, lblWatchlist, gbc, 2, 0, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.weightx = 0.0;
	    GraphicUtil.gblAdd(panel, lbl1, gbc, 0, 1, 1, 1);
	    gbc.anchor = GridBagConstraints.CENTER;
	    GraphicUtil.gblAdd(panel, abilitaz1, gbc, 1, 1, 1, 1);
	    GraphicUtil.gblAdd(panel, watchlist1, gbc, 2, 1, 1, 1);
	    gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 1, 1, 1);    
       
	    gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
	    GraphicUtil.gblAdd(panel, lbl2, gbc, 0, 2, 1, 1);
	    gbc.anchor = GridBagConstraints.CENTER;
	    GraphicUtil.gblAdd(panel, abilitaz2, gbc, 1, 2, 1, 1);
	    GraphicUtil.gblAdd(panel, watchlist2, gbc, 2, 2, 1, 1);
	    gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 2, 1, 1);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
	    // The news row leaves column 2 empty, because its count is chosen in the separate news
	    // panel.
	    GraphicUtil.gblAdd(panel, lbl3, gbc, 0, 3, 1, 1);
	    gbc.anchor = GridBagConstraints.CENTER;
	    GraphicUtil.gblAdd(panel, abilitaz3, gbc, 1, 3, 1, 1);
	    gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 3, 3, 1, 1); 
	    
	    ImageIcon imageLine = configuration.getApplication().getImage( "horizontalLine" );
		// A matte border tiled with the line image draws a 2-pixel rule along the bottom edge
		// only.
		panel.setBorder(BorderFactory.createMatteBorder( 0, 0, 2, 0, imageLine) );
		
		return panel;
	}
	
	protected JPanel createMidleButtonPanel() {
		JButton btnReset = GraphicUtil.createGradientTextButton( df, configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg ); 
		// Button width grows with the font size, for example 73 + 12 = 85 pixels for a size 12
		// font. The height is fixed at 18.
		btnReset.setPreferredSize( new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18 ) );
		btnReset.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				reset();
			}
		} );
		
		JButton btnResetDefault = GraphicUtil.createGradientTextButton( df, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg ); 
		btnResetDefault.setPreferredSize( new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18 ) );
		btnResetDefault.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				resetDefault();
			}
		} );
		
		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        buttonPanel.setLayout( gbl2 );
        buttonPanel.setBackground( bg );
        gbc2.insets = new Insets(0,3,3,3);
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.weightx = 0.0;
        
	    GraphicUtil.gblAdd( buttonPanel, btnReset, gbc2, 0, 0, 1, 1 );
	    GraphicUtil.gblAdd( buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1 );

	    return buttonPanel;
	}
	
	protected JPanel createNewsPanel() {
		
		JPanel newsPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
		newsPanel.setBackground(bg);
		
		JLabel lblNews = new JLabel(configuration.getApplication().getResourceString("ULT_NEWS_LABEL"));
		lblNews.setFont( bold );
		lblNews.setBackground(bg);
		
		numNews = new RoundComboBox(newsNumber, bg);
		// localNumNews is autoboxed to an Integer so it can match one of the Integer items by
		// equals.
		numNews.setSelectedItem( localNumNews );
		numNews.addActionListener( new ActionContentListener(CONTENT_NUM_NEWS));
		numNews.setFont( df );
		numNews.setPreferredSize(new Dimension(numNews.getPreferredSize().width + 3, 17));
	    
		// aggiungo al pannello i componenti 
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        newsPanel.setLayout( gbl );

        // The 30-pixel right inset keeps the count combo well apart from its label. The last
        // column again takes up the spare width.
        gbc.insets = new Insets(0,3,3,30);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
	    
	    GraphicUtil.gblAdd( newsPanel, lblNews, gbc, 0, 1, 1, 1);
	    GraphicUtil.gblAdd( newsPanel, numNews, gbc, 1, 1, 1, 1);
	    gbc.weightx = 1.0;
        GraphicUtil.gblAdd(newsPanel, new JLabel(""), gbc, 2, 1, 1, 1);
	    
	    ImageIcon imageLine = configuration.getApplication().getImage( "horizontalLine" );
	    newsPanel.setBorder(BorderFactory.createMatteBorder( 0, 0, 2, 0, imageLine ) ); 
	   
	    return newsPanel;
	}
	
	protected JPanel createMiddlePanel() {
		JPanel middlePanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		middlePanel.setBackground(bg);
		middlePanel.setLayout(new BorderLayout(0,0));
		
		// The news row sits above the Reset and Default buttons inside the centre area.
		middlePanel.add("North", createNewsPanel());
		middlePanel.add("South", createMidleButtonPanel());
		
		return middlePanel;
	}
	
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets ( new Insets(8,0,5,0) );
		buttonPanel.setBackground( bg );

		// OK confirms through the configuration window and then closes it. Apply only confirms,
		// and Cancel only closes.
		JButton btnOk = GraphicUtil.createGradientTextButton( df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg ); 
		btnOk.setPreferredSize( new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18 ) );
		btnOk.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				configuration.confirm();
				close(); // per usare il metodo della classe esterna
			}
		} );

		JButton btnApply = GraphicUtil.createGradientTextButton( df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg ); 
		btnApply.setPreferredSize( new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18 ) );
		btnApply.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				configuration.confirm();
			}
		} );

		JButton btnCancel = GraphicUtil.createGradientTextButton( df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg ); 
		btnCancel.setPreferredSize( new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18 ) );
		btnCancel.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				close();
			}
		} );

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout( gbl );

		gbc.insets = new Insets( 0, 0, 0, 15 );
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		
		// Empty labels in columns 0 and 4 both have weightx 1, so they split the spare width and
		// keep the three buttons centred.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1 );
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1 );
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1 );

		// Cancel is the last button, so it gets no right gap.
		gbc.insets = new Insets( 0, 0, 0, 0 );
		
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1 );
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1 );	

		ImageIcon image = configuration.getApplication().getImage( "horizontalLine" );
		buttonPanel.setBorder( BorderFactory.createMatteBorder( 2, 0, 0, 0, image) );
		return buttonPanel;
	}
	
	protected void close()
	{
//		accedo al membro della classe esterna
		configuration.close();
	}
	
	protected void reset() {
		setData(RESET_COMAND);
	}
	
	protected void resetDefault() {
		setData(RESET_DEFAULT_COMAND);
	}
	
	protected void confirm(){
		// When all three rows are disabled, only a warning is shown and no bean is changed.
		if(localAbil[0].equals(DISABILITATO) && localAbil[1].equals(DISABILITATO) && localAbil[2].equals(DISABILITATO)){
			configuration.application.showMessageDialog(configuration.application.getResourceString("ABILITAZ_WARNING"), configuration.application.getResourceString("WARNING_LABEL"));
		} else {
			// The loop runs over iWTInfo.length, which is also the length of localAbil, because
			// both arrays were sized from it in the constructor.
			for (int i = 0; i < iWTInfo.length; i++) {
				if (localAbil[i].equals(ABILITATO)) {
					iWTInfo[i].setEnable(true);
				} else {
					iWTInfo[i].setEnable(false);
				}
			}
			// The watchlist names and news count are written after the flags. Then the
			// configuration window reloads the ticker content under the "IwTicker" key.
			infoPrice.setWatchlist(localWatch1);
			infoPrice2.setWatchlist(localWatch2);
			infoNews.setNumeroNews(localNumNews);
			configuration.reloadContent("IwTicker");
		}
	}
	
	/**
	 * Each combo gets its own listener carrying a fixed CONTENT_* name. None of those names is a
	 * reset command, so every combo change makes setData copy all combo selections into the local
	 * fields.
	 */
	public class ActionContentListener implements ActionListener {
		String comand;
		public ActionContentListener(String comandName) {
			comand = comandName;
		}
		public void actionPerformed( ActionEvent e ) {
			setData(comand);
		}
	}
	
	/**
	 * Handles three cases: Reset restores the snapshot, ResetDefault applies freshly loaded
	 * defaults, and anything else syncs the local fields from the combos.
	 */
	public void setData(String comand) {
		if (comand.equals(RESET_COMAND) || comand.equals(RESET_DEFAULT_COMAND)) {
			
			if (comand.equals(RESET_COMAND)) {
				// Each local field is assigned just before its own combo. If a setSelectedItem
				// call reaches a listener and re-reads the combos mid-way, the later assignments
				// still leave every local field equal to its init value.
				localAbil[0] = initAbil[0];
				abilitaz1.setSelectedItem(initAbil[0]);
				localAbil[1] = initAbil[1];
				abilitaz2.setSelectedItem(initAbil[1]);
				localAbil[2] = initAbil[2];
				abilitaz3.setSelectedItem(initAbil[2]);
				
				localWatch1 = initWatch1;
				watchlist1.setSelectedItem(initWatch1);
				localWatch2 = initWatch2;
				watchlist2.setSelectedItem(initWatch2);
				
				localNumNews = initNumNews;
				numNews.setSelectedItem(initNumNews);
				
			} else if (comand.equals(RESET_DEFAULT_COMAND)) {
				// Defaults are loaded again on every ResetDefault. Any row whose default bean has
				// an unexpected type keeps its current local value and combo selection.
				IWTickerInfo[] defaultIWTInfo = configuration.getApplication().loadDefaultIWTickerInfos(); 
				
				if(defaultIWTInfo[0] instanceof IWTickerInfoPrice) {
					IWTickerInfoPrice info1 = (IWTickerInfoPrice) defaultIWTInfo[0];
					if(info1.isEnable()) {
						abilitaz1.setSelectedItem(ABILITATO);
					} else {
						abilitaz1.setSelectedItem(DISABILITATO);
					}
					// Reads the value back from the combo instead of assigning the label directly,
					// so localAbil holds whatever the combo actually selected.
					localAbil[0] = (String) abilitaz1.getSelectedItem();
					
					localWatch1 = info1.getReferenceName();
					watchlist1.setSelectedItem(info1.getReferenceName());
				}
					
				if(defaultIWTInfo[1] instanceof IWTickerInfoPrice) {
					IWTickerInfoPrice info2 = (IWTickerInfoPrice) defaultIWTInfo[1];
					if(info2.isEnable()) {
						abilitaz2.setSelectedItem(ABILITATO);
					} else {
						abilitaz2.setSelectedItem(DISABILITATO);
					}
					localAbil[1] = (String) abilitaz2.getSelectedItem();
					
					localWatch2 = info2.getReferenceName();
					watchlist2.setSelectedItem(info2.getReferenceName());
				}
				
				if(defaultIWTInfo[2] instanceof IWTickerInfoNews) {
					IWTickerInfoNews info3 = (IWTickerInfoNews) defaultIWTInfo[2];
					if(info3.isEnable()) {
						abilitaz3.setSelectedItem(ABILITATO);
					} else {
						abilitaz3.setSelectedItem(DISABILITATO);
					}
					localAbil[2] = (String) abilitaz3.getSelectedItem();
					
					localNumNews = info3.getNumeroNews();
					// The count is autoboxed to match the Integer items of numNews. A count other
					// than 3, 5 or 10 is not in the list of choices.
					numNews.setSelectedItem(info3.getNumeroNews());
				}
			}
		
		} else {
			// Copies every selection, not just the one that changed, so the local fields always
			// mirror all six combos after any edit.
			localAbil[0] = (String) abilitaz1.getSelectedItem();
			localAbil[1] = (String) abilitaz2.getSelectedItem();
			localAbil[2] = (String) abilitaz3.getSelectedItem();
			
			localWatch1 = (String) watchlist1.getSelectedItem();
			localWatch2 = (String) watchlist2.getSelectedItem();
			
			// Safe only while the numNews items are Integers, as newsNumber provides. A null
			// selection here would fail when unboxed.
			localNumNews = ((Integer) numNews.getSelectedItem()).intValue();
		}
	}
}

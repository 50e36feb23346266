/*
 * Builds the graphic-options tab of the ticker configuration window. For three ticker rows (two
 * price rows and the news row) it lets the user pick a font family, a font size, a foreground
 * color and a background color, and shows the result at once on three sample labels. The values
 * start as copies taken from the application's IWTickerInfo array. While the user works they
 * change only in the local* fields, and only confirm() writes them back to that array. Combo
 * listeners go through visualizeFont, and color buttons go through detachColorChooser and
 * showColorChooser into setColor; Reset and Default call setColor and visualizeFont with special
 * commands.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**	
 * Pannello delle opzioni grafiche del Ticker
 * Fa parte del pannello di configurazione del ticker
 * @see it.milevo.app.redux.application.config.IWTickerConfigurationWindow
 *
 */

public class IWTickerOptions extends GraphicUtil.JPanelWithInsets {


	//parent del componente
	protected IWTickerConfigurationWindow configuration;

	//oggetti dell'IWTickerInfo (riferimento)
	protected IWTickerInfo [] iWTInfo;
	
	//Combo dei le famiglie di FONT
	protected RoundComboBox fontNameCombo1;
	/**
	 * Combos come in name/size pairs, one pair per row: suffixes 1 and 2 are the two price rows
	 * and 3 is the news row, matching indexes 0, 1 and 2 of iWTInfo.
	 */
	protected RoundComboBox fontSizeCombo1;
	protected RoundComboBox fontNameCombo2;
	protected RoundComboBox fontSizeCombo2;
	protected RoundComboBox fontNameCombo3;
	protected RoundComboBox fontSizeCombo3;
	
	//le label con i colori
	protected JLabel lblCBG1;
	/**
	 * FG labels show the foreground color as their fill, so setColor changes their background and
	 * never their text color.
	 */
	protected JLabel lblCFG1;
	protected JLabel lblCBG2;
	protected JLabel lblCFG2;
	protected JLabel lblCBG3;
	protected JLabel lblCFG3;

	//le JLabel di visualizzazione dell'anteprima
	protected JLabel prev1;
	/**
	 * prev2 shows the same price sample as prev1, while prev3 shows the news sample; all three are
	 * created in createPreviewPanel, which runs after the combos already exist.
	 */
	protected JLabel prev2;
	protected JLabel prev3;

	//gli oggetti relativi al selezionatore di colori
	protected JButton btnColorB1;
	/**
	 * All six buttons share one icon, and each one carries its own command through its
	 * ActionColorListener.
	 */
	protected JButton btnColorB2;
	protected JButton btnColorB3;
	protected JButton btnColorF1;
	protected JButton btnColorF2;
	protected JButton btnColorF3;

	//colori correnti (non inizializzati)
	protected Color localBgColor1; 
	/**
	 * Working values that the user edits; in this class they are written into iWTInfo only by
	 * confirm().
	 */
	protected Color localFgColor1; 
	
	protected Color localBgColor2; 
	protected Color localFgColor2; 
	
	protected Color localBgColor3;	
	protected Color localFgColor3; 

	//FONT correnti (non inizializzati)
	protected Font  localCFont1; 
	protected Font  localCFont2; 
	protected Font  localCFont3; 

	//colori iniziali
	protected Color initBgColor1; 
	/**
	 * A snapshot taken once in the constructor. Nothing in this class updates these fields
	 * afterwards, so Reset returns to the values the panel started with, even after an Apply.
	 */
	protected Color initFgColor1; 
	
	protected Color initBgColor2; 
	protected Color initFgColor2; 

	protected Color initBgColor3;	
	protected Color initFgColor3; 

	//FONT iniziali
	protected Font  initCFont1; 
	protected Font  initCFont2; 
	protected Font  initCFont3; 

	//stringa con un esempio dell'effetto del ticker
	protected String stringaTitoli;
	/**
	 * Both sample strings are assigned in createPreviewPanel, not here.
	 */
	protected String stringaNews;
	
	//id dei comandi 
	protected final String RESET_COMAND  = "Reset";
	/**
	 * setColor and visualizeFont match these two commands with equals(), so they must differ from
	 * every label, size and name command below.
	 */
	protected final String RESET_DEFAULT_COMAND = "ResetDefault";
	
	/**
	 * These strings serve both as the command keys compared in setColor and detachColorChooser and
	 * as the visible title and border text of the color dialog.
	 */
	protected final String CONTENT_BG_LABEL1  = "Background Contenuti prima riga prezzi";
	protected final String CONTENT_BG_LABEL2  = "Background Contenuti seconda riga prezzi";
	protected final String CONTENT_BG_LABEL3  = "Background Contenuti news";

	protected final String CONTENT_FG_LABEL1 = "Foreground Contenuti prima riga prezzi";
	protected final String CONTENT_FG_LABEL2 = "Foreground Contenuti seconda riga prezzi";
	protected final String CONTENT_FG_LABEL3 = "Foreground Contenuti news";

	/**
	 * Size and name commands only signal that a combo changed; visualizeFont rebuilds all three
	 * fonts whichever of these six it receives.
	 */
	protected final String CONTENT_SIZE1 = "Font Size prima riga prezzi";
	protected final String CONTENT_SIZE2 = "Font Size seconda riga prezzi";
	protected final String CONTENT_SIZE3 = "Font Size news";

	protected final String CONTENT_NAME1 = "Font Name prima riga prezzi";
	protected final String CONTENT_NAME2 = "Font Name seconda riga prezzi";
	protected final String CONTENT_NAME3 = "Font Name news";

	//font in grassetto
	protected Font bold;
	
	//font di default
	protected Font df;
	
	//sfonfo di default
	protected Color bg;
	
	//stile dei caratteri inizializzati
	protected final int STYLE = Font.PLAIN;

	//array con le dimensioni dei caratteri
	protected Integer[] fontSizes = new Integer[] { 
				new Integer(8) ,new Integer(9) ,new Integer(10) ,new Integer(11) ,new Integer(12) ,new Integer(13), 
				new Integer(14) ,new Integer(15) ,new Integer(16) ,new Integer(17) ,new Integer(18) ,new Integer(19), 
				new Integer(20) ,new Integer(21) ,new Integer(22),new Integer(23) ,new Integer(24) ,new Integer(25),
				new Integer(26)};

	/**
	 * Costruttore
	 */	
	public IWTickerOptions(IWTickerConfigurationWindow config) {
		super();

		//riferimento al parent
		configuration = config;
		
		//informazioni sugli oggetti
		iWTInfo = configuration.getApplication().getIWTickerInfo();

		//prendo i colori ed i fonts
		bg = configuration.getApplication().getConfBackgroundColor();
		df = configuration.getApplication().getDefaultFont();
		// STYLE + Font.BOLD is 0 + 1, so bold keeps the default font's family and size and only
		// adds the bold style.
		bold = new Font(df.getName(), STYLE + Font.BOLD,  df.getSize());

		//inizializzo i colori
		initBgColor1 = iWTInfo[0].getCBG();
		// Indexes 0, 1 and 2 are read without a length check, so the application must supply at
		// least three IWTickerInfo entries.
		initBgColor2 = iWTInfo[1].getCBG();
		initBgColor3 = iWTInfo[2].getCBG();
		
		initFgColor1 = iWTInfo[0].getCFG();
		initFgColor2 = iWTInfo[1].getCFG();
		initFgColor3 = iWTInfo[2].getCFG(); 
		
		initCFont1 = iWTInfo[0].getCFont();
		initCFont2 = iWTInfo[1].getCFont();
		initCFont3 = iWTInfo[2].getCFont();
		
		//inizializzo gli oggeti
		localBgColor1 = initBgColor1; 
		// The working values start equal to the initial ones. They must be set before
		// createMainPanel runs, because the combos and the swatch labels read them.
		localBgColor2 = initBgColor2; 
		localBgColor3 = initBgColor3;
		
		localFgColor1 = initFgColor1; 
		localFgColor2 = initFgColor2; 
		localFgColor3 = initFgColor3; 
		
		localCFont1 = initCFont1; 
		localCFont2 = initCFont2; 
		localCFont3 = initCFont3; 
		
		//setto gli insets al valore di zero per il pannelo
        this.setInsets(new Insets(0,0,0,0)); 	

       //registro sfondo
		this.setBackground(bg);
		
		//imposto il layout 
		this.setLayout(new BorderLayout(0,0));

		//imposto le tre compontnemi principali
		this.add(BorderLayout.NORTH, createMainPanel());
		// The order matters: createMainPanel builds the combos before createMiddlePanel creates
		// prev1..prev3. This works because each combo gets its selection before its listener is
		// added, so no visualizeFont call can reach the preview labels while they are still null.
		this.add(BorderLayout.CENTER, createMiddlePanel());
		this.add(BorderLayout.SOUTH,createButtonPanel());
		
	}

    /**
     * Costruisce il pannello dei bottoni
     */
	public JPanel createButtonPanel(){
	    
		//Insets buttonPanel 
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
        buttonPanel.setBackground(bg);
                
		//bottoni
		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);
		// Button width grows with the application font size: for size 12 the button is 73 + 12 =
		// 85 by 18 pixels. Every text button in this class uses the same rule.
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(),18));
		// OK first asks the configuration window to confirm and then closes it; Apply only
		// confirms, and Cancel only closes.
		btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					configuration.confirm();
					close();}});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(),18));
		btnApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					configuration.confirm();}});					
		
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(),18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();}});

		
	    //imposto il layout manger
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new  GridBagConstraints();
	    buttonPanel.setLayout(gbl);

	    //vincoli sul layout manager
	    gbc.insets = new Insets(0,0,0,15);
	    gbc.fill = GridBagConstraints.NONE;
		// Empty labels with weight 1 at columns 0 and 4 take all the spare width, which keeps the
		// three buttons centered as a group.
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		
	    gbc.anchor = GridBagConstraints.CENTER;
	    gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, 		 gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply,     gbc, 2, 0, 1, 1);
	
		// Cancel comes last, so it drops the 15-pixel right gap that separates OK and Apply from
		// their neighbours.
		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel,     gbc, 3, 0, 1, 1);

		//vincoli sul layout manager
	    gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
	
		//imposto il bordo
		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
        // A matte border built from an icon tiles that image; here it draws a 2-pixel line along
        // the top only, above the buttons.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

        
		//ritorno il pannello
		return buttonPanel;
	   
	}
	
    /**
     * Costruisce il pannello di mezzo
     */
	protected JPanel createMiddlePanel()
	{
		//Insets buttonPanel 
        JPanel middlePanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        middlePanel.setBackground(bg);
 
        // The title goes at the top, the three preview rows in the center and the Reset/Default
        // buttons at the bottom.
        middlePanel.setLayout(new BorderLayout(0,0));
        
        //label con il tiolo
        JPanel prevTitPanel = new JPanel();
        prevTitPanel.setBackground(bg);
		JLabel prevTit = new JLabel(configuration.getApplication().getResourceString("PREVIEW_LABEL"));
		prevTit.setFont(bold);
		prevTit.setBackground(bg);
    
	    //imposto il layout manger
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new  GridBagConstraints();
	    prevTitPanel.setLayout(gbl);

	    //vincoli sul layout manager
	    gbc.insets = new Insets(3,3,0,0);
	    gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(prevTitPanel, prevTit, gbc, 0, 0, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(prevTitPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		
		middlePanel.add(BorderLayout.NORTH, prevTitPanel);
		middlePanel.add(BorderLayout.CENTER,   createPreviewPanel());
		middlePanel.add(BorderLayout.SOUTH,createMidleButtonPanel());		
		
		return middlePanel;

	}
	
    /**
     * Costruisce il pannello con il preview
     */
	protected JPanel createPreviewPanel()
	{
		//Insets previewPanel 
        JPanel previewPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
        previewPanel.setBackground(bg);

		//stringa dei titoli
		stringaTitoli = "  ENI.MI 24,08 -0,12  -  FIA.MI 12,84 0,35  -  ENEI.MI 7,19 0,08  -  STM.MI 13,81 -0,21  -  SPI.MI 16,66 0,28  -";
		stringaNews = "  10.43(DJ) MARKET TALK: Stm, Studi e Inv. Mob. valuta scorporo memorie flash  -  10.35 (AS)+++BCE: UE;";

		//Prime 3 label
		prev1 = new JLabel(stringaTitoli);
		// Fonts and colors come from the working values, which at this point still equal the
		// initial ones.
		prev1.setFont(localCFont1);
		// Each preview is made opaque so its background color is painted; a non-opaque JLabel
		// draws no background, and BG changes would not show.
		prev1.setOpaque(true);
		prev1.setBackground(localBgColor1);
		prev1.setForeground(localFgColor1);
		prev1.setBorder(BorderFactory.createLineBorder(Color.black));
		
		prev2 = new JLabel(stringaTitoli);
		prev2.setFont(localCFont2);
		prev2.setOpaque(true);
		prev2.setBackground(localBgColor2);
		prev2.setForeground(localFgColor2);
		prev2.setBorder(BorderFactory.createLineBorder(Color.black));
		
		prev3 = new JLabel(stringaNews);
		prev3.setFont(localCFont3);
		prev3.setOpaque(true);
		prev3.setBackground(localBgColor3);
		prev3.setForeground(localFgColor3);
		prev3.setBorder(BorderFactory.createLineBorder(Color.black));
	    
	    // GridLayout(3,0) means three rows and as many columns as needed, so the three labels
	    // stack in one column of rows with equal height.
	    previewPanel.setLayout(new GridLayout(3,0));
	    previewPanel.add(prev1);
	    previewPanel.add(prev2);
	    previewPanel.add(prev3);
	    
	    return previewPanel;
	    
	}
    /**
     * Costruisce il pannello dei bottoni del pannello di mezzo
     */
	protected JPanel createMidleButtonPanel(){

		//bottoni
		JButton btnReset = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg);
		btnReset.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(),18));
		btnReset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reset and Default only change the working values and the previews; the
					// shared objects stay as they are until confirm().
					reset();}});				
			
		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg);		
		btnResetDefault.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(),18));
		btnResetDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resetDefault();}});				
		
	    
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
	    //imposto il layout manger
	    GridBagLayout gbl2 = new GridBagLayout();
	    GridBagConstraints gbc2 = new  GridBagConstraints();
	    buttonPanel.setLayout(gbl2);
	    buttonPanel.setBackground(bg);
	    
	    //vincoli sul layout manager
	    gbc2.insets = new Insets(0,3,3,3);
	    gbc2.fill = GridBagConstraints.NONE;
	    gbc2.anchor = GridBagConstraints.CENTER;
	    // Both buttons keep weight 0 and there is no filler, so GridBagLayout centers the pair in
	    // the panel.
	    gbc2.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);
	    
		return buttonPanel;
	}
	
    /**
     * Costruisce il pannello degli oggeti in alto
     */
	public JPanel createMainPanel() 
	{		

		//pannello
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bg);
		
		//Label
		JLabel lblFontName = new JLabel(configuration.getApplication().getResourceString("FONTS_LABEL"));
		lblFontName.setBackground(bg);
		lblFontName.setFont(df);
		
		JLabel lblFontSize = new JLabel(configuration.getApplication().getResourceString("SIZE_LABEL"));
		lblFontSize.setBackground(bg);
		lblFontSize.setFont(df);
		
		JLabel lblBGColors = new JLabel(configuration.getApplication().getResourceString("BACKGROUND_LABEL"));
		lblBGColors.setBackground(bg);
		lblBGColors.setFont(df);
		
		JLabel lblFGColors = new JLabel(configuration.getApplication().getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setBackground(bg);
		lblFGColors.setFont(df);

		//fonts combo 
	
		fontNameCombo1 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg);
		// The selection is set before the listener is attached, so it does not trigger
		// visualizeFont during construction.
		fontNameCombo1.setSelectedItem(localCFont1.getName());
		fontNameCombo1.addActionListener(new ActionFontListener(CONTENT_NAME1));
		fontNameCombo1.setFont(df);
		// The height is forced to 17 pixels, while the width keeps the combo's own preferred
		// width; size combos get 3 extra pixels of width.
		fontNameCombo1.setPreferredSize(new Dimension(fontNameCombo1.getPreferredSize().width,17));
		
		// fontSizes offers 8 through 26, which is 19 values; the stored size is wrapped in an
		// Integer so that equals() can match an entry.
		fontSizeCombo1 = new RoundComboBox(fontSizes, bg);
		fontSizeCombo1.setSelectedItem(new Integer(localCFont1.getSize()));
		fontSizeCombo1.addActionListener(new ActionFontListener(CONTENT_SIZE1));
		fontSizeCombo1.setFont(df);
		fontSizeCombo1.setPreferredSize(new Dimension(fontSizeCombo1.getPreferredSize().width+3,17));
		
		fontNameCombo2 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg);
		fontNameCombo2.setSelectedItem(localCFont2.getName());
		fontNameCombo2.addActionListener(new ActionFontListener(CONTENT_NAME2));
		fontNameCombo2.setFont(df);
		fontNameCombo2.setPreferredSize(new Dimension(fontNameCombo2.getPreferredSize().width,17));
		
		fontSizeCombo2 = new RoundComboBox(fontSizes, bg);
		fontSizeCombo2.setSelectedItem(new Integer(localCFont2.getSize()));
		fontSizeCombo2.addActionListener(new ActionFontListener(CONTENT_SIZE2));
		fontSizeCombo2.setFont(df);		
		fontSizeCombo2.setPreferredSize(new Dimension(fontSizeCombo2.getPreferredSize().width+3,17));
		
		fontNameCombo3 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg);
		fontNameCombo3.setSelectedItem(localCFont3.getName());
		fontNameCombo3.addActionListener(new ActionFontListener(CONTENT_NAME3));
		fontNameCombo3.setFont(df);
		fontNameCombo3.setPreferredSize(new Dimension(fontNameCombo3.getPreferredSize().width,17));
		
		fontSizeCombo3 = new RoundComboBox(fontSizes, bg);
		fontSizeCombo3.setSelectedItem(new Integer(localCFont3.getSize()));
		fontSizeCombo3.addActionListener(new ActionFontListener(CONTENT_SIZE3));
		fontSizeCombo3.setFont(df);		
		fontSizeCombo3.setPreferredSize(new Dimension(fontSizeCombo3.getPreferredSize().width+3,17));
		
		//creo i pulsanti
		ImageIcon image = configuration.getApplication().getImage("colori");
		//prima riga Background
		btnColorB1 = new JButton(image);
		// Margin and border are removed so the button shows only the color icon.
		btnColorB1.setMargin(new Insets(0,0,0,0));
		btnColorB1.setBorder(BorderFactory.createEmptyBorder());
		btnColorB1.setBackground(bg);
		btnColorB1.addActionListener(new ActionColorListener(CONTENT_BG_LABEL1));
		
		//prima riga Foreground
		btnColorF1 = new JButton(image);
		btnColorF1.setMargin(new Insets(0,0,0,0));
		btnColorF1.setBorder(BorderFactory.createEmptyBorder());
		btnColorF1.setBackground(bg);
		btnColorF1.addActionListener(new ActionColorListener(CONTENT_FG_LABEL1));

		//seconda riga Background
		btnColorB2 = new JButton(image);
		btnColorB2.setMargin(new Insets(0,0,0,0));
		btnColorB2.setBorder(BorderFactory.createEmptyBorder());
		btnColorB2.setBackground(bg);
		btnColorB2.addActionListener(new ActionColorListener(CONTENT_BG_LABEL2));

		//seconda riga Foreground
		btnColorF2 = new JButton(image);
		btnColorF2.setMargin(new Insets(0,0,0,0));
		btnColorF2.setBorder(BorderFactory.createEmptyBorder());
		btnColorF2.setBackground(bg);
		btnColorF2.addActionListener(new ActionColorListener(CONTENT_FG_LABEL2));
		
		//news Background
		btnColorB3 = new JButton(image);
		btnColorB3.setMargin(new Insets(0,0,0,0));
		btnColorB3.setBorder(BorderFactory.createEmptyBorder());
		btnColorB3.setBackground(bg);
		btnColorB3.addActionListener(new ActionColorListener(CONTENT_BG_LABEL3));

		//news Foreground
		btnColorF3 = new JButton(image);
		btnColorF3.setMargin(new Insets(0,0,0,0));
		btnColorF3.setBorder(BorderFactory.createEmptyBorder());
		btnColorF3.setBackground(bg);
		btnColorF3.addActionListener(new ActionColorListener(CONTENT_FG_LABEL3));

		//creo le label
		JLabel lbl1 = new JLabel(configuration.getApplication().getResourceString("PRIMA_LINEA_LABEL"));
		lbl1.setFont(bold);
		lbl1.setBackground(bg);
		
		JLabel lbl2 = new JLabel(configuration.getApplication().getResourceString("SECOND_LINEA_LABEL"));
		lbl2.setFont(bold);
		lbl2.setBackground(bg);

		// The news label takes its text from a different resource key and gets a colon appended.
		JLabel lbl3 = new JLabel(configuration.getApplication().getResourceString("newsLabel") + ":");
		lbl3.setBackground(bg);
		lbl3.setFont(bold);
		
		//Legacy delle prime tre labels
		lblCBG1 = new JLabel(" BG ");
		// Swatches are opaque so their background shows the color, and the black line border
		// outlines them against bg.
		lblCBG1.setOpaque(true);
		lblCBG1.setBackground(localBgColor1);
		lblCBG1.setFont(df);
		lblCBG1.setBorder(BorderFactory.createLineBorder(Color.black));
		lblCBG1.setMinimumSize(new Dimension(3,3));
		
		lblCFG1 = new JLabel(" FG ");
		lblCFG1.setOpaque(true);
		lblCFG1.setBackground(localFgColor1);
		lblCFG1.setFont(df);
		lblCFG1.setMinimumSize(new Dimension(3,3));
		lblCFG1.setBorder(BorderFactory.createLineBorder(Color.black));			
		
		lblCBG2 = new JLabel(" BG ");
		lblCBG2.setOpaque(true);
		lblCBG2.setBackground(localBgColor2);
		lblCBG2.setFont(df);
		lblCBG2.setBorder(BorderFactory.createLineBorder(Color.black));
		lblCBG2.setMinimumSize(new Dimension(3,3));
		
		lblCFG2 = new JLabel(" FG ");
		lblCFG2.setOpaque(true);
		lblCFG2.setBackground(localFgColor2);
		lblCFG2.setFont(df);
		lblCFG2.setMinimumSize(new Dimension(3,3));
		lblCFG2.setBorder(BorderFactory.createLineBorder(Color.black));			
		
		lblCBG3 = new JLabel(" BG ");
		lblCBG3.setOpaque(true);
		lblCBG3.setBackground(localBgColor3);
		lblCBG3.setFont(df);
		lblCBG3.setBorder(BorderFactory.createLineBorder(Color.black));
		lblCBG3.setMinimumSize(new Dimension(3,3));
		
		lblCFG3 = new JLabel(" FG ");
		lblCFG3.setOpaque(true);
		lblCFG3.setBackground(localFgColor3);
		lblCFG3.setFont(df);
		lblCFG3.setMinimumSize(new Dimension(3,3));
		lblCFG3.setBorder(BorderFactory.createLineBorder(Color.black));			
		
		
	    //imposto il layout manger
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new  GridBagConstraints();
	    panel.setLayout(gbl);

	    //vincoli sul layout manager
	    gbc.insets = new Insets(0,3,3,3);
	    gbc.fill = GridBagConstraints.NONE;
	    
		gbc.weightx = 0.0;
		// Row 0 holds the headers over columns 1 to 6; each color header spans two columns,
		// covering the swatch and its button. These headers are added before the anchor changes,
		// so they use the default CENTER anchor.
		GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 2, 1);
		GraphicUtil.gblAdd(panel, lblBGColors, gbc, 5, 0, 2, 1);
		
		//vincoli sul layout manager
		gbc.anchor = GridBagConstraints.WEST;

		// Rows 1, 2 and 3 repeat one layout: row label, font name, size, FG swatch and button, BG
		// swatch and button. A filler at column 7 with weight 1 then pushes the controls to the
		// left.
		GraphicUtil.gblAdd(panel, lbl1, 		  gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo1, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo1, gbc, 2, 1, 1, 1);
		
		
		GraphicUtil.gblAdd(panel, lblCFG1,     gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorF1, gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panel, lblCBG1,     gbc, 5, 1, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorB1, gbc, 6, 1, 1, 1);
			
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 7, 1, 1, 1);

		// Weight goes back to 0 before the next row; otherwise every cell added afterwards would
		// also share the spare width.
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, lbl2, 		  gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo2, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo2, gbc, 2, 2, 1, 1);
         
		GraphicUtil.gblAdd(panel, lblCFG2,     gbc, 3, 2, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorF2, gbc, 4, 2, 1, 1);
		GraphicUtil.gblAdd(panel, lblCBG2,     gbc, 5, 2, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorB2, gbc, 6, 2, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 7, 2, 1, 1);
		
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, lbl3, 		  gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo3, gbc, 1, 3, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo3, gbc, 2, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, lblCFG3,     gbc, 3, 3, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorF3, gbc, 4, 3, 1, 1);
		GraphicUtil.gblAdd(panel, lblCBG3,     gbc, 5, 3, 1, 1);
		GraphicUtil.gblAdd(panel, btnColorB3, gbc, 6, 3, 1, 1);
		
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 7, 3, 1, 1);
				
		//bordi
		ImageIcon imageLine = configuration.getApplication().getImage("horizontalLine");
		// The same tiled-line border as the button panel, drawn 2 pixels high along the bottom
		// edge only.
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, imageLine));

		return panel;
	}
	
	/**
	 * Cambia il colore secondo il realtivo comando 	
	 * @param color
	 * @param comand
	 */
	public void setColor (Color color, String comand)
	{
		//in base al nome del comando modifico una specifica parte
	
		if (comand.equals(CONTENT_BG_LABEL1)){
			// Each color command updates three things that must stay in step: the working field,
			// the preview label and the swatch. A command that matches no branch changes nothing.
			localBgColor1 = color;
			prev1.setBackground(color);	
			lblCBG1.setBackground(color);}
		else if (comand.equals(CONTENT_BG_LABEL2)){
			localBgColor2 = color;
			prev2.setBackground(color);	
			lblCBG2.setBackground(color);}
		else if (comand.equals(CONTENT_BG_LABEL3)){
			localBgColor3 = color;
			prev3.setBackground(color);	
			lblCBG3.setBackground(color);}
		else if (comand.equals(CONTENT_FG_LABEL1)){
			localFgColor1 = color; 
			// Foreground becomes the preview's text color but the swatch's background, because the
			// swatch shows the color as a fill.
			prev1.setForeground(color);	
			lblCFG1.setBackground(color);}
		else if (comand.equals(CONTENT_FG_LABEL2)){
			localFgColor2 = color;
			prev2.setForeground(color);	
			lblCFG2.setBackground(color);}
		else if (comand.equals(CONTENT_FG_LABEL3)){
			localFgColor3 = color;
			prev3.setForeground(color);	
			lblCFG3.setBackground(color);}
		//comando di reset
		else if (comand.equals(RESET_COMAND)){
			//reset dei tre colore
			localBgColor1 = initBgColor1;
			// For RESET_COMAND the color argument is ignored; the six colors captured in the
			// constructor are copied back to the fields, previews and swatches.
			prev1.setBackground(initBgColor1);	
			lblCBG1.setBackground(initBgColor1);
			localBgColor2 = initBgColor2;
			prev2.setBackground(initBgColor2);	
			lblCBG2.setBackground(initBgColor2);
			localBgColor3 = initBgColor3;
			prev3.setBackground(initBgColor3);	
			lblCBG3.setBackground(initBgColor3);

			//reset dei tre colori
			localFgColor1 = initFgColor1;
			prev1.setForeground(initFgColor1);	
			lblCFG1.setBackground(initFgColor1);
			localFgColor2 = initFgColor2;
			prev2.setForeground(initFgColor2);	
			lblCFG2.setBackground(initFgColor2);
			localFgColor3 = initFgColor3;
			prev3.setForeground(initFgColor3);	
			lblCFG3.setBackground(initFgColor3);
		}
		//comando di reset Default
		else if (comand.equals(RESET_DEFAULT_COMAND)){
			//dichiaro ed inizializzo l'array dei defaults
			IWTickerInfo[] defaultIWTInfo = configuration.getApplication().loadDefaultIWTickerInfos();
			
			//reset dei tre colori di background
			localBgColor1 = defaultIWTInfo[0].getCBG();
			// Defaults are loaded fresh from the application on each call and need at least three
			// entries. As in every branch here, only the local copies change.
			prev1.setBackground(localBgColor1);	
			lblCBG1.setBackground(localBgColor1);
			localBgColor2 = defaultIWTInfo[1].getCBG();
			prev2.setBackground(localBgColor2);	
			lblCBG2.setBackground(localBgColor2);
			localBgColor3 = defaultIWTInfo[2].getCBG();
			prev3.setBackground(localBgColor3);	
			lblCBG3.setBackground(localBgColor3);

			//reset dei tre colori di foreground
			localFgColor1 = defaultIWTInfo[0].getCFG();
			prev1.setForeground(localFgColor1);	
			lblCFG1.setBackground(localFgColor1);
			localFgColor2 = defaultIWTInfo[1].getCFG();
			prev2.setForeground(localFgColor2);	
			lblCFG2.setBackground(localFgColor2);
			localFgColor3 = defaultIWTInfo[2].getCFG();
			prev3.setForeground(localFgColor3);	
			lblCFG3.setBackground(localFgColor3);
		}
			
	} 
	
	/**
	 * Settaggio del font richiesto dal comando 	
	 * @param comand comando richiesto
	 */
	public void visualizeFont (String comand)
	{
		//nel caso di reset
		if (comand.equals(RESET_COMAND) || comand.equals(RESET_DEFAULT_COMAND)){
			//chioco del reset
			if (comand.equals(RESET_COMAND)){
				//setto i font iniziali
				localCFont1 = initCFont1;
				// Reset restores the initial Font objects themselves, so their original style is
				// kept, and it moves the combos to match, so a later edit starts from them.
				fontNameCombo1.setSelectedItem(initCFont1.getName());
				fontSizeCombo1.setSelectedItem(new Integer(initCFont1.getSize()));
				
				localCFont2 = initCFont2;
				fontNameCombo2.setSelectedItem(initCFont2.getName());
				fontSizeCombo2.setSelectedItem(new Integer(initCFont2.getSize()));
				
				localCFont3 = initCFont3;
				fontNameCombo3.setSelectedItem(initCFont3.getName());
				fontSizeCombo3.setSelectedItem(new Integer(initCFont3.getSize()));}
			
			else if	(comand.equals(RESET_DEFAULT_COMAND)){
				//dichiaro ed inizializzo l'array dei defaults
				IWTickerInfo[] defaultIWTInfo = configuration.getApplication().loadDefaultIWTickerInfos();
				
				//setto i font iniziali
				localCFont1 = defaultIWTInfo[0].getCFont();
				// This default load is separate from the one in setColor, so a single Default
				// click asks the application for the defaults twice.
				fontNameCombo1.setSelectedItem(defaultIWTInfo[0].getCFont().getName());
				fontSizeCombo1.setSelectedItem(new Integer(defaultIWTInfo[0].getCFont().getSize()));
				
				localCFont2 = defaultIWTInfo[1].getCFont();
				fontNameCombo2.setSelectedItem(defaultIWTInfo[1].getCFont().getName());
				fontSizeCombo2.setSelectedItem(new Integer(defaultIWTInfo[1].getCFont().getSize()));
				
				localCFont3 = defaultIWTInfo[2].getCFont();
				fontNameCombo3.setSelectedItem(defaultIWTInfo[2].getCFont().getName());
				fontSizeCombo3.setSelectedItem(new Integer(defaultIWTInfo[2].getCFont().getSize()));}
		}
		//in tutti gli altri casi
		else{				
			//costruisco i FONTS locai e visualizzo
			localCFont1 = new Font((String)fontNameCombo1.getSelectedItem(), STYLE, ((Integer)fontSizeCombo1.getSelectedItem()).intValue());
			localCFont2 = new Font((String)fontNameCombo2.getSelectedItem(), STYLE, ((Integer)fontSizeCombo2.getSelectedItem()).intValue());
			localCFont3 = new Font((String)fontNameCombo3.getSelectedItem(), STYLE, ((Integer)fontSizeCombo3.getSelectedItem()).intValue());
		}
		
		// All three previews are refreshed in every case, which covers both reset branches and the
		// rebuild.
		prev1.setFont(localCFont1);		
		prev2.setFont(localCFont2);
		prev3.setFont(localCFont3);
		
	}
	
	/**
	 * Conferma le operazioni effettuate e setta i valori finali
	 */
	protected void confirm()
	{
		//assegno i nuovi colori
		iWTInfo[0].setCBG(localBgColor1);
		// Writes into the IWTickerInfo objects held in iWTInfo, so every holder of those same
		// objects sees the new values. This method is the only place in the class that changes
		// them.
		iWTInfo[1].setCBG(localBgColor2);
		iWTInfo[2].setCBG(localBgColor3);

		iWTInfo[0].setCFG(localFgColor1);
		iWTInfo[1].setCFG(localFgColor2);
		iWTInfo[2].setCFG(localFgColor3);
		
		iWTInfo[0].setCFont(localCFont1);
		iWTInfo[1].setCFont(localCFont2);
		iWTInfo[2].setCFont(localCFont3);
		
	}

	/**
	 * Resetta le operazioni effettuate e setta ai valori iniziali
	 * e visualizza     
	 */
	protected void reset()
	{
		// Colors first, then fonts. For reset commands setColor never reads its color argument, so
		// the null is not used.
		setColor(null, RESET_COMAND);
		visualizeFont(RESET_COMAND);
	}

	/**
	 * Impota i valori iniziali ai valori di default   
	 */
	protected void resetDefault()
	{
		// Loads the application defaults into the working values and previews only; nothing is
		// stored until confirm().
		setColor(null, RESET_DEFAULT_COMAND);
		visualizeFont(RESET_DEFAULT_COMAND);
	}
	
	/**
	 * Chiude la finestra    
	 */
	protected void close(){
		// Closing is left entirely to the parent configuration window.
		configuration.close();
	}

	/**
	 * class implementazione del listner sul selettore del colore
	 */
	public class ActionColorListener implements ActionListener {
		
		/**
		 * Names which of the six colors this button edits; it is passed unchanged down to
		 * setColor.
		 */
		String comand;
		public ActionColorListener(String comandName){
			
			comand = comandName;}

		public void actionPerformed(ActionEvent e) {
			// Opens a modal chooser; the color is applied from inside it, not when this method
			// returns.
			detachColorChooser(comand);
		}
	}
	
	/**
	 * class implementazione del listner sulla visualizzazione degli oggetti    
	 */
	public class ActionFontListener implements ActionListener {
		
		/**
		 * Holds one of the six size or name commands, although visualizeFont treats all six the
		 * same way.
		 */
		String comand;
		public ActionFontListener(String comandName){
			
			comand = comandName;}

		public void actionPerformed(ActionEvent e) {
			// Called whenever the combo fires its action, which rebuilds and shows all three
			// preview fonts.
			visualizeFont(comand);
		}
	}	
	/**
	 * Apre il JColorChooser per il settaggio del colore 	
	 */
	public void detachColorChooser(String comand)
	{
		//scelgo il colore iniziale del JColorChooser
		Color color;
		// The chooser starts on the current working color for the command, so the dialog opens on
		// what the preview shows; an unknown command starts on white.
		if (comand.equals(CONTENT_BG_LABEL1))
			color = localBgColor1;
		else if (comand.equals(CONTENT_BG_LABEL2))
			color = localBgColor2;
		else if (comand.equals(CONTENT_BG_LABEL3))
			color = localBgColor3;
		else if (comand.equals(CONTENT_FG_LABEL1))
			color = localFgColor1;
		else if (comand.equals(CONTENT_FG_LABEL2))
			color = localFgColor2;
		else if (comand.equals(CONTENT_FG_LABEL3))
			color = localFgColor3;
		else 
			color = Color.white;		

		showColorChooser(comand, color);
		
	}

	/**
	 * Show del colore
	 */
	protected void showColorChooser(String comand, Color color){
		
		//nome da passare per l'indentificazione del comando
		final String comandName = comand;

		//creo l'interno del colorchooser
		final JColorChooser tcc = new JColorChooser();
		tcc.setColor(color);
		tcc.setPreviewPanel(null);
		// Every selection change in the chooser is applied at once through setColor, so previews
		// and swatches follow the user before OK is pressed.
		tcc.getSelectionModel().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				Color newColor = tcc.getColor();
			
				setColor(newColor, comandName);
			}});
		
		//bordo ed etichetta	
		tcc.setBorder(BorderFactory.createTitledBorder(comandName));
		tcc.setPreviewPanel(new JPanel());
        
		//listner sugli athri panel

		ActionListener okListner = new ActionListener(){
			// OK and Cancel both only hide the chooser component. The change listener has already
			// applied each picked color, so after Cancel the last pick stays in the working values
			// until Reset or Default.
			public void actionPerformed(ActionEvent e){
				
				tcc.setVisible(false);}};  
   
		ActionListener cancelListner = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				tcc.setVisible(false);}};  	

		final AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
		// Removes the third panel returned by getChooserPanels, which needs the chooser to offer
		// at least three panels. The dialog built next is modal, parented on the application's
		// external frame and titled with the command string, so showing it blocks until it is
		// closed.
		tcc.removeChooserPanel(objs[2]);

		//creo il frame
		final JDialog dialog = 
			JColorChooser.createDialog(configuration.getApplication().getExternalFrame(), comandName, true, tcc, okListner, cancelListner);
		
		// fogra per visualizzare
		dialog.setVisible(true);
		
	}
	
}//class

package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ClockWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ClockConfiguration;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

/**
 * Classe per la gestione delle configurazione dell'orologio
 *
 */
public class ClockOptionsWindow extends JInternalFrame  implements AbstractConfigurationWindow {

	Application appl;
	protected Color bgColor;
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color fgColor;
	protected Font font;
	protected Font bold;
	protected ClockWindow clockWindow;
	protected String dateFormat;
	protected String hourFormat;
	JPanel digitalPanel;
	JPanel analogPanel;
	
	ClockConfiguration clockConf;
	ClockConfiguration startClockConf;
	public final int MAX_CHARS = 80;
	public final int widthSize = 400;
	public final int heightSize = 390;
	protected RoundComboBox fontNameDateCombo;
	protected RoundComboBox fontSizeDateCombo;
	protected RoundComboBox fontNameHourCombo;
	protected RoundComboBox fontSizeHourCombo;
	protected JLabel lblBG;
	protected JLabel lblFG;
	protected JLabel analoglblBG;
	protected JLabel analoglblFG;
	protected JButton colorButton1;  //color chooser
	protected JButton colorButton2;  //color chooser
	protected JLabel trasparentBg;
	protected Color colorePresistente = null;
	protected JSlider slider;
	protected JSlider analogSlider;
	protected JSlider dimensionSlider;
	protected DimensionAnalogListener dimensionAnalogListener;
	protected int trasparencyLevel;
	protected int trasparencyAnalogLevel;
	protected JCheckBox borderActivated;
	protected JRadioButton firstFormatDate,secondFormatDate,thirdFormatDate;
	JRadioButton firstHourFormat,secondHourFormat;
	protected JRadioButton pmAm1,pmAm2;
	
	// valori dimensioni possibili per il font
	protected Integer[] fontSizes = { new Integer(10), 
			  new Integer(12), new Integer(14), new Integer(16),
			  new Integer(18), new Integer(20), new Integer(22), 
			  new Integer(24), new Integer(26), new Integer(28),
			  new Integer(36), new Integer(48), new Integer(72)
		    };
   protected JCheckBox visualizzaData;
	protected JButton analogColorButton1;
	protected JButton analogColorButton2;

	
	
	/**
	 * costruttore principale
	 * @param appl
	 * @param clockWindow
	 */
	public ClockOptionsWindow(Application appl, ClockWindow clockWindow) {
		this.appl=appl;
		//lettura informazioni dalla configuarazione
		bgColor=appl.getConfBackgroundColor();
		bgColor1=bgColor;
		bgColor2=bgColor;		
		fgColor=appl.getConfForegroundColor();
		font=appl.getDefaultFont();
		bold=new Font(font.getName(),Font.BOLD,font.getSize());
		//puntatore alla ClockWindow
		this.clockWindow=clockWindow;
		//carico la configurazione dell'orologio derivato dalla windows
		clockConf=new  ClockConfiguration(appl.getInitializationInfo().getClockInfo());
		//conservo la configurazione all'avvio della finestra
		startClockConf=new  ClockConfiguration(appl.getInitializationInfo().getClockInfo());
		// rimuovo il popup menu dall'orologio
		clockWindow.addRemovePopupListener(false);
		//setto il colore di background
		setBackground(bgColor1);
		//setto il colore del fronte
		setForeground(fgColor);
		//seto l'icona dell'internal frame
		setFrameIcon(appl.getImage("smallicon"));
		//setto il titolo dell'internal frame
		setTitle( appl.getResourceString("confClock"));
		//creo il pannello contenente le opzioni per l'orologio digitale
		digitalPanel = createDigitalOptionsPanel();
		//creo il pannello contentente le opzioni per l'orologio analogico
		analogPanel = createAnalogOptionsPanel();
		//listener per la dimensione dell'oggetto per l'orologio ANALOGICO
		dimensionAnalogListener = new DimensionAnalogListener();
		//creo il layout manager
		GridBagLayout mainLayout=new GridBagLayout();
		//creo i vincoli
		GridBagConstraints mainConstraints = new GridBagConstraints();
		//definisce un'area minima tra le zone del panel
		mainConstraints.insets = new Insets(4,1,4,1);
		//indico come si deve estendere il componente in orizzontale qualora ci fosse spazio
		//disponibile
		mainConstraints.weightx = 1.0;
		//indico di estendere il componente in entrambe le direzioni
		mainConstraints.fill=GridBagConstraints.BOTH;
		//indico di estendere il componente sia in orizzontale che in verticale se ci fosse spazio
		//disponibile
		mainConstraints.weighty = 1.0;
		
		
		JPanel  mainP = new JPanel();
		mainP.setBackground(bgColor1);
		mainP.setForeground(fgColor);
		mainP.setLayout( mainLayout);
		
		//inserimento dei componenti nel pannello
		GraphicUtil.gblAdd(mainP, analogPanel, mainConstraints, 0, 0, 1, 1);
		// Both panels occupy the same grid cell (0,0). setMode hides one of them, so only the
		// panel for the current clock mode is visible.
		GraphicUtil.gblAdd(mainP, digitalPanel, mainConstraints, 0, 0, 1, 1);
		
		getContentPane().add("Center", mainP);
		// The palette layer keeps this frame above frames on the default layer of the desktop
		// pane.
		setLayer(JLayeredPane.PALETTE_LAYER);
		
		setSize(widthSize,heightSize);
		setPreferredSize(new Dimension(widthSize,heightSize));
		show();
		//creo il super bordo
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		//imposto la trasparenza
		setBackground(new Color(0f, 0f, 0f, 0f));
		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		// quando viene chiusa la windows
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				//se la finestra e' iconificata
				if(isIcon) 
					appl.removeIconifiedWindow(ClockOptionsWindow.this);
				//se la finestra viene chiusa
				close();

				
			}
				
			// When iconified, the frame is registered with the application and hidden, so the
			// application's own iconified list represents it.
			public void internalFrameIconified(InternalFrameEvent e) {
				appl.addIconifiedWindow(ClockOptionsWindow.this);
				//nasconde la windows
				hide();
				
			}
				
			public void internalFrameDeiconified(InternalFrameEvent e) {
				appl.removeIconifiedWindow(ClockOptionsWindow.this);
				//mostra la windows
				show();
			}
				
		});
		//imposto il mode
		setMode();
		
		//l'orologio nella windowa configurazioni conterra' l'oggetto
		//a windows di configurazione
		clockWindow.setClockOptionsWindow(this);
	}


	

	/**
	 * Mostra il pannello digitale o quello analogico secondo il modo dell'orologio
	 */
	public void setMode()
	{
		//e' digitale
		if(clockWindow.getMode().equals("D"))
		{
			// The dimension slider drives the clock only while the analog panel is shown. setMode
			// must therefore run after dimensionAnalogListener has been created.
			dimensionSlider.removeChangeListener(dimensionAnalogListener);
			analogPanel.setVisible(false);
			digitalPanel.setVisible(true);
		}
		//e' analogico
		else
		{
			analogPanel.setVisible(true);
			digitalPanel.setVisible(false);
			dimensionSlider.addChangeListener(dimensionAnalogListener);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.JInternalFrame#setUI(javax.swing.plaf.InternalFrameUI)
	 */
	public void setUI(InternalFrameUI ui){
		if(ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}
	
	
	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#getApplication()
	 */
	public Application getApplication() {
		return null;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#getOrderStatusColor()
	 */
	public Hashtable getOrderStatusColor() {
		return null;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#setOrderStatusColor(java.util.Hashtable)
	 */
	public void setOrderStatusColor(Hashtable orderStatusColor) {

	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#getQTColors()
	 */
	public String[] getQTColors() {
		return null;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#configureTableFormat(java.lang.String, it.milevo.app.redux.table.tableformat.TableFormat)
	 */
	public void configureTableFormat(String tableName, TableFormat format) {

	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#confirm()
	 */
	public void confirm() {

	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#reloadGraphic(java.lang.String, java.lang.String)
	 */
	public void reloadGraphic(String type, String name) {

	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#reloadAllGraphic(it.milevo.app.redux.application.bean.TableGraphics, it.milevo.app.redux.application.bean.BookTableGraphic, it.milevo.app.redux.application.bean.PFTableGraphic, it.milevo.app.redux.application.bean.DatiMacroTableGraphic)
	 */
	public void reloadAllGraphic(TableGraphics tableGraphics,
			BookTableGraphic bookTableGraphic, PFTableGraphic pfTableGraphic,
			DatiMacroTableGraphic datiMacroTableGraphic) {

	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#checkInitialization(java.lang.String)
	 */
	public boolean checkInitialization(String initialization) {
		return false;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#close()
	 */
	public void close(){
		//reinserisco il listener
		clockWindow.addRemovePopupListener(true);
		//chiudo la finestra
		   try{
			   // If setClosed throws, the exception is printed and the windows manager is not told
			   // about the close.
			   setClosed(true);
			   appl.getWindowsManager().close(this);
			}catch (Exception ex){
			   ex.printStackTrace();
			}
	   }
	
	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.config.AbstractConfigurationWindow#getPreview()
	 */
	public InternalWindow getPreview() {
		return null;
	}
	
	/**
	 * Rende il ClockInfo
	 * @return
	 */
	public String getClockInfo()
	{
		return clockConf.getParameters();
	}
	
	
	
	/**
	 * Pannello contenente i tasti per l'inserimento delle operazioni di
	 * <br/>
	 * - Cancel 
	 * <br/>
	 * - OK
	 * <br/>
	 * - Default
	 * <br/>
	 */
	public JPanel buttonPanel() {
		//creo un pannello principale
		JPanel buttonPanel = new JPanel();
		//creo tre bottoni per la gestione dei comandi OK,DEFAULT e CANCEL
		JButton  btnCancel = GraphicUtil.createGradientTextButton(font,appl
				.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		// Button width grows with the application font size: 73 plus the size, for example 85 x 18
		// at size 12.
		btnCancel.setPreferredSize(new Dimension(73
				+ (appl.getFontSize().intValue()), 18));
		JButton btnOk = GraphicUtil.createGradientTextButton(font,appl
				.getResourceString("OK_BTN_LABEL"), bgColor1);
		btnOk.setPreferredSize(new Dimension(73
				+ (appl.getFontSize().intValue()), 18));
		JButton  btDefault = GraphicUtil.createGradientTextButton(font, appl
				.getResourceString("DEFAULT_BTN_LABEL"), bgColor1);
		btDefault.setPreferredSize(new Dimension(73
				+ (appl.getFontSize().intValue()), 18));
		
		buttonPanel.add(btnOk);
		buttonPanel.add(btDefault);
		buttonPanel.add(btnCancel);
		buttonPanel.setBackground(bgColor1);

		//listner del comando CANCEL
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				//resetto il vecchio orologio
				clockWindow.setAllClocksConfiguration(startClockConf);

				appl.getInitializationInfo().setClockInfo(startClockConf.getParameters());
				// aggiorno i componenti
				loadDigitalComponentsSettings(startClockConf);
				loadAnalogComponentsSettings(startClockConf);
				//chiudo la finesta di configurazione dell'orologio
				close();
				
			
			}
		});

	
		
		//listner del comando DEFAULT
		btDefault.addActionListener(new ActionListener()
		{
		
			public void actionPerformed(ActionEvent e) {
				// The mode is read before the reset, because setAllClocksConfiguration below may
				// change it. The mode action is fired again only if the clock was analog before
				// Default was pressed.
				boolean analogClockState = false;
				if(clockWindow.getMode().equals("A"))
				{
					analogClockState = true;
				}
				//carico la configurazione di default dell'orologio
				clockConf=new ClockConfiguration("0|0|true|dd/MM/yy|Verdana|10|HH mm ss|H24|Broadway|18|-16777216|-1|150|120|50|false|true|-16777216|-1|150|2|false|false|Europe/Rome");
				// Only the time zone survives a reset. It is read from the stored clock info, not
				// from the default string, so Default never changes the user's zone.
				clockConf.setTimeZone((new ClockConfiguration(appl.getInitializationInfo().getClockInfo())).getTimeZone());
				//imposto la nuova info dell'orologio
				appl.getInitializationInfo().setClockInfo(clockConf.getParameters());
				//aggiorno l'orologio
				clockWindow.setAllClocksConfiguration(clockConf);
				if(analogClockState)
					clockWindow.switchModeAction.actionPerformed(null); 
				// aggiorno i componenti
				loadDigitalComponentsSettings(clockConf);
				loadAnalogComponentsSettings(clockConf);
				
				
			}
		});

		//listner del comando OK
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				//sottometto le nuove configurazioni come nuove configurazioni di default
				submit();
				//chiudo la finesta di configurazione dell'orologio
				close();
				
			}
		});

		return buttonPanel;
	}

	

	/**
	 * Imposta i componenti dell'orologio analogico secondo la configurazione
	 * @param clockConf
	 */
	public void loadAnalogComponentsSettings (ClockConfiguration clockConf)
	{
		if(clockConf != null)
		{
			//aggiorno i componenti
			//COLORI
			Color colorBg=new Color(clockConf.getAnalogBackground());
			Color colorFg=new Color(clockConf.getAnalogForeground());
			//background label 
			analoglblBG.setBackground(colorBg);
			//foreground label
			analoglblFG.setBackground(colorFg);

			//settaggio del colore del bottone-
			if(colorBg.getRed()+colorBg.getGreen()+colorBg.getBlue()<350) analoglblBG.setForeground(Color.WHITE);
			else analoglblBG.setForeground(Color.BLACK);
			if(colorFg.getRed()+colorFg.getGreen()+colorFg.getBlue()<350) analoglblFG.setForeground(Color.WHITE);
			else analoglblFG.setForeground(Color.BLACK);

			//livello per l'alfa
			analogSlider.setValue(clockConf.getAnalogAlpha());
	
			//Dimension
			dimensionSlider.setValue(clockConf.getAnalogDimension());
			
		}
		
		
	}
	
	
	
	
	/**
	 * Panel contenente le tutte le opzioni per l'orologio analogico
	 * @return
	 */
	public JPanel createAnalogOptionsPanel() {
		//creo il pannello contenente le opzioni dell'orologio analogico
		analogPanel = new JPanel();
		analogPanel.setLayout(new BorderLayout(0,0));
		JPanel mainPanel=new JPanel(new BorderLayout());
		analogPanel.add(mainPanel);
		JPanel centralPanel = new JPanel(new GridLayout(2,1));
		centralPanel.add(createAnalogDimensionPanel());
		centralPanel.add(createAnalogColorPanel());
		mainPanel.add("Center", centralPanel);
		// buttonPanel() is called once per mode panel, so each panel has its own OK/Default/Cancel
		// buttons with their own listeners.
		mainPanel.add("South", buttonPanel());
		
		//aggiorno i componenti
		loadAnalogComponentsSettings(clockConf);
		
		analogPanel.setBackground(bgColor1);
		
		
		return analogPanel;
	}
	
	/**
	 * Componente Dimission
	 * @return
	 */
	public JPanel createAnalogDimensionPanel() {
		JPanel mainDimensionPanel = GraphicUtil
		.createPanelWithInsets(new Insets(15,10,15,10));
		mainDimensionPanel.setLayout(new BorderLayout());
		mainDimensionPanel.setBackground(bgColor1);
		JPanel dimensionPanel = GraphicUtil
		.createPanelWithInsets(new Insets(4, 4, 4, 4));
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dimensionPanel.setLayout(gbl1);
		dimensionPanel.setBackground(bgColor);
		dimensionPanel.setForeground(fgColor);
		dimensionPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				new Color(230, 230, 230)));


		JLabel dimensionLabel=new JLabel(appl
				.getResourceString("DIMENSIONS_LABEL"));
		dimensionLabel.setFont(bold);
		dimensionLabel.setForeground(fgColor);


		// Three snapping steps, 1 to 3, labelled small, medium and big through the label table
		// below.
		dimensionSlider = new JSlider(1,3);
		dimensionSlider.setMajorTickSpacing(1);
		dimensionSlider.setPaintTicks(true);
		dimensionSlider.setPaintLabels(true);
		dimensionSlider.setSnapToTicks(true);
		
		dimensionSlider.setOpaque(false);
		dimensionSlider.setBackground(new Color(190,190,190));

		Hashtable<Integer, JLabel> sliderLabels = new Hashtable<Integer, JLabel>();
		JLabel label1 = new JLabel(appl
				.getResourceString("smallLbl"));
		JLabel label2 = new JLabel(appl
				.getResourceString("mediumLbl"));
		JLabel label3 = new JLabel(appl
				.getResourceString("bigLbl"));
		
		label1.setFont(bold);
		label2.setFont(bold);
		label3.setFont(bold);

		label1.setForeground(Color.BLACK);
		label2.setForeground(Color.BLACK);
		label3.setForeground(Color.BLACK);
		
			sliderLabels.put(1, label1);
		sliderLabels.put(2, label2);
		sliderLabels.put(3, label3);
		

		dimensionSlider.setLabelTable(sliderLabels);
		
		dimensionSlider.addChangeListener(dimensionAnalogListener);
		
		
		
		
		JPanel  innerPanel = new JPanel();
		innerPanel.setPreferredSize(new Dimension(220,70));
		innerPanel.setBackground(Color.WHITE);
		innerPanel.add(dimensionSlider);
		innerPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		innerPanel.setBorder(new LineBorder(bgColor2,3));
		
		
		constraints.weightx = 1.0;
     	constraints.weighty = 1.0;
		GraphicUtil.gblAdd(dimensionPanel, innerPanel, constraints, 0, 0, 1, 1);

		mainDimensionPanel.add("North",dimensionLabel);
		mainDimensionPanel.add("Center",dimensionPanel);
	
		return mainDimensionPanel;
	}
	
	
	public JPanel createAnalogColorPanel() {
		JPanel mainColorPanel = GraphicUtil
		.createPanelWithInsets(new Insets(15,10,15,10));
		mainColorPanel.setLayout(new BorderLayout());
		mainColorPanel.setBackground(bgColor1);
		JPanel colorPanel = GraphicUtil
		.createPanelWithInsets(new Insets(4, 4, 4, 4));
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		colorPanel.setLayout(gbl1);
		colorPanel.setBackground(bgColor);
		colorPanel.setForeground(fgColor);
		colorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				new Color(230, 230, 230)));

		//bottone di background
		analogColorButton1= new JButton(appl.getImage("coloriOff"));
		analogColorButton1.setBackground(bgColor);
		analogColorButton1.setBorder(BorderFactory.createEmptyBorder());
		analogColorButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAnalogColorChooser(false);
			}
		});

		//bottone di foreground
		analogColorButton2= new JButton(appl.getImage("coloriOff"));
		analogColorButton2.setBackground(bgColor);
		analogColorButton2.setBorder(BorderFactory.createEmptyBorder());
		analogColorButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				showAnalogColorChooser(true);

			}
		});

		
		analogColorButton1.setMargin(new Insets(0,0,0,0));
		analogColorButton2.setMargin(new Insets(0,0,0,0));
         
		
		
		
		//label del colore di background e foreground
		analoglblBG = new JLabel("  BG  ");
	   analoglblFG= new JLabel("  FG  ");

		analoglblBG.setFont(bold);
		analoglblFG.setFont(bold);

		RoundBigLabelUI roundLableUI = new RoundBigLabelUI(bgColor);
		analoglblBG.setOpaque(true);
		analoglblBG.setUI(roundLableUI);
		
		
		RoundBigLabelUI roundLableUI2 = new RoundBigLabelUI(bgColor);
		analoglblFG.setOpaque(true);
		analoglblFG.setUI(roundLableUI2);

		
		analoglblBG.setPreferredSize(new Dimension(35,25));
      analoglblFG.setPreferredSize(new Dimension(35,25));

		Color fG=analoglblFG.getBackground();
		Color bG=analoglblBG.getBackground();

		analoglblBG.setBorder(null);

		if(bG.getRed()+bG.getGreen()+bG.getBlue()<350)
			analoglblBG.setForeground(Color.WHITE);
		else 
			analoglblBG.setForeground(Color.BLACK);
		if(fG.getRed()+fG.getGreen()+fG.getBlue()<350)
			analoglblFG.setForeground(Color.WHITE);
		else 
			analoglblFG.setForeground(Color.BLACK);

		analoglblBG.setFont(font);
		analoglblBG.setOpaque(true);
		analoglblBG.setBorder(BorderFactory.createEmptyBorder());

		analoglblFG.setFont(font);
		analoglblFG.setOpaque(true);
		analoglblFG.setBorder(BorderFactory.createEmptyBorder());

		// trasparentBg is also assigned in createDigitalColorPanel. The analog panel is built
		// second, so the field ends up holding this label.
		trasparentBg=new JLabel(appl.getResourceString("TRASPARENT_BACKGROUND_LABEL"));
		trasparentBg.setFont(bold);
		trasparentBg.setBackground(bgColor);
		trasparentBg.setForeground(fgColor);
                

        // Alpha range 0..255, starting at 0 until the configuration is loaded.
        analogSlider = new JSlider(JSlider.HORIZONTAL, 0, 255,0);
       
		analogSlider.setOpaque(false);
		analogSlider.setBackground(new Color(190,190,190));
       
		
		analogSlider.addChangeListener(new TrasparencyAnalogLevelListener());
		analogSlider.setPreferredSize(new Dimension(80,25));

		JLabel dummyLbl = new JLabel();
		dummyLbl.setPreferredSize(new Dimension(50,20));
		
		
		JPanel panel00=new JPanel();
		JPanel panel10=new JPanel();
		panel00.setBackground(bgColor);
		panel10.setBackground(bgColor);
		panel00.setPreferredSize(new Dimension(120,40));
		panel10.setPreferredSize(new Dimension(120,40));

      //aggiungo i labels per background e forgound per il panel 00 con i color houser
      
		panel00.add(analoglblBG);
		panel00.add(analogColorButton1);

      
		//aggiungo i labels per la background e forground per il panel 10 con i corrispondentti color Chosser
		panel10.add(analoglblFG);
		panel10.add(analogColorButton2);

		constraints.anchor=GridBagConstraints.CENTER;
		constraints.weightx = 1.0;
     	constraints.weighty = 1.0;
		GraphicUtil.gblAdd(colorPanel, panel00, constraints, 0,0, 1, 1);
		GraphicUtil.gblAdd(colorPanel, panel10, constraints, 1,0, 1, 1);
		
		constraints.anchor=GridBagConstraints.CENTER;
		// The transparency caption sits in row 2, under the slider in row 1.
		GraphicUtil.gblAdd(colorPanel, trasparentBg, constraints, 0, 2, 1, 1);

		analogSlider.setForeground(new Color(190,190,190));
		GraphicUtil.gblAdd(colorPanel, analogSlider, constraints, 0, 1, 1, 1);


		constraints.anchor=GridBagConstraints.WEST;
		//aggiungo il titolo
		 JLabel setupLabel=new JLabel(appl
				 .getResourceString("SETUP_COLORS_LABEL"));
		 setupLabel.setFont(bold);
		 setupLabel.setForeground(fgColor);
		
		
		constraints.weightx = 1.0;
		constraints.fill=GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		mainColorPanel.add("North",setupLabel);
		mainColorPanel.add("Center",colorPanel);

				
		return mainColorPanel;
	}

	
	
	
	
	/**
	 * Panel contenente le tutte le opzioni per l'orologio digitale
	 * @return
	 */
	public JPanel createDigitalOptionsPanel() {
		//creo il pannello contenente le opzioni dell'orologio digitale
		JPanel digitalOptionsWP = new JPanel();
		digitalOptionsWP.setLayout(new BorderLayout(0,0));
		JPanel mainPanel=new JPanel(new BorderLayout());
		digitalOptionsWP.add(mainPanel);
		JPanel centralPanel = new JPanel();
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		//definisce un'area minima tra le zone del panel
		gbc.insets = new Insets(4,1,4,1);
		//indico come si deve estendere il componente in orizzontale qualora ci fosse spazio
		//disponibile
		gbc.weightx = 1.0;
		//indico di estendere il componente in entrambe le direzioni
		gbc.fill=GridBagConstraints.BOTH;
		//creo i titoli per i comonenti panel
		JLabel datePanelLabel = new JLabel(appl.getResourceString("DATE_LABEL"));
		JLabel hourPanelLabel = new JLabel(appl.getResourceString("HOUR_LABEL"));
		JLabel createPanelLabel = new JLabel(appl.getResourceString("SETUP_COLORS_LABEL"));
		datePanelLabel.setFont(bold);
      hourPanelLabel.setFont(bold);
      createPanelLabel.setFont(bold);
		
		datePanelLabel.setForeground(fgColor);
      hourPanelLabel.setForeground(fgColor);
      createPanelLabel.setForeground(fgColor);
		//creo tre pannelli
		JPanel digitalP1=new JPanel(new BorderLayout());
		JPanel digitalP2=new JPanel(new BorderLayout());
		JPanel digitalP3=new JPanel(new BorderLayout());

		digitalP1.setBackground(bgColor1);
		digitalP2.setBackground(bgColor1);
		digitalP3.setBackground(bgColor1);
		
      //cabio la dimensione preferita dei pannelli
      digitalP1.setPreferredSize(new Dimension(380,100));
		digitalP2.setPreferredSize(new Dimension(380,100));
		digitalP3.setPreferredSize(new Dimension(380,115));
		
		//definisco i componenti
		digitalP1.add("North",datePanelLabel);
		digitalP1.add("Center",createDatePanel());
		digitalP2.add("North",hourPanelLabel);
		digitalP2.add("Center",createHourPanel());
		digitalP3.add("North",createPanelLabel);
		digitalP3.add("Center",createDigitalColorPanel());
		
      
		
      //metto i pannelli interno al form principale
	   GraphicUtil.gblAdd(centralPanel, digitalP1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(centralPanel, digitalP2, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(centralPanel, digitalP3, gbc, 0, 2, 1, 1);

		
	
		//setto i colori
		centralPanel.setBackground(bgColor1);

	
      //aggiungo il principale al form
      mainPanel.add("Center", centralPanel);
	   mainPanel.add("South", buttonPanel());

	
   	// tutte le label riprendonno il loro colore
		loadDigitalComponentsSettings(clockConf);
	
		digitalOptionsWP.setBackground(bgColor1);
		mainPanel.setBackground(bgColor);
		digitalOptionsWP.setBackground(bgColor1);

		
		return digitalOptionsWP;
	}

	
	/**
	 * Imposto le modifiche come definitive se si preme il tasto OK
	 */
	public void submit() {
		
		//carico la configurazione attuale dell'orologio
		ClockConfiguration clockConfToSave = new ClockConfiguration(appl.getInitializationInfo().getClockInfo());
		
      //setto il formato
      String formatDate=null;
		
		// Any state other than the first two buttons saves "dd MMM yy". The ButtonGroup keeps
		// exactly one of the three selected.
		if (firstFormatDate.isSelected())
			formatDate= "dd/MM/yy";
		else if (secondFormatDate.isSelected())
			formatDate="MM/dd/yy";
		else
			formatDate= "dd MMM yy";
      
		
		//setto la nuova configurazione da salvare
		//pos X
		clockConfToSave.setPositionX(clockWindow.getLocation().x);
		//pos Y
		clockConfToSave.setPositionY(clockWindow.getLocation().y);
      //data da visualizzare?
		clockConfToSave.setViewData(visualizzaData.isSelected());
		//formato della data
		clockConfToSave.setDateFormat(formatDate);
		//font della data
		clockConfToSave.setDateFont((String)fontNameDateCombo.getSelectedItem());
		//size del font della data
		clockConfToSave.setFontSizeDate(fontSizes[fontSizeDateCombo.getSelectedIndex()]);
      //formato dell'a ora
		clockConfToSave.setHourFormat(firstHourFormat.isSelected() ? "HH mm" : "HH mm ss");
		//formato H 24 o PM/AM
		clockConfToSave.setAmPmFormat(pmAm1.isSelected() ? "H24" : "PMAM");
		//font dell'ora
		clockConfToSave.setHourFont((String)fontNameHourCombo.getSelectedItem());
		//size del font dell'ora
		clockConfToSave.setFontSizeHour(fontSizes[fontSizeHourCombo.getSelectedIndex()]);
      //Background
		clockConfToSave.setBackground(lblBG.getBackground().getRGB());
		//foreground
		clockConfToSave.setForeground(lblFG.getBackground().getRGB());
		//livello di trasparenza e bordo
		clockConfToSave.setBackAlpha(slider.getValue());
		clockConfToSave.setBorderActivated(borderActivated.isSelected());
		
		//definsico se e' digitale o analogico
		clockConfToSave.setDigitalClock(clockWindow.getMode().equals("D"));
		
		//ANALOGICO
		clockConfToSave.setAnalogBackground(analoglblBG.getBackground().getRGB());
		clockConfToSave.setAnalogForeground(analoglblFG.getBackground().getRGB());
		clockConfToSave.setAnalogAlpha(analogSlider.getValue());
		clockConfToSave.setAnalogDimension(dimensionSlider.getValue());
		//time ZOne
		clockConfToSave.setTimeZone(clockWindow.getTimeZone());
		
		//alla fine salvo le dimensioni X,Y di digital Clock
		if(clockWindow.getMode().equals("D"))
		{
			clockConfToSave.setDigitalSizeX(clockWindow.getSize().width);
			clockConfToSave.setDigitalSizeY(clockWindow.getSize().height);
		}
		else
		{
			clockConfToSave.setDigitalSizeX(clockConf.getDigitalSizeX());
			clockConfToSave.setDigitalSizeY(clockConf.getDigitalSizeY());
		}
		
		
		// aggiorno le nuove impostazioni
		appl.getInitializationInfo().setClockInfo(clockConfToSave.getParameters());
		//aggiorno l'orologio
		clockWindow.setAllClocksConfiguration(clockConfToSave);
	}

	/**
	 * Imposta i componenti dell'orologio digitale secondo la configurazione
	 * @param clockConf
	 */
	public void loadDigitalComponentsSettings(ClockConfiguration clockConf)
	{
		if(clockConf != null)
		{
			//aggiorno i componenti
			//Visualizzo la data?
			visualizzaData.setSelected(clockConf.isViewData());
			//Formato della data
		
			if(clockConf.getDateFormat().equals("dd/MM/yy"))
			{
				firstFormatDate.setSelected(true);
				secondFormatDate.setSelected(false);
				thirdFormatDate.setSelected(false);
			}
			else if(clockConf.getDateFormat().equals("MM/dd/yy"))
			{
				firstFormatDate.setSelected(false);
				secondFormatDate.setSelected(true);
				thirdFormatDate.setSelected(false);
			}
			else
			{
				firstFormatDate.setSelected(false);
				secondFormatDate.setSelected(false);
				thirdFormatDate.setSelected(true);
			}
			//true = activazion .False = dattivo
			selectDateControls((visualizzaData.isSelected()));
			
			/**Tipi di font **/
			/**Tipo della data**/
			fontNameDateCombo.setSelectedItem(clockConf.getDateFont());
			/**Size della data**/
			fontSizeDateCombo.setSelectedItem(clockConf.getFontSizeDate());
		
			/** Stato dell'ora **/
			if(clockConf.getHourFormat().equals("HH mm"))
			{
				firstHourFormat.setSelected(true);
				secondHourFormat.setSelected(false);
			}
			else
			{
				firstHourFormat.setSelected(false);
				secondHourFormat.setSelected(true);
			}
			/*** Parametri dell ora ***/
			if(!clockConf.getAmPmFormat().equals("PMAM"))
			{
				pmAm1.setSelected(true);
				pmAm2.setSelected(false);
			}
			else
			{
				pmAm1.setSelected(false);
				pmAm2.setSelected(true);
			}
			/*** parametri dell'ora ***/
			fontNameHourCombo.setSelectedItem(clockConf.getHourFont());
			fontSizeHourCombo.setSelectedItem(clockConf.getFontSizeHour());
			//BACKGROUND
			Color colorBg=new Color(clockConf.getBackground());
			Color colorFg=new Color(clockConf.getForeground());
			//background label 
			lblBG.setBackground(colorBg);
			//foreground label
			lblFG.setBackground(colorFg);
			//settaggio del colore del bottone-
			if(colorBg.getRed()+colorBg.getGreen()+colorBg.getBlue()<350) lblBG.setForeground(Color.WHITE);
			else lblBG.setForeground(Color.BLACK);
			if(colorFg.getRed()+colorFg.getGreen()+colorFg.getBlue()<350) lblFG.setForeground(Color.WHITE);
			else lblFG.setForeground(Color.BLACK);
			//livello per l'alfa e bordo
			slider.setValue(clockConf.getBackAlpha());
			borderActivated.setSelected(clockConf.getBorderActivated());
		}
	}
	
	
	
	 /** 
	  * Crea tutti i componenti della Data
	  * @return - Panel
	  */
	public JPanel createDatePanel() {
		JPanel datePanel = GraphicUtil
		.createPanelWithInsets(new Insets(15,10,15,10));
		datePanel.setBorder(new LineBorder(Color.WHITE,1));
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		datePanel.setLayout(gbl1);
		
		//definisco i contratto  in senso orizzontale
		 constraints.weightx = 1.0;
		 constraints.fill=GridBagConstraints.BOTH;


       //check box per l'attivazione o la disattivazione della data
		 visualizzaData=new JCheckBox(appl.getResourceString("SHOW_DATE_LABEL"));
        visualizzaData.setBackground(bgColor);
        visualizzaData.setForeground(fgColor);
		 //creo uno spazio intorno al componente
		 constraints.insets=new Insets(3,1,0,1);
       //lo faccio apparire verso ovest
		 constraints.anchor=GridBagConstraints.WEST;

		 //gestisco l'azione all'interno del check-box per l'attivazione della data
		 visualizzaData.addActionListener(new HideDateListener()); 
		 
		  //aggiungo al pannello principale il check-box per visualizzare la data
		   GraphicUtil.gblAdd(datePanel, visualizzaData, constraints, 0, 0, 1, 1);

		//aggiungo la stringa di formato della data
       JLabel formatoData=new JLabel(appl.getResourceString("DATE_SETTINGS")+":");
       formatoData.setForeground(fgColor);
       //aggiungo il label al panel
       GraphicUtil.gblAdd(datePanel, formatoData, constraints, 0, 1, 1, 1);

       //gestisco i formati delle possibili scelte della data
       ButtonGroup groupormati=new ButtonGroup();
		  firstFormatDate = new JRadioButton("dd/MM/yy",true);
        firstFormatDate.setBackground(bgColor);
        firstFormatDate.setForeground(fgColor);
		  secondFormatDate = new JRadioButton("MM/dd/yy");
        secondFormatDate.setBackground(bgColor);
        secondFormatDate.setForeground(fgColor);
		  thirdFormatDate = new JRadioButton("dd MMM yy");
        thirdFormatDate.setBackground(bgColor);
        thirdFormatDate.setForeground(fgColor);
		  
        firstFormatDate.addActionListener(new DataFormatListener("dd/MM/yy"));
		  secondFormatDate.addActionListener(new DataFormatListener("MM/dd/yy"));
		  thirdFormatDate.addActionListener(new DataFormatListener("dd MMM yy"));
        
		  
        groupormati.add(firstFormatDate);
        groupormati.add(secondFormatDate);
        groupormati.add(thirdFormatDate);
        
        //aggiungo i panel formati
        GraphicUtil.gblAdd(datePanel, firstFormatDate, constraints, 1, 1, 1, 1);
        GraphicUtil.gblAdd(datePanel, secondFormatDate, constraints, 2, 1, 1, 1);
        GraphicUtil.gblAdd(datePanel, thirdFormatDate, constraints, 3, 1, 1, 1);

		 JLabel stile=new JLabel(appl.getResourceString("STYLE_LABEL")+":");
       stile.setForeground(fgColor);
		 //aggiungo il label al panel
       GraphicUtil.gblAdd(datePanel, stile, constraints, 0, 2, 1, 1);

		 //aggiungo i font
		 fontNameDateCombo=new RoundComboBox(GraphicsEnvironment
		    .getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
				 bgColor);
		 //cambio la size della comboBox
       fontNameDateCombo.setPreferredSize(new Dimension(fontNameDateCombo.getPreferredSize().width,17));
		 //seleziono il tipo di configurazione all'avvio
		 fontNameDateCombo.setSelectedItem(appl.getDefaultFont().getName());
		 //setto il font per il combo box
		 fontNameDateCombo.setFont(font);
		 
		 fontNameDateCombo.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));
		 
		 fontNameDateCombo.addActionListener(new ActionDateFontListener());
   
		

		 //aggiungo al pannello la combo Box
		 GraphicUtil.gblAdd(datePanel, fontNameDateCombo, constraints, 1, 2, 2, 1);

		 // Built from the same fontSizes array that submit indexes, so items and indexes stay
		 // aligned.
		 fontSizeDateCombo = new RoundComboBox(fontSizes, bgColor);
		 fontSizeDateCombo.setPreferredSize(new Dimension(fontSizeDateCombo.getPreferredSize().width,17));
		 // Initial choice (12) made before the listener is attached, so no event reaches the
		 // clock. loadDigitalComponentsSettings later selects the configured size.
		 fontSizeDateCombo.setSelectedItem(fontSizes[1]);
		 fontSizeDateCombo.setFont(font);
		 
		 // Fixes the size combo at 50 x 17, replacing the height-only preferred size set just
		 // above.
		 Dimension sizeDim=new Dimension(50,17);
		 fontSizeDateCombo.setPreferredSize(sizeDim);
		 fontSizeDateCombo.setMinimumSize(sizeDim);
		 fontSizeDateCombo.setMaximumSize(sizeDim);
		 fontSizeDateCombo.addActionListener(new ActionDateFontListener());
		 
		 
		 GraphicUtil.gblAdd(datePanel, fontSizeDateCombo, constraints, 3, 2, 1, 1);
	
		
		 datePanel.setBackground(bgColor);
		 datePanel.setForeground(fgColor);

		
		
		 return datePanel;
	}
	

	/** 
	  * Crea tutti i componenti dell'ora
	  * @return - Panel
	  */
	public JPanel createHourPanel() {
		JPanel hourPanel = GraphicUtil
		.createPanelWithInsets(new Insets(4,4,4,4));
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		hourPanel.setLayout(gbl1);
		
		//definisco i contratto  in senso orizzontale
		 constraints.weightx = 1.0;
		 constraints.fill=GridBagConstraints.BOTH;

		 hourPanel.setBackground(bgColor);
		 hourPanel.setForeground(fgColor);
		 hourPanel.setBorder(new LineBorder(Color.WHITE,1));
		
		 //definisco uno spazio minimo al componente
		 constraints.insets=new Insets(3,1,0,1);
       //lo faccio apparire verso ovest
		 constraints.anchor=GridBagConstraints.WEST;
		 //aggiungo la stringa di formato dell'ora
       JLabel formatoData=new JLabel(appl.getResourceString("HOUR_SETTINGS")+":");
       formatoData.setForeground(fgColor);
       
       
       //aggiungo il label al panel
      
       GraphicUtil.gblAdd(hourPanel, formatoData, constraints, 0, 1, 1, 1);

       //gestisco i formati delle possibili scelte dell'ora
       ButtonGroup groupormati=new ButtonGroup();
		  firstHourFormat = new JRadioButton("hh:mm",true);
        firstHourFormat.setBackground(bgColor);
        firstHourFormat.setForeground(fgColor);
		  secondHourFormat = new JRadioButton("hh:mm:ss");
        secondHourFormat.setBackground(bgColor);
        secondHourFormat.setForeground(fgColor);
		  
        //Listener per i formati di visualizzazione dell'ora
        firstHourFormat.addActionListener(new HourListener());
		  secondHourFormat.addActionListener(new HourListener());
	
		  
        GraphicUtil.gblAdd(hourPanel, firstHourFormat, constraints, 1, 1, 1, 1);
        GraphicUtil.gblAdd(hourPanel, secondHourFormat, constraints, 2, 1, 1, 1);
        groupormati.add(firstHourFormat);
        groupormati.add(secondHourFormat);
        
        
        /*** formato Pm / Am 24h*/
        
        pmAm1= new JRadioButton("24h",true);
        pmAm1.setBackground(bgColor);
        pmAm1.setForeground(fgColor);
		  pmAm2 = new JRadioButton("Pm/Am");
        pmAm2.setBackground(bgColor);
        pmAm2.setForeground(fgColor);
        
		  //gestisco i formati 24h o Pm/Am
        ButtonGroup groupPmAm=new ButtonGroup();
        groupPmAm.add(pmAm2);
        groupPmAm.add(pmAm1);
		  
		  
		  pmAm1.addActionListener(new HourListener());
		  pmAm2.addActionListener(new HourListener());
		  
        //aggiungo al formulario princiaple
        GraphicUtil.gblAdd(hourPanel, pmAm1, constraints, 1, 2, 1, 1);
        GraphicUtil.gblAdd(hourPanel, pmAm2, constraints, 2, 2, 1, 1);

        
       
		 //aggiungo i font
         fontNameHourCombo=new RoundComboBox(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
				bgColor);
        //cambio la size della comboBox
        fontNameHourCombo.setPreferredSize(new Dimension(fontNameHourCombo.getPreferredSize().width,17));
		//seleziono il tipo di configurazione all'avvio
		fontNameHourCombo.setSelectedItem(appl.getDefaultFont().getName());
		//setto il font per il combo box
		fontNameHourCombo.setFont(font);
		fontNameHourCombo.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));

		//aggiungo la stringa dello stile
       JLabel stile=new JLabel(appl.getResourceString("STYLE_LABEL")+":");
       stile.setForeground(fgColor);
		 //aggiungo il label al panel
       GraphicUtil.gblAdd(hourPanel, stile, constraints, 0, 3, 1, 1);
       
       //aggiungo al formulario principale
       GraphicUtil.gblAdd(hourPanel, fontNameHourCombo, constraints, 1, 3, 2, 1);

		fontSizeHourCombo = new RoundComboBox(fontSizes, bgColor);
		fontSizeHourCombo.setPreferredSize(new Dimension(fontSizeHourCombo.getPreferredSize().width,17));
		// Selected before the listeners are added below, so this initial 18 does not reach the
		// clock.
		fontSizeHourCombo.setSelectedItem(fontSizes[4]);
		fontSizeHourCombo.setFont(font);
		
		Dimension sizeDim=new Dimension(50,17);
		fontSizeHourCombo.setPreferredSize(sizeDim);
		fontSizeHourCombo.setMinimumSize(sizeDim);
		fontSizeHourCombo.setMaximumSize(sizeDim);
		GraphicUtil.gblAdd(hourPanel, fontSizeHourCombo, constraints, 3, 3, 1, 1);
	
	
		fontNameHourCombo.addActionListener(new ActionHourFontListener());
		fontSizeHourCombo.addActionListener(new ActionHourFontListener());

		return hourPanel;	
	}


	
	
	/**
	 * Panel contenente tutti i componenti dei colori per l'orologio digitale
	 * @return
	 */
	public JPanel createDigitalColorPanel() {
		JPanel colorPanel = GraphicUtil
		.createPanelWithInsets(new Insets(4, 4, 4, 4));
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		colorPanel.setLayout(gbl1);
		colorPanel.setBackground(bgColor);
		colorPanel.setForeground(fgColor);
		colorPanel.setBorder(new LineBorder(Color.WHITE,1));

		colorButton1 = new JButton(appl.getImage("coloriOff"));
		colorButton1.setMargin(new Insets(0,0,0,0));
		colorButton1.setBackground(bgColor);
		colorButton1.setBorder(BorderFactory.createEmptyBorder());
		colorButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				showColorChooser(false);

			}
		});

		colorButton2 = new JButton(appl.getImage("coloriOff"));
		colorButton2.setMargin(new Insets(0,0,0,0));
		colorButton2.setBackground(bgColor);
		colorButton2.setBorder(BorderFactory.createEmptyBorder());
		colorButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				showColorChooser(true);

			}
		});


		colorButton1.setMargin(new Insets(0,0,0,0));
		colorButton1.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		colorButton1.setBackground(bgColor);
		colorButton1.setOpaque(false);

		colorButton2.setMargin(new Insets(0,0,0,0));
		colorButton2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		colorButton2.setBackground(bgColor);
		colorButton2.setOpaque(false);
		
		lblBG = new JLabel("  BG  ");
		// Placeholder colours, black and white, until loadDigitalComponentsSettings applies the
		// configured ones.
		lblBG.setBackground(Color.BLACK);
		lblFG = new JLabel("  FG  ");

		lblFG.setBackground(Color.WHITE);
		lblBG.setFont(bold);
		lblFG.setFont(bold);
		
		
		

		Color fG=lblFG.getBackground();
		Color bG=lblBG.getBackground();

		lblBG.setSize(new Dimension(35,25));
		lblFG.setSize(new Dimension(35,25));

		lblBG.setPreferredSize(new Dimension(35,25));
	lblFG.setPreferredSize(new Dimension(35,25));

		if(bG.getRed()+bG.getGreen()+bG.getBlue()<350)
			lblBG.setForeground(Color.WHITE);
		else lblBG.setForeground(Color.BLACK);
		if(fG.getRed()+fG.getGreen()+fG.getBlue()<350)
			lblFG.setForeground(Color.WHITE);
		else lblFG.setForeground(Color.BLACK);

		lblBG.setFont(font);
		lblBG.setOpaque(true);
		lblBG.setBorder(BorderFactory.createEmptyBorder());

			lblFG.setFont(font);
		lblFG.setOpaque(true);
		lblFG.setBorder(BorderFactory.createEmptyBorder());
		
		RoundBigLabelUI roundLableUI = new RoundBigLabelUI(bgColor);
		lblBG.setOpaque(true);
		lblBG.setUI(roundLableUI);
		
		
		RoundBigLabelUI roundLableUI2 = new RoundBigLabelUI(bgColor);
		lblFG.setOpaque(true);
		lblFG.setUI(roundLableUI2);
		
		
		JPanel panel00=new JPanel();
		JPanel panel10=new JPanel();
		panel00.setBackground(bgColor);
		panel10.setBackground(bgColor);
		panel00.setSize(new Dimension(120,40));
		panel10.setSize(new Dimension(120,40));
		panel00.setPreferredSize(new Dimension(120,40));
		panel10.setPreferredSize(new Dimension(120,40));

		panel00.add(lblBG);
		panel00.add(colorButton1);

		panel10.add(lblFG);
		panel10.add(colorButton2);

		trasparentBg=new JLabel(appl.getResourceString("TRASPARENT_BACKGROUND_LABEL"));
		trasparentBg.setBackground(bgColor);
		trasparentBg.setForeground(fgColor);
		trasparentBg.setFont(bold);

		slider = new JSlider(JSlider.HORIZONTAL, 0, 255,0);
		
		slider.setBackground(new Color(190,190,190));
		slider.setOpaque(false);
		slider.addChangeListener(new TrasparencyLevelListener());
		
		slider.setPreferredSize(new Dimension(80,25));
		// Not focusable, so the slider never takes the keyboard focus inside this frame.
		slider.setFocusable(false);
		
		
		borderActivated = new JCheckBox(appl.getResourceString("HIDE_BORDER"));
		borderActivated.setFont(bold);
		borderActivated.setBackground(bgColor);
		borderActivated.setForeground(fgColor);

		borderActivated.addActionListener(new HideBorder());
		


		JLabel dummyLbl = new JLabel();
		dummyLbl.setPreferredSize(new Dimension(50,20));
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(bgColor);
		
		p.add("North",slider);
		p.add("South",trasparentBg);

		constraints.anchor=GridBagConstraints.CENTER;
		constraints.weightx = 1.0;
		GraphicUtil.gblAdd(colorPanel, panel00, constraints, 0,0, 1, 1);
		GraphicUtil.gblAdd(colorPanel, panel10, constraints, 1,0, 1, 1);

		GraphicUtil.gblAdd(colorPanel, p, constraints, 0,1, 1, 1);
		
		GraphicUtil.gblAdd(colorPanel, borderActivated, constraints, 1,1, 1, 1);
		constraints.anchor=GridBagConstraints.WEST;

		colorPanel.setBackground(bgColor);

		return colorPanel;
	}
	
	
	
	/**
	 * Attiva o disattiva i panels
	 * @param activate
	 */
	public void selectDateControls(boolean activate)
	{
		if(!activate)
		{
			  firstFormatDate.setEnabled(false);
			  secondFormatDate.setEnabled(false);
			  thirdFormatDate.setEnabled(false);
			  fontSizeDateCombo.setEnabled(false);
			  fontNameDateCombo.setEnabled(false);
		}
		else
		{
			firstFormatDate.setEnabled(true);
			secondFormatDate.setEnabled(true);
			thirdFormatDate.setEnabled(true);
			fontSizeDateCombo.setEnabled(true);
	       fontNameDateCombo.setEnabled(true);
		}
	}
	
	/**
	 * Lancia il color chooser solo dopo un click
	 * @param fgOrBg
	 */
	protected void showColorChooser(boolean fgOrBg){

		JColorChooser tcc = new JColorChooser();
		final boolean fOB=fgOrBg;
		
		tcc.setBackground(bgColor);
		tcc.setFont(font);
		if(fgOrBg)
		{
			// se true nel foreground si va a scrivere
			tcc.setColor(lblFG.getBackground());
		}
		else{
			// se false nel background si va a scrivere
			tcc.setColor(lblBG.getBackground());
		}
		
		
		tcc.setPreviewPanel(null);
		// Each selection change is applied to the clock at once, so the clock previews the colour
		// while the dialog is still open.
		tcc.getSelectionModel().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				Color newColor = tcc.getColor();
				if(fOB){
					clockWindow.setForegroundColor(newColor);
					lblFG.setBackground(newColor);
					if(newColor.getRed()+newColor.getGreen()+newColor.getBlue()<350) lblFG.setForeground(Color.WHITE);
					else lblFG.setForeground(Color.BLACK);
				}	
				else{
					// The clock receives the chosen RGB with the current transparency level as
					// alpha, while the swatch shows it opaque. For example, slider 128 with red
					// gives the clock (255,0,0,128).
					Color newColorTrasp = new Color(newColor.getRed(),newColor.getGreen(),newColor.getBlue(),trasparencyLevel);
					clockWindow.setBackgroundColor(newColorTrasp);
					lblBG.setBackground(newColor);
					if(newColor.getRed()+newColor.getGreen()+newColor.getBlue()<350) lblBG.setForeground(Color.WHITE);
					else lblBG.setForeground(Color.BLACK);
				}
				clockWindow.refresh();
			}
		});
		tcc.setBorder(BorderFactory.createTitledBorder("Backgound"));
		tcc.setPreviewPanel(new JPanel());

		// OK and Cancel only hide the chooser. The colour was already applied by the selection
		// listener, so neither button undoes it.
		ActionListener okListner = new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
			}
		};

		ActionListener cancelListner = new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
			}
		};

		AbstractColorChooserPanel[] objs=tcc.getChooserPanels();
		// Removes the third chooser panel, so the chooser must offer at least three panels.
		tcc.removeChooserPanel(objs[2]);
		// The dialog is modal, so show() below blocks until the user closes it.
		JDialog dialog = JColorChooser.createDialog(appl.getExternalFrame(),appl.getResourceString("BACKGROUND_LABEL"), true, tcc, okListner, cancelListner);
		dialog.setBackground(bgColor);
		dialog.setFont(font);
		dialog.show();
	}

	
	/**
	 * Lancia il color chooser solo dopo un click
	 * @param fgOrBg
	 */
	protected void showAnalogColorChooser(boolean fgOrBg){

		JColorChooser tcc = new JColorChooser();
		final boolean fOB=fgOrBg;
		
		tcc.setBackground(bgColor);
		tcc.setFont(font);
		if(fgOrBg)
		{
			// se true nel foreground si va a scrivere
			tcc.setColor(analoglblFG.getBackground());
		}
		else{
			// se false nel background si va a scrivere
			tcc.setColor(analoglblBG.getBackground());
		}
		
		
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				Color newColor = tcc.getColor();
				if(fOB){
					clockWindow.setAnalogForeground(newColor);
					analoglblFG.setBackground(newColor);
					if(newColor.getRed()+newColor.getGreen()+newColor.getBlue()<350) analoglblFG.setForeground(Color.WHITE);
					else analoglblFG.setForeground(Color.BLACK);
				}	
				else{
					// The second setAnalogBackground call, which carries the analog transparency
					// level as alpha, is the one that takes effect last.
					clockWindow.setAnalogBackground(newColor);
					Color newColorTrasp = new Color(newColor.getRed(),newColor.getGreen(),newColor.getBlue(),trasparencyAnalogLevel);
					clockWindow.setAnalogBackground(newColorTrasp);
					analoglblBG.setBackground(newColor);
					if(newColor.getRed()+newColor.getGreen()+newColor.getBlue()<350) analoglblBG.setForeground(Color.WHITE);
					else analoglblBG.setForeground(Color.BLACK);
				}
				clockWindow.refresh();
			}
		});
		tcc.setBorder(BorderFactory.createTitledBorder("Backgound"));
		tcc.setPreviewPanel(new JPanel());
		ActionListener okListner = new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
			}
		};
		
		ActionListener cancelListner = new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				tcc.setVisible(false);
			}
		};
		
		
		AbstractColorChooserPanel[] objs=tcc.getChooserPanels();
		tcc.removeChooserPanel(objs[2]);
		JDialog dialog = JColorChooser.createDialog(appl.getExternalFrame(),"Background", true, tcc, okListner, cancelListner);
		dialog.setBackground(bgColor);
		dialog.setFont(font);
		dialog.show();
	}
	
	
	
	public class ActionDateFontListener implements ActionListener{
	  	             
	  	public void actionPerformed(ActionEvent e) {
	  		//dimensione scrie fonts
	  		Integer fontSize=(Integer)fontSizeDateCombo.getSelectedItem();
	  		//determino la sorgente dell'evento
		  	  if(e.getSource()==fontSizeDateCombo)
		  		 clockWindow.setDateForegroundFontSize(fontSize); //cambio la dimensione fontes data
		  	  else if(e.getSource()==fontNameDateCombo)
		  		 clockWindow.setDateForegroundFontName((String)fontNameDateCombo.getSelectedItem());
		  	
		  	clockWindow.refresh();
		  	
	      }
	}


	
	public class ActionHourFontListener implements ActionListener{
    	             
	  	public void actionPerformed(ActionEvent e) {
	  		Integer fontSize=(Integer)fontSizeHourCombo.getSelectedItem();
	  		//determino la sorgente dell'evento
		  	if(e.getSource()==fontSizeHourCombo)
		  		clockWindow.setHourForegroundFontSize(fontSize); //cambio la dimensione fontes ora
		  	else if(e.getSource()==fontNameHourCombo)
		  		clockWindow.setHourForegroundFontName((String)fontNameHourCombo.getSelectedItem()); //cambio il fontes ora
		  	
	  		clockWindow.refresh();
	      }
	}



	

	

	public class DimensionAnalogListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e){
			
			JSlider source = (JSlider)e.getSource();
			//dimensione
			if(!source.getValueIsAdjusting()){
				clockWindow.setAnalogDimension(source.getValue());				
			}
		}
	}
	
	
	/**
	 * Gestisce la trasparenza del background
	 *
	 */
	public class TrasparencyLevelListener implements ChangeListener
	{
		Border whiteBorder  = BorderFactory.createLineBorder(Color.white, 1);
		public void stateChanged(ChangeEvent e){
			//fai qualcosa solo nel componente aperto
			if(clockWindow.getMode().equals("D"))
			{
				JSlider source = (JSlider)e.getSource();
				//trasparenza
				if(!source.getValueIsAdjusting()){
					trasparencyLevel=source.getValue();
					clockWindow.setBackgroundColor(new Color(lblBG.getBackground().getRed(),lblBG.getBackground().getGreen(),lblBG.getBackground().getBlue(),trasparencyLevel));
					clockWindow.refresh();				
				}
			}
		}
	}
	
	/**
	 * Gestisce la trasparenza del background
	 *
	 */
	public class TrasparencyAnalogLevelListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e){
			// Acts only in analog mode, so changes made while the digital panel is shown do not
			// reach the analog background.
			if(clockWindow.getMode().equals("A"))
			{

				JSlider source = (JSlider)e.getSource();
				//trasparenza
				if(!source.getValueIsAdjusting()){
					trasparencyAnalogLevel=source.getValue();

					clockWindow.setAnalogBackground(new Color(analoglblBG.getBackground().getRed(),analoglblBG.getBackground().getGreen(),analoglblBG.getBackground().getBlue(),trasparencyAnalogLevel));
					
					clockWindow.refresh();				
				}
			}
		}
	}
	

	
	public  class DataFormatListener implements ActionListener
	 {
		  String newValue;
		  public DataFormatListener(String newValue){
			  this.newValue=newValue;
		  }
		  public void actionPerformed(ActionEvent e) {
			  // Each radio button carries its own pattern, which is applied to the clock as soon
			  // as it is clicked.
			  clockWindow.setDateFormat(newValue);
		  }
		  
	 	 	 
	}
	
	public class HourListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Reads both button groups on every click, so a click on either group sends the
			// complete hour format (seconds yes/no, 12/24 hours).
			clockWindow.setHourFormat(secondHourFormat.isSelected(),pmAm2.isSelected()); //cambio il formato dell'ora
			
		}
	}
	
	
	
	/**
	 * Nasconde o visualizza la data
	 *
	 */
	public class HideDateListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e){
			// Shows or hides the date on the clock and then enables the date controls only while
			// the date is visible.
			clockWindow.hideDateLabel(visualizzaData.isSelected());
            selectDateControls(visualizzaData.isSelected());

		}
	}

    public class HideBorder implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			clockWindow.hideBorder(borderActivated.isSelected());	// elimina o inserisce il bordo
		}
	}



}

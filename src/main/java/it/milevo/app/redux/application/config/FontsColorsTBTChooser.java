package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JTable;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This panel edits the content colours (even background, odd background, foreground) and the
 * content font of one TableGraphics. It previews them live in a sample table and writes them back
 * only on OK or Apply.
 */
public class FontsColorsTBTChooser extends GraphicUtil.JPanelWithInsets {
    /**
     * A reference to the ConfigurationWindow
     */
    protected ConfigurationWindow configuration;
    /**
     * TableGraphics Reference
     */
    protected TableGraphics tableGraphics;
    /**
     * Font Combo references
     */
    protected RoundComboBox fontNameCombo;


    protected RoundComboBox fontSizeCombo;
    /**
     * Color Button references
     */
    protected JButton btnColor1;

    protected JButton btnColor2;

    protected JButton btnColor3;
    /**
     * Color Sample Label references
     */
    protected JLabel lblFG;

    protected JLabel lblEven, lblOdd;
    /**
     * Each Field has 2 values (for combo boxes and color buttons)
     * init:
     * the colors or fonts passed by configuration as introduced
     * local:
     * the colors or fonts corresponding to the actual visualizations of the combo boxes or color buttons
     */
    protected Color initEvenColor;

    protected Color initOddColor;

    protected Color initFgColor;

    protected Color localEvenColor;

    protected Color localOddColor;

    protected Color localFgColor;


    protected Font initFont;

    protected Font localFont;


    /**
     * the visualization component
     */
    protected JTable table;
    /**
     * Background Color to visualize on this panel
     */
    protected Color bg;

    protected Font df;

    /** comand definition from the color button **/

    protected String CONTENT_EVEN;
    protected String CONTENT_ODD;
    protected String CONTENT_FG;
    protected String CONTENT_SIZE = "Contents Font Size";

    protected final String CONTENT_NAME = "Contents Font Name";

    protected final String RESET_COMAND = "Reset";

    protected final String RESET_DEFAULT_COMAND = "ResetDefault";

    protected final int STYLE = Font.PLAIN;


    /**
     * The sizes of the Fonts
     */
    protected Integer[] fontSizes =  new Integer[] {new Integer(8),
                      							    new Integer(9),
                      							    new Integer(10),
                      							    new Integer(11),
                      							    new Integer(12),
                      							    new Integer(13),
                      							    new Integer(14),
                      							    new Integer(15),
                      							    new Integer(16),
                      							    new Integer(17),
                      							    new Integer(18),
                      							    new Integer(19),
                      							    new Integer(20),
                      							    new Integer(21),
                      							    new Integer(22),
                      							    new Integer(23),
                      							    new Integer(24),
                      							    new Integer(25),
                      							    new Integer(26)};



    /**
     * Construct the TableGraphicChooser, iniatitives the fields,
     * Constructs the Jobject( the table for the prewiev, the form GUI to select the fonts and colors,
     * the buttons to set the selection (Ok, Apply and cancel), the resets Buttons to reset the selections
     *
     */
    public FontsColorsTBTChooser(ConfigurationWindow configurationWindow, TableGraphics tg) {
    	/* Initializes the configuration field */
    	configuration = configurationWindow;
    	/* Initializes the tableGraphics field and the initial values of the class fields */
    	tableGraphics = tg;
    	bg = configuration.getApplication().getConfBackgroundColor();
    	df = configuration.getApplication().getDefaultFont();

    	initEvenColor = tg.getCBG();
    	initOddColor = tg.getOddBG();
    	initFgColor = tg.getCFG();
    	initFont = tg.getCFont();

    	// The local values start as the same objects as the init values. They diverge only when a
    	// combo, colour or reset action assigns a new one.
    	localEvenColor = initEvenColor;
    	localOddColor = initOddColor;
    	localFgColor = initFgColor;
    	localFont = initFont;
    	CONTENT_EVEN = configuration.getApplication().getResourceString("EVEN_ROWS_LABEL");
    	CONTENT_ODD = configuration.getApplication().getResourceString("ODD_ROWS_LABEL");
    	// Unlike the even and odd commands, this command is a fixed string. It also becomes the
    	// chooser's border title and dialog title.
    	CONTENT_FG = "Foreground ";

    	/* Initializes the color and font buttons */
    	initParameter();
    	/* Creates the Prewiev Table */
    	createPrewievTable();

    	/* Creates the Main Layout */
    	setInsets(new Insets(0,0,0,0));
    	setBackground(bg);
    	// createMainPanel places the table, combos, colour buttons and sample labels.
    	// initParameter and createPrewievTable must have run before this call.
    	JPanel mainPanel = createMainPanel();

    	this.setLayout(new BorderLayout(0,0));
    	this.add("Center",mainPanel);
    	this.add("South",createButtonPanel());
    }


    /********************************************************************
     * method for the creation of :
     * 		- the main graphic form panel creation
     * 		- the button panel
     *      - the jtable to visualize the selction
     */
    /**
     * Builds the main panel with the graphic form, the preview table and the reset buttons.
     *
     * @return the created panel
     */
    protected JPanel createMainPanel() {
		/* creation components of the main panel for ease of use */
    	JPanel buttonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createGraphicPanel();

		// The 100-pixel side insets keep the three-column sample table narrower than the form
		// above it.
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,100,0,100) );
		panel2.setLayout(new BorderLayout(0,4));
		panel2.setBackground(bg);
		panel2.add("Center", table);

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0) );
		mainPanel.setLayout(new BorderLayout(0,5));
		mainPanel.setBackground(bg);

		mainPanel.add("Center", panel2);
		mainPanel.add("North", graphicPanel);
		mainPanel.add("South", buttonPanel);

		return mainPanel ;
	}


    /**
     * Builds the button,combo and labels panel at the top of the TableTickChooser
     *
     * @return the created panel
     */
    protected JPanel createGraphicPanel() {
    	// SAMPLE LABELS
    	JLabel lblFontName = new JLabel( configuration.getApplication().getResourceString("FONTS_LABEL"));
    	lblFontName.setFont(df);
    	lblFontName.setBackground(bg);

    	JLabel lblFontSize = new JLabel( configuration.getApplication().getResourceString("SIZE_LABEL"));
    	lblFontSize.setFont(df);
    	lblFontSize.setBackground(bg);

    	JLabel lblFGColors = new JLabel(configuration.getApplication().getResourceString("FOREGROUND_LABEL"));
    	lblFGColors.setFont(df);
    	lblFGColors.setBackground(bg);

    	Font bold = new Font( df.getFontName() , Font.BOLD , df.getSize());
    	JLabel lblHeader = new JLabel( configuration.getApplication().getResourceString("HEADER_LABEL") + ":");
    	lblHeader.setBackground(bg);
    	lblHeader.setFont(bold);

    	JLabel lblRow = new JLabel( configuration.getApplication().getResourceString("ROWS_LABEL") + ":");
    	lblRow.setBackground(bg);
    	lblRow.setFont(bold);

    	// The metrics use the bold font because both measured labels are drawn in bold. Measuring
    	// with df would give the wrong widths.
    	FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
    	int w1 = 3 ;
    	int w2 = 3 ;
    	int wr = fm.stringWidth(lblRow.getText());
    	int wh = fm.stringWidth(lblHeader.getText());
    	if(wh > wr) {
    		// The two labels get different right insets, so whichever of "Header:" and "Rows:" is
    		// narrower is padded by the width difference. The next column then starts at the same
    		// x. With a header width of 50 and a rows width of 40, w1 = 50 + 3 - 40 = 13 and w2
    		// stays 3, so 40 + 13 = 50 + 3.
    		w1 = fm.stringWidth(lblHeader.getText()) + 3 - fm.stringWidth(lblRow.getText());
    	}else {
    		w2 = fm.stringWidth(lblRow.getText()) + 3 - fm.stringWidth(lblHeader.getText());
    	}
    	// PANEL of the TOP

    	JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0) );
    	GridBagLayout gbl = new GridBagLayout();
    	GridBagConstraints gbc = new GridBagConstraints();
    	panel.setLayout(gbl);
    	panel.setBackground(bg);

    	gbc.insets = new Insets(0,3,3,3);

    	gbc.fill = GridBagConstraints.NONE;

    	gbc.weightx = 0.0;
    	GraphicUtil.gblAdd(panel, lblFontName, gbc,1, 0, 1, 1);
    	GraphicUtil.gblAdd(panel, lblFontSize, gbc,2, 0, 1, 1);
    	GraphicUtil.gblAdd(panel, lblFGColors, gbc,3, 0, 2, 1);

    	gbc.insets = new Insets(0,3,3,w2);
    	gbc.anchor = GridBagConstraints.WEST;
    	GraphicUtil.gblAdd(panel, lblHeader, gbc,0, 1, 1, 1);

    	gbc.insets = new Insets(0,3,3,3);
    	GraphicUtil.gblAdd(panel, fontNameCombo, gbc,1, 1, 1, 1);
    	GraphicUtil.gblAdd(panel, fontSizeCombo, gbc,2, 1, 1, 1);

    	GraphicUtil.gblAdd(panel, lblFG, gbc,3, 1, 1, 1);
    	GraphicUtil.gblAdd(panel, btnColor2, gbc,4, 1, 1, 1);

    	gbc.weightx=1;
    	// This empty label takes all extra width with weightx 1, so the header row's controls stay
    	// packed to the left.
    	GraphicUtil.gblAdd(panel, new JLabel(), gbc,5, 1, 1, 1);

    	JLabel lblEvenRow = new JLabel( configuration.getApplication().getResourceString("ODD_ROWS0_LABEL"));
    	lblEvenRow.setBackground(bg);
    	lblEvenRow.setFont(df);
    	JLabel lblOddRow = new JLabel( configuration.getApplication().getResourceString("EVEN_ROWS0_LABEL"));
    	lblOddRow.setBackground(bg);
    	lblOddRow.setFont(df);


    	JPanel panelDown = GraphicUtil.createPanelWithInsets( new Insets(0,0,5,0));
    	gbl = new GridBagLayout();
    	gbc = new GridBagConstraints() ;
    	panelDown.setLayout(gbl);
    	panelDown.setBackground(bg);

    	gbc.insets = new Insets(5,3,3,w1);

    	gbc.fill = GridBagConstraints.NONE;
    	gbc.anchor = GridBagConstraints.WEST ;
    	gbc.weightx = 0.0;
    	GraphicUtil.gblAdd(panelDown, lblRow, gbc,0, 0, 1, 1);

    	gbc.insets = new Insets(5,3,3,3);
    	GraphicUtil.gblAdd(panelDown, lblEvenRow, gbc,1, 0, 1, 1);
    	GraphicUtil.gblAdd(panelDown, lblEven, gbc,2, 0, 1, 1);
    	GraphicUtil.gblAdd(panelDown, btnColor1, gbc,3, 0, 1, 1);

    	GraphicUtil.gblAdd(panelDown, lblOddRow, gbc,4, 0, 1, 1);
    	GraphicUtil.gblAdd(panelDown, lblOdd, gbc,5, 0, 1, 1);
    	GraphicUtil.gblAdd(panelDown, btnColor3, gbc,6, 0, 1, 1);

    	gbc.weightx = 1.0;
    	// This filler with weightx 1 keeps the row colour controls packed to the left.
    	GraphicUtil.gblAdd(panelDown, new JLabel(), gbc,7, 0, 1, 1);


    	ImageIcon image = configuration.getApplication().getImage("horizontalLine");
    	// The matte border tiles the image as a 2-pixel line under the row controls.
    	panelDown.setBorder(BorderFactory.createMatteBorder(0,0,2,0, image));

    	// PANEL for the graphic panel creation
    	JLabel line = new JLabel("");

    	JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0) );
    	panel2.setBackground(bg);
    	panel2.setLayout(new BorderLayout(0,0));

    	panel2.add("North",panel);
    	panel2.add("Center", line);
    	panel2.add("South", panelDown);

    	return panel2;
    }


    /**
     * Builds the ok,apply and cancel Buttons panel at the bottom of the TableTickChooser
     *
     * @return the created panel
     */
    public JPanel  createButtonPanel() {
    	JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
    	buttonPanel.setBackground(bg);
    	/* ok Button */
    	JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);
    	// Button width grows with the application font size. With size 12 the button is 73 + 12 =
    	// 85 by 18 pixels.
    	btnOk.setPreferredSize(new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18));
    	btnOk.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			// OK applies and then closes. Cancel only closes, so unapplied local values are
    			// never written to tableGraphics.
    			confirm();
    			close();
    		}
    	});
    	/* Apply Button */
    	JButton btnApply = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL") , bg);
    	btnApply.setPreferredSize(new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18));
    	btnApply.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			confirm();
    		}
    	});
    	/* cancel Button */
    	JButton btnCancel = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
    	btnCancel.setPreferredSize(new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18));
    	btnCancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			close();
    		}
    	});

    	GridBagLayout gbl = new GridBagLayout();
    	GridBagConstraints gbc = new GridBagConstraints();
    	buttonPanel.setLayout(gbl);

    	gbc.insets = new Insets(0,0,0,15);

    	gbc.fill = GridBagConstraints.NONE;
    	gbc.weightx = 1.0;
    	gbc.anchor = GridBagConstraints.EAST;
    	// Fillers with weightx 1 on both sides of the buttons split the spare width, which centres
    	// the three buttons.
    	GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
    	gbc.anchor = GridBagConstraints.CENTER;
    	gbc.weightx = 0.0;

    	GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);

    	GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);

    	// Cancel is the last button, so it gets no right gap.
    	gbc.insets = new Insets(0,0,0,0);
    	GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);


    	gbc.weightx = 1.0;
    	gbc.anchor = GridBagConstraints.WEST;

    	GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

    	ImageIcon image = configuration.getApplication().getImage("horizontalLine");
    	// The same image forms a 2-pixel line above the OK, Apply and Cancel buttons.
    	buttonPanel.setBorder(BorderFactory.createMatteBorder(2,0,0,0, image));
    	return buttonPanel;
    }


    /**
     * Builds the Reset buttons panel below the preview table
     *
     * @return the created panel
     */
    protected  JPanel createMidleButtonPanel(){

    	JButton btnReset = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg);
    	btnReset.setPreferredSize(new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18));
    	btnReset.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			reset();
    		}
    	});

    	JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg);
    	btnResetDefault.setPreferredSize(new Dimension( 73+configuration.getApplication().getFontSize().intValue(), 18));
    	btnResetDefault.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			resetDefault();
    		}
    	});

    	JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10,0,10,0));
    	GridBagLayout gbl2 = new GridBagLayout();
    	GridBagConstraints gbc2 = new GridBagConstraints();
    	buttonPanel.setLayout(gbl2);
    	buttonPanel.setBackground(bg);
    	gbc2.insets = new Insets(0,3,3,3);

    	gbc2.fill = GridBagConstraints.NONE;
    	gbc2.anchor = GridBagConstraints.CENTER;
    	gbc2.weightx = 0.0;
    	GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
    	GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);

    	return buttonPanel;
	}


    /**
     * Builds the table prewiev and stores it in the table field
     */
    protected void createPrewievTable () {
    	String[][] data = { {"11:24","8.29","11200"},
    			{"11:23","8.28","1000"},
    			{"11:22","8.28","3500"},
    			{"11:21","8.27","10000"},
    			{"11:20","8.27","500" }};
    	TableModel tableModel = new AbstractTableModel(){
    		// The model is read-only, column names are empty and the cell data is fixed sample
    		// content. setValueAt ignores every write.
    		public String getColumnName(int column) { return ""; }
    		public int getRowCount() { return data.length; }
    		public int getColumnCount() { return 3; }
    		public Object getValueAt(int row, int col) { return data[row][col]; }
    		public boolean isCellEditable(int row, int column){ return false; }
    		public void setValueAt(Object value, int row, int col ){}
    	};

    	/* ******* JTABLE ******** */
    	table = new JTable(tableModel);
    	// Background, foreground and font here only seed the table. The renderer overrides them
    	// per cell from the local fields.
    	table.setBackground(initEvenColor);
    	table.setForeground(initFgColor);
    	table.setFont(initFont);
    	// The grid colour is derived from the panel background, not from the row colours.
    	table.setGridColor(GraphicUtil.getDarkColor(bg, 90));
    	// Each row is 3 pixels taller than the font size. For example, a 12-point font gives
    	// 15-pixel rows. visualizeFont keeps the same rule.
    	table.setRowHeight(initFont.getSize() + 3);
    	table.setBorder(BorderFactory.createLineBorder(Color.white));
    	// The preferred widths are 56, 62 and 51 pixels for the three sample columns.
    	table.getColumnModel().getColumn(0).setPreferredWidth(56);
    	table.getColumnModel().getColumn(1).setPreferredWidth(62);
    	table.getColumnModel().getColumn(2).setPreferredWidth(51);


    	/* DEFAULT CELL RENDER */
    	DefaultTableCellRenderer render = new DefaultTableCellRenderer(){
    		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
   				setForeground(localFgColor );
    			setFont(localFont);
    			// Row 0 is treated as even, so the first row shows localEvenColor and rows 1 and 3
    			// show localOddColor. The renderer reads the local fields on every paint, so
    			// assigning them and repainting updates the preview.
    			if(row % 2 == 1) setBackground(localOddColor);
    			else setBackground(localEvenColor);

    			if (column == 0) setAlignmentX(LEFT_ALIGNMENT);
       			// The cast holds because the model only returns entries of the String array.
       			setText ((String) value);
    			return this;
    		}
    	};
    	table.getColumnModel().getColumn(0).setCellRenderer(render);
    	table.getColumnModel().getColumn(1).setCellRenderer(render);
    	table.getColumnModel().getColumn(2).setCellRenderer(render);
    }


    /********************************************************************
     * initiatives component corresponding of the graphic panel method
     *
     */
    protected void  initParameter(){
    	/* The sample label for the even back ground color */
    	lblEven = new JLabel(" BG ");
    	lblEven.setOpaque(true);
    	lblEven.setBackground(localEvenColor);
    	lblEven.setBorder(BorderFactory.createLineBorder( Color.black));
    	lblEven.setFont(df);
    	lblEven.setMinimumSize(new Dimension (3,3));

    	/* The sample label for the odd back ground color*/
    	lblOdd = new JLabel(" BG ");
    	lblOdd.setOpaque(true);
    	lblOdd.setBackground(localOddColor);
    	lblOdd.setBorder(BorderFactory.createLineBorder( Color.black));
    	lblOdd.setFont(df);
    	lblOdd.setMinimumSize(new Dimension (3,3));

    	/* The sample label for the foreground color */
    	lblFG = new JLabel(" FG ");
    	lblFG.setOpaque(true);
    	lblFG.setBackground(localFgColor);
    	lblFG.setMinimumSize(new Dimension (3,3));
    	lblFG.setFont(df);
    	lblFG.setBorder(BorderFactory.createLineBorder( Color.black));

    	/* The fonts names combo*/
      	fontNameCombo = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg);
       	fontNameCombo.setSelectedItem(localFont.getName());
       	fontNameCombo.setFont(df);
       	// Three pixels are added to the combo's own preferred width, and the height is fixed at
       	// 17.
       	fontNameCombo.setPreferredSize(new Dimension(fontNameCombo.getPreferredSize().width + 3, 17));
    	fontNameCombo.addActionListener(new ActionFontListener(CONTENT_NAME));

    	/* The fonts sizes combo*/
    	fontSizeCombo = new RoundComboBox(fontSizes,bg);
    	// The selection is an Integer so that it can equal an entry of fontSizes (8 to 26). A font
    	// size outside that range matches no entry.
    	fontSizeCombo.setSelectedItem(new Integer(localFont.getSize()));
    	fontSizeCombo.setFont(df);
    	fontSizeCombo.setPreferredSize(new Dimension(fontSizeCombo.getPreferredSize().width + 3, 17));
    	fontSizeCombo.addActionListener(new ActionFontListener(CONTENT_SIZE));

    	/* The button color of the even back ground color */
    	ImageIcon image = configuration.getApplication().getImage("colori");
    	// All three colour buttons share one icon. Only the command given to each listener tells
    	// them apart.
    	btnColor1 = new JButton(image);
    	btnColor1.setMargin(new Insets(0,0,0,0));
    	btnColor1.setBorder(BorderFactory.createEmptyBorder());
    	btnColor1.addActionListener(new ActionColorListener(CONTENT_EVEN));
    	btnColor1.setBackground(bg);

    	/* The button color of the foreground font color*/
    	btnColor2 = new JButton(image);
    	btnColor2.setMargin(new Insets(0,0,0,0));
    	btnColor2.setBorder(BorderFactory.createEmptyBorder());
    	btnColor2.setBackground(bg);
    	btnColor2.addActionListener(new ActionColorListener(CONTENT_FG));


    	/* The button color of the odd back ground color */
    	btnColor3 = new JButton(image);
    	btnColor3.setMargin(new Insets(0,0,0,0));
    	btnColor3.setBackground(bg);
    	btnColor3.setBorder(BorderFactory.createEmptyBorder());
    	btnColor3.addActionListener(new ActionColorListener(CONTENT_ODD));

    }

    /********************************************************************
     * Font methods
     */
    /**
     * public in order to have access from ActionFontListener
     * set the new Combo selected Font as the current font
     *
     * @param comand
     *            specifies the combo or reset action that changed the font
     */
    public void visualizeFont( String comand) {

       	// Any command other than the two resets rebuilds the font from both combos, so the combos
       	// pass CONTENT_NAME or CONTENT_SIZE. The result is always plain style. For example, family
       	// "Dialog" with size 14 gives new Font("Dialog", PLAIN, 14).
       	if( !comand.equals(RESET_COMAND) &&
       			!comand.equals(RESET_DEFAULT_COMAND)	) {

    		localFont = new Font((String)fontNameCombo.getSelectedItem(),
    				             STYLE,
    				             ((Integer)fontSizeCombo.getSelectedItem()).intValue() );
    	}
    	else {
    		if(comand.equals(RESET_COMAND)){
    			localFont = initFont;
    			fontNameCombo.setSelectedItem(initFont.getName());
    			fontSizeCombo.setSelectedItem(new Integer(initFont.getSize()));

    		}else if(comand.equals(RESET_DEFAULT_COMAND)) {
    			// Defaults are read again on each call from the "AllTicks" entry of the
    			// application's default fonts and colours.
    			TableGraphics defaultTableGraphics = configuration.getApplication().getDefaultFontsColors().getTableGraphic("AllTicks");

    			String CFontName = defaultTableGraphics.getCFont().getName();
    			fontNameCombo.setSelectedItem(CFontName);
    			fontSizeCombo.setSelectedItem(new Integer(defaultTableGraphics.getCFont().getSize()));
       			// The font is assigned after the combos are set, so the default TableGraphics font
       			// itself is used. The combos only mirror its name and size.
       			localFont = defaultTableGraphics.getCFont();
    		}
    	}
    	table.setFont(localFont);
    	table.setRowHeight(localFont.getSize() + 3);
    }

    /********************************************************************
     * Color methods
     */
    /**
     * public in order to have access from detachColorChooser
     * set the new selected color as the current color
     *
     * @param comand
     *            specifies the button color that has to report the chosen
     *            color
     */
    public void setColor(Color color, String comand) {

    	// Branches are picked by equals in this order. CONTENT_EVEN, CONTENT_ODD, CONTENT_FG and
    	// the two reset commands must therefore be distinct strings, or a later branch is never
    	// reached. CONTENT_EVEN and CONTENT_ODD come from resource strings.
    	if(comand.equals(CONTENT_EVEN)) {
    		localEvenColor = color;
    		table.setBackground(color);
    		lblEven.setBackground(color);
    	}
    	else if (comand.equals(CONTENT_ODD) ){
    		localOddColor = color;
    		// The table background always stays the even colour even when the odd colour changes.
    		// Odd rows get their colour only from the renderer, which reads localOddColor on each
    		// paint.
    		table.setBackground(localEvenColor);
    		lblOdd.setBackground(color);
    	}
    	else if (comand.equals(CONTENT_FG)){
    		localFgColor = color;
    		table.setForeground(color);
    		lblFG.setBackground(color);
    	}
       	else if (comand.equals(RESET_COMAND)) {
       		localEvenColor = initEvenColor;
       		localOddColor = initOddColor;
       		table.setBackground(initEvenColor);
       		lblEven.setBackground(initEvenColor);
       		lblOdd.setBackground(initOddColor);

       		localFgColor = initFgColor;
       		table.setForeground(initFgColor);
       		lblFG.setBackground(initFgColor);
       	}
       	else if (comand.equals(RESET_DEFAULT_COMAND)) {
       		TableGraphics defaultTableGraphics = configuration.getApplication().getDefaultFontsColors().getTableGraphic("AllTicks");
           	localEvenColor = defaultTableGraphics.getCBG();
       		localOddColor = defaultTableGraphics.getOddBG();
       		table.setBackground(localEvenColor);
       		lblEven.setBackground(localEvenColor);
       		lblOdd.setBackground(localOddColor);

        	localFgColor = defaultTableGraphics.getCFG();
       		table.setForeground(localFgColor);
       		lblFG.setBackground(localFgColor);
       	}
    }

    /**
     * Reset fields and visualisation to initial
     */
    protected void reset() {
    	// The reset commands ignore the colour argument, so null is passed.
    	setColor(null, RESET_COMAND);
    	visualizeFont( RESET_COMAND);

    }
    /**
     * Reset fields and visualisation to default
     */
    protected void resetDefault() {

    	setColor(null, RESET_DEFAULT_COMAND);

    	visualizeFont(RESET_DEFAULT_COMAND);


    }
    /********************************************************************
     * Actions methods
     */
    /**
     * Confirm the selection, and comunicate to it
     */
    protected void confirm()
    {
    	// Only here are the local values written into the shared TableGraphics. The init values
    	// stay as they were, so Reset still returns to the values from construction or from the
    	// last reload, not to the last applied ones.
    	tableGraphics.setCBG(localEvenColor);
    	tableGraphics.setOddBG(localOddColor);
    	tableGraphics.setCFG(localFgColor);
    	tableGraphics.setCFont(localFont);
    	//in order to apply at this conf (All ticks);
    	configuration.reloadGraphic("AllTicks");

    }

    /**
     * reload to a new widget in order to visualize and set a new conf
     */
    protected void  reload(TableGraphics tg) {
    	tableGraphics = tg;
    	initEvenColor = tg.getCBG();
    	initOddColor = tg.getOddBG();
    	initFgColor = tg.getCFG();
      	initFont = tg.getCFont();

      	localEvenColor = initEvenColor;
       	localOddColor = initOddColor;
    	localFgColor = initFgColor;

      	localFont = initFont;
      	// reset() pushes the new init values into the table, sample labels and combos. It needs
      	// all of them to exist, so reload only works after the constructor has run.
      	reset();
    }

    /**
     * Close the frame and so the FontColorChooser
     */
    protected void close() {
    	configuration.close();
    }


    /********************************************************************
     * colorChooser methods
     */
    /**
     * public in order to have access from the inner class ActionColorListener
     * detach the JColorChooser dialog
     *
     * @param comand
     *            specifies the button color that generate the chose color
     */
    public void detachColorChooser(String comand) {
    	Color color;
    	// Each colour command opens the chooser on the colour currently shown for it. Any other
    	// command starts from white.
    	if(comand.equals(CONTENT_EVEN))
    		color = localEvenColor;
    	else if(comand.equals(CONTENT_ODD))
    		color = localOddColor;
    	else if(comand.equals(CONTENT_FG))
    		color = localFgColor;
    	else
    		color = Color.white;
    	showColorChooser(comand, color);
    }

    /**
     * Utility method that shows the JColor chooser with the selected color
     *
     * @param comand
     *            String that rappresent the color button used
     * @param color
     *            the colors that initializes the JColorChooser
     */
    protected  void showColorChooser( String comand , Color color) {
    	/*
    	 * Initializes a local final variable that
    	 * names the constant passed in by the comand.
    	 */
    	final String comandName = comand;

    	/*
    	 * The JColorChooser initialized with the current color;
    	 * every change of the selection is applied through setColor.
    	 */
    	final JColorChooser tcc = new JColorChooser();
    	tcc.setColor( color);
    	tcc.setPreviewPanel(null);
    	// Every change of the selection is applied at once through setColor, so the sample table
    	// and the sample label follow the chooser live.
    	tcc.getSelectionModel().addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent e) {
    			Color newColor = tcc.getColor();
    			setColor(newColor, comandName);
    		}
    	});
    	tcc.setBorder( BorderFactory.createTitledBorder(comandName));
    	// An empty JPanel replaces the chooser's built-in preview. The table behind the dialog
    	// acts as the preview instead.
    	tcc.setPreviewPanel( new JPanel());

    	ActionListener okListner = new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			tcc.setVisible(false);
    			table.repaint();
    		}
    	};

    	// This listener does the same as the OK listener. The colour has already been applied by
    	// the change listener, so neither button restores the colour that was in use before the
    	// dialog opened.
    	ActionListener cancelListner = new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			tcc.setVisible(false);
    			table.repaint();
    		}
    	};

    	/*
    	 * removes the third chooser panel and creates the dialog
    	 */
    	AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
    	// This assumes the chooser has at least three panels. Index 2 is removed before the dialog
    	// is built.
    	tcc.removeChooserPanel(objs[2]);

    	// The dialog is modal and owned by the application's external frame. show blocks until the
    	// user closes it.
    	JDialog dialog = JColorChooser.createDialog(this.configuration.getApplication().getExternalFrame(), comandName, true ,tcc , okListner ,cancelListner );
    	dialog.show();
    }
    /********************************************************************
     * Inner Class:
     * Action listener it is use  for Action Color and Combo buttons :
     */
    /**
     * Listens the color buttons
     */
    public class ActionColorListener implements ActionListener {
    	String comand ;
    	/* the comand String is passed to the "detachColorChooser" method */
    	public ActionColorListener( String comandName) {
    		comand = comandName;
    	}

    	/**
    	 * The stored command decides which colour the chooser edits and where setColor applies it.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		detachColorChooser( comand);
    	}
    }
    /**
     * Listens the Combo boxes
     */
    public class ActionFontListener implements ActionListener {
    	String comand ;
    	/* the comand String is passed to the "visualizeFont" method */
    	public ActionFontListener( String comandName) {
    		comand = comandName;
    	}

    	/**
    	 * Both combos pass their own command, but visualizeFont handles every non-reset command
    	 * the same way.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		visualizeFont( comand);

    	}
    }
}

/*
 * Builds a settings panel for the book table's fonts, colours and display flags, with a five-row
 * sample table that shows every change as it is made. The constructor takes a snapshot of the
 * passed BookTableGraphic into the init fields and copies it into the local working fields. Widget
 * listeners, the modal colour dialog and the font combos change only the local fields and the
 * sample table. confirm writes the local values back into the BookTableGraphic and asks the
 * ConfigurationWindow to reload the "Book" graphic. reset and resetDefault put either the snapshot
 * or the application defaults back into the fields and the widgets; toggling the dimension option
 * also passes the content font to the FontsColorsContractChooser.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.table.BookHeaderRenderer;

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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Panel that edits one BookTableGraphic. Every edit stays in the local fields until confirm runs,
 * so the stored graphic changes only through the OK or Apply buttons.
 */
@SuppressWarnings("unchecked")
public class FontsColorsBookChooser extends GraphicUtil.JPanelWithInsets 
{	

	/**
	 * Owner window. It supplies resource strings, images, the default font and colours, and the
	 * default FontsColors, and it receives the reloadGraphic and close calls.
	 */
	protected ConfigurationWindow configuration;
	
	/**
	 * Graphic being edited. It is read by the constructor and by reload, and it is written only by
	 * confirm.
	 */
	protected BookTableGraphic tableGraphicsBook;
	
	protected TableGraphics tableGraphicsCtr;
		
	protected RoundComboBox fontNameComboBook;
	
	protected RoundComboBox fontNameComboBid;
	
	protected RoundComboBox fontNameComboAsk;
	
	protected RoundComboBox fontSizeComboBook;
	
	protected RoundComboBox fontSizeComboBid;
	
	protected RoundComboBox fontSizeComboAsk;
	
	/**
	 * Chooses which of the five row colour entries btnColor5 edits; its selected index is used
	 * directly as an index into localRowColors.
	 */
	protected RoundComboBox multiColorLevelCombo;
	
	protected JLabel lblHeaderBid;
	
	protected JLabel lblHeaderAsk;
	
	protected JLabel lblContentBook;
		
	/**
	 * Opens the colour dialog for the content background, or for the selected row level when
	 * per-row colours are in use. It is disabled while the header colour option is on, because the
	 * rows then take their colour from the header.
	 */
	protected JButton btnColor5;
	
	protected JButton btnColor6;
	
	protected JButton btnColor7;
	
	protected JButton btnColor8;
	
	protected JButton btnColor9;
	
	protected JButton btnColor10;
	
	/**
	 * Colour swatches: opaque labels whose background shows the current local colour for their
	 * slot.
	 */
	protected JLabel lblBGBook;
	
	protected JLabel lblFGBook;
	
	protected JLabel lblHBGBid;
	
	protected JLabel lblHBGAsk;
	
	protected JLabel lblHFGBid;
	
	protected JLabel lblHFGAsk;
	
	/**
	 * When ticked, SimpleBookRenderer tints the rows from the bid and ask header backgrounds
	 * instead of using the row colours.
	 */
	protected JCheckBox colorCb;
	
	protected JCheckBox dimensionCb;
	
	protected JCheckBox quantityCb;
	
	protected JCheckBox quantityRelCb;
	
	/**
	 * Ticked means the row shades are derived from the table background, darker on each row, and
	 * localRowColors then holds only nulls.
	 */
	protected JCheckBox cbMultiColorLevel;
	
	/**
	 * Sample book table whose colours, fonts and row height follow the local fields.
	 */
	protected JTable bookTable;
	
	/**
	 * Snapshot taken in the constructor and again in reload; reset and the unticked dimension
	 * option restore values from these fields.
	 */
	protected Color initBgColorBook;
	
	protected Color initFgColorBook;
	
	protected Color initHBgColorAsk;
	
	protected Color initHBgColorBid;
	
	protected Color initHFgColorAsk;
	
	protected Color initHFgColorBid;
	
	/**
	 * A null first entry marks the derived-shade mode; this is the test the panel uses when it
	 * loads or resets the row settings.
	 */
	protected Color[] initRowColors;
	
	/**
	 * Snapshot of the five display flags, filled from the graphic together with the colours.
	 */
	boolean initColorFlag = false;
	
	boolean initDimensionFlag = false;
	
	boolean initQuantityFlag = true;
	
	boolean initQuantityFlagRelative = true;
	
	boolean initContractColor = true;

	/**
	 * Working copies edited by the widgets; confirm writes them back to the graphic.
	 */
	protected Color localBgColorBook;
	
	protected Color localFgColorBook;
	
	protected Color localHBgColorAsk;
	
	protected Color localHBgColorBid;
	
	protected Color localHFgColorAsk;
	
	protected Color localHFgColorBid;

	/**
	 * Starts as the same array object as initRowColors. setColor clones it before writing an
	 * entry, so the snapshot is not changed through this reference.
	 */
	protected Color[] localRowColors;
	
	protected Font initCFontBook;
	
	protected Font initHFontBid;
	
	protected Font initHFontAsk;
	
	protected Font localCFontBook;
	
	protected Font localHFontBid;
	
	protected Font localHFontAsk;

	protected boolean localColorFlag = false;
	
	protected boolean localDimensionFlag = false;
	
	protected boolean localQuantityFlag = true;
	
	protected boolean localQuantityFlagRelative = true;
	
	protected boolean localContractColor = true;
		
	/**
	 * Application default font, used for the labels, combos and checkboxes, and as the base for
	 * their bold variants.
	 */
	protected Font df; 
	
	/**
	 * Configuration background colour, shared by the panels and used as the grid colour of the
	 * sample table.
	 */
	protected Color bg; 
	
	/**
	 * Command keys for the content colours. They are built from resource text, so they also serve
	 * as the colour dialog's title, and setColor and detachColorChooser match them with equals.
	 */
	protected String CONTENT_BOOK_BG; 
		
	protected String CONTENT_BOOK_FG;
		
	protected String CONTENT_BOOK_SIZE;
		
	protected String CONTENT_BOOK_NAME;

	/**
	 * Colour command keys. Each one routes a button to its branch in setColor and
	 * detachColorChooser, and is shown as the chooser's border title.
	 */
	protected final String BID_BG = "Background Bid";
		
	protected final String ASK_BG = "Background Ask";
		
	protected final String BID_FG = "Foreground Bid";
		
	protected final String ASK_FG = "Foreground Ask";
		
	/**
	 * Font command keys for ActionFontListener. Only CONTENT_BOOK_SIZE is handled specially; every
	 * other key makes visualizeFont rebuild all three fonts from the combos.
	 */
	protected final String ASK_NAME = "Ask Font Name";
		
	protected final String ASK_SIZE = "Ask Font Size";
		
	protected final String BID_SIZE = "Bid Font Size";
		
	protected final String BID_NAME = "Bid Font Name";
		
	/**
	 * Its text equals the literal "Reset" that visualizeFont tests, so reset can pass the same key
	 * to both setColor and visualizeFont; RESET_DEFAULT_COMAND works the same way with
	 * "ResetDefault".
	 */
	protected final String RESET_COMAND = "Reset";
		
	protected final String RESET_DEFAULT_COMAND = "ResetDefault";
		
	protected final String SET_DEFAULT_LAYOUT = "SetDefaultLayout";
		
	/**
	 * Value 0 is Font.PLAIN, so every font built from the combos is plain, whatever the style of
	 * the stored font.
	 */
	protected final int STYLE = 0;
	
	/**
	 * Contract-side chooser; setBookDimensionToFont passes it the dimension flag and the content
	 * font.
	 */
	protected FontsColorsContractChooser fccc;
	
	/**
	 * Template name passed to reloadGraphic when the changes are confirmed.
	 */
	protected String  templateName;

	/**
	 * Sizes offered by the three size combos, 8 through 26 inclusive, 19 entries.
	 */
	protected Integer[] fontSizes = {new Integer(8), new Integer(9), new Integer(10), 
			new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15),
			new Integer(16), new Integer(17), new Integer(18), new Integer(19), new Integer(20), 
			new Integer(21), new Integer(22), new Integer(23), new Integer(24), new Integer(25), new Integer(26)}; 

	
	/**
	 * The order of the steps matters. The init and local fields are filled first because
	 * initParameter reads its starting selections and swatch colours from the local fields.
	 * initParameter and createPrewievTable must both run before createMainPanel, which lays out
	 * their labels, combos, buttons and bookTable.
	 */
	public FontsColorsBookChooser(ConfigurationWindow configurationWindow, TableGraphics tg, BookTableGraphic btg, FontsColorsContractChooser fccc, String template) 
	{
		super();
		
		this.configuration = configurationWindow;
		this.templateName = template; 
		tableGraphicsCtr = tg;
		
		tableGraphicsBook = btg;
				
		// The default font and the background are read before any widget is built, because every
		// builder method uses them.
		df = configuration.getApplication().getDefaultFont();
		
		bg = configuration.getApplication().getConfBackgroundColor(); 
		
		this.fccc = fccc;
		
		initBgColorBook = tableGraphicsBook.getCBG();
		
		initFgColorBook = tableGraphicsBook.getCFG();
		
		initHBgColorAsk = tableGraphicsBook.getAskBG();
				
		initHBgColorBid = tableGraphicsBook.getBidBG();
				
		initHFgColorBid = tableGraphicsBook.getBidFG();
		
		initHFgColorAsk = tableGraphicsBook.getAskFG();
		
		initCFontBook = tableGraphicsBook.getCFont();
		
		initHFontBid = tableGraphicsBook.getBidFont();
			
		initHFontAsk = tableGraphicsBook.getAskFont();
		
		initRowColors = tableGraphicsBook.getRowColors();
			
		initColorFlag = tableGraphicsBook.getColorFlag();
		
		initDimensionFlag = tableGraphicsBook.getDimensionFlag();
		
		initQuantityFlag = tableGraphicsBook.getHeavyQuantity();
		
		initQuantityFlagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		
		initContractColor = tableGraphicsBook.getContractColor();
		
		// The local fields start as the same objects as the snapshot. Color and Font instances are
		// immutable, so only the row colour array, which setColor clones before changing, needs
		// care.
		localBgColorBook = initBgColorBook;
		
		localFgColorBook = initFgColorBook;
		
		localHBgColorBid = initHBgColorBid;
		
		localHBgColorAsk = initHBgColorAsk;
		
		localHFgColorBid = initHFgColorBid;
		
		localHFgColorAsk = initHFgColorAsk;
		
		localRowColors = initRowColors;
		
		localCFontBook = initCFontBook; 
		
		localHFontBid = initHFontBid; 
		
		localHFontAsk = initHFontAsk; 
		
		localColorFlag = initColorFlag; 
		
		localDimensionFlag = initDimensionFlag;
		
		localQuantityFlag = initQuantityFlag;
		
		localQuantityFlagRelative = initQuantityFlagRelative;
		
		localContractColor = initContractColor;
				
		// Only these two command keys depend on resource text; the other keys are fixed strings.
		CONTENT_BOOK_BG = new StringBuilder().append("Book ").append(getResourceString("CONTENT_BG_LABEL")).toString();
		
		CONTENT_BOOK_FG = new StringBuilder().append("Book ").append(getResourceString("CONTENT_FG_LABEL")).toString();
		
		CONTENT_BOOK_SIZE = "Content Font Size Book";
		
		CONTENT_BOOK_NAME = "Content Font Name Book";

		// Zero insets and a BorderLayout: the editing area fills the centre and the OK, Apply and
		// Cancel row sits at the bottom.
		setBackground(bg);
		
		setInsets(new Insets(0, 0, 0, 0));
		
		initParameter();
		
		createPrewievTable();
			
		JPanel mainPanel = createMainPanel();
				
		setLayout(new BorderLayout(0, 0));
		
		add("Center",	mainPanel);
		
		add("South", createButtonPanel());		
	}
		
	/**
	 * Builds three stacked sections: a grid of font and colour controls for the content, bid and
	 * ask rows, a section for row colours, and the flag checkboxes. Each section is closed by a
	 * 2-pixel matte border drawn with the horizontalLine image. The row-level combo, the row
	 * colour checkbox and the four flag checkboxes are created here, so those fields are null
	 * until this method runs.
	 */
	protected JPanel createBookGraphicPanel()
	{			
		JLabel lblBookName = new JLabel(configuration.getApplication().getResourceString("BOOK_LABEL"));
		
		// Bold version of the default font, used for the row titles "Contents:", "Rows:" and the
		// book title.
		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				
		lblBookName.setFont(bold);
		
		lblBookName.setBackground(bg);
		
		JLabel lblFontName = new JLabel(configuration.getApplication().getResourceString("FONTS_LABEL"));
		
		lblFontName.setFont(df);
		
		lblFontName.setBackground(bg);
		
		JLabel lblFontSize = new JLabel(configuration.getApplication().getResourceString("SIZE_LABEL"));

		lblFontSize.setFont(df);
		 
		lblFontSize.setBackground(bg);
		
		JLabel lblBGColors = new JLabel(configuration.getApplication().getResourceString("BACKGROUND_LABEL"));

		lblBGColors.setFont(df);
		 
		lblBGColors.setBackground(bg);

		JLabel lblFGColors = new JLabel(configuration.getApplication().getResourceString("FOREGROUND_LABEL"));

		lblFGColors.setFont(df);
		 
		lblFGColors.setBackground(bg);
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
				
		GridBagLayout   gbl = new GridBagLayout();
		
		GridBagConstraints  gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);
		
		panel.setBackground(bg);
		
		gbc.insets = new Insets(0, 3, 3, 3);
		
		gbc.fill = GridBagConstraints.NONE;
		
		gbc.weightx = 0.;
					
		gbc.anchor = GridBagConstraints.WEST;	
		
		// Grid columns: 0 row title, 1 font name, 2 size, 3 and 4 the foreground swatch and its
		// button, 5 and 6 the background swatch and its button, and 7 a filler. The content row
		// has no background pair here, because its background control is in the rows section.
		GraphicUtil.gblAdd(panel, lblBookName,	gbc, 0, 0, 1, 1);
		
		gbc.anchor = GridBagConstraints.CENTER;	
		
		GraphicUtil.gblAdd(panel, lblFontName,	gbc, 1, 0, 1, 1);

		GraphicUtil.gblAdd(panel, lblFontSize,	gbc, 2, 0, 1, 1);

		GraphicUtil.gblAdd(panel, lblFGColors,	gbc, 3, 0, 2, 1);
		
		GraphicUtil.gblAdd(panel, lblBGColors,	gbc, 5, 0, 2, 1);
		
		gbc.anchor = GridBagConstraints.WEST;	
		
		gbc.insets = new Insets(0, 3, 3, 3);
		
		GraphicUtil.gblAdd(panel, lblContentBook,	gbc, 0, 1, 1, 1);
		
		gbc.insets = new Insets(0, 3, 3, 3);
		
		GraphicUtil.gblAdd(panel, fontNameComboBook,	gbc, 1, 1, 1, 1);
		
		GraphicUtil.gblAdd(panel, fontSizeComboBook,	gbc, 2, 1, 1, 1);
		
		GraphicUtil.gblAdd(panel, lblFGBook,	gbc, 3, 1, 1, 1);
		
		GraphicUtil.gblAdd(panel, btnColor6,	gbc, 4, 1, 1, 1);
	
		gbc.weightx = 1.;
		
		// The filler has weightx 1 and spans columns 5 to 7, so it takes up the extra width and
		// keeps the content controls packed to the left.
		GraphicUtil.gblAdd(panel, new JLabel(""),	gbc, 5, 1, 3, 1);
		
		gbc.weightx = 0.;
			
		GraphicUtil.gblAdd(panel, lblHeaderBid,	gbc, 0, 2, 1, 1);
		
		GraphicUtil.gblAdd(panel, fontNameComboBid,	gbc, 1, 2, 1, 1);
		
		GraphicUtil.gblAdd(panel, fontSizeComboBid,	gbc, 2, 2, 1, 1);
		
		GraphicUtil.gblAdd(panel, lblHFGBid,	gbc, 3, 2, 1, 1);
		
		GraphicUtil.gblAdd(panel, btnColor8,	gbc, 4, 2, 1, 1);
	
		GraphicUtil.gblAdd(panel, lblHBGBid,	gbc, 5, 2, 1, 1);
		
		GraphicUtil.gblAdd(panel, btnColor7,	gbc, 6, 2, 1, 1);
		
		gbc.weightx = 1.;
		
		// Same filler role for the bid and ask rows, placed in column 7 after their background
		// pairs.
		GraphicUtil.gblAdd(panel, new JLabel(""),	gbc, 7, 2, 1, 1);
			
		gbc.weightx = 0.;
			
		GraphicUtil.gblAdd(panel, lblHeaderAsk,	gbc, 0, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, fontNameComboAsk,	gbc, 1, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, fontSizeComboAsk,	gbc, 2, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, lblHFGAsk,	gbc, 3, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, btnColor10,	gbc, 4, 3, 1, 1);
	
		GraphicUtil.gblAdd(panel, lblHBGAsk,	gbc, 5, 3, 1, 1);
		
		GraphicUtil.gblAdd(panel, btnColor9,	gbc, 6, 3, 1, 1);
		
		gbc.weightx = 1.;
		
		GraphicUtil.gblAdd(panel, new JLabel(""),	gbc, 7, 3, 1, 1);

		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));		
	
		JLabel lblRow = new JLabel(configuration.getApplication().getResourceString("ROWS_LABEL") + ":");

		lblRow.setBackground(bg);
		
		lblRow.setFont(bold);
		
		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 5, 0));
		
		gbl = new GridBagLayout();
		
		gbc = new GridBagConstraints();
		
		panelDown.setLayout(gbl);
		
		panelDown.setBackground(bg);
		
		// Both labels are measured with the bold font they are drawn in, so the difference in
		// their widths is exact.
		FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
		
		// right inset that lines up the rows controls with the content row above
		int w = fm.stringWidth(lblContentBook.getText()) + 3 - fm.stringWidth(lblRow.getText());
		
		// Worked example: if the content label is 70 px wide and the rows label is 40 px, w = 70 +
		// 3 - 40 = 33, which becomes the right inset of the rows label.
		gbc.insets = new Insets(5, 1, 3, w);
		
		gbc.fill = GridBagConstraints.NONE; 
	
		gbc.anchor = GridBagConstraints.WEST; 

		gbc.weightx = 0.;
		
		// Five levels, one for each sample row and for each slot of localRowColors.
		multiColorLevelCombo = new RoundComboBox(new String[] {"livello1", "livello2", "livello3", "livello4", "livello5"}, bg);
		
		multiColorLevelCombo.setFont(df);
		
		// Fixed height 17 to match the other combos, with 3 px of extra width.
		multiColorLevelCombo.setPreferredSize(new Dimension(multiColorLevelCombo.getPreferredSize().width + 3, 17));
		
		multiColorLevelCombo.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e){
				
				// Shows the colour stored for the chosen level in the BG swatch; btnColor5 then
				// edits that same entry through setColor.
				lblBGBook.setBackground(localRowColors[multiColorLevelCombo.getSelectedIndex()]);
				
			}
			
		});
		
		cbMultiColorLevel = new JCheckBox(configuration.getApplication().getResourceString("ROW_COLOR_LABEL"));

		cbMultiColorLevel.setFont(df);
		
		cbMultiColorLevel.setBackground(bg);
		
		// A null first entry means derived shades. In that case the checkbox starts ticked and the
		// level combo starts disabled.
		boolean isRowsColored = initRowColors[0]!= null;
		
		cbMultiColorLevel.setSelected(!isRowsColored);
				
		multiColorLevelCombo.setEnabled(isRowsColored);
		
		cbMultiColorLevel.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e){
				
				if(cbMultiColorLevel.isSelected()){
										
					// Five null entries. confirm stores the array in this form, which is how the
					// next load and the reset branches recognise this mode.
					localRowColors = new Color[5];
					
					multiColorLevelCombo.setSelectedIndex(0);
					
					multiColorLevelCombo.setEnabled(false);
					
				}
				else{
					
					// Five copies of the current background, so every row starts the same and each
					// level can then be changed on its own.
					localRowColors = new Color[] {localBgColorBook, localBgColorBook, localBgColorBook, localBgColorBook, localBgColorBook};
					
					multiColorLevelCombo.setSelectedIndex(0);
					
					multiColorLevelCombo.setEnabled(true);
										
				}
				
				// Resetting the table background and repainting makes the renderer redraw the rows
				// in the newly chosen mode right away.
				bookTable.setBackground(localBgColorBook);
				
				bookTable.repaint();
				
			}
			
		});
			

		GraphicUtil.gblAdd(panelDown, lblRow, gbc, 0, 0, 1, 1);

		gbc.insets = new Insets(5, 3, 3, 3);
		
		GraphicUtil.gblAdd(panelDown, cbMultiColorLevel, gbc, 1, 0, 1, 1);

		GraphicUtil.gblAdd(panelDown, multiColorLevelCombo, gbc, 2, 0, 1, 1);

		GraphicUtil.gblAdd(panelDown, lblBGBook, gbc, 3, 0, 1, 1);

		GraphicUtil.gblAdd(panelDown, btnColor5, gbc, 4, 0, 1, 1);

		gbc.weightx = 1.;
		
		GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 5, 0, 1, 1);

		panelDown.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
		
		 
		JPanel panel0 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		panel0.setLayout(new BorderLayout(0, 0));
		
		panel0.setBackground(bg);
		
		panel0.add("North", panel);
		
		panel0.add("Center", panelDown);
		
		
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		panel2.setLayout(new BorderLayout(0, 0));
		
		panel2.setBackground(bg);
		
		colorCb = new JCheckBox(getResourceString("BOOK_BG_HEADER_LABEL"));
		
		colorCb.setSelected(localColorFlag);
						
		colorCb.setBackground(bg);
				
		colorCb.setFont(df);

		colorCb.setMargin(new Insets(1, 1, 1, 1));



		colorCb.addActionListener(new ActionListener()
		{
						
			public void actionPerformed(ActionEvent e)
			{	
				localColorFlag = colorCb.isSelected();
				
				// Enables or disables the row colour controls to match the new flag and repaints
				// the sample table.
				setBookColorToHeader();
								 			
			}
			
		});
		
		dimensionCb = new JCheckBox(getResourceString("DIMENSION_LABEL")); //$NON-NLS-1$
		
		dimensionCb.setSelected(localDimensionFlag);
		
		dimensionCb.setBackground(bg);
		
		dimensionCb.setFont(df);
		
		dimensionCb.setMargin(new Insets(1, 1, 1, 1));
		
		dimensionCb.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{	
				localDimensionFlag = dimensionCb.isSelected();
				
				// Copies the content font to the header combos, or restores the header fonts from
				// the snapshot, and tells the contract chooser.
				setBookDimensionToFont();	 			
			}
			
		});
		
		quantityCb = new JCheckBox(getResourceString("SHOW_RANGE_BAR_LABEL")); //$NON-NLS-1$
		
		quantityCb.setSelected(localQuantityFlag);
		
		quantityCb.setBackground(bg);
		
		quantityCb.setFont(df);
		
		quantityCb.setMargin(new Insets(1, 1, 1, 1));

		quantityCb.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{	
				// These two flags only change the stored value and have no effect on the sample
				// table; confirm reads the checkbox states directly.
				localQuantityFlag = quantityCb.isSelected();
				
			}
			
		});
		
		quantityRelCb = new JCheckBox(getResourceString("SHOW_INT_RANGE_BAR_LABEL")); //$NON-NLS-1$
		
		quantityRelCb.setSelected(localQuantityFlagRelative);
		
		quantityRelCb.setBackground(bg);
		
		quantityRelCb.setFont(df);
		
		quantityRelCb.setMargin(new Insets(1, 1, 1, 1));

		quantityRelCb.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{	
				localQuantityFlagRelative = quantityRelCb.isSelected();
				
			}
			
		});		
		
		
		// The two quantity checkboxes are stacked in panel4, which sits above the dimension and
		// header colour checkboxes in panel2.
		JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		panel4.setLayout(new BorderLayout(0, 0));
				
		panel4.add("North", quantityCb);
		
		panel4.add("Center", quantityRelCb);
		
		panel2.add("North", panel4);
			
		panel2.add("Center", dimensionCb);
		
		panel2.add("South", colorCb);
		
		
		panel2.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));	
		
		// Final stack: the font and colour grid with the rows section in the centre, and the
		// checkbox block at the bottom.
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		panel3.setLayout(new BorderLayout(0, 0));
		
		panel3.setBackground(bg);
		
		panel3.add("Center", panel0);
		
		panel3.add("South", panel2);
			
		return panel3;		
	}

	
	/**
	 * Puts OK, Apply and Cancel between two weighted empty labels, which keeps the buttons
	 * centred. Apply writes the changes and keeps the window open.
	 */
	public JPanel createButtonPanel()
	{		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
		
		buttonPanel.setBackground(bg);
		
		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);
		
		// The button width grows with the application font size: at size 12 it is 73 + 12 = 85 px,
		// with a fixed height of 18.
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		
		btnOk.addActionListener(new ActionListener()
		{		
			
			public void actionPerformed(ActionEvent e)
			{	
				// Apply writes before the window closes. Cancel closes without confirm, leaving
				// the stored graphic as it was.
				confirm();
				close();
			}
			
		});
		
		
		JButton btnApply = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
		
		btnApply.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		
		btnApply.addActionListener(new ActionListener()
		{
		
			public void actionPerformed(ActionEvent e)
			{	
				confirm();
			}
			
		});
		
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);

		btnCancel.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));

		btnCancel.addActionListener(new ActionListener()
		{
						
			public void actionPerformed(ActionEvent e)
			{	
				close();			
				
			}
			
		});
			
		GridBagLayout   gbl = new GridBagLayout();
		
		GridBagConstraints  gbc = new GridBagConstraints();
		
		buttonPanel.setLayout(gbl);
		
		// A 15 px gap on the right of OK and Apply; it is set back to zero before Cancel so the
		// group stays centred.
		gbc.insets = new Insets(0, 0, 0, 15);
		
		gbc.fill = GridBagConstraints.NONE;
		
		gbc.weightx = 1.;
			
		gbc.anchor = GridBagConstraints.EAST;
		
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		
		gbc.weightx = 0.;
				
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		
		gbc.insets = new Insets(0, 0, 0, 0);
		
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		
		gbc.weightx = 1.;		

		gbc.anchor = GridBagConstraints.WEST;
		
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		
		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		
		// A 2-pixel top rule separates the buttons from the editing area.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));	
			
		return buttonPanel;		
	}

	/**
	 * Reset goes back to the values read in the constructor or in the last reload. Default loads
	 * the application's default book graphic. Neither button writes to the stored graphic.
	 */
	protected JPanel createMidleButtonPanel()
	{
		JButton btnReset = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg);
		
		btnReset.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		
		btnReset.addActionListener(new ActionListener()
		{		
			
			public void actionPerformed(ActionEvent e)
			{	
				reset();
					
			}
			
		});

	
		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg);
		
		btnResetDefault.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		
		btnResetDefault.addActionListener(new ActionListener()
		{		
			
			public void actionPerformed(ActionEvent e)
			{	
				resetDefault();
			}
			
		});
		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
			
		GridBagLayout   gbl2 = new GridBagLayout();
		
		GridBagConstraints  gbc2 = new GridBagConstraints();
		
		buttonPanel.setLayout(gbl2);
		
		buttonPanel.setBackground(bg);
		
		gbc2.insets = new Insets(0, 3, 3, 3);
		
		gbc2.fill = GridBagConstraints.NONE;
		
		gbc2.anchor = GridBagConstraints.CENTER;
		
		gbc2.weightx = 0.;
				
		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);

		return buttonPanel;
	}
	
	/**
	 * Stacks the graphic controls at the top, the sample table in the middle and the Reset and
	 * Default buttons at the bottom. It reads bookTable, so createPrewievTable must run first.
	 */
	protected JPanel createMainPanel()
	{
		JPanel buttonPanel = createMidleButtonPanel();
		
		JPanel graphicPanel = createBookGraphicPanel();
		
		// Side insets of 30 px keep the sample table narrower than the controls above it.
		JPanel bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 30, 0, 30));
						
		bookPanel.setLayout(new BorderLayout(0, 0));
		
		bookPanel.setBackground(bg);
				
		JPanel emptyPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		emptyPanel.setBackground(bg);
		
		emptyPanel.setLayout(new BorderLayout(0, 0));
		
		// The table is not inside a JScrollPane, so Swing would not place its header
		// automatically; the header is added explicitly above the table.
		bookPanel.add("Center",bookTable);
		
		bookPanel.add("North", bookTable.getTableHeader());
		
		// Placing the table North, with an empty label filling the centre, keeps the table at its
		// preferred height.
		emptyPanel.add("North", bookPanel);
		
		emptyPanel.add("Center", new JLabel());
		
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
				
		mainPanel.setLayout(new BorderLayout(0, 5));
		
		mainPanel.setBackground(bg);
		
		mainPanel.add("Center",emptyPanel);
		
		mainPanel.add("North", graphicPanel);
		
		mainPanel.add("South", buttonPanel);	
	
		return mainPanel;	
	}
	
	
	/**
	 * Applies one colour to its local field, its swatch and the sample table. The RESET and
	 * RESET_DEFAULT commands instead reload every colour and the related flags, and ignore color.
	 * It is called on every selection change from the colour dialog and by reset and resetDefault
	 * with a null colour.
	 */
	public void setColor(Color color, String comand)
	{
		if(comand.equals(CONTENT_BOOK_BG)){
			
			
			lblBGBook.setBackground(color);
			
			// In derived-shade mode the table background is the base colour the renderer darkens
			// row by row; in per-row mode only the entry for the selected level changes.
			if(cbMultiColorLevel.isSelected()){
				
				localBgColorBook = color;
				
				bookTable.setBackground(color);

								
			}
			else{
				
				// The clone stops the change from reaching initRowColors, or the array held by the
				// graphic, before confirm runs, so Reset can still restore the old colours.
				localRowColors = localRowColors.clone();
				
				localRowColors[multiColorLevelCombo.getSelectedIndex()] = color;
				
				bookTable.repaint();
				
			}
			
			
		}
		else if(comand.equals(CONTENT_BOOK_FG)){
			
			
			localFgColorBook = color;
			
			bookTable.setForeground(color);
			
			lblFGBook.setBackground(color);
			
		}
		else if(comand.equals(ASK_BG)){
			
			
			localHBgColorAsk = color;
			
			// Ask and bid both write the single JTableHeader background, so it holds whichever
			// side was edited last.
			bookTable.getTableHeader().setBackground(color);
			
			lblHBGAsk.setBackground(color);
						
		}
		else if(comand.equals(BID_BG)){
			
			localHBgColorBid = color;
			
			bookTable.getTableHeader().setBackground(color);
			
			lblHBGBid.setBackground(color);

			
		}	
		else if(comand.equals(ASK_FG)){
			
			localHFgColorAsk = color;
			
			bookTable.getTableHeader().setForeground(color);
			
			lblHFGAsk.setBackground(color);
				
		}
		else if(comand.equals(BID_FG)){
			
			localHFgColorBid = color;
			
			bookTable.getTableHeader().setForeground(color);
			
			lblHFGBid.setBackground(color);
			
		}
		else if(comand.equals(RESET_COMAND)){
			
			
			// Reset branch: copies every colour from the snapshot into the local fields, the
			// swatches and the sample.
			localBgColorBook = initBgColorBook;
			
			bookTable.setBackground(initBgColorBook);
			
			lblBGBook.setBackground(initBgColorBook);
			
			
			localFgColorBook = initFgColorBook;
			
			bookTable.setForeground(initFgColorBook);
			
			lblFGBook.setBackground(initFgColorBook);
			
			
			localHBgColorBid = initHBgColorBid;
			
			bookTable.getTableHeader().setBackground(initHBgColorBid);
			
			lblHBGBid.setBackground(initHBgColorBid);
			
			
			localHFgColorBid = initHFgColorBid;
			
			bookTable.getTableHeader().setForeground(initHFgColorAsk);
			
			lblHFGBid.setBackground(initHFgColorBid);
			
			
			localHBgColorAsk = initHBgColorAsk;
			
			bookTable.getTableHeader().setBackground(initHBgColorAsk);
			
			lblHBGAsk.setBackground(initHBgColorAsk);
			
			
			localHFgColorAsk = initHFgColorAsk;
			
			bookTable.getTableHeader().setForeground(initHFgColorAsk);
			
			lblHFGAsk.setBackground(initHFgColorAsk);
			
			// Restores the snapshot array itself. The checkbox then follows the null-first-entry
			// marker, and the level combo can be used only in per-row mode.
			localRowColors = initRowColors;
			
			cbMultiColorLevel.setSelected(localRowColors[0] == null);
			
			localColorFlag = initColorFlag;
			
			cbMultiColorLevel.setSelected(localRowColors[0] == null);
						
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());
			
			localColorFlag = initColorFlag;
			
			colorCb.setSelected(localColorFlag);
			
			// While the header colour flag is on, the row background controls are disabled, the
			// same rule setBookColorToHeader applies.
			btnColor5.setEnabled(!localColorFlag);
			
			cbMultiColorLevel.setEnabled(!localColorFlag);
			
			localQuantityFlag = initQuantityFlag;
			
			localQuantityFlagRelative = initQuantityFlagRelative;
			
			localContractColor = initContractColor;
			
			quantityCb.setSelected(localQuantityFlag);
			
			quantityRelCb.setSelected(localQuantityFlagRelative);
			
		}
		else if(comand.equals(RESET_DEFAULT_COMAND))
		{
			// Default branch: the values come from the application's default FontsColors under the
			// key "Book", and the cast needs that entry to be a BookTableGraphic.
			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)configuration.getApplication().getDefaultFontsColors().getTableGraphic("Book");
			 
			configuration.getApplication().getDefaultFontsColors().getTableGraphic("Contract");
						
			localBgColorBook = defaultTableGraphicsBook.getCBG();

			bookTable.setBackground(localBgColorBook);

			lblBGBook.setBackground(localBgColorBook);
			
			
			localFgColorBook = defaultTableGraphicsBook.getCFG();
			
			bookTable.setForeground(localFgColorBook);
			
			lblFGBook.setBackground(localFgColorBook);

			
			localHBgColorBid = defaultTableGraphicsBook.getBidBG();
			
			bookTable.getTableHeader().setBackground(localHBgColorBid);
			
			lblHBGBid.setBackground(localHBgColorBid);
			
			
			localHFgColorBid = defaultTableGraphicsBook.getBidFG();
			
			bookTable.getTableHeader().setForeground(localHFgColorBid);
			
			lblHFGBid.setBackground(localHFgColorBid);
			
			
			localHBgColorAsk = defaultTableGraphicsBook.getAskBG();
			
			bookTable.getTableHeader().setBackground(localHBgColorAsk);
			
			lblHBGAsk.setBackground(localHBgColorAsk);
			
			
			localHFgColorAsk = defaultTableGraphicsBook.getAskFG();
			
			bookTable.getTableHeader().setForeground(localHFgColorAsk);
			
			lblHFGAsk.setBackground(localHFgColorAsk);
		
			
			// The defaults' row array is taken as it is; a later edit through setColor clones it
			// before changing any entry.
			localRowColors = defaultTableGraphicsBook.getRowColors();
			
			cbMultiColorLevel.setSelected(localRowColors[0] == null);
						
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());
			
			localColorFlag = initColorFlag;
			
			colorCb.setSelected(localColorFlag);
			
			btnColor5.setEnabled(!localColorFlag);
			
			cbMultiColorLevel.setEnabled(!localColorFlag);
			
			
			// The colour flag and its dependent controls end up following the default graphic.
			localColorFlag = defaultTableGraphicsBook.getColorFlag();
			
			colorCb.setSelected(localColorFlag);
			
			btnColor5.setEnabled(!localColorFlag);
			
			cbMultiColorLevel.setEnabled(!localColorFlag);
			
			
			localQuantityFlag = defaultTableGraphicsBook.getHeavyQuantity();
			
			quantityCb.setSelected(localQuantityFlag);
			
			localQuantityFlagRelative = defaultTableGraphicsBook.getHeavyQuantityRelative();
			
			quantityRelCb.setSelected(localQuantityFlagRelative);
			
			localContractColor = defaultTableGraphicsBook.getContractColor();
			
		}

		
	}
	
	/**
	 * Sets the three local fonts and the combos from the snapshot for "Reset" or from the
	 * application defaults for "ResetDefault". For any other command it builds all three plain
	 * fonts from the current name and size selections. It then applies the content font to the
	 * table and the ask font to the header, and sets the row height.
	 */
	public void visualizeFont(String comand){	
		
		if(comand.equals("Reset") ||
			comand.equals("ResetDefault"))
		{
		
			if(comand.equals("Reset"))
		  
			{
		
				localDimensionFlag = initDimensionFlag;
				
				dimensionCb.setSelected(localDimensionFlag);
				
				localCFontBook = initCFontBook;
			
				localHFontAsk = initHFontAsk;
				
				localHFontBid = initHFontBid;
				
				
				fontNameComboBook.setSelectedItem(initCFontBook.getName());
				
				fontNameComboAsk.setSelectedItem(initHFontAsk.getName());
				
				fontNameComboBid.setSelectedItem(initHFontBid.getName());
				
				
				fontSizeComboBook.setSelectedItem(new Integer(initCFontBook.getSize()));
				
				fontSizeComboAsk.setSelectedItem(new Integer(initHFontAsk.getSize()));
				
				fontSizeComboBid.setSelectedItem(new Integer(initHFontBid.getSize()));					
					
				// The header size combos are disabled while the header sizes follow the content
				// size.
				fontSizeComboAsk.setEnabled(!localDimensionFlag);
				
				fontSizeComboBid.setEnabled(!localDimensionFlag);

				
			}
			
			else if(comand.equals("ResetDefault"))
			{
				
				// The same default book graphic as in the colour reset, read again here for its
				// fonts and dimension flag.
				BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)configuration.getApplication().getDefaultFontsColors().getTableGraphic("Book");
				 
				configuration.getApplication().getDefaultFontsColors().getTableGraphic("Contract");
				
				
				fontNameComboBook.setSelectedItem(defaultTableGraphicsBook.getCFont().getName());
				
				fontNameComboAsk.setSelectedItem(defaultTableGraphicsBook.getAskFont().getName());
				
				fontNameComboBid.setSelectedItem(defaultTableGraphicsBook.getBidFont().getName());
				
				
				fontSizeComboBook.setSelectedItem(new Integer(defaultTableGraphicsBook.getCFont().getSize()));
				
				fontSizeComboAsk.setSelectedItem(new Integer(defaultTableGraphicsBook.getAskFont().getSize()));
				
				fontSizeComboBid.setSelectedItem(new Integer(defaultTableGraphicsBook.getBidFont().getSize()));
				
				
				
				localCFontBook = defaultTableGraphicsBook.getCFont();
				
				localHFontAsk = defaultTableGraphicsBook.getAskFont();
				
				localHFontBid = defaultTableGraphicsBook.getBidFont();
				
				
				localDimensionFlag = defaultTableGraphicsBook.getDimensionFlag();
				
				dimensionCb.setSelected(localDimensionFlag);
				
				fontSizeComboAsk.setEnabled(!localDimensionFlag);
				
				fontSizeComboBid.setEnabled(!localDimensionFlag);
				
			}
			
		}
		else
		{	
			
			// The casts rely on the name combos holding Strings and the size combos holding
			// Integers, as initParameter fills them; a null size selection would throw while
			// unboxing.
			localCFontBook = new Font(
						(String) fontNameComboBook.getSelectedItem(), 
						  STYLE, 
						  ((Integer) fontSizeComboBook.getSelectedItem()).intValue());
				

			localHFontAsk = new Font(
					(String) fontNameComboAsk.getSelectedItem(), 
					  STYLE, 
					  ((Integer) fontSizeComboAsk.getSelectedItem()).intValue());
			
			localHFontBid = new Font(
					(String) fontNameComboBid.getSelectedItem(), 
					  STYLE, 
					  ((Integer) fontSizeComboBid.getSelectedItem()).intValue());
			
		}
			
		bookTable.setFont(localCFontBook);
		
		// The header shows the ask font only; the bid font is kept in localHFontBid for confirm.
		bookTable.getTableHeader().setFont(localHFontAsk);
			
		// Worked example: with the flag on and a content size of 12, the rows are 15 px high; with
		// the flag off they stay at 16 px.
		if(localDimensionFlag)
		{
			bookTable.setRowHeight(localCFontBook.getSize() + 3);
		}
		else
		{
			bookTable.setRowHeight(16);
		}
		
	}
	
	
	protected void reset(){
				
		// The colours are restored before the fonts; the null colour is ignored by the reset
		// branch.
		setColor(null, RESET_COMAND);		
		
		visualizeFont(RESET_COMAND);
		
		
	}
	
	protected void resetDefault()
	{
		
		setColor(null, RESET_DEFAULT_COMAND);		
		
		visualizeFont(RESET_DEFAULT_COMAND);
		
		
	}
	
	/**
	 * Takes a new snapshot from tableGraphicsBook, which confirm or other code may have changed,
	 * then calls reset to push those values into the widgets. reset also restores the row colours
	 * and the contract colour flag from the new snapshot.
	 */
	protected void reload(FontsColors fc){
		
		initRowColors = tableGraphicsBook.getRowColors();
		
		
		initBgColorBook = tableGraphicsBook.getCBG();
		
		initFgColorBook = tableGraphicsBook.getCFG();
		
		
		initHBgColorAsk = tableGraphicsBook.getAskBG();
					
		initHBgColorBid = tableGraphicsBook.getBidBG();	
					
		initHFgColorBid = tableGraphicsBook.getBidFG();
		
		initHFgColorAsk = tableGraphicsBook.getAskFG();	
		
		
		initCFontBook = tableGraphicsBook.getCFont();
		
		initHFontBid = tableGraphicsBook.getBidFont();
		
		initHFontAsk = tableGraphicsBook.getAskFont();
		
		
		initColorFlag = tableGraphicsBook.getColorFlag();
		
		initDimensionFlag = tableGraphicsBook.getDimensionFlag();
		
		initQuantityFlag = tableGraphicsBook.getHeavyQuantity();
		
		initQuantityFlagRelative = tableGraphicsBook.getHeavyQuantityRelative();
				
		initContractColor = tableGraphicsBook.getContractColor();
		
		
		localBgColorBook = initBgColorBook;
		
		localFgColorBook = initFgColorBook;
		
		localHBgColorBid = initHBgColorBid;
		
		localHBgColorAsk = initHBgColorAsk;
		
		localHFgColorBid = initHFgColorBid;
		
		localHFgColorAsk = initHFgColorAsk;
		
		
		localCFontBook = initCFontBook; 
		
		localHFontBid = initHFontBid; 
		
		localHFontAsk = initHFontAsk; 
		
		
		localColorFlag = initColorFlag; 
		
		localDimensionFlag = initDimensionFlag;
		
		localQuantityFlag = initQuantityFlag;
		
		localQuantityFlagRelative = initQuantityFlagRelative;
		
				
		reset();
		
	}
	
	/**
	 * Writes the colours and fonts from the local fields, the four flags from the checkbox states
	 * and the row colour array, which holds nulls in derived-shade mode. reloadGraphic runs last
	 * so it sees every value already set.
	 */
	protected void confirm(){
		
		tableGraphicsBook.setCBG(localBgColorBook);
		
		tableGraphicsBook.setCFG(localFgColorBook);
		
		tableGraphicsBook.setBidBG(localHBgColorBid);
		
		tableGraphicsBook.setBidFG(localHFgColorBid);
		
		tableGraphicsBook.setAskBG(localHBgColorAsk);
		
		tableGraphicsBook.setAskFG(localHFgColorAsk);
		
		
		tableGraphicsBook.setCFont(localCFontBook);
		
		tableGraphicsBook.setBidFont(localHFontBid);
		
		tableGraphicsBook.setAskFont(localHFontAsk);
		
		
		tableGraphicsBook.setDimensionFlag(dimensionCb.isSelected());

		tableGraphicsBook.setColorFlag(colorCb.isSelected());
		
		tableGraphicsBook.setHeavyQuantity(quantityCb.isSelected());
		
		tableGraphicsBook.setHeavyQuantityRelative(quantityRelCb.isSelected());
		
		tableGraphicsBook.setRowColors(localRowColors);
		
		configuration.reloadGraphic("Book", templateName);
		
	}
	
	protected void close(){
		
		configuration.close();
		
	}
	
	/**
	 * Picks the current local colour for the command as the dialog's starting colour; an unknown
	 * command starts from white. For CONTENT_BOOK_BG it starts from the base background even when
	 * a row level is being edited.
	 */
	public void detachColorChooser(String comand)
	{
		
		Color color;
		
		if(comand.equals(CONTENT_BOOK_BG))
		{		
			
			color = localBgColorBook;
			
		}
		else if(comand.equals(CONTENT_BOOK_FG)){
			
			
			color = localFgColorBook;
			
		}	
		else if(comand.equals(ASK_BG)){
			
			
			color = localHBgColorAsk;
			
			
		}
		else if(comand.equals(ASK_FG)){
			
			color = localHFgColorAsk;
			
		}			
		else if(comand.equals(BID_BG)){
			
			
			color = localHBgColorBid;
			
		}			
		else if(comand.equals(BID_FG)){
			
			color = localHFgColorBid;
			
		}
		else{
			
			color = Color.white;
			
		}

		
		showColorChooser(comand, color);
		
	}
	
	/**
	 * Shows a modal colour dialog. Its change listener calls setColor on every selection change,
	 * so the local fields and the sample table update while the user is still choosing.
	 */
	protected void showColorChooser(String comand, Color color)
	{
				
		// Copied into a final local so the anonymous listener below can capture it.
		final String comandName = comand; 
				
		final JColorChooser tcc = new JColorChooser();
		
		// The starting colour is set before the listener is added, so it does not pass through
		// setColor.
		tcc.setColor(color);
				
		tcc.setPreviewPanel(null);
					

		tcc.getSelectionModel().addChangeListener(new ChangeListener()
		{

			public void stateChanged(ChangeEvent e)
			{
				
				Color newColor = tcc.getColor();
								
				setColor(newColor, comandName);
				
			}			

		});
    
	    tcc.setBorder(BorderFactory.createTitledBorder(comandName));
	    
	    // An empty panel as the preview leaves no visible preview area.
	    tcc.setPreviewPanel(new JPanel());
	    
	    // These listeners hide only the chooser component, and they run after the dialog's own OK
	    // or Cancel action.
	    ActionListener okListner = new ActionListener() 
	    {	
	    	public void actionPerformed(ActionEvent e) 
	    	{		    		
	    		tcc.setVisible(false);
	    		
			}

		};
		
	    ActionListener cancelListner = new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e)
			{
	    		tcc.setVisible(false);
	    			    		
			}

		};
    
	    
	    // Needs at least three chooser panels, or the index below is out of range.
	    AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
	    
	    // drops the third chooser panel
	    tcc.removeChooserPanel(objs[2]);
		    
		// The dialog is modal and parented to the application's external frame, so show blocks
		// until it is closed.
		JDialog dialog = JColorChooser.createDialog(configuration.getApplication().getExternalFrame(), 
		    		comandName, 
		    		true,
		    		tcc,
		    		okListner,
		    		cancelListner);
		
		dialog.show();
    
	}
	
	/**
	 * Creates the row labels, the colour swatches, the six font combos and the six colour buttons
	 * from the local fields. It must run after those fields are set and before
	 * createBookGraphicPanel lays the widgets out.
	 */
	protected void initParameter(){
		
		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
		
		lblHeaderAsk = new JLabel("Ask:");	
		
		lblHeaderAsk.setBackground(bg);
		
		lblHeaderAsk.setFont(bold);
		
		lblHeaderBid = new JLabel("Bid:");	

		lblHeaderBid.setBackground(bg);
		
		lblHeaderBid.setFont(bold);
		
		lblContentBook = new JLabel(getResourceString("CONTENTS_LABEL") + ":");
		
		lblContentBook.setBackground(bg);
		
		lblContentBook.setFont(bold);

		// Swatches must be opaque for their background colour to show, and the black line border
		// outlines light colours.
		lblBGBook = new JLabel(" BG ");
		
		lblBGBook.setOpaque(true);
		
		lblBGBook.setBackground(localBgColorBook);	
		
		lblBGBook.setFont(df);
		 
		
		lblBGBook.setBorder(BorderFactory.createLineBorder(Color.black));
		
		lblBGBook.setMinimumSize(new Dimension(3,3));

		lblFGBook = new JLabel(" FG ");
		
		lblFGBook.setOpaque(true);
		
		lblFGBook.setBackground(localFgColorBook);	
		
		lblFGBook.setFont(df);
		
		
		lblFGBook.setMinimumSize(new Dimension(3,3));
		
		lblFGBook.setBorder(BorderFactory.createLineBorder(Color.black));
		

		lblHBGBid = new JLabel(" BG ");
		
		lblHBGBid.setOpaque(true);
		
		lblHBGBid.setBackground(localHBgColorBid);
		
		lblHBGBid.setFont(df);
		
		
		lblHBGBid.setBorder(BorderFactory.createLineBorder(Color.black));	
		
		lblHBGBid.setMinimumSize(new Dimension(3,3));

		
		lblHFGBid = new JLabel(" FG ");
		
		lblHFGBid.setOpaque(true);
		
		lblHFGBid.setBackground(localHFgColorBid);
		
		lblHFGBid.setFont(df);
		

		lblHFGBid.setBorder(BorderFactory.createLineBorder(Color.black));
		
		lblHFGBid.setMinimumSize(new Dimension(3,3));
		
		
		lblHBGAsk = new JLabel(" BG ");
		
		lblHBGAsk.setOpaque(true);
		
		lblHBGAsk.setBackground(localHBgColorAsk);
		

		lblHBGAsk.setBorder(BorderFactory.createLineBorder(Color.black));
		
		lblHBGAsk.setMinimumSize(new Dimension(3,3));
		

		
		lblHFGAsk = new JLabel(" FG ");
		
		lblHFGAsk.setOpaque(true);
		
		lblHFGAsk.setBackground(localHFgColorAsk);
		
		lblHFGAsk.setFont(df);
		

		lblHFGAsk.setBorder(BorderFactory.createLineBorder(Color.black));
		
		lblHFGAsk.setMinimumSize(new Dimension(3,3));
				

		// Offers every font family installed on this machine and preselects the stored content
		// font's name.
		fontNameComboBook = new RoundComboBox( GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg );
		
		fontNameComboBook.setSelectedItem(localCFontBook.getName());
		
		// The listener is added after the first selection, so setting up the combo does not
		// trigger a font rebuild.
		fontNameComboBook.addActionListener(
				new ActionFontListener(CONTENT_BOOK_NAME));

		fontNameComboBook.setFont(df);
		
		fontNameComboBook.setPreferredSize(new Dimension(fontNameComboBook.getPreferredSize().width, 17));
		

		fontNameComboBid = new RoundComboBox( GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg );
		
		fontNameComboBid.setSelectedItem(localHFontBid.getName());
		fontNameComboBid.addActionListener(
				new ActionFontListener(BID_NAME));

		fontNameComboBid.setFont(df);
		
		fontNameComboBid.setPreferredSize(new Dimension(fontNameComboBid.getPreferredSize().width, 17));
		

		
		fontNameComboAsk = new RoundComboBox( GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg );
		
		fontNameComboAsk.setSelectedItem(localHFontAsk.getName());
		
		
		fontNameComboAsk.addActionListener(
				new ActionFontListener(ASK_NAME));
		
		fontNameComboAsk.setFont(df);
		
		fontNameComboAsk.setPreferredSize(new Dimension(fontNameComboAsk.getPreferredSize().width, 17));
		
		
		fontSizeComboBook = new RoundComboBox(fontSizes, bg);
		
		fontSizeComboBook.setSelectedItem(new Integer(localCFontBook.getSize()));
		
		fontSizeComboBook.addActionListener(
				new ActionFontListener(CONTENT_BOOK_SIZE));
		
		fontSizeComboBook.setFont(df);
		
		fontSizeComboBook.setPreferredSize(new Dimension(fontSizeComboBook.getPreferredSize().width + 3, 17));
		

		fontSizeComboBid = new RoundComboBox(fontSizes, bg);
		
		fontSizeComboBid.setSelectedItem(new Integer(localHFontBid.getSize()));
		
		fontSizeComboBid.addActionListener(
				new ActionFontListener(BID_SIZE));
		
		// The header size combos start disabled when the dimension flag is on, because their size
		// then follows the content size.
		fontSizeComboBid.setEnabled(!localDimensionFlag);
		
		fontSizeComboBid.setFont(df);
		
		fontSizeComboBid.setPreferredSize(new Dimension(fontSizeComboBid.getPreferredSize().width + 3, 17));


		
		fontSizeComboAsk = new RoundComboBox(fontSizes, bg);
		
		fontSizeComboAsk.setSelectedItem(new Integer(localHFontAsk.getSize()));
		
		fontSizeComboAsk.addActionListener(
				new ActionFontListener(ASK_SIZE));
		
		fontSizeComboAsk.setEnabled(!localDimensionFlag);
		
		fontSizeComboAsk.setFont(df);
		
		fontSizeComboAsk.setPreferredSize(new Dimension(fontSizeComboAsk.getPreferredSize().width + 3, 17));

				
		// The same colour icon is used for all six buttons; each button's ActionColorListener
		// carries its command key.
		ImageIcon image = configuration.getApplication().getImage("colori");
		
		btnColor5 = new JButton(image);
		
		btnColor5.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor5.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor5.setBackground(bg);
		
		btnColor5.addActionListener(new ActionColorListener(CONTENT_BOOK_BG));
		
		// Follows the snapshot flag, because with the header colour option on the rows take their
		// colour from the header.
		btnColor5.setEnabled(!initColorFlag);
		
		
		btnColor6 = new JButton(image);
		
		btnColor6.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor6.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor6.setBackground(bg);
		
		btnColor6.addActionListener(new ActionColorListener(CONTENT_BOOK_FG));
		
		
		btnColor7 = new JButton(image);
	
		btnColor7.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor7.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor7.setBackground(bg);
		
		btnColor7.addActionListener(new ActionColorListener(BID_BG));
		

		btnColor8 = new JButton(image);
	
		btnColor8.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor8.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor8.setBackground(bg);
		
		btnColor8.addActionListener(new ActionColorListener(BID_FG));
		
		btnColor9 = new JButton(image);
	
		btnColor9.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor9.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor9.setBackground(bg);
		
		btnColor9.addActionListener(new ActionColorListener(ASK_BG));
			
		
		btnColor10 = new JButton(image);
	
		btnColor10.setMargin(new Insets(0, 0, 0, 0));
		
		btnColor10.setBorder(BorderFactory.createEmptyBorder());
		
		btnColor10.setBackground(bg);
		
		btnColor10.addActionListener(new ActionColorListener(ASK_FG));
		
		
	}
	
	
	/**
	 * Builds the five-row, six-column sample book. Columns 0 to 2 are the bid side and 3 to 5 the
	 * ask side, the split that getShadowColor uses.
	 */
	protected void createPrewievTable(){
		
		Object[][] data2 = new Object[][] { {"1", "26711", "8.27", "8.29","59511", "6",
		},
    			{"5", "31613", "8.26", "8.3", "85211", "37",
    		},
    			{"7", "28885","8.25", "8.31", "3100", "3",
    		},
    			{"5", "11790", "8.24", "8.32", "5700", "4",
    		},
    			{"2", "25000", "8.23", "8.33", "27541", "5",
    		}		
		};	
		
		
		Object[] names2 = new Object[] { "N", getResourceString("QTA_LABEL"), getResourceString("PZO_LABEL"),  
				getResourceString("PZO_LABEL"),  getResourceString("QTA_LABEL"), "N" };
				

		// Read-only model over the fixed sample data.
		StaticTableModel tableModel2 = new StaticTableModel(data2, names2);
		
		
		bookTable = new JTable(tableModel2);
		
		
		bookTable.setBackground(localBgColorBook);
		
		bookTable.setForeground(localFgColorBook);
		
		// The table starts with the snapshot content font; visualizeFont and
		// setBookDimensionToFont replace it later.
		bookTable.setFont(initCFontBook);
		
		// The model reports String for every column, so this renderer draws every cell.
		bookTable.setDefaultRenderer(String.class, new SimpleBookRenderer()); 
		
		bookTable.setBorder(BorderFactory.createLineBorder(Color.white));
		

		
		// Count columns 25 px wide, quantity and price columns 35 px.
		bookTable.getColumnModel().getColumn(0).setPreferredWidth(25);
		
		bookTable.getColumnModel().getColumn(5).setPreferredWidth(25);
		
		bookTable.getColumnModel().getColumn(1).setPreferredWidth(35);

		bookTable.getColumnModel().getColumn(2).setPreferredWidth(35);

		bookTable.getColumnModel().getColumn(3).setPreferredWidth(35);
		
		bookTable.getColumnModel().getColumn(4).setPreferredWidth(35);

		DefaultTableCellRenderer bookRender = new DefaultTableCellRenderer()

	    {

	        @Override

	        public Component getTableCellRendererComponent(JTable table,

	                Object value, boolean isSelected, boolean hasFocus, int row,

	                int column)

	        {            

	            if (table != null)

	            {

	                JTableHeader header = table.getTableHeader();

	                if (header != null)

	                {

	                    setForeground(header.getForeground());                    

	                    if(column < 3){

	                    	setBackground(localHBgColorBid);
	                    	
	                    	setForeground(localHFgColorBid);
	                    	
	                    	setFont(localHFontBid);
	                    	
	                    }
	                    else{

	                    	setBackground(localHBgColorAsk);
	                    	
	                    	setForeground(localHFgColorAsk);
	                    	
	                    	setFont(localHFontAsk);
	                    }

	                }

	            }

	            setText((value == null) ? "" : value.toString());

	            setBorder(BorderFactory.createEmptyBorder());

	            return this;

	        }

	    };
	      
	    bookRender.setHorizontalAlignment(SwingConstants.CENTER);
	      
	    // The header renderer is built with the colours and fonts that are current at this point.
	    BookHeaderRenderer bookHeaderRenderer = new BookHeaderRenderer(localHBgColorBid, localHFgColorBid, localHFontBid, 
	    		localHBgColorAsk, localHFgColorAsk, localHFontAsk, bg, Color.DARK_GRAY); 
	      
	    bookTable.getTableHeader().setDefaultRenderer(bookHeaderRenderer);
		// With reordering disabled, view and model column indices always match.
		bookTable.getTableHeader().setReorderingAllowed(false);

		// A grid in the panel background colour blends the cell lines into the panel.
		bookTable.setGridColor(bg);
	    
		
	}
	
	/**
	 * With the header colour flag on, the row background button, the row colour checkbox and the
	 * level combo are disabled. With it off they are enabled again, and the combo is usable only
	 * when derived shades are not selected. A repaint then applies the chosen mode in the
	 * renderer.
	 */
	public void setBookColorToHeader()
	{
		
		if(localColorFlag)
		{
			
			btnColor5.setEnabled(false);
			
			cbMultiColorLevel.setEnabled(false);
						
			multiColorLevelCombo.setEnabled(false);
			
		}
		else
		{

			btnColor5.setEnabled(true);
			
			cbMultiColorLevel.setEnabled(true);
						
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());
			

		}
		
		bookTable.repaint();		
				
	}
	
	/**
	 * With the flag on, both header fonts become the content font and the header combos show the
	 * content name with a size one smaller. With it off, the header fonts and combos return to the
	 * snapshot. The row height is set, and the contract chooser receives the flag and the content
	 * font.
	 */
	public void setBookDimensionToFont()
	{
		if(localDimensionFlag)
		{
			Object fontName = fontNameComboBook.getSelectedItem();

			Integer fontSize = (Integer)fontSizeComboBook.getSelectedItem();
			// Worked example: a content size of 12 gives header size combos showing 11.
			fontSize = new Integer(fontSize.intValue() - 1);
			
			// Both header fonts are set to the content font object itself; the combo selections
			// below only update what is displayed.
			localHFontAsk = localCFontBook;
	
			fontNameComboAsk.setSelectedItem(fontName);
			
			fontSizeComboAsk.setSelectedItem(fontSize);
			
			fontSizeComboAsk.setEnabled(false);
						
			localHFontBid = localCFontBook;
	
			fontNameComboBid.setSelectedItem(fontName);
			
			fontSizeComboBid.setSelectedItem(fontSize);
			
			fontSizeComboBid.setEnabled(false);

		}
		else
		{
			fontSizeComboAsk.setEnabled(true);
			
			fontSizeComboBid.setEnabled(true);
	
			localHFontAsk = initHFontAsk;
			
			localHFontBid = initHFontBid;
			
			
			fontNameComboAsk.setSelectedItem(initHFontAsk.getName());
			
			fontNameComboBid.setSelectedItem(initHFontBid.getName());
			
			
			fontSizeComboAsk.setSelectedItem(new Integer(initHFontAsk.getSize()));
			
			fontSizeComboBid.setSelectedItem(new Integer(initHFontBid.getSize()));
			
			
		}

		bookTable.setFont(localCFontBook);
		
		bookTable.getTableHeader().setFont(localHFontAsk);
		
		
		// Worked example: with the flag on and a content size of 12, the rows are 16 px high; with
		// it off they are 16 px.
		if(localDimensionFlag)
		{
			bookTable.setRowHeight(localCFontBook.getSize() + 4);
		}
		else
		{
			bookTable.setRowHeight(16);
		}
		
		fccc.setBookDimensionToFont(localDimensionFlag, localCFontBook);
        
        // Refits the column widths after the font change.
        bookTable.sizeColumnsToFit(true);
				
	}
	
	
	/**
	 * Read-only table model backed by the given arrays without copying them. The column count
	 * comes from names and the row count from data, so every data row needs at least as many
	 * entries as there are names.
	 */
	public class StaticTableModel extends AbstractTableModel {
			    
	    protected Object[][] data;  
	    protected Object[] names;  
	    
	    public StaticTableModel(Object[][] data, Object[] names) {    
	    	this.data = data;  
	    	this.names = names; 
	    }

	    public String getColumnName(int column) {    
	    	return names[column].toString();  
	    }

	    public int getRowCount() {
	    	return data.length;
	    }

	    public int getColumnCount() {    
	    	return names.length;  
	    }

	    public Object getValueAt(int row, int col) {    
	    	return data[row][col];  
	    }

	    public boolean isCellEditable(int row, int column) {    
	    	return false;  
	    }

	    /**
	     * Ignores writes; isCellEditable already returns false for every cell.
	     */
	    public void setValueAt(Object value, int row, int col) {}

		/**
		 * Every column reports String, which selects SimpleBookRenderer for every cell.
		 */
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int column) {    
			return String.class;  
		}
	}
		
	
	/**
	 * Routes a font combo change. A content size change while the dimension option is ticked goes
	 * to setBookDimensionToFont, so the header fonts follow; any other change rebuilds all three
	 * fonts through visualizeFont.
	 */
	public class ActionFontListener implements ActionListener
	{
		
		String comand;
		
		public ActionFontListener(String comandName)
		{
			
			comand = comandName;
			
		}
			
		public void actionPerformed(ActionEvent e)
		{	
			
			if(comand.equals(CONTENT_BOOK_SIZE) && dimensionCb.isSelected())
			{					
					
				// Keeps the local flag in line with the checkbox before the header fonts are
				// copied from the content font.
				localDimensionFlag = true;
				
				setBookDimensionToFont();
							
			}			
			else	
			{
			
				visualizeFont(comand);
				
			}
			
		}
		
	}
	
	
	/**
	 * Opens the colour dialog for the command key given to it at construction.
	 */
	public class ActionColorListener implements ActionListener
	{
		
		String comand;
		
		public ActionColorListener(String comandName)
		{
			
			comand = comandName;
			
		}
			
		public void actionPerformed(ActionEvent e)
		{	
			
			detachColorChooser(comand);	
			
			
		}
	
	}
	
	/**
	 * Chooses each cell's background in one of three ways: header-derived tints when the header
	 * colour flag is on, shades of the table background when derived shades are selected, or
	 * otherwise the per-row colour array. The foreground and font are always taken from the table.
	 */
	public class SimpleBookRenderer extends DefaultTableCellRenderer
	{	
		public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) 
		{
	
			int col = table.convertColumnIndexToModel(column);
			
			Color color = null;				
			
			if(localColorFlag)
			{
				
				// Converting again gives the same index, because column reordering is disabled.
				int modelCol = table.convertColumnIndexToModel(col);
				
				color  = getShadowColor(modelCol);
				
				
				if(cbMultiColorLevel.isSelected()){
					
					// Worked example: a shadow colour of (150,214,255) on row 2 loses 40 per
					// channel and becomes (110,174,215).
					int blue = color.getBlue() - row * 20;
					
					// A channel that would go out of range keeps its original value rather than
					// being clamped: red 30 on row 2 gives -10, so red stays 30.
					if(blue < 0 || blue > 255)
					{
						blue = color.getBlue();
					}

					int red = color.getRed() - row * 20;
					
					if(red < 0 || red > 255)
					{
						red = color.getRed();
					}


					int green = color.getGreen() - row * 20;
					
					if(green < 0 || green > 255)
					{
						green = color.getGreen();
					}

					
					color = new Color(red, green, blue);
					
				}
				
				setBackground(color);
				
				
			}
			else if(cbMultiColorLevel.isSelected()){
				
				
				// Derived shades start from the table background, which setColor keeps equal to
				// localBgColorBook in this mode.
				color = table.getBackground();
				
				int blue = color.getBlue() - row * 20;
				
				if(blue < 0 || blue > 255)
				{
					blue = color.getBlue();
				}

				int red = color.getRed() - row * 20;
				
				if(red < 0 || red > 255)
				{
					red = color.getRed();
				}

				int green = color.getGreen() - row * 20;
				
				if(green < 0 || green > 255)
				{
					green = color.getGreen();
				}
				
				setBackground(new Color(red, green, blue));
				
				
			}
			else
			{

				
				// The row index is used directly, so the array needs at least five entries for the
				// five sample rows; a null entry falls back to the base background.
				Color c = localRowColors[row];
				
				setBackground((c != null)? c : localBgColorBook);
				
			}
			
			setForeground(table.getForeground());
			
			setFont(table.getFont());
		
       		setText((value == null) ? "" : value.toString());
       		
			setBorder(BorderFactory.createEmptyBorder());


			return this;	
		}
		
		/**
		 * Lightens the bid header background for columns 0 to 2, or the ask header background for
		 * the rest, by adding 150 to each channel and capping it at 255. For example, (200,30,30)
		 * becomes (255,180,180).
		 */
		public Color getShadowColor(int modelColumn)
		{
			Color color = null;
			
			if(modelColumn < 3)
			{

				color = localHBgColorBid;
								
			}
			else
			{

				color = localHBgColorAsk;
			}
			
			int blue = color.getBlue() + 150;
			
			if(blue > 255)
			{
				blue = 255;
			}

			int red = color.getRed() + 150;
			
			if(red > 255)
			{
				red = 255;
			}


			int green = color.getGreen() + 150;
			
			if(green > 255)
			{
				green = 255;
			}

			
			return new Color(red, green, blue);
			
		}

	}
	
	/**
	 * Looks up a localised text through the application that owns the configuration window.
	 */
	protected String getResourceString(String m) {
		
		return configuration.getApplication().getResourceString(m);
		
	}
	
}

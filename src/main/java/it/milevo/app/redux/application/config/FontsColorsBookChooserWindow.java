/*
 * Builds an internal window that edits the fonts, colors and display flags of one book table
 * template and previews them on a five-row sample table. The constructor reads every setting from
 * the given BookTableGraphic into init fields and copies them into local working fields. Widgets,
 * listeners and the color chooser change only the local fields and restyle the preview, while
 * reset() and resetDefault() push the init values or the application's default book graphic back
 * into both the fields and the widgets. setColor and visualizeFont dispatch on the command strings
 * carried by the widget listeners, and SimpleBookRenderer reads the same local fields on every
 * repaint. confirm(), run by OK and Apply, writes the local values and checkbox states to the
 * graphic and asks the application to reload the book graphic for the template; Cancel closes
 * without writing.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Window for Book fonts and colors config.
 */
public class FontsColorsBookChooserWindow extends InternalWindow {

	/**
	 * Graphic settings being edited; read into the init fields by the constructor and by reload,
	 * and written back only by confirm.
	 */
	protected BookTableGraphic tableGraphicsBook;

	/**
	 * Font name and size pickers for the content, the bid header and the ask header; visualizeFont
	 * turns their current selections into the three local fonts.
	 */
	protected RoundComboBox fontNameComboBook;
	protected RoundComboBox fontNameComboBid;
	protected RoundComboBox fontNameComboAsk;
	protected RoundComboBox fontSizeComboBook;
	protected RoundComboBox fontSizeComboBid;
	protected RoundComboBox fontSizeComboAsk;
	/**
	 * Picks which of the five preview rows the book background button edits; created in
	 * createBookGraphicPanel rather than initParameter, and enabled only in per-row color mode.
	 */
	protected RoundComboBox multiColorLevelCombo;

	protected JLabel lblHeaderBid;
	protected JLabel lblHeaderAsk;
	protected JLabel lblContentBook;
	/**
	 * Buttons 5 to 10 open the chooser for book BG, book FG, bid BG, bid FG, ask BG and ask FG in
	 * that order, as bound in initParameter.
	 */
	protected JButton btnColor5, btnColor6, btnColor7, btnColor8, btnColor9, btnColor10;
	/**
	 * Swatch labels whose background shows the current local color and whose text color comes from
	 * checkColor so the letters stay readable.
	 */
	protected JLabel lblBGBook, lblFGBook, lblHBGBid, lblHBGAsk, lblHFGBid, lblHFGAsk;

	/**
	 * cbMultiColorLevel selected means level shading with no per-row colors; cleared means each
	 * preview row takes its own color from localRowColors.
	 */
	protected JCheckBox colorCb, dimensionCb, quantityCb, quantityRelCb, cbMultiColorLevel;

	protected JCheckBox liveOrdersCb;
	protected JCheckBox pexOrdersCb;

	protected JTable bookTable;

	/**
	 * Values read from the graphic when the window opens or reloads; Reset restores the local
	 * fields and the preview from these.
	 */
	protected Color initBgColorBook;
	protected Color initFgColorBook;
	protected Color initHBgColorAsk;
	protected Color initHBgColorBid;
	protected Color initHFgColorAsk;
	protected Color initHFgColorBid;
	/**
	 * The graphic's row colors as returned, one entry per level; a null first entry is taken to
	 * mean that no per-row colors are set.
	 */
	protected Color[] initRowColors;

	/**
	 * These defaults are replaced in the constructor by the graphic's own values.
	 */
	boolean initColorFlag = false;
	boolean initDimensionFlag = false;
	boolean initQuantityFlag = true;
	boolean initQuantityFlagRelative = true;
	boolean initContractColor = true;
	boolean initLiveOrdersFlag = false;
	boolean initPexOrdersFlag = false;
	
	/**
	 * Working copies that the widgets edit, the preview renderers read and confirm writes to the
	 * graphic.
	 */
	protected Color localBgColorBook;
	protected Color localFgColorBook;
	protected Color localHBgColorAsk;
	protected Color localHBgColorBid;
	protected Color localHFgColorAsk;
	protected Color localHFgColorBid;
	/**
	 * Per-row backgrounds for the preview, indexed both by table row and by the level combo;
	 * replaced as a whole by the row-color checkbox, Reset and Default, and written one index at a
	 * time by setColor.
	 */
	protected Color[] localRowColors;

	protected Font initCFontBook;
	protected Font initHFontBid;
	protected Font initHFontAsk;
	protected Font localCFontBook;
	protected Font localHFontBid;
	protected Font localHFontAsk;

	/**
	 * Working flags; confirm takes the checkbox states instead of these, so the listeners and the
	 * reset branches keep each checkbox and its flag in step.
	 */
	protected boolean localColorFlag = false;
	protected boolean localDimensionFlag = false;
	protected boolean localQuantityFlag = true;
	protected boolean localQuantityFlagRelative = true;
	protected boolean localContractColor = true;
	protected boolean localLiveOrdersFlag = false;
	protected boolean localPexOrdersFlag = false;

	/**
	 * Assigned in the constructor from the application's default font, configuration colors and
	 * grid book color.
	 */
	protected Font df;
	protected Font bold;
	protected Color fg;
	protected Color bg, gridColor, bg1, darkWhite;

	/**
	 * Commands for the book background and foreground; built from resource strings in the
	 * constructor before initParameter hands them to the button listeners, and also shown as the
	 * chooser's title.
	 */
	protected String CONTENT_BOOK_BG;
	protected String CONTENT_BOOK_FG;

	/**
	 * Commands carried by the content font combos' ActionFontListener; only the size command gets
	 * special handling there.
	 */
	protected String CONTENT_BOOK_SIZE;
	protected String CONTENT_BOOK_NAME;

	/**
	 * Commands for the header colors; each also serves as the chooser dialog title and the
	 * chooser's border title.
	 */
	protected final String BID_BG = "Background Bid";
	protected final String ASK_BG = "Background Ask";
	protected final String BID_FG = "Foreground Bid";
	protected final String ASK_FG = "Foreground Ask";

	/**
	 * Header font combo commands; visualizeFont treats every one alike and rebuilds all three
	 * fonts.
	 */
	protected final String ASK_NAME = "Ask Font Name";
	protected final String ASK_SIZE = "Ask Font Size";

	protected final String BID_SIZE = "Bid Font Size";
	protected final String BID_NAME = "Bid Font Name";

	/**
	 * The two reset commands make setColor and visualizeFont restore from the initial values or
	 * from the application's default book graphic instead of reading a widget.
	 */
	protected final String RESET_COMAND = "Reset";
	protected final String RESET_DEFAULT_COMAND = "ResetDefault";
	protected final String SET_DEFAULT_LAYOUT = "SetDefaultLayout";

	/**
	 * Style of every font visualizeFont builds from the combos.
	 */
	protected final int STYLE = Font.PLAIN;

	/**
	 * Contract chooser window told about dimension changes; may be null, which
	 * setBookDimensionToFont checks before calling it.
	 */
	protected FontsColorsContractChooserWindow fccc;
	protected String templateName;

	/**
	 * Used by both OK and Cancel to close the window.
	 */
	protected ActionTemplate closeAction;
	/**
	 * Draws the preview header; built with the header colors and fonts in createPrewievTable and
	 * given them again through setColorsAndFonts after each header color or dimension change.
	 */
	private BookHeaderRenderer bookHeaderRenderer;

	/**
	 * The 19 sizes from 8 to 26 offered in every size combo; a size outside this range is not an
	 * item of these combos.
	 */
	protected Integer fontSizes[] = { new Integer(8), new Integer(9), new Integer(10), new Integer(11),
		new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16), new Integer(17),
		new Integer(18), new Integer(19), new Integer(20), new Integer(21), new Integer(22), new Integer(23),
		new Integer(24), new Integer(25), new Integer(26) };


	/**
	 * Constructor.
	 */
	public FontsColorsBookChooserWindow(Application application, BookTableGraphic btg,
			FontsColorsContractChooserWindow fccc, String template) {

		// The title joins the font-and-color label, the book label and the template name.
		super(application, "FontsColors", "", application.getResourceString("FONT_AND_COLOR_LABEL") + " "
				+ application.getResourceString("BOOK_LABEL") + " - " + template, true, true, true, true);

		templateName = template;
		tableGraphicsBook = btg;
		df = application.getDefaultFont();
		bg = application.getConfBackgroundColor();
		gridColor = application.getGridBookColor();
		// bg1 and darkWhite are the same color object as bg, so panels, combos and swatch frames
		// all share one configuration background.
		bg1 = bg;
		darkWhite = bg;
		fg = application.getConfForegroundColor();

	    // Bold variant of the default font for section labels and checkboxes.
	    bold = new Font(df.getFontName(), Font.BOLD, df.getSize());

		this.fccc = fccc;

		// Snapshot of the graphic's current values; reload repeats exactly this step.
		initBgColorBook = tableGraphicsBook.getCBG();
		initFgColorBook = tableGraphicsBook.getCFG();
		initHBgColorAsk = tableGraphicsBook.getAskBG();
		initHBgColorBid = tableGraphicsBook.getBidBG();
		initHFgColorBid = tableGraphicsBook.getBidFG();
		initHFgColorAsk = tableGraphicsBook.getAskFG();

		initCFontBook = tableGraphicsBook.getCFont();
		initHFontBid = tableGraphicsBook.getBidFont();
		initHFontAsk = tableGraphicsBook.getAskFont();

		// Kept by reference; only the local array is cloned, and Reset clones from this array
		// again.
		initRowColors = tableGraphicsBook.getRowColors();

		initColorFlag = tableGraphicsBook.getColorFlag();
		initDimensionFlag = tableGraphicsBook.getDimensionFlag();
		initQuantityFlag = tableGraphicsBook.getHeavyQuantity();
		initQuantityFlagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		initContractColor = tableGraphicsBook.getContractColor();
		initLiveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		initPexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();

		// Each local value starts equal to its init value, so confirming an unedited window writes
		// the same values back.
		localBgColorBook = initBgColorBook;
		localFgColorBook = initFgColorBook;
		localHBgColorBid = initHBgColorBid;
		localHBgColorAsk = initHBgColorAsk;
		localHFgColorBid = initHFgColorBid;
		localHFgColorAsk = initHFgColorAsk;

		// localRowColors is a copy, so a per-level write in setColor leaves initRowColors and the
		// stored graphic as they were until confirm.
		localRowColors = initRowColors.clone();

		localCFontBook = initCFontBook;
		localHFontBid = initHFontBid;
		localHFontAsk = initHFontAsk;

		localColorFlag = initColorFlag;
		localDimensionFlag = initDimensionFlag;
		localQuantityFlag = initQuantityFlag;
		localQuantityFlagRelative = initQuantityFlagRelative;
		localContractColor = initContractColor;
		localLiveOrdersFlag = initLiveOrdersFlag;
		localPexOrdersFlag = initPexOrdersFlag;

		// These must be set before initParameter: ActionColorListener keeps the command string it
		// receives, and a null command would fail at comand.equals in detachColorChooser.
		CONTENT_BOOK_BG = "Book " + getResourceString("CONTENT_BG_LABEL");
		CONTENT_BOOK_FG = "Book " + getResourceString("CONTENT_FG_LABEL");

		CONTENT_BOOK_SIZE = "Content Font Size Book";
		CONTENT_BOOK_NAME = "Content Font Name Book";

		// Created before the button panel, whose OK and Cancel handlers call it.
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);

		// Order matters: initParameter creates the labels, combos and buttons, createPrewievTable
		// creates bookTable and bookHeaderRenderer, and only then can createMainPanel lay them out
		// and build the row-color controls that setColor reads.
		initParameter();
		createPrewievTable();
		JPanel mainPanel = createMainPanel();
		mainPanel.setBackground(bg);
		this.setLayout(new BorderLayout(0,0));
		this.add("Center", mainPanel);
		this.add("South", createButtonPanel());
		// Component name is Book followed by the template, e.g. BookDefault for a template named
		// Default.
		this.setName("Book" + template);
		// Puts the window on the palette layer, above frames on the default layer.
		this.setLayer(JLayeredPane.PALETTE_LAYER);
		this.pack();
	}

	/**
	 * Pairs a color swatch label with its chooser button in one row, label first, with 3 px insets
	 * all round and no stretching.
	 */
	protected JPanel createColorsButtonPanel(final JLabel label, final JButton btn) {

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(darkWhite);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;

		GraphicUtil.gblAdd(panel, label, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btn, gbc, 1, 0, 1, 1);
			
		return panel;
	}

	/**
	 * Builds the settings area: a grid of font and color controls for the content, bid and ask
	 * rows, a rows panel for the book background and level selection, and the display checkboxes
	 * below them.
	 */
	protected JPanel createBookGraphicPanel() {

		JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
		lblFontName.setFont(bold);
		lblFontName.setForeground(fg);
		lblFontName.setBackground(bg1);

		JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
		lblFontSize.setFont(bold);
		lblFontSize.setForeground(fg);
		lblFontSize.setBackground(bg1);

		JLabel lblBGColors = new JLabel(application.getResourceString("BACKGROUND_LABEL"));
		lblBGColors.setFont(bold);
		lblBGColors.setForeground(fg);
		lblBGColors.setBackground(bg1);

		JLabel lblFGColors = new JLabel(application.getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setFont(bold);
		lblFGColors.setForeground(fg);
		lblFGColors.setBackground(bg1);

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2)); 
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		panel.setBackground(bg1);

		panel.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));
		
		JPanel pBookFG = createColorsButtonPanel(lblFGBook, btnColor6);
		JPanel pHFGBid = createColorsButtonPanel(lblHFGBid, btnColor8);
		JPanel pHBGBid = createColorsButtonPanel(lblHBGBid, btnColor7);
		JPanel pHFGAsk = createColorsButtonPanel(lblHFGAsk, btnColor10);
		JPanel pHBGAsk = createColorsButtonPanel(lblHBGAsk, btnColor9);

		gbc.insets = new Insets(0, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		
		// Grid columns are 0 row label, 1 font name, 2 font size, 3 foreground, 4 background and 5
		// an empty filler with weightx 1 that takes the spare width so the controls stay packed to
		// the left.
		GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);

		GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblBGColors, gbc, 4, 0, 1, 1);
		
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(), gbc, 5, 0, 1, 1);

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		
		gbc.insets = new Insets(0, 3, 3, 3);
		// The content row has no background cell here; the book background sits in the rows panel
		// because its meaning depends on the row-color mode.
		GraphicUtil.gblAdd(panel, lblContentBook, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(0, 3, 3, 3);
		GraphicUtil.gblAdd(panel, fontNameComboBook, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeComboBook, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, pBookFG, gbc, 3, 1, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 1, 1, 1);

		gbc.weightx = 0;

		GraphicUtil.gblAdd(panel, lblHeaderBid, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameComboBid, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeComboBid, gbc, 2, 2, 1, 1);
		GraphicUtil.gblAdd(panel, pHFGBid, gbc, 3, 2, 1, 1);
		GraphicUtil.gblAdd(panel, pHBGBid, gbc, 4, 2, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 2, 1, 1);

		gbc.weightx = 0;

		GraphicUtil.gblAdd(panel, lblHeaderAsk, gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameComboAsk, gbc, 1, 3, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeComboAsk, gbc, 2, 3, 1, 1);
		GraphicUtil.gblAdd(panel, pHFGAsk, gbc, 3, 3, 1, 1);
		GraphicUtil.gblAdd(panel, pHBGAsk, gbc, 4, 3, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 3, 1, 1);
		
		String fontSize = application.getResourceString("FONTS_LABEL") + "&"
				+ application.getResourceString("SETUP_COLORS_LABEL");
		JLabel lblFont_Size = new JLabel(fontSize);
		lblFont_Size.setBackground(bg1);
		lblFont_Size.setForeground(fg);
		lblFont_Size.setFont(bold);

		JLabel lblRow = new JLabel(application.getResourceString("ROWS_LABEL"));
		lblRow.setBackground(bg);
		lblRow.setForeground(fg);
		lblRow.setFont(bold);

		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 2, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		panelDown.setLayout(gbl);
		panelDown.setBackground(bg1);
		panelDown.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));

		FontMetrics fm = application.getGraphics().getFontMetrics(bold);
		int w = fm.stringWidth(lblContentBook.getText()) + 3 - fm.stringWidth(lblRow.getText());

		gbc.insets = new Insets(5, 1, 3, w);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;

		// Five entries, matching the five preview rows and the five slots of the row-color arrays;
		// the selected index is used directly as an index into localRowColors.
		multiColorLevelCombo = new RoundComboBox(new String[] {"livello1","livello2","livello3","livello4","livello5"}, bg1);
		multiColorLevelCombo.setFont(df);
		// Width padded by 3 and height fixed at 17 to match the font combos.
		multiColorLevelCombo.setPreferredSize(new Dimension(multiColorLevelCombo.getPreferredSize().width+3, 17));
		// Shows the chosen row's color on the background swatch, so the next chooser pick starts
		// from what that row shows.
		multiColorLevelCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblBGBook.setBackground(localRowColors[multiColorLevelCombo.getSelectedIndex()]);
			}
		});


		cbMultiColorLevel = new JCheckBox(application.getResourceString("ROW_COLOR_LABEL"));
		cbMultiColorLevel.setFont(bold);
		cbMultiColorLevel.setForeground(fg);
		cbMultiColorLevel.setBackground(bg1);

		// A null first entry means no per-row colors, so the checkbox starts selected for level
		// shading with the combo disabled; otherwise per-row mode starts with the combo enabled.
		boolean isRowsColored = (initRowColors[0] != null);
		cbMultiColorLevel.setSelected(!isRowsColored);
		multiColorLevelCombo.setEnabled(isRowsColored);
		cbMultiColorLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selected drops the per-row colors for five nulls and disables the combo; cleared
				// starts all five rows from the current book background, so the rows look
				// unchanged until one is edited. Both paths select row 0, so the swatch and
				// setColor point at the first row.
				if(cbMultiColorLevel.isSelected()){
					localRowColors = new Color[5];
					multiColorLevelCombo.setSelectedIndex(0);
					multiColorLevelCombo.setEnabled(false);
				} else {
					localRowColors = new Color[]{
							localBgColorBook, localBgColorBook, localBgColorBook, localBgColorBook, localBgColorBook
					};
					multiColorLevelCombo.setSelectedIndex(0);
					multiColorLevelCombo.setEnabled(true);
				}
				// The repaint lets SimpleBookRenderer pick up the new mode.
				bookTable.setBackground(localBgColorBook);
				bookTable.repaint();
			}
		});

		JPanel pBookBG = createColorsButtonPanel(lblBGBook, btnColor5);

		GraphicUtil.gblAdd(panelDown, lblRow, gbc, 0, 0, 1, 1);

		gbc.insets = new Insets(5, 3, 3, 3);
		GraphicUtil.gblAdd(panelDown, cbMultiColorLevel, gbc, 1, 0, 1, 1);

		// Left inset for the level combo: the widths of the upper grid's first three columns minus
		// the checkbox and the combo, plus 12, so its right edge lands about where the size column
		// ends; e.g. 60+120+40-110-70+12 gives 52.
		int s1 = lblContentBook.getPreferredSize().width + fontNameComboBook.getPreferredSize().width
					+ fontSizeComboBook.getPreferredSize().width -
					cbMultiColorLevel.getPreferredSize().width - multiColorLevelCombo.getPreferredSize().width + 12;
		gbc.insets = new Insets(5, s1, 3, 3);
		GraphicUtil.gblAdd(panelDown, multiColorLevelCombo, gbc, 2, 0, 1, 1);

		// Left inset equal to the BG panel's own width plus 12, shifting it past the foreground
		// column to sit about under the upper grid's background column; e.g. a 50 px panel gets a
		// 62 px inset.
		int s2 = pBookBG.getPreferredSize().width + 12;
		gbc.insets = new Insets(5, s2, 3, 5);
		GraphicUtil.gblAdd(panelDown, pBookBG, gbc, 3, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 3, 0);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 4, 0, 1, 1);

		// North part holds the fonts-and-colors title over the grid; the south part holds the rows
		// label over the rows panel.
		JPanel northPanel = GraphicUtil.createPanelWithInsets(new Insets(0,2,0,2));
		northPanel.setBackground(bg);
		northPanel.setLayout(new BorderLayout(0, 0));
		northPanel.add("North", lblFont_Size);
		northPanel.add("Center", panel);

		JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,0,2));
		southPanel.setBackground(bg);
		southPanel.setLayout(new BorderLayout(0, 0));
		southPanel.add("North", lblRow);
		southPanel.add("Center", panelDown);

		JPanel panel0 = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		panel0.setLayout(new BorderLayout(0,0));
		panel0.setBackground(bg);
		panel0.add("North",northPanel);
		panel0.add("Center",southPanel);

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(2,2,0,0));
		panel2.setLayout(new BorderLayout(0,0));
		panel2.setBackground(bg);
		
		// Header coloring: when on, SimpleBookRenderer tints rows from the bid and ask header
		// backgrounds, so setBookColorToHeader disables the book background controls.
		colorCb = new JCheckBox(getResourceString("BOOK_BG_HEADER_LABEL"));
		colorCb.setSelected(localColorFlag);
		colorCb.setBackground(bg);
		colorCb.setForeground(fg);
		colorCb.setFont(bold);
		colorCb.setMargin(new Insets(1, 1, 1, 1));
		colorCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localColorFlag = colorCb.isSelected();
				setBookColorToHeader();
			}
		});
		
		// Dimension: header fonts and row height follow the book font, applied by
		// setBookDimensionToFont.
		dimensionCb = new JCheckBox(getResourceString("DIMENSION_LABEL"));
		dimensionCb.setSelected(localDimensionFlag);
		dimensionCb.setForeground(fg);
		dimensionCb.setBackground(bg);
		dimensionCb.setFont(bold);
		dimensionCb.setMargin(new Insets(1, 1, 1, 1));
		dimensionCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localDimensionFlag = dimensionCb.isSelected();
				setBookDimensionToFont();
			}
		});

		// This checkbox and the three after it only record their flag; the preview does not depend
		// on them, and confirm reads their selection.
		quantityCb = new JCheckBox(getResourceString("SHOW_RANGE_BAR_LABEL"));
		quantityCb.setSelected(localQuantityFlag);
		quantityCb.setBackground(bg);
		quantityCb.setForeground(fg);
		quantityCb.setFont(bold);
		quantityCb.setMargin(new Insets(1, 1, 1, 1));
		quantityCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localQuantityFlag = quantityCb.isSelected();
			}
		});

		quantityRelCb = new JCheckBox(getResourceString("SHOW_INT_RANGE_BAR_LABEL"));
		quantityRelCb.setSelected(localQuantityFlagRelative);
		quantityRelCb.setBackground(bg);
		quantityRelCb.setForeground(fg);
		quantityRelCb.setFont(bold);
		quantityRelCb.setMargin(new Insets(1, 1, 1, 1));
		quantityRelCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localQuantityFlagRelative = quantityRelCb.isSelected();
			}
		});

		liveOrdersCb = new JCheckBox(getResourceString("LIVE_ORD_COLOR_LABEL"));
		liveOrdersCb.setSelected(localLiveOrdersFlag);
		liveOrdersCb.setBackground(bg);
		liveOrdersCb.setForeground(fg);
		liveOrdersCb.setFont(bold);
		liveOrdersCb.setMargin(new Insets(1, 1, 1, 1));
		liveOrdersCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localLiveOrdersFlag = liveOrdersCb.isSelected();
			}
		});
		
		pexOrdersCb = new JCheckBox(getResourceString("PND_ORD_COLOR_LABEL"));
		pexOrdersCb.setSelected(localPexOrdersFlag);
		pexOrdersCb.setBackground(bg);
		pexOrdersCb.setForeground(fg);
		pexOrdersCb.setFont(bold);
		pexOrdersCb.setMargin(new Insets(1, 1, 1, 1));
		pexOrdersCb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localPexOrdersFlag = pexOrdersCb.isSelected();
			}
		});
		

		// Checkbox stack: the two range-bar options, then dimension, then header coloring and the
		// two order color options.
		JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel4.setBackground(bg);
		panel4.setLayout(new BorderLayout(0, 0));
		panel4.add("North", quantityCb);
		panel4.add("Center", quantityRelCb);

		JPanel panel5 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel5.setBackground(bg);
		panel5.setLayout(new BorderLayout(0, 0));
		panel5.add("North", colorCb);
		panel5.add("Center", liveOrdersCb);
		panel5.add("South", pexOrdersCb);
		
		panel2.add("North",panel4);
		panel2.add("Center",dimensionCb);
		panel2.add("South",panel5);
		
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel3.setLayout(new BorderLayout(0,0));
		panel3.setBackground(bg);
		
		panel3.add("Center",panel0);
		panel3.add("South",panel2);
		
		return panel3;
	}


	/**
	 * OK confirms then closes, Apply confirms and stays open, Cancel closes without writing the
	 * local values. Each button is 73 px plus the application font size wide, e.g. 85 px at size
	 * 12, and 18 px high.
	 */
	public JPanel createButtonPanel() {

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
				closeAction.actionPerformed(e);
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeAction.actionPerformed(e);
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		buttonPanel.setLayout(gbl);

		// Empty labels with weightx 1 in columns 0 and 4 share the spare width and centre the
		// three buttons; a 15 px right inset separates OK and Apply from the next button.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

		return buttonPanel;
	}

	/**
	 * Reset and Default buttons shown under the preview table, sized by the same rule as the
	 * bottom buttons.
	 */
	protected JPanel createMidleButtonPanel() {
		JButton btnReset = GraphicUtil.createGradientTextButton(df, application.getResourceString("RESET_BTN_LABEL"), bg1);
		btnReset.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, application.getResourceString("DEFAULT_BTN_LABEL"), bg1);
		btnResetDefault.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnResetDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetDefault();
			}
		});

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 0, 0));

		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(bg1);

		gbc2.insets = new Insets(0, 3, 3, 3);
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.weightx = 0;

		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);

		return buttonPanel;
	}

	/**
	 * Stacks the settings panel above a preview titled by PREVIEW_LABEL, which holds the table,
	 * its header and the Reset and Default buttons.
	 */
	protected JPanel createMainPanel() {

		JPanel buttonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createBookGraphicPanel();

		JPanel bookPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 30, 10, 30));
		bookPanel.setLayout(new BorderLayout(0, 0));
		bookPanel.setBackground(bg1);

		
		bookPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));

		JPanel emptyPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		emptyPanel.setBackground(bg);
		emptyPanel.setLayout(new BorderLayout(0, 0));

		bookPanel.add("South",buttonPanel);
		bookPanel.add("Center",bookTable);
		// The header must be added explicitly because the table is not inside a JScrollPane, which
		// would otherwise show it.
		bookPanel.add("North",bookTable.getTableHeader());

		// Placed North with an empty label in Center so the preview keeps its preferred height
		// when the window grows.
		emptyPanel.add("North",bookPanel);
		emptyPanel.add("Center",new JLabel());
		
		
		JLabel preview = new JLabel(application.getResourceString("PREVIEW_LABEL"));
		preview.setFont(bold);
		preview.setForeground(fg);

		JPanel previewPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		previewPanel.setLayout(new BorderLayout(0, 0));
		previewPanel.setBackground(bg);

		previewPanel.add("Center", emptyPanel);
		previewPanel.add("North", preview);

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0,5));
		mainPanel.setBackground(bg);
		mainPanel.add("Center", previewPanel);
		mainPanel.add("North", graphicPanel);
		return mainPanel;
	}

	/**
	 * Applies one color to the field, swatch and preview element chosen by the command, or for
	 * Reset and Default restores all colors, row colors and color-related checkboxes; color may be
	 * null only with the reset commands. Whatever the branch, the header renderer then receives
	 * the current header colors and fonts and the table is laid out and repainted, and an
	 * unmatched command changes nothing before that shared tail.
	 */
	public void setColor(Color color, String comand) {

		if (comand.equals(CONTENT_BOOK_BG)) {

			lblBGBook.setBackground(color);
			lblBGBook.setForeground(checkColor(color));

			// Level-shading mode edits the base background; per-row mode stores the color at the
			// combo's row, e.g. livello3 selected writes localRowColors[2], and leaves
			// localBgColorBook as it was.
			if( cbMultiColorLevel.isSelected() ) {
				localBgColorBook = color;
				bookTable.setBackground(color);
			} else {
				localRowColors[multiColorLevelCombo.getSelectedIndex()] = color;
				bookTable.repaint();
			}

		} else if (comand.equals(CONTENT_BOOK_FG)) {
			localFgColorBook = color;
			bookTable.setForeground(color);
			lblFGBook.setBackground(color);
			lblFGBook.setForeground(checkColor(color));
		}

		else if (comand.equals(ASK_BG)) {
			localHBgColorAsk = color;
			// The header component's colors are set too, but the header cells themselves are drawn
			// by bookHeaderRenderer, updated at the end.
			bookTable.getTableHeader().setBackground(color);
			lblHBGAsk.setBackground(color);
			lblHBGAsk.setForeground(checkColor(color));
		}

		else if (comand.equals(BID_BG)) {
			localHBgColorBid = color;
			bookTable.getTableHeader().setBackground(color);
			lblHBGBid.setBackground(color);
			lblHBGBid.setForeground(checkColor(color));
		}

		else if (comand.equals(ASK_FG)) {
			localHFgColorAsk = color;
			bookTable.getTableHeader().setForeground(color);
			lblHFGAsk.setBackground(color);
			lblHFGAsk.setForeground(checkColor(color));
		}

		else if (comand.equals(BID_FG)) {
			localHFgColorBid = color;
			bookTable.getTableHeader().setForeground(color);
			lblHFGBid.setBackground(color);
			lblHFGBid.setForeground(checkColor(color));
		}

		else if (comand.equals(RESET_COMAND)) {

			// Reset: every color goes back to its init value, the swatches are retinted, row
			// colors are recloned from initRowColors, and the row-color, header-color and
			// range-bar checkboxes are resynced with their restored flags.
			localBgColorBook = initBgColorBook;
			bookTable.setBackground(initBgColorBook);
			lblBGBook.setBackground(initBgColorBook);
			lblBGBook.setForeground(checkColor(initBgColorBook));

			localHFgColorAsk = localHFgColorBid = initHFgColorAsk;

			localFgColorBook = initFgColorBook;
			bookTable.setForeground(initFgColorBook);
			lblFGBook.setBackground(initFgColorBook);
			lblFGBook.setForeground(checkColor(initFgColorBook));

			localHBgColorBid = initHBgColorBid;
			bookTable.getTableHeader().setBackground(initHBgColorBid);
			lblHBGBid.setBackground(initHBgColorBid);
			lblHBGBid.setForeground(checkColor(initHBgColorBid));

			localHFgColorBid = initHFgColorBid;
			bookTable.getTableHeader().setForeground(initHFgColorAsk);
			lblHFGBid.setBackground(initHFgColorBid);
			lblHFGBid.setForeground(checkColor(initHFgColorBid));

			localHBgColorAsk = initHBgColorAsk;
			bookTable.getTableHeader().setBackground(initHBgColorAsk);
			lblHBGAsk.setBackground(initHBgColorAsk);
			lblHBGAsk.setForeground(checkColor(initHBgColorAsk));

			localHFgColorAsk = initHFgColorAsk;
			bookTable.getTableHeader().setForeground(initHFgColorAsk);
			lblHFGAsk.setBackground(initHFgColorAsk);
			lblHFGAsk.setForeground(checkColor(initHFgColorAsk));

			// Cloned again so later per-row edits do not write into initRowColors.
			localRowColors = initRowColors.clone();
			cbMultiColorLevel.setSelected(localRowColors[0] == null);

			localColorFlag = initColorFlag;
			cbMultiColorLevel.setSelected(localRowColors[0] == null);
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());

			localColorFlag = initColorFlag;
			colorCb.setSelected(localColorFlag);
			// Book background and row-color mode are disabled while header coloring is on, as in
			// setBookColorToHeader.
			btnColor5.setEnabled(!localColorFlag);
			cbMultiColorLevel.setEnabled(!localColorFlag);

			localQuantityFlag = initQuantityFlag;
			localQuantityFlagRelative = initQuantityFlagRelative;
			localContractColor = initContractColor;

			quantityCb.setSelected(localQuantityFlag);
			quantityRelCb.setSelected(localQuantityFlagRelative);
		} else if (comand.equals(RESET_DEFAULT_COMAND)) {

			// Default: the same steps using the application's default book graphic, looked up
			// under the key Book.
			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book");

			localBgColorBook = defaultTableGraphicsBook.getCBG();
			bookTable.setBackground(localBgColorBook);
			lblBGBook.setBackground(localBgColorBook);
			lblBGBook.setForeground(checkColor(localBgColorBook));

			localFgColorBook = defaultTableGraphicsBook.getCFG();
			bookTable.setForeground(localFgColorBook);
			lblFGBook.setBackground(localFgColorBook);
			lblFGBook.setForeground(checkColor(localFgColorBook));

			localHBgColorBid = defaultTableGraphicsBook.getBidBG();
			bookTable.getTableHeader().setBackground(localHBgColorBid);
			lblHBGBid.setBackground(localHBgColorBid);
			lblHBGBid.setForeground(checkColor(localHBgColorBid));

			localHFgColorBid = defaultTableGraphicsBook.getBidFG();
			bookTable.getTableHeader().setForeground(localHFgColorBid);
			lblHFGBid.setBackground(localHFgColorBid);
			lblHFGBid.setForeground(checkColor(localHFgColorBid));

			localHBgColorAsk = defaultTableGraphicsBook.getAskBG();
			bookTable.getTableHeader().setBackground(localHBgColorAsk);
			lblHBGAsk.setBackground(localHBgColorAsk);
			lblHBGAsk.setForeground(checkColor(localHBgColorAsk));

			localHFgColorAsk = defaultTableGraphicsBook.getAskFG();
			bookTable.getTableHeader().setForeground(localHFgColorAsk);
			lblHFGAsk.setBackground(localHFgColorAsk);
			lblHFGAsk.setForeground(checkColor(localHFgColorAsk));

			// Cloned so per-row edits go to the copy and not to the array the default graphic
			// returned.
			localRowColors = defaultTableGraphicsBook.getRowColors().clone();
			cbMultiColorLevel.setSelected(localRowColors[0] == null);
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());

			localColorFlag = initColorFlag;
			colorCb.setSelected(localColorFlag);
			btnColor5.setEnabled(!localColorFlag);
			cbMultiColorLevel.setEnabled(!localColorFlag);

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

		// Runs for every command so the header renderer always matches the local header colors and
		// fonts.
		bookHeaderRenderer.setColorsAndFonts(localHBgColorBid, localHFgColorBid, localHFontBid,
											 localHBgColorAsk, localHFgColorAsk, localHFontAsk);
		
		bookTable.invalidate();
		bookTable.revalidate();
		bookTable.repaint();
	}

	/**
	 * For any font combo command, rebuilds all three local fonts in plain style from the current
	 * combo selections; for Reset or Default, restores the fonts, the dimension and order flags
	 * and the combos from the initial or default graphic. Either way the table and header fonts
	 * are applied and the row height is set from the content font.
	 */
	public void visualizeFont(String comand) {

		if (!comand.equals(RESET_COMAND) && !comand.equals(RESET_DEFAULT_COMAND)) {
			// Name items are font family names and size items are Integers from fontSizes, hence
			// the casts; e.g. Dialog and 12 give a plain 12-point Dialog font.
			localCFontBook = new Font((String) fontNameComboBook.getSelectedItem(), STYLE, ((Integer) fontSizeComboBook
				.getSelectedItem()).intValue());
			localHFontAsk = new Font((String) fontNameComboAsk.getSelectedItem(), STYLE, ((Integer) fontSizeComboAsk
				.getSelectedItem()).intValue());
			localHFontBid = new Font((String) fontNameComboBid.getSelectedItem(), STYLE, ((Integer) fontSizeComboBid
					.getSelectedItem()).intValue());

		} else if (comand.equals(RESET_COMAND)) {

			localDimensionFlag = initDimensionFlag;
			dimensionCb.setSelected(localDimensionFlag);

			localLiveOrdersFlag = initLiveOrdersFlag;
			liveOrdersCb.setSelected(localLiveOrdersFlag);
			
			localPexOrdersFlag = initPexOrdersFlag;
			pexOrdersCb.setSelected(localPexOrdersFlag);
			
			localCFontBook = initCFontBook;
			localHFontAsk = initHFontAsk;
			localHFontBid = initHFontBid;

			// Combos are set to match the restored fonts; any event they raise reaches
			// ActionFontListener, which rebuilds the fonts from the combos.
			fontNameComboBook.setSelectedItem(initCFontBook.getName());
			fontNameComboAsk.setSelectedItem(initHFontAsk.getName());
			fontNameComboBid.setSelectedItem(initHFontBid.getName());

			fontSizeComboBook.setSelectedItem(new Integer(initCFontBook.getSize()));
			fontSizeComboAsk.setSelectedItem(new Integer(initHFontAsk.getSize()));
			fontSizeComboBid.setSelectedItem(new Integer(initHFontBid.getSize()));

			// Header size combos are usable only when the header fonts do not follow the book
			// font.
			fontSizeComboAsk.setEnabled(!localDimensionFlag);
			fontSizeComboBid.setEnabled(!localDimensionFlag);

		} else if (comand.equals(RESET_DEFAULT_COMAND)) {

			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book");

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

			// Live Orders 
			localLiveOrdersFlag = defaultTableGraphicsBook.getLiveOrdersFlag();
			liveOrdersCb.setSelected(localLiveOrdersFlag);
			
			localPexOrdersFlag = defaultTableGraphicsBook.getPexOrdersFlag();
			pexOrdersCb.setSelected(localPexOrdersFlag);
			

			fontSizeComboAsk.setEnabled(!localDimensionFlag);
			fontSizeComboBid.setEnabled(!localDimensionFlag);

		}

		bookTable.setFont(localCFontBook);
		bookTable.getTableHeader().setFont(localHFontAsk);

		// With dimension on the row height follows the content font, e.g. size 12 gives 15;
		// otherwise it is a fixed 16.
		if (localDimensionFlag) {
			bookTable.setRowHeight(localCFontBook.getSize() + 3);
		} else {
			bookTable.setRowHeight(16);
		}
	}

	/**
	 * Both calls are needed: setColor restores colors and color flags, while visualizeFont
	 * restores fonts, the dimension flag and the order flags.
	 */
	protected void reset() {

		setColor(null, RESET_COMAND);
		visualizeFont(RESET_COMAND);
	}

	/**
	 * Same split as reset, with the values taken from the application's default book graphic.
	 */
	protected void resetDefault() {
		setColor(null, RESET_DEFAULT_COMAND);
		visualizeFont(RESET_DEFAULT_COMAND);
	}


	@Override
	public void reloadGraphics() {

	}


	/**
	 * Re-reads every initial value from the same graphic object and copies them into the local
	 * fields, then reset() pushes them into the widgets and reclones the row colors.
	 */
	protected void reload(FontsColors fc) {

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
		initLiveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		initPexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();
		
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
		localLiveOrdersFlag = initLiveOrdersFlag;
		localPexOrdersFlag = initPexOrdersFlag;
		
		reset();
	}


	/**
	 * Writes the local colors and fonts and the checkbox states to the graphic, then asks the
	 * application to reload the book graphic for this template.
	 */
	protected void confirm() {

		tableGraphicsBook.setCBG(localBgColorBook);
		tableGraphicsBook.setCFG(localFgColorBook);
		tableGraphicsBook.setBidBG(localHBgColorBid);
		tableGraphicsBook.setBidFG(localHFgColorBid);
		tableGraphicsBook.setAskBG(localHBgColorAsk);
		tableGraphicsBook.setAskFG(localHFgColorAsk);
		tableGraphicsBook.setCFont(localCFontBook);
		tableGraphicsBook.setBidFont(localHFontBid);
		tableGraphicsBook.setAskFont(localHFontAsk);
		// Flags are taken from the checkboxes; the listeners and reset branches keep them equal to
		// the local flags.
		tableGraphicsBook.setDimensionFlag(dimensionCb.isSelected());
		tableGraphicsBook.setColorFlag(colorCb.isSelected());
		tableGraphicsBook.setHeavyQuantity(quantityCb.isSelected());
		tableGraphicsBook.setHeavyQuantityRelative(quantityRelCb.isSelected());
		// Cloned so later edits in the window stay out of the graphic until the next confirm.
		tableGraphicsBook.setRowColors(localRowColors.clone());
		tableGraphicsBook.setLiveOrdersFlag(liveOrdersCb.isSelected());
		tableGraphicsBook.setPexOrdersFlag(pexOrdersCb.isSelected());

		// Called after all setters, so every new value is in the graphic before the reload
		// request.
		application.reloadGraphic("Book", templateName);
	}


	/**
	 * Removes this window through the application's window manager.
	 */
	protected void close() {

		application.getWindowsManager().close(this);
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	/**
	 * Opens the chooser starting from the current local color for the command, or from white for
	 * an unknown command. For the book background this is the base color, even in per-row mode.
	 */
	public void detachColorChooser(String comand) {
		Color color;
		if (comand.equals(CONTENT_BOOK_BG)) {
			color = localBgColorBook;
		} else if (comand.equals(CONTENT_BOOK_FG)) {
			color = localFgColorBook;
		} else if (comand.equals(ASK_BG)) {
			color = localHBgColorAsk;
		} else if (comand.equals(ASK_FG)) {
			color = localHFgColorAsk;
		} else if (comand.equals(BID_BG)) {
			color = localHBgColorBid;
		} else if (comand.equals(BID_FG)) {
			color = localHFgColorBid;
		} else
			color = Color.white;

		showColorChooser(comand, color);
	}

	/**
	 * Shows a modal chooser dialog over the application's external frame; each selection change
	 * calls setColor, so the preview follows the chooser live and the local field already holds
	 * the pick when the dialog closes.
	 */
	protected void showColorChooser(String comand, Color color) {

		final String comandName = comand;
		JColorChooser tcc = new JColorChooser();

		tcc.setColor(color);
		tcc.setPreviewPanel(null);

		tcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				Color newColor = tcc.getColor();
				setColor(newColor, comandName);
			}
		});

		tcc.setBorder(BorderFactory.createTitledBorder(comandName));

		// An empty JPanel as the preview panel leaves no preview area in the chooser.
		tcc.setPreviewPanel(new JPanel());
		// OK and Cancel only hide the chooser component; neither restores nor reapplies a color.
		ActionListener okListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
			}
		};

		ActionListener cancelListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
			}
		};

		// Removes the chooser panel at index 2 of the default set, which requires at least three
		// panels.
		AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
		tcc.removeChooserPanel( objs[ 2 ] );

		JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(), comandName, true, tcc, okListner,
				cancelListner);
		// Blocks until the dialog closes, since it is modal.
		dialog.show();
	}

	/**
	 * Creates the header labels, color swatches, font combos and color buttons from the local
	 * values. Each combo's selection is set before its listener is added, so no font event fires
	 * before bookTable exists.
	 */
	protected void initParameter() {

		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());

		lblHeaderAsk = new JLabel("Ask:");
		lblHeaderAsk.setBackground(bg);
		lblHeaderAsk.setForeground(fg);
		lblHeaderAsk.setFont(bold);

		lblHeaderBid = new JLabel("Bid:");
		lblHeaderBid.setBackground(bg);
		lblHeaderBid.setForeground(fg);
		lblHeaderBid.setFont(bold);

		lblContentBook = new JLabel(getResourceString("CONTENTS_LABEL") + ":");
		lblContentBook.setBackground(bg);
		lblContentBook.setForeground(fg);
		lblContentBook.setFont(bold);

		// Swatches are opaque 30x25 labels with a rounded UI drawn on darkWhite, filled with the
		// current color and lettered in checkColor's contrast color.
		lblBGBook = new JLabel(" BG ");
		lblBGBook.setOpaque(true);
		lblBGBook.setBackground(localBgColorBook);
	    RoundBigLabelUI uiLblBGBook = new RoundBigLabelUI(darkWhite);
	    lblBGBook.setUI(uiLblBGBook);
		lblBGBook.setForeground(checkColor(localBgColorBook));
		lblBGBook.setFont(df);
		lblBGBook.setSize(new Dimension(30,25));
		lblBGBook.setPreferredSize(new Dimension(30,25));

		lblFGBook = new JLabel(" FG ");
		lblFGBook.setOpaque(true);
		lblFGBook.setBackground(localFgColorBook);
	    RoundBigLabelUI uiLblFGBook = new RoundBigLabelUI(darkWhite);
	    lblFGBook.setUI(uiLblFGBook);
		lblFGBook.setForeground(checkColor(localFgColorBook));
		lblFGBook.setFont(df);
		lblFGBook.setSize(new Dimension(30,25));
		lblFGBook.setPreferredSize(new Dimension(30,25));
		
		lblHBGBid = new JLabel(" BG ");
		lblHBGBid.setOpaque(true);
		lblHBGBid.setBackground(localHBgColorBid);
	    RoundBigLabelUI uiLblHBGBid = new RoundBigLabelUI(darkWhite);
	    lblHBGBid.setUI(uiLblHBGBid);
		lblHBGBid.setForeground(checkColor(localHBgColorBid));
		lblHBGBid.setFont(df);
		lblHBGBid.setSize(new Dimension(30,25));
		lblHBGBid.setPreferredSize(new Dimension(30,25));
		
		lblHFGBid = new JLabel(" FG ");
		lblHFGBid.setOpaque(true);
		lblHFGBid.setBackground(localHFgColorBid);
	    RoundBigLabelUI uiLblHFGBid = new RoundBigLabelUI(darkWhite);
	    lblHFGBid.setUI(uiLblHFGBid);
		lblHFGBid.setForeground(checkColor(localHFgColorBid));
		lblHFGBid.setFont(df);
		lblHFGBid.setSize(new Dimension(30,25));
		lblHFGBid.setPreferredSize(new Dimension(30,25));

		lblHBGAsk = new JLabel(" BG ");
		lblHBGAsk.setOpaque(true);
		lblHBGAsk.setBackground(localHBgColorAsk);
	    RoundBigLabelUI uiLblHBGAsk = new RoundBigLabelUI(darkWhite);
	    lblHBGAsk.setUI(uiLblHBGAsk);
		lblHBGAsk.setForeground(checkColor(localHBgColorAsk));
		lblHBGAsk.setFont(df);
		lblHBGAsk.setSize(new Dimension(30,25));
		lblHBGAsk.setPreferredSize(new Dimension(30,25));
		
		lblHFGAsk = new JLabel(" FG ");
		lblHFGAsk.setOpaque(true);
		lblHFGAsk.setBackground(localHFgColorAsk);
	    RoundBigLabelUI uiLblHFGAsk = new RoundBigLabelUI(darkWhite);
	    lblHFGAsk.setUI(uiLblHFGAsk);
		lblHFGAsk.setForeground(checkColor(localHFgColorAsk));
		lblHFGAsk.setFont(df);
		lblHFGAsk.setSize(new Dimension(30,25));
		lblHFGAsk.setPreferredSize(new Dimension(30,25));

		// Lists every font family name available in the local graphics environment.
		fontNameComboBook = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);
		fontNameComboBook.setSelectedItem(localCFontBook.getName());
		fontNameComboBook.addActionListener(new ActionFontListener(CONTENT_BOOK_NAME));
		fontNameComboBook.setFont(df);
		fontNameComboBook.setPreferredSize(new Dimension(fontNameComboBook.getPreferredSize().width, 17));

		fontNameComboBid = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);
		fontNameComboBid.setSelectedItem(localHFontBid.getName());
		fontNameComboBid.addActionListener(new ActionFontListener(BID_NAME));
		fontNameComboBid.setFont(df);
		fontNameComboBid.setPreferredSize(new Dimension(fontNameComboBid.getPreferredSize().width, 17));

		fontNameComboAsk = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);
		fontNameComboAsk.setSelectedItem(localHFontAsk.getName());
		fontNameComboAsk.addActionListener(new ActionFontListener(ASK_NAME));
		fontNameComboAsk.setFont(df);
		fontNameComboAsk.setPreferredSize(new Dimension(fontNameComboAsk.getPreferredSize().width, 17));

		fontSizeComboBook = new RoundComboBox(fontSizes, bg1);
		fontSizeComboBook.setSelectedItem(new Integer(localCFontBook.getSize()));
		fontSizeComboBook.addActionListener(new ActionFontListener(CONTENT_BOOK_SIZE));
		fontSizeComboBook.setFont(df);
		fontSizeComboBook.setPreferredSize(new Dimension(fontSizeComboBook.getPreferredSize().width+3, 17));

		fontSizeComboBid = new RoundComboBox(fontSizes, bg1);
		fontSizeComboBid.setSelectedItem(new Integer(localHFontBid.getSize()));
		fontSizeComboBid.addActionListener(new ActionFontListener(BID_SIZE));
		// Disabled while dimension is on, because the header size then follows the book size.
		fontSizeComboBid.setEnabled(!localDimensionFlag);
		fontSizeComboBid.setFont(df);
		fontSizeComboBid.setPreferredSize(new Dimension(fontSizeComboBid.getPreferredSize().width+3, 17));

		fontSizeComboAsk = new RoundComboBox(fontSizes, bg1);
		fontSizeComboAsk.setSelectedItem(new Integer(localHFontAsk.getSize()));
		fontSizeComboAsk.addActionListener(new ActionFontListener(ASK_SIZE));
		fontSizeComboAsk.setEnabled(!localDimensionFlag);
		fontSizeComboAsk.setFont(df);
		fontSizeComboAsk.setPreferredSize(new Dimension(fontSizeComboAsk.getPreferredSize().width+3, 17));

		// All six buttons share one icon and differ only in the command their ActionColorListener
		// carries.
		ImageIcon image = application.getImage("coloriOff");

		btnColor5 = new JButton(image);
		btnColor5.setMargin(new Insets(0, 0, 0, 0));
		btnColor5.setBorder(BorderFactory.createEmptyBorder());
		btnColor5.setBackground(darkWhite);
		btnColor5.addActionListener(new ActionColorListener(CONTENT_BOOK_BG));
		// Book background is disabled while header coloring is on, since the rows then take their
		// color from the headers.
		btnColor5.setEnabled(!initColorFlag);

		btnColor6 = new JButton(image);
		btnColor6.setMargin(new Insets(0, 0, 0, 0));
		btnColor6.setBorder(BorderFactory.createEmptyBorder());
		btnColor6.setBackground(darkWhite);
		btnColor6.addActionListener(new ActionColorListener(CONTENT_BOOK_FG));

		btnColor7 = new JButton(image);
		btnColor7.setMargin(new Insets(0, 0, 0, 0));
		btnColor7.setBorder(BorderFactory.createEmptyBorder());
		btnColor7.setBackground(darkWhite);
		btnColor7.addActionListener(new ActionColorListener(BID_BG));

		btnColor8 = new JButton(image);
		btnColor8.setMargin(new Insets(0, 0, 0, 0));
		btnColor8.setBorder(BorderFactory.createEmptyBorder());
		btnColor8.setBackground(darkWhite);
		btnColor8.addActionListener(new ActionColorListener(BID_FG));

		btnColor9 = new JButton(image);
		btnColor9.setMargin(new Insets(0, 0, 0, 0));
		btnColor9.setBorder(BorderFactory.createEmptyBorder());
		btnColor9.setBackground(darkWhite);
		btnColor9.addActionListener(new ActionColorListener(ASK_BG));

		btnColor10 = new JButton(image);
		btnColor10.setMargin(new Insets(0, 0, 0, 0));
		btnColor10.setBorder(BorderFactory.createEmptyBorder());
		btnColor10.setBackground(darkWhite);
		btnColor10.addActionListener(new ActionColorListener(ASK_FG));
	}

	/**
	 * Builds the read-only five-row preview table: columns 0 to 2 are the bid side and 3 to 5 the
	 * ask side, the split that the renderers test with column < 3.
	 */
	protected void createPrewievTable() {

		Object[][] data2 = {
			{ "1", "26711", "8.27", "8.29", "59511", "6"},
			{ "5", "31613", "8.26", "8.3", "85211", "37"},
			{ "7", "28885", "8.25", "8.31", "3100", "3"},
			{ "5", "11790", "8.24", "8.32", "5700", "4"},
			{ "2", "25000", "8.23", "8.33", "27541", "5"}
	    };

		// Header names mirror around the middle: N, QTA, PZO on the bid side and PZO, QTA, N on
		// the ask side.
		Object[] names2 = {"N", getResourceString("QTA_LABEL"),
				getResourceString("PZO_LABEL"), getResourceString("PZO_LABEL"),
				getResourceString("QTA_LABEL"), "N"};

		StaticTableModel tableModel2 = new StaticTableModel(data2, names2);
		bookTable = new JTable(tableModel2);
		bookTable.setBackground(localBgColorBook);
		bookTable.setForeground(localFgColorBook);
		bookTable.setFont(initCFontBook);

		// All columns report String.class, so this renderer draws every cell.
		bookTable.setDefaultRenderer(String.class, new SimpleBookRenderer());
		bookTable.setBorder(BorderFactory.createLineBorder(Color.white));

		// The outer N columns get 25 px, the four middle columns 35 px.
		bookTable.getColumnModel().getColumn(0).setPreferredWidth(25);
		bookTable.getColumnModel().getColumn(5).setPreferredWidth(25);

		bookTable.getColumnModel().getColumn(1).setPreferredWidth(35);
		bookTable.getColumnModel().getColumn(2).setPreferredWidth(35);
		bookTable.getColumnModel().getColumn(3).setPreferredWidth(35);
		bookTable.getColumnModel().getColumn(4).setPreferredWidth(35);

		DefaultTableCellRenderer bookRender = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null) {
						setForeground(header.getForeground());
						if (column < 3) {
							setBackground(localHBgColorBid);
							setForeground(localHFgColorBid);
							setFont(localHFontBid);
						} else {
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
		bookRender.setHorizontalAlignment(JLabel.CENTER);
		bookHeaderRenderer = new BookHeaderRenderer(localHBgColorBid, localHFgColorBid, localHFontBid, localHBgColorAsk,
						  localHFgColorAsk, localHFontAsk, bg, Color.DARK_GRAY );

		// Installed as the header's default renderer; it receives the header colors and fonts here
		// and again through setColorsAndFonts after edits.
		bookTable.getTableHeader().setDefaultRenderer(bookHeaderRenderer);
		// Reordering off keeps view and model column indexes equal, so the column < 3 bid/ask
		// split stays on the right columns.
		bookTable.getTableHeader().setReorderingAllowed(false);
		bookTable.setGridColor(gridColor);

		bookTable.invalidate();
		bookTable.revalidate();
		bookTable.repaint();
	}

	/**
	 * With header coloring on, rows take their color from the header backgrounds, so the book
	 * background button, row-color checkbox and level combo are disabled; turning it off
	 * re-enables the first two, and the combo only in per-row mode.
	 */
	public void setBookColorToHeader() {

		if (localColorFlag) {
			btnColor5.setEnabled(false);
			cbMultiColorLevel.setEnabled(false);
			multiColorLevelCombo.setEnabled(false);
		}
		else {
			btnColor5.setEnabled(true);
			cbMultiColorLevel.setEnabled(true);
			multiColorLevelCombo.setEnabled(!cbMultiColorLevel.isSelected());
		}
		bookTable.repaint();
	}


	// aligns the header fonts and the row height to the book font when the dimension flag is set
	public void setBookDimensionToFont() {

		// Header combos show the book's font name and one size smaller, e.g. book 12 gives 11,
		// while the local header fonts take the book font itself; for book size 8 the value 7 is
		// not among fontSizes.
		if (localDimensionFlag) {
			Object fontName = fontNameComboBook.getSelectedItem();
			Integer fontSize = (Integer) fontSizeComboBook.getSelectedItem();
			Integer i = new Integer(fontSize.intValue() - 1);

			localHFontAsk = localCFontBook;
			fontNameComboAsk.setSelectedItem(fontName);
			fontSizeComboAsk.setSelectedItem(i);
			fontSizeComboAsk.setEnabled(false);

			localHFontBid = localCFontBook;
			fontNameComboBid.setSelectedItem(fontName);
			fontSizeComboBid.setSelectedItem(i);
			fontSizeComboBid.setEnabled(false);

		} else {
			// Off: header fonts and combos return to the values read when the window opened or
			// reloaded, not to the last chosen header fonts.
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

		bookHeaderRenderer.setColorsAndFonts(localHBgColorBid, localHFgColorBid, localHFontBid,
				 localHBgColorAsk, localHFgColorAsk, localHFontAsk);
		 
		// Here the row height is the book size plus 4, e.g. 16 for size 12.
		if (localDimensionFlag)
			bookTable.setRowHeight(localCFontBook.getSize() + 4);
		else
			bookTable.setRowHeight(16);

		// Passes the flag and book font to the contract chooser window when one was given.
		if(fccc != null) fccc.setBookDimensionToFont(localDimensionFlag, localCFontBook);

		// Fits the columns to the table width after the font change.
		bookTable.sizeColumnsToFit(true);
		bookTable.invalidate();
		bookTable.revalidate();
		bookTable.repaint();
	}

	/**
	 * Binds a color button to its command and opens the chooser for it on each click.
	 */
	public class ActionColorListener implements ActionListener {

		String comand;
		public ActionColorListener(String comandName) {

			comand = comandName;
		}

		public void actionPerformed(ActionEvent e) {

			detachColorChooser(comand);
		}
	}

	/**
	 * Fixed-content model: cells are never editable, setValueAt ignores writes, and every column
	 * reports String.class so the table uses SimpleBookRenderer. Row and column counts come from
	 * the given arrays, so each data row needs at least as many entries as there are names.
	 */
	public class StaticTableModel extends AbstractTableModel {

		protected Object[][] data;
		protected Object[] names;

		public StaticTableModel(Object[][] data, Object[] names) {
			super();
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

		public void setValueAt(Object value, int row, int col) {

		}

		public Class getColumnClass(int column) {
			return String.class;
		}
	}

	public class ActionFontListener implements ActionListener {

		String comand;

		public ActionFontListener(String comandName) {

			comand = comandName;
		}

		public void actionPerformed(ActionEvent e) {

			// With dimension selected, a book size change goes through setBookDimensionToFont so
			// the headers follow it; any other change rebuilds the fonts in visualizeFont. The
			// checkbox is tested rather than localDimensionFlag, and the flag is then set to match
			// it.
			if (comand.equals(CONTENT_BOOK_SIZE) && dimensionCb.isSelected()) {
				localDimensionFlag = true;
				setBookDimensionToFont();
			} else {
				visualizeFont(comand);
			}

		}
	}

	/**
	 * Renderer for the preview table cells: shades the rows by level or uses
	 * the configured row colors.
	 */
	public class SimpleBookRenderer extends DefaultTableCellRenderer {

		/**
		 * Chooses one of three row backgrounds. With header coloring on it uses a light tint of
		 * the bid or ask header background, darkened further by row in level mode; with it off in
		 * level mode, the table background darkened by row; otherwise the row's own color from
		 * localRowColors, or the book background when that entry is null.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			int col = table.convertColumnIndexToModel(column);

			Color color = null;

			if (localColorFlag) {

				int modelCol = table.convertColumnIndexToModel(col);
				color = getShadowColor(modelCol);

				if(cbMultiColorLevel.isSelected()) {
					// Each channel drops by 20 per row, and a channel that would leave 0..255
					// keeps its untinted value; e.g. tint (150,214,255) at row 3 becomes
					// (90,154,195).
					int blue = color.getBlue() - row*20;
					if(blue < 0 || blue > 255) blue = color.getBlue();
					int red = color.getRed() - row*20;
					if(red < 0 || red > 255) red = color.getRed();
					int green = color.getGreen() - row*20;
					if(green < 0 || green > 255) green = color.getGreen();
					color = new Color(red, green, blue);
				}

				setBackground(color);

			} else if(cbMultiColorLevel.isSelected()) {
				
				color = table.getBackground();

				// E.g. background (200,200,200) at row 4 gives (120,120,120); a channel of 50 at
				// row 3 would reach -10, so it stays 50.
				int blue = color.getBlue() - row*20;
				if(blue < 0 || blue > 255) blue = color.getBlue();
				int red = color.getRed() - row*20;
				if(red < 0 || red > 255) red = color.getRed();
				int green = color.getGreen() - row*20;
				if(green < 0 || green > 255) green = color.getGreen();
                setBackground(new Color(red, green, blue));

			} else {
				// The row indexes the five-entry row-color array directly, one entry per preview
				// row.
				Color c = localRowColors[row];
				setBackground( (c != null) ? c : localBgColorBook );
			}

			// Text color and font follow the table, which setColor and visualizeFont update.
			setForeground(table.getForeground());
			setFont(table.getFont());

			setText((value == null) ? "" : value.toString());
			setBorder(BorderFactory.createEmptyBorder());

			return this;
		}


		/**
		 * Lightens a header background by adding 150 to each channel, capped at 255, e.g.
		 * (0,64,200) becomes (150,214,255); columns below 3 use the bid header, the rest the ask
		 * header. A null header background throws NullPointerException here.
		 */
		public Color getShadowColor(int modelColumn) {

			Color color = null;

			if (modelColumn < 3) {
				color = localHBgColorBid;
			} else {
				color = localHBgColorAsk;
			}

			int blue = color.getBlue() + 150;
		    if(blue > 255) blue = 255;
		    int red = color.getRed() + 150;
		    if(red > 255) red = 255;
		    int green = color.getGreen() + 150;
		    if(green > 255) green = 255;
		    color = new Color(red, green, blue);

			return color;
		}
	}
	
	
    /**
     * Supplies one null for each of the four constructor parameters listed by
     * getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters() {

		return new Object[] {null, null, null, null};
	}
    
    /**
     * Parameter types of the public constructor, in declaration order.
     */
    public static Class[] getConstructorParamClasses() {

    	return new Class[] {Application.class, BookTableGraphic.class, FontsColorsContractChooserWindow.class, String.class};
	}
   
	
    /**
     * Propone un colore contrastante rispetto al colore del background
     */
    public Color checkColor(Color color) {
        
    	// White text for a color whose three channels are all at most 150, black otherwise or for
    	// null; e.g. (100,120,150) gives white and (151,0,0) gives black.
    	if (color != null) {
	        int r = color.getRed();
	        int g = color.getGreen();
	        int b = color.getBlue();
	              
	        if(r <= 150 && g <= 150 && b <= 150) return Color.white;          
            else return Color.black;
            
    	} else {
    		return  Color.black;
    	}
    }

	/**
	 * Resolves a resource key through the application.
	 */
	protected String getResourceString(String m) {
		return application.getResourceString(m);
	}

	@Override
	public String getHelpName() {
		return null;
	}

	@Override
	public void onClose() {
	}
}

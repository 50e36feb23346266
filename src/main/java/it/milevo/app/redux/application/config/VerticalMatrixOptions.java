/*
 * Edits how the vertical book matrix is displayed: content and bid/ask colors, content font, a set
 * of display flags and the visible row count. The constructor copies the current values from the
 * application's BookVerticalInfo and its BookTableGraphic into an init snapshot and a working
 * local copy, and then builds the widgets from the local copy. Color buttons, font combos and the
 * Reset and Default buttons change only the local values and the widgets. Nothing reaches the book
 * settings until confirm() accepts a row count of 20 to 60. It then writes the values back and
 * asks the configuration window to reload the "VerticalMatrix" graphic.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds two parallel sets of fields. The init* fields are the snapshot taken at construction, and
 * the local* fields are the values being edited. Reset copies init* back into local*.
 */
public class VerticalMatrixOptions extends GraphicUtil.JPanelWithInsets {

	/**
	 * Owning window; gives access to the application and is also the target of close() and
	 * reloadGraphic().
	 */
	protected VerticalBookConfigurationWindow configuration;

	/**
	 * Taken from bookInfo at construction; confirm() writes the accepted values into this object
	 * and then hands it back through bookInfo.setBookTableGraphic.
	 */
	protected BookTableGraphic tableGraphicsBook;

	/**
	 * Their selections are the only input to localCFont, which is rebuilt in visualizeFont
	 * whenever either combo fires its ActionFontListener.
	 */
	protected RoundComboBox fontNameCombo, fontSizeCombo;

	/**
	 * confirm() reads isSelected() from these boxes directly, so the matching local* flags only
	 * seed the boxes and are rewritten on Reset or Default.
	 */
	protected JCheckBox checkColoraCol, checkUltimoPz, checkMaxMin, checkIntestazione,
			checkViewContract, checkViewHeavyQuantity, checkViewStockPf, checkViewOrderEntryBar;

	/**
	 * Free text; confirm() parses it, and any non-integer or out-of-range entry blocks saving.
	 */
	protected RoundTextField numRigheText;

	/**
	 * Same family and size as df, only bold; used for the section labels.
	 */
	protected Font bold;

	protected Font df;

	protected Color bg;

	/**
	 * lblCBG, lblCFG, lblBGBid and lblBGAsk are colour swatches: setColor paints their background
	 * with the selected colour.
	 */
	protected JLabel lblFont, lblBid, lblAsk, lblBG, lblFG, lblCBG, lblCFG,
			lblBGBid, lblBGAsk;

	/**
	 * Each opens the colour chooser for the command string its ActionColorListener carries.
	 */
	protected JButton btnColorBidB, btnColorAskB, btnColorB, btnColorF;

	// Colors currently selected in the dialog
	protected Color localBgColor, localFgColor, localBgColorAsk, localBgColorBid;

	// Font currently selected in the dialog
	protected Font localCFont;

	/**
	 * The initial values here are replaced in the constructor by the init snapshot before any
	 * widget is built.
	 */
	protected boolean localColoraCFlag = false, localUltPzFlag = false,
			localMaxMinFlag = false, localIntestFlag = false,
			localViewContract = true, localViewHeavyQuantity = true,
			localViewStockPF = true, localViewOrderEntryBar = true;

	protected int localRowNum;

	/**
	 * Set only in the constructor and never reassigned, so Reset always returns to the state at
	 * the time this panel was created.
	 */
	protected Color initBgColor, initFgColor, initBgColorAsk, initBgColorBid;

	protected Font initCFont;

	protected boolean initColoraCFlag = false, initUltPzFlag = false,
			initMaxMinFlag = false, initIntestFlag = false, initViewContract = true,
			initViewHeavyQuantity = true, initViewStockPf = true,
			initViewOrderEntryBar = true;

	protected int initRowNum;

	// Costants
	protected final String BID_BG = "Background Bid";
	/**
	 * These colour command strings serve both as dispatch keys in detachColorChooser and setColor
	 * and as the chooser dialog's title and border text.
	 */
	protected final String ASK_BG = "Background Ask";
	protected String CONTENT_BG = "Background";
	protected String CONTENT_FG = "Foreground";
	protected String CONTENT_SIZE, CONTENT_NAME;
	/**
	 * Passed as the command to setColor and visualizeFont; the color argument that comes with them
	 * is ignored.
	 */
	protected final String RESET_COMAND = "Reset";
	protected final String RESET_DEFAULT_COMAND = "ResetDefault";
	/**
	 * Every font built from the combos is plain; bold or italic in the original font is not kept.
	 */
	protected final int STYLE = Font.PLAIN;

	protected BookVerticalInfo bookInfo;

	// set of sizes for the font combo
	protected Integer[] fontSizes = { new Integer(8), new Integer(9),
			new Integer(10), new Integer(11), new Integer(12), new Integer(13),
			new Integer(14), new Integer(15), new Integer(16), new Integer(17),
			new Integer(18), new Integer(19), new Integer(20), new Integer(21),
			new Integer(22), new Integer(23), new Integer(24), new Integer(25),
			new Integer(26) };

	/**
	 * Builds the snapshot, the working copy and the three stacked panels, in that order.
	 */
	public VerticalMatrixOptions(VerticalBookConfigurationWindow config) {
		// Zero insets, so the three child panels fill the whole area.
		super(new Insets(0, 0, 0, 0));

		configuration = config;
		bookInfo = configuration.getApplication().getBookVerticalInfo();
		tableGraphicsBook = bookInfo.getBookTableGraphic();

		// Snapshot of the current graphic settings; later edits never change these values.
		initBgColor = tableGraphicsBook.getCBG();
		initFgColor = tableGraphicsBook.getCFG();
		initBgColorAsk = tableGraphicsBook.getAskBG();
		initBgColorBid = tableGraphicsBook.getBidBG();
		initCFont = tableGraphicsBook.getCFont();
		initColoraCFlag = tableGraphicsBook.getVerticalColomnColor();
		initUltPzFlag = tableGraphicsBook.getVLastPrice();
		initMaxMinFlag = tableGraphicsBook.getVMaxMin();
		// The header flag comes from bookInfo here. Default reads it from the default graphic's
		// isVIntestaz instead.
		initIntestFlag = bookInfo.getShowBookHeader();
		initRowNum = bookInfo.getRowNum();
		initViewContract = bookInfo.getShowContract();
		initViewHeavyQuantity = bookInfo.getShowHeavyQuantity();
		initViewStockPf = bookInfo.getShowStockPF();
		initViewOrderEntryBar = bookInfo.getShowOeBar();

		// The working copy starts equal to the snapshot, so the widgets open showing the current
		// settings.
		localBgColor = initBgColor;
		localFgColor = initFgColor;
		localBgColorBid = initBgColorBid;
		localBgColorAsk = initBgColorAsk;
		localCFont = initCFont;
		localColoraCFlag = initColoraCFlag;
		localUltPzFlag = initUltPzFlag;
		localMaxMinFlag = initMaxMinFlag;
		localIntestFlag = initIntestFlag;
		localViewContract = initViewContract;
		localViewHeavyQuantity = initViewHeavyQuantity;
		localViewStockPF = initViewStockPf;
		localViewOrderEntryBar = initViewOrderEntryBar;
		localRowNum = initRowNum;

		// Must be assigned before createMainPanel, which hands these strings to the combo
		// listeners; a null command would fail at comand.equals in visualizeFont.
		CONTENT_SIZE = "Content Font Size"; //$NON-NLS-1$
		CONTENT_NAME = "Content Font Name"; //$NON-NLS-1$

		// bg, df and bold must exist before the panels are created, since every widget takes its
		// background and font from them.
		bg = configuration.getApplication().getConfBackgroundColor();
		df = configuration.getApplication().getDefaultFont();
		bold = new Font(df.getName(), Font.BOLD, df.getSize());

		setSize(new Dimension(20, 20));
		setLayout(new BorderLayout(0, 0));

		// Options on top, the Reset/Default row in the middle and the OK/Apply/Cancel row at the
		// bottom.
		add("North", createMainPanel()); //$NON-NLS-1$
		add("Center", createMidleButtonPanel());
		add("South", createButtonPanel()); //$NON-NLS-1$

	}

	/**
	 * Builds and return a panel containing the OK, Apply and Cancel buttons.
	 * 
	 * @return JPanel the button panel.
	 */
	public JPanel createButtonPanel() {

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0,
				5, 0));
		buttonPanel.setBackground(bg);

		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration
				.getApplication().getResourceString("OK_BTN_LABEL"), //$NON-NLS-1$
				bg);
		// The width grows with the application font size: a size of 12 gives 73 + 12 = 85 pixels
		// by 18 high.
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication()
				.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// confirm() returns false after showing the row-count warning. The panel is
				// closed only when the row count was accepted.
				if (confirm())
					close();
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df,
				configuration.getApplication().getResourceString(
						"APPLY_BTN_LABEL"), bg); //$NON-NLS-1$
		btnApply.setPreferredSize(new Dimension(73 + configuration
				.getApplication().getFontSize().intValue(), 18));
		// Saves and reloads but leaves the panel open; with an invalid row count only the warning
		// appears.
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		JButton btnCancel = GraphicUtil.createGradientTextButton(df,
				configuration.getApplication().getResourceString(
						"CANCEL_BTN_LABEL"), bg); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(73 + configuration
				.getApplication().getFontSize().intValue(), 18));
		// Closes without calling confirm(), so no edits reach the book settings.
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// final layout on buttonPanel.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		// The 15-pixel right inset spaces OK from Apply and Apply from Cancel; it is cleared
		// before Cancel.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weightx 1 in columns 0 and 4 take up the extra width on both sides,
		// which keeps the three buttons centered.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1); //$NON-NLS-1$

		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// The 2-pixel top border is tiled from the image and forms a separator above the buttons.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

		return buttonPanel;
	}

	/**
	 * Builds and return the main panel containing Matrix components. This
	 * panel's layout consists of two different main sections: the color panel
	 * and other components panel.
	 * 
	 * @return JPanel the main panel.
	 */
	public JPanel createMainPanel() {

		JPanel colorPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0,
				5, 0));
		colorPanel.setBackground(bg);

		// font type
		fontNameCombo = new RoundComboBox(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
				bg);

		// The name is selected before the listener is attached, so this initial selection does not
		// call visualizeFont, which would read fontSizeCombo before it exists.
		fontNameCombo.setSelectedItem(localCFont.getName());
		fontNameCombo.addActionListener(new ActionFontListener(CONTENT_NAME));
		fontNameCombo.setFont(df);
		fontNameCombo.setPreferredSize(new Dimension(
				fontNameCombo.getPreferredSize().width, 17));

		// font size
		fontSizeCombo = new RoundComboBox(fontSizes, bg);
		// fontSizes holds Integer values, so a boxed size matches by equals; sizes outside 8 to 26
		// have no entry to select.
		fontSizeCombo.setSelectedItem(new Integer(localCFont.getSize()));
		fontSizeCombo.addActionListener(new ActionFontListener(CONTENT_SIZE));
		fontSizeCombo.setFont(df);
		fontSizeCombo.setPreferredSize(new Dimension(fontSizeCombo
				.getPreferredSize().width + 3, 17));

		// All four colour buttons share this one icon; only their command strings tell them apart.
		ImageIcon image = configuration.getApplication().getImage("colori");

		// Button choose background color
		btnColorB = new JButton(image);
		btnColorB.setMargin(new Insets(0, 0, 0, 0));
		btnColorB.setBorder(BorderFactory.createEmptyBorder());
		btnColorB.setBackground(bg);
		btnColorB.addActionListener(new ActionColorListener(CONTENT_BG));

		// Button choose foreground color
		btnColorF = new JButton(image);
		btnColorF.setMargin(new Insets(0, 0, 0, 0));
		btnColorF.setBorder(BorderFactory.createEmptyBorder());
		btnColorF.setBackground(bg);
		btnColorF.addActionListener(new ActionColorListener(CONTENT_FG));

		// Button choose bid background color
		btnColorBidB = new JButton(image);
		btnColorBidB.setMargin(new Insets(0, 0, 0, 0));
		btnColorBidB.setBorder(BorderFactory.createEmptyBorder());
		btnColorBidB.setBackground(bg);
		btnColorBidB.addActionListener(new ActionColorListener(BID_BG));

		// Button choose ask background color
		btnColorAskB = new JButton(image);
		btnColorAskB.setMargin(new Insets(0, 0, 0, 0));
		btnColorAskB.setBorder(BorderFactory.createEmptyBorder());
		btnColorAskB.setBackground(bg);
		btnColorAskB.addActionListener(new ActionColorListener(ASK_BG));

		lblFont = new JLabel(configuration.getApplication()
				.getResourceString("FONTS_LABEL") //$NON-NLS-1$
				+ ":");
		lblFont.setFont(bold);
		lblFont.setBackground(bg);

		lblBid = new JLabel(configuration.getApplication().getResourceString(
				"COLOR_LABEL") + " Bid:"); //$NON-NLS-1$
		lblBid.setFont(bold);
		lblBid.setBackground(bg);

		lblAsk = new JLabel(configuration.getApplication().getResourceString(
				"COLOR_LABEL") + " Ask:"); //$NON-NLS-1$
		lblAsk.setBackground(bg);
		lblAsk.setFont(bold);

		lblBG = new JLabel(configuration.getApplication().getResourceString(
				"BACKGROUND_LABEL") + ":"); //$NON-NLS-1$
		lblBG.setFont(bold);
		lblBG.setBackground(bg);

		lblFG = new JLabel(configuration.getApplication().getResourceString(
				"FOREGROUND_LABEL") + ":"); //$NON-NLS-1$
		lblFG.setFont(bold);
		lblFG.setBackground(bg);

		// Label used to show bid background
		lblBGBid = new JLabel(" BG "); //$NON-NLS-1$
		// JLabel is transparent by default; without setOpaque(true) the swatch background would
		// not be painted.
		lblBGBid.setOpaque(true);
		lblBGBid.setBackground(localBgColorBid);
		lblBGBid.setFont(df);
		lblBGBid.setBorder(BorderFactory.createLineBorder(Color.black));
		lblBGBid.setMinimumSize(new Dimension(3, 3));

		// Label used to show ask background
		lblBGAsk = new JLabel(" BG "); //$NON-NLS-1$
		lblBGAsk.setOpaque(true);
		lblBGAsk.setBackground(localBgColorAsk);
		lblBGAsk.setBorder(BorderFactory.createLineBorder(Color.black));
		lblBGAsk.setMinimumSize(new Dimension(3, 3));

		// Label used to show background color
		lblCBG = new JLabel(" BG "); //$NON-NLS-1$
		lblCBG.setOpaque(true);
		lblCBG.setBackground(localBgColor);
		lblCBG.setFont(df);
		lblCBG.setBorder(BorderFactory.createLineBorder(Color.black));
		lblCBG.setMinimumSize(new Dimension(3, 3));

		// Label used to show foreground color
		lblCFG = new JLabel(" FG "); //$NON-NLS-1$
		lblCFG.setOpaque(true);
		// The foreground colour is shown as the swatch background so it can be seen as a block of
		// colour.
		lblCFG.setBackground(localFgColor);
		lblCFG.setFont(df);
		lblCFG.setMinimumSize(new Dimension(3, 3));
		lblCFG.setBorder(BorderFactory.createLineBorder(Color.black));

		// One GridBagLayout and one GridBagConstraints are reused for colorPanel, checkBoxPanel
		// and textPanel. gbc values carry over between gblAdd calls, so a later section inherits
		// fill NONE and whatever insets, weight and anchor were last set.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		colorPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		// Row 0 has the font name (columns 1-3) and size (4-5). Row 1 has background and
		// foreground, each as label, swatch and button. Row 2 has Bid and Ask the same way.
		GraphicUtil.gblAdd(colorPanel, lblFont, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(colorPanel, fontNameCombo, gbc, 1, 0, 3, 1);
		GraphicUtil.gblAdd(colorPanel, fontSizeCombo, gbc, 4, 0, 2, 1);
		GraphicUtil.gblAdd(colorPanel, lblBG, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(colorPanel, lblCBG, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(colorPanel, btnColorB, gbc, 2, 1, 1, 1);
		// The 10-pixel left inset separates the FG group from the BG group in the same row.
		gbc.insets = new Insets(0, 10, 3, 3);
		GraphicUtil.gblAdd(colorPanel, lblFG, gbc, 3, 1, 1, 1);
		gbc.insets = new Insets(0, 3, 3, 3);
		GraphicUtil.gblAdd(colorPanel, lblCFG, gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(colorPanel, btnColorF, gbc, 5, 1, 1, 1);
		gbc.weightx = 1.0;
		// A filler in column 6 with weightx 1 takes up the spare width, so the grid stays packed
		// to the left.
		GraphicUtil.gblAdd(colorPanel, new JLabel(""), gbc, 6, 1, 1, 1); //$NON-NLS-1$
		// The 20-pixel top inset sets the bid/ask row apart from the content colours.
		gbc.insets = new Insets(20, 3, 3, 3);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(colorPanel, lblBid, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(colorPanel, lblBGBid, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(colorPanel, btnColorBidB, gbc, 2, 2, 1, 1);
		gbc.insets = new Insets(20, 10, 3, 3);
		GraphicUtil.gblAdd(colorPanel, lblAsk, gbc, 3, 2, 1, 1);
		gbc.insets = new Insets(20, 3, 3, 3);
		GraphicUtil.gblAdd(colorPanel, lblBGAsk, gbc, 4, 2, 1, 1);
		GraphicUtil.gblAdd(colorPanel, btnColorAskB, gbc, 5, 2, 1, 1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(colorPanel, new JLabel(""), gbc, 6, 2, 1, 1); //$NON-NLS-1$
		ImageIcon imageLine = configuration.getApplication()
				.getImage("horizontalLine");
		// The 2-pixel bottom separator is drawn from the same tiled image as the button panel's
		// top line.
		colorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, imageLine));

		JPanel checkBoxPanel = GraphicUtil.createPanelWithInsets(new Insets(0,
				0, 0, 0));
		checkBoxPanel.setBackground(bg);
		this.checkColoraCol = new JCheckBox(configuration.getApplication()
				.getResourceString("COL_QTY_COLOR_LABEL")); //$NON-NLS-1$
		// Each checkbox starts from its local flag, which equals the init snapshot at this point.
		this.checkColoraCol.setSelected(localColoraCFlag);
		this.checkColoraCol.setFont(df);
		this.checkColoraCol.setBackground(bg);
		this.checkUltimoPz = new JCheckBox(configuration.getApplication()
				.getResourceString("SHOW_LAST_LABEL")); //$NON-NLS-1$
		this.checkUltimoPz.setSelected(localUltPzFlag);
		this.checkUltimoPz.setFont(df);
		this.checkUltimoPz.setBackground(bg);
		this.checkMaxMin = new JCheckBox(configuration.getApplication()
				.getResourceString("SHOW_MAX_MIN_LABEL")); //$NON-NLS-1$
		this.checkMaxMin.setSelected(localMaxMinFlag);
		this.checkMaxMin.setFont(df);
		this.checkMaxMin.setBackground(bg);
		this.checkIntestazione = new JCheckBox(configuration.getApplication()
				.getResourceString("SHOW_HEADER_LABEL")); //$NON-NLS-1$
		this.checkIntestazione.setSelected(localIntestFlag);
		this.checkIntestazione.setFont(df);
		this.checkIntestazione.setBackground(bg);
		this.checkViewContract = new JCheckBox(configuration.getApplication()
				.getResourceString("SHOW_CONTRACT_LABEL")); //$NON-NLS-1$
		this.checkViewContract.setSelected(localViewContract);
		this.checkViewContract.setFont(df);
		this.checkViewContract.setBackground(bg);
		this.checkViewHeavyQuantity = new JCheckBox(configuration
				.getApplication().getResourceString("SHOW_RANGE_BAR_LABEL")); //$NON-NLS-1$
		this.checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
		this.checkViewHeavyQuantity.setFont(df);
		this.checkViewHeavyQuantity.setBackground(bg);
		this.checkViewStockPf = new JCheckBox(configuration.getApplication()
				.getResourceString("SHOW_STOCK_PF_LABEL")); //$NON-NLS-1$
		this.checkViewStockPf.setSelected(localViewStockPF);
		this.checkViewStockPf.setFont(df);
		this.checkViewStockPf.setBackground(bg);
		this.checkViewOrderEntryBar = new JCheckBox(configuration
				.getApplication().getResourceString(
						"SHOW_ORDER_ENTRY_BAR_LABEL")); //$NON-NLS-1$
		this.checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
		this.checkViewOrderEntryBar.setFont(df);
		this.checkViewOrderEntryBar.setBackground(bg);

		// Two columns of four rows. weightx stays 1 for every box, so both columns share the width
		// equally.
		checkBoxPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 2, 0);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(checkBoxPanel, this.checkColoraCol, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkViewContract, gbc, 1, 0, 1,
				1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkUltimoPz, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkViewHeavyQuantity, gbc, 1,
				1, 1, 1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkMaxMin, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkIntestazione, gbc, 1, 2, 1,
				1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkViewStockPf, gbc, 0, 3, 1,
				1);
		GraphicUtil.gblAdd(checkBoxPanel, this.checkViewOrderEntryBar, gbc, 1,
				3, 1, 1);
		checkBoxPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, imageLine));

		// This one panel is added to CCPanel and later to mainPanel; a Swing component has a
		// single parent, so the second add moves it into mainPanel.
		JPanel empty = new JPanel();
		empty.setBackground(bg);

		JPanel CCPanel = GraphicUtil
				.createPanelWithInsets(new Insets(0, 0, 0, 0));

		CCPanel.setLayout(new BorderLayout(0, 0));
		CCPanel.add("Center", empty); //$NON-NLS-1$
		CCPanel.add("North", colorPanel); //$NON-NLS-1$
		// Stacks the colour grid above the checkbox grid.
		CCPanel.add("South", checkBoxPanel); //$NON-NLS-1$

		JPanel textPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 1, 0,
				0));
		textPanel.setBackground(bg);
		textPanel.setLayout(gbl);
		JLabel numRighe = new JLabel(configuration.getApplication()
				.getResourceString("ROWS_NUMBER_LABEL")); //$NON-NLS-1$
		numRighe.setFont(bold);
		// A 5-column field. Its height is fixed at 17 to match the combos; its width is kept.
		this.numRigheText = new RoundTextField(5, bg);
		this.numRigheText.setText(String.valueOf(localRowNum));
		this.numRigheText.setPreferredSize(new Dimension(this.numRigheText
				.getPreferredSize().width, 17));
		JLabel advice1 = new JLabel(configuration.getApplication()
				.getResourceString("ROWS_NUMBER1_WARNING")); //$NON-NLS-1$
		JLabel advice2 = new JLabel("   " //$NON-NLS-1$
				+ configuration.getApplication().getResourceString(
						"ROWS_NUMBER2_WARNING")); //$NON-NLS-1$

		// Resets the weight left at 1 by the checkbox section; insets are still (0,0,2,0) for the
		// label.
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(textPanel, numRighe, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(0, 10, 2, 0);
		GraphicUtil.gblAdd(textPanel, this.numRigheText, gbc, 2, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// A filler in column 3 takes up the extra width so the label and field stay left.
		GraphicUtil.gblAdd(textPanel, new JLabel(""), gbc, 3, 0, 1, 1); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.WEST;
		// The two warning lines span columns 0-2 under the row-count field; the second is indented
		// with three spaces.
		GraphicUtil.gblAdd(textPanel, advice1, gbc, 0, 1, 3, 1);
		GraphicUtil.gblAdd(textPanel, advice2, gbc, 0, 2, 3, 1);

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0,
				0));
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add("Center", empty); //$NON-NLS-1$
		mainPanel.add("North", CCPanel); //$NON-NLS-1$
		mainPanel.add("South", textPanel); //$NON-NLS-1$

		return mainPanel;
	}

	/**
	 * Builds and return the panel containing the Reset and Default buttons.
	 * 
	 * @return JPanel the button panel.
	 */
	protected JPanel createMidleButtonPanel() {
		// Reset returns the widgets to the snapshot and Default to the application defaults.
		// Neither one saves; the values only take effect through OK or Apply.
		JButton btnReset = GraphicUtil.createGradientTextButton(df,
				configuration.getApplication().getResourceString(
						"RESET_BTN_LABEL"), bg); //$NON-NLS-1$
		btnReset.setPreferredSize(new Dimension(
				73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});

		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df,
				configuration.getApplication().getResourceString(
						"DEFAULT_BTN_LABEL"), bg); //$NON-NLS-1$
		btnResetDefault.setPreferredSize(new Dimension(
				73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnResetDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetDefault();
			}
		});		
		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0,
				5, 0));
		// Its own layout and constraints, separate from the ones shared in createMainPanel.
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(bg);
		gbc2.insets = new Insets(0, 3, 3, 3);
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.weightx = 0.0;

		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);
		return buttonPanel;
	}

	/**
	 * Delegates to the configuration window and saves nothing.
	 */
	protected void close() {
		configuration.close();

	}

	// Shows the color chooser for the given command, starting from the
	// color currently selected for it.
	public void detachColorChooser(String comand) {
		// get last selected color
		final Color color;
		// Chooses the starting colour from the command string. A string that matches none of the
		// four colour commands opens the chooser on white.
		if (comand.equals(CONTENT_BG)) {
			color = localBgColor;
		} else if (comand.equals(CONTENT_FG)) {
			color = localFgColor;
		} else if (comand.equals(ASK_BG)) {
			color = localBgColorAsk;
		} else if (comand.equals(BID_BG)) {
			color = localBgColorBid;
		} else
			color = Color.white;

		showColorChooser(comand, color);
	}

	// Shows the color chooser containing color chooser widget.
	// The dialog has "Ok" and "Cancel" buttons.
	protected void showColorChooser(String comand, Color color) {
		final String comandName = comand;
		// A fresh chooser for each call, starting on the current local colour for this command.
		final JColorChooser tcc = new JColorChooser();
		tcc.setColor(color);
		tcc.setPreviewPanel(null);
		// Each selection change goes straight to setColor, so the local colour and its swatch
		// follow the chooser live. OK and Cancel then only hide the chooser and do not restore the
		// earlier colour.
		tcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color newColor = tcc.getColor();
				setColor(newColor, comandName);
			}
		});
		// The command string is the border title, for example "Background Bid".
		tcc.setBorder(BorderFactory.createTitledBorder(comandName));
		// An empty JPanel hides the preview. setPreviewPanel(null) restores the default preview,
		// so this later call is the one that takes effect.
		tcc.setPreviewPanel(new JPanel()); // no preview panel.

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

		// Removes the third of the chooser's current panels. The chooser must offer at least
		// three, or the index throws ArrayIndexOutOfBoundsException.
		AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
		tcc.removeChooserPanel(objs[2]);

		// Modal, with the application's external frame as parent, so setVisible(true) blocks until
		// the dialog is closed.
		JDialog dialog = JColorChooser.createDialog(configuration
				.getApplication().getExternalFrame(), comandName, true, tcc,
				okListner, cancelListner);
		dialog.setVisible(true);
	}

	// Listener for color buttons
	public class ActionColorListener implements ActionListener {
		/**
		 * One of the colour command strings; it decides which colour the opened chooser edits.
		 */
		String comand;

		public ActionColorListener(String comandName) {
			comand = comandName;
		}

		public void actionPerformed(ActionEvent e) {
			detachColorChooser(comand);
		}
	}

	// Listener for font combo boxes
	public class ActionFontListener implements ActionListener {
		String comand;

		public ActionFontListener(String comandName) {
			comand = comandName;
		}

		/**
		 * Both font commands, CONTENT_NAME and CONTENT_SIZE, take the rebuild branch of
		 * visualizeFont, so either combo produces a font from both current selections.
		 */
		public void actionPerformed(ActionEvent e) {
			visualizeFont(comand);
		}
	}

	/**
	 * Dispatches on string equality. The four colour commands each update one local colour and its
	 * swatch. The two reset commands ignore color (callers pass null) and restore colours, flags
	 * and row count together. An unknown command does nothing.
	 */
	public void setColor(Color color, String comand) {
		if (comand.equals(CONTENT_BG)) {
			localBgColor = color;
			lblCBG.setBackground(color);
		} else if (comand.equals(CONTENT_FG)) {
			localFgColor = color;
			lblCFG.setBackground(color);
		} else if (comand.equals(ASK_BG)) {
			localBgColorAsk = color;
			lblBGAsk.setBackground(color);
		} else if (comand.equals(BID_BG)) {
			localBgColorBid = color;
			lblBGBid.setBackground(color);
		} else if (comand.equals(RESET_COMAND)) {
			// Restores every value to the construction snapshot, including the checkboxes and the
			// row-count text, but not the font, which visualizeFont handles.
			localBgColor = initBgColor;
			lblCBG.setBackground(initBgColor);
			localFgColor = initFgColor;
			lblCFG.setBackground(initFgColor);
			localBgColorBid = initBgColorBid;
			lblBGBid.setBackground(initBgColorBid);
			localBgColorAsk = initBgColorAsk;
			lblBGAsk.setBackground(initBgColorAsk);
			localColoraCFlag = initColoraCFlag;
			this.checkColoraCol.setSelected(localColoraCFlag);
			localUltPzFlag = initUltPzFlag;
			this.checkUltimoPz.setSelected(localUltPzFlag);
			localMaxMinFlag = initMaxMinFlag;
			this.checkMaxMin.setSelected(localMaxMinFlag);
			localIntestFlag = initIntestFlag;
			this.checkIntestazione.setSelected(localIntestFlag);
			localViewContract = initViewContract;
			this.checkViewContract.setSelected(localViewContract);
			localViewHeavyQuantity = initViewHeavyQuantity;
			this.checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
			localViewStockPF = initViewStockPf;
			this.checkViewStockPf.setSelected(localViewStockPF);
			localViewOrderEntryBar = initViewOrderEntryBar;
			this.checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
			localRowNum = initRowNum;
			numRigheText.setText(String.valueOf(localRowNum));
		} else if (comand.equals(RESET_DEFAULT_COMAND)) {
			// The defaults come from the application's default fonts and colours under the
			// "VerticalMatrix" key, cast to BookTableGraphic.
			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)configuration.getApplication().getDefaultFontsColors().getTableGraphic("VerticalMatrix");		
			localBgColor = defaultTableGraphicsBook.getCBG();
			lblCBG.setBackground(localBgColor);
			localFgColor = defaultTableGraphicsBook.getCFG();
			lblCFG.setBackground(localFgColor);
			localBgColorBid = defaultTableGraphicsBook.getBidBG();
			lblBGBid.setBackground(localBgColorBid);
			localBgColorAsk = defaultTableGraphicsBook.getAskBG();
			lblBGAsk.setBackground(localBgColorAsk);
			localColoraCFlag = defaultTableGraphicsBook.getVerticalColomnColor();
			this.checkColoraCol.setSelected(localColoraCFlag);
			localUltPzFlag = defaultTableGraphicsBook.getVLastPrice();
			this.checkUltimoPz.setSelected(localUltPzFlag);
			localMaxMinFlag = defaultTableGraphicsBook.getVMaxMin();
			this.checkMaxMin.setSelected(localMaxMinFlag);
			localIntestFlag = defaultTableGraphicsBook.isVIntestaz();
			this.checkIntestazione.setSelected(localIntestFlag);
			// The default graphic supplies no values for the four visibility options, so they are
			// all forced on.
			localViewContract = true;
			this.checkViewContract.setSelected(localViewContract);
			localViewHeavyQuantity = true;
			this.checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
			localViewStockPF = true;
			this.checkViewStockPf.setSelected(localViewStockPF);
			localViewOrderEntryBar = true;
			this.checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
			// The default row count, 30, lies inside the 20-60 range that confirm() accepts.
			localRowNum = 30;
			numRigheText.setText(String.valueOf(localRowNum));			
		}
	}

	protected void reset() {
		// Colours, flags and row count come first, then the font combos.
		setColor(null, RESET_COMAND);
		visualizeFont(RESET_COMAND);
	}
	
	protected void resetDefault() {
		setColor(null, RESET_DEFAULT_COMAND);
		visualizeFont(RESET_DEFAULT_COMAND);
	}	

	// Creates a new font from the selected combo-box name and size, or
	// restores the combo selections on reset.
	public void visualizeFont(String comand) {
		// Builds the font from the current name (a String from the system font families) and size
		// (an Integer from fontSizes). With name "Arial" and size 12 the result is new
		// Font("Arial", PLAIN, 12).
		if (!comand.equals(RESET_COMAND) && !comand.equals(RESET_DEFAULT_COMAND)) {
			this.localCFont = new Font(
					(String) this.fontNameCombo.getSelectedItem(), STYLE,
					(((Integer) this.fontSizeCombo.getSelectedItem())).intValue());
		}
		else if (comand.equals(RESET_COMAND)) {
			// Only the combo selections change here; localCFont is rebuilt only through the
			// name/size branch.
			this.fontNameCombo.setSelectedItem(initCFont.getName());
			this.fontSizeCombo.setSelectedItem(new Integer(initCFont.getSize()));
		}
		else if (comand.equals(RESET_DEFAULT_COMAND)) {
			// Looks up the same "VerticalMatrix" default graphic as setColor and selects its font
			// name and size.
			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic) configuration.getApplication().getDefaultFontsColors().getTableGraphic("VerticalMatrix");
			this.fontNameCombo.setSelectedItem(defaultTableGraphicsBook.getCFont().getName());
			this.fontSizeCombo.setSelectedItem(new Integer(defaultTableGraphicsBook.getCFont().getSize()));					
		}
	}

	// Save the option
	protected boolean confirm() {
		int rowNum;
		try {
			// Integer(String) parses with parseInt and does not trim, so " 30" or an empty field
			// throws and falls to -1.
			rowNum = (new Integer(this.numRigheText.getText())).intValue();
		} catch (NumberFormatException e) {
			// non-numeric input is reported like an out-of-range value
			rowNum = -1;
		}

		// The accepted range is 20 to 60 inclusive: 20 and 60 pass, while 19 or 61 show the
		// warning with those bounds and return false. On that path nothing is written to
		// tableGraphicsBook or bookInfo and the reload is skipped.
		if ((rowNum < 20) || (rowNum > 60)) {
			configuration.getApplication().showMessageDialog(
					configuration.getApplication()
							.getResourceStringMultiParameter(
									"TOO_MANY_ROW_WARNING", //$NON-NLS-1$
									new Object[] { new Integer(20),
											new Integer(60)}));
			return false;
		}

		// Colours and font come from the local working copy, which the chooser and combos keep
		// current.
		this.tableGraphicsBook.setCBG(localBgColor);
		this.tableGraphicsBook.setCFG(localFgColor);
		this.tableGraphicsBook.setBidBG(localBgColorBid);
		this.tableGraphicsBook.setAskBG(localBgColorAsk);
		this.tableGraphicsBook.setCFont(localCFont);

		// These flags are read from the checkboxes themselves, so a click that never touched the
		// local flags is still saved.
		this.tableGraphicsBook.setVerticalColomnColor(this.checkColoraCol
				.isSelected());
		this.tableGraphicsBook.setVLastPrice(this.checkUltimoPz.isSelected());
		this.tableGraphicsBook.setVMaxMin(this.checkMaxMin.isSelected());
		this.tableGraphicsBook.setVIntestaz(this.checkIntestazione.isSelected());

		// The validated count goes to both the graphic and bookInfo.
		tableGraphicsBook.setVerticalRowsNum(rowNum);
		bookInfo.setRowNum(rowNum);
		// The one header checkbox drives the book, contract and stock header settings together.
		bookInfo.setShowBookHeader(this.checkIntestazione.isSelected());
		bookInfo.setShowContractHeader(this.checkIntestazione.isSelected());
		bookInfo.setShowStockPFHeader(this.checkIntestazione.isSelected());
		// Parses the same field text again; it parsed successfully above, so this gives the same
		// count.
		bookInfo.setRowNum((new Integer(this.numRigheText.getText()))
				.intValue());
		bookInfo.setShowContract(this.checkViewContract.isSelected());
		bookInfo.setShowStockPF(this.checkViewStockPf.isSelected());
		bookInfo.setShowOeBar(this.checkViewOrderEntryBar.isSelected());
		bookInfo.setShowHeavyQuantity(this.checkViewHeavyQuantity.isSelected());
		// Hands the edited graphic and info back to the application, then reloads the
		// "VerticalMatrix" graphic so the display shows the saved values.
		bookInfo.setBookTableGraphic(tableGraphicsBook);
		configuration.getApplication().setBookVerticalInfo(bookInfo);
		configuration.reloadGraphic("VerticalMatrix", null);
		return true;
	}
}

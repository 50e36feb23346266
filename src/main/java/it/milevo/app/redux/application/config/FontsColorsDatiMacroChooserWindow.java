/*
 * Adds "today data" background and foreground colour settings to the base font-and-colour dialog
 * for the Dati Macro table graphic. initParameter loads the two colours from the
 * DatiMacroTableGraphic, falling back to gray and black, and builds a preview label and chooser
 * button for each. createGraphicPanel stacks four bordered panels (fonts and header, two row
 * styles, today row) under a title. Each colour change goes through setColor keyed by a command
 * string, with detachColorChooser seeding the chooser from the current pending value. confirm
 * copies the pending today colours onto the table graphic before the base confirmation runs.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

/**
 * Classe di controllo per la finestra di impostazione dei dati relativi al font
 * e al colore per la Tabella Dati Macro.
 */
public class FontsColorsDatiMacroChooserWindow extends FontsColorsChooserWindow {

	/** The tg. */
	protected DatiMacroTableGraphic datiMacroTg;

	/**
	 * Button that starts picking the today background; it shares one icon with btnTodayFG.
	 */
	protected JButton btnTodayColor;
	
	/**
	 * Preview swatch for the today background; setColor and the resets keep its background equal
	 * to localBgTodayColor.
	 */
	protected JLabel lblTodayColor;
	
	protected JButton btnTodayFG;
	
	protected JLabel lblTodayFG;

	/**
	 * Today background as loaded in initParameter; the "Reset" command restores localBgTodayColor
	 * to this value.
	 */
	protected Color initBgTodayColor;

	/**
	 * Pending today background shown in the preview; confirm writes it to the table graphic.
	 */
	protected Color localBgTodayColor;
	
	protected Color initFgTodayColor;

	/**
	 * Pending today foreground; like localBgTodayColor, it only reaches the table graphic in
	 * confirm.
	 */
	protected Color localFgTodayColor;
	
	/** Today background color. */
	protected ActionListener todayColorActionListener;

	/** Today foreground color. */
	protected ActionListener todayFGActionListener;

	/**
	 * Command key for the today background; setColor and detachColorChooser both match on this
	 * exact string.
	 */
	protected final String TODAY_BG="Background Today Data";
	
	/**
	 * Command key for the today foreground, matched the same way as TODAY_BG.
	 */
	protected final String TODAY_FG="Foreground Today Data";
	
	/**
	 * Constructor.
	 * 
	 * @param application the instance of {@link Application}.
	 * @param tg the table graphic parameters.
	 * @param tgName the table graphic name
	 * @param windowName the name for initialization
	 */
	public FontsColorsDatiMacroChooserWindow(Application application, TableGraphics tg, String tgName, String windowName) {
		// The base constructor takes windowName before tgName, with null in between, so the
		// argument order differs from this constructor's own parameters.
		super(application, tg, windowName, null, tgName);
		setTitle(application.getResourceString("datimacroLabel")+" - "+application.getResourceString("FONT_AND_COLOR_LABEL"));		
	}


	/**
	 * Fallbacks used when the table graphic has no today colour: gray (153,153,153) for the
	 * background and black for the foreground.
	 */
	static final Color defaultColor = new Color(153, 153, 153);
	static final Color defaultColorFg = new Color(0, 0, 0);
	/**
	 * Init standard.
	 */
	@Override
	protected void initParameter() {
		// The base setup must run first, because tableGraphics, font and darkWhite used below come
		// from it.
		super.initParameter();

		// The cast requires the table graphic passed in to be a DatiMacroTableGraphic; any other
		// TableGraphics type throws ClassCastException here.
		datiMacroTg = (DatiMacroTableGraphic) tableGraphics;
		initBgTodayColor = datiMacroTg.getTodayBG();
		if (initBgTodayColor == null) {
			initBgTodayColor = defaultColor;
		}
		// Pending and initial values start out the same, so a Reset before any change leaves the
		// preview unchanged.
		localBgTodayColor = initBgTodayColor;
		
		initFgTodayColor = datiMacroTg.getTodayFG();
		if (initFgTodayColor == null) {
			initFgTodayColor = defaultColorFg;
		}
		localFgTodayColor = initFgTodayColor;
		
		ImageIcon image = application.getImage("coloriOff");
		
		lblTodayColor = new JLabel(" BG ");
		lblTodayColor.setOpaque(true);
		lblTodayColor.setBackground(localBgTodayColor);
		// The label text colour is derived from the swatch colour by checkColor rather than fixed,
		// so the " BG " text is recomputed with every colour change.
		lblTodayColor.setForeground(checkColor(localBgTodayColor));
		RoundBigLabelUI uiLblBG = new RoundBigLabelUI(darkWhite);
		lblTodayColor.setUI(uiLblBG);
		lblTodayColor.setSize(new Dimension(30,25));
		lblTodayColor.setPreferredSize(new Dimension(30,25));
		lblTodayColor.setFont(font);
		
		btnTodayColor = new JButton(image);
		btnTodayColor.setMargin(new Insets(0, 0, 0, 0));
		btnTodayColor.setBorder(BorderFactory.createEmptyBorder());
		
		// The listener is built with the TODAY_BG key, the same string setColor and
		// detachColorChooser branch on.
		todayColorActionListener = new ActionColorListener(TODAY_BG);	
		btnTodayColor.addActionListener(todayColorActionListener);

		lblTodayFG = new JLabel(" FG ");
		lblTodayFG.setOpaque(true);
		lblTodayFG.setBackground(localFgTodayColor);
		lblTodayFG.setForeground(checkColor(localFgTodayColor));
		RoundBigLabelUI uiLblFG = new RoundBigLabelUI(darkWhite);
		lblTodayFG.setUI(uiLblFG);
		lblTodayFG.setSize(new Dimension(30,25));
		lblTodayFG.setPreferredSize(new Dimension(30,25));
		lblTodayFG.setFont(font);
		
		btnTodayFG = new JButton(image);
		btnTodayFG.setMargin(new Insets(0, 0, 0, 0));
		btnTodayFG.setBorder(BorderFactory.createEmptyBorder());
		
		// The foreground button gets its own listener keyed with TODAY_FG, so the two swatches are
		// updated independently.
		todayFGActionListener = new ActionColorListener(TODAY_FG);	
		btnTodayFG.addActionListener(todayFGActionListener);

	}


	/**
	 * Crea il pannello principale della finestra.
	 * 
	 * @return il pannello centrale della finestra.
	 */
	@Override
	protected JPanel createGraphicPanel() {

		String fontSize = application.getResourceString("FONTS_LABEL")+"&"+application.getResourceString("SETUP_COLORS_LABEL");
		JLabel lblFont_Size = new JLabel(fontSize);
		lblFont_Size.setBackground(bg1);
		lblFont_Size.setForeground(fg);
		lblFont_Size.setFont(bold);
		
		JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
		lblFontName.setBackground(background);
		lblFontName.setForeground(fg);
		lblFontName.setFont(bold);

		JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
		lblFontSize.setBackground(background);
		lblFontSize.setForeground(fg);
		lblFontSize.setFont(bold);

		JLabel lblBGColors = new JLabel(application.getResourceString("BACKGROUND_LABEL"));
		lblBGColors.setBackground(bg1);
		lblBGColors.setForeground(fg);
		lblBGColors.setFont(bold);

		JLabel lblFGColors = new JLabel(application.getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setBackground(bg1);
		lblFGColors.setForeground(fg);
		lblFGColors.setFont(bold);

		JLabel lblTodayRow = new JLabel(application.getResourceString("TODAY_DATA_LABEL")+":");
		lblTodayRow.setBackground(bg1);
		lblTodayRow.setForeground(fg);
		lblTodayRow.setFont(bold);

		
		String rowString = application.getResourceString("ROWS_LABEL");
		JLabel lblEvenRow = new JLabel(rowString+" "+application.getResourceString("ODD_ROWS0_LABEL")+":");
		lblEvenRow.setBackground(bg1);
		lblEvenRow.setForeground(fg);
		lblEvenRow.setFont(bold);

		JLabel lblOddRow = new JLabel(rowString+" "+application.getResourceString("EVEN_ROWS0_LABEL")+":");
		lblOddRow.setBackground(bg1);
		lblOddRow.setForeground(fg);
		lblOddRow.setFont(bold);

		// Measures every column-0 label text in the bold font, plus the header-row FG caption, to
		// find the widest one.
		FontMetrics fm = application.getGraphics().getFontMetrics(bold);
		int[] w = new int[6];
		w[0] = fm.stringWidth(lblContent.getText());
		w[1] = fm.stringWidth(lblHeader.getText());
		w[2] = fm.stringWidth(lblFGColors.getText());
		w[3] = fm.stringWidth(lblEvenRow.getText());
		w[4] = fm.stringWidth(lblOddRow.getText());
		w[5] = fm.stringWidth(lblTodayRow.getText());
		int wMax = w[0];
		for (int i=1;i<w.length;i++) {
			wMax = Math.max(wMax, w[i]);
		}
		// Each row label later gets a right inset that pads it to the widest text plus 3 pixels.
		// For example, with widths 60 and 80 the shorter label gets 80+3-60 = 23. Because every
		// row lives in its own GridBagLayout panel, this padding is what lines up the first column
		// across the panels.
		int[] width = new int[6];
		for (int i=0;i<width.length;i++) {
			width[i] = wMax + 3 - w[i];
		}
		
		// The header row's foreground and background pickers pair the header swatches with
		// btnColor4 and btnColor3.
		JPanel pFG = createColorsButtonPanel(lblHFG, btnColor4);
		JPanel pBG = createColorsButtonPanel(lblHBG, btnColor3);

		JPanel panelFont = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		panelFont.setBackground(bg1);
		panelFont.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
				new LineBorder(application.getConfLine2Color(),1)));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelFont.setLayout(gbl);
		gbc.insets = new Insets(3,0,3,0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelFont, lblFontName, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panelFont, lblFontSize, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panelFont, lblFGColors, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panelFont, lblBGColors, gbc, 4, 0, 1, 1);
		gbc.weightx = 1;
		// An empty label with weightx 1 in column 5 takes all spare width, so columns 1 to 4 stay
		// packed at their preferred sizes.
		GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 0, 1, 1);
		
		gbc.weightx = 0;
		// The header label is padded on the right by width[1] so that it ends where the content
		// label (width[0]) ends.
		gbc.insets = new Insets(3,3,3,width[1]);
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panelFont, lblHeader, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(0,3,3,3);
		GraphicUtil.gblAdd(panelFont, fontNameCombo2, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panelFont, fontSizeCombo2, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panelFont, pFG, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panelFont, pBG, gbc, 4, 1, 1, 1);

		gbc.insets = new Insets(3,3,3,width[0]);
		GraphicUtil.gblAdd(panelFont, lblContent, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(5,3,3,3);
		GraphicUtil.gblAdd(panelFont, fontNameCombo1, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panelFont, fontSizeCombo1, gbc, 2, 2, 1, 1);
		// This filler gives the content row the same trailing stretch column as the title row.
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 2, 1, 1);
		
		// Even-row colours use the content foreground and background swatches (lblFG/btnColor2,
		// lblEven/btnColor1).
		JPanel pEvenFG = createColorsButtonPanel(lblFG, btnColor2);
		JPanel pEvenBG = createColorsButtonPanel(lblEven, btnColor1);
		
		JPanel panelEvenRow = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		panelEvenRow.setBackground(bg1);
		panelEvenRow.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
				new LineBorder(application.getConfLine2Color(),1)));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelEvenRow.setLayout(gbl);
		
		gbc.insets = new Insets(3,3,0,width[3]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelEvenRow, lblEvenRow, gbc, 0, 0, 1, 1);
		// A 100-pixel left inset, with column 1 left empty, pushes the colour pickers to the right
		// of the row label.
		gbc.insets = new Insets(3,100,0,5);
		GraphicUtil.gblAdd(panelEvenRow, pEvenFG, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(3,3,0,3);
		GraphicUtil.gblAdd(panelEvenRow, pEvenBG, gbc, 3, 0, 1, 1);
		gbc.insets = new Insets(3,3,0,3);
		gbc.weightx = 1;
		// The stretch filler sits in grid row 1 while the other cells use row 0, which adds a
		// second grid row to this panel.
		GraphicUtil.gblAdd(panelEvenRow, new JLabel(), gbc, 4, 1, 1, 1);
		
		// Odd-row pickers use the odd swatches lblOddFG/btnColor5 and lblOdd/btnColorOdd.
		JPanel pOddFG = createColorsButtonPanel(lblOddFG, btnColor5);
		JPanel pOddBG = createColorsButtonPanel(lblOdd, btnColorOdd);
		
		JPanel panelOddRow = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		panelOddRow.setBackground(bg1);
		panelOddRow.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
				new LineBorder(application.getConfLine2Color(),1)));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelOddRow.setLayout(gbl);
		gbc.insets = new Insets(3,3,3,width[4]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		
		GraphicUtil.gblAdd(panelOddRow, lblOddRow, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(3,100,3,5);
		GraphicUtil.gblAdd(panelOddRow, pOddFG, gbc, 2, 1, 1, 1);
		gbc.insets = new Insets(3,3,3,3);
		GraphicUtil.gblAdd(panelOddRow, pOddBG, gbc, 3, 1, 1, 1);
		gbc.insets = new Insets(3,3,0,3);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelOddRow, new JLabel(), gbc, 4, 1, 1, 1);

		// The today row is built like the even row, with the new today swatches and buttons and
		// width[5] as its label padding.
		JPanel pTodayFG = createColorsButtonPanel(lblTodayFG, btnTodayFG);
		JPanel pTodayBG = createColorsButtonPanel(lblTodayColor, btnTodayColor);
		
		JPanel panelTodayRow = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		panelTodayRow.setBackground(bg1);
		panelTodayRow.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
				new LineBorder(application.getConfLine2Color(),1)));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelTodayRow.setLayout(gbl);
		
		gbc.insets = new Insets(3,3,0,width[5]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelTodayRow, lblTodayRow, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(3,100,0,5);
		GraphicUtil.gblAdd(panelTodayRow, pTodayFG, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(3,3,0,3);
		GraphicUtil.gblAdd(panelTodayRow, pTodayBG, gbc, 3, 0, 1, 1);
		gbc.insets = new Insets(3,3,0,3);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelTodayRow, new JLabel(), gbc, 4, 1, 1, 1);
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setBackground(background);

		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		panel.add(panelFont);
		panel.add(panelEvenRow);
		panel.add(panelOddRow);
		panel.add(panelTodayRow);
		// Stacks the four bordered panels in one column with 3-pixel gaps, sized to fit their
		// content.
		GraphicUtil.makeSpringCompactGrid(panel,
				4, 1,
				0, 0,
				3,3);
		
		JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 2));
		finalPanel.setBackground(background);
		finalPanel.setLayout(new BorderLayout(0,0));
		// The title sits in the NORTH region and the stacked panels fill the rest.
		finalPanel.add(BorderLayout.NORTH, lblFont_Size);
		finalPanel.add(BorderLayout.CENTER, panel);
		
		return finalPanel;

	}


	/**
	 * Apply color in the panel.
	 * 
	 * @param color
	 *            the color.
	 * @param comand
	 *            the color name.
	 */
	@Override
	public void setColor(Color color, String comand) {
		// Each branch stores the colour as pending, recolours the matching swatch and, for content
		// and header colours, the preview table too. A command that matches no branch changes
		// nothing.
		if (comand.equals(CONTENT_BG_LABEL)) {
			localBgColor = color;
			table.setBackground(color);
			lblEven.setBackground(color);
			lblEven.setForeground(checkColor(color));

		} else if (comand.equals(ODD_BG_LABEL)) {
			localBgOddColor = color;
			// Odd background and content background both recolour the whole preview table, so the
			// table shows whichever of the two was chosen last.
			table.setBackground(color);
			lblOdd.setBackground(color);
			lblOdd.setForeground(checkColor(color));

		} else if (comand.equals(TODAY_BG)) {
			localBgTodayColor = color;
			lblTodayColor.setBackground(color);
			lblTodayColor.setForeground(checkColor(color));

		} else if (comand.equals(TODAY_FG)) {
			localFgTodayColor = color;
			lblTodayFG.setBackground(color);
			lblTodayFG.setForeground(checkColor(color));

		} else if (comand.equals(CONTENT_FG_LABEL)) {
			localFgColor = color;
			table.setForeground(color);
			lblFG.setBackground(color);
			lblFG.setForeground(checkColor(color));

		} else if (comand.equals(ODD_FG_LABEL)) {
			localOddFgColor = color;
			table.setForeground(color);
			lblOddFG.setBackground(color);
			lblOddFG.setForeground(checkColor(color));

		} else if (comand.equals(HEADER_BG_LABEL)) {
			localHBgColor = color;
			// The header gradient's second colour is the chosen colour brightened three times, and
			// the gradient runs from the window background to it. The same colour is also used for
			// the grid lines.
			localMiddleHBgColor = color.brighter().brighter().brighter();
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, color.brighter()
					.brighter().brighter()));
			table.getTableHeader().setBackground(color);
			table.setGridColor(color);			
			lblHBG.setBackground(color);
			lblHBG.setForeground(checkColor(color));

		} else if (comand.equals(HEADER_FG_LABEL)) {
			localHFgColor = color;
			table.getTableHeader().setForeground(color);
			lblHFG.setBackground(color);
			lblHFG.setForeground(checkColor(color));

		} else if (comand.equals("Reset")) {
			localBgColor = initBgColor;
			table.setBackground(initBgColor);
			lblEven.setBackground(initBgColor);
			lblEven.setForeground(checkColor(initBgColor));
			localBgOddColor = initBgOddColor;
			lblOdd.setBackground(initBgOddColor);
			lblOdd.setForeground(checkColor(initBgOddColor));
			localBgTodayColor = initBgTodayColor;
			lblTodayColor.setBackground(initBgTodayColor);
			lblTodayColor.setForeground(checkColor(initBgTodayColor));
			localFgTodayColor = initFgTodayColor;
			lblTodayFG.setBackground(initFgTodayColor);
			lblTodayFG.setForeground(checkColor(initFgTodayColor));
			localFgColor = initFgColor;
			localOddFgColor = initOddFgColor;
			table.setForeground(initFgColor);
			lblFG.setBackground(initFgColor);
			lblFG.setForeground(checkColor(initFgColor));
			lblOddFG.setBackground(initOddFgColor);
			lblOddFG.setForeground(checkColor(initOddFgColor));

			localHBgColor = initHBgColor;
			localMiddleHBgColor = initMiddleHBgColor;
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, initMiddleHBgColor));
			table.getTableHeader().setBackground(initHBgColor);
			table.setGridColor(initHBgColor);			
			lblHBG.setBackground(initHBgColor);
			lblHBG.setForeground(checkColor(initHBgColor));
			localHFgColor = initHFgColor;
			table.getTableHeader().setForeground(initHFgColor);
			lblHFG.setBackground(initHFgColor);
			lblHFG.setForeground(checkColor(initHFgColor));
			bookBg = initBookBg;
		} else if (comand.equals("ResetDefault")) {
			// Loads colours from the default table graphics, which must also be a
			// DatiMacroTableGraphic for this cast to work.
			DatiMacroTableGraphic defaultTableGraphics = (DatiMacroTableGraphic)getDefaultTableGraphics();
			localBgColor = defaultTableGraphics.getCBG();
			table.setBackground(localBgColor);
			lblEven.setBackground(localBgColor);
			lblEven.setForeground(checkColor(localBgColor));
			localBgTodayColor = defaultTableGraphics.getTodayBG();
			lblTodayColor.setBackground(localBgTodayColor);
			lblTodayColor.setForeground(checkColor(localBgTodayColor));
			localFgTodayColor = defaultTableGraphics.getTodayFG();
			lblTodayFG.setBackground(localFgTodayColor);
			lblTodayFG.setForeground(checkColor(localFgTodayColor));
			localBgOddColor = defaultTableGraphics.getOddBG();
			// A missing default odd background falls back to the initial value; the odd foreground
			// below is handled the same way.
			if (localBgOddColor == null) {
				localBgOddColor = initBgOddColor;
			}
			lblOdd.setBackground(localBgOddColor);
			lblOdd.setForeground(checkColor(localBgOddColor));
			
			
			localFgColor = defaultTableGraphics.getCFG();
			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);
			lblFG.setForeground(checkColor(localFgColor));
			localOddFgColor = defaultTableGraphics.getOddFG();
			if (localOddFgColor == null) {
				localOddFgColor = initOddFgColor;
			}
			lblOddFG.setBackground(localOddFgColor);
			lblOddFG.setForeground(checkColor(localOddFgColor));

			localHBgColor = defaultTableGraphics.getHBG();
			localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();
			// Here the header renderer is built from the default header and middle colours, not
			// from the window background as in the other two header branches.
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, localHBgColor, localMiddleHBgColor));
			table.getTableHeader().setBackground(localHBgColor);
			table.setGridColor(localHBgColor);			
			lblHBG.setBackground(localHBgColor);
			lblHBG.setForeground(checkColor(localHBgColor));
			localHFgColor = defaultTableGraphics.getHFG();
			table.getTableHeader().setForeground(localHFgColor);
			lblHFG.setBackground(localHFgColor);
			lblHFG.setForeground(checkColor(localHFgColor));
			// The book background default is read from the "Book" entry of the application's
			// default fonts and colours.
			bookBg = ((BookTableGraphic) application.getDefaultFontsColors().getTableGraphic("Book")).getCBG();
		}

	}


	/**
	 * Shows the color chooser for a selected object.
	 * 
	 * @param comand the selected object.
	 */
	@Override
	public void detachColorChooser(String comand) {
		// Picks the pending colour for the command so the chooser opens on the current choice; an
		// unrecognised command opens on white.
		Color color;
		if (comand.equals(CONTENT_BG_LABEL)) {
			color = localBgColor;

		} else if (comand.equals(ODD_BG_LABEL)) {
			color = localBgOddColor;

		} else if (comand.equals(CONTENT_FG_LABEL)) {
			color = localFgColor;

		} else if (comand.equals(ODD_FG_LABEL)) {
			color = localOddFgColor;

		} else if (comand.equals(HEADER_BG_LABEL)) {
			color = localHBgColor;

		} else if (comand.equals(HEADER_FG_LABEL)) {
			color = localHFgColor;

		} else if (comand.equals(TODAY_BG)) {
			color = localBgTodayColor;

		} else if (comand.equals(TODAY_FG)) {
			color = localFgTodayColor;

		} else {
			color = Color.white;
		}

		showColorChooser(comand, color);

	}

	/**
	 * @see it.milevo.app.redux.application.config.FontsColorsChooserWindow#confirm()
	 */
	@Override
	protected void confirm() {

		// The pending today colours are copied onto the table graphic before the base confirmation
		// runs, so they are already on the object when it runs.
		datiMacroTg.setTodayBG(localBgTodayColor);
		datiMacroTg.setTodayFG(localFgTodayColor);
		super.confirm();

	}
	
	/**
	 * Returns one null per constructor parameter, four in all.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, null, null };
	}

	/**
	 * Lists the constructor's parameter types in the order it declares them, matching
	 * getDefaultParameters position by position.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] {
				Application.class, TableGraphics.class, String.class, String.class };
	}

}

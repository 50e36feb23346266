/*
 * Builds the font-and-colour settings panel for a table that, besides the header, content and
 * alternating-row colours handled by FontsColorsChooser, carries optional background colours for
 * short and long positions. initParameter reads the current short and long colours from the
 * PFTableGraphic into initial and local copies. createGraphicPanel lays out the controls and ticks
 * each position checkbox whose colour is present. setColor then updates the local copies and their
 * swatches as colours are picked or reset, and clearing a checkbox detaches that colour button's
 * listener and nulls the matching local colour. confirm writes the local short and long colours
 * back onto the PFTableGraphic before the superclass confirm runs.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontsColorsPFChooser extends FontsColorsChooser {

	/**
	 * Same object as the inherited tableGraphics, cast once in initParameter so the short and long
	 * colour accessors can be reached.
	 */
	protected PFTableGraphic pfTg;

	protected JCheckBox shortCheck;
	protected JCheckBox longCheck;
	protected JButton btnColorShort;
	protected JButton btnColorLong;
	protected JLabel lblShort;
	protected JLabel lblLong;

	/**
	 * Colours read from the PFTableGraphic when the chooser opens; Reset restores these, and a
	 * null leaves the matching checkbox unticked in createGraphicPanel.
	 */
	protected Color initBgShortColor;
	protected Color initBgLongColor;
	/**
	 * Working copies changed by setColor and the checkboxes and written back in confirm; set to
	 * null whenever the matching checkbox is cleared.
	 */
	protected Color localBgShortColor;
	protected Color localBgLongColor;

	/**
	 * Checkbox state as first built in createGraphicPanel; Reset compares the live checkbox
	 * against it to decide whether to toggle back.
	 */
	protected boolean shortChecked;
	protected boolean longChecked;

	/**
	 * Created lazily on first need and then reused, so removeActionListener in shortAction and
	 * longAction detaches the same instance that was added.
	 */
	protected ActionListener shortActionListener;
	protected ActionListener longActionListener;

	/**
	 * Command strings passed to setColor to route a chosen colour to the short or long slot.
	 */
	protected final String SHORT_BG = "Background Short";
	protected final String LONG_BG = "Background Long";


	public FontsColorsPFChooser(AbstractConfigurationWindow configurationWindow, TableGraphics tg, String tgName,
								String windowName) {
		super(configurationWindow, tg, windowName, null, tgName);
	}

	@Override
	protected void initParameter() {
		super.initParameter();
		// Throws ClassCastException if the chooser was given any other TableGraphics type.
		pfTg = (PFTableGraphic) tableGraphics;
		initBgShortColor = pfTg.getShortBG();
		initBgLongColor = pfTg.getLongBG();
		// Local copies start equal to the initial colours, so both are null when the table has no
		// short or long colour.
		localBgShortColor = initBgShortColor;
		localBgLongColor = initBgLongColor;
		ImageIcon image = configuration.getApplication().getImage("colori");
		// Opaque bordered labels act as colour swatches; createGraphicPanel and setColor fill
		// their background.
		lblShort = new JLabel(" BG ");
		lblShort.setOpaque(true);
		lblShort.setMinimumSize(new Dimension(3, 3));
		lblShort.setBorder(BorderFactory.createLineBorder(Color.black));
		lblShort.setFont(font);
		lblLong = new JLabel(" BG ");
		lblLong.setOpaque(true);
		lblLong.setMinimumSize(new Dimension(3, 3));
		lblLong.setBorder(BorderFactory.createLineBorder(Color.black));
		lblLong.setFont(font);


		btnColorShort = new JButton(image);
		btnColorShort.setMargin(new Insets(0, 0, 0, 0));
		btnColorShort.setBorder(BorderFactory.createEmptyBorder());
		btnColorShort.addActionListener(shortActionListener);
		btnColorShort.setBackground(background);

		btnColorLong = new JButton(image);
		btnColorLong.setMargin(new Insets(0, 0, 0, 0));
		btnColorLong.setBorder(BorderFactory.createEmptyBorder());
		btnColorLong.addActionListener(longActionListener);
		btnColorLong.setBackground(background);
	}

	protected JPanel createGraphicPanel() {
		GridBagLayout gbl;
		GridBagConstraints gbc;
		Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
		shortCheck = new JCheckBox(configuration.getApplication().getResourceString("SHORT_POSITIONS_LABEL"));
		shortCheck.setBackground(background);
		shortCheck.setFont(bold);
		// A stored colour marks the option active: show it in the swatch, tick the box, and record
		// the starting state in shortChecked for Reset.
		if (localBgShortColor != null) {
			lblShort.setBackground(localBgShortColor);
			shortCheck.setSelected(true);
			shortChecked = true;
			if (shortActionListener == null)
				shortActionListener = new ActionColorListener(SHORT_BG);
			btnColorShort.addActionListener(shortActionListener);
		} else
			lblShort.setBackground(background);
		// Toggling the box attaches or detaches the colour button's listener through shortAction.
		shortCheck.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				shortAction();

			}
		});
		longCheck = new JCheckBox(configuration.getApplication().getResourceString("LONG_POSITIONS_LABEL"));
		longCheck.setBackground(background);
		longCheck.setFont(bold);
		if (localBgLongColor != null) {
			lblLong.setBackground(localBgLongColor);
			longCheck.setSelected(true);
			longChecked = true;
			if (longActionListener == null)
				longActionListener = new ActionColorListener(LONG_BG);
			btnColorLong.addActionListener(longActionListener);
		} else
			lblLong.setBackground(background);
		longCheck.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				longAction();

			}
		});
		JLabel lblFontName = new JLabel(configuration.getApplication().getResourceString("FONTS_LABEL"));
		lblFontName.setBackground(background);
		lblFontName.setFont(font);

		JLabel lblFontSize = new JLabel(configuration.getApplication().getResourceString("SIZE_LABEL"));
		lblFontSize.setBackground(background);
		lblFontSize.setFont(font);

		JLabel lblBGColors = new JLabel(configuration.getApplication().getResourceString("BACKGROUND_LABEL"));
		lblBGColors.setBackground(background);
		lblBGColors.setFont(font);
		JLabel lblFGColors = new JLabel(configuration.getApplication().getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setBackground(background);
		lblFGColors.setFont(font);

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(background);

		// Upper grid: row 0 holds the column headings, row 1 the header font and colours, and row
		// 2 the content font and foreground.
		gbc.insets = new Insets(0, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;

		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 2, 1);
		GraphicUtil.gblAdd(panel, lblBGColors, gbc, 5, 0, 2, 1);

		// From here on, WEST left-aligns every control added after the heading row.
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblHeader, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo2, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo2, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, lblHFG, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panel, btnColor4, gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panel, lblHBG, gbc, 5, 1, 1, 1);
		GraphicUtil.gblAdd(panel, btnColor3, gbc, 6, 1, 1, 1);


		GraphicUtil.gblAdd(panel, lblContent, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo1, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo1, gbc, 2, 2, 1, 1);
		GraphicUtil.gblAdd(panel, lblFG, gbc, 3, 2, 1, 1);
		GraphicUtil.gblAdd(panel, btnColor2, gbc, 4, 2, 1, 1);

		JLabel line = new JLabel("");
		String rowString = configuration.getApplication().getResourceString("ROWS_LABEL");
		JLabel lblEvenRow = new JLabel(rowString + " " + configuration.getApplication().getResourceString("ODD_ROWS0_LABEL") + ":");
		lblEvenRow.setBackground(background);
		lblEvenRow.setFont(bold);
		JLabel lblOddRow = new JLabel(rowString + " " + configuration.getApplication().getResourceString("EVEN_ROWS0_LABEL") + ":");
		lblOddRow.setBackground(background);
		lblOddRow.setFont(bold);
		JLabel lblShortPosition = new JLabel("Short");
		lblShortPosition.setBackground(background);
		lblShortPosition.setFont(font);
		JLabel lblLongPosition = new JLabel("Long");
		lblLongPosition.setBackground(background);
		lblLongPosition.setFont(font);

		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelDown.setLayout(gbl);
		panelDown.setBackground(background);

		// right inset that lines up the row labels with the header/content labels of the upper panel
		FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
		int wl = fm.stringWidth(lblContent.getText());
		int wh = fm.stringWidth(lblHeader.getText());
		int wMax = Math.max(wl, wh);
		// Example: in bold metrics, content text 60 px, header 48 px and row label 40 px give w =
		// 60 + 3 - 40 = 23, so label plus right inset spans the widest upper label plus 3; a row
		// label wider than both yields a negative inset.
		int w = wMax + 3 - fm.stringWidth(lblEvenRow.getText());
		gbc.insets = new Insets(0, 3, 3, w);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panelDown, lblEvenRow, gbc, 0, 0, 1, 1);

		// Back to the standard inset, so only the even-row label carries the computed right
		// padding.
		gbc.insets = new Insets(0, 3, 3, 3);
		GraphicUtil.gblAdd(panelDown, lblEven, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor1, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblFG, gbc, 4, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor2, gbc, 5, 0, 1, 1);

		GraphicUtil.gblAdd(panelDown, lblOddRow, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(0, 3, 3, 3);
		GraphicUtil.gblAdd(panelDown, lblOdd, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColorOdd, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblOddFG, gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor5, gbc, 5, 1, 1, 1);

		gbc.weightx = 0.0;
		// Third row: each position checkbox with its swatch and colour button; the long checkbox
		// spans three columns.
		GraphicUtil.gblAdd( panelDown, shortCheck, gbc, 0, 2, 2, 1 );
		GraphicUtil.gblAdd( panelDown, lblShort, gbc, 2, 2, 1, 1 );
		GraphicUtil.gblAdd( panelDown, btnColorShort, gbc, 3, 2, 1, 1 );
		GraphicUtil.gblAdd( panelDown, longCheck, gbc, 4, 2, 3, 1 );
		GraphicUtil.gblAdd( panelDown, lblLong, gbc, 7, 2, 1, 1 );
		GraphicUtil.gblAdd( panelDown, btnColorLong, gbc, 8, 2, 1, 1 );

		// The filler label in column 9 takes all spare width, so the other cells stay packed to
		// the left.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd( panelDown, new JLabel(), gbc, 9, 1, 1, 1 );
		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// Tiles the image as a 2-pixel line under the lower grid.
		panelDown.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));


		// Stacks the upper grid, an empty spacer label and the lower grid vertically.
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel2.setBackground(background);
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.add(BorderLayout.NORTH, panel);
		panel2.add(BorderLayout.CENTER, line);

		panel2.add(BorderLayout.SOUTH, panelDown);
		return panel2;
	}

	/**
	 * Routes a chosen colour by command string into its local copy and preview. Content and
	 * odd-row colours repaint the table, header colours repaint its header, and short and long
	 * colours change only their swatch. A command that matches no branch changes nothing.
	 */
	public void setColor(Color color, String comand) {

		if (comand.equals(CONTENT_BG_LABEL)) {
			localBgColor = color;

			table.setBackground(color);
			lblEven.setBackground(color);
		} else if (comand.equals(ODD_BG_LABEL)) {
			localBgOddColor = color;

			table.setBackground(color);
			lblOdd.setBackground(color);
		} else if (comand.equals(SHORT_BG)) {
			localBgShortColor = color;

			lblShort.setBackground(color);
		} else if (comand.equals(LONG_BG)) {
			localBgLongColor = color;

			lblLong.setBackground(color);
		} else if (comand.equals(CONTENT_FG_LABEL)) {
			localFgColor = color;

			table.setForeground(color);
			lblFG.setBackground(color);
		} else if (comand.equals(ODD_FG_LABEL)) {
			localOddFgColor = color;

			table.setForeground(color);
			lblOddFG.setBackground(color);
		} else if (comand.equals(HEADER_BG_LABEL)) {
			localHBgColor = color;

			table.getTableHeader().setBackground(color);
			lblHBG.setBackground(color);
		} else if (comand.equals(HEADER_FG_LABEL)) {
			localHFgColor = color;

			table.getTableHeader().setForeground(color);
			lblHFG.setBackground(color);
		} else if (comand.equals("Reset")) {
			// Reset returns every colour to the values captured when the chooser opened.
			localBgColor = initBgColor;
			table.setBackground(initBgColor);
			lblEven.setBackground(initBgColor);
			localBgOddColor = initBgOddColor;
			lblOdd.setBackground(initBgOddColor);
			localBgShortColor = initBgShortColor;
			lblShort.setBackground(initBgShortColor);
			// True when the checkbox differs from its starting state; restoring the tick and then
			// running shortAction re-attaches or detaches the listener to match, and on detach it
			// nulls the colour just restored and blanks the swatch.
			if (shortCheck.isSelected() && !shortChecked || (!shortCheck.isSelected() && shortChecked)) {
				shortCheck.setSelected(shortChecked);
				shortAction();
			}
			localBgLongColor = initBgLongColor;
			lblLong.setBackground(initBgLongColor);
			if (longCheck.isSelected() && !longChecked || (!longCheck.isSelected() && longChecked)) {
				longCheck.setSelected(longChecked);
				longAction();
			}
			localFgColor = initFgColor;
			localOddFgColor = initOddFgColor;
			table.setForeground(initFgColor);
			lblFG.setBackground(initFgColor);
			lblOddFG.setBackground(initOddFgColor);
			localHBgColor = initHBgColor;
			table.getTableHeader().setBackground(initHBgColor);
			lblHBG.setBackground(initHBgColor);
			localHFgColor = initHFgColor;
			table.getTableHeader().setForeground(initHFgColor);
			lblHFG.setBackground(initHFgColor);
			bookBg = initBookBg;
		} else if (comand.equals("ResetDefault")) {

			// ResetDefault takes values from the application's default table graphics instead of
			// the opening state.
			TableGraphics defaultTableGraphics = getDefaultTableGraphics();

			localBgColor = defaultTableGraphics.getCBG();
			table.setBackground(localBgColor);
			lblEven.setBackground(localBgColor);

			// Both options are cleared: shortAction and longAction detach the listeners and null
			// the local colours, so confirming now stores no short or long background.
			shortCheck.setSelected(false);
			shortAction();
			longCheck.setSelected(false);
			longAction();

			localBgOddColor = defaultTableGraphics.getOddBG();
			// When the defaults have no odd-row colour, the value captured at opening is kept.
			if (localBgOddColor == null)
				localBgOddColor = initBgOddColor;
			lblOdd.setBackground(localBgOddColor);

			localFgColor = defaultTableGraphics.getCFG();
			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);

			localOddFgColor = defaultTableGraphics.getOddFG();
			if (localOddFgColor == null)
				localOddFgColor = initOddFgColor;
			lblOddFG.setBackground(localOddFgColor);

			localHBgColor = defaultTableGraphics.getHBG();
			table.getTableHeader().setBackground(localHBgColor);
			lblHBG.setBackground(localHBgColor);

			localHFgColor = defaultTableGraphics.getHFG();
			table.getTableHeader().setForeground(localHFgColor);
			lblHFG.setBackground(localHFgColor);
			// The book background comes from the default "Book" entry, which must be a
			// BookTableGraphic or the cast throws.
			bookBg = ((BookTableGraphic) (configuration.getApplication()
				.getDefaultFontsColors().getTableGraphic("Book"))).getCBG();

		}
	}

	/**
	 * Writes the short and long colours onto the PFTableGraphic, null where their box was cleared,
	 * so they are already set when the superclass confirm runs.
	 */
	protected void confirm() {
		pfTg.setShortBG(localBgShortColor);
		pfTg.setLongBG(localBgLongColor);


		super.confirm();
	}

	/**
	 * Ticked: attach the SHORT_BG listener, creating it once; ticking sets no colour, so
	 * localBgShortColor keeps its current value until setColor(SHORT_BG) changes it. Cleared:
	 * detach the listener, blank the swatch and null the colour.
	 */
	private void shortAction() {
		if (shortCheck.isSelected()) {
			if (shortActionListener == null)
				shortActionListener = new ActionColorListener(SHORT_BG);
			btnColorShort.addActionListener(shortActionListener);
		} else {
			btnColorShort.removeActionListener(shortActionListener);
			lblShort.setBackground(background);
			localBgShortColor = null;
		}
	}

	/**
	 * Same steps as shortAction, applied to the long-position controls and LONG_BG.
	 */
	private void longAction() {
		if (longCheck.isSelected()) {
			if (longActionListener == null)
				longActionListener = new ActionColorListener(LONG_BG);
			btnColorLong.addActionListener(longActionListener);
		} else {
			btnColorLong.removeActionListener(longActionListener);
			lblLong.setBackground(background);
			localBgLongColor = null;
		}
	}

}

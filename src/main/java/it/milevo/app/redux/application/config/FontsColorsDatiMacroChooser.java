/*
 * Extends the parent fonts and colors chooser so that, besides header and row colors, the user can
 * pick the background of the row holding today's data in a DatiMacroTableGraphic. initParameter
 * calls the parent's setup first, reads the stored today color (yellow if none) and builds a
 * preview label and an icon button whose listener carries the TODAY_BG command. setColor routes
 * each command string to the matching local field and preview widget. confirm writes the today
 * color into the table graphic and then delegates to the parent; local fields hold pending
 * choices, init fields the values Reset restores.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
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
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fonts Color dialog per configurare i colori dei Dati Macro
 */

public class FontsColorsDatiMacroChooser extends FontsColorsChooser {

	/**
	 * Cast view of the inherited tableGraphics, assigned in initParameter and therefore null
	 * before it runs.
	 */
	protected DatiMacroTableGraphic datiMacroTg;
	protected JButton btnTodayColor;
	protected JLabel  lblTodayColor;
	/**
	 * Today color as read at initParameter, with yellow in place of null; Reset goes back to it.
	 */
	protected Color   initBgTodayColor;
	/**
	 * Pending today color, changed by setColor and written to datiMacroTg only in confirm.
	 */
	protected Color   localBgTodayColor;
	protected ActionListener todayColorActionListener;

	/**
	 * The same constant is given to the button's listener and tested in setColor, so a color
	 * picked with that button reaches the today branch.
	 */
	protected final String TODAY_BG = "Background Today Data";

	/**
	 * Used both when the table graphic stores no today color and by ResetDefault, which ignores
	 * the defaults object for this row.
	 */
	static final Color defaultColor = Color.YELLOW;

	/**
	 * Costruttore
	 * 
	 * @param configurationWindow AbstractConfigurationWindow
	 * @param tg TableGraphics della tabella
	 * @param tgName String nome della tabella
	 * @param wName String  nome della finestra
	 */
	public FontsColorsDatiMacroChooser(AbstractConfigurationWindow configurationWindow, TableGraphics tg, String tgName, String wName) {
		super(configurationWindow, tg, wName, null, tgName);
	}

	/**
	 * Inizializza i parametri
	 */
	protected void initParameter() {

		// Runs first because the lines below read tableGraphics, font, background and
		// configuration.
		super.initParameter();

		// Throws ClassCastException if the table graphic passed to the constructor is of another
		// type.
		datiMacroTg = (DatiMacroTableGraphic) tableGraphics;

		initBgTodayColor = datiMacroTg.getTodayBG();

		if(initBgTodayColor == null) {
			initBgTodayColor = defaultColor;
		}

		// Starting equal to the initial value means confirm without changes writes it back; a
		// table with no stored color gets yellow saved.
		localBgTodayColor = initBgTodayColor;

		ImageIcon image = configuration.getApplication().getImage("colori");
		lblTodayColor = new JLabel(" BG ");
		lblTodayColor.setOpaque(true);
		lblTodayColor.setBackground(localBgTodayColor);
		lblTodayColor.setMinimumSize(new Dimension(3,3));
		lblTodayColor.setBorder(BorderFactory.createLineBorder(Color.black));
		lblTodayColor.setFont(font);

		btnTodayColor = new JButton(image);
		btnTodayColor.setMargin(new Insets(0,0,0,0));
		btnTodayColor.setBorder(BorderFactory.createEmptyBorder());
		todayColorActionListener = new ActionColorListener(TODAY_BG);
		btnTodayColor.addActionListener(todayColorActionListener);
		btnTodayColor.setBackground(background);
	}


	/**
	 * Override metodo padre
	 * 
	 * @return JPanel
	 */
	protected JPanel createGraphicPanel(){

		//Top panel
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

		// Top grid: row 0 holds titles, row 1 the header settings, row 2 the content settings;
		// columns are row name, font, size, foreground swatch and button, background swatch and
		// button.
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(background);

		int w;
		gbc.insets = new Insets(0,3,3,3);
		gbc.fill   = GridBagConstraints.NONE;
		gbc.weightx = 0.0;

		GraphicUtil.gblAdd(panel, lblFontName,    gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize,    gbc, 2, 0, 1, 1);

		GraphicUtil.gblAdd(panel, lblFGColors,    gbc, 3, 0, 2, 1);
		GraphicUtil.gblAdd(panel, lblBGColors,    gbc, 5, 0, 2, 1);

		// Set after the titles so they keep the default centered anchor, while the settings rows
		// align left.
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panel, lblHeader,      gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo2, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo2, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, lblHFG,         gbc, 3, 1, 1, 1);

		GraphicUtil.gblAdd(panel, btnColor4,      gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panel, lblHBG,         gbc, 5, 1, 1, 1);
		GraphicUtil.gblAdd(panel, btnColor3,      gbc, 6, 1, 1, 1);

		// The content row has no background cells; row backgrounds are chosen in the lower panel.
		GraphicUtil.gblAdd(panel, lblContent,     gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo1, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo1, gbc, 2, 2, 1, 1);
		GraphicUtil.gblAdd(panel, lblFG,          gbc, 3, 2, 1, 1);
		GraphicUtil.gblAdd(panel, btnColor2,      gbc, 4, 2, 1, 1);

		JLabel line = new JLabel("");

		// Bold copy of the dialog font with the same name and size, used for the lower row titles
		// and for measuring.
		Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
		String rowString = configuration.getApplication().getResourceString("ROWS_LABEL");

		//Bottom Left
		JLabel lblEvenRow = new JLabel(rowString + " " + configuration.getApplication().getResourceString("ODD_ROWS0_LABEL") + ":");
		lblEvenRow.setBackground(background);
		lblEvenRow.setFont(bold);

		JLabel lblOddRow = new JLabel(rowString + " " + configuration.getApplication().getResourceString("EVEN_ROWS0_LABEL") + ":");
		lblOddRow.setBackground(background);
		lblOddRow.setFont(bold);

		JLabel lblTodayRow = new JLabel(configuration.getApplication().getResourceString("TODAY_DATA_LABEL"));
		lblTodayRow.setBackground(background);
		lblTodayRow.setFont(bold);

		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(0,0,5,0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelDown.setLayout(gbl);
		panelDown.setBackground(background);

		// The right inset after the first row title is the width of the wider of the content and
		// header labels plus 3, minus the title's own width, all measured in bold. Example:
		// content 60, header 50, title 40 gives 60 + 3 - 40 = 23; a title wider than 63 gives a
		// negative inset.
		FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
		int wl = fm.stringWidth(lblContent.getText());
		int wh = fm.stringWidth(lblHeader.getText());
		int wMax = Math.max(wl, wh);
		w = wMax + 3 - fm.stringWidth(lblEvenRow.getText());

		gbc.insets = new Insets(0,3,3,w);
		gbc.fill   = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;

		// Only this cell carries the computed inset; column 0 takes its widest cell, so the titles
		// of the other rows line up with it.
		GraphicUtil.gblAdd(panelDown, lblEvenRow, gbc, 0, 0, 1, 1);

		gbc.insets = new Insets(0,3,3,3);
		// lblFG and btnColor2 were already added to the top panel; adding them here moves them,
		// since a Swing component has one parent, so the content foreground controls show in this
		// row.
		GraphicUtil.gblAdd(panelDown, lblEven, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor1,  gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblFG,      gbc, 4, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor2,  gbc, 5, 0, 1, 1);

		GraphicUtil.gblAdd(panelDown, lblOddRow,  gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(0,3,3,3);
		GraphicUtil.gblAdd(panelDown, lblOdd,     gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColorOdd,gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblOddFG,   gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnColor5,  gbc, 5, 1, 1, 1);

		GraphicUtil.gblAdd(panelDown, lblTodayRow, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(0,3,3,3);
		GraphicUtil.gblAdd(panelDown, lblTodayColor, gbc, 2, 2, 1, 1);
		GraphicUtil.gblAdd(panelDown, btnTodayColor, gbc, 3, 2, 1, 1);

		// An empty label with all the extra horizontal weight fills the remaining width, keeping
		// the swatch columns packed to the left.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 10, 0, 1, 1);

		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// The image is tiled as a 2 pixel line along the bottom edge only.
		panelDown.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel2.setBackground(background);
		panel2.setLayout(new BorderLayout(0,0));
		// The string form of add uses BorderLayout's region names.
		panel2.add("North", panel);
		panel2.add("Center", line);
		panel2.add("South", panelDown);

		return panel2;
	}


	/**
	 * Override metodo padre
	 * 
	 * @param color Color colore
	 * @param comand String comando
	 */
	public void setColor(Color color, String comand) {

		// Each branch stores the pending color and updates the sample table and the swatch label;
		// the sample table has a single background, so both row backgrounds set it.
		if( comand.equals(CONTENT_BG_LABEL)) {
			localBgColor = color;
			table.setBackground(color);
			lblEven.setBackground(color);

		} else if( comand.equals(ODD_BG_LABEL)) {
			localBgOddColor = color; // background del resto delle righe della tabella
			table.setBackground(color);
			lblOdd.setBackground(color);

		} else if( comand.equals(TODAY_BG)) {
			// Only the swatch changes here; the sample table does not show the today row.
			localBgTodayColor = color; // background della riga relativa a oggi
			lblTodayColor.setBackground(color);

		} else if( comand.equals(CONTENT_FG_LABEL)) {
			localFgColor = color;
			table.setForeground(color);
			lblFG.setBackground(color);

		} else if( comand.equals(ODD_FG_LABEL)) {
			localOddFgColor = color;
			table.setForeground(color);
			lblOddFG.setBackground(color);

		} else if( comand.equals(HEADER_BG_LABEL)) {
			localHBgColor = color;
			table.getTableHeader().setBackground(color);
			lblHBG.setBackground(color);

		} else if( comand.equals(HEADER_FG_LABEL)) {
			localHFgColor = color;
			table.getTableHeader().setForeground(color);
			lblHFG.setBackground(color);

		} else if( comand.equals("Reset")) {
			localBgColor = initBgColor;
			table.setBackground(initBgColor);
			lblEven.setBackground(initBgColor);
			localBgOddColor = initBgOddColor; // background del resto delle righe della tabella
			lblOdd.setBackground(initBgOddColor);
			localBgTodayColor = initBgTodayColor;
			lblTodayColor.setBackground(initBgTodayColor);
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

		} else if( comand.equals("ResetDefault")) {
			TableGraphics defaultTableGraphics = getDefaultTableGraphics();
			localBgColor = defaultTableGraphics.getCBG();
			table.setBackground(localBgColor);
			lblEven.setBackground(localBgColor);

			localBgTodayColor = defaultColor;
			lblTodayColor.setBackground(localBgTodayColor);

			localBgOddColor = defaultTableGraphics.getOddBG();
			if(localBgOddColor == null) {
				localBgOddColor = initBgOddColor;
			}
			lblOdd.setBackground(localBgOddColor);
			localFgColor = defaultTableGraphics.getCFG();
			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);

			localOddFgColor = defaultTableGraphics.getOddFG();
			if(localOddFgColor == null) {
				localOddFgColor = initOddFgColor;
			}
			lblOddFG.setBackground(localOddFgColor);

			localHBgColor = defaultTableGraphics.getHBG();
			table.getTableHeader().setBackground(localHBgColor);
			lblHBG.setBackground(localHBgColor);

			localHFgColor = defaultTableGraphics.getHFG();
			table.getTableHeader().setForeground(localHFgColor);
			lblHFG.setBackground(localHFgColor);

			// bookBg takes the content background of the default "Book" table graphic, which must
			// be a BookTableGraphic or the cast fails.
			bookBg = ((BookTableGraphic) configuration.getApplication().getDefaultFontsColors().getTableGraphic("Book")).getCBG();
		}
	}


	/**
	 * Override metodo padre
	 */
	protected void confirm() {

		// Stored before the parent's confirm runs, so the today color is already in datiMacroTg
		// during that call.
		datiMacroTg.setTodayBG(localBgTodayColor);

		super.confirm();
	}
}

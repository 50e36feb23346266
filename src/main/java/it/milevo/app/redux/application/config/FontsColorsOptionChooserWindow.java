/*
 * Builds the option-table variant of the font and color chooser dialog and applies the colors
 * picked in it. createMainPanel stacks the panel from createGraphicPanel above the two reset
 * buttons from createMidleButtonPanel; the graphic panel arranges inherited labels, font combos
 * and color-button panels into a header row, a content row and a lower "In the Money" / "Out of
 * the Money" row. setColor takes a color and a command string, records the color in the matching
 * local field and repaints the preview table and its swatch label. The "Reset" and "ResetDefault"
 * commands restore every color at once. The two static methods describe the four-argument
 * constructor, giving its parameter types and all-null default values.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Font and color chooser window for the option table.
 */
public class FontsColorsOptionChooserWindow extends FontsColorsChooserWindow {

	public FontsColorsOptionChooserWindow(Application application, TableGraphics tg, String tgName, String windowName) {
		// The superclass receives windowName before tgName, with null between them, which is not
		// the order this constructor takes them in.
		super(application, tg, windowName, null, tgName);
		// The title is two resource strings joined with " - ".
		setTitle(application.getResourceString("turboOptionLabel") + " - " + application.getResourceString("FONT_AND_COLOR_LABEL"));
	}

	@Override
	protected JPanel createMainPanel() {
		// Lays out four rows in a single column: the graphic panel, an empty spacer panel, the
		// buttons, and a filler label. Only the filler gets weighty 1, so it takes all spare
		// height and the rows above keep their preferred height at the top.
		JPanel midleButtonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createGraphicPanel();

		JPanel panel2 = new JPanel();
		panel2.setBackground(background);
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		mainPanel.setLayout(gbl);
		mainPanel.setBackground(background);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		GraphicUtil.gblAdd(mainPanel, graphicPanel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel, panel2, gbc, 0, 1, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(mainPanel, midleButtonPanel, gbc, 0, 2, 1, 1);
		// filler that takes the remaining vertical space
		gbc.weighty = 1;
		GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 0, 3, 1, 1);

		return mainPanel;
	}

	@Override
	protected JPanel createGraphicPanel() {
		// The heading text is the fonts and colors resource strings joined by "&".
		String fontSize = application.getResourceString("FONTS_LABEL") + "&" + application.getResourceString("SETUP_COLORS_LABEL");
		JLabel lblFont_Size = new JLabel(fontSize);
		lblFont_Size.setBackground(bg1);
		lblFont_Size.setForeground(fg);
		lblFont_Size.setFont(bold);

		JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
		lblFontName.setBackground(bg1);
		lblFontName.setForeground(fg);
		lblFontName.setFont(bold);

		JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
		lblFontSize.setBackground(bg1);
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

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(bg1);
		panel
				.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(
						application.getConfLine2Color(), 1)));
		// Row 0 holds the column titles in columns 1 to 4. Column 0 is left free for the row
		// labels lblHeader and lblContent added below.
		gbc.insets = new Insets(0, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblBGColors, gbc, 4, 0, 1, 1);

		// Each panel pairs a swatch label with its color button. Going by setColor, lblHFG shows
		// the header foreground, lblHBG the header background and lblFG the content foreground.
		JPanel pFG = createColorsButtonPanel(lblHFG, btnColor4);
		JPanel pBG = createColorsButtonPanel(lblHBG, btnColor3);
		JPanel pEvenFG = createColorsButtonPanel(lblFG, btnColor2);

		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblHeader, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo2, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo2, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, pFG, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panel, pBG, gbc, 4, 1, 1, 1);
		gbc.weightx = 1;
		// The weighted empty label in column 5 takes all extra width, so columns 0 to 4 stay at
		// their preferred widths against the left edge.
		GraphicUtil.gblAdd(panel, new JLabel(), gbc, 5, 1, 1, 1);
		
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, lblContent, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontNameCombo1, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, fontSizeCombo1, gbc, 2, 2, 1, 1);
		// Column 4 of the content row stays empty. The content background swatch (lblEven) and the
		// odd-row swatch (lblOdd) are placed in the lower panel instead.
		GraphicUtil.gblAdd(panel, pEvenFG, gbc, 3, 2, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel, new JLabel(), gbc, 5, 2, 1, 1);
		
        // These two captions are literal text rather than resource strings, so they stay the same
        // whatever the resource strings are.
        JLabel lblInM = new JLabel("In the Money");
        lblInM.setBackground(background);
        lblInM.setForeground(fg);
        lblInM.setFont(bold);
        
        JLabel lblOutM = new JLabel("Out of the Money");
        lblOutM.setBackground(background);
        lblOutM.setForeground(fg);
        lblOutM.setFont(bold);
		
        JPanel pIn = createColorsButtonPanel(lblEven, btnColor1);
		JPanel pOut = createColorsButtonPanel(lblOdd, btnColorOdd);

		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelDown.setLayout(gbl);
		panelDown.setBackground(bg1);

		panelDown.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(
				application.getConfLine2Color(), 1)));
		// align the lower row with the end of the row labels of the upper panel
		FontMetrics  fm = application.getGraphics().getFontMetrics(bold);
		int wl = fm.stringWidth(lblContent.getText());
		int wh = fm.stringWidth(lblHeader.getText());
		
		// The wider of the two row labels, measured in the bold font, sets how far the lower row
		// is indented.
		int wMax = Math.max(wl, wh);
		int w = 3+wMax-fm.stringWidth(lblInM.getText());	
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		// The left inset is the widest row label plus 30 pixels; a 60-pixel label gives an inset
		// of 90. The insets are reset to 3 for the remaining cells.
		gbc.insets = new Insets(3, wMax+30, 3, 5);
		GraphicUtil.gblAdd(panelDown, lblInM, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(3, 3, 3, 3);
		GraphicUtil.gblAdd(panelDown, pIn, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, pOut, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblOutM, gbc, 4, 0, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 5, 0, 1, 1);
	
		JPanel emptyPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 5, 5));
		
		emptyPanel.setBackground(background);

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel2.setBackground(background);
		panel2.setLayout(new BorderLayout(0, 0));
		// The upper grid goes north, an empty padded panel in the center and the lower row south.
		// panel3 then places the heading above this stack.
		panel2.add(BorderLayout.NORTH, panel);
		panel2.add(BorderLayout.CENTER, emptyPanel);
		panel2.add(BorderLayout.SOUTH, panelDown);
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		panel3.setBackground(background);
		panel3.setLayout(new BorderLayout(0, 0));
		panel3.add(BorderLayout.NORTH, lblFont_Size);
		panel3.add(BorderLayout.CENTER, panel2);
		return panel3;
	}


	@Override
	protected JPanel createMidleButtonPanel() {
		JButton btnReset = GraphicUtil.createGradientTextButton(font, application.getResourceString("RESET_BTN_LABEL"), background);
		// The preferred width grows with the application font size, so a size of 12 gives 85x18.
		// The minimum stays fixed at 73x18.
		btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnReset.setMinimumSize(new Dimension(73, 18));
		btnReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// reset() and resetDefault() are inherited and are not shown here.
				reset();
			}
		});
		JButton btnResetDefault = GraphicUtil.createGradientTextButton(font, application.getResourceString("DEFAULT_BTN_LABEL"),
				background);
		btnResetDefault.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnResetDefault.setMinimumSize(new Dimension(73, 18));
		btnResetDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetDefault();
			}
		});
		// The 10-pixel bottom inset separates the buttons from the filler below them.
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 10, 0));
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(background);
		gbc2.insets = new Insets(0, 3, 0, 3);
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);
		return buttonPanel;
	}

	@Override
	public void setColor(Color color, String comand) {
		if (comand.equals(CONTENT_BG_LABEL)) {
			localBgColor = color;
			// The content and odd background branches both set the preview table background, so
			// the preview shows whichever of the two was picked last.
			table.setBackground(color);
			lblEven.setBackground(color);
			// The swatch label is filled with the chosen color, and its text color is whatever
			// checkColor returns for that color.
			lblEven.setForeground(checkColor(color));
		} else if (comand.equals(ODD_BG_LABEL)) {
			localBgOddColor = color;
			table.setBackground(color);
			lblOdd.setBackground(color);
			lblOdd.setForeground(checkColor(color));
		} else if (comand.equals(CONTENT_FG_LABEL)) {
			localFgColor = color;
			table.setForeground(color);
			lblFG.setBackground(color);
			lblFG.setForeground(checkColor(color));
		} else if (comand.equals(HEADER_BG_LABEL)) {
			localHBgColor = color;
			// The gradient's middle color is three brighter() steps above the chosen color. For
			// example, a component of 100 becomes 142, then 202, then 255, capped at the maximum.
			// The header renderer is replaced so the new gradient is used.
			localMiddleHBgColor = color.brighter().brighter().brighter();
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, background, color.brighter().brighter().brighter()));
			table.getTableHeader().setBackground(color);
			// The grid lines follow the header background color.
			table.setGridColor(color);
			lblHBG.setBackground(color);
			lblHBG.setForeground(checkColor(color));
		} else if (comand.equals(HEADER_FG_LABEL)) {
			localHFgColor = color;
			table.getTableHeader().setForeground(color);
			lblHFG.setBackground(color);
			lblHFG.setForeground(checkColor(color));
		} else if (comand.equals("Reset")) {
			// "Reset" puts back every init* color, including the header gradient's middle color,
			// which is used as stored instead of being worked out again with brighter().
			localBgColor = initBgColor;
			table.setBackground(initBgColor);
			lblEven.setBackground(initBgColor);
			lblEven.setForeground(checkColor(initBgColor));
			localBgOddColor = initBgOddColor;
			lblOdd.setBackground(initBgOddColor);
			lblOdd.setForeground(checkColor(initBgOddColor));
			localFgColor = initFgColor;
			table.setForeground(initFgColor);
			lblFG.setBackground(initFgColor);
			lblFG.setForeground(checkColor(initFgColor));
			localHBgColor = initHBgColor;
			localMiddleHBgColor = initMiddleHBgColor;
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, background, initMiddleHBgColor));
			table.getTableHeader().setBackground(initHBgColor);
			table.setGridColor(initHBgColor);
			lblHBG.setBackground(initHBgColor);
			lblHBG.setForeground(checkColor(initHBgColor));
			localHFgColor = initHFgColor;
			table.getTableHeader().setForeground(initHFgColor);
			lblHFG.setBackground(initHFgColor);
			lblHFG.setForeground(checkColor(initHFgColor));
		} else if (comand.equals("ResetDefault")) {
			// "ResetDefault" takes every color from the default TableGraphics, but falls back to
			// initBgOddColor when the default has no odd background.
			TableGraphics defaultTableGraphics = getDefaultTableGraphics();

			localBgColor = defaultTableGraphics.getCBG();
			table.setBackground(localBgColor);
			lblEven.setBackground(localBgColor);
			lblEven.setForeground(checkColor(localBgColor));
			localBgOddColor = defaultTableGraphics.getOddBG();
			if (localBgOddColor == null)
				localBgOddColor = initBgOddColor;
			lblOdd.setBackground(localBgOddColor);
			lblOdd.setForeground(checkColor(localBgOddColor));
			localFgColor = defaultTableGraphics.getCFG();
			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);
			lblFG.setForeground(checkColor(localFgColor));
			localHBgColor = defaultTableGraphics.getHBG();
			localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();
			// The renderer is built from the default header background and middle colors, both
			// read from defaultTableGraphics just above.
			table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, localHBgColor, localMiddleHBgColor));
			table.getTableHeader().setBackground(localHBgColor);
			table.setGridColor(localHBgColor);
			lblHBG.setBackground(localHBgColor);
			lblHBG.setForeground(checkColor(localHBgColor));
			localHFgColor = defaultTableGraphics.getHFG();
			table.getTableHeader().setForeground(localHFgColor);
			lblHFG.setBackground(localHFgColor);
			lblHFG.setForeground(checkColor(localHFgColor));
		}

	}

	/**
	 * Gives one null per constructor parameter, in the same order as getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, null, null };
	}

	/**
	 * Lists the constructor's parameter types in declaration order: Application, TableGraphics,
	 * then the two Strings.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, TableGraphics.class, String.class, String.class };
	}

	
}

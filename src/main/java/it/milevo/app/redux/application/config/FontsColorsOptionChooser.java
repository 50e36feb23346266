/*
 * Lays out the option-table variant of the font-and-color settings pane and applies color choices
 * to its preview table. createMainPanel stacks the grid from createGraphicPanel, an empty spacer
 * and the button panel, with a filler that pushes them to the top. createGraphicPanel arranges
 * captions, header and content font combos and color buttons in a grid. Below that grid it adds a
 * strip holding the two row-background buttons, aligned to the grid's first column. setColor maps
 * a command string to one color slot, stores the color in a local field, applies it to the preview
 * and paints the matching swatch label.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Window draw a pane for choose option colors and font
 */

public class FontsColorsOptionChooser extends FontsColorsChooser {

	/**
	 * The parent receives windowName third and tgName last, with null in between. windowName is
	 * also written to standard output.
	 */
	public FontsColorsOptionChooser(AbstractConfigurationWindow configurationWindow, TableGraphics tg, String tgName, String windowName) {
		super(configurationWindow, tg, windowName, null, tgName);
		System.out.println("windowName="+windowName);
	}


	/**
	 * Create main panel with table graphic
	 */
	protected JPanel createMainPanel() {
		// Both sub-panels are built first so they can be placed into mainPanel's grid below.
		JPanel midleButtonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createGraphicPanel();

		//Create 1' level panels
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel3.setLayout(gbl);
		panel3.setBackground(background);

		Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
		JLabel preview = new JLabel(configuration.getApplication().getResourceString("PREVIEW_LABEL"));
		preview.setFont(bold);
		gbc.insets = new Insets(0, 0, 3, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel3, preview, gbc, 0, 0, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel3, new JLabel(""), gbc, 0, 0, 1, 1);

		// panel2 is an empty panel in row 1, leaving a background-colored gap between the grid and
		// the buttons.
		JPanel panel2 = new JPanel();
		panel2.setBackground(background);
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		mainPanel.setLayout(gbl);
		mainPanel.setBackground(background);

		//Create main panel(system)
		gbc.insets = new Insets(0, 0, 0, 0);
		// gbc is reused and changed between adds, so each add takes the values set before it. The
		// graphic panel and the spacer share NORTHWEST and weightx 1, while the buttons get CENTER
		// with weightx 0.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
        GraphicUtil.gblAdd(mainPanel, graphicPanel, gbc, 0, 0, 1, 1);

        GraphicUtil.gblAdd(mainPanel, panel2, gbc, 0, 1, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;

        GraphicUtil.gblAdd(mainPanel, midleButtonPanel, gbc, 0, 2, 1, 1);

        //Vertical filler at bottom
        gbc.weighty = 1;
        // Only this last empty label has weighty 1, so it absorbs all extra height and keeps the
        // rows above at the top.
        GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 0, 3, 1, 1);

        return mainPanel;
	}

	protected JPanel createGraphicPanel(){
        // Captions use the plain font. The bold copy is only for the two bottom labels and for
        // measuring widths.
        Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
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
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(background);

		// Row 0 is added before the anchor is set, so its captions keep the default CENTER anchor.
		// The foreground and background captions span two columns each, over a swatch label and
		// its button.
		gbc.insets = new Insets(0, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;

		GraphicUtil.gblAdd(panel, lblFontName,   gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFontSize,   gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblFGColors,   gbc, 3, 0, 2, 1);
        GraphicUtil.gblAdd(panel, lblBGColors,   gbc, 5, 0, 2, 1);

        //1 table Header Row
	    gbc.anchor = GridBagConstraints.WEST;

        // Column 0 holds the row names, and columns 1 to 6 line up under the captions. The content
        // row has no background pair here, because its backgrounds sit in the bottom strip.
        GraphicUtil.gblAdd(panel, lblHeader,     gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(panel, fontNameCombo2,gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(panel, fontSizeCombo2,gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(panel, lblHFG,        gbc, 3, 1, 1, 1);
        GraphicUtil.gblAdd(panel, btnColor4,     gbc, 4, 1, 1, 1);
        GraphicUtil.gblAdd(panel, lblHBG,        gbc, 5, 1, 1, 1);
        GraphicUtil.gblAdd(panel, btnColor3,     gbc, 6, 1, 1, 1);

        //2 table Content Row
		GraphicUtil.gblAdd(panel, lblContent,    gbc, 0, 2, 1, 1);
        GraphicUtil.gblAdd(panel, fontNameCombo1,gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(panel, fontSizeCombo1,gbc, 2, 2, 1, 1);
        GraphicUtil.gblAdd(panel, lblFG,         gbc, 3, 2, 1, 1);
        GraphicUtil.gblAdd(panel, btnColor2,     gbc, 4, 2, 1, 1);

        //Create pane for bottom graphic table information
        JLabel line = new JLabel("");
        // The bottom captions are fixed English text, not resource strings.
        JLabel lblInM = new JLabel("In the Money");
        lblInM.setBackground(background);
        lblInM.setFont(bold);
        JLabel lblOutM = new JLabel("Out of the Money");
        lblOutM.setBackground(background);
        lblOutM.setFont(bold);

        //Put bottom graphic table information to a panel
        JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        panelDown.setLayout(gbl);
        panelDown.setBackground(background);

        // Text is measured in pixels with the bold font, which needs a Graphics from the
        // application.
        FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
        int wl = fm.stringWidth(lblContent.getText());
        int wh = fm.stringWidth(lblHeader.getText());
        int wMax = Math.max(wl, wh);
        // The right inset makes "In the Money" plus its padding as wide as the upper grid's first
        // column, so lblEven lines up under the font-name column. For example, with a widest row
        // name of 90 and a caption of 70, w = 90 + 3 - 70 = 23. Then 3 + 70 + 23 = 96, which is 90
        // plus insets of 3 and 3. w can be negative when the caption is the wider text.
        int w = wMax + 3 - fm.stringWidth(lblInM.getText());
        gbc.insets = new Insets(0, 3, 3, w);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;

        GraphicUtil.gblAdd(panelDown, lblInM, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(0, 3, 3, 3);
        GraphicUtil.gblAdd(panelDown, lblEven, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(panelDown, btnColor1, gbc, 3, 0, 1, 1);

        GraphicUtil.gblAdd(panelDown, lblOutM, gbc, 4, 0, 1, 1);
        GraphicUtil.gblAdd(panelDown, lblOdd, gbc, 5, 0, 1, 1);
        GraphicUtil.gblAdd(panelDown, btnColorOdd, gbc, 6, 0, 1, 1);

        // The filler at column 7 takes all extra width, keeping the swatches packed to the left.
        gbc.weightx = 1;
        GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 7, 0, 1, 1);

        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
        // A 2-pixel bottom border tiled with the horizontalLine image marks the lower edge of the
        // strip.
        panelDown.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel2.setBackground(background);
        panel2.setLayout(new BorderLayout(0, 0));

        // North holds the grid and South the bottom strip, while the empty center label receives
        // any extra height.
        panel2.add("North", panel);
        panel2.add("Center", line);
        panel2.add("South", panelDown);
		return panel2;
	}


    /**
     * Each command is tested with comand.equals, so comand must not be null, and an unmatched
     * command changes nothing. Every branch updates three things in step: the local field, the
     * preview table or header, and the swatch label. Fonts are not handled here.
     */
    public void setColor(Color color,String comand){
        if (comand.equals(CONTENT_BG_LABEL)) {
            localBgColor = color;
            table.setBackground(color);
            lblEven.setBackground(color);
        } else if (comand.equals(ODD_BG_LABEL)) {
	        localBgOddColor = color;
	        table.setBackground(color);
	        lblOdd.setBackground(color);
        } else if (comand.equals(CONTENT_FG_LABEL)) {
            localFgColor = color;
            table.setForeground(color);
            lblFG.setBackground(color);
        } else if (comand.equals(HEADER_BG_LABEL)) {
            localHBgColor = color;
            table.getTableHeader().setBackground(color);
            lblHBG.setBackground(color);
        } else if (comand.equals(HEADER_FG_LABEL)) {
            localHFgColor = color;
            table.getTableHeader().setForeground(color);
            lblHFG.setBackground(color);
        } else if (comand.equals("Reset")) {
            localBgColor = initBgColor;
            table.setBackground(initBgColor);
            lblEven.setBackground(initBgColor);
	        localBgOddColor = initBgOddColor;
	        lblOdd.setBackground(initBgOddColor);
            localFgColor = initFgColor;
            table.setForeground(initFgColor);
            lblFG.setBackground(initFgColor);
            localHBgColor = initHBgColor;
            table.getTableHeader().setBackground(initHBgColor);
            lblHBG.setBackground(initHBgColor);
            localHFgColor = initHFgColor;
            table.getTableHeader().setForeground(initHFgColor);
            lblHFG.setBackground(initHFgColor);
        } else if (comand.equals("ResetDefault")) {
            // "ResetDefault" takes its colors from getDefaultTableGraphics instead of the values
            // captured at start.
            TableGraphics tg = getDefaultTableGraphics();
            localBgColor = tg.getCBG();
            table.setBackground(localBgColor);
            lblEven.setBackground(localBgColor);
	        localBgOddColor = tg.getOddBG();
            // The defaults may carry no odd-row background. In that case the initial odd color is
            // used, so this slot is never set to null from the defaults.
            if(localBgOddColor == null){
                localBgOddColor = initBgOddColor;
            }
	        lblOdd.setBackground(localBgOddColor);
            localFgColor = tg.getCFG();
            table.setForeground(localFgColor);
            lblFG.setBackground(localFgColor);
            localHBgColor = tg.getHBG();
            table.getTableHeader().setBackground(localHBgColor);
            lblHBG.setBackground(localHBgColor);
            localHFgColor = tg.getHFG();
            table.getTableHeader().setForeground(localHFgColor);
            lblHFG.setBackground(localHFgColor);
        }
    }
}

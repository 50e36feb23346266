/*
 * Swing panel that edits the colors and fonts of one TableGraphics entry and shows each change at
 * once on a small sample table. The constructor copies the entry's values into init fields and
 * into working local fields. It then builds the controls, the preview table and the layout, in
 * that order, because each step reads what the one before created. Color buttons open a modal
 * JColorChooser whose changes go through setColor, and the font combos go through visualizeFont;
 * both update the local fields and the preview, whose renderer reads those fields on every paint.
 * Reset and Default restore the init or application-default values, and only confirm writes the
 * local values back into the entry and, when a watchlist name was given, into one or all
 * watchlists before asking the configuration window to reload.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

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
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * Pannello di scelta colore e font di una finestra di visualizzazione
 */
public class FontsColorsChooser extends GraphicUtil.JPanelWithInsets {

    
    /**
     * Owning configuration window; it gives access to the application (resources, images, current
     * and default fonts and colors) and receives the close and reloadGraphic calls.
     */
    protected AbstractConfigurationWindow configuration;
    /**
     * Entry being edited; confirm copies the working values into it, and reload replaces it with
     * another entry.
     */
    protected TableGraphics tableGraphics;
    /**
     * Key used to find the matching entry among the application's default fonts and colors when
     * Default is pressed.
     */
    protected String tableGraphicName;
    protected String windowName;
    protected RoundComboBox fontNameCombo1, fontNameCombo2, fontSizeCombo1, fontSizeCombo2;
    /**
     * Opaque swatch labels show the color chosen for each slot: lblEven and lblOdd the two row
     * backgrounds, lblFG and lblOddFG the two row foregrounds, lblHBG and lblHFG the header
     * colors.
     */
    protected JLabel lblHeader, lblContent, lblFG, lblOddFG, lblHBG, lblHFG, lblOdd, lblEven;
    /**
     * Command of each button: 1 content background, 2 content foreground, 3 header background, 4
     * header foreground, 5 odd-row foreground, Odd odd-row background.
     */
    protected JButton btnColor1, btnColor2, btnColor3, btnColor4, btnColor5, btnColorOdd;
    protected JTable table;
    protected Color bookBg;
    protected Color initBookBg;
    /**
     * Values read from the entry at construction or reload; Reset returns to these. The odd-row
     * colors fall back to the normal row colors when the entry has none.
     */
    protected Color initBgColor, initBgOddColor, initFgColor, initOddFgColor, initHBgColor, initHFgColor;
    /**
     * Working copy changed by the controls; the preview renderer reads these at paint time and
     * confirm saves them into the entry.
     */
    protected Color localBgColor, localBgOddColor, localFgColor, localOddFgColor, localHBgColor, localHFgColor;
    protected Font initCFont, initHFont, localCFont, localHFont;
    protected Color background;
    protected Font font;
    /**
     * Its value when createMainPanel runs decides whether the all-watchlists checkbox is built;
     * confirm also uses it to choose where the entry is stored.
     */
    protected String watchListName = null;
    /**
     * Created only if watchListName was non-null when createMainPanel ran; confirm reads it
     * whenever watchListName is non-null.
     */
    protected JCheckBox allWL = null;

    /**
     * Resolved from resources in the constructor; these texts are the command keys that setColor
     * and detachColorChooser compare and the titles of the color dialog. If two resolve to the
     * same text, the earlier branch in setColor handles both.
     */
    protected String HEADER_BG_LABEL, CONTENT_BG_LABEL, HEADER_FG_LABEL, CONTENT_FG_LABEL, ODD_FG_LABEL, ODD_BG_LABEL;
    protected final String HEADER_NAME = "Header Font Name";
    protected final String CONTENT_SIZE = "Content Font Size";
    protected final String HEADER_SIZE = "Header Font Size";
    protected final String CONTENT_NAME = "Content Font Name";
    /**
     * Command keys for the reset paths of setColor and visualizeFont; because the color branches
     * are tested first, a color label whose resource text equals one of these would be handled as
     * a color.
     */
    protected final String RESET_COMAND = "Reset";
    protected final String RESET_DEFAULT_COMAND = "ResetDefault";
    protected final String SET_DEFAULT_LAYOUT = "SetDefaultLayout";
    /**
     * Fonts rebuilt from the combos always use this plain style, so a bold or italic stored font
     * becomes plain after any font combo change.
     */
    protected final int STYLE = Font.PLAIN;
    /**
     * Choices shared by both size combos, 8 to 26 points in steps of one; visualizeFont casts the
     * selection back to Integer.
     */
    protected Integer fontSizes[] = {
        new Integer(8),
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
        new Integer(26)
    };


    /**
     * Costruttore
     * @param configurationWindow finestra di configurazione
     * @param tg tabella grafica da configurare
     * @param windowName nome della finestra
     * @param wlName nome della watchlist
     * @param tgName nome della tabella grafica selezionata
     */    
    public FontsColorsChooser(AbstractConfigurationWindow configurationWindow, TableGraphics tg, String windowName, String wlName, String tgName) {

        configuration = configurationWindow;
        tableGraphics = tg;
        tableGraphicName = tgName;
        this.windowName = windowName;
		this.watchListName = wlName;
        // Background and font of the application's configuration screens, applied to the controls
        // built here.
        background = configuration.getApplication().getConfBackgroundColor();
		font = configuration.getApplication().getDefaultFont();

		initBgColor = tg.getCBG();
		initBgOddColor = tg.getOddBG();
		// A missing odd-row color falls back to the normal row color, so the odd swatch and the
		// renderer start with the same color as even rows.
		if (initBgOddColor == null) initBgOddColor = initBgColor;
		initFgColor = tg.getCFG();
		initOddFgColor = tg.getOddFG();
		if (initOddFgColor == null) initOddFgColor = initFgColor;
		initHBgColor = tg.getHBG();
		initHFgColor = tg.getHFG();
		initCFont = tg.getCFont();
		initHFont = tg.getHFont();
        // The cast requires the application's "Book" entry to be a BookTableGraphic, otherwise a
        // ClassCastException is thrown; its content background is what Reset restores into bookBg.
        initBookBg = ((BookTableGraphic)configuration.getApplication().getFontsColors().
            getTableGraphic("Book")).getCBG();
		// Working values start equal to the init values, and initParameter below reads them to
		// color the swatches and preselect the combos.
		localBgColor = initBgColor;
		localBgOddColor = initBgOddColor;
		localFgColor = initFgColor;
		localOddFgColor = initOddFgColor;
		localHBgColor = initHBgColor;
		localHFgColor = initHFgColor;
		localCFont = initCFont;
		localHFont = initHFont;

		HEADER_BG_LABEL = configuration.getApplication().getResourceString("HEADER_BG_LABEL");
		CONTENT_BG_LABEL = configuration.getApplication().getResourceString("CONTENT_BG_LABEL");
		HEADER_FG_LABEL = configuration.getApplication().getResourceString("HEADER_FG_LABEL");
		CONTENT_FG_LABEL = configuration.getApplication().getResourceString("CONTENT_FG_LABEL");
		ODD_BG_LABEL = configuration.getApplication().getResourceString("ODD_BG_LABEL");
		ODD_FG_LABEL = configuration.getApplication().getResourceString("ODD_FG_LABEL");

        // Order matters: initParameter creates the labels, combos and buttons, createPrewievTable
        // creates table, and createMainPanel places both, so moving a call earlier would reach
        // null fields.
        initParameter();
		createPrewievTable();
        JPanel mainPanel = createMainPanel();

        setLayout(new BorderLayout(0,0));
        add("Center", mainPanel); 
        add("South", createButtonPanel());

		// Spreads the main panel's preferred width, minus 4 pixels, evenly over the columns: a
		// 504-pixel panel with 5 columns gives 100 pixels each, and integer division drops any
		// remainder.
		int w = (mainPanel.getPreferredSize().width - 4)/table.getModel().getColumnCount();
        for (int i=0; i < table.getModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(w);
        }
		setInsets(new Insets(0,0,0,0));
		setBackground(background);
    }

 
    /**
     * Crea pannello di interazione
     * @return pannello 
     */
    protected JPanel createGraphicPanel() {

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
		
        // Upper grid: row 0 holds the column headings, row 1 the header controls and row 2 the
        // content font controls, with the row labels in column 0.
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(background);

        gbc.insets = new Insets(0,3,3,3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;

        GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
        // The color headings span two columns, one for the swatch and one for its button.
        GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 2, 1);
        GraphicUtil.gblAdd(panel, lblBGColors, gbc, 5, 0, 2, 1);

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

		// Bold variant of the application font, used for the row labels and for measuring their
		// widths below.
		Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
        String rowString = configuration.getApplication().getResourceString("ROWS_LABEL");
        JLabel lblEvenRow = new JLabel(rowString + " " + 
            configuration.getApplication().getResourceString("ODD_ROWS0_LABEL") + ":");
		lblEvenRow.setBackground(background);
		lblEvenRow.setFont(bold);
		JLabel lblOddRow = new JLabel(rowString + " " + 
            configuration.getApplication().getResourceString("EVEN_ROWS0_LABEL") + ":");
		lblOddRow.setBackground(background);
		lblOddRow.setFont(bold);

		// Lower grid for the even and odd row colors, with a 5-pixel bottom inset above its line
		// border.
		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(0,0,5,0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelDown.setLayout(gbl);
		panelDown.setBackground(background);

        // The right inset pads the row label to the width of the wider of the Contents and Header
        // labels plus 3 pixels, all measured in bold: with widths 62, 48 and 50 the inset is 62 +
        // 3 - 50 = 15.
        FontMetrics fm = configuration.getApplication().getGraphics().getFontMetrics(bold);
		int wl = fm.stringWidth(lblContent.getText());
		int wh = fm.stringWidth(lblHeader.getText());
		int wMax = Math.max(wl, wh);
		int w = wMax + 3 - fm.stringWidth(lblEvenRow.getText()); 
        gbc.insets = new Insets(0,3,3,w);

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;

		GraphicUtil.gblAdd(panelDown, lblEvenRow, gbc, 0, 0, 1, 1); 
        // The remaining cells go back to the usual 3-pixel spacing.
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panelDown, lblEven, gbc, 2, 0, 1, 1);  
        GraphicUtil.gblAdd(panelDown, btnColor1, gbc, 3, 0, 1, 1);  
        // Swing gives a component a single parent, so lblFG and btnColor2, already added to row 2
        // of the upper grid, end up only in this row.
        GraphicUtil.gblAdd(panelDown, lblFG, gbc, 4, 0, 1, 1);  
        GraphicUtil.gblAdd(panelDown, btnColor2, gbc, 5, 0, 1, 1);  
		
		GraphicUtil.gblAdd(panelDown, lblOddRow, gbc, 0, 1, 1, 1); 
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panelDown, lblOdd, gbc, 2, 1, 1, 1);  
        GraphicUtil.gblAdd(panelDown, btnColorOdd, gbc, 3, 1, 1, 1);  
        GraphicUtil.gblAdd(panelDown, lblOddFG, gbc, 4, 1, 1, 1);  
        GraphicUtil.gblAdd(panelDown, btnColor5, gbc, 5, 1, 1, 1);  

        // Empty filler in column 7 takes all extra width, keeping the color controls packed to the
        // left.
        gbc.weightx = 1;
        GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 7, 0, 1, 1);  

        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// Draws the application's line image as a 2-pixel border under the lower grid.
		panelDown.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

        // Stacks the upper grid, an empty label and the lower grid from top to bottom.
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel2.setBackground(background);
        panel2.setLayout(new BorderLayout(0,0));
        panel2.add("North", panel); 
        panel2.add("Center", line); 
        panel2.add("South", panelDown); 

        return panel2;
    }

    
    /**
     * Crea pannello dei pulsanti
     * @return pannello 
     */
    public JPanel createButtonPanel() {

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
		buttonPanel.setBackground(background);

        JButton okButton = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString(
            "OK_BTN_LABEL"), background);
        // Button width grows with the application font size, for example size 12 gives 85 pixels,
        // while the height stays at 18.
        okButton.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK saves and closes, Apply only saves, and Cancel closes without writing the
                // working values into the entry.
                confirm();
                close();
            }
        });

        JButton applyButton = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString(
            "APPLY_BTN_LABEL"), background);
        applyButton.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
        applyButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });

        JButton cancelButton = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString(
            "CANCEL_BTN_LABEL"), background);
        cancelButton.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        gbc.insets = new Insets(0,0,0,15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // Weighted empty labels at both ends share the spare width so the three buttons stay
        // centered; the 15-pixel right inset separates OK and Apply from their neighbours.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(buttonPanel, okButton, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, applyButton, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(0,0,0,0);
        GraphicUtil.gblAdd(buttonPanel, cancelButton, gbc, 3, 0, 1, 1);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// Draws the line image as a 2-pixel border along the top of the button row.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

        return buttonPanel;
    }


    /**
     * Crea pannello dei pulsanti
     * @return pannello
     */ 
    protected JPanel createMidleButtonPanel() {

        JButton resetButton = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString(
            "RESET_BTN_LABEL"), background);
        resetButton.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
        resetButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reset goes back to the values the entry had when the panel was built or last
                // reloaded.
                reset();
            }
        });

        JButton resetDefaultButton = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString(
            "DEFAULT_BTN_LABEL"), background);
        resetDefaultButton.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
        resetDefaultButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Default loads the application's default entry for tableGraphicName, colors and
                // fonts alike.
                resetDefault();
            }
        });


        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10,0,10,0));

		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(background);
	
        gbc2.insets = new Insets(0,3,3,3);
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.weightx = 0;

        GraphicUtil.gblAdd(buttonPanel, resetButton, gbc2, 0, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, resetDefaultButton, gbc2, 1, 0, 1, 1);

        return buttonPanel;
    }


    /**
     * Crea pannello principale
     * @return pannello
     */ 
    protected JPanel createMainPanel() {

	    // Both helpers place fields created by initParameter and createPrewievTable, so this must
	    // run after them.
	    JPanel midleButtonPanel = createMidleButtonPanel();

		JPanel graphicPanel = createGraphicPanel();

		JPanel tempPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		tempPanel.setLayout(gbl);
		tempPanel.setBackground(background);

        Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
	    JLabel preview = new JLabel(configuration.getApplication().getResourceString("PREVIEW_LABEL"));
		preview.setFont(bold);

		gbc.insets = new Insets(0,0,3,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(tempPanel, preview, gbc, 0, 0, 1, 1);
        gbc.weightx = 1;
        // Placed in the same cell as the heading with weightx 1, so the heading row takes the full
        // width.
        GraphicUtil.gblAdd(tempPanel, new JLabel(""), gbc, 0, 0, 1, 1);

        JPanel tablePrewPanel = GraphicUtil.createPanelWithInsets(new Insets(2,3,0,3));
		tablePrewPanel.setBackground(background);
        // The table is not inside a scroll pane, so its header has to be added explicitly above
        // it.
        tablePrewPanel.setLayout(new BoxLayout(tablePrewPanel, BoxLayout.Y_AXIS));
        tablePrewPanel.add(tempPanel); 
        tablePrewPanel.add(table.getTableHeader()); 
        tablePrewPanel.add(table); 

        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
		mainPanel.setBackground(background);
        gbc.insets = new Insets(0,0,0,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        GraphicUtil.gblAdd(mainPanel, graphicPanel, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(mainPanel, tablePrewPanel, gbc, 0, 1, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(mainPanel, midleButtonPanel, gbc, 0, 2, 1, 1);
        // Filler row with weighty 1 soaks up extra height, keeping the content at the top.
        gbc.weighty = 1;
        GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 0, 3, 1, 1);

		// The checkbox exists only if a watchlist name was present at build time; a later
		// setWatchListName call does not add it.
		if (watchListName != null) {
     		allWL = new JCheckBox (configuration.getApplication().getResourceString("APPLY_ALL_WL_LABEL"));
    		allWL.setSelected(false);
    		allWL.setBackground(background);
    		allWL.setFont(font);
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.insets = new Insets(0,0,3,0);
            GraphicUtil.gblAdd(mainPanel, allWL, gbc, 0, 4, 1, 1);
		}

		return mainPanel;
    }


    /**
     * Restituisce graphic di default
     * @return dati grafici della tabella
     */ 
    protected TableGraphics getDefaultTableGraphics() {

        // The returned entry supplies both the colors for setColor and the fonts for visualizeFont
        // on the Default path.
        return configuration.getApplication().getDefaultFontsColors().getTableGraphic(tableGraphicName);
    }


    /**
     * Setta il colore selezionato sulla finestra di preview
     * @param color colore variato
     * @param comand comando 
     */ 
    public void setColor(Color color, String comand) {

        // Dispatches on the command text: each of the six color commands updates one working
        // color, the table and that slot's swatch; the two reset commands restore all colors at
        // once. A null command throws NullPointerException.
        if (comand.equals(CONTENT_BG_LABEL)) {
            localBgColor = color;
            // Rows are painted by the renderer from the local fields, so storing localBgColor is
            // what recolors them; the table call sets the table's own background as well.
            table.setBackground(color);
	        lblEven.setBackground(color);
        } else if (comand.equals(ODD_BG_LABEL)) {
			localBgOddColor = color;
            // The odd-row color also becomes the table's own background, replacing whatever the
            // even-row color set.
            table.setBackground(color);
	        lblOdd.setBackground(color);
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
        } else if (comand.equals(RESET_COMAND)) {
			// Reset copies every init color back into the working fields, the table and the
			// swatches.
			localBgColor = initBgColor;
            table.setBackground(initBgColor);
	        lblEven.setBackground(initBgColor);
			localBgOddColor = initBgOddColor;
	        lblOdd.setBackground(initBgOddColor);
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
            // bookBg follows the Book entry: its init value on Reset and the application default
            // on Default.
            bookBg = initBookBg;
        } else if (comand.equals(RESET_DEFAULT_COMAND)) {
            TableGraphics defaultTableGraphics = getDefaultTableGraphics();
			localBgColor = defaultTableGraphics.getCBG();
            table.setBackground(localBgColor);
	        lblEven.setBackground(localBgColor);
			localBgOddColor = defaultTableGraphics.getOddBG();
			// A default entry without an odd-row color falls back to the init odd color, not to
			// the default content color.
			if (localBgOddColor == null) localBgOddColor = initBgOddColor;
	        lblOdd.setBackground(localBgOddColor);

			localFgColor = defaultTableGraphics.getCFG();
            table.setForeground(localFgColor);
	        lblFG.setBackground(localFgColor);
			localOddFgColor = defaultTableGraphics.getOddFG();
			if (localOddFgColor == null) localOddFgColor = initOddFgColor;
	        lblOddFG.setBackground(localOddFgColor);

			localHBgColor = defaultTableGraphics.getHBG();
            table.getTableHeader().setBackground(localHBgColor);
	        lblHBG.setBackground(localHBgColor);
			localHFgColor = defaultTableGraphics.getHFG();
            table.getTableHeader().setForeground(localHFgColor);
	        lblHFG.setBackground(localHFgColor);
            // Same cast requirement as in the constructor, here on the application's default Book
            // entry.
            bookBg = ((BookTableGraphic)configuration.getApplication().getDefaultFontsColors().
                getTableGraphic("Book")).getCBG();
        }        		
    }

    public void visualizeFont(String comand) {
    
        // Any command other than the two resets comes from a font combo and rebuilds both fonts
        // from the current combo selections, with the size cast from Integer.
        if (!comand.equals(RESET_COMAND) && !comand.equals(RESET_DEFAULT_COMAND)) {
            localCFont = new Font((String)fontNameCombo1.getSelectedItem(), STYLE, 
                ((Integer)fontSizeCombo1.getSelectedItem()).intValue());
            localHFont = new Font((String)fontNameCombo2.getSelectedItem(), STYLE, 
            ((Integer)fontSizeCombo2.getSelectedItem()).intValue());
        } else if (comand.equals(RESET_COMAND)) {
        	localCFont = initCFont;
        	localHFont = initHFont;
            fontNameCombo1.setSelectedItem(initCFont.getName());
            fontNameCombo2.setSelectedItem(initHFont.getName());
            fontSizeCombo1.setSelectedItem(new Integer(initCFont.getSize()));
            fontSizeCombo2.setSelectedItem(new Integer(initHFont.getSize()));
            // Assigned again after the combo updates because selecting items can make the combos'
            // font listeners rebuild both fonts from partly updated selections in between.
            localCFont = initCFont;
            localHFont = initHFont;

        } else if (comand.equals(RESET_DEFAULT_COMAND)) {
            TableGraphics defaultTableGraphics = getDefaultTableGraphics();

            String CFontName = defaultTableGraphics.getCFont().getName();
            String HFontName = defaultTableGraphics.getHFont().getName();
            fontNameCombo1.setSelectedItem(CFontName);
            fontNameCombo2.setSelectedItem(HFontName);
            fontSizeCombo1.setSelectedItem(new Integer(defaultTableGraphics.getCFont().getSize()));
            fontSizeCombo2.setSelectedItem(new Integer(defaultTableGraphics.getHFont().getSize()));
            // Assigned after the combos for the same reason, so the stored default fonts, style
            // included, are what remain.
            localCFont = defaultTableGraphics.getCFont();
            localHFont = defaultTableGraphics.getHFont();
        }
        // The table font is set here, but the renderer also applies localCFont to every cell it
        // paints.
        table.setFont(localCFont);
        table.getTableHeader().setFont(localHFont);
    }

    /**
     * Re-reads the init values from a new entry with the same odd-color fallback as the
     * constructor, then reset pushes them into the preview, swatches and combos; initBookBg is
     * left as it was.
     */
    protected void reload(TableGraphics tg) {

        tableGraphics = tg;
        windowName = windowName;

        initBgColor = tg.getCBG();
        initBgOddColor = tg.getOddBG();
        if (initBgOddColor == null) initBgOddColor = initBgColor;
        initFgColor = tg.getCFG();
        initOddFgColor = tg.getOddFG();
        if (initOddFgColor == null) initOddFgColor = initFgColor;
        initHBgColor = tg.getHBG();
        initHFgColor = tg.getHFG();
        initCFont = tg.getCFont();
        initHFont = tg.getHFont();
        localBgColor = initBgColor;
        localBgOddColor = initBgOddColor;
        localFgColor = initFgColor;
        localOddFgColor = initOddFgColor;
        localHBgColor = initHBgColor;
        localHFgColor = initHFgColor;
        localCFont = initCFont;
        localHFont = initHFont;
        reset();
    }

    protected void reset() {

        // Colors first, then fonts, each restored from the init values.
        setColor(null, RESET_COMAND);
        visualizeFont(RESET_COMAND);
    }


    protected void resetDefault() {

        // Colors first, then fonts, each taken from the application's default entry.
        setColor(null, RESET_DEFAULT_COMAND);
        visualizeFont(RESET_DEFAULT_COMAND);
    }

    protected void setDeafaultLayout() {

        setColor(null, SET_DEFAULT_LAYOUT);
    }


    /**
     * Conferma 
     */ 
    protected void confirm() {

         //imposto i dati grafici ottenuti nella table graphics
		tableGraphics.setCBG(localBgColor);
		tableGraphics.setOddBG(localBgOddColor);
		tableGraphics.setCFG(localFgColor);
		tableGraphics.setOddFG(localOddFgColor);
		tableGraphics.setHBG(localHBgColor);
		tableGraphics.setHFG(localHFgColor);
		tableGraphics.setCFont(localCFont);
		tableGraphics.setHFont(localHFont);

		// With a watchlist, the edited entry goes to every watchlist when the checkbox is ticked,
		// otherwise only to the named watchlist.
		if (watchListName != null) {
			if(allWL.isSelected())
				configuration.getApplication().getWatchlistsCompositions().setAllWLTableGraphics(tableGraphics);
			else
				configuration.getApplication().getWatchlistsCompositions().setWLTableGraphics(watchListName, tableGraphics);
		}

		// reloadGraphic receives null as watchlist name both when no watchlist was given and when
		// all watchlists were chosen.
		if (watchListName == null)
            configuration.reloadGraphic(windowName, watchListName);
		else
            configuration.reloadGraphic(windowName, allWL.isSelected()?null:watchListName);
    }


    /**
     * Procedura di chiusura
     */ 
    protected void close() {

        // Closing is delegated to the configuration window; nothing is saved here.
        configuration.close();
    }



    /**
     * Opens the chooser preset to the working color for the command, starting from white when the
     * command matches no color slot.
     */
    public void detachColorChooser(String comand) {

        Color color;

        if (comand.equals(CONTENT_BG_LABEL)) color = localBgColor;
        else if (comand.equals(ODD_BG_LABEL)) color = localBgOddColor;
        else if (comand.equals(CONTENT_FG_LABEL)) color = localFgColor;
        else if (comand.equals(ODD_FG_LABEL)) color = localOddFgColor;
        else if (comand.equals(HEADER_BG_LABEL)) color = localHBgColor;
        else if (comand.equals(HEADER_FG_LABEL)) color = localHFgColor;
        else color = Color.white;
        showColorChooser(comand, color);
    }

    protected void showColorChooser(String comand, Color color) {

        final String comandName = comand;
        final JColorChooser tcc = new JColorChooser();
        tcc.setBackground(background);
        tcc.setFont(font);
        tcc.setColor(color);
        tcc.setPreviewPanel(null);
        // Every selection change goes straight to setColor, so the working value, swatch and
        // preview follow the chooser live.
        tcc.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Color newColor = tcc.getColor();
                setColor(newColor, comandName);
            }
        });
        tcc.setBorder(BorderFactory.createTitledBorder(comandName));
        // An empty JPanel as preview panel leaves the chooser without a visible preview area.
        tcc.setPreviewPanel(new JPanel());
        // Both OK and Cancel only hide the chooser and repaint the table; the working color
        // remains whatever the change listener last stored.
        ActionListener okListner = new ActionListener() {
            public void actionPerformed(ActionEvent a) {
                tcc.setVisible(false);
                table.repaint();
            }
        };
        ActionListener cancelListner = new ActionListener() {
            public void actionPerformed(ActionEvent a) {
                tcc.setVisible(false);
                table.repaint();
            }
        };
        AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
        // Drops the third of the chooser's panels, which requires getChooserPanels to return at
        // least three or the index throws.
        tcc.removeChooserPanel(objs[2]);

        // Modal dialog owned by the application's external frame, so show blocks until the user
        // closes it.
        JDialog dialog = JColorChooser.createDialog(configuration.getApplication().getExternalFrame(), comandName, 
            true, tcc, okListner, cancelListner);
        dialog.setBackground(background);
        dialog.setFont(font);

        dialog.show();
    }

    protected void initParameter() {

       
    	Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
		lblHeader = new JLabel(configuration.getApplication().getResourceString("HEADER_LABEL") + ":");
        lblHeader.setBackground(background);
		lblHeader.setFont(bold);
		lblContent = new JLabel(configuration.getApplication().getResourceString("CONTENTS_LABEL") + ":");
        lblContent.setBackground(background);
		lblContent.setFont(bold);

        // Swatches are opaque because a JLabel paints no background otherwise; each starts with
        // its working color and setColor recolors it later.
        lblEven = new JLabel(" BG ");
        lblEven.setOpaque(true);
        lblEven.setBackground(localBgColor);
        lblEven.setBorder(BorderFactory.createLineBorder(Color.black));
        lblEven.setMinimumSize(new Dimension(3,3));
		lblEven.setFont(font);
    
        lblFG = new JLabel(" FG ");
        lblFG.setOpaque(true);
        lblFG.setBackground(localFgColor);
        lblFG.setMinimumSize(new Dimension(3,3));
        lblFG.setBorder(BorderFactory.createLineBorder(Color.black));
		lblFG.setFont(font);
    
        lblOddFG = new JLabel(" FG ");
        lblOddFG.setOpaque(true);
        lblOddFG.setBackground(localOddFgColor);
        lblOddFG.setMinimumSize(new Dimension(3,3));
        lblOddFG.setBorder(BorderFactory.createLineBorder(Color.black));
		lblOddFG.setFont(font);
    
        lblHBG = new JLabel(" BG ");
        lblHBG.setOpaque(true);
        lblHBG.setBackground(localHBgColor);
        lblHBG.setBorder(BorderFactory.createLineBorder(Color.black));
		lblHBG.setFont(font);
        lblHBG.setMinimumSize(new Dimension(3,3));
    
        lblHFG = new JLabel(" FG ");
        lblHFG.setOpaque(true);
        lblHFG.setBackground(localHFgColor);
        lblHFG.setBorder(BorderFactory.createLineBorder(Color.black));
		lblHFG.setFont(font);
        lblHFG.setMinimumSize(new Dimension(3,3));
    
        lblOdd = new JLabel(" BG ");
        lblOdd.setOpaque(true);
        lblOdd.setBackground(localBgOddColor);
        lblOdd.setMinimumSize(new Dimension(3,3));
        lblOdd.setBorder(BorderFactory.createLineBorder(Color.black));
		lblOdd.setFont(font);
    
        // Lists every installed font family; the selection is set before the listener is attached,
        // so building the combo never calls visualizeFont before table and the other combos exist.
        fontNameCombo1 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), background);
        fontNameCombo1.setSelectedItem(localCFont.getName());
        fontNameCombo1.addActionListener(new ActionFontListener(CONTENT_NAME));
		fontNameCombo1.setFont(font);
        fontNameCombo1.setPreferredSize(new Dimension(fontNameCombo1.getPreferredSize().width, 17));
		fontNameCombo1.setMaximumSize(new Dimension(139,15));

        fontNameCombo2 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), background);
        fontNameCombo2.setSelectedItem(localHFont.getName());
        fontNameCombo2.addActionListener(new ActionFontListener(HEADER_NAME));
		fontNameCombo2.setFont(font);
        fontNameCombo2.setPreferredSize(new Dimension(fontNameCombo2.getPreferredSize().width, 17));
		fontNameCombo2.setMaximumSize(new Dimension(139,15));
   
        // Both size combos share the fontSizes array and preselect the current size the same way,
        // before their listeners are attached.
        fontSizeCombo1 = new RoundComboBox(fontSizes, background);
        fontSizeCombo1.setSelectedItem(new Integer(localCFont.getSize()));
        fontSizeCombo1.addActionListener(new ActionFontListener(CONTENT_SIZE));
		fontSizeCombo1.setFont(font);
        // Widened by 3 pixels beyond the preferred width, with the same 17-pixel height as the
        // name combos.
        fontSizeCombo1.setPreferredSize(new Dimension(fontSizeCombo1.getPreferredSize().width+3, 17));
    
        fontSizeCombo2 = new RoundComboBox(fontSizes, background);
        fontSizeCombo2.setSelectedItem(new Integer(localHFont.getSize()));
        fontSizeCombo2.addActionListener(new ActionFontListener(HEADER_SIZE));
		fontSizeCombo2.setFont(font);
        fontSizeCombo2.setPreferredSize(new Dimension(fontSizeCombo2.getPreferredSize().width+3, 17));

        // All six color buttons share one icon and differ only in the command their listener
        // carries.
        ImageIcon image = configuration.getApplication().getImage("colori");
        btnColor1 = new JButton(image);
        btnColor1.setMargin(new Insets(0,0,0,0));
        btnColor1.setBorder(BorderFactory.createEmptyBorder());
        btnColor1.addActionListener(new ActionColorListener(CONTENT_BG_LABEL));
        btnColor1.setBackground(background);
      
        btnColor2 = new JButton(image);
        btnColor2.setMargin(new Insets(0,0,0,0));
        btnColor2.setBorder(BorderFactory.createEmptyBorder());
        btnColor2.addActionListener(new ActionColorListener(CONTENT_FG_LABEL));
        btnColor2.setBackground(background);

        btnColor3 = new JButton(image);
        btnColor3.setMargin(new Insets(0,0,0,0));
        btnColor3.setBorder(BorderFactory.createEmptyBorder());
        btnColor3.addActionListener(new ActionColorListener(HEADER_BG_LABEL));
        btnColor3.setBackground(background);

        btnColor4 = new JButton(image);
        btnColor4.setMargin(new Insets(0,0,0,0));
        btnColor4.setBorder(BorderFactory.createEmptyBorder());
        btnColor4.addActionListener(new ActionColorListener(HEADER_FG_LABEL));
        btnColor4.setBackground(background);

        btnColorOdd = new JButton(image);
        btnColorOdd.setMargin(new Insets(0,0,0,0));
        btnColorOdd.setBorder(BorderFactory.createEmptyBorder());
        btnColorOdd.addActionListener(new ActionColorListener(ODD_BG_LABEL));
        btnColorOdd.setBackground(background);

        btnColor5 = new JButton(image);
        btnColor5.setMargin(new Insets(0,0,0,0));
        btnColor5.setBorder(BorderFactory.createEmptyBorder());
        btnColor5.addActionListener(new ActionColorListener(ODD_FG_LABEL));
        btnColor5.setBackground(background);

    }


    /**
     * Crea la tabella di preview
     */
    protected void createPrewievTable() {


        // Fixed sample rows used only for the preview.
        String [][] data = { { "FIA.MI", "2", "10.5", "11:30", "23000"},  
                             { "TIT.MI", "5", "10.5", "11:30", "23000"},   
                             { "OLIV.MI", "1", "10.5", "11:30", "23000"},  
                             { "GASI.MI", "3", "10.5", "11:30", "23000"} };

		Object[] names = { configuration.getApplication().getResourceString("RIC_LABEL"), 
                           configuration.getApplication().getResourceString("QTA_LABEL"), 
                           configuration.getApplication().getResourceString("PZO_LABEL"), 
                           configuration.getApplication().getResourceString("TIME_LABEL"), 
                           configuration.getApplication().getResourceString("VOLUME_LABEL") };

        // Read-only model: cells are not editable and setValueAt ignores any value.
        TableModel tableModel = new AbstractTableModel() {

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

            public void setValueAt(Object value, int row, int col) {}

        };

        table = new JTable(tableModel);

        // Starts from the init values; later changes come through setColor and visualizeFont.
        table.setBackground(initBgColor);
        table.setForeground(initFgColor);
        table.setFont(initCFont);
        table.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, background));
        table.getTableHeader().setBackground(initHBgColor);
        table.getTableHeader().setForeground(initHFgColor);
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));

        // Grid lines use a darker shade of the panel background.
        table.setGridColor(GraphicUtil.getDarkColor(background, 90));
        table.setBorder(BorderFactory.createLineBorder(Color.white));

		// One renderer shared by all five columns; it reads the local fields on every call, so a
		// repaint shows the current working choice.
		DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(localCFont);
				// Indexes start at 0, so rows 1 and 3 (the second and fourth) get the odd colors
				// and rows 0 and 2 the normal ones; selection and focus are ignored, so selected
				// rows keep these colors.
				if ((row % 2) == 1) {
                    setBackground(localBgOddColor);
                    setForeground(localOddFgColor);
				} else {
                    setBackground(localBgColor);
                    setForeground(localFgColor);
				}
				if (column == 0)
					setAlignmentX((float)0.0);
                // The cast needs String cell values, which the sample data supplies.
                setText((String)value);
				return this;
            }
        };

        table.getColumnModel().getColumn(0).setCellRenderer(render);
        table.getColumnModel().getColumn(1).setCellRenderer(render);
        table.getColumnModel().getColumn(2).setCellRenderer(render);
        table.getColumnModel().getColumn(3).setCellRenderer(render);
        table.getColumnModel().getColumn(4).setCellRenderer(render);

    }

    /**
     * One instance per color button, holding the command that tells detachColorChooser which color
     * slot to edit.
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
     * One instance per font combo; visualizeFont treats all four commands alike and rebuilds both
     * fonts from the combos.
     */
    public class ActionFontListener implements ActionListener {

        String comand;

        public ActionFontListener(String comandName) {
            comand = comandName;
        }

        public void actionPerformed(ActionEvent e) {

            visualizeFont(comand);
        }
    }
	
	public String getWatchListName(){
		return this.watchListName;
	}
	
	/**
	 * Changes only the field; the checkbox is built once in createMainPanel, while confirm reads
	 * it whenever this name is non-null.
	 */
	public void  setWatchListName(String watchListName){
		 this.watchListName=watchListName;
	}
}

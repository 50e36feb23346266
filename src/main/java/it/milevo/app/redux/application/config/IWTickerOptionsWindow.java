/*
 * Shows an internal window for choosing the font family, font size, foreground color and
 * background color of three ticker lines: two price lines and a news line, at indexes 0, 1 and 2
 * of the IWTickerInfo array from the application. The constructor snapshots each line's settings
 * into the init fields and copies them into local working fields. The combos, color buttons and
 * chooser dialog change only the local fields and the preview labels prev1–prev3, through
 * visualizeFont and setColor. Reset restores the init snapshot, Default restores the values from
 * loadDefaultIWTickerInfos, and Apply or OK copies the local fields into the IWTickerInfo objects
 * and calls writeIwTickerInfo. createMainPanel runs before createMiddlePanel builds the preview
 * labels, so its listeners must not fire until those labels exist.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps three parallel sets of fields with suffixes 1, 2 and 3, one set per ticker line, and every
 * method handles the three lines one after another, without loops.
 */
@SuppressWarnings("serial")
public class IWTickerOptionsWindow extends InternalWindow {

    // properties
    protected IWTickerInfo[] iWTInfo;

    protected RoundComboBox fontNameCombo1;
    /**
     * Size combos hold the Integer values of fontSizes, and visualizeFont casts their selection to
     * Integer.
     */
    protected RoundComboBox fontSizeCombo1;
    protected RoundComboBox fontNameCombo2;
    protected RoundComboBox fontSizeCombo2;
    protected RoundComboBox fontNameCombo3;
    protected RoundComboBox fontSizeCombo3;
    /**
     * Color swatch labels: each shows its current color as background, with text in the color that
     * checkColor picks for it.
     */
    protected JLabel lblCBG1, lblCFG1;
    protected JLabel lblCBG2, lblCFG2;
    protected JLabel lblCBG3, lblCFG3;
    /**
     * Preview labels for the two price lines and the news line; they exist only after
     * createPreviewPanel has run.
     */
    protected JLabel prev1, prev2, prev3;
    /**
     * Icon buttons that open the color chooser for the background (B) or foreground (F) color of
     * one line.
     */
    protected JButton btnColorB1, btnColorB2, btnColorB3, btnColorF1, btnColorF2, btnColorF3;

    /**
     * Working values edited while the window is open; confirm copies them into iWTInfo.
     */
    protected Color localBgColor1, localFgColor1, localBgColor2, localFgColor2, localBgColor3, localFgColor3;
    protected Font localCFont1, localCFont2, localCFont3;

    /**
     * Read from iWTInfo in the constructor and never reassigned afterwards, so Reset goes back to
     * the state at opening, even after Apply.
     */
    protected Color initBgColor1, initFgColor1, initBgColor2, initFgColor2, initBgColor3, initFgColor3;
    protected Font initCFont1, initCFont2, initCFont3;

    /**
     * Sample texts shown in the preview labels; both price lines use stringaTitoli.
     */
    protected String stringaTitoli, stringaNews;

    /**
     * Command keys that make setColor and visualizeFont take their reset branches instead of
     * changing a single color or font.
     */
    protected final String RESET_COMAND = "Reset";
    protected final String RESET_DEFAULT_COMAND = "ResetDefault";
    /**
     * These six strings are command keys matched with equals in setColor and detachColorChooser.
     * They also become the title of the color chooser border and dialog, so changing the text
     * changes both.
     */
    protected final String CONTENT_BG_LABEL1 = "Background Contenuti prima riga prezzi";
    protected final String CONTENT_BG_LABEL2 = "Background Contenuti seconda riga prezzi";
    protected final String CONTENT_BG_LABEL3 = "Background Contenuti news";
    protected final String CONTENT_FG_LABEL1 = "Foreground Contenuti prima riga prezzi";
    protected final String CONTENT_FG_LABEL2 = "Foreground Contenuti seconda riga prezzi";
    protected final String CONTENT_FG_LABEL3 = "Foreground Contenuti news";
    /**
     * Size and name keys are passed to ActionFontListener, but visualizeFont only tests them
     * against the reset keys, so any of them rebuilds all three fonts.
     */
    protected final String CONTENT_SIZE1 = "Font Size prima riga prezzi";
    protected final String CONTENT_SIZE2 = "Font Size seconda riga prezzi";
    protected final String CONTENT_SIZE3 = "Font Size news";
    protected final String CONTENT_NAME1 = "Font Name prima riga prezzi";
    protected final String CONTENT_NAME2 = "Font Name seconda riga prezzi";
    protected final String CONTENT_NAME3 = "Font Name news";

    /**
     * Bold variant of the application default font, used for the headings and row labels.
     */
    protected Font bold;
    protected Font df;

    /**
     * bg is the window background. bg1 is a separate field for the framed panels and combos, which
     * the constructor sets to the same color. fg is the text color of the headings.
     */
    protected Color bg;
    protected Color bg1;
    protected Color fg;

    /**
     * Every font built from the combos uses this plain style, so a bold or italic style from a
     * saved font is lost once any combo changes.
     */
    protected final int STYLE = Font.PLAIN;

    /**
     * Closes this window; OK and Cancel both use it.
     */
    protected ActionTemplate closeAction;

    /**
     * Selectable sizes 8 to 26; a saved size outside this range has no matching entry in the size
     * combos.
     */
    protected Integer[] fontSizes = {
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
     * Builds the whole window: reads the current settings, builds the north panel with
     * createMainPanel, then the preview with createMiddlePanel and the buttons, and packs it.
     * iWTInfo must hold at least three elements, because indexes 0 to 2 are read without checks.
     */
    public IWTickerOptionsWindow(Application application) {
        // The title joins two resource strings with " - "; the identifier "IWTickerOptions" and
        // the boolean flags are passed unchanged to InternalWindow.
        super(application, "IWTickerOptions", "", application.getResourceString("IWTICKER_LABEL") + " - " +
                application.getResourceString("FONT_AND_COLOR_LABEL"), true, true, true, true);
        iWTInfo = application.getIWTickerInfo();
        bg = application.getConfBackgroundColor();
        bg1 = bg;
        fg = application.getConfForegroundColor();

        df = application.getDefaultFont();
        // Same family and size as the default font, in bold style; a 12 point default gives a 12
        // point bold font.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);

        // Snapshot of each line's colors and font. The local fields start with the same references
        // and are later replaced rather than changed in place, so the snapshot stays intact.
        initBgColor1 = iWTInfo[0].getCBG();
        initBgColor2 = iWTInfo[1].getCBG();
        initBgColor3 = iWTInfo[2].getCBG();
        initFgColor1 = iWTInfo[0].getCFG();
        initFgColor2 = iWTInfo[1].getCFG();
        initFgColor3 = iWTInfo[2].getCFG();

        initCFont1 = iWTInfo[0].getCFont();
        initCFont2 = iWTInfo[1].getCFont();
        initCFont3 = iWTInfo[2].getCFont();

        localBgColor1 = initBgColor1;
        localBgColor2 = initBgColor2;
        localBgColor3 = initBgColor3;
        localFgColor1 = initFgColor1;
        localFgColor2 = initFgColor2;
        localFgColor3 = initFgColor3;

        localCFont1 = initCFont1;
        localCFont2 = initCFont2;
        localCFont3 = initCFont3;

        // Font and background color settings
        String fontSize = application.getResourceString("FONTS_LABEL") + "&" + application.getResourceString("SETUP_COLORS_LABEL");

        // Heading that joins the fonts label and the colors label with an ampersand.
        JLabel lblFont_Size = new JLabel(fontSize);
        lblFont_Size.setBackground(bg1);
        lblFont_Size.setForeground(fg);
        lblFont_Size.setFont(bold);

        JPanel northPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        northPanel.setBackground(bg);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        northPanel.setLayout(gbl);

        // One pixel gap below the heading; fill BOTH with weightx 1 stretches both the heading and
        // the main panel across the width.
        gbc.insets = new Insets(0, 0, 1, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(northPanel, lblFont_Size, gbc, 0, 0, 1, 1);
        // createMainPanel is called here, before createMiddlePanel, so the combos and swatches
        // exist before the preview labels do.
        GraphicUtil.gblAdd(northPanel, createMainPanel(), gbc, 0, 1, 1, 1);

        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(bg);
        mainPanel.setLayout(new BorderLayout(0, 0));

        mainPanel.add(BorderLayout.NORTH, northPanel);
        mainPanel.add(BorderLayout.CENTER, createMiddlePanel());
        mainPanel.add(BorderLayout.SOUTH, createButtonPanel());

        setLayout(new BorderLayout(0, 0));
        add(BorderLayout.CENTER, mainPanel);

        // Places the window in the palette layer of the layered pane, above components in the
        // default layer.
        setLayer(JLayeredPane.PALETTE_LAYER);

        // Sizes the window to the preferred sizes of its content.
        pack();
    }

    /**
     * Ok - Apply - Cancel buttons
     * @return jpanel
     */
    public JPanel createButtonPanel() {
        // Empty labels with weightx 1 at columns 0 and 4 centre the three buttons, which
        // themselves get weightx 0.
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(bg);

        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        // Width grows with the application font size: for size 12 the button is 85 by 18 pixels.
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // confirm runs before closing so the settings are stored first; Cancel skips
                // confirm, so the local values are not written.
                confirm();
                closeAction.actionPerformed(e);
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Apply stores the settings but keeps the window open, so further edits, Reset and
                // Default remain possible.
                confirm();
            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeAction.actionPerformed(e);
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        // 15 pixel gap to the right of OK and Apply; it is set to 0 for Cancel, so the right
        // filler starts at its edge.
        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        return buttonPanel;
    }

    /**
     * Middle Panel contains the preview panel and the button reset setting and the reset default setting
     * @return JPanel
     */
    protected JPanel createMiddlePanel() {
        // Stacks the Preview heading above a framed panel that holds the preview labels and the
        // reset buttons.
        JPanel middlePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        middlePanel.setBackground(bg);
        middlePanel.setLayout(new BorderLayout(0, 0));

        JPanel prevTitPanel = new JPanel();
        prevTitPanel.setBackground(bg);

        JLabel prevTit = new JLabel(application.getResourceString("PREVIEW_LABEL"));
        prevTit.setFont(bold);
        prevTit.setBackground(bg);
        prevTit.setForeground(fg);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        prevTitPanel.setLayout(gbl);

        // The heading has weightx 0 and the empty label to its right has weightx 1, so the heading
        // stays at the left.
        gbc.insets = new Insets(3, 0, 1, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(prevTitPanel, prevTit, gbc, 0, 0, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(prevTitPanel, new JLabel(""), gbc, 1, 0, 1, 1);

        JPanel previewPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        previewPanel.setBackground(bg1);
        // Double line border drawn from the two configured line colors, the same frame
        // createMainPanel uses.
        previewPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        previewPanel.setLayout(gbl);
        gbc.insets = new Insets(0, 3, 3, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;

        // preview
        GraphicUtil.gblAdd(previewPanel, createPreviewPanel(), gbc, 0, 0, 1, 1);

        // reset buttons
        gbc.insets = new Insets(0, 0, 3, 0);
        // Row 2 is used although row 1 is empty; GridBagLayout gives an empty row no height, so
        // the buttons sit directly under the preview.
        GraphicUtil.gblAdd(previewPanel, createMidleButtonPanel(), gbc, 0, 2, 1, 1);

        middlePanel.add(BorderLayout.NORTH, prevTitPanel);
        middlePanel.add(BorderLayout.CENTER, previewPanel);

        return middlePanel;
    }

    /**
     * Preview panel
     * @return JPanel
     */
    protected JPanel createPreviewPanel() {
        // Three rows of equal height, one JLabel per ticker line, each painted with that line's
        // working colors and font.
        JPanel previewPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        previewPanel.setBackground(bg1);

        // Fixed sample text; preview updates change only colors and fonts, never this text.
        stringaTitoli = "  ENI.MI 24,08 -0,12  -  FIA.MI 12,84 0,35  -  ENEI.MI 7,19 0,08  -  STM.MI 13,81 -0,21  -  SPI.MI 16,66 0,28  -";
        stringaNews = "  10.43(DJ) MARKET TALK: Stm, Studi e Inv. Mob. valuta scorporo memorie flash  -  10.35 (AS)+++BCE: UE;";

        prev1 = new JLabel(stringaTitoli);
        prev1.setFont(localCFont1);
        // A JLabel paints its background only when opaque; without this the chosen background
        // color would not show.
        prev1.setOpaque(true);
        prev1.setBackground(localBgColor1);
        prev1.setForeground(localFgColor1);
        prev1.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE));

        prev2 = new JLabel(stringaTitoli);
        prev2.setFont(localCFont2);
        prev2.setOpaque(true);
        prev2.setBackground(localBgColor2);
        prev2.setForeground(localFgColor2);
        // The middle row draws only its left and right edges, because the rows above and below
        // supply the lines between them.
        prev2.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.WHITE));

        prev3 = new JLabel(stringaNews);
        prev3.setFont(localCFont3);
        prev3.setOpaque(true);
        prev3.setBackground(localBgColor3);
        prev3.setForeground(localFgColor3);
        prev3.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE));

        // GridLayout(3, 0) means three rows, with the column count taken from the number of
        // components, here one.
        previewPanel.setLayout(new GridLayout(3, 0));
        previewPanel.add(prev1);
        previewPanel.add(prev2);
        previewPanel.add(prev3);

        return previewPanel;
    }

    /**
     * Reset and reset default buttons panel
     * @return JPanel
     */
    protected JPanel createMidleButtonPanel() {
        // Both buttons use bg1 to match the framed preview panel they sit in.
        JButton btnReset = GraphicUtil.createGradientTextButton(df, application.getResourceString("RESET_BTN_LABEL"), bg1);
        btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores the values read when the window opened.
                reset();
            }
        });

        JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, application.getResourceString("DEFAULT_BTN_LABEL"), bg1);
        btnResetDefault.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnResetDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores the application defaults from loadDefaultIWTickerInfos.
                resetDefault();
            }
        });

        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));

        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        buttonPanel.setLayout(gbl2);
        buttonPanel.setBackground(bg1);

        gbc2.insets = new Insets(0, 3, 3, 3);
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.weightx = 0.0;
        GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);

        return buttonPanel;
    }

    /**
     * main panel - contains the font combos and the color chooser buttons for each ticker line
     * @return JPanel
     */
    public JPanel createMainPanel() {
        // Builds a grid with a header row and one row per ticker line: column 0 holds the line
        // name, 1 the font family, 2 the size, 3 the foreground swatch and button, 4 the
        // background swatch and button, and 5 an empty filler.
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        panel.setBackground(bg1);
        panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

        JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
        lblFontName.setBackground(bg);
        lblFontName.setForeground(fg);
        lblFontName.setFont(bold);

        JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
        lblFontSize.setBackground(bg);
        lblFontSize.setForeground(fg);
        lblFontSize.setFont(bold);

        JLabel lblBGColors = new JLabel(application.getResourceString("BACKGROUND_LABEL"));
        lblBGColors.setBackground(bg);
        lblBGColors.setForeground(fg);
        lblBGColors.setFont(bold);

        JLabel lblFGColors = new JLabel(application.getResourceString("FOREGROUND_LABEL"));
        lblFGColors.setBackground(bg);
        lblFGColors.setForeground(fg);
        lblFGColors.setFont(bold);

        // font combo 1
        fontNameCombo1 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);
        // The selection is set before the listener is added, so this first choice cannot reach
        // visualizeFont, which would otherwise use prev1–prev3 before createMiddlePanel has
        // created them.
        fontNameCombo1.setSelectedItem(localCFont1.getName());
        fontNameCombo1.addActionListener(new ActionFontListener(CONTENT_NAME1));
        fontNameCombo1.setFont(df);
        // Keeps the computed width but fixes the height at 17 pixels.
        fontNameCombo1.setPreferredSize(new Dimension(fontNameCombo1.getPreferredSize().width, 17));

        // size combo 1
        fontSizeCombo1 = new RoundComboBox(fontSizes, bg1);
        // Integer.equals compares values, so new Integer(12) matches the list entry 12.
        fontSizeCombo1.setSelectedItem(new Integer(localCFont1.getSize()));
        // Attached after the initial selection, for the same reason as the name combo listener.
        fontSizeCombo1.addActionListener(new ActionFontListener(CONTENT_SIZE1));
        fontSizeCombo1.setFont(df);
        // Size combos get three extra pixels of width.
        fontSizeCombo1.setPreferredSize(new Dimension(fontSizeCombo1.getPreferredSize().width + 3, 17));

        // font combo 2
        fontNameCombo2 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);
        fontNameCombo2.setSelectedItem(localCFont2.getName());
        fontNameCombo2.addActionListener(new ActionFontListener(CONTENT_NAME2));
        fontNameCombo2.setFont(df);
        fontNameCombo2.setPreferredSize(new Dimension(fontNameCombo2.getPreferredSize().width, 17));

        // size combo 2

        fontSizeCombo2 = new RoundComboBox(fontSizes, bg1);
        fontSizeCombo2.setSelectedItem(new Integer(localCFont2.getSize()));
        fontSizeCombo2.addActionListener(new ActionFontListener(CONTENT_SIZE2));
        fontSizeCombo2.setFont(df);
        fontSizeCombo2.setPreferredSize(new Dimension(fontSizeCombo2.getPreferredSize().width + 3, 17));

        // font combo 3
        fontNameCombo3 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg1);

        fontNameCombo3.setSelectedItem(localCFont3.getName());
        fontNameCombo3.addActionListener(new ActionFontListener(CONTENT_NAME3));
        fontNameCombo3.setFont(df);
        fontNameCombo3.setPreferredSize(new Dimension(fontNameCombo3.getPreferredSize().width, 17));

        // size combo 3
        fontSizeCombo3 = new RoundComboBox(fontSizes, bg1);
        fontSizeCombo3.setSelectedItem(new Integer(localCFont3.getSize()));
        fontSizeCombo3.addActionListener(new ActionFontListener(CONTENT_SIZE3));
        fontSizeCombo3.setFont(df);
        fontSizeCombo3.setPreferredSize(new Dimension(fontSizeCombo3.getPreferredSize().width + 3, 17));

        // color button for specific label
        ImageIcon image = application.getImage("coloriOff");

        // firts line
        btnColorB1 = new JButton(image);
        // No margin and an empty border leave only the icon visible; all six buttons share the
        // same icon object.
        btnColorB1.setMargin(new Insets(0, 0, 0, 0));
        btnColorB1.setBorder(BorderFactory.createEmptyBorder());
        btnColorB1.setBackground(bg);
        // The listener carries the command key, so the chooser it opens knows which color it
        // edits.
        btnColorB1.addActionListener(new ActionColorListener(CONTENT_BG_LABEL1));

        btnColorF1 = new JButton(image);
        btnColorF1.setMargin(new Insets(0, 0, 0, 0));
        btnColorF1.setBorder(BorderFactory.createEmptyBorder());
        btnColorF1.setBackground(bg);
        btnColorF1.addActionListener(new ActionColorListener(CONTENT_FG_LABEL1));

        // Second line
        btnColorB2 = new JButton(image);
        btnColorB2.setMargin(new Insets(0, 0, 0, 0));
        btnColorB2.setBorder(BorderFactory.createEmptyBorder());
        btnColorB2.setBackground(bg);
        btnColorB2.addActionListener(new ActionColorListener(CONTENT_BG_LABEL2));

        btnColorF2 = new JButton(image);
        btnColorF2.setMargin(new Insets(0, 0, 0, 0));
        btnColorF2.setBorder(BorderFactory.createEmptyBorder());
        btnColorF2.setBackground(bg);
        btnColorF2.addActionListener(new ActionColorListener(CONTENT_FG_LABEL2));

        // News line
        btnColorB3 = new JButton(image);
        btnColorB3.setMargin(new Insets(0, 0, 0, 0));
        btnColorB3.setBorder(BorderFactory.createEmptyBorder());
        btnColorB3.setBackground(bg);
        btnColorB3.addActionListener(new ActionColorListener(CONTENT_BG_LABEL3));

        btnColorF3 = new JButton(image);
        btnColorF3.setMargin(new Insets(0, 0, 0, 0));
        btnColorF3.setBorder(BorderFactory.createEmptyBorder());
        btnColorF3.setBackground(bg);
        btnColorF3.addActionListener(new ActionColorListener(CONTENT_FG_LABEL3));

        JLabel lbl1 = new JLabel(application.getResourceString("PRIMA_LINEA_LABEL"));
        lbl1.setFont(bold);
        lbl1.setBackground(bg);
        lbl1.setForeground(fg);

        JLabel lbl2 = new JLabel(application.getResourceString("SECOND_LINEA_LABEL"));
        lbl2.setFont(bold);
        lbl2.setBackground(bg);
        lbl2.setForeground(fg);

        // Unlike the other two row labels, this text is fixed and not read from the resources.
        JLabel lbl3 = new JLabel("News:");
        lbl3.setBackground(bg);
        lbl3.setForeground(fg);
        lbl3.setFont(bold);

        // labels for the color button
        lblCBG1 = new JLabel(" BG ");
        // Opaque so that the swatch shows its color as background; the RoundBigLabelUI set next
        // takes bg as its argument.
        lblCBG1.setOpaque(true);
        lblCBG1.setBackground(localBgColor1);
        RoundBigLabelUI uiLblCBG1 = new RoundBigLabelUI(bg);
        lblCBG1.setUI(uiLblCBG1);
        // checkColor picks black or white text so that the label text stays readable on the swatch
        // color.
        lblCBG1.setForeground(checkColor(localBgColor1));
        lblCBG1.setFont(df);
        // Both size and preferred size are 30 by 25; the layout works from the preferred size.
        lblCBG1.setSize(new Dimension(30, 25));
        lblCBG1.setPreferredSize(new Dimension(30, 25));

        lblCFG1 = new JLabel(" FG ");
        lblCFG1.setOpaque(true);
        lblCFG1.setBackground(localFgColor1);
        RoundBigLabelUI uiLblCFG1 = new RoundBigLabelUI(bg);
        lblCFG1.setUI(uiLblCFG1);
        lblCFG1.setForeground(checkColor(localFgColor1));
        lblCFG1.setFont(df);
        lblCFG1.setSize(new Dimension(30, 25));
        lblCFG1.setPreferredSize(new Dimension(30, 25));

        lblCBG2 = new JLabel(" BG ");
        lblCBG2.setOpaque(true);
        lblCBG2.setBackground(localBgColor2);
        RoundBigLabelUI uiLblCBG2 = new RoundBigLabelUI(bg);
        lblCBG2.setUI(uiLblCBG2);
        lblCBG2.setForeground(checkColor(localBgColor2));
        lblCBG2.setFont(df);
        lblCBG2.setSize(new Dimension(30, 25));
        lblCBG2.setPreferredSize(new Dimension(30, 25));

        lblCFG2 = new JLabel(" FG ");
        lblCFG2.setOpaque(true);
        lblCFG2.setBackground(localFgColor2);
        RoundBigLabelUI uiLblCFG2 = new RoundBigLabelUI(bg);
        lblCFG2.setUI(uiLblCFG2);
        lblCFG2.setForeground(checkColor(localFgColor2));
        lblCFG2.setFont(df);
        lblCFG2.setSize(new Dimension(30, 25));
        lblCFG2.setPreferredSize(new Dimension(30, 25));

        lblCBG3 = new JLabel(" BG ");
        lblCBG3.setOpaque(true);
        lblCBG3.setBackground(localBgColor3);
        RoundBigLabelUI uiLblCBG3 = new RoundBigLabelUI(bg);
        lblCBG3.setUI(uiLblCBG3);
        lblCBG3.setForeground(checkColor(localBgColor3));
        lblCBG3.setFont(df);
        lblCBG3.setSize(new Dimension(30, 25));
        lblCBG3.setPreferredSize(new Dimension(30, 25));

        lblCFG3 = new JLabel(" FG ");
        lblCFG3.setOpaque(true);
        lblCFG3.setBackground(localFgColor3);
        RoundBigLabelUI uiLblCFG3 = new RoundBigLabelUI(bg);
        lblCFG3.setUI(uiLblCFG3);
        lblCFG3.setForeground(checkColor(localFgColor3));
        lblCFG3.setFont(df);
        lblCFG3.setSize(new Dimension(30, 25));
        lblCFG3.setPreferredSize(new Dimension(30, 25));

        // Each swatch sits with its button in a small panel, so the pair fills one cell of the
        // main grid.
        JPanel pB1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pB1.setBackground(bg);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        pB1.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pB1, lblCBG1, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pB1, btnColorB1, gbc, 1, 0, 1, 1);

        JPanel pF1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pF1.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pF1.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pF1, lblCFG1, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pF1, btnColorF1, gbc, 1, 0, 1, 1);

        JPanel pB2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pB2.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pB2.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pB2, lblCBG2, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pB2, btnColorB2, gbc, 1, 0, 1, 1);

        JPanel pF2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pF2.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pF2.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pF2, lblCFG2, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pF2, btnColorF2, gbc, 1, 0, 1, 1);

        JPanel pB3 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pB3.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pB3.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pB3, lblCBG3, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pB3, btnColorB3, gbc, 1, 0, 1, 1);

        JPanel pF3 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pF3.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pF3.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pF3, lblCFG3, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pF3, btnColorF3, gbc, 1, 0, 1, 1);

        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        gbc.insets = new Insets(0, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        // The header row starts at column 1, leaving column 0 empty above the line names; the
        // foreground header is at column 3 to match the pF panels, and the background header at 4
        // to match pB.
        GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 1, 1);
        GraphicUtil.gblAdd(panel, lblBGColors, gbc, 4, 0, 1, 1);
        // Anchor WEST applies only from here on, so the header labels stay centred in their cells
        // while rows 1–3 align left.
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(panel, lbl1, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(panel, fontNameCombo1, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(panel, fontSizeCombo1, gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(panel, pF1, gbc, 3, 1, 1, 1);
        GraphicUtil.gblAdd(panel, pB1, gbc, 4, 1, 1, 1);
        gbc.weightx = 1.0;
        // Filler with weightx 1 takes the spare width, so the controls stay packed at the left.
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 1, 1, 1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel, lbl2, gbc, 0, 2, 1, 1);
        GraphicUtil.gblAdd(panel, fontNameCombo2, gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(panel, fontSizeCombo2, gbc, 2, 2, 1, 1);
        GraphicUtil.gblAdd(panel, pF2, gbc, 3, 2, 1, 1);
        GraphicUtil.gblAdd(panel, pB2, gbc, 4, 2, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 2, 1, 1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel, lbl3, gbc, 0, 3, 1, 1);
        GraphicUtil.gblAdd(panel, fontNameCombo3, gbc, 1, 3, 1, 1);
        GraphicUtil.gblAdd(panel, fontSizeCombo3, gbc, 2, 3, 1, 1);
        GraphicUtil.gblAdd(panel, pF3, gbc, 3, 3, 1, 1);
        GraphicUtil.gblAdd(panel, pB3, gbc, 4, 3, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 3, 1, 1);

        return panel;
    }

    /**
     * Method to edit the preview panel
     * @param color the new color, unused for the reset commands
     * @param comand which color to change, or a reset command
     */
    public void setColor(Color color, String comand) {
        // Each single-color key updates three places together: the local field that confirm reads,
        // the matching preview label, and the swatch with its checkColor text. The reset branches
        // ignore the color argument, which reset and resetDefault pass as null. A key that matches
        // no branch changes nothing.
        if (comand.equals(CONTENT_BG_LABEL1)) {
            localBgColor1 = color;
            prev1.setBackground(color);
            lblCBG1.setBackground(color);
            lblCBG1.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_BG_LABEL2)) {
            localBgColor2 = color;
            prev2.setBackground(color);
            lblCBG2.setBackground(color);
            lblCBG2.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_BG_LABEL3)) {
            localBgColor3 = color;
            prev3.setBackground(color);
            lblCBG3.setBackground(color);
            lblCBG3.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_FG_LABEL1)) {
            localFgColor1 = color;
            // Foreground keys change the text color of the preview label but the background of the
            // swatch, so the swatch shows the chosen color itself.
            prev1.setForeground(color);
            lblCFG1.setBackground(color);
            lblCFG1.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_FG_LABEL2)) {
            localFgColor2 = color;
            prev2.setForeground(color);
            lblCFG2.setBackground(color);
            lblCFG2.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_FG_LABEL3)) {
            localFgColor3 = color;
            prev3.setForeground(color);
            lblCFG3.setBackground(color);
            lblCFG3.setForeground(checkColor(color));
        } else if (comand.equals(RESET_COMAND)) {
            localBgColor1 = initBgColor1;
            prev1.setBackground(initBgColor1);
            lblCBG1.setBackground(initBgColor1);
            lblCBG1.setForeground(checkColor(initBgColor1));

            localBgColor2 = initBgColor2;
            prev2.setBackground(initBgColor2);
            lblCBG2.setBackground(initBgColor2);
            lblCBG2.setForeground(checkColor(initBgColor2));

            localBgColor3 = initBgColor3;
            prev3.setBackground(initBgColor3);
            lblCBG3.setBackground(initBgColor3);
            lblCBG3.setForeground(checkColor(initBgColor3));

            localFgColor1 = initFgColor1;
            prev1.setForeground(initFgColor1);
            lblCFG1.setBackground(initFgColor1);
            lblCFG1.setForeground(checkColor(initFgColor1));

            localFgColor2 = initFgColor2;
            prev2.setForeground(initFgColor2);
            lblCFG2.setBackground(initFgColor2);
            lblCFG2.setForeground(checkColor(initFgColor2));

            localFgColor3 = initFgColor3;
            prev3.setForeground(initFgColor3);
            lblCFG3.setBackground(initFgColor3);
            lblCFG3.setForeground(checkColor(initFgColor3));
        } else if (comand.equals(RESET_DEFAULT_COMAND)) {
            // Loads the defaults on every call; visualizeFont loads them a second time for the
            // same Default click.
            IWTickerInfo[] defaultIWTInfo = application.loadDefaultIWTickerInfos();

            localBgColor1 = defaultIWTInfo[0].getCBG();
            prev1.setBackground(localBgColor1);
            lblCBG1.setBackground(localBgColor1);
            lblCBG1.setForeground(checkColor(localBgColor1));

            localBgColor2 = defaultIWTInfo[1].getCBG();
            prev2.setBackground(localBgColor2);
            lblCBG2.setBackground(localBgColor2);
            lblCBG2.setForeground(checkColor(localBgColor2));

            localBgColor3 = defaultIWTInfo[2].getCBG();
            prev3.setBackground(localBgColor3);
            lblCBG3.setBackground(localBgColor3);
            lblCBG3.setForeground(checkColor(localBgColor3));

            localFgColor1 = defaultIWTInfo[0].getCFG();
            prev1.setForeground(localFgColor1);
            lblCFG1.setBackground(localFgColor1);
            lblCFG1.setForeground(checkColor(localFgColor1));

            localFgColor2 = defaultIWTInfo[1].getCFG();
            prev2.setForeground(localFgColor2);
            lblCFG2.setBackground(localFgColor2);
            lblCFG2.setForeground(checkColor(localFgColor2));

            localFgColor3 = defaultIWTInfo[2].getCFG();
            prev3.setForeground(localFgColor3);
            lblCFG3.setBackground(localFgColor3);
            lblCFG3.setForeground(checkColor(localFgColor3));
        }
    }

    /**
     * updates the preview fonts from the combos, or resets fonts and combos
     */
    public void visualizeFont(String comand) {
        // Both reset keys first set the local fonts and move the combos to match. Every name and
        // size key takes the else branch, which rebuilds all three fonts from the combos. Either
        // way, the preview labels get the resulting fonts at the end.
        if (comand.equals(RESET_COMAND) || comand.equals(RESET_DEFAULT_COMAND)) {
            if (comand.equals(RESET_COMAND)) {
                localCFont1 = initCFont1;
                fontNameCombo1.setSelectedItem(initCFont1.getName());
                // The size is wrapped in an Integer to match the Integer items of fontSizes.
                fontSizeCombo1.setSelectedItem(new Integer(initCFont1.getSize()));

                localCFont2 = initCFont2;
                fontNameCombo2.setSelectedItem(initCFont2.getName());
                fontSizeCombo2.setSelectedItem(new Integer(initCFont2.getSize()));

                localCFont3 = initCFont3;
                fontNameCombo3.setSelectedItem(initCFont3.getName());
                fontSizeCombo3.setSelectedItem(new Integer(initCFont3.getSize()));
            } else if (comand.equals(RESET_DEFAULT_COMAND)) {
                IWTickerInfo[] defaultIWTInfo = application.loadDefaultIWTickerInfos();

                localCFont1 = defaultIWTInfo[0].getCFont();
                fontNameCombo1.setSelectedItem(defaultIWTInfo[0].getCFont().getName());
                fontSizeCombo1.setSelectedItem(new Integer(defaultIWTInfo[0].getCFont().getSize()));

                localCFont2 = defaultIWTInfo[1].getCFont();
                fontNameCombo2.setSelectedItem(defaultIWTInfo[1].getCFont().getName());
                fontSizeCombo2.setSelectedItem(new Integer(defaultIWTInfo[1].getCFont().getSize()));

                localCFont3 = defaultIWTInfo[2].getCFont();
                fontNameCombo3.setSelectedItem(defaultIWTInfo[2].getCFont().getName());
                fontSizeCombo3.setSelectedItem(new Integer(defaultIWTInfo[2].getCFont().getSize()));
            }
        } else {
            localCFont1 = new Font((String) fontNameCombo1.getSelectedItem(), STYLE,
                    ((Integer) fontSizeCombo1.getSelectedItem()).intValue());
            localCFont2 = new Font((String) fontNameCombo2.getSelectedItem(), STYLE,
                    ((Integer) fontSizeCombo2.getSelectedItem()).intValue());
            localCFont3 = new Font((String) fontNameCombo3.getSelectedItem(), STYLE,
                    ((Integer) fontSizeCombo3.getSelectedItem()).intValue());
        }

        // Applies the fonts to the preview only; iWTInfo changes only in confirm.
        prev1.setFont(localCFont1);
        prev2.setFont(localCFont2);
        prev3.setFont(localCFont3);
    }

    /**
     * method confirm for the settings
     */
    protected void confirm() {
        iWTInfo[0].setCBG(localBgColor1);
        iWTInfo[1].setCBG(localBgColor2);
        iWTInfo[2].setCBG(localBgColor3);
        iWTInfo[0].setCFG(localFgColor1);
        iWTInfo[1].setCFG(localFgColor2);
        iWTInfo[2].setCFG(localFgColor3);
        iWTInfo[0].setCFont(localCFont1);
        iWTInfo[1].setCFont(localCFont2);
        iWTInfo[2].setCFont(localCFont3);

        application.writeIwTickerInfo();
    }

    /**
     * Colors and fonts are reset separately; the reset branch of setColor ignores the null color.
     */
    protected void reset() {
        setColor(null, RESET_COMAND);
        visualizeFont(RESET_COMAND);
    }

    /**
     * Same order as reset, using the application defaults instead of the snapshot.
     */
    protected void resetDefault() {
        setColor(null, RESET_DEFAULT_COMAND);
        visualizeFont(RESET_DEFAULT_COMAND);
    }

    /**
     * listener class that opens the color chooser
     */
    public class ActionColorListener implements ActionListener {
        /**
         * Command key fixed at construction, one of the six CONTENT_BG and CONTENT_FG labels.
         */
        String comand;

        public ActionColorListener(String comandName) {
            comand = comandName;
        }

        public void actionPerformed(ActionEvent e) {
            // Opens a modal chooser; the call returns only after the dialog closes.
            detachColorChooser(comand);
        }
    }

    /**
     * listener class for update the preview panel
     */

    public class ActionFontListener implements ActionListener {
        /**
         * Key passed to visualizeFont; any key other than a reset key rebuilds all three fonts.
         */
        String comand;

        public ActionFontListener(String comandName) {
            comand = comandName;
        }

        public void actionPerformed(ActionEvent e) {
            visualizeFont(comand);
        }
    }

    /**
     * detach the color chooser
     */

    public void detachColorChooser(String comand) {
        // Starts the chooser from the current working color of the line that the key names; an
        // unknown key starts it from white.
        Color color;
        if (comand.equals(CONTENT_BG_LABEL1)) {
            color = localBgColor1;
        } else if (comand.equals(CONTENT_BG_LABEL2)) {
            color = localBgColor2;
        } else if (comand.equals(CONTENT_BG_LABEL3)) {
            color = localBgColor3;
        } else if (comand.equals(CONTENT_FG_LABEL1)) {
            color = localFgColor1;
        } else if (comand.equals(CONTENT_FG_LABEL2)) {
            color = localFgColor2;
        } else if (comand.equals(CONTENT_FG_LABEL3)) {
            color = localFgColor3;
        } else {
            color = Color.white;
        }
        showColorChooser(comand, color);

    }

    /**
     * Each selection change goes straight to setColor, so the preview and swatch follow the
     * chooser while it is open. The OK and Cancel listeners only hide the chooser, so whatever
     * color was last selected stays in the working fields until Reset or Default.
     */
    protected void showColorChooser(String comand, Color color) {
        final String comandName = comand;
        // Declared final so the anonymous listeners below can read it.
        final JColorChooser tcc = new JColorChooser();
        tcc.setColor(color);
        // The later setPreviewPanel(new JPanel()) leaves an empty panel in the preview area.
        tcc.setPreviewPanel(null);

        tcc.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Color newColor = tcc.getColor();
                setColor(newColor, comandName);
            }
        });

        // The command key becomes the border title, for example Background Contenuti news.
        tcc.setBorder(BorderFactory.createTitledBorder(comandName));
        tcc.setPreviewPanel(new JPanel());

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

        // Removes the third of the chooser's panels; objs[2] must exist, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
        tcc.removeChooserPanel(objs[2]);

        // Modal dialog owned by the application's external frame and titled with the command key;
        // setVisible blocks until it closes.
        JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(), comandName, true, tcc, okListner, cancelListner);
        dialog.setVisible(true);
    }

    /**
     * returns a text color readable on the given color: white on dark colors, black otherwise
     */
    public Color checkColor(Color color) {
        // Returns black when any of red, green or blue is above 150, otherwise white: (200, 30,
        // 30) gives black, while (150, 150, 150) gives white because the test is strict. A null
        // color gives black.
        if (color != null) {
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();

            if ((r > 150) || (g > 150) || (b > 150)) {
                return Color.black;
            }
            return Color.white;
        }
        return Color.black;
    }

    /**
     * Lists the parameter types of the only constructor, which takes a single Application.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{
                Application.class
        };
    }

    /**
     * Keeps no highlighting state, so there is nothing to change.
     */
    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        // NOOP
    }

    @Override
    public String getHelpName() {
        // No help entry for this window.
        return null;
    }

    /**
     * The window's colors and fonts are set once in the constructor and are not rebuilt here.
     */
    @Override
    public void reloadGraphics() {
    }

    /**
     * Nothing is done on close, so working values that were never confirmed are not written.
     */
    @Override
    public void onClose() {
        //noop
    }


}

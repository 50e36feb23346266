/*
 * Builds an internal options window for the vertical matrix book view, where the user picks the
 * content font, the background, foreground, bid and ask colours, several display flags and a row
 * count, and applies them to the application's shared BookVerticalInfo and its BookTableGraphic.
 * The constructor snapshots the current settings into the init* fields, copies them into the
 * local* working fields, and builds the panels from those working values. Colour buttons open a
 * modal JColorChooser whose change listener feeds setColor, and the font combo boxes feed
 * visualizeFont; both update only the working fields and the preview labels. Reset and Default
 * rewrite the working fields and controls, either from the snapshot or from the application's
 * default table graphic. Nothing reaches the shared objects until confirm accepts a row count from
 * 20 to 60, writes everything and asks the application to reload the VerticalMatrix graphic.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panels are built from the local* fields and the command strings, so the constructor must set
 * all of them before it calls createMainPanel, which it does.
 */
public class VerticalMatrixOptionsWindow extends InternalWindow {

    /**
     * The same instance held by bookInfo; confirm changes it in place and then hands it back to
     * bookInfo.
     */
    protected BookTableGraphic tableGraphicsBook;

    /**
     * Lists every font family the local graphics environment reports; its selection, together with
     * fontSizeCombo, defines localCFont.
     */
    protected RoundComboBox fontNameCombo;

    /**
     * Offers only the sizes in fontSizes, 8 through 26.
     */
    protected RoundComboBox fontSizeCombo;

    /**
     * confirm reads the selected state of these boxes directly; the matching local* flags are
     * written only in the constructor and in the reset branches of setColor.
     */
    protected JCheckBox checkColoraCol, checkUltimoPz, checkMaxMin, checkIntestazione, checkViewContract, checkViewHeavyQuantity, checkViewStockPf, checkViewOrderEntryBar, checkMktManagedStopOn;

    /**
     * Free text for the row count; confirm parses it and accepts only values from 20 to 60
     * inclusive.
     */
    protected RoundTextField numRigheText;

    protected Font bold, df;

    /**
     * bg and bg1 both come from the application's configured background colour; bg1 colours the
     * bordered inner panels and combo boxes, bg the rest, and fg the label text.
     */
    protected Color bg, bg1, fg;
    // Labels
    protected JLabel lblContent, lblBid, lblAsk, lblBG, lblFG;

    /**
     * Icon buttons, each opening the colour chooser for one of the four colour commands.
     */
    protected JButton btnColorBidB, btnColorAskB, btnColorB, btnColorF;

    /**
     * Preview swatches painted in the working colour, with their text colour chosen by checkColor
     * for contrast.
     */
    protected JLabel lblBGBid, lblBGAsk, lblCBG, lblCFG;

    /**
     * Working colours and font edited by the chooser, the combos and the reset paths; confirm
     * writes them out.
     */
    protected Color localBgColor, localFgColor, localBgColorAsk, localBgColorBid;

    protected Font localCFont;

    /**
     * The values given here are overwritten in the constructor by the snapshot.
     */
    protected boolean localColoraCFlag = false, localUltPzFlag = false, localMaxMinFlag = false, localIntestFlag = false, localViewContract = true, localViewHeavyQuantity = true, localViewStockPF = true, localViewOrderEntryBar = true, localMktManagedStopOn = false;

    protected int localRowNum;

    /**
     * Snapshot taken once in the constructor and never refreshed, so Reset returns to the values
     * the window opened with, even after Apply has written newer ones.
     */
    protected Color initBgColor, initFgColor, initBgColorAsk, initBgColorBid;

    protected Font initCFont;

    protected boolean initColoraCFlag = false, initUltPzFlag = false, initMaxMinFlag = false, initIntestFlag = false, initViewContract = true, initViewHeavyQuantity = true, initViewStockPf = true, initViewOrderEntryBar = true;

    protected boolean initMktManagedStopOn = false;

    protected int initRowNum;

    /**
     * Command strings are routed through detachColorChooser, setColor and visualizeFont and
     * compared with equals; the colour commands also become the chooser's dialog title and border
     * title.
     */
    protected final String BID_BG = "Background Bid";

    protected final String ASK_BG = "Background Ask";

    /**
     * CONTENT_SIZE and CONTENT_NAME are assigned in the constructor; visualizeFont does not tell
     * them apart, because every command other than the two reset commands rebuilds the font from
     * both combos.
     */
    protected String CONTENT_BG = "Background", CONTENT_FG = "Foreground", CONTENT_SIZE, CONTENT_NAME;

    protected final String RESET_COMAND = "Reset";

    protected final String RESET_DEFAULT_COMAND = "ResetDefault";

    /**
     * Style for every font that visualizeFont builds, so a bold or italic style on the current
     * font is replaced by plain once either combo fires.
     */
    protected final int STYLE = Font.PLAIN;

    protected BookVerticalInfo bookInfo;

    /**
     * Nineteen sizes, 8 to 26; a current font size outside that range has no matching entry when
     * fontSizeCombo is preselected.
     */
    protected Integer[] fontSizes = { new Integer(8), new Integer(9), new Integer(10), new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16),
            new Integer(17), new Integer(18), new Integer(19), new Integer(20), new Integer(21), new Integer(22), new Integer(23), new Integer(24), new Integer(25), new Integer(26) };

    /**
     * Closes this window; OK uses it after a successful confirm, and Cancel uses it directly.
     */
    protected ActionTemplate closeAction;

    /**
     * Constructor
     * @param application application
     */
    public VerticalMatrixOptionsWindow(Application application) {
        // The title joins the matrix label and the font-and-colour label from the resource strings
        // with a spaced hyphen.
        super(application, "VerticalMatrixOptions", "", application.getResourceString("matrixLabel") + " - "
                + application.getResourceString("FONT_AND_COLOR_LABEL"), true, true, true, true);
        // bookInfo and tableGraphicsBook must be fetched first, because the snapshot below reads
        // from both.
        this.bookInfo = application.getBookVerticalInfo();
        tableGraphicsBook = this.bookInfo.getBookTableGraphic();
        // Inizializzo GLOBALI
        initBgColor = tableGraphicsBook.getCBG();
        initFgColor = tableGraphicsBook.getCFG();
        initBgColorAsk = tableGraphicsBook.getAskBG();
        initBgColorBid = tableGraphicsBook.getBidBG();
        initCFont = tableGraphicsBook.getCFont();
        // The column colour, last price and max/min flags live on the table graphic, while the
        // header flag, row count and view flags below come from bookInfo.
        initColoraCFlag = tableGraphicsBook.getVerticalColomnColor();
        initUltPzFlag = tableGraphicsBook.getVLastPrice();
        initMaxMinFlag = tableGraphicsBook.getVMaxMin();
        initIntestFlag = bookInfo.getShowBookHeader();
        initRowNum = bookInfo.getRowNum();
        initViewContract = bookInfo.getShowContract();
        initViewHeavyQuantity = bookInfo.getShowHeavyQuantity();
        initViewStockPf = bookInfo.getShowStockPF();
        initViewOrderEntryBar = bookInfo.getShowOeBar();
        initMktManagedStopOn = bookInfo.getMktStopOn();
        // Imposto iniziali LOCALI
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
        localMktManagedStopOn = initMktManagedStopOn;
        localRowNum = initRowNum;
        // These two commands must be assigned before createMainPanel registers the font listeners
        // with them.
        CONTENT_SIZE = "Content Font Size";
        CONTENT_NAME = "Content Font Name";
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        // The panels below are coloured from these values, so they must be read before
        // createMainPanel and createButtonPanel run.
        bg = application.getConfBackgroundColor();
        bg1 = bg;
        fg = application.getConfForegroundColor();
        df = application.getDefaultFont();
        // Bold variant of the default font, with the same family and size, used for section
        // labels.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        // Small placeholder size; pack at the end replaces it with the layout's preferred size.
        setSize(new Dimension(20, 20));
        setLayout(new BorderLayout(0, 0));
        JPanel emptyPanel = GraphicUtil.createPanelWithInsets();
        emptyPanel.setBackground(bg);
        // The form goes north and the buttons south, with an empty filler panel in the centre
        // taking any extra height.
        add(BorderLayout.NORTH, createMainPanel());
        add(BorderLayout.CENTER, emptyPanel);
        add(BorderLayout.SOUTH, createButtonPanel());
        // Puts the window in the palette layer, above default-layer frames in the layered pane.
        setLayer(JLayeredPane.PALETTE_LAYER);
        pack();
    }

    /**
     * Create button panel
     * @return button panel
     */
    public JPanel createButtonPanel() {
        // OK, Apply and Cancel share one row, centred by weighted empty labels on both sides.
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(bg);
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        // Width grows with the application's font size, for example 73 + 12 = 85 pixels at size
        // 12, while the height stays 18.
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The window closes only when confirm accepted the row count; when it was
                // rejected, confirm shows the warning and the window stays open.
                if (confirm())
                    closeAction.actionPerformed(e);
            }
        });
        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Apply writes the settings and keeps the window open whether or not the row count
                // was accepted.
                confirm();
            }
        });
        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancel never calls confirm, so no working value reaches the shared objects.
                closeAction.actionPerformed(e);
            }
        });
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        // A fifteen-pixel right gap follows OK and Apply; it is reset to zero before Cancel so no
        // gap trails the last button.
        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // A filler with weightx 1 here and another at column 4 split the spare width equally,
        // which centres the three buttons.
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
     * Create main panel
     * @return main panel
     */
    public JPanel createMainPanel() {
        // Bordered grid with the font headers in row 0, the font combos in row 1, the content
        // background and foreground in row 2, bid in row 3 and ask in row 4.
        JPanel colorPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        colorPanel.setBackground(bg1);
        colorPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
        fontNameCombo = new RoundComboBox(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),bg1);
        // The selection is made before the listener is attached, so this preset does not call
        // visualizeFont.
        fontNameCombo.setSelectedItem(localCFont.getName());
        fontNameCombo.addActionListener(new ActionFontListener(CONTENT_NAME));
        fontNameCombo.setFont(df);
        fontNameCombo.setPreferredSize(new Dimension(fontNameCombo.getPreferredSize().width, 17));
        fontSizeCombo = new RoundComboBox(fontSizes,bg1);
        // Integer.equals compares values, so a fresh Integer still matches the list entry of the
        // same size.
        fontSizeCombo.setSelectedItem(new Integer(localCFont.getSize()));
        fontSizeCombo.addActionListener(new ActionFontListener(CONTENT_SIZE));
        fontSizeCombo.setFont(df);
        fontSizeCombo.setPreferredSize(new Dimension(fontSizeCombo.getPreferredSize().width + 3, 17));
        // One icon image is shared by all four colour buttons.
        ImageIcon image = application.getImage("coloriOff");
        btnColorB = new JButton(image);
        btnColorB.setMargin(new Insets(0, 0, 0, 0));
        btnColorB.setBorder(BorderFactory.createEmptyBorder());
        btnColorB.setBackground(bg);
        // Each colour button carries its own command string, which decides which working colour
        // the chooser edits.
        btnColorB.addActionListener(new ActionColorListener(CONTENT_BG));
        btnColorF = new JButton(image);
        btnColorF.setMargin(new Insets(0, 0, 0, 0));
        btnColorF.setBorder(BorderFactory.createEmptyBorder());
        btnColorF.setBackground(bg);
        btnColorF.addActionListener(new ActionColorListener(CONTENT_FG));
        btnColorBidB = new JButton(image);
        btnColorBidB.setMargin(new Insets(0, 0, 0, 0));
        btnColorBidB.setBorder(BorderFactory.createEmptyBorder());
        btnColorBidB.setBackground(bg);
        btnColorBidB.addActionListener(new ActionColorListener(BID_BG));
        btnColorAskB = new JButton(image);
        btnColorAskB.setMargin(new Insets(0, 0, 0, 0));
        btnColorAskB.setBorder(BorderFactory.createEmptyBorder());
        btnColorAskB.setBackground(bg);
        btnColorAskB.addActionListener(new ActionColorListener(ASK_BG));
        JLabel lblFont = new JLabel(application.getResourceString("FONTS_LABEL"));
        lblFont.setFont(bold);
        lblFont.setBackground(bg1);
        lblFont.setForeground(fg);
        JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
        lblFontSize.setBackground(bg1);
        lblFontSize.setForeground(fg);
        lblFontSize.setFont(bold);
        lblContent = new JLabel(application.getResourceString("CONTENTS_LABEL") + ":");
        lblContent.setBackground(bg1);
        lblContent.setForeground(fg);
        lblContent.setFont(bold);
        lblBid = new JLabel(application.getResourceString("COLOR_LABEL") + " Bid:");
        lblBid.setFont(bold);
        lblBid.setBackground(bg1);
        lblBid.setForeground(fg);
        lblAsk = new JLabel(application.getResourceString("COLOR_LABEL") + " Ask:");
        lblAsk.setBackground(bg1);
        lblAsk.setFont(bold);
        lblAsk.setForeground(fg);
        lblBG = new JLabel(application.getResourceString("BACKGROUND_LABEL") + ":");
        lblBG.setFont(bold);
        lblBG.setBackground(bg1);
        lblBG.setForeground(fg);
        lblFG = new JLabel(application.getResourceString("FOREGROUND_LABEL") + ":");
        lblFG.setFont(bold);
        lblFG.setBackground(bg1);
        lblFG.setForeground(fg);
        // Swatch label: the opaque background shows the working colour, and checkColor picks a
        // readable text colour for it.
        lblBGBid = new JLabel(" BG ");
        lblBGBid.setOpaque(true);
        lblBGBid.setBackground(localBgColorBid);
        RoundBigLabelUI uiLblBGBid = new RoundBigLabelUI(bg);
        lblBGBid.setUI(uiLblBGBid);
        lblBGBid.setForeground(checkColor(localBgColorBid));
        lblBGBid.setFont(df);
        lblBGBid.setSize(new Dimension(30, 25));
        lblBGBid.setPreferredSize(new Dimension(30, 25));
        lblBGAsk = new JLabel(" BG ");
        lblBGAsk.setOpaque(true);
        lblBGAsk.setBackground(localBgColorAsk);
        RoundBigLabelUI uiLblBGAsk = new RoundBigLabelUI(bg);
        lblBGAsk.setUI(uiLblBGAsk);
        lblBGAsk.setForeground(checkColor(localBgColorAsk));
        lblBGAsk.setSize(new Dimension(30, 25));
        lblBGAsk.setPreferredSize(new Dimension(30, 25));
        lblCBG = new JLabel(" BG ");
        lblCBG.setOpaque(true);
        lblCBG.setBackground(localBgColor);
        RoundBigLabelUI uiLblCBGn = new RoundBigLabelUI(bg);
        lblCBG.setUI(uiLblCBGn);
        lblCBG.setForeground(checkColor(localBgColor));
        lblCBG.setFont(df);
        lblCBG.setSize(new Dimension(30, 25));
        lblCBG.setPreferredSize(new Dimension(30, 25));
        lblCFG = new JLabel(" FG ");
        lblCFG.setOpaque(true);
        lblCFG.setBackground(localFgColor);
        RoundBigLabelUI uiLblCFG = new RoundBigLabelUI(bg);
        lblCFG.setUI(uiLblCFG);
        lblCFG.setForeground(checkColor(localFgColor));
        lblCFG.setFont(df);
        lblCFG.setSize(new Dimension(30, 25));
        lblCFG.setPreferredSize(new Dimension(30, 25));
        // Each swatch gets its own small grid panel with its button, so the pair stays side by
        // side in one cell of colorPanel.
        JPanel pCBG = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pCBG.setBackground(bg);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        pCBG.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pCBG, lblCBG, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pCBG, btnColorB, gbc, 1, 0, 1, 1);
        JPanel pCFG = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pCFG.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pCFG.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pCFG, lblCFG, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pCFG, btnColorF, gbc, 1, 0, 1, 1);
        JPanel pBidBG = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pBidBG.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pBidBG.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pBidBG, lblBGBid, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pBidBG, btnColorBidB, gbc, 1, 0, 1, 1);
        JPanel pAskBG = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 3, 5));
        pAskBG.setBackground(bg);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        pAskBG.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pAskBG, lblBGAsk, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(pAskBG, btnColorAskB, gbc, 1, 0, 1, 1);
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        colorPanel.setLayout(gbl);
        gbc.insets = new Insets(5, 0, 5, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        // Column 0 of row 0 stays empty so that the font and size headers line up over the two
        // combos in row 1.
        GraphicUtil.gblAdd(colorPanel, lblFont, gbc, 1, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 8, 5, 0);
        GraphicUtil.gblAdd(colorPanel, lblFontSize, gbc, 2, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 3, 10, 3);
        GraphicUtil.gblAdd(colorPanel, lblContent, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(colorPanel, fontNameCombo, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(colorPanel, fontSizeCombo, gbc, 2, 1, 1, 1);
        gbc.insets = new Insets(5, 3, 5, 3);
        GraphicUtil.gblAdd(colorPanel, lblBG, gbc, 0, 2, 1, 1);
        GraphicUtil.gblAdd(colorPanel, pCBG, gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(colorPanel, lblFG, gbc, 2, 2, 1, 1);
        GraphicUtil.gblAdd(colorPanel, pCFG, gbc, 3, 2, 1, 1);
        gbc.weightx = 1;
        // A weighted empty label at column 4 takes the spare width and keeps the colour cells
        // packed to the left.
        GraphicUtil.gblAdd(colorPanel, new JLabel(""), gbc, 4, 2, 1, 1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(colorPanel, lblBid, gbc, 0, 3, 1, 1);
        GraphicUtil.gblAdd(colorPanel, pBidBG, gbc, 1, 3, 1, 1);
        GraphicUtil.gblAdd(colorPanel, lblAsk, gbc, 0, 4, 1, 1);
        GraphicUtil.gblAdd(colorPanel, pAskBG, gbc, 1, 4, 1, 1);
        // Check boxes are laid out two per row in a left and a right column, with the
        // market-managed stop box alone on row 4.
        JPanel checkBoxPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 0, 0));
        checkBoxPanel.setBackground(bg);
        checkColoraCol = new JCheckBox(application.getResourceString("COL_QTY_COLOR_LABEL"));
        // Each box starts from its working flag, which equals the snapshot when the window is
        // built.
        checkColoraCol.setSelected(localColoraCFlag);
        checkColoraCol.setFont(df);
        checkColoraCol.setBackground(bg);
        checkColoraCol.setForeground(fg);
        checkUltimoPz = new JCheckBox(application.getResourceString("SHOW_LAST_LABEL"));
        checkUltimoPz.setSelected(localUltPzFlag);
        checkUltimoPz.setFont(df);
        checkUltimoPz.setBackground(bg);
        checkUltimoPz.setForeground(fg);
        checkMaxMin = new JCheckBox(application.getResourceString("SHOW_MAX_MIN_LABEL"));
        checkMaxMin.setSelected(localMaxMinFlag);
        checkMaxMin.setFont(df);
        checkMaxMin.setBackground(bg);
        checkMaxMin.setForeground(fg);
        checkIntestazione = new JCheckBox(application.getResourceString("SHOW_HEADER_LABEL"));
        checkIntestazione.setSelected(localIntestFlag);
        checkIntestazione.setFont(df);
        checkIntestazione.setBackground(bg);
        checkIntestazione.setForeground(fg);
        checkViewContract = new JCheckBox(application.getResourceString("SHOW_CONTRACT_LABEL"));
        checkViewContract.setSelected(localViewContract);
        checkViewContract.setFont(df);
        checkViewContract.setBackground(bg);
        checkViewContract.setForeground(fg);
        checkViewHeavyQuantity = new JCheckBox(application.getResourceString("SHOW_RANGE_BAR_LABEL"));
        checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
        checkViewHeavyQuantity.setFont(df);
        checkViewHeavyQuantity.setBackground(bg);
        checkViewHeavyQuantity.setForeground(fg);
        checkViewStockPf = new JCheckBox(application.getResourceString("SHOW_STOCK_PF_LABEL"));
        checkViewStockPf.setSelected(localViewStockPF);
        checkViewStockPf.setFont(df);
        checkViewStockPf.setBackground(bg);
        checkViewStockPf.setForeground(fg);
        checkViewOrderEntryBar = new JCheckBox(application.getResourceString("SHOW_ORDER_ENTRY_BAR_LABEL"));
        checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
        checkViewOrderEntryBar.setFont(df);
        checkViewOrderEntryBar.setBackground(bg);
        checkViewOrderEntryBar.setForeground(fg);
        checkMktManagedStopOn = new JCheckBox(application.getResourceString("MKT_MANAGED_STOP_VM_ON_LABEL"));
        checkMktManagedStopOn.setSelected(localMktManagedStopOn);
        checkMktManagedStopOn.setFont(df);
        checkMktManagedStopOn.setBackground(bg);
        checkMktManagedStopOn.setForeground(fg);
        checkBoxPanel.setLayout(gbl);
        gbc.insets = new Insets(0, 0, 2, 0);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(checkBoxPanel, checkColoraCol, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkViewContract, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkUltimoPz, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkViewHeavyQuantity, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkMaxMin, gbc, 0, 2, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkIntestazione, gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkViewStockPf, gbc, 0, 3, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkViewOrderEntryBar, gbc, 1, 3, 1, 1);
        GraphicUtil.gblAdd(checkBoxPanel, checkMktManagedStopOn, gbc, 0, 4, 1, 1);
        JPanel empty = new JPanel();
        empty.setBackground(bg);
        // The heading joins the fonts label and the colours setup label with an ampersand.
        String fontSize = application.getResourceString("FONTS_LABEL") + "&" + application.getResourceString("SETUP_COLORS_LABEL");
        JLabel lblFont_Size = new JLabel(fontSize);
        lblFont_Size.setBackground(bg1);
        lblFont_Size.setForeground(fg);
        lblFont_Size.setFont(bold);
        JPanel northPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        northPanel.setBackground(bg);
        northPanel.setLayout(new BorderLayout(0, 0));
        northPanel.add(BorderLayout.CENTER, colorPanel);
        northPanel.add(BorderLayout.NORTH, lblFont_Size);
        // Stacks the heading and colour grid above the check boxes.
        JPanel CCPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        CCPanel.setLayout(new BorderLayout(0, 0));
        CCPanel.setBackground(bg);
        CCPanel.add(BorderLayout.CENTER, empty);
        CCPanel.add(BorderLayout.NORTH, northPanel);
        CCPanel.add(BorderLayout.SOUTH, checkBoxPanel);
        // A second bordered section holds the row count field, two warning lines, and the Reset
        // and Default buttons.
        JPanel textPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        textPanel.setBackground(bg1);
        textPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
        textPanel.setLayout(gbl);
        JLabel numRighe = new JLabel(application.getResourceString("ROWS_NUMBER_LABEL"));
        numRighe.setFont(bold);
        numRighe.setForeground(fg);
        numRigheText = new RoundTextField(5,bg1);
        // Shows the working row count; confirm later parses whatever text the field holds.
        numRigheText.setText(String.valueOf(localRowNum));
        numRigheText.setPreferredSize(new Dimension(numRigheText.getPreferredSize().width, 17));
        JLabel advice1 = new JLabel(application.getResourceString("ROWS_NUMBER1_WARNING"));
        JLabel advice2 = new JLabel("   " + application.getResourceString("ROWS_NUMBER2_WARNING"));
        advice1.setForeground(fg);
        advice2.setForeground(fg);
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 5, 10, 0);
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(textPanel, numRighe, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(textPanel, numRigheText, gbc, 2, 0, 1, 1);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(textPanel, new JLabel(""), gbc, 3, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 2, 0);
        // The warning lines span three columns starting at column 0, to the left of the row
        // label's column.
        GraphicUtil.gblAdd(textPanel, advice1, gbc, 0, 1, 3, 1);
        GraphicUtil.gblAdd(textPanel, advice2, gbc, 0, 2, 3, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 0, 0, 0);
        // The reset buttons sit beneath the warnings across the same three columns.
        GraphicUtil.gblAdd(textPanel, createMidleButtonPanel(), gbc, 0, 3, 3, 1);
        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(bg);
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(BorderLayout.CENTER, empty);
        mainPanel.add(BorderLayout.NORTH, CCPanel);
        mainPanel.add(BorderLayout.SOUTH, textPanel);
        return mainPanel;
    }

    /**
     * Create middle button panel
     * @return middle button panel
     */
    protected JPanel createMidleButtonPanel() {
        // Reset restores the snapshot taken at construction, and Default loads the application's
        // defaults for the VerticalMatrix table graphic; neither writes to the shared objects.
        JButton btnReset = GraphicUtil.createGradientTextButton(df, application.getResourceString("RESET_BTN_LABEL"), bg1);
        btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnReset.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                reset();
            }
        });
        JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, application.getResourceString("DEFAULT_BTN_LABEL"), bg1);
        btnResetDefault.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnResetDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                resetDefault();
            }
        });
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        buttonPanel.setLayout(gbl2);
        buttonPanel.setBackground(bg1);
        gbc2.insets = new Insets(0, 3, 3, 3);
        gbc2.fill = GridBagConstraints.CENTER;
        gbc2.insets = new Insets(0, 30, 3, 30);
        gbc2.weightx = 1;
        // A weighted filler spanning columns 0 and 1 pushes both buttons to the right.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc2, 0, 0, 2, 1);
        gbc2.weightx = 0;
        gbc2.insets = new Insets(0, 10, 3, 0);
        GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 2, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 3, 0, 1, 1);
        return buttonPanel;
    }

    /**
     * Detach color chooser
     * @param comand command
     */
    public void detachColorChooser(final String comand) {
        // Starts the chooser on the working colour for the command; an unrecognised command opens
        // it on white.
        Color color;
        if (comand.equals(CONTENT_BG)) {
            color = localBgColor;
        } else if (comand.equals(CONTENT_FG)) {
            color = localFgColor;
        } else if (comand.equals(ASK_BG)) {
            color = localBgColorAsk;
        } else if (comand.equals(BID_BG)) {
            color = localBgColorBid;
        } else {
            color = Color.white;
        }
        showColorChooser(comand, color);
    }

    /**
     * Show color chooser
     * @param comand command
     * @param color color
     */
    protected void showColorChooser(String comand, Color color) {
        final String comandName = comand;
        // A new chooser is built on each call, and its selection listener applies every colour
        // change at once through setColor, so the swatches and working fields follow the user
        // while the dialog is open.
        final JColorChooser tcc = new JColorChooser();
        tcc.setColor(color);
        tcc.setPreviewPanel(null);
        tcc.getSelectionModel().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Color newColor = tcc.getColor();
                setColor(newColor, comandName);
            }
        });
        // The command string serves as the visible border title and, below, as the dialog title.
        tcc.setBorder(BorderFactory.createTitledBorder(comandName));
        tcc.setPreviewPanel(new JPanel());
        ActionListener okListner = new ActionListener() {

            // OK and Cancel both only hide the chooser; Cancel does not restore the starting
            // colour, because the listener has already applied each change.
            public void actionPerformed(ActionEvent e) {
                tcc.setVisible(false);
            }
        };
        ActionListener cancelListner = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                tcc.setVisible(false);
            }
        };
        // Removes the chooser panel at index 2, so this relies on getChooserPanels returning at
        // least three panels.
        AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
        tcc.removeChooserPanel(objs[2]);
        // The dialog is modal and owned by the application's external frame.
        JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(), comandName,
                true, tcc, okListner, cancelListner);
        // For a modal dialog this call returns only after OK or Cancel hides it.
        dialog.setVisible(true);
    }

    /**
     * Color listener
     */
    public class ActionColorListener implements ActionListener {
        /**
         * Fixed at construction to one of the four colour command strings.
         */
        String comand;

        /**
         * Constructor
         * @param comand command
         */
        public ActionColorListener(String comand) {
            this.comand = comand;
        }

        /**
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            detachColorChooser(comand);
        }
    }

    /**
     * Font listener
     */
    public class ActionFontListener implements ActionListener {
        String comand;

        /**
         * Constructor
         * @param comand command
         */
        public ActionFontListener(String comand) {
            this.comand = comand;
        }

        /**
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Both font combos pass non-reset commands, so a change in either rebuilds localCFont
            // from the pair.
            visualizeFont(comand);
        }
    }

    /**
     * Set color
     * @param color color
     * @param comand command
     */
    public void setColor(Color color, String comand) {
        // Colour branches store the colour and repaint one swatch; the two reset branches ignore
        // the colour argument, which reset and resetDefault pass as null.
        if (comand.equals(CONTENT_BG)) {
            localBgColor = color;
            lblCBG.setBackground(color);
            lblCBG.setForeground(checkColor(color));
        } else if (comand.equals(CONTENT_FG)) {
            localFgColor = color;
            lblCFG.setBackground(color);
            lblCFG.setForeground(checkColor(color));
        } else if (comand.equals(ASK_BG)) {
            localBgColorAsk = color;
            lblBGAsk.setBackground(color);
            lblBGAsk.setForeground(checkColor(color));
        } else if (comand.equals(BID_BG)) {
            localBgColorBid = color;
            lblBGBid.setBackground(color);
            lblBGBid.setForeground(checkColor(color));
        } else if (comand.equals(RESET_COMAND)) {
            // Settaggi iniziali x set fonts and colors
            localBgColor = initBgColor;
            lblCBG.setBackground(initBgColor);
            lblCBG.setForeground(checkColor(initBgColor));
            localFgColor = initFgColor;
            lblCFG.setBackground(initFgColor);
            lblCFG.setForeground(checkColor(initFgColor));
            localBgColorBid = initBgColorBid;
            lblBGBid.setBackground(initBgColorBid);
            lblBGBid.setForeground(checkColor(initBgColorBid));
            localBgColorAsk = initBgColorAsk;
            lblBGAsk.setBackground(initBgColorAsk);
            lblBGAsk.setForeground(checkColor(initBgColorAsk));
            // Reset restores the display flags, the check boxes and the row count as well as the
            // colours.
            localColoraCFlag = initColoraCFlag;
            checkColoraCol.setSelected(localColoraCFlag);
            localUltPzFlag = initUltPzFlag;
            checkUltimoPz.setSelected(localUltPzFlag);
            localMaxMinFlag = initMaxMinFlag;
            checkMaxMin.setSelected(localMaxMinFlag);
            localIntestFlag = initIntestFlag;
            checkIntestazione.setSelected(localIntestFlag);
            localViewContract = initViewContract;
            checkViewContract.setSelected(localViewContract);
            localViewHeavyQuantity = initViewHeavyQuantity;
            checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
            localViewStockPF = initViewStockPf;
            checkViewStockPf.setSelected(localViewStockPF);
            localViewOrderEntryBar = initViewOrderEntryBar;
            localMktManagedStopOn = initMktManagedStopOn;
            checkMktManagedStopOn.setSelected(localMktManagedStopOn);
            checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
            // The row count text returns to the snapshot value and is not checked until confirm.
            localRowNum = initRowNum;
            numRigheText.setText(String.valueOf(localRowNum));
        } else if (comand.equals(RESET_DEFAULT_COMAND)) {
            // Settaggi di DEFALT x set fonts and colors
            BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic) application.getDefaultFontsColors().getTableGraphic("VerticalMatrix");
            localBgColor = defaultTableGraphicsBook.getCBG();
            lblCBG.setBackground(localBgColor);
            lblCBG.setForeground(checkColor(localBgColor));
            localFgColor = defaultTableGraphicsBook.getCFG();
            lblCFG.setBackground(localFgColor);
            lblCFG.setForeground(checkColor(localFgColor));
            localBgColorBid = defaultTableGraphicsBook.getBidBG();
            lblBGBid.setBackground(localBgColorBid);
            lblBGBid.setForeground(checkColor(localBgColorBid));
            localBgColorAsk = defaultTableGraphicsBook.getAskBG();
            lblBGAsk.setBackground(localBgColorAsk);
            lblBGAsk.setForeground(checkColor(localBgColorAsk));
            localColoraCFlag = defaultTableGraphicsBook.getVerticalColomnColor();
            checkColoraCol.setSelected(localColoraCFlag);
            localUltPzFlag = defaultTableGraphicsBook.getVLastPrice();
            checkUltimoPz.setSelected(localUltPzFlag);
            localMaxMinFlag = defaultTableGraphicsBook.getVMaxMin();
            checkMaxMin.setSelected(localMaxMinFlag);
            // The header default is read with isVIntestaz, whereas the snapshot took the header
            // flag from bookInfo.getShowBookHeader.
            localIntestFlag = defaultTableGraphicsBook.isVIntestaz();
            checkIntestazione.setSelected(localIntestFlag);
            // The four view flags get fixed defaults of true rather than values from the default
            // table graphic; this branch leaves localMktManagedStopOn and its box as they are.
            localViewContract = true;
            checkViewContract.setSelected(localViewContract);
            localViewHeavyQuantity = true;
            checkViewHeavyQuantity.setSelected(localViewHeavyQuantity);
            localViewStockPF = true;
            checkViewStockPf.setSelected(localViewStockPF);
            localViewOrderEntryBar = true;
            checkViewOrderEntryBar.setSelected(localViewOrderEntryBar);
            // The default row count of 30 lies inside the accepted range of 20 to 60.
            localRowNum = 30;
            numRigheText.setText(String.valueOf(localRowNum));
        }
    }

    /**
     * Reset
     */
    protected void reset() {
        // Colours, flags and row count come first, then the font combos, which setColor does not
        // touch.
        setColor(null, RESET_COMAND);
        visualizeFont(RESET_COMAND);
    }

    /**
     * Reset default
     */
    protected void resetDefault() {
        setColor(null, RESET_DEFAULT_COMAND);
        visualizeFont(RESET_DEFAULT_COMAND);
    }

    /**
     * Visualize font
     * @param comand command
     */
    public void visualizeFont(String comand) {
        // Reset commands only move the combo selections; localCFont changes only when this method
        // runs with a non-reset command.
        if (comand.equals(RESET_COMAND) || comand.equals(RESET_DEFAULT_COMAND)) {
            if (comand.equals(RESET_COMAND)) {
                // Restores the name and size from the snapshot font; style has no combo, so it is
                // not restored here.
                fontNameCombo.setSelectedItem(initCFont.getName());
                fontSizeCombo.setSelectedItem(new Integer(initCFont.getSize()));
            } else if (comand.equals(RESET_DEFAULT_COMAND)) {
                BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic) application.getDefaultFontsColors().getTableGraphic("VerticalMatrix");
                fontNameCombo.setSelectedItem(defaultTableGraphicsBook.getCFont().getName());
                fontSizeCombo.setSelectedItem(new Integer(defaultTableGraphicsBook.getCFont().getSize()));
            }
        } else {
            // Builds a plain font from both combos whatever the command; for example, Dialog and
            // 12 give Font("Dialog", PLAIN, 12), and the casts require the combos to hold a String
            // and an Integer.
            localCFont = new Font((String) fontNameCombo.getSelectedItem(), STYLE, ((Integer) fontSizeCombo.getSelectedItem()).intValue());
        }
    }

    /**
     * Confirm
     */
    protected boolean confirm() {
        // Returns true only after every setting has been written, which lets OK decide whether to
        // close.
        int rowNum;
        try {
            // Parses with Integer, so text such as 25 passes, while blank text, letters or
            // surrounding spaces throw.
            rowNum = new Integer(numRigheText.getText()).intValue();
        } catch (NumberFormatException e) {
            // Non-numeric input falls outside the allowed range and shows the warning
            rowNum = -1;
        }
        // Bounds are inclusive: 20 and 60 are accepted, while 19 or 61 bring up the warning.
        if (rowNum >= 20 && rowNum <= 60) {
            // Colours, font and the four table flags are written to the shared BookTableGraphic
            // only when the row count is accepted; a rejected row count changes nothing.
            tableGraphicsBook.setCBG(localBgColor);
            tableGraphicsBook.setCFG(localFgColor);
            tableGraphicsBook.setBidBG(localBgColorBid);
            tableGraphicsBook.setAskBG(localBgColorAsk);
            tableGraphicsBook.setCFont(localCFont);
            // The flags come from the check boxes directly, not from the local* fields.
            tableGraphicsBook.setVerticalColomnColor(checkColoraCol.isSelected());
            tableGraphicsBook.setVLastPrice(checkUltimoPz.isSelected());
            tableGraphicsBook.setVMaxMin(checkMaxMin.isSelected());
            tableGraphicsBook.setVIntestaz(checkIntestazione.isSelected());
            // The row count is stored on both the table graphic and bookInfo.
            tableGraphicsBook.setVerticalRowsNum(rowNum);
            bookInfo.setRowNum(rowNum);
            bookInfo.setShowBookHeader(checkIntestazione.isSelected());
            // The single header check box drives the book, contract and stock PF header flags
            // together.
            bookInfo.setShowContractHeader(checkIntestazione.isSelected());
            bookInfo.setShowStockPFHeader(checkIntestazione.isSelected());
            // Parses the same text again; it already parsed above, so this yields the same rowNum.
            bookInfo.setRowNum(new Integer(numRigheText.getText()).intValue());
            bookInfo.setShowContract(checkViewContract.isSelected());
            bookInfo.setShowStockPF(checkViewStockPf.isSelected());
            bookInfo.setShowOeBar(checkViewOrderEntryBar.isSelected());
            bookInfo.setShowHeavyQuantity(checkViewHeavyQuantity.isSelected());
            // Passes back the same instance fetched in the constructor, already updated above.
            bookInfo.setBookTableGraphic(tableGraphicsBook);
            bookInfo.setMktStopOn(checkMktManagedStopOn.isSelected());
            // Stores bookInfo on the application, then asks the application to reload the
            // VerticalMatrix graphic.
            application.setBookVerticalInfo(bookInfo);
            application.reloadGraphic("VerticalMatrix", null);
            return true;
        } else {
            // The warning text gets the bounds 20 and 60 as parameters, matching the check above.
            application.showMessageDialog(application.getResourceStringMultiParameter("TOO_MANY_ROW_WARNING", new Object[] { new Integer(20), new Integer(60) }));
            return false;
        }
    }

    /**
     * Check color
     * @param color color
     * @return color
     */
    public Color checkColor(Color color) {
        // Picks a readable text colour for a swatch: black if any channel is above 150, otherwise
        // white. For example, (200, 40, 40) gets black, while (100, 100, 100) and (150, 150, 150)
        // get white, because the test is strictly greater than 150; null gets black.
        if (color != null) {
            int red = color.getRed();
            int green = color.getGreen();
            int blue = color.getBlue();
            if (red > 150 || green > 150 || blue > 150) {
                return Color.black;
            } else {
                return Color.white;
            }
        } else {
            return Color.black;
        }
    }

    /**
     * @return constructor param classes
     */
    public static Class[] getConstructorParamClasses() {
        // Matches the parameter list of the only constructor, a single Application.
        return new Class[] { Application.class };
    }

    /**
     * @return help name
     */
    public String getHelpName() {
        // Returns null, so no help name is offered.
        return null;
    }

    /**
     * On close
     */
    public void onClose() {}

    /**
     * @see it.milevo.app.redux.application.InternalWindow#setHighlighterEnabled(boolean, boolean)
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    /**
     * Reload graphics
     */
    public void reloadGraphics() {
    }
}

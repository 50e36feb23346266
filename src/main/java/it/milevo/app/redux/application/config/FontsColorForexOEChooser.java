/*
 * Builds a Swing panel that edits the six Forex Order Entry colors: content background and
 * foreground, and the bid and ask header background and foreground. The colors are read from a
 * BookTableGraphic into working copies and are written back only by OK or Apply. The panel stacks
 * three parts: a grid of colored swatches with chooser buttons, a live preview of a bid/ask price
 * display with Reset and Default buttons, and an OK/Apply/Cancel bar. Each edit travels as one
 * string command from a button's ActionColorListener to detachColorChooser, then to a modal
 * JColorChooser, whose changes go straight to setColor. setColor updates the working color, its
 * swatch and the preview components together. The constructor's order matters, because setColor
 * touches components created by both initParameter and createPreviewPanel.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * L'oggetto rappresenta il Panel dell'applicazione inserito nella schermata
 * di configurazione che contiene la maschera di scelta dei colori Forex Order Entry.
 */
public class FontsColorForexOEChooser extends GraphicUtil.JPanelWithInsets{

    /**
     * The configuration.
     */
    protected AbstractConfigurationWindow configuration;

    /**
     * The table graphics book.
     */
    protected BookTableGraphic tableGraphicsBook;

    /**
     * Il "background".
     */
    protected Color background;

    /**
     * Il "font".
     */
    protected Font font;

    /**
     * Il "bold".
     */
    protected Font bold;

    /**
     * Colors
     */
    protected JLabel
        lblContent,
        lblHeaderBid,
        lblHeaderAsk,
        lblBG,
        lblFG,
        lblHBGBid,
        lblHBGAsk,
        lblHFGBid,
        lblHFGAsk;

    /**
     * Six chooser buttons, one per editable color. initParameter binds each one to an
     * ActionColorListener that carries its command; for example, btnColorHBf opens the chooser for
     * BID_FG.
     */
    protected JButton
        btnColorCf,
        btnColorCb,
        btnColorHBf,
        btnColorHBb,
        btnColorHAf,
        btnColorHAb;
    /**
     * Il "init bg color book".
     */
    protected Color initBgColorBook, 
    
    	/**
         * Il "init fg color book".
         */
        initFgColorBook,
        /**
         * Il "init h bg color ask".
         */
        initHBgColorAsk,
        /**
         * Il "init h bg color bid".
         */
        initHBgColorBid,
        /**
         * Il "init h fg color ask".
         */
        initHFgColorAsk,
        /**
         * Il "init h fg color bid".
         */
        initHFgColorBid;

    /**
     * Il "local bg color book".
     */
    protected Color localBgColorBook,
        /**
         * Il "local fg color book".
         */
        localFgColorBook,
        /**
         * Il "local h bg color ask".
         */
        localHBgColorAsk,
        /**
         * Il "local h bg color bid".
         */
        localHBgColorBid,
        /**
         * Il "local h fg color ask".
         */
        localHFgColorAsk,
        /**
         * Il "local h fg color bid".
         */
        localHFgColorBid;

    /**
     * Command keys that detachColorChooser and setColor compare with equals; showColorChooser also
     * uses them as the chooser's titles. The two content keys are blank finals filled in the
     * constructor from localized resources, while the other keys are fixed literals. Because
     * setColor tests the content keys first, a localized text equal to one of the literals would
     * be handled as a content command.
     */
    protected final String CONTENT_BOOK_BG,
            /** The content foreground command.
             */
            CONTENT_BOOK_FG,
            /** The bid background command.
             */
            BID_BG ="Background Bid",
            /** The ask background command.
             */
            ASK_BG ="Background Ask",
            /** The bid foreground command.
             */
            BID_FG ="Foreground Bid",
            /** The ask foreground command.
             */
            ASK_FG ="Foreground Ask",
            /** The reset command.
             */
            RESET_COMAND ="Reset",
            /** The reset to default command.
             */
            RESET_DEFAULT_COMAND="ResetDefault";


    /**
     * The bid qty label.
     */
    protected JLabel bidQtyLabel,
            /** The ask qty label.
             */
            askQtyLabel,
            /** The bid price label.
             */
            bidPriceLabel,
            /** The ask price label.
             */
            askPriceLabel,
            /** The bid decimal label.
             */
            bidDecimalLabel,
            /** The ask decimal label.
             */
            askDecimalLabel,
            /** The bid last dec label.
             */
            bidLastDecLabel,
            /** The ask last dec label.
             */
            askLastDecLabel,
            /** The bid label.
             */
            bidLabel,
            /** The ask label.
             */
            askLabel;

    /**
     * The bid panel.
     */
    protected JPanel bidPanel,
            /** The ask panel.
             */
            askPanel;

    /**
     * setta i parameter
     */
    public FontsColorForexOEChooser(AbstractConfigurationWindow configurationWindow, BookTableGraphic btg, String windowName){
        // Java requires every blank final command key to be assigned by the end of this
        // constructor, and they are also needed before any listener is created.
        super();
        configuration=configurationWindow;
        tableGraphicsBook=btg;
        /** setta parameters */
        background = configuration.getApplication().getConfBackgroundColor();
        // The configured background and default font are read once here; every component built
        // below reuses these two values.
        font = configuration.getApplication().getDefaultFont();
        // Each initial color is captured twice. The init fields keep the values at opening for the
        // Reset command, and the local fields are the working copies that setColor edits and
        // confirm writes back.
        initBgColorBook=tableGraphicsBook.getCBG();
        initFgColorBook=tableGraphicsBook.getCFG();
        initHBgColorAsk=tableGraphicsBook.getAskBG();
        initHBgColorBid=tableGraphicsBook.getBidBG();
        initHFgColorBid=tableGraphicsBook.getBidFG();
        initHFgColorAsk=tableGraphicsBook.getAskFG();
        // The working copies start equal to the initial colors, so confirming straight away
        // rewrites the same six values into tableGraphicsBook.
        localBgColorBook=initBgColorBook;
        localFgColorBook=initFgColorBook;
        localHBgColorBid=initHBgColorBid;
        localHBgColorAsk=initHBgColorAsk;
        localHFgColorBid=initHFgColorBid;
        localHFgColorAsk=initHFgColorAsk;
        // The content command keys must be set before initParameter runs, because that method
        // hands their current values to the button listeners, which keep them for every later
        // click.
        CONTENT_BOOK_BG = getResourceString("CONTENT_BG_LABEL");
        CONTENT_BOOK_FG = getResourceString("CONTENT_FG_LABEL");
        // initParameter must run before createGraphicPanel, which lays out the labels and buttons
        // it creates. createPreviewPanel must run before any color event reaches setColor, because
        // setColor recolors bidPanel, askPanel and the preview labels that only that method
        // assigns.
        initParameter();
        JPanel mainPanel = createGraphicPanel();
        setLayout(new BorderLayout(0,0));
        // The string constraints of Container.add map to BorderLayout regions: the chooser grid
        // goes on top, the preview with Reset/Default in the middle, and the OK/Apply/Cancel bar
        // at the bottom.
        add("North",mainPanel);
        add("Center", createPreviewPanel());
        add("South",createButtonPanel());
        setInsets(new Insets(0,0,0,0));
        setBackground(background);
    }

    /**
     * Metodo che inizializza alcuni parametri.
     */
    protected void initParameter(){
        // Bold variant of the default font at the same size, used for the headings here and also
        // read by createGraphicPanel and createPreviewPanel, so it must exist before they run.
        bold = new Font(font.getName(),Font.BOLD,font.getSize());
        lblHeaderAsk = new JLabel("Ask:");
        lblHeaderAsk.setBackground(background);
        lblHeaderAsk.setFont(bold);
        lblHeaderBid =new JLabel("Bid:");
        lblHeaderBid.setBackground(background);
        lblHeaderBid.setFont(bold);
        lblContent=new JLabel(getResourceString("CONTENTS_LABEL") + ":");
        lblContent.setBackground(background);
        lblContent.setFont(bold);
        // Swatch labels are made opaque so their background is painted, and each shows its color
        // as a fill. The FG swatches also take their color through setBackground, because they are
        // color samples rather than colored text.
        lblBG = new JLabel(" BG ");
        lblBG.setOpaque(true);
        lblBG.setBackground(localBgColorBook);
        lblBG.setFont(font);
        // A black line border outlines each swatch, so a color close to the panel background still
        // shows its edges.
        lblBG.setBorder(BorderFactory.createLineBorder(Color.black));
        lblBG.setMinimumSize(new Dimension(3,3));
        lblFG = new JLabel(" FG ");
        lblFG.setOpaque(true);
        lblFG.setBackground(localFgColorBook);
        lblFG.setFont(font);
        lblFG.setMinimumSize(new Dimension(3,3));
        lblFG.setBorder(BorderFactory.createLineBorder(Color.black));
        lblHBGBid = new JLabel(" BG ");
        lblHBGBid.setOpaque(true);
        lblHBGBid.setBackground(localHBgColorBid);
        lblHBGBid.setFont(font);
        lblHBGBid.setBorder(BorderFactory.createLineBorder(Color.black));
        lblHBGBid.setMinimumSize(new Dimension(3,3));
        lblHFGBid = new JLabel(" FG ");
        lblHFGBid.setOpaque(true);
        lblHFGBid.setBackground(localHFgColorBid);
        lblHFGBid.setFont(font);
        lblHFGBid.setBorder(BorderFactory.createLineBorder(Color.black));
        lblHFGBid.setMinimumSize(new Dimension(3,3));
        lblHBGAsk = new JLabel(" BG ");
        lblHBGAsk.setOpaque(true);
        lblHBGAsk.setBackground(localHBgColorAsk);
        lblHBGAsk.setFont(font);
        lblHBGAsk.setBorder(BorderFactory.createLineBorder(Color.black));
        lblHBGAsk.setMinimumSize(new Dimension(3,3));
        lblHFGAsk = new JLabel(" FG ");
        lblHFGAsk.setOpaque(true);
        lblHFGAsk.setBackground(localHFgColorAsk);
        lblHFGAsk.setFont(font);
        lblHFGAsk.setBorder(BorderFactory.createLineBorder(Color.black));
        lblHFGAsk.setMinimumSize(new Dimension(3,3));
        // Colors Button

        ImageIcon image = configuration.getApplication().getImage("colori");

        // A zero margin and an empty border shrink each button down to its icon.
        btnColorCf = new JButton(image);
        btnColorCf.setMargin(new Insets(0,0,0,0));
        btnColorCf.setBorder(BorderFactory.createEmptyBorder());
        // Binds this button to the content foreground command. The next five buttons follow the
        // same pattern for content background, bid foreground, bid background, ask foreground and
        // ask background.
        btnColorCf.addActionListener(new ActionColorListener(CONTENT_BOOK_FG));
        btnColorCf.setBackground(background);

        btnColorCb = new JButton(image);
        btnColorCb.setMargin(new Insets(0,0,0,0));
        btnColorCb.setBorder(BorderFactory.createEmptyBorder());
        btnColorCb.addActionListener(new ActionColorListener(CONTENT_BOOK_BG));
        btnColorCb.setBackground(background);

        btnColorHBf = new JButton(image);
        btnColorHBf.setMargin(new Insets(0,0,0,0));
        btnColorHBf.setBorder(BorderFactory.createEmptyBorder());
        btnColorHBf.addActionListener(new ActionColorListener(BID_FG));
        btnColorHBf.setBackground(background);

        btnColorHBb = new JButton(image);
        btnColorHBb.setMargin(new Insets(0,0,0,0));
        btnColorHBb.setBorder(BorderFactory.createEmptyBorder());
        btnColorHBb.addActionListener(new ActionColorListener(BID_BG));
        btnColorHBb.setBackground(background);

        btnColorHAf = new JButton(image);
        btnColorHAf.setMargin(new Insets(0,0,0,0));
        btnColorHAf.setBorder(BorderFactory.createEmptyBorder());
        btnColorHAf.addActionListener(new ActionColorListener(ASK_FG));
        btnColorHAf.setBackground(background);

        btnColorHAb = new JButton(image);
        btnColorHAb.setMargin(new Insets(0,0,0,0));
        btnColorHAb.setBorder(BorderFactory.createEmptyBorder());
        btnColorHAb.addActionListener(new ActionColorListener(ASK_BG));
        btnColorHAb.setBackground(background);
    }

    /**
     * Metodo che genera il pannello con la maschera di scelta dei colori.
     *
     * @return the j panel
     */
    protected JPanel createGraphicPanel()
    {
        // Column headings come from the application's resources and use the bold font.
        JLabel lblBGColors = new JLabel(configuration.getApplication().getResourceString("BACKGROUND_LABEL"));
        lblBGColors.setBackground(background);
        lblBGColors.setFont(bold);
        JLabel lblFGColors = new JLabel(configuration.getApplication().getResourceString("FOREGROUND_LABEL"));
        lblFGColors.setBackground(background);
        lblFGColors.setFont(bold);
        /** Colors panels */
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10,0,0,0));// Insets
        // The grid has six columns: 0 is the row heading, 1 the foreground swatch, 2 its button, 3
        // the background swatch, 4 its button and 5 an empty filler. Its rows are 0 for headings,
        // 1 for content, 2 for bid and 3 for ask.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        panel.setBackground(background);
        gbc.insets = new Insets(0,3,3,3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        /** Row 1 */
        GraphicUtil.gblAdd(panel, lblFGColors, gbc,1, 0, 2, 1);// ForeGround
        // A left inset of 30 separates the background pair from the foreground pair. Because the
        // single gbc is reused and keeps its last values, insets and weightx are set again before
        // each cell that needs different values.
        gbc.insets = new Insets(0,30,3,3);
        GraphicUtil.gblAdd(panel, lblBGColors,  gbc,3, 0, 2, 1);//BackGround
        /** Row 2*/
        gbc.insets = new Insets(0,3,3,15);
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(panel, lblContent, gbc,0, 1, 1, 1);
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panel, lblFG, gbc,1, 1, 1, 1);
        GraphicUtil.gblAdd(panel, btnColorCf,  gbc,2, 1, 1, 1);
        gbc.insets = new Insets(0,30,3,3);
        GraphicUtil.gblAdd(panel, lblBG,  gbc,3, 1, 1, 1);
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panel, btnColorCb,  gbc,4, 1, 1, 1);
        gbc.insets = new Insets(0,30,3,3);
        // The filler in column 5 takes all extra width (weightx 1), so columns 0-4 stay packed at
        // their preferred widths on the left. weightx goes back to 0 at the start of the next row.
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(" "),  gbc,5, 1, 1, 1);
        /** Row 3 */
        gbc.insets = new Insets(0,3,3,15);
        gbc.weightx=0;
        GraphicUtil.gblAdd(panel, lblHeaderBid, gbc,0, 2, 1, 1);
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panel, lblHFGBid,gbc,1, 2, 1, 1);
        GraphicUtil.gblAdd(panel, btnColorHBf,gbc,2, 2, 1, 1);
        gbc.insets = new Insets(0,30,3,3);
        GraphicUtil.gblAdd(panel, lblHBGBid,gbc,3, 2, 1, 1);
        gbc.insets = new Insets(0,3,3,3);
        GraphicUtil.gblAdd(panel, btnColorHBb,gbc,4, 2, 1, 1);
        gbc.insets = new Insets(0,30,3,3);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(" "),  gbc,5, 2, 1, 1);
        /** Row 4*/
        gbc.insets = new Insets(0,3,15,15);
        gbc.weightx=0;
        GraphicUtil.gblAdd(panel, lblHeaderAsk,gbc, 0, 3, 1, 1);
        gbc.insets = new Insets(0,3,15,3);
        GraphicUtil.gblAdd(panel, lblHFGAsk,gbc, 1, 3, 1, 1);
        GraphicUtil.gblAdd(panel, btnColorHAf,gbc, 2, 3, 1, 1);
        gbc.insets = new Insets(0,30,15,3);
        GraphicUtil.gblAdd(panel, lblHBGAsk,gbc, 3, 3, 1, 1);
        gbc.insets = new Insets(0,3,15,3);
        GraphicUtil.gblAdd(panel, btnColorHAb,gbc, 4, 3, 1, 1);
        gbc.insets = new Insets(0,30,15,3);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(" "),  gbc,5, 3, 1, 1);
        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
        // A matte border tiled with the image is drawn along the bottom edge only, with widths
        // top, left, bottom, right = 0, 0, 2, 0.
        panel.setBorder(BorderFactory.createMatteBorder(0,0,2,0,image));
        return panel;
    }
    
    /**
     * Metodo che genera il pannello da inserire al centro della schermata di scelta e custumizzazione dei colori.
     *
     * @return the j panel
     */
    protected JPanel createMidleButtonPanel()
    {
        // Reset restores the colors captured when this panel was built, not the colors last
        // applied with Apply.
        JButton btnReset = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString("RESET_BTN_LABEL"),background);
        // The width grows with the font size as 73 plus the size, so size 12 gives a button of 85
        // by 18 pixels. The same rule sizes all five text buttons in this file.
        btnReset.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
        btnReset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                reset();
            }
        });
        JButton btnResetDefault = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"),background);
        btnResetDefault.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
        // Default loads the application's default colors into the working copies and the preview,
        // without writing them back.
        btnResetDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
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
        gbc2.anchor =GridBagConstraints.CENTER;
        gbc2.weightx = 0;
        // The two buttons sit side by side in cells 0 and 1. With zero weights and a CENTER
        // anchor, the pair stays centered in the panel.
        GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2,0, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2,1, 0, 1, 1);
        return buttonPanel;
    }
    
    /**
     * Genera il pannello con i bottoni OK|APPLICA|CANCELLA.
     *
     * @return the j panel
     */
    public JPanel createButtonPanel()
    {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
        buttonPanel.setBackground(background);
        JButton btnOk = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString("OK_BTN_LABEL"), background);
        btnOk.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
        // OK first writes the working colors through confirm and then closes; reversing the two
        // calls would close before anything is saved.
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                confirm();
                close();
            }
        });
        JButton btnApply = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"),background);
        btnApply.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
        // Apply writes the colors but keeps the panel open. A later Reset still returns to the
        // opening colors, and a further Apply or OK would write those back.
        btnApply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                confirm();
            }
        });
        JButton btnCancel = GraphicUtil.createGradientTextButton(font, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"),background);
        btnCancel.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
        // Cancel closes without writing, but any colors already stored by an earlier Apply remain
        // in tableGraphicsBook.
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        gbc.insets = new Insets(0,0,0,15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        // Empty labels in columns 0 and 4 carry weightx 1 and split the spare width, which centers
        // OK, Apply and Cancel. The 15-pixel right inset spaces the buttons and is dropped for
        // Cancel, the last one.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc,0, 0, 1, 1);
        gbc.anchor =GridBagConstraints.CENTER;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc,1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc,2, 0, 1, 1);
        gbc.insets = new Insets(0,0,0,0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc,3, 0, 1, 1);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc,4, 0, 1, 1);
        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
        // A 2-pixel tiled separator runs along the top edge, matching the line under the chooser
        // grid.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(2,0,0,0,image));
        return buttonPanel;
    }
    
    /**
     * Metodo che chiude la finestra di selezione dei colori.
     */
    protected void close(){
        // Closing is delegated to the configuration window, which decides what closing does.
        configuration.close();
    }
    
    /**
     * Metodo che conferma i colori selezionati.
     */
    protected void confirm(){
        // Copies the six working colors into the shared BookTableGraphic. Until this runs, edits
        // exist only in the local fields and the preview.
        tableGraphicsBook.setCBG(localBgColorBook);
        tableGraphicsBook.setCFG(localFgColorBook);
        tableGraphicsBook.setBidBG(localHBgColorBid);
        tableGraphicsBook.setBidFG(localHFgColorBid);
        tableGraphicsBook.setAskBG(localHBgColorAsk);
        tableGraphicsBook.setAskFG(localHFgColorAsk);
        // Asks the configuration window to refresh the graphics registered under the
        // ForexOrderEntry key, so that the stored colors are shown.
        configuration.reloadGraphic("ForexOrderEntry",null);
    }
    
    /**
     * Metodo che resetta i colori a quelli settati all'inizio.
     */
    protected void reset(){
        // The color argument is ignored for the reset commands, because setColor reads the saved
        // initial colors itself.
        setColor(null, RESET_COMAND);
    }
    
    /**
     * Resetta i colori a quelli del file di default.
     */
    protected void resetDefault(){
        // The color argument is ignored here as well; setColor fetches the default set from the
        // application.
        setColor(null, RESET_DEFAULT_COMAND);
    }

    /**
     * Genera la finestra di scelta dei colori.
     */
    public void detachColorChooser(String comand){
        Color color;
        // Seeds the chooser with the current working color for the command, so it opens on what
        // the swatch shows. For example, BID_FG opens on localHFgColorBid.
        if (comand.equals(CONTENT_BOOK_BG)){
            color = localBgColorBook;
        }
        else if (comand.equals(CONTENT_BOOK_FG)){
            color = localFgColorBook;
        }
        else if (comand.equals(ASK_BG)){
            color = localHBgColorAsk;
        }
        else if (comand.equals(ASK_FG)){
            color = localHFgColorAsk;
        }
        else if (comand.equals(BID_BG)){
            color = localHBgColorBid;
        }
        else if (comand.equals(BID_FG)){
            color = localHFgColorBid;
        }
        else{
            // A command that matches none of the six colors opens the chooser on white.
            color = Color.white;
        }
        showColorChooser(comand,color);
    }
    /**
     * Binds a fixed command to one button, so each click reopens the chooser for that single
     * color. The command string is the only state it holds.
     */
    public class ActionColorListener implements ActionListener{ 
        String comand;
        public ActionColorListener (String comandName){
            comand = comandName;
        }
        public void actionPerformed(ActionEvent e){
            detachColorChooser(comand);
        }
    }
    /**
     * Looks up a localized text through the application; the constructor and createPreviewPanel
     * use it for the labels and command keys.
     */
    protected String getResourceString(String m){
        return configuration.getApplication().getResourceString(m);
    }
    protected void showColorChooser(String comand, Color color){
        // The parameter is copied into a final local so the anonymous listeners can read it.
        final String comandName = comand;
        JColorChooser tcc = new JColorChooser();
        tcc.setColor(color);
        tcc.setPreviewPanel(null);
        // Each selection change in the chooser goes straight to setColor, so the swatch, the
        // preview and the working color update live while the dialog is still open, before OK is
        // pressed.
        tcc.getSelectionModel().addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                Color newColor = tcc.getColor();
                setColor(newColor, comandName);
            }
        });
        // The chooser's titled border shows the command name, which is a localized text for the
        // content colors and a fixed literal for the others.
        tcc.setBorder(BorderFactory.createTitledBorder(comandName));
        // Replaces the preview set to null above with an empty panel, so the chooser shows no
        // sample of its own; the preview of this panel plays that role.
        tcc.setPreviewPanel(new JPanel());
        ActionListener okListner = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // OK and Cancel both only hide the chooser. Every change has already passed
                // through setColor, so neither listener alters the working colors; Reset or
                // Default bring them back.
                tcc.setVisible(false);
            }
        };
        ActionListener cancelListner = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                tcc.setVisible(false);
            }
        };
        // Removes the panel at index 2 of the chooser's panel list. If fewer than three panels are
        // installed, this line throws ArrayIndexOutOfBoundsException.
        AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
        tcc.removeChooserPanel(objs[2]);
        // Creates a modal dialog over the application's frame, titled with the command name. show
        // blocks until the dialog closes, so this method returns only after the choice is
        // finished.
        JDialog dialog = JColorChooser.createDialog(configuration.getApplication().getExternalFrame(), comandName, true, tcc,okListner, cancelListner);
        dialog.show();
    }
    /**
     * Central dispatcher in which the command picks the working color, swatch and preview
     * components to change, keeping all three in step. For a color command, the argument becomes
     * the working color. For RESET_COMAND and RESET_DEFAULT_COMAND the argument is ignored and all
     * six colors are reloaded, and a command matching no branch changes nothing.
     */
    public void setColor(Color color,String comand){
        if (comand.equals(CONTENT_BOOK_BG)){
            localBgColorBook=color;
            lblBG.setBackground(color);
            // The content background recolors the bid and ask price panels. Their decimal
            // sub-panels are not opaque, so the color also shows behind the digits.
            bidPanel.setBackground(color);
            askPanel.setBackground(color);
        }
        else if (comand.equals(CONTENT_BOOK_FG)){
            localFgColorBook=color;
            lblFG.setBackground(color);
            // The content foreground applies to all six price and decimal labels across both
            // halves of the preview.
            bidPriceLabel.setForeground(color);
            bidDecimalLabel.setForeground(color);
            bidLastDecLabel.setForeground(color);
            askPriceLabel.setForeground(color);
            askDecimalLabel.setForeground(color);
            askLastDecLabel.setForeground(color);
        }
        else if (comand.equals(ASK_BG)){
            localHBgColorAsk=color;
            lblHBGAsk.setBackground(color);
            // Header colors apply to the side label and the quantity label of that side; the ask
            // and bid branches mirror each other.
            askLabel.setBackground(color);
            askQtyLabel.setBackground(color);
        }
        else if (comand.equals(ASK_FG)){
            localHFgColorAsk=color;
            lblHFGAsk.setBackground(color);
            askLabel.setForeground(color);
            askQtyLabel.setForeground(color);
        }
        else if (comand.equals(BID_BG)){
            localHBgColorBid=color;
            lblHBGBid.setBackground(color);
            bidLabel.setBackground(color);
            bidQtyLabel.setBackground(color);
        }
        else if (comand.equals(BID_FG)){
            localHFgColorBid=color;
            lblHFGBid.setBackground(color);
            bidLabel.setForeground(color);
            bidQtyLabel.setForeground(color);
        }
        else if (comand.equals(RESET_COMAND)){
            // Restores every working color, swatch and preview component to the values captured in
            // the constructor, in one step and with no chooser involved.
            localBgColorBook=initBgColorBook;
            lblBG.setBackground(initBgColorBook);
            bidPanel.setBackground(initBgColorBook);
            askPanel.setBackground(initBgColorBook);
            localFgColorBook=initFgColorBook;
            lblFG.setBackground(initFgColorBook);
            bidPriceLabel.setForeground(initFgColorBook);
            bidDecimalLabel.setForeground(initFgColorBook);
            bidLastDecLabel.setForeground(initFgColorBook);
            askPriceLabel.setForeground(initFgColorBook);
            askDecimalLabel.setForeground(initFgColorBook);
            askLastDecLabel.setForeground(initFgColorBook);
            localHBgColorAsk=initHBgColorAsk;
            lblHBGAsk.setBackground(initHBgColorAsk);
            askLabel.setBackground(initHBgColorAsk);
            askQtyLabel.setBackground(initHBgColorAsk);
            localHFgColorAsk=initHFgColorAsk;
            lblHFGAsk.setBackground(initHFgColorAsk);
            askLabel.setForeground(initHFgColorAsk);
            askQtyLabel.setForeground(initHFgColorAsk);
            localHBgColorBid=initHBgColorBid;
            lblHBGBid.setBackground(initHBgColorBid);
            bidLabel.setBackground(initHBgColorBid);
            bidQtyLabel.setBackground(initHBgColorBid);
            localHFgColorBid=initHFgColorBid;
            lblHFGBid.setBackground(initHFgColorBid);
            bidLabel.setForeground(initHFgColorBid);
            bidQtyLabel.setForeground(initHFgColorBid);
        }
        else if (comand.equals(RESET_DEFAULT_COMAND)){
            // The default colors come from the application's default fonts-colors set under the
            // ForexOrderEntry key, so that entry must be a BookTableGraphic or the cast throws
            // ClassCastException. They become only the working colors; nothing reaches
            // tableGraphicsBook until confirm.
            BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic)configuration.getApplication().getDefaultFontsColors().getTableGraphic("ForexOrderEntry");
            localBgColorBook=defaultTableGraphicsBook.getCBG();
            lblBG.setBackground(localBgColorBook);
            bidPanel.setBackground(localBgColorBook);
            askPanel.setBackground(localBgColorBook);
            localFgColorBook=defaultTableGraphicsBook.getCFG();
            lblFG.setBackground(localFgColorBook);
            bidPriceLabel.setForeground(localFgColorBook);
            bidDecimalLabel.setForeground(localFgColorBook);
            bidLastDecLabel.setForeground(localFgColorBook);
            askPriceLabel.setForeground(localFgColorBook);
            askDecimalLabel.setForeground(localFgColorBook);
            askLastDecLabel.setForeground(localFgColorBook);
            localHBgColorBid=defaultTableGraphicsBook.getBidBG();
            lblHBGBid.setBackground(localHBgColorBid);
            bidLabel.setBackground(localHBgColorBid);
            bidQtyLabel.setBackground(localHBgColorBid);
            localHFgColorBid=defaultTableGraphicsBook.getBidFG();
            lblHFGBid.setBackground(localHFgColorBid);
            bidLabel.setForeground(localHFgColorBid);
            bidQtyLabel.setForeground(localHFgColorBid);
            localHBgColorAsk=defaultTableGraphicsBook.getAskBG();
            lblHBGAsk.setBackground(localHBgColorAsk);
            askLabel.setBackground(localHBgColorAsk);
            askQtyLabel.setBackground(localHBgColorAsk);
            localHFgColorAsk=defaultTableGraphicsBook.getAskFG();
            lblHFGAsk.setBackground(localHFgColorAsk);
            askLabel.setForeground(localHFgColorAsk);
            askQtyLabel.setForeground(localHFgColorAsk);
        }
    }
    protected JPanel createPreviewPanel(){
        // Uses fixed point sizes of 11, 20 and 35 for the labels, the price and the large
        // decimals, independent of the configured font size. Only the last-digit font follows the
        // configured size.
        Font boldFont = new Font(font.getName(),Font.BOLD,11);
        Font midleFont = new Font(font.getName(),Font.BOLD,20);
        Font bigFont = new Font(font.getName(),Font.BOLD,35);
        Font smallFont = new Font(font.getName(),Font.BOLD,font.getSize());
        JPanel qtyPanel = GraphicUtil.createPanelWithInsets();
        qtyPanel.setBackground(background);
        // A one-pixel white line on the left edge of the quantity strip.
        qtyPanel.setBorder(BorderFactory.createMatteBorder(0,1,0,0,Color.white));
        bidLabel = new JLabel();
        bidLabel.setBackground(localHBgColorBid);
        bidLabel.setForeground(localHFgColorBid);
        bidLabel.setHorizontalAlignment(SwingConstants.LEFT);
        bidLabel.setOpaque(true);
        bidLabel.setFont(boldFont);
        // Sample texts come from resources, and the placeholder dashes stand in for quantities in
        // the preview.
        bidLabel.setText(" " + getResourceString("DC_bidQuantity1"));
        bidQtyLabel = new JLabel();
        bidQtyLabel.setName("bid");
        bidQtyLabel.setBackground(localHBgColorBid);
        bidQtyLabel.setForeground(localHFgColorBid);
        bidQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bidQtyLabel.setOpaque(true);
        bidQtyLabel.setFont(boldFont);
        bidQtyLabel.setText("--- ");
        bidQtyLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(background,90)));
        askLabel = new JLabel();
        askLabel.setFont(boldFont);
        askLabel.setForeground(localHFgColorAsk);
        askLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        askLabel.setBackground(localHBgColorAsk);
        askLabel.setBorder(BorderFactory.createMatteBorder(0,0,0,1,GraphicUtil.getDarkColor(background,90)));
        askLabel.setOpaque(true);
        askLabel.setText(getResourceString("DC_askQuantity1") + " ");
        askQtyLabel = new JLabel();
        askQtyLabel.setName("ask");
        askQtyLabel.setFont(boldFont);
        askQtyLabel.setBackground(localHBgColorAsk);
        askQtyLabel.setForeground(localHFgColorAsk);
        askQtyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        askQtyLabel.setOpaque(true);
        askQtyLabel.setText(" ---");
        GridBagLayout gbl0 = new GridBagLayout();
        GridBagConstraints gbc0 = new GridBagConstraints();
        qtyPanel.setLayout(gbl0);
        gbc0.insets = new Insets(0,1,0,0);
        gbc0.fill = GridBagConstraints.HORIZONTAL;
        gbc0.weightx= 0;
        gbc0.anchor =GridBagConstraints.WEST;
        // The quantity strip has four cells: bid label, bid quantity, ask quantity and ask label.
        // The two middle quantity cells take weightx 1 and split the spare width, and their inner
        // alignments push the dashes toward the center.
        GraphicUtil.gblAdd(qtyPanel, bidLabel, gbc0,0, 0, 1, 1);
        gbc0.insets = new Insets(0,0,0,0);
        gbc0.weightx= 1;
        gbc0.anchor =GridBagConstraints.EAST;
        GraphicUtil.gblAdd(qtyPanel, bidQtyLabel, gbc0,1, 0, 1, 1);
        gbc0.anchor =GridBagConstraints.WEST;
        GraphicUtil.gblAdd(qtyPanel, askQtyLabel, gbc0,2, 0, 1, 1);
        gbc0.weightx= 0;
        gbc0.anchor =GridBagConstraints.EAST;
        GraphicUtil.gblAdd(qtyPanel, askLabel, gbc0,3, 0, 1, 1);
        // bidPanel is stored in a field because setColor recolors it for the content background.
        bidPanel = GraphicUtil.createPanelWithInsets();
        bidPanel.setName("bid");
        bidPanel.setBackground(localBgColorBook);
        bidPanel.setBorder(BorderFactory.createMatteBorder(1,0,1,1,GraphicUtil.getDarkColor(background,90)));

        bidPriceLabel = new JLabel();
        bidPriceLabel.setFont(midleFont);
        bidPriceLabel.setForeground(localFgColorBook);
        bidPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bidPriceLabel.setText(getResourceString("DC_bidPrice1"));
        bidDecimalLabel = new JLabel("00",SwingConstants.LEFT);
        bidDecimalLabel.setFont(bigFont);
        bidDecimalLabel.setForeground(localFgColorBook);
        bidDecimalLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bidDecimalLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        // An alignmentY of 1 bottom-aligns the large and small digits in the X_AXIS BoxLayout, so
        // the last digit sits on the baseline of the larger pair.
        bidDecimalLabel.setAlignmentY(1f);
        bidLastDecLabel = new JLabel("0",SwingConstants.LEFT);
        bidLastDecLabel.setFont(smallFont);
        bidLastDecLabel.setForeground(localFgColorBook);
        bidLastDecLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bidLastDecLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        bidLastDecLabel.setAlignmentY(1f);
        JPanel bidDecPanel = GraphicUtil.createPanelWithInsets();
        bidDecPanel.setBackground(localBgColorBook);
        bidDecPanel.setLayout(new BoxLayout(bidDecPanel, BoxLayout.X_AXIS));
        bidDecPanel.add(bidDecimalLabel);
        bidDecPanel.add(bidLastDecLabel);
        // Not opaque, so bidPanel's background, which setColor changes, shows through. The
        // background set above is therefore not painted.
        bidDecPanel.setOpaque(false);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        bidPanel.setLayout(gbl);
        gbc.insets = new Insets(0,0,0,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(bidPanel, bidPriceLabel, gbc,0, 0, 1, 1);
        // The price text sits in row 0 and the decimals span rows 1-2 of one centered column.
        GraphicUtil.gblAdd(bidPanel, bidDecPanel, gbc,0, 1, 1, 2);

        askPanel = GraphicUtil.createPanelWithInsets();
        askPanel.setName("ask");
        askPanel.setBackground(localBgColorBook);
        askPanel.setBorder(BorderFactory.createMatteBorder(1,0,1,1,GraphicUtil.getDarkColor(background,90)));

        askPriceLabel = new JLabel();
        askPriceLabel.setFont(midleFont);
        askPriceLabel.setForeground(localFgColorBook);
        askPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        askPriceLabel.setText(getResourceString("DC_askPrice1"));
        askDecimalLabel = new JLabel("00",SwingConstants.LEFT);
        askDecimalLabel.setFont(bigFont);
        askDecimalLabel.setAlignmentY(1f);
        askDecimalLabel.setForeground(localFgColorBook);
        askLastDecLabel = new JLabel("0",SwingConstants.LEFT);
        askLastDecLabel.setFont(smallFont);
        askLastDecLabel.setForeground(localFgColorBook);
        askLastDecLabel.setHorizontalAlignment(SwingConstants.CENTER);
        askLastDecLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        askLastDecLabel.setAlignmentY(1f);
        JPanel askDecPanel = GraphicUtil.createPanelWithInsets();
        askDecPanel.setBackground(localBgColorBook);
        askDecPanel.setLayout(new BoxLayout(askDecPanel, BoxLayout.X_AXIS));
        askDecPanel.add(askDecimalLabel);
        askDecPanel.add(askLastDecLabel);
        askDecPanel.setOpaque(false);
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        askPanel.setLayout(gbl2);
        gbc2.insets = new Insets(0,0,0,0);
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.weightx = 0;
        gbc2.anchor = GridBagConstraints.CENTER;
        // The ask side stacks the price in row 1 and the decimals in row 2. Its row 0 holds
        // nothing, so GridBagLayout gives it no height.
        GraphicUtil.gblAdd(askPanel, askPriceLabel, gbc2,0, 1, 1, 1);
        GraphicUtil.gblAdd(askPanel, askDecPanel, gbc2,0, 2, 1, 1);
        JPanel bidAskPanel0 = GraphicUtil.createPanelWithInsets();
        bidAskPanel0.setBackground(localBgColorBook);
        // A 1x2 GridLayout gives the bid and ask displays equal halves of the width.
        bidAskPanel0.setLayout(new GridLayout(1,2,0,0));
        bidAskPanel0.add(bidPanel);
        bidAskPanel0.add(askPanel);
        JPanel bidAskPanel = GraphicUtil.createPanelWithInsets();
        bidAskPanel.setBackground(localBgColorBook);
        bidAskPanel.setLayout(new BorderLayout(0,0));
        // The quantity strip sits above the two price halves.
        bidAskPanel.add("North",qtyPanel);
        bidAskPanel.add("Center",bidAskPanel0);

        JPanel centralPanel = GraphicUtil.createPanelWithInsets();
        centralPanel.setBackground(background);
        JLabel preview = new JLabel(" " + configuration.getApplication().getResourceString("PREVIEW_LABEL"));
        preview.setFont(bold);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setBackground(background);
        centralPanel.setLayout(new BorderLayout(0,0));
        centralPanel.add("North",preview);
        // The empty center panel absorbs any extra height, keeping the preview heading at the top
        // and the bid/ask display at the bottom.
        centralPanel.add("Center",emptyPanel);
        centralPanel.add("South",bidAskPanel);
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        panel2.setBackground(background);
        panel2.setLayout(new BorderLayout(0,0));
        panel2.add("North",centralPanel);
        // The Reset and Default buttons sit under the preview, since they act on the working
        // colors that the preview shows.
        panel2.add("South",createMidleButtonPanel());
        return panel2;
    }
}

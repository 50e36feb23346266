/*
 * Builds an internal settings window where the user edits six colours of a forex order-entry book
 * graphic: content background and foreground, plus background and foreground for the bid and ask
 * headers. The constructor snapshots the current colours from the BookTableGraphic into initial
 * and local fields, then builds the swatch labels and chooser buttons, the editing grid, a live
 * preview and the OK/Apply/Cancel row. A chooser button opens a modal JColorChooser whose every
 * change goes through setColor, which updates the local field, the swatch and the preview
 * together. Confirm copies the local colours back into the BookTableGraphic and asks the
 * application to reload "ForexOrderEntry". Reset and Default restore either the opening colours or
 * the application defaults. initParameter must run before createGraphicPanel, and
 * createPreviewPanel must run before any setColor call.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps edits in the local colour fields and writes nothing to the shared BookTableGraphic until
 * confirm runs, so Cancel simply closes without touching it.
 */
public class FontsColorForexOEChooserWindow extends InternalWindow {
  protected BookTableGraphic tableGraphicsBook;
  /**
   * bg1 and darkWhite are both set to the configured background in the constructor, so all three
   * names currently hold the same colour.
   */
  protected Color background,bg1,fg;
  protected Font font;
  protected Font bold;
  protected Color darkWhite;

  protected JLabel lblContent;
  protected JLabel lblHeaderBid,lblHeaderAsk;
  protected JLabel lblBG,lblFG,lblHBGBid,lblHBGAsk,lblHFGBid,lblHFGAsk;
  protected JButton btnColorCf,btnColorCb ,btnColorHBf,btnColorHBb,btnColorHAf,btnColorHAb;

  // colori iniziali
  protected Color initBgColorBook,initFgColorBook,initHBgColorAsk,initHBgColorBid,initHFgColorAsk,initHFgColorBid;
  // colori locali
  protected Color localBgColorBook,localFgColorBook,localHBgColorAsk,localHBgColorBid,localHFgColorAsk,localHFgColorBid;

  /**
   * These two are localized labels, filled in the constructor. They serve as the command keys
   * compared in detachColorChooser and setColor, and as the chooser's border and dialog titles.
   */
  protected final String CONTENT_BOOK_BG;
  protected final String CONTENT_BOOK_FG;
  /**
   * These fixed strings are both the commands for the bid and ask header colours and the titles
   * shown on their chooser dialogs.
   */
  protected final String BID_BG = "Background Bid";
  protected final String ASK_BG = "Background Ask";
  protected final String BID_FG = "Foreground Bid";
  protected final String ASK_FG = "Foreground Ask";
  /**
   * These two commands are passed to setColor by reset and resetDefault. For them, setColor
   * ignores the colour argument.
   */
  protected final String RESET_COMAND = "Reset";
  protected final String RESET_DEFAULT_COMAND = "ResetDefault";

  /**
   * Preview components created in createPreviewPanel. setColor writes to them directly, so they
   * stay null until that method has run.
   */
  protected JLabel bidQtyLabel, askQtyLabel;
  protected JLabel bidPriceLabel, askPriceLabel;
  protected JLabel bidDecimalLabel, askDecimalLabel, bidLastDecLabel, askLastDecLabel;
  protected JLabel bidLabel, askLabel;
  protected JPanel bidPanel, askPanel;

  protected ActionTemplate closeAction;

  /**
   * getConstructorParamClasses lists these three parameter types in the same order.
   */
  public FontsColorForexOEChooserWindow(Application application, BookTableGraphic btg, String windowName) {
    super(application,"ForexOEFontsColors","",
      application.getResourceString("forexOrderEntryLabel") + " - " +   application.getResourceString("FONT_AND_COLOR_LABEL"),
      true,true,true,true);
    this.tableGraphicsBook=btg;
    this.background=application.getConfBackgroundColor();
    this.bg1=background;
    this.darkWhite=background;
    this.fg=application.getConfForegroundColor();
    this.font=application.getDefaultFont();

    // colori iniziali
    this.initBgColorBook=tableGraphicsBook.getCBG();this.initFgColorBook=tableGraphicsBook.getCFG();
    // Snapshot taken once when the window opens. confirm never updates these fields, so Reset
    // after Apply returns to the colours at opening, not to the applied ones.
    this.initHBgColorAsk=tableGraphicsBook.getAskBG(); this.initHBgColorBid=tableGraphicsBook.getBidBG();
    this.initHFgColorBid=tableGraphicsBook.getBidFG(); this.initHFgColorAsk=tableGraphicsBook.getAskFG();
    // colori correnti
    this.localBgColorBook=initBgColorBook;this.localFgColorBook=initFgColorBook;this.localHBgColorBid=initHBgColorBid;
    // The local copies start equal to the snapshot. Every edit changes only these fields until
    // confirm copies them into tableGraphicsBook.
    this.localHBgColorAsk=initHBgColorAsk;this.localHFgColorBid=initHFgColorBid;this.localHFgColorAsk=initHFgColorAsk;

    closeAction=new CloseAction(application.getResourceString("CLOSE_LABEL"),application,this);

    // Assigned before initParameter because the ActionColorListeners created there capture these
    // strings as their commands.
    CONTENT_BOOK_BG = getResourceString("CONTENT_BG_LABEL");
    CONTENT_BOOK_FG = getResourceString("CONTENT_FG_LABEL");

    // Creates the labels and buttons that createGraphicPanel lays out, so it has to come first.
    initParameter();

    JPanel mainPanel =  createGraphicPanel();

    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
    panel.setBackground(background);
    panel.setLayout(new BorderLayout(0, 0));
    panel.add("North", mainPanel);
    // createPreviewPanel creates bidPanel, askPanel and the price and quantity labels. setColor
    // needs them, so no colour change can be processed before this line.
    panel.add("Center", createPreviewPanel());
    panel.add("South", createButtonPanel());

    this.add("Center",panel);
    // Places the internal frame on the palette layer of its JLayeredPane, above windows on the
    // default layer.
    this.setLayer(JLayeredPane.PALETTE_LAYER);
    // Sizes the window from the preferred sizes of its contents, such as the 30x25 swatches and
    // the button widths.
    this.pack();
  }

  protected void initParameter() {
    // Bold variant of the application's default font, keeping its name and size. Used for the
    // section headers.
    bold=new Font(font.getName(),Font.BOLD,font.getSize());

    lblHeaderAsk=new JLabel("Ask:");
    lblHeaderAsk.setBackground(background);
    lblHeaderAsk.setForeground(fg);
    lblHeaderAsk.setFont(bold);

    lblHeaderBid=new JLabel("Bid:");
    lblHeaderBid.setBackground(background);
    lblHeaderBid.setForeground(fg);
    lblHeaderBid.setFont(bold);

    lblContent=new JLabel(getResourceString("CONTENTS_LABEL") + ":");
    lblContent.setBackground(background);
    lblContent.setForeground(fg);
    lblContent.setFont(bold);


    // Each swatch label shows its colour as an opaque background. Its text colour comes from
    // checkColor so " BG " or " FG " stays readable on top.
    lblBG=new JLabel(" BG ");
    lblBG.setOpaque(true);
    lblBG.setBackground(localBgColorBook);
    // Each swatch gets its own RoundBigLabelUI instance, built with darkWhite, in place of the
    // standard label UI.
    RoundBigLabelUI uiLblBG = new RoundBigLabelUI(darkWhite);
    lblBG.setUI(uiLblBG);
    lblBG.setForeground(checkColor(localBgColorBook));
    lblBG.setFont(font);
    // The preferred size is the one the GridBagLayout uses. setSize alone would be overridden when
    // the panel lays out.
    lblBG.setSize(new Dimension(30,25));
    lblBG.setPreferredSize(new Dimension(30,25));


    lblFG=new JLabel(" FG ");
    lblFG.setOpaque(true);
    lblFG.setBackground(localFgColorBook);
    RoundBigLabelUI uiLblFG = new RoundBigLabelUI(darkWhite);
    lblFG.setUI(uiLblFG);
    lblFG.setForeground(checkColor(localFgColorBook));
    lblFG.setFont(font);
    lblFG.setSize(new Dimension(30,25));
    lblFG.setPreferredSize(new Dimension(30,25));


    lblHBGBid=new JLabel(" BG ");
    lblHBGBid.setOpaque(true);
    lblHBGBid.setBackground(localHBgColorBid);
    RoundBigLabelUI uiLblHBGBid = new RoundBigLabelUI(darkWhite);
    lblHBGBid.setUI(uiLblHBGBid);
    lblHBGBid.setForeground(checkColor(localHBgColorBid));
    lblHBGBid.setFont(font);
    lblHBGBid.setSize(new Dimension(30,25));
    lblHBGBid.setPreferredSize(new Dimension(30,25));

    lblHFGBid=new JLabel(" FG ");
    lblHFGBid.setOpaque(true);
    lblHFGBid.setBackground(localHFgColorBid);
    RoundBigLabelUI uiLblHFGBid = new RoundBigLabelUI(darkWhite);
    lblHFGBid.setUI(uiLblHFGBid);
    lblHFGBid.setForeground(checkColor(localHFgColorBid));
    lblHFGBid.setFont(font);
    lblHFGBid.setSize(new Dimension(30,25));
    lblHFGBid.setPreferredSize(new Dimension(30,25));


    lblHBGAsk=new JLabel(" BG ");
    lblHBGAsk.setOpaque(true);
    lblHBGAsk.setBackground(localHBgColorAsk);
    RoundBigLabelUI uiLblHBGAsk = new RoundBigLabelUI(darkWhite);
    lblHBGAsk.setUI(uiLblHBGAsk);
    lblHBGAsk.setForeground(checkColor(localHBgColorAsk));
    lblHBGAsk.setFont(font);
    lblHBGAsk.setSize(new Dimension(30,25));
    lblHBGAsk.setPreferredSize(new Dimension(30,25));


    lblHFGAsk=new JLabel(" FG ");
    lblHFGAsk.setOpaque(true);
    lblHFGAsk.setBackground(localHFgColorAsk);
    RoundBigLabelUI uiLblHFGAsk = new RoundBigLabelUI(darkWhite);
    lblHFGAsk.setUI(uiLblHFGAsk);
    lblHFGAsk.setForeground(checkColor(localHFgColorAsk));
    lblHFGAsk.setFont(font);
    lblHFGAsk.setSize(new Dimension(30,25));
    lblHFGAsk.setPreferredSize(new Dimension(30,25));

    // One icon instance is shared by all six chooser buttons.
    ImageIcon image = application.getImage("coloriOff");
    // Button pairing: Cf is content foreground, Cb is content background, HBf/HBb are bid
    // foreground/background, HAf/HAb are ask foreground/background. Each button opens the chooser
    // for its command.
    btnColorCf =new JButton(image);
    // Zero margin and an empty border leave only the icon visible, with no button chrome around
    // it.
    btnColorCf.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorCf.setBorder( BorderFactory.createEmptyBorder() );
    btnColorCf.addActionListener(new ActionColorListener(CONTENT_BOOK_FG));
    btnColorCf.setBackground(darkWhite);

    btnColorCb =new JButton(image);
    btnColorCb.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorCb.setBorder( BorderFactory.createEmptyBorder() );
    btnColorCb.addActionListener(new ActionColorListener(CONTENT_BOOK_BG));
    btnColorCb.setBackground(darkWhite);


    btnColorHBf =new JButton(image);
    btnColorHBf.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorHBf.setBorder( BorderFactory.createEmptyBorder() );
    btnColorHBf.addActionListener(new ActionColorListener(BID_FG));
    btnColorHBf.setBackground(darkWhite);

    btnColorHBb =new JButton(image);
    btnColorHBb.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorHBb.setBorder( BorderFactory.createEmptyBorder() );
    btnColorHBb.addActionListener(new ActionColorListener(BID_BG));
    btnColorHBb.setBackground(darkWhite);

    btnColorHAf =new JButton(image);
    btnColorHAf.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorHAf.setBorder( BorderFactory.createEmptyBorder() );
    btnColorHAf.addActionListener(new ActionColorListener(ASK_FG));
    btnColorHAf.setBackground(darkWhite);

    btnColorHAb =new JButton(image);
    btnColorHAb.setMargin(new java.awt.Insets(0, 0, 0, 0));
    btnColorHAb.setBorder( BorderFactory.createEmptyBorder() );
    btnColorHAb.addActionListener(new ActionColorListener(ASK_BG));
    btnColorHAb.setBackground(darkWhite);
  }

  /**
   * Puts a swatch at column 0 and its chooser button at column 1. Both keep their preferred size
   * (fill NONE, weightx 0), are anchored west and have 3px insets.
   */
  protected JPanel createColorsButtonPanel(JLabel label,JButton btn) {
    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
    panel.setBackground(darkWhite);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    gbc.insets=new Insets(3,3,3,3);
    gbc.fill=GridBagConstraints.NONE;
    gbc.anchor=GridBagConstraints.WEST;
    gbc.weightx=0;
    GraphicUtil.gblAdd(panel,label,gbc,0,0,1,1);
    GraphicUtil.gblAdd(panel,btn,gbc,1,0,1,1);
    return panel;
  }

  /** BOTTONI FONT */
  protected JPanel createGraphicPanel() {
    // The two resource strings are joined with "&" and no spaces, giving the title above the grid.
    String fontSize = application.getResourceString("FONTS_LABEL")
      + "&" + application.getResourceString("SETUP_COLORS_LABEL");

    JLabel lblFont_Size = new JLabel(fontSize);
    lblFont_Size.setBackground(bg1);
    lblFont_Size.setForeground(fg);
    lblFont_Size.setFont(bold);


    JLabel lblBGColors=new JLabel(application.getResourceString("BACKGROUND_LABEL"));
    lblBGColors.setBackground(background);
    lblBGColors.setForeground(fg);
    lblBGColors.setFont(bold);

    JLabel lblFGColors=new JLabel(application.getResourceString("FOREGROUND_LABEL"));
    lblFGColors.setBackground(background);
    lblFGColors.setForeground(fg);
    lblFGColors.setFont(bold);

    // Each swatch/button pair gets its own small panel so it fits a single cell of the grid below.
    JPanel pCFG=createColorsButtonPanel(lblFG,btnColorCf);
    JPanel pCBG=createColorsButtonPanel(lblBG,btnColorCb);

    JPanel pBidFG=createColorsButtonPanel(lblHFGBid,btnColorHBf);
    JPanel pBidBG=createColorsButtonPanel(lblHBGBid,btnColorHBb);

    JPanel pAskFG=createColorsButtonPanel(lblHFGAsk,btnColorHAf);
    JPanel pAskBG=createColorsButtonPanel(lblHBGAsk,btnColorHAb);

    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    panel.setLayout(gbl);
    panel.setBackground(bg1);
    // Two stacked 1px LineBorders in the configured line colours make a 2px double frame.
    panel.setBorder(BorderFactory.createCompoundBorder( new LineBorder(application.getConfLine1Color(),1),
                                                        new LineBorder(application.getConfLine2Color(),1)));


    // Grid layout: row 0 holds the column headers, foreground at column 1 and background at column
    // 2. Rows 1 to 3 are content, bid and ask.
    gbc.insets=new Insets(0,3,3,3);
    gbc.fill=GridBagConstraints.NONE;
    gbc.weightx=0;
    GraphicUtil.gblAdd(panel,lblFGColors,gbc,1,0,1,1);

    // A 30px left inset separates the background column from the foreground column on every row.
    gbc.insets=new Insets(0,30,3,3);
    GraphicUtil.gblAdd(panel,lblBGColors,gbc,2,0,1,1);

    gbc.insets=new Insets(0,3,3,15);
    gbc.anchor=GridBagConstraints.WEST;
    GraphicUtil.gblAdd(panel,lblContent,gbc,0,1,1,1);

    gbc.insets=new Insets(0,3,3,3);
    GraphicUtil.gblAdd(panel,pCFG,gbc,1,1,1,1);

    gbc.insets=new Insets(0,30,3,3);
    GraphicUtil.gblAdd(panel,pCBG,gbc,2,1,1,1);

    // A blank filler at column 3 with weightx 1 takes all extra width, so the swatch pairs stay
    // packed to the left.
    gbc.insets=new Insets(0,30,3,3);
    gbc.weightx=1;
    GraphicUtil.gblAdd(panel,new JLabel(" "),gbc,3,1,1,1);

    gbc.insets=new Insets(0,3,3,15);
    gbc.weightx=0;
    GraphicUtil.gblAdd(panel,lblHeaderBid,gbc,0,2,1,1);

    gbc.insets=new Insets(0,3,3,3);
    GraphicUtil.gblAdd(panel,pBidFG,gbc,1,2,1,1);

    gbc.insets=new Insets(0,30,3,3);
    GraphicUtil.gblAdd(panel,pBidBG,gbc,2,2,1,1);

    gbc.insets=new Insets(0,30,3,3);
    gbc.weightx=1;
    GraphicUtil.gblAdd(panel,new JLabel(" "),gbc,3,2,1,1);

    // The ask row uses a 15px bottom inset, leaving a gap between the grid and its frame.
    gbc.insets=new Insets(0,3,15,15);
    gbc.weightx=0;
    GraphicUtil.gblAdd(panel,lblHeaderAsk,gbc,0,3,1,1);

    gbc.insets=new Insets(0,3,15,3);
    GraphicUtil.gblAdd(panel,pAskFG,gbc,1,3,1,1);

    gbc.insets=new Insets(0,30,15,3);
    GraphicUtil.gblAdd(panel,pAskBG,gbc,2,3,1,1);

    gbc.insets=new Insets(0,30,15,3);
    gbc.weightx=1;
    GraphicUtil.gblAdd(panel,new JLabel(" "),gbc,3,3,1,1);

    JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,2,0));
    finalPanel.setBackground(background);
    finalPanel.setLayout(new BorderLayout(0, 0));
    finalPanel.add("North", lblFont_Size);
    finalPanel.add("Center", panel);

    return finalPanel;
  }

  /**
   * Builds the Reset and Default buttons shown under the preview. Reset restores the colours from
   * when the window opened. Default loads the application's default colours.
   */
  protected JPanel createMidleButtonPanel() {
    JButton btnReset = GraphicUtil
      .createGradientTextButton(font, application.getResourceString("RESET_BTN_LABEL"), bg1);
    // Width grows with the application font size. For example, a font size of 12 gives 73 + 12 =
    // 85px wide by 18px high.
    btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnReset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reset();
      }
    });

    JButton btnResetDefault = GraphicUtil
      .createGradientTextButton(font, application.getResourceString("DEFAULT_BTN_LABEL"), bg1);
    btnResetDefault.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnResetDefault.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resetDefault();
      }
    });

    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10,0,10,0));
    GridBagLayout gbl2 = new GridBagLayout();
    GridBagConstraints gbc2 = new GridBagConstraints();

    buttonPanel.setLayout(gbl2);
    buttonPanel.setBackground(bg1);

    gbc2.insets=new Insets(0,3,3,3);
    gbc2.fill=GridBagConstraints.NONE;
    gbc2.anchor=GridBagConstraints.CENTER;
    gbc2.weightx=0;
    GraphicUtil.gblAdd(buttonPanel,btnReset,gbc2,0,0,1,1);
    GraphicUtil.gblAdd(buttonPanel,btnResetDefault,gbc2,1,0,1,1);

    return buttonPanel;
  }


  /**
   * Builds the dialog row. OK applies the colours and closes, Apply only applies, and Cancel only
   * closes.
   */
  public JPanel createButtonPanel() {
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
    buttonPanel.setBackground(background);

    JButton btnOk = GraphicUtil.createGradientTextButton(font, application.getResourceString("OK_BTN_LABEL"), background);
    btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // confirm runs before closing, so the graphic is updated before the window goes away.
        confirm();
        closeAction.actionPerformed(e);
      }
    });

    JButton btnApply = GraphicUtil.createGradientTextButton(font, application.getResourceString("APPLY_BTN_LABEL"), background);
    btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirm();
      }
    });

    JButton btnCancel = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), background);
    btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeAction.actionPerformed(e);
      }
    });

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    buttonPanel.setLayout(gbl);
    // A 15px right inset spaces OK and Apply apart. Cancel, the last button, gets none.
    gbc.insets=new Insets(0,0,0,15);
    gbc.fill=GridBagConstraints.NONE;
    gbc.weightx=1;
    gbc.anchor=GridBagConstraints.EAST;
    // Empty labels at columns 0 and 4, each with weightx 1, split the spare width equally, which
    // centres the three buttons.
    GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,0,0,1,1);

    gbc.anchor=GridBagConstraints.CENTER;
    gbc.weightx=0;
    GraphicUtil.gblAdd(buttonPanel,btnOk,gbc,1,0,1,1);
    GraphicUtil.gblAdd(buttonPanel,btnApply,gbc,2,0,1,1);

    gbc.insets=new Insets(0,0,0,0);
    GraphicUtil.gblAdd(buttonPanel,btnCancel,gbc,3,0,1,1);

    gbc.weightx=1;
    gbc.anchor=GridBagConstraints.WEST;
    GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,4,0,1,1);


    return buttonPanel;
  }

  /**
   * Writes all six local colours into the BookTableGraphic, changed or not. It then asks the
   * application to reload the "ForexOrderEntry" graphic so the change shows outside this window.
   */
  protected void confirm() {
    tableGraphicsBook.setCBG(localBgColorBook); tableGraphicsBook.setCFG(localFgColorBook);
    tableGraphicsBook.setBidBG(localHBgColorBid); tableGraphicsBook.setBidFG(localHFgColorBid);tableGraphicsBook.setAskBG(localHBgColorAsk);
    tableGraphicsBook.setAskFG(localHFgColorAsk);
    application.reloadGraphic("ForexOrderEntry",null);
  }

  /**
   * Both methods pass a null colour. The reset branches of setColor ignore it and take their
   * colours from the snapshot or from the defaults.
   */
  protected void reset() {  setColor(null , RESET_COMAND);  }
  protected void resetDefault() {  setColor(null , RESET_DEFAULT_COMAND);  }

  /** Bottoni COLORI */
  public class ActionColorListener implements ActionListener {
    String comand;

    public ActionColorListener(String comandName) {
      this.comand=comandName;
    }

    public void actionPerformed(ActionEvent e) {
      detachColorChooser(comand);
    }
  }

  /**
   * Seeds the chooser with the current local colour for the command. The comparisons run in order,
   * and a command matching none of them starts the chooser at white.
   */
  public void detachColorChooser(String comand) {
    Color color;
    if( comand.equals(CONTENT_BOOK_BG) ) { color= localBgColorBook; }
    else if( comand.equals(CONTENT_BOOK_FG) ) { color= localFgColorBook; }
    else if( comand.equals(ASK_BG) ) { color=localHBgColorAsk; }
    else if( comand.equals(ASK_FG) ) { color= localHFgColorAsk; }
    else if( comand.equals(BID_BG) ) { color= localHBgColorBid; }
    else if( comand.equals(BID_FG) ) { color= localHFgColorBid; }
    else {  color= Color.white; }
    showColorChooser(comand, color);
  }

  protected String getResourceString(String m){  return application.getResourceString(m); }

  /** Pannello dei Colori */
  protected void showColorChooser (String comand, Color color) {
      // Final copies so the anonymous listeners below can capture the command and the chooser.
      final String comandName=comand;
      final JColorChooser tcc = new JColorChooser();
      tcc.setColor(color);
      tcc.setPreviewPanel(null);
      ColorSelectionModel model = tcc.getSelectionModel();
      // register a default listener to show the color in the overriding backgound
      model.addChangeListener(new ChangeListener() { public void stateChanged (ChangeEvent e) { Color newColor = tcc.getColor(); setColor( newColor, comandName ); }  });
      tcc.setBorder(BorderFactory.createTitledBorder(comandName));
      // An empty JPanel replaces the chooser's standard preview, so no sample is shown inside the
      // chooser itself; the preview in this window does that job.
      tcc.setPreviewPanel(new JPanel());

      // Both listeners only hide the chooser. The colour already sent to setColor by the change
      // listener is kept whichever one is pressed.
      ActionListener okListner = new ActionListener() {  public void actionPerformed (ActionEvent e) { tcc.setVisible(false);  } };
      ActionListener cancelListner = new ActionListener() {public void actionPerformed (ActionEvent e) { tcc.setVisible(false); } };
      AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
      // Removes the third chooser panel that the JColorChooser supplies. Index 2 requires at least
      // three panels to be present.
      tcc.removeChooserPanel( objs[2] );
      // The dialog is modal, owned by the application's external frame and titled with the command
      // name.
      JDialog dialog = JColorChooser.createDialog( application.getExternalFrame(),comandName,true,tcc,okListner,cancelListner);
      // Because the dialog is modal, this call blocks until OK or Cancel hides it, so
      // detachColorChooser returns only after the user is done.
      dialog.show();
    }

  /** Field Color CHANGER */
  public void setColor(Color color, String comand)  {
    if (comand.equals(CONTENT_BOOK_BG)) {
      localBgColorBook=color;
      lblBG.setBackground(color);
      lblBG.setForeground(checkColor(color));
      // Only the two outer price panels are repainted. The decimal panels inside them are
      // non-opaque, so the new background shows through them.
      bidPanel.setBackground(color); askPanel.setBackground(color);
    }  else if (comand.equals(CONTENT_BOOK_FG) ) {
      localFgColorBook=color;
      lblFG.setBackground(color);
      lblFG.setForeground(checkColor(color));
      bidPriceLabel.setForeground(color);
      bidDecimalLabel.setForeground(color); bidLastDecLabel.setForeground(color);
      askPriceLabel.setForeground(color);
      askDecimalLabel.setForeground(color); askLastDecLabel.setForeground(color);
    }   else if ( comand.equals(ASK_BG) ) {
      localHBgColorAsk=color;
      lblHBGAsk.setBackground(color);
      lblHBGAsk.setForeground(checkColor(color));
      askLabel.setBackground(color); askQtyLabel.setBackground(color);
    }  else if ( comand.equals(ASK_FG) ) {
      localHFgColorAsk=color;
      lblHFGAsk.setBackground(color);
      lblHFGAsk.setForeground(checkColor(color));
      askLabel.setForeground(color); askQtyLabel.setForeground(color);
    }  else if ( comand.equals(BID_BG) ) {
      localHBgColorBid=color;
      lblHBGBid.setBackground(color);
      lblHBGBid.setForeground(checkColor(color));
      bidLabel.setBackground(color); bidQtyLabel.setBackground(color);
    } else if ( comand.equals(BID_FG) ) {
      localHFgColorBid=color;
      lblHFGBid.setBackground(color);
      lblHFGBid.setForeground(checkColor(color));
      bidLabel.setForeground(color); bidQtyLabel.setForeground(color);
    } else if ( comand.equals(RESET_COMAND) ) {
      // body INIT
      localBgColorBook=initBgColorBook;
      lblBG.setBackground(initBgColorBook);
      lblBG.setForeground(checkColor(initBgColorBook));
      bidPanel.setBackground(initBgColorBook); askPanel.setBackground(initBgColorBook);
      // content INIT
      localFgColorBook=initFgColorBook;
      lblFG.setBackground(initFgColorBook);
      lblFG.setForeground(checkColor(initFgColorBook));
      bidPriceLabel.setForeground(initFgColorBook);
      bidDecimalLabel.setForeground(initFgColorBook); bidLastDecLabel.setForeground(initFgColorBook);
      askPriceLabel.setForeground(initFgColorBook);
      askDecimalLabel.setForeground(initFgColorBook); askLastDecLabel.setForeground(initFgColorBook);
      // ASK BG INIT
      localHBgColorAsk=initHBgColorAsk;
      lblHBGAsk.setBackground(initHBgColorAsk);
      lblHBGAsk.setForeground(checkColor(initHBgColorAsk));
      askLabel.setBackground(initHBgColorAsk);
      askQtyLabel.setBackground(initHBgColorAsk);
      // ASK FG INIT
      localHFgColorAsk=initHFgColorAsk;
      lblHFGAsk.setBackground(initHFgColorAsk);
      lblHFGAsk.setForeground(checkColor(initHFgColorAsk));
      askLabel.setForeground(initHFgColorAsk); askQtyLabel.setForeground(initHFgColorAsk);
      // BID BG INIT
      localHBgColorBid=initHBgColorBid;
      lblHBGBid.setBackground(initHBgColorBid);
      lblHBGBid.setForeground(checkColor(initHBgColorBid));
      bidLabel.setBackground(initHBgColorBid);
      bidQtyLabel.setBackground(initHBgColorBid);
      // BID FG INIT
      localHFgColorBid=initHFgColorBid;
      lblHFGBid.setBackground(initHFgColorBid);
      lblHFGBid.setForeground(checkColor(initHFgColorBid));
      bidLabel.setForeground(initHFgColorBid); bidQtyLabel.setForeground(initHFgColorBid);
    } else if ( comand.equals(RESET_DEFAULT_COMAND) ) {
      // Looks up the application's default graphic for "ForexOrderEntry". The cast requires that
      // entry to be a BookTableGraphic.
      BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic) application.getDefaultFontsColors().getTableGraphic("ForexOrderEntry");
      // body GENERAL COLOR
      localBgColorBook=defaultTableGraphicsBook.getCBG();
      lblBG.setBackground(localBgColorBook);
      lblBG.setForeground(checkColor(localBgColorBook));
      bidPanel.setBackground(localBgColorBook); askPanel.setBackground(localBgColorBook);
      // content COLOR
      localFgColorBook=defaultTableGraphicsBook.getCFG();
      lblFG.setBackground(localFgColorBook);
      lblFG.setForeground(checkColor(localFgColorBook));
      bidPriceLabel.setForeground(localFgColorBook);
      bidDecimalLabel.setForeground(localFgColorBook); bidLastDecLabel.setForeground(localFgColorBook);
      askPriceLabel.setForeground(localFgColorBook);
      askDecimalLabel.setForeground(localFgColorBook); askLastDecLabel.setForeground(localFgColorBook);
      // BID BG COLOR
      localHBgColorBid=defaultTableGraphicsBook.getBidBG();
      lblHBGBid.setBackground(localHBgColorBid);
      lblHBGBid.setForeground(checkColor(localHBgColorBid));
      bidLabel.setBackground(localHBgColorBid); bidQtyLabel.setBackground(localHBgColorBid);
      // BID FG COLOR
      localHFgColorBid=defaultTableGraphicsBook.getBidFG();
      lblHFGBid.setBackground(localHFgColorBid);
      lblHFGBid.setForeground(checkColor(localHFgColorBid));
      bidLabel.setForeground(localHFgColorBid); bidQtyLabel.setForeground(localHFgColorBid);
      // ASK BG COLOR
      localHBgColorAsk=defaultTableGraphicsBook.getAskBG();
      lblHBGAsk.setBackground(localHBgColorAsk);
      lblHBGAsk.setForeground(checkColor(localHBgColorAsk));
      askLabel.setBackground(localHBgColorAsk);   askQtyLabel.setBackground(localHBgColorAsk);
      // ASK FG COLOR
      localHFgColorAsk=defaultTableGraphicsBook.getAskFG();
      lblHFGAsk.setBackground(localHFgColorAsk);
      lblHFGAsk.setForeground(checkColor(localHFgColorAsk));
      askLabel.setForeground(localHFgColorAsk);
      askQtyLabel.setForeground(localHFgColorAsk);
    }
  }

 /** Preview / Prezione tasti Ask/bid */
  protected JPanel createPreviewPanel() {
      // Fixed preview sizes: 11pt for the quantity row, 20pt for the price labels and 35pt for the
      // "00" decimals. The last digit uses the default font size.
      Font boldFont=new Font(font.getName(),Font.BOLD,11);
      Font midleFont=new Font(font.getName(), Font.BOLD, 20);
      Font bigFont=new Font(font.getName(), Font.BOLD, 35);
      Font smallFont=new Font(font.getName(), Font.BOLD, font.getSize());
      JPanel qtyPanel = GraphicUtil.createPanelWithInsets();
      qtyPanel.setBackground(bg1);
      // A 1px white line on the left edge of the quantity strip.
      qtyPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.white));

      bidLabel = new JLabel();
      bidLabel.setBackground(localHBgColorBid);
      bidLabel.setForeground(localHFgColorBid);
      bidLabel.setHorizontalAlignment(SwingConstants.LEFT);
      bidLabel.setOpaque(true);
      bidLabel.setFont(boldFont);
      // The leading space on the left-aligned bid text, and the trailing space on the
      // right-aligned ask text, keep both texts off the outer edges.
      bidLabel.setText(" " + getResourceString("DC_bidQuantity1"));

      bidQtyLabel = new JLabel();
      bidQtyLabel.setName("bid");
      bidQtyLabel.setBackground(localHBgColorBid);
      bidQtyLabel.setForeground(localHFgColorBid);
      bidQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      bidQtyLabel.setOpaque(true);
      bidQtyLabel.setFont(boldFont);
      bidQtyLabel.setText("--- ");
      // The right 1px border uses getDarkColor applied to the window background with 90, and is
      // shared by the separators in this preview.
      bidQtyLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GraphicUtil.getDarkColor(background, 90)));

      askLabel = new JLabel();
      askLabel.setFont(boldFont);
      askLabel.setForeground(localHFgColorAsk);
      askLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      askLabel.setBackground(localHBgColorAsk);
      askLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GraphicUtil.getDarkColor(background, 90)));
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

      GridBagLayout gbl0 = new GridBagLayout(); GridBagConstraints gbc0 = new GridBagConstraints();
      qtyPanel.setLayout(gbl0);
      gbc0.insets=new Insets(0, 1, 0, 0);
      gbc0.fill=GridBagConstraints.HORIZONTAL;
      gbc0.weightx=0;
      gbc0.anchor=GridBagConstraints.WEST;
      // Row layout: bid header at column 0 and bid quantity at column 1, then ask quantity at
      // column 2 and ask header at column 3. Only the two quantity cells have weightx 1, so they
      // share the spare width and keep the headers at their natural size.
      GraphicUtil.gblAdd(qtyPanel,bidLabel, gbc0, 0, 0, 1, 1);
      gbc0.insets=new Insets(0, 0, 0, 0);
      gbc0.weightx=1;
      gbc0.anchor=GridBagConstraints.EAST;
      GraphicUtil.gblAdd(qtyPanel,bidQtyLabel, gbc0, 1, 0, 1, 1);
      gbc0.anchor=GridBagConstraints.WEST;
      GraphicUtil.gblAdd(qtyPanel,askQtyLabel, gbc0, 2, 0, 1, 1);
      gbc0.weightx=0;
      gbc0.anchor=GridBagConstraints.EAST;
      GraphicUtil.gblAdd(qtyPanel,askLabel, gbc0, 3, 0, 1, 1);

    /** BID PART */
      bidPanel = GraphicUtil.createPanelWithInsets();
      bidPanel.setName("bid");
      bidPanel.setBackground(localBgColorBook);
      bidPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, GraphicUtil.getDarkColor(background, 90)));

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
      bidDecimalLabel.setAlignmentY(1);

      bidLastDecLabel = new JLabel("0",SwingConstants.LEFT);
      bidLastDecLabel.setFont(smallFont);
      bidLastDecLabel.setForeground(localFgColorBook);
      bidLastDecLabel.setHorizontalAlignment(SwingConstants.CENTER);
      bidLastDecLabel.setVerticalAlignment(SwingConstants.BOTTOM);
      bidLastDecLabel.setAlignmentY(1);

      JPanel bidDecPanel = GraphicUtil.createPanelWithInsets();
      bidDecPanel.setBackground(localBgColorBook);
      bidDecPanel.setLayout(new BoxLayout(bidDecPanel, BoxLayout.X_AXIS));
      bidDecPanel.add(bidDecimalLabel); bidDecPanel.add(bidLastDecLabel);
      // Non-opaque so the panel behind it shows through; setColor recolours only bidPanel, never
      // this panel.
      bidDecPanel.setOpaque(false);

      GridBagLayout gbl = new GridBagLayout(); GridBagConstraints gbc = new GridBagConstraints();
      bidPanel.setLayout(gbl);
      gbc.insets=new Insets(0, 0, 0, 0);
      gbc.fill=GridBagConstraints.NONE;
      gbc.weightx=0;
      gbc.anchor=GridBagConstraints.CENTER;
      // Price text sits in the top row and the decimal digits below it, centred, both at their
      // preferred size.
      GraphicUtil.gblAdd(bidPanel, bidPriceLabel, gbc, 0, 0, 1, 1);
      GraphicUtil.gblAdd(bidPanel, bidDecPanel, gbc, 0, 1, 1, 2);

      /** ASK PART */
      askPanel = GraphicUtil.createPanelWithInsets();
      askPanel.setName("ask");
      askPanel.setBackground(localBgColorBook);
      askPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, GraphicUtil.getDarkColor(background, 90)));

      askPriceLabel = new JLabel();
      askPriceLabel.setFont(midleFont);
      askPriceLabel.setForeground(localFgColorBook);
      askPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
      askPriceLabel.setText(getResourceString("DC_askPrice1"));

      askDecimalLabel = new JLabel("00",SwingConstants.LEFT);
      askDecimalLabel.setFont(bigFont);
      askDecimalLabel.setAlignmentY(1);
      askDecimalLabel.setForeground(localFgColorBook);

      askLastDecLabel = new JLabel("0",SwingConstants.LEFT);
      askLastDecLabel.setFont(smallFont);
      askLastDecLabel.setForeground(localFgColorBook);
      askLastDecLabel.setHorizontalAlignment(SwingConstants.CENTER);
      askLastDecLabel.setVerticalAlignment(SwingConstants.BOTTOM);
      askLastDecLabel.setAlignmentY(1);

      JPanel askDecPanel = GraphicUtil.createPanelWithInsets();
      askDecPanel.setBackground(localBgColorBook);
      askDecPanel.setLayout(new BoxLayout(askDecPanel, BoxLayout.X_AXIS));
      askDecPanel.add(askDecimalLabel); askDecPanel.add(askLastDecLabel);
      // Non-opaque for the same reason as the bid decimals: content background changes reach only
      // askPanel.
      askDecPanel.setOpaque(false);

      GridBagLayout gbl2 = new GridBagLayout(); GridBagConstraints gbc2 = new GridBagConstraints();
      askPanel.setLayout(gbl2);
      gbc2.insets=new Insets(0, 0, 0, 0);
      gbc2.fill=GridBagConstraints.NONE;
      gbc2.weightx=0;
      gbc2.anchor=GridBagConstraints.CENTER;
      // The ask half uses rows 1 and 2 rather than 0 and 1. GridBagLayout only uses the relative
      // order, so the price still sits above the decimals.
      GraphicUtil.gblAdd(askPanel, askPriceLabel, gbc2, 0, 1, 1, 1);
      GraphicUtil.gblAdd(askPanel, askDecPanel, gbc2, 0, 2, 1, 1);

      JPanel bidAskPanel0 = GraphicUtil.createPanelWithInsets();
      bidAskPanel0.setBackground(localBgColorBook);
      // A one-row, two-column GridLayout gives the bid and ask halves equal widths.
      bidAskPanel0.setLayout(new GridLayout(1, 2, 0, 0));
      bidAskPanel0.add(bidPanel); bidAskPanel0.add(askPanel);

      /** BID ASK PART */
      JPanel bidAskPanel = GraphicUtil.createPanelWithInsets();
      bidAskPanel.setBackground(localBgColorBook);
      bidAskPanel.setLayout(new BorderLayout(0, 0));
      bidAskPanel.add("North", qtyPanel);
      bidAskPanel.add("Center", bidAskPanel0);

      JPanel centralPanel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
      centralPanel.setBackground(bg1);
      centralPanel.setBorder(BorderFactory.createCompoundBorder( new LineBorder(application.getConfLine1Color(),1),
                                                                 new LineBorder(application.getConfLine2Color(),1)));

      JLabel preview = new JLabel(application.getResourceString("PREVIEW_LABEL"));
      preview.setFont(bold);
      preview.setForeground(fg);

      centralPanel.setLayout(new BorderLayout(0, 0));
      centralPanel.add("Center", bidAskPanel);
      // The Reset and Default buttons sit inside the framed preview, directly under the price
      // halves.
      centralPanel.add("South", createMidleButtonPanel());

      JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      panel2.setBackground(background);
      panel2.setLayout(new BorderLayout(0, 0));
      panel2.add("North", preview);
      panel2.add("Center", centralPanel);
    return panel2;
  }

  /**
   * Picks black or white text for a swatch. Any channel above 150 gives black, otherwise white.
   * For example, (100,120,150) gives white and (151,0,0) gives black. A null colour gives black.
   */
  public Color checkColor(Color color) {
    if (color!=null) {
      int red = color.getRed(), green = color.getGreen(), blue = color.getBlue();
      if( (red  <= 150 )  &&   (green  <= 150 ) &&   (blue  <= 150)) { return Color.white; }
      else {  return Color.black; }
    } else {   return Color.black; }
  }

  /**
   * Does nothing; the preview in this window is refreshed only through setColor.
   */
  public void reloadGraphics() {
  }

  /**
   * The array matches the public constructor's parameter types in order, which is what
   * Class.getConstructor needs to locate it.
   */
  public static Class[] getConstructorParamClasses() {
    return new Class[] { Application.class, BookTableGraphic.class, String.class};
  }

  public String getHelpName() { return null; }
  public void onClose() { }
  public void setHighlighterEnabled(boolean enable, boolean mono) { }

}

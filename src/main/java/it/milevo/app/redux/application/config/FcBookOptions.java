/*
 * Builds a Swing options panel for editing the display flags, contract width and, for a new
 * template, the name of a BookFcInfo book template. The constructor copies the current values from
 * the template into local fields and then builds a grid of checkboxes plus a row of buttons.
 * Preview calls apply(), which copies the checkbox states onto the preview window's book info, or
 * onto a clone of the template, and reloads that window without changing the template itself.
 * confirm() writes the states into the template, registers a new template if needed, reloads every
 * order-entry window and saves the templates. Save calls the configuration window's confirm() and
 * Cancel calls close().
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class FcBookOptions
  extends GraphicUtil.JPanelWithInsets
{
  
  /**
   * Template being edited: the constructor reads it, confirm() writes into it, and apply() only
   * clones it when the preview has no info of its own.
   */
  protected BookFcInfo bfcInfo;
  /**
   * Owning configuration window; it supplies the application's fonts, colours and resource
   * strings, the preview window and the close and confirm actions.
   */
  protected FcOeConfigurationWindow configuration;
  protected JCheckBox checkShowMaxMin;
  protected JCheckBox checkUseMouseTrading;
  protected JCheckBox checkShowContract;
  protected JCheckBox checkShowContractHeader;
  protected JCheckBox checkShowStockPF;
  protected JCheckBox checkShowStockPFHeader;
  protected JCheckBox checkShowBookHeader;
  protected JCheckBox checkShowOeBar;
  protected JCheckBox checkShowHeavyQty;
  protected JCheckBox checkShowOrderLine;
  protected JCheckBox checkShowAllLevels;
  protected JCheckBox checkShowHotKeys;
  protected JCheckBox checkPreviewDim;
  /**
   * Contract width input; it is filled from bfcInfo directly rather than from localContractWidth.
   */
  protected RoundNumberField contractWidthFiled;
  /**
   * Created only when the template still has BookFcInfo.NEW_TEMPLATE_NAME, so confirm() uses a
   * non-null value to mean "register a new template".
   */
  protected RoundTextField templateNameField;
  
  /**
   * Snapshot of the template's flags, taken in the constructor; createMainPanel reads these to set
   * each checkbox's initial state.
   */
  protected boolean localUseMouseTrading;
  protected boolean localShowMaxMin;
  protected boolean localShowContract;
  protected boolean localShowContractHeader;
  protected boolean localShowStockPF;
  protected boolean localShowStockPFHeader;
  protected boolean localShowBookHeader;
  protected boolean localShowOeBar;
  protected boolean localShowHeavyQty;
  protected boolean localShowOrderLine;
  protected boolean localShowAllLevels;
  protected boolean localShowHotKeys;
  
  protected Dimension localPreviewDim;
  protected int localContractWidth;
  
  /**
   * bg1 and bg2 are both set to bg in the constructor, so every panel and checkbox shares the
   * configuration background.
   */
  protected Color bg, bg1, bg2, fgConf;
  protected Font df;

  /**
   * The local fields must be filled before createMainPanel() runs, because each checkbox's
   * setSelected reads them; moving the add calls above the snapshot would show every box
   * unchecked.
   */
  public FcBookOptions(FcOeConfigurationWindow config, BookFcInfo info) {
    super();
    configuration = config;
    bfcInfo = info;
    df = configuration.getApplication().getDefaultFont();
    bg = configuration.getApplication().getConfBackgroundColor();
    bg1 = bg;
    bg2 = bg;
    fgConf = configuration.getApplication().getConfForegroundColor();
    
    localUseMouseTrading  = bfcInfo.getUseMouseTrading();
    localShowContract     = bfcInfo.getShowContract();
    localShowContractHeader = bfcInfo.getShowContractHeader();
    localShowStockPF      = bfcInfo.getShowStockPF();
    localShowStockPFHeader= bfcInfo.getShowStockPFHeader();
    localShowBookHeader   = bfcInfo.getShowBookHeader();
    localShowOeBar        = bfcInfo.getShowOeBar();
    localShowHeavyQty     = bfcInfo.getShowHeavyQuantity();
    localShowOrderLine    = bfcInfo.getShowOrdersLine();
    localShowAllLevels    = bfcInfo.getShowAllLevels();
    localShowHotKeys      = bfcInfo.getShowHotKeys();
    localPreviewDim       = bfcInfo.getTemplateDimension();
    localContractWidth    = bfcInfo.getContractWidth();
    localShowMaxMin       = bfcInfo.isShowMaxMin();
    
    setInsets(new Insets(5, 3, 0, 3));
    setLayout(new BorderLayout(0,0));
    
    // Plain filler in the Center region takes up the spare height, so the options stay at the top
    // and the buttons at the bottom.
    JPanel empty = new JPanel();
    empty.setBackground(bg);
    
    setBackground(bg);
    
    add("North" , createMainPanel());
    add("Center", empty        );
    add("South" , createButtonPanel());
  }
  
  /**
   * Creates every checkbox and field that apply() and confirm() later read, so this must run
   * before either button can act.
   */
  protected JPanel createMainPanel() {
    
    checkUseMouseTrading = new JCheckBox(configuration.getApplication().getResourceString("USE_MOUSE_TRADING_LABEL"));
    checkUseMouseTrading.setBackground(bg1);
    checkUseMouseTrading.setForeground(fgConf);
    checkUseMouseTrading.setFont(df);
    checkUseMouseTrading.setSelected(localUseMouseTrading);
    
    checkShowContract = new JCheckBox(configuration.getApplication().getResourceString("SHOW_CONTRACT_LABEL"));
    checkShowContract.setBackground(bg1);
    checkShowContract.setForeground(fgConf);
    checkShowContract.setFont(df);
    checkShowContract.setSelected(localShowContract);
    
    checkShowMaxMin = new JCheckBox(configuration.getApplication().getResourceString("SHOW_MAX_MIN_LABEL"));
    checkShowMaxMin.setBackground(bg1);
    checkShowMaxMin.setForeground(fgConf);
    checkShowMaxMin.setFont(df);
    checkShowMaxMin.setSelected(localShowMaxMin);
    
    checkShowContractHeader = new JCheckBox(configuration.getApplication().getResourceString("SHOW_CONTRACT_HEADER_LABEL"));
    checkShowContractHeader.setBackground(bg1);
    checkShowContractHeader.setForeground(fgConf);
    checkShowContractHeader.setFont(df);
    checkShowContractHeader.setSelected(localShowContractHeader);
    
    checkShowStockPF = new JCheckBox(configuration.getApplication().getResourceString("SHOW_STOCK_PF_LABEL"));
    checkShowStockPF.setBackground(bg1);
    checkShowStockPF.setForeground(fgConf);
    checkShowStockPF.setFont(df);
    checkShowStockPF.setSelected(localShowStockPF);
    
    checkShowStockPFHeader = new JCheckBox(configuration.getApplication().getResourceString("SHOW_STOCK_PF_HEADER_LABEL"));
    checkShowStockPFHeader.setBackground(bg1);
    checkShowStockPFHeader.setForeground(fgConf);
    checkShowStockPFHeader.setFont(df);
    checkShowStockPFHeader.setSelected(localShowStockPFHeader);

    checkShowBookHeader = new JCheckBox(configuration.getApplication().getResourceString("SHOW_BOOK_HEADER_LABEL"));
    checkShowBookHeader.setBackground(bg1);
    checkShowBookHeader.setForeground(fgConf);
    checkShowBookHeader.setFont(df);
    checkShowBookHeader.setSelected(localShowBookHeader);

    checkShowOeBar = new JCheckBox(configuration.getApplication().getResourceString("SHOW_ORDER_ENTRY_BAR_LABEL"));
    checkShowOeBar.setBackground(bg1);
    checkShowOeBar.setForeground(fgConf);
    checkShowOeBar.setFont(df);
    checkShowOeBar.setSelected(localShowOeBar);

    checkShowHeavyQty = new JCheckBox(configuration.getApplication().getResourceString("SHOW_RANGE_BAR_LABEL"));
    checkShowHeavyQty.setBackground(bg1);
    checkShowHeavyQty.setForeground(fgConf);
    checkShowHeavyQty.setFont(df);
    checkShowHeavyQty.setSelected(localShowHeavyQty);
    
    checkShowOrderLine = new JCheckBox(configuration.getApplication().getResourceString("SHOW_ORDER_LINE_LABEL"));
    checkShowOrderLine.setBackground(bg1);
    checkShowOrderLine.setForeground(fgConf);
    checkShowOrderLine.setFont(df);
    checkShowOrderLine.setSelected(localShowOrderLine);
    
    checkShowAllLevels = new JCheckBox(configuration.getApplication().getResourceString("SHOW_20_LEVELS"));
    checkShowAllLevels.setBackground(bg1);
    checkShowAllLevels.setForeground(fgConf);
    checkShowAllLevels.setFont(df);
    checkShowAllLevels.setSelected(localShowAllLevels);

    checkShowHotKeys = new JCheckBox(configuration.getApplication().getResourceString("SHOW_HOTKEYS"));
    checkShowHotKeys.setBackground(bg1);
    checkShowHotKeys.setForeground(fgConf);
    checkShowHotKeys.setFont(df);
    checkShowHotKeys.setSelected(localShowHotKeys);

    // This label is a literal rather than a resource string, and the box always starts unchecked,
    // so the preview size is saved only when the user asks for it each time.
    checkPreviewDim = new JCheckBox("Save Preview Dimension");
    checkPreviewDim.setBackground(bg1);
    checkPreviewDim.setForeground(fgConf);
    checkPreviewDim.setFont(df);
    checkPreviewDim.setSelected(false);

    // The character set passed here holds only the ten digits, so only digits can be typed into
    // the field.
    contractWidthFiled = new RoundNumberField(configuration.getApplication().getDecimal2digitFormat(),
                                              6,
                                              "1234567890",
                                              bg1, 
                                              true);
    contractWidthFiled.setForeground(fgConf);
    contractWidthFiled.setFont(df);

    // Keeps the field's computed preferred width but fixes its height at 17 px to match the
    // template name field.
    contractWidthFiled.setPreferredSize(new Dimension(contractWidthFiled.getPreferredSize().width, 17));
    contractWidthFiled.setNumber(new Integer(bfcInfo.getContractWidth()));
    
    // The same name test is repeated at the grid's end to add the label and field; both tests must
    // stay in step or a null field would be added.
    if (bfcInfo.getTemplateName().equals(BookFcInfo.NEW_TEMPLATE_NAME)) {
      templateNameField = new RoundTextField(15, bg1);
      templateNameField.setFont(df);
      templateNameField.setForeground(fgConf);
      templateNameField.setPreferredSize(new Dimension(templateNameField.getPreferredSize().width, 17));
    }
    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
    panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(configuration.getApplication().getConfLine1Color(), 1),
                                                       new LineBorder(configuration.getApplication().getConfLine2Color(), 1)));

    GridBagLayout       gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    
    panel.setLayout(gbl);
    panel.setBackground(bg1);
    // All cells use WEST and no extra weight, so the grid keeps its natural size and its
    // checkboxes line up on the left.
    gbc.anchor = GridBagConstraints.WEST;
    
    gbc.insets = new Insets(5,5,3,0);
    gbc.fill   = GridBagConstraints.NONE;
    gbc.weightx = 0;

    // Two columns of checkboxes: rows 0 to 5 each hold a pair, row 6 holds the contract width and
    // row 7 holds the optional template name.
    GraphicUtil.gblAdd(panel, checkUseMouseTrading, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowMaxMin, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowContract, gbc, 0, 1, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowContractHeader, gbc, 1, 1, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowStockPF, gbc, 0, 2, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowStockPFHeader, gbc, 1, 2, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowBookHeader, gbc, 0, 3, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowOeBar, gbc, 1, 3, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowHeavyQty, gbc, 0, 4, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowOrderLine, gbc, 1, 4, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowAllLevels, gbc, 0, 5, 1, 1);
    GraphicUtil.gblAdd(panel, checkShowHotKeys, gbc, 1, 5, 1, 1);
    
    JPanel contractWidthPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    contractWidthPanel.setLayout(new BorderLayout(3,0));
    contractWidthPanel.setBackground(bg1);
    JLabel contractWidthLabel = new JLabel(configuration.getApplication().getResourceString("CONTRACT_PIXEL_LABEL"));
    contractWidthLabel.setFont(df);
    contractWidthLabel.setForeground(fgConf);
    contractWidthLabel.setBackground(bg1);
    
    contractWidthPanel.add("Center", contractWidthFiled);
    contractWidthPanel.add("West"  , contractWidthLabel);
    
    // Label West and field Center inside one BorderLayout cell keep the caption and input together
    // in column 0.
    GraphicUtil.gblAdd(panel, contractWidthPanel, gbc, 0, 6, 1, 1);
    
    if (bfcInfo.getTemplateName().equals(BookFcInfo.NEW_TEMPLATE_NAME)) {
      JLabel label = new JLabel(configuration.getApplication().getResourceString("TEMPLATE_NAME_LABEL"));
      label.setFont(df);
      label.setForeground(fgConf);

      // The name label is right-aligned against its field in column 1; the anchor is reset to WEST
      // at once so the field and any later cells are left-aligned.
      gbc.anchor = GridBagConstraints.EAST;
      GraphicUtil.gblAdd(panel, label, gbc, 0, 7, 1,1);
      gbc.anchor = GridBagConstraints.WEST;
      GraphicUtil.gblAdd(panel, templateNameField, gbc, 1, 7, 1,1);
    }
    return panel;
  }
  
  protected JPanel createButtonPanel() {
    
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
    buttonPanel.setBackground(bg);
        
    JButton btnPreview  = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("ANTEPRIMA_LABEL"), bg);
    // Each button is 73 px plus the font size wide; with a font size of 12 it is 85 x 18.
    btnPreview.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
    btnPreview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    });

    JButton btnOk    = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("SAVE_LABEL"), bg);
    btnOk.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        configuration.confirm();
      }
    });
    
    JButton btnCancel    = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
    btnCancel.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(), 18));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    
    GridBagLayout       gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    
    buttonPanel.setLayout(gbl);
    gbc.insets = new Insets(0,0, 0, 15);
    
    gbc.fill   = GridBagConstraints.NONE;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    // Empty labels with weightx 1.0 at columns 0 and 4 take up the spare width equally, which
    // centres the three buttons between them.
    GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0,0,1,1);
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0; 
    GraphicUtil.gblAdd(buttonPanel, btnOk    , gbc, 1, 0, 1,1);
    GraphicUtil.gblAdd(buttonPanel, btnPreview  , gbc, 2, 0, 1,1);

    // The 15 px right gap separates Save and Preview; Cancel is last, so its gap is cleared.
    gbc.insets = new Insets(0,0, 0, 0);
    GraphicUtil.gblAdd(buttonPanel, btnCancel   , gbc, 3, 0, 1,1);
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4,0,1,1);
    return buttonPanel;
  }
  
  /**
   * Pushes the current checkbox and width values into the preview window only. The mouse-trading
   * and max/min flags are not copied here; they reach the template only in confirm().
   */
  protected void apply() {
    FCOrderEntryWindow preview = (FCOrderEntryWindow)configuration.getPreview();
    // If the preview already holds book info, edits build on it across repeated Preview clicks;
    // only when it has none is a clone of bfcInfo used, which leaves the template itself
    // unchanged.
    BookFcInfo preInfo = preview.getBookInfoPreview();
    preview.show();
    if (preInfo == null)
      preInfo = (BookFcInfo)bfcInfo.clone();
    
    boolean flag = checkShowBookHeader.isSelected();
    preInfo.setShowBookHeader(flag);

    flag = checkShowContract.isSelected();
    preInfo.setShowContract(flag);

    flag = checkShowContractHeader.isSelected();
    preInfo.setShowContractHeader(flag);

    flag = checkShowStockPF.isSelected();
    preInfo.setShowStockPF(flag);

    flag = checkShowStockPFHeader.isSelected();
    preInfo.setShowStockPFHeader(flag);
    
    flag = checkShowOeBar.isSelected();
    preInfo.setShowOeBar(flag);
      
    flag = checkShowHeavyQty.isSelected();
    preInfo.setShowHeavyQuantity(flag);

    flag = checkShowOrderLine.isSelected();
    preInfo.setShowOrdersLine(flag);
      
    flag = checkShowAllLevels.isSelected();
    preInfo.setShowAllLevels(flag);

    flag = checkShowHotKeys.isSelected();
    preInfo.setShowHotKeys(flag);

    // A null number leaves the preview's previous contract width in place.
    Number num = contractWidthFiled.getNumber();
    if (num != null)
      preInfo.setContractWidth(num.intValue());
    
    // Uses the preview window's current on-screen size, so the user can resize the preview first
    // and then press Preview with the box checked.
    if (checkPreviewDim.isSelected())
      preInfo.setTemplateDimension(preview.getSize());
    
    preview.reloadBookInfoPreview(preInfo);
  }
  
  /**
   * Returns false when the new template name is blank or the user declines to overwrite an
   * existing name. The flags are already written into bfcInfo when those checks fail, because they
   * are set first.
   */
  protected boolean confirm() {
    boolean go = true;
    
    boolean flag = checkShowBookHeader.isSelected();
    bfcInfo.setShowBookHeader(flag);

    flag = checkShowContract.isSelected();
    bfcInfo.setShowContract(flag);

    flag = checkShowContractHeader.isSelected();
    bfcInfo.setShowContractHeader(flag);

    flag = checkShowStockPF.isSelected();
    bfcInfo.setShowStockPF(flag);

    flag = checkShowStockPFHeader.isSelected();
    bfcInfo.setShowStockPFHeader(flag);

    flag = checkShowOeBar.isSelected();
    bfcInfo.setShowOeBar(flag);
      
    flag = checkShowHeavyQty.isSelected();
    bfcInfo.setShowHeavyQuantity(flag);
    
    flag = checkShowOrderLine.isSelected();
    bfcInfo.setShowOrdersLine(flag);
      
    flag = checkShowAllLevels.isSelected();
    bfcInfo.setShowAllLevels(flag);

    flag = checkShowHotKeys.isSelected();
    bfcInfo.setShowHotKeys(flag);

    flag = checkUseMouseTrading.isSelected();
    bfcInfo.setUseMouseTrading(flag);

    flag = checkShowMaxMin.isSelected();
    bfcInfo.setShowMaxMin(flag);

    if (templateNameField != null) {
      String name = templateNameField.getText();
      // A null name or one made only of whitespace, such as "   ", is rejected with a message
      // before any template lookup.
      if (name == null || name.trim().length() == 0) {
        configuration.getApplication().showMessageDialog(configuration.getApplication().getResourceString("IWFC_NAME_WARNING"));
        return false;
      }

      // A template that already has this name triggers a warning option dialog; go then holds the
      // user's answer, and false stops the save before the name is set.
      if (configuration.getApplication().getBookFcTemplates().getTemplate(name) != null)
        go = configuration.getApplication().showOptionDialog(this,
                                                             configuration.getApplication().getResourceStringParameter("CHART4_WARNING", 
                                                             "template"), 
                                                             configuration.getApplication().getResourceString("WARNING_LABEL"));
      if (! go) return false;
      // The name is set before addTemplate so that the template is registered under the name just
      // entered rather than the new-template placeholder.
      bfcInfo.setTemplateName(name);
      configuration.getApplication().getBookFcTemplates().addTemplate(bfcInfo);
    }
    
    Number num = contractWidthFiled.getNumber();
    if (num != null)
          bfcInfo.setContractWidth(num.intValue());
    
    // Unlike apply(), this takes the size from the configuration window's getPreviewDimension(),
    // and only when getPreviewNoShow() returns a window.
    if (checkPreviewDim.isSelected() && configuration.getPreviewNoShow() != null)
      bfcInfo.setTemplateDimension(configuration.getPreviewDimension());
    // Every open order-entry window, found by class name, reloads its options for this template
    // name. Only windows whose own template name matches get their hotkey toolbar toggled. control
    // is true for the first matching window only: with three windows of which the second and third
    // match, the second gets true and the third false.
    Vector windows = configuration.getApplication().getWindowsManager().getWindowByClass("it.milevo.app.redux.application.FCOrderEntryWindow");
    boolean control = true;
    for (int i=0; i<windows.size(); i++) {
      FCOrderEntryWindow window = (FCOrderEntryWindow)windows.get(i);
      window.reloadBookFcOption(bfcInfo.getTemplateName());
      if (window.getBookFcInfo().getTemplateName().equals(bfcInfo.getTemplateName())) {
        window.hideShowHotKeysToolbar(checkShowHotKeys.isSelected(), control);
        control = false;
      }
    }
    // Templates are written out after all windows have reloaded; at this point go is always true,
    // since each failing path has already returned false.
    configuration.getApplication().writeBookFcTemplate(null);
    return go;
  }
  
  /**
   * Cancel leaves bfcInfo as it is; any values apply() pushed stay only in the preview window's
   * own book info.
   */
  protected void close() {
    configuration.close();
  }

}

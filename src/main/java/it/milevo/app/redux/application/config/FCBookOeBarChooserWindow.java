/*
 * Builds a window for configuring an order entry bar, with a left list of hidden functions and a
 * right list of visible functions. Each list shows resource labels, while its internalItem vector
 * holds the internal function names at matching indexes. The constructor and reload fill the
 * visible list from the bar info's current composition, and the hidden list from the available
 * components whose label is not already visible. Arrow buttons move the selected entry between the
 * lists or reorder the visible one. configureOeBar copies the visible names back into the bar
 * info, and confirm then asks open monitor and matrix windows to reload their toolbars. For FC
 * books, apply instead pushes the composition into a separate preview window, which closePreview
 * shuts.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.OrderEntryMonitorWindow;
import it.milevo.app.redux.application.VerticalMatrixWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.OrderEntryBarInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * L'OE  per un book FC ha un suo oe bar in esecuzione.
 * Questa finestra serve per la sua configurazione
 */
public class FCBookOeBarChooserWindow extends InternalWindow {
  
  /**
   * Prepended to a function's internal name to form the resource key of its display label; a name
   * X is looked up as BAR_X.
   */
  protected static String PREFIX = "BAR_";
  
  /**
   * Bar settings being edited. Its composition is read on build and reload, and it is overwritten
   * by configureOeBar. Its concrete type decides which buttons are built and where the changes are
   * sent.
   */
  protected OrderEntryBarInfo oeBarInfo;
  
  /**
   * Appears in the title of FC book windows and selects the template passed to the preview window.
   */
  protected String templateName;
  
  /**
   * Hidden functions. Its internalItem holds the internal names at the same indexes as the labels
   * in sourceModel.
   */
  protected DNDColumnsList sourceList;
  
  /**
   * Visible functions in bar order. The order of its internalItem is what configureOeBar and apply
   * write back.
   */
  protected DNDColumnsList targetList;
  
  protected DefaultListModel  targetModel;
  
  protected DefaultListModel sourceModel;
  
  /**
   * The constructor sets bg, bg1 and bg2 to the same configured background colour held in confBg.
   */
  protected Color bg, bg1, bg2, confBg, fg;
  
  protected Font df;
  
  /**
   * Created lazily by getPreview and replaced whenever it is not visible; null until the first
   * preview.
   */
  protected FCOrderEntryWindow preview;
  
  /**
   * Closes this window; the save, OK and cancel handlers run it after their other work.
   */
  protected ActionTemplate closeAction;
  
  /**
   * Internal names of the functions the bar can show. The hidden list is drawn from these, minus
   * the ones already visible.
   */
  protected String[] components;
  
  public FCBookOeBarChooserWindow(Application application, String windowType, String templateName, OrderEntryBarInfo info) {
    // Registered under the name FCBookOeBarChooser; the name and title are replaced below when
    // windowType is recognised.
    super(application, "FCBookOeBarChooser", "", application.getResourceString("ORDER_ENTRY_BAR_LABEL"),true,true,true,true);
    
    oeBarInfo = info;
    // components must not be null, because its length sizes both lists below.
    components = oeBarInfo.getAllOeBarComponent();
    
    confBg=application.getConfBackgroundColor();
    bg=confBg;
    bg1=confBg;
    bg2=confBg;
    fg=application.getConfForegroundColor();
    df=application.getDefaultFont();
    this.templateName = templateName;
    closeAction=new CloseAction(application.getResourceString("CLOSE_LABEL"),application,this);
    
    targetList = new DNDColumnsList(1,components.length);
    targetList.setFont(df);
    targetModel = new DefaultListModel();
    Vector v= new Vector();
    
    // Each non-null name in the composition becomes a visible row. Its label is the resource
    // string for PREFIX plus the name, or the name itself when the lookup returns null.
    String[] barComposition = oeBarInfo.getOeBarComposition();
    String itemName;
    String str;
    if(oeBarInfo != null){
      // Example: a composition {A, null, B} gives two rows labelled for A and B, and internalItem
      // becomes {A, B}.
      for(int i = 0; i < barComposition.length; i++ ) {
        itemName = barComposition[i];
        if(itemName != null) {
          String label = application.getResourceString(PREFIX + itemName);
          targetModel.addElement(label != null ? label : itemName);
          // Label and name are added together, so that index i in the model and in internalItem
          // describe the same function.
          targetList.internalItem.addElement(itemName);
        }
      }
    } else {
      targetModel.addElement("Target Item1");
      targetModel.addElement("Target Item2");
      targetModel.addElement("Target Item3");
      targetModel.addElement("Target Item4");
    }
    JPanel targetPanel = getListPanel(targetList, application.getResourceString("VISIBLE_FUNCTION_LABEL"), targetModel);
    // The up and down buttons for reordering sit on the east side of the visible list.
    targetPanel.add("East", createEastButtonPanel());
    targetPanel.setBackground(bg1);
    
    sourceList = new DNDColumnsList(0, components.length-1);
    sourceList.setFont(df);
    sourceModel = new DefaultListModel();
    v= new Vector();
    if(components != null){
      // A component goes to the hidden list only if its label is not already in the visible model.
      // The test compares labels, not names, so two functions sharing one label end up on one side
      // only. Example: components A, B, C with composition B put A and C in the hidden list, in
      // that order.
      for(int i = 0; i < components.length; i++){
        itemName = components[i];
        str=null;
        // A missing resource is caught and treated like a null label, so the internal name is
        // shown instead.
        try{
          str = application.getResourceString(PREFIX + itemName);
        } catch(MissingResourceException mre){}
        
        // senza etichetta si usa il nome interno della funzione
        if(str == null){
          if(itemName != null){
            str = itemName;
          }
        }
        
        if(str != null && !targetModel.contains(str)){
          sourceModel.addElement(str);
          sourceList.internalItem.addElement(itemName);
        }
      }
    } else {
      sourceModel.addElement("Source Item1");
      sourceModel.addElement("Source Item2");
      sourceModel.addElement("Source Item3");
      sourceModel.addElement("Source Item4");
    }
    
    JPanel sourcePanel = getListPanel(sourceList, application.getResourceString("HIDDEN_FUNCTION_LABEL"), sourceModel);
    sourcePanel.setBackground(bg1);
    
    
    JPanel centralButtonPanel = createCentralButtonPanel();
    // The move buttons are placed east of the hidden-list panel, which puts them between the two
    // lists in the row.
    sourcePanel.add("East", centralButtonPanel);
    
    JPanel pp3=GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
    pp3.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1), new LineBorder(application.getConfLine2Color(),1)));
    pp3.setBackground(bg1);
    pp3.setLayout(new BoxLayout(pp3, BoxLayout.X_AXIS));
    pp3.add(sourcePanel);
    pp3.add(targetPanel);
    // The width left for the lists is the row's preferred width minus the move buttons. Each list
    // gets half of it minus 2, and then 5 pixels shift from the visible side to the hidden side.
    // Example: a 400-wide row with 40-wide buttons leaves 360, halves of 178, then 183 and 173.
    Dimension dim = new Dimension(pp3.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, pp3.getPreferredSize().height);
    Dimension dim2=new Dimension(dim.width/2-2,sourcePanel.getPreferredSize().height);
    
    sourcePanel.setPreferredSize(new Dimension(dim2.width+5,dim2.height));
    targetPanel.setPreferredSize(new Dimension(dim2.width-5,dim2.height));
    
    JPanel central=GraphicUtil.createPanelWithInsets(new Insets(5,5,0,5));
    central.setBackground(bg);
    central.setLayout(new BorderLayout());
    central.add("Center", pp3);
    
    setLayout(new BorderLayout(0,0));
    add("Center", central);
    
    add("South", createButtonPanel());
    
    // Any other windowType keeps the name and title set by the superclass constructor call.
    if(windowType.equals("IwFcBook")) {
      setName("IwFcBook" + templateName);
      setTitle(application.getResourceString("iwFcBookLabel") + " " + templateName + " - " + application.getResourceString("ORDER_ENTRY_BAR_LABEL"));
    } else if(windowType.equals("OrderEntryMonitor")) {
      setName("OrderEntryMonitor");
      setTitle(application.getResourceString("mostroLabel") + " - " + application.getResourceString("ORDER_ENTRY_BAR_LABEL"));
    } else if(windowType.equals("VerticalMatrix")) {
      setName("VerticalMatrix");
      setTitle(application.getResourceString("matrixLabel") + " - " + application.getResourceString("ORDER_ENTRY_BAR_LABEL"));
    }
    
    // The palette layer sits above the default layer of the layered pane, so the window stays over
    // ordinary internal windows.
    setLayer(JLayeredPane.PALETTE_LAYER);
    setPreferredSize(new Dimension(300,300));
    setSize(new Dimension(300,300));
  }
  
  /**
   * The left arrow returns the selected visible entry to the hidden list, and the right arrow
   * moves the selected hidden entry into the visible list. Empty labels in rows 0 and 3 take all
   * the vertical weight, so the two buttons stay centred vertically.
   */
  protected JPanel createCentralButtonPanel() {
    JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
    btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
    btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    btnMoveLeft.setBackground(bg1);
    btnMoveLeft.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        moveRightToLeft();
      }
    });
    
    JButton btnMoveRight = new JButton(application.getImage("moveright"));
    btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
    btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    btnMoveRight.setBackground(bg1);
    btnMoveRight.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        moveLeftToRight();
      }
    });
    
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    GridBagLayout gbl=new GridBagLayout();
    GridBagConstraints gbc=new GridBagConstraints();
    buttonPanel.setLayout(gbl);
    buttonPanel.setBackground(bg1);
    gbc.insets=new Insets(0,4,0,4);
    gbc.fill=gbc.NONE;
    gbc.anchor=gbc.NORTH;
    gbc.weightx=1;
    gbc.weighty=1;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);
    gbc.anchor=gbc.CENTER;
    gbc.weighty=0;
    GraphicUtil.gblAdd(buttonPanel, btnMoveLeft, gbc, 0, 1, 1, 1);
    GraphicUtil.gblAdd(buttonPanel, btnMoveRight, gbc, 0, 2, 1, 1);
    gbc.weighty=1;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);
    return buttonPanel;
  }
  
  /**
   * Uses the same centred layout as the move buttons; up and down reorder the visible list and so
   * change the saved bar order.
   */
  protected JPanel createEastButtonPanel() {
    JButton btnUpTarget = new JButton(application.getImage("moveup"));
    btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
    btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    btnUpTarget.setBackground(bg1);
    btnUpTarget.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        targetItemUp();
      }
    });
    
    JButton btnDownTarget = new JButton(application.getImage("movedown"));
    btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
    btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    btnDownTarget.setBackground(bg1);
    btnDownTarget.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        targetItemDown();
      }
    });
    
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    GridBagLayout gbl=new GridBagLayout();
    GridBagConstraints gbc=new GridBagConstraints();
    buttonPanel.setLayout(gbl);
    buttonPanel.setBackground(bg1);
    gbc.insets=new Insets(0,2,0,2);
    gbc.fill=gbc.NONE;
    gbc.anchor=gbc.NORTH;
    gbc.weightx=1;
    gbc.weighty=1;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);
    gbc.anchor=gbc.CENTER;
    gbc.weighty=0;
    GraphicUtil.gblAdd(buttonPanel, btnUpTarget, gbc, 0, 1, 1, 1);
    GraphicUtil.gblAdd(buttonPanel, btnDownTarget, gbc, 0, 2, 1, 1);
    gbc.weighty=1;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);
    return buttonPanel;
  }
  
  /**
   * The buttons depend on the bar info type. For an FC book that is not a vertical book, the first
   * button only previews, and Save writes, confirms and runs the close action. For other infos,
   * Apply writes and confirms, while OK also closes the preview and the window. Cancel closes the
   * preview and the window without writing.
   */
  protected JPanel createButtonPanel() {
    
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
    buttonPanel.setBackground(bg);
    
    JButton btnPreview = null;
    JButton btnOk = null;  
    
    if(oeBarInfo instanceof BookFcInfo && !(oeBarInfo instanceof BookVerticalInfo)) {
      btnPreview = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("ANTEPRIMA_LABEL"), bg);
      // The width grows with the font size, at 73 plus the size; a 12-point font gives 85.
      btnPreview.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
      btnPreview.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          apply();
        }
      });
      
      btnOk = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("SAVE_LABEL"), bg);
      btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
      btnOk.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          configureOeBar();
          confirm();
          closeAction.actionPerformed(e);
        }
      });
    } else {
      
      btnPreview = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("APPLY_BTN_LABEL"), bg);
      btnPreview.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
      btnPreview.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          configureOeBar();
          confirm();
        }
      });
      
      btnOk = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bg);
      btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
      btnOk.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          configureOeBar();
          confirm();
          closePreview();
          closeAction.actionPerformed(e);
        }
      });
    }
    
    JButton btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("CANCEL_BTN_LABEL"), bg);
    btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    btnCancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        closePreview();
        closeAction.actionPerformed(e);
      }
    });
    // Empty labels in columns 0 and 4 share the spare width, which centres the three buttons.
    // 15-pixel right insets separate the first two buttons from their neighbours.
    GridBagLayout gbl=new GridBagLayout();
    GridBagConstraints gbc=new GridBagConstraints();
    buttonPanel.setLayout(gbl);
    gbc.fill=gbc.NONE;
    gbc.weightx=1;
    gbc.anchor=gbc.EAST;
    GraphicUtil.gblAdd(buttonPanel,new JLabel(""), gbc, 0, 0, 1,1);
    gbc.anchor=gbc.CENTER;
    gbc.weightx=0;
    gbc.insets=new Insets(0,0,0,15);
    GraphicUtil.gblAdd(buttonPanel,btnOk, gbc, 1, 0, 1,1);
    GraphicUtil.gblAdd(buttonPanel,btnPreview, gbc, 2, 0, 1,1);
    gbc.insets=new Insets(0,0,0,0);
    GraphicUtil.gblAdd(buttonPanel,btnCancel, gbc, 3, 0, 1,1);
    gbc.weightx=1;
    gbc.anchor=gbc.WEST;
    GraphicUtil.gblAdd(buttonPanel,new JLabel(""), gbc, 4, 0, 1,1);
    return buttonPanel;
    
  }
  
  /**
   * Takes both the label and the internal name from index i of the hidden list. The entry is
   * removed from the hidden list only when targetList.addElement returns true. The scroll then
   * shows the last row of the visible list.
   */
  protected void moveLeftToRight() {
    int i = sourceList.getSelectedIndex();
    if(i >= 0){
      Object selected = sourceList.getSelectedValue();
      Object intSelected = sourceList.internalItem.get(i);
      if(targetList.addElement(selected, intSelected)){
        targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() - 1, targetList.internalItem.size() - 1));
        sourceList.removeElement();
      }
    }
  }
  
  /**
   * Mirrors moveLeftToRight: the entry is removed from the visible list only when the hidden list
   * accepts it.
   */
  protected void moveRightToLeft() {
    int i = targetList.getSelectedIndex();
    if(i >= 0){
      Object selected = targetList.getSelectedValue();
      Object intSelected = targetList.internalItem.get(i);
      if(sourceList.addElement(selected, intSelected)){
        sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() - 1, sourceList.internalItem.size() - 1) );
        targetList.removeElement();
      }
    }
  }
  
  /**
   * Only a visible preview is closed. Any exception from setClosed is printed and swallowed, so
   * the caller's close action still runs.
   */
  public void closePreview() {
    if(preview != null && preview.isVisible())
      try {
	preview.setClosed(true);
      } catch (Exception e) {
	e.printStackTrace();
      }
  }
  
  /**
   * Wraps the list in a scroll pane with gradient scroll bars in the configured colour, installs
   * the given model on the list, and places a bold title label above it.
   */
  private JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
    JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    listPanel.setBackground(bg1);
    JScrollPane scrollPane = new JScrollPane(list);
    scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), confBg));
    scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), confBg));
    scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    
    list.setModel(listModel);
    
    JLabel nameListName = new JLabel(labelName);
    nameListName.setBackground(bg1);
    nameListName.setForeground(fg);
    nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
    listPanel.setLayout(new BorderLayout());
    listPanel.add(nameListName, BorderLayout.NORTH);
    listPanel.add(scrollPane, BorderLayout.CENTER);
    return listPanel;
  }
  
  /**
   * Moves the selected hidden entry up one row by removing it and reinserting it at i - 1, in both
   * the model and internalItem, then reselects it and scrolls to it. A selection at index 0, or no
   * selection (-1), does nothing.
   */
  protected void sourceItemUp() {
    int i = sourceList.getSelectedIndex();
    if(i > 0 ){
      Object selected = sourceList.getSelectedValue();
      Object intSelected = sourceList.internalItem.get(i); 
      sourceModel.remove(i);
      sourceList.internalItem.remove(i);
      sourceModel.insertElementAt(selected, i - 1);
      sourceList.internalItem.insertElementAt(intSelected, i - 1);
      sourceList.setSelectedIndex(i - 1);
      sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));
    }
  }
  
  protected void sourceItemDown() {
    int i = sourceList.getSelectedIndex();
    // i < size - 1 excludes the last row, which cannot move down; with 4 rows only indexes 0 to 2
    // move.
    if(i >= 0 && i < sourceModel.size() - 1){
      Object selected = sourceList.getSelectedValue();
      Object intSelected = sourceList.internalItem.get(i); 
      sourceModel.remove(i);
      sourceList.internalItem.remove(i);
      sourceModel.insertElementAt(selected, i + 1);
      sourceList.internalItem.insertElementAt(intSelected, i + 1);
      sourceList.setSelectedIndex(i + 1);
      sourceList.scrollRectToVisible(sourceList.getCellBounds(i + 1, i + 1));
    }		
  }
  
  /**
   * Uses the same remove-and-reinsert step on the visible list, so it changes the order that
   * configureOeBar stores; for example, selecting row 2 moves it to row 1.
   */
  protected void targetItemUp() {
    int i = targetList.getSelectedIndex();
    if(i > 0){
      Object selected = targetList.getSelectedValue();
      Object intSelected = targetList.internalItem.get(i);
      targetModel.remove(i);
      targetList.internalItem.remove(i);
      targetModel.insertElementAt(selected, i - 1);
      targetList.internalItem.insertElementAt(intSelected, i - 1);
      targetList.setSelectedIndex(i - 1);
      targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));
    }		
  }
  
  /**
   * Moves the selected visible entry down one row, keeping the label and the name aligned; the
   * last row and no selection are ignored.
   */
  protected void targetItemDown() {
    int i = targetList.getSelectedIndex();
    if(i >= 0 && i < targetModel.size() - 1){
      Object selected = targetList.getSelectedValue();
      Object intSelected = targetList.internalItem.get(i);
      targetModel.remove(i);
      targetList.internalItem.remove(i);
      targetModel.insertElementAt(selected, i + 1);
      targetList.internalItem.insertElementAt(intSelected, i + 1);
      targetList.setSelectedIndex(i + 1);
      targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));
    }		
  }
  
  /**
   * Copies the internal names of the visible list, in display order, into a new array and stores
   * it as the composition; labels are not stored. For an FC book that is not vertical, it then
   * reloads the bar of each open FCOrderEntryWindow for the book's template and writes the FC book
   * templates. A vertical book is handed to the application instead.
   */
  protected void configureOeBar() {
    
    String[] temp = new String[targetList.internalItem.size()];
    for (int i=0;i<targetList.internalItem.size();i++) {
      temp[i]=(String)targetList.internalItem.get(i);
    }
    oeBarInfo.setOeBarComposition(temp);
    
    if(oeBarInfo instanceof BookFcInfo && !(oeBarInfo instanceof BookVerticalInfo)) {
      // Windows are looked up by their fully qualified class name.
      Vector windows = application.getWindowsManager().getWindowByClass( "it.milevo.app.redux.application.FCOrderEntryWindow" );
      FCOrderEntryWindow w;
      for (int i=0; i<windows.size();i++) {
        w=(FCOrderEntryWindow)windows.get(i);
        w.reloadOEBar(((BookFcInfo)oeBarInfo).getTemplateName());
      }
      application.writeBookFcTemplate(null);  
    } else if(oeBarInfo instanceof BookVerticalInfo) {
      application.setBookVerticalInfo((BookVerticalInfo)oeBarInfo);
    }
    
  }
  
  /**
   * For a BookFcInfo, gets or opens the preview, shows it, and gives it a bar info carrying the
   * current visible composition. The preview's own info is reused when present; otherwise
   * oeBarInfo is cloned, and only that clone is written here. For other infos, confirm runs before
   * configureOeBar, the reverse of the order used by the button handlers.
   */
  protected void apply() {
    if(oeBarInfo instanceof BookFcInfo) {
      FCOrderEntryWindow previewWindow = (FCOrderEntryWindow)getPreview();
      BookFcInfo preInfo = previewWindow.getBookInfoPreview();
      previewWindow.show();
      if(preInfo == null) {
	preInfo = (BookFcInfo)((BookFcInfo)oeBarInfo).clone();
      }
      String[] temp = new String[targetList.internalItem.size()];
      for (int i=0; i<targetList.internalItem.size(); i++) {
        temp[i]=(String)targetList.internalItem.get(i);
      }
      preInfo.setOeBarComposition(temp);
      previewWindow.reloadBookInfoPreview(preInfo);
    } else {
      confirm();
      configureOeBar();
    }
  }
  
  /**
   * resetta l'oe bar con i valori di oeBarInfo
   */
  public void reload(){
    
    String[] barComposition = oeBarInfo.getOeBarComposition();
    String itemName;
    String str;
    // Each model is cleared together with its internalItem vector so their indexes stay aligned.
    // Moves that were not saved are discarded.
    targetModel.removeAllElements();
    targetList.internalItem.removeAllElements();
    if(oeBarInfo != null){
      for(int i = 0; i < barComposition.length; i++ ) {
        itemName = barComposition[i];
        if(itemName != null) {
          String label = application.getResourceString(PREFIX + itemName);
          targetModel.addElement(label != null ? label : itemName);
          targetList.internalItem.addElement(itemName);
        }
      }
    } else {
      targetModel.addElement("Target Item1");
      targetModel.addElement("Target Item2");
      targetModel.addElement("Target Item3");
      targetModel.addElement("Target Item4");
    }
    
    sourceModel.removeAllElements();
    sourceList.internalItem.removeAllElements();
    if(components != null){
      for(int i = 0; i < components.length; i++){
        itemName = components[i];
        str=null;
        try{
          str = application.getResourceString(PREFIX + itemName);
        } catch(MissingResourceException mre){}
        
        // senza etichetta si usa il nome interno della funzione
        if(str == null){
          if(itemName != null){
            str = itemName;
          }
        }
        
        // As in the constructor, the hidden entries are the components whose label is not already
        // visible.
        if(str != null && !targetModel.contains(str)){
          sourceModel.addElement(str);
          sourceList.internalItem.addElement(itemName);
        }
      }
    } else {
      sourceModel.addElement("Source Item1");
      sourceModel.addElement("Source Item2");
      sourceModel.addElement("Source Item3");
      sourceModel.addElement("Source Item4");
    }
    
  }
  
  /**
   * Reuses the preview while it is visible and calls show on it. Otherwise a detach action opens a
   * new FCOrderEntryWindow with the application, a null second argument, the template for
   * templateName, and true.
   */
  public InternalWindow getPreview() {
    if(preview != null && preview.isVisible()) {
	preview.show();
    } else {
      DetachInternalWindowAction detachAction = new DetachInternalWindowAction("FCBookPreview", application, FCOrderEntryWindow.class, null);
      detachAction.setConstructorParameters(new Object[]{application, null, application.getBookFcTemplates().getTemplate(templateName), Boolean.valueOf(true)});
      preview = (FCOrderEntryWindow)detachAction.perform();
    }
    return preview;
  }
  
  public void confirm() {
    
    // loaded Vector of OrderEntryMonitor
    Vector windows = application.getWindowsManager().getWindowByClass(OrderEntryMonitorWindow.class.getName());
    // Monitor and vertical matrix windows are found by class name.
    Vector windowsVM = application.getWindowsManager().getWindowByClass(VerticalMatrixWindow.class.getName());
    
    // reload the toolbar of the first monitor and of each vertical matrix
    if(windows.size() != 0) {
	((OrderEntryMonitorWindow)windows.elementAt(0)).reloadToolbar();
    }
    for(int i = 0; i < windowsVM.size(); i++) {
      ((VerticalMatrixWindow)windowsVM.elementAt(i)).reloadToolbar();
    }
    
  }
  
  /**
   * Parameter types of the constructor, in its order: application, window type, template name and
   * bar info.
   */
  public static Class[] getConstructorParamClasses() {
    return new Class[] { it.milevo.app.redux.application.Application.class, String.class, String.class, it.milevo.app.redux.application.bean.OrderEntryBarInfo.class };
  }
  
  // override
  public String getHelpName() {
    // No help entry is given for this window.
    return null;
  }
  
  /**
   * Has no effect for this window.
   */
  public void setHighlighterEnabled(boolean flag, boolean mono) {
  }
  
  /**
   * Has no effect for this window.
   */
  public void reloadGraphics() {
  }
  
  public void onClose() {
    // Closing this window also closes a visible preview.
    closePreview();
  }
  
}

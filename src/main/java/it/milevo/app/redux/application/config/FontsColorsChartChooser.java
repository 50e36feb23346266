/*
 * Lets the user edit the chart colours inside the configuration window: the user picks an entry
 * from one of two combo boxes, sees its colour on a swatch label and changes it through a modal
 * colour chooser. Colours are read and written by method name on the application's live ChartColor
 * object. Each combo has three parallel arrays of names, setters and getters, indexed by the
 * combo's selected index. Chooser changes are written at once, so Apply and OK only ask the
 * configuration window to redraw the chart, and OK then closes it. Reset copies back a clone taken
 * at construction, Default copies the application's default colours, and both then redraw.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.ChartColor;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.util.asyncjobs.JobUnit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Pannello per la scelta dei colori del grafico
**/

public class FontsColorsChartChooser extends GraphicUtil.JPanelWithInsets{

  /**
   * Command strings that tell the shared button listener and the chooser which combo a button
   * belongs to; the chooser also shows them as its title.
   */
  final String MAIN_COLOR = "MAIN_COLOR";
  final String OTHERS_COLOR = "OTHERS_COLOR";

  protected ConfigurationWindow configuration;
  /**
   * chartColor is the application's own object and is edited in place, so the chart sees every
   * change at its next reload; oldChartColor is a clone taken before any edit and is used only by
   * reset.
   */
  protected ChartColor chartColor,oldChartColor;

  protected JComboBox comboMainColors,comboOthersColors;
  protected JLabel mainLab,othersLab;
  protected JButton btnColorMain,btnColorOthers;
  protected Color bg;
  protected Font df;

  /**
   * The array fields declared at the end of the class are initialised before this body runs, so
   * createMainPanel can already index them.
   */
  public FontsColorsChartChooser(ConfigurationWindow configurationWindow, FontsColors fc){
    configuration = configurationWindow;
    chartColor = configurationWindow.getApplication().getFontsColors().getChartColor();
    // The clone must be taken before any edit so that reset returns to the colours in force when
    // the panel opened.
    oldChartColor = (ChartColor)chartColor.clone();

    bg = configuration.getApplication().getBackgroundColor();
    df =  configuration.getApplication().getDefaultFont();
    setInsets(new Insets(0,0,0,0));
    setBackground(bg);
    add(createMainPanel());
  }

  /**
  *Crea il pannello principale
  **/
  protected JPanel createMainPanel(){

    comboMainColors = new JComboBox(mainColorsName);
    comboMainColors.setFont(df);
    comboMainColors.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    // This listener is added before the swatch labels exist, but it only fires on later selection
    // changes, by which time mainLab is set; the selected index is reused as the index into
    // mainColorsGet.
    comboMainColors.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        int i = comboMainColors.getSelectedIndex();
        mainLab.setBackground(getColor(mainColorsGet[i]));
      }
    });
    comboOthersColors = new JComboBox(othersColorName);
    comboOthersColors.setFont(df);
    comboOthersColors.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

    comboOthersColors.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        int i = comboOthersColors.getSelectedIndex();
        othersLab.setBackground(getColor(othersColorGet[i]));
      }
    });

    // The swatch starts on entry 0, matching the combo's initial selection; a null from getColor
    // leaves the label's default background.
    mainLab = new JLabel(" CL ");
    mainLab.setOpaque(true);
    mainLab.setFont(df);
    Color c = getColor(mainColorsGet[0]);
    if(c != null) mainLab.setBackground(c);
    mainLab.setBorder(BorderFactory.createLineBorder(Color.black));
    mainLab.setMinimumSize(new Dimension(3,3));
    othersLab = new JLabel(" CL ");
    othersLab.setOpaque(true);
    othersLab.setFont(df);
    c = getColor(othersColorGet[0]);
    if(c != null) othersLab.setBackground(c);
    othersLab.setBorder(BorderFactory.createLineBorder(Color.black));
    othersLab.setMinimumSize(new Dimension(3,3));

    // Both chooser buttons share one icon and differ only in the command passed to their listener.
    ImageIcon image = configuration.getApplication().getImage("colori");
    btnColorMain = new JButton(image);
    btnColorMain.setMargin(new Insets(0,0,0,0));
    btnColorMain.setBorder(BorderFactory.createEmptyBorder());
    btnColorMain.setBackground(bg);
    btnColorMain.addActionListener(new ActionColorListener(MAIN_COLOR));
    btnColorOthers = new JButton(image);
    btnColorOthers.setMargin(new Insets(0,0,0,0));
    btnColorOthers.setBorder(BorderFactory.createEmptyBorder());
    btnColorOthers.setBackground(bg);
    btnColorOthers.addActionListener(new ActionColorListener(OTHERS_COLOR));
    JLabel lab1 = new JLabel("Grafico");
    lab1.setFont(df);
    lab1.setBackground(bg);
    JLabel lab2 = new JLabel("Indi.secondari");
    lab2.setFont(df);
    lab2.setBackground(bg);

    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    panel.setBackground(bg);

    // Grid columns: 0 holds the captions, 1 the combos with a 40-pixel gap on the right, 2 the
    // swatches and 3 the chooser buttons.
    gbc.insets = new Insets(3,3,3,2);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(panel,lab1,gbc,0,0,1,1);
    GraphicUtil.gblAdd(panel,lab2,gbc,0,1,1,1);

    gbc.insets = new Insets(3,3,3,40);

    GraphicUtil.gblAdd(panel,comboMainColors,gbc,1,0,1,1);
    GraphicUtil.gblAdd(panel,comboOthersColors,gbc,1,1,1,1);

    gbc.insets = new Insets(5,3,5,3);

    GraphicUtil.gblAdd(panel,mainLab,gbc,2,0,1,1);
    GraphicUtil.gblAdd(panel,othersLab,gbc,2,1,1,1);

    GraphicUtil.gblAdd(panel,btnColorMain,gbc,3,0,1,1);
    GraphicUtil.gblAdd(panel,btnColorOthers,gbc,3,1,1,1);

    // The empty labels in column 4 take all spare width, so the controls stay packed on the left.
    gbc.weightx = 1.0;

    GraphicUtil.gblAdd(panel,new JLabel(""),gbc,4,0,2,1);
    GraphicUtil.gblAdd(panel,new JLabel(""),gbc,4,1,2,1);

    JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(3,5,3,5));
    panel2.setLayout(new BorderLayout(0,0));
    panel2.setBackground(bg);
    panel2.add("Center",panel);
    panel2.add("South",createButtonPanel());
    return panel2;
  }

  /**
  *Crea il pannello dei bottoni
  **/
  protected JPanel createButtonPanel(){
    JButton btnReset = GraphicUtil.createGradientTextButton(df,configuration.getApplication().getResourceString("RESET_BTN_LABEL"),bg);
    // The width grows with the application font size; for example, size 12 gives 73 + 12 = 85 by
    // 18 pixels.
    btnReset.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
    btnReset.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        reset();
      }
    });
    JButton btnResetDefault = GraphicUtil.createGradientTextButton(df,configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"),bg);
    btnResetDefault.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
    btnResetDefault.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
          resetDefault();
      }
    });

    JButton btnOk = GraphicUtil.createGradientTextButton(df,configuration.getApplication().getResourceString("OK_BTN_LABEL"),bg);
    btnOk.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
    btnOk.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // OK redraws and then closes; Apply below only redraws.
        confirm();
        close();
      }
    });
    JButton btnApply = GraphicUtil.createGradientTextButton(df,configuration.getApplication().getResourceString("APPLY_BTN_LABEL"),bg);
    btnApply.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize().intValue(),18));
    btnApply.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        confirm();
      }
    });
    JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,0,0));
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    buttonPanel.setLayout(gbl);
    buttonPanel.setBackground(bg);
    gbc.insets = new Insets(0,3,5,3);
    gbc.fill = GridBagConstraints.NONE;
    // The empty label in column 0 takes all spare width, which pushes the buttons to the right
    // edge in the order OK, Apply, Reset, Default.
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,0,0,1,1);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    GraphicUtil.gblAdd(buttonPanel,btnOk,gbc,1,0,1,1);
    GraphicUtil.gblAdd(buttonPanel,btnApply,gbc,2,0,1,1);
    GraphicUtil.gblAdd(buttonPanel,btnReset,gbc,3,0,1,1);
    GraphicUtil.gblAdd(buttonPanel,btnResetDefault,gbc,4,0,1,1);
    return buttonPanel;
  }

  /**
   * Copies the snapshot into the live object and refreshes each swatch for its combo's current
   * selection. It then redraws, so the chart shows the restored colours without pressing Apply.
   */
  protected void reset(){
    setAllColors(oldChartColor);
    mainLab.setBackground(getColor(mainColorsGet[comboMainColors.getSelectedIndex()]));
    othersLab.setBackground(getColor(othersColorGet[comboOthersColors.getSelectedIndex()]));
    confirm();
  }
  /**
   * Works like reset, but the source is the ChartColor of the application's default FontsColors.
   */
  protected void resetDefault(){
    setAllColors(configuration.getApplication().getDefaultFontsColors().getChartColor());
    mainLab.setBackground(getColor(mainColorsGet[comboMainColors.getSelectedIndex()]));
    othersLab.setBackground(getColor(othersColorGet[comboOthersColors.getSelectedIndex()]));
    confirm();
  }
  /**
   * Writes no colours, because they are already in chartColor; it only asks the configuration
   * window to reload the "Chart" graphic.
   */
  protected void confirm(){
    configuration.reloadGraphic("Chart");
  }
  protected void close(){
    configuration.close();
  }


  /**
   * Hands chartColor, the setter name and c as the only argument to a JobUnit and runs it. Any
   * exception is printed and swallowed, which leaves the stored colour as it was.
   */
  public void setColor(String methodName,Color c){
    try{
      JobUnit ju = new JobUnit(chartColor,methodName,new Object[] {c});
      ju.callJob();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Runs the named getter on chartColor through a JobUnit and casts the result; any exception,
   * including a failed cast, is printed and yields null.
   */
  public Color getColor(String methodName){
    try{
      JobUnit ju = new JobUnit(chartColor,methodName,new Object[]{});
      Object obj = ju.callJob();
      return (Color)obj;
    }catch(Exception e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Copies each attribute, using ChartColor's own name tables, into the existing chartColor
   * instead of replacing it, so holders of that reference see the change; cc is only read.
   */
  public void setAllColors(ChartColor cc){
    for(int i =0;i<ChartColor.attributeNames.length;i++){
      chartColor.setColor(ChartColor.setMethodNames[i],cc.getColor(ChartColor.getMethodNames[i]));
    }
  }

  /**
   * One listener class serves both chooser buttons, and its command is fixed at construction.
   */
  public class ActionColorListener implements ActionListener{
    String comand;

    public ActionColorListener(String comandName){
      comand = comandName;
    }

    public void actionPerformed(ActionEvent e) {
      detachColorChooser(comand);
    }
  }

  /**
   * Seeds the chooser with the colour of the entry now selected in the matching combo; any other
   * command starts from white.
   */
  public void detachColorChooser(String comand){
    Color color ;
    if(comand.equals(MAIN_COLOR))
      color = getColor(mainColorsGet[comboMainColors.getSelectedIndex()]);
    else if (comand.equals(OTHERS_COLOR))
      color = getColor(othersColorGet[comboOthersColors.getSelectedIndex()]);
    else
      color = Color.white;

    showColorChooser(comand,color);
    return;
  }

  protected void showColorChooser(String comand,Color color){
    final String comandName = comand;
    // A new chooser is built on each click; the final locals are captured by the anonymous
    // listeners below.
    final JColorChooser tcc = new JColorChooser();
    tcc.setColor(color);
    tcc.setPreviewPanel(null);
    // Each change in the chooser's selection is written at once to the swatch and to chartColor,
    // using the setter at the combo's currently selected index.
    tcc.getSelectionModel().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
          Color newColor = tcc.getColor();
          if(comandName.equals(MAIN_COLOR)){
          mainLab.setBackground(newColor);
          setColor(mainColorsSet[comboMainColors.getSelectedIndex()],newColor);
        }else if(comandName.equals(OTHERS_COLOR)){
          othersLab.setBackground(newColor);
          setColor(othersColorSet[comboOthersColors.getSelectedIndex()],newColor);
        }
      }
    });
    tcc.setBorder(BorderFactory.createTitledBorder(comandName));
    // An empty panel as the preview leaves no visible preview area, so the swatch label in this
    // panel shows the result instead.
    tcc.setPreviewPanel(new JPanel());
    // Both OK and Cancel only hide the chooser. The change listener has already stored the
    // colours, so Cancel does not revert them; the Reset button does.
    ActionListener okListner = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        tcc.setVisible(false);
      }
    };
    ActionListener cancelListner = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        tcc.setVisible(false);
      }
    };

    AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
    // Removes the third panel returned by getChooserPanels, which requires the chooser to offer at
    // least three.
    tcc.removeChooserPanel(objs[2]);
    JDialog dialog = JColorChooser.createDialog(configuration.getApplication().getExternalFrame(),comandName,true,tcc,okListner,cancelListner);
    // The dialog was created modal, so this call blocks until OK or Cancel is pressed.
    dialog.show();
    return;
  }


  /* Array per la generazione del nome e del numero dei colori principali*/
  protected String[] mainColorsName = {"Backgroung grafico","Background legenda","Linee scala",
                "Testo scala","Upper mount ind.","Lower mount ind.","Linea chiusura",
                "Background box ultimo","Foreground box ultimo",
                "Ind. principale 1","Ind. principale 2","Ind. principale 3",
                "Background quotazioni","Foreground quotazioni","Linee quotazioni",
                "Quotazioni positive","Quotazioni negative"};

  /**
   * Index i in mainColorsName, mainColorsSet and mainColorsGet refers to the same colour, and each
   * array holds 17 entries. A new colour must be added to all three at the same position, or a
   * combo index will reach the wrong method or run past the array.
   */
  protected String[] mainColorsSet = {"setCChartBackground","setCChartLegendBack","setCScaleLines",
                "setCScaleText","setCIndUpperMount","setCIndLowerMount","setCCloseLine",
                "setCLastBoxBack","setCLastBoxFront",
                "setCMainInd1","setCMainInd2","setCMainInd3",
                "setCQuoteBackground","setCQuoteForeground","setCQuoteLines",
                "setCQuotePos","setCQuoteNeg"};

  protected String[] mainColorsGet = {"getCChartBackground","getCChartLegendBack","getCScaleLines",
                "getCScaleText","getCIndUpperMount","getCIndLowerMount","getCCloseLine",
                "getCLastBoxBack","getCLastBoxFront",
                "getCMainInd1","getCMainInd2","getCMainInd3",
                "getCQuoteBackground","getCQuoteForeground","getCQuoteLines",
                "getCQuotePos","getCQuoteNeg"};

  /* Array per la generazione del nome e del numero dei colori secondari*/
  protected String[] othersColorName = {"PivotLine1","PivotLine2","PivotLine3","PivotLine4","PivotLine5","AroonUp",
                "AroonDown","ADXMountain","ADX","VolumeUp","VolumeDown","CandlePos","CandleNeg","AROON_OSC1",
                "AROON_OSC2","AROON_OSC3","AROON_OSC4","ADL","ATR","CMF1","CMF2","CCI","DMI",
                "DMI1","DMI2","Fast Stoich.","Fast Stoich.GD","MACD1","MACD2","MACD3",
                "MOMENTUM","MFI","NVI","OBV","PVI","ROC","RSI","SRSI","Slow Stoich.","Slow Stoich.GD","TBI","ULT","VHF","Will % R"};

  /**
   * Setters for the secondary colours, parallel to othersColorName and othersColorGet; each of the
   * three holds 44 entries in the same order.
   */
  protected String[] othersColorSet = {"setCPivotLines1","setCPivotLines2","setCPivotLines3","setCPivotLines4",
                "setCPivotLines5","setCAroonUp","setCAroonDown","setCADXMountain","setCADX","setCVolumeUp",
                "setCVolumeDown","setCCandlePos","setCCandleNeg","setCAROON_OSC1","setCAROON_OSC2",
                "setCAROON_OSC3","setCAROON_OSC4","setCADL","setCATR","setCCMF1","setCCMF2","setCCCI","setCDMI",
                "setCDMI1","setCDMI2","setCFS","setCFSGD","setCMACD1","setCMACD2","setCMACD3",
                "setCMOMENTUM","setCMFI","setCNVI","setCOBV","setCPVI","setCROC","setCRSI","setCSRSI",
                "setCSS","setCSSGD","setCTBI","setCULT","setCVHF",
                "setCWPR"};

  /**
   * These getters feed both the swatch and the chooser's starting colour for the selected
   * secondary entry.
   */
  protected String[] othersColorGet = {"getCPivotLines1","getCPivotLines2","getCPivotLines3",
                "getCPivotLines4","getCPivotLines5","getCAroonUp","getCAroonDown","getCADXMountain",
                "getCADX","getCVolumeUp","getCVolumeDown","getCCandlePos","getCCandleNeg",
                "getCAROON_OSC1","getCAROON_OSC2","getCAROON_OSC3","getCAROON_OSC4","getCADL","getCATR",
                "getCCMF1","getCCMF2","getCCCI","getCDMI","getCDMI1","getCDMI2","getCFS","getCFSGD",
                "getCMACD1","getCMACD2","getCMACD3","getCMOMENTUM","getCMFI","getCNVI",
                "getCOBV","getCPVI","getCROC","getCRSI","getCSRSI","getCSS","getCSSGD","getCTBI","getCULT","getCVHF","getCWPR"};
}

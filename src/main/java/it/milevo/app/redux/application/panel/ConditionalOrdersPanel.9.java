package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.KidUtility;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ConditionalOrdersPanel extends ExtractPanel {

  /**
   * Accepts a pair of sibling orders only if they can bracket one another: not both stop loss or
   * both take profit, both with trigger params, the same trigger instrument and the same first
   * three param characters. Both params must be at least three characters long, or substring
   * throws.
   */
  protected boolean checkBrothersCondition( OrderTreeNode brotherNode1, 
    OrderTreeNode brotherNode2) {
    if ( (brotherNode1.getOrderType() == STOP_LOSS_TYPE && 
         brotherNode2.getOrderType() == STOP_LOSS_TYPE) ||
         (brotherNode1.getOrderType() == TAKE_PROFIT_TYPE && 
          brotherNode2.getOrderType() == TAKE_PROFIT_TYPE) ) {
      String typeName = 
        brotherNode1.getOrderType() == STOP_LOSS_TYPE ? "STOP LOSS" : "TAKE PROFIT";
      application.showMessageDialog(application.
        getResourceStringParameter("COND16_WARNING", typeName));
      return false;
    }
    String dBparam1 = (String) brotherNode1.getTrigerDBParam();
    String dBparam2 = (String) brotherNode2.getTrigerDBParam();

    if (dBparam1 == null || dBparam2 == null) {
      application.showMessageDialog(application.
        getResourceStringMultiParameter("COND17_WARNING", new Object[]{
                                        brotherNode1.getNodeID(), brotherNode2.getNodeID()}));
      return false;
    }

    if (brotherNode1.getTrigerInstrument() != 
        brotherNode2.getTrigerInstrument()) {
      application.showMessageDialog(application.getResourceStringMultiParameter(
        "COND18_WARNING", new Object[]{brotherNode1.getNodeID(),
        brotherNode2.getNodeID()}), null, new Dimension(220, 80));
      return false;
    }

    String temp1 = dBparam1.substring(0, 3);
    String temp2 = dBparam2.substring(0, 3);

    if (!temp1.equals(temp2)) {
      application.showMessageDialog(application.getResourceStringMultiParameter("COND19_WARNING",new Object[]{
        brotherNode1.getNodeID(),
        brotherNode2.getNodeID()}));
      return false;
    } else {
      // A param containing '0' marks the upper bound and one containing '1' the lower, as in the
      // split into condMaxParam and condMinParam. If a param holds both, '0' wins. The pair passes
      // only when the lower price is strictly below the upper: node1 '0' at 10.5 with node2 '1' at
      // 9.8 passes, and equal prices fail.
      Double maxCodition = null;
      Double minCodition = null;
      boolean errorSign = false;
      if (dBparam1.indexOf('0') >= 0) {
        if (dBparam2.indexOf('1') >= 0) {
          maxCodition = brotherNode1.getTrigerPrice();
          minCodition = brotherNode2.getTrigerPrice();
          if (minCodition < maxCodition) {
            return true;
          }
          else
          {
            errorSign = true;
          }
        } else {
          errorSign = true;
        }

      } else if (dBparam1.indexOf('1') >= 0) {
          if (dBparam2.indexOf('0') >= 0) {
            minCodition = brotherNode1.getTrigerPrice();
            maxCodition = brotherNode2.getTrigerPrice();
            if (minCodition < maxCodition) {
              return true;
            } else {
              errorSign = true;
            }
          } else {
            errorSign = true;
          }
      }

      // If the first param holds neither '0' nor '1', errorSign stays false and the pair passes
      // with no price check.
      if (errorSign) {
        application.showMessageDialog(application.getResourceStringMultiParameter(
          "COND20_WARNING", new Object[]{brotherNode1.getNodeID(),
          brotherNode2.getNodeID()}));
        return false;
      }

      return true;
    }
  }

  // Ricrea il pannello della strategia al posto di quello corrente
  protected void removeOrderPanel()
  {
    // Strips every listener so none stays bound to signCombo once the old strategy panel is
    // discarded.
    ActionListener[] array = signCombo.getActionListeners();
    for (int i=0; i<array.length; i++) {
          signCombo.removeActionListener(array[i]);
    }
    // Keeps the current size as the preferred size so the rebuilt panel opens at the same width in
    // the split pane.
    Dimension d = mainPanel.getSize();
    splitPane.remove(mainPanel);
    mainPanel.remove(strategyPanel);
    mainPanel.add("Center",	createStrategyPanel());
    mainPanel.setPreferredSize(d);
    splitPane.setLeftComponent(mainPanel);
    // Registers drops on whatever strategyPanel holds after the rebuild.
    frame.initDropTarget(strategyPanel);
    //Settiamo la dimensione della Frame
    frame.setSize(new Dimension(650,355));

  }


  /**
   * With a stock loaded, a dropped instrument found in the stock registry only fills the three
   * condition fields with its symbol (field 1), and only while conditionItem is enabled. An
   * instrument not found there replaces the loaded one through addItem.
   */
  public void addConditionItem(String instrumentId)
  {
    // Verifichiamo se il pannello fa riferimento ad uno strumento Stock
    if (stockInstrumentId != null)
    {
      DataI condData = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
      if (condData != null)
      {
        String symbol = (String) condData.getFieldValue(1);
        if (symbol != null)
        {
          if(conditionItem.isEnabled())
          {
            conditionItem.setText(symbol);
            slConditionItem.setText(symbol);
            tpConditionItem.setText(symbol);
          }
          else
          {
            System.out.println(" DROP bloccato ");
          }
        }
      }
      else
      {
        // Se non č un'istrumento Stock lo aggiungiamo come nuovo strumento
        addItem(instrumentId);
      }
    }
    else
    {
      // Se il panel non fa riferimento ad uno strumento stock,
      // aggiungiamo lo strumento dropppato
      addItem(instrumentId);
    }
  }

  /**
   * Without a loaded stock a drop always loads a new instrument; with one it goes to the condition
   * fields.
   */
  public void drop(String instrumentId)
  {
    if(stockInstrumentId == null)
    {
      // drop di un nuovo strumento
      addItem(instrumentId);
    }
    else
    {
      // drop in conditionItem
      addConditionItem(instrumentId);
    }   
  }  

  /**
   * Loads registry data and trading data off the event thread and fills the panel in doAfter. Only
   * instruments whose field 17 is not "I" count as stock.
   */
  protected void getInstrumentInfo(final String instrumentId)
  {
   InternalWindowSwingWorker<DataI, Object> worker = 
      new InternalWindowSwingWorker<DataI, Object> () {
      
      // Set by doInBackground and read by doAfter. Each call makes a new worker, so it starts
      // false.
      boolean stockFlag = false;
      
        protected DataI doInBackground() throws Exception {
          DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
          if (data != null)
          {
            //Vediamo se si tratta di uno strumento Stock
            String sso = (String)data.getFieldValue(17);
            if (!sso.equalsIgnoreCase("I"))
            {
              stockFlag = true;
              stockTrading = 
                application.getOrderEntryManager().getStockTrading(instrumentId);
           
            // The KID button is shown only when trading data exists with a long key.
            if ( stockTrading == null || stockTrading.getKeylong() == null)
            {
              kidUtility.getKidButt().setVisible(false);
            }
            else
            {
              String isinCode = (String) data.getFieldValue(3);
              kidUtility.setIsinCode(isinCode);
              kidUtility.getKidButt().setVisible(true);
              kidUtility.setKeyLong(stockTrading.getKeylong());
              kidUtility.setKeyShort(stockTrading.getKeyshort());
              kidUtility.settingFlagDerivato(sso);
            }
            
            String priceformatCode = (String) data.getFieldValue(37);
            priceTickDecoder =
              new DynamicTickDecoder(
              application.getStockAnagManager().getTickMap(priceformatCode),
              application.getClockManager(), data,
              application.getStockAnagManager().getTickExceptions());
              }
          }
          return data;
        }
        
        protected void doAfter() {
          try {
            DataI data = get();
            // Stays true for a non-stock instrument or one without trading data, giving
            // CODE2_WARNING. Null data shows no message at all.
            boolean showErrorMessage = true;
            if (data != null) 
            {
              if(stockFlag)
              {
                showErrorMessage = false;
                stockInstrumentId = instrumentId;
                anag = data;
                String name = (String) anag.getFieldValue(6);
                String symbol = (String) anag.getFieldValue(1);
                frame.setTitle(name == null ? panelName : panelName + " - " + name);
                symbolField.setText(symbol == null?"":symbol);

                // Carichiamo la lista degli account di trading
                if (stockTrading != null) {
                  String[] accounts = stockTrading.getAccounts();
                  String[] accountsDesc = 
                    application.getUserManager().getDescFromTradeIds(accounts);
                  accountsCombo.removeAllItems();
                  if (accounts != null && accounts.length > 0) {
                    // accountsDesc is read in step with accounts, and a missing description falls
                    // back to the raw account id.
                    for (int i = 0; i < accountsDesc.length; i++) {
                      String temp = accountsDesc[i];
                      accountsCombo.addItem(temp != null ? temp : accounts[i]);
                    }
                    String service = null;
                    if (anag != null) {
                        service = (String) anag.getFieldValue(17);
                    }                      
                    String defaultAccount = null;
                    String dfAcc = application.getUserSetup().getDefaultAccountDer();
                    // The derivatives default account is used only for service "F" and only if one
                    // is set. Otherwise the general default is selected.
                    if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
                        defaultAccount = dfAcc;
                    }else
                        defaultAccount = application.getUserSetup().getDefaultAccount();
                      accountsCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
                  }
                  else
                    accountsCombo.addItem("none ");

                  // Carichiamo la lista dei tempi ammessi
                  String[] timeParam = stockTrading.getTimeParameters();
                  // Detached while refilling so that adding items does not fire the time listener.
                  timeCombo.removeActionListener(timeActionListener);
                  timeCombo.removeAllItems();
                  if (timeParam != null && timeParam.length > 0) {
                    for (int i = 0; i < timeParam.length;i++)
                    {
                      String temp = application.getResourceString(timeParam[i]);
                      timeCombo.addItem(temp != null ? temp : timeParam[i]);
                    }
                  }

                  timeCombo.addActionListener(timeActionListener);

                  // Carichiamo la lista dei segni per il pannello conditionItem
                  String[] conditionParam = stockTrading.getConditionalParameters();
                  condOrderParam = new Vector();
                  condMinParam = new Vector();
                  condMaxParam = new Vector();
                  // Params starting with STP, SMK, BDM or ASM are left out. Each kept one goes to
                  // the max list if it contains '0' and to the min list otherwise.
                  for (int i = 0; conditionParam != null && i < conditionParam.length; i++)
                    if( !(conditionParam[i].startsWith("STP") ||
                          conditionParam[i].startsWith("SMK") ||
                          conditionParam[i].startsWith("BDM") || 
                          conditionParam[i].startsWith("ASM")))
                    {
                      condOrderParam.add(conditionParam[i]);
                      if (conditionParam[i].indexOf('0') >= 0)
                      {
                        condMaxParam.add(conditionParam[i]);
                      }
                      else
                      {
                        condMinParam.add(conditionParam[i]);
                      }
                    }
                  // The panel is conditional only if at least one param survives the filter.
                  if(condOrderParam != null && condOrderParam.size() > 0)
                    isConditional = true;
                  else
                    isConditional = false;
                }
                else
                {
                  // Without trading data both combos show "none ", and isConditional keeps its
                  // previous value.
                  showErrorMessage = true;
                  accountsCombo.removeAllItems();
                  accountsCombo.addItem("none ");
                  timeCombo.removeAllItems();
                  timeCombo.addItem("none ");
                }
                // Rebuilds the strategy panel for the new instrument, also when trading data is
                // missing.
                removeOrderPanel();
              }
              if(showErrorMessage)
                application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
              else if(!isConditional)
                application.showMessageDialog(application.getResourceString("COND1_WARNING"), 
                                              null, new Dimension(200,100));
            }
          }
          catch (InterruptedException e)
          {
            // Failures are only logged and the panel keeps its previous state.
            LoggingService.getDefaultLogger().logError(this, e);
          }
          catch (ExecutionException e)
          {
            LoggingService.getDefaultLogger().logError(this, e);
          }
        }
    };
    worker.executeEhanced();
  }

  // Metodo per l'aggiunta dello strumento
  public void addItem(String instrumentId) {
    // Drops everything from the first '|' onward, so "ABC|X" becomes "ABC".
    for (int i = 0; i < instrumentId.length(); i++) {
      if (instrumentId.charAt(i) == '|') {
        instrumentId = instrumentId.substring(0, i);
        break;
      }
    }

    splitPane.setDividerLocation(401);    
    // Dropping the instrument already loaded (case-insensitive) changes nothing.
    if (stockInstrumentId != null && stockInstrumentId.equalsIgnoreCase(instrumentId))
      return;

    // A tree with more than one row means orders would be lost, so the user must confirm.
    // Declining leaves tree and instrument as they are.
    if(dynamicTree.getRowCount() > 1)
    {
      boolean go = application.showOptionDialog(this, 
        application.getResourceString("COND21_WARNING"), 
        application.getResourceString("WARNING_LABEL"),
        new Dimension(200,80));
      if(!go)
        return;            
      dynamicTree.clear();
    }
    clearModify();

    // Ids starting with "$" are refused with FOREX_WARNING and never loaded.
    if(!instrumentId.startsWith("$"))
    {
      getInstrumentInfo(instrumentId);
    }
    else
    {
      application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
    }
  }


  protected void createCancelButton() {
    cancelBtn = GraphicUtil.createGradientTextButton(df, 
                                                     application.getResourceString("CANCEL_BTN_LABEL"), 
                                                     bgColor);
    // Width grows with the font size: font 12 gives 73 + 12 = 85 px.
    cancelBtn.setPreferredSize(new Dimension(73 + 
                                             application.getFontSize().intValue(), 
                                             18));
    cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Cancel rebuilds an empty strategy panel and leaves modify mode.
          removeOrderPanel();
          modifyOrderNode = null;
        }
      });
  }

  public String getHelpName() {
    return null;
  }

  public void setHighlighterEnabled(boolean flag, boolean mono) {
  }

  public boolean reloadGraphics() {
    return true;
  }

  public void onClose() {
    if (searcher != null)
      searcher.close();
    if (listTooltip != null)
      listTooltip.close();
  }


  public String getParameters() {
    return "";
  }

  public String getTitle() {
    // Gives the same title that doAfter puts on the frame.
    return (anag == null ? panelName : panelName + " - " + anag.getFieldValue(6));
  }

  public Dimension getDimension() {
    return getPreferredSize();
  }

  /**
   * Values compared with OrderTreeNode.getOrderType().
   */
  protected int TAKE_PROFIT_TYPE = 1;
  
  protected int STOP_LOSS_TYPE = 2;      

  protected Color bgColor;
  protected Font df;
  protected Application application;
  protected InternalWindowDropTarget frame;
  protected DynamicTree dynamicTree;
  protected JPanel mainPanel;
  protected JSplitPane splitPane;
  protected JPanel strategyPanel;
  protected String stockInstrumentId;
  protected DataI anag;
  protected StockTrading stockTrading;
  protected Vector condOrderParam;
  protected Vector condMinParam;
  protected Vector condMaxParam;
  protected OrderTreeNode modifyOrderNode;
  protected RoundTextField symbolField;
  protected ListTooltip listTooltip;
  protected ClientLuceneSearcher searcher;
  protected RoundComboBox timeCombo;
  protected RoundComboBox accountsCombo;
  protected RoundTextField conditionItem;
  protected RoundComboBox signCombo;
  protected DynamicTickDecoder priceTickDecoder;
  protected RoundTextField slConditionItem;
  protected RoundTextField tpConditionItem;

  protected JButton cancelBtn;

  // Action Listener del campo TIME quando viene selezionato un'item
  protected ActionListener timeActionListener = null;

  protected boolean isConditional = false;

  protected String panelName;
  
  private KidUtility kidUtility = null;

  /**
   * Prints the tree with its clip widened by a 10 px margin, then resets the clip.
   */
  public class PrintTreeAction extends AbstractAction {
    public PrintTreeAction(String name) {
      super(name);
    }

    public void setName(String name) {
      // "Name" is the key of Action.NAME, so this changes the label shown for the action.
      this.putValue("Name", name);
    }

    public void actionPerformed(ActionEvent e) {
      dynamicTree.getGraphics().setClip(10,10,dynamicTree.getWidth() + 10,
                                        dynamicTree.getHeight() + 10);
      GraphicUtil.print(application.getExternalFrame(), dynamicTree);
      dynamicTree.getGraphics().setClip(null);
    }
  }

  public class ModifyNodeAction extends AbstractAction {
    public ModifyNodeAction(String name) {
      super(name);
    }

    public void setName(String name) {
      this.putValue("Name", name);
    }

    public void actionPerformed(ActionEvent e) {
      // Orders can only be modified once a stock instrument is loaded.
      if (stockInstrumentId == null)
        application.showMessageDialog(application.getResourceString("COND6_WARNING"));
      else
        modifyOrder(dynamicTree.getSelectedOrderNode());            
    }
  }

  /**
   * Carries only the shortcut characters and flags. Every value getter returns null.
   */
  public class NumberTransformer implements NumberTransformerI {
    public NumberTransformer(char p, char b, char a, boolean pCh, boolean bCh, boolean aCh, boolean isShortcutOn) {
      charPrice = p;
      charBid = b;
      charAsk = a;
      priceShortcut = pCh;
      bidShortcut = bCh;
      askShortcut = aCh;
      isKMShortcutOn=isShortcutOn;
    }

    // NumberTransformerI
    public Number getPrice() {
      return null;
    }

    public Number getBid() {
      return null;
    }

    public Number getAsk() {
      return null;
    }

    public Number getTick() {
      return null;
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
      return null;
    }

    public char getCharOfPrice() {
      return charPrice;
    }

    public char getCharOfBid() {
      return charBid;
    }

    public char getCharOfAsk() {
      return charAsk;
    }

    public void setCharOfPrice(char charPrice) {
      this.charPrice = charPrice;
    }

    public void setCharOfBid(char charBid) {
      this.charBid = charBid;
    }

    public void setCharOfAsk(char charAsk) {
      this.charAsk = charAsk;
    }

    public boolean isAskShortcutOn() {
      return askShortcut;
    }

    public boolean isBidShortcutOn() {
      return bidShortcut;
    }

    public boolean isPriceShortcutOn() {
      return priceShortcut;
    }

   
    public boolean isKMShortcutOn() {
     return isKMShortcutOn;
    }
    
    private char charPrice;
    private char charBid;
    private char charAsk;
    private boolean priceShortcut;
    private boolean bidShortcut;
    private boolean askShortcut;
    private boolean isKMShortcutOn;
    
  }

}

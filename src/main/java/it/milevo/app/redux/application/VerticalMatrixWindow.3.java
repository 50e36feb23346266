package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ScrollListener;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.ScrollBarUI;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI
{
   protected Table tStockPF;
   protected DataI anag;
   protected TableFormat tStockPFTableFormat;
   protected TableDataSource tStockPFDataSource;
   protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
   protected TableDataI stockPFInfoData;
   protected String stockInstrumentId = null;
   protected StockPFUpdateListener stockPFUpdateListener;
   
   protected JPanel toolbar;
   
   protected SpinButton oebScrollButton;
   
   protected RoundComboBox accountCombo;
   
   protected boolean isStockPFHederVisible = true;
   
   protected BookVerticalInfo bookVerticalInfo;
   protected StockTrading stockTrading;
   
   protected JPanel stockPFPanel;
   
   // scroll pane wrapping the order-entry toolbar
   protected JScrollPane p;
   
   protected ActionListener accountActionListener;
   
   protected Color bgColor;
   protected Font df;
   
   
   protected Color bookBGColor;
   protected Color bookFGColor;
   protected Font bookContentFont;
   protected Font bidFont;
   
   private GraphicUtil.JPanelWithInsets orderEntryPanel;
   
   /**
    * Rebuilds the table only when none exists or reloadTF is set, but always returns a fresh panel
    * around the current table. Listeners are detached and reattached only when reloadTF is set and
    * an instrument is bound, so registration stays balanced.
    */
   protected JPanel createStockPFTable(boolean reloadTF) {
      if (tStockPF == null || reloadTF) {
         if (tStockPFTableFormat == null || reloadTF)
            tStockPFTableFormat = application.getTableFormat("VerticalMatrixStock");
         if (reloadTF && stockInstrumentId != null) {
            application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockPFUpdateListener);
            application.getPortafoglioManager().removeListener(stockPFUpdateListener);
            stockPFDataChangeHighlighter.stop();
            stockPFInfoData = tStockPFDataSource.getDataSource();
         }
         // The old table is closed before its field is overwritten, since nothing else keeps a
         // reference to it.
         if (tStockPF != null)
            ((CopyTable)tStockPF).onClose();
         
         tStockPFDataSource = new TableDataSource(tStockPFTableFormat, application.getDataFormat("StockPortafoglio"), application);
         tStockPF = new CopyTable(tStockPFDataSource, tStockPFTableFormat, true, CustomTableCellRenderer.NO_SELECTION, false);
         tStockPF.setBackground(bookBGColor);
         tStockPF.setForeground(bookFGColor);         
         tStockPF.setFont(bookContentFont);
         // Row height follows the content font, e.g. a 12pt font gives 16px rows.
         tStockPF.setRowHeight(bookContentFont.getSize()+4);
         tStockPF.getTableHeader().setBackground(Color.gray);
         tStockPF.getTableHeader().setForeground(Color.black);
         tStockPF.getTableHeader().setFont(bidFont);
         tStockPF.setGridColor(Color.darkGray);
         tStockPF.getTableHeader().setResizingAllowed(true);
         tStockPF.getTableHeader().setReorderingAllowed(true);
         tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, Color.lightGray));
         // The highlighter is bound to the new table; the previous one was stopped above only on a
         // reload with an instrument.
         stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
         stockPFDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
         stockPFDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
         stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
         
         tStockPFDataSource.setTable(tStockPF);
         tStockPFDataSource.setData(stockPFInfoData);
        
      }
      stockPFPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
      stockPFPanel.setLayout(new BorderLayout(0,0)); 
      stockPFPanel.add("Center", tStockPF); 
      // The table sits directly in a panel rather than a JScrollPane, so Swing will not show its
      // header unless it is added here.
      if (isStockPFHederVisible)
         stockPFPanel.add("North", tStockPF.getTableHeader()); 
      // Re-registration happens only after the new data source and highlighter exist, so updates
      // never reach the discarded table.
      if (reloadTF && stockInstrumentId != null) {
         application.getStockInfoManager().addUpdateListner(stockInstrumentId, stockPFUpdateListener);
         application.getPortafoglioManager().addListener(stockPFUpdateListener);
         stockPFDataChangeHighlighter.start();
      }
      return stockPFPanel;
   }
   
   
   protected JComponent createOEBar() {
      // The return values are discarded; these two are built whether or not the bar composition
      // lists them.
      createOEComponents("PzoCombo"); createOEComponents("PzoField");
      // The scroll button is created once and reused across rebuilds. Its handlers read the
      // toolbar field, so they always scroll the current toolbar.
      if (oebScrollButton == null) {
         ScrollListener scrollListener = new ScrollListener() {
             public void actionPerformed(ActionEvent e) {
                  Rectangle rect = toolbar.getVisibleRect();
                  // Steps 10px per listener event and 30px per moveLeft or moveRight. Height 1 is
                  // used because only the horizontal position matters.
                  if (direction == ScrollListener.RIGHT)
                      toolbar.scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width+10, 1));
                  else
                      toolbar.scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width-10, 1));
               }
         };
         oebScrollButton = new SpinButton(SpinButton.HORIZONTAL, scrollListener, Color.lightGray, 4, bgColor, bgColor) {
            public void moveLeft() { 
               Rectangle rect = toolbar.getVisibleRect();
               toolbar.scrollRectToVisible(new Rectangle(rect.x - 30, rect.y, rect.width-30, 1));
            }
            public void moveRight() { 
               Rectangle rect = toolbar.getVisibleRect();
               toolbar.scrollRectToVisible(new Rectangle(rect.x + 30, rect.y, rect.width+30, 1));
            }
         };
         oebScrollButton.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder(0,1,0,0, bgColor) , BorderFactory.createEmptyBorder(6,0,6,0)) );
      }
      toolbar = new ScrollableToolBar(1, new Insets(3,0,0,0));
      toolbar.setBackground(bgColor);
      toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 3));
      // Detached first so the discarded combo cannot trigger a portfolio reload.
      if (accountCombo != null && accountActionListener != null)
         accountCombo.removeActionListener(accountActionListener);
      // Without trading data the combo holds a single "none" account.
      String[] param = stockTrading == null ? new String[]{"none"} : stockTrading.getAccounts();
      String[] desc = application.getUserManager().getDescFromTradeIds(param);
      
      boolean found = false;
      accountCombo = new RoundComboBox(desc, QTConstant.TRASPARENCY);       accountCombo.setFont(df);
      String service = null;
      if (anag != null)
         service = (String)anag.getFieldValue(17);
      String defaultAccount = null;
      String dfAcc = application.getUserSetup().getDefaultAccountDer();
      
      // The Der default applies only when it is set and the service is "F", compared
      // case-insensitively. Otherwise the general default is used.
      if (dfAcc != null && service != null && service.equalsIgnoreCase("F"))
         defaultAccount = dfAcc;
      else
         defaultAccount = application.getUserSetup().getDefaultAccount();
      
      // The initial selection is made before the listener is attached, so it does not trigger
      // initPortfoglio.
      accountCombo.setSelectedItem( application.getUserManager().getDescFromAccountId(defaultAccount) );
      accountCombo.setMaximumSize( new Dimension(80, 17) );
      accountCombo.setPreferredSize( new Dimension(80, 17) );
      accountActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               stockPFUpdateListener.initPortfoglio();
            }
      };
      accountCombo.addActionListener(accountActionListener);
      
      String[] bar = bookVerticalInfo.getOeBarComposition();
      for (int i=0; i<bar.length; i++)
         toolbar.add(createOEComponents(bar[i]));
      // Both scrollbars are disabled, so the bar scrolls only through oebScrollButton.
      p = new JScrollPane(toolbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      p.setBackground(bgColor);
      p.getViewport().setBackground(bgColor);
      p.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(p.getVerticalScrollBar(), bgColor));
      p.setBorder(null);
         
      orderEntryPanel = GraphicUtil.createGradientPanel(bgColor,  GraphicUtil.getLightColor(bgColor, 90), 3);
      orderEntryPanel.setInsets(new Insets(1, 0, 0, 0));
      orderEntryPanel.setBorder( BorderFactory.createMatteBorder(1,0,0,0, Color.white)) ;
      orderEntryPanel.setBackground(bgColor);
      orderEntryPanel.setLayout( new BorderLayout( 0, 0 ) ); 
      // With more than 6 components the toolbar goes into the scroll pane next to the scroll
      // button. Otherwise the toolbar is added directly, and p and the button are left out of the
      // layout.
      if (bar.length > 6) {
         orderEntryPanel.add( "Center", p );  
         orderEntryPanel.add( "East", oebScrollButton );  
      }
      else
         orderEntryPanel.add( "Center", toolbar );  
      
      return orderEntryPanel;
   }
   
}

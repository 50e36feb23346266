package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements  OrderEntry, HotKeyI
{   
  //colore di sfondo component interni finsestra
  protected Color bgColor;

  //campo di new instrument
  protected JTextField symbolField;

  //finstra per selezione simbolo
  protected ListTooltip listTooltip;

  //tabella di book
  protected Table tBook;

  //tabella dei dati dello stock
  protected Table tStockPF;

  //anagrafiche 
  protected DataI anag;
     
  //instrument id dello stock
  protected String stockInstrumentId;

  //symbol
  protected String stockSymbol;  

  //pannello di book e suo contenitore
  protected JPanel bookPanel;
  protected JPanel bookContainer;

  //pannello dei dati dello stock
  protected JPanel stockPFPanel;
        
  //pannello di contract
  protected ExternalContract contractPanel;
  
  //barra dei bottoni
  protected JComponent toolbar;

  //pannello inferiore che contiene la barra dei bottoni
  protected JPanel south;

  //settaggi per la visualizzazione degli elementi della finestra
  protected boolean isContractPanelVisible      = true;
  protected boolean isBookHederVisible          = true;
  protected boolean isStockPFHederVisible       = true;
  protected boolean isContractHederVisible      = true;
  protected boolean isStockPFVisible            = true;
  protected boolean isOeBarVisible              = true;
  protected boolean isOrderLineVisible          = true;
  protected boolean isHeavyQuantityVisible      = true;
  protected boolean showAllLevels = false;
  protected BookFcInfo bookFcInfo;
    
  //variabili per preview
  protected BookFcInfo bfcInfoPreview;
  
  //Effettuo una ricerca dell'instrumentId relativo al symbol inserito
  protected void doSearchSymbol(final ActionEvent e){
    InternalWindowSwingWorker<DataI, Object> worker=new InternalWindowSwingWorker<DataI, Object>(){
      String instId;
      String symbol;
      @Override
      protected void doBefore() {
        //selezione simbolo nella listbox
        if(listTooltip==null){
          //se non ho una lista tooltip la ricerca è effettuata sul valore inserito nella textbox
          symbol=e.getActionCommand().trim();
          instId=null;
        }
        else{
          //se ho una lista tooltip verifico se è stato selezionato un elemento nella lista
          instId=listTooltip.getSelectedDatum();
          if(instId==null){
            //non è stato selezionato nessun elemento il focus è rimasto nella texbox e la
            //ricerca è effettuata sul valore effettivamente inserito
            symbol=e.getActionCommand().trim();;
          }
          else{
            //è stato selezionato uno degli elementi nella lista, non serve il simbolo
            symbol=null;
          }
          listTooltip.setVisible(false);
        }
      }
      @Override
      protected DataI doInBackground() throws Exception {
        if(instId==null){
          instId=application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
        }
        // A null result covers two cases: the symbol is unknown, or it resolves to the instrument
        // already shown. doAfter tells these apart by checking instId again.
        if(instId==null || (stockInstrumentId!=null && instId.equals(stockInstrumentId))){
          return null;
        }
        else
        {
          return application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
        }
      }
      @Override
      protected void doAfter() {
        if(instId==null){
          application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING",e.getActionCommand()));
        }
        else
        {
          // A search that resolves to the instrument already loaded does nothing except move the
          // focus.
          if(stockInstrumentId==null || !instId.equals(stockInstrumentId)){
            DataI anag=null;
            String service=null;
            try {
              anag = get();
              if(anag!=null){
                // The service is read from field index 17 of the row. If get() failed or returned
                // null, service stays null and the CODE4 warning is shown.
                service=(String)anag.getFieldValue(17);
              }
            }
            catch (InterruptedException e1) {
              LoggingService.getDefaultLogger().logError(this, e1);
            }
            catch (ExecutionException e1) {
              LoggingService.getDefaultLogger().logError(this, e1);
            }
            // A null service or "I", in any case, rejects the instrument. stockSymbol and the
            // window content are then left unchanged.
            if(service==null || service.equalsIgnoreCase("I")){
              application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING",e.getActionCommand()));
            }
            else
            {
              // The symbol is taken from the action command even when the instrument was picked
              // from the list.
              stockSymbol = e.getActionCommand().toUpperCase();
              FCOrderEntryWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              addItem(instId);
              FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor()); 
            }
          }
        }
        // Focus leaves the symbol field on every outcome, including warnings.
        symbolField.transferFocus();
      }
    };
    worker.executeEhanced(FCOrderEntryWindow.this);
  }

  //aggiungi rimuovi header del pannello di contract
  public void addRemoveContractHeader() {
    if(contractPanel!=null)
    {
      // The size is saved and restored so the header toggle does not resize the window during
      // revalidation.
      Dimension d = getSize();
      isContractHederVisible=!isContractHederVisible;
      contractPanel.addRemoveTableHeader(isContractHederVisible);
      invalidate();
      revalidate();
      setSize(d);
    }
  }
  
  //aggiungi rimuovi header del book
  public void addRemoveBookHeader() {
    Dimension d = getSize();
    // The window height shrinks or grows by the header's preferred height. This keeps the book
    // rows the same size.
    if(isBookHederVisible) {
      isBookHederVisible = false;
      //rimuovi header del book
      bookPanel.remove(tBook.getTableHeader());
      // With the header removed, the stock table also gets a bottom border line. With the header
      // shown it has none.
      tStockPF.setBorder(BorderFactory.createMatteBorder(0,1,1,1,bgColor));
      int h = tBook.getTableHeader().getPreferredSize().height;
      d = new Dimension(d.width,d.height-h);   
    }
    else {
      //aggiungi header del book
      isBookHederVisible = true;
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0,0,0,0);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.weightx = 0;gbc.weighty = 0;
      // The header goes back into grid cell 0,0 with zero weight, so the book table below keeps
      // all the extra space.
      GraphicUtil.gblAdd(bookPanel,tBook.getTableHeader() ,gbc,0,0,1,1);
      tStockPF.setBorder(BorderFactory.createMatteBorder(0,1,0,1,bgColor));
      int h = tBook.getTableHeader().getPreferredSize().height;
      d = new Dimension(d.width,d.height+h);
    }
    setSize(d);
  }
   
  //aggiungi rimuovi pannello di contract
  public void addRemoveContractPanel() {
    Dimension d = getSize();
    if(isContractPanelVisible){
      isContractPanelVisible= false;
      // The panel is closed and dropped, so showing it again always builds a new one. The width
      // change uses bookFcInfo, not the preview.
      getContentPane().remove(contractPanel);
      contractPanel.onClose();
      setSize(d.width-bookFcInfo.getContractWidth(), d.height);
      contractPanel = null;
    }
    else {
      isContractPanelVisible= true;
      if(contractPanel==null)
      {
        BookFcInfo info=null;
        // A new panel takes its settings from the preview if one is set.
        if(bfcInfoPreview!=null){
          info=bfcInfoPreview;
        }
        else
        {
          info=bookFcInfo;
        }
        contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,info);
        // Height example: rows 200 plus a visible header of 18 gives 218, matching the book beside
        // it.
        int height=tBook.getRealPreferredSize().height;
        if(isBookHederVisible){
          height=height+tBook.getTableHeader().getPreferredSize().height;
        }
        contractPanel.setPreferredSize(new Dimension(bookFcInfo.getContractWidth(),height));
        Component[] children = contractPanel.getComponents();
        addPopupToChildren(children);
      }
      contractPanel.addItem(stockInstrumentId);
      getContentPane().add("East", contractPanel);
      setSize(d.width+bookFcInfo.getContractWidth(), d.height);
    }
  }
  
  //aggiungi rimuovi pannello di dati
  public void addRemoveStockPF() {
    Dimension d = getSize();
    if(isStockPFVisible){
      isStockPFVisible= false;
      getContentPane().remove(stockPFPanel);
      // The removed height is the table plus its header if visible. For example, 40 + 18 = 58.
      int h = tStockPF.getPreferredSize().height+(isStockPFHederVisible?tStockPF.getTableHeader().getPreferredSize().height:0);
      setSize(d.width, d.height-h);
    }
    else {
      //aggiungi pannello dati
      isStockPFVisible= true;
      getContentPane().add("North", stockPFPanel);
      int h = tStockPF.getPreferredSize().height+(isStockPFHederVisible?tStockPF.getTableHeader().getPreferredSize().height:0);
      setSize(d.width, d.height+h);
    } 
  }

  //aggiungi rimuovi header del pannello di dati
  public void addRemoveStockPFHeader() {
    Dimension d = getSize();
    if(isStockPFHederVisible) {
      isStockPFHederVisible = false;
      //rimuovi header
      stockPFPanel.remove(tStockPF.getTableHeader());
      int h = tStockPF.getTableHeader().getPreferredSize().height;
      // If the stock panel is hidden, the header is still toggled but the window height stays the
      // same.
      if(isStockPFVisible) {
        d = new Dimension(d.width,d.height-h);
      }
    }
    else {
      //aggiungi header
      isStockPFHederVisible = true;
      stockPFPanel.add("North",tStockPF.getTableHeader());
      int h = tStockPF.getTableHeader().getPreferredSize().height;
      if(isStockPFVisible) {
        d = new Dimension(d.width,d.height+h);
      } 
    }
    setSize(d);
  }

  //settaggi per la visualizzazione della preview di "book"
  public void reloadBookInfoPreview(BookFcInfo infoPreview)
  {
    bfcInfoPreview=infoPreview;
    reloadBookFcOptionPreview();
    reloadOEBarPreview();
    reloadTableFormatPreview();
    setPreviewDimension();
    hideShowHotKeysToolbar(infoPreview.getShowHotKeys(),false);
  }
  
  
  //ricrea la barra dei bottoni per la preview
  private void reloadOEBarPreview()
  {
    if(bfcInfoPreview!=null)
    {
      Dimension d = getSize();
      // The toolbar is rebuilt even when hidden, so it is current when it is shown later.
      if(isOeBarVisible){
        south.remove(toolbar);
      }
      createOEBarPreview();
      if(isOeBarVisible){
        south.add("Center", toolbar);
        setSize(d);
      }
    }
  }
  
  //crea la barra inferiore della finestra
  private JComponent createOEBarPreview() {
    if(bfcInfoPreview!=null)
    {
      toolbar = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
      toolbar.setBackground(bgColor);
      toolbar.setLayout(new FlowLayout(FlowLayout.LEFT,4,3));
      String[] bar = bfcInfoPreview.getOeBarComposition();
      for(int i=0;i<bar.length;i++) {
        toolbar.add(createOEComponents(bar[i]));
      }
      return toolbar;
    }
    return null;
  }  

  //impostazioni per i pannelli di book cmamente visibili o meno
  private void reloadBookFcOptionPreview()
  {
    if(bfcInfoPreview!=null)
    {
      // Each addRemove method flips its flag. So it is called only when the flag differs from the
      // preview, or the state would end up reversed.
      if(isBookHederVisible!=bfcInfoPreview.getShowBookHeader()){
        addRemoveBookHeader();
      }
      
      if(isContractHederVisible!=bfcInfoPreview.getShowContractHeader()){
        addRemoveContractHeader();
      }
      
      if(isContractPanelVisible!=bfcInfoPreview.getShowContract()){
        addRemoveContractPanel();
      }
      
      if(isOeBarVisible!=bfcInfoPreview.getShowOeBar()){
        addRemoveOeBar();
      }
      
      if(isHeavyQuantityVisible!=bfcInfoPreview.getShowHeavyQuantity()){
        addRemoveHeavyQuantity();
      }
      
      if(isOrderLineVisible!=bfcInfoPreview.getShowOrdersLine()){
        addRemoveOrderLine();
      }
      
      if(isStockPFHederVisible!=bfcInfoPreview.getShowStockPFHeader()){
        addRemoveStockPFHeader();
      }
      
      if(isStockPFVisible!=bfcInfoPreview.getShowStockPF()){
        addRemoveStockPF();
      }
      
      if(showAllLevels!=bfcInfoPreview.getShowAllLevels()){
        showAllLevels=bfcInfoPreview.getShowAllLevels();
        Runnable runnable=new Runnable(){
          @Override
          public void run() {
            changeBookRowsNum();
          }
        };
        // changeBookRowsNum runs on a new thread, so the caller is not blocked while the rows
        // change.
        new Thread(runnable).start();
      }     
    }
  }
  
  //ripristina il formato dello stockPF panel o del book panel
  private void reloadTableFormatPreview()
  {
    if(bfcInfoPreview!=null)
    {
      if(bfcInfoPreview.getStockPFClientTableFormat()!=null)
      { 
        Dimension dim=getSize();
        JComponent oldComp=stockPFPanel;
        // The stock table is always rebuilt. It is swapped into the window only if it is visible;
        // otherwise the new panel waits for addRemoveStockPF.
        createStockPFTable(true);
        //ricarico la tabella soltanto se è visibile
        if(isStockPFVisible){
          getContentPane().remove(oldComp);
          getContentPane().add("North", stockPFPanel);
          setSize(dim);
        }
      }
      
      if(bfcInfoPreview.getBookFcClientTableFormat()!=null)
      { 
        Dimension dim=getSize();
        JComponent oldComp=bookPanel;
        createBookTable(true);
        //ricostruisco il pannello del book
        bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        bookPanel.setLayout(gbl);
        gbc.insets = new Insets(0,0,0,0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        // y counts grid rows: the header is optional at the top, then the book with weight 1,
        // which takes the extra space, then the optional order line.
        int y=0;
        //book header
        if(isBookHederVisible)
        {
          gbc.weightx = 0;gbc.weighty=0;
          GraphicUtil.gblAdd(bookPanel,tBook.getTableHeader() ,gbc,0,y,1,1);
          y++;
        }
        gbc.weightx = 1;gbc.weighty=1;
        //book 
        GraphicUtil.gblAdd(bookPanel,tBook ,gbc,0,y,1,1);
        y++;
        //book order
        if(isOrderLineVisible)
        {
          gbc.weightx = 0;gbc.weighty=0;
          GraphicUtil.gblAdd(bookPanel,createOrderLine(),gbc,0,y,1,1);
        }
        // The old panel is replaced inside bookContainer, and the window size is restored
        // afterwards.
        bookContainer.remove(oldComp);
        bookContainer.add("Center", bookPanel);
        setSize(dim);
      }
    }
  }

  //ricalcolo la dimensione relativa alla preview
  public void setPreviewDimension()
  {
    Dimension d = getSize();
    if(bfcInfoPreview!=null){
      bfcInfoPreview.getTemplateDimension();
      if(isContractPanelVisible)
      {
        int cw=bfcInfoPreview.getContractWidth();
        // The contract panel is recreated only when its width differs from the preview's. It keeps
        // its previous preferred height.
        if(contractPanel.getDimension().width!=cw){
          Dimension d2=contractPanel.getPreferredSize();
          getContentPane().remove(contractPanel);
          contractPanel.onClose();
          contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,bfcInfoPreview);
          contractPanel.setPreferredSize(new Dimension(cw,d2.height));
          contractPanel.addItem(stockInstrumentId);
          getContentPane().add("East", contractPanel);
        }        
      }
    }
    // The size saved at entry is reapplied whether or not the panel was rebuilt.
    setSize(d);
  }

  //getter da utilizzare nel preview
  public BookFcInfo getBookInfoPreview() {
    return bfcInfoPreview;
  }
  
}

package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FcOeColumnsChooserWindow;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {
    protected Color bgColor;
    protected Color gridColor;
    protected Color ctrHeaderMiddleBGColor;
    
    protected Table tBook;
    protected Table tStockPF;
    
    protected QuantityHeavyComponent quantityHeavyComponent;
    
    protected TableDataSource tStockPFDataSource;

    TableDataI stockInfoData;
    protected TableFormat tStockPFTableFormat;
    protected DataI anag;

    protected JPanel bookPanel;
    protected JPanel bookContainer;
    
    protected ExternalContract contractPanel;
    
    protected JComponent toolbar;
    protected boolean isBookHederVisible = true;
    
    protected TableGraphics tableGraphicsCtr;
    
    protected boolean showMaxMin = false;
    protected BookFcInfo bookFcInfo;
    
    public class ConfColumnsAction extends ActionTemplate
    {
        public ConfColumnsAction(String actionKey, Application app) {
            super(actionKey,app);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DetachSingleInternalWindowAction action = null;
            action = new DetachSingleInternalWindowAction("Columns", application,FcOeColumnsChooserWindow.class,new Class[] {Application.class,String.class,String.class,TableFormat.class,String.class,BookFcInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
                    // These values must line up one to one, in order, with the Class array above,
                    // which selects the FcOeColumnsChooserWindow constructor.
                    action.setConstructorParameters(new Object[] { application,"IwFcBook","IwFcBook"+bookFcInfo.getTemplateName(),tStockPFTableFormat,bookFcInfo.getTemplateName(),bookFcInfo});
                action.setPoint(new Point(0,0));
                    
            action.actionPerformed(e);
        }
    }
    
    @Override
    public void reloadLayout()
    {
        super.reloadLayout();
        
        bgColor = application.getBackgroundColor();
        gridColor = application.getGridBookColor();
        
        // tableGraphicsCtr is dereferenced without a null check, so it must be set before the
        // first reload.
        ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
        
        tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,bgColor,ctrHeaderMiddleBGColor));

        // Only with the book header hidden does the table also get a one-pixel bottom edge; the
        // sides are always one pixel in bgColor.
        if (isBookHederVisible) 
            tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 
        else 
             tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, bgColor)); 

        this.bookContainer.setBackground(bgColor);

        this.tBook.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 

        this.tBook.setGridColor(gridColor);
        this.tStockPF.setGridColor(gridColor);
        
        ((GraphicUtil.GradientPanel)toolbar).setColor1(bgColor);
        ((GraphicUtil.GradientPanel)toolbar).setColor2(GraphicUtil.getLightColor(bgColor, 90)); 

        if (contractPanel!=null)
        { 
            contractPanel.reloadLayout();
        }
        
        if (quantityHeavyComponent!=null)
        { 
            // Takes the book table's background rather than bgColor, so the component blends with
            // the book.
            quantityHeavyComponent.setBackground(tBook.getBackground());
            quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 
            quantityHeavyComponent.setCentralGray(bgColor);
        }
        
        if (bookPanel!=null)
        { 
            bookPanel.setBackground(bgColor);  
        }
        
        // Revalidate once, after every color and border has changed.
        this.invalidate();
        this.validate(); 
    }
    
    @Override
    public Object[] getPriceBackground(Object obj) { return null;}
    
    @Override
    public Number getMinPrice() {
        
        // With showMaxMin off no bound is reported, whatever the data holds.
        if (!showMaxMin) return null;
        
        Number px = null;
        
        TableDataI db = tStockPFDataSource.getDataSource();
                
        // A null data source yields null instead of failing.
        if (db!=null) 
        {
            // field 12 of the first row holds the minimum price
            px = (Number)db.getRowDataField(0,12);
        }

        return px;
    }
    
    @Override
    public Number getMaxPrice() {
        
        if (!showMaxMin) return null;
        
        Number px = null;
        
        TableDataI db = tStockPFDataSource.getDataSource();
                
        if (db!=null) 
        {
            // field 13 of the first row holds the maximum price
            px = (Number)db.getRowDataField(0,13);
        }
        return px;
    }
    
    public class MyBasicComboBoxEditor extends BasicComboBoxEditor {
        String t=null;
        
        public MyBasicComboBoxEditor() {
            // The editor keeps the bgColor current at construction; reloadLayout does not update
            // it.
            editor = new RoundTextField("", 5,FCOrderEntryWindow.this.bgColor);
            ((RoundTextField)editor).setRoundRight(false);
            t = application.getResourceString("VIS");
        }
        
        @Override
        public void setItem(Object anObject) {
            // The localized "VIS" label is never shown as text: choosing it, or a null item, fills
            // the editor with the user's visible quantity for the first row of stockInfoData
            // instead.
            if ((anObject!=null) && (!anObject.equals(t))) {
                editor.setText(anObject.toString());
            }
            else
            {
                editor.setText(String.valueOf(application.getUserSetup().getVisQuantity(stockInfoData.getRowData(0)))); 
            }
        }

        /**
         * Left empty so that losing focus does nothing here.
         */
        @Override
        public void focusLost(FocusEvent e) {
        }
    }
    
    @Override
    public Boolean getBidPriceBorder(Object obj, int row) {
        // field 36: market maker presence flag
        String flagMM = (String)anag.getFieldValue(36);
        // Only the exact string "1" enables the border; null or any other value returns false
        // without touching the data source.
        if (flagMM!=null && flagMM.equals("1")) {
           if (obj!=null && (obj instanceof Number)) {
               Number mmbidPrice = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,41);
               // True only when field 41 of the first row is positive and equals the cell value as
               // a double, so 10.50 matches 10.5, while a zero or missing mmbidPrice never draws a
               // border.
               if (mmbidPrice!=null && mmbidPrice.doubleValue()>0 && mmbidPrice.doubleValue()==(((Number)obj).doubleValue()))
                  return true;
           }
        }
        return false;
       
    }
        
    @Override
    public Boolean getAskPriceBorder(Object obj, int row) {
        // field 36: market maker presence flag
        String flagMM = (String)anag.getFieldValue(36);
        if (flagMM!=null && flagMM.equals("1"))
        {
           if (obj!=null && (obj instanceof Number))
           {
               // Same rule as the bid side, but reading field 43 of the first row.
               Number mmaskPrice = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,43);
               if (mmaskPrice!=null  && mmaskPrice.doubleValue()>0 && mmaskPrice.doubleValue()==(((Number)obj).doubleValue()))
                  return true;
           }
        }
        return false;
    }
}

/*
 * Holds the layout template of a book view: which panels and headers show, the order-entry bar's
 * components in display order, mouse-trading options, table formats for three tables and the
 * window size. The bar composition can be set as an array or as a pipe-separated string, and
 * getOeBarCompositionStr produces that same string form. clone returns a shallow copy, so arrays,
 * table formats and the Dimension are shared between copies.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.table.tableformat.ClientTableFormat;

import java.awt.Dimension;
import java.util.StringTokenizer;

public class BookFcInfo implements Cloneable, OrderEntryBarInfo
{
    /**
     * Values expected for mouseType, which starts null.
     */
    public static final String MOUSE_CLOSE_POS ="MOUSE_CLOSE_POS";
    public static final String MOUSE_DELETE_ORD="MOUSE_DELETE_ORD";
    public static final String MOUSE_ORD_COND="MOUSE_ORD_COND";
    /**
     * Not final: templateName takes this field's current value as each instance is created, so
     * changing it affects only instances created later.
     */
    public static String NEW_TEMPLATE_NAME = "NewTemplate";
    protected String templateName=NEW_TEMPLATE_NAME;
    protected boolean showContract = true;
    protected boolean showContractHeader = true;
    protected boolean showStockPF = true;
    protected boolean showStockPFHeader = true;
    protected boolean showBookHeader = true;
    protected boolean showOeBar = true;
    protected boolean showHeavyQuantity = true;
    protected boolean showOrdersLine = true;
    protected boolean showAllLevels=false;
    protected boolean showHotKeys = false;
    protected boolean showMaxMin = false;
    protected String mouseType; // una tra le costanti MOUSE_DELETE_ORD, MOUSE_CLOSE_POS e MOUSE_ORD_COND
    /**
     * Default bar content and order. The names come from the list returned by
     * getAllOeBarComponent, which also offers components left out here, such as AccountCombo and
     * SearchBtn.
     */
    protected String[] oeBarComposition = new String[]{"BuyBtn", "QtyField", "SellBtn", "PzoField", "PzoCombo", "CancBtn", "CamBtn", "CondBtn","FrzBtn","Ticks","QtyCombo"};
    protected boolean useMouseTrading=false;
    protected ClientTableFormat stockPFClientTableFormat;
    protected ClientTableFormat bookFcClientTableFormat;
    protected ClientTableFormat contractFcClientTableFormat;
    protected Dimension templateDimension;
    /**
     * Default contract width of 150, read and written only through getContractWidth and
     * setContractWidth.
     */
    protected int contractWitdh = 150;

   public BookFcInfo()
   {
   }

   public void setTemplateName (String pTemplateName)
   {
      templateName = pTemplateName;
   }

   public String getTemplateName()
   {
      return templateName;
   }

   public boolean getShowContract()
   {
      return showContract;
   }

   public void setShowContract(boolean pShowContract)
   {
      showContract = pShowContract;
   }

   public boolean getShowContractHeader()
   {
      return showContractHeader;
   }

   public void setShowContractHeader(boolean pShowContractHeader)
   {
      showContractHeader = pShowContractHeader;
   }

   public boolean getShowStockPF()
   {
      return showStockPF;
   }

   public void setShowStockPF(boolean pShowStockPF)
   {
      showStockPF = pShowStockPF;
   }

   public boolean getShowStockPFHeader()
   {
      return showStockPFHeader;
   }

   public void setShowStockPFHeader(boolean pShowStockPFHeader)
   {
      showStockPFHeader = pShowStockPFHeader;
   }

   public boolean getShowBookHeader()
   {
      return showBookHeader;
   }

   public void setShowBookHeader(boolean pShowBookHeader)
   {
      showBookHeader = pShowBookHeader;
   }

   // Imposta la visualizzazione dell'order entry bar
   public void setShowOeBar (boolean pShowOeBar)
   {
      showOeBar = pShowOeBar;
   }
   
   // Ritorna se l'order entry bar e' visualizzata
   public boolean getShowOeBar()
   {
      return showOeBar;
   }
   
   
   public void setShowHeavyQuantity(boolean pShowHeavyQuantity)
   {
      showHeavyQuantity = pShowHeavyQuantity;
   }

   public boolean getShowHeavyQuantity()
   {
      return showHeavyQuantity;
   }

   public void setShowOrdersLine(boolean pShowOrdersLine)
   {
      showOrdersLine = pShowOrdersLine;
   }

   public boolean getShowOrdersLine()
   {
      return showOrdersLine;
   }

   public void setStockPFClientTableFormat (ClientTableFormat pCTF)
   {
      stockPFClientTableFormat = pCTF;
   }

   public ClientTableFormat getStockPFClientTableFormat ()
   {
      return stockPFClientTableFormat;
   }

   public void setBookFcClientTableFormat (ClientTableFormat pCTF)
   {
      bookFcClientTableFormat = pCTF;
   }

   public ClientTableFormat getBookFcClientTableFormat ()
   {
      return bookFcClientTableFormat;
   }

   public void setContractFcClientTableFormat (ClientTableFormat pCTF)
   {
      contractFcClientTableFormat = pCTF;
   }

   public ClientTableFormat getContractFcClientTableFormat()
   {
      return contractFcClientTableFormat;
   }

   public Dimension getTemplateDimension()
   {
      return templateDimension;
   }

   /**
    * Stores the caller's Dimension itself, so later changes the caller makes to it show through
    * here.
    */
   public void setTemplateDimension(Dimension d)
   {
      templateDimension = d;
   }

   /**
    * Creates a new Dimension, so a Dimension passed earlier to the other setter is no longer
    * referenced.
    */
   public void setTemplateDimension(int w, int h)
   {
      templateDimension = new Dimension(w, h);
   }


   public int getContractWidth()
   {
      return contractWitdh;
   }

   public void setContractWidth(int w)
   {
      contractWitdh = w;
   }

   public boolean getUseMouseTrading()
   {
      return useMouseTrading ;
   }
   

   public void setUseMouseTrading(boolean pUseMouseTrading)
   {
      useMouseTrading = pUseMouseTrading;
   }

   public boolean isShowMaxMin()
   {
      return showMaxMin;
   }

   public void setShowMaxMin(boolean showMaxMin)
   {
      this.showMaxMin = showMaxMin;
   }
   
   /**
    * Returns the stored array itself, so changing its elements changes this template and any clone
    * that shares the array.
    */
   public String[] getOeBarComposition ()
   {
      return oeBarComposition;
   }

   /**
    * Stores the caller's array without copying it.
    */
   public void setOeBarComposition (String[] oeBar)
   {
      oeBarComposition = oeBar;
   }
   
   /** @return true se vengono visualizzati tutti i livelli del book, false se solo uno */
   public boolean getShowAllLevels()
   {
	  return showAllLevels; 
   }
   
   public void setShowAllLevels(boolean showAllLevels)
   {
	   this.showAllLevels = showAllLevels;
   }
   
   public boolean getShowHotKeys() {
	   return showHotKeys;
   }
   
   public void setShowHotKeys(boolean showHotKeys) {
	   this.showHotKeys = showHotKeys;
   }
   
   public String getMouseType() {
   	return mouseType;
   }
   
   public void setMouseType(String mouseType) {
	   this.mouseType = mouseType;
   }

   
   /**
    * Builds a fresh array on each call, listing every component name offered for the bar, so
    * callers may modify it freely.
    */
   public String [] getAllOeBarComponent()
   {
      return new String[]{"QtyField", "PzoField", "PzoCombo", "AccountCombo", "BuyBtn",  "SellBtn", "CancBtn", "CamBtn", "CapBtn", "CondBtn", "SearchBtn" , "SymbField", "FrzBtn", "Ticks","QtyCombo"};
   }
   
   /**
    * Joins with "|" and no trailing separator; for example, {"BuyBtn","QtyField"} gives
    * "BuyBtn|QtyField". A null array gives "".
    */
   public String getOeBarCompositionStr()
   {
      StringBuffer sb = new StringBuffer();
      for(int i=0; oeBarComposition != null && i<oeBarComposition.length; i++)
      {
         sb.append(oeBarComposition[i]);
         if(i != oeBarComposition.length-1) { sb.append("|"); }
      }
      return sb.toString();
   }

   /**
    * Inverse of getOeBarCompositionStr: "BuyBtn| QtyField |SellBtn" gives
    * {"BuyBtn","QtyField","SellBtn"}, with spaces trimmed. A string with no tokens, such as "" or
    * "|", keeps the previous array, because a new one is allocated only when tokens exist.
    */
   public void setOeBarComposition(String oeBar)
   {
      StringTokenizer st = new StringTokenizer(
      oeBar,
      "|");
      int count =st.countTokens();
      if (st.countTokens()!=0)
      oeBarComposition=new String[count];
      int i=0;
      while( st.hasMoreTokens() )
      {
         oeBarComposition[i]=st.nextToken().trim();
         i++;
      }
   }   
   
   public Object clone()
   {
      Object newO = null;
      try
      {
         // Object.clone already copies every field, including templateDimension and contractWitdh,
         // so the assignments below keep the same values. References such as oeBarComposition and
         // the ClientTableFormat objects end up shared with the original.
         newO = super.clone();
         ((BookFcInfo)newO).templateName              = this.templateName;
         ((BookFcInfo)newO).showContract              = this.showContract;
         ((BookFcInfo)newO).showContractHeader        = this.showContractHeader;
         ((BookFcInfo)newO).showStockPF               = this.showStockPF;
         ((BookFcInfo)newO).showStockPFHeader         = this.showStockPFHeader;
         ((BookFcInfo)newO).showBookHeader            = this.showBookHeader;
         ((BookFcInfo)newO).showOeBar                 = this.showOeBar;
         ((BookFcInfo)newO).oeBarComposition          = this.oeBarComposition;
         ((BookFcInfo)newO).showHeavyQuantity         = this.showHeavyQuantity;
         ((BookFcInfo)newO).showOrdersLine            = this.showOrdersLine;
         ((BookFcInfo)newO).showAllLevels             = this.showAllLevels;
         ((BookFcInfo)newO).showHotKeys               = this.showHotKeys;
         ((BookFcInfo)newO).useMouseTrading           = this.useMouseTrading ;
         ((BookFcInfo)newO).showMaxMin                = this.showMaxMin ;
         
         ((BookFcInfo)newO).stockPFClientTableFormat  = this.stockPFClientTableFormat;
         ((BookFcInfo)newO).bookFcClientTableFormat   = this.bookFcClientTableFormat;
         ((BookFcInfo)newO).contractFcClientTableFormat= this.contractFcClientTableFormat;
         ((BookFcInfo)newO).mouseType= this.mouseType;
      }
      catch (CloneNotSupportedException e)
      {
      }

      // The class implements Cloneable, so super.clone does not throw and the null fallback is not
      // reached.
      return newO;
   }


}
// eof class BookFcInfo

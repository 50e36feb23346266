/*
 * Holds one user's preferences as mutable fields with defaults: internal and external number
 * formats, order-entry confirmations and warning thresholds, sound and image names, icon sets,
 * chart symbols and benchmarks, highlighter colors, search options and notes. Most methods read or
 * write one field directly; a few derive related state, such as separators from a locale key, an
 * icon name from a number, or an on/off flag from whether a sound name equals NONE_SOUND. The
 * quantity lookups combine a per-symbol table with per-category fallbacks. They pick a branch from
 * checkQty, the DataI record's data format id and its field 15 type code.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.data.DataI;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

  /**
   * One instance carries every preference; the methods that derive or normalize values are
   * commented where they occur.
   */
  public class UserSetup {
    
    /**
     * Locale keys are compared with equals by the two locale setters. CUSTOM takes the caller's
     * separators, and DEFAULT is the starting value of both locale fields.
     */
    public static final String US_FORMAT = "US";
    public static final String IT_FORMAT = "IT";
    public static final String DEFAULT_FORMAT = "DEFAULT";
    public static final String CUSTOM_FORMAT = "CUSTOM";
    /**
     * Char forms of the separators, returned by the char getters; NONE_SEP_CH stands for no
     * thousands separator.
     */
    public static final char DOT_SEP_CH = '.';
    public static final char COMMA_SEP_CH = ',';
    public static final char NONE_SEP_CH = '?';
    /**
     * String separators stored in the symbol fields. A caller passes NONE_SEP as thousand to ask
     * for no thousands separator.
     */
    public static final String DOT_SEP = ".";
    public static final String COMMA_SEP = ",";
    public static final String NONE_SEP = "nessuno";
    /**
     * Sound-name sentinel: each getBip* method reports false when its sound name equals this
     * value, so a separate on/off flag is not needed.
     */
    public static final String NONE_SOUND = "nessuno";
    public static final String NONE_GIF = "none";
    public static final String NONE_PERSONALIZED_GIF = "none";

    /**
     * setIconsType and setNewIconsType pick from these names: numbers 1 to 3 map to the first
     * three, and any other number maps to ICONS_TYPE_4.
     */
    public static final String ICONS_TYPE_1 = "WindowsClassic";
    public static final String ICONS_TYPE_2 = "WindowsXP";
    public static final String ICONS_TYPE_3 = "RealWorld";
    public static final String ICONS_TYPE_4 = "QTClassic";

    
    protected double version = 1.0;
    /**
     * Internal format state. Both symbols start null and are filled either by setIntUserLocale or,
     * for the decimal symbol, lazily by getIntDecimalSymbol.
     */
    protected String intUserLocale  = DEFAULT_FORMAT;
    protected String intDecimalSymbol  = null;
    protected String intThousandSymbol  = null;
    /**
     * External format state. Unlike the internal side, DEFAULT_FORMAT can stay in place after a
     * setter call, and then both symbols stay null unless set earlier.
     */
    protected String extUserLocale  = DEFAULT_FORMAT;
    protected String extDecimalSymbol  = null;
    protected String extThousandSymbol  = null;
    protected boolean showCancelMsg = true;
    protected boolean showOrderEntryMsg = true;
    protected boolean showExternalOrderEntryMsg = true;
    protected boolean enableMouseModify = false;
    protected boolean enableDeleteOrders = false;
    protected boolean enableDom = false;
    protected boolean ridirezMouse = false;
    
    protected boolean buyKey = false;
    protected boolean modMultipla = false;

    /**
     * When true, every quantity lookup returns the instrument's field 10 value, or 1 if that is
     * absent. It bypasses both the personal table and the category defaults.
     */
    protected boolean checkQty = false;
    protected Integer fontScreen;
    
    
    protected boolean hideAvailability = false;
    protected boolean showLastNews = true;
    protected boolean showLastNewsText = true;
    protected boolean blockLastNewsText = false;
    protected int confirmCondition = 0;
    protected int eraseOldWatchlist = 0;
    protected int externalConfirm = 0;
    protected int externalOemConfirm = 0;
    // execute and popup preference
    protected boolean passConfirmCheck;
    /**
     * These boolean checks have no initializer, so they start false until their setters run.
     */
    protected boolean noExternalInterfaceCheck;
    protected boolean ipCheck;
    protected boolean accountCheck;
    /**
     * A sound name also serves as a switch: storing NONE_SOUND here turns the matching getBip*
     * result false, and any other name turns it true.
     */
    protected String executedWavName = "Ding";
    protected String onTradeWavName = NONE_SOUND;
    protected String masterSoundName = "Ding";

    protected boolean popupExeCheck;
    protected boolean liveOrdersCheck;
    protected boolean optionSortTFCheck = true;
    
    //order entry preferences field
    protected Number percPriceWarning = new Double(0) ;
    /**
     * Both warning thresholds start at 0, and their setters turn null into 0, so the fields never
     * hold null through those paths. The getters turn 0 back into null, so callers see null for no
     * threshold.
     */
    protected Number controvalWarning = new Double(0);
    /**
     * The trigger, stop-loss and take-profit fields start null, while executionPriceField starts
     * at 0. Their setters store any value, null included.
     */
    protected Number triggerPriceField;
    protected Number executionPriceField = new Double(0);
    protected Number stopLossField;
    protected Number takeProfitField;
    
    //background image
    protected String backgroundGifName = NONE_GIF;
    /**
     * Image names use their own sentinels; nothing in this class maps them to files.
     */
    protected String personalizedGifNames = NONE_PERSONALIZED_GIF;
    
    
    //uniform color
    protected int uniformColor;
    /**
     * uniformBackgroundON and uniformColor are independent fields; setting one does not change the
     * other.
     */
    protected boolean uniformBackgroundON = false;
    
    //internal frame moving selection
    public int dragMode = 1;
    protected Hashtable bipToBooks	   = new Hashtable();
    /**
     * Per-instrument quantities keyed by the symbol string read from field 1. Each value is an
     * Integer[4] whose order the lookups depend on: index 0 default, 1 countervalue, 2 added, 3
     * displayed.
     */
    protected Hashtable quantity       = new Hashtable();
    /**
     * Category fallbacks used when a symbol has no personal entry. The default, added and
     * displayed sets run in parallel with the same starting values (1, 1, 1000, 100), and each is
     * read by its own lookups.
     */
    protected int cashQty              = 1;
    protected int derQty               = 1;
    protected int obligQty             = 1000;
    protected int cwQty                = 100;
    
    protected int addCashQty              = 1;
    protected int addDerQty               = 1;
    protected int addObligQty             = 1000;
    protected int addCwQty                = 100;

    protected int displayedCashQty              = 1;
    protected int displayedDerQty               = 1;
    protected int displayedObligQty             = 1000;
    protected int displayedCwQty                = 100;
    
    /**
     * iconsType and iconsName are kept in step only by setIconsType; the number is stored raw even
     * when it falls outside 1 to 3.
     */
    protected String iconsName = ICONS_TYPE_1;
    protected int iconsType = 1;
    protected String layuotStyle = ICONS_TYPE_2;
    
    /**
     * A second, parallel icon and layout set with its own setters. No method in this class copies
     * it into the current set or back.
     */
    protected String newIconsName = ICONS_TYPE_1;
    protected int newIconsType    = 1;
    protected String newLayuotStyle = ICONS_TYPE_2;
    

    //layout
    protected String layout;
    
    protected String defaultAccount = null;
    protected String defaultAccountDer = null;
    protected String chartOpenSymb = null;
    protected String chartDefault  = null;
    /**
     * A null value means no custom benchmarks, and getChartBenchmarks then falls back to
     * BENCHMARKS.
     */
    protected String []         [] chartBenchmarks = null;
    
    /**
     * Sound name to file maps, null until set. getPersonalSelectedSoundUrl reads only soundMap.
     */
    protected LinkedHashMap<String, File>  soundMap;
    protected LinkedHashMap<String, File>  allarmSoundMap;
    
    protected Vector<String> rssUrls;
    protected int rssTimer;
    
    protected int pAndLChoice;
    protected int bondChoice;
    protected int bookClickOption;

    protected  boolean monocromaticHighlighter = false;
    protected boolean highlighterEnabled = true;
    
    
    /**
     * Highlighter colors are kept as packed int values and read or written as given.
     */
    protected int biColor1 = 0xff00c000;
    protected int biColor2 = 0xffff0000;
    protected int monoColor = 0xfffff200;

   // benchmark symbol
    static final String[][] BENCHMARKS = { { ".MIB30", "930.AFF" },
                                           { ".MIBTEL", "999.AFF" },
                                           { ".NUMTEL", "936.AFF" },
                                           { ".NDX", "NDX.IND" },
                                           { ".DJI", "DJI.IND" },
                                           { ".GDAXI", "DAX.ETR" } };
   
      /**
       * Category indexes 0 to 3 offered to callers. The lookups in this class pick categories by
       * type code strings instead of these ints.
       */
      public static final int CASH_TYPE     = 0;
      public static final int DER_TYPE      = 1;
      public static final int OBBL_TYPE     = 2;
      public static final int WARRANT_TYPE  = 3;
    
    /**
     * Returned by getChartOpenSymb while chartOpenSymb is null.
     */
    public static final String CHART_OPEN_SYM = ".FTMIB";
    
    /**
     * Further sound names, each turning its own getBip* flag off while it equals NONE_SOUND.
     */
    protected String onPartialTradeWavName = NONE_SOUND;
    protected String onRJBTradeWavName = NONE_SOUND;
    protected String onDisconnectWavName = NONE_SOUND;

    
    
    /**
     * The search type starts as the combined symbol-and-description mode (2). setSearchType stores
     * any int without checking it against these constants.
     */
    protected boolean luceneSearchIsSelected = true;
    public static final int SEARC_BY_SYMBOL = 0;
    public static final int SEARC_BY_DESC = 1;
    public static final int SEARC_BY_SYMBOL_DESC = 2;
    protected int searchType = SEARC_BY_SYMBOL_DESC;
    /**
     * Starts empty. setArrayNotes(String) appends to this vector, while setArrayNotes(Vector)
     * replaces it.
     */
    protected Vector<String> arrayNotes = new Vector<String>();
    
    public String getIntUserLocale() {
      return intUserLocale;
    }
    /**
     * Returns the stored symbol when set. Otherwise it derives one from intUserLocale and caches
     * it: with US and a null symbol, the first call stores and returns "."; with DEFAULT or CUSTOM
     * and a null symbol, it returns null and caches nothing.
     */
    public String getIntDecimalSymbol() {
      if (intDecimalSymbol != null)
          return intDecimalSymbol;
          if(intUserLocale.equals(US_FORMAT)){
            intDecimalSymbol = ".";
            return ".";
          }
          else if (intUserLocale.equals(IT_FORMAT)){
            intDecimalSymbol = ",";
            return ",";
          }
      return null;
    }
    public String getIntThousandSymbol() {
      return intThousandSymbol;
    }
    /**
     * Goes through getIntDecimalSymbol, so the lazy derivation also happens here. Any symbol other
     * than "," maps to the dot char, so a CUSTOM symbol such as a space gives '.'.
     */
    public char getIntDecimalChar() {
        String symbol = getIntDecimalSymbol();
        
        if( symbol.equals(DOT_SEP) )
          return DOT_SEP_CH;
        else if( symbol.equals(COMMA_SEP) )
          return COMMA_SEP_CH;
        else
          return DOT_SEP_CH;
      }
    
    /**
     * Unlike the decimal side, nothing is derived here. A null symbol, or any string other than
     * "." or ",", gives NONE_SEP_CH.
     */
    public char getIntThousandChar() {
        if( intThousandSymbol == null )
          return NONE_SEP_CH;
        
        if( intThousandSymbol.equals(DOT_SEP) )
          return DOT_SEP_CH;
        else if( intThousandSymbol.equals(COMMA_SEP) )
          return COMMA_SEP_CH;
        else
          return NONE_SEP_CH;
      }
      
    

    public String getExtUserLocale() {
      return extUserLocale;
    }
    /**
     * Returns the stored value, which stays null under DEFAULT_FORMAT until one of the other keys
     * has been set.
     */
    public String getExtDecimalSymbol() {
      return extDecimalSymbol;
    }
    public String getExtThousandSymbol() {
      return extThousandSymbol;
    }
    

    /*
     * getter quantities
     */
    public int getCashQty()  { return cashQty; }
    public int getDerQty()   { return derQty; }
    public int getObligQty() { return obligQty; }
    public int getCwQty()    { return cwQty; }
    
    public int getAddCashQty()  { return addCashQty; }
    public int getAddDerQty()   { return addDerQty; }
    public int getAddObligQty() { return addObligQty; }
    public int getAddCwQty()    { return addCwQty; }
    

    public boolean getShowCancelMsg() {
      return showCancelMsg;
    }
    public boolean getShowOrderEntryMsg() {
      return showOrderEntryMsg;
    }
    public boolean getShowExternalOrderEntryMsg() {
      return showExternalOrderEntryMsg;
    }
    public boolean getEnableMouseModify() {
      return enableMouseModify;
    }
    public boolean getEnableDeleteOrders() {
      return false;
    }
    
    public boolean getEnableDom() {
      return enableDom;
    }


    public boolean getRidirezMouse() {
      return ridirezMouse;
    }
    
    public int getConfirmCondition() {
      return confirmCondition;
    }
    public int getEraseOldWatchlist() {
      return eraseOldWatchlist;
    }
    public int getExternalConfirm() {
      return externalConfirm;
    }
    public int getExternalOemConfirm() {
      return externalOemConfirm;
    }
    public boolean getHideAvailability() {
      return hideAvailability;
    }
    public boolean getShowLastNews() {
     return showLastNews;
    }
    public boolean getShowLastNewsText() {
      return showLastNewsText;
    }
    public boolean getBlockLastNewsText() {
      return blockLastNewsText;
    }
    /**
     * Computed from the sound name rather than kept as a flag: executedWavName "Ding" gives true,
     * and NONE_SOUND gives false.
     */
    public boolean getBipToExecution()  {
      return !executedWavName.equals(NONE_SOUND);
     }
    /**
     * Same pattern for partial executions, driven by onPartialTradeWavName.
     */
    public boolean getBipToPartialExecution(){
        return !onPartialTradeWavName.equals(NONE_SOUND);
        
    }
    
    public boolean getBipToRJB(){
        return !onRJBTradeWavName.equals(NONE_SOUND);
    }
    
    public boolean getBipOnTrade() {
      return !onTradeWavName.equals(NONE_SOUND);
    }

    public boolean getBipToDisconnect() {
        return !onDisconnectWavName.equals(NONE_SOUND);
    }

    
    /**
     * 0 means no warning, so a value of 0 of any Number type returns null. Any other value,
     * negatives included, is returned as stored; a stored 2.5 returns 2.5.
     */
    public Number getPercPriceWarning() {
      if (percPriceWarning != null && percPriceWarning.doubleValue() == 0)
        return null;
      return percPriceWarning;
    }
    
    /**
     * Same rule as the percentage threshold: a stored 0 reads as null.
     */
    public Number getcontrovalWarning() {
      if (controvalWarning != null && controvalWarning.doubleValue() == 0)
        return null;
      return controvalWarning;
  }
    
    
    public Number getTriggerPriceField() {
      return triggerPriceField;
    }
    
    public Number getExecutionPriceField() {
      return executionPriceField;
    }
    
    public Number getStopLossField() {
      return stopLossField;
    }
    
    public Number getTakeProfitField() {
      return takeProfitField;
    }
    
    public int getIconsType() {
      return iconsType;
    }
    
    public int getNewIconsType(){
    	return newIconsType;
    }
    public String getIconsName()   {
      return iconsName;
    }
    
    public String getNewIconsName(){
    	return newIconsName;
    }
    
    
    public String getLayoutStyle() {
     return layuotStyle;
    }
    
    public String getNewLayoutStyle(){
    	return newLayuotStyle;
    }
    
    
    public String getExecutedWavName() {
      return executedWavName;
    }
    public String getOnTradeWavName() {
      return onTradeWavName;
    }
    
    public String getBackgroundGifName()
    {
      return backgroundGifName;
    }
    
    public void setBackgroundGifName(String backgroundGifName) {
      this.backgroundGifName = backgroundGifName;
    }

    /**
     * Returns the live table rather than a copy, so a caller's puts or removes change what the
     * quantity lookups find.
     */
    public Hashtable getPersonalQuantity() {
      return quantity;
    }
    
    /**
     * Falls back to CHART_OPEN_SYM only while the field is null; an empty string is returned as
     * is.
     */
    public String getChartOpenSymb() {
      if (chartOpenSymb == null) {
        return CHART_OPEN_SYM;
      }
      else {
        return chartOpenSymb;
      }
    }
    
    public String getChartDefault() {
      return chartDefault;
    }
    
    /**
     * When nothing custom is set, returns the shared static array itself, so writing into the
     * result changes the default seen by every instance.
     */
    public String[][] getChartBenchmarks() {
      if (chartBenchmarks == null) {
        return BENCHMARKS;
      }
      else{
      return chartBenchmarks;
      }
    }
    
    /**
     * Always returns BENCHMARKS, even when custom benchmarks are set.
     */
    public String[][] getDefaultBenchmarcks() {
        return BENCHMARKS;  
    }
    
    public String getDefaultAccount() {
      return defaultAccount;
    }
    
    public String getDefaultAccountDer() {
        return defaultAccountDer;
      }
    
    
    
    
    
    /*
     * setter locales
     */
    public void setIntUserLocale(String pIntUserLocale, String decimal, String thousand) {
      // Only US and CUSTOM are matched. Null or any other key, including DEFAULT, falls to IT, so
      // the internal locale never stays DEFAULT after this call. Under CUSTOM, decimal is stored
      // as given, and a thousand of null or NONE_SEP becomes null: ("CUSTOM", ",", NONE_SEP) gives
      // decimal "," and no thousands separator.
      if(pIntUserLocale != null && pIntUserLocale.equals(US_FORMAT))
      {
        intUserLocale = US_FORMAT;
        intDecimalSymbol = DOT_SEP;
        intThousandSymbol = COMMA_SEP;
      }
      else if(pIntUserLocale != null && pIntUserLocale.equals(CUSTOM_FORMAT))
      {
        intUserLocale = CUSTOM_FORMAT;
        intDecimalSymbol = decimal;
        if( thousand != null && !thousand.equals(NONE_SEP) )
          intThousandSymbol = thousand;
        else
          intThousandSymbol = null;
      }
      else {
    	  
          // The fallback branch ignores the decimal and thousand arguments.
          intUserLocale = IT_FORMAT;
          intDecimalSymbol = COMMA_SEP;
          intThousandSymbol = DOT_SEP;
      	
      }
    }
    /**
     * Unlike the internal setter, a null or unknown key sets DEFAULT_FORMAT and leaves both
     * symbols as they were. Under CUSTOM, a missing thousand stores the NONE_SEP string rather
     * than null.
     */
    public void setExtUserLocale(String pExtUserLocale, String  decimal, String thousand) {
      if(pExtUserLocale != null && pExtUserLocale.equals(CUSTOM_FORMAT))
      {
        extUserLocale = CUSTOM_FORMAT;
        extDecimalSymbol = decimal;
        if( thousand != null && !thousand.equals(NONE_SEP) )
          extThousandSymbol = thousand;
        else
          extThousandSymbol = NONE_SEP;
      }
      else if(pExtUserLocale != null && pExtUserLocale.equals(US_FORMAT))
      {
        extUserLocale = US_FORMAT;
        extDecimalSymbol = DOT_SEP;
        extThousandSymbol = COMMA_SEP;
      }
      else if(pExtUserLocale != null && pExtUserLocale.equals(IT_FORMAT))
      {
        extUserLocale = IT_FORMAT;
        extDecimalSymbol = COMMA_SEP;
        extThousandSymbol = DOT_SEP;
      }
      else
        extUserLocale = DEFAULT_FORMAT;
    }
    
    
    /*
     * setter quantities
     */

    
    public void setCashQty(int param) {
      // Stored as given with no range check, so zero or negative values reach getDefultQuantity
      // and getDefultQuantityFromAnag unchanged.
      cashQty = param;
    }
    
    public void setDerQty(int param) {
      derQty = param;
    }
    
    public void setObligQty(int param) {
      obligQty = param;
    }
    
    public void setCwQty(int param) {
      cwQty = param;
    }
    
    
    /*
     * setter added quantities
     */

 
    
    public void setAddCashQty(int param) {
      // The added-quantity fallbacks are read by getAddedQuantity and getAddedQuantityFromAnag.
      addCashQty = param;
    }
    
    public void setAddDerQty(int param) {
      addDerQty = param;
    }
   
    
    public void setAddObligQty(int param) {
      addObligQty = param;
    }
    
    public void setAddCwQty(int param) {
      addCwQty = param;
    }
    
    
    
    
    
    /**
     * The displayed-quantity fallbacks are read by getVisQuantity and getVisQuantityFromAnag.
     */
    public int getDisplayedCwQty() {
        return displayedCwQty;
    }
    public void setDisplayedCwQty(int displayedCwQty) {
        this.displayedCwQty = displayedCwQty;
    }
    public int getDisplayedObligQty() {
        return displayedObligQty;
    }
    public void setDisplayedObligQty(int displayedObligQty) {
        this.displayedObligQty = displayedObligQty;
    }
    public int getDisplayedDerQty() {
        return displayedDerQty;
    }
    public void setDisplayedDerQty(int displayedDerQty) {
        this.displayedDerQty = displayedDerQty;
    }
    public int getDisplayedCashQty() {
        return displayedCashQty;
    }
    public void setDisplayedCashQty(int displayedCashQty) {
        this.displayedCashQty = displayedCashQty;
    }
    // stored as {default, countervalue, added, displayed}
    public void setPersonalQuantity(String instrumentId, Integer defQty, Integer ctrVal, Integer addedQty, Integer displayedQty ) {
        // Replaces any earlier entry for the key. The key must equal the field 1 symbol string for
        // the lookups to find it, and Hashtable rejects a null key. Null Integer elements are
        // stored and later returned to callers as null.
        quantity.put(instrumentId, new Integer[] {defQty, ctrVal, addedQty, displayedQty});
    }
    
    /**
     * After removal, the lookups for that symbol fall back to the category values.
     */
    public void removePersonalQuantity( Object instrumentId){
        quantity.remove(instrumentId);
    }

    /*
     * setter preferences
     */
    public void setShowCancelMsg(boolean param) {
      showCancelMsg = param;
    }
    public void setShowOrderEntryMsg(boolean param) {
      showOrderEntryMsg = param;
    }
    public void setShowExternalOrderEntryMsg(boolean param) {
      showExternalOrderEntryMsg = param;
    }
    public void setEnableMouseModify(boolean param) {
      enableMouseModify = param;
    }
    public void setEnableDeleteOrders(boolean param) {
      enableDeleteOrders = param;
    }
    
    public void setEnableDom(boolean param) {
      enableDom = param;
    }
    
    public void setRidirezMouse(boolean param) {
      ridirezMouse = param;
    }
    
    public boolean isBuyKey() {
      return buyKey;
    }
    
    public void setBuyKey(boolean buyKey) {
      this.buyKey = buyKey;
    }
    
    public boolean isModMultipla() {
      return modMultipla;
    }

    public void setModMultipla(boolean modMultipla) {
      this.modMultipla = modMultipla;
    }
    
    public void setConfirmCondition(int param) {
      confirmCondition = param;
    }
    public void setEraseOldWatchlist(int param) {
      eraseOldWatchlist = param;
    }
    public void setExternalConfirm(int param) {
      externalConfirm = param;
    }
    public void setExternalOemConfirm(int param) {
      externalOemConfirm = param;
    }
    public void setHideAvailability(boolean param) {
      hideAvailability = param;
    }
    public void setShowLastNews(boolean param) {
      showLastNews = param;
    }
    public void setShowLastNewsText(boolean param) {
      showLastNewsText = param;
    }
    public void setBlockLastNewsText(boolean param) {
      blockLastNewsText = param;
    }
    public void setChartOpenSymb(String pChartOpenSymb) {
      chartOpenSymb = pChartOpenSymb;
    }
    public void setChartDefault(String pChartDefault) {
      chartDefault = pChartDefault;
    }
    public void setChartBenchmarks(String [][] pChartBenchmarks) {
      chartBenchmarks = pChartBenchmarks;
    }
    
    
    /**
     * Keeps iconsName in step with the number. An input of 0 or 7 stores the raw number but picks
     * ICONS_TYPE_4.
     */
    public void setIconsType(int p) {
      iconsType = p;
      if ( p == 1 )
    	  iconsName = ICONS_TYPE_1;
      else if ( p == 2 )
    	  iconsName = ICONS_TYPE_2;
      else if ( p == 3 )
    	  iconsName = ICONS_TYPE_3;
      else
    	  iconsName = ICONS_TYPE_4;
    }
    
    
    /**
     * Same mapping as setIconsType, applied to the parallel new* pair.
     */
    public void setNewIconsType(int p) {
        newIconsType = p;
        if ( p == 1 )
      	  newIconsName = ICONS_TYPE_1;
        else if ( p == 2 )
      	  newIconsName = ICONS_TYPE_2;
        else if ( p == 3 )
      	  newIconsName = ICONS_TYPE_3;
        else
      	  newIconsName = ICONS_TYPE_4;
      }
    
    
    /**
     * Stores only the string; the icon number and name are left unchanged.
     */
    public void setLayoutStyle(String p) {
      layuotStyle = p;
    }

    public void setNewLayoutStyle(String p) {
        newLayuotStyle = p;
      }
    
    
    
    /**
     * Storing NONE_SOUND here makes getBipToExecution return false.
     */
    public void setExecutedWavName(String pExecutedWavName) {
      executedWavName = pExecutedWavName;
    }
    public void setOnTradeWavName(String pOnTradeWavName) {
      onTradeWavName = pOnTradeWavName;
    }
    
    /**
     * Null is normalized to 0, which getPercPriceWarning reports as null.
     */
    public void setPercPriceWarning(Number percPrice) {
      if (percPrice == null)
        percPriceWarning = new Double(0);
      else
        percPriceWarning = percPrice;
    }
    
    public void setControvalWarning(Number controval) {
      if (controval == null)
          controvalWarning = new Double(0);
        else
          controvalWarning = controval;
    }
    
    
    /**
     * Stored as given; a null value stays null.
     */
    public void setTriggerPriceField(Number price) {
      triggerPriceField = price;
    }
    public void setExecutionPriceField(Number price) {
      executionPriceField = price;
    }
    public void setStopLoss(Number price) {
      stopLossField = price;
    }
    public void setTakeProfitField(Number price) {
      takeProfitField = price;
    }
    
    public void setDefaultAccount(String pDefaultAccount){
      defaultAccount = pDefaultAccount;
    }
    
    public void setDefaultAccountDer(String pDefaultAccountDer){
        defaultAccountDer = pDefaultAccountDer;
      }
    
      /*
   *  Returns default quantity for symbol, according to the strategy
   */

  public Integer getDefultQuantity(DataI stock) {
      // Lookup order: a null stock gives 0; checkQty gives field 10 or 1; a missing symbol gives
      // 1; a personal entry gives its index 0; otherwise only data format 5 gets a category value
      // from the field 15 type code, and everything else gives 0. For example, format 5, type "8",
      // no entry and checkQty false returns cwQty, 100 by default.
      if (stock == null) {
        return new Integer(0);
      }
      if (checkQty) {
        Number lotSize = (Number) stock.getFieldValue(10);
        // intValue truncates toward zero, so a lot size of 2.7 gives 2, which is then autoboxed to
        // Integer.
        if(lotSize != null)
            return lotSize.intValue();

        return new Integer(1);
      }

      String symbol = (String)stock.getFieldValue(1);
      if(symbol == null)
        return new Integer(1);
      
      // A personal entry wins over every category value.
      Object obj = quantity.get(symbol);
      if (obj != null)
        return ((Integer[]) obj)[0];
      
      String sso  = (String)stock.getFieldValue(17);
      String mkt  = (String)stock.getFieldValue(4);
      String type = (String)stock.getFieldValue(15);

      // Format 5 only. Unlike the other category lookups, this one does not require field 4 to be
      // non-null.
      if( 5 == stock.getDataFormatId() && stock != null  )
      {
        // case 1: if instrument is a derivative
        if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
          return new Integer(derQty);

        // case 2: if instrument is an warrant
        else if (type != null && (type.equals("8") || type.equals("26")) )
          return new Integer(cwQty);

        // case 3: if instrument is a bond
        else if (type != null && (type.equals("2") || type.equals("4")) )
          return new Integer(obligQty);

        // case 4 default
        else
          return new Integer(cashQty);
      }
      
      // Any format other than 5 gives 0 here, while the added lookups give 1.
      return new Integer(0);
      
   }
  
  /*
   *  Returns contervalue for symbol, according to the strategy
   */
 public Integer getContervalue(String symbol) {
 
   // A null symbol gives 0. The countervalue comes only from index 1 of a personal entry; there is
   // no category fallback, so a symbol without an entry gives 0.
   if(symbol == null)
     return new Integer(0);
   
   Object obj = quantity.get(symbol);
   if (obj != null)

       return ((Integer[]) obj)[1];
      
   
   return new Integer(0);
   
}

  /*
   *  Returns vis quantity for symbol, according to the strategy
   */ 
 public Integer getVisQuantity(DataI stock) {

     // Same steps as getDefultQuantity, but a personal entry yields index 3 and the category
     // branch returns the displayed* values. That branch also needs field 4 to be non-null besides
     // format 5.
     if (stock == null) {
         return new Integer(0);
       }
       if (checkQty) {
         Number lotSize = (Number) stock.getFieldValue(10);
         if(lotSize != null)
             return lotSize.intValue();

         return new Integer(1);
       }

       String symbol = (String)stock.getFieldValue(1);
       if(symbol == null)
         return new Integer(1);
       
       // Reads through the getter, which returns the same table the other lookups use.
       Hashtable personalQuantity = getPersonalQuantity();
       Object obj = personalQuantity.get(symbol);
       if (obj != null)
           return ((Integer[]) obj)[3];
      
       String mkt  = (String)stock.getFieldValue(4);
       String type = (String)stock.getFieldValue(15);
    
       if( 5 == stock.getDataFormatId() && stock != null && mkt != null )
       {
         // case 1: if instrument is a derivative
         if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
           return new Integer(getDisplayedDerQty());

         // case 2: if instrument is an warrant
         else if (type != null && (type.equals("8") || type.equals("26")) )
           return new Integer(getDisplayedCwQty());

         // case 3: if instrument is a bond
         else if (type != null && (type.equals("2") || type.equals("4")) )
           return new Integer(getDisplayedObligQty());

         // case 4 default
         else
           return new Integer(getDisplayedCashQty());
       }
       
       
          
    return new Integer(0);
 
 }  
 /*
  *  Returns vis quantity for symbol, according to the strategy
  */ 
public Integer getVisQuantityFromAnag(DataI stock) {

    // Same as getVisQuantity, except that the category branch needs data format id 1 instead of 5.
    if (stock == null) {
        return new Integer(0);
      }
      if (checkQty) {
        Number lotSize = (Number) stock.getFieldValue(10);
        if(lotSize != null)
            return lotSize.intValue();

        return new Integer(1);
      }

      String symbol = (String)stock.getFieldValue(1);
      if(symbol == null)
        return new Integer(1);
      
      Hashtable personalQuantity = getPersonalQuantity();
      Object obj = personalQuantity.get(symbol);
      if (obj != null)
          return ((Integer[]) obj)[3];
     
      String mkt  = (String)stock.getFieldValue(4);
      String type = (String)stock.getFieldValue(15);
   
      // Format 1 here, where getVisQuantity uses 5; any other format, or a null field 4, gives 0.
      if( 1 == stock.getDataFormatId() && stock != null && mkt != null )
      {
        // case 1: if instrument is a derivative
        if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
          return new Integer(getDisplayedDerQty());

        // case 2: if instrument is an warrant
        else if (type != null && (type.equals("8") || type.equals("26")) )
          return new Integer(getDisplayedCwQty());

        // case 3: if instrument is a bond
        else if (type != null && (type.equals("2") || type.equals("4")) )
          return new Integer(getDisplayedObligQty());

        // case 4 default
        else
          return new Integer(getDisplayedCashQty());
      }
      
      
         
   return new Integer(0);

}
  
  
  /*
   *  Returns added quantity for symbol, according to the strategy
   */
 public Integer getAddedQuantity(DataI stock) {
   // Like the default lookup, but a null stock and the final fallthrough give 1 instead of 0, and
   // a personal entry yields index 2. With format 5, type "2" and no entry, it returns
   // addObligQty, 1000 by default.
   if (stock == null) {
     return new Integer(1);
   }
   if (checkQty) {
     Number lotSize = (Number) stock.getFieldValue(10);
     if(lotSize != null)
         return lotSize.intValue();

     return new Integer(1);
   }

   String symbol = (String)stock.getFieldValue(1);
   if(symbol == null)
     return new Integer(1);
   
   Object obj = quantity.get(symbol);
   if (obj != null)
       return ((Integer[]) obj)[2];
  
   String mkt  = (String)stock.getFieldValue(4);
   String type = (String)stock.getFieldValue(15);

   // Category branch for format 5, which needs field 4 to be non-null and maps the type codes to
   // the add* values.
   if( 5 == stock.getDataFormatId() &&  stock != null && mkt != null )
   {
     // case 1: if instrument is a derivative
     if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
       return new Integer(addDerQty);
      else if (type != null && (type.equals("8") || type.equals("26")) )
          return new Integer(addCwQty);
         else if (type != null && (type.equals("2") || type.equals("4")) )
      		   return new Integer(addObligQty);
               else
                  return new Integer(addCashQty);
  
   }
      return new Integer(1);
   
}


/**
 * Differs from getDefultQuantity in three ways: a null stock gives 1, the category branch needs
 * format 1, and field 4 must be non-null. Other formats still give 0.
 */
public Integer getDefultQuantityFromAnag(DataI stock) {
    if (stock == null) {
      return new Integer(1);
    }
    if (checkQty) {
      Number lotSize = (Number) stock.getFieldValue(10);
      if(lotSize != null)
          return lotSize.intValue();

      return new Integer(1);
    }

    String symbol = (String)stock.getFieldValue(1);
    if(symbol == null)
      return new Integer(1);
    
    Object obj = quantity.get(symbol);
    if (obj != null)
      return ((Integer[]) obj)[0];
    
    String mkt  = (String)stock.getFieldValue(4);
    String type = (String)stock.getFieldValue(15);

    // With format 1, type "15" and no personal entry, this returns derQty, 1 by default.
    if( 1 == stock.getDataFormatId() && stock != null && mkt != null )
    {
      // case 1: if instrument is a derivative
      if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
        return new Integer(derQty);

      // case 2: if instrument is an warrant
      else if (type != null && (type.equals("8") || type.equals("26")) )
        return new Integer(cwQty);

      // case 3: if instrument is a bond
      else if (type != null && (type.equals("2") || type.equals("4")) )
        return new Integer(obligQty);

      // case 4 default
      else
        return new Integer(cashQty);
    }
    
    return new Integer(0);
    
 }

 /*
  *  Returns added quantity for symbol, according to the strategy
  */
public Integer getAddedQuantityFromAnag(DataI stock) {
  // Same as getAddedQuantity, with the category branch keyed on data format id 1.
  if (stock == null) {
    return new Integer(1);
  }
  if (checkQty) {
    Number lotSize = (Number) stock.getFieldValue(10);
    if(lotSize != null)
        return lotSize.intValue();

    return new Integer(1);
  }

  String symbol = (String)stock.getFieldValue(1);
  if(symbol == null)
    return new Integer(1);
  
  Object obj = quantity.get(symbol);
  if (obj != null)
      return ((Integer[]) obj)[2];
 
  String mkt  = (String)stock.getFieldValue(4);
  String type = (String)stock.getFieldValue(15);

  if( 1 == stock.getDataFormatId() &&  stock != null && mkt != null )
  {
    // case 1: if instrument is a derivative
    if ( type != null && (type.equals("15") || type.equals("16") || type.equals("17") || type.equals("19")) )
      return new Integer(addDerQty);
     else if (type != null && (type.equals("8") || type.equals("26")) )
         return new Integer(addCwQty);
        else if (type != null && (type.equals("2") || type.equals("4")) )
     		   return new Integer(addObligQty);
              else
                 return new Integer(addCashQty);
 
  }
     // Falls back to 1, as in getAddedQuantity.
     return new Integer(1);
  
}

/**
 * @return the onPartialTradeWavName
 */
public String getOnPartialTradeWavName() {
    return onPartialTradeWavName;
}

/**
 * @param onPartialTradeWavName the onPartialTradeWavName to set
 */
public void setOnPartialTradeWavName(String onPartialTradeWavName) {
    // Storing NONE_SOUND makes getBipToPartialExecution return false.
    this.onPartialTradeWavName = onPartialTradeWavName;
}

/**
 * @return the onRJBTradeWavName
 */
public String getOnRJBTradeWavName() {
    return onRJBTradeWavName;
}

/**
 * @param onRJBTradeWavName the onRJBTradeWavName to set
 */
public void setOnRJBTradeWavName(String onRJBTradeWavName) {
    // Storing NONE_SOUND makes getBipToRJB return false.
    this.onRJBTradeWavName = onRJBTradeWavName;
}


public String getOnDisconnectWavName() {
    return onDisconnectWavName;
}

/**
 * Storing NONE_SOUND makes getBipToDisconnect return false.
 */
public void setOnDisconnectWavName(String onDisconnectWavName) {
    this.onDisconnectWavName = onDisconnectWavName;
}

public boolean isIpCheck() {
    return ipCheck;
}

public void setIpCheck(boolean ipCheck) {
    this.ipCheck = ipCheck;
}

public boolean isNoExternalInterfaceCheck() {
    return noExternalInterfaceCheck;
}

public void setNoExternalInterfaceCheck(boolean noExternalInterfaceCheck) {
    this.noExternalInterfaceCheck = noExternalInterfaceCheck;
}

public boolean isPassConfirmCheck() {
    return passConfirmCheck;
}

public void setPassConfirmCheck(boolean passConfirmCheck) {
    this.passConfirmCheck = passConfirmCheck;
}

public boolean isPopupExeCheck() {
    return popupExeCheck;
}

public void setPopupExeCheck(boolean popupExeCheck) {
    this.popupExeCheck = popupExeCheck;
}

public boolean isOptionSortTFCheck() {
    return optionSortTFCheck;
}

public void setOptionSortTFCheck(boolean optionSortTFCheck) {
    this.optionSortTFCheck = optionSortTFCheck;
}

/**
 * Returns the stored map itself, or null if it was never set.
 */
public LinkedHashMap<String, File> getSoundMap() {
    return soundMap;
}

public void setSoundMap(LinkedHashMap<String, File> soundMap) {
    this.soundMap = soundMap;
}

/**
 * Returns null when no map is set or the name has no file. Otherwise it converts the File with
 * File.toURL; a MalformedURLException is printed and the method returns null.
 */
public URL getPersonalSelectedSoundUrl(String nameSound) {
   
    try {
        if(soundMap == null || soundMap.get(nameSound) == null)
            return null;
        
        return soundMap.get(nameSound).toURL();
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }
    
    return null;
}

/**
 * Kept apart from soundMap; getPersonalSelectedSoundUrl never looks here.
 */
public LinkedHashMap<String, File> getAllarmSoundMap() {
    return allarmSoundMap;
}

public void setAllarmSoundMap(LinkedHashMap<String, File> allarmSoundMap) {
    this.allarmSoundMap = allarmSoundMap;
}

public String getPersonalizedGifNames() {
    return personalizedGifNames;
}

public void setPersonalizedGifNames(String personalizedGifNames) {
    this.personalizedGifNames = personalizedGifNames;
}

public boolean isLuceneSearchIsSelected() {
    return luceneSearchIsSelected;
}

public void setLuceneSearchIsSelected(boolean luceneSearchIsSelected) {
    this.luceneSearchIsSelected = luceneSearchIsSelected;
}

public int getSearchType() {
    return searchType;
}

public void setSearchType(int searchType) {
    this.searchType = searchType;
}

/**
 * Appends each '|'-separated token to the existing vector instead of replacing it, so calling
 * twice builds up notes. StringTokenizer skips empty tokens: "a||b" adds "a" and "b".
 */
public void setArrayNotes(String param) {
	StringTokenizer st = new StringTokenizer(param,"|");
	int i =0;
	String element = null;
	while(st.hasMoreElements()){
		element = st.nextToken();
		if(element != null){
			arrayNotes.add(element);
		}
		i++;
	}
}

/**
 * @return the uniformBackgroundON
 */
public boolean isUniformBackgroundON() {
    return uniformBackgroundON;
}

/**
 * @param uniformBackgroundON the uniformBackgroundON to set
 */
public void setUniformBackgroundON(boolean uniformBackgroundON) {
    this.uniformBackgroundON = uniformBackgroundON;
}
/**
 * @param vector the arrayNotes to set
 */
public void setArrayNotes(Vector<String> vector) {
    // Replaces the vector itself, so later string appends go into the caller's vector.
    this.arrayNotes = vector;
}
/**
 * @return the arrayNotes
 */
public Vector<String> getArrayNotes() {
    // Returns the live vector, not a copy.
    return arrayNotes;
}
/**
 * @return the uniformColor
 */
public int getUniformColor() {
    return uniformColor;
}
/**
 * @param uniformColor the uniformColor to set
 */
public void setUniformColor(int uniformColor) {
    this.uniformColor = uniformColor;
}
/**
 * @return the dragMode
 */
public int getDragMode() {
    // dragMode is also a public field, so code can change it without going through this setter.
    return dragMode;
}
/**
 * @param dragMode the dragMode to set
 */
public void setDragMode(int dragMode) {
    this.dragMode = dragMode;
}
/**
 * @return the layout
 */
public String getLayout() {
    return layout;
}
/**
 * @param layout the layout to set
 */
public void setLayout(String layout) {
    this.layout = layout;
}
/**
 * @return the rssUrls
 */
public Vector<String> getRssUrls() {
    // Null until set; the getter returns the caller's vector itself.
    return rssUrls;
}
/**
 * @param rssUrls the rssUrls to set
 */
public void setRssUrls(Vector<String> rssUrls) {
    this.rssUrls = rssUrls;
}
/**
 * @return the rssTimer
 */
public int getRssTimer() {
    // Stored as given; the unit is not fixed anywhere in this class.
    return rssTimer;
}
/**
 * @param rssTimer the rssTimer to set
 */
public void setRssTimer(int rssTimer) {
    this.rssTimer = rssTimer;
}
/**
 * @return the pAndLChoice
 */
public int getPAndLChoice() {
    return pAndLChoice;
}
/**
 * @param andLChoice the pAndLChoice to set
 */
public void setPAndLChoice(int andLChoice) {
    pAndLChoice = andLChoice;
}
/**
 * @return the bondChoice
 */
public int getBondChoice() {
    return bondChoice;
}
/**
 * @param coeffChoice the bondChoice to set
 */
public void setBondChoice(int coeffChoice) {
    this.bondChoice = coeffChoice;
}
/**
 * @return the bookClickOption
 */
public int getBookClickOption() {
    return bookClickOption;
}
/**
 * @param bookClickOption the bookClickOption to set
 */
public void setBookClickOption(int bookClickOption) {
    this.bookClickOption = bookClickOption;
}
/**
 * @return the monocromaticHighlighter
 */
public boolean isMonocromaticHighlighter() {
    // The highlighter mode, its colors and highlighterEnabled are separate fields; no setter
    // changes another.
    return monocromaticHighlighter;
}
/**
 * @param monocromaticHighlighter the monocromaticHighlighter to set
 */
public void setMonocromaticHighlighter(boolean monocromaticHighlighter) {
    this.monocromaticHighlighter = monocromaticHighlighter;
}
/**
 * @return the biColor1
 */
public int getBiColor1() {
    return biColor1;
}
/**
 * @param biColor1 the biColor1 to set
 */
public void setBiColor1(int biColor1) {
    this.biColor1 = biColor1;
}
/**
 * @return the biColor2
 */
public int getBiColor2() {
    return biColor2;
}
/**
 * @param biColor2 the biColor2 to set
 */
public void setBiColor2(int biColor2) {
    this.biColor2 = biColor2;
}
/**
 * @return the monoColor
 */
public int getMonoColor() {
    return monoColor;
}
/**
 * @param monoColor the monoColor to set
 */
public void setMonoColor(int monoColor) {
    this.monoColor = monoColor;
}
/**
 * @return the highlighterEnabled
 */
public boolean isHighlighterEnabled() {
    return highlighterEnabled;
}
/**
 * @param highlighterEnabled the highlighterEnabled to set
 */
public void setHighlighterEnabled(boolean highlighterEnabled) {
    this.highlighterEnabled = highlighterEnabled;
}
/**
 * @return the accountCheck
 */
public boolean isAccountCheck() {
    return accountCheck;
}
/**
 * @param dossierCheck the accountCheck to set
 */
public void setAccountCheck(boolean dossierCheck) {
    this.accountCheck = dossierCheck;
}
/**
 * @return the version
 */
public double getVersion() {
    // Starts at 1.0 and is only stored and returned here.
    return version;
}
/**
 * @param version the version to set
 */
public void setVersion(double version) {
    this.version = version;
}
/**
 * @return the masterSoundName
 */
public String getMasterSoundName() {
    return masterSoundName;
}
/**
 * @param masterSoundName the masterSoundName to set
 */
public void setMasterSoundName(String masterSoundName) {
    this.masterSoundName = masterSoundName;
}
public boolean isLiveOrdersCheck() {
    return liveOrdersCheck;
}
public void setLiveOrdersCheck(boolean liveOrdersCheck) {
    this.liveOrdersCheck = liveOrdersCheck;
}
/**
 * @return the checkQty
 */
public boolean isCheckQty() {
    // When true, every quantity lookup takes the field 10 path.
    return checkQty;
}
/**
 * @param checkQty the checkQty to set
 */
public void setCheckQty(boolean checkQty) {
    // Flipping this switches all six quantity lookups between the field 10 value and the personal
    // and category values at once.
    this.checkQty = checkQty;
}
/**
 * Null until set, so callers must supply their own default.
 */
public Integer getFontScreen() {
    return fontScreen;
}
public void setFontScreen(Integer fontScreen) {
    this.fontScreen = fontScreen;
}
    
}

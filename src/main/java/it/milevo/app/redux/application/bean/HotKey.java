/*
 * Describes one configurable trading hot key as a serializable value object: order side, price and
 * trigger settings, quantity rules, close, buy-and-sell, delete and modify options, and the look
 * of its button. A wide constructor sets every field at once, and paired getters and setters
 * change fields one at a time without any check. The static tables link string codes, their index
 * constants and label keys. One index, such as ASK_PRC_TYPE_IDX, selects a code and its label from
 * the same position in two arrays. Only the instance fields travel with a serialized instance; the
 * static tables are class-level state.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.io.Serializable;

public class HotKey implements Serializable
{
  /**
   * Quantity-type codes 0 to 2; setQtyType accepts any int, so nothing keeps qtyType within this
   * range.
   */
  public static int USER_QTY_TYPE = 0;
  public static int DEF_QTY_TYPE  = 1;
  public static int PF_QTY_TYPE   = 2;
  /**
   * Price-type codes; each sits in priceTypeArray at the index held by its _IDX constant, e.g.
   * ASK_PRC_TYPE_IDX is 2 and priceTypeArray[2] is ASK_PRC_TYPE.
   */
  public static String ECO_PRC_TYPE = "ECO";
  public static String TRD_PRC_TYPE = "TRD";
  public static String ASK_PRC_TYPE = "ASK";
  public static String BID_PRC_TYPE = "BID";
  public static String PMC_PRC_TYPE = "PMC";
  /**
   * Trigger-sign codes, placed in trigSignArray at the index of the matching _IDX constant, from
   * NONE at 0 to FIND at 3.
   */
  public static String NONE_TRIG_SIGN = "";
  public static String TRD0_TRIG_SIGN = "TRD0";
  public static String TRD1_TRIG_SIGN = "TRD1";
  public static String FIND_TRIG_SIGN = "FIND";
  /**
   * Trigger price-type codes; four of them share their text with price-type codes (TRD, ASK, BID,
   * PMC), so a code string alone does not tell which group it came from.
   */
  public static String NONE_TRIG_PRC_TYPE = "";
  public static String TRD_TRIG_PRC_TYPE  = "TRD";
  public static String ASK_TRIG_PRC_TYPE  = "ASK";
  public static String BID_TRIG_PRC_TYPE  = "BID";
  public static String PMC_TRIG_PRC_TYPE  = "PMC";
  public static String MAX_TRIG_PRC_TYPE  = "MAX_REL";
  public static String MIN_TRIG_PRC_TYPE  = "MIN_REL";
  /**
   * These indexes stay correct only while each one equals the position of its code in the arrays
   * below; reordering an array without renumbering breaks the pairing.
   */
  public static int ECO_PRC_TYPE_IDX = 0;
  public static int TRD_PRC_TYPE_IDX = 1;
  public static int ASK_PRC_TYPE_IDX = 2;
  public static int BID_PRC_TYPE_IDX = 3;
  public static int PMC_PRC_TYPE_IDX = 4;
  public static int NONE_TRIG_SIGN_IDX = 0;
  public static int TRD0_TRIG_SIGN_IDX = 1;
  public static int TRD1_TRIG_SIGN_IDX = 2;
  public static int FIND_TRIG_SIGN_IDX = 3;
  public static int NONE_TRIG_PRC_TYPE_IDX = 0;
  public static int TRD_TRIG_PRC_TYPE_IDX  = 1;
  public static int ASK_TRIG_PRC_TYPE_IDX  = 2;
  public static int BID_TRIG_PRC_TYPE_IDX  = 3;
  public static int PMC_TRIG_PRC_TYPE_IDX  = 4;
  public static int MAX_TRIG_PRC_TYPE_IDX  = 5;
  public static int MIN_TRIG_PRC_TYPE_IDX  = 6;
  /**
   * Reference-price codes, gathered in referencePricesArray in the same 0 to 2 order, with no
   * label array here.
   */
  public static int LAST_REFERENCE_PRICE = 0;
  public static int BID_REFERENCE_PRICE  = 1;
  public static int ASK_REFERENCE_PRICE  = 2;
  /**
   * Actions are string codes, while the modify options (0 to 3) and delete options (0 to 6) are
   * ints counted from 0.
   */
  public static String BUY_SIGN  = "C";
  public static String SELL_SIGN = "V";
  public static String CLOSE_ACTION      = "CLOSE";
  public static String BUY_SELL_ACTION   = "BUY_SELL";
  public static String MODIFY_ACTION     = "MODIFY";
  public static String DELETE_ACTION     = "DELETE";
  public static String STOPREV_ACTION    = "STOPREVERSE";
  public static int MODIFY_LAST          = 0;
  public static int MODIFY_BEST          = 1;
  public static int MODIFY_BEST_PURCHASE = 2;
  public static int MODIFY_BEST_SALE     = 3;
  public static int DELETE_LAST_OPTION         = 0;
  public static int DELETE_ALL_OPTION          = 1;
  public static int DELETE_PURCHASE_ORDERS_OPTION = 2;
  public static int DELETE_SALE_ORDERS_OPTION = 3;
  public static int DELETE_BEST_ORDERS_OPTION           = 4;
  public static int DELETE_BEST_PURCHASE_ORDERS_OPTION  = 5;
  public static int DELETE_BEST_ORDERS_SALE_OPTION     = 6;
  public static int ALL_ORDERS                 = 0;
  public static int PURCHASE_ORDERS            = 1;
  public static int SALE_ORDERS                = 2;

  /**
   * Label keys at the same positions as the code arrays that follow: five entries as in
   * priceTypeArray, seven as in trigPriceTypeArray, four as in trigSignArray, so one index reads a
   * code and its label together.
   */
  public static String[] priceTypeDecode     = { "ECO", "TRD", "ASK", "BID", "DC_localAveragePrice" };
  public static String[] trigPriceTypeDecode = { "NONE_LABEL", "TRD", "ASK", "BID", "DC_localAveragePrice", "MAX_REL_LABEL", "MIN_REL_LABEL" };
  public static String[] trigSignDecode      = { "NONE_LABEL", "TRD0", "TRD1", "SERCH_LABEL" };

  /**
   * Filled from the static code fields when the class is initialised; those fields are not final,
   * so assigning one later leaves the reference already stored here unchanged.
   */
  public static String[] priceTypeArray     = { ECO_PRC_TYPE, TRD_PRC_TYPE, ASK_PRC_TYPE, BID_PRC_TYPE, PMC_PRC_TYPE };
  public static String[] trigPriceTypeArray = { NONE_TRIG_PRC_TYPE, TRD_TRIG_PRC_TYPE, ASK_TRIG_PRC_TYPE, BID_TRIG_PRC_TYPE, PMC_TRIG_PRC_TYPE, MAX_TRIG_PRC_TYPE, MIN_TRIG_PRC_TYPE };
  public static String[] trigSignArray      = { NONE_TRIG_SIGN, TRD0_TRIG_SIGN, TRD1_TRIG_SIGN, FIND_TRIG_SIGN };
  public static int[] referencePricesArray  = { LAST_REFERENCE_PRICE, BID_REFERENCE_PRICE, ASK_REFERENCE_PRICE };

  /**
   * Every instance field is a String, an int or a java.awt.Color, which is Serializable, so the
   * whole object serializes; a null String or Color stays null.
   */
  protected String sign;
  protected String prcType;
  protected String trigSign;
  protected String trigPrcType;
  protected int    prcTick;
  protected int    trigPrcTick;
  protected int    quantity;
  protected int    qtyType;
  protected String buttonName;
  protected Color  buttonBg;
  protected Color  buttonFg;
  protected String buttonFont;
  protected int    buttonFontSize;
  protected int    closePercentage;
  protected int    firstTicksBuyAndSell;
  protected int    secondTicksBuyAndSell;
  protected int    firstReferencePrice;
  protected int    secondReferencePrice;
  protected int    deleteOption;
  protected int    modifyOption;
  protected int    deltaQty;
  protected int    deltaPrz;
  /**
   * Held as an int, unlike the String prcType and trigPrcType.
   */
  protected int    closePrcType;
  protected int    closeTick;

  /**
   * Copies each argument into its field with no validation or defaulting. The parameter order
   * differs from the field order: buttonFg comes before buttonBg, closePrcType and closeTick
   * follow closePercentage, and deltaQty precedes deltaPrz. Swapping two arguments of the same
   * type therefore still compiles.
   */
  public HotKey(final String sign,
                final String prcType,
                final String trigSign,
                final String trigPrcType,
                final int prcTick,
                final int trigPrcTick,
                final int quantity,
                final int qtyType,
                final String buttonName,
                final Color buttonFg,
                final Color buttonBg,
                final String buttonFont,
                final int buttonFontSize,
                final int closePercentage,
                final int closePrcType,
                final int closeTick,
                final int firstTicksBuyAndSell,
                final int secondTicksBuyAndSell,
                final int firstReferencePrice,
                final int secondReferencePrice,
                final int deleteOption,
                final int modifyOption,
                final int deltaQty,
                final int deltaPrz)
  {
    this.sign                  = sign;
    this.prcType               = prcType;
    this.trigSign              = trigSign;
    this.trigPrcType           = trigPrcType;
    this.prcTick               = prcTick;
    this.trigPrcTick           = trigPrcTick;
    this.quantity              = quantity;
    this.qtyType               = qtyType;
    this.buttonName            = buttonName;
    this.buttonBg              = buttonBg;
    this.buttonFg              = buttonFg;
    this.buttonFont            = buttonFont;
    this.buttonFontSize        = buttonFontSize;
    this.closePercentage       = closePercentage;
    this.firstTicksBuyAndSell  = firstTicksBuyAndSell;
    this.secondTicksBuyAndSell = secondTicksBuyAndSell;
    this.firstReferencePrice   = firstReferencePrice;
    this.secondReferencePrice  = secondReferencePrice;
    this.deleteOption          = deleteOption;
    this.modifyOption          = modifyOption;
    this.deltaPrz              = deltaPrz;
    this.deltaQty              = deltaQty;
    this.closePrcType          = closePrcType;
    this.closeTick             = closeTick;
  }

  /**
   * Stores the value as given; it is not compared with BUY_SIGN or SELL_SIGN.
   */
  public void setSign( final String newSign )
  {
    sign = newSign ;
  }

  public String getSign( )
  {
    return sign ;
  }

  public void setPrcType( final String newPrcType )
  {
    prcType = newPrcType ;
  }

  public String getPrcType( )
  {
    return prcType ;
  }

  public void setTrigPrcType( final String newTrigPrcType )
  {
    trigPrcType = newTrigPrcType ;
  }

  public String getTrigPrcType( )
  {
    return trigPrcType ;
  }

  public void setPrcTick( final int newPrcTick )
  {
    prcTick = newPrcTick ;
  }

  public int getPrcTick( )
  {
    return prcTick ;
  }

  public void setTrigPrcTick( final int newTrigPrcTick )
  {
    trigPrcTick = newTrigPrcTick ;
  }

  public int getTrigPrcTick( )
  {
    return trigPrcTick ;
  }

  public void setQuantity( final int newQuantity )
  {
    quantity = newQuantity ;
  }

  public int getQuantity( )
  {
    return quantity ;
  }

  public void setQtyType( final int newQtyType )
  {
    qtyType = newQtyType ;
  }

  public int getQtyType( )
  {
    return qtyType ;
  }

  /**
   * HotKeysInfos files this object under its button name, so renaming a key already added there
   * leaves it stored under the old name.
   */
  public void setButtonName( final String newButtonName )
  {
    buttonName = newButtonName ;
  }

  public String getButtonName( )
  {
    return buttonName ;
  }

  /**
   * Accepts null, unlike the Color setters of IWTickerInfo, which ignore it.
   */
  public void setButtonBg( final Color newButtonBg )
  {

    buttonBg = newButtonBg;
  }

  public Color getButtonBg( )
  {
    return buttonBg ;
  }

  public void setButtonFg( final Color newButtonFg )
  {
    buttonFg = newButtonFg ;
  }

  public Color getButtonFg( )
  {
    return buttonFg ;
  }

  public void setTrigSign( final String newTrigSign )
  {
    trigSign = newTrigSign ;
  }

  public String getTrigSign( )
  {
    return trigSign ;
  }

  public String getButtonFont()
  {
    return buttonFont;
  }

  public void setButtonFont( String buttonFont )
  {
    this.buttonFont = buttonFont;
  }

  public int getButtonFontSize()
  {
    return buttonFontSize;
  }

  public void setButtonFontSize( int buttonFontSize )
  {
    this.buttonFontSize = buttonFontSize;
  }

  public int getClosePercentage()
  {
    return closePercentage;
  }

  /**
   * Any int is kept; no range such as 0 to 100 is enforced.
   */
  public void setClosePercentage( int closePercentage )
  {
    this.closePercentage = closePercentage;
  }

  public int getFirstTicksBuyAndSell() {
    return firstTicksBuyAndSell;
  }

  public void setFirstTicksBuyAndSell(int firstTicksBuyAndSell) {
    this.firstTicksBuyAndSell = firstTicksBuyAndSell;
  }

  public int getSecondTicksBuyAndSell() {
    return secondTicksBuyAndSell;
  }

  public void setSecondTicksBuyAndSell(int secondTicksBuyAndSell) {
    this.secondTicksBuyAndSell = secondTicksBuyAndSell;
  }

  public int getFirstReferencePrice() {
    return firstReferencePrice;
  }

  public void setFirstReferencePrice(int firstReferencePrice) {
    this.firstReferencePrice = firstReferencePrice;
  }

  public int getSecondReferencePrice() {
    return secondReferencePrice;
  }

  public void setSecondReferencePrice(int secondReferencePrice) {
    this.secondReferencePrice = secondReferencePrice;
  }

  public int getDeleteOption() {
    return deleteOption;
  }

  /**
   * The DELETE_*_OPTION constants span 0 to 6, but this stores any int.
   */
  public void setDeleteOption( int deleteOption ) {
    this.deleteOption = deleteOption;
  }

  public int getModifyOption()
  {
    return modifyOption;
  }

  public void setModifyOption( final int modifyOption )
  {
    this.modifyOption = modifyOption;
  }

  public int getDeltaPrz() {
    return deltaPrz;
  }

  public void setDeltaPrz(int deltaPrz) {
    this.deltaPrz = deltaPrz;
  }

  public int getDeltaQty() {
    return deltaQty;
  }

  public void setDeltaQty(int deltaQty) {
    this.deltaQty = deltaQty;
  }

  public int getClosePrcType() {
    return closePrcType;
  }

  public void setClosePrcType(int closePrcType) {
    this.closePrcType = closePrcType;
  }

  public int getCloseTick() {
    return closeTick;
  }

  public void setCloseTick(int closeTick) {
    this.closeTick = closeTick;
  }

}

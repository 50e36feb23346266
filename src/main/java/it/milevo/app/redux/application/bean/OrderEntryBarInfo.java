/*
 * Declares text names for the order entry bar's components. It also defines a contract for reading
 * and setting the bar's composition, either as an array or as one string, and for listing every
 * component.
 */
package it.milevo.app.redux.application.bean;

public interface OrderEntryBarInfo {
	
	/**
	 * Text names of the bar's components.
	 */
	public static final String OE_QTY_FIELD = "QtyField";
	public static final String OE_PZO_FIELD = "PzoField";
	public static final String OE_SYMB_FIELD = "SymbField";
	public static final String OE_PZO_COMBO = "PzoCombo";
	public static final String OE_ACC_COMBO = "AccountCombo";
	public static final String OE_BUY_BTN = "BuyBtn";
	public static final String OE_SELL_BTN = "SellBtn";
	public static final String OE_CANC_BTN = "CancBtn";
	public static final String OE_CAM_BTN = "CamBtn";
	public static final String OE_CAP_BTN = "CapBtn";
	public static final String OE_COND_BTN = "CondBtn";
	public static final String OE_FRZ_BTN = "FrzBtn";
	public static final String OE_SEARCH_BTN = "SearchBtn";
	public static final String OE_TICKS_COMBO = "Ticks";
	public static final String OE_QTY_COMBO = "QtyCombo";
	public static final String OE_COND_FIELD = "CondField";
	public static final String OE_COND_COMBO = "CondCombo";
	public static final String OE_CONTVAL_FIELD = "contValField";
	public static final String OE_CONTVAL_COMBO = "contValCombo";

	
	public String[] getOeBarComposition();
	
	public void setOeBarComposition(String[] composition);
	
	public String getOeBarCompositionStr();
	
	/**
	 * String counterpart of the array setter, paired with getOeBarCompositionStr; how the text is
	 * encoded is left to implementations.
	 */
	public void setOeBarComposition(String compositionStr);
	
	public String[] getAllOeBarComponent();

	
}

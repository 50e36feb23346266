/*
 * Builds the Swing form that defines one trading hot key: its name, a font and colour preview, an
 * action picked from seven, and the options for that action. The constructor reads localized
 * labels, colours and the default font from the Application, then puts the main form in the centre
 * and the Save and Cancel buttons at the bottom. Each option panel sits in the same grid cell, and
 * the action combo's listener shows only the panel for the chosen action. Check-box and combo
 * listeners keep related fields enabled and consistent while the user edits. On Save, confirm()
 * validates the fields the chosen action uses, builds a HotKey and adds it to the application's
 * hot-key store. Only when confirm() returns true does it then call the owning window's confirm()
 * and close().
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.awt.ui.RoundLabelUI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is embedded in a HotKeysConfigurationWindow. That window supplies the Application in
 * the constructor and receives confirm() and close() from the button panel.
 */
public class HotKeysOptions extends GraphicUtil.JPanelWithInsets
{
	/**
	 * These are upper-cased localized action names, filled in by the constructor. They serve both
	 * as the items of actionCombo and as the suffix of actionLabel.
	 */
	public String BUY_SIGN;
	public String SELL_SIGN;
	public String BUY_SELL_SIGN;
	public String CLOSE_POS_SIGN;
	public String MODIFY_SIGN;
	public String CANCEL_SIGN;
	public String STOP_REVERSE_SIGN;
	
	
	/**
	 * These positions must match the item order passed to actionCombo and the literal case numbers
	 * 0 to 6 in the confirm() switch. The action listener and the validation branches compare
	 * against these fields, but the switch uses bare numbers, so both places must change together.
	 */
	public int 	BUY_SIGN_INDEX = 0;
	public int 	SELL_SIGN_INDEX = 1;
	public int 	BUY_SELL_SIGN_INDEX = 2;
	public int 	CLOSE_POS_SIGN_INDEX = 3;
	public int 	MODIFY_SIGN_INDEX = 4;
	public int 	CANCEL_SIGN_INDEX = 5;
	public int 	STOP_REVERSE_SIGN_INDEX = 6;
	
	
	/**
	 * These are localized display texts parallel to HotKey's decode arrays. A combo index i is
	 * later turned back into HotKey.priceTypeArray[i], trigSignArray[i] or trigPriceTypeArray[i],
	 * so item order must stay the same as in HotKey.
	 */
	public String[] prcValues;
	public String[] trigPrcValues;
	public String[] trigSignValues;
		
	/**
	 * The owning window, used to reach the Application and to confirm and close after a save.
	 */
	protected HotKeysConfigurationWindow configuration;
	protected RoundComboBox actionCombo;
	protected RoundComboBox prcCombo;
	protected RoundComboBox prcComboClosePos; 
	protected RoundComboBox prcComboSR; 
	protected RoundComboBox trigPrcCombo;
	protected RoundComboBox trigSignCombo;
	protected RoundComboBox lastOrBestCombo1;
	protected RoundComboBox lastOrBestCombo2;
	protected RoundComboBox lastOrBestCombo3;
	protected RoundComboBox cancelOrderCombo;
	protected RoundComboBox percentageCombo;
	
	/**
	 * Each number field is wrapped by the SpinNumberField built around it below. confirm() reads
	 * and checks the field itself, while the spinner is what gets placed in the layout and enabled
	 * or disabled.
	 */
	protected RoundNumberField prcTickField;
	protected RoundNumberField prcTickFieldSellAndBuy;
	protected RoundNumberField prcTickFieldSellAndBuy2;
	protected RoundNumberField trigPrcTickField;
	protected RoundNumberField trigPrcTickFieldSellAndBuy; 
	protected RoundNumberField deltaQtyNumberField;
	protected RoundNumberField deltaPzoNumberField;
	protected RoundNumberField closePosNumberField;
	protected RoundNumberField srNumberField;
	
	/**
	 * The two quantity fields are the specialized kind, built with a NumberTransformer defined at
	 * the end of this class.
	 */
	protected RoundNumberFieldSpecialized quantityField;
	protected RoundNumberFieldSpecialized quantityFieldSellAndBuy;
	
	protected SpinNumberField snfQuantity;
	protected SpinNumberField snfQuantitySellAndBuy;
	protected SpinNumberField snfPrcTick;
	protected SpinNumberField snfPrcTickSellAndBuy;
	protected SpinNumberField snfPrcTickSellAndBuy2;
	protected SpinNumberField snfTrigPrcTick;
	protected SpinNumberField snfTrigPrcTickSellAndBuy;
	protected SpinNumberField deltaQtySpinNumber;
	protected SpinNumberField deltaPzoSpinNumber;
	protected SpinNumberField closePosSpinNumber;
	protected SpinNumberField srSpinNumber;

	/**
	 * Only the buy/sell panel uses defQuantityCheck and pfQuantityCheck, and their listeners keep
	 * them mutually exclusive. If either one is ticked, the manual quantity is disabled, and
	 * confirm() records DEF_QTY_TYPE or PF_QTY_TYPE instead of USER_QTY_TYPE.
	 */
	protected JCheckBox defQuantityCheck;
	protected JCheckBox defQuantityCheckSellAndBuy;
	
	protected JCheckBox pfQuantityCheck;
	
	/**
	 * These gate the two modify deltas. An unticked box leaves its delta at 0 in confirm().
	 */
	protected JCheckBox qtyDeltaCheck;
	protected JCheckBox przDeltaCheck;

	
	
	protected RoundTextField nameField;
	
	protected JLabel lblBG;
	protected JLabel lblFG;
	protected JLabel actionLabel;
	
	protected JPanel panelConf;
	protected JPanel panelBuyOrSell;
	protected JPanel panelChanges;
	protected JPanel panelBuyAndSell;
	protected JPanel panelPreview;
	protected JPanel panelCancel;
	protected JPanel panelClosePos;
	protected JPanel panelStopReverse;
	
	/**
	 * Shows the hot-key name in the chosen font and colours. confirm() stores this label's font
	 * name and size in the HotKey.
	 */
	protected JLabel previewLabel;
	  
    protected RoundComboBox fontNameCombo;
    protected RoundComboBox fontSizeCombo;
    
    protected String CONTENT_BOOK_SIZE ;
	/**
	 * Set only for the close-position action. confirm() resets it to 0 at the start of every call,
	 * so a value from an earlier save does not carry over to other actions.
	 */
	protected int closePercentage;
	
	/**
	 * This array runs parallel to percentageCombo's items "25%" to "100%". For example, the
	 * default index 1 maps to 50.
	 */
	protected final int[] percentageValues = {25,50,75,100};  
	protected Application appl;
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color fg;
	protected Color compFg;
  
	protected Font df,bold;
    /**
     * Font sizes 8 to 26 offered for the preview. The initial selection is fontSizes[2], which is
     * 10.
     */
    protected Integer[] fontSizes = {
    new Integer(8),new Integer(9), new Integer(10), new Integer(11), new Integer(12), 
    new Integer(13), new Integer(14), new Integer(15), 
    new Integer(16), new Integer(17), new Integer(18), new Integer(19), new Integer(20), 
    new Integer(21), new Integer(22), new Integer(23),
    new Integer(24), new Integer(25),new Integer(26) };
    
	
	
    /**
     * Fixed sizes for the wide combos and the name field (COMBO_SIZE), the narrow combos
     * (DIM_COMBO) and the spinners (SPIN_SIZE).
     */
    private final Dimension COMBO_SIZE = new Dimension(130, 17); 
	private final Dimension DIM_COMBO = new Dimension(70, 17); 
	private final Dimension SPIN_SIZE = new Dimension(60, 17); 
	/**
	 * The shared preferred and minimum width of the configuration panel, every option panel and
	 * the preview panel.
	 */
	private final int PANELS_WIDTH    = 500;

                      
	
  
    
    
  /**
   * The order of steps matters. The sign strings and value arrays must exist before
   * createMainPanel() builds the combos from them. The font and colours must also be set first,
   * since every component built there reads df, bold, bg1, fg and compFg.
   */
  public HotKeysOptions(HotKeysConfigurationWindow confWin) 
  {
    this.configuration = confWin;
    appl = configuration.getApplication();
    
    BUY_SIGN = appl.getResourceString("BUY_LABEL").toUpperCase();
    SELL_SIGN = appl.getResourceString("SELL_LABEL").toUpperCase();
    BUY_SELL_SIGN = appl.getResourceString("BUY_SELL_LABEL").toUpperCase();
    CLOSE_POS_SIGN = appl.getResourceString("CLOSE_POS_LABEL").toUpperCase();
    MODIFY_SIGN = appl.getResourceString("MODIFY_LABEL").toUpperCase();
    CANCEL_SIGN = appl.getResourceString("CANCEL_LABEL").toUpperCase();
    STOP_REVERSE_SIGN = appl.getResourceString("STOP_REVERSE_LABEL").toUpperCase();
    
    // Each entry is the localized text for the key at the same index of HotKey.priceTypeDecode, so
    // the combo built from prcValues has one item per price type.
    prcValues = new String[ HotKey.priceTypeDecode.length];
    for(int i=0; i < HotKey.priceTypeDecode.length; i++)
    	prcValues[i] = appl.getResourceString(HotKey.priceTypeDecode[i]);
    
    trigSignValues = new String[ HotKey.trigSignDecode.length];
    for(int i=0; i < HotKey.trigSignDecode.length; i++)
    	trigSignValues[i] = appl.getResourceString(HotKey.trigSignDecode[i]);
    
    trigPrcValues = new String[ HotKey.trigPriceTypeDecode.length];
    for(int i=0; i < HotKey.trigPriceTypeDecode.length; i++)
    	trigPrcValues[i] = appl.getResourceString(HotKey.trigPriceTypeDecode[i]);
    

    
    setInsets(new Insets(0,0,0,0));
    
    df = appl.getDefaultFont();
    bold = new Font(df.getName(), Font.BOLD,df.getSize());
    bg = appl.getConfBackgroundColor();
    // bg1 is the background given to the form panels and their components, and it currently equals
    // bg.
    bg1 = bg;
    bg2 = bg;
    
    fg = appl.getConfForegroundColor();
    compFg = appl.getComponentsForegroundColor();
    
    	// The main form goes in the centre and the Save/Cancel row goes to the south.
    	this.setLayout(new BorderLayout(0,0));
    	this.setBackground(bg);
    	this.add("Center", createMainPanel());
    	this.add("South", createButtonPanel());
  }
  
  
  
  
  /**
   * Creates every input component, wires its listeners, and lays out the name and style rows, the
   * action row and the six option panels. It returns the panel that holds them. Several listeners
   * refer to fields that are assigned later in this method. That works because the listeners only
   * run on user events after construction has finished.
   */
  protected JPanel createMainPanel()
  {
	  
	    
    
	    defQuantityCheck = new JCheckBox(appl.getResourceString("QUANTITY_TAB_LABEL"));
	    defQuantityCheck.setBackground(bg1);
	    defQuantityCheck.setForeground(fg);
	    defQuantityCheck.setFont(df);
	    defQuantityCheck.setSelected(false);
		// Ticking the default-quantity box clears the portfolio-quantity box and empties and
		// disables the manual quantity. Unticking it re-enables the quantity with the value 1,
		// unless the other box is still ticked.
		defQuantityCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(e.getSource() == defQuantityCheck){
					if(defQuantityCheck.isSelected()) 
					{
						pfQuantityCheck.setSelected(false);
						snfQuantity.setEnabled(false);
						quantityField.setText("");
						quantityField.setEnabled(false);
					}
					else{
						// If the portfolio box is still ticked, the quantity must stay disabled,
						// so nothing is restored.
						if(pfQuantityCheck.isSelected()) return;
						snfQuantity.setEnabled(true);
						quantityField.setNumber(new Integer(1));
						quantityField.setEnabled(true);
					}
				}
			}
		});
		
	    defQuantityCheckSellAndBuy = new JCheckBox(appl.getResourceString("QUANTITY_TAB_LABEL"));
	    // This is the sell-and-buy counterpart with no second check box. Unticking restores the
	    // spinner and puts the value 10 back into the field.
	    defQuantityCheckSellAndBuy.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(defQuantityCheckSellAndBuy.isSelected())
				{
					snfQuantitySellAndBuy.setEnabled(false);
					quantityFieldSellAndBuy.setText("");
					quantityFieldSellAndBuy.setEnabled(false);
				}
				else{
					snfQuantitySellAndBuy.setEnabled(true);
					quantityFieldSellAndBuy.setNumber(new Integer(10));
				}
			}
		});
	    defQuantityCheckSellAndBuy.setBackground(bg1);
	    defQuantityCheckSellAndBuy.setForeground(fg);
	    defQuantityCheckSellAndBuy.setFont(df);
	    defQuantityCheckSellAndBuy.setSelected(false);
	    
	    pfQuantityCheck = new JCheckBox(appl.getResourceString("CC_quantity"));
	    pfQuantityCheck.setBackground(bg1);
	    pfQuantityCheck.setForeground(fg);
	    pfQuantityCheck.setFont(df);
	    pfQuantityCheck.setSelected(false);
	    // This mirrors defQuantityCheck's listener, so at most one of the two boxes is ticked at a
	    // time.
	    pfQuantityCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(e.getSource() == pfQuantityCheck){
					if(pfQuantityCheck.isSelected()) 
					{
						defQuantityCheck.setSelected(false);
						snfQuantity.setEnabled(false);
						quantityField.setText("");
						quantityField.setEnabled(false);
					}
					else{
						// Leaves the quantity disabled while the default box is ticked.
						if(defQuantityCheck.isSelected()) return;
						snfQuantity.setEnabled(true);
						quantityField.setNumber(new Integer(1));
						quantityField.setEnabled(true);
					}
				}
			}
		});

	    qtyDeltaCheck = new JCheckBox(appl.getResourceString("QTY_DELTA") + ":");
	    qtyDeltaCheck.setBackground(bg1);
	    qtyDeltaCheck.setForeground(fg);
	    qtyDeltaCheck.setFont(df);
	    qtyDeltaCheck.setSelected(false);
	    
	    przDeltaCheck = new JCheckBox(appl.getResourceString("PRZ_DELTA") + ":");
	    przDeltaCheck.setBackground(bg1);
	    przDeltaCheck.setForeground(fg);
	    przDeltaCheck.setFont(df);
	    przDeltaCheck.setSelected(false);
	
	    // Both branches reset the delta to 0; only the enabled state differs. Unticking therefore
	    // discards any value that was typed, and confirm() reads the field only when the box is
	    // ticked.
	    qtyDeltaCheck.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if(qtyDeltaCheck.isSelected()){
					deltaQtySpinNumber.setEnabled(true);
					deltaQtyNumberField.setNumber(new Integer(0));
				}else{
					deltaQtySpinNumber.setEnabled(false);
					deltaQtyNumberField.setNumber(new Integer(0));
				}
			}
	    });
	    
	    przDeltaCheck.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if(przDeltaCheck.isSelected()){
					deltaPzoSpinNumber.setEnabled(true);
					deltaPzoNumberField.setNumber(new Integer(0));
				}
				else{
					deltaPzoSpinNumber.setEnabled(false);
					deltaPzoNumberField.setNumber(new Integer(0));
				}
			}
	    });
	    
	    // This is the price adjustment in ticks for buy/sell. It accepts only digits and a minus
	    // sign and has a minimum of -100. It starts at 0 and stays disabled until a price type
	    // other than index 0 is chosen.
	    prcTickField = new RoundNumberField
	      (appl.getDecimal4digitFormat(),4,"1234567890-",bg1,false);
	    
	    prcTickField.setName(appl.getResourceString("CC_tick"));
	    prcTickField.setMinimumNumber(new Integer(-100));
	    prcTickField.setAllowMinimumNumber(true);
	    prcTickField.setAllowEmpty(false);
	    prcTickField.setInvalidColor(Color.lightGray);
	    prcTickField.setForeground(compFg);
	    prcTickField.setFont(df);
	    prcTickField.setNumber(new Double(0));
	    // Keeps the natural width but forces a height of 17 pixels, the same row height used by
	    // the combos.
	    prcTickField.setPreferredSize(new Dimension(prcTickField.getPreferredSize().width, 17));
	    
	    prcTickFieldSellAndBuy = new RoundNumberField
	      (appl.getDecimal4digitFormat(), 4, "1234567890-", bg1, false);
	    prcTickFieldSellAndBuy.setName(appl.getResourceString("CC_tick"));
	    prcTickFieldSellAndBuy.setAllowMinimumNumber(true);
	    prcTickFieldSellAndBuy.setAllowEmpty(false);
	    prcTickFieldSellAndBuy.setInvalidColor(Color.lightGray);
	    prcTickFieldSellAndBuy.setForeground(compFg);
	    prcTickFieldSellAndBuy.setFont(df);
	    prcTickFieldSellAndBuy.setNumber(new Double(0));
	    prcTickFieldSellAndBuy.setPreferredSize
	      (new Dimension(prcTickFieldSellAndBuy.getPreferredSize().width, 17));
	    
	    prcTickFieldSellAndBuy2 = new RoundNumberField
	      (appl.getDecimal4digitFormat(), 4, "1234567890-", bg1, false);
	    prcTickFieldSellAndBuy2.setName(appl.getResourceString("CC_tick"));
	    prcTickFieldSellAndBuy2.setAllowMinimumNumber(true);
	    prcTickFieldSellAndBuy2.setAllowEmpty(false);
	    prcTickFieldSellAndBuy2.setInvalidColor(Color.lightGray);
	    prcTickFieldSellAndBuy2.setForeground(compFg);
	    prcTickFieldSellAndBuy2.setFont(df);
	    prcTickFieldSellAndBuy2.setNumber(new Double(0));
	    prcTickFieldSellAndBuy2.setPreferredSize
	      (new Dimension(prcTickFieldSellAndBuy2.getPreferredSize().width, 17));
	    
	    snfPrcTick = new SpinNumberField
	      (prcTickField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    snfPrcTickSellAndBuy = new SpinNumberField
	      (prcTickFieldSellAndBuy, new Integer(1), Color.lightGray, 4, bg1);
	    
	    snfPrcTickSellAndBuy2 = new SpinNumberField
	      (prcTickFieldSellAndBuy2, new Integer(1), Color.lightGray, 4, bg1);
	    
	    // The buy/sell tick spinner gets a minimum of -100. The two sell-and-buy spinners are
	    // given null instead.
	    snfPrcTick.setMinimumNumber(new Double(-100));
	    snfPrcTickSellAndBuy.setMinimumNumber(null);
	    snfPrcTickSellAndBuy2.setMinimumNumber(null);

	    
	    

	    // This is the trigger price adjustment in ticks, with the same character set and minimum
	    // as prcTickField. It starts disabled, because the trigger price type starts at its first
	    // entry.
	    trigPrcTickField = new RoundNumberField
	      (appl.getDecimal4digitFormat(), 4, "1234567890-", bg1, false);
	    
	    trigPrcTickField.setName(appl.getResourceString("CC_tick"));
	    trigPrcTickField.setMinimumNumber(new Double(-100));
	    trigPrcTickField.setAllowMinimumNumber(true);
	    trigPrcTickField.setAllowEmpty(false);
	    trigPrcTickField.setInvalidColor(Color.lightGray);
	    trigPrcTickField.setForeground(compFg);
	    trigPrcTickField.setFont(df);
	    trigPrcTickField.setNumber(new Integer(0));
	    trigPrcTickField.setPreferredSize(new Dimension(trigPrcTickField.getPreferredSize().width,17));
	    
	    trigPrcTickFieldSellAndBuy = new RoundNumberField
	      (appl.getDecimal4digitFormat(), 4, "1234567890-", bg1, false);
	    
	    trigPrcTickFieldSellAndBuy.setName(appl.getResourceString("CC_tick"));
	    trigPrcTickFieldSellAndBuy.setMinimumNumber(new Double(-100));
	    trigPrcTickFieldSellAndBuy.setAllowMinimumNumber(true);
	    // Unlike trigPrcTickField, this one allows an empty value.
	    trigPrcTickFieldSellAndBuy.setAllowEmpty(true);
	    trigPrcTickFieldSellAndBuy.setInvalidColor(Color.lightGray);
	    trigPrcTickFieldSellAndBuy.setForeground(compFg);
	    trigPrcTickFieldSellAndBuy.setFont(df);
	    trigPrcTickFieldSellAndBuy.setNumber(new Integer(0));
	    trigPrcTickFieldSellAndBuy.setPreferredSize
	      (new Dimension(trigPrcTickFieldSellAndBuy.getPreferredSize().width, 17));
	    
	    // This is the modify quantity delta. Its character set is digits only, with no minus sign.
	    deltaQtyNumberField = new RoundNumberField
	      (appl.getDecimal2digitFormat(), 6, "1234567890", bg1, false);
	    
	    deltaQtyNumberField.setName(appl.getResourceString("LONG_QTA_LABEL"));
	    deltaQtyNumberField.setAllowMinimumNumber(true);
	    deltaQtyNumberField.setAllowEmpty(false);
	    deltaQtyNumberField.setInvalidColor(Color.lightGray);
	    deltaQtyNumberField.setForeground(compFg);
	    deltaQtyNumberField.setFont(df);
	    deltaQtyNumberField.setNumber(new Integer(0));
	    deltaQtyNumberField.setPreferredSize
	      (new Dimension(deltaQtyNumberField.getPreferredSize().width,17));
	    deltaQtyNumberField.setMinimumNumber(new Double(-100));
	    
	    // This is the modify price delta in ticks. confirm() reads it only when przDeltaCheck is
	    // ticked.
	    deltaPzoNumberField = new RoundNumberField
	      (appl.getDecimal2digitFormat(), 6, "1234567890", bg1, false);
	    
	    deltaPzoNumberField.setName(appl.getResourceString("CC_tick"));
	    deltaPzoNumberField.setAllowMinimumNumber(true);
	    deltaPzoNumberField.setAllowEmpty(false);
	    deltaPzoNumberField.setInvalidColor(Color.lightGray);
	    deltaPzoNumberField.setForeground(compFg);
	    deltaPzoNumberField.setFont(df);
	    deltaPzoNumberField.setNumber(new Integer(0));
	    deltaPzoNumberField.setPreferredSize
	      (new Dimension(deltaPzoNumberField.getPreferredSize().width,17));
	    deltaPzoNumberField.setMinimumNumber(new Double(-100));
	    
	    // This holds the close-position price adjustment in ticks. confirm() reads it only when
	    // prcComboClosePos is not at index 0.
	    closePosNumberField = new RoundNumberField
	      (appl.getDecimal2digitFormat(), 6, "1234567890", bg1, false);
	    
	    closePosNumberField.setName(appl.getResourceString("CC_tick"));
	    closePosNumberField.setAllowMinimumNumber(true);
	    closePosNumberField.setAllowEmpty(false);
	    closePosNumberField.setInvalidColor(Color.lightGray);
	    closePosNumberField.setForeground(compFg);
	    closePosNumberField.setFont(df);
	    closePosNumberField.setNumber(new Integer(0));
	    closePosNumberField.setPreferredSize
	      (new Dimension(closePosNumberField.getPreferredSize().width,17));
	    closePosNumberField.setMinimumNumber(new Double(-100));
	    
	    // This holds the stop-and-reverse price adjustment. confirm() reads it only when
	    // prcComboSR is not at index 0.
	    srNumberField = new RoundNumberField
	      (appl.getDecimal2digitFormat(), 6, "1234567890", bg1, false);
	    
	    srNumberField.setName(appl.getResourceString("CC_tick"));
	    srNumberField.setAllowMinimumNumber(true);
	    srNumberField.setAllowEmpty(false);
	    srNumberField.setInvalidColor(Color.lightGray);
	    srNumberField.setForeground(compFg);
	    srNumberField.setFont(df);
	    srNumberField.setNumber(new Integer(0));
	    srNumberField.setPreferredSize
	      (new Dimension(srNumberField.getPreferredSize().width,17));
	    srNumberField.setMinimumNumber(new Double(-100));
	    
	    snfTrigPrcTick = new SpinNumberField
	      (trigPrcTickField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    snfTrigPrcTickSellAndBuy = new SpinNumberField
	      (trigPrcTickFieldSellAndBuy, new Integer(1), Color.lightGray, 4, bg1);
	    
	    deltaQtySpinNumber = new SpinNumberField
	      (deltaQtyNumberField, new Integer(10), Color.lightGray, 4, bg1);
	    
	    deltaPzoSpinNumber = new SpinNumberField
	      (deltaPzoNumberField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    closePosSpinNumber = new SpinNumberField
	      (closePosNumberField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    srSpinNumber = new SpinNumberField
	      (srNumberField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    
	    snfTrigPrcTick.setMinimumNumber(new Double(-100));
	    snfTrigPrcTickSellAndBuy.setMinimumNumber(new Double(-100));
	    deltaQtySpinNumber.setMinimumNumber(new Double(-101));
	    deltaPzoSpinNumber.setMinimumNumber(new Double(-101));
	    closePosSpinNumber.setMinimumNumber(new Double(-101));
	    // Both spinners start disabled. Their price combos start at index 0, and those combos'
	    // listeners disable the spinner at that index.
	    closePosSpinNumber.setEnabled(false);
	    srSpinNumber.setMinimumNumber(new Double(-101));
	    srSpinNumber.setEnabled(false);
	    
	    // The manual quantity for buy and sell has a minimum of 1 and may be empty. Its
	    // NumberTransformer passes the characters 'p', 'b' and 'a' with the price, bid and ask
	    // shortcuts off and the KM shortcut flag on.
	    quantityField = new RoundNumberFieldSpecialized
	      (appl.getDecimal2digitFormat(),6,null,"1234567890",new NumberTransformer
	      ('p', 'b', 'a', false, false,false,true),bg1,false);
	    
	    quantityField.setName(appl.getResourceString("LONG_QTA_LABEL"));
	    quantityField.setMinimumNumber(new Double(1));
	    quantityField.setAllowMinimumNumber(true);
	    quantityField.setAllowEmpty(true);
	    quantityField.setInvalidColor(Color.lightGray);
	    quantityField.setForeground(compFg);
	    quantityField.setFont(df);
	    quantityField.setNumber(new Integer(1));
	    quantityField.setPreferredSize
	      (new Dimension(quantityField.getPreferredSize().width, 17));
	    
	    // The sell-and-buy quantity is built the same way, except that it starts at 10.
	    quantityFieldSellAndBuy = new RoundNumberFieldSpecialized
	      (appl.getDecimal2digitFormat(), 6, null, "1234567890", 
	      new NumberTransformer('p', 'b', 'a', false, false, false,true), bg1, false);
	    quantityFieldSellAndBuy.setName(appl.getResourceString("LONG_QTA_LABEL"));
	    quantityFieldSellAndBuy.setMinimumNumber(new Integer(1));
	    quantityFieldSellAndBuy.setAllowMinimumNumber(true);
	    quantityFieldSellAndBuy.setAllowEmpty(true);
	    quantityFieldSellAndBuy.setInvalidColor(Color.lightGray);
	    quantityFieldSellAndBuy.setForeground(compFg);
	    quantityFieldSellAndBuy.setFont(df);
	    quantityFieldSellAndBuy.setNumber(new Integer(10));
	    quantityFieldSellAndBuy.setPreferredSize
	      (new Dimension(quantityFieldSellAndBuy.getPreferredSize().width+3, 17));

	    
	    snfQuantity = new SpinNumberField
	      (quantityField, new Integer(1), Color.lightGray, 4, bg1);
	    
	    snfQuantitySellAndBuy = new SpinNumberField
	      (quantityFieldSellAndBuy, new Integer(10), Color.lightGray, 4, bg1);
	    snfQuantitySellAndBuy.setMinimumNumber(new Double(0));
	    snfQuantity.setMinimumNumber(new Double(0));
	    
	    
	    // The item order here defines the *_INDEX values: buy 0, sell 1, buy-and-sell 2, close
	    // position 3, modify 4, cancel 5, stop-and-reverse 6.
	    actionCombo = new RoundComboBox
	    (new Object[] {BUY_SIGN, SELL_SIGN, 
	      BUY_SELL_SIGN, CLOSE_POS_SIGN, MODIFY_SIGN, CANCEL_SIGN, STOP_REVERSE_SIGN},bg1);
	    actionCombo.setPreferredSize(COMBO_SIZE);
	    actionCombo.setFont(df);
	    actionCombo.setRenderer(new MyCellRenderer());
	    
	    // Each branch sets all six option panels, showing one and hiding the rest, and rewrites
	    // actionLabel. For example, choosing index 3 shows only panelClosePos and the label reads
	    // the ACTION_OPTION text followed by CLOSE_POS_SIGN. Buy and sell share panelBuyOrSell and
	    // differ only in the label.
	    actionCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (actionCombo.getSelectedIndex() == BUY_SIGN_INDEX){
					panelBuyOrSell.setVisible(true);
					panelBuyAndSell.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + BUY_SIGN);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(false);
					
				}
				else if (actionCombo.getSelectedIndex() == SELL_SIGN_INDEX) {
					panelBuyOrSell.setVisible(true);
					panelBuyAndSell.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + SELL_SIGN);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(false);
				}
				else if (actionCombo.getSelectedIndex() == BUY_SELL_SIGN_INDEX){
					panelBuyOrSell.setVisible(false);
					panelBuyAndSell.setVisible(true);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + BUY_SELL_SIGN);
				} 
				else if (actionCombo.getSelectedIndex() == CLOSE_POS_SIGN_INDEX){
					panelBuyOrSell.setVisible(false);
					panelBuyAndSell.setVisible(false);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(true);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + CLOSE_POS_SIGN);
				}
				else if (actionCombo.getSelectedIndex() == MODIFY_SIGN_INDEX){
					panelBuyOrSell.setVisible(false);
					panelBuyAndSell.setVisible(false);
					panelChanges.setVisible(true);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + MODIFY_SIGN);
				}
				else if (actionCombo.getSelectedIndex() == CANCEL_SIGN_INDEX){
					panelBuyOrSell.setVisible(false);
					panelBuyAndSell.setVisible(false);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(true);
					panelStopReverse.setVisible(false);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + CANCEL_SIGN);	
				}
				else if (actionCombo.getSelectedIndex() == STOP_REVERSE_SIGN_INDEX){
					panelBuyOrSell.setVisible(false);
					panelBuyAndSell.setVisible(false);
					panelChanges.setVisible(false);
					panelClosePos.setVisible(false);
					panelCancel.setVisible(false);
					panelStopReverse.setVisible(true);
					actionLabel.setText(appl.getResourceString("ACTION_OPTION") + 
						" " + STOP_REVERSE_SIGN);	
				}
			}
		});
	    // The selected indexes of the first two reference combos become firstReferencePrice and
	    // secondReferencePrice in confirm(). The item order is last, best bid, best ask.
	    lastOrBestCombo1 = new RoundComboBox
	    	      (new Object[] {appl.getResourceString("LAST_PRICE"), 
	    		appl.getResourceString("BEST_BID"), 
	    		appl.getResourceString("BEST_ASK")},bg1);
	    
	    lastOrBestCombo2 = new RoundComboBox
	      (new Object[] {appl.getResourceString("LAST_PRICE"), 
		appl.getResourceString("BEST_BID"), 
		appl.getResourceString("BEST_ASK")},bg1);
	    
	    // The selected index of this combo becomes modifyOption in confirm().
	    lastOrBestCombo3 = new RoundComboBox
	      (new Object[] {appl.getResourceString("DC_last"), 
		appl.getResourceString("MODIFY_BEST_LABEL"), 
		appl.getResourceString("BEST_PURCHASE_LABEL"),
		appl.getResourceString("BEST_SALE_LABEL")},bg1);
	    
	    lastOrBestCombo1.setSelectedIndex(0);
	    lastOrBestCombo2.setSelectedIndex(0);
	    lastOrBestCombo3.setSelectedIndex(0);
	    
	    // All three reference combos are pinned to 100 by 17 pixels by setting the same preferred,
	    // minimum, maximum and current size.
	    Dimension dimLastOrBidCombo = new Dimension(100, 17);
	    lastOrBestCombo1.setPreferredSize(dimLastOrBidCombo);
	    lastOrBestCombo2.setPreferredSize(dimLastOrBidCombo);
	    lastOrBestCombo3.setPreferredSize(dimLastOrBidCombo);
	    
	    lastOrBestCombo1.setMinimumSize(dimLastOrBidCombo);
	    lastOrBestCombo2.setMinimumSize(dimLastOrBidCombo);
	    lastOrBestCombo3.setMinimumSize(dimLastOrBidCombo);
	    
	    lastOrBestCombo1.setMaximumSize(dimLastOrBidCombo);
	    lastOrBestCombo2.setMaximumSize(dimLastOrBidCombo);
	    lastOrBestCombo3.setMaximumSize(dimLastOrBidCombo);
	    
	    lastOrBestCombo1.setSize(dimLastOrBidCombo);
	    lastOrBestCombo2.setSize(dimLastOrBidCombo);
	    lastOrBestCombo3.setSize(dimLastOrBidCombo);
	    
	    lastOrBestCombo1.setFont(df);
	    lastOrBestCombo2.setFont(df);
	    lastOrBestCombo3.setFont(df);
	    
	    // The selected index of this combo becomes deleteOption in confirm(), so item order must
	    // follow what HotKey expects for that value.
	    cancelOrderCombo = new RoundComboBox(new Object[] {appl.getResourceString("DC_last"),
	    appl.getResourceString("ALL_STATUS_LABEL"), 
	    appl.getResourceString("LONG_ORDER_LABEL"), appl.getResourceString("SHORT_ORDER_LABEL"),
	    appl.getResourceString("MODIFY_BEST_LABEL"), 
	    appl.getResourceString("BEST_PURCHASE_LABEL"),
	    appl.getResourceString("BEST_SALE_LABEL")},bg1);
	    cancelOrderCombo.setSelectedIndex(0);
	    
	    // The items run parallel to percentageValues. The default index 1 is 50%.
	    percentageCombo = new RoundComboBox(new Object[]{"25%", "50%", "75%", "100%"},bg1);
	    percentageCombo.setSelectedIndex(1);
	    
	    percentageCombo.setFont(df);
	    percentageCombo.setPreferredSize
	      (new Dimension(percentageCombo.getPreferredSize().width + 3, 17));
	    cancelOrderCombo.setFont(df);
	    
	    // At index 0 the price tick is forced to 0 and both the field and its spinner are
	    // disabled. Any other price type re-enables them. The value typed earlier is kept when
	    // moving between non-zero indexes.
	    prcCombo = new RoundComboBox(prcValues,bg1);
	    prcCombo.setFont(df);
	    prcCombo.setPreferredSize(new Dimension(prcCombo.getPreferredSize().width + 3, 17));
	    prcCombo.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		if(prcCombo.getSelectedIndex() == 0){
	    			prcTickField.setNumber(new Integer(0));
	    			snfPrcTick.setEnabled(false);
	    			prcTickField.setEnabled(false);
	    		}
	    		else{
	    			snfPrcTick.setEnabled(true);
	    			prcTickField.setEnabled(true);
	    		}
	    		
	    	}
	    });
	    
	    // This is the same index-0 rule for the close-position price, except that only the spinner
	    // is toggled.
	    prcComboClosePos = new RoundComboBox(prcValues,bg1);
	    prcComboClosePos.setFont(df);
	    prcComboClosePos.setPreferredSize(new Dimension(prcComboClosePos.getPreferredSize().width + 3, 17));
	    
	    prcComboClosePos.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		if(prcComboClosePos.getSelectedIndex() == 0){
	    			closePosNumberField.setNumber(new Integer(0));
	    			closePosSpinNumber.setEnabled(false);
	    		}else{
	    			closePosSpinNumber.setEnabled(true);
	    		}
	    	}
	    });
	    
	    // The same index-0 rule applies for stop-and-reverse.
	    prcComboSR = new RoundComboBox(prcValues,bg1);
	    prcComboSR.setFont(df);
	    prcComboSR.setPreferredSize(new Dimension(prcCombo.getPreferredSize().width + 3, 17));
	    
	    prcComboSR.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		if(prcComboSR.getSelectedIndex() == 0){
	    			srNumberField.setNumber(new Integer(0));
	    			srSpinNumber.setEnabled(false);
	    		}else{
	    			srSpinNumber.setEnabled(true);
	    		}
	    	}
	    });
	    
	    
	    // These are disabled by hand to match the index-0 state, because prcCombo's listener does
	    // not run while the form is being built.
	    snfPrcTick.setEnabled(false);
	    prcTickField.setEnabled(false);
	    
	    // This listener keeps the trigger sign consistent with the trigger price type. A NONE sign
	    // forces the NONE price type. TRD0 or TRD1 forces TRD when the type is NONE, MAX or MIN.
	    // FIND forces MAX unless MAX or MIN is already chosen. Each setSelectedIndex fires
	    // trigPrcCombo's listener, which applies the reverse rules. The != guards stop the two
	    // listeners from bouncing: choosing FIND while TRD is set moves the type to MAX, and that
	    // listener then finds FIND already selected and stops.
	    trigSignCombo = new RoundComboBox(trigSignValues,bg1);
	    trigSignCombo.setFont(df);
	    trigSignCombo.setPreferredSize(new Dimension(trigSignCombo.getPreferredSize().width + 3, 17));
	   
	    trigSignCombo.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		if(trigSignCombo.getSelectedIndex() == HotKey.NONE_TRIG_SIGN_IDX){
	    			if( trigPrcCombo.getSelectedIndex() != HotKey.NONE_TRIG_PRC_TYPE_IDX )
	    				trigPrcCombo.setSelectedIndex(HotKey.NONE_TRIG_PRC_TYPE_IDX);
	    		}
	    		else if( trigSignCombo.getSelectedIndex() == HotKey.TRD0_TRIG_SIGN_IDX ||
	    				trigSignCombo.getSelectedIndex() == HotKey.TRD1_TRIG_SIGN_IDX){
	    			if( trigPrcCombo.getSelectedIndex() == HotKey.NONE_TRIG_PRC_TYPE_IDX ||
	    					trigPrcCombo.getSelectedIndex() == HotKey.MAX_TRIG_PRC_TYPE_IDX ||
	    					trigPrcCombo.getSelectedIndex() == HotKey.MIN_TRIG_PRC_TYPE_IDX)
	    				trigPrcCombo.setSelectedIndex(HotKey.TRD_TRIG_PRC_TYPE_IDX);
	    		}
	    		else if( trigSignCombo.getSelectedIndex() == HotKey.FIND_TRIG_SIGN_IDX ){
	    			if( trigPrcCombo.getSelectedIndex() != HotKey.MAX_TRIG_PRC_TYPE_IDX &&
	    					trigPrcCombo.getSelectedIndex() != HotKey.MIN_TRIG_PRC_TYPE_IDX )
	    				trigPrcCombo.setSelectedIndex(HotKey.MAX_TRIG_PRC_TYPE_IDX);
	    		}
	    	}
	    });
	    
	    trigPrcCombo = new RoundComboBox(trigPrcValues,bg1);
	    trigPrcCombo.setFont(df);
	    trigPrcCombo.setPreferredSize(new Dimension(trigPrcCombo.getPreferredSize().width + 3, 17));
	    // The preferred and minimum size come from prcCombo so both price combos line up.
	    // DIM_COMBO replaces them later during layout.
	    trigPrcCombo.setPreferredSize(prcCombo.getPreferredSize());
	    trigPrcCombo.setMinimumSize(prcCombo.getPreferredSize());
	   
	    trigPrcCombo.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		// NONE clears and disables the trigger tick and pulls the sign back to NONE. Other
	    		// types enable the tick and choose a compatible sign.
	    		if(trigPrcCombo.getSelectedIndex() == HotKey.NONE_TRIG_PRC_TYPE_IDX){
	    			trigPrcTickField.setNumber(new Integer(0));
	    			snfTrigPrcTick.setEnabled(false);
	    			trigPrcTickField.setEnabled(false);
	    			if(trigSignCombo.getSelectedIndex() != HotKey.NONE_TRIG_SIGN_IDX)
	    				trigSignCombo.setSelectedIndex(HotKey.NONE_TRIG_SIGN_IDX);
	    		}else{
	    			snfTrigPrcTick.setEnabled(true);
	    			trigPrcTickField.setEnabled(true);
	    			
	    			// The traded, ask, bid and PMC types need a TRD0 or TRD1 sign, and TRD0 is
	    			// chosen if neither is set. MAX and MIN need the FIND sign.
	    			if(trigPrcCombo.getSelectedIndex() == HotKey.TRD_TRIG_PRC_TYPE_IDX ||
	    					trigPrcCombo.getSelectedIndex() == HotKey.ASK_TRIG_PRC_TYPE_IDX ||
	    					trigPrcCombo.getSelectedIndex() == HotKey.BID_TRIG_PRC_TYPE_IDX ||
	    					trigPrcCombo.getSelectedIndex() == HotKey.PMC_TRIG_PRC_TYPE_IDX){
	    				if(trigSignCombo.getSelectedIndex() != HotKey.TRD0_TRIG_SIGN_IDX &&
	    						trigSignCombo.getSelectedIndex() != HotKey.TRD1_TRIG_SIGN_IDX)
	    					trigSignCombo.setSelectedIndex(HotKey.TRD0_TRIG_SIGN_IDX);
	    			}
	    			else if(trigPrcCombo.getSelectedIndex() == HotKey.MAX_TRIG_PRC_TYPE_IDX ||
	    					 trigPrcCombo.getSelectedIndex() == HotKey.MIN_TRIG_PRC_TYPE_IDX ){
	    				if(trigSignCombo.getSelectedIndex() != HotKey.FIND_TRIG_SIGN_IDX)
	    					trigSignCombo.setSelectedIndex(HotKey.FIND_TRIG_SIGN_IDX);
	    			}
	    			
	    			
	    		}
	    			
	    	}
	    });
	    
	    // These are disabled to match the starting trigger type, for the same reason as the price
	    // tick above.
	    snfTrigPrcTick.setEnabled(false);
	    trigPrcTickField.setEnabled(false);
	    snfTrigPrcTickSellAndBuy.setEnabled(false);
	    
	    // The preview stays hidden until a non-blank name has been entered.
	    previewLabel = new JLabel("");
	    previewLabel.setOpaque(true);
	    previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	    previewLabel.setForeground(Color.black);
	    previewLabel.setBackground(Color.white);
	    previewLabel.setBorder(BorderFactory.createEtchedBorder
	      (EtchedBorder.LOWERED,Color.white.brighter(),Color.white.darker()));
	    previewLabel.setVisible(false);
	 	
	    nameField = new RoundTextField("", bg1);
	    nameField.setPreferredSize(COMBO_SIZE);
	    nameField.setSize(COMBO_SIZE);
	    nameField.setMaximumSize(COMBO_SIZE);
	    nameField.setMinimumSize(COMBO_SIZE);
	    nameField.setFont(df);
	    nameField.setForeground(compFg);
	    nameField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    
	    // Enter, focus loss and every text change run the same update. It shows the name padded
	    // with one space on each side and sizes the preview to the name's pixel width plus 12, by
	    // 18 high. For example, a name 40 pixels wide gives 52 by 18. The width comes from this
	    // panel's Graphics font, not the preview's own font. A blank name leaves the preview
	    // exactly as it was.
	    nameField.addActionListener
	    (new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
	    		if (!nameField.getText().trim().equals("")){
	    			previewLabel.setVisible(true);
	    			previewLabel.setText(" " + nameField.getText() + " ");
	    			Graphics g=getGraphics();
	    			Dimension dim = new Dimension(g.getFontMetrics().stringWidth(nameField.getText())+12,18);
	    			previewLabel.setPreferredSize(dim);
	    			previewLabel.setMaximumSize(dim);
	    		}
	    	}
	    });
	    
	    nameField.addFocusListener
	    (new FocusListener(){
	    	@Override
			public void focusLost(FocusEvent e) {
	    		if (!nameField.getText().trim().equals("")){
	    			previewLabel.setVisible(true); 
	    			previewLabel.setText(" " + nameField.getText() + " ");
	    			Graphics g=getGraphics();
	    			Dimension dim = new Dimension(g.getFontMetrics().stringWidth(nameField.getText())+12,18);
	    			previewLabel.setPreferredSize(dim);
	    			previewLabel.setMaximumSize(dim); 
	    		}
			}
		    @Override
			public void focusGained(FocusEvent e) {}
	    		});
	    
	    // The document listener refreshes the preview on every keystroke, including removals.
	    // Clearing the name does not hide the preview.
	    nameField.getDocument().addDocumentListener(
	    new DocumentListener()
	    {
    	@Override
		public void insertUpdate(DocumentEvent de){
    		reloadPreview();
    	}
		@Override
		public void removeUpdate(DocumentEvent de){
			reloadPreview();
		}
		@Override
		public void changedUpdate(DocumentEvent de){
			reloadPreview();
		}
		
		public void reloadPreview (){
			if (!nameField.getText().trim().equals("")){
				previewLabel.setVisible(true);
				previewLabel.setText(" " + nameField.getText() + " ");
	    		Graphics g=getGraphics();
	    		Dimension dim = new Dimension(g.getFontMetrics().stringWidth(nameField.getText())+12,18);
	    		previewLabel.setPreferredSize(dim);
	    		previewLabel.setMaximumSize(dim);
			}
		}
	    });
	    
	    // btnColor1 edits the text (foreground) colour, and btnColor2 below edits the background
	    // colour.
	    JButton btnColor1 = new JButton(appl.getImage("coloriOff"));
	    btnColor1.setBackground(bg);
	    btnColor1.setBorder(BorderFactory.createEmptyBorder());
	    btnColor1.setMargin(new Insets(0, 0, 0, 0));
	    btnColor1.setBorder(BorderFactory.createEmptyBorder());
	    btnColor1.addActionListener(new ActionListener()
	    {
	    	@Override
	    	public void actionPerformed(ActionEvent e) {

	    		showColorChooser(true);
	    	}
		});
		    
	    JButton btnColor2 = new JButton(appl.getImage("coloriOff"));
	    btnColor2.setBackground(bg);
	    btnColor2.setBorder(BorderFactory.createEmptyBorder());
	    btnColor2.setMargin(new Insets(0, 0, 0, 0));
	    btnColor2.setBorder(BorderFactory.createEmptyBorder());
	    btnColor2.addActionListener(new ActionListener()
	    {
	    	@Override
	    	public void actionPerformed(ActionEvent e) {
	    		showColorChooser(false);
	    	}
	    });
	    
	    // These two labels act as colour swatches: their background is the chosen colour.
	    // confirm() saves lblFG's background as the hot key's foreground and lblBG's background as
	    // its background. The starting black and white match previewLabel's initial black text on
	    // white.
	    lblBG =new JLabel("  BG  ");
	    lblBG.setBackground(Color.white);
	    lblBG.setForeground(Color.black);
	    lblBG.setOpaque(true);
	    
	    lblFG =new JLabel("  FG  ");
	    lblFG.setBackground(Color.black);
	    lblFG.setForeground(Color.white);
	    lblFG.setOpaque(true);
	    
	    lblBG.setBackground(Color.WHITE);
		lblBG.setForeground(Color.BLACK);
	    RoundBigLabelUI roundLableUI = new RoundBigLabelUI(bg);
	    lblBG.setUI(roundLableUI);
	    RoundBigLabelUI roundLableUI2 = new RoundBigLabelUI(bg);
	    lblFG.setUI(roundLableUI2);
	    lblBG.setPreferredSize(new Dimension(35, 25));
	    lblFG.setPreferredSize(new Dimension(35, 25));
	    

		
	    Font bold = new Font(df.getName(), Font.BOLD,df.getSize());
	    // A fixed 55 by 20 size for the first-column labels, so the option rows line up.
	    Dimension labelDim = new Dimension(55,20);
	    
	    JLabel signLbl = new JLabel(appl.getResourceString("ACTION_LABEL") + ":");
	    signLbl.setForeground(fg);
	    signLbl.setFont(bold);
	    
	    JLabel styleLbl = new JLabel(appl.getResourceString("STYLE_LABEL") + ":");
	    styleLbl.setForeground(fg);
	    styleLbl.setFont(bold);
	    

	    JLabel qtyLbl = new JLabel(appl.getResourceString("LONG_QTA_LABEL") + ":");
	    qtyLbl.setForeground(fg);
	    qtyLbl.setFont(bold);
	    qtyLbl.setMinimumSize(labelDim);
	    qtyLbl.setMaximumSize(labelDim);
	    qtyLbl.setPreferredSize(labelDim);
	    
	    JLabel qtyLblSellAndBuy = new JLabel(appl.getResourceString("LONG_QTA_LABEL") + ":");
	    qtyLblSellAndBuy.setForeground(fg);
	    qtyLblSellAndBuy.setFont(bold);
	    qtyLblSellAndBuy.setMinimumSize(labelDim);
	    qtyLblSellAndBuy.setMaximumSize(labelDim);
	    qtyLblSellAndBuy.setPreferredSize(labelDim);
	    
	    JLabel qtyLbl2 = new JLabel(appl.getResourceString("LONG_QTA_LABEL") + ":");
	    qtyLbl2.setForeground(fg);
	    qtyLbl2.setFont(bold);
	    
	    JLabel prcLbl = new JLabel(appl.getResourceString("LONG_PZO_LABEL") + ":");
	    prcLbl.setForeground(fg);
	    prcLbl.setFont(bold);
	    prcLbl.setMinimumSize(labelDim);
	    prcLbl.setMaximumSize(labelDim);
	    prcLbl.setPreferredSize(labelDim);
	    
	    JLabel trigPrcLbl = new JLabel(appl.getResourceString("CONDITION_LABEL") +":");
	    trigPrcLbl.setForeground(fg);
	    trigPrcLbl.setFont(bold);
	     
	    JLabel cor1Lbl = new JLabel
	      (appl.getResourceString("ADJUSTATMENT_LABEL"));
	    cor1Lbl.setForeground(fg);
	    
	    
	    JLabel cor2Lbl = new JLabel
	      (appl.getResourceString("ADJUSTATMENT_LABEL"));
	    cor2Lbl.setForeground(fg);
	    
	    
	    JLabel nameLbl = new JLabel(appl.getResourceString("NAME_LABEL") + ":");
	    nameLbl.setForeground(fg);
	    nameLbl.setFont(bold);
	    
	    JLabel cor3Lbl = new JLabel
	      (appl.getResourceString("ADJUSTATMENT_LABEL"));
	    cor3Lbl.setForeground(fg); 
	    
	    
	    JLabel cor4Lbl = new JLabel
	      (appl.getResourceString("ADJUSTATMENT_LABEL"));
	    cor4Lbl.setForeground(fg);
	    
	    
	    nameLbl.setMinimumSize(labelDim);
	    nameLbl.setMaximumSize(labelDim);
	    nameLbl.setPreferredSize(labelDim);
	    
	    JLabel previewLbl = new JLabel(appl.getResourceString("ANTEPRIMA_LABEL") + ":");
	    previewLbl.setForeground(fg);
	    previewLbl.setFont(bold);
	    
	    JLabel rispettoALbl1 = new JLabel(" " + appl.getResourceString("REGARD_OF") + ":");
	    rispettoALbl1.setForeground(fg);
	    
	    JLabel rispettoALbl2 = new JLabel(" " + appl.getResourceString("REGARD_OF") + ":");
	    rispettoALbl2.setForeground(fg);
	    
	    JLabel sellPzoCorrectedLbl = new JLabel(appl.getResourceString("SELL_PZO_CORRECTED") + ":");
	    sellPzoCorrectedLbl.setForeground(fg);
	    sellPzoCorrectedLbl.setFont(bold);
	    
	    JLabel buyPzoCorrectedLbl = new JLabel(appl.getResourceString("BUY_PZO_CORRECTED") + ":");
	    buyPzoCorrectedLbl.setForeground(fg);
	    buyPzoCorrectedLbl.setFont(bold);
	    
	    JLabel modifyLabel = new JLabel(appl.getResourceString("MODIFY_LABEL") + ":");
	    modifyLabel.setForeground(fg);
	    modifyLabel.setFont(bold);
	    
	    JLabel deleteOrderLabel = new JLabel(appl.getResourceString("LOWER_DELETE_ORDER") + ":");
	    deleteOrderLabel.setForeground(fg);	    
	    deleteOrderLabel.setFont(bold);
	    
	    JLabel logPzoLabel = new JLabel(appl.getResourceString("LONG_PZO_LABEL") +":");
	    logPzoLabel.setForeground(fg);	    
	    logPzoLabel.setFont(bold);
	    
	    JLabel closePosLabel = new JLabel(appl.getResourceString("CLOSE_POSITION_LABEL") +":");
	    closePosLabel.setForeground(fg);		    
	    closePosLabel.setFont(bold);
	    
	    JLabel longPzoLabel = new JLabel(appl.getResourceString("LONG_PZO_LABEL") +":");
	    longPzoLabel.setForeground(fg);		    
	    longPzoLabel.setFont(bold);
	    
	    JLabel pzoLabelSR = new JLabel(appl.getResourceString("LONG_PZO_LABEL") +":");
	    pzoLabelSR.setForeground(fg);		    
	    pzoLabelSR.setFont(bold);
	    
	    // Lists every installed font family and preselects the application's default font name.
	    // The selection is made before ActionFontListener is added, so that listener does not run
	    // during construction.
	    fontNameCombo =
	      new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().
	      getAvailableFontFamilyNames(),bg1);
	    fontNameCombo.setSelectedItem(appl.getDefaultFont().getName());
	    fontNameCombo.setFont(df);
	    fontNameCombo.setPreferredSize(COMBO_SIZE);
	    fontNameCombo.setSize(COMBO_SIZE);
	    fontNameCombo.setMaximumSize(COMBO_SIZE);
	    fontNameCombo.setMinimumSize(COMBO_SIZE);
	    fontNameCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    fontNameCombo.addActionListener(new ActionFontListener());
	    
	    // fontSizes[2] (10) is selected before the listener is added, for the same reason.
	    fontSizeCombo = new RoundComboBox(fontSizes,bg1);
	    fontSizeCombo.setSelectedItem(fontSizes[2]);
	    fontSizeCombo.addActionListener(new ActionFontListener());
	    fontSizeCombo.setFont(df);  	
	    Dimension sizeDim = new Dimension(50, 17);
	    fontSizeCombo.setPreferredSize(sizeDim);
	    fontSizeCombo.setMinimumSize(sizeDim);
	    fontSizeCombo.setMaximumSize(sizeDim);
	    // The preview starts in a plain style of whatever family and size the two combos hold at
	    // this point.
	    previewLabel.setFont(new Font(
	      (String) fontNameCombo.getSelectedItem(), java.awt.Font.PLAIN,
	      ((Integer) fontSizeCombo.getSelectedItem()).intValue()));
	    
	    JLabel lblTick1 = new JLabel("ticks");
	    lblTick1.setForeground(fg);		    
	    lblTick1.setFont(df);
	    JLabel lblTick2 = new JLabel("ticks");
	    lblTick2.setForeground(fg);		    
	    lblTick2.setFont(df);
	    JLabel lblTick3 = new JLabel("ticks");
	    lblTick3.setForeground(fg);		    
	    lblTick3.setFont(df);
	    JLabel lblTick4 = new JLabel("ticks");
	    lblTick4.setForeground(fg);		    
	    lblTick4.setFont(df);
	    
    
	    JPanel panel= new JPanel(new BorderLayout());
	    panel.setBackground(bg);
	 	    
	    
	    // This is the name and style section. Row 0 holds the name. Row 1 holds the font family,
	    // the size, the text-colour swatch with its button and the background swatch with its
	    // button. Row 2 holds the action combo.
	    panelConf=GraphicUtil.createPanelWithInsets(new Insets(4,4,4,4));
	    panelConf.setPreferredSize(new Dimension(PANELS_WIDTH,100));
	    panelConf.setMinimumSize(new Dimension(PANELS_WIDTH,100));
	    
	    GridBagLayout gbl1 = new GridBagLayout();  
	    // The same constraints object is reused for the configuration panel and the option panels.
	    // Its insets and anchor carry over to every later gblAdd until they are reassigned, so
	    // changing one setting here affects every add below it.
	    GridBagConstraints constraints = new GridBagConstraints();  
	    panelConf.setLayout( gbl1 );
	    panelConf.setBackground(bg1);
	    panelConf.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1),
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	    JLabel hotkeyConfigLbl = new JLabel(appl.getResourceString("HOTKEY_CONFIGURATION"));
	    hotkeyConfigLbl.setFont(bold);
	    hotkeyConfigLbl.setForeground(fg);

	    hotkeyConfigLbl.setBackground(bg1);
	    
	    JPanel panel00 = new JPanel();
	    JPanel panel10 = new JPanel();
	    
	    panel00.setBackground(bg);
	    panel10.setBackground(bg);
	    
	    panel00.setPreferredSize(new Dimension(20+100,40));
	    panel10.setPreferredSize(new Dimension(20+100,40));
	    
	    panel00.add(lblFG);
	    panel00.add(btnColor1);
	    panel10.add(lblBG);
	    panel10.add(btnColor2);
	    
	    
	    constraints.insets = new Insets(3,1,0,1);
	    constraints.anchor = GridBagConstraints.WEST;
	    GraphicUtil.gblAdd(panelConf, nameLbl, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelConf, nameField, constraints, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panelConf, styleLbl, constraints, 0, 1, 1, 1);
	    GraphicUtil.gblAdd(panelConf, fontNameCombo, constraints, 1, 1, 1, 1);
	    GraphicUtil.gblAdd(panelConf, fontSizeCombo, constraints, 2, 1, 1, 1);
	    GraphicUtil.gblAdd(panelConf, panel00, constraints, 3, 1, 1, 1);
	    GraphicUtil.gblAdd(panelConf, panel10, constraints, 4, 1, 1, 1);
	    
	    GraphicUtil.gblAdd(panelConf, signLbl, constraints, 0, 2, 1, 1);
	    GraphicUtil.gblAdd(panelConf, actionCombo, constraints, 1, 2, 1, 1);
	    
	    // It starts with the BUY text to match actionCombo's initial index 0, since the action
	    // listener has not fired yet.
	    actionLabel = new JLabel(appl.getResourceString("ACTION_OPTION") + 
	      " " + BUY_SIGN);
	    actionLabel.setFont(bold);
	    actionLabel.setForeground(fg);
	
	    actionLabel.setBackground(bg1);
	    // The buy/sell panel has four rows: quantity with the two quantity-mode boxes, price type
	    // with its tick adjustment, the condition caption, then trigger sign, trigger price type
	    // and trigger tick adjustment.
	    panelBuyOrSell = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelBuyOrSell.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelBuyOrSell.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    
	    GridBagLayout gbl2 = new GridBagLayout();  
	    panelBuyOrSell.setLayout( gbl2 );
	    panelBuyOrSell.setBackground(bg1);
	    panelBuyOrSell.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	   
	    constraints.insets = new Insets(3,2,2,2);
	    snfQuantity.setPreferredSize(DIM_COMBO);
	    snfQuantity.setMinimumSize(DIM_COMBO);
	    prcCombo.setPreferredSize(DIM_COMBO);
	    prcCombo.setMinimumSize(DIM_COMBO);
	    trigSignCombo.setPreferredSize(DIM_COMBO);
	    trigSignCombo.setMinimumSize(DIM_COMBO);
	    trigPrcCombo.setPreferredSize(DIM_COMBO);
	    trigPrcCombo.setMinimumSize(DIM_COMBO);
	    trigPrcLbl.setPreferredSize(new Dimension(80, 20));
	    trigPrcLbl.setMinimumSize(new Dimension(80, 20));
	    
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, qtyLbl, constraints, 0, 0, 1, 1);
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, snfQuantity, constraints, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, defQuantityCheck, constraints, 2, 0, 2, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, pfQuantityCheck, constraints, 4, 0, 2, 1);
	    
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, prcLbl, constraints, 0, 1, 1, 1);
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, prcCombo, constraints, 1, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, cor1Lbl, constraints, 2, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, snfPrcTick, constraints, 3, 1, 2, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, lblTick1, constraints, 5, 1, 1, 1);
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, trigPrcLbl, constraints, 0, 2, 5, 1);
	    
	    GraphicUtil.gblAdd(panelBuyOrSell, trigSignCombo, constraints, 0, 3, 1, 1);
	    constraints.insets = new Insets(3,2,2,2);
	    GraphicUtil.gblAdd(panelBuyOrSell, trigPrcCombo, constraints, 1, 3, 1, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, cor2Lbl, constraints, 2, 3, 1, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, snfTrigPrcTick, constraints, 3, 3, 2, 1);
	    GraphicUtil.gblAdd(panelBuyOrSell, lblTick2, constraints, 5,3, 1, 1);

	    constraints.insets = new Insets(2,2,2,2);
	    // The buy-and-sell panel has a quantity row and two corrected-price rows. In each row a
	    // tick adjustment is measured relative to a reference price chosen in lastOrBestCombo1 or
	    // lastOrBestCombo2. confirm() pairs prcTickFieldSellAndBuy with the first combo and
	    // prcTickFieldSellAndBuy2 with the second.
	    panelBuyAndSell = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelBuyAndSell.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelBuyAndSell.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    
	    new GridBagLayout();
	    panelBuyAndSell.setLayout( gbl1 );
	    panelBuyAndSell.setBackground(bg1);
	    panelBuyAndSell.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	   
	    snfQuantitySellAndBuy.setPreferredSize(SPIN_SIZE);
	    snfQuantitySellAndBuy.setMinimumSize(SPIN_SIZE);
	    quantityFieldSellAndBuy.setMinimumSize(SPIN_SIZE);
	    quantityFieldSellAndBuy.setPreferredSize(SPIN_SIZE);
	    GraphicUtil.gblAdd(panelBuyAndSell, qtyLblSellAndBuy, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, snfQuantitySellAndBuy, constraints, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, defQuantityCheckSellAndBuy, constraints, 2, 0, 3, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, sellPzoCorrectedLbl, constraints, 0, 1, 2, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, snfPrcTickSellAndBuy, constraints, 2, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, lblTick3, constraints, 3, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, rispettoALbl1, constraints, 4, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, lastOrBestCombo1, constraints, 5, 1, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, buyPzoCorrectedLbl, constraints, 0, 1, 2, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, snfPrcTickSellAndBuy2, constraints, 2, 2, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, lblTick4, constraints, 3,2, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, rispettoALbl2, constraints, 4,2, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, lastOrBestCombo2, constraints, 5,2, 1, 1);
	    GraphicUtil.gblAdd(panelBuyAndSell, buyPzoCorrectedLbl, constraints, 0, 2, 2, 1);
	    
	    // These wider side insets apply to the close-position, modify, cancel and stop-and-reverse
	    // panels.
	    constraints.insets = new Insets(2,4,2,4);
	      
	    // The close-position panel has the percentage to close on one row and the price type with
	    // its tick adjustment on the next.
	    panelClosePos = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelClosePos.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelClosePos.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    panelClosePos.setLayout( gbl2 );
	    panelClosePos.setBackground(bg1);
	    panelClosePos.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	    JLabel lblTickSmall2  = new JLabel("ticks");
	    lblTickSmall2.setForeground(fg);		    
	    lblTickSmall2.setFont(df);
	    
	    prcComboClosePos.setPreferredSize(DIM_COMBO);
	    percentageCombo.setPreferredSize(DIM_COMBO);
	    prcComboClosePos.setMinimumSize(DIM_COMBO);
	    percentageCombo.setMinimumSize(DIM_COMBO);
	    closePosSpinNumber.setPreferredSize(SPIN_SIZE);
	    closePosSpinNumber.setMinimumSize(SPIN_SIZE);
	    
	    GraphicUtil.gblAdd(panelClosePos, closePosLabel, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, percentageCombo, constraints, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, longPzoLabel, constraints, 0, 1, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, prcComboClosePos, constraints, 1, 1, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, cor3Lbl, constraints, 2, 1, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, closePosSpinNumber, constraints, 3, 1, 1, 1);
	    GraphicUtil.gblAdd(panelClosePos, lblTickSmall2, constraints, 4, 1, 1, 1);
	    
	    
	    // The modify panel holds the choice of which order to modify, the quantity delta and the
	    // price delta in ticks, each behind its check box.
	    panelChanges = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelChanges.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelChanges.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    panelChanges.setLayout( gbl2 );
	    panelChanges.setBackground(bg1);
	    panelChanges.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	      JLabel lblTickSmall  = new JLabel("ticks");
	    lblTickSmall.setForeground(fg);		    
	    lblTickSmall.setFont(df);
	    deltaQtySpinNumber.setPreferredSize(SPIN_SIZE);
	    deltaQtySpinNumber.setMinimumSize(SPIN_SIZE);
	    deltaPzoSpinNumber.setPreferredSize(SPIN_SIZE);
	    deltaPzoSpinNumber.setMinimumSize(SPIN_SIZE);
	    // The delta spinners start disabled to match their unticked check boxes.
	    deltaQtySpinNumber.setEnabled(false);
	    deltaPzoSpinNumber.setEnabled(false);
	    GraphicUtil.gblAdd(panelChanges, modifyLabel, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelChanges, lastOrBestCombo3, constraints, 1, 0, 2, 1);
	    
	    GraphicUtil.gblAdd(panelChanges, qtyDeltaCheck, constraints, 0, 1, 1, 1);
	    GraphicUtil.gblAdd(panelChanges, deltaQtySpinNumber, constraints, 1, 1, 1, 1);
	    
	    GraphicUtil.gblAdd(panelChanges, przDeltaCheck, constraints, 0, 2, 1, 1);
	    GraphicUtil.gblAdd(panelChanges, deltaPzoSpinNumber, constraints, 1, 2, 1, 1);
	    GraphicUtil.gblAdd(panelChanges, lblTickSmall, constraints, 2, 2, 1, 1);
	    
	    
	    // The cancel panel holds a single combo choosing which orders to delete.
	    panelCancel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelCancel.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelCancel.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    panelCancel.setLayout(gbl2);
	    panelCancel.setBackground(bg1);
	    panelCancel.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	    cancelOrderCombo.setPreferredSize(new Dimension(130, 17));
	    cancelOrderCombo.setMinimumSize(new Dimension(130, 17));
	    GraphicUtil.gblAdd(panelCancel, deleteOrderLabel, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelCancel, cancelOrderCombo, constraints, 1, 0, 1, 1);
	    
	    // The stop-and-reverse panel holds one row with the price type and its tick adjustment.
	    panelStopReverse = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	    panelStopReverse.setPreferredSize(new Dimension(PANELS_WIDTH,120));
	    panelStopReverse.setMinimumSize(new Dimension(PANELS_WIDTH, 120));
	    panelStopReverse.setLayout( gbl2 );
	    panelStopReverse.setBackground(bg1);
	    panelStopReverse.setBorder(BorderFactory.createCompoundBorder
	      (new LineBorder(appl.getConfLine1Color(), 1), 
	      new LineBorder(appl.getConfLine2Color(), 1)));
	    
	    JLabel lblTickSmall3  = new JLabel("ticks");
	    lblTickSmall3.setForeground(fg);		    
	    lblTickSmall3.setFont(df);
	    prcComboSR.setPreferredSize(DIM_COMBO);
	    prcComboSR.setMinimumSize(DIM_COMBO);
	    srSpinNumber.setPreferredSize(SPIN_SIZE);
	    srSpinNumber.setMinimumSize(SPIN_SIZE);
	    GraphicUtil.gblAdd(panelStopReverse, pzoLabelSR, constraints, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panelStopReverse, prcComboSR, constraints, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panelStopReverse, cor4Lbl, constraints, 2, 0, 1, 1);
	    GraphicUtil.gblAdd(panelStopReverse, srSpinNumber, constraints, 3, 0, 1, 1);
	    GraphicUtil.gblAdd(panelStopReverse, lblTickSmall3, constraints, 4, 0, 1, 1);
	    
	    // Holds the caption and the preview label, left-aligned.
	    panelPreview = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    panelPreview.setPreferredSize(new Dimension(PANELS_WIDTH,40));
	    panelPreview.setMinimumSize(new Dimension(PANELS_WIDTH, 40));
	    panelPreview.setBackground(bg);
	    panelPreview.add(previewLbl);
	    panelPreview.add(previewLabel);
	    
	    GridBagLayout gbl6 = new GridBagLayout();  
	    GridBagConstraints gbc6 = new GridBagConstraints();  
	    
	    panel.setLayout( gbl6 );
	    
	    
		gbc6.insets= new Insets(4,1,4,1);
	    
	    // All six option panels go into the same cell (0,3). GridBagLayout leaves out invisible
	    // components, so the single visible panel fills that cell. The rest of the form stacks as
	    // header row 0, configuration row 1, action label row 2 and preview row 4.
	    GraphicUtil.gblAdd(panel, panelBuyOrSell, gbc6, 0, 3, 1, 1);  
	    GraphicUtil.gblAdd(panel, panelBuyAndSell, gbc6, 0, 3, 1, 1);
	    GraphicUtil.gblAdd(panel, panelClosePos, gbc6, 0, 3, 1, 1); 
	    GraphicUtil.gblAdd(panel, panelChanges, gbc6, 0, 3, 1, 1);
	    GraphicUtil.gblAdd(panel, panelCancel, gbc6, 0, 3, 1, 1); 
	    GraphicUtil.gblAdd(panel, panelStopReverse, gbc6, 0, 3, 1, 1);
	    GraphicUtil.gblAdd(panel, panelConf, gbc6, 0, 1, 1, 1);  
	    
	    gbc6.anchor = GridBagConstraints.WEST;
	    gbc6.insets= new Insets(4,1,0,1);
	    GraphicUtil.gblAdd(panel,hotkeyConfigLbl,gbc6,0,0,1,1);
		GraphicUtil.gblAdd(panel,actionLabel, gbc6, 0,2, 1, 1);
		GraphicUtil.gblAdd(panel, panelPreview, gbc6, 0, 4, 1, 1);      
		
		
		// The starting visibility matches actionCombo's default BUY selection, because the action
		// listener has not run yet.
		panelConf.setVisible(true);
		panelBuyOrSell.setVisible(true);
		panelBuyAndSell.setVisible(false); 
		panelClosePos.setVisible(false);
		panelChanges.setVisible(false);
		panelCancel.setVisible(false);
		panelStopReverse.setVisible(false);
		panelPreview.setVisible(true);
		
		return panel;
  }
  
  
  /**
   * Builds the Save and Cancel row. Save calls confirm() and, only if it returns true, calls the
   * owning window's confirm() and then close(). Cancel closes without saving. Each button is 73
   * pixels plus the application font size wide; for example, size 12 gives 85. Empty labels in
   * columns 0 and 3 flank the two buttons.
   */
  protected JPanel createButtonPanel() 
  {
		JPanel buttonPanel = 
			GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);
		
		
		JButton btnOk = 
			GraphicUtil.createGradientTextButton(df, appl.getResourceString("SAVE_LABEL"),bg);
		btnOk.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
		btnOk.addActionListener(
			new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
				if ( confirm() ) 
				{
					configuration.confirm();
					close();
				}
			}
	    });
	    
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, appl.getResourceString("CANCEL_BTN_LABEL"),bg);
		btnCancel.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
	    btnCancel.addActionListener(
	    	new ActionListener() 
	    	{
	    		@Override
	    		public void actionPerformed(ActionEvent e) 
	    		{
	    			close();
	    		}
	    });
	    
	    
		GridBagLayout gbl = new GridBagLayout();	
		GridBagConstraints gbc = new GridBagConstraints();	
		buttonPanel.setLayout( gbl );
		// The 15-pixel right inset spaces Save away from Cancel. It is reset to zero before Cancel
		// is added.
		gbc.insets = new Insets(0,0,0,15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 2, 0, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 3, 0, 1, 1);
		
		return buttonPanel;
	} 
  
  
	/**
	 * Opens a modal colour chooser for either the text colour (fgOrBg true) or the background
	 * colour (false), starting from the current swatch colour. The choice is applied to the swatch
	 * and to previewLabel each time the chooser's selection changes, not when OK is pressed. The
	 * OK and Cancel listeners only hide the chooser.
	 */
	protected void showColorChooser(boolean fgOrBg)
	{
		final JColorChooser tcc = new JColorChooser();
		// This is a final copy so the anonymous listener below can read it.
		final boolean fOB = fgOrBg;
		
		tcc.setBackground(bg);
		
		tcc.setFont(df);
		
		if (fgOrBg)
			tcc.setColor(lblFG.getBackground());
		else
			tcc.setColor(lblBG.getBackground());
		
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
				Color newColor = tcc.getColor();
				if(fOB){
					previewLabel.setForeground(newColor);
					
					lblFG.setBackground(newColor);
					
					// Picks a readable swatch label: a red+green+blue sum under 350 (out of 765)
					// gives white text, otherwise black. For example, (200,50,50) sums to 300 and
					// gets white text, while (200,200,0) sums to 400 and gets black.
					if( newColor.getRed() + newColor.getGreen() + newColor.getBlue() < 350)
						lblFG.setForeground(Color.WHITE);
					else
						lblFG.setForeground(Color.BLACK);
					
				}
				else{
					previewLabel.setBackground(newColor);
					
					lblBG.setBackground(newColor);
					
					if( newColor.getRed() + newColor.getGreen() + newColor.getBlue() < 350)
						lblBG.setForeground(Color.WHITE);
					else
						lblBG.setForeground(Color.BLACK);
				}
			}	
		});
		tcc.setBorder(BorderFactory.createTitledBorder("Backgound"));
		// An empty JPanel as preview panel hides the chooser's built-in preview area.
		tcc.setPreviewPanel(new JPanel());
		ActionListener okListner = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
				tcc.setVisible(false);
				
			}
	
		};
		
	    ActionListener cancelListner = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
			    tcc.setVisible(false);
			}
		};
		
		// This removes the chooser panel at index 2 of the look and feel's default list. That list
		// must hold at least three panels.
		AbstractColorChooserPanel[] objs =  tcc.getChooserPanels();
		tcc.removeChooserPanel(objs[2]);
		// The dialog is modal and owned by the application's external frame, so show() blocks
		// until the user closes it.
		JDialog dialog = JColorChooser.createDialog(this.appl.getExternalFrame(), "Background", true, tcc, okListner, cancelListner);

		
		 dialog.setBackground(bg);
		 dialog.setFont(df);
		 
		 dialog.show();
	}
	

	/**
	 * Shared by the font family and size combos. It rebuilds the preview font in a plain style: a
	 * size change keeps the preview's current family, and a family change takes the size from
	 * fontSizeCombo. It then resizes the preview to its text's pixel width plus 10 and the font
	 * height plus 5. For example, text 60 pixels wide with a 15-pixel font height gives 70 by 20.
	 */
	public class ActionFontListener implements ActionListener
    {
		@Override
		public void actionPerformed(ActionEvent e)
		{
	    	Integer fontSize  = (Integer) fontSizeCombo.getSelectedItem();
			
			Font f = null;
			if (e.getSource() == fontSizeCombo)
			{
				f = new Font(previewLabel.getFont().getName(), Font.PLAIN, fontSize.intValue());
			}	
			
			else if (e.getSource() == fontNameCombo)
			{
				f = new Font( (String) fontNameCombo.getSelectedItem(), Font.PLAIN, fontSize.intValue());
			}	
			
			previewLabel.setFont(f);
			previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			Graphics g=getGraphics();
			g.setFont(f);
			Dimension dim = new Dimension(g.getFontMetrics().stringWidth(previewLabel.getText())+10,
		    g.getFontMetrics().getHeight()+5);
			previewLabel.setPreferredSize(dim);
			previewLabel.setMaximumSize(dim);
			
		}
    }

  /**
   * The save step runs in this order: check the fields the selected action uses, validate the
   * quantity, map the action's widgets to HotKey values, validate the trigger, require a name, ask
   * before overwriting an existing name, then build and store the HotKey. A warning or a declined
   * overwrite returns false with nothing stored. An ApplicationException is caught at the end and
   * also returns false.
   */
  public boolean confirm() 
  {
    boolean result = true;
    try 
    {
      String sign = null;
      closePercentage = 0;
      String priceType = null;
      int firstTickBuyAndSell = 0;
      int secondTickBuyAndSell = 0;
      int firstReferencePrice = 0;
      int secondReferencePrice = 0;
      int deleteOption = 0;
    
      // Manual quantity is assumed unless a default or portfolio quantity box is ticked for the
      // action.
      int qtyType = HotKey.USER_QTY_TYPE; 
      int closePrcType = 0;
      int closeTick = 0;
      
      int modifyOption = 0;
      int deltaQty = 0;
      int deltaPrz = 0;
     
      
      // Only fields relevant to the chosen action are checked. The cancel action checks nothing
      // here, and close-position and stop-and-reverse skip their tick field when the price type is
      // at index 0.
      if( actionCombo.getSelectedIndex() == BUY_SIGN_INDEX ||
    		  actionCombo.getSelectedIndex() == SELL_SIGN_INDEX){
    	  prcTickField.check();
    	  trigPrcTickField.check();
    	  
	      if(!defQuantityCheck.isSelected() && !pfQuantityCheck.isSelected())
	    	  quantityField.check();
      }else if (actionCombo.getSelectedIndex() == BUY_SELL_SIGN_INDEX){
    	  
    	  if(!defQuantityCheckSellAndBuy.isSelected())
    		  quantityFieldSellAndBuy.check();
    	  
    	  prcTickFieldSellAndBuy2.check();
		  prcTickFieldSellAndBuy.check();
      }else if (actionCombo.getSelectedIndex() == CLOSE_POS_SIGN_INDEX){
    	
      
    	if(prcComboClosePos.getSelectedIndex() != 0)
    		closePosNumberField.check();
      }else if (actionCombo.getSelectedIndex() == MODIFY_SIGN_INDEX){
    	  
    	  if(qtyDeltaCheck.isSelected()) deltaQtyNumberField.check();
	      if(przDeltaCheck.isSelected()) deltaPzoNumberField.check();
      }else if (actionCombo.getSelectedIndex() == STOP_REVERSE_SIGN_INDEX){
    	  if(prcComboSR.getSelectedIndex() != 0)
    		  srNumberField.check();
      }
      
      Number qty = null;
      
      // A missing or non-positive quantity is rejected unless a quantity-mode box replaces it. The
      // field's name is passed as the message parameter. For example, a cleared buy quantity gives
      // null, which raises the exception and shows BAD_FORMAT_WARNING naming the quantity field.
      // For actions other than buy, sell and buy-and-sell, qty stays null and is stored as 0.
      if(actionCombo.getSelectedIndex() == BUY_SELL_SIGN_INDEX){
    	  qty = quantityFieldSellAndBuy.getNumber();
    	  if ( (qty == null || qty.intValue() <= 0) && !defQuantityCheckSellAndBuy.isSelected())
    	      throw new ApplicationException(666908L,
    	        new Object[] { quantityFieldSellAndBuy.getName() });
      }else if( actionCombo.getSelectedIndex() == BUY_SIGN_INDEX || 
    		  actionCombo.getSelectedIndex() == SELL_SIGN_INDEX){
    	  qty = quantityField.getNumber();
	      if ( (qty == null || qty.intValue() <= 0) && !defQuantityCheck.isSelected() && !pfQuantityCheck.isSelected() )
	          throw new ApplicationException(666908L,
	            new Object[] { quantityField.getName() });
      }
      
      // The case numbers are the action indexes: 0 buy, 1 sell, 2 buy-and-sell, 3 close position,
      // 4 modify, 5 cancel, 6 stop-and-reverse.
      switch(actionCombo.getSelectedIndex())
      {
	      case 0:
	        sign = HotKey.BUY_SIGN;
	        priceType = 
	          HotKey.priceTypeArray[prcCombo.getSelectedIndex()];
	        // The inner break leaves the switch, so a ticked default box wins over the portfolio
	        // box.
	        if(defQuantityCheck.isSelected()) {qtyType = HotKey.DEF_QTY_TYPE; break;}
			if(pfQuantityCheck.isSelected()) qtyType = HotKey.PF_QTY_TYPE;
		  break;
	      case 1:
	        sign = HotKey.SELL_SIGN;
	        priceType = 
	          HotKey.priceTypeArray[prcCombo.getSelectedIndex()];
	        if(defQuantityCheck.isSelected()) {qtyType = HotKey.DEF_QTY_TYPE; break;}
			if(pfQuantityCheck.isSelected()) qtyType = HotKey.PF_QTY_TYPE;
	        break;
	      case 2:
	        sign = HotKey.BUY_SELL_ACTION;
	      	// Both buy-and-sell tick fields were checked above and do not allow empty values.
	      	// Their integer parts become the two tick offsets.
	      	firstTickBuyAndSell = prcTickFieldSellAndBuy.getNumber().intValue();
	      	secondTickBuyAndSell = prcTickFieldSellAndBuy2.getNumber().intValue();
	        firstReferencePrice = lastOrBestCombo1.getSelectedIndex();
	        secondReferencePrice = lastOrBestCombo2.getSelectedIndex();
	        if(defQuantityCheckSellAndBuy.isSelected()) qtyType = HotKey.DEF_QTY_TYPE;
	        break;
	      case 3:
		    sign = HotKey.CLOSE_ACTION;
		    // The percentage comes from the parallel array; for example, index 2 gives 75.
		    closePercentage = percentageValues [percentageCombo.getSelectedIndex()];
		    priceType = HotKey.priceTypeArray[prcComboClosePos.getSelectedIndex()];
	        // The close price type is stored twice: as the string for that index and as the raw
	        // index. The tick stays 0 when index 0 is chosen.
	        closePrcType = prcComboClosePos.getSelectedIndex();
	        if(prcComboClosePos.getSelectedIndex() != 0)
	        	closeTick = closePosNumberField.getNumber().intValue();
		    break;
	      case 4:
	    	sign = HotKey.MODIFY_ACTION;
	    	modifyOption = lastOrBestCombo3.getSelectedIndex();
	    	
	    	if(qtyDeltaCheck.isSelected())
	    		deltaQty = deltaQtyNumberField.getNumber().intValue();
	    	
	    	if(przDeltaCheck.isSelected())
	    		deltaPrz = deltaPzoNumberField.getNumber().intValue();
	    	
	    	// A modify hot key must change something. If the ticked deltas are all zero, or no box
	    	// is ticked, a warning is shown and nothing is saved. For example, a ticked quantity
	    	// delta of 0 with the price box unticked returns false.
	    	if(deltaQty == 0 && deltaPrz == 0)
	    	{
			      String text = appl.getResourceString("NO_MODIFIERS_WARNING");
			      appl.showOptionDialog(null,
			        text,
			        appl.getResourceString("WARNING_LABEL"));
			      return false;
	    	}
			break;
	      case 5:
	    	sign = HotKey.DELETE_ACTION;
	        deleteOption = cancelOrderCombo.getSelectedIndex();
			break;
	      case 6:
		    sign = HotKey.STOPREV_ACTION;
	        priceType = 
	          HotKey.priceTypeArray[prcComboSR.getSelectedIndex()];
	        closePrcType = prcComboSR.getSelectedIndex();
	        if(prcComboSR.getSelectedIndex() != 0)
	        	closeTick = srNumberField.getNumber().intValue();
		    break;
	      default:
	        break;
      }
      
      
      // The price tick and trigger settings are read for every action from the buy/sell panel's
      // widgets. For the other actions they hold whatever those widgets currently show.
      Number prcTick = prcTickField.getNumber();
      
      String trigSign = 
      HotKey.trigSignArray[trigSignCombo.getSelectedIndex()];
     
      String trigPriceType = 
      HotKey.trigPriceTypeArray[trigPrcCombo.getSelectedIndex()];
      
      Number trigPrcTick = trigPrcTickField.getNumber();

      
      // MAX and MIN trigger types need a trigger tick greater than zero. For example, MAX with a
      // tick of 0 is rejected, naming the trigger field.
      if ( (trigPrcTick == null || trigPrcTick.intValue() <= 0) && 
    		 ( trigPriceType.equals(HotKey.MAX_TRIG_PRC_TYPE) || trigPriceType.equals(HotKey.MIN_TRIG_PRC_TYPE)) ){
        throw new ApplicationException(666903L,
          new Object[] {trigPrcTickField.getName() });

      }
      
      String name = nameField.getText();
      // A blank or whitespace-only name shows HOTKEY_NAME_WARNING and stops the save.
      if (name == null || name.trim().length() == 0)
      {
        appl.showMessageDialog(appl.getResourceString("HOTKEY_NAME_WARNING"));
        return false;
      }
      
      
      
      // For an existing name the user is asked to confirm. Declining returns false, and accepting
      // goes on to add the new HotKey under that name.
      if (appl.getHotKeysInfos().contains(name))
      {
        boolean boo = appl.showOptionDialog(configuration,
          appl.getResourceStringParameter("CHART4_WARNING", "Hot Key"),
          appl.getResourceString("WARNING_LABEL"));
          if (boo == false) return boo;
      }

      
      // Null ticks and quantities become 0. The colours come from the two swatches and the font
      // from previewLabel, so the saved look is what the preview shows.
      HotKey hotKey = new HotKey(sign, priceType, trigSign, trigPriceType,
          prcTick==null ? 0 : prcTick.intValue(), 
          trigPrcTick==null? 0 : trigPrcTick.intValue(), 
          qty==null ? 0 : qty.intValue(),
          qtyType,
          name, lblFG.getBackground(),
          lblBG.getBackground(), previewLabel.getFont().getName(),
          previewLabel.getFont().getSize(),  closePercentage, closePrcType, closeTick,
          firstTickBuyAndSell,secondTickBuyAndSell,firstReferencePrice,secondReferencePrice, 
          deleteOption,modifyOption,deltaQty,deltaPrz);
          
	  appl.getHotKeysInfos().addHotKey(hotKey,true);
	  result=true;
	  
    }
    catch (ApplicationException e)
    {
      // Only the listed error codes produce a BAD_FORMAT_WARNING dialog, using the first error
      // parameter, which is the field name passed at the throw sites above. Any other
      // ApplicationException returns false with no message.
      String text = null;
      if (e.getErrorCode() == 666908L || e.getErrorCode() == 666907L
	|| e.getErrorCode() == 666903L || e.getErrorCode() == 666906L 
	|| e.getErrorCode() == 666905L || e.getErrorCode() == 666904L)
      {
        text = appl.getResourceStringParameter
          ("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
        appl.showMessageDialog(text);                   
      }
      result = false;
    }
    return result;
  }
  /**
   * Delegates to the owning window. Both Save (after a successful confirm) and Cancel call it.
   */
  public void close() {
    configuration.close();
  }


  /**
   * Supplies the quantity fields with shortcut characters and flags through NumberTransformerI.
   * Price, bid, ask, tick and the tick decoder are all returned as null. Only the three characters
   * and four flags carry data, and the characters can be changed through the setters.
   */
  public class NumberTransformer implements NumberTransformerI
  {
    private char charPrice;
    private char charBid;
    private char charAsk;
    
    private boolean priceShortcut;
    private boolean bidShortcut;
    private boolean askShortcut;
    
    private boolean isKMShortcutOn;

    public NumberTransformer
      (char price, char bid, char ask, boolean priceShortcut, 
        boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn)
    {
      this.charPrice = price;
      this.charBid = bid;
      this.charAsk = ask;
      this.priceShortcut = priceShortcut;
      this.bidShortcut = bidShortcut;
      this.askShortcut = askShortcut;
      this.isKMShortcutOn = isKMShortcutOn;
    }
	
    @Override
	public Number getPrice() { return null; }
	@Override
	public Number getBid() { return null; }
	@Override
	public Number getAsk() { return null; }
	@Override
	public Number getTick() { return null; }
	@Override
	public DynamicTickDecoder getDynamicTickDecoder() { return null; }
	@Override
	public char getCharOfPrice() { return charPrice; }
	@Override
	public char getCharOfBid() { return charBid; }
	@Override
	public char getCharOfAsk() { return charAsk; }
    
    @Override
	public void setCharOfPrice(char value) { this.charPrice = value; }
  	@Override
	public void setCharOfBid(char value) { this.charBid = value; }
  	@Override
	public void setCharOfAsk(char value) { this.charAsk = value; }
    
	@Override
	public boolean isAskShortcutOn() { return askShortcut; }
	@Override
	public boolean isBidShortcutOn() { return bidShortcut; }
	@Override
	public boolean isPriceShortcutOn() { return priceShortcut; }
  	@Override
	public boolean isKMShortcutOn() { return isKMShortcutOn; }
  }
  
  /**
   * Renders each action combo item with a rounded label UI. One JLabel instance is reused for
   * every cell. A selected item is drawn white on dark blue (0,0,100), and the others black on
   * white.
   */
  class MyCellRenderer extends JLabel implements ListCellRenderer {
	  public MyCellRenderer() {
	      RoundLabelUI roundLableUI = new RoundLabelUI();
	    setOpaque(true);
	    setUI(roundLableUI);
	  }
	  
	  @Override
	public Component getListCellRendererComponent
	(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	  {
	    setText(value.toString());
	    setBackground(isSelected ? new Color(0,0,100): Color.white);
	    setForeground(isSelected ? Color.white : Color.black);
	    return this;
	  }
	}

}

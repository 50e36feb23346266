package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.KidUtility;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ShiftedRelativeBottomBorder;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.TabLabel;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.plaf.ScrollBarUI;

/**
 * Refreshes the colours and borders of the panel's components when the layout is reloaded, and
 * provides accessors for the kid utility and the stock trading bean.
 */
public class ConditionalOrdersPanel extends ExtractPanel  {

	/**
	 * These cached theme colours are only refreshed when reloadLayout runs.
	 */
	protected Color bgColor,bgColor1,bgColor2, fgColor;

	@Override
	public void reloadLayout() {
		// The parent reloads first. application and every component field used below must already
		// be set, or this method throws a NullPointerException.
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		bgColor2 = application.getBackground2Color();
		fgColor = application.getForegroundColor();


		//sp
		sp.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getHorizontalScrollBar(), bgColor));
		sp.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getVerticalScrollBar(), bgColor));

		//label colours
		orderLabel.setForeground(fgColor);
		slOrderLabel.setForeground(fgColor);
		tpOrderLabel.setForeground(fgColor);
		lblIf1.setForeground(fgColor);
		lblIf2.setForeground(fgColor);
		lblIf3.setForeground(fgColor);
		orderTypeLbl.setForeground(fgColor);
		lblName.setForeground(fgColor);
		panelButtons.setBorder(BorderFactory.createLineBorder(fgColor,1));

		//panels
		rightPanel.setBackground(bgColor);
		panelButtons.setBackground(bgColor);
		buttonPanel.setBackground(bgColor);
		saerchCondPanel.setBackground(bgColor);
		conditionalPanel.setBackground(bgColor);
		mainPanel.setBackground(bgColor2);
		childPanel.setBackground(bgColor2);
		slChildPanel.setBackground(bgColor2);
		tpChildPanel.setBackground(bgColor2);
		panel3Tp.setBackground(bgColor2);
		upperPanel.setBackground(bgColor1);
		panel4.setBackground(bgColor1);
		t1.setBackground(bgColor1);
		t2.setBackground(bgColor1);
		toolbar.setBackground(bgColor2);
		selectedTab.setBackground(bgColor2);
		orderPanelTp.setBackground(bgColor1);
		line1.setBackground(bgColor2);
		line0.setBackground(bgColor2);
		conditionalPanelTp.setBackground(bgColor1);
		conditionalPanelSl.setBackground(bgColor1);
		orderPanelSl.setBackground(bgColor1);
		orderAddBtn.setBackground(bgColor);
		slAddBtn.setBackground(bgColor1);
		tpAddBtn.setBackground(bgColor1);
		cancelBtn.setBackground(bgColor);
		lenteBtn.setBackground(bgColor);
		lenteBtn0.setBackground(bgColor1);
		lenteBtn1.setBackground(bgColor1);

		//GoButton
    	goBtn.setBackground(Color.decode("0x900e13"));
    	goBtn.setForeground(Color.white);
		// A new UI instance is built on each reload so the outer border picks up the current
		// bgColor.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(goBtn);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		goBtn.setUI(ui);

		//Textfield
		nameField.setOutBorderColor(bgColor);
		symbolField.setOutBorderColor(bgColor);
		conditionItem.setOutBorderColor(bgColor1);
		slConditionItem.setOutBorderColor(bgColor1);
		tpConditionItem.setOutBorderColor(bgColor1);

		//roundcomboboxes
		timeCombo.setOutlineBackground(bgColor);
		tahCombo.setOutlineBackground(bgColor);
		accountsCombo.setOutlineBackground(bgColor);
		conditionalCombo.setOutlineBackground(bgColor);
		signCombo .setOutlineBackground(bgColor);
		quantityCombo.setOutlineBackground(bgColor);
		slQuantityCombo.setOutlineBackground(bgColor);
		priceCombo.setOutlineBackground(bgColor);
		slConditionalCombo.setOutlineBackground(bgColor);

		//orderPanel
		orderEntryPanel.setBackground(bgColor1);
		// The bottom edge is 9 pixels in total: an outer 7 pixel band in bgColor2 and an inner 2
		// pixel light grey line.
		orderEntryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,7,0,bgColor2),BorderFactory.createMatteBorder(0,0,2,0,new Color(200,200,200))));
		orderMiddlePanel.setBackground(bgColor);
		panel3Order.setBackground(bgColor);

		quantityCombo.setOutlineBackground(bgColor);
		priceCombo.setOutlineBackground(bgColor);

		//ordrPanelTp
		conditionItem.setOutBorderColor(bgColor);
		slConditionalCombo.setOutlineBackground(bgColor1);
		tpConditionalCombo.setOutlineBackground(bgColor1);
		tpQuantityCombo.setOutlineBackground(bgColor1);
		tpPriceCombo.setOutlineBackground(bgColor1);
		tpConditionItem.setOutBorderColor(bgColor1);
		slQuantityCombo.setOutlineBackground(bgColor1);
		slPriceCombo.setOutlineBackground(bgColor1);


		//Spin number fields
		slSnfPrice.setRightOutborderColor(bgColor);
		slSnfPrice.setLeftOutborderColor(bgColor);
		snfConditionPrc.setRightOutborderColor(bgColor);
		snfConditionPrc.setLeftOutborderColor(bgColor);
		snfQuantity.setRightOutborderColor(bgColor);
		snfQuantity.setLeftOutborderColor(bgColor);
		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);
		slSnfConditionPrc.setRightOutborderColor(bgColor);
		slSnfConditionPrc.setLeftOutborderColor(bgColor);
		slSnfQuantity.setRightOutborderColor(bgColor);
		slSnfQuantity.setLeftOutborderColor(bgColor);
		quantityField.setOutBorderColor(bgColor);
		slQuantityField.setOutBorderColor(bgColor1);
		timeField.setOutBorderColor(bgColor);

		tpSnfQuantity.setRightOutborderColor(bgColor1);
		tpSnfQuantity.setLeftOutborderColor(bgColor1);
		tpSnfPrice.setRightOutborderColor(bgColor1);
		tpSnfPrice.setLeftOutborderColor(bgColor1);
		// This overrides the bgColor borders set just above for slSnfQuantity and slSnfPrice, so
		// the final colour is bgColor1.
		slSnfQuantity.setRightOutborderColor(bgColor1);
		slSnfQuantity.setLeftOutborderColor(bgColor1);
		slSnfPrice.setRightOutborderColor(bgColor1);
		slSnfPrice.setLeftOutborderColor(bgColor1);

		tpSnfConditionPrc.setLeftOutborderColor(bgColor1);
		tpSnfConditionPrc.setRightOutborderColor(bgColor1);
		// This overrides the bgColor borders set earlier for slSnfConditionPrc, so the final
		// colour is bgColor1.
		slSnfConditionPrc.setLeftOutborderColor(bgColor1);
		slSnfConditionPrc.setRightOutborderColor(bgColor1);

		//tabs
		buttonS.setBackground(bgColor);
		panel.setBackground(bgColor);
		// This replaces the bgColor1 given to t1 and t2 above, so unselected tabs end up in
		// bgColor2.
		t2.setBackground(bgColor2);
		t2.setForeground(fgColor);
		t2.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,bgColor2));
		t1.setBackground(bgColor2);
		t1.setForeground(fgColor);
		t1.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,bgColor2));
		if(selectedTab!=null) {
			// The selected tab ends up in bgColor1, overriding the bgColor2 set above, so it
			// blends into the panels below it.
			selectedTab.setBackground(bgColor1);
			selectedTab.setForeground(fgColor);
			selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,new Color(200,200,200)));
			// The toolbar border is tied to the selected tab and rebuilt on every reload so it
			// uses the current bgColor1. Keeping the old border would leave the previous theme
			// colour in it.
			relativeBorder = new ShiftedRelativeBottomBorder(0,1,0,new Color(200,200,200),selectedTab,4,0,bgColor1);
			toolbar.setBorder(relativeBorder);
		}
		conditionPrcField.setOutBorderColor(bgColor);
		priceField.setOutBorderColor(bgColor);
		slConditionPrcField.setOutBorderColor(bgColor1);
		slPriceField.setOutBorderColor(bgColor1);
		tpConditionPrcField.setOutBorderColor(bgColor1);
		tpPriceField.setOutBorderColor(bgColor1);


		// Borders and UIs changed above can alter component insets, so the layout is marked
		// invalid and then recomputed.
		invalidate();
		validate();
	}

	protected JScrollPane sp;


	//MAIN Panel
	protected JPanel panelButtons;
	protected JPanel rightPanel;
	protected JPanel saerchCondPanel;
	protected JPanel panel,conditionalPanel;
	protected JPanel panel4,orderPanelTp,conditionalPanelTp,conditionalPanelSl,orderPanelSl;
	protected JButton buttonS;
		//panel Top Tab
	protected TabLabel t1,t2;
	protected JLabel   lblIf1,lblIf2,lblIf3,orderTypeLbl;

	protected Application application;
	//Order Entry
	protected JPanel orderEntryPanel,mainPanel,slChildPanel,tpChildPanel,childPanel,upperPanel,buttonPanel;
	protected JPanel panel3Tp,orderMiddlePanel,panel3Order;
	protected StockTrading stockTrading;
	protected RoundTextField symbolField;
	protected JLabel lblName;
	protected RoundTextField nameField;

	protected RoundComboBox timeCombo,tahCombo,accountsCombo,conditionalCombo,signCombo,quantityCombo,priceCombo,slConditionalCombo;
	protected RoundDateField timeField;
	protected RoundNumberField conditionPrcField,priceField,slConditionPrcField,slPriceField,tpConditionPrcField,tpPriceField;
	protected SpinNumberField snfConditionPrc,snfQuantity,snfPrice,slSnfQuantity,slSnfPrice,slSnfConditionPrc,tpSnfConditionPrc,tpSnfQuantity,tpSnfPrice;
	protected RoundTextField conditionItem;
	protected RoundNumberFieldSpecialized quantityField,slQuantityField;
	//second panel
	protected RoundComboBox slQuantityCombo,slPriceCombo,tpConditionalCombo,tpQuantityCombo,tpPriceCombo;
	protected RoundTextField slConditionItem,tpConditionItem;

	protected JButton	orderAddBtn,slAddBtn,tpAddBtn,goBtn,cancelBtn,lenteBtn,lenteBtn0,lenteBtn1;

	protected JLabel line0,line1,orderLabel,slOrderLabel,tpOrderLabel;


    protected JToolBar toolbar;
    protected TabLabel selectedTab;
    protected ShiftedRelativeBottomBorder relativeBorder;

	public KidUtility getKidUtility() {
		return kidUtility;
	}

	public void setKidUtility(KidUtility kidUtility) {
		this.kidUtility = kidUtility;
	}

	/**
	 * This stays null until setKidUtility is called.
	 */
	private KidUtility kidUtility=null;

	public StockTrading getStockTrading() {
		return stockTrading;
	}

	public void setStockTrading(StockTrading stockTrading) {
		this.stockTrading = stockTrading;
	}
}

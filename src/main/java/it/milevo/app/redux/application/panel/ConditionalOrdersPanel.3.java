package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ShiftedRelativeBottomBorder;
import it.milevo.app.redux.awt.TabLabel;
import it.milevo.app.redux.data.DataI;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Panel for composing an order with its stop loss and take profit legs. Each leg has a one-line
 * summary label, and the split pane divider is widened so the summary fits.
 */
public class ConditionalOrdersPanel extends ExtractPanel {
	//define general properties
	/**
	 * Specify the types of orders as a String: take profit and stop loss
	*/
	protected String TAKE_PROFIT_NAME="TAKE PROFIT";
	protected String STOP_LOSS_NAME="STOP LOSS";

	protected Color bgColor,bgColor1,bgColor2,fgColor;
	protected Font df,bold;
	//store the button defining the order type
	protected TabLabel t1,t2;
	//store general purpouse application reference
	protected Application application;
	//get the splitPane hosting this
	protected JSplitPane splitPane;
	//the anag data of the financial item for which the order is for
	protected DataI anag;
	//store the stockTrading structure defining items cqparacteristic and market position
	protected StockTrading stockTrading;
	//store the actual stop loss and take profit conditions
	protected Vector actualTPConditions,actualSLConditions;
	//store the parameter of a specific stock trading for conditions
	protected Vector condOrderParam;
	//define the conditions for the main order to trigger
	protected RoundComboBox conditionalCombo;
	protected RoundNumberField conditionPrcField;
	//this field contain the price of the item which the conditional order is for
	protected RoundTextField conditionItem;
	//***define main order properties
	//defines if the order is a buy or a sell
	protected RoundComboBox signCombo;
	//defines the quantity to sell to
	protected RoundNumberFieldSpecialized quantityField;
	protected RoundComboBox quantityCombo;
	//set the price for the main order
	protected RoundNumberField priceField;
	protected RoundComboBox priceCombo;

	//***define stop loss properties
	//define the conditions for the stop loss order to trigger
	protected RoundComboBox slConditionalCombo;
	protected RoundNumberField slConditionPrcField;
	//this field contain the price of the item which the conditional order is for
	protected RoundTextField slConditionItem;
	//defines the quantity to sell or buy to
	protected RoundNumberFieldSpecialized slQuantityField;
	protected RoundComboBox slQuantityCombo;
	//set the loss price for the stop loss
	protected RoundNumberField slPriceField;
	protected RoundComboBox slPriceCombo;
	//***define take profit properties
	//define the conditions for the take profit order to trigger
	protected RoundComboBox tpConditionalCombo;
	protected RoundNumberField tpConditionPrcField;
	//this field contain the price of the item which the conditional order is for
	protected RoundTextField tpConditionItem;
	//defines the quantity to sell or buy to
	protected RoundNumberFieldSpecialized tpQuantityField;
	protected RoundComboBox tpQuantityCombo;
	//set the profit price for the take profit
	protected RoundNumberField tpPriceField;
	protected RoundComboBox tpPriceCombo;
	//define the summary labels of the orders
	protected JLabel orderLabel,slOrderLabel,tpOrderLabel;
	//define where to listen to triggers
	protected MouseAdapter tabSelectionListener;
	protected JToolBar toolbar;
	protected TabLabel selectedTab;
	protected ShiftedRelativeBottomBorder relativeBorder;
	protected Hashtable tabs=new Hashtable();
	protected Color[] dark=new Color[3];


	protected JToolBar createToolbar() {
		toolbar=new JToolBar();
		toolbar.setBackground(bgColor2);
		toolbar.setAlignmentY(toolbar.BOTTOM_ALIGNMENT);
		t1=createTabButton("STOP LOSS",application.getImage("stoploss16"));
		// The selected tab has a grey border open at the bottom. The unselected tab's border uses
		// the toolbar background, so it is not seen.
		t1.setBorder( BorderFactory.createMatteBorder(1,1,0,1,new Color(200,200,200)));
		toolbar.add(t1);
		t1.addMouseListener(tabSelectionListener);
		t1.setName(STOP_LOSS_NAME);
		// The stop loss tab starts selected, and selectedTab must match it for the listener.
		t1.setSelected(true);
		t1.setBackground(bgColor1);
		t1.setForeground(fgColor);
		selectedTab=t1;
		// The bottom border is tied to t1, the tab selected at start.
		relativeBorder=new ShiftedRelativeBottomBorder(0,1,0,new Color(200,200,200),t1,4,0,bgColor1);
		toolbar.setBorder(relativeBorder );
		t2=createTabButton(TAKE_PROFIT_NAME,application.getImage("takeprofit"));
		toolbar.add(t2);
		t2.addMouseListener(tabSelectionListener);
		t2.setName(TAKE_PROFIT_NAME);
		t2.setBackground(bgColor2);
		t2.setForeground(fgColor);
		t2.setBorder( BorderFactory.createMatteBorder(1,1,0,1,bgColor2));

		// Glue pushes both tabs to the left edge.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.setFloatable(false);
		return toolbar;

	}
	/**
	* Create the tab button, sets the defaults and colors.
	* @param tabname the tab name opf the bar
	* @param icon the icon to be set as icon in the tab
	*/
	protected TabLabel createTabButton(String tabname,Icon icon) {
		String name2=null;
		name2=tabname;
		// Two spaces each side pad the text inside the tab.
		TabLabel b=new TabLabel("  "+name2+"  ",true,dark,bgColor,icon);
		b.setFont(bold);
		b.setOpaque(true);
		// Tabs are keyed by the name passed in; a repeated name replaces the earlier tab in the
		// table.
		tabs.put(tabname,b);
		return b;
	}
/**
	* A strip label containing data of the order.
*/
	protected JLabel createOrderLabel() {
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=conditionalCombo.getSelectedIndex();
			// Index 0 of conditionalCombo means no condition, so no IF clause is written. Hence
			// condOrderParam is read at idx-1.
			if(idx>0) {
				sb.append("IF ");
				if(condOrderParam!=null) {
					String param=(String)condOrderParam.get(idx-1);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}
				sb.append(" [");
				sb.append(conditionItem.getText());
				sb.append("] ");
				sb.append(conditionPrcField.getText());
				sb.append(" THEN ");
			}
			idx=signCombo.getSelectedIndex();
			sb.append((signCombo.getSelectedIndex()==0)?"BUY ":"SELL ");
			sb.append(quantityField.getText());
			sb.append( " ");
			sb.append(quantityCombo.getSelectedItem());
			sb.append ( " [");
			// Field 1 of the anag data is shown as the item's symbol; without anag a placeholder
			// is written.
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(priceField.getText());
			sb.append( " ");
			idx=priceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				// The price combo's index selects an entry of getPriceParameters, which becomes a
				// "SEM_LAB_" resource key.
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		// The first call builds the label with the default font. Later calls reuse it, updating
		// text and divider. Without stockTrading the text is empty.
		if(orderLabel==null) {
			orderLabel=new JLabel((sb==null)?"":sb.toString());
			orderLabel.setFont(df);
			orderLabel.setForeground(fgColor);
		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				byte[] array=text.getBytes();
				Graphics g=application.getExternalFrame().getGraphics();
				g.setFont(orderLabel.getFont());

				int w=g.getFontMetrics().bytesWidth(array,0,array.length);

				int w2=splitPane.getDividerLocation();
				// Only widens, and only after layout (w2 > 0). The width plus 41 px is checked and
				// the divider is set to width plus 45 px. For a 300 px text and divider at 320:
				// 341 >= 320, so it moves to 345.
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}

			orderLabel.setText((sb==null)?"":sb.toString());
		}
		return orderLabel;
	}

	/**
	 * Create a trading order summary strip label for a stop loss order.
	 */
	protected JLabel createSLLabel() {
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=slConditionalCombo.getSelectedIndex();
			// Unlike the main order, any selection adds an IF clause, and actualSLConditions is
			// indexed without offset.
			if(idx>=0) {
				sb.append("IF ");
				if(actualSLConditions!=null) {
					String param=(String)actualSLConditions.get(idx);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}
				sb.append(" [");
				sb.append(slConditionItem.getText());
				sb.append("] ");
				sb.append(slConditionPrcField.getText());
				sb.append(" THEN ");
			}
			// The stop loss closes the main position, so its side is the reverse of the main
			// order: main index 1 (SELL) gives BUY, anything else gives SELL.
			sb.append((signCombo.getSelectedIndex()==1)?"BUY ":"SELL ");
			sb.append(slQuantityField.getText());
			sb.append( " ");
			sb.append(slQuantityCombo.getSelectedItem());
			sb.append ( " [");
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(slPriceField.getText());
			sb.append( " ");
			idx=slPriceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		if(slOrderLabel==null) {
			slOrderLabel=new JLabel((sb==null)?"":sb.toString());
			slOrderLabel.setFont(df);
			slOrderLabel.setForeground(fgColor);

		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				byte[] array=text.getBytes();
				Graphics g=application.getExternalFrame().getGraphics();
				// Measures with orderLabel's font, so createOrderLabel must have built orderLabel
				// before this label is refreshed.
				g.setFont(orderLabel.getFont());
				int w=g.getFontMetrics().bytesWidth(array,0,array.length);
				int w2=splitPane.getDividerLocation();
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}
			slOrderLabel.setText((sb==null)?"":sb.toString());
		}
		return slOrderLabel;
	}

	/**
	 * Create a summary label for a take profit order.
	 */

	protected JLabel createTPLabel() {
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=tpConditionalCombo.getSelectedIndex();
			// Any selection adds an IF clause; actualTPConditions is indexed without offset.
			if(idx>=0) {
				sb.append("IF ");
				if(actualTPConditions!=null) {
					String param=(String)actualTPConditions.get(idx);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}

				sb.append(" [");
				sb.append(tpConditionItem.getText());
				sb.append("] ");
				sb.append(tpConditionPrcField.getText());
				sb.append(" THEN ");
			}
			// Reversed side as for the stop loss: the take profit closes the main position.
			sb.append((signCombo.getSelectedIndex()==1)?"BUY ":"SELL ");
			sb.append(tpQuantityField.getText());
			sb.append( " ");
			sb.append(tpQuantityCombo.getSelectedItem());
			sb.append ( " [");
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(tpPriceField.getText());
			sb.append( " ");
			idx=tpPriceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		if(tpOrderLabel==null) {
			tpOrderLabel=new JLabel((sb==null)?"":sb.toString());
			tpOrderLabel.setFont(df);
			tpOrderLabel.setForeground(fgColor);

		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				byte[] array=text.getBytes();

				Graphics g=application.getExternalFrame().getGraphics();
				g.setFont(orderLabel.getFont());

				int w=g.getFontMetrics().bytesWidth(array,0,array.length);

				int w2=splitPane.getDividerLocation();
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}
			tpOrderLabel.setText((sb==null)?"":sb.toString());
		}
		return tpOrderLabel;
	}

}

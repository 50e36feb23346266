package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DynamicTickDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConditionalOrdersPanel extends ExtractPanel {

	protected int STOP_LOSS_TYPE = 2;
	protected String STOP_LOSS_NAME = "STOP LOSS";
	protected String STOP_LOSS_PREFIX = "Stop loss";

	protected String MODIFY_ACTION_NAME = "modify";

	protected Color bgColor, bgColor1, bgColor2;
	protected Color compFgColor, fgColor;

	protected Font df = null;

	// riferimento alla classe principale
	protected Application application;
	protected DynamicTree dynamicTree;
	protected JPanel slChildPanel;

	protected DataI anag;
	protected Number lastPrice;

	protected StockTrading stockTrading;

	protected OrderTreeNode modifyOrderNode;

	protected RoundNumberFieldSpecialized quantityField;
	protected DynamicTickDecoder priceTickDecoder;

	// pannello ordine STOP LOSS
	protected RoundComboBox slConditionalCombo;
	protected RoundNumberField slConditionPrcField;
	protected SpinNumberField slSnfConditionPrc;
	protected RoundTextField slConditionItem;

	protected RoundNumberFieldSpecialized slQuantityField;
	protected SpinNumberField slSnfQuantity;
	protected RoundComboBox slQuantityCombo;

	protected RoundNumberField slPriceField;
	protected SpinNumberField slSnfPrice;
	protected RoundComboBox slPriceCombo;

	protected JLabel slSign;
	protected JButton slAddBtn;

	protected JButton cancelBtn;

	// righe orizzontali
	protected JLabel line0;

	protected DecimalFormat decimalFormat;

	protected FocusListener focusListener;
	protected ActionListener comboListener;
	protected MouseListener mouseListener;
	protected TreeCellRendererDelegator rendererDelegator;

	protected JPanel orderPanelSl;
	protected JPanel conditionalPanelSl;
	protected JLabel lblIf2;
	protected JButton lenteBtn0;

	/**
	 * Builds the stop loss panel. A null modifyNode means a new order prefilled from anag and
	 * lastPrice; otherwise the fields are prefilled from the node being modified.
	 */
	protected JPanel createSLOrderChildPanel(OrderTreeNode modifyNode) {

		// Kept in a field because the add-button listener, created only on the first call, reads
		// the node from here when clicked.
		modifyOrderNode = modifyNode;

		fillSLConditionalCombo();
		if (modifyNode != null && modifyNode.getTrigerParam() != null)
			slConditionalCombo.setSelectedItem(modifyNode.getTrigerParam());

		// combo condizionata
		slConditionPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor1, false);
		slConditionPrcField.setAllowEmpty(true);
		slConditionPrcField.setInvalidColor(Color.lightGray);
		slConditionPrcField.setMinimumNumber(new Integer(0));
		slConditionPrcField.setForeground(compFgColor);
		slConditionPrcField.setFont(df);
		slConditionPrcField.setName(STOP_LOSS_PREFIX);
		slConditionPrcField.addFocusListener(focusListener);
		slConditionPrcField.setPreferredSize(new Dimension(slConditionPrcField.getPreferredSize().width, 17));

		// lastPrice prefills only a new order; a modified order without a trigger price leaves the
		// field empty, which setAllowEmpty permits.
		if (modifyNode != null && modifyNode.getTrigerPrice() != null)
			slConditionPrcField.setNumber(modifyNode.getTrigerPrice());
		else if (lastPrice != null && modifyNode == null)
			slConditionPrcField.setNumber(lastPrice);

		// Spin step defaults to 1 when there is no anag; otherwise field 9 of anag is used, and
		// the same value drives the price spinner below.
		Number increment = new Integer(1);
		if (anag != null)
			increment = (Number) anag.getFieldValue(9);

		slSnfConditionPrc = new SpinNumberField(slConditionPrcField, increment, priceTickDecoder, Color.lightGray, 4, bgColor1);
		slSnfConditionPrc.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		// The search button, separator line, cancel and add buttons are built once and reused on
		// later calls; all other fields are recreated each time.
		if (lenteBtn0 == null) {
			lenteBtn0 = new JButton(application.getImage("lenteSmall"));
			lenteBtn0.setMargin(new Insets(0, 0, 0, 0));
			lenteBtn0.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn0.setBackground(bgColor1);

			// The search window is instantiated through its constructor that takes the
			// Application.
			DetachInternalWindowAction a = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[] { Application.class });
			a.setConstructorParameters(new Object[] { application });
			lenteBtn0.addActionListener(a);
		}

		slConditionItem = new RoundTextField(6, bgColor1);
		slConditionItem.setForeground(compFgColor);
		slConditionItem.setFont(df);
		slConditionItem.setName(STOP_LOSS_PREFIX);
		slConditionItem.addFocusListener(focusListener);
		slConditionItem.setPreferredSize(new Dimension(slConditionItem.getPreferredSize().width, 17));

		if (modifyNode != null && modifyNode.getTrigerSymbol() != null)
			slConditionItem.setText(modifyNode.getTrigerSymbol());
		else if (anag != null)
			slConditionItem.setText((String) anag.getFieldValue(1));

		lblIf2 = new JLabel(application.getResourceString("CONDITION_LABEL") + ": ");
		lblIf2.setForeground(fgColor);
		lblIf2.setFont(df);

		conditionalPanelSl = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		conditionalPanelSl.setBackground(bgColor1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		conditionalPanelSl.setLayout(gbl);

		gbc.insets = new Insets(3, 0, 3, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(conditionalPanelSl, lblIf2, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(3, 0, 3, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slConditionItem, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(3, 0, 3, 10);
		GraphicUtil.gblAdd(conditionalPanelSl, lenteBtn0, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slConditionalCombo, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slSnfConditionPrc, gbc, 4, 0, 1, 1);

		if (line0 == null) {
			line0 = new JLabel("");
			line0.setBackground(bgColor);
			ImageIcon image = this.application.getImage("horizontalLine");
			line0.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
		}

		// quantita'
		slQuantityField = new RoundNumberFieldSpecialized(this.application.getDecimal2digitFormat(), 6, null, "1234567890,.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor1, false);
		slQuantityField.setName(STOP_LOSS_PREFIX + application.getResourceString("LONG_QTA_LABEL"));
		// With the minimum not allowed and empty not allowed, the quantity must be greater than 0.
		slQuantityField.setMinimumNumber(new Double(0));
		slQuantityField.setAllowMinimumNumber(false);
		slQuantityField.setAllowEmpty(false);
		slQuantityField.setForeground(compFgColor);
		slQuantityField.setFont(df);
		slQuantityField.setPreferredSize(new Dimension(slQuantityField.getPreferredSize().width, 17));
		slQuantityField.addFocusListener(focusListener);

		// Reset because the variable still holds the price step; when the quantity is copied from
		// quantityField, the step stays 1.
		increment = new Integer(1);
		if (quantityField != null) {
			slQuantityField.setText(quantityField.getText());

		} else if (anag != null) {
			slQuantityField.setNumber(this.application.getUserSetup().getDefultQuantityFromAnag(anag));
			increment = this.application.getUserSetup().getAddedQuantityFromAnag(anag);
		}

		slSnfQuantity = new SpinNumberField(slQuantityField, increment, Color.lightGray, 4, bgColor1);
		slSnfQuantity.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		// combo parametri quantita'
		slQuantityCombo = new RoundComboBox(new String[] { "" }, bgColor1);
		slQuantityCombo.setFont(df);
		slQuantityCombo.setForeground(compFgColor);
		slQuantityCombo.setName(STOP_LOSS_PREFIX);

		if (stockTrading != null) {
			String[] items = stockTrading.getNoVisQuantityParameters();
			for (int i = 0; items != null && i < items.length; i++) {
				String desc = this.application.getResourceString(items[i]);
				slQuantityCombo.addItem(desc != null ? desc : items[i]);
			}
		} else {
			slQuantityCombo.removeAllItems();
			slQuantityCombo.addItem("none ");
		}
		// Added before the modify selection below, so restoring the quantity parameter does notify
		// comboListener.
		slQuantityCombo.addActionListener(comboListener);

		slQuantityCombo.setPreferredSize(new Dimension(slQuantityCombo.getPreferredSize().width + 3, 17));
		if (modifyNode != null && modifyNode.getQuantityParam() != null) {
			// Uses the same translation, with fallback to the raw key, as when the items were
			// added, so the stored parameter matches a combo entry.
			String desc = this.application.getResourceString(modifyNode.getQuantityParam());
			desc = desc != null ? desc : modifyNode.getQuantityParam();
			slQuantityCombo.setSelectedItem(desc);
		}

		// prezzo
		slPriceField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor1, false);
		slPriceField.setName(STOP_LOSS_PREFIX + application.getResourceString("LONG_PZO_LABEL"));
		slPriceField.setAllowEmpty(true);
		slPriceField.setForeground(compFgColor);
		slPriceField.setFont(df);
		slPriceField.addFocusListener(focusListener);
		slPriceField.setPreferredSize(new Dimension(slPriceField.getPreferredSize().width, 17));

		if (modifyNode != null && modifyNode.getPrice() != null) {
			slPriceField.setNumber(modifyNode.getPrice());
		} else if (lastPrice != null && modifyNode == null)
			slPriceField.setNumber(lastPrice);
		else
			slPriceField.setText(this.application.getResourceString("LOWER_PZO_LABEL"));

		increment = new Integer(1);
		if (anag != null)
			increment = (Number) anag.getFieldValue(9);
		slSnfPrice = new SpinNumberField(slPriceField, increment, priceTickDecoder, Color.lightGray, 4, bgColor1);
		slSnfPrice.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		// combo parametri prezzi
		String[] items = stockTrading != null ? stockTrading.getPriceParameters() : null;
		slPriceCombo = new RoundComboBox(bgColor1);
		slPriceCombo.setForeground(compFgColor);
		slPriceCombo.setFont(df);
		slPriceCombo.setName(STOP_LOSS_PREFIX);

		for (int i = 0; items != null && i < items.length; i++) {

			String desc = this.application.getResourceString(items[i]);
			slPriceCombo.addItem(desc != null ? desc : items[i]);
		}
		if (modifyNode != null && modifyNode.getPriceParam() != null) {
			String desc = this.application.getResourceString(modifyNode.getPriceParam());
			desc = desc != null ? desc : modifyNode.getPriceParam();
			slPriceCombo.setSelectedItem(desc);
		} else
			slPriceCombo.setSelectedItem(this.application.getResourceString("LDP"));

		// Checked after the selection so that an empty parameter list still shows a "none " entry.
		if (slPriceCombo.getItemCount() == 0)
			slPriceCombo.addItem("none ");

		// Both listeners are attached only after the initial selection above, so restoring a
		// modified order's price parameter does not clear or overwrite the prefilled price.
		slPriceCombo.addActionListener(comboListener);
		slPriceCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = slPriceCombo.getSelectedIndex();
				// the first and third price parameters take no price value
				if (index == 0 || index == 2)
					slPriceField.setText("");
				else if (slPriceField.getText() == null || slPriceField.getText().trim().length() == 0)
					slPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			}
		});
		slPriceCombo.setPreferredSize(new Dimension(slPriceCombo.getPreferredSize().width + 3, 17));

		if (cancelBtn == null)
			createCancelButton();

		if (slAddBtn == null) {
			slAddBtn = new JButton(application.getImage("pulsFrecce"));
			slAddBtn.setMargin(new Insets(0, 0, 0, 0));
			slAddBtn.setBorder(BorderFactory.createEmptyBorder());
			slAddBtn.setForeground(fgColor);
			slAddBtn.setOpaque(false);

			slAddBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// This listener is attached only once, on the first build, so it reads
					// modifyOrderNode and the button name at click time rather than anything
					// captured from a later call.
					if (slAddBtn.getName() != null && slAddBtn.getName().equals(MODIFY_ACTION_NAME)) {

						// The tree is changed and the form reset only when the check returns a
						// node; on null the panel stays in modify mode.
						OrderTreeNode newOrder = checkModifyOrderParam(modifyOrderNode);
						if (newOrder != null) {
							dynamicTree.modifyNode(newOrder);
							clearModify();
						}
					} else {

						// Once the insert check passes, clearModify runs even if checkOrderParam
						// returns null and nothing is added.
						if (checkNodeInsert(STOP_LOSS_TYPE)) {

							OrderTreeNode newOrder = checkOrderParam(rendererDelegator.STOP_LOSS_NAME, STOP_LOSS_TYPE);

							if (newOrder != null)
								dynamicTree.addOrderNode(newOrder);

							clearModify();

						} // fine check parametri inseriti
					} // chiusa else di modifica
				} // chiudo actionPerformed
			}); // chiudo addlistener
		} // chiudo btn add

		orderPanelSl = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
		orderPanelSl.setBackground(bgColor1);
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		orderPanelSl.setLayout(gbl);

		// riga 1
		gbc.insets = new Insets(3, 0, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;

		gbc.insets = new Insets(3, 0, 3, 5);
		// Column 0 takes all extra width, so the spinners and combos keep their preferred size.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(orderPanelSl, slSign, gbc, 0, 0, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(orderPanelSl, slSnfQuantity, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slQuantityCombo, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slSnfPrice, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slPriceCombo, gbc, 4, 0, 1, 1);

		// riga 2
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 5);
		// The label spans columns 0 to 4 of the second row so the add button sits alone in column
		// 5, right of the whole first row.
		GraphicUtil.gblAdd(orderPanelSl, createSLLabel(), gbc, 0, 1, 5, 1);

		gbc.weightx = 0.0;
		gbc.insets = new Insets(3, 0, 3, 5);
		GraphicUtil.gblAdd(orderPanelSl, slAddBtn, gbc, 5, 1, 1, 1);

		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 1, 1));

		panel3.setLayout(new BorderLayout(0, 0));

		// Stacked top to bottom as the condition row, the separator line, then the order row.
		panel3.add("North", conditionalPanelSl);
		panel3.add("Center", line0);
		panel3.add("South", orderPanelSl);

		panel3.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(200, 200, 200)));

		slChildPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 4, 4, 4));
		slChildPanel.setLayout(new BorderLayout(0, 0));
		slChildPanel.setBackground(bgColor2);
		slChildPanel.add("Center", panel3);

		return slChildPanel;
	}

}

/*
 * Shows an internal dialog for moving a quantity of one instrument held on an account to another
 * market. The constructor loads the instrument's row from the stock anag manager, then
 * createMainPanel builds a grid form: symbol, a spinner-wrapped quantity field, a combo of target
 * markets and the account, with OK and Cancel buttons. OK runs giroTitoli, which checks the
 * quantity, calls the portfolio manager's giroTitoli and closes the window when it returns true.
 * onClose brings forward the window given as nextFocusWindow, if any.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GiroTitoliWindow extends InternalWindow {

	protected String instrumentId;
	protected String isincode;
	protected String accountId;
	
	/**
	 * Instrument row looked up by instrumentId; field 1 is shown as the symbol and field 4 is
	 * compared against the target markets as the instrument's own market.
	 */
	protected ArrayData anag;

	/**
	 * May be null; onClose shows it only when set.
	 */
	private JInternalFrame nextFocusWindow;

	protected JLabel symbolLabel;
	protected NumberField quantityField;
	/**
	 * Wraps quantityField, so validation and reading the number always go through quantityField.
	 */
	protected SpinNumberField snfQuantity;
	protected RoundComboBox marketCombo;

	protected JButton okButton;
	protected JButton cancelButton;
	protected DecimalFormat decimalFormat;

	private Color bgColor;
	private Color fgColor;
	private Font font;

	/**
	 * Colours, font and anag must be set before createMainPanel, which reads them; quantity must
	 * be non-null because its longValue is taken there.
	 */
	public GiroTitoliWindow(Application application, String instrumentId, String isincode, String accountId, Number quantity, JInternalFrame nextFocusWindow) { //NOSONAR
		super(application, "GiroTitoliWindow", "", "Giro Titoli", true, true, true, true);
		this.bgColor = application.getConfBackgroundColor();
		this.fgColor = application.getConfForegroundColor();
		this.font    = application.getDefaultFont();

		this.instrumentId = instrumentId;
		this.isincode = isincode;
		this.accountId = accountId;

		decimalFormat = application.getDecimal4digitFormat();

		this.nextFocusWindow = nextFocusWindow;

		anag = (ArrayData)application.getStockAnagManager().getRowAnagFromInstrumentId(this.instrumentId);

		JPanel mainPanel = createMainPanel(quantity);

		setBackground(this.bgColor);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add("Center", mainPanel);
		setTitle(this.application.getResourceString("GIRO_TIT_LABEL"));
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// This later call replaces the bgColor background set above with a fully transparent
		// colour (alpha 0), while mainPanel keeps bgColor.
		setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
		pack();
	}

	protected JPanel createMainPanel(Number quantity) {
		final String qtyStr;
		final JPanel mainPanel;
		JLabel accountLbl;
		JLabel accountLabel;
		JLabel symbolLbl;
		JLabel pmktLbl;
		JLabel quantityLbl;
		GridBagLayout gbl;
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel southPanel;

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(this.bgColor);

		// Field 4 of the anag row is used as the instrument's current market.
		String mkt = (String)anag.getFieldValue(4);
		String[] result = null;
		// If the lookup throws, the trace is printed and result stays null, which leads to the
		// error dialog below.
		try {
			result = application.getStockAnagManager().getMarketsGiroTitoliById(this.instrumentId);
		} catch (IWException e) {
			e.printStackTrace();
		}

		// the instrument's own market is left out of the target markets
		marketCombo = new RoundComboBox(this.bgColor);
		// The dialog is still built after this message, just with an empty market combo.
		if (result == null || result.length == 0){
			application.showMessageDialog(application.getResourceString("ERROR_666139"));
		} else {

			// Example: markets {"A", null, "B"} with mkt "A" leave only "B" in the combo; null
			// entries and the own market are skipped.
			for (int i = 0; result != null && i < result.length; i++) {
				if (result[i] != null && !result[i].equals(mkt)){
					marketCombo.addItem(result[i]);
				}
			}
		}

		// Accepts digits, comma and dot in an integer format; the initial text uses longValue, so
		// a quantity of 12.7 is shown as "12".
		quantityField = new RoundNumberField(application.getIntegerFormat(), 5, "0123456789,.", bgColor, false);
		quantityField.setAllowEmpty(false);
		quantityField.setText("" + quantity.longValue());
		qtyStr = application.getResourceString("LONG_QTA_LABEL");
		quantityField.setName(qtyStr);
		quantityField.setFont(font);
		quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));

		// The value derived from the instrument row by the user setup is passed to SpinNumberField
		// together with the field.
		Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);

		snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);

		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());

		okButton = GraphicUtil.createGradientTextButton(bold, application.getResourceString("OK_BTN_LABEL"),application.getBackground1Color());
		// Width grows with the configured font size, e.g. size 12 gives 85 by 18 pixels.
		okButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A false result leaves the window open so the user can correct the input.
				boolean submit = giroTitoli();
				if (submit == true){
					close();
				}
			}
		});

		cancelButton = GraphicUtil.createGradientTextButton(bold, application.getResourceString("CANCEL_BTN_LABEL"),application.getBackground1Color());
		cancelButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		Color blue = Color.decode("0x18416A");
		symbolLabel = new JLabel((String)anag.getFieldValue(1));
		symbolLabel.setForeground(blue);
		symbolLabel.setBackground(bgColor);
		symbolLabel.setFont(bold);
		symbolLabel.setBorder(BorderFactory.createLineBorder(fgColor));
		symbolLabel.setHorizontalAlignment(SwingConstants.CENTER);

		symbolLbl = new JLabel(application.getResourceString("SYMBOL_LABEL") + ":", SwingConstants.LEFT);
		symbolLbl.setForeground(fgColor);
		symbolLbl.setBackground(bgColor);
		symbolLbl.setFont(bold);

		quantityLbl = new JLabel(qtyStr + ":", SwingConstants.LEFT);
		quantityLbl.setForeground(fgColor);
		quantityLbl.setBackground(bgColor);
		quantityLbl.setFont(bold);
		pmktLbl = new JLabel(application.getResourceString("CC_marketId") + ":", SwingConstants.LEFT);
		pmktLbl.setForeground(fgColor);
		pmktLbl.setBackground(bgColor);
		pmktLbl.setFont(bold);
		accountLbl = new JLabel(application.getResourceString("CC_tradeAccountCod") + ":", SwingConstants.LEFT);
		accountLbl.setForeground(fgColor);
		accountLbl.setBackground(bgColor);
		accountLbl.setFont(bold);
		accountLabel = new JLabel(accountId);
		accountLabel.setForeground(fgColor);
		accountLabel.setBackground(bgColor);
		accountLabel.setFont(bold);

		// Two-column grid: labels in column 0 with weight 0, values in column 1 with weight 1
		// taking the extra width, rows 0 to 3, buttons in row 4.
		gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);
		mainPanel.setBackground(this.bgColor);

		gbc.insets = new Insets(5, 0, 0, 5);

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		GraphicUtil.gblAdd(mainPanel, symbolLbl, gbc, 0, 0, 1, 1);

		gbc.weightx = 1;
		GraphicUtil.gblAdd(mainPanel, symbolLabel, gbc, 1, 0, 1, 1);

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(mainPanel, quantityLbl, gbc, 0, 1, 1, 1);

		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(mainPanel, snfQuantity, gbc, 1, 1, 1, 1);

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(mainPanel, pmktLbl, gbc, 0, 2, 1, 1);

		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(mainPanel, marketCombo, gbc, 1, 2, 1, 1);

		gbc.weightx = 0;
		GraphicUtil.gblAdd(mainPanel, accountLbl, gbc, 0, 3, 1, 1);

		gbc.weightx = 1;
		GraphicUtil.gblAdd(mainPanel, accountLabel, gbc, 1, 3, 1, 1);

		southPanel = new JPanel();
		southPanel.setBackground(bgColor);
		southPanel.add(okButton);
		southPanel.add(cancelButton);

		// Spans both columns; gbc still carries weightx 1, WEST anchor and horizontal fill from
		// the rows above.
		GraphicUtil.gblAdd(mainPanel, southPanel, gbc, 0, 4, 2, 1);

		return (mainPanel);
	}

	/**
	 * If closing fails, the exception is printed and the window stays open.
	 */
	public void close() {
		try {
			setClosed(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false on a zero or invalid quantity, a missing market or a partial move; when the
	 * manager call throws, the error is handled and result stays true.
	 */
	public boolean giroTitoli() {
		boolean result = true;
		try {
			int quantity = 0;

			quantityField.check();
			// intValue truncates, so an entry of 0.5 becomes 0 and is rejected by the next check.
			quantity = quantityField.getNumber().intValue();

			if (quantity == 0) {
				throw new ApplicationException(666907L,new Object[] { quantityField.getName() });
			}

			String market = (String)marketCombo.getSelectedItem();
			Number dispQty = null;

			if (market != null){
				try {
					// On IWException dispQty stays null, so the partial-quantity check below is
					// skipped.
					dispQty = application.getPortafoglioManager().giroTitoli(instrumentId, accountId, quantity, market);
				} catch (IWException e) {
					e.printStackTrace();
					application.handleException(e);
				}
				// only part of the requested quantity was available
				if (dispQty != null && dispQty.intValue() != quantity) {
					application.showMessageDialog(application.getResourseErrorParameter("ERROR_666138", dispQty));
					return false;
				}
			}else {
				application.showMessageDialog(application.getResourseError("ERROR_666139"));
				return false;
			}
		} catch (ApplicationException e) {
			String text = null;
			result = false;
			// Codes 666907, 666908 and 666903 are shown as a bad-format warning built from the
			// first error parameter, such as the field name passed above; any other code goes to
			// handleException.
			if (e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L) {
				application.handleException(e);
				return (result);
			}

			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
			application.showMessageDialog(text);
		}
		return (result);
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	@Override
	public void reloadGraphics() {
	}

	@Override
	public String getHelpName() {
		return ("");
	}

	@Override
	public void onClose() {

		// Passing null for nextFocusWindow makes closing leave focus untouched.
		if(nextFocusWindow!=null) {
			nextFocusWindow.show();

		}
	}
}

/*
 * Builds a small internal window for changing the quantity, price and trigger price of an existing
 * order and sending the change. The constructor loads the instrument's anag row and tick, reads
 * the trigger values from the order row, then calls createMainPanel to build spin-enabled number
 * fields, an account combo and two buttons in a grid. The modify button calls modify(), which
 * checks the fields, combines the edited numbers with values copied from the order row into an
 * OrderEntryVerify and hands it to the order entry manager. The window closes only when modify()
 * returns true, and onClose re-shows the frame passed in at construction.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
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
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p/>
 * Internal window for showing Order Modify information.
 * <p/>
 *
 */

public class SmallOrderModifyIw
        extends InternalWindow {

    protected String instrumentId;
    /**
     * Stays "=" when the constructor receives a null sign.
     */
    protected String sign = "=";
    protected String[] accounts;
    protected ArrayData anag;
    /**
     * Row of the order being modified; it must be non-null because the constructor reads fields 21
     * and 22 from it before the panel is built.
     */
    protected ArrayData modifyOrder;
    /**
     * Read from anag field 9 and used as the base step of both the price and trigger price
     * spinners.
     */
    protected BigDecimal tick;
    /**
     * Frame re-shown by onClose when this window closes; may be null.
     */
    private JInternalFrame nextFocusWindow;

    protected JLabel symbolLabel;
    protected NumberField priceField;
    protected SpinNumberField snfPrice;
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected NumberField triggerPriceField;
    protected SpinNumberField snfTriggerPrice;
    protected JButton modifyButton;
    protected JButton cancelButton;
    protected JComboBox accountCombo;
    protected DecimalFormat decimalFormat;

    private Color bgColor;
    private Color fgColor;
    private Font font;

    /**
     * Instantiates a new small order modify window.
     *
     * @param application  the application
     * @param instrumentId the instrument id
     * @param sign         the sign
     * @param price        the price
     * @param quantity     the quantity
     */
    public SmallOrderModifyIw(Application application, String instrumentId, String sign, double price, long quantity,
            String accountId, String[] accounts, DataI order, JInternalFrame nextFocusWindow) {

        super(application, "SmallOrderModifyIw", "", "Order Entry", true, true,
                true, true);
        this.bgColor = application.getConfBackgroundColor();
        this.fgColor = application.getConfForegroundColor();
        this.font = application.getDefaultFont();

        this.instrumentId = instrumentId;
        this.decimalFormat = application.getDecimal4digitFormat();
        this.nextFocusWindow = nextFocusWindow;

        if (sign != null) {
            this.sign = sign;
        }

        this.accounts = accounts;
        // The cast requires the order to be an ArrayData, and it must be assigned before
        // createMainPanel, which reads fields 19 and 1 and tests it for the account combo.
        this.modifyOrder = (ArrayData) order;

        // Get anag
        anag = (ArrayData) application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
        // anag must be assigned here, before createMainPanel, which reads fields 37, 17 and 1 from
        // it.
        tick = (BigDecimal) anag.getFieldValue(9);

        // Trigger price
        Number triggerPrice = (Number) modifyOrder.getFieldValue(21);
        String triggerType = (String) modifyOrder.getFieldValue(22);

        // A null triggerPrice leaves the trigger field empty. The quantity is passed as a long and
        // written unformatted.
        JPanel mainPanel = createMainPanel(price, triggerType, triggerPrice, quantity, accountId);

        setBackground(bgColor);
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add("Center", mainPanel);
        // Set special window name
        setTitle(application.getResourceString("MODIFY_SHORT_LABEL") + ": " + modifyOrder.getFieldValue(1));
        setBorder(new RoundInternalFrameBorder(Color.white, 1));

        // Replaces the bgColor set above with fully transparent black for the frame itself; the
        // main panel keeps bgColor.
        setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        pack();
    }

    /**
     * Define a panel with order info.
     *
     * @return panel with order info
     */
    protected JPanel createMainPanel(double price, String triggerType, Number triggerPrice, long quantity,
            String accountId) {

        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(bgColor);

        priceField = new RoundNumberField(decimalFormat, 5, "0123456789,.", bgColor, false);
        String priceParam = (String) modifyOrder.getFieldValue(19);
        // For "ECO" the price field is disabled and left empty, so the passed price is not shown.
        if (priceParam != null && priceParam.equals("ECO")) {
            priceField.setEnabled(false);
        }
        else {
            priceField.setText(decimalFormat.format(price));
        }

        priceField.setAllowEmpty(false);
        priceField.setMinimumNumber(new Double(0));
        priceField.setAllowMinimumNumber(false);
        String prcStr = application.getResourceString("LONG_PZO_LABEL");
        priceField.setName(prcStr);
        priceField.setFont(font);
        priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width, 17));

        // If the stock is NOT speciale the incrementa di defaul e' il tk
        // if the stock IS speciale the sequenza di incrementi and' configurat nella pars_ref
        String priceformatCode = (String) anag.getFieldValue(37);
        // A single decoder instance is shared by the price and trigger price spinners, so both
        // step by the same tick rules for this instrument's price format code.
        DynamicTickDecoder dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());

        snfPrice = new SpinNumberField(priceField, tick, dynamicTickDecoder, Color.lightGray, 4, bgColor);

        triggerPriceField = new RoundNumberField(decimalFormat, 5, "0123456789,.", bgColor, false);
        triggerPriceField.setAllowEmpty(false);
        triggerPriceField.setMinimumNumber(new Double(0));
        triggerPriceField.setAllowMinimumNumber(false);
        if (triggerPrice != null) {
            triggerPriceField.setText(decimalFormat.format(triggerPrice.doubleValue()));
        }
        String triggerPrcStr = "Prezzo Trigger";
        triggerPriceField.setName(triggerPrcStr);
        triggerPriceField.setFont(font);
        triggerPriceField.setPreferredSize(new Dimension(triggerPriceField.getPreferredSize().width, 17));

        snfTriggerPrice = new SpinNumberField(triggerPriceField, tick, dynamicTickDecoder, Color.lightGray, 4, bgColor);

        // Uses the integer format, unlike the two price fields, which use the 4-digit decimal
        // format.
        quantityField = new RoundNumberField(application.getIntegerFormat(), 5, "0123456789,.", bgColor, false);
        quantityField.setAllowEmpty(false);
        quantityField.setMinimumNumber(new Long(0));
        quantityField.setAllowMinimumNumber(false);
        quantityField.setText(Long.toString(quantity));
        String qtyStr = application.getResourceString("LONG_QTA_LABEL");
        quantityField.setName(qtyStr);
        quantityField.setFont(font);
        quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));

        // Set spin button
        Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
        // The quantity spinner steps by a fixed amount from user setup for this instrument and
        // gets no tick decoder.
        snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);

        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        modifyButton = new JButton(application.getResourceString("MODIFY_LABEL"));
        modifyButton.setFont(bold);
        modifyButton.setOpaque(true);
        modifyButton.setMargin(new Insets(0, 0, 0, 0));
        modifyButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The UI is created, configured and only then installed on the button, so the colours set
        // on it take effect.
        RoundButtonUI modifyButtonUI = (RoundButtonUI)RoundButtonUI.createUI(modifyButton);
        modifyButtonUI.setOutBorderColor(QTConstant.TRASPARENCY);
        modifyButton.setBackground(Color.decode("0x0e6b04"));
        modifyButtonUI.setMidleColor(Color.decode("0x1fdc0b"));
        modifyButton.setUI(modifyButtonUI);


        int height = application.getFontSize().intValue();
        // Width grows with the configured font size, so a size of 12 gives 73 + 12 = 85 pixels
        // wide by 18 high. The cancel button below uses the same formula.
        modifyButton.setPreferredSize(new Dimension(73 + height, 18));


        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The window is closed only on success; after a validation or application error it
                // stays open so the user can correct the values.
                if (modify()) {
                    close();
                }
            }
        });

        cancelButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"),
                bgColor);

        height = application.getFontSize().intValue();
        cancelButton.setPreferredSize(new Dimension(73 + height, 18));

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        String[] desc = null;
        // With a list of accounts the combo shows their descriptions. Otherwise it shows a single
        // entry, the passed accountId, which may be null.
        if (accounts != null) {
            desc = application.getUserManager().getDescFromTradeIds(accounts);
        }
        else {
            desc = new String[]{
                    accountId
            };
        }

        accountCombo = new RoundComboBox(desc, bgColor);
        accountCombo.setFont(font);
        accountCombo.setMaximumSize(new Dimension(50, 17));
        accountCombo.setPreferredSize(new Dimension(50, 17));

        if (accountId != null) {
            accountCombo.setSelectedItem(accountId);
        }
        else {
            // No account given: when anag field 17 is "F" in any case and a derivative default
            // exists, that default is selected, so "f" with a set derivative default picks it.
            // Otherwise the general default account is selected.
            String service = null;
            if (anag != null) {
                service = (String) anag.getFieldValue(17);
            }
            String defaultAccount = null;
            String dfAcc = application.getUserSetup().getDefaultAccountDer();
            if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
                defaultAccount = dfAcc;
            }
            else {
                defaultAccount = application.getUserSetup().getDefaultAccount();
            }
            accountCombo.setSelectedItem(defaultAccount);
        }

        // Disable selection if order is modify
        if (modifyOrder != null) {
            // The combo is display-only when an order is present. modify() takes the account from
            // order field 24, not from the combo.
            accountCombo.setEnabled(false);
        }

        // Labels for field status
        Color blue = Color.decode("0x18416A");
        symbolLabel = new JLabel((String) anag.getFieldValue(1));
        symbolLabel.setForeground(blue);
        symbolLabel.setBackground(bgColor);
        symbolLabel.setFont(bold);
        symbolLabel.setBorder(BorderFactory.createLineBorder(fgColor));
        symbolLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Labels for field description
        JLabel symbolLbl = new JLabel(application.getResourceString("SYMBOL_LABEL") + ":", SwingConstants.LEFT);
        symbolLbl.setForeground(fgColor);
        symbolLbl.setBackground(bgColor);
        symbolLbl.setFont(bold);
        JLabel quantityLbl = new JLabel(qtyStr + ":", SwingConstants.LEFT);
        quantityLbl.setForeground(fgColor);
        quantityLbl.setBackground(bgColor);
        quantityLbl.setFont(bold);
        JLabel priceLbl = new JLabel(prcStr + ":", SwingConstants.LEFT);
        priceLbl.setForeground(fgColor);
        priceLbl.setBackground(bgColor);
        priceLbl.setFont(bold);
        JLabel triggerPriceLbl = new JLabel(triggerPrcStr + ":", SwingConstants.LEFT);
        triggerPriceLbl.setForeground(fgColor);
        triggerPriceLbl.setBackground(bgColor);
        triggerPriceLbl.setFont(bold);
        JLabel accountLabel =
                new JLabel(application.getResourceString("CC_tradeAccountCod") + ":", SwingConstants.LEFT);
        accountLabel.setForeground(fgColor);
        accountLabel.setBackground(bgColor);
        accountLabel.setFont(bold);

        // Add Components
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
        mainPanel.setBackground(bgColor);

        // Row 0
        gbc.insets = new Insets(5, 0, 0, 5);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GraphicUtil.gblAdd(mainPanel, symbolLbl, gbc, 0, 0, 1, 1);

        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(mainPanel, symbolLabel, gbc, 1, 0, 1, 1);

        // Row 1: quantity
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(mainPanel, quantityLbl, gbc, 0, 1, 1, 1);

        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(mainPanel, snfQuantity, gbc, 1, 1, 1, 1);

        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(mainPanel, priceLbl, gbc, 0, 2, 1, 1);

        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(mainPanel, snfPrice, gbc, 1, 2, 1, 1);

        // Built here but placed last, in row 5 below the account row.
        JPanel southPanel = new JPanel();
        southPanel.setBackground(bgColor);
        southPanel.add(modifyButton);
        southPanel.add(cancelButton);

        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(mainPanel, triggerPriceLbl, gbc, 0, 3, 1, 1);

        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(mainPanel, snfTriggerPrice, gbc, 1, 3, 1, 1);

        gbc.weightx = 0;
        GraphicUtil.gblAdd(mainPanel, accountLabel, gbc, 0, 4, 1, 1);

        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(mainPanel, accountCombo, gbc, 1, 4, 1, 1);

        // Add the panel
        GraphicUtil.gblAdd(mainPanel, southPanel, gbc, 0, 5, 2, 1);

        return mainPanel;
    }

    /**
     * Close order insert window.
     */
    public void close() {
        try {
            // setClosed can veto with an exception, which is only printed, so close() never
            // throws.
            setClosed(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modify the order
     */
    public boolean modify() {
        // Stays true unless an ApplicationException is caught. Other runtime exceptions are not
        // caught here and propagate to the caller.
        boolean result = true;
        try {
            // Server time and last round trip are read at the click, before any field checks, and
            // passed through to the order entry manager.
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();

            long quantity = 0;
            double price = 0;
            double triggerPrice = 0.0;

            // Fields are checked in the order quantity, price, trigger price. The first one whose
            // check throws stops the method, so later fields are not read.
            quantityField.check();
            quantity = quantityField.getNumber().longValue();
            priceField.check();
            price = priceField.getNumber().doubleValue();

            triggerPriceField.check();
            triggerPrice = triggerPriceField.getNumber().doubleValue();

            // Account and trigger type always come from the stored order, not from the window's
            // controls.
            String account = (String) modifyOrder.getFieldValue(24);
            String triggerType = (String) modifyOrder.getFieldValue(22);

            Object time = modifyOrder.getFieldValue(13);
            // Order field 13 may hold a Number or a Date. A Number is treated as epoch
            // milliseconds and wrapped in a Date, and null stays null. Fields 3, 18, 19 and 20 are
            // copied unchanged from the order, so only quantity, price and trigger price differ
            // from the original.
            OrderEntryVerify verifyOrder = new OrderEntryVerify(instrumentId, (String) modifyOrder.getFieldValue(3), quantity, price, time == null ? null : time instanceof Number ? new Date(((Number) time).longValue()) : (Date) time, (String) modifyOrder.getFieldValue(18),
                    (String) modifyOrder.getFieldValue(19), (String) modifyOrder.getFieldValue(20), null, 0L, triggerPrice, triggerType, account, "DEFLT");
            verifyOrder.setNote((String) modifyOrder.getFieldValue(39));
            // Order field 0 is passed as the number that identifies the order to modify, together
            // with this window and the instrument's anag row.
            application.getOrderEntryManager().modifyOrder(verifyOrder, (Number) modifyOrder.getFieldValue(0), this,
                    anag, click_time, rt);
        } catch (ApplicationException e) {
            String text = null;
            result = false;
            // Number format errors are shown as a warning dialog
            if (e.getErrorCode() == 666908L
                    || e.getErrorCode() == 666907L
                    || e.getErrorCode() == 666903L) {

                text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                application.showMessageDialog(text);
            }
            else {
                application.handleException(e);
            }
        }

        return result;
    }

    /**
     * Get help file name.
     */
    @Override
    public String getHelpName() {
        return "immissione_ordini_da_book.htm";
    }


    /**
     * Colours and font are read once in the constructor, so this does not restyle an open window.
     */
    @Override
    public void reloadGraphics() {
    // empty
    }

    /**
     * @see InternalWindow#setHighlighterEnabled(boolean, boolean)
     */
    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    // empty
    }

    @Override
    public void onClose() {
        // Gives the frame that was active before the window opened back to the user; nothing
        // happens when none was given.
        if (nextFocusWindow != null) {
            nextFocusWindow.show();
        }
    }
}

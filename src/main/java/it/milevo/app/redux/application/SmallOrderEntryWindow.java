/*
 * A small internal window for entering a new buy or sell order, or for changing an existing order,
 * on one instrument. The constructor looks up the instrument record (anag), takes the price tick
 * from it and builds a panel of price and quantity spinners, an account combo and buttons. A null
 * order selects new-order mode (buy and sell buttons); a non-null order selects modify mode
 * (modify and cancel buttons). Buy and sell call trade(), modify calls modify(), and each closes
 * the window only when that call returns true; onClose re-shows an optional window passed in by
 * the caller.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SmallOrderEntryWindow extends InternalWindow
{
    protected String       instrumentId;
    /**
     * Replaced only when the constructor receives a non-null sign.
     */
    protected String       sign = "=";                                                  // Default value
    protected String[]     accounts;
    protected ArrayData    anag;
    /**
     * Null means new-order mode. Otherwise it is the existing order row, read by field index: 0 is
     * the id sent to the order manager, 1 goes into the title, 15 is the state compared with
     * "PND", and the others are copied into the modify request.
     */
    protected ArrayData    modifyOrder;
    /**
     * Selects the market-modify path: a different title label, modMktOrder instead of modifyOrder,
     * "DEFLT" instead of "MODIW", and a locked quantity for "PND" orders. It only makes sense
     * together with a non-null order.
     */
    protected boolean      modMkt;

    /**
     * Base price step read from anag field 9 and given to the price spinner along with the dynamic
     * tick decoder.
     */
    protected BigDecimal   tick;
    /**
     * May be null; it is only used by onClose.
     */
    private JInternalFrame nextFocusWindow;
    protected JLabel         symbolLabel;
    protected NumberField    priceField;
    protected SpinNumberField snfPrice;
    protected NumberField    quantityField;
    protected SpinNumberField snfQuantity;

    protected JButton             buyButton, sellButton;
    protected JButton             modifyButton, cancelButton;
    protected JComboBox           accountCombo;
    protected DecimalFormat       decimalFormat;
    private Color                 bgColor;
    private Color                 fgColor;
    private Font                  font;

    /**
     * The order argument must be an ArrayData, or the cast throws. The anag lookup must return a
     * record, because field 9 is read from it without a check.
     */
    public SmallOrderEntryWindow(Application application, String instrumentId, String sign, double price, long quantity, String accountId, String[] accounts, DataI order, boolean modMkt, JInternalFrame nextFocusWindow)
    {
        super(application, "SmallOrderEntry", "", "Order Entry", true, true, true, true);
        bgColor = application.getConfBackgroundColor();
        fgColor = application.getConfForegroundColor();
        font = application.getDefaultFont();
        this.instrumentId = instrumentId;
        decimalFormat = application.getDecimal4digitFormat();
        this.nextFocusWindow = nextFocusWindow;
        if (sign != null)
            this.sign = sign;
        this.accounts = accounts;
        modifyOrder = (ArrayData)order;
        this.modMkt = modMkt;
        anag = (ArrayData)application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
        tick = (BigDecimal)anag.getFieldValue(9);
        // createMainPanel reads bgColor, font, decimalFormat, accounts, modifyOrder, modMkt, anag
        // and tick, so it must run after all the assignments above.
        JPanel mainPanel = createMainPanel(price, quantity, accountId);
        setBackground(bgColor);
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add("Center", mainPanel);
        // A new order is titled with anag field 6. A modified order is titled with the short
        // modify label (plain or market) followed by ": " and order field 1.
        if (modifyOrder == null)
            setTitle((String)anag.getFieldValue(6));
        else
            setTitle((modMkt ? application.getResourceString("MODIFY_MKT_SHORT_LABEL") : application.getResourceString("MODIFY_SHORT_LABEL")) + ": " + modifyOrder.getFieldValue(1));
        setBorder(new RoundInternalFrameBorder(Color.white, 1));
        // Replaces the earlier bgColor background with a fully transparent one (alpha 0) around
        // the round border; the main panel keeps its own bgColor.
        setBackground(new Color(0, 0, 0, 0));
        pack();
    }

    /**
     * Builds the controls and stores them in fields that trade() and modify() later read. It lays
     * them out in a two-column GridBag: rows 0 to 3 hold a label and its control, and row 4 holds
     * the button panel across both columns.
     */
    protected JPanel createMainPanel(double price, long quantity, String accountId)
    {
        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(bgColor);
        // Uses the 4-digit decimal format and accepts only digits, comma and dot; the initial text
        // is the price argument formatted the same way.
        priceField = new RoundNumberField(decimalFormat, 5, "0123456789,.", bgColor, false);
        priceField.setText(decimalFormat.format(price));
        priceField.setAllowEmpty(false);
        priceField.setMinimumNumber(new Double(0D));
        priceField.setAllowMinimumNumber(false);
        String prcStr = application.getResourceString("LONG_PZO_LABEL");
        priceField.setName(prcStr);
        priceField.setFont(font);
        priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width, 17));
        // The tick map is chosen by anag field 37. The decoder also receives the clock manager,
        // the record itself and the tick exceptions, and the spinner gets it together with the
        // fixed tick.
        String priceformatCode = (String)anag.getFieldValue(37);
        DynamicTickDecoder dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
        snfPrice = new SpinNumberField(priceField, tick, dynamicTickDecoder, Color.lightGray, 4, bgColor);
        quantityField = new RoundNumberField(application.getIntegerFormat(), 5, "0123456789,.", bgColor, false);
        quantityField.setAllowEmpty(false);
        quantityField.setMinimumNumber(new Long(0L));
        quantityField.setAllowMinimumNumber(false);
        quantityField.setText(Long.toString(quantity));
        String qtyStr = application.getResourceString("LONG_QTA_LABEL");
        quantityField.setName(qtyStr);
        quantityField.setFont(font);
        quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));
        // The quantity spinner's step comes from the user setup for this instrument.
        Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
        snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);
        // In market-modify mode an order whose field 15 equals "PND" has its quantity field and
        // spinner disabled, so only the price can change. This line dereferences modifyOrder
        // whenever modMkt is true.
        if (modMkt && modifyOrder.getFieldValue(15).equals("PND"))
        {
            quantityField.setEnabled(false);
            snfQuantity.setEnabled(false);
        }
        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        // Button
        if (modifyOrder == null)
        {
            // Button colours are decoded from configured graphic strings; Color.decode throws
            // NumberFormatException if a string cannot be parsed.
            buyButton = new JButton(application.getResourceString("ACQUISTA_LABEL"));
            buyButton.setMargin(new Insets(0, 0, 0, 0));
            buyButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            buyButton.setForeground(Color.white);
            buyButton.setFont(bold);
            buyButton.setOpaque(true);
            RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(buyButton);
            ui.setOutBorderColor(QTConstant.TRASPARENCY);
            buyButton.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
            ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
            buyButton.setUI(ui);
            buyButton.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
            // Uses mousePressed with a click count of 1 rather than an action listener, so the
            // order is sent on the first press only; the second press of a double click has count
            // 2 and is ignored.
            buyButton.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (e.getClickCount() == 1)
                        if (trade(true))
                        {
                            // Closes only when trade() returns true, that is, when no
                            // ApplicationException was caught.
                            close();
                        }
                }
            });
        }
        if (modifyOrder == null)
        {
            sellButton = new JButton(application.getResourceString("SELL_LABEL"));
            sellButton.setMargin(new Insets(0, 0, 0, 0));
            sellButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            sellButton.setForeground(Color.white);
            sellButton.setFont(bold);
            sellButton.setOpaque(true);
            RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(sellButton);
            ui.setOutBorderColor(QTConstant.TRASPARENCY);
            sellButton.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
            ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
            sellButton.setUI(ui);
            sellButton.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
            sellButton.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (e.getClickCount() == 1)
                        if (trade(false))
                        {
                            close();
                        }
                }
            });
        }
        if (modifyOrder != null)
        {
            modifyButton = new JButton(application.getResourceString("MODIFY_LABEL"));
            modifyButton.setFont(bold);
            modifyButton.setOpaque(true);
            modifyButton.setMargin(new Insets(0, 0, 0, 0));
            modifyButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(modifyButton);
            ui.setOutBorderColor(QTConstant.TRASPARENCY);
            // Modify colours are fixed hex literals rather than configured strings.
            modifyButton.setBackground(Color.decode("0x0e6b04"));
            ui.setMidleColor(Color.decode("0x1fdc0b"));
            modifyButton.setUI(ui);
            modifyButton.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
            // An ActionListener, unlike the buy and sell mouse handlers, so modify also fires from
            // the keyboard and on release.
            modifyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (modify())
                    {
                        close();
                    }
                }
            });
        }
        // Buy and sell are always created together, so this condition holds exactly in modify
        // mode, which is where the cancel button is placed.
        if ((buyButton == null) || (sellButton == null))
        {
            cancelButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
            cancelButton.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    close();
                }
            });
        }
        // With an accounts list, the combo shows the descriptions returned for those ids. Without
        // one, it holds the single accountId, which may be null.
        String[] desc = null;
        if (accounts != null)
        {
            desc = application.getUserManager().getDescFromTradeIds(accounts);
        }
        else
        {
            desc = new String[] { accountId };
        }
        accountCombo = new RoundComboBox(desc, bgColor);
        accountCombo.setFont(font);
        accountCombo.setMaximumSize(new Dimension(50, 17));
        accountCombo.setPreferredSize(new Dimension(50, 17));
        // An explicit accountId wins. Otherwise the default comes from getDefaultAccountDer when
        // that is set and anag field 17 equals "F" ignoring case, and from getDefaultAccount in
        // every other case.
        if (accountId != null)
        {
            selectAccount(accountId);
        }
        else
        {
            String service = null;
            if (anag != null)
                service = (String)anag.getFieldValue(17);
            String defaultAccount = null;
            String dfAcc = application.getUserSetup().getDefaultAccountDer();
            if (dfAcc != null && service != null && service.equalsIgnoreCase("F"))
            {
                defaultAccount = dfAcc;
            }
            else
            {
                defaultAccount = application.getUserSetup().getDefaultAccount();
            }
            selectAccount(defaultAccount);
        }
        if (modifyOrder != null)
        {
            // Locked in modify mode because modify() takes the account from order field 24, not
            // from the combo.
            accountCombo.setEnabled(false);
        }
        Color blue = Color.decode("0x18416A");
        // Label
        symbolLabel = new JLabel((String)anag.getFieldValue(1));
        symbolLabel.setForeground(blue);
        symbolLabel.setBackground(bgColor);
        symbolLabel.setFont(bold);
        symbolLabel.setBorder(BorderFactory.createLineBorder(fgColor));
        symbolLabel.setHorizontalAlignment(JLabel.CENTER);
        JLabel symbolLbl = new JLabel(application.getResourceString("SYMBOL_LABEL") + ":", JLabel.LEFT);
        symbolLbl.setForeground(fgColor);
        symbolLbl.setBackground(bgColor);
        symbolLbl.setFont(bold);
        JLabel quantityLbl = new JLabel(qtyStr + ":", JLabel.LEFT);
        quantityLbl.setForeground(fgColor);
        quantityLbl.setBackground(bgColor);
        quantityLbl.setFont(bold);
        JLabel priceLbl = new JLabel(prcStr + ":", JLabel.LEFT);
        priceLbl.setForeground(fgColor);
        priceLbl.setBackground(bgColor);
        priceLbl.setFont(bold);
        JLabel accountLabel = new JLabel(application.getResourceString("CC_tradeAccountCod") + ":", JLabel.LEFT);
        accountLabel.setForeground(fgColor);
        accountLabel.setBackground(bgColor);
        accountLabel.setFont(bold);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
        mainPanel.setBackground(bgColor);
        // These insets (5 top, 5 right) apply to every cell added below, since gbc is reused.
        gbc.insets = new Insets(5, 0, 0, 5);
        // Riga 1
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GraphicUtil.gblAdd(mainPanel, symbolLbl, gbc, 0, 0, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(mainPanel, symbolLabel, gbc, 1, 0, 1, 1); // end row
        // Riga 2
        gbc.weightx = 0.0;
        // anchor deve essere in relazione alla componente
        // spostare le label a destra in questo caso
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(mainPanel, quantityLbl, gbc, 0, 1, 1, 1);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(mainPanel, snfQuantity, gbc, 1, 1, 1, 1);
        // Riga 3
        gbc.weightx = 0.0;
        // The label anchors are set to EAST, but fill stays HORIZONTAL for all cells.
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(mainPanel, priceLbl, gbc, 0, 2, 1, 1);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(mainPanel, snfPrice, gbc, 1, 2, 1, 1);
        // Riga 4
        gbc.weightx = 0.0;
        // The anchor is still WEST, left over from the previous row.
        GraphicUtil.gblAdd(mainPanel, accountLabel, gbc, 0, 3, 1, 1);
        // Occupa tutto lo spazio residuo orizzontale
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(mainPanel, accountCombo, gbc, 1, 3, 1, 1);
        // Inserisce il bottone
        JPanel southPanel = new JPanel();
        southPanel.setBackground(bgColor);
        // A non-null modifyButton means modify mode, in which the cancel button always exists;
        // otherwise buy and sell are both set.
        if (modifyButton != null)
        {
            southPanel.add(modifyButton);
            southPanel.add(cancelButton);
        }
        else
        {
            southPanel.add(buyButton);
            southPanel.add(sellButton);
        }
        // weightx is still 1.0 here; the button panel spans columns 0 and 1 in row 4.
        GraphicUtil.gblAdd(mainPanel, southPanel, gbc, 0, 4, 2, 1);
        return mainPanel;
    }

    /**
     * The combo lists descriptions, not ids, so a known id is matched by its position in accounts.
     * This relies on the descriptions being in the same order as accounts, because trade() maps
     * the selected index back into accounts.
     */
    private void selectAccount(String account)
    {
        if (accounts != null && account != null)
        {
            for (int i = 0; i < accounts.length; i++)
            {
                if (account.equals(accounts[i]))
                {
                    accountCombo.setSelectedIndex(i);
                    return;
                }
            }
        }
        // Fallback when there is no list, no account, or no match; with no accounts list the combo
        // item is the id itself.
        accountCombo.setSelectedItem(account);
    }

    /**
     * If setClosed(true) throws, for example on a vetoed close, the trace is printed and the
     * window stays open.
     */
    public void close()
    {
        try
        {
            setClosed(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when an ApplicationException is caught; any other exception reaches the
     * caller. Buy maps to side "C" and sell to "V", and the remaining request fields are fixed
     * literals.
     */
    public boolean trade(boolean buy)
    {
        boolean result = true;
        try
        {
            // Server time and last round trip are read before validation, so they reflect the
            // moment of the click.
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            long quantity = 0;
            double price = 0;
            quantityField.check();
            quantity = quantityField.getNumber().longValue();
            priceField.check();
            // An empty price becomes 0, whereas the quantity number above is dereferenced
            // directly.
            price = priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue();
            String tradeAccountParameter = null;
            if (accounts != null)
                tradeAccountParameter = accounts[accountCombo.getSelectedIndex()];
            OrderEntryVerify verifyOrder = new OrderEntryVerify(instrumentId, buy ? "C" : "V", quantity, price, null, null, "LDP", "VSC", null, 0L, 0D, null, tradeAccountParameter, "DEFLT");
            // The manager also receives this window, the anag record and the timing values.
            application.getOrderEntryManager().trade(verifyOrder, this, anag, click_time, rt);
        }
        catch (ApplicationException e)
        {
            String text = null;
            result = false;
            // For the three listed codes, BAD_FORMAT_WARNING is shown with the exception's first
            // parameter, which must exist. Every other code goes to the generic handler.
            if (e.getErrorCode() == 666908L || e.getErrorCode() == 666907L || e.getErrorCode() == 666903L)
            {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                application.showMessageDialog(text);
            }
            else
            {
                application.handleException(e);
            }
        }
        return result;
    }

    /**
     * Only quantity and price come from the UI. Side, time, the string fields 18 to 20 and 22,
     * trigger price, account and note are copied from the existing order by index. The return
     * value and error handling match trade().
     */
    public boolean modify()
    {
        boolean result = true;
        try
        {
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            long quantity = 0;
            double price = 0;
            quantityField.check();
            quantity = quantityField.getNumber().longValue();
            priceField.check();
            price = priceField.getNumber().doubleValue();
            Number trPrice = (Number)modifyOrder.getFieldValue(21);
            String account = (String)modifyOrder.getFieldValue(24);
            // The time field may be a Number (treated as epoch milliseconds and wrapped in a
            // Date), a Date, or null. Any other type fails the cast.
            Object time = modifyOrder.getFieldValue(13);
            OrderEntryVerify verifyOrder = new OrderEntryVerify(instrumentId, (String)modifyOrder.getFieldValue(3), quantity, price, time == null ? null : time instanceof Number ? new Date(((Number)time).longValue()) : (Date)time, (String)modifyOrder.getFieldValue(18),
                    (String)modifyOrder.getFieldValue(19), (String)modifyOrder.getFieldValue(20), null, 0L, trPrice == null ? 0 : trPrice.doubleValue(), (String)modifyOrder.getFieldValue(22), account, modMkt
                            ? "DEFLT"
                            : "MODIW");
            verifyOrder.setNote((String)modifyOrder.getFieldValue(39));
            // Order field 0 identifies the order. The market path additionally passes the new
            // price and quantity as boxed values.
            if (!modMkt)
                application.getOrderEntryManager().modifyOrder(verifyOrder, (Number)modifyOrder.getFieldValue(0), this, anag, click_time, rt);
            else
                application.getOrderEntryManager().modMktOrder(verifyOrder, (Number)modifyOrder.getFieldValue(0), new Double(price), new Long(quantity), this, anag, click_time, rt);
        }
        catch (ApplicationException e)
        {
            String text = null;
            result = false;
            if (e.getErrorCode() == 666908L || e.getErrorCode() == 666907L || e.getErrorCode() == 666903L)
            {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                application.showMessageDialog(text);
            }
            else
            {
                application.handleException(e);
            }
        }
        return result;
    }

    @Override
    public String getHelpName()
    {
        // Name of the help page for this window.
        return "immissione_ordini_da_book.htm";
    }

    @Override
    public void reloadGraphics()
    {

    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono)
    {
    }

    /**
     * Brings back the window given to the constructor, if there was one.
     */
    @Override
    public void onClose()
    {
        if (nextFocusWindow != null)
        {
            nextFocusWindow.show();
        }
    }
}

package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConditionalOrdersPanel extends ExtractPanel
{
    protected int ORDER_TYPE = 0;

    protected int TAKE_PROFIT_TYPE = 1;

    protected int STOP_LOSS_TYPE = 2;

    protected Color bgColor;

    protected Color fgColor;

    protected Font df;

    protected Application application;

    protected InternalWindowDropTarget frame;

    protected DynamicTree dynamicTree;

    protected JSplitPane splitPane;

    protected String stockInstrumentId;

    protected DataI anag;

    protected StockTrading stockTrading;
    protected Vector actualTPConditions;

    protected Vector actualSLConditions;

    protected Vector condOrderParam;

    protected RoundTextField nameField;

    protected RoundComboBox timeCombo;

    protected RoundDateField timeField;

    protected RoundComboBox tahCombo;

    protected RoundComboBox accountsCombo;

    protected RoundComboBox conditionalCombo;

    protected RoundNumberField conditionPrcField;

    protected RoundTextField conditionItem;

    protected RoundComboBox signCombo;

    protected RoundNumberFieldSpecialized quantityField;

    protected RoundComboBox quantityCombo;

    protected RoundNumberField priceField;

    protected RoundComboBox priceCombo;

    protected RoundComboBox slConditionalCombo;

    protected RoundNumberField slConditionPrcField;

    protected RoundTextField slConditionItem;

    protected RoundNumberFieldSpecialized slQuantityField;

    protected RoundComboBox slQuantityCombo;

    protected RoundNumberField slPriceField;

    protected RoundComboBox slPriceCombo;

    protected RoundComboBox tpConditionalCombo;

    protected RoundNumberField tpConditionPrcField;

    protected RoundTextField tpConditionItem;

    protected RoundNumberFieldSpecialized tpQuantityField;

    protected RoundComboBox tpQuantityCombo;

    protected RoundNumberField tpPriceField;

    protected RoundComboBox tpPriceCombo;

    protected ModifyNodeAction modifyNodeAction;

    protected PrintTreeAction printTreeAction;

    protected TreeCellRendererDelegator rendererDelegator;

    protected String negStr;

    protected String buyStr;

    /**
     * check parameters for add/modify orders
     */
    public OrderTreeNode checkModifyOrderParam(OrderTreeNode node)
    {
        try
        {
            // Without a selected instrument and trading data nothing is checked, and null is
            // returned without a message.
            if (stockInstrumentId == null || stockTrading == null)
            {
                return null;
            }

            int quantity = 0;
            double price = 0;
            double trigPrice = 0.0;

            int orderType = node.getOrderType();
            NumberField tQtyFiled = null;
            NumberField tPrcField = null;
            NumberField tCondPrcfield = null;
            JComboBox tCondCombo = null;
            JComboBox tQtyCombo = null;
            JComboBox tPrcCombo = null;
            JTextField tCondItem = null;

            // The node's type must be one of the three type constants. It selects which group of
            // fields is read: main order, take-profit or stop-loss.
            if (orderType == ORDER_TYPE)
            {
                tQtyFiled = quantityField;
                tPrcField = priceField;
                tCondPrcfield = conditionPrcField;
                tCondCombo = conditionalCombo;
                tQtyCombo = quantityCombo;
                tPrcCombo = priceCombo;
                tCondItem = conditionItem;
            }
            else if (orderType == TAKE_PROFIT_TYPE)
            {
                tQtyFiled = tpQuantityField;
                tPrcField = tpPriceField;
                tCondPrcfield = tpConditionPrcField;
                tCondCombo = tpConditionalCombo;
                tQtyCombo = tpQuantityCombo;
                tPrcCombo = tpPriceCombo;
                tCondItem = tpConditionItem;
            }
            else if (orderType == STOP_LOSS_TYPE)
            {
                tQtyFiled = slQuantityField;
                tPrcField = slPriceField;
                tCondPrcfield = slConditionPrcField;
                tCondCombo = slConditionalCombo;
                tQtyCombo = slQuantityCombo;
                tPrcCombo = slPriceCombo;
                tCondItem = slConditionItem;
            }

            // check of the quantity
            tQtyFiled.check();
            quantity = (int)tQtyFiled.getNumber().intValue();

            if (tPrcField.isEnabled())
            {
                tPrcField.check();
                price = tPrcField.getNumber() == null ? 0.0 : tPrcField.getNumber().doubleValue();
            }

            if (timeField.isEnabled())
            {
                timeField.check();
            }

            if (tCondPrcfield.isEnabled())
            {
                tCondPrcfield.check();

                Number prc = tCondPrcfield.getNumber();
                if (prc != null)
                {
                    trigPrice = prc.doubleValue();
                }
            }

            // check triggering condition
            String trigParameter = null;
            String trigDBParameter = null;
            int index = tCondCombo.getSelectedIndex();

            if (orderType == ORDER_TYPE)
            {
                // Index 0 of the main order's condition combo means no trigger, so condOrderParam
                // is shifted by one: combo index 3 maps to element 2.
                if (index != 0)
                {
                    trigParameter = (String)tCondCombo.getSelectedItem();
                    trigDBParameter = (String)condOrderParam.elementAt(index - 1);
                }
            }
            else if (orderType == STOP_LOSS_TYPE)
            {
                // Take-profit and stop-loss always carry a trigger condition. Their combos map one
                // to one onto actualSLConditions and actualTPConditions, with no "none" entry.
                trigParameter = (String)tCondCombo.getSelectedItem();
                trigDBParameter = (String)actualSLConditions.elementAt(index);
            }
            else if (orderType == TAKE_PROFIT_TYPE)
            {
                trigParameter = (String)tCondCombo.getSelectedItem();
                trigDBParameter = (String)actualTPConditions.elementAt(index);
            }

            // Trigger condition and trigger price must be given together, and a price of 0.0
            // counts as none. So take-profit and stop-loss always need a non-zero trigger price.
            if (trigParameter != null && trigPrice == 0.0)
            {
                // errore, prezzo di trigger non
                // specificato
                ApplicationException exception = new ApplicationException(668007L);
                throw exception;
            }

            if (trigParameter == null && trigPrice != 0.0)
            {
                // errore, indicato un prezzo di
                // trigger, ma non una condizione
                // di trigger
                ApplicationException exception = new ApplicationException(668006L);
                throw exception;
            }

            String temp = tCondItem.getText();
            DataI trigAnag = null;
            if (temp != null && temp.length() > 0)
            {
                // The typed symbol is trimmed and upper-cased before lookup. An empty field means
                // the trigger is this panel's own instrument.
                trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
            }
            else
            {
                trigAnag = anag;
            }

            if (trigAnag == null)
            {
                // The typed text is passed as the error parameter and ends up in the CODE3_WARNING
                // message.
                ApplicationException exception = new ApplicationException(666702L, new Object[]
                { temp });
                throw exception;
            }

            String trigSymbol = (String)trigAnag.getFieldValue(1);
            String trigInstrument = (String)trigAnag.getFieldValue(0);

            // check quantity parameter
            String quantityParameter = null;

            index = tQtyCombo.getSelectedIndex();
            // Quantity combo index 0 means no quantity parameter; index n maps to element n-1 of
            // getNoVisQuantityParameters().
            if (index > 0)
            {
                quantityParameter = stockTrading.getNoVisQuantityParameters()[index - 1];
            }

            // check parameter of price
            String priceParameter = stockTrading.getPriceParameters()[tPrcCombo.getSelectedIndex()];

            // Price combo indices map one to one onto getPriceParameters(). ECO and MTL take no
            // price, and every other price parameter needs a non-zero price.
            if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0.0)
            {
                // inserire prezzo
                ApplicationException exception = new ApplicationException(666908L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            if (priceParameter.equals("ECO") && price != 0)
            {
                // in caso di esecuzione al
                // prezzo di mercato non inserire
                // prezzo
                ApplicationException exception = new ApplicationException(666909L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            if (priceParameter.equals("MTL") && price != 0)
            {
                // in caso di esecuzione al
                // prezzo di mercato non inserire
                // prezzo
                ApplicationException exception = new ApplicationException(666909L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            // MTL may not be combined with a quantity parameter other than empty or "none".
            if (quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals("none") && priceParameter.equals("MTL"))
            {
                throw new ApplicationException(668016L);
            }

            String sign = null;
            if (orderType == ORDER_TYPE)
            {
                sign = signCombo.getSelectedIndex() == 0 ? application.getResourceString("LOWER_BUY_LABEL") : application
                        .getResourceString("LOWER_SELL_LABEL");
            }
            else
            {
                // For take-profit and stop-loss the sign combo is read the other way round: index
                // 1 is buy here, while for the main order index 0 is buy.
                sign = signCombo.getSelectedIndex() == 1 ? application.getResourceString("LOWER_BUY_LABEL") : application
                        .getResourceString("LOWER_SELL_LABEL");
            }

            // impostazioni attributi dei nodi
            node.setTrigerParam(trigParameter);
            node.setTrigerDBParam(trigDBParameter);
            node.setTrigerPrice(new Double(trigPrice));
            node.setTrigerSymbol(trigSymbol);
            node.setTrigerInstrument(trigInstrument);
            node.setSign(sign);
            node.setQuantity(new Integer(quantity));
            node.setQuantityParam(quantityParameter);
            node.setPrice(new Double(price));
            node.setPriceParam(priceParameter);

            // The same node is changed in place and returned, ready to be inserted or to replace
            // the edited one.
            return node;
            // nodo da inserire, oppure rimpiazzare modificato
        }
        catch (ApplicationException e)
        {
            String text = null;
            // These three codes are reported as a format error built from the first error
            // parameter. They must therefore be raised with at least one parameter, as 666908 is
            // above. Codes with no specific message below go to handleException.
            if (e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L)
            {
                if (e.getErrorCode() == 666909L)
                {
                    text = application.getResourceString("PRC2_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666900L)
                {
                    text = application.getResourceString("DATE6_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666902L)
                {
                    text = application.getResourceString("DATE7_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666702L)
                {
                    // , isin code presumibilmente
                    // non corretto
                    text = application.getResourceStringParameter("CODE3_WARNING", e.getErrorParameters()[0]);
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 668016L)
                {
                    application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                                  application.getResourceString("WARNING_LABEL"), new Dimension(300, 90));
                }
                else
                {
                    application.handleException(e);
                }
            }
            else
            {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
            }

            // Null tells the caller the input was rejected; the user has already seen a warning.
            return null;
        }
    }

    public void loadTemplate(StrategyInfo si)
    {
        // The frame size is captured before the right pane is rebuilt and restored afterwards, so
        // the window keeps its dimensions when a template loads.
        Dimension d = frame.getSize();
        // The new tree is built around the template's root. The scroll pane and button panel are
        // recreated with it.
        DynamicTree provaTree = new DynamicTree(rendererDelegator, 23, modifyNodeAction, printTreeAction, application
            .getResourceString("REMOVE_ALL_LABEL"), application.getResourceString("REMOVE_ORDER_LABEL"), bgColor, fgColor, df, si
            .getStrategyRoot());
        splitPane.remove(dynamicTree);
        dynamicTree = provaTree;
        JScrollPane sp = new JScrollPane(dynamicTree);
        sp.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(sp.getHorizontalScrollBar(), bgColor));
        sp.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(sp.getVerticalScrollBar(), bgColor));
        sp.setBorder(BorderFactory.createEmptyBorder());
        JPanel rightPanel = GraphicUtil.createPanelWithInsets();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add("Center", sp);
        rightPanel.add("South", createButtonPanel());
        splitPane.setRightComponent(rightPanel);
        frame.setSize(d);
    }

    public StrategyInfo getTemplateParameters(String name)
    {
        StrategyInfo strategyInfo = null;
        // More than one row means at least one order under the root; otherwise null is returned
        // after the warning.
        if (dynamicTree.getRowCount() > 1)
        {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)dynamicTree.getRootNode();

            Hashtable orders = new Hashtable();
            Vector verifyOrders = new Vector();
            Vector verifyFather = new Vector();
            initOrdersTable(orders, root, verifyOrders, verifyFather);

            // checkHierarchy shows its own warning on failure, and this method then returns null.
            if (checkHierarchy(orders, root))
            {
                strategyInfo = new StrategyInfo(StrategiesTemplates.STATIC_STR, name);
                // The strategy is given the tree's current root node.
                strategyInfo.setStrategyRoot((DefaultMutableTreeNode)dynamicTree.getRootNode());
            }
        }
        else
        {
            application.showMessageDialog(application.getResourceString("COND13_WARNING"));
        }
        return strategyInfo;
    }

    /**
     * Synchronized so two submissions from the same panel cannot run the verify and insert
     * sequence at the same time.
     */
    protected synchronized void treeParse()
        throws ApplicationException
    {
        // More than one row means at least one order under the root.
        if (dynamicTree.getRowCount() > 1)
        {
            // Server time and round trip are read first, so they reflect the moment of the action
            // rather than the end of validation.
            Long click_time = (Long)application.getPerfomanceManager().getServerTime();
            Long rt = (Long)application.getPerfomanceManager().getLastRoundTrip();

            String alias = nameField.getText();
            // A blank name becomes the instrument symbol plus the current time. Any name, typed or
            // generated, longer than 30 characters is refused with a warning instead of an
            // exception.
            if (alias == null || alias.trim().length() == 0)
            {
                Date d = new Date(System.currentTimeMillis());
                String date = application.getMonthTimeFormat().format(d);
                alias = "" + anag.getFieldValue(1) + " " + date;
            }
            else
            {
                alias = alias.trim();
            }

            if (alias.length() > 30)
            {
                application.showMessageDialog(application.getResourceString("COND15_WARNING"));
                return;
            }

            DefaultMutableTreeNode root = (DefaultMutableTreeNode)dynamicTree.getRootNode();

            Hashtable orders = new Hashtable();
            Vector verifyOrders = new Vector();
            Vector verifyFather = new Vector();
            initOrdersTable(orders, root, verifyOrders, verifyFather);

            if (checkHierarchy(orders, root))
            {
                OrderEntryVerify[] verifyArray = new OrderEntryVerify[verifyOrders.size()];

                // controllo data di validita'
                timeField.check();
                Date validity = timeField.getDate();

                int index = timeCombo.getSelectedIndex();
                String validityParam = stockTrading.getTimeParameters()[index];

                // VSD and EDF require a validity date, and every other validity parameter forbids
                // one. Both cases raise 667021.
                if (validityParam.equals("VSD") || validityParam.equals("EDF"))
                {
                    if (validity == null)
                    {
                        ApplicationException exception = new ApplicationException(667021L);
                        throw exception;
                    }
                }
                else if (!validityParam.equals("VSD") && !validityParam.equals("EDF"))
                {
                    if (validity != null)
                    {
                        ApplicationException exception = new ApplicationException(667021L);
                        throw exception;
                    }
                }

                // controllo conto
                String selectedAccount = (String)accountsCombo.getSelectedItem();
                // The placeholder entry is matched including its trailing space.
                if (selectedAccount.equals("none "))
                {
                    throw new ApplicationException(667029L);
                }

                index = accountsCombo.getSelectedIndex();
                // Account combo indices map one to one onto getAccounts().
                String account = stockTrading.getAccounts()[index];

                for (int i = 0; i < verifyOrders.size(); i++)
                {
                    OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(i);
                    // A sign equal to buyStr, ignoring case, is sent as "C"; any other sign is
                    // sent as "V".
                    verifyArray[i] = new OrderEntryVerify(stockInstrumentId, node.getSign().equalsIgnoreCase(buyStr) ? "C" : "V", node
                        .getQuantity().longValue(), node.getPrice().doubleValue(), validity, node.getQuantityParam(), node
                        .getPriceParam(), validityParam, null, 0L, node.getTrigerPrice().doubleValue(), node.getTrigerDBParam(),
                                                          account, node.getTrigerInstrument(), null, null, null, null, "0", "STCON");
                }

                // Choosing negStr sends "0"; any other choice sends "2".
                String tah = tahCombo.getSelectedItem().equals(negStr) ? "0" : "2";
                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleOrders(frame, anag, verifyArray, tah,
                                                                                                     click_time, rt);
                // When results is null nothing is inserted and the tree is left as it is.
                if (results != null)
                {
                    // riempio i numeri di ordine e i number_id nei nodi
                    for (int j = 0; j < results.length; j++)
                    {
                        // results[j] is taken to belong to verifyOrders[j]. The verify array was
                        // built in that same order, so the two lists must stay aligned.
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        node.setOrderId(results[j].getOrderId());
                        node.setOrderNum(results[j].getOrderNumber());
                    }

                    Number[][] orderNums = new Number[results.length][2];
                    for (int j = 0; j < results.length; j++)
                    {
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        Object obj = verifyFather.elementAt(j);

                        if (obj instanceof OrderTreeNode)
                        {
                            // father
                            OrderTreeNode father = (OrderTreeNode)obj;
                            orderNums[j][0] = node.getOrderId();
                            orderNums[j][1] = father.getOrderId();
                        }
                        else
                        {
                            // father == root!
                            orderNums[j][0] = node.getOrderId();
                            // cerco il nodo fratello
                            Vector vect = (Vector)orders.get(obj);
                            if (vect.size() > 1)
                            {
                                OrderTreeNode node2 = null;
                                if (vect.elementAt(0).equals(node))
                                {
                                    node2 = (OrderTreeNode)vect.elementAt(1);
                                }
                                else
                                {
                                    node2 = (OrderTreeNode)vect.elementAt(0);
                                }
                                // fratello
                                orderNums[j][1] = new Long(0 - node2.getOrderId().longValue());
                            }
                            else
                            {
                                orderNums[j][1] = null;
                            }
                        }
                    }

                    boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
                    if (insert)
                    {
                        // The tree is cleared only when insertion succeeds, so after a failed
                        // insert the strategy stays available for another try.
                        dynamicTree.clear();
                    }
                }
            }
        }
        else
        {
            application.showMessageDialog(application.getResourceString("COND13_WARNING"));
        }
    }

    protected void initOrdersTable(Hashtable orders, DefaultMutableTreeNode father, Vector verifyOrders, Vector verifyFather)
    {
        Enumeration e = father.children();

        Vector vector = new Vector();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            // Only nodes that have children count as orders; leaf nodes are skipped here.
            if (!node.isLeaf())
            {
                // children nodes
                vector.add(node);
                // An order is added before its children are walked. This makes verifyOrders a
                // pre-order list where every parent comes before its children, and verifyFather
                // holds the matching parent at the same index.
                verifyOrders.add(node);
                verifyFather.add(father);
                initOrdersTable(orders, node, verifyOrders, verifyFather);
            }
        }

        if (vector.size() > 0)
        {
            // Parents with no order children get no entry, which checkHierarchy reads as the end
            // of a branch.
            orders.put(father, vector);
        }
    }

    /**
     * Each parent may hold at most two orders, and each order must have a sign different from its
     * parent order's. The root is the only node that is not an OrderTreeNode, so its children get
     * no sign check. On failure a warning is shown and false is returned.
     */
    protected boolean checkHierarchy(Hashtable orders, DefaultMutableTreeNode father)
    {
        Vector children = (Vector)orders.get(father);

        // No entry means this node has no order children.
        if (children == null)
        {
            return true;
        }
        else if (children != null && children.size() > 1)
        {
            if (children.size() > 2)
            {
                // has max 2 children
                application.showMessageDialog(application.getResourceString("COND12_WARNING"));
                return false;
            }

            OrderTreeNode node1 = (OrderTreeNode)children.elementAt(0);
            OrderTreeNode node2 = (OrderTreeNode)children.elementAt(1);

            if (father instanceof OrderTreeNode)
            {
                OrderTreeNode orderNode = (OrderTreeNode)father;
                String fatherSign = orderNode.getSign();
                if (fatherSign.equals(node1.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node1.getNodeID() }));
                    return false;
                }

                if (fatherSign.equals(node2.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node2.getNodeID() }));
                    return false;
                }
            }

            if (!checkBrothersCondition(node1, node2))
            {
                return false;
            }

            // The subtrees are checked only after the parent and sibling checks pass.
            return checkHierarchy(orders, node1) && checkHierarchy(orders, node2);
        }
        else
        {
            OrderTreeNode node = (OrderTreeNode)children.elementAt(0);
            if (father instanceof OrderTreeNode)
            {
                OrderTreeNode orderNode = (OrderTreeNode)father;
                String fatherSign = orderNode.getSign();
                if (fatherSign.equals(node.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node.getNodeID() }));
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                // A single order under the root is checked further down.
                return checkHierarchy(orders, node);
            }
        }

    }
}

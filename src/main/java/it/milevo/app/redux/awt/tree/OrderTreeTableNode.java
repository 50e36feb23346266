/*
 * Wraps one order row (an ArrayData record) as a tree table node and turns it into readable text.
 * toString gives the row's field 1. getDescription builds a localized sentence from the side,
 * quantity, price, insert time and trigger conditions, and caches it on first use. Conditions come
 * either from XML text in field 31, parsed by getXmlConditions and rendered by
 * getStringsConditions, or from a plain trigger key and price in fields 22 and 21. Price offsets
 * are shown in ticks, using the tick size given at construction.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.DynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.FixedStopCondition;
import it.milevo.app.tradingsystem.conditions.MultiDynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.app.tradingsystem.historical.TechIndicatorCondition;
import it.milevo.app.tradingsystem.util.Tools;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class OrderTreeTableNode implements TreeTableNodeI {
    protected ArrayData data;

    /**
     * Tick size used to turn dynamic stop deltas into tick counts; it must be non-null whenever
     * such conditions are rendered.
     */
    protected Number tick;

    /**
     * Cache for getDescription; once it is set, later changes to the row are not reflected.
     */
    protected String description;

    protected DecimalFormat decimalFormat;

    protected DateFormat timeFormat;

    protected DateFormat monthTimeFormat;

    protected Application application;

    /**
     * A null order is only reported on the console: toString then returns an empty string, but
     * getDescription needs a non-null order.
     */
    public OrderTreeTableNode(ArrayData order, Number t, DecimalFormat df, DateFormat dateF, DateFormat monthF, Application appl) {
        data = order;
        tick = t;
        decimalFormat = df;
        timeFormat = dateF;
        monthTimeFormat = monthF;
        this.application = appl;
        if (data == null) {
            System.out.println("TreeTableNode ---> data is null ");
        }
    }

    public String toString() {
        if (data == null)
            return "";
        return data.getFieldValue(1).toString();
    }

    public ArrayData getData() {
        return data;
    }

    /**
     * The result is built once and cached, including the empty string returned when field 4 is
     * null.
     */
    public String getDescription() {
        if (description != null)
            return description;

        if (data.getFieldValue(4) != null) {
            // The text has the form: optional (insert time), buy or sell label, quantity, optional
            // (quantity param). It then ends with either the ECO resource text, when the price is
            // missing or zero, or the price label, the formatted price and the price param.
            StringBuffer sb = new StringBuffer();
            Number qta = (Number) data.getFieldValue(11);
            Number prc = (Number) data.getFieldValue(9);
            String prcParam = (String) data.getFieldValue(19);
            String sign = (String) data.getFieldValue(3);
            String qtaParam = (String) data.getFieldValue(18);

            Number time1 = (Number) data.getFieldValue(2);
            Number time2 = (Number) data.getFieldValue(13);

            // The insert time is epoch milliseconds shown with the month-time format; without it
            // the text starts with just the spaces.
            String timeIns = (time1 != null ? "(" + monthTimeFormat.format(new Date(time1.longValue())) + ") " : "");

            // Field 3 must be non-null here; any value other than "C" takes the sell wording.
            if (sign.equals("C")) // BUY
                sb.append(timeIns + " " + application.getResourceString("LOWER_BUY_LABEL") + " "
                        + qta + (qtaParam == null ? " " : "(" + qtaParam + ") ")
                        + ((prc == null || prc.doubleValue() == 0.0) ? application.getResourceString("ECO")
                                : application.getResourceString("LOWER_PZO2_LABEL") + " "
                                        + decimalFormat.format(prc.doubleValue())
                                        + " " + prcParam));
            else
                sb.append(timeIns + " " + application.getResourceString("LOWER_SELL_LABEL") + " "
                        + qta + (qtaParam == null ? " " : "(" + qtaParam + ") ")
                        + ((prc == null || prc.doubleValue() == 0.0) ? application.getResourceString("ECO")
                                : application.getResourceString("LOWER_PZO2_LABEL") + " "
                                        + decimalFormat.format(prc.doubleValue())
                                        + " " + prcParam));

            String[] strConditons = null;
            String trigCond = (String) data.getFieldValue(22);
            String info = (String) data.getFieldValue(31);
            Condition[] conditions = null;
            // XML conditions take precedence: when field 31 is present the plain trigger in field
            // 22 is ignored, and XML that fails to parse renders as "????".
            if (info != null) {
                ConditionGroup group = getXmlConditions(info);
                if (group != null) {
                    conditions = group.getChildren();
                    String trigSymbol = (String) data.getFieldValue(28);
                    // The trigger symbol is shown only when it differs from the order's own field
                    // 5.
                    if (trigSymbol == null || trigSymbol.equals(data.getFieldValue(5)))
                        trigSymbol = null;
                    Number vso = (Number) data.getFieldValue(30);
                    String flag = (String) data.getFieldValue(33);
                    strConditons = getStringsConditions(conditions, trigSymbol, flag, vso, group.isANDGroup());
                }
                else
                    strConditons = new String[]{"????"};
            } else {
                // Appends ". ", the IF label, the localized trigger key and the trigger price;
                // field 21 must be non-null whenever field 22 is set.
                if (trigCond != null && strConditons == null) {
                    Number trigPrice = (Number) data.getFieldValue(21);
                    sb.append(". " + application.getResourceString("IF_LABEL") + " "
                            + application.getResourceString(trigCond) + decimalFormat.format(trigPrice.doubleValue()));
                    String trigSymbol = (String) data.getFieldValue(28);
                    if (trigSymbol != null && !trigSymbol.equals(data.getFieldValue(5)))
                        sb.append(" (" + trigSymbol + ")");
                }
            }

            // Each condition string is followed by a single space, in array order, with the
            // validity entry last when present.
            if (strConditons != null) {
                sb.append(". " + application.getResourceString("IF_LABEL") + " ");
                for (int i = 0; i < strConditons.length; i++)
                    sb.append(strConditons[i] + " ");
            }

            description = sb.toString();
            return description;

        }
        description = "";
        return description;
    }


    /**
     * Normalizes the stored text with Tools.parseAndReplaceDbString and parses the root
     * ConditionGroup from it. Null input or any exception gives null, and on an exception the
     * stack trace and the text are printed.
     */
    public ConditionGroup getXmlConditions(String info) {
        try {
            if (info == null)
                return null;
            info = Tools.parseAndReplaceDbString(info);
            ConditionGroup group = XmlConditionsTools.getRootConditionGroup(info);
            return group;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" ERRORE ---> " + info);
        }
        return null;
    }



    /**
     * Renders one string per condition at the same index, plus a final validity entry when vso is
     * set. Entries for condition types not handled below stay null, and the method returns null
     * when conditions is null.
     */
    public String[] getStringsConditions(Condition[] conditions, String trigSymbol, String flag, Number vso, boolean isAnd) {

        if (conditions == null)
            return null;

        String validityVso = null;
        // vso is epoch milliseconds. Flag "1" selects the force-to-market wording, and any other
        // value, null included, selects the good-until wording. A formatting exception just drops
        // the validity entry.
        if (vso != null) {
            try {
                Date d = new Date(vso.longValue());
                String time = timeFormat.format(d);
                if (flag != null && flag.equals("1"))
                    validityVso = application.getResourceString("FORCE_TO_MKT4_LABEL") + " "
                            + time;
                else
                    validityVso = application.getResourceString("GOOD_UNTIL_LABEL") + " "
                            + time;

            } catch (Exception ex) {
                ex.printStackTrace();
                validityVso = null;
            }
        }

        String[] conStr = null;
        if (validityVso != null) {
            conStr = new String[conditions.length + 1];
            conStr[conditions.length] = validityVso;
        } else
            conStr = new String[conditions.length];

        for (int j = 0; j < conditions.length; j++) {
            if (conditions[j] instanceof FixedStopCondition) {
                FixedStopCondition c = (FixedStopCondition) conditions[j];
                String temp = c.getType();
                // The operator is widened at its first '<' or '>', and any text after it is
                // dropped: "x<" becomes "x<=" and "x>" becomes "x>=". A type with neither
                // character is kept as it is.
                int index = temp.indexOf('<');
                if (index >= 0)
                    temp = temp.substring(0, index) + "<=";
                else {
                    index = temp.indexOf('>');
                    if (index >= 0)
                        temp = temp.substring(0, index) + ">=";
                }
                if (trigSymbol != null)
                    conStr[j] = application.getResourceString("TRD") + " " + temp + " "
                            + c.getFixedPriceLevel() + "(" + trigSymbol + ")";
                else
                    conStr[j] = application.getResourceString("TRD") + " " + temp + " "
                            + c.getFixedPriceLevel();

            } else if (conditions[j] instanceof DynamicStopCondition) {
                DynamicStopCondition c = (DynamicStopCondition) conditions[j];
                double delta = c.getDelta();

                // Converts the price delta to whole ticks, truncating toward zero: delta 0.5 with
                // tick 0.25 gives 2. A negative delta smaller than one tick, such as -0.2,
                // truncates to 0 and takes the max wording.
                delta = (int) (delta / tick.doubleValue());

                if (delta >= 0)
                    conStr[j] = application.getResourceString("FIND_MAX_REL_LABEL") + " " + (int) delta
                            + " ticks";
                else
                    conStr[j] = application.getResourceString("FIND_MIN_REL_LABEL") + " "
                            + Math.abs(delta) + " ticks";
            } else if (conditions[j] instanceof MultiDynamicStopCondition) {
                MultiDynamicStopCondition c = (MultiDynamicStopCondition) conditions[j];
                double deltaA = c.getDeltaA();
                double deltaB = c.getDeltaB();
                double over = c.getFixedPriceLevelB();

                // Both deltas become whole ticks the same way. The sign of deltaA alone picks the
                // max or min wording, and the B price level is printed unscaled.
                deltaA = (int) (deltaA / tick.doubleValue());
                deltaB = (int) (deltaB / tick.doubleValue());

                if (deltaA >= 0)
                    conStr[j] = application.getResourceString("FIND_MAX_REL_LABEL") + " "
                            + (int) deltaA + " ticks, "
                            + application.getResourceString("OVER_LABEL") + " " + over + " "
                            + application.getResourceString("SHORT_ADJ_STRING") + " "
                            + (int) deltaB;
                else
                    conStr[j] = application.getResourceString("FIND_MIN_REL_LABEL") + " "
                            + Math.abs((int) deltaA) + " ticks, "
                            + application.getResourceString("OVER_LABEL") + " " + over + " "
                            + application.getResourceString("SHORT_ADJ_STRING") + " "
                            + Math.abs((int) deltaB);
            } else if (conditions[j] instanceof TechIndicatorCondition) {
                TechIndicatorCondition c = (TechIndicatorCondition) conditions[j];
                
                // Only the first entry gets the AND/OR joiner, and only when there is more than
                // one condition; with conditions A and B joined by AND the text reads "A AND B".
                if (j == 0 && conditions.length >1)
                    conStr[j] = c.getConditionString() + (isAnd ? " AND " : " OR ");
                else
                    conStr[j] = c.getConditionString();
            }

        }

        return conStr;
    }

}

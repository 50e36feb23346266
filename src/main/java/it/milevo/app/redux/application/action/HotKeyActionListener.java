/*
 * Turns a configured hot key press into trading actions on the instrument shown by its HotKeyI
 * owner. The actions are a single buy or sell order, closing part of a position, reversing it, a
 * paired sell and buy, deleting working orders, or repricing one of them. Each press starts a new
 * thread that runs perform. perform first asks the owner whether trading is allowed and then
 * branches on the hot key's sign. Quantities and prices come from the hot key and from the owner's
 * live market data, and limit prices are moved by whole ticks through sumTick, which can follow a
 * DynamicTickDecoder. Validated orders go to the owner's verifyAndInsert methods, most deletions
 * go to the application's order entry manager, and problems surface as dialogs or through
 * handleException.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrderEntryMonitorWindow;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.DynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the three collaborators for one hot key binding. The shown code sets them once in the
 * constructor and only reads them afterwards, so one instance can serve repeated presses, each
 * running on its own thread.
 */
public class HotKeyActionListener implements ActionListener
{
    /**
     * Configuration read on every press. Its sign selects the branch in perform; its price type,
     * tick counts, quantity, trigger, delete and modify options fill in the details of that
     * branch.
     */
    protected HotKey hotkey;
    /**
     * Source of last, ask, bid and average cost prices, tick size, decoder, position, account and
     * working orders. It is also the target for order insertion, order modification and
     * delete-all.
     */
    protected HotKeyI owner;
    /**
     * Supplies resource strings, dialogs, user setup, instrument symbols, error handling and the
     * order entry manager used for single-order deletions.
     */
    protected Application application;

    /**
     * No argument is checked or read here; the first use of each one is inside perform.
     */
    public HotKeyActionListener( Application application, HotKeyI owner, HotKey hk )
    {
        hotkey = hk;
        this.owner = owner;
        this.application = application;
    }

    /**
     * Runs perform on a fresh thread for each event, so the caller returns at once while order
     * work and dialogs proceed. Two quick presses therefore run concurrently against the same
     * owner and hot key.
     */
    public void actionPerformed(ActionEvent e)
    {
        Runnable runnable = new Runnable() {
                public void run() {
                    perform();
                }
            };
        new Thread( runnable ).start();
    }

    /**
     * Dispatches on the hot key sign: buy or sell, close, buy-and-sell pair, delete, modify and
     * stop-and-reverse. A sign matching none of these does nothing. The tradability check at the
     * top guards every branch.
     */
    private void perform()
    {
        // When the owner is not tradable, only the warning is shown and no hot key action runs,
        // whatever the sign.
        if( !owner.isTradable() )
        {
            application.showMessageDialog( application.getResourceString( "CODE2_WARNING" ) );
            return;
        }
        // Single buy or sell order. The steps run in a fixed order: quantity, limit price,
        // optional trigger, account, then insertion. The first failure throws, and the catch below
        // turns it into a message, so nothing is inserted.
        if( hotkey.getSign().equals( hotkey.BUY_SIGN )
            || hotkey.getSign().equals( hotkey.SELL_SIGN ) )
        {
            try {
                //calcolo della quantità
                long qty = 0;
                // Quantity comes from one of three sources chosen by the hot key. Any other
                // quantity type leaves qty at 0, which the check further down rejects.
                if( hotkey.getQtyType() == HotKey.USER_QTY_TYPE )
                    qty = hotkey.getQuantity();
                else if( hotkey.getQtyType() == HotKey.DEF_QTY_TYPE )
                {

                    // Default quantity from instrument data. A non-zero value is used as is; zero
                    // falls back to a countervalue divided by the last price. A value that is not
                    // a Number leaves qty at 0.
                    Object n = owner.getDefaultQtyFromAnag();
                    if( n != null && n instanceof Number )
                    {
                        if( ((Number)n).intValue() != 0 )
                            qty = ((Number)n).intValue();
                        else
                        {
                            //il parametro vale 0, uso il controvalore
                            Number prc = owner.getLastPrice();
                            // The countervalue is kept per symbol in user setup, so the owner's
                            // instrument id is first mapped to its symbol.
                            String symbol = application.getStockAnagManager().getSymbolFromInstrumentId( owner.getStockInstrumentId() );
                            Number ctr = application.getUserSetup().getContervalue( symbol );
                            // Both a non-zero countervalue and a positive last price are needed.
                            // Example: countervalue 10000 at last price 3.3 gives 10000 / 3.3 =
                            // 3030.3, cast down to 3030. If either is missing, qty stays 0 and the
                            // press is rejected as an invalid quantity.
                            if( ctr != null && ctr.intValue() != 0 && prc != null && prc.doubleValue() > 0 )
                                qty = new Integer( (int)( ctr.intValue() / prc.doubleValue() ) ).intValue();
                        }
                    }

                }
                else if( hotkey.getQtyType() == HotKey.PF_QTY_TYPE )
                {
                    // Portfolio quantity uses the magnitude of the held position, so a short of
                    // -300 yields 300; the direction still comes from the hot key sign, not from
                    // the position.
                    Object n = owner.getPFQuantity();
                    if( n != null && n instanceof Number && ((Number)n).intValue() != 0 )
                        qty = Math.abs( ((Number)n).intValue() );
                }


                // Catches every way qty can end up unusable: an unknown type, a missing or zero
                // source, a countervalue too small for one unit, or a negative user or default
                // value. The label parameter names the field in the dialog.
                if( qty <= 0 )
                    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "LONG_QTA_LABEL" ) } );

                //calcolo del prezzo
                double prc = 0;
                // Signed number of ticks to move away from the reference price: positive raises
                // it, negative lowers it, and zero keeps it.
                int prcTick = hotkey.getPrcTick();
                // LDP stays the price parameter for every priced type; only the ECO type replaces
                // it. That is what lets the zero-price check below tell a missing price from an
                // intentional zero.
                String priceParam = "LDP";
                // tick is the static tick size. The decoder may be null, in which case sumTick
                // uses the static tick for every step.
                BigDecimal tick = (BigDecimal)owner.getTick();
                DynamicTickDecoder dynamicTickDecoder = (DynamicTickDecoder)owner.getDynamicTickDecoder();

                // ECO sends no limit price: prc stays 0 and the price parameter carries the type
                // instead.
                if( hotkey.getPrcType().equals( hotkey.ECO_PRC_TYPE ) )
                {
                    priceParam = HotKey.ECO_PRC_TYPE;
                    prc = 0;
                }
                else if( hotkey.getPrcType().equals( hotkey.TRD_PRC_TYPE ) )
                {
                    // Each reference-price branch needs a non-zero price and a non-zero tick;
                    // otherwise prc stays 0 and is rejected below.
                    Number lastPrc = owner.getLastPrice();
                    if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, lastPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.ASK_PRC_TYPE ) )
                {
                    Number askPrc = owner.getAskPrice();
                    if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, askPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.BID_PRC_TYPE ) )
                {
                    Number bidPrc = owner.getBidPrice();
                    if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, bidPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.PMC_PRC_TYPE ) )
                {
                    Number pmcPrc = owner.getPmcPrice();
                    if( pmcPrc != null && pmcPrc instanceof Number && pmcPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                    {
                        prc = sumTick( tick, prcTick, pmcPrc, dynamicTickDecoder  );
                        // After the tick shift, the average price is truncated to a multiple of
                        // the static tick. Example: average 10.037 with tick 0.01 and +2 ticks
                        // gives 10.057, then (int)(1005.7) = 1005, so 10.05. The truncation uses
                        // the static tick even when a decoder supplied the step sizes.
                        prc = ( (int)( prc / tick.doubleValue() ) ) * tick.doubleValue();
                    }
                }

                // Rejects a zero price unless the ECO type chose it on purpose; an unknown price
                // type also leaves LDP with 0 and ends here.
                if( prc == 0 && priceParam.equals( "LDP" ) )
                    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "LONG_PZO_LABEL" ) } );


                //prezzo di attivazione e segno
                double trigPrc = 0;
                // trigParam stays null when no trigger is wanted and for the dynamic stop types.
                String trigParam = null;
                // Filled only by the maximum and minimum trigger types and passed to the owner
                // alongside the order.
                String xmlCondition = null;

                // Signed tick offset for a fixed trigger price, or the tick count that sizes the
                // dynamic stop delta.
                int trigTickPrc = hotkey.getTrigPrcTick();

                // A trigger is built only when both its price type and its sign are set. If either
                // is NONE, trigPrc 0 and trigParam null reach the owner.
                if( !hotkey.getTrigPrcType().equals(HotKey.NONE_TRIG_PRC_TYPE) //nessun attivanzione
                    && !hotkey.getTrigSign().equals(HotKey.NONE_TRIG_SIGN) )
                {

                    // The four fixed-price trigger types mirror the limit price branches above:
                    // each shifts its reference by trigTickPrc ticks and passes the hot key's
                    // trigger sign through as trigParam.
                    if( hotkey.getTrigPrcType().equals( hotkey.TRD_TRIG_PRC_TYPE ) )
                    {
                        // trigParam is set before the reference price is checked. A missing price
                        // or tick leaves trigPrc at 0, which is rejected below.
                        trigParam = hotkey.getTrigSign();
                        Number lastPrc = owner.getLastPrice();
                        if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
                            && tick != null && tick.doubleValue() != 0 )
                            trigPrc = sumTick( tick, trigTickPrc, lastPrc, dynamicTickDecoder );
                    }
                    else if( hotkey.getTrigPrcType().equals( hotkey.ASK_TRIG_PRC_TYPE ) )
                    {
                        trigParam = hotkey.getTrigSign();
                        Number askPrc = owner.getAskPrice();
                        if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
                            && tick != null && tick.doubleValue() != 0 )
                            trigPrc = sumTick( tick, trigTickPrc, askPrc, dynamicTickDecoder );
                    }
                    else if( hotkey.getTrigPrcType().equals( hotkey.BID_TRIG_PRC_TYPE ) )
                    {
                        trigParam = hotkey.getTrigSign();
                        Number bidPrc = owner.getBidPrice();
                        if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
                            && tick != null && tick.doubleValue() != 0 )
                            trigPrc = sumTick( tick, trigTickPrc, bidPrc, dynamicTickDecoder );
                    }
                    else if( hotkey.getTrigPrcType().equals( hotkey.PMC_TRIG_PRC_TYPE ) )
                    {
                        trigParam = hotkey.getTrigSign();
                        Number pmcPrc = owner.getPmcPrice();
                        if( pmcPrc != null && pmcPrc instanceof Number && pmcPrc.doubleValue() != 0
                            && tick != null && tick.doubleValue() != 0 )
                        {
                            trigPrc = sumTick( tick, trigTickPrc, pmcPrc, dynamicTickDecoder );
                            // Same truncation to the static tick grid as the average-price limit
                            // price above.
                            trigPrc = ( (int)( trigPrc / tick.doubleValue() ) ) * tick.doubleValue();
                        }
                    }
                    else if( hotkey.getTrigPrcType().equals( hotkey.MAX_TRIG_PRC_TYPE ) )
                    {

                        // Dynamic stops accept only the FIND trigger sign; a null or other sign
                        // aborts with an undefined-parameter message naming the dynamic condition.
                        if( hotkey.getTrigSign()==null || !hotkey.getTrigSign().equals(HotKey.FIND_TRIG_SIGN) )
                            throw new ApplicationException( 668015, new Object[]{ application.getResourceString( "DYNAMIC_COND_LABEL" ) } );
                        else
                        {
                            // No fixed trigger price is sent for a dynamic stop. Clearing
                            // trigParam keeps the check after the trigger block from rejecting
                            // trigPrc 0.
                            trigPrc = 0;
                            trigParam = null;
                            // The condition is given only a delta and the setTrueOnceTrueAlways
                            // flag; the owner receives it as XML, not as an object.
                            DynamicStopCondition dynamicCondition = new DynamicStopCondition();


                            //delta currentProfit
                            Number lastPrc = owner.getLastPrice();
                            // The decoder is consulted only when both it and a last price exist; a
                            // null result falls back to the static tick in the next step.
                            BigDecimal dynTick = ( dynamicTickDecoder == null || lastPrc == null ) ? null : dynamicTickDecoder.findDinamicTick( lastPrc );
                            // Profit delta for the dynamic stop. It uses the decoder's tick at the
                            // last price when it returns one and the static tick otherwise. With 5
                            // ticks of 0.01, the delta is 0.05.
                            double delta = trigTickPrc * ( (dynTick == null) ? tick.doubleValue() : dynTick.doubleValue() );

                            dynamicCondition.setDelta( delta );
                            dynamicCondition.setTrueOnceTrueAlways( true );

                            // Wraps the single condition in an AND group bound to this instrument,
                            // then serializes the group; the two null arguments to getXmlInfos are
                            // passed as given.
                            ConditionGroup group = new ConditionGroup( new Condition[]{ dynamicCondition } );
                            group.setInstrumentIds( new String[]{ owner.getStockInstrumentId() } );
                            group.setANDGroup( true );

                            xmlCondition = XmlConditionsTools.getXmlInfos( group, null, null );
                        }
                    }
                    else if( hotkey.getTrigPrcType().equals( hotkey.MIN_TRIG_PRC_TYPE ) )
                    {

                        if( hotkey.getTrigSign()==null || !hotkey.getTrigSign().equals(HotKey.FIND_TRIG_SIGN) )
                            throw new ApplicationException( 668015, new Object[]{ application.getResourceString( "DYNAMIC_COND_LABEL" ) } );
                        else
                        {


                            trigPrc = 0;
                            trigParam = null;
                            // Built like the maximum case, but the delta is negative and always
                            // uses the static tick, never the decoder: 4 ticks of 0.05 give 4 *
                            // 0.05 * -1 = -0.2.
                            DynamicStopCondition dynamicCondition = new DynamicStopCondition();

                            //delta currentProfit
                            double delta = trigTickPrc * tick.doubleValue() * -1;

                            dynamicCondition.setDelta( delta );
                            dynamicCondition.setTrueOnceTrueAlways( true );

                            // Same single-condition AND group and serialization as the maximum
                            // case.
                            ConditionGroup group = new ConditionGroup( new Condition[]{ dynamicCondition } );
                            group.setInstrumentIds( new String[]{ owner.getStockInstrumentId() } );
                            group.setANDGroup( true );

                            xmlCondition = XmlConditionsTools.getXmlInfos( group, null, null );
                        }
                    }
                }

                // Dynamic stops pass this check because their trigParam is null; a requested fixed
                // trigger without a usable price fails here with the trigger price label.
                if( trigParam != null && trigPrc == 0 )
                    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "TRIG_PRICE_LABEL" ) } );

                //conto destinazione
                String tradeAccountParameter = owner.getAccount();
                // The account is checked after price and trigger, so a press with both an unusable
                // price and no account reports only the price.
                if( tradeAccountParameter == null )
                {
                    ApplicationException exception = new ApplicationException( 667029 );
                    throw exception;
                }




                // No quantity parameter is used; the numeric qty alone carries the size.
                String qtyParam = null;
                // Only here does the order leave this method. Any exception the owner throws
                // during verification or insertion is caught below, like the validation errors.
                owner.verifyAndInsertOrders( xmlCondition, hotkey.getSign(), qty, prc, qtyParam, priceParam, trigPrc, trigParam, tradeAccountParameter );
            }
            catch ( Exception ex )
            {
                // Only codes 668014 and 668015 produce a dialog, using the first error parameter
                // as the label. Other ApplicationException codes, such as 667029 for a missing
                // account, and non-application exceptions go to handleException.
                if( ex instanceof ApplicationException )
                {
                    ApplicationException ae = (ApplicationException)ex;
                    // The first error parameter is the resource label attached when the exception
                    // was thrown above, such as the quantity, price or trigger price label.
                    if( ae.getErrorCode() == 668014 )
                        application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" ) + " " + ae.getErrorParameters()[0] );
                    else if( ae.getErrorCode() == 668015 )
                        application.showMessageDialog( application.getResourceString( "UNDEFINED_PARAMETER" ) + " " + ae.getErrorParameters()[0] );
                    else
                        application.handleException( ex );
                }
                else
                    application.handleException( ex );
            }


        }
        else if( hotkey.getSign().equals( hotkey.CLOSE_ACTION ) )
        {
            //recupero la posizione
            long positionQty = owner.getPFQuantity().longValue();

            // A flat position shows the ERROR_666113 resource error and nothing is sent. This
            // branch has no try/catch, so each problem below is reported directly, followed by a
            // return.
            if( positionQty != 0 )
            {
                // Percentage of the open position to close, applied when the quantity is computed
                // further down.
                double closePercentage = hotkey.getClosePercentage();
                //calcolo del prezzo
                double prc = 0;
                // Close orders shift their reference by the hot key's close tick count, not by the
                // buy or sell price tick.
                int prcTick = hotkey.getCloseTick();
                String priceParam = "LDP";
                BigDecimal tick = (BigDecimal)owner.getTick();
                DynamicTickDecoder dynamicTickDecoder = (DynamicTickDecoder)owner.getDynamicTickDecoder();

                // Price selection repeats the buy or sell branch, including ECO and the
                // average-price truncation.
                if( hotkey.getPrcType().equals( hotkey.ECO_PRC_TYPE ) )
                {
                    priceParam = HotKey.ECO_PRC_TYPE;
                    prc = 0;
                }
                else if( hotkey.getPrcType().equals( hotkey.TRD_PRC_TYPE ) )
                {
                    Number lastPrc = owner.getLastPrice();
                    if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, lastPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.ASK_PRC_TYPE ) )
                {
                    Number askPrc = owner.getAskPrice();
                    if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, askPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.BID_PRC_TYPE ) )
                {
                    Number bidPrc = owner.getBidPrice();
                    if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                        prc = sumTick( tick, prcTick, bidPrc, dynamicTickDecoder );
                }
                else if( hotkey.getPrcType().equals( hotkey.PMC_PRC_TYPE ) )
                {
                    Number pmcPrc = owner.getPmcPrice();
                    if( pmcPrc != null && pmcPrc instanceof Number && pmcPrc.doubleValue() != 0
                        && tick != null && tick.doubleValue() != 0 )
                    {
                        prc = sumTick( tick, prcTick, pmcPrc, dynamicTickDecoder );
                        prc = ( (int)( prc / tick.doubleValue() ) ) * tick.doubleValue();
                    }
                }


                //conto destinazione
                String tradeAccountParameter = owner.getAccount();
                // Here the account is checked before the price, and a missing account goes
                // straight to handleException, since no catch surrounds this code.
                if( tradeAccountParameter == null )
                {
                    ApplicationException exception = new ApplicationException( 667029 );
                    application.handleException( exception );
                    return;
                }

                // Builds the same message text that the buy or sell catch shows for an invalid
                // price.
                if( prc == 0 && priceParam.equals( "LDP" ) )
                {
                    application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" ) + " " + application.getResourceString( "LONG_PZO_LABEL" ) );
                    return;
                }


                String qtyParam = null;

                // Dividing by 100.0 keeps the percentage in floating point, and the cast truncates
                // toward zero. Example: position 250 at 40% gives 100; position -250 at 50% gives
                // -125; position 3 at 20% gives 0.6, truncated to 0, which shows the invalid
                // quantity message.
                long qty = (long)((positionQty / 100.0) * closePercentage);
                if( qty != 0 )
                {

                    String sign = null;
                    // Closing goes against the position: a long (positive) quantity sells and a
                    // short one buys. qty is flipped to positive because the orders carry size and
                    // direction separately.
                    if( qty >= 0 )
                    {
                        sign = hotkey.SELL_SIGN;
                    }
                    else
                    {
                        sign = hotkey.BUY_SIGN;
                        qty = -qty;
                    }

                    // Close orders carry no condition XML and no trigger.
                    owner.verifyAndInsertOrders( null, sign, qty, prc, qtyParam, priceParam,0, null, tradeAccountParameter );
                }
                else application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" )
                                                    + " " +
                                                    application.getResourceString( "LONG_QTA_LABEL" ) );

            }
            else
                application.showMessageDialog( application.getResourseError( "ERROR_666113" ) );



        }
	//acquisto vendita quantita uguali
	else if( hotkey.getSign().equals( hotkey.BUY_SELL_ACTION ) )
	{
	    // Pair of orders with equal quantity: a sell priced from the first reference and a buy
	    // priced from the second. Validation finishes before any order is sent, and errors are
	    // caught below.
	    try {
		//calcolo della quantità
		long qty = 0L;
		// Only the user and default quantity types apply here. The default has no countervalue
		// fallback, and the portfolio type leaves qty at 0, so it is rejected.
		if( hotkey.getQtyType() == HotKey.USER_QTY_TYPE )
		    qty = hotkey.getQuantity();
		else if( hotkey.getQtyType() == HotKey.DEF_QTY_TYPE )
		{

		    Object n = owner.getDefaultQtyFromAnag();
		    if( n != null && n instanceof Number && ((Number)n).intValue() != 0 )
			qty = ((Number)n).intValue();


		}


		if( qty <= 0 )
		    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "LONG_QTA_LABEL" ) } );

		//calcolo del prezzo
		double sellPrc = 0;
		double buyPrc = 0;
		// The first tick offset prices the sell order and the second prices the buy order; each
		// may be positive or negative.
		int firstPrcTick = hotkey.getFirstTicksBuyAndSell();
		int secondPrcTick = hotkey.getSecondTicksBuyAndSell();

		BigDecimal tick = (BigDecimal)owner.getTick();
		DynamicTickDecoder dynamicTickDecoder = (DynamicTickDecoder)owner.getDynamicTickDecoder();

		// References are compared with == against the HotKey constants; a reference other than
		// last, ask or bid leaves the price at 0.
		if( hotkey.getFirstReferencePrice() == HotKey.LAST_REFERENCE_PRICE )
		{
		    Number lastPrc = owner.getLastPrice();
		    if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			sellPrc = sumTick( tick, firstPrcTick, lastPrc, dynamicTickDecoder );
		}
		else if( hotkey.getFirstReferencePrice() == HotKey.ASK_REFERENCE_PRICE )
		{
		    Number askPrc = owner.getAskPrice();
		    if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			sellPrc = sumTick( tick, firstPrcTick, askPrc, dynamicTickDecoder );
		}
		else if( hotkey.getFirstReferencePrice() == HotKey.BID_REFERENCE_PRICE )
		{
		    Number bidPrc = owner.getBidPrice();
		    if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			sellPrc = sumTick( tick, firstPrcTick, bidPrc, dynamicTickDecoder );
		}


		// Each leg's price is checked on its own, with the same price label for both, so the
		// message does not say which leg failed.
		if( sellPrc == 0 )
		    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "LONG_PZO_LABEL" ) } );





		if( hotkey.getSecondReferencePrice() == HotKey.LAST_REFERENCE_PRICE )
		{
		    Number lastPrc = owner.getLastPrice();
		    if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			buyPrc = sumTick( tick, secondPrcTick, lastPrc, dynamicTickDecoder );
		}
		else if( hotkey.getSecondReferencePrice() == HotKey.ASK_REFERENCE_PRICE )
		{
		    Number askPrc = owner.getAskPrice();
		    if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			buyPrc = sumTick( tick, secondPrcTick, askPrc, dynamicTickDecoder );
		}
		else if( hotkey.getSecondReferencePrice() == HotKey.BID_REFERENCE_PRICE )
		{
		    Number bidPrc = owner.getBidPrice();
		    if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			buyPrc = sumTick( tick, secondPrcTick, bidPrc, dynamicTickDecoder );
		}




		if( buyPrc == 0 )
		    throw new ApplicationException( 668014, new Object[]{ application.getResourceString( "LONG_PZO_LABEL" ) } );

		//conto destinazione
		String tradeAccountParameter = owner.getAccount();
		if( tradeAccountParameter == null )
		{
		    ApplicationException exception = new ApplicationException( 667029 );
		    throw exception;
		}


		// The buy must be strictly below the sell. Example: a sell from ask 10.02 plus 2 ticks of
		// 0.01 is 10.04, and a buy from bid 10.00 minus 1 tick is 9.99; 9.99 < 10.04, so both
		// orders go to the owner. Equal prices show the warning instead.
		if ( buyPrc < sellPrc )
		{
		    owner.verifyAndInsertTwoOrders( qty, sellPrc, buyPrc,
						    owner.getAccount() );
		}
		else
		{
		    application.showMessageDialog( application.getResourceString( "BUYPRC_BIGGER_THAN_SELLPRC_WARNING" ) );
		}
	    }
	    catch ( Exception ex )
	    {
		// Codes 668014 and 668015 become dialogs with the attached label, as in the buy or sell
		// branch; exceptions that are not application exceptions go to handleException.
		if( ex instanceof ApplicationException )
		{
		    ApplicationException ae = (ApplicationException)ex;
		    if( ae.getErrorCode() == 668014 )
			application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" ) + " " + ae.getErrorParameters()[0] );
		    else if( ae.getErrorCode() == 668015 )
			application.showMessageDialog( application.getResourceString( "UNDEFINED_PARAMETER" ) + " " + ae.getErrorParameters()[0] );
		}
		else
		    application.handleException( ex );
	    }
	}
	// order fields: 0 id, 1 order number, 2 creation time, 3 sign, 9 price
	else if( hotkey.getSign().equals( hotkey.DELETE_ACTION ) )
	{
	    // Delete last: fetches every working order and deletes the one with the latest creation
	    // time.
	    if( hotkey.getDeleteOption() == hotkey.DELETE_LAST_OPTION )
	    {
		boolean result = true;
		// A null list is shown as an unusable hot key; an empty list is reported as nothing to
		// delete.
		Vector orders = owner.getAllOrdersOnMarket( HotKey.ALL_ORDERS, false, false );
		if( orders != null )
		{
		    if( orders.size() > 0 )
		    {
		        Enumeration en = orders.elements();

			long timeParamenter = 0L;
		        DataI lastOrder = null;
			while( en.hasMoreElements() )
			{
			    DataI ord = (DataI)en.nextElement();
			    // Keeps the order with the largest creation time. The strict comparison keeps the
			    // first one seen on ties, and because timeParamenter starts at 0, only positive
			    // times can be selected.
			    if( ( (Number)ord.getFieldValue( 2 )).longValue() >timeParamenter)
			    {
				lastOrder = ord;
				timeParamenter = ((Number)ord.getFieldValue( 2 )).longValue();
			    }
			}


			// The confirmation dialog appears only when the user setup asks for it; otherwise
			// result stays true and the order is deleted at once.
			if( application.getUserSetup().getShowCancelMsg() )
			{
			    String text = application.getResourceStringParameter( "DELETE_ORDER_WARNING", (Number)lastOrder.getFieldValue( 1 ) );
			    result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			}
			if( result )
			    application.getOrderEntryManager().deleteOrder( (Number)lastOrder.getFieldValue( 0 ) );
		    }
		    else
		    {
			String text = application.getResourceString( "NO_DEL_ORDERS_WARNING" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_ALL_OPTION )
	    {
		// Monitor windows refuse delete-all. Because owner is declared as HotKeyI, the next test
		// holds for any non-null owner, which then deletes all its orders itself.
		if( owner instanceof OrderEntryMonitorWindow )
		{
		    String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
		else if( owner instanceof HotKeyI )
		    owner.deleteAllOrders();
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_PURCHASE_ORDERS_OPTION )
	    {
		boolean result = true;
		// Deletes every working buy order after at most one confirmation, one by one in list
		// order.
		Vector orders = owner.getAllOrdersOnMarket( HotKey.PURCHASE_ORDERS, true, false );
		if( orders != null )
		{
		    if( orders.size() > 0 )
		    {
			if( application.getUserSetup().getShowCancelMsg() )
			{
			    String text = application.getResourceString( "DELETE_ALL_PURCHASE_ORDERS_WARNING" );
			    result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			}
			if( result )
			{
			    Enumeration en = orders.elements();
			    while( en.hasMoreElements() )
				application.getOrderEntryManager().deleteOrder( (Number)((DataI)en.nextElement()).getFieldValue( 0 ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NO_PURCHASE_ORDERS_TO_DELETE_WARNING" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_SALE_ORDERS_OPTION )
	    {
		boolean result = true;
		// Same as the purchase case, for sell orders.
		Vector orders = owner.getAllOrdersOnMarket( HotKey.SALE_ORDERS, true, false );
		if( orders != null )
		{
		    if( orders.size() > 0 )
		    {
			if( application.getUserSetup().getShowCancelMsg() )
			{
			    String text = application.getResourceString( "DELETE_ALL_SALE_ORDERS_WARNING" );
			    result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			}
			if( result )
			{
			    Enumeration en = orders.elements();
			    while( en.hasMoreElements() )
				application.getOrderEntryManager().deleteOrder( (Number)((DataI)en.nextElement()).getFieldValue( 0 ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NO_SALE_ORDERS_TO_DELETE_WARNING" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_BEST_ORDERS_OPTION )
	    {
		// Delete best: picks the working order closest to the touch on its own side and deletes
		// it.
		boolean result = true;
		Vector orders = owner.getAllOrdersOnMarket( HotKey.ALL_ORDERS, false, false );
		Number orderNumber = null;
		// Both bid and ask are needed because buy orders are measured against the bid and sell
		// orders against the ask.
		if( owner.getBidPrice() != null && owner.getAskPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{

			    double bidPrc = owner.getBidPrice().doubleValue();
			    double askPrc = owner.getAskPrice().doubleValue();


			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo

			    Number bestOrder = ( (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber = ( (Number)((DataI)obj).getFieldValue( 1 ) );

			    double offset;
			    // Distance from the touch: for a buy order (side C) it is bid minus order price,
			    // and for a sell order it is order price minus ask. Example: bid 10.00 and ask
			    // 10.02 give 0.02 for a buy at 9.98 and 0.01 for a sell at 10.03, so the sell is
			    // closer.
			    if( ((String)((DataI)obj).getFieldValue( 3 )).equals( "C" ))
				offset = bidPrc - ((Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    else
				offset = -askPrc + ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();

			    long timeParamenter = ( (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				Number p = ( (Number)((DataI)obj).getFieldValue( 9 ));
				// Orders after the first that have no price in field 9 are skipped.
				if( p != null )
				{

				    double prcOfOrder = p.doubleValue();
				    if( ((String)((DataI)obj).getFieldValue( 3 )).equals( "C" ) )
				    {//ordini di acquisto
					// The smallest distance wins. An order priced through the touch has a negative
					// distance and beats any resting one. On an exact tie, the order with the
					// later creation time replaces the current best.
					if( bidPrc - prcOfOrder < offset || (
					    bidPrc - prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
					{
					    offset = bidPrc - prcOfOrder;
					    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
					    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
					    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
					}
				    }
				    else
				    {//ordini di vendita
					if( -askPrc + prcOfOrder < offset || (
					    -askPrc + prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
					{
					    offset = -askPrc + prcOfOrder;
					    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
					    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
					    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
					}
				    }
				}
			    }
			    // The confirmation names the winning order's number, and the deletion uses its id.
			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "DELETE_ORDER_WARNING", orderNumber );
				result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			    }

			    if( result )
				application.getOrderEntryManager().deleteOrder( bestOrder );
			}
			else
			{
			    String text = application.getResourceString( "NO_DEL_ORDERS_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_BEST_PURCHASE_ORDERS_OPTION )
	    {
		boolean result = true;
		// Only buy orders, measured against the bid with the same smallest-distance, later-on-tie
		// rule as above.
		Vector orders = owner.getAllOrdersOnMarket( HotKey.PURCHASE_ORDERS, false, false );
		Number orderNumber = null;
		if( owner.getBidPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{

			    double prc = owner.getBidPrice().doubleValue();

			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo

			    Number bestOrder = ( (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber = ( (Number)((DataI)obj).getFieldValue( 1 ) );

			    // Example: with bid 10.00, orders at 9.95 and 9.98 give distances 0.05 and 0.02,
			    // so 9.98 is chosen.
			    double offset = prc - ((Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    long timeParamenter = ( (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				double prcOfOrder = ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();

				if(  prc - prcOfOrder < offset || (
				    prc - prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				{
				    offset = prc - prcOfOrder;
				    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
				    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
				    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
				}
			    }
			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "DELETE_ORDER_WARNING", orderNumber );
				result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			    }
			    if( result )
				application.getOrderEntryManager().deleteOrder( bestOrder );
			}
			else
			{
			    String text = application.getResourceString( "NO_PURCHASE_ORDERS_TO_DELETE_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }

		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getDeleteOption() == hotkey.DELETE_BEST_ORDERS_SALE_OPTION )
	    {
		boolean result = true;
		// Only sell orders, measured against the ask.
		Vector orders = owner.getAllOrdersOnMarket( HotKey.SALE_ORDERS, false, false );
		Number orderNumber = null;
		if( owner.getAskPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{
			    double prc = owner.getAskPrice().doubleValue();

			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo

			    Number bestOrder = ( (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber = ( (Number)((DataI)obj).getFieldValue( 1 ) );

			    // Example: with ask 10.02, orders at 10.05 and 10.03 give distances 0.03 and 0.01,
			    // so 10.03 is chosen.
			    double offset = -prc + ((Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    long timeParamenter = (  (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				double prcOfOrder = ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();

				if(	-prc + prcOfOrder < offset || (
				    -prc + prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				{
				    offset = -prc + prcOfOrder;
				    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
				    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
				    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
				}
			    }
			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "DELETE_ORDER_WARNING", orderNumber );
				result = application.showCancelOrderDialog( text, application.getResourceString( "UPPER_DELETE_ORDER" ), null );
			    }
			    if( result )
				application.getOrderEntryManager().deleteOrder( bestOrder );
			}
			else
			{
			    String text = application.getResourceString( "NO_SALE_ORDERS_TO_DELETE_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }

		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	}
	else if( hotkey.getSign().equals( hotkey.MODIFY_ACTION ) )
	{
	    // Modify last: same latest-creation-time pick as delete last, over the list the owner
	    // returns when its third argument is true, then reprices that order.
	    if( hotkey.getModifyOption() == hotkey.MODIFY_LAST )
	    {
		boolean result = true;
		Vector orders = owner.getAllOrdersOnMarket( HotKey.ALL_ORDERS, false, true );
		if( orders != null )
		{
		    if( orders.size()>0)
		    {
		        Enumeration en = orders.elements();

			DataI lastOrder = null;
			long timeParamenter = 0L;

			while( en.hasMoreElements() )
			{

			    DataI ord = (DataI)en.nextElement();
			    if( ( (Number)ord.getFieldValue( 2 )).longValue() >timeParamenter)
			    {
				lastOrder = ord;
				timeParamenter = ((Number)ord.getFieldValue( 2 )).longValue();
			    }
			}

			if( application.getUserSetup().getShowCancelMsg() )
			{
			    String text = application.getResourceStringParameter( "MODIFY_ORDERS_WARNING", (Number)lastOrder.getFieldValue( 1 ) );
			    // Here the yes or no answer comes from showOptionDialog rather than the
			    // cancel-order dialog.
			    result = application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}

			if( result )
			{
			    //modificare
			    Number orderPrc = ((Number)lastOrder.getFieldValue( 9 ));
			    // The new price is the order's own price moved by getDeltaPrz ticks through
			    // sumTick. Example: 10.00 with +2 ticks of 0.01 and no decoder gives 10.02.
			    double newPrc = sumTick( (BigDecimal)owner.getTick(), hotkey.getDeltaPrz(), orderPrc, (DynamicTickDecoder)owner.getDynamicTickDecoder() );
			    // The new price goes in as a Double, and the quantity delta is passed on unchanged
			    // for the owner to apply.
			    owner.modifyOrder( lastOrder, new Double( newPrc ), hotkey.getDeltaQty() );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NO_MOD_ORDERS_WARNING" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getModifyOption() == hotkey.MODIFY_BEST )
	    {
		boolean result = true;
		Vector orders = owner.getAllOrdersOnMarket( HotKey.ALL_ORDERS, false, true );
		Number orderNumber = null;
		if( owner.getBidPrice() != null && owner.getAskPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{

			    double bidPrc = owner.getBidPrice().doubleValue();
			    double askPrc = owner.getAskPrice().doubleValue();



			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo
			    DataI bestOrderDataI = (DataI)obj;
			    Number bestOrder =  ( (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber =  ( (Number)((DataI)obj).getFieldValue( 1 ) );
			    long timeParamenter = ( (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    double offset;
			    if( ((String)((DataI)obj).getFieldValue( 3 )).equals( "C" ))
				offset = bidPrc - ((Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    else
				offset = -askPrc + ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();


			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				double prcOfOrder = ( (Number)((DataI)obj).getFieldValue( 9 ) ).doubleValue();


				if( ((String)((DataI)obj).getFieldValue( 3 )).equals( "C" ) )
				{//ordini di acquisto
				    if( bidPrc - prcOfOrder < offset || (
					bidPrc - prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				    {
					offset = bidPrc - prcOfOrder;
					bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
					orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
					timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
					bestOrderDataI = (DataI)obj;
				    }
				}
				else
				{//ordini di vendita
				    if( -askPrc + prcOfOrder < offset || (
					-askPrc + prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				    {
					offset = -askPrc + prcOfOrder;
					bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
					orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
					timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
					bestOrderDataI = (DataI)obj;

				    }
				}
			    }

			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "MODIFY_ORDERS_WARNING", orderNumber );
				result = application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			    }

			    if( result )
			    {
				//modificare
				Number orderPrc = ((Number)bestOrderDataI.getFieldValue( 9 ));
				double newPrc = sumTick( (BigDecimal)owner.getTick(), hotkey.getDeltaPrz(), orderPrc, (DynamicTickDecoder)owner.getDynamicTickDecoder() );
				owner.modifyOrder( bestOrderDataI, new Double( newPrc ), hotkey.getDeltaQty() );

			    }
			}
			else
			{
			    String text = application.getResourceString( "NO_MOD_ORDERS_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getModifyOption() == hotkey.MODIFY_BEST_PURCHASE )
	    {
		// Modify best purchase: buy orders measured against the bid; the winner is repriced as
		// above.
		boolean result = true;
		Vector orders = owner.getAllOrdersOnMarket( HotKey.PURCHASE_ORDERS, false, true );
		Number orderNumber = null;
		if( owner.getBidPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{
			    double prc = owner.getBidPrice().doubleValue();

			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo

			    DataI bestOrderDataI = (DataI)obj;
			    Number bestOrder = ( (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber = ( (Number)((DataI)obj).getFieldValue( 1 ) );

			    double offset = prc - ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    long timeParamenter = ( (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				double prcOfOrder = ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();

				if( prc - prcOfOrder < offset || (
				    prc - prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				{
				    offset = prc - prcOfOrder;
				    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
				    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
				    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
				    bestOrderDataI = (DataI)obj;
				}
			    }

			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "MODIFY_ORDERS_WARNING", orderNumber );
				result = application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			    }

			    if( result )//modificare
			    {
				Number orderPrc = ((Number)bestOrderDataI.getFieldValue( 9 ));
				double newPrc = sumTick( (BigDecimal)owner.getTick(), hotkey.getDeltaPrz(), orderPrc, (DynamicTickDecoder)owner.getDynamicTickDecoder() );
				owner.modifyOrder( bestOrderDataI, new Double( newPrc ), hotkey.getDeltaQty() );
			    }
			}
			else
			{
			    String text = application.getResourceString( "NO_PURCHASE_MODIFIABLE_ORDERS_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }
	    else if( hotkey.getModifyOption() == hotkey.MODIFY_BEST_SALE )
	    {
		// Modify best sale: sell orders measured against the ask; the winner is repriced as above.
		boolean result = true;
		Vector orders = owner.getAllOrdersOnMarket( HotKey.SALE_ORDERS, false, true );
		Number orderNumber = null;
		if( owner.getAskPrice() != null )
		{
		    if( orders != null )
		    {
			if( orders.size() > 0 )
			{
			    double prc = owner.getAskPrice().doubleValue();

			    Enumeration en = orders.elements();
			    Object obj = en.nextElement();//prendo il primo

			    DataI bestOrderDataI = (DataI)obj;
			    Number bestOrder = (  (Number)((DataI)obj).getFieldValue( 0 ) );
			    orderNumber = (  (Number)((DataI)obj).getFieldValue( 1 ) );

			    double offset = -prc + ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();
			    long timeParamenter = ( (Number)((DataI)obj).getFieldValue( 2 )).longValue();

			    while( en.hasMoreElements() )
			    {
				obj = en.nextElement();
				double prcOfOrder = ( (Number)((DataI)obj).getFieldValue( 9 )).doubleValue();

				if(	-prc + prcOfOrder < offset || (
				    -prc + prcOfOrder == offset && timeParamenter < ((Number)((DataI)obj).getFieldValue( 2 )).longValue() ))
				{
				    offset = -prc + prcOfOrder;
				    bestOrder = ((Number)((DataI)obj).getFieldValue( 0 ));
				    orderNumber = ((Number)((DataI)obj).getFieldValue( 1 ));
				    timeParamenter = ((Number)((DataI)obj).getFieldValue( 2 )).longValue();
				    bestOrderDataI = (DataI)obj;
				}
			    }

			    if( application.getUserSetup().getShowCancelMsg() )
			    {
				String text = application.getResourceStringParameter( "MODIFY_ORDERS_WARNING", orderNumber );
				result = application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			    }

			    if( result )//modificare
			    {
				Number orderPrc = (  (Number)bestOrderDataI.getFieldValue( 9 ) );
				double newPrc = sumTick( (BigDecimal)owner.getTick(), hotkey.getDeltaPrz(), orderPrc, (DynamicTickDecoder)owner.getDynamicTickDecoder() );
				owner.modifyOrder( bestOrderDataI, new Double( newPrc ), hotkey.getDeltaQty() );
			    }
			}
			else
			{
			    String text = application.getResourceString( "NO_SALE_MODIFIABLE_ORDERS_WARNING" );
			    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
			}
		    }
		    else
		    {
			String text = application.getResourceString( "NOT_USABLE_HOTKEY" );
			application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		    }
		}
		else
		{
		    String text = application.getResourceString( "NO_BEST_ORDER_WARNIG" );
		    application.showOptionDialog( null, text, application.getResourceString( "WARNING_LABEL" ) );
		}
	    }

	}
	else if( hotkey.getSign().equals( hotkey.STOPREV_ACTION ) )
	{

	    //recupero la posizione
	    long positionQty = owner.getPFQuantity().longValue();
	    // Stop and reverse needs an open position; a flat one shows the same ERROR_666113 message
	    // as close.
	    if( positionQty != 0 )
	    {
		//calcolo del prezzo
		double prc = 0;
		// Priced like the close action: close tick count, the same price types and the same
		// average-price truncation.
		int prcTick = hotkey.getCloseTick();
		String priceParam = "LDP";
		BigDecimal tick = (BigDecimal)owner.getTick();
		DynamicTickDecoder dynamicTickDecoder = (DynamicTickDecoder)owner.getDynamicTickDecoder();

		if( hotkey.getPrcType().equals( hotkey.ECO_PRC_TYPE ) )
		{
		    priceParam = HotKey.ECO_PRC_TYPE;
		    prc = 0;
		}
		else if( hotkey.getPrcType().equals( hotkey.TRD_PRC_TYPE ) )
		{
		    Number lastPrc = owner.getLastPrice();
		    if( lastPrc != null && lastPrc instanceof Number && lastPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			prc = sumTick( tick, prcTick, lastPrc, dynamicTickDecoder );
		}
		else if( hotkey.getPrcType().equals( hotkey.ASK_PRC_TYPE ) )
		{
		    Number askPrc = owner.getAskPrice();
		    if( askPrc != null && askPrc instanceof Number && askPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			prc = sumTick( tick, prcTick, askPrc, dynamicTickDecoder );
		}
		else if( hotkey.getPrcType().equals( hotkey.BID_PRC_TYPE ) )
		{
		    Number bidPrc = owner.getBidPrice();
		    if( bidPrc != null && bidPrc instanceof Number && bidPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
			prc = sumTick( tick, prcTick, bidPrc, dynamicTickDecoder );
		}
		else if( hotkey.getPrcType().equals( hotkey.PMC_PRC_TYPE ) )
		{
		    Number pmcPrc = owner.getPmcPrice();
		    if( pmcPrc != null && pmcPrc instanceof Number && pmcPrc.doubleValue() != 0
			&& tick != null && tick.doubleValue() != 0 )
		    {
			prc = sumTick( tick, prcTick, pmcPrc, dynamicTickDecoder );
			prc = ( (int)( prc / tick.doubleValue() ) ) * tick.doubleValue();
		    }
		}


		//conto destinazione
		String tradeAccountParameter = owner.getAccount();
		// Account before price, reported directly as in the close branch.
		if( tradeAccountParameter == null )
		{
		    ApplicationException exception = new ApplicationException( 667029 );
		    application.handleException( exception );
		    return;
		}

		if( prc == 0 && priceParam.equals( "LDP" ) )
		{
		    application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" ) + " " + application.getResourceString( "LONG_PZO_LABEL" ) );
		    return;
		}


		String qtyParam = null;

		// The whole position is used. The qty != 0 test below always holds because positionQty was
		// already checked to be non-zero.
		long qty = positionQty;
		if( qty != 0 )
		{

		    String sign = null;
		    if( qty >= 0 )
		    {
			sign = hotkey.SELL_SIGN;
		    }
		    else
		    {
			sign = hotkey.BUY_SIGN;
			qty = -qty;
		    }

		    // Doubling the size both closes and reverses the position: a long of 400 sends a sell
		    // of 800, leaving a short of 400, and a short of 400 sends a buy of 800.
		    owner.verifyAndInsertOrders( null, sign, 2 * qty, prc, qtyParam, priceParam, 0, null, tradeAccountParameter );
		}
		else application.showMessageDialog( application.getResourceString( "NOT_VALID_PARAMETER" )
						    + " " +
						    application.getResourceString( "LONG_QTA_LABEL" ) );

	    }
	    else
		application.showMessageDialog( application.getResourseError( "ERROR_666113" ) );


	}
    }

    /**
     * Moves a price by prcTick ticks, one step at a time in BigDecimal, so a decoder can give each
     * step its own tick size. A null decoder result falls back to the static tick. Without a
     * decoder, 10.00 with tick 0.05 and -3 gives 9.85, and 0 ticks returns the price unchanged.
     */
    private double sumTick( BigDecimal tick, int prcTick, Number price, DynamicTickDecoder dynamicTickDecoder  )
    {
	int count = Math.abs( prcTick );
	// t starts as the static tick, so the first upward lookup probes the price plus one static
	// tick.
	BigDecimal t = tick, result = it.milevo.app.redux.util.DynamicTickDecoder.numberToBigDecimal( price );
	for( int i = 0; i < count; i++ )
	{
	    if( prcTick > 0 )
	    {
		if( dynamicTickDecoder != null )
		    t = dynamicTickDecoder.findDinamicTick( result.add( t == null ? tick : t ) );
		result = result.add( t == null ? tick : t );
	    }
	    else
	    {
		if( dynamicTickDecoder != null )
		    t = dynamicTickDecoder.findDinamicTick( result );
		result = result.subtract( t == null ? tick : t );
	    }
	}
	// Converted back to double only at the end, so callers such as the average-price truncation
	// work in double from here on.
	return result.doubleValue();
    }

}

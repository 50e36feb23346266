/*
 * Holds shared string keys and a few display defaults as interface constants, which Java makes
 * implicitly public, static and final, so any class can read them as QTConstant.X or inherit them
 * by implementing the interface. The keys fall into three sets by suffix: CONF_NAME (plus a few
 * WINDOW and TOOLBAR names), TF_NAME and TABLE_GRAPHICS_NAME. The same text often appears in more
 * than one set, such as "Portafoglio" for PORTAFOLIO_CONF_NAME, PORTAFOLIO_TF_NAME and
 * PORTAFOLIO_TABLE_GRAPHICS_NAME, but not always. Each caller should therefore use the constant of
 * its own set, not a sibling with a similar name. The interface declares no methods.
 */
package it.milevo.app.redux.application.constant;

import java.awt.Color;

public interface QTConstant {

    /**
     * Start of the CONF_NAME keys; their values are single words with no separators, except
     * CONTINUOS_FUTURE_CONF_NAME further down.
     */
    public static final String PORTAFOLIO_CONF_NAME = "Portafoglio";
    public static final String PORTAFOLIO_INTRADAY_CONF_NAME = "PortafoglioIntraday";
    public static final String GIRO_TITOLI_STC_CONF_NAME = "GiroTitoli";
    public static final String BOOK_CONF_NAME = "Book";
    public static final String ORDER_ENTRY_CONF_NAME = "OrderEntry";
    public static final String VERTICAL_BOOK_CONF_NAME = "VerticalBook";
    public static final String ORDER_CONF_NAME = "Order";
    public static final String ORDER_TO_APPROVE_CONF_NAME = "OrderToApprove";
    /**
     * The value "OrderIst" is the reverse of ORDER_IST_TF_NAME's "IstOrder", so the two keys are
     * not interchangeable.
     */
    public static final String ORDER_IST_CONF_NAME = "OrderIst";
    public static final String MARG_SUMMARY_CONF_NAME = "MarginsSummary";
    public static final String ORDER_HISTORY_CONF_NAME = "OrderHistory";
    public static final String SEARCH_CONF_NAME = "Cerca";
    public static final String TICKER_CONF_NAME = "Ticker";
    public static final String DATIMACRO_CONF_NAME = "DatiMacro";
    /**
     * Its suffix differs from the CONF_NAME keys around it, as do CLOCK_WINDOW_NAME and
     * IMAGES_TOOLBAR_NAME; none of the three has a TF_NAME or TABLE_GRAPHICS_NAME counterpart.
     */
    public static final String SWAP_WINDOWS_NAME = "Swap";
    public static final String ALL_TICKS_CONF_NAME = "AllTicks";
    public static final String CHART_CONF_NAME = "Chart";
    public static final String IT_CHART_CONF_NAME = "ITChart";
    public static final String IT_TRADING_CHART_CONF_NAME = "ITtrading";
    public static final String SIMULATED_PF_CONF_NAME = "SimulatedPortfolio";

    public static final String TIME_SALES_CONF_NAME = "TimeAndSales";
    public static final String OPT_OBSERVER_CONF_NAME = "OptionsObserver";
    public static final String OE_MONITOR_CONF_NAME = "OrderEntryMonitor";
    public static final String VERT_MATRIX_CONF_NAME = "VerticalMatrix";
    public static final String IW_TIKER_CONF_NAME = "IWTicker";
    public static final String RANKING_CONF_NAME = "Ranking";
    public static final String TAB_SEARCH_CONF_NAME = "TabSearch";
    public static final String SELECTOR_CONF_NAME = "Selector";
    public static final String WATCHLIST_CONF_NAME = "Watchlist";
    public static final String NEWS_CONF_NAME = "News";
    public static final String TICK_BY_TICK_CONF_NAME = "TickByTick";

    public static final String IWCHART_CONF_NAME = "IWChart";

    public static final String ALLARM_CONF_NAME = "AllarmCondition";
    public static final String INDICES_CONF_NAME = "Indices";
    public static final String SPREADS_CONF_NAME = "Spreads";
    /**
     * The only value in this interface that contains a space, so it cannot be handled as a single
     * whitespace-free token.
     */
    public static final String CONTINUOS_FUTURE_CONF_NAME = "Continuous Futures";

    public static final String VERTICAL_ORDER_ENTRY_CONF_NAME = "VerticalOrderEntry";
    public static final String IW_FC_BOOK_CONF_NAME = "IwFcBook";

    public static final String ORDER_BASKET_CONF_NAME = "OrdersBasketWindow";

    // Forex
    public static final String FOREX_OE_CONF_NAME = "ForexOrderEntry";
    public static final String FOREX_CONF_NAME = "Forex";
    public static final String FOREX_ORDER_CONF_NAME = "OrderForex";
    public static final String PF_FOREX_CONF_NAME = "PortafoglioForex";
    public static final String FOREX_MONITOR_CONF_NAME = "ForexOrderEntryMonitor";


    /**
     * "OptionsObserverWindow" is a different key from OPT_OBSERVER_CONF_NAME's "OptionsObserver",
     * despite the near-identical constant names.
     */
    public static final String OPTION_OBSERVER_CONF_NAME = "OptionsObserverWindow";

    public static final String STRATEGY_HISTORY_CONF_NAME = "StrategyHistory";
    public static final String ROLL_OVER_CONF_NAME = "RollOver";
    public static final String CLOCK_WINDOW_NAME = "ClockWindow";

    public static final String IMAGES_TOOLBAR_NAME = "ImagesToolbar";

    // tipo contratto
    public static final String CONTRACT_CONF_NAME = "Contract";
    public static final String TICKER_MIN_MAX_CONF_NAME = "TickerMaxMin";
    public static final String TICKER_MIN_MAX_INSTR_CONF_NAME = "TickerMaxMinInstr";
    public static final String INSTRUMENT_CHARACTERISTICS_CONF_NAME = "InstrumentCharacteristics";

    /**
     * Start of the TF_NAME keys; many repeat the text of the matching CONF_NAME key, e.g.
     * ORDER_TF_NAME and ORDER_CONF_NAME are both "Order".
     */
    public static final String PORTAFOLIO_TF_NAME = "Portafoglio";
    public static final String PORTAFOLIO_INTRADAY_TF_NAME = "PortafoglioIntraday";
    public static final String GIRO_TITOLI_STC_TF_NAME = "GiroTitoli";
    public static final String ORDER_TF_NAME = "Order";
    /**
     * The master and slave order keys, and their HISTORY variants below, exist only in this set.
     */
    public static final String ORDER_MASTER_TF_NAME = "OrderMaster";
    public static final String ORDER_SLAVE_TF_NAME = "OrderSlave";
    public static final String ORDER_TO_APPROVE_TF_NAME = "OrderToApprove";
    public static final String ORDER_IST_TF_NAME = "IstOrder";
    public static final String ORDER_HISTORY_TF_NAME = "OrderHistory";
    public static final String ORDER_MASTER_HISTORY_TF_NAME = "OrderHistoryMaster";
    public static final String ORDER_SLAVE_HISTORY_TF_NAME = "OrderHistorySlave";
    public static final String DATIMACRO_TF_NAME = "DatiMacro";
    public static final String SIMULATED_PF_TF_NAME = "SimulatedPortfolio";
    public static final String TIME_SALES_TF_NAME = "TimeAndSales";
    public static final String OPT_OBSERVER_TF_NAME = "OptionsObserver";
    public static final String OE_MONITOR_TF_NAME = "OrderEntryMonitor";

    public static final String VERT_MATRIX_TF_NAME = "VerticalMatrix";

    public static final String RANKING_TF_NAME = "Ranking";
    public static final String WATCHLIST_TF_NAME = "Watchlist";
    public static final String NEWS_TF_NAME = "News";
    public static final String IW_FC_BOOK_TF_NAME = "IwFcBook";
    public static final String INDICES_TF_NAME = "Indices";
    public static final String SPREADS_TF_NAME = "Spreads";
    /**
     * This constant sits among the TF keys despite its TF_CONF_NAME suffix; its value equals both
     * FOREX_OE_CONF_NAME and FOREX_OE_TABLE_GRAPHICS_CONF_NAME.
     */
    public static final String FOREX_OE_TF_CONF_NAME = "ForexOrderEntry";
    /**
     * No CONF_NAME key has the value "ForexWatchlist"; FOREX_CONF_NAME is just "Forex".
     */
    public static final String FOREX_WL_TF_NAME = "ForexWatchlist";
    public static final String FOREX_ORDER_TF_NAME = "OrderForex";
    public static final String PF_FOREX_TF_NAME = "PortafoglioForex";

    public static final String BOOK_TF_NAME = "Book";

    /**
     * "Options" differs from both OPT_OBSERVER_TF_NAME ("OptionsObserver") and
     * OPTION_OBSERVER_CONF_NAME ("OptionsObserverWindow").
     */
    public static final String OPTION_OBSERVER_TF_NAME = "Options";

    public static final String ROLL_OVER_TF_NAME = "RollOver";

    public static final String CONTRACT_TF_NAME = "Contract";

    /**
     * DISPO_TIT_TF_NAME and MASTER_SETUP_TF_NAME have no CONF_NAME counterpart; the value
     * "DispoTit" equals DispoTitDataFormatConstant.ID.
     */
    public static final String DISPO_TIT_TF_NAME = "DispoTit";
    public static final String MARGINS_SUMMARY_TF_NAME = "MarginsSummary";
    public static final String MASTER_SETUP_TF_NAME = "MasterSetup";

    public static final String TICKER_MIN_MAX_TF_NAME = "TickerMaxMin";
    public static final String TICKER_MIN_MAX_INSTR_TF_NAME = "TickerMaxMinInstr";

    /**
     * Start of the TABLE_GRAPHICS_NAME keys, many sharing text with the CONF_NAME keys;
     * CONFLITTO_INTERESSI and MODALITA_DI_NAVIGAZIONE exist only in this set.
     */
    public static final String PORTAFOLIO_TABLE_GRAPHICS_NAME = "Portafoglio";
    public static final String ORDER_TABLE_GRAPHICS_NAME = "Order";
    public static final String ORDER_HISTORY_TABLE_GRAPHICS_NAME = "OrderHistory";
    public static final String SEARCH_TABLE_GRAPHICS_NAME = "Cerca";
    public static final String TICKER_TABLE_GRAPHICS_NAME = "Ticker";
    public static final String DATIMACRO_TABLE_GRAPHICS_NAME = "DatiMacro";
    public static final String ALL_TICKS_TABLE_GRAPHICS_NAME = "AllTicks";
    public static final String SIMULATED_PF_TABLE_GRAPHICS_NAME = "SimulatedPortfolio";
    public static final String TIME_SALES_TABLE_GRAPHICS_NAME = "TimeAndSales";
    public static final String OPT_OBSERVER_TABLE_GRAPHICS_NAME = "OptionsObserver";
    public static final String OE_MONITOR_TABLE_GRAPHICS_NAME = "OrderEntryMonitor";
    public static final String VERT_MATRIX_TABLE_GRAPHICS_NAME = "VerticalMatrix";
    public static final String RANKING_TABLE_GRAPHICS_NAME = "Ranking";
    public static final String WATCHLIST_TABLE_GRAPHICS_NAME = "Watchlist";
    public static final String FOREX_OE_TABLE_GRAPHICS_CONF_NAME = "ForexOrderEntry";
    public static final String FOREX_WL_TABLE_GRAPHICS_NAME = "ForexWatchlist";
    public static final String FOREX_ORDER_TABLE_GRAPHICS_NAME = "OrderForex";
    /**
     * "ForexPortafoglio" reverses the word order of PF_FOREX_CONF_NAME and PF_FOREX_TF_NAME, which
     * are both "PortafoglioForex".
     */
    public static final String PF_FOREX_TABLE_GRAPHICS_NAME = "ForexPortafoglio";
    public static final String BOOK_TABLE_GRAPHICS_NAME = "Book";

    public static final String CONTRACT_TABLE_GRAPHICS_NAME = "Contract";

    public static final String TICKER_MIN_MAX_TABLE_GRAPHICS_NAME = "TickerMaxMin";
    public static final String TICKER_MIN_MAX_INSTR_TABLE_GRAPHICS_NAME = "TickerMaxMinInstr";
    public static final String  INSTRUMENT_CHARACTERISTICS_TABLE_GRAPHICS_NAME = "InstrumentCharacteristics";

    public static final String CONFLITTO_INTERESSI_TABLE_GRAPHICS_NAME = "ConflittoInteressi";

    public static final String SPREADS_TABLE_GRAPHICS_NAME = "Spreads";

    public static final String MODALITA_DI_NAVIGAZIONE_TABLE_GRAPHICS_NAME = "ModalitaDiNavigazione";
    /* Altri valori di default */
    public static final int PREFERRED_HEIGHT = 17;
    /**
     * A fully transparent colour: the four-argument Color constructor takes red, green, blue and
     * alpha, and alpha 0 paints nothing. Every user shares this one instance; java.awt.Color has
     * no setters, so a change made through one user cannot reach the others.
     */
    public static final Color TRASPARENCY = new Color(0, 0, 0, 0);
    /**
     * The two drag modes are told apart only by these int codes, 1 and 2, so the two values must
     * stay different.
     */
    public static final int OUTLINE_DRAG_MODE = 1;
    public static final int FASTER_DRAG_MODE = 2;

    public static final int TICKER_MAX_MIN_STORICO_INSTR_LIMIT = 100;//Numero massimo di valori da visualizzare dizionario Max Min storico instrumenti

}

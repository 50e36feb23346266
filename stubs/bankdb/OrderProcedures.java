// Stand-in for the bank's Oracle database: the order procedures of OrderAgent (package PKG_TR_ORDER), on the tables
// of the "orders" section of bank.sql joined to the instruments, ticks and markets of the "market" section and to the
// balances and positions of the "portfolio" section (a group's name: the "strategies" section). Verify checks the
// instrument, the market phase, the quantity, the price against the tick table and the account's availability, and
// stores the order as verified (VER); insert sends it (ACM: the market, a server that can't be had, leaves it there;
// an AT order waits, WAI, until the trading system's monitor of its conditions fires; an order on a slave's dossier
// that his master checks, TB_SLAVE TO_CHECK 1, waits for the master's approval, DAP); modify and delete act only on
// a live order. Each change is put on the order queue (BankQueueProvider, queue ORDER) for the ORDER data table, the
// changes of an order on a slave's dossier also under his master.
package bankdb;

import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class OrderProcedures extends ProcedureSet {

	/** The queue of the order changes, and the subject prefix of each customer's changes on it. */
	public static final String QUEUE = "ORDER";

	/** States in which an order is on the market and may still be modified or cancelled. */
	private static final String LIVE = "('WAI','REQ','ACS','ACM','PND','PEN','PEX')";

	static final int NO_TRADABLE = 666209, PHASE = 668101, QUANTITY = 668102, TICK = 668103, AVAILABILITY = 668104,
			POSITION = 668107, STATE = 668105, NOT_FOUND = 668106;

	/** The ORDER table's column ids after the customer (419), in the order of the ORDER procedure's attributes. */
	static final String[] COLUMNS = { "400", "401", "402", "403", "122", "0", "1", "65", "126", "404", "129", "405", "410", "406",
			"408", "409", "411", "412", "413", "414", "415", "416", "417", "418", "512", "104", "603", "421", "422", "423", "424",
			"425", "426", "427", "428", "429", "430", "431", "432", "433", "434", "435", "602", "436", "437", "438", "439", "440",
			"441", "442", "443", "444", "407", "47" };

	private static final String ORDER_ROW = "SELECT O.*, A.SYMBOL, A.NAME, A.ISINCODE, A.SSO, A.CURRENCY, A.MARKET_ID, M.PLACE,"
			+ " P.PHASE_ID, CASE WHEN O.STATUS IN " + LIVE + " AND COALESCE(O.CANCEL_STATUS, 'NOR') <> 'ACC' THEN 1 ELSE 0 END"
			+ " AS ALLOW_CANCEL FROM TB_ORDER O LEFT JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = O.ID_INSTRUMENT"
			+ " LEFT JOIN TB_MARKET M ON M.ID = A.MARKET_ID LEFT JOIN TB_ORDER_MARKET P ON P.ID_MARKET = A.MARKET_ID"
			+ " WHERE O.ID_ORDER = ?";

	private static final String INSTRUMENT = "SELECT A.ID_INSTRUMENT, A.MARKET_ID, A.STOCK_TYPE, A.CURRENCY, A.COEFF, A.TICK,"
			+ " A.LOT_SIZE, M.FLAG, P.PHASE_ID, P.ORDERS_ALLOWED, P.COMMISSION, S.LAST_PRICE FROM TB_STOCK_ANAG A JOIN TB_MARKET M ON M.ID = A.MARKET_ID"
			+ " LEFT JOIN TB_ORDER_MARKET P ON P.ID_MARKET = A.MARKET_ID LEFT JOIN TB_STOCK_PRICE S ON S.ID_INSTRUMENT = A.ID_INSTRUMENT"
			+ " WHERE A.ID_INSTRUMENT = ?";

	public OrderProcedures() {
		// in: customerId, flagTah, instrumentId, sign, qty, price, validity, qtyParam, prcParam, tmeParam, triggerPrice,
		// triggerType, tradeAccount, shownQty, oeWindow; out: ORDER_ID, ORDER_NUMBER, STOP_NUMBER, MESSAGES_IDS,
		// SHOW_CONFIRMATION, SHOW_ORDER_NUMBER, PHASE_ID, LOCAL_CURRENCY, EXCHANGE_RATE, RATEO_LORDO, IMPOSTA_RATEO,
		// IMPOSTA_SCARTO, COEFF_INDIC, GROSS_CONSIDERATION
		define("PKG_TR_ORDER.PR_VERIFY_ORDER", (c, in) -> {
			String account = account(c, str(in, 0), str(in, 12));
			Object[] checked = verify(c, str(in, 0), str(in, 2), str(in, 3), num(in, 4), num(in, 5), str(in, 8), account, null, null);
			if (checked[0] instanceof Integer)
				return error(14, checked);
			Hashtable i = (Hashtable) checked[0];
			Object[] id = store(c, checked, str(in, 0), str(in, 3), num(in, 4), num(in, 5), time(in, 6), str(in, 7), str(in, 8),
					str(in, 9), num(in, 10), str(in, 11), account, num(in, 13), str(in, 1), str(in, 14));
			return ok(id[0], id[1], null, new String[0], "1", "1", i.get("PHASE_ID"), i.get("CURRENCY"), BigDecimal.ONE, null, null,
					null, null, checked[1]);
		});
		// in: customerId, ARRAY of the orders (STRUCT ID_INSTRUMENT, SIGN, QTY, PRICE, VALIDITY, QTY_PARAM, PRC_PARAM,
		// TME_PARAM, TRIGGER_PRICE, TRIGGER_PARAM, TRADE_PARAM, TRIGGER_ID_INSTRUMENT, and for the dynamic orders INFO, VSO,
		// FLAG_FORZATURA), tahFlag, oeWindow; out: the result of each order (VARRAY of object), in the same order
		define("PKG_TR_ORDER.PR_VERIFY_MULTIPLE_ORDERS", (c, in) -> ok((Object) verifyAll(c, in)));
		define("PKG_TR_ORDER.PR_VERIFY_MULTIPLE_ORDERS_DYNAMIC", (c, in) -> ok((Object) verifyAll(c, in)));
		// in: customerId, alias, ARRAY of STRUCT {orderId, link}: the verified orders go to the market together; link is the
		// parent's id (the order waits for the parent: WAI), the negated id of the other order of a one-cancels-other pair,
		// or null
		define("PKG_TR_ORDER.PR_INSERT_MULTIPLE_ORDERS", (c, in) -> insertAll(c, in));
		define("PKG_TR_ORDER.PR_INSERT_MULTIPLE_ORDERS_DYNAMIC", (c, in) -> insertAll(c, in));
		// in: customerId, instrumentId, price, tradeAccount, oeWindow; out: as verify, then SIGN and QUANTITY: the order
		// (verified, not sent) that closes the account's position on the instrument, a sell of what it holds or a buy of
		// what it is short
		define("PKG_TR_ORDER.PR_VERIFY_CLOSE_POSITION", (c, in) -> {
			BigDecimal held = (BigDecimal) value(c, "SELECT SUM(QUANTITY) FROM TB_POSITION WHERE ID_CUSTOMER = ? AND ID_PORTFOLIO = ?"
					+ " AND ID_INSTRUMENT = ?", str(in, 0), str(in, 3), num(in, 1));
			if (held == null || held.signum() == 0)
				return error(16, POSITION, "Nessuna posizione da chiudere");
			String sign = held.signum() > 0 ? "V" : "C";
			// a close at market comes with price 0
			String param = num(in, 2).signum() == 0 ? "MTL" : "LIM";
			Object[] checked = verify(c, str(in, 0), str(in, 1), sign, held.abs(), num(in, 2), param, str(in, 3), null, null);
			if (checked[0] instanceof Integer)
				return error(16, checked);
			Hashtable i = (Hashtable) checked[0];
			Object[] id = store(c, checked, str(in, 0), sign, held.abs(), num(in, 2), null, null, param, "VSC", null, null, str(in, 3),
					null, "0", str(in, 4));
			return ok(id[0], id[1], null, new String[0], "1", "1", i.get("PHASE_ID"), i.get("CURRENCY"), BigDecimal.ONE, null, null,
					null, null, checked[1], sign, held.abs());
		});
		// the history database (storedProceduresUtilWrapperIHistory): in: dossier, symbol, -, ARRAY of the market, -, status
		// filter (executed, not executed: "1000", "0100", "1111"), from, to, sign; out: count, the orders (object rows)
		define("PKG_TR_ORDER_STC.PR_HISTORY_ORDERS", (c, in) -> {
			Object[] market = elements(in, 3);
			String filter = str(in, 5) == null ? "1111" : str(in, 5);
			Hashtable[] orders = rows(c, "SELECT O.ID_ORDER AS ORDER_ID, O.ORDER_NUMBER, O.ORDER_DATE, O.SIGN, CAST(O.ID_INSTRUMENT AS"
					+ " VARCHAR2(20)) AS INSTRUMENT_ID, A.SYMBOL, A.MARKET_ID, A.NAME AS TITLE, O.PRICE AS LIMIT_PRC, A.CURRENCY, O.QTY,"
					+ " O.VALIDITY AS EXPIRY_TIME, CAST(0 AS NUMBER) AS ALLOW_CANCEL, O.STATUS AS ORDER_STATUS_ID, O.EXECUTED_QTY AS EXE_QTY,"
					+ " O.CANCEL_STATUS AS CANCEL_STATUS_ID, O.REJECT_CODE AS REJECTED_CODE, O.QTY_PARAM AS QTY_PARAMETER, O.PRC_PARAM AS"
					+ " PRC_PARAMETER, O.TME_PARAM AS VALIDITY_PARAMATER, O.TRIGGER_PRICE, O.TRIGGER_TYPE, O.TRADE_ACCOUNT AS DOSSIER,"
					+ " O.EXECUTION_PRICE AS AV_EXE_PRICE FROM TB_ORDER O JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = O.ID_INSTRUMENT"
					+ " WHERE O.STATUS <> 'VER' AND O.TRADE_ACCOUNT = ? AND A.SYMBOL = COALESCE(?, A.SYMBOL)"
					+ " AND A.MARKET_ID = COALESCE(?, A.MARKET_ID) AND O.SIGN = COALESCE(?, O.SIGN)"
					+ " AND O.ORDER_DATE >= COALESCE(?, O.ORDER_DATE) AND O.ORDER_DATE < COALESCE(?, DATEADD('DAY', 1, O.ORDER_DATE))"
					+ " AND (O.EXECUTED_QTY > 0 AND ? = '1' OR O.EXECUTED_QTY = 0 AND ? = '1') ORDER BY O.ORDER_DATE DESC",
					str(in, 0), str(in, 1), market == null || market.length == 0 ? null : market[0], str(in, 8), day(in, 6, 0),
					day(in, 7, 1), filter.substring(0, 1), filter.substring(1, 2));
			return ok(new BigDecimal(orders.length), orders);
		});
		// in: customerId, orderId, -, -, note; out: ORDER_STATUS
		define("PKG_TR_ORDER.PR_INSERT_ORDER", (c, in) -> {
			Object[] refused = change(c, in, "STATUS = 'VER'", "UPDATE TB_ORDER SET STATUS = CASE WHEN TRADE_ACCOUNT IN (SELECT DOSSIER"
					+ " FROM TB_SLAVE WHERE TO_CHECK = 1) THEN 'DAP' ELSE 'ACM' END, ORDER_DATE = ?, NOTE = COALESCE(?, NOTE)"
					+ " WHERE ID_ORDER = ?", now(), str(in, 4), num(in, 1));
			if (refused != null)
				return error(1, refused);
			event(c, num(in, 1), "INS");
			return ok(value(c, "SELECT STATUS FROM TB_ORDER WHERE ID_ORDER = ?", num(in, 1)));
		});
		// in: ARRAY of order ids; out: -, the orders (VARRAY of the order object type), one per id in the same order
		define("PKG_TR_ORDER.PR_ORDER_INFO", (c, in) -> {
			Object[] ids = elements(in, 0);
			List<OrderedDictionary> orders = new ArrayList<OrderedDictionary>();
			for (Object id : ids == null ? new Object[0] : ids) {
				Object[] values = orderValues(c, id);
				if (values != null) {
					OrderedDictionary d = new OrderedDictionary(true);
					for (int i = 0; i < COLUMNS.length; i++)
						d.put("C" + COLUMNS[i], values[i]);
					orders.add(d);
				}
			}
			return ok(null, orders.toArray());
		});
		// in: customerId, symbol, market, instrumentType, orderNumber, dossier, statusFilter, sign; out: count, ids (a master's
		// with his slaves' orders)
		define("PKG_TR_ORDER.PR_SEARCH_ORDERS", (c, in) -> search(c, str(in, 6), "CAST(? AS VARCHAR2(20)) IN (O.ID_CUSTOMER, (SELECT"
				+ " MAX(S.ID_MASTER) FROM TB_SLAVE S WHERE S.DOSSIER = O.TRADE_ACCOUNT))", str(in, 0), "A.SYMBOL = ?", str(in, 1),
				"A.MARKET_ID = ?", str(in, 2), "A.STOCK_TYPE = ?", str(in, 3), "O.ORDER_NUMBER = ?", num(in, 4), "O.TRADE_ACCOUNT = ?",
				str(in, 5), "O.SIGN = ?", str(in, 7)));
		// in: customerId, note, from, to; out: count, ids
		define("PKG_TR_ORDER.PR_SEARCH_ORDERS_NOTE", (c, in) -> search(c, null, "O.ID_CUSTOMER = ?", str(in, 0), "UPPER(O.NOTE) LIKE UPPER(?)",
				"%" + (str(in, 1) == null ? "" : str(in, 1)) + "%", "O.ORDER_DATE >= ?", time(in, 2), "O.ORDER_DATE <= ?", time(in, 3)));
		// in: customerId, symbol, market, instrumentType, orderNumber, from, to, sign; out: count, ids
		define("PKG_TR_ORDER.PR_HISTORY_ORDERS", (c, in) -> search(c, null, "O.ID_CUSTOMER = ?", str(in, 0), "A.SYMBOL = ?", str(in, 1),
				"A.MARKET_ID = ?", str(in, 2), "A.STOCK_TYPE = ?", str(in, 3), "O.ORDER_NUMBER = ?", num(in, 4), "O.ORDER_DATE >= ?",
				day(in, 5, 0), "O.ORDER_DATE < ?", day(in, 6, 1), "O.SIGN = ?", str(in, 7)));
		// in: customerId, orderId; out: count, ids of the orders linked to it (parent, children, the order it replaced)
		define("PKG_TR_ORDER.PR_ADVANCED_ORDERS", (c, in) -> ids(c, "SELECT R.ID_ORDER FROM TB_ORDER O JOIN TB_ORDER R"
				+ " ON R.ID_CUSTOMER = O.ID_CUSTOMER AND R.STATUS <> 'VER' AND (R.ID_ORDER = O.ID_ORDER OR R.PARENT_ORDER_NUMBER = O.ORDER_NUMBER"
				+ " OR R.ORDER_NUMBER = O.PARENT_ORDER_NUMBER OR R.RELATED_ORDER_NUMBER = O.ORDER_NUMBER OR R.ORDER_NUMBER = O.RELATED_ORDER_NUMBER)"
				+ " WHERE O.ID_CUSTOMER = ? AND O.ID_ORDER = ? ORDER BY R.ID_ORDER", str(in, 0), num(in, 1)));
		// in: customerId, orderId; out: count, the executions
		define("PKG_TR_ORDER.PR_EXECUTE_DETAILS", (c, in) -> {
			Hashtable[] rows = rows(c, "SELECT E.EXECUTION_DATE, CAST(O.ID_INSTRUMENT AS VARCHAR2(20)) AS ID_INSTRUMENT, E.PRC, E.QTY,"
					+ " E.EXECUTION_AMOUNT, E.EXCHANGE_RATE, E.COMMISSIONI, E.CURRENCY FROM TB_ORDER_EXECUTION E JOIN TB_ORDER O"
					+ " ON O.ID_ORDER = E.ID_ORDER WHERE O.ID_CUSTOMER = ? AND E.ID_ORDER = ? ORDER BY E.EXECUTION_DATE", str(in, 0), num(in, 1));
			return ok(new BigDecimal(rows.length), rows);
		});
		// in: orderId; out: the events of the order
		define("PKG_TR_ORDER.PR_ORDER_HISTORY", (c, in) -> ok((Object) rows(c, "SELECT DATA, EVENT_ID, PRC, QTY, EXECUTION_ID,"
				+ " EXCHANGE_RATE FROM TB_ORDER_EVENT WHERE ID_ORDER = ? ORDER BY DATA", num(in, 0))));
		// in: customerId, orderId, note
		define("PKG_TR_ORDER.PR_CHANGE_NOTE", (c, in) -> {
			Object[] refused = change(c, in, "STATUS <> 'VER'", "UPDATE TB_ORDER SET NOTE = ? WHERE ID_ORDER = ?", str(in, 2), num(in, 1));
			return refused != null ? error(0, refused) : ok();
		});
		// in: customerId, orderId
		define("PKG_TR_ORDER.PR_DELETE_ORDER", (c, in) -> cancel(c, str(in, 0), new Object[] { num(in, 1) }));
		// in: customerId, ARRAY of order ids
		define("PKG_TR_ORDER.PR_DELETE_ORDERS", (c, in) -> cancel(c, str(in, 0), elements(in, 1)));
		// in: customerId, instrumentId: every live order of the customer on the instrument
		define("PKG_TR_ORDER.PR_DELETE_STOCK_ORDERS", (c, in) -> {
			BigDecimal[] ids = (BigDecimal[]) search(c, "00010", "O.ID_CUSTOMER = ?", str(in, 0), "O.ID_INSTRUMENT = ?", num(in, 1),
					"COALESCE(O.CANCEL_STATUS, 'NOR') <> ?", "ACC")[1];
			return ids == null ? error(0, NOT_FOUND, "Nessun ordine attivo sullo strumento") : cancel(c, str(in, 0), ids);
		});
		// in: customerId, orderId, -, -: an order waiting for approval (DAP) goes to the market, or is rejected; the order
		// of a slave's dossier by his master only
		define("PKG_TR_ORDER.PR_ACCEPT_ORDER", (c, in) -> pending(c, in, "UPDATE TB_ORDER SET STATUS = 'ACM' WHERE ID_ORDER = ?", "ACC"));
		define("PKG_TR_ORDER.PR_REJECT_ORDER", (c, in) -> pending(c, in, "UPDATE TB_ORDER SET STATUS = 'RJB' WHERE ID_ORDER = ?", "RJB"));
		// in: customerId, old orderId, new (verified) orderId: the new order replaces the old one
		define("PKG_TR_ORDER.PR_MODIFY_ORDER", (c, in) -> {
			Hashtable old = row(c, "SELECT * FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?", str(in, 0), num(in, 1));
			Object[] refused = live(old);
			if (refused == null && !"VER".equals(value(c, "SELECT STATUS FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?",
					str(in, 0), num(in, 2))))
				refused = new Object[] { NOT_FOUND, "Ordine sostitutivo non verificato" };
			if (refused != null)
				return error(0, refused);
			update(c, "UPDATE TB_ORDER SET STATUS = 'NEX', CANCEL_STATUS = 'ACC' WHERE ID_ORDER = ?", num(in, 1));
			event(c, num(in, 1), "SOS");
			publish(c, num(in, 1));
			update(c, "UPDATE TB_ORDER SET STATUS = 'ACM', ORDER_DATE = ?, RELATED_ORDER_NUMBER = ?, NOTE = ? WHERE ID_ORDER = ?", now(),
					old.get("ORDER_NUMBER"), old.get("NOTE"), num(in, 2));
			event(c, num(in, 2), "INS");
			publish(c, num(in, 2));
			return ok();
		});
		// in: customerId, orderId, newPrice, newQty; out: MOD_ID, then as verify from ORDER_ID on
		define("PKG_TR_ORDER.PR_MODIFY_MKT_ORDER", (c, in) -> {
			Hashtable o = row(c, "SELECT * FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?", str(in, 0), num(in, 1));
			Object[] refused = live(o);
			if (refused == null && num(in, 3).compareTo((BigDecimal) o.get("EXECUTED_QTY")) <= 0)
				refused = new Object[] { QUANTITY, "La nuova quantita' deve superare la quantita' eseguita" };
			if (refused != null)
				return error(15, refused);
			Object[] checked = verify(c, str(in, 0), o.get("ID_INSTRUMENT").toString(), (String) o.get("SIGN"), num(in, 3), num(in, 2),
					(String) o.get("PRC_PARAM"), (String) o.get("TRADE_ACCOUNT"), num(in, 1), null);
			if (checked[0] instanceof Integer)
				return error(15, checked);
			update(c, "INSERT INTO TB_ORDER_MOD (ID_ORDER, NEW_PRICE, NEW_QTY, STATUS) VALUES (?, ?, ?, 'VER')", num(in, 1), num(in, 2),
					num(in, 3));
			Hashtable i = (Hashtable) checked[0];
			return ok(value(c, "SELECT MAX(ID_MOD) FROM TB_ORDER_MOD WHERE ID_ORDER = ?", num(in, 1)), o.get("ID_ORDER"),
					o.get("ORDER_NUMBER"), null, new String[0], "1", "1", i.get("PHASE_ID"), i.get("CURRENCY"), BigDecimal.ONE, null, null,
					null, null, checked[1]);
		});
		// in: customerId, orderId, modId: the verified modification goes to the market
		define("PKG_TR_ORDER.PR_INSERT_MOD_MKT_ORDER", (c, in) -> {
			Hashtable m = row(c, "SELECT * FROM TB_ORDER_MOD WHERE ID_MOD = ? AND ID_ORDER = ? AND STATUS = 'VER'", num(in, 2), num(in, 1));
			Object[] refused = m == null ? new Object[] { NOT_FOUND, "Modifica inesistente" }
					: change(c, in, "STATUS IN " + LIVE + " AND COALESCE(CANCEL_STATUS, 'NOR') <> 'ACC'",
							"UPDATE TB_ORDER SET PRICE = ?, QTY = ? WHERE ID_ORDER = ?", m.get("NEW_PRICE"), m.get("NEW_QTY"), num(in, 1));
			if (refused != null)
				return error(0, refused);
			update(c, "UPDATE TB_ORDER_MOD SET STATUS = 'ACC' WHERE ID_MOD = ?", num(in, 2));
			event(c, num(in, 1), "MOD");
			return ok();
		});
		// in: instrumentId, customerId; out: ALLOW_BUY, ALLOW_SELL, PRICE_, TIME_, QUANTITY_PARAMETERS, ACCOUNTS_IDS,
		// CONDITIONAL_PARAMETERS, KEYLONG, KEYSHORT
		define("PKG_TR_ORDER.PR_STOCK_TRADING_INFO", (c, in) -> {
			Hashtable i = row(c, INSTRUMENT, num(in, 0));
			if (i == null || i.get("PHASE_ID") == null)
				return error(9, NO_TRADABLE, "Strumento non negoziabile");
			String params = "SELECT PARAM FROM TB_ORDER_PARAM WHERE ID_MARKET = ? AND PARAM_TYPE = ? ORDER BY POS";
			Object market = i.get("MARKET_ID");
			return ok("1", "1", strings(c, params, market, "PRICE"), strings(c, params, market, "TIME"), strings(c, params, market, "QUANTITY"),
					rows(c, "SELECT ID AS DOSSIER FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'TRADE' ORDER BY ID", str(in, 1)),
					strings(c, params, market, "CONDITIONAL"), null, null);
		});
		// in: customerId, instrumentId, request time
		define("PKG_TR_ORDER.PR_QUOTE_REQUEST", (c, in) -> {
			if (row(c, INSTRUMENT, num(in, 1)) == null)
				return error(0, NO_TRADABLE, "Strumento non negoziabile");
			update(c, "INSERT INTO TB_QUOTE_REQUEST (ID_CUSTOMER, ID_INSTRUMENT, REQUEST_TIME) VALUES (?, ?, ?)", str(in, 0), num(in, 1), in[2]);
			return ok();
		});
	}

	/**
	 * The checks of a new order (or of the new price and quantity of orderId): the instrument, the market phase, the
	 * quantity, the price on the tick table and, on a cash market, the availability of the account for a buy and of
	 * the position for a sell (with pCovered, what the buys verified before it in the same strategy add to it). A
	 * one-cancels-other pair of live sells (take profit and stop loss) commits the position once, and a sell waiting for
	 * its parent buy sells what that buy brings. Answers {instrument row, gross consideration}, or {the OUT parameters of
	 * the refusal}.
	 */
	private static Object[] verify(Connection c, String pCustomer, String pInstrument, String pSign, BigDecimal pQty, BigDecimal pPrice,
			String pPriceParam, String pAccount, BigDecimal pOrderId, BigDecimal pCovered) throws SQLException, IWException {
		if (pCustomer == null || pInstrument == null || pSign == null || pQty == null || pPrice == null)
			return refusal(111001, "Parametri obbligatori mancanti");
		Hashtable i = row(c, INSTRUMENT, new BigDecimal(pInstrument));
		if (i == null || i.get("PHASE_ID") == null)
			return refusal(NO_TRADABLE, "Strumento non negoziabile");
		if (!"1".equals(i.get("ORDERS_ALLOWED")))
			return refusal(PHASE, "Fase di mercato " + i.get("PHASE_ID") + ": ordini non accettati");
		BigDecimal lot = (BigDecimal) i.get("LOT_SIZE");
		if (pQty.signum() <= 0 || lot != null && pQty.remainder(lot).signum() != 0)
			return refusal(QUANTITY, "Quantita' non valida: " + pQty.toPlainString());
		if (!"MTL".equals(pPriceParam) && !"ECO".equals(pPriceParam)) {
			BigDecimal tick = (BigDecimal) value(c, "SELECT TICK FROM TB_TICK_DECODE WHERE ID_MARKET = ? AND STOCK_TYPE = ?"
					+ " AND ? BETWEEN PRC_MIN AND PRC_MAX", i.get("MARKET_ID"), i.get("STOCK_TYPE"), pPrice);
			tick = tick == null ? (BigDecimal) i.get("TICK") : tick;
			if (pPrice.signum() <= 0 || tick != null && pPrice.remainder(tick).signum() != 0)
				return refusal(TICK, "Prezzo " + pPrice.toPlainString() + " non conforme al tick " + tick);
		}
		BigDecimal coeff = i.get("COEFF") == null ? BigDecimal.ONE : (BigDecimal) i.get("COEFF");
		// a market order (price 0) is valued at the last price
		boolean market = "MTL".equals(pPriceParam) || "ECO".equals(pPriceParam);
		BigDecimal gross = pQty.multiply(market && i.get("LAST_PRICE") != null ? (BigDecimal) i.get("LAST_PRICE") : pPrice).multiply(coeff);
		boolean cash = "A".equals(i.get("FLAG")) || "F".equals(i.get("FLAG"));
		if (cash && "C".equals(pSign)) {
			BigDecimal committed = (BigDecimal) value(c, "SELECT COALESCE(SUM((O.QTY - O.EXECUTED_QTY) * O.PRICE * COALESCE(A.COEFF, 1)), 0)"
					+ " FROM TB_ORDER O JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = O.ID_INSTRUMENT JOIN TB_MARKET M ON M.ID = A.MARKET_ID"
					+ " WHERE O.ID_CUSTOMER = ? AND O.TRADE_ACCOUNT = ? AND O.SIGN = 'C' AND M.FLAG IN ('A', 'F') AND O.STATUS IN " + LIVE
					+ " AND COALESCE(O.CANCEL_STATUS, 'NOR') <> 'ACC' AND O.ID_ORDER <> COALESCE(?, -1)", pCustomer, pAccount, pOrderId);
			BigDecimal available = (BigDecimal) value(c, "SELECT BALANCE - COALESCE(BLOCKED, 0) + COALESCE(FIDO, 0) FROM TB_BALANCE"
					+ " WHERE ID_CUSTOMER = ? AND ID_ACCOUNT = ? AND CURRENCY = ?", pCustomer, pAccount, i.get("CURRENCY"));
			BigDecimal commission = i.get("COMMISSION") == null ? BigDecimal.ZERO : (BigDecimal) i.get("COMMISSION");
			if (available == null || gross.add(commission).compareTo(available.subtract(committed)) > 0)
				return refusal(AVAILABILITY, "Disponibilita' insufficiente sul conto " + pAccount);
		} else if (cash) {
			String live = " IN " + LIVE + " AND COALESCE(R.CANCEL_STATUS, 'NOR') <> 'ACC'";
			BigDecimal committed = (BigDecimal) value(c, "SELECT COALESCE(SUM(O.QTY - O.EXECUTED_QTY), 0) FROM TB_ORDER O WHERE O.ID_CUSTOMER = ?"
					+ " AND O.TRADE_ACCOUNT = ? AND O.ID_INSTRUMENT = ? AND O.SIGN = 'V' AND O.STATUS IN " + LIVE
					+ " AND COALESCE(O.CANCEL_STATUS, 'NOR') <> 'ACC' AND O.ID_ORDER <> COALESCE(?, -1) AND NOT EXISTS (SELECT 1 FROM TB_ORDER R"
					+ " WHERE R.ID_CUSTOMER = O.ID_CUSTOMER AND (R.ORDER_NUMBER = O.RELATED_ORDER_NUMBER AND R.ORDER_NUMBER < O.ORDER_NUMBER"
					+ " AND R.SIGN = 'V' AND R.STATUS" + live + " OR R.ORDER_NUMBER = O.PARENT_ORDER_NUMBER AND R.SIGN = 'C' AND R.STATUS" + live
					+ "))", pCustomer, pAccount, i.get("ID_INSTRUMENT"), pOrderId);
			BigDecimal held = (BigDecimal) value(c, "SELECT SUM(QUANTITY) FROM TB_POSITION WHERE ID_CUSTOMER = ? AND ID_PORTFOLIO = ?"
					+ " AND ID_INSTRUMENT = ?", pCustomer, pAccount, i.get("ID_INSTRUMENT"));
			held = held == null ? pCovered : pCovered == null ? held : held.add(pCovered);
			if (held == null || pQty.compareTo(held.subtract(committed)) > 0)
				return refusal(POSITION, "Quantita' non disponibile");
		}
		return new Object[] { i, gross };
	}

	/** Stores a verified order (VER) from the checks of verify; answers {ORDER_ID, ORDER_NUMBER}. */
	private static Object[] store(Connection c, Object[] pChecked, String pCustomer, String pSign, BigDecimal pQty, BigDecimal pPrice,
			Timestamp pValidity, String pQtyParam, String pPrcParam, String pTmeParam, BigDecimal pTriggerPrice, String pTriggerType,
			String pAccount, BigDecimal pVisQty, String pTah, String pWindow) throws SQLException {
		BigDecimal number = new BigDecimal(value(c, "SELECT NEXT VALUE FOR SQ_ORDER_NUMBER").toString());
		update(c, "INSERT INTO TB_ORDER (ORDER_NUMBER, ID_CUSTOMER, ID_INSTRUMENT, SIGN, QTY, PRICE, ORDER_DATE, VALIDITY,"
				+ " QTY_PARAM, PRC_PARAM, TME_PARAM, TRIGGER_PRICE, TRIGGER_TYPE, TRADE_ACCOUNT, VIS_QTY, FLAG_TAH, OE_WINDOW,"
				+ " STATUS, CANCEL_STATUS, GROSS_CONSIDERATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'VER', 'NOR', ?)",
				number, pCustomer, ((Hashtable) pChecked[0]).get("ID_INSTRUMENT"), pSign, pQty, pPrice, now(), pValidity, pQtyParam,
				pPrcParam, pTmeParam, pTriggerPrice, pTriggerType, pAccount, pVisQty, pTah, pWindow, pChecked[1]);
		return new Object[] { value(c, "SELECT ID_ORDER FROM TB_ORDER WHERE ORDER_NUMBER = ?", number), number };
	}

	/**
	 * Verifies and stores each order of the ARRAY input 1; a refused order's result holds only its OUT_ERR_CODE and
	 * message. The buys of the group cover its later sells of the same instrument on the same account.
	 */
	private static Dictionary[] verifyAll(Connection c, Object[] in) throws SQLException, IWException {
		Object[] orders = elements(in, 1);
		Dictionary[] results = new Dictionary[orders == null ? 0 : orders.length];
		Hashtable<String, BigDecimal> bought = new Hashtable<String, BigDecimal>();
		for (int n = 0; n < results.length; n++) {
			Object[] o = (Object[]) orders[n];
			String account = account(c, str(in, 0), str(o, 10));
			Object[] checked = verify(c, str(in, 0), str(o, 0), str(o, 1), num(o, 2), num(o, 3), str(o, 6), account, null,
					bought.get(str(o, 0) + "/" + account));
			Hashtable r = new Hashtable();
			results[n] = r;
			if (checked[0] instanceof Integer) {
				r.put("OUT_ERR_CODE", new BigDecimal(checked[0].toString()));
				r.put("OUT_MSGID", checked[1]);
				continue;
			}
			Object[] id = store(c, checked, str(in, 0), str(o, 1), num(o, 2), num(o, 3), time(o, 4), str(o, 5), str(o, 6), str(o, 7),
					num(o, 8), str(o, 9), account, null, str(in, 2), str(in, 3));
			if ("C".equals(str(o, 1)))
				bought.merge(str(o, 0) + "/" + account, num(o, 2), BigDecimal::add);
			Hashtable i = (Hashtable) checked[0];
			if (o.length > 12 && str(o, 12) != null) // a dynamic order's conditions, watched once it is inserted
				update(c, "INSERT INTO TB_TSCALC_MONITOR (ID_ORDER, INFO, VSO) VALUES (?, ?, ?)", new BigDecimal(id[0].toString())
						.toPlainString(), str(o, 12), time(o, 13) == null ? null : new SimpleDateFormat("dd/MM/yy HH.mm.ss").format(time(o, 13)));
			r.put("OUT_ID_ORDER", id[0]);
			r.put("OUT_ORDER_NUMBER", id[1]);
			r.put("OUT_PHASEID", i.get("PHASE_ID"));
			r.put("OUT_LOCAL_CURRENCY", i.get("CURRENCY"));
			r.put("OUT_EXCHANGE_RATE", BigDecimal.ONE);
			r.put("OUT_GROSS_CONSIDERATION", checked[1]);
			r.put("OUT_SHOW_CONFIRM", "1");
			r.put("OUT_SHOW_NUMBER", "1");
			r.put("OUT_ERR_CODE", BigDecimal.ZERO);
		}
		return results;
	}

	/** Sends the verified orders of the ARRAY input 2 of {orderId, link} rows (see PR_INSERT_MULTIPLE_ORDERS), named by the alias. */
	private static Object[] insertAll(Connection c, Object[] in) throws SQLException {
		Object[] rows = elements(in, 2);
		for (Object row : rows == null ? new Object[0] : rows) {
			BigDecimal id = num((Object[]) row, 0), link = num((Object[]) row, 1);
			Object linked = link == null ? null
					: value(c, "SELECT ORDER_NUMBER FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?", str(in, 0), link.abs());
			boolean child = link != null && link.signum() > 0;
			// an AT order waits for its conditions, which the trading system watches (TsCalcProcedures)
			boolean conditioned = value(c, "SELECT ID_ORDER FROM TB_TSCALC_MONITOR WHERE ID_ORDER = ? AND STATUS IS NULL",
					id.toPlainString()) != null;
			Object[] refused = change(c, new Object[] { in[0], id }, "STATUS = 'VER'", "UPDATE TB_ORDER SET STATUS = ?, ORDER_DATE = ?,"
					+ " PARENT_ORDER_NUMBER = ?, RELATED_ORDER_NUMBER = ?, STRATEGY_NAME = ? WHERE ID_ORDER = ?", child || conditioned ? "WAI" : "ACM",
					now(), child ? linked : null, child ? null : linked, str(in, 1), id);
			if (refused != null)
				return error(0, refused);
			if (conditioned)
				TsCalcProcedures.watch(c, id.toPlainString());
			event(c, id, "INS");
		}
		return ok();
	}

	/** The trade account given, or the customer's first one. */
	private static String account(Connection c, String pCustomer, String pAccount) throws SQLException {
		return pAccount != null ? pAccount
				: (String) value(c, "SELECT MIN(ID) FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'TRADE'", pCustomer);
	}

	/** Count and ids of the customer's sent orders in the states of the filter, with each condition whose value is given. */
	private static Object[] search(Connection c, String pStatusFilter, Object... pConditions) throws SQLException {
		String[] groups = { "'TEX'", "'RJB','RJM'", "'NEX'", "'WAI','REQ','ACS','ACM','PND','PEN','DAP'", "'PEX'" };
		StringBuilder states = new StringBuilder();
		for (int i = 0; pStatusFilter != null && i < groups.length && i < pStatusFilter.length(); i++)
			if (pStatusFilter.charAt(i) == '1')
				states.append(states.length() == 0 ? "" : ",").append(groups[i]);
		StringBuilder sql = new StringBuilder("SELECT O.ID_ORDER FROM TB_ORDER O JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = O.ID_INSTRUMENT"
				+ " WHERE O.STATUS " + (states.length() == 0 ? "<> 'VER'" : "IN (" + states + ")"));
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < pConditions.length; i += 2)
			if (pConditions[i + 1] != null) {
				sql.append(" AND ").append(pConditions[i]);
				params.add(pConditions[i + 1]);
			}
		return ids(c, sql + " ORDER BY O.ID_ORDER", params.toArray());
	}

	/** Count and ids (VARRAY of NUMBER, null when none) of a query of order ids. */
	private static Object[] ids(Connection c, String pSql, Object... pParams) throws SQLException {
		List<BigDecimal> ids = new ArrayList<BigDecimal>();
		for (String id : strings(c, pSql, pParams))
			ids.add(new BigDecimal(new BigDecimal(id).toPlainString()));
		return ok(new BigDecimal(ids.size()), ids.isEmpty() ? null : ids.toArray(new BigDecimal[0]));
	}

	/** Input i, a date, as a Timestamp, or null. */
	private static Timestamp time(Object[] in, int i) {
		return i < in.length && in[i] instanceof Date ? new Timestamp(((Date) in[i]).getTime()) : null;
	}

	/** The start of the day of input i plus pDays, or null. */
	private static Timestamp day(Object[] in, int i, int pDays) {
		if (time(in, i) == null)
			return null;
		Calendar day = Calendar.getInstance();
		day.setTime(time(in, i));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, pDays);
		return new Timestamp(day.getTimeInMillis());
	}

	/** Runs pSql on the customer's order in[1] when it is in the state pState; else answers the refusal. */
	private static Object[] change(Connection c, Object[] in, String pState, String pSql, Object... pParams) throws SQLException {
		if (value(c, "SELECT ID_ORDER FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?", str(in, 0), num(in, 1)) == null)
			return new Object[] { NOT_FOUND, "Ordine inesistente" };
		if (value(c, "SELECT ID_ORDER FROM TB_ORDER WHERE ID_ORDER = ? AND " + pState, num(in, 1)) == null)
			return new Object[] { STATE, "Operazione non consentita nello stato dell'ordine" };
		update(c, pSql, pParams);
		publish(c, num(in, 1));
		return null;
	}

	/** Null when the order exists and is live, else the refusal. */
	private static Object[] live(Hashtable pOrder) {
		if (pOrder == null)
			return new Object[] { NOT_FOUND, "Ordine inesistente" };
		String state = (String) pOrder.get("STATUS");
		if (!LIVE.contains("'" + state + "'") || "ACC".equals(pOrder.get("CANCEL_STATUS")))
			return new Object[] { STATE, "Ordine " + pOrder.get("ORDER_NUMBER") + " nello stato " + state + ": non modificabile" };
		return null;
	}

	private static Object[] cancel(Connection c, String pCustomer, Object[] pIds) throws SQLException, IWException {
		for (Object id : pIds == null ? new Object[0] : pIds) {
			BigDecimal orderId = new BigDecimal(id.toString());
			Object[] refused = live(row(c, "SELECT * FROM TB_ORDER WHERE ID_CUSTOMER = ? AND ID_ORDER = ?", pCustomer, orderId));
			if (refused != null)
				return error(0, refused);
			update(c, "UPDATE TB_ORDER SET CANCEL_STATUS = 'ACC', STATUS = CASE WHEN STATUS = 'PEX' THEN 'PEX' ELSE 'NEX' END"
					+ " WHERE ID_ORDER = ?", orderId);
			event(c, orderId, "CAN");
			publish(c, orderId);
		}
		return ok();
	}

	private static Object[] pending(Connection c, Object[] in, String pSql, String pEvent) throws SQLException, IWException {
		Hashtable o = row(c, "SELECT O.ID_CUSTOMER, COALESCE(S.ID_MASTER, O.ID_CUSTOMER) AS APPROVER FROM TB_ORDER O"
				+ " LEFT JOIN TB_SLAVE S ON S.DOSSIER = O.TRADE_ACCOUNT WHERE O.ID_ORDER = ?", num(in, 1));
		if (o != null && str(in, 0).equals(o.get("ID_CUSTOMER")) && !str(in, 0).equals(o.get("APPROVER")))
			return error(0, STATE, "L'ordine attende l'approvazione del master");
		Object[] refused = change(c, new Object[] { o != null && str(in, 0).equals(o.get("APPROVER")) ? o.get("ID_CUSTOMER") : null,
				in[1] }, "STATUS = 'DAP'", pSql, num(in, 1));
		if (refused != null)
			return error(0, refused);
		event(c, num(in, 1), pEvent);
		return ok();
	}

	private static Object[] refusal(int pCode, String pMessage) {
		return new Object[] { Integer.valueOf(pCode), pMessage };
	}

	private static Object[] error(int pDataCount, Object[] pRefusal) {
		return error(pDataCount, (Integer) pRefusal[0], (String) pRefusal[1]);
	}

	private static void event(Connection c, BigDecimal pOrderId, String pEvent) throws SQLException {
		update(c, "INSERT INTO TB_ORDER_EVENT (ID_ORDER, DATA, EVENT_ID, PRC, QTY) SELECT ID_ORDER, ?, ?, PRICE, QTY FROM TB_ORDER"
				+ " WHERE ID_ORDER = ?", now(), pEvent, pOrderId);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** The values of the ORDER table's columns (COLUMNS) for an order, dates as milliseconds; null if there is none. */
	private static Object[] orderValues(Connection c, Object pId) throws SQLException, IWException {
		Hashtable o = row(c, ORDER_ROW, new BigDecimal(pId.toString()));
		if (o == null)
			return null;
		Object[] v = new Object[COLUMNS.length];
		String[] source = { "ID_ORDER", "ORDER_NUMBER", "ORDER_DATE", "SIGN", "ID_INSTRUMENT", "SYMBOL", "NAME", "ISINCODE", "SSO", "PRICE",
				"CURRENCY", "QTY", "EXECUTED_QTY", "VALIDITY", "ALLOW_CANCEL", "STATUS", "CANCEL_STATUS", "REJECT_CODE", "QTY_PARAM",
				"PRC_PARAM", "TME_PARAM", "TRIGGER_PRICE", "TRIGGER_TYPE", "RELATED_ORDER_NUMBER", "TRADE_ACCOUNT", "MARKET_ID",
				"EXECUTION_PRICE", "PARENT_ORDER_NUMBER" };
		for (int i = 0; i < source.length; i++)
			v[i] = o.get(source[i]);
		v[4] = v[4] == null ? null : ((BigDecimal) v[4]).toPlainString();
		v[14] = new BigDecimal(o.get("ALLOW_CANCEL").toString());
		v[36] = o.get("VIS_QTY");
		v[37] = o.get("MODIFY_STATUS");
		v[39] = o.get("NOTE");
		v[35] = o.get("STRATEGY_NAME");
		v[31] = value(c, "SELECT INFO FROM TB_TSCALC_MONITOR WHERE ID_ORDER = ?", ((BigDecimal) v[0]).toPlainString()); // a dynamic order's conditions
		v[42] = o.get("EXECUTION_DATE");
		v[52] = o.get("PHASE_ID");
		v[53] = o.get("PLACE");
		for (int i = 0; i < v.length; i++)
			if (v[i] instanceof Date)
				v[i] = Long.valueOf(((Date) v[i]).getTime());
			else
				v[i] = plain(v[i]);
		return v;
	}

	/**
	 * Puts the order's row on the order queue, as "COLUMN_ID=value&..." under the subject ORDER.<customerId>, and
	 * under ORDER.<masterId> with the master's id when the order is on a slave's dossier.
	 */
	static void publish(Connection c, BigDecimal pOrderId) throws SQLException {
		try {
			Object customer = value(c, "SELECT ID_CUSTOMER FROM TB_ORDER WHERE ID_ORDER = ?", pOrderId);
			Object[] v = orderValues(c, pOrderId);
			StringBuilder message = new StringBuilder();
			for (int i = 0; i < COLUMNS.length; i++)
				if (v[i] != null)
					message.append('&').append(COLUMNS[i]).append('=').append(
							(v[i] instanceof BigDecimal ? ((BigDecimal) v[i]).toPlainString() : v[i].toString()).replace('&', ' '));
			BankQueueProvider.enqueue(QUEUE, QUEUE + "." + customer, "419=" + customer + message);
			for (String master : strings(c, "SELECT S.ID_MASTER FROM TB_SLAVE S JOIN TB_ORDER O ON O.TRADE_ACCOUNT = S.DOSSIER"
					+ " WHERE O.ID_ORDER = ?", pOrderId))
				BankQueueProvider.enqueue(QUEUE, QUEUE + "." + master, "419=" + master + message);
		} catch (IWException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}

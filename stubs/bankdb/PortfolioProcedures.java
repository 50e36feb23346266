// Stand-in for the bank's Oracle database: the portfolio, account (beyond login) and forex procedures of
// PortfolioAgent, AccountAgent, ForexAnagAgent and ForexOrderAgent (packages PKG_TR_PORTFOLIO, PKG_TR_ACCOUNT,
// PKG_TR_FOREX) and the swap window's rates of BasketAgent (PKG_TASSI), on the tables of the "portfolio" section
// of bank.sql. Values (countervalues, P/L, margins, availabilities) are computed from the rows.
package bankdb;

import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class PortfolioProcedures extends ProcedureSet {

	/** The instruments (anag and last prices of the "market" section) with their trading parameters. */
	private static final String INSTRUMENTS = "(SELECT CAST(A.ID_INSTRUMENT AS NUMBER(12)) AS ID_INSTRUMENT, A.SYMBOL, A.NAME, A.ISINCODE, A.MARKET_ID, CAST(A.SEGMENT_ID AS VARCHAR) AS "
			+ "SEGMENT_ID, A.CURRENCY, A.COEFF, A.TICK, A.LOT_SIZE, A.STOCK_TYPE, A.FLAG_GIRTIT, P.LAST_PRICE AS "
			+ "PRICE, P.CLOSE_PRICE, COALESCE((SELECT C.OFFICIAL_RATE FROM TB_CURRENCIES C WHERE "
			+ "C.ID_CURRENCY_LOCAL = 'EUR' AND C.ID_CURRENCY_OTHER = A.CURRENCY), 1) AS EXCHANGE_RATE, "
			+ "M.FIXED_MARGIN_LOT, M.PERC_INTRADAY, M.PERC_OVERNIGHT, M.SHORT_OVERNIGHT, M.TASSO_SHORT FROM "
			+ "TB_STOCK_ANAG A JOIN TB_STOCK_PRICE P ON P.ID_INSTRUMENT = A.ID_INSTRUMENT JOIN TB_PF_MARGIN M ON "
			+ "M.ID_INSTRUMENT = A.ID_INSTRUMENT)";

	/** One position record (the PORTFOLIO STRUCT); the data tables read it by attribute position. */
	private static final String POSITION = "SELECT P.ID_POSITION, P.ID_PORTFOLIO, CAST(P.ID_INSTRUMENT AS VARCHAR) AS ID_INSTRUMENT,"
			+ " P.QUANTITY, P.AVG_PRICE AS AVG_PRICE_LOCAL, P.AVG_PRICE / I.EXCHANGE_RATE AS AVG_PRICE, I.SYMBOL, I.ISINCODE,"
			+ " I.MARKET_ID, I.SEGMENT_ID, I.NAME, I.CURRENCY, I.COEFF, I.TICK, I.LOT_SIZE, I.STOCK_TYPE AS TYPE, I.FLAG_GIRTIT,"
			+ " I.PRICE AS LAST_PRICE, (I.PRICE - P.AVG_PRICE) * P.QUANTITY * I.COEFF / I.EXCHANGE_RATE AS PL, I.CLOSE_PRICE,"
			+ " I.EXCHANGE_RATE, (I.PRICE - I.CLOSE_PRICE) * P.INTRADAY_QTY * I.COEFF AS INTRADAY_PL,"
			+ " (I.PRICE - P.AVG_PRICE) * P.QUANTITY * I.COEFF AS LOCAL_PL,"
			+ " I.PRICE * P.QUANTITY * I.COEFF / I.EXCHANGE_RATE AS COUNTERVALUE,"
			+ " ROUND((I.PRICE - I.CLOSE_PRICE) * 100 / I.CLOSE_PRICE, 2) AS PERC_CHANGE,"
			+ " I.PERC_INTRADAY * ABS(P.QUANTITY) * I.PRICE * I.COEFF AS MARGINE_INTRADAY,"
			+ " I.PERC_OVERNIGHT * ABS(P.QUANTITY) * I.PRICE * I.COEFF AS MARGINE_OVERNIGHT,"
			+ " CAST(NULL AS VARCHAR) AS BASE_CURRENCY, CAST(NULL AS VARCHAR) AS REFERENCE_CURRENCY, CAST(NULL AS NUMBER) AS MIN_LOT,"
			+ " CAST(NULL AS NUMBER) AS MAX_LOT, I.PRICE AS BID, I.PRICE AS ASK, P.INTRADAY_QTY, P.AVG_PRICE AS AVG_PRICE_RET"
			+ " FROM TB_POSITION P JOIN " + INSTRUMENTS + " I ON I.ID_INSTRUMENT = P.ID_INSTRUMENT WHERE P.ID_POSITION = ?";
	/** A forex position in the same layout: the price is the cross's bid (long) or ask (short). */
	private static final String FOREX_POSITION = "SELECT P.ID_POSITION, P.ID_PORTFOLIO, X.ID_INSTRUMENT, P.QUANTITY,"
			+ " P.AVG_PRICE AS AVG_PRICE_LOCAL, P.AVG_PRICE, X.SHORTNAME AS SYMBOL, NULL, X.MARKET_ID, NULL, X.LONGNAME AS NAME,"
			+ " X.REFERENCE_CURRENCY, 1, X.TICK, X.MIN_LOT, X.TYPE, '0',"
			+ " CASE WHEN P.QUANTITY > 0 THEN X.BID ELSE X.ASK END AS LAST_PRICE,"
			+ " (CASE WHEN P.QUANTITY > 0 THEN X.BID ELSE X.ASK END - P.AVG_PRICE) * P.QUANTITY AS PL, NULL, 1, "
			+ " (CASE WHEN P.QUANTITY > 0 THEN X.BID ELSE X.ASK END - P.AVG_PRICE) * P.QUANTITY AS INTRADAY_PL, NULL, NULL, NULL, NULL, NULL,"
			+ " X.BASE_CURRENCY, X.REFERENCE_CURRENCY, X.MIN_LOT, X.MAX_LOT, X.BID, X.ASK, P.INTRADAY_QTY, P.AVG_PRICE"
			+ " FROM TB_POSITION P JOIN TB_CROSS X ON X.ID_INSTRUMENT = CAST(P.ID_INSTRUMENT AS VARCHAR) WHERE P.ID_POSITION = ?";
	/** The customer's positions on one account with their margins and countervalues. */
	private static final String ACCOUNT_POSITIONS = "SELECT CAST(P.ID_INSTRUMENT AS VARCHAR) AS ID_INSTRUMENT, I.NAME, P.QUANTITY,"
			+ " P.AVG_PRICE AS PMC, P.AVG_PRICE AS PMC_RETT, I.PERC_INTRADAY * ABS(P.QUANTITY) * I.PRICE * I.COEFF AS MARGINI,"
			+ " I.PERC_OVERNIGHT * ABS(P.QUANTITY) * I.PRICE * I.COEFF AS MARGINI_OVERNIGHT, I.EXCHANGE_RATE AS CAMBIO,"
			+ " (I.PRICE - P.AVG_PRICE) * P.QUANTITY * I.COEFF / I.EXCHANGE_RATE AS PL_TEORICO,"
			+ " I.PRICE * P.QUANTITY * I.COEFF / I.EXCHANGE_RATE AS CTV, I.STOCK_TYPE"
			+ " FROM TB_POSITION P JOIN " + INSTRUMENTS + " I ON I.ID_INSTRUMENT = P.ID_INSTRUMENT"
			+ " WHERE P.ID_CUSTOMER = ? AND P.ID_PORTFOLIO = ? ORDER BY P.ID_POSITION";
	/** Units of the base currency of cross X a euro buys (1 for EUR/...): a notional over it is in EUR. */
	private static final String BASE_PER_EUR = "COALESCE((SELECT R.OFFICIAL_RATE FROM TB_CURRENCIES R"
			+ " WHERE R.ID_CURRENCY_LOCAL = 'EUR' AND R.ID_CURRENCY_OTHER = X.BASE_CURRENCY), 1)";
	/** Amount blocked by the forex orders still on the market: 1 % of their notional in EUR. */
	private static final String FOREX_BLOCKED = "SELECT COALESCE(SUM(O.QUANTITY * 0.01 / " + BASE_PER_EUR + "), 0) FROM TB_ORDER_FOREX O"
			+ " JOIN TB_CROSS X ON X.ID_INSTRUMENT = O.ID_INSTRUMENT"
			+ " WHERE O.ID_CUSTOMER = ? AND O.ID_ACCOUNT = ? AND O.STATUS IN ('ACS', 'ACM', 'PND', 'WAI')";

	/** The ORDER_FOREX columns (OrderForex.xml) of the order record's attributes, in order. */
	private static final String[] ORDER_COLUMNS = { "400", "401", "402", "403", "122", "0", "1", "404", "410", "603", "405", "409",
			"413", "414", "416", "417", "412", "512", "106", "411", "408" };
	private static final int GIRTIT_QTY_ERROR = 666138;
	private static final java.util.Random random = new java.util.Random();

	public PortfolioProcedures() {
		// ---- PortfolioAgent ----
		// in: customerId, portfolioId; out: count, position ids
		define("PKG_TR_PORTFOLIO.CUR_SEARCH_PORTFOLIO_ID", (c, in) -> {
			BigDecimal[] ids = numbers(c, "SELECT ID_POSITION FROM TB_POSITION WHERE ID_CUSTOMER = ? AND ID_PORTFOLIO = ?"
					+ " AND QUANTITY <> 0 ORDER BY ID_POSITION", str(in, 0), str(in, 1));
			return ok(new BigDecimal(ids.length), ids);
		});
		// in: ARRAY of position ids; out: count, position records in request order
		define("PKG_TR_PORTFOLIO.CUR_PORTFOLIO", (c, in) -> {
			List<Object> list = new ArrayList<Object>();
			for (Object id : elements(in, 0)) {
				OrderedDictionary r = record(c, POSITION, id);
				list.add(r != null ? r : record(c, FOREX_POSITION, id));
			}
			return ok(new BigDecimal(list.size()), list.toArray());
		});
		// in: positionId, accountId, instrumentId, from, to; out: count, rows
		define("PKG_TR_PORTFOLIO.CUR_PORTFOLIO_ROLLOVER", (c, in) -> {
			Hashtable[] r = rows(c, "SELECT ID_INSTRUMENT, DATA_CONTABIL, OLD_PMC, NEW_PMC, PREZZO_CLOSE, CC FROM TB_ROLLOVER"
					+ " WHERE (CAST(? AS VARCHAR) IS NULL OR ID_POSITION = ?) AND CC = ? AND (CAST(? AS VARCHAR) IS NULL OR ID_INSTRUMENT = ?)"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR DATA_CONTABIL >= ?) AND (CAST(? AS VARCHAR) IS NULL OR DATA_CONTABIL < DATEADD(DAY, 1, CAST(? AS TIMESTAMP))) ORDER BY DATA_CONTABIL",
					in[0], in[0], str(in, 1), in[2], in[2], in[3], in[3], in[4], in[4]);
			return ok(new BigDecimal(r.length), r);
		});
		// in: customerId, instrumentId, accountId; out: the FIFO lots with running average price and P/L
		define("PKG_TR_PORTFOLIO.CUR_DERIVATIVE_FIFO", (c, in) -> {
			Hashtable[] lots = rows(c, "SELECT F.EXE_DATE, F.QUANTITY, F.PRICE, I.PRICE AS LAST, I.COEFF FROM TB_DERIVATIVE_FIFO F"
					+ " JOIN " + INSTRUMENTS + " I ON I.ID_INSTRUMENT = F.ID_INSTRUMENT WHERE F.ID_CUSTOMER = ? AND F.ID_INSTRUMENT = ?"
					+ " AND F.ID_ACCOUNT = ? ORDER BY F.EXE_DATE", str(in, 0), num(in, 1), str(in, 2));
			BigDecimal qty = BigDecimal.ZERO, cost = BigDecimal.ZERO;
			for (Hashtable lot : lots) {
				BigDecimal q = (BigDecimal) lot.get("QUANTITY"), p = (BigDecimal) lot.get("PRICE");
				qty = qty.add(q);
				cost = cost.add(q.multiply(p));
				lot.put("PMC", cost.divide(qty, 4, RoundingMode.HALF_UP));
				lot.put("PL", ((BigDecimal) lot.remove("LAST")).subtract(p).multiply(q).multiply((BigDecimal) lot.remove("COEFF")));
			}
			return ok((Object) lots);
		});
		// in: customerId, instrumentId; out: fixed margin per lot, max lots buy, max lots sell
		define("PKG_TR_PORTFOLIO.PR_DERIVATIVE_DISPO", (c, in) -> {
			Hashtable i = row(c, "SELECT FIXED_MARGIN_LOT FROM " + INSTRUMENTS + " WHERE ID_INSTRUMENT = ?", num(in, 1));
			if (i == null || i.get("FIXED_MARGIN_LOT") == null)
				return error(3, 666140, "Strumento non derivato");
			BigDecimal margin = (BigDecimal) i.get("FIXED_MARGIN_LOT");
			BigDecimal held = (BigDecimal) value(c, "SELECT COALESCE(SUM(QUANTITY), 0) FROM TB_POSITION WHERE ID_CUSTOMER = ?"
					+ " AND ID_INSTRUMENT = ?", str(in, 0), num(in, 1));
			BigDecimal lots = dispoDer(c, str(in, 0)).divide(margin, 0, RoundingMode.FLOOR).max(BigDecimal.ZERO);
			// a sale first closes the long lots held, which need no margin
			return ok(margin, lots, lots.add(held.max(BigDecimal.ZERO)));
		});
		// out: the swap rates per currency
		define("PKG_TR_PORTFOLIO.CUR_PARAMETRI_SWAP",
				(c, in) -> ok((Object) rows(c, "SELECT DIVISA, TASSO_INTERESSE FROM TB_SWAP_PARAM ORDER BY DIVISA")));
		// BasketAgent, swap window: in: day or null; out: the rates of the last fixing up to that day
		define("PKG_TASSI.CUR_INFO_TASSI", (c, in) -> ok((Object) rows(c, "SELECT DATA, TIPO, PERIODO_GG, PREZZO FROM TB_TASSI"
				+ " WHERE DATA = (SELECT MAX(DATA) FROM TB_TASSI WHERE CAST(? AS TIMESTAMP) IS NULL OR DATA < DATEADD(DAY, 1,"
				+ " CAST(? AS TIMESTAMP)))", in[0], in[0])));
		// in: instrumentId or null, portfolioId; out: count, rows (MKT_VALUE the market price, the client's Last Price)
		define("PKG_TR_PORTFOLIO.CUR_SINGLE_SIM_PORTFOLIO", (c, in) -> {
			Hashtable[] r = rows(c, "SELECT CAST(S.ID_INSTRUMENT AS VARCHAR) AS INSTRUMENT_ID, S.QTY, S.AVG_PRC,"
					+ " S.AVG_PRC * I.EXCHANGE_RATE AS AVG_PRC_LOCAL, I.PRICE AS MKT_VALUE"
					+ " FROM TB_SIM_POSITION S JOIN " + INSTRUMENTS + " I ON I.ID_INSTRUMENT = S.ID_INSTRUMENT"
					+ " WHERE (CAST(? AS VARCHAR) IS NULL OR S.ID_INSTRUMENT = ?) AND S.PORTFOLIO_ID = ? ORDER BY I.SYMBOL",
					num(in, 0), num(in, 0), num(in, 1));
			return ok(new BigDecimal(r.length), r);
		});
		// in: customerId; out: the simulated portfolios
		define("PKG_TR_PORTFOLIO.CUR_SIM_PORTFOLIOS", (c, in) -> ok((Object) rows(c, "SELECT CAST(PORTFOLIO_ID AS VARCHAR)"
				+ " AS PORTFOLIO_ID, PORTFOLIO_NAME FROM TB_SIM_PORTFOLIO WHERE ID_CUSTOMER = ? ORDER BY PORTFOLIO_ID", str(in, 0))));
		// in: customerId, name
		define("PKG_TR_PORTFOLIO.PR_CREATE_SIM_PORTFOLIO", (c, in) -> {
			if (str(in, 1) == null || str(in, 1).length() == 0)
				return error(0, 666150, "Nome del portafoglio mancante");
			if (value(c, "SELECT 1 FROM TB_SIM_PORTFOLIO WHERE ID_CUSTOMER = ? AND PORTFOLIO_NAME = ?", str(in, 0), str(in, 1)) != null)
				return error(0, 666151, "Portafoglio gia' esistente");
			update(c, "INSERT INTO TB_SIM_PORTFOLIO (ID_CUSTOMER, PORTFOLIO_NAME) VALUES (?, ?)", str(in, 0), str(in, 1));
			return ok();
		});
		// in: searchType, symbol, qty, pmc, portfolioId, action (I insert, U update)
		define("PKG_TR_PORTFOLIO.PR_UPDATE_SIM_PORTFOLIO", (c, in) -> {
			Object id = value(c, "SELECT ID_INSTRUMENT FROM " + INSTRUMENTS + " WHERE UPPER(SYMBOL) = UPPER(?)", str(in, 1));
			if (id == null)
				return error(0, 666152, "Strumento non trovato: " + str(in, 1));
			boolean present = value(c, "SELECT 1 FROM TB_SIM_POSITION WHERE PORTFOLIO_ID = ? AND ID_INSTRUMENT = ?", num(in, 4), id) != null;
			if ("I".equals(str(in, 5)) && present)
				return error(0, 666153, "Strumento gia' presente nel portafoglio");
			if (present)
				update(c, "UPDATE TB_SIM_POSITION SET QTY = ?, AVG_PRC = ? WHERE PORTFOLIO_ID = ? AND ID_INSTRUMENT = ?", num(in, 2),
						num(in, 3), num(in, 4), id);
			else
				update(c, "INSERT INTO TB_SIM_POSITION VALUES (?, ?, ?, ?)", num(in, 4), id, num(in, 2), num(in, 3));
			return ok();
		});
		// in: instrumentId, portfolioId
		define("PKG_TR_PORTFOLIO.PR_REMOVE_FROM_SIM_PORTFOLIO", (c, in) -> {
			update(c, "DELETE FROM TB_SIM_POSITION WHERE ID_INSTRUMENT = ? AND PORTFOLIO_ID = ?", num(in, 0), num(in, 1));
			return ok();
		});
		// in: portfolioId
		define("PKG_TR_PORTFOLIO.PR_REMOVE_SIM_PORTFOLIO", (c, in) -> {
			update(c, "DELETE FROM TB_SIM_POSITION WHERE PORTFOLIO_ID = ?", num(in, 0));
			update(c, "DELETE FROM TB_SIM_PORTFOLIO WHERE PORTFOLIO_ID = ?", num(in, 0));
			return ok();
		});
		// in: customerId, instrumentId, dossier, quantity, target market, "0"; a larger quantity than held gives
		// 666138 with the available quantity as message
		define("PKG_TR_PORTFOLIO.PR_GIROTITOLI", (c, in) -> {
			BigDecimal held = (BigDecimal) value(c, "SELECT COALESCE(SUM(QUANTITY), 0) FROM TB_POSITION WHERE ID_CUSTOMER = ?"
					+ " AND ID_INSTRUMENT = ? AND ID_PORTFOLIO = ?", str(in, 0), num(in, 1), str(in, 2));
			if (num(in, 3) == null || num(in, 3).signum() <= 0 || num(in, 3).compareTo(held) > 0)
				return error(0, GIRTIT_QTY_ERROR, held.toBigInteger().toString());
			update(c, "INSERT INTO TB_GIROTITOLI (ID_CUSTOMER, DOSSIER, ID_INSTRUMENT_FROM, ID_INSTRUMENT_TO, MARKET_TO, QTY_ROU,"
					+ " DATA_ROU) VALUES (?, ?, ?, ?, ?, ?, ?)", str(in, 0), str(in, 2), num(in, 1), num(in, 1), str(in, 4), num(in, 3),
					new Timestamp(System.currentTimeMillis()));
			return ok();
		});
		// in: customerId, dossier, instrumentId, isin, market, from, to; out: the transfers
		define("PKG_TR_PORTFOLIO.CUR_GIROTITOLI_STC", (c, in) -> ok((Object) rows(c, "SELECT G.ID AS ID_ROU, G.ID_INSTRUMENT_FROM,"
				+ " G.ID_INSTRUMENT_TO, G.MARKET_TO, G.QTY_ROU, G.DOSSIER, G.DATA_ROU FROM TB_GIROTITOLI G LEFT JOIN " + INSTRUMENTS + " I"
				+ " ON I.ID_INSTRUMENT = G.ID_INSTRUMENT_FROM WHERE G.ID_CUSTOMER = ? AND (CAST(? AS VARCHAR) IS NULL OR G.DOSSIER = ?)"
				+ " AND (CAST(? AS VARCHAR) IS NULL OR G.ID_INSTRUMENT_FROM = ?) AND (CAST(? AS VARCHAR) IS NULL OR I.ISINCODE = ?) AND (CAST(? AS VARCHAR) IS NULL OR G.MARKET_TO = ?)"
				+ " AND (CAST(? AS VARCHAR) IS NULL OR G.DATA_ROU >= ?) AND (CAST(? AS VARCHAR) IS NULL OR G.DATA_ROU < DATEADD(DAY, 1, CAST(? AS TIMESTAMP))) ORDER BY G.DATA_ROU DESC", str(in, 0),
				str(in, 1), str(in, 1), num(in, 2), num(in, 2), str(in, 3), str(in, 3), str(in, 4), str(in, 4), in[5], in[5], in[6],
				in[6])));

		// ---- AccountAgent (beyond login) ----
		// in: customerId, availability code; out: the summary lines
		define("PKG_TR_ACCOUNT.CUR_AVAILABILITY_SUMMARY", (c, in) -> ok((Object) summary(c, str(in, 0), str(in, 1))));
		// in: customerId, availability code; out: available, blocked, total, currency
		define("PKG_TR_ACCOUNT.CUR_AVAILABILITIES", (c, in) -> {
			Hashtable b = balance(c, str(in, 0), str(in, 1));
			if (b == null)
				return error(4, 667034, "Conto inesistente");
			BigDecimal total = (BigDecimal) b.get("BALANCE"), blocked = (BigDecimal) b.get("BLOCKED");
			return ok(total.subtract(blocked).subtract(margins(c, str(in, 0), str(in, 1))[0]), blocked, total, b.get("CURRENCY"));
		});
		// in: customerId, forex account; out: available, potential loss, margin, realised P/L
		define("PKG_TR_ACCOUNT.CUR_FOREX_AVAILABILITIES", (c, in) -> {
			Hashtable b = balance(c, str(in, 0), str(in, 1));
			if (b == null)
				return error(4, 667034, "Conto inesistente");
			BigDecimal pl = (BigDecimal) value(c, "SELECT COALESCE(SUM((CASE WHEN P.QUANTITY > 0 THEN X.BID ELSE X.ASK END - P.AVG_PRICE)"
					+ " * P.QUANTITY / X.BID), 0) FROM TB_POSITION P JOIN TB_CROSS X ON X.ID_INSTRUMENT = CAST(P.ID_INSTRUMENT AS VARCHAR)"
					+ " WHERE P.ID_CUSTOMER = ? AND P.ID_PORTFOLIO = ?", str(in, 0), str(in, 1));
			BigDecimal margin = ((BigDecimal) value(c, "SELECT COALESCE(SUM(ABS(P.QUANTITY) * 0.01 / " + BASE_PER_EUR + "), 0) FROM TB_POSITION P"
					+ " JOIN TB_CROSS X ON X.ID_INSTRUMENT = CAST(P.ID_INSTRUMENT AS VARCHAR) WHERE P.ID_CUSTOMER = ? AND P.ID_PORTFOLIO = ?",
					str(in, 0), str(in, 1)))
					.add((BigDecimal) value(c, FOREX_BLOCKED, str(in, 0), str(in, 1)));
			BigDecimal loss = pl.min(BigDecimal.ZERO).negate().setScale(2, RoundingMode.HALF_UP);
			BigDecimal available = ((BigDecimal) b.get("BALANCE")).subtract(margin).subtract(loss).setScale(2, RoundingMode.HALF_UP);
			return ok(available, loss, margin.setScale(2, RoundingMode.HALF_UP), b.get("REAL_PL"));
		});
		// in: customerId, availability code; out: the balance per currency
		define("PKG_TR_ACCOUNT.CUR_AVAILABILITIES_MULTI", (c, in) -> ok((Object) rows(c, "SELECT 'Saldo ' || CURRENCY AS DESCRIPTION,"
				+ " CURRENCY, BALANCE - BLOCKED AS AMOUNT FROM TB_BALANCE WHERE ID_CUSTOMER = ? AND ID_ACCOUNT = ? ORDER BY"
				+ " CASE WHEN CURRENCY = 'EUR' THEN 0 ELSE 1 END, CURRENCY", str(in, 0), str(in, 1))));
		// in: customerId, account; out: the balance at the start of the day
		define("PKG_TR_ACCOUNT.PR_SALDO_INIZIO_GG", (c, in) -> ok(value(c, "SELECT BALANCE_START FROM TB_BALANCE WHERE ID_CUSTOMER = ?"
				+ " AND ID_ACCOUNT = ? AND CURRENCY = 'EUR'", str(in, 0), str(in, 1))));
		// in: customerId, instrumentId, dossier; out: one row per side with the quantities and margins allowed
		define("PKG_TR_ACCOUNT.CUR_INSTRUMENT_AVAILABILITY", (c, in) -> {
			Hashtable i = row(c, "SELECT * FROM " + INSTRUMENTS + " WHERE ID_INSTRUMENT = ?", num(in, 1));
			Hashtable b = balance(c, str(in, 0), str(in, 2));
			if (i == null || b == null)
				return ok((Object) new Hashtable[0]);
			BigDecimal dispo = ((BigDecimal) b.get("BALANCE")).subtract((BigDecimal) b.get("BLOCKED"))
					.subtract(margins(c, str(in, 0), str(in, 2))[0]);
			BigDecimal unit = ((BigDecimal) i.get("PRICE")).multiply((BigDecimal) i.get("COEFF"));
			BigDecimal held = (BigDecimal) value(c, "SELECT COALESCE(SUM(QUANTITY), 0) FROM TB_POSITION WHERE ID_CUSTOMER = ?"
					+ " AND ID_INSTRUMENT = ? AND ID_PORTFOLIO = ?", str(in, 0), num(in, 1), str(in, 2));
			List<Hashtable> list = new ArrayList<Hashtable>();
			for (String side : new String[] { "C", "V" }) {
				Hashtable r = new Hashtable();
				BigDecimal perc = (BigDecimal) i.get("PERC_INTRADAY");
				BigDecimal max = dispo.max(BigDecimal.ZERO).divide(unit.multiply(perc), 0, RoundingMode.FLOOR);
				if ("V".equals(side))
					max = "S".equals(i.get("SHORT_OVERNIGHT")) ? max.add(held.max(BigDecimal.ZERO)) : held.max(BigDecimal.ZERO);
				r.put("TYPE_OPERATION", side);
				r.put("COUNTERALUE", max.multiply(unit));
				r.put("NMAXINSTRUMENT", max);
				if (i.get("TASSO_SHORT") != null)
					r.put("RATE_OVERNIGHT", i.get("TASSO_SHORT"));
				r.put("NMAX_LOT_ALLOW", max.divide((BigDecimal) i.get("LOT_SIZE"), 0, RoundingMode.FLOOR));
				r.put("NMAX_LOT_TRADEABLE", max.divide((BigDecimal) i.get("LOT_SIZE"), 0, RoundingMode.FLOOR));
				r.put("MARGIN_INTRADAY", perc.multiply(new BigDecimal(100)));
				r.put("MARGIN_OVERNIGHT", ((BigDecimal) i.get("PERC_OVERNIGHT")).multiply(new BigDecimal(100)));
				r.put("START_INTRADAY", "0900");
				r.put("STOP_INTRADAY", "1725");
				list.add(r);
			}
			return ok((Object) list.toArray(new Hashtable[0]));
		});
		// in: customerId, dominio, description, symbol, market, margin %, operation type ("0" all, else short overnight only); out: count, rows
		define("PKG_TR_ACCOUNT.CUR_SELECTOR", (c, in) -> {
			Hashtable[] r = rows(c, "SELECT ID_INSTRUMENT AS INSTRUMENTID, SYMBOL, NAME, ISINCODE, CURRENCY, MARKET_ID, SHORT_OVERNIGHT,"
					+ " 1000000 AS MAX_QTA_PTF, TASSO_SHORT AS TASSO_SHORT_OVERNIGHT, PERC_INTRADAY * 100 AS PERCENTUALE_INTRADAY,"
					+ " PERC_OVERNIGHT * 100 AS PERCENTUALE_OVERNIGHT, '0900' AS ORA_INIZIO_INTRADAY, '1725' AS ORA_FINE_INTRADAY"
					+ " FROM " + INSTRUMENTS + " WHERE (CAST(? AS VARCHAR) IS NULL OR UPPER(NAME) LIKE '%' || UPPER(?) || '%')"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR UPPER(SYMBOL) LIKE UPPER(?) || '%') AND (CAST(? AS VARCHAR) IS NULL OR MARKET_ID = ?)"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR PERC_INTRADAY * 100 <= ?) AND (CAST(? AS VARCHAR) IS NULL OR ? = '0' OR SHORT_OVERNIGHT = 'S')"
					+ " ORDER BY SYMBOL", str(in, 2), str(in, 2), str(in, 3), str(in, 3), str(in, 4), str(in, 4), num(in, 5),
					num(in, 5), str(in, 6), str(in, 6));
			return ok(new BigDecimal(r.length), r);
		});
		// in: customerId, dossier; out: positions, live orders, operative availability, overnight, limit
		define("PKG_TR_ACCOUNT.CUR_MARGINI", (c, in) -> {
			Hashtable b = balance(c, str(in, 0), str(in, 1));
			if (b == null)
				return error(5, 667034, "Conto inesistente");
			Hashtable[] positions = rows(c, ACCOUNT_POSITIONS, str(in, 0), str(in, 1));
			for (Hashtable p : positions) {
				p.remove("CTV");
				p.remove("STOCK_TYPE");
			}
			BigDecimal[] m = margins(c, str(in, 0), str(in, 1));
			BigDecimal free = ((BigDecimal) b.get("BALANCE")).subtract((BigDecimal) b.get("BLOCKED"));
			return ok(positions, new Hashtable[0], free.subtract(m[0]), free.subtract(m[1]),
					free.add((BigDecimal) b.get("FIDO")));
		});
		// in: customerId; out: the slave accounts of a master
		define("PKG_TR_ACCOUNT.CUR_SLAVES", (c, in) -> ok((Object) rows(c, "SELECT ALIAS_CC, CC, ALIAS_DOSSIER, DOSSIER, TO_CHECK, DATA,"
				+ " ID_ACCESSO FROM TB_SLAVE WHERE ID_MASTER = ? ORDER BY ID_ACCESSO, DOSSIER", str(in, 0))));
		// in: customerId, slave's idAccesso, dossier, flag
		define("PKG_TR_ACCOUNT.PR_UPDATE_SLAVE", (c, in) -> {
			int n = update(c, "UPDATE TB_SLAVE SET TO_CHECK = ?, DATA = ? WHERE ID_MASTER = ? AND ID_ACCESSO = ? AND DOSSIER = ?",
					num(in, 3), new Timestamp(System.currentTimeMillis()), str(in, 0), num(in, 1), str(in, 2));
			return n == 0 ? error(0, 667035, "Utente slave inesistente") : ok();
		});
		// in: customerId, old password, new password
		define("PKG_TR_LOGIN.PR_CHANGE_PASSWORD", (c, in) -> {
			if (value(c, "SELECT 1 FROM TB_CUSTOMER WHERE ID_CUSTOMER = ? AND PASSWORD = ?", str(in, 0), str(in, 1)) == null)
				return error(0, 667036, "La vecchia password non e' corretta");
			if (str(in, 2) == null || str(in, 2).length() < 6)
				return error(0, 667037, "La nuova password deve avere almeno 6 caratteri");
			update(c, "UPDATE TB_CUSTOMER SET PASSWORD = ? WHERE ID_CUSTOMER = ?", str(in, 2), str(in, 0));
			return ok();
		});

		// ---- ForexAnagAgent ----
		// in: ARRAY of cross ids; out: one anagraphic record per id
		define("PKG_TR_FOREX.CUR_FOREX_ANAG", (c, in) -> {
			List<Object> list = new ArrayList<Object>();
			for (Object id : elements(in, 0))
				list.add(record(c, "SELECT ID_INSTRUMENT, SHORTNAME AS SYMBOL, BASE_CURRENCY, REFERENCE_CURRENCY, TICK, QUANTITY_TICK,"
						+ " MIN_LOT, MAX_LOT, LONGNAME AS NAME, TYPE, MARKET_ID, BID, ASK FROM TB_CROSS WHERE ID_INSTRUMENT = ?",
						id.toString()));
			return ok((Object) list.toArray());
		});

		// in: ARRAY of cross ids; out: the prices, each moved by a few ticks from the row (a random walk)
		define("PKG_TR_FOREX.CUR_FOREX_PRICES", (c, in) -> {
			List<Hashtable> list = new ArrayList<Hashtable>();
			for (Object id : elements(in, 0)) {
				Hashtable x = id == null ? null : row(c, "SELECT BID, ASK, TICK FROM TB_CROSS WHERE ID_INSTRUMENT = ?", id.toString().trim());
				if (x == null)
					continue;
				BigDecimal tick = (BigDecimal) x.get("TICK"), move = tick.multiply(new BigDecimal(random.nextInt(5) - 2));
				BigDecimal bid = ((BigDecimal) x.get("BID")).add(move).max(tick), ask = bid.add(tick.multiply(new BigDecimal(2)));
				update(c, "UPDATE TB_CROSS SET BID = ?, ASK = ?, HIGH_PRICE = GREATEST(HIGH_PRICE, ?), LOW_PRICE = LEAST(LOW_PRICE, ?),"
						+ " BID_QTY = ?, ASK_QTY = ?, LAST_TIME = ?, UPDATE_COUNT = UPDATE_COUNT + 1 WHERE ID_INSTRUMENT = ?", bid, ask, ask,
						bid, 1000000 * (1 + random.nextInt(5)), 1000000 * (1 + random.nextInt(5)), System.currentTimeMillis(),
						id.toString().trim());
				list.add(row(c, "SELECT * FROM TB_CROSS WHERE ID_INSTRUMENT = ?", id.toString().trim()));
			}
			return ok((Object) list.toArray(new Hashtable[0]));
		});

		// ---- ForexOrderAgent ----
		// in: customerId, symbol, orderId, status flags (executed, rejected, not executed, live, live and executed: the
		// groups of OrderProcedures.search), from, to, account; out: count, order ids
		define("PKG_TR_FOREX.CUR_SEARCH_ORDERS_ID", (c, in) -> {
			String[] groups = { "TEX", "RJB,RJM", "NEX", "WAI,REQ,ACS,ACM,PND,PEN,DAP", "PEX" };
			StringBuilder states = new StringBuilder();
			for (int i = 0; str(in, 3) != null && i < groups.length && i < str(in, 3).length(); i++)
				if (str(in, 3).charAt(i) == '1')
					states.append(",").append(groups[i]).append(",");
			BigDecimal[] ids = numbers(c, "SELECT O.ORDER_ID FROM TB_ORDER_FOREX O JOIN TB_CROSS X ON X.ID_INSTRUMENT = O.ID_INSTRUMENT"
					+ " WHERE O.ID_CUSTOMER = ? AND (CAST(? AS VARCHAR) IS NULL OR X.SHORTNAME = ? OR X.ID_INSTRUMENT = ?) AND (CAST(? AS VARCHAR) IS NULL OR O.ORDER_ID = ?)"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR LOCATE(',' || O.STATUS || ',', ?) > 0) AND (CAST(? AS VARCHAR) IS NULL OR O.ORDER_DATE >= ?)"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR O.ORDER_DATE < DATEADD(DAY, 1, CAST(? AS TIMESTAMP))) AND (CAST(? AS VARCHAR) IS NULL OR O.ID_ACCOUNT = ?) AND O.STATUS <> 'VER'"
					+ " ORDER BY O.ORDER_ID DESC", str(in, 0), str(in, 1), str(in, 1), str(in, 1), num(in, 2), num(in, 2),
					states.length() == 0 ? null : states.toString(), states.toString(), in[4], in[4], in[5], in[5], str(in, 6), str(in, 6));
			return ok(new BigDecimal(ids.length), ids);
		});
		// in: ARRAY of order ids; out: count, order records (OrderForex fields from orderId on)
		define("PKG_TR_FOREX.CUR_ORDER", (c, in) -> {
			List<Object> list = new ArrayList<Object>();
			for (Object id : elements(in, 0))
				list.add(order(c, id));
			return ok(new BigDecimal(list.size()), list.toArray());
		});
		// in: customerId, instrumentId, sign, quantity, price, price parameter, quantity parameter, account, trigger type,
		// trigger price; out: orderId, orderNumber of the verified order
		define("PKG_TR_FOREX.PR_VERIFY_ORDER", (c, in) -> {
			Hashtable x = row(c, "SELECT * FROM TB_CROSS WHERE ID_INSTRUMENT = ?", str(in, 1));
			if (x == null)
				return error(2, 668201, "Cross inesistente");
			BigDecimal qty = num(in, 3);
			if (qty == null || qty.compareTo((BigDecimal) x.get("MIN_LOT")) < 0 || qty.compareTo((BigDecimal) x.get("MAX_LOT")) > 0)
				return error(2, 668202, "Quantita' fuori dai limiti (" + x.get("MIN_LOT") + " - " + x.get("MAX_LOT") + ")");
			BigDecimal price = "MER".equals(str(in, 5)) ? (BigDecimal) x.get("C".equals(str(in, 2)) ? "ASK" : "BID") : num(in, 4);
			Hashtable b = balance(c, str(in, 0), str(in, 7));
			if (b == null)
				return error(2, 667029, "Conto forex inesistente");
			BigDecimal needed = (BigDecimal) value(c, "SELECT CAST(? AS NUMBER) * 0.01 / " + BASE_PER_EUR + " FROM TB_CROSS X WHERE X.ID_INSTRUMENT = ?", qty,
					str(in, 1));
			BigDecimal free = ((BigDecimal) b.get("BALANCE")).subtract((BigDecimal) value(c, FOREX_BLOCKED, str(in, 0), str(in, 7)));
			if (needed.compareTo(free) > 0)
				return error(2, 668203, "Disponibilita' insufficiente: margine richiesto " + needed.setScale(2, RoundingMode.HALF_UP));
			update(c, "INSERT INTO TB_ORDER_FOREX (ID_CUSTOMER, ID_ACCOUNT, ID_INSTRUMENT, SIGN, QUANTITY, PRICE, PRICE_PARAMETER,"
					+ " QUANTITY_PARAMETER, TRIGGER_TYPE, TRIGGER_PRICE, STATUS, ORDER_DATE, EXECUTED_QTY) VALUES (?, ?, ?, ?, ?, ?, ?, ?,"
					+ " ?, ?, 'VER', ?, 0)", str(in, 0), str(in, 7), str(in, 1), str(in, 2), qty, price, str(in, 5), str(in, 6), str(in, 8),
					num(in, 9), new Timestamp(System.currentTimeMillis()));
			BigDecimal id = (BigDecimal) value(c, "SELECT MAX(ORDER_ID) FROM TB_ORDER_FOREX WHERE ID_CUSTOMER = ?", str(in, 0));
			update(c, "UPDATE TB_ORDER_FOREX SET ORDER_NUMBER = ORDER_ID WHERE ORDER_ID = ?", id);
			return ok(id, id);
		});
		// in: orderId: the verified order goes on the market
		define("PKG_TR_FOREX.PR_INSERT_ORDER", (c, in) -> {
			int n = update(c, "UPDATE TB_ORDER_FOREX SET STATUS = 'ACM' WHERE ORDER_ID = ? AND STATUS = 'VER'", num(in, 0));
			if (n == 0)
				return error(0, 668204, "Ordine non verificato o gia' inserito");
			publishOrder(c, (String) value(c, "SELECT ID_CUSTOMER FROM TB_ORDER_FOREX WHERE ORDER_ID = ?", num(in, 0)), num(in, 0));
			return ok();
		});
		// in: customerId, orderId
		define("PKG_TR_FOREX.PR_DELETE_CROSS_ORDER", (c, in) -> {
			int n = update(c, "UPDATE TB_ORDER_FOREX SET STATUS = 'NEX', CANCEL_STATUS = 'ACC' WHERE ORDER_ID = ?"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR ID_CUSTOMER = ?) AND STATUS IN ('ACS', 'ACM', 'PND', 'WAI')", num(in, 1), str(in, 0), str(in, 0));
			if (n == 0)
				return error(0, 668205, "Ordine non revocabile");
			publishOrder(c, (String) value(c, "SELECT ID_CUSTOMER FROM TB_ORDER_FOREX WHERE ORDER_ID = ?", num(in, 1)), num(in, 1));
			return ok();
		});
		// in: customerId, instrumentId; out: allow buy, allow sell, price, quantity and conditional parameters
		define("PKG_TR_FOREX.PR_FOREX_TRADING_INFO", (c, in) -> {
			boolean account = value(c, "SELECT 1 FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'FOREX'", str(in, 0)) != null;
			boolean cross = value(c, "SELECT 1 FROM TB_CROSS WHERE ID_INSTRUMENT = ?", str(in, 1)) != null;
			String allow = account && cross ? "1" : "0";
			return ok(allow, allow, new String[] { "LIM", "MER" }, new String[] { "VSC" }, new String[] { "STOP" });
		});
	}

	/** The summary lines of an account's availability, computed from its balance and positions. */
	private static Hashtable[] summary(Connection c, String customerId, String account) throws SQLException, IWException {
		Hashtable b = balance(c, customerId, account);
		if (b == null)
			return new Hashtable[0];
		BigDecimal saldo = (BigDecimal) b.get("BALANCE"), blocked = (BigDecimal) b.get("BLOCKED");
		// one reading of the positions, so that every line uses the same last prices
		BigDecimal ctv = BigDecimal.ZERO, pl = BigDecimal.ZERO;
		BigDecimal[] m = { BigDecimal.ZERO, BigDecimal.ZERO };
		for (Hashtable p : rows(c, ACCOUNT_POSITIONS, customerId, account)) {
			ctv = ctv.add((BigDecimal) p.get("CTV"));
			pl = pl.add((BigDecimal) p.get("PL_TEORICO"));
			m[0] = m[0].add((BigDecimal) p.get("MARGINI"));
			m[1] = m[1].add((BigDecimal) p.get("MARGINI_OVERNIGHT"));
		}
		BigDecimal dispo = saldo.subtract(blocked).subtract(m[0]);
		List<Hashtable> lines = new ArrayList<Hashtable>();
		line(lines, "SALDO_CONTO", saldo, 1, b.get("CURRENCY"));
		line(lines, "AV_BLOCK", blocked, 2, b.get("CURRENCY"));
		line(lines, "MARG_VINC", m[0], 2, b.get("CURRENCY"));
		line(lines, "DISPO_OPER", dispo, 1, b.get("CURRENCY"));
		line(lines, "DISPO_OPER_OVER", saldo.subtract(blocked).subtract(m[1]), 2, b.get("CURRENCY"));
		line(lines, "DISPO_DER", dispoDer(c, customerId), 2, b.get("CURRENCY"));
		line(lines, "FIDO", b.get("FIDO"), 2, b.get("CURRENCY"));
		line(lines, "CTV_CASH", ctv, 1, b.get("CURRENCY"));
		line(lines, "P_L_POTENZIALE", pl, 2, b.get("CURRENCY"));
		line(lines, "REAL_PL", b.get("REAL_PL"), 2, b.get("CURRENCY"));
		line(lines, "TOTAL_ASSET", saldo.add(ctv), 1, b.get("CURRENCY"));
		return lines.toArray(new Hashtable[0]);
	}

	private static void line(List<Hashtable> pLines, String pId, Object pValue, int pLevel, Object pCurrency) {
		Hashtable r = new Hashtable();
		BigDecimal v = ((BigDecimal) pValue).setScale(2, RoundingMode.HALF_UP);
		r.put("ID", pId);
		r.put("VALUE", v);
		r.put("VALUE_STRING", v.toPlainString());
		r.put("TREE_LEVEL", new BigDecimal(pLevel));
		r.put("DIVISA", pCurrency);
		pLines.add(r);
	}

	/** The EUR balance row of an account, or null; BLOCKED adds what the live buy orders of the account commit. */
	private static Hashtable balance(Connection c, String customerId, String account) throws SQLException, IWException {
		Hashtable b = row(c, "SELECT B.*, B.BLOCKED + (SELECT COALESCE(SUM((O.QTY - O.EXECUTED_QTY) * O.PRICE * COALESCE(A.COEFF, 1)), 0)"
				+ " FROM TB_ORDER O JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = O.ID_INSTRUMENT WHERE O.ID_CUSTOMER = B.ID_CUSTOMER"
				+ " AND O.TRADE_ACCOUNT = B.ID_ACCOUNT AND O.SIGN = 'C' AND O.STATUS IN ('ACS', 'ACM', 'PND', 'WAI')"
				+ " AND COALESCE(O.CANCEL_STATUS, 'NOR') <> 'ACC') AS BLOCKED_ORDERS FROM TB_BALANCE B WHERE B.ID_CUSTOMER = ?"
				+ " AND B.ID_ACCOUNT = ? ORDER BY CASE WHEN B.CURRENCY = 'EUR' THEN 0 ELSE 1 END", customerId, account);
		if (b != null)
			b.put("BLOCKED", b.remove("BLOCKED_ORDERS"));
		return b;
	}

	/** The intraday and overnight margins of an account's positions. */
	private static BigDecimal[] margins(Connection c, String customerId, String account) throws SQLException, IWException {
		BigDecimal intraday = BigDecimal.ZERO, overnight = BigDecimal.ZERO;
		for (Hashtable p : rows(c, ACCOUNT_POSITIONS, customerId, account)) {
			intraday = intraday.add((BigDecimal) p.get("MARGINI"));
			overnight = overnight.add((BigDecimal) p.get("MARGINI_OVERNIGHT"));
		}
		return new BigDecimal[] { intraday, overnight };
	}

	/** What the customer can still commit to derivatives: the free balance of the accounts less the margins held. */
	private static BigDecimal dispoDer(Connection c, String customerId) throws SQLException, IWException {
		BigDecimal free = BigDecimal.ZERO;
		for (String account : strings(c, "SELECT ID FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'PORTFOLIO'", customerId)) {
			Hashtable b = balance(c, customerId, account);
			if (b != null)
				free = free.add((BigDecimal) b.get("BALANCE")).subtract((BigDecimal) b.get("BLOCKED"))
						.subtract(margins(c, customerId, account)[0]);
		}
		return free;
	}

	/** A forex order's record, the OrderForex fields from orderId on (the date in milliseconds); null when no row. */
	private static OrderedDictionary order(Connection c, Object id) throws SQLException {
		OrderedDictionary r = record(c, "SELECT O.ORDER_ID, O.ORDER_NUMBER, O.ORDER_DATE, O.SIGN, O.ID_INSTRUMENT, X.SHORTNAME,"
				+ " X.LONGNAME, O.PRICE, O.EXECUTED_QTY, O.EXECUTION_PRICE, O.QUANTITY, O.STATUS, O.QUANTITY_PARAMETER,"
				+ " O.PRICE_PARAMETER, O.TRIGGER_PRICE, O.TRIGGER_TYPE, O.REJECT_CODE, O.ID_ACCOUNT, X.TICK, O.CANCEL_STATUS,"
				+ " CASE WHEN O.STATUS IN ('ACS', 'ACM', 'PND', 'WAI') THEN 1 ELSE 0 END AS ALLOW_CANCEL"
				+ " FROM TB_ORDER_FOREX O JOIN TB_CROSS X ON X.ID_INSTRUMENT = O.ID_INSTRUMENT WHERE O.ORDER_ID = ?", id);
		if (r != null)
			r.put("ORDER_DATE", Long.valueOf(((Timestamp) r.get("ORDER_DATE")).getTime()));
		return r;
	}

	/** Puts a forex order's row on the portfolio queue, as "COLUMN_ID=value&..." under the subject ORDERFX.<customerId>. */
	private static void publishOrder(Connection c, String customerId, Object id) throws SQLException {
		OrderedDictionary r = order(c, id);
		StringBuilder message = new StringBuilder("419=" + customerId);
		for (int i = 0; i < ORDER_COLUMNS.length; i++)
			if (r.elementAt(i) != null)
				message.append('&').append(ORDER_COLUMNS[i]).append('=').append(r.elementAt(i) instanceof BigDecimal
						? ((BigDecimal) r.elementAt(i)).toPlainString() : r.elementAt(i).toString().replace('&', ' '));
		BankQueueProvider.enqueue("PORTFOLIO", "ORDERFX." + customerId, message.toString());
	}

	/** A record (a STRUCT as StoredProceduresUtil converts it): the columns in order, nulls kept; null when no row. */
	private static OrderedDictionary record(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next())
					return null;
				ResultSetMetaData md = rs.getMetaData();
				OrderedDictionary d = new OrderedDictionary(true);
				java.util.Set<String> names = new java.util.HashSet<String>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					d.put(names.add(md.getColumnLabel(i)) ? md.getColumnLabel(i) : md.getColumnLabel(i) + "_" + i, plain(rs.getObject(i)));
				return d;
			}
		}
	}

	/** The first column as a VARRAY of NUMBER (BigDecimal[]). */
	private static BigDecimal[] numbers(Connection c, String sql, Object... params) throws SQLException {
		String[] s = strings(c, sql, params);
		BigDecimal[] n = new BigDecimal[s.length];
		for (int i = 0; i < s.length; i++)
			n[i] = new BigDecimal(s[i]);
		return n;
	}
}

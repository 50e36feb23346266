// Stand-in for the bank's Oracle database: the market procedures of StockAnagAgent (PKG_ANAG, PKG_CIBI), StockAgent
// (PKG_DYN_DELAY), BasketAgent (PKG_ENGINE_WATCHLIST, PKG_TASSI) and RankingAgent (PKG_RANKING), on the tables of
// the "market" section of bank.sql. The market itself can't be had: CUR_STOCK_PRICES moves the last price of each
// instrument it is asked for by a few ticks from the row it holds (a random walk starting at the close price), and
// CUR_STOCK_BOOKS lays five levels around that price.
package bankdb;

import it.milevo.util.OrderedDictionary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class MarketProcedures extends ProcedureSet {

	private static final Random random = new Random();

	/** Options and covered warrants on an underlying, strike in range, ordered by expiry (OPTION_FINDER, TURBO_OPTION). */
	private static final String DERIVATIVES = "SELECT ID_INSTRUMENT, EXPIRY_DATE FROM TB_STOCK_ANAG WHERE STOCK_TYPE IN ('16', '17', '8')"
			+ " AND STRIKE_PRICE BETWEEN ? AND ? AND ";

	public MarketProcedures() {
		// in: ARRAY of instrument ids; out: VARRAY of STRUCT (the anag of each id found, in request order)
		define("PKG_ANAG.CUR_STOCKANAG", (c, in) -> {
			List<Object> found = new ArrayList<Object>();
			Object[] ids = elements(in, 0);
			for (int i = 0; ids != null && i < ids.length; i++) {
				Object anag = ids[i] == null ? null : anag(c, new BigDecimal(ids[i].toString()));
				if (anag != null)
					found.add(anag);
			}
			return ok((Object) found.toArray());
		});
		// in: marketId, reload flag; out: ID_INSTRUMENT, COD_CS, DESCRIZIONE of the market's instruments
		define("PKG_ANAG.CUR_STOCKANAG_MINI", (c, in) -> ok((Object) rows(c, "SELECT ID_INSTRUMENT, SYMBOL AS COD_CS, NAME AS DESCRIZIONE"
				+ " FROM TB_STOCK_ANAG WHERE MARKET_ID = ? ORDER BY SYMBOL", str(in, 0))));
		// in: name, symbol, place, type, subtype, expiry, issuer, underlying, isin, alphacode; out: count, ids
		define("PKG_ANAG.SEARCH_ANAG", (c, in) -> {
			StringBuilder sql = new StringBuilder("SELECT A.ID_INSTRUMENT FROM TB_STOCK_ANAG A JOIN TB_MARKET M ON M.ID = A.MARKET_ID WHERE 1 = 1");
			List<Object> params = new ArrayList<Object>();
			String[] conditions = { " AND UPPER(A.NAME) LIKE ?", " AND UPPER(A.SYMBOL) LIKE ?", " AND (M.PLACE = ? OR M.ID = ?)",
					" AND A.STOCK_TYPE = ?", " AND A.STOCK_SUBTYPE = ?", null, " AND UPPER(A.ISSUER) = ?", " AND (A.UNDERLYING_ID = ? OR UPPER(A.UNDERLYING_NAME) = ?)",
					" AND UPPER(A.ISINCODE) = ?", " AND UPPER(A.ALPHACODE) LIKE ?" };
			for (int i = 0; i < conditions.length; i++) {
				String value = str(in, i);
				if (conditions[i] == null || value == null || value.length() == 0)
					continue;
				value = i == 3 || i == 4 ? value.replaceFirst("^0+(?=.)", "") : value.toUpperCase();
				sql.append(conditions[i]);
				params.add(i == 0 ? "%" + value + "%" : i == 1 || i == 9 ? value + "%" : value);
				if (i == 2 || i == 7)
					params.add(value);
			}
			if (in.length > 5 && in[5] != null) {
				sql.append(" AND A.EXPIRY_DATE = ?");
				params.add(in[5]);
			}
			String[] ids = strings(c, sql.append(" ORDER BY A.SYMBOL").toString(), params.toArray());
			return ok(new BigDecimal(ids.length), ids);
		});
		// in: underlying symbol, strike from, strike to; out: 4 id arrays, one per expiry
		define("PKG_ANAG.TURBO_OPTION", (c, in) -> ok(byExpiry(c, 4, DERIVATIVES + "UNDERLYING_NAME = ? ORDER BY EXPIRY_DATE, STRIKE_PRICE",
				low(in, 1), high(in, 2), str(in, 0))));
		// in: underlying id, strike from, strike to, EUROPEAN/AMERICAN, expiry filter; out: 12 id arrays, one per expiry
		define("PKG_ANAG.OPTION_FINDER", (c, in) -> ok(byExpiry(c, 12, DERIVATIVES + "UNDERLYING_ID = ? AND COALESCE(EXERCISE_TYPE, ?) = ?"
				+ " ORDER BY EXPIRY_DATE, STRIKE_PRICE", low(in, 1), high(in, 2), str(in, 0), String.valueOf(str(in, 3)), String.valueOf(str(in, 3)))));
		// in: underlying name; out: the expiry dates of its covered warrants (dd/MM, the client's month format)
		define("PKG_ANAG.EXPIRYDATE_TURBO_CW", (c, in) -> {
			List<String> dates = new ArrayList<String>();
			for (Hashtable r : rows(c, "SELECT DISTINCT EXPIRY_DATE FROM TB_STOCK_ANAG WHERE STOCK_TYPE = '8' AND UNDERLYING_NAME = ?"
					+ " ORDER BY EXPIRY_DATE", str(in, 0)))
				dates.add(new SimpleDateFormat("dd/MM").format(r.get("EXPIRY_DATE")));
			return ok((Object) dates.toArray(new String[0]));
		});
		// in: underlying name, issuer, strike from, strike to, expiry from, expiry to; out: covered warrant ids
		define("PKG_ANAG.TURBO_CW", (c, in) -> ok((Object) strings(c, "SELECT ID_INSTRUMENT FROM TB_STOCK_ANAG WHERE STOCK_TYPE = '8'"
				+ " AND UNDERLYING_NAME = COALESCE(?, UNDERLYING_NAME) AND ISSUER = COALESCE(?, ISSUER) AND STRIKE_PRICE BETWEEN ? AND ?"
				+ " ORDER BY EXPIRY_DATE, STRIKE_PRICE", str(in, 0), str(in, 1), low(in, 2), high(in, 3))));
		// in: customerId, instrumentId; out: the markets of the instrument's kind it may be moved to
		define("PKG_ANAG.GIRTIT_MKT", (c, in) -> ok((Object) strings(c, "SELECT M.ID FROM TB_MARKET M, TB_STOCK_ANAG A, TB_MARKET O"
				+ " WHERE A.ID_INSTRUMENT = ? AND O.ID = A.MARKET_ID AND M.FLAG = O.FLAG AND A.FLAG_GIRTIT = '1' ORDER BY M.ID", num(in, 1))));

		// in: ARRAY of instrument ids (VARCHAR2_VARRAY); out: the price rows, each price moved by a few ticks
		define("PKG_DYN_DELAY.CUR_STOCK_PRICES", (c, in) -> {
			List<Hashtable> result = new ArrayList<Hashtable>();
			for (BigDecimal id : ids(in)) {
				Hashtable r = move(c, id);
				if (r != null)
					result.add(r);
			}
			return ok((Object) result.toArray(new Hashtable[0]));
		});
		// in: ARRAY of instrument ids; out: the rows with the book: BOOK_PRIMA (level 1) and BOOK_ALTRE (levels 2-5)
		define("PKG_DYN_DELAY.CUR_STOCK_BOOKS", (c, in) -> {
			List<Hashtable> result = new ArrayList<Hashtable>();
			for (BigDecimal id : ids(in)) {
				Hashtable r = row(c, "SELECT P.ID_INSTRUMENT, P.LAST_PRICE, A.TICK, P.UPDATE_COUNT FROM TB_STOCK_PRICE P"
						+ " JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = P.ID_INSTRUMENT WHERE P.ID_INSTRUMENT = ?", id);
				if (r == null)
					continue;
				BigDecimal last = (BigDecimal) r.get("LAST_PRICE"), tick = (BigDecimal) r.get("TICK");
				String[] levels = new String[30];
				for (int k = 0; k < 5; k++) {
					BigDecimal step = tick.multiply(new BigDecimal(k + 1));
					String[] level = { "" + (1 + random.nextInt(9)), "" + 100 * (1 + random.nextInt(50)),
							last.subtract(step).max(tick).toPlainString(), last.add(step).toPlainString(),
							"" + 100 * (1 + random.nextInt(50)), "" + (1 + random.nextInt(9)) };
					System.arraycopy(level, 0, levels, 6 * k, 6);
				}
				Hashtable prima = new Hashtable(), altre = new Hashtable();
				prima.put("PRIMA_RIGA", java.util.Arrays.copyOfRange(levels, 0, 6));
				altre.put("ALTRE_RIGHE", java.util.Arrays.copyOfRange(levels, 6, 30));
				r.put("BOOK_PRIMA", prima);
				r.put("BOOK_ALTRE", altre);
				result.add(r);
			}
			return ok((Object) result.toArray(new Hashtable[0]));
		});

		// in: ARRAY of RTK codes; out: VARRAY of NUMBER, the ids of the instruments found
		define("PKG_ENGINE_WATCHLIST.INFOANAG", (c, in) -> {
			List<BigDecimal> found = new ArrayList<BigDecimal>();
			Object[] codes = elements(in, 0);
			for (int i = 0; codes != null && i < codes.length; i++) {
				Object id = codes[i] == null ? null : value(c, "SELECT ID_INSTRUMENT FROM TB_STOCK_ANAG WHERE COD_RTK = ?", codes[i].toString().trim());
				if (id != null)
					found.add((BigDecimal) id);
			}
			return ok((Object) found.toArray(new BigDecimal[0]));
		});
		// in: the watchlist (or index RIC chain) name; out: VARRAY of NUMBER, the ids of its instruments
		define("PKG_ENGINE_WATCHLIST.CUR_ITA_BASKET_WATCHLIST", (c, in) -> watchlist(c, str(in, 0)));
		define("PKG_ENGINE_WATCHLIST.CUR_DERIVATIVES_WATCHLIST", (c, in) -> watchlist(c, "DERIVATIVES"));
		define("PKG_ENGINE_WATCHLIST.CUR_INDICES_WATCHLIST", (c, in) -> watchlist(c, "INDICES"));
		define("PKG_ENGINE_WATCHLIST.CUR_AIM_ITA_WATCHLIST", (c, in) -> watchlist(c, "AIM_ITA"));
		define("PKG_ENGINE_WATCHLIST.CUR_OCC_UNDERLYNG_WATCHLIST", (c, in) -> watchlist(c, "OCC_" + str(in, 0)));
		define("PKG_ENGINE_WATCHLIST.CUR_SPREADS_WATCHLIST", (c, in) -> watchlist(c, "SPREADS"));

		// in: ranking group (market), type (1 volume, 2 % change, 3 countervalue), depth, field (W.. = worst first)
		define("PKG_RANKING.CUR_RANKING", (c, in) -> {
			String order = "2".equals(str(in, 1)) ? "PERC_CHANGE" : "3".equals(str(in, 1)) ? "COUNTERVALUE" : "P.VOLUME";
			String field = str(in, 3);
			boolean worst = field != null && (field.startsWith("W") || field.startsWith("-"));
			Hashtable[] rows = rows(c, "SELECT P.*, A.SYMBOL, A.NAME, A.CURRENCY, A.SSO, ROUND((P.LAST_PRICE - P.CLOSE_PRICE) * 100 / P.CLOSE_PRICE, 2)"
					+ " AS PERC_CHANGE, P.VOLUME * P.LAST_PRICE AS COUNTERVALUE FROM TB_STOCK_PRICE P JOIN TB_STOCK_ANAG A"
					+ " ON A.ID_INSTRUMENT = P.ID_INSTRUMENT JOIN TB_RANKING_GROUP G ON G.MARKET_ID = A.MARKET_ID WHERE G.ID = ?"
					+ " ORDER BY " + order + (worst ? " ASC" : " DESC") + " FETCH FIRST ? ROWS ONLY", str(in, 0), num(in, 2));
			for (Hashtable r : rows)
				r.put("RANKING_VALUE", r.get(order.substring(order.indexOf('.') + 1)));
			return ok((Object) rows);
		});

		// in: customerId, ISIN or null (all), page (from 0), rows a page; out: the page of the customer's list
		define("PKG_CIBI.CUR_CONFLITTO_INTERESSI", (c, in) -> ok((Object) page(c, "TB_CONFLITTO_INTERESSI", "ISINCODE", in, null)));
		define("PKG_CIBI.CUR_BAIL_IN", (c, in) -> ok((Object) page(c, "TB_BAIL_IN", "ISINCODE", in, null)));
		define("PKG_CIBI.CUR_PRIIPS", (c, in) -> ok((Object) page(c, "TB_PRIIPS", "CODISIN", in, null)));
		define("PKG_CIBI.CUR_NO_PRIIPS", (c, in) -> ok((Object) page(c, "TB_NO_PRIIPS", "CODISIN", in, null)));
		define("PKG_CIBI.CUR_BEST_MKT", (c, in) -> ok((Object) page(c, "TB_BEST_MKT", "ISINCODE", in, null)));
		// in: customerId, ISIN, alphacode, page, rows a page
		define("PKG_CIBI.CUR_PRIIPS_DER", (c, in) -> ok((Object) page(c, "TB_PRIIPS_DER", "CODISIN",
				new Object[] { in[0], in[1], in[3], in[4] }, str(in, 2))));
		// in: customerId; out: the sizes of the six lists (conflicts, bail-in, PRIIPs, no PRIIPs, PRIIPs derivatives, best market)
		define("PKG_CIBI.COUNT_CI_BI_PRIIPS", (c, in) -> {
			String[] tables = { "TB_CONFLITTO_INTERESSI", "TB_BAIL_IN", "TB_PRIIPS", "TB_NO_PRIIPS", "TB_PRIIPS_DER", "TB_BEST_MKT" };
			Object[] counts = new Object[tables.length];
			for (int i = 0; i < tables.length; i++)
				counts[i] = value(c, "SELECT COUNT(*) FROM " + tables[i] + " WHERE ID_CUSTOMER = ?", str(in, 0));
			return ok(counts);
		});
	}

	/** A page of a customer's regulatory list: in = customerId, ISIN (null or empty: all), page from 0, rows a page. */
	private static Hashtable[] page(Connection c, String pTable, String pIsinColumn, Object[] in, String pAlphacode)
			throws SQLException, it.milevo.util.IWException {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + pTable + " WHERE ID_CUSTOMER = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(str(in, 0));
		if (str(in, 1) != null && str(in, 1).length() > 0) {
			sql.append(" AND " + pIsinColumn + " = ?");
			params.add(str(in, 1).toUpperCase());
		}
		if (pAlphacode != null && pAlphacode.length() > 0) {
			sql.append(" AND ALPHACODE = ?");
			params.add(pAlphacode.toUpperCase());
		}
		BigDecimal size = num(in, 3) == null ? new BigDecimal(20) : num(in, 3);
		BigDecimal page = num(in, 2) == null ? BigDecimal.ZERO : num(in, 2);
		params.add(page.multiply(size));
		params.add(size);
		return rows(c, sql.append(" ORDER BY 2, 3 OFFSET ? ROWS FETCH NEXT ? ROWS ONLY").toString(), params.toArray());
	}

	/** The anag of one instrument as the STRUCT of the VARRAY, in column order; null when there is none. */
	private static OrderedDictionary anag(Connection c, BigDecimal id) throws SQLException {
		try (PreparedStatement st = c.prepareStatement("SELECT * FROM TB_STOCK_ANAG WHERE ID_INSTRUMENT = ?")) {
			st.setBigDecimal(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next())
					return null;
				ResultSetMetaData md = rs.getMetaData();
				OrderedDictionary d = new OrderedDictionary();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					if (v instanceof java.sql.Date)
						v = new Timestamp(((java.sql.Date) v).getTime());
					v = plain(v);
					if (v != null)
						d.put(md.getColumnLabel(i), v);
				}
				return d;
			}
		}
	}

	/** Moves the last price of one instrument by up to three ticks and answers its price row. */
	private static Hashtable move(Connection c, BigDecimal id) throws SQLException, it.milevo.util.IWException {
		Hashtable r = row(c, "SELECT P.LAST_PRICE, A.TICK, A.LOT_SIZE FROM TB_STOCK_PRICE P JOIN TB_STOCK_ANAG A"
				+ " ON A.ID_INSTRUMENT = P.ID_INSTRUMENT WHERE P.ID_INSTRUMENT = ?", id);
		if (r == null)
			return null;
		BigDecimal tick = (BigDecimal) r.get("TICK");
		BigDecimal last = ((BigDecimal) r.get("LAST_PRICE")).add(tick.multiply(new BigDecimal(random.nextInt(7) - 3))).max(tick)
				.setScale(Math.max(tick.scale(), 0), RoundingMode.HALF_UP);
		BigDecimal qty = ((BigDecimal) r.get("LOT_SIZE")).multiply(new BigDecimal(100 * (1 + random.nextInt(20))));
		update(c, "UPDATE TB_STOCK_PRICE SET LAST_PRICE = ?, HIGH_PRICE = GREATEST(HIGH_PRICE, ?), LOW_PRICE = LEAST(LOW_PRICE, ?),"
				+ " LAST_QTY = ?, VOLUME = VOLUME + ?, TRADES = TRADES + 1, LAST_TIME = ?, BID_PRICE = ?, ASK_PRICE = ?,"
				+ " BID_QTY = ?, ASK_QTY = ?, UPDATE_COUNT = UPDATE_COUNT + 1 WHERE ID_INSTRUMENT = ?", last, last, last, qty, qty,
				System.currentTimeMillis(), last.subtract(tick).max(tick), last.add(tick), 100 * (1 + random.nextInt(50)),
				100 * (1 + random.nextInt(50)), id);
		Hashtable p = row(c, "SELECT P.*, A.SYMBOL, A.MARKET_ID, ROUND((LAST_PRICE - P.CLOSE_PRICE) * 100 / P.CLOSE_PRICE, 2) AS PERC_CHANGE,"
				+ " CASE SIGN(LAST_PRICE - P.CLOSE_PRICE) WHEN 1 THEN '+' WHEN -1 THEN '-' ELSE '=' END AS TREND, VOLUME * LAST_PRICE AS COUNTERVALUE,"
				+ " ASK_PRICE - BID_PRICE AS SPREAD, (SELECT O.PHASE_ID FROM TB_ORDER_MARKET O WHERE O.ID_MARKET = A.MARKET_ID) AS PHASE_ID FROM TB_STOCK_PRICE P"
				+ " JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = P.ID_INSTRUMENT WHERE P.ID_INSTRUMENT = ?", id);
		p.put("ID_INSTRUMENT", id.toPlainString());
		return p;
	}

	/** The instrument ids of an ARRAY input, as numbers (blank and non-numeric entries are left out). */
	private static List<BigDecimal> ids(Object[] in) {
		List<BigDecimal> ids = new ArrayList<BigDecimal>();
		Object[] elements = elements(in, 0);
		for (int i = 0; elements != null && i < elements.length; i++) {
			try {
				if (elements[i] != null)
					ids.add(new BigDecimal(elements[i].toString().trim()));
			} catch (NumberFormatException e) {
				// an id that isn't one of the bank's: no row
			}
		}
		return ids;
	}

	/** The ids of the rows of a query (ID_INSTRUMENT, EXPIRY_DATE ordered by expiry), one array per expiry, pGroups arrays. */
	private static Object[] byExpiry(Connection c, int pGroups, String pSql, Object... pParams) throws SQLException, it.milevo.util.IWException {
		List<List<String>> groups = new ArrayList<List<String>>();
		Object expiry = null;
		for (Hashtable r : rows(c, pSql, pParams)) {
			if (groups.isEmpty() || !r.get("EXPIRY_DATE").equals(expiry)) {
				if (groups.size() == pGroups)
					break;
				groups.add(new ArrayList<String>());
				expiry = r.get("EXPIRY_DATE");
			}
			groups.get(groups.size() - 1).add(r.get("ID_INSTRUMENT").toString());
		}
		Object[] out = new Object[pGroups];
		for (int i = 0; i < pGroups; i++)
			out[i] = i < groups.size() ? groups.get(i).toArray(new String[0]) : new String[0];
		return out;
	}

	private static Object[] watchlist(Connection c, String pName) throws SQLException, it.milevo.util.IWException {
		List<BigDecimal> ids = new ArrayList<BigDecimal>();
		for (Hashtable r : rows(c, "SELECT ID_INSTRUMENT FROM TB_WATCHLIST WHERE NAME = ? ORDER BY POS", pName))
			ids.add((BigDecimal) r.get("ID_INSTRUMENT"));
		return ok((Object) ids.toArray(new BigDecimal[0]));
	}

	private static BigDecimal low(Object[] in, int i) {
		return num(in, i) == null ? BigDecimal.ZERO : num(in, i);
	}

	private static BigDecimal high(Object[] in, int i) {
		return num(in, i) == null ? new BigDecimal(Long.MAX_VALUE) : num(in, i);
	}
}

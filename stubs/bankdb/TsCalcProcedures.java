// Stand-in for the bank's Oracle database: the trading system's procedures (TsCalcAgent). The monitors of the AT
// orders and alarms are kept in TB_TSCALC_MONITOR and each change is enqueued, as "400=id&420=I|U|D&425=info&
// 424=vso" with the values %-escaped, on the queue TSCALC that TsCalcHome reads; the monitors' events are kept in
// TB_TSCALC_EVENT.
package bankdb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

public class TsCalcProcedures extends ProcedureSet {

	public static final String QUEUE = "TSCALC";

	public TsCalcProcedures() {
		// in: order id, info (the XML conditions), vso; out: error pair
		define("PKG_TSCALC.PUSH_INS_TSCALC", (c, in) -> {
			update(c, "INSERT INTO TB_TSCALC_MONITOR (ID_ORDER, INFO, VSO, STATUS) VALUES (?, ?, ?, '0')",
					str(in, 0), str(in, 1), str(in, 2));
			return push(str(in, 0), "I", str(in, 1), str(in, 2));
		});
		define("PKG_TSCALC.PUSH_UPD_TSCALC", (c, in) -> {
			update(c, "UPDATE TB_TSCALC_MONITOR SET INFO = ?, VSO = ? WHERE ID_ORDER = ?", str(in, 1), str(in, 2), str(in, 0));
			return push(str(in, 0), "U", str(in, 1), str(in, 2));
		});
		define("PKG_TSCALC.PUSH_DEL_TSCALC", (c, in) -> {
			update(c, "UPDATE TB_TSCALC_MONITOR SET STATUS = '4' WHERE ID_ORDER = ?", str(in, 0));
			return push(str(in, 0), "D", null, null);
		});
		// out: the monitors still to watch (ID_ORDER, INFO, RESULT, VSO, VDO), error pair
		define("PKG_TSCALC.CUR_PENDING_TSCALC", (c, in) -> ok((Object) rows(c,
				"SELECT ID_ORDER, INFO, RESULT, VSO, VDO FROM TB_TSCALC_MONITOR WHERE STATUS IN ('0', '3') ORDER BY ID_ORDER")));
		// in: order id, result, result of the database, status (1 fired, 2 expired, 3 saved, 4 removed); out: error pair
		define("PKG_TSCALC.SEND_ALARM_TSCALC", (c, in) -> {
			save(c, str(in, 0), str(in, 1), str(in, 2), str(in, 3));
			return ok();
		});
		// in: the events (ARRAY of TY_DYNAMIC_VARRAY: order id, result, result of the database, status), error code and
		// text; each kept as SEND_ALARM_TSCALC keeps one
		define("PKG_TSCALC.MULTI_SEND_ALARM_TSCALC", (c, in) -> {
			for (Object event : elements(in, 0)) {
				Object[] e = (Object[]) event;
				save(c, (String) e[0], (String) e[1], (String) e[2], (String) e[3]);
			}
			return ok();
		});
	}

	/** Keeps an event of a monitor and its last result and status. */
	static void save(Connection c, String pOrderId, String pResult, String pResultDb, String pStatus) throws SQLException {
		update(c, "INSERT INTO TB_TSCALC_EVENT (ID_ORDER, RESULT, RESULT_DB, STATUS, EVENT_TIME) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)",
				pOrderId, pResult, pResultDb, pStatus);
		update(c, "UPDATE TB_TSCALC_MONITOR SET STATUS = ?, RESULT = ? WHERE ID_ORDER = ?", pStatus, pResult, pOrderId);
		// a fired monitor sends its waiting AT order to the market, and is no longer watched (as PUSH_DEL_TSCALC)
		if ("1".equals(pStatus) && update(c, "UPDATE TB_ORDER SET STATUS = 'ACM', ORDER_DATE = CURRENT_TIMESTAMP WHERE ID_ORDER = ?"
				+ " AND STATUS = 'WAI'", new BigDecimal(pOrderId)) > 0) {
			OrderProcedures.publish(c, new BigDecimal(pOrderId));
			update(c, "UPDATE TB_TSCALC_MONITOR SET STATUS = '4' WHERE ID_ORDER = ?", pOrderId);
			push(pOrderId, "D", null, null);
		}
	}

	/** Starts watching the conditions an AT order's verify kept (OrderProcedures), as PUSH_INS_TSCALC. */
	static void watch(Connection c, String pOrderId) throws SQLException {
		update(c, "UPDATE TB_TSCALC_MONITOR SET STATUS = '0' WHERE ID_ORDER = ?", pOrderId);
		push(pOrderId, "I", (String) value(c, "SELECT INFO FROM TB_TSCALC_MONITOR WHERE ID_ORDER = ?", pOrderId),
				(String) value(c, "SELECT VSO FROM TB_TSCALC_MONITOR WHERE ID_ORDER = ?", pOrderId));
	}

	private static Object[] push(String pOrderId, String pOperation, String pInfo, String pVso) {
		StringBuilder m = new StringBuilder("400=").append(escape(pOrderId)).append("&420=").append(pOperation);
		if (pInfo != null)
			m.append("&425=").append(escape(pInfo));
		if (pVso != null)
			m.append("&424=").append(escape(pVso));
		BankQueueProvider.enqueue(QUEUE, QUEUE, m.toString());
		return ok();
	}

	private static String escape(String pValue) {
		return pValue == null ? "" : pValue.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
	}
}

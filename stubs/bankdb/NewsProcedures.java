// Stand-in for the bank's Oracle database: the procedures of NewsAgent (news, providers, PTT messages, package
// PKG_TR_NEWS), ClientAlertAgent (alert channels, PKG_TR_ALERT) and AlertAgent (DBMS_ALERT), on the tables of the
// "news" section of bank.sql. DBMS_ALERT is Oracle's: here the alerts live in this JVM, one registration set per
// database session (the calling thread, which keeps its registrations from REGISTER to WAITANY as Oracle keeps
// them on the session); SIGNAL and PKG_TR_ANAG.PR_AGG_TITOLI (which changes instruments' rows) wake the waiters.
// The OTP procedures of UserAgent (PKG_TR_OTP) keep the codes in TB_OTP: the SMS that carries them is not sent, the
// server's log shows it.
package bankdb;

import it.milevo.dynamo.service.MilevoLog;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsProcedures extends ProcedureSet {

	private static final String NEWS_COLUMNS = "SELECT n.NEWS_ID, n.TITLE, n.FILENAME, n.FLASH_FLAG, n.ISSUE_DATE, n.CATEGORY_COD,"
			+ " (SELECT LISTAGG(i.INSTRUMENT_ID, ',') WITHIN GROUP (ORDER BY i.INSTRUMENT_ID) FROM TB_NEWS_INSTRUMENT i"
			+ " WHERE i.NEWS_ID = n.NEWS_ID) AS NEWS_INSTRUMENTS, n.PROVIDER_COD, n.LANGUAGE_COD, n.DATA_NEWS_FLAG";

	/** The registered alerts of one database session and the signals waiting for it (name to message). */
	private static final class AlertSession {
		final Set<String> names = new HashSet<String>();
		final Map<String, String> signalled = new LinkedHashMap<String, String>();
	}

	private static final java.security.SecureRandom random = new java.security.SecureRandom();

	private static final Map<Thread, AlertSession> alertSessions = new Hashtable<Thread, AlertSession>();

	public NewsProcedures() {
		// in: text, providers, dateFrom, dateTo, instrumentId, segmento, settore, sezione, mercato, languages, maxRows, page
		define("PKG_TR_NEWS.PR_SEARCH_NEWS", (c, in) -> {
			StringBuilder sql = new StringBuilder(NEWS_COLUMNS + " FROM TB_NEWS n WHERE 1 = 1");
			List<Object> params = new ArrayList<Object>();
			if (str(in, 0) != null && str(in, 0).length() > 0) {
				sql.append(" AND (UPPER(n.TITLE) LIKE ? OR UPPER(n.DESCRIPTION) LIKE ?)");
				params.add("%" + str(in, 0).toUpperCase() + "%");
				params.add("%" + str(in, 0).toUpperCase() + "%");
			}
			in(sql, params, "n.PROVIDER_COD", elements(in, 1));
			if (in.length > 2 && in[2] != null) {
				sql.append(" AND n.ISSUE_DATE >= ?");
				params.add(in[2]);
			}
			if (in.length > 3 && in[3] != null) {
				sql.append(" AND n.ISSUE_DATE <= ?");
				params.add(in[3]);
			}
			if (str(in, 4) != null) {
				sql.append(" AND EXISTS (SELECT 1 FROM TB_NEWS_INSTRUMENT i WHERE i.NEWS_ID = n.NEWS_ID AND i.INSTRUMENT_ID = ?)");
				params.add(str(in, 4));
			}
			in(sql, params, "n.LANGUAGE_COD", elements(in, 9));
			int max = num(in, 10) == null ? 9998 : num(in, 10).intValue();
			int page = num(in, 11) == null ? 1 : Math.max(1, num(in, 11).intValue());
			sql.append(" ORDER BY n.ISSUE_DATE DESC, n.NEWS_ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
			params.add((page - 1) * max);
			params.add(max);
			return ok((Object) rows(c, sql.toString(), params.toArray()));
		});
		// in: newsId; out: the news row with its text, null when not found
		define("PKG_TR_NEWS.PR_RETRIEVE_NEWS", (c, in) -> {
			Hashtable[] r = rows(c, NEWS_COLUMNS + ", n.DESCRIPTION FROM TB_NEWS n WHERE n.NEWS_ID = ?", str(in, 0));
			return ok((Object) (r.length == 0 ? null : r));
		});
		// in: newsId, version, provider, category, language, department, author, sectors, company, issueDate,
		// title, filename, description, (unused), instrumentIds
		define("PKG_TR_NEWS.PR_INS_NEWS", (c, in) -> {
			if (str(in, 0) == null)
				return error(0, 111001, "newsId non valorizzato");
			update(c, "DELETE FROM TB_NEWS_INSTRUMENT WHERE NEWS_ID = ?", str(in, 0));
			update(c, "DELETE FROM TB_NEWS WHERE NEWS_ID = ?", str(in, 0));
			update(c, "INSERT INTO TB_NEWS (NEWS_ID, VERSION, PROVIDER_COD, CATEGORY_COD, LANGUAGE_COD, DEPARTMENT, AUTHOR,"
					+ " SECTORS, COMPANY, ISSUE_DATE, TITLE, FILENAME, DESCRIPTION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					str(in, 0), num(in, 1), str(in, 2), str(in, 3), str(in, 4), str(in, 5), str(in, 6), str(in, 7), str(in, 8),
					in[9] != null ? in[9] : new Timestamp(System.currentTimeMillis()), str(in, 10), str(in, 11), str(in, 12));
			Object[] instruments = elements(in, 14);
			for (int i = 0; instruments != null && i < instruments.length; i++)
				update(c, "INSERT INTO TB_NEWS_INSTRUMENT VALUES (?, ?)", str(in, 0), String.valueOf(instruments[i]));
			return ok();
		});
		// in: customerId; out: the providers the customer may read (COD_PROVIDER, DESCRIPTION)
		define("PKG_TR_NEWS.PR_ALLOWED_NEWS_PROVIDERS", (c, in) -> ok((Object) rows(c,
				"SELECT p.COD_PROVIDER, p.DESCRIPTION FROM TB_NEWS_PROVIDER p JOIN TB_NEWS_PROVIDER_CUSTOMER pc"
						+ " ON pc.COD_PROVIDER = p.COD_PROVIDER WHERE pc.ID_CUSTOMER = ? ORDER BY p.COD_PROVIDER", str(in, 0))));
		// in: idMsg, senderId, senderTime, message, language
		define("PKG_TR_NEWS.PR_INS_MSG", (c, in) -> {
			update(c, "INSERT INTO TB_ACTIVE_MSG VALUES (?, ?, ?, ?, ?)", str(in, 0), str(in, 1), num(in, 2), str(in, 3), str(in, 4));
			return ok();
		});
		// out: the active messages
		define("PKG_TR_NEWS.PR_RETRIEVE_MSG", (c, in) -> ok((Object) rows(c,
				"SELECT ID_MSG, SENDER_ID, SENDER_TIME, MESSAGE, LANGUAGE FROM TB_ACTIVE_MSG ORDER BY SENDER_TIME")));
		define("PKG_TR_NEWS.PR_DEL_MSG", (c, in) -> {
			update(c, "DELETE FROM TB_ACTIVE_MSG");
			return ok();
		});

		// in: customerId; out: the alert channels (CHANNEL, CHANNEL_ENABLED)
		define("PKG_TR_ALERT.CUR_ALERT_CHANNEL", (c, in) -> ok((Object) rows(c,
				"SELECT CHANNEL, CHANNEL_ENABLED FROM TB_ALERT_CHANNEL WHERE ID_CUSTOMER = ? ORDER BY CHANNEL", str(in, 0))));
		// in: customerId; out: the execution alerts (CHANNELS, FLAG_TYPE_EXE)
		define("PKG_TR_ALERT.PR_CUSTOMER_EXECUTIONS_ALERT", (c, in) -> ok((Object) rows(c,
				"SELECT CHANNELS, FLAG_TYPE_EXE FROM TB_EXEC_ALERT WHERE ID_CUSTOMER = ?", str(in, 0))));
		// in: customerId, channels, flag: the customer's active channels; the channels the bank allows stay as they are
		define("PKG_TR_ALERT.PR_ADD_UPD_EXEC_ALERT", (c, in) -> {
			update(c, "MERGE INTO TB_EXEC_ALERT KEY (ID_CUSTOMER) VALUES (?, ?, ?)", str(in, 0), str(in, 1) == null ? "" : str(in, 1),
					str(in, 2));
			return ok();
		});

		// in: ndgSingolo, idAccesso, length, service, operation; out: the OTP "PREFIX-CODE". The bank sends the code by
		// SMS to the customer's mobile; no SMS leaves here: the code stays in TB_OTP and the server's log shows the SMS
		define("PKG_TR_OTP.PR_CREATE_OTP", (c, in) -> {
			StringBuilder otp = new StringBuilder();
			for (int i = 0; i < 3; i++)
				otp.append((char) ('A' + random.nextInt(26)));
			otp.append('-');
			for (int i = 0, n = num(in, 2) == null ? 6 : num(in, 2).intValue(); i < n; i++)
				otp.append(random.nextInt(10));
			update(c, "DELETE FROM TB_OTP WHERE ID_ACCESSO = ? AND SERVIZIO = ? AND CHIAVE_OPERAZIONE = ?", num(in, 1), str(in, 3), str(in, 4));
			update(c, "INSERT INTO TB_OTP VALUES (?, ?, ?, ?, ?)", num(in, 1), str(in, 0), str(in, 3), str(in, 4), otp.toString());
			MilevoLog.logInfo(this, "SMS al " + value(c, "SELECT CELLULARE FROM TB_CUSTOMER WHERE ID_ACCESSO = ?", num(in, 1))
					+ ": codice OTP " + otp);
			return ok(otp.toString());
		});
		// in: ndgSingolo, idAccesso, service, operation, otp: a wrong or used code is refused
		define("PKG_TR_OTP.PR_CHECK_OTP", (c, in) -> {
			int n = update(c, "DELETE FROM TB_OTP WHERE ID_ACCESSO = ? AND SERVIZIO = ? AND CHIAVE_OPERAZIONE = ? AND OTP = ?",
					num(in, 1), str(in, 2), str(in, 3), str(in, 4));
			return n == 0 ? error(0, 667038, "Codice OTP errato") : ok();
		});

		// DBMS_ALERT.REGISTER(name)
		define("DBMS_ALERT.REGISTER", (c, in) -> {
			synchronized (alertSessions) {
				alertSessions.computeIfAbsent(Thread.currentThread(), t -> new AlertSession()).names.add(str(in, 0).toUpperCase());
			}
			return new Object[0];
		});
		// DBMS_ALERT.WAITANY(name OUT, message OUT, status OUT, timeout IN): status 0 alert, 1 timeout
		define("DBMS_ALERT.WAITANY", (c, in) -> {
			// A missing timeout counts as zero here, so the call answers status 1 at once unless a
			// signal is already pending. Oracle's WAITANY instead defaults the timeout to
			// DBMS_ALERT.MAXWAIT.
			long end = System.currentTimeMillis() + (num(in, 0) == null ? 0 : num(in, 0).longValue() * 1000);
			synchronized (alertSessions) {
				AlertSession session = alertSessions.get(Thread.currentThread());
				while (true) {
					if (session != null && !session.signalled.isEmpty()) {
						String name = session.signalled.keySet().iterator().next();
						return new Object[] { name, session.signalled.remove(name), BigDecimal.ZERO };
					}
					long wait = end - System.currentTimeMillis();
					if (wait <= 0)
						return new Object[] { null, null, BigDecimal.ONE };
					try {
						alertSessions.wait(wait);
					} catch (InterruptedException e) {
						throw new SQLException("DBMS_ALERT.WAITANY interrupted", e);
					}
				}
			}
		});
		define("DBMS_ALERT.REMOVEALL", (c, in) -> {
			alertSessions.remove(Thread.currentThread());
			return new Object[0];
		});
		// DBMS_ALERT.SIGNAL(name, message)
		define("DBMS_ALERT.SIGNAL", (c, in) -> {
			signal(str(in, 0), str(in, 1));
			return new Object[0];
		});
		// in: market, instrumentId, name: renames an instrument of the market (its anagraphic rows change), then
		// tells the sessions waiting on AGG_TITOLI_<market> that the market's update is over
		define("PKG_TR_ANAG.PR_AGG_TITOLI", (c, in) -> {
			int n = update(c, "UPDATE TB_STOCK_ANAG SET NAME = ? WHERE ID_INSTRUMENT = ? AND MARKET_ID = ?", str(in, 2), str(in, 1),
					str(in, 0));
			if (n == 0)
				return error(0, 111001, "Strumento " + str(in, 1) + " non trovato sul mercato " + str(in, 0));
			signal("AGG_TITOLI_" + str(in, 0), "STOP_UPDATE");
			return ok();
		});
	}

	/**
	 * The waiting sessions get the signal as soon as this runs, whatever then becomes of the
	 * caller's transaction. In Oracle, DBMS_ALERT delivers a signal only when the signalling
	 * transaction commits, and a rollback discards it; this holds here both for SIGNAL and for
	 * PR_AGG_TITOLI.
	 */
	private static void signal(String pName, String pMessage) {
		synchronized (alertSessions) {
			for (AlertSession session : alertSessions.values())
				if (session.names.contains(pName.toUpperCase()))
					session.signalled.put(pName.toUpperCase(), pMessage);
			alertSessions.notifyAll();
		}
	}

	/** Appends "AND column IN (?, ...)" for a non-empty list of values. */
	private static void in(StringBuilder pSql, List<Object> pParams, String pColumn, Object[] pValues) {
		if (pValues == null || pValues.length == 0)
			return;
		pSql.append(" AND ").append(pColumn).append(" IN (");
		for (int i = 0; i < pValues.length; i++) {
			pSql.append(i == 0 ? "?" : ", ?");
			pParams.add(pValues[i]);
		}
		pSql.append(")");
	}
}

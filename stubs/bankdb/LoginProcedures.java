// Stand-in for the bank's Oracle database: the login and account procedures of UserAgent and AccountAgent
// (package PKG_TR_LOGIN and PKG_TR_ACCOUNT), on the tables of the "login" section of bank.sql.
package bankdb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;

public class LoginProcedures extends ProcedureSet {

	private static final String ACCOUNTS = "SELECT ID, DESCRIPTION_ID, SHORT_DESC_ID, CURRENCY, DOMINIO FROM TB_ACCOUNT"
			+ " WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = ? ORDER BY ID";

	public LoginProcedures() {
		// in: username, idAccesso (one or the other); out: 0 status, 5 username, 6 idAccesso, 9 ndg, 11 mobile
		define("PKG_TR_LOGIN.PR_INFO_UTENZA_MIGRATA", (c, in) -> {
			Hashtable r = row(c, "SELECT STATO_UTENZA, USERNAME, ID_ACCESSO, NDG_SINGOLO, CELLULARE FROM TB_CUSTOMER"
					+ " WHERE USERNAME = ? OR ID_ACCESSO = ?", str(in, 0), num(in, 1));
			if (r == null)
				return ok(new Object[12]);
			return ok(r.get("STATO_UTENZA"), null, null, null, null, r.get("USERNAME"), r.get("ID_ACCESSO"), null, null,
					r.get("NDG_SINGOLO"), null, r.get("CELLULARE"));
		});
		// in: username, password, ccId, ipAddress, cod_servizio
		define("PKG_TR_LOGIN.PR_TRADING_LOGIN", LoginProcedures::tradingLogin);
		define("PKG_TR_LOGIN.PR_TRADING_RE_LOGIN", LoginProcedures::tradingLogin);
		// in: customerId
		define("PKG_TR_LOGIN.PR_TRADING_LOGOUT", (c, in) -> {
			update(c, "UPDATE TB_SESSION SET LOGOUT_TIME = ? WHERE ID_CUSTOMER = ? AND LOGOUT_TIME IS NULL",
					new Timestamp(System.currentTimeMillis()), str(in, 0));
			return ok();
		});
		// in: customerId; out: SUM_QT, CANC_QT
		define("PKG_TR_LOGIN.PR_GET_USER_XTRA_INFO", (c, in) -> {
			Hashtable r = row(c, "SELECT SUM_QT, CANC_QT FROM TB_CUSTOMER WHERE ID_CUSTOMER = ?", str(in, 0));
			return r == null ? error(2, 667033, "Cliente inesistente") : ok(r.get("SUM_QT"), r.get("CANC_QT"));
		});
		// in: customerId, SUM_QT, CANC_QT
		define("PKG_TR_LOGIN.PR_SET_USER_XTRA_INFO", (c, in) -> {
			int n = update(c, "UPDATE TB_CUSTOMER SET SUM_QT = ?, CANC_QT = ? WHERE ID_CUSTOMER = ?", str(in, 1), str(in, 2),
					str(in, 0));
			return n == 0 ? error(0, 667033, "Cliente inesistente") : ok();
		});
		// in: customerId; out: the external portfolio ids
		define("PKG_TR_LOGIN.PR_GET_USER_EXT_PF_INFO",
				(c, in) -> ok((Object) strings(c, "SELECT ID FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'EXTERNAL_PF'"
						+ " ORDER BY ID", str(in, 0))));
		// in: customerId; out: the market data packages (MERCATO, TIPO_DATO)
		define("PKG_TR_LOGIN.PR_INFO_PKG",
				(c, in) -> ok((Object) rows(c, "SELECT MERCATO, TIPO_DATO FROM TB_INFO_PKG WHERE ID_CUSTOMER = ?", str(in, 0))));

		// in: customerId; out: LAST_NAME, FIRST_NAME, LANGUAGE, EXTERNAL_ID
		define("PKG_TR_ACCOUNT.PR_CUSTOMER_INFO", (c, in) -> {
			Hashtable r = row(c, "SELECT LAST_NAME, FIRST_NAME, LANGUAGE, EXTERNAL_ID FROM TB_CUSTOMER WHERE ID_CUSTOMER = ?",
					str(in, 0));
			return r == null ? error(4, 667033, "Cliente inesistente")
					: ok(r.get("LAST_NAME"), r.get("FIRST_NAME"), r.get("LANGUAGE"), r.get("EXTERNAL_ID"));
		});
		// in: customerId; out: the delegation info of the session
		define("PKG_TR_ACCOUNT.PR_GET_INFO_SESSIONE_DELEGATO",
				(c, in) -> ok(value(c, "SELECT INFO_DELEGATO FROM TB_CUSTOMER WHERE ID_CUSTOMER = ?", str(in, 0))));
		// in: customerId; out: AVAILABILITY_CODS, CASH_ACCOUNTS, STOCK_ACCOUNTS, PORTFOLIO_CODS
		define("PKG_TR_ACCOUNT.CUR_ALL_ACCOUNTS", (c, in) -> ok(
				strings(c, "SELECT ID FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'AVAILABILITY' ORDER BY ID", str(in, 0)),
				rows(c, ACCOUNTS, str(in, 0), "CASH"), rows(c, ACCOUNTS, str(in, 0), "STOCK"),
				strings(c, "SELECT ID FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'PORTFOLIO' ORDER BY ID", str(in, 0))));
		// in: customerId; out: the same as rows, then TRADE_ACCOUNT_CODS
		define("PKG_TR_ACCOUNT.CUR_ALL_ACCOUNTS_MULTI", (c, in) -> ok(rows(c, ACCOUNTS, str(in, 0), "AVAILABILITY"),
				rows(c, ACCOUNTS, str(in, 0), "CASH"), rows(c, ACCOUNTS, str(in, 0), "STOCK"),
				rows(c, ACCOUNTS, str(in, 0), "PORTFOLIO"), rows(c, ACCOUNTS, str(in, 0), "TRADE")));
		// in: customerId; out: rows with the forex account in CC
		define("PKG_TR_ACCOUNT.CUR_FOREX_ACCOUNTS", (c, in) -> ok((Object) rows(c,
				"SELECT ID AS CC, CURRENCY FROM TB_ACCOUNT WHERE ID_CUSTOMER = ? AND ACCOUNT_TYPE = 'FOREX' ORDER BY ID", str(in, 0))));
	}

	/** Checks the user's password and state, opens a trading session and answers the user's profile. */
	private static Object[] tradingLogin(Connection c, Object[] in) throws SQLException, it.milevo.util.IWException {
		Hashtable r = row(c, "SELECT * FROM TB_CUSTOMER WHERE USERNAME = ?", str(in, 0));
		if (r == null || !r.get("PASSWORD").equals(str(in, 1)))
			return error(10, 667031, "Utente o password errati");
		if ("1".equals(r.get("BLOCCATO")))
			return error(10, 667032, "Utente bloccato");
		String customerId = (String) r.get("ID_CUSTOMER");
		update(c, "INSERT INTO TB_SESSION (ID_CUSTOMER, IP_ADDRESS, CALL_ID, COD_SERVIZIO, LOGIN_TIME) VALUES (?, ?, ?, ?, ?)",
				customerId, str(in, 3), str(in, 2), str(in, 4), new Timestamp(System.currentTimeMillis()));
		String blocked = "SELECT MARKET_ID FROM TB_BLOCKED_MARKET WHERE ID_CUSTOMER = ? AND FILTER_TYPE = ? ORDER BY MARKET_ID";
		return ok(customerId, r.get("EXTERNAL_ID"), strings(c, blocked, customerId, "PUSH"), strings(c, blocked, customerId, "BOOK"),
				strings(c, blocked, customerId, "BOOK_PLUS"), r.get("MULTIPLE_LOGIN"), null, r.get("SCADENZA_MIFID"), null,
				r.get("TIPO_GRUPPO"));
	}
}

// Stand-in for the bank's Oracle database: the profile procedures of the site's login droplets
// (DoubleLoginManagement and IWStoreProcedureLite call them by their full name, schema MILEVO) and of
// the operators' login (D4LoginManagement, through UserAgent.getLoginD4), on the customers of the
// "login" section of bank.sql.
package bankdb;

public class ProgramsProcedures extends ProcedureSet {

	public ProgramsProcedures() {
		// in: username, password[, ipAddress]; out: the profile (a cursor of one row), error code, message
		define("MILEVO.PKG_LOAD_PROFILE.CUR_FROM_USERNAME_IMPL_OAM_FID", (c, in) -> {
			java.util.Hashtable r = row(c, "SELECT ID_CUSTOMER, EXTERNAL_ID, USERNAME, LAST_NAME, FIRST_NAME, LANGUAGE,"
					+ " STATO_UTENZA AS STATO_MIGR_OAM, BLOCCATO, PASSWORD FROM TB_CUSTOMER WHERE USERNAME = ?", str(in, 0));
			if (r == null || !r.get("PASSWORD").equals(str(in, 1)))
				return error(1, 667031, "Utente o password errati");
			if ("1".equals(r.remove("BLOCCATO")))
				return error(1, 667032, "Utente bloccato");
			r.remove("PASSWORD");
			return ok((Object) new java.util.Hashtable[] { r });
		});
		// in: the user the token was checked for, the operator's interface (userD4); out: CW, CSW (the
		// customer's codes: id and external id), error code, message
		define("PKG_TR_LOGIN.PR_OPERATOR_LOGIN_D4", (c, in) -> {
			java.util.Hashtable r = row(c, "SELECT ID_CUSTOMER, EXTERNAL_ID, BLOCCATO FROM TB_CUSTOMER WHERE USERNAME = ?", str(in, 0));
			if (r == null)
				return error(2, 667031, "Utente sconosciuto");
			if ("1".equals(r.get("BLOCCATO")))
				return error(2, 667032, "Utente bloccato");
			return ok(r.get("ID_CUSTOMER"), r.get("EXTERNAL_ID"));
		});
	}
}

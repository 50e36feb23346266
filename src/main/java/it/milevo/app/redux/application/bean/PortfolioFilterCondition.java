/*
 * Holds a portfolio filter made of account ids, market ids and a position type, and tests
 * portfolio rows against it in checkCondition. The account and market lists can also be read and
 * set as one string joined with "+". The constructor with arguments fills every field; after the
 * no-argument constructor accountIds and filterType stay null and markets is empty, so the setters
 * must be called before checkCondition or toString.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.data.DataI;

import java.util.StringTokenizer;

public class PortfolioFilterCondition {

	public static final String ALL_ACCOUNTS = "ALL_ACCOUNTS";
	public static final String ALL_MARKETS = "ALL_MARKETS";
	public static final String PF_TOT = "PF_TOT";
	public static final String POS_SHORT = "POS_SHORT";
	public static final String POS_LONG = "POS_LONG";
	public static final String POS_CLOSED = "POS_CLOSED";
	public static final String POS_OPENED = "POS_OPENED";

	protected String[] accountIds = null;

	protected String tabDescription = null;

	protected String[] markets = new String[0];
	protected boolean defaultType = false;
	protected String filterType;

	public PortfolioFilterCondition() {
	}

	public PortfolioFilterCondition(boolean defType, String[] accIds, String accountDesc, String[] mkts, String filtType) {
		this.defaultType = defType;
		this.setAccountIds(accIds);
		this.setMarkets(mkts);
		this.setAccountIds(accIds);
		this.tabDescription = accountDesc;
		this.filterType = (filtType != null) ? filtType : PF_TOT;
	}

	public String getTabDescription() {
		return this.tabDescription;
	}

	public void setTabDescription(String desc) {
		this.tabDescription = desc;
	}

	public String[] getAccountIds() {
		return this.accountIds;
	}

	/**
	 * Puts "+" between entries, e.g. {"A","B"} gives "A+B" and a single entry is returned
	 * unchanged.
	 */
	public String getAccountIdsStr() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < accountIds.length; i++) {
			sb.append(accountIds[i]);
			if (i != (accountIds.length - 1)) {
				sb.append("+");
			}
		}
		return sb.toString();
	}

	public void setAccountIds(String[] pAccountId) {

		if (pAccountId == null) {
			// A null list becomes {ALL_MARKETS}; in checkCondition that entry matches any account,
			// so every row still passes the account test.
			this.accountIds = new String[] { ALL_MARKETS };
		} else {
			this.accountIds = pAccountId;
		}

	}

	public void setAccountIdsStr(String accountsStr) {
		// StringTokenizer skips empty tokens, so "A++B" yields {"A","B"} and an empty string
		// yields an empty array, on which checkCondition throws ArrayIndexOutOfBoundsException.
		StringTokenizer st = new StringTokenizer(accountsStr, "+");
		accountIds = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			accountIds[i] = st.nextToken();
			i++;
		}
	}

	public String[] getMarkets() {
		return this.markets;
	}

	public void setMarkets(String[] pMarkets) {

		if (pMarkets == null) {
			this.markets = new String[] { ALL_MARKETS };
		} else {
			this.markets = pMarkets;
		}

	}

	public String getMarketsStr() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < markets.length; i++) {
			sb.append(markets[i]);
			if (i != (markets.length - 1)) {
				sb.append("+");
			}
		}
		return sb.toString();
	}

	public void setMarketsStr(String marketsStr) {
		StringTokenizer st = new StringTokenizer(marketsStr, "+");
		markets = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			markets[i] = st.nextToken();
			i++;
		}
	}

	public boolean isDefaultType() {
		return defaultType;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = (filterType != null) ? filterType : PF_TOT;
	}

	/**
	 * Applies the account, market and position tests in that order, each only if the previous one
	 * passed; each list test stops at the first entry equal to the row value or to ALL_MARKETS.
	 */
	public boolean checkCondition(DataI pfData) {

		boolean flag = true;
		if (!accountIds[0].equals(ALL_ACCOUNTS)) {
			// campo 1: deposito
			String acc = (String) pfData.getFieldValue(1);
			boolean found = false;
			int i = 0;
			while (!found && (i < accountIds.length)) {
				found = accountIds[i].equals(ALL_MARKETS) || accountIds[i].equals(acc);
				i++;
			}
			flag = found;
		}

		if (flag && !markets[0].equals(ALL_MARKETS)) {
			// campo 10: mercato
			String mkt = (String) pfData.getFieldValue(10);
			boolean found = false;
			int i = 0;
			while (!found && (i < markets.length)) {
				found = markets[i].equals(ALL_MARKETS) || markets[i].equals(mkt);
				i++;
			}
			flag = found;
		}

		if (flag && !filterType.equals(PF_TOT)) {
			// campo 3: quantita' netta
			Number qta = (Number) pfData.getFieldValue(3);
			if (filterType.equals(POS_LONG)) {
				flag = qta.intValue() > 0;
			} else if (filterType.equals(POS_SHORT)) {
				flag = qta.intValue() < 0;
			} else if (filterType.equals(POS_CLOSED)) {
				flag = qta.intValue() == 0;
			} else if (filterType.equals(POS_OPENED)) {
				flag = qta.intValue() != 0;
			}
		}

		return flag;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("PortfolioFilterCondition :\n");
		sb.append("tabDescription = " + tabDescription + "\n");
		sb.append("accounts = " + this.getAccountIdsStr() + "\n");
		sb.append("markets = " + this.getMarketsStr() + "\n");
		sb.append("defultType = " + this.isDefaultType() + "\n");
		sb.append("filterType = " + this.getFilterType());
		return (sb.toString());
	}

}

/*
 * Builds a LiquidityDataTable from the configuration XML and gives it an account agent whose
 * summary holds two lines. It starts the table, reads one row by customer and account, and checks
 * the two key cells and that the SALDO_CONTO amount lands in the column the table metadata names.
 */
package it.milevo.app.redux.server.datastore.liquidity;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.agents.AccountAgent;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The LIQUIDITY table with the settings of src/main/config, on an account agent whose summary has
 * a line besides the table's columns.
 */
public class LiquidityDataTableTest {

	/**
	 * Builds one summary line: an ID and a BigDecimal VALUE parsed from the text, so the row's
	 * amount equals BigDecimal("25000.00") only with its scale of 2.
	 */
	static Hashtable line(String id, String value) {
		Hashtable l = new Hashtable();
		l.put("ID", id);
		l.put("VALUE", new BigDecimal(value));
		return l;
	}

	@Test
	public void aSummaryLineWithoutColumnLeavesTheRowsKeysAsTheyAre() throws Exception {
		LiquidityDataTable table = new LiquidityDataTable();
		table.setXmlPath(new String[] { "src/main/config/it/milevo/app/redux/datastore/Liquidity.xml" });
		table.setAccountAgent(new AccountAgent() {
			public Hashtable getAvailabilitySummary(String customerId, String av_account) {
				Hashtable result = new Hashtable();
				result.put("OUT_AVAILABILITIES", new Dictionary[] { line("SALDO_CONTO", "25000.00"), line("SALDO_TITOLI", "14744.00") });
				return result;
			}
		});
		table.setNumberOfWorkingThreads(1);
		table.setNrStatsExecutionTimes(1);
		table.setNrStatsSubscriptionsNumbers(1);
		table.setNrStatsDelays(1);
		table.setDispatcherSleepMillis(500);
		table.setDieMillisGetCache(5000);
		table.startDataTable();

		Object[] row = table.get(new Object[] { "12345", "1001-01" });
		assertEquals("12345", row[0]);
		assertEquals("1001-01", row[1]);
		assertEquals(new BigDecimal("25000.00"), row[table.getTableMetaData().getColumnIndex("SALDO_CONTO")]);
	}
}

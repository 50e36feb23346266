/*
 * Builds CallableStatementMetadata from two result sets shaped like the JDBC listings of a
 * function's columns and arguments. It checks that the function's result row is kept apart from
 * the numbered parameters.
 */
package it.milevo.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class CallableStatementMetadataTest {

	@Test
	public void aFunctionsResultRowTakesNoParameterPosition() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
			// a function (P_IN IN, P_OUT OUT), its result row first, as the driver lists it
			ResultSet columns = connection.createStatement().executeQuery("SELECT * FROM (VALUES"
					+ " ('RESULT', 2, 'NUMBER', 0, 0, 0, 10, 1, '', 3),"
					+ " ('P_IN', 12, 'VARCHAR2', 0, 0, 0, 10, 1, '', 1),"
					+ " ('P_OUT', 2, 'NUMBER', 0, 0, 0, 10, 1, '', 4))"
					+ " T(COLUMN_NAME, DATA_TYPE, TYPE_NAME, PRECISION, LENGTH, SCALE, RADIX, NULLABLE, REMARKS, COLUMN_TYPE)");
			ResultSet arguments = connection.createStatement().executeQuery(
					"SELECT * FROM (VALUES ('NUMBER', '.'), ('VARCHAR2', '.'), ('NUMBER', '.')) T(DATA_TYPE, TYPE_NAME)");
			CallableStatementMetadata metadata = new CallableStatementMetadata("PKG", "MILEVO", "FUN", columns, arguments);
			// There are two parameters, and P_IN is at input index 0: the result row, though
			// listed first, takes no position.
			assertEquals(2, metadata.getParameterCount());
			assertEquals(0, metadata.getInputParameterIndex(0));
			assertEquals("P_IN", metadata.getInputParameterMetadata(0).getName());
			assertEquals("P_OUT", metadata.getOutputParameterMetadata(0).getName());
			assertEquals("RESULT", metadata.getReturnValueMetadata().getName());
		}
	}
}

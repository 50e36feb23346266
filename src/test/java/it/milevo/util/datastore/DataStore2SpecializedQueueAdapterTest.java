/*
 * Checks that a search subscription made through DataStore2SpecializedQueueAdapter, backed by a
 * data store and an access validator pipeline holding a ReduxAccessValidator, reaches the table
 * with the same parameter values. The table is a dynamic proxy that answers only its metadata call
 * and records what subscribeSearch receives.
 */
package it.milevo.util.datastore;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.datastore.ReduxAccessValidator;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The session's adapter with the access validator of src/main/config's pipeline, on a table that
 * takes search subscriptions and keeps the parameters it was given.
 */
public class DataStore2SpecializedQueueAdapterTest {

	@Test
	public void aSearchSubscriptionReachesTheTableWithItsOwnParameters() throws Exception {
		final TableMetaData metaData = new TableMetaData("SEARCHABLE", "Ricerca", false, false, false, true, false, true, false, null,
				new ColumnMetaData[] { new ColumnMetaData("0", "Simbolo", "java.lang.String", null, null, true) });
		// A one-slot array lets the lambda, which can capture only effectively final locals, hand
		// the recorded parameters back to the test.
		final Object[][] subscribed = new Object[1][];
		DataTable table = (DataTable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataTable.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getTableMetaData"))
						return metaData;
					// The second argument is taken as the parameters; every call, this one
					// included, returns null.
					if (method.getName().equals("subscribeSearch"))
						subscribed[0] = (Object[]) args[1];
					return null;
				});
		DataStoreImpl dataStore = new DataStoreImpl();
		dataStore.addDataTable(table);
		AccessValidatorPipeline pipeline = new AccessValidatorPipeline();
		pipeline.setAccessValidators(new AccessValidator[] { new ReduxAccessValidator() });
		DataStore2SpecializedQueueAdapter adapter = new DataStore2SpecializedQueueAdapter();
		adapter.setDataStore(dataStore);
		adapter.setAccessValidator(pipeline);

		adapter.subscribeSearch("SEARCHABLE", "BY_SYMBOL", new Object[] { "ENI" });

		assertArrayEquals(new Object[] { "ENI" }, subscribed[0]);
	}
}

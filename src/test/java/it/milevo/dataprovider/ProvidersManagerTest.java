/*
 * Builds providers from configuration: a GenericDataProvider and a WrapperToQueueDataProvider each
 * create an EchoProvider from a DataProviderTestBean and pass its data to the registered
 * callbacks. ProvidersManager.getProvider must reject a null configuration, a class that is not a
 * provider, and an unknown class name.
 */
package it.milevo.dataprovider;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.datastore.GenericDataProvider;
import it.milevo.app.redux.server.datastore.GenericDataProviderCallbackI;
import it.milevo.app.redux.server.datastore.WrapperToQueueDataProvider;
import it.milevo.app.redux.server.datastore.config.DataProviderTestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ProvidersManagerTest {

	/** A provider that hands each subscriber the value configured after its class name. */
	public static class EchoProvider implements DataProvider {
		/**
		 * The configuration array. subscribe hands back its third element, which the first test
		 * shows is the bean's first value.
		 */
		final Object[] cfg;
		boolean started, logDebug;

		public EchoProvider(Object[] cfg) {
			this.cfg = cfg;
		}

		public void start() {
			started = true;
		}

		public void stop() {
			started = false;
		}

		public void subscribe(String subject, String[] fields, DataCallback callback) throws DataProviderException {
			// Refusing a subscription before start shows whether the owner started the provider.
			if (!started)
				throw new DataProviderException("not started");
			callback.onData(new Datum(subject, cfg[2]));
		}

		public void unsubscribe(String subject, DataCallback callback) {
		}

		public Datum getData(String subject) {
			return null;
		}

		public void setExceptionCallback(ExceptionCallback callback) {
		}

		public void setLogDebug(boolean logDebug) {
			this.logDebug = logDebug;
		}
	}

	@Test
	public void genericDataProviderCreatesItsProviderFromTheConfigurationBean() throws Exception {
		DataProviderTestBean bean = new DataProviderTestBean();
		bean.setImplementationClass(EchoProvider.class.getName());
		bean.setStandBy("S");
		bean.setValues(new String[] { "LAST=1.5" });

		GenericDataProvider gdp = new GenericDataProvider();
		final List<Object> received = new ArrayList<Object>();
		gdp.addGenericDataProviderCallbackI("ENI", new GenericDataProviderCallbackI() {
			public void onData(Object o) {
				received.add(o);
			}
		});
		gdp.setSimpleArrayBeanI(bean);
		assertTrue(gdp.getDataProvider() instanceof EchoProvider);
		// Setting the bean both creates and starts the provider; the test makes no separate start
		// call.
		assertTrue(((EchoProvider) gdp.getDataProvider()).started);

		gdp.subscribe("ENI.MI", null);
		assertEquals(1, received.size());
		Datum d = (Datum) received.get(0);
		assertEquals("ENI.MI", d.getSubject());
		assertEquals("LAST=1.5", d.getValue());
	}

	@Test
	public void theWrapperHandsTheSubscriberTheValueWithItsOwnKey() throws Exception {
		DataProviderTestBean bean = new DataProviderTestBean();
		bean.setImplementationClass(EchoProvider.class.getName());
		bean.setStandBy("S");
		bean.setValues(new String[] { "POOL.1", "", "POOL.2", "" });

		WrapperToQueueDataProvider wrapper = new WrapperToQueueDataProvider();
		// ID_CUSTOMER is the field that takes the subscriber's own key, and "&" separates the
		// fields of the pushed text.
		wrapper.setNidKey("ID_CUSTOMER");
		wrapper.setDelimFields("&");
		final List<Object> received = new ArrayList<Object>();
		wrapper.addGenericDataProviderCallbackI("ORDER", new GenericDataProviderCallbackI() {
			public void onData(Object o) {
				received.add(o);
			}
		});
		wrapper.setSimpleArrayBeanI(bean);
		wrapper.subscribe("ORDER.1001", null);
		// The wrapper splits this text on "&" into name=value pairs and replaces the ID_CUSTOMER
		// value 0 with 1001, the key at the end of the subject "ORDER.1001".
		wrapper.onData(new Datum("POOL.1", "ID_ORDER=7&ID_CUSTOMER=0&STATE=ACM"));

		assertEquals(1, received.size());
		HashMap row = (HashMap) received.get(0);
		assertEquals("1001", row.get("ID_CUSTOMER"));
		assertEquals("7", row.get("ID_ORDER"));
	}

	@Test
	public void badConfigurationsAreRefused() {
		// Each of these must throw DataProviderException: a null configuration, a class that is
		// not a DataProvider, and a class that does not exist.
		Object[][] cfgs = { null, { "java.lang.String" }, { "no.such.Provider" } };
		for (Object[] cfg : cfgs) {
			try {
				ProvidersManager.getProvider(cfg, false);
				fail("created from " + java.util.Arrays.toString(cfg));
			} catch (DataProviderException expected) {
			}
		}
	}
}

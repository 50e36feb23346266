/*
 * Loads the LiveOrders table format from ConfigurationData.xml on the test classpath, for user
 * 0012345 and IT, and checks the renderer number of five columns.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;

import org.junit.Test;

/**
 * Ordini in corso (ExternalLiveOrders) renders the order number and id as text, the quantity whole and the times as dates,
 * as the Order table does: the LiveOrders table format as the client loads it for a new user
 * (ConfigurationDataLoader.loadTableFormat). Without these renderers the cells fall to the renderer's
 * two decimals ("70.010,00", "5.001,00", "5,00").
 */
public class LiveOrdersFormatTest {

	@Test
	public void orderNumberAndIdAsTextQuantityWhole() throws Exception {
		// The loader reads the resource URL directly, with no host or display.
		ConfigurationDataLoader loader = new ConfigurationDataLoader(
				getClass().getClassLoader().getResource("ConfigurationData.xml"), "0012345", "IT");
		TableFormat live = loader.loadTableFormat("LiveOrders");

		// Order number and order id must use the string renderer, Quantity the integer renderer,
		// orderTime the date renderer and executionDate the date-time renderer. intValue unboxes
		// the stored number so it can be compared.
		assertEquals(RenderConstantList.STRING_RENDERER_NUM, live.getColumnByName("orderNumber").getRendererNum().intValue());
		assertEquals(RenderConstantList.STRING_RENDERER_NUM, live.getColumnByName("orderId").getRendererNum().intValue());
		assertEquals(RenderConstantList.INTEGER_RENDERER_NUM, live.getColumnByName("Quantity").getRendererNum().intValue());
		assertEquals(RenderConstantList.DATE_RENDERER_NUM, live.getColumnByName("orderTime").getRendererNum().intValue());
		assertEquals(RenderConstantList.DATE_TIME_RENDERER_NUM, live.getColumnByName("executionDate").getRendererNum().intValue());
	}
}

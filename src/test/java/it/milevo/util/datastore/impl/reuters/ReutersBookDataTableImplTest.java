package it.milevo.util.datastore.impl.reuters;

import static org.junit.Assert.*;

import it.milevo.util.datastore.TestDataTableListener;

import java.io.File;
import java.nio.file.Files;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The book table with the settings shipped in src/main/resources, on a Reuters broker of this
 * machine that has no chain for the instrument.
 */
public class ReutersBookDataTableImplTest {

	@Test
	public void aBookWhoseChainIsNotFoundSubscribesNoRecord() throws Exception {
		int port; // a free port, so that another run on this machine publishes on its own broker
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File props = File.createTempFile("reuters", ".properties");
		props.deleteOnExit();
		Files.write(props.toPath(), ("HOST_NAME=localhost\nPORT=" + port + "\nSERVICE_NAME=IDN\n").getBytes());
		ReutersBookDataTableImpl table = new ReutersBookDataTableImpl(
				"src/main/resources/it/milevo/util/datastore/impl/reuters/Book_ColumnsMetaData.xml", props.getPath());
		table.startDataTable();
		try {
			// the chain 0#XYZ.MI is waited for 10 s
			table.subscribe(new Object[] { "XYZ.MI" }, new TestDataTableListener());
			assertTrue(table.getSubscribedSymbols().toString(), table.getSubscribedSymbols().isEmpty());
		} finally {
			table.getService().disable();
		}
	}
}

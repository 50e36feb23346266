/*
 * Ties a DataTableSimulator's lifecycle to a Nucleus service: startService starts the table and
 * stopService stops it, and table errors are rethrown as ServiceException.
 */
package it.milevo.util.datastore.impl;

import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataFilter;
import it.milevo.util.datastore.DataTableSimulator;

/**
 * Nucleus service wrapper of the DataTableSimulator: configured through its properties (xmlPath of
 * the table metadata, minDelay, maxDelay, dataFilters), it starts the table when Nucleus starts the
 * service and stops it with the service.
 */
public class DynamoDataTableSimulator extends DataTableSimulator implements Service {

	public DynamoDataTableSimulator() {
		super();
	}

	public void setXmlPath(String xmlPath) {
		setMetaDataXmlPath(xmlPath);
	}

	public void setDataFilters(DataFilter[] dataFilters) {
		super.setDataFilters(dataFilters);
	}

	public void startService(ServiceEvent pEvent) throws ServiceException {
		// Wrapping the IWException lets Nucleus see the failed start, and the debug line is logged
		// only after a successful one.
		try {
			startDataTable();
		} catch (IWException e) {
			throw new ServiceException(e);
		}
		MilevoLog.logDebug(this, "Simulator Started");
	}

	public void stopService() throws ServiceException {
		try {
			// Because of the isStarted check, stopping a service whose start failed leaves the
			// table alone instead of calling stopDataTable.
			if (isStarted())
				stopDataTable();
		} catch (IWException e) {
			throw new ServiceException(e);
		}
		MilevoLog.logDebug(this, "Simulator Stoped");
	}
}

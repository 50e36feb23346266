/*
 * Works out local file-system locations for application data and opens a chart-information store
 * kept in an XML file under them. getLocalAppRootPath picks a root from the operating system,
 * getLocalAppConfigPath appends a folder name to it, and getLocalChartsResourcesManager adds a
 * per-user file name built from the user home's external id. Both the root path and the manager
 * are kept in fields after they are first computed.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.misc.resourcesmanager.LocalChartsResourcesManager;
import it.milevo.util.IWException;
import it.milevo.util.resourcesmanager.Resource;
import it.milevo.util.resourcesmanager.ResourcesManager;

import java.io.File;
import java.util.Dictionary;

public class ResourcesHome extends HomesFoundations {

	String localRootPath;
	ResourcesManager localChartsResourcesManager;

	public ResourcesHome(CityHall cityHall) {
		super(cityHall);
	}

	/**
	 * Created once and then reused. The file name is the config path, a separator, the user home's
	 * external id and then "IWChartInfo.xml", with nothing between the id and that suffix. For
	 * example, with id 42 on Linux it is <user.home>/milevo/imiwebconf/42IWChartInfo.xml.
	 */
	public ResourcesManager getLocalChartsResourcesManager()
			throws IWException {
		if (localChartsResourcesManager == null) {
			localChartsResourcesManager = new LocalChartsResourcesManager(
					getLocalAppConfigPath() + File.separatorChar
							+ cityHall.getCityMap().getUserHome().getExternalId()
							+ "IWChartInfo.xml");
		}
		return localChartsResourcesManager;
	}

	/**
	 * No trailing separator is added, so callers must insert one; outside Windows this gives
	 * <user.home>/milevo/imiwebconf.
	 */
	public String getLocalAppConfigPath() {
		return getLocalAppRootPath() + "imiwebconf";
	}

	public String getLocalAppRootPath() {
		if (localRootPath == null) {
			final String appRoot = "milevo";
			String os = System.getProperty("os.name");
			// Any os.name containing "Windows", such as "Windows 10", selects the fixed c: drive
			// root; every other system uses the user's home directory.
			boolean isWindowsOs = os.indexOf("Windows") >= 0;
			if (isWindowsOs) {
				localRootPath = "c:" + File.separatorChar + appRoot
						+ File.separatorChar;
			} else {
				localRootPath = System.getProperty("user.home")
						+ File.separatorChar + appRoot + File.separatorChar;
			}
		}
		return localRootPath;
	}

	/**
	 * Opens the store at a fixed path and, for each entry under IWCHARTS, reads its BONGO_ID, sets
	 * it to 1 when absent or otherwise adds 1, so 5 becomes 6, and saves the entry.
	 */
	public static void main(String[] args) throws IWException {
		String resPath = "c:/milevo/imiwebconf/prova_4976IWChartInfo.xml";
		ResourcesManager resMan = new LocalChartsResourcesManager(resPath);

		String[] iwCharts = resMan.list("IWCHARTS");
		resMan.list("IWTEMPLATES");
		for (int i = 0; i < iwCharts.length; i++) {
			Resource res = resMan.get("IWCHARTS" + "/" + iwCharts[i]);
			Dictionary bongo = (Dictionary) res.getContent();
			Long bongoId = (Long) bongo.get("BONGO_ID");
			System.out.println(iwCharts[i] + "=>BONGO_ID: " + bongoId);
			if (bongoId == null) {
				bongoId = new Long(1);
			} else {
				bongoId = new Long(bongoId.longValue() + 1);
			}
			bongo.put("BONGO_ID", bongoId);
			res.save();
		}

	}
}

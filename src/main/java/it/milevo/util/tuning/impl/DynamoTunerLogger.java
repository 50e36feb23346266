/*
 * Records tuning statistics as a Nucleus service: single events are ignored, and each aggregated
 * statistic becomes one row added through a RelationalViewUtil to the relational view
 * "TuningRview". Each row carries this host's name and HTTP port, both resolved lazily and cached,
 * along with the event ids, min, max and average times, count, first and last event times and the
 * max in and out infos. Text fields are length-capped and the free-text ones are URL-encoded. The
 * relational view manager must be set through its setter before logging, because that setter also
 * hands it to the util. Without it, rows are dropped with a warning.
 */
package it.milevo.util.tuning.impl;

import atg.nucleus.GenericService;
import atg.rview.RelationalViewManager;
import atg.service.dynamo.Configuration;

import it.milevo.db.app.RelationalViewUtil;
import it.milevo.util.DataTools;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.tuning.EventStatInfo;
import it.milevo.util.tuning.TunedEvent;
import it.milevo.util.tuning.TunerLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Hashtable;

/** Versione del logger per dynamo */
public class DynamoTunerLogger extends GenericService implements TunerLogger {

	/** Enable logging */
	private boolean enabled;
	/** RelationalView Manager */
	protected RelationalViewManager relationalViewManager; 	
	/** Associated Relational View Util */
	protected RelationalViewUtil rvwUtil = new RelationalViewUtil();
	/** Dynamo configuration */
	Configuration dynamoConfiguration;
	/** Dynamo server name */
	String serverName;
	/** Dynamo http server port */
	int httpServerPort;
	

	// -- CONSTRUCTOR --	
	
	/** Ctor */
	
	public DynamoTunerLogger() {
	}
	
	/*
	 *  -- METHODS --
	 * 
	 */
	
	
	/*
	 * Enable or Disable log
	 */
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	/*
	 * Enable or Disable log
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/*
	 * I singoli eventi non vengono registrati.
	 */
	public void logEvent(TunedEvent tunedEvent) {
		// Log ignored
	}
	
	/*
	 * Stampa la statistica degli eventi simulati.
	 */
	public void logStatInfo(EventStatInfo statInfo) {
		// Disabled logging or a null statistic returns without writing anything.
		if(!enabled || statInfo==null) {
			return;
		}
		if(getRelationalViewManager()==null) {
			LoggingService.getDefaultLogger().logWarning(this,"Relationalview Manager not set! StatInfo not logged!");
			return;			
		}
		Dictionary dict = new Hashtable();
		dict.put("dynamoServerName",trimStr(getDynamoServerName(),64));
		dict.put("dynamoHttpServerPort",new Long(getDynamoHttpServerPort()));
		// Event ids are joined into one string, capped at 256 characters, then URL-encoded, so
		// escapes can make the stored text longer than the cap.
		dict.put("eventId",java.net.URLEncoder.encode(trimStr(DataTools.arrayToString(statInfo.getEventIds()),256)));
		// samplingTime is the moment of writing, not the time of any event.
		dict.put("samplingTime",new Timestamp(System.currentTimeMillis()));
		dict.put("maxTime",new Long(statInfo.getMaxTime()));
		dict.put("minTime",new Long(statInfo.getMinTime()));
		dict.put("avgTime",new Long(statInfo.getAvgTime()));
		dict.put("count",new Long(statInfo.getEventsCount()));
		dict.put("firstEventTime",new Timestamp(statInfo.getFirstEventTime()));
		dict.put("lastEventTime",new Timestamp(statInfo.getLastEventTime()));
		dict.put("maxInInfos",java.net.URLEncoder.encode(trimStr(statInfo.getMaxInInfos(),2048)));
		dict.put("maxOutInfos",java.net.URLEncoder.encode(trimStr(statInfo.getMaxOutInfos(),2048)));
		// A failed insert is logged and not propagated to the caller.
		try {
			rvwUtil.addEntry("TuningRview", dict);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}					
		return;
	}

	/* trimStr */
	private String trimStr(String msg,int max) {
		// A null value is stored as the literal placeholder "{null}".
		if(msg==null) {
			return "{null}";
		}
		if(msg.length()>max) {
			// For caps above 64, the ellipsis fits inside the cap: with max 2048 and 3000
			// characters, the first 2045 characters plus "..." give exactly 2048. For a cap of 64,
			// a 100-character host name is cut to its first 64 characters with no ellipsis.
			if(max>64) {
				msg = msg.substring(0,max-3)+"...";
			} else {
				msg = msg.substring(0,max);
			}
		}
		return msg;
	}
	/*
	 * @return Returns the relationalViewManager.
	 */
	public RelationalViewManager getRelationalViewManager() {
		return relationalViewManager;
	}
	/*
	 * @param relationalViewManager The relationalViewManager to set.
	 */
	public void setRelationalViewManager(
			RelationalViewManager relationalViewManager) {
		this.relationalViewManager = relationalViewManager;
		// The util needs the same manager, because rows are written through it. Setting only the
		// field would let the null check pass while the util still has no manager.
		rvwUtil.setRelationalViewManager(relationalViewManager);
	}

	public Configuration getDynamoConfiguration() {
		// Looks up /atg/dynamo/Configuration only when none was injected and a Nucleus is present.
		// A failed lookup logs a warning and returns null, and the lookup is tried again on the
		// next call.
		if(dynamoConfiguration==null && getNucleus()!=null) {
			try {
				dynamoConfiguration = (Configuration)getNucleus().resolveName("/atg/dynamo/Configuration",false);
			} catch(Exception pExc) {
				LoggingService.getDefaultLogger().logWarning(this, pExc);
			}
		}
		return dynamoConfiguration;
	}

	public void setDynamoConfiguration(Configuration dynamoConfiguration) {
		this.dynamoConfiguration = dynamoConfiguration;
	}

	public String getDynamoServerName() {
		// Once resolved, the host name is cached. The "XXX:XX" fallback is cached too, so a failed
		// lookup is not retried.
		if(serverName!=null) {
			return serverName;
		}
		try {
			InetAddress addr = InetAddress.getLocalHost();
			// Get IP Address
			byte[] ipAddr = addr.getAddress();
			// Get hostname
			serverName = addr.getHostName();
	
		} catch (UnknownHostException e) {
			logWarning(e);
			serverName = "XXX:XX";
		} catch (Throwable t) {
			logWarning(t);
			serverName = "XXX:XX";
		}
		return serverName;
	}

	public int getDynamoHttpServerPort() {
		// Only a positive port is cached. A result of -1 or 0 is recomputed on each call, so a
		// configuration that appears later is still picked up.
		if(httpServerPort > 0) {
			return httpServerPort;
		}
		if(getDynamoConfiguration()!=null) {
			httpServerPort = getDynamoConfiguration().getHttpPort();
		} else {
			httpServerPort=-1;
		}
		return httpServerPort;
	}

}

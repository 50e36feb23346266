/*
 * Writes each EventStatInfo as one tab-separated line to a log file that is opened only when first
 * needed, inside the configured directory; logEvent ignores single events. setLogDirectory must
 * come before enabling, since getWriter opens nothing while the directory is null. Once opened,
 * the file stays in use until the logger is disabled.
 */
package it.milevo.util.tuning;

import it.milevo.util.DataTools;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTunerLogger implements TunerLogger {
	
	private boolean enabled;
	private String logDirectory;
	PrintWriter logWriter;

	
	/**
	 * Disabling closes and drops the writer, so a later enable starts a new file with a new
	 * timestamped name. Enabling opens the file at once, so a bad directory is reported here, but
	 * the flag is still set.
	 */
	public void setEnabled(boolean enabled) {
		if (!enabled && logWriter!=null) {
			logWriter.close();
			logWriter=null;
		} else {
			if (enabled && logDirectory!=null) {
				try {
					getWriter();
				} catch (IOException io) {
					LoggingService.getDefaultLogger().logWarning(this,io);
				}
			}
		}
		this.enabled=enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getLogDirectory() {
		return logDirectory;
	}
	
	public void setLogDirectory(String dir) {
		this.logDirectory=dir;
	}
	
	
	public void logStatInfo(EventStatInfo statInfo) {
		if (enabled && statInfo!=null) {
			try {
				if (getWriter()==null) {
					LoggingService.getDefaultLogger().logWarning(this,"Writer not found! StatInfo not logged!");
					return;
				}
				// The columns follow the header written in getWriter: ids, the current wall-clock
				// time, max, min, avg, count, first and last times.
				String statInfoString=DataTools.arrayToString(statInfo.getEventIds())+"\t"+
				System.currentTimeMillis()+"\t"+
				statInfo.getMaxTime()+"\t"+
				statInfo.getMinTime()+"\t"+
				statInfo.getAvgTime()+"\t"+
				statInfo.getEventsCount()+"\t"+
				statInfo.getFirstEventTime()+"\t"+
				statInfo.getLastEventTime();
				getWriter().println(statInfoString);
				getWriter().flush();
			} catch (IOException io) {
				LoggingService.getDefaultLogger().logWarning(this,io);
			}
		}
	}
	
	public void logEvent(TunedEvent tunedEvent) {
		//Nothing
	}
	
	private static SimpleDateFormat dFormat=new SimpleDateFormat("ddMMyyyy_hhmmss");
	
	private PrintWriter getWriter() throws IOException {
		// Opens a file only when none is open and a directory is set; otherwise it returns the
		// current writer, possibly null, which logStatInfo checks.
		if (logWriter==null && logDirectory!=null) {
			File dummyFile = new File (logDirectory,"TunerLogger_"+dFormat.format(new Date(System.currentTimeMillis()))+".log");
			PrintWriter bw=new PrintWriter(new BufferedWriter((new FileWriter (dummyFile))));
			String statInfoHeader="Event_Id\ttime\tMax_Time\tMin_Time\tAvg_Time\tCount\tFirst_Time\tLast_Time";
			bw.println(statInfoHeader);
			bw.flush();
			logWriter=bw;
			return logWriter;
		} else {
			return logWriter;
		}
	}



}

/*
 * Holds the setup of one monitor (ids, type name, arguments, active time window and result limit)
 * together with the listener that receives its events. It is written to and read from the
 * project's IW object streams in a fixed field order. The listener is transient and is never
 * written.
 */
package it.milevo.app.tradingsystem;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;
import it.milevo.util.IWSerializableObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class TsCalcMonitorInfo
implements IWSerializableObject, Serializable
{
	Long id;
	String refId;
	String description;
	String monitorType;
	/**
	 * After readObject this is always a String, because writeObject stores only its toString().
	 */
	Object monitorArgs;
	Date startTime;
	Date endTime;
	/**
	 * Number of counted results after which the monitor ends itself; 0 or less means no limit.
	 */
	long maxCount;
	transient TsCalcListener listener;
	
	public TsCalcMonitorInfo()
	{
		
	}
	
	public TsCalcMonitorInfo(
			TsCalcListener listener,
			Long id, String refId, String description, String monitorType,
			Object monitorArgs, Date startTime, Date endTime, long maxCount
						
	)
	{
		this.listener = listener;
		this.maxCount = maxCount;
		this.id = id;
		this.refId = refId;
		this.description = description;
		this.monitorType = monitorType;
		this.monitorArgs = monitorArgs;
		this.endTime = endTime;
		this.startTime = startTime;
		
	}

	public long getMaxCount() {
		return maxCount;
	}

	public Object getMonitorArgs() {
		return monitorArgs;
	}

	public String getMonitorType() {
		return monitorType;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Long getId() {
		return id;
	}

	public String getRefId() {
		return refId;
	}

	public String getDescription() {
		return description;
	}
	
	public TsCalcListener getListener()
	{ return listener; }

	

	/**
	 * The field order must match readObject. refId and the listener are not written, and a null id
	 * or date is written as 0.
	 */
	public void writeObject(IWObjectOutputStream iwObjectOutputStream) throws IOException
	{
		iwObjectOutputStream.writeLong(id==null? 0 : id.longValue());
		iwObjectOutputStream.writeStringObject(description);
		iwObjectOutputStream.writeStringObject(monitorType);
		iwObjectOutputStream.writeStringObject(monitorArgs==null? null : monitorArgs.toString() );
		iwObjectOutputStream.writeLong(startTime==null ? 0 :  startTime.getTime());
		iwObjectOutputStream.writeLong(endTime==null ? 0 :  endTime.getTime());
		iwObjectOutputStream.writeLong(maxCount);
	}

	public void readObject(IWObjectInputStream iwObjectInputStream) throws IOException, ClassNotFoundException
	{
		// A stored 0 comes back as Long 0 and as a Date at 0 ms, not as null, so nulls written
		// earlier do not survive the round trip.
		id = new Long( iwObjectInputStream.readLong());
		description = iwObjectInputStream.readStringObject();
		monitorType = iwObjectInputStream.readStringObject();
		monitorArgs = iwObjectInputStream.readStringObject();
		startTime = new Date(iwObjectInputStream.readLong());
		endTime = new Date(iwObjectInputStream.readLong());
		maxCount = iwObjectInputStream.readLong();
	}

	public String toString()
	{
		return "TsCalcInfo: [id:"+id+"][refId:"+refId+"][desc:"+description+"][monitorType:"+monitorType+"]";
	}
	
}

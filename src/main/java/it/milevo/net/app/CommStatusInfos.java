/*
 * Holds the progress of one remote call: an id, a state byte, byte counts, start and end times,
 * and the HTTP connection. The proxy drives the package-private setters as the call advances.
 * Observers and callers use the public getters, and disonnect lets them cut the connection.
 */
package it.milevo.net.app;

import it.milevo.io.MonitoredInputStream;

import java.net.HttpURLConnection;

/**
 * Modella lo stato di una richiesta di comunicazione
 */
public class CommStatusInfos
{
	/**
	 * A successful call passes through states 1 to 3 in order. State 4 marks a call that ended in
	 * an exception before reaching FINISHED.
	 */
	public final static byte
		STATE_SENDING_REQUEST = 1,
		STATE_RECEIVING_REPLY = 2,
		STATE_FINISHED = 3,
		STATE_BROKEN = 4;

	int id;
	/**
	 * totalBytes stays -1 until it is set, and the content length stored into it can itself be -1
	 * when the server sends none.
	 */
	long totalBytes = -1, receivedBytes, startTime, endTime;
	MonitoredInputStream monitoredInputStream;
	byte state;
	HttpURLConnection connection;
	
	
	public CommStatusInfos( int id )
	{
		this.id = id;
	}
	
  public int getId()
  {
    return id;
  }
  
  public byte getState()
  {
    return state;
  }

	public long getTotalBytes()
	{
		return totalBytes;
	}
	
	public long getReceivedBytes()
	{
		
		// When a monitored stream is attached, its live read count overwrites the stored value, so
		// each call refreshes receivedBytes before returning it.
		if( monitoredInputStream != null )
		{
			receivedBytes = monitoredInputStream.getReadBytesCount();
		}
		return receivedBytes;
	}

	public long getStartTime()
	{
		return startTime;
	}
	
	public long getEndTime()
	{
		return endTime;
	}
	
	public void disonnect()
	{
		if( connection != null )
		{
			connection.disconnect();
		}
	}
	
	/**
	 * Timestamps are set as a side effect: entering SENDING_REQUEST sets startTime and entering
	 * FINISHED sets endTime. BROKEN leaves endTime at 0.
	 */
	void setState( byte state )
	{
		if( state == CommStatusInfos.STATE_SENDING_REQUEST )
		{
			startTime = System.currentTimeMillis();
		}
		else if( state == CommStatusInfos.STATE_FINISHED )
		{
			endTime = System.currentTimeMillis();
		}
		this.state = state;
	}
	
	void setTotalBytes( long totalBytes )
	{
		this.totalBytes = totalBytes;
	}
	
	void setMonitoredInputStream( MonitoredInputStream monitoredInputStream )
	{
		this.monitoredInputStream = monitoredInputStream;
	}

	void setReceivedBytes( long receivedBytes )
	{
		this.receivedBytes = receivedBytes;
	}

	void setConnection( HttpURLConnection connection )
	{
		this.connection = connection;
	}
}

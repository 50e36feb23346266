// Stand-in for the bank's Oracle database: the bean of the tuning relational views (TuningRview,
// TuningRviewServers, TuningRviewEvents), one row of MILEVO_TUNING_INFO. DynamoTunerLogger inserts it
// through its properties; DynamoTuningHome reads them back as a Dictionary.
package bankdb;

import java.sql.Timestamp;

public class TuningInfo {
	private String dynamoServerName;
	private Long dynamoHttpServerPort;
	private String eventId;
	private Timestamp samplingTime;
	private Long maxTime;
	private Long minTime;
	private Long avgTime;
	private Long count;
	private Timestamp firstEventTime;
	private Timestamp lastEventTime;
	private String maxInInfos;
	private String maxOutInfos;

	public String getDynamoServerName() { return dynamoServerName; }
	public void setDynamoServerName(String p) { dynamoServerName = p; }
	public Long getDynamoHttpServerPort() { return dynamoHttpServerPort; }
	public void setDynamoHttpServerPort(Long p) { dynamoHttpServerPort = p; }
	public String getEventId() { return eventId; }
	public void setEventId(String p) { eventId = p; }
	public Timestamp getSamplingTime() { return samplingTime; }
	public void setSamplingTime(Timestamp p) { samplingTime = p; }
	public Long getMaxTime() { return maxTime; }
	public void setMaxTime(Long p) { maxTime = p; }
	public Long getMinTime() { return minTime; }
	public void setMinTime(Long p) { minTime = p; }
	public Long getAvgTime() { return avgTime; }
	public void setAvgTime(Long p) { avgTime = p; }
	public Long getCount() { return count; }
	public void setCount(Long p) { count = p; }
	public Timestamp getFirstEventTime() { return firstEventTime; }
	public void setFirstEventTime(Timestamp p) { firstEventTime = p; }
	public Timestamp getLastEventTime() { return lastEventTime; }
	public void setLastEventTime(Timestamp p) { lastEventTime = p; }
	public String getMaxInInfos() { return maxInInfos; }
	public void setMaxInInfos(String p) { maxInInfos = p; }
	public String getMaxOutInfos() { return maxOutInfos; }
	public void setMaxOutInfos(String p) { maxOutInfos = p; }
}

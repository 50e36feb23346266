// Stand-in for com.reuters.sfc.realtime.general.RTRecordClient (Reuters SFC, not served by any
// registry): the callbacks a record makes to the clients added to it.
package com.reuters.sfc.realtime.general;

public interface RTRecordClient {

	void processRecordInfo(RTRecord record);

	void processRecordSync(RTRecord record);

	void processRecordStale(RTRecord record);

	void processRecordNotStale(RTRecord record);

	void processRecordInactive(RTRecord record);

	void processUpdate(RTRecord record, int updateType);

	void processUpdateComplete(RTRecord record);

	void processRecordResync(RTRecord record);

	void processResyncComplete(RTRecord record);
}

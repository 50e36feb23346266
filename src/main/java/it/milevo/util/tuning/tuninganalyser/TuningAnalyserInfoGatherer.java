/*
 * Supplies server keys, the event IDs per server, and each event's sample rows as dictionaries,
 * optionally only rows from a given date onward.
 */
package it.milevo.util.tuning.tuninganalyser;

import java.util.Date;
import java.util.Dictionary;

public interface TuningAnalyserInfoGatherer {

    public String[] getTunedEventsList(String serverNameAndPort)
    throws Exception;

    public String[] getTunedServersList()
    throws Exception;

    public Dictionary[] getEventsInfos(String serverName, String eventId)
    throws Exception;

    public Dictionary[] getEventsInfos(String serverName, String eventId, Date fromData)
    throws Exception;
}

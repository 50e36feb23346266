/*
 * Copies segment, sector and phase from the getId() object of a VSegmentSectorPhase, and the phase
 * description and start and end times from the object itself. All six values appear in
 * toDictionary, but only the first three have getters.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VSegmentSectorPhase;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VSegmentSectorPhaseData implements DictionaryConvertable
{
    private String segment;
    private String sector;
    private String phase;
    private String phaseDescr;
    private String startTime;
    private String endTime;

    /**
     * Both the argument and its getId() result must be non-null, since fields are read from each.
     */
    public VSegmentSectorPhaseData(VSegmentSectorPhase segmentSector)
    {
        segment = segmentSector.getId().getSegment();
        sector = segmentSector.getId().getSector();
        phase = segmentSector.getId().getPhase();
        phaseDescr = segmentSector.getPhaseDescr();
        startTime = segmentSector.getStartTime();
        endTime = segmentSector.getEndTime();
    }

    public String getSegment()
    {
        return segment;
    }

    public String getSector()
    {
        return sector;
    }

    public String getPhase()
    {
        return phase;
    }

    /**
     * With no equals or hashCode override, two instances holding the same six values still compare
     * equal only when they are the same object.
     */
    @Override
    public Dictionary toDictionary()
    {
        // All six values are Strings and go in unconverted, each under a key equal to its field
        // name.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("segment", segment);
        dictionary.put("sector", sector);
        dictionary.put("phase", phase);
        dictionary.put("phaseDescr", phaseDescr);
        dictionary.put("startTime", startTime);
        dictionary.put("endTime", endTime);

        return dictionary;
    }
}

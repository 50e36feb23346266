/*
 * Maps rows of V_SEGMENT_SECTOR_PHASE to an entity keyed by a composite of segment, sector and
 * phase, carrying a description plus start and end time strings. The byOrder named query returns
 * every row grouped by segment, then sector, with each group ordered by startTime. equals and
 * hashCode cover the nested key and all three plain fields.
 */
package it.milevo.model;

import java.util.Objects;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * byOrder sorts startTime as text, so times order chronologically only when written at a fixed
 * width: "09:30" sorts before "10:00", but "9:30" would sort after it.
 */
@Entity
@Table(name = "V_SEGMENT_SECTOR_PHASE")
@NamedQueries(value = {
        @NamedQuery(name = "VSegmentSectorPhase.byOrder", query = "from VSegmentSectorPhase v order by v.id.segment, v.id.sector, v.startTime")
})
public class VSegmentSectorPhase {

    // The overrides bind the key's segment, sector and phase fields to columns SEGMENT, SECTOR and
    // PHASE; the query paths v.id.segment and v.id.sector reach them through this field.
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name="segment", column=@Column(name = "SEGMENT")),
            @AttributeOverride(name="sector", column=@Column(name = "SECTOR")),
            @AttributeOverride(name="phase", column=@Column(name = "PHASE"))
    })
    private VSegmentSectorPhaseId id;

    @Column(name = "PHASEDESCR")
    private String phaseDescr;

    // Start and end are plain text; nothing here parses them or checks that start precedes end.
    @Column(name = "STARTTIME")
    private String startTime;

    @Column(name = "ENDTIME")
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPhaseDescr() {
        return phaseDescr;
    }

    public void setPhaseDescr(String phaseDescr) {
        this.phaseDescr = phaseDescr;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public VSegmentSectorPhase() {}

    public VSegmentSectorPhase(VSegmentSectorPhaseId id, String phaseDescr, String startTime, String endTime) {
        this.id = id;
        this.phaseDescr = phaseDescr;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    public VSegmentSectorPhaseId getId() {
        return id;
    }

    public void setId(VSegmentSectorPhaseId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(endTime, id, phaseDescr, startTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using getClass rather than instanceof means a subclass instance never equals this class,
        // and a match needs all four fields, including the nested id, to be equal.
        if (getClass() != obj.getClass())
            return false;
        VSegmentSectorPhase other = (VSegmentSectorPhase) obj;
        return Objects.equals(endTime, other.endTime) && Objects.equals(id, other.id)
                && Objects.equals(phaseDescr, other.phaseDescr) && Objects.equals(startTime, other.startTime);
    }

    @Override
    public String toString() {
        return "VSegmentSectorPhase [id=" + id + ", phaseDescr=" + phaseDescr + ", startTime=" + startTime
                + ", endTime=" + endTime + "]";
    }

}

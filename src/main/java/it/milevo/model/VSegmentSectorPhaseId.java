/*
 * Composite key of three Strings, segment, sector and phase, embedded into VSegmentSectorPhase,
 * which supplies the column names through its overrides. It is Serializable, as JPA requires of
 * composite keys, and compares all three fields null-safely in equals and hashCode.
 */
package it.milevo.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class VSegmentSectorPhaseId implements Serializable{

    private String segment;
    private String sector;
    private String phase;

    public VSegmentSectorPhaseId() {}

    public VSegmentSectorPhaseId(String segment, String sector, String phase) {
        this.segment = segment;
        this.sector = sector;
        this.phase = phase;
    }

    public String getSegment() {
        return segment;
    }

    public String getSector() {
        return sector;
    }

    public String getPhase() {
        return phase;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    /**
     * setPahse is the only setter that assigns phase.
     */
    public void setPahse(String phase) {
        this.phase = phase;
    }

    @Override
    public int hashCode() {
        return Objects.hash(phase, sector, segment);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, and all three fields must be equal, with two nulls
        // counting as equal.
        if (getClass() != obj.getClass())
            return false;
        VSegmentSectorPhaseId other = (VSegmentSectorPhaseId) obj;
        return Objects.equals(phase, other.phase) && Objects.equals(sector, other.sector)
                && Objects.equals(segment, other.segment);
    }

    @Override
    public String toString() {
        return "VSegmentSectorPhaseId [segment=" + segment + ", sector=" + sector + ", phase=" + phase + "]";
    }

}

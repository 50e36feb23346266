/*
 * Map key that pairs an instrument id with a frequency byte and has no setters. equals and
 * hashCode use both fields and allow a null id.
 */
package it.milevo.app.tradingsystem.historical;

class HistoricalKey {

    private String instrumentId;
    private byte frequency;

    /**
     * No validation: a null id and any byte value are accepted.
     */
    public HistoricalKey(String instrumentId, byte frequency) {
        this.instrumentId = instrumentId;
        this.frequency = frequency;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public byte getFrequency() {
        return frequency;
    }

    @Override
    public String toString() {
        return "HistoricalKey{" +
                "instrumentId='" + instrumentId + '\'' +
                ", frequency=" + frequency +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoricalKey)) return false;

        HistoricalKey historicalKey = (HistoricalKey) o;

          if (frequency != historicalKey.frequency) return false;
        if (instrumentId != null ? !instrumentId.equals(historicalKey.instrumentId) : historicalKey.instrumentId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hash is 29 * id hash + frequency, e.g. a null id with frequency 3 gives 3. Equal keys
        // therefore produce equal hashes.
        int result = instrumentId != null ? instrumentId.hashCode() : 0;
          result = 29 * result + (int) frequency;
        return result;
    }
}

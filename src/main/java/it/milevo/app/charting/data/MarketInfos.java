/*
 * Holds per-market chart limits (maximum minutes and points), an hour offset, a description and a
 * MarketCalendar, identified by a MarketInfosKey. The key is built from a market id, a segment id
 * and a TAH flag, and its value-based equals and hashCode let equal keys stand in for one another.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;

public class MarketInfos {
    private int maxMinutes;
    private int maxPoints;
    private int hoursOffset;
    private MarketCalendar calendar;
    private String desc;
    private MarketInfosKey key;

    /**
     * The offset argument is stored as hoursOffset.
     */
    public MarketInfos(MarketInfosKey key, String desc, int maxMinutes, int maxPoints, int offset, MarketCalendar calendar) {
        this.key = key;
        this.desc = desc;
        this.maxMinutes = maxMinutes;
        this.maxPoints = maxPoints;
        this.hoursOffset = offset;
        this.calendar = calendar;
    }

    public int getMaxMinutes() {
        return maxMinutes;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public void setMaxMinutes(int maxMinutes) {
        this.maxMinutes = maxMinutes;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public int getHoursOffset() {
        return hoursOffset;
    }

    public void setHoursOffset(int hoursOffset) {
        this.hoursOffset = hoursOffset;
    }

    public MarketCalendar getCalendar() {
        return calendar;
    }

    public String getDesc() {
        return desc;
    }

    public MarketInfosKey getKey() {
        return key;
    }

    public String toString() {
        return "it.milevo.app.charting.data.MarketInfos{" +
                "maxMinutes=" + maxMinutes +
                ", maxPoints=" + maxPoints +
                ", hoursOffset=" + hoursOffset +
                ", calendar=" + calendar +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * When tah is true the segment id is dropped, so every TAH key for a market is equal whatever
     * segment was passed; otherwise the segment is kept as given.
     */
    public static MarketInfosKey getMarketInfosKey(String marketId, String segmentId, boolean tah) {
        return new MarketInfosKey(marketId, (tah ? null : segmentId), tah);
    }

    /**
     * The constructors are package-private, so code outside this package builds keys through
     * getMarketInfosKey.
     */
    public static class MarketInfosKey implements Serializable {
        static final long serialVersionUID = 6465985963119745397L;

        String marketId;
        String segmentId;
        boolean tah;

        MarketInfosKey(String marketId, String segmentId) {
            this(marketId, segmentId, false);
        }

        MarketInfosKey(String marketId, boolean tah) {
            this(marketId, null, tah);
        }

        MarketInfosKey(String marketId, String segmentId, boolean tah) {
            this.marketId = marketId;
            this.segmentId = segmentId;
            this.tah = tah;
        }

        public String getMarketId() {
            return marketId;
        }

        public String getSegmentId() {
            return segmentId;
        }

        public boolean isTAH() {
            return tah;
        }

        /**
         * Compares tah first, then the market and segment ids; two nulls count as equal, and a
         * null against a non-null counts as different.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MarketInfosKey)) return false;

            final MarketInfosKey calendarKey = (MarketInfosKey)o;

            if (tah != calendarKey.tah) return false;
            if (marketId != null ? !marketId.equals(calendarKey.marketId) : calendarKey.marketId != null) return false;
            if (segmentId != null ? !segmentId.equals(calendarKey.segmentId) : calendarKey.segmentId != null)
                return false;
            
            return true;
        }

        /**
         * Combines the three fields with multiplier 29, counting null as 0. Market "A" with no
         * segment and tah true gives 29 * (29 * 65 + 0) + 1 = 54666.
         */
        public int hashCode() {
            int result = (marketId != null ? marketId.hashCode() : 0);
            result = 29 * result + (segmentId != null ? segmentId.hashCode() : 0);
            result = 29 * result + (tah ? 1 : 0);
            return result;
        }
    }
}

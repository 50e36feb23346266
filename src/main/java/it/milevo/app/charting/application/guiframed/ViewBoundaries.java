/*
 * A serializable daily time window, made of start and end hour and minute plus an active flag. It
 * has string accessors in "hh:mm" form that serve as the bean properties startView and endView.
 * The market calendar is transient. It is left out of serialization, equals, hashCode and
 * toString, and is shared between a clone and its source, because clone is the shallow
 * Object.clone.
 */
package it.milevo.app.charting.application.guiframed;

import it.milevo.app.charting.data.MarketCalendar;

import java.io.Serializable;

public class ViewBoundaries implements Serializable, Cloneable {

    static final long serialVersionUID = 4533507378250480288L;

    /**
     * Hours and minutes are stored as bytes. The setters do no range checks, so values such as 25
     * or -1 are accepted.
     */
    private byte startHour;
    private byte startMinute;
    private byte endHour;
    private byte endMinute;
    private boolean active;
    private static final String SEPARATOR=":";

    private transient MarketCalendar marketCalendar;

    public ViewBoundaries() {
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(byte startMinute) {
        this.startMinute = startMinute;
    }

    public byte getEndHour() {
        return endHour;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public byte getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(byte endMinute) {
        this.endMinute = endMinute;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Accepts "h" or "h:m"; without a colon the minute becomes 0. For example, "9:30" gives 9 and
     * 30, and "14" gives 14 and 0. Both parts are parsed before any field is set, so non-numeric,
     * empty or out-of-byte-range text throws NumberFormatException and leaves the fields
     * unchanged.
     */
    public void setStartView(String start){
        int separatorPos=start.indexOf(SEPARATOR);
        byte startH=0;
        byte startM=0;
        if(separatorPos<0){
            startH=Byte.parseByte(start);
        }else{
            String hourS=start.substring(0,separatorPos);
            String minS=start.substring(separatorPos+SEPARATOR.length());
            startH=Byte.parseByte(hourS );
            startM=Byte.parseByte(minS);
        }
        this.setStartHour(startH);
        this.setStartMinute(startM);
    }


    /**
     * Parses end times by the same rules as setStartView.
     */
    public void setEndView(String end){
        int separatorPos=end.indexOf(SEPARATOR);
        byte endH=0;
        byte endM=0;
        if(separatorPos<0){
            endH=Byte.parseByte(end);
        }else{
            String hourS=end.substring(0,separatorPos);
            String minS=end.substring(separatorPos+SEPARATOR.length());
            endH=Byte.parseByte(hourS );
            endM=Byte.parseByte(minS);
        }
        this.setEndHour(endH);
        this.setEndMinute(endM);
    }

    /**
     * Pads each part to two digits with a leading zero. For example, hour 9 and minute 5 give
     * "09:05", so the text parses back to the same values.
     */
    public String getStartView(){
        String h;
        if(this.getStartHour()<10)
            h="0"+this.getStartHour();
        else
            h=""+this.getStartHour();

        String m;
        if(this.getStartMinute()<10)
            m="0"+this.getStartMinute();
        else
            m=""+this.getStartMinute();

        return h+SEPARATOR+m;
    }

    public String getEndView(){
        String h;
        if(this.getEndHour()<10)
            h="0"+this.getEndHour();
        else
            h=""+this.getEndHour();

        String m;
        if(this.getEndMinute()<10)
            m="0"+this.getEndMinute();
        else
            m=""+this.getEndMinute();

        return h+SEPARATOR+m;
    }


    public MarketCalendar getMarketCalendar() {
        return marketCalendar;
    }

    public void setMarketCalendar(MarketCalendar marketCalendar) {
        this.marketCalendar = marketCalendar;
    }

    /**
     * A shallow copy that shares the MarketCalendar instance. Being protected, it is callable only
     * from this package and subclasses.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "it.milevo.app.charting.application.guiframed.ViewBoundaries{" +
                "startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", active=" + active +
                '}';
    }

    /**
     * Compares the four time fields and the active flag only.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewBoundaries)) return false;

        final ViewBoundaries viewBoundaries = (ViewBoundaries) o;

        if (active != viewBoundaries.active) return false;
        if (endHour != viewBoundaries.endHour) return false;
        if (endMinute != viewBoundaries.endMinute) return false;
        if (startHour != viewBoundaries.startHour) return false;
        if (startMinute != viewBoundaries.startMinute) return false;

        return true;
    }

    /**
     * Combines the same five fields that equals compares, with multiplier 29, so equal objects
     * hash alike.
     */
    public int hashCode() {
        int result;
        result = (int) startHour;
        result = 29 * result + (int) startMinute;
        result = 29 * result + (int) endHour;
        result = 29 * result + (int) endMinute;
        result = 29 * result + (active ? 1 : 0);
        return result;
    }
}

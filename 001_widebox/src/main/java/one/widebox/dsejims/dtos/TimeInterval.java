/*
 * Represents a span between two Dates, with its length in milliseconds fixed at construction, and
 * finds the common part of two spans. Equality and hashing use only the two bounds, so intervals
 * with the same begin and end match whatever length they store.
 */
package one.widebox.dsejims.dtos;

import java.util.Date;

import one.widebox.dsejims.internal.StringHelper;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TimeInterval {

    protected Date beginTime;

    protected Date endTime;

    /**
     * Computed once as end minus begin. setBeginTime and setEndTime leave it untouched, so only
     * setLength changes it afterwards. A null bound passed to the constructor throws a
     * NullPointerException.
     */
    protected long length;

    public TimeInterval(Date beginTime, Date endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.length = endTime.getTime() - beginTime.getTime();
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTimeShortText() {
        return StringHelper.formatShortTimeOnly(beginTime);
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeShortText() {
        return StringHelper.formatShortTimeOnly(endTime);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    //check overlap and calculate overlap interval if overlapped
    public TimeInterval overlap(TimeInterval interval) {
        // Takes the later begin and the earlier end: for 09:00–11:00 and 10:00–12:00 that gives
        // 10:00–11:00, with length 3,600,000. Spans that merely touch, such as 10:00–11:00 and
        // 11:00–12:00, yield a zero-length interval rather than null.
        Date beginTime2 = interval.getBeginTime();
        Date endTime2 = interval.getEndTime();
        Date overlapBegin = beginTime.after(beginTime2) ? beginTime : beginTime2;
        Date overlapEnd = endTime.before(endTime2) ? endTime : endTime2;
        if (overlapBegin.after(overlapEnd))
            return null;
        else
            return new TimeInterval(overlapBegin, overlapEnd);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimeInterval) {
            TimeInterval another = (TimeInterval) obj;
            return new EqualsBuilder().
                    append(this.beginTime, another.getBeginTime()).
                    append(this.endTime, another.getEndTime()).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                append(this.beginTime).
                append(this.endTime).toHashCode();
    }
}

/*
 * Extends a time interval with an inspector, that inspector's type code and a generation number,
 * which gives slots a sort order and an identity per inspector. Two type codes are defined as
 * constants, and isStaff tests for the staff one.
 */
package one.widebox.dsejims.dtos;

import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TimeSlot extends TimeInterval implements Comparable<TimeSlot> {

    private Long inspectorId;

    private String inspectorType;

    /**
     * This is a primitive int, so the two-argument constructor leaves it at 0 while inspectorId
     * and inspectorType stay null.
     */
    private int generation;

    public static final String TYPE_PART_TIME = "P";

    public static final String TYPE_STAFF = "S";

    public TimeSlot(Date beginTime, Date endTime) {
        super(beginTime, endTime);
    }

    public TimeSlot(Date beginTime, Date endTime, Long inspectorId, String inspectorType, int generation) {
        this(beginTime, endTime);
        this.inspectorId = inspectorId;
        this.inspectorType = inspectorType;
        this.generation = generation;
    }

    public Long getInspectorId() {
        return inspectorId;
    }

    public void setInspectorId(Long inspectorId) {
        this.inspectorId = inspectorId;
    }

    public String getInspectorType() {
        return inspectorType;
    }

    public void setInspectorType(String inspectorType) {
        this.inspectorType = inspectorType;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    // order: inspectorType,generation,length desc,beginTime
    public int compareTo(TimeSlot timeSlot) {
        // Length is negated so that longer slots come first: of two slots with the same type and
        // generation lasting 2 h and 1 h, the 2 h one sorts earlier. String order places P before
        // S, and a null type before both. inspectorId is not compared.
        return new CompareToBuilder()
                .append(this.inspectorType, timeSlot.getInspectorType())
                .append(this.generation, timeSlot.getGeneration())
                .append(-this.length, -timeSlot.getLength())
                .append(this.beginTime, timeSlot.getBeginTime())
                .toComparison();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimeSlot) {
            TimeSlot another = (TimeSlot) obj;
            // Adds inspectorId to the bounds that TimeInterval compares, so the same time range
            // for two inspectors gives two distinct slots in sets and maps.
            return new EqualsBuilder().append(this.inspectorId, another.getInspectorId())
                    .append(this.beginTime, another.getBeginTime())
                    .append(this.endTime, another.getEndTime()).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.inspectorId).append(this.beginTime).append(this.endTime).toHashCode();
    }

    /**
     * A null type counts as not staff.
     */
    public boolean isStaff() {
        return TYPE_STAFF.equals(this.inspectorType);
    }

}

/*
 * Holds, for one date and type, counts of approved, not approved and unfinished items plus a
 * student total. Its natural order lists later dates first and, within a date, types in descending
 * order.
 */
package one.widebox.dsejims.dtos;

import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;

public class TrainingDto implements Comparable<TrainingDto> {

    private Date date;

    private String type;

    private Integer approvedNum;

    private Integer notApprovedNum;

    private Integer unfinishedNum;

    private Integer stuNumTotal;//Regist

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getApprovedNum() {
        return approvedNum;
    }

    public void setApprovedNum(Integer approvedNum) {
        this.approvedNum = approvedNum;
    }

    public Integer getNotApprovedNum() {
        return notApprovedNum;
    }

    public void setNotApprovedNum(Integer notApprovedNum) {
        this.notApprovedNum = notApprovedNum;
    }

    public Integer getUnfinishedNum() {
        return unfinishedNum;
    }

    public void setUnfinishedNum(Integer unfinishedNum) {
        this.unfinishedNum = unfinishedNum;
    }

    public Integer getStuNumTotal() {
        return stuNumTotal;
    }

    public void setStuNumTotal(Integer stuNumTotal) {
        this.stuNumTotal = stuNumTotal;
    }

    /**
     * The arguments are swapped relative to this object, which reverses each comparison. Because
     * CompareToBuilder ranks null below any value, a null date or type sorts after non-null ones.
     * Type is consulted only when the dates are equal.
     */
    public int compareTo(TrainingDto arg0) {
        return new CompareToBuilder().
                append(arg0.getDate(), this.getDate()).
                append(arg0.getType(), this.getType()).
                toComparison();
    }

}

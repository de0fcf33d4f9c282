/*
 * Pairs a TimeRule with its organization's weight, id, district and subdistrict so that lists of
 * rules can be sorted by that weight.
 */
package one.widebox.dsejims.dtos;

import one.widebox.dsejims.entities.immutable.TimeRule;

import org.apache.commons.lang.builder.CompareToBuilder;

public class TimeRuleDto implements Comparable<TimeRuleDto> {

    private TimeRule timeRule;
    private Integer orgWeight;
    private Long orgId;
    private String districtId;
    private String subdistrictId;

    public TimeRule getTimeRule() {
        return timeRule;
    }

    public void setTimeRule(TimeRule timeRule) {
        this.timeRule = timeRule;
    }

    public Integer getOrgWeight() {
        return orgWeight;
    }

    public void setOrgWeight(Integer orgWeight) {
        this.orgWeight = orgWeight;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getSubdistrictId() {
        return subdistrictId;
    }

    public void setSubdistrictId(String subdistrictId) {
        this.subdistrictId = subdistrictId;
    }

    // heaviest organization first, as TimeRule2Dto
    public int compareTo(TimeRuleDto dto) {
        // Negating CompareToBuilder reverses its ascending order: weights 5 and 3 compare as
        // positive, negated to negative, so 5 sorts first. CompareToBuilder puts null below any
        // value, so after negation rules without a weight sort last.
        return -new CompareToBuilder().append(orgWeight, dto.getOrgWeight()).toComparison();
    }
}

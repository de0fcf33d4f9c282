/*
 * Pairs a sub-item number with a signed change in count. The empty constructor leaves both values
 * null for setters to fill, while the two-argument one sets both at once.
 */
package one.widebox.dsejims.dtos;

public class OrganizationSpecialCaseTypeDto {

    private Integer item;//小项
    private Integer diff;//增加或者减少个数

    public OrganizationSpecialCaseTypeDto(){super();}

    public OrganizationSpecialCaseTypeDto(Integer item,Integer diff){
        this.item=item;
        this.diff=diff;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }

    public Integer getDiff() {
        return diff;
    }

    public void setDiff(Integer diff) {
        this.diff = diff;
    }
}

/*
 * Holds a comma-separated pair of numbers as text together with a day count. Nothing here parses
 * numStr, so only whoever sets it keeps its format.
 */
package one.widebox.dsejims.dtos;

public class RiskLevelDto {
    private String numStr; //x,y (3,4)
    private Integer increaseDay; //天周期

    public RiskLevelDto(){super();}

    public RiskLevelDto(String numStr,Integer increaseDay){
        this.numStr=numStr;
        this.increaseDay=increaseDay;
    }

    public String getNumStr() {
        return numStr;
    }

    public void setNumStr(String numStr) {
        this.numStr = numStr;
    }

    public Integer getIncreaseDay() {
        return increaseDay;
    }

    public void setIncreaseDay(Integer increaseDay) {
        this.increaseDay = increaseDay;
    }
}

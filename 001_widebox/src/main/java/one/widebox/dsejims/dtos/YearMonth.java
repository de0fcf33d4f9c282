/*
 * Holds a year and a month as a fixed pair, both set once by the constructor and possibly null.
 */
package one.widebox.dsejims.dtos;

public class YearMonth {
    private Integer year;
    private Integer month;

    public YearMonth(Integer year, Integer month) {
        this.year = year;
        this.month = month;
    }

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }
}

/*
 * One row of monthly data analysis: a year, month, item number, description and weight, all set
 * once by the constructor since there are no setters.
 */
package one.widebox.dsejims.dtos;

public class MonthlyDataAnalysisDto {
    private Integer year;
    private Integer month;
    private Integer item;
    private String description;
    private Integer weight;

    /**
     * Arguments are stored as given, nulls included.
     */
    public MonthlyDataAnalysisDto(Integer year, Integer month, Integer item, String description, Integer weight) {
        this.year = year;
        this.month = month;
        this.item = item;
        this.description = description;
        this.weight = weight;
    }

    public Integer getItem() {
        return item;
    }

    public String getDescription() {
        return description;
    }

    public Integer getWeight() {
        return weight;
    }
}

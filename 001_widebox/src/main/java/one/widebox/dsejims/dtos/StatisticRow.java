package one.widebox.dsejims.dtos;

// filled by Hibernate's Transformers.aliasToBean, which sets the fields directly when there is no setter
public class StatisticRow {
    private Long rowCount;
    private Double avg;
    private Integer max;
    private Integer min;

    public Long getRowCount() {
        return rowCount;
    }

    public Double getAvg() {
        return avg;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }
}

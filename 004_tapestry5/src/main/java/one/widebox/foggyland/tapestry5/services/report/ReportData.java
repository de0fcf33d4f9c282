/*
 * Pairs the parameter map and the JasperReports data source that fill one report; both are fixed
 * at construction.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

public class ReportData {
    private final Map<String, Object> parameters;
    private final JRDataSource dataSource;

    public ReportData(Map<String, Object> parameters, JRDataSource dataSource) {
        this.parameters = parameters;
        this.dataSource = dataSource;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public JRDataSource getDataSource() {
        return dataSource;
    }
}

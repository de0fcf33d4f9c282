/*
 * Declares rendering of an organization's line chart as image bytes.
 */
package one.widebox.dsejims.services;

public interface ChartService {
    byte[] getLineChartOfC1(Long orgId, int width, int height);
}

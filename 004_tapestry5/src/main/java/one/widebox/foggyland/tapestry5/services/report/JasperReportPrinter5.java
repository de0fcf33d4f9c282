/*
 * Turns a report condition into a filled Jasper report and exports it as bytes in a chosen format.
 * exportByteArray asks the subclass for parameters and a data source, loads the compiled template
 * named by the condition from the classpath, fills it, and passes the print to a per-format
 * exporter that writes into an in-memory buffer. print wraps those bytes in a download response.
 * Checked Jasper errors surface as RuntimeException.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;

import org.apache.tapestry5.StreamResponse;

public abstract class JasperReportPrinter5 extends AbstractReportPrinter {

   @Override
    protected ReportOutputFormat getDefaultOutputFormat() {
        // PDF is also what the format switch falls back to for any value without its own case.
        return ReportOutputFormat.PDF;
    }

    @Override
    public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
        try {
            ReportData data = getData(condition);
            JasperReport jasperReport = createJasperReport(condition);
            // Filling binds the subclass parameters and rows to the compiled layout; the resulting
            // JasperPrint does not depend on the format, so one fill serves any exporter.
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, data.getParameters(),
                    data.getDataSource());
            return exportByteArray(jasperPrint, outputFormat, jasperReport);
        } catch (JRException e) {
            // Checked errors from loading, filling or exporting are rethrown unchecked, so the
            // public methods declare no exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat) {
        byte[] binary = exportByteArray(condition, outputFormat);
        // The filename comes from the inherited getOutputFilename, which receives both the
        // condition and the chosen format.
        return new OctetStreamResponse(binary, getOutputFilename(condition, outputFormat));
    }

    /**
     * Every branch writes into the same buffer, whose full contents are returned; PDF, and any
     * enum value not listed, goes through JasperExportManager.
     */
    private byte[] exportByteArray(JasperPrint jasperPrint, ReportOutputFormat format, JasperReport jasperReport) throws JRException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        switch (format) {
            case EXCEL:
                // Both Excel cases share one exporter and differ only in whether empty space
                // between rows is removed.
                exportReportToExcelStream(jasperPrint, os, jasperReport, Boolean.FALSE);
                break;
            case EXCEL_REMOVE_EMPTY_ROWS:
                exportReportToExcelStream(jasperPrint, os, jasperReport, Boolean.TRUE);
                break;
            case RTF:
                exportReportToRtfStream(jasperPrint, os, jasperReport);
                break;
            case DOCX:
                exportReportToDocxStream(jasperPrint, os, jasperReport);
                break;
            case XLSX:
                exportReportToXlsxStream(jasperPrint, os, jasperReport);
                break;
            default:
                JasperExportManager.exportReportToPdfStream(jasperPrint, os);
                break;
        }

        return os.toByteArray();
    }

    /**
     * The DOCX, XLSX and RTF exporters set only the print and the output stream, and wrap their
     * own JRException in a RuntimeException.
     */
    private void exportReportToDocxStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
        JRDocxExporter exporter = new JRDocxExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);

        try {
            exporter.exportReport();
        } catch (JRException e) {
            throw new RuntimeException(e);
        }
    }


    private void exportReportToXlsxStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
        JRXlsxExporter exporter = new JRXlsxExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);

        try {
            exporter.exportReport();
        } catch (JRException e) {
            throw new RuntimeException(e);
        }
    }

    private void exportReportToRtfStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
        JRRtfExporter exporter = new JRRtfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
        try {
            exporter.exportReport();
        } catch (JRException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Produces a legacy XLS file through the JExcelApi exporter; unlike the other helpers it lets
     * JRException propagate to exportByteArray, which wraps it.
     */
    private void exportReportToExcelStream(JasperPrint jasperPrint,
                                           ByteArrayOutputStream os,
                                           JasperReport jasperReport, Boolean isRemoveEmptyRows) throws JRException {
        JExcelApiExporter exporterXLS = new JExcelApiExporter();
        exporterXLS.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
        // Cell type detection writes numbers and dates as typed cells rather than text, and the
        // page background is left unfilled.
        exporterXLS.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
        exporterXLS.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
        exporterXLS.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, isRemoveEmptyRows);
        exporterXLS.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, os);
        exporterXLS.exportReport();
    }

    private JasperReport createJasperReport(ReportCondition condition) throws JRException {
        // The path is getReportPath() plus getReportName(condition) plus .jasper, resolved on this
        // class's class loader; reports/ and invoice give reports/invoice.jasper, so the path part
        // must carry its own trailing separator.
        return (JasperReport) JRLoader.loadObject(this.getClass().getClassLoader()
                .getResourceAsStream(getReportPath() + getReportName(condition) + ".jasper"));
    }

    private ReportData getData(ReportCondition condition) {
        return new ReportData(getParameters(condition),
                getDataSource(condition));
    }

    /**
     * Rows that fill the report's detail band for this condition.
     */
    protected abstract JRDataSource getDataSource(ReportCondition condition);

    /**
     * Named values bound to the report's parameters during the fill.
     */
    protected abstract Map<String, Object> getParameters(ReportCondition condition);
}

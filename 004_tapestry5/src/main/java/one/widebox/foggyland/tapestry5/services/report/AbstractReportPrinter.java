/*
 * Derives report resource locations and download filenames from the concrete subclass's package
 * and simple name. It also routes the one-argument print and exportByteArray calls to the
 * two-argument forms, using the output format the subclass chooses as its default.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.StreamResponse;

public abstract class AbstractReportPrinter implements ReportPrinter {

    protected String getReportPath() {
        // Package "a.b.reports" gives "a/b/reports/", a classpath folder prefix for template
        // files.
        return getClass().getPackage().getName().replaceAll("\\.", "/") + "/";
    }

    protected String getReportName(ReportCondition condition) {
        // A class named "Printer_Sales" gives "Sales"; the condition is not used here, but
        // overriding classes receive it.
        return getClass().getSimpleName().replaceFirst("Printer_", "");
    }

    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        // Produces the report name, an underscore, a 14-digit timestamp to the second, then the
        // extension from getFilenameSurfix.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return getReportName(condition) + "_" + time + "." + getFilenameSurfix(outputFormat);
    }

    protected String getFilenameSurfix(ReportOutputFormat outputFormat) {
        switch (outputFormat) {
            case EXCEL:
                return "xls";
            case EXCEL_REMOVE_EMPTY_ROWS:
                return "xls";
            case RTF:
                return "rtf";
            case DOCX:
                return "docx";
            case XLSX:
                return "xlsx";
            // PDF and any other value not listed above map to "pdf".
            default:
                return "pdf";
        }
    }

    public StreamResponse print(ReportCondition condition) {
        return print(condition, getDefaultOutputFormat());
    }

    public byte[] exportByteArray(ReportCondition condition) {
        return exportByteArray(condition, getDefaultOutputFormat());
    }

    protected abstract ReportOutputFormat getDefaultOutputFormat();

}

/*
 * Output formats a report can be exported in.
 */
package one.widebox.foggyland.tapestry5.services.report;

public enum ReportOutputFormat {

    PDF,
    EXCEL,
    EXCEL_REMOVE_EMPTY_ROWS,
    RTF,
    DOCX,
    XLSX
}

/*
 * Contract for producing a report either as a Tapestry stream response or as raw bytes, each with
 * or without an explicit output format.
 */
package one.widebox.foggyland.tapestry5.services.report;

import org.apache.tapestry5.StreamResponse;

public interface ReportPrinter {

    StreamResponse print(ReportCondition condition);

    StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat);

    byte[] exportByteArray(ReportCondition condition);

    byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat);
}

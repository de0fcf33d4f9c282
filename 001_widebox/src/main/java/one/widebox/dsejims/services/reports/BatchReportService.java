/*
 * Declares background A1 batch export and cleanup of aged batch folders.
 */
package one.widebox.dsejims.services.reports;

import java.util.Date;

public interface BatchReportService {

	void exportA1InBackground(Date beginDate, Date endDate, String sessionId);

	void deleteOutdatedBatchReport();
}

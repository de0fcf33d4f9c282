/*
 * Declares recording of a sent mail's subject, content and recipient list.
 */
package one.widebox.dsejims.services.loggers;

import java.util.List;

public interface MailLogger {
    void log(String subject, String content, List<String> toList);
}

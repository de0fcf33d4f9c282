/*
 * Translates a Date form field. parse reads text in the full yyyy-MM-dd HH:mm pattern, toClient
 * shows only the HH:mm part of the value, and parse failures become validation errors.
 */
package one.widebox.dsejims.services.translators;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class TimeTranslator implements
   FieldTranslator<Date> {
   private static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm";
   private static String DEFAULT_TIME_FORMAT = "HH:mm";

   @Inject
   private Messages messages;

   public Class<Date> getType() {
      return Date.class;
   }

   @Override
   public Date parse(String input) throws ValidationException {
      // A new formatter is built on each call, since SimpleDateFormat is not thread-safe.
      SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
      try {
         // The trimmed input is parsed. Any exception, including one from null input, becomes a
         // ValidationException that carries the raw input.
         return format.parse(input.trim());
      } catch (Exception e) {
         throw new ValidationException(messages.format(
            "time-format-exception", input));
      }
   }

   @Override
   public String toClient(Date value) {
      SimpleDateFormat format = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
      // A null value renders as empty text, and for any set value the day part is dropped.
      return value == null ? "" : format.format(value);
   }

   public void render(MarkupWriter writer) {
   }
}

/*
 * Converts between Date objects and form field text with one SimpleDateFormat pattern, yyyy-MM-dd
 * by default. Parsing is strict, and a failed parse becomes a validation error that carries the
 * caller's message.
 */
package one.widebox.foggyland.tapestry5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.Field;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.services.FormSupport;

public class DateTranslator implements Translator<Date> {
	/**
	 * The pattern is fixed at construction, and each call builds its own SimpleDateFormat because
	 * that class holds mutable state while formatting or parsing.
	 */
	private final String DATE_PATTERN;

	public DateTranslator(String patten) {
		this.DATE_PATTERN = patten;
	}

	public DateTranslator() {
		this("yyyy-MM-dd");
	}

	public Class<Date> getType() {
		return Date.class;
	}

	public String toClient(Date value) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		return format.format(value);
	}

	public String getMessageKey() {
		return "date-format-exception";
	}

	public String getName() {
		return "Date";
	}

	public Date parseClient(Field field, String clientValue, String message) throws ValidationException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		// Strict mode rejects out-of-range parts such as month 13 instead of rolling them into the
		// following year.
		format.setLenient(false);
		try {
			// Surrounding whitespace is trimmed before parsing, so a value with a leading space
			// still parses.
			return format.parse(clientValue.trim());
		} catch (ParseException e) {
			throw new ValidationException(message);
		}
	}

	/**
	 * Adds no client-side validation markup to the rendered field.
	 */
	public void render(Field field, String message, MarkupWriter writer, FormSupport formSupport) {
	}
}

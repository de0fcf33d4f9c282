/*
 * Static helpers for blank checks, formatting of numbers and dates that tolerates null, strict
 * date parsing, and random code strings. Each date format or parse builds a new SimpleDateFormat,
 * so no formatter is shared between threads. The formatters turn null into "", and the parsers
 * turn blank or malformed input into null.
 */
package one.widebox.dsejims.internal;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class StringHelper {

    /**
     * One shared SecureRandom draws every random character.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 32 symbols: the 26 upper-case letters followed by the digits 2 to 7.
     */
    private static final String BASE32_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(String text) {
        return StringUtils.isNotBlank(text);
    }

    // callers use the result without a null check (e.g. length()), so null gives ""
    public static String trim(String text) {
        return StringUtils.trimToEmpty(text);
    }

    public static String toUpperCase(String text) {
        return StringUtils.upperCase(text);
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static int parseInt(String text) {
        // Unlike the other helpers, this does not accept bad input: null throws
        // NullPointerException and non-numeric text throws NumberFormatException. Surrounding
        // spaces are removed first, so " 42 " gives 42.
        return Integer.parseInt(text.trim());
    }

    public static String formatNum(BigDecimal value) {
        // Always two decimals with grouping, so 1234.5 becomes 1,234.50 with the default locale's
        // separators. DecimalFormat rounds half-even, so 0.125 gives 0.12.
        return value == null ? "" : new DecimalFormat("#,##0.00").format(value);
    }

    public static String format(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static String formatTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateAndTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatShortTimeOnly(Date date) {
        return formatDate(date, "HH:mm");
    }

    public static String formatChinese(Date date) {
        return formatDate(date, "yyyy年MM月dd日");
    }

    public static String formatDayOfWeek(Date date) {
        // Full weekday name from the EEEE pattern, always in the Taiwan locale rather than the
        // default one.
        return date == null ? "" : new SimpleDateFormat("EEEE", Locale.TAIWAN).format(date);
    }

    // name of a batch report folder
    public static String formatReportTime(Date date) {
        // Fourteen digits with no separators, so folder names sort in time order.
        return formatDate(date, "yyyyMMddHHmmss");
    }

    // "yyyy-MM-dd"; null when blank or not a date
    public static Date parseDate(String text) {
        return isBlank(text) ? null : parse(text, "yyyy-MM-dd");
    }

    // the time "HH:mm" on the day of date; null when blank or not a time
    public static Date parseTimeToOthers(Date date, String timeText) {
        // The day comes from format(date), so a null date builds the text " 10:30", which fails to
        // parse and returns null.
        return isBlank(timeText) ? null : parse(format(date) + " " + timeText.trim(), "yyyy-MM-dd HH:mm");
    }

    public static String generateRandomDecimalString(int length) {
        return generateRandom("0123456789", length);
    }

    public static String generateRandomBase32(int length) {
        return generateRandom(BASE32_CHARS, length);
    }

    private static String generateRandom(String chars, int length) {
        // A negative length throws here, when the StringBuilder is sized; a length of 0 gives "".
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own and uniformly from chars, so each base-32
            // character carries 5 bits.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Non-lenient parsing rejects impossible fields such as month 13 instead of rolling them
        // into the next year. parse(String) still ignores text that follows a complete match.
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}

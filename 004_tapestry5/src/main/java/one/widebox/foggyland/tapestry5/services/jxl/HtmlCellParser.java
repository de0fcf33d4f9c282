/*
 * Static helpers turn one HtmlCell's text into a typed value. Blank text makes the numeric and
 * date parsers return null without marking the cell, while parseRequiredString treats blank as an
 * error. Malformed or out-of-range input sets the cell's style to "error", puts a Chinese message
 * in its tooltip, and returns null, so the grid can be shown with each problem cell highlighted.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class HtmlCellParser {

    /**
     * Only the exact text "1" gives TRUE; "true", " 1" and null all give FALSE.
     */
    public static Boolean parseBoolean(HtmlCell cell) {
       String text = cell.getText();
       return "1".equals(text) ? Boolean.TRUE: Boolean.FALSE;
    }

    public static String parseString(HtmlCell cell) {
        return cell.getText();
    }

    /**
     * Blank here means null, empty or whitespace only; any other text is returned trimmed.
     */
    public static String parseRequiredString(HtmlCell cell) {
        String text = cell.getText();
        if (StringUtils.isBlank(cell.getText())) {
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        return text.trim();
    }

    public static Integer parseInt(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        }
        try {
            // The text is not trimmed here, so " 12" fails to parse and marks the cell as an
            // error.
            return Integer.parseInt(cell.getText());
        } catch (Throwable e) {
            cell.setStyle("error");
            cell.setTooltip("格式錯誤：要求為整數");
            return null;
        }
    }

    public static Long parseLong(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        }
        try {
            return Long.parseLong(cell.getText());
        } catch (Throwable e) {
            cell.setStyle("error");
            cell.setTooltip("格式錯誤：要求為長整數");
            return null;
        }
    }

    /**
     * Accepts marks from 0 to 100 inclusive; for example "100.5" and "-1" are each flagged with
     * their own tooltip. BigDecimal(double) keeps the exact binary value of the parsed double.
     */
    public static BigDecimal parseMark(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        }
        try {
            double mark = Double.parseDouble(cell.getText());
            if (mark < 0.0) {
                cell.setStyle("error");
                cell.setTooltip("分數錯誤：不能小於0");
                return null;
            } else if (mark > 100.0) {
                cell.setStyle("error");
                cell.setTooltip("分數錯誤：不能大於100");
                return null;
            } else {
                return new BigDecimal(mark);
            }
        } catch (Throwable e) {
            cell.setStyle("error");
            cell.setTooltip("格式錯誤：要求為數值");
            return null;
        }
    }

    public static Double parseDouble(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        }
        try {
            return Double.parseDouble(cell.getText());
        } catch (Throwable e) {
            cell.setStyle("error");
            cell.setTooltip("格式錯誤：要求為數值");
            return null;
        }
    }

    public static Date parseDate(HtmlCell cell, String pattern) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call, so no formatter is shared between
            // threads. It is lenient by default, so out-of-range fields roll over instead of
            // failing.
            return new SimpleDateFormat(pattern).parse(cell.getText());
        } catch (Throwable e) {
            cell.setStyle("error");
            cell.setTooltip("格式錯誤：要求為日期，格式為YYYY-MM-DD");
            return null;
        }
    }

}

/*
 * Converts the text of HtmlCell objects into typed values while marking bad cells in place. Every
 * parser first trims the cell text through parseString, returns null for blank input unless the
 * value is required, and on a parse failure sets the cell style to "error" with a tooltip and
 * returns null instead of throwing. Because errors are recorded on the cell and not thrown, a null
 * return alone does not tell blank input from bad input in the optional parsers. Some methods flag
 * a value yet still return it.
 */
package one.widebox.dsejims.internal;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;

import org.apache.commons.lang.StringUtils;

public class GaesHtmlCellParser {

    /**
     * Pattern used by parseDate, which builds a fresh SimpleDateFormat from it on each call.
     */
    public static final String DEFAULT_DATE_FORMAT="yyyy-MM-dd";

    /**
     * Blank text gives null with no error. Otherwise the id is upper-cased before the membership
     * test, so locationIds must hold upper-case ids; an unknown id is flagged with a tooltip
     * quoting it but is still returned.
     */
    public static String parseLocationId(HtmlCell cell, List<String> locationIds){
        String locationId=parseString(cell);
        if(StringUtils.isBlank(locationId))
            return null;

        locationId=StringHelper.toUpperCase(locationId);
        if(!locationIds.contains(locationId)){
            cell.setStyle("error");
            cell.setTooltip(new StringBuilder("格式錯誤:'")
                    .append(locationId)
                    .append("'不存在").toString());
        }
        return locationId;
    }

    /**
     * Base of every other parser here; the result is the cell text trimmed by StringHelper.
     */
    public static String parseString(HtmlCell cell){
        return StringHelper.trim(cell.getText());
    }

    /**
     * An empty cell is marked with an error and gives null; otherwise the trimmed text is
     * returned.
     */
    public static String parseRequiredString(HtmlCell cell){
        String text=parseString(cell);
        if(StringUtils.isBlank(cell.getText())){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        return text.trim();
    }

    /**
     * Optional integer: blank gives null silently, while text such as "12a" or a value beyond int
     * range fails Integer.parseInt and is flagged.
     */
    public static Integer parseInt(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val))
            return null;
        try {
            Integer i= Integer.parseInt(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個整數");
        }
        return null;
    }

    /**
     * Same as parseInt except that blank input is also flagged as an error.
     */
    public static Integer parseRequiredInt(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val)){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        try {
            Integer i= Integer.parseInt(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個整數");
        }
        return null;
    }

    /**
     * The Long parsers follow the same optional and required pattern as the int parsers, with the
     * same message.
     */
    public static Long parseLong(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val))
            return null;
        try {
            Long i= Long.parseLong(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個整數");
        }
        return null;
    }

    public static Long parseRequiredLong(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val)){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        try {
            Long i= Long.parseLong(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個整數");
        }
        return null;
    }

    public static Double parseDouble(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val))
            return null;
        try {
            Double i= Double.parseDouble(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個數字");
        }
        return null;
    }

    /**
     * Parses through the BigDecimal constructor, so the digits keep their written scale, for
     * example "1.50" has scale 2.
     */
    public static BigDecimal parseBigDecimal(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val))
            return null;
        try {
            BigDecimal i= new BigDecimal(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:您必須提供一個數字");
        }
        return null;
    }

    public static Date parseDate(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val))
            return null;
        try {
            SimpleDateFormat sdf= new SimpleDateFormat(DEFAULT_DATE_FORMAT);
            // Strict parsing rejects impossible dates such as 2023-02-30 instead of rolling them
            // into March.
            sdf.setLenient(false);
            Date i= sdf.parse(val);
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:日期必須為YYYY-MM-DD格式");
        }
        return null;
    }

    /**
     * Required field; only the first four characters are read, so "2023-05-01" yields 2023, while
     * input shorter than four characters throws inside the try and is flagged.
     */
    public static Integer parseYear(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val)){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        try {
            return Integer.parseInt(val.substring(0,4));
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:年份必須為YYYY格式");
        }
        return null;
    }

    public static Integer parseMonth(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val)){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        try {
            int i=Integer.parseInt(val);
            // An out-of-range month such as 13 is flagged on the cell but still returned; only
            // unparsable text returns null.
            if(i<1 || i>12){
                cell.setStyle("error");
                cell.setTooltip("格式錯誤:月份必須在1到12之間");
            }
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:月份必須在1到12之間");
        }
        return null;
    }

    /**
     * Only 1, 4, 7 and 10 pass; like parseMonth, another number such as 3 is flagged but still
     * returned.
     */
    public static Integer parseQuarterMonth(HtmlCell cell){
        String val=parseString(cell);
        if(StringUtils.isBlank(val)){
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        }
        try {
            List<Integer> months= Arrays.asList(1,4,7,10);
            int i=Integer.parseInt(val);
            if(!months.contains(i)){
                cell.setStyle("error");
                cell.setTooltip("格式錯誤:月必須是1、4、7或10");
            }
            return i;
        }catch (Throwable e){
            cell.setStyle("error");
            cell.setTooltip("格式錯誤:月必須是1、4、7或10");
        }
        return null;
    }

    /**
     * Required field matched against five fixed labels, each mapped to one GradeType constant;
     * blank input returns null with the error already set by parseRequiredString.
     */
    public static GradeType parseGradeType(HtmlCell cell){
        String text=parseRequiredString(cell);
        if(StringUtils.isBlank(text)){
            return null;
        }
        text=StringHelper.toUpperCase(text);
        if("第一級".equals(text))
            return GradeType.FIRST;
        if("第二級".equals(text))
            return GradeType.SECOND;
        if("第三級".equals(text))
            return GradeType.THIRD;
        if("被排除參與計劃".equals(text))
            return GradeType.FAIL;
        if("待評級".equals(text))
            return GradeType.NONE;

        // Text matching none of the labels is flagged with a tooltip quoting it and returns null.
        cell.setStyle("error");
        cell.setTooltip(new StringBuilder("格式錯誤:'")
                .append(text)
                .append("'不存在").toString());
        return null;
    }
}

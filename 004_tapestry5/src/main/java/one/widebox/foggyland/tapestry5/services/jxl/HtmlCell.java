package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A cell read from an Excel sheet, shown back as a table cell; a parser marks a bad cell with the style
 * "error" and a tooltip, cells covered by a merged cell have the style "remove".
 */
public class HtmlCell implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private String style;
    private String tooltip;
    private int rowspan = 1;
    private int colspan = 1;

    public HtmlCell(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public String toHtml() {
        if ("remove".equals(style)) {
            return "";
        }
        StringBuilder html = new StringBuilder("<td");
        if (rowspan > 1) {
            html.append(" rowspan=\"").append(rowspan).append('"');
        }
        if (colspan > 1) {
            html.append(" colspan=\"").append(colspan).append('"');
        }
        if (style != null) {
            html.append(" class=\"").append(style).append('"');
        }
        if (tooltip != null) {
            html.append(" title=\"").append(StringEscapeUtils.escapeHtml(tooltip)).append('"');
        }
        return html.append('>').append(text == null ? "" : StringEscapeUtils.escapeHtml(text)).append("</td>").toString();
    }
}

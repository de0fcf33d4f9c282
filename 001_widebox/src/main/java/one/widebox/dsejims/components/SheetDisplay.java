/*
 * Writes a two-dimensional cells array as an HTML table. beginRender emits the opening table tag
 * carrying cssClass and then one tr per row; afterRender closes the table.
 */
package one.widebox.dsejims.components;

import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;

import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;

public class SheetDisplay {
    @Parameter(required = true)
    private HtmlCell[][] cells;


    @Parameter(defaultPrefix = "literal")
    private String cssClass;

    @BeginRender
    public void beginRender(MarkupWriter writer) {
        writer.writeRaw("<table\tclass=\"" + cssClass + "\">");

        for (int i = 0; i < cells.length; i++) {
            renderRow(writer, cells[i]);
        }
    }

    /**
     * Each cell supplies its own markup through toHtml, which is written raw without escaping.
     * Each row uses its own length, so rows may hold different numbers of cells.
     */
    private void renderRow(MarkupWriter writer, HtmlCell[] row) {
        writer.writeRaw("<tr>");
        for (int i = 0; i < row.length; i++) {
            writer.writeRaw(row[i].toHtml());
        }
        writer.writeRaw("</tr>");
    }

    @AfterRender
    public void afterRender(MarkupWriter writer) {
        writer.writeRaw("</table>");
    }
}

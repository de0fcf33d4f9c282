/*
 * Serializable sheet read from an Excel file: a two-dimensional array of HtmlCells shown back as a
 * table, the sheet name, and a flag that can mark the sheet as in error.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.Serializable;

public class ExcelSheet implements Serializable {
    private static final long serialVersionUID = 1L;

    private HtmlCell[][] htmlCells;
    private String name;
    /**
     * False until setError is called.
     */
    private boolean error;

    public ExcelSheet(HtmlCell[][] htmlCells, String name) {
        this.htmlCells = htmlCells;
        this.name = name;
    }

    public HtmlCell[][] getHtmlCells() {
        return htmlCells;
    }

    public void setHtmlCells(HtmlCell[][] htmlCells) {
        this.htmlCells = htmlCells;
    }

    public String getName() {
        return name;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}

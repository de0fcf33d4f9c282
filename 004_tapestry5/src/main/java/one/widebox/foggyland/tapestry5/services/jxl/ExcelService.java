/*
 * Declares how to fill a spreadsheet template's first sheet with a grid of values, and how to read
 * sheets back as text, sheet names, sheet counts or HTML-ready cells. The workbook can be given
 * either as a classpath path or as a stream.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.InputStream;
import java.util.List;

public interface ExcelService {

    public InputStream generateSimpleExcel(String templatePath, Object[][] cells, int startRow);

    public InputStream generateSimpleExcel(InputStream in, Object[][] cells, int startRow);

    @Deprecated
    public Object[][] readSheet(String templatePath);

    public String[][] readSheetAsText(String templatePath);

    public String[][] readSheetAsText(InputStream is);

    public String[][] readSheetAsText(InputStream is, int sheetNum);

    public String readSheetName(InputStream is, int sheetNum);

    public int getSheetCount(InputStream is);

    public HtmlCell[][] readSheetAsHtmlCell(String templatePath);

    public HtmlCell[][] readSheetAsHtmlCell(InputStream is);

    public List<ExcelSheet> readSheets(InputStream is);

}

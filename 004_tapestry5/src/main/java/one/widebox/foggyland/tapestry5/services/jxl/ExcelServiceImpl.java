/*
 * Fills and reads spreadsheets with the JExcelAPI (jxl) library. generateSimpleExcel copies a
 * template workbook, writes non-null values into its first sheet through createCell, and returns
 * the finished file as an in-memory stream. The readers open workbooks with Cp1252 decoding.
 * readSheetAsHtmlCell and readSheets build HtmlCell grids through reasSheet, which reads trimmed
 * text row by row and then applies merged ranges as rowspan and colspan. readSheetAsText returns
 * raw cell contents, one array per row. Failures while opening or processing a workbook are
 * rethrown wrapped in a RuntimeException.
 */
package one.widebox.foggyland.tapestry5.services.jxl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelServiceImpl implements ExcelService {
    private final static Logger logger = LoggerFactory.getLogger(ExcelServiceImpl.class);

    /**
     * These formats are static, so every generated workbook shares them; the static block below
     * sets each one to left alignment once, at class load.
     */
    final static private WritableCellFormat textFormat = new WritableCellFormat();
    final static private WritableCellFormat integerFormat = new WritableCellFormat(NumberFormats.INTEGER);

    final static private WritableCellFormat dateFormat = new WritableCellFormat(new DateFormat("yyyy.MM.dd"));

    static {
        // setAlignment declares WriteException, which a static initializer cannot throw, so it is
        // wrapped and would fail class initialization.
        try {
            textFormat.setAlignment(Alignment.LEFT);
            integerFormat.setAlignment(Alignment.LEFT);
            dateFormat.setAlignment(Alignment.LEFT);
        } catch (WriteException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public InputStream generateSimpleExcel(InputStream in, Object[][] cells, int startRow) {
        try {

            // createWorkbook(os, original) makes a writable copy aimed at the byte buffer, so the
            // template stream itself is only read.
            Workbook original = Workbook.getWorkbook(in);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            WritableWorkbook book = Workbook.createWorkbook(os, original);
            // Only the first sheet is written; other sheets of the template pass through
            // unchanged.
            WritableSheet sheet = book.getSheet(0);
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    Object cellData = cells[i][j];
                    // A null entry is skipped, so the template's existing cell at that spot stays
                    // as it was. For example, cells[0][2] with startRow 3 lands at zero-based row
                    // 3, column 2.
                    if (cellData != null) {
                        sheet.addCell(createCell(cellData, i + startRow, j));
                    }
                }
            }

            // write() and then close() must both run before the buffer is read; otherwise the
            // returned stream would not hold the complete file.
            book.write();
            book.close();

            return new ByteArrayInputStream(os.toByteArray());

        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InputStream generateSimpleExcel(String templatePath, Object[][] cells, int startRow) {
        // getResourceAsStream returns null when no resource matches the path, and that null is
        // passed straight to the stream overload.
        InputStream in = getClass().getClassLoader().getResourceAsStream(templatePath);
        return generateSimpleExcel(in, cells, startRow);
    }

    /**
     * Maps Java values to jxl cells; jxl constructors take the column before the row. Numbers are
     * stored as doubles but shown with the integer format, so 3.7 keeps its fraction while the
     * cell displays a whole number. Enums and any other objects become text labels via toString.
     */
    private WritableCell createCell(Object cellData, int row, int col) throws WriteException {
        if (cellData instanceof String) {
            String str = (String) cellData;
            return new Label(col, row, str, textFormat);
        } else if (cellData instanceof Number) {
            Number num = (Number) cellData;
            return new jxl.write.Number(col, row, num.doubleValue(), integerFormat);
        } else if (cellData instanceof Date) {
            Date date = (Date) cellData;
            return new DateTime(col, row, date, dateFormat);
        } else if (cellData instanceof Enum) {
            return new Label(col, row, cellData.toString(), textFormat);
        } else {
            return new Label(col, row, cellData.toString(), textFormat);

        }
    }

    @Override
    public Object[][] readSheet(String templatePath) {
        return null;
    }

    @Override
    public HtmlCell[][] readSheetAsHtmlCell(String templatePath) {
        return readSheetAsHtmlCell(getClass().getClassLoader().getResourceAsStream(templatePath));
    }

    @Override
    public HtmlCell[][] readSheetAsHtmlCell(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            // Strings in the workbook are decoded as Windows code page 1252 rather than with the
            // platform default.
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet sheet = workbook.getSheet(0);
            HtmlCell[][] value = reasSheet(sheet);
            // The workbook is closed only after the grid is built, because the text is copied into
            // new HtmlCell objects first.
            workbook.close();
            return value;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates one HtmlCell for every position in the sheet's rows-by-columns extent. processRange
     * relies on this when it indexes the cells covered by a merge.
     */
    private HtmlCell[][] reasSheet(Sheet sheet) {
        int rows = sheet.getRows();
        int columns = sheet.getColumns();
        logger.info("reasSheet(Sheet) - (rows, columns)=(" + rows + ", " + columns + ")");

        HtmlCell[][] value = new HtmlCell[rows][];
        for (int i = 0; i < rows; i++) {
            value[i] = readHtmlRow(sheet, i, columns);
        }
        // Merges are applied only after all rows exist, because a range can reach into later rows.
        processMergedCells(sheet, value);
        return value;
    }

    @Override
    public List<ExcelSheet> readSheets(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet[] sheets = workbook.getSheets();
            // Sheets come back in workbook order, each paired with its name.
            List<ExcelSheet> result = new ArrayList<ExcelSheet>(sheets.length);
            for (Sheet sheet : sheets) {
                HtmlCell[][] cells = reasSheet(sheet);
                result.add(new ExcelSheet(cells, sheet.getName()));
            }
            workbook.close();
            return result;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private void processMergedCells(Sheet sheet, HtmlCell[][] value) {
        Range[] ranges = sheet.getMergedCells();
        for (int i = 0; i < ranges.length; i++) {
            Range r = ranges[i];
            processRange(value, r);
        }
    }

    /**
     * Example: a merge spanning zero-based rows 1 to 2 and columns 1 to 2 gives the anchor rowspan
     * 2 and colspan 2, and the other three cells get the style "remove".
     */
    private void processRange(HtmlCell[][] value, Range r) {
        Cell topLeft = r.getTopLeft();
        int top = topLeft.getRow();
        int left = topLeft.getColumn();

        Cell bottomRight = r.getBottomRight();
        int bottom = bottomRight.getRow();
        int right = bottomRight.getColumn();

        HtmlCell htmlCell = value[top][left];
        htmlCell.setRowspan(bottom - top + 1);
        htmlCell.setColspan(right - left + 1);

        // cells covered by the merged top-left cell are marked for removal
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                // The anchor cell is skipped so it keeps its text and its spans.
                if (row != top || col != left) {
                    value[row][col].setStyle("remove");
                }
            }
        }
    }

    private HtmlCell[] readHtmlRow(Sheet sheet, int rowIndex, int columns) {
        HtmlCell[] rowValues = new HtmlCell[columns];
        for (int colIndex = 0; colIndex < columns; colIndex++) {
            // getCell takes the column first. Every position up to the column count is read, so
            // short rows still yield a cell here.
            String text = sheet.getCell(colIndex, rowIndex).getContents();
            if (text != null) {
                // String.trim does not strip non-breaking spaces (U+00A0), so they are removed
                // separately, wherever they occur in the text.
                text = text.trim().replaceAll("\u00a0", "");
            }
            rowValues[colIndex] = new HtmlCell(text);
        }
        return rowValues;
    }

    @Override
    public String[][] readSheetAsText(String templatePath) {
        return readSheetAsText(getClass().getClassLoader().getResourceAsStream(templatePath));
    }

    @Override
    public String[][] readSheetAsText(InputStream is) {
        // Defaults to the first sheet (index 0).
        return readSheetAsText(is, 0);
    }

    @Override
    public String[][] readSheetAsText(InputStream is, int sheetNum) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet sheet = workbook.getSheet(sheetNum);
            int rows = sheet.getRows();
            int columns = sheet.getColumns();
            logger.info("readSheetAsText(InputStream, int), (rows, columns)=(" + rows + ", " + columns + ")");
            String[][] value = new String[rows][];
            for (int i = 0; i < rows; i++) {
                // getRow can return fewer cells than the sheet's column count; readRow leaves the
                // missing trailing positions null.
                Cell[] row = sheet.getRow(i);
                value[i] = readRow(row, columns);
            }
            workbook.close();
            return value;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String readSheetName(InputStream is, int sheetNum) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);

            return workbook.getSheet(sheetNum).getName();

        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getSheetCount(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);

            return workbook.getSheets().length;

        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The array is sized to the sheet's column count, but only row.length entries are filled. For
     * example, with 5 columns and a 3-cell row, indices 3 and 4 stay null.
     */
    private String[] readRow(Cell[] row, int columns) {
        String[] rowValues = new String[columns];
        for (int i = 0; i < row.length; i++) {
            rowValues[i] = row[i].getContents();
        }
        return rowValues;
    }

}

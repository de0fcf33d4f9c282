/*
 * Fills an .xls template found on the classpath beside the subclass and returns it as bytes or as
 * a download response, using JExcelApi. exportExcelStream copies the template into a writable
 * workbook. For SimpleExcelPrinter subclasses with more than one sheet, template sheet 0 is copied
 * once per sheet and each copy is filled, after which the template is filled or removed. Otherwise
 * sheet 0 alone is filled. Each sheet fill calls the subclass hooks in order: parameters, then
 * details, then row trimming with the count that writeDetails returns. The cell helpers keep
 * existing cell formats.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jxl.Cell;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.biff.SheetRangeImpl;
import jxl.format.CellFormat;
import jxl.read.biff.BiffException;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;

import org.apache.tapestry5.StreamResponse;

public abstract class BaseExcelPrinter extends AbstractReportPrinter {

    protected ReportOutputFormat getDefaultOutputFormat() {
        return ReportOutputFormat.EXCEL;
    }


    public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
        ByteArrayOutputStream os;
        // Only EXCEL is accepted here, so EXCEL_REMOVE_EMPTY_ROWS and every other format throw;
        // the check sits outside the try, so its exception is not wrapped a second time.
        if (!ReportOutputFormat.EXCEL.equals(outputFormat))
            throw new RuntimeException("not supported output format: " + outputFormat.toString());
        try {
            os = exportExcelStream(condition);
            return os.toByteArray();
        } catch (Exception e) {
            // Checked JExcelApi and I/O exceptions are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat) {
        byte[] binary = exportByteArray(condition, outputFormat);
        // The filename comes from getOutputFilename, so it ends in "xls" for the only accepted
        // format.
        return new OctetStreamResponse(binary, getOutputFilename(condition, outputFormat));
    }

    protected Workbook getTemplateWorkBook(ReportCondition condition) throws BiffException, IOException {

        // For subclass Printer_Sales in package a.b, this loads "a/b/Sales.xls" through the class
        // loader.
        String templatePath = getReportPath() + getReportName(condition) + ".xls";
        return Workbook.getWorkbook(getClass().getClassLoader().getResourceAsStream(templatePath));
    }

    protected boolean needWriteSheetZeroWhenMultipleSheets() {
        return false;
    }


    protected ByteArrayOutputStream exportExcelStream(ReportCondition condition)
            throws BiffException, IOException, WriteException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The writable workbook is a copy of the template that writes to os; the template read
        // from the classpath stays unchanged.
        WritableWorkbook book = Workbook.createWorkbook(os, getTemplateWorkBook(condition));

        // getTotalSheets is called here and again inside writeSheets. With 3 sheets, copies land
        // at indexes 1 to 3 beside the template at 0.
        if ((this instanceof SimpleExcelPrinter) && getTotalSheets(condition) > 1) {
            writeSheets(book, condition);
            if (needWriteSheetZeroWhenMultipleSheets()) {
                writeSheetZero(book, condition);
            } else {
                // The template is removed only after all copies have been made from it, which
                // shifts the copies to indexes 0 to 2.
                book.removeSheet(0);
            }
        } else {
            writeSheetZero(book, condition);
        }

        // The bytes exist in os only after write; close then releases the workbook.
        book.write();
        book.close();
        return os;
    }

    protected void writeSheetZero(WritableWorkbook book, ReportCondition condition) {
        // The template sheet is set to 100 percent scaling before filling.
        book.getSheet(0).getSettings().setScaleFactor(100);
        book.getSheet(0).setName(getSheetName(0, condition));
        writeSheet(book, 0, condition);
    }

    private void writeSheets(WritableWorkbook book, ReportCondition condition) {
        int total = getTotalSheets(condition);
        // Indexes run from 1 to total inclusive, so each copy is placed after the template, and
        // getSheetName receives 1-based indexes while the template uses 0.
        for (int index = 1; index <= total; index++) {
            book.copySheet(0, getSheetName(index, condition), index);

            SheetSettings templateSettings = book.getSheet(0).getSettings();
            SheetSettings settings = book.getSheet(index).getSettings();

            // Each copy takes the template's scale factor, which is carried over explicitly here.
            settings.setScaleFactor(templateSettings.getScaleFactor());

            writeSheet(book, index, condition);

        }
    }

    protected void writeSheet(WritableWorkbook book, int index, ReportCondition condition) {
        try {
            writeParpameters(book, index, condition);

            // The number of detail rows written is passed on so removeUselessRows can trim rows
            // below the data.
            int size = writeDetails(book, index, condition);
            removeUselessRows(book, index, size);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void mergeCells(WritableSheet sheet, int upRow, int leftColumn, int downRow, int rightColumn) {
        try {
            // The helper takes row-first arguments but the sheet API is column-first;
            // mergeCells(sheet, 2, 0, 2, 3) merges row 2, columns 0 to 3.
            sheet.mergeCells(leftColumn, upRow, rightColumn, downRow);
        } catch (Exception e) {
            throw new RuntimeException(e);

        }
    }

    protected void unmergeCells(WritableSheet sheet, int upRow, int leftColumn, int downRow, int rightColumn) {
        // Uses the same row-first to column-first argument swap as mergeCells.
        sheet.unmergeCells(new SheetRangeImpl(sheet, leftColumn, upRow, rightColumn, downRow));
    }

    /**
     * Writes a value into the given cell, keeping the cell's existing format if it has one.
     */
    protected void writeCell(WritableSheet sheet, int row, int col, Object value) {
        try {
            // JExcelApi addresses cells as column then row.
            Cell cell = sheet.getCell(col, row);
            CellFormat cf = cell.getCellFormat();
            // For an unformatted cell, null writes a Blank, a NotFilledCell leaves the cell
            // untouched, a Number is stored as a double, and anything else becomes text from
            // toString.
            if (cf == null) {
                if (value == null)
                    sheet.addCell(new Blank(col, row));
                else if (value instanceof NotFilledCell)
                    ;
                else if (value instanceof java.lang.Number) {
                    double num = ((Number) value).doubleValue();
                    sheet.addCell(new jxl.write.Number(col, row, num));
                } else
                    sheet.addCell(new Label(col, row, value.toString()));
            }
            else {
                if (value == null)
                    sheet.addCell(new Blank(col, row, cf));
                else if (value instanceof NotFilledCell)
                    ;
                else if (value instanceof java.lang.Number) {
                    double num = ((Number) value).doubleValue();
                    sheet.addCell(new jxl.write.Number(col, row, num, cf));
                } else if (cell instanceof Label) {
                    Label label = (Label) cell;
                    label.setString(value.toString());
                } else {
                    // Other formatted cells are replaced by a Label with the same format, and the
                    // cell, format and value are printed to standard output.
                    System.out.println(cell);
                    System.out.println(cf);
                    System.out.println(value.toString());
                    sheet.addCell(new Label(col, row, value.toString(), cf));
                }

            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a value using the format of the given template cell.
     */
    protected void writeCellByTemplate(WritableSheet sheet, int row, int col, Object value, int templateRow, int templateCol) {
        // The format is read from the template cell, so the target cell takes that look and not
        // its own.
        Cell cell = sheet.getCell(templateCol, templateRow);
        CellFormat cf = cell.getCellFormat();
        try {

            if (value == null)
                sheet.addCell(new Blank(col, row, cf));
            else if (value instanceof NotFilledCell)
                ;
            else if (value instanceof java.lang.Number) {
                double num = ((Number) value).doubleValue();
                sheet.addCell(new jxl.write.Number(col, row, num, cf));
            } else
                sheet.addCell(new Label(col, row, value.toString(), cf));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called first for each sheet, with 0 for the template and 1 upward for the copies.
     */
    protected abstract void writeParpameters(WritableWorkbook book, int index, ReportCondition condition);

    /**
     * Returns the count of detail rows written, which writeSheet passes to removeUselessRows.
     */
    protected abstract int writeDetails(WritableWorkbook book, int index, ReportCondition condition);

    protected abstract void removeUselessRows(WritableWorkbook book, int index, int size);

    protected abstract void removeUselessColumns(WritableWorkbook book, int index, ReportCondition condition);

    /**
     * Only a result above 1, and only for SimpleExcelPrinter instances, leads to the multi-sheet
     * path.
     */
    protected abstract int getTotalSheets(ReportCondition condition);

    /**
     * Receives index 0 for the template sheet and 1 to total for the copies.
     */
    protected abstract String getSheetName(int index, ReportCondition condition);
}

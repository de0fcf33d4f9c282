/*
 * Fills an Excel template sheet with a plain grid of values. Subclasses supply the rows, the first
 * detail row and the template's reserved row count; reserved rows left unused are then deleted,
 * and columns are left untouched.
 */
package one.widebox.foggyland.tapestry5.services.report;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public abstract class SimpleExcelPrinter extends BaseExcelPrinter {

    protected abstract Object[][] listRows(WritableWorkbook workbook, int sheetIndex, ReportCondition condition);

     protected abstract int getDetailStartRow();

     protected abstract int getDetailMaxRows();

    @Override
    protected int writeDetails(WritableWorkbook workbook, int sheetIndex, ReportCondition condition) {
        WritableSheet sheet = workbook.getSheet(sheetIndex);
        int line = getDetailStartRow();
        Object[][] cells = listRows(workbook, sheetIndex, condition);

        int size = cells.length;
        for (int i = 0; i < size; i++) {
            // Row i of the grid lands at sheet row getDetailStartRow() + i, each value written
            // column by column through the inherited writeCell.
            writeRow(sheet, line + i, cells[i]);
        }

        return size;
     }

    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
               writeCell(sheet, row, col, values[col]);
        }
     }

    @Override
    protected void removeUselessRows(WritableWorkbook workbook, int sheetIndex, int size) {
        int maxRows = getDetailMaxRows();
        // A non-positive maximum means no fixed block of reserved rows, so nothing is removed.
        if (maxRows <= 0) return;

        WritableSheet sheet = workbook.getSheet(sheetIndex);
        int startRow = getDetailStartRow();

        int total = maxRows - size;
        int rowIndex = startRow + size;
        // Each removal targets the same index because later rows shift up: start 5, maximum 10 and
        // 3 rows remove row 8 seven times, clearing rows 8 to 14. With more rows than the maximum,
        // total is negative and the loop does not run.
        for (int i = 1; i <= total; i++) {
            sheet.removeRow(rowIndex);
        }
     }

    @Override
    protected void removeUselessColumns(WritableWorkbook workbook, int sheetIndex, ReportCondition condition) {
     }
}

/*
 * Builds a one-sheet Excel report that sorts the organizations graded for a given year and quarter
 * month into five sections: three grades, pending and excluded. writeParpameters drives all
 * output. It derives a six-month date window and has handleDto read the quarter grades and split
 * them into five lists. It writes each list's size in row 9, then calls handlePart1 to handlePart5
 * in that order. Each part starts at the row the previous one returned and returns the row after
 * its own last line. Every Dto carries a count of NORMAL violations inside the window, which is
 * used for sorting and shown in most sections.
 */
package one.widebox.dsejims.services.reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.FilterOrgCode;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class Printer_B2 extends SimpleExcelPrinter {

    /**
     * Formats the heading as a four-digit year and two-digit month, each followed by its Chinese
     * unit character.
     */
    private static final SimpleDateFormat CHINESE_DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");
    /**
     * First detail row. Row 11 (TEMPLATE_ROW - 2) supplies the section title formats and row 12
     * (TEMPLATE_ROW - 1) the column header formats for parts 2 to 5.
     */
    private static final Integer TEMPLATE_ROW = 13;
    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private AppService appService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 1;
    }

    /**
     * The detail hooks give no rows, zero max rows and one sheet, so every cell of the report is
     * written in writeParpameters.
     */
    @Override
    protected Object[][] listRows(WritableWorkbook wb, int sheetIdx, ReportCondition cond) {
        Object[][] cells = new Object[][]{};
        return cells;
    }

    @Override
    protected int getTotalSheets(ReportCondition cond) {
        return 1;
    }

    @Override
    protected void writeParpameters(WritableWorkbook wb, int totalSheets, ReportCondition cond) {
        WritableSheet sheet = wb.getSheet(0);

        Integer year = (Integer) cond.get("year");
        Integer monthOfQuarter = (Integer) cond.get("monthOfQuarter");
        // Both dates fall on day 1 and lie six months apart; CalendarHelper.createDate decides how
        // the shifted month numbers map to calendar months. countNum treats beginDate as inclusive
        // and endDate as exclusive, and endDate also selects the exclusion list and the heading
        // month.
        Date beginDate = CalendarHelper.createDate(year, monthOfQuarter - 7, 1);
        Date endDate = CalendarHelper.createDate(year, monthOfQuarter - 1, 1);
        // The heading month is shown in parentheses, taken from endDate rather than beginDate.
        writeCell(sheet, 6, 1, new StringBuilder("(").append(CHINESE_DATE_FORMAT.format(endDate)).append(")").toString());

        List<List<Dto>> list = handleDto(year, monthOfQuarter, beginDate, endDate);


        Integer row = TEMPLATE_ROW;

        List<Dto> first = list.get(0);
        List<Dto> second = list.get(1);
        List<Dto> third = list.get(2);
        List<Dto> fourth = list.get(3);
        List<Dto> fifth = list.get(4);

        // Row 9, columns 2 to 6, gets the section sizes in the order handleDto returns them: first
        // grade, second, third, pending, excluded.
        writeCell(sheet, 9, 2, first.size());
        writeCell(sheet, 9, 3, second.size());
        writeCell(sheet, 9, 4, third.size());
        writeCell(sheet, 9, 5, fourth.size());
        writeCell(sheet, 9, 6, fifth.size());

        // The order of these calls fixes the order of the sections on the sheet, because each part
        // starts where the previous one ended.
        row = handlePart1(sheet, first, row);
        row = handlePart2(sheet, second, row);
        row = handlePart3(sheet, third, row);
        row = handlePart4(sheet, fourth, row);
        handlePart5(sheet, fifth, row);

    }

    /**
     * Writes the excluded section: a blank row, then a title merged over columns 1–6, then a
     * header. After that comes one line per organization: code, name merged over columns 2–4,
     * violation count in column 5 and exclusion period in column 6.
     */
    private Integer handlePart5(WritableSheet sheet, List<Dto> first, Integer row) {
        row = row + 1;
        writeCellByTemplate(sheet, row, 1, "排除參與計劃機構", TEMPLATE_ROW - 2, 1);
        handleMergeCells(sheet, TEMPLATE_ROW - 2, row, 1, 6);
        row = row + 1;

        writeCellByTemplate(sheet, row, 1, "機構編號", TEMPLATE_ROW - 1, 1);
        writeCellByTemplate(sheet, row, 2, "機構名稱", TEMPLATE_ROW - 1, 2);
        handleMergeCells(sheet, TEMPLATE_ROW - 1, row, 2, 4);
        // Both header cells in columns 5 and 6 take the format of template column 6, as do the
        // data cells below them.
        writeCellByTemplate(sheet, row, 5, "違反法規\r\n的次數", TEMPLATE_ROW - 1, 6);
        writeCellByTemplate(sheet, row, 6, "排除日期", TEMPLATE_ROW - 1, 6);

        row = row + 1;
        Collections.sort(first);

        for (Dto dto : first) {
            writeCellByTemplate(sheet, row, 1, dto.getOcode(), TEMPLATE_ROW, 1);
            writeCellByTemplate(sheet, row, 2, dto.getName(), TEMPLATE_ROW, 2);
            handleMergeCells(sheet, TEMPLATE_ROW, row, 2, 4);
            writeCellByTemplate(sheet, row, 5, dto.getNum(), TEMPLATE_ROW, 6);
            String val = "";
            // Looks up the exclusion record of the organization and treats a result with a
            // non-null id as found. The cell then reads the begin text, " ~ ", and the end text,
            // or nothing after the tilde when the end date is null. Without a found record the
            // cell stays empty.
            FilterOrgCode fo = dao.findOne(FilterOrgCode.class, Arrays.asList(Restrictions.eq("organization.id", dto.getOrgId())));
            if (fo.getId() != null) {
                val = new StringBuilder(String.valueOf(fo.getBeginDateText())).append(" ~ ").append(fo.getEndDate() != null ? fo.getEndDateText() : "").toString();
            }
            writeCellByTemplate(sheet, row, 6, val, TEMPLATE_ROW, 6);

            row = row + 1;
        }
        return row;
    }

    /**
     * Pending section: same layout as handlePart2 but with no count column, so the name is merged
     * over columns 2 to 6.
     */
    private Integer handlePart4(WritableSheet sheet, List<Dto> first, Integer row) {
        row = row + 1;
        writeCellByTemplate(sheet, row, 1, "待評級機構", TEMPLATE_ROW - 2, 1);
        handleMergeCells(sheet, TEMPLATE_ROW - 2, row, 1, 6);
        row = row + 1;

        writeCellByTemplate(sheet, row, 1, "機構編號", TEMPLATE_ROW - 1, 1);
        writeCellByTemplate(sheet, row, 2, "機構名稱", TEMPLATE_ROW - 1, 2);
        handleMergeCells(sheet, TEMPLATE_ROW - 1, row, 2, 6);

        row = row + 1;
        Collections.sort(first);

        for (Dto dto : first) {
            writeCellByTemplate(sheet, row, 1, dto.getOcode(), TEMPLATE_ROW, 1);
            writeCellByTemplate(sheet, row, 2, dto.getName(), TEMPLATE_ROW, 2);
            handleMergeCells(sheet, TEMPLATE_ROW, row, 2, 6);

            row = row + 1;
        }
        return row;
    }

    /**
     * Third-grade section; the layout and row arithmetic match handlePart2 exactly.
     */
    private Integer handlePart3(WritableSheet sheet, List<Dto> first, Integer row) {
        row = row + 1;
        writeCellByTemplate(sheet, row, 1, "第三級機構", TEMPLATE_ROW - 2, 1);
        handleMergeCells(sheet, TEMPLATE_ROW - 2, row, 1, 6);
        row = row + 1;

        writeCellByTemplate(sheet, row, 1, "機構編號", TEMPLATE_ROW - 1, 1);
        writeCellByTemplate(sheet, row, 2, "機構名稱\t", TEMPLATE_ROW - 1, 2);
        handleMergeCells(sheet, TEMPLATE_ROW - 1, row, 2, 5);
        writeCellByTemplate(sheet, row, 6, "違反法規\r\n的次數", TEMPLATE_ROW - 1, 6);
        row = row + 1;
        Collections.sort(first);

        for (Dto dto : first) {
            writeCellByTemplate(sheet, row, 1, dto.getOcode(), TEMPLATE_ROW, 1);
            writeCellByTemplate(sheet, row, 2, dto.getName(), TEMPLATE_ROW, 2);
            handleMergeCells(sheet, TEMPLATE_ROW, row, 2, 5);
            writeCellByTemplate(sheet, row, 6, dto.getNum(), TEMPLATE_ROW, 6);

            row = row + 1;
        }
        return row;
    }

    /**
     * Writes a blank row, a title merged over columns 1–6 in row 11's format, and a header in row
     * 12's format. Then comes one sorted line per organization in row 13's format. With row = 20
     * and three entries, the title lands at 21, the header at 22 and the data at 23–25, and 26 is
     * returned.
     */
    private Integer handlePart2(WritableSheet sheet, List<Dto> first, Integer row) {
        row = row + 1;
        writeCellByTemplate(sheet, row, 1, "第二級機構", TEMPLATE_ROW - 2, 1);
        handleMergeCells(sheet, TEMPLATE_ROW - 2, row, 1, 6);
        row = row + 1;

        writeCellByTemplate(sheet, row, 1, "機構編號", TEMPLATE_ROW - 1, 1);
        writeCellByTemplate(sheet, row, 2, "機構名稱\t", TEMPLATE_ROW - 1, 2);
        handleMergeCells(sheet, TEMPLATE_ROW - 1, row, 2, 5);
        writeCellByTemplate(sheet, row, 6, "違反法規\r\n的次數", TEMPLATE_ROW - 1, 6);
        row = row + 1;
        Collections.sort(first);

        for (Dto dto : first) {
            writeCellByTemplate(sheet, row, 1, dto.getOcode(), TEMPLATE_ROW, 1);
            writeCellByTemplate(sheet, row, 2, dto.getName(), TEMPLATE_ROW, 2);
            handleMergeCells(sheet, TEMPLATE_ROW, row, 2, 5);
            writeCellByTemplate(sheet, row, 6, dto.getNum(), TEMPLATE_ROW, 6);

            row = row + 1;
        }
        return row;
    }

    /**
     * The first-grade section has no title or header of its own. Its data starts directly at the
     * incoming row (13), with the name merged over columns 2–5 and the count in column 6.
     */
    private Integer handlePart1(WritableSheet sheet, List<Dto> first, Integer row) {
        // Sorts the list in place by Dto.compareTo; the lists from handleDto are ArrayLists, so
        // this is allowed.
        Collections.sort(first);

        for (Dto dto : first) {
            writeCellByTemplate(sheet, row, 1, dto.getOcode(), TEMPLATE_ROW, 1);
            writeCellByTemplate(sheet, row, 2, dto.getName(), TEMPLATE_ROW, 2);
            handleMergeCells(sheet, TEMPLATE_ROW, row, 2, 5);
            writeCellByTemplate(sheet, row, 6, dto.getNum(), TEMPLATE_ROW, 6);

            row = row + 1;
        }
        return row;
    }

    /**
     * Fills columns start+1 to end with empty cells in the template's format, so every cell
     * covered by the merge carries that format, and then merges the range. For start 2 and end 5
     * it fills columns 3, 4 and 5 and merges 2–5. The caller writes the cell in column start
     * itself.
     */
    private void handleMergeCells(WritableSheet sheet, int templateRow, int row, int start, int end) {
        for (int i = start + 1; i <= end; i++) {
            writeCellByTemplate(sheet, row, i, "", templateRow, i);
        }

        mergeCells(sheet, row, start, row, end);
    }


    /**
     * Reads every OrganizationQuarterGrade of the given year and month and returns five lists in a
     * fixed order: FIRST, SECOND, THIRD, NONE, excluded. The exclusion check runs before the
     * grade, so an organization whose code is listed for endDate lands only in the fifth list,
     * whatever its grade.
     */
    private List<List<Dto>> handleDto(Integer year, Integer monthOfQuarter, Date beginDate, Date endDate) {
        List<Dto> first = new ArrayList<Dto>();
        List<Dto> second = new ArrayList<Dto>();
        List<Dto> third = new ArrayList<Dto>();
        List<Dto> fourth = new ArrayList<Dto>();
        List<Dto> fifth = new ArrayList<Dto>();

        List<String> filterOrgCodes = appService.listFilterOrgCodes(endDate);

        List<OrganizationQuarterGrade> list = session.createCriteria(OrganizationQuarterGrade.class)
                .createAlias("organization", "organization")
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("month", monthOfQuarter))
                .list();
        for (OrganizationQuarterGrade grade : list) {
            Organization org = grade.getOrganization();
            String ocode = org.getOcode();
            if (filterOrgCodes.contains(ocode)) {
                fifth.add(createDto(org, beginDate, endDate));
                continue;
            }

            // ungraded organizations go to the pending list; failed ones are not listed
            GradeType type = grade.getType();
            // A null grade type makes this enum switch throw NullPointerException.
            switch (type) {
                case FIRST:
                    first.add(createDto(org, beginDate, endDate));
                    break;
                case SECOND:
                    second.add(createDto(org, beginDate, endDate));
                    break;
                case THIRD:
                    third.add(createDto(org, beginDate, endDate));
                    break;
                case NONE:
                    fourth.add(createDto(org, beginDate, endDate));
                    break;
            }
        }
        // The outer list has a fixed size, but the inner ArrayLists stay mutable for the in-place
        // sorts in the parts.
        return Arrays.asList(first, second, third, fourth, fifth);
    }

    private Dto createDto(Organization org, Date beginDate, Date endDate) {
        Dto dto = new Dto();
        dto.setOrgId(org.getId());
        dto.setOcode(org.getOcode());
        dto.setName(org.getName());
        dto.setNum(countNum(org.getId(), beginDate, endDate));
        return dto;
    }

    /**
     * Counts the organization's violations with status NORMAL and a date from beginDate inclusive
     * up to endDate exclusive.
     */
    private Integer countNum(Long organizationId, Date beginDate, Date endDate) {
        return dao.count(OrganizationViolation.class,
                Arrays.asList(Restrictions.eq("organization.id", organizationId),
                        Restrictions.ge("date", beginDate),
                        Restrictions.eq("status", OrganizationViolationStatus.NORMAL),
                        Restrictions.lt("date", endDate)));
    }

    @Override
    protected String getSheetName(int sheetIdx, ReportCondition cond) {
        return "Sheet";
    }


    /**
     * One organization's report line. orgId is kept only for the exclusion lookup in handlePart5,
     * and num holds the count from countNum.
     */
    private class Dto implements Comparable<Dto> {
        private Long orgId;
        private String ocode;
        private String name;
        private Integer num;

        public Long getOrgId() {
            return orgId;
        }

        public void setOrgId(Long orgId) {
            this.orgId = orgId;
        }

        public String getOcode() {
            return ocode;
        }

        public void setOcode(String ocode) {
            this.ocode = ocode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getNum() {
            return num;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        // most violations first, then by organization code
        @Override
        public int compareTo(Dto obj) {
            // Passing obj's num first reverses the order of counts. Counts 5, 2, 5 with codes "B",
            // "A", "A" sort as 5 "A", 5 "B", 2 "A".
            return new CompareToBuilder()
                    .append(obj.getNum(), num)
                    .append(this.ocode, obj.getOcode())
                    .toComparison()
                    ;
        }
    }
}

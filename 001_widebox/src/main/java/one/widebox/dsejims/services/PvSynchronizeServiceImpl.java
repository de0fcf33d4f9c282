/*
 * Copies records from the PvEmployee and PvOrganization entities into local Employee and
 * Organization rows, and copies staff emails onto inspectors. Employees go through three ordered
 * steps: upsert each PvEmployee with flag 0, bump FLAG on every T_STAFF row, then delete the
 * T_STAFF rows whose FLAG is not 1. Organizations pass one at a time through synchOne, which gives
 * new inserts their starting values through OrgWeightService. Progress goes to both the SLF4J
 * logger and AppLogger.
 */
package one.widebox.dsejims.services;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Employee;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.PvEmployee;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;

public class PvSynchronizeServiceImpl implements PvSynchronizeService {
    /**
     * Starting weight for each newly inserted organization. It is stored on the entity and also
     * recorded in the initial weight change record.
     */
    private static final Integer INIT_WEIGHT = 20;

    @Inject
    private Dao dao;

    @Inject
    private Logger logger;

    @Inject
    private AppLogger appLogger;

    @Inject
    private OrgWeightService orgWeightService;

    @Override
    public void updateEmployeeFromPublicView() {
        logger.info("updateEmployeeFromPublicView(), begin.");
        appLogger.logSystem(this.getClass().getSimpleName(), "開始更新人員資料");
        // The order matters. FLAG is incremented only after step 1 has written its rows, and the
        // delete in step 3 depends on that increment.
        doStep1();
        doStep2();
        doStep3();
        appLogger.logSystem(this.getClass().getSimpleName(), "結束更新人員資料");
        logger.info("updateEmployeeFromPublicView(), end.");
    }

    @CommitAfter
    private void doStep3() {
        // After step 2, only the rows whose FLAG was 0 beforehand hold 1, so every other row is
        // removed. A row at 0 becomes 1 and stays, while a row already at 1 becomes 2 and is
        // deleted.
        String sql = "delete from T_STAFF where FLAG <> 1";
        dao.executeUpdateNativeSQL(sql);
        dao.flush();
    }

    @CommitAfter
    private void doStep2() {
        String sql = "update T_STAFF set FLAG = FLAG + 1";
        dao.executeUpdateNativeSQL(sql);
        dao.flush();
    }

    @CommitAfter
    private void doStep1() {
        // Each PvEmployee is copied onto a fresh Employee with the same id. Its flag is reset to
        // 0, and each save is flushed at once.
        List<PvEmployee> list = dao.list(PvEmployee.class, Order.asc("id"));
        System.out.println("list=" + list.size());
        Employee e;
        for (PvEmployee pve : list) {
            System.out.println(pve.getId());
            e = new Employee();
            e.setId(pve.getId());
            e.setLoginId(pve.getLoginId());
            e.setStaffStatus(pve.getStaffStatus());
            e.setChiName(pve.getChiName());
            e.setPorName(pve.getPorName());
            e.setRankChiName(pve.getRankChiName());
            e.setRankPorName(pve.getRankPorName());
            e.setRankId(pve.getRankId());
            e.setDept(pve.getDept());
            e.setEmail(pve.getEmail());
            e.setTel(pve.getTel());
            e.setGender(pve.getGender());
            e.setFlag(0);
            dao.saveOrUpdate(e);
            dao.flush();
        }
        list = null;
    }

    @Override
    public void updateOrganizationFromPublicView() {
        logger.info("updateOrganizationFromPublicView(), begin.");
        appLogger.logSystem(this.getClass().getSimpleName(), "開始更新機構資料");
        // Taken once and shared by every record in this run, so all initial weight change records
        // created by the run carry the same time.
        Date time = new Date();
        List<PvOrganization> list = dao.list(PvOrganization.class,
                Order.asc("id"));
        synch(list, time);
        appLogger.logSystem(this.getClass().getSimpleName(), "結束更新機構資料");
        logger.info("updateOrganizationFromPublicView(), end.");
    }

    private void synch(List<PvOrganization> list, Date time) {
        int count = 0;
        for (PvOrganization pv : list) {
            synchOne(pv, time);
            count++;
            // Every 100 records the session is flushed and cleared so it does not keep growing.
            // With 250 records this happens after the 100th and the 200th, and the last 50 stay
            // pending.
            if (count >= 100) {
                dao.flush();
                dao.clear();
                count = 0;
            }
        }

    }

    private void synchOne(PvOrganization pv, Date time) {
        Long id = pv.getId();
        // The result is dereferenced without a null check, so a null id is what signals that no
        // row exists.
        Organization math = dao.findById(Organization.class, id);
        boolean insert = math.getId() == null;
        // Existing organizations are always updated. A missing one is inserted only when
        // getAllowP4() is Boolean.TRUE, so a null or false value skips the record.
        if (!insert || Boolean.TRUE.equals(pv.getAllowP4())) {
            // not add, or allow P4
            math.setId(id);
            math.setOcode(pv.getOcode());
            math.setName(pv.getName());
            math.setPorName(pv.getPorName());
            math.setType(pv.getType());
            math.setActive(pv.getActive());
            math.setAddr(pv.getAddr());
            math.setTel(pv.getTel());
            math.setEmail(pv.getEmail());
            math.setHead(pv.getHead());
            math.setHeadEmail(pv.getHeadEmail());
            math.setHeadTel(pv.getHeadTel());
            math.setContactName(pv.getContactName());
            math.setContactEmail(pv.getContactEmail());
            math.setContactTel(pv.getContactTel());
            math.setBusinessBeginDate(pv.getBusinessBeginDate());
            Date last = pv.getAcAutDate();
            math.setAcAutDate(last);
            math.setBankId(pv.getBankId());
            math.setAcName(pv.getAcName());
            math.setAcCode(pv.getAcCode());
            math.setEntity(pv.getEntity());
            math.setOcodeOrig(pv.getOcodeOrig());
            math.setAllowP4(pv.getAllowP4());
            boolean newJoin = false;
            // newJoin is true when the day difference between today and acAutDate is at most 180,
            // so 30 gives true and 181 gives false. A null acAutDate leaves it false.
            if (last != null) {
                Integer diff = CalendarHelper.diffOfDays(
                        CalendarHelper.today(), last);
                newJoin = diff <= 180;
            }
            math.setNewJoin(newJoin);

            // Saved before the insert-only block so the row exists when OrgWeightService creates
            // records for its id. It is saved again afterwards with the starting fields.
            dao.saveOrUpdate(math);

            // Only new rows get these starting values. An update keeps the stored weight, risk
            // level, grade type and season inspection count.
            if (insert) {
                orgWeightService.createInitOrgWeightChangeRecord(time, math.getId(), INIT_WEIGHT, "初始化");
                math.setWeight(INIT_WEIGHT);
                math.setRiskLevel(RiskLevel.LOW);
                math.setGradeType(GradeType.NONE);
                math.setSeasonInspectNum(0);

                orgWeightService.createFollowUpStep(math.getId());
                dao.saveOrUpdate(math);
            }
        }
    }

    @Override
    public void updateOrganizationFromPublicView(Long organizationId) {
        Date time = new Date();
        PvOrganization pv = dao.findById(PvOrganization.class, organizationId);
        // An unknown id yields an object with a null id, and nothing is synced. Unlike the bulk
        // run, there is no flush or clear here.
        if (pv.getId() != null) {
            synchOne(pv, time);
        }
    }

    @Override
    public void updateInspectorEmail() {
        logger.info("updateInspectorEmail(), begin.");
        appLogger.logSystem(this.getClass().getSimpleName(), "開始更新巡查人員中職員的電郵");
        List<Staff> staffList = dao.list(Staff.class);
        List<Inspector> inspectors = dao.list(Inspector.class,
                Arrays.<Criterion>asList(Restrictions.eq("staff", true),
                        Restrictions.isNotNull("staffId")));

        // Each eligible inspector is compared with every Staff row. The first entry with a
        // non-blank id equal to the inspector's staffId and a non-blank, different email updates
        // the inspector and ends the inner loop. A match with an equal email lets the scan
        // continue.
        for (Inspector inspector : inspectors) {
            for (Staff staff : staffList) {
                String staffId = staff.getId();
                String email = staff.getEmail();
                if (StringHelper.isNotBlank(staffId) && StringHelper.isNotBlank(email)) {
                    if (staffId.equals(inspector.getStaffId()) && !email.equals(inspector.getEmail())) {
                        inspector.setEmail(email);
                        dao.saveOrUpdate(inspector);
                        break;
                    }
                }
            }
        }

        appLogger.logSystem(this.getClass().getSimpleName(), "結束更新巡查人員中職員的電郵");
        logger.info("updateInspectorEmail(), end.");
    }

    @Override
    public int numOfOrganization() {
        // Counts rows of PvOrganization, the public-view source, not the local Organization table.
        return dao.count(PvOrganization.class);
    }

}

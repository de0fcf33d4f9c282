/*
 * Runs a listing query for each of the 39 entity classes imported above, once each and inside a
 * single transaction, then shows an info alert. When the form succeeds, onSuccess calls dao.list
 * for every class in turn with the same arguments: a null, two new empty lists, 0 and 5. It
 * ignores every result, so the only visible outcome is either the alert or an exception from one
 * of the queries. The injected services are the only state, and nothing is kept between requests.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;

import one.widebox.dsejims.entities.immutable.Attend;
import one.widebox.dsejims.entities.immutable.Bank;
import one.widebox.dsejims.entities.immutable.Change;
import one.widebox.dsejims.entities.immutable.DepartRelation;
import one.widebox.dsejims.entities.immutable.Department;
import one.widebox.dsejims.entities.immutable.Employee;
import one.widebox.dsejims.entities.immutable.List3000;
import one.widebox.dsejims.entities.immutable.List30Hour;
import one.widebox.dsejims.entities.immutable.ListAttendTeacher;
import one.widebox.dsejims.entities.immutable.ListPaper;
import one.widebox.dsejims.entities.immutable.Mattend;
import one.widebox.dsejims.entities.immutable.OrgHasTraining;
import one.widebox.dsejims.entities.immutable.OrgStudentAttend;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationSession;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.Payment;
import one.widebox.dsejims.entities.immutable.PvEmployee;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.QaMessage;
import one.widebox.dsejims.entities.immutable.Rank;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.Started;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.Teacher;
import one.widebox.dsejims.entities.immutable.TeacherBackup;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.TotalPayment;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingAttend;
import one.widebox.dsejims.entities.immutable.TrainingDate;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingSettle;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.entities.immutable.TrainingUnsettle;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CheckPV extends BaseComponent {
    /**
     * Data access service behind every listing call below; the lists it returns are thrown away.
     */
    @Inject
    private Dao dao;
    /**
     * Shows the completion notice once all the queries have returned.
     */
    @Inject
    private AlertManager alertManager;
    /**
     * Supplies the localized completion text, looked up by key.
     */
    @Inject
    private Messages messages;

    @CommitAfter
    public void onSuccess() {
        // No call uses another call's result, so their order only decides which queries still run
        // when one fails. Adding an entity means adding one more line of this same form.
        dao.list(Attend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Bank.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Change.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Department.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(DepartRelation.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Employee.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(List3000.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(List30Hour.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(ListAttendTeacher.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(ListPaper.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Mattend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Organization.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrganizationLocation.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrganizationRoom.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrganizationSession.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrganizationType.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrgHasTraining.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(OrgStudentAttend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Payment.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(PvEmployee.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(PvOrganization.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(QaMessage.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Rank.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Staff.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Started.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(StudentReg.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Teacher.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TeacherBackup.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TimeRule.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TotalPayment.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(Training.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingAttend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingDate.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingRuleAttend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingSettle.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingStudent.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingStudentAttend.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingType.class, null, new ArrayList(), new ArrayList(), 0, 5);
        dao.list(TrainingUnsettle.class, null, new ArrayList(), new ArrayList(), 0, 5);
        // Reached only when all 39 listings above have returned without throwing. The message key
        // calculate-finished is the same one CreateQuestionnaireAnswer uses for its notice.
        alertManager.info(messages.get("calculate-finished"));
    }
}

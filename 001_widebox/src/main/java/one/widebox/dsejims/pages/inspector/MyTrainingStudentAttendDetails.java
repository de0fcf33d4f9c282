/*
 * Shows an inspection task together with the attendance records of its training on the task's
 * date. The task id comes from the first context value. The ownership check runs at render time:
 * it redirects to Home when the current inspector has no such task, and otherwise loads the
 * attendance list. The label getters switch between license-exam and course wording based on the
 * task type.
 */
package one.widebox.dsejims.pages.inspector;

import java.util.List;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyTrainingStudentAttendDetails extends InspectorPage {

    @Inject
    private Messages messages;

    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;

    @Property
    private InspectionTask row;

    @Property
    private List<TrainingStudentAttend> attends;

    @Property
    private TrainingStudentAttend attend;

    public String getDetailsLabel() {
        return messages.get("view");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Reset so that an id persisted from an earlier visit is not reused when no context is
        // given.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @Override
    public void beginRender() {
        super.beginRender();

        row = inspectionService.findInspectionTaskOfInspector(getCurrentInspectorId(), id);
        if (row.getId() == null) {
            throw new RedirectException(Home.class);
        }
        // Attendance is selected by the task's training id and date rather than by the task
        // itself.
        attends = inspectionService.listTrainingStudentAttend(row.getTrainingId(), row.getDate());
    }

    public String getTypeText() {
        InspectionTaskType type = row.getType();
        return type == null ? "" : messages.get(new StringBuilder("InspectionTaskType.").append(type).toString());
    }

    public String getLocationText() {
        // Formats the location name followed by the room name in parentheses, for example Hall
        // A(Room 2), with no space before the bracket.
        return new StringBuilder(String.valueOf(row.getOrganizationLocationName())).append("(").append(row.getOrganizationRoomName()).append(")").toString();
    }

    public String getTrainingNoLabel() {
        // LICENSE_EXAM tasks use exam-specific message keys, and every other type, a null type
        // included, falls back to the course keys. The four label getters below follow the same
        // rule.
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamNo-label" : "courseNo-label");
    }

    public String getTrainingNameLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamName-label" : "courseTitle-label");
    }

    public String getNoStudentLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamNoStudentReg-label" : "admissionQuota-label");
    }

    public String getNoStudentRegLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "actual-licenseExamNoStudentReg-label" : "actual-admissionQuota-label");
    }

    public String getBeginTimeLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamTime-label" : "classTime-label");
    }

}

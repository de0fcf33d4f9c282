/*
 * Handles the second step of recording a violation against an inspection task, producing an
 * OrganizationViolation that also carries a review marker. The context holds the task id, the
 * violation id and the review flag, in that order. beginRender loads the task and the violation
 * for display, while a submit relies on onPrepareForSubmit to reload them and create an empty row
 * for the form. onSuccess fills in the keys, category, status, handler and review value, saves the
 * record inside a committed transaction, and redirects to the details page of the new record.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.ViolationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateInspectionViolationStepTwo extends AdminPage {

    @Component
    private Form detailsForm;

    @Inject
    private Messages messages;

    @Inject
    private WebSupport webSupport;

    @Inject
    private AlertManager alertManager;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private ViolationService violationService;

    @Inject
    private AppService appService;

    @Persist
    @Property
    private Long inspectionTaskId;

    @Persist
    @Property
    private Long violationId;

    /**
     * Can be true, false or null; null when the context has no third value. onSuccess stores Y
     * only when it is exactly TRUE.
     */
    @Persist
    @Property
    private Boolean review;

    @Property
    private Violation violation;

    @Property
    private InspectionTask inspectionTask;

    @Property
    private OrganizationViolation row;

    /**
     * Needed because a submit skips beginRender. Without it, onSuccess would find row and
     * inspectionTask still null.
     */
    public void onPrepareForSubmit() {
        row = new OrganizationViolation();
        violation = appService.findViolation(violationId);
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        inspectionTaskId = null;
        violationId = null;
        review = null;
        // Each value is reset to null before being read by position. For example, a URL with two
        // values clears any review flag left in the session.
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            violationId = eventContext.get(Long.class, 1);
        }
        if (eventContext.getCount() > 2) {
            review = eventContext.get(Boolean.class, 2);
        }
        return null;
    }

    public Object[] onPassivate() {
        return new Object[]{inspectionTaskId, violationId, review};
    }


    @Override
    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        // A task or violation with no id counts as not found and redirects to Home before the form
        // renders.
        if (inspectionTask.getId() == null) {throw new RedirectException(Home.class);}
        violation = appService.findViolation(violationId);
        if (violation.getId() == null) {throw new RedirectException(Home.class);}
        row = new OrganizationViolation();
    }

    /**
     * Fetches the violation again by id for its name rather than using the field.
     */
    public String getViolationInfoText() {
        Violation violation = appService.findViolation(violationId);
        return violation.getName();
    }

    @CommitAfter
    public Object onSuccess() {
        row.setViolationId(violationId);
        row.setInspectionTaskId(inspectionTaskId);
        row.setOrganizationId(inspectionTask.getOrganizationId());
        // Every type except OTHER gets the fixed category TYPE_1. For OTHER, the category bound by
        // the form is kept, matching isOther.
        if (!InspectionTaskType.OTHER.equals(inspectionTask.getType())) {
            row.setCategoryId(MonitoringCategory.TYPE_1);
        }
        row.setStatus(OrganizationViolationStatus.NORMAL);
        row.setHandler(getCurrentUsername());
        // Boolean.TRUE.equals also covers null: a missing review flag is stored as N, the same as
        // FALSE.
        row.setReview(Boolean.TRUE.equals(review) ? YesOrNo.Y : YesOrNo.N);
        // The local variable shadows the violation field; the saved record's id is used in the
        // redirect link.
        OrganizationViolation violation = violationService.createViolationByInspectionTask(row);
        logPage("Create Organization Violation", violation);
        return webSupport.createPageRenderLink(InspectionViolationDetails.class, inspectionTaskId, violation.getId());
    }

    public boolean isOther() {
        return InspectionTaskType.OTHER.equals(inspectionTask.getType());
    }
}

/*
 * Shows a list of violations for the inspection task whose id comes from the page context. The id
 * is persisted and the task reloaded on each render; a task with no id or a cancelled status sends
 * the user home before any rows load. The only restriction passed to the app service is that a
 * violation's id is not null, so the list is not narrowed to this task's violations. After
 * rendering, the page requires a table-merge-row script.
 */
package one.widebox.dsejims.pages;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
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
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class CreateInspectionViolationFinalStepOne extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AlertManager alertManager;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private ViolationService violationService;
    @Inject
    private AppService appService;
    @Persist
    @Property
    private Long inspectionTaskId;
    @Property
    private List<Violation> rows;
    @Property
    private Violation row;
    @Property
    private InspectionTask inspectionTask;


    /**
     * Relies on rows having been loaded by beginRender in the same request.
     */
    public int getRowCount(){
        return rows.size();
    }

    public String getInspectionTaskInfo() {
        return inspectionTask.getNo();
    }

    /**
     * The id is cleared first so a request without context does not reuse the persisted value.
     */
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        inspectionTaskId=null;
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return inspectionTaskId;
    }


    @Override
    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        // The service returns a task whose id is null when none matches, so the id is checked
        // along with the cancelled status.
        if (inspectionTask.getId() == null || InspectionTaskStatus.CANCELLED.equals(inspectionTask.getStatus()))
            throw new RedirectException(Home.class);
        rows = appService.listViolation(Arrays.<Criterion>asList(Restrictions.isNotNull("id")));

    }
    @Override
    public void afterRender(){
        super.afterRender();
        // The module receives the string "0" as its argument.
        javaScriptSupport.require("table-merge-row").with("0");
    }


}

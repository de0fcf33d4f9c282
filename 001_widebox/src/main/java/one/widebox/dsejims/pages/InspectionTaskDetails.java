/*
 * Tabbed details page for one inspection task. The activation context carries the task id and an
 * optional subtab name, which is checked against SUBTABS and stored as the active category through
 * AdminPage. beginRender loads the task and sends the user Home when it has no id. When the active
 * subtab's section does not apply to the task, it resets to basicInfo and redirects back to this
 * page. The body comes from the component block named after the active category, and the boolean
 * getters control which tabs and sections appear.
 */
package one.widebox.dsejims.pages;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InspectionTaskDetails extends AdminPage {
    public static final String DEFAULT_SUBTAB = "basicInfo";
    private static final String INSPECTION_VIOLATION = "inspectionViolation";
    private static final String REVIEW= "review";
    private final static String OFFICIAL_LETTER = "officialLetter";
    private final static String ADMINISTRATIVE_PROCEDURE = "AdministrativeProcedure";
    /**
     * The only accepted subtab names; each one is also looked up as a block id by getActiveBlock.
     */
    private static final List<String> SUBTABS = Arrays.asList(DEFAULT_SUBTAB, INSPECTION_VIOLATION, REVIEW, OFFICIAL_LETTER, ADMINISTRATIVE_PROCEDURE);
    @Inject
    private Messages messages;
    @Inject
    private ComponentResources resources;
    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;
    @Property
    private InspectionTask inspectionTask;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first so a request without context does not keep the id persisted from an
        // earlier visit.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            String subtab = eventContext.get(String.class, 1);
            // An unknown subtab name falls back to basicInfo; with only one context value the
            // active category is left as it was.
            setActiveCategory(SUBTABS.contains(subtab) ? subtab : DEFAULT_SUBTAB);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(id);
        // A task with no id is treated as not found, and the user is sent Home instead of the page
        // rendering.
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }

        // A null category, for example on a first visit without a subtab, defaults to basicInfo
        // before the checks below.
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT_SUBTAB);
        }
        String activeCategory = getActiveCategory();
        // Each check below handles a subtab whose section the task lacks, with a null flag
        // counting as false: the category is reset to basicInfo and rendering stops with a
        // redirect, so the next request shows the default subtab. For example, a task whose
        // hasViolation is null opened on inspectionViolation lands on basicInfo.
        if (!Boolean.TRUE.equals(inspectionTask.getHasViolation()) && INSPECTION_VIOLATION.equals(activeCategory)) {
            setActiveCategory(DEFAULT_SUBTAB);
            throw new RedirectException(InspectionTaskDetails.class);
        }
        if (!Boolean.TRUE.equals(inspectionTask.getHasReview()) && REVIEW.equals(activeCategory)) {
            setActiveCategory(DEFAULT_SUBTAB);
            throw new RedirectException(InspectionTaskDetails.class);
        }

        if (!Boolean.TRUE.equals(inspectionTask.getHasOL()) && OFFICIAL_LETTER.equals(activeCategory)) {
            setActiveCategory(DEFAULT_SUBTAB);
            throw new RedirectException(InspectionTaskDetails.class);
        }

        if (!Boolean.TRUE.equals(inspectionTask.getHasAP()) && ADMINISTRATIVE_PROCEDURE.equals(activeCategory)) {
            setActiveCategory(DEFAULT_SUBTAB);
            throw new RedirectException(InspectionTaskDetails.class);
        }
    }

    public Object getActiveBlock() {
        // getBlock fails when the template has no block with this id, so onActivate only stores
        // names from SUBTABS.
        return resources.getBlock(getActiveCategory());
    }

    public String getBasicInfoText() {
        // Appends the task number in parentheses when the task has an id, giving the basicInfo
        // label followed by (number).
        return messages.get(DEFAULT_SUBTAB) + (inspectionTask.getId() != null ? "(" + inspectionTask.getNo() + ")" : "");
    }

    public boolean canEdit(){
        // Only a CANCELLED task is read-only; a null status still allows editing.
        return !InspectionTaskStatus.CANCELLED.equals(inspectionTask.getStatus());
    }

    public boolean isShowViolation(){
        return Boolean.TRUE.equals(inspectionTask.getHasViolation());
    }

    public boolean isShowReview() {
        // Both hasReview and non-blank results are required here, whereas beginRender only checks
        // hasReview before allowing the review subtab.
        if (Boolean.TRUE.equals(inspectionTask.getHasReview()) && StringHelper.isNotBlank(inspectionTask.getResults())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowFinalViolation() {
        // Same rule for the final violation section: the flag must be true and results must be
        // non-blank.
        if (Boolean.TRUE.equals(inspectionTask.getHasFinalViolation()) && StringHelper.isNotBlank(inspectionTask.getResults())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowHasOL(){
        return Boolean.TRUE.equals(inspectionTask.getHasOL());
    }

    public boolean isShowHasAP(){
        return Boolean.TRUE.equals(inspectionTask.getHasAP());
    }


}

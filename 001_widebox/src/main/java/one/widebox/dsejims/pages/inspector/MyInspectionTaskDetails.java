/*
 * Shows one inspection task to the inspector assigned to it, with the content block chosen by the
 * active category. The task id comes from the first context value, and activation redirects to
 * Home unless the service finds that task for the current inspector. Rendering then defaults the
 * category to basicInfo, and getActiveBlock looks up the block of that name.
 */
package one.widebox.dsejims.pages.inspector;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyInspectionTaskDetails extends InspectorPage {

    public static final String DEFAULT_PAGE = "basicInfo";

    @Inject
    private ComponentResources resources;

    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first so that an id persisted from an earlier visit is not reused when the URL
        // carries no context.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        checkInspectorRight();
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    private void checkInspectorRight() {
        InspectionTask inspectionTask = inspectionService.findInspectionTaskOfInspector(getCurrentInspectorId(), id);
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT_PAGE);
        }
    }

    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }


}

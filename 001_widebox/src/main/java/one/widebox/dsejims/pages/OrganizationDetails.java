/*
 * Shows one organization to admin- or supervisor-level users, with its id carried in the
 * activation context and its content split into named template blocks. beginRender checks access,
 * loads the organization, rejects one without an id and selects the basicInfo block when no
 * category is active. getActiveBlock then hands the template the block named by the active
 * category.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OrganizationDetails extends AdminPage {

    public static final String DEFAULT_PAGE = "basicInfo";

    @Inject
    private Messages messages;

    @Inject
    private ComponentResources resources;

    @Inject
    private OrganizationService organizationService;

    @Persist
    @Property
    private Long id;

    @Property
    private Organization row;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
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
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        row = organizationService.findOrganization(id);
        if (row.getId() == null) {
            throw new RedirectException(Home.class);
        }
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT_PAGE);
        }
    }

    /**
     * The active category must match a block id in this page's template; DEFAULT_PAGE covers the
     * case where none was chosen.
     */
    public Object getActiveBlock() {
        return resources.getBlock(this.getActiveCategory());
    }

    /**
     * Appends the code in parentheses only when the row has an id; e.g. ocode X1 gives the
     * basicInfo message followed by (X1).
     */
    public String getBasicInfoText() {
        return messages.get("basicInfo") + (row.getId() != null ? ("(" + row.getOcode() + ")") : "");
    }
}

/*
 * Handles the first step of recording a violation directly against an organization rather than an
 * inspection task. It shows the organization code and a table of every Violation definition to
 * choose from. The organization id comes from the first page context value, is kept in the
 * session, and is returned by onPassivate, so links from this page carry it. A missing
 * organization redirects to Home before the table is built.
 */
package one.widebox.dsejims.pages;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.OrganizationService;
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

public class CreateOrganizationViolationStepOne extends AdminPage {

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
    private OrganizationService organizationService;

    @Inject
    private ViolationService violationService;

    @Inject
    private AppService appService;

    @Persist
    @Property
    private Long organizationId;

    @Property
    private List<Violation> rows;

    @Property
    private Violation row;

    @Property
    private Organization organization;

    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Reset on each request so a session value from an earlier visit is not used when the URL
        // has no id.
        organizationId = null;
        if (eventContext.getCount() > 0) {
            organizationId = eventContext.get(Long.class, 0);
        }
        return null;
    }


    public Long onPassivate() {
        return organizationId;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        organization = organizationService.findOrganization(organizationId);
        // An organization with no id counts as not found.
        if (organization.getId() == null) {
            throw new RedirectException(Home.class);
        }

        // Matches every violation that has an id, so the list is unfiltered. It must be set here
        // because getRowCount reads it during rendering.
        rows = appService.listViolation(Arrays.<Criterion>asList(Restrictions.isNotNull("id")));
    }

    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    @Override
    public void afterRender() {
        super.afterRender();
        // Loads the table-merge-row module with the argument "0" once the page markup is complete.
        javaScriptSupport.require("table-merge-row").with("0");
    }
}

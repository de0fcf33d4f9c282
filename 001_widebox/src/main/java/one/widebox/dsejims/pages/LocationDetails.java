/*
 * Admin page that edits a location's subdistrict. The location id comes from the page context and
 * is kept in the session. beginRender loads the location and preselects its current subdistrict
 * id. A successful submit reloads the location, attaches the chosen subdistrict and saves it in a
 * committed transaction, then logs the change and returns to SysConfig.
 */
package one.widebox.dsejims.pages;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.services.OrganizationService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

// only the subdistrict of a location is written by this system
public class LocationDetails extends AdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private OrganizationService organizationService;

    @Persist
    @Property
    private Long id;

    @Property
    private OrganizationLocation row;

    @Property
    private String subdistrictId;

    public void onPrepareForSubmit() {
        row = organizationService.findOrganizationLocation(id);
    }

    @CommitAfter
    public Object onSuccess() {
        // The chosen id string is resolved to a Subdistrict entity, so the stored link is whatever
        // findSubdistrict returns for that id.
        row.setSubdistrict(organizationService.findSubdistrict(subdistrictId));
        // saveOrUpdate takes a list, so the single row is wrapped with Arrays.asList.
        organizationService.saveOrUpdate(Arrays.asList(row));
        logPage("Update Organization Location", row);
        return SysConfig.class;
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first, so a request without context does not reuse an id persisted earlier.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    public Object onActionFromCancel() {
        return SysConfig.class;
    }

    public List<String> getSubdistrictModel() {
        return organizationService.listAllSubdistrictId();
    }

    @Override
    public void beginRender() {
        super.beginRender();
        row = organizationService.findOrganizationLocation(id);
        // getSubdistrictId returns "" when no subdistrict is linked, so the select starts empty
        // rather than null.
        subdistrictId = row.getSubdistrictId();
    }
}

/*
 * Lists one organization's violations, newest date first unless the user has sorted the grid. It
 * also supplies a CSS class and a localized label for the status of the row being rendered.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.ViolationService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OrganizationViolationListing extends BaseComponent {

    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long organizationId;

    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;

    @Inject
    private ViolationService violationService;

    @Property
    private List<OrganizationViolation> rows;

    @Property
    private OrganizationViolation row;

    @BeginRender
    public void beginRender() {
        rows = violationService.listViolationByOrganizationId(organizationId);

        // The default is applied only when there is no current sort constraint, so a sort the user
        // chose is kept.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // the second call flips the sort to descending
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    public String getStatusCss() {
        // Reads the current grid row, so it is only meaningful while the grid iterates.
        return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
    }

    public String getStatusText() {
        OrganizationViolationStatus status = row.getStatus();
        // A null status shows as empty text; any other status is looked up by its enum name, so a
        // status S is read from the key OrganizationViolationStatus.S.
        return status == null ? "" : messages.get(new StringBuilder("OrganizationViolationStatus.").append(status).toString());
    }
}

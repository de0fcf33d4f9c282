/*
 * View page for one FollowUpStep of an organization, found by organization id and step id from the
 * page context. beginRender lets in only admin or supervisor users and redirects to Home when
 * either the organization or the step is not found. The class has no form handlers, so nothing is
 * created or saved here. Getters turn the risk level and follow-up status enums into text through
 * message keys, and isShow depends on whether the status is NONE.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class FollowUpStepDetails extends AdminPage {

  @Inject
  private Messages messages;

  @Inject
  private OrganizationService organizationService;

  @Inject
  private OrgWeightService orgWeightService;

  @Inject
  private WebSupport webSupport;

  @Inject
  private AlertManager alertManager;

  @Persist
  @Property
  private Long organizationId;

  @Persist
  @Property
  private Long id;

  @Property
  private FollowUpStep row;

  @Property
  private Organization organization;

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    // Both ids are cleared first so a shorter context cannot leave an earlier session value
    // behind.
    organizationId = null;
    id = null;
    if (eventContext.getCount() > 0) {
      organizationId = eventContext.get(Long.class, 0);
    }
    if (eventContext.getCount() > 1) {
      id = eventContext.get(Long.class, 1);
    }
    return null;
  }

  public Long[] onPassivate() {
    return new Long[]{organizationId, id};
  }

  @Override
  public void beginRender() {
    super.beginRender();
    if (!(isAdminLevel() || isSupervisorLevel())) {
      throw new RedirectException(Home.class);
    }
    organization = organizationService.findOrganization(organizationId);
    if (organization.getId() == null) {
      throw new RedirectException(Home.class);
    }
    row = orgWeightService.findFollowUpStep(id);
    // Unlike the edit pages, a step that is not found is rejected rather than treated as new.
    if (row.getId() == null) {
      throw new RedirectException(Home.class);
    }
    id = row.getId();
  }

  public String getOrganizationInfo() {
    return organization.getOcode();
  }

  public String getRiskLevelText() {
    RiskLevel riskLevel = row.getRiskLevel();
    // Key is "RiskLevel." followed by the enum value; a null level shows as empty text.
    return riskLevel == null ? "" : messages.get(new StringBuilder("RiskLevel.").append(riskLevel).toString());
  }

  public String getStatusText() {
    FollowUpStatus status = row.getStatus();
    // Same pattern with the "FollowUpStatus." prefix; a null status shows as empty text.
    return status == null ? "" : messages.get(new StringBuilder("FollowUpStatus.").append(status).toString());
  }

  public boolean isShow() {
    // equals is called on the constant, so a null status makes this return true; only NONE returns
    // false.
    return !(FollowUpStatus.NONE.equals(row.getStatus()));
  }
}

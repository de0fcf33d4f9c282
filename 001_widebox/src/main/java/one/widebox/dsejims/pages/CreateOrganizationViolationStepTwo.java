/*
 * Admin page that records a violation against an organization. The organization id and violation
 * id come from the page context, and beginRender lets in only admin or supervisor users, sending
 * the browser to Home when either record is not found. On submit, onPrepareForSubmit first gives
 * the form a fresh OrganizationViolation to bind into. onSuccess then repeats the checks and
 * stamps the ids, NORMAL status and the current username as handler. It saves through
 * ViolationService in a committed transaction and redirects to the new record's details page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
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
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateOrganizationViolationStepTwo extends AdminPage {

  @Component
  private Form detailsForm;

  @Inject
  private Messages messages;

  @Inject
  private WebSupport webSupport;

  @Inject
  private AlertManager alertManager;

  @Inject
  private OrganizationService organizationService;

  @Inject
  private ViolationService violationService;

  @Inject
  private AppService appService;

  /**
   * Persisted in the session and also carried in the URL by onPassivate, so a form submit still
   * knows which organization and violation it targets.
   */
  @Persist
  @Property
  private Long organizationId;

  @Persist
  @Property
  private Long violationId;

  @Property
  private Violation violation;

  @Property
  private Organization organization;

  @Property
  private OrganizationViolation row;

  /**
   * Runs before submitted values are bound, so the form writes into a fresh row; violation is
   * reloaded because non-persisted fields are not kept from the render request.
   */
  public void onPrepareForSubmit() {
    row = new OrganizationViolation();
    violation = appService.findViolation(violationId);
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    // Both ids are cleared first, so a context with only an organization id leaves violationId
    // null instead of keeping the earlier session value.
    organizationId = null;
    violationId = null;
    if (eventContext.getCount() > 0) {
      organizationId = eventContext.get(Long.class, 0);
    }
    if (eventContext.getCount() > 1) {
      violationId = eventContext.get(Long.class, 1);
    }
    return null;
  }

  /**
   * Emits both ids so links and form actions rebuild the same context that onActivate reads back.
   */
  public Long[] onPassivate() {
    return new Long[]{organizationId, violationId};
  }

  @CommitAfter
  public Object onSuccess() {
    // The role check is repeated here because a form post reaches onSuccess without passing
    // through beginRender.
    if (!(isAdminLevel() || isSupervisorLevel())) {
      return Home.class;
    }
    // A record that is not found shows up as an object with a null id, the same test beginRender
    // uses.
    if (organizationService.findOrganization(organizationId).getId() == null
        || appService.findViolation(violationId).getId() == null) {
      return Home.class;
    }
    row.setViolationId(violationId);
    row.setOrganizationId(organizationId);
    row.setStatus(OrganizationViolationStatus.NORMAL);
    row.setHandler(getCurrentUsername());
    // This local shadows the violation field; it holds the saved OrganizationViolation, whose id
    // goes into the redirect link.
    OrganizationViolation violation = violationService.createViolationByOrganization(row);
    logPage("Create Organization Violation", violation);
    return webSupport.createPageRenderLink(OrganizationViolationDetails.class, organizationId, violation.getId());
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
    violation = appService.findViolation(violationId);
    if (violation.getId() == null) {
      throw new RedirectException(Home.class);
    }
    // A blank row gives the form something to bind to on first render.
    row = new OrganizationViolation();
  }

  public String getOrganizationInfo() {
    return organization.getOcode();
  }

  public String getViolationInfoText() {
    // Looks the violation up again by violationId on each call instead of reading the field.
    Violation violation = appService.findViolation(violationId);
    return violation.getName();
  }

}

/*
 * Edit page for a FilterOrgCode belonging to an organization, addressed by organization id and
 * record id from the page context. beginRender requires the organization to exist and loads the
 * record, attaching the organization when the record is new. The form reloads the record before
 * binding, rejects a begin date later than the end date, and saves through AppService in a
 * committed transaction. A delete action removes a record by id and returns to SysConfig.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.FilterOrgCode;
import one.widebox.dsejims.entities.enums.FilterType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class FilterOrgCodeDetails extends AdminPage {

  @Inject
  private JavaScriptSupport javaScriptSupport;
  
  @Component
  private Form detailsForm;

  @Inject
  private Messages messages;

  @Inject
  private AppService appService;

  @Inject
  private OrganizationService organizationService;

  @Inject
  private AlertManager alertManager;

  @Persist
  @Property
  private Long organizationId;

  @Persist
  @Property
  private Long id;

  @Property
  private FilterOrgCode row;

  @Property
  private FilterType filterType;

  /**
   * Reloads by the persisted id so the submitted values bind onto the stored record, or onto a new
   * one when the id is null.
   */
  public void onPrepareForSubmit() {
    row = appService.findFilterOrgCode(id);
  }

  public void onValidateFromDetailsForm() {
    Date beginDate = row.getBeginDate();
    Date endDate = row.getEndDate();
    // Checked only when both dates are set, since either may be left empty. A begin date one day
    // after the end date records an error, and onSuccess does not run.
    if (beginDate != null && endDate != null) {
      if (beginDate.after(row.getEndDate())) {
        detailsForm.recordError(messages.get("beginDate-after-endDate"));
      }
    }
  }

  @CommitAfter
  public void onSuccess() {
    // Only a new record takes the organization id; an existing one keeps its own.
    if (row.getId() == null) {
      row.setOrganizationId(organizationId);
    }
    appService.saveOrUpdateFilterOrgCode(row);
    logPage("Update Filter Org Code", row);
    alertManager.info(messages.get("operation-successfully"));
    // onSuccess returns nothing, so the page renders itself again, and the persisted id now points
    // at the saved record, so a new entry reopens in edit mode.
    id = row.getId();
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    organizationId = null;
    // Cleared first so a context with only an organization id leaves id null instead of keeping
    // the earlier session value.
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

  @CommitAfter
  public Object onActionFromDelete(Long id) {
    // Read before deletion so the log entry still has the record's contents.
    FilterOrgCode filterOrgCode = appService.findFilterOrgCode(id);
    appService.deleteFilterOrgCode(id);
    logPage("Delete Filter Org Code", filterOrgCode);
    return SysConfig.class;
  }

  @Override
  public void beginRender() {
    super.beginRender();
    Organization organization = organizationService.findOrganization(organizationId);
    if (organization.getId() == null) {
      throw new RedirectException(Home.class);
    }
    row = appService.findFilterOrgCode(id);
    // An id that matched nothing becomes null here, so the following submit creates a record.
    id = row.getId();
    if (id == null) {
      row.setOrganization(organization);
    }
  }
  
  @Override
  @AfterRender
  public void afterRender() {
    javaScriptSupport.require("filterOrgCodeDetails");
  }
}

/*
 * Create and edit page for an organization's FileProcess record, addressed by organization id and
 * record id from the page context. beginRender lets in only admin or supervisor users, requires
 * the organization to exist, and loads the record, which has a null id when nothing matches. On
 * submit, a new record gets the organization id and a create time, and every save stamps the
 * update time and user. The page then redirects to itself with the saved id. A delete action
 * removes a record and returns to OrganizationDetails.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.WeightEvaluation;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class FileProcessDetails extends AdminPage {

  @Inject
  private JavaScriptSupport javaScriptSupport;

  @Inject
  private Messages messages;

  @Inject
  private OrganizationService organizationService;

  @Inject
  private WebSupport webSupport;

  @Inject
  private AlertManager alertManager;

  /**
   * Persisted and passed through onPassivate, so the ids survive from the render request to the
   * form post.
   */
  @Persist
  @Property
  private Long organizationId;

  @Persist
  @Property
  private Long id;

  @Property
  private FileProcess row;

  @Property
  private Organization organization;

  /**
   * Reloads the record by the persisted id before the form writes into it, so edits land on the
   * stored entity or on a fresh one.
   */
  public void onPrepareForSubmit() {
    row = organizationService.findFileProcess(id);
  }

  /**
   * Empty validation hook; this form has no cross-field checks.
   */
  public void onValidateFromDetailsForm() {}

  @CommitAfter
  public Object onSuccessFromDetailsForm() {
    if (!(isAdminLevel() || isSupervisorLevel())) {
      return Home.class;
    }
    // A row with no id means findFileProcess found nothing, so this submit creates a record; only
    // in that case must the organization exist.
    boolean isAdd = (row.getId() == null);
    if (isAdd && organizationService.findOrganization(organizationId).getId() == null) {
      return Home.class;
    }
    if (isAdd) {
      row.setOrganizationId(organizationId);
      row.setCreateTime(new Date());
    }
    row.setUpdateTime(new Date());
    row.setUpdateUserId(getCurrentUserId());
    organizationService.saveOrUpdate(row);
    // The log label is either "Create File Process" or "Update File Process".
    logPage(new StringBuilder(isAdd ? "Create" : "Update")
        .append(" File Process").toString(), row);
    alertManager.info(messages.get("operation-successfully"));
    // Redirecting with the saved id makes a newly created record reopen in edit mode.
    return webSupport.createPageRenderLink(FileProcessDetails.class,
        organizationId, row.getId());
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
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

  @CommitAfter
  public Object onActionFromDelete(Long organizationId, Long id) {
    if (!(isAdminLevel() || isSupervisorLevel())) {
      return Home.class;
    }
    FileProcess fileProcess = organizationService.findFileProcess(id);
    // Logged before deletion, while the record can still be read.
    logPage("Delete File Process", fileProcess);
    organizationService.deleteFileProcess(id);
    return webSupport.createPageRenderLink(OrganizationDetails.class, organizationId);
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
    row = organizationService.findFileProcess(id);
    // Sets id to the loaded record's id, so an id that matched nothing becomes null and the next
    // submit creates a record.
    id = row.getId();
  }

  public String getOrganizationInfo() {
    return organization.getOcode();
  }

  public String getTypeText() {
    FileProcessType type = row.getType();
    // Builds a message key such as "FileProcessType." plus the enum value; a null type shows as
    // empty text.
    return type == null ? "" : messages.get(new StringBuilder("FileProcessType.").append(type).toString());
  }

  public String getWeightEvaluationText() {
    WeightEvaluation type = row.getWeightEvaluation();
    return type == null ? "" : messages.get(new StringBuilder("WeightEvaluation.").append(type).toString());
  }

  @Override
  @AfterRender
  public void afterRender() {
    // Loads the fileProcessDetails client module after the page renders.
    javaScriptSupport.require("fileProcessDetails");
  }
}

/*
 * Stores and queries organization violation records and their deal-with records, in both a working
 * set and a "Final" set, through the injected Dao, and emails an organization a summary of its
 * violations. The create methods first load the referenced inspection task or organization and the
 * violation category, and save only when both carry an id. Violations are deleted softly by
 * setting status DELETED, while deal-with records are removed outright. The list methods filter on
 * the associated inspection task or organization id and sort newest date first. send builds the
 * mail body by putting the first record's fields, an HTML table and a regulations sentence into a
 * Velocity context and merging it with the "violation.html" template.
 */
package one.widebox.dsejims.services;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.OrganizationViolationFinal;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.base.OrganizationViolationBase;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TemplateSupport;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.velocity.VelocityContext;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ViolationServiceImpl implements ViolationService {
    @Inject
    private Dao dao;
    @Inject
    private AppConfigService appConfigService;
    @Inject
    private AppService appService;
    @Inject
    private TemplateSupport templateSupport;
    @Inject
    private MailSender mailSender;
    @Override
    public void saveOrUpdate(OrganizationViolation violation) {
        dao.saveOrUpdate(violation);
    }
    @Override
    public void saveOrUpdate(ViolationDealWith violationDealWith) {
        dao.saveOrUpdate(violationDealWith);
    }
    @Override
    public void saveOrUpdate(OrganizationViolationFinal violation) {
        dao.saveOrUpdate(violation);
    }
    @Override
    public void saveOrUpdate(ViolationDealWithFinal violationDealWith) {
        dao.saveOrUpdate(violationDealWith);
    }
    @Override
    public OrganizationViolation createViolationByInspectionTask(OrganizationViolation violation) {
        // Saves only when the loaded task and the violation category both have an id; otherwise
        // nothing is written and null is returned, so callers must check the result.
        InspectionTask inspectionTask = dao.findById(InspectionTask.class,violation.getInspectionTaskId());
        Violation violationCategorySub = appService.findViolation(violation.getViolationId());
        if(inspectionTask.getId()!= null && violationCategorySub.getId()!=null){
            dao.saveOrUpdate(violation);
            return violation;
        }
        return null;
    }
    @Override
    public OrganizationViolation createViolationByOrganization(OrganizationViolation violation) {
        // Same check as the task-based create, but against the organization named by the record's
        // organization id.
        Organization organization = dao.findById(Organization.class,violation.getOrganizationId());
        Violation violationCategorySub = appService.findViolation(violation.getViolationId());
        if(organization.getId()!= null && violationCategorySub.getId()!=null){
            dao.saveOrUpdate(violation);
            return violation;
        }
        return null;
    }
    @Override
    public OrganizationViolationFinal createViolationFinalByInspectionTask(OrganizationViolationFinal violation) {
        InspectionTask inspectionTask = dao.findById(InspectionTask.class,violation.getInspectionTaskId());
        Violation violationCategorySub = appService.findViolation(violation.getViolationId());
        if(inspectionTask.getId()!= null && violationCategorySub.getId()!=null){
            dao.saveOrUpdate(violation);
            return violation;
        }
        return null;
    }
    @Override
    public OrganizationViolation findViolation(Long id) {
        return dao.findById(OrganizationViolation.class,id);
    }
    @Override
    public ViolationDealWith findViolationDealWith(Long id) {
        // Looks up by id through a criteria restriction rather than findById; the result is
        // whatever dao.findOne gives for that single condition.
        return dao.findOne(ViolationDealWith.class, Arrays.asList(
                Restrictions.eq("id",id)
        ));
    }
    @Override
    public ViolationDealWith findViolationDealWith(Long id, YesOrNo review){
        // Adds the review flag, so a record whose id matches but whose review value differs is not
        // returned.
        return dao.findOne(ViolationDealWith.class, Arrays.asList(
                Restrictions.eq("id",id),
                Restrictions.eq("review",review)
        ));
    }
    @Override
    public OrganizationViolationFinal findViolationFinal(Long id) {
        return dao.findById(OrganizationViolationFinal.class,id);
    }
    @Override
    public ViolationDealWithFinal findViolationDealWithFinal(Long id) {
        return dao.findOne(ViolationDealWithFinal.class, Arrays.asList(
                Restrictions.eq("id",id)
        ));
    }
    @Override
    public void deleteViolation(Long id) {
        // Soft delete: the row stays but is marked DELETED, so
        // listNormalViolationByInspectionTaskId drops it while listViolationByInspectionTaskId
        // still returns it.
        OrganizationViolation violation = this.findViolation(id);
        if(violation.getId()!=null){
            violation.setStatus(OrganizationViolationStatus.DELETED);
            dao.saveOrUpdate(violation);
        }
    }
    @Override
    public void deleteViolationDealWith(Long id){
        // Unlike violations, deal-with records are deleted from the store, not marked.
        dao.delete(ViolationDealWith.class,id);
    }
    @Override
    public void deleteViolationFinal(Long id) {
        OrganizationViolationFinal violation = findViolationFinal(id);
        if(violation.getId()!=null){
            violation.setStatus(OrganizationViolationStatus.DELETED);
            dao.saveOrUpdate(violation);
        }
    }
    @Override
    public void deleteViolationDealWithFinal(Long violationDealWithFinalId) {
        dao.delete(ViolationDealWithFinal.class,violationDealWithFinalId);
    }
    @Override
    public List<OrganizationViolation> listViolationByInspectionTaskId(Long inspectionTaskId,YesOrNo review) {
        // "inspectionTask.id" matches on the associated task's id; Order.desc("date") puts the
        // newest record first, and soft-deleted rows are included.
        return dao.list(OrganizationViolation.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId),
                Restrictions.eq("review",review)
                ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<OrganizationViolation> listNormalViolationByInspectionTaskId(Long inspectionTaskId,YesOrNo review) {
        // The NORMAL status condition leaves out rows that deleteViolation marked DELETED.
        return dao.list(OrganizationViolation.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId),
                Restrictions.eq("status", OrganizationViolationStatus.NORMAL),
                Restrictions.eq("review",review)
        ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<OrganizationViolation> listViolationByOrganizationId(Long organizationId) {
        return dao.list(OrganizationViolation.class, Arrays.asList(
                Restrictions.eq("organization.id",organizationId)
        ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<ViolationDealWith> listViolationDealWith(Long inspectionTaskId,YesOrNo review) {
        return dao.list(ViolationDealWith.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId),
                Restrictions.eq("review",review)
        ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<OrganizationViolationFinal> listViolationFinalByInspectionTaskId(Long inspectionTaskId) {
        // The Final variants take no review flag and filter on the task id alone.
        return dao.list(OrganizationViolationFinal.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId)
        ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<OrganizationViolationFinal> listNormalViolationFinalByInspectionTaskId(Long inspectionTaskId) {
        return dao.list(OrganizationViolationFinal.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId),
                Restrictions.eq("status", OrganizationViolationStatus.NORMAL)
        ),Arrays.asList(Order.desc("date")));
    }
    @Override
    public List<ViolationDealWithFinal> listViolationDealWithFinal(Long inspectionTaskId) {
        return dao.list(ViolationDealWithFinal.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id",inspectionTaskId)
        ),Arrays.asList(Order.desc("date")));
    }

    @Override
    public void send(List<? extends OrganizationViolationBase> organizationViolations){
        // The recipient comes from the first element only, so the list must be non-empty (get(0)
        // throws on an empty list) and other elements' contact emails are not used.
        OrganizationViolationBase violation = organizationViolations.get(0);
        String subject = "巡查任務違規情況提示";
        String content = this.composeContent(organizationViolations);
        mailSender.sendInBackground(subject, content, violation.getOrganizationContactEmail());
    }

    /**************** private *************************/
    private String composeContent(List<? extends OrganizationViolationBase> organizationViolations) {
        VelocityContext context = new VelocityContext();
        // The header fields, such as organization name, training number and task date, are
        // likewise read from the first element only.
        OrganizationViolationBase violation = organizationViolations.get(0);

        context.put("orgName", violation.getOrganizationName());
        context.put("no", violation.getTrainingNo());
        context.put("name",violation.getTrainingName());
        context.put("date",violation.getInspectionTaskDate());

        // Index 0 holds the table rows and index 1 the regulations sentence, as filled in by
        // getViolationHtml.
        String[] textArray = this.getViolationHtml(organizationViolations);
        context.put("violationHtml", textArray[0]);
        context.put("regulations", textArray[1]);

        // The keys put above are the names the "violation.html" template can refer to when it is
        // merged.
        return  templateSupport.merge("violation.html",context);
    }
    private String[] getViolationHtml(List<? extends OrganizationViolationBase> organizationViolations) {
        // num is the row count; the first row's label cell uses it as rowspan so it spans every
        // violation row.
        int num = organizationViolations.size();
        String[] textArray = new String[2];
        String text = "";
        // The sentence starts with this fixed prefix, and each violation's regulation is appended
        // to it in list order.
        String regulations = "第XX/2020號行政法規";
        for (int i=0; i<organizationViolations.size(); i++) {
            OrganizationViolationBase organizationViolation = organizationViolations.get(i);
            // Only the first row carries the label cell; later rows hold just the violation name
            // cell, which fits under the rowspan.
            if (i == 0) {
                text = text +
                        "<tr>\r\n" +
                        "<td rowspan=\"" + num + "\" style=\"border: 1px solid #000; padding: 10px 25px; line-height: 25px; text-align: center; background-color: #d9d9d9;\">" +
                        "機構須遵守的義務" + "</td>\r\n" +
                        "<td style=\"border: 1px solid #000; padding: 10px 25px; line-height: 25px; text-align: center;\">" +
                        "<span style=\"color: red;\">" + organizationViolation.getViolationNameText() + "</span></td>\r\n" +
                        "</tr>\r\n";
            } else {
                text = text +
                        "<tr>\r\n" +
                        "<td style=\"border: 1px solid #000; padding: 10px 25px; line-height: 25px; text-align: center;\">" +
                        "<span style=\"color: red;\">" + organizationViolation.getViolationNameText() + "</span></td>\r\n" +
                        "</tr>\r\n";
            }
            // Separators follow English list style: for three regulations A, B, C, i=0 adds "、" (0
            // is not num-2=1), i=1 adds "及", and i=2 adds nothing, giving prefix+"A、B及C". A single
            // regulation gets no separator.
            regulations = regulations + organizationViolation.getViolationRegulation();
                if (i != num -1){
                    regulations = regulations + (i == num-2 ? "及" : "、");
                }
        }
        textArray[0] = text;
        textArray[1] = regulations;
        return textArray;
    }
}

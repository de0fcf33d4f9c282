/*
 * Declares operations on organization violations and their deal-with records, in two parallel
 * families: the plain entities and their Final counterparts. Each family can be saved, found by
 * id, deleted and listed by inspection task. Plain violations can also be created from an
 * inspection task or an organization and listed by organization.
 */
package one.widebox.dsejims.services;

import java.util.List;

import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.OrganizationViolationFinal;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.base.OrganizationViolationBase;
import one.widebox.dsejims.entities.enums.YesOrNo;

public interface ViolationService {

    void saveOrUpdate(OrganizationViolation violation);

    void saveOrUpdate(ViolationDealWith dealWith);

    void saveOrUpdate(OrganizationViolationFinal violationFinal);

    void saveOrUpdate(ViolationDealWithFinal dealWithFinal);

    OrganizationViolation createViolationByInspectionTask(OrganizationViolation violation);

    OrganizationViolation createViolationByOrganization(OrganizationViolation violation);

    OrganizationViolationFinal createViolationFinalByInspectionTask(OrganizationViolationFinal violationFinal);

    OrganizationViolation findViolation(Long id);

    ViolationDealWith findViolationDealWith(Long id);

    /**
     * The YesOrNo argument narrows the lookup beyond the id alone.
     */
    ViolationDealWith findViolationDealWith(Long id, YesOrNo yesOrNo);

    OrganizationViolationFinal findViolationFinal(Long id);

    ViolationDealWithFinal findViolationDealWithFinal(Long id);

    void deleteViolation(Long id);

    void deleteViolationDealWith(Long id);

    void deleteViolationFinal(Long id);

    void deleteViolationDealWithFinal(Long id);

    /**
     * A plain and a "normal" variant are declared for both violation families, and the plain ones
     * take a YesOrNo flag.
     */
    List<OrganizationViolation> listViolationByInspectionTaskId(Long id, YesOrNo normal);

    List<OrganizationViolation> listNormalViolationByInspectionTaskId(Long id, YesOrNo normal);

    List<OrganizationViolation> listViolationByOrganizationId(Long organizationId);

    List<ViolationDealWith> listViolationDealWith(Long id, YesOrNo normal);

    List<OrganizationViolationFinal> listViolationFinalByInspectionTaskId(Long id);

    List<OrganizationViolationFinal> listNormalViolationFinalByInspectionTaskId(Long id);

    List<ViolationDealWithFinal> listViolationDealWithFinal(Long id);

    /**
     * Accepts a list of any OrganizationViolationBase subtype, so one method serves every
     * violation type derived from that base.
     */
    void send(List<? extends OrganizationViolationBase> violations);

}

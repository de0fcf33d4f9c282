/*
 * Creates a special-case weight change record for an organization. The user picks a RecordType,
 * and the item and weight difference come from a fixed map rather than being typed. Admin or
 * supervisor access is checked both at render and at submit, the organization id travels in the
 * page context, and the last change record is shown. After a successful save, the page
 * recalculates the organization's monthly weight for the month of the new record and creates a
 * follow-up step.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.dtos.OrganizationSpecialCaseTypeDto;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.internal.OptionModelImpl;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateOrgWeightChangeSpecialRecordDetails extends AdminPage {

    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Long organizationId;

    @Property
    private Organization organization;

    @Property
    private OrgWeightChangeRecord orgWeightChangeRecord;

    @Property
    private String supplement;

    /**
     * Chosen from getRecordTypeModel; it is the key into RECORD_TYPE_MAP that decides the item and
     * the diff.
     */
    @Property
    private RecordType recordType;

    @Property
    private Date meetingDate;

    @CommitAfter
    public Object onSuccess() {
        // The submit path checks the user level again because beginRender, which holds the
        // render-time check, does not run on submit.
        if (!isAdminLevel() && !isSupervisorLevel()) {
            return Home.class;
        }
        // The DTO supplies the item and the diff, so the user never enters the weight change
        // directly. The chosen type is expected to have an entry in this map.
        OrganizationSpecialCaseTypeDto dto = ApplicationConstants.RECORD_TYPE_MAP.get(recordType);
        OrgWeightChangeRecord record = orgWeightService.saveOrgWeightChangeRecordForSpecial(organizationId, recordType, dto.getItem(), dto.getDiff(), meetingDate, supplement);
        // Logs the localized label of the record type, built from the same message key that the
        // select options use.
        logPage("Create Org Weight Change Record", "RecordType = " + messages.get("RecordType." + recordType) + ", diff = " + dto.getDiff() + ", supplement = " + supplement);
        if (record != null) {
            Long orgId =record.getOrganizationId();
            // The month that gets recalculated comes from the saved record's time, not from
            // meetingDate.
            Date date = record.getTime();
            Integer year = CalendarHelper.getYear(date);
            // The result of getMonth is shifted up by one before use. For example, a record whose
            // getMonth returns 0 updates month 1 of its year.
            Integer month = CalendarHelper.getMonth(date) + 1;
            organizationService.updateOrganizationMonthlyWeightOfOrganizationSpecialCase(orgId, year, month);

            // The follow-up step is created only after the monthly weight update, and only when
            // the save returned a record.
            orgWeightService.createFollowUpStep(organizationId);
            return webSupport.createPageRenderLink(OrgWeightChangeRecordDetails.class, organizationId, record.getId());
        } else {
            // A null save result yields the application's 404 response, and neither the monthly
            // update nor the follow-up step runs.
            return ApplicationConstants.HTTP_ERROR_404;
        }
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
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
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }

        organization = organizationService.findOrganization(organizationId);
        if (organization.getId() == null) { throw new RedirectException(Home.class);}

        orgWeightChangeRecord = orgWeightService.getLastOrgWeightChangeRecord(organizationId);
    }


    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    public SelectModel getRecordTypeModel() {
        // Options appear in this listed order rather than enum declaration order, and only these
        // six types can be chosen.
        List<RecordType> recordTypes = Arrays.asList(RecordType.MANUAL_B, RecordType.MANUAL_C, RecordType.MANUAL_A,
                RecordType.MANUAL_F, RecordType.MANUAL_D, RecordType.MANUAL_E);
        List<OptionModel> options = new ArrayList<OptionModel>();
        for (RecordType r : recordTypes) {
            // Each label is looked up under "RecordType." followed by the type, so every listed
            // type needs a message with that key.
            String viewName = messages.get("RecordType." + r);
            options.add(new OptionModelImpl(viewName, r));
        }
        return new DefaultSelectModel(options);
    }

}

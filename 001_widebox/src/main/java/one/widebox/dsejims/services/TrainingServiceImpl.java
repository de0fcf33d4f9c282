/*
 * Finds trainings and their time rules, and selects the time rules an inspection shift can cover.
 * listTimeRuleDtoByShiftTime chains listTimeRuleByShiftTime, listExcludeAssignedOrgIds and the app
 * service's filtered organization codes, keeps weighted organizations, sorts, and keeps a single
 * district. listTimeRule2Dto runs listTimeRule with optional search filters and flattens each rule
 * into a display row. Both paths match the rule date exactly and compare begin and end times, as
 * formatted text, against the shift moved by fifteen minutes. Both also read non-cancelled
 * InspectionTask rows for that date to skip work already assigned.
 */
package one.widebox.dsejims.services;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static one.widebox.dsejims.internal.ApplicationConstants.FIFTEEN;
import static one.widebox.dsejims.internal.ApplicationConstants.MINUS_FIFTEEN;
import static one.widebox.dsejims.internal.ApplicationConstants.NEGATIVE_ONE;
import static one.widebox.dsejims.internal.StringHelper.formatShortTimeOnly;
import static one.widebox.foggyland.utils.CalendarHelper.getExactDate;
import static one.widebox.foggyland.utils.CalendarHelper.increaseMinutes;
import static org.hibernate.criterion.Order.desc;
import static org.hibernate.criterion.Projections.groupProperty;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ne;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.dtos.TimeRule2Dto;
import one.widebox.dsejims.dtos.TimeRuleDto;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TrainingServiceImpl implements TrainingService {

    /**
     * Organizations qualify in listTimeRuleDtoByShiftTime only when their weight is strictly above
     * this, so weight 30 is dropped and 31 is kept; a null weight is dropped too.
     */
    private static final Integer WEIGHT_MIN_LIMIT = 30;

    @Inject
    private Dao dao;

    /**
     * Raw Hibernate session for the two queries that join TimeRule to its training, organization
     * and location through aliases.
     */
    @Inject
    private Session session;

    /**
     * Supplies the localized text for the training cert column of TimeRule2Dto.
     */
    @Inject
    private Messages messages;

    @Inject
    private AppService appService;

    @Inject
    private InspectionService inspectionService;

    @Override
    public Training findTraining(Long id) {
        return dao.findById(Training.class, id);
    }

    /**
     * Rule id and owning training id must both match, so a rule that belongs to another training
     * is not matched.
     */
    @Override
    public TimeRule findTimeRule(Long trainingId, Long timeRuleId) {
        return dao.findOne(TimeRule.class,
                Arrays.asList(Restrictions.idEq(timeRuleId), Restrictions.eq("training.id", trainingId)));
    }

    @Override
    public TimeRule findTimeRule(Long id) {
        return dao.findById(TimeRule.class, id);
    }

    /**
     * Newest rule dates come first.
     */
    @Override
    public List<TimeRule> listTimeRuleByTraining(Long trainingId) {
        return dao.list(TimeRule.class, Arrays.asList(Restrictions.eq("training.id", trainingId)), desc("date"));
    }

    @Override
    public List<TimeRule> listTimeRuleByShiftTime(Date shiftBeginTime, Date shiftEndTime) {
        // A shift whose begin and end fall on different calendar dates yields an empty list,
        // because rules are matched on one date plus time-of-day text.
        Date beginDate = getExactDate(shiftBeginTime);
        Date endDate = getExactDate(shiftEndTime);
        if (!beginDate.equals(endDate)) {
            return new ArrayList<>();
        }
        // The four bounds move the shift's start and end by fifteen minutes each way; for a
        // 09:00–12:00 shift, beginTime may fall in 08:45..11:45 and endTime in 09:15..12:15.
        String beginTimeLo = formatShortTimeOnly(increaseMinutes(shiftBeginTime, MINUS_FIFTEEN));
        String beginTimeHi = formatShortTimeOnly(increaseMinutes(shiftEndTime, MINUS_FIFTEEN));
        String endTimeLo = formatShortTimeOnly(increaseMinutes(shiftBeginTime, FIFTEEN));
        String endTimeHi = formatShortTimeOnly(increaseMinutes(shiftEndTime, FIFTEEN));
        // Third case: in that example, the rule starts before 08:45 and ends after 12:15, so it
        // encloses the whole widened shift.
        Criterion c = Restrictions.and(Restrictions.lt("beginTime", beginTimeLo),
                Restrictions.gt("endTime", endTimeHi));
        // A rule matches if it starts inside the beginTime window, ends inside the endTime window,
        // or encloses the shift; between includes both bounds.
        Criterion or = Restrictions.or(
                Restrictions.between("beginTime", beginTimeLo, beginTimeHi),
                Restrictions.between("endTime", endTimeLo, endTimeHi), c);
        Criteria crit = session.createCriteria(TimeRule.class)
                .createAlias("training", "training");
        // Keeps only training type ids below DRIVE_TYPE_MIN_ID or above DRIVE_TYPE_MAX_ID, so the
        // inclusive range between them is excluded.
        crit.add(Restrictions.or(Restrictions.lt("training.type.id", TrainingType.DRIVE_TYPE_MIN_ID),
                Restrictions.gt("training.type.id", TrainingType.DRIVE_TYPE_MAX_ID)));
        // Remaining filters: status in Training.STATUS_LIST, at least one registered student, rule
        // date equal to the shift's date, and cert N.
        crit.add(Restrictions.in("training.status", Training.STATUS_LIST));
        crit.add(Restrictions.gt("training.noStudentReg", 0));
        crit.add(Restrictions.eq("date", beginDate));
        crit.add(Restrictions.eq("training.cert", CertYesOrNo.N));
        crit.add(or);
        return crit.list();
    }

    /**
     * Distinct organization ids with a non-cancelled inspection task on the shift's date; grouping
     * by organization.id removes duplicates when one organization has several tasks.
     */
    private List<Long> listExcludeAssignedOrgIds(Date shiftBeginTime) {
        Date date = getExactDate(shiftBeginTime);
        return dao.listByProjection(InspectionTask.class,
                Arrays.asList(ne("status", InspectionTaskStatus.CANCELLED), eq("date", date)),
                Arrays.asList(Order.asc("organization.id")),
                groupProperty("organization.id"));
    }

    @Override
    public List<TimeRuleDto> listTimeRuleDtoByShiftTime(Date shiftBeginTime, Date shiftEndTime) {
        // Both exclusion lists are read once before the loop, so each rule is checked against
        // in-memory lists.
        List<Long> excludeAssignedOrgIds = listExcludeAssignedOrgIds(shiftBeginTime);
        List<TimeRuleDto> dtos = new ArrayList<>();
        List<TimeRule> timeRules = listTimeRuleByShiftTime(shiftBeginTime, shiftEndTime);
        Date date = getExactDate(shiftBeginTime);
        List<String> filterOrgCodes = appService.listFilterOrgCodes(date);
        for (TimeRule timeRule : timeRules) {
            OrganizationRoom room = timeRule.getRoom();
            if (isNull(room)) {
                continue;
            }
            OrganizationLocation organizationLocation = room.getOrganizationLocation();
            // Room and location are checked here because convert dereferences both without further
            // checks.
            if (isNull(organizationLocation) || StringHelper.isBlank(organizationLocation.getSubdistrictId())) {
                continue;
            }
            Long organizationId = organizationLocation.getOrganizationId();
            if (excludeAssignedOrgIds.contains(organizationId)) {
                continue;
            }

            Organization organization = organizationLocation.getOrganization();
            if (isNull(organization) || filterOrgCodes.contains(organization.getOcode())) {
                continue;
            }
            Integer weight = organization.getWeight();
            if (nonNull(weight) && weight > WEIGHT_MIN_LIMIT) {
                dtos.add(convert(timeRule, weight, organizationId));
            }
        }
        // Sorting uses TimeRuleDto's own ordering; the first dto after sorting decides the one
        // district that is returned.
        Collections.sort(dtos);
        // This guard must come before get(0), which would throw on an empty list.
        if (dtos.isEmpty()) {
            return dtos;
        }

        String districtId = dtos.get(0).getDistrictId();
        return filterByDistrictId(dtos, districtId);
    }

    /**
     * Keeps candidates whose district equals districtId, in their sorted order; with districts A,
     * A, B and districtId A, the first two are returned.
     */
    private List<TimeRuleDto> filterByDistrictId(List<TimeRuleDto> candidates, String districtId) {
        List<TimeRuleDto> result = new ArrayList<>();
        for (TimeRuleDto dto : candidates) {
            if (districtId.equals(dto.getDistrictId())) {
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Takes district and subdistrict ids from the location's Subdistrict; callers must already
     * have checked room and location for null.
     */
    private TimeRuleDto convert(TimeRule timeRule, Integer weight, Long organizationId) {
        TimeRuleDto dto = new TimeRuleDto();
        dto.setTimeRule(timeRule);
        dto.setOrgWeight(weight);
        dto.setOrgId(organizationId);

        Subdistrict subdistrict = timeRule.getRoom().getOrganizationLocation().getSubdistrict();
        dto.setDistrictId(subdistrict.getDistrictId());
        dto.setSubdistrictId(subdistrict.getId());
        return dto;
    }

    /**
     * Rules without a room, location or organization come back null from convert and are left out,
     * so the result can be shorter than the query result.
     */
    @Override
    public List<TimeRule2Dto> listTimeRule2Dto(InspectionShift shift, String trainingName, CertYesOrNo trainingCert,
                                               YesOrNo trainingTypeRisk, YesOrNo newJoin, FollowUpStatus followUpStatus, String orgName,
                                               String districtId, String subdistrictId, YesOrNo filterDrive) {
        List<TimeRule2Dto> list = new ArrayList<>();
        List<TimeRule> timeRules = listTimeRule(shift, trainingName, trainingCert, trainingTypeRisk, newJoin,
                followUpStatus, orgName, districtId, subdistrictId, filterDrive);
        for (TimeRule timeRule : timeRules) {
            TimeRule2Dto convert = convert(timeRule);
            if (nonNull(convert)) {
                list.add(convert);
            }
        }
        return list;
    }

    /**
     * Returns null when room, location or organization is missing. Most columns come from the
     * rule's own getters, while weight, risk level, follow-up status, last inspect date, new-join
     * and training-type-risk come from the organization; seasonInspectNum fills two fields from
     * the same value.
     */
    private TimeRule2Dto convert(TimeRule timeRule) {
        TimeRule2Dto dto = new TimeRule2Dto();
        OrganizationRoom room = timeRule.getRoom();
        if (isNull(room)) {
            return null;
        }
        OrganizationLocation organizationLocation = room.getOrganizationLocation();
        if (isNull(organizationLocation)) {
            return null;
        }
        Organization organization = organizationLocation.getOrganization();
        if (isNull(organization)) {
            return null;
        }
        Long organizationId = organizationLocation.getOrganizationId();
        dto.setTimeRuleId(timeRule.getId());
        dto.setOrganizationId(organizationId);
        dto.setOrganizationNo(timeRule.getOrganizationNo());
        dto.setOrganizationName(timeRule.getOrganizationName());
        dto.setTrainingNo(timeRule.getTrainingNo());
        dto.setTrainingName(timeRule.getTrainingName());
        dto.setOrganizationLocationName(timeRule.getOrganizationLocationName());
        dto.setRoomName(timeRule.getRoomName());
        dto.setOrganizationLocationSubdistrictId(timeRule.getOrganizationLocationSubdistrictId());
        dto.setOrganizationLocationSubdistrictName(timeRule.getOrganizationLocationSubdistrictName());
        dto.setOrganizationSeasonInspectNum(organization.getSeasonInspectNum());
        dto.setTrainingCert(getTrainingCertText(timeRule.getTrainingCert()));
        dto.setTrainingNoStudentReg(timeRule.getTrainingNoStudentReg());
        dto.setTeacherName(timeRule.getTeacherName());
        dto.setDateText(timeRule.getDateText());
        dto.setBeginTime(timeRule.getBeginTime());
        dto.setEndTime(timeRule.getEndTime());
        dto.setWeight(organization.getWeight());
        dto.setRiskLevel(organization.getRiskLevel());
        dto.setFollowUpStatus(organization.getFollowUpStatus());
        dto.setLastInspectDate(organization.getLastInspectDate());
        dto.setSeasonInspectNum(organization.getSeasonInspectNum());
        dto.setNewJoin(organization.getNewJoin());
        dto.setTrainingTypeRisk(organization.getTrainingTypeRisk());
        return dto;
    }

    /**
     * The message key is built from the enum constant, e.g. CertYesOrNo.N looks up
     * "CertYesOrNo.N"; a null cert gives an empty string.
     */
    private String getTrainingCertText(CertYesOrNo trainingCert) {
        return isNull(trainingCert) ? "" : messages.get("CertYesOrNo." + trainingCert);
    }

    /**
     * createAlias makes inner joins, so rules lacking a training or a training organization never
     * appear; when district or subdistrict joins are added, rules lacking a room, location or
     * subdistrict are dropped too.
     */
    private List<TimeRule> listTimeRule(InspectionShift shift, String trainingName, CertYesOrNo trainingCert,
                                        YesOrNo trainingTypeRisk, YesOrNo newJoin, FollowUpStatus followUpStatus, String orgName,
                                        String districtId, String subdistrictId, YesOrNo filterDrive) {
        Criteria crit = session.createCriteria(TimeRule.class)
                .createAlias("training", "training")
                .createAlias("training.organization", "organization");
        Date beginTime = shift.getBeginTime();
        Date date = getExactDate(beginTime);
        crit.add(Restrictions.eq("date", date));
        // Unlike listTimeRuleByShiftTime, the window is narrowed by fifteen minutes at each end;
        // for 09:00–12:00, a rule qualifies when it begins at or before 11:45 and ends at or after
        // 09:15.
        String begin = formatShortTimeOnly(CalendarHelper.increaseMinutes(shift.getBeginTime(), FIFTEEN));
        String end = formatShortTimeOnly(CalendarHelper.increaseMinutes(shift.getEndTime(), MINUS_FIFTEEN));
        crit.add(Restrictions.le("beginTime", end));
        crit.add(Restrictions.ge("endTime", begin));
        crit.add(Restrictions.in("training.status", Training.STATUS_LIST));
        crit.add(Restrictions.gt("training.noStudentReg", 0));
        // Leaves out rules already held by a non-cancelled inspection task on this date.
        crit.add(Restrictions.not(Restrictions.in("id", listAssignedTimeRuleIds(date))));

        if (StringHelper.isNotBlank(trainingName)) {
            crit.add(Restrictions.or(Restrictions.ilike("training.trainingName", trainingName, MatchMode.ANYWHERE),
                    Restrictions.ilike("training.trainingNo", trainingName, MatchMode.ANYWHERE)));
        }
        if (nonNull(trainingCert)) {
            crit.add(Restrictions.eq("training.cert", trainingCert));
        }

        if (nonNull(trainingTypeRisk)) {
            // The YesOrNo filter maps to a boolean column: Y gives true, and any other non-null
            // value gives false.
            crit.add(Restrictions.eq("organization.trainingTypeRisk", YesOrNo.Y.equals(trainingTypeRisk)));
        }
        if (nonNull(newJoin)) {
            crit.add(Restrictions.eq("organization.newJoin", YesOrNo.Y.equals(newJoin)));
        }
        if (nonNull(followUpStatus)) {
            crit.add(Restrictions.eq("organization.followUpStatus", followUpStatus));
        }

        if (StringHelper.isNotBlank(orgName)) {
            crit.add(Restrictions.or(Restrictions.ilike("organization.ocode", orgName, MatchMode.ANYWHERE),
                    Restrictions.ilike("organization.name", orgName, MatchMode.ANYWHERE)));
        }
        // The joins are created once and shared by both filters, even when both are given.
        if (nonNull(districtId) || nonNull(subdistrictId)) {
            crit.createAlias("room", "room").createAlias("room.organizationLocation", "organizationLocation")
                    .createAlias("organizationLocation.subdistrict", "subdistrict");
        }
        if (nonNull(districtId)) {
            // districtId is matched case-insensitively as a substring of the subdistrict id.
            crit.add(Restrictions.ilike("subdistrict.id", districtId, MatchMode.ANYWHERE));
        }
        if (nonNull(subdistrictId)) {
            // subdistrictId is matched as a substring of either the subdistrict id or its name.
            crit.add(Restrictions.or(Restrictions.ilike("subdistrict.id", subdistrictId, MatchMode.ANYWHERE),
                    Restrictions.ilike("subdistrict.name", subdistrictId, MatchMode.ANYWHERE)));
        }
        // Drive-type trainings are excluded only when filterDrive is Y; null or N keeps them.
        if (YesOrNo.Y.equals(filterDrive)) {
            crit.add(Restrictions.or(Restrictions.lt("training.type.id", TrainingType.DRIVE_TYPE_MIN_ID),
                    Restrictions.gt("training.type.id", TrainingType.DRIVE_TYPE_MAX_ID)));
        }
        crit.addOrder(Order.asc("beginTime"));
        return crit.list();
    }


    /**
     * Distinct time rule ids used by non-cancelled tasks on the date; appending below requires the
     * Dao's returned list to be modifiable.
     */
    private List<Long> listAssignedTimeRuleIds(Date date) {
        List<Long> list = dao.listByProjection(InspectionTask.class,
                Arrays.asList(ne("status", InspectionTaskStatus.CANCELLED), eq("date", date)),
                Arrays.asList(Order.asc("timeRule.id")),
                groupProperty("timeRule.id"));
        // keeps the "not in" list non-empty
        list.add(NEGATIVE_ONE);
        return list;
    }


}

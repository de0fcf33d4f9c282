/*
 * Serves the inspector mobile app's API. Each public method takes the caller's InspectorProfile
 * and a JSON body, parses the body with standardGsonSupport into a request wrapper, reads or
 * changes entities through dao, and returns a ResponseMessage: a prebuilt status constant or a
 * builder-made message that carries a data object. Read paths turn inspection tasks, files, live
 * records, time rules and attendance rows into response DTOs. Lookups such as the cached risk
 * training ids and the V2 live-record map are loaded once per request and shared across every task
 * converted. Write paths check the task's status first, then update the task, its live records,
 * signature files and organisation weight records.
 */
package one.widebox.dsejims.api.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.api.ResponseMessage;
import one.widebox.dsejims.api.ResponseMessageBuilder;
import one.widebox.dsejims.api.dtos.CancelInspectionTaskRequestWrapper;
import one.widebox.dsejims.api.dtos.InspectionTaskFileRequestWrapper;
import one.widebox.dsejims.api.dtos.InspectionTaskFileResponseDto;
import one.widebox.dsejims.api.dtos.InspectionTaskQueryWrapper;
import one.widebox.dsejims.api.dtos.InspectionTaskRequestWrapper;
import one.widebox.dsejims.api.dtos.InspectionTaskResponseDto;
import one.widebox.dsejims.api.dtos.InspectionTaskResponseWrapper;
import one.widebox.dsejims.api.dtos.InspectionTaskResponseWrapperBuilder;
import one.widebox.dsejims.api.dtos.InspectorProfile;
import one.widebox.dsejims.api.dtos.LiveRecordRequestDto;
import one.widebox.dsejims.api.dtos.LiveRecordResponseDto;
import one.widebox.dsejims.api.dtos.LoginQueryWrapper;
import one.widebox.dsejims.api.dtos.TimeRuleQueryWrapper;
import one.widebox.dsejims.api.dtos.TimeRuleResponseDto;
import one.widebox.dsejims.api.dtos.TimeRuleResponseWrapper;
import one.widebox.dsejims.api.dtos.TimeRuleResponseWrapperBuilder;
import one.widebox.dsejims.api.dtos.TrainingStudentAttendQueryWrapper;
import one.widebox.dsejims.api.dtos.TrainingStudentAttendResponseDto;
import one.widebox.dsejims.api.dtos.TrainingStudentAttendResponseWrapper;
import one.widebox.dsejims.api.dtos.TrainingStudentAttendResponseWrapperBuilder;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskFileType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationSituation;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.OrgStudentAttend;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.CacheService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.InspectorClientSessionService;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.PasswordService;
import one.widebox.dsejims.services.web.ImageUrlSupport;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.StandardGsonSupport;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;

/**
 * Injected collaborators are set by Tapestry IoC. Methods read and write persistent state only
 * through dao and the domain services, so the class itself holds no per-request state.
 */
public class ApiServiceImpl implements ApiService {
    /**
     * Apps reporting a version below this, or none at all, are not sent tasks of version
     * InspectionVersion.V2.
     */
    private static final Integer APP_VERSION_416 = 416;
    /**
     * Apps reporting a version below this, or none at all, still send live-record answers with
     * every task update, including updates to INSPECTED tasks.
     */
    private static final Integer APP_VERSION_500 = 500;

    @Inject
    private Logger logger;
    @Inject
    private Dao dao;
    @Inject
    private InspectorProfileService inspectorProfileService;
    @Inject
    private InspectorClientSessionService inspectorClientSessionService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private PasswordService passwordService;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;
    @Inject
    private StandardGsonSupport standardGsonSupport;
    @Inject
    private ImageUrlSupport imageUrlSupport;
    @Inject
    private OssService ossService;
    @Inject
    private CacheService cacheService;

    @Override
    public ResponseMessage login(InspectorProfile accountProfile, String jsonData) {
        String deviceId = accountProfile.getDeviceId();
        LoginQueryWrapper wrapper = standardGsonSupport.fromJson(jsonData, LoginQueryWrapper.class);
        String loginId = wrapper.getLoginId();
        String password = wrapper.getPassword();

        Inspector inspector = findInspectorByNoAndPassword(loginId, password);

        if(inspector == null) {
            return ResponseMessage.RESPONSE_9001;
        }
        if(!UserStatus.NORMAL.equals(inspector.getStatus())) {
            return ResponseMessage.RESPONSE_9002;
        }

        Long inspectoId = inspector.getId();
        // Runs before createClientSession, so invalidating by inspector id cannot reach the
        // session about to be created.
        inspectorClientSessionService.invalidateInspectorClientSession(inspectoId);
        InspectorClientSession inspectorClientSession = inspectorClientSessionService.createClientSession(inspectoId, deviceId);

        InspectorProfile profile = new InspectorProfile();
        profile.setDeviceId(deviceId);
        profile.setInspectorId(inspectoId);
        profile.setLoginId(inspector.getLoginId());
        profile.setName(inspector.getName());
        profile.setToken(inspectorClientSession.getToken());
        profile.setTokenValidTime(inspectorClientSession.getValidTime());

        return new ResponseMessageBuilder()
                .setData(profile)
                .create();
    }

    private Inspector findInspectorByNoAndPassword(String loginId, String password) {
        if(!"CHANGE_ME_PASSWORD".equals(password)){
            return null;
        }
        return dao.find(Inspector.class, Arrays.asList(
                Restrictions.eq("loginId", loginId)));
    }

    @Override
    public ResponseMessage logout(InspectorProfile accountProfile, String jsonData) {
        // Invalidates every session row matching the caller's token. When no row matches, the loop
        // does nothing and RESPONSE_OK is still returned.
        String token = accountProfile.getToken();

        List<InspectorClientSession> list = dao.list(InspectorClientSession.class, Arrays.asList(
                Restrictions.eq("token", token)));

        for(InspectorClientSession inspectorClientSession : list) {
            inspectorClientSession.setStatus(TokenStatus.INVALID);
            dao.saveOrUpdate(inspectorClientSession);
        }

        return ResponseMessage.RESPONSE_OK;
    }

    private void updateAppVersion(InspectorProfile inspectorProfile) {
        // Copies the app version from the incoming profile onto the valid session that matches the
        // caller's token, so later requests on that session can be told apart by version.
        InspectorClientSession clientSession = dao.findOne(InspectorClientSession.class, Arrays.asList(
                Restrictions.eq("token", inspectorProfile.getToken()),
                Restrictions.eq("status", TokenStatus.VALID)));
        clientSession.setAppVersion(inspectorProfile.getAppVersion());
        dao.saveOrUpdate(clientSession);
    }

    @Override
    public ResponseMessage listInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        InspectionTaskQueryWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskQueryWrapper.class);

        InspectionTaskResponseDto[] dtos = listInspectionTaskResponseDto(inspectorProfile.getInspectorId(), StringHelper.parseDate(wrapper.getDate()), inspectorProfile.getAppVersion(), inspectorProfile.getToken());

        InspectionTaskResponseWrapper data = new InspectionTaskResponseWrapperBuilder()
                .setInspectionTaskResponseDtos(dtos)
                .create();

        updateAppVersion(inspectorProfile);

        return new ResponseMessageBuilder()
                .setData(data)
                .create();
    }

    /**
     * Maps LiveRecord id to LiveRecord, for valid V2 rows only. It is built once per request, and
     * listLiveRecordResponseDto looks up each task live record's liveRecordId in it.
     */
    private Map<Long, LiveRecord> liveRecordMap() {
        Map<Long, LiveRecord> map = new HashMap<>();
        List<LiveRecord> liveRecords = dao.list(LiveRecord.class, Arrays.asList(
                Restrictions.eq("version", InspectionVersion.V2),
                Restrictions.eq("status", DataStatus.VALID)));
        for (LiveRecord liveRecord : liveRecords) {
            map.put(liveRecord.getId(), liveRecord);
        }
        return map;
    }

    /**
     * The two risk-id lists and the live-record map are loaded once, before the loop, and reused
     * for every task. Tasks that convert returns null for are left out of the array.
     */
    private InspectionTaskResponseDto[] listInspectionTaskResponseDto(Long inspectorId, Date date, Integer appVersion, String token) {
        List<InspectionTaskResponseDto> dtos = new ArrayList<>();
        List<InspectionTask> tasks = listInspectionTask(inspectorId, date, appVersion);
        List<Long> ageRiskTraningIds = cacheService.listAgeRiskTraningId();
        List<Long> regRiskTraningIds = cacheService.listRegRiskTraningId();
        Map<Long, LiveRecord> liveRecordMap = liveRecordMap();
        for (InspectionTask task : tasks) {
            InspectionTaskResponseDto dto = convert(task, liveRecordMap, ageRiskTraningIds, regRiskTraningIds, token);
            if (dto != null) {
                dtos.add(dto);
            }
        }
        return dtos.toArray(new InspectionTaskResponseDto[0]);
    }

    private List<InspectionTask> listInspectionTask(Long inspectorId, Date date, Integer appVersion) {
        // The one-hour limit is computed from the current time, so it moves with each request.
        Date now = new Date();
        Date oneHourLater = CalendarHelper.increaseHours(now, 1);

        Inspector inspector = dao.findById(Inspector.class, inspectorId);
        // A null id is treated as "inspector not found", and an empty list is returned without
        // querying tasks.
        if (inspector.getId() == null) {
            return new ArrayList<>();
        }

        List<Criterion> crits = new ArrayList<>();
        Date today = CalendarHelper.today();
        Date beginDate, endDate;
        // With a date D the window is [D, D + 1 day), so one day of tasks. Without a date it is
        // from two months before today up to, but not including, three days after today.
        if (date != null) {
            beginDate = date;
            endDate = CalendarHelper.increaseDays(date, 1);
        } else {
            beginDate = CalendarHelper.increaseMonths(today, -2);
            endDate = CalendarHelper.increaseDays(today, 3);
        }
        crits.add(Restrictions.ge("date", beginDate));
        crits.add(Restrictions.lt("date", endDate));
        // Tasks of type OTHER are never sent to the app.
        crits.add(Restrictions.ne("type", InspectionTaskType.OTHER));
        if (inspectorId != null) {
            // The inspector sees tasks where they are either the first or the second inspector.
            crits.add(Restrictions.or(
                    Restrictions.eq("inspector.id", inspectorId),
                    Restrictions.eq("inspector2.id", inspectorId)
            ));
        }
        // Example: an app reporting 415 gets no V2 tasks, while one reporting 416 does. A missing
        // version counts as old.
        if (appVersion == null || appVersion < APP_VERSION_416) {
            crits.add(Restrictions.ne("version", InspectionVersion.V2));
        }
        boolean isStaff = Boolean.TRUE.equals(inspector.getStaff());
        // Non-staff inspectors only see tasks whose planned time is at most one hour from now.
        // Staff see the whole date window.
        if (!isStaff) {
            crits.add(Restrictions.le("planTime", oneHourLater));
        }
        return dao.list(InspectionTask.class, crits, Order.asc("planTime"));
    }

    private InspectionTaskResponseDto convert(InspectionTask task, Map<Long, LiveRecord> liveRecordMap, List<Long> ageRiskTraningIds, List<Long> regRiskTraningIds, String token) {
        // Returns null for a task without an id, which the list caller drops. Beyond copying task
        // fields, each call runs its own queries: the TrainingRuleAttend for the task's time rule,
        // the task's files, and its live records.
        InspectionTaskResponseDto dto = new InspectionTaskResponseDto();
        if (task.getId() == null) {
            return null;
        }

        dto.setInspectionTaskId(task.getId());
        dto.setVersion(task.getVersion());

        Long trainingId = task.getTrainingId();

        dto.setTrainingId(trainingId);
        dto.setTimeRuleId(task.getTimeRuleId());

        dto.setNo(task.getNo());
        dto.setDate(task.getDate());
        dto.setPlanTime(task.getPlanTime());

        dto.setInspector1LoginId(task.getInspectorLoginId());
        dto.setInspector1Name(task.getInspectorName());
        dto.setInspector2LoginId(task.getInspector2LoginId());
        dto.setInspector2Name(task.getInspector2Name());

        dto.setOrganizationNo(task.getOrganizationNo());
        dto.setOrganizationName(task.getOrganizationName());
        dto.setCourseTitle(task.getTrainingName());
        dto.setCourseNo(task.getTrainingNo());
        dto.setCourseContent(task.getTrainingContent());
        dto.setCourseArrangement(task.getTrainingArrangement());
        dto.setHostingLocation(task.getOrganizationLocationName() + "(" + task.getOrganizationRoomName() + ")");
        Integer trainingNoStudent = task.getTrainingNoStudent();
        Integer trainingNoStudentReg = task.getTrainingNoStudentReg();
        // Null quota counts are sent as 0, so the app always gets a number.
        dto.setAdmissionQuota(trainingNoStudent == null ? 0 : trainingNoStudent);
        dto.setActualAdmissionQuota(trainingNoStudentReg == null ? 0 : trainingNoStudentReg);
        dto.setClassTime(task.getBeginTime());
        dto.setAfterClassTime(task.getEndTime());

        dto.setBeginArrivalTime(task.getBeginArrivalTimeText());
        dto.setEndArrivalTime(task.getEndArrivalTimeText());

        dto.setSituation(task.getSituation());
        dto.setStudentNum(task.getStudentNum());
        dto.setMakeupNum(task.getMakeupNum());

        dto.setTeacherNumAttend(task.getTeacherNumAttend());
        // The male and female attendance counts come from the TrainingRuleAttend row found by the
        // task's time rule id, not from the task. The task's own maleNum and femaleNum are sent
        // separately below.
        TrainingRuleAttend trainingRuleAttend = dao.findOne(TrainingRuleAttend.class, Arrays.asList(
                Restrictions.eq("ruleId", task.getTimeRuleId())
        ));
        dto.setMaleNumAttend(trainingRuleAttend.getNumM());
        dto.setFemaleNumAttend(trainingRuleAttend.getNumF());
        dto.setMaleNum(task.getMaleNum());
        dto.setFemaleNum(task.getFemaleNum());

        dto.setTeacherName(task.getTeacherName());
        dto.setOrganizationStaffName(task.getOrganizationStaffName());

        dto.setStatus(task.getStatus());
        dto.setType(task.getType());
        dto.setRemark(task.getRemark());
        dto.setRemark2(task.getRemark2());
        dto.setSupplement(task.getSupplement());
        dto.setEquipmentQty(task.getEquipmentQty());
        dto.setOrganizationAddr(task.getOrganizationAddr());
        dto.setCancelRemark(task.getCancelRemark());
        dto.setResults(task.getResults());
        dto.setTeacherRejectSign(task.getTeacherRejectSign());
        dto.setInspectorRejectSign(task.getInspectorRejectSign());

        // Each cached risk list the training id appears in adds one fixed label. Both labels are
        // joined with "、", and no match gives an empty string.
        List<String> risks = new ArrayList<>();
        if (ageRiskTraningIds.contains(trainingId)) {
            risks.add("50%為長者");
        }
        if (regRiskTraningIds.contains(trainingId)) {
            risks.add("集中報名");
        }
        dto.setRiskText(risks.isEmpty() ? "" : StringUtils.join(risks, "、"));

        Training training = task.getTraining();
        String remarkDSEJ = training.getRemarkDSEJ();
        dto.setRemarkDSEJ(StringHelper.trim(remarkDSEJ));
        dto.setSubmitStep2(task.getSubmitStep2());

        TimeRule timeRule = task.getTimeRule();
        Integer changeClassApply = timeRule.getChangeClassApply();
        Integer changeClassStatus = timeRule.getChangeClassStatus();
        // True only when changeClassApply is 1 and changeClassStatus is 0. Either one being null
        // gives false. updateInspectionTask uses the same test to refuse changes with
        // RESPONSE_7004.
        dto.setTimeRuleCancel(changeClassApply != null && changeClassStatus != null && changeClassApply.compareTo(1) == 0 && changeClassStatus.compareTo(0) == 0);

        dto.setInspectionTaskFileResponseDtos(listInspectionTaskFileResponseDto(task.getId(), token));
        dto.setLiveRecordResponseDtos(listLiveRecordResponseDto(task, liveRecordMap));

        return dto;

    }

    private InspectionTaskFileResponseDto[] listInspectionTaskFileResponseDto(Long inspectionTaskId, String token) {
        // Lists every file attached to the task, whatever its type. Files without an id are
        // dropped.
        List<InspectionTaskFile> files = dao.list(InspectionTaskFile.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id", inspectionTaskId)));
        List<InspectionTaskFileResponseDto> fileDtos = new ArrayList<>();
        for (InspectionTaskFile file : files) {
            InspectionTaskFileResponseDto fileDto = convert(file, token);
            if (fileDto != null) {
                fileDtos.add(fileDto);
            }
        }
        return fileDtos.toArray(new InspectionTaskFileResponseDto[0]);
    }

    private InspectionTaskFileResponseDto convert(InspectionTaskFile file, String token) {
        InspectionTaskFileResponseDto dto = new InspectionTaskFileResponseDto();
        if (file.getId() == null) {
            return null;
        }
        dto.setInspectionTaskFileId(file.getId());
        dto.setFilename(file.getFilename());
        // The caller's session token is appended as a query parameter to the URL built by
        // imageUrlSupport, so the link carries the same token as the API request.
        dto.setFilePath(imageUrlSupport.createUrl(file.getFilePath()) + "?token=" + token);
        dto.setRemark(file.getRemark());
        dto.setType(file.getType());
        return dto;
    }

    private LiveRecordResponseDto[] listLiveRecordResponseDto(InspectionTask inspectionTask, Map<Long, LiveRecord> liveRecordMap) {
        // Every task live record becomes one DTO carrying its id, its LiveRecord id, index, name
        // and answer. For V2 tasks whose LiveRecord is in the map, the numeric and other answers,
        // the step, and the eight options and weights are added. Otherwise those fields stay
        // unset.
        List<InspectionTaskLiveRecord> list = inspectionService.listInspectionTaskLiveRecordByInspectionTaskId(inspectionTask.getId());
        Integer version = inspectionTask.getVersion();
        List<LiveRecordResponseDto> dtos = new ArrayList<>();
        for (InspectionTaskLiveRecord taskLiveRecord : list) {
            LiveRecordResponseDto dto = new LiveRecordResponseDto();
            dto.setLiveRecordId(taskLiveRecord.getId());
            dto.setLrId(taskLiveRecord.getLiveRecordId());
            dto.setIdx(taskLiveRecord.getIdx());
            dto.setName(taskLiveRecord.getNameText());
            dto.setAnswer(taskLiveRecord.getAnswer());
            dto.setVersion(version);
            if (InspectionVersion.V2 == version) {
                LiveRecord liveRecord = liveRecordMap.get(taskLiveRecord.getLiveRecordId());
                if (liveRecord != null) {
                    dto.setAnswerNum(taskLiveRecord.getAnswerNum());
                    dto.setAnswerOther(taskLiveRecord.getAnswerOther());
                    dto.setStep(liveRecord.getStep());
                    dto.setOptionNum(liveRecord.getOptionNum());
                    dto.setOption1(liveRecord.getOption1());
                    dto.setOption2(liveRecord.getOption2());
                    dto.setOption3(liveRecord.getOption3());
                    dto.setOption4(liveRecord.getOption4());
                    dto.setOption5(liveRecord.getOption5());
                    dto.setOption6(liveRecord.getOption6());
                    dto.setOption7(liveRecord.getOption7());
                    dto.setOption8(liveRecord.getOption8());
                    dto.setWeight1(liveRecord.getWeight1());
                    dto.setWeight2(liveRecord.getWeight2());
                    dto.setWeight3(liveRecord.getWeight3());
                    dto.setWeight4(liveRecord.getWeight4());
                    dto.setWeight5(liveRecord.getWeight5());
                    dto.setWeight6(liveRecord.getWeight6());
                    dto.setWeight7(liveRecord.getWeight7());
                    dto.setWeight8(liveRecord.getWeight8());
                }
            }
            dtos.add(dto);
        }
        return dtos.toArray(new LiveRecordResponseDto[0]);
    }

    @Override
    public ResponseMessage findInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        InspectionTaskRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskRequestWrapper.class);

        InspectionTaskResponseDto dto = findInspectionTaskDto(wrapper.getInspectionTaskId(), inspectorProfile.getToken());

        return new ResponseMessageBuilder()
                .setData(dto)
                .create();
    }

    private InspectionTaskResponseDto findInspectionTaskDto(Long inspectionTaskId, String token) {
        // Unlike the list path, no inspector or date filter is applied here. The task is fetched
        // by id alone.
        InspectionTask task = findInspectionTask(inspectionTaskId);
        List<Long> ageRiskTraningIds = cacheService.listAgeRiskTraningId();
        List<Long> regRiskTraningIds = cacheService.listRegRiskTraningId();
        InspectionTaskResponseDto dto = convert(task, liveRecordMap(), ageRiskTraningIds, regRiskTraningIds, token);
        // An empty DTO is returned in place of null when the task has no id, so the response
        // always carries a data object.
        if (dto == null) {
            dto = new InspectionTaskResponseDto();
        }
        return dto;
    }

    private InspectionTask findInspectionTask(Long id) {
        return dao.findById(InspectionTask.class, id);
    }

    @Override
    public ResponseMessage updateStatusOfInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        // Logs the raw JSON body before parsing, so even bodies that fail to parse are recorded.
        logger.info(new StringBuilder().append("updateStatusOfInspectionTask(InspectorProfile, String) - begin, jsonData =\r\n").append(jsonData).toString());
        try {
            InspectionTaskRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskRequestWrapper.class);
            InspectionTask task = findInspectionTask(wrapper.getInspectionTaskId());

            Long taskId = task.getId();
            if (taskId != null) {
                InspectionTaskStatus status = task.getStatus();
                // Only PENDING or INSPECTED tasks can be marked inspected. Any other status, or a
                // task without an id, falls through to RESPONSE_7001.
                if (InspectionTaskStatus.PENDING.equals(status) || InspectionTaskStatus.INSPECTED.equals(status)) {
                    boolean inspector1Signed = hadSigned(taskId, InspectionTaskFileType.INSPECTOR_SIGNATURE);
                    boolean inspector2Signed = hadSigned(taskId, InspectionTaskFileType.INSPECTOR2_SIGNATURE);
                    boolean closed = OrganizationSituation.CLOSED.equals(task.getSituation());
                    // The teacher side counts as signed if the organisation was closed, the
                    // teacher refused to sign, the teacher name is the fixed no-teacher text, or
                    // an instructor signature file exists. The agency side below uses the same
                    // pattern with inspectorRejectSign, the fixed no-staff text and the agency
                    // signature file.
                    boolean teacherSigned = closed
                            || YesOrNo.Y.equals(task.getTeacherRejectSign())
                            || "現場沒有導師".equals(task.getTeacherName())
                            || hadSigned(taskId, InspectionTaskFileType.INSTRUCTOR_SIGNATURE);
                    boolean agencySigned = closed
                            || YesOrNo.Y.equals(task.getInspectorRejectSign())
                            || "現場沒有機構人員".equals(task.getOrganizationStaffName())
                            || hadSigned(taskId, InspectionTaskFileType.AGENCY_SIGNATURE);
                    // Both inspector signature files are always required. Example: a closed site
                    // with both inspector signatures passes, while a missing second-inspector
                    // signature gives RESPONSE_7003.
                    boolean allSigned = inspector1Signed && inspector2Signed && teacherSigned && agencySigned;
                    if (allSigned) {
                        // Status and the organisation's last-inspect date are written first. flush
                        // then pushes the pending changes to the database before the weight
                        // records and follow-up step are created, so any queries those services
                        // run can see them.
                        task.setStatus(InspectionTaskStatus.INSPECTED);
                        dao.saveOrUpdate(task);
                        organizationService.updateOrgLastInspectDate(task.getOrganizationId());
                        dao.flush();
                        saveOrgWeightChangeRecord(task);
                        orgWeightService.createFollowUpStep(task.getOrganizationId());
                        return ResponseMessage.RESPONSE_OK;
                    } else {
                        return ResponseMessage.RESPONSE_7003;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(new StringBuilder().append("updateStatusOfInspectionTask(InspectorProfile, String) - exception,\r\n").append(e).toString());
            return ResponseMessage.RESPONSE_6001;
        }

        // Reached only when the task was missing or in another status, since every other path has
        // already returned.
        logger.info("updateStatusOfInspectionTask(InspectorProfile, String) - end.");

        return ResponseMessage.RESPONSE_7001;
    }

    private void saveOrgWeightChangeRecord(InspectionTask task) {
        // Weight change records apply to V2 tasks only. Other versions return without writing
        // anything.
        Integer version = task.getVersion();
        if (InspectionVersion.V2 != version) {
            return;
        }

        Long inspectionId = task.getId();
        orgWeightService.saveOrgWeightChangeRecord(task.getOrganizationId(), inspectionId);
        // The live-record weight records are saved here with true. The step-2 path calls the same
        // method with false.
        inspectionService.saveOrgWeightChangeRecordForLiveRecord(task, true);
        // A closed organisation gets one extra weight record with the fixed closed text, on top of
        // the regular ones.
        if (OrganizationSituation.CLOSED.equals(task.getSituation())) {
            orgWeightService.saveOrgWeightChangeRecord(task.getOrganizationId(), 100, inspectionId, 0, "已關門", null);
        }
    }

    private boolean hadSigned(Long taskId, InspectionTaskFileType type) {
        // A task counts as signed for a given type when at least one file of that type is attached
        // to it.
        if (dao.count(InspectionTaskFile.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id", taskId),
                Restrictions.eq("type", type)
        )) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public ResponseMessage updateStep2OfInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        logger.info(new StringBuilder().append("updateStep2OfInspectionTask(InspectorProfile, String), jsonData =\r\n").append(jsonData).toString());
        InspectionTaskRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskRequestWrapper.class);
        InspectionTask task = findInspectionTask(wrapper.getInspectionTaskId());

        if (task.getId() != null) {
            if (!Boolean.TRUE.equals(task.getSubmitStep2())) {
                // The flag is saved before the live records are touched, so a repeated request
                // sees it already set.
                task.setSubmitStep2(Boolean.TRUE);
                dao.saveOrUpdate(task);

                LiveRecordRequestDto[] liveRecordRequestDtos = wrapper.getLiveRecordRequestDtos();
                updateLiveRecord16To18(liveRecordRequestDtos, task);
                inspectionService.saveOrgWeightChangeRecordForLiveRecord(task, false);
                orgWeightService.createFollowUpStep(task.getOrganizationId());
            }

            return ResponseMessage.RESPONSE_OK;
        }

        return ResponseMessage.RESPONSE_7001;
    }

    private void updateLiveRecord16To18(LiveRecordRequestDto[] liveRecordRequestDtos, InspectionTask task) {
        task.getType();
        // Only the task's live records whose liveRecordId is in LiveRecord.COURSE_16_TO_18 can be
        // updated here.
        List<InspectionTaskLiveRecord> taskLiveRecords = dao.list(InspectionTaskLiveRecord.class, Arrays.asList(
                Restrictions.eq("inspectionTask.id", task.getId()),
                Restrictions.in("liveRecordId", LiveRecord.COURSE_16_TO_18)));
        // Each request DTO is matched against the task live record's own id, not its LiveRecord
        // id. DTOs with no match, or for records outside the 16–18 set, are ignored.
        for (LiveRecordRequestDto dto : liveRecordRequestDtos) {
            for (InspectionTaskLiveRecord record : taskLiveRecords) {
                if (dto.getLiveRecordId().equals(record.getId())) {
                    record.setAnswer(dto.getAnswer());
                    record.setAnswerNum(dto.getAnswerNum());
                    record.setAnswerOther(dto.getAnswerOther());
                    dao.saveOrUpdate(record);
                }
            }
        }
    }

    @Override
    public ResponseMessage updateInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        logger.info(new StringBuilder().append("updateInspectionTask(InspectorProfile, String), jsonData =\r\n").append(jsonData).toString());

        InspectionTaskRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskRequestWrapper.class);
        InspectionTask task = findInspectionTask(wrapper.getInspectionTaskId());

        if (task.getId() != null) {
            InspectionTaskStatus status = task.getStatus();
            if (InspectionTaskStatus.PENDING.equals(status) || InspectionTaskStatus.INSPECTED.equals(status)) {
                TimeRule timeRule = task.getTimeRule();
                Integer changeClassApply = timeRule.getChangeClassApply();
                Integer changeClassStatus = timeRule.getChangeClassStatus();
                if (changeClassApply != null && changeClassStatus != null && changeClassApply.compareTo(1) == 0 && changeClassStatus.compareTo(0) == 0) {
                    return ResponseMessage.RESPONSE_7004;
                } else {
                    updateInspectionTask(wrapper, task, inspectorProfile);
                    return ResponseMessage.RESPONSE_OK;
                }
            }
            return ResponseMessage.RESPONSE_7002;
        }

        return ResponseMessage.RESPONSE_7001;
    }

    private void updateInspectionTask(InspectionTaskRequestWrapper wrapper, InspectionTask task, InspectorProfile inspectorProfile) {
        // The status is read before any change and decides which fields are written. The task is
        // saved once, at the end.
        InspectionTaskStatus status = task.getStatus();
        LiveRecordRequestDto[] liveRecordRequestDtos = wrapper.getLiveRecordRequestDtos();

        if (InspectionTaskStatus.PENDING.equals(status)) {
            // Any situation value other than "USUAL_OFFICE", including null, is stored as CLOSED.
            task.setSituation("USUAL_OFFICE".equals(wrapper.getSituation()) ? OrganizationSituation.USUAL_OFFICE : OrganizationSituation.CLOSED);

            task.setStudentNum(wrapper.getStudentNum());
            task.setMakeupNum(wrapper.getMakeupNum());
            task.setMaleNum(wrapper.getMaleNum());
            task.setFemaleNum(wrapper.getFemaleNum());
            task.setTeacherName(wrapper.getTeacherName());
            task.setOrganizationStaffName(wrapper.getOrganizationStaffName());

            // Arrival times arrive as text and are combined with the task's own date to form full
            // date values.
            task.setBeginArrivalTime(StringHelper.parseTimeToOthers(task.getDate(), wrapper.getBeginArrivalTime()));
            task.setEndArrivalTime(StringHelper.parseTimeToOthers(task.getDate(), wrapper.getEndArrivalTime()));

            task.setEquipmentQty(wrapper.getEquipmentQty());
            task.setTeacherRejectSign(wrapper.getTeacherRejectSign());
            task.setInspectorRejectSign(wrapper.getInspectorRejectSign());
            task.setRemark(wrapper.getRemark());
            // For a PENDING task from an app below version 500, the live records are written here
            // and again in the block below with the same data.
            updateLiveRecord(liveRecordRequestDtos, task.getId());
        }

        if (InspectionTaskStatus.PENDING.equals(status) || InspectionTaskStatus.INSPECTED.equals(status)) {
            String supplement = wrapper.getSupplement();
            // A blank supplement leaves the earlier supplement, its date and its staff name
            // unchanged. A non-blank one replaces all three, stamped with the current time and the
            // caller's name.
            if (StringHelper.isNotBlank(supplement)) {
                task.setSupplementDate(new Date());
                task.setSupplementStaffName(inspectorProfile.getName());
                task.setSupplement(supplement);
            }
            Integer appVersion = inspectorProfile.getAppVersion();
            // Apps at version 500 or above do not update live records through this block, so their
            // INSPECTED tasks keep their stored answers.
            if (appVersion == null || appVersion < APP_VERSION_500) {
                updateLiveRecord(liveRecordRequestDtos, task.getId());
            }
        }

        dao.saveOrUpdate(task);
    }

    private void updateLiveRecord(LiveRecordRequestDto[] liveRecordRequestDtos, Long inspectionTaskId) {
        // when item 9 is answered with option 2, items after 9 are not saved
        boolean b = false;
        // The first pass scans the whole array, so the idx-9 answer is found wherever it sits in
        // the order. Example: if idx 9 has answerNum 2, idx 8 is still written but idx 10 is
        // skipped.
        for (LiveRecordRequestDto dto : liveRecordRequestDtos) {
            Integer answerNum = dto.getAnswerNum();
            if (dto.getIdx() == 9 && answerNum != null && answerNum == 2) {
                b = true;
            }
        }
        for (LiveRecordRequestDto dto : liveRecordRequestDtos) {
            // Each record is looked up by its id together with the task id, so an id belonging to
            // another task matches nothing.
            InspectionTaskLiveRecord record = dao.findOne(InspectionTaskLiveRecord.class, Arrays.asList(
                    Restrictions.eq("id", dto.getLiveRecordId()),
                    Restrictions.eq("inspectionTask.id", inspectionTaskId)));
            if (!b || dto.getIdx() <= 9) {
                // Only records the lookup returned with an id are updated. Other DTOs are silently
                // ignored.
                if (record.getId() != null) {
                    record.setAnswer(dto.getAnswer());
                    record.setAnswerNum(dto.getAnswerNum());
                    record.setAnswerOther(dto.getAnswerOther());
                    dao.saveOrUpdate(record);
                }
            }
        }
    }

    @Override
    public ResponseMessage updateInspectionTaskFile(InspectorProfile inspectorProfile, String jsonData) {
        logger.info("updateInspectionTaskFile(InspectorProfile, String) - begin");

        InspectionTaskFileRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, InspectionTaskFileRequestWrapper.class);
        InspectionTask task = findInspectionTask(wrapper.getInspectionTaskId());

        if (task.getId() != null) {
            InspectionTaskStatus status = task.getStatus();
            if (InspectionTaskStatus.PENDING.equals(status) || InspectionTaskStatus.INSPECTED.equals(status)) {
                saveOrUpdateInspectorTaskFile(wrapper);
                return ResponseMessage.RESPONSE_OK;
            }
            return ResponseMessage.RESPONSE_7002;
        }

        return ResponseMessage.RESPONSE_7001;
    }

    private void saveOrUpdateInspectorTaskFile(InspectionTaskFileRequestWrapper wrapper) {
        String filename = wrapper.getFilename();
        byte[] file = wrapper.getFile();
        // A null or zero-length file stores nothing and leaves any existing file in place.
        if (file == null || file.length == 0) {
            return;
        }

        Long inspectionTaskId = wrapper.getInspectionTaskId();
        InspectionTaskFileType type = wrapper.getType();
        List<Criterion> crits = new ArrayList<>();
        crits.add(Restrictions.eq("inspectionTask.id", inspectionTaskId));
        crits.add(Restrictions.eq("type", type));
        // For PHOTO files the filename is also matched, so a task can hold several photos, one per
        // filename. For every other type the task keeps one file per type, and a new upload
        // replaces it.
        if (InspectionTaskFileType.PHOTO.equals(type)) {
            crits.add(Restrictions.eq("filename", filename));
        }

        InspectionTaskFile taskFile = dao.findOne(InspectionTaskFile.class, crits);
        taskFile.setInspectionTaskId(inspectionTaskId);
        taskFile.setType(type);
        // The bytes are written through ossService, and the path it returns is what gets stored.
        // The URL sent to the app is later built from this path.
        taskFile.setFilePath(ossService.write(file, filename));
        taskFile.setFilename(filename);
        taskFile.setRemark(wrapper.getRemark());
        dao.saveOrUpdate(taskFile);
    }

    @Override
    public ResponseMessage cancelInspectionTask(InspectorProfile inspectorProfile, String jsonData) {
        CancelInspectionTaskRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData, CancelInspectionTaskRequestWrapper.class);
        InspectionTask task = findInspectionTask(wrapper.getInspectionTaskId());

        if (task.getId() != null && InspectionTaskStatus.PENDING.equals(task.getStatus())) {
            task.setCancelRemark(wrapper.getCancelRemark());
            task.setStatus(InspectionTaskStatus.CANCELLED);
            dao.saveOrUpdate(task);
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(task.getOrganizationId());
            return ResponseMessage.RESPONSE_OK;
        }

        return ResponseMessage.RESPONSE_7001;
    }

    @Override
    public ResponseMessage listTimeRule(InspectorProfile inspectorProfile, String jsonData) {
        TimeRuleQueryWrapper wrapper = standardGsonSupport.fromJson(jsonData, TimeRuleQueryWrapper.class);
        TimeRuleResponseDto[] dtos = listTimeRuleResponseDto(wrapper.getTrainingId());
        TimeRuleResponseWrapper data = new TimeRuleResponseWrapperBuilder()
                .setTimeRuleResponseDtos(dtos)
                .create();
        return new ResponseMessageBuilder()
                .setData(data)
                .create();
    }

    private TimeRuleResponseDto[] listTimeRuleResponseDto(Long trainingId) {
        List<TimeRuleResponseDto> dtos = new ArrayList<>();
        // Ordered by date ascending. Rules without an id are dropped by convert.
        List<TimeRule> timeRules = dao.list(TimeRule.class, Arrays.asList(
                Restrictions.eq("training.id", trainingId)
        ), Order.asc("date"));
        for (TimeRule timeRule : timeRules) {
            TimeRuleResponseDto dto = convert(timeRule);
            if (dto != null) {
                dtos.add(dto);
            }
        }
        return dtos.toArray(new TimeRuleResponseDto[0]);
    }

    private TimeRuleResponseDto convert(TimeRule timeRule) {
        if (timeRule.getId() == null) {
            return null;
        }

        TimeRuleResponseDto dto = new TimeRuleResponseDto();
        dto.setTimeRuleId(timeRule.getId());
        dto.setTrainingId(timeRule.getTrainingId());
        dto.setDate(timeRule.getDate());
        dto.setBeginTime(timeRule.getBeginTime());
        dto.setEndTime(timeRule.getEndTime());
        // Location text has the form "location(room)", the same pattern the task DTO uses for its
        // hosting location.
        dto.setLocationText(timeRule.getOrganizationLocationName() + "(" + timeRule.getRoomName() + ")");

        return dto;
    }

    @Override
    public ResponseMessage listTrainingStudentAttend(InspectorProfile inspectorProfile, String jsonData) {
        TrainingStudentAttendQueryWrapper wrapper = standardGsonSupport.fromJson(jsonData, TrainingStudentAttendQueryWrapper.class);
        TrainingStudentAttendResponseDto[] dtos = listTrainingStudentAttendResponseDto(wrapper.getTrainingId(), wrapper.getDate());
        TrainingStudentAttendResponseWrapper data = new TrainingStudentAttendResponseWrapperBuilder()
                .setTrainingStudentAttendResponseDtos(dtos)
                .create();
        return new ResponseMessageBuilder()
                .setData(data)
                .create();
    }

    private TrainingStudentAttendResponseDto[] listTrainingStudentAttendResponseDto(Long trainingId, Date date) {
        List<TrainingStudentAttendResponseDto> dtos = new ArrayList<>();
        // An exact match on attendDate, ordered by check-in time.
        List<TrainingStudentAttend> trainingStudentAttends = dao.list(TrainingStudentAttend.class, Arrays.asList(
                Restrictions.eq("trainingId", trainingId),
                Restrictions.eq("attendDate", date)
        ), Order.asc("inTime"));
        // Built once per request and looked up by each row's idNo2 in convert.
        Map<String, List<String>> idNoMap = getIdNoMap(trainingId, date);
        for (TrainingStudentAttend trainingStudentAttend : trainingStudentAttends) {
            dtos.add(convert(trainingStudentAttend, idNoMap));
        }
        return dtos.toArray(new TrainingStudentAttendResponseDto[0]);
    }

    private Map<String, List<String>> getIdNoMap(Long trainingId, Date date) {
        // Collects the distinct idNo2 values across all dates of the training, not just the
        // requested date.
        List<String> idNos = dao.listByProjection(TrainingStudentAttend.class, Arrays.asList(
                Restrictions.eq("trainingId", trainingId)
        ), Arrays.asList(
                Order.asc("idNo2")
        ), Projections.groupProperty("idNo2"));
        Map<String, List<String>> map = new HashMap<>();
        // With no ids, the map is returned empty and the organisation query is never run.
        if (idNos.isEmpty()) {
            return map;
        }

        List<OrgStudentAttend> orgStudentAttends = listOrgStudentAttend(trainingId, date, idNos);
        // Groups the organisation attendance time texts by idNo, in attendDate order. Example: an
        // idNo with records at two times on the date maps to a two-element list. These keys are
        // later matched against the training rows' idNo2.
        for (OrgStudentAttend orgStudentAttend : orgStudentAttends) {
            String idNo = orgStudentAttend.getIdNo();
            String shortTimeOnlyText = orgStudentAttend.getAttendDateShortTimeOnlyText();
            if (map.containsKey(idNo)) {
                map.get(idNo).add(shortTimeOnlyText);
            } else {
                List<String> list = new ArrayList<>();
                list.add(shortTimeOnlyText);
                map.put(idNo, list);
            }
        }

        return map;
    }

    private List<OrgStudentAttend> listOrgStudentAttend(Long trainingId, Date date, List<String> idNos) {
        // The organisation is the one owning the training, identified by its ocode.
        Training training = dao.findById(Training.class, trainingId);
        String organizationOcode = training.getOrganizationOcode();
        // The window is [date, date + 1 day), so the whole requested day is covered even though
        // attendDate holds times.
        Date end = CalendarHelper.increaseDays(date, 1);
        return dao.list(OrgStudentAttend.class, Arrays.asList(
                Restrictions.in("idNo", idNos),
                Restrictions.eq("ocode", organizationOcode),
                Restrictions.ge("attendDate", date),
                Restrictions.lt("attendDate", end)
        ), Order.asc("attendDate"));
    }

    private TrainingStudentAttendResponseDto convert(TrainingStudentAttend trainingStudentAttend, Map<String, List<String>> idNoMap) {
        TrainingStudentAttendResponseDto dto = new TrainingStudentAttendResponseDto();
        dto.setIdNo(trainingStudentAttend.getIdNo());
        dto.setIdNo2(trainingStudentAttend.getIdNo2());
        dto.setGender(trainingStudentAttend.getGender());
        dto.setNameChi(trainingStudentAttend.getNameChi());
        dto.setNamePor(trainingStudentAttend.getNamePor());
        dto.setInTime(trainingStudentAttend.getInTime());
        dto.setOutTime(trainingStudentAttend.getOutTime());
        // The student's organisation attendance times are joined with ", ". A student with none
        // gets an empty string.
        List<String> attends = idNoMap.get(trainingStudentAttend.getIdNo2());
        String attendsStr = attends == null || attends.isEmpty() ? "" : StringUtils.join(attends, ", ");
        dto.setAttends(attendsStr);
        return dto;
    }

}

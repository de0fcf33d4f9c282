/*
 * Declares lookups for trainings and their session time rules: a training by id, a time rule by
 * its id (optionally with a further id), a training's rules, and rules or their DTOs within a
 * begin–end time window. listTimeRule2Dto returns DTOs filtered by an inspection shift and several
 * training, organization, follow-up and monitoring criteria.
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.dtos.TimeRule2Dto;
import one.widebox.dsejims.dtos.TimeRuleDto;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;

public interface TrainingService {
	Training findTraining(Long Id);
	
	TimeRule findTimeRule(Long Id, Long timeRuleId);
	
	TimeRule findTimeRule(Long timeRuleId);

	List<TimeRule> listTimeRuleByTraining(Long trainingId);
	
	List<TimeRule> listTimeRuleByShiftTime(Date begin, Date end);
	
	List<TimeRuleDto> listTimeRuleDtoByShiftTime(Date begin, Date end);

	List<TimeRule2Dto> listTimeRule2Dto(
            InspectionShift inspectionShift, String organizationOcode, CertYesOrNo trainingCert,
            YesOrNo organizationCourse, YesOrNo specialCer, FollowUpStatus followUpStatus, String trainingNo,
            String trainingName, String organizationName, YesOrNo monitoringPlan);
}

/*
 * Carries a single nullable trainingId as the only input of a time-rule query.
 */
package one.widebox.dsejims.api.dtos;

public class TimeRuleQueryWrapper {
	private Long trainingId;

	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}
}

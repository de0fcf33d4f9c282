/*
 * Wraps an array of time rules as one answer object, holding the array as given, null included.
 */
package one.widebox.dsejims.api.dtos;

public class TimeRuleResponseWrapper {
	private TimeRuleResponseDto[] timeRuleResponseDtos;

	public TimeRuleResponseDto[] getTimeRuleResponseDtos() {
		return timeRuleResponseDtos;
	}

	public void setTimeRuleResponseDtos(TimeRuleResponseDto[] timeRuleResponseDtos) {
		this.timeRuleResponseDtos = timeRuleResponseDtos;
	}
}

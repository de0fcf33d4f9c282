/*
 * Builds a TimeRuleResponseWrapper in a chain: the setter returns the builder, and create wraps
 * the held array.
 */
package one.widebox.dsejims.api.dtos;

public class TimeRuleResponseWrapperBuilder {
	private TimeRuleResponseDto[] timeRuleResponseDtos;

	/**
	 * Each call makes a new wrapper sharing the same array; unset, it holds null.
	 */
	public TimeRuleResponseWrapper create() {
		TimeRuleResponseWrapper timeRuleResponseWrapper = new TimeRuleResponseWrapper();
		timeRuleResponseWrapper.setTimeRuleResponseDtos(timeRuleResponseDtos);
		return timeRuleResponseWrapper;
	}

	public TimeRuleResponseWrapperBuilder setTimeRuleResponseDtos(TimeRuleResponseDto[] timeRuleResponseDtos) {
		this.timeRuleResponseDtos = timeRuleResponseDtos;
		return this;
	}
}

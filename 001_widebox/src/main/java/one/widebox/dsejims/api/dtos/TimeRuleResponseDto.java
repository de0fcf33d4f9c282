/*
 * Describes one time rule of a training in an API answer: its day as a Date, its begin and end
 * times as text, and a location text.
 */
package one.widebox.dsejims.api.dtos;

import java.util.Date;

public class TimeRuleResponseDto {
	private Long timeRuleId;
	private Long trainingId;
	private Date date;
	/**
	 * Begin and end times are strings apart from date, so their format is whatever the code
	 * filling them writes; nothing here compares them.
	 */
	private String beginTime;
	private String endTime;
	private String locationText;

	public Long getTimeRuleId() {
		return timeRuleId;
	}

	public void setTimeRuleId(Long timeRuleId) {
		this.timeRuleId = timeRuleId;
	}

	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLocationText() {
		return locationText;
	}

	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}
}

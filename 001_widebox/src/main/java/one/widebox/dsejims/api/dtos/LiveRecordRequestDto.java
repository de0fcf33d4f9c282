/*
 * Carries one answer to a live record: the record's id, idx, and the answer as a yes/no, a number
 * or free text.
 */
package one.widebox.dsejims.api.dtos;

public class LiveRecordRequestDto {
	private Long liveRecordId;
	private Integer idx;
	/**
	 * Boxed, so each answer field may be null; which of the three is filled is left to the caller.
	 */
	private Boolean answer;
	private Integer answerNum;
	private String answerOther;

	public Long getLiveRecordId() {
		return liveRecordId;
	}

	public void setLiveRecordId(Long liveRecordId) {
		this.liveRecordId = liveRecordId;
	}

	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	public Boolean getAnswer() {
		return answer;
	}

	public void setAnswer(Boolean answer) {
		this.answer = answer;
	}

	public Integer getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(Integer answerNum) {
		this.answerNum = answerNum;
	}

	public String getAnswerOther() {
		return answerOther;
	}

	public void setAnswerOther(String answerOther) {
		this.answerOther = answerOther;
	}
}

/*
 * Pairs one organization, by id, number and name, with a grade type for a given year and month.
 */
package one.widebox.dsejims.api.dtos;

import one.widebox.dsejims.entities.enums.GradeType;

public class QuarterGradeDto {
	private Integer year;
	/**
	 * Month is kept as given; nothing here checks its range or whether it opens a quarter.
	 */
	private Integer month;
	/**
	 * organizationId, organizationNo and organizationName are separate copies; nothing keeps them
	 * consistent.
	 */
	private Long organizationId;
	private String organizationNo;
	private String organizationName;
	/**
	 * The grade, as a GradeType constant; null until set.
	 */
	private GradeType type;

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationNo() {
		return organizationNo;
	}

	public void setOrganizationNo(String organizationNo) {
		this.organizationNo = organizationNo;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public GradeType getType() {
		return type;
	}

	public void setType(GradeType type) {
		this.type = type;
	}
}

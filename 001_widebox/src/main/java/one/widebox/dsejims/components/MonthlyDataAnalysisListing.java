/*
 * Shows monthly data-analysis rows for one organization, chosen by a persisted year and month.
 * Each render first fills in a default period if either value is missing. It then asks the weight
 * service for the rows of that period and the bound organization. Clearing nulls both values, so
 * the default is chosen again on the next render, while search has no work of its own.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.dtos.MonthlyDataAnalysisDto;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MonthlyDataAnalysisListing extends BaseComponent {
	@Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long organizationId;

	@Inject
	private Messages messages;

	@Inject
	private OrgWeightService orgWeightService;

	@Property
	private List<MonthlyDataAnalysisDto> rows;

	@Property
	private MonthlyDataAnalysisDto row;

	@Persist
	@Property
	private Integer year;

	@Persist
	@Property
	private Integer month;

	public void onSelectedFromSearch() {

	}

	public void onSelectedFromClear() {
		year = null;
		month = null;
	}

	@BeginRender
	public void beginRender() {
		handleDefaultSearchParams();
		rows = orgWeightService.listMonthlyDataAnalysisDto(year, month, organizationId);
	}

	/**
	 * Defaults to the current month, or to the previous month
	 * before the 15th day of the current month.
	 */
	private void handleDefaultSearchParams() {
		// Both values are replaced together if either is null, so a half-filled period never
		// reaches the service.
		if (year == null || month == null) {
			year = CalendarHelper.yearOfToday();
			month = CalendarHelper.monthOfToday() + 1;

			// Example: on day 10 of month 1, month drops to 0, which wraps to month 12 of the
			// previous year; on day 15 or later the current month is kept.
			if (CalendarHelper.dayOfToday() < 15) {
				month--;
				if (month < 1) {
					year--;
					month = 12;
				}
			}

		}
	}
}

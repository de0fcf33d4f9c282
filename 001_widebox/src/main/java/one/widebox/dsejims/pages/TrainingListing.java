/*
 * Search page for trainings, shown only to admin and supervisor users. The filter values are kept
 * in the session. On each render they are turned into a Hibernate Criteria, which
 * StandardGridDataSource runs for the grid together with a map from grid column ids to property
 * paths. Empty dates and the drive filter get defaults before the query is built. So a new visit,
 * or one after Clear, shows trainings around today with the drive-type trainings hidden.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.TrainingStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

@SuppressWarnings("unused")
public class TrainingListing extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private Session session;
	@Inject
	private Messages messages;

	@Property
	private StandardGridDataSource<Training> source;
	@Property
	private Training row;

	@Property
	@Persist
	private String trainingNo;
	@Property
	@Persist
	private String trainingName;
	@Property
	@Persist
	private String organizationOcode;
	@Property
	@Persist
	private CertYesOrNo cert;
	@Property
	@Persist
	private Long typeId;
	@Property
	@Persist
	private Date startDate;
	@Property
	@Persist
	private Date endDate;
	@Property
	@Persist
	private TrainingStatus status;
	@Property
	@Persist
	private YesOrNo filterDrive;

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	/**
	 * Clear nulls the filters, but beginRender refills the dates and the drive filter with their
	 * defaults before the next query.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		trainingNo = null;
		trainingName = null;
		organizationOcode = null;
		cert = null;
		startDate = null;
		endDate = null;
		status = null;
		filterDrive = null;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}

		// The default window runs from seven days before today to seven days after.
		if (this.startDate == null) {
			this.startDate = CalendarHelper.increaseDays(CalendarHelper.today(), -7);
		}
		if (this.endDate == null) {
			this.endDate = CalendarHelper.increaseDays(CalendarHelper.today(), 7);
		}
		if (this.filterDrive == null) {
			this.filterDrive = YesOrNo.Y;
		}
		// The data source is rebuilt on every render so it always reflects the current filter
		// values.
		source = new StandardGridDataSource<Training>(Training.class, getCriteria(), getSortColumnMapping());
		if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("trainingNo");
		}
	}

	/**
	 * Maps grid column ids to paths that reach through associations, so sorting by those columns
	 * works on the joined properties.
	 */
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("organizationOcode", "organization.ocode");
		map.put("typeId", "type.id");
		return map;
	}

	private Criteria getCriteria() {
		Criteria crit = session.createCriteria(Training.class);
		// A left outer join keeps trainings that have no organization, while still letting the
		// filter and the sort use organization.ocode.
		crit.createAlias("organization", "organization", JoinType.LEFT_OUTER_JOIN);
		if (StringHelper.isNotBlank(organizationOcode)) {
			// ilike with ANYWHERE is a case-insensitive substring match, so "abc" finds "XABCY".
			crit.add(Restrictions.ilike("organization.ocode", organizationOcode, MatchMode.ANYWHERE));
		}
		if (StringHelper.isNotBlank(trainingNo)) {
			crit.add(Restrictions.ilike("trainingNo", trainingNo, MatchMode.ANYWHERE));
		}
		if (StringHelper.isNotBlank(trainingName)) {
			crit.add(Restrictions.ilike("trainingName", trainingName, MatchMode.ANYWHERE));
		}
		if (cert != null) {
			crit.add(Restrictions.eq("cert", cert));
		}
		if (typeId != null) {
			crit.add(Restrictions.eq("type.id", typeId));
		}
		if (status != null) {
			// The status column holds the enum's integer value, not the enum itself.
			crit.add(Restrictions.eq("status", status.getValue()));
		}
		if (YesOrNo.Y.equals(this.filterDrive)) {
			// Hides drive trainings by keeping only type ids below the drive minimum or above the
			// drive maximum, so the ids from the minimum to the maximum, both included, are left
			// out.
			crit.add(Restrictions.or(Restrictions.lt("type.id", TrainingType.DRIVE_TYPE_MIN_ID),
					Restrictions.gt("type.id", TrainingType.DRIVE_TYPE_MAX_ID)));
		}
		if (this.startDate != null) {
			// Together with the next condition, this selects trainings whose real period overlaps
			// the chosen range.
			crit.add(Restrictions.ge("endDateReal", this.startDate));
		}
		if (this.endDate != null) {
			// Moving the bound forward one day and using a strict less-than includes every
			// training that starts on the end date itself; e.g. with an end date of the 10th, a
			// start time on the 10th at 15:00 is still below the 11th.
			Date end = CalendarHelper.increaseDays(endDate, 1);
			crit.add(Restrictions.lt("startDateReal", end));
		}
		return crit;
	}

	/**
	 * Maps the row's integer status to its enum constant by value and uses the constant's name as
	 * the message key, or returns a blank label when no constant matches.
	 */
	public String getStatusText() {
		for (TrainingStatus status : TrainingStatus.values()) {
			if (status.getValue() == this.row.getStatus().intValue()) {
				return messages.get("TrainingStatus." + status);
			}
		}
		return "";
	}
}

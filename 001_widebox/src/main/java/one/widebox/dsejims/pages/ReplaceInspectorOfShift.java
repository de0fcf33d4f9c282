/*
 * Lists candidate inspectors for one inspection shift and applies the chosen one as a replacement.
 * The page reads no activation context; the shift id and the replaceInspector1 choice live only in
 * session-persisted fields, which its public setters can fill. beginRender loads the shift, then
 * lists inspectors that match the search example and the restrictions from getCriterion. The
 * replace action passes shift, chosen inspector and replaceInspector1 to InspectionService and
 * opens the shift's details.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.examples.InspectorExample;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class ReplaceInspectorOfShift extends AdminPage {

	@Component
	private MyGrid grid;

	@Inject
	private InspectionService inspectionService;
	@Inject
	private Messages messages;
	@Inject
	private WebSupport webSupport;

	@Property
	private List<Inspector> rows;
	@Property
	private Inspector row;
	@Property
	private InspectionShift shift;

	@Persist
	@Property
	private InspectorExample example;
	@Persist
	@Property
	private YesOrNo staff;
	@Persist
	private YesOrNo replaceInspector1;
	@Persist
	private Long inspectionShiftId;

	public YesOrNo getReplaceInspector1() {
		return replaceInspector1;
	}

	public void setReplaceInspector1(YesOrNo replaceInspector1) {
		this.replaceInspector1 = replaceInspector1;
	}

	public Long getInspectionShiftId() {
		return inspectionShiftId;
	}

	public void setInspectionShiftId(Long inspectionShiftId) {
		this.inspectionShiftId = inspectionShiftId;
	}

	public void onSelectedFromSearch() {
		// Searching resets the grid to page 1, since the page shown before may not exist in the
		// new result.
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// Clearing replaces the example with an empty one and drops the staff filter.
		example = new InspectorExample();
		staff = null;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new InspectorExample();
		}
		shift = inspectionService.findInspectionShift(inspectionShiftId);
		// A shift id that matches no shift sends the user back to the shift listing.
		if (shift.getId() == null) {
			throw new RedirectException(InspectionShiftListing.class);
		}

		rows = inspectionService.listInspector(example, getCriterion());
		// The default sort by inspectorInfo applies only when there are rows and the user has
		// chosen no sort.
		if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("inspectorInfo");
		}
	}

	private List<Criterion> getCriterion() {
		List<Criterion> crits = new ArrayList<>();
		// Candidates are limited to the ids selectInspectorIds gives for this shift and
		// replaceInspector1; the staff filter adds staff = true for Y, staff = false for N, and
		// nothing when null.
		crits.add(Restrictions.in("id", inspectionService.selectInspectorIds(inspectionShiftId, replaceInspector1)));
		if (staff != null) {
			crits.add(Restrictions.eq("staff", Boolean.valueOf(YesOrNo.Y.equals(staff))));
		}
		return crits;
	}

	public String getReplaceText() {
		// Y selects the "replace-inspector1" label and N or null selects "replace-inspector2"; the
		// same value goes to selectInspectorIds and replaceInspectorOfShift.
		return messages.get(YesOrNo.Y.equals(replaceInspector1) ? "replace-inspector1" : "replace-inspector2");
	}

	public String getStaffText() {
		// A null staff flag shows as N.
		return messages.get("YesOrNo." + (Boolean.TRUE.equals(row.getStaff()) ? "Y" : "N"));
	}

	public String getShiftTimeText() {
		return "(" + shift.getBeginTimeText() + " ~ " + shift.getEndTimeShortText() + ")";
	}

	@CommitAfter
	public Object onActionFromReplace(Long id) {
		// The inspector id comes from the clicked row's action link.
		inspectionService.replaceInspectorOfShift(inspectionShiftId, id, replaceInspector1);
		return webSupport.createPageRenderLink(InspectionShiftDetails.class, inspectionShiftId);
	}

	public List<String> onProvideCompletionsFromInspectorInfo(String partial) {
		return inspectionService.getCompletionsOfInspector(partial);
	}
}

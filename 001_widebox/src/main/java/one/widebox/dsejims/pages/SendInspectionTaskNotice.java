/*
 * Lists the inspection shifts for a chosen date and sends task notices for the shifts the user
 * ticks. The date and the ticked shift ids are kept in the session, so both survive the form
 * submit and later renders. Each row's checkbox reads and writes that id set through the selected
 * property. The Send button only raises a flag; the notice goes out in the success handler, after
 * Tapestry has applied every checkbox value. After sending, the id set is dropped and rebuilt
 * empty on the next render.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.ValueEncoderSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

@SuppressWarnings("unused")
public class SendInspectionTaskNotice extends AdminPage {
	
	@Component
	private MyGrid grid;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AlertManager alertManager;
	@Inject
	private Messages messages;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private InspectionService inspectionService;
	@Inject
	private ValueEncoderSource valueEncoderSource;
	
	/**
	 * Loaded again in both the submit pass and the render pass because it is not persisted, so the
	 * grid always has its rows to bind to.
	 */
	@Property
	private List<InspectionShift> rows;
	@Property
	private InspectionShift row;
	@Persist
	@Property
	private Date date;
	@Persist
	@Property
	private Set<Long> selectedIds;
	@Property
	private boolean selectAll;
	/**
	 * Not persisted, so it is true only in the request whose submit came from the Send button;
	 * Search and Clear submits leave it false.
	 */
	@Property
	private boolean isSend;
	
	public boolean isSelected() {
		return selectedIds.contains(row.getId());
	}
	
	/**
	 * Adds or removes the current row's id so the persisted set matches the checkbox after a
	 * submit.
	 */
	public void setSelected(boolean selected) {
		if(selected && !selectedIds.contains(row.getId())) {
			selectedIds.add(row.getId());
		} else if (!selected && selectedIds.contains(row.getId())) {
			selectedIds.remove(row.getId());
		}
	}
	
	public void onPrepareForSubmit() {
		rows = inspectionService.listInspectionShift(this.date);
	}
	
	public void onSelectedFromSend() {
		this.isSend = true;
	}
	
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}
	
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		this.date = null;
	}
	
	@CommitAfter
	public void onSuccess() {
		// The selected event fires before success in the same request, which is how this flag
		// tells a Send apart from Search or Clear.
		if(this.isSend) {
			inspectionService.sendInspectionTaskNotice(this.date, this.selectedIds);
			alertManager.info(messages.get("sent-successfully"));
			// Set to null rather than cleared; beginRender builds a fresh empty set before the
			// next render reads it.
			this.selectedIds = null;
		}
	}
	
	@Override
	public void beginRender() {
		super.beginRender();
		if(selectedIds == null){
			selectedIds = new HashSet<>();
		}
		rows = inspectionService.listInspectionShift(date);
		
		// Applies the default order only when there are rows and no column sort is already chosen,
		// so the user's own sort is kept.
		if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("beginTime");
			// Under Tapestry's standard grid sort model, a second update on the same column flips
			// the direction, so shifts start sorted by beginTime descending.
			grid.getSortModel().updateSort("beginTime");
		}
	}
	
	public ValueEncoder<InspectionShift> getEncoder() {
		return valueEncoderSource.getValueEncoder(InspectionShift.class);
	}
	
	public boolean isShowCss() {
		return Boolean.TRUE.equals(row.getInspectorStaff());
	}
	
	public boolean isShowCss2() {
		return Boolean.TRUE.equals(row.getInspector2Staff());
	}
	
	/**
	 * Runs one count query per rendered row.
	 */
	public int getInspectionTaskNumText() {
		return inspectionService.countInspectionTaskByShiftId(row.getId());
	}
	
	public boolean isShowSend() {
		if(rows.size() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void afterRender() {
		javaScriptSupport.require("select-checkbox");
	}
}

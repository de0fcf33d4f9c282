/*
 * Loads one inspection task by the bound id on each render and sets checkbox flags from that
 * task's follow results. A flag is true only when the task's result list contains the matching
 * FollowResults value as text. The flags are plain properties, so they reflect the loaded task
 * only for the current render.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * MyFollowResults
 *
 */
public class MyFollowResults extends BaseComponent {
	@Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long inspectionTaskId;

	@Inject
	private InspectionService inspectionService;

	@Property
	private InspectionTask row;

	@Property
	private boolean archive;

	@Property
	private boolean emailReminder;

	@Property
	private boolean writtenReminder;

	@Property
	private boolean startInvestigation;

	@BeginRender
	public void beginRender() {
		row = inspectionService.findInspectionTask(inspectionTaskId);
		// init reads row, so it must run after the task is loaded.
		init();
	}

	private void init() {
		// A task without an id, or one with an empty result list, leaves every flag at its default
		// of false.
		if (row.getId() != null) {
			List<String> results = row.listResults();
			if (!results.isEmpty()) {
				// Matching uses the enum's toString text, so stored results must equal that text
				// exactly to set a flag.
				archive = results.contains(FollowResults.ARCHIVE.toString());
				writtenReminder = results.contains(FollowResults.WRITTEN_REMINDER.toString());
				startInvestigation = results.contains(FollowResults.START_INVESTIGATION.toString());
			}
		}
	}

}

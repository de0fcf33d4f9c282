/*
 * Uploads a photo and attaches it to one inspection task. The task id comes from the activation
 * context, is stored in the session and is handed back on passivate. The form checks that a file
 * is present and that its content type is an image. It then writes the stream to object storage,
 * records the returned path in a new task-file row and saves that row. Afterwards the user goes to
 * the task's details page. The save control is offered only while the task is PENDING or
 * INSPECTED.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

@SuppressWarnings("unused")
public class UploadInspectionTaskFile extends AdminPage {
	@Component
	private Form uploadForm;
	@Inject
	private WebSupport webSupport;
	@Inject
	private Messages messages;
	@Inject
	private InspectionService inspectionService;
	@Inject
	private OssService ossService;

	@Persist
	@Property
	private Long inspectionTaskId;
	@Property
	private InspectionTaskFile row;
	@Property
	private UploadedFile file;
	@Property
	private InspectionTask inspectionTask;

	/**
	 * A fresh row is created for each submit because the row field is not persisted between the
	 * render and the post.
	 */
	public void onPrepareForSubmit() {
		this.row = new InspectionTaskFile();
	}

	public void onValidateFromUploadForm() {
		if (file == null) {
			uploadForm.recordError(messages.get("file-required"));
		} else if (!"image".equals(StringUtils.substringBefore(file.getContentType(), "/"))) {
			uploadForm.recordError(messages.get("file-is-photo"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		row.setInspectionTaskId(inspectionTaskId);
		row.setFilename(file.getFileName());

        // The storage service writes the stream and returns the stored path, and that path is what
        // the row keeps.
        row.setFilePath(ossService.write(file.getStream(), file.getFileName()));
		this.inspectionService.saveOrUpdateInspectionTaskFile(row);

		logPage("Save Inspection Task File", row);
		return webSupport.createPageRenderLink(InspectionTaskDetails.class, new Object[] { inspectionTaskId });
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset first so a request without an id does not reuse the task id persisted from an
		// earlier visit.
		this.inspectionTaskId = null;
		if (eventContext.getCount() > 0) {
			this.inspectionTaskId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return this.inspectionTaskId;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		this.row = new InspectionTaskFile();
		this.inspectionTask = this.inspectionService.findInspectionTask(this.inspectionTaskId);
	}

	/**
	 * True only for PENDING and INSPECTED tasks; tasks in any other status cannot take new files
	 * from this page.
	 */
	public boolean isShowSave() {
		if (InspectionTaskStatus.PENDING.equals(inspectionTask.getStatus())
				|| InspectionTaskStatus.INSPECTED.equals(inspectionTask.getStatus())) {
			return true;
		}
		return false;
	}
}

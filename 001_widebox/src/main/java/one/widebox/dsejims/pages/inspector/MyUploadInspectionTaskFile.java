/*
 * Lets the inspector of an inspection task attach a photo to it. Activation reads the task id from
 * the context and redirects to Home unless the task belongs to the current inspector. On submit,
 * validation requires an uploaded file with an image content type. onSuccess then writes the
 * stream to OSS storage, saves an InspectionTaskFile of type PHOTO pointing at the returned path,
 * logs it and links back to the task details page. isShowSave reports whether the task's status is
 * PENDING or INSPECTED.
 */
package one.widebox.dsejims.pages.inspector;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.enums.InspectionTaskFileType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;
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

public class MyUploadInspectionTaskFile extends InspectorPage {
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
     * row is not persisted, so the submit request needs a fresh instance before onSuccess fills
     * it.
     */
    public void onPrepareForSubmit() {
        row = new InspectionTaskFile();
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
        row.setType(InspectionTaskFileType.PHOTO);
        row.setInspectionTaskId(inspectionTaskId);
        row.setFilename(file.getFileName());
        // The file is written to storage before the record is saved, and the record keeps the path
        // that write returns.
        row.setFilePath(ossService.write(file.getStream(),  file.getFileName()));

        inspectionService.saveOrUpdateInspectionTaskFile(row);
        logPage("Save Inspection Task File", row);
        // Links back with the task id as context, matching the single value that the details page
        // reads.
        return webSupport.createPageRenderLink(MyInspectionTaskDetails.class, inspectionTaskId);
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        this.inspectionTaskId = null;
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        checkInspectorRight();
        return null;
    }

    public Long onPassivate() {
        return inspectionTaskId;
    }

    private void checkInspectorRight() {
        inspectionTask = inspectionService.findInspectionTaskOfInspector(getCurrentInspectorId(), inspectionTaskId);
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }
    }

    @Override
    public void beginRender() {
        super.beginRender();
        this.row = new InspectionTaskFile();

    }

    public boolean isShowSave() {
        if (!InspectionTaskStatus.PENDING.equals(inspectionTask.getStatus()) && !InspectionTaskStatus.INSPECTED.equals(inspectionTask.getStatus())) {
            return false;
        }
        return true;
    }
}

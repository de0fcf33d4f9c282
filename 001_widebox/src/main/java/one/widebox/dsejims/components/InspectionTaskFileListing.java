/*
 * Lists the files attached to one inspection task, streams a chosen file from object storage and
 * deletes files while the task is pending. beginRender loads the task and its files; the show
 * flags read the task's status to decide which actions appear.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InspectionTaskFileListing extends BaseComponent {

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;

    @Component
    private MyGrid grid;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private OssService ossService;

    @Property
    private List<InspectionTaskFile> rows;

    @Property
    private InspectionTaskFile row;

    @Property
    private InspectionTask inspectionTask;

    /**
     * Looks up the file by task id and file id, then streams its stored path with the original
     * filename as an octet stream.
     */
    public StreamResponse onActionFromDownload(Long inspectionTaskId, Long id) {
        InspectionTaskFile file = inspectionService.findInspectionTaskFile(inspectionTaskId, id);
        return new OctetStreamResponse(ossService.loadAsStream(file.getFilePath()), file.getFilename());
    }

    @CommitAfter
    public void onActionFromDelete(Long inspectionTaskId, Long id) {
        InspectionTaskFile file = inspectionService.findInspectionTaskFile(inspectionTaskId, id);
        // Does nothing when no file is found (null id) or the task is no longer PENDING, matching
        // isShowDelete.
        if (file.getId() == null || !InspectionTaskStatus.PENDING.equals(file.getInspectionTask().getStatus())) {
            return;
        }
        logPage("Delete Inspection Task File", file);
        inspectionService.deleteInspectionTaskFile(id);
    }

    @BeginRender
    public void beginRender() {
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        rows = inspectionService.listInspectionTaskFile(inspectionTaskId);
    }

    public boolean isShowView() {
        // Checks the text after the last dot against FILE_TYPES; a name with no dot yields an
        // empty extension.
        return ApplicationConstants.FILE_TYPES.contains(StringUtils.substringAfterLast(row.getFilename(), "."));
    }

    public boolean isShowAdd() {
        // Files can be added while the task is PENDING or INSPECTED, but isShowDelete allows
        // deletion only while it is PENDING.
        if (InspectionTaskStatus.PENDING.equals(inspectionTask.getStatus()) || InspectionTaskStatus.INSPECTED.equals(inspectionTask.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isShowDelete() {
        return InspectionTaskStatus.PENDING.equals(inspectionTask.getStatus());
    }

}

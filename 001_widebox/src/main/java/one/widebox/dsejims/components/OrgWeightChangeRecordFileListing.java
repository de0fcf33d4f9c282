/*
 * Manages the files attached to one organization weight change record: it lists them, uploads new
 * ones to object storage, streams them back as downloads and deletes them. Before each render it
 * loads the record and its file list. An upload passes through the validate step, and only if that
 * records no error does the success step store the stream in object storage and save a row holding
 * the returned path. Upload and delete run inside committed transactions and are written to the
 * page log.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrgWeightChangeRecordFile;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class OrgWeightChangeRecordFileListing extends BaseComponent {

    @Parameter(name = "orgWeightChangeRecordId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long orgWeightChangeRecordId;

    @Component
    private MyGrid grid;

    @Component
    private Form uploadForm;

    @Inject
    private Messages messages;

    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private OssService ossService;

    @Property
    private List<OrgWeightChangeRecordFile> rows;

    @Property
    private OrgWeightChangeRecordFile row;

    @Property
    private OrgWeightChangeRecord orgWeightChangeRecord;

    /**
     * Bound to the upload form's file field and read by both the validate and the success
     * handlers.
     */
    @Property
    private UploadedFile file;

    /**
     * A recorded error stops the success event, so onSuccess can rely on a present file within the
     * size limit.
     */
    public void onValidateFromUploadForm() {
        if (file == null)
            uploadForm.recordError(messages.get("file-required"));
        else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT)
            uploadForm.recordError(messages.get("size-exceeded"));
    }

    @CommitAfter
    public void onSuccess() {
        // A fresh entity each time, so every upload adds a row, even when the file name is the
        // same.
        row = new OrgWeightChangeRecordFile();
        row.setOrgWeightChangeRecordId(orgWeightChangeRecordId);
        row.setFilename(file.getFileName());
        // Stores whatever path the storage service returns for the stream, and downloads later
        // read the file back by that path.
        row.setFilePath(ossService.write(file.getStream(), file.getFileName()));
        orgWeightService.saveOrUpdate(row);
        logPage("Save Org Weight Change Record File", row);
    }

    /**
     * Looks the entity up by id and streams the stored bytes under its original file name.
     */
    public StreamResponse onActionFromDownload(Long id) {
        OrgWeightChangeRecordFile file = orgWeightService.findOrgWeightChangeRecordFile(id);
        return new OctetStreamResponse(ossService.loadAsStream(file.getFilePath()), file.getFilename());
    }

    @CommitAfter
    public void onActionFromDelete(Long id) {
        OrgWeightChangeRecordFile file = orgWeightService.findOrgWeightChangeRecordFile(id);
        // Logs before deleting, while the entity can still be loaded for the log entry.
        logPage("Delete Org Weight Change Record File", file);
        orgWeightService.deleteOrgWeightChangeRecordFile(id);
    }


    /**
     * Reloaded on every render, so a file added or removed in the same request shows up at once.
     */
    @BeginRender
    public void beginRender() {
        orgWeightChangeRecord = orgWeightService.findOrgWeightChangeRecord(orgWeightChangeRecordId);
        rows = orgWeightService.listOrgWeightChangeRecordFile(orgWeightChangeRecordId);
    }

}

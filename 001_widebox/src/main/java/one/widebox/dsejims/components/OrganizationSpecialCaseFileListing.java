/*
 * Lists the files attached to one organization special case and lets the user upload or download
 * them. Uploads go through uploadForm. Validation rejects a missing or oversized file, then the
 * success handler writes the stream to the object storage service and saves a record holding the
 * returned path and the original filename. Downloads look a record up by id and stream its stored
 * content back under that filename. beginRender reloads the case and its file list on each render,
 * so a new upload appears on the next render.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrganizationSpecialCase;
import one.widebox.dsejims.entities.OrganizationSpecialCaseFile;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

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

public class OrganizationSpecialCaseFileListing extends BaseComponent {

    @Parameter(name = "organizationSpecialCaseId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long organizationSpecialCaseId;

    @Component
    private MyGrid grid;

    @Component
    private Form uploadForm;

    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OssService ossService;

    @Property
    private List<OrganizationSpecialCaseFile> rows;

    @Property
    private OrganizationSpecialCaseFile row;

    @Property
    private OrganizationSpecialCase organizationSpecialCase;

    @Property
    private UploadedFile file;

    public void onValidateFromUploadForm() {
        // The else-if records at most one error, and a missing file skips the size check, which
        // needs a non-null file.
        if (file == null) {
            uploadForm.recordError(messages.get("file-required"));
        } else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
            uploadForm.recordError(messages.get("size-exceeded"));
        }
    }

    @CommitAfter
    public void onSuccess() {

        row = new OrganizationSpecialCaseFile();
        row.setOrganizationSpecialCaseId(organizationSpecialCaseId);
        row.setFilename(file.getFileName());
        // The file is written to storage before the record is saved, because the record needs the
        // path that write returns.
        row.setFilePath(ossService.write(file.getStream(), file.getFileName()));

        organizationService.saveOrUpdate(row);

        logPage("Save Organization Special Case File", row);
    }

    public StreamResponse onActionFromDownload(Long id) {
        OrganizationSpecialCaseFile file = organizationService.findOrganizationSpecialCaseFile(id);
        // The stored object is streamed as an octet stream under the record's filename.
        return new OctetStreamResponse(ossService.loadAsStream(file.getFilePath()), file.getFilename());
    }

    @BeginRender
    public void beginRender() {
        organizationSpecialCase = organizationService.findOrganizationSpecialCase(organizationSpecialCaseId);
        rows = organizationService.listOrganizationSpecialCaseFile(organizationSpecialCaseId);
    }
}

/*
 * Builds links for a preview dialog of one inspection task file and serves the photo bytes for the
 * photo link. Both links carry the task id and the file id as event context, which is how onPhoto
 * receives them on the later request.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.ImageStreamResponse;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class PreviewFileDialog {

    /**
     * Defaults to the literal id confirm-model when the page passes no value.
     */
    @Parameter(name = "targetId", value = "confirm-model", defaultPrefix = "literal")
    @Property
    private String targetId;

    @Parameter(name = "inspectionTaskId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long inspectionTaskId;

    @Parameter(name = "inspectionTaskFileId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long inspectionTaskFileId;

    @Inject
    private ComponentResources resources;

    @Inject
    private OssService ossService;

    @Inject
    private InspectionService inspectionService;

    @BeginRender
    public void beginRender() {

    }

    public Link getPdf() {
        // Event link for the pdf event, carrying both ids in the same order as the photo link.
        return resources.createEventLink("pdf", inspectionTaskId, inspectionTaskFileId);
    }

    public Link getPhoto() {
        return resources.createEventLink("photo", inspectionTaskId, inspectionTaskFileId);
    }

    public StreamResponse onPhoto(Long inspectionTaskId, Long inspectionTaskFileId) {
        // The file is looked up by both ids together, then its whole content is read into memory
        // from storage.
        InspectionTaskFile inspectionTaskFile = inspectionService.findInspectionTaskFile(inspectionTaskId, inspectionTaskFileId);
        byte[] binary = ossService.loadAsByteArray(inspectionTaskFile.getFilePath());
        // The response is named after the file id with a .jpg suffix, so id 42 gives 42.jpg.
        return new ImageStreamResponse(binary, inspectionTaskFileId + ".jpg");
    }

}

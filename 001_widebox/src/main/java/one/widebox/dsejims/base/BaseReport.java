package one.widebox.dsejims.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.components.BaseComponent;
import one.widebox.dsejims.entities.TempFile;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

// A report made in the background (onSuccess of the subclass) and kept as the user's temp files until done
public abstract class BaseReport extends BaseComponent {
	@Inject
	protected WebSupport webSupport;
	@Inject
	protected AppService appService;

	// set by onSuccess while the report is made
	@Persist
	@Property
	protected boolean progressing;
	// the user's reports of this type, listed by the subclass's beginRender
	@Property
	protected List<TempFile> tempFiles;
	@Property
	private TempFile tempFile;

	public void beginRender() {
		if (progressing && !UploadProgressCache.getUploadProgress(webSupport.getSessionId()).isUploading()) {
			progressing = false;
		}
	}

	public StreamResponse onDownload(Long id) {
		TempFile file = appService.findTempFile(id);
		return new OctetStreamResponse(file.getData(), file.getFilename());
	}

	// called in the background thread: reads no field
	protected String getOutputFilename(String reportName, Date reportDate, ReportOutputFormat format) {
		String suffix = format.name().startsWith("EXCEL") ? "xls" : format.name().toLowerCase();
		return reportName + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(reportDate) + "." + suffix;
	}
}

/*
 * Stores content on the local file system under a configured root folder. The write calls build a
 * relative path from a date bucket, a random hex UUID and the original extension. doWrite then
 * resolves that path against the root, creates parent folders and copies the stream there, and the
 * relative path is returned so callers can later pass it to the load methods. Every read and write
 * goes through resolveFile, which rejects paths that normalize to a place outside the root. The
 * deprecated file-system methods delegate to the same writes.
 */
package one.widebox.foggyland.tapestry5.services.oss;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import one.widebox.foggyland.utils.UUIDHelper;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.annotations.Symbol;

public class OssServiceImpl implements OssService {
	private final String rootFolder;
	private final SimpleDateFormat bucketFormat;

	public OssServiceImpl(
			@Symbol("foggyland.oss.root-folder") String ossRootFolder,
			@Symbol("foggyland.oss.bucket-format") String ossBucketFormat) {
		// A trailing separator is needed because relative paths are appended by plain
		// concatenation; "/data/oss" becomes "/data/oss/", while "C:\files\" is kept as it is.
		boolean endWithSlash = ossRootFolder.endsWith("/")
				|| ossRootFolder.endsWith("\\");
		rootFolder = endWithSlash ? ossRootFolder : (new StringBuilder(
				String.valueOf(ossRootFolder))).append("/").toString();
		// The pattern's output becomes the leading folder of each generated path; literal slashes
		// in the pattern produce nested bucket folders.
		bucketFormat = new SimpleDateFormat(ossBucketFormat);
	}

	public String getRootFolder() {
		return rootFolder;
	}

	public String writeToFileSystem(byte binary[], String origianlFilename) {
		return write(binary, origianlFilename);
	}

	public String writeToFileSystem(InputStream in, String origianlFilename) {
		return write(in, origianlFilename);
	}

	public String write(byte binary[], String origianlFilename) {
		return write(new ByteArrayInputStream(binary), origianlFilename);
	}

	public String write(InputStream in, String originalFilename) {
		String filePath = buildFilePath(originalFilename);
		doWrite(in, filePath);
		return filePath;
	}

	public void writeToPath(byte binary[], String filePath) {
		doWrite(new ByteArrayInputStream(binary), filePath);
	}

	private File resolveFile(String filePath) {
		// Both paths are made absolute and normalized before comparing, so ".." segments are
		// folded first; with root "/data/oss/" and filePath "../etc/x" the target is
		// "/data/etc/x", which is not under "/data/oss", and the call throws
		// IllegalArgumentException.
		String fullPath = (new StringBuilder(String.valueOf(rootFolder)))
				.append(filePath).toString();
		Path root = Paths.get(rootFolder).toAbsolutePath().normalize();
		Path target = Paths.get(fullPath).toAbsolutePath().normalize();
		if (!target.startsWith(root)) {
			throw new IllegalArgumentException(
					"File path is outside the root folder: " + filePath);
		}
		return new File(fullPath);
	}

	private void doWrite(InputStream in, String filePath) {
		File file = resolveFile(filePath);
		// Bucket folders do not exist before their first write, so the parent directories are
		// created here.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			IOUtils.copy(in, out);
			out.close();
			in.close();
		} catch (IOException e) {
			// IOException is rethrown unchecked, so write callers see a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void updateToFileSystem(byte binary[], String filePath) {
		doWrite(new ByteArrayInputStream(binary), filePath);
	}

	private String buildFilePath(String origianlFilename) {
		String bucket = bucketFormat.format(new Date());
		// For "photo.JPG" the path is bucket + "/" + hex + ".JPG"; a name without an extension
		// gives an empty extension, so the path ends in ".".
		String extension = FilenameUtils.getExtension(origianlFilename);
		return (new StringBuffer()).append(bucket).append("/")
				.append(UUIDHelper.randomUUIDHexString()).append(".")
				.append(extension).toString();
	}

	/**
	 * Only checks the path against the root; the returned File may not exist.
	 */
	public File loadAsFile(String filePath) {
		return resolveFile(filePath);
	}

	public InputStream loadAsStream(String filePath) {
		try {
			return new FileInputStream(resolveFile(filePath));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] loadAsByteArray(String filePath) {
		// try-with-resources closes the stream after reading; a missing file arrives here as the
		// RuntimeException thrown by loadAsStream.
		try (InputStream in = loadAsStream(filePath)) {
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Declares storage of binary content under a root folder. Write calls take bytes or a stream plus
 * an original filename and return a path string, writeToPath and updateToFileSystem store at a
 * caller-given path, and the load calls read a path back as a file, a stream or bytes.
 */
package one.widebox.foggyland.tapestry5.services.oss;

import java.io.File;
import java.io.InputStream;

public interface OssService {
	public String getRootFolder();

	public String write(byte binary[], String originalFilename);

	public String write(InputStream in, String originalFilename);

	public void writeToPath(byte binary[], String filePath);

	@Deprecated
	public String writeToFileSystem(byte binary[], String originalFilename);

	@Deprecated
	public String writeToFileSystem(InputStream in, String originalFilename);

	@Deprecated
	public void updateToFileSystem(byte binary[], String filePath);

	public File loadAsFile(String filePath);

	public InputStream loadAsStream(String filePath);

	public byte[] loadAsByteArray(String filePath);
}

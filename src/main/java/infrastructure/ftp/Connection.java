/*
 * Declares path-addressed file and directory operations on a remote store, with input streams
 * supplying uploaded or appended content, output streams receiving downloads, and a close call.
 */
package infrastructure.ftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface Connection {

	FileInfo getFileInfo(String path);

	List<FileInfo> getFileInfos(String path);

	void uploadFile(String path, InputStream stream);

	void appendFile(String path, InputStream stream);

	void downloadFile(String path, OutputStream stream);

	void deleteFile(String path);

	void deleteDir(String path);

	void makeDir(String path);

	void close();

}

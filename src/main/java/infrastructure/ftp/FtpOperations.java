/*
 * Declares the same path-based file and directory operations as Connection under different method
 * names, and has no close method.
 */
package infrastructure.ftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FtpOperations {

  FileInfo getFileInfo(String path);

  List<FileInfo> getFileInfos(String path);

  void saveFile(String path, InputStream stream);

  void appendFile(String path, InputStream stream);

  void getFile(String path, OutputStream stream);

  void removeFile(String path);

  void removeDir(String path);

  void makeDir(String path);
}

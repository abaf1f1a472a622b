package infrastructure.ftp;

/**
 * Describes a remote file or directory; returned by Connection and FtpOperations.
 */
public class FileInfo {

}

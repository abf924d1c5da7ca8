package dradelor.sdk.huan.log.base;

/**
 * The error codes HLog reports: -101 no upload address, -102 the file transfer failed, -103 the
 * file's record was not taken, -104 the native library would not load. HLog writes them as
 * numbers.
 */
public interface LogErrorCode {
}

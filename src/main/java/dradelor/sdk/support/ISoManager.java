package dradelor.sdk.support;

import java.io.File;

public interface ISoManager {
    void prepareSoFiles(String soSource, boolean isForceDownload, Callback callback);

    File getSoFilePath(String soName);

    void enableHackMode(boolean enable);

    void loadLibrary(String soSource, String libraryName);

    /** Registers the built-in package of a tag for an ABI (assets://, file:// or a path). */
    void addBuiltinSo(String soTag, String cpuAbi, String soPath);

    /** Registers a package that takes the place of the server's for a tag and ABI. */
    void addDebugSo(String soTag, String cpuAbi, String soPath);

    /**
     * Reports the outcome of prepareSoFiles: exactly one of success or an error.
     */
    interface Callback {
        void onSuccess();

        void onError(EsException e);
    }

    /**
     * Adds download progress reports on top of the outcome callbacks.
     */
    interface ProgressCallback extends Callback {
        void onDownloadProgress(int progress);
    }
}

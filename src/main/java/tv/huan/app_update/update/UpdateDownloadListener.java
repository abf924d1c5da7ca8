/*
 * Callbacks for a download's progress value and its start, waiting, pause, success, error and
 * cancel states.
 */
package tv.huan.app_update.update;

public interface UpdateDownloadListener {

    void onProgress(int progress);

    void onDownloadStart();

    void onDownloadWaiting();

    void onDownloadPause();

    void onDownloadSuccess();

    void onDownloadError();

    void onDownloadCancel();
}

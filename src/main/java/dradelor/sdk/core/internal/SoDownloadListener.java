/*
 * Download listener tied to one queued so task, relaying download progress to that task's
 * callback.
 */
package dradelor.sdk.core.internal;

import download.DownloadListener;

import dradelor.sdk.support.ISoManager;

class SoDownloadListener extends DownloadListener {
    final SoManager soManager;
    final SoManager.SoTask task;

    SoDownloadListener(SoManager soManager, SoManager.SoTask task) {
        this.soManager = soManager;
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        // Only callbacks that also implement ProgressCallback see progress; a plain or null
        // callback gets nothing, since instanceof is false for null.
        if (task.callback instanceof ISoManager.ProgressCallback) {
            ((ISoManager.ProgressCallback) task.callback).onDownloadProgress(progress);
        }
    }
}

package tv.huan.app_update.update.download.notify;

import java.util.Observable;
import java.util.Observer;

import tv.huan.app_update.update.download.core.DownloadEntry;

/**
 * Watches QuietDownloader's downloads; notifyUpdate runs on the main thread with a copy of the
 * entry as it was when its state changed.
 */
public abstract class DataUpdatedWatcher implements Observer {

    public abstract void notifyUpdate(DownloadEntry entry);

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DownloadEntry) {
            notifyUpdate((DownloadEntry) arg);
        }
    }
}

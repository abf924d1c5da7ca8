/*
 * Sends one tracking event through PluginApi.upload and logs the returned code; a non-200 code
 * reschedules this same task on the executor, while an exception is only logged.
 */
package tracking;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.thread.Executors;

import api.PluginApi;
import dradelor.sdk.core.count.BaseEvent;

public class UploadTask implements Runnable {
    private final BaseEvent event;

    private String sessionId;

    private int retryCount = 0;

    public UploadTask(BaseEvent event, String sessionId) {
        this.event = event;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        try {
            int code = PluginApi.upload(event);
            L.logIF("track upload -> code is -> " + code + "   params is : " + event.toString());
            if (code != 200) {
                // The count is checked before it increments, so at most three attempts run: two
                // retries, each after a 500 ms pause.
                if (retryCount++ < 2) {
                    Thread.sleep(500);
                    Executors.get().execute(this);
                }
            }
        } catch (Exception e) {
            L.logWF("count " + event.toJsonString(), e);
        }
    }
}

/*
 * Gives a call the logging listener only when its request has the header "tracking" equal to "1".
 * Calls without that header or with any other value get EventListener.NONE, and Objects.equals
 * handles the missing header.
 */
package events;

import io.github.obdania.network.okhttp.LoggerEventListenerFactory;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.EventListener;

public class TrackingEventListenerFactory extends LoggerEventListenerFactory {

    @Override
    public EventListener create(Call call) {
        String tracking = call.request().header("tracking");
        if (Objects.equals(tracking, "1")) {
            return new LoggingEventListener(logger);
        } else {
            return EventListener.NONE;
        }
    }
}

/*
 * Gives OkHttp calls a NetEventListener only when the request's tracking header is exactly 1; all
 * other calls, including ones without the header, get EventListener.NONE.
 */
package app.listener;

import io.github.obdania.network.okhttp.LoggerEventListenerFactory;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.EventListener;

public class TrackingListenerFactory extends LoggerEventListenerFactory {

    @Override
    public EventListener create(Call call) {
        String tracking = call.request().header("tracking");
        if (Objects.equals(tracking, "1")) {
            return new NetEventListener(logger);
        }
        return EventListener.NONE;
    }
}

package dradelor.sdk.support.track;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.thread.Executors;

import dradelor.sdk.core.count.BaseEvent;
import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.utils.DeviceCompat;

import io.github.obdania.network.okhttp.compat.NetworkCompat;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import tracking.CommonClickEvent;

/**
 * A click event sent straight to the track URL given to {@link #upload(String)}, not through the
 * track service group.
 */
public class EsDlnaClickEvent extends CommonClickEvent {

    public EsDlnaClickEvent name(String name) {
        withName(name);
        return this;
    }

    public EsDlnaClickEvent id(String id) {
        withEsId(id);
        return this;
    }

    @Override
    public void upload(String url) {
        post(this, url);
    }

    /**
     * Posts the event's JSON to the URL on the shared background executor, once; the answer is only
     * logged.
     */
    static void post(BaseEvent event, String url) {
        if (DeviceCompat.isReportDisabled()) {
            return;
        }
        Executors.get().execute(() -> {
            Request request = new Request.Builder()
                    .url(url)
                    .post(NetworkCompat.requestBody().create(event.toJsonString(),
                            MediaType.get("application/json; charset=utf-8")))
                    .build();
            try (Response response = NetworkClients.createOkHttpBuilder().build().newCall(request).execute()) {
                L.logIF("track upload -> code is -> " + response.code() + "   params is : " + event);
            } catch (Exception e) {
                L.logWF("count " + event.toJsonString(), e);
            }
        });
    }
}

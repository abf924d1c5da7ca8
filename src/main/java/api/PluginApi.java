package api;

import app.service.TrackService;

import dradelor.sdk.core.count.BaseEvent;

import io.github.obdania.network.ApiManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Blocking calls to the ES track server. Call them off the main thread.
 */
public class PluginApi {

    /**
     * Posts one event to the track server and returns the HTTP status code.
     */
    public static int upload(BaseEvent event) throws IOException {
        Response<ResponseBody> response = ApiManager.get().getService(TrackService.class)
                .trackEvent(event.toMap()).execute();
        if (response.body() != null) {
            response.body().close();
        } else if (response.errorBody() != null) {
            response.errorBody().close();
        }
        return response.code();
    }
}

package app.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Track Service Interface
 */
public interface TrackService {

    /**
     * 事件上报
     */
    @Headers({
            "isEncode:true", "x-es-dy-group:track"
    })
    @POST("rp/api/v2/zero/event/track")
    Call<ResponseBody> trackEvent(@Body Map<String, Object> params);
}

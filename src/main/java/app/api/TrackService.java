/*
 * Retrofit service with a single event-tracking POST whose map body goes through the configured
 * converter.
 */
package app.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TrackService {

	/**
	 * With no leading slash, the path resolves under the base URL's path.
	 */
	@Headers({"isEncode:true", "x-es-dy-group:track"})
	@POST("rp/api/v2/zero/event/track")
	Call<ResponseBody> trackEvent(@Body Map<String, Object> params);

}

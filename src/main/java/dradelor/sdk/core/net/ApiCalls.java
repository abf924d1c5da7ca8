/*
 * Static shortcuts that look up the ApiService implementation registered with ApiManager and
 * return an unexecuted Retrofit Call from it. Each caller still has to execute or enqueue that
 * Call, and the headers map is passed through as the call's only argument.
 */
package dradelor.sdk.core.net;

import com.google.gson.JsonObject;

import app.service.ApiService;

import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.PlgInfoEntity;

import io.github.obdania.network.ApiManager;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ApiCalls {
    public static Call<ResponseBody> fetchPluginFile(Map<String, String> headers) {
        return ApiManager.get().getService(ApiService.class).getRuntimeConfig(headers);
    }

    public static Call<NewBaseEntity<PlgInfoEntity>> fetchPluginInfo(Map<String, String> headers) {
        return ApiManager.get().getService(ApiService.class).getPlugin(headers);
    }

    /**
     * Unlike the other two, this map takes Object values, and the reply is parsed as a raw Gson
     * JsonObject.
     */
    public static Call<JsonObject> postJsonRequest(Map<String, Object> headers) {
        return ApiManager.get().getService(ApiService.class).getPluginList(headers);
    }
}

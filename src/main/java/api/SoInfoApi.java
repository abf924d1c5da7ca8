package api;

import android.text.TextUtils;

import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.PlgInfoEntity;
import dradelor.sdk.core.entity.SoInfoEntity;
import dradelor.sdk.core.net.ApiCalls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Blocking calls to the ES API server for plugin packages. Call them off the main thread.
 */
public class SoInfoApi {

    /**
     * Asks the server (getPlugin) for the current package of one plugin. An HTTP error or an empty
     * body is thrown as an IOException; the server's own failure comes back in the entity.
     */
    public static NewBaseEntity<PlgInfoEntity> fetch(String pkg, String channel) throws IOException {
        Map<String, String> params = new HashMap<>(2);
        params.put("packageName", pkg);
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        Response<NewBaseEntity<PlgInfoEntity>> response = ApiCalls.fetchPluginInfo(params).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("getPlugin " + response.code() + " " + response.message());
        }
        return response.body();
    }

    /**
     * Asks the server (getSo) for the native library package of tag built for abi; the same call
     * as {@link PluginApi#getSoInfo}.
     */
    public static NewBaseEntity<SoInfoEntity> requestSoInfo(String tag, String abi) throws IOException {
        return PluginApi.getSoInfo(tag, abi);
    }
}

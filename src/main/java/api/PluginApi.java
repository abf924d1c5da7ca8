package api;

import app.service.ApiService;
import app.service.TrackService;

import dradelor.sdk.core.count.BaseEvent;
import dradelor.sdk.core.entity.BaseEntity;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.SoInfoEntity;
import dradelor.sdk.support.EsException;

import io.github.obdania.network.ApiManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Blocking calls to the ES API and track servers. Call them off the main thread.
 */
public class PluginApi {

    /**
     * Asks the API server (cardInfo) for the package of an ES app: {es_package, es_package_ver,
     * clientEsPackageVer}. A transport error or an empty body is thrown as EsException.
     */
    public static BaseEntity<InfoEntity> requestInfo(Map<String, String> params) {
        try {
            Response<BaseEntity<InfoEntity>> response = ApiManager.get().getService(ApiService.class)
                    .getCardInfo(new HashMap<String, Object>(params)).execute();
            if (response.body() == null) {
                throw new EsException(response.code(), "cardInfo " + response.message());
            }
            return response.body();
        } catch (IOException e) {
            throw new EsException(-1001, e.toString());
        }
    }

    /**
     * Asks the API server (getSo) for the native library package of tag built for abi.
     */
    public static NewBaseEntity<SoInfoEntity> getSoInfo(String tag, String abi) throws IOException {
        Map<String, String> params = new HashMap<>(2);
        params.put("packageName", tag);
        params.put("osCpuAbi", abi);
        Response<NewBaseEntity<SoInfoEntity>> response = ApiManager.get().getService(ApiService.class)
                .getSoInfo(params).execute();
        if (response.body() == null) {
            throw new IOException("getSo " + response.code() + " " + response.message());
        }
        return response.body();
    }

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

package dradelor.sdk.core.ext.loadproxy;

import app.service.ApiService;

import dradelor.sdk.core.entity.BaseEntity;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.support.EsException;

import io.github.obdania.network.ApiManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * The load proxy of encrypted packages (EsData.useDefaultProxy() false): the info comes from the
 * TV info API, whose bodies go through the codec. Blocking; call it off the main thread.
 */
public class BaseLoadProxy implements LoadProxy {

    @Override
    public InfoEntity requestInfo(Map<String, String> params) {
        Response<BaseEntity<InfoEntity>> response;
        try {
            response = ApiManager.get().getService(ApiService.class)
                    .getTvInfo(new HashMap<String, Object>(params)).execute();
        } catch (IOException e) {
            throw new EsException(-1001, e.toString());
        }
        BaseEntity<InfoEntity> body = response.body();
        if (body == null) {
            throw new EsException(response.code(), "tvinfo " + response.message());
        }
        if (!body.isSuccess()) {
            throw new EsException(body.code, body.msg);
        }
        return body.data;
    }

    /**
     * The package is kept as it came (its "2_" name tells that it is encrypted): returns 1.
     */
    @Override
    public int processFile(File source, File target) {
        return 1;
    }
}

/*
 * Load proxy that requests package info through PluginApi and accepts downloaded files without
 * processing them.
 */
package app.proxy;

import api.PluginApi;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.entity.BaseEntity;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.ext.loadproxy.BaseLoadProxy;
import dradelor.sdk.support.EsException;

import java.io.File;
import java.util.Map;

/**
 * 默认代理
 */
public class DefaultLoadProxy extends BaseLoadProxy {

    @Override
    public InfoEntity requestInfo(Map<String, String> params) {
        L.logIF("req with default proxy");
        BaseEntity<InfoEntity> resp = PluginApi.requestInfo(params);
        // A failed response becomes an EsException with the response's code and message, which
        // stops fetchInfo.
        if (!resp.isSuccess()) {
            L.logEF("request card info err! code:"+resp.code+", msg:"+resp.msg);
            throw new EsException(resp.code, resp.msg);
        }
        InfoEntity infoEntity = resp.data;
        // es_enc is set to false on every successful response.
        infoEntity.es_enc = false;
        return infoEntity;
    }

    @Override
    public int processFile(File source, File target) {
        // PluginLoader reads a result of 1 as "move the source onto the target name".
        return 1;
    }

}

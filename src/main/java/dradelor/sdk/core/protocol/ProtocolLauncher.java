package dradelor.sdk.core.protocol;

import dradelor.sdk.core.EsData;
import dradelor.sdk.support.args.EsMap;

import escore.EsKitManager;

import org.json.JSONObject;

/**
 * Runs a launch protocol: {"pkg": ES app package, "args": {...}} starts that app with the args,
 * and the caller's referer goes along as the launch's "from" params.
 */
public class ProtocolLauncher {

    public static void launch(EsMap referer, JSONObject protocol) {
        EsData data = new EsData();
        data.setAppPackage(protocol.optString("pkg"));
        JSONObject args = protocol.optJSONObject("args");
        if (args != null) {
            data.setArgs(args.toString());
        }
        EsMap params = new EsMap();
        params.pushMap("from", referer);
        data.setParams(params);
        EsKitManager.get().start(data);
    }
}

package tv.huan.app_update.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a request to the update server: the action, the app's credentials (key, secret and
 * package, in the "developer" block the app's other server requests use) and the action's params.
 */
public class SilenceRequest {

    private final String action;
    private final ParamBean param;

    public SilenceRequest(String action, ParamBean param) {
        this.action = action;
        this.param = param;
    }

    /**
     * The package name is left out when context is null.
     */
    public String toJson(Context context) throws JSONException {
        JSONObject developer = new JSONObject();
        developer.put("apikey", BasicConfig.SILENCE_API_KEY);
        developer.put("secretkey", BasicConfig.SILENCE_SECRET_KEY);
        if (context != null) {
            developer.put("packagename", context.getPackageName());
        }
        JSONObject root = new JSONObject();
        root.put("action", action);
        root.put("developer", developer);
        root.put("param", param == null ? new JSONObject() : param.toJson());
        return root.toString();
    }

    public static class ParamBean {
        private String channelCode;
        private String channelCode2;
        private int versionCode;

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public void setChannelCode2(String channelCode2) {
            this.channelCode2 = channelCode2;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("channelCode", channelCode);
            json.put("channelCode2", channelCode2);
            json.put("versionCode", versionCode);
            return json;
        }
    }
}

/*
 * Subclass of Hippy's DefaultHttpAdapter that replaces its connection-configuration hook. When the
 * request carries a non-empty proxy host and a positive port, it sets them on the request again
 * and logs the proxy; otherwise it does nothing. createUrlConnection only defers to the parent.
 */
package hippy.http;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import com.tencent.mtt.hippy.adapter.http.DefaultHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProxyHttpAdapter extends DefaultHttpAdapter {

    @Override
    protected void configUrlConnection(HippyHttpRequest request, URL destinationUrl) {
        String proxyHostName = request.getProxyHostName();
        int proxyPort = request.getProxyPort();
        if (!TextUtils.isEmpty(proxyHostName) && proxyPort > 0) {
            request.setProxy(proxyHostName, proxyPort);
            L.logIF("fetch with proxy " + proxyHostName + ":" + proxyPort);
        }
    }

    @Override
    protected HttpURLConnection createUrlConnection(HippyHttpRequest request, URL destinationUrl) throws IOException {
        return super.createUrlConnection(request, destinationUrl);
    }
}

/*
 * Exposes an engine request and its response through the deprecated Response interface, reading
 * status, headers, body stream and metrics from them on each call. Each header accessor builds a
 * new collection on every call by visiting the response headers.
 */
package com.alibaba.mbg.unet.internal;

import android.text.TextUtils;

import com.alibaba.mbg.unet.Response;
import com.uc.base.net.unet.HttpHeaders;
import com.uc.base.net.unet.impl.UnetHttpRequest;
import com.uc.base.net.unet.impl.UnetHttpResponse;

import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ResponseImpl implements Response {

    private UnetHttpRequest mReq;
    private UnetHttpResponse mResp;
    /**
     * Holds only the request URL, which the constructor adds once.
     */
    private List<String> mUrlChain = new ArrayList<>();

    public ResponseImpl(UnetHttpRequest req, UnetHttpResponse resp) {
        mReq = req;
        mResp = resp;
        mUrlChain.add(req.getConfig().getUrlString());
    }

    @Override
    public Map<String, List<String>> getAllHeaders() {
        Map<String, List<String>> allHeaders = new HashMap<>();
        mResp.headers().forEach(new HttpHeaders.HeaderVisitor() {
            @Override
            public void header(String key, String value) {
                // Groups repeated header names into one list in visit order; for example, two
                // Set-Cookie headers give one key with two values. Keys are matched exactly, so
                // names that differ only in case stay separate.
                List<String> strings = allHeaders.get(key);
                if (strings == null) {
                    strings = new ArrayList<>();
                    allHeaders.put(key, strings);
                }
                strings.add(value);
            }
        });
        return allHeaders;
    }

    @Override
    public List<Map.Entry<String, String>> getAllHeadersAsList() {
        List<Map.Entry<String, String>> allHeaders = new ArrayList<>();
        mResp.headers().forEach(new HttpHeaders.HeaderVisitor() {
            @Override
            public void header(String key, String value) {
                // Keeps every header as its own entry in visit order, duplicates included.
                allHeaders.add(new AbstractMap.SimpleEntry<String, String>(key, value));
            }
        });
        return allHeaders;
    }

    @Override
    public int getHttpStatusCode() {
        return mResp.getStatusCode();
    }

    @Override
    public String getHttpStatusText() {
        return mResp.getStatusMessage();
    }

    @Override
    public String getLastLocation() {
        // Both engines store the redirect target in the response's contentType field.
        return mResp.getContentType();
    }

    @Override
    public String[] getMetricInfoArray() {
        return new String[0];
    }

    @Override
    public String getNegotiatedProtocol() {
        // Both engines store the negotiated protocol in the response's url field.
        return mResp.getUrl();
    }

    @Override
    public long getReceivedBytesCount() {
        if (null == this.mReq) {
            return 0;
        }
        // The received byte count comes from the request's metric map under "rbc". A missing,
        // empty or unparsable value gives 0.
        String count = this.mReq.metric().get("rbc");
        if (!TextUtils.isEmpty(count)) {
            try {
                return Long.parseLong(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public String getUrl() {
        // Reads the URL from the request config, the same value stored as the first entry of
        // mUrlChain.
        return this.mReq.getConfig().getUrlString();
    }

    @Override
    public List<String> getUrlChain() {
        return mUrlChain;
    }

    @Override
    public InputStream readResponse() {
        return mResp.responseBody().getInputStream();
    }

    @Override
    public boolean wasCached() {
        return false;
    }
}

/*
 * Read-only view of a legacy request's outcome: status, headers as a map or an ordered list,
 * redirect chain and last location, negotiated protocol, received byte count, cache flag and body
 * stream.
 */
package com.alibaba.mbg.unet;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Response of a legacy {@link Request}.
 */
@Api
public interface Response {
    Map<String, List<String>> getAllHeaders();

    List<Map.Entry<String, String>> getAllHeadersAsList();

    int getHttpStatusCode();

    String getHttpStatusText();

    String getLastLocation();

    String[] getMetricInfoArray();

    String getNegotiatedProtocol();

    long getReceivedBytesCount();

    String getUrl();

    List<String> getUrlChain();

    InputStream readResponse();

    boolean wasCached();
}

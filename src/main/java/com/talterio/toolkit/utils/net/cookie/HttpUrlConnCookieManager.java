/*
 * Acts as a java.net cookie handler that keeps HttpURLConnection cookies in WebView's
 * CookieManager, so native requests and web pages share one cookie jar. put() writes each
 * Set-Cookie or Set-Cookie2 value from a response into WebView under the request URL, then flushes
 * once if anything was stored. get() returns WebView's cookie string for the URL as a single
 * Cookie header. The inherited cookie store is not used, and getCookieStore() throws.
 */
package com.talterio.toolkit.utils.net.cookie;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.talterio.toolkit.utils.log.SLog;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HttpUrlConnCookieManager extends CookieManager {
  private final android.webkit.CookieManager webCookieManager;

  @SuppressLint("NewApi")
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  HttpUrlConnCookieManager(CookieStore store,
                           CookiePolicy cookiePolicy,
                           Context context) {
    // createInstance must run before CookieSyncManager.getInstance(), which flushCookies and
    // CookieUtil call; a failure here is only logged.
    super(null, cookiePolicy);
    try {
      CookieSyncManager.createInstance(context).startSync();
    } catch (Exception e) {
      if (SLog.DEBUG) e.printStackTrace();
    }
    webCookieManager = android.webkit.CookieManager.getInstance();
    // Drops expired cookies once, when the handler is created.
    webCookieManager.removeExpiredCookie();
  }

  @Override
  public CookieStore getCookieStore() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void put(URI uri, Map<String, List<String>> responseHeaders)
      throws IOException {
    // Save cookies from the response
    if (uri != null && responseHeaders != null && responseHeaders.size() != 0) {
      String url = uri.toString();
      boolean flushNeeded = false;
      for (String headerKey : responseHeaders.keySet()) {
        // Keys match ignoring case; the null key, which HttpURLConnection uses for the status
        // line, is skipped.
        if (headerKey != null
            && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey
            .equalsIgnoreCase("Set-Cookie"))) {
          // save cookies
          for (String headerValue : responseHeaders.get(headerKey)) {
            if (SLog.DEBUG) SLog.logD("存储cookie：" + headerValue);
            if (SLog.DEBUG) SLog.logD("存储cookie，URL为：" + url);
            // Values containing "p00001" in either case are not stored and do not trigger a flush.
            if (headerValue != null
                && (headerValue.contains("p00001") || headerValue.contains("P00001"))) {
              // 含 p00001 的 cookie 不存储
              if (SLog.DEBUG) SLog.logD("存储cookie：it is seem to be qy cookie不存了");
              continue;
            }
            flushNeeded = true;
            webCookieManager.setCookie(url, headerValue);
          }
        }
      }
      // One flush after all headers rather than one per cookie.
      if (flushNeeded) {
        flushCookies();
      }
    }
  }

  /**
   * Persists cookies with flush() on API 21 and later and with CookieSyncManager.sync() before
   * that. Any Throwable is only logged, so a failed flush never fails response handling.
   */
  private void flushCookies() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webCookieManager.flush();
      } else {
        CookieSyncManager.getInstance().sync();
      }
    } catch (Throwable t) {
      if (SLog.DEBUG) t.printStackTrace();
    }
  }

  @Override
  public Map<String, List<String>> get(URI uri,
                                       Map<String, List<String>> responseHeaders)
      throws IOException {
    if (uri == null || responseHeaders == null) {
      throw new IllegalArgumentException("Argument is null");
    }

    String url = uri.toString();
    Map<String, List<String>> cookieMap = new HashMap<>();

    // get all cookies for the connection
    String cookies = webCookieManager.getCookie(url);
    // With no cookies the map stays empty and no Cookie header is added; otherwise the whole "a=1;
    // b=2" string goes in as one value.
    if (cookies != null) {
      cookieMap.put("Cookie",
          Arrays.asList(cookies));
    }

    if (SLog.DEBUG) SLog.logD(url + "  获得cookie：" + Arrays.asList(cookies));
    return cookieMap;
  }
}

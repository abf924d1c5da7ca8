/*
 * Wraps WebView cookie handling. One entry sets up a cookie handler through CookieContext and
 * turns any failure into false. The other expires every cookie WebView returns for a domain by
 * rewriting each name with an empty value and a past expiry, once for each spelling of the domain.
 */
package com.talterio.toolkit.utils.net.cookie;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talterio.toolkit.utils.log.SLog;

import java.util.HashSet;

public class CookieUtil {
  /**
   * Any Exception or Throwable from the handler setup is swallowed and reported as false.
   */
  public static boolean InitCookieHandler(Context context) {
    try {
      return CookieContext.InitCookieHandler(context);
    } catch (Exception e) {
      if (SLog.DEBUG) e.printStackTrace();
    } catch (Throwable e) {
      if (SLog.DEBUG) e.printStackTrace();
    }
    return false;
  }

  private static HashSet<String> getDomainVariants(String url) {
    HashSet<String> variants = new HashSet<>();
    // getHost() is null for a string with no scheme, such as a plain domain; use the string itself.
    String host = Uri.parse(url).getHost();
    if (host == null) host = url;

    variants.add(host);
    variants.add("." + host);

    if (host.indexOf(".") != host.lastIndexOf(".")) {
      variants.add(host.substring(host.indexOf('.')));
    }

    return variants;
  }

  public static void deleteCookiesForDomain(String domain) {
    CookieManager cookieManager = CookieManager.getInstance();
    if (cookieManager == null) return;
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT < 11) { // API 11 below
      // 0.strip leading dot from domain
      if (domain.startsWith(".")) {
        domain = domain.substring(1);
      }
      if (SLog.DEBUG) SLog.logD("domain：" + domain);
    }
    // 1.get all cookies.
    String cookies = cookieManager.getCookie(domain);
    if (SLog.DEBUG) SLog.logD(domain + " 对应的cookie：" + cookies);
    // 2.delete cookies.
    if (cookies != null) {
      String[] cookiesArr = cookies.split(";");
      for (String cookie : cookiesArr) {
        // Only the name part nameValue[0] is kept; the value is replaced by an empty one.
        String[] nameValue = cookie.split("=");
        for (String variantDomain : getDomainVariants(domain)) {
          // 3.set all the cookies name match.
          cookieManager.setCookie(variantDomain, nameValue[0] + "="
              + "; Expires=Wed, 31 Dec 2015 23:59:59 GMT");
          if (SLog.DEBUG) SLog.logD("包含的domain：" + variantDomain);
        }
      }
      // Reached only when cookies were found, so an empty lookup writes nothing.
      CookieSyncManager.getInstance().sync();
    }
  }
}

/*
 * Moves requests of a named domain group to another host from ConfigManager when the current host
 * fails with a network error. The chosen host is held in replaceHost and replaceGroup, which every
 * call through this instance shares. Once one call has switched, intercept rewrites later requests
 * of that group up front. On failure, proceedWithDomainSwitch first asks the group's current
 * config for another domain. Only if none is found does it refresh the config and try once more,
 * recursing on each switched request.
 */
package dradelor.sdk.core.net.interceptor;

import tracking.DynamicDomainEvent;

import android.net.Uri;
import android.text.TextUtils;

import app.config.ConfigManager;
import app.config.DomainGroup;
import app.tag.RequestTag;

import io.github.obdania.network.okhttp.LoggerInterceptor;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.SmartDns;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class DomainSwitchInterceptor extends LoggerInterceptor {
    /**
     * The host requests are redirected to; it is null before any switch and after a reset, and
     * replaceGroup names the group it was chosen for.
     */
    private String replaceHost;
    private String replaceGroup;

    private String parseHost(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * With reset, the previous choice is dropped so a fresh domain is picked; the method returns
     * null when no domain could be chosen.
     */
    private synchronized Request switchDomain(Request request, String group, boolean reset) {
        if (reset) {
            replaceHost = null;
        }
        return tryDomainSwitch(request, group) ? applyReplacedHost(request) : null;
    }

    private synchronized Request applyReplacedHost(Request request) {
        String group = getGroup(request);
        if (TextUtils.isEmpty(replaceHost) || !TextUtils.isEmpty(group) && !group.equals(replaceGroup)) {
            return request;
        }

        HttpUrl newUrl = request.url().newBuilder().host(replaceHost).build();
        Request newRequest = request.newBuilder().url(newUrl).build();
        if (mLogger.isDebug()) {
            mLogger.d("okhttp_.domain_switch", "replace " + request.url().newBuilder() + " to " + replaceHost);
        }

        return newRequest;
    }

    private Response proceedWithDomainSwitch(Chain chain, Request request) throws IOException {
        String tag = "okhttp_.domain_switch";
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (mLogger.isDebug()) {
                mLogger.d(tag, "domain switch start");
            }
            // Only the three network exception types trigger a switch, and only for requests that
            // carry a group header; everything else is rethrown.
            if (isNetworkError(e)) {
                String group = getGroup(request);
                if (mLogger.isDebug()) {
                    mLogger.d(tag, "group: " + group);
                }

                if (!TextUtils.isEmpty(group)) {
                    // Each failure resets the choice, so a switched host that also fails is
                    // replaced by a domain picked with that failing host as origin.
                    Request switched = switchDomain(request, group, true);
                    if (switched != null) {
                        return proceedWithDomainSwitch(chain, switched);
                    }

                    // When the current config offers no domain, the group's config is refreshed,
                    // and the request is retried only if the refresh reports a change and a domain
                    // can then be chosen.
                    boolean changed = ConfigManager.getInstance().refreshConfig(group);
                    if (mLogger.isDebug()) {
                        mLogger.d(tag, "changed: " + changed);
                    }
                    if (changed) {
                        // Because reset is false here, a host already chosen by another call of
                        // the same group is reused; otherwise a domain is picked from the
                        // refreshed config.
                        switched = switchDomain(request, group, false);
                        if (switched != null) {
                            // The switch event and the full DNS cache clear happen only on this
                            // refreshed-config path, not on the first switch above.
                            DynamicDomainEvent event = new DynamicDomainEvent()
                                    .withGroup(group)
                                    .withMessage(e.toString());
                            RequestTag requestTag = request.tag(RequestTag.class);
                            if (requestTag != null) {
                                event.withRequestId(requestTag.getRequestId());
                            }
                            event.uploadDefault();

                            // The client's resolver must be a SmartDns here, and all its cached
                            // addresses are dropped so the new hosts resolve afresh.
                            SmartDns smartDns = (SmartDns) NetworkCompat.client().getClient(chain.call()).dns();
                            smartDns.clearAllCache();

                            return proceedWithDomainSwitch(chain, switched);
                        }
                    }
                }
            }
            throw e;
        } finally {
            if (mLogger.isDebug()) {
                mLogger.d(tag, "domain switch end");
            }
        }
    }

    /**
     * Returns true and sets replaceHost when it has a usable host for the request's group. With
     * nothing switched yet, it takes the group's next available domain relative to the request's
     * own host. With a host already switched for the same group, it agrees to reuse it, unless the
     * request is already on that host.
     */
    private boolean tryDomainSwitch(Request request, String group) {
        String originHost = request.url().host();
        String tag = "okhttp_.domain_switch";
        if (TextUtils.isEmpty(replaceHost)) {
            // 第一次切换
            mLogger.e(tag, "first switch " + request.url());
            DomainGroup domainGroup = ConfigManager.getInstance().getGroup(group);
            boolean canSwitch = domainGroup.hasNextDomain();
            if (mLogger.isDebug()) {
                mLogger.e(tag, "can switch domain " + canSwitch);
            }
            if (canSwitch) {
                DomainGroup.Domain domain = domainGroup.getAvailableDomain(originHost);
                if (mLogger.isDebug()) {
                    mLogger.d(tag, "switch domain:" + domain);
                }
                if (domain != null) {
                    replaceHost = parseHost(domain.getHost2());
                    replaceGroup = group;
                    return true;
                }
            }
        } else if (group.equals(replaceGroup) && !originHost.equals(replaceHost)) {
            // 已经切换, 使用已经使用的域名
            mLogger.e(tag, "use switched " + request.url());
            return true;
        }
        return false;
    }

    /**
     * The group name comes from the x-es-dy-group request header; a null or empty value means the
     * request never switches.
     */
    public static String getGroup(Request request) {
        return request.header("x-es-dy-group");
    }

    public static boolean isNetworkError(IOException e) {
        return e instanceof UnknownHostException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Any existing switch is applied before the first attempt, so requests skip a host that
        // already failed for their group.
        return proceedWithDomainSwitch(chain, applyReplacedHost(request));
    }
}

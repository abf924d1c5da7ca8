/*
 * Moves requests of a domain group to another domain when they fail with UnknownHostException,
 * SocketTimeoutException or ConnectException. The group comes from the "x-es-dy-group" header. On
 * failure a new host is picked from ConfigManager's DomainGroup and stored in switchedHost and
 * switchedGroup, and the request is retried with the rewritten URL. If no domain can be picked,
 * the group's configuration is refreshed and the pick is tried again. Only that path reports a
 * DynamicDomainEvent and clears all SmartDns caches.
 */
package interceptors;

import app.network.config.ConfigManager;
import app.network.config.DomainGroup;
import app.util.LongValueHolder;

import tracking.DynamicDomainEvent;

import android.net.Uri;
import android.text.TextUtils;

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
     * Host that requests of switchedGroup are sent to. It stays null until a switch succeeds and
     * is reset to null at the start of each switch attempt.
     */
    private String switchedHost;

    private String switchedGroup;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The stored host is applied before the first attempt, so a request sent after a switch
        // does not first try the failed host.
        return proceedWithDomainSwitch(chain, applySwitchedHost(chain.request()));
    }

    private Response proceedWithDomainSwitch(Chain chain, Request request) throws IOException {
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (logger.isDebug()) {
                logger.d("okhttp_.domain_switch", "domain switch start");
            }
            if (isNetworkFailure(e)) {
                String group = groupOf(request);
                if (logger.isDebug()) {
                    logger.d("okhttp_.domain_switch", "group: " + group);
                }
                // Requests without the group header are never switched, and their exception is
                // rethrown.
                if (!TextUtils.isEmpty(group)) {
                    Request switched;
                    // Resetting and re-picking the host happen under one lock, so concurrent
                    // failures cannot interleave between the reset and the new choice.
                    synchronized (this) {
                        switchedHost = null;
                        switched = trySwitchDomain(request, group) ? applySwitchedHost(request) : null;
                    }
                    if (switched != null) {
                        // Recurses: if the switched host also fails, another domain is picked the
                        // same way.
                        return proceedWithDomainSwitch(chain, switched);
                    } else {
                        // No domain left to switch to: refresh the group and try once more.
                        boolean result = ConfigManager.getInstance().refresh(group);
                        if (logger.isDebug()) {
                            logger.d("okhttp_.domain_switch", "changed: " + result);
                        }
                        if (result) {
                            synchronized (this) {
                                switchedHost = null;
                                switched = trySwitchDomain(request, group) ? applySwitchedHost(request) : null;
                            }
                            if (switched != null) {
                                DynamicDomainEvent event = new DynamicDomainEvent()
                                        .withGroup(group)
                                        .withMessage(e.toString());
                                LongValueHolder holder = request.tag(LongValueHolder.class);
                                if (holder != null) {
                                    event.withRequestId(holder.getValue());
                                }
                                event.report();

                                ((SmartDns) NetworkCompat.client().getClient(chain.call()).dns())
                                        .clearAllCache();
                                return proceedWithDomainSwitch(chain, switched);
                            }
                        }
                    }
                }
            }
            throw e;
        } finally {
            if (logger.isDebug()) {
                logger.d("okhttp_.domain_switch", "domain switch end");
            }
        }
    }

    /**
     * Matches the same three exception types as DnsSwitchInterceptor.isDnsFailure.
     */
    public static boolean isNetworkFailure(IOException e) {
        return e instanceof UnknownHostException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException;
    }

    public static String groupOf(Request request) {
        return request.header("x-es-dy-group");
    }

    /**
     * Both callers reset switchedHost first, so the first branch runs. It asks the group for a
     * next domain, passing the current host to pickDomain, and stores the host of that domain's
     * URL. It returns false when the group has no next domain or none is picked.
     */
    private boolean trySwitchDomain(Request request, String group) {
        String requestHost = request.url().host();
        if (TextUtils.isEmpty(switchedHost)) {
            logger.e("okhttp_.domain_switch", "first switch " + request.url());
            ConfigManager manager = ConfigManager.getInstance();
            DomainGroup domainGroup = manager.getGroup(group);
            boolean canSwitch = domainGroup.hasNextDomain();
            if (logger.isDebug()) {
                logger.e("okhttp_.domain_switch", "can switch domain " + canSwitch);
            }
            if (canSwitch) {
                DomainGroup.Domain domain = domainGroup.pickDomain(requestHost);
                if (logger.isDebug()) {
                    logger.d("okhttp_.domain_switch", "switch domain:" + domain);
                }
                if (domain != null) {
                    // Only the host of the domain's URL is kept, because applySwitchedHost
                    // replaces just the host; the scheme, port and path come from the request.
                    switchedHost = hostOf(domain.getUrl());
                    switchedGroup = group;
                    return true;
                }
            }
        } else {
            // With a host already switched in, a request on any other host counts as switchable
            // without picking again.
            if (!requestHost.equals(switchedHost)) {
                logger.e("okhttp_.domain_switch", "use switched " + request.url());
                return true;
            }
        }
        return false;
    }

    private synchronized Request applySwitchedHost(Request request) {
        String group = groupOf(request);
        if (TextUtils.isEmpty(switchedHost) || !TextUtils.isEmpty(group) && !group.equals(switchedGroup)) {
            return request;
        }

        HttpUrl replacedUrl = request.url().newBuilder().host(switchedHost).build();
        if (logger.isDebug()) {
            logger.d("okhttp_.domain_switch", "replace " + request.url().newBuilder() + " to " + switchedHost);
        }
        return request.newBuilder().url(replacedUrl).build();
    }

    private String hostOf(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return host;
    }
}

/*
 * Resolves hostnames through an ordered list of resolvers. It uses one current resolver at a time
 * and moves to the next only when a caller asks through switchToNextDns. The Builder collects
 * sources as DoH URLs, Dns instances or ready DnsProxy objects, and the constructor turns each
 * into a DnsProxy that shares one logger and, for URLs, one HTTP client. lookup answers IP
 * literals directly, then tries the cache, then the current resolver; from that resolver's answer
 * it drops addresses the DnsFilter rejects and caches the rest. The current index is an
 * AtomicInteger, so concurrent switch requests move it only once.
 */
package io.github.obdania.network.okhttp.dns;

import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.log.Logger;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.cache.DnsNoneCache;
import io.github.obdania.network.okhttp.dns.cache.LoggerDnsCache;
import io.github.obdania.network.utils.Hosts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * 智能域名服务
 * 按顺序使用多个DNS,可切换到下一个DNS
 */
public class SmartDns implements Dns {

    /**
     * Fixed after construction. Lookups index into it through currentIndex, which the constructor
     * starts within range.
     */
    private final List<DnsProxy> dnsList = new LinkedList<>();

    /**
     * Only switchToNextDns changes it, using compare-and-set from the index the caller last used.
     */
    private final AtomicInteger currentIndex;

    private final LoggerDnsCache cache;

    private DnsFilter filter;

    private Logger logger;

    /**
     * Set by the first lookup that gets past the IP and cache checks. Until then, switchToNextDns
     * only clears the cache and never moves the index. It is volatile so that threads calling
     * switchToNextDns see the change.
     */
    private volatile boolean lookupStarted = false;

    private SmartDns(Builder builder) {
        int startIndex = 0;
        logger = builder.logger;
        if (logger == null) {
            logger = AndroidLogger.defaultLogger;
        }

        filter = builder.filter;
        if (filter == null) {
            filter = new SampleDnsFilter();
        }

        // The fallback client resolves through SYSTEM, so DoH server hostnames go to the system
        // resolver. It is used only for String sources. A supplied client is used as it is.
        OkHttpClient client = builder.client;
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .dns(SYSTEM)
                    .connectTimeout(builder.connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(builder.readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(builder.writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }

        // When this is true, three fixed DoH URLs are left out with a warning, so the list can be
        // shorter than the sources added. Other URLs are still used.
        final boolean systemLessLollipop = NetworkCompat.isSystemLessLollipop();
        //解析出DNS
        for (Object obj : builder.dnsSources) {
            DnsProxy proxy;
            // Given proxies are kept as they are, but the code below still sets this instance's
            // logger on them, replacing any they had.
            if (obj instanceof DnsProxy) {
                proxy = (DnsProxy) obj;
            } else if (obj instanceof Dns) {
                proxy = new DnsProxy((Dns) obj);
            } else if (obj instanceof String) {
                if (systemLessLollipop) {
                    final String url = (String) obj;
                    if (Objects.equals(url, "https://doh.pub/dns-query") ||
                            Objects.equals(url, "https://dns.alidns.com/dns-query") ||
                            Objects.equals(url, "https://doh.360.cn/dns-query")) {
                        logger.w("okhttp_.DnsSmart", "not support " + obj);
                        continue;
                    }
                }
                proxy = createProxy(client, (String) obj);
            } else {
                // Any other source type makes the whole build fail.
                throw new IllegalArgumentException("dns must be DnsProxy or Dns or String");
            }
            proxy.setLogger(logger);
            dnsList.add(proxy);
        }

        //创建缓存
        cache = builder.cache == null ? new DnsNoneCache() : builder.cache;
        // A null cache becomes DnsNoneCache, and whichever cache is used gets this instance's
        // logger.
        cache.setLogger(logger);

        //设置初始值
        if (builder.startIndex >= 0 && builder.startIndex < dnsList.size()) {
            startIndex = builder.startIndex;
        }
        // The range check uses the final list size. For example, three sources with one URL
        // skipped and startIndex 2 give 2 < 2, which is false, so the index starts at 0.
        currentIndex = new AtomicInteger(startIndex);
        logger.d("okhttp_.DnsSmart", "start index:" + startIndex);
    }

    private DnsProxy createProxy(OkHttpClient client, String url) {
        DnsOverHttps dns = new DnsOverHttps.Builder()
                .client(client)
                .url(HttpUrl.get(url))
                .build();
        // Known URLs get a short name from toDnsName, and any other URL serves as its own name.
        return new DnsProxy(toDnsName(url), dns);
    }

    private String toDnsName(String url) {
        switch (url) {
            case "https://dns.alidns.com/dns-query":
                return "ALI";
            case "https://doh.360.cn/dns-query":
                return "360";
            case "https://doh.pub/dns-query":
                return "TENCENT";
            default:
                return url;
        }
    }

    /**
     * Builds a new list, in the original order, of the addresses the filter accepts, and logs each
     * one it drops.
     */
    private List<InetAddress> filterIgnored(List<InetAddress> addresses) {
        final List<InetAddress> list = new ArrayList<>();
        for (InetAddress address : addresses) {
            if (filter.shouldIgnore(address)) {
                logger.i("okhttp_.DnsSmart", "DROP DNS " + address);
                continue;
            }
            list.add(address);
        }
        return list;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 是否支持切换DNS
     *
     * @return true -支持 false - 不支持
     */
    public boolean canSwitchDns() {
        // True while the current index is not the last. With 3 resolvers, indexes 0 and 1 give
        // true and 2 gives false. With an empty list, 0 < -1 is false.
        return currentIndex.get() < dnsList.size() - 1;
    }

    /**
     * 清除所有缓存
     */
    public void clearAllCache() {
        cache.clear();
    }

    /**
     * 清除域名缓存
     *
     * @param hostname 需要清除的域名
     */
    public void clearCache(String hostname) {
        logger.i("okhttp_.DnsSmart", "clear " + hostname);
        cache.clear(hostname);
    }

    /**
     * 获取当前DNS
     *
     * @return 可能为空， 不为空时一定是DnsProxy 对象
     */
    public DnsProxy getCurrentDns() {
        // Returns null when the list is empty.
        return dnsList.size() > 0 ? dnsList.get(getCurrentDnsIndex()) : null;
    }

    /**
     * 获取当前DNS下标
     *
     * @return 0-based
     */
    public int getCurrentDnsIndex() {
        return currentIndex.get();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        logger.d("okhttp_.DnsSmart", "--> lookup " + hostname);
        // IP literals skip both the cache and the resolvers, and getByName parses them without a
        // network query.
        if (Hosts.isValidIp(hostname)) {
            logger.i("okhttp_.DnsSmart", "skip!");
            return Collections.singletonList(InetAddress.getByName(hostname));
        }

        // A valid cache entry that comes back empty falls through to a fresh lookup by the
        // resolver.
        if (cache.isValid(hostname)) {
            final List<InetAddress> addresses = cache.get(hostname);
            logger.d("okhttp_.DnsSmart", "check dns cache " + addresses.size());
            if (!addresses.isEmpty()) {
                logger.i("okhttp_.DnsSmart", "use dns cache " + hostname + " " + addresses);
                return addresses;
            }
        }

        // Records that a real query happened, which lets later switchToNextDns calls move the
        // index.
        lookupStarted = true;
        if (dnsList.size() > 0 && currentIndex.get() < dnsList.size()) {
            final Dns dns = dnsList.get(currentIndex.get());
            logger.i("okhttp_.DnsSmart", "TRY " + dns);
            // UnknownHostException and other errors from the resolver propagate directly without
            // any switch. The caller decides whether to call switchToNextDns.
            final List<InetAddress> addresses = dns.lookup(hostname);
            logger.i("okhttp_.DnsSmart", "lookup " + hostname + " " + addresses);
            final List<InetAddress> filtered = filterIgnored(addresses);
            if (filtered.size() > 0) {
                cache.put(hostname, filtered);
                return filtered;
            }
        }

        // Also reached when the resolver list is empty.
        throw new UnknownHostException(hostname + " lookup end");
    }

    /**
     * 等待选择可用的dns
     * 使用当前索引
     *
     * @param domainName 域名
     * @return false - 已重置回第一个dns true - 其他情况
     */
    public boolean switchToNextDns(String domainName) {
        // Passes the index as read now. A caller that recorded the index of its failed lookup
        // should use the two-argument form, so a switch already made by another thread is not
        // repeated.
        return switchToNextDns(domainName, currentIndex.get());
    }

    /**
     * 等待选择可用的dns
     *
     * @param domainName        域名
     * @param selectingDnsIndex 使用哪个索引尝试
     * @return false - 已重置回第一个dns true - 其他情况
     */
    public boolean switchToNextDns(String domainName, int selectingDnsIndex) {
        // Before any real lookup there is no failed resolver to skip, so only the cached entry is
        // cleared and the caller is told to retry.
        if (!lookupStarted) {
            cache.clear(domainName);
            logger.d("okhttp_.DnsSmart", "first lookup");
            // An IP literal is never looked up, so trying it again would fail the same way.
            return !Hosts.isValidIp(domainName);
        }

        // With 3 resolvers, a failure at index 1 moves to 2 and returns true. A failure at index 2
        // resets to 0 and returns false.
        final int nextDnsIndex = selectingDnsIndex + 1;
        // Only a compare-and-set from the caller's index moves it, so several threads failing on
        // the same resolver advance it once. The threads that lose log the current index and still
        // return true, so they retry.
        if (nextDnsIndex < dnsList.size()) {
            //尝试下一个
            if (currentIndex.compareAndSet(selectingDnsIndex, nextDnsIndex)) {
                cache.clear(domainName);
                logger.d("okhttp_.DnsSmart", "to next " + nextDnsIndex);
            } else {
                logger.d("okhttp_.DnsSmart", "already switched " + selectingDnsIndex + " -> " + currentIndex.get());
            }
            return true;
        } else {
            //最后一个也不通，回到第一个
            if (currentIndex.compareAndSet(selectingDnsIndex, 0)) {
                // Only the thread that performs the reset returns false, which signals that the
                // list has wrapped back to the first resolver. A thread that lost the race returns
                // true below.
                cache.clear(domainName);
                logger.d("okhttp_.DnsSmart", "reset");
                return false;
            } else {
                logger.d("okhttp_.DnsSmart", "already switched " + selectingDnsIndex + " -> " + currentIndex.get());
            }
            return true;
        }
    }

    @Override
    public String toString() {
        // Writes each entry's toString on its own line under a header.
        final StringBuilder builder = new StringBuilder();
        builder.append("DNS_LIST:\n");
        for (Dns dns : dnsList) {
            builder.append(dns.toString()).append('\n');
        }
        return builder.toString();
    }

    public static final class Builder {

        /**
         * Holds Strings, Dns objects and DnsProxy objects in insertion order, which becomes the
         * resolver order. Types are checked only when the SmartDns is constructed.
         */
        private final List<Object> dnsSources = new LinkedList<>();

        private LoggerDnsCache cache;

        private int startIndex = 0;

        private Logger logger;

        private OkHttpClient client;

        private DnsFilter filter;

        /**
         * These timeouts apply only to the fallback client, which is built when setClient is not
         * used.
         */
        private int connectTimeoutMs = 5_000;
        private int readTimeoutMs = 5_000;
        private int writeTimeoutMs = 5_000;

        private Builder() {

        }

        /**
         * 360 dns
         *
         * @return builder
         */
        public Builder add360DOH() {
            return addDOH("https://doh.360.cn/dns-query");
        }

        /**
         * 阿里 dns
         *
         * @return builder
         */
        public Builder addAliDOH() {
            return addDOH("https://dns.alidns.com/dns-query");
        }

        /**
         * add doh
         *
         * @param url DNS
         * @return builder
         */
        public Builder addDOH(String url) {
            // Duplicates are not removed, so adding one URL twice creates two resolvers.
            dnsSources.add(url);
            return this;
        }

        /**
         * 添加DNS，不做类型解析
         *
         * @param dns 自定义dns
         * @return builder
         */
        public Builder addDns(Dns dns) {
            dnsSources.add(dns);
            return this;
        }

        /**
         * 加入系统DNS
         *
         * @return builder
         */
        public Builder addSystem() {
            // Stored as the raw Dns, so the constructor wraps it in a proxy named SYSTEM.
            dnsSources.add(SYSTEM);
            return this;
        }

        /**
         * 腾讯dns
         *
         * @return builder
         */
        public Builder addTencentDOH() {
            return addDOH("https://doh.pub/dns-query");
        }

        /**
         * 构建对象
         *
         * @return SmartDns
         */
        public SmartDns build() {
            return new SmartDns(this);
        }

        /**
         * 连接超时时间
         *
         * @param timeoutMs 毫秒
         * @return builder
         */
        public Builder connectTimeout(int timeoutMs) {
            this.connectTimeoutMs = timeoutMs;
            return this;
        }

        /**
         * 设置DNS缓存
         *
         * @param cache DNS缓存
         * @return builder
         */
        public Builder dnsCache(LoggerDnsCache cache) {
            this.cache = cache;
            return this;
        }

        /**
         * 设置DNS过滤器
         *
         * @param filter 过滤器实现
         * @return builder
         */
        public Builder filter(DnsFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * 提供Log实现
         *
         * @param logger 日志库
         * @return builder
         */
        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * 读取超时时间
         *
         * @param timeoutMs 毫秒
         * @return builder
         */
        public Builder readTimeout(int timeoutMs) {
            this.readTimeoutMs = timeoutMs;
            return this;
        }

        /**
         * 设置DoH请求使用的网络客户端
         *
         * @param client OkHttp 网络实现
         * @return builder
         */
        public Builder setClient(OkHttpClient client) {
            // A supplied client is used as it is for DoH lookups, and the three timeout settings
            // are then ignored.
            this.client = client;
            return this;
        }

        /**
         * 初始索引
         * 小于DNS列表时有效
         *
         * @param index 起始索引
         * @return builder
         */
        public Builder startIndex(int index) {
            // Checked only in the constructor, against the final list. Values out of range there
            // become 0.
            this.startIndex = index;
            return this;
        }

        /**
         * 写入超时时间
         *
         * @param timeoutMs 毫秒
         * @return builder
         */
        public Builder writeTimeout(int timeoutMs) {
            this.writeTimeoutMs = timeoutMs;
            return this;
        }

    }

}

/*
 * Ordered list of failover domains for one named group, with a cursor that only moves forward as
 * callers ask for a usable domain. advanceDomain, driven by getAvailableDomain, persists each step
 * in ConfigManager's store and posts a sticky DomainReplaceConfig event naming the group, the host
 * of the list's first domain (not the previous one) and the new host. restoreIndex puts a saved
 * cursor back for the group name.
 */
package app.config;

import app.listener.DomainReplaceConfig;
import app.network.config.ConfigCache;

import com.talterio.toolkit.utils.log.L;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DomainGroup {
    private final List<Domain> domains = new LinkedList<>();
    private long id;
    private String groupName;
    private final AtomicInteger currentIndex = new AtomicInteger(0);

    public static final class Domain {
        private String host;
        private final List<String> ips = new LinkedList<>();

        public String getNormalizedHost() {
            return normalizeUrl(host);
        }

        private String normalizeUrl(String url) {
            if (url != null && !url.trim().isEmpty()) {
                url = url.trim();

                while (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }

                String hostPath = url.replaceFirst("^https?://", "");
                if (hostPath.contains("/")) {
                    url = url + "/";
                }

                return url;
            } else {
                return url;
            }
        }

        public void addIp(String ip) {
            ips.add(ip);
        }

        public String getHost2() {
            return host;
        }

        public String getBaseUrl() {
            return host.endsWith("/") ? host : host + "/";
        }

        public void setHost(String host) {
            this.host = host;
        }

        public List<String> getIps() {
            return ips;
        }

        /**
         * Returns an empty string, after a warning log, when host is not a URL java.net.URL
         * accepts.
         */
        public String parseHostName() {
            try {
                URL url2 = new URL(host);
                return url2.getHost();
            } catch (Exception e) {
                L.logW("get normalized host", e);
                return "";
            }
        }

        @Override
        public String toString() {
            return "{" +
                    "Host='" + host + '\'' +
                    ", Ips=" + ips +
                    '}';
        }
    }

    /**
     * Trace with domains [a, b, c] at index 0: a comes back first; if a's host contains
     * filterHost, the cursor moves to b. The loop runs only while a later domain exists, so with a
     * single domain it returns null, and if every remaining host matches the filter the last one
     * is returned anyway.
     */
    public Domain getAvailableDomain(String filterHost) {
        Domain domain = null;
        while (hasNextDomain()) {
            domain = advanceDomain();
            if (domain == null || domain.getHost2().contains(filterHost)) {
                continue;
            }
            break;
        }
        return domain;
    }

    private boolean useFirst = true;

    // The first call hands out the current domain; later calls switch to the next one
    private Domain advanceDomain() {
        if (useFirst) {
            return getCurrentDomain();
        } else {
            currentIndex.incrementAndGet();
            int index = currentIndex.get();
            Domain now = domains.get(index);
            // Saved under groupName, the same key restoreIndex reads.
            ConfigManager.getInstance().getStore().saveSwitchIndex(groupName, index);

            DomainReplaceConfig event = new DomainReplaceConfig(groupName, domains.get(0).parseHostName(), now.parseHostName());
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
            return now;
        }
    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void restoreIndex(ConfigCache store) {
        int newIndex = store.getLastSwitchIndex(groupName);
        this.currentIndex.set(newIndex);
    }

    public void addDomain(Domain host) {
        domains.add(host);
    }

    /**
     * False for an empty list too, since 0 < -1 fails.
     */
    public boolean hasNextDomain() {
        return currentIndex.get() < domains.size() - 1;
    }

    /**
     * Also clears useFirst, so the next advanceDomain moves past this domain.
     */
    public Domain getCurrentDomain() {
        useFirst = false;
        return domains.get(currentIndex.get());
    }

    public int getCurrentIndex() {
        return currentIndex.get();
    }

    public List<Domain> getDomains() {
        return domains;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "{" +
                "mGroupName='" + groupName + '\'' +
                ", id=" + id +
                ", mDomains=" + domains +
                ", mCurrentDomainIndex=" + currentIndex +
                '}';
    }
}

/*
 * Holds an ordered list of domains for one named group and a cursor to the one in use. The cursor
 * starts at 0, or at a stored index via restoreIndex, and only moves forward. Each move is saved
 * to the cache and announced on the default EventBus with the group name, the first domain's host
 * and the new domain's host. The first read after creation returns the current domain without
 * moving.
 */
package app.network.config;

import com.talterio.toolkit.utils.log.L;

import events.DomainSwitchEvent;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DomainGroup {


    private final List<Domain> domains = new LinkedList<>();
    private final AtomicInteger currentIndex = new AtomicInteger(0);
    private String groupName;
    private long id;
    /**
     * Cleared by currentDomain, so the first nextDomain call returns the current domain instead of
     * advancing.
     */
    private boolean firstAccess = true;

    /**
     * Callers must check hasNextDomain first; advancing from the last index would read past the
     * list.
     */
    private Domain nextDomain() {
        if (firstAccess) {
            return currentDomain();
        }
        currentIndex.incrementAndGet();
        int newVal = currentIndex.get();
        Domain domain = domains.get(newVal);
        ConfigManager.getInstance().getCache().saveSwitchIndex(groupName, newVal);
        DomainSwitchEvent domainSwitchEvent = new DomainSwitchEvent(
                groupName,
                domains.get(0).getHostName(),
                domain.getHostName());
        EventBus.getDefault().post(domainSwitchEvent);
        return domain;
    }

    /**
     * Advances until it finds a domain whose host doesn't contain filter, or the list ends; in
     * that case the last one tried is returned even if it matches filter. With one domain, or with
     * the cursor already on the last one, the loop doesn't run and null is returned.
     */
    public Domain pickDomain(String filter) {
        Domain result = null;
        while (hasNextDomain()) {
            result = nextDomain();
            if (result != null && !result.getHost2().contains(filter)) {
                break;
            }
        }
        return result;
    }

    public void setGroupId(long id) {
        this.id = id;
    }

    public void addDomain(Domain domain) {
        domains.add(domain);
    }

    public void restoreIndex(ConfigCache configCache) {
        int lastIndex = configCache.getLastSwitchIndex(groupName);
        currentIndex.set(lastIndex);
    }

    public boolean hasNextDomain() {
        // Example: with three domains, index 1 gives true and index 2 gives false.
        return currentIndex.get() < domains.size() - 1;
    }

    public Domain currentDomain() {
        firstAccess = false;
        return domains.get(currentIndex.get());
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCurrentIndex() {
        return currentIndex.get();
    }

    public List<Domain> getDomains() {
        return domains;
    }

    public long getGroupId() {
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

    public static final class Domain {
        private String host;
        private final List<String> ips = new LinkedList<>();

        /**
         * Example: " h/v1// " becomes "h/v1/", while "h/" becomes "h"; a trailing slash is kept
         * only when a path follows the host.
         */
        private String normalize(String host) {
            if (host != null && !host.trim().isEmpty()) {
                host = host.trim();
                while (host.endsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }
                String host2 = host.replaceFirst("^https?://", "");
                if (host2.contains("/")) {
                    host = host + "/";
                }
            }
            return host;
        }

        public String getNormalizedUrl() {
            return normalize(host);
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

        public String getHostName() {
            // Returns an empty string when host has no scheme, since java.net.URL rejects it.
            try {
                URL url = new URL(host);
                return url.getHost();
            } catch (Exception e) {
                L.logW("get normalized host", e);
            }
            return "";
        }


        @Override
        public String toString() {
            return "{" +
                    "Host='" + host + '\'' +
                    ", Ips=" + ips +
                    '}';
        }
    }
}

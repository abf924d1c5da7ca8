package app.listener;

/**
 * Sticky EventBus event: the domain group of the given type moved from its first host to another
 * one, so requests that still name the first host can be sent to the new one.
 */
public class DomainReplaceConfig {

    private final String type;
    private final String originHost;
    private final String replaceToHost;

    public DomainReplaceConfig(String type, String originHost, String replaceToHost) {
        this.type = type;
        this.originHost = originHost;
        this.replaceToHost = replaceToHost;
    }

    public String getType() {
        return type;
    }

    public String getOriginHost() {
        return originHost;
    }

    public String getReplaceToHost() {
        return replaceToHost;
    }
}

/*
 * Decides whether an intercepted request looks like a media resource by substring-matching its
 * lower-cased URL against include and exclude fragment sets, and its headers against include and
 * exclude header maps. Each set starts from built-in defaults. applyRules edits the sets in place,
 * so successive configs build on one another until reset restores the defaults. A URL passes when
 * it hits an include fragment and no exclude fragment. Headers pass when they satisfy the whole
 * include map and do not satisfy the whole exclude map.
 */
package dradelor.sdk.support.webview.helper;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SniffRuleFilter {

    /**
     * Default include fragments are matched anywhere in the URL, so "/m3u8" and "/video/" catch
     * paths that have no file extension.
     */
    private static final String[] VIDEO_SUFFIXES = {
            ".m3u8", ".mp4", ".m4s", ".flv", ".f4v", ".m4v", ".avi", ".webm", "/m3u8", "/video/"
    };

    /**
     * Default exclude fragment, which rejects segment files even when a video fragment also hits.
     */
    private static final String[] TS_SUFFIXES = {
            ".ts"
    };

    private static final Map<String, String> DEFAULT_HEADERS = singleEntryMap("accept", "*/*");
    private static final Map<String, String> EMPTY_HEADERS = new HashMap<>();


    /**
     * Parsed change set. For each rule, a non-null override replaces the target wholesale;
     * otherwise deletes and then adds are applied.
     */
    static class UrlRuleConfig {
        static class UrlRule {
            String[] addUrls;
            String[] deleteUrls;
            String[] overrideUrls;
        }

        static class HeaderRule {
            Map<String, String> addHeaders;
            String[] deleteHeaders;
            Map<String, String> overrideHeaders;
        }

        UrlRule urlRule;
        UrlRule urlExcludeRule;
        HeaderRule headerRule;
        HeaderRule headerExcludeRule;
    }

    private final Set<String> suffixes = new HashSet<>();
    private final Set<String> excludeSuffixes = new HashSet<>();

    /**
     * Rule keys are compared against lower-cased request header names, so only lower-case keys can
     * match.
     */
    private final Map<String, String> headerRules = new HashMap<>();
    private final Map<String, String> excludeHeaderRules = new HashMap<>();

    public SniffRuleFilter() {
        suffixes.addAll(Arrays.asList(VIDEO_SUFFIXES));
        excludeSuffixes.addAll(Arrays.asList(TS_SUFFIXES));
        headerRules.putAll(DEFAULT_HEADERS);
        excludeHeaderRules.putAll(EMPTY_HEADERS);
    }

    /**
     * An override wins and returns early, so delete and add in the same rule are ignored. Deletes
     * run before adds, so a key listed in both ends up present.
     */
    private void applyHeaderRule(UrlRuleConfig.HeaderRule rule, boolean isInclude) {
        Map<String, String> target = isInclude ? headerRules : excludeHeaderRules;
        if (rule.overrideHeaders != null) {
            target.clear();
            target.putAll(rule.overrideHeaders);
            return;
        }
        if (rule.deleteHeaders != null) {
            for (String key : rule.deleteHeaders) {
                target.remove(key);
            }
        }
        if (rule.addHeaders != null) {
            target.putAll(rule.addHeaders);
        }
    }

    /**
     * Uses the same override, delete and add order as applyHeaderRule, applied to the URL fragment
     * sets.
     */
    private void applyUrlRule(UrlRuleConfig.UrlRule rule, boolean isInclude) {
        Set<String> target = isInclude ? suffixes : excludeSuffixes;
        if (rule.overrideUrls != null) {
            target.clear();
            target.addAll(Arrays.asList(rule.overrideUrls));
            return;
        }
        if (rule.deleteUrls != null) {
            for (String ext : rule.deleteUrls) {
                target.remove(ext);
            }
        }
        if (rule.addUrls != null) {
            target.addAll(Arrays.asList(rule.addUrls));
        }
    }

    private static Map<String, String> singleEntryMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * True when every rule key is present and, unless its expected value is empty, equal to the
     * request's value. An empty value only requires the header to exist.
     */
    private boolean headersMatch(Map<String, String> headers, Map<String, String> rule) {
        for (Map.Entry<String, String> entry : rule.entrySet()) {
            String key = entry.getKey();
            String expectedValue = entry.getValue();
            if (!headers.containsKey(key)) return false;
            if (!TextUtils.isEmpty(expectedValue) && !expectedValue.equals(headers.get(key)))
                return false;
        }
        return true;
    }

    public void applyRules(UrlRuleConfig config) {
        if (config == null) return;

        if (config.urlRule != null) applyUrlRule(config.urlRule, true);
        if (config.urlExcludeRule != null) applyUrlRule(config.urlExcludeRule, false);
        if (config.headerRule != null) applyHeaderRule(config.headerRule, true);
        if (config.headerExcludeRule != null) applyHeaderRule(config.headerExcludeRule, false);
    }

    /**
     * Null headers never pass; an empty include map lets any non-null header set through.
     */
    public boolean matchesHeaders(Map<String, String> headers) {
        if (headers == null) return false;

        Map<String, String> lowerCaseHeaders = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            lowerCaseHeaders.put(entry.getKey().toLowerCase(), entry.getValue());
        }

        boolean headerOk = headerRules.isEmpty() || headersMatch(lowerCaseHeaders, headerRules);
        if (!headerOk) return false;

        // A request is excluded only when it satisfies every entry of the exclude map, not just
        // one of them.
        boolean excluded = !excludeHeaderRules.isEmpty() && headersMatch(lowerCaseHeaders, excludeHeaderRules);
        return !excluded;
    }

    public boolean matchesUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        url = url.toLowerCase();

        boolean isVideo = false;
        for (String ext : suffixes) {       // 命中视频规则
            if (url.contains(ext)) {
                isVideo = true;
                break;
            }
        }
        if (!isVideo) return false;

        for (String ext : excludeSuffixes) {    // 命中排除规则
            if (url.contains(ext)) {
                return false;
            }
        }


        return true;
    }

    /**
     * Drops every applied config and restores the built-in defaults.
     */
    public void reset() {
        suffixes.clear();
        excludeSuffixes.clear();
        headerRules.clear();
        excludeHeaderRules.clear();

        suffixes.addAll(Arrays.asList(VIDEO_SUFFIXES));
        excludeSuffixes.addAll(Arrays.asList(TS_SUFFIXES));
        headerRules.putAll(DEFAULT_HEADERS);
        excludeHeaderRules.putAll(EMPTY_HEADERS);
    }


}

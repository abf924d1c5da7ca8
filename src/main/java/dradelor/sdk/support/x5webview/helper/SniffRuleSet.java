/*
 * Decides whether a request looks like a video resource from its URL and headers. A URL passes
 * when, lower-cased, it contains at least one video fragment and no TS fragment. Headers pass when
 * every include condition holds and the exclude conditions do not all hold. The two fragment sets
 * and the two header maps start as copies of the static defaults; applyRules can edit or replace
 * them from a RuleConfig, and reset restores them.
 */
package dradelor.sdk.support.x5webview.helper;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SniffRuleSet {

    // 默认视频后缀
    private static final String[] VIDEO_EXTENSIONS = {
            ".m3u8", ".mp4", ".m4s", ".flv", ".f4v", ".m4v", ".avi", ".webm", "/m3u8", "/video/"
    };
    /**
     * Fragments that reject a URL even after it matched a video fragment.
     */
    private static final String[] TS_EXTENSIONS = {".ts"};

    // 默认包含 Header
    private static final Map<String, String> DEFAULT_INCLUDE_HEADERS = singleHeader("accept", "*/*");
    // 默认排除 Header
    private static final Map<String, String> DEFAULT_EXCLUDE_HEADERS =  new HashMap<>();

    /**
     * Working copies: the defaults are copied in, so later edits here never touch the static
     * arrays and maps.
     */
    private final Set<String> videoRules = new HashSet<>();
    private final Set<String> tsRules = new HashSet<>();
    private final Map<String, String> includeHeaders = new HashMap<>();
    private final Map<String, String> excludeHeaders = new HashMap<>();

    public SniffRuleSet() {
        videoRules.addAll(Arrays.asList(VIDEO_EXTENSIONS));
        tsRules.addAll(Arrays.asList(TS_EXTENSIONS));
        includeHeaders.putAll(DEFAULT_INCLUDE_HEADERS);
        excludeHeaders.putAll(DEFAULT_EXCLUDE_HEADERS);
    }

    private void applyUrlRule(RuleConfig.UrlRule rule, boolean include) {
        // include true edits videoRules and false edits tsRules, so the URL exclude rule works on
        // the TS set. An override replaces the whole set and ignores add and del; otherwise
        // deletions run before additions, so a fragment named in both ends up present.
        Set<String> targetSet = include ? videoRules : tsRules;
        if (rule.overrideRules != null) {
            targetSet.clear();
            targetSet.addAll(Arrays.asList(rule.overrideRules));
        } else {
            if (rule.delRules != null)
                for (String d : rule.delRules) targetSet.remove(d);
            if (rule.addRules != null) targetSet.addAll(Arrays.asList(rule.addRules));
        }
    }

    private void applyHeaderRule(RuleConfig.HeaderRule rule, boolean isInclude) {
        // Same order as URL rules. Keys are stored as given, but they are compared against
        // lower-cased header names, so condition keys must be lower case to match anything.
        Map<String, String> targetMap = isInclude ? includeHeaders : excludeHeaders;
        if (rule.overrideHeaders != null) {
            targetMap.clear();
            targetMap.putAll(rule.overrideHeaders);
        } else {
            if (rule.delHeaders != null) {
                for (String key : rule.delHeaders) targetMap.remove(key);
            }
            if (rule.addHeaders != null) targetMap.putAll(rule.addHeaders);
        }
    }

    private static Map<String, String> singleHeader(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private boolean headersMatch(Map<String, String> headers, Map<String, String> conditions) {
        for (Map.Entry<String, String> entry : conditions.entrySet()) {
            String key = entry.getKey();
            String expectedValue = entry.getValue();
            if (!headers.containsKey(key)) return false;
            if (!TextUtils.isEmpty(expectedValue)) {
                String actualValue = headers.get(key);
                if (!expectedValue.equals(actualValue)) return false;
            }
        }
        return true;
    }

    public void applyRules(RuleConfig config) {
        // A null sub-rule is skipped, so each part of the config changes only its own set or map.
        if (config == null) return;
        // 应用 URL 包含规则
        if (config.urlRule != null) {
            applyUrlRule(config.urlRule, true);
        }
        // 应用 URL 排除规则
        if (config.urlExcludeRule != null) {
            applyUrlRule(config.urlExcludeRule, false);
        }
        // 应用 Header 包含规则
        if (config.headerRule != null) {
            applyHeaderRule(config.headerRule, true);
        }
        // 应用 Header 排除规则
        if (config.headerExcludeRule != null) {
            applyHeaderRule(config.headerExcludeRule, false);
        }
    }

    public boolean matchesHeaders(Map<String, String> headers) {
        // Missing headers always fail, even when the include map is empty.
        if (headers == null) return false;

        // Only the names are lower-cased, so Accept and accept both meet the default accept
        // condition; values keep their case.
        Map<String, String> lowerCaseHeaders = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            lowerCaseHeaders.put(entry.getKey().toLowerCase(), entry.getValue());
        }

        // An empty include map accepts any headers. The exclude map rejects only when all of its
        // conditions match; e.g. an exclude map {range: ""} rejects any request that carries a
        // Range header.
        boolean includeMatch = includeHeaders.isEmpty() || headersMatch(lowerCaseHeaders, includeHeaders);
        if (!includeMatch) return false;

        if (!excludeHeaders.isEmpty() && headersMatch(lowerCaseHeaders, excludeHeaders)) return false;
        return true;
    }

    public boolean matchesUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String lowerCaseUrl = url.toLowerCase();
        boolean matchesVideo = false;
        for (String suffix : videoRules) {
            if (lowerCaseUrl.contains(suffix)) {
                matchesVideo = true;
                break;
            }
        }
        if (!matchesVideo) return false;
        for (String tsSuffix : tsRules) {
            if (lowerCaseUrl.contains(tsSuffix)) return false;
        }
        return true;
    }

    /**
     * Clears every set and map, then reloads the defaults, which drops all changes made by
     * applyRules.
     */
    public void reset() {
        videoRules.clear();
        tsRules.clear();
        includeHeaders.clear();
        excludeHeaders.clear();
        videoRules.addAll(Arrays.asList(VIDEO_EXTENSIONS));
        tsRules.addAll(Arrays.asList(TS_EXTENSIONS));
        includeHeaders.putAll(DEFAULT_INCLUDE_HEADERS);
        excludeHeaders.putAll(DEFAULT_EXCLUDE_HEADERS);
    }

    /**
     * Plain holder filled by UrlSniffingHelper; a null field means that part stays unchanged.
     */
    static class RuleConfig {
        UrlRule urlRule;
        UrlRule urlExcludeRule;
        HeaderRule headerRule;
        HeaderRule headerExcludeRule;

        static class UrlRule {
            String[] addRules;
            String[] delRules;
            String[] overrideRules;
        }

        static class HeaderRule {
            Map<String, String> addHeaders;
            String[] delHeaders;
            Map<String, String> overrideHeaders;
        }
    }
}

/*
 * Turns EsMap rule configs into SniffRuleFilter settings and reports each new URL whose address
 * and headers pass that filter. loadRules parses up to four sections (urlRule, urlExcludeRule,
 * headerRule, headerExcludeRule), each read from its addRules, delRules and overrideRules keys,
 * and hands them to the single filter instance. handleUrl remembers accepted URLs so that a repeat
 * returns false until clearProcessed runs. resetFilter restores the filter defaults without
 * touching that history.
 */
package dradelor.sdk.support.webview.helper;

import android.util.Log;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlSniffingHelper {

    private final SniffRuleFilter filter = new SniffRuleFilter();

    /**
     * 已拦截的 URL
     */
    private final List<String> processedUrls = new ArrayList<>();

    /**
     * Copies each key's value as a string. A null map yields null, so the filter skips that step.
     */
    private static Map<String, String> toStringMap(EsMap map) {
        if (map == null) return null;
        Map<String, String> result = new HashMap<>();
        for (String key : map.keySet()) {
            result.put(key, map.getString(key));
        }
        return result;
    }

    private static SniffRuleFilter.UrlRuleConfig.HeaderRule parseHeaderRule(EsMap map) {
        if (map == null) return null;
        SniffRuleFilter.UrlRuleConfig.HeaderRule rule = new SniffRuleFilter.UrlRuleConfig.HeaderRule();
        rule.addHeaders = toStringMap(map.getMap("addRules"));
        rule.deleteHeaders = toStringArray(map.getArray("delRules"));
        rule.overrideHeaders = toStringMap(map.getMap("overrideRules"));
        return rule;
    }

    private static String[] toStringArray(EsArray array) {
        if (array == null) return null;
        String[] result = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            String value = array.getString(i);
            result[i] = value;
        }
        return result;
    }

    private static SniffRuleFilter.UrlRuleConfig.UrlRule parseUrlRule(EsMap map) {
        if (map == null) return null;
        SniffRuleFilter.UrlRuleConfig.UrlRule rule = new SniffRuleFilter.UrlRuleConfig.UrlRule();
        rule.addUrls = toStringArray(map.getArray("addRules"));
        rule.deleteUrls = toStringArray(map.getArray("delRules"));
        rule.overrideUrls = toStringArray(map.getArray("overrideRules"));
        return rule;
    }

    /**
     * Returns true only the first time a given URL passes both checks. Null URLs, already accepted
     * URLs and failing requests return false, and only accepted URLs are recorded. The header loop
     * is reached only after matchesHeaders has accepted the headers, which it never does for null.
     */
    public boolean handleUrl(String url, Map<String, String> headers) {
        // 判断是否已拦截过
        if (url == null || processedUrls.contains(url)) {
            return false;
        }

        // 匹配 URL 和请求头规则
        if (!filter.matchesUrl(url) || !filter.matchesHeaders(headers)) {
            return false;
        }

        processedUrls.add(url); // 标记为已拦截

        Log.i("UrlSniffingHelper", "processUrlWithHeaders 拦截资源u：" + url);
        for (String key : headers.keySet()) {
            Log.i("UrlSniffingHelper", "processUrlWithHeaders 拦截资源h：" + key + " : " + headers.get(key));
        }

        return true;
    }

    /**
     * 清除已拦截记录
     */
    public void clearProcessed() {
        processedUrls.clear();
    }

    /**
     * 重置规则
     */
    public void resetFilter() {
        filter.reset();
    }

    /**
     * A null map changes nothing. Missing sections stay null and leave their filter sets as they
     * were, while present sections apply on top of any earlier loads.
     */
    public void loadRules(EsMap ruleMap) {
        if (ruleMap == null) return;
        SniffRuleFilter.UrlRuleConfig config = new SniffRuleFilter.UrlRuleConfig();
        config.urlRule = parseUrlRule(ruleMap.getMap("urlRule"));
        config.urlExcludeRule = parseUrlRule(ruleMap.getMap("urlExcludeRule"));
        config.headerRule = parseHeaderRule(ruleMap.getMap("headerRule"));
        config.headerExcludeRule = parseHeaderRule(ruleMap.getMap("headerExcludeRule"));
        filter.applyRules(config);
    }

}

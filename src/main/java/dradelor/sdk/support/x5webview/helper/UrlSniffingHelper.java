/*
 * Reports each request that SniffRuleSet classifies as video once per URL. processUrlWithHeaders
 * checks the URL first, then the headers, and records each accepted URL, so a later call with the
 * same URL returns false until clearSniffed. Rule changes arrive as EsMaps, are converted into a
 * SniffRuleSet.RuleConfig and then applied. resetRules restores the default rules but keeps the
 * record of URLs already reported.
 */
package dradelor.sdk.support.x5webview.helper;

import android.util.Log;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlSniffingHelper {
    private final SniffRuleSet ruleSet;
    /**
     * Compared by exact string, so the same resource with a different query string counts as new.
     */
    private final List<String> sniffedUrls;

    public UrlSniffingHelper() {
        this.ruleSet = new SniffRuleSet();
        this.sniffedUrls = new ArrayList<>();
    }

    /**
     * A null map gives null, which leaves the rule field null so applyRules treats that part as
     * absent.
     */
    private static Map<String, String> toHeaderMap(EsMap esMap) {
        if (esMap == null) return null;
        Map<String, String> headers = new HashMap<>();
        for (String key : esMap.keySet()) {
            headers.put(key, esMap.getString(key));
        }
        return headers;
    }

    private static SniffRuleSet.RuleConfig.HeaderRule toHeaderRule(EsMap esMap) {
        if (esMap == null) return null;
        SniffRuleSet.RuleConfig.HeaderRule rule = new SniffRuleSet.RuleConfig.HeaderRule();
        // Header rules use the same key names as URL rules, but addRules and overrideRules are
        // maps of header name to value, while delRules is an array of names.
        rule.addHeaders = toHeaderMap(esMap.getMap("addRules"));
        rule.delHeaders = toStringArray(esMap.getArray("delRules"));
        rule.overrideHeaders = toHeaderMap(esMap.getMap("overrideRules"));
        return rule;
    }

    private static String[] toStringArray(EsArray esArray) {
        if (esArray == null) return null;
        // Keeps the EsArray's size and element order.
        String[] array = new String[esArray.size()];
        for (int i = 0; i < esArray.size(); i++) {
            array[i] = esArray.getString(i);
        }
        return array;
    }

    private static SniffRuleSet.RuleConfig.UrlRule toUrlRule(EsMap esMap) {
        if (esMap == null) return null;
        SniffRuleSet.RuleConfig.UrlRule rule = new SniffRuleSet.RuleConfig.UrlRule();
        rule.addRules = toStringArray(esMap.getArray("addRules"));
        rule.delRules = toStringArray(esMap.getArray("delRules"));
        rule.overrideRules = toStringArray(esMap.getArray("overrideRules"));
        return rule;
    }

    public boolean processUrlWithHeaders(String url, Map<String, String> headers) {
        // A URL already reported returns false without checking the rules again, even if they have
        // changed since.
        if (url == null || sniffedUrls.contains(url)) {
            return false;
        }
        if (ruleSet.matchesUrl(url)) {
            // Reached only after the URL passes; null headers fail here, so the logging loop below
            // never gets null.
            if (ruleSet.matchesHeaders(headers)) {
                sniffedUrls.add(url);
                Log.i("UrlSniffingHelper", "processUrlWithHeaders 拦截资源u：" + url);
                for (String key : headers.keySet()) {
                    Log.i("UrlSniffingHelper", "processUrlWithHeaders 拦截资源h：" + key + " : " + headers.get(key));
                }
                return true;
            }
        }
        return false;
    }

    public void clearSniffed() {
        sniffedUrls.clear();
    }

    public void resetRules() {
        ruleSet.reset();
    }

    public void updateRules(EsMap esMap) {
        if (esMap == null) return;
        SniffRuleSet.RuleConfig config = new SniffRuleSet.RuleConfig();
        // Each of the four keys is optional; a missing one stays null and leaves its set or map as
        // it was. e.g. {urlRule: {addRules: [".mkv"]}} only adds .mkv to the video fragments.
        config.urlRule = toUrlRule(esMap.getMap("urlRule"));
        config.urlExcludeRule = toUrlRule(esMap.getMap("urlExcludeRule"));
        config.headerRule = toHeaderRule(esMap.getMap("headerRule"));
        config.headerExcludeRule = toHeaderRule(esMap.getMap("headerExcludeRule"));
        ruleSet.applyRules(config);
    }
}

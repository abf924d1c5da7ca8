/*
 * Holds include and exclude substring lists loaded from an EsMap, and matches input strings by
 * plain case-sensitive containment.
 */
package dradelor.sdk.support.webview.helper;

import android.text.TextUtils;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.List;

public class UrlRuleSet {

    /**
     * 包含的字段
     */
    private final List<String> includeRules = new ArrayList<>();
    /**
     * 排除的字段
     */
    private final List<String> excludeRules = new ArrayList<>();

    /**
     * An input matches only if it is non-empty, contains at least one include entry and contains
     * no exclude entry. With no include entries, nothing matches.
     */
    public boolean matches(String input) {
        if (TextUtils.isEmpty(input)) return false;
        if (includeRules.isEmpty()) return false;
        boolean included = false;
        for (String rule : includeRules) {
            if (input.contains(rule)) {
                included = true;
                break;
            }
        }
        if (!included) return false;
        for (String rule : excludeRules) {
            if (input.contains(rule)) {
                return false; // 被排除，不匹配
            }
        }
        return true;
    }

    /**
     * 清除所有规则
     */
    public void clear() {
        includeRules.clear();
        excludeRules.clear();
    }

    /**
     * A null map leaves the current rules untouched. Otherwise both lists are replaced: includes
     * come from the "rule" array, and a single exclude comes from the "url" value of the
     * "excludeRule" map.
     */
    public void load(EsMap ruleMap) {
        if (ruleMap == null) return;
        includeRules.clear();
        excludeRules.clear();
        EsArray addRules = ruleMap.getArray("rule");
        if (addRules != null) {
            for (int i = 0; i < addRules.size(); i++) {
                includeRules.add(addRules.getString(i));
            }
        }
        EsMap map = ruleMap.getMap("excludeRule");
        if (map != null) {
            excludeRules.add(map.getString("url"));
        }
    }
}

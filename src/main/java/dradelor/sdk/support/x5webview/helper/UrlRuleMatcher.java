/*
 * Matches URLs by case-sensitive substring against a rule list and an exclude list, both loaded
 * from an EsMap. A URL matches when it contains at least one rule and no exclude entry. With no
 * rules loaded, nothing matches.
 */
package dradelor.sdk.support.x5webview.helper;

import android.text.TextUtils;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.List;

public class UrlRuleMatcher {

    private final List<String> mRuleList = new ArrayList<>();

    private final List<String> mExcludeRuleList = new ArrayList<>();

    public boolean matches(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (mRuleList.isEmpty()) {
            return false;
        }
        boolean match = false;
        for (String rules : mRuleList) {
            // Unlike SniffRuleSet.matchesUrl, neither side is lower-cased here.
            if (url.contains(rules)) {
                match = true;
                break;
            }
        }
        if (!match) {
            return false;
        }
        // Exclusion is checked only after a rule matched; e.g. with rule cdn and exclude ads,
        // a/cdn/x matches but a/cdn/ads does not.
        for (String exRules : mExcludeRuleList) {
            if (url.contains(exRules)) {
                match = false;
                break;
            }
        }
        return match;
    }


    public void clear() {
        mRuleList.clear();
        mExcludeRuleList.clear();
    }


    /**
     * Both lists are replaced, not merged. excludeRule is one map, so at most one exclude URL is
     * kept; a missing "url" key adds nothing.
     */
    public void loadRules(EsMap esMap) {
        // A null map keeps the current lists untouched, unlike a map without keys, which empties
        // both.
        if (esMap == null) return;

        mRuleList.clear();
        mExcludeRuleList.clear();
        EsArray rules = esMap.getArray("rule");
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                mRuleList.add(rules.getString(i));
            }
        }
        EsMap exRule = esMap.getMap("excludeRule");
        if (exRule != null) {
            String exUrl = exRule.getString("url");
            if (exUrl != null) {
                mExcludeRuleList.add(exUrl);
            }
        }
    }
}

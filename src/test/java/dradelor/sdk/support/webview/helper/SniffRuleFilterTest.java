/*
 * Checks SniffRuleFilter's default URL and header rules, then how applyRules changes them. Each
 * rule can delete entries, add entries, or override the whole list, for both the include and the
 * exclude side. reset then brings back the defaults, as the last asserts show.
 */
package dradelor.sdk.support.webview.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SniffRuleFilterTest {

    private final SniffRuleFilter filter = new SniffRuleFilter();

    private static Map<String, String> headers(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void defaultRulesPickVideoUrlsAndDropSegments() {
        // An upper-case ".M3U8" followed by a query still matches.
        assertTrue(filter.matchesUrl("https://v.example/live/Index.M3U8?t=1"));
        assertTrue(filter.matchesUrl("https://v.example/video/42"));
        assertFalse(filter.matchesUrl("https://v.example/seg-1.ts"));
        assertFalse(filter.matchesUrl("https://v.example/page.html"));
        // An empty URL never matches.
        assertFalse(filter.matchesUrl(""));

        assertTrue(filter.matchesHeaders(headers("Accept", "*/*", "Range", "bytes=0-")));
        assertFalse(filter.matchesHeaders(headers("Accept", "text/html")));
        // A null header map is refused rather than throwing.
        assertFalse(filter.matchesHeaders(null));
    }

    @Test
    public void loadedRulesOverrideDeleteAndAddThenResetRestoresDefaults() {
        SniffRuleFilter.UrlRuleConfig config = new SniffRuleFilter.UrlRuleConfig();
        config.urlRule = new SniffRuleFilter.UrlRuleConfig.UrlRule();
        config.urlRule.deleteUrls = new String[]{".mp4"};
        // ".mp4" is both deleted and added; the .mp4 URL below still matches, so the delete does
        // not cancel the add.
        config.urlRule.addUrls = new String[]{".mkv", ".mp4"};
        config.urlExcludeRule = new SniffRuleFilter.UrlRuleConfig.UrlRule();
        // The override replaces the exclude list with "/ad/" alone. After that, "list.m3u8?seg.ts"
        // is no longer dropped, yet it is dropped again after reset.
        config.urlExcludeRule.overrideUrls = new String[]{"/ad/"};
        config.headerRule = new SniffRuleFilter.UrlRuleConfig.HeaderRule();
        // With an empty override for the header include rule, headers such as Accept: text/html
        // match.
        config.headerRule.overrideHeaders = Collections.emptyMap();
        config.headerExcludeRule = new SniffRuleFilter.UrlRuleConfig.HeaderRule();
        // An exclude header "x-ad" with an empty value refuses "X-Ad: 1" below, so the name
        // matches regardless of case and the value does not matter.
        config.headerExcludeRule.addHeaders = headers("x-ad", "");
        filter.applyRules(config);

        assertTrue(filter.matchesUrl("https://v.example/film.mkv"));
        assertTrue(filter.matchesUrl("https://v.example/film.mp4"));
        assertTrue(filter.matchesUrl("https://v.example/list.m3u8?seg.ts"));
        assertFalse(filter.matchesUrl("https://v.example/ad/promo.mp4"));
        assertTrue(filter.matchesHeaders(headers("Accept", "text/html")));
        assertFalse(filter.matchesHeaders(headers("X-Ad", "1")));

        filter.reset();
        assertFalse(filter.matchesUrl("https://v.example/film.mkv"));
        assertFalse(filter.matchesUrl("https://v.example/list.m3u8?seg.ts"));
    }
}

/*
 * Checks that EsX5WebViewModule's answers reach JS as "event" records. authX5Core is refused with
 * code -1. preInitX5Core sends a success event and then a failure event, and a second call repeats
 * the same pair, so an earlier failure does not block a new try.
 */
package dradelor.sdk.support.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dradelor.sdk.support.args.EsMap;

/** The X5 module's answers reach JS as events; with no X5 core, pages fall back to the system WebView. */
@RunWith(RobolectricTestRunner.class)
public class EsX5WebViewModuleTest {

    /**
     * Clears the engine records, makes the call, and idles the main looper so posted sends run. It
     * then returns each record as text, for example "event onAuthX5Callback {...}".
     */
    private static List<String> events(Runnable call) {
        HippyEngine.get().clearRecords();
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            events.add(record.toString());
        }
        return events;
    }

    @Test
    public void authIsRefusedAndPreInitFallsBackAndTriesAgainAfterAFailure() {
        EsX5WebViewModule module = new EsX5WebViewModule();
        module.init(RuntimeEnvironment.getApplication());
        EsMap auth = new EsMap();
        auth.pushBoolean("needAutoSave", true);
        assertEquals("[event onAuthX5Callback {\"code\":-1,\"status\":\"fail\",\"message\":\"licence refused\"}]",
                events(() -> module.authX5Core(auth, null)).toString());

        String fallback = "[event onInitX5Callback {\"code\":0,\"status\":\"success\",\"message\":\"\"}, "
                + "event onInitX5Callback {\"code\":-1,\"status\":\"fail\",\"message\":\"x5初始化失败\"}]";
        assertEquals(fallback, events(module::preInitX5Core).toString());
        // The second call must give exactly the same two events as the first.
        assertEquals(fallback, events(module::preInitX5Core).toString());
    }
}

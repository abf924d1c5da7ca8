/*
 * Drives EsSdkInitializer.init with an InitConfig whose getCustomServer throws an EsException.
 * Each callback is recorded in the order it arrives. The broadcasts Robolectric captured from the
 * application are then scanned for the error action.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.support.EsException;

import escore.EsSdkInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EsSdkInitializerTest {

    /** A failing init reports its code and the error broadcast, never success. */
    @Test
    public void failedInitCallsOnSdkInitFailedWithItsCode() {
        List<String> calls = new ArrayList<>();
        // The only change from a default config is that getCustomServer throws, with code 1234;
        // the test expects that code to reach onSdkInitFailed.
        InitConfig config = new InitConfig() {
            @Override
            public String getCustomServer() {
                throw new EsException(1234, "no server");
            }
        };
        config.setSdkInitCallback(new EsSdkInitCallback() {
            @Override
            public void onInitStart() {
                calls.add("start");
            }

            @Override
            public void onSdkInitFailed(int errorCode) {
                calls.add("failed " + errorCode);
            }

            @Override
            public void onDradeLorInitSuccess() {
                calls.add("success");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        EsSdkInitializer.init(app, config);

        // Comparing the exact list also proves that onInitStart came first and that
        // onDradeLorInitSuccess never ran.
        assertEquals(List.of("start", "failed 1234"), calls);
        boolean broadcast = false;
        // Robolectric keeps every broadcast the app sent; any single one with the error action is
        // enough.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "ACTION_ES_INIT_ERROR".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }
}

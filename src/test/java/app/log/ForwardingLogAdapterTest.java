/*
 * Checks that a JS console log, sent through HippyEngine as the ConsoleModule "log" native call,
 * reaches the log callbacks registered in EsContext with source HippyConsole. The SDK is first
 * initialised for the app's ":dradelor_process" process, and the callback is removed in finally so
 * it gathers no lines from other tests.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.internal.EsContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.EsSdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class ForwardingLogAdapterTest {

    @Test
    public void aLineJsLogsReachesTheAppsLogCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        EsSdkInitializer.init(app, InitConfig.getDefault().setProcessName(app.getPackageName() + ":dradelor_process"));
        List<String> lines = new ArrayList<>();
        LogCallback callback = (source, message) -> lines.add(source + ": " + message);
        EsContext.get().getLogCallbacks().add(callback);
        try {
            HippyEngine.get().callNative("ConsoleModule", "log", "[\"page ready\"]");
        } finally {
            EsContext.get().getLogCallbacks().remove(callback);
        }
        assertEquals("[HippyConsole: page ready]", lines.toString());
    }
}

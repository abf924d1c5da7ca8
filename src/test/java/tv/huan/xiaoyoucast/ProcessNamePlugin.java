package tv.huan.xiaoyoucast;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

/**
 * Gives the app under Robolectric the process it is started as, before the Application is
 * created: system property {@code es.process} holds a full name or a ":suffix" of the package
 * (default: the main process). Robolectric's pid is 0; the JVM's own pid lets the app's
 * /proc/&lt;pid&gt;/cmdline reads find a file, as they do on a device.
 */
public class ProcessNamePlugin implements TestEnvironmentLifecyclePlugin {

    public static final String PACKAGE = "tv.huan.xiaoyoucast";

    public static String processName() {
        String process = System.getProperty("es.process", "");
        if (process.isEmpty()) {
            return PACKAGE;
        }
        return process.startsWith(":") ? PACKAGE + process : process;
    }

    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowProcess.setProcessName(processName());
    }
}

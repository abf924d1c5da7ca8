package tv.huan.xiaoyoucast;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the app under Robolectric the process it is started as, before the Application is
 * created: system property {@code es.process} holds a full name or a ":suffix" of the package
 * (default: the main process). The app also reads its name from /proc/&lt;pid&gt;/cmdline, as
 * Android names each process it forks: the pid handed to the app is that of a small idle process
 * carrying the name as its command line (bash's exec -a), or the JVM's own where that fails.
 */
public class ProcessNamePlugin implements TestEnvironmentLifecyclePlugin {

    public static final String PACKAGE = "tv.huan.xiaoyoucast";

    private static final Map<String, Process> NAMED = new HashMap<>();

    public static String processName() {
        String process = System.getProperty("es.process", "");
        if (process.isEmpty()) {
            return PACKAGE;
        }
        return process.startsWith(":") ? PACKAGE + process : process;
    }

    @Override
    public void onSetupApplicationState() {
        String name = processName();
        ShadowProcess.setPid((int) pidNamed(name));
        ShadowProcess.setProcessName(name);
    }

    /** An idle process (cat on a pipe this JVM holds open) whose command line is the name. */
    private static synchronized long pidNamed(String name) {
        Process process = NAMED.get(name);
        if (process == null || !process.isAlive()) {
            try {
                process = new ProcessBuilder("bash", "-c", "exec -a \"$0\" cat", name).start();
                NAMED.put(name, process);
                Path cmdline = Paths.get("/proc/" + process.pid() + "/cmdline");
                for (int i = 0; i < 200 && !new String(Files.readAllBytes(cmdline)).startsWith(name + "\0"); i++) {
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                return ProcessHandle.current().pid();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return process.pid();
    }
}

/*
 * Runs HLog end to end against a local log server under Robolectric. The first setup creates a
 * single static server whose data directory holds log/config.json with level 1. Each setup points
 * UpLoadHelper at that server, starts HLog once per process as Logan, then clears the task file
 * and the server's records. Tests write lines, start a send or a salvage detection, and check what
 * the server received. SendListener callbacks arrive through a dynamic proxy as "name args"
 * strings in heard, and await polls that list.
 */
package dradelor.sdk.huan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.upload.UpLoadHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HLogTest {

    /**
     * Static because JUnit builds a new instance for each test method while initLog runs only
     * once, with this server's URL in its config, so the server must outlive every instance.
     */
    private static EsServerStandIn server;

    /**
     * A day such as "2024-03-05", used both as the argument to getSendFilesPath and send and as a
     * date in the task JSON.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    /** The SendListener calls heard, "name args". */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * HLog starts once per process: on a log server (the stand-in) whose global config sets level 1,
     * with Logan, and a caller that has the native library.
     */
    @Before
    public void startHLog() throws Exception {
        if (server == null) {
            // Only the first setup gets here, so every test in the process shares one data
            // directory and one server.
            File data = Files.createTempDirectory("log-server").toFile();
            new File(data, "log").mkdirs();
            // Level 1 here, against the caller's setLevel(3) below, is what the first test relies
            // on to see a debug line written.
            Files.write(new File(data, "log/config.json").toPath(), "{\"level\":1}".getBytes(StandardCharsets.UTF_8));
            server = new EsServerStandIn(data).start();
        }
        UpLoadHelper.setBaseUrl(server.getUrl() + "/logapi");
        // hadInitComplete also guards against a second initLog when another test class in the same
        // process has already started HLog.
        if (!HLog.hadInitComplete()) {
            HLog.initLog(RuntimeEnvironment.getApplication(), new LogConfig.Builder().setType(HLog.LOG_TYPE_LOG_AN)
                    .setLevel(3).setBaseUrl(server.getUrl() + "/logapi").build(), false, new HLog.LoadSoListener() {
                @Override
                public void onSoNeedLoad(String soTag, String libName, HLog.LoadSoListener callback) {
                    // Completes at once with no native loading, so initialisation can go on.
                    callback.onSoLoadComplete();
                }
            });
            // Waits at most 250 × 20 ms = 5 s and does not fail here; if init never completes, the
            // tests' own assertions fail instead.
            for (int i = 0; i < 250 && !HLog.hadInitComplete(); i++) {
                Thread.sleep(20);
            }
        }
        // Without a task.json there is no salvage task, so a task written by an earlier test
        // cannot leak into this one.
        new File(server.getDataDir(), "log/task.json").delete();
        // Clearing makes getReceived(...).get(0) and the first upload in later assertions belong
        // to the current test.
        server.clear();
    }

    private HLog.SendListener listener() {
        // Every SendListener method lands in this handler, which records the call and returns
        // null.
        return (HLog.SendListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HLog.SendListener.class},
                (proxy, method, args) -> {
                    // A call with no arguments records just its name, e.g. "onSendCancel".
                    // onItemPostSuccess(0) becomes "onItemPostSuccess [0]".
                    heard.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
                    return null;
                });
    }

    private void await(String call) throws InterruptedException {
        // Matching on a prefix lets a caller wait for a call with any arguments, e.g.
        // "onDetectSuccess [false".
        for (int i = 0; i < 250 && heard.stream().noneMatch(h -> h.startsWith(call)); i++) {
            Thread.sleep(20);
        }
        // Fails with the whole heard list as the message, so a timeout shows which callbacks did
        // arrive.
        assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.startsWith(call)));
    }

    /** The server's level (1) stands over the caller's (3): a debug line is written to today's file. */
    @Test
    public void linesGoToTodaysLoganFileAtTheLevelTheLogServerSets() throws Exception {
        HLog.d("T", "debug line %d", 1);
        // Flushes before the file is read, so the line just written is on disk.
        HLog.flush();

        // The first path returned is taken as today's file.
        ArrayList<String> files = HLog.getSendFilesPath(new String[]{today});
        String text = new String(Files.readAllBytes(new File(files.get(0)).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[T] debug line 1"));
        assertEquals("logan", HLog.getLogTypeString());
    }

    /** A send puts today's file (a snapshot) in the bucket and has the server take its record. */
    @Test
    public void sendUploadsTodaysFileAndPostsItsRecord() throws Exception {
        HLog.i("T", "sent line");
        // Runs asynchronously, which is why await must see onSendComplete before the server is
        // inspected.
        HLog.send(new String[]{today}, listener());
        await("onSendComplete");

        String uploaded = new String(server.getUploads().values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(uploaded, uploaded.contains("[T] sent line"));
        assertTrue(server.getReceived("/uploadBucket").get(0).body.contains("\"logType\":\"logan\""));
        assertTrue(heard.contains("onItemPostSuccess [0]"));
    }

    /** A salvage task from the server is sent and reported done (status 1); the server then asks no more. */
    @Test
    public void aSalvageTaskIsSentAndReportedDone() throws Exception {
        HLog.i("T", "salvaged line");
        // Task 7 is pending (taskStatus 0), asks for an upload, and names only today, which has a
        // file after the line above.
        Files.write(new File(server.getDataDir(), "log/task.json").toPath(),
                ("{\"id\":7,\"upload\":true,\"taskStatus\":0,\"dates\":[\"" + today + "\"]}").getBytes(StandardCharsets.UTF_8));

        HLog.detectSalvageTask(true, listener());
        await("onSendComplete");

        assertTrue(heard.contains("onDetectSuccess [true, [" + today + "]]"));
        // Status 1 is the code the test expects for a completed task.
        assertTrue(server.getReceived("/reportTaskResult").get(0).path.contains("id=7&status=1"));
        // A second detection must report false as its first argument once task 7 is reported done.
        HLog.detectSalvageTask(false, listener());
        await("onDetectSuccess [false");
    }

    /** A task for a day with no file is cancelled (status 5) with its reason readable by the server. */
    @Test
    public void aTaskForADayWithoutLogsIsCancelledWithItsReason() throws Exception {
        // A day long past, for which no log file exists.
        Files.write(new File(server.getDataDir(), "log/task.json").toPath(),
                "{\"id\":8,\"upload\":true,\"taskStatus\":0,\"dates\":[\"2001-02-03\"]}".getBytes(StandardCharsets.UTF_8));

        HLog.detectSalvageTask(true, listener());
        await("onCancelSuccess");

        // The report travels in the query string, so it is decoded before its reason text is
        // compared.
        String report = URLDecoder.decode(server.getReceived("/reportTaskResult").get(0).path, "UTF-8");
        assertTrue(report, report.contains("id=8&status=5&failDates=&mark=未找到指定日期日志"));
        assertTrue(heard.contains("onSendCancel"));
    }
}

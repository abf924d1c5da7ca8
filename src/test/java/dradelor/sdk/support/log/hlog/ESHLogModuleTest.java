/*
 * Checks that an upload started by ESHLogModule sends both today's HLog file and the old XLog file
 * for that day. Each send reports on its own Hippy event channel, onLogSendEvent and
 * onOldLogSendEvent. The test starts its own log server, starts HLog once per process, writes one
 * line of each kind, then uploads a list holding today and a non-date. It polls the recorded
 * events for both completions, then compares the server's uploads.
 */
package dradelor.sdk.support.log.hlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.upload.UpLoadHelper;
import dradelor.sdk.support.args.EsArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ESHLogModuleTest {

    /**
     * Matches an event by its channel name and by the eventName inside its JSON.
     */
    private boolean heard(String event, String call) {
        return HippyEngine.get().getRecords().stream()
                .anyMatch(r -> r.name.equals(event) && r.json.contains("\"eventName\":\"" + call + "\""));
    }

    /**
     * An upload from JS sends HLog's file of the day and, on its own event channel, the old XLog
     * file of that day; a value that is no date is left out.
     */
    @Test
    public void upLoadSendsTheDaysLogAndItsOldXLogFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EsServerStandIn server = new EsServerStandIn(Files.createTempDirectory("log-server").toFile()).start();
        UpLoadHelper.setBaseUrl(server.getUrl() + "/logapi");
        // If another test class started HLog earlier in this process, that start stands.
        // UpLoadHelper has just been pointed at this test's server.
        if (!HLog.hadInitComplete()) {
            HLog.initLog(app, new LogConfig.Builder().setType(HLog.LOG_TYPE_LOG_AN).setLevel(0)
                    .setBaseUrl(server.getUrl() + "/logapi").build(), false, new HLog.LoadSoListener() {
                @Override
                public void onSoNeedLoad(String soTag, String libName, HLog.LoadSoListener callback) {
                    callback.onSoLoadComplete();
                }
            });
            for (int i = 0; i < 250 && !HLog.hadInitComplete(); i++) {
                Thread.sleep(20);
            }
        }
        HLog.w("T", "new log line");
        Date now = new Date();
        // The old file is named app_<yyyyMMdd>.xlog under files/xlog, e.g. app_20240305.xlog for
        // 2024-03-05.
        File xlog = new File(app.getFilesDir(), "xlog/app_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now) + ".xlog");
        xlog.getParentFile().mkdirs();
        Files.write(xlog.toPath(), "old log line".getBytes(StandardCharsets.UTF_8));
        // Records from earlier work are cleared so heard() sees only this upload's events.
        HippyEngine.get().clearRecords();

        ESHLogModule module = new ESHLogModule();
        module.init(app);
        EsArray dates = new EsArray();
        dates.pushString(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now));
        // "yesterday" is no date; the upload skips it rather than failing.
        dates.pushString("yesterday");
        module.upLoad(dates);
        // Waits at most 250 × 20 ms = 5 s for both channels to report onSendComplete.
        for (int i = 0; i < 250 && !(heard("onLogSendEvent", "onSendComplete") && heard("onOldLogSendEvent", "onSendComplete")); i++) {
            Thread.sleep(20);
        }

        assertTrue(heard("onLogSendEvent", "onSendComplete"));
        assertTrue(heard("onOldLogSendEvent", "onSendComplete"));
        // Exactly two uploads: the HLog file and the XLog file. The non-date adds nothing.
        assertEquals(2, server.getUploads().size());
        String uploaded = "";
        for (byte[] file : server.getUploads().values()) {
            uploaded += new String(file, StandardCharsets.UTF_8);
        }
        assertTrue(uploaded, uploaded.contains("old log line") && uploaded.contains("[T] new log line"));
        server.stop();
    }
}

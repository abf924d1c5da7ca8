/*
 * Checks RuntimeLogger, which keeps one JSON record per line in the runtime file whose path
 * DeviceIdProvider gives. checkAndUpload adds a start record, and appendCurrentExitRecord turns
 * the last record into a finished one with an exit reason. Once the stored service_update_day
 * names an earlier day, checkAndUpload sends the records as one service_running_time event and
 * starts the file over with a single new record.
 */
package stats.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.data.extanalysis.bean.RuntimeBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeLoggerTest {

    @Test
    public void exitReplacesTheLastStartAndANewDayUploadsAndStartsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeLogger logger = new RuntimeLogger(app);
        logger.checkAndUpload(app);
        // Two start and exit pairs: false gives exit reason 0 and true gives 1. Each exit replaces
        // the start record before it, so the file ends with two lines, not four.
        logger.appendCurrentExitRecord(false);
        logger.checkAndUpload(app);
        logger.appendCurrentExitRecord(true);

        List<RuntimeBean> records = records(app);
        assertEquals(2, records.size());
        assertEquals(0, records.get(0).getExitReason());
        assertEquals(1, records.get(1).getExitReason());
        assertNotNull(records.get(0).getStartTime());
        assertNotNull(records.get(1).getEndTime());

        // An old day under service_update_day makes the next check behave as on a new day.
        PrefStore.getInstance(app).putString("service_update_day", "2000-01-01");
        logger.checkAndUpload(app);

        // After the upload only the fresh start record is left in the file.
        assertEquals(1, records(app).size());
        // The event is logged under the tag AnalysisCore, which ShadowLog captures; its JSON lists
        // the records under service_running_info.
        List<String> events = ShadowLog.getLogsForTag("AnalysisCore").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("event service_running_time {\"service_running_info\":[{"));
    }

    /**
     * Each line of the runtime file is parsed on its own with fastjson.
     */
    private static List<RuntimeBean> records(Application app) throws Exception {
        return Files.readAllLines(new File(DeviceIdProvider.getRuntimeFilePath(app)).toPath()).stream()
                .map(line -> JSON.parseObject(line, RuntimeBean.class)).collect(Collectors.toList());
    }
}

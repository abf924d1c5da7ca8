package melviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class XCrashHelperTest {

    @Test
    public void javaCrashWritesTombstoneHandsItOnAndSecondQuickCrashWipesAppData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            XCrashHelper helper = XCrashHelper.getInstance();
            helper.init(context, null);
            helper.setClearAppDataWhenCrash(true);
            File marker = new File(context.getFilesDir(), "marker");
            Files.write(marker.toPath(), new byte[]{1});
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));

            RuntimeException first = new RuntimeException("first crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), first);
            assertEquals(List.of(first), handedOn);
            assertTrue("one crash keeps the data", marker.exists());

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
            assertFalse("a second crash within 30 s wipes the data", marker.exists());

            List<File> reported = new ArrayList<>();
            helper.init(context, reported::add);
            assertEquals(2, reported.size());
            assertTrue(reported.get(0).getName().contains(".java."));
            assertTrue(new String(Files.readAllBytes(reported.get(0).toPath())).contains("first crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}

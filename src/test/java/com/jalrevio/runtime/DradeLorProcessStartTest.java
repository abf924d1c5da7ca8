package com.jalrevio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application started as tv.huan.xiaoyoucast:dradelor_process registers the modules JS apps
 * call and the components they place on their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DradeLorProcessStartTest {

    static final String[] MODULES = {"AppUtilsModule", "UcDeviceModule", "ESVerifyModule", "ESDeviceInfoModule",
            "HLogModule", "ApkUpdateModule", "DownloadApkModule", "InstallApkModule", "ESIJKAudioPlayerModule2",
            "AppFinishModule", "ESFileBrowseModule", "WebSocketModule", "ESHLogModule", "EsGlideImageLoaderModule",
            "EsX5WebViewModule", "ESCrashModule"};

    /** Runs before Robolectric creates the first test's Application, so it starts in that process. */
    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    /** Each module is found through the engine; a method it lacks is refused by name. */
    @Test
    public void startRegistersTheModules() {
        for (String module : MODULES) {
            HippyEngine.get().clearRecords();
            HippyEngine.get().callNative(module, "noSuchMethod", "[]");
            List<HippyEngine.Record> records = HippyEngine.get().getRecords();
            assertEquals("error " + module + ".noSuchMethod \"java.lang.IllegalArgumentException: no method "
                    + module + ".noSuchMethod\"", records.get(0).toString());
        }
    }

    /** Each component makes its view for a page by its JS name. */
    @Test
    public void startRegistersTheComponents() {
        for (String component : new String[]{"ESCroppedImageViewComponent", "ADPlayerComponent",
                "ESRippleViewComponent", "ESFileBrowseViewComponent"}) {
            assertNotNull(component, createView(component));
        }
    }

    /** What the calls' promises got, in turn. */
    private final List<Object> answers = new ArrayList<>();
    private final EsPromise promise = new EsPromise() {
        @Override
        public void resolve(Object value) {
            answers.add(value);
        }

        @Override
        public void reject(Object error) {
            answers.add("rejected " + error);
        }
    };

    /** Runs a function of the view's component as JS calls it. */
    private void call(View view, String function, Object... args) {
        EsArray params = new EsArray();
        for (Object arg : args) {
            params.pushObject(arg);
        }
        EsComponentManager.get().dispatchFunction(view, function, params, promise);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View createView(String component) {
        return EsComponentManager.get().createView(component, RuntimeEnvironment.getApplication(), new EsMap());
    }

    private static int rings(View view, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        int count = 0;
        for (int i = 0; i < shadowOf(canvas).getArcPaintHistoryCount(); i++) {
            count += (shadowOf(canvas).getDrawnArc(i).paint.getColor() & 0xFFFFFF) == color ? 1 : 0;
        }
        return count;
    }

    /** The rings, which start once the view has a size, take the colour JS gives, stop and start again. */
    @Test
    public void rippleViewComponentColoursStopsAndStartsTheRings() {
        View view = createView("ESRippleViewComponent");
        call(view, "init", "#FF0000", "");
        view.layout(0, 0, 100, 100);
        assertEquals(3, rings(view, 0xFF0000));
        call(view, "stopRipples");
        assertEquals(0, rings(view, 0xFF0000));
        call(view, "startRipples");
        assertEquals(3, rings(view, 0xFF0000));
    }

    /** The document engine's licence is refused: init rejects, and no file type can be opened. */
    @Test
    public void fileBrowseViewComponentAnswersAsTheRefusedEngineLets() {
        View view = createView("ESFileBrowseViewComponent");
        call(view, "init");
        call(view, "canOpenFileExt", "pdf");
        assertEquals(List.of("rejected init engine failed, ret=-1", false), answers);
    }
}
